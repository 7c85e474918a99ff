/*
 * Shows a supplier's order detail screen and prepares the same order for receipt printing.
 * onCreate reads the order id, order code and platform from the launching intent and finds the
 * views. Every onStart fetches the order, fills a goods list with a header (customer, courier) and
 * a footer (payment and fees), and replaces the shared Database.printInfo record. Button clicks
 * then use the fields that load filled: accept the order, show the delivery QR dialog, call the
 * customer or courier, or print through a paired Bluetooth printer whose address is kept in
 * preferences. Printing uses whatever printInfo the last successful load built.
 */
package com.belrerel.store.ui.activity.supplier;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.belrerel.store.common.util.PreferenceHelper;
import com.belrerel.store.constant.Constant;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetMapTask;
import com.belrerel.store.network.task.PublicGetTask;
import com.belrerel.store.sdk.bluetoothprinter.BluetoothActivity;
import com.belrerel.store.sdk.bluetoothprinter.PrintDataAction;
import com.belrerel.store.sdk.bluetoothprinter.PrintInfo;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.BaseActivity;
import com.belrerel.store.ui.adapter.OrderSupplierAdapter;
import com.belrerel.store.ui.dialog.CustomDialogVoucherShowQRcode;
import com.belrerel.store.ui.view.ListViewForScrollView;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 供应商-订单详情
 */
