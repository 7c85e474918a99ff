/*
 * Builds JSON requests and posts them to one server address using Apache HttpClient. Each public
 * method copies the shared fields from getRequestParameters into a map, adds a route name under
 * interface, and serializes the map with JsonHelper. It then passes the text to doPost, which
 * blocks until a reply comes or a timeout ends, so callers must run off the main thread. doPost
 * returns the raw body, or null on failure.
 */
package com.belrerel.store.network.http;

import android.util.Log;
import android.widget.Toast;

import com.belrerel.store.common.util.ComUtils;
import com.belrerel.store.common.util.EncodeUtils;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.common.util.PreferenceHelper;
import com.belrerel.store.constant.Constant;
import com.belrerel.store.constant.Database;
import com.belrerel.store1318.R;
import com.growingio.android.sdk.agent.VdsAgent;

import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HttpRequest {

    /**
     * POST请求
     * @param strURL
     * @param params
     * @return
     */
    private static String doPost(String strURL, String params) {

        // 连接和读取超时
        final int TIMEOUT = 15000;

        HttpResponse response = null;
        BasicHttpParams httpParams = new BasicHttpParams();

        // Both limits are 15000 ms: up to 15 s to connect, then up to 15 s of silence between
        // reads, so a slow reply can take longer in total.
        HttpConnectionParams
                .setConnectionTimeout(httpParams, TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT);

        // 创建DefaultHttpClient对象，实质相当于浏览器
        DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);

        HttpPost httpPost = new HttpPost(strURL);

        // Each call builds its own client, and the finally block shuts down its connection
        // manager, so no connection outlives the call.
        try {
            // The JSON text goes out as the request body, encoded in UTF-8.
            httpPost.setEntity(new StringEntity(params, "UTF-8"));
            response = httpClient.execute(httpPost);
            HttpEntity httpEntity = response.getEntity();
            // A reply with no entity gives null, the same value a failure gives, so callers cannot
            // tell the two apart.
            if (httpEntity == null) {
                return null;
            }
            return EntityUtils.toString(httpEntity);
        } catch (Exception e) {
            e.printStackTrace();
            // A toast has to be shown on the UI thread, and this code runs on the request's
            // thread; Database.currentActivity must be set when a failure happens.
            Database.currentActivity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast toast = Toast.makeText(Database.currentActivity, Database.currentActivity.getResources().getString(R.string.network_not_good), Toast.LENGTH_SHORT);
                    VdsAgent.showToast(toast);
                }
            });
            Log.i("doPost", "e == " + e.getMessage());
            return null;
        } finally {
            // 释放资源
            httpClient.getConnectionManager().shutdown();
        }

    }

    /**
     * 首页广告接口
     * @return
     */
    public static String getHomepageAds() {
        String strURL = HttpURL.HTTP_LOGIN;
        HashMap<String, Object> dic = new HashMap<String, Object>();
        // The shared fields go in first, so the interface entry put next would replace any key of
        // the same name.
        dic.putAll(getRequestParameters());
        dic.put("interface", HttpURL.Interface26);
        String jsonString = JsonHelper.toJson(dic);

        return doPost(strURL, jsonString);
    }


    /**
     * 创建请求参数
     *
     * @return
     */
    public static HashMap<String, String> getRequestParameters() {
        // Each call draws a new random verCode, with its length taken from randomNum(6, 32), so
        // ckeckCode differs from one request to the next.
        String verCode = ComUtils.randomStr(ComUtils.randomNum(6,
                32));
        HashMap<String, String> dic = new HashMap<String, String>();
        dic.put("uid", String.valueOf(Constant.UID));
        dic.put("version", Constant.VERSIONNAME);       //版本号
        dic.put("appType", "1"); // 1为安卓 2为iphone
        dic.put("verCode", verCode);
        // ckeckCode is the MD5 of a fixed prefix followed by verCode, so it changes whenever
        // verCode changes.
        dic.put("ckeckCode",
                EncodeUtils.MD5("SALT_PLACEHOLDER" + verCode));
        // If the reCode preference is unset, it is sent as an empty string rather than left out.
        dic.put("reCode", PreferenceHelper.getMyPreference().getSetting()
                .getString("reCode", ""));
        return dic;
    }

    /**
     * 店铺录入信息接口
     * @return
     */
    public static String getShopInput() {
        String strURL = HttpURL.HTTP_LOGIN;
        HashMap<String, Object> dic = new HashMap<String, Object>();
        dic.putAll(getRequestParameters());
        dic.put("interface", HttpURL.Interface73);
        String jsonString = JsonHelper.toJson(dic);

        return doPost(strURL, jsonString);
    }

    /**
     * 获取版本信息接口
     * @return
     */
    public static String getVersionInfo() {
        String strURL = HttpURL.HTTP_LOGIN;
        HashMap<String, Object> dic = new HashMap<String, Object>();
        dic.putAll(getRequestParameters());
        dic.put("interface", HttpURL.Interface);
        String jsonString = JsonHelper.toJson(dic);

        return doPost(strURL, jsonString);
    }
}
