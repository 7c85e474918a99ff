/*
 * 商城后台替身（shop backend stand-in）：启动与首页用到的接口（版本、广告、店铺录入信息、
 * 首页布局与各栏目数据、支付方式、商城功能、订单数、余额、购物车、资讯列表）。
 */
package shopstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import shopstub.ShopServer.Req;

import static shopstub.ShopServer.arr;
import static shopstub.ShopServer.d;
import static shopstub.ShopServer.fail;
import static shopstub.ShopServer.find;
import static shopstub.ShopServer.ok;
import static shopstub.ShopServer.okList;
import static shopstub.ShopServer.pick;
import static shopstub.ShopServer.s;

class StartApi {

    /** 商品列表项的字段 */
    static final String[] GOODS_FIELDS = {"gid", "gname", "gimg", "price", "dprice", "balance", "money_price",
            "sales", "suid", "cutmarketing"};

    static void register(ShopServer s) {
        s.api("Shop/appUpdate", StartApi::appUpdate);
        s.api("Ad/getIndexAdvert", StartApi::indexAdvert);
        s.api("Sinfo/getShopInput", q -> q.shop.has("input") ? ok(q.shop.get("input")) : fail(1001, "暂无数据"));
        s.api("Shop/index", StartApi::shopIndex);
        s.api("Live/getlivepaytype", StartApi::payType);
        s.api("Function/getFunction", StartApi::function);
        s.api("Order/getOrderByCid", StartApi::orderNum);
        s.api("User/getUserBalanceAndMoney", StartApi::balanceAndMoney);
        s.api("Goods/getShoppingCart", StartApi::shoppingCart);
        s.api("News/getNewsList", StartApi::newsList);
    }

