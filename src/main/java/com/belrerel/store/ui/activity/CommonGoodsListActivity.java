/*
 * Shows a paged goods list, either for a category or for a search word, inside a pull-to-refresh
 * ListView with a loading footer. onCreate reads the intent extras and builds the views, then
 * getData resets the paging state and asks for the first page. Scrolling onto the footer asks for
 * the next page, and pulling down asks for page zero again. getList and getSearchList send each
 * request through GetGoodsListTask, and their callbacks read the shared Database.GOODS_LIST to
 * pick the list or the empty layout and to create or refresh the adapter. The flags start and
 * has_goods gate both triggers.
 */
package com.belrerel.store.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.GetGoodsListTask;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.adapter.CommonDoubleGoodsAdapter;
import com.belrerel.store.ui.view.NewPullToRefreshView;
import com.belrerel.store1318.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;
import java.util.Map;

public class CommonGoodsListActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout left_return_btn;
    private TextView title_name, noGoods;
    private RelativeLayout no_data_layout;
    private NewPullToRefreshView list_PullToRefreshView;
    private CommonDoubleGoodsAdapter goodsAdapter;
    private ListView list_view;
    private LinearLayout loading_lay;
    /**
     * view_loading is the list footer, inflated without a parent and holding loading_lay and
     * noGoods; layout is the goods_list view, passed both to the task as a ViewGroup and to the
     * adapter.
     */
    private View layout, view_loading;
    // 是否加载的状态(加载更多)
    private boolean start = false;
    /**
     * Set false by any non-1000 reply or failure, which stops further load-more requests until a
     * later success sets it back to true.
     */
    private boolean has_goods = true;
    /**
     * from picks the mode: "3" means search and "2" means a two-column category list. The other
     * three fields keep these empty defaults when their extra is missing.
     */
    private String from, cid = "", title = "", search_wrod = "";
    /**
     * Stays 1 unless from is "2"; only the category adapter uses it, because search always uses
     * two columns.
     */
    private int column = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_goods_list_layout);
        ActivityUtils.setStatusBarBackgroundColor(CommonGoodsListActivity.this,
                Database.colorvalue_white);
        // Each extra replaces its field only when it is present and non-empty, so an empty extra
        // leaves the field at its initial value.
        if (getIntent().getStringExtra("from") != null
                && !getIntent().getStringExtra("from").equals("")) {
            from = getIntent().getStringExtra("from");
        }
        if (getIntent().getStringExtra("cid") != null
                && !getIntent().getStringExtra("cid").equals("")) {
            cid = getIntent().getStringExtra("cid");
        }
        if (getIntent().getStringExtra("title") != null
                && !getIntent().getStringExtra("title").equals("")) {
            title = getIntent().getStringExtra("title");
        }
        if (getIntent().getStringExtra("search_wrod") != null
                && !getIntent().getStringExtra("search_wrod").equals("")) {
            search_wrod = getIntent().getStringExtra("search_wrod");
        }
        // initview has to run before getData, because getData uses noGoods, list_view and layout,
        // and initview is where they are looked up.
        initview();
        getData();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    // 相关数据的重新获取
    private void getData() {
        if (from.equals("2")) {
            column = 2;
        }
        noGoods.setVisibility(View.GONE);
        list_view.setSelection(0);
        start = false;
        has_goods = true;
        // Clearing the shared list and the adapter makes the next successful reply build a fresh
        // adapter, and the scroll listener will not page while GOODS_LIST is null.
        Database.GOODS_LIST = null;
        goodsAdapter = null;
        if (from.equals("3")) {
            // 搜索界面
            getSearchList(search_wrod, 0, (ViewGroup) layout, false);
        } else {
            getList(cid, 0, (ViewGroup) layout, false);
        }
    }

    // 控件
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
        if (from.equals("3")) {
            // 搜索界面
            title_name.setText(getResources().getString(R.string.the_search));
        } else {
            title_name.setText(title);
        }
        // The footer is added before any adapter is set, so it is always the last row of the list.
        list_view.addFooterView(view_loading);
        list_view.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 滚动到底部时加载更多
                if (scrollState == SCROLL_STATE_IDLE) {
                    // The footer is the last row, so this test holds once scrolling stops with the
                    // footer on screen.
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                        // Paging needs at least one loaded item, needs the last reply not to have
                        // ended the list, and needs no request from a trigger to be pending.
                        if (Database.GOODS_LIST != null && Database.GOODS_LIST.size() != 0) {
                            if (has_goods) {
                                if (!start) {
                                    // start is set before the request, so more idle events do
                                    // nothing until a callback clears it.
                                    start = true;
                                    // 开始加载数据
                                    loading_lay.setVisibility(View.VISIBLE);
                                    if (from.equals("3")) {
                                        // 搜索界面
                                        getSearchList(search_wrod, Database.GOODS_LIST.size(),
                                                (ViewGroup) layout, false);
                                    } else {
                                        // The offset is the number of items already held. For
                                        // example, with 10 items loaded this sends count 10 along
                                        // with num 10. Category paging passes null for the layout,
                                        // while search paging passes layout.
                                        getList(cid, Database.GOODS_LIST.size(), null, false);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

        });
        list_PullToRefreshView.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(NewPullToRefreshView view) {
                // A pull is ignored while start is set; refresh requests pass needCancel true,
                // while the first load and load-more pass false.
                if (!start) {
                    start = true;
                    if (from.equals("3")) {
                        // 搜索界面
                        getSearchList(search_wrod, 0, (ViewGroup) layout, true);
                    } else {
                        getList(cid, 0, (ViewGroup) layout, true);
                    }
                }
            }
        });
        left_return_btn.setOnClickListener(this);
    }

    // 获取商品列表
    public void getList(String cid, final int count, ViewGroup layout, boolean needCancel) {
        Map<String, Object> mapRequest = new HashMap<>();
        mapRequest.put("cid", cid);
        // num is the page size of 10, and count is the offset the caller computed.
        mapRequest.put("num", 10);
        mapRequest.put("count", count);
        mapRequest.putAll(HttpRequest.getRequestParameters());
        // The interface id is put after putAll, so it replaces any "interface" key that the common
        // parameters might carry.
        mapRequest.put("interface", HttpURL.Interface24); // 接口标识
        String json = JsonHelper.toJson(mapRequest);
        final GetGoodsListTask task = new GetGoodsListTask("", CommonGoodsListActivity.this,
                layout, json, needCancel);
        task.execute(new TaskCallback() {
            @Override
            public void onSucceed() {
                // The pull header is completed on every outcome, so it never stays in its
                // refreshing state.
                list_PullToRefreshView.onHeaderRefreshComplete();
                start = false;
                // Only code 1000 counts as success. Any other code is handled like the end of the
                // data.
                if (task.code == 1000) {
                    // An empty result after a success shows the empty layout instead of the list.
                    if (Database.GOODS_LIST.size() == 0) {
                        no_data_layout.setVisibility(View.VISIBLE);
                        list_PullToRefreshView.setVisibility(View.GONE);
                    } else {
                        no_data_layout.setVisibility(View.GONE);
                        list_PullToRefreshView.setVisibility(View.VISIBLE);
                    }
                    has_goods = true;
                    noGoods.setVisibility(View.GONE);
                    // The adapter is built only on the first success after getData cleared it.
                    // Later pages just notify it, and it keeps the GOODS_LIST reference it was
                    // given when it was built.
                    if (goodsAdapter == null) {
                        goodsAdapter = new CommonDoubleGoodsAdapter(CommonGoodsListActivity.this,
                                CommonGoodsListActivity.this.layout, Database.GOODS_LIST, column);
                        list_view.setAdapter(goodsAdapter);
                    } else {
                        goodsAdapter.notifyDataSetChanged();
                    }
                } else {
                    // Only a first-page miss (count 0) hides the list. On later pages the loaded
                    // items stay, and the footer's noGoods text marks the end.
                    if (count == 0) {
                        no_data_layout.setVisibility(View.VISIBLE);
                        list_PullToRefreshView.setVisibility(View.GONE);
                    }
                    has_goods = false;
                    noGoods.setVisibility(View.VISIBLE);
                }
                // The footer spinner is hidden on both branches, whether or not the reply was a
                // success.
                loading_lay.setVisibility(View.GONE);
            }

            @Override
            public void onFailed() {
                VdsAgent.showToast(Toast.makeText(CommonGoodsListActivity.this,
                        getResources().getString(R.string.failure), Toast.LENGTH_SHORT));
                // Failure on the first page hides the list and shows the empty layout. On later
                // pages the existing items stay visible.
                list_PullToRefreshView.onHeaderRefreshComplete();
                if (count == 0) {
                    no_data_layout.setVisibility(View.VISIBLE);
                    list_PullToRefreshView.setVisibility(View.GONE);
                }
                loading_lay.setVisibility(View.GONE);
                // A failure also shows the end text and blocks load-more, just like a non-1000
                // reply, and clearing start lets a pull retry.
                noGoods.setVisibility(View.VISIBLE);
                has_goods = false;
                start = false;
            }
        });
    }

    // 搜索商品列表
    public void getSearchList(String name, final int count, ViewGroup layout, boolean needCancel) {
        Map<String, Object> mapRequest = new HashMap<>();
        mapRequest.put("name", name);
        mapRequest.put("num", 10);
        mapRequest.put("count", count);
        mapRequest.putAll(HttpRequest.getRequestParameters());
        mapRequest.put("interface", HttpURL.Interface25); // 接口标识
        String json = JsonHelper.toJson(mapRequest);
        final GetGoodsListTask task = new GetGoodsListTask("", CommonGoodsListActivity.this,
                layout, json, needCancel);
        task.execute(new TaskCallback() {
            @Override
            public void onSucceed() {
                list_PullToRefreshView.onHeaderRefreshComplete();
                start = false;
                if (task.code == 1000) {
                    if (Database.GOODS_LIST.size() == 0) {
                        no_data_layout.setVisibility(View.VISIBLE);
                        list_PullToRefreshView.setVisibility(View.GONE);
                    } else {
                        no_data_layout.setVisibility(View.GONE);
                        list_PullToRefreshView.setVisibility(View.VISIBLE);
                    }
                    has_goods = true;
                    noGoods.setVisibility(View.GONE);
                    if (goodsAdapter == null) {
                        goodsAdapter = new CommonDoubleGoodsAdapter(CommonGoodsListActivity.this,
                                CommonGoodsListActivity.this.layout, Database.GOODS_LIST, 2);
                        list_view.setAdapter(goodsAdapter);
                    } else {
                        goodsAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (count == 0) {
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
                VdsAgent.showToast(Toast.makeText(CommonGoodsListActivity.this,
                        getResources().getString(R.string.failure), Toast.LENGTH_SHORT));
                list_PullToRefreshView.onHeaderRefreshComplete();
                // As in getList, only a failure on the first page swaps the list for the empty
                // layout.
                if (count == 0) {
                    no_data_layout.setVisibility(View.VISIBLE);
                    list_PullToRefreshView.setVisibility(View.GONE);
                }
                loading_lay.setVisibility(View.GONE);
                noGoods.setVisibility(View.VISIBLE);
                has_goods = false;
                start = false;
            }
        });
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // The click is passed to VdsAgent before it is handled here.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.left_return_btn:
                // 标题返回键
                ServiceUtils.ButtonClickZoomInAnimation(left_return_btn, 0.8f);
                finish();
                break;
            default:
                break;
        }
    }
}
