/*
 * Shows the signed-in user's wallet: name and avatar from the shared user map, a points balance
 * and a change amount from one request, and a coupon count from a second request. Every onStart
 * runs setSignOnDisplay, which checks for a token. With a token it fills the header and fires both
 * requests. Without one it opens the login screen the first time, and closes the wallet if the
 * user comes back still without a token. Each tappable row gets a TabClickListener holding a fixed
 * index, which setTabSelection maps to a press animation and, for most rows, a login-checked
 * screen start through startIntent.
 */
package com.belrerel.store.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.common.util.PreferenceHelper;
import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store.constant.Constant;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetListTask;
import com.belrerel.store.network.task.PublicGetMapTask;
import com.belrerel.store.sdk.publicmethod.AdverJumpUtils;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.shopkeeper.ShopkeeperTieOnCardActivity;
import com.belrerel.store.ui.activity.shopkeeper.ShopkeeperWithdrawalsActivity;
import com.belrerel.store.ui.activity.sugoo.SugooVoucherOrderListActivity;
import com.belrerel.store.ui.view.RoundImageView;
import com.belrerel.store1318.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;

/**
 * 我的钱包
 */

public class MyWalletActivity extends BaseActivity implements View.OnClickListener {

    /* 布局对象 */
    private View layout;
    /* 返回键 */
    private RelativeLayout left_return_btn;
    /* 头像 */
    private RoundImageView mycenter_head_image;
    /* 用户名 */
    private TextView mycenter_head_account_num;

