/*
 * Shows a signed-in user's income or outgoing records, for either points or small change as chosen
 * by the "from" extra, below the current total. onStart checks for a token, then loads the total
 * and the first page of records. The two tabs switch the record type through setTextView, which
 * calls getData to reset the list state and request again. Records arrive 20 at a time from
 * getIntegralRecordList: pages are appended when the list is scrolled to its footer, and the list
 * is reloaded from the start on pull-down. The shared fields start, has_goods and request_seq keep
 * one load running at a time and drop replies to superseded requests.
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

import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetListTask;
import com.belrerel.store.network.task.PublicGetMapTask;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.view.NewPullToRefreshView;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 积分明细
 */
public class IntegralListActivity extends BaseActivity implements View.OnClickListener {

	private Context context;
	private RelativeLayout left_return_btn, rl_get_jf, rl_pay_jf;
	private TextView title_name, small_get_jf_line, small_pay_jf_line,
			big_get_jf_line, big_pay_jf_line, tv_get_jf, tv_pay_jf, tv_total_integral_num, tv_integral;
	private TextView noGoods;
	private ListView list_view;
	private View view_layout, title_layout, integral_layout;
	private View view_loading;	
	private NewPullToRefreshView refresh_view;
	private RelativeLayout no_data_layout;
	private TextView no_data_titel;
	private commentsAdapter adapter;
	private LinearLayout loading_lay, lay_integral_list;
	
	
	/**
	 * Sent as the request "type" and read again by the adapter at render time, so it must change
	 * together with a fresh load.
	 */
	private int jf_type = 1; //1-进账；2-出账 
	/**
	 * Set before a scroll or pull-down load and cleared in its callbacks, so a second load cannot
	 * begin while one is pending.
	 */
	private boolean start = false;  //是否正在加载
	/**
	 * When false, scroll paging stops; it is cleared on failure or on a non-1000 reply.
	 */
	private boolean has_goods = true;  //当前条件下是否有商品
	/**
	 * Null until a non-empty page arrives; the adapter is built around this same list object, so
	 * later pages are added to it in place.
	 */
	private ArrayList<LinkedHashTreeMap<String, Object>> jfrecordList = null;
	/**
	 * Each request captures this value, and its callbacks return early once getData has raised it,
	 * so a late reply for the previous tab cannot overwrite the new one.
	 */
	private int request_seq = 0;  //当前列表请求序号
	
