/*
 * Lets the user pay for a goods order, a membership recharge or a shopping-voucher purchase with
 * one of several methods, with an optional K-cash deduction. onCreate reads the intent extras,
 * clears two preference keys and calls initview, which binds the views and the deduction toggle.
 * onStart calls getPayWay, which shows only the method rows the server allows. The pay button goes
 * through startIntent, which records the flow in the "TopUp_Order" preference and calls
 * getRechargeBeans (recharge) or getConfirmPayment (everything else); these hand off to WXPay,
 * Pay, BestPay or changePaymentTask. Results come back through payResultHandler, finishHandler,
 * onActivityResult or changePaymentTask, which open PayResultsEntryActivity and close this screen.
 */
package com.belrerel.store.ui.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.common.util.PreferenceHelper;
import com.belrerel.store.constant.Constant;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetMapTask;
import com.belrerel.store.network.task.PublicGetTask;
import com.belrerel.store.sdk.alipay.Pay;
import com.belrerel.store.sdk.alipay.PayResult;
import com.belrerel.store.sdk.bestpay.BestPay;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.sdk.wxapi.WXPay;
import com.belrerel.store.ui.dialog.CustomDialogNoTitle;
import com.belrerel.store1318.R;
import com.belrerel.store1318.wxapi.PayResultsEntryActivity;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description: 支付方式
 */
