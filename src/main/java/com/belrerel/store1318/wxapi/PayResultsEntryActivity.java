/*
 * Shows the outcome of a payment, either from extras when a payment screen opens this activity
 * directly or from WeChat Pay's response delivered through the SDK's handleIntent. Both paths end
 * in showResult, which sets the result text and decides whether the view-order button appears. The
 * button re-reads the stored order id, opens the order detail with it, and closes this screen.
 */
package com.belrerel.store1318.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.common.util.PreferenceHelper;
import com.belrerel.store.constant.Constant;
import com.belrerel.store.constant.Database;
import com.belrerel.store.ui.activity.BaseActivity;
import com.belrerel.store.ui.activity.MyOrderDetailActivity;
import com.belrerel.store1318.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 支付结果：微信支付的回调界面，支付界面也直接打开它显示结果。
 * 直接打开时读 extra：type 1 已支付、2 未支付；from 1 商品订单、2 充值、3 购物券。
 * 微信回调时 errCode 为 0 即已支付，from 按 TopUp_Order 得出（同 PayWayActivity）。
 */
public class PayResultsEntryActivity extends BaseActivity implements IWXAPIEventHandler, View.OnClickListener {

    /**
     * Created in onCreate and reused in onNewIntent for responses delivered to this same instance.
     */
    private IWXAPI api;
    private RelativeLayout left_return_btn;
    private TextView title_name;
    private TextView pay_result_tv;
    private Button view_order_btn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_results_entry_layout);
        ActivityUtils.setStatusBarBackgroundColor(this, Database.colorvalue_white);
        initview();
        // A non-empty type means a direct open: "1" counts as paid and any other value as not
        // paid. A missing type leaves the layout's text until onResp fills it.
        String type = getIntent().getStringExtra("type");
        if (type != null && !type.equals("")) {
            showResult(type.equals("1"), getIntent().getStringExtra("from"));
        }
        api = WXAPIFactory.createWXAPI(this, Constant.APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return the newest one.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    private void initview() {
        left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
        title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText(getResources().getString(R.string.pay_results_title));
        pay_result_tv = (TextView) findViewById(R.id.pay_result_tv);
        view_order_btn = (Button) findViewById(R.id.view_order_btn);
        // Stays hidden until showResult decides.
        view_order_btn.setVisibility(View.GONE);
        left_return_btn.setOnClickListener(this);
        view_order_btn.setOnClickListener(this);
    }

    /**
     * 显示支付结果；商品订单且有订单号（Callback_Order_ID）时可查看订单
     */
    private void showResult(boolean paid, String from) {
        pay_result_tv.setText(getResources().getString(paid ? R.string.pay_results_paid : R.string.payment_failure));
        // Defaults to "", so a missing key counts as having no order.
        String oid = PreferenceHelper.getMyPreference().getSetting().getString("Callback_Order_ID", "");
        // Only from "1" can show the button; recharge, vouchers and a missing from extra all hide
        // it.
        if ("1".equals(from) && oid != null && !oid.equals("")) {
            view_order_btn.setVisibility(View.VISIBLE);
        } else {
            view_order_btn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // 本界面只接收微信支付结果
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses of any other type are ignored.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            String topval = PreferenceHelper.getMyPreference().getSetting().getString("TopUp_Order", "");
            // Defaults to a product order: a TopUp_Order value of "TopUp" gives 2, "vouchers"
            // gives 3, and anything else, including "", gives 1.
            String from = "1";
            if ("TopUp".equals(topval)) {
                from = "2";
            } else if ("vouchers".equals(topval)) {
                from = "3";
            }
            // Only ERR_OK counts as paid; a cancel or any error code shows the failure text.
            showResult(resp.errCode == BaseResp.ErrCode.ERR_OK, from);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.left_return_btn://返回
                finish();
                break;
            case R.id.view_order_btn://查看订单
                Intent intent = new Intent(this, MyOrderDetailActivity.class);
                // The id is read again at click time, not taken from showResult.
                intent.putExtra("oid", PreferenceHelper.getMyPreference().getSetting().getString("Callback_Order_ID", ""));
                startActivity(intent);
                // Finishing means back from the order detail does not return to this result
                // screen.
                finish();
                break;
        }
    }
}
