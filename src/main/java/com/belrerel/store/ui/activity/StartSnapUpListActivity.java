/*
 * Shows a pull-to-refresh, paged list of early snap-up goods and keeps each row's countdown
 * current. onCreate wires the views, adds a loading footer and asks for the first page through
 * getSnapUpList. Scrolling to the footer asks for the next page, with an offset equal to the rows
 * already held, and a header pull reloads from offset zero. The task callback fills snapUpList in
 * place, and SnapUpAdapter shares that list by reference; the callback then creates the adapter
 * once or notifies it. Once the adapter exists, the Handler rebinds rows every second until
 * onDestroy sets stopThread and drops the handler.
 */
package com.belrerel.store.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.common.util.StartEarlyTimeCounterUtil;
import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store.constant.Constant;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetListTask;
import com.belrerel.store.sdk.publicmethod.AdverJumpUtils;
import com.belrerel.store.sdk.publicmethod.JoinShoppingCartUtils;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.view.FlowLayout;
import com.belrerel.store.ui.view.NewPullToRefreshView;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 提早抢列表
 * 
 */
@SuppressLint("InflateParams")
public class StartSnapUpListActivity extends BaseActivity implements View.OnClickListener {
	
	private View start_snapup_lay;							//限时抢布局
	private TextView title_name;							//标题布局
	private TextView the_title;								//标题
	private RelativeLayout left_return_btn;					//返回按钮
	private ListView list_start_snapup_lay;					//提早抢列表
	
	private NewPullToRefreshView list_PullToRefreshView;	//刷新
	private LinearLayout loading_lay;						//加载布局
	private RelativeLayout no_data_layout;					//没有数据显示布局
	private TextView noGoods;								//没有更多商品信息
	/**
	 * Footer inflated in init and added under the list; it holds loading_lay and noGoods, so it
	 * shows both the paging spinner and the end-of-list text.
	 */
	private View view_loading;
	
	/**
	 * Set in onDestroy; once true, the handler stops reposting its one-second refresh message.
	 */
	private boolean stopThread = false;
	/**
	 * True while a request started by scrolling or pulling is pending; both task callbacks reset
	 * it, so later requests are allowed again.
	 */
	private boolean getListStart = false;					//获取商品信息列表
	/**
	 * Cleared when a page comes back empty or with code 1001, which stops scroll paging; set again
	 * by any non-empty page.
	 */
	private boolean has_ListStart = true;					//是否还有数据
	/**
	 * Stays null until the first non-empty page, then is only changed in place by clear and
	 * addAll, because the adapter holds this same reference.
	 */
	private ArrayList<LinkedHashTreeMap<String, Object>> snapUpList = null;
	private SnapUpAdapter adapter;
	
	private void init() {
		
		LayoutInflater inflater = getLayoutInflater();
		start_snapup_lay = StartSnapUpListActivity.this.findViewById(R.id.goods_list);
		left_return_btn = (RelativeLayout) StartSnapUpListActivity.this.findViewById(R.id.left_return_btn);
		title_name = (TextView) StartSnapUpListActivity.this.findViewById(R.id.title_name);
		the_title = (TextView) StartSnapUpListActivity.this.findViewById(R.id.the_title);
		no_data_layout = (RelativeLayout) StartSnapUpListActivity.this.findViewById(R.id.no_data_layout);
		list_PullToRefreshView = (NewPullToRefreshView) StartSnapUpListActivity.this.findViewById(R.id.refresh_view);
		list_start_snapup_lay = (ListView) StartSnapUpListActivity.this.findViewById(R.id.list_view);
		// Inflated without a parent because it becomes a ListView footer in onCreate, not part of
		// the activity layout.
		view_loading = inflater.inflate(R.layout.loading_lay, null); 
		loading_lay = (LinearLayout) view_loading.findViewById(R.id.loading_lay);
		noGoods=(TextView) view_loading.findViewById(R.id.noGoods);
		
		left_return_btn.setVisibility(View.VISIBLE);
		title_name.setVisibility(View.VISIBLE);
		title_name.setText(StartSnapUpListActivity.this.getResources().getString(R.string.the_earlystart));
		the_title.setVisibility(View.GONE);
		// This activity's onClick finishes it, and the back button is the only view given this
		// listener here.
		left_return_btn.setOnClickListener(StartSnapUpListActivity.this);
		// Gap of 5 dp between rows, converted to pixels for setDividerHeight.
		list_start_snapup_lay.setDividerHeight(ServiceUtils.dip2px(StartSnapUpListActivity.this, 5.0f));

	}
	
