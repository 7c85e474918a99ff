/*
 * 商城后台替身（shop backend stand-in）：分销与加盟店接口（Upgrade/*）。店员（ctype 3，boss 为所属加盟店
 * 店长的 cid）的分销商品、按日收益与推广记录（其 fx 里 status 1 的佣金记录）；加盟店（ctype 4）的店铺信息、
 * 订单（订单的 fid 为该店）、收益、员工排行与删除、商品列表；会员的加盟协议、申请状态与加盟申请
 * （申请由平台审核，这里只记下，astatus 4 待审核）。
 */
package shopstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

import shopstub.ShopServer.Req;

import static shopstub.ShopServer.arr;
import static shopstub.ShopServer.d;
import static shopstub.ShopServer.fail;
import static shopstub.ShopServer.ok;
import static shopstub.ShopServer.pick;
import static shopstub.ShopServer.s;

class FranchiseApi {

    static void register(ShopServer s) {
        s.api("Upgrade/fenxiaoGoodList", q -> goods(q, true));
        s.api("Upgrade/fenxiaoProfit", FranchiseApi::profit);
        s.api("Upgrade/fenxiaoRecord", FranchiseApi::record);
        s.api("Upgrade/getFendianInfo", FranchiseApi::info);
        s.api("Upgrade/fendianOrder", FranchiseApi::orders);
        s.api("Upgrade/fendianBalance", FranchiseApi::balance);
        s.api("Upgrade/fenxiaoRanking", FranchiseApi::staff);
        s.api("Upgrade/deleteStaff", FranchiseApi::deleteStaff);
        s.api("Upgrade/fendianGoodList", q -> goods(q, false));
        s.api("Upgrade/getProtocol", FranchiseApi::protocol);
        s.api("Upgrade/getCustomerAstatus", FranchiseApi::astatus);
        s.api("Upgrade/upgradeFendian", FranchiseApi::apply);
        s.page("/protocol/", path -> "<html><body>" + s(s.data().getAsJsonObject("shops").getAsJsonObject(path.substring(10)), "protocol")
                + "</body></html>");
    }

    /** 请求者是 ctype 的会员时为该会员，否则 null */
    static JsonObject member(Req q, String ctype) {
        JsonObject user = q.user();
        return user != null && s(user, "ctype").equals(ctype) ? user : null;
    }

    /** 分销商品（店员：营销里有分销类型 4 的）或本店全部商品（加盟店），commission 为每件佣金 */
    static JsonObject goods(Req q, boolean shared) {
        JsonObject user = member(q, shared ? "3" : "4");
        if (user == null) {
            return fail(1004, "用户不存在");
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : q.server.list("goods")) {
            JsonObject g = e.getAsJsonObject();
            boolean share = ShopApi.a(g, "cutmarketing").toString().contains("\"marketing_type\":\"4\"");
            if (shared ? share : s(g, "suid").equals(q.uid)) {
                JsonObject o = pick(g, "gid", "gname", "gimg", "price", "dprice");
                o.addProperty("commission", share ? s(g, "sharecount") : "0");
                o.addProperty("sharelink", q.base + "/index.php/shop/share/getwx/gid/" + s(g, "gid") + "/token/" + s(user, "token"));
                out.add(o);
            }
        }
        return ShopApi.page(q, out);
    }

    /** 店员的佣金记录（fx 中 status 1），新的在前 */
    static JsonArray commissions(JsonObject user) {
        JsonArray out = new JsonArray();
        for (JsonObject r : StartApi.sorted(arr(user, "fx"), "passtime")) {
            if (s(r, "status").equals("1")) {
                out.add(r);
            }
        }
        return out;
    }

    /** 推广记录：商品、成交价、佣金 */
    static JsonObject record(Req q) {
        JsonObject user = member(q, "3");
        if (user == null) {
            return fail(1004, "用户不存在");
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : commissions(user)) {
            JsonObject o = pick(e.getAsJsonObject(), "gname", "price");
            o.addProperty("commission", s(e.getAsJsonObject(), "fxtotal"));
            out.add(o);
        }
        return ShopApi.page(q, out);
    }

