package com.belrerel.store.courier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.belrerel.store.Host;
import com.belrerel.store.common.util.PreferenceHelper;
import com.belrerel.store.constant.Constant;
import com.belrerel.store.constant.Database;
import com.belrerel.store.sdk.baidutrace.traceshow.MonitorService;
import com.belrerel.store.ui.fragment.FragmentExpressOrderList;
import com.belrerel.store1318.wxapi.WXEntryActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

import shopstub.CourierApi;
import shopstub.ShopServer;

/**
 * The host of the courier tests: the shop's app built as a courier app (its only tab is mid 86, no ads), the
 * host's position and city (the Baidu stand-ins' settings), the WeChat app installed on the phone and answering
 * the sign-in request, and frames drawn so the drawer finishes opening.
 */
final class Courier {

    static final String[] PROPS = {"baidu.lat", "baidu.lng", "baidu.city"};

    private Courier() {
    }

    static ShopServer backend() throws Exception {
        ShopServer server = Host.backend();
        JsonObject shop = server.data().getAsJsonObject("shops").getAsJsonObject("1318");
        shop.add("layout", new JsonParser().parse("[{\"mid\": \"86\", \"mname\": \"跑腿\"}]"));
        shop.add("ads", new JsonArray());
        System.setProperty("baidu.lat", "39.915");
        System.setProperty("baidu.lng", "116.465");
        System.setProperty("baidu.city", "北京市");
        restart();
        return server;
    }

    /** A new start of the app's process: what it keeps in memory is gone (the preferences stay). */
    static void restart() {
        Database.USER_MAP = null;
        Database.CURRENT_CITY = "";
        Database.CURRENT_LATITUDE = 0.0;
        Database.CURRENT_LONGITUDE = 0.0;
        Database.IS_WEIXIN_LOGIN = 0;
        Database.IS_VOICE_AVAIABLE = true;
        Constant.IS_PERSONALINFO_SUBMIT = false;
        Constant.EXPRESS_IS_AVAILABLE_ORDER_REFRESH = false;
        Constant.EXPRESS_IS_GET_ORDER_REFRESH = false;
        Constant.EXPRESS_IS_DELIVER_ORDER_REFRESH = false;
        Constant.EXPRESS_IS_COMPLETE_ORDER_REFRESH = false;
        MonitorService.isRunning = false;
        MonitorService.isCheck = false;
    }

    static void stop() {
        Host.stopBackend();
        for (String p : PROPS) {
            System.clearProperty(p);
        }
    }

    /** The app from its launcher (guide pages seen before) to the home screen. */
    static Activity home() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // what the app started before this start (permission requests ...) is gone with its process
        }
        return Host.laterRun(null, null);
    }

    /** What a sign-in of the registered courier 赵师傅 (wx-c2) left in the preferences. */
    static void signedInBefore() {
        PreferenceHelper.getMyPreference().getEditor().putString("islogout", "2").putString("openid", "wx-c2")
                .putString("token", "c2token").putString("cid", "1").putString("hasinfo", "yes").putString("nick", "赵师傅")
                .putString("sex", "1").commit();
    }

    /** The WeChat app on the phone (signed as WeChat is, so the SDK accepts it). */
    static void installWeChat() throws Exception {
        Field f = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        f.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new Signature[]{new Signature((String) f.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * The WeChat app takes the SendAuth request `from` started and answers it as WeChat does: the WeChat user
     * `openid` agrees (the sign-in service gives the code), or cancels (null); it starts the app's WXEntryActivity.
     */
    static void weChatAnswers(ShopServer server, Activity from, String openid) {
        Intent req = shadowOf(from).getNextStartedActivity();
        assertEquals("com.tencent.mm", req.getComponent().getPackageName());
        String appid = Uri.parse(req.getStringExtra("_mmessage_content")).getQueryParameter("appid");
        SendAuth.Req auth = new SendAuth.Req(req.getExtras());
        assertEquals("snsapi_userinfo", auth.scope);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.state = auth.state;
        if (openid == null) {
            resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        } else {
            resp.code = CourierApi.wxAuthorize(server, appid, openid);
        }
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=" + appid;
        int version = 0x27000D00;
        Intent back = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", version)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, version, "com.tencent.mm"));
        Host.launch(WXEntryActivity.class, back);
    }

    /** Draws a few frames, as the phone does, so animations driven by drawing (the drawer) finish. */
    static void frames(Activity a) {
        View d = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(1, d.getWidth()), Math.max(1, d.getHeight()), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 10; i++) {
            Host.run(50);
            d.draw(new Canvas(b));
        }
    }

    /** The order list page of tab `index` (0 grab, 1 pick up, 2 deliver, 3 done). */
    static View page(Activity home, int index) {
        for (Fragment tab : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                if (f instanceof FragmentExpressOrderList && String.valueOf(index).equals(f.getArguments().getString("index"))) {
                    return f.getView();
                }
            }
        }
        throw new AssertionError("no order page " + index);
    }

    static JsonObject order(ShopServer server, String id) {
        return ShopServer.find(server.list("courierOrders"), "id", id);
    }

    static JsonObject courier(ShopServer server, String openid) {
        return ShopServer.find(server.list("couriers"), "openid", openid);
    }

    /** A phone sends one request to the backend, as the app does (another courier's, or this one's earlier). */
    static JsonObject send(ShopServer server, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/index.php/index/index/index").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes("UTF-8"));
        }
        return new JsonParser().parse(new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
    }
}
