/*
 * Runs the distribution withdrawal screen, which shows the user's withdrawable balance, a withdraw
 * button and a paged list of the user's shared goods. onCreate finds the views and builds the
 * list. onResume then either sends the user to login when no token is stored, or resets paging,
 * loads the first page of goods and fetches the balance. Scrolling to the bottom loads the next
 * page of goods, and pulling down reloads from offset zero. The start flag keeps those two
 * triggers from overlapping. A successful withdrawal opens a falling-flake popup and refreshes the
 * balance. onPause and onResume pause the animation and dismiss the popup.
 */
package com.belrerel.store.ui.activity.distribution;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.common.util.flake.FlakeView;
import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store.constant.Constant;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.LsdshareTask;
import com.belrerel.store.network.task.PublicGetListTask;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.BaseActivity;
import com.belrerel.store.ui.activity.LoginActivity;
import com.belrerel.store.ui.adapter.DistributionGoodsAdapter;
import com.belrerel.store.ui.view.NewPullToRefreshView;
import com.belrerel.store.ui.view.RoundImageView;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 分销提现界面
 */
@SuppressLint("InflateParams")
public class DistributionActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout left_return_btn, no_data_layout;// 返回按钮
    private TextView title_name, right_text_btn, tv_cash_num, no_data_titel,
            noGoods;// 中头标题
    private TextView immediate_cash_withdrawal;// 立即提现
    private RoundImageView jfhome_head_image;
    private LinearLayout loading_lay;// 尾部加载样式
    private Context context;
    /**
     * Set true before each load started by scrolling or pulling, and reset in both callbacks;
     * while it is true, further scroll and pull triggers are ignored.
     */
    private boolean start = false;// 是否已经开始
    /**
     * Turned false by a non-1000 response or a failed request, which stops scroll paging until
     * getData resets it.
     */
    private boolean has_goods = true;// 是否还有数据
    private View view_loading;// 尾加载视图
    private View title_layout;// 头部标题图
    private View view_layout;// 刷新视图
    private ListView list_view;// 列表
    private NewPullToRefreshView refresh_view;// 刷新
    private View distribution_layout;
    private LinearLayout lay_distribution_commodity;// 分销商品
    /**
     * Stays null until the first non-empty page arrives; that page's list object is adopted as is
     * and later pages are added to it, so its size is the offset sent as "count".
     */
    private ArrayList<LinkedHashTreeMap<String, Object>> distribution_commodity_List = null;
    // 适配器
    private DistributionGoodsAdapter adapter;
    /**
     * pop and flakeView stay null until the first successful withdrawal; showPopWindows replaces
     * both on each success.
     */
    private PopupWindow pop;
    private FlakeView flakeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distribution);
        // 修改状态栏颜色
        ActivityUtils.setStatusBarBackgroundColor(this, Database.colorvalue_white);
        // Used for the inflater, the tasks and the toasts, and cast back to Activity in several
        // places.
        context = this;

        // Must run after setContentView, because it looks up the views from that layout.
        initview();
    }
    /**
     * 初始化控件
     */
    private void initview() {
        distribution_layout = findViewById(R.id.distribution_layout);
        left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
        title_name = (TextView) findViewById(R.id.title_name);
        right_text_btn = (TextView) findViewById(R.id.right_text_btn);
        tv_cash_num = (TextView) findViewById(R.id.tv_cash_num);
        immediate_cash_withdrawal = (TextView) findViewById(R.id.immediate_cash_withdrawal);
        jfhome_head_image = (RoundImageView) findViewById(R.id.jfhome_head_image);
        lay_distribution_commodity = (LinearLayout) findViewById(R.id.lay_distribution_commodity);

        title_name.setText(getResources().getString(R.string.distribution_cash_withdrawal));
        right_text_btn.setText(getResources().getString(R.string.record));
        right_text_btn.setTextColor(getResources().getColor(R.color.main_tone));
        right_text_btn.setVisibility(View.VISIBLE);

        left_return_btn.setOnClickListener(this);
        right_text_btn.setOnClickListener(this);
        immediate_cash_withdrawal.setOnClickListener(this);

        // Runs last because it adds the list layout into lay_distribution_commodity, which is
        // found above.
        initlist();
    }

    /**
     * 初始化列表
     */
    private void initlist() {
        LayoutInflater inflater = ((Activity) context)
                .getLayoutInflater();
        // 创建布局用来装加载的listview
        view_layout = inflater.inflate(R.layout.public_list_layout_refresh_view, null);

        // 创建尾部布局
        view_loading = inflater.inflate(R.layout.loading_lay, null);
        loading_lay = (LinearLayout) view_loading.findViewById(R.id.loading_lay);
        noGoods = (TextView) view_loading.findViewById(R.id.noGoods);

        // 初始化refreshView
        title_layout = view_layout.findViewById(R.id.title_layout);
        refresh_view = (NewPullToRefreshView) view_layout.findViewById(R.id.refresh_view);

        list_view = (ListView) view_layout.findViewById(R.id.list_view);
        no_data_layout = (RelativeLayout) view_layout.findViewById(R.id.no_data_layout);
        no_data_titel = (TextView) view_layout.findViewById(R.id.no_data_titel);
        // The inflated layout's own title and empty views start hidden; the load callbacks show
        // the empty layout when there is nothing to list.
        title_layout.setVisibility(View.GONE);
        no_data_layout.setVisibility(View.GONE);
        no_data_titel.setText(getResources().getString(R.string.temporarily_no_data));

        list_view.setBackgroundResource(R.color.white);
        // The footer holds both the loading spinner and the no-more-goods text; older ListView
        // versions need it added before setAdapter is called.
        list_view.addFooterView(view_loading);

        lay_distribution_commodity.addView(view_layout);

        list_view.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page only when scrolling stops with the last position (the
                // footer) in view, at least one item is loaded, more may exist and no load is
                // running. For example, with 20 items loaded the request is sent with count 20.
                if (scrollState == SCROLL_STATE_IDLE) {// 是当屏幕停止滚动时
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {// 划到档底部
                        if (distribution_commodity_List != null && distribution_commodity_List.size() != 0) {
                            if (has_goods && !start) {
                                start = true;// 开始加载
                                loading_lay.setVisibility(View.VISIBLE);
                                // isRerash is false and isAppend is true, so the callback adds the
                                // new page after the existing items.
                                getDistributionCommodityList(distribution_commodity_List.size(), distribution_layout, false, true);
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        refresh_view.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(NewPullToRefreshView view) {
                // 顶部刷新
                if (!start) {
                    start = true;
                    // Offset 0 with isRerash true makes the callback clear the current items
                    // before adding the fresh first page, as long as the list already holds items.
                    getDistributionCommodityList(0, distribution_layout, true, true);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The head image is loaded only when both token and clogo hold non-empty values.
        if (Database.USER_MAP != null && Database.USER_MAP.size() !=0 && !Database.USER_MAP.equals("")){
            if (Database.USER_MAP.get("token") != null && !Database.USER_MAP.get("token").equals("")){
                if (Database.USER_MAP.get("clogo") != null && !Database.USER_MAP.get("clogo").equals("")){
                    ImageLoader.setPicture(Database.USER_MAP.get("clogo"), jfhome_head_image,
                            ImageView.ScaleType.CENTER_CROP);
                }
            }
        }

        // Without a token the list and balance are not fetched, and the login screen opens in
        // place of this one.
        if (Database.USER_MAP != null && Database.USER_MAP.get("token") != null){
            // The list and the balance are loaded on every resume, so returning from login or from
            // the record screen shows current data.
            getData();
            // 获取提现金额
            getWithdrawalCash();

        }else {
            startActivity(new Intent(context,LoginActivity.class));
            finish();
        }

        // Stops an animation and popup that are still open when the screen comes back.
        if (flakeView != null && pop != null){
            flakeView.pause();
            pop.dismiss();
        }
    }
    /**
     * Resets paging and loads page one with isAppend false. The list is null at that point, so the
     * callback adopts the response directly and builds a new adapter. start is left false here, so
     * a pull during this load can start a second request.
     */
    private void getData() {
        noGoods.setVisibility(View.GONE);
        list_view.setSelection(0);

        start = false;
        has_goods = true;
        distribution_commodity_List = null;
        adapter = null;
        // 获取分销商品
        getDistributionCommodityList(0, distribution_layout, false, false);
    }
    /**
     * 获取我的金额
     */
    private void getWithdrawalCash() {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("token", Database.USER_MAP.get("token"));
        param.putAll(HttpRequest.getRequestParameters());

        // Request shape is {"request": interface, "param": {token plus the common parameters}},
        // unlike the list request, which puts the interface inside the parameters.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("request", HttpURL.Interface_ALLMONEY);
        map.put("param", param);
        String json = JsonHelper.toJson(map);
        final LsdshareTask task = new LsdshareTask("",
                context, null, json);
        task.execute(new TaskCallback() {
            @Override
            public void onSucceed() {
                // On code 1000 the money text must be numeric for parseFloat. It is formatted with
                // Constant.decimalFormat. A null money leaves the current text unchanged.
                if (task.code == 1000) {
                    if (task.money != null) {
                        float wihcash = Float.parseFloat(task.money);
                        tv_cash_num.setText(""+ Constant.decimalFormat.format(wihcash));
                    }
                } else {
                    // Any other code shows zero, the same as a failed request.
                    tv_cash_num.setText("0.00");
                }
            }

            @Override
            public void onFailed() {
                tv_cash_num.setText("0.00");
            }
        });
    }
    /**
     * 提现
     */
    private void ImmediateCashWithdrawal(final View popview) {
        // popview is only the anchor the success popup is shown against.
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("token", Database.USER_MAP.get("token"));
        param.putAll(HttpRequest.getRequestParameters());

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("request", HttpURL.Interface_GETWXMONEY);
        map.put("param", param);
        String json = JsonHelper.toJson(map);
        final LsdshareTask task = new LsdshareTask("",
                context, null, json);
        task.execute(new TaskCallback() {
            @Override
            public void onSucceed() {
                // On success the flake popup opens and the balance is fetched again. The token
                // check guards getWithdrawalCash, which reads the token.
                if (task.code == 1000) {
                    showPopWindows(popview, true);

                    if (Database.USER_MAP != null
                            && Database.USER_MAP.get("token") != null) {
                        getWithdrawalCash();
                    }
                } else if (task.code == 1001) {
                    Toast toast = Toast.makeText(context,
                            getResources().getString(R.string.failure_to_withdraw_cash), Toast.LENGTH_SHORT);

                    // makeText returns a Toast, so the VdsAgent.showToast branch is the one that
                    // runs.
                    if(!(toast instanceof Toast)) {
                        toast.show();
                    } else {
                        VdsAgent.showToast(toast);
                    }
                } else if (task.code == 1002) {
                    Toast toast = Toast.makeText(context,
                            getResources().getString(R.string.yhhwwxsq), Toast.LENGTH_SHORT);

                    if(!(toast instanceof Toast)) {
                        toast.show();
                    } else {
                        VdsAgent.showToast(toast);
                    }
                } else if (task.code == 1003) {
                    Toast toast = Toast.makeText(context,
                            getResources().getString(R.string.wxtxjesyyy), Toast.LENGTH_SHORT);

                    if(!(toast instanceof Toast)) {
                        toast.show();
                    } else {
                        VdsAgent.showToast(toast);
                    }
                } else {
                    Toast toast = Toast.makeText(context,
                            getResources().getString(R.string.failure_to_withdraw_cash), Toast.LENGTH_SHORT);

                    if(!(toast instanceof Toast)) {
                        toast.show();
                    } else {
                        VdsAgent.showToast(toast);
                    }
                }
            }

            @Override
            public void onFailed() {
                // A failed request shows the sign_failed message; the balance is left as it was.
                Toast toast = Toast.makeText(context,
                        getResources().getString(R.string.sign_failed), Toast.LENGTH_SHORT);

                if(!(toast instanceof Toast)) {
                    toast.show();
                } else {
                    VdsAgent.showToast(toast);
                }
            }
        });
    }

    /**
     * 获取用户的分销商品
     */
    public void getDistributionCommodityList(final int mcount, View view, final boolean isRerash, final boolean isAppend) {
        // mcount is the number of items already loaded. isRerash asks the callback to clear
        // existing items, and isAppend allows new items to be merged into a non-empty list.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", Database.USER_MAP.get("token"));
        // Pages hold 10 items. After one full page the next request sends count 10, and after two
        // it sends count 20.
        params.put("num", 10);// 每页显示数量
        params.put("count", mcount);// 已加载数量
        params.putAll(HttpRequest.getRequestParameters());
        // The interface name travels inside the parameters here, unlike the "request" key used by
        // the balance and withdrawal calls.
        params.put("interface", HttpURL.Interface_getsharegoodslist);
        final String param = JsonHelper.toJson(params);
        final PublicGetListTask task = new PublicGetListTask("",
                context, (ViewGroup) view, param);
        task.execute(new TaskCallback() {
            @Override
            public void onSucceed() {
                // Header completion and the start reset come first, so every response code ends
                // the refresh spinner and unblocks the next trigger.
                refresh_view.onHeaderRefreshComplete();
                start = false;

                if (task.code == 1000) {
                    if (task.PUBLIC_LIST != null && task.PUBLIC_LIST.size() != 0) {
                        // Merge rules: an empty or null list adopts the response list. A non-empty
                        // list takes the new items only when isAppend is set, after clearing
                        // itself first if isRerash is set. For example, a pull with 25 items shown
                        // and 10 returned leaves 10. With isAppend false and items present, the
                        // response items are not merged.
                        if (distribution_commodity_List == null || distribution_commodity_List.size() == 0) {
                            distribution_commodity_List = task.PUBLIC_LIST;
                        } else {
                            if (isAppend) {
                                if (isRerash && distribution_commodity_List != null) {
                                    distribution_commodity_List.removeAll(distribution_commodity_List);
                                }
                                for (int i = 0; i < task.PUBLIC_LIST.size(); i++) {
                                    distribution_commodity_List.add(task.PUBLIC_LIST.get(i));
                                }
                            }
                        }
                    }

                    // The empty layout and the pull view are mutually exclusive, decided by the
                    // list after merging.
                    if (distribution_commodity_List == null || distribution_commodity_List.size() == 0) {
                        // 无数据
                        no_data_layout.setVisibility(View.VISIBLE);
                        refresh_view.setVisibility(View.GONE);
                    } else {
                        // 有数据
                        no_data_layout.setVisibility(View.GONE);
                        refresh_view.setVisibility(View.VISIBLE);
                    }

                    // Any 1000 response, even an empty page, keeps paging enabled; an empty page
                    // leaves the count unchanged, so the next scroll to the bottom requests the
                    // same offset.
                    has_goods = true;
                    noGoods.setVisibility(View.GONE);
                    // The first successful response binds the adapter, and later ones only refresh
                    // the bound data.
                    if (adapter == null) {
                        adapter = new DistributionGoodsAdapter(context, distribution_commodity_List, distribution_layout);
                        list_view.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // A non-1000 code ends paging and shows the no-more-goods footer; at offset 0
                    // the empty layout replaces the whole list instead.
                    has_goods = false;
                    noGoods.setVisibility(View.VISIBLE);
                    if (mcount == 0) {
                        no_data_layout.setVisibility(View.VISIBLE);
                        refresh_view.setVisibility(View.GONE);
                        noGoods.setVisibility(View.GONE);
                    }
                }
                // The footer spinner is hidden for every response code.
                loading_lay.setVisibility(View.GONE);
            }

            @Override
            public void onFailed() {
                refresh_view.onHeaderRefreshComplete();
                // A failure with no loaded items hides the list and shows the empty layout.
                if (distribution_commodity_List == null || distribution_commodity_List.size() == 0) {
                    no_data_layout.setVisibility(View.VISIBLE);
                    refresh_view.setVisibility(View.GONE);
                }
                loading_lay.setVisibility(View.GONE);
                noGoods.setVisibility(View.VISIBLE);
                // Paging stays off after a failure until getData runs again on the next resume.
                has_goods = false;
                start = false;
            }
        });
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to the analytics agent before the click is handled.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.left_return_btn:// 返回
                // Each button plays a zoom animation with its own scale value before acting.
                ServiceUtils.ButtonClickZoomInAnimation(left_return_btn, 0.85f);
                finish();
                break;

            case R.id.right_text_btn:// 提现记录
                ServiceUtils.ButtonClickZoomInAnimation(right_text_btn, 0.95f);
                // Opens the withdrawal record screen; coming back triggers onResume, which reloads
                // the list and the balance.
                startActivity(new Intent(context, TiXianRecordActivity.class));
                break;

            case R.id.immediate_cash_withdrawal:// 立即提现
                ServiceUtils.ButtonClickZoomInAnimation(immediate_cash_withdrawal, 0.95f);
                // The withdrawal request runs at once, with no confirmation step;
                // distribution_layout becomes the popup's anchor.
                ImmediateCashWithdrawal(distribution_layout);
                break;

            default:
                break;
        }
    }

    @Override
    public void onStart() {
        // Adds nothing beyond the superclass call.
        super.onStart();

    }

    // 打开popwindow
    @SuppressLint("NewApi")
    private PopupWindow showPopWindows(View layout, final boolean isYes) {
        // A new FlakeView is made for each popup and replaces the field that onPause and onResume
        // use.
        flakeView = new FlakeView(context);
        View pop_view = ((Activity) context).getLayoutInflater().inflate(
                R.layout.view_drop_gold_animation, null);
        final LinearLayout container = (LinearLayout) pop_view.findViewById(R.id.container);
        container.addView(flakeView);
        ((Activity) context).getWindow().setBackgroundDrawable(
                new ColorDrawable(0xff000000));
        // Adds 16 flakes to the animation view before the popup is shown.
        flakeView.addFlakes(16);
        flakeView.setLayerType(ViewGroup.LAYER_TYPE_NONE, null);
        pop = new PopupWindow(pop_view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The popup covers the whole screen with half_color. Setting a background together with
        // outside touch and focus lets a back press or an outside tap dismiss it.
        ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.half_color));
        pop.setBackgroundDrawable(dw);
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
        if (!(pop instanceof PopupWindow)) {
            pop.showAtLocation(layout, Gravity.CENTER, 0, 0);
        } else {
            // pop is always a PopupWindow, so VdsAgent.showAtLocation is the call that runs,
            // centred on layout.
            VdsAgent.showAtLocation(pop, layout, Gravity.CENTER, 0, 0);
        }


        pop_view.findViewById(R.id.iv_close_jfdialog).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The close button removes the flake view from its container before dismissing the
                // popup; pop here is the field, so it refers to the latest popup.
                if (container != null){
                    container.removeAllViews();
                }
                pop.dismiss();
            }
        });

        // Callers ignore the return value; the popup is reached through the pop field instead.
        return pop;
    }
    @Override
    public void onPause() {
        // The animation is paused and the popup dismissed before super.onPause runs, so neither
        // stays active while the screen is hidden.
        if(flakeView != null && pop != null) {
            flakeView.pause();
            pop.dismiss();
        }
        super.onPause();
    }
}
