/*
 * Posts a JSON body to the server, parses the reply into a map, and merges its result list into
 * the shared Database.Distribution_LIST. getData does the network work and sets the public code
 * field: 1000 on success with a result, and 1001 on an explicit failure or an empty result. It
 * also sets exceptionType for network errors. onStateFinish and onStateError only forward to the
 * caller's TaskCallback. The isrefresh flag chooses between replacing the stored list and
 * appending a new page to it.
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
 * 获取分销列表
 */
public class GetDistributionListTask extends UtilityTask {
	/**
	 * Public and non-final, so a caller can point the task at another endpoint before it runs.
	 */
	public String URL = HttpURL.HTTP_LOGIN;
	public String resultString;
	/** 向服务器发送的数据 */
	public String json;
	/** 异常类型 */
	private String exceptionType = "other";
	/**
	 * Stays 0 when the reply carries a code other than 1000 or 1001, so callers must not treat 0
	 * as success.
	 */
	public int code = 0;
	public static int networkStatus = 404;
	private boolean isrefresh = false;
	public static final String TAG = "GetDistributionListTask";
	public GetDistributionListTask(String taskName, Context context) {
		super(taskName, context);
	}

	public GetDistributionListTask(String taskName, Context context,
			ViewGroup group, String json, boolean isrefresh) {
		super(taskName, context, group);
		this.json = json;
		this.isrefresh = isrefresh;
	}
	public GetDistributionListTask(String taskName, Context context,String json) {
		super(taskName, context);
		this.json = json;
	}
	

	@Override
	public void onPreStart() {
	}

	@Override
	public void getData() throws Exception  {
		MyHttpclient m = new MyHttpclient();
		// A new client is made on every call and its connection manager is shut down in the
		// finally block, so no connection state carries over between calls.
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
			
			// Any reCode in the reply is saved to preferences. A failure here is swallowed so that
			// it cannot stop the code check below.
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
			// The code is compared through Double, so a value parsed as the number 1000.0 has the
			// text "1000.0", which becomes 1000.0 and then 1000 and matches.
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
					// The first page is stored by reference; later pages are copied in element by
					// element.
					if (Database.Distribution_LIST == null) {
						Database.Distribution_LIST = list;
					} else {
						if (isrefresh) {
							if (Database.Distribution_LIST != null) {
								// Removing the list from itself empties it, so a refresh replaces
								// the old rows instead of adding to them.
								Database.Distribution_LIST.removeAll(Database.Distribution_LIST);
							}
						}
						for (int i = 0; i < list.size(); i++) {
							((ArrayList) Database.Distribution_LIST).add(list
									.get(i));
						}
					}
				} else {
					code = 1001;
				}
			} else {
				if (hashMap != null && hashMap.get("code") != null
						&& !hashMap.get("code").toString().equals("")
						&& Double.valueOf(hashMap.get("code")
								.toString()).intValue() == 1001) {
					code = 1001;
				}
			}
		} catch (ConnectTimeoutException e) {
			// Timeouts and socket errors are tagged so getExceptionType can tell them apart from
			// other failures, which keep "other". Every exception is rethrown after logging.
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
