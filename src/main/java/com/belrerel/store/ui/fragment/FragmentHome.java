/*
 * Shows one home-page column built from a JSON string passed in the fragment arguments, and keeps
 * a checkout bar in step with the cart state held in static `Database` fields. onCreate reads the
 * arguments. onCreateView parses the JSON, binds the views in InitViewPager and then builds the
 * title bar and list in setUpdataUI. The list adapter is handed shopCar_handler; message 0 to that
 * handler recounts the selected rows, asks the server to price the order and fills the bar. The
 * static view lists let other column views register so onStart and onResume can tell them to
 * redraw, while changeCartChoice and getShoppingCarList update the same shared cart maps from
 * server replies.
 */
package com.belrerel.store.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.common.util.PreferenceHelper;
import com.belrerel.store.common.util.StringToHexadecimal;
import com.belrerel.store.constant.Constant;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetListTask;
import com.belrerel.store.network.task.PublicGetMapTask;
import com.belrerel.store.network.task.PublicGetTask;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.LoginActivity;
import com.belrerel.store.ui.activity.MyCheckOrderActivity;
import com.belrerel.store.ui.adapter.HomeFragmentAdapter;
import com.belrerel.store.ui.view.ColumnViewNoData;
import com.belrerel.store.ui.view.ColumnViewOrderRelated;
import com.belrerel.store.ui.view.ColumnViewPersonalCenter;
import com.belrerel.store.ui.view.ColumnViewPersonalCenterList;
import com.belrerel.store.ui.view.ColumnViewShoppingCartList;
import com.belrerel.store.ui.view.ColumnViewTitleBar;
import com.belrerel.store.ui.view.ColumnViewWallet;
import com.belrerel.store.ui.view.VScrollView;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("InflateParams")
public class FragmentHome extends BaseFragment{
	
	/**
	 * Static, so shared by every instance and kept after a view is destroyed; onStart casts each
	 * non-null entry to ColumnViewPersonalCenter, so only that type may be added here.
	 */
	public static List<View> pCenterColumnViewList = new ArrayList<View>(); // 个人中心需更新栏目(用以注册哪个栏目更新同步显示数据)
	/**
	 * Entries are cast to ColumnViewPersonalCenterList in onStart.
	 */
	public static List<View> pCenterColumnViewList2 = new ArrayList<View>(); // 个人中心需更新栏目(用以注册哪个栏目更新同步显示数据)
	/**
	 * Entries are cast to ColumnViewShoppingCartList; ToUpdateShoppingCart hands them the cart
	 * list and changeCartChoice asks them to redraw.
	 */
	public static List<View> ShoppingCartViewList = new ArrayList<View>(); // 购物车更新栏目(用以注册哪个栏目更新同步显示数据)
	/**
	 * Entries are cast to ColumnViewOrderRelated and refreshed in onResume.
	 */
	public static List<View> pCenterOrderColumnViewList = new ArrayList<View>(); // 订单相关栏目同步更新(订单页面的付款后,使此页面的"未付款"角标变为不显示)
	/**
	 * Entries are cast to ColumnViewWallet and refreshed in onResume.
	 */
	public static List<View> pCWalletList = new ArrayList<View>(); // 钱包背面的注册观察(是否实名验证)
	
	/**
	 * Colour string split by StringToHexadecimal into red, green and blue for the fading title
	 * bar; the alpha is chosen separately by the scroll listener.
	 */
	private String colorvalue_default_maintone = Database.color_maintone;
	
	private VScrollView home_scrollview_lay;
	private LinearLayout home_page_title, home_page_title2, home_head_column_lay;
	private Button return_to_top;
	private ListView home_listview;
	private HomeFragmentAdapter adapter = null;
	/**
	 * Set to half the screen height in InitViewPager; the scroll distance over which
	 * home_page_title2 goes from transparent to opaque.
	 */
	private float headerHeight; // 头部偏移量大小

	/** 购物车相关控件 */
	private LinearLayout immediately_minus_layout, price_layout, balance_layout;
	private RelativeLayout bottom_layout, shopcar_buy; // 购物车合计详情条
	private ImageView shopcar_select_all; // 购物车合计全选按钮
	private TextView shopcar_buy_num, the_total_amount_of, the_immediately_minus_title, 
				the_discount_minus_title, price_tv, price_decimal_part, the_add_sign, the_balance_tv, 
				immediately_minus, discount_minus;
	/**
	 * True only when shopCar_handler last found every CAR_CheckedMap value equal to "1"; the
	 * select-all click sends "2" when true and "1" otherwise.
	 */
	private boolean select_all = false; // 是否已经全选了
	
	private HomeClickListener homeClickListener;
	public interface HomeClickListener {
        public void onHomeClick(int position);
    }

	private Context context;
	private View view_home_page;
	/**
	 * Last list returned by getShoppingCarList, or null when the reply was empty or its code was
	 * not 1000.
	 */
	private ArrayList<LinkedHashTreeMap<String, Object>> shoppingCartList = null; //shopping cart
	
	private int screenHeight, screenWidth;
	/**
	 * JSON passed under the "index" argument; null if the argument was absent.
	 */
	private String resultString = "";
	private LinkedHashTreeMap<String, Object> dataLIST = null;
	/**
	 * "mid" value of the column: "3" shows the checkout bar, and "1" or "4" select the fading
	 * title bar and the main-tone status bar.
	 */
	private String column_mid = "";
	/**
	 * The "next" array from the JSON, which becomes the rows of the list adapter.
	 */
	private ArrayList<LinkedHashTreeMap<String, Object>> nextLIST = null;
	/**
	 * Read from the "HomeShopActivity" preference in onCreateView; when true the plain title bar
	 * and a white status bar are used whatever mid is.
	 */
	private boolean homeShop = false;
	/**
	 * When true, setUpdataUI hides both title bars and onResume leaves the status bar colour
	 * alone.
	 */
	private boolean platform = false;
	
	private String groupid = "";
	
