/*
 * Shows one voucher's detail page: its header views, its list of comments, and a row of sibling
 * vouchers the user can switch between. Each load sends one request with the current voucher id.
 * The success callback fills the header views from the returned map, stores price, inventory and
 * phone in fields, and binds the comment list to the ListView. The click handler later reads those
 * fields to decide between a toast, the login screen or the checkout screen. The `start` flag
 * keeps pull-to-refresh from starting a second request while one is pending.
 */
package com.belrerel.store.ui.activity.sugoo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.store.common.util.DateUtil;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store.constant.Constant;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetMapTask;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.BaseActivity;
import com.belrerel.store.ui.activity.LoginActivity;
import com.belrerel.store.ui.activity.goods.CommentsAdapter;
import com.belrerel.store.ui.view.FlowLayout;
import com.belrerel.store.ui.view.NewPullToRefreshView;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 商品页面
 */
public class SupVouchersActivity extends BaseActivity implements View.OnClickListener {

	private Context context;
	
	private RelativeLayout left_return_btn;
	private TextView title_name;
	private NewPullToRefreshView refresh_view;
	private ListView list_view;
	private View view_loading;
	private CommentsAdapter adapter;
	/**
	 * Set before a pull-to-refresh request and cleared in both callbacks, so repeated pulls while
	 * a request is pending are ignored.
	 */
	private boolean start = false;//正在加载
	private LinearLayout loading_lay;
	
	private RelativeLayout the_price_layout2;//价格布局
	private TextView price_text2;
	private TextView price_decimal_part2;
	private TextView original_price2;
	private TextView snapped_up_tv2;//立即抢购按钮
	
	/**
	 * Written by both callbacks but not read by any code shown here.
	 */
	private boolean has_goods = true;//true有商品；false没有商品
	private View head_column;//头部
	private View head_column_imag;//头部图片
	private View layout;

	/**头**/
	private TextView price_text;//价格区
	private TextView price_decimal_part;//小数部分价格区
	private TextView original_price;//原价格
	private TextView snapped_up_tv;//立即抢购按钮
	private LinearLayout back_at_anytime_lay;//随时退
	private LinearLayout expire_automat_return_lay;//过期自动退款
	private TextView sold_goods;//已售商品个数
	private TextView shop_name;//店铺名称
	private TextView shop_address;//店铺地址
	private ImageView call_mobile_phone;//联系电话按钮
	//适用范围
	private LinearLayout scope_of_application_lay;//适用范围
	private LinearLayout available_time_lay;//可用时间
	private LinearLayout donot_use_date_lay;//不可使用日期
	private LinearLayout use_your_time_lay;//营业时间
	private LinearLayout use_rules_lay;//规则
	private TextView scope_of_application_tv;//分店适用范围
	private TextView available_time_tv;//可用时间
	private TextView donot_use_date_tv;//不可使用日期
	private TextView use_your_time_tv;//营业时间
	private TextView use_rules_tv;//规则
	private LinearLayout the_vouchers_flowlayout_lay;
	private FlowLayout the_vouchers_flowlayout;//优惠券类型

	private ImageView voucher_img;//商品图片
	private TextView goods_name;//商品名称
	private TextView goods_content;//内容

	/**
	 * Rows handed to CommentsAdapter. It stays null after getData until a response carries a
	 * non-empty "comment" value.
	 */
	private ArrayList<LinkedHashTreeMap<String, Object>> goodsCommebtsList = null;
	private TextView noGoods;
	
	/**
	 * Discounted price used by the buy buttons. It stays 0 unless the server returns a positive
	 * value, and 0 makes the buy buttons show a toast instead of opening checkout.
	 */
	private float voucher_dprice = 0;//商品价格
	/**
	 * Inventory count. Any value of 0 or less blocks the purchase flow in onClick.
	 */
	private int amount_num = 0;//库存
	/**
	 * Store phone number from the "users" map. The call button does nothing while it is empty.
	 */
	private String call_MobPhone = "";