	/**
	 * Only "balance" and "money" are handled; any other value keeps the default title and sends no
	 * ltype.
	 */
	private String from = "balance";//balance-积分     /money-零钱
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_integral);
		ActivityUtils.setStatusBarBackgroundColor(this, Database.colorvalue_white);
		context = this;
		// Only a non-null, non-empty extra replaces the default; this must run before initview,
		// which reads from to pick the labels.
		if(getIntent().getStringExtra("from") !=null && !getIntent().getStringExtra("from").equals("")){
			from = getIntent().getStringExtra("from");
		}
		initview();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The check runs in onStart, so the total and the first page are fetched again each time
		// the screen becomes visible.
		if (Database.USER_MAP == null || Database.USER_MAP.get("token") == null) {
			startActivity(new Intent(context,LoginActivity.class));
			finish();
		}else{
			getUserJifen();
			getData(jf_type);
		}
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
		case R.id.rl_get_jf:    //进账
			setTextView(1);
			break;
		case R.id.rl_pay_jf:    //出账
			setTextView(2);
			break;
		}
	}

	/**
	 * Clears the list, the adapter and the paging flags so the next success builds a fresh
	 * adapter; raising request_seq, for example from 3 to 4, makes any reply to request 3 be
	 * ignored.
	 */
	private void getData(int jf_type){
		noGoods.setVisibility(View.GONE);
		list_view.setSelection(0);
		start = false;
		has_goods = true;
		jfrecordList = null;
		adapter = null;
		request_seq++;
		getIntegralRecordList(jf_type, 0, integral_layout, false, false);
	}
	

	private void initview() {
		integral_layout = findViewById(R.id.integral_list_layout);
		title_name = (TextView) findViewById(R.id.title_name);
		tv_total_integral_num = (TextView) findViewById(R.id.tv_total_integral_num);
		tv_integral = (TextView) findViewById(R.id.tv_integral);
		lay_integral_list = (LinearLayout) findViewById(R.id.lay_integral_list);
		
		left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
		rl_get_jf = (RelativeLayout) findViewById(R.id.rl_get_jf);
		tv_get_jf = (TextView) findViewById(R.id.tv_get_jf);
		big_get_jf_line = (TextView) findViewById(R.id.big_get_jf_line);
		small_get_jf_line = (TextView) findViewById(R.id.small_get_jf_line);
		rl_pay_jf = (RelativeLayout) findViewById(R.id.rl_pay_jf); 
		tv_pay_jf = (TextView) findViewById(R.id.tv_pay_jf);
		big_pay_jf_line = (TextView) findViewById(R.id.big_pay_jf_line);
		small_pay_jf_line = (TextView) findViewById(R.id.small_pay_jf_line);
		
		left_return_btn.setOnClickListener(this);
		rl_get_jf.setOnClickListener(this);
		rl_pay_jf.setOnClickListener(this);
		
		if(from.equals("balance")){
			title_name.setText(getResources().getString(R.string.integral_list));
		}else if(from.equals("money")){
			title_name.setText(getResources().getString(R.string.change_details));
			tv_integral.setText(getResources().getString(R.string.the_small_change));
			tv_get_jf.setText(getResources().getString(R.string.get_small_change));
			tv_pay_jf.setText(getResources().getString(R.string.pay_small_change));
		}
		
		initlist();
	}
	
	/**
	 * Inflates a list layout into lay_integral_list and adds view_loading as the list footer,
	 * which holds the paging spinner and the noGoods label.
	 */
	private void initlist() {
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		view_layout = inflater.inflate(R.layout.public_list_layout_refresh_view, null);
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
		no_data_titel.setText(getResources().getString(R.string.no_jifen_record_yet));
		
		list_view.setBackgroundResource(R.color.white);
		// The footer makes the list count one larger than the record count, which the scroll check
		// below relies on.
		list_view.addFooterView(view_loading);
		lay_integral_list.addView(view_layout);

		list_view.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView arg0, int scrollState) {
				// 0 is the idle scroll state; when the last visible position is the footer, the
				// next page is requested with the offset set to the current size, so 20 loaded
				// records give count 20.
				if (scrollState == 0) {
					if (arg0.getLastVisiblePosition() == arg0.getCount() - 1) {
						if (jfrecordList != null && jfrecordList.size() != 0
								&& has_goods == true && start == false) {
							start = true;
							loading_lay.setVisibility(View.VISIBLE);
							getIntegralRecordList(jf_type, jfrecordList.size(),
									integral_layout, false, true);
						}
					}
				}
			}
			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
			}
		});

		refresh_view.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(final NewPullToRefreshView view) {
				if(start == false){
					start = true;
					getIntegralRecordList(jf_type, 0, integral_layout, true, true);
				}
			}
		});

	}
	
	/**
	 * Highlights the chosen tab, dims the other, then reloads; clicking the tab that is already
	 * active also reloads.
	 */
	private void setTextView(int type){
		if(type==1){
			jf_type = 1;
			tv_get_jf.setTextColor(getResources().getColor(R.color.main_tone));
			big_get_jf_line.setVisibility(View.VISIBLE);
			small_get_jf_line.setVisibility(View.GONE);
			tv_pay_jf.setTextColor(getResources().getColor(R.color.font_color2));
			big_pay_jf_line.setVisibility(View.GONE);
			small_pay_jf_line.setVisibility(View.VISIBLE);
		}else{
			jf_type = 2;
			tv_get_jf.setTextColor(getResources().getColor(R.color.font_color2));
			big_get_jf_line.setVisibility(View.GONE);
			small_get_jf_line.setVisibility(View.VISIBLE);
			tv_pay_jf.setTextColor(getResources().getColor(R.color.main_tone));
			big_pay_jf_line.setVisibility(View.VISIBLE);
			small_pay_jf_line.setVisibility(View.GONE);
		}
		
		getData(jf_type);
	}
	
	/**
	 * Sends page size 20 as num and the offset start_item as count; ltype is 1 for points and 2
	 * for change. A start_item of 0 marks a first page in the error path.
	 */
	public void getIntegralRecordList(int jf_type, final int start_item, 
			View parent, final boolean isdown, final boolean addItems) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("num", 20);
		map.put("count", start_item);
		map.put("token", Database.USER_MAP.get("token"));
		if(from.equals("balance")){
			map.put("ltype", 1);
		}else if(from.equals("money")){
			map.put("ltype", 2);
		}
		map.put("type", jf_type);
		map.putAll(HttpRequest.getRequestParameters());
		map.put("interface", HttpURL.Interface_get_integral_record );
		String params = JsonHelper.toJson(map);

		// Captured here so the callbacks can compare it with request_seq after the reply arrives.
		final int seq = request_seq;
		final PublicGetListTask task = new PublicGetListTask("", context,
				(ViewGroup) parent, params);
		task.execute(new TaskCallback[]{new TaskCallback() {
			@Override
			public void onFailed() {
				// Header completion runs before the sequence check, so the pull spinner stops even
				// for a stale reply.
				refresh_view.onHeaderRefreshComplete();
				if (seq != request_seq) {
					return;
				}
				// A failed request shows the empty layout when no records are loaded and sets
				// has_goods false, so scrolling requests no more pages.
				if (jfrecordList == null || jfrecordList.size() == 0) {
					no_data_layout.setVisibility(View.VISIBLE);
					refresh_view.setVisibility(View.GONE);
				}
				loading_lay.setVisibility(View.GONE);
				noGoods.setVisibility(View.VISIBLE);
				has_goods = false;
				start = false;
			}
			@Override
			public void onSucceed() {
				refresh_view.onHeaderRefreshComplete();
				if (seq != request_seq) {
					return;
				}
				start = false;
				// Only code 1000 is treated as data; any other code takes the else branch below.
				if (task.code == 1000) {
					
					if(task.PUBLIC_LIST!=null && task.PUBLIC_LIST.size()!=0){
						// On a first page, or when the list is still empty, the task's list object
						// is taken directly. Calls from getData pass addItems false, but they
						// always start from a null list and land here.
						if (jfrecordList == null || jfrecordList.size() == 0) {
							jfrecordList = task.PUBLIC_LIST;
						} else {
							if (addItems == true) {
								// Clearing and then appending keeps the same list object, so the
								// existing adapter stays bound and only needs
								// notifyDataSetChanged.
								if ((isdown == true) && jfrecordList != null) {
									jfrecordList.removeAll(jfrecordList);
								}
								for(int i = 0; i < task.PUBLIC_LIST.size(); i++) {
									jfrecordList.add(task.PUBLIC_LIST.get(i));
								}
							}
						}
					}
					
					if (jfrecordList != null && jfrecordList.size() != 0) {
						no_data_layout.setVisibility(View.GONE);
						refresh_view.setVisibility(View.VISIBLE);
					} else {
						no_data_layout.setVisibility(View.VISIBLE);
						refresh_view.setVisibility(View.GONE);
					}
					// A 1000 reply always re-enables paging, including a reply with an empty page.
					has_goods = true;
					noGoods.setVisibility(View.GONE);
					if (adapter == null) {
						adapter = new commentsAdapter(context, jfrecordList);
						list_view.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				} else {
					// A non-1000 code stops paging; on the first page it shows the empty layout
					// and hides the footer label.
					has_goods = false;
					noGoods.setVisibility(View.VISIBLE);
					if (start_item == 0) {
						no_data_layout.setVisibility(View.VISIBLE);
						refresh_view.setVisibility(View.GONE);
						noGoods.setVisibility(View.GONE);
					}
				}
				loading_lay.setVisibility(View.GONE);
			}
		}});
	}

	/**
	 * Requests the account summary and shows either its balance or its money value, depending on
	 * from; a failed request or a non-1000 reply shows "0".
	 */
	private void getUserJifen() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", Database.USER_MAP.get("token"));
		map.putAll(HttpRequest.getRequestParameters());
		map.put("interface", HttpURL.Interface_get_BalanceAndMoney);
		String params = JsonHelper.toJson(map);
		
		final PublicGetMapTask task = new PublicGetMapTask("", context, null, params);
		task.execute(new TaskCallback[]{new TaskCallback() {
			@Override
			public void onFailed() {
				tv_total_integral_num.setText("0");
			}
			@Override
			public void onSucceed() {
				if (task.code == 1000 && task.mapLIST!=null && task.mapLIST.size()!=0) {
					if(from.equals("balance")){
						// The value is parsed as a float and truncated, so "12.7" shows 12; null,
						// empty or zero shows 0.
						int balance = (task.mapLIST.get("balance")!=null && !task.mapLIST.get("balance").equals("") && Float.parseFloat(task.mapLIST.get("balance").toString())!=0)
								?((int)Float.parseFloat(task.mapLIST.get("balance").toString())):0;
						tv_total_integral_num.setText(""+balance);
					}else if(from.equals("money")){
						// Change is shown as the server string. When it is null, empty or zero,
						// 0 is shown.
						if(task.mapLIST.get("money")!=null && !task.mapLIST.get("money").equals("") && Float.parseFloat(task.mapLIST.get("money").toString())!=0){
							tv_total_integral_num.setText(task.mapLIST.get("money").toString());
						} else {
							tv_total_integral_num.setText("0");
						}
					}

				} else {
					tv_total_integral_num.setText("0");
				}
			}
		}});
	}	
	
	/**
	 * Reads the outer jf_type and from at render time, so a tab switch also changes how rows
	 * already on screen are signed and coloured.
	 */
	class commentsAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		private ArrayList<LinkedHashTreeMap<String, Object>> records;

		public commentsAdapter(Context context, ArrayList<LinkedHashTreeMap<String, Object>> records) {
			this.records = records;
			inflater = (LayoutInflater) context .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// A null list yields zero rows, so setting an adapter before any data arrives is
			// harmless.
			return (records != null ? records.size() : 0);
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
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = this.inflater .inflate(R.layout.view_item_list_integral, null);
				holder.tv_jfgoods_name = (TextView) convertView.findViewById(R.id.tv_jfgoods_name);
				holder.tv_jf_num = (TextView) convertView.findViewById(R.id.tv_jf_num);
				holder.tv_item_jf_line = (TextView) convertView.findViewById(R.id.tv_item_jf_line);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (records != null && records.size() != 0) {
				// The last record hides its separator line.
				if (position == records.size() - 1) {
					holder.tv_item_jf_line.setVisibility(View.GONE);
				} else {
					holder.tv_item_jf_line.setVisibility(View.VISIBLE);
				}
				String jname = (records.get(position).get("jname")!=null && !records.get(position).get("jname").equals(""))?records.get(position).get("jname").toString():"";
				holder.tv_jfgoods_name.setText(jname);
				String amount = (records.get(position).get("amount")!=null && !records.get(position).get("amount").equals(""))?records.get(position).get("amount").toString():"";
				if (jf_type == 1) {   //1-进账；2-出账 
					if(from.equals("balance")){
						// Point amounts are truncated to int, so "5.9" shows "+5" and an empty
						// amount shows "+0"; change amounts are shown as the server string.
						holder.tv_jf_num.setText("+"+(amount.equals("")?0:(Double.valueOf(amount)).intValue()));
					}else if(from.equals("money")){
						holder.tv_jf_num.setText("+"+amount);
					}
					holder.tv_jf_num.setTextColor(getResources().getColor(R.color.main_tone));
				} else if (jf_type == 2) {
					if(from.equals("balance")){
						holder.tv_jf_num.setText("-"+(amount.equals("")?0:(Double.valueOf(amount)).intValue()));
					}else if(from.equals("money")){
						holder.tv_jf_num.setText("-"+amount);
					}
					holder.tv_jf_num.setTextColor(getResources().getColor(R.color.auxiliary_tone));
				}
			}
			return convertView;
		}

		/**
		 * Cached on each row view with setTag, so recycled rows skip findViewById.
		 */
		public class ViewHolder {
			public TextView tv_jfgoods_name;		// 商品名称
			public TextView tv_jf_num;				// 积分数量
			public TextView tv_item_jf_line;		// 分隔线
		}
	}

}