	//newInstance the instance with parameters.
	public static FragmentHome newInstance(String resultString){
		// Only "index" is stored, so onCreate leaves groupid empty and platform false.
		FragmentHome f = new FragmentHome();
		Bundle bundle = new Bundle();
		bundle.putString("index", resultString);
		f.setArguments(bundle);
		return f;
	}
	
	//newInstance the instance with parameters.
	public static FragmentHome newInstancePlatform(String resultString, boolean platform, String groupid){
		// Same as newInstance but also stores the platform flag and groupid for onCreate to read.
		FragmentHome f = new FragmentHome();
		Bundle bundle = new Bundle();
		bundle.putString("index", resultString);
		bundle.putString("groupid", groupid);
		bundle.putBoolean("platform", platform);
		f.setArguments(bundle);
		return f;
	}
	
	/**
	 * Left empty; all content is built in onCreateView.
	 */
	@Override
	protected void lazyLoad() {}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
        // Kept for inflating, toasts and starting activities; onCreateView casts it to Activity,
        // so the host must be an Activity.
        this.context = context;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if(bundle != null){
			resultString = bundle.getString("index");
			// groupid is replaced only by a non-empty argument, so it stays "" otherwise.
			if(bundle.getString("groupid") != null && !bundle.getString("groupid").equals(""))
				groupid = bundle.getString("groupid");
			platform = bundle.getBoolean("platform", false);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Screen size is read first because InitViewPager derives headerHeight from screenHeight
		// and setUpdataUI passes screenWidth to the adapter.
		DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
		if(resultString != null && !resultString.equals("")){
			// A null or empty parse result leaves dataLIST unchanged (null on first creation), and
			// setUpdataUI then only resets the list position.
			LinkedHashTreeMap<String, Object> dataLIST1 = JsonHelper.fromJson(resultString, new TypeToken<LinkedHashTreeMap<String, Object>>(){});
			if (dataLIST1 != null && !dataLIST1.equals("") && dataLIST1.size() != 0) {
				if(dataLIST != null) dataLIST.clear();
				dataLIST = dataLIST1;
				// column_mid is set here as well as in setUpdataUI because onResume and
				// shopCar_handler read it.
				if(dataLIST.get("mid") != null && !dataLIST.get("mid").equals(""))
					column_mid = dataLIST.get("mid").toString();
			}
		}
		
		// Read before setUpdataUI because getTitleUpdataUI branches on homeShop.
		homeShop = PreferenceHelper.getMyPreference().getSetting().getBoolean("HomeShopActivity", false);
		
		view_home_page = inflater.inflate(R.layout.home_page_lay, null);
		// Must run before setUpdataUI, which uses the view fields bound here.
		InitViewPager();
		setUpdataUI(dataLIST);
		
		return view_home_page;
	}
	