@SuppressLint("InflateParams")
public class ShopkeeperMyOrderSupplierDetailActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout left_return_btn;
    private TextView title_name;
    private ListViewForScrollView listview;
    /**
     * head_column and bottom_column are inflated on their own and added to the list as header and
     * footer, so their child views are found through these roots and not through the activity
     * layout.
     */
    private View head_column, bottom_column, order_details_lay;
    private ImageView shop_image, iv_call_phone, iv_call_phone2;
    private TextView shop_name, order_number, name, phone, address, item_information, tv_single_user, name_delivery_clerk,
            phone_delivery_clerk;
    private LinearLayout delivery_clerk_lay; // 送货员信息layout

    private LinearLayout contact_seller_lay, bottom_layout;
    /**
     * price with price_decimal_part shows the paid sum split into integer and decimal parts;
     * price2 with price_decimal_part2 shows the box fee plus the goods amount, split the same way.
     */
    private TextView payway_text, goods_money, deliver_goods, the_freight, the_boxfee, price, price_decimal_part, order_time, price_title_lay,
            price2, price_decimal_part2, price_title_lay2, immediately_minus_money, the_deduction_money, coupon_money, the_small_change_money;
    private TextView balance_consumption, balance_giving, the_members_money_tv;
    private OrderSupplierAdapter adapter;
    /**
     * Each discount row starts hidden in initview and is shown by a load only when its amount is
     * above zero.
     */
    private RelativeLayout immediately_minus_layout, the_deduction_layout, coupon_layout, the_small_change_layout,
            balance_consumption_layout, balance_giving_layout, the_members_money_layout;
    /**
     * Which of the state buttons are visible is decided from the order's accept_order value on
     * every load.
     */
    private TextView tv_confirm_delivery, tv_in_delivery2, tv_the_complete, tv_confirmation_of_order, tv_print;

    /**
     * oid, order_code and platform stay empty strings unless the intent carries a non-empty value;
     * they are sent with both server requests.
     */
    private String oid = "";
    private String order_code = "";
    private String platform = "";
    /**
     * Order map from the last successful load; it stays null until one arrives.
     */
    private LinkedHashTreeMap<String, Object> mapLIST = null;
    /**
     * Goods rows taken from the "good" entry; a later response without that entry leaves the rows
     * of the earlier load in place.
     */
    private ArrayList<LinkedHashTreeMap<String, Object>> order_list = null;
    private float sumPrice = 0; // 实付金额
    /**
     * Raw "sum" string from the response, parsed into sumPrice.
     */
    private String oamount_str = "0.00";
    /**
     * yf and box_fee are fields and are only overwritten when the response has the key, so a
     * missing key keeps the value from an earlier load (0 on the first).
     */
    private float yf = 0; // 配送费
    private float box_fee = 0; // 包装费
    private String phone_user = "", phone_delivery = ""; // 用户电话、送货员电话

    // 打印用
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Filled by getBandDevices on every onStart, which appends newly bonded devices and never
     * removes any.
     */
    private List<BluetoothDevice> bondDevices = new ArrayList<BluetoothDevice>(); // 蓝牙设备列表
    /**
     * An empty address means no printer has been chosen, and setPrintData then opens
     * BluetoothActivity instead of printing.
     */
    private String deviceAddress = ""; // 连接的蓝牙地址

    /**
     * Each extra is copied only when it is non-null and non-empty, so a missing one leaves the
     * field at "". The first order fetch happens in onStart, which runs after this method.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_order_supplier_details);
        // 设置状态栏背景
        ActivityUtils.setStatusBarBackgroundColor(this, Database.colorvalue_white);
        // 接收订单id
        if (getIntent().getStringExtra("oid") != null && !getIntent().getStringExtra("oid").equals("")) {
            oid = getIntent().getStringExtra("oid");
        }
        if (getIntent().getStringExtra("order_code") != null && !getIntent().getStringExtra("order_code").equals("")) {
            order_code = getIntent().getStringExtra("order_code");
        }
        if (getIntent().getStringExtra("platform") != null && !getIntent().getStringExtra("platform").equals("")) {
            platform = getIntent().getStringExtra("platform");
        }
        // 初始化蓝牙打印
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The saved printer address is read here and again in onStart, so a device chosen later
        // in BluetoothActivity is used after returning to this activity.
        deviceAddress = PreferenceHelper.getMyPreference().getSetting().getString("deviceAddress", "");
        // initview must have run before onStart, because the fetch callback writes into the views
        // it finds.
        initview();
    }

    /**
     * Finds the views, inflates the header and footer without a parent (the reason for the
     * class-level lint suppression), hides every discount row until data says otherwise, and
     * registers the click listeners.
     */
    private void initview() {
        order_details_lay = findViewById(R.id.my_order_details_lay);
        left_return_btn = findViewById(R.id.left_return_btn);
        title_name = findViewById(R.id.title_name);
        listview = findViewById(R.id.listview);
        title_name.setText(getResources().getString(R.string.order_details));
        bottom_layout = findViewById(R.id.bottom_layout);
        tv_confirmation_of_order = findViewById(R.id.tv_confirmation_of_order);
        tv_confirm_delivery = findViewById(R.id.tv_confirm_delivery);
        tv_in_delivery2 = findViewById(R.id.tv_in_delivery2);
        tv_the_complete = findViewById(R.id.tv_the_complete);
        tv_print = findViewById(R.id.tv_print);

        LayoutInflater inflater = getLayoutInflater();
        // With a null root the header and footer stand alone until they are added to the list
        // below.
        head_column = inflater.inflate(R.layout.my_order_detail_head_column_supplier, null);
        bottom_column = inflater.inflate(R.layout.my_order_detail_bottom_column_supplier, null);

        order_number = head_column.findViewById(R.id.order_number);
        name = head_column.findViewById(R.id.name);
        phone = head_column.findViewById(R.id.phone);
        address = head_column.findViewById(R.id.address);
        shop_name = head_column.findViewById(R.id.shop_name);
        item_information = head_column.findViewById(R.id.item_information);
        shop_image = head_column.findViewById(R.id.shop_image);
        tv_single_user = head_column.findViewById(R.id.tv_single_user);
        iv_call_phone = head_column.findViewById(R.id.iv_call_phone);
        iv_call_phone2 = head_column.findViewById(R.id.iv_call_phone2);
        delivery_clerk_lay = head_column.findViewById(R.id.delivery_clerk_lay);
        name_delivery_clerk = head_column.findViewById(R.id.name_delivery_clerk);
        phone_delivery_clerk = head_column.findViewById(R.id.phone_delivery_clerk);

        contact_seller_lay = bottom_column.findViewById(R.id.contact_seller_lay);
        payway_text = bottom_column.findViewById(R.id.payway_text);
        goods_money = bottom_column.findViewById(R.id.goods_money);
        deliver_goods = bottom_column.findViewById(R.id.deliver_goods);
        the_freight = bottom_column.findViewById(R.id.the_freight);
        the_boxfee = bottom_column.findViewById(R.id.the_boxfee);
        price = bottom_column.findViewById(R.id.price);
        price_decimal_part = bottom_column.findViewById(R.id.price_decimal_part);
        price_title_lay = bottom_column.findViewById(R.id.price_title_lay);
        order_time = bottom_column.findViewById(R.id.order_time);
        price2 = bottom_column.findViewById(R.id.price2);
        price_decimal_part2 = bottom_column.findViewById(R.id.price_decimal_part2);
        price_title_lay2 = bottom_column.findViewById(R.id.price_title_lay2);

        immediately_minus_layout = bottom_column.findViewById(R.id.immediately_minus_layout);
        immediately_minus_money = bottom_column.findViewById(R.id.immediately_minus_money);
        immediately_minus_layout.setVisibility(View.GONE);

        the_deduction_layout = bottom_column.findViewById(R.id.the_deduction_layout);
        the_deduction_money = bottom_column.findViewById(R.id.the_deduction_money);
        the_deduction_layout.setVisibility(View.GONE);

        the_members_money_layout = bottom_column.findViewById(R.id.the_members_money_layout);
        the_members_money_tv = bottom_column.findViewById(R.id.the_members_money_tv);
        the_members_money_layout.setVisibility(View.GONE);

        coupon_layout = bottom_column.findViewById(R.id.coupon_layout);
        coupon_money = bottom_column.findViewById(R.id.coupon_money);
        coupon_layout.setVisibility(View.GONE);

        the_small_change_layout = bottom_column.findViewById(R.id.the_small_change_layout);
        the_small_change_money = bottom_column.findViewById(R.id.the_small_change_money);
        the_small_change_layout.setVisibility(View.GONE);

        balance_consumption_layout = bottom_column.findViewById(R.id.balance_consumption_layout);
        balance_consumption = bottom_column.findViewById(R.id.balance_consumption);
        balance_consumption_layout.setVisibility(View.GONE);

        balance_giving_layout = bottom_column.findViewById(R.id.balance_giving_layout);
        balance_giving = bottom_column.findViewById(R.id.balance_giving);
        balance_giving_layout.setVisibility(View.GONE);

        // INVISIBLE keeps the space of deliver_goods in the footer layout, unlike the GONE rows
        // around it.
        deliver_goods.setVisibility(View.INVISIBLE);
        contact_seller_lay.setVisibility(View.GONE);
        price_title_lay.setText(getResources().getString(R.string.the_total_amount));

        // Header and footer are attached here, before any adapter is set; the fetch callback only
        // replaces the adapter.
        listview.addHeaderView(head_column);
        listview.addFooterView(bottom_column);

        // 设置点击事件
        left_return_btn.setOnClickListener(this);
        // Only these views get listeners; tv_in_delivery2 and tv_the_complete are shown as status
        // only and are never clickable through this activity.
        tv_confirmation_of_order.setOnClickListener(this);
        tv_confirm_delivery.setOnClickListener(this);
        iv_call_phone.setOnClickListener(this);
        iv_call_phone2.setOnClickListener(this);
        tv_print.setOnClickListener(this);
    }

    /**
     * Runs on the first start and on every return to the screen, so coming back from
     * BluetoothActivity or a phone call reloads the order and rebuilds printInfo. The fetch is
     * asynchronous, and its callback may run after the two lines below. The bonded device list and
     * the saved printer address are read again so a printer paired or chosen in the meantime is
     * used.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // 获取订单数据
        getordermessagetask();
        getBandDevices();
        deviceAddress = PreferenceHelper.getMyPreference().getSetting().getString("deviceAddress", "");
    }

    /**
     * Dispatches on the view id; each branch first plays the zoom animation on the tapped view.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_return_btn: // 返回按钮
                ServiceUtils.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
                finish();
                break;
            case R.id.iv_call_phone: // 联系用户
                // phone_user and phone_delivery stay empty until a load supplies them, so a call
                // before that passes an empty number.
                ServiceUtils.ButtonClickZoomInAnimation(iv_call_phone, 0.75f);
                ServiceUtils.CallPhone(this, phone_user);
                break;
            case R.id.iv_call_phone2: // 联系送货员
                ServiceUtils.ButtonClickZoomInAnimation(iv_call_phone2, 0.75f);
                ServiceUtils.CallPhone(this, phone_delivery);
                break;
            case R.id.tv_confirmation_of_order: // 确认接单
                ServiceUtils.ButtonClickZoomInAnimation(tv_confirmation_of_order, 0.75f);
                // Uses the oid and order_code received in the intent, not values from the
                // response.
                AcceptOrder(oid, order_code);
                break;
            case R.id.tv_confirm_delivery: // 确认配送
                ServiceUtils.ButtonClickZoomInAnimation(tv_confirm_delivery, 0.75f);
                showQRCodeSaveDialog(ShopkeeperMyOrderSupplierDetailActivity.this, oid);
                break;
            case R.id.tv_print: // 打印
                ServiceUtils.ButtonClickZoomInAnimation(tv_print, 0.75f);
                // Prints whatever Database.printInfo holds; this activity sets it only in a
                // successful load.
                setPrintData();
                break;
            default:
                break;
        }
    }

    /**
     * 确认接单任务
     *
     * @param oid
     * @param orderCode
     */
    private void AcceptOrder(final String oid, String orderCode) {
        // Builds a JSON request from oid, order_code, the logged-in user's status when present,
        // the common request parameters and the accept-order interface name. On code 1000 the
        // screen swaps the accept button for the confirm-delivery button at once, without
        // reloading. Any other code, and a failed request, both show the same fail toast.
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("oid", oid);
        // status is added only when the user map exists and holds a status entry.
        if (Database.USER_MAP != null && Database.USER_MAP.get("status") != null) {
            parameter.put("status", Database.USER_MAP.get("status"));
        }
        parameter.put("order_code", orderCode);
        parameter.putAll(HttpRequest.getRequestParameters());
        // The interface key is put after putAll, so it wins over any "interface" entry in the
        // common parameters.
        parameter.put("interface", HttpURL.Interface_accept_order);
        final String parameters = JsonHelper.toJson(parameter);
        final PublicGetTask task = new PublicGetTask("", ShopkeeperMyOrderSupplierDetailActivity.this, (ViewGroup) order_details_lay, parameters);
        task.execute(new TaskCallback() {
            @Override
            public void onSucceed() {
                // 订单接受成功
                if (task.code == 1000) {
                    Toast.makeText(ShopkeeperMyOrderSupplierDetailActivity.this,
                            getResources().getString(R.string.order_success), Toast.LENGTH_SHORT).show();
                    // Only these two buttons change here; tv_single_user and the other views keep
                    // their state until the next load in onStart rebuilds them from accept_order.
                    tv_confirmation_of_order.setVisibility(View.GONE);
                    tv_confirm_delivery.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(ShopkeeperMyOrderSupplierDetailActivity.this,
                            getResources().getString(R.string.fail_to_order), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailed() {
                // 订单加载失败
                Toast.makeText(ShopkeeperMyOrderSupplierDetailActivity.this,
                        getResources().getString(R.string.fail_to_order), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 获取订单信息任务
     */
    public void getordermessagetask() {
        // Requests the order and, in onSucceed, fills the goods list, header, footer and a fresh
        // Database.printInfo in one pass. A response counts as loaded only with code 1000 and a
        // non-empty map; otherwise, and on a failed request, the list gets an empty adapter and a
        // failure toast. The cost and discount lists for printing are built in insertion order, so
        // the order of the steps below is the order they are printed.
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("oid", oid);
        // The order code is sent only when Constant.UID equals 418; otherwise the server gets oid
        // and platform alone.
        if (Constant.UID == 418) {
            parameter.put("order_code", order_code);
        }
        parameter.put("platform", platform);
        parameter.putAll(HttpRequest.getRequestParameters());
        // Put after putAll so this interface name wins over any "interface" entry in the common
        // parameters.
        parameter.put("interface", HttpURL.Interface87);
        final String parameters = JsonHelper.toJson(parameter);
        final PublicGetMapTask task = new PublicGetMapTask("", ShopkeeperMyOrderSupplierDetailActivity.this, (ViewGroup) order_details_lay, parameters);
        task.execute(new TaskCallback() {

            @Override
            public void onSucceed() {
                if (task.code == 1000 && task.mapLIST != null && !task.mapLIST.equals("") && task.mapLIST.size() != 0) {
                    mapLIST = task.mapLIST;

                    // On a first load without "good", order_list is still null and the adapter is
                    // created with null.
                    if (mapLIST.get("good") != null && !mapLIST.get("good").equals("")) {
                        order_list = (ArrayList<LinkedHashTreeMap<String, Object>>) mapLIST.get("good");
                    }
                    adapter = new OrderSupplierAdapter(ShopkeeperMyOrderSupplierDetailActivity.this, order_list);
                    listview.setAdapter(adapter);

                    // A new PrintInfo is made on each successful load, and the setters below fill
                    // only the fields the response has, so nothing from an earlier order is
                    // carried into printing.
                    Database.printInfo = null;
                    Database.printInfo = new PrintInfo();
                    // 商品清单
                    List<String> goods_list = new ArrayList<>();
                    // Each good becomes one line "name$xcount$price". For name "Tea", count 2,
                    // price 3.5 and no dprice the line is "Tea$x2$3.50". A missing name gives an
                    // empty first part, and a missing count gives "0".
                    for (int i = 0; order_list != null && i < order_list.size(); i++) {
                        String goodname = "";
                        if (order_list.get(i).get("name") != null && !order_list.get(i).get("name").equals("")) {
                            goodname = order_list.get(i).get("name").toString();
                        }
                        String num = "0";
                        if (order_list.get(i).get("count") != null && !order_list.get(i).get("count").equals("")) {
                            num = order_list.get(i).get("count").toString();
                        }
                        String price = "0.00";
                        // dprice is looked at only when price is above zero, and then replaces it
                        // when dprice is above zero too. Price 5 with dprice 4.2 gives "4.20";
                        // price 0 with dprice 4 gives "0.00".
                        if (order_list.get(i).get("price") != null && !order_list.get(i).get("price").equals("")
                                && Float.parseFloat(order_list.get(i).get("price").toString()) > 0) {
                            // “打印金额”字段处理
                            if (order_list.get(i).get("dprice") != null && !order_list.get(i).get("dprice").equals("")
                                    && Float.parseFloat(order_list.get(i).get("dprice").toString()) > 0) {
                                float priceF = Float.parseFloat(order_list.get(i).get("dprice").toString());
                                price = new DecimalFormat("0.00").format(priceF);
                            } else {
                                float priceF = Float.parseFloat(order_list.get(i).get("price").toString());
                                price = new DecimalFormat("0.00").format(priceF);
                            }
                        }
                        String s = goodname + "$x" + num + "$" + price;
                        goods_list.add(s);
                    }
                    Database.printInfo.setGoods_list(goods_list);

                    // Platform "2" shows the shop image and the shop name from the order's "name";
                    // every other platform hides them and shows the item information line.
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

                    if (mapLIST != null && mapLIST.size() != 0) {
                        // 订单编号信息
                        if (mapLIST.get("order_code") != null && !mapLIST.get("order_code").equals("")) {
                            order_number.setText(order_code);
                        }
                        // 商家名称
                        if (Database.USER_MAP.get("user") != null && !Database.USER_MAP.get("user").equals("") && Database.USER_MAP.get("user").length() != 0) {
                            Database.printInfo.setShopname(Database.USER_MAP.get("user"));
                        }

                        // 支付方式
                        String paytype = "";
                        if (mapLIST.get("paytype") != null && !mapLIST.get("paytype").equals("")) {
                            paytype = mapLIST.get("paytype").toString();
                        }
                        if (paytype.equals("1")) {
                            payway_text.setText(getResources().getString(R.string.cash_on_delivery));
                            Database.printInfo.setPaytype(getResources().getString(R.string.cash_on_delivery));
                        } else if (paytype.equals("2")) {
                            if (platform.equals("3")) {
                                payway_text.setText(getResources().getString(R.string.small_change_payment));
                            } else {
                                payway_text.setText(getResources().getString(R.string.alipay_payment));
                            }
                            Database.printInfo.setPaytype(getResources().getString(R.string.pay_online));
                        } else if (paytype.equals("3")) {
                            payway_text.setText(getResources().getString(R.string.alipay_payment));
                            Database.printInfo.setPaytype(getResources().getString(R.string.pay_online));
                        } else if (paytype.equals("4")) { // 微信支付
                            payway_text.setText(getResources().getString(R.string.wechat_payment));
                            Database.printInfo.setPaytype(getResources().getString(R.string.pay_online));
                        } else if (paytype.equals("6")) { // 翼支付
                            payway_text.setText(getResources().getString(R.string.bestpay_payment));
                            Database.printInfo.setPaytype(getResources().getString(R.string.pay_online));
                        } else if (paytype.equals("5")) {
                            if (platform.equals("3")) {
                                payway_text.setText(getResources().getString(R.string.by_stages));
                            } else {
                                payway_text.setText(getResources().getString(R.string.small_change_payment));
                            }
                            Database.printInfo.setPaytype(getResources().getString(R.string.pay_online));
                        } else {
                            payway_text.setText("");
                        }

                        // 配送费、包装费、优惠信息(立减、优惠券、余额抵扣还有零钱抵扣)，商品金额

                        // 配送费
                        LinkedHashMap<String, String> map = new LinkedHashMap<>();
                        // When "kd" is absent yf keeps its earlier value, and that value still
                        // enters the cost list and the goods amount below.
                        if (mapLIST.get("kd") != null && !mapLIST.get("kd").equals("")) {
                            yf = Float.parseFloat(mapLIST.get("kd").toString());
                        }
                        map.put("配送费", Constant.decimalFormat.format(yf));
                        the_freight.setText(getResources().getString(R.string.currency_symbol) + Constant.decimalFormat.format(yf));

                        // 包装费（盒子费）
                        if (mapLIST.get("box_fee") != null && !mapLIST.get("box_fee").equals("")) {
                            box_fee = Float.parseFloat(mapLIST.get("box_fee").toString());
                        }
                        the_boxfee.setText(getResources().getString(R.string.currency_symbol) + Constant.decimalFormat.format(box_fee));
                        Database.printInfo.setBox_fee(Constant.decimalFormat.format(box_fee));

                        // Discount list for printing. Each amount below is added only when it is
                        // above zero, in the order full reduction, coupon, balance deduction,
                        // small change, member discount.
                        LinkedHashMap<String, String> map2 = new LinkedHashMap<>();
                        // 立减
                        float jianzhemoney = 0;
                        // Unlike the amounts below, cut_money is parsed without checking that it
                        // is above zero, so a negative value keeps its row hidden yet still enters
                        // the goods amount.
                        if (task.mapLIST.get("cut_money") != null && !task.mapLIST.get("cut_money").equals("")) {
                            jianzhemoney = Float.parseFloat(task.mapLIST.get("cut_money").toString());
                        }
                        immediately_minus_money.setText("- " + getResources().getString(R.string.currency_symbol)
                                + Constant.decimalFormat.format(jianzhemoney));
                        // 判断立减金额是否显示
                        if (jianzhemoney > 0) {
                            immediately_minus_layout.setVisibility(View.VISIBLE);
                            map2.put(ShopkeeperMyOrderSupplierDetailActivity.this.getString(R.string.full_reduction2),
                                    "- " + Constant.decimalFormat.format(jianzhemoney));
                        } else {
                            immediately_minus_layout.setVisibility(View.GONE);
                        }
                        // 优惠卷
                        float coupon_moneys = 0;
                        if (task.mapLIST.get("coupon_money") != null && !task.mapLIST.get("coupon_money").equals("")
                                && Float.parseFloat(task.mapLIST.get("coupon_money").toString()) > 0) {
                            coupon_moneys = Float.parseFloat(task.mapLIST.get("coupon_money").toString());
                        }
                        coupon_money.setText("- " + getResources().getString(R.string.currency_symbol)
                                + Constant.decimalFormat.format(coupon_moneys));
                        // 判断优惠券是否显示
                        if (coupon_moneys > 0) {
                            coupon_layout.setVisibility(View.VISIBLE);
                            map2.put(ShopkeeperMyOrderSupplierDetailActivity.this.getString(R.string.coupon),
                                    "- " + Constant.decimalFormat.format(coupon_moneys));
                        } else {
                            coupon_layout.setVisibility(View.GONE);
                        }
                        // 余额抵扣
                        float yue_moneys = 0;
                        if (task.mapLIST.get("expend_balance_money") != null && !task.mapLIST.get("expend_balance_money").equals("")
                                && Float.parseFloat(task.mapLIST.get("expend_balance_money").toString()) > 0) {
                            yue_moneys = Float.parseFloat(task.mapLIST.get("expend_balance_money").toString());
                        }
                        the_deduction_money.setText("- " + getResources().getString(R.string.currency_symbol)
                                + Constant.decimalFormat.format(yue_moneys));
                        // 判断余额抵扣是否显示
                        if (yue_moneys > 0) {
                            the_deduction_layout.setVisibility(View.VISIBLE);
                            map2.put(ShopkeeperMyOrderSupplierDetailActivity.this.getString(R.string.balance_deduction2),
                                    "- " + Constant.decimalFormat.format(yue_moneys));
                        } else {
                            the_deduction_layout.setVisibility(View.GONE);
                        }
                        // 零钱抵扣
                        float money = 0;
                        if (task.mapLIST.get("expend_money") != null && !task.mapLIST.get("expend_money").equals("")
                                && Float.parseFloat(task.mapLIST.get("expend_money").toString()) > 0) {
                            money = Float.parseFloat(task.mapLIST.get("expend_money").toString());
                        }
                        the_small_change_money.setText("- " + getResources().getString(R.string.currency_symbol)
                                + Constant.decimalFormat.format(money));
                        // 判断零钱抵扣是否显示
                        if (money > 0) {
                            the_small_change_layout.setVisibility(View.VISIBLE);
                            map2.put("零钱抵扣", "- " + Constant.decimalFormat.format(money));
                        } else {
                            the_small_change_layout.setVisibility(View.GONE);
                        }
                        // 会员折扣red_amount
                        float red_amount = 0;
                        // Only the member row sets its text inside the visible branch, so a zero
                        // amount leaves that view's earlier text in place.
                        if (task.mapLIST.get("discountmoney") != null && !task.mapLIST.get("discountmoney").equals("")
                                && Float.parseFloat(task.mapLIST.get("discountmoney").toString()) > 0) {
                            red_amount = Float.parseFloat(task.mapLIST.get("discountmoney").toString());
                        }
                        // 判断会员折扣是否显示
                        if (red_amount > 0) {
                            the_members_money_layout.setVisibility(View.VISIBLE);
                            the_members_money_tv.setText("- " + getResources().getString(R.string.currency_symbol)
                                    + Constant.decimalFormat.format(red_amount));
                            map2.put(ShopkeeperMyOrderSupplierDetailActivity.this.getString(R.string.the_members2),
                                    "- " + Constant.decimalFormat.format(red_amount));
                        } else {
                            the_members_money_layout.setVisibility(View.GONE);
                        }

                        // 打印信息--优惠清单字段
                        Database.printInfo.setDiscount_list(map2);

                        // 获取消耗金币数量 gold
                        int gold = 0;
                        if (task.mapLIST.get("expend_balance") != null && !task.mapLIST.get("expend_balance").equals("")
                                && Float.parseFloat(task.mapLIST.get("expend_balance").toString()) > 0) {
                            gold = (int) (Float.parseFloat(task.mapLIST.get("expend_balance").toString()));
                        }
                        // 余额消耗
                        balance_consumption.setText("- " + gold);
                        if (gold > 0) {
                            balance_consumption_layout.setVisibility(View.VISIBLE);
                        } else {
                            balance_consumption_layout.setVisibility(View.GONE);
                        }

                        // 获取增加金币数量 rebate
                        int rebate = 0;
                        // give_balance is truncated in the same way: 3.7 shows as "+ 3", and zero
                        // or less hides the row.
                        if (task.mapLIST.get("give_balance") != null && !task.mapLIST.get("give_balance").equals("")
                                && Float.parseFloat(task.mapLIST.get("give_balance").toString()) > 0) {
                            rebate = (int) (Float.parseFloat(task.mapLIST.get("give_balance").toString()));
                        }
                        // 增加的余额
                        balance_giving.setText("+ " + rebate);
                        if (rebate > 0) {
                            balance_giving_layout.setVisibility(View.VISIBLE);
                        } else {
                            balance_giving_layout.setVisibility(View.GONE);
                        }

                        // 实际支付的金额
                        if (mapLIST.get("sum") != null && !mapLIST.get("sum").equals("")) {
                            oamount_str = mapLIST.get("sum").toString();
                            sumPrice = Float.parseFloat(oamount_str);
                        }
                        // Math.floor picks the integer part, and floatTakeDecimal gets both the
                        // float and that integer for the text after the point.
                        int sumPraceInt = (int) Math.floor(sumPrice); // 取整
                        price.setText(sumPraceInt + ""); // 待付款(整数部分)
                        price_decimal_part.setText("." + ServiceUtils.floatTakeDecimal(sumPrice, sumPraceInt));

                        // 商品金额
                        float dishesmoney = jianzhemoney + (sumPrice - yf) + coupon_moneys + yue_moneys + money - box_fee + red_amount;
                        if (dishesmoney > 0) {
                            goods_money.setText(getResources().getString(R.string.currency_symbol)
                                    + Constant.decimalFormat.format(dishesmoney));
                        } else {
                            goods_money.setText(getResources().getString(R.string.currency_symbol) + getString(R.string.zerozero));
                        }

                        // （包装费加商品金额就是合计）
                        float totalPrice = box_fee + dishesmoney;
                        int sumPraceInt1 = (int) Math.floor(totalPrice); // 取整
                        price2.setText(sumPraceInt1 + ""); // 合计(整数部分)
                        price_decimal_part2.setText("." + ServiceUtils.floatTakeDecimal(totalPrice, sumPraceInt1));

                        // 费用清单 （实付金额、优惠、配送费、合计）
                        map.put("合计", Constant.decimalFormat.format(box_fee + dishesmoney + yf));
                        // The total discount is the goods amount plus box fee and freight, minus
                        // the paid sum. With sum 30, no freight, no box fee and a 5 coupon, the
                        // goods amount is 35 and this gives 5. The row is added only when the
                        // result is above zero.
                        float discount = box_fee + dishesmoney + yf - sumPrice; // 总优惠
                        if (discount > 0) {
                            map.put("优惠", "- " + Constant.decimalFormat.format(discount));
                        }
                        // Paid goes in last, so the printed cost list of the example reads freight
                        // 5, total 37, discount 7, paid 30; the 7 equals the cut plus the coupon.
                        map.put("实付", Constant.decimalFormat.format(sumPrice));

                        // 打印信息--费用清单字段
                        Database.printInfo.setCost_list(map);

                        // 下单时间
                        if (mapLIST.get("addtime") != null && !mapLIST.get("addtime").equals("")) {
                            String addtime = mapLIST.get("addtime").toString();
                            order_time.setText(addtime);

                            // 打印信息--下单时间字段
                            Database.printInfo.setAddtime(addtime);
                        }

                        // 收货人信息
                        // 收货人名字
                        if (mapLIST.get("receiver") != null && !mapLIST.get("receiver").equals("")) {
                            String receiver = mapLIST.get("receiver").toString();
                            name.setText(receiver);

                            // 打印信息--用户姓名字段
                            Database.printInfo.setUser_name(receiver);
                        }
                        // 收货人电话
                        if (mapLIST.get("phone") != null && !mapLIST.get("phone").equals("")) {
                            // The screen and phone_user keep the raw number; only the printed copy
                            // is reformatted.
                            String phonenumber = mapLIST.get("phone").toString();
                            phone.setText(phonenumber);
                            phone_user = phonenumber;

                            // 打印信息--用户电话字段
                            if (phonenumber.length() >= 7) {
                                String p1 = phonenumber.substring(0, 3);
                                String p2 = phonenumber.substring(3, 7);
                                String p3 = phonenumber.substring(7, phonenumber.length());
                                phonenumber = p1 + "-" + p2 + "-" + p3;
                            }
                            Database.printInfo.setUser_phone(phonenumber);
                        }
                        // 收货人地址
                        if (mapLIST.get("address") != null && !mapLIST.get("address").equals("")) {
                            String str = mapLIST.get("address").toString();
                            address.setText(str);

                            // 打印信息--下单地址字段
                            Database.printInfo.setAddressstr(str);
                        }
                        // 送货员信息
                        if (mapLIST.get("courier") != null && !mapLIST.get("courier").equals("")) {
                            delivery_clerk_lay.setVisibility(View.VISIBLE);
                            LinkedHashTreeMap<String, Object> map3 = (LinkedHashTreeMap<String, Object>) mapLIST.get("courier");
                            if (map3 != null && map3.get("phone") != null) {
                                phone_delivery_clerk.setText(map3.get("phone").toString());
                                phone_delivery = map3.get("phone").toString();
                            }
                            if (map3 != null && map3.get("nickname") != null) {
                                name_delivery_clerk.setText(map3.get("nickname").toString());
                            }
                        }

                        // 按钮显示状态
                        String isaccept = ""; // 接单状态
                        if (mapLIST.get("accept_order") != null && !mapLIST.get("accept_order").equals("")) {
                            isaccept = mapLIST.get("accept_order").toString();
                        }
                        // All state buttons are hidden first, and accept states 1 to 4 show the
                        // matching ones. Any other value leaves them hidden.
                        tv_confirmation_of_order.setVisibility(View.GONE);
                        tv_confirm_delivery.setVisibility(View.GONE);
                        tv_in_delivery2.setVisibility(View.GONE);
                        tv_the_complete.setVisibility(View.GONE);
                        tv_single_user.setVisibility(View.GONE);
                        if (isaccept.equals("1")) { // 商家待接单，显示确认接单
                            tv_confirmation_of_order.setVisibility(View.VISIBLE);
                        } else if (isaccept.equals("2")) { // 商家已接单，显示确认配送
                            tv_single_user.setVisibility(View.VISIBLE);
                            tv_confirm_delivery.setVisibility(View.VISIBLE);
                        } else if (isaccept.equals("3")) { // 配送中
                            tv_single_user.setVisibility(View.VISIBLE);
                            tv_in_delivery2.setVisibility(View.VISIBLE);
                        } else if (isaccept.equals("4")) { // 配送完成
                            tv_single_user.setVisibility(View.VISIBLE);
                            tv_the_complete.setVisibility(View.VISIBLE);
                        }

                    }
                } else {
                    // A failed or empty load clears the list, but the header and footer text, the
                    // fields and printInfo keep whatever an earlier load set.
                    adapter = new OrderSupplierAdapter(ShopkeeperMyOrderSupplierDetailActivity.this, null);
                    listview.setAdapter(adapter);
                    // 订单加载失败 弹出提示信息
                    Toast.makeText(ShopkeeperMyOrderSupplierDetailActivity.this,
                            getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailed() {
                // Same outcome as the unsuccessful branch above: empty list and failure toast,
                // with earlier values left in place.
                adapter = new OrderSupplierAdapter(ShopkeeperMyOrderSupplierDetailActivity.this, null);
                listview.setAdapter(adapter);
                //订单加载失败 弹出提示信息
                Toast.makeText(ShopkeeperMyOrderSupplierDetailActivity.this,
                        getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 展示确认配送时二维码图片dialog
     *
     * @param context
     * @param oid
     */
    public void showQRCodeSaveDialog(Context context, String oid) {
        // The dialog gets the prompt text and passes the oid to setPic. Both buttons only dismiss
        // it. Nothing here calls the server, so the state buttons change only on the next load in
        // onStart.
        CustomDialogVoucherShowQRcode.Builder builder = new CustomDialogVoucherShowQRcode.Builder(
                context);
        builder.setText(context.getString(R.string.psyqsmqd));
        builder.setPic(oid);
        builder.setPositiveButton(context.getResources().getString(R.string.order_dialog_btn),
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(context.getResources().getString(R.string.order_dialog_btn2),
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * 查询所有的蓝牙绑定数据
     */
    public void getBandDevices() {
        // Adds each bonded device not already in the list; with no adapter or no bonded devices
        // the list is left as it is.
        if (mBluetoothAdapter != null) {
            Set<BluetoothDevice> device = mBluetoothAdapter.getBondedDevices();
            if (device != null && device.size() > 0) {
                for (BluetoothDevice bd : device) {
                    if (!bondDevices.contains(bd)) {
                        bondDevices.add(bd);
                        System.out.println("已绑定设备数量：" + bondDevices.size());
                    }
                }
            }
        }
    }

    /**
     * 用上面的组装的printinfo数据与设备进行交互
     */
    public void setPrintData() {
        // Prints only when an adapter exists, is enabled, at least one device is bonded and a
        // printer address is saved. It then looks for the bonded device with that address and
        // builds a PrintDataAction with the address and printInfo; building it is the only call
        // made. When no bonded device matches, the loop ends with no output and no message. A
        // missing requirement opens BluetoothActivity, and a device with no adapter only gets a
        // toast.
        if (mBluetoothAdapter != null) {
            if (mBluetoothAdapter.isEnabled() && bondDevices != null && bondDevices.size() != 0 && !deviceAddress.equals("")) {
                for (int i = 0; i < bondDevices.size(); i++) {
                    String address = bondDevices.get(i).getAddress();
                    if (address.equals(deviceAddress)) {
                        PrintDataAction printDataAction = new PrintDataAction(ShopkeeperMyOrderSupplierDetailActivity.this, address, null, Database.printInfo);
                        break;
                    }
                }
            } else {
                // 未打开蓝牙或未链接设备
                openBluet();
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.not_supportedblue), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 开启蓝牙界面
     */
    public void openBluet() {
        // Starts BluetoothActivity with no extras and no result request; when the user comes back,
        // onStart reads the bonded list and the saved address again.
        Intent intent = new Intent();
        intent.setClass(this, BluetoothActivity.class);
        startActivity(intent);
    }
}
