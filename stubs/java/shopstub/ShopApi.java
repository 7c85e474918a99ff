/*
 * 商城后台替身（shop backend stand-in）：广告跳转打开的各页面首次加载的接口（分类商品、商品跳转与详情、
 * 资讯详情、到家商城、商家列表与跳转、外卖/预定打折/便利店首页、代金券、活动、礼券、直播间、充值、分销商品）。
 */
package shopstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import shopstub.ShopServer.Req;

import static shopstub.ShopServer.d;
import static shopstub.ShopServer.fail;
import static shopstub.ShopServer.find;
import static shopstub.ShopServer.ok;
import static shopstub.ShopServer.okList;
import static shopstub.ShopServer.pick;
import static shopstub.ShopServer.s;

/**
 * Registers handlers for goods, news, shops, vouchers, activities, coupons, live rooms and
 * recharge offers. Each reads the server's in-memory data (shops keyed by uid, plus lists such as
 * goods, vouchers and comments) and answers through ok, fail or page, which pages by count and
 * num. Shops are told apart by groupid: 11 takeaway, 98 voucher shop, 99 convenience store, 1
 * mall, and listType and shopJumpType map these onto list and front-end type codes. Goods items
 * come from StartApi.goodsItem. cateGoods walks each good's category up through pid until it meets
 * the requested cid, an empty id or "0".
 */
class ShopApi {

    /** 商家应答里的店铺字段 */
    static final String[] SHOP_FIELDS = {"appname", "logo", "notice", "send_fee", "delivery_fee", "address", "sphone",
            "status", "shoppic"};

    static void register(ShopServer s) {
        s.api("Goods/getCateGoods", ShopApi::cateGoods);
        s.api("Goods/jumpByGid", ShopApi::jumpByGid);
        s.api("Goods/getGoodsDetail", ShopApi::goodsDetail);
        s.api("Goods/getsharegoodslist", ShopApi::shareGoods);
        s.api("News/getNewsInfo", ShopApi::newsInfo);
        s.api("Shop/mallShop", ShopApi::mallShop);
        s.api("Plat/getShopList", ShopApi::shopList);
        s.api("Plat/getSuGouData", ShopApi::suGouData);
        s.api("Voucher/shopJumptype", ShopApi::shopJumpType);
        s.api("Voucher/getGmanagerUidById", ShopApi::serviceShop);
        s.api("Voucher/getRetailIndex", ShopApi::voucherShop);
        s.api("Voucher/getVoucherInfo", ShopApi::voucherInfo);
        s.api("Retail/retailIndex", ShopApi::retailIndex);
        s.api("Retail/retailGetGoodCategory", ShopApi::retailGoods);
        s.api("Activity/getActivityInfo", ShopApi::activityInfo);
        s.api("User/getallcouponlist", ShopApi::couponList);
        s.api("Live/getlivelists", q -> page(q, q.server.list("liveRooms")));
        s.api("Live/chargeUserIsAnchor", ShopApi::anchor);
        s.api("Pay/getUserWalletDis", q -> okList(a(q.shop, "rechargeOffers")));
    }