	/**
	 * Id of the voucher being shown. It is sent with every request and passed to checkout, and
	 * tapping a sibling voucher replaces it.
	 */
	private String Vid = "";//商品id
	/**
	 * Kept as a field, not a local, because onClick forwards it to the checkout screen.
	 */
	private String voucher_name = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_sup_vouchers_layout);

		context = SupVouchersActivity.this;

		// Without a non-empty "vid" extra, Vid stays empty, and the buy buttons then do nothing.
		if(getIntent().getStringExtra("vid") != null && !getIntent().getStringExtra("vid").equals("")){
			Vid = getIntent().getStringExtra("vid");
		}
		
		// Views must be bound here, before onStart, because getData touches noGoods and list_view.
		initView();

	}
	@Override
	protected void onStart() {
		super.onStart();

		// Runs each time the activity becomes visible, so coming back from login or checkout
		// reloads the voucher from scratch.
		getData(Vid);
		
	}
	/**
	 * Resets all per-voucher state and then requests the first page. Clearing price and inventory
	 * first means a reply without those fields leaves purchasing blocked, rather than reusing the
	 * previous voucher's values.
	 */
	private void getData(String vid) {
		noGoods.setVisibility(View.GONE);
		list_view.setSelection(0);
		start = false;
		has_goods = true;
		goodsCommebtsList = null;
		adapter = null;
		voucher_dprice = 0;
		amount_num = 0;
		// Offset 0 is passed because only the first page is requested here.
		getGoodsCommebtsList(vid, 0, layout, false, false);
	}
	private void initView() {

		LayoutInflater mInflater = getLayoutInflater();

		// Footer view holding the loading spinner and the "no goods" text. It is inflated without
		// a parent because ListView.addFooterView attaches it.
		view_loading = mInflater.inflate(R.layout.loading_lay, null);
		loading_lay = (LinearLayout) view_loading.findViewById(R.id.loading_lay);
		noGoods = (TextView) view_loading.findViewById(R.id.noGoods);
		loading_lay.setVisibility(View.GONE);
		
		// Root layout passed to the network task as its parent ViewGroup.
		layout = findViewById(R.id.sup_vouchers_layout);
		
		left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getResources().getString(R.string.package_details));
		
		//悬浮框
		the_price_layout2 = (RelativeLayout) findViewById(R.id.the_price_layout2);
		price_text2 = (TextView) findViewById(R.id.price_text2);
		price_decimal_part2 = (TextView) findViewById(R.id.price_decimal_part2);
		original_price2 = (TextView) findViewById(R.id.original_price2);
		snapped_up_tv2 = (TextView) findViewById(R.id.snapped_up_tv2);//立即抢购按钮

		// The image header is added to the list before the price/details header, so it is list
		// position 0.
		head_column_imag = mInflater.inflate(R.layout.activity_sup_vouchers_head_imag_layout, null);
		voucher_img = (ImageView) head_column_imag.findViewById(R.id.voucher_img);
		goods_name = (TextView) head_column_imag.findViewById(R.id.goods_name);
		goods_content = (TextView) head_column_imag.findViewById(R.id.goods_content);

		head_column = mInflater.inflate(R.layout.activity_sup_vouchers_head_layout, null);

		//商品价格
		price_text = (TextView) head_column.findViewById(R.id.price_text);
		price_decimal_part = (TextView) head_column.findViewById(R.id.price_decimal_part);
		original_price = (TextView) head_column.findViewById(R.id.original_price);
		snapped_up_tv = (TextView) head_column.findViewById(R.id.snapped_up_tv);//立即抢购按钮
		back_at_anytime_lay = (LinearLayout) head_column.findViewById(R.id.back_at_anytime_lay);//随时退
		expire_automat_return_lay = (LinearLayout) head_column.findViewById(R.id.expire_automat_return_lay);//过期自动退款
		sold_goods = (TextView) head_column.findViewById(R.id.sold_goods);//已售商品个数
		shop_name = (TextView) head_column.findViewById(R.id.shop_name);//店铺名称
		shop_address = (TextView) head_column.findViewById(R.id.shop_address);//店铺地址
		call_mobile_phone = (ImageView) head_column.findViewById(R.id.call_mobile_phone);//联系电话按钮
		//适用范围
		scope_of_application_lay = (LinearLayout) head_column.findViewById(R.id.scope_of_application_lay);//适用范围
		available_time_lay = (LinearLayout) head_column.findViewById(R.id.available_time_lay);//可用时间
		donot_use_date_lay = (LinearLayout) head_column.findViewById(R.id.donot_use_date_lay);//不可使用日期
		use_your_time_lay = (LinearLayout) head_column.findViewById(R.id.use_your_time_lay);//营业时间
		use_rules_lay = (LinearLayout) head_column.findViewById(R.id.use_rules_lay);//规则
		scope_of_application_tv = (TextView) head_column.findViewById(R.id.scope_of_application_tv);//分店适用范围
		available_time_tv = (TextView) head_column.findViewById(R.id.available_time_tv);//可用时间
		donot_use_date_tv = (TextView) head_column.findViewById(R.id.donot_use_date_tv);//不可使用日期
		use_your_time_tv = (TextView) head_column.findViewById(R.id.use_your_time_tv);//营业时间
		use_rules_tv = (TextView) head_column.findViewById(R.id.use_rules_tv);//规则
		the_vouchers_flowlayout_lay = (LinearLayout) head_column.findViewById(R.id.the_vouchers_flowlayout_lay);//套餐类型
		the_vouchers_flowlayout = (FlowLayout) head_column.findViewById(R.id.the_vouchers_flowlayout);//优惠券类型

		refresh_view = (NewPullToRefreshView) findViewById(R.id.refresh_view);
		list_view = (ListView) findViewById(R.id.list_view);

		// Header order matters: the scroll listener treats position 0 as the image header.
		list_view.addHeaderView(head_column_imag);
		list_view.addHeaderView(head_column);
		list_view.addFooterView(view_loading);

		list_view.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				if(scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1){
				}

			}
			
			// When firstVisibleItem is 1 or more, the image header has scrolled out of view, so
			// the floating price bar is shown. Scrolling back to the top hides it again.
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
		        //firstVisibleItem在窗体的第一个可见项
				if( firstVisibleItem >= 1){
					the_price_layout2.setVisibility(View.VISIBLE);//出现悬浮框
				}else{
					the_price_layout2.setVisibility(View.GONE);
				}

			}
		});

		refresh_view.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(final NewPullToRefreshView view) {
				// Unlike getData, a pull refresh keeps the current price, inventory and adapter,
				// so fields the new reply omits keep their old values.
				if(!start) {
					start = true;
					getGoodsCommebtsList(Vid, 0, layout, true, true);
				}
			}
		});

		left_return_btn.setOnClickListener(this);
		snapped_up_tv2.setOnClickListener(this);
		snapped_up_tv.setOnClickListener(this);
		call_mobile_phone.setOnClickListener(this);

	}

	/**
	 * 获取商品评论
	 * @param vid    商品id
	 * @param count  从第几行开始请求数据
	 * @param view   父布局
	 */
	public void getGoodsCommebtsList(final String vid, final int count, View view, final boolean is_cache, final boolean is_show) {

		//告诉服务器需要哪些字段的数据
		HashMap<String, Object> map = new HashMap<String, Object>();

		// Builds the request map, serializes it to JSON and runs PublicGetMapTask. Here `count` is
		// the row offset and `num` is the page size: count 0 with num 10 asks for rows 0 to 9.
		// Only `count` is read later, in the empty-result branch.
		int num = 10;
		map.put("num", num);//显示数据行数
		map.put("count", count);//从第几行开始请求数据
		map.put("vid",vid);//商品id
		// Shared request parameters are merged after num, count and vid, so a shared key with the
		// same name would replace them.
		map.putAll(HttpRequest.getRequestParameters());
		// Put last so the endpoint name cannot be overwritten by the shared parameters.
		map.put("interface",HttpURL.Interface_getVoucherInfo);

		String json_map =  JsonHelper.toJson(map);

		final PublicGetMapTask task = new PublicGetMapTask("", context,
				(ViewGroup) view, json_map);
		task.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				// Ends the pull-to-refresh animation on every reply, including the empty-result
				// branch.
				refresh_view.onHeaderRefreshComplete();
				start = false;

				// Only code 1000 with a non-empty map counts as data. Any other reply goes to the
				// else branch below.
				if (task.code == 1000 && task.mapLIST != null && task.mapLIST.size() != 0) {
					try{

						// A new "comment" value drops the old adapter so that a fresh adapter is
						// built over the new list. Without it, the old adapter and list are kept.
						if(task.mapLIST.get("comment") != null && !task.mapLIST.get("comment").equals("")){
							goodsCommebtsList = (ArrayList<LinkedHashTreeMap<String, Object>>)task.mapLIST.get("comment");
							adapter = null;
						}

						if (adapter == null) {
							adapter = new CommentsAdapter(context, goodsCommebtsList);
							list_view.setAdapter(adapter);
						} else
							adapter.notifyDataSetChanged();

						// An empty string is still passed to ImageLoader when there is no image,
						// so the ImageView is updated on every load.
						String voucher_image = "";//商品图片
						if(task.mapLIST.get("voucher_img") != null && !task.mapLIST.get("voucher_img").equals("")){
							voucher_image = task.mapLIST.get("voucher_img").toString();
						}
						ImageLoader.setPicture(voucher_image, voucher_img,ImageView.ScaleType.CENTER_CROP);

						if(task.mapLIST.get("voucher_name") != null && !task.mapLIST.get("voucher_name").equals("")){
							voucher_name = task.mapLIST.get("voucher_name").toString();
						}
						goods_name.setText(voucher_name);

						String voucher_content = "";
						if(task.mapLIST.get("voucher_desc") != null && !task.mapLIST.get("voucher_desc").equals("")){
							voucher_content = task.mapLIST.get("voucher_desc").toString();
						}
						goods_content.setText(voucher_content);

						// Non-positive or missing prices show as 0. Float.parseFloat throws on
						// non-numeric text, and the catch below then stops filling the remaining
						// header views.
						float voucher_price = 0;
						if(task.mapLIST.get("voucher_price") != null && !task.mapLIST.get("voucher_price").equals("") && Float.parseFloat(task.mapLIST.get("voucher_price").toString()) > 0){
							voucher_price = Float.parseFloat(task.mapLIST.get("voucher_price").toString());
						}
						// The same list price text goes to the header and to the floating bar, so
						// the two stay in sync.
						original_price.setText(getResources()
								.getString(R.string.the_door_price) + getResources()
								.getString(R.string.currency_symbol) + Constant.decimalFormat.format(voucher_price));
						original_price2.setText(getResources()
								.getString(R.string.the_door_price) + getResources()
								.getString(R.string.currency_symbol) + Constant.decimalFormat.format(voucher_price));

						// voucher_dprice is only overwritten by a positive value, so it keeps its
						// reset value 0 after getData, or its previous value after a pull refresh.
						if(task.mapLIST.get("voucher_dprice") != null && !task.mapLIST.get("voucher_dprice").equals("") && Float.parseFloat(task.mapLIST.get("voucher_dprice").toString()) > 0){
							voucher_dprice = Float.parseFloat(task.mapLIST.get("voucher_dprice").toString());
						}

						// The whole part comes from Math.floor, so 12.5 gives 12 in the large
						// text. The fraction text is produced by ServiceUtils from the price and
						// that whole part.
						int price = (int)Math.floor(voucher_dprice);
						price_text.setText(price + "");
						price_decimal_part.setText("." + ServiceUtils.floatTakeDecimal(voucher_dprice, price));
						price_text2.setText(price + "");
						price_decimal_part2.setText("." + ServiceUtils.floatTakeDecimal(voucher_dprice, price));
						
						//提供的商品服务：1是随时退；2是过期退款
						String voucher_service = "";
						if(task.mapLIST.get("voucher_service") != null && !task.mapLIST.get("voucher_service").equals("")){
							voucher_service = task.mapLIST.get("voucher_service").toString();
						}
						// This is a substring test on the service string. For example, "1,2" shows
						// both badges, "2" shows only the auto-refund badge, and any text
						// containing the character 1 shows the first badge.
						if(voucher_service.indexOf("1") != -1){
							//随时退
							back_at_anytime_lay.setVisibility(View.VISIBLE);
						}else {
							back_at_anytime_lay.setVisibility(View.GONE);
						}
						if(voucher_service.indexOf("2") != -1){
							//过期自动退款
							expire_automat_return_lay.setVisibility(View.VISIBLE);
						}else {
							expire_automat_return_lay.setVisibility(View.GONE);
						}
						
						// Parsed as a float and truncated, so "3.0" becomes 3. Only positive
						// values replace the stored inventory.
						if(task.mapLIST.get("voucher_inventory") != null && !task.mapLIST.get("voucher_inventory").equals("") && Float.parseFloat(task.mapLIST.get("voucher_inventory").toString()) > 0){
							amount_num = (int)Float.parseFloat(task.mapLIST.get("voucher_inventory").toString());
						}
						int voucher_sales = 0;
						// Sales count is local and shown only through the sold_goods format
						// string. It defaults to 0.
						if(task.mapLIST.get("voucher_sales") != null && !task.mapLIST.get("voucher_sales").equals("") && Float.parseFloat(task.mapLIST.get("voucher_sales").toString()) > 0){
							voucher_sales = (int)Float.parseFloat(task.mapLIST.get("voucher_sales").toString());
						}
						sold_goods.setText(String.format(getResources().getString(R.string.sold_goods2), voucher_sales));
						
						// Store details come from a nested map. If it is missing or empty, the
						// shop name, address and phone views keep their earlier text.
						LinkedHashTreeMap<String, Object> users = null;
						if(task.mapLIST.get("users") != null && !task.mapLIST.get("users").equals("")){
							users = (LinkedHashTreeMap<String, Object>)task.mapLIST.get("users");
						}
						if(users != null && users.size() != 0){
							//店铺
							String supermarketname = "";//店铺名称
							if(users.get("appname") != null && !users.get("appname").equals("")){
								supermarketname = users.get("appname").toString();
							}
							shop_name.setText(supermarketname);
							//地址
							String address = "";
							if(users.get("address") != null && !users.get("address").equals("")){
								address = users.get("address").toString();
							}
							shop_address.setText(address);
							//联系电话
							if(users.get("sphone") != null && !users.get("sphone").equals("")){
								// Saved for the call button in onClick. It is not cleared when a
								// later reply lacks a phone.
								call_MobPhone = users.get("sphone").toString();
							}
						}

						//适用范围
						String use_range = "";//适用范围
						if(task.mapLIST.get("use_range") != null && !task.mapLIST.get("use_range").equals("")){
							use_range = task.mapLIST.get("use_range").toString();
							scope_of_application_lay.setVisibility(View.VISIBLE);
							scope_of_application_tv.setText(use_range);
						}else {
							scope_of_application_lay.setVisibility(View.GONE);
						}

						//可用时间
						String start_time = "";//开始时间
						// Timestamps are formatted by DateUtil.timesStrTwo. The availability row
						// appears only when both start and end are present.
						if(task.mapLIST.get("start_time") != null && !task.mapLIST.get("start_time").equals("")){
							start_time = DateUtil.timesStrTwo(task.mapLIST.get("start_time").toString());
						}
						String end_time = "";//结束时间
						if(task.mapLIST.get("end_time") != null && !task.mapLIST.get("end_time").equals("")){
							end_time = DateUtil.timesStrTwo(task.mapLIST.get("end_time").toString());
						}
						
						// Joined as start, the "to" string, then end. With either side missing,
						// the whole row is hidden.
						if(!start_time.equals("")  && !end_time.equals("")){
							available_time_lay.setVisibility(View.VISIBLE);
							available_time_tv.setText(start_time + context.getResources().getString(R.string.the_to) + end_time);
						}else {
							available_time_lay.setVisibility(View.GONE);
						}

						//不可用时间
						String rest_time = "";//不可用时间
						// Unavailable dates and business hours are shown as raw text. Each row is
						// hidden when its field is absent.
						if(task.mapLIST.get("rest_time") != null && !task.mapLIST.get("rest_time").equals("")){
							rest_time = task.mapLIST.get("rest_time").toString();
							donot_use_date_lay.setVisibility(View.VISIBLE);
							donot_use_date_tv.setText(rest_time);
						}else {
							donot_use_date_lay.setVisibility(View.GONE);
						}

						//营业时间
						String work_time = "";//营业时间
						if(task.mapLIST.get("work_time") != null && !task.mapLIST.get("work_time").equals("")){
							work_time = task.mapLIST.get("work_time").toString();
							use_your_time_lay.setVisibility(View.VISIBLE);
							use_your_time_tv.setText(work_time);
						}else {
							use_your_time_lay.setVisibility(View.GONE);
						}
						
						//使用规则
						ArrayList<String> use_rules_list = null;
						// Rules arrive as a list of strings. A null or empty list hides the rules
						// block.
						if(task.mapLIST.get("use_rule") != null && !task.mapLIST.get("use_rule").equals("")){
							use_rules_list = (ArrayList<String>)task.mapLIST.get("use_rule");
						}
						if(use_rules_list != null && use_rules_list.size() != 0){
							use_rules_lay.setVisibility(View.VISIBLE);
							StringBuilder buid_str = new StringBuilder();
							// Each non-empty rule becomes a bullet line. A newline follows every
							// entry except the last index, so ["A", "B"] gives "• A\n• B". Empty
							// entries are skipped.
							for(int i = 0;i < use_rules_list.size();i++){
								String str = "";
								if(use_rules_list.get(i) != null && !use_rules_list.get(i).equals("")){
									if(i == use_rules_list.size() - 1){
										str = "• " + use_rules_list.get(i);
									}else {
										str = "• " + use_rules_list.get(i) + "\n";
									}
									buid_str.append(str);
								}
							}
							use_rules_tv.setText(buid_str.toString());
						}else {
							use_rules_lay.setVisibility(View.GONE);
						}
						
						//优惠券类型
						ArrayList<LinkedHashTreeMap<String, String>> vouchers = null;
						// Sibling vouchers of the same offer, each a map with at least vid,
						// voucher_price and voucher_dprice.
						if(task.mapLIST.get("voucher") != null && !task.mapLIST.get("voucher").equals("")){
							vouchers = (ArrayList<LinkedHashTreeMap<String, String>>)task.mapLIST.get("voucher");
						}

						if(vouchers != null && vouchers.size() != 0){
							the_vouchers_flowlayout_lay.setVisibility(View.VISIBLE);
							// Clears chips from the previous load so that a reload does not
							// duplicate them.
							the_vouchers_flowlayout.removeAllViews();
						
							for (int i = 0; i < vouchers.size(); i++) {
								// Entries missing any of the three fields are skipped and get no
								// chip.
								if(vouchers.get(i).get("vid") != null
										&& !vouchers.get(i).get("vid").equals("")
										&& vouchers.get(i).get("voucher_price") != null
										&& !vouchers.get(i).get("voucher_price").equals("")
										&& vouchers.get(i).get("voucher_dprice") != null
										&& !vouchers.get(i).get("voucher_dprice").equals("")){
									final String voucher_vid = vouchers.get(i).get("vid");
									String voucher_price2 = vouchers.get(i).get("voucher_price");
									String voucher_dprice2 = vouchers.get(i).get("voucher_dprice");
									
									// The chip whose vid equals the requested vid gets the
									// main-tone border and text color. All the others get the gray
									// style.
									View sales_attr_item = getLayoutInflater().
											inflate(R.layout.activity_sup_vouchers_flow_item_layout, the_vouchers_flowlayout, false);
									//类型
									TextView the_type = (TextView) sales_attr_item.findViewById(R.id.the_type);
									//默认选择了其中一个
									if(voucher_vid.equals(vid)){
										//优惠卷默认边框
								    	the_type.setBackgroundResource(R.drawable.shape_main_tone_line6);//当前的优惠券
								    	the_type.setTextColor(Database.colorvalue_default_maintone);
							    	}else {
							    		//其他优惠券
							    		the_type.setBackgroundResource(R.drawable.shape_corner_gray_line3);
							    		the_type.setTextColor(Database.colorvalue_font_main);
							    	}
									
									// The format string receives the discounted price first and
									// the list price second.
									the_type.setText(String.format(getResources().getString(R.string.the_vouchers_flow), voucher_dprice2, voucher_price2));
									
									//切换优惠券
									the_type.setOnClickListener(new View.OnClickListener() {

										@Override
										@Instrumented
										public void onClick(View v) {
											VdsAgent.onClick(this, v);
											ServiceUtils.ButtonClickZoomInAnimation(v, 0.98f);
											// Switching voucher goes through getData, so all
											// per-voucher state is reset and the page reloads with
											// the new id.
											Vid = voucher_vid;
											getData(Vid);
										}
									});
									// 根据上下文，在当前view加载这个控件的结构，在前面这个容器中显示。
									the_vouchers_flowlayout.addView(sales_attr_item);
								}
							}
						}else {
							the_vouchers_flowlayout_lay.setVisibility(View.GONE);
						}
					}catch (Exception e1){
						// The exception is only logged. The code after the catch still marks the
						// load as having data and binds the adapter.
						e1.printStackTrace();
					}

					// Reached after both a full parse and a parse that stopped early with an
					// exception.
					has_goods = true;
					noGoods.setVisibility(View.GONE);

				} else {
					// The "no goods" text is shown and then hidden again when count is 0. Every
					// call in this class passes 0.
					has_goods = false;
					noGoods.setVisibility(View.VISIBLE);
					if(count == 0){
						noGoods.setVisibility(View.GONE);
					}
				}

				// Binds the adapter when the success branch did not. On the empty-result path
				// after getData, this binds an adapter over a null list.
				loading_lay.setVisibility(View.GONE);
				if(adapter == null) {
					adapter = new CommentsAdapter(context, goodsCommebtsList);
					list_view.setAdapter(adapter);
				}else
					adapter.notifyDataSetChanged();

			}

			@Override
			public void onFailed() {
				// On failure the refresh animation stops, the "no goods" text is shown, and the
				// refresh guard is released so the user can pull again.
				refresh_view.onHeaderRefreshComplete();
				loading_lay.setVisibility(View.GONE);
				noGoods.setVisibility(View.VISIBLE);
				has_goods = false;
				start = false;

				// Makes sure the list has an adapter even if the first request fails, so the
				// header views remain visible.
				if(adapter == null) {
					adapter = new CommentsAdapter(context, goodsCommebtsList);
					list_view.setAdapter(adapter);
				}else
					adapter.notifyDataSetChanged();
			}
		});

	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);

		// Four view ids are routed here: back, call, and the two buy buttons (header and floating
		// bar), which share one case.
		switch (v.getId()) {

		//返回按钮
		case R.id.left_return_btn:
			ServiceUtils.ButtonClickZoomInAnimation(left_return_btn, 0.85f);
			finish();
			break;
		//联系电话
		case R.id.call_mobile_phone:
			// A call is made only when a phone number arrived in an earlier reply.
			if(call_MobPhone != null && !call_MobPhone.equals("")){
				ServiceUtils.ButtonClickZoomInAnimation(call_mobile_phone, 0.85f);
				ServiceUtils.CallPhone(context, call_MobPhone);
			}
			break;
		//立即抢购 voucher_dprice
		case R.id.snapped_up_tv:
		case R.id.snapped_up_tv2:
			// Both buy buttons animate together, whichever one was tapped. With an empty Vid, a
			// tap does nothing.
			if(!Vid.equals("")){
				ServiceUtils.ButtonClickZoomInAnimation(snapped_up_tv, 0.85f);
				ServiceUtils.ButtonClickZoomInAnimation(snapped_up_tv2, 0.85f);
				//商品没有设置价格
				if(voucher_dprice <= 0){
					// Checks run in a fixed order: price, then inventory, then login. The first
					// one that fails shows its toast or screen and returns.
					Toast toast=Toast.makeText(SupVouchersActivity.this,
							getResources().getString(R.string.not_provide),Toast.LENGTH_LONG);
					VdsAgent.showToast(toast);
					return ;
				}
				//库存
				if(amount_num <= 0){
					Toast toast=Toast.makeText(SupVouchersActivity.this,
							getResources().getString(R.string.inventory),Toast.LENGTH_LONG);
					VdsAgent.showToast(toast);
					return ;
				}
				//会员支付前判断登录是否过期了
				if((Database.USER_MAP == null || Database.USER_MAP.equals(""))
						|| (Database.USER_MAP.get("token") == null || Database.USER_MAP.get("token").equals("")) ){
					// A missing user map or token opens login instead of checkout. When the user
					// returns, onStart reloads the page.
					startActivity(new Intent(SupVouchersActivity.this, LoginActivity.class));
					return ;
				}
				//跳转到抢购
				Intent it = new Intent(SupVouchersActivity.this, SugooVoucherCheckOrderActivity.class);
				// Checkout receives only the voucher id and name. Price and inventory are not
				// passed on.
				it.putExtra("vid", Vid);
				it.putExtra("voucher_name", voucher_name);
				startActivity(it);
			}

			break;
		default:
			break;
		}
	}
}
