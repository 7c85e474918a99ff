/*
 * 商城后台替身（shop backend stand-in）：购买相关接口（加入购物车、购物车数量/勾选/删除、确认订单与下单、
 * 订单支付、我的订单及确认收货/提醒发货/删除/取消、订单详情、物流、商品评价、微信与翼支付的支付配置）。
 * 订单：ostatus 1 待付款/待发货，2 已发货，3 已完成，4 已取消，5 退款/售后（本替身没有退款流程）；pstatus 1 已付款；paytype 0 未选，
 * 1 货到付款，2 小零钱，3 支付宝，4 微信，6 翼支付。微信、支付宝、翼支付是外部收款服务：这里不收款，订单保持未付款。
 */
package shopstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;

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
import static shopstub.ShopServer.without;

class BuyApi {

    static void register(ShopServer s) {
        s.api("Goods/addShoppingCart", BuyApi::addCart);
        s.api("Goods/changeCartNum", BuyApi::cartNum);
        s.api("Goods/changeCartChoice", BuyApi::cartChoice);
        s.api("Goods/delShoppingCart", BuyApi::delCart);
        s.api("Order/checkOrder", q -> withUser(q, u -> quote(q, u, false)));
        s.api("Order/addOrder", q -> withUser(q, u -> quote(q, u, true)));
        s.api("Order/payOrder", BuyApi::payOrder);
        s.api("Live/Wxpay", BuyApi::wxPrepay);
        // 翼支付下单由 App 直连翼支付的固定外网网关：替身不发商户配置，App 在下单前停下
        s.api("Pay/getyipaymsg", q -> fail(1001, "未开通翼支付"));
        s.api("Order/getOrderList", BuyApi::orderList);
        s.api("Order/getOrderInfo", q -> withOrder(q, (u, o) -> ok(orderRow(u, o))));
        s.api("Order/confirmReceipt", q -> withOrder(q, (u, o) -> step(o, s(o, "ostatus").equals("2"), "ostatus", "3")));
        s.api("Order/remindFahuo", q -> withOrder(q, (u, o) -> step(o, paidOrCod(o) && s(o, "ostatus").equals("1"), "reminded", now())));
        s.api("Order/userDelOrder", q -> withOrder(q, (u, o) -> step(o, !s(o, "ostatus").matches("[12]"), "deleted", "1")));
        s.api("Order/cancelOrder", BuyApi::cancelOrder);
        s.api("Order/getLogistics", BuyApi::logistics);
        s.api("Order/getDetailEvaluate", BuyApi::toReview);
        s.api("Order/addDetailEvaluate", BuyApi::addReview);
        s.api("Order/clickEvaluate", q -> withUser(q, u -> okList(mine(q, u))));
    }

    interface UserCall {
        JsonObject call(JsonObject user) throws Exception;
    }

    interface OrderCall {
        JsonObject call(JsonObject user, JsonObject order) throws Exception;
    }

    static JsonObject withUser(Req q, UserCall c) throws Exception {
        JsonObject user = q.user();
        return user == null ? fail(1004, "用户不存在") : c.call(user);
    }

    /** 本会员的订单（oid），删除的不算 */
    static JsonObject withOrder(Req q, OrderCall c) throws Exception {
        return withUser(q, u -> {
            JsonObject o = find(q.server.list("orders"), "oid", q.str("oid"));
            if (o == null || !s(o, "cid").equals(s(u, "cid")) || s(o, "deleted").equals("1")) {
                return fail(1001, "订单不存在");
            }
            return c.call(u, o);
        });
    }

    /** 条件成立时把订单的 key 改成 value，否则 1001 */
    static JsonObject step(JsonObject o, boolean allowed, String key, String value) {
        if (!allowed) {
            return fail(1001, "订单状态不允许此操作");
        }
        o.addProperty(key, value);
        if (key.equals("ostatus") && value.equals("3")) {
            o.addProperty("evaluate", "0");
        }
        return ok(new JsonObject());
    }

    static boolean paidOrCod(JsonObject o) {
        return s(o, "pstatus").equals("1") || s(o, "paytype").equals("1");
    }