	//提早抢列表提交数据
	public void getSnapUpList(int count, final ViewGroup loadingView, final boolean isNeedRemoveCacheAllData) {
		
		// Builds one page request: num is fixed at 10 and count is the offset, 0 for a reload or
		// snapUpList.size() when paging, so 20 rows held sends count 20. loadingView is the layout
		// handed to the task for a reload, and null when paging, where the footer spinner shows
		// instead.
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("num", 10);
		parameters.put("count", count);

		parameters.put("interface", HttpURL.Interface_get_quick_list);
		
		// Shared request parameters are merged after the page fields, so a shared key with the
		// same name would replace them.
		parameters.putAll(HttpRequest.getRequestParameters());
		String json = JsonHelper.toJson(parameters);
		
		// The result is read from the task's code and PUBLIC_LIST fields inside the callback
		// below.
		final PublicGetListTask task = new PublicGetListTask("", 
				StartSnapUpListActivity.this, loadingView, json);
		
		task.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				// Both callbacks reset the pending flag, hide the footer spinner and end the
				// header refresh, so the list is not left locked after a reply.
				getListStart = false;
				loading_lay.setVisibility(View.GONE);
				list_PullToRefreshView.onHeaderRefreshComplete();
				
				// Code 1000 with rows adds them; code 1000 with no rows, and code 1001, end
				// paging; any other code only does the reset above.
				if (task.code == 1000) {
					if(task.PUBLIC_LIST != null && task.PUBLIC_LIST.size() != 0)
					{
						if(snapUpList == null)
						{
							// First page: the task's list becomes the shared list itself, before
							// any adapter exists.
							snapUpList = task.PUBLIC_LIST;
						}
						else
						{
							// A reload empties the held rows first, while a page append keeps
							// them, so 10 held plus 10 new gives 20.
							if(isNeedRemoveCacheAllData)
							{
								snapUpList.clear();
							}
							snapUpList.addAll(task.PUBLIC_LIST);
						}
						
						has_ListStart=true;
						noGoods.setVisibility(View.GONE);
						no_data_layout.setVisibility(View.GONE);
						
						// The adapter is built once, and that same step starts the per-second
						// handler refresh, which later pages do not restart.
						if(adapter == null)
						{
							adapter = new SnapUpAdapter(StartSnapUpListActivity.this, snapUpList);
							list_start_snapup_lay.setAdapter(adapter);
							if(handler != null)
								handler.sendEmptyMessage(1);
						}
						else
						{
							adapter.notifyDataSetChanged();
						}
					}
					else
					{
						// No rows: a reload shows the full empty layout, while an exhausted scroll
						// shows only the footer's no-more text under the rows already held.
						has_ListStart = false;
						if(isNeedRemoveCacheAllData)
						{
							noGoods.setVisibility(View.GONE);
							no_data_layout.setVisibility(View.VISIBLE);
						}
						else
						{
							noGoods.setVisibility(View.VISIBLE);
						}
					}
				} else if (task.code == 1001) {
					// Handled the same way as a code 1000 reply with no rows.
					has_ListStart = false;
					if(isNeedRemoveCacheAllData)
					{
						noGoods.setVisibility(View.GONE);
						no_data_layout.setVisibility(View.VISIBLE);
					}
					else
					{
						noGoods.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onFailed() {
				getListStart = false;
				loading_lay.setVisibility(View.GONE);
				list_PullToRefreshView.onHeaderRefreshComplete();
				// Only a failed reload swaps in the empty layout; a failed page keeps its rows and
				// has_ListStart, so scrolling to the bottom again retries.
				if(isNeedRemoveCacheAllData)
				{
					noGoods.setVisibility(View.GONE);
					no_data_layout.setVisibility(View.VISIBLE);
				}
				
				Toast toast = Toast.makeText(
						StartSnapUpListActivity.this,
						StartSnapUpListActivity.this.getResources().getString(R.string.failure),
						Toast.LENGTH_SHORT);
				// A Toast instance always takes the else branch, so the message is shown through
				// VdsAgent.showToast.
				if (!(toast instanceof Toast)) {
					toast.show();
				} else {
					VdsAgent.showToast(toast);
				}
			}
		});
	}

