/*
 * Shows a supplier's home page: a list header with shop picture, name, address, a phone button and
 * a grid of services, followed by a list of comments with three filter tabs. onCreate reads "suid"
 * from the intent, builds the views, then requests the home page, whose "comment" entry seeds the
 * comment list. Tapping a tab restyles both copies of the tab row and reloads comments for type
 * "1", "2" or "3". The fields type, goodsCommebtsList, adapter and start are shared between the
 * tab, refresh and network callbacks. A reply whose type no longer matches the selected one is
 * ignored, and a null adapter makes the next reply bind a new adapter.
 */
package com.belrerel.store.ui.activity.sugoo;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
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

import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetListTask;
import com.belrerel.store.network.task.PublicGetMapTask;
import com.belrerel.store.sdk.publicmethod.AdverJumpUtils;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.BaseActivity;
import com.belrerel.store.ui.activity.goods.CommentsAdapter;
import com.belrerel.store.ui.view.GridViewForScrollView;
import com.belrerel.store.ui.view.NewPullToRefreshView;
import com.belrerel.store.ui.view.StarBar;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;

public class SugooVoucherHomeActivity extends BaseActivity implements
		View.OnClickListener {
	private View head_column, view_loading;
	private ListView list_view;
	/**
	 * start is true while a pull-to-refresh request is running, so a second pull does not start
	 * another request until a callback clears it.
	 */
	private boolean start = false, has_goods = true;
	/**
	 * The list shown by the comment adapter; it is filled from the home page "comment" entry or
	 * from a comment-list reply with code 1000 and at least one row.
	 */
	private ArrayList<LinkedHashTreeMap<String, Object>> goodsCommebtsList = null;
	private NewPullToRefreshView refresh_view;
	private CommentsAdapter adapter;
	private Context context;
	private LinearLayout loading_lay;
	private TextView noGoods, the_all, the_latest, print_comments;
	private TextView the_all_2, the_latest_2, print_comments_2;
	/**
	 * suid stays empty unless the intent carries a non-empty "suid" extra; call_MobPhone stays
	 * empty until a home page reply has "sphone", and while empty the phone button does nothing.
	 */
	private String suid = "", call_MobPhone = "";
	/**
	 * The selected comment filter as sent to the server; callbacks compare their own type with it
	 * to drop stale replies.
	 */
	private String type = "1";
	private View sup_vouchers_layout;
	private GridViewForScrollView mygrid;
	private ImageView sugoo_back_im, sugoo_top_iv, sugoo_shop_phone_im;
	private TextView sugoo_shop_name_tv, sugoo_shop_cost_tv,
			sugoo_shop_address_tv;
	private StarBar sugoo_shop_service_ratingbar;
	private RelativeLayout the_comments_layout_2;

	/**
	 * Each tab exists twice, once in the list header and once in the row shown after the header
	 * scrolls away. So all six views are reset to main-tone text on a transparent background, then
	 * the pair for id is highlighted. An id other than 1 to 3 leaves every tab reset and loads
	 * nothing. type is assigned before getData so that replies still pending for the old filter
	 * fail the type check.
	 */
	private void TextViewChanged(int id) {
		the_all.setTextColor(Database.colorvalue_default_maintone);
		the_all_2.setTextColor(Database.colorvalue_default_maintone);
		the_latest.setTextColor(Database.colorvalue_default_maintone);
		the_latest_2.setTextColor(Database.colorvalue_default_maintone);
		print_comments.setTextColor(Database.colorvalue_default_maintone);
		print_comments_2.setTextColor(Database.colorvalue_default_maintone);

		the_all.setBackgroundColor(Color.TRANSPARENT);
		the_all_2.setBackgroundColor(Color.TRANSPARENT);
		the_latest.setBackgroundColor(Color.TRANSPARENT);
		the_latest_2.setBackgroundColor(Color.TRANSPARENT);
		print_comments.setBackgroundColor(Color.TRANSPARENT);
		print_comments_2.setBackgroundColor(Color.TRANSPARENT);

		switch (id) {
		case 1:
			the_all.setTextColor(Database.colorvalue_white);
			the_all_2.setTextColor(Database.colorvalue_white);
			the_all.setBackgroundResource(R.drawable.ellipse_maintone_background_bg);
			the_all_2.setBackgroundResource(R.drawable.ellipse_maintone_background_bg);
			type = "1";
			getData(type);
			break;
		case 2:
			the_latest.setTextColor(Database.colorvalue_white);
			the_latest_2.setTextColor(Database.colorvalue_white);
			the_latest.setBackgroundResource(R.drawable.ellipse_maintone_background_bg);
			the_latest_2.setBackgroundResource(R.drawable.ellipse_maintone_background_bg);
			type = "2";
			getData(type);
			break;
		case 3:
			print_comments.setTextColor(Database.colorvalue_white);
			print_comments_2.setTextColor(Database.colorvalue_white);
			print_comments.setBackgroundResource(R.drawable.ellipse_maintone_background_bg);
			print_comments_2.setBackgroundResource(R.drawable.ellipse_maintone_background_bg);
			type = "3";
			getData(type);
			break;
		}
	}
	
	/**
	 * Resets paging state and asks for the first page (count 0) of the given filter. Until a reply
	 * arrives, the old adapter stays attached to the list.
	 */
	private void getData(String type1){
		noGoods.setVisibility(View.GONE);
		start = false;
		has_goods = true;
		goodsCommebtsList = null;
		// The adapter holds the list it was made with, so the reply for this filter binds a new one.
		adapter = null;
		getGoodsCommebtsList(suid,type1,0,sup_vouchers_layout,false,false);
	}

	/**
	 * 初始化
	 */
	private void initview() {

		sup_vouchers_layout = findViewById(R.id.sup_vouchers_layout);
		refresh_view = (NewPullToRefreshView) findViewById(R.id.refresh_view);
		list_view = (ListView) findViewById(R.id.list_view);

		the_comments_layout_2 = (RelativeLayout) findViewById(R.id.the_comments_layout_2); 
		the_all_2 = (TextView) findViewById(R.id.the_all_2);
		the_latest_2 = (TextView) findViewById(R.id.the_latest_2);
		print_comments_2 = (TextView) findViewById(R.id.print_comments_2);

		LayoutInflater inflater = getLayoutInflater();
		// Inflated without a parent and later added as the list footer; it holds both the loading
		// row, hidden here, and the "no goods" text.
		view_loading = inflater.inflate(R.layout.loading_lay, null);
		loading_lay = (LinearLayout) view_loading
				.findViewById(R.id.loading_lay);
		noGoods = (TextView) view_loading.findViewById(R.id.noGoods);
		loading_lay.setVisibility(View.GONE);

		head_column = inflater.inflate(R.layout.sugoo_vouchers_head_layout,
				null);

		sugoo_back_im = (ImageView) head_column.findViewById(R.id.sugoo_back_im);
		sugoo_top_iv = (ImageView) head_column.findViewById(R.id.sugoo_top_iv);
		sugoo_shop_name_tv = (TextView) head_column.findViewById(R.id.sugoo_shop_name_tv);
		sugoo_shop_service_ratingbar = (StarBar) head_column.findViewById(R.id.sugoo_shop_service_ratingbar);
		sugoo_shop_cost_tv = (TextView) head_column.findViewById(R.id.sugoo_shop_cost_tv);
		sugoo_shop_address_tv = (TextView) head_column.findViewById(R.id.sugoo_shop_address_tv);
		sugoo_shop_phone_im = (ImageView) head_column.findViewById(R.id.sugoo_shop_phone_im);
		mygrid = (GridViewForScrollView) head_column.findViewById(R.id.mygrid);
		
		the_all = (TextView) head_column.findViewById(R.id.the_all);
		the_latest = (TextView) head_column.findViewById(R.id.the_latest);
		print_comments = (TextView) head_column.findViewById(R.id.print_comments);
		
		// The header's rating bar and cost text are never shown on this page.
		sugoo_shop_service_ratingbar.setVisibility(View.GONE);
		sugoo_shop_cost_tv.setVisibility(View.GONE);
		
		sugoo_back_im.setOnClickListener(this);
		sugoo_shop_phone_im.setOnClickListener(this);
		
		the_all_2.setOnClickListener(this);
		the_latest_2.setOnClickListener(this);
		print_comments_2.setOnClickListener(this);
		the_all.setOnClickListener(this);
		the_latest.setOnClickListener(this);
		print_comments.setOnClickListener(this);

		// Header and footer are added before any adapter is set; on older platform versions adding
		// a header after setAdapter is rejected.
		list_view.addHeaderView(head_column);
		list_view.addFooterView(view_loading);

		list_view.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Position 0 is the header view. For example, once firstVisibleItem is 1, the
				// header and its tab row are off screen, so the second tab row is shown in their
				// place.
				if (firstVisibleItem >= 1) {
					the_comments_layout_2.setVisibility(View.VISIBLE);
				} else {
					the_comments_layout_2.setVisibility(View.GONE);
				}

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {

					}
				}
			}

		});

		refresh_view
				.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(NewPullToRefreshView view) {
						// Reloads the first page of the current filter; the start flag makes
						// repeated pulls during one request a no-op.
						if (!start) {
							start = true;
							getGoodsCommebtsList(suid,type, 0,sup_vouchers_layout,true, true);
						}
					}
				});

	}

	/**
	 * Builds one request map: page size 10, offset count, supplier id and filter type. It then
	 * adds the shared request parameters and the interface name, serializes the map to JSON and
	 * runs it on a PublicGetListTask attached to the given view. type1 is captured so that both
	 * callbacks can tell whether the user has since switched filters.
	 */
	public void getGoodsCommebtsList(String suid1, String type1, int count, 
			View view, boolean isHeadFresh, boolean isFooterFresh) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("num", 10);
		map.put("count", count);
		map.put("sid", suid1);
		map.put("type", type1);
		// Shared parameters are added after the page keys, so any shared key of the same name
		// replaces them. "interface" is put last so that it always wins.
		map.putAll(HttpRequest.getRequestParameters());
		map.put("interface", HttpURL.Interface_getCommentList);
		final String reqParam = JsonHelper.toJson(map);
		final PublicGetListTask task = new PublicGetListTask("",
				context, (ViewGroup) view,
				reqParam);
		task.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				// A reply for a filter that is no longer selected is dropped.
				if (!type1.equals(type)) {
					return;
				}
				refresh_view.onHeaderRefreshComplete();
				start = false;

				// Only code 1000 with a non-empty list replaces the data and forces a new adapter.
				// Otherwise the previous list stays and the "no goods" text is shown, except for
				// count 0, where an empty first page leaves it hidden.
				if (task.code == 1000 && task.PUBLIC_LIST != null
						&& task.PUBLIC_LIST.size() != 0) {
					goodsCommebtsList = task.PUBLIC_LIST;
					adapter = null;
					has_goods = true;
					noGoods.setVisibility(View.GONE);
				} else {
					has_goods = false;
					noGoods.setVisibility(View.VISIBLE);
					if (count == 0) {
						noGoods.setVisibility(View.GONE);
					}
				}
				loading_lay.setVisibility(View.GONE);

				// A new list gets a new adapter built from it. Otherwise, callbacks only notify the
				// existing one.
				if (adapter == null) {
					adapter = new CommentsAdapter(context, goodsCommebtsList);
					list_view.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}

			}

			@Override
			public void onFailed() {
				// Failure keeps whatever list is present, always shows the "no goods" text and
				// releases the refresh guard.
				if (!type1.equals(type)) {
					return;
				}
				refresh_view.onHeaderRefreshComplete();
				loading_lay.setVisibility(View.GONE);
				noGoods.setVisibility(View.VISIBLE);
				has_goods = false;
				start = false;

				if (adapter == null) {
					adapter = new CommentsAdapter(context, goodsCommebtsList);
					list_view.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}

			}
		});

	}
	
	/**
	 * Fetches the home page map and fills the header from it. Each entry is read only when it is
	 * non-null and not an empty string, so missing fields leave defaults: an empty name or
	 * address, the fallback top image or a hidden grid. The "comment" and "service" entries are
	 * cast to lists of maps. Any exception during this parsing is printed, and the fields after
	 * the failing one are left untouched.
	 */
	public void getSupplierHomepageList(String suid1, View view) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("sid", suid1);
		map.putAll(HttpRequest.getRequestParameters());
		map.put("interface", HttpURL.Interface_getRetailIndex);
		final String reqParam = JsonHelper.toJson(map);
		final PublicGetMapTask task = new PublicGetMapTask("",
				context, (ViewGroup) view,
				reqParam);
		task.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				if (task.code == 1000 && task.mapLIST != null
						&& task.mapLIST.size() != 0) {
					try {
						if(task.mapLIST.get("comment") != null && !task.mapLIST.get("comment").equals("")){
							// This seeds the comment list before any tab is tapped; the binding
							// after the try block shows it.
							goodsCommebtsList = (ArrayList<LinkedHashTreeMap<String, Object>>) task.mapLIST.get("comment");
						}
						String shoppic = "";
						if(task.mapLIST.get("shoppic") != null && !task.mapLIST.get("shoppic").equals("")){
							shoppic = task.mapLIST.get("shoppic").toString();
						}
						
						if(shoppic!=null && !shoppic.equals("")){
							ImageLoader.setPicture(shoppic, sugoo_top_iv, ImageView.ScaleType.CENTER_CROP);
						}else{
							sugoo_top_iv.setImageResource(R.drawable.sugoo_titlie_bg);
						}
						
						String appname = "";
						if(task.mapLIST.get("appname") != null && !task.mapLIST.get("appname").equals("")){
							appname = task.mapLIST.get("appname").toString();
						}
						sugoo_shop_name_tv.setText(appname);
						
						String address = "";
						if(task.mapLIST.get("address") != null && !task.mapLIST.get("address").equals("")){
							address = task.mapLIST.get("address").toString();
						}
						sugoo_shop_address_tv.setText(address);
						
						if(task.mapLIST.get("sphone") != null && !task.mapLIST.get("sphone").equals("")){
							call_MobPhone = task.mapLIST.get("sphone").toString();
						}
						
						ArrayList<LinkedHashTreeMap<String, String>> serviceList = null;
						if(task.mapLIST.get("service") != null && !task.mapLIST.get("service").equals("")){
							serviceList = (ArrayList<LinkedHashTreeMap<String, String>>) task.mapLIST.get("service");
						}
						
						if (serviceList != null && serviceList.size() != 0) {
							mygrid.setVisibility(View.VISIBLE);
							SugooServiceAdapter mygrid_adapter = new SugooServiceAdapter(
									serviceList);
							mygrid.setAdapter(mygrid_adapter);
							// The grid sits inside the list header, so its height is set from its
							// children after the adapter is attached.
							ServiceUtils.setGridViewHeightBasedOnChildren(mygrid,2);
						} else {
							mygrid.setVisibility(View.GONE);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Runs whether or not the reply parsed, so the list always gets an adapter once
				// the home page request returns.
				if (adapter == null) {
					adapter = new CommentsAdapter(context, goodsCommebtsList);
					list_view.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}

			}

			@Override
			public void onFailed() {
				// On failure the list is still bound, possibly to a list a comment reply filled
				// earlier.
				if (adapter == null) {
					adapter = new CommentsAdapter(context, goodsCommebtsList);
					list_view.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}

			}
		});

	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
			case R.id.the_all_2:
			case R.id.the_all:
				ServiceUtils.ButtonClickZoomInAnimation(the_all, 0.90f);
				ServiceUtils.ButtonClickZoomInAnimation(the_all_2, 0.90f);
				TextViewChanged(1);
				break;
			case R.id.the_latest_2:
			case R.id.the_latest:
				ServiceUtils.ButtonClickZoomInAnimation(the_latest, 0.90f);
				ServiceUtils.ButtonClickZoomInAnimation(the_latest_2, 0.90f);
				TextViewChanged(2);
				break;
			case R.id.print_comments_2:
			case R.id.print_comments:
				ServiceUtils.ButtonClickZoomInAnimation(print_comments, 0.90f);
				ServiceUtils.ButtonClickZoomInAnimation(print_comments_2, 0.90f);
				TextViewChanged(3);
				break;
			case R.id.sugoo_back_im:
				ServiceUtils.ButtonClickZoomInAnimation(sugoo_back_im, 0.85f);
				finish();
				break;
			case R.id.sugoo_shop_phone_im:
				// The call is placed only after a home page reply has supplied a number.
				if(call_MobPhone!= null && !call_MobPhone.equals("")){
					ServiceUtils.ButtonClickZoomInAnimation(sugoo_shop_phone_im, 0.85f);
					ServiceUtils.CallPhone(SugooVoucherHomeActivity.this, call_MobPhone);
				}
				break;
		}
	}

	/**
	 * context is assigned before initview and the request, because the adapters and tasks built
	 * later read it. initview runs before getSupplierHomepageList because its callbacks write into
	 * the header views.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sugoo_voucher_layout);
		context = this;
		ActivityUtils.setStatusBarBackgroundColor(SugooVoucherHomeActivity.this, Database.colorvalue_white);
		if (getIntent().getStringExtra("suid") != null
				&& !getIntent().getStringExtra("suid").equals("")) {
			suid = getIntent().getStringExtra("suid");
		}
		initview();
		getSupplierHomepageList(suid,sup_vouchers_layout);
	}
	
	
	/**
	 * Grid adapter for the supplier's service entries. Each entry is a string map read for
	 * "sname", "sid" and "id". It inflates rows through the activity's context, so it must be
	 * created after onCreate has set that field.
	 */
	class SugooServiceAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		private ArrayList<LinkedHashTreeMap<String, String>> items;

		public SugooServiceAdapter(
				ArrayList<LinkedHashTreeMap<String, String>> items) {
			super();
			this.items = items;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		// 统计数目
		public int getCount() {
			// A null list yields an empty grid instead of an exception.
			return items != null ? items.size() : 0;
		}

		// 获取某一位置的数据
		public Object getItem(int position) {
			return items.get(position);
		}

		// 获取唯一标识
		public long getItemId(int position) {
			return position;
		}

		// 获取视图
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			SugooServiceItemHolder holder;
			// Recycled rows reuse the holder stored in the view tag, so findViewById runs only
			// once per inflated row.
			if (convertView == null) {
				holder = new SugooServiceItemHolder();
				convertView = inflater.inflate(
						R.layout.sugoo_vouchers_service_item_lay, null);
				holder.layout = (RelativeLayout) convertView.findViewById(R.id.vouchers_service_item_lay);
				holder.imageBack = (ImageView) convertView.findViewById(R.id.image_back);
				holder.titleView = (TextView) convertView.findViewById(R.id.the_title);
				convertView.setTag(holder);
			} else {
				holder = (SugooServiceItemHolder) convertView.getTag();
			}
			if (items != null && items.size() != 0) {
				String sname = "";
				if(items.get(position).get("sname") != null && !items.get(position).get("sname").equals("")){
					sname = items.get(position).get("sname");
				}
				holder.titleView.setText(sname);
				
				String serviceId = "";
				if(items.get(position).get("sid") != null && !items.get(position).get("sid").equals("")){
					serviceId = items.get(position).get("sid");
				}
				// The service id picks the row background from two specific drawables, falling
				// back to the shared title background for any other or empty id.
				if(serviceId.equals("3")){
					holder.imageBack.setImageResource(R.drawable.wm_bg);
				}else if(serviceId.equals("7")){
					holder.imageBack.setImageResource(R.drawable.djq_bg);
				}else{
					holder.imageBack.setImageResource(R.drawable.sugoo_titlie_bg);
				}
				
				// A final copy is needed for the anonymous listener. It is never null, only
				// possibly empty.
				final String jumpServiceId = serviceId;
				holder.layout.setOnClickListener(new View.OnClickListener() {
					@Override
					@Instrumented
					public void onClick(View v) {
						VdsAgent.onClick(this, v);
						ServiceUtils.ButtonClickZoomInAnimation(v, 0.98f);
						// The jump runs only when both the entry's "id" and its service id are
						// non-empty; otherwise the tap just plays the animation.
						if(items.get(position).get("id")!= null && !items.get(position).get("id").equals("") 
								&& jumpServiceId != null && !jumpServiceId.equals("")){
							AdverJumpUtils.getSupplierServiceJumpUtils(context, items.get(position).get("id"), jumpServiceId);
						}
					}
				});
				
			}

			return convertView;
		}

		/**
		 * Caches the three row views looked up in getView.
		 */
		class SugooServiceItemHolder {
			public RelativeLayout layout;
			public ImageView imageBack;
			public TextView titleView;
		}
	}

	/**
	 * Only forwards to the superclass; no state is loaded here.
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}

}
