/*
 * Shows a retail shop's info page: its logo, its name and a customer service row, for the shop id
 * passed in the "sid" intent extra. onCreate sets the layout and status bar colour, stores the id
 * and calls initView, which binds the views and then calls getShopInfo. That method sends the id
 * with the common request parameters as JSON through PublicGetMapTask. With code 1000 and a
 * non-empty map, setShopInfo fills the logo and name and attaches the call handler; otherwise a
 * failure toast appears.
 */
package com.belrerel.store.ui.activity.retailstore;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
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
import com.belrerel.store.ui.dialog.CustomNormalDialogNoTitle;
import com.belrerel.store.ui.view.XCRoundRectImageView;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;

import java.util.HashMap;

/**
 * 零售版店铺信息界面
 */

public class RetailShopInfoActivity extends BaseActivity {

    private RelativeLayout left_return_btn;//返回操作。
    private TextView title_name;//标题名称
    /**
     * Replaced in onCreate by the "sid" extra; it stays null if the intent lacks that key.
     */
    private String sid = "";

    //店铺信息
    private XCRoundRectImageView shop_logo_im;
    private TextView shop_name_tv;
    private LinearLayout customer_service_layout;
    /**
     * The comment, service, delivery, address and time views are bound in initView, but no code in
     * this class sets their text.
     */
    private TextView goods_coment_tv;
    private TextView service_autitude_tv;
    private TextView deliver_service_tv;
    private TextView shop_address_tv;
    private TextView shop_time_tv;

    /**
     * Depends on setContentView having run, since every lookup searches that layout.
     */
    private void initView() {
        left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
        title_name = (TextView) findViewById(R.id.title_name);
        //店铺信息
        shop_logo_im = (XCRoundRectImageView) findViewById(R.id.shop_logo_im);
        shop_name_tv = (TextView) findViewById(R.id.shop_name_tv);
        customer_service_layout = (LinearLayout) findViewById(R.id.customer_service_layout);
        goods_coment_tv = (TextView) findViewById(R.id.goods_coment_tv);
        service_autitude_tv = (TextView) findViewById(R.id.service_autitude_tv);
        deliver_service_tv = (TextView) findViewById(R.id.deliver_service_tv);
        shop_address_tv = (TextView) findViewById(R.id.shop_address_tv);
        shop_time_tv = (TextView) findViewById(R.id.shop_time_tv);

        title_name.setText(getResources().getString(R.string.shop_info1));
        left_return_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Called after all bindings, because the success callback writes to these views.
        getShopInfo();

    }

    /**
     * 设置店铺信息，商家信息都在这里
     */

    private void setShopInfo(final LinkedHashTreeMap<String, Object> shopInfo) {
        // A null or "" logo leaves the rounded image unchanged, with no placeholder or hide.
        if (shopInfo.get("logo") != null && !shopInfo.get("logo").equals("") && shopInfo.size() > 0) {
            ImageLoader.setPicture(shopInfo.get("logo").toString(), shop_logo_im, ImageView.ScaleType.CENTER_CROP);
        }

        // Without "appname" the name is cleared, so an earlier value does not remain.
        if (shopInfo.get("appname") != null && !shopInfo.get("appname").equals("") && shopInfo.size() > 0) {
            shop_name_tv.setText(shopInfo.get("appname").toString());
        } else {
            shop_name_tv.setText("");
        }
        // The handler is attached only after a successful load and reads "sphone" from the
        // captured map on each tap.
        customer_service_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A usable number opens the confirmation dialog; a null or empty one shows a short
                // toast instead.
                if (shopInfo.get("sphone") != null && !shopInfo.get("sphone").equals("") && shopInfo.size() > 0) {
                    showCallPhoneDialog(shopInfo.get("sphone").toString());
                } else {
                    ToastUtil.showShortToast(RetailShopInfoActivity.this, getResources().getString(R.string.no_customer_service));

                }
            }
        });

    }

    /**
     * 获取店铺信息
     */
    public void getShopInfo() {
        // "interface" is put after the shared parameters, so its value always wins over a key of
        // the same name there.
        final HashMap map = new HashMap();
        map.put("sid", sid);
        map.putAll(HttpRequest.getRequestParameters());
        map.put("interface", HttpURL.Interface_Retail_getRetailInfo);
        String param = JsonHelper.toJson(map);

        final PublicGetMapTask task = new PublicGetMapTask(Constant.SHOW_PROGRESSBAR, RetailShopInfoActivity.this, null, param);
        task.execute(new TaskCallback() {
            @Override
            public void onSucceed() {
                // Only code 1000 counts as success, and the data is read from task.mapLIST.
                if (task.code == 1000) {
                    final LinkedHashTreeMap<String, Object> shopInfo = task.mapLIST;
                    // A null or empty map is ignored silently, leaving the screen unchanged with
                    // no toast.
                    if (shopInfo != null && !shopInfo.equals("") && shopInfo.size() > 0) {
                        setShopInfo(shopInfo);

                    }
                } else {
                    // Reply codes other than 1000 and transport failures (onFailed) produce the
                    // same toast.
                    Toast.makeText(RetailShopInfoActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailed() {
                Toast.makeText(RetailShopInfoActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retail_shop_detail_info);
        ActivityUtils.setStatusBarBackgroundColor(RetailShopInfoActivity.this, Database.colorvalue_white);
        sid = getIntent().getStringExtra("sid");

        initView();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 拨打电话
     */
    public void showCallPhoneDialog(final String phone) {

        CustomNormalDialogNoTitle.Builder builder = new CustomNormalDialogNoTitle.Builder(RetailShopInfoActivity.this);
        builder.setMessage(getResources().getString(R.string.call_phone_hint));
        builder.setPositiveButton(getResources().getString(R.string.confirm), new android.content.DialogInterface.OnClickListener() {
            public void onClick(android.content.DialogInterface dialog, int which) {
                try {
                    // If CallPhone throws SecurityException, it is swallowed, dismiss is skipped,
                    // and the dialog stays on screen.
                    ServiceUtils.CallPhone(RetailShopInfoActivity.this, phone);
                    dialog.dismiss();
                } catch (SecurityException e) {
                }

            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
            public void onClick(android.content.DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();

    }

    //  跳转系统界面设置界面
    public void startAppSetting() {
        // Opens the system app-details settings screen for this app, identified by a "package" URI
        // built from getPackageName().
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

}
