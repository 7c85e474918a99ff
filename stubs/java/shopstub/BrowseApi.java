/*
 * 商城后台替身（shop backend stand-in）：逛商城用到的接口（搜索、分店商品与分店地图、限时抢购、
 * 平台首页、便利店信息、商品评价、领取礼券）。
 */
package shopstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import shopstub.ShopServer.Req;

import static shopstub.ShopServer.d;
import static shopstub.ShopServer.fail;
import static shopstub.ShopServer.ok;
import static shopstub.ShopServer.okList;
import static shopstub.ShopServer.pick;
import static shopstub.ShopServer.s;

class BrowseApi {

    static void register(ShopServer s) {
        s.api("Goods/searchGoods", BrowseApi::searchGoods);
        s.api("Goods/getFendianGoods", q -> ShopApi.page(q, goodsOf(q, q.str("sid"))));
        s.api("Shop/getFendianMap", BrowseApi::fendianMap);
        s.api("Quick/getQuickList", BrowseApi::quickList);
        s.api("Shop/getFirstContent", BrowseApi::firstContent);
        s.api("Retail/getRetailInfo", BrowseApi::retailInfo);
        s.api("Order/getGoodEvaluate", BrowseApi::goodsComments);
        s.api("User/receivecoupon", BrowseApi::receiveCoupon);
        s.page("/goods/", path -> goodsPage(s, path));
    }

    /** 名称含关键词 name 的商品（本店与各商家的），分页 */
    static JsonObject searchGoods(Req q) {
        JsonArray out = new JsonArray();
        for (JsonElement e : q.server.list("goods")) {
            if (!q.str("name").equals("") && s(e.getAsJsonObject(), "gname").contains(q.str("name"))) {
                out.add(StartApi.goodsItem(q.server, e.getAsJsonObject()));
            }
        }
        return ShopApi.page(q, out);
    }

    /** 某店铺（suid）的商品 */
    static JsonArray goodsOf(Req q, String suid) {
        JsonArray out = new JsonArray();
        for (JsonElement e : q.server.list("goods")) {
            if (suid.equals(s(e.getAsJsonObject(), "suid"))) {
                out.add(StartApi.goodsItem(q.server, e.getAsJsonObject()));
            }
        }
        return out;
    }

    /** 有坐标的门店（本店与各分店），按数据中的顺序 */
    static JsonObject fendianMap(Req q) {
        JsonArray out = new JsonArray();
        for (Map.Entry<String, JsonElement> en : q.server.data().getAsJsonObject("shops").entrySet()) {
            JsonObject sh = en.getValue().getAsJsonObject();
            if (sh.has("lat") && sh.has("lon")) {
                JsonObject o = pick(sh, "appname", "logo", "address", "lat", "lon");
                o.addProperty("uid", en.getKey());
                out.add(o);
            }
        }
        return okList(out);
    }

    /** 限时抢购商品（标签 flash），带开始与结束时间 */
    static JsonObject quickList(Req q) {
        JsonArray out = new JsonArray();
        for (JsonElement e : q.server.list("goods")) {
            JsonObject g = e.getAsJsonObject();
            if (ShopApi.a(g, "tags").toString().contains("\"flash\"")) {
                out.add(StartApi.goodsItem(q.server, g));
            }
        }
        return ShopApi.page(q, out);
    }

    /** 平台首页某商家（suid）页签的内容：该商家首页布局的第一栏 */
    static JsonObject firstContent(Req q) {
        JsonObject sh = ShopApi.shop(q, q.str("suid"));
        JsonArray layout = ShopApi.a(sh, "layout");
        return layout.size() == 0 ? fail(1001, "商家不存在") : ok(StartApi.resolve(q, layout.get(0)));
    }

    /** 便利店的店铺信息 */
    static JsonObject retailInfo(Req q) {
        JsonObject sh = ShopApi.shop(q, q.str("sid"));
        if (sh == null || !s(sh, "groupid").equals("99")) {
            return fail(1001, "商家不存在");
        }
        return ok(pick(sh, "appname", "logo", "shoppic", "address", "sphone", "desc"));
    }

    /** 商品评价，新的在前；evaluate 第 0 条为评价，第 1 条为追评 */
    static JsonObject goodsComments(Req q) {
        JsonArray out = new JsonArray();
        for (JsonObject c : StartApi.sorted(q.server.list("comments"), "addtime")) {
            if (q.str("gid").equals(s(c, "gid"))) {
                JsonObject o = pick(c, "phone", "clogo", "score", "anonymous");
                JsonArray eva = new JsonArray();
                eva.add(pick(c, "comtent", "addtime", "evaimg"));
                if (c.has("follow")) {
                    eva.add(pick(c.getAsJsonObject("follow"), "comtent", "addtime", "evaimg"));
                }
                o.add("evaluate", eva);
                out.add(o);
            }
        }
        return ShopApi.page(q, out);
    }

    /** 领取礼券：1001 已领过，1002 失败（无此会员或礼券），1003 已过期，1004 已领完 */
    static JsonObject receiveCoupon(Req q) {
        JsonObject user = q.user();
        JsonObject c = ShopServer.find(ShopApi.a(q.shop, "coupons"), "qid", q.str("qid"));
        if (user == null || c == null) {
            return fail(1002, "领取失败");
        }
        JsonArray mine = ShopServer.arr(user, "coupons");
        if (ShopServer.find(mine, "qid", q.str("qid")) != null) {
            return fail(1001, "已领取过该礼券");
        }
        if (d(c, "coupon_endtime") < System.currentTimeMillis() / 1000) {
            return fail(1003, "礼券已过期");
        }
        if (d(c, "stock") <= 0) {
            return fail(1004, "礼券库存不足");
        }
        c.addProperty("stock", String.valueOf((int) d(c, "stock") - 1));
        JsonObject got = pick(c, "qid", "gid", "coupon_money", "coupon_use_money", "coupon_begintime", "coupon_endtime");
        got.addProperty("uqid", ShopServer.nextId(mine, "uqid"));
        got.addProperty("addtime", ShopServer.now());
        mine.add(got);
        return ok(got);
    }

    /** 商品图文详情页 /goods/{gid}：名称、图片与介绍 */
    static String goodsPage(ShopServer server, String path) {
        JsonObject g = ShopServer.find(server.list("goods"), "gid", path.substring("/goods/".length()));
        if (g == null) {
            return "<html><body>商品不存在</body></html>";
        }
        return "<html><body><h3>" + s(g, "gname") + "</h3><img src=\"" + s(g, "gimg").replace("{base}", "")
                + "\" width=\"100%\"/><p>" + s(g, "content") + "</p></body></html>";
    }
}
