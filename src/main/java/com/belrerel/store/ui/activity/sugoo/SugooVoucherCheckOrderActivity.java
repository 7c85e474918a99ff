/*
 * Shows an order confirmation screen for buying an electronic voucher and submits that order.
 * onCreate reads the voucher id and name from the launching Intent, initview binds the views, and
 * it immediately sends a check-order request whose reply setData uses to fill the screen. The
 * fields count, dprice and sum are shared state: setData seeds them from the server, the minus and
 * plus buttons change count and recompute sum, and addVoucherOrder sends vid, count and sum. A
 * successful submission opens PayWayActivity with the order id and amount, then closes this
 * screen. Both requests go through PublicGetMapTask, whose code and mapLIST are read in the
 * callbacks, and neither request is sent while Database.USER_MAP is null.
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
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.common.util.ToastUtil;
import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store.constant.Constant;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetMapTask;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.BaseActivity;
import com.belrerel.store.ui.activity.PayWayActivity;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 电子券订单提交页面
 */
public class SugooVoucherCheckOrderActivity extends BaseActivity implements View.OnClickListener {

    private View voucher_layout;//父布局id
    private TextView title_name;//标题栏标题
    private RelativeLayout left_return_btn;//返回按钮
    private ImageView sugoo_voucher_logo_im;//电子券图片
    private TextView sugoo_voucher_name_tv;//名称
    private TextView sugoo_voucher_rules_tv;//规格
    private TextView sugoo_voucher_price_tv;//单价
    private LinearLayout back_at_anytime_lay;//随时退款
    private LinearLayout expire_automat_return_lay;//过期自动退款
    private TextView sugoo_voucher_minus_tv;//减号
    private TextView sugoo_voucher_amount_tv;//数量
    private TextView sugoo_voucher_plus_tv;//加号
    private TextView sugoo_voucher_money_tv;//总金额
    private TextView sugoo_voucher_phone_tv;//手机号码
    private TextView sugoo_voucher_submit_tv;//提交订单文字
    private RelativeLayout sugoo_voucher_submit_layout;//提交订单按钮

    /**
     * Kept equal to count * dprice after setData and after each minus or plus click; it is also
     * sent as "sum" in the add-order request, and submit is refused while it is zero or below.
     */
    private float sum;//计算总价
    /**
     * Starts at 1, so the first check request asks for one voucher; setData may replace it with
     * the server's count, and the minus button never lowers it below 1.
     */
    private int count = 1;//产品数量
    /**
     * Stays 0 unless the check reply carries a positive voucher_dprice, which keeps sum at 0 and
     * blocks submission.
     */
    private float dprice = 0;//产品单价

    /**
     * Left empty when the Intent has no "vid" extra, and sent as it is in both requests.
     */
    private String vid = "";//电子券id
    private String voucher_name = "";//电子券名称

