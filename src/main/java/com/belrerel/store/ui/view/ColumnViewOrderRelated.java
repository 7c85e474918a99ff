/*
 * Renders an order shortcut row with five tappable cells and count badges. The constructors
 * inflate column_layout and keep its view_style_layout as an empty container. setPosition reads
 * "mid" from the nested "next" map, inflates one of two row layouts into that container, attaches
 * a TabClickListener to each cell and calls setSignOnDisplay. When Database.USER_MAP holds a
 * token, getOrderNumTask requests order counts and fills three badges from the reply; otherwise
 * every badge stays hidden. Taps go through setTabSelection to startIntent or
 * CommentWaitListActivity, and the login screen opens when no token is present.
 */
package com.belrerel.store.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetMapTask;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.LoginActivity;
import com.belrerel.store.ui.activity.MyOrderActivity;
import com.belrerel.store.ui.activity.goods.CommentWaitListActivity;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;

/**
 * 风格 订单相关 
 */
@SuppressLint({ "NewApi", "InflateParams" })
public class ColumnViewOrderRelated extends LinearLayout {
	private LinearLayout mycenter_head;
	private ImageView the_all_orders;
	private TextView all_orders;
	private ImageView the_pending_payment;
	private TextView pending_payment;
	private ImageView the_tobe_shipped;
	private TextView  tobe_shipped;
	private ImageView the_already_shipped;
	private TextView already_shipped;
	private ImageView the_return_goods;
	private TextView return_goods;
	// The badge fields are bound in initView(Context,int) and start INVISIBLE; only
	// pending_payment_num, tobe_shipped_num and already_shipped_num are ever updated from the
	// count reply.
	private TextView all_orders_num;//全部订单数量
	private TextView pending_payment_num;//待付款订单数量
	private TextView tobe_shipped_num;//待评价订单数量
	private TextView already_shipped_num;//待收货订单数量
	private TextView return_goods_num;//退货订单数量
	// Holds the most recently inflated row. It stays null until setPosition finds a usable "mid",
	// and both setPosition and setSignOnDisplay return early while it is null.
	private View view_style_lay;
	private LinearLayout view_layout;//包含整体的布局
	private LinearLayout the_all_orders_lay;//全部订单
	private LinearLayout the_pending_payment_lay;//待付款订单
	private LinearLayout the_tobe_shipped_lay;//待评价订单
	private LinearLayout the_already_shipped_lay;//待收货订单
	private LinearLayout the_return_goods_lay;//退货订单
	private LinkedHashTreeMap<String, Object> styleMap = null;
	private Context context;
	
