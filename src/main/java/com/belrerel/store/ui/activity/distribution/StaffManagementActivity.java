/*
 * Lists staff members twenty at a time from the shared Database.DistributionRanking_LIST, with
 * each one's nickname, commission and logo. A row can be swiped to reveal a delete action.
 * onCreate clears the shared list and loads the first page, and reaching the footer loads the next
 * page with the row count as offset. The start and has_goods flags keep requests one at a time and
 * stop paging after an empty or failed reply. Deleting asks for confirmation first. setTask then
 * sends the request and, on success, removes the row from the list the adapter holds.
 */
package com.belrerel.store.ui.activity.distribution;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store.constant.Constant;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.GetDistributionRankingListTask;
import com.belrerel.store.network.task.PublicGetTask;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.BaseActivity;
import com.belrerel.store.ui.dialog.CustomDialogNoTitle;
import com.belrerel.store.ui.view.swipemenulistview.SwipeMenu;
import com.belrerel.store.ui.view.swipemenulistview.SwipeMenuCreator;
import com.belrerel.store.ui.view.swipemenulistview.SwipeMenuItem;
import com.belrerel.store.ui.view.swipemenulistview.SwipeMenuListView;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;

public class StaffManagementActivity extends BaseActivity implements View.OnClickListener {
	// 返回
	private RelativeLayout left_return_btn;
	// 标题
	private TextView title_name;

	private SwipeMenuListView my_listview;

