/*
 * Posts a JSON body to the HttpURL.HTTP_Lsdshare endpoint and translates the server's reply code
 * into the public code field. The raw reply is kept in resultString, and any result list goes into
 * PUBLIC_LIST on this instance rather than into shared storage. Like the list tasks, it saves
 * reCode to preferences, marks connect timeouts and socket errors in exceptionType before
 * rethrowing, and shuts the client down in finally. onStateFinish and onStateError forward to the
 * callback's onSucceed and onFailed.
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
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

public class GetTiXianListTask  extends UtilityTask{
	
	public static final String TAG = "LsdshareTask";
	
	public String URL = HttpURL.HTTP_Lsdshare;
	public static int networkStatus = 404;
	private String exceptionType = "other";
	/**
	 * 0 on a fresh task; after a parsed reply with a numeric or missing code it is always set:
	 * 1000 or 1005 when a result list may be present, one of the listed server codes copied as is,
	 * or 1001 for anything else.
	 */
	public int code = 0;
	
	public String json;
	/**
	 * Filled only on code 1000 or 1005 with a non-empty result; otherwise keeps its previous
	 * value, null for a fresh task.
	 */
	public ArrayList<LinkedHashTreeMap<String, Object>> PUBLIC_LIST = null;
	public String resultString;

	public GetTiXianListTask(String id, Context context) {
		super(id, context);
	}
	
	public GetTiXianListTask(String id, Context context, String json) {
		super(id, context);
		this.json = json;
	}
	public GetTiXianListTask(String id, Context context, ViewGroup group, String json) {
		super(id, context, group);
		this.json = json;
	}

	@Override
	public void onStateFinish(TaskCallback callback) {
		// Signals success regardless of code, so the callback must inspect code and PUBLIC_LIST
		// itself.
		callback.onSucceed();
	}

	@Override
	public void getData() throws Exception {
		int connectionTimeout = 15000;
		int socketTimeout = 15000;

		HttpClient hc = new MyHttpclient().getHttpClient(connectionTimeout,
				socketTimeout);
		HttpPost hp = new HttpPost(URL);

		StringEntity reqEntity = new StringEntity(json, "UTF-8");
		hp.setEntity(reqEntity);
		try {
			HttpResponse hr = hc.execute(hp);
			HttpEntity entity = hr.getEntity();
			// The raw reply is stored before parsing, so it stays readable after getData even when
			// parsing or code handling fails.
			resultString = EntityUtils.toString(entity);
			if (resultString == null || resultString.equals("")) {
				throw new Exception(context.getResources().getString(
						R.string.failed_to_get));
			} else {
				HashMap<String, Object> map = 
						JsonHelper.fromJson(resultString, new TypeToken<HashMap<String, Object>>() {
				});
				if (map != null) {
					try {
						if (!map.equals("") && map.get("reCode") != null
								&& !map.get("reCode").equals("")) {
							String reCode = map.get("reCode").toString();
							PreferenceHelper.getMyPreference().getEditor()
									.putString("reCode", reCode).commit();
						}
					} catch (Exception e) {
					}
				}

				// Each condition converts code through Double, so a code of 1002.0 or "1002"
				// matches the 1002 branch. A missing code fails every test and lands in the final
				// else, while a non-numeric one throws NumberFormatException out of getData.
				if (map != null && !map.equals("") && map.get("code") != null
						&& !map.get("code").equals("")
						&& Double.valueOf(map.get("code").toString()).intValue() == 1000) {
					if (map.get("result") != null
							&& !map.get("result").equals("")) {
						// code is set to 1000 before the cast so that a failed cast can overwrite
						// it with 1001; because of erasure, the cast only checks for an ArrayList.
						try {
							code = 1000;
							PUBLIC_LIST = (ArrayList<LinkedHashTreeMap<String, Object>>) map.get("result");
						} catch (Exception e) {
							code = 1001;
						}
					} else {
						code = 1001;
					}
				} else if (map != null
						&& !map.equals("") && map.get("code") != null
						&& !map.get("code").equals("")
						&& Double.valueOf(map.get("code").toString())
								.intValue() == 1001) {
					code = 1001;
				} else if (map != null && !map.equals("") && map.get("code") != null
						&& !map.get("code").equals("")
						&& Double.valueOf(map.get("code").toString())
								.intValue() == 1002) {
					code = 1002;
				}else if (map != null && !map.equals("") && map.get("code") != null
						&& !map.get("code").equals("")
						&& Double.valueOf(map.get("code").toString())
								.intValue() == 1003) {
					code = 1003;
				}else if (map != null && !map.equals("") && map.get("code") != null
						&& !map.get("code").equals("")
						&& Double.valueOf(map.get("code").toString())
								.intValue() == 1004) {
					code = 1004;
				}else if (map != null && !map.equals("") && map.get("code") != null
						&& !map.get("code").equals("")
						&& Double.valueOf(map.get("code").toString())
								.intValue() == 1005) {
					code = 1005;
					// For 1005 the result is optional and a failed cast is ignored, leaving
					// PUBLIC_LIST unchanged while code stays 1005.
					if(map.get("result") !=null && !map.get("result").equals("")){
						try{
							PUBLIC_LIST = (ArrayList<LinkedHashTreeMap<String, Object>>) map.get("result");
						}catch(Exception e){}
					}
				} else if (map != null && !map.equals("") && map.get("code") != null
						&& !map.get("code").equals("")
						&& Double.valueOf(map.get("code").toString())
						.intValue() == 1007) {
					code = 1007;
				}else if (map != null && !map.equals("") && map.get("code") != null
						&& !map.get("code").equals("")
						&& Double.valueOf(map.get("code").toString())
						.intValue() == 1008) {
					code = 1008;
				}else if (map != null && !map.equals("") && map.get("code") != null
						&& !map.get("code").equals("")
						&& Double.valueOf(map.get("code").toString())
						.intValue() == 1010) {
					code = 1010;
				}else if (map != null && !map.equals("") && map.get("code") != null
						&& !map.get("code").equals("")
						&& Double.valueOf(map.get("code").toString())
						.intValue() == 1055) {
					code = 1055;
				}else if (map != null && !map.equals("") && map.get("code") != null
						&& !map.get("code").equals("")
						&& Double.valueOf(map.get("code").toString())
						.intValue() == 1056) {
					code = 1056;
				}else if (map != null && !map.equals("") && map.get("code") != null
						&& !map.get("code").equals("")
						&& Double.valueOf(map.get("code").toString())
						.intValue() == 1057) {
					code = 1057;
				}else if (map != null && !map.equals("") && map.get("code") != null
						&& !map.get("code").equals("")
						&& Double.valueOf(map.get("code").toString())
						.intValue() == 203) {
					code = 203;
				}else if (map != null && !map.equals("") && map.get("code") != null
						&& !map.get("code").equals("")
						&& Double.valueOf(map.get("code").toString())
						.intValue() == 204) {
					code = 204;
				}else if (map != null && !map.equals("") && map.get("code") != null
						&& !map.get("code").equals("")
						&& Double.valueOf(map.get("code").toString())
						.intValue() == 205) {
					code = 205;
				}else {
					// Unlisted codes such as 1006 or 1009, a missing code and a null map all end
					// here as 1001.
					code = 1001;
				}
			}

		} catch (org.apache.http.conn.ConnectTimeoutException connnectionError) {
			// Caught apart from SocketException because a connect timeout is not one, yet both are
			// reported as "socketException".
			exceptionType = "socketException";
			Log.d(TAG, connnectionError.getMessage() + "");
			throw connnectionError;
		} catch (SocketException socketException) {
			exceptionType = "socketException";
			Log.d(TAG, socketException.getMessage() + "");
			throw socketException;
		} catch (Exception e) {
			Log.d(TAG, e.getMessage() + "");
			throw e;
		} finally {
			// Always shuts down the per-call client, after success or a rethrown failure.
			hc.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * Lets the caller separate network failures ("socketException") from empty replies, bad codes
	 * and other errors ("other").
	 */
	public String getExceptionType() {
		return exceptionType;
	}

	@Override
	public void onPreStart() {

	}

	@Override
	public void onStateError(TaskCallback callback) {
		callback.onFailed();
	}


}