    /* 去绑定 */
    private LinearLayout the_immediate_binding;
    /* 去充值 */
    private LinearLayout the_goto_recharge_lay;
    /* 去提现 */
    private LinearLayout the_withdrawals_lay;
    /* 收支明细 */
    private LinearLayout the_detailed_lay;
    /* 分销授权 */
    private LinearLayout the_distribution_lay;
    /* 惠赚券 */
    private LinearLayout the_sup_vouchers_lay;
    /* 零钱 */
    private LinearLayout the_small_change_lay;
    /* 零钱额 */
    private TextView the_small_change;
    /* 优惠券 */
    private LinearLayout the_coupon_lay;
    /* 优惠券张数 */
    private TextView the_coupon;
    /* 余额 */
    private LinearLayout the_balance_lay;
    /* 余额数 */
    private TextView the_balance;
    /* 已打开过登录界面 */
    private boolean loginRequested = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initview, because findViewById only finds views
        // inside the content view.
        setContentView(R.layout.my_wallet_layout);
        /* 设置状态栏颜色 */
        ActivityUtils.setStatusBarBackgroundColor(this, -10988196);
        // This must run before onStart, since setSignOnDisplay and the request callbacks write
        // into the views it looks up.
        initview();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the return from LoginActivity or from the recharge and
        // withdraw screens, so the header, balances and coupon count are reloaded each time.
        setSignOnDisplay();
    }

    /**
     * 获取用户的积分和零钱
     */
    private void getUserJifen() {
        HashMap<String, String> hashMap = new HashMap<>();
        // setSignOnDisplay only calls this after it has confirmed a non-empty token.
        hashMap.put("token", Database.USER_MAP.get("token"));
        // The common parameters go in after the token, so a same-named common key would replace
        // it; "interface" is put last so it always wins.
        hashMap.putAll(HttpRequest.getRequestParameters());
        hashMap.put("interface", HttpURL.Interface_get_BalanceAndMoney);
        String json = JsonHelper.toJson(hashMap);
        final PublicGetMapTask task = new PublicGetMapTask("", this, (ViewGroup) layout, json);
        task.execute(new TaskCallback() {

            @Override
            public void onSucceed() {
                /* 1000:请求成功 */
                if (task.code == 1000 && task.mapLIST != null && task.mapLIST.size() != 0) {
                    /* 积分 */
                    int balance = 0;
                    // The value is parsed as a float and kept only when non-zero, so null, "" and
                    // "0.00" all leave balance at 0.
                    if (task.mapLIST.get("balance") != null && !task.mapLIST.get("balance").equals("") && Float.parseFloat(task.mapLIST.get("balance").toString()) != 0) {
                        // The cast truncates toward zero: "12.7" shows as 12 and "-3.9" as -3.
                        balance = (int) Float.parseFloat(task.mapLIST.get("balance").toString());
                    }
                    the_balance.setText("" + balance);
                    /* 零钱 */
                    float money = 0.00f;
                    // Same null, empty and zero filtering as for balance, but the fractional part
                    // is kept.
                    if (task.mapLIST.get("money") != null && !task.mapLIST.get("money").equals("") && Float.parseFloat(task.mapLIST.get("money").toString()) != 0) {
                        money = Float.parseFloat(task.mapLIST.get("money").toString());
                    }
                    // Formatting is left to the shared Constant.decimalFormat, so both this label
                    // and the failure branches' "0.00" should change together.
                    the_small_change.setText("" + Constant.decimalFormat.format(money));
                } else {
                    /* 失败 */
                    the_balance.setText("0");
                    // This branch covers a reply with a code other than 1000 and also a reply with
                    // an empty map; both show zeros instead of leaving old values.
                    the_small_change.setText("0.00");
                }
            }

            @Override
            public void onFailed() {
                /* 失败 */
                the_balance.setText("0");
                // A transport failure writes the same zero values as the non-1000 branch.
                the_small_change.setText("0.00");
            }
        });
    }

    /**
     * 初始化
     */
    private void initview() {
        /* 布局对象 */
        layout = findViewById(R.id.my_wallet_layout);
        /* 返回键 */
        left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
        /* 头像 */
        mycenter_head_image = (RoundImageView) findViewById(R.id.mycenter_head_image);
        /* 用户名 */
        mycenter_head_account_num = (TextView) findViewById(R.id.mycenter_head_account_num);

        /* 去绑定 */
        the_immediate_binding = (LinearLayout) findViewById(R.id.the_immediate_binding);
        /* 去充值 */
        the_goto_recharge_lay = (LinearLayout) findViewById(R.id.the_goto_recharge_lay);
        /* 去提现 */
        the_withdrawals_lay = (LinearLayout) findViewById(R.id.the_withdrawals_lay);
        /* 收支明细 */
        the_detailed_lay = (LinearLayout) findViewById(R.id.the_detailed_lay);
        /* 分销授权 */
        the_distribution_lay = (LinearLayout) findViewById(R.id.the_distribution_lay);
        /* 惠赚券 */
        the_sup_vouchers_lay = (LinearLayout) findViewById(R.id.the_sup_vouchers_lay);
        /* 零钱 */
        the_small_change_lay = (LinearLayout) findViewById(R.id.the_small_change_lay);
        /* 零钱额 */
        the_small_change = (TextView) findViewById(R.id.the_small_change);
        /* 优惠券 */
        the_coupon_lay = (LinearLayout) findViewById(R.id.the_coupon_lay);
        /* 优惠券张数 */
        the_coupon = (TextView) findViewById(R.id.the_coupon);
        /* 余额 */
        the_balance_lay = (LinearLayout) findViewById(R.id.the_balance_lay);
        /* 余额数 */
        the_balance = (TextView) findViewById(R.id.the_balance);

        /* 返回键 */
        left_return_btn.setOnClickListener(new TabClickListener(1, left_return_btn));
        /* 去绑定 */
        the_immediate_binding.setOnClickListener(new TabClickListener(2, the_immediate_binding));
        /* 零钱 */
        the_small_change_lay.setOnClickListener(new TabClickListener(3, the_small_change_lay));
        /* 去充值 */
        the_goto_recharge_lay.setOnClickListener(new TabClickListener(4, the_goto_recharge_lay));
        /* 去提现 */
        the_withdrawals_lay.setOnClickListener(new TabClickListener(5, the_withdrawals_lay));
        /* 收支明细 */
        the_detailed_lay.setOnClickListener(new TabClickListener(6, the_detailed_lay));
        /* 优惠券 */
        the_coupon_lay.setOnClickListener(new TabClickListener(7, the_coupon_lay));
        /* 余额 */
        the_balance_lay.setOnClickListener(new TabClickListener(8, the_balance_lay));
        /* 分销授权 */
        the_distribution_lay.setOnClickListener(new TabClickListener(9, the_distribution_lay));
        /* 惠赚券 */
        the_sup_vouchers_lay.setOnClickListener(new TabClickListener(10, the_sup_vouchers_lay));

    }

    /**
     * 声明点击事件监听器
     */
    class TabClickListener implements View.OnClickListener {

        /**
         * The constructor always overwrites this default, so the index each listener carries is
         * the one passed in initview.
         */
        private int tabIndex = 10000;

        private View targetView;

        public TabClickListener(int tabIndex, View targetView) {
            this.tabIndex = tabIndex;
            this.targetView = targetView;
        }

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            // The tapped row's own view is passed on, so the press animation plays on that row.
            setTabSelection(tabIndex, targetView);
        }
    }

    /**
     * 根据传入的标记索引来启动相应界面
     *
     * @param index 1:返回键
     */
    private void setTabSelection(int index, View view) {
        // Indexes come from initview: 1 back, 2 bind card, 3 change row (animation only), 4
        // recharge, 5 withdraw, 6 records, 7 coupons, 8 points, 9 distribution, 10 vouchers.
        switch (index) {
            case 1:
                ServiceUtils.ButtonClickZoomInAnimation(view, 0.85f);
                // Back closes the wallet without any login check, unlike the rows that go through
                // startIntent.
                finish();
                break;
            case 2:
                /* 去绑定 */
                ServiceUtils.ButtonClickZoomInAnimation(view, 0.9f);
                startIntent(ShopkeeperTieOnCardActivity.class);
                break;
            case 3:
                ServiceUtils.ButtonClickZoomInAnimation(view, 0.9f);
                break;
            case 4:
                /* 去充值 */
                ServiceUtils.ButtonClickZoomInAnimation(view, 0.9f);
                startIntent(MoneyRechargeActivity.class);
                break;
            case 5:
                /* 去提现 */
                ServiceUtils.ButtonClickZoomInAnimation(view, 0.9f);
                startIntent(ShopkeeperWithdrawalsActivity.class);
                break;
            case 6:
                /* 收支明细 充值记录 */
                ServiceUtils.ButtonClickZoomInAnimation(view, 0.9f);
                startIntent(RechargeRecordActivity.class);
                break;
            case 7:
                /* 优惠券 */
                ServiceUtils.ButtonClickZoomInAnimation(view, 0.9f);
                startIntent(CouponListActivity.class);
                break;
            case 8:
                /* 余额 积分列表 */
                ServiceUtils.ButtonClickZoomInAnimation(view, 0.9f);
                startIntent(IntegralHomeActivity.class);
                break;
            case 9:
                /* 分销授权 */
                ServiceUtils.ButtonClickZoomInAnimation(view, 0.9f);
                // This row goes through AdverJumpUtils with the argument 2 rather than
                // startIntent, so startIntent's token check is not applied here.
                AdverJumpUtils.DistriAuthoJump(this, 2);
                break;
            case 10:
                /* 惠赚券 */
                ServiceUtils.ButtonClickZoomInAnimation(view, 0.9f);
                startIntent(SugooVoucherOrderListActivity.class);
                break;
        }
    }

    /**
     * 获取优惠券，取返回的优惠券个数
     */
    public void getCouponCount() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("token", Database.USER_MAP.get("token"));
        // Only coupons the server returns for status "1" are counted.
        hashMap.put("status", "1");
        hashMap.putAll(HttpRequest.getRequestParameters());
        hashMap.put("interface", HttpURL.Interface_get_mycoupon);
        String json = JsonHelper.toJson(hashMap);
        final PublicGetListTask task = new PublicGetListTask("", this, (ViewGroup) layout, json);
        task.execute(new TaskCallback() {

            @Override
            public void onSucceed() {
                /* 1000:请求成功 */
                if (task.code == 1000 && task.PUBLIC_LIST != null && task.PUBLIC_LIST.size() != 0) {
                    // The label shows how many list entries came back, e.g. three entries display
                    // "3".
                    the_coupon.setText("" + task.PUBLIC_LIST.size());
                } else {
                    the_coupon.setText("0");
                }
            }

            @Override
            public void onFailed() {
                the_coupon.setText("0");
            }
        });
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // The rows register TabClickListener instances rather than this activity, so their taps
        // reach setTabSelection, not this method.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {

        }

    }

    /**
     * 设置登录后的状态
     */
    public void setSignOnDisplay() {
        // The header and both requests depend on a non-null, non-empty token in the shared user
        // map.
        if (Database.USER_MAP != null && Database.USER_MAP.size() != 0 && !Database.USER_MAP.equals("") && Database.USER_MAP.get("token") != null && !Database.USER_MAP.get("token").equals("")) {
            // The stored phone account is the fallback name; its default "" can leave the name
            // label blank.
            String phoneNum = PreferenceHelper.getMyPreference().getSetting().getString("phone_account", "");
            // A non-empty "nick" wins. With nick "Amy" the label shows Amy; with a null or empty
            // nick it shows the saved phone account.
            String username = Database.USER_MAP.get("nick") != null && !Database.USER_MAP.get("nick").equals("") && Database.USER_MAP.get("nick").length() != 0 ? Database.USER_MAP.get("nick") : phoneNum;
            mycenter_head_account_num.setText(username);

            // When "clogo" is missing or empty the avatar is not touched, so it keeps whatever
            // image the layout gives it.
            if (Database.USER_MAP.get("clogo") != null && !Database.USER_MAP.get("clogo").equals("") && Database.USER_MAP.get("clogo").length() != 0) {
                ImageLoader.setPicture(Database.USER_MAP.get("clogo"), mycenter_head_image, ImageView.ScaleType.CENTER_CROP);
            }

            /* 获得我的积分 */
            getUserJifen();

            /* 获取优惠券 */
            getCouponCount();

        } else if (loginRequested) {
            // loginRequested is only true once this screen has already opened login, so coming
            // back without a token closes the wallet instead of reopening login endlessly.
            finish();
        } else {
            loginRequested = true;
            // The flag is set before the login screen starts, so the onStart that follows its
            // return takes the finish branch when login did not happen.
            startActivity(new Intent(MyWalletActivity.this, LoginActivity.class));
        }
    }

    /**
     * 判断登录状态，进行下一步的Activity
     *
     * @param cls 已登录时要打开的界面
     */
    public void startIntent(Class<?> cls) {
        // Unlike setSignOnDisplay this opens login on every tap without a token and never sets
        // loginRequested, so the wallet stays open after that login screen returns.
        if (Database.USER_MAP != null && !Database.USER_MAP.equals("") && Database.USER_MAP.get("token") != null && !Database.USER_MAP.get("token").equals("")) {
            startActivity(new Intent(MyWalletActivity.this, cls));
        } else {
            startActivity(new Intent(MyWalletActivity.this, LoginActivity.class));
        }
    }

}
