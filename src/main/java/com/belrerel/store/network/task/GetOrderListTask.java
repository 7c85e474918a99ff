/*
 * Sends the caller's JSON as a UTF-8 POST, reads the reply as a map and turns its code into the
 * public code field. A success reply with results fills or extends the static Database.ORDER_LIST.
 * Replies carrying reCode also update that value in preferences. Network errors set exceptionType
 * before being rethrown, and the per-call HTTP client is shut down in every case. The state
 * callbacks just relay success or failure to the TaskCallback.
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

public class GetOrderListTask extends UtilityTask {

    public static final String TAG = "GetOrderListTask";

    public String URL = HttpURL.HTTP_LOGIN;
    public static int networkStatus = 404;
    private String exceptionType = "other";
    /**
     * Starts at 0; getData sets 1000 when results arrived and 1001 when the result is missing or
     * the server answered 1001. Other codes keep the previous value.
     */
    public int code = 0;

    public String json;
    public String resultString;
    /**
     * Set only through the five-argument constructor; chooses between replacing and appending to
     * the shared order list.
     */
    private boolean isrefresh = false;
    public GetOrderListTask(String id, Context context) {
        super(id, context);
    }

    public GetOrderListTask(String id, Context context, String json) {
        super(id, context);
        this.json = json;
    }

    public GetOrderListTask(String id, Context context, ViewGroup group, String json,boolean isrefresh) {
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

        // The two shorter constructors do not need a group, but json must still be assigned before
        // this line, since it becomes the request body.
        StringEntity reqEntity = new StringEntity(json, "UTF-8");
        hp.setEntity(reqEntity);
        try {
            HttpResponse hr = hc.execute(hp);
            HttpEntity entity = hr.getEntity();
            String result = EntityUtils.toString(entity);
            if (result == null || result.equals("")) {
                throw new Exception(context.getResources().getString(
                        R.string.failed_to_get));
            } else {
                HashMap<String, Object> resultMap = JsonHelper.fromJson(
                        result, new TypeToken<HashMap<String, Object>>() {
                        });
                if (resultMap != null) {
                    try {
                        if (!resultMap.equals("") && resultMap.get("reCode") != null && !resultMap.get("reCode").equals("")) {
                            String reCode = resultMap.get("reCode").toString();
                            PreferenceHelper.getMyPreference().getEditor().putString("reCode", reCode).commit();
                        }
                    } catch (Exception ignored) {
                    }
                }
                if (resultMap != null && !resultMap.equals("") && resultMap.get("code") != null
                        && !resultMap.get("code").equals("")
                        && Double.valueOf(resultMap.get("code").toString()).intValue() == 1000) {

                    code = 1000;
                    if (resultMap.get("result") != null && !resultMap.get("result").equals("")) {
                        // Generics are erased, so the cast only checks that result is an
                        // ArrayList; a non-list result throws ClassCastException, which the
                        // generic catch logs and rethrows.
                        ArrayList<LinkedHashTreeMap<String, Object>> SEARCH_GOODS_LIST = (ArrayList<LinkedHashTreeMap<String, Object>>) resultMap.get("result");
                        if (Database.ORDER_LIST == null) {
                            Database.ORDER_LIST = SEARCH_GOODS_LIST;
                        } else {
                            // Without refresh each page is appended for paging; with refresh,
                            // removeAll on the list itself empties it first, so only the new page
                            // remains.
                            if (isrefresh && Database.ORDER_LIST != null) {
                                Database.ORDER_LIST.removeAll(Database.ORDER_LIST);
                            }
                            for (int i = 0; i < SEARCH_GOODS_LIST.size(); i++) {
                                Database.ORDER_LIST.add(SEARCH_GOODS_LIST.get(i));
                            }
                        }
                    } else {
                        // A success code with a missing result still reports 1001, so callers
                        // treat it like an explicit 1001 reply.
                        code = 1001;
                    }
                } else if (resultMap != null && resultMap.get("code") != null && !resultMap.get("code").toString().equals("") && Double.valueOf(resultMap.get("code").toString()).intValue() == 1001) {
                    code = 1001;
                }

            }

        } catch (org.apache.http.conn.ConnectTimeoutException connnectionError) {
            exceptionType = "socketException";
            // Appending an empty string turns a null exception message into the text "null" before
            // it is logged.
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
