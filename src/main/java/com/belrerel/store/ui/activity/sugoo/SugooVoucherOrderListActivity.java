/*
 * Shows the user's voucher orders as a list loaded ten at a time, with pull-to-refresh and a
 * load-more footer. Each onResume calls getData, which resets paging state and requests the first
 * page. Scrolling to the footer while idle requests the next page, using the current list size as
 * the offset. The start flag blocks the scroll and pull triggers while a request is in flight, and
 * has_goods stops paging once a reply brings no rows. page_generation lets replies to page
 * requests sent before a reload be dropped, and all rows go into getVoucher_lists, which the
 * adapter reads directly.
 */
package com.belrerel.store.ui.activity.sugoo;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.belrerel.store.network.task.PublicGetListTask;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.BaseActivity;
import com.belrerel.store.ui.adapter.SugooVoucherOrderListAdapter;
import com.belrerel.store.ui.view.NewPullToRefreshView;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;

public class SugooVoucherOrderListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * start is set before a request from getData, the scroll listener or the pull header, and
     * cleared when a processed reply arrives. While it is set, scroll and pull do nothing.
     */
    private boolean start = false; //是否开始查询下一页
    private boolean has_goods = true;
    private int page_generation = 0; //每次重新加载首页时递增

    private View layout; //整个布局layout
    private RelativeLayout no_data_layout; //没有数据页面
    private RelativeLayout left_return_btn; //返回按钮
    private TextView title_name; //标题
    private View view_loading; //加载条
    private LinearLayout loading_lay; //加载时进度条
    private TextView noGoods; //暂无更多
    private NewPullToRefreshView list_PullToRefreshView;
    private ListView list_view;
    private SugooVoucherOrderListAdapter sugooVoucherOrderListAdapter;
    /**
     * This list is shared with the adapter as its backing list, so it is changed in place and the
     * adapter is notified instead of being replaced.
     */
    private ArrayList<LinkedHashTreeMap<String, Object>> getVoucher_lists = new ArrayList<LinkedHashTreeMap<String, Object>>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_goods_list_layout);
        ActivityUtils.setStatusBarBackgroundColor(this, Database.colorvalue_white);
        initview();
    }

    //初始化控件
    private void initview() {

        view_loading = getLayoutInflater().inflate(R.layout.loading_lay, null);
        loading_lay = (LinearLayout) view_loading.findViewById(R.id.loading_lay);
        noGoods = (TextView) view_loading.findViewById(R.id.noGoods);
        layout = findViewById(R.id.goods_list);

        no_data_layout = (RelativeLayout) findViewById(R.id.no_data_layout);
        left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
        title_name = (TextView) findViewById(R.id.title_name);
        list_PullToRefreshView = (NewPullToRefreshView) findViewById(R.id.refresh_view);
        list_view = (ListView) findViewById(R.id.list_view);

        left_return_btn.setOnClickListener(this);

        title_name.setText(getResources().getString(R.string.the_vouchers_title));
        // The loading footer counts in getCount, so the last visible position equals getCount() -
        // 1 only when the footer is in view.
        list_view.addFooterView(view_loading);
        list_view.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 0 is the idle scroll state. A next page is requested only when scrolling stops
                // at the footer, the list already has rows, more are expected and no request is
                // running. For example, with 20 rows loaded the call is getList(20, false), which
                // asks for 10 rows from offset 20.
                if (scrollState == 0) {
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        if (null != getVoucher_lists && getVoucher_lists.size() != 0) {
                            if (has_goods) {
                                if (!start) {
                                    start = true;
                                    loading_lay.setVisibility(View.VISIBLE);
                                    getList(getVoucher_lists.size(), false);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // 设置监听器
        list_PullToRefreshView.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(NewPullToRefreshView view) {
                // Pull-to-refresh reloads from offset 0 as a refresh, so its reply replaces the
                // rows when it brings any.
                if (!start) {
                    start = true;
                    getList(0, true);
                }
            }
        });

        left_return_btn.setOnClickListener(this);
        no_data_layout.setOnClickListener(this);
    }

    //初始化ListView数据
    private void getData() {
        // Resets paging for a fresh first load. The generation goes up so any page reply still
        // outstanding is ignored, and start blocks the triggers until this reply arrives. The
        // adapter is dropped, so the reply builds a new one and sets it on the list.
        noGoods.setVisibility(View.GONE);
        list_view.setSelection(0);
        page_generation++;
        start = true;
        has_goods = true;
        sugooVoucherOrderListAdapter = null;
        getList(0, true);
    }

    //============================网络请求==============================================================
    //获取订单列表
    public void getList(final int count, final boolean isRef) {
        HashMap<String, Object> mapall = new HashMap<String, Object>();
        // num is the page size and count is the offset of the first wanted row, which is 0 for the
        // first page.
        mapall.put("num", 10);
        mapall.put("count", count);

        if (null != Database.USER_MAP) {

            mapall.put("token", Database.USER_MAP.get("token"));
            mapall.putAll(HttpRequest.getRequestParameters());

            mapall.put("interface", HttpURL.Interface_Voucher_getVoucherOrderList);

            String str = JsonHelper.toJson(mapall);

            String bar = "";
            // Only refreshes pass Constant.SHOW_PROGRESSBAR to the task. Page loads pass an empty
            // string and show the footer's loading_lay instead.
            if (isRef) {
                bar = Constant.SHOW_PROGRESSBAR;
            }

            // Captured so the callbacks can tell whether getData ran again after this page request
            // was sent.
            final int generation = page_generation;
            final PublicGetListTask task = new PublicGetListTask(bar, this, str);
            task.execute(new TaskCallback() {
                @Override
                public void onSucceed() {
                    // A page reply from an older generation returns early and leaves every view
                    // and flag alone. Refresh replies are always applied.
                    if (!isRef && generation != page_generation) {
                        return;
                    }
                    list_PullToRefreshView.onHeaderRefreshComplete();
                    start = false;
                    if (task.code == 1000) {

                        final ArrayList<LinkedHashTreeMap<String, Object>> lists = task.PUBLIC_LIST;
                        // Rows are appended. A refresh clears the old ones first, but only when
                        // the reply has rows to put in their place.
                        if (null != lists && lists.size() > 0) {
                            if (isRef) {
                                getVoucher_lists.clear();
                            }
                            getVoucher_lists.addAll(lists);
                        }

                        if (null == lists || lists.size() == 0) {
                            // An empty reply at offset 0 swaps the list for the no-data layout. An
                            // empty later page leaves the list visible.
                            if (count == 0) {
                                no_data_layout.setVisibility(View.VISIBLE);
                                list_PullToRefreshView.setVisibility(View.GONE);
                            }
                        } else {
                            no_data_layout.setVisibility(View.GONE);
                            list_PullToRefreshView.setVisibility(View.VISIBLE);
                        }

                        // A non-empty code-1000 reply re-enables paging. An empty one stops it,
                        // as does a non-1000 code or a failed request.
                        has_goods = null != lists && lists.size() > 0;
                        noGoods.setVisibility(has_goods ? View.GONE : View.VISIBLE);

                        // The adapter is created on the first processed reply after getData and
                        // reused afterwards, with notifyDataSetChanged picking up the rows added
                        // to the shared list.
                        if (null == sugooVoucherOrderListAdapter) {
                            sugooVoucherOrderListAdapter = new SugooVoucherOrderListAdapter(SugooVoucherOrderListActivity.this, getVoucher_lists, "1");
                            list_view.setAdapter(sugooVoucherOrderListAdapter);
                        } else {
                            sugooVoucherOrderListAdapter.notifyDataSetChanged();
                        }

                    } else {
                        // A code other than 1000 stops paging and shows the no-more text in the
                        // footer. At offset 0 it also shows the no-data layout.
                        if(count==0) {
                            no_data_layout.setVisibility(View.VISIBLE);
                            list_PullToRefreshView.setVisibility(View.GONE);
                        }
                        has_goods = false;
                        noGoods.setVisibility(View.VISIBLE);
                    }
                    loading_lay.setVisibility(View.GONE);
                }

                @Override
                public void onFailed() {
                    if (!isRef && generation != page_generation) {
                        return;
                    }
                    // Unlike a non-1000 reply, a failed request shows the no-data layout whatever
                    // the offset, and it stops paging.
                    VdsAgent.showToast(Toast.makeText(SugooVoucherOrderListActivity.this, getResources().getString(R.string.failure),
                            Toast.LENGTH_SHORT));
                    list_PullToRefreshView.onHeaderRefreshComplete();
                    no_data_layout.setVisibility(View.VISIBLE);
                    list_PullToRefreshView.setVisibility(View.GONE);
                    loading_lay.setVisibility(View.GONE);
                    noGoods.setVisibility(View.VISIBLE);
                    has_goods = false;
                    start = false;
                }
            });
        }
    }

    //==========================响应方法================================================================
    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.left_return_btn:
                ServiceUtils.ButtonClickZoomInAnimation(left_return_btn, 0.8f);
                finish();
                break;
            case R.id.no_data_layout: //加载失败，点击重新加载
                // Tapping the no-data layout retries the first page as a refresh. It calls getList
                // directly, so page_generation is unchanged.
                getList(0, true);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume, including the first, runs getData, so the list is reloaded from the start
        // whenever the screen comes back.
        getData();
    }
}
