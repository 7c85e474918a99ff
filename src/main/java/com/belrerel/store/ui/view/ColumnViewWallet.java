/*
 * Shows a wallet column on the home page with a change balance and four shortcut entries
 * (recharge, details, my wallet, supermarket vouchers). The constructors only inflate an empty
 * container. setPosition must then be called with the column data: it inflates the wallet layout
 * when the "next" map has a non-empty "mid", sets the top margin from the position, loads the
 * balance through setSignOnDisplay and attaches a TabClickListener to each entry. Clicks go to
 * setTabSelection, which animates the tapped view and opens a screen, usually through startIntent;
 * startIntent sends users with no token to the login screen instead.
 */
package com.belrerel.store.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.constant.Constant;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetMapTask;
import com.belrerel.store.sdk.publicmethod.AdverJumpUtils;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.LoginActivity;
import com.belrerel.store.ui.activity.MoneyRechargeActivity;
import com.belrerel.store.ui.activity.MyWalletActivity;
import com.belrerel.store.ui.activity.sugoo.SugooVoucherOrderListActivity;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;

/**
 * 功能：钱包栏目样式-——————0x51。
 */
@SuppressLint({ "NewApi", "InflateParams" })
public class ColumnViewWallet extends LinearLayout {
    private Context context;
    private LinearLayout view_layout;// 栏目容器

    private View view_style_lay;// 栏目样式容器
    private LinearLayout mycenter_head;// 标题父布局
    private LinearLayout the_small_change_lay;// 零钱
    private TextView the_small_change;// 零钱
    private LinearLayout the_goto_recharge_lay;// 充值
    private LinearLayout the_detailed_lay;// 明细
    private LinearLayout the_my_wallet_lay;// 我的钱包
    private LinearLayout the_sup_vouchers_lay;// 超市优惠券

    // Holds the "next" sub-map from the latest setPosition call; it is reset to null at the start
    // of each call.
    private LinkedHashTreeMap<String, Object> styleMap = null;// 钱包的素材样式

