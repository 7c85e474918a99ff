/*
 * 商城后台替身（shop backend stand-in）：只由宿主打开的页面用到的接口：邀请分享（Order/orderShare），
 * HTTP_LOGIN 上 {"request", "param"} 形式的店铺分类（SHOPCATEGORY）与晒单（ADDSUN）。
 */
package shopstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import shopstub.ShopServer.Req;

import static shopstub.ShopServer.fail;
import static shopstub.ShopServer.nextId;
import static shopstub.ShopServer.now;
import static shopstub.ShopServer.ok;
import static shopstub.ShopServer.okList;
import static shopstub.ShopServer.s;

class HostApi {

    static void register(ShopServer s) {
        s.api("Order/orderShare", HostApi::orderShare);
        s.shareApi("SHOPCATEGORY", HostApi::shopCategory);
        s.shareApi("ADDSUN", HostApi::addSun);
    }

    /** 会员的邀请分享：邀请码的注册链接、二维码图与说明 */
    static JsonObject orderShare(Req q) {
        JsonObject user = q.user();
        if (user == null) {
            return fail(1004, "用户不存在");
        }
        JsonObject o = new JsonObject();
        o.addProperty("shareLink", q.base + "/register/" + s(user, "invitation"));
        o.addProperty("share_img", q.base + "/img/invite-" + s(user, "invitation") + ".png");
        o.addProperty("info", "邀请码 " + s(user, "invitation") + "，好友注册即得积分");
        return ok(o);
    }

    /** 一级分类，各带其二级分类（son） */
    static JsonObject shopCategory(Req q) {
        JsonArray parents = new JsonArray();
        for (JsonElement e : q.server.list("categories")) {
            JsonObject c = e.getAsJsonObject();
            if (s(c, "pid").equals("0")) {
                JsonObject p = category(c);
                JsonArray son = new JsonArray();
                for (JsonElement f : q.server.list("categories")) {
                    if (s(f.getAsJsonObject(), "pid").equals(s(c, "id"))) {
                        son.add(category(f.getAsJsonObject()));
                    }
                }
                p.add("son", son);
                parents.add(p);
            }
        }
        return okList(parents);
    }

    private static JsonObject category(JsonObject c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s(c, "id"));
        o.addProperty("name", s(c, "classify"));
        o.addProperty("fid", s(c, "pid"));
        return o;
    }

    /** 晒单：会员（token）对某单（bid）的文字与图片，有一样即可 */
    static JsonObject addSun(Req q) {
        JsonObject user = q.user();
        if (user == null) {
            return fail(1004, "用户不存在");
        }
        JsonElement link = q.body.get("link");
        if (q.str("content").equals("") && (link == null || !link.isJsonArray() || link.getAsJsonArray().size() == 0)) {
            return fail(1003, "内容为空");
        }
        JsonArray suns = q.server.list("suns");
        JsonObject sun = new JsonObject();
        sun.addProperty("id", nextId(suns, "id"));
        sun.addProperty("cid", s(user, "cid"));
        sun.addProperty("bid", q.str("bid"));
        sun.addProperty("content", q.str("content"));
        sun.add("link", link);
        sun.addProperty("addtime", now());
        suns.add(sun);
        return ok(sun);
    }
}
