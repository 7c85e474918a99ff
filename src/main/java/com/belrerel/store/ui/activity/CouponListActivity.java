/*
 * Shows the signed-in user's coupons in three tabs: unused, usage record and expired. onCreate
 * builds the tab bar and inflates a pull-to-refresh list into lay_coupon_list. onStart either
 * sends the user to LoginActivity when no token is stored, or loads the current tab. Tab clicks go
 * through settv and getData to getCouponList, which posts a request through PublicGetListTask; its
 * callbacks fill the shared couponList and bind it through commentsAdapter. The fields
 * coupon_type, couponList, adapter and start are shared between the loaders and the callbacks, and
 * getData resets the last three before each tab load.
 */
package com.belrerel.store.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.common.util.DateUtil;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetListTask;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.view.NewPullToRefreshView;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Handles clicks for the back button and the three tab containers, all registered in initview.
 */
public class CouponListActivity extends BaseActivity implements View.OnClickListener {
    private View coupon_list_layout;
    /**
     * 标题栏TextView
     */
    private TextView title_name;
    /**
     * Set to this in onCreate before initview runs; initlist and getCouponList depend on it.
     */
    private Context context;
    private RelativeLayout left_return_btn;

    /**
     * 未使用
     */
    private RelativeLayout rl_not_used;
    private TextView tv_not_used;
    private TextView big_not_used_line, small_not_used_line;


    /**
     * 使用记录
     */
    private RelativeLayout rl_usage_log;
    private TextView tv_usage_log;
    private TextView big_usage_log_line, small_usage_log_line;

    /**
     * 已过期/失效TextView
     */
    private RelativeLayout rl_expired;
    private TextView tv_expired;
    private TextView big_expired_line, small_expired_line;


    private commentsAdapter adapter;
    /**
     * Null until the first load returns a non-empty page, and nulled again by getData. The adapter
     * keeps a reference to this same list object, so changing it in place and calling
     * notifyDataSetChanged refreshes the rows.
     */
    private ArrayList<LinkedHashTreeMap<String, Object>> couponList = null;
    private ListView list_view;
    private View view_layout, view_loading;
    private NewPullToRefreshView refresh_view;

    /**
     * Blocks another pull-down request while one is in flight; set in onHeaderRefresh and cleared
     * by getData and by both request callbacks.
     */
    private boolean start = false;
    private boolean has_goods = true;
    private RelativeLayout no_data_layout;
    private LinearLayout lay_coupon_list;
    private TextView no_data_titel;
    //(1:未使用 2:使用记录 3:已过期)
    private int coupon_type = 1;
    private LinearLayout loading_lay;
    private TextView noGoods;

    /**
     * Must run after setContentView, because it looks up views from activity_list_coupon before
     * building the list area.
     */
    private void initview() {
        coupon_list_layout = findViewById(R.id.coupon_list_layout);
        title_name = (TextView) findViewById(R.id.title_name);
        lay_coupon_list = (LinearLayout) findViewById(R.id.lay_coupon_list);
        left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);

        rl_not_used = (RelativeLayout) findViewById(R.id.rl_not_used);
        tv_not_used = (TextView) findViewById(R.id.tv_not_used);
        big_not_used_line = (TextView) findViewById(R.id.big_not_used_line);
        small_not_used_line = (TextView) findViewById(R.id.small_not_used_line);

        rl_usage_log = (RelativeLayout) findViewById(R.id.rl_usage_log);
        tv_usage_log = (TextView) findViewById(R.id.tv_usage_log);
        big_usage_log_line = (TextView) findViewById(R.id.big_usage_log_line);
        small_usage_log_line = (TextView) findViewById(R.id.small_usage_log_line);

        rl_expired = (RelativeLayout) findViewById(R.id.rl_expired);
        tv_expired = (TextView) findViewById(R.id.tv_expired);
        big_expired_line = (TextView) findViewById(R.id.big_expired_line);
        small_expired_line = (TextView) findViewById(R.id.small_expired_line);

