/*
 * Lets the user pay for a top-up order. It reads order details from the launching intent, shows
 * the amount and the available payment rows, submits the order to the server, and hands the
 * returned ids to a payment class. The from extra drives almost every branch: how the amount is
 * shown, whether allowed payment types are fetched in onStart, which request fields and interface
 * constant are sent, and the fallback item label. A click on a payment row goes through
 * startIntent, which checks login and amount before submitOrdersTask posts the order. Its success
 * callback starts WXPay or Pay, whose results come back through finishHandler or payResultHandler,
 * and both of those close the activity.
 */
package com.belrerel.store.ui.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.common.util.PreferenceHelper;
import com.belrerel.store.constant.Constant;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetMapTask;
import com.belrerel.store.sdk.alipay.Pay;
import com.belrerel.store.sdk.alipay.PayResult;
import com.belrerel.store.sdk.publicmethod.EditTextHideAndShowKeyboardUtils;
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
 * Registered in initview as the click listener for the back button and all four payment rows, so
 * onClick dispatches on the view id.
 */
@SuppressLint("HandlerLeak")
public class PayWayStyleActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Of the four payment rows, only the alipay row starts visible, and getPayWay can reveal the
     * wechat row. The small-change and cash-on-delivery rows stay hidden on every path and only
     * animate when clicked.
     */
    private RelativeLayout left_return_btn, wechat_payment_lay, alipay_payment_lay,
            small_change_lay, cash_on_delivery_lay;
    /**
     * Container passed to PublicGetMapTask as its ViewGroup for both server requests.
     */
    private View layout;
    private TextView title_name, order_amount_title, yuan, price, price_decimal_part, line_lay;
    private LinearLayout order_amount;
    /**
     * Editable amount, shown only when from is "1". Its text replaces the money field when the
     * alipay row is clicked.
     */
    private EditText amount_money;

    /**
     * Launch extras, each left as the empty string when missing or empty, so the equals calls on
     * them never see null. usernumber is sent as phone or account, much as flow, and itemId as
     * itemId or wid.
     */
    private String from = "", usernumber = "", money = "", much = "", family = "", itemId = "", itemName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payway_style_layout);
        ActivityUtils.setStatusBarBackgroundColor(this, Database.colorvalue_white);

        // Each extra is copied only when present and non-empty; otherwise the empty-string default
        // stays.
        if (getIntent().getStringExtra("from") != null && !getIntent().getStringExtra("from").equals("")) {
            from = getIntent().getStringExtra("from");
        }
        if (getIntent().getStringExtra("usernumber") != null && !getIntent().getStringExtra("usernumber").equals("")) {
            usernumber = getIntent().getStringExtra("usernumber");
        }
        if (getIntent().getStringExtra("money") != null && !getIntent().getStringExtra("money").equals("")) {
            money = getIntent().getStringExtra("money");
        }
        if (getIntent().getStringExtra("much") != null && !getIntent().getStringExtra("much").equals("")) {
            much = getIntent().getStringExtra("much");
        }
        if (getIntent().getStringExtra("family") != null && !getIntent().getStringExtra("family").equals("")) {
            family = getIntent().getStringExtra("family");
        }
        if (getIntent().getStringExtra("itemId") != null && !getIntent().getStringExtra("itemId").equals("")) {
            itemId = getIntent().getStringExtra("itemId");
        }
        if (getIntent().getStringExtra("itemName") != null && !getIntent().getStringExtra("itemName").equals("")) {
            itemName = getIntent().getStringExtra("itemName");
        }

        // Writes the TopUp_Order key with commit, which saves synchronously before the views are
        // set up.
        PreferenceHelper.getMyPreference().getEditor().putString("TopUp_Order", "TopUp").commit();
        initview();
    }

    /**
     * Binds the views, sets the default row visibility and the amount display for the current
     * mode, then attaches the click listener.
     */
    private void initview() {
        layout = findViewById(R.id.address_detail_layout);
        left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
        title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText(getResources().getString(R.string.order_payment));
        order_amount_title = (TextView) findViewById(R.id.order_amount_title);
        yuan = (TextView) findViewById(R.id.yuan);
        order_amount = (LinearLayout) findViewById(R.id.order_amount);
        amount_money = (EditText) findViewById(R.id.amount_money);
        price = (TextView) findViewById(R.id.price);
        price_decimal_part = (TextView) findViewById(R.id.price_decimal_part);
        line_lay = (TextView) findViewById(R.id.line_lay);
        wechat_payment_lay = (RelativeLayout) findViewById(R.id.wechat_payment_lay);
        alipay_payment_lay = (RelativeLayout) findViewById(R.id.alipay_payment_lay);
        small_change_lay = (RelativeLayout) findViewById(R.id.small_change_lay);
        cash_on_delivery_lay = (RelativeLayout) findViewById(R.id.cash_on_delivery_lay);

        // Default visibility offers only the alipay row; for from "15", onStart may change this
        // once the server replies.
        alipay_payment_lay.setVisibility(View.VISIBLE);
        wechat_payment_lay.setVisibility(View.GONE);
        small_change_lay.setVisibility(View.GONE);
        cash_on_delivery_lay.setVisibility(View.GONE);

        // With from "1" the user types the amount; every other mode shows the fixed money extra
        // instead.
        if (from.equals("1")) {
            order_amount_title.setText(getResources().getString(R.string.the_payment_money));
            yuan.setVisibility(View.VISIBLE);
            amount_money.setVisibility(View.VISIBLE);
            order_amount.setVisibility(View.GONE);
        } else {
            order_amount_title.setText(getResources().getString(R.string.order_amount));
            yuan.setVisibility(View.GONE);
            amount_money.setVisibility(View.GONE);
            order_amount.setVisibility(View.VISIBLE);
            // money must parse as a float here. For money "12.5", integers is 12, so price shows
            // "12" and the decimal view shows "." followed by ServiceUtils.floatTakeDecimal(12.5,
            // 12).
            float prices = Float.parseFloat(money);
            int integers = (int) Math.floor(prices);
            price.setText(integers + "");
            price_decimal_part.setText("." + ServiceUtils.floatTakeDecimal(prices, integers));
        }

        left_return_btn.setOnClickListener(this);
        wechat_payment_lay.setOnClickListener(this);
        alipay_payment_lay.setOnClickListener(this);
        small_change_lay.setOnClickListener(this);
        cash_on_delivery_lay.setOnClickListener(this);
    }

    /**
     * 此处根据项目需要监听EditText
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each finger-down the focused view is checked, and the soft keyboard is hidden when
        // the helper reports the touch falls outside it. The event then goes through normal
        // dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (EditTextHideAndShowKeyboardUtils.isShouldHideInput(v, ev)) {
                EditTextHideAndShowKeyboardUtils.hideKeyboard(this, v);
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        // Other actions go straight to the window's views; only if none consumes them does the
        // activity's own onTouchEvent get the event.
        return onTouchEvent(ev);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including a return from another screen, so with from "15" the
        // payment rows are refreshed each time.
        if (from.equals("15")) {
            getPayWay();
        }
    }

    /**
     * Asks the server which payment types are allowed and shows only those rows. type is put
     * before the common request parameters, so a common parameter with the same key would replace
     * it, while interface is put last and always wins.
     */
    public void getPayWay() {
        String name = "";
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "1");

        Map<String, String> postMapParams = HttpRequest.getRequestParameters();
        params.putAll(postMapParams);
        params.put("interface", HttpURL.Interface47);
        String jsonString = JsonHelper.toJson(params);
        final PublicGetMapTask task = new PublicGetMapTask(name, this, (ViewGroup) layout, jsonString);
        task.execute(new TaskCallback() {
            @Override
            public void onSucceed() {
                if (task.code == 1000) {
                    if (task.mapLIST != null && task.mapLIST.size() != 0) {
                        // paytype is matched by substring: a "4" anywhere shows the wechat row and
                        // a "3" anywhere shows the alipay row. So "3,4" shows both and "3" shows
                        // only the alipay row. The line view appears only once a non-empty paytype
                        // arrived.
                        if (task.mapLIST.get("paytype") != null && !task.mapLIST.get("paytype").equals("")) {
                            String paytype = task.mapLIST.get("paytype").toString();
                            if (paytype.indexOf("4") != -1) {
                                wechat_payment_lay.setVisibility(View.VISIBLE);
                            } else {
                                wechat_payment_lay.setVisibility(View.GONE);
                            }
                            if (paytype.indexOf("3") != -1) {
                                alipay_payment_lay.setVisibility(View.VISIBLE);
                            } else {
                                alipay_payment_lay.setVisibility(View.GONE);
                            }
                            small_change_lay.setVisibility(View.GONE);
                            cash_on_delivery_lay.setVisibility(View.GONE);
                            line_lay.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // An empty result map counts as failure: every payment row and the line
                        // are hidden, so no payment row remains clickable.
                        VdsAgent.showToast(Toast.makeText(PayWayStyleActivity.this,
                                getResources().getString(R.string.failure), Toast.LENGTH_SHORT));
                        wechat_payment_lay.setVisibility(View.GONE);
                        alipay_payment_lay.setVisibility(View.GONE);
                        small_change_lay.setVisibility(View.GONE);
                        cash_on_delivery_lay.setVisibility(View.GONE);
                        line_lay.setVisibility(View.GONE);
                    }
                } else {
                    // Any code other than 1000 is handled the same way as an empty map.
                    VdsAgent.showToast(Toast.makeText(PayWayStyleActivity.this,
                            getResources().getString(R.string.failure), Toast.LENGTH_SHORT));
                    wechat_payment_lay.setVisibility(View.GONE);
                    alipay_payment_lay.setVisibility(View.GONE);
                    small_change_lay.setVisibility(View.GONE);
                    cash_on_delivery_lay.setVisibility(View.GONE);
                    line_lay.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailed() {
                // A failed request gets the same toast and hides the same views as a rejected
                // response.
                VdsAgent.showToast(Toast.makeText(PayWayStyleActivity.this,
                        getResources().getString(R.string.failure), Toast.LENGTH_SHORT));
                wechat_payment_lay.setVisibility(View.GONE);
                alipay_payment_lay.setVisibility(View.GONE);
                small_change_lay.setVisibility(View.GONE);
                cash_on_delivery_lay.setVisibility(View.GONE);
                line_lay.setVisibility(View.GONE);
            }
        });
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to the analytics agent before handling it.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.left_return_btn:
                ServiceUtils.ButtonClickZoomInAnimation(left_return_btn, 0.85f);
                // Back asks for confirmation instead of closing at once.
                showAlertDialog();
                break;
            case R.id.wechat_payment_lay:
                ServiceUtils.ButtonClickZoomInAnimation(wechat_payment_lay, 0.98f);
                // payType "4" marks the wechat row. money is passed as the field holds it, which
                // is the money extra since this row only appears for from "15".
                startIntent(usernumber, money, much, "4");
                break;
            case R.id.alipay_payment_lay:
                ServiceUtils.ButtonClickZoomInAnimation(alipay_payment_lay, 0.98f);
                // With from "1" the typed amount is copied into the money field first, so
                // startIntent validates and submitOrdersTask sends what the user entered.
                if (from.equals("1")) {
                    money = amount_money.getText().toString();
                }
                startIntent(usernumber, money, much, "3");
                break;
            // Neither remaining row starts a payment; both only play the press animation.
            case R.id.small_change_lay:
                ServiceUtils.ButtonClickZoomInAnimation(small_change_lay, 0.98f);
                break;
            case R.id.cash_on_delivery_lay:
                ServiceUtils.ButtonClickZoomInAnimation(cash_on_delivery_lay, 0.98f);
                break;
        }
    }

    /**
     * The positive button keeps the user on the page; the negative one dismisses the dialog and
     * finishes the activity.
     */
    public void showAlertDialog() {
        CustomDialogNoTitle.Builder builder = new CustomDialogNoTitle.Builder(this);
        builder.setMessage(getResources().getString(R.string.abandon_payment));
        builder.setPositiveButton(getResources().getString(R.string.continue_topay),
                new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.confirm_leave),
                new DialogInterface.OnClickListener() {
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
     * Checks run before the order request. Without a non-empty token in Database.USER_MAP it opens
     * LoginActivity and sends nothing. With a token it rejects a null, empty, non-numeric or
     * non-positive money with a toast, so "0", "-1" and "abc" stop here while "0.01" goes on to
     * submitOrdersTask.
     */
    public void startIntent(String usernumber, String money, String much, String payType) {
        if (Database.USER_MAP == null
                || Database.USER_MAP.equals("")
                || Database.USER_MAP.get("token") == null
                || Database.USER_MAP.get("token").equals("")) {
            startActivity(new Intent(PayWayStyleActivity.this, LoginActivity.class));
        } else if (money == null || money.equals("") || !isPositiveAmount(money)) {
            VdsAgent.showToast(Toast.makeText(PayWayStyleActivity.this,
                    getResources().getString(R.string.price_zero_submitted_invalid),
                    Toast.LENGTH_SHORT));
        } else {
            submitOrdersTask(usernumber, money, much, payType);
        }
    }

    /**
     * Returns false instead of throwing on text that Float.parseFloat rejects.
     */
    private static boolean isPositiveAmount(String money) {
        try {
            return Float.parseFloat(money) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Posts the order for the current mode and, on success, starts payment. account, money and
     * flow shadow the fields and are captured by the callback as fallbacks for the response
     * values.
     */
    public void submitOrdersTask(final String account, final String money, final String flow, final String payType) {
        String name = "";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", Database.USER_MAP.get("token"));
        params.put("lon", Database.LONGITUDE);
        params.put("lat", Database.LATITUDE);

        // from "4" and "5" send the account as phone, and "5" adds flow. "1" and "7" send account
        // and itemId, and "7" adds num 1. "15" sends only itemId as wid, with no money. Any other
        // from adds nothing here.
        if (from.equals("4")) {
            params.put("phone", account);
            params.put("money", money);
        } else if (from.equals("5")) {
            params.put("phone", account);
            params.put("money", money);
            params.put("flow", flow);
        } else if (from.equals("1")) {
            params.put("account", account);
            params.put("money", money);
            params.put("itemId", itemId);
        } else if (from.equals("7")) {
            params.put("account", account);
            params.put("itemId", itemId);
            params.put("num", 1);
            params.put("money", money);
        } else if (from.equals("15")) {
            params.put("wid", itemId);
        }
        // The common parameters are merged after the mode fields, so on a key clash the common
        // value replaces the mode value.
        Map<String, String> postMapParams = HttpRequest.getRequestParameters();
        params.putAll(postMapParams);

        // The interface is put after the merge so no common parameter can replace it. A from
        // outside these five sends the request without an interface entry.
        if (from.equals("4")) {
            params.put("interface", HttpURL.Interface76);
        } else if (from.equals("5")) {
            params.put("interface", HttpURL.Interface78);
        } else if (from.equals("1")) {
            params.put("interface", HttpURL.Interface80);
        } else if (from.equals("7")) {
            params.put("interface", HttpURL.Interface81);
        } else if (from.equals("15")) {
            params.put("interface", HttpURL.Interface_addMoneyOrder);
        }

        final String jsonString = JsonHelper.toJson(params);
        final PublicGetMapTask task = new PublicGetMapTask(name, this, (ViewGroup) layout, jsonString);
        task.execute(new TaskCallback() {
            @Override
            public void onSucceed() {
                // Payment starts only for code 1000 with a non-empty map.
                if (task.code == 1000) {
                    if (task.mapLIST != null && !task.mapLIST.equals("") && task.mapLIST.size() != 0) {
                        String oid = "";
                        String billId = "";
                        // Local fallbacks are the caller's account and money, plus a fixed label
                        // per mode. Each is replaced below by the matching response field when
                        // that field is present and non-empty.
                        String recharge_account = account;
                        String itemSaleAmount = money;
                        String itemName = "";

                        if (PayWayStyleActivity.this.from.equals("4")) {
                            itemName = "话费充值";
                        } else if (PayWayStyleActivity.this.from.equals("5")) {
                            itemName = "流量充值";
                        } else if (PayWayStyleActivity.this.from.equals("1")) {
                            itemName = family + "水电煤充值" + PayWayStyleActivity.this.itemName;
                        } else if (PayWayStyleActivity.this.from.equals("7")) {
                            itemName = "Q币充值";
                        } else if (PayWayStyleActivity.this.from.equals("15")) {
                            itemName = "零钱充值";
                        }

                        // oid is used only by WXPay and billid only by Pay; either stays empty if
                        // the response lacks it.
                        if (task.mapLIST.get("oid") != null && !task.mapLIST.get("oid").equals("")) {
                            oid = task.mapLIST.get("oid").toString();
                        }
                        if (task.mapLIST.get("billid") != null && !task.mapLIST.get("billid").equals("")) {
                            billId = task.mapLIST.get("billid").toString();
                        }
                        if (task.mapLIST.get("recharge_account") != null && !task.mapLIST.get("recharge_account").equals("")) {
                            recharge_account = task.mapLIST.get("recharge_account").toString();
                        }
                        // sale_amount replaces the submitted money only when it parses to a
                        // non-zero value, and is then reformatted with Constant.decimalFormat.
                        // Otherwise the amount from startIntent is passed on.
                        if (task.mapLIST.get("sale_amount") != null && !task.mapLIST.get("sale_amount").equals("") && Float.parseFloat(task.mapLIST.get("sale_amount").toString()) != 0) {
                            float prices = Float.parseFloat(task.mapLIST.get("sale_amount").toString());
                            itemSaleAmount = Constant.decimalFormat.format(prices);
                        }
                        // A server item name overrides the mode label, including the composed
                        // label for from "1".
                        if (task.mapLIST.get("item_name") != null && !task.mapLIST.get("item_name").equals("")) {
                            itemName = task.mapLIST.get("item_name").toString();
                        }
                        if (task.mapLIST.get("class_type") != null && !task.mapLIST.get("class_type").equals("")) {
                            String class_type = task.mapLIST.get("class_type").toString();
                        }

                        // For account "A1" and item name "X", title and body are both "A1 X".
                        String title = recharge_account + " " + itemName;
                        String body = title;
                        // The final amount is checked again because it may now come from the
                        // response rather than from startIntent.
                        if (itemSaleAmount == null || itemSaleAmount.equals("") || !(Float.parseFloat(itemSaleAmount) > 0)) {
                            VdsAgent.showToast(Toast.makeText(PayWayStyleActivity.this,
                                    getResources().getString(R.string.price_zero_submitted_invalid),
                                    Toast.LENGTH_SHORT));
                        } else {
                            // For from "15" the clicked row decides: "4" starts WXPay with oid and
                            // finishHandler, and "3" starts Pay with billId and the item name as
                            // title and body. Other modes always start Pay with the combined
                            // title. The wechat row only becomes visible through getPayWay, which
                            // runs only for from "15".
                            if (PayWayStyleActivity.this.from.equals("15")) {
                                if (payType.equals("4")) {
                                    new WXPay(PayWayStyleActivity.this, finishHandler, oid, "3").toPay();
                                } else if (payType.equals("3")) {
                                    new Pay(PayWayStyleActivity.this, payResultHandler, billId, itemName, itemName, itemSaleAmount, "3").toPay();
                                }
                            } else {
                                new Pay(PayWayStyleActivity.this, payResultHandler, billId, title, body, itemSaleAmount, "4").toPay();
                            }
                        }
                    } else {
                        // The success code arrived but the map is empty, so no payment starts.
                        VdsAgent.showToast(Toast.makeText(PayWayStyleActivity.this,
                                getResources().getString(R.string.orders_submitted_fail),
                                Toast.LENGTH_SHORT));
                    }
                } else if (task.code == 1002) {
                    // Code 1002 shows a mode-specific message: customer-service hints for "4" and
                    // "5", and the generic failure text for the other three modes.
                    if (PayWayStyleActivity.this.from.equals("4")) {
                        VdsAgent.showToast(Toast.makeText(PayWayStyleActivity.this,
                                getResources().getString(R.string.please_customer_service),
                                Toast.LENGTH_SHORT));
                    } else if (PayWayStyleActivity.this.from.equals("5")) {
                        VdsAgent.showToast(Toast.makeText(PayWayStyleActivity.this,
                                getResources().getString(R.string.please_customer_service2),
                                Toast.LENGTH_SHORT));
                    } else if (PayWayStyleActivity.this.from.equals("1")) {
                        VdsAgent.showToast(Toast.makeText(PayWayStyleActivity.this,
                                getResources().getString(R.string.orders_submitted_fail),
                                Toast.LENGTH_SHORT));
                    } else if (PayWayStyleActivity.this.from.equals("7")) {
                        VdsAgent.showToast(Toast.makeText(PayWayStyleActivity.this,
                                getResources().getString(R.string.orders_submitted_fail),
                                Toast.LENGTH_SHORT));
                    } else if (PayWayStyleActivity.this.from.equals("15")) {
                        VdsAgent.showToast(Toast.makeText(PayWayStyleActivity.this,
                                getResources().getString(R.string.orders_submitted_fail),
                                Toast.LENGTH_SHORT));
                    }
                } else {
                    // Every other response code gets the generic failure toast.
                    VdsAgent.showToast(Toast.makeText(PayWayStyleActivity.this,
                            getResources().getString(R.string.orders_submitted_fail),
                            Toast.LENGTH_SHORT));
                }
            }

            @Override
            public void onFailed() {
                // A failed request shows the same failure toast and starts no payment.
                VdsAgent.showToast(Toast.makeText(PayWayStyleActivity.this,
                        getResources().getString(R.string.orders_submitted_fail),
                        Toast.LENGTH_SHORT));
            }
        });
    }

    // 订单支付结果通知
    Handler payResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what 1 is handled, and obj must be the Map<String, String> that PayResult
            // wraps. Either outcome opens PayResultsEntryActivity with from "2": type "1" for
            // status "9000" and "2" otherwise.
            switch (msg.what) {
                case 1: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Intent intent = new Intent(PayWayStyleActivity.this, PayResultsEntryActivity.class);
                        intent.putExtra("type", "1");
                        intent.putExtra("from", "2");
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(PayWayStyleActivity.this, PayResultsEntryActivity.class);
                        intent.putExtra("type", "2");
                        intent.putExtra("from", "2");
                        startActivity(intent);

                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        if (TextUtils.equals(resultStatus, "8000")) {
                        }
                    }
                    // Finishing here means leaving the result screen does not return to this page.
                    finish();
                    break;
                }
            }
        }
    };

    /**
     * Given only to WXPay. A message with what 1 closes the activity; other values are ignored.
     */
    Handler finishHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    finish();
                    break;
            }
        }
    };

}
