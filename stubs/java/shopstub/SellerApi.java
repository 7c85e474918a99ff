/*
 * 商城后台替身（shop backend stand-in）：掌柜与供货商的接口（掌柜功能、商户资料与审核、绑定商户账号、
 * 店铺订单、商品上下架与修改、顾客留言与回复、银行卡、佣金提现；供货商登录、接单、订单详情、自动接单）。
 * 商户账号在状态的 merchants 里（type 1 商铺 2 商城 3 易快，各有商品、订单、留言）；会员以 binds 绑定商户。
 * 绑卡的短信验证码只写到服务日志（短信网关是外部服务）。
 */
package shopstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import shopstub.ShopServer.Req;

import static shopstub.ShopServer.arr;
import static shopstub.ShopServer.d;
import static shopstub.ShopServer.fail;
import static shopstub.ShopServer.find;
import static shopstub.ShopServer.md5;
import static shopstub.ShopServer.money;
import static shopstub.ShopServer.nextId;
import static shopstub.ShopServer.now;
import static shopstub.ShopServer.ok;
import static shopstub.ShopServer.okList;
import static shopstub.ShopServer.pick;
import static shopstub.ShopServer.s;

class SellerApi {

    /** getBind 应答里各类型的键：1 商铺 2 商城 3 易快 */
    static final String[] BIND_KEYS = {"", "shop", "mall", "yk"};
    /** 供货商订单的接单状态(accept_order 1 待接单 2 已接单 3 配送中 4 完成)在列表里的状态 4 5 6 3 */
    static final String[] SUPPLIER_STATUS = {"", "4", "5", "6", "3"};

    static void register(ShopServer s) {
        s.api("Manager/getFuncList", SellerApi::funcList);
        s.api("Manager/addBindData", SellerApi::addBindData);
        s.api("Manager/bindShop", SellerApi::bindShop);
        s.api("Manager/getBind", SellerApi::getBind);
        s.api("Manager/getOrder", SellerApi::orders);
        s.api("Manager/saveOrder", SellerApi::saveOrder);
        s.api("Manager/getOrderInfo", SellerApi::orderInfo);
        s.api("Manager/getGood", SellerApi::goods);
        s.api("Manager/saveGood", SellerApi::saveGood);
        s.api("Manager/getGoodInfo", SellerApi::goodInfo);
        s.api("Manager/getMessageList", SellerApi::messages);
        s.api("Manager/getMessageListBycid", SellerApi::conversation);
        s.api("Manager/answerMessage", SellerApi::answer);
        s.api("Card/getcardlist", SellerApi::cards);
        s.api("Card/getbanknamebycard", SellerApi::bankOf);
        s.api("Card/checkCard", SellerApi::checkCard);
        s.api("Card/sendMessage", SellerApi::cardCode);
        s.api("Card/checkcode", SellerApi::checkCode);
        s.api("Card/removecard", SellerApi::removeCard);
        s.api("Manager/getCommission", q -> q.user() == null ? fail(1004, "用户不存在") : okList(arr(q.user(), "commissions")));
        s.api("Manager/saveCommission", SellerApi::withdraw);
        s.api("Manager/getCommissionDetailed", q -> q.user() == null ? fail(1004, "用户不存在") : okList(arr(q.user(), "withdrawals")));
        s.api("Gmanager/login", SellerApi::supplierLogin);
        s.api("Gmanager/accept_order", SellerApi::accept);
        s.api("Gmanager/ordertype", SellerApi::autoAccept);
    }

    static JsonObject merchant(Req q, String uid) {
        return find(q.server.list("merchants"), "uid", uid);
    }

    /** 请求者可管理的商户：会员绑定的商户，或供货商自己（其 token 即商户 uid） */
    static List<String> managed(Req q) {
        List<String> out = new ArrayList<String>();
        JsonObject user = q.user();
        if (user != null && user.has("binds")) {
            for (java.util.Map.Entry<String, JsonElement> e : user.getAsJsonObject("binds").entrySet()) {
                out.add(e.getValue().getAsString());
            }
        } else if (merchant(q, q.str("token")) != null) {
            out.add(q.str("token"));
        }
        return out;
    }

