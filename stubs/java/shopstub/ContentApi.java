/*
 * 商城后台替身（shop backend stand-in）：资讯点赞、短视频详情与评论、快速购物栏目数据、外卖商家评价与信息、
 * 商家服务评价，以及代金券的下单、支付（零钱支付真实扣款；微信支付是外部计费服务，只给出预支付参数）、
 * 我的代金券、退款与退款详情。
 */
package shopstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.Date;

import shopstub.ShopServer.Req;

import static shopstub.ShopApi.a;
import static shopstub.ShopApi.page;
import static shopstub.ShopServer.d;
import static shopstub.ShopServer.fail;
import static shopstub.ShopServer.find;
import static shopstub.ShopServer.money;
import static shopstub.ShopServer.nextId;
import static shopstub.ShopServer.now;
import static shopstub.ShopServer.ok;
import static shopstub.ShopServer.pick;
import static shopstub.ShopServer.s;

class ContentApi {

    static void register(ShopServer s) {
        s.api("News/addZan", ContentApi::addZan);
        s.api("Video/getVideoInfo", ContentApi::videoInfo);
        s.api("Video/getVideoComment", ContentApi::videoComments);
        s.api("Video/addVideoComment", ContentApi::addVideoComment);
        s.api("Plat/getGysComment", q -> page(q, ShopApi.comments(q, q.str("suid"))));
        s.api("Plat/getShopInfo", ContentApi::platShopInfo);
        s.api("Voucher/getCommentList", ContentApi::voucherComments);
        s.api("Voucher/checkVoucherOrder", ContentApi::checkVoucherOrder);
        s.api("Voucher/addVoucherOrder", ContentApi::addVoucherOrder);
        s.api("Voucher/payVoucherOrder", ContentApi::payVoucherOrder);
        s.api("Voucher/moneyPay", ContentApi::moneyPay);
        s.api("Voucher/VoucherWxpay", ContentApi::wxPrepay);
        s.api("Voucher/getVoucherOrderList", ContentApi::myVouchers);
        s.api("Voucher/getVoucherDetail", ContentApi::myVoucher);
        s.api("Voucher/vouRefund", ContentApi::refundInfo);
        s.api("Voucher/vouRefundDetail", ContentApi::refund);
    }

    /** 点赞：每个会员对一条资讯只算一次（1003 已赞过） */
    static JsonObject addZan(Req q) {
        JsonObject user = q.user();
        if (user == null) {
            return fail(1004, "用户不存在");
        }
        JsonObject n = find(q.server.list("news"), "nid", q.str("nid"));
        if (n == null) {
            return fail(1001, "资讯不存在");
        }
        JsonArray by = ShopServer.arr(n, "zanBy");
        if (by.toString().contains("\"" + s(user, "cid") + "\"")) {
            return fail(1003, "已点过赞");
        }
        by.add(new JsonPrimitive(s(user, "cid")));
        n.addProperty("zan", String.valueOf((long) d(n, "zan") + 1));
        JsonObject result = new JsonObject();
        result.addProperty("zan", s(n, "zan"));
        return ok(result);
    }

    static JsonArray videoCommentsOf(Req q, String vid) {
        JsonArray out = new JsonArray();
        for (JsonObject c : StartApi.sorted(q.server.list("videoComments"), "addtime")) {
            if (vid.equals(s(c, "vid"))) {
                JsonObject o = pick(find(q.server.list("users"), "cid", s(c, "cid")), "phone", "nick", "clogo");
                o.addProperty("comtent", s(c, "comtent"));
                o.addProperty("addtime", s(c, "addtime"));
                out.add(o);
            }
        }
        return out;
    }

    /** 短视频详情：评论数 num，其余视频为推荐 */
    static JsonObject videoInfo(Req q) {
        JsonObject v = find(q.server.list("videos"), "vid", q.str("vid"));
        if (v == null) {
            return fail(1001, "视频不存在");
        }
        JsonObject o = pick(v, "vid", "title", "des", "src", "link");
        o.addProperty("num", String.valueOf(videoCommentsOf(q, s(v, "vid")).size()));
        o.addProperty("sharelink", q.base + "/video/" + s(v, "vid"));
        JsonArray others = new JsonArray();
        for (JsonElement e : q.server.list("videos")) {
            if (e != v) {
                others.add(pick(e.getAsJsonObject(), "vid", "title", "des", "src", "link"));
            }
        }
        o.add("tuijian", others);
        return ok(o);
    }

    static JsonObject videoComments(Req q) {
        return page(q, videoCommentsOf(q, q.str("vid")));
    }