    /** 收益：按日（北京时间）合计成交额 sum 与佣金 commission */
    static JsonObject profit(Req q) {
        JsonObject user = member(q, "3");
        if (user == null) {
            return fail(1004, "用户不存在");
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        day.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        Map<String, double[]> days = new LinkedHashMap<String, double[]>();
        for (JsonElement e : commissions(user)) {
            JsonObject r = e.getAsJsonObject();
            String time = day.format(new Date((long) d(r, "passtime") * 1000));
            double[] v = days.computeIfAbsent(time, k -> new double[2]);
            v[0] += d(r, "price");
            v[1] += d(r, "fxtotal");
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, double[]> e : days.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("time", e.getKey());
            o.addProperty("sum", ShopServer.money(e.getValue()[0]));
            o.addProperty("commission", ShopServer.money(e.getValue()[1]));
            out.add(o);
        }
        return ShopApi.page(q, out);
    }

    static JsonObject info(Req q) {
        JsonObject user = member(q, "4");
        if (user == null) {
            return fail(1004, "用户不存在");
        }
        return ok(pick(user.getAsJsonObject("fendian"), "appname", "address"));
    }

    /** 本店订单：100 全部，101 待付款，102 待发货（已付款），103 已发货及完成的，200 退货 */
    static JsonObject orders(Req q) {
        JsonObject user = member(q, "4");
        if (user == null) {
            return fail(1004, "用户不存在");
        }
        String status = q.str("ostatus");
        JsonArray out = new JsonArray();
        for (JsonObject o : StartApi.sorted(q.server.list("orders"), "addtime")) {
            String ostatus = s(o, "ostatus"), pstatus = s(o, "pstatus");
            boolean in = status.equals("100") || status.equals("101") && pstatus.equals("0")
                    || status.equals("102") && pstatus.equals("1") && ostatus.equals("1")
                    || status.equals("103") && (ostatus.equals("2") || ostatus.equals("3")) || status.equals("200") && ostatus.equals("4");
            if (s(o, "fid").equals(s(user, "cid")) && in) {
                out.add(o);
            }
        }
        return ShopApi.page(q, out);
    }

    /** 收益：本店已付款订单的金额合计 */
    static JsonObject balance(Req q) {
        JsonObject user = member(q, "4");
        if (user == null) {
            return fail(1004, "用户不存在");
        }
        double sum = 0;
        for (JsonElement e : q.server.list("orders")) {
            JsonObject o = e.getAsJsonObject();
            sum += s(o, "fid").equals(s(user, "cid")) && s(o, "pstatus").equals("1") ? d(o, "oamount") : 0;
        }
        JsonObject result = new JsonObject();
        result.addProperty("balance", ShopServer.money(sum));
        return ok(result);
    }

    /** 员工（boss 为本店）按佣金合计从高到低；第一页没有员工时为空列表，其后的空页回 1001 */
    static JsonObject staff(Req q) {
        JsonObject user = member(q, "4");
        if (user == null) {
            return fail(1004, "用户不存在");
        }
        JsonArray all = new JsonArray();
        for (JsonElement e : q.server.list("users")) {
            JsonObject u = e.getAsJsonObject();
            if (s(u, "boss").equals(s(user, "cid"))) {
                double sum = 0;
                for (JsonElement r : commissions(u)) {
                    sum += d(r.getAsJsonObject(), "fxtotal");
                }
                JsonObject o = pick(u, "cid", "nick", "clogo");
                o.addProperty("commission", ShopServer.money(sum));
                all.add(o);
            }
        }
        JsonArray sorted = new JsonArray();
        for (JsonObject o : StartApi.sorted(all, "commission")) {
            sorted.add(o);
        }
        return q.num("count", 0) == 0 && sorted.size() == 0 ? ok(sorted) : ShopApi.page(q, sorted);
    }

    /** 删除员工：该会员不再属于本店，回到普通会员 */
    static JsonObject deleteStaff(Req q) {
        JsonObject user = member(q, "4");
        if (user == null) {
            return fail(1004, "用户不存在");
        }
        JsonObject staff = ShopServer.find(q.server.list("users"), "cid", q.str("cid"));
        if (staff == null || !s(staff, "boss").equals(s(user, "cid"))) {
            return fail(1001, "不是本店员工");
        }
        staff.remove("boss");
        staff.addProperty("ctype", "1");
        return ok(new JsonObject());
    }

    static JsonObject protocol(Req q) {
        if (q.user() == null) {
            return fail(1004, "用户不存在");
        }
        JsonObject result = new JsonObject();
        result.addProperty("url", q.base + "/protocol/" + q.uid);
        return ok(result);
    }

    /** 最近一次申请的状态：0 未申请，4 待审核，5 未通过，6 已通过 */
    static JsonObject astatus(Req q) {
        JsonObject user = q.user();
        if (user == null) {
            return fail(1004, "用户不存在");
        }
        JsonObject result = new JsonObject();
        result.addProperty("astatus", user.has("apply") ? s(user.getAsJsonObject("apply"), "astatus") : "0");
        return ok(result);
    }

    /** 加盟申请：各项与三组图片都要有；待审核或已通过时不能再申请（1003） */
    static JsonObject apply(Req q) {
        JsonObject user = q.user();
        if (user == null) {
            return fail(1004, "用户不存在");
        }
        String status = user.has("apply") ? s(user.getAsJsonObject("apply"), "astatus") : "0";
        if (status.equals("4") || status.equals("6")) {
            return fail(1003, "已有申请");
        }
        String[] keys = {"company", "linkman", "phone", "address", "legalperson", "idcard", "license", "shoppic"};
        for (String k : keys) {
            if (q.str(k).equals("") || q.str(k).equals("[]")) {
                return fail(1002, "缺少 " + k);
            }
        }
        JsonObject apply = pick(q.body, keys);
        apply.addProperty("astatus", "4");
        apply.addProperty("addtime", ShopServer.now());
        user.add("apply", apply);
        return ok(new JsonObject());
    }
}
