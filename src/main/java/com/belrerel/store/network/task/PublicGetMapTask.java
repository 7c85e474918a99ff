/*
 * Posts a JSON body to a configurable endpoint in the AsyncTask background step and turns the JSON
 * reply into a numeric status in code. It also keeps the nested result object in mapLIST when the
 * reply status is 1000 or 1005. UtilityTask drives the flow: onPreExecute shows progress,
 * doInBackground calls getData, and onPostExecute calls onStateFinish when getData returned or
 * onStateError when it threw. Any reCode field in a reply is saved to preferences before the
 * status is examined. The callbacks receive no data, so callers read code, mapLIST, resultString
 * and getExceptionType from the task after their callback fires.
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
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

/***
 * 公共请求任务类
 */
public class PublicGetMapTask extends UtilityTask {

	/**
	 * Stays "other" unless getData hits a connect timeout or a socket error, which set it to
	 * "socketException"; read it through getExceptionType to tell network failures from server or
	 * parse failures.
	 */
	private String exceptionType = "other";
	public static final String TAG ="PublicGetMapTask";

	public static int networkStatus = HttpStatus.SC_NOT_FOUND;

	/**
	 * 0 until a reply is parsed; then the reply's status when it is one of the handled values,
	 * otherwise 1001.
	 */
	public int code = 0;

	/**
	 * Raw response body, stored before the empty check, so it is set even when the body is empty
	 * and the task fails.
	 */
	public String resultString;
	/**
	 * Request body sent as UTF-8; the two constructors that take no json leave it null, so it must
	 * be assigned before the task runs.
	 */
	public String json;

	/**
	 * Nested "result" object of the reply, filled only for status 1000 or 1005 and only when it is
	 * a LinkedHashTreeMap; otherwise it keeps its previous value, null for a fresh task.
	 */
	public LinkedHashTreeMap<String, Object> mapLIST = null;
	/**
	 * Endpoint for the POST; only the five-argument constructor replaces this default, and only
	 * with a non-empty string.
	 */
	public String URL = HttpURL.HTTP_LOGIN;

	public PublicGetMapTask(String predialoMessage, Context context) {
		super(predialoMessage, context);
	}

	public PublicGetMapTask(String predialoMessage, Context context,
			String json) {
		super(predialoMessage, context);
		this.json = json;
	}

	public PublicGetMapTask(String predialoMessage, Context context,
			ViewGroup view, String json) {
		super(predialoMessage, context, view);
		this.json = json;
	}

	public PublicGetMapTask(String predialoMessage, Context context,
			ViewGroup view, String json, String s) {
		super(predialoMessage, context, view);
		this.json = json;
		if (s != null && !s.equals("")) {
			URL = s;
		}
	}

	@Override
	public void onPreStart() {

	}

	@Override
	public void onStateError(TaskCallback tc) {
		tc.onFailed();
	}

	/**
	 * Called whenever the request and parsing completed, whatever the status, so the callback must
	 * inspect code to tell 1000 apart from error statuses.
	 */
	@Override
	public void onStateFinish(TaskCallback tc) {
		tc.onSucceed();
	}

