/*
 * 商城后台替身（shop backend stand-in）：配送员（跑腿）接口 Logistics/*，以及微信登录服务的替身。
 * 配送员以微信 openid 识别（状态里的 couriers），配送单在 courierOrders，配送员可选的商家是
 * 有地址的其他店铺。微信登录服务是外部的登录服务：这里只做一个简单替身（GET /sns/...，微信用户在
 * wxUsers）：微信客户端（宿主）为某个微信用户向它要授权码（wxAuthorize），App 用授权码与店铺的
 * 微信 appid / secret 换 access_token 与 openid，再取用户资料。短信验证码只写到服务日志。
 */
package shopstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import shopstub.ShopServer.Req;

import static shopstub.ShopServer.arr;
import static shopstub.ShopServer.d;
import static shopstub.ShopServer.fail;
import static shopstub.ShopServer.find;
import static shopstub.ShopServer.money;
import static shopstub.ShopServer.nextId;
import static shopstub.ShopServer.now;
import static shopstub.ShopServer.ok;
import static shopstub.ShopServer.okList;
import static shopstub.ShopServer.pick;
import static shopstub.ShopServer.s;

public class CourierApi {

    /** 列表与详情里的配送单字段 */
    static final String[] ORDER_FIELDS = {"id", "oid", "type", "uid", "receiver", "phone", "address", "lon", "lat",
            "money", "status"};

    static void register(ShopServer s) {
        s.api("Logistics/getLoginData", CourierApi::loginData);
        s.api("Logistics/sendMessage", CourierApi::sendMessage);
        s.api("Logistics/addUserData", CourierApi::addUserData);
        s.api("Logistics/updateLocation", CourierApi::updateLocation);
        s.api("Logistics/getShopList", CourierApi::shopList);
        s.api("Logistics/addShopReview", CourierApi::addShopReview);
        s.api("Logistics/getOrderList", CourierApi::orderList);
        s.api("Logistics/addOrder", CourierApi::addOrder);
        s.api("Logistics/sureAcceptOrder", CourierApi::sureAcceptOrder);
        s.api("Logistics/getOrderInfo", CourierApi::orderInfo);
        s.api("Logistics/twocodeOrder", CourierApi::twocodeOrder);
        s.api("Logistics/cancelOrder", CourierApi::cancelOrder);
        s.api("Logistics/userInfo", CourierApi::userInfo);
        s.api("Logistics/getUsersBalance", CourierApi::usersBalance);
        s.api("Logistics/getBalance", CourierApi::withdraw);
    }

    // ---------------- 微信登录服务（替身） ----------------

    /** 微信客户端替该微信用户同意授权：发给 appid 一个一次性授权码（没有这个用户时为 null） */
    public static String wxAuthorize(ShopServer s, String appid, String openid) {
        synchronized (s) {
            return grant(s, appid, openid);
        }
    }

    private static String grant(ShopServer s, String appid, String openid) {
        if (find(s.list("wxUsers"), "openid", openid) == null) {
            return null;
        }
        // Codes issued here never expire and are dropped only when exchanged, whereas WeChat
        // authorization codes expire about five minutes after they are issued.
        String code = s.hex(32);
        JsonObject grant = new JsonObject();
        grant.addProperty("appid", appid);
        grant.addProperty("openid", openid);
        obj(s.data(), "wxCodes").add(code, grant);
        return code;
    }

    /** GET /sns/oauth2/access_token（appid、secret、code）与 /sns/userinfo（access_token、openid） */
    static JsonObject weixin(ShopServer s, String path, String query) throws Exception {
        synchronized (s) {
            return sns(s, path, query);
        }
    }

