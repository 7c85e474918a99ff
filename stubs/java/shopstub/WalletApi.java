/*
 * 商城后台替身（shop backend stand-in）：钱包相关接口（积分与零钱明细、我的优惠券、零钱充值订单与充值记录、
 * 充值赠送礼品的领取、每日签到、积分商品）与便民服务（号码归属地、话费/流量/水电煤/Q币订单及其记录）。
 * 付款走支付服务（计费服务，其替身只回答未支付），所以这里新建的订单都停在未支付。
 */
package shopstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;

import shopstub.ShopServer.Req;

import static shopstub.ShopServer.arr;
import static shopstub.ShopServer.d;
import static shopstub.ShopServer.fail;
import static shopstub.ShopServer.find;
import static shopstub.ShopServer.money;
import static shopstub.ShopServer.nextId;
import static shopstub.ShopServer.now;
import static shopstub.ShopServer.ok;
import static shopstub.ShopServer.pick;
import static shopstub.ShopServer.s;

class WalletApi {

    static final String[] COUPON_FIELDS = {"uqid", "qid", "coupon_name", "coupon_money", "coupon_use_money",
            "coupon_begintime", "coupon_endtime"};

    static void register(ShopServer s) {
        s.api("User/getuserscoupon", WalletApi::myCoupons);
        s.api("User/getUserBalanceAndMoneyLogs", WalletApi::logs);
        s.api("User/getrechargelist", WalletApi::rechargeList);
        s.api("User/addcusmoneyaddr", WalletApi::claimGift);
        s.api("User/signaddbalance", WalletApi::sign);
        s.api("Goods/getAllGoodsList", WalletApi::pointsGoods);
        s.api("Pay/addMoneyOrder", WalletApi::addMoneyOrder);
        s.api("Pay/WxpayMoney", WalletApi::wxpayMoney);
        s.api("Elife/chargeMobileDetail", WalletApi::attribution);
        s.api("Elife/rechargeMobileGetItemInfo", q -> mobileOrder(q, "4"));
        s.api("Elife/getMobileFlowItems", q -> mobileOrder(q, "5"));
        s.api("Elife/watercoal", WalletApi::watercoal);
        s.api("Elife/addwaterorder", WalletApi::waterOrder);
        s.api("Elife/gameOrder", WalletApi::gameOrder);
        s.api("Elife/getOrdersList", WalletApi::topupList);
    }

    /** 新的在前 */
    static JsonArray newestFirst(Iterable<JsonElement> list) {
        JsonArray all = new JsonArray();
        for (JsonElement e : list) {
            all.add(e);
        }
        JsonArray out = new JsonArray();
        for (JsonObject o : StartApi.sorted(all, "addtime")) {
            out.add(o);
        }
        return out;
    }

    /** 会员名下的记录（顶层列表中 cid 为该会员的） */
    static JsonArray mine(Req q, String list, JsonObject user) {
        JsonArray out = new JsonArray();
        for (JsonElement e : q.server.list(list)) {
            if (s(user, "cid").equals(s(e.getAsJsonObject(), "cid"))) {
                out.add(e);
            }
        }
        return out;
    }

    /**
     * 我的优惠券：status 1 未使用（未过期），2 已使用，3 已过期未用。领取时存下的券面字段优先，
     * 缺的从店铺礼券（qid）补上。
     */
    static JsonObject myCoupons(Req q) {
        JsonObject user = q.user();
        if (user == null) {
            return fail(1004, "用户不存在");
        }
        JsonArray out = new JsonArray();
        long now = Long.parseLong(now());
        for (JsonElement e : arr(user, "coupons")) {
            JsonObject mine = e.getAsJsonObject();
            JsonObject given = find(ShopApi.a(q.shop, "coupons"), "qid", s(mine, "qid"));
            JsonObject c = pick(given != null ? given : new JsonObject(), COUPON_FIELDS);
            for (String k : COUPON_FIELDS) {
                if (!s(mine, k).equals("")) {
                    c.addProperty(k, s(mine, k));
                }
            }
            String status = s(mine, "status").equals("2") ? "2" : d(c, "coupon_endtime") < now ? "3" : "1";
            if (status.equals(q.str("status"))) {
                out.add(c);
            }
        }
        return ShopApi.page(q, out);
    }

    /** 明细：ltype 1 积分、2 零钱（type 1 收入，2 支出），ltype 3 充值赠送的礼品 */
    static JsonObject logs(Req q) {
        JsonObject user = q.user();
        if (user == null) {
            return fail(1004, "用户不存在");
        }
        if (q.str("ltype").equals("3")) {
            return ShopApi.page(q, newestFirst(arr(user, "gifts")));
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(user, "logs")) {
            JsonObject l = e.getAsJsonObject();
            if (s(l, "ltype").equals(q.str("ltype")) && s(l, "type").equals(q.str("type"))) {
                out.add(l);
            }
        }
        return ShopApi.page(q, newestFirst(out));
    }