	/**
	 * Main-thread handler: message 1 calls notifyDataSetChanged and reposts itself one second
	 * later. Visible rows therefore rebind each second, and their countdown setup runs again,
	 * until stopThread is set.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// adapter is non-null here because message 1 is first sent right after the adapter
				// is created.
				adapter.notifyDataSetChanged();
				if(!stopThread)
					handler.sendEmptyMessageDelayed(1, 1 * 1000);
				break;
			}
		};
	};

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		// Press feedback on the back button with factor 0.95, then finish closes the screen.
		ServiceUtils.ButtonClickZoomInAnimation(left_return_btn, 0.95f);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_goods_list_layout);

		ActivityUtils.setStatusBarBackgroundColor(this, StartSnapUpListActivity.this.getResources().getColor(R.color.white));
		
		// Starts as null so that the first successful page becomes the shared list.
		snapUpList = null;
		
		init();

		// The footer is added before any adapter is set; the adapter is only attached later, in
		// the first successful load.
		list_start_snapup_lay.addFooterView(view_loading);
		
		list_start_snapup_lay.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 0 is SCROLL_STATE_IDLE, so paging is checked only when scrolling stops, and only
				// if the last visible position is the last item, footer included; with 10 rows
				// plus the footer, count is 11 and the position checked is 10.
				if (scrollState == 0) {
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						if(snapUpList != null && has_ListStart){
							
							if (!getListStart) {
								getListStart = true;
								loading_lay.setVisibility(View.VISIBLE);
								
								// Scrolls 10 pixels further with zero duration so the spinner that
								// was just made visible is pulled into view.
								list_start_snapup_lay.smoothScrollBy(10, 0);
								// The offset is the number of rows held, so the next request
								// continues after them.
								if (!(snapUpList.size() == 0)) {
									getSnapUpList(snapUpList.size(), null, false);
								}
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
		
		list_PullToRefreshView.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(NewPullToRefreshView view) {
				
				// A pull made while a scroll or pull request is pending is ignored.
				if(!getListStart){
					getListStart = true;
					
					getSnapUpList(0, (ViewGroup) start_snapup_lay, true);
				}
			}
		});
		
		// The initial load uses offset 0 and the reload path, without setting getListStart.
		getSnapUpList(0, (ViewGroup) start_snapup_lay, true);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// stopThread is set and queued messages are removed before the handler is dropped, so no
		// pending refresh runs after destruction.
		stopThread = true;
		if(handler!=null){
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	//提早抢的商品列表适配器
	class SnapUpAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		private Context context;
		/**
		 * Same list object as the activity's snapUpList, so changes made there show up here after
		 * notifyDataSetChanged.
		 */
		private ArrayList<LinkedHashTreeMap<String, Object>> snapUpList;

		public SnapUpAdapter(Context context,
				ArrayList<LinkedHashTreeMap<String, Object>> snapUpList) {
			this.context = context;
			this.snapUpList = snapUpList;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Counts only data rows; the ListView adds the loading footer itself.
			return snapUpList != null ? snapUpList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return snapUpList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids shift when a reload replaces the rows.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;
			// Rows are recycled: a new view stores its children in a ViewHolder kept as its tag,
			// and a reused view reads that tag back.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				
				//提前抢item
				convertView = inflater.inflate(R.layout.start_snapup_item, null);
				viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.start_snapup_item_lay);
				
				//商品图片
				viewHolder.picture = (ImageView) convertView.findViewById(R.id.start_snapup_item_pic);
				
				//商品titile
				viewHolder.describe = (TextView) convertView.findViewById(R.id.start_snapup_item_describe);
				
				//原价
				viewHolder.originalPrice = (TextView) convertView.findViewById(R.id.start_snapup_item_original_price);
				
				//销量
				viewHolder.saleAmount = (TextView) convertView.findViewById(R.id.start_snapup_item_sale_amount);
				
				//抢购按钮
				viewHolder.snappedButton = (TextView) convertView.findViewById(R.id.start_Snapped);
				
				//促销布局
				viewHolder.promotionFlow = (FlowLayout) convertView.findViewById(R.id.the_cutmarketing_flowlayout);
				
				//价格
				viewHolder.priceLayout = (LinearLayout) convertView.findViewById(R.id.price_layout);
				viewHolder.balanceLayout = (LinearLayout) convertView.findViewById(R.id.balance_layout);
				viewHolder.price = (TextView) convertView.findViewById(R.id.price);
				viewHolder.priceDecimal = (TextView) convertView.findViewById(R.id.price_decimal_part);
				viewHolder.addSign = (TextView) convertView.findViewById(R.id.the_add_sign);
				viewHolder.balance = (TextView) convertView.findViewById(R.id.the_balance);
				
