/*
 * Shows one shop, identified by the "suid" intent extra, on three tabs: goods, comments and shop
 * details. On the goods tab a category list sits beside a goods list, with a cart bar below them.
 * getGoodsDetail loads the shop header and its categories into shopInfo and cateDataLIST.
 * showToolsView flattens that data into listCatogray, listDatas and the section starts in
 * showTitle, and setData then wires the adapters and keeps the two lists' scrolling in step. Cart
 * contents live in the shared Database.selectedList; handlerCarNum, handlerCarNum2 and clearCart
 * change it, and update recomputes the total and the bottom bar from it. The status and start
 * fields decide which tab's data a refresh, scroll or resume loads, and stop loads from
 * overlapping.
 */
package com.belrerel.store.ui.activity.sugoo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store.constant.Constant;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetListTask;
import com.belrerel.store.network.task.PublicGetMapTask;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.BaseActivity;
import com.belrerel.store.ui.activity.LoginActivity;
import com.belrerel.store.ui.activity.MyCheckOrderActivity;
import com.belrerel.store.ui.activity.goods.CommentsAdapter;
import com.belrerel.store.ui.adapter.SugooCatograyAdapter;
import com.belrerel.store.ui.adapter.SugooGoodsAdapter;
import com.belrerel.store.ui.adapter.SugooProductAdapter;
import com.belrerel.store.ui.bean.CarGoodsData;
import com.belrerel.store.ui.bean.Catogray;
import com.belrerel.store.ui.bean.GoodsData;
import com.belrerel.store.ui.dialog.ShopCartSugooPoWindow;
import com.belrerel.store.ui.dialog.SugooDetailsDialog;
import com.belrerel.store.ui.view.NewPullToRefreshView;
import com.belrerel.store.ui.view.controls.MyListview;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Activity for the shop's home screen; it implements View.OnClickListener itself, so the tab
 * buttons, header views and call buttons all go through the one onClick switch.
 */
