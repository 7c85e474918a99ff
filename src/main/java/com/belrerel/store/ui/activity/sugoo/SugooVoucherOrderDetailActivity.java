/*
 * Shows the detail of one voucher order and sends the user on to the refund, voucher, QR-code and
 * call actions. onCreate binds the views and click listeners once. Each onResume reads the order
 * id from the launching intent and posts a JSON request carrying the user token. A code-1000 reply
 * with a non-empty map goes to setData, which fills the views and stores the password, voucher id,
 * status and shop phone in fields. onClick later reads those fields, so every click handler acts
 * on what the last successful load wrote.
 */
package com.belrerel.store.ui.activity.sugoo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.common.util.DateUtil;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store.constant.Constant;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetMapTask;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.BaseActivity;
import com.belrerel.store.ui.dialog.CustomDialogVoucherShowQRcode;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;

public class SugooVoucherOrderDetailActivity extends BaseActivity implements View.OnClickListener {

    private View voucher_layout; //整个布局layout
    private LinearLayout the_title_layout; //代金券信息 layout
    private RelativeLayout left_return_btn; //返回按钮
    private TextView title_name; //标题

    private ImageView sugoo_voucher_logo_im; //订单缩略图
    private TextView sugoo_voucher_name_tv; //订单名称
    private TextView sugoo_voucher_rules_tv; //消费规则
    private TextView sugoo_voucher_price_tv; //订单价格

    private LinearLayout back_at_layout; //退款方式Layout
    private LinearLayout back_at_anytime_lay; //随时退
    private LinearLayout expire_automat_return_lay; //过期自动退

    private TextView available_time; //使用截止日期
    private TextView to_apply_for_refund_tv; //申请退款
    private TextView the_password_tv; //密码
    private TextView the_state_tv; //状态
    private TextView shop_name; //门店名称
    private TextView shop_address; //门店地址
    private ImageView call_mobile_phone; //商家电话

    /**
     * Filled by setData and read by onClick. Each starts empty, so its matching click does nothing
     * until a load supplies a value.
     */
    private String sphone = ""; //门店电话
    private String password = ""; //密码
    private String vid_str = ""; //代金券id

