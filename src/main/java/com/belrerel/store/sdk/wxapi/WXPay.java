/*
 * Starts a WeChat Pay payment for one order. toPay sends the order id and an interface name chosen
 * by type to the server. It then checks that the reply code is 1000 and that the required prepay
 * fields are non-empty, and stores the returned app id and key in Constant. Finally it sends a
 * PayReq through the WeChat SDK. The sent request comes from sendPayReq, which signs a fresh nonce
 * and timestamp with genAppSign and therefore needs Constant.API_KEY set first. After sending, the
 * handler gets a message with what = 1; failures show a toast.
 */
package com.belrerel.store.sdk.wxapi;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.constant.Constant;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetMapTask;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WXPay {
	private Context context;
	private String oid="";
	/**
	 * Values "2", "3" and "5" each pick a specific interface; any other value falls back to
	 * Interface48.
	 */
	private String type="";
	/**
	 * Receives a message with what = 1 once the pay request has been handed to WeChat.
	 */
	private Handler mHandler;
	public WXPay(Context context, Handler mHandler,String oid, String type) {
		super();
		this.context = context;
		this.oid = oid;
		this.type = type;
		this.mHandler = mHandler;
	}

	
	/**
	 * Joins the pairs as name=value& in list order, appends key= and the API key, and returns the
	 * uppercase MD5 hex; for [appid=a, noncestr=n] it hashes "appid=a&noncestr=n&key=K".
	 */
	private String genAppSign(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < params.size(); i++) {
			sb.append(params.get(i).getName());
			sb.append('=');
			sb.append(params.get(i).getValue());
			sb.append('&');
		}
		sb.append("key=");
		sb.append(Constant.API_KEY);

		String appSign = MD5.getMessageDigest(sb.toString().getBytes())
				.toUpperCase();
		return appSign;
	}

	/**
	 * Takes appid, mch_id and prepay_id from the server reply; a missing entry makes toString
	 * throw, which is why toPay checks them first.
	 */
	private PayReq sendPayReq(LinkedHashTreeMap<String, Object> mapLIST) {
		PayReq req = new PayReq();

		req.appId = mapLIST.get("appid").toString();
		req.partnerId = mapLIST.get("mch_id").toString();
		req.prepayId = mapLIST.get("prepay_id").toString();
		req.packageValue = "Sign=WXPay";
		req.nonceStr = MD5.genNonceStr();
		req.timeStamp = String.valueOf(MD5.genTimeStamp());
		// Fields are added in ascending name order, and genAppSign signs them in exactly this
		// order.
		List<NameValuePair> signParams = new LinkedList<NameValuePair>();
		signParams.add(new BasicNameValuePair("appid", req.appId));
		signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
		signParams.add(new BasicNameValuePair("package", req.packageValue));
		signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
		signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
		signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));

		req.sign = genAppSign(signParams);
		req.extData = "app data";

		return req;
	}

	public void toPay() {
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			// Common request parameters go in first, so the oid and interface put afterwards
			// replace any entries with the same keys.
			map.putAll(HttpRequest.getRequestParameters());
			map.put("oid",oid);
			
			if(type.equals("2")){
				map.put("interface",HttpURL.Interface49);
			}else if(type.equals("3")){
				map.put("interface",HttpURL.Interface_WxpayMoney);
			}else if(type.equals("5")){
				map.put("interface",HttpURL.Interface_VoucherWxpay);
			}
			else{
				map.put("interface", HttpURL.Interface48);
			}

			String json = JsonHelper.toJson(map);
			final PublicGetMapTask task = new PublicGetMapTask("",null,null, json);
			task.execute(new TaskCallback() {
				@Override
				public void onSucceed() {
					// Only reply code 1000 with a non-empty map counts as success; anything else
					// shows the failure toast.
					if (!(task.code == 1000
							&& task.mapLIST != null && task.mapLIST.size() != 0)) {
						Toast.makeText(context, context.getResources()
								.getString(R.string.call_service_failure), Toast.LENGTH_SHORT).show();
						return;
					}
					// All seven fields, including key, must be present and non-empty before any
					// request is built.
					boolean paramIsNull = task.mapLIST.get("appid") == null
							|| task.mapLIST.get("appid").equals("")
							|| task.mapLIST.get("mch_id") == null
							|| task.mapLIST.get("mch_id").equals("")
							|| task.mapLIST.get("prepay_id") == null
							|| task.mapLIST.get("prepay_id").equals("")
							|| task.mapLIST.get("nonce_str") == null
							|| task.mapLIST.get("nonce_str").equals("")
							|| task.mapLIST.get("timestamp") == null
							|| task.mapLIST.get("timestamp").equals("")
							|| task.mapLIST.get("sign") == null
							|| task.mapLIST.get("sign").equals("")
							|| task.mapLIST.get("key") == null
							|| task.mapLIST.get("key").equals("");

					if (paramIsNull) {
						Toast.makeText(context, context.getResources()
								.getString(R.string.call_service_failure), Toast.LENGTH_SHORT).show();
						return;
					}
					// These globals are read by genAppSign when signing and by AppRegister, so
					// they must be set before sendPayReq runs.
					Constant.APP_ID = task.mapLIST.get("appid").toString();
					Constant.API_KEY = task.mapLIST.get("key").toString();
					
					PayReq req = new PayReq();
					
					req.appId = Constant.APP_ID;
					req.partnerId = task.mapLIST.get("mch_id").toString();
					req.prepayId = task.mapLIST.get("prepay_id").toString();
					req.nonceStr = task.mapLIST.get("nonce_str").toString();
					req.timeStamp = task.mapLIST.get("timestamp").toString();
					req.packageValue = "Sign=WXPay";
					req.sign = task.mapLIST.get("sign").toString();
					req.extData = "app data";
					
					IWXAPI msgApi = WXAPIFactory.createWXAPI(context, Constant.APP_ID);
					msgApi.registerApp(Constant.APP_ID);
					// Payment goes ahead only if the installed WeChat reports an API level at
					// least PAY_SUPPORTED_SDK_INT.
					boolean isPaySupported = msgApi.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT;
					if (isPaySupported) {
						msgApi.sendReq(sendPayReq(task.mapLIST));
						// The message goes out as soon as the request is sent, not when the
						// payment result comes back.
						Message message = new Message();
						message.what = 1;
						mHandler.sendMessage(message);
					} else {
						Toast.makeText(context, context
								.getResources().getString(R.string.wechat_version), Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailed() {
					Toast.makeText(context, context.getResources()
							.getString(R.string.call_service_failure), Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Exception e) {
			// Exceptions thrown while building the request body or starting the task end here and
			// show the same failure toast.
			e.printStackTrace();
			Toast.makeText(context, context.getResources()
					.getString(R.string.call_service_failure), Toast.LENGTH_SHORT).show();
		}
	}

}
