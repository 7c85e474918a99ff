/*
 * Shows a paged list of records for one of three types (1, 2 or 3) picked from tabs, and lets a
 * type-3 row open goods details or start receiving a gift. A tab click goes through setTextView,
 * which restyles the tabs, stores czs_type and calls getData. getData resets the paging state and
 * asks getRecordList for the first page. getRecordList sends the request through
 * PublicGetListTask, and its callback merges the rows into jfrecordList, switches the empty and
 * footer views, and creates or refreshes commentsAdapter. Scrolling to the footer loads the next
 * page and pulling down reloads from offset 0; the start and has_goods flags, shared by all these
 * paths, stop overlapping or useless requests.
 */
package com.belrerel.store.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import android.widget.Toast;

import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.common.util.DateUtil;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetListTask;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.goods.GoodsDetailsActivity;
import com.belrerel.store.ui.bean.SendGiftData;
import com.belrerel.store.ui.view.NewPullToRefreshView;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 充值记录
 */
public class RechargeRecordActivity2 extends BaseActivity implements View.OnClickListener {

    private TextView title_name;
    private RelativeLayout left_return_btn;
    private RelativeLayout rl_lp, rl_jf, rl_lq;
    private TextView tv_lp, tv_jf, tv_lq;
    private TextView big_lp_line, big_jf_line, big_lq_line;
    private TextView small_lp_line, small_jf_line, small_lq_line;
    /**
     * The tab type whose records are shown. It starts at 3, so the first load in onStart fetches
     * type 3 without calling setTextView.
     */
    private int czs_type = 3;
    /**
     * Set to true while a load-more or pull-down request is pending, so neither listener starts a
     * second one. getData clears it, and its own first-page request does not set it.
     */
    private boolean start = false;
    private View view_layout;
    private View view_loading;
    private View title_layout;
    private NewPullToRefreshView refresh_view;
    private ListView list_view;
    private RelativeLayout no_data_layout;
    private TextView no_data_titel;
    private LinearLayout loading_lay;
    private TextView noGoods;
    /**
     * Cleared when a request fails or returns a code other than 1000. While it is false, scrolling
     * to the bottom does not request another page.
     */
    private boolean has_goods = true;
    private Context context;
    private LinearLayout lay_integral_list;
    private View layout_czs;

    /**
     * The rows loaded so far for czs_type, or null before any non-empty page has arrived. onStart
     * uses null to decide whether to load. After the first page, the adapter holds this same list,
     * so rows added or removed in place show up after notifyDataSetChanged.
     */
    private ArrayList<LinkedHashTreeMap<String, Object>> jfrecordList = null;

    private commentsAdapter adapter;

    /**
     * Starts the given type from scratch. Both the list and the adapter are cleared because the
     * adapter's row layout is fixed by the type it was built with, so the next successful response
     * must build a new one.
     */
    private void getData(int czs_type) {
        noGoods.setVisibility(View.GONE);
        // Moves the list back to its first row so a new type is not shown at the old scroll
        // position.
        list_view.setSelection(0);
        start = false;
        has_goods = true;
        jfrecordList = null;
        adapter = null;
        // Offset 0 with clear_data false. Since jfrecordList is now null, the callback's "load
        // data" branch takes the page directly, so clear_data plays no part here.
        getRecordList(czs_type, 0, layout_czs, false, false);
    }


