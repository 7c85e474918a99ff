/*
 * Receives the WeChat login authorization response and, on success, fetches the token and profile
 * on a background thread. The result is published through preferences and static fields in
 * Database instead of being returned. get reads a whole HTTP response body as UTF-8 and parses it
 * as one JSON object. The final writes are posted to the main thread, and a failure at any step of
 * the exchange sets IS_WEIXIN_LOGIN to 2.
 */
package com.belrerel.store1318.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.belrerel.store.common.util.PreferenceHelper;
import com.belrerel.store.constant.Database;
import com.belrerel.store.network.http.HttpURL;
import com.google.gson.internal.LinkedHashTreeMap;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 微信登录的回调界面：微信客户端授权后带着 SendAuth.Resp 打开它。授权码向微信换 access_token 与
 * openid（appid、secret 为首页存下的 wxappid、wxappsecret），再取用户资料，存入 Database.USER_MAP
 * 与配置（openid、nick、clogo、sex），WeixinLoginActivity 轮询到后继续。
 * Database.IS_WEIXIN_LOGIN：取消或拒绝授权为 4，其它失败为 2。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app id comes from preferences with "" as default; the same key supplies appid for
        // the token request.
        api = WXAPIFactory.createWXAPI(this, PreferenceHelper.getMyPreference().getSetting().getString("wxappid", ""), false);
        api.handleIntent(getIntent(), this);
        // The activity finishes at once; getUserInfo is static, so the background thread keeps no
        // reference to it.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // 本界面只接收登录授权的结果
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() != ConstantsAPI.COMMAND_SENDAUTH) {
            return;
        }
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // The type check above means resp is a SendAuth.Resp here.
            final String code = ((SendAuth.Resp) resp).code;
            // Network calls run on a new thread, since Android forbids network access on the main
            // thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getUserInfo(code);
                }
            }).start();
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL || resp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
            Database.IS_WEIXIN_LOGIN = 4;
        } else {
            Database.IS_WEIXIN_LOGIN = 2;
        }
    }

    /**
     * 授权码换 access_token 与 openid，再取昵称、性别、头像；微信的错误应答（errcode）没有这些字段，记为失败
     */
    private static void getUserInfo(String code) {
        try {
            String appid = PreferenceHelper.getMyPreference().getSetting().getString("wxappid", "");
            String secret = PreferenceHelper.getMyPreference().getSetting().getString("wxappsecret", "");
            JSONObject token = get(HttpURL.HTTP_WEIXIN + "oauth2/access_token?appid=" + URLEncoder.encode(appid, "UTF-8")
                    + "&secret=" + URLEncoder.encode(secret, "UTF-8") + "&code=" + URLEncoder.encode(code, "UTF-8")
                    + "&grant_type=authorization_code");
            // An errcode reply has no openid, so getString throws a JSONException, and the catch
            // below records the failure.
            final String openid = token.getString("openid");
            // The second request reuses the access_token and openid from the first reply.
            final JSONObject user = get(HttpURL.HTTP_WEIXIN + "userinfo?access_token="
                    + URLEncoder.encode(token.getString("access_token"), "UTF-8") + "&openid=" + URLEncoder.encode(openid, "UTF-8"));
            final String nick = user.getString("nickname");
            // Posted to the main looper, so the preference write and the USER_MAP assignment
            // happen on the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // optString returns "" for a missing avatar or sex, so only a missing nickname
                    // fails the login.
                    String clogo = user.optString("headimgurl");
                    String sex = user.optString("sex");
                    // commit writes synchronously, so the preferences are stored before the map is
                    // published.
                    PreferenceHelper.getMyPreference().getEditor().putString("openid", openid).putString("nick", nick)
                            .putString("clogo", clogo).putString("sex", sex).commit();
                    // The map is filled completely before it is assigned, so USER_MAP never holds
                    // a partly filled map.
                    LinkedHashTreeMap<String, String> map = new LinkedHashTreeMap<String, String>();
                    map.put("openid", openid);
                    map.put("nick", nick);
                    map.put("clogo", clogo);
                    map.put("sex", sex);
                    Database.USER_MAP = map;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Reached on network errors, timeouts, HTTP error statuses (getInputStream throws on
            // them), bodies that are not JSON, and missing required fields.
            Database.IS_WEIXIN_LOGIN = 2;
        }
    }

    private static JSONObject get(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Fifteen-second connect and read timeouts send a stalled server into the caller's catch
        // instead of blocking the thread indefinitely.
        conn.setConnectTimeout(15 * 1000);
        conn.setReadTimeout(15 * 1000);
        try {
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // read returns -1 at the end of the stream; everything read before that is kept.
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return new JSONObject(out.toString("UTF-8"));
        } finally {
            // Disconnects in finally, even when reading or parsing throws.
            conn.disconnect();
        }
    }
}
