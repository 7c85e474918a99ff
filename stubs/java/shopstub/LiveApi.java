/*
 * 商城后台替身（shop backend stand-in）：直播。直播间（liveRooms：cid 主播会员，tid 房间，status 1 直播中）、
 * 回看、观众、聊天令牌、礼物与金豆（会员 beans）、金豆充值单（third-party 支付不到账，零钱支付真扣零钱）、直播间商品。
 */
package shopstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import shopstub.ShopServer.Req;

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

class LiveApi {

    static void register(ShopServer s) {
        s.api("Live/getvideolist", q -> ShopApi.page(q, q.server.list("liveVideos")));
        s.api("Live/getTidandStream", LiveApi::stream);
        s.api("Live/getrongyuntoken", LiveApi::chatToken);
        s.api("Live/addaudience", LiveApi::addAudience);
        s.api("Live/getaudiencelogo", LiveApi::audienceLogo);
        s.api("Live/getliveaudienceinfo", LiveApi::audienceInfo);
        s.api("Live/getgiftlist", q -> okList(q.server.list("liveGifts")));
        s.api("Live/givegift", LiveApi::giveGift);
        s.api("Live/getuserbeans", LiveApi::userBeans);
        s.api("Live/getusergiftlist", q -> giftBill(q, true));
        s.api("Live/getglist", q -> giftBill(q, false));
        s.api("Live/getlivebeans", q -> okList(q.server.list("liveBeans")));
        s.api("Live/addrechargeorder", LiveApi::rechargeOrder);
        s.api("Live/paybychange", LiveApi::payByChange);
        s.api("Live/getOneRec", LiveApi::wxPrepay);
        s.api("Live/getlivegoods", LiveApi::roomGoods);
    }

    static JsonObject room(Req q, String key, String value) {
        return find(q.server.list("liveRooms"), key, value);
    }

    /** 主播会员 cid 的直播间：播放地址与房间号，status 1 为直播中 */
    static JsonObject stream(Req q) {
        JsonObject r = room(q, "cid", q.str("cid"));
        return r == null ? fail(1001, "直播间不存在") : ok(pick(r, "status", "pushurl", "tid"));
    }

    /** 聊天令牌 "会员cid:随机串"（IM 替身取冒号前为用户 id） */
    static JsonObject chatToken(Req q) {
        JsonObject user = q.user();
        if (user == null) {
            return fail(1004, "用户不存在");
        }
        JsonObject result = new JsonObject();
        result.addProperty("token", s(user, "cid") + ":" + q.server.hex(16));
        result.addProperty("userId", s(user, "cid"));
        return ok(result);
    }

    /** type 1 进入房间 tid（记下坐标），2 离开 */
    static JsonObject addAudience(Req q) {
        JsonObject user = q.user();
        JsonObject r = room(q, "tid", q.str("tid"));
        if (user == null || r == null) {
            return fail(1001, "用户或直播间不存在");
        }
        JsonArray audience = ShopServer.arr(r, "audience");
        JsonObject seat = find(audience, "cid", s(user, "cid"));
        if (seat != null) {
            r.add("audience", ShopServer.without(audience, seat));
        }
        if (q.str("type").equals("1")) {
            seat = pick(user, "cid");
            seat.addProperty("lng", q.str("lng"));
            seat.addProperty("lat", q.str("lat"));
            ShopServer.arr(r, "audience").add(seat);
        }
        return ok(new JsonObject());
    }

    static JsonObject audienceLogo(Req q) {
        JsonObject r = room(q, "tid", q.str("tid"));
        if (r == null) {
            return fail(1001, "直播间不存在");
        }
        JsonArray logos = new JsonArray();
        for (JsonElement e : ShopServer.arr(r, "audience")) {
            logos.add(new JsonPrimitive(s(member(q, s(e.getAsJsonObject(), "cid")), "clogo")));
        }
        JsonObject result = new JsonObject();
        result.addProperty("num", String.valueOf(logos.size()));
        result.add("logo", logos);
        return ok(result);
    }

