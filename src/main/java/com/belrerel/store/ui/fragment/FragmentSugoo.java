/*
 * Parses the JSON text passed in the "index" argument into nested maps, shows a title bar, then
 * looks for the first module whose mid is 66 and inflates a two-list screen from its cateList:
 * categories on the left, every goods row on the right, and a cart bar at the bottom. The expected
 * call order is onCreate, which reads the arguments, then onCreateView, which builds the views and
 * stores cateDataLIST, then onResume. onResume calls showToolsView, which turns the maps into
 * Catogray and GoodsData objects and then calls setData to attach adapters and listeners. Cart
 * contents live in the shared Database.selectedList, keyed by an int id. handlerCarNum,
 * handlerCarNum2 and clearCart change it, and update recomputes the bottom bar from it. The two
 * lists stay in step through showTitle, which maps each category to its first row in listDatas.
 */
package com.belrerel.store.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.common.util.PreferenceHelper;
import com.belrerel.store.constant.Constant;
import com.belrerel.store.constant.Database;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.LoginActivity;
import com.belrerel.store.ui.activity.MyCheckOrderActivity;
import com.belrerel.store.ui.adapter.SugooCatograyAdapter;
import com.belrerel.store.ui.adapter.SugooGoodsAdapter;
import com.belrerel.store.ui.adapter.SugooProductAdapter;
import com.belrerel.store.ui.bean.CarGoodsData;
import com.belrerel.store.ui.bean.Catogray;
import com.belrerel.store.ui.bean.GoodsData;
import com.belrerel.store.ui.dialog.ShopCartSugooPoWindow;
import com.belrerel.store.ui.view.ColumnViewNoData;
import com.belrerel.store.ui.view.ColumnViewTitleBar;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * InflateParams covers the inflate calls made with a null root, and HandlerLeak covers the
 * anonymous Handler created in setData.
 */
@SuppressLint({ "InflateParams", "HandlerLeak"})
public class FragmentSugoo extends BaseFragment {

	// Category index that scrolling last highlighted; onScroll compares against it so the menu is
	// only reselected when the category actually changes.
	private int currentItem;
	// Only categories that have at least one goods row, in data order; with distinct adjacent
	// titles, index i here matches index i in showTitle.
	private List<Catogray> listCatogray;
	// Flat list of every goods row across all categories, in category order; it is the lv_home
	// adapter data, so list positions equal indices here.
	private List<GoodsData> listDatas;
	private ListView lv_menu, lv_home;
	private SugooCatograyAdapter CatograyAdapter;
	private SugooProductAdapter productAdapter;
	private SugooGoodsAdapter goodsAdapter;
	private RelativeLayout rl_bottom;
	private TextView tv_title,
	                 the_buy,
                     tv_totle_money,
                     bv_unm,
	                 the_total;
	private ImageView tv_car;
	//veiw、视图和上下文
	private LayoutInflater inflater;
    private Context context;
    //购物车动画
    private ViewGroup anim_mask_layout;//动画层
    // For each category, the index in listDatas of its first goods row; for example, category A
    // with 3 goods followed by B with 2 gives [0, 3].
    private ArrayList<Integer> showTitle ;
	// Cart popup, rebuilt on each tap of the bottom bar and kept so that quantity changes and
	// clearCart can refresh or dismiss it.
	private ShopCartSugooPoWindow menuWindow;
	// Created in setData and handed to the cart popup; a message with what == 1 empties the cart.
	private Handler handler;
	//首页数据
	private View 
	view_home_page;
	//标题
	private LinearLayout home_page_title;
	//样式
	private View view_style_lay;
	//样式-初始数据
	private RelativeLayout view_style_layout;
	// Overwritten by the mid of the mid-66 module's "next" map; the branch testing for 67 is
	// empty, so the value does not change what is inflated.
	private int stylePosition = 67;//是我们指定的商超样式
	//当前选中的分类位置
	private int position_menu = 0;
	// JSON text from the "index" argument; it stays "" or null when no data was passed, and then
	// no home data is parsed.
	private String resultString = "";
	// Top-level parsed map, read for the keys title, mname, mid and next.
	private LinkedHashTreeMap<String, Object>
	dataLIST = null;
	// nextLIST holds the module list under "next"; cateDataLIST holds the cateList of the mid-66
	// module and is what showToolsView builds from.
	private ArrayList<LinkedHashTreeMap<String, Object>>
	nextLIST = null,
	//当前分类数据
	  cateDataLIST = null;
	// Cart total recomputed by update; the buy button refuses to continue while it is 0 or less.
	private Double totleMoney = 0.0 ;
	// homeShop comes from a stored preference and is passed to the title bar; platform comes from
	// the arguments and hides the title and skips the status bar colour.
	private boolean homeShop = false,//商家
			        platform = false;//平台
	// Replaced only when the "groupid" argument is non-null and non-empty; otherwise it stays "".
	private String groupid = "";