@SuppressLint({ "HandlerLeak", "InflateParams" })
public class SugooHomeActivity extends BaseActivity implements
		View.OnClickListener {
	private RelativeLayout left_return_btn;//返回按钮
	// Root layout; it is passed to every network task as its ViewGroup argument.
	private View sugoo_home_lay;
    private ImageView image_logo;//头像
	private TextView the_title,title;//店铺标题、头部标题
	private TextView the_shipping_fee;//配送费
	private TextView the_announcement;//通知
	private TextView close_the_business;//歇业
	private LinearLayout the_goods_lay,the_comments_lay,the_details_lay;//tab标签
	private TextView the_goods,the_comments,the_details;//tab标签标题
	private TextView the_goods_line,the_comments_line,the_details_line;//tab标签底部的线
	private TextView tv_title;//分类title

	private LinearLayout the_goods_layout;//商品布局容器
	private MyListview lv_menu;//左边分类
	private MyListview lv_home;//右边商品

	private RelativeLayout the_title_layout;//店铺标题父布局
	private LinearLayout content_lay;
	private RelativeLayout rel_layout;//父布局
	private ImageView wd_zhgl2x;//店铺详情
	private RelativeLayout the_content_layout;//内容布局

	private LinearLayout the_details_layout;//评论和详情父布局容器
	private MyListview lv_details;//评论和详情列表
	private NewPullToRefreshView refresh_view;//刷新控件容器
	private TextView no_data_titel;//暂无数据
	private LinearLayout sugoo_goods_details_layout;//店铺详情布局

	private TextView the_apply_name;//商品详情：店铺名称
	private TextView store_address;//商品详情：店铺地址
	private TextView distribution_situation;//商品详情：配送情况
	private TextView customer_service_telephone;//商品详情：客服电话
	private TextView mobile_phone_number;//商品详情：手机号码
	private TextView not_the_business;//商品详情：是否营业
	private TextView merchants_announcement;//商品详情：商家公告
	private ImageView call_customer_service;//商品详情：客服电话
	private ImageView call_mobile_phone;//商品详情：手机号码

	private RelativeLayout rl_bottom;//底部购物车布局
	private TextView the_total;//合计
	private TextView tv_totle_money;//合计价钱
	private TextView the_buy;//底部购物车状态
	private TextView bv_unm;//购买商品总数
	private TextView the_shipping_fee_tv;//配送费
	private ImageView tv_car;//底部左侧的购物车图片

	// Index of the highlighted category in lv_menu. Category taps and goods-list scrolling both
	// write it, and the idle scroll handler reads it to decide the section title.
	private int position_menu=0;
	// Start position in listDatas of each category's goods, indexed the same way as listCatogray
	// while adjacent categories have distinct titles. With categories A (3 goods) and B (2 goods),
	// it holds [0, 3].
	private ArrayList<Integer> showTitle;
	// Last category index that scrolling highlighted; a new highlight is applied only when the
	// index changes.
	private int currentItem;

	private Context context;

	// Raw "cateList" array from the shop response. While it is null or empty, switching to the
	// goods tab requests the shop data again.
	private ArrayList<LinkedHashTreeMap<String, Object>> cateDataLIST=null;
	// "shopInfo" map from the shop response; the header dialog, the checkout fee and the details
	// tab all read it.
	private LinkedHashTreeMap<String, Object> shopInfo = null;
	
	// Cart total, rebuilt from scratch by update on every call.
	private Double totleMoney=0.00;
	// Delivery fee from shopInfo "delivery_fee". It is only overwritten by a positive parsed
	// value, so a missing or zero value leaves the earlier one in place.
	private float deli_fee=0.0f;
	// Threshold compared against the cart total. While the total is below it, the buy button shows
	// the shortfall and opens the cart popup instead of checkout.
	private float send_fee=0.0f;
	
	// Shop status string from shopInfo "status"; "2" makes the buy button show the closing text.
	private String Close="1";
	private String suid = "";
	// Goods id from the intent; setData scrolls the goods list to this item when it is present.
	private String gid = "";

	private ViewGroup anim_mask_layout;

	// Cart popup; it is rebuilt each time the bottom bar or the buy button opens it.
	private ShopCartSugooPoWindow menuWindow;

	private SugooCatograyAdapter CatograyAdapter;
	private SugooGoodsAdapter goodsAdapter;
	private SugooProductAdapter productAdapter;
	// Given to the cart popup; a message whose what is 1 clears the cart.
	private Handler handler;

	// Current tab: 1 goods, 2 comments, 3 details.
	private int status = 1;//设置状态
	// True while a comment page, details refresh or pull refresh is in flight; the scroll and
	// refresh listeners skip new requests while it is set.
	private boolean start = false;
	// Cleared when a comment page comes back unsuccessful or fails, which stops further paging
	// until getData resets it.
	private boolean has_goods = true;
	private ArrayList<LinkedHashTreeMap<String, Object>> goodsCommebtsList=null;
	// Adapter of lv_details. getData sets it to null so the next response installs a fresh adapter
	// rather than notifying the old one.
	private CommentsAdapter adapter;
	private TextView noGoods;//没有数据
	private LinearLayout loading_lay;//加载布局
	private View view_loading;//加载布局父布局

	private View view_goods_details_lay;
	private String phone="";//手机号码
	private String sphone="";//客服电话

	// Static reference set in onCreate and handed to the goods and product adapters so they can
	// call back into this screen.
	private static SugooHomeActivity sugooActivity = null;

	// Resets all three tabs to the plain colour and hidden underline, then highlights the chosen
	// one and shows its container. The bottom cart bar is visible only on the goods tab.
	private void TextViewChanged(int status) {
		the_goods_line.setVisibility(View.INVISIBLE);
		the_comments_line.setVisibility(View.INVISIBLE);
		the_details_line.setVisibility(View.INVISIBLE);
		the_goods.setTextColor(Database.colorvalue_font_main2);
		the_comments.setTextColor(Database.colorvalue_font_main2);
		the_details.setTextColor(Database.colorvalue_font_main2);
		switch (status) {
		case 1:
			the_goods_line.setVisibility(View.VISIBLE);
			the_goods.setTextColor(Database.colorvalue_default_maintone);
			the_goods_layout.setVisibility(View.VISIBLE);
			rl_bottom.setVisibility(View.VISIBLE);
			the_details_layout.setVisibility(View.GONE);
			this.status=1;
			// Goods tab: fetch the shop data on first use. Otherwise rebuild from the cached
			// categories; that rebuild also replaces the cart with an empty one (see
			// showToolsView).
			if(cateDataLIST==null||cateDataLIST.size()==0){
				getGoodsDetail(suid,(ViewGroup)sugoo_home_lay);
			}else{
				showToolsView();
			}
			break;
		case 2:
			the_comments_line.setVisibility(View.VISIBLE);
			the_comments.setTextColor(Database.colorvalue_default_maintone);
			the_goods_layout.setVisibility(View.GONE);
			rl_bottom.setVisibility(View.GONE);
			the_details_layout.setVisibility(View.VISIBLE);
			this.status=2;
			// Both the comments tab and the details tab reload their data every time they are
			// selected.
			getData(this.status);
			break;
		case 3:
			the_details_line.setVisibility(View.VISIBLE);
			the_details.setTextColor(Database.colorvalue_default_maintone);
			the_goods_layout.setVisibility(View.GONE);
			rl_bottom.setVisibility(View.GONE);
			the_details_layout.setVisibility(View.VISIBLE);
			this.status=3;
			getData(this.status);
			break;

		default:
			break;
		}
	}

	// 设置动画小球在动画层中的起始位置
	private View addViewToAnimLayout(final ViewGroup parent, final View view,
			int[] location) {
		// Turns a window location into left and top margins, so the view sits at that point inside
		// the full-screen LinearLayout animation layer. It returns the same view.
		int x = location[0];
		int y = location[1];
		int leftmargin = x;
		int topmargin = y;

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = leftmargin;
		lp.topMargin = topmargin;
		view.setLayoutParams(lp);
		return view;
	}

	private ViewGroup createAnimLayout() {
		// Adds a transparent, full-screen LinearLayout on top of the window's decor view to hold
		// the flying ball. Each call adds a new layer.
		ViewGroup rootView = (ViewGroup) ((Activity) context).getWindow()
				.getDecorView();
		LinearLayout animLayout = new LinearLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE - 1);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	/**
	 * 请求数据
	 */
	private void getData(int status) {
		// Shared reset for the comments and details tabs: hides the end-of-list label, drops the
		// adapter and clears the in-flight flag before a new request.
		noGoods.setVisibility(View.GONE);
		adapter=null;
		start=false;
		// The details tab shows the shop header inside lv_details and loads the shop details.
		if(status==3){
			sugoo_goods_details_layout.setVisibility(View.VISIBLE);
			no_data_titel.setText(getResources().getString(R.string.temporarily_no_data));
			no_data_titel.setVisibility(View.GONE);
			getGoodsDetailsList(suid,sugoo_home_lay);
		}else{
			// The comments tab scrolls to the top, re-enables paging and forgets the old comments.
			// It then asks for the first page (count 0) with clear and append both false, so the
			// response simply becomes the list.
			lv_details.setSelection(0);
			has_goods=true;
			goodsCommebtsList=null;
			sugoo_goods_details_layout.setVisibility(View.GONE);
			no_data_titel.setText(getResources().getString(R.string.still_no_comments));
			no_data_titel.setVisibility(View.GONE);
			getGoodsCommebtsList(suid,0,sugoo_home_lay,false,false);
		}
	}

	private void initview() {
	    sugoo_home_lay = findViewById(R.id.sugoo_home_lay);//父布局
		left_return_btn  = (RelativeLayout) findViewById(R.id.left_return_btn);
		the_content_layout = (RelativeLayout) findViewById(R.id.the_content_layout);
		rel_layout = (RelativeLayout) findViewById(R.id.rel_layout);
		the_title_layout = (RelativeLayout) findViewById(R.id.the_title_layout);
		content_lay = (LinearLayout) findViewById(R.id.content_lay);

		the_title = (TextView) findViewById(R.id.the_title);
		title = (TextView) findViewById(R.id.title);
		image_logo = (ImageView) findViewById(R.id.image_logo);
		wd_zhgl2x = (ImageView) findViewById(R.id.wd_zhgl2x);
		the_shipping_fee = (TextView) findViewById(R.id.the_shipping_fee);
		the_announcement = (TextView) findViewById(R.id.the_announcement);
		close_the_business = (TextView) findViewById(R.id.close_the_business);
		the_goods_lay = (LinearLayout) findViewById(R.id.the_goods_lay);
		the_comments_lay = (LinearLayout) findViewById(R.id.the_comments_lay);
		the_details_lay = (LinearLayout) findViewById(R.id.the_details_lay);
		the_goods = (TextView) findViewById(R.id.the_goods);
		the_comments = (TextView) findViewById(R.id.the_comments);
		the_details = (TextView) findViewById(R.id.the_details);
		the_goods_line = (TextView) findViewById(R.id.the_goods_line);
		the_comments_line = (TextView) findViewById(R.id.the_comments_line);
		the_details_line = (TextView) findViewById(R.id.the_details_line);
		tv_title = (TextView) findViewById(R.id.tv_titile);
		the_goods_layout = (LinearLayout) findViewById(R.id.the_goods_layout);
		lv_menu = (MyListview) findViewById(R.id.lv_menu);
		lv_home = (MyListview) findViewById(R.id.lv_home);
		the_details_layout = (LinearLayout) findViewById(R.id.the_details_layout);
		lv_details = (MyListview) findViewById(R.id.lv_details);
		rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
		the_total = (TextView) findViewById(R.id.the_total);
		tv_totle_money = (TextView) findViewById(R.id.tv_totle_money);
		the_buy = (TextView) findViewById(R.id.the_buy);
		bv_unm = (TextView) findViewById(R.id.bv_unm);
		the_shipping_fee_tv=(TextView) findViewById(R.id.the_shipping_fee_tv);
		tv_car=(ImageView) findViewById(R.id.tv_car);
		
		
		// 50dp of bottom padding on both goods lists, converted from dp to pixels.
		lv_menu.setPadding(0,0,0,ServiceUtils.dip2px(this,50));
		lv_home.setPadding(0,0,0,ServiceUtils.dip2px(this,50));
		
		lv_menu.setmRel(rel_layout,the_title_layout, the_title, the_content_layout);
		lv_home.setmRel(rel_layout,the_title_layout, the_title, the_content_layout);
		lv_details.setmRel(rel_layout,the_title_layout, the_title, the_content_layout);
		
		// Start out with the empty-cart look: no fee labels, no total, no buy button and the empty
		// cart icon. update and getGoodsDetail replace this once data arrives.
		the_shipping_fee.setVisibility(View.GONE);
		close_the_business.setVisibility(View.GONE);
		the_total.setTextColor(Database.colorvalue_font_main);
		the_total.setText(getResources().getString(R.string.shoppingcart_isempty));
		tv_totle_money.setVisibility(View.GONE);
		the_buy.setVisibility(View.GONE);
		the_shipping_fee_tv.setVisibility(View.GONE);
		tv_car.setImageResource(R.drawable.ksgw_gwc);


		// Goods tab selected by default; this duplicates the state TextViewChanged(1) sets.
		the_goods_layout.setVisibility(View.VISIBLE);
		rl_bottom.setVisibility(View.VISIBLE);
		the_details_layout.setVisibility(View.GONE);
		the_goods_line.setVisibility(View.VISIBLE);
		the_comments_line.setVisibility(View.INVISIBLE);
		the_details_line.setVisibility(View.INVISIBLE);
		the_goods.setTextColor(Database.colorvalue_default_maintone);
		the_comments.setTextColor(Database.colorvalue_font_main2);
		the_details.setTextColor(Database.colorvalue_font_main2);

		the_goods_lay.setOnClickListener(this);
		the_comments_lay.setOnClickListener(this);
		the_details_lay.setOnClickListener(this);
		left_return_btn.setOnClickListener(this);
		content_lay.setOnClickListener(this);
		wd_zhgl2x.setOnClickListener(this);
		
        LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
        // Loading footer inflated with no parent so it can be attached to lv_details below.
        // noGoods inside it marks the end of the comments.
        view_loading = layoutInflater.inflate(R.layout.loading_lay, null);
        loading_lay = (LinearLayout) view_loading.findViewById(R.id.loading_lay);
        noGoods = (TextView) view_loading.findViewById(R.id.noGoods);

        refresh_view = (NewPullToRefreshView) findViewById(R.id.refresh_view);
		no_data_titel = (TextView) findViewById(R.id.no_data_titel);
		no_data_titel.setVisibility(View.GONE);

		// Shop details block, also inflated detached; it becomes the header of lv_details and is
		// shown only on the details tab.
		view_goods_details_lay = layoutInflater.inflate(R.layout.sugoo_goods_details_lay, null);
        sugoo_goods_details_layout = (LinearLayout) view_goods_details_lay.findViewById(R.id.sugoo_goods_details_layout);

		the_apply_name = (TextView) view_goods_details_lay.findViewById(R.id.the_apply_name);
		store_address = (TextView) view_goods_details_lay.findViewById(R.id.store_address);
		distribution_situation = (TextView) view_goods_details_lay.findViewById(R.id.distribution_situation);
		customer_service_telephone = (TextView) view_goods_details_lay.findViewById(R.id.customer_service_telephone);
		mobile_phone_number = (TextView) view_goods_details_lay.findViewById(R.id.mobile_phone_number);
		not_the_business = (TextView) view_goods_details_lay.findViewById(R.id.not_the_business);
		merchants_announcement = (TextView) view_goods_details_lay.findViewById(R.id.merchants_announcement);
		call_customer_service = (ImageView) view_goods_details_lay.findViewById(R.id.call_customer_service);
		call_mobile_phone = (ImageView) view_goods_details_lay.findViewById(R.id.call_mobile_phone);
		sugoo_goods_details_layout.setVisibility(View.GONE);
		call_customer_service.setVisibility(View.GONE);
		call_mobile_phone.setVisibility(View.GONE);

		call_customer_service.setOnClickListener(this);
		call_mobile_phone.setOnClickListener(this);

		// Header and footer are added before any adapter is set on lv_details, the order older
		// ListView versions require.
		lv_details.addHeaderView(view_goods_details_lay);
        lv_details.addFooterView(view_loading);
        
        //滚动监听
        lv_details.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next comment page once scrolling stops with the footer as the last
                // visible row. getCount includes the header and footer. This happens only on the
                // comments tab, with a non-empty list, paging still allowed and no load in flight.
                // With 10 comments loaded, the request asks for count 10 and appends.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        //当屏幕停止滚动时
                        if (view.getLastVisiblePosition() == (view.getCount() - 1)&&status==2&&goodsCommebtsList!=null&&goodsCommebtsList.size()!=0&&has_goods&&!start) {
                        	start=true;
                        	loading_lay.setVisibility(View.VISIBLE);
                            getGoodsCommebtsList(suid,goodsCommebtsList.size(),sugoo_home_lay,false,true);
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        //刷新监听
        refresh_view.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {
			// Pull to refresh reloads the active tab's data. For comments, clear and append are
			// both true, so the existing list is emptied and refilled from count 0.
			@Override
			public void onHeaderRefresh(NewPullToRefreshView view) {
				if (!start) {
					start = true;
					if(status==3){
						getGoodsDetailsList(suid,sugoo_home_lay);
					}else if(status==2){
						getGoodsCommebtsList(suid,0,sugoo_home_lay,true,true);
					}
				}
			}
		});
	}

	// Needs listCatogray and listDatas to be non-empty; showToolsView checks this before calling.
	// The section title starts with the first category's title.
	private void setData() {
		tv_title.setText(listCatogray.get(0).getTitle());
		CatograyAdapter = new SugooCatograyAdapter(context,listCatogray);
		lv_menu.setAdapter(CatograyAdapter);
		lv_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				VdsAgent.onItemClick(this, parent, view, position, id);
				// A category tap jumps the goods list to that category's first row through
				// showTitle. With showTitle [0, 3], tapping the second category selects row 3.
				position_menu = position;
				CatograyAdapter.setSelectItem(position);
				CatograyAdapter.notifyDataSetInvalidated();

				lv_home.setSelection(showTitle.get(position));
			}
		});

		// Close and gid are handed to the goods adapter, so shopInfo has to be parsed before this
		// runs; getGoodsDetail keeps that order.
		goodsAdapter=new SugooGoodsAdapter(context,listDatas,CatograyAdapter,null,sugooActivity,Close,gid);
		lv_home.setAdapter(goodsAdapter);
		if (listDatas != null && listDatas.size() != 0) {
			// Scrolls to the goods whose gid came with the intent. If the row before it belongs to
			// the same category title, the row before is selected instead. With titles A, A, B:
			// gid at index 1 selects 0, and gid at index 2 selects 2.
			for(int i=0;i<listDatas.size();i++){
				if (gid != null && !gid.equals("")) {
					if(gid.equals(listDatas.get(i).getGid())){
						if(i==0){
							lv_home.setSelection(i);
						}else{
							String title1 = listDatas.get(i).getTitle();
							String title2 = listDatas.get(i-1).getTitle();
							if (!TextUtils.equals(title1, title2)) {
								lv_home.setSelection(i);
							}else{
								lv_home.setSelection(i-1);
							}
						}
						break;
					}
				}
			}
		}
		// Keeps the section title and the highlighted category in step with the goods list.
		lv_home.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int scrollState;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				this.scrollState = scrollState;
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// State 0 is SCROLL_STATE_IDLE. When idle, the title follows the row after the
				// first visible one, except at the very top while the first category is selected.
				if(this.scrollState==0){
					if(firstVisibleItem==0&&position_menu==0){
						tv_title.setText(listDatas.get(firstVisibleItem).getTitle());
					}else{
						if(firstVisibleItem+1<listDatas.size()){
							tv_title.setText(listDatas.get(firstVisibleItem+1).getTitle());
						}
					}
				}else{
					// While scrolling, the title follows the first visible row. When that row
					// starts a category, the category is highlighted and the left list scrolls to
					// it. With showTitle [0, 3], first row 3 selects category 1, and first row 4
					// gives -1 and leaves the highlight unchanged.
					if(firstVisibleItem<listDatas.size()&&firstVisibleItem>=0){
						tv_title.setText(listDatas.get(firstVisibleItem).getTitle());
					}
					
					int currentItemNew;
					currentItemNew=showTitle.indexOf(firstVisibleItem);
					if (currentItem!=currentItemNew&&currentItemNew>=0) {
						currentItem = currentItemNew;
						CatograyAdapter.setSelectItem(currentItem);
						CatograyAdapter.notifyDataSetInvalidated();
						lv_menu.smoothScrollToPosition(currentItem);
						position_menu=currentItem;
					} 
				}
			}
		});
		
		
		// Tapping the cart bar opens the cart popup with a fresh product adapter, but only when
		// the cart has items.
		rl_bottom.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View view) {
				VdsAgent.onClick(this, view);
				if (Database.selectedList != null&& Database.selectedList.size() != 0) {
					productAdapter=new SugooProductAdapter(context,Database.selectedList,null,CatograyAdapter,goodsAdapter,sugooActivity);
					menuWindow = new ShopCartSugooPoWindow(context,0,handler,productAdapter,deli_fee,send_fee,"2");
					menuWindow.showUp3(view);
					menuWindow.setView(Database.selectedList);
				}
			}
		});
		// Assigned after the listeners above, but they read the field only when clicked, by which
		// point it is set.
		handler=new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {
					switch (msg.what) {
					case 1:
						clearCart();
						break;
					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		};


		the_buy.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View view) {
				VdsAgent.onClick(this, view);
				// Total below the threshold: open the cart popup instead of checking out. For
				// example, send_fee 20 and total 15 gives 5 > 0.
				if(new Double(send_fee-totleMoney)>0){
					if (Database.selectedList != null	&& Database.selectedList.size() != 0) {
						productAdapter=new SugooProductAdapter(context,Database.selectedList,null,CatograyAdapter,goodsAdapter,sugooActivity);
						menuWindow = new ShopCartSugooPoWindow(context,0,handler,productAdapter,deli_fee,send_fee,"2");
						menuWindow.showUp3(view);
						menuWindow.setView(Database.selectedList);
					}
				}else {
					ServiceUtils.ButtonClickZoomInAnimation(the_buy,0.9f);
					// Checkout needs a non-empty "token" in the user map; without one the login
					// screen opens.
					if (Database.USER_MAP != null && !Database.USER_MAP.equals("") && Database.USER_MAP.get("token") != null
							&&!Database.USER_MAP.get("token").equals("")) {
						if (Database.selectedList != null && Database.selectedList.size() > 0) {
							if(totleMoney<=0){
								Toast toast = Toast.makeText(context,context.getResources().getString(R.string.not_provide), Toast.LENGTH_LONG);
								if (!(toast instanceof Toast)) {
									toast.show();
								} else {
									VdsAgent.showToast(toast);
								}
							}else{
								float delivery_fee=0.00f;
								String delivery_fee_st="";
								
								// The "send_fee" extra carries shopInfo's "send_fee" as a float,
								// or 0 when it is missing, empty or not positive.
								if(shopInfo!=null&&shopInfo.get("send_fee")!=null&&!shopInfo.get("send_fee").equals("")){
									delivery_fee_st=shopInfo.get("send_fee").toString();
								}
								if(delivery_fee_st!=null&&!delivery_fee_st.equals("")&&Float.parseFloat(delivery_fee_st)>0){
									delivery_fee=Float.parseFloat(delivery_fee_st);
								}
								
								Intent intent=new Intent(context, MyCheckOrderActivity.class);
								// Checkout is opened with "from" set to "4" and an empty "gid".
								intent.putExtra("from", "4");
								intent.putExtra("gid", "");
								intent.putExtra("send_fee", delivery_fee);
								startActivity(intent);
							}
						}
					} else {
						Intent intent = new Intent(context,LoginActivity.class);
						startActivity(intent);
					}
				}
				
			}
		});
	}

	private List<Catogray> listCatogray;
	private List<GoodsData> listDatas;
	// Flattens cateDataLIST into listCatogray (categories) and listDatas (all goods in category
	// order). Categories with no goods are dropped, which keeps category positions matching the
	// section starts in showTitle. It also starts a new, empty global cart.
	private void showToolsView(){
		if(cateDataLIST!=null&&cateDataLIST.size()!=0){
			listCatogray = new ArrayList<Catogray>();
			listDatas = new ArrayList<GoodsData>();
			Database.selectedList=new SparseArray<CarGoodsData>();

			for (int i = 0; i < cateDataLIST.size(); i++) {
				Catogray catogray = new Catogray();
				String id="";
				// Missing or empty fields fall back to "" here and below, except price "0.00" and
				// sales "0".
				if(cateDataLIST.get(i).get("id")!=null&&!cateDataLIST.get(i).get("id").equals("")){
					id=cateDataLIST.get(i).get("id").toString();
				}
				catogray.setId(id);


				String classify="";
				if(cateDataLIST.get(i).get("classify")!=null&&!cateDataLIST.get(i).get("classify").equals("")){
					classify=cateDataLIST.get(i).get("classify").toString();
				}
				catogray.setTitle(classify);

				ArrayList<LinkedHashTreeMap<String, Object>> goodsList=null;
				if(cateDataLIST.get(i).get("goodsList")!=null&&!cateDataLIST.get(i).get("goodsList").equals("")){
					goodsList=(ArrayList<LinkedHashTreeMap<String, Object>>) cateDataLIST.get(i).get("goodsList");
				}
				if(goodsList!=null&&goodsList.size()!=0){
					List<GoodsData> goodDatas = new ArrayList<GoodsData>();
					for (int j = 0; j < goodsList.size(); j++) {
						GoodsData goodsData=new GoodsData();
						// Each goods row carries its category's classify text as its title and the
						// category id. Section starts and refreshTitle match on that title.
						goodsData.setTitle(classify);
						goodsData.setNum(0);
						goodsData.setId(id);
						String gid = "";
						if(goodsList.get(j).get("gid")!=null&&!goodsList.get(j).get("gid").equals("")){
							gid=goodsList.get(j).get("gid").toString();
						}
						goodsData.setGid(gid);

						String gname="";
						if(goodsList.get(j).get("gname")!=null&&!goodsList.get(j).get("gname").equals("")){
							gname=goodsList.get(j).get("gname").toString();
						}
						goodsData.setName(gname);

						String gimg="";
						if(goodsList.get(j).get("gimg")!=null&&!goodsList.get(j).get("gimg").equals("")){
							gimg=goodsList.get(j).get("gimg").toString();
						}
						goodsData.setGimg(gimg);

						String price="0.00";
						if(goodsList.get(j).get("price")!=null&&!goodsList.get(j).get("price").equals("")){
							price=goodsList.get(j).get("price").toString();
						}
						goodsData.setPrice(price);

						String dprice="";
						if(goodsList.get(j).get("dprice")!=null&&!goodsList.get(j).get("dprice").equals("")){
							dprice=goodsList.get(j).get("dprice").toString();
						}
						goodsData.setDprice(dprice);

						String sales="0";
						if(goodsList.get(j).get("sales")!=null&&!goodsList.get(j).get("sales").equals("")){
							sales=goodsList.get(j).get("sales").toString();
						}
						goodsData.setSales(sales);

						String isattr="";
						if(goodsList.get(j).get("isattr")!=null&&!goodsList.get(j).get("isattr").equals("")){
							isattr=goodsList.get(j).get("isattr").toString();
						}
						goodsData.setIsattr(isattr);

						// The "cutmarketing" value is stored as the raw object, not as a string.
						Object cutmarketing="";
						if(goodsList.get(j).get("cutmarketing")!=null&&!goodsList.get(j).get("cutmarketing").equals("")){
							cutmarketing=goodsList.get(j).get("cutmarketing");
						}
						goodsData.setCutmarketing(cutmarketing);
						
						// The same GoodsData object goes into both the flat list and its
						// category's list, so a count set through one is seen through the other.
						listDatas.add(goodsData);
						goodDatas.add(goodsData);
					}
					catogray.setList(goodDatas);
					listCatogray.add(catogray);
				}
			}
			// Records each index where the title differs from the row before it. Titles A, A, A,
			// B, B give [0, 3].
			showTitle=new ArrayList<Integer>();
			if (listDatas != null && listDatas.size() != 0) {
				for(int i=0;i<listDatas.size();i++){
					if(i==0){
						showTitle.add(i);
					}else{
						String title1 = listDatas.get(i).getTitle();
						String title2 = listDatas.get(i-1).getTitle();
						if (!TextUtils.equals(title1, title2)) {
							showTitle.add(i);
						}
					}
				}
			}
			// The cart was replaced with an empty one above, so clearCart always runs here. It
			// zeroes the row counts and redraws the bottom bar.
			if (Database.selectedList == null || Database.selectedList.size() == 0) {
				clearCart();
			}
			// If every category came back without goods, setData is skipped and the lists keep
			// whatever adapters they had.
			if (listCatogray != null && listCatogray.size() != 0 
					&&listDatas != null&&listDatas.size()!=0) {
				setData();
			}
		}
	}
	// Recomputes the item count and total from the cart, redraws the bottom bar and refreshes the
	// three adapters. Each entry is priced at its discount price when that is above 0, otherwise
	// at its regular price.
	private void update(boolean refreshTitle) {
		totleMoney=0.00;
		float dele_price=0.00f;
		int total =0;
		for (int i = 0; i < Database.selectedList.size(); i++) {
			CarGoodsData carGoodsData = Database.selectedList.valueAt(i);
			
			total +=carGoodsData.getNum();
			// Example: 2 items with price "10" and dprice "8" add 16, and 1 item with price "5"
			// and dprice "" adds 5, giving a total of 21 and a count of 3.
			if(carGoodsData.getDprice()!=null&&!carGoodsData.getDprice().equals("")&&Float.parseFloat(carGoodsData.getDprice())!=0){
				dele_price=Float.parseFloat(carGoodsData.getDprice());
			}else{
				dele_price=0.00f;
			}
			
			float price=0.00f;
			if(carGoodsData.getPrice()!=null&&!carGoodsData.getPrice().equals("")&&Float.parseFloat(carGoodsData.getPrice())!=0){
				price=Float.parseFloat(carGoodsData.getPrice());
			}else{
				price=0.00f;
			}
			
			if(dele_price>0){
				price=dele_price;
			}
			totleMoney =totleMoney+carGoodsData.getNum()*price;
		}
		
		tv_totle_money.setText(context.getResources().getString(R.string.currency_symbol)+Constant.decimalFormat.format(totleMoney));
		// Empty cart: a closed shop shows the closing text; otherwise the button shows the
		// threshold when it is above 0 and is hidden when it is not.
		if (total < 1) {
			bv_unm.setVisibility(View.GONE);
			the_total.setTextColor(Database.colorvalue_font_main);
			the_total.setText(context.getResources().getString(R.string.shoppingcart_isempty));
			
			tv_totle_money.setVisibility(View.GONE);
			the_shipping_fee_tv.setVisibility(View.GONE);
			tv_car.setImageResource(R.drawable.ksgw_gwc);
			
			if(Close.equals("2")){
				the_buy.setBackgroundColor(Database.colorvalue_font_auxiliary);
				the_buy.setVisibility(View.VISIBLE);
				the_buy.setText(getResources().getString(R.string.the_closing_time2));
			}else{
				if(send_fee>0){
					the_buy.setBackgroundColor(Database.colorvalue_font_auxiliary);
					the_buy.setVisibility(View.VISIBLE);
					the_buy.setText(String.format(getResources().getString(R.string.the_upto_send), Constant.decimalFormat.format(send_fee)));
				}else{
					the_buy.setVisibility(View.GONE);
				}
			}
		}else {
			bv_unm.setVisibility(View.VISIBLE);
			the_total.setTextColor(Database.colorvalue_default_maintone);
			the_total.setText(context.getResources().getString(R.string.the_total));
			tv_totle_money.setVisibility(View.VISIBLE);
			tv_car.setImageResource(R.drawable.ksgw_gwc2);
			if(deli_fee>0){
				the_shipping_fee_tv.setVisibility(View.VISIBLE);
			}else{
				the_shipping_fee_tv.setVisibility(View.GONE);
			}

			// Non-empty cart: a positive shortfall is shown in the muted colour, and a zero or
			// negative one shows the selected text in the main colour. Threshold 20 and total 15
			// shows 5; a total of 21 gives -1 and the selected text.
			Double differ=send_fee-totleMoney;
			the_buy.setVisibility(View.VISIBLE);
			if(differ>0){
				the_buy.setBackgroundColor(Database.colorvalue_font_auxiliary);
				the_buy.setText(String.format(getResources().getString(R.string.the_upto_send2), Constant.decimalFormat.format(differ)));
			}else{
				the_buy.setBackgroundColor(Database.colorvalue_default_maintone);
				the_buy.setText(context.getResources().getString(R.string.the_selected));
			}
		}
		bv_unm.setText(String.valueOf(total));

		// Adapters are notified so per-row counts, category badges and the popup show the new
		// cart.
		if (goodsAdapter != null) {
			goodsAdapter.notifyDataSetChanged();
		}
		if (CatograyAdapter != null) {
			CatograyAdapter.notifyDataSetChanged();
		}
		if(productAdapter!=null){
			productAdapter.notifyDataSetChanged();
		}
	}
	
	// Empties the global cart, zeroes every goods row's count and closes any open popup, then
	// redraws. listDatas must already be built, so this is only valid after showToolsView.
	public void clearCart(){
		Database.selectedList.clear();
		if (listDatas.size()>0) {
			for(int i=0;i<listDatas.size();i++){
				listDatas.get(i).setNum(0);
			}
		}
		if (menuWindow != null) {
			menuWindow.setView(Database.selectedList);
			// The cart was just cleared, so an open popup is always dismissed here.
			if (Database.selectedList == null
					|| Database.selectedList.size() == 0) {
				menuWindow.dismiss();
			} 
		}
		update(true);
	}


	/**
	 * 获取商品评论
	 */
	public void getGoodsCommebtsList(String suid, int count, View sugoo_home_lay, boolean clear, boolean append) {
		// Asks for 10 comments starting at count, which is the number already held.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("num",10);//每页显示条数
		map.put("count",count);//分页起始值
		map.put("suid",suid);
		map.putAll(HttpRequest.getRequestParameters());
		// "interface" is put after the shared request parameters, so it wins if they hold the same
		// key.
		map.put("interface", HttpURL.Interface_getGysComment);
		String params = JsonHelper.toJson(map);

		final PublicGetListTask task = new PublicGetListTask("", context, (ViewGroup) sugoo_home_lay, params);
		task.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				refresh_view.onHeaderRefreshComplete();
				start=false;
				// Code 1000 means success. When a list is already held, the new page is added only
				// if append is true, and clear empties the list in place first. An empty list is
				// replaced by the page. An empty page leaves the list as it was.
				if (task.code == 1000){
					if(task.PUBLIC_LIST!=null&&task.PUBLIC_LIST.size()!=0){
		                if(goodsCommebtsList!=null&&goodsCommebtsList.size()!=0){
							if(append){
								if(clear&&goodsCommebtsList!=null){
									goodsCommebtsList.removeAll(goodsCommebtsList);
								}
				                for(int i=0;i<task.PUBLIC_LIST.size();i++){
				                	goodsCommebtsList.add(task.PUBLIC_LIST.get(i));
				                }
							}
		                }else{
		                	goodsCommebtsList=task.PUBLIC_LIST;
		                }
					}

					// The no-data label and the pull-refresh container swap visibility depending
					// on whether any comments are held.
					if(goodsCommebtsList==null||goodsCommebtsList.size()==0){
						no_data_titel.setVisibility(View.VISIBLE);
						refresh_view.setVisibility(View.GONE);
					}else {
						no_data_titel.setVisibility(View.GONE);
						refresh_view.setVisibility(View.VISIBLE);
					}

					has_goods=true;
					noGoods.setVisibility(View.GONE);

					// The first successful response after getData creates the adapter; later ones
					// only notify it.
					if (adapter == null) {
						adapter = new CommentsAdapter(context,goodsCommebtsList);
						lv_details.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				}else{
					// An unsuccessful code stops paging and shows the end label. On the first page
					// (count 0) the no-data label is shown instead.
					has_goods=false;
					noGoods.setVisibility(View.VISIBLE);
					if(count==0){
						no_data_titel.setVisibility(View.VISIBLE);
						refresh_view.setVisibility(View.GONE);
						noGoods.setVisibility(View.GONE);
					}
				}
				loading_lay.setVisibility(View.GONE);
			}
			@Override
			public void onFailed() {
				// On failure paging stops and the end label shows. The no-data label replaces the
				// list only when nothing was loaded before.
				refresh_view.onHeaderRefreshComplete();
				if(goodsCommebtsList==null||goodsCommebtsList.size()==0){
					no_data_titel.setVisibility(View.VISIBLE);
					refresh_view.setVisibility(View.GONE);
				}
				loading_lay.setVisibility(View.GONE);
				noGoods.setVisibility(View.VISIBLE);
				has_goods=false;
				start=false;
			}
		});
	}

	/**
	 * 获取店铺信息及商品分类
	 */
	public void getGoodsDetail(String suid,ViewGroup sugoo_home_lay) {
		// Requests the shop header and category data for suid.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("suid",suid);
		map.putAll(HttpRequest.getRequestParameters());
		map.put("interface", HttpURL.Interface_getSuGouData);
		String params = JsonHelper.toJson(map);

		final PublicGetMapTask task = new PublicGetMapTask("", this, (ViewGroup) sugoo_home_lay, params);
		task.execute(new TaskCallback() {
			@Override
			public void onSucceed() {

				// Success needs code 1000 and a non-empty map. shopInfo is handled before
				// cateList, so fees and Close are set when showToolsView and update run.
				if (task.code == 1000&&task.mapLIST!=null&&!task.mapLIST.equals("")&&task.mapLIST.size()!=0){
					if(task.mapLIST.get("shopInfo")!=null&&!task.mapLIST.get("shopInfo").equals("")){
						shopInfo = (LinkedHashTreeMap<String, Object>) task.mapLIST.get("shopInfo");
						if (shopInfo != null && shopInfo.size() != 0) {
							String logo="";
							if(shopInfo.get("logo")!=null&&!shopInfo.get("logo").equals("")){
								logo=shopInfo.get("logo").toString();
							}
							ImageLoader.setPicture(logo, image_logo,ImageView.ScaleType.FIT_CENTER);

							String appname="";
							if(shopInfo.get("appname")!=null&&!shopInfo.get("appname").equals("")){
								appname=shopInfo.get("appname").toString();
							}
							the_title.setText(appname);
							title.setText(appname);

							String notice="";
							if(shopInfo.get("notice")!=null&&!shopInfo.get("notice").equals("")){
								notice=shopInfo.get("notice").toString();
							}
							the_announcement.setText(notice);

							// deli_fee is only replaced by a positive parsed value; zero or
							// missing keeps the current value, which starts at 0.
							if(shopInfo.get("delivery_fee")!=null&&!shopInfo.get("delivery_fee").equals("")){
								String delivery_fee_st=shopInfo.get("delivery_fee").toString();
								if(delivery_fee_st!=null&&!delivery_fee_st.equals("")&&Float.parseFloat(delivery_fee_st)>0){
									deli_fee=Float.parseFloat(delivery_fee_st);
								}
							}

							// The delivery fee labels appear only for a positive fee.
							if (deli_fee > 0){
								the_shipping_fee.setVisibility(View.VISIBLE);
								the_shipping_fee.setText(String.format(getResources().getString(R.string.the_shipping_fee), Constant.decimalFormat.format(deli_fee)));
								the_shipping_fee_tv.setText(String.format(getResources().getString(R.string.the_shipping_fee2), Constant.decimalFormat.format(deli_fee)));
							}else{
								the_shipping_fee.setVisibility(View.GONE);
								the_shipping_fee_tv.setVisibility(View.GONE);
							}

							if(shopInfo.get("send_fee")!=null&&!shopInfo.get("send_fee").equals("")){
								String send_fee_st=shopInfo.get("send_fee").toString();
								if(send_fee_st!=null&&!send_fee_st.equals("")&&Float.parseFloat(send_fee_st)>0){
									send_fee=Float.parseFloat(send_fee_st);}
							}

							// Close keeps its previous value when "status" is missing, and the buy
							// button is set up the same way as in update's empty-cart branch.
							if(shopInfo.get("status")!=null&&!shopInfo.get("status").equals("")){
								Close=shopInfo.get("status").toString();
							}
							if(Close.equals("2")){
								the_buy.setBackgroundColor(Database.colorvalue_font_auxiliary);
								the_buy.setVisibility(View.VISIBLE);
								the_buy.setText(getResources().getString(R.string.the_closing_time2));
							}else{
								if(send_fee>0){
									the_buy.setBackgroundColor(Database.colorvalue_font_auxiliary);
									the_buy.setVisibility(View.VISIBLE);
									the_buy.setText(String.format(getResources().getString(R.string.the_upto_send), Constant.decimalFormat.format(send_fee)));
								}else{
									the_buy.setVisibility(View.GONE);
								}
							}
						}
					}

					// Categories are rebuilt only when "cateList" is present; without it the goods
					// lists stay as they were.
					if(task.mapLIST.get("cateList")!=null&&!task.mapLIST.get("cateList").equals("")) {
						cateDataLIST = (ArrayList<LinkedHashTreeMap<String, Object>>) task.mapLIST.get("cateList");
						showToolsView();
					}
				}else{
					// Any non-1000 code or empty map shows the generic failure toast.
					Toast toast = Toast.makeText(SugooHomeActivity.this,getResources().getString(R.string.failure), Toast.LENGTH_SHORT);
					if (!(toast instanceof Toast)) {
						toast.show(); } else { VdsAgent.showToast(toast); }
				}
			}
			@Override
			public void onFailed() {
				Toast toast = Toast.makeText(SugooHomeActivity.this,getResources().getString(R.string.failure), Toast.LENGTH_SHORT);
				if (!(toast instanceof Toast)) {
					toast.show(); } else { VdsAgent.showToast(toast); }
			}
		});
	}

	/**
	 * 获取店铺详情
	 */
	public void getGoodsDetailsList(String suid,View sugoo_home_lay) {
		// Requests the shop details for suid for the details tab.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("suid",suid);
		map.putAll(HttpRequest.getRequestParameters());
		map.put("interface", HttpURL.Interface_PlatGetShopInfo);
		String params = JsonHelper.toJson(map);

		final PublicGetMapTask task = new PublicGetMapTask("", context, (ViewGroup) sugoo_home_lay, params);
		task.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				refresh_view.onHeaderRefreshComplete();
				loading_lay.setVisibility(View.GONE);
				noGoods.setVisibility(View.GONE);
				start=false;
				if (task.code == 1000 && task.mapLIST != null && task.mapLIST.size() != 0) {
					no_data_titel.setVisibility(View.GONE);
					refresh_view.setVisibility(View.VISIBLE);

					// The adapter is given a null list, so lv_details shows just its details
					// header and loading footer.
					if (adapter == null) {
						adapter = new CommentsAdapter(context,null);
						lv_details.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}

					if (task.mapLIST.get("appname") != null && !task.mapLIST.get("appname").equals("")) {
						the_apply_name.setText(task.mapLIST.get("appname").toString());
					}
					if (task.mapLIST.get("address") != null && !task.mapLIST.get("address").equals("")) {
						store_address.setText(task.mapLIST.get("address").toString());
					}
					// This local send_fee hides the field of the same name. Both fees come from
					// the cached shopInfo, and each defaults to 0 when shopInfo or the value is
					// missing.
					float send_fee = 0;
					if(shopInfo != null && shopInfo.get("send_fee") != null && !shopInfo.get("send_fee").equals("")) {
						String send_feeStr = shopInfo.get("send_fee").toString();
						if(send_feeStr != null && !send_feeStr.equals("") && Float.parseFloat(send_feeStr) > 0) {
							send_fee = Float.parseFloat(send_feeStr);
						}
					}
					float delivery_fee = 0;
					if(shopInfo != null && shopInfo.get("delivery_fee") != null && !shopInfo.get("delivery_fee").equals("")) {
						String delivery_feeStr = shopInfo.get("delivery_fee").toString();
						if(delivery_feeStr != null && !delivery_feeStr.equals("") && Float.parseFloat(delivery_feeStr) > 0) {
							delivery_fee=Float.parseFloat(delivery_feeStr);
						}
					}
					distribution_situation.setText(String.format(context.getResources().getString(R.string.the_shipping_fee3), Constant.decimalFormat.format(send_fee), Constant.decimalFormat.format(delivery_fee)));
					// A call button appears only when its number is present, and the number is
					// kept for onClick.
					if (task.mapLIST.get("sphone") != null&& !task.mapLIST.get("sphone").equals("")) {
						call_customer_service.setVisibility(View.VISIBLE);
						sphone = task.mapLIST.get("sphone").toString();
						customer_service_telephone.setText(sphone);
					} else {
						call_customer_service.setVisibility(View.GONE);
					}
					if (task.mapLIST.get("phone") != null&& !task.mapLIST.get("phone").equals("")) {
						call_mobile_phone.setVisibility(View.VISIBLE);
						phone = task.mapLIST.get("phone").toString();
						mobile_phone_number.setText(phone);
					} else {
						call_mobile_phone.setVisibility(View.GONE);
					}

					if (task.mapLIST.get("notice") != null && !task.mapLIST.get("notice").equals("")) {
						merchants_announcement.setText(task.mapLIST.get("notice").toString());
					}

					// This local status hides the tab field. "1" shows normal business; any other
					// value, including a missing one, shows the closing text.
					String status = "";
					if (task.mapLIST.get("status") != null && !task.mapLIST.get("status").equals("")) {
						status = task.mapLIST.get("status").toString();
					}

					if (status.equals("1")) {
						not_the_business.setText(getResources().getString(R.string.the_normal_business));
					} else {
						not_the_business.setText(getResources().getString(R.string.the_closing_time));
					}
				}else{
					// An unsuccessful response or empty map shows the no-data label in place of
					// the list.
					no_data_titel.setVisibility(View.VISIBLE);
					refresh_view.setVisibility(View.GONE);
					loading_lay.setVisibility(View.GONE);
					noGoods.setVisibility(View.GONE);
				}
			}
			@Override
			public void onFailed() {
				refresh_view.onHeaderRefreshComplete();
				no_data_titel.setVisibility(View.VISIBLE);
				refresh_view.setVisibility(View.GONE);
				loading_lay.setVisibility(View.GONE);
				noGoods.setVisibility(View.GONE);
				start=false;
			}
		});
	}

	/**
	 * 获取购物车某商品数量
	 */
	public int getSelectedItemCountById(int id) {
		// Looks up the cart entry stored under id and returns its goods row's count, or 0 when
		// there is no entry or no linked row.
		CarGoodsData data = Database.selectedList.get(id);
		if (data != null && data.getGoodsbean() != null) {
			return data.getGoodsbean().getNum();
		}
		return 0;
	}

	/**
	 * 处理商品数量变化
	 *
	 * @param type
	 *            0: 减 1: 加
	 */
	public void handlerCarNum(int type, int position_menu,GoodsData item, String pid, String attr, float price, float Dprice,boolean refreshTitle) {
		// position_menu here is the cart key and hides the field of the same name. Neither branch
		// calls update; in this class the totals are redrawn when setAnim's animation ends.
		CarGoodsData cardGoods = Database.selectedList.get(position_menu);
		if (type == 0) {// 减
			if (cardGoods != null) {
				// Decrement: an entry with a count below 2 is zeroed and removed from the cart;
				// otherwise it drops by one. The goods row's count also drops by one, never below
				// 0. If the cart has no entry for the key, nothing changes.
				if (cardGoods.getNum() < 2) {
					cardGoods.setNum(0);

					Database.selectedList.remove(position_menu);
				} else {
					cardGoods.setNum(cardGoods.getNum() - 1);
				}
				int n=item.getNum();
				if(n<2){
					item.setNum(0);
				}else{
					n=n-1;
					item.setNum(n);
				}
			}
		} else if (type == 1) {// 加
			// Increment: the row count goes up first. A new cart entry starts at 1 and stores the
			// prices as text, so 8.5f becomes "8.5", which update parses back.
			item.setNum(item.getNum() + 1);
			// 没有则添加
			if (cardGoods == null) {// 添加商品对象到列表中
				CarGoodsData bcg = new CarGoodsData();
				bcg.setPid(pid);
				bcg.setVal(attr);
				bcg.setPrice(String.valueOf(price));
				bcg.setDprice(String.valueOf(Dprice));
				bcg.setNum(1);
				bcg.setGoodsbean(item);
				Database.selectedList.append(position_menu, bcg);
			} else {
				cardGoods.setNum(cardGoods.getNum() + 1);
			}
		}
	}

	/**
	 * 处理商品弹窗数量变化
	 *
	 * @param type
	 *            0: 减 1: 加
	 */
	public void handlerCarNum2(int type, int position,CarGoodsData item, boolean refreshTitle) {
		// Same decrement and increment as handlerCarNum, applied to an entry from the cart popup
		// and its linked goods row. It then refreshes the popup, closes it if the cart is empty,
		// and redraws the totals.
		if (item != null && item.getGoodsbean() != null) {
			GoodsData goodsBean = item.getGoodsbean();
			if (type == 0) {
				if (item.getNum() < 2) {
					item.setNum(0);
					Database.selectedList.remove(position);
				} else {
					item.setNum(item.getNum() - 1);
				}
				int n=goodsBean.getNum();
				if(n<2){
					goodsBean.setNum(0);
				}else{
					n=n-1;
					goodsBean.setNum(n);
				}
			} else if (type == 1) {
				item.setNum(item.getNum() + 1);
				goodsBean.setNum(goodsBean.getNum() + 1);
			}
		}
		if (menuWindow != null) {
			menuWindow.setView(Database.selectedList);
			if (Database.selectedList == null
					|| Database.selectedList.size() == 0) {
				menuWindow.dismiss();
			} 
		}
		update(refreshTitle);
	}

	// The three tab buttons set status and let TextViewChanged switch the view and load data. The
	// shop header views open the shop dialog only after shopInfo is loaded.
	@Override
	@Instrumented
	public void onClick(View view) {
		VdsAgent.onClick(this, view);
		switch (view.getId()) {
			case R.id.left_return_btn:
				ServiceUtils.ButtonClickZoomInAnimation(left_return_btn,0.85f);
				SugooHomeActivity.this.finish();
				break;
			case R.id.the_goods_lay:
				ServiceUtils.ButtonClickZoomInAnimation(the_goods_lay,0.95f);
				status=1;
				TextViewChanged(status);
				break;
			case R.id.the_comments_lay:
				ServiceUtils.ButtonClickZoomInAnimation(the_comments_lay,0.95f);
				status=2;
				TextViewChanged(status);
				break;
			case R.id.the_details_lay:
				ServiceUtils.ButtonClickZoomInAnimation(the_details_lay,0.95f);
				status=3;
				TextViewChanged(status);
				break;
			case R.id.wd_zhgl2x:
				if(shopInfo != null && shopInfo.size() != 0) {
					ServiceUtils.ButtonClickZoomInAnimation(wd_zhgl2x,0.85f);
					ServiceUtils.ButtonClickZoomInAnimation(content_lay,0.98f);
					showDialog(shopInfo);
				}
				break;
			case R.id.content_lay:
				if(shopInfo != null && shopInfo.size() != 0) {
					ServiceUtils.ButtonClickZoomInAnimation(content_lay,0.98f);
					ServiceUtils.ButtonClickZoomInAnimation(wd_zhgl2x,0.85f);
					showDialog(shopInfo);
				}
				break;
			case R.id.call_customer_service:
				ServiceUtils.ButtonClickZoomInAnimation(call_customer_service,0.85f);
				// Dialling happens only when the details response supplied a number.
				if(sphone!=null&&!sphone.equals("")){
					ServiceUtils.CallPhone(this, sphone);
				}
				break;
			case R.id.call_mobile_phone:
				ServiceUtils.ButtonClickZoomInAnimation(call_mobile_phone,0.85f);
				if(phone!=null&&!phone.equals("")){
					ServiceUtils.CallPhone(this, phone);
				}
				break;

			default:
				break;
		}
	}
    
	// context and the static reference are set before initview, which uses context to inflate
	// layouts. Missing or empty extras leave suid and gid as "".
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		sugooActivity = this;
		setContentView(R.layout.sugoo_home_layout);
		if (getIntent().getStringExtra("suid") != null && !getIntent().getStringExtra("suid").equals("")) {
			suid = getIntent().getStringExtra("suid");
		}
		if (getIntent().getStringExtra("gid") != null && !getIntent().getStringExtra("gid").equals("")) {
			gid = getIntent().getStringExtra("gid");
		}
		initview();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
        // Data loading starts here rather than in onCreate, and it repeats on every resume. On the
        // goods tab with data already loaded, this rebuilds the lists and empties the cart.
        TextViewChanged(status);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	// Copies the count from goodsBean onto the matching goods in listCatogray, matching the
	// category by title and then the goods by gid. It stops after the first category with that
	// title, whether or not the gid was found there.
	public void refreshTitle(GoodsData goodsBean) {
		for (int i = 0; i < listCatogray.size(); i++) {
			if (TextUtils.equals(listCatogray.get(i).getTitle(), goodsBean.getTitle())) {
				for (int j = 0; j < listCatogray.get(i).getList().size();j++) {
					if (TextUtils.equals(listCatogray.get(i).getList().get(j).getGid(), goodsBean.getGid())) {
						listCatogray.get(i).getList().get(j).setNum(goodsBean.getNum());
						return;
					}
				}
				return;
			}
		}
	}
	
	// Flies the ball view v between its start location and the cart icon, then redraws the totals
	// when it lands.
	public void setAnim(final View v,int[] start_location,int from_where) {
		anim_mask_layout = null;
		anim_mask_layout = createAnimLayout();
		anim_mask_layout.addView(v);// 把动画小球添加到动画层
		final View view = addViewToAnimLayout(anim_mask_layout, v,start_location);
		int[] end_location = new int[2];// 存储购物车图标位置的X、Y坐标

		int endX = 0;// 动画位移结束的X坐标
		int endY = 0;// 动画位移结束的y坐标
		int endX2 = 0;// 动画位移开始的X坐标
		int endY2 = 0;// 动画位移开始的y坐标
		// from_where 0 runs from the cart's height up to the start point; 1 runs from the start
		// point to the cart. Both use x = 40 in the window as the cart end. With start (300, 500)
		// and cart y 1200, mode 1 moves X from 0 to -260 and Y from 0 to 700.
		if(from_where==0){
			tv_car.getLocationInWindow(end_location);
			endX2 = 40- start_location[0];// 从购物车位置开始
			endY2 = end_location[1] - start_location[1];
		}else if(from_where==1){
			tv_car.getLocationInWindow(end_location);
			endX = 0- start_location[0]+ 40;// 动画位移的X坐标
			endY = end_location[1] - start_location[1];// 动画位移到购物车的Y坐标
		}

		// X moves linearly while Y accelerates, which makes the path curve. Both run for 400ms in
		// the set.
		TranslateAnimation translateAnimationX = new TranslateAnimation(endX2,endX, 0, 0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);

		TranslateAnimation translateAnimationY = new TranslateAnimation(0,0,endY2,endY);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationY.setFillAfter(true);

		AnimationSet set = new AnimationSet(false);

		set.setFillAfter(false);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		set.setDuration(400);// 动画的执行时间
		view.startAnimation(set);
		// 动画监听事件
		set.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The ball is hidden on landing, and update applies cart changes made through
				// handlerCarNum to the bottom bar.
				v.setVisibility(View.GONE);
				update(true);
			}
		});
	}

	/**
	 * 显示店铺详情弹窗
	 */
	public void showDialog(final LinkedHashTreeMap<String, Object> map){
		// Shows the shop info map in a dialog; both buttons only close it.
		SugooDetailsDialog.Builder builder = new SugooDetailsDialog.Builder(this);
		builder.setData(map);
		builder.setPositiveButton(getResources().getString(R.string.order_dialog_btn),new DialogInterface.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(DialogInterface dialog, int which) {
				VdsAgent.onClick(this, dialog, which);
				dialog.dismiss();
			}
		});

		builder.setNegativeButton(getResources().getString(R.string.order_dialog_btn2),new DialogInterface.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(DialogInterface dialog, int which) {
				VdsAgent.onClick(this, dialog, which);
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