    /** o 里的数组（没有时一个空的，不加进状态） */
    static JsonArray a(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    static JsonObject shop(Req q, String uid) {
        JsonObject shops = q.server.data().getAsJsonObject("shops");
        return shops.has(uid) ? shops.getAsJsonObject(uid) : null;
    }

    static JsonObject goods(Req q, String gid) {
        return find(q.server.list("goods"), "gid", gid);
    }

    /** 一页：从第 count 条起 num 条，空页回 1001 */
    static JsonObject page(Req q, JsonArray all) {
        int num = q.num("num", 10), count = q.num("count", 0);
        JsonArray out = new JsonArray();
        for (int i = count; i < all.size() && i < count + num; i++) {
            out.add(all.get(i));
        }
        return okList(out);
    }

    /** 某分类及其下级分类里的商品 */
    static JsonObject cateGoods(Req q) {
        JsonArray out = new JsonArray();
        for (JsonElement e : q.server.list("goods")) {
            JsonObject g = e.getAsJsonObject();
            for (String c = s(g, "cid"); !c.equals("") && !c.equals("0"); c = s(find(q.server.list("categories"), "id", c), "pid")) {
                if (c.equals(q.str("cid"))) {
                    out.add(StartApi.goodsItem(q.server, g));
                    break;
                }
            }
        }
        return page(q, out);
    }

    /** 商品所属商家的分组（11 外卖，98 预定打折，99 便利店）与商家 uid */
    static JsonObject jumpByGid(Req q) {
        JsonObject g = goods(q, q.str("gid"));
        if (g == null) {
            return fail(1001, "商品不存在");
        }
        JsonObject result = new JsonObject();
        result.addProperty("groupid", s(shop(q, s(g, "suid")), "groupid"));
        result.addProperty("suid", s(g, "suid"));
        return ok(result);
    }

    /** 商品详情：选中规格（pid，缺省为第一个）的价格与库存，全部规格在 goodattr */
    static JsonObject goodsDetail(Req q) {
        JsonObject g = goods(q, q.str("gid"));
        if (g == null) {
            return fail(1001, "商品不存在");
        }
        JsonObject o = StartApi.goodsItem(q.server, g);
        o.addProperty("desc", s(g, "content"));
        JsonArray pics = new JsonArray();
        pics.add(new JsonPrimitive(s(g, "gimg")));
        o.add("picList", pics);
        JsonObject seller = pick(shop(q, s(g, "suid")), "appname", "logo");
        seller.addProperty("uid", s(g, "suid"));
        o.add("shop", seller);
        JsonArray attrs = new JsonArray();
        JsonObject sel = null;
        for (JsonElement e : a(g, "skus")) {
            JsonObject a = pick(e.getAsJsonObject(), "aid", "val", "price", "dprice");
            a.addProperty("gid", s(g, "gid"));
            a.addProperty("uid", s(g, "suid"));
            a.addProperty("attr", s(g, "attr").equals("") ? "规格" : s(g, "attr"));
            a.addProperty("inventory", s(e.getAsJsonObject(), "stock"));
            attrs.add(a);
            if (sel == null || s(a, "aid").equals(q.str("pid"))) {
                sel = a;
            }
        }
        if (sel != null) {
            o.addProperty("maid", s(sel, "aid"));
            o.addProperty("mval", s(sel, "val"));
            o.addProperty("price", s(sel, "price"));
            o.addProperty("dprice", s(sel, "dprice"));
            o.addProperty("inventory", s(sel, "inventory"));
            o.add("goodattr", attrs);
        }
        o.addProperty("sharelink", q.base + "/goods/" + s(g, "gid"));
        o.addProperty("getdir", q.base + "/goods/" + s(g, "gid"));
        return ok(o);
    }

    /** 分销商品（营销活动里有分销类型 4 的），tfee 售价，sharecount 佣金 */
    static JsonObject shareGoods(Req q) {
        if (q.user() == null) {
            return fail(1004, "用户不存在");
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : q.server.list("goods")) {
            JsonObject g = e.getAsJsonObject();
            if (a(g, "cutmarketing").toString().contains("\"marketing_type\":\"4\"")) {
                JsonObject o = pick(g, "gid", "gname", "gimg", "sharecount");
                o.addProperty("tfee", d(g, "dprice") > 0 ? s(g, "dprice") : s(g, "price"));
                out.add(o);
            }
        }
        return page(q, out);
    }

    /** 资讯详情；zan 0 为该会员已点赞，1 未点赞 */
    static JsonObject newsInfo(Req q) {
        JsonObject n = find(q.server.list("news"), "nid", q.str("nid"));
        if (n == null) {
            return fail(1001, "资讯不存在");
        }
        JsonObject o = pick(n, "nid", "ncid", "title", "img", "ntype", "content");
        // 详情页原样显示发布时间
        o.addProperty("addtime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date((long) d(n, "addtime") * 1000)));
        JsonObject user = q.user();
        o.addProperty("zan", user != null && a(n, "zanBy").toString().contains("\"" + s(user, "cid") + "\"") ? "0" : "1");
        o.addProperty("sharelink", q.base + "/news/" + s(n, "nid"));
        o.addProperty("sharepicture", s(n, "img"));
        return ok(o);
    }

    /** 到家商城（有自己首页布局的商家）的底部栏目，同 Shop/index */
    static JsonObject mallShop(Req q) {
        JsonObject mall = shop(q, q.str("suid"));
        if (mall == null || a(mall, "layout").size() == 0) {
            return fail(1001, "商城不存在");
        }
        JsonArray tabs = new JsonArray();
        for (JsonElement e : a(mall, "layout")) {
            JsonObject tab = StartApi.resolve(q, e).getAsJsonObject();
            tab.addProperty("appname", s(mall, "appname"));
            tabs.add(tab);
        }
        return ok(tabs);
    }

    /** 商家在列表里的类型（按分组 groupid）：3 预定打折(98)，4 便利店(99)，1 到家商城(1)；其它不上列表（null） */
    static String listType(JsonObject shop) {
        String g = s(shop, "groupid");
        return g.equals("98") ? "3" : g.equals("99") ? "4" : g.equals("1") ? "1" : null;
    }

    /** 商家列表：按类型 sid、名称筛选，给了坐标时带距离（公里）并由近到远 */
    static JsonObject shopList(Req q) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        boolean located = !q.str("lon").equals("") && !q.str("lat").equals("");
        for (Map.Entry<String, JsonElement> en : q.server.data().getAsJsonObject("shops").entrySet()) {
            JsonObject sh = en.getValue().getAsJsonObject();
            String type = listType(sh);
            if (type == null || !q.str("sid").equals("") && !q.str("sid").equals(type)
                    || !s(sh, "appname").contains(q.str("name"))) {
                continue;
            }
            JsonObject o = pick(sh, SHOP_FIELDS);
            o.addProperty("uid", en.getKey());
            o.addProperty("type", type);
            if (located && sh.has("lat")) {
                o.addProperty("length", ShopServer.money(km(d(q.body, "lat"), d(q.body, "lon"), d(sh, "lat"), d(sh, "lon"))));
            }
            list.add(o);
        }
        if (located) {
            Collections.sort(list, new Comparator<JsonObject>() {
                public int compare(JsonObject x, JsonObject y) {
                    return Double.compare(d(x, "length"), d(y, "length"));
                }
            });
        }
        JsonArray out = new JsonArray();
        for (JsonObject o : list) {
            out.add(o);
        }
        return page(q, out);
    }

    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** 商家前台类型：1 预定打折，2 便利店，99 到家商城 */
    static JsonObject shopJumpType(Req q) {
        JsonObject sh = shop(q, q.str("link"));
        String type = sh == null ? null : listType(sh);
        if (type == null) {
            return fail(1001, "商家不存在");
        }
        JsonObject result = new JsonObject();
        result.addProperty("type", type.equals("3") ? "1" : type.equals("4") ? "2" : "99");
        return ok(result);
    }

    /** 商家服务（link 为服务 id）对应的商家 uid 与代金券 vid */
    static JsonObject serviceShop(Req q) {
        for (Map.Entry<String, JsonElement> en : q.server.data().getAsJsonObject("shops").entrySet()) {
            JsonObject svc = find(a(en.getValue().getAsJsonObject(), "services"), "id", q.str("link"));
            if (svc != null) {
                return ok(pick(svc, "suid", "vid"));
            }
        }
        return fail(1001, "服务不存在");
    }

    /** 商家的评价，新的在前 */
    static JsonArray comments(Req q, String suid) {
        JsonArray out = new JsonArray();
        for (JsonObject c : StartApi.sorted(q.server.list("comments"), "addtime")) {
            if (suid.equals(s(c, "suid"))) {
                JsonObject o = pick(c, "phone", "clogo", "score", "anonymous");
                JsonArray eva = new JsonArray();
                eva.add(pick(c, "comtent", "addtime", "evaimg"));
                o.add("evaluate", eva);
                out.add(o);
            }
        }
        return out;
    }

    /** 预定打折商家首页：店铺信息、服务宫格与评价 */
    static JsonObject voucherShop(Req q) {
        JsonObject sh = shop(q, q.str("sid"));
        if (sh == null || !s(sh, "groupid").equals("98")) {
            return fail(1001, "商家不存在");
        }
        JsonObject o = pick(sh, SHOP_FIELDS);
        JsonArray services = new JsonArray();
        for (JsonElement e : a(sh, "services")) {
            services.add(pick(e.getAsJsonObject(), "id", "sid", "sname"));
        }
        o.add("service", services);
        o.add("comment", comments(q, q.str("sid")));
        return ok(o);
    }

    /** 代金券详情：本券、商家、同商家的各券与评价 */
    static JsonObject voucherInfo(Req q) {
        JsonObject v = find(q.server.list("vouchers"), "vid", q.str("vid"));
        if (v == null) {
            return fail(1001, "代金券不存在");
        }
        JsonObject o = pick(v, "voucher_img", "voucher_name", "voucher_desc", "voucher_price", "voucher_dprice",
                "voucher_service", "voucher_inventory", "voucher_sales", "use_range", "start_time", "end_time",
                "rest_time", "work_time", "use_rule");
        o.add("users", pick(shop(q, s(v, "suid")), SHOP_FIELDS));
        JsonArray same = new JsonArray();
        for (JsonElement e : q.server.list("vouchers")) {
            if (s(v, "suid").equals(s(e.getAsJsonObject(), "suid"))) {
                same.add(pick(e.getAsJsonObject(), "vid", "voucher_price", "voucher_dprice"));
            }
        }
        o.add("voucher", same);
        o.add("comment", comments(q, s(v, "suid")));
        return ok(o);
    }

    /** 外卖商家：店铺信息与按店内分类分组的商品 */
    static JsonObject suGouData(Req q) {
        JsonObject sh = shop(q, q.str("suid"));
        if (sh == null || !s(sh, "groupid").equals("11")) {
            return fail(1001, "商家不存在");
        }
        JsonObject o = new JsonObject();
        o.add("shopInfo", pick(sh, SHOP_FIELDS));
        JsonArray cates = new JsonArray();
        for (JsonElement e : a(sh, "cates")) {
            JsonObject c = pick(e.getAsJsonObject(), "id", "classify");
            c.add("goodsList", shopGoods(q, q.str("suid"), s(c, "id")));
            cates.add(c);
        }
        o.add("cateList", cates);
        return ok(o);
    }

    /** 商家某店内分类（scid，"0" 为全部）的商品 */
    static JsonArray shopGoods(Req q, String suid, String scid) {
        JsonArray out = new JsonArray();
        for (JsonElement e : q.server.list("goods")) {
            JsonObject g = e.getAsJsonObject();
            if (suid.equals(s(g, "suid")) && (scid.equals("0") || scid.equals(s(g, "scid")))) {
                JsonObject o = StartApi.goodsItem(q.server, g);
                o.addProperty("isattr", a(g, "skus").size() > 1 ? "1" : "0");
                out.add(o);
            }
        }
        return out;
    }

    /** 便利店首页：店铺、店内分类（fid）、商品数与店铺广告 */
    static JsonObject retailIndex(Req q) {
        JsonObject sh = shop(q, q.str("sid"));
        if (sh == null || !s(sh, "groupid").equals("99")) {
            return fail(1001, "商家不存在");
        }
        JsonObject o = new JsonObject();
        o.add("user", pick(sh, SHOP_FIELDS));
        JsonArray cates = new JsonArray();
        for (JsonElement e : a(sh, "cates")) {
            JsonObject c = pick(e.getAsJsonObject(), "classify");
            c.addProperty("fid", s(e.getAsJsonObject(), "id"));
            cates.add(c);
        }
        o.add("category", cates);
        o.addProperty("good_count", String.valueOf(shopGoods(q, q.str("sid"), "0").size()));
        if (sh.has("adv")) {
            o.add("adv", sh.get("adv"));
        }
        return ok(o);
    }

    static JsonObject retailGoods(Req q) {
        JsonObject o = page(q, shopGoods(q, q.str("sid"), q.str("fid").equals("") ? "0" : q.str("fid")));
        if (o.has("result")) {
            JsonObject result = new JsonObject();
            result.add("goods", o.get("result"));
            o.add("result", result);
        }
        return o;
    }

    /** 商城活动：介绍与参加活动的商品 */
    static JsonObject activityInfo(Req q) {
        JsonObject a = find(q.server.list("activities"), "aid", q.str("aid"));
        if (a == null) {
            return fail(1001, "活动不存在");
        }
        JsonObject o = pick(a, "aid", "title", "pic", "info", "addtime");
        JsonArray goods = new JsonArray();
        for (JsonElement gid : a(a, "gids")) {
            JsonObject g = goods(q, gid.getAsString());
            if (g != null) {
                goods.add(StartApi.goodsItem(q.server, g));
            }
        }
        o.add("goods", goods);
        return ok(o);
    }

    /** 可领礼券（gid 为空时全部，否则通用券与该商品的券）；isget 1 可领，2 已领，3 已领完 */
    static JsonObject couponList(Req q) {
        JsonObject user = q.user();
        if (user == null) {
            return fail(1004, "用户不存在");
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : a(q.shop, "coupons")) {
            JsonObject c = e.getAsJsonObject();
            if (q.str("gid").equals("") || s(c, "gid").equals("") || q.str("gid").equals(s(c, "gid"))) {
                JsonObject o = pick(c, "qid", "gid", "coupon_money", "coupon_use_money", "coupon_begintime", "coupon_endtime");
                JsonObject mine = find(a(user, "coupons"), "qid", s(c, "qid"));
                o.addProperty("isget", mine != null ? "2" : d(c, "stock") > 0 ? "1" : "3");
                if (mine != null) {
                    o.addProperty("uqid", s(mine, "uqid"));
                }
                out.add(o);
            }
        }
        return okList(out);
    }

    /** 会员是否可开直播（anchor 为 1 且有直播间的会员）：推流地址、房间；1002 已在直播 */
    static JsonObject anchor(Req q) {
        JsonObject user = q.user();
        if (user == null) {
            return fail(1004, "用户不存在");
        }
        JsonObject room = find(q.server.list("liveRooms"), "cid", s(user, "cid"));
        if (!s(user, "anchor").equals("1") || room == null) {
            return fail(1001, "不是主播");
        }
        JsonObject result = pick(room, "pushurl", "tid", "cid");
        result.addProperty("name", s(room, "user"));
        return s(room, "status").equals("1") ? fail(1002, "正在直播中") : ok(result);
    }
}
