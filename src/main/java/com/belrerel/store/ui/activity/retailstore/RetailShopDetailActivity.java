/*
 * Shows the detail page of a retail shop whose id arrives in the launching intent under "sid".
 * onCreate sets the layout and status bar colour, reads the id and calls initView, which binds
 * every view and then calls getShopInfo. getShopInfo sends the id and the common request
 * parameters as one JSON string through PublicGetMapTask. When the reply code is 1000 and the map
 * is non-empty, setShopInfo fills the logo, banner, name and description and attaches the customer
 * service handler, which asks for confirmation before placing a call. Any other code, or a failed
 * request, shows a short failure toast instead.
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
import com.belrerel.store.ui.view.NewPullToRefreshView;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;

import java.util.HashMap;

/**
 * 零售版店铺详情界面
 */

public class RetailShopDetailActivity extends BaseActivity {
    private RelativeLayout left_return_btn;//返回操作。
    private TextView title_name;//标题名称
    /**
     * Starts as "" and is replaced in onCreate by the "sid" extra, which is null when the
     * launching intent does not carry that key.
     */
    private String sid = "";
    private NewPullToRefreshView list_PullToRefreshView;//下拉刷新
    private boolean start = false;


    //Top_content
    private ImageView shop_avatar_im;
    private TextView shop_name_tv;
    private TextView shop_detail_name_tv;
    private TextView shop_detail_address_tv;

    //content
    private TextView shop_detail_content_tv;
    private ImageView shop_ads_im;
    //bottom
    private LinearLayout customer_service_layout;

    /**
     * Must run after setContentView, because each findViewById searches the layout set in
     * onCreate.
     */
    private void initView() {
        left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
        title_name = (TextView) findViewById(R.id.title_name);

        //Top_content
        shop_avatar_im = (ImageView) findViewById(R.id.shop_avatar_im);
        shop_name_tv = (TextView) findViewById(R.id.shop_name_tv);
        shop_detail_name_tv = (TextView) findViewById(R.id.shop_detail_name_tv);
        shop_detail_address_tv = (TextView) findViewById(R.id.shop_detail_address_tv);

        //content
        shop_detail_content_tv = (TextView) findViewById(R.id.shop_detail_content_tv);
        shop_ads_im = (ImageView) findViewById(R.id.shop_ads_im);

        //bottom
        customer_service_layout = (LinearLayout) findViewById(R.id.customer_service_layout);

        title_name.setText(getResources().getString(R.string.shop_info));

        left_return_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The request is started last, so every view field is already assigned when the callback
        // reaches setShopInfo.
        getShopInfo();

    }

    /**
     * 设置店铺信息，商家信息都在这里
     */