@SuppressLint("HandlerLeak")
public class PayWayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Root view found in initview; it is cast to ViewGroup and passed to every network task this
     * activity creates.
     */
    private View layout;
    private RelativeLayout left_return_btn;
    private TextView title_name;
    private TextView price;
    private TextView price_decimal_part;
    private TextView line_lay;
    /**
     * Rows for each payment method; clicks go to onClick, and getPayWay sets their visibility from
     * the server's list.
     */
    private RelativeLayout wechat_payment_lay, alipay_payment_lay, small_change_lay, cash_on_delivery_lay, bestpay_payment_lay;
    /**
     * Check-mark icons for the rows above; TextViewChanged resets all of them and then marks at
     * most one.
     */
    private ImageView wechat_the_selected, alipay_the_selected, small_the_selected, cash_the_selected, bestpay_the_selected;
    /**
     * Flow type from the "from" extra: "2" sends startIntent to getRechargeBeans, "5" selects the
     * voucher interfaces, and "2", "3" or "5" hide the BestPay and cash-on-delivery rows. The
     * empty default matches none of these.
     */
    private String from = "";//来源
    private TextView immediately_topay_title;
    private String oid = "";//订单ID
    /**
     * Parsed with Float.parseFloat in initview, so the "sum" extra must be a number; the empty
     * default throws NumberFormatException there. In the recharge flow it is also sent as "money".
     */
    private String sum = "";//总金额
    private String beans = "";//充值豆子
    private String cid = "";//会员充值记录ID
    /**
     * Selected method code ("1" to "6"), or "" when nothing is selected; only TextViewChanged
     * writes it, and the pay button reads it.
     */
    private String PayWay = "";//支付方式
    private LinearLayout the_money_price_lay;
    private TextView the_money_price;
    /**
     * Set only from a positive "money_price" extra. When positive it replaces sum_int as the
     * amount the K-cash balance is compared against, and it is shown in its own row.
     */
    private float moneyPrice = 0;//用于与K现金进行对比的价格
    /*----------------K现金------------------*/
    private float the_money = 0;
    private TextView kmoney_tv;
    private TextView price_2;
    private TextView price_decimal_part_2;
    /**
     * Order total as a float, parsed from sum in initview and used by the toggle listener as the
     * default comparison amount.
     */
    private float sum_int = 0;
    /**
     * Sent as "mtype" by getConfirmPayment; the toggle sets 1 when it is switched on with a
     * positive balance, and 2 otherwise.
     */
    private int mtype = 2;//支付类型：1K现金 2现金
    private ToggleButton mTogBtn;
    /**
     * Becomes false when the K-cash balance covers the whole amount. The method rows then ignore
     * clicks, and the pay button sends method "2" whatever was selected.
     */
    private boolean pay_bool = true;//true 切换其他支付方式 false 不能切换
    /**
     * Handed to WXPay; a message with what == 1 closes this screen, and any other message is
     * ignored.
     */
    Handler finishHandler = new Handler() {
        public void handleMessage(Message msg) {// 将该线程的数据传到主线程的handler
            switch (msg.what) {
                case 1:
                    finish();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    // 支付宝支付结果：9000 为支付成功，其余跳转失败页面
    Handler payResultHandler = new Handler() {
        // Handed to Pay. For what == 1, msg.obj must be a Map that PayResult can read the result
        // status from.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    String resultStatus = new PayResult((Map) msg.obj).getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Intent resault = new Intent(PayWayActivity.this, PayResultsEntryActivity.class);
                        resault.putExtra("type", "1");
                        // The "from" extra for the result page comes from the "TopUp_Order"
                        // preference that startIntent wrote: "TopUp" gives "2", "vouchers" gives
                        // "3", and anything else ("goods" or "") gives "1". The same mapping is
                        // repeated in every result path below.
                        String topval = PreferenceHelper.getMyPreference().getSetting().getString("TopUp_Order", "");
                        if (topval != null && topval.equals("TopUp")) {
                            resault.putExtra("from", "2");
                        } else if (topval != null && topval.equals("vouchers")) {
                            resault.putExtra("from", "3");
                        } else {
                            resault.putExtra("from", "1");
                        }
                        startActivity(resault);
                    } else {
                        // Any status other than "9000", including a missing one, opens the result
                        // page with type "2".
                        Intent resault = new Intent(PayWayActivity.this, PayResultsEntryActivity.class);
                        resault.putExtra("type", "2");
                        String topval = PreferenceHelper.getMyPreference().getSetting().getString("TopUp_Order", "");
                        if (topval != null && topval.equals("TopUp")) {
                            resault.putExtra("from", "2");
                        } else if (topval != null && topval.equals("vouchers")) {
                            resault.putExtra("from", "3");
                        } else {
                            resault.putExtra("from", "1");
                        }
                        startActivity(resault);
                        if (TextUtils.equals(resultStatus, "8000")) {
                        }
                    }
                    // Runs after either result page starts, so going back from the result page
                    // does not return here.
                    finish();
                    break;
                }
            }
        }
    };

    /**
     * @param Payway 6翼支付 4微信 3支付宝 2小零钱 1货到付款
     * @MethodName TextViewChanged
     * @Description 切换支付方式的选中图标
     */
    private void TextViewChanged(String Payway) {
        // Every icon is reset first so that at most one row ever shows as selected.
        wechat_the_selected.setImageResource(R.drawable.gwc_wxz2x);
        alipay_the_selected.setImageResource(R.drawable.gwc_wxz2x);
        small_the_selected.setImageResource(R.drawable.gwc_wxz2x);
        small_the_selected.setImageResource(R.drawable.gwc_wxz2x);
        cash_the_selected.setImageResource(R.drawable.gwc_wxz2x);
        bestpay_the_selected.setImageResource(R.drawable.gwc_wxz2x);
        // A switch on a String throws NullPointerException for null, so callers pass "" to clear
        // the selection, which hits the default branch.
        switch (Payway) {
            case "6":
                bestpay_the_selected.setImageResource(R.drawable.gwc_xz2x);
                PayWay = "6";
                break;
            case "4":
                wechat_the_selected.setImageResource(R.drawable.gwc_xz2x);
                PayWay = "4";
                break;
            case "3":
                alipay_the_selected.setImageResource(R.drawable.gwc_xz2x);
                PayWay = "3";
                break;
            case "2":
                small_the_selected.setImageResource(R.drawable.gwc_xz2x);
                PayWay = "2";
                break;
            case "1":
                cash_the_selected.setImageResource(R.drawable.gwc_xz2x);
                PayWay = "1";
                break;
            default:
                PayWay = "";
                break;
        }
    }

    /**
     * @MethodName initview
     * @Description 初始化
     */
    private void initview() {
        // Every lookup below needs the views inflated by setContentView in onCreate, which runs
        // before this method.
        layout = findViewById(R.id.address_detail_layout);
        left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
        title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText(getResources().getString(R.string.order_payment));
        price = (TextView) findViewById(R.id.price);
        price_decimal_part = (TextView) findViewById(R.id.price_decimal_part);
        line_lay = (TextView) findViewById(R.id.line_lay);
        wechat_payment_lay = (RelativeLayout) findViewById(R.id.wechat_payment_lay);
        alipay_payment_lay = (RelativeLayout) findViewById(R.id.alipay_payment_lay);
        small_change_lay = (RelativeLayout) findViewById(R.id.small_change_lay);
        cash_on_delivery_lay = (RelativeLayout) findViewById(R.id.cash_on_delivery_lay);
        bestpay_payment_lay = (RelativeLayout) findViewById(R.id.bestpay_payment_lay);

        wechat_the_selected = (ImageView) findViewById(R.id.wechat_the_selected);
        alipay_the_selected = (ImageView) findViewById(R.id.alipay_the_selected);
        small_the_selected = (ImageView) findViewById(R.id.small_the_selected);
        cash_the_selected = (ImageView) findViewById(R.id.cash_the_selected);
        bestpay_the_selected = (ImageView) findViewById(R.id.bestpay_the_selected);
        kmoney_tv = (TextView) findViewById(R.id.kmoney_tv);
        price_2 = (TextView) findViewById(R.id.price_2);
        price_decimal_part_2 = (TextView) findViewById(R.id.price_decimal_part_2);
        mTogBtn = (ToggleButton) findViewById(R.id.mTogBtn);
        immediately_topay_title = (TextView) findViewById(R.id.immediately_topay_title);

        // The small-change row is hidden here and again in getPayWay whatever the server returns,
        // so the user never selects method "2" directly.
        small_change_lay.setVisibility(View.GONE);
        the_money_price_lay = (LinearLayout) findViewById(R.id.the_money_price_lay);
        the_money_price = (TextView) findViewById(R.id.the_money_price);
        // The separate comparison price is shown only when a positive "money_price" extra arrived.
        if (moneyPrice > 0) {
            the_money_price_lay.setVisibility(View.VISIBLE);
            the_money_price.setText(getResources().getString(R.string.currency_symbol) + Constant.decimalFormat.format(moneyPrice));
        } else {
            the_money_price_lay.setVisibility(View.GONE);
        }

        // Example: sum "12.5" gives sum_int 12.5 and priceText 12, so "12" is shown and the
        // fraction digits come from ServiceUtils.floatTakeDecimal(12.5, 12). price_2 starts out
        // equal to price and then shows the amount left after the deduction.
        sum_int = Float.parseFloat(sum);
        int priceText = (int) Math.floor(sum_int);
        price.setText(priceText + "");
        price_decimal_part.setText("." + ServiceUtils.floatTakeDecimal(sum_int, priceText));
        price_2.setText(priceText + "");
        price_decimal_part_2.setText("." + ServiceUtils.floatTakeDecimal(sum_int, priceText));
        // The deduction label shows the K-cash balance formatted with Constant.decimalFormat.
        kmoney_tv.setText(String.format(getResources().getString(R.string.tne_kmoney_deduction), Constant.decimalFormat.format(the_money)));

        // Recomputes the payable amount whenever the deduction toggle changes. Example: sum 50 and
        // balance 20; switched on gives 50 - 20 = 30 on price_2 with mtype 1. With a balance of
        // 60, 60 >= 50, so the selection is cleared, pay_bool becomes false and "0.00" is shown.
        // Switched off, the deduction is 0 and the full amount comes back.
        mTogBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            @Instrumented
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                VdsAgent.onCheckedChanged(this, buttonView, isChecked);
                // With no balance the toggle is pushed back to unchecked. CompoundButton calls
                // this listener again only if the state actually changes, and that second call
                // takes this same branch without changing state, so it stops.
                if (the_money > 0) {
                    float kmoneyVAL;
                    float pirce_int = sum_int;
                    if (isChecked) {
                        kmoneyVAL = the_money;
                        mtype = 1;
                    } else {
                        kmoneyVAL = 0;
                        mtype = 2;
                        pay_bool = true;
                    }
                    //有用于对比的价格时 用此价格进行对比
                    if (moneyPrice > 0) {
                        pirce_int = moneyPrice;
                    }
                    // Strictly less than: a balance equal to the amount, such as 30 against 30,
                    // counts as covering it and disables the other methods.
                    if (kmoneyVAL < pirce_int) {//能够支付
                        float pricstr = pirce_int - kmoneyVAL;
                        pay_bool = true;
                        // The floored integer part and the remainder are split as in the initial
                        // display; for example 30.5 shows "30" plus the fraction from
                        // floatTakeDecimal.
                        int pricstrVal = (int) Math.floor(pricstr);
                        price_2.setText(pricstrVal + "");
                        price_decimal_part_2.setText("." + ServiceUtils.floatTakeDecimal(pricstr, pricstrVal));
                    } else {//不能支付
                        // Clears PayWay, so a method picked earlier cannot be sent once K-cash
                        // covers the amount.
                        TextViewChanged("");
                        pay_bool = false;
                        price_2.setText("0");
                        price_decimal_part_2.setText(".00");
                    }
                } else {
                    mTogBtn.setChecked(false);
                    mtype = 2;
                    pay_bool = true;
                }
            }
        });

        // All clicks, including the back button and the pay button, go to onClick in this class.
        left_return_btn.setOnClickListener(this);
        wechat_payment_lay.setOnClickListener(this);
        alipay_payment_lay.setOnClickListener(this);
        small_change_lay.setOnClickListener(this);
        cash_on_delivery_lay.setOnClickListener(this);
        bestpay_payment_lay.setOnClickListener(this);
        immediately_topay_title.setOnClickListener(this);
    }

    /**
     * @param oid   订单id
     * @param ocode 订单code
     * @MethodName changePaymentTask
     * @Description 小零钱支付请求
     */
    public void changePaymentTask(String oid, String ocode) {
        // Pays with the small-change balance once an order or recharge record exists. Called from
        // getConfirmPayment (voucher flow) and getRechargeBeans (recharge flow).
        Map<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("token", Database.USER_MAP.get("token"));
        parameterMap.put("oid", oid);
        parameterMap.put("ocode", ocode);
        // putAll runs after token, oid and ocode, so any common parameter with the same key
        // overrides them. The "interface" entry is put afterwards, so it always wins.
        parameterMap.putAll(HttpRequest.getRequestParameters());
        // "2" (recharge) and "5" (voucher) pick different interfaces; for any other value no
        // "interface" entry is added here.
        if (from.equals("2")) {
            parameterMap.put("interface", HttpURL.Interface67);
        } else if (from.equals("5")) {
            parameterMap.put("interface", HttpURL.Interface_moneyPay);
        }
        String paramsStr = JsonHelper.toJson(parameterMap);
        final PublicGetTask task = new PublicGetTask("",
                PayWayActivity.this, (ViewGroup) layout,
                paramsStr);
        task.execute(new TaskCallback[]{new TaskCallback() {

            @Override
            public void onFailed() {
                // A failed request opens the result page with type "2", with "from" mapped from
                // TopUp_Order.
                Intent resault = new Intent(PayWayActivity.this, PayResultsEntryActivity.class);
                resault.putExtra("type", "2");
                String topval = PreferenceHelper.getMyPreference().getSetting().getString("TopUp_Order", "");
                if (topval != null && topval.equals("TopUp")) {
                    resault.putExtra("from", "2");
                } else if (topval != null && topval.equals("vouchers")) {
                    resault.putExtra("from", "3");
                } else {
                    resault.putExtra("from", "1");
                }
                startActivity(resault);
                finish();
            }

            @Override
            public void onSucceed() {
                // Only code 1000 opens the success page. Codes 1003 and 1001 show the havenot_gold
                // message, and every other code opens the failure page.
                if (task.code == 1000) {
                    Intent resault = new Intent(PayWayActivity.this, PayResultsEntryActivity.class);
                    resault.putExtra("type", "1");
                    String topval = PreferenceHelper.getMyPreference().getSetting().getString("TopUp_Order", "");
                    if (topval != null && topval.equals("TopUp")) {
                        resault.putExtra("from", "2");
                    } else if (topval != null && topval.equals("vouchers")) {
                        resault.putExtra("from", "3");
                    } else {
                        resault.putExtra("from", "1");
                    }
                    startActivity(resault);
                } else {
                    if (task.code == 1003 || task.code == 1001) {
                        Toast toast = Toast.makeText(PayWayActivity.this, getResources().getString(R.string.havenot_gold), Toast.LENGTH_SHORT);
                        if (!(toast instanceof Toast)) {
                            toast.show();
                        } else {
                            VdsAgent.showToast(toast);
                        }
                    } else {
                        Intent resault = new Intent(PayWayActivity.this, PayResultsEntryActivity.class);
                        resault.putExtra("type", "2");
                        String topval = PreferenceHelper.getMyPreference().getSetting().getString("TopUp_Order", "");
                        if (topval != null && topval.equals("TopUp")) {
                            resault.putExtra("from", "2");
                        } else if (topval != null && topval.equals("vouchers")) {
                            resault.putExtra("from", "3");
                        } else {
                            resault.putExtra("from", "1");
                        }
                        startActivity(resault);
                    }
                }
                // Runs on every onSucceed branch, including the message-only one, so the screen
                // closes after any server reply.
                finish();
            }
        }});
    }

    /**
     * @param oid   订单ID oid
     * @param Type  6.翼支付 4.微信 3.支付宝 2.小零钱 1.货到付款
     * @param mType 1.K现金 2.现金
     * @MethodName getConfirmPayment
     * @Description 发送数据将支付方式等
     */
    public void getConfirmPayment(String oid, final String Type, final int mType) {
        // The map holds Objects because mtype is an int; it is serialized together with the
        // strings by JsonHelper.toJson.
        Map<String, Object> parameterMap = new HashMap<String, Object>();
        parameterMap.put("token", Database.USER_MAP.get("token"));
        parameterMap.put("oid", oid);
        parameterMap.put("paytype", Type);
        parameterMap.put("mtype", mType);
        parameterMap.putAll(HttpRequest.getRequestParameters());
        // The voucher flow ("5") uses its own interface, and every other flow uses Interface18.
        if (from.equals("5")) {
            parameterMap.put("interface", HttpURL.Interface_payVoucherOrder);
        } else {
            parameterMap.put("interface", HttpURL.Interface18);
        }
        String paramsStr = JsonHelper.toJson(parameterMap);
        final PublicGetMapTask task = new PublicGetMapTask("",
                PayWayActivity.this, (ViewGroup) layout,
                paramsStr);
        task.execute(new TaskCallback[]{new TaskCallback() {

            @Override
            public void onFailed() {
                Toast toast = Toast.makeText(PayWayActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT);
                if (!(toast instanceof Toast)) {
                    toast.show();
                } else {
                    VdsAgent.showToast(toast);
                }
            }

            @Override
            public void onSucceed() {
                // Success needs code 1000 and a non-empty mapLIST; anything else shows the failure
                // message and keeps the screen open.
                if (task.code == 1000 && task.mapLIST != null && task.mapLIST.size() != 0) {
                    String oid = "";
                    String ocode = "";
                    String sum = "";
                    // Default item name and description used when the server omits them or sends
                    // an empty value; they are passed to Pay and BestPay.
                    String gname = "商品名称";
                    String desc = "商品描述";
                    // The oid here shadows the parameter, so the server's oid is what is passed
                    // on; it stays "" when the response has none.
                    if (task.mapLIST.get("oid") != null && !task.mapLIST.get("oid").equals("")) {
                        oid = task.mapLIST.get("oid").toString();
                    }
                    // Written even when oid is empty. onCreate resets this key to "" each time the
                    // screen is created.
                    PreferenceHelper.getMyPreference().getEditor().putString("Callback_Order_ID", oid).commit();
                    if (task.mapLIST.get("ocode") != null && !task.mapLIST.get("ocode").equals("")) {
                        ocode = task.mapLIST.get("ocode").toString();
                    }
                    if (task.mapLIST.get("sum") != null && !task.mapLIST.get("sum").equals("")) {
                        sum = task.mapLIST.get("sum").toString();
                    }
                    if (task.mapLIST.get("gname") != null && !task.mapLIST.get("gname").equals("")) {
                        gname = task.mapLIST.get("gname").toString();
                    }
                    if (task.mapLIST.get("desc") != null && !task.mapLIST.get("desc").equals("")) {
                        desc = task.mapLIST.get("desc").toString();
                    }
                    // Passed to every payment wrapper: "5" for vouchers, "1" for any other flow
                    // that reaches here.
                    String from_type = "1";
                    if (from.equals("5")) {
                        from_type = "5";
                    }
                    // WXPay gets the order id and finishHandler, Pay gets the order code and
                    // payResultHandler, and BestPay gets the order code, name, description and
                    // amount without a handler.
                    if (Type.equals("4")) {//微信
                        new WXPay(PayWayActivity.this, finishHandler, oid, from_type).toPay();
                    } else if (Type.equals("3")) {//支付宝
                        new Pay(PayWayActivity.this, payResultHandler, ocode, gname, desc, sum, from_type).toPay();
                    } else if (Type.equals("6")) {//翼支付
                        new BestPay(PayWayActivity.this, ocode, gname, desc, sum, from_type).toPay();
                    } else if (Type.equals("2")) {//小零钱支付
                        // Method "2" does something only when mType is 1 (K-cash): vouchers go on
                        // to changePaymentTask, and other orders open the success page with from
                        // "1" without reading TopUp_Order. With mType 2 nothing happens and the
                        // screen stays open.
                        if (mType == 1) {
                            if (from.equals("5")) {//购物券充值支付
                                changePaymentTask(oid, ocode);
                            } else {
                                Intent resault = new Intent(PayWayActivity.this, PayResultsEntryActivity.class);
                                resault.putExtra("type", "1");
                                resault.putExtra("from", "1");
                                startActivity(resault);
                                finish();
                            }
                        }
                    } else {//货到付款
                        // Any other method, such as "1", counts as done once the order is
                        // confirmed: the order submitted message is shown and the screen closes.
                        Toast toast = Toast.makeText(PayWayActivity.this, getResources().getString(R.string.order_submitted_successfully), Toast.LENGTH_SHORT);
                        if (!(toast instanceof Toast)) {
                            toast.show();
                        } else {
                            VdsAgent.showToast(toast);
                        }
                        finish();
                    }
                } else {
                    Toast toast = Toast.makeText(PayWayActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT);
                    if (!(toast instanceof Toast)) {
                        toast.show();
                    } else {
                        VdsAgent.showToast(toast);
                    }
                }
            }
        }});
    }


    /**
     * @MethodName getPayWay
     * @Description 获取支付方式
     */
    public void getPayWay() {
        // Asks the server which methods are enabled and shows or hides the rows to match. It runs
        // from onStart, so the rows are refreshed each time the screen starts.
        Map<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("type", "1");
        parameterMap.putAll(HttpRequest.getRequestParameters());
        parameterMap.put("interface", HttpURL.Interface47);
        String paramsStr = JsonHelper.toJson(parameterMap);
        final PublicGetMapTask task = new PublicGetMapTask("",
                PayWayActivity.this, (ViewGroup) layout,
                paramsStr);
        task.execute(new TaskCallback[]{new TaskCallback() {

            @Override
            public void onFailed() {
                Toast toast = Toast.makeText(PayWayActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT);
                if (!(toast instanceof Toast)) {
                    toast.show();
                } else {
                    VdsAgent.showToast(toast);
                }
            }

            @Override
            public void onSucceed() {
                if (task.code == 1000 && task.mapLIST != null && task.mapLIST.size() != 0) {
                    // With no "paytype" in the response, the rows keep their current visibility.
                    if (task.mapLIST.get("paytype") != null && !task.mapLIST.get("paytype").equals("")) {
                        String payWay = (task.mapLIST.get("paytype").toString());
                        // A substring test on the method list. For example "1,3,4" shows the
                        // WeChat, Alipay and cash-on-delivery rows and hides BestPay, because "6"
                        // is missing.
                        if (payWay.indexOf("4") != -1) {//微信
                            wechat_payment_lay.setVisibility(View.VISIBLE);
                        } else {
                            wechat_payment_lay.setVisibility(View.GONE);
                        }
                        if (payWay.indexOf("3") != -1) {//支付宝
                            alipay_payment_lay.setVisibility(View.VISIBLE);
                        } else {
                            alipay_payment_lay.setVisibility(View.GONE);
                        }

                        // Recharge, "3" and voucher flows never show BestPay, whatever the server
                        // allows.
                        if (from.equals("2") || from.equals("3") || from.equals("5")) {//翼支付（生活充值购物券不展示）
                            bestpay_payment_lay.setVisibility(View.GONE);
                        } else {
                            if (payWay.indexOf("6") != -1) {
                                bestpay_payment_lay.setVisibility(View.VISIBLE);
                            } else {
                                bestpay_payment_lay.setVisibility(View.GONE);
                            }
                        }
                        small_change_lay.setVisibility(View.GONE);
                        if (from.equals("2") || from.equals("3") || from.equals("5")) {//货到付款（生活充值购物券不展示）
                            cash_on_delivery_lay.setVisibility(View.GONE);
                            // The separator line is shown and hidden together with the
                            // cash-on-delivery row.
                            line_lay.setVisibility(View.GONE);
                        } else {
                            if (payWay.indexOf("1") != -1) {
                                cash_on_delivery_lay.setVisibility(View.VISIBLE);
                                line_lay.setVisibility(View.VISIBLE);
                            } else {
                                cash_on_delivery_lay.setVisibility(View.GONE);
                                line_lay.setVisibility(View.GONE);
                            }
                        }
                    }
                } else {
                    Toast toast = Toast.makeText(PayWayActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT);
                    if (!(toast instanceof Toast)) {
                        toast.show();
                    } else {
                        VdsAgent.showToast(toast);
                    }
                }
            }
        }});
    }


    /**
     * @MethodName getRechargeBeans
     * @Description 会员充值
     */
    public void getRechargeBeans(String beans, final String money, String cid, final String Type) {
        // Creates a membership recharge record and then starts the payment. startIntent calls it
        // only when from is "2", so changePaymentTask uses Interface67 from here.
        Map<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("token", Database.USER_MAP.get("token"));
        parameterMap.put("beans", beans);
        parameterMap.put("money", money);
        parameterMap.put("cid", cid);
        parameterMap.put("paytype", Type);
        parameterMap.putAll(HttpRequest.getRequestParameters());
        parameterMap.put("interface", HttpURL.Interface66);
        String paramsStr = JsonHelper.toJson(parameterMap);
        final PublicGetMapTask task = new PublicGetMapTask("",
                PayWayActivity.this, (ViewGroup) layout,
                paramsStr);
        task.execute(new TaskCallback[]{new TaskCallback() {

            @Override
            public void onFailed() {
                Toast toast = Toast.makeText(PayWayActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT);
                if (!(toast instanceof Toast)) {
                    toast.show();
                } else {
                    VdsAgent.showToast(toast);
                }
            }

            @Override
            public void onSucceed() {
                if (task.code == 1000 && task.mapLIST != null && task.mapLIST.size() != 0) {
                    String oid = "";//订单ID
                    String recharge_code = "";//code
                    if (task.mapLIST.get("oid") != null && !task.mapLIST.get("oid").equals("")) {
                        oid = task.mapLIST.get("oid").toString();
                    }
                    if (task.mapLIST.get("recharge_code") != null && !task.mapLIST.get("recharge_code").equals("")) {
                        recharge_code = (task.mapLIST.get("recharge_code").toString());
                    }
                    // WXPay and Pay are given "2" as the flow type. Pay uses recharge_code as the
                    // order code and the requested money as the amount.
                    if (Type.equals("4")) {//微信
                        new WXPay(PayWayActivity.this, finishHandler, oid, "2").toPay();
                    } else if (Type.equals("3")) {//支付宝
                        new Pay(PayWayActivity.this, payResultHandler, recharge_code, "充值", "充值豆子", money, "2").toPay();
                    } else if (Type.equals("2")) {//小零钱支付
                        // Small change (method "2", which the pay button sends when K-cash covers
                        // the amount) pays the new recharge record directly.
                        changePaymentTask(oid, recharge_code);
                    } else {
                        // Methods without a recharge path, such as "6" or "1", only show the
                        // failure message.
                        Toast toast = Toast.makeText(PayWayActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT);
                        if (!(toast instanceof Toast)) {
                            toast.show();
                        } else {
                            VdsAgent.showToast(toast);
                        }
                    }
                } else {
                    Toast toast = Toast.makeText(PayWayActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT);
                    if (!(toast instanceof Toast)) {
                        toast.show();
                    } else {
                        VdsAgent.showToast(toast);
                    }
                }
            }
        }});
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // RESULT_OK opens the success page; any other code opens the failure page.
            // A null data intent is ignored and leaves the screen open.
            if (resultCode == RESULT_OK) {
                // The result page opened here also gets "from" mapped from TopUp_Order, as in the
                // other result paths.
                Intent resault = new Intent(this, PayResultsEntryActivity.class);
                resault.putExtra("type", "1");
                String topval = PreferenceHelper.getMyPreference().getSetting().getString("TopUp_Order", "");
                if (topval != null && topval.equals("TopUp")) {
                    resault.putExtra("from", "2");
                } else if (topval != null && topval.equals("vouchers")) {
                    resault.putExtra("from", "3");
                } else {
                    resault.putExtra("from", "1");
                }
                startActivity(resault);
            } else {
                Intent resault = new Intent(this, PayResultsEntryActivity.class);
                resault.putExtra("type", "2");
                String topval = PreferenceHelper.getMyPreference().getSetting().getString("TopUp_Order", "");
                if (topval != null && topval.equals("TopUp")) {
                    resault.putExtra("from", "2");
                } else if (topval != null && topval.equals("vouchers")) {
                    resault.putExtra("from", "3");
                } else {
                    resault.putExtra("from", "1");
                }
                startActivity(resault);
            }
            finish();
        }
    }

    /*-------------------------------------------点击事件----------------------------------------------------------*/
    @Override
    @Instrumented
    public void onClick(View v) {
        // The analytics hook runs before the click is handled.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.left_return_btn://返回
                // Back asks for confirmation through showAlertDialog instead of closing at once.
                ServiceUtils.ButtonClickZoomInAnimation(left_return_btn, 0.85f);
                showAlertDialog();
                break;
            case R.id.wechat_payment_lay://微信
                // Ignored while K-cash covers the amount, so no other method can be selected.
                if (pay_bool) {
                    ServiceUtils.ButtonClickZoomInAnimation(wechat_payment_lay, 0.98f);
                    TextViewChanged("4");
                }
                break;
            case R.id.alipay_payment_lay://支付宝
                if (pay_bool) {
                    ServiceUtils.ButtonClickZoomInAnimation(alipay_payment_lay, 0.98f);
                    TextViewChanged("3");
                }
                break;
            case R.id.bestpay_payment_lay://翼支付
                if (pay_bool) {
                    ServiceUtils.ButtonClickZoomInAnimation(bestpay_payment_lay, 0.98f);
                    TextViewChanged("6");
                }
                break;
            case R.id.small_change_lay://小零钱
                if (pay_bool) {
                    ServiceUtils.ButtonClickZoomInAnimation(small_change_lay, 0.98f);
                    TextViewChanged("2");
                }
                break;
            case R.id.cash_on_delivery_lay://货到付款
                if (pay_bool) {
                    ServiceUtils.ButtonClickZoomInAnimation(cash_on_delivery_lay, 0.98f);
                    TextViewChanged("1");
                }
                break;
            case R.id.immediately_topay_title://立即支付
                // The animation runs even when pay_bool is false; only the payment request depends
                // on it.
                ServiceUtils.ButtonClickZoomInAnimation(immediately_topay_title, 0.98f);
                // Each known code is passed through unchanged; with nothing selected the user is
                // only asked to choose a method.
                if (pay_bool) {
                    if (PayWay.equals("4")) {
                        startIntent(oid, "4");
                    } else if (PayWay.equals("3")) {
                        startIntent(oid, "3");
                    } else if (PayWay.equals("6")) {
                        startIntent(oid, "6");
                    } else if (PayWay.equals("2")) {
                        startIntent(oid, "2");
                    } else if (PayWay.equals("1")) {
                        startIntent(oid, "1");
                    } else {
                        Toast toast = Toast.makeText(PayWayActivity.this, getResources().getString(R.string.please_select_payment_method), Toast.LENGTH_SHORT);
                        if (!(toast instanceof Toast)) {
                            toast.show();
                        } else {
                            VdsAgent.showToast(toast);
                        }
                    }
                } else {
                    // When K-cash covers the amount, method "2" is sent with the current mtype,
                    // normally 1. In getConfirmPayment that opens the success page or, for
                    // vouchers, goes to changePaymentTask; in the recharge flow it goes to
                    // changePaymentTask.
                    startIntent(oid, "2");
                }
                break;
        }
    }


    /**
     * Reads the extras before initview, because initview uses sum, the_money and moneyPrice.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payway_layout);
        ActivityUtils.setStatusBarBackgroundColor(this, Database.colorvalue_white);
        // Each extra replaces its field's default only when it is present and not empty.
        if (getIntent().getStringExtra("from") != null && !getIntent().getStringExtra("from").equals("")) {//来源 2会员充值 5购物券
            from = getIntent().getStringExtra("from");
        }
        if (getIntent().getStringExtra("oid") != null && !getIntent().getStringExtra("oid").equals("")) {//订单ID
            oid = getIntent().getStringExtra("oid");
        }
        if (getIntent().getStringExtra("sum") != null && !getIntent().getStringExtra("sum").equals("")) {//订单金额
            sum = getIntent().getStringExtra("sum");
        }
        if (getIntent().getStringExtra("beans") != null && !getIntent().getStringExtra("beans").equals("")) {//充值豆子
            beans = getIntent().getStringExtra("beans");
        }
        if (getIntent().getStringExtra("cid") != null && !getIntent().getStringExtra("cid").equals("")) {//会员充值记录ID
            cid = getIntent().getStringExtra("cid");
        }
        // A non-numeric "kmoney" throws NumberFormatException; zero or negative values leave
        // the_money at 0, which disables the toggle.
        if (getIntent().getStringExtra("kmoney") != null && !getIntent().getStringExtra("kmoney").equals("")) {
            String theMoney = getIntent().getStringExtra("kmoney");
            if (theMoney != null && !theMoney.equals("")) {
                if (Float.parseFloat(theMoney) > 0) {
                    the_money = Float.parseFloat(theMoney);
                }
            }
        }
        // Same rule as the balance: only a positive "money_price" is kept.
        if (getIntent().getStringExtra("money_price") != null && !getIntent().getStringExtra("money_price").equals("")) {
            String the_money_price = getIntent().getStringExtra("money_price");
            if (the_money_price != null && !the_money_price.equals("")) {
                if (Float.parseFloat(the_money_price) > 0) {
                    moneyPrice = Float.parseFloat(the_money_price);
                }
            }
        }
        // Both keys are reset before anything can be paid, so a result path that runs before
        // startIntent writes a new value maps "" to from "1".
        PreferenceHelper.getMyPreference().getEditor().putString("Callback_Order_ID", "").commit();
        PreferenceHelper.getMyPreference().getEditor().putString("TopUp_Order", "").commit();
        initview();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs every time the activity becomes visible again, so the method list is
        // fetched again after returning from another activity.
        getPayWay();
    }

    /**
     * The positive button only dismisses the dialog and keeps the user on the screen; the negative
     * button dismisses it and closes the screen.
     */
    public void showAlertDialog() {
        CustomDialogNoTitle.Builder builder = new CustomDialogNoTitle.Builder(
                this);
        builder.setMessage(getResources().getString(R.string.abandon_payment));
        builder.setPositiveButton(getResources().getString(R.string.continue_topay),
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.confirm_leave),
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        dialog.dismiss();
                        finish();
                    }
                });
        builder.create().show();
    }

    /**
     * @param orderID 订单ID
     * @param Type    6.翼支付 4.微信 3.支付宝 2.小零钱 1.货到付款
     * @MethodName startIntent
     * @Description 请求数据跳转页面
     */
    public void startIntent(String orderID, String Type) {
        // Payment needs a non-empty login token. Without one, the login screen opens and this
        // screen stays in place.
        if (Database.USER_MAP != null && !Database.USER_MAP.equals("")
                && Database.USER_MAP.get("token") != null
                && !Database.USER_MAP.get("token").equals("")) {
            if (from.equals("2")) {//会员充值
                // Written before the request so that the result paths can later map "TopUp" to
                // from "2".
                PreferenceHelper.getMyPreference().getEditor().putString("TopUp_Order", "TopUp").commit();
                getRechargeBeans(beans, sum, cid, Type);
            } else {
                if (from.equals("5")) {
                    PreferenceHelper.getMyPreference().getEditor().putString("TopUp_Order", "vouchers").commit();
                } else {
                    // Every flow other than recharge and voucher is recorded as "goods", which the
                    // result paths map to from "1".
                    PreferenceHelper.getMyPreference().getEditor().putString("TopUp_Order", "goods").commit();
                }
                // Passes the mtype field as set by the deduction toggle, 2 unless K-cash is
                // switched on.
                getConfirmPayment(orderID, Type, mtype);
            }
        } else {//进入登录界面
            startActivity(new Intent(this, LoginActivity.class));
        }
    }
}
