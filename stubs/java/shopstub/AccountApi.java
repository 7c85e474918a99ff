/*
 * 商城后台替身（shop backend stand-in）：账号相关接口（登录、短信验证码、注册、找回与修改密码、
 * 资料修改、收货地址、店铺信息与邀请码、会员等级）。短信网关是外部服务：验证码只写到服务日志。
 */
package shopstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import shopstub.ShopServer.Req;

import static shopstub.ShopServer.arr;
import static shopstub.ShopServer.d;
import static shopstub.ShopServer.fail;
import static shopstub.ShopServer.find;
import static shopstub.ShopServer.nextId;
import static shopstub.ShopServer.ok;
import static shopstub.ShopServer.okList;
import static shopstub.ShopServer.pick;
import static shopstub.ShopServer.s;
import static shopstub.ShopServer.without;

class AccountApi {

    /** 登录应答里的会员字段（App 以字符串读取） */
    static final String[] USER_FIELDS = {"token", "cid", "phone", "nick", "sex", "clogo", "ctype", "invitation"};

    static void register(ShopServer s) {
        s.api("User/login", AccountApi::login);
        s.api("User/sendMessage", AccountApi::sendMessage);
        s.api("User/register", AccountApi::registerUser);
        s.api("User/forgetPassword", AccountApi::forgetPassword);
        s.api("User/modifyPassword", AccountApi::modifyPassword);
        s.api("User/updUserInfo", AccountApi::updUserInfo);
        s.api("User/addressList", AccountApi::addressList);
        s.api("User/deleteAddress", AccountApi::deleteAddress);
        s.api("User/modifyAddress", q -> saveAddress(q, false));
        s.api("User/addAddress", q -> saveAddress(q, true));
        s.api("Sinfo/getShopInfo", AccountApi::shopInfo);
        s.api("Sinfo/getLevel", q -> okList(arr(q.shop, "levels")));
    }

    static JsonObject userByPhone(Req q, String phone) {
        for (JsonElement e : q.server.list("users")) {
            JsonObject u = e.getAsJsonObject();
            if (phone.equals(s(u, "phone")) && q.uid.equals(s(u, "shop"))) {
                return u;
            }
        }
        return null;
    }

    /** 手机号 + 密码 MD5；1001 无此用户，1003 密码错误 */
    static JsonObject login(Req q) {
        JsonObject user = userByPhone(q, q.str("phone"));
        if (user == null) {
            return fail(1001, "用户不存在");
        }
        if (!s(user, "pwd").equalsIgnoreCase(q.str("pwd"))) {
            return fail(1003, "密码错误");
        }
        if (s(user, "token").equals("")) {
            user.addProperty("token", q.server.hex(32));
        }
        return ok(userInfo(q, user));
    }

    static JsonObject userInfo(Req q, JsonObject user) {
        JsonObject o = pick(user, USER_FIELDS);
        o.addProperty("levelname", levelName(q, user));
        o.addProperty("tag", "shop" + q.uid);
        o.addProperty("twocode", invitationUrl(q, user));
        return o;
    }

    /** 会员等级：已付款订单金额达到的最高等级 */
    static String levelName(Req q, JsonObject user) {
        double spent = 0;
        for (JsonElement e : q.server.list("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (s(o, "cid").equals(s(user, "cid")) && s(o, "pstatus").equals("1")) {
                spent += d(o, "oamount");
            }
        }
        String name = "";
        double best = -1;
        for (JsonElement e : arr(q.shop, "levels")) {
            JsonObject l = e.getAsJsonObject();
            if (d(l, "fee") <= spent && d(l, "fee") > best) {
                best = d(l, "fee");
                name = s(l, "name");
            }
        }
        return name;
    }

    static String invitationUrl(Req q, JsonObject user) {
        return q.base + "/download/" + q.uid + ".apk?invitation=" + s(user, "invitation");
    }