    private void setShopInfo(final LinkedHashTreeMap<String, Object> shopInfo) {
        // Each field below is used only when it is non-null and not equal to ""; a missing logo
        // leaves the avatar as it was, with no reset or hide.
        if (shopInfo.get("logo") != null && !shopInfo.get("logo").equals("") && shopInfo.size() > 0) {
            ImageLoader.setPicture(shopInfo.get("logo").toString(), shop_avatar_im, ImageView.ScaleType.CENTER_CROP);
        }
        // Unlike the logo, a missing "shoppic" hides the banner with GONE so it takes no space; a
        // present one makes it visible again before loading.
        if (shopInfo.get("shoppic") != null && !shopInfo.get("shoppic").equals("") && shopInfo.size() > 0) {
            shop_ads_im.setVisibility(View.VISIBLE);
            ImageLoader.setPicture(shopInfo.get("shoppic").toString(), shop_ads_im, ImageView.ScaleType.CENTER_CROP);
        } else {
            shop_ads_im.setVisibility(View.GONE);
        }

        // One "appname" value feeds both the header name and the detail name; without it both are
        // cleared and only the detail row is hidden.
        if (shopInfo.get("appname") != null && !shopInfo.get("appname").equals("") && shopInfo.size() > 0) {
            shop_name_tv.setText(shopInfo.get("appname").toString());
            shop_detail_name_tv.setText(shopInfo.get("appname").toString());
            shop_detail_name_tv.setVisibility(View.VISIBLE);
        } else {
            shop_name_tv.setText("");
            shop_detail_name_tv.setText("");
            shop_detail_name_tv.setVisibility(View.GONE);
        }


        // An absent or empty description clears the text rather than keeping an earlier value.
        if (shopInfo.get("desc") != null && !shopInfo.get("desc").equals("") && shopInfo.size() > 0) {
            shop_detail_content_tv.setText(shopInfo.get("desc").toString());
        } else {
            shop_detail_content_tv.setText("");

        }
        // The click handler is attached only after data arrives and keeps a reference to this map,
        // so the phone number is read from it at tap time.
        customer_service_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a non-null, non-empty "sphone" opens the call dialog; otherwise a short
                // toast reports that there is no customer service number.
                if (shopInfo.get("sphone") != null && !shopInfo.get("sphone").equals("") && shopInfo.size() > 0) {
                    showCallPhoneDialog(shopInfo.get("sphone").toString());
                } else {
                    ToastUtil.showShortToast(RetailShopDetailActivity.this, getResources().getString(R.string.no_customer_service));
                }
            }
        });


    }

    /**
     * 获取店铺信息
     */
    public void getShopInfo() {
        // Keys go in the order "sid", the shared parameters, then "interface"; a shared "sid" key
        // would overwrite the one put first, while "interface" always keeps the value set last.
        final HashMap map = new HashMap();
        map.put("sid", sid);
        map.putAll(HttpRequest.getRequestParameters());
        map.put("interface", HttpURL.Interface_Retail_getRetailInfo);
        // The whole map becomes a single JSON string, which is the task's only payload.
        String param = JsonHelper.toJson(map);

        final PublicGetMapTask task = new PublicGetMapTask(Constant.SHOW_PROGRESSBAR, RetailShopDetailActivity.this, null, param);
        task.execute(new TaskCallback() {
            @Override
            public void onSucceed() {
                // 1000 is the only code treated as success; the result is then read from
                // task.mapLIST.
                if (task.code == 1000) {
                    final LinkedHashTreeMap<String, Object> shopInfo = task.mapLIST;
                    // A null or empty map leaves the screen unchanged and shows no toast.
                    if (shopInfo != null && !shopInfo.equals("") && shopInfo.size() > 0) {
                        setShopInfo(shopInfo);

                    }
                } else {
                    // A non-1000 reply and onFailed show the same failure toast, so the user
                    // cannot tell them apart.
                    Toast.makeText(RetailShopDetailActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailed() {
                Toast.makeText(RetailShopDetailActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retail_shop_detail);
        ActivityUtils.setStatusBarBackgroundColor(RetailShopDetailActivity.this, Database.colorvalue_white);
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

        CustomNormalDialogNoTitle.Builder builder = new CustomNormalDialogNoTitle.Builder(RetailShopDetailActivity.this);
        builder.setMessage(getResources().getString(R.string.call_phone_hint));
        builder.setPositiveButton(getResources().getString(R.string.confirm), new android.content.DialogInterface.OnClickListener() {
            public void onClick(android.content.DialogInterface dialog, int which) {
                try {
                    // Dismiss runs only if CallPhone returns normally; when it throws
                    // SecurityException, the exception is swallowed and the dialog stays open.
                    ServiceUtils.CallPhone(RetailShopDetailActivity.this, phone);
                    dialog.dismiss();
                } catch (SecurityException e) {
                }

            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
            public void onClick(android.content.DialogInterface dialog, int which) {
                // Cancel only closes the dialog; no call is made.
                dialog.dismiss();
            }
        });
        builder.create().show();

    }

    //  跳转系统界面设置界面
    public void startAppSetting() {
        // Opens the system app-details settings screen for this package, using a "package" URI
        // built from getPackageName().
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }


}
