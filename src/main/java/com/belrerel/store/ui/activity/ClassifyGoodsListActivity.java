/*
 * Shows a paged, pull-to-refresh list of goods for one category, or for a branch when the
 * launching intent carries from = "2", in one or two columns. onCreate reads the intent, initview
 * wires the views and listeners, and getData resets state and requests the first page.
 * getBranchList and getList build a JSON request for ten items starting at an offset, run a
 * GetGoodsListTask and update the views in its callbacks. The shared static Database.GOODS_LIST
 * holds the loaded items, and its size is the next offset. The start flag lets only one request
 * run at a time, and has_goods stops paging after a failed or non-1000 result.
 */
package com.belrerel.store.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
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
import com.belrerel.store.ui.adapter.DoubleGoodsAdapter;
import com.belrerel.store.ui.view.NewPullToRefreshView;
import com.belrerel.store1318.R;

import java.util.HashMap;

//分类商品列表
public class ClassifyGoodsListActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout left_return_btn;
    private RelativeLayout no_data_layout;
    private RelativeLayout search_edit_layout;
    private RelativeLayout single_double_switch;
    private ImageView single_double_image;
    private DoubleGoodsAdapter goodsAdapter;
    private NewPullToRefreshView list_PullToRefreshView;
    private LinearLayout loading_lay;// 正在加载
    /**
     * True while a request is in flight. It is set before each load and cleared in both callbacks,
     * and scrolling, pull-to-refresh and the column toggle check it so no second request starts.
     */
    private boolean start = false;
    /**
     * Cleared when a request fails or returns a code other than 1000; bottom-of-list paging then
     * stops until a successful load or getData sets it back to true.
     */
    private boolean has_goods = true;

    private TextView noGoods;
    /**
     * Stays null unless the intent has a non-empty "from"; only the value "2" switches every load
     * to the branch request.
     */
    private String from;
    private String cid = "";

    /**
     * initview reads and flips this before the first load, so the screen starts with single_double
     * false and two columns.
     */
    private boolean single_double = true;
    private int column = 2;


    /**
     * Restarts the list from offset 0 with the given column count. Nulling the shared list blocks
     * the scroll listener's paging until the new first page arrives. Nulling the adapter makes the
     * next successful callback build a fresh DoubleGoodsAdapter, which is how a new column count
     * takes effect. It sets start without checking it, so callers must check it first; onClick
     * does.
     */
    private void getData(int column) {
        noGoods.setVisibility(View.GONE);
        list_view.setSelection(0);
        start = true;
        has_goods = true;
        Database.GOODS_LIST = null;
        goodsAdapter = null;
        if ("2".equals(from)) {
            getBranchList(cid, 0, (ViewGroup) layout, false, column);
        } else {
            getList(cid, 0, (ViewGroup) layout, false, column);
        }
    }

    private ListView list_view;
    private View view_loading;
    /**
     * The goods_list view, passed to the task only for first-page loads; paging passes null
     * instead.
     */
    private View layout;

    private void initview() {
        // The loading footer holds both the spinner row and the noGoods text, so the end-of-list
        // message appears below the last item.
        view_loading = getLayoutInflater().inflate(R.layout.loading_lay, null);
        loading_lay = (LinearLayout) view_loading
                .findViewById(R.id.loading_lay);
        noGoods = (TextView) view_loading.findViewById(R.id.noGoods);
        layout = findViewById(R.id.goods_list);
        no_data_layout = (RelativeLayout) findViewById(R.id.no_data_layout);
        left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
        search_edit_layout = (RelativeLayout) findViewById(R.id.search_edit_layout);
        single_double_switch = (RelativeLayout) findViewById(R.id.single_double_switch);
        single_double_image = (ImageView) findViewById(R.id.single_double_image);

        single_double_switch.setVisibility(View.VISIBLE);
        search_edit_layout.setVisibility(View.VISIBLE);

        list_PullToRefreshView = (NewPullToRefreshView) findViewById(R.id.refresh_view);

        list_view = (ListView) findViewById(R.id.list_view);


        // Worked case: single_double starts true, so this branch sets it false, shows fl_hlb2x and
        // keeps two columns; the first toggle click then moves to one column.
        if (single_double) {
            single_double = false;
            single_double_image.setImageResource(R.drawable.fl_hlb2x);
            column = 2;
        } else {
            single_double = true;
            single_double_image.setImageResource(R.drawable.fl_slb2x);
            column = 1;
        }


        list_view.addFooterView(view_loading);

        list_view.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 当不滚动时
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // 判断是否滚动到底部
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        // getCount includes the footer, so with ten items the last visible
                        // position must be 10 (count 11 minus 1), meaning the footer is on screen.
                        // The offset passed is the number of items already loaded, for example 10
                        // when requesting the second page.
                        if (Database.GOODS_LIST != null
                                && Database.GOODS_LIST.size() != 0
                                && has_goods && !start) {
                            start = true;
                            loading_lay.setVisibility(View.VISIBLE);
                            if ("2".equals(from)) {
                                getBranchList(cid,
                                        Database.GOODS_LIST.size(), null, false, column);
                            } else {
                                getList(cid,
                                        Database.GOODS_LIST.size(), null, false, column);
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

        list_PullToRefreshView
                .setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {

                    @Override
                    public void onHeaderRefresh(NewPullToRefreshView view) {
                        // Pull-to-refresh reloads from offset 0 but, unlike getData, keeps the
                        // current adapter, so a success only notifies it of changes. If a load is
                        // already running, that request's callback completes the header instead.
                        if (!start) {
                            start = true;
                            if ("2".equals(from)) {
                                getBranchList(cid, 0,
                                        (ViewGroup) layout, true, column);
                            } else {
                                getList(cid, 0, (ViewGroup) layout, true, column);
                            }
                        }
                    }
                });
        left_return_btn.setOnClickListener(this);
        single_double_switch.setOnClickListener(this);
        search_edit_layout.setOnClickListener(this);
    }

    // 门店商品列表
    public void getBranchList(String sid, final int count, ViewGroup v,
                              boolean bool, final int column) {
        // Requests num = 10 goods for the branch id, starting at offset count. The common request
        // parameters are merged in before the interface key is set, so they cannot overwrite it.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("sid", sid);
        map.put("num", 10);
        map.put("count", count);
        map.putAll(HttpRequest.getRequestParameters());
        map.put("interface", HttpURL.Interface40);
        String json = JsonHelper.toJson(map);
        final GetGoodsListTask task = new GetGoodsListTask("", this, v, json,
                bool);

        task.execute(new TaskCallback() {

            @Override
            public void onSucceed() {
                list_PullToRefreshView.onHeaderRefreshComplete();
                start = false;
                // 1000 is treated as success; the list size then decides between the empty-state
                // layout and the list. The adapter is created on the first success after getData
                // and reused afterwards through notifyDataSetChanged.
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
                        goodsAdapter = new DoubleGoodsAdapter(
                                ClassifyGoodsListActivity.this, Database.GOODS_LIST, column,"1");
                        list_view.setAdapter(goodsAdapter);
                    } else {
                        goodsAdapter.notifyDataSetChanged();
                    }
                } else {
                    // Any other code ends paging. On the first page the empty layout replaces the
                    // list; on later pages the loaded items stay and the footer shows noGoods.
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
                Toast.makeText(
                        ClassifyGoodsListActivity.this,
                        getResources().getString(R.string.failure),
                        Toast.LENGTH_SHORT).show();
                list_PullToRefreshView.onHeaderRefreshComplete();
                // A failure on the first page hides the list. On later pages the loaded items
                // stay.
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

    // 获取商品列表 getList
    public void getList(String cid, final int count, ViewGroup v,
                        boolean bool, final int column) {
        // Same flow as getBranchList, but keyed by category id under "cid" and sent to
        // Interface24; its callbacks handle results the same way.
        HashMap<String, Object> map = new HashMap<String, Object>();

        map.put("cid", cid);
        map.put("num", 10);
        map.put("count", count);
        map.putAll(HttpRequest.getRequestParameters());
        map.put("interface", HttpURL.Interface24);
        String json = JsonHelper.toJson(map);
        final GetGoodsListTask task = new GetGoodsListTask("", this, v, json,
                bool);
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
                        goodsAdapter = new DoubleGoodsAdapter(
                                ClassifyGoodsListActivity.this, Database.GOODS_LIST, column,"1");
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
                Toast.makeText(
                        ClassifyGoodsListActivity.this,
                        getResources().getString(R.string.failure),
                        Toast.LENGTH_SHORT).show();
                list_PullToRefreshView.onHeaderRefreshComplete();
                // As in getBranchList, only a first-page failure hides the list.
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
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.left_return_btn:
                ServiceUtils.ButtonClickZoomInAnimation(left_return_btn, 0.8f);
                finish();
                break;

            case R.id.single_double_switch:
                ServiceUtils.ButtonClickZoomInAnimation(single_double_switch, 0.85f);
                // The layout switch is ignored while a request is running, because getData would
                // otherwise start a second load and discard the adapter mid-load.
                if (start) {
                    break;
                }
                if (single_double) {
                    single_double = false;
                    single_double_image.setImageResource(R.drawable.fl_hlb2x);
                    column = 2;
                } else {
                    single_double = true;
                    single_double_image.setImageResource(R.drawable.fl_slb2x);
                    column = 1;
                }
                // Example: from two columns, a click sets single_double true, column 1 and
                // fl_slb2x, then reloads from the first page.
                getData(column);
                break;

            case R.id.search_edit_layout:
                ServiceUtils.ButtonClickZoomInAnimation(search_edit_layout, 0.98f);
                // Search opens on top without finishing this screen, so going back returns to the
                // list.
                Intent in = new Intent(this, SearchActivity.class);
                startActivity(in);
                break;


            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_goods_list_layout);
        ActivityUtils.setStatusBarBackgroundColor(this, Database.colorvalue_white);
        // Extras are kept only when non-empty, so cid falls back to "" and from stays null, which
        // selects the category request.
        if (getIntent().getStringExtra("from") != null
                && !getIntent().getStringExtra("from").equals("")) {
            from = getIntent().getStringExtra("from");
        }
        if (getIntent().getStringExtra("cid") != null
                && !getIntent().getStringExtra("cid").equals("")) {
            cid = getIntent().getStringExtra("cid");
        }

        // initview must run first, because getData uses noGoods, list_view and layout, which
        // initview looks up.
        initview();
        getData(column);

    }

    @Override
    protected void onStart() {
        super.onStart();

    }
}