	/**
	 * Created at the first successful reply with the list then held in
	 * Database.DistributionRanking_LIST. Later replies only call notifyDataSetChanged.
	 */
	private StaffListAdapter adapter;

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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.staff_management_list_layout);
		ActivityUtils.setStatusBarBackgroundColor(this, Database.colorvalue_white);
		// Nulling the list first keeps both the scroll listener and the delete handler idle until
		// the first reply, since each needs a non-null, non-empty list.
		Database.DistributionRanking_LIST = null;
		InitView();
		getList(0, (ViewGroup) layout, false);
	}

	private void InitView() {
		view_loading = getLayoutInflater().inflate(R.layout.loading_lay, null);
		loading_lay = (LinearLayout) view_loading.findViewById(R.id.loading_lay);
		noGoods = (TextView) view_loading.findViewById(R.id.noGoods);
		layout = findViewById(R.id.myorder_list);
		no_data_layout = (RelativeLayout) findViewById(R.id.no_data_layout);
		left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getResources().getString(R.string.staff_management));
		my_listview = (SwipeMenuListView) findViewById(R.id.my_listview);
		// The footer counts in getCount, so the idle check below fires once the footer is the last
		// visible row.
		my_listview.addFooterView(view_loading);
		my_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					int lastPosition = view.getLastVisiblePosition();
					int totalItem = view.getCount();
					// Example: 20 staff rows plus the footer give a count of 21, so paging starts
					// when position 20 is last visible. The request then sends count 20 as offset.
					if (lastPosition == totalItem - 1) {
						if (Database.DistributionRanking_LIST != null && Database.DistributionRanking_LIST.size() != 0 && has_goods) {
							if (!start) {
								start = true;
								loading_lay.setVisibility(View.VISIBLE);
								getList(Database.DistributionRanking_LIST.size(), null, false);
							}
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		// 左滑菜单
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// Only rows of view type 1 get the delete item. StaffListAdapter reports 1 for
				// every row, so every staff row can be swiped.
				switch (menu.getViewType()) {
				case 1:
					addDeleteItem(menu);
					break;
				}
			}

			private void addDeleteItem(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(ServiceUtils.dip2px(StaffManagementActivity.this, 80));
				deleteItem.setIcon(R.drawable.ic_delete);
				deleteItem.setTitle(getResources().getString(R.string.the_delete));
				deleteItem.setTitleSize(13);
				deleteItem.setTitleColor(0xffffffff);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		my_listview.setMenuCreator(creator);
		// listener item click event
		my_listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			// position indexes the shared list directly. A row without a cid is ignored, so no
			// dialog opens for it.
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// 删除
				if (Database.DistributionRanking_LIST != null && Database.DistributionRanking_LIST.size() != 0
						&& Database.DistributionRanking_LIST.get(position).get("cid") != null
						&& !Database.DistributionRanking_LIST.get(position).get("cid").equals("")) {
					String cid = Database.DistributionRanking_LIST.get(position).get("cid").toString();
					delete(cid, position);
				}
			}
		});

		left_return_btn.setOnClickListener(this);

	}

	/**
	 * The positive slot carries the cancel label and only dismisses. The negative slot carries the
	 * confirm label: it dismisses and then calls setTask with the captured cid and position.
	 */
	private void delete(final String cid, final int position) {
		CustomDialogNoTitle.Builder builder = new CustomDialogNoTitle.Builder(this);
		builder.setMessage(getResources().getString(R.string.delete_the_employee));
		builder.setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(DialogInterface dialog, int which) {
				VdsAgent.onClick(this, dialog, which);
				dialog.dismiss();
			}
		});

		builder.setNegativeButton(getResources().getString(R.string.determine), new android.content.DialogInterface.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(DialogInterface dialog, int which) {
				VdsAgent.onClick(this, dialog, which);
				dialog.dismiss();
				// Nothing is removed here; the row leaves the list only after setTask's request
				// succeeds.
				setTask(cid, position);
			}
		});
		builder.create().show();
	}

	/**
	 * Sends the token, page size num 20, offset count, the common parameters and the interface
	 * name as JSON. A count of 0 marks the first page.
	 */
	public void getList(final int count, ViewGroup layout, boolean b) {
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("token", Database.USER_MAP.get("token"));
		dataMap.put("num", 20);
		dataMap.put("count", count);
		dataMap.putAll(HttpRequest.getRequestParameters());
		dataMap.put("interface", HttpURL.Interface35);
		final String json = JsonHelper.toJson(dataMap);
		final GetDistributionRankingListTask task = new GetDistributionRankingListTask("", StaffManagementActivity.this, layout, json, b);
		task.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				// start is cleared on every reply so another scroll can page. This screen has no
				// pull-down refresh, so only onCreate asks for offset 0.
				start = false;
				if (task.code == 1000) {
					// The rows come from the shared list, not from the task, so that list must be
					// non-null once a 1000 reply arrives.
					if (Database.DistributionRanking_LIST.size() == 0) {
						no_data_layout.setVisibility(View.VISIBLE);
					} else {
						no_data_layout.setVisibility(View.GONE);
					}
					has_goods = true;
					noGoods.setVisibility(View.GONE);

					if (adapter == null) {
						adapter = new StaffListAdapter(StaffManagementActivity.this, Database.DistributionRanking_LIST);
						my_listview.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}

				} else {
					// Any other code stops paging and shows the end-of-list hint. On the first
					// page the empty-data layout is shown instead and the hint is hidden.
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
				Toast toast = Toast.makeText(StaffManagementActivity.this, getResources().getString(R.string.failure),
						Toast.LENGTH_SHORT);
				if (!(toast instanceof Toast)) {
					toast.show();
				} else {
					VdsAgent.showToast(toast);
				}
				// 获取失败
				if (count == 0) {
					no_data_layout.setVisibility(View.VISIBLE);
				}
				loading_lay.setVisibility(View.GONE);
				noGoods.setVisibility(View.GONE);
				// has_goods is set true only by a 1000 reply to getList, and getList is called
				// only from onCreate and from paging, which needs has_goods. So after a failure,
				// paging stays off while this activity lives.
				has_goods = false;
				start = false;
			}
		});
	}

	/**
	 * Binds each map in the list to a staff row through a recycled view holder. Every row reports
	 * view type 1, the type the swipe menu creator checks for.
	 */
	class StaffListAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		private Context context;
		private ArrayList<LinkedHashTreeMap<String, Object>> staffList;

		public StaffListAdapter(Context context, ArrayList<LinkedHashTreeMap<String, Object>> goodsLIST) {
			this.context = context;
			this.staffList = goodsLIST;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the adapter shows no rows for it.
			return staffList != null ? staffList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return staffList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// 行类型只有 1（见 getItemViewType），类型数须大于它；空列表时也不能为 0
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			StaffItemViewHolder holder = null;
			if (convertView == null) {
				holder = new StaffItemViewHolder();
				convertView = inflater.inflate(R.layout.staff_management_item_lay, null);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				convertView.setTag(holder);
			} else {
				holder = (StaffItemViewHolder) convertView.getTag();
			}

			if (staffList != null && staffList.size() != 0) {
				// A missing nickname is set to empty text rather than skipped, because a recycled
				// row would otherwise keep the previous name.
				if (staffList.get(position).get("nick") != null && !staffList.get(position).get("nick").equals("")) {
					holder.name.setText(staffList.get(position).get("nick").toString());
				} else {
					holder.name.setText("");
				}

				// A missing, empty or zero commission shows as 0. The text is the currency symbol
				// followed by Constant.decimalFormat applied to the value. A non-numeric entry
				// makes Float.parseFloat throw NumberFormatException.
				float price = 0;
				if (staffList.get(position).get("commission") != null && !staffList.get(position).get("commission").equals("")) {
					if (Float.parseFloat(staffList.get(position).get("commission").toString()) != 0) {
						price = Float.parseFloat(staffList.get(position).get("commission").toString());
					}
				}
				holder.price.setText(context.getResources().getString(R.string.currency_symbol) + Constant.decimalFormat.format(price));

				// 显示图片
				String clogo = "";
				if (staffList.get(position).get("clogo") != null && !staffList.get(position).get("clogo").equals("")) {
					clogo = staffList.get(position).get("clogo").toString();
				}
				// setPicture runs on every bind, even when the row has no clogo, so each recycled
				// ImageView is handed its current row's path.
				ImageLoader.setPicture(clogo, holder.image, ImageView.ScaleType.CENTER_CROP);

			}
			return convertView;
		}

		/**
		 * Caches the three views found at inflation so later binds skip findViewById.
		 */
		class StaffItemViewHolder {
			public ImageView image;
			public TextView name;
			public TextView price;

		}

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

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

	/**
	 * Sends the token, the staff cid, the common parameters and the interface name. Only a 1000
	 * reply shows the success toast and removes the row; any other code or a failure shows the
	 * failure toast and leaves the list unchanged.
	 */
	public void setTask(final String cid, final int position) {
		// 请求数据
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("token", Database.USER_MAP.get("token"));
		dataMap.put("cid", cid);
		dataMap.putAll(HttpRequest.getRequestParameters());
		dataMap.put("interface", HttpURL.Interface36);
		String json = JsonHelper.toJson(dataMap);
		final PublicGetTask task = new PublicGetTask("", StaffManagementActivity.this, (ViewGroup) layout, json);
		task.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				if (task.code == 1000) {
					Toast toast = Toast.makeText(StaffManagementActivity.this,
							getResources().getString(R.string.the_success), Toast.LENGTH_SHORT);
					if (!(toast instanceof Toast)) {
						toast.show();
					} else {
						VdsAgent.showToast(toast);
					}
					// The adapter holds this same list, so notifyDataSetChanged redraws without
					// the removed row. The next page offset also drops by one, since it is the
					// list size.
					Database.DistributionRanking_LIST.remove(position);
					adapter.notifyDataSetChanged();
				} else {
					// 失败
					// 吐丝提示
					Toast toast = Toast.makeText(StaffManagementActivity.this, getResources().getString(R.string.failure),
							Toast.LENGTH_SHORT);
					if (!(toast instanceof Toast)) {
						toast.show();
					} else {
						VdsAgent.showToast(toast);
					}
				}
			}

			@Override
			public void onFailed() {
				// 吐丝提示
				Toast toast = Toast.makeText(StaffManagementActivity.this, getResources().getString(R.string.failure),
						Toast.LENGTH_SHORT);
				if (!(toast instanceof Toast)) {
					toast.show();
				} else {
					VdsAgent.showToast(toast);
				}
			}
		});
	}
}