    private void initview() {
        //实例化父布局id
        voucher_layout = findViewById(R.id.voucher_layout);
        //实例化返回按钮
        left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
        //实例化标题名称
        title_name = (TextView) findViewById(R.id.title_name);
        // voucher_name must already be read from the Intent, which is why onCreate calls initview
        // only after reading the extras.
        title_name.setText(voucher_name);
        //实例化电子券图片
        sugoo_voucher_logo_im = (ImageView) findViewById(R.id.sugoo_voucher_logo_im);
        //实例化名称
        sugoo_voucher_name_tv = (TextView) findViewById(R.id.sugoo_voucher_name_tv);
        //实例化规格
        sugoo_voucher_rules_tv = (TextView) findViewById(R.id.sugoo_voucher_rules_tv);
        //实例化单价
        sugoo_voucher_price_tv = (TextView) findViewById(R.id.sugoo_voucher_price_tv);
        //实例化随时退款
        back_at_anytime_lay = (LinearLayout) findViewById(R.id.back_at_anytime_lay);
        //实例化过期自动退款
        expire_automat_return_lay = (LinearLayout) findViewById(R.id.expire_automat_return_lay);
        //实例化减号
        sugoo_voucher_minus_tv = (TextView) findViewById(R.id.sugoo_voucher_minus_tv);
        //实例化数量
        sugoo_voucher_amount_tv = (TextView) findViewById(R.id.sugoo_voucher_amount_tv);
        //实例化加号
        sugoo_voucher_plus_tv = (TextView) findViewById(R.id.sugoo_voucher_plus_tv);
        //实例化总金额
        sugoo_voucher_money_tv = (TextView) findViewById(R.id.sugoo_voucher_money_tv);
        //实例化手机号码
        sugoo_voucher_phone_tv = (TextView) findViewById(R.id.sugoo_voucher_phone_tv);
        //实例化提交订单文字
        sugoo_voucher_submit_tv = (TextView) findViewById(R.id.sugoo_voucher_submit_tv);
        //实例化提交订单按钮
        sugoo_voucher_submit_layout = (RelativeLayout) findViewById(R.id.sugoo_voucher_submit_layout);

        //设置按钮监听器
        //返回
        left_return_btn.setOnClickListener(this);
        //减号
        sugoo_voucher_minus_tv.setOnClickListener(this);
        //加号
        sugoo_voucher_plus_tv.setOnClickListener(this);
        //提交订单
        sugoo_voucher_submit_layout.setOnClickListener(this);

        // Sent last, after every view is bound, because setData writes to those views when the
        // reply arrives; the count sent here is still the initial 1.
        getCheckVoucherOrder((ViewGroup) voucher_layout);
    }

