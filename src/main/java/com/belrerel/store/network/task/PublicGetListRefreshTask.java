/*
 * Loads one page of list data by posting json to HttpURL.HTTP_LOGIN and merges it into the shared
 * Database.PUBLIC_LIST, which the isrefresh flag either rebuilds or extends. A reply code of 1000
 * with a non-empty result sets code to 1000, keeps the page in PUBLIC_LIST and updates the shared
 * list. A 1000 reply with an empty result, and a 1001 reply, both give 1001. Any other code leaves
 * code at 0 without throwing. Any reCode in the reply is saved to preferences, and network
 * failures are flagged in exceptionType and rethrown.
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

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

/**
 * 公共的li方法
 * 
 */

public class PublicGetListRefreshTask extends UtilityTask {

	public static final String TAG = "PublicGetListRefresh";
	public String URL = HttpURL.HTTP_LOGIN;
	/**
	 * Becomes "socketException" only for timeouts and socket errors.
	 */
	private String exceptionType = "other";
	/**
	 * Stays 0 when the reply's code is neither 1000 nor 1001.
	 */
	public int code = 0;
	public String resultString;
	public static int networkStatus = 404;
	public String json;
	private boolean isrefresh;
	
	/**
	 * Holds only the page from this reply; on the first load it is also the very object stored in
	 * Database.PUBLIC_LIST.
	 */
	public ArrayList<LinkedHashTreeMap<String, Object>> PUBLIC_LIST = null;

	/**
	 * Leaves json null and isrefresh false, so this load would append to the shared list.
	 */
	public PublicGetListRefreshTask(String strTitle, Context context) {
		super(strTitle, context);
	}

	/**
	 * isrefresh true makes this load replace the shared list; false appends to it, as when loading
	 * further pages.
	 */
	public PublicGetListRefreshTask(String strTitle, Context context, ViewGroup viewGroup,String json,boolean isrefresh) {
		super(strTitle, context, viewGroup);
		this.json = json;
		this.isrefresh = isrefresh;
	}

	/**
	 * isrefresh stays false here, so results are always appended.
	 */
	public PublicGetListRefreshTask(String strTitle, Context context,String json) {
		super(strTitle, context);
		this.json = json;
	}

	@Override
	public void getData() throws Exception {
		HashMap<String, Object> hashmap = null;
		MyHttpclient httpclient = new MyHttpclient();
		HttpClient httpClient = httpclient.getHttpClient(15000, 15000);
		HttpPost httpPost = new HttpPost(URL);
		StringEntity entity = new StringEntity(json, "UTF-8");
		httpPost.setEntity(entity);
		try {
			HttpResponse httpResponse = httpClient.execute(httpPost);
			String result = EntityUtils.toString(httpResponse.getEntity());
			// An empty body throws with the localized failed_to_get text.
			if (result == null || result.equals("")) {
				throw new Exception(
						context.getResources().getString(R.string.failed_to_get));
			}
			hashmap = JsonHelper.fromJson(result,
					new TypeToken<HashMap<String, Object>>() {
					});

			// reCode handling is isolated so a preference failure cannot stop the list from being
			// read.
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

			if (hashmap != null
					&& !hashmap.equals("")
					&& hashmap.get("code") != null
					&& !hashmap.get("code").equals("")
					&& Double.valueOf(hashmap.get("code").toString()).intValue() == 1000) { // 获取成功
				code = 1000;
				if (hashmap.get("result") == null || hashmap.get("result").equals("")) { // 获取内容是否为空
					// An empty result on a success reply is reported as 1001 and leaves both lists
					// untouched.
					code = 1001;
					return;
				}
				PUBLIC_LIST = (ArrayList<LinkedHashTreeMap<String, Object>>) hashmap
					.get("result");
				// Same object as PUBLIC_LIST, since both come from the same map entry.
				ArrayList<LinkedHashTreeMap<String, Object>> newList = (ArrayList<LinkedHashTreeMap<String, Object>>) hashmap
						.get("result");
				// The first load adopts the page list itself as the shared list instead of copying
				// it.
				if (Database.PUBLIC_LIST == null) {
					Database.PUBLIC_LIST = newList;
				} else {
					if(isrefresh){
						if(Database.PUBLIC_LIST!=null)
							Database.PUBLIC_LIST.removeAll(Database.PUBLIC_LIST);
					}
					// Items are appended in reply order after any existing ones.
					for (int i = 0; i < newList.size(); i++) {
						Database.PUBLIC_LIST.add(newList.get(i));
					}
					 
				}
			} else if (hashmap.get("code") != null
					&& !hashmap.get("code").toString().equals("")
					&& Double.valueOf(hashmap.get("code").toString()).intValue() == 1001) {
				// Non-numeric codes throw NumberFormatException in these checks and are rethrown
				// by the outer catch.
				code = 1001;
			}

		} catch (ConnectTimeoutException se) {
			exceptionType = "socketException";
			Log.d(TAG, se.getMessage() + "");
			throw se;
		} catch (SocketException se) {
			exceptionType = "socketException";
			Log.d(TAG, se.getMessage() + "");
			throw se;
		} catch (Exception e) {
			Log.d(TAG, e.getMessage() + "");
			throw e;
		} finally {
			// The per-call client is shut down on every path, including the early return for an
			// empty result.
			httpClient.getConnectionManager().shutdown();
		}

	}

	@Override
	public void onPreStart() {
	}

	@Override
	public void onStateError(TaskCallback listener) {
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