        title_name.setText(getResources().getString(R.string.coupon));
        left_return_btn.setOnClickListener(this);
        rl_not_used.setOnClickListener(this);
        rl_usage_log.setOnClickListener(this);
        rl_expired.setOnClickListener(this);
        // Builds the list only after the tab views are wired, because initlist adds into
        // lay_coupon_list, which is found above.
        initlist();
    }

    private void initlist() {
        // The cast works because context is the activity itself.
        LayoutInflater mLayoutInflater = ((Activity) context).getLayoutInflater();
        view_layout = mLayoutInflater.inflate(
                R.layout.public_list_layout_refresh_view, null);
        // The loading footer is inflated separately from the list layout; loading_lay and noGoods
        // come from it and are toggled by the request callbacks.
        view_loading = mLayoutInflater.inflate(R.layout.loading_lay, null);
        loading_lay = (LinearLayout) view_loading.findViewById(R.id.loading_lay);
        noGoods = (TextView) view_loading.findViewById(R.id.noGoods);
        title_layout = view_layout.findViewById(R.id.title_layout);
        refresh_view = (NewPullToRefreshView) view_layout
                .findViewById(R.id.refresh_view);
        list_view = (ListView) view_layout.findViewById(R.id.list_view);
        no_data_layout = (RelativeLayout) view_layout
                .findViewById(R.id.no_data_layout);
        no_data_titel = (TextView) view_layout.findViewById(R.id.no_data_titel);
        // The list layout's own title bar is hidden because this screen has its own title above
        // the tabs.
        title_layout.setVisibility(View.GONE);
        no_data_layout.setVisibility(View.GONE);
        no_data_titel.setText(getResources().getString(
                R.string.no_coupons_yet));
        // The footer is added before any adapter is set; older ListView versions require footers
        // to be added first.
        list_view.addFooterView(view_loading);
        lay_coupon_list.addView(view_layout);

        list_view.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {
                // 滚动到最后一行
                if (arg1 == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && arg0.getLastVisiblePosition() == arg0.getCount() - 1) {
                }
            }
        });

        refresh_view
                .setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {
                    @Override
                    public void onHeaderRefresh(
                            NewPullToRefreshView refreshView) {
                        // Passing flag and start as true makes the success callback clear the
                        // current couponList and refill it in place, instead of treating the reply
                        // as a first page.
                        if (!start) {
                            start = true;
                            getCouponList(coupon_type, 0, coupon_list_layout,
                                    true, true);
                        }
                    }
                });
    }

    /**
     * Resets all three tabs to the inactive colour with the thin underline, then highlights only
     * the chosen one. Any type other than 1 or 2 is treated as 3. The new coupon_type is stored
     * before reloading so the tab check in the callbacks matches the new request.
     */
    private void settv(int type) {
        tv_not_used.setTextColor(getResources().getColor(R.color.font_color2));
        big_not_used_line.setVisibility(View.GONE);
        small_not_used_line.setVisibility(View.VISIBLE);

        tv_usage_log.setTextColor(getResources().getColor(R.color.font_color2));
        big_usage_log_line.setVisibility(View.GONE);
        small_usage_log_line.setVisibility(View.VISIBLE);

        tv_expired.setTextColor(getResources().getColor(R.color.font_color2));
        big_expired_line.setVisibility(View.GONE);
        small_expired_line.setVisibility(View.VISIBLE);

        if (type == 1) {
            coupon_type = 1;
            tv_not_used.setTextColor(getResources().getColor(R.color.main_tone));
            big_not_used_line.setVisibility(View.VISIBLE);
            small_not_used_line.setVisibility(View.GONE);
        } else if (type == 2) {
            coupon_type = 2;
            tv_usage_log.setTextColor(getResources().getColor(R.color.main_tone));
            big_usage_log_line.setVisibility(View.VISIBLE);
            small_usage_log_line.setVisibility(View.GONE);
        } else {
            coupon_type = 3;
            tv_expired.setTextColor(getResources().getColor(R.color.main_tone));
            big_expired_line.setVisibility(View.VISIBLE);
            small_expired_line.setVisibility(View.GONE);
        }
        getData(coupon_type);
    }

    /**
     * Starts a fresh load for a tab. Nulling couponList and adapter forces the success callback to
     * take the reply as a first page and to build a new adapter with the current coupon type. Both
     * false flags are safe here because the empty-list branch never reads them.
     */
    private void getData(int type) {
        noGoods.setVisibility(View.GONE);
        // Scrolls back to the top so a new tab is not shown at the old tab's scroll position.
        list_view.setSelection(0);
        start = false;
        has_goods = true;
        couponList = null;
        adapter = null;
        getCouponList(type, 0, coupon_list_layout,
                false, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_coupon);
        ActivityUtils.setStatusBarBackgroundColor(this, Database.colorvalue_white);
        context = this;
        initview();
    }

    @Override
    public void onStart() {
        super.onStart();
        // With no stored user map or token, the request could not be built, so the screen opens
        // login and closes itself.
        if (Database.USER_MAP == null || Database.USER_MAP.get("token") == null) {
            Intent intent = new Intent(context, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        } else {
            getData(coupon_type);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.left_return_btn:
                // The zoom animation is started on the button just before the activity finishes.
                ServiceUtils.ButtonClickZoomInAnimation(left_return_btn, 0.85f);
                CouponListActivity.this.finish();
                break;
            case R.id.rl_not_used:
                settv(1);
                break;
            case R.id.rl_usage_log:
                settv(2);
                break;
            case R.id.rl_expired:
                settv(3);
                break;
            default:
                break;
        }

    }

    /**
     * Set and hidden in initlist; it is declared here, but that order makes no difference for a
     * field.
     */
    private View title_layout;

    /**
     * 请求优惠券列表
     * datatype 1:未使用 2:使用记录 3:已过期
     */
    public void getCouponList(final int datatype, final int member_id,
                                     final View layout, final boolean flag, final boolean start) {
        HashMap<String, Object> state_map = new HashMap<String, Object>();
        state_map.put("token", Database.USER_MAP.get("token"));
        state_map.put("status", datatype);
        // Shared request parameters are merged in after token and status. Any key they share with
        // those two is overwritten by the shared value.
        state_map.putAll(HttpRequest.getRequestParameters());//公共请求参数
        state_map.put("interface", HttpURL.Interface_get_mycoupon);
        String content = JsonHelper.toJson(state_map);
        final PublicGetListTask task = new PublicGetListTask("", context,
                (ViewGroup) layout, content);
        // Both callbacks read and write activity fields, so they assume they are delivered on the
        // UI thread.
        task.execute(new TaskCallback() {
            @Override
            public void onSucceed() {
                // Drops replies for a tab that is no longer selected. For example, if the user
                // taps usage record (2) while the unused (1) request is pending, the type-1 reply
                // arrives with coupon_type 2 and is ignored.
                if (datatype != coupon_type) {
                    return;
                }
                refresh_view.onHeaderRefreshComplete();
                CouponListActivity.this.start = false;

                // Only code 1000 is treated as a successful reply; any other code goes to the
                // no-data branch below.
                if (task.code == 1000) {
                    if (task.PUBLIC_LIST != null && task.PUBLIC_LIST.size() != 0) {
                        // A first page takes the task's list object as couponList. Later pages are
                        // copied into the existing list so the adapter's reference stays valid.
                        if (couponList == null || couponList.size() == 0) {
                            couponList = task.PUBLIC_LIST;
                        } else {
                            if (start) {
                                // On a pull refresh the old rows are cleared and then refilled.
                                // For example, 5 shown coupons and a 3-item reply leave 3 rows. A
                                // reply with no items skips this block and leaves the old rows in
                                // place.
                                if (flag && couponList != null) {
                                    couponList
                                            .removeAll(couponList);
                                }
                                for (int i = 0; i < task.PUBLIC_LIST.size(); i++) {
                                    couponList
                                            .add(task.PUBLIC_LIST.get(i));
                                }
                            }
                        }
                    }
                    // The empty view replaces the refresh area whenever couponList has nothing to
                    // show after the merge.
                    if (couponList == null || couponList.size() == 0) {
                        no_data_layout.setVisibility(View.VISIBLE);
                        refresh_view.setVisibility(View.GONE);
                        loading_lay.setVisibility(View.GONE);
                    } else {
                        no_data_layout.setVisibility(View.GONE);
                        refresh_view.setVisibility(View.VISIBLE);
                        loading_lay.setVisibility(View.GONE);
                    }
                    has_goods = true;
                    noGoods.setVisibility(View.GONE);

                    // A new adapter is created after each getData reset, so it takes the
                    // coupon_type of the current tab. Otherwise the existing adapter is told that
                    // the shared list changed.
                    if (adapter == null) {
                        adapter = new commentsAdapter(context, couponList, coupon_type);
                        list_view.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }

                } else {
                    has_goods = false;
                    noGoods.setVisibility(View.VISIBLE);
                    // With member_id 0, the empty view is shown and the noGoods footer text is
                    // hidden again.
                    if (member_id == 0) {
                        no_data_layout.setVisibility(View.VISIBLE);
                        refresh_view.setVisibility(View.GONE);
                        noGoods.setVisibility(View.GONE);
                    }
                    loading_lay.setVisibility(View.GONE);

                }

            }

            @Override
            public void onFailed() {
                if (datatype != coupon_type) {
                    return;
                }
                refresh_view.onHeaderRefreshComplete();
                no_data_layout.setVisibility(View.VISIBLE);
                refresh_view.setVisibility(View.GONE);
                loading_lay.setVisibility(View.GONE);
                noGoods.setVisibility(View.VISIBLE);
                has_goods = false;
                CouponListActivity.this.start = false;
            }
        });
    }

    /**
     * Binds one coupon map per row. The type is fixed when the adapter is created and picks the
     * row background and the usage-record icon.
     */
    class commentsAdapter extends BaseAdapter {
        private ArrayList<LinkedHashTreeMap<String, Object>> goodsList;
        private LayoutInflater inflater = null;
        /**
         * 优惠券类型 1:未使用 2:使用记录 3:已过期
         */
        private int couponType;

        public commentsAdapter(Context context, ArrayList<LinkedHashTreeMap<String, Object>> goodsList, int couponType) {
            this.goodsList = goodsList;
            this.couponType = couponType;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            // Returns 0 while the list is null, so an adapter built before any data arrives shows
            // an empty list.
            return goodsList != null ? goodsList.size() : 0;
        }

        public Object getItem(int position) {
            return goodsList.get(position);
        }

        public long getItemId(int position) {
            // Row positions serve as IDs; the rows have no stable key.
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled row reuses the ViewHolder stored in its tag, so the child lookups run
            // only once per inflated row.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.view_item_list_coupon, null);
                viewHolder.rl_item_coupon_left = (RelativeLayout) convertView.findViewById(R.id.rl_item_coupon_left);
                viewHolder.tv_item_coupon_price = (TextView) convertView
                        .findViewById(R.id.tv_item_coupon_price);
                viewHolder.tv_item_coupon_use_condition = (TextView) convertView
                        .findViewById(R.id.tv_item_coupon_use_condition);
                viewHolder.tv_item_coupon_desc = (TextView) convertView
                        .findViewById(R.id.tv_item_coupon_desc);
                viewHolder.tv_coupon_time = (TextView) convertView.findViewById(R.id.tv_coupon_time);
                viewHolder.coupon_use_log=(ImageView)convertView.findViewById(R.id.coupon_use_log);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            /**
             * 设置背景颜色 couponType
             * (1:未使用 2:使用记录
             * 3:已过期)
             */
            if (couponType == 1) {
                viewHolder.rl_item_coupon_left.setBackgroundResource(R.drawable.coupon_red_bg);
                viewHolder.coupon_use_log.setVisibility(View.GONE);
            } else if (couponType == 2) {
                viewHolder.rl_item_coupon_left.setBackgroundResource(R.drawable.coupon_gray_bg);
                viewHolder.coupon_use_log.setVisibility(View.VISIBLE);
            } else if (couponType == 3) {
                viewHolder.rl_item_coupon_left.setBackgroundResource(R.drawable.coupon_gray_bg);
                viewHolder.coupon_use_log.setVisibility(View.GONE);

            }
            if (goodsList != null && goodsList.size() != 0) {

                // 设置优惠券金额
                String price = "";
                // Missing and empty values both leave price as an empty string, which keeps the
                // Double parse below from running on an absent value.
                if (goodsList.get(position).get("coupon_money") != null && !goodsList.get(position).get("coupon_money").equals("")) {
                    price = goodsList.get(position).get("coupon_money").toString();
                }
                // The amount is parsed as a double and truncated toward zero for display, so
                // "10.50" shows as 10 and "9.99" shows as 9.
                viewHolder.tv_item_coupon_price.setText(price.equals("") ? "" : Double.valueOf(price).intValue() + "");
                //设置使用金额
                String use_moeny = "";
                if (goodsList.get(position)
                        .get("coupon_use_money") != null && !goodsList.get(position)
                        .get("coupon_use_money").equals("")) {
                    use_moeny = goodsList.get(position)
                            .get("coupon_use_money").toString();
                }
                // The minimum spend is truncated to an int in the same way and placed into the
                // coupon_condition format string.
                viewHolder.tv_item_coupon_use_condition.setText(use_moeny.equals("") ? "" : String.format(context.getResources()
                                .getString(R.string.coupon_condition),
                        Double.valueOf(use_moeny).intValue()));
                //优惠券描述
                String desc = "";
                if (goodsList.get(position)
                        .get("coupon_name") != null && !goodsList.get(position)
                        .get("coupon_name").equals("")) {
                    desc = goodsList.get(position)
                            .get("coupon_name").toString();
                }
                viewHolder.tv_item_coupon_desc.setText(desc);
                //时间
                String start_time = "";
                String end_time = "";
                // Each timestamp string is passed to DateUtil.timesStr only when it is present and
                // not empty; otherwise that side of the range stays blank.
                if (goodsList.get(position).get("coupon_begintime") != null && !goodsList.get(position).get("coupon_begintime").equals("")) {
                    start_time = DateUtil.timesStr(goodsList.get(position).get("coupon_begintime").toString());
                }
                if (goodsList.get(position).get("coupon_endtime") != null && !goodsList.get(position).get("coupon_endtime").equals("")) {
                    end_time = DateUtil.timesStr(goodsList.get(position).get("coupon_endtime").toString());
                }
                // Each '-' in the two formatted times becomes '.', so the only '-' left in the
                // text separates the start time from the end time.
                viewHolder.tv_coupon_time.setText(start_time.replace("-",".") + "-" + end_time.replace("-",".") );
            }
            return convertView;
        }

        /**
         * Holds the child views of one row so that recycled rows can be rebound without looking
         * them up again.
         */
        public class ViewHolder {

            /**
             * 优惠券颜色
             */
            public RelativeLayout rl_item_coupon_left;
            /**
             * 优惠券金额
             */
            public TextView tv_item_coupon_price;
            /**
             * 优惠券使用条件
             */
            public TextView tv_item_coupon_use_condition;
            /**
             * 优惠券描述
             */
            public TextView tv_item_coupon_desc;
            /**
             * Shows the validity range built in getView from the begin and end times.
             */
            public TextView tv_coupon_time;
            /**
             * 使用记录
             */
            public ImageView coupon_use_log;

        }
    }

}
