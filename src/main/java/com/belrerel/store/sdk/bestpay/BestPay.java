/*
 * Starts a Bestpay payment for one order in three stages. toPay fetches merchant credentials from
 * the app's own server, stores them in the static fields and cleans the goods name and
 * description. initData then fills a Model, and order() posts it to the Bestpay order gateway on a
 * worker thread. When the gateway answers "00", the handler runs gotoPay, which signs the model
 * and hands it to PaymentTask.pay. The static credential fields are shared by all instances and
 * keep their last values, and initData must run before order(), with mPaymentTask set before
 * gotoPay.
 */
package com.belrerel.store.sdk.bestpay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.bestpay.app.PaymentTask;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.common.util.MyStrUtil;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetMapTask;
import com.belrerel.store1318.R;
import com.growingio.android.sdk.agent.VdsAgent;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 翼支付
 *
 */
public class BestPay {

	/**
	 * Sent after every gateway reply; handleMessage has no case for it, so it falls to the default
	 * branch and does nothing.
	 */
	private static final int DISSMISS_PROGRESSBAR = 1;

	private static final int GOTO_PAY = 2;
	/**
	 * These static fields are written only by toPay's success path, and order() and gotoPay read
	 * KEY when signing, so a payment started before any successful fetch signs with the initial
	 * values.
	 */
	public static String MERCHANTID = "";//商户号
	public static String MERCHANTPWD = "";//商户密码
	public static String KEY = "";//秘钥

	public static String SUBMERCHANTID = "";//子商户号
	public static String notify_url = "";//接口url
	public static String DIVDETAILS = "";//分润参数
	public static String riskControlInfo = "";//风控参数

	/**
	 * Built by initData, then changed by gotoPay, which overwrites the amount and adds the
	 * signature.
	 */
	private Model mModel;
	/**
	 * Created in toPay from the context cast to Activity; gotoPay calls pay on it, so it must
	 * exist before GOTO_PAY arrives.
	 */
	private PaymentTask mPaymentTask;

	/** 当前支付的订单号 */
	private String ordercode;

	/** 商品价格 */
	private String amount;

	private Context context;

	/** 商品名称 */
	private String subject;

	/** 商品描述 */
	private String body;

	/** 支付类型，为4时名称和描述不做处理 */
	private String type;
	
	/**
	 * Created with the no-argument constructor, so it is bound to the Looper of the thread that
	 * constructs BestPay, and gotoPay runs on that thread; that is why order() sends GOTO_PAY here
	 * instead of calling gotoPay from its worker thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case GOTO_PAY:
					gotoPay();
					break;
				default:
					break;
			}
		}
	};
	
	
	
	/**
	 * 翼支付
	 * 
	 * @param context
	 *            上下文
	 * @param ordercode
	 *            定单号
	 * @param subject
	 *            订单名
	 * @param body
	 *            订单说明
	 * @param amount
	 *            订单金额
	 * @param type
	 *            支付类型
	 */
	public BestPay(Context context, String ordercode, String subject,
				   String body, String amount, String type) {
		this.context = context;
		this.ordercode = ordercode;
		this.amount = amount;
		this.subject = subject;
		this.body = body;
		this.type = type;
	}