	// Holds the instance created most recently by either factory.
	private static FragmentSugoo fragmentS;
	
	//设置动画视图在动画层中的位置
	private View addViewToAnimLayout(final ViewGroup vg, final View view,int[] location) {
		// Uses the start coordinates as the left and top margins, so inside the full-window layer
		// the view begins where the tapped item is; the same view object is returned.
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;
	}
     
	//创建动画层
	private ViewGroup createAnimLayout() {
		// Each call adds a new transparent, full-size layer on the window's decor view, so the
		// animated view can move across every other view; context must be an Activity.
		ViewGroup rootView = (ViewGroup) ((Activity)context).getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE - 1);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}
	
	// Passes only "index", so onCreate leaves platform false and groupid "". The static fragmentS
	// is replaced.
	public static FragmentSugoo newInstance(String result) {
		fragmentS = new FragmentSugoo();
		Bundle bundle = new Bundle();
		bundle.putString("index", result);
		fragmentS.setArguments(bundle);
		return fragmentS;
	}
	
	// Passes "index", "groupid" and "platform"; a platform fragment hides its title bar and leaves
	// the status bar colour alone.
	public static FragmentSugoo newInstancePlatform(String result,boolean platform,String groupid) {
		fragmentS = new FragmentSugoo();
		Bundle bundle = new Bundle();
		bundle.putString("index", result);
		bundle.putString("groupid", groupid);
		bundle.putBoolean("platform", platform);
		fragmentS.setArguments(bundle);
		return fragmentS;
	}
	
	@Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // context is taken after super.onAttach; later code casts it to Activity, so the fragment
        // must be attached to an Activity.
        context = getContext();
    }
	
	@Override
	protected void lazyLoad() {

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//获取fragment传来的参数
		Bundle args = getArguments();
		// When "index" is missing, getString returns null and onCreateView's null check skips
		// parsing.
		if (args != null) {
			resultString = args.getString("index");
			// An empty groupid argument is ignored, so the field keeps its "" default.
			if(args.getString("groupid")!=null&&!args.getString("groupid").equals("")){
				groupid = args.getString("groupid");
			}
			platform = args.getBoolean("platform",false);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		//状态栏颜色
		if(!platform){
		   ActivityUtils.setStatusBarBackgroundColor(context, Database.colorvalue_white);
		}
		// The parsed map replaces dataLIST only when it is non-null and non-empty; otherwise the
		// previous dataLIST, if any, stays in use.
		if(resultString !=null&&!resultString.equals("")){
		   //首页数据
		   LinkedHashTreeMap<String, Object> data = JsonHelper.fromJson(resultString, new TypeToken<LinkedHashTreeMap<String, Object>>(){});
		   if(data !=null&&!data.equals("")&&data.size()!=0){
			   if(dataLIST!=null){
				  dataLIST.clear();
			   }
			   dataLIST = data;
		   }
		}
		//商家和平台的判断
		homeShop = PreferenceHelper.getMyPreference().getSetting().getBoolean("HomeShopActivity", false);
		//首页
		view_home_page = inflater.inflate(R.layout.home_page_category_lay, null);
		//标题
		home_page_title = (LinearLayout) view_home_page.findViewById(R.id.home_page_title);
        //样式(1)
        view_style_layout = (RelativeLayout) view_home_page.findViewById(R.id.view_style_layout);
		// Runs after the title and style containers are found, because it fills both; with a null
		// dataLIST nothing is added.
		setUpdataUI(dataLIST);
        //返回
        return view_home_page;
	}
	
	//设置首页动态化
	private void setUpdataUI(LinkedHashTreeMap<String, Object> DATA){
		// Empty or missing data leaves both containers as inflated; otherwise both are cleared
		// before being refilled, so a repeat call does not stack views.
		if(DATA!=null&&!DATA.equals("")&&DATA.size()!=0){
				home_page_title.removeAllViews();
				//标题
				LinkedHashTreeMap<String, Object> title = null;
				if(DATA.get("title")!=null&&!DATA.get("title").equals("")){
				   title = (LinkedHashTreeMap<String, Object>) DATA.get("title");
				}
				//标题-名字
				String mname = "";
				if(DATA.get("mname")!=null&&!DATA.get("mname").equals("")){
				   mname = DATA.get("mname").toString();
				}
				//标题-样式
				String mid = "";
				if(DATA.get("mid")!=null&&!DATA.get("mid").equals("")){
				   mid = DATA.get("mid").toString();
				}
				//标题-商家(如果是平台的首页不展示标题)
				if(platform){
				   // On the platform home the title container is hidden instead of being filled.
				   home_page_title.setVisibility(View.GONE);
				}else{
					//获取标题样式
					int stylePosition = (int) Float.parseFloat(mid);
					//显示
					ColumnViewTitleBar bar=new ColumnViewTitleBar(context, null);
					// The style number given to the bar is mid parsed as a float and truncated,
					// the same conversion used for module mids below.
					bar.setPosition(title, mname, stylePosition, homeShop,false);
					home_page_title.addView(bar);
				}
				//清空其余模块
				view_style_layout.removeAllViews();
				//样式数据
				if(DATA.get("next")!=null&&!DATA.get("next").equals("")){
				   // The cast assumes "next" holds a list of maps; setUpdataUI2 then picks the
				   // module it shows from that list.
				   nextLIST = (ArrayList<LinkedHashTreeMap<String, Object>>) DATA.get("next");
				    //样式控制
			        setUpdataUI2(nextLIST);
				}else{
				   // Without a "next" entry, a no-data view takes the place of the style area.
				   ColumnViewNoData bannerview = new ColumnViewNoData(context, null);
				   bannerview.setPosition(null);
				   view_style_layout.addView(bannerview);
				}
		}
	}
	
	//样式控制(查找mid为66的模块)
	private void setUpdataUI2(ArrayList<LinkedHashTreeMap<String, Object>> next) {
		// Modules are scanned in order, and the first one with mid 66 ends the scan whether or not
		// it yields a view.
		if (next != null && !next.equals("") && next.size() != 0) {
			for (int i = 0; i < next.size(); i++) {
				// A numeric mid in the map prints like "66.0", so it is parsed as a float and cast
				// to int; "66.0" becomes 66, while a non-numeric text would throw.
				if (next.get(i) != null && next.get(i).get("mid") != null && !next.get(i).get("mid").equals("")
						&& (int) Float.parseFloat(next.get(i).get("mid").toString()) == 66) {
                	// A mid-66 module without a "next" map adds nothing, and the return below
                	// still stops the scan.
                	if (next.get(i).get("next") != null && !next.get(i).get("next").equals("")) {
                		LinkedHashTreeMap<String, Object> data = (LinkedHashTreeMap<String, Object>) next.get(i).get("next");
                		if(data !=null&&!data.equals("")&&data.size()!=0){
							  // Layout inflater taken from the hosting Activity, which this code
							  // requires context to be.
							  inflater = ((Activity) context).getLayoutInflater();
							  //样式
							  if (data.get("mid") != null && !data.get("mid").equals("")) {
							      stylePosition = (int) Float.parseFloat(data.get("mid")
								.toString());
							  }
							  // Empty branch: every style value inflates the same layout below.
							  if (stylePosition==67) {
							  //嗖购类型
							  }
							  //设置UI
							  view_style_lay = inflater.inflate(R.layout.home_page_sugoo_style_lay, null);
                              // setView is the only place the list, title and cart-bar fields are
                              // assigned, so it must run before setData or update touch them.
                              setView(view_style_lay);
							  view_style_layout.addView(view_style_lay);
							  //控制模块
							  if(data.get("cateList") !=null&&!data.get("cateList").equals("")){
							     ArrayList<LinkedHashTreeMap<String, Object>> cateList = (ArrayList<LinkedHashTreeMap<String, Object>>) data.get("cateList");
							     // cateDataLIST is set only after setView has bound the views, so
							     // showToolsView's early return on null stops setData from running
							     // on unbound fields.
							     cateDataLIST = cateList;
							  }
							  // Stops at the first usable mid-66 module; later modules are never
							  // shown.
							  return;
						}
					}
					return;
				}
			}
		} else {
			// An empty or null module list shows the no-data view.
			ColumnViewNoData ViewNoData = new ColumnViewNoData(context, null);
		    ViewNoData.setPosition(null);
		    view_style_layout.addView(ViewNoData);
		}
	}
	
	@Override
	public void onResume() {
        super.onResume();
        //状态栏颜色
        if(!platform){
           ActivityUtils.setStatusBarBackgroundColor(context,Database.colorvalue_white);
        }
		//展示购物车
        // Built on the first resume, and again only once the cart is empty (after an order), so
        // goods picked before opening another screen stay in the cart.
        if (listDatas == null || Database.selectedList.size() == 0) {
            // On the first resume listDatas is still null, so the lists and the cart bar get
            // built.
            showToolsView();
        }
    }
	
	@Override
	public void onPause() {
	      super.onPause();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
    
	//组装分类和商品数据
	private void showToolsView() {
	    //样式
        if(cateDataLIST ==null||cateDataLIST.size()==0){
           return;
     	}
		// Fresh lists on each call, so rows from an earlier build are dropped rather than
		// duplicated.
		listCatogray = new ArrayList<Catogray>();
		listDatas = new ArrayList<GoodsData>();
        // Each rebuild replaces the shared cart with an empty one, so the check below always
        // passes and clearCart runs every time this method runs.
        Database.selectedList = new SparseArray<CarGoodsData>();
		// Missing ids or names become "" rather than null, so TextUtils.equals and setText see
		// real strings.
		for (int i = 0; i < cateDataLIST.size(); i++) {
			Catogray ca = new Catogray();
			//分类ID
			if (cateDataLIST.get(i).get("id") !=null&&!cateDataLIST.get(i).get("id").equals("")) {
			    ca.setId(cateDataLIST.get(i).get("id").toString());
			}else{
			    ca.setId("");
			}
			//分类名称
			if (cateDataLIST.get(i).get("classify") !=null&&!cateDataLIST.get(i).get("classify").equals("")) {
			    ca.setTitle(cateDataLIST.get(i).get("classify").toString());
			}else{
				ca.setTitle("");
			}
			//商品列表
			ArrayList<LinkedHashTreeMap<String, Object>> goodsList = null;
			if(cateDataLIST.get(i).get("goodsList") !=null&&!cateDataLIST.get(i).get("goodsList").equals("")){
			   goodsList = (ArrayList<LinkedHashTreeMap<String, Object>>) cateDataLIST.get(i).get("goodsList");
			}
			//控制商品列表
			if(goodsList ==null||goodsList.size()==0){
			   // A category without goods is left out of listCatogray and adds no rows, which
			   // keeps menu positions aligned with showTitle.
			   continue;
			}
			List<GoodsData> list1 = new ArrayList<GoodsData>();
			for (int j = 0; j < goodsList.size(); j++) {
				// Each row copies its category title and id and starts at count 0; a missing price
				// becomes "0.00", a missing sales value "0", and other missing text fields "".
				GoodsData data = new GoodsData();
				//分类名称
				data.setTitle(ca.getTitle());
				data.setNum(0);
				//分类ID
				data.setId(ca.getId());
				//商品ID
				data.setGid(goodsList.get(j).get("gid")!=null&&!goodsList.get(j).get("gid").equals("")?goodsList.get(j).get("gid").toString():"");
				//商品名称
				data.setName(goodsList.get(j).get("gname")!=null&&!goodsList.get(j).get("gname").equals("")?goodsList.get(j).get("gname").toString():"");
				//商品图片
				data.setGimg(goodsList.get(j).get("gimg")!=null&&!goodsList.get(j).get("gimg").equals("")?goodsList.get(j).get("gimg").toString():"");
				//商品价格
				data.setPrice(goodsList.get(j).get("price")!=null&&!goodsList.get(j).get("price").equals("")?goodsList.get(j).get("price").toString():"0.00");
				//商品折扣价格
				data.setDprice(goodsList.get(j).get("dprice")!=null&&!goodsList.get(j).get("dprice").equals("")?goodsList.get(j).get("dprice").toString():"");
                //商品销售量
                data.setSales(goodsList.get(j).get("sales")!=null&&!goodsList.get(j).get("sales").equals("")?goodsList.get(j).get("sales").toString():"0");
				//判断是否存在属性值
				data.setIsattr(goodsList.get(j).get("isattr")!=null&&!goodsList.get(j).get("isattr").equals("")?goodsList.get(j).get("isattr").toString():"");
				// cutmarketing is passed as the raw map value instead of a string.
				data.setCutmarketing(goodsList.get(j).get("cutmarketing")!=null&&!goodsList.get(j).get("cutmarketing").equals("")?goodsList.get(j).get("cutmarketing"): "");
				//添加
				listDatas.add(data);
				list1.add(data);
			}
			ca.setList(list1);
			listCatogray.add(ca);
		}
		// A new entry is recorded wherever a row's title differs from the row before it; titles A,
		// A, A, B, B give [0, 3].
		showTitle = new ArrayList<Integer>();
		if (listDatas != null && listDatas.size() != 0) {
			for (int i = 0; i < listDatas.size(); i++) {
				if (i == 0) {
					showTitle.add(i);
				} else if (!TextUtils.equals(listDatas.get(i).getTitle(),
						listDatas.get(i - 1).getTitle())) {
					showTitle.add(i);
				}
			}
		}
		
		// Because selectedList was just replaced with an empty array, clearCart resets every row
		// count to 0, dismisses an open popup and redraws the bottom bar.
		if (Database.selectedList == null || Database.selectedList.size() == 0) {
		    clearCart();
		}
		
		// The lists are wired only when at least one goods row exists; otherwise the screen keeps
		// its empty state.
		if (listCatogray != null && listCatogray.size() != 0
				&& listDatas != null && listDatas.size() != 0) {
			setData();
		}
	}

	//设置列表和事件
	private void setData() {
		// The header starts with the first category's title, which is also row 0's title.
		tv_title.setText(listCatogray.get(0).getTitle());
		CatograyAdapter = new SugooCatograyAdapter(context,listCatogray);
		lv_menu.setAdapter(CatograyAdapter);
		lv_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				VdsAgent.onItemClick(this, arg0, arg1, position, arg3);
				// A tap scrolls the goods list so the chosen category's first row is at the top;
				// showTitle.get(position) is that row's index.
				position_menu = position;
				CatograyAdapter.setSelectItem(position);
				CatograyAdapter.notifyDataSetInvalidated();
				lv_home.setSelection(showTitle.get(position));

			}
		});

		// The goods adapter receives this fragment and the category adapter, so changes made from
		// the goods rows can reach both.
		goodsAdapter = new SugooGoodsAdapter(context,listDatas, CatograyAdapter, this, null,"1");
		lv_home.setAdapter(goodsAdapter);

		// 添加滚动侦听
		lv_home.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Last state seen in onScrollStateChanged; onScroll uses it to tell a settled list
			// from a moving one.
			private int scrollState;

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 停止滚动
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// When settled at the very top on the first category, the header shows row 0's
					// category; otherwise it shows the category of the row after the first visible
					// one, when that row exists.
					if (firstVisibleItem == 0 && position_menu == 0) {
						tv_title.setText(listDatas.get(firstVisibleItem)
								.getTitle());
					} else if (firstVisibleItem + 1 < listDatas.size()) {
						tv_title.setText(listDatas.get(firstVisibleItem + 1)
								.getTitle());
					}

				} else { // 滚动中
					// While moving, the header follows the first visible row, guarded against an
					// index outside listDatas.
					if (firstVisibleItem < listDatas.size() && firstVisibleItem >= 0) {
						tv_title.setText(listDatas.get(firstVisibleItem)
								.getTitle());
					}
					// indexOf returns -1 unless the top row is the first row of a category, so the
					// menu moves only at category starts; with [0, 3], row 3 at the top selects
					// category 1.
					int titlePostion = showTitle.indexOf(firstVisibleItem);
					if (currentItem != titlePostion && titlePostion >= 0) {
						currentItem = titlePostion;
						CatograyAdapter.setSelectItem(currentItem);
						CatograyAdapter.notifyDataSetInvalidated();
						lv_menu.smoothScrollToPosition(currentItem);
						position_menu = currentItem;
					}
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				this.scrollState = scrollState;
			}
		});

		// A tap on the bottom bar with a non-empty cart builds a new product adapter and popup
		// each time; an empty cart does nothing.
		rl_bottom.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				if (Database.selectedList != null && Database.selectedList.size()!=0) {
                    productAdapter = new SugooProductAdapter(context,Database.selectedList, FragmentSugoo.this,CatograyAdapter,goodsAdapter,null);
					menuWindow = new ShopCartSugooPoWindow(context,0, handler,productAdapter, 0, 0,"1");
					menuWindow.showUp3(v);
					menuWindow.setView(Database.selectedList);
				}

			}
		});

		// 清空购物
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Any exception raised while clearing is caught and printed, so it does not
				// propagate out of the message.
				try {
					switch (msg.what) {

					case 1:
						clearCart();
						break;

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
		
	     //点击事件
		the_buy.setOnClickListener(new View.OnClickListener() {
			     @Override
			     @Instrumented
			     public void onClick(View v) {
			         VdsAgent.onClick(this, v);
			         ServiceUtils.ButtonClickZoomInAnimation(v,0.9f);
			     	 // No user map or no non-empty token sends the user to login instead of
			     	 // ordering.
			     	 if (Database.USER_MAP == null || Database.USER_MAP.equals("") || Database.USER_MAP.get("token") == null || Database.USER_MAP.get("token").equals("")) {
					    Intent loginIntent = new Intent(context,LoginActivity.class);
					    startActivity(loginIntent);
					 } else {
						// An empty cart makes this button do nothing.
						if (Database.selectedList != null && Database.selectedList.size() > 0) {
					        //点餐设置金额大于0
							if (totleMoney <= 0) {
								// A non-empty cart whose total is 0, for example items priced 0,
								// shows a message and stops.
								Toast toast = Toast.makeText(context, context.getResources().getString(R.string.not_provide), Toast.LENGTH_LONG);
								if (!(toast instanceof Toast)) {
									toast.show();
								} else {
									VdsAgent.showToast(toast);
								}
								return;
							} else {
							    //报单
							    Intent intent = new Intent(context, MyCheckOrderActivity.class);
							    // Opens the order screen with from "4" and an empty gid; the cart
							    // itself is not put into the intent.
							    intent.putExtra("from","4");
							    intent.putExtra("gid","");
							    startActivity(intent);
							}
                        }
			        }
	            }
	    });
		
	}
	
	// Finds the category by title, then the goods row by gid, and copies the count; only the first
	// category with a matching title is searched.
	public void refreshTitle(GoodsData data) {
		for (int i = 0; i < listCatogray.size(); i++) {
			if (TextUtils.equals(listCatogray.get(i).getTitle(),data.getTitle())) {
				for (int j = 0; j < listCatogray.get(i).getList().size(); j++) {
					if (TextUtils.equals(listCatogray.get(i).getList().get(j).getGid(),data.getGid())) {
						listCatogray.get(i).getList().get(j)
								.setNum(data.getNum());
						break;
					}
				}
				break;
			}
		}

	}

	// 加一、减一
	public void handlerCarNum(int type, int id, GoodsData data, String pid,
			String propertyval, float price, float dprice, boolean refresh) {
		// type 0 removes one and type 1 adds one, keyed by id. A count below 2 drops to 0 and the
		// entry is removed, so a count of 1 leaves the cart, and the goods row goes down only when
		// an entry existed. Nothing here calls update; the bottom bar changes when update runs, as
		// at the end of setAnim's animation.
		CarGoodsData browseData = Database.selectedList.get(id);
		if (type == 0) {
			if (browseData != null) {
				if (browseData.getNum() < 2) {
					browseData.setNum(0);
                    Database.selectedList.remove(id);
				} else {
					browseData.setNum(browseData.getNum() - 1);
				}
				if (data.getNum() < 2) {
					data.setNum(0);
				} else {
					data.setNum(data.getNum() - 1);
				}
			}
		} else if (type == 1) {
			data.setNum(data.getNum() + 1);
			if (browseData == null) {
				// A new entry stores the float prices as text, so 12.5f becomes "12.5" and 0f
				// becomes "0.0"; update parses them back.
				browseData = new CarGoodsData();
				browseData.setPid(pid);
				browseData.setVal(propertyval);
				browseData.setPrice(String.valueOf(price));
				browseData.setDprice(String.valueOf(dprice));
				browseData.setNum(1);
				browseData.setGoodsbean(data);
                Database.selectedList.append(id, browseData);
			} else {
				browseData.setNum(browseData.getNum() + 1);
			}
		}
	}

	// 购物车减一、加一
	public void handlerCarNum2(int type, int id, CarGoodsData data,boolean refresh) {
		// Changes the cart entry and its goods row together by the same step, with the same rule
		// that a count below 2 becomes 0 and is removed; a null entry or bean changes nothing, but
		// the popup and bar are still refreshed.
		if (data != null && data.getGoodsbean() != null) {
			GoodsData bean = data.getGoodsbean();
			if (type == 0) {
				if (data.getNum() < 2) {
					data.setNum(0);
					Database.selectedList.remove(id);
				} else {
					data.setNum(data.getNum() - 1);
				}

				if (bean.getNum() < 2) {
					bean.setNum(0);
				} else {
					bean.setNum(bean.getNum() - 1);
				}
			} else if (type == 1) {
				data.setNum(data.getNum() + 1);
				bean.setNum(bean.getNum() + 1);
			}

		}
		// The popup is redrawn from the cart and closed once the cart is empty.
		if (menuWindow != null) {
			menuWindow.setView(Database.selectedList);
			if (Database.selectedList == null || Database.selectedList.size() == 0) {
				menuWindow.dismiss();
			}
		}
		update(refresh);
	}

	// 数据页的 数量显示
	public int getSelectedItemCountById(int id) {
		// Returns the goods row's count rather than the entry's own count, and 0 when id has no
		// entry.
		CarGoodsData data = Database.selectedList.get(id);
		if (data != null && data.getGoodsbean() != null) {
			return data.getGoodsbean().getNum();
		}
		return 0;
	}

	// 清空购物车
	public void clearCart() {
		// Relies on listDatas having been set by showToolsView; every row count is reset so the
		// goods list shows 0 again.
		Database.selectedList.clear();
		if (listDatas.size() > 0) {
			for (int i = 0; i < listDatas.size(); i++) {
				listDatas.get(i).setNum(0);
			}
		}
		if (menuWindow != null) {
			menuWindow.setView(Database.selectedList);
			if (Database.selectedList == null || Database.selectedList.size() == 0) {
				menuWindow.dismiss();
			}
		}
		update(true);
	}

	// 底部数据匹配
	private void update(boolean refresh) {
		// Starts from zero and sums count times unit price over the cart. An entry with count 3,
		// dprice "0.0" and price "12.5" falls back to the price and adds 37.5.
		totleMoney = 0.0;
		int totalNum = 0;
		for (int i = 0; i < Database.selectedList.size(); i++) {
			CarGoodsData data = Database.selectedList.valueAt(i);
			totalNum += data.getNum();
			float dprice = 0, price;
			// 价格(优先使用折扣价)
			if (data.getDprice() != null&& !data.getDprice().equals("")&& Float.parseFloat(data.getDprice()) != 0) {
				dprice = Float.parseFloat(data.getDprice());
			}
			price = data.getPrice() != null
					&& !data.getPrice().equals("")
					&& Float.parseFloat(data.getPrice()) != 0 ? Float
					.parseFloat(data.getPrice()) : 0;
			if (!(dprice > 0)) {
				dprice = price;
			}
			totleMoney += data.getNum() * dprice;
		}
		
		// The total is shown with the currency symbol and Constant.decimalFormat even when the
		// cart is empty, although that text is then hidden.
		tv_totle_money
	    .setText(context.getResources().getString(R.string.currency_symbol)+Constant.decimalFormat.format(totleMoney));
		
		// With no items, the badge, total and buy button are hidden and the empty-cart text and
		// icon are shown.
		if (totalNum < 1) {
			bv_unm.setVisibility(View.GONE);
			the_total.setTextColor(Database.colorvalue_font_main);
			the_total.setText(context.getResources().getString(R.string.shoppingcart_isempty));
			tv_totle_money.setVisibility(View.GONE);
			the_buy.setVisibility(View.GONE);
			tv_car.setImageResource(R.drawable.ksgw_gwc);
		} else {
			bv_unm.setVisibility(View.VISIBLE);
			the_total.setTextColor(Database.colorvalue_default_maintone);
			the_total.setText(context.getResources().getString(R.string.the_total));
			tv_totle_money.setVisibility(View.VISIBLE);
			the_buy.setVisibility(View.VISIBLE);
			tv_car.setImageResource(R.drawable.ksgw_gwc2);
		}

		// The badge shows the sum of counts, not the number of distinct entries.
		bv_unm.setText(String.valueOf(totalNum));
		// 刷新列表
		if (goodsAdapter != null) {
			goodsAdapter.notifyDataSetChanged();
		}

		if (CatograyAdapter != null) {
			CatograyAdapter.notifyDataSetChanged();
		}

		if (productAdapter != null) {
			productAdapter.notifyDataSetChanged();
		}
	}
    
	//购物车动画
	public void setAnim(final View v, int[] start_location, int typ) {
		// 创建动画层
		anim_mask_layout = null;
		anim_mask_layout = createAnimLayout();
		anim_mask_layout.addView(v);// 把动画小球添加到动画层
		final View view = addViewToAnimLayout(anim_mask_layout, v,start_location);
		int fromX = 0;
		int toX = 0;
		int fromY = 0;
		int toY = 0;
		// Both directions end or start at window x 40 and at the cart icon's y. With a start of
		// (300, 500) and the icon at y 1700, typ 1 gives toX -260 and toY 1200, and typ 0 runs the
		// same path backwards.
		if (typ == 0) { // 从购物车位置移回起点
			int end_location[] = new int[2];
			tv_car.getLocationInWindow(end_location);
			fromX = 40 - start_location[0];
			fromY = end_location[1] - start_location[1];
		} else if (typ == 1) { // 从起点移向购物车
			int end_location[] = new int[2];
			tv_car.getLocationInWindow(end_location);
			toX = 0 - start_location[0] + 40;
			toY = end_location[1] - start_location[1];
		}
		// Linear horizontal motion combined with accelerating vertical motion makes the view fall
		// in a curve instead of a straight line.
		TranslateAnimation translateAnimationX = new TranslateAnimation(fromX, toX,
				0, 0);
		translateAnimationX.setInterpolator(new LinearInterpolator()); // 差值器
		translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);

		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0,
				fromY, toY);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationY.setFillAfter(true);

		// false lets each child keep its own interpolator; the 400 ms duration set on the set
		// applies to both moves.
		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(false);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		set.setDuration(400);// 动画的执行时间
		view.startAnimation(set);
		// 动画监听事件
		set.setAnimationListener(new Animation.AnimationListener() {
			// 动画的开始
			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}

			// 动画的结束
			@Override
			public void onAnimationEnd(Animation animation) {
				// Once the view lands it is hidden and the bar is redrawn, so totals update after
				// the animation rather than at the tap.
				v.setVisibility(View.GONE);
				update(true);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
	}
	
	//初始化视图
	private void setView(View view){
		// Finds the list, header and cart-bar views in the inflated style layout and gives both
		// lists 50dp of bottom padding.
		lv_menu = (ListView) view.findViewById(R.id.lv_menu);
		lv_home = (ListView) view.findViewById(R.id.lv_home);
		tv_title = (TextView) view.findViewById(R.id.tv_titile);
		rl_bottom = (RelativeLayout) view.findViewById(R.id.rl_bottom);
		the_total = (TextView) view.findViewById(R.id.the_total);
		tv_totle_money = (TextView) view.findViewById(R.id.tv_totle_money);
		the_buy = (TextView) view.findViewById(R.id.the_buy);
		bv_unm = (TextView) view.findViewById(R.id.bv_unm);
		tv_car = (ImageView) view.findViewById(R.id.tv_car);
		lv_menu.setPadding(0, 0, 0, ServiceUtils.dip2px(context, 50));
		lv_home.setPadding(0, 0, 0, ServiceUtils.dip2px(context, 50));

		// 初始化
        the_total.setTextColor(Database.colorvalue_font_main);
        // Starts in the same empty-cart look that update shows when the count is 0, apart from the
        // badge, which keeps its layout state.
        the_total.setText(context.getResources().getString(R.string.shoppingcart_isempty));
        tv_totle_money.setVisibility(View.GONE);
        the_buy.setVisibility(View.GONE);
        tv_car.setImageResource(R.drawable.ksgw_gwc);
	}
}
