/*
 * 商城后台替身（shop backend stand-in）：HttpURL.HTTP_Lsdshare 上的分销接口
 * （{"request", "param"}）：微信授权判断、可提现金额、提现到微信、提现/佣金记录。
 * 微信授权（登录服务）的替身：在微信里打开授权链接即为该会员记下一个 openid。
 * 提现到微信是付款服务，这里只记下提现记录。
 */
package shopstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import shopstub.ShopServer.Req;

import static shopstub.ShopServer.arr;
import static shopstub.ShopServer.d;
import static shopstub.ShopServer.fail;
import static shopstub.ShopServer.find;
import static shopstub.ShopServer.ok;
import static shopstub.ShopServer.okList;
import static shopstub.ShopServer.pick;
import static shopstub.ShopServer.s;

/**
 * Registers four distribution handlers and an authorization page; each handler looks up the
 * requesting member through q.user() and answers 1004 when there is none. The page sets wxopenid
 * from the member's cid, and from then on judgeWx and getWxMoney treat the member as authorized.
 * The balance comes from the member's fx records: status 1 adds fxtotal and status 3 subtracts it.
 * A withdrawal appends a status 3 record for the full balance, so a later call sees that amount
 * already taken, and txList pages these records by status, newest first.
 */
class ShareApi {

    static void register(ShopServer s) {
        s.shareApi("JUDGEWX", ShareApi::judgeWx);
        s.shareApi("ALLMONEY", ShareApi::allMoney);
        s.shareApi("GETWXMONEY", ShareApi::getWxMoney);
        s.shareApi("TXLIST", ShareApi::txList);
        s.page("/index.php/shop/share/getopenid/token/", path -> {
            JsonObject user = find(s.list("users"), "token", path.substring(path.lastIndexOf('/') + 1));
            if (user == null) {
                return "<html><body>授权失败</body></html>";
            }
            if (s(user, "wxopenid").equals("")) {
                user.addProperty("wxopenid", "wx-" + s(user, "cid"));
            }
            return "<html><body>授权成功</body></html>";
        });
    }

    /** 已绑定微信 1000；未绑定 1005，result.url 为授权链接 */
    static JsonObject judgeWx(Req q) {
        JsonObject user = q.user();
        if (user == null) {
            return fail(1004, "用户不存在");
        }
        if (!s(user, "wxopenid").equals("")) {
            return ok(pick(user, "cid"));
        }
        JsonObject result = new JsonObject();
        result.addProperty("url", q.base + "/index.php/shop/share/getopenid/token/" + s(user, "token"));
        JsonObject reply = ok(result);
        reply.addProperty("code", 1005);
        return reply;
    }

    /** 可提现金额 = 佣金（status 1）之和 - 已提现（status 3）之和 */
    static double available(JsonObject user) {
        double sum = 0;
        for (JsonElement e : arr(user, "fx")) {
            JsonObject r = e.getAsJsonObject();
            sum += s(r, "status").equals("1") ? d(r, "fxtotal") : s(r, "status").equals("3") ? -d(r, "fxtotal") : 0;
        }
        return sum;
    }

    static JsonObject allMoney(Req q) {
        JsonObject user = q.user();
        if (user == null) {
            return fail(1004, "用户不存在");
        }
        JsonObject reply = ok(new JsonObject());
        reply.addProperty("money", ShopServer.money(available(user)));
        return reply;
    }

    /** 提现到微信：1002 未微信授权，1003 不足 1 元；成功时记一条提现记录 */
    static JsonObject getWxMoney(Req q) {
        JsonObject user = q.user();
        if (user == null) {
            return fail(1004, "用户不存在");
        }
        if (s(user, "wxopenid").equals("")) {
            return fail(1002, "未微信授权");
        }
        double money = available(user);
        if (money < 1) {
            return fail(1003, "可提现金额不足 1 元");
        }
        JsonObject r = new JsonObject();
        r.addProperty("status", "3");
        r.addProperty("passtime", ShopServer.now());
        r.addProperty("fxtotal", ShopServer.money(money));
        r.addProperty("gname", "微信提现");
        arr(user, "fx").add(r);
        JsonObject reply = ok(r);
        reply.addProperty("money", ShopServer.money(money));
        return reply;
    }

    /** status 的记录按时间倒序分页（num 条，从第 count 条起） */
    static JsonObject txList(Req q) {
        JsonObject user = q.user();
        if (user == null) {
            return fail(1004, "用户不存在");
        }
        int num = q.num("num", 20), count = q.num("count", 0), i = 0;
        JsonArray page = new JsonArray();
        for (JsonObject r : StartApi.sorted(arr(user, "fx"), "passtime")) {
            if (s(r, "status").equals(q.str("status"))) {
                if (i >= count && i < count + num) {
                    page.add(pick(r, "passtime", "fxtotal", "gname", "status"));
                }
                i++;
            }
        }
        return okList(page);
    }
}