    static JsonObject addVideoComment(Req q) {
        JsonObject user = q.user();
        if (user == null) {
            return fail(1004, "用户不存在");
        }
        if (find(q.server.list("videos"), "vid", q.str("vid")) == null) {
            return fail(1001, "视频不存在");
        }
        if (q.str("comtent").trim().equals("")) {
            return fail(1002, "评论内容为空");
        }
        JsonObject c = new JsonObject();
        c.addProperty("vid", q.str("vid"));
        c.addProperty("cid", s(user, "cid"));
        c.addProperty("comtent", q.str("comtent").trim());
        c.addProperty("addtime", now());
        q.server.list("videoComments").add(c);
        return ok(new JsonObject());
    }

    /** 快速购物栏目（布局来源 @sugoo）：本店商品按顶级分类分组，多规格的 isattr 为 1 */
    static JsonArray sugooCates(Req q) {
        JsonArray out = new JsonArray();
        for (JsonElement e : StartApi.cates(q.server, "0", 1)) {
            JsonObject c = pick(e.getAsJsonObject(), "id", "classify");
            JsonArray goods = new JsonArray();
            for (JsonElement ge : q.server.list("goods")) {
                JsonObject g = ge.getAsJsonObject();
                String top = s(g, "cid");
                for (String p = top; !p.equals("") && !p.equals("0"); p = s(find(q.server.list("categories"), "id", p), "pid")) {
                    top = p;
                }
                if (q.uid.equals(s(g, "suid")) && top.equals(s(c, "id"))) {
                    JsonObject o = StartApi.goodsItem(q.server, g);
                    o.addProperty("isattr", a(g, "skus").size() > 1 ? "1" : "0");
                    goods.add(o);
                }
            }
            c.add("goodsList", goods);
            out.add(c);
        }
        return out;
    }

    /** 外卖商家信息：status 1 营业中 */
    static JsonObject platShopInfo(Req q) {
        JsonObject sh = ShopApi.shop(q, q.str("suid"));
        if (sh == null) {
            return fail(1001, "商家不存在");
        }
        return ok(pick(sh, "appname", "address", "sphone", "phone", "notice", "status"));
    }

    /** 商家服务评价：type 1 全部、2 最新（都按时间倒序），3 有图 */
    static JsonObject voucherComments(Req q) {
        JsonArray out = new JsonArray();
        for (JsonElement e : ShopApi.comments(q, q.str("sid"))) {
            JsonObject eva = e.getAsJsonObject().getAsJsonArray("evaluate").get(0).getAsJsonObject();
            if (!q.str("type").equals("3") || !s(eva, "evaimg").equals("")) {
                out.add(e);
            }
        }
        return page(q, out);
    }

    /** 下单的代金券、张数（goods 为 JSON 字符串 [{vid, count}]，只取第一项）与会员；没有会员或不能购买时为失败应答 */
    static Object[] voucherLine(Req q) {
        JsonObject user = q.user();
        if (user == null) {
            return new Object[]{fail(1004, "用户不存在")};
        }
        JsonObject line;
        try {
            line = new JsonParser().parse(q.str("goods")).getAsJsonArray().get(0).getAsJsonObject();
        } catch (Exception e) {
            return new Object[]{fail(1002, "参数错误")};
        }
        JsonObject v = find(q.server.list("vouchers"), "vid", s(line, "vid"));
        int count = (int) d(line, "count");
        if (v == null || count < 1) {
            return new Object[]{fail(1001, "代金券不存在")};
        }
        long t = System.currentTimeMillis() / 1000;
        if (t < d(v, "start_time") || t > d(v, "end_time")) {
            return new Object[]{fail(1005, "不在售卖时间内")};
        }
        if (count > d(v, "voucher_inventory")) {
            return new Object[]{fail(1003, "库存不足")};
        }
        return new Object[]{v, count, user};
    }

    static JsonObject checkVoucherOrder(Req q) {
        Object[] line = voucherLine(q);
        if (line.length == 1) {
            return (JsonObject) line[0];
        }
        JsonObject user = (JsonObject) line[2];
        JsonObject g = pick((JsonObject) line[0], "vid", "voucher_img", "voucher_name", "voucher_desc", "voucher_dprice",
                "voucher_service");
        g.addProperty("count", String.valueOf(line[1]));
        JsonArray goods = new JsonArray();
        goods.add(g);
        JsonObject o = new JsonObject();
        o.addProperty("phone", s(user, "phone"));
        o.add("goods", goods);
        return ok(o);
    }