    /**
     * id comes from the intent extra in onResume, is sent as the request's id and is passed on to
     * the refund screens. status comes from the reply and picks both the state label and what the
     * refund button opens.
     */
    private String id = ""; //订单id
    private String status = ""; //订单状态

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sugoo_voucher_order_detail);
        ActivityUtils.setStatusBarBackgroundColor(this, Database.colorvalue_white);
        // Views must be bound here before onResume, because onResume requests data whose callback
        // writes into them.
        initview();
    }

    //初始化控件
    private void initview() {
        voucher_layout = findViewById(R.id.voucher_layout);
        left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
        title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText(getResources().getString(R.string.order_details));
        the_title_layout = (LinearLayout) findViewById(R.id.the_title_layout);
        sugoo_voucher_logo_im = (ImageView) findViewById(R.id.sugoo_voucher_logo_im);
        sugoo_voucher_name_tv = (TextView) findViewById(R.id.sugoo_voucher_name_tv);
        sugoo_voucher_rules_tv = (TextView) findViewById(R.id.sugoo_voucher_rules_tv);
        sugoo_voucher_price_tv = (TextView) findViewById(R.id.sugoo_voucher_price_tv);
        back_at_layout = (LinearLayout) findViewById(R.id.back_at_layout);
        back_at_anytime_lay = (LinearLayout) findViewById(R.id.back_at_anytime_lay);
        expire_automat_return_lay = (LinearLayout) findViewById(R.id.expire_automat_return_lay);
        available_time = (TextView) findViewById(R.id.available_time);
        to_apply_for_refund_tv = (TextView) findViewById(R.id.to_apply_for_refund_tv);
        the_password_tv = (TextView) findViewById(R.id.the_password_tv);
        the_state_tv = (TextView) findViewById(R.id.the_state_tv);
        shop_name = (TextView) findViewById(R.id.shop_name);
        shop_address = (TextView) findViewById(R.id.shop_address);
        call_mobile_phone = (ImageView) findViewById(R.id.call_mobile_phone);

        // This activity is the one listener for all five clickable views, and onClick tells them
        // apart by view id.
        left_return_btn.setOnClickListener(this);
        the_title_layout.setOnClickListener(this);
        to_apply_for_refund_tv.setOnClickListener(this);
        the_password_tv.setOnClickListener(this);
        call_mobile_phone.setOnClickListener(this);
    }

    //设置数据
    private void setData(LinkedHashTreeMap<String, Object> mapLIST) {
        // A null or empty map leaves every view as it is. Each key below is applied only when it
        // is present and not equal to the empty string, so a missing key keeps the layout default
        // or the value from an earlier load.
        if (null != mapLIST && mapLIST.size() != 0) {
            if (null != mapLIST.get("voucher_img") && !mapLIST.get("voucher_img").equals("")) {
                ImageLoader.setPicture(String.valueOf(mapLIST.get("voucher_img")), sugoo_voucher_logo_im, ImageView.ScaleType.FIT_CENTER);
            }
            if (null != mapLIST.get("voucher_name") && !mapLIST.get("voucher_name").equals("")) {
                sugoo_voucher_name_tv.setText(mapLIST.get("voucher_name").toString());
            }
            if (null != mapLIST.get("voucher_desc") && !mapLIST.get("voucher_desc").equals("")) {
                sugoo_voucher_rules_tv.setText(mapLIST.get("voucher_desc").toString());
            }

            // The price falls back to 0 when the key is absent, empty or not above zero. For
            // example, a value of -3 parses to -3.0 and fails the > 0 test, so the text shows the
            // currency symbol followed by 0 run through Constant.decimalFormat.
            float goods_price = 0.0f;
            if (null != mapLIST.get("voucher_dprice") && !mapLIST.get("voucher_dprice").equals("") && Float.parseFloat(mapLIST.get("voucher_dprice").toString()) > 0.0f) {
                goods_price = Float.parseFloat(mapLIST.get("voucher_dprice").toString());
            }
            sugoo_voucher_price_tv.setText(getResources().getString(R.string.currency_symbol) + Constant.decimalFormat.format(goods_price));

            // voucher_service is searched for the characters 1 and 2 anywhere in the string. A
            // value like "1,2" shows the refund section with both rows, "2" shows the section with
            // only the expire row, and a missing value hides all three layouts.
            String voucher_service = "";
            if (null != mapLIST.get("voucher_service") && !mapLIST.get("voucher_service").equals("")) {
                voucher_service = mapLIST.get("voucher_service").toString();
            }
            if (voucher_service.indexOf("1") != -1 || voucher_service.indexOf("2") != -1) {
                back_at_layout.setVisibility(View.VISIBLE);
            } else {
                back_at_layout.setVisibility(View.GONE);
            }
            if (voucher_service.indexOf("1") != -1) {
                back_at_anytime_lay.setVisibility(View.VISIBLE);
            } else {
                back_at_anytime_lay.setVisibility(View.GONE);
            }
            if (voucher_service.indexOf("2") != -1) {
                expire_automat_return_lay.setVisibility(View.VISIBLE);
            } else {
                expire_automat_return_lay.setVisibility(View.GONE);
            }

            String active_end_time_str = "";
            // end_time is converted by DateUtil.timesStr. When it is absent, the available_time3
            // format is still filled, with an empty string.
            if (null != mapLIST.get("end_time") && !mapLIST.get("end_time").equals("")) {
                active_end_time_str = DateUtil.timesStr(mapLIST.get("end_time").toString());
            }
            available_time.setText(String.format(getResources().getString(R.string.available_time3), active_end_time_str));

            // password keeps its previous value when the reply lacks one, and whatever it holds is
            // shown. onClick turns it into a QR dialog.
            if (null != mapLIST.get("password") && !mapLIST.get("password").equals("")) {
                password = mapLIST.get("password").toString();
            }
            the_password_tv.setText(password);

            if (null != mapLIST.get("vid") && !mapLIST.get("vid").equals("")) {
                vid_str = mapLIST.get("vid").toString();
            }

            // Status 1 shows not_spending with an apply-for-refund button. Status 3 shows
            // rebacking_money with a refund-details button. Status 4 shows the completed-refund
            // text and hides the button. Any other value, including the initial empty one, shows
            // used and hides the button. onClick checks the same codes to choose the target
            // screen.
            if (null != mapLIST.get("status") && !mapLIST.get("status").equals("")) {
                status = mapLIST.get("status").toString();
            }

            if (status.equals("1")) {
                the_state_tv.setText(getResources().getString(R.string.not_spending));
                to_apply_for_refund_tv.setText(getResources().getString(R.string.to_apply_for_refund));
                to_apply_for_refund_tv.setVisibility(View.VISIBLE);
            } else if (status.equals("3")) {
                the_state_tv.setText(getResources().getString(R.string.rebacking_money));
                to_apply_for_refund_tv.setText(getResources().getString(R.string.details_of_the_refund));
                to_apply_for_refund_tv.setVisibility(View.VISIBLE);
            } else if (status.equals("4")) {
                the_state_tv.setText(getResources().getString(R.string.rebacked_money_has_completed));
                to_apply_for_refund_tv.setVisibility(View.GONE);
            } else {
                the_state_tv.setText(getResources().getString(R.string.used));
                to_apply_for_refund_tv.setVisibility(View.GONE);
            }

            // The users entry is cast to a string-to-string map. Its appname and address fill the
            // shop rows, and sphone becomes the number dialled by call_mobile_phone.
            LinkedHashTreeMap<String, String> supers = null;
            if (null != mapLIST.get("users") && !mapLIST.get("users").equals("")) {
                supers = (LinkedHashTreeMap<String, String>) mapLIST.get("users");
            }
            if (null != supers && supers.size() != 0) {
                if (null != supers.get("appname") && !supers.get("appname").equals("")) {
                    shop_name.setText(supers.get("appname"));
                }
                if (null != supers.get("address") && !supers.get("address").equals("")) {
                    shop_address.setText(supers.get("address"));
                }
                if (null != supers.get("sphone") && !supers.get("sphone").equals("")) {
                    sphone = supers.get("sphone");
                }
            }
        }
    }

    //============================网络请求==============================================================

    //获取订单详情
    public void getVoucherOrderDetail(final ViewGroup view) {

        // The request body is a map serialised by JsonHelper, holding the order id, the session
        // token, the shared parameters from HttpRequest.getRequestParameters() and the interface
        // name. The interface key is put after putAll, so it overrides any shared parameter with
        // the same name.
        HashMap<String, Object> mapall = new HashMap<String, Object>();
        mapall.put("id", id);

        // Without a user map the method returns without a request or a toast, and the views keep
        // their current contents.
        if (null != Database.USER_MAP) {
            mapall.put("token", Database.USER_MAP.get("token"));
            mapall.putAll(HttpRequest.getRequestParameters());

            mapall.put("interface", HttpURL.Interface_getVoucherDetail);

            String str = JsonHelper.toJson(mapall);

            // The view group passed in goes to the task along with an empty first argument. The
            // callback reads the task's code and mapLIST fields after it completes.
            final PublicGetMapTask task = new PublicGetMapTask("", this, view, str);
            task.execute(new TaskCallback() {
                @Override
                public void onSucceed() {
                    // Only code 1000 with a non-empty map reaches setData. A different code, an
                    // empty map and onFailed all end in the same failure toast.
                    if (task.code == 1000) {
                        if (null != task.mapLIST && !task.mapLIST.equals("") && task.mapLIST.size() != 0) {
                            LinkedHashTreeMap<String, Object> map = task.mapLIST;
                            if (null != map && map.size() != 0) {
                                setData(map);
                            } else {
                                VdsAgent.showToast(Toast.makeText(SugooVoucherOrderDetailActivity.this, getResources().getString(R.string.failure),
                                        Toast.LENGTH_SHORT));
                            }
                        } else {
                            VdsAgent.showToast(Toast.makeText(SugooVoucherOrderDetailActivity.this, getResources().getString(R.string.failure),
                                    Toast.LENGTH_SHORT));
                        }
                    } else {
                        VdsAgent.showToast(Toast.makeText(SugooVoucherOrderDetailActivity.this, getResources().getString(R.string.failure),
                                Toast.LENGTH_SHORT));
                    }

                }

                @Override
                public void onFailed() {
                    VdsAgent.showToast(Toast.makeText(SugooVoucherOrderDetailActivity.this, getResources().getString(R.string.failure),
                            Toast.LENGTH_SHORT));
                }
            });
        }
    }

    //==========================响应方法================================================================
    @Override
    @Instrumented
    public void onClick(View v) {
        // The click is passed to VdsAgent first, then handled by view id.
        VdsAgent.onClick(this, v);
        Intent intent;
        switch (v.getId()) {
            case R.id.left_return_btn:
                // Each case plays ServiceUtils.ButtonClickZoomInAnimation on the tapped view with
                // its own scale factor before acting. The title, password and phone cases animate
                // only when they have a value to act on.
                ServiceUtils.ButtonClickZoomInAnimation(left_return_btn, 0.85f);
                finish();
                break;
            case R.id.the_title_layout: //跳转至代金券详情页
                if (null!=vid_str && !vid_str.equals("")) {
                    ServiceUtils.ButtonClickZoomInAnimation(the_title_layout, 0.98f);
                    intent = new Intent(SugooVoucherOrderDetailActivity.this, SupVouchersActivity.class);
                    intent.putExtra("vid", vid_str);
                    startActivity(intent);
                }
                break;
            case R.id.to_apply_for_refund_tv: //申请退款

                // The button animates on every tap but navigates only when id is set. Status 1
                // opens the refund-reason editor and status 3 opens the refund status screen. For
                // other statuses setData has already hidden the button.
                ServiceUtils.ButtonClickZoomInAnimation(to_apply_for_refund_tv, 0.9f);

                if (status.equals("1")) {
                    if (null != id && !id.equals("")) {
                        intent = new Intent(SugooVoucherOrderDetailActivity.this, SugooVoucherEditDrawbackReasonActivity.class);
                        intent.putExtra("id", id);
                        startActivity(intent);
                    }
                } else if (status.equals("3")) {
                    if (null != id && !id.equals("")) {
                        intent = new Intent(SugooVoucherOrderDetailActivity.this, SugooVoucherDrawbackStatusActivity.class);
                        intent.putExtra("id", id);
                        startActivity(intent);
                    }
                }

                break;
            case R.id.the_password_tv: //密码
                if (null != password && !password.equals("")) {
                    ServiceUtils.ButtonClickZoomInAnimation(the_password_tv, 0.9f);
                    // The stored password is handed to the QR-code dialog through setPic.
                    CustomDialogVoucherShowQRcode.Builder builder_qr = new CustomDialogVoucherShowQRcode.Builder(SugooVoucherOrderDetailActivity.this);
                    builder_qr.setPic(password);
                    builder_qr.create().show();
                }

                break;
            case R.id.call_mobile_phone: //拨打电话
                if (null != sphone && !sphone.equals("")) {
                    ServiceUtils.ButtonClickZoomInAnimation(call_mobile_phone, 0.85f);
                    ServiceUtils.CallPhone(SugooVoucherOrderDetailActivity.this, sphone);
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // id is read again from the intent on every resume and the order is requested again, so
        // coming back from a refund screen fetches the order anew. An absent or empty extra keeps
        // the previous id.
        if (null != getIntent().getStringExtra("id") && !getIntent().getStringExtra("id").equals("")) {
            id = getIntent().getStringExtra("id");
        }
        // voucher_layout, found in initview, is cast to ViewGroup for the task.
        getVoucherOrderDetail((ViewGroup) voucher_layout);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
