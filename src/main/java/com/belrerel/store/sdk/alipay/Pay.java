/*
 * Each toPay call starts its own thread and builds the order string at that moment from the fields
 * set in the constructor. Nothing in this code changes those fields later, so repeated calls send
 * the same order.
 */
package com.belrerel.store.sdk.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 支付宝支付
 * 组装订单信息交给支付宝 PayTask（在子线程中调用），支付结果通过调用方的 Handler 返回：
 * what 为 1，obj 为结果 Map（用 PayResult 解析）。
 * 代码中没有支付宝签名密钥，订单信息不在客户端签名。
 */
public class Pay {

    private static final int SDK_PAY_FLAG = 1;

    private Activity activity;
    private Handler mHandler;

    /** 订单号 */
    private String ordercode;

    /** 商品名称 */
    private String subject;

    /** 商品描述 */
    private String body;

    /** 订单金额（元） */
    private String amount;

    /** 订单来源，随订单回传 */
    private String type;

    /**
     * @param activity  当前界面
     * @param mHandler  接收支付结果
     * @param ordercode 订单号
     * @param subject   商品名称
     * @param body      商品描述
     * @param amount    订单金额
     * @param type      订单来源
     */
    public Pay(Activity activity, Handler mHandler, String ordercode, String subject,
               String body, String amount, String type) {
        this.activity = activity;
        this.mHandler = mHandler;
        this.ordercode = ordercode;
        this.subject = subject;
        this.body = body;
        this.amount = amount;
        this.type = type;
    }

    /**
     * 调起支付宝支付
     */
    public void toPay() {
        // Built on the calling thread before the worker starts, so the worker only reads the
        // finished string.
        final String orderInfo = getOrderInfo();
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                // Blocks this worker thread until the SDK returns the result map.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // The Handler delivers the message on its own looper's thread, so the caller can
                // update the UI there if that is the main looper.
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 订单信息，例如 out_trade_no=A1&subject=...&body=...&total_amount=9.90&passback_params=1
     */
    private String getOrderInfo() {
        // LinkedHashMap keeps insertion order, which fixes the key order in the output string.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("out_trade_no", ordercode);
        params.put("subject", subject);
        params.put("body", body);
        params.put("total_amount", amount);
        params.put("passback_params", type);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Only values are encoded. URLEncoder turns a space into '+', so a subject "a b" is
            // sent as "a+b".
            sb.append(entry.getKey()).append('=').append(encode(entry.getValue()));
        }
        return sb.toString();
    }

    private String encode(String value) {
        try {
            // A null field becomes an empty value such as "body=". UTF-8 is always supported, so
            // this catch is not reached in practice.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
