/*
 * Lists the user's recharge records, 20 per request, in a pull-to-refresh list built at runtime.
 * onStart sends the user to login when there is no token; otherwise it loads the first page
 * through getData, but only while nothing has been loaded yet. Scrolling to the footer asks for
 * the next page, using the number of records already held as the offset. Pulling down reloads from
 * offset 0 and replaces the list in place. The start flag lets only one request run at a time, and
 * has_goods stops paging after a failed or non-1000 page until a request succeeds again.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class RechargeRecordActivity extends BaseActivity implements View.OnClickListener {

	private Context context;

	private View recharge_record_layout,view_layout;
	private RelativeLayout left_return_btn;
	private TextView title_name;
	private TextView right_text_btn, noGoods, no_data_titel;
	private ListView list_view;
	private View view_loading, title_layout;
	private RelativeLayout no_data_layout;
	private LinearLayout loading_lay,lay_recharge_record_list;
	private NewPullToRefreshView refresh_view;
	
	/**
	 * start is true while a request is running. has_goods turns false after a failure or a
	 * non-1000 code.
	 */
	private boolean start = false, has_goods = true;
	/**
	 * Stays null until a page with rows arrives. The adapter holds this same list, so later pages
	 * are added to it in place.
	 */
	private ArrayList<LinkedHashTreeMap<String, Object>> rechargeRecordList = null;
	private commentsAdapter adapter;
	
	private void initview() {
		recharge_record_layout = findViewById(R.id.recharge_record_layout);
		left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
		lay_recharge_record_list = (LinearLayout) findViewById(R.id.lay_recharge_record_list);
		
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getResources().getString(R.string.prepaid_records));
		
		right_text_btn = (TextView) findViewById(R.id.right_text_btn);
		right_text_btn.setText(getResources().getString(R.string.change_details));
		
		right_text_btn.setOnClickListener(this);
		right_text_btn.setVisibility(View.VISIBLE);
		
		left_return_btn.setOnClickListener(this);
		
		initlist();
	}
	
	// 初始化列表
	private void initlist() {

		// context must already be set, which onCreate does before it calls initview.
		LayoutInflater mListContainer = ((Activity) context).getLayoutInflater();
		view_layout = mListContainer.inflate(R.layout.public_list_layout_refresh_view, null);
		view_loading = mListContainer.inflate(R.layout.loading_lay, null);

		loading_lay = (LinearLayout) view_loading.findViewById(R.id.loading_lay);
		noGoods = (TextView) view_loading.findViewById(R.id.noGoods);

		title_layout = view_layout.findViewById(R.id.title_layout);
		refresh_view = (NewPullToRefreshView) view_layout.findViewById(R.id.refresh_view);
		list_view = (ListView) view_layout.findViewById(R.id.list_view);

		no_data_layout = (RelativeLayout) view_layout.findViewById(R.id.no_data_layout);
		no_data_titel = (TextView) view_layout.findViewById(R.id.no_data_titel);

		title_layout.setVisibility(View.GONE);
		no_data_layout.setVisibility(View.GONE);
		
		no_data_titel.setText(getResources().getString(R.string.no_cz_record_yet));
		list_view.setBackgroundResource(R.color.white);

		// The footer is added here, before any adapter is set on the list.
		list_view.addFooterView(view_loading);
		lay_recharge_record_list.addView(view_layout);

		list_view.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// getCount includes the footer, so with 20 records the count is 21. The check
					// fires when position 20, the footer, is visible, and then asks for the page
					// at offset 20.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						if (rechargeRecordList != null && rechargeRecordList.size() != 0) {
							if (has_goods != false) {
								if (!start) {
									start = true;
									loading_lay.setVisibility(View.VISIBLE);

									getRechargeRecordList(rechargeRecordList.size(),
											recharge_record_layout, false,true);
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

		refresh_view.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(NewPullToRefreshView view) {
				if (!start) {
					start = true;
					// headerRefresh and isdatarefresh are both true, so the held records are
					// cleared before the fresh first page is added.
					getRechargeRecordList(0, recharge_record_layout, true,true);
				}
			}
		});

	}
	
	/**
	 * Resets paging so that the next response is treated as the first page. With the list null,
	 * onSucceed assigns the returned list directly.
	 */
	private void getData() {

		noGoods.setVisibility(View.GONE);
		list_view.setSelection(0);
		start = false;
		has_goods = true;
		rechargeRecordList = null;
		adapter = null;

		getRechargeRecordList(0, recharge_record_layout, false,false);
	}
	
	/**
	 * 分页获取充值记录列表
	 * @param count 当前的记录总数大小
	 * @param lay 对应的布局
	 * @param headerRefresh 是否下拉刷新
	 * @param isdatarefresh 是否是刷新列表数据
	 */
	public void getRechargeRecordList(final int count, final View lay, final boolean headerRefresh, final boolean isdatarefresh) {
		HashMap<String, Object> map = new HashMap<String, Object>();

		map.put("num", 20);
		map.put("count", count);

		// Assumes a logged-in user. onStart checks the token before any request can start.
		map.put("token", Database.USER_MAP.get("token"));
		map.putAll(HttpRequest.getRequestParameters());
		map.put("interface", HttpURL.Interface_getrechargelist);
		String jsonString = JsonHelper.toJson(map);

		final PublicGetListTask task = new PublicGetListTask("", context, (ViewGroup) lay, jsonString);
		task.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				// The pull-down spinner is stopped on every response, whatever the code.
				refresh_view.onHeaderRefreshComplete();
				
				start = false;
				if (task.code == 1000) {
					
					if (task.PUBLIC_LIST != null && task.PUBLIC_LIST.size() != 0) {
						// 如果已有的列表为空则把刷新后的数组给他
						if (rechargeRecordList != null && rechargeRecordList.size() != 0) {
							
							// When isdatarefresh is false and records are already held, the
							// returned page is dropped. Only getData passes false, and it has
							// cleared the list first.
							if (isdatarefresh) {
								if (headerRefresh) {
									if (rechargeRecordList != null) {
										// The list is emptied in place rather than replaced, so
										// the adapter still sees the same list.
										rechargeRecordList.removeAll(rechargeRecordList);
									}
								}
								// 如果已有的列表不为空，则将刷新后的数据添加入数组中，然后让adapter刷新
								for (int i = 0; i < task.PUBLIC_LIST.size(); i++) {
									rechargeRecordList.add(task.PUBLIC_LIST.get(i));
								}
							}
						} else {
							rechargeRecordList = task.PUBLIC_LIST;
						}
					}
					
					if (rechargeRecordList != null && rechargeRecordList.size() != 0) {
						no_data_layout.setVisibility(View.GONE);
						refresh_view.setVisibility(View.VISIBLE);
					}
					else {
						no_data_layout.setVisibility(View.VISIBLE);
						refresh_view.setVisibility(View.GONE);
					}

					has_goods = true;
					noGoods.setVisibility(View.GONE);
					
					if (adapter == null) {
						adapter = new commentsAdapter(context, rechargeRecordList);
						list_view.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
					
				} else {// 接口返回值不为1000
					has_goods = false;
					noGoods.setVisibility(View.VISIBLE);
					
					// A non-1000 reply for the first page means there are no records at all. The
					// empty-state panel then takes the place of the "no more" footer text.
					if (count == 0) {
						no_data_layout.setVisibility(View.VISIBLE);
						refresh_view.setVisibility(View.GONE);
						noGoods.setVisibility(View.GONE);
					}

				}
				loading_lay.setVisibility(View.GONE);

			}

			@Override
			public void onFailed() {
				refresh_view.onHeaderRefreshComplete();

				// Records loaded before the failure stay on screen. The empty panel is shown only
				// when nothing has been loaded.
				if (rechargeRecordList == null || rechargeRecordList.size() == 0) {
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


	@Instrumented
	@Override
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.left_return_btn:// 返回
			ServiceUtils.ButtonClickZoomInAnimation(left_return_btn, 0.85F);
			finish();
			break;
		case R.id.right_text_btn:// 充值明细
			ServiceUtils.ButtonClickZoomInAnimation(right_text_btn, 0.95F);
			Intent prepaidIntegral = new Intent(context, IntegralListActivity.class);
			prepaidIntegral.putExtra("from", "money");
			startActivity(prepaidIntegral);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_recharge_record);

		context = RechargeRecordActivity.this;

		initview();
	}


	@Override
	public void onStart() {
		super.onStart();
		if (Database.USER_MAP == null || Database.USER_MAP.get("token") == null) {
			startActivity(new Intent(context, LoginActivity.class));
			finish();
		} else {
			// The list stays null when the first reply is empty, so in that case every onStart,
			// such as returning from the details screen, loads again.
			if (rechargeRecordList == null) {
				getData();
			}
		}
	}
	
	class commentsAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		private ArrayList<LinkedHashTreeMap<String, Object>> rechargeRecords;

		public commentsAdapter(Context context, ArrayList<LinkedHashTreeMap<String, Object>> list) {
			this.rechargeRecords = list;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return rechargeRecords != null ? rechargeRecords.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return rechargeRecords.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.view_item_recharge_record, null);
				holder.re_item_date = (TextView) convertView.findViewById(R.id.re_item_date);
				holder.re_item_time = (TextView) convertView.findViewById(R.id.re_item_time);
				holder.re_item_amount = (TextView) convertView.findViewById(R.id.re_item_amount);
				holder.re_item_cash = (TextView) convertView.findViewById(R.id.re_item_cash);
				holder.re_item_jifen = (TextView) convertView.findViewById(R.id.re_item_jifen);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (rechargeRecords != null && rechargeRecords.size() != 0) {
				String addtimestr = "";
				if (rechargeRecords.get(position).get("addtime") != null
						&& !rechargeRecords.get(position).get("addtime").equals("")) {
					addtimestr = rechargeRecords.get(position).get("addtime").toString();
				}
				holder.re_item_date.setText(DateUtil.timesStr(addtimestr));
				holder.re_item_time.setText(DateUtil.timeMinute(addtimestr));

				// 缺少金额时按0显示，避免解析空字符串
				String re_item_amount_str = "0";
				if (rechargeRecords.get(position).get("recharge") != null && !rechargeRecords.get(position).get("recharge").equals("")) {
					re_item_amount_str = rechargeRecords.get(position).get("recharge").toString();
				}
				// The amount is cut to whole yuan, so "100.50" is shown as 100. The bonus amount
				// on the next line is cut the same way.
				holder.re_item_amount.setText(Double.valueOf(re_item_amount_str).intValue() + getResources().getString(R.string.the_yuan));
				
				String re_item_cash_str = "0";
				if (rechargeRecords.get(position).get("free") != null && !rechargeRecords.get(position).get("free").equals("")) {
					re_item_cash_str = rechargeRecords.get(position).get("free").toString();
				}
				holder.re_item_cash.setText(getResources().getString(R.string.the_add_sign)+Double.valueOf(re_item_cash_str).intValue() + getResources().getString(R.string.the_yuan));
				
				// The balance is shown as the raw string, and left blank when it is missing.
				String re_item_jifen_str = "";
				if (rechargeRecords.get(position).get("balance") != null && !rechargeRecords.get(position).get("balance").equals("")) {
					re_item_jifen_str = rechargeRecords.get(position).get("balance").toString();
				}
				
				holder.re_item_jifen.setText(getResources().getString(R.string.the_add_sign)+re_item_jifen_str + getResources().getString(R.string.the_balance));
				
				
			}

			return convertView;
		}

		public class ViewHolder {
			public TextView re_item_date,re_item_time,re_item_amount,re_item_cash,re_item_jifen; 
		}
	}
	
}
