/*
 * Shows one order's details for a shopkeeper and lets them move it to the next delivery step.
 * onCreate reads the order id and platform from the Intent and builds the views. onStart then
 * fetches the order, and the response callback fills a header view, the item list and a footer of
 * price rows. The status string saved from that response decides which button onClick offers. The
 * button opens a confirmation dialog, and its confirm button sends the status update through
 * setTask, which closes the screen on success.
 */
package com.belrerel.store.ui.activity.shopkeeper;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.constant.Constant;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetMapTask;
import com.belrerel.store.network.task.PublicGetTask;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.BaseActivity;
import com.belrerel.store.ui.dialog.CustomDialogNoTitle;
import com.belrerel.store.ui.view.ListViewForScrollView;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 掌柜版我的订单详情
 */
@SuppressLint("InflateParams")
public class ShopkeeperMyOrderDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Root layout of the page; it is cast to ViewGroup and handed to both network tasks.
     */
    private View order_details_lay;  //Total

    private RelativeLayout left_return_btn;
    private TextView title_name;
    /**
     * Holds the ordered goods through the adapter, with head_column added as its header and
     * bottom_column as its footer, so the whole page scrolls as one list.
     */
    private ListViewForScrollView listview;

    private LinearLayout the_unpaid_layout;
    private TextView the_unpaid;
    private TextView confirm_shipment;

    private RelativeLayout bottom_layout;
    /**
     * Header view with order number, status, receiver and shop data, inflated in initview rather
     * than found in the activity layout.
     */
    private View head_column;
    /**
     * Footer view with payment method, the fee and discount rows, the totals and the order time.
     */
    private View bottom_column;
    private TextView order_number;
    private TextView order_status;
    private TextView name;
    private TextView phone;
    private TextView address;
    private TextView shop_name;
    private TextView item_information;
    private ImageView shop_image;

    private RelativeLayout leave_message_layout;
    private TextView leave_message;

    private LinearLayout contact_seller_lay;
    private TextView payway_text;

    private TextView goods_money;
    private TextView deliver_goods;
    private TextView the_freight;
    private TextView price;
    private TextView price_decimal_part;
    private TextView price_title_lay;
    private TextView order_time;

    private RelativeLayout immediately_minus_layout; //立即减免
    private TextView immediately_minus_money;
    private RelativeLayout the_deduction_layout;
    private TextView the_deduction_money;
    private RelativeLayout the_members_money_layout;
    private TextView the_members_money_tv;
    private RelativeLayout coupon_layout;
    private TextView coupon_money;
    private RelativeLayout the_small_change_layout;
    private TextView the_small_change_money;
    private RelativeLayout the_small_payway_layout;
    private TextView the_small_payway_money;
    private RelativeLayout the_boxfee_layout;
    private TextView the_boxfee;
    private RelativeLayout balance_consumption_layout; //余额抵扣
    private TextView balance_consumption;
    private RelativeLayout balance_giving_layout; //余额赠送
    private TextView balance_giving;

    /**
     * Rebuilt on every response, including failures, where it gets a null list so the list shows
     * no items.
     */
    private ShopkeeperOrderAdapter adapter;

    /**
     * Set from the "oid" Intent extra; it stays "" when the extra is missing or empty and is sent
     * as is in both requests.
     */
    private String oid = "";// 订单号
    /**
     * Set from the "platform" Intent extra; "2" switches the header to shop name and image, and
     * "3" changes the labels for paytype "2" and "5".
     */
    private String platform = "";
    /**
     * The whole order map from the last successful detail response.
     */
    private LinkedHashTreeMap<String, Object> mapLIST = null;
    /**
     * Stays null, or keeps the previous load's list, when the response has no "good" entry; the
     * adapter then receives that value.
     */
    private ArrayList<LinkedHashTreeMap<String, Object>> order_list = null;
    /**
     * Written by the detail callback and read by onClick, so the button acts on the status of the
     * last load, or on "" before any load succeeds.
     */
    private String status = "";
    /**
     * sumPrice, yf and cut_money are fields and are only overwritten when their keys are present,
     * so a reload without a key keeps the value from the previous load.
     */
    private float sumPrice = 0.00f;
    /**
     * Raw "sum" text; sumPrice is parsed from it.
     */
    private String oamount_str="0.00";
    private float yf = 0.00f;
    private float cut_money = 0.00f;
    /**
     * kmoney and moneyPrice are filled from the response but not read anywhere in this class.
     */
    private String kmoney = "0";
    private String moneyPrice = "";

    /**
     * Must run before getordermessagetask, because the response callback writes into every view
     * found here; onCreate calls it before onStart starts the request.
     */
    private void initview() {
        order_details_lay = findViewById(R.id.my_order_details_lay);

        left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
        title_name = (TextView) findViewById(R.id.title_name);
        listview = (ListViewForScrollView) findViewById(R.id.listview);
        title_name.setText(getResources().getString(R.string.order_details));

        the_unpaid_layout = (LinearLayout) findViewById(R.id.the_unpaid_layout);
        the_unpaid = (TextView) findViewById(R.id.the_unpaid);
        confirm_shipment = (TextView) findViewById(R.id.confirm_shipment);

        bottom_layout = (RelativeLayout) findViewById(R.id.bottom_layout);

        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent, so it is attached only through addHeaderView below.
        head_column = inflater.inflate(R.layout.my_order_detail_head_column, null);// 获得组件对象
        order_number = (TextView) head_column.findViewById(R.id.order_number);
        order_status = (TextView) head_column.findViewById(R.id.order_status);
        name = (TextView) head_column.findViewById(R.id.name);
        phone = (TextView) head_column.findViewById(R.id.phone);
        address = (TextView) head_column.findViewById(R.id.address);
        shop_name = (TextView) head_column.findViewById(R.id.shop_name);
        item_information = (TextView) head_column.findViewById(R.id.item_information);
        shop_image = (ImageView) head_column.findViewById(R.id.shop_image);

        leave_message_layout = (RelativeLayout) head_column.findViewById(R.id.leave_message_layout);
        leave_message = (TextView) head_column.findViewById(R.id.leave_message);
        // The message row stays hidden until a response carries a non-empty "description".
        leave_message_layout.setVisibility(View.GONE);

        bottom_column = inflater.inflate(R.layout.my_order_detail_bottom_column, null);// 获得组件对象
        contact_seller_lay = (LinearLayout) bottom_column.findViewById(R.id.contact_seller_lay);
        payway_text = (TextView) bottom_column.findViewById(R.id.payway_text);
        goods_money = (TextView) bottom_column.findViewById(R.id.goods_money);
        deliver_goods = (TextView) bottom_column.findViewById(R.id.deliver_goods);
        the_freight = (TextView) bottom_column.findViewById(R.id.the_freight);
        price = (TextView) bottom_column.findViewById(R.id.price);
        price_decimal_part = (TextView) bottom_column.findViewById(R.id.price_decimal_part);
        price_title_lay = (TextView) bottom_column.findViewById(R.id.price_title_lay);
        order_time = (TextView) bottom_column.findViewById(R.id.order_time);

        immediately_minus_layout = (RelativeLayout) bottom_column.findViewById(R.id.immediately_minus_layout);
        immediately_minus_money = (TextView) bottom_column.findViewById(R.id.immediately_minus_money);
        // Each optional price row starts hidden; the response callback shows a row only when its
        // amount is above zero.
        immediately_minus_layout.setVisibility(View.GONE);

        the_deduction_layout = (RelativeLayout) bottom_column.findViewById(R.id.the_deduction_layout);
        the_deduction_money = (TextView) bottom_column.findViewById(R.id.the_deduction_money);
        the_deduction_layout.setVisibility(View.GONE);

        the_members_money_layout = (RelativeLayout) bottom_column.findViewById(R.id.the_members_money_layout);
        the_members_money_tv = (TextView) bottom_column.findViewById(R.id.the_members_money_tv);
        the_members_money_layout.setVisibility(View.GONE);

        coupon_layout = (RelativeLayout) bottom_column.findViewById(R.id.coupon_layout);
        coupon_money = (TextView) bottom_column.findViewById(R.id.coupon_money);
        coupon_layout.setVisibility(View.GONE);

        the_small_change_layout = (RelativeLayout) bottom_column.findViewById(R.id.the_small_change_layout);
        the_small_change_money = (TextView) bottom_column.findViewById(R.id.the_small_change_money);
        the_small_change_layout.setVisibility(View.GONE);

        the_small_payway_layout = (RelativeLayout) bottom_column.findViewById(R.id.the_small_payway_layout);
        the_small_payway_money = (TextView) bottom_column.findViewById(R.id.the_small_payway_money);
        the_small_payway_layout.setVisibility(View.GONE);

        the_boxfee_layout = (RelativeLayout) bottom_column.findViewById(R.id.the_boxfee_layout);
        the_boxfee = (TextView) bottom_column.findViewById(R.id.the_boxfee);
        the_boxfee_layout.setVisibility(View.GONE);

        balance_consumption_layout = (RelativeLayout) bottom_column.findViewById(R.id.balance_consumption_layout);
        balance_consumption = (TextView) bottom_column.findViewById(R.id.balance_consumption);
        balance_consumption_layout.setVisibility(View.GONE);

        balance_giving_layout = (RelativeLayout) bottom_column.findViewById(R.id.balance_giving_layout);
        balance_giving = (TextView) bottom_column.findViewById(R.id.balance_giving);
        balance_giving_layout.setVisibility(View.GONE);
        //配送标签
        deliver_goods.setVisibility(View.INVISIBLE);
        //联系老板
        contact_seller_lay.setVisibility(View.GONE);
        //未支付标签
        the_unpaid_layout.setVisibility(View.VISIBLE);
        // The footer's total row is labelled as the total amount.
        price_title_lay.setText(getResources().getString(R.string.the_total_amount));

        // Header and footer are added here, before the response callback first calls setAdapter.
        listview.addHeaderView(head_column);
        listview.addFooterView(bottom_column);

        // Only the back button and the action button route clicks to onClick.
        left_return_btn.setOnClickListener(this);
        confirm_shipment.setOnClickListener(this);
    }

    /**
     * 获取订单详情
     */
    public void getordermessagetask() {
        // Loads the order with HttpURL.Interface87, sending the user token, oid and platform as a
        // JSON parameter string.
        final PublicGetMapTask task;
        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("token", Database.USER_MAP.get("token"));
        paramsMap.put("oid", oid);
        paramsMap.put("platform", platform);
        // Keys put later replace earlier ones in the HashMap, so a common parameter named "token",
        // "oid" or "platform" would win, while "interface" is put last and always wins.
        paramsMap.putAll(HttpRequest.getRequestParameters());//公共请求参数
        paramsMap.put("interface", HttpURL.Interface87);
        String params = JsonHelper.toJson(paramsMap);
        // The task gets the page root; its code and mapLIST fields are read back inside the
        // callback.
        task = new PublicGetMapTask("", this, (ViewGroup) order_details_lay, params);// 传页面总布局id跟布局layout
        task.execute(new TaskCallback() {
            @Override
            public void onSucceed() {
                // Only code 1000 with a non-empty map fills the page; any other result takes the
                // else branch, which clears the list and shows the failure toast.
                if (task.code == 1000 && task.mapLIST != null && !task.mapLIST.equals("") && task.mapLIST.size() != 0) {
                    mapLIST = task.mapLIST;

                    if (mapLIST.get("good") != null && !mapLIST.get("good").equals("")) {
                        // Unchecked cast: the "good" value is assumed to be a list of maps, and a
                        // value of another type throws ClassCastException here.
                        order_list = (ArrayList<LinkedHashTreeMap<String, Object>>) mapLIST.get("good");
                    }

                    adapter = new ShopkeeperOrderAdapter(ShopkeeperMyOrderDetailActivity.this, order_list);//适配器
                    listview.setAdapter(adapter);

                    // Platform "2" shows shop image and name and hides the item-information label;
                    // any other platform does the reverse.
                    if (platform.equals("2")) {
                        shop_image.setVisibility(View.VISIBLE);
                        shop_name.setVisibility(View.VISIBLE);
                        item_information.setVisibility(View.GONE);

                        if (mapLIST.get("name") != null && !mapLIST.get("name").equals("")) {
                            shop_name.setText(mapLIST.get("name").toString());
                        }
                    } else {
                        shop_image.setVisibility(View.GONE);
                        shop_name.setVisibility(View.GONE);
                        item_information.setVisibility(View.VISIBLE);
                    }

                    // Both checks already hold at this point, because the outer condition required
                    // a non-null, non-empty map.
                    if (mapLIST != null && mapLIST.size() != 0) {
                        if (mapLIST.get("order_code") != null && !mapLIST.get("order_code").equals("")) {
                            order_number.setText(mapLIST.get("order_code").toString());
                        }

                        String paytype = "";
                        if (mapLIST.get("paytype") != null && !mapLIST.get("paytype").equals("")) {
                            paytype = mapLIST.get("paytype").toString();
                        }

                        // Paytype codes "2" and "5" depend on platform: with "3", "2" reads as
                        // change payment and "5" as by stages; otherwise "2" reads as Alipay and
                        // "5" as change payment; unknown codes leave the text empty.
                        if (paytype.equals("1")) { //货到付款
                            payway_text.setText(getResources().getString(R.string.cash_on_delivery));
                        } else if (paytype.equals("2")) {
                            if (platform.equals("3")) {
                                payway_text.setText(getResources().getString(R.string.small_change_payment));
                            } else {
                                payway_text.setText(getResources().getString(R.string.alipay_payment));
                            }
                        } else if (paytype.equals("3")) { //支付宝
                            payway_text.setText(getResources().getString(R.string.alipay_payment));
                        } else if (paytype.equals("4")) { //微信支付
                            payway_text.setText(getResources().getString(R.string.wechat_payment));
                        } else if (paytype.equals("6")) { //翼支付
                            payway_text.setText(getResources().getString(R.string.bestpay_payment));
                        } else if (paytype.equals("5")) {
                            if (platform.equals("3")) {
                                payway_text.setText(getResources().getString(R.string.by_stages));
                            } else {
                                payway_text.setText(getResources().getString(R.string.small_change_payment));
                            }
                        } else {
                            payway_text.setText("");
                        }

                        if (mapLIST.get("kd") != null && !mapLIST.get("kd").equals("")) {
                            // Float.parseFloat throws NumberFormatException on non-numeric text,
                            // so each amount key must hold a number; this holds for every parse
                            // below as well.
                            yf = Float.parseFloat(mapLIST.get("kd").toString());
                        }
                        // Freight is always shown, as 0 formatted by Constant.decimalFormat when
                        // "kd" is missing.
                        the_freight.setText(getResources().getString(R.string.currency_symbol) + Constant.decimalFormat.format(yf));

                        if (mapLIST.get("sum") != null && !mapLIST.get("sum").equals("")) {
                            oamount_str = mapLIST.get("sum").toString();
                            sumPrice = Float.parseFloat(oamount_str);
                        }

                        // Splits the total into an integer part and a decimal part for separate
                        // text views; for a sum of 12.5 the floor is 12, so price shows "12" and
                        // the decimal text comes from ServiceUtils.floatTakeDecimal(12.5, 12).
                        int sumPrice_int=(int)Math.floor(sumPrice);
                        price.setText(""+sumPrice_int);
                        price_decimal_part.setText("."+ServiceUtils.floatTakeDecimal(sumPrice,sumPrice_int));

                        float box_fee_float = 0;
                        // The value is parsed twice, once for the above-zero test and once to
                        // store it; zero or negative box fees leave box_fee_float at 0 and hide
                        // the row.
                        if (task.mapLIST.get("box_fee") != null && !task.mapLIST.get("box_fee").equals("") && Float.parseFloat(task.mapLIST.get("box_fee").toString()) > 0.00f) {
                            box_fee_float = Float.parseFloat(task.mapLIST.get("box_fee").toString());
                        }
                        if (box_fee_float > 0) {
                            the_boxfee_layout.setVisibility(View.VISIBLE);
                            the_boxfee.setText("+ " + getResources().getString(R.string.currency_symbol) + Constant.decimalFormat.format(box_fee_float));
                        } else {
                            the_boxfee_layout.setVisibility(View.GONE);
                        }

                        // Unlike the local amounts, cut_money is not tested for being above zero
                        // before storing, so a negative value is kept but the row stays hidden.
                        if (task.mapLIST.get("cut_money") != null && !task.mapLIST.get("cut_money").equals("")) {
                            cut_money = Float.parseFloat(task.mapLIST.get("cut_money").toString());
                        }
                        immediately_minus_money.setText("- " + getResources().getString(R.string.currency_symbol) + Constant.decimalFormat.format(cut_money));
                        if (cut_money > 0) {
                            immediately_minus_layout.setVisibility(View.VISIBLE);
                        } else {
                            immediately_minus_layout.setVisibility(View.GONE);
                        }

                        float coupon_float = 0;
                        // Coupon, balance deduction, change and difference amounts follow one
                        // pattern: store only values above zero, always set the text, and show the
                        // row only when the stored value is above zero.
                        if (task.mapLIST.get("coupon_money") != null && !task.mapLIST.get("coupon_money").equals("") && Float.parseFloat(task.mapLIST.get("coupon_money").toString()) > 0.00f) {
                            coupon_float = Float.parseFloat(task.mapLIST.get("coupon_money").toString());
                        }
                        coupon_money.setText("- " + getResources().getString(R.string.currency_symbol) + Constant.decimalFormat.format(coupon_float));
                        if (coupon_float > 0) {
                            coupon_layout.setVisibility(View.VISIBLE);
                        } else {
                            coupon_layout.setVisibility(View.GONE);
                        }

                        float expend_balance_float = 0.00f;
                        if (task.mapLIST.get("expend_balance_money") != null && !task.mapLIST.get("expend_balance_money").equals("") && Float.parseFloat(task.mapLIST.get("expend_balance_money").toString()) > 0.00f) {
                            expend_balance_float = Float.parseFloat(task.mapLIST.get("expend_balance_money").toString());
                        }
                        the_deduction_money.setText("- " + getResources().getString(R.string.currency_symbol) + Constant.decimalFormat.format(expend_balance_float));
                        if (expend_balance_float > 0) {
                            the_deduction_layout.setVisibility(View.VISIBLE);
                        } else {
                            the_deduction_layout.setVisibility(View.GONE);
                        }

                        float shoppingmoney = 0;
                        if (task.mapLIST.get("expend_money") != null && !task.mapLIST.get("expend_money").equals("") && Float.parseFloat(task.mapLIST.get("expend_money").toString()) > 0.00f) {
                            shoppingmoney = Float.parseFloat(task.mapLIST.get("expend_money").toString());
                        }
                        the_small_change_money.setText("- " + getResources().getString(R.string.currency_symbol) + Constant.decimalFormat.format(shoppingmoney));
                        if (shoppingmoney > 0) {
                            the_small_change_layout.setVisibility(View.VISIBLE);
                        } else {
                            the_small_change_layout.setVisibility(View.GONE);
                        }

                        //会员优惠
                        float members_money_float = 0;
                        // Members' discount text is set only when the row is shown, so the row
                        // never displays a zero amount.
                        if (task.mapLIST.get("discountmoney") != null && !task.mapLIST.get("discountmoney").equals("") && Float.parseFloat(task.mapLIST.get("discountmoney").toString()) > 0.00f) {
                            members_money_float = Float.parseFloat(task.mapLIST.get("discountmoney").toString());
                        }
                        if (members_money_float > 0) {
                            the_members_money_layout.setVisibility(View.VISIBLE);
                            the_members_money_tv.setText("- " + getResources().getString(R.string.currency_symbol) + Constant.decimalFormat.format(members_money_float));
                        } else {
                            the_members_money_layout.setVisibility(View.GONE);
                        }

                        float small_payway_float = 0;
                        if (task.mapLIST.get("money_diff") != null && !task.mapLIST.get("money_diff").equals("") && Float.parseFloat(task.mapLIST.get("money_diff").toString()) > 0.00f) {
                            small_payway_float = Float.parseFloat(task.mapLIST.get("money_diff").toString());
                        }
                        the_small_payway_money.setText("- " + getResources().getString(R.string.currency_symbol) + Constant.decimalFormat.format(small_payway_float));
                        if (small_payway_float > 0) {
                            the_small_payway_layout.setVisibility(View.VISIBLE);
                        } else {
                            the_small_payway_layout.setVisibility(View.GONE);
                        }

                        // Goods amount is rebuilt from the total by adding back the discounts and
                        // removing freight and box fee; with sum 30, kd 5, cut_money 2, coupon 3,
                        // box_fee 1 and the rest 0 it is 3 + (30 - 5 + 2) - 1 = 29.
                        goods_money.setText(getResources().getString(R.string.currency_symbol)
                                + Constant.decimalFormat.format(coupon_float + (sumPrice - yf + cut_money) + expend_balance_float + shoppingmoney + small_payway_float - box_fee_float + members_money_float));// 商品金额

                        //余额抵扣
                        int balance_consumption_int = 0;
                        if (task.mapLIST.get("expend_balance") != null && !task.mapLIST.get("expend_balance").equals("") && Float.parseFloat(task.mapLIST.get("expend_balance").toString()) > 0.00f) {
                            // The cast truncates, so "12.9" shows as 12; a value such as "0.5"
                            // passes the above-zero test but becomes 0, and the row stays hidden.
                            balance_consumption_int = (int) Float.parseFloat(task.mapLIST.get("expend_balance").toString());
                        }
                        balance_consumption.setText("- " + balance_consumption_int);
                        if (balance_consumption_int > 0) {
                            balance_consumption_layout.setVisibility(View.VISIBLE);
                        } else {
                            balance_consumption_layout.setVisibility(View.GONE);
                        }

                        //余额赠送
                        int balance_giving_int = 0;
                        if (task.mapLIST.get("give_balance") != null && !task.mapLIST.get("give_balance").equals("") && Float.parseFloat(task.mapLIST.get("give_balance").toString()) > 0.00f) {
                            // Same truncation as balance consumption, shown with a plus sign for
                            // the balance given with the order.
                            balance_giving_int = (int) Float.parseFloat(task.mapLIST.get("give_balance").toString());
                        }
                        balance_giving.setText("+ " + balance_giving_int);
                        if (balance_giving_int > 0) {
                            balance_giving_layout.setVisibility(View.VISIBLE);
                        } else {
                            balance_giving_layout.setVisibility(View.GONE);
                        }

                        // kmoney keeps its default "0" unless the response has a value above zero;
                        // moneyPrice takes any non-empty value.
                        if (task.mapLIST.get("kmoney") != null && !task.mapLIST.get("kmoney").equals("") && Float.parseFloat(task.mapLIST.get("kmoney").toString()) > 0.00f) {
                            kmoney = task.mapLIST.get("kmoney").toString();
                        }
                        if (task.mapLIST.get("money_price") != null && !task.mapLIST.get("money_price").equals("")) {
                            moneyPrice = task.mapLIST.get("money_price").toString();
                        }

                        // Order time, buyer message and receiver fields are written only when
                        // present, so a missing key leaves whatever the view showed before.
                        if (mapLIST.get("addtime") != null && !mapLIST.get("addtime").equals("")) {
                            order_time.setText(mapLIST.get("addtime").toString());
                        }

                        if (mapLIST.get("description") != null && !mapLIST.get("description").equals("")) {
                            leave_message_layout.setVisibility(View.VISIBLE);
                            String order_message = mapLIST.get("description").toString();// 留言
                            // The buyer's message is prefixed with the leave_message_buyers label
                            // and its row is shown only when the description is non-empty.
                            leave_message.setText(getResources().getString(R.string.leave_message_buyers) + order_message);
                        } else {
                            leave_message_layout.setVisibility(View.GONE);
                        }

                        if (mapLIST.get("receiver") != null && !mapLIST.get("receiver").equals("")) {
                            name.setText(mapLIST.get("receiver").toString());
                        }
                        if (mapLIST.get("phone") != null && !mapLIST.get("phone").equals("")) {
                            phone.setText(mapLIST.get("phone").toString());
                        }
                        if (mapLIST.get("address") != null && !mapLIST.get("address").equals("")) {
                            address.setText(mapLIST.get("address").toString());// 配送地址
                        }

                        // Type "0" marks the unpaid label and, for non cash-on-delivery orders,
                        // hides the action button; "" is used when the key is missing.
                        String type = "";
                        if (mapLIST.get("type") != null && !mapLIST.get("type").equals("")) {
                            type = mapLIST.get("type").toString();
                        }

                        if (mapLIST.get("status") != null && !mapLIST.get("status").equals("")) {
                            status = mapLIST.get("status").toString();
                        }

                        // For status "1" and "2" the bottom bar shows, and the button is visible
                        // when paytype is "1" or type is not "0"; for example paytype "4" with
                        // type "0" hides it and leaves only the unpaid label.
                        if (status.equals("1")) { // 待发货
                            order_status.setText(getResources().getString(R.string.the_tobe_shipped));
                            bottom_layout.setVisibility(View.VISIBLE);//底部确认收货
                            if (type.equals("0")) {
                                the_unpaid.setVisibility(View.VISIBLE);
                            } else {
                                the_unpaid.setVisibility(View.GONE);
                            }
                            // The same button reads confirm shipment in status "1" and confirm
                            // receipt in status "2"; onClick picks the matching action from
                            // status.
                            confirm_shipment.setText(getResources().getString(R.string.confirm_shipment));
                            if (paytype.equals("1")) { //货到付款
                                confirm_shipment.setVisibility(View.VISIBLE);
                            } else {
                                if (type.equals("0")) {
                                    confirm_shipment.setVisibility(View.GONE);
                                } else {
                                    confirm_shipment.setVisibility(View.VISIBLE);
                                }
                            }
                        } else if (status.equals("2")) { // 配送中
                            order_status.setText(getResources().getString(R.string.in_delivery));
                            bottom_layout.setVisibility(View.VISIBLE);//底部确认收货
                            if (type.equals("0")) {
                                the_unpaid.setVisibility(View.VISIBLE);
                            } else {
                                the_unpaid.setVisibility(View.GONE);
                            }
                            confirm_shipment.setText(getResources().getString(R.string.confirm_receipt));
                            if (paytype.equals("1")) { //货到付款
                                confirm_shipment.setVisibility(View.VISIBLE);
                            } else {
                                if (type.equals("0")) {
                                    confirm_shipment.setVisibility(View.GONE);
                                } else {
                                    confirm_shipment.setVisibility(View.VISIBLE);
                                }
                            }
                        } else if (status.equals("3")) { // 已完成
                            // Completed orders, and any status other than "1", "2" or "3", make
                            // the bottom bar INVISIBLE, which keeps its space in the layout.
                            order_status.setText(getResources().getString(R.string.the_complete));
                            bottom_layout.setVisibility(View.INVISIBLE);
                        } else {    // 已取消
                            order_status.setText(getResources().getString(R.string.the_canc));
                            bottom_layout.setVisibility(View.INVISIBLE);
                        }
                    }

                } else {
                    // A response that is not a usable success still resets the list with a null
                    // item list before the failure toast.
                    adapter = new ShopkeeperOrderAdapter(ShopkeeperMyOrderDetailActivity.this, null);//适配器
                    listview.setAdapter(adapter);
                    Toast.makeText(ShopkeeperMyOrderDetailActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailed() {
                // A failed request is handled the same way as an unusable response: empty list and
                // the failure toast.
                adapter = new ShopkeeperOrderAdapter(ShopkeeperMyOrderDetailActivity.this, null);//适配器
                listview.setAdapter(adapter);
                Toast.makeText(ShopkeeperMyOrderDetailActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_return_btn:// 左上角返回动作
                // The back button plays a press animation and closes the screen without any
                // request.
                ServiceUtils.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
                finish();
                break;
            case R.id.confirm_shipment:// 确认发货或确认收货
                ServiceUtils.ButtonClickZoomInAnimation(confirm_shipment, 0.95f);
                // Status "1" leads to method 1 and status "2" to method 2; for any other status
                // the button does nothing beyond its animation.
                if (status.equals("1")) { // 确认发货
                    showAlertDialog(getResources().getString(R.string.confirm_shipment2), oid, 1);
                } else if (status.equals("2")) { // 确认收货
                    showAlertDialog(getResources().getString(R.string.confirm_receipt2), oid, 2);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_order_details);
        ActivityUtils.setStatusBarBackgroundColor(this, Database.colorvalue_white);
        // Each extra is read twice and copied only when non-empty, so oid and platform keep their
        // "" defaults otherwise.
        if (getIntent().getStringExtra("oid") != null && !getIntent().getStringExtra("oid").equals("")) {
            oid = getIntent().getStringExtra("oid");
        }
        if (getIntent().getStringExtra("platform") != null && !getIntent().getStringExtra("platform").equals("")) {
            platform = getIntent().getStringExtra("platform");
        }
        // Views are built here once; data loading is left to onStart.
        initview();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning to this screen reloads the order and refreshes all
        // fields.
        getordermessagetask();
    }

    /**
     * 确认发货和确认收货
     *
     * @param oid    订单号
     * @param method 操作  1确认发货 2确认收货
     */
    public void setTask(final String oid, final int method) {
        // Sends the new order status with HttpURL.Interface86: method 1 sends status 2 and method
        // 2 sends status 3; any other method sends no status key.
        final PublicGetTask task;
        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("token", Database.USER_MAP.get("token"));
        paramsMap.put("oid", oid);
        paramsMap.put("platform", platform);
        if (method == 1) { //确认发货
            paramsMap.put("status", 2);
        } else if (method == 2) { //确认收货
            paramsMap.put("status", 3);
        }
        // As in the detail request, common parameters are merged after the own keys and
        // "interface" is put last.
        paramsMap.putAll(HttpRequest.getRequestParameters());//公共请求参数
        paramsMap.put("interface", HttpURL.Interface86);
        String params = JsonHelper.toJson(paramsMap);
        task = new PublicGetTask("", this, (ViewGroup) order_details_lay, params);// 传页面总布局id跟布局layout
        task.execute(new TaskCallback() {
            @Override
            public void onSucceed() {
                // Code 1000 shows the success toast and closes the screen, so no reload follows
                // here; the screen that started it will show the change only if it reloads itself.
                if (task.code == 1000) {
                    Toast.makeText(ShopkeeperMyOrderDetailActivity.this, getResources().getString(R.string.the_success), Toast.LENGTH_SHORT).show();
                    finish();
                } else if (task.code == 1007) { //非掌柜
                    // Code 1007 gets its own message for a user who is not a shopkeeper; every
                    // other code and any failure show the generic failure toast and leave the
                    // screen open.
                    Toast.makeText(ShopkeeperMyOrderDetailActivity.this, getResources().getString(R.string.unauthorized_shops), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ShopkeeperMyOrderDetailActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailed() {
                Toast.makeText(ShopkeeperMyOrderDetailActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 确认发货和确认收货弹窗
     *
     * @param tips     提示文字
     * @param order_id 订单号
     * @param method   操作 1确认发货 2确认收货
     */
    public void showAlertDialog(String tips, final String order_id, final int method) {
        // Builds the confirmation dialog; the action runs only when the user confirms.
        CustomDialogNoTitle.Builder builder = new CustomDialogNoTitle.Builder(this);
        builder.setMessage(tips);
        // The positive button carries the cancel text and only dismisses the dialog.
        builder.setPositiveButton(getResources().getString(R.string.cancel),
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // The negative button carries the confirm text and is the one that starts the request.
        builder.setNegativeButton(getResources().getString(R.string.determine),
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Dismisses first, then calls setTask with the order id and method passed
                        // in by onClick.
                        setTask(order_id, method);
                    }
                });
        builder.create().show();
    }
}
