/*
 * Shows the comments of one product in a pull-to-refresh list that loads from the server ten at a
 * time. onStart resets the paging state and requests the first page through getGoodsCommebtsList.
 * Scrolling to the footer requests the next page, using the current list size as offset, and
 * pulling the header requests offset zero again. Replies are merged into goodsCommebtsList, which
 * CommentsAdapter shows. The start flag stops a second request until the current one's callback
 * clears it. The response code and the list size decide whether the no-data layout, the footer
 * spinner and the footer's no-more text are shown.
 */
package com.belrerel.store.ui.activity.goods;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetListTask;
import com.belrerel.store.ui.view.NewPullToRefreshView;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 评论Fragment
 */
@SuppressLint("InflateParams")
@Instrumented
public class FragmentTypeComments extends Fragment {
    private View view_layout;
    private TextView noGoods;

    /**
     * Set in onAttach from getActivity and later cast to Activity in initview, so the fragment
     * must be attached to an Activity before onCreateView runs.
     */
    private Context context;
    private NewPullToRefreshView refresh_view;
    private ListView list_view;
    private View view_loading;
    private LinearLayout loading_lay;

    /**
     * True while a paging or refresh request is in flight. It is set before each request and
     * cleared in both callbacks, and the scroll and header listeners do nothing while it is set.
     */
    private boolean start = false;
    /**
     * Cleared when a reply has a code other than 1000 or the request fails, which stops
     * scroll-triggered paging until getData or a later 1000 reply sets it again.
     */
    private boolean has_goods = true;// 是否可以加载
    private CommentsAdapter adapter;
    /**
     * Null until the first non-empty page arrives. The adapter is built on this list, and later
     * pages are appended to it so that notifyDataSetChanged shows them.
     */
    private ArrayList<LinkedHashTreeMap<String, Object>> goodsCommebtsList = null;// 评论List
    private String gid = ""; // 商品ID

    private View title_layout; // 头
    private RelativeLayout no_data_layout; // 无数据
    private TextView no_data_titel;    //无数据的文本

