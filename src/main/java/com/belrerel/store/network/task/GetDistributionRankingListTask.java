/*
 * Posts a JSON request for distribution ranking data and merges the returned list into the shared
 * Database.DistributionRanking_LIST. getData runs the request, stores any reCode in preferences,
 * and sets code to 1000 on success or 1001 on failure. Network exceptions are tagged in
 * exceptionType and rethrown. onStateFinish and onStateError only forward to the TaskCallback, so
 * callers read code to tell a server-side failure from a success.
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

/**
 * 获取分销排行列表
 */
public class GetDistributionRankingListTask extends UtilityTask {
	public static final String TAG = "DistributionRanking";
	/**
	 * Public and non-final; a caller may replace the endpoint before the task runs.
	 */
	public String URL = HttpURL. HTTP_LOGIN;

	public String resultString;

	public String json;
	public static int networkStatus = 404;
	/** 异常类型 */
	private String exceptionType = "other";
	public int code = 0;
	private boolean isrefresh = false;
	public GetDistributionRankingListTask(String taskName, Context context) {
		super(taskName, context);
	}

	public GetDistributionRankingListTask(String taskName, Context context,
			ViewGroup group, String json, boolean isrefresh) {
		super(taskName, context, group);
		this.json = json;
		this.isrefresh = isrefresh;
	}
	public GetDistributionRankingListTask(String taskName, Context context,String json) {
		super(taskName, context);
		this.json = json;
	}

	@Override
	public void onPreStart() {
	}

	@Override
	public void getData() throws Exception  {
		MyHttpclient m = new MyHttpclient();
		// Each call builds its own client and shuts its connection manager down in the finally
		// block, whatever the outcome.
		HttpClient httpClient = m.getHttpClient(15000, 15000);
		HttpPost request = new HttpPost(URL);
		request.setEntity(new StringEntity(json, "UTF-8"));
		
		try {
			/** 执行post操作，并且返回指定URL的资源 */
			HttpResponse response = httpClient.execute(request);
			HttpEntity entity = response.getEntity();
			/** 将返回的内容以字符串返回 **/
			String result = EntityUtils.toString(entity);

			if (result == null || result.equals("")) {
				throw new Exception(context.getResources().getString(R.string.failed_to_get));
			}
			HashMap<String, Object> hashMap = JsonHelper
					.fromJson(
							result,
							new TypeToken<HashMap<String, Object>>() {
							});		
			
			// Saving reCode is best-effort: an exception here is discarded and parsing goes on.
			try {
				if (hashMap != null && !hashMap.equals("")
						&& hashMap.get("reCode") != null
						&& !hashMap.get("reCode").equals("")) {
					String reCode = hashMap.get("reCode")
							.toString();
					PreferenceHelper.getMyPreference().getEditor()
							.putString("reCode", reCode).commit();
				}
			} catch (Exception e) {
			}
			// A code parsed as the number 1000.0 passes: its text "1000.0" goes through
			// Double.valueOf and intValue to 1000.
			if (hashMap != null && !hashMap.equals("")
					&& hashMap.get("code") != null
					&& !hashMap.get("code").equals("")
					&& Double.valueOf(hashMap.get("code")
							.toString()).intValue() == 1000) {
				code = 1000;
				if (hashMap.get("result") != null
						&& !hashMap.get("result").equals("")) {
					ArrayList list = (ArrayList) hashMap
							.get("result");
					// When no list is stored yet, the parsed list itself becomes the shared list;
					// otherwise its items are appended to the stored one.
					if (Database.DistributionRanking_LIST == null) {
						Database.DistributionRanking_LIST = list;
					} else {
						// With isrefresh set, the stored list is emptied first so the reply
						// replaces it. Without it, the reply is appended as a further page.
						if (isrefresh) {
							if (Database.DistributionRanking_LIST != null) {
								Database.DistributionRanking_LIST.removeAll(Database.DistributionRanking_LIST);
							}
						}
						for (int i = 0; i < list.size(); i++) {
							((ArrayList) Database.DistributionRanking_LIST).add(list
									.get(i));
						}
					}
				} else {
					code = 1001;
				}
			} else {
				// A null parse result also sets 1001 here, because the null test is joined by ||
				// ahead of the 1001 check. Any other code leaves code at its previous value.
				if (hashMap == null || hashMap.get("code") != null
						&& !hashMap.get("code").toString().equals("")
						&& Double.valueOf(hashMap.get("code")
								.toString()).intValue() == 1001) {
					code = 1001;
				}
			}
			
		} catch (ConnectTimeoutException e) {
			// Timeouts and socket errors mark exceptionType as "socketException"; all other
			// exceptions leave it as "other". Each exception is logged and rethrown.
			exceptionType = "socketException";
			Log.d(TAG, "" + e.getMessage());
			throw e;
		} catch (SocketException e) {
			exceptionType = "socketException";
			Log.d(TAG, "" + e.getMessage());
			throw e;
		} catch (Exception e) {
			Log.d(TAG, "" + e.getMessage());
			throw e;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	@Override
	public void onStateError(TaskCallback callback) {
		callback.onFailed();
	}

	@Override
	public void onStateFinish(TaskCallback callback) {
		callback.onSucceed();
	}

	/**
	 * 返回异常类型
	 * 
	 * @return 异常类型
	 */
	public String getExceptionType() {
		return exceptionType;
	}
}