    /** 观众列表：昵称、手机、头像；房间与观众都有坐标时带距离 */
    static JsonObject audienceInfo(Req q) {
        JsonObject r = room(q, "tid", q.str("tid"));
        if (r == null) {
            return fail(1001, "直播间不存在");
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : ShopServer.arr(r, "audience")) {
            JsonObject seat = e.getAsJsonObject();
            JsonObject o = pick(member(q, s(seat, "cid")), "nick", "phone", "clogo");
            if (d(seat, "lat") != 0 && d(r, "lat") != 0) {
                o.addProperty("lengths", money(ShopApi.km(d(seat, "lat"), d(seat, "lng"), d(r, "lat"), d(r, "lng"))) + "km");
            }
            out.add(o);
        }
        return ShopApi.page(q, out);
    }

    static JsonObject member(Req q, String cid) {
        for (JsonElement e : q.server.list("users")) {
            if (cid.equals(s(e.getAsJsonObject(), "cid")) && q.uid.equals(s(e.getAsJsonObject(), "shop"))) {
                return e.getAsJsonObject();
            }
        }
        return new JsonObject();
    }

    /** 送礼物：按礼物标价扣金豆，主播得豆；1001 金豆不足，1002 送给自己 */
    static JsonObject giveGift(Req q) {
        JsonObject user = q.user();
        JsonObject r = room(q, "cid", q.str("cid"));
        JsonObject gift = find(q.server.list("liveGifts"), "id", q.str("gid"));
        if (user == null || r == null || gift == null) {
            return fail(1005, "用户、直播间或礼物不存在");
        }
        if (s(user, "cid").equals(s(r, "cid"))) {
            return fail(1002, "不能给自己送礼物");
        }
        long price = (long) d(gift, "gift_beans");
        if ((long) d(user, "beans") < price) {
            return fail(1001, "金豆不足");
        }
        JsonObject anchor = member(q, s(r, "cid"));
        user.addProperty("beans", String.valueOf((long) d(user, "beans") - price));
        anchor.addProperty("beans", String.valueOf((long) d(anchor, "beans") + price));
        JsonObject log = new JsonObject();
        log.addProperty("from", s(user, "cid"));
        log.addProperty("to", s(r, "cid"));
        log.addProperty("gid", s(gift, "id"));
        log.addProperty("gbeans", String.valueOf(price));
        log.addProperty("addtime", now());
        q.server.list("liveGiftLog").add(log);
        return ok(new JsonObject());
    }

    static JsonObject userBeans(Req q) {
        JsonObject user = q.user();
        if (user == null) {
            return fail(1004, "用户不存在");
        }
        JsonObject result = new JsonObject();
        result.addProperty("beans", String.valueOf((long) d(user, "beans")));
        return ok(result);
    }

    /** 礼物账单，新的在前：sent 为送出的（对方为直播间名 name），否则为收到的（对方昵称、手机） */
    static JsonObject giftBill(Req q, boolean sent) {
        JsonObject user = q.user();
        if (user == null) {
            return fail(1004, "用户不存在");
        }
        JsonArray out = new JsonArray();
        JsonArray log = q.server.list("liveGiftLog");
        for (int i = log.size() - 1; i >= 0; i--) {
            JsonObject e = log.get(i).getAsJsonObject();
            if (!s(e, sent ? "from" : "to").equals(s(user, "cid"))) {
                continue;
            }
            JsonObject other = member(q, s(e, sent ? "to" : "from"));
            JsonObject o = pick(other, "nick", "phone", "clogo");
            if (sent) {
                o.addProperty("name", s(room(q, "cid", s(e, "to")), "user"));
            }
            JsonObject gift = find(q.server.list("liveGifts"), "id", s(e, "gid"));
            o.addProperty("gname", s(gift, "gift_name"));
            o.addProperty("gimg", s(gift, "gift_img"));
            o.addProperty("gbeans", s(e, "gbeans"));
            o.addProperty("addtime", s(e, "addtime"));
            out.add(o);
        }
        return ShopApi.page(q, out);
    }