    /** 版本比较：按数字段逐段比较，"1.2" 与 "1.2.0" 相等 */
    static int compareVersion(String a, String b) {
        String[] x = a.split("[^0-9]+");
        String[] y = b.split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long r = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != r) {
                return p < r ? -1 : 1;
            }
        }
        return 0;
    }

    /** 有新版本时 5002（可选）或 5001（其间有强制版本），否则 1000 */
    static JsonObject appUpdate(Req q) {
        JsonObject newest = null;
        boolean forced = false;
        for (JsonElement e : arr(q.shop, "versions")) {
            JsonObject v = e.getAsJsonObject();
            if (compareVersion(q.str("version"), s(v, "version")) < 0) {
                forced |= s(v, "force").equals("1");
                if (newest == null || compareVersion(s(newest, "version"), s(v, "version")) < 0) {
                    newest = v;
                }
            }
        }
        JsonObject result = new JsonObject();
        if (newest == null) {
            result.addProperty("updateVersion", q.str("version"));
            return ok(result);
        }
        result.addProperty("updateVersion", s(newest, "version"));
        result.addProperty("updateContent", s(newest, "content"));
        result.addProperty("updateUrl", q.base + "/download/" + q.uid + "-" + s(newest, "version") + ".apk");
        JsonObject reply = ok(result);
        reply.addProperty("code", forced ? 5001 : 5002);
        return reply;
    }

    /** 某类广告（启动页不带 type，按 "1"；首页弹窗为 "4"）中的第一条 */
    static JsonObject indexAdvert(Req q) {
        String type = q.str("type").equals("") ? "1" : q.str("type");
        JsonArray ads = ads(q, type);
        return ads.size() == 0 ? fail(1001, "暂无广告") : ok(ads.get(0));
    }

    static JsonArray ads(Req q, String type) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(q.shop, "ads")) {
            if (type.equals(s(e.getAsJsonObject(), "type"))) {
                out.add(pick(e.getAsJsonObject(), "aid", "src", "title", "adjump", "link", "sid"));
            }
        }
        return out;
    }

    /** 底部各栏目（含首页的 next 栏目列表），布局里 "@..." 的值按当前状态算出 */
    static JsonObject shopIndex(Req q) {
        JsonArray tabs = new JsonArray();
        for (JsonElement e : arr(q.shop, "layout")) {
            JsonObject tab = resolve(q, e).getAsJsonObject();
            tab.addProperty("appname", s(q.shop, "appname"));
            tabs.add(tab);
        }
        JsonObject reply = ok(tabs);
        reply.addProperty("userGroup", s(q.shop, "userGroup"));
        return reply;
    }

    static JsonElement resolve(Req q, JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                o.add(en.getKey(), resolve(q, en.getValue()));
            }
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) {
                a.add(resolve(q, x));
            }
            return a;
        }
        if (e.isJsonPrimitive() && e.getAsString().startsWith("@")) {
            return source(q, e.getAsString().substring(1));
        }
        return e;
    }

    /** 栏目数据来源：goods:标签、cates、cates:top、ads:类型、news:条数、ncates、videos、activities、sugoo、chain */
    static JsonElement source(Req q, String ref) {
        String[] p = ref.split(":", 2);
        String arg = p.length > 1 ? p[1] : "";
        ShopServer s = q.server;
        JsonArray out = new JsonArray();
        switch (p[0]) {
            case "goods":
                for (JsonElement e : s.list("goods")) {
                    JsonObject g = e.getAsJsonObject();
                    if (arg.equals("*") || arr(g, "tags").toString().contains("\"" + arg + "\"")) {
                        out.add(goodsItem(s, g));
                    }
                }
                return out;
            case "cates":
                return arg.equals("top") ? cates(s, "0", 1) : cates(s, "0", 3);
            case "ads":
                return ads(q, arg);
            case "news":
                List<JsonObject> news = sorted(s.list("news"), "addtime");
                for (int i = 0; i < news.size() && i < Integer.parseInt(arg); i++) {
                    out.add(pick(news.get(i), "nid", "ncid", "title", "img", "addtime", "ntype"));
                }
                return out;
            case "ncates":
                return s.list("newsCates");
            case "videos":
                for (JsonElement e : s.list("videos")) {
                    out.add(pick(e.getAsJsonObject(), "vid", "title", "des", "src", "link"));
                }
                return out;
            case "activities":
                for (JsonElement e : s.list("activities")) {
                    out.add(pick(e.getAsJsonObject(), "aid", "pic", "title"));
                }
                return out;
            case "sugoo":
                return ContentApi.sugooCates(q);
            case "chain":
                JsonObject chain = pick(q.shop, "appname", "logo");
                chain.addProperty("uid", q.uid);
                return chain;
            default:
                System.err.println("shop stand-in: unknown layout source @" + ref);
                return out;
        }
    }

    /** 商品列表项：库存为各规格库存之和，限时抢购的起止时间按启动时间算（flashIn 小时后才开始） */
    static JsonObject goodsItem(ShopServer s, JsonObject g) {
        JsonObject o = pick(g, GOODS_FIELDS);
        int stock = 0;
        for (JsonElement e : arr(g, "skus")) {
            stock += (int) d(e.getAsJsonObject(), "stock");
        }
        o.addProperty("inventory", String.valueOf(stock + (int) d(g, "sales")));
        if (!s(g, "flashHours").equals("")) {
            long start = s.bootTime - s.bootTime % 3600 + (long) d(g, "flashIn") * 3600;
            o.addProperty("start", String.valueOf(start));
            o.addProperty("end", String.valueOf(start + (long) d(g, "flashHours") * 3600));
        }
        return o;
    }

    /** 分类树：depth 层（每层 id、classify、cpic、desc，下层在 next） */
    static JsonArray cates(ShopServer s, String pid, int depth) {
        JsonArray out = new JsonArray();
        for (JsonElement e : s.list("categories")) {
            JsonObject c = e.getAsJsonObject();
            if (pid.equals(s(c, "pid"))) {
                JsonObject o = pick(c, "id", "classify", "cpic", "desc");
                if (depth > 1) {
                    o.add("next", cates(s, s(c, "id"), depth - 1));
                }
                out.add(o);
            }
        }
        return out;
    }

    /** 按 key（数字字符串）从大到小 */
    static List<JsonObject> sorted(JsonArray a, final String key) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : a) {
            list.add(e.getAsJsonObject());
        }
        Collections.sort(list, new Comparator<JsonObject>() {
            public int compare(JsonObject x, JsonObject y) {
                return Double.compare(d(y, key), d(x, key));
            }
        });
        return list;
    }

    /** type 对应的支付方式（"1" 商城订单），及店铺的微信支付配置 */
    static JsonObject payType(Req q) {
        String type = q.str("type").equals("") ? "1" : q.str("type");
        JsonObject types = q.shop.getAsJsonObject("payTypes");
        if (types == null || !types.has(type)) {
            return fail(1001, "未配置支付方式");
        }
        JsonObject result = q.shop.has("wechat") ? pick(q.shop.getAsJsonObject("wechat"), "wei_id", "wei_secret") : new JsonObject();
        result.addProperty("paytype", s(types, type));
        return ok(result);
    }

    /** 店铺是否开通某功能（mid 64：短信验证） */
    static JsonObject function(Req q) {
        String mid = q.str("mid");
        for (JsonElement e : arr(q.shop, "functions")) {
            if (mid.equals(e.getAsString())) {
                JsonObject result = new JsonObject();
                result.addProperty("mid", mid);
                return ok(result);
            }
        }
        return fail(1001, "未开通");
    }

    /** 待付款、待收货、待评价订单数 */
    static JsonObject orderNum(Req q) {
        JsonObject user = q.user();
        if (user == null) {
            return fail(1004, "用户不存在");
        }
        int pay = 0, receive = 0, comment = 0;
        for (JsonElement e : q.server.list("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (!s(o, "cid").equals(s(user, "cid"))) {
                continue;
            }
            String ostatus = s(o, "ostatus");
            if (!s(o, "paytype").equals("1") && s(o, "pstatus").equals("0") && ostatus.equals("1")) {
                pay++;
            } else if (ostatus.equals("2")) {
                receive++;
            } else if (ostatus.equals("3") && s(o, "evaluate").equals("0")) {
                comment++;
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("daifukuan", String.valueOf(pay));
        result.addProperty("daishouhuo", String.valueOf(receive));
        result.addProperty("daipingjia", String.valueOf(comment));
        return ok(result);
    }

    /** 云豆（balance，整数）与零钱（money） */
    static JsonObject balanceAndMoney(Req q) {
        JsonObject user = q.user();
        if (user == null) {
            return fail(1004, "用户不存在");
        }
        JsonObject result = new JsonObject();
        result.addProperty("balance", String.valueOf((long) d(user, "balance")));
        result.addProperty("money", ShopServer.money(d(user, "money")));
        return ok(result);
    }

    /** 购物车：会员 cart 中每项与商品、规格、商家合成一行 */
    static JsonObject shoppingCart(Req q) {
        JsonObject user = q.user();
        if (user == null) {
            return fail(1004, "用户不存在");
        }
        ShopServer s = q.server;
        JsonArray rows = new JsonArray();
        for (JsonElement e : arr(user, "cart")) {
            JsonObject item = e.getAsJsonObject();
            JsonObject g = find(s.list("goods"), "gid", s(item, "gid"));
            if (g == null) {
                continue;
            }
            JsonObject row = pick(item, "id", "gid", "aid", "count", "choice");
            JsonObject goods = pick(g, "gname", "gimg", "price", "dprice", "balance", "money_price", "suid",
                    "cutmarketing");
            for (Map.Entry<String, JsonElement> en : goods.entrySet()) {
                row.add(en.getKey(), en.getValue());
            }
            JsonObject sku = find(arr(g, "skus"), "aid", s(item, "aid"));
            if (sku != null) {
                row.addProperty("val", s(sku, "val"));
                row.addProperty("price", s(sku, "price"));
                row.addProperty("dprice", s(sku, "dprice"));
            }
            JsonObject seller = s.data().getAsJsonObject("shops").getAsJsonObject(s(g, "suid"));
            if (seller != null) {
                row.addProperty("appname", s(seller, "appname"));
                row.addProperty("logo", s(seller, "logo"));
            }
            rows.add(row);
        }
        return okList(rows);
    }

    /** 某资讯分类下按时间倒序的一页（num 条，从第 count 条起） */
    static JsonObject newsList(Req q) {
        String ncid = q.str("ncid");
        int num = q.num("num", 10), count = q.num("count", 0);
        JsonArray page = new JsonArray();
        int i = 0;
        for (JsonObject n : sorted(q.server.list("news"), "addtime")) {
            if (ncid.equals("") || ncid.equals(s(n, "ncid"))) {
                if (i >= count && i < count + num) {
                    page.add(pick(n, "nid", "ncid", "title", "img", "addtime", "ntype"));
                }
                i++;
            }
        }
        return okList(page);
    }
}
