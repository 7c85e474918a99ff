/*
 * Fetches a list by posting json to HttpURL.HTTP_LOGIN, or to a URL passed to the five-argument
 * constructor. The parsed result array is left in PUBLIC_LIST and the outcome in code. Apart from
 * saving any reCode to preferences, it changes no shared state, so the caller reads PUBLIC_LIST
 * after the task finishes. Network failures are flagged in exceptionType, every failure is logged
 * and rethrown, and the client is shut down on each path.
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

public class PublicGetListTask extends UtilityTask {

	public static final String TAG = "PublicGetListTask";
	public String URL = HttpURL.HTTP_LOGIN;
	/**
	 * Becomes "socketException" only for connect timeouts and socket errors.
	 */
	private String exceptionType = "other";
	/**
	 * Stays 0 when the reply's code is neither 1000 nor 1001.
	 */
	public int code = 0;
	public String resultString;
	public static int networkStatus = 404;
	public String json;
	/**
	 * Result array from the last successful reply; null until then or when the cast fails.
	 */
	public ArrayList<LinkedHashTreeMap<String, Object>> PUBLIC_LIST = null;

	/**
	 * json stays null here and must be set before getData runs.
	 */
	public PublicGetListTask(String strTitle, Context context) {
		super(strTitle, context);
	}

	public PublicGetListTask(String strTitle, Context context,
			ViewGroup viewGroup, String json) {
		super(strTitle, context, viewGroup);
		this.json = json;
	}
	
	public PublicGetListTask(String strTitle, Context context,
			ViewGroup viewGroup, String json,String url) {
		super(strTitle, context, viewGroup);
		this.json = json;
		// A null or empty url keeps the default HttpURL.HTTP_LOGIN target.
		if(url != null && !url.equals("")){
			URL = url;
		}
	}

	public PublicGetListTask(String strTitle, Context context, String json) {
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
			resultString = result;
			// An empty body throws with the localized failed_to_get text.
			if (result == null || result.equals("")) {
				throw new Exception(
						context.getResources().getString(R.string.failed_to_get));
			}
			hashmap = JsonHelper.fromJson(result,
					new TypeToken<HashMap<String, Object>>() {
					});

			// reCode storage failures are swallowed so they cannot affect the list result.
			try {

				if (hashmap != null && !hashmap.equals("")&& hashmap.get("reCode") != null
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
				// The parsed code is read via Double.valueOf, so 1000.0 becomes 1000.
				code = 1000;
				try{
					if (hashmap.get("result") == null || hashmap.get("result").equals("")) { // 获取内容是否为空
						// A success reply with an empty result is reported as 1001 and PUBLIC_LIST
						// is left unchanged.
						code = 1001;
						return;
					}
					// A result that is not a list makes the cast fail inside the swallowing catch,
					// so code stays 1000 while PUBLIC_LIST keeps its earlier value.
					PUBLIC_LIST = (ArrayList<LinkedHashTreeMap<String, Object>>) hashmap
							.get("result");
		    	}catch(Exception e){
				}
			} else if (hashmap.get("code") != null
					&& !hashmap.get("code").toString().equals("")
					&& Double.valueOf(hashmap.get("code").toString()).intValue() == 1001) {
				// Only 1000 and 1001 are recognised; other codes fall through with code still 0.
				code = 1001;
			}

		} catch (ConnectTimeoutException se) {
			// Timeouts and socket errors are flagged as "socketException" before being rethrown.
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
			// Runs after the early return too, releasing this call's connections.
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