    /** 商品的规格 aid；aid 为空时为第一个规格 */
    static JsonObject sku(JsonObject g, String aid) {
        JsonArray skus = arr(g, "skus");
        JsonObject sku = find(skus, "aid", aid);
        return sku != null || !aid.equals("") || skus.size() == 0 ? sku : skus.get(0).getAsJsonObject();
    }

    // ---------------- 购物车 ----------------

    /** 加入购物车：同一商品同一规格合并数量，数量不超过库存（超出 1005） */
    static JsonObject addCart(Req q) throws Exception {
        return withUser(q, user -> {
            JsonObject g = ShopApi.goods(q, q.str("gid"));
            JsonObject sku = g == null ? null : sku(g, q.str("pid"));
            int count = q.num("count", 1);
            if (sku == null || count < 1) {
                return fail(1001, "商品或规格不存在");
            }
            JsonArray cart = arr(user, "cart");
            JsonObject row = null;
            for (JsonElement e : cart) {
                JsonObject r = e.getAsJsonObject();
                if (s(r, "gid").equals(s(g, "gid")) && s(r, "aid").equals(s(sku, "aid"))) {
                    row = r;
                }
            }
            int total = count + (row == null ? 0 : (int) d(row, "count"));
            if (total > d(sku, "stock")) {
                return fail(1005, "库存不足");
            }
            if (row == null) {
                row = new JsonObject();
                row.addProperty("id", nextId(cart, "id"));
                row.addProperty("gid", s(g, "gid"));
                row.addProperty("aid", s(sku, "aid"));
                row.addProperty("choice", "1");
                cart.add(row);
            }
            row.addProperty("count", String.valueOf(total));
            return ok(pick(row, "id", "count"));
        });
    }

    static JsonObject cartRow(JsonObject user, String id) {
        return find(arr(user, "cart"), "id", id);
    }

    /** 数量加减（count 为 +1/-1），结果在 1 与库存之间 */
    static JsonObject cartNum(Req q) throws Exception {
        return withUser(q, user -> {
            JsonObject row = cartRow(user, q.str("id"));
            if (row == null) {
                return fail(1001, "购物车没有该商品");
            }
            JsonObject g = ShopApi.goods(q, s(row, "gid"));
            JsonObject sku = g == null ? null : sku(g, s(row, "aid"));
            int count = (int) d(row, "count") + q.num("count", 0);
            if (count < 1 || sku == null || count > d(sku, "stock")) {
                return fail(1005, "超出可购买数量");
            }
            row.addProperty("count", String.valueOf(count));
            return ok(pick(row, "id", "count"));
        });
    }

    /** 勾选（choice 1）或取消（2）；id 为逗号分隔的购物车 id */
    static JsonObject cartChoice(Req q) throws Exception {
        return withUser(q, user -> {
            String choice = q.str("choice");
            if (!choice.matches("[12]")) {
                return fail(1001, "参数错误");
            }
            for (String id : q.str("id").split(",")) {
                JsonObject row = cartRow(user, id.trim());
                if (row != null) {
                    row.addProperty("choice", choice);
                }
            }
            return ok(new JsonObject());
        });
    }

    static JsonObject delCart(Req q) throws Exception {
        return withUser(q, user -> {
            JsonObject row = cartRow(user, q.str("id"));
            if (row == null) {
                return fail(1001, "购物车没有该商品");
            }
            user.add("cart", without(arr(user, "cart"), row));
            return ok(new JsonObject());
        });
    }

    // ---------------- 确认订单与下单 ----------------