    /**
     * 设置界面数据
     */
    private void setData(LinkedHashTreeMap<String, Object> linkedHashMap) {
        // A null or empty reply leaves the views as laid out and count, dprice and sum unchanged.
        if (linkedHashMap != null && linkedHashMap.size() != 0) {
            if (linkedHashMap.get("phone") != null && !linkedHashMap.get("phone").equals("")) {//手机号码
                String phone = String.valueOf(linkedHashMap.get("phone"));
                sugoo_voucher_phone_tv.setText(ServiceUtils.dosubtext(phone));
            }

            // The goods entry is cast without checks to a list of maps, and only its first element
            // is read below; any further entries are ignored.
            ArrayList<LinkedHashTreeMap<String, Object>> voucherOrderList = null;
            if (linkedHashMap.get("goods") != null && !linkedHashMap.get("goods").equals("")) {
                voucherOrderList = (ArrayList) linkedHashMap.get("goods");
            }

            if (voucherOrderList != null && voucherOrderList.size() > 0) {
                if (voucherOrderList.get(0).get("voucher_img") != null && !voucherOrderList.get(0).get("voucher_img").equals("")) {
                    ImageLoader.setPicture(String.valueOf(voucherOrderList.get(0).get("voucher_img")), sugoo_voucher_logo_im, ImageView.ScaleType.FIT_CENTER);
                }

                if (voucherOrderList.get(0).get("voucher_name") != null && !voucherOrderList.get(0).get("voucher_name").equals("")) {//电子券名称
                    sugoo_voucher_name_tv.setText(voucherOrderList.get(0).get("voucher_name").toString());
                }

                if (voucherOrderList.get(0).get("voucher_desc") != null && !voucherOrderList.get(0).get("voucher_desc").equals("")) {//电子券规格
                    sugoo_voucher_rules_tv.setText(voucherOrderList.get(0).get("voucher_desc").toString());
                }

                // Accepted only when it parses to a positive number, then truncated to int, e.g.
                // "2.0" gives 2 and "1.9" gives 1; otherwise the current count is kept.
                if (voucherOrderList.get(0).get("count") != null && !voucherOrderList.get(0).get("count").equals("") && Float.parseFloat(voucherOrderList.get(0).get("count").toString()) > 0) {//电子券数量
                    count = (int) Float.parseFloat(voucherOrderList.get(0).get("count").toString());
                }
                // Set even when the count was not replaced, so the view always shows the count in
                // use.
                sugoo_voucher_amount_tv.setText(count + "");

                if (voucherOrderList.get(0).get("voucher_dprice") != null && !voucherOrderList.get(0).get("voucher_dprice").equals("") && Float.parseFloat(voucherOrderList.get(0).get("voucher_dprice").toString()) > 0) {//电子券单价
                    dprice = Float.parseFloat(voucherOrderList.get(0).get("voucher_dprice").toString());
                }
                // The unit price is formatted with Constant.decimalFormat behind the currency
                // symbol, so 0 is shown when no positive price arrived.
                sugoo_voucher_price_tv.setText(getResources().getString(R.string.currency_symbol) + Constant.decimalFormat.format(dprice));

                //随时退/过期自动退
                String voucher_service = "";
                // Left as an empty string when absent, which hides both refund rows below.
                if (voucherOrderList.get(0).get("voucher_service") != null && !voucherOrderList.get(0).get("voucher_service").equals("")) {//电子券服务类型（1 随时退 2 过期自动退）
                    voucher_service = voucherOrderList.get(0).get("voucher_service").toString();
                }

                // Matched by substring, so "1" shows only the anytime-refund row, "2" only the
                // expiry-refund row, and a value such as "1,2" shows both.
                if (voucher_service.indexOf("1") != -1) {//随时退款
                    back_at_anytime_lay.setVisibility(View.VISIBLE);
                } else {
                    back_at_anytime_lay.setVisibility(View.GONE);
                }

                if (voucher_service.indexOf("2") != -1) {//过期自动退款
                    expire_automat_return_lay.setVisibility(View.VISIBLE);
                } else {
                    expire_automat_return_lay.setVisibility(View.GONE);
                }

                // For example count 3 and dprice 9.9 give a float sum of about 29.7, which is
                // written to both the total and the submit button text.
                sum = count * dprice;//计算总价
                sugoo_voucher_money_tv.setText(getResources().getString(R.string.currency_symbol) + Constant.decimalFormat.format(sum));//价钱
                sugoo_voucher_submit_tv.setText(getResources().getString(R.string.currency_symbol) + Constant.decimalFormat.format(sum) + " " + getResources().getString(R.string.submit_orders));//提交订单文字
            }
        }
    }

