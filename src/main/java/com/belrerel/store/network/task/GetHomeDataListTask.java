/*
 * Posts a JSON request for home page data, keeps the returned list in the instance field
 * Home_LIST, and maps the reply's code to 1000, 2000, 3000, 4000 or 1001. Unlike the list tasks,
 * it writes nothing to Database. When its userGroup flag is set, it also saves the reply's
 * userGroup to preferences. onStateFinish and onStateError only forward to the TaskCallback, so
 * callers read code and Home_LIST after the task finishes. Network exceptions are tagged in
 * exceptionType and rethrown.
 */
package com.belrerel.store.network.task;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.common.util.PreferenceHelper;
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
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

/**
 * 获取首页数据列表
 */
public class GetHomeDataListTask extends UtilityTask {
	public String URL = HttpURL.HTTP_LOGIN;
	public String resultString;
	/** 向服务器发送的数据 */
	public String json;
	/** 异常类型 */
	private String exceptionType = "other";
	/**
	 * Has no initializer, so it reads 0 until getData has parsed a reply.
	 */
	public int code;
	public static int networkStatus = 404;
	public static final String TAG = "GetHomeDataListTask";
	/**
	 * Set only through the five-argument constructor; when true, getData stores the reply's
	 * userGroup in preferences.
	 */
	private boolean userGroup = false;
	public GetHomeDataListTask(String taskName, Context context) {
		super(taskName, context);
	}

	public GetHomeDataListTask(String taskName, Context context,
			ViewGroup group, String json, boolean userGroup) {
		super(taskName, context, group);
		this.json = json;
		this.userGroup = userGroup;
	}

	public GetHomeDataListTask(String taskName, Context context, String json) {
		super(taskName, context);
		this.json = json;
	}

	@Override
	public void onPreStart() {
	}

	/**
	 * Held per task instance, not shared. It stays null if the reply has no result or if the
	 * result is not a list.
	 */
	public ArrayList<LinkedHashTreeMap<String, Object>> Home_LIST = null;

	@SuppressWarnings("unchecked")
	@Override
	public void getData() throws Exception {
		MyHttpclient m = new MyHttpclient();
		// A new client is created for each call and its connection manager is shut down in the
		// finally block.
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
				throw new Exception(context.getResources().getString(
						R.string.failed_to_get));
			}
			HashMap<String, Object> hashMap = JsonHelper.fromJson(result,
					new TypeToken<HashMap<String, Object>>() {
					});			
			// Both preference writes are best-effort; an exception inside them is dropped and the
			// code check still runs.
			try {
				if (hashMap != null && !hashMap.equals("")) {
					if (hashMap.get("reCode") != null
							&& !hashMap.get("reCode").equals("")) {
						String reCode = hashMap.get("reCode")
								.toString();
						
						PreferenceHelper.getMyPreference().getEditor()
								.putString("reCode", reCode)
								.commit();
					}
					if (userGroup) {
						// A missing or empty userGroup is saved as an empty string, so an earlier
						// stored value is overwritten rather than kept.
						String userGroups = (hashMap.get("userGroup") != null && !hashMap
								.get("userGroup").equals("")) ? hashMap
								.get("userGroup").toString() : "";
						PreferenceHelper.getMyPreference().getEditor()
								.putString("userGroup", userGroups)
								.commit();
					}
				}
			} catch (Exception e) {
			}
			// The code is read through Double, so a value parsed as 1000.0 ("1000.0") becomes 1000
			// and matches.
			if (hashMap != null && !hashMap.equals("")
					&& hashMap.get("code") != null
					&& !hashMap.get("code").equals("")
					&& Double.valueOf(hashMap.get("code")
							.toString()).intValue() == 1000) {
				code = 1000;
				if (hashMap.get("result") != null
						&& !hashMap.get("result").equals("")) {
					// an unexpected result type leaves Home_LIST untouched
					try {
						// Because generic types are erased, the cast checks only that the result
						// is an ArrayList; the element type is not checked here.
						Home_LIST = (ArrayList<LinkedHashTreeMap<String, Object>>) hashMap
								.get("result");
					} catch (Exception e) {
					}
				} else {
					code = 1001;
				}
			} else {
				// Codes 2000, 3000 and 4000 are kept as they are. Any other code, a missing code,
				// or a null parse result falls through to 1001.
				if (hashMap != null
						&& !hashMap.equals("")
						&& hashMap.get("code") != null
						&& !hashMap.get("code").equals("")
						&& Double.valueOf(hashMap.get("code")
								.toString()).intValue() == 2000) {
					code = 2000;
				} else if (hashMap != null
						&& !hashMap.equals("")
						&& hashMap.get("code") != null
						&& !hashMap.get("code").equals("")
						&& Double.valueOf(hashMap.get("code")
								.toString()).intValue() == 3000) {
					code = 3000;
				}else if (hashMap != null
						&& !hashMap.equals("")
						&& hashMap.get("code") != null
						&& !hashMap.get("code").equals("")
						&& Double.valueOf(hashMap.get("code")
								.toString()).intValue() == 4000) {
					code = 4000;
				} else {
					code = 1001;
				}
			}

		} catch (ConnectTimeoutException e) {
			// Timeouts and socket errors set exceptionType to "socketException"; other exceptions
			// leave it "other". Every exception is logged and rethrown.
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
