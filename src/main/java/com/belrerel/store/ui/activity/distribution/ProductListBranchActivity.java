/*
 * Shows a product list that is loaded twenty rows at a time into the shared
 * Database.ProductList_LIST. onCreate clears that list and loads the first page. When scrolling
 * stops at the footer, the next page is requested with the current row count as offset. A
 * pull-down refresh asks for offset zero again. The start flag keeps requests one at a time, and
 * has_goods stops paging after an empty or failed reply until a successful one resets it.
 */
package com.belrerel.store.ui.activity.distribution;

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
import com.belrerel.store.network.task.GetProductListBranchTask;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.BaseActivity;
import com.belrerel.store.ui.adapter.ProductsListDistributionAdapter;
import com.belrerel.store.ui.view.NewPullToRefreshView;
import com.belrerel.store1318.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;

public class ProductListBranchActivity extends BaseActivity implements View.OnClickListener {
	// 返回
	private RelativeLayout left_return_btn;
	// 标题
	private TextView title_name;

	private ListView listview;

	private ProductsListDistributionAdapter adapter;

	// 更新
	private NewPullToRefreshView list_PullToRefreshView;

	private View layout;

	// 无数据默认布局
	private RelativeLayout no_data_layout;

	// 是否可以加载 防抖动
	private boolean start = false;

	// 是否有数据
	private boolean has_goods = true;

	// 没有网络和加载的布局
	private View view_loading;
	// 加载更多布局
	private LinearLayout loading_lay;

	// 到底的提示
	private TextView noGoods;

	/**
	 * Nulling the shared list first keeps the scroll listener from paging until the first reply,
	 * since that listener needs a non-null, non-empty list.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_list_layout_refresh_view);
		ActivityUtils.setStatusBarBackgroundColor(this, Database.colorvalue_white);
		Database.ProductList_LIST = null;
		InitView();
		getList(0, (ViewGroup) layout, false);
	}

	private void InitView() {
		view_loading = getLayoutInflater().inflate(R.layout.loading_lay, null);
		loading_lay = (LinearLayout) view_loading.findViewById(R.id.loading_lay);
		noGoods = (TextView) view_loading.findViewById(R.id.noGoods);
		layout = findViewById(R.id.public_list);
		no_data_layout = (RelativeLayout) findViewById(R.id.no_data_layout);
		left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getResources().getString(R.string.product_list));
		list_PullToRefreshView = (NewPullToRefreshView) findViewById(R.id.refresh_view);
		listview = (ListView) findViewById(R.id.list_view);
		// The footer holds the loading spinner and the end-of-list hint. Because it is a footer,
		// it counts in getCount, so the check below fires once it is the last visible row.
		listview.addFooterView(view_loading);

		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					int lastPosition = view.getLastVisiblePosition();
					int totalItem = view.getCount();
					// Example: 20 rows plus the footer give a count of 21, so paging starts when
					// position 20, the footer, is last visible after scrolling stops.
					if (lastPosition == totalItem - 1) {
						if (Database.ProductList_LIST != null && Database.ProductList_LIST.size() != 0 && has_goods) {
							if (!start) {
								start = true;
								loading_lay.setVisibility(View.VISIBLE);
								// The offset is the number of rows already held, so with 40 rows
								// the request sends count 40 and num 20.
								getList(Database.ProductList_LIST.size(), null, false);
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
			public void onHeaderRefresh(final NewPullToRefreshView view) {
				// Refresh does not check has_goods, so it can restart loading after an empty or
				// failed page. It is skipped while another request is running.
				if (!start) {
					start = true;
					getList(0, (ViewGroup) layout, true);
				}
			}
		});

		left_return_btn.setOnClickListener(this);

	}

	/**
	 * Sends the token, page size num, offset count, the common request parameters and the
	 * interface name as JSON. A count of 0 means a first load or a refresh; any other value means
	 * a further page.
	 */
	public void getList(final int count, ViewGroup layout, boolean b) {
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("token", Database.USER_MAP.get("token"));
		dataMap.put("num", 20);
		dataMap.put("count", count);
		dataMap.putAll(HttpRequest.getRequestParameters());
		dataMap.put("interface", HttpURL.Interface37);
		final String json = JsonHelper.toJson(dataMap);
		final GetProductListBranchTask task = new GetProductListBranchTask("", ProductListBranchActivity.this, layout, json, b);
		task.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				// Both callbacks end the pull-down animation and clear start, so the next scroll
				// or refresh can send a request.
				list_PullToRefreshView.onHeaderRefreshComplete();
				start = false;
				if (task.code == 1000) {
					// The rows are read from Database.ProductList_LIST, not from the task, so this
					// branch needs that list to be non-null once a reply with code 1000 arrives.
					if (Database.ProductList_LIST.size() == 0) {
						no_data_layout.setVisibility(View.VISIBLE);
					} else {
						no_data_layout.setVisibility(View.GONE);
					}
					has_goods = true;
					noGoods.setVisibility(View.GONE);
					if (adapter == null) {
						adapter = new ProductsListDistributionAdapter(ProductListBranchActivity.this, Database.ProductList_LIST);
						listview.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				} else {
					// Any other code stops paging and shows the end-of-list hint. On the first
					// page the hint is hidden again and the empty-data layout is shown instead.
					has_goods = false;
					// 没有更多数据时的提示
					noGoods.setVisibility(View.VISIBLE);
					if (count == 0) {
						no_data_layout.setVisibility(View.VISIBLE);
						noGoods.setVisibility(View.GONE);
					}
				}
				loading_lay.setVisibility(View.GONE);
			}

			@Override
			public void onFailed() {
				// 吐丝提示
				Toast toast = Toast.makeText(ProductListBranchActivity.this, getResources().getString(R.string.failure),
						Toast.LENGTH_SHORT);
				if (!(toast instanceof Toast)) {
					toast.show();
				} else {
					VdsAgent.showToast(toast);
				}
				list_PullToRefreshView.onHeaderRefreshComplete();
				// 获取失败
				if (count == 0) {
					no_data_layout.setVisibility(View.VISIBLE);
				}
				loading_lay.setVisibility(View.GONE);
				noGoods.setVisibility(View.GONE);
				// A failure also turns has_goods off, so only a pull-down refresh can bring paging
				// back.
				has_goods = false;
				start = false;
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * The click is reported to VdsAgent first; the back button then plays a zoom animation and
	 * closes the screen.
	 */
	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.left_return_btn:// 返回上一个activity
			ServiceUtils.ButtonClickZoomInAnimation(left_return_btn, 0.85f);
			finish();
			break;
		}
	}
}
