/*
 * Posts a JSON body to a configurable endpoint in the AsyncTask background step and reduces the
 * JSON reply to a numeric status in code. Apart from that status, it keeps only the raw reply
 * text, in resultString. UtilityTask calls getData from doInBackground, then calls onStateFinish
 * or onStateError on the UI thread according to whether getData threw. Any reCode in the reply is
 * saved to preferences first. Callers read code, resultString and getExceptionType after the
 * callback fires.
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

public class PublicGetTask extends UtilityTask {

	/**
	 * Becomes "socketException" only for connect timeouts and socket errors; every other failure
	 * leaves "other".
	 */
	private String exceptionType = "other";
	public static final String TAG ="PublicGetTask";

	public static int networkStatus = HttpStatus.SC_NOT_FOUND;

	/**
	 * 0 before a reply is parsed; afterwards one of 1000 to 1004, 1007 or 1055 to 1057, or 1001
	 * for anything else.
	 */
	public int code = 0;

	/**
	 * Set only after the empty check, so a request that fails on an empty body leaves it unset.
	 */
	public String resultString;
	/**
	 * UTF-8 request body; null when built with the two-argument constructor, so assign it before
	 * executing.
	 */
	public String json;

	/**
	 * Replaced only by the five-argument constructor, and only with a non-empty string.
	 */
	public String URL = HttpURL.HTTP_LOGIN;

	public PublicGetTask(String predialoMessage, Context context) {
		super(predialoMessage, context);
	}

	public PublicGetTask(String predialoMessage, Context context,
			String json) {
		super(predialoMessage, context);
		this.json = json;
	}

	public PublicGetTask(String predialoMessage, Context context,
			ViewGroup view, String json) {
		super(predialoMessage, context, view);
		this.json = json;
	}

	public PublicGetTask(String predialoMessage, Context context,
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
	 * Called for every completed request whatever its status; the callback must check code to tell
	 * 1000 apart from error statuses.
	 */
	@Override
	public void onStateFinish(TaskCallback tc) {
		tc.onSucceed();
	}

	@Override
	public void getData() throws Exception {
		// A fresh client per call, with 15000 passed for both arguments; its connection manager is
		// shut down in the finally block on every path.
		HttpClient httpclient = new MyHttpclient().getHttpClient(
				15 * 1000, 15 * 1000);

		HttpPost post = new HttpPost(URL);
		StringEntity entityRequest = new StringEntity(json, "UTF-8");
		post.setEntity(entityRequest);
		try {
			HttpResponse response = httpclient.execute(post);
			String d = EntityUtils.toString(response.getEntity());

			// An empty body becomes an exception carrying the failed_to_get string, logged and
			// rethrown by the generic catch so the task reports failure.
			if (d == null || d.equals("")) {
				throw new Exception(context.getResources().getString(
						R.string.failed_to_get));
			} else {
				resultString = d;

				HashMap<String, Object> map = JsonHelper.fromJson(d,
						new TypeToken<HashMap<String, Object>>() {
						});

				// reCode is stored before the status is read, whatever that status is; errors
				// while storing are ignored.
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

				// Double.valueOf(...).intValue() accepts both "1000" and "1000.0", giving 1000;
				// non-numeric text throws NumberFormatException and fails the whole task.
				if (map != null && !map.equals("") && map.get("code") != null
						&& !map.get("code").equals("")
						&& Double.valueOf(map.get("code").toString()).intValue() == 1000) {

					code = 1000;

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
						&& Double.valueOf(map.get("code").toString()).intValue() == 1007) {

					code = 1007;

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

				} else{
					// Unlisted statuses and replies without a code end as 1001; for example 1005,
					// 1008 and 203, which PublicGetMapTask keeps, become 1001 here.
					code = 1001;
				}
			}

		} catch (ConnectTimeoutException ce) {
			// Network failures tag exceptionType before rethrowing so callers can tell them apart
			// from other errors.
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
			httpclient.getConnectionManager().shutdown();
		}

	}

	public String getExceptionType() {
		return exceptionType;
	}

}