    /**
     * Inflates the reusable pull-to-refresh list into lay_integral_list, with a footer that holds
     * the loading indicator and the no-more-records text, and wires paging and refresh. It casts
     * context to Activity, so onCreate must set context before calling initview.
     */
    private void initlist() {
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        view_layout = inflater.inflate(R.layout.public_list_layout_refresh_view, null);
        view_loading = inflater.inflate(R.layout.loading_lay, null);
        loading_lay = (LinearLayout) view_loading.findViewById(R.id.loading_lay);
        noGoods = (TextView) view_loading.findViewById(R.id.noGoods);	//已经没有更多积分记录了

        title_layout = view_layout.findViewById(R.id.title_layout);
        refresh_view = (NewPullToRefreshView) view_layout.findViewById(R.id.refresh_view);
        list_view = (ListView) view_layout.findViewById(R.id.list_view);
        no_data_layout = (RelativeLayout) view_layout.findViewById(R.id.no_data_layout);
        no_data_titel = (TextView) view_layout.findViewById(R.id.no_data_titel);

        //不显示头部
        title_layout.setVisibility(View.GONE);
        no_data_layout.setVisibility(View.GONE);
        no_data_titel.setText(getResources().getString(R.string.no_jifen_record_yet));

        list_view.setBackgroundResource(R.color.white);
        // The footer is added here, before any setAdapter call in getRecordList, which older
        // Android versions require for footers.
        list_view.addFooterView(view_loading);
        lay_integral_list.addView(view_layout);

        list_view.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // getCount includes the footer, so this fires when the footer is visible once
                // scrolling stops. For example, with 20 rows the count is 21 and the last visible
                // position must be 20.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == (view.getCount() - 1)) {
                    //判断是否有更多内容
                    if (jfrecordList != null && jfrecordList.size() != 0 && has_goods && !start) {
                        start = true;
                        loading_lay.setVisibility(View.VISIBLE);
                        // The offset is the number of rows already loaded: 20 after the first
                        // page, then 40. clear_data is true so the new page is appended in place.
                        getRecordList(czs_type, jfrecordList.size(), layout_czs, false, true);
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
                // 下拉刷新操作
                if (!start) {
                    start = true;
                    // Reloads from offset 0 with both IS_refes and clear_data true, so a non-empty
                    // list is emptied in place and then refilled with the new first page.
                    getRecordList(czs_type, 0, layout_czs, true, true);
                }
            }
        });
    }


    private void initview() {

        layout_czs = findViewById(R.id.layout_czs);
        title_name = (TextView) findViewById(R.id.title_name);
        lay_integral_list = (LinearLayout) findViewById(R.id.lay_integral_list);
        left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
        rl_lp = (RelativeLayout) findViewById(R.id.rl_lp);
        tv_lp = (TextView) findViewById(R.id.tv_lp);
        big_lp_line = (TextView) findViewById(R.id.big_lp_line);
        small_lp_line = (TextView) findViewById(R.id.small_lp_line);
        rl_jf = (RelativeLayout) findViewById(R.id.rl_jf);
        tv_jf = (TextView) findViewById(R.id.tv_jf);
        big_jf_line = (TextView) findViewById(R.id.big_jf_line);
        small_jf_line = (TextView) findViewById(R.id.small_jf_line);
        rl_lq = (RelativeLayout) findViewById(R.id.rl_lq);
        tv_lq = (TextView) findViewById(R.id.tv_lq);
        big_lq_line = (TextView) findViewById(R.id.big_lq_line);
        small_lq_line = (TextView) findViewById(R.id.small_lq_line);

        left_return_btn.setOnClickListener(this);
        rl_lp.setOnClickListener(this);
        rl_jf.setOnClickListener(this);
        rl_lq.setOnClickListener(this);

        title_name.setText(getResources().getString(R.string.prepaid_records));

        initlist();
    }

    private void setTextView(int czs_type) {
        tv_lp.setTextColor(getResources().getColor(R.color.font_color2));
        big_lp_line.setVisibility(View.GONE);
        small_lp_line.setVisibility(View.VISIBLE);

        tv_jf.setTextColor(getResources().getColor(R.color.font_color2));
        big_jf_line.setVisibility(View.GONE);
        small_jf_line.setVisibility(View.VISIBLE);

        tv_lq.setTextColor(getResources().getColor(R.color.font_color2));
        big_lq_line.setVisibility(View.GONE);
        small_lq_line.setVisibility(View.VISIBLE);
        this.czs_type = czs_type;
        switch (czs_type) {
            case 1: //积分
                tv_jf.setTextColor(getResources().getColor(R.color.main_tone));
                big_jf_line.setVisibility(View.VISIBLE);
                small_jf_line.setVisibility(View.GONE);
                break;
            case 2: //礼券
                tv_lq.setTextColor(getResources().getColor(R.color.main_tone));
                big_lq_line.setVisibility(View.VISIBLE);
                small_lq_line.setVisibility(View.GONE);
                break;
            case 3: //礼品
                tv_lp.setTextColor(getResources().getColor(R.color.main_tone));
                big_lp_line.setVisibility(View.VISIBLE);
                small_lp_line.setVisibility(View.GONE);
                break;
        }

        getData(this.czs_type);

    }


    /**
     * Builds the request map and runs PublicGetListTask with layout_czs as its ViewGroup. ltype is
     * the type the request was made for, and count is the row offset; num fixes the page size at
     * 20. IS_refes and clear_data decide whether the returned page replaces or extends rows that
     * are already loaded. The callback runs after the request and updates the shared list, flags
     * and views.
     */
    public void getRecordList(final int ltype, int count, View view, boolean IS_refes, final boolean clear_data) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("num", 20);
        map.put("count", count);
        map.put("token", Database.USER_MAP.get("token"));
        map.put("ltype", ltype);
        map.put("type", 1);
        // The common request parameters are merged after the page fields. "interface" is put
        // afterwards, so its value is the one sent even if the common map has the same key.
        map.putAll(HttpRequest.getRequestParameters());
        map.put("interface", HttpURL.Interface_get_integral_record);
        // The whole map goes out as one JSON string.
        String params = JsonHelper.toJson(map);

        final PublicGetListTask task = new PublicGetListTask("", context, (ViewGroup) view, params);
        task.execute(new TaskCallback() {

            @Override
            public void onSucceed() {
                Log.i("resultString", "----" + task.resultString);
                // The refresh header is closed before the type check below, so it stops spinning
                // even when the response is dropped.
                refresh_view.onHeaderRefreshComplete();
                // Drops a response for a type the user has left. Otherwise a slow reply could fill
                // the new tab with rows of another type. This return leaves the list, the flags
                // and the footer as they are.
                if (ltype != czs_type) {
                    return;
                }
                start = false;
                // Only code 1000 is handled as data. Any other code is treated as the end of the
                // records.
                if (task.code == 1000) {
                    if (task.PUBLIC_LIST != null && task.PUBLIC_LIST.size() != 0) {
                        //判断是否有数据
                        if (jfrecordList == null || jfrecordList.size() == 0) {
                            //装入数据
                            jfrecordList = task.PUBLIC_LIST;
                        } else {
                            // An existing non-empty list takes the page only when clear_data is
                            // true. Load-more and refresh both pass true, and getData's false
                            // never reaches here because it nulls the list first.
                            if (clear_data) {
                                //清除数据
                                if (IS_refes && jfrecordList != null) {
                                    // Removing the list's own elements empties it in place, so the
                                    // adapter, which holds this same list, stays valid.
                                    jfrecordList.removeAll(jfrecordList);
                                }
                                //装入数据
                                for (int i = 0; i < task.PUBLIC_LIST.size(); i++) {
                                    jfrecordList.add(task.PUBLIC_LIST.get(i));
                                }
                            }
                        }
                    }
                    //判断是否显示无数据
                    if (jfrecordList == null || jfrecordList.size() == 0) {
                        // The empty layout replaces the pull-to-refresh view whenever nothing has
                        // been loaded, including a 1000 response with no rows.
                        no_data_layout.setVisibility(View.VISIBLE);
                        refresh_view.setVisibility(View.GONE);
                    } else {
                        no_data_layout.setVisibility(View.GONE);
                        refresh_view.setVisibility(View.VISIBLE);
                    }
                    // A successful response turns paging back on and hides the no-more text, even
                    // when the page was empty.
                    has_goods = true;
                    noGoods.setVisibility(View.GONE);
                    if (adapter == null) {
                        // The first successful page after getData builds the adapter with this
                        // response's type. Later pages reuse it and only notify it.
                        adapter = new commentsAdapter(context, jfrecordList, ltype);
                        list_view.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // A non-1000 code stops paging and shows the no-more text in the footer.
                    has_goods = false;
                    noGoods.setVisibility(View.VISIBLE);
                    // With offset 0 this was a first-page or refresh request, so the empty layout
                    // is shown instead and the footer text is hidden again.
                    if (count == 0) {
                        //显示无数据
                        no_data_layout.setVisibility(View.VISIBLE);
                        refresh_view.setVisibility(View.GONE);
                        noGoods.setVisibility(View.GONE);
                    }
                }
                // The loading indicator is hidden on every response that passes the type check,
                // whatever its code.
                loading_lay.setVisibility(View.GONE);
            }

            @Override
            public void onFailed() {
                // On a failed request, the rows already loaded stay on screen. The empty layout
                // appears only if nothing was loaded, and paging stops until getData or a
                // successful refresh sets has_goods back to true.
                refresh_view.onHeaderRefreshComplete();
                //显示无数据
                if (jfrecordList == null || jfrecordList.size() == 0) {
                    no_data_layout.setVisibility(View.VISIBLE);
                    refresh_view.setVisibility(View.GONE);
                }
                loading_lay.setVisibility(View.GONE);
                noGoods.setVisibility(View.VISIBLE);
                has_goods = false;
                start = false;
            }
        });
    }


    /**
     * setContentView must come before initview because initview looks up views in this layout.
     * context is set first because initlist casts it to Activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_record2);
        ActivityUtils.setStatusBarBackgroundColor(this, Database.colorvalue_white);
        context = this;
        initview();
    }

    @Override
    public void onStart() {
        super.onStart();
        // With no user map or no token, the activity opens the login screen and finishes instead
        // of loading.
        if (Database.USER_MAP == null || Database.USER_MAP.get("token") == null) {
            Intent intent = new Intent(context, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            // Loads only while nothing is held, so coming back to this screen keeps the current
            // rows. If the first page returned no rows, jfrecordList is still null and each
            // onStart asks again.
            if (jfrecordList == null) {
                getData(this.czs_type);
            }
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // The tabs map to types 3, 1 and 2. Clicking the current tab also resets and reloads it
        // through setTextView.
        switch (v.getId()) {
            case R.id.left_return_btn://返回
                ServiceUtils.ButtonClickZoomInAnimation(left_return_btn, 0.85f);
                finish();
                break;
            case R.id.rl_lp://礼品
                setTextView(3);
                break;
            case R.id.rl_jf://积分
                setTextView(1);
                break;
            case R.id.rl_lq://礼券
                setTextView(2);
                break;
        }
    }

    /**
     * Binds rows for a single type fixed at construction. Types 1 and 2 use the record-row layout
     * and type 3 uses the gift-row layout. Because one adapter only ever inflates one layout, any
     * recycled convertView already matches it. getActivity swaps in a new adapter when the type
     * changes.
     */
    class commentsAdapter extends BaseAdapter {
        private ArrayList<LinkedHashTreeMap<String, Object>> items;
        private LayoutInflater inflater = null;
        private int type;			// 1：积分  2：礼券  3：礼品
        public commentsAdapter(Context context, ArrayList<LinkedHashTreeMap<String, Object>> items, int type) {
            this.items = items;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.type = type;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // The holder fields that are filled depend on the type. The other group stays
                // null, so the bind code below only touches the fields of its own type.
                if (type==1||type==2) {		// 1：积分  2：礼券
                    convertView = inflater.inflate(R.layout.view_item_recharge_record2, null);
                    // 充值时间、充值金额、获得积分布局
                    holder.re_item_date = (TextView) convertView.findViewById(R.id.re_item_date);
                    holder.re_item_time = (TextView) convertView.findViewById(R.id.re_item_time);
                    holder.re_item_amount = (TextView) convertView.findViewById(R.id.re_item_amount);
                    holder.re_item_jifen = (TextView) convertView.findViewById(R.id.re_item_jifen);
                    holder.tv_item_jf_line = (TextView) convertView.findViewById(R.id.tv_item_jf_line);
                } else if (type==3) {		// 礼品
                    convertView = inflater.inflate(R.layout.list_gift_item, null);
                    holder.item_gift_pic = (ImageView) convertView.findViewById(R.id.item_gift_pic);	//礼品图片
                    holder.item_gift_name = (TextView) convertView.findViewById(R.id.item_gift_name);	//服务名
                    holder.item_gift_attribute = (TextView) convertView.findViewById(R.id.item_gift_attribute);	//服务属性
                    holder.tv_gift_receive = (TextView) convertView.findViewById(R.id.tv_gift_receive);			//领 取 1未领取 2已领取
                    holder.tv_item_jf_line = (TextView) convertView.findViewById(R.id.tv_item_jf_line);
                }

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Binding reads the row's map by key. A key that is missing or equal to the empty
            // string gives blank text, or leaves the part hidden.
            if (items != null && items.size() != 0) {
                // The last row hides its divider. For types 1 and 2, the branches below set this
                // divider's visibility again, depending on balance or free.
                if (position == (items.size()-1)) {
                    holder.tv_item_jf_line.setVisibility(View.GONE);
                } else {
                    holder.tv_item_jf_line.setVisibility(View.VISIBLE);
                }
                if (type==1||type==2) {		// 1：积分  2：礼券
                    // 获得充值记录时间
                    if (items.get(position).get("addtime") != null && !items.get(position).get("addtime").equals("")) {
                        String addtime = items.get(position).get("addtime").toString();
                        // The same addtime value gives the date line and the time line, both
                        // formatted by DateUtil.
                        holder.re_item_date.setText(DateUtil.timesStr(addtime));
                        holder.re_item_time.setText(DateUtil.timeMinute(addtime));
                    } else {
                        holder.re_item_date.setText("");
                        holder.re_item_time.setText("");
                    }

                    // 充值金额
                    if (items.get(position).get("recharge") != null && !items.get(position).get("recharge").equals("")) {
                        String recharge = items.get(position).get("recharge").toString();
                        // The amount is parsed as a double and cut to an int, so "100.5" shows as
                        // 100 between the two string resources. A value that is not a number
                        // throws NumberFormatException.
                        holder.re_item_amount.setText(getString(R.string.the_charge) + Double.valueOf(recharge).intValue() + getResources().getString(R.string.the_yuan));
                    } else {
                        holder.re_item_amount.setText("");
                    }

                    // 获得赠送：
                    String free = "";
                    if (items.get(position).get("free") != null && !items.get(position).get("free").equals("")) {
                        free = items.get(position).get("free").toString();
                    }

                    // 充值余额
                    String balance = "";
                    if (items.get(position).get("balance") != null && !items.get(position).get("balance").equals("")) {
                        balance = items.get(position).get("balance").toString();
                    }

                    // A type-1 row is shown only when balance is present, and all five views are
                    // hidden otherwise. Both branches set every view, because a recycled row may
                    // still have views that were hidden for an earlier item.
                    if (type==1) {	//充积分，这里充积分显示为+余额积分
                        if (!balance.equals("")) {
                            holder.re_item_jifen.setText(getResources().getString(R.string.the_add_sign) +balance + getResources().getString(R.string.the_balance));
                            holder.re_item_date.setVisibility(View.VISIBLE);
                            holder.re_item_time.setVisibility(View.VISIBLE);
                            holder.re_item_amount.setVisibility(View.VISIBLE);
                            holder.re_item_jifen.setVisibility(View.VISIBLE);
                            holder.tv_item_jf_line.setVisibility(View.VISIBLE);
                        } else {
                            holder.re_item_date.setVisibility(View.GONE);
                            holder.re_item_time.setVisibility(View.GONE);
                            holder.re_item_amount.setVisibility(View.GONE);
                            holder.re_item_jifen.setVisibility(View.GONE);
                            holder.tv_item_jf_line.setVisibility(View.GONE);
                        }
                    } else if (type==2) {	//充礼券
                        // Type 2 follows the same rule as type 1 but keys on free, shown with the
                        // yuan string.
                        if (!free.equals("")) {
                            holder.re_item_jifen.setText(getResources().getString(R.string.the_add_sign) +free + getResources().getString(R.string.the_yuan));
                            holder.re_item_date.setVisibility(View.VISIBLE);
                            holder.re_item_time.setVisibility(View.VISIBLE);
                            holder.re_item_amount.setVisibility(View.VISIBLE);
                            holder.re_item_jifen.setVisibility(View.VISIBLE);
                            holder.tv_item_jf_line.setVisibility(View.VISIBLE);
                        } else {
                            holder.re_item_date.setVisibility(View.GONE);
                            holder.re_item_time.setVisibility(View.GONE);
                            holder.re_item_amount.setVisibility(View.GONE);
                            holder.re_item_jifen.setVisibility(View.GONE);
                            holder.tv_item_jf_line.setVisibility(View.GONE);
                        }
                    }
                } else if (type==3) {		// 礼品
                    //服务名
                    String jnameStr = "";
                    if (items.get(position).get("jname") != null&& !items.get(position).get("jname").equals("")) {
                        jnameStr = items.get(position).get("jname").toString();
                    }
                    holder.item_gift_name.setText(jnameStr);

                    //服务属性
                    String pnameStr = "";
                    if (items.get(position).get("pname") != null&& !items.get(position).get("pname").equals("")) {
                        pnameStr = items.get(position).get("pname").toString();
                    }
                    holder.item_gift_attribute.setText(pnameStr);

                    //商品图片
                    String gimgStr = "";
                    if (items.get(position).get("gimg") != null&& !items.get(position).get("gimg").equals("")) {
                        gimgStr = items.get(position).get("gimg").toString();
                    }
                    ImageLoader.setPicture(gimgStr, holder.item_gift_pic, ImageView.ScaleType.CENTER_CROP);

                    //领取状态 1未领取，2已领取
                    if (items.get(position).get("status") != null&& !items.get(position).get("status").equals("")) {
                        // Parsing through Double accepts a status that arrives as "1.0", as Gson
                        // gives numbers read into Object maps as doubles. Any status other than 1
                        // or 2 leaves the button text and style as the recycled view last had
                        // them.
                        int statusInt = Double.valueOf(items.get(position).get("status").toString()).intValue();
                        if (statusInt==1) {
                            holder.tv_gift_receive.setText(getString(R.string.not_received));
                            holder.tv_gift_receive.setTextColor(getResources().getColor(R.color.main_tone));
                            holder.tv_gift_receive.setBackgroundResource(R.drawable.shape_main_tone_line4);
                        } else if (statusInt==2) {
                            holder.tv_gift_receive.setText(getString(R.string.already_received));
                            holder.tv_gift_receive.setTextColor(getResources().getColor(R.color.font_color));
                            holder.tv_gift_receive.setBackgroundResource(R.drawable.shape_corner_gray_line2);
                        }
                    }

                    // Listeners are set again on every bind and capture this call's position, so a
                    // recycled row always acts on the item it currently shows.
                    final ImageView giftPic = holder.item_gift_pic;
                    holder.item_gift_pic.setOnClickListener(new View.OnClickListener() {		//礼品图片
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            ServiceUtils.ButtonClickZoomInAnimation(giftPic,0.9f);
                            // Missing gid or pname values are sent as empty strings. The pid extra
                            // carries the row's pname value.
                            String gid = "";
                            // 商品id
                            if (items.get(position).get("gid") != null&& !items.get(position).get("gid").equals("")) {
                                gid = items.get(position).get("gid").toString();
                            }

                            String pid = "";
                            // 商品属性
                            if (items.get(position).get("pname") != null&& !items.get(position).get("pname").equals("")) {
                                pid = items.get(position).get("pname").toString();
                            }

                            Intent intent = new Intent(context, GoodsDetailsActivity.class);
                            intent.putExtra("gid", gid);
                            intent.putExtra("pid", pid);
                            context.startActivity(intent);
                        }
                    });

                    //领取礼品
                    final TextView tv_gift_receive = holder.tv_gift_receive;
                    holder.tv_gift_receive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            ServiceUtils.ButtonClickZoomInAnimation(tv_gift_receive,0.9f);
                            // Status is read again at click time from the current item, rather
                            // than from what was drawn, and is parsed the same way as above.
                            if (items.get(position).get("status") != null&& !items.get(position).get("status").equals("")) {
                                int statusInt = Double.valueOf(items.get(position).get("status").toString()).intValue();
                                if (statusInt==1) {
                                    // Database.giftinfo is a shared slot, refilled here before
                                    // ReceiveGiftsActivity starts. A fresh SendGiftData is made,
                                    // so fields whose keys are missing stay unset instead of
                                    // keeping the previous gift's values.
                                    Database.giftinfo = null;
                                    Database.giftinfo=new SendGiftData();
                                    if (items.get(position).get("jname") != null&& !items.get(position).get("jname").equals("")) {
                                        Database.giftinfo.setJname(items.get(position).get("jname").toString());
                                    }
                                    if (items.get(position).get("pname") != null&& !items.get(position).get("pname").equals("")) {
                                        Database.giftinfo.setPname(items.get(position).get("pname").toString());
                                    }
                                    if (items.get(position).get("gimg") != null&& !items.get(position).get("gimg").equals("")) {
                                        Database.giftinfo.setGimg(items.get(position).get("gimg").toString());
                                    }
                                    if (items.get(position).get("gid") != null&& !items.get(position).get("gid").equals("")) {
                                        Database.giftinfo.setGid(items.get(position).get("gid").toString());
                                    }
                                    if (items.get(position).get("oid") != null&& !items.get(position).get("oid").equals("")) {
                                        Database.giftinfo.setOid(items.get(position).get("oid").toString());
                                    }
                                    if (items.get(position).get("price") != null&& !items.get(position).get("price").equals("")) {
                                        Database.giftinfo.setPrice(items.get(position).get("price").toString());
                                    }
                                    Intent intent = new Intent(context, ReceiveGiftsActivity.class);
                                    context.startActivity(intent);
                                } else if (statusInt==2) {
                                    Toast toast=Toast.makeText(RechargeRecordActivity2.this, getResources().getString(R.string.nyjlqgl),Toast.LENGTH_SHORT);
                                    // makeText returns a Toast, so this test always picks the
                                    // VdsAgent.showToast branch.
                                    if(!(toast instanceof Toast)){
                                        toast.show();
                                    }else{
                                        VdsAgent.showToast(toast);
                                    }
                                }
                            }
                        }
                    });
                }
            }

            return convertView;
        }

        /**
         * Holds the views of one row, stored as the row's tag. Only the group for the adapter's
         * type is filled.
         */
        public class ViewHolder {

            // 积分
            public TextView re_item_date;
            public TextView re_item_time;
            public TextView re_item_amount;
            public TextView re_item_jifen;
            public TextView tv_item_jf_line;
            // 礼品
            public TextView item_gift_name;
            public TextView item_gift_attribute;
            public ImageView item_gift_pic;		//商品图片
            public TextView tv_gift_receive;	//领 取
        }
    }

}
