/*
 * Sends a login request and records the outcome for the caller to read once the task has run.
 * getData posts the prepared JSON string to HttpURL.HTTP_LOGIN, parses the reply into a map and
 * sets code to 1000, 1001 or 1003. On success the reply's result object replaces the shared
 * Database.USER_MAP, and when Constant.UID is 418 the uid is also stored as the token and
 * Database.AUTOacceptOrder is set from ordertype. Any reCode in the reply is saved to preferences
 * before the code is examined, and every failure is logged and rethrown.
 */
package com.belrerel.store.network.task;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.common.util.PreferenceHelper;
import com.belrerel.store.constant.Constant;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.http.MyHttpclient;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;

import java.net.SocketException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

/**
 * 登录
 * 
 */

public class LoginTask extends UtilityTask {

	public static final String TAG = "LoginTask";
	public String URL = HttpURL.HTTP_LOGIN;
	public Context context;
	/**
	 * Stays "other" unless a connect timeout or socket error occurs; callers read it through
	 * getExceptionType to tell network failures from the rest.
	 */
	private String exceptionType = "other";
	/**
	 * 0 until getData recognises the reply; a code of 1000 whose result is empty is recorded as
	 * 1001.
	 */
	public int code = 0;
	/**
	 * Raw reply body, kept even when the reply later turns out to be unusable.
	 */
	public String resultString;
	/**
	 * Fallback account name, used only when the reply's map has no non-empty user or nick entry.
	 */
	public String name = "NAME";
	public static int networkStatus = 404;
	/**
	 * Request body; getData hands it straight to StringEntity, so it must be set before the task
	 * runs.
	 */
	public String json;

	/**
	 * This constructor leaves json null, so json has to be assigned before getData is called.
	 */
	public LoginTask(String strTitle, Context context) {
		super(strTitle, context);
		this.context = context;
	}

	public LoginTask(String strTitle, Context context, ViewGroup viewGroup,String json,String name) {
		super(strTitle, context, viewGroup);
		this.json = json;
		this.context = context;
		this.name = name;
	}

	public LoginTask(String strTitle, Context context,String json) {
		super(strTitle, context);
		this.context = context;
		this.json = json;
	}

