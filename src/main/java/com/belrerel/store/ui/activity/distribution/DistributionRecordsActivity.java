/*
 * Shows the signed-in user's distribution records in a paged, pull-to-refresh list, each row
 * giving product name, price and commission. onCreate clears the shared
 * Database.DistributionRecords_LIST, wires the list in InitView and asks getList for the first
 * page at offset 0. Scrolling to the footer asks for the next page, using the current list size as
 * the offset, and a pull on the header asks for offset 0 again. The start flag lets only one
 * request run at a time, and has_goods stops further paging once a reply is not code 1000 or a
 * request fails.
 */
package com.belrerel.store.ui.activity.distribution;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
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
import com.belrerel.store.network.task.GetDistributionRecordsListTask;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.BaseActivity;
import com.belrerel.store.ui.view.NewPullToRefreshView;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 分销记录列表（即总的佣金额）
 * 
 */
public class DistributionRecordsActivity extends BaseActivity implements
		View.OnClickListener {

	/***
	 * 标题
	 */
	// 返回键
	private RelativeLayout left_return_btn;
	private TextView title_name;
	/***
	 * 公共变量定义
	 */

	private boolean start = false; // 开启线程标志
	// 布局id
	private View layout;
	// 列表
	private NewPullToRefreshView list_PullToRefreshView;
	private ListView listview;
	/**
	 * Created on the first successful load and only notified after that, so it keeps the list
	 * reference it received at that moment.
	 */
	private RecordsAdapter adapter;
	// 处理列表获取下一页数据像提示性信息的logo和文字信息
	private View view_loading;
	private LinearLayout loading_lay;
	private TextView noGoods; // 提示文字：无数据
	private RelativeLayout no_data_layout;
	/**
	 * Cleared when a reply is not code 1000 or a request fails, which stops scroll paging; a later
	 * successful reply sets it back to true.
	 */
	private boolean has_goods = true; // 有无商品标志

	private void InitView() {

		/***
		 * 列表
		 */
		view_loading = getLayoutInflater().inflate(R.layout.loading_lay, null);
		loading_lay = (LinearLayout) view_loading
				.findViewById(R.id.loading_lay);
		noGoods = (TextView) view_loading.findViewById(R.id.noGoods);

		layout = findViewById(R.id.myorder_list);
		no_data_layout = (RelativeLayout) findViewById(R.id.no_data_layout);

		// 返回键
		left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);

		// 标题
		title_name = (TextView) findViewById(R.id.title_name);
		title_name
				.setText(getResources().getString(R.string.distribution_records));

		/***
		 * 列表
		 */
		list_PullToRefreshView = (NewPullToRefreshView) findViewById(R.id.refresh_view);
		listview = (ListView) findViewById(R.id.list_view);
		list_PullToRefreshView
				.setBackgroundColor(Database.colorvalue_background_main);
		// The footer holds the loading animation and the no-more-data text; it is added before any
		// adapter is set, since older ListView versions accept footers only in that order.
		listview.addFooterView(view_loading); // 添加底部加载数据的提示动画
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// getCount includes the footer, so this matches when the footer row comes into
					// view below the last record.
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						/** 滚动到最底部 **/
						if (Database.DistributionRecords_LIST != null
								&& Database.DistributionRecords_LIST.size() != 0) {// 大于0，才会去加载数据
							// The offset sent is the number of records already held, with num
							// fixed at 20 per request; after two full pages the next request asks
							// from count 40.
							if (has_goods && !start) { // true的话表示服务器端还有数据没加载完，开启下一页
								start = true; // 开启线程标志
								loading_lay.setVisibility(View.VISIBLE); // 显示底部加载数据的提示动画
								getList(Database.DistributionRecords_LIST.size(),
										null, false);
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
		// 下拉刷新数据
		list_PullToRefreshView
				.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(NewPullToRefreshView view) {
						// Unlike scroll paging, a refresh ignores has_goods, so it can still
						// reload after the end of the data or after a failed page.
						if (!start) { // 请求进行中时不重复发起请求
							start = true; // 开启线程标志
							getList(0, (ViewGroup) layout, true);
						}
					}
				});

		left_return_btn.setOnClickListener(this);

	}

	/***
	 * 下拉或上拉刷新数据
	 * 
	 * @param count
	 *            已加载的条数。0为刷新，否则是上拉加载下页数据
	 * @param layout
	 *            显示刷新效果的控件id
	 * @param pull
	 *            是否刷新
	 */
	public void getList(int count, ViewGroup layout, boolean pull) {

		/***
		 * 到服务器端获取分销记录
		 */
		Map<String, Object> map = new HashMap<String, Object>();
		// Builds the request from the stored token, num, the offset count, the common request
		// parameters and the interface id, serialises it to JSON and runs
		// GetDistributionRecordsListTask; layout and pull go to the task unchanged.
		map.put("token", Database.USER_MAP.get("token"));
		map.put("num", 20);
		map.put("count", count);
		map.putAll(HttpRequest.getRequestParameters());
		map.put("interface", HttpURL.Interface31);
		String InputJson = JsonHelper.toJson(map);
		final GetDistributionRecordsListTask task = new GetDistributionRecordsListTask(
				"", this, layout, InputJson, pull);
		task.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				// Both callbacks end the header refresh and reset start, so the next scroll or
				// pull can send a new request.
				list_PullToRefreshView.onHeaderRefreshComplete();// 下拉刷新停止加载数据
				start = false; // 关闭线程标志
				// Only code 1000 counts as a page received; any other code is treated as the end
				// of the data.
				if (task.code == 1000) {
					// 给界面字段赋值
					if (Database.DistributionRecords_LIST.size() == 0) {
						no_data_layout.setVisibility(View.VISIBLE);
					} else {
						no_data_layout.setVisibility(View.GONE);
					}
					has_goods = true;
					noGoods.setVisibility(View.GONE);

					// 加载列表数据
					if (adapter == null) {
						// The first page creates the adapter over
						// Database.DistributionRecords_LIST as it is now; later pages only notify
						// it, so they appear only if that same list object is grown rather than
						// replaced.
						adapter = new RecordsAdapter(
								DistributionRecordsActivity.this,
								Database.DistributionRecords_LIST);
						listview.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged(); // 刷新
					}

				} else {
					has_goods = false; // 没有更多的数据了
					noGoods.setVisibility(View.VISIBLE); // 提示文字：无数据
					// With offset 0 nothing was loaded before, so the empty placeholder replaces
					// the footer's no-more-data text; on a later page the footer text stays under
					// the rows already shown.
					if (count == 0) {
						// 没有新纪录
						no_data_layout.setVisibility(View.VISIBLE); // 显示无数据提示
						noGoods.setVisibility(View.GONE); // 隐藏提示文字：无数据了
					}
				}

				// 去掉正在获取数据的动画窗口
				loading_lay.setVisibility(View.GONE);
			}

			// 如果服务端请求失败，则不会去取数据，为获取数据时为空
			@Override
			public void onFailed() {
				Toast toast = Toast.makeText(
						DistributionRecordsActivity.this,
						getResources().getString(R.string.failure), Toast.LENGTH_SHORT);
				if (!(toast instanceof Toast)) {
					toast.show();
				} else {
					VdsAgent.showToast(toast);
				}
				list_PullToRefreshView.onHeaderRefreshComplete();// 下拉刷新停止加载数据
				// A failed first page or refresh shows the empty placeholder; a failed later page
				// keeps the rows already on screen.
				if (count == 0) {
					no_data_layout.setVisibility(View.VISIBLE); // 显示无数据提示
				}
				loading_lay.setVisibility(View.GONE); // 去掉正在获取数据的动画窗口
				noGoods.setVisibility(View.GONE); // 如果失败了，不显示加载更多的提示信息
				// Scroll paging stays off from here until a successful reply sets has_goods back
				// to true.
				has_goods = false; // 如果失败了，不继续去取后续的页
				start = false; // 关闭线程标志
			}
		});
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		// Reports the click to the VdsAgent analytics agent before it is handled.
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.left_return_btn: // 返回键
			ServiceUtils.ButtonClickZoomInAnimation(left_return_btn, 0.85f);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Adapts a list of string-keyed maps, one per record, and reads the keys gname, dprice, price
	 * and commission for each row.
	 */
	class RecordsAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		private Context context;
		private ArrayList<LinkedHashTreeMap<String, Object>> records;

		public RecordsAdapter(Context context,
				ArrayList<LinkedHashTreeMap<String, Object>> records) {
			// 初始化
			this.context = context;
			this.records = records;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// A null list gives zero rows rather than an exception.
			if (records != null) {
				return records.size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			return records.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder viewHolder;
			// Rows are recycled. A new row inflates the item layout and stores its three text
			// views in a ViewHolder tag, and a reused row takes them back from that tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.distribution_records_item_lay, null);
				viewHolder.productName = (TextView) convertView
						.findViewById(R.id.the_products);
				viewHolder.price = (TextView) convertView
						.findViewById(R.id.the_price);
				viewHolder.percentage = (TextView) convertView
						.findViewById(R.id.the_percentage);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (records != null && records.size() != 0) {

				if (records.get(position).get("gname") != null
						&& !records.get(position).get("gname").equals("")) {
					viewHolder.productName.setText(records.get(position).get(
							"gname")
							.toString());
				}

				float dprice = 0;
				// A value counts only when it is present, non-empty and parses to a non-zero
				// float; anything else leaves 0. A non-numeric string makes parseFloat throw
				// NumberFormatException.
				if (records.get(position).get("dprice") != null
						&& !records.get(position).get("dprice").equals("")
						&& Float.parseFloat(records.get(position).get("dprice")
								.toString()) != 0) {
					dprice = Float.parseFloat(records.get(position)
							.get("dprice").toString());
				}
				float price = 0;
				if (records.get(position).get("price") != null
						&& !records.get(position).get("price").equals("")
						&& Float.parseFloat(records.get(position).get("price")
								.toString()) != 0) {
					price = Float.parseFloat(records.get(position).get("price")
							.toString());
				}
				// dprice不为0时取dprice,否则取price
				if (dprice != 0 && price != 0) {
				} else if (dprice == 0) {
					// Without a dprice, price is shown. dprice 8.5 with price 10 or 0 shows 8.5;
					// dprice 0 with price 10 shows 10.
					dprice = price;
				}
					
				// The price text is the currency symbol followed by the chosen amount, formatted
				// through Constant.decimalFormat.
				viewHolder.price.setText(context.getResources().getString(
						R.string.currency_symbol)
						+ Constant.decimalFormat.format(dprice));

				// Commission follows the same present, non-empty, non-zero rule, so a record
				// without one shows a formatted 0.
				float commission = 0;
				if (records.get(position).get("commission") != null
						&& !records.get(position).get("commission").equals("")
						&& Float.parseFloat(records.get(position)
								.get("commission").toString()) != 0) {
					commission = Float.parseFloat(records.get(position).get(
							"commission").toString());
				}
				viewHolder.percentage.setText(context.getResources().getString(
						R.string.currency_symbol)
						+ Constant.decimalFormat.format(commission));

			}

			return convertView;
		}

		class ViewHolder {
			public TextView productName; // 商品名称
			public TextView price; // 商品价格
			public TextView percentage; // 分销获得的佣金
		}
	}
	/***
	 * 生命周期
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_assistant_list_layout_records);
		ActivityUtils.setStatusBarBackgroundColor(this,
				Database.colorvalue_white);
		// Clearing the shared list first keeps the scroll listener from paging on data left from
		// an earlier visit until the first reply arrives.
		Database.DistributionRecords_LIST = null; // 初始化数据列表

		InitView(); // 初始化控件

		// The first page is requested at offset 0 with pull false; header refreshes pass true.
		getList(0, (ViewGroup) layout, false); // 获取数据信息

	}

	@Override
	protected void onStart() {
		super.onStart();

	}
}