    /**
     * 提交电子券订单
     */
    public void addVoucherOrder(ViewGroup parent) {
        // The goods parameter holds a list with a single entry of vid and count, with count
        // converted to a string, serialized by JsonHelper.toJson.
        List<Map<String, String>> lists = new ArrayList<>();

        //商品列表
        Map<String, String> goodslist = new HashMap<>();
        goodslist.put("vid", vid);
        goodslist.put("count", String.valueOf(count));
        lists.add(goodslist);

        Map<String, Object> params = new HashMap<>();
        params.put("goods", JsonHelper.toJson(lists));
        // Without USER_MAP nothing is sent and no message is shown, so the click appears to do
        // nothing.
        if (Database.USER_MAP != null) {
            params.put("token", Database.USER_MAP.get("token"));
            // Unlike the check request, this one carries the locally computed total.
            params.put("sum", sum);
            // Common parameters are merged after token and sum, so a same-named key among them
            // replaces those values; interface is put afterwards and so always holds this
            // endpoint.
            params.putAll(HttpRequest.getRequestParameters());
            params.put("interface", HttpURL.Interface_Voucher_addVoucherOrder);
            String jsonData = JsonHelper.toJson(params);

            final PublicGetMapTask mapTask = new PublicGetMapTask("", this, parent, jsonData);
            mapTask.execute(new TaskCallback() {
                @Override
                public void onSucceed() {
                    // Only code 1000 with a non-empty map counts as success; 1003 shows the
                    // inventory message, 1007 the zero-price message, and any other code the
                    // generic failure.
                    if (mapTask.code == 1000 && mapTask.mapLIST != null && !mapTask.mapLIST.equals("") && mapTask.mapLIST.size() != 0) {
                        if (mapTask.mapLIST.get("oid") != null && !mapTask.mapLIST.get("oid").equals("") &&
                                mapTask.mapLIST.get("sum") != null && !mapTask.mapLIST.get("sum").equals("")) {

                            String oid = mapTask.mapLIST.get("oid").toString();//订单id
                            // This local sum hides the field and is the amount returned by the
                            // server, kept as a string for the Intent.
                            String sum = mapTask.mapLIST.get("sum").toString();//原价
                            float orisum = 0;
                            if (sum != null && !sum.equals("") && Float.parseFloat(sum) > 0) {
                                orisum = Float.parseFloat(sum);
                            }

                            // Stays 0 unless the reply carries a positive kmoney.
                            float kmoney = 0;
                            if (mapTask.mapLIST.get("kmoney") != null && !mapTask.mapLIST.get("kmoney").equals("") && Float.parseFloat(mapTask.mapLIST.get("kmoney").toString()) > 0) {
                                kmoney = Float.parseFloat(mapTask.mapLIST.get("kmoney").toString());
                            }

                            String kmoneyst = "";
                            // kmoneyst carries the order amount only when kmoney covers it, e.g.
                            // sum "50" with kmoney 60 gives "50", while kmoney 20 gives an empty
                            // string.
                            if (kmoney >= orisum) {
                                kmoneyst = sum;//订单原价
                            }

                            // The payment screen opens only for a positive server amount; finish
                            // removes this screen so going back does not return to a submitted
                            // order.
                            if (sum != null && !sum.equals("") && Float.parseFloat(sum) > 0) {
                                Intent intent = new Intent(SugooVoucherCheckOrderActivity.this, PayWayActivity.class);
                                intent.putExtra("from", "5");
                                intent.putExtra("oid", oid);
                                intent.putExtra("sum", sum);
                                intent.putExtra("kmoney", kmoneyst);
                                startActivity(intent);
                                finish();
                            } else {
                                Toast.makeText(SugooVoucherCheckOrderActivity.this, getResources().getString(R.string.orders_submitted_fail), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(SugooVoucherCheckOrderActivity.this, getResources().getString(R.string.orders_submitted_fail), Toast.LENGTH_SHORT).show();
                        }
                    } else if (mapTask.code == 1003) {
                        Toast.makeText(SugooVoucherCheckOrderActivity.this, getResources().getString(R.string.inventory), Toast.LENGTH_LONG).show();//库存
                    } else if (mapTask.code == 1007) {
                        ToastUtil.showShortToast(SugooVoucherCheckOrderActivity.this, getResources().getString(R.string.price_zero_submitted_invalid2));
                    } else {
                        ToastUtil.showShortToast(SugooVoucherCheckOrderActivity.this, getResources().getString(R.string.orders_submitted_fail));
                    }
                }

                @Override
                public void onFailed() {
                    // A failed request gets the same message as an unusable reply.
                    Toast.makeText(SugooVoucherCheckOrderActivity.this, getResources().getString(R.string.orders_submitted_fail), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    /**
     * 电子券订单检查
     */
    public void getCheckVoucherOrder(ViewGroup parent) {
        List<Map<String, String>> lists = new ArrayList<>();

        //商品列表
        Map<String, String> goodslist = new HashMap<>();
        goodslist.put("vid", vid);
        goodslist.put("count", String.valueOf(count));
        lists.add(goodslist);

        Map<String, Object> params = new HashMap<>();
        params.put("goods", JsonHelper.toJson(lists));
        if (Database.USER_MAP != null) {
            params.put("token", Database.USER_MAP.get("token"));
            params.putAll(HttpRequest.getRequestParameters());
            params.put("interface", HttpURL.Interface_Voucher_checkVoucherOrder);
            String jsonData = JsonHelper.toJson(params);

            final PublicGetMapTask mapTask = new PublicGetMapTask("", this, parent, jsonData);
            mapTask.execute(new TaskCallback() {
                @Override
                public void onSucceed() {
                    // The check below repeats this one, so its else branch is not reached with the
                    // conditions as written.
                    if (mapTask.code == 1000 && mapTask.mapLIST != null && !mapTask.mapLIST.equals("") && mapTask.mapLIST.size() != 0) {
                        LinkedHashTreeMap<String, Object> linkedHashMap = mapTask.mapLIST;
                        if (linkedHashMap != null && linkedHashMap.size() != 0) {
                            setData(linkedHashMap);
                        } else {
                            Toast.makeText(SugooVoucherCheckOrderActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(SugooVoucherCheckOrderActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailed() {
                    // A failed check leaves count 1, dprice 0 and sum 0, so a later submit click
                    // shows the not-provided message instead of sending.
                    Toast.makeText(SugooVoucherCheckOrderActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_return_btn://返回
                ServiceUtils.ButtonClickZoomInAnimation(left_return_btn, 0.85F);
                finish();
                break;
            case R.id.sugoo_voucher_minus_tv://减号
                // The animation and the update happen only when the decrement does, so count never
                // drops below 1, e.g. 2 becomes 1 and a further click does nothing.
                if (count > 1) {
                    ServiceUtils.ButtonClickZoomInAnimation(sugoo_voucher_minus_tv, 0.85F);
                    count = count - 1;
                    sum = count * dprice;
                    sugoo_voucher_amount_tv.setText(count + "");
                    sugoo_voucher_money_tv.setText(getResources().getString(R.string.currency_symbol) + Constant.decimalFormat.format(sum));//价钱
                    sugoo_voucher_submit_tv.setText(getResources().getString(R.string.currency_symbol) + Constant.decimalFormat.format(sum) + " " + getResources().getString(R.string.submit_orders));//提交订单文字
                }
                break;
            case R.id.sugoo_voucher_plus_tv://加号
                ServiceUtils.ButtonClickZoomInAnimation(sugoo_voucher_plus_tv, 0.85F);
                // There is no upper bound here; e.g. count 2 with dprice 5 becomes 3 with sum 15,
                // and the server may still answer 1003 on submit.
                count = count + 1;
                sum = count * dprice;
                sugoo_voucher_amount_tv.setText(count + "");
                sugoo_voucher_money_tv.setText(getResources().getString(R.string.currency_symbol) + Constant.decimalFormat.format(sum));//价钱
                sugoo_voucher_submit_tv.setText(getResources().getString(R.string.currency_symbol) + Constant.decimalFormat.format(sum) + " " + getResources().getString(R.string.submit_orders));//提交订单文字
                break;
            case R.id.sugoo_voucher_submit_layout://提交订单
                ServiceUtils.ButtonClickZoomInAnimation(sugoo_voucher_submit_layout, 0.95F);
                // sum is zero or below when no positive price came from the check reply, so the
                // order is not sent and not_provide is shown.
                if (sum <= 0) {
                    Toast.makeText(this, getResources().getString(R.string.not_provide), Toast.LENGTH_LONG).show();
                } else {
                    addVoucherOrder((ViewGroup) voucher_layout);
                }
                break;
        }

    }

    /**
     * 初始化界面
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sugoo_voucher_check_order);
        ActivityUtils.setStatusBarBackgroundColor(this, Database.colorvalue_white);

        // Both extras are read before initview, which uses voucher_name for the title and sends
        // vid in the check request.
        if (getIntent().getStringExtra("vid") != null && !getIntent().getStringExtra("vid").equals("")) {
            vid = getIntent().getStringExtra("vid");
        }

        if (getIntent().getStringExtra("voucher_name") != null && !getIntent().getStringExtra("voucher_name").equals("")) {
            voucher_name = getIntent().getStringExtra("voucher_name");
        }
        initview();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