    /** 充值记录：已付款的零钱充值（未付款的订单不算充值） */
    static JsonObject rechargeList(Req q) {
        JsonObject user = q.user();
        if (user == null) {
            return fail(1004, "用户不存在");
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : newestFirst(mine(q, "recharges", user))) {
            if (s(e.getAsJsonObject(), "pay").equals("1")) {
                out.add(pick(e.getAsJsonObject(), "oid", "recharge", "free", "balance", "addtime"));
            }
        }
        return ShopApi.page(q, out);
    }

    /** 领取礼品（oid）寄到所给地址：1001 无此礼品，1002 没有地址，1003 已领取过 */
    static JsonObject claimGift(Req q) {
        JsonObject user = q.user();
        if (user == null) {
            return fail(1004, "用户不存在");
        }
        JsonObject gift = find(arr(user, "gifts"), "oid", q.str("oid"));
        if (gift == null) {
            return fail(1001, "礼品不存在");
        }
        if (q.str("aid").equals("") || q.str("address").equals("")) {
            return fail(1002, "请填写收货地址");
        }
        if (s(gift, "status").equals("2")) {
            return fail(1003, "礼品已领取");
        }
        gift.addProperty("status", "2");
        gift.add("address", pick(q.body, "aid", "uname", "phone", "province", "city", "district", "address"));
        return ok(new JsonObject());
    }

    /** 每日签到送积分（店铺的 signPoints）：1002 店铺未设置，1003 今天已签到 */
    static JsonObject sign(Req q) {
        JsonObject user = q.user();
        if (user == null) {
            return fail(1004, "用户不存在");
        }
        long points = (long) d(q.shop, "signPoints");
        if (points <= 0) {
            return fail(1002, "商家未设置签到积分");
        }
        String today = LocalDate.now().toString();
        if (today.equals(s(user, "signdate"))) {
            return fail(1003, "今天已经签到了");
        }
        user.addProperty("signdate", today);
        addLog(user, "1", "1", "每日签到", String.valueOf(points));
        user.addProperty("balance", String.valueOf((long) d(user, "balance") + points));
        JsonObject result = new JsonObject();
        result.addProperty("sign", String.valueOf(points));
        return ok(result);
    }

    static void addLog(JsonObject user, String ltype, String type, String jname, String amount) {
        JsonObject l = new JsonObject();
        l.addProperty("ltype", ltype);
        l.addProperty("type", type);
        l.addProperty("jname", jname);
        l.addProperty("amount", amount);
        l.addProperty("addtime", now());
        arr(user, "logs").add(l);
    }

    /** 积分商城（gtype 3）：本店可用积分兑换（balance 大于 0）的商品 */
    static JsonObject pointsGoods(Req q) {
        JsonArray out = new JsonArray();
        for (JsonElement e : q.server.list("goods")) {
            JsonObject g = e.getAsJsonObject();
            if (q.uid.equals(s(g, "suid")) && (!q.str("gtype").equals("3") || d(g, "balance") > 0)) {
                out.add(StartApi.goodsItem(q.server, g));
            }
        }
        return ShopApi.page(q, out);
    }

    /** 零钱充值下单（wid 为充值档位），订单待支付；付款成功前不入账 */
    static JsonObject addMoneyOrder(Req q) {
        JsonObject user = q.user();
        if (user == null) {
            return fail(1004, "用户不存在");
        }
        JsonObject offer = find(ShopApi.a(q.shop, "rechargeOffers"), "id", q.str("wid"));
        if (offer == null) {
            return fail(1002, "充值档位不存在");
        }
        JsonArray list = q.server.list("recharges");
        JsonObject o = pick(offer, "recharge", "free", "balance");
        o.addProperty("oid", nextId(list, "oid"));
        o.addProperty("cid", s(user, "cid"));
        o.addProperty("wid", q.str("wid"));
        o.addProperty("billid", "CZ" + q.uid + o.get("oid").getAsString() + now());
        o.addProperty("pay", "0");
        o.addProperty("addtime", now());
        list.add(o);
        JsonObject result = pick(o, "oid", "billid");
        result.addProperty("sale_amount", money(d(offer, "recharge")));
        result.addProperty("item_name", "零钱充值" + (long) d(offer, "recharge") + "元");
        return ok(result);
    }

