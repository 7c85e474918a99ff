/*
 * Renders a flash-sale column inside a LinearLayout in one of three layouts, chosen by the "mid"
 * value of the "next" map passed to setPosition. Style 108 shows every goods item in a horizontal
 * list through GoodsAdapter, while 107 and 109 show only the first item in a single card.
 * setPosition clears the old state, reads the map, builds the layout and starts a Handler that
 * ticks once per second. Each tick refreshes the item views through initGoodsData, which fills
 * names, prices, sales and the countdown and wires the click actions. Message 2, through the
 * stopThread flag it sets, ends the ticking, and attaching and detaching the view resume and pause
 * it.
 */
package com.belrerel.store.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrerel.store.common.util.StartEarlyTimeCounterUtil;
import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store.constant.Constant;
import com.belrerel.store.constant.Database;
import com.belrerel.store.sdk.publicmethod.AdverJumpUtils;
import com.belrerel.store.sdk.publicmethod.JoinShoppingCartUtils;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.LoginActivity;
import com.belrerel.store.ui.activity.StartSnapUpListActivity;
import com.belrerel.store.ui.view.controls.HorizontalListView;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

//限时抢购 新版（限时秒 限时抢）
@SuppressLint({ "NewApi","InflateParams","HandlerLeak" })
public class ColumnViewEarlyStartNewStyle extends LinearLayout{
	// The card inflated for the current style; setPosition adds it to view_layout once it has been
	// built.
	private View view_style_lay;
	private Context context;
	// Container from column_layout that holds the style card; initView empties it, and so does
	// each setPosition call.
	private LinearLayout view_layout;
	
	// The "next" map taken from the map given to setPosition; it holds "mid" and "goodsList".
	private LinkedHashTreeMap<String, Object> styleMap = null;
	// Goods items from "goodsList"; the 108 adapter, its item click and the 107 and 109 ticks all
	// read from it.
	private ArrayList<LinkedHashTreeMap<String, Object>> styleLIST = null;
	private GoodsAdapter adapter;
	// Drives the once-a-second refresh: message 1 refreshes and reschedules itself, message 2 sets
	// stopThread. Each initView for 107, 108 or 109 replaces it.
	private Handler handler_time; 
	// Once true, a pending message 1 does nothing and the tick chain ends until setPosition sets
	// it back to false.
	private boolean stopThread = false;
	// List handed on to the HorizontalListView through setListView for style 108.
	private ListView homeListview;
	
	// Each constructor only inflates the empty container; content appears after setPosition.
	public ColumnViewEarlyStartNewStyle(Context context)
	{
		super(context);
		this.context = context;
		initView(context);
	}
	
	public ColumnViewEarlyStartNewStyle(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		initView(context);
	}

	public ColumnViewEarlyStartNewStyle(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		this.context = context;
		initView(context);
	}
	
	//初始化布局
	private void initView(Context context){
		// Inflating with this as root attaches column_layout directly to this view, so
		// view_style_layout can be found on this.
		LayoutInflater.from(context).inflate(R.layout.column_layout, this);
		view_layout = (LinearLayout)this.findViewById(R.id.view_style_layout);
		view_layout.setVisibility(VISIBLE);
		view_layout.removeAllViews();
	}
	