	/**
	 * Builds the risk-control JSON that order() passes to ParamsUtil.buildOrderParams; only the
	 * name and description vary, all other entries are fixed, and the description is stored under
	 * the key "boby" as written.
	 */
	private String getInfo(String goodsName, String goodsDesc) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("service_identify", "104");
		param.put("subject", goodsName);
		param.put("product_type", "3");
		param.put("boby", goodsDesc);
		param.put("goods_count", "1");
		param.put("show_url", "104");
		param.put("services_type", "商品购买服务");
		return JsonHelper.toJson(param);
	}

	/**
	 * 切割订单名和描述不能带特殊字符
	 *
	 * @param str 名字或描述
	 * @param count   要切割的长度
	 * @return 去除特殊字符并截断后的字符串
	 */
	private String getStringRemoveSymbols(String str, int count) {
		// Example with count 10: " Tea (Big) 2kg!" is trimmed, loses its spaces to become
		// "Tea(Big)2kg!", then loses the brackets and the exclamation mark to become "TeaBig2kg",
		// nine chars, so it is returned uncut. A null str throws here.
		String out = str.trim();
		out = out.replaceAll("\\s", "");
		out = out.replaceAll("\n", "");
		out = out.replaceAll("\r", "");
		out = out.replaceAll("\t", "");
		out = out.replaceAll("\\/", "");
		out = out.replaceAll("\\@", "");
		out = out.replaceAll("\\&", "");
		out = out.replaceAll("\\%", "");
		out = out.replaceAll("\\*", "");
		out = out.replaceAll("\\^", "");
		out = out.replaceAll("\\$", "");
		out = out.replaceAll("\\#", "");
		out = out.replaceAll("\\!", "");
		out = out.replaceAll("\\(", "");
		out = out.replaceAll("\\)", "");

		// Length counts UTF-16 chars, so the cut is by chars, not bytes; a string exactly count
		// long is returned whole.
		int strlen = out.length();
		if (strlen >= count)
			out = out.substring(0, count);
		return out;
	}

	/**
	 * 调用翼支付api
	 */
	private void gotoPay() {
		// Runs on the handler's thread after order() got "00". The amount set here is the raw
		// constructor value, replacing the fen value initData stored, and it must be set before
		// getSign so the signature covers it. Any exception is only printed, and pay is not
		// called.
		try {
			//定单金额
			mModel.setORDERAMOUNT(amount);
			//签名字符串
			String signStr = ParamsUtil.getSign(mModel, KEY);
			mModel.setSIGN(signStr);
			mPaymentTask.pay(ParamsUtil.buildPayParams(mModel));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置订单参数
	 */
	private void initData(String orderList, String body, String subjects,String money,String url) {
		// One timestamp feeds the order time, the expiry exactly 24 hours later (86,400,000 ms,
		// which fits in int arithmetic) and the request serial, so all three agree; both dates use
		// the device's default time zone.
		long time = System.currentTimeMillis();
		// A fresh Model for each call, so no value from an earlier order survives in it.
		mModel = new Model();
		//商户号
		mModel.setMERCHANTID(MERCHANTID);
		//商户密码
		mModel.setMERCHANTPWD(MERCHANTPWD);
		//商城子商户号
		mModel.setSUBMERCHANTID(SUBMERCHANTID);
		//定单金额
		mModel.setORDERAMOUNT(yuan2Fen(money));
		//商户自己的账户ID
		mModel.setACCOUNTID("");
		//业务编号
		mModel.setBUSITYPE("04");
		//定单号
		mModel.setORDERSEQ(orderList);
		//定单提交时间
		mModel.setORDERTIME(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(time)));
		//定单过期时间
		mModel.setORDERVALIDITYTIME(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(time + 24 * 60 * 60 * 1000)));
		//定单请求客户ID
		mModel.setCUSTOMERID("01234567890");
		//产品金额
		mModel.setPRODUCTAMOUNT(money);
        //商品详情
        mModel.setPRODUCTDESC(body);
        //附加金额
        mModel.setATTACHAMOUNT("0");
		//货币类型(人民币)
		mModel.setCURTYPE("RMB");
		//翼支付后台通知交易结果给商户的URL
		mModel.setBACKMERCHANTURL(url);
		//产品代码
		mModel.setPRODUCTID("04");
		//可空字段
		mModel.setUSERIP("");
		// DIVDETAILS keeps whatever an earlier toPay stored if the latest response had none. The
		// serial below is the millisecond count with "00001" appended, so two calls in the same
		// millisecond give the same serial.
		mModel.setDIVDETAILS(DIVDETAILS);
		//商户定单请求的唯一流水号，控制不停重复提交
		mModel.setORDERREQTRANSEQ(time + "00001");
		//SDK调用固定参数
		mModel.setSERVICE("mobile.security.pay");
        //签名类型
        mModel.setSIGNTYPE("MD5");
		//商品名称
        mModel.setSUBJECT(subjects);
		mModel.setSWTICHACC("true");

		//订单模式
        mModel.setOTHERFLOW("01");
	}

	/**
	 * 元转分
	 */

	private String yuan2Fen(String fenAmount) {
		// Example: "12.34" times 100 is 1234.00, and setScale(0) drops the zero fraction to give
		// "1234". setScale without a rounding mode throws ArithmeticException when a nonzero
		// fraction remains, so "1.005" fails, and a non-numeric string throws
		// NumberFormatException.
		BigDecimal bigDecimal = new BigDecimal(fenAmount);
		bigDecimal = bigDecimal.multiply(new BigDecimal("100"));
		bigDecimal = bigDecimal.setScale(0);

		return bigDecimal.toString();
	}

	/**
	 * 向翼支付下单
	 */
	private void order() {
		// The request runs on a new thread, and only Handler messages and posts go back to
		// mHandle's thread. Any exception ends the thread after printing the stack trace, with no
		// toast.
		new Thread(new Runnable() {
			public void run() {
				try {

					String addr = "https://webpaywg.bestpay.com.cn/order.action";
					URL url = new URL(addr);
					HttpURLConnection urlConnection = (HttpURLConnection) url
							.openConnection();
					urlConnection.setRequestMethod("POST");
					urlConnection.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded");
					urlConnection.setRequestProperty("Charset", "UTF-8");
					OutputStream oStream = urlConnection.getOutputStream();
					String param = ParamsUtil.buildOrderParams(mModel, KEY,
							riskControlInfo);
					// The body is encoded with the platform default charset through getBytes();
					// getInputStream then completes the request and waits for the reply.
					oStream.write(param.getBytes());

					String response = StreamUtil.stream2String(urlConnection
							.getInputStream());// 由流获得String类型的返回结果

					// 回应00代表成功
					String resultcode = response.split("&")[0];

					// resultcode is the text before the first '&', or the whole reply when it has
					// none; only an exact "00" leads to payment, and anything else shows the
					// failure toast.
					mHandle.sendEmptyMessage(DISSMISS_PROGRESSBAR);
					if (TextUtils.equals(resultcode, "00")) {
						mHandle.sendEmptyMessage(GOTO_PAY);
					} else {
						// Toast 需在主线程显示
						mHandle.post(new Runnable() {
							public void run() {
								Toast toast = Toast.makeText(context, context.getResources().getString(R.string.call_service_failure), Toast.LENGTH_SHORT);
								if (!(toast instanceof Toast)) {
									toast.show();
								} else {
									VdsAgent.showToast(toast);
								}
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}


    /**
     * 执行支付 获取翼支付签名信息
     */
    public void toPay() {
        try {
            Log.i("ExternalPartner", "onItemClick");
            Map<String, String> map = new HashMap<String, String>();
            // Starts from the app's common request parameters and adds the interface name; the
            // whole map is then sent as JSON.
            map.putAll(HttpRequest.getRequestParameters());
            map.put("interface", HttpURL.Interface_getyipaymsg);

            String ss = JsonHelper.toJson(map);
            final PublicGetMapTask task = new PublicGetMapTask("",  null, null, ss);
            task.execute(new TaskCallback() {
                @Override
                public void onFailed() {
                    Toast toast = Toast.makeText(context, context.getResources().getString(R.string.call_service_failure), Toast.LENGTH_SHORT);
                    if (!(toast instanceof Toast)) {
                        toast.show();
                    } else {
                        VdsAgent.showToast(toast);
                    }
                }

                @Override
                public void onSucceed() {
                    // Success needs code 1000 and a non-empty map, and then merchantid,
                    // merchantpwd, key and notify must all be present and non-empty; otherwise
                    // nothing is stored and the failure toast shows.
                    if (task.code == 1000 && task.mapLIST != null
                            && task.mapLIST.size() != 0) {

						//商户号、密钥不能为空
						if (task.mapLIST.get("merchantid") != null && !task.mapLIST.get("merchantid").equals("") &&
								task.mapLIST.get("merchantpwd") != null && !task.mapLIST.get("merchantpwd").equals("") &&
								task.mapLIST.get("key") != null && !task.mapLIST.get("key").equals("")&&
								task.mapLIST.get("notify") != null && !task.mapLIST.get("notify").equals("")) {
							// Written to static fields, so these values also stay for later
							// BestPay instances.
							MERCHANTID = task.mapLIST.get("merchantid").toString();
							MERCHANTPWD = task.mapLIST.get("merchantpwd").toString();
							KEY = task.mapLIST.get("key").toString();
							notify_url = task.mapLIST.get("notify").toString();
							// The optional values change only when present; otherwise the previous
							// static value stays.
							if (task.mapLIST.get("submerchantid") != null && !task.mapLIST.get("submerchantid").equals("") ){
								SUBMERCHANTID = task.mapLIST.get("submerchantid").toString();
							}
							if (task.mapLIST.get("divdetails") != null && !task.mapLIST.get("divdetails").equals("") ) {
								DIVDETAILS = task.mapLIST.get("divdetails").toString();
							}

							String bodyName;//商品名称
							String bodyDesc;//商品描述
							// type must not be null here. For "4" the texts pass through
							// untouched; otherwise the name is cut to 10 chars and the description
							// to 15 after symbol removal.
							if(type.equals("4")){
								bodyName = subject;
								bodyDesc = body;
							}else{
								bodyName = getStringRemoveSymbols(subject, 10);
								bodyDesc = getStringRemoveSymbols(body, 15);//切割长度
							}
							// The placeholders apply whenever the result is empty, for example for
							// a subject made only of removed symbols.
							if(MyStrUtil.isEmpty(bodyName)){
								bodyName = "商品名称";
							}
							if(MyStrUtil.isEmpty(bodyDesc)){
								bodyDesc = "商品描述";
							}
							riskControlInfo = getInfo(bodyName, bodyDesc);
							// Throws ClassCastException if the context is not an Activity.
							mPaymentTask = new PaymentTask((Activity) context);
							initData(ordercode,bodyName, bodyDesc, amount, notify_url);
							// order() returns at once; its result arrives later through mHandle.
							order();
						}else{
                            Toast toast = Toast.makeText(context, context.getResources().getString(R.string.call_service_failure), Toast.LENGTH_SHORT);
                            if (!(toast instanceof Toast)) {
                                toast.show();
                            } else {
                                VdsAgent.showToast(toast);
                            }
						}
                    } else {
                        Toast toast = Toast.makeText(context, context.getResources().getString(R.string.call_service_failure), Toast.LENGTH_SHORT);
                        if (!(toast instanceof Toast)) {
                            toast.show();
                        } else {
                            VdsAgent.showToast(toast);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast toast = Toast.makeText(context, context.getResources().getString(R.string.call_service_failure), Toast.LENGTH_SHORT);
            if (!(toast instanceof Toast)) {
                toast.show();
            } else {
                VdsAgent.showToast(toast);
            }
        }
    }

}
