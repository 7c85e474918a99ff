/*
 * Posts a JSON request to HttpURL.HTTP_Lsdshare and turns the reply's numeric code into the code
 * field, also filling money and mapLIST for some codes; callers read these fields after the task
 * completes. The raw body is kept in resultString and any reCode is saved to preferences before
 * the code is read. Codes 1000 to 1005, 1007, 1008, 1010, 1055 to 1057 and 203 to 205 are stored
 * as they are, while any other value, a missing code or a null parsed map becomes 1001 rather than
 * an error. Only an empty body, a non-numeric code or a network failure throws, and the client is
 * shut down in every case.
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
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

public class LsdshareTask extends UtilityTask {

	public static final String TAG = "LsdshareTask";
	public String URL = HttpURL.HTTP_Lsdshare;
	/**
	 * Set to "socketException" only for connect timeouts and socket errors; otherwise stays
	 * "other".
	 */
	private String exceptionType = "other";
	/**
	 * 0 until getData runs; after a reply it always holds one of the recognised codes or the 1001
	 * fallback.
	 */
	public int code = 0;
	public String resultString;
	public static int networkStatus = 404;
	public String json;
	/**
	 * Stays an empty string unless a 1000 or 1005 reply carries a money value.
	 */
	public String money = "";
	/**
	 * Filled only by a 1005 reply whose result is a non-empty object; null otherwise.
	 */
	public LinkedHashTreeMap<String, Object> mapLIST = null;

	/**
	 * json stays null with this constructor, so it must be assigned before getData builds the
	 * request.
	 */
	public LsdshareTask(String strTitle, Context context) {
		super(strTitle, context);
	}

	public LsdshareTask(String strTitle, Context context, ViewGroup viewGroup,
			String json) {
		super(strTitle, context, viewGroup);
		this.json = json;
	}

	public LsdshareTask(String strTitle, Context context, String json) {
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
			// An empty reply body throws with the localized failed_to_get text.
			if (result == null || result.equals("")) {
				throw new Exception(
						context.getResources().getString(R.string.failed_to_get));
			}
			// The code is later read through toString and Double.valueOf, so a parsed 1004.0
			// becomes 1004 and matches the 1004 branch.
			hashmap = JsonHelper.fromJson(result,
					new TypeToken<HashMap<String, Object>>() {
					});

			// Saving reCode is wrapped on its own so that a storage failure cannot block reading
			// the reply's code.
			try {
				if (hashmap != null && !hashmap.equals("")&& hashmap.get("reCode") != null
						&& !hashmap.get("reCode").equals("")) {
					String reCode = hashmap.get("reCode").toString();
					PreferenceHelper.getMyPreference().getEditor()
							.putString("reCode", reCode).commit();
				}

			} catch (Exception e) {
			}

			// A code that is not numeric makes Double.valueOf throw NumberFormatException here,
			// which the outer catch logs and rethrows.
			if (hashmap != null && !hashmap.equals("")
					&& hashmap.get("code") != null
					&& !hashmap.get("code").equals("")
					&& Double.valueOf(hashmap.get("code").toString()).intValue() == 1000) { // 获取成功
				code = 1000;
				// money is optional on success; when it is absent the field keeps its empty
				// default and any conversion failure is ignored.
				try {
					if(hashmap.get("money") != null)
						money = hashmap.get("money").toString();
				} catch (Exception e) {
				}

			} else if (hashmap != null && !hashmap.equals("")
					&& hashmap.get("code") != null
					&& !hashmap.get("code").equals("")
					&& Double.valueOf(hashmap.get("code").toString()).intValue() == 1001) { // error
				code = 1001;
			} else if (hashmap != null && !hashmap.equals("")
					&& hashmap.get("code") != null
					&& !hashmap.get("code").equals("")
					&& Double.valueOf(hashmap.get("code").toString()).intValue() == 1002) {
				code = 1002;
			} else if (hashmap != null && !hashmap.equals("")
					&& hashmap.get("code") != null
					&& !hashmap.get("code").equals("")
					&& Double.valueOf(hashmap.get("code").toString()).intValue() == 1003) {
				code = 1003;
			} else if (hashmap != null && !hashmap.equals("")
					&& hashmap.get("code") != null
					&& !hashmap.get("code").equals("")
					&& Double.valueOf(hashmap.get("code").toString()).intValue() == 1004) {
				code = 1004;
			} else if (hashmap != null && !hashmap.equals("")
					&& hashmap.get("code") != null
					&& !hashmap.get("code").equals("")
					&& Double.valueOf(hashmap.get("code").toString()).intValue() == 1005) {
				// code is set first, so it stays 1005 even if a later step in this block fails and
				// is swallowed.
				try{
					code = 1005;
					if(hashmap.get("money") != null)
						money = hashmap.get("money").toString();
					if (hashmap.get("result") == null||hashmap.get("result").equals("")) { // 获取内容是否为空
						// Returning here still runs the finally block, and leaves money set but
						// mapLIST null.
						return;
					}
					// A result that is not a LinkedHashTreeMap throws ClassCastException, which
					// the empty catch hides, leaving mapLIST null.
					mapLIST= (LinkedHashTreeMap<String, Object>)hashmap.get("result");
					// If money is absent this line throws, but mapLIST has already been assigned
					// by then and the empty catch keeps it.
					money = hashmap.get("money").toString();
				}catch(Exception e){
				}
			} else if (hashmap != null && !hashmap.equals("")
					&& hashmap.get("code") != null
					&& !hashmap.get("code").equals("")
					&& Double.valueOf(hashmap.get("code").toString()).intValue() == 1007) {
				code = 1007;
			} else if (hashmap != null && !hashmap.equals("")
					&& hashmap.get("code") != null
					&& !hashmap.get("code").equals("")
					&& Double.valueOf(hashmap.get("code").toString()).intValue() == 1008) {
				code = 1008;
			} else if (hashmap != null && !hashmap.equals("")
					&& hashmap.get("code") != null
					&& !hashmap.get("code").equals("")
					&& Double.valueOf(hashmap.get("code").toString()).intValue() == 1010) {
				code = 1010;
			} else if (hashmap != null && !hashmap.equals("")
					&& hashmap.get("code") != null
					&& !hashmap.get("code").equals("")
					&& Double.valueOf(hashmap.get("code").toString()).intValue() == 1055) {
				code = 1055;
			} else if (hashmap != null && !hashmap.equals("")
					&& hashmap.get("code") != null
					&& !hashmap.get("code").equals("")
					&& Double.valueOf(hashmap.get("code").toString()).intValue() == 1056) {
				code = 1056;
			} else if (hashmap != null && !hashmap.equals("")
					&& hashmap.get("code") != null
					&& !hashmap.get("code").equals("")
					&& Double.valueOf(hashmap.get("code").toString()).intValue() == 1057) {
				code = 1057;
			}else if (hashmap != null && !hashmap.equals("")
					&& hashmap.get("code") != null
					&& !hashmap.get("code").equals("")
					&& Double.valueOf(hashmap.get("code").toString()).intValue() == 203) {
				code = 203;
			}else if (hashmap != null && !hashmap.equals("")
					&& hashmap.get("code") != null
					&& !hashmap.get("code").equals("")
					&& Double.valueOf(hashmap.get("code").toString()).intValue() == 204) {
				code = 204;
			}
			else if (hashmap != null && !hashmap.equals("")
					&& hashmap.get("code") != null
					&& !hashmap.get("code").equals("")
					&& Double.valueOf(hashmap.get("code").toString()).intValue() == 205) {
				code = 205;
			} 
			else {
				// Unlisted codes, a missing code and a null parsed map all end up here as 1001
				// instead of throwing.
				code = 1001;
			}

		} catch (ConnectTimeoutException se) {
			// Connect timeouts and socket errors are both flagged as "socketException" before
			// being rethrown, so callers can tell network failures apart.
			exceptionType = "socketException";
			Log.d(TAG, se.getMessage() + "");
			throw se;
		} catch (SocketException se) {
			exceptionType = "socketException";
			Log.d(TAG, se.getMessage() + "");
			throw se;
		} catch (Exception e) {
			// Any other failure keeps exceptionType as "other" and is rethrown after logging.
			Log.d(TAG, e.getMessage() + "");
			throw e;
		} finally {
			// Shuts down the per-call client on every path, including the early return in the 1005
			// branch.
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