    /** 某商户列表里 key=value 的一项，连同所属商户 */
    static JsonObject[] findIn(Req q, String list, String key, String value) {
        for (JsonElement e : q.server.list("merchants")) {
            JsonObject item = find(arr(e.getAsJsonObject(), list), key, value);
            if (item != null) {
                return new JsonObject[]{e.getAsJsonObject(), item};
            }
        }
        return null;
    }

    // ---------------- 掌柜功能、商户资料、绑定 ----------------

    /** 会员某状态(1 购买 2 已使用 3 续费 4 过期)的功能；bindstatus/bindshenhe 来自该类型已提交的商户资料 */
    static JsonObject funcList(Req q) {
        JsonObject user = q.user();
        if (user == null) {
            return fail(1004, "用户不存在");
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(user, "functions")) {
            JsonObject f = e.getAsJsonObject();
            if (s(f, "status").equals(q.str("type"))) {
                JsonObject row = pick(f, "fid", "type", "fname", "flogo", "fdescription", "payment", "stime", "gid");
                JsonObject data = bindData(user).has(s(f, "type")) ? bindData(user).getAsJsonObject(s(f, "type")) : null;
                row.addProperty("bindstatus", data != null ? "1" : "0");
                row.addProperty("bindshenhe", data != null ? s(data, "shenhe") : "");
                out.add(row);
            }
        }
        return okList(out);
    }

    static JsonObject bindData(JsonObject user) {
        if (!user.has("bindData")) {
            user.add("bindData", new JsonObject());
        }
        return user.getAsJsonObject("bindData");
    }

    /** 提交商户资料：进入审核(shenhe 0) */
    static JsonObject addBindData(Req q) {
        JsonObject user = q.user();
        if (user == null) {
            return fail(1004, "用户不存在");
        }
        if (q.str("type").equals("") || q.str("name").equals("") || q.str("logo").equals("") || q.str("compic").equals("")) {
            return fail(1002, "资料不完整");
        }
        JsonObject data = pick(q.body, "name", "address", "des", "logo", "compic");
        data.addProperty("shenhe", "0");
        bindData(user).add(q.str("type"), data);
        return ok(new JsonObject());
    }

    static JsonObject bindInfo(Req q, JsonObject m) {
        JsonObject o = pick(m, "uid", "name", "logo", "downimg", "downmsg");
        o.addProperty("twocode", q.base + "/download/" + s(m, "uid") + ".apk");
        return o;
    }