    /** 金豆充值单：须是 liveBeans 里的一档；未付款 */
    static JsonObject rechargeOrder(Req q) {
        JsonObject user = q.user();
        if (user == null) {
            return fail(1004, "用户不存在");
        }
        JsonObject offer = null;
        for (JsonElement e : q.server.list("liveBeans")) {
            JsonObject o = e.getAsJsonObject();
            if (d(o, "beans") == d(q.body, "beans") && d(o, "money") == d(q.body, "money")) {
                offer = o;
            }
        }
        if (offer == null) {
            return fail(1001, "没有这一档充值");
        }
        JsonArray orders = q.server.list("liveOrders");
        JsonObject order = pick(offer, "beans", "money");
        order.addProperty("oid", nextId(orders, "oid"));
        order.addProperty("recharge_code", "LB" + now() + q.server.hex(6));
        order.addProperty("cid", s(user, "cid"));
        order.addProperty("room", q.str("cid"));
        order.addProperty("paytype", q.str("paytype"));
        order.addProperty("status", "0");
        orders.add(order);
        return ok(pick(order, "oid", "recharge_code"));
    }

    /** 金豆充值单（未付款的）的微信预支付参数 */
    static JsonObject wxPrepay(Req q) {
        JsonObject order = find(q.server.list("liveOrders"), "oid", q.str("oid"));
        return ShopServer.wxPrepay(q, order != null && s(order, "status").equals("0"));
    }

    /** 零钱支付充值单：扣零钱（money），加金豆；1003 零钱不足 */
    static JsonObject payByChange(Req q) {
        JsonObject user = q.user();
        JsonObject order = find(q.server.list("liveOrders"), "oid", q.str("oid"));
        if (user == null || order == null || !s(order, "cid").equals(s(user, "cid"))
                || !s(order, "recharge_code").equals(q.str("ocode")) || !s(order, "status").equals("0")) {
            return fail(1005, "充值单不存在或已支付");
        }
        if (d(user, "money") < d(order, "money")) {
            return fail(1003, "余额不足");
        }
        user.addProperty("money", money(d(user, "money") - d(order, "money")));
        user.addProperty("beans", String.valueOf((long) d(user, "beans") + (long) d(order, "beans")));
        order.addProperty("status", "1");
        return ok(new JsonObject());
    }

    /** 直播间商品：每件带规格 pro（attr 规格名，val 规格值，aid 即 pid）与营销 cutmarketing */
    static JsonObject roomGoods(Req q) {
        JsonObject r = room(q, "cid", q.str("cid"));
        JsonArray out = new JsonArray();
        for (JsonElement gid : ShopServer.arr(r != null ? r : new JsonObject(), "gids")) {
            JsonObject g = ShopApi.goods(q, gid.getAsString());
            JsonObject o = pick(g, "gid", "gname", "gimg", "price", "dprice", "cutmarketing");
            JsonArray pro = new JsonArray();
            int stock = 0;
            for (JsonElement e : ShopApi.a(g, "skus")) {
                JsonObject a = pick(e.getAsJsonObject(), "aid", "val", "price", "dprice");
                a.addProperty("gid", s(g, "gid"));
                a.addProperty("uid", s(g, "suid"));
                a.addProperty("attr", "规格");
                a.addProperty("inventory", s(e.getAsJsonObject(), "stock"));
                stock += (int) d(e.getAsJsonObject(), "stock");
                pro.add(a);
                if (pro.size() == 1) {
                    o.addProperty("maid", s(a, "aid"));
                }
            }
            o.addProperty("inventory", String.valueOf(stock));
            o.add("pro", pro);
            out.add(o);
        }
        return okList(out);
    }
}