	/**
	 * Runs on the background thread: builds a fresh client, posts json, parses the body into a map
	 * and sets code, resultString and mapLIST; any exception is logged and rethrown so
	 * doInBackground marks the task failed.
	 */
	@Override
	public void getData() throws Exception {
		// A new client per call, with 15000 passed for both arguments; the finally block shuts its
		// connection manager down on every path.
		HttpClient httpclient = new MyHttpclient().getHttpClient(
				15 * 1000, 15 * 1000);

		HttpPost post = new HttpPost(URL);
		StringEntity entityRequest = new StringEntity(json, "UTF-8");
		post.setEntity(entityRequest);
		try {
			HttpResponse response = httpclient.execute(post);
			String d = EntityUtils.toString(response.getEntity());
			resultString = d;

			// An empty body is turned into an exception carrying the localized failed_to_get
			// string, which the generic catch below logs and rethrows.
			if (d == null || d.equals("")) {
				throw new Exception(context.getResources().getString(
						R.string.failed_to_get));
			} else {
				HashMap<String, Object> map = JsonHelper.fromJson(d,
						new TypeToken<HashMap<String, Object>>() {
						});

				// Saves any reCode value before the status is read, whatever that status is;
				// errors while saving are swallowed so they cannot fail the request.
				if (map != null && !map.equals("")) {
					try {
						if (map.get("reCode") != null
								&& !map.get("reCode").equals("")) {
							String verificationCode = map.get("reCode")
									.toString();
							PreferenceHelper.getMyPreference().getEditor()
									.putString("reCode", verificationCode)
									.commit();
						}
					} catch (Exception e) {
					}
				}

				// Double.valueOf(...).intValue() accepts the status as "1000" or "1000.0", giving
				// 1000 either way. A non-numeric code throws NumberFormatException here, outside
				// any inner try, so the whole task fails through the generic catch.
				if (map != null && !map.equals("") && map.get("code") != null
						&& !map.get("code").equals("")
						&& Double.valueOf(map.get("code").toString()).intValue() == 1000) {

					if (map.get("result") != null
							&& !map.get("result").equals("")) {
						try {
							// code is set before the cast so a failed cast can overwrite it: a
							// result that is not a LinkedHashTreeMap throws ClassCastException and
							// ends as 1001, with mapLIST unchanged.
							code = 1000;
							mapLIST = (LinkedHashTreeMap<String, Object>) map
									.get("result");
						} catch (Exception e) {
							code = 1001;
						}
					} else {
						// A status of 1000 with a missing or empty result is reported as 1001.
						code = 1001;
					}
				} else if (map != null && !map.equals("")
						&& map.get("code") != null
						&& !map.get("code").equals("")
						&& Double.valueOf(map.get("code").toString()).intValue() == 1001) {

					code = 1001;

				} else if (map != null && !map.equals("")
						&& map.get("code") != null
						&& !map.get("code").equals("")
						&& Double.valueOf(map.get("code").toString()).intValue() == 1002) {

					code = 1002;

				} else if (map != null && !map.equals("")
						&& map.get("code") != null
						&& !map.get("code").equals("")
						&& Double.valueOf(map.get("code").toString()).intValue() == 1003) {

					code = 1003;

				} else if (map != null && !map.equals("")
						&& map.get("code") != null
						&& !map.get("code").equals("")
						&& Double.valueOf(map.get("code").toString()).intValue() == 1004) {

					code = 1004;

				} else if (map != null && !map.equals("")
						&& map.get("code") != null
						&& !map.get("code").equals("")
						&& Double.valueOf(map.get("code").toString()).intValue() == 1005) {

					// Status 1005 is kept even when result is missing or of another type; in that
					// case mapLIST is simply left as it was.
					code = 1005;
					 if (map.get("result") != null
								&& !map.get("result").equals("")) {
						try {
							mapLIST = (LinkedHashTreeMap<String, Object>) map
									.get("result");
						} catch (Exception e) {
						}
					 }

				} else if (map != null && !map.equals("")
						&& map.get("code") != null
						&& !map.get("code").equals("")
						&& Double.valueOf(map.get("code").toString()).intValue() == 1007) {

					code = 1007;

				} else if (map != null && !map.equals("")
						&& map.get("code") != null
						&& !map.get("code").equals("")
						&& Double.valueOf(map.get("code").toString()).intValue() == 1008) {

					code = 1008;

				} else if (map != null && !map.equals("")
						&& map.get("code") != null
						&& !map.get("code").equals("")
						&& Double.valueOf(map.get("code").toString()).intValue() == 1010) {

					code = 1010;

				} else if (map != null && !map.equals("")
						&& map.get("code") != null
						&& !map.get("code").equals("")
						&& Double.valueOf(map.get("code").toString()).intValue() == 1011) {

					code = 1011;

				} else if (map != null && !map.equals("")
						&& map.get("code") != null
						&& !map.get("code").equals("")
						&& Double.valueOf(map.get("code").toString()).intValue() == 1012) {

					code = 1012;

				} else if (map != null && !map.equals("")
						&& map.get("code") != null
						&& !map.get("code").equals("")
						&& Double.valueOf(map.get("code").toString()).intValue() == 1055) {

					code = 1055;

				} else if (map != null && !map.equals("")
						&& map.get("code") != null
						&& !map.get("code").equals("")
						&& Double.valueOf(map.get("code").toString()).intValue() == 1056) {

					code = 1056;

				} else if (map != null && !map.equals("")
						&& map.get("code") != null
						&& !map.get("code").equals("")
						&& Double.valueOf(map.get("code").toString()).intValue() == 1057) {

					code = 1057;

				}else if (map != null && !map.equals("")
						&& map.get("code") != null
						&& !map.get("code").equals("")
						&& Double.valueOf(map.get("code").toString()).intValue() == 203) {

					code = 203;

				}else if (map != null && !map.equals("")
						&& map.get("code") != null
						&& !map.get("code").equals("")
						&& Double.valueOf(map.get("code").toString()).intValue() == 204) {

					code = 204;

				}else if (map != null && !map.equals("")
						&& map.get("code") != null
						&& !map.get("code").equals("")
						&& Double.valueOf(map.get("code").toString()).intValue() == 205) {

					code = 205;

				}else{
					// Any status not matched above, and a reply without a code, ends as 1001; for
					// example a reply of {"code":1006} gives code 1001.
					code = 1001;
				}
			}

		} catch (ConnectTimeoutException ce) {
			// Connect timeouts and socket errors tag exceptionType before rethrowing; the generic
			// catch after them leaves it as "other".
			exceptionType = "socketException";

			String error = ce.getMessage();
			Log.d(TAG,""+error);
			throw ce;
		} catch (SocketException se) {
			exceptionType = "socketException";

			String error = se.getMessage();
			Log.d(TAG,""+error);
			throw se;
		} catch (Exception e) {

			String error = e.getMessage();
			Log.d(TAG,""+error);
			throw e;
		} finally {
			// Runs after success and after every rethrow, releasing the client created for this
			// call.
			httpclient.getConnectionManager().shutdown();
		}

	}

	public String getExceptionType() {
		return exceptionType;
	}

}
