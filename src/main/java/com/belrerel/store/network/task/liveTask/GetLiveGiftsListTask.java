/*
 * Sends the JSON text in json as a UTF-8 POST to the address in URL and parses the reply into a
 * map. On success it refills the shared Database.LiveGift_LIST with the reply's result array.
 * getData records the outcome in code, saves any reCode to preferences whatever the outcome, and
 * rethrows failures after setting exceptionType. onStateFinish and onStateError just forward to
 * the callback.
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

public class GetLiveGiftsListTask extends UtilityTask {
    public final static String TAG = "GetLiveGiftsListTask";
    public static int networkStatus = 404;
    public String resultString;
    /**
     * Public and non-final, so a caller can replace the default HttpURL.HTTP_LOGIN before getData
     * runs.
     */
    public String URL = HttpURL.HTTP_LOGIN;
    /**
     * Becomes "socketException" only on a connect timeout or socket error and is never reset
     * afterwards.
     */
    private String exceptionType = "other";
    /**
     * Stays 0 when the reply's code is neither 1000 nor 1001; 1000 means success with a result,
     * 1001 means the server sent 1001 or a 1000 reply had no result.
     */
    public int code = 0;
    public String json;

    public GetLiveGiftsListTask(String tag, Context context) {
        super(tag, context);
    }

    public GetLiveGiftsListTask(String tag, Context context, String json) {
        super(tag, context);
        this.json = json;

    }

    public GetLiveGiftsListTask(String tag, Context context, ViewGroup viewGroup, String json) {
        super(tag, context, viewGroup);
        this.json = json;
    }

    @Override
    public void onPreStart() {

    }

    @Override
    public void getData() throws Exception {
        MyHttpclient clientConnection = new MyHttpclient();
        // A new client is built on every call, because the finally block shuts its connection
        // manager down.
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
                        // The empty catch means a failure to read or store reCode never stops the
                        // code handling below.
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

                // The code is parsed through toString and Double.valueOf, so both a number such as
                // 1000.0 and the string "1000" give 1000; a non-numeric code throws
                // NumberFormatException, which the generic catch logs and rethrows.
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
                        if (Database.LiveGift_LIST == null) {
                            Database.LiveGift_LIST = dataList;
                        } else {
                            // removeAll with the list itself empties it in place, and the new
                            // items are then copied in, so anything holding this same list object
                            // sees the new gifts.
                            Database.LiveGift_LIST.removeAll(Database.LiveGift_LIST);
                            for (int i = 0; i < dataList.size(); i++) {
                                ((ArrayList) Database.LiveGift_LIST).add(dataList.get(i));
                            }
                        }
                    } else {
                        // A success code without a usable result is downgraded to 1001.
                        code = 1001;
                    }
                } else if (resultMap != null && resultMap.get("code") != null && !resultMap
                        .get("code")
                        .toString().equals("") && Double.valueOf(resultMap
                        .get("code").toString()).intValue() == 1001) {
                    code = 1001;
                }


            } else {
                // A null or empty body turns into an exception carrying the localized
                // failed_to_get text, which the generic catch below logs and rethrows.
                throw new Exception(context.getResources().getString(R.string.failed_to_get));
            }
        } catch (ConnectTimeoutException e) {
            // Appending "" to the message turns a null message into the text "null" for the log.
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
            httpClient.getConnectionManager().shutdown();
        }
    }

    public String getExceptionType() {
        return exceptionType;
    }

    @Override
    public void onStateFinish(TaskCallback taskCallback) {
        // code is not checked here, so a 1001 or 0 outcome still arrives through onSucceed.
        taskCallback.onSucceed();
    }

    @Override
    public void onStateError(TaskCallback taskCallback) {
        taskCallback.onFailed();
    }
}