    /** 发验证码：注册(1)时手机号已存在回 1003，找回/修改密码(2/3)时不存在回 1004 */
    static JsonObject sendMessage(Req q) {
        String phone = q.str("phone");
        String type = q.str("type");
        boolean exists = userByPhone(q, phone) != null;
        if (type.equals("1") && exists) {
            return fail(1003, "会员已经存在");
        }
        if (!type.equals("1") && !exists) {
            return fail(1004, "用户不存在");
        }
        String code = String.valueOf(100000 + q.server.random.nextInt(900000));
        smsCodes(q).addProperty(q.uid + "|" + phone + "|" + type, code);
        System.err.println("SMS to " + phone + ": " + code);
        JsonObject result = new JsonObject();
        result.addProperty("phone", phone);
        return ok(result);
    }

    /** 已发出的验证码（状态里的 smsCodes）：店铺|手机号|用途(1 注册 2 找回密码 3 修改密码) -> 验证码 */
    static JsonObject smsCodes(Req q) {
        if (!q.server.data().has("smsCodes")) {
            q.server.data().add("smsCodes", new JsonObject());
        }
        return q.server.data().getAsJsonObject("smsCodes");
    }

    /** 店铺开通短信验证（功能 64）时核对并用掉验证码 */
    static boolean codeOk(Req q, String phone, String type) {
        if (!arr(q.shop, "functions").toString().contains("\"64\"")) {
            return true;
        }
        String key = q.uid + "|" + phone + "|" + type;
        if (!q.str("code").equals("") && q.str("code").equals(s(smsCodes(q), key))) {
            smsCodes(q).remove(key);
            return true;
        }
        return false;
    }

    /** 注册：1003 已存在，1007 验证码错误；赠送积分在 result.register */
    static JsonObject registerUser(Req q) {
        String phone = q.str("phone");
        if (userByPhone(q, phone) != null) {
            return fail(1003, "账号已存在");
        }
        if (!codeOk(q, phone, "1")) {
            return fail(1007, "验证码错误");
        }
        JsonArray users = q.server.list("users");
        JsonObject user = new JsonObject();
        user.addProperty("cid", nextId(users, "cid"));
        user.addProperty("shop", q.uid);
        user.addProperty("phone", phone);
        user.addProperty("pwd", q.str("pwd"));
        user.addProperty("nick", "");
        user.addProperty("sex", "");
        user.addProperty("clogo", "");
        user.addProperty("ctype", "1");
        String bonus = s(q.shop, "registerBonus");
        user.addProperty("balance", bonus.equals("") ? "0" : bonus);
        user.addProperty("money", "0.00");
        user.addProperty("invitation", newInvitation(q));
        JsonObject inviter = q.str("invitation").equals("") ? null : find(users, "invitation", q.str("invitation"));
        if (inviter != null) {
            user.addProperty("inviter", s(inviter, "cid"));
        }
        users.add(user);
        JsonObject result = new JsonObject();
        result.addProperty("cid", s(user, "cid"));
        if (d(q.shop, "registerBonus") > 0) {
            result.addProperty("register", bonus);
        }
        return ok(result);
    }

    static String newInvitation(Req q) {
        String code;
        do {
            code = q.server.hex(6).toUpperCase();
        } while (find(q.server.list("users"), "invitation", code) != null);
        return code;
    }

    /** 找回密码：1004 无此用户，1007 验证码错误 */
    static JsonObject forgetPassword(Req q) {
        JsonObject user = userByPhone(q, q.str("phone"));
        if (user == null) {
            return fail(1004, "用户不存在");
        }
        if (!codeOk(q, q.str("phone"), "2")) {
            return fail(1007, "验证码错误");
        }
        user.addProperty("pwd", q.str("npwd"));
        return ok(new JsonObject());
    }

    /**
     * 修改密码：1004 无此用户，1003 原密码错误，1007 验证码错误。请求里没有手机号：页面上输入的手机号
     * 只用来收验证码，须是本账号的手机号，所以按账号的手机号核对验证码。
     */
    static JsonObject modifyPassword(Req q) {
        JsonObject user = q.user();
        if (user == null) {
            return fail(1004, "用户不存在");
        }
        if (!s(user, "pwd").equalsIgnoreCase(q.str("opwd"))) {
            return fail(1003, "原密码错误");
        }
        if (!codeOk(q, s(user, "phone"), "3")) {
            return fail(1007, "验证码错误");
        }
        user.addProperty("pwd", q.str("npwd"));
        return ok(new JsonObject());
    }