	private void InitViewPager()
	{
		// Cleared so setUpdataUI builds a new adapter for this freshly inflated list instead of
		// notifying one bound to an older view.
		adapter = null;
		home_page_title = (LinearLayout) view_home_page.findViewById(R.id.home_page_title);
		home_page_title2 = (LinearLayout) view_home_page.findViewById(R.id.home_page_title2);
		home_scrollview_lay = (VScrollView) view_home_page.findViewById(R.id.home_scrollview_lay);
		home_head_column_lay = (LinearLayout) view_home_page.findViewById(R.id.home_head_column_lay);
		home_listview = (ListView) view_home_page.findViewById(R.id.home_listview);
		return_to_top = (Button) view_home_page.findViewById(R.id.return_to_top);
		
		// The list is shown by default; the scroll layout is used only for the no-data view.
		home_scrollview_lay.setVisibility(View.GONE);
		home_listview.setVisibility(View.VISIBLE);
		
		bottom_layout = (RelativeLayout) view_home_page.findViewById(R.id.bottom_layout);
		shopcar_buy = (RelativeLayout) view_home_page.findViewById(R.id.shopcar_buy);
		shopcar_select_all = (ImageView) view_home_page.findViewById(R.id.shopcar_select_all);
		shopcar_buy_num = (TextView) view_home_page.findViewById(R.id.shopcar_buy_num);
		immediately_minus_layout = (LinearLayout) view_home_page.findViewById(R.id.immediately_minus_layout);
		the_total_amount_of = (TextView) view_home_page.findViewById(R.id.the_total_amount_of);
		the_immediately_minus_title = (TextView) view_home_page.findViewById(R.id.the_immediately_minus_title);
		immediately_minus = (TextView) view_home_page.findViewById(R.id.immediately_minus);
		the_discount_minus_title = (TextView) view_home_page.findViewById(R.id.the_discount_minus_title);
		discount_minus = (TextView) view_home_page.findViewById(R.id.discount_minus);
		// Discount row stays hidden until checkOrderTask reports a discount or cut above zero.
		immediately_minus_layout.setVisibility(View.GONE);
		
		price_layout = (LinearLayout) view_home_page.findViewById(R.id.price_layout);
		balance_layout = (LinearLayout) view_home_page.findViewById(R.id.balance_layout);
		price_tv = (TextView) view_home_page.findViewById(R.id.price_tv);
		price_decimal_part = (TextView) view_home_page.findViewById(R.id.price_decimal_part);
		the_add_sign = (TextView) view_home_page.findViewById(R.id.the_add_sign);
		the_balance_tv = (TextView) view_home_page.findViewById(R.id.the_balance_tv);
		// Only the cash price shows until a goods balance above zero comes back from
		// checkOrderTask.
		price_layout.setVisibility(View.VISIBLE);
		balance_layout.setVisibility(View.GONE);
		the_add_sign.setVisibility(View.GONE);
		
		// Both title bars start hidden; getTitleUpdataUI shows exactly one of them unless platform
		// is set.
		home_page_title.setVisibility(View.GONE);
		home_page_title2.setVisibility(View.GONE);
		// Alpha 0 makes the fading bar start transparent in the main tone; onScroll raises the
		// alpha.
		home_page_title2.setBackgroundColor(Color.argb(0, 
				StringToHexadecimal.parseTakeFirst(colorvalue_default_maintone), 
				StringToHexadecimal.parseTakeSecond(colorvalue_default_maintone), 
				StringToHexadecimal.parseTakeThird(colorvalue_default_maintone)));
		
		// The action numbers match the cases in HomeBarClickListener: 0 scrolls to the top, 1 goes
		// to checkout.
		return_to_top.setOnClickListener(new HomeBarClickListener(0));
		shopcar_buy.setOnClickListener(new HomeBarClickListener(1));
		
		// For example a 1920 px tall screen gives 960, so the bar is fully opaque after 960 px of
		// scroll.
		headerHeight = (screenHeight * 1 / 2);
		
		/** 列表滑动监听事件 */
		home_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
					} 
				} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					// While dragging, the return-to-top button is hidden when the last visible row
					// index is 5 or less and shown otherwise; the visibility checks stop the 1000
					// ms animation from restarting on every event.
					if (view.getLastVisiblePosition() <= 5) {
						if (return_to_top.getVisibility() == View.VISIBLE) {
							ServiceUtils.setAnimatorSetHide(return_to_top , 1000);
						}
					} else {
						if (return_to_top.getVisibility() == View.GONE) {
							ServiceUtils.setAnimatorSetShow(return_to_top , 1000);
						}
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The fade applies only while home_page_title2 is the shown title bar.
				if (home_page_title2.getVisibility() == View.VISIBLE) {
					if (firstVisibleItem == 0) {
						View topChildView = home_listview.getChildAt(0);
						if (topChildView != null) {
							// offset is how far the first row has moved above the list top; with
							// headerHeight 960 and offset 480, alpha is 0.5 and a is 127. Past
							// headerHeight nothing is set, so the colour keeps its last value.
							int offset = -topChildView.getTop();
							if (offset <= headerHeight && offset >= 0) {
								float alpha = (float) offset / (float) headerHeight;
								// 背景色0~255
								int a = (int) (alpha * 255);
		                        home_page_title2.setBackgroundColor(Color.argb(a, 
		                        		StringToHexadecimal.parseTakeFirst(colorvalue_default_maintone), 
		                        		StringToHexadecimal.parseTakeSecond(colorvalue_default_maintone), 
		                        		StringToHexadecimal.parseTakeThird(colorvalue_default_maintone)));
		                        home_page_title2.invalidate(); // 主动刷新控件
							}
						}
					} else if (firstVisibleItem >= 1) {
						home_page_title2.setBackgroundColor(Color.argb(255, 
								StringToHexadecimal.parseTakeFirst(colorvalue_default_maintone), 
								StringToHexadecimal.parseTakeSecond(colorvalue_default_maintone), 
								StringToHexadecimal.parseTakeThird(colorvalue_default_maintone)));
					} else {
						home_page_title2.setBackgroundColor(Color.argb(0, 
								StringToHexadecimal.parseTakeFirst(colorvalue_default_maintone), 
								StringToHexadecimal.parseTakeSecond(colorvalue_default_maintone), 
								StringToHexadecimal.parseTakeThird(colorvalue_default_maintone)));
					}
				}
			}
		});
		
		// Builds a comma-separated id list with a trailing comma and sends it with choice "1"
		// (select all) or "2" (clear all), depending on select_all.
		shopcar_select_all.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@Instrumented
			public void onClick(View v)
			{
				VdsAgent.onClick(this, v);
				StringBuilder sbs = new StringBuilder();
				String choice = "";
				// With no per-row state, every row that has an id is sent.
				if (Database.CAR_CheckedMap == null || Database.CAR_CheckedMap.size() == 0) {
					// 已全选则传2(取消全选), 否则传1(全选)
					choice = (select_all ? "2" : "1");
					for (int i = 0; i < Database.SHOPCAR_LIST.size(); i++) {
						if (Database.SHOPCAR_LIST.get(i).get("id") != null && !Database.SHOPCAR_LIST.get(i).get("id").equals("")) {
							sbs.append(Database.SHOPCAR_LIST.get(i).get("id").toString() + ",");
						}
					}
				} else {
					// 已全选则传2(取消全选), 否则传1(全选)
					choice = (select_all ? "2" : "1");
					for (int i = 0; i < Database.SHOPCAR_LIST.size(); i++) {
						if (Database.SHOPCAR_LIST.get(i).get("id") != null && !Database.SHOPCAR_LIST.get(i).get("id").equals("")) {
							String id = Database.SHOPCAR_LIST.get(i).get("id").toString();
							// CAR_CheckedMap is keyed by row index as a string, with "1" meaning
							// checked. Only rows whose state changes are sent: with rows 0 to 2,
							// only row 0 checked and select_all false, the ids of rows 1 and 2 go
							// out with choice "1".
							String checked = Database.CAR_CheckedMap.get(String.valueOf(i));
							if (select_all) {
								// 处于全选状态,参数必定全部要传2
								if (checked.equals("1")) {
									sbs.append(id + ",");
								}
							} else {
								if (!checked.equals("1")) {
									sbs.append(id + ",");
								}
							}
						}
					}
				}
				// The root view is passed as the container argument.
				changeCartChoice(sbs.toString(), (ViewGroup) view_home_page, choice);
			}
		});
	}
	
	/** 去刷新购物车栏目的UI */
	private void ToUpdateShoppingCart(ArrayList<LinkedHashTreeMap<String, Object>> dataList) {
		// Each registered cart view gets the list, or null when logged out or when the fetch
		// failed.
		if (ShoppingCartViewList == null || ShoppingCartViewList.equals("") || ShoppingCartViewList.size() == 0)
			return;
		for (int i = 0; i < ShoppingCartViewList.size(); i++) {
			if (ShoppingCartViewList.get(i) != null)
				((ColumnViewShoppingCartList) ShoppingCartViewList.get(i)).setSignOnDisplay(dataList);
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler shopCar_handler = new Handler() {
        @Override
        @SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
        	super.handleMessage(msg);
        	switch (msg.what) {
			case 0:
				// The checkout bar belongs only to the column whose mid is "3".
				if (column_mid.equals("3"))
					bottom_layout.setVisibility(View.VISIBLE);
				else
					bottom_layout.setVisibility(View.GONE);
				
				// Select-all icon: no "1" values (including an empty map) means not all selected;
				// some "1" and no "2" means all selected; any "2" among them means not all
				// selected.
				if (!Database.CAR_CheckedMap.containsValue("1")) {
					// 购物车栏目是否全选
					shopcar_select_all.setImageResource(R.drawable.gwc_wxz2x);
					select_all = false;
				} else {
					if (!Database.CAR_CheckedMap.containsValue("2")) {
						// 购物车栏目是否全选
						shopcar_select_all.setImageResource(R.drawable.gwc_xz2x);
						select_all = true;
					} else {
						// 购物车栏目是否全选
						if (Database.CAR_CheckedMap.containsValue("2")) {
							shopcar_select_all.setImageResource(R.drawable.gwc_wxz2x);
							select_all = false;
						}
					}
				}
				
				// Despite its name PRICE_TOTAL counts item units across the whole cart;
				// CHECKED_TOTAL counts units in selected rows and float_PRICE_TOTAL sums their
				// prices.
				int PRICE_TOTAL = 0; // 购物车内全部商品数量
				int CHECKED_TOTAL = 0; // 已选中商品数量
				float float_PRICE_TOTAL = 0;
				List<HashMap<String, String>> params = new ArrayList<HashMap<String, String>> ();
				if (Database.SHOPCAR_LIST != null && Database.SHOPCAR_LIST.size() != 0) {
					for (int i = 0; i < Database.SHOPCAR_LIST.size(); i++) {
						int count_int = 0;
						if(Database.SHOPCAR_LIST.get(i).get("count") != null && !Database.SHOPCAR_LIST.get(i).get("count").equals(""))
							count_int = (int) Float.parseFloat(Database.SHOPCAR_LIST.get(i).get("count").toString());
						PRICE_TOTAL += count_int;
						if (Database.SHOPCAR_CheckedID != null) {
							// 购物车被选中的ID不为空值
							if (Database.SHOPCAR_CheckedID.containsValue(String.valueOf(i))) {
								float price = 0;
								// A nonzero dprice is preferred over price, but nothing is added
								// when price itself is missing or zero. Count 3 with price 10 and
								// dprice 8 adds 24.
								if (Database.SHOPCAR_LIST.get(i).get("price") != null && !Database.SHOPCAR_LIST.get(i).get("price").equals("") 
										&& Float.valueOf(Database.SHOPCAR_LIST.get(i).get("price").toString()) != 0) {
									if (Database.SHOPCAR_LIST.get(i).get("dprice") != null && !Database.SHOPCAR_LIST.get(i).get("dprice").equals("") 
											&& Float.valueOf(Database.SHOPCAR_LIST.get(i).get("dprice").toString()) != 0) {
										price = count_int * Float.valueOf(Database.SHOPCAR_LIST.get(i).get("dprice").toString());
									} else {
										price = count_int * Float.valueOf(Database.SHOPCAR_LIST.get(i).get("price").toString());
									}
								}
								float_PRICE_TOTAL += price;
								CHECKED_TOTAL = CHECKED_TOTAL + count_int;
								// One map per selected row for the order check; aid is sent as
								// "pid", and count defaults to "1" when missing.
								HashMap<String, String> json_map = new HashMap<String, String>();
								if(Database.SHOPCAR_LIST.get(i).get("gid") != null && !Database.SHOPCAR_LIST.get(i).get("gid").equals(""))
									json_map.put("gid", Database.SHOPCAR_LIST.get(i).get("gid").toString());
								if(Database.SHOPCAR_LIST.get(i).get("count") != null && !Database.SHOPCAR_LIST.get(i).get("count").equals(""))
									json_map.put("count", Database.SHOPCAR_LIST.get(i).get("count").toString());
								else
									json_map.put("count", "1");
								if(Database.SHOPCAR_LIST.get(i).get("aid") != null && !Database.SHOPCAR_LIST.get(i).get("aid").equals(""))
									json_map.put("pid", Database.SHOPCAR_LIST.get(i).get("aid").toString());
								if(Database.SHOPCAR_LIST.get(i).get("mid") != null && !Database.SHOPCAR_LIST.get(i).get("mid").equals(""))
									json_map.put("mid", Database.SHOPCAR_LIST.get(i).get("mid").toString());
								if(Database.SHOPCAR_LIST.get(i).get("suid") != null && !Database.SHOPCAR_LIST.get(i).get("suid").equals(""))
									json_map.put("suid", Database.SHOPCAR_LIST.get(i).get("suid").toString());
								try {
									// The "kid" values are joined with ";" between entries, so 5
									// and 7 give "5;7"; a failed cast drops the key silently
									// through the empty catch.
									if (Database.SHOPCAR_LIST.get(i).get("cutmarketing") != null && !Database.SHOPCAR_LIST.get(i).get("cutmarketing").equals("")) {
										ArrayList<LinkedHashTreeMap<String, Object>> cutmarketing = (ArrayList<LinkedHashTreeMap<String, Object>>) Database.SHOPCAR_LIST.get(i).get("cutmarketing");
										if (cutmarketing != null && cutmarketing.size() != 0 ) {
											StringBuilder sbs = new StringBuilder();
											for(int k = 0 ; k < cutmarketing.size() ;k++){
												String dengfu = "";
												if (cutmarketing.size() > 1 && k < (cutmarketing.size()-1))
													dengfu = ";";
												if (cutmarketing.get(k).get("kid") != null && !cutmarketing.get(k).get("kid").equals(""))
													sbs.append(cutmarketing.get(k).get("kid").toString()+dengfu);
											}
											json_map.put("kid", sbs.toString());
										}
									}
								} catch (Exception e) {}
								params.add(json_map);
							}
						}
					}
				}
				// The cart's total unit count is saved under the logged-in phone account key;
				// commit writes it at once.
				String account = PreferenceHelper.getMyPreference().getSetting().getString("phone_account", "");
				PreferenceHelper.getMyPreference().getEditor().putInt(account, PRICE_TOTAL).commit(); // 必须必须提交一下,否则没办法更新
				
				// The button shows the selected unit count, for example "(4)".
				shopcar_buy_num.setText("(" + CHECKED_TOTAL + ")");
				
				// Without a token the login screen opens and no price check is made.
				if (Database.USER_MAP == null || Database.USER_MAP.equals("") || Database.USER_MAP.get("token") == null || Database.USER_MAP.get("token").equals("")) {
					Intent mIntent = new Intent(context, LoginActivity.class);
					startActivity(mIntent);
				} else {
					// The local total is passed on so checkOrderTask can show it when the server
					// gives no usable reply.
					checkOrderTask(params, (ViewGroup) view_home_page, float_PRICE_TOTAL);
				}
				break;
			case 1:
				bottom_layout.setVisibility(View.GONE);
				break;
			case 2:
				UpdateSCart();
				break;
			default:
				break;
			}
        }
	};
	
	/** 去修改标题内容的UI */
	private void getTitleUpdataUI(LinkedHashTreeMap<String, Object> dataMap, String mname, String mid) {
		// 去绘制标题栏目内容
		int position_MID = (int) Float.parseFloat(mid); //将获取的第一个json对象中的属性mid解析为int型的      
		// homeShop wins over mid and uses the plain bar; otherwise mid 1 or 4 use the fading bar
		// and any other value uses the plain bar. mid is parsed as a float, so "1.0" also works.
		// Views are appended, so callers must clear both bars first, as setUpdataUI does.
		if (homeShop) {
			home_page_title.setVisibility(View.VISIBLE);
			home_page_title2.setVisibility(View.GONE);
			ColumnViewTitleBar vp = new ColumnViewTitleBar(context, null);
			vp.setPosition(dataMap, mname, position_MID, homeShop, false); //根据属性中的值，动态显示每一层的布局颜色      
			home_page_title.addView(vp); //将其动态显示的布局添加到UI容器中进行显示 
		} else if (position_MID == 1 || position_MID == 4) {
			home_page_title.setVisibility(View.GONE);
			home_page_title2.setVisibility(View.VISIBLE);
			ColumnViewTitleBar vp = new ColumnViewTitleBar(context, null);
			vp.setPosition(dataMap, mname, position_MID, homeShop, false); //根据属性中的值，动态显示每一层的布局颜色      
			home_page_title2.addView(vp); //将其动态显示的布局添加到UI容器中进行显示
		} else {
			home_page_title.setVisibility(View.VISIBLE);
			home_page_title2.setVisibility(View.GONE);
			ColumnViewTitleBar vp = new ColumnViewTitleBar(context, null);
			vp.setPosition(dataMap, mname, position_MID, homeShop, false); //根据属性中的值，动态显示每一层的布局颜色      
			home_page_title.addView(vp); //将其动态显示的布局添加到UI容器中进行显示
		}
	}
	
	@SuppressWarnings("unchecked")
	private void setUpdataUI(LinkedHashTreeMap<String, Object> dataLIST) {
		// The parameter hides the field of the same name; both refer to the same map when called
		// from onCreateView.
		if (dataLIST != null && !dataLIST.equals("") && dataLIST.size() != 0) {
			
			// Cleared so repeated calls do not stack title bars.
			home_page_title.removeAllViews();
			home_page_title2.removeAllViews();
			
			// 标题栏目
			LinkedHashTreeMap<String, Object> title = null;
			// A missing title is passed on as null to ColumnViewTitleBar.
			if(dataLIST.get("title") != null && !dataLIST.get("title").equals(""))
				title = (LinkedHashTreeMap<String, Object>) dataLIST.get("title");
			else
				title = null;
			// 获取标题 End
			
			// 根据mid值来判断页面布局
			String mname = "";
			if(dataLIST.get("mname") != null && !dataLIST.get("mname").equals(""))
				mname = dataLIST.get("mname").toString();
			String mid = "";
			if(dataLIST.get("mid") != null && !dataLIST.get("mid").equals("")) {
				mid = dataLIST.get("mid").toString(); //获取第一个json对象中的mid属性的值 
				column_mid = mid; //记录当前栏目的mid
			}
			String appname = "";
			if(dataLIST.get("appname") != null && !dataLIST.get("appname").equals(""))
				appname = dataLIST.get("appname").toString();
			// For mid "1" a non-empty appname replaces mname as the title text.
			if (mid.equals("1") && appname != null && !appname.equals(""))
				mname = appname;
			
			// platform skips the title bar entirely, and an empty mid builds none.
			if (platform) {
				home_page_title.setVisibility(View.GONE);
				home_page_title2.setVisibility(View.GONE);
			} else if (!mid.equals("")) {
				getTitleUpdataUI(title, mname, mid);
			}
			
			if (Constant.UID == 418)
				home_page_title2.setVisibility(View.GONE);
			
			home_head_column_lay.removeAllViews();
			
			// With a "next" array the list is shown; the adapter is built on the first call after
			// InitViewPager and only notified after that. It also receives shopCar_handler and the
			// list view.
			if (dataLIST.get("next") != null 
					&& !dataLIST.get("next").equals("")) {
				nextLIST = (ArrayList<LinkedHashTreeMap<String, Object>>) dataLIST.get("next"); //获取第一个json对象中next属性的所有json数组对象值   
				home_scrollview_lay.setVisibility(View.GONE);
				home_listview.setVisibility(View.VISIBLE);
				if (adapter == null) {
					adapter = new HomeFragmentAdapter(context, nextLIST, screenWidth, shopCar_handler,home_listview);
					home_listview.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			} else { //数据为空
				home_scrollview_lay.setVisibility(View.VISIBLE);
				home_listview.setVisibility(View.GONE);
				ColumnViewNoData ndata = new ColumnViewNoData(context, null);
				ndata.setPosition(null);
				home_head_column_lay.addView(ndata);
			}
		}
		// Runs even when dataLIST is empty, so the list always returns to its first row.
		home_listview.setSelection(0);
	}
	
	/** 未登录只获取购物车栏目商品数量显示到发现页面未登录购物车上 */
	public void UpdateSCart() {
		// Logged in means USER_MAP holds a non-empty token; then the cart is fetched, otherwise
		// the cart views are reset with null. Called from onResume and handler message 2.
		if (Database.USER_MAP != null
				&& !Database.USER_MAP.equals("")
				&& Database.USER_MAP.get("token") != null
				&& !Database.USER_MAP.get("token").equals("")) {
			getShoppingCarList();
		} else {
			ToUpdateShoppingCart(null);
		}
	}
	
	/**
	 * 购物车 - 全选按钮设置选中状态接口（1全选，2取消）
	 * 
	 */
	public void changeCartChoice(final String id, ViewGroup container, final String choice) {
		// USER_MAP must be non-null here because its token is read without a check; id is the
		// comma list built by the select-all click.
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		params.put("token", Database.USER_MAP.get("token"));
		params.put("choice", choice);
		/** interface */
		params.putAll(HttpRequest.getRequestParameters());
		params.put("interface", HttpURL.Interface112);
		String param = JsonHelper.toJson(params);
		final PublicGetTask task = new PublicGetTask("", context, null, param);
		task.execute(new TaskCallback() {
			
			@Override
			public void onSucceed() {
				// 1000 is treated as success; any other code shows the modify-failed toast and
				// leaves local state alone.
				if (task.code == 1000) {
					// Choice "1" marks every row "1" and puts every index into SHOPCAR_CheckedID;
					// any other choice marks every row with that choice and empties
					// SHOPCAR_CheckedID.
					if (choice != null && choice.equals("1")) { // 当选购类型为1,说明要全选
						shopcar_select_all.setImageResource(R.drawable.gwc_xz2x);
						for (int i = 0; i < Database.SHOPCAR_LIST.size(); i++) {
							Database.CAR_CheckedMap.put(String.valueOf(i), choice);
							Database.SHOPCAR_CheckedID.put(String.valueOf(i), String.valueOf(i));
						}
					} else { // 否则要全标为未选购
						shopcar_select_all.setImageResource(R.drawable.gwc_wxz2x);
						for (int i = 0; i < Database.SHOPCAR_LIST.size(); i++) {
							Database.CAR_CheckedMap.put(String.valueOf(i), choice);
						}
						Database.SHOPCAR_CheckedID.clear();
					}
					//------------------------------------
					//--------- 是否被全选相关信息PART2
					Map<String, String> suidgroup = null;
					// Rebuilds MALL_isCheckedMap by grouping consecutive rows with the same suid.
					// Each group map goes under the index of its first row and maps each row index
					// to choice. Suids 7, 7, 9 give "0" holding rows 0 and 1, and "2" holding row
					// 2; adjacent rows without a suid share the group "".
					int grouppos = 0; // 分组后开始索引的位置值
					for (int i = 0; i < Database.SHOPCAR_LIST.size(); i++) {
						String next_group = "";
						String first_group = "";
						if (Database.SHOPCAR_LIST.get(i).get("suid") != null 
								&& !Database.SHOPCAR_LIST.get(i).get("suid").equals(""))
							next_group = Database.SHOPCAR_LIST.get(i).get("suid").toString();
						if (i > 0 && Database.SHOPCAR_LIST.get(i-1).get("suid") != null 
								&& !Database.SHOPCAR_LIST.get(i-1).get("suid").equals(""))
							first_group = Database.SHOPCAR_LIST.get(i-1).get("suid").toString();
						if (i == 0) { // 第一个参数
							suidgroup = new HashMap<String, String>();
							grouppos = i; // 设置grouppos位置值
						} else if (!TextUtils.equals(next_group, first_group)) { // 对比是否suid值和前面的suid值是否相等
							if (suidgroup != null)
								Database.MALL_isCheckedMap.put(String.valueOf(grouppos), suidgroup);
							suidgroup = new HashMap<String, String>();
							grouppos = i; // 设置grouppos位置值
						}
						if (suidgroup != null) {
							suidgroup.put(String.valueOf(i), (choice));
							// The last group is stored at the final row because no later suid
							// change will flush it; an empty cart stores nothing.
							if (i == Database.SHOPCAR_LIST.size()-1) {
								Database.MALL_isCheckedMap.put(String.valueOf(grouppos), suidgroup);
							}
						}
					}
					// Recomputes the icon, counts and price bar from the maps updated above.
					shopCar_handler.sendEmptyMessage(0);
					if (ShoppingCartViewList != null && !ShoppingCartViewList.equals("") && ShoppingCartViewList.size()!=0) {
						// Registered cart views redraw from the same shared maps.
						for (int i = 0; i < ShoppingCartViewList.size(); i++) {
							if(ShoppingCartViewList.get(i) != null)
								((ColumnViewShoppingCartList) ShoppingCartViewList.get(i)).setNotify();	
						}
					}
				} else {
					Toast toast = Toast.makeText(context, context.getResources().getString(R.string.modify_failed), Toast.LENGTH_SHORT);
					VdsAgent.showToast(toast);
				}
			}
			
			@Override
			public void onFailed() {
				Toast toast = Toast.makeText(context, context.getResources().getString(R.string.modify_failed), Toast.LENGTH_SHORT);
				VdsAgent.showToast(toast);
			}
		});
	}
	
	/**
	 * 检验下单服务
	 */
	public void checkOrderTask(List<HashMap<String, String>> params, ViewGroup container, final float totalPrice) {
		Map<String, String> paramsmap = new HashMap<String, String>();
		// goods is the JSON array of the per-row maps built in shopCar_handler.
		paramsmap.put("goods", JsonHelper.toJson(params));
		paramsmap.put("token", Database.USER_MAP.get("token"));
		/** interface */
		paramsmap.putAll(HttpRequest.getRequestParameters());
		paramsmap.put("interface", HttpURL.Interface8);
		String param = JsonHelper.toJson(paramsmap);
		final PublicGetMapTask task = new PublicGetMapTask("", context, container, param);
		task.execute(new TaskCallback() {
			
			@Override
			public void onSucceed() {
				// A missing field counts as 0; box_fee, discountmoney and goods_balance are used
				// only when above zero.
				if (task.code == 1000 && task.mapLIST != null && !task.mapLIST.equals("") && task.mapLIST.size() != 0) {
					float fees = 0;
					if(task.mapLIST.get("express") != null && !task.mapLIST.get("express").equals(""))
						fees = Float.parseFloat(task.mapLIST.get("express").toString());
					float sum = 0;
					if(task.mapLIST.get("sum") != null && !task.mapLIST.get("sum").equals(""))
						sum = Float.parseFloat(task.mapLIST.get("sum").toString());
					float boxf = 0;
					if(task.mapLIST.get("box_fee") != null && !task.mapLIST.get("box_fee").equals("") && Float.parseFloat(task.mapLIST.get("box_fee").toString()) > 0)
						boxf = Float.parseFloat(task.mapLIST.get("box_fee").toString());
					float discountmoney = 0;
					if(task.mapLIST.get("discountmoney") != null && !task.mapLIST.get("discountmoney").equals("") && Float.parseFloat(task.mapLIST.get("discountmoney").toString()) > 0)
						discountmoney = Float.parseFloat(task.mapLIST.get("discountmoney").toString());
					if (discountmoney > 0) {
						the_discount_minus_title.setVisibility(View.VISIBLE);
						discount_minus.setVisibility(View.VISIBLE);
					} else {
						the_discount_minus_title.setVisibility(View.GONE);
						discount_minus.setVisibility(View.GONE);
					}
					discount_minus.setText(context.getResources().getString(R.string.currency_symbol) + Constant.decimalFormat.format(discountmoney));
					float cutmoney = 0;
					if(task.mapLIST.get("cut_money") != null && !task.mapLIST.get("cut_money").equals(""))
						cutmoney = Float.parseFloat(task.mapLIST.get("cut_money").toString());
					if (cutmoney > 0) {
						the_immediately_minus_title.setVisibility(View.VISIBLE);
						immediately_minus.setVisibility(View.VISIBLE);
					} else { // 立减金额为0,就隐藏
						the_immediately_minus_title.setVisibility(View.GONE);
						immediately_minus.setVisibility(View.GONE);
					}
					immediately_minus.setText(context.getResources().getString(R.string.currency_symbol) + Constant.decimalFormat.format(cutmoney));
					// 优惠金额 与 立减金额 都为0则隐藏 , 否则显示
					if (discountmoney <= 0 && cutmoney <= 0) {
						immediately_minus_layout.setVisibility(View.GONE);
					} else {
						immediately_minus_layout.setVisibility(View.VISIBLE);
					}
					// Shown total is cut_money + sum - express - box_fee + discountmoney. With sum
					// 100, express 10, box_fee 2, cut_money 5 and discountmoney 3 it shows 96, and
					// the price below is 88.
					the_total_amount_of.setText(context.getResources().getString(R.string.currency_symbol) + Constant.decimalFormat.format(cutmoney+(sum - fees) - boxf + discountmoney));
					float counts = (sum - fees - boxf);
					// The amount to pay is split into an integer part and a decimal part, so 88.5
					// shows "88" in price_tv and its fractional part after the ".".
					int ints = (int) Math.floor(counts);
					price_tv.setText(ints + "");
					price_decimal_part.setText("."+ServiceUtils.floatTakeDecimal(counts, ints));
					int goods_balance = 0;
					if(task.mapLIST.get("goods_balance") != null && !task.mapLIST.get("goods_balance").equals("") && Float.parseFloat(task.mapLIST.get("goods_balance").toString()) > 0)
						goods_balance = (int) Float.parseFloat(task.mapLIST.get("goods_balance").toString());
					// With a goods balance the balance shows; the cash price and plus sign show
					// only if some cash is still due.
					if (goods_balance > 0) {
						balance_layout.setVisibility(View.VISIBLE);
						if (counts > 0) {
							price_layout.setVisibility(View.VISIBLE);
							the_add_sign.setVisibility(View.VISIBLE);
						} else {
							price_layout.setVisibility(View.GONE);
							the_add_sign.setVisibility(View.GONE);
						}
						the_balance_tv.setText(goods_balance + "");
					} else {
						balance_layout.setVisibility(View.GONE);
					}
				} else {
					// The fallback shows the locally summed price and hides the discount and
					// balance rows.
					immediately_minus_layout.setVisibility(View.GONE);
					balance_layout.setVisibility(View.GONE);
					float counts = totalPrice;
					int ints = (int) Math.floor(counts);
					price_tv.setText(ints + "");
					price_decimal_part.setText("."+ServiceUtils.floatTakeDecimal(counts, ints));
				}
			}
			
			@Override
			public void onFailed() {
				// Same fallback as a non-success reply: the local total, with discount and balance
				// rows hidden.
				immediately_minus_layout.setVisibility(View.GONE);
				balance_layout.setVisibility(View.GONE);
				float counts = totalPrice;
				int ints = (int) Math.floor(counts);
				price_tv.setText(ints + "");
				price_decimal_part.setText("."+ServiceUtils.floatTakeDecimal(counts, ints));
			}
		});
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	/** 获取购物车内所有商品 */
	 public void getShoppingCarList() {
		// Also reads USER_MAP's token without a check, so it is called only when logged in.
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", Database.USER_MAP.get("token"));
		/** interface */
		params.putAll(HttpRequest.getRequestParameters());
		params.put("interface", HttpURL.Interface9);
		String param = JsonHelper.toJson(params);
		final PublicGetListTask task = new PublicGetListTask("", context, null, param);
		task.execute(new TaskCallback() {
			
			@Override
			public void onSucceed() {
				String account = PreferenceHelper.getMyPreference().getSetting().getString("phone_account", "");
				int count = 0;
				// On success the stored count is the sum of units over all rows; an empty or
				// non-1000 reply stores 0 and clears the list.
				if (task.code == 1000 && task.PUBLIC_LIST != null && !task.PUBLIC_LIST.equals("") && task.PUBLIC_LIST.size() != 0) {
					shoppingCartList = task.PUBLIC_LIST;
					for (int i = 0; i < shoppingCartList.size(); i++) {
						count += shoppingCartList.get(i).get("count") != null
								&& !shoppingCartList.get(i).get("count").equals("")
								? ((int) Float.parseFloat(shoppingCartList.get(i).get("count").toString()))
										: 0;
					}
				} else {
					shoppingCartList = null;
				}
				PreferenceHelper.getMyPreference().getEditor().putInt(account, count).commit();
				// 同步个人中心购物车和发现界面购物车显示
				ToUpdateShoppingCart(shoppingCartList);
			}
			
			@Override
			public void onFailed() {
				// On failure the stored count is written back unchanged and the cart views get
				// null.
				String account = PreferenceHelper.getMyPreference().getSetting().getString("phone_account", "");
				int count = PreferenceHelper.getMyPreference().getSetting().getInt(account, 0);
				PreferenceHelper.getMyPreference().getEditor().putInt(account, count).commit();
				// 同步个人中心购物车和发现界面购物车显示
				ToUpdateShoppingCart(null);
			}
		});
	}
	 
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// 处理mid为1和4以及HomeShop情况下的状态栏颜色设置
		if (!platform && column_mid != null && !column_mid.equals("")) {
			if (homeShop) {
				/**设置status status，主题颜色设置为白色*/
				ActivityUtils.setStatusBarBackgroundColor(context, Database.colorvalue_white);
			} else {
				if (column_mid.equals("1") || column_mid.equals("4")) {
					/**设置status status为主题颜色*/
					ActivityUtils.setStatusBarBackgroundColor(context, Database.colorvalue_default_maintone);
				} else {
					/**设置status status，主题颜色设置为白色*/
					ActivityUtils.setStatusBarBackgroundColor(context, Database.colorvalue_white);
				}
			}
		}
		// Refreshes the cart first, then the order and wallet views registered by other columns.
		UpdateSCart(); // 同步购物车(未登录只修改购物车的数量显示) - 个人中心订单状态栏目
		if (pCenterOrderColumnViewList != null && !pCenterOrderColumnViewList.equals("") && pCenterOrderColumnViewList.size()!=0) {
			for (int i = 0; i < pCenterOrderColumnViewList.size(); i++) {
				if(pCenterOrderColumnViewList.get(i) != null)
					((ColumnViewOrderRelated) pCenterOrderColumnViewList.get(i)).setSignOnDisplay();
			}
		}
		
		if (pCWalletList != null && !pCWalletList.equals("") && pCWalletList.size()!=0) {
			for (int i = 0; i < pCWalletList.size(); i++) {
				if(pCWalletList.get(i) != null)
					((ColumnViewWallet) pCWalletList.get(i)).setSignOnDisplay();
			}
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// 更新个人中心显示
		if (pCenterColumnViewList != null && !pCenterColumnViewList.equals("") && pCenterColumnViewList.size()!=0) {
			for (int i = 0; i < pCenterColumnViewList.size(); i++) {
				if(pCenterColumnViewList.get(i) != null){
					((ColumnViewPersonalCenter) pCenterColumnViewList.get(i)).setSignOnDisplay();
					
				}
			}
		}
		// 更新个人中心显示
		if (pCenterColumnViewList2 != null && !pCenterColumnViewList2.equals("") && pCenterColumnViewList2.size()!=0) {
			for (int i = 0; i < pCenterColumnViewList2.size(); i++) {
				if(pCenterColumnViewList2.get(i) != null)
					((ColumnViewPersonalCenterList) pCenterColumnViewList2.get(i)).setSignOnDisplay();
			}
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	public void setHomeClickListener(HomeClickListener homeClickListener){
		this.homeClickListener = homeClickListener;
	}
	
	/** 底部栏目点击事件 */
	private class HomeBarClickListener implements View.OnClickListener {
		/**
		 * Replaced by the constructor value; any action other than 0 or 1 does nothing.
		 */
		private int action = 100;
		
		public HomeBarClickListener(int action) {
			this.action = action;
		}
		
		@Override
		@Instrumented
		public void onClick(View v) {
			VdsAgent.onClick(this, v);
			switch (action) {
			case 0: // 返回到顶部
				// Hides the button before jumping to the first row.
				ServiceUtils.setAnimatorSetHide(return_to_top , 1000);
				home_listview.setSelection(0);
				break;
			case 1: // 购物车点击事件 
				// Scale animation to 0.95 as press feedback.
				ServiceUtils.ButtonClickZoomInAnimation(shopcar_buy, 0.95f);
				if(Database.USER_MAP == null || Database.USER_MAP.equals("") || Database.USER_MAP.get("token") == null || Database.USER_MAP.get("token").equals("")){
					Intent loginIntent = new Intent(context, LoginActivity.class);
					startActivity(loginIntent);
				} else {
					// With no selected rows a toast is shown; otherwise the order-check screen
					// opens with "from" set to "2" and an empty "gid".
					if (Database.SHOPCAR_CheckedID == null || Database.SHOPCAR_CheckedID.size() == 0) {
						Toast toast = Toast.makeText(context, context.getResources().getString(R.string.hasnot_been), Toast.LENGTH_SHORT);
						VdsAgent.showToast(toast);
					} else {
						Intent checkintent = new Intent(context, MyCheckOrderActivity.class);
						checkintent.putExtra("from", "2");
						checkintent.putExtra("gid", "");
						startActivity(checkintent);
					}
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 页面开启Activity
	 * @param cla
	 */
	public void startIntent(Class<?> cla){
		// Starts the activity from the context stored in onAttach.
		startActivity(new Intent(context, cla));
	}
	
}