    /** 未付款的代金券订单；sum 按服务端价格算，kmoney 为会员零钱 */
    static JsonObject addVoucherOrder(Req q) {
        Object[] line = voucherLine(q);
        if (line.length == 1) {
            return (JsonObject) line[0];
        }
        JsonObject user = (JsonObject) line[2];
        JsonObject v = (JsonObject) line[0];
        double sum = d(v, "voucher_dprice") * (Integer) line[1];
        if (sum <= 0) {
            return fail(1007, "订单金额必须大于0");
        }
        JsonArray orders = q.server.list("voucherOrders");
        JsonObject o = new JsonObject();
        o.addProperty("oid", nextId(orders, "oid"));
        o.addProperty("ocode", "V" + now() + o.get("oid").getAsString());
        o.addProperty("cid", s(user, "cid"));
        o.addProperty("vid", s(v, "vid"));
        o.addProperty("count", String.valueOf(line[1]));
        o.addProperty("sum", money(sum));
        o.addProperty("pstatus", "0");
        o.addProperty("addtime", now());
        orders.add(o);
        JsonObject result = pick(o, "oid", "sum");
        result.addProperty("kmoney", money(d(user, "money")));
        return ok(result);
    }

    /** 会员自己的未付款代金券订单，没有时为 null */
    static JsonObject unpaidOrder(Req q, JsonObject user) {
        JsonObject o = find(q.server.list("voucherOrders"), "oid", q.str("oid"));
        return o != null && s(o, "cid").equals(s(user, "cid")) && s(o, "pstatus").equals("0") ? o : null;
    }

    /** 选定支付方式：记下 paytype，回订单号与金额（第三方支付由 App 调起，其服务不在此处收款） */
    static JsonObject payVoucherOrder(Req q) {
        JsonObject user = q.user();
        if (user == null) {
            return fail(1004, "用户不存在");
        }
        JsonObject o = unpaidOrder(q, user);
        if (o == null) {
            return fail(1001, "订单不存在或已支付");
        }
        o.addProperty("paytype", q.str("paytype"));
        JsonObject v = find(q.server.list("vouchers"), "vid", s(o, "vid"));
        JsonObject result = pick(o, "oid", "ocode", "sum");
        result.addProperty("gname", s(v, "voucher_name"));
        result.addProperty("desc", s(v, "voucher_desc"));
        return ok(result);
    }

    /** 零钱支付：扣零钱、减库存、加销量，每张券发一个券码 */
    static JsonObject moneyPay(Req q) {
        JsonObject user = q.user();
        if (user == null) {
            return fail(1004, "用户不存在");
        }
        JsonObject o = unpaidOrder(q, user);
        if (o == null || !s(o, "ocode").equals(q.str("ocode"))) {
            return fail(1005, "订单不存在或已支付");
        }
        JsonObject v = find(q.server.list("vouchers"), "vid", s(o, "vid"));
        int count = (int) d(o, "count");
        if (count > d(v, "voucher_inventory")) {
            return fail(1005, "库存不足");
        }
        if (d(user, "money") < d(o, "sum")) {
            return fail(1003, "余额不足");
        }
        user.addProperty("money", money(d(user, "money") - d(o, "sum")));
        v.addProperty("voucher_inventory", String.valueOf((long) d(v, "voucher_inventory") - count));
        v.addProperty("voucher_sales", String.valueOf((long) d(v, "voucher_sales") + count));
        o.addProperty("pstatus", "1");
        o.addProperty("paytype", "2");
        JsonArray codes = q.server.list("myVouchers");
        for (int i = 0; i < count; i++) {
            JsonObject c = new JsonObject();
            c.addProperty("id", nextId(codes, "id"));
            c.addProperty("oid", s(o, "oid"));
            c.addProperty("cid", s(user, "cid"));
            c.addProperty("vid", s(v, "vid"));
            c.addProperty("password", String.valueOf(100000000000L + (long) (q.server.random.nextDouble() * 899999999999L)));
            c.addProperty("status", "1");
            c.addProperty("paytype", "2");
            codes.add(c);
        }
        return ok(pick(o, "oid", "sum"));
    }

    /** 券订单的微信预支付参数 */
    static JsonObject wxPrepay(Req q) {
        return ShopServer.wxPrepay(q, find(q.server.list("voucherOrders"), "oid", q.str("oid")) != null);
    }

    /** 会员与其一张券（按券 id）；没有会员或券时为失败应答 */
    static Object[] myCode(Req q) {
        JsonObject user = q.user();
        if (user == null) {
            return new Object[]{fail(1004, "用户不存在")};
        }
        JsonObject c = find(q.server.list("myVouchers"), "id", q.str("id"));
        if (c == null || !s(c, "cid").equals(s(user, "cid"))) {
            return new Object[]{fail(1001, "券不存在")};
        }
        return new Object[]{user, c};
    }