    // 构造方法
    public ColumnViewWallet(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public ColumnViewWallet(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    public ColumnViewWallet(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView(context);
    }

    /**
     * 获取零钱余额
     */
    private void getUserJifen() {
        HashMap<String, Object> mapParams = new HashMap<String, Object>();
        // The token is put first, so any same-named key in the common request parameters added
        // next replaces it.
        mapParams.put("token", Database.USER_MAP.get("token"));
        mapParams.putAll(HttpRequest.getRequestParameters());
        mapParams.put("interface", HttpURL.Interface_get_BalanceAndMoney);
        String paramValue = JsonHelper.toJson(mapParams);
        // The task's callbacks write straight into the_small_change, so that view must already be
        // inflated, which setSignOnDisplay checks before calling here.
        final PublicGetMapTask task = new PublicGetMapTask("", context, null, paramValue);
        task.execute(new TaskCallback() {
            @Override
            public void onFailed() {
                the_small_change.setText("0.00");
            }

            @Override
            public void onSucceed() {
                // Only result code 1000 with a non-empty map counts as success; every other
                // outcome shows "0.00".
                if (task.code == 1000 && task.mapLIST != null && task.mapLIST.size() != 0) {
                    // A missing, empty or zero "money" value gives 0. For example, "12.5" parses
                    // to 12.5f, which is then passed to Constant.decimalFormat for display.
                    float result = task.mapLIST.get("money") != null && !task.mapLIST.get("money").equals("") && Float.parseFloat(task.mapLIST.get("money").toString()) != 0 ? Float
                            .parseFloat(task.mapLIST.get("money").toString()) : 0;
                    the_small_change.setText("" + Constant.decimalFormat.format(result));
                } else {// 零钱
                    the_small_change.setText("0.00");
                }
            }
        });
    }

    /**
     * 初始化主页面
     */
    private void initView(Context context) {
        // Attaches column_layout to this view, then clears the style container so it starts empty
        // until setPosition fills it.
        LayoutInflater.from(context).inflate(R.layout.column_layout, this);
        view_layout = (LinearLayout) findViewById(R.id.view_style_layout);
        view_layout.setVisibility(View.VISIBLE);
        view_layout.removeAllViews();
    }

    // 从布局文件中获取样式一的各控件
    private void initView(Context context, int style_type) {
        // Inflates a new wallet layout on each call. The style value passed in does not change
        // which layout is used.
        view_style_lay = LayoutInflater.from(context).inflate(R.layout.column_lay_wallet, null);
        mycenter_head = (LinearLayout) view_style_lay.findViewById(R.id.mycenter_head); // 标题父布局
        the_small_change_lay = (LinearLayout) view_style_lay.findViewById(R.id.the_small_change_lay);// 零钱
        the_small_change = (TextView) view_style_lay.findViewById(R.id.the_small_change);// 零钱
        the_goto_recharge_lay = (LinearLayout) view_style_lay.findViewById(R.id.the_goto_recharge_lay);// 充值
        the_detailed_lay = (LinearLayout) view_style_lay.findViewById(R.id.the_detailed_lay);// 明细
        the_my_wallet_lay = (LinearLayout) view_style_lay.findViewById(R.id.the_my_wallet_lay);// 我的钱包
        the_sup_vouchers_lay = (LinearLayout) view_style_lay.findViewById(R.id.the_sup_vouchers_lay);// 超市优惠券
    }

    // 点击所有点击事件
    class TabClickListener implements View.OnClickListener {
        /**
         * The constructor always replaces this default. 10000 matches no case in setTabSelection,
         * so such a listener would do nothing.
         */
        private int tabIndex = 10000;
        private View tabView;

        public TabClickListener(int tabIndex, View view) {
            this.tabIndex = tabIndex;
            this.tabView = view;
        }

        @Override
        @Instrumented
        public void onClick(View v) {
            // Reports the click to the GrowingIO agent before the app handles it.
            VdsAgent.onClick(this, v);
            setTabSelection(tabIndex, tabView);
        }
    }

    /**
     * 点击所有点击事件
     * 
     * @param index
     *            5个点击控件，index分别是1-5
     * @param view
     *            要缩放的View
     */
    private void setTabSelection(int index, View view) {
        // Case 1 only animates. Case 3 hands off to AdverJumpUtils without startIntent's login
        // check. Cases 2, 4 and 5 open their screen through startIntent.
        switch (index) {
        case 1: // 零钱
            ServiceUtils.ButtonClickZoomInAnimation(view, 0.9f);
            break;
        case 2: // 充值
            ServiceUtils.ButtonClickZoomInAnimation(view, 0.9f);
            startIntent(MoneyRechargeActivity.class);
            break;
        case 3: // 明细
            ServiceUtils.ButtonClickZoomInAnimation(view, 0.9f);
            AdverJumpUtils.DistriAuthoJump(context, 2);
            break;
        case 4: // 我的钱包
            ServiceUtils.ButtonClickZoomInAnimation(view, 0.9f);
            startIntent(MyWalletActivity.class);
            break;
        case 5: // 超市优惠券
            ServiceUtils.ButtonClickZoomInAnimation(view, 0.9f);
            startIntent(SugooVoucherOrderListActivity.class);
            break;
        }
    }

    /**
     * 设置栏目样式
     * 
     * @param mapSource
     *            栏目元素数据map
     * @param position
     *            栏目出现在首页的位置，第0个位置为第一个
     */
    public void setPosition(LinkedHashTreeMap<String, Object> mapSource, int position) {
        // 先清除容器内的view，防止上一次的数据在上面
        view_layout.removeAllViews();
        // Clearing the old style data here stops a call with empty data from reusing the previous
        // map.
        styleMap = null;

        // 数据不为空时才处理栏目
        if (mapSource != null && mapSource.size() != 0) {
            // 提取栏目数据
            if (mapSource.get("next") != null && !mapSource.get("next").equals("")) {
                styleMap = (LinkedHashTreeMap<String, Object>) mapSource.get("next");
            }

            // 当前栏目类型，统一按钱包样式展示
            if (styleMap != null && styleMap.size() != 0 && styleMap.get("mid") != null && !styleMap.get("mid").equals("")) {
                // Parsing through Float accepts decimal strings, so "81.0" becomes 81.
                int moudle = (int) Float.parseFloat(styleMap.get("mid").toString());
                initView(context, 0x51);
                mycenter_head.setBackgroundColor(Database.colorvalue_white);
                // 单独设置view_style_lay的位置
                if (position < 2) {
                    ServiceUtils.setMargins(view_layout, 0, 0, 0, 0); // 父容器内的自定义前两个View
                } else {
                    ServiceUtils.setMargins(view_layout, 0, ServiceUtils.dip2px(context, 8), 0, 0); // 父容器内的其余View
                }
                view_layout.addView(view_style_lay);
            }
        }

        // view_style_lay keeps the layout from an earlier call, so this return happens only when
        // no wallet layout has ever been inflated.
        if (view_style_lay == null) {
            return;
        }

        // 若已经登录，去请求零钱接口
        setSignOnDisplay();

        // 零钱
        the_small_change_lay.setOnClickListener(new TabClickListener(1, the_small_change_lay));
        // 充值
        the_goto_recharge_lay.setOnClickListener(new TabClickListener(2, the_goto_recharge_lay));
        // 明细
        the_detailed_lay.setOnClickListener(new TabClickListener(3, the_detailed_lay));
        // 我的钱包
        the_my_wallet_lay.setOnClickListener(new TabClickListener(4, the_my_wallet_lay));
        // 超市优惠券
        the_sup_vouchers_lay.setOnClickListener(new TabClickListener(5, the_sup_vouchers_lay));

        invalidate();
    }

    public void setSignOnDisplay() {
        if (view_style_lay == null) {
            return;
        }
        // The user counts as logged in only when USER_MAP is non-null and non-empty and its
        // "token" is non-null and non-empty. Otherwise no request is sent and the balance shows
        // "0.00".
        if (Database.USER_MAP != null && !Database.USER_MAP.equals("") && Database.USER_MAP.size() != 0 && Database.USER_MAP.get("token") != null && !Database.USER_MAP.get("token").equals("")) {
            getUserJifen();
        } else {
            the_small_change.setText("0.00");
        }
    }

    public void startIntent(Class cls) {
        // There is no size check here, but the token checks on their own already reject an empty
        // map.
        if (Database.USER_MAP != null && !Database.USER_MAP.equals("") && Database.USER_MAP.get("token") != null && !Database.USER_MAP.get("token").equals("")) {
            Intent intent = new Intent(context, cls);
            context.startActivity(intent);
        } else { // 未登录的话，跳转登录界面
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
        }
    }
}