    private static JsonObject sns(ShopServer s, String path, String query) throws Exception {
        Map<String, String> p = new HashMap<String, String>();
        for (String pair : (query == null ? "" : query).split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                p.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        // The grant_type parameter is never read here, while WeChat's access_token endpoint
        // requires grant_type=authorization_code.
        if (path.equals("/sns/oauth2/access_token")) {
            JsonObject grant = obj(s.data(), "wxCodes").getAsJsonObject(String.valueOf(p.get("code")));
            if (grant == null || !s(grant, "appid").equals(p.get("appid"))) {
                return wxError(40029, "invalid code");
            }
            obj(s.data(), "wxCodes").remove(p.get("code"));
            if (!secretOk(s, p.get("appid"), p.get("secret"))) {
                return wxError(40125, "invalid appsecret");
            }
            String token = s.hex(40);
            // Tokens stored here never expire even though the reply reports expires_in 7200,
            // whereas WeChat rejects an access token once that many seconds have passed.
            obj(s.data(), "wxTokens").addProperty(token, s(grant, "openid"));
            // WeChat's reply also carries a refresh_token, which this stub never issues, so the
            // refresh_token endpoint has no counterpart here and falls through to the 40066 error.
            JsonObject o = new JsonObject();
            o.addProperty("access_token", token);
            o.addProperty("expires_in", 7200);
            o.addProperty("openid", s(grant, "openid"));
            o.addProperty("scope", "snsapi_userinfo");
            return o;
        }
        if (path.equals("/sns/userinfo")) {
            String openid = s(obj(s.data(), "wxTokens"), String.valueOf(p.get("access_token")));
            if (openid.equals("") || !openid.equals(p.get("openid"))) {
                return wxError(40001, "invalid access_token");
            }
            // WeChat's userinfo reply also carries province, city, country and privilege, but this
            // stub returns only these four fields.
            return pick(find(s.list("wxUsers"), "openid", openid), "openid", "nickname", "sex", "headimgurl");
        }
        return wxError(40066, "invalid url");
    }

    private static boolean secretOk(ShopServer s, String appid, String secret) {
        for (Map.Entry<String, JsonElement> e : s.data().getAsJsonObject("shops").entrySet()) {
            JsonObject wechat = e.getValue().getAsJsonObject().getAsJsonObject("wechat");
            if (wechat != null && s(wechat, "wei_id").equals(appid) && s(wechat, "wei_secret").equals(secret)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject wxError(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("errcode", code);
        o.addProperty("errmsg", msg);
        return o;
    }

    private static JsonObject obj(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonObject()) {
            o.add(key, new JsonObject());
        }
        return o.getAsJsonObject(key);
    }

    // ---------------- 配送员 ----------------

    static JsonObject courier(Req q) {
        return q.str("openid").equals("") ? null : find(q.server.list("couriers"), "openid", q.str("openid"));
    }

    static boolean registered(JsonObject c) {
        return c != null && !s(c, "phone").equals("");
    }

    /** 登录数据：没见过的 openid 先记下（发 token 与 cid）；已提交资料 1000，未提交 1001 */
    static JsonObject loginData(Req q) {
        if (q.str("openid").equals("")) {
            return fail(1002, "缺少 openid");
        }
        JsonObject c = courier(q);
        if (c == null) {
            c = new JsonObject();
            c.addProperty("cid", nextId(q.server.list("couriers"), "cid"));
            c.addProperty("openid", q.str("openid"));
            q.server.list("couriers").add(c);
        }
        c.addProperty("token", q.server.hex(32));
        JsonObject reply = ok(pick(c, "token", "cid"));
        reply.addProperty("code", registered(c) ? 1000 : 1001);
        return reply;
    }

    /** 短信验证码（用途 courier），手机号须为 11 位数字 */
    static JsonObject sendMessage(Req q) {
        String phone = q.str("phone");
        if (!phone.matches("1[0-9]{10}")) {
            return fail(1001, "手机号错误");
        }
        String code = String.valueOf(100000 + q.server.random.nextInt(900000));
        AccountApi.smsCodes(q).addProperty(q.uid + "|" + phone + "|courier", code);
        System.err.println("SMS to " + phone + ": " + code);
        return ok(new JsonObject());
    }

    /** 提交资料：1003 验证码错误，1005 手机号已被别的配送员使用，1001 资料不全；cid 在 result 与顶层 */
    static JsonObject addUserData(Req q) {
        JsonObject c = courier(q);
        String phone = q.str("phone");
        String key = q.uid + "|" + phone + "|courier";
        if (c == null || q.str("nickname").equals("") || q.str("idcardpic").split(";").length < 2) {
            return fail(1001, "资料不全");
        }
        if (q.str("syscode").equals("") || !q.str("syscode").equals(s(AccountApi.smsCodes(q), key))) {
            return fail(1003, "验证码错误");
        }
        JsonObject other = find(q.server.list("couriers"), "phone", phone);
        if (other != null && other != c) {
            return fail(1005, "手机号已注册");
        }
        AccountApi.smsCodes(q).remove(key);
        for (String k : new String[]{"nickname", "sex", "headimgurl", "phone", "idcardpic"}) {
            c.addProperty(k, q.str(k));
        }
        JsonObject reply = ok(pick(c, "cid"));
        reply.addProperty("cid", s(c, "cid"));
        return reply;
    }

    /** 服务地址：带 address 时保存（及经纬度），否则取已存的；没有时 1001 */
    static JsonObject updateLocation(Req q) {
        JsonObject c = courier(q);
        if (c == null) {
            return fail(1004, "配送员不存在");
        }
        if (!q.str("address").equals("")) {
            for (String k : new String[]{"address", "lon", "lat"}) {
                c.addProperty(k, q.str(k));
            }
        }
        return s(c, "address").equals("") ? fail(1001, "暂无地址") : ok(pick(c, "address", "lon", "lat"));
    }

    /** 可选的商家：有地址的其他店铺，follow 1 已选、2 未选 */
    static JsonObject shopList(Req q) {
        JsonObject c = courier(q);
        if (!registered(c)) {
            return fail(1004, "配送员不存在");
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, JsonElement> e : q.server.data().getAsJsonObject("shops").entrySet()) {
            JsonObject shop = e.getValue().getAsJsonObject();
            if (!e.getKey().equals(q.uid) && !s(shop, "address").equals("")) {
                JsonObject o = new JsonObject();
                o.addProperty("uid", e.getKey());
                o.addProperty("type", s(shop, "groupid"));
                o.addProperty("app_name", s(shop, "appname"));
                o.addProperty("pic", s(shop, "logo"));
                o.addProperty("follow", follows(c, e.getKey()) ? "1" : "2");
                out.add(o);
            }
        }
        return okList(out);
    }

    static boolean follows(JsonObject c, String uid) {
        return arr(c, "shops").toString().contains("\"" + uid + "\"");
    }

    /** 改选商家：shoplist 里每家切换已选 / 未选 */
    static JsonObject addShopReview(Req q) {
        JsonObject c = courier(q);
        if (!registered(c) || !q.body.has("shoplist") || !q.body.get("shoplist").isJsonArray()) {
            return fail(1001, "提交失败");
        }
        for (JsonElement e : q.body.getAsJsonArray("shoplist")) {
            String uid = s(e.getAsJsonObject(), "uid");
            JsonArray kept = new JsonArray();
            for (JsonElement x : arr(c, "shops")) {
                if (!x.getAsString().equals(uid)) {
                    kept.add(x);
                }
            }
            if (!follows(c, uid)) {
                kept.add(new com.google.gson.JsonPrimitive(uid));
            }
            c.add("shops", kept);
        }
        return ok(new JsonObject());
    }

    /** 一页订单：status 1 可抢（所选商家的、无人接的 1 与 10），2 待取货，3 配送中，4 已完成（本人的） */
    static JsonObject orderList(Req q) {
        JsonObject c = courier(q);
        if (!registered(c)) {
            return fail(1004, "配送员不存在");
        }
        String tab = q.str("status");
        int num = q.num("num", 10), count = q.num("count", 0), i = 0;
        JsonArray page = new JsonArray();
        for (JsonElement e : q.server.list("courierOrders")) {
            JsonObject o = e.getAsJsonObject();
            String st = s(o, "status");
            boolean mine = s(o, "courier").equals(s(c, "cid"));
            boolean shown = tab.equals("1") ? (st.equals("1") || st.equals("10")) && s(o, "courier").equals("") && follows(c, s(o, "uid"))
                    : mine && (tab.equals("2") ? st.equals("2") || st.equals("6")
                    : tab.equals("3") ? st.equals("3") || st.equals("7") : tab.equals("4") && (st.equals("4") || st.equals("8")));
            if (shown) {
                if (i >= count && i < count + num) {
                    page.add(row(q, c, o));
                }
                i++;
            }
        }
        return okList(page);
    }

    /** 列表行：订单与其商家（名称、地址、经纬度），以及从配送员服务地址到商家的距离 */
    static JsonObject row(Req q, JsonObject c, JsonObject o) {
        JsonObject r = pick(o, ORDER_FIELDS);
        JsonObject shop = ShopApi.shop(q, s(o, "uid"));
        r.addProperty("app_name", s(shop, "appname"));
        r.addProperty("app_address", s(shop, "address"));
        r.addProperty("app_lat", s(shop, "lat"));
        r.addProperty("app_lon", s(shop, "lon"));
        if (!s(c, "lat").equals("") && !s(shop, "lat").equals("")) {
            r.addProperty("length", String.format(Locale.ROOT, "%.1fkm",
                    ShopApi.km(d(c, "lat"), d(c, "lon"), d(shop, "lat"), d(shop, "lon"))));
        }
        return r;
    }

    /** 配送员的一步（抢单 / 取货 / 送达），状态与时间记入 time */
    static void move(JsonObject o, String status) {
        o.addProperty("status", status);
        JsonObject t = new JsonObject();
        t.addProperty("status", status);
        t.addProperty("addtime", now());
        arr(o, "time").add(t);
    }

    /** 按 App 看到的状态推进：1 抢单、2/6 取货、3/7 送达（配送费记入余额）；状态已变（如已被别人抢走）1003 */
    static JsonObject addOrder(Req q) {
        JsonObject c = courier(q);
        JsonObject o = find(q.server.list("courierOrders"), "id", q.str("id"));
        String st = q.str("status");
        if (!registered(c) || o == null) {
            return fail(1001, "订单不存在");
        }
        if (!st.equals(s(o, "status")) || !(st.equals("1") ? s(o, "courier").equals("") : s(o, "courier").equals(s(c, "cid")))) {
            return fail(1003, "订单状态已变");
        }
        if (st.equals("1")) {
            o.addProperty("courier", s(c, "cid"));
            move(o, s(o, "type").equals("2") ? "6" : "2");
        } else if (st.equals("2") || st.equals("6")) {
            move(o, st.equals("2") ? "3" : "7");
        } else if (st.equals("3") || st.equals("7")) {
            move(o, st.equals("3") ? "4" : "8");
            c.addProperty("balance", money(d(c, "balance") + d(o, "money")));
        } else {
            return fail(1001, "不能这样操作");
        }
        return ok(pick(o, "id", "status"));
    }

    /** 接商家的商品订单（状态 10）：归本人，待取货 6 */
    static JsonObject sureAcceptOrder(Req q) {
        JsonObject c = courier(q);
        JsonObject o = find(q.server.list("courierOrders"), "id", q.str("id"));
        if (!registered(c) || o == null || !s(o, "status").equals("10") || !s(o, "courier").equals("")) {
            return fail(1001, "订单不能接");
        }
        o.addProperty("courier", s(c, "cid"));
        move(o, "6");
        return ok(pick(o, "id", "status"));
    }

    /** 订单详情：编号、备注、状态、状态时间、买家、商家、物品 */
    static JsonObject orderInfo(Req q) {
        JsonObject o = find(q.server.list("courierOrders"), "id", q.str("id"));
        if (o == null) {
            return fail(1001, "订单不存在");
        }
        JsonObject shop = ShopApi.shop(q, s(o, "uid"));
        JsonObject r = pick(o, "id", "status", "remarks", "time", "goods");
        r.addProperty("order_code", s(o, "oid"));
        r.add("buyer", pick(o, "receiver", "phone", "address"));
        JsonObject business = new JsonObject();
        business.addProperty("app_name", s(shop, "appname"));
        business.addProperty("phone", s(shop, "sphone"));
        business.addProperty("address", s(shop, "address"));
        r.add("business", business);
        return ok(r);
    }

    /** 扫商家二维码取货：二维码是商家订单号（oid），须是本人待取货的订单，否则 1001 */
    static JsonObject twocodeOrder(Req q) {
        JsonObject c = courier(q);
        for (JsonElement e : q.server.list("courierOrders")) {
            JsonObject o = e.getAsJsonObject();
            String st = s(o, "status");
            if (registered(c) && s(o, "oid").equals(q.str("id")) && s(o, "courier").equals(s(c, "cid"))
                    && (st.equals("2") || st.equals("6"))) {
                move(o, st.equals("2") ? "3" : "7");
                return ok(pick(o, "id", "status"));
            }
        }
        return fail(1001, "二维码与待取货订单不符");
    }

    /** 取消（待取货时）：状态 11，记下原因 */
    static JsonObject cancelOrder(Req q) {
        JsonObject c = courier(q);
        JsonObject o = find(q.server.list("courierOrders"), "id", q.str("id"));
        if (!registered(c) || o == null || !s(o, "courier").equals(s(c, "cid"))
                || !(s(o, "status").equals("2") || s(o, "status").equals("6"))) {
            return fail(1001, "不能取消");
        }
        o.addProperty("reason", q.str("reason"));
        o.addProperty("status", "11");
        return ok(pick(o, "id", "status"));
    }

    /** 个人信息：带 time / distance / ordertype 时保存设置；否则回今日与全部完成单数、设置与接单类型表 */
    static JsonObject userInfo(Req q) {
        JsonObject c = courier(q);
        if (!registered(c)) {
            return fail(1004, "配送员不存在");
        }
        boolean set = false;
        for (String k : new String[]{"time", "distance", "ordertype"}) {
            if (!q.str(k).equals("")) {
                c.addProperty(k, q.str(k));
                set = true;
            }
        }
        if (set) {
            return ok(pick(c, "time", "distance", "ordertype"));
        }
        int today = 0, complete = 0;
        String day = new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date());
        for (JsonElement e : q.server.list("courierOrders")) {
            JsonObject o = e.getAsJsonObject();
            if (s(o, "courier").equals(s(c, "cid")) && (s(o, "status").equals("4") || s(o, "status").equals("8"))) {
                complete++;
                JsonArray time = arr(o, "time");
                long done = (long) d(time.get(time.size() - 1).getAsJsonObject(), "addtime");
                if (day.equals(new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date(done * 1000)))) {
                    today++;
                }
            }
        }
        JsonObject r = pick(c, "time", "distance", "ordertype");
        r.addProperty("today", String.valueOf(today));
        r.addProperty("complete", String.valueOf(complete));
        r.add("ordertypelist", q.server.list("courierOrderTypes"));
        return ok(r);
    }

    /** 余额：money，可提现比例 ratio（%）与可提现金额 ratiomoney */
    static JsonObject usersBalance(Req q) {
        JsonObject c = courier(q);
        if (!registered(c)) {
            return fail(1004, "配送员不存在");
        }
        JsonObject r = new JsonObject();
        r.addProperty("money", money(d(c, "balance")));
        r.addProperty("ratio", s(q.shop, "courierRatio"));
        r.addProperty("ratiomoney", money(Math.floor(d(c, "balance") * d(q.shop, "courierRatio")) / 100));
        return ok(r);
    }

    /** 提现：超过可提现金额 1002，金额不对 1001；成功从余额扣除并记下 */
    static JsonObject withdraw(Req q) {
        JsonObject c = courier(q);
        double m = d(q.body, "money");
        if (!registered(c) || m <= 0) {
            return fail(1001, "提现失败");
        }
        if (m > Math.floor(d(c, "balance") * d(q.shop, "courierRatio")) / 100) {
            return fail(1002, "超过可提现金额");
        }
        c.addProperty("balance", money(d(c, "balance") - m));
        JsonObject w = new JsonObject();
        w.addProperty("money", money(m));
        w.addProperty("addtime", now());
        arr(c, "withdrawals").add(w);
        return ok(w);
    }
}