	// Builds the card for styleId and starts its ticking. It is called only from setPosition when
	// styleLIST has at least one item, so the item-0 reads in the 107 and 109 ticks have data.
	private void initView(Context context, int styleId, String styleText){
		//限时抢购 样式一 限时秒（横向展示）
		if(styleId == 108){
			view_style_lay = LayoutInflater.from(context).inflate(R.layout.column_item_lay_earlystart_newstyle2, null);
			
			TextView the_earlystart = (TextView)view_style_lay.findViewById(R.id.the_earlystart);
			
			HorizontalListView horizontalListView = (HorizontalListView) view_style_lay.findViewById(R.id.myhsrollview);
			
			//初始化标题
			the_earlystart.setText(styleText);
			
			//显示倒计时 一秒更新一次
			handler_time = new Handler(){
	            @Override
	            public void handleMessage(Message msg) {
	                switch (msg.what) {
	                // For 108 a tick is just notifyDataSetChanged: the list calls getView again
	                // for the shown items, getView runs initGoodsData on each, and so every
	                // countdown on screen is redrawn.
	                case 1:
	                	if(!stopThread){
	                		if(adapter != null)
	                			adapter.notifyDataSetChanged();
	                		else
	                			handler_time.sendEmptyMessage(2);
	                		
	                		// The next tick is queued even after a 2 was sent above; message 2 is
	                		// queued with no delay, so it runs first and the delayed 1 then finds
	                		// stopThread true and stops.
	                		handler_time.sendEmptyMessageDelayed(1, 1000);
	                	}
	                    break;
	                case 2:  //结束
	                	// stopThread is shared by every style and is reset to false by each
	                	// setPosition call before the new handler is built.
	                	stopThread = true;
	                	break;
	                default:
	                    break;
	                }
	            }
	        };
	        
	        // The adapter gets this same handler, so an empty list inside the adapter can end the
	        // ticking with message 2.
	        adapter = new GoodsAdapter(styleLIST, styleId, handler_time);
			horizontalListView.setAdapter(adapter);
			
			horizontalListView.setListView(homeListview);
			// Tapping an item with a non-empty "gid" plays a 0.95 zoom on the tapped view and
			// opens that item's detail page; items with no gid ignore the tap.
			horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			  @Override
			  @Instrumented
			  public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3){
				  VdsAgent.onItemClick(this, arg0, arg1, arg2, arg3);
				  //跳转到商品详情页
				  if(styleLIST.get(arg2).get("gid") != null && !styleLIST.get(arg2).get("gid").equals("")){
					  ServiceUtils.ButtonClickZoomInAnimation(arg1, 0.95F);
					  AdverJumpUtils.getGoodsDetalsJumpUtils(context, styleLIST.get(arg2).get("gid").toString(), "", "");
				  }
			  }
          });
	        
			// Starts the first tick at once rather than after a second, so the list is filled
			// before the first delay.
			handler_time.sendEmptyMessage(1);
		}
		//限时抢购 样式二 限时秒（单列展示）和样式一 限时抢 简版
		else{
			//限时抢购标题（限时抢）
			if(styleId == 107){
				// Style 107 is a single card showing item 0 of styleLIST, with the title set from
				// styleText.
				view_style_lay = LayoutInflater.from(context).inflate(R.layout.column_item_lay_earlystart_newstyle1, null);
				
				TextView the_earlystart = (TextView)view_style_lay.findViewById(R.id.the_earlystart);
				TextView more_goods_tv = (TextView)view_style_lay.findViewById(R.id.more_goods_tv);
				
				ImageView goods_image = (ImageView)view_style_lay.findViewById(R.id.goods_image);
				TextView goods_content = (TextView)view_style_lay.findViewById(R.id.goods_content);
				TextView price = (TextView)view_style_lay.findViewById(R.id.price);
				TextView old_price = (TextView)view_style_lay.findViewById(R.id.old_price);
				TextView sales_volume = (TextView)view_style_lay.findViewById(R.id.sales_volume);
				TextView sales_promotion_textview = (TextView)view_style_lay.findViewById(R.id.sales_promotion_textview);
				
				TextView quick_buying_btn = (TextView)view_style_lay.findViewById(R.id.quick_buying_btn);
				
				TextView start_early_status = (TextView)view_style_lay.findViewById(R.id.start_early_status);
				TextView start_early_day = (TextView)view_style_lay.findViewById(R.id.start_early_day);
				TextView day_tv = (TextView)view_style_lay.findViewById(R.id.day_tv);
				TextView start_early_hour = (TextView)view_style_lay.findViewById(R.id.start_early_hour);
				TextView start_early_minute = (TextView)view_style_lay.findViewById(R.id.start_early_minute);
				TextView start_early_second = (TextView)view_style_lay.findViewById(R.id.start_early_second);
				
				//初始化标题
				the_earlystart.setText(styleText);
				
				//显示倒计时 一秒更新一次
				handler_time = new Handler(){
		            @Override
		            public void handleMessage(Message msg) {
		                switch (msg.what) {
		                case 1:
		                	if(!stopThread){
		                		// Queueing the next tick before initGoodsData matters: if item 0
		                		// has no valid start and end, initGoodsData sends message 2, which
		                		// runs before this delayed 1, so stopThread is true by then and
		                		// the chain ends. Example: start "0" fails the > 0 test, 2 is
		                		// sent, and one second later the pending 1 does nothing.
		                		handler_time.sendEmptyMessageDelayed(1, 1000);
		                		// Passes null for the progress bar and the quick-buy image, so
		                		// initGoodsData takes its no-progress-bar sales branch and sets
		                		// only the quick-buy button listener.
		                		initGoodsData(styleLIST, 0, styleId, more_goods_tv, goods_image, goods_content, price, 
		                				old_price, sales_volume, sales_promotion_textview, null, 
		                				quick_buying_btn, null, start_early_status, start_early_day, day_tv, start_early_hour, 
		                				start_early_minute, start_early_second, handler_time);
		                	}
		                    
		                    break;
		                case 2:  //结束
		                	stopThread = true;
		                	break;
		                default:
		                    break;
		                }
		            }
		        };
				handler_time.sendEmptyMessage(1);
			}
			
			//限时抢购标题 简版
			else if(styleId == 109){
				// Style 109 is the short card: no title view is looked up, so styleText is not
				// shown, and a progress bar is passed in.
				view_style_lay = LayoutInflater.from(context).inflate(R.layout.column_item_lay_earlystart_newstyle3, null);
				
				TextView more_goods_tv = (TextView)view_style_lay.findViewById(R.id.more_goods_tv);
				
				ImageView goods_image = (ImageView)view_style_lay.findViewById(R.id.goods_image);
				TextView goods_content = (TextView)view_style_lay.findViewById(R.id.goods_content);
				TextView price = (TextView)view_style_lay.findViewById(R.id.price);
				TextView old_price = (TextView)view_style_lay.findViewById(R.id.old_price);
				TextView sales_volume = (TextView)view_style_lay.findViewById(R.id.sales_volume);
				TextView sales_promotion_textview = (TextView)view_style_lay.findViewById(R.id.sales_promotion_textview);
				ProgressBar progress_bar = (ProgressBar)view_style_lay.findViewById(R.id.progress_bar);
				
				TextView quick_buying_btn = (TextView)view_style_lay.findViewById(R.id.quick_buying_btn);
				
				TextView start_early_status = (TextView)view_style_lay.findViewById(R.id.start_early_status);
				TextView start_early_day = (TextView)view_style_lay.findViewById(R.id.start_early_day);
				TextView day_tv = (TextView)view_style_lay.findViewById(R.id.day_tv);
				TextView start_early_hour = (TextView)view_style_lay.findViewById(R.id.start_early_hour);
				TextView start_early_minute = (TextView)view_style_lay.findViewById(R.id.start_early_minute);
				TextView start_early_second = (TextView)view_style_lay.findViewById(R.id.start_early_second);
				
				//显示倒计时 一秒更新一次
				handler_time = new Handler(){
		            @Override
		            public void handleMessage(Message msg) {
		                switch (msg.what) {
		                case 1:
		                	if(!stopThread){
		                		// Same order as style 107: next tick first, then the refresh that
		                		// may send message 2 to stop it.
		                		handler_time.sendEmptyMessageDelayed(1, 1000);
		                		initGoodsData(styleLIST, 0, styleId, more_goods_tv, goods_image, goods_content, price, 
		                				old_price, sales_volume, sales_promotion_textview, progress_bar, 
		                				quick_buying_btn, null, start_early_status, start_early_day, day_tv, start_early_hour, 
		                				start_early_minute, start_early_second, handler_time);
		                	}
		                    
		                    break;
		                case 2:  //结束
		                	stopThread = true;
		                	break;
		                default:
		                    break;
		                }
		            }
		        };
				handler_time.sendEmptyMessage(1);
			}
		}
	}

	/**
	 * 设置数据
	 * @param styleMap
	 * @param position
	 * @param listView
	 */
	public void setPosition(LinkedHashTreeMap<String, Object> styleMap, int position, ListView listView) {
		// Stored before any card is built because initView for 108 reads homeListview.
		this.homeListview = listView;
		view_layout.removeAllViews();
		// Drops every pending tick of the old handler, so the old chain stops refreshing its views
		// when the view is reused for another column.
		if(handler_time != null)
			handler_time.removeCallbacksAndMessages(null);
		handler_time = null;
		// Reset before initView builds a new handler; without it a column that stopped earlier
		// would never tick again.
		stopThread = false;
		this.styleMap = null;
		this.styleLIST = null;
		
		if(styleMap != null && styleMap.size() != 0){
			// Default title, replaced by "mname" when that value is present and not empty.
			String title = context.getResources().getString(R.string.limit_buy_goods2);
			if(styleMap.get("mname") != null && !styleMap.get("mname").equals("")){
				title = styleMap.get("mname").toString();
			}
			
			// this.styleMap and this.styleLIST are only set when the new map has "next" or
			// "goodsList". A map lacking them leaves them null.
			if(styleMap.get("next") != null && !styleMap.get("next").equals(""))
				this.styleMap = (LinkedHashTreeMap<String, Object>) styleMap.get("next");
			
			// An empty or missing "next" map leaves the container empty; the view then only gets
			// invalidated.
			if(this.styleMap != null && this.styleMap.size() != 0){
				if(this.styleMap.get("goodsList") != null && !this.styleMap.get("goodsList").equals(""))
					this.styleLIST = (ArrayList<LinkedHashTreeMap<String, Object>>) this.styleMap.get("goodsList");
				
				if(this.styleMap.get("mid") != null && !this.styleMap.get("mid").equals("")){
					// Parsing through Float accepts a number stored as decimal text, so "108.0"
					// becomes 108; a plain "108" gives the same.
					int style_id = (int) Float.parseFloat(this.styleMap.get("mid").toString());
					
					// The style layout is only built, and added below, when there is at least one
					// goods item. initGoodsData reads item 0 with no bounds check.
					if(this.styleLIST != null && this.styleLIST.size() != 0)
						initView(context, style_id, title);
					
					//设置间隔
					if(position < 2){
						// The first two positions get no top gap; later ones get 8 dp, converted
						// to pixels for the current screen density.
						ServiceUtils.setMargins(view_layout, 0, 0, 0, 0);
					}else{
						ServiceUtils.setMargins(view_layout, 0, ServiceUtils.dip2px(context, 8.0F), 0, 0);
					}
			        
					// The card is added only for a non-empty goods list, the same test that
					// decided whether initView ran.
					if(this.styleLIST != null && this.styleLIST.size() != 0 && view_style_lay != null)
						this.view_layout.addView(view_style_lay);
				}
			}
		}
		invalidate();
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Resumes ticking when the view returns to the window. Removing pending 1 messages first
		// keeps it to one chain: if a delayed 1 were still queued, the new send would otherwise
		// start a second, parallel chain.
		if(handler_time != null && !stopThread){
			handler_time.removeMessages(1);
			handler_time.sendEmptyMessage(1);
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Clears all pending messages so the handler stops while off screen; stopThread is left as
		// is, so onAttachedToWindow can restart a running countdown.
		if(handler_time != null)
			handler_time.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}
	
	/**
	 * 设置数据实体 (动态)
	 * @param goodsList
	 * @param position
	 */
	private void initGoodsData(ArrayList<LinkedHashTreeMap<String, Object>> goodsList,
			int position, int styleId, TextView more_goods_tv, ImageView goods_image, TextView goods_content, TextView price, 
			TextView old_price, TextView sales_volume, TextView sales_promotion_textview, ProgressBar progress_bar, 
			TextView quick_buying_btn, ImageView quick_buying_img, TextView start_early_status, TextView start_early_day, 
			TextView day_tv, TextView start_early_hour, TextView start_early_minute, TextView start_early_second, final Handler handler_time){
		
		// Fills one item's views from goodsList.get(position). It runs on every tick, so each step
		// must give the same result when repeated. The promotion label is always hidden.
		sales_promotion_textview.setVisibility(View.GONE);
		
		// A missing or empty "gname" leaves whatever text the view already had.
		if(goodsList.get(position).get("gname") != null && !goodsList.get(position).get("gname").equals(""))
			goods_content.setText(goodsList.get(position).get("gname").toString());
		
		String img_Url = "";
		if(goodsList.get(position).get("gimg") != null && !goodsList.get(position).get("gimg").equals(""))
			img_Url = goodsList.get(position).get("gimg").toString();
		// The URL is kept in the view's tag, so the image loads only when the URL changes; on a
		// tick with the same URL the tag matches and no reload starts. A missing "gimg" uses an
		// empty URL.
		if(!img_Url.equals(goods_image.getTag())){
			goods_image.setTag(img_Url);
			ImageLoader.setPicture(img_Url, goods_image, ImageView.ScaleType.CENTER_CROP);
		}
		
		// 显示原价格
		float oldPrice = 0;
		// A missing, empty or zero "dprice" or "price" ends as 0, which then formats through
		// Constant.decimalFormat.
		if(goodsList.get(position).get("dprice") != null && !goodsList.get(position).get("dprice").equals("") && Float.parseFloat(goodsList.get(position).get("dprice").toString()) != 0){
			oldPrice = Float.parseFloat(goodsList.get(position).get("dprice").toString());
		}  
		
		float sellPrice = 0;
		if(goodsList.get(position).get("price") != null && !goodsList.get(position).get("price").equals("") && Float.parseFloat(goodsList.get(position).get("price").toString()) != 0){  
			sellPrice = Float.parseFloat(goodsList.get(position).get("price").toString());
		}
		
		// The main price field shows "dprice"; style 108 shows it without the currency symbol, 107
		// and 109 with it.
		if(styleId == 108){
			price.setText(Constant.decimalFormat.format(oldPrice));
		}else{
			price.setText(context.getResources().getString(R.string.currency_symbol) + Constant.decimalFormat.format(oldPrice));
		}
		
		// The struck-through field shows "price". The strike flag is ORed in, so setting it on
		// every tick keeps the other paint flags and changes nothing after the first time.
		old_price.setText(context.getResources().getString(R.string.currency_symbol) + Constant.decimalFormat.format(sellPrice));
		//中间带横线样式
		old_price.getPaint().setFlags(old_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		
		//限时秒和简版 显示进度条
		if(progress_bar != null && (styleId == 108 || styleId == 109)){
			// Progress bar branch: "inventory" is the bar maximum and "sales" the progress, e.g.
			// inventory 50 and sales 20 fill the bar to 20 of 50. With no "sales" the bar keeps
			// its visibility and the sales text is not set.
			if(goodsList.get(position).get("inventory") != null && !goodsList.get(position).get("inventory").equals("")){
				progress_bar.setMax(Integer.parseInt(goodsList.get(position).get("inventory").toString()));//设置最大值
				
				if(goodsList.get(position).get("sales") != null && !goodsList.get(position).get("sales").equals("")){
					String sales = goodsList.get(position).get("sales").toString();
					// Style 109 uses the sold_goods1 prefix, style 108 uses sold_goods; both end
					// with amount_piece.
					if(styleId == 109){
						sales_volume.setText(context.getResources().getString(R.string.sold_goods1) + sales + context.getResources().getString(R.string.amount_piece));
					}else{
						sales_volume.setText(context.getResources().getString(R.string.sold_goods) + sales + context.getResources().getString(R.string.amount_piece));
					}
					progress_bar.setProgress(Integer.parseInt(sales)); //设置销量值
					progress_bar.setVisibility(View.VISIBLE);
				}
			}
		}
		//无进度条或限时抢
		else if((progress_bar == null || styleId == 107)){
			// Style 107, or any item whose layout has no progress bar, shows only the sales text.
			if(goodsList.get(position).get("sales") != null && !goodsList.get(position).get("sales").equals("")){
				String sales = goodsList.get(position).get("sales").toString();
				sales_volume.setText(context.getResources().getString(R.string.sold_goods) + sales + context.getResources().getString(R.string.amount_piece));
			}
		}
		
		//倒计时
		if(goodsList != null && goodsList.size() != 0 
				&& goodsList.get(position).get("start") != null && !goodsList.get(position).get("start").equals("") && Float.parseFloat(goodsList.get(position).get("start").toString()) > 0
				&& goodsList.get(position).get("end") != null && !goodsList.get(position).get("end").equals("") && Float.parseFloat(goodsList.get(position).get("end").toString()) > 0){
			
			// The countdown runs only when "start" and "end" both parse above 0; spaces are
			// removed before they are read as long values.
			String startTime = goodsList.get(position).get("start").toString().replace(" ", "");
			String endTime = goodsList.get(position).get("end").toString().replace(" ", "");
			
			long start_time = Long.parseLong(startTime);
			long end_time = Long.parseLong(endTime);
			
			String limit_start_time = getResources().getString(R.string.limit_start_time);
			String limit_time = getResources().getString(R.string.limit_time);
			String ended = getResources().getString(R.string.ended);
			
			String start_soon = getResources().getString(R.string.start_soon);
			String the_quick_buying = getResources().getString(R.string.the_quick_buying);
			String ended1 = getResources().getString(R.string.ended);
			
			// Hands the two times, the style and the label strings to
			// StartEarlyTimeCounterUtil.setTimeCounter, along with the status, button and digit
			// views. Either quick_buying_btn or quick_buying_img is null, depending on the style.
			StartEarlyTimeCounterUtil.setTimeCounter(context, styleId, start_time, end_time, start_early_status, limit_start_time, limit_time, ended, 
					quick_buying_btn, start_soon, the_quick_buying, ended1, quick_buying_img, start_early_day, 
					day_tv, start_early_hour, start_early_minute, start_early_second);
		}else{
			// No valid times: message 2 stops the ticking for 107 and 109, while a 108 item
			// without times leaves the list refresh running.
			if(handler_time != null){
				handler_time.sendEmptyMessage(2);
			}
			
			// Hides the day part and sets the digits to zero, so the card shows an empty
			// countdown.
			start_early_day.setVisibility(View.GONE);
        	day_tv.setVisibility(View.GONE);
        	
            start_early_day.setText("0");
            start_early_hour.setText("00");
            start_early_minute.setText("00");
            start_early_second.setText("00");
		}
		
		
		//加入购物车
		if(quick_buying_img != null && styleId == 108){
			// Set only for 108 list items, which pass their quick-buy image. Like the other
			// listeners here it is set again on every tick, each time replacing the one before.
			quick_buying_img.setOnClickListener(new View.OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					ServiceUtils.ButtonClickZoomInAnimation(v, 0.85F);
					if(goodsList.get(position).get("gid") != null && !goodsList.get(position).get("gid").equals("")){
						// A missing user map or an empty "token" sends the user to LoginActivity
						// instead of adding the item; with a token present, the item's "gid" goes
						// to JoinShoppingCartUtils.
						if(Database.USER_MAP == null || Database.USER_MAP.equals("") 
								|| Database.USER_MAP.get("token") == null || Database.USER_MAP.get("token").equals("")){
			            	Intent intent = new Intent(context, LoginActivity.class);
			            	context.startActivity(intent);
			        	}else{
			        		JoinShoppingCartUtils.getGoodsDetailJoinSCart(context, view_layout, goodsList.get(position).get("gid").toString(), 1, "", null, "2");
						}
					}
				}
			});
		}
		
		//加入购物车
		if(quick_buying_btn != null && ((styleId == 107 || styleId == 109))){
			// Same add-to-cart rule for the quick-buy button, which only styles 107 and 109 pass
			// in.
			quick_buying_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					ServiceUtils.ButtonClickZoomInAnimation(v, 0.85F);
					if(goodsList.get(position).get("gid") != null && !goodsList.get(position).get("gid").equals("")){
						if(Database.USER_MAP == null || Database.USER_MAP.equals("") 
								|| Database.USER_MAP.get("token") == null || Database.USER_MAP.get("token").equals("")){
			            	Intent intent = new Intent(context, LoginActivity.class);
			            	context.startActivity(intent);
			        	}else{
			        		JoinShoppingCartUtils.getGoodsDetailJoinSCart(context, view_layout, goodsList.get(position).get("gid").toString(), 1, "", null, "2");
						}
					}
				}
			});
		}
		
		//更多商品
		if(more_goods_tv != null && ((styleId == 107 || styleId == 109))){
			// The more-goods link opens StartSnapUpListActivity; no item data is passed.
			more_goods_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					Intent intent = new Intent();
			    	intent.setClass(context, StartSnapUpListActivity.class);
			    	context.startActivity(intent);
				}
			});
		}
		
		//点击整个栏目
		if(view_style_lay != null && (styleId == 107 || styleId == 109)){
			// Tapping anywhere on the 107 or 109 card opens the detail page of the item shown,
			// when it has a "gid".
			view_style_lay.setOnClickListener(new View.OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					ServiceUtils.ButtonClickZoomInAnimation(v, 0.95F);
					//跳转到商品详情页
					if(goodsList.get(position).get("gid") != null && !goodsList.get(position).get("gid").equals("")){
						AdverJumpUtils.getGoodsDetalsJumpUtils(context, goodsList.get(position).get("gid").toString(), "", "");
					}
				}
			});
		}
	}
	
	// List adapter for style 108; the outer initGoodsData fills each row, so rows and single cards
	// share one set of display rules.
	class GoodsAdapter extends BaseAdapter {

		private LayoutInflater inflater = null;
		private ArrayList<LinkedHashTreeMap<String, Object>> goodsList;
		private int styleId;
		private Handler handler;
		
		/**
		 * Holds the row's views so a recycled row skips findViewById; it is stored as the row's
		 * tag.
		 */
		class ViewHolder {
			public LinearLayout itemLayout;
			public ImageView goodsImage, quickBuyingImage;
			public TextView goodsContent, price, oldPrice, salesVolume, salesPromotion;
			public ProgressBar progressBar;
			//倒计时文字
			public TextView startEarlyStatus, startEarlyDay, dayTv, startEarlyHour, startEarlyMinute, startEarlySecond;
		}

		public GoodsAdapter(ArrayList<LinkedHashTreeMap<String, Object>> goodsList, int styleId, Handler handler) {
			this.goodsList = goodsList;
			this.styleId = styleId;
			this.handler = handler;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the list shows no rows.
			return goodsList != null ? goodsList.size() : 0;
		}
		@Override
		public Object getItem(int position) {
			return goodsList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			
			// A new row is inflated only when the list has none to reuse; otherwise the holder
			// comes back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				
				convertView = inflater.inflate(R.layout.column_item_lay_earlystart_newstyle2_item, null);
				holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.earlystart_column_item_lay2);
				holder.goodsImage = (ImageView) convertView.findViewById(R.id.goods_image);
				holder.goodsContent = (TextView) convertView.findViewById(R.id.goods_content);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				holder.oldPrice = (TextView) convertView.findViewById(R.id.old_price);
				holder.salesVolume = (TextView) convertView.findViewById(R.id.sales_volume);
				holder.salesPromotion = (TextView) convertView.findViewById(R.id.sales_promotion_textview);
				holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress_bar);
				
				holder.quickBuyingImage = (ImageView) convertView.findViewById(R.id.quick_buying_img);
				
				holder.startEarlyStatus = (TextView) convertView.findViewById(R.id.start_early_status);
				holder.startEarlyDay = (TextView) convertView.findViewById(R.id.start_early_day);
				holder.dayTv = (TextView) convertView.findViewById(R.id.day_tv);
				holder.startEarlyHour = (TextView) convertView.findViewById(R.id.start_early_hour);
				holder.startEarlyMinute = (TextView) convertView.findViewById(R.id.start_early_minute);
				holder.startEarlySecond = (TextView) convertView.findViewById(R.id.start_early_second);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			if(goodsList != null && goodsList.size() != 0){
				
				// Rows pass no more-goods link, no quick-buy button and a null handler, so only
				// the quick-buy image gets a listener and initGoodsData cannot end the ticking
				// from a row.
				initGoodsData(goodsList, position, styleId, null, holder.goodsImage, holder.goodsContent, holder.price, holder.oldPrice, 
						holder.salesVolume, holder.salesPromotion, holder.progressBar, null, holder.quickBuyingImage, holder.startEarlyStatus, 
						holder.startEarlyDay, holder.dayTv, holder.startEarlyHour, holder.startEarlyMinute, holder.startEarlySecond, null);
			
			}else{
				// With no goods data the adapter asks the handler to end the ticking.
				if(handler != null)
					handler.sendEmptyMessage(2);
			}
			
			return convertView;
		}
	}
	
}