	@Override
	public void getData() throws Exception {
		LinkedHashTreeMap map = null;
		MyHttpclient httpclient = new MyHttpclient();
		// A new client is built for each call and shut down in the finally block below.
		HttpClient httpClient = httpclient.getHttpClient(30000, 30000);
		HttpPost httpPost = new HttpPost(URL);
		StringEntity entity = new StringEntity(json, "UTF-8");
		httpPost.setEntity(entity);
		try {
			HttpResponse httpResponse = httpClient.execute(httpPost);
			String result = EntityUtils.toString(httpResponse.getEntity());
			resultString = result;
			// An empty body is turned into an exception carrying the localized failed_to_get text,
			// which sends the task down its failure path.
			if (result == null || result.equals("")) {
				throw new Exception(
						context.getResources().getString(R.string.failed_to_get));
			}
			// Numbers in the reply are read back through toString and Double.valueOf, so a code
			// parsed as 1000.0 becomes "1000.0", then 1000.0, then intValue 1000.
			HashMap<String, Object> hashmap = JsonHelper.fromJson(resultString,
					new TypeToken<HashMap<String, Object>>() {
					});

			// reCode is saved inside its own try, so a problem while storing it never stops the
			// login reply from being processed.
			try {

				if (hashmap != null 
						&& !hashmap.equals("")
						&&hashmap.get("reCode") != null
						&& !hashmap.get("reCode").equals("")) {
					String reCode = hashmap.get("reCode").toString();
					PreferenceHelper.getMyPreference().getEditor()
							.putString("reCode", reCode).commit();
				}

			} catch (Exception e) {
			}
			
			// 解析json
			if (hashmap != null
					&& !hashmap.equals("")
					&& hashmap.get("code") != null
					&& !hashmap.get("code").equals("")
					&& Double.valueOf(hashmap.get("code").toString()).intValue() == 1000) { // 获取成功
				if (hashmap.get("result") != null && !hashmap.get("result").equals("")) { // 获取内容是否为空
					// If result is not a LinkedHashTreeMap, the ClassCastException reaches the
					// outer catch and is rethrown as a failure.
					map = (LinkedHashTreeMap) hashmap.get("result");
					code = 1000;

					if (Database.USER_MAP == null) {
						Database.USER_MAP = map;
					} else {
						// clear empties the previous map object itself, so any other holder of the
						// old reference sees an empty map before the field is pointed at the new
						// one.
						Database.USER_MAP.clear();
						Database.USER_MAP = map;
					}

					// Only under this UID is the token built from uid; for any other value the
					// token the server put in result is left as it is.
					if (Constant.UID == 418) {
						String token = "";

						if ((Database.USER_MAP.get("uid") != null && !Database.USER_MAP
								.get("uid").equals("")) && Database.USER_MAP.get("uid").length() != 0) {
							// 用户的UID唯一标识
							token = Database.USER_MAP.get("uid");
						}
						// The token key is written even when uid is missing, in which case it
						// holds an empty string.
						Database.USER_MAP.put("token", token);
						String USER = name;
						if ((Database.USER_MAP.get("user") != null && !Database.USER_MAP
								.get("user").equals(""))&& Database.USER_MAP.get("user").length() != 0) {
							// 用户手机账号
							USER = Database.USER_MAP.get("user");
						}
						// Only the exact string "1" turns auto-accept on; a missing, empty or any
						// other ordertype turns it off.
						if ((Database.USER_MAP.get("ordertype") != null && !Database.USER_MAP.get("ordertype").equals(""))&& Database.USER_MAP.get("ordertype").equals("1")) {
							Database.AUTOacceptOrder = true;
						}
						else{
							Database.AUTOacceptOrder = false;
						}
						}
					else  if (Database.USER_MAP == null|| Database.USER_MAP.equals("")|| Database.USER_MAP.get("token") == null || Database.USER_MAP.get("token")
							.equals("")) {

						
					} else {

						String USER = name;

						if ((Database.USER_MAP.get("nick") != null && !Database.USER_MAP
								.get("nick").equals(""))&& Database.USER_MAP.get("nick").length() != 0) {
							// A non-empty nick takes precedence over the constructor's name.
							USER = Database.USER_MAP.get("nick");
							
						}
						
					}

				} else { // 获取结果为空
					code = 1001;
				}
			} else if (hashmap != null
					&& !hashmap.equals("")
					&& hashmap.get("code") != null
					&& !hashmap.get("code").equals("")
					&& Double.valueOf(hashmap.get("code").toString()).intValue() == 1001) {
				code = 1001;
			} else if (hashmap != null
					&& !hashmap.equals("")
					&& hashmap.get("code") != null
					&& !hashmap.get("code").equals("")
					&& Double.valueOf(hashmap.get("code").toString()).intValue() == 1003) {
				code = 1003;
			} else {
				// Any other code, including a missing or empty one, is treated as a failure rather
				// than stored in code.
				throw new Exception(
						context.getResources().getString(R.string.failed_to_get));
			}
		} catch (ConnectTimeoutException se) {
			// In Apache HttpClient ConnectTimeoutException is not a SocketException, so it needs
			// its own catch to be flagged the same way.
			exceptionType = "socketException";
			Log.d(TAG, se.getMessage() + "");
			throw se;
		} catch (SocketException se) {
			exceptionType = "socketException";
			Log.d(TAG, se.getMessage() + "");
			throw se;
		} catch (Exception e) {
			// Every other failure, including a non-numeric code or a failed cast, leaves
			// exceptionType as "other".
			Log.d(TAG, e.getMessage() + "");
			throw e;
		} finally {
			// Runs on every path, including the early throws, so this one-off client's connections
			// are always released.
			httpClient.getConnectionManager().shutdown();
		}

	}

	@Override
	public void onPreStart() {
	}

	@Override
	public void onStateError(TaskCallback listener) {
		// Failure and success are each relayed to the given TaskCallback unchanged.
		listener.onFailed();
	}

	@Override
	public void onStateFinish(TaskCallback listener) {
		listener.onSucceed();
	}

	public String getExceptionType() {
		return exceptionType;
	}

}