    /** 绑定商户账号（明文密码）：1003 账号或密码错误，1005 已绑定 */
    static JsonObject bindShop(Req q) {
        JsonObject user = q.user();
        if (user == null) {
            return fail(1004, "用户不存在");
        }
        JsonObject m = find(q.server.list("merchants"), "account", q.str("name"));
        if (m == null || !s(m, "type").equals(q.str("type")) || !s(m, "pwd").equalsIgnoreCase(md5(q.str("pwd")))) {
            return fail(1003, "账号或密码错误");
        }
        for (JsonElement e : q.server.list("users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.has("binds") && u.getAsJsonObject("binds").toString().contains("\"" + s(m, "uid") + "\"")) {
                return fail(1005, "该账号已被绑定");
            }
        }
        if (!user.has("binds")) {
            user.add("binds", new JsonObject());
        }
        if (user.getAsJsonObject("binds").has(q.str("type"))) {
            return fail(1005, "该类型已绑定");
        }
        user.getAsJsonObject("binds").addProperty(q.str("type"), s(m, "uid"));
        return ok(bindInfo(q, m));
    }

    /** 已绑定的商户，按类型放在 shop / mall / yk 下 */
    static JsonObject getBind(Req q) {
        JsonObject result = new JsonObject();
        for (String uid : managed(q)) {
            JsonObject m = merchant(q, uid);
            result.add(BIND_KEYS[Integer.parseInt(s(m, "type"))], bindInfo(q, m));
        }
        return result.entrySet().isEmpty() ? fail(1001, "未绑定商户") : ok(result);
    }

    // ---------------- 店铺订单 ----------------

    /** 订单在列表里的状态：供货商订单按接单状态换算，其他订单即其 status(0 取消 1 待发货 2 配送中 3 完成) */
    static String listStatus(JsonObject o) {
        return o.has("accept_order") ? SUPPLIER_STATUS[Integer.parseInt(s(o, "accept_order"))] : s(o, "status");
    }

    static JsonObject orderRow(JsonObject o) {
        JsonObject row = pick(o, "oid", "order_code", "addtime", "sum", "kd", "box_fee", "paytype", "type", "status", "accept_order");
        JsonArray goods = new JsonArray();
        for (JsonElement g : arr(o, "goods")) {
            goods.add(pick(g.getAsJsonObject(), "name", "picture"));
        }
        row.add("goods", goods);
        return row;
    }

    /** 商户(mid)某状态的订单，一页 */
    static JsonObject orders(Req q) {
        JsonObject m = merchant(q, q.str("mid"));
        if (m == null) {
            return fail(1001, "商户不存在");
        }
        JsonArray all = new JsonArray();
        for (JsonElement e : arr(m, "orders")) {
            if (listStatus(e.getAsJsonObject()).equals(q.str("status"))) {
                all.add(orderRow(e.getAsJsonObject()));
            }
        }
        return ShopApi.page(q, all);
    }

    /** 发货(status 2，须待发货且已付款或货到付款)、确认收货(status 3，须配送中)；1007 非本店掌柜 */
    static JsonObject saveOrder(Req q) {
        JsonObject[] found = findIn(q, "orders", "oid", q.str("oid"));
        if (found == null) {
            return fail(1001, "订单不存在");
        }
        if (!managed(q).contains(s(found[0], "uid"))) {
            return fail(1007, "非本店掌柜");
        }
        JsonObject o = found[1];
        boolean paid = s(o, "type").equals("1") || s(o, "paytype").equals("1");
        String to = q.str("status");
        if (!(to.equals("2") && s(o, "status").equals("1") && paid) && !(to.equals("3") && s(o, "status").equals("2"))) {
            return fail(1004, "订单状态不符");
        }
        o.addProperty("status", to);
        return ok(new JsonObject());
    }

    static JsonObject orderInfo(Req q) {
        JsonObject[] found = findIn(q, "orders", "oid", q.str("oid"));
        if (found == null) {
            return fail(1001, "订单不存在");
        }
        JsonObject info = pick(found[1], "oid", "order_code", "addtime", "sum", "kd", "box_fee", "paytype", "type", "status",
                "accept_order", "receiver", "phone", "address", "description");
        info.addProperty("name", s(found[0], "name"));
        info.add("good", arr(found[1], "goods"));
        return ok(info);
    }

    // ---------------- 商品 ----------------

    /** 商户(mid)某页签的商品，一页 */
    static JsonObject goods(Req q) {
        JsonObject m = merchant(q, q.str("mid"));
        if (m == null) {
            return fail(1001, "商户不存在");
        }
        // 页签 1 上架、2 下架；下架的商品 status 在易快(3)为 2，在商铺与商城为 0
        String status = q.str("status").equals("2") && !s(m, "type").equals("3") ? "0" : q.str("status");
        JsonArray all = new JsonArray();
        for (JsonElement e : arr(m, "goods")) {
            if (s(e.getAsJsonObject(), "status").equals(status)) {
                all.add(e);
            }
        }
        return ShopApi.page(q, all);
    }

    static JsonObject goodInfo(Req q) {
        JsonObject[] found = findIn(q, "goods", "gid", q.str("gid"));
        return found == null ? fail(1001, "商品不存在") : ok(found[1]);
    }

    /** 上下架(只带 status)或修改商品；1007 非本店掌柜 */
    static JsonObject saveGood(Req q) {
        JsonObject[] found = findIn(q, "goods", "gid", q.str("gid"));
        if (found == null) {
            return fail(1001, "商品不存在");
        }
        if (!managed(q).contains(s(found[0], "uid"))) {
            return fail(1007, "非本店掌柜");
        }
        if (q.body.has("name") && (q.str("name").equals("") || d(q.body, "price") <= 0 || q.num("amount", -1) < 0)) {
            return fail(1002, "商品信息不正确");
        }
        for (String k : new String[]{"status", "name", "description", "price", "amount"}) {
            if (q.body.has(k)) {
                found[1].addProperty(k, k.equals("price") ? money(d(q.body, k)) : q.str(k));
            }
        }
        return ok(new JsonObject());
    }

    // ---------------- 顾客留言 ----------------

    /** 商户(uuid)收到的留言：每位顾客最新的一条，新的在前 */
    static JsonObject messages(Req q) {
        JsonObject m = merchant(q, q.str("uuid"));
        if (m == null) {
            return fail(1001, "商户不存在");
        }
        List<JsonObject> latest = new ArrayList<JsonObject>();
        JsonArray msgs = arr(m, "messages");
        for (int i = msgs.size() - 1; i >= 0; i--) {
            JsonObject msg = msgs.get(i).getAsJsonObject();
            if (latest.stream().noneMatch(o -> s(o, "cid").equals(s(msg, "cid")))) {
                latest.add(msg);
            }
        }
        latest.sort((a, b) -> Double.compare(Math.max(d(b, "addtime"), d(b, "an_time")), Math.max(d(a, "addtime"), d(a, "an_time"))));
        JsonArray all = new JsonArray();
        latest.forEach(all::add);
        return ShopApi.page(q, all);
    }

    /** 一位顾客(ccid)与商户的全部留言，先后为序 */
    static JsonObject conversation(Req q) {
        JsonObject m = merchant(q, q.str("uuid"));
        JsonArray out = new JsonArray();
        for (JsonElement e : m == null ? new JsonArray() : arr(m, "messages")) {
            if (s(e.getAsJsonObject(), "cid").equals(q.str("ccid"))) {
                out.add(e);
            }
        }
        return okList(out);
    }

    /** 回复留言 id；1007 非本店掌柜 */
    static JsonObject answer(Req q) {
        JsonObject m = merchant(q, q.str("uuid"));
        JsonObject msg = m == null ? null : find(arr(m, "messages"), "id", q.str("id"));
        if (msg == null || q.str("an_content").equals("")) {
            return fail(1001, "留言不存在");
        }
        if (!managed(q).contains(s(m, "uid"))) {
            return fail(1007, "非本店掌柜");
        }
        msg.addProperty("an_content", q.str("an_content"));
        msg.addProperty("an_time", now());
        return ok(new JsonObject());
    }

    // ---------------- 银行卡 ----------------

    static JsonObject cards(Req q) {
        JsonObject user = q.user();
        return user == null ? fail(1004, "用户不存在") : okList(arr(user, "cards"));
    }

    /** 按卡号前六位查所属银行 */
    static JsonObject bankOf(Req q) {
        for (JsonElement e : q.server.list("banks")) {
            if (q.str("bankcard").startsWith(s(e.getAsJsonObject(), "bin"))) {
                return ok(pick(e.getAsJsonObject(), "bankname", "bankimg"));
            }
        }
        return fail(1001, "未知银行");
    }

    /** 已绑定在任何会员名下的卡 */
    static JsonObject boundCard(Req q, String key, String value) {
        for (JsonElement e : q.server.list("users")) {
            JsonObject c = find(arr(e.getAsJsonObject(), "cards"), key, value);
            if (c != null) {
                return c;
            }
        }
        return null;
    }

    /** 四要素校验：203 卡号不正确；通过(verifystatus 0)时记下待绑定的卡，已绑定的卡不再通过 */
    static JsonObject checkCard(Req q) {
        JsonObject user = q.user();
        if (user == null) {
            return fail(1004, "用户不存在");
        }
        String card = q.str("bankcard");
        if (!card.matches("\\d{12,20}")) {
            return fail(203, "卡号不正确");
        }
        JsonObject result = new JsonObject();
        result.addProperty("mobile", q.str("mobile"));
        if (boundCard(q, "bankcard", card) != null) {
            result.addProperty("verifystatus", "1");
            result.addProperty("verifymsg", "该银行卡已绑定");
            return ok(result);
        }
        if (!q.str("idcard").matches("\\d{17}[\\dXx]") || !q.str("mobile").matches("1\\d{10}") || q.str("realname").equals("")) {
            result.addProperty("verifystatus", "2");
            result.addProperty("verifymsg", "持卡人信息与银行预留信息不一致");
            return ok(result);
        }
        JsonArray pending = q.server.list("pendingCards");
        JsonObject c = pick(q.body, "bankcard", "bankname", "mobile", "realname");
        c.addProperty("id", "c" + (pending.size() + 1));
        c.addProperty("cid", s(user, "cid"));
        JsonObject bank = bankOf(q);
        c.addProperty("bankimg", bank.has("result") ? s(bank.getAsJsonObject("result"), "bankimg") : "");
        pending.add(c);
        result.addProperty("verifystatus", "0");
        result.addProperty("verifymsg", "验证通过");
        result.addProperty("cardid", s(c, "id"));
        return ok(result);
    }

    /** 发绑卡验证码到预留手机号；1055 一分钟内已发过 */
    static JsonObject cardCode(Req q) {
        JsonObject c = find(q.server.list("pendingCards"), "id", q.str("cardid"));
        if (c == null) {
            return fail(1001, "请先验证银行卡");
        }
        long sent = (long) d(c, "sent");
        if (sent > 0 && System.currentTimeMillis() / 1000 - sent < 60) {
            return fail(1055, "验证码已发送");
        }
        String code = String.valueOf(100000 + q.server.random.nextInt(900000));
        c.addProperty("code", code);
        c.addProperty("sent", now());
        System.err.println("SMS to " + s(c, "mobile") + ": " + code);
        return ok(new JsonObject());
    }

    /** 核对验证码，通过则卡绑定到会员名下；1007 验证码错误 */
    static JsonObject checkCode(Req q) {
        JsonObject user = q.user();
        JsonObject c = find(q.server.list("pendingCards"), "id", q.str("cardid"));
        if (user == null || c == null || !s(c, "cid").equals(s(user, "cid"))) {
            return fail(1001, "请先验证银行卡");
        }
        if (s(c, "code").equals("") || !s(c, "code").equals(q.str("syscode"))) {
            return fail(1007, "验证码错误");
        }
        if (boundCard(q, "bankcard", s(c, "bankcard")) != null) {
            return fail(1005, "该银行卡已绑定");
        }
        q.server.data().add("pendingCards", ShopServer.without(q.server.list("pendingCards"), c));
        JsonArray all = new JsonArray();
        for (JsonElement e : q.server.list("users")) {
            all.addAll(arr(e.getAsJsonObject(), "cards"));
        }
        JsonObject bound = pick(c, "bankcard", "bankname", "bankimg", "realname");
        bound.addProperty("id", nextId(all, "id"));
        arr(user, "cards").add(bound);
        return ok(new JsonObject());
    }

    static JsonObject removeCard(Req q) {
        for (JsonElement e : q.server.list("users")) {
            JsonObject u = e.getAsJsonObject();
            JsonObject c = find(arr(u, "cards"), "id", q.str("cardid"));
            if (c != null) {
                u.add("cards", ShopServer.without(arr(u, "cards"), c));
                return ok(new JsonObject());
            }
        }
        return fail(1001, "银行卡不存在");
    }

    // ---------------- 佣金提现 ----------------

    /** 提现一笔已满足的佣金到会员的卡：从可提佣金里扣，超过时 1004；该笔转为审核中并记入明细 */
    static JsonObject withdraw(Req q) {
        JsonObject user = q.user();
        if (user == null) {
            return fail(1004, "用户不存在");
        }
        JsonObject item = find(arr(user, "commissions"), "id", q.str("id"));
        JsonObject card = find(arr(user, "cards"), "id", q.str("card_id"));
        if (item == null || card == null || !s(item, "status").equals("1")) {
            return fail(1001, "不可提现");
        }
        double left = d(user, "commission") - d(item, "fxtotal");
        if (left < -0.001) {
            return fail(1004, "可提现佣金不足");
        }
        user.addProperty("commission", money(left));
        item.addProperty("status", "2");
        String no = s(card, "bankcard");
        JsonObject record = new JsonObject();
        record.addProperty("passtime", now());
        record.addProperty("message", "提现申请 ¥" + money(d(item, "fxtotal")) + "，审核中");
        record.addProperty("bankcard", s(card, "bankname") + " **** " + no.substring(Math.max(0, no.length() - 4)));
        JsonArray records = new JsonArray();
        records.add(record);
        records.addAll(arr(user, "withdrawals"));
        user.add("withdrawals", records);
        return ok(new JsonObject());
    }

    // ---------------- 供货商 ----------------

    static int count(JsonArray list, String key, String value) {
        int n = 0;
        for (JsonElement e : list) {
            if (value == null || s(e.getAsJsonObject(), key).equals(value)) {
                n++;
            }
        }
        return n;
    }

    /** 供货商登录：账号 + 密码 MD5 + 版本(status 1 门店 3 易快)；1001 无此账号，1003 密码错误 */
    static JsonObject supplierLogin(Req q) {
        JsonObject m = find(q.server.list("merchants"), "account", q.str("name"));
        if (m == null || !s(m, "type").equals(q.str("status"))) {
            return fail(1001, "账号不存在");
        }
        if (!s(m, "pwd").equalsIgnoreCase(q.str("pwd"))) {
            return fail(1003, "密码错误");
        }
        JsonObject r = pick(m, "uid", "logo", "ordertype");
        r.addProperty("token", s(m, "uid"));
        r.addProperty("user", s(m, "account"));
        r.addProperty("status", s(m, "type"));
        r.addProperty("order_total", String.valueOf(count(arr(m, "orders"), "", null)));
        r.addProperty("order_detail", String.valueOf(count(arr(m, "orders"), "accept_order", "1")));
        r.addProperty("good_total", String.valueOf(count(arr(m, "goods"), "", null)));
        r.addProperty("good_detail", String.valueOf(arr(m, "goods").size() - count(arr(m, "goods"), "status", "1")));
        return ok(r);
    }

    /** 接单：待接单的订单(单号相符)转为已接单，否则 1004 */
    static JsonObject accept(Req q) {
        JsonObject[] found = findIn(q, "orders", "oid", q.str("oid"));
        if (found == null || !s(found[1], "order_code").equals(q.str("order_code"))) {
            return fail(1001, "订单不存在");
        }
        if (!s(found[1], "accept_order").equals("1")) {
            return fail(1004, "订单已接");
        }
        found[1].addProperty("accept_order", "2");
        return ok(new JsonObject());
    }

    /** 自动接单开(ordertype 1)时待接单的订单都接下，关(2)时不再自动接 */
    static JsonObject autoAccept(Req q) {
        JsonObject m = merchant(q, q.str("token"));
        if (m == null || !(q.str("ordertype").equals("1") || q.str("ordertype").equals("2"))) {
            return fail(1001, "商户不存在");
        }
        m.addProperty("ordertype", q.str("ordertype"));
        if (q.str("ordertype").equals("1")) {
            for (JsonElement e : arr(m, "orders")) {
                if (s(e.getAsJsonObject(), "accept_order").equals("1")) {
                    e.getAsJsonObject().addProperty("accept_order", "2");
                }
            }
        }
        return ok(new JsonObject());
    }
}