    /** 会员名下未用、商品金额达到门槛（且指定商品在单中）的优惠券 */
    static JsonArray usableCoupons(Req q, JsonObject user, double goodsTotal, JsonArray rows) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(user, "coupons")) {
            JsonObject mine = e.getAsJsonObject();
            JsonObject c = find(ShopApi.a(q.shop, "coupons"), "qid", s(mine, "qid"));
            if (c == null || s(mine, "used").equals("1") || goodsTotal < d(c, "coupon_use_money")
                    || !s(c, "gid").equals("") && find(rows, "gid", s(c, "gid")) == null) {
                continue;
            }
            JsonObject o = pick(c, "qid", "gid", "coupon_money", "coupon_use_money", "coupon_begintime", "coupon_endtime");
            o.addProperty("uqid", s(mine, "uqid"));
            out.add(o);
        }
        return out;
    }

    /**
     * 确认订单（place 为 false）与下单：goods 为 JSON 串 [{gid,count,pid,kid}]；type 3 用优惠券 uqid，
     * -1 不用优惠，其它（1 或不传）用满减。
     * sum = 商品金额 + 运费 - 满减 - 优惠券；云豆（goods_balance）另付。下单时检查库存与云豆，扣减后生成订单，
     * 购物车里勾选的同一商品规格随之移出。
     */
    static JsonObject quote(Req q, JsonObject user, boolean place) throws Exception {
        JsonArray lines;
        try {
            lines = new JsonParser().parse(q.str("goods")).getAsJsonArray();
        } catch (RuntimeException e) {
            return fail(1001, "商品参数错误");
        }
        JsonArray rows = new JsonArray();
        JsonObject cutBase = new JsonObject();
        JsonObject cutRules = new JsonObject();
        JsonObject fees = new JsonObject();
        double goodsTotal = 0, cut = 0;
        int beans = 0;
        for (JsonElement e : lines) {
            JsonObject line = e.getAsJsonObject();
            JsonObject g = ShopApi.goods(q, s(line, "gid"));
            JsonObject sku = g == null ? null : sku(g, s(line, "pid"));
            int count = Math.max(1, (int) d(line, "count"));
            if (sku == null) {
                return fail(1001, "商品不存在");
            }
            if (place && count > d(sku, "stock")) {
                JsonObject r = new JsonObject();
                r.addProperty("gname", s(g, "gname"));
                JsonObject reply = ok(r);
                reply.addProperty("code", 1005);
                return reply;
            }
            JsonObject row = pick(g, "gid", "gname", "gimg", "balance", "suid");
            row.add("price", sku.get("price"));
            row.add("dprice", sku.get("dprice"));
            row.addProperty("val", s(sku, "val"));
            row.addProperty("aid", s(sku, "aid"));
            row.addProperty("kid", s(line, "kid"));
            row.addProperty("count", String.valueOf(count));
            rows.add(row);
            double unit = d(sku, "dprice") > 0 ? d(sku, "dprice") : d(sku, "price");
            goodsTotal += unit * count;
            beans += (int) d(g, "balance") * count;
            fees.addProperty(s(g, "suid"), d(ShopApi.shop(q, s(g, "suid")), "delivery_fee"));
            // 满减（marketing_type 1）：同一活动的商品金额达到 full_money 减 cut_money
            for (JsonElement m : ShopApi.a(g, "cutmarketing")) {
                JsonObject mk = m.getAsJsonObject();
                if (s(mk, "marketing_type").equals("1")) {
                    cutBase.addProperty(s(mk, "kid"), d(cutBase, s(mk, "kid")) + unit * count);
                    cutRules.add(s(mk, "kid"), mk);
                }
            }
        }
        if (rows.size() == 0) {
            return fail(1001, "没有商品");
        }
        for (java.util.Map.Entry<String, JsonElement> en : cutRules.entrySet()) {
            JsonObject mk = en.getValue().getAsJsonObject();
            if (d(cutBase, en.getKey()) >= d(mk, "full_money")) {
                cut += d(mk, "cut_money");
            }
        }
        double express = 0;
        for (java.util.Map.Entry<String, JsonElement> en : fees.entrySet()) {
            express += en.getValue().getAsDouble();
        }
        JsonArray coupons = usableCoupons(q, user, goodsTotal, rows);
        JsonObject coupon = q.str("type").equals("3") ? find(coupons, "uqid", q.str("uqid")) : null;
        double couponMoney = d(coupon, "coupon_money");
        double cutUsed = q.str("type").matches("-1|3") ? 0 : cut;
        double sum = Math.max(0, goodsTotal + express - cutUsed - couponMoney);
        if (!place) {
            JsonObject r = new JsonObject();
            JsonObject address = null;
            for (JsonElement a : arr(user, "addresses")) {
                if (address == null || s(a.getAsJsonObject(), "isdefault").equals("1")) {
                    address = a.getAsJsonObject();
                }
            }
            if (address != null) {
                r.add("address", address);
            }
            r.add("goods", rows);
            r.addProperty("express", money(express));
            r.addProperty("sum", money(sum));
            r.addProperty("cut_money", money(cut));
            r.addProperty("goods_balance", String.valueOf(beans));
            if (coupons.size() > 0) {
                r.add("couponarr", coupons);
            }
            r.addProperty("couponmoney", money(couponMoney));
            return ok(r);
        }
        if (beans > d(user, "balance")) {
            return fail(1001, "云豆不足");
        }
        return ok(placeOrder(q, user, rows, sum, express, cutUsed, coupon, beans));
    }

    static JsonObject placeOrder(Req q, JsonObject user, JsonArray rows, double sum, double express, double cut,
                                 JsonObject coupon, int beans) {
        JsonArray orders = q.server.list("orders");
        JsonObject o = new JsonObject();
        String oid = nextId(orders, "oid");
        o.addProperty("oid", oid);
        o.addProperty("ocode", "SO" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + oid);
        o.addProperty("cid", s(user, "cid"));
        String suid = s(rows.get(0).getAsJsonObject(), "suid");
        o.addProperty("sid", suid);
        o.addProperty("appname", s(ShopApi.shop(q, suid), "appname"));
        o.addProperty("addtime", now());
        o.addProperty("ostatus", "1");
        o.addProperty("pstatus", sum > 0 ? "0" : "1");
        o.addProperty("paytype", "0");
        o.addProperty("evaluate", "2");
        o.addProperty("oamount", money(sum));
        o.addProperty("express", money(express));
        o.addProperty("cut_money", money(cut));
        o.addProperty("coupon_money", money(d(coupon, "coupon_money")));
        o.addProperty("uqid", s(coupon, "uqid"));
        o.addProperty("expend_balance", String.valueOf(beans));
        o.addProperty("remarks", q.str("remarks"));
        o.addProperty("saddress", q.str("address"));
        int all = 0;
        JsonArray cart = arr(user, "cart");
        for (JsonElement e : rows) {
            JsonObject row = e.getAsJsonObject();
            JsonObject g = ShopApi.goods(q, s(row, "gid"));
            JsonObject sku = sku(g, s(row, "aid"));
            int count = (int) d(row, "count");
            all += count;
            sku.addProperty("stock", String.valueOf((int) d(sku, "stock") - count));
            g.addProperty("sales", String.valueOf((int) d(g, "sales") + count));
            row.addProperty("price", money(d(row, "dprice") > 0 ? d(row, "dprice") : d(row, "price")));
            row.remove("dprice");
            row.addProperty("evaluate", "0");
            for (JsonElement c : cart) {
                if (s(c.getAsJsonObject(), "gid").equals(s(row, "gid")) && s(c.getAsJsonObject(), "aid").equals(s(row, "aid"))
                        && s(c.getAsJsonObject(), "choice").equals("1")) {
                    cart = without(cart, c);
                }
            }
        }
        user.add("cart", cart);
        o.addProperty("allcount", String.valueOf(all));
        o.add("goods", rows);
        orders.add(o);
        if (coupon != null) {
            find(arr(user, "coupons"), "uqid", s(coupon, "uqid")).addProperty("used", "1");
        }
        user.addProperty("balance", String.valueOf((long) d(user, "balance") - beans));
        JsonObject r = pick(o, "oid");
        r.addProperty("sum", money(sum));
        r.addProperty("kmoney", money(d(user, "money")));
        return r;
    }

    // ---------------- 支付 ----------------

    /**
     * 支付订单：paytype 2 且 mtype 1 用会员零钱（money）付清，不足时 1003；1 货到付款；3/4/6 交给收款服务，
     * 只记下支付方式，订单仍未付款。应答带订单号、金额与商品名。
     */
    static JsonObject payOrder(Req q) throws Exception {
        return withOrder(q, (user, o) -> {
            String type = q.str("paytype");
            if (!s(o, "pstatus").equals("0") || !s(o, "ostatus").equals("1") || !type.matches("[12346]")) {
                return fail(1001, "订单不能支付");
            }
            double sum = d(o, "oamount");
            if (type.equals("2")) {
                if (!q.str("mtype").equals("1") || d(user, "money") < sum) {
                    return fail(1003, "余额不足");
                }
                user.addProperty("money", money(d(user, "money") - sum));
                o.addProperty("pstatus", "1");
            }
            o.addProperty("paytype", type);
            JsonObject r = pick(o, "oid", "ocode");
            r.addProperty("sum", money(sum));
            r.addProperty("gname", s(o.getAsJsonArray("goods").get(0).getAsJsonObject(), "gname"));
            r.addProperty("desc", s(o, "appname") + "订单" + s(o, "ocode"));
            return ok(r);
        });
    }

    /** 微信支付预下单（商城订单，未付款的） */
    static JsonObject wxPrepay(Req q) {
        JsonObject o = find(q.server.list("orders"), "oid", q.str("oid"));
        return ShopServer.wxPrepay(q, o != null && s(o, "pstatus").equals("0"));
    }

    // ---------------- 我的订单 ----------------

    /** 订单行：订单字段，商品行带评价用的 id（oid_序号），kmoney 为会员当前零钱 */
    static JsonObject orderRow(JsonObject user, JsonObject o) {
        JsonObject r = pick(o, "oid", "ocode", "sid", "appname", "ostatus", "pstatus", "paytype", "evaluate",
                "oamount", "allcount", "express", "cut_money", "coupon_money", "expend_balance", "remarks", "saddress");
        r.addProperty("addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date((long) d(o, "addtime") * 1000)));
        JsonArray goods = new JsonArray();
        JsonArray lines = arr(o, "goods");
        for (int i = 0; i < lines.size(); i++) {
            JsonObject g = pick(lines.get(i).getAsJsonObject(), "gid", "gname", "gimg", "val", "price", "count", "evaluate");
            g.addProperty("id", s(o, "oid") + "_" + i);
            goods.add(g);
        }
        r.add("goods", goods);
        r.addProperty("kmoney", money(d(user, "money")));
        return r;
    }

    /** ostatus 100 全部，101 待付款，102 待发货，103 已发货，200 退款/售后；新的在前，分页 num/count */
    static JsonObject orderList(Req q) throws Exception {
        return withUser(q, user -> {
            String want = q.str("ostatus");
            JsonArray out = new JsonArray();
            for (JsonObject o : StartApi.sorted(q.server.list("orders"), "addtime")) {
                String st = s(o, "ostatus");
                boolean unpaid = !paidOrCod(o) && st.equals("1");
                boolean match = want.equals("101") ? unpaid : want.equals("102") ? !unpaid && st.equals("1")
                        : want.equals("103") ? st.equals("2") : want.equals("200") ? st.equals("5") : true;
                if (match && s(o, "cid").equals(s(user, "cid")) && !s(o, "deleted").equals("1")) {
                    out.add(orderRow(user, o));
                }
            }
            return ShopApi.page(q, out);
        });
    }

    /** 取消：未付款的线上订单或未发货的货到付款订单；退回库存、云豆与优惠券 */
    static JsonObject cancelOrder(Req q) throws Exception {
        return withOrder(q, (user, o) -> {
            if (!s(o, "ostatus").equals("1") || s(o, "pstatus").equals("1") && !s(o, "paytype").equals("1")) {
                return fail(1001, "订单不能取消");
            }
            o.addProperty("ostatus", "4");
            for (JsonElement e : arr(o, "goods")) {
                JsonObject line = e.getAsJsonObject();
                JsonObject g = ShopApi.goods(q, s(line, "gid"));
                JsonObject sku = g == null ? null : sku(g, s(line, "aid"));
                if (sku != null) {
                    sku.addProperty("stock", String.valueOf((int) (d(sku, "stock") + d(line, "count"))));
                }
            }
            user.addProperty("balance", String.valueOf((long) (d(user, "balance") + d(o, "expend_balance"))));
            JsonObject coupon = find(arr(user, "coupons"), "uqid", s(o, "uqid"));
            if (coupon != null) {
                coupon.remove("used");
            }
            return ok(new JsonObject());
        });
    }

    /** 物流：发货时记下的快递公司、单号与轨迹 */
    static JsonObject logistics(Req q) {
        JsonObject o = find(q.server.list("orders"), "oid", q.str("oid"));
        if (o == null || !o.has("logistics")) {
            return fail(1001, "暂无物流信息");
        }
        return ok(o.getAsJsonObject("logistics"));
    }

    // ---------------- 评价 ----------------

    /** 商品行 id（oid_序号）对应的订单与行 */
    static JsonObject[] line(Req q, JsonObject user, String doid) {
        String[] p = doid.split("_");
        JsonObject o = p.length == 2 ? find(q.server.list("orders"), "oid", p[0]) : null;
        if (o == null || !s(o, "cid").equals(s(user, "cid")) || !s(o, "ostatus").equals("3") || !p[1].matches("\\d+")
                || Integer.parseInt(p[1]) >= arr(o, "goods").size()) {
            return null;
        }
        return new JsonObject[]{o, arr(o, "goods").get(Integer.parseInt(p[1])).getAsJsonObject()};
    }

    /** 已完成订单（可按 oid）里的商品行：id、gid、gname、img、evaluate（0 未评，1 已评） */
    static JsonObject toReview(Req q) throws Exception {
        return withUser(q, user -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : q.server.list("orders")) {
                JsonObject o = e.getAsJsonObject();
                if (s(o, "cid").equals(s(user, "cid")) && s(o, "ostatus").equals("3") && !s(o, "deleted").equals("1")
                        && (q.str("oid").equals("") || q.str("oid").equals(s(o, "oid")))) {
                    for (JsonElement g : orderRow(user, o).getAsJsonArray("goods")) {
                        JsonObject r = pick(g.getAsJsonObject(), "id", "gid", "gname");
                        r.addProperty("img", s(g.getAsJsonObject(), "gimg"));
                        r.addProperty("evaluate", s(g.getAsJsonObject(), "evaluate").equals("1") ? "1" : "0");
                        out.add(r);
                    }
                }
            }
            return ShopApi.page(q, out);
        });
    }

    /** 评价一个商品行：记入商品评价（comments，按 gid），订单随之为已评价（1）；已评过的行再评为追评（follow） */
    static JsonObject addReview(Req q) throws Exception {
        return withUser(q, user -> {
            JsonObject[] l = line(q, user, q.str("doid"));
            if (l == null || q.str("comtent").trim().length() < 3) {
                return fail(1003, "评价内容不正确");
            }
            JsonArray before = mine(q, user);
            JsonObject c = new JsonObject();
            if (before.size() > 0) {
                before.get(0).getAsJsonObject().add("follow", c);
            } else {
                q.server.list("comments").add(c);
            }
            c.addProperty("doid", q.str("doid"));
            c.addProperty("gid", s(l[1], "gid"));
            c.addProperty("suid", s(ShopApi.goods(q, s(l[1], "gid")), "suid"));
            c.addProperty("phone", s(user, "phone"));
            c.addProperty("clogo", s(user, "clogo"));
            c.addProperty("anonymous", q.str("anonymous").equals("1") ? "1" : "2");
            c.addProperty("score", q.str("score"));
            c.addProperty("comtent", q.str("comtent"));
            c.addProperty("addtime", now());
            c.addProperty("evaimg", q.str("evaimg"));
            l[1].addProperty("evaluate", "1");
            l[0].addProperty("evaluate", "1");
            return ok(new JsonObject());
        });
    }

    /** 本人对商品行 doid 的评价 */
    static JsonArray mine(Req q, JsonObject user) {
        JsonArray out = new JsonArray();
        for (JsonElement e : q.server.list("comments")) {
            if (q.str("doid").equals(s(e.getAsJsonObject(), "doid")) && s(user, "phone").equals(s(e.getAsJsonObject(), "phone"))) {
                out.add(e);
            }
        }
        return out;
    }
}