    /** 修改资料：非空的昵称、1/2 的性别、非空的头像地址才写入 */
    static JsonObject updUserInfo(Req q) {
        JsonObject user = q.user();
        if (user == null) {
            return fail(1004, "用户不存在");
        }
        if (!q.str("nick").equals("")) {
            user.addProperty("nick", q.str("nick"));
        }
        if (q.str("sex").equals("1") || q.str("sex").equals("2")) {
            user.addProperty("sex", q.str("sex"));
        }
        if (!q.str("clogo").equals("")) {
            user.addProperty("clogo", q.str("clogo"));
        }
        return ok(userInfo(q, user));
    }

    static JsonObject addressList(Req q) {
        JsonObject user = q.user();
        if (user == null) {
            return fail(1004, "用户不存在");
        }
        return okList(arr(user, "addresses"));
    }

    /** 删除地址；删的是默认地址时第一条剩余地址成为默认 */
    static JsonObject deleteAddress(Req q) {
        JsonObject user = q.user();
        if (user == null) {
            return fail(1004, "用户不存在");
        }
        JsonObject a = find(arr(user, "addresses"), "aid", q.str("aid"));
        if (a == null) {
            return fail(1004, "地址不存在");
        }
        JsonArray rest = without(arr(user, "addresses"), a);
        user.add("addresses", rest);
        if (s(a, "isdefault").equals("1") && rest.size() > 0) {
            rest.get(0).getAsJsonObject().addProperty("isdefault", "1");
        }
        return ok(new JsonObject());
    }

    /** 新增或修改地址；设为默认时取消其他默认，会员的第一条地址总是默认 */
    static JsonObject saveAddress(Req q, boolean add) {
        JsonObject user = q.user();
        if (user == null) {
            return fail(1004, "用户不存在");
        }
        JsonArray list = arr(user, "addresses");
        JsonObject a;
        if (add) {
            a = new JsonObject();
            a.addProperty("aid", nextId(addressIds(q), "aid"));
            list.add(a);
        } else {
            a = find(list, "aid", q.str("aid"));
            if (a == null) {
                return fail(1004, "地址不存在");
            }
        }
        for (String k : new String[]{"uname", "phone", "address", "province", "city", "district", "lon", "lat"}) {
            a.addProperty(k, q.str(k));
        }
        boolean def = q.str("isdefault").equals("1") || list.size() == 1;
        a.addProperty("isdefault", def ? "1" : "0");
        if (def) {
            for (JsonElement e : list) {
                if (e != a) {
                    e.getAsJsonObject().addProperty("isdefault", "0");
                }
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("aid", s(a, "aid"));
        return ok(result);
    }

    /** 全部会员的地址（地址 id 全局唯一） */
    static JsonArray addressIds(Req q) {
        JsonArray all = new JsonArray();
        for (JsonElement e : q.server.list("users")) {
            all.addAll(arr(e.getAsJsonObject(), "addresses"));
        }
        return all;
    }

    /** 店铺信息：App 下载地址、分享图文；带 token 时另给会员的邀请码与邀请链接 */
    static JsonObject shopInfo(Req q) {
        JsonObject shops = q.server.data().getAsJsonObject("shops");
        String fduid = shops.has(q.str("fduid")) ? q.str("fduid") : q.uid;
        JsonObject shop = shops.getAsJsonObject(fduid);
        JsonObject result = pick(shop, "appname", "logo", "downimg", "downmsg");
        result.addProperty("downurl", q.base + "/download/" + fduid + ".apk");
        JsonObject user = q.user();
        if (user != null) {
            result.addProperty("invitation", s(user, "invitation"));
            result.addProperty("invitationurl", invitationUrl(q, user));
        }
        return ok(result);
    }
}