    /** 我的代金券：每张券一行，新买的在前 */
    static JsonObject myVouchers(Req q) {
        JsonObject user = q.user();
        if (user == null) {
            return fail(1004, "用户不存在");
        }
        JsonArray out = new JsonArray();
        JsonArray codes = q.server.list("myVouchers");
        for (int i = codes.size() - 1; i >= 0; i--) {
            JsonObject c = codes.get(i).getAsJsonObject();
            if (s(c, "cid").equals(s(user, "cid"))) {
                JsonObject o = pick(c, "id", "status", "password");
                o.addProperty("voucher_name", s(find(q.server.list("vouchers"), "vid", s(c, "vid")), "voucher_name"));
                o.addProperty("quantity", "1");
                out.add(o);
            }
        }
        return page(q, out);
    }

    /** 券详情：代金券信息、券码、状态（1 未使用 2 已使用 3 退款中 4 已退款）与商家 */
    static JsonObject myVoucher(Req q) {
        Object[] code = myCode(q);
        if (code.length == 1) {
            return (JsonObject) code[0];
        }
        JsonObject c = (JsonObject) code[1];
        JsonObject v = find(q.server.list("vouchers"), "vid", s(c, "vid"));
        JsonObject o = pick(v, "vid", "voucher_img", "voucher_name", "voucher_desc", "voucher_dprice", "voucher_service", "end_time");
        o.addProperty("password", s(c, "password"));
        o.addProperty("status", s(c, "status"));
        o.add("users", pick(ShopApi.shop(q, s(v, "suid")), ShopApi.SHOP_FIELDS));
        return ok(o);
    }

    /** 退款信息：券码、退款金额与退回方式；只有未使用的券可退（1003） */
    static JsonObject refundInfo(Req q) {
        Object[] code = myCode(q);
        if (code.length == 1) {
            return (JsonObject) code[0];
        }
        JsonObject c = (JsonObject) code[1];
        if (!s(c, "status").equals("1")) {
            return fail(1003, "该券不能退款");
        }
        JsonObject o = pick(c, "id", "password", "paytype");
        o.addProperty("voucher_dprice", s(find(q.server.list("vouchers"), "vid", s(c, "vid")), "voucher_dprice"));
        return ok(o);
    }

    /**
     * 带 refund_desc 时为申请退款：只有未使用的券可退（1003）；退回零钱的当即到账（状态 4），券回到库存。
     * 不带时为退款详情：退款金额、方式与进度（未申请时各步都未完成）。
     */
    static JsonObject refund(Req q) {
        Object[] code = myCode(q);
        if (code.length == 1) {
            return (JsonObject) code[0];
        }
        JsonObject user = (JsonObject) code[0], c = (JsonObject) code[1];
        JsonObject v = find(q.server.list("vouchers"), "vid", s(c, "vid"));
        if (!q.str("refund_desc").equals("")) {
            if (!s(c, "status").equals("1")) {
                return fail(1003, "该券不能退款");
            }
            c.addProperty("refund_desc", q.str("refund_desc"));
            c.addProperty("refund_time", now());
            c.addProperty("status", s(c, "paytype").equals("2") ? "4" : "3");
            if (s(c, "status").equals("4")) {
                user.addProperty("money", money(d(user, "money") + d(v, "voucher_dprice")));
                c.addProperty("arrive_time", now());
            }
            v.addProperty("voucher_inventory", String.valueOf((long) d(v, "voucher_inventory") + 1));
        }
        JsonObject info = pick(c, "paytype");
        info.addProperty("refundprice", s(v, "voucher_dprice"));
        if (!s(c, "refund_time").equals("")) {
            info.addProperty("refundvoucherid", "R" + s(c, "refund_time") + s(c, "id"));
            long arrive = s(c, "arrive_time").equals("") ? (long) d(c, "refund_time") + 7 * 86400 : (long) d(c, "arrive_time");
            info.addProperty("refundtime", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(arrive * 1000)));
        }
        JsonArray steps = new JsonArray();
        steps.add(step("申请退款", s(c, "refund_time").equals("") ? "尚未申请" : "退款原因：" + s(c, "refund_desc"), s(c, "refund_time")));
        steps.add(step("退款处理中", "退款将原路退回", s(c, "refund_time")));
        steps.add(step("退款成功", "已退回" + (s(c, "paytype").equals("2") ? "零钱" : "原支付账户"), s(c, "arrive_time")));
        JsonObject o = new JsonObject();
        o.add("refundinfo", info);
        o.add("refundprocess", steps);
        return ok(o);
    }

    static JsonObject step(String name, String content, String time) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("content", content);
        o.addProperty("time", time);
        o.addProperty("status", time.equals("") ? "0" : "1");
        return o;
    }
}