    /** 充值订单的微信预支付参数 */
    static JsonObject wxpayMoney(Req q) {
        JsonObject order = find(q.server.list("recharges"), "oid", q.str("oid"));
        return ShopServer.wxPrepay(q, order != null && !s(order, "pay").equals("1"));
    }

    /** 号码段（前 7 位）对应的归属地与运营商，未知号码为 null */
    static JsonObject segment(Req q, String phone) {
        return phone.matches("1\\d{10}") ? find(q.server.list("phoneSegments"), "prefix", phone.substring(0, 7)) : null;
    }

    static JsonObject attribution(Req q) {
        JsonObject seg = segment(q, q.str("phone"));
        return seg == null ? fail(1001, "无法识别的号码") : ok(pick(seg, "province", "city", "operator"));
    }

    /** 新建一张便民服务订单（待支付），返回支付所需的字段 */
    static JsonObject topup(Req q, JsonObject user, String classType, String itemName, String account, double amount) {
        JsonArray list = q.server.list("topups");
        JsonObject o = new JsonObject();
        o.addProperty("oid", nextId(list, "oid"));
        o.addProperty("cid", s(user, "cid"));
        o.addProperty("billid", "EL" + classType + o.get("oid").getAsString() + now());
        o.addProperty("class_type", classType);
        o.addProperty("item_name", itemName);
        o.addProperty("recharge_account", account);
        o.addProperty("sale_amount", money(amount));
        o.addProperty("app_pay_state", "0");
        o.addProperty("addtime", now());
        list.add(o);
        return ok(pick(o, "oid", "billid", "recharge_account", "sale_amount", "item_name", "class_type"));
    }

    /** 话费（4，money 元）与流量（5，flow 流量包）充值：号码须可识别，金额大于 0，否则 1002 */
    static JsonObject mobileOrder(Req q, String classType) {
        JsonObject user = q.user();
        if (user == null) {
            return fail(1004, "用户不存在");
        }
        JsonObject seg = segment(q, q.str("phone"));
        if (seg == null || d(q.body, "money") <= 0 || classType.equals("5") && q.str("flow").equals("")) {
            return fail(1002, "无法为该号码充值");
        }
        String name = s(seg, "operator") + (classType.equals("4") ? "话费" + (long) d(q.body, "money") + "元" : "流量" + q.str("flow"));
        return topup(q, user, classType, name, q.str("phone"), d(q.body, "money"));
    }

    /** 水电煤缴费单位：按省、市与类型（1 水，2 电，3 燃气） */
    static JsonObject watercoal(Req q) {
        for (JsonElement e : ShopApi.a(q.shop, "utilities")) {
            JsonObject u = e.getAsJsonObject();
            if (q.str("province").equals(s(u, "province")) && q.str("city").equals(s(u, "city")) && q.str("type").equals(s(u, "type"))) {
                return ok(pick(u, "itemId", "itemName"));
            }
        }
        return fail(1001, "暂无缴费单位");
    }

    /** 水电煤缴费订单：缴费单位（itemId）、户号（account）与金额，否则 1002 */
    static JsonObject waterOrder(Req q) {
        JsonObject user = q.user();
        if (user == null) {
            return fail(1004, "用户不存在");
        }
        JsonObject unit = find(ShopApi.a(q.shop, "utilities"), "itemId", q.str("itemId"));
        if (unit == null || q.str("account").equals("") || d(q.body, "money") <= 0) {
            return fail(1002, "缴费信息有误");
        }
        return topup(q, user, "1", s(unit, "itemName"), q.str("account"), d(q.body, "money"));
    }

    /** Q币等游戏道具：按道具（itemId）的单价乘数量计价，未知道具 1002 */
    static JsonObject gameOrder(Req q) {
        JsonObject user = q.user();
        if (user == null) {
            return fail(1004, "用户不存在");
        }
        JsonObject item = find(q.server.list("gameItems"), "itemId", q.str("itemId"));
        int num = q.num("num", 1);
        if (item == null || q.str("account").equals("") || num <= 0) {
            return fail(1002, "道具不存在");
        }
        return topup(q, user, "7", s(item, "name"), q.str("account"), d(item, "price") * num);
    }

    /** 便民服务订单记录（class_type 为空时全部），新的在前 */
    static JsonObject topupList(Req q) {
        JsonObject user = q.user();
        if (user == null) {
            return fail(1004, "用户不存在");
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : newestFirst(mine(q, "topups", user))) {
            if (q.str("class_type").equals("") || q.str("class_type").equals(s(e.getAsJsonObject(), "class_type"))) {
                out.add(e);
            }
        }
        return ShopApi.page(q, out);
    }
}
