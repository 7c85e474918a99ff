/*
 * Posts a JSON request body to a fixed endpoint with 15-second connect and read timeouts, parses
 * the reply into a map and records the outcome in the public code field. A non-empty reCode in the
 * reply is saved to preferences. On code 1000 the result list is merged into the shared static
 * Database.LiveStreaming_LIST, which other code reads afterwards. Connect timeouts and socket
 * errors mark exceptionType before being rethrown, and onStateFinish and onStateError only forward
 * to the caller's TaskCallback.
 */
package com.belrerel.store.network.task;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.common.util.PreferenceHelper;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.http.MyHttpclient;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

/**
 * 直播
 */
public class GetLiveStreamingListTask extends UtilityTask {

    public static final String TAG = "LiveStreamingList";

    public String URL = HttpURL.HTTP_LOGIN;
    public static int networkStatus = 404;
    /**
     * Stays "other" unless a connect timeout or socket error occurs; getExceptionType exposes it
     * so callers can tell network failures from other errors.
     */
    private String exceptionType = "other";
    /**
     * 0 until getData sees a known reply: 1000 for success with a result, 1001 for an empty result
     * or a server-side 1001; any other code leaves it untouched.
     */
    public int code = 0;


    public String json;
    public String resultString;
    /**
     * Only the five-argument constructor sets this; when true, a successful reply replaces the
     * shared list's contents instead of appending to them.
     */
    private boolean isrefresh = false;

    public GetLiveStreamingListTask(String id, Context context) {
        super(id, context);
    }

    public GetLiveStreamingListTask(String id, Context context, String json) {
        super(id, context);
        this.json = json;
    }

    public GetLiveStreamingListTask(String id, Context context, ViewGroup group, String json, boolean isrefresh) {
        super(id, context, group);
        this.json = json;
        this.isrefresh = isrefresh;
    }

    @Override
    public void getData() throws Exception {
        int connectionTimeout = 15000;
        int socketTimeout = 15000;

        HttpClient hc = new MyHttpclient().getHttpClient(connectionTimeout,
                socketTimeout);
        HttpPost hp = new HttpPost(URL);

        // json becomes the UTF-8 POST body; the two-argument constructor leaves it null, so
        // callers of that constructor must assign json before getData runs.
        StringEntity reqEntity = new StringEntity(json, "UTF-8");
        hp.setEntity(reqEntity);
        try {
            HttpResponse hr = hc.execute(hp);
            HttpEntity entity = hr.getEntity();
            String result = EntityUtils.toString(entity);
            // An empty body is treated as a failure: the localized message is thrown, logged by
            // the generic catch below and rethrown with exceptionType left as "other".
            if (result == null || result.equals("")) {
                throw new Exception(context.getResources().getString(
                        R.string.failed_to_get));
            } else {
                HashMap<String, Object> resultMap = JsonHelper.fromJson(
                        result, new TypeToken<HashMap<String, Object>>() {
                        });
                if (resultMap != null) {
                    // Saving reCode is best effort; any failure here is swallowed so it never
                    // stops the code handling below.
                    try {
                        if (!resultMap.equals("")
                                && resultMap.get("reCode") != null
                                && !resultMap.get("reCode").equals("")) {
                            String reCode = resultMap.get("reCode").toString();
                            PreferenceHelper.getMyPreference().getEditor()
                                    .putString("reCode", reCode).commit();
                        }
                    } catch (Exception e) {
                    }
                }

                // Converting through Double accepts both numeric and textual codes: a parsed
                // 1000.0 or the string "1000" both give 1000, while a non-numeric code throws
                // NumberFormatException out of getData.
                if (resultMap != null && !resultMap.equals("")
                        && resultMap.get("code") != null
                        && !resultMap.get("code").equals("")
                        && Double.valueOf(resultMap.get("code").toString()).intValue() == 1000) {

                    code = 1000;
                    if (resultMap.get("result") != null && !resultMap.get("result").equals("")) {
                        ArrayList<LinkedHashTreeMap<String, Object>> SEARCH_GOODS_LIST = (ArrayList<LinkedHashTreeMap<String, Object>>) resultMap
                                .get("result");
                        // The first successful load adopts the parsed list itself; later loads
                        // copy elements into the existing list. For example, with 10 stored items
                        // and a 10-item page, a normal load leaves 20 and a refresh leaves 10.
                        if (Database.LiveStreaming_LIST == null) {
                            Database.LiveStreaming_LIST = SEARCH_GOODS_LIST;
                        } else {

                            if (isrefresh && Database.LiveStreaming_LIST != null) {
                                Database.LiveStreaming_LIST.removeAll(Database.LiveStreaming_LIST);
                            }
                            for (int i = 0; i < SEARCH_GOODS_LIST.size(); i++) {
                                Database.LiveStreaming_LIST.add(SEARCH_GOODS_LIST.get(i));
                            }
                        }
                    } else {
                        code = 1001;
                    }
                } else if (resultMap != null && resultMap.get("code") != null && !resultMap.get("code").toString().equals("") && Double.valueOf(resultMap.get("code").toString()).intValue() == 1001) {
                    code = 1001;
                }

            }

        } catch (org.apache.http.conn.ConnectTimeoutException connnectionError) {
            exceptionType = "socketException";
            Log.d(TAG, connnectionError.getMessage() + "");
            throw connnectionError;
        } catch (SocketException socketException) {
            exceptionType = "socketException";
            Log.d(TAG, socketException.getMessage() + "");
            throw socketException;
        } catch (Exception ex) {
            Log.d(TAG, ex.getMessage() + "");
            throw ex;
        } finally {
            // Runs on success and failure alike, shutting down the connection manager of the
            // client created for this call.
            hc.getConnectionManager().shutdown();
        }
    }

    @Override
    public void onStateFinish(TaskCallback callback) {

        callback.onSucceed();
    }

    @Override
    public void onPreStart() {

    }

    @Override
    public void onStateError(TaskCallback callback) {

        callback.onFailed();
    }


    public String getExceptionType() {
        return exceptionType;
    }

}
