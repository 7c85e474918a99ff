/*
 * Shows a server-fetched, paged list of records in two categories (status 1 and 3), with a total
 * amount above it. onStart checks for a login token, then loads the total and, while the list is
 * empty, the first page; without a token it opens LoginActivity and closes. Tab clicks and getData
 * reset the shared paging state and bump requestSerial, and getTixianRecordList sends a request
 * for 20 rows starting at an offset. Its callbacks drop stale responses and merge rows into
 * tixianRecordList, which commentsAdapter renders. Scrolling to the footer loads the next page,
 * and pulling down reloads from offset 0.
 */
package com.belrerel.store.ui.activity.distribution;

import android.annotation.SuppressLint;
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

import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.common.util.DateUtil;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.constant.Constant;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.GetTiXianListTask;
import com.belrerel.store.network.task.LsdshareTask;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.BaseActivity;
import com.belrerel.store.ui.activity.LoginActivity;
import com.belrerel.store.ui.view.NewPullToRefreshView;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Needed because initlist and getView inflate layouts with a null parent.
 */
@SuppressLint("InflateParams")
public class TiXianRecordActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Set to this activity in onCreate; initlist casts it to Activity, and both network tasks
	 * receive it.
	 */
	private Context context;
	private View tixian_record_layout;
	private RelativeLayout left_return_btn;
	private TextView tv_total_integral_num;
	
	private RelativeLayout rl_get_jf;
	private TextView tv_get_jf;
	private TextView big_get_jf_line;
	private TextView small_get_jf_line;

	private RelativeLayout rl_pay_jf;
	private TextView tv_pay_jf;
	private TextView big_pay_jf_line;
	private TextView small_pay_jf_line;
	private LinearLayout lay_tixian_record_list;

	private View view_layout;

	//刷新，加载更多所使用的的视图
	private NewPullToRefreshView refresh_view;
	private ListView list_view;
	private commentsAdapter adapter;
	private RelativeLayout no_data_layout;
	private TextView no_data_titel;
	private LinearLayout loading_lay;
	private TextView noGoods;
	private View title_layout;
	private TextView title_name;
	private View view_loading;
	/**
	 * True while a list request is in flight, so scroll paging and pull-down refresh cannot start
	 * a second request; callbacks and getData clear it.
	 */
	private boolean start = false;
	/**
	 * Paging stops only when this is false: after a non-1000 response code, or after a failed load
	 * while no rows are shown. getData sets it back to true.
	 */
	private boolean has_goods = true;
	/**
	 * Null until the first non-empty page arrives; after that the adapter holds this same list, so
	 * appended rows appear through notifyDataSetChanged.
	 */
	private ArrayList<LinkedHashTreeMap<String, Object>> tixianRecordList = null;

	/**
	 * Holds 1 or 3. It is sent as the request's "status" and chooses each row's sign and colour in
	 * the adapter.
	 */
	private int jf_type = 1;  //默认提现记录

	// Bumped on every tab load so responses of earlier loads are ignored.
	private int requestSerial = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tixian_record);
		ActivityUtils.setStatusBarBackgroundColor(TiXianRecordActivity.this,Database.colorvalue_white);
		// Must be set before initview, because initlist casts context to Activity to get its
		// inflater.
		context = this;
		
		initview();
	}

	private void initview() {
		
		
		tixian_record_layout = findViewById(R.id.tixian_record_layout);
		left_return_btn = (RelativeLayout)findViewById(R.id.left_return_btn);
		tv_total_integral_num = (TextView)findViewById(R.id.tv_total_integral_num);
		
		rl_get_jf = (RelativeLayout)findViewById(R.id.rl_get_jf);
		tv_get_jf = (TextView)findViewById(R.id.tv_get_jf);
		big_get_jf_line = (TextView)findViewById(R.id.big_get_jf_line);
		small_get_jf_line = (TextView)findViewById(R.id.small_get_jf_line);
		
		rl_pay_jf = (RelativeLayout)findViewById(R.id.rl_pay_jf);
		tv_pay_jf = (TextView)findViewById(R.id.tv_pay_jf);
		big_pay_jf_line = (TextView)findViewById(R.id.big_pay_jf_line);
		small_pay_jf_line = (TextView)findViewById(R.id.small_pay_jf_line);
		
		lay_tixian_record_list = (LinearLayout)findViewById(R.id.lay_tixian_record_list);
		
		title_name = (TextView)findViewById(R.id.title_name);
		title_name.setText(getResources().getString(R.string.tixian_record));

		left_return_btn.setOnClickListener(this);
		rl_get_jf.setOnClickListener(this);
		rl_pay_jf.setOnClickListener(this);
		
		// Runs last because it adds the list view into lay_tixian_record_list, which is looked up
		// above.
		initlist();
	}
	
	
	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.left_return_btn:
			ServiceUtils.ButtonClickZoomInAnimation(left_return_btn, 0.85f);
			finish();
			break;
		case R.id.rl_get_jf:
			// Choosing a tab reloads from offset 0 even when that tab is already selected.
			setTextView(1);
			
			break;
		case R.id.rl_pay_jf:
			setTextView(3);
			
			break;

		default:
			break;
		}
	}
	
	/**
	 * Any value other than 1 selects the second tab and type 3.
	 */
	private void setTextView(int indext){
		if(indext == 1){
			jf_type = 1;
			tv_get_jf.setTextColor(getResources().getColor(R.color.main_tone));
			big_get_jf_line.setVisibility(View.VISIBLE);
			small_get_jf_line.setVisibility(View.GONE);

			tv_pay_jf.setTextColor(getResources().getColor(R.color.font_color2));
			big_pay_jf_line.setVisibility(View.GONE);
			small_pay_jf_line.setVisibility(View.VISIBLE);
		}else{
			jf_type = 3;
			tv_get_jf.setTextColor(getResources().getColor(R.color.font_color2));
			big_get_jf_line.setVisibility(View.GONE);
			small_get_jf_line.setVisibility(View.VISIBLE);

			tv_pay_jf.setTextColor(getResources().getColor(R.color.main_tone));
			big_pay_jf_line.setVisibility(View.VISIBLE);
			small_pay_jf_line.setVisibility(View.GONE);
		}
		
		// Passes the field that was just set, so the request and later row binding use the same
		// type.
		getData(jf_type);
	}
	
	/**
	 * Clears the list and the adapter so the next success builds a fresh adapter. Incrementing
	 * requestSerial makes replies to older requests return early. For example, if a request tagged
	 * 2 is in flight and the user switches tabs, the counter becomes 3 and the late reply is
	 * ignored.
	 */
	private void getData(int jf_type){
		noGoods.setVisibility(View.GONE);
		// Scrolls back to the top before the list is replaced.
		list_view.setSelection(0);
		start = false;
		has_goods = true;
		tixianRecordList = null;
		adapter = null;
		requestSerial++;
		getTixianRecordList(jf_type,0,tixian_record_layout,false,false);
	}

	// 请求可提现总金额  LsdshareTask
	private void getWithdrawalCash() {
		Map<String, Object> PUBLIC_MAP = new HashMap<String, Object>();
		PUBLIC_MAP.put("token", Database.USER_MAP.get("token"));
		PUBLIC_MAP.putAll(HttpRequest.getRequestParameters());
		Map<String, Object> message = new HashMap<String, Object>();
		message.put("request", HttpURL.Interface_ALLMONEY);
		message.put("param", PUBLIC_MAP);
		String param = JsonHelper.toJson(message);

		final LsdshareTask task = new LsdshareTask("", context, null, param);
		task.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				// Code 1000 counts as success; a null money leaves the current text, otherwise the
				// string is parsed and formatted with Constant.decimalFormat.
				if (task.code == 1000) {
					if(task.money != null){
						float fxtocash = Float.parseFloat(task.money);
						tv_total_integral_num.setText("" + Constant.decimalFormat.format(fxtocash));
					}
				} else {
					// Any other code, and any failure, shows 0.00.
					tv_total_integral_num.setText("0.00");
				}
			}

			@Override
			public void onFailed() {
				tv_total_integral_num.setText("0.00");
			}
		});
	}
	
	
	private void initlist() {
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		// view_layout holds the pull-to-refresh list; view_loading becomes the list footer with
		// the spinner and the end-of-data text.
		view_layout = inflater.inflate(R.layout.public_list_layout_refresh_view,null);
		view_loading = inflater.inflate(R.layout.loading_lay, null);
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
		// The footer is added before any adapter is set. Because getCount includes it, "last
		// visible == count - 1" in the scroll listener means the footer is on screen.
		list_view.addFooterView(view_loading);
		lay_tixian_record_list.addView(view_layout);

		// 为ListView组件添加OnScrollListener监听器
		list_view.setOnScrollListener(new AbsListView.OnScrollListener() {
			// 重写onScrollStateChanged方法，当ListView显示的组件改变时触发该方法
			@Override
			public void onScrollStateChanged(AbsListView view,
											 int scrollState) {
				// 如果停止滚动了、且最后一项是可见的，并且列表中有数据，且有更多的商品，
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == (view.getCount() - 1)
						&& (tixianRecordList != null && tixianRecordList.size() != 0)
						&& has_goods
						&& !start) {// 现在加载的有数据
					// Set before the request so repeated idle events at the bottom send no
					// duplicate page requests.
					start = true;
					loading_lay.setVisibility(View.VISIBLE);
					// The offset is the number of rows already held; with 40 rows loaded it asks
					// for rows from 40, 20 at a time.
					getTixianRecordList(jf_type, tixianRecordList.size(),tixian_record_layout,false,true);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		refresh_view.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(NewPullToRefreshView view) {
				// Skipped while any load is running. It does not bump requestSerial, so a refresh
				// reply stays valid unless a tab switch happens first.
				if (!start) {
					start = true;
					// 下拉刷新时从第一条开始重新加载
					getTixianRecordList(jf_type, 0, tixian_record_layout, true, true);
				}
			}
		});

	}

	/**
	 * 提现记录列表
	 */
	public void getTixianRecordList(int integral_type, final int count, View view, final boolean isRefresh, final boolean tag) {
		// Builds the request: token, page size 20, offset "count", and the type as "status", plus
		// the shared request parameters from HttpRequest. The view is handed to the task as its
		// ViewGroup.
		Map<String, Object> PUBLIC_MAP = new HashMap<String, Object>();
		PUBLIC_MAP.put("token", Database.USER_MAP.get("token"));
		PUBLIC_MAP.put("num", 20);
		PUBLIC_MAP.put("count", count);
		PUBLIC_MAP.put("status", integral_type);
		PUBLIC_MAP.putAll(HttpRequest.getRequestParameters());
		Map<String, Object> message = new HashMap<String, Object>();
		message.put("request", HttpURL.Interface_TXLIST);
		message.put("param", PUBLIC_MAP);
		String param = JsonHelper.toJson(message);
		final GetTiXianListTask task = new GetTiXianListTask("", context, (ViewGroup) view, param);
		// Captures the counter at send time so the callbacks can tell whether getData has run
		// since.
		final int serial = requestSerial;
		task.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				// Runs before the stale check so the pull-down header always stops spinning, even
				// for an ignored reply.
				refresh_view.onHeaderRefreshComplete();
				if (serial != requestSerial) {
					return;
				}
				start = false;
				if (task.code == 1000) {
					if (task.PUBLIC_LIST != null && task.PUBLIC_LIST.size() != 0) {
						// On a first load, or when no rows are held, the task's list object itself
						// becomes tixianRecordList.
						if (tixianRecordList == null || tixianRecordList.size() == 0) {
							tixianRecordList = task.PUBLIC_LIST;
						} else {
							// Only scroll and refresh loads (tag true) merge into an existing
							// list. A refresh first clears the list, then adds the new page. An
							// empty page leaves the existing rows untouched.
							if (tag) {
								if (isRefresh) {
									if (tixianRecordList != null) {
										// removeAll with the list itself as argument empties it in
										// place, so the adapter's reference stays valid.
										tixianRecordList.removeAll(tixianRecordList);
									}
								}
								for (int i = 0; i < task.PUBLIC_LIST.size(); i++) {
									tixianRecordList.add(task.PUBLIC_LIST.get(i));
								}
							}
						}
					}

					if (tixianRecordList == null || tixianRecordList.size() == 0) {
						no_data_layout.setVisibility(View.VISIBLE);
						refresh_view.setVisibility(View.GONE);
					} else {
						no_data_layout.setVisibility(View.GONE);
						refresh_view.setVisibility(View.VISIBLE);
					}

					// Any 1000 reply re-enables paging, even an empty page; only a non-1000 code
					// ends paging.
					has_goods = true;
					noGoods.setVisibility(View.GONE);

					// Null only after getData or before the first success, so a new adapter is
					// bound to the current list object.
					if (adapter == null) {
						adapter = new commentsAdapter(context,tixianRecordList);
						list_view.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				} else {
					// A non-1000 code is treated as the end of the data and shows the footer text.
					// At offset 0 the empty layout replaces the list instead.
					has_goods = false;
					noGoods.setVisibility(View.VISIBLE);
					if (count == 0) {
						// 给出提示信息， 显示的是当前时间段还没有交易记录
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
				if (serial != requestSerial) {
					return;
				}
				loading_lay.setVisibility(View.GONE);
				// If rows are already shown, a failed request keeps them and leaves paging
				// enabled; the user can scroll again to retry.
				if (tixianRecordList == null || tixianRecordList.size() == 0) {
					no_data_layout.setVisibility(View.VISIBLE);
					refresh_view.setVisibility(View.GONE);
					noGoods.setVisibility(View.VISIBLE);
					has_goods = false;
				}
				start = false;
			}
		});
	}

	/**
	 * Renders tixianRecordList by reference; it reads the activity's current jf_type at bind time,
	 * not a per-row type.
	 */
	class commentsAdapter extends BaseAdapter {

		private ArrayList<LinkedHashTreeMap<String, Object>> list;
		private LayoutInflater inflater = null;

		public commentsAdapter(Context context,
							   ArrayList<LinkedHashTreeMap<String, Object>> list) {
			this.list = list;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			// Guards against a null list, though the activity only creates the adapter once the
			// list exists.
			return list != null ? list.size() : 0;
		}

		public Object getItem(int i) {
			return list.get(i);
		}

		public long getItemId(int i) {
			return i;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.view_item_tixian_record, null);
				holder.re_item_date = (TextView) convertView.findViewById(R.id.re_item_date);
				holder.re_item_time = (TextView) convertView.findViewById(R.id.re_item_time);
				holder.re_item_amount = (TextView) convertView.findViewById(R.id.re_item_amount);
				holder.re_item_goods_name = (TextView) convertView.findViewById(R.id.re_item_goods_name);
				
				convertView.setTag(holder);
				
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			if (list != null && list.size() != 0) {
				String passtime = "";
				// A missing or empty passtime passes an empty string to both DateUtil formatters.
				if (list.get(position).get("passtime") != null && !list.get(position).get("passtime").equals("")) {
					passtime = list.get(position).get("passtime").toString();
				}
				holder.re_item_date.setText(DateUtil.timesStr(passtime)); //年月日
				
				holder.re_item_time.setText(DateUtil.timeMinute(passtime));//时分
				
				
				float amount = 0;
				// A missing or empty fxtotal shows as 0, formatted with Constant.decimalFormat.
				if (list.get(position).get("fxtotal") != null && !list.get(position).get("fxtotal").equals("")) {
					amount = Float.parseFloat(list.get(position).get("fxtotal").toString());
				}
				// Type 1 gets a plus sign in main_tone, type 3 a minus sign in auxiliary_tone; any
				// other type leaves the recycled view's old text.
				if (jf_type == 1) { // 获得积分
					holder.re_item_amount.setTextColor(getResources().getColor(R.color.main_tone));
					holder.re_item_amount.setText("+" + Constant.decimalFormat.format(amount) );
				} else if (jf_type == 3) { // 消耗积分
					holder.re_item_amount.setTextColor(getResources().getColor(R.color.auxiliary_tone));
					holder.re_item_amount.setText("-" + Constant.decimalFormat.format(amount));
				}
				
				
				String gname = "";
				if (list.get(position).get("gname") != null && !list.get(position).get("gname").equals("")) {
					gname = list.get(position).get("gname").toString();
				}
				holder.re_item_goods_name.setText(gname);
				
			}

			return convertView;
		}

		/**
		 * Stored as the row's tag so recycled rows skip the findViewById lookups.
		 */
		public class ViewHolder {
			public TextView re_item_date;//年月日
			public TextView re_item_time;//时分
			public TextView re_item_amount;//金额
			public TextView re_item_goods_name;//商品名称
		}
	}

	@Override
	public void onStart() {
		// Runs on every return to the screen. The total is fetched each time, but the list reloads
		// only while it is empty, keeping the current tab and scroll.
		super.onStart();

		if (Database.USER_MAP != null
				&& Database.USER_MAP.get("token") != null) {
			getWithdrawalCash();
			if (tixianRecordList == null || tixianRecordList.size() == 0) {
				getData(jf_type);
			}
		} else {
			// Without a USER_MAP or token, nothing is requested; the login screen opens and this
			// activity finishes.
			Intent intent = new Intent(context, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}
}