				//早抢状态及时间
				viewHolder.earlyStatus = (TextView)convertView.findViewById(R.id.start_early_status);
				viewHolder.earlyDay = (TextView)convertView.findViewById(R.id.start_early_day);
				viewHolder.dayText = (TextView)convertView.findViewById(R.id.day_tv);
				viewHolder.earlyHour=(TextView)convertView.findViewById(R.id.start_early_hour);
				viewHolder.earlyMinute = (TextView)convertView.findViewById(R.id.start_early_minute);
				viewHolder.earlySecond = (TextView)convertView.findViewById(R.id.start_early_second);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Resets to a default layout before binding, since a recycled row keeps the visibility
			// set for its last item.
			viewHolder.promotionFlow.setVisibility(View.GONE);
			viewHolder.priceLayout.setVisibility(View.VISIBLE);
			viewHolder.originalPrice.setVisibility(View.GONE);
			viewHolder.balanceLayout.setVisibility(View.GONE);
			viewHolder.addSign.setVisibility(View.GONE);
			if(snapUpList!=null&&snapUpList.size()!=0){
				
				//标题内容
				if (snapUpList.get(position).get("gname") != null && !snapUpList.get(position).get("gname").equals(""))
				{
					viewHolder.describe.setText(snapUpList.get(position).get("gname").toString());
				}
				else
				{
					viewHolder.describe.setText("");
				}
				
				// A missing or empty gimg leaves the URL as an empty string.
				String thumbURL="";
				if (snapUpList.get(position).get("gimg") != null && !snapUpList.get(position).get("gimg").equals(""))
				{
					thumbURL=snapUpList.get(position).get("gimg").toString();
				}

				
				// The URL is kept in the image tag, and a row already showing this URL skips
				// loading; this matters because the handler rebinds rows every second.
				if(!thumbURL.equals(viewHolder.picture.getTag()))
				{
					viewHolder.picture.setTag(thumbURL);

					ImageLoader.setPicture(thumbURL, viewHolder.picture, ImageView.ScaleType.CENTER_CROP);
				}
				
				// Parsed as a float and then cut to an int, so "12.0" gives 12; a missing, empty
				// or zero value stays 0, and a non-numeric value makes parseFloat throw.
				int sales = 0;
				if(snapUpList.get(position).get("sales")!=null&&
						!snapUpList.get(position).get("sales").equals("")&&
						(int)Float.parseFloat(snapUpList.get(position).get("sales").toString())!=0)
				{
					sales = (int)Float.parseFloat(snapUpList.get(position).get("sales").toString());
				}
				viewHolder.saleAmount.setText(String.format(context.getResources().getString(R.string.sales_volume), sales));
				
				// dprice is the price shown large and price is the struck-through original; both
				// use the same zero-default parsing.
				float priceFloat = 0.0F;
				if(snapUpList.get(position).get("dprice")!=null&&
						!snapUpList.get(position).get("dprice").equals("")&&
						Float.parseFloat(snapUpList.get(position).get("dprice").toString())!=0)
				{
					priceFloat = Float.parseFloat(snapUpList.get(position).get("dprice").toString());
				}
				
				float originalPriceFloat = 0.0F;
				if(snapUpList.get(position).get("price")!=null&&
						!snapUpList.get(position).get("price").equals("")&&
						Float.parseFloat(snapUpList.get(position).get("price").toString())!=0)
				{
					originalPriceFloat = Float.parseFloat(snapUpList.get(position).get("price").toString());
				}
				
				// With both non-zero, such as dprice 59.9 and price 99, 99 is struck through and
				// 59.9 is displayed. If either is zero, the struck price stays hidden and price
				// replaces dprice, so dprice 0 with price 99 shows 99.
				if(priceFloat!=0&&originalPriceFloat!=0)
				{
					viewHolder.originalPrice.setVisibility(View.VISIBLE);
					viewHolder.originalPrice.setText(context.getResources().getString(R.string.currency_symbol)+Constant.decimalFormat.format(originalPriceFloat));
					// Strike-through is added to the paint's other flags, so anti-aliasing stays.
					viewHolder.originalPrice.getPaint().setFlags(viewHolder.originalPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				}
				else
				{
					priceFloat = originalPriceFloat;
				}
				
				// 价格
				int integerPart = (int) Math.floor(priceFloat);
				// The integer and decimal parts go into separate views: for 59.9, floor gives 59
				// and floatTakeDecimal supplies the digits after the dot; a zero price shows 0.
				viewHolder.price.setText(priceFloat==0?"0":(""+integerPart));
				viewHolder.priceDecimal.setText("."+ServiceUtils.floatTakeDecimal(priceFloat,integerPart));
				
				//早抢剩余数量
				int balance = 0;
				// Truncated the same way as sales, so 3.0 gives 3.
				if(snapUpList.get(position).get("balance")!=null&&
						!snapUpList.get(position).get("balance").equals("")&&
						Float.parseFloat(snapUpList.get(position).get("balance").toString())!=0)
				{
					balance = (int)Float.parseFloat(snapUpList.get(position).get("balance").toString());
				}
				
				/**
				 * 是否有早抢
				 */
				if (balance > 0) {
					// With a balance, the row shows price plus balance when the price is positive,
					// or the balance alone when the price is zero.
					viewHolder.balanceLayout.setVisibility(View.VISIBLE);
					if (priceFloat > 0) {
						viewHolder.priceLayout.setVisibility(View.VISIBLE);
						viewHolder.addSign.setVisibility(View.VISIBLE);

					} else {
						viewHolder.priceLayout.setVisibility(View.GONE);
						viewHolder.addSign.setVisibility(View.GONE);
					}

					// 早抢剩余
					viewHolder.balance.setText(balance + "");

				} else {
					viewHolder.balanceLayout.setVisibility(View.GONE);
				}
				
				//促销服务信息
				if (snapUpList.get(position).get("cutmarketing") != null &&
						!snapUpList.get(position).get("cutmarketing").equals("")) {
					// cutmarketing is cast to a list of maps; a value of any other type fails this
					// cast.
					@SuppressWarnings("unchecked")
					ArrayList<LinkedHashTreeMap<String, Object>> cutSalesList = (ArrayList<LinkedHashTreeMap<String, Object>>) (snapUpList.get(position).get("cutmarketing"));
					if (cutSalesList != null && cutSalesList.size() != 0) {
						viewHolder.promotionFlow.setVisibility(View.VISIBLE);
						// Old tags are removed first because the flow layout is reused across rows
						// and rebinds.
						viewHolder.promotionFlow.removeAllViews();
						for (int s = 0; s < cutSalesList.size(); s++) {
							if (cutSalesList.get(s).get("marketing_name") != null &&
									!cutSalesList.get(s).get("marketing_name").equals("")) {
								String sMarketingName = cutSalesList.get(s).get("marketing_name").toString();
								// Inflated with the flow layout as parent to get its layout
								// params, but not attached, since addView below attaches it.
								View view = inflater.inflate(R.layout.goods_sales_promotion_item_textview2, viewHolder.promotionFlow, false);
								TextView the_type=(TextView) view.findViewById(R.id.the_type);
								String marketingType = "";
								if (cutSalesList.get(s).get("marketing_type") != null &&
										!cutSalesList.get(s).get("marketing_type").equals("")) {
									marketingType = cutSalesList.get(s).get("marketing_type").toString();
								}

								// Tag colour follows marketing_type: "3" is pink, "2" is yellow,
								// and anything else, missing included, uses the main tone.
								if (marketingType.equals("3")) {
									the_type.setBackgroundResource(R.drawable.gradient_ellipse_pink_background_bg);
								} else if (marketingType.equals("2")) {
									the_type.setBackgroundResource(R.drawable.gradient_ellipse_yellow_background_bg);
								}else{
									the_type.setBackgroundResource(R.drawable.gradient_ellipse_maintone_background_bg);
								}

								the_type.setText(sMarketingName);
								viewHolder.promotionFlow.addView(view);
							}
						}
					}
				}	
				
				//设置时间倒计时
				if (snapUpList.get(position).get("start")!= null&&
						!snapUpList.get(position).get("start").equals("")&&
						Float.parseFloat(snapUpList.get(position).get("start").toString())> 0&&
						snapUpList.get(position).get("end")!= null&&
						!snapUpList.get(position).get("end").equals("")&&
						Float.parseFloat(snapUpList.get(position).get("end").toString())> 0) {
					// Both times must parse as positive numbers; spaces are removed before
					// Long.parseLong, and the start value is passed as the third argument under
					// the name currentTimeMillis.
					String start = snapUpList.get(position).get("start").toString().replace(" ", "");
					String end = snapUpList.get(position).get("end").toString().replace(" ", "");
					long currentTimeMillis = Long.parseLong(start);
					long end_time = Long.parseLong(end);
					
					String start_early = StartSnapUpListActivity.this.getResources().getString(R.string.limit_start_time);
					String the_early = StartSnapUpListActivity.this.getResources().getString(R.string.limit_time);
					String ending_soon = StartSnapUpListActivity.this.getResources().getString(R.string.ended);
					String start_soon = StartSnapUpListActivity.this.getResources().getString(R.string.start_soon);
					String the_quick_buying = StartSnapUpListActivity.this.getResources().getString(R.string.the_quick_buying);
					// ending_soon and end_the_early both read R.string.ended.
					String end_the_early = StartSnapUpListActivity.this.getResources().getString(R.string.ended);
					
					// Called on each bind with a 1000 ms step and the row's status, button and
					// day, hour, minute and second views.
					StartEarlyTimeCounterUtil.setTimeCounter(
							StartSnapUpListActivity.this, 
							1000, 
							currentTimeMillis, 
							end_time, 
							viewHolder.earlyStatus,
							start_early, 
							the_early, 
							ending_soon, 
							viewHolder.snappedButton,
							start_soon, 
							the_quick_buying, 
							end_the_early,
							null,
							viewHolder.earlyDay,
							viewHolder.dayText,
							viewHolder.earlyHour, 
							viewHolder.earlyMinute,
							viewHolder.earlySecond);
				}
				else
				{
					// Without valid times, the countdown reads 00 and the snap button is disabled.
					viewHolder.earlyDay.setVisibility(View.GONE);
					viewHolder.dayText.setVisibility(View.GONE);
					
					viewHolder.earlyDay.setText("00");
					viewHolder.earlyHour.setText("00");
					viewHolder.earlyMinute.setText("00");
					viewHolder.earlySecond.setText("00");

					viewHolder.snappedButton.setEnabled(false);

				}	
				
				//立即抢购事件
				viewHolder.snappedButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					@Instrumented
					public void onClick(View v) {
						VdsAgent.onClick(this, v);
						ServiceUtils.ButtonClickZoomInAnimation(v, 0.85f);

						// Needs a gid, then a non-empty token in Database.USER_MAP, to add one
						// unit to the cart; without a token, the login screen opens instead.
						if (snapUpList.get(position).get("gid") != null && !snapUpList.get(position).get("gid").equals("")) {
							
							if (Database.USER_MAP != null && !Database.USER_MAP.equals("") && Database.USER_MAP.get("token") != null && !Database.USER_MAP.get("token").equals("")) {
								JoinShoppingCartUtils.getGoodsDetailJoinSCart(
										context,
										start_snapup_lay,
										snapUpList.get(position).get("gid").toString(),
										1, "", null,
										"2");
							} else {
								Intent intent = new Intent(context, LoginActivity.class);
								context.startActivity(intent);
							}
						}
					}
				});

				viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					@Instrumented
					public void onClick(View v) {
						VdsAgent.onClick(this, v);
						ServiceUtils.ButtonClickZoomInAnimation(v, 0.95f);
						// gid is converted with toString directly here, so each tapped row needs a
						// non-null gid.
						AdverJumpUtils.getGoodsDetalsJumpUtils(context, snapUpList
								.get(position).get("gid").toString(), "StartSnapUp", "");
					}
				});
			}
			
			return convertView;
		}

		class ViewHolder {
			
			/**
			 * Holds one row's child views so that getView looks them up once per inflated row.
			 */
			public RelativeLayout itemLayout;
			
			//商品图片
			public ImageView picture;
			
			//商品titile
			public TextView describe;
			
			//原价
			public TextView originalPrice;
			
			//销量
			public TextView saleAmount;
			
			//抢购按钮
			public TextView snappedButton;
			
			//促销布局
			public FlowLayout promotionFlow;
			
			//价格
			public LinearLayout priceLayout;
			public LinearLayout balanceLayout;
			public TextView price;
			public TextView priceDecimal;
			public TextView addSign;
			public TextView balance;
			
			//早抢状态及时间
			public TextView earlyStatus;
			public TextView earlyDay;
			public TextView dayText;
			public TextView earlyHour;
			public TextView earlyMinute;
			public TextView earlySecond;
		}

	}

	
}