	public ColumnViewOrderRelated(Context context) {
		super(context);
		this.context=context;
		initView(context);
	}
	public ColumnViewOrderRelated(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		initView(context);
	}
	public ColumnViewOrderRelated(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
		initView(context);
	}
	/**
	 * 视图的初始化 找控件ID
	 * @param context Activity实例
	 */
	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.column_layout, this);
		view_layout = (LinearLayout) findViewById(R.id.view_style_layout);
		view_layout.setVisibility(View.VISIBLE);
		// Empties the container that column_layout provides, so it holds only the row that
		// setPosition adds.
		view_layout.removeAllViews();
	}
	/**
	 * 视图的初始化 找控件ID
	 * @param context Activity实例
	 */
	private void initView(Context context,int mid) {
		// The row is inflated with a null root and stays detached until setPosition adds it. Mid
		// 84 selects column_lay_order_related2 and any other value the default layout. Every call
		// rebinds all cell and badge fields to the views of the new row.
		if(mid ==84){
			view_style_lay = LayoutInflater.from(context).inflate(R.layout.column_lay_order_related2, null);
		}else{
			view_style_lay = LayoutInflater.from(context).inflate(R.layout.column_lay_order_related, null);
		}
		mycenter_head = (LinearLayout) view_style_lay.findViewById(R.id.mycenter_head);
		//点击跳转
		the_all_orders_lay = (LinearLayout) view_style_lay.findViewById(R.id.the_all_orders_lay);//点击区域
		the_all_orders = (ImageView) view_style_lay.findViewById(R.id.the_all_orders);
		all_orders = (TextView) view_style_lay.findViewById(R.id.all_orders);
		the_pending_payment_lay = (LinearLayout) view_style_lay.findViewById(R.id.the_pending_payment_lay);//点击区域
		the_pending_payment = (ImageView) view_style_lay.findViewById(R.id.the_pending_payment);
		pending_payment = (TextView) view_style_lay.findViewById(R.id.pending_payment);
		the_tobe_shipped_lay = (LinearLayout) view_style_lay.findViewById(R.id.the_tobe_shipped_lay);//点击区域
		the_tobe_shipped = (ImageView) view_style_lay.findViewById(R.id.the_tobe_shipped);
		tobe_shipped = (TextView) view_style_lay.findViewById(R.id.tobe_shipped);
		the_already_shipped_lay = (LinearLayout) view_style_lay.findViewById(R.id.the_already_shipped_lay);//点击区域
		the_already_shipped = (ImageView) view_style_lay.findViewById(R.id.the_already_shipped);
		already_shipped = (TextView) view_style_lay.findViewById(R.id.already_shipped);
		the_return_goods_lay = (LinearLayout) view_style_lay.findViewById(R.id.the_return_goods_lay);//点击区域
		the_return_goods = (ImageView) view_style_lay.findViewById(R.id.the_return_goods);
		return_goods = (TextView) view_style_lay.findViewById(R.id.return_goods);
		//数量显示
		all_orders_num = (TextView) view_style_lay.findViewById(R.id.all_orders_num);
		pending_payment_num = (TextView) view_style_lay.findViewById(R.id.pending_payment_num);
		tobe_shipped_num = (TextView) view_style_lay.findViewById(R.id.tobe_shipped_num);
		already_shipped_num = (TextView) view_style_lay.findViewById(R.id.already_shipped_num);
		return_goods_num = (TextView) view_style_lay.findViewById(R.id.return_goods_num);
		// Badges start hidden so nothing shows before the count reply arrives. INVISIBLE rather
		// than GONE keeps their space, so the cells don't shift when a count appears.
		all_orders_num.setVisibility(View.INVISIBLE);
		pending_payment_num.setVisibility(View.INVISIBLE);
		tobe_shipped_num.setVisibility(View.INVISIBLE);
		already_shipped_num.setVisibility(View.INVISIBLE);
		return_goods_num.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * 全部订单、待付款订单、待评价订单、待收货订单、退货订单点击事件
	 */
	class TabClickListener implements OnClickListener {
		private int tabIndex=10000;
		private View tabView;

		public TabClickListener(int tabIndex,View tabView) {
			this.tabIndex = tabIndex;
			this.tabView=tabView;
		}
		@Override
		@Instrumented
		public void onClick(View v) {
			// Reports the tap to the analytics agent before the app handles it.
			VdsAgent.onClick(this, v);
			setTabSelection(tabIndex,tabView);
		}
	}
	/**
	 * 全部订单、待付款订单、待评价订单、待收货订单、退货订单点击代码执行处
	 * @param tabIndex 各类型订单的标识
	 * @param tabView 各类型订单点击的单元格
	 */
	private void setTabSelection(int tabIndex,View tabView) {
		// Every case first plays a 0.9 scale animation on the tapped cell. Indexes 1, 2, 4 and 5
		// open MyOrderActivity with status "100", "101", "103" and "200". Index 3 opens
		// CommentWaitListActivity with from="1" instead, and any other index does nothing.
		switch (tabIndex) {
		case 1:
			//缩放动画
			ServiceUtils.ButtonClickZoomInAnimation(tabView, 0.9f);
			//跳转
			startIntent("100",MyOrderActivity.class);
			break;
		case 2:
			//缩放动画
			ServiceUtils.ButtonClickZoomInAnimation(tabView, 0.9f);
			//跳转
			startIntent("101",MyOrderActivity.class);
			break;
		case 3:
			//缩放动画
			ServiceUtils.ButtonClickZoomInAnimation(tabView, 0.9f);
			//跳转
			if(Database.USER_MAP != null && !Database.USER_MAP.equals("") && Database.USER_MAP.get("token") != null && !Database.USER_MAP.get("token").equals("")){
				Intent commentWaitActIntent = new Intent(context, CommentWaitListActivity.class);
				commentWaitActIntent.putExtra("from", "1");
				context.startActivity(commentWaitActIntent);
			}else{
				Intent intent = new Intent(context,LoginActivity.class);
				context.startActivity(intent);
			}
			break;
		case 4:
			//缩放动画
			ServiceUtils.ButtonClickZoomInAnimation(tabView, 0.9f);
			//跳转
			startIntent("103",MyOrderActivity.class);
			break;
		case 5:
			//缩放动画
			ServiceUtils.ButtonClickZoomInAnimation(tabView, 0.9f);
			//跳转
			startIntent("200",MyOrderActivity.class);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 获取订单各状态的数量 待付款订单;待收货订单;待评价订单
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void getOrderNumTask(){
		// The request body is the token, the shared request parameters and the interface name,
		// serialized into one JSON string. setSignOnDisplay calls this only after confirming that
		// a token is present.
		HashMap params = new HashMap();
		params.put("token", Database.USER_MAP.get("token"));
		params.putAll(HttpRequest.getRequestParameters());
		params.put("interface", HttpURL.Interface_order_num);
		String sb = JsonHelper.toJson(params);
		PublicGetMapTask task= new PublicGetMapTask("", context, null, sb);
		task.execute(new TaskCallback(){
			@Override
			public void onFailed() {			
			}
			@Override
			public void onSucceed() {
				// The badges change only when the reply code is 1000 and the returned map is
				// non-empty; in every other case they keep their current state.
				if(task.code==1000 && task.mapLIST != null && !task.mapLIST.equals("") && task.mapLIST.size()!=0){
					//待付款订单数量
					if(task.mapLIST.get("daifukuan")!=null && !task.mapLIST.get("daifukuan").equals("")){
						// A value such as "3.0" gives 3. A count of 0 still sets the text but
						// keeps the badge invisible, and a missing key hides the badge.
						int num = (int) Float.parseFloat(task.mapLIST.get("daifukuan").toString());
						pending_payment_num.setText(num+"");
						if(num>0){
							pending_payment_num.setVisibility(View.VISIBLE);
						}else{
							pending_payment_num.setVisibility(View.INVISIBLE);
						}
					}else{
						pending_payment_num.setVisibility(View.INVISIBLE);
					}
					//待收货订单数量
					if(task.mapLIST.get("daishouhuo")!=null && !task.mapLIST.get("daishouhuo").equals("")){
						int num = (int) Float.parseFloat(task.mapLIST.get("daishouhuo").toString());
						already_shipped_num.setText(num+"");
						if(num>0){
							already_shipped_num.setVisibility(View.VISIBLE);
						}else{
							already_shipped_num.setVisibility(View.INVISIBLE);
						}
					}else{
						already_shipped_num.setVisibility(View.INVISIBLE);
					}
					//待评价订单数量
					if(task.mapLIST.get("daipingjia")!=null && !task.mapLIST.get("daipingjia").equals("")){
						int num = (int) Float.parseFloat(task.mapLIST.get("daipingjia").toString());
						tobe_shipped_num.setText(num+"");
						if(num>0){
							tobe_shipped_num.setVisibility(View.VISIBLE);
						}else{
							tobe_shipped_num.setVisibility(View.INVISIBLE);
						}
					}else{
						tobe_shipped_num.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
	}
	/**
	 * position Activity Fragment集合
	 */
	@SuppressWarnings("unchecked")
	public void setPosition(LinkedHashTreeMap<String, Object> map,int position){
		// Clearing first stops rows from stacking in the container when setPosition runs more than
		// once.
		view_layout.removeAllViews();//引用前先清空
		styleMap = null;
		if(map != null && map.size() != 0){
			if (map.get("next") != null && !map.get("next").equals("")) {
				styleMap = (LinkedHashTreeMap<String, Object>) map.get("next");
			}
			if(styleMap != null && styleMap.size()!=0 && styleMap.get("mid") != null && !styleMap.get("mid").equals("")){
				int mid =(int)Float.parseFloat(styleMap.get("mid").toString());
				// Any mid other than 84 is passed on as 26, which initView treats the same as
				// every non-84 value.
				if(mid == 84){
					initView(context,84);
				}else{
					initView(context,26);
				}
				mycenter_head.setBackgroundColor(Database.colorvalue_white);
				// Positions 0 and 1 get no top margin; from position 2 on, an 8dp top margin
				// separates this module from the one above it.
				if(position<2){
					//设置各view之间的间距
					ServiceUtils.setMargins(view_layout, 0, 0, 0, 0);
				}else{
					//设置各view之间的间距
					ServiceUtils.setMargins(view_layout, 0, ServiceUtils.dip2px(context, 8), 0, 0);
				}
				view_layout.addView(view_style_lay);
			}
		}
		// This tests the field, which setPosition never resets, so it returns only when no call so
		// far has inflated a row.
		if(view_style_lay == null){
			return;
		}
		// Runs on every setPosition call, so each bind with a token sends a new count request.
		setSignOnDisplay();//判断是否登录并显示状态数据
		// New listeners replace the old ones on every call; indexes 1 to 5 select the matching
		// cases in setTabSelection.
		the_all_orders_lay.setOnClickListener(new TabClickListener(1,the_all_orders_lay));
		the_pending_payment_lay.setOnClickListener(new TabClickListener(2,the_pending_payment_lay));
		the_tobe_shipped_lay.setOnClickListener(new TabClickListener(3,the_tobe_shipped_lay));
		the_already_shipped_lay.setOnClickListener(new TabClickListener(4,the_already_shipped_lay));
		the_return_goods_lay.setOnClickListener(new TabClickListener(5,the_return_goods_lay));
		invalidate();
	}
	/**
	 * 如果已登录请求接口数据 未登录隐藏显示栏
	 */
	public void setSignOnDisplay(){
		if(view_style_lay == null){
			return;
		}
		// The user counts as logged in only when USER_MAP is non-null, non-empty and holds a
		// non-empty "token".
		if(Database.USER_MAP != null && !Database.USER_MAP.equals("") && Database.USER_MAP.size() != 0 && Database.USER_MAP.get("token") != null && !Database.USER_MAP.get("token").equals("")){
			//获取订单各状态的数量 
			getOrderNumTask();
		}else{
			//隐藏数量显示
			all_orders_num.setVisibility(View.INVISIBLE);
			pending_payment_num.setVisibility(View.INVISIBLE);
			tobe_shipped_num.setVisibility(View.INVISIBLE);
			already_shipped_num.setVisibility(View.INVISIBLE);
			return_goods_num.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * 跳转事件
	 * @param status 标识符
	 * @param str 跳转Activity
	 */
	@SuppressWarnings("rawtypes")
	public void startIntent(String status,Class str){
		//判断是否登录 若已登录可以进入订单列表，否则需要进入登陆界面
		if(Database.USER_MAP != null && !Database.USER_MAP.equals("") && Database.USER_MAP.get("token") != null && !Database.USER_MAP.get("token").equals("")){
			// The target receives the code as the "status" extra; for example, tapping cell 2
			// passes "101" to MyOrderActivity.
			Intent ordereIntent = new Intent(context,str);
			ordereIntent.putExtra("status", status);
			context.startActivity(ordereIntent);
		}else{
			// Without a token the status code is dropped and only the login screen opens.
			Intent intent = new Intent(context,LoginActivity.class);
			context.startActivity(intent);
		}
	}
}