    /**
     * The argument is the product id, stored under "gid" and read back in onCreate.
     */
    public static FragmentTypeComments newInstance(String position) {
        FragmentTypeComments f = new FragmentTypeComments();
        Bundle args = new Bundle();
        args.putString("gid", position);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        context = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            gid = args.getString("gid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Cleared so that a recreated view does not page from a list left over from an earlier
        // view.
        goodsCommebtsList = null;
        view_layout = inflater.inflate(
                R.layout.public_list_layout_refresh_view, null);
        initview();
        return view_layout;
    }

    private void initview() {
        // The footer inflated here holds both the loading spinner and the noGoods text, so both
        // appear below the last comment.
        view_loading = ((Activity) context).getLayoutInflater().inflate(
                R.layout.loading_lay, null);
        loading_lay = (LinearLayout) view_loading
                .findViewById(R.id.loading_lay);
        noGoods = (TextView) view_loading.findViewById(R.id.noGoods);
        title_layout = view_layout.findViewById(R.id.title_layout);
        refresh_view = (NewPullToRefreshView) view_layout
                .findViewById(R.id.refresh_view);
        list_view = (ListView) view_layout.findViewById(R.id.list_view);
        no_data_layout = (RelativeLayout) view_layout.findViewById(R.id.no_data_layout);
        no_data_titel = (TextView) view_layout.findViewById(R.id.no_data_titel);

        title_layout.setVisibility(View.GONE);
        no_data_layout.setVisibility(View.GONE);
        no_data_titel.setText(getResources().getString(R.string.still_no_comments));

        list_view.setBackgroundResource(R.color.white);
        // The footer is added before any adapter is set and counts as the last item in
        // view.getCount, which the scroll check below depends on.
        list_view.addFooterView(view_loading);
        list_view.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires only when scrolling stops with the last row, the footer, visible.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (goodsCommebtsList != null
                            && goodsCommebtsList.size() != 0 && has_goods
                            && !start) {
                        start = true;
                        loading_lay.setVisibility(View.VISIBLE);
                        // The offset is the current list size, so with 20 comments loaded the
                        // request sends count 20 and num 10. isRefresh false with finish true
                        // makes the reply get appended.
                        getGoodsCommebtsList(gid, goodsCommebtsList.size(),
                                view_layout, false, true);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
        refresh_view
                .setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {
                    @Override
                    public void onHeaderRefresh(NewPullToRefreshView view) {
                        if (!start) {
                            start = true;
                            // Offset 0 with isRefresh and finish both true, so the reply replaces
                            // the loaded comments instead of being appended.
                            getGoodsCommebtsList(gid, 0, view_layout, true,
                                    true);
                        }
                    }
                });
    }

    /**
     * Resets the paging state and the adapter so the next reply builds a fresh adapter on a new
     * list. start is cleared even if an earlier request is still pending.
     */
    private void getData(String gid) {
        this.noGoods.setVisibility(View.GONE);
        this.list_view.setSelection(0);
        start = false;
        has_goods = true;
        goodsCommebtsList = null;
        adapter = null;
        getGoodsCommebtsList(gid, 0, view_layout, false, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to the fragment reloads the first page and drops any
        // pages loaded before.
        getData(gid);
    }

    /**
     * 获取评论列表
     *
     * @param gid
     * @param count
     * @param view
     * @param isRefresh
     */
    public void getGoodsCommebtsList(String gid, final int count, View view,
                                     final boolean isRefresh, final boolean finish) {
        // count is the offset sent to the server. isRefresh and finish decide how a non-empty
        // reply is merged. When nothing is loaded, the reply becomes the list. Otherwise it is
        // appended only when finish is true, after the list is cleared if isRefresh is also true.
        // The first load from getData passes finish false, so it only fills an empty list.
        Map<String, Object> map = new HashMap<String, Object>();
        // Page size. The scroll listener advances the offset by the list size, not by this number.
        map.put("num", 10);
        map.put("count", count);
        map.put("gid", gid);
        map.putAll(HttpRequest.getRequestParameters());
        // Put after the shared request parameters, so this value wins if those parameters also
        // contain an "interface" key.
        map.put("interface", HttpURL.Interface113);
        String json = JsonHelper.toJson(map);
        final PublicGetListTask task = new PublicGetListTask("", context,
                (ViewGroup) view, json);
        task.execute(new TaskCallback() {
            @Override
            public void onSucceed() {
                // The header spinner and start are reset before the code is checked, so a new
                // request can begin whatever the reply was.
                refresh_view.onHeaderRefreshComplete();
                start = false;
                if (task.code == 1000) {
                    if (task.PUBLIC_LIST != null
                            && task.PUBLIC_LIST.size() != 0) {
                        if (goodsCommebtsList == null
                                || goodsCommebtsList.size() == 0) {
                            // The reply's own list is kept, not copied, and an adapter created
                            // below wraps this same object.
                            goodsCommebtsList = task.PUBLIC_LIST;
                        } else {
                            if (finish) {
                                if (isRefresh) {
                                    if (goodsCommebtsList != null) {
                                        goodsCommebtsList.removeAll(goodsCommebtsList);
                                    }
                                }
                                for (int i = 0; i < task.PUBLIC_LIST.size(); i++) {
                                    goodsCommebtsList.add(task.PUBLIC_LIST
                                            .get(i));
                                }
                            }
                        }
                    }
                    // Decided from the merged list, so an empty page after loaded comments leaves
                    // the list visible.
                    if (goodsCommebtsList == null
                            || goodsCommebtsList.size() == 0) {
                        no_data_layout.setVisibility(View.VISIBLE);
                        refresh_view.setVisibility(View.GONE);
                    } else {
                        no_data_layout.setVisibility(View.GONE);
                        refresh_view.setVisibility(View.VISIBLE);
                    }
                    // Any 1000 reply, even an empty page, turns paging back on.
                    has_goods = true;
                    noGoods.setVisibility(View.GONE);
                    // adapter is null only on the first reply after getData, so later replies just
                    // notify the existing adapter.
                    if (adapter == null)// 第一次加载列表
                    {
                        adapter = new CommentsAdapter(context, goodsCommebtsList);
                        list_view.setAdapter(adapter);
                    } else {// 加载更多时
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // Any other code ends paging and shows the footer text. At offset 0 the whole
                    // list is replaced by the no-data layout and the footer text is hidden again.
                    has_goods = false;
                    noGoods.setVisibility(View.VISIBLE);
                    if (count == 0) {
                        no_data_layout.setVisibility(View.VISIBLE);
                        refresh_view.setVisibility(View.GONE);
                        noGoods.setVisibility(View.GONE);
                    }
                }
                // Hidden in both branches, so the spinner started by a scroll always stops once a
                // reply arrives.
                loading_lay.setVisibility(View.GONE);
            }

            @Override
            public void onFailed() {
                refresh_view.onHeaderRefreshComplete();
                // A failure with no loaded comments hides the list behind the no-data layout.
                if (goodsCommebtsList == null || goodsCommebtsList.size() == 0) {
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

    // 更新商品ID参数
    public void updateArguments(String position) {
        // Only changes the id used by the next getData. Nothing is fetched here, so the new
        // product's comments appear on the next onStart.
        this.gid = position;
        Bundle args = getArguments();
        if (args != null) {
            args.putString("gid", position);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // These lifecycle overrides call super and then report the same event to VdsAgent.
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

}
