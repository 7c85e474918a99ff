/*
 * Posts the JSON text in json as UTF-8 to the address in URL and parses the reply into a map. On
 * success it loads the result array into the shared Database.LiveUserDetails, either replacing or
 * extending what is there. getData records the outcome in code, saves any reCode to preferences
 * whatever the outcome, and rethrows failures after setting exceptionType. onStateFinish and
 * onStateError only forward to the callback's onSucceed or onFailed.
 */
package com.belrerel.store.network.task.liveTask;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.common.util.PreferenceHelper;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.http.MyHttpclient;
import com.belrerel.store.network.task.UtilityTask;
import com.belrerel.store1318.R;
import com.google.gson.reflect.TypeToken;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

public class GetLiveUserDetailsTask extends UtilityTask {
    public final static String TAG = "GetLiveUserDetailsTask";
    public static int networkStatus = 404;
    public String resultString;
    /**
     * Public and non-final, so a caller can replace the default HttpURL.HTTP_LOGIN before getData
     * runs.
     */
    public String URL = HttpURL.HTTP_LOGIN;
    /**
     * Set to "socketException" only for connect timeouts and socket errors; it is never reset.
     */
    private String exceptionType = "other";
    /**
     * 0 when the reply's code is neither 1000 nor 1001; 1000 for success with a result; 1001 when
     * the server sends 1001 or a 1000 reply lacks a result.
     */
    public int code = 0;
    public String json;
    /**
     * Only the five-argument constructor sets this; the other constructors leave it false, so
     * their replies are appended to the shared list.
     */
    private boolean isrefresh;

    public GetLiveUserDetailsTask(String tag, Context context) {
        super(tag, context);
    }

    public GetLiveUserDetailsTask(String tag, Context context, String json) {
        super(tag, context);
        this.json = json;

    }

    public GetLiveUserDetailsTask(String tag, Context context, ViewGroup viewGroup, String json, boolean isrefresh) {
        super(tag, context, viewGroup);
        this.json = json;
        this.isrefresh = isrefresh;
    }

    @Override
    public void onPreStart() {

    }

    @Override
    public void getData() throws Exception {
        MyHttpclient clientConnection = new MyHttpclient();
        // Both timeouts are 15000; the client is shut down in finally, so each call needs a new
        // one.
        HttpClient httpClient = clientConnection.getHttpClient(15000, 15000);
        HttpPost httpPost = new HttpPost(URL);

        StringEntity stringEntity = new StringEntity(json, "UTF-8");
        httpPost.setEntity(stringEntity);
        try {
            HttpResponse httpResponse = httpClient.execute(httpPost);
            HttpEntity entity = httpResponse.getEntity();
            String result = null;
            result = EntityUtils.toString(entity);
            //-------对应java回传内容放入下面的索引
            if (result != null && !result.equals("")) {
                HashMap<String, Object> resultMap = null;
                Object json = null;
                TypeToken<HashMap<String, Object>> typeToken = new TypeToken<HashMap<String, Object>>() {

                };
                json = JsonHelper.fromJson(result, typeToken);
                resultMap = (HashMap<String, Object>) json;

                if (resultMap != null) {

                    try {
                        // The surrounding try has an empty catch, so trouble saving reCode cannot
                        // abort the code handling.
                        if (!resultMap.equals("")
                                && resultMap.get("reCode") != null
                                && !resultMap
                                .get("reCode").equals(
                                        "")) {
                            String recode = resultMap
                                    .get("reCode").toString();
                            PreferenceHelper
                                    .getMyPreference()
                                    .getEditor()
                                    .putString("reCode",
                                            recode).commit();
                        }
                    } catch (Exception e) {

                    }
                }

                // Parsing toString through Double.valueOf and truncating lets 1000.0 or "1000"
                // both match; a non-numeric code throws NumberFormatException, which is logged and
                // rethrown below.
                if (resultMap != null
                        && !resultMap
                        .equals("")
                        && resultMap
                        .get("code") != null
                        && !resultMap
                        .get("code")
                        .equals("")
                        && Double
                        .valueOf(
                                resultMap
                                        .get("code")
                                        .toString())
                        .intValue() == 1000) {// 1000为回传成功索引字段
                    code = 1000;
                    if (resultMap.get("result") != null
                            && !resultMap.get("result").equals("")) {
                        ArrayList dataList = (ArrayList) resultMap.get("result");
                        // When the shared list is still null, the reply's list object is adopted
                        // whatever isrefresh is.
                        if (Database.LiveUserDetails == null) {
                            Database.LiveUserDetails = dataList;
                        } else {
                            // With isrefresh, removeAll on itself empties the list in place before
                            // copying; without it, new entries go after the existing ones, e.g. 10
                            // held plus 5 received gives 15.
                            if (isrefresh && Database.LiveUserDetails != null) {
                                Database.LiveUserDetails.removeAll(Database.LiveUserDetails);
                            }
                            for (int i = 0; i < dataList.size(); i++) {
                                ((ArrayList) Database.LiveUserDetails).add(dataList.get(i));
                            }
                        }
                    } else {
                        // A 1000 reply with a missing or empty result is reported as 1001.
                        code = 1001;
                    }
                } else if (resultMap != null && resultMap.get("code") != null && !resultMap
                        .get("code")
                        .toString().equals("") && Double.valueOf(resultMap
                        .get("code").toString()).intValue() == 1001) {
                    code = 1001;
                }


            } else {
                // A null or empty body becomes an exception with the localized failed_to_get text;
                // the generic catch logs and rethrows it.
                throw new Exception(context.getResources().getString(R.string.failed_to_get));
            }
        } catch (ConnectTimeoutException e) {
            // Marks connection trouble so getExceptionType can tell it apart from parse or server
            // errors, which leave "other".
            exceptionType = "socketException";
            Log.d(TAG, e.getMessage() + "");
            throw e;
        } catch (SocketException e) {
            exceptionType = "socketException";
            Log.d(TAG, e.getMessage() + "");
            throw e;
        } catch (Exception e) {
            Log.d(TAG, e.getMessage() + "");
            throw e;
        } finally {
            // Runs on success and failure alike, releasing the connections of this call's client.
            httpClient.getConnectionManager().shutdown();
        }
    }

    public String getExceptionType() {
        return exceptionType;
    }

    @Override
    public void onStateFinish(TaskCallback taskCallback) {
        // Success is reported without looking at code, so callers must read code to tell 1000 from
        // 1001 or 0.
        taskCallback.onSucceed();
    }

    @Override
    public void onStateError(TaskCallback taskCallback) {
        taskCallback.onFailed();
    }
}
