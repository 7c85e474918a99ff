/*
 * Requests a page of goods by posting JSON and keeps the results in the shared
 * Database.GOODS_LIST. The first load stores the parsed list itself. Later loads append to it, or
 * clear it first when isrefresh is set. getData reports the outcome through the public code field
 * (1000 or 1001) and, for network failures, through exceptionType. The state hooks only relay to
 * the TaskCallback.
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
 * 获取商品列表
 */
public class GetGoodsListTask extends UtilityTask {
	/**
	 * Public and non-final, so the endpoint can be changed by callers before the task runs.
	 */
	public String URL = HttpURL.HTTP_LOGIN;
	public String resultString;
	/** 向服务器发送的数据 */
	public String json;
	/** 异常类型 */
	private String exceptionType = "other";
	/**
	 * Remains 0 if the server answers with a code other than 1000 or 1001.
	 */
	public int code = 0;
	public static int networkStatus = 404;
	private boolean isrefresh = false;
	public static final String TAG = "GetGoodsListTask";
	public GetGoodsListTask(String taskName, Context context) {
		super(taskName, context);
	}

	public GetGoodsListTask(String taskName, Context context,
			ViewGroup group, String json, boolean isrefresh) {
		super(taskName, context, group);
		this.json = json;
		this.isrefresh = isrefresh;
	}
	public GetGoodsListTask(String taskName, Context context,String json) {
		super(taskName, context);
		this.json = json;
	}

	@Override
	public void onPreStart() {
	}

	@SuppressWarnings("unchecked")
	@Override
	public void getData() throws Exception  {
		MyHttpclient m = new MyHttpclient();
		// The client lives only for this call; its connection manager is shut down in the finally
		// block.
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
			// The reCode is saved when present. Exceptions from this best-effort write are dropped
			// so parsing continues.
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
			// For example, a code parsed as 1000.0 prints as "1000.0", which Double.valueOf reads
			// and intValue truncates to 1000.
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
					// The first page becomes the shared list by reference; later pages are copied
					// item by item.
					if (Database.GOODS_LIST == null) {
						Database.GOODS_LIST = list;
					} else {
						if (isrefresh) {
							if (Database.GOODS_LIST != null) {
								// removeAll of the list itself clears it, so a refresh shows only
								// the newly fetched goods.
								Database.GOODS_LIST.removeAll(Database.GOODS_LIST);
							}
						}
						for (int i = 0; i < list.size(); i++) {
							((ArrayList) Database.GOODS_LIST).add(list
									.get(i));
						}
					}
				} else {
					code = 1001;
				}
			} else {
				// A reply without a code, or with a code other than 1000 or 1001, leaves code at
				// its current value.
				if (hashMap != null && hashMap.get("code") != null
						&& !hashMap.get("code").toString().equals("")
						&& Double.valueOf(hashMap.get("code")
								.toString()).intValue() == 1001) {
					code = 1001;
				}
			}
			
		} catch (ConnectTimeoutException e) {
			// Timeouts and socket errors are tagged "socketException"; other exceptions keep
			// "other". All are logged and rethrown.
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
