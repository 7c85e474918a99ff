/*
 * Shows one tab of a courier's order list, loaded from the server ten rows at a time, and lets the
 * courier act on an order, open its details or start bike navigation to one of its points.
 * onCreate turns the "index" argument into orderType 1 to 4. onCreateView builds the views and
 * sets isPrepare. lazyLoad asks for the first page unless that tab's refresh flag in Constant is
 * already true. Each response goes through setExpressOrderListData, which replaces the list or
 * appends to it depending on getDataType. Order actions go through showOperateOrderDialog, clear
 * other tabs' refresh flags and reload this tab. Navigation starts from the position stored in
 * Database, which the Baidu location listener fills in.
 */
package com.belrerel.store.ui.activity.express;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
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

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.bikenavi.BikeNavigateHelper;
import com.baidu.mapapi.bikenavi.adapter.IBEngineInitListener;
import com.baidu.mapapi.bikenavi.adapter.IBRoutePlanListener;
import com.baidu.mapapi.bikenavi.model.BikeRoutePlanError;
import com.baidu.mapapi.bikenavi.params.BikeNaviLauchParam;
import com.baidu.mapapi.model.LatLng;
import com.belrerel.store.common.util.GPSUtil;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.common.util.JsonUtils;
import com.belrerel.store.common.util.ToastUtil;
import com.belrerel.store.constant.Constant;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetTask;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.bean.ExpressOrderVo;
import com.belrerel.store.ui.bean.ExpressShopListVo;
import com.belrerel.store.ui.dialog.CustomImageDialogNoTitle;
import com.belrerel.store.ui.dialog.CustomNormalDialogNoTitle;
import com.belrerel.store.ui.fragment.BaseFragment;
import com.belrerel.store.ui.view.NewPullToRefreshView;
import com.belrerel.store1318.R;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 骑手订单列表
 */
@SuppressLint({ "HandlerLeak", "NewApi" })
public class FragmentExpressOrderList extends BaseFragment implements View.OnClickListener{

	// Root view inflated in onCreateView. It is also passed as the ViewGroup to every
	// PublicGetTask this fragment creates.
	private View view_home_page; // fragment的根布局
	private NewPullToRefreshView refresh_view;
	private ListView list_view;
	private LinearLayout loading_lay;
	private TextView noGoods;
	private RelativeLayout noDataRelativeLayout;
	private TextView noDataTextView;
	private Context context;
	
	// Raw "index" argument string. It falls back to "0" when the argument is missing or empty,
	// then onCreate parses it into index.
	private String mArgument="0";//上端tab项下标 0可接单、1我接单、2我送单、3已完成
	private int index=0;// 初始值
	// Status value sent to the server for this tab, set in onCreate as index + 1. It stays 1 when
	// index is outside 0..3.
	private int orderType=1;
	
	protected ArrayList<ExpressShopListVo> expressShopList=null;
	protected ArrayList<Boolean> shopSelectedList=null;
	protected ArrayList<Boolean> originalShopSelectedList=null;
	
	// Read inside setExpressOrderListData and the request callbacks, after the network reply
	// arrives. It therefore reflects whichever request type was started most recently, not the one
	// that produced the reply.
	protected int getDataType=1;//获取数据的方式 1、刷新（查询最新的数据）  2、上拉加载。(查询更多的数据)
	
    private ExpressBookingListAdapter adapter;
    
    // Single backing list handed to the adapter by reference. A refresh clears and refills it,
    // load-more appends to it, and its size is the offset for the next page.
    private ArrayList<ExpressOrderVo> allExpressOrderVoList=new ArrayList<ExpressOrderVo>();
    // Becomes true only after onCreateView has found all views, so lazyLoad never reaches list or
    // empty-state views that are still null.
    private boolean isPrepare=false;
    
    private ProgressDialog progressDialog;
	
	// At most one Baidu location client is kept. initLocation stops the previous one before
	// creating another, and onDestroyView stops and clears it.
	private LocationClient mLocClient = null;
	
	private boolean isPermissionRequested=false;
	
	// Obtained as a singleton in startBikeNavi and reused by routePlanWithParam once the engine
	// has initialised.
	private BikeNavigateHelper mNaviHelper;
	
	/**
     * 获取骑手订单列表
     */
    private void getExpressOrderList(final int count,final int status) {
    	
    	//设置网络请求参数
  		HashMap<String, Object> post = new HashMap<>();
  		// Paging parameters: num is the page size and count the number of rows already held. For
  		// example, after 20 loaded rows a load-more sends count=20 and num=10, while a refresh
  		// sends count=0.
  		post.put("openid", Database.USER_MAP.get("openid"));// 用户唯一识别
  		post.put("status", status);
  		post.put("num", 10);
  		post.put("count", count);
  		post.putAll(HttpRequest.getRequestParameters());// 新增全局信息
  		post.put("interface", HttpURL.Interface_Logistics_getOrderList);// 每个协议的名称
  		String parameters = JsonHelper.toJson(post);
		// The task is declared final so the callback can read its code and resultString after it
		// finishes.
		final PublicGetTask task = new PublicGetTask("", getActivity(), (ViewGroup)view_home_page, parameters);
		task.execute(new TaskCallback() {
			
			@Override
			public void onSucceed() {
				
				// Code 1000 takes the "result" field as a JSON array string and shows it with
				// error 1. A JSON parse failure falls back to error 2. If the body is null or
				// empty, nothing calls setExpressOrderListData.
				if(task.code==1000){//有数据
	                JSONObject json = null;
	                try {
	                    String json_data = task.resultString;// 得到网络响应数据
	                    if (json_data!=null&&!json_data.equals("")) {
	                        json = new JSONObject(json_data);
	                        String result=json.optString("result");
	                        setExpressOrderListData(result,status,1);
	                    }
	                } catch (JSONException e) {
	                    e.printStackTrace();
	                    setExpressOrderListData("",status,2);
	                }
				}else if(task.code==1001){//没数据
					// Code 1001 means the server has no rows. Error 3 shows the same "no data"
					// text as error 1, while any other code is treated as a failure.
					setExpressOrderListData("",status,3);
				}else{//获取数据失败
					setExpressOrderListData("",status,2);
				}
                
                // 结束下拉刷新view动画
                if(getDataType==1){
                	if(refresh_view!=null){
                		refresh_view.onHeaderRefreshComplete();
                    }
                }
			}
			
			@Override
			public void onFailed() {
				setExpressOrderListData("",status,2);
                
                // 结束下拉刷新view动画
                if(refresh_view!=null){
                	refresh_view.onHeaderRefreshComplete();
                }
			}
		});
    }
	
	/**
     * 跳转到目的地
     */
    private void goToDistination(String lat,String lon) {
    	// A zero latitude or longitude is taken to mean no position fix yet. Location is started
    	// and this call returns without navigating, so the user has to tap again once a fix has
    	// been stored.
    	if(Database.CURRENT_LATITUDE==0||Database.CURRENT_LONGITUDE==0){
    		//百度定位
            initLocation(lat,lon);
    	}else{
    		LatLng stLatLng=new LatLng(Database.CURRENT_LATITUDE, Database.CURRENT_LONGITUDE);//起点坐标
    		
    		// Placeholder destination, replaced only when both strings parse to non-zero values.
    		LatLng endLatLng=new LatLng(0, 0);
    		
    		// Both destination strings must be non-empty and non-zero. For example, lat "31.2"
    		// with lon "" shows the no-destination toast, lat "31.2" with lon "0" shows the
    		// bad-destination toast, and two non-zero values start route planning.
    		if(lat!=null&&!lat.equals("")){
        		double endLat=Double.valueOf(lat);
        		if(lon!=null&&!lon.equals("")){
        			double endLon=Double.valueOf(lon);
        			if(endLat==0||endLon==0){
            			ToastUtil.showShortToast(getActivity(), getResources().getString(R.string.error_distination_info));
            		}else{
            			endLatLng=new LatLng(endLat,endLon);//终点坐标
            			
            			//构建导航参数
            			BikeNaviLauchParam param = new BikeNaviLauchParam().stPt(stLatLng).endPt(endLatLng);
            			
            			//骑行导航
            			startBikeNavi(param);
            		}
        		}else{
        			ToastUtil.showShortToast(getActivity(), getResources().getString(R.string.no_distination_info));
        		}
        	}else{
        		ToastUtil.showShortToast(getActivity(), getResources().getString(R.string.no_distination_info));
        	}
    	}
    }
    
    /**
	 * 初始化定位
	 */
	private void initLocation(String lat,String lon) {
		// The listener receives the destination strings, but onReceiveLocation itself only stores
		// the fix in Database.
		MyLocationListener myLocationListener=new MyLocationListener(lat,lon);
		// Stops any running client first, so two clients never report fixes at the same time.
		if(mLocClient!=null){
			mLocClient.stop();
		}
		mLocClient = null;
		mLocClient = new LocationClient(getActivity()); // 声明LocationClient类
	    mLocClient.registerLocationListener(myLocationListener); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
	    // bd09ll is Baidu's latitude/longitude coordinate system, the same form later passed to
	    // LatLng for route planning.
	    option.setCoorType("bd09ll"); // 设置坐标类型
	    // With a 1000 ms span, fixes keep arriving every second and overwrite Database.CURRENT_*
	    // until the client is stopped in onDestroyView or replaced here.
	    option.setScanSpan(1000);  //设置发起定位请求的间隔时间为1000ms
	    option.setIsNeedAddress(true);
	    mLocClient.setLocOption(option);
	    mLocClient.start();
	}
    
	@Override
	protected void lazyLoad(){
		if(isPrepare){
			// lazyLoad always loads the first page, so it resets to refresh mode before any
			// request starts.
			getDataType=1;
			if (Database.USER_MAP!=null&&!Database.USER_MAP.equals("")){
				boolean isLoadData=false;
				// A tab reloads only while its flag in Constant is false. A successful refresh
				// sets the flag true, so returning to the tab keeps the list it already has. For
				// example, accepting an order with status "1" clears EXPRESS_IS_GET_ORDER_REFRESH,
				// so tab index 1 reloads the next time lazyLoad runs there.
				if(orderType==1){
					if(Constant.EXPRESS_IS_AVAILABLE_ORDER_REFRESH==false){
						isLoadData=true;
					}else{
						isLoadData=false;
					}
				}else if(orderType==2){
					if(Constant.EXPRESS_IS_GET_ORDER_REFRESH==false){
						isLoadData=true;
					}else{
						isLoadData=false;
					}
				}else if(orderType==3){
					if(Constant.EXPRESS_IS_DELIVER_ORDER_REFRESH==false){
						isLoadData=true;
					}else{
						isLoadData=false;
					}
				}else if(orderType==4){
					if(Constant.EXPRESS_IS_COMPLETE_ORDER_REFRESH==false){
						isLoadData=true;
					}else{
						isLoadData=false;
					}
				}
				if(isLoadData){
					getExpressOrderList(0,orderType);
				}
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Arguments are absent when the fragment is created without setArguments, and then index 0
		// is used.
		Bundle mBundle= this.getArguments();
		if (mBundle!= null) {
			mArgument = mBundle.getString("index");
			if(mArgument==null||mArgument.equals("")){
    			mArgument="0";
    		}
    		index=Integer.valueOf(mArgument);
		}else{
			index=0;
		}
		// Maps the tab index to orderType as index + 1. For example, "2" gives 3, the "my
		// delivering" list.
		switch(index){
		case 0:
			orderType=1;//可接单
			break;
		case 1:
			orderType=2;//我接单
			break;
		case 2:
			orderType=3;//我送单
			break;
		case 3:
			orderType=4;//已完成
			break;
		}
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, and the result is returned as the fragment's root view.
		view_home_page = inflater.inflate(R.layout.express_order_listview_item, null);
		initView();
		
		// Set only after initView, so lazyLoad can now touch the views safely.
		isPrepare=true;
        return view_home_page;
	}
	
	/**
	 * 用于初始化界面组建  
	 */
	private void initView() {
		refresh_view=(NewPullToRefreshView) view_home_page.findViewById(R.id.refresh_view); 
		list_view=(ListView) view_home_page.findViewById(R.id.list_view);
		noDataRelativeLayout= (RelativeLayout)view_home_page.findViewById(R.id.noDataRelativeLayout);
		noDataTextView= (TextView)view_home_page.findViewById(R.id.noDataTextView);
		noDataRelativeLayout.setOnClickListener(this);
		
		//设置加载更多数据的view
		LayoutInflater lm=getActivity().getLayoutInflater();
		// The footer is inflated on its own. loading_lay and noGoods inside it are toggled by
		// load-more and by setExpressOrderListData.
		View lay=lm.inflate(R.layout.loading_lay, null);
		loading_lay=(LinearLayout)lay.findViewById(R.id.loading_lay);
		noGoods=(TextView)lay.findViewById(R.id.noGoods);
		loading_lay.setVisibility(View.GONE);
		
		// The footer is added here, before setExpressOrderListData first calls setAdapter.
		list_view.addFooterView(lay);
		
		refresh_view.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(NewPullToRefreshView view) {
				// A pull-down refresh always starts again from offset 0.
				getDataType=1;
				getExpressOrderList(0,orderType);
			}
		});
		
		list_view.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads more when scrolling stops with the last position visible. getCount
				// includes the footer, so with 10 orders the count is 11 and position 10, the
				// footer, triggers the request.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE  //滚动停止
						&&  view.getLastVisiblePosition() == (view.getCount() - 1)) //判断滚动到底部  
				{                         
					// 上拉加载更多
	                getDataType=2;
	                
	                noGoods.setVisibility(View.GONE);
	            	loading_lay.setVisibility(View.VISIBLE);
	            	
	            	// The offset is the number of rows already held. With a null list it would be
	            	// 0.
	            	int count=0;
	            	if(allExpressOrderVoList!=null){
	            		count=allExpressOrderVoList.size();
	            	}
	            	getExpressOrderList(count,orderType);
					
				}  
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
				
			}
		});
	}

	// Returns a new instance of the fully qualified type in the ui.fragment package, with the tab
	// index string stored under the "index" argument key.
	public static com.belrerel.store.ui.fragment.FragmentExpressOrderList newInstance(String index) {
		com.belrerel.store.ui.fragment.FragmentExpressOrderList mFragment = new com.belrerel.store.ui.fragment.FragmentExpressOrderList();// 实例化该fragment
		Bundle mBundle = new Bundle();
		mBundle.putString("index", index);
		mFragment.setArguments(mBundle);
		return mFragment;
	}
	
	/**
     * 操作骑手订单
     */
    private void operateExpressOrder(final String id,final String status) {
    	
    	//设置网络请求参数
  		HashMap<String, Object> post = new HashMap<String, Object>();
  		// status is the order's current status, passed on from the row. lon and lat are the stored
  		// position, which is 0 when there has been no fix yet.
  		post.put("openid", Database.USER_MAP.get("openid"));// 用户唯一识别
  		post.put("id", id);
  		post.put("status", status);
  		post.put("lon", Database.CURRENT_LONGITUDE);
  		post.put("lat", Database.CURRENT_LATITUDE);
  		post.putAll(HttpRequest.getRequestParameters());// 新增全局信息
  		post.put("interface", HttpURL.Interface_Logistics_addOrder);// 每个协议的名称
  		String parameters = JsonHelper.toJson(post);
		final PublicGetTask task = new PublicGetTask("", getActivity(), (ViewGroup)view_home_page, parameters);
		task.execute(new TaskCallback() {
			
			@Override
			public void onSucceed() {
				
				// After a successful action, the tab the order moves to is marked for reload:
				// status "1" goes to the get tab, "2", "6" and "10" to the deliver tab, and "3" to
				// the complete tab. This tab then reloads from offset 0.
				if(task.code==1000){//有数据
					if(status.equals("1")){
						Constant.EXPRESS_IS_GET_ORDER_REFRESH=false;
					}else if(status.equals("2")||status.equals("6")||status.equals("10")){
						Constant.EXPRESS_IS_DELIVER_ORDER_REFRESH=false;
					}else if(status.equals("3")){
						Constant.EXPRESS_IS_COMPLETE_ORDER_REFRESH=false;
					}
					Toast.makeText(getActivity(), getResources().getString(R.string.submit_successfully), Toast.LENGTH_SHORT).show();
					getDataType=1;
					getExpressOrderList(0,orderType);
				}else if(task.code==1001){//没数据
					Toast.makeText(getActivity(), getResources().getString(R.string.submit_failure), Toast.LENGTH_SHORT).show();
				}else if(task.code==1003){//数据错误
					showOperateOrderDialog("", "5");
				}else{//获取数据失败
					Toast.makeText(getActivity(), getResources().getString(R.string.submit_failure), Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFailed() {
				Toast.makeText(getActivity(), getResources().getString(R.string.submit_failure), Toast.LENGTH_SHORT).show();
			}
		});
    }
	
	/**
     * 卖家确认订单
     */
    private void operateSellerExpressOrder(final String id) {
    	
    	//设置网络请求参数
  		HashMap<String, Object> post = new HashMap<String, Object>();
  		// Seller confirmation sends the order id and position but no status.
  		post.put("openid", Database.USER_MAP.get("openid"));// 用户唯一识别
  		post.put("id", id);
  		post.put("lon", Database.CURRENT_LONGITUDE);
  		post.put("lat", Database.CURRENT_LATITUDE);
  		post.putAll(HttpRequest.getRequestParameters());// 新增全局信息
  		post.put("interface", HttpURL.Interface_Logistics_sureAcceptOrder);// 每个协议的名称
  		String parameters = JsonHelper.toJson(post);
		final PublicGetTask task = new PublicGetTask("", getActivity(), (ViewGroup)view_home_page, parameters);
		task.execute(new TaskCallback() {
			
			@Override
			public void onSucceed() {
				
				// On success only this tab reloads. No refresh flag in Constant is changed here.
				if(task.code==1000){//有数据
					Toast.makeText(getActivity(), getResources().getString(R.string.submit_successfully), Toast.LENGTH_SHORT).show();
					getDataType=1;
					getExpressOrderList(0,orderType);
				}else if(task.code==1001){//没数据
					Toast.makeText(getActivity(), getResources().getString(R.string.submit_failure), Toast.LENGTH_SHORT).show();
				}else{//获取数据失败
					Toast.makeText(getActivity(), getResources().getString(R.string.submit_failure), Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFailed() {
				Toast.makeText(getActivity(), getResources().getString(R.string.submit_failure), Toast.LENGTH_SHORT).show();
			}
		});
    }
	
	@Override
	public void onDestroyView() {
		// Stops the location updates before the views go away, so no more fixes are written after
		// the view is destroyed.
		if(mLocClient!=null){
			mLocClient.stop();
			mLocClient=null;
		}
		super.onDestroyView();
	}
	
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// Stores the attached activity in the context field.
		context = getActivity();
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Tapping the empty-state view retries through lazyLoad. Flags are set true only when rows
		// arrive, so after an error or an empty result the tap sends a new request.
		case R.id.noDataRelativeLayout:
			lazyLoad();
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
	}

	@Override
	public void onStart() {
		super.onStart();
		// isVisible comes from BaseFragment. The first page is requested here only when it is
		// true.
		if(isVisible){
			lazyLoad();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * 实现定位回调监听
	 */
	public class MyLocationListener implements BDLocationListener {
		private String endLatString="";
		private String endLonString="";
		
		public MyLocationListener(String lat,String lon){
			this.endLatString=lat;
			this.endLonString=lon;
		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix only shows a toast and leaves the stored position unchanged.
			if (location == null) {
				ToastUtil.showShortToast(getActivity(), getResources().getString(R.string.get_position_info_fail));
			} else {
				String city="";
				LatLng stLatLng=new LatLng(location.getLatitude(),location.getLongitude());//起点坐标
				// city stays empty when the fix has no city, and that empty string is still
				// written to Database.CURRENT_CITY below.
				if(location.getCity()!=null&&!location.getCity().equals("")){
					city=location.getCity();//市
				}
				
				if(location.getDistrict()!=null&&!location.getDistrict().equals("")){
					String district=location.getDistrict();//区
				}
				
				if(location.getStreet()!=null&&!location.getStreet().equals("")){
					String street=location.getStreet();//街道
				}
				
				if(location.getStreetNumber()!=null&&!location.getStreetNumber().equals("")){
					String streetNum=location.getStreetNumber();//门牌号
				}
				// The stored coordinates let the next goToDistination call skip location and plan
				// the route directly.
				Database.CURRENT_LONGITUDE=location.getLongitude();
				Database.CURRENT_LATITUDE=location.getLatitude();
				
				Database.CURRENT_CITY=city;
			}
			
		}

		public void onReceivePoi(BDLocation poiLocation) {
			
		}

		@Override
		public void onConnectHotSpotMessage(String s, int i) {
		}
		
	}
	
	/**
     * 显示订单列表
     */
    protected void setExpressOrderListData(String data,int type,int error){
    	// data is non-empty only on the code 1000 path. Every error or empty case arrives as ""
    	// and goes to the else branch.
    	if(data!=null&&!data.equals("")){
    		noDataRelativeLayout.setVisibility(View.GONE);
    		refresh_view.setVisibility(View.VISIBLE);
			list_view.setVisibility(View.VISIBLE);
			
    		//解析数据
			ArrayList<ExpressOrderVo> tempExpressOrderVoList = (ArrayList<ExpressOrderVo>)JsonUtils.getGson().fromJson(data,new TypeToken<ArrayList<ExpressOrderVo>>() {}.getType());
    		// type is the status that was requested, 1 to 4, so the matching tab is marked as
    		// already loaded.
    		if(getDataType==1){//刷新
    			if(type==1){
    				Constant.EXPRESS_IS_AVAILABLE_ORDER_REFRESH=true;
    			}else if(type==2){
    				Constant.EXPRESS_IS_GET_ORDER_REFRESH=true;
    			}else if(type==3){
    				Constant.EXPRESS_IS_DELIVER_ORDER_REFRESH=true;
    			}else if(type==4){
    				Constant.EXPRESS_IS_COMPLETE_ORDER_REFRESH=true;
    			}
    			
    			// Refilled in place, because the adapter holds a reference to this same list
    			// object.
    			allExpressOrderVoList.clear();
    			if(tempExpressOrderVoList!=null){
    				allExpressOrderVoList.addAll(tempExpressOrderVoList);
    			}
    			adapter=null;
    			// A new adapter is built over the shared list on every refresh.
    			adapter = new ExpressBookingListAdapter(getActivity(),allExpressOrderVoList);
    	        list_view.setAdapter(adapter);
    		}else{//加载更多
    			// A non-empty page is appended to the list. An empty page shows the noGoods footer
    			// text, which tells the user nothing more is available.
    			if(tempExpressOrderVoList!=null&&tempExpressOrderVoList.size()>0){
    				loading_lay.setVisibility(View.GONE);
    				noGoods.setVisibility(View.GONE);
    				
    				allExpressOrderVoList.addAll(tempExpressOrderVoList);
    				// The adapter is still null when a load-more reply arrives before any refresh
    				// has created it.
    				if(adapter!=null){
    					adapter.notifyDataSetChanged();
    				}
    			}else{
    				loading_lay.setVisibility(View.GONE);
    				noGoods.setVisibility(View.VISIBLE);
    			}
    		}
		}else{
			// An empty or failed refresh hides the list and shows the message view. Errors 1 and 3
			// show "no data" and error 2 shows the failure text.
			if(getDataType==1){//刷新
				refresh_view.setVisibility(View.GONE);
				list_view.setVisibility(View.GONE);
				noDataRelativeLayout.setVisibility(View.VISIBLE);
				
				if(error==1){
					noDataTextView.setText(getResources().getString(R.string.temporarily_no_data));
	    		}else if(error==2){
	    			noDataTextView.setText(getResources().getString(R.string.get_data_fail));
	    		}else if(error==3){
	    			noDataTextView.setText(getResources().getString(R.string.temporarily_no_data));
	    		}
			}else{//加载更多
				// A failed or empty load-more keeps the rows already shown and shows only the
				// noGoods footer.
				loading_lay.setVisibility(View.GONE);
				noGoods.setVisibility(View.VISIBLE);
			}
		}
    }
    
    // Adapter over the fragment's shared order list. Each row shows order text and a
    // status-coloured action bar and handles three taps: the bar opens the operate dialog, the row
    // opens the detail screen, and the navigation area starts bike navigation.
    public class ExpressBookingListAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;
        private ArrayList<ExpressOrderVo> expressOrderVoList=null;
        
        
        /**
         * Keeps the list by reference, so rows appended to allExpressOrderVoList appear after
         * notifyDataSetChanged.
         */
        public ExpressBookingListAdapter(Context context,ArrayList<ExpressOrderVo> expressOrderVoList) {
            super();
            this.expressOrderVoList=expressOrderVoList;
        }
     
        @Override
        public int getCount() {
            // A null list gives 0 rows.
            return expressOrderVoList!=null?expressOrderVoList.size():0;
        }
     
        @Override
        public Object getItem(int position) {
            return expressOrderVoList==null?null:expressOrderVoList.get(position);
        }
     
        @Override
        public long getItemId(int position) {
            return position;
        }
     
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ExpressBookingViewHolder holder;
            // Row views are recycled, and the holder saves the findViewById lookups on reuse. That
            // is why every field below is set on both branches.
            if (convertView == null) {
                holder = new ExpressBookingViewHolder();
                mInflater = LayoutInflater.from(getActivity());
                convertView = mInflater.inflate(R.layout.express_booking_list_item, null);
                
                holder.orderItemLayout=(LinearLayout) convertView.findViewById(R.id.expressOrderItemLinearLayout);
                holder.goodsNameText=(TextView) convertView.findViewById(R.id.expressGoodsNameTextView);
                holder.distanceText=(TextView) convertView.findViewById(R.id.expressDistanceTextView);
                holder.getAddressText=(TextView) convertView.findViewById(R.id.expressGoodsGetAddressTextView);
                holder.timeText=(TextView) convertView.findViewById(R.id.expressGoodsTimeTextView);
                holder.deliverGoodsImage=(ImageView) convertView.findViewById(R.id.expressDeliverGoodsImageView);
                holder.destinationText=(TextView) convertView.findViewById(R.id.expressGoodsDistinationTextView);
                
                holder.operateLayout=(LinearLayout) convertView.findViewById(R.id.expressBookingOperateLinearLayout);
                holder.priceText=(TextView) convertView.findViewById(R.id.expressBookingPriceTextView);
                holder.statusText=(TextView) convertView.findViewById(R.id.expressBookingStatusTextView);
                
                holder.goToDestinationLayout=(LinearLayout) convertView.findViewById(R.id.goToDistinationLinearLout);
                holder.contactPhoneImage=(ImageView) convertView.findViewById(R.id.contectPhoneImageView);
                convertView.setTag(holder);
            } else {
                holder = (ExpressBookingViewHolder) convertView.getTag();
            }
            
            // Looked up from the list directly. The footer row is not passed to this adapter.
            final ExpressOrderVo orderVo=expressOrderVoList.get(position);
            
            String app_name=orderVo.getApp_name();
            if(app_name!=null&&!app_name.equals("")){
            	holder.goodsNameText.setText(app_name);
            }else{
            	holder.goodsNameText.setText("");
            }
            
            String length=orderVo.getLength();
            if(length!=null&&!length.equals("")){
            	holder.distanceText.setText(length);
            }else{
            	holder.distanceText.setText("");
            }
            
            String app_address=orderVo.getApp_address();
            if(app_address!=null&&!app_address.equals("")){
            	holder.getAddressText.setText(app_address);
            }else{
            	holder.getAddressText.setText("");
            }
            
            String address=orderVo.getAddress();
            if(address!=null&&!address.equals("")){
            	holder.destinationText.setText(address);
            }else{
            	holder.destinationText.setText("");
            }
            
            // The price gets the currency symbol in front. A missing value shows as the symbol
            // followed by "0.00".
            String money=orderVo.getMoney();
            if(money!=null&&!money.equals("")){
            	holder.priceText.setText(getResources().getString(R.string.currency_symbol)+money);
            }else{
            	holder.priceText.setText(getResources().getString(R.string.currency_symbol)+"0.00");
            }
            
            // The status string picks the label and bar colour. "1" shows the price on the
            // main-tone bar; "2"/"6", "10" and "3"/"7" use the orange bar with different labels;
            // "4"/"8" and "5" use font_color3. Any other status leaves the recycled row's previous
            // label and colours in place.
            final String status=orderVo.getStatus();
            
            // The phone icon is hidden on every row each time the row is bound.
            holder.contactPhoneImage.setVisibility(View.INVISIBLE);
            
            if(status.equals("1")){
            	holder.goToDestinationLayout.setVisibility(View.INVISIBLE);
            	holder.priceText.setVisibility(View.VISIBLE);
            	holder.statusText.setText(getResources().getString(R.string.take_orders));
            	holder.operateLayout.setBackgroundColor(getResources().getColor(R.color.main_tone));
            }else if(status.equals("2")||status.equals("6")){
            	holder.goToDestinationLayout.setVisibility(View.INVISIBLE);
            	holder.priceText.setVisibility(View.GONE);
            	holder.statusText.setText(getResources().getString(R.string.get_express_order));
            	holder.operateLayout.setBackgroundColor(getResources().getColor(R.color.orange_background));
            }else if(status.equals("10")){
            	holder.goToDestinationLayout.setVisibility(View.INVISIBLE);
            	holder.priceText.setVisibility(View.GONE);
            	holder.statusText.setText(getResources().getString(R.string.send_order));
            	holder.operateLayout.setBackgroundColor(getResources().getColor(R.color.orange_background));
            }else if(status.equals("3")||status.equals("7")){
            	holder.goToDestinationLayout.setVisibility(View.INVISIBLE);
            	holder.priceText.setVisibility(View.GONE);
            	holder.statusText.setText(getResources().getString(R.string.deliver_express_order1));
            	holder.operateLayout.setBackgroundColor(getResources().getColor(R.color.orange_background));
    		}else if(status.equals("4")||status.equals("8")){
    			holder.goToDestinationLayout.setVisibility(View.INVISIBLE);
    			holder.priceText.setVisibility(View.GONE);
    			holder.statusText.setText(getResources().getString(R.string.complete_express_order));
    			holder.operateLayout.setBackgroundColor(getResources().getColor(R.color.font_color3));
    		}else if(status.equals("5")){
    			holder.goToDestinationLayout.setVisibility(View.INVISIBLE);
    			holder.priceText.setVisibility(View.GONE);
    			holder.statusText.setText(getResources().getString(R.string.error_order));
    			holder.operateLayout.setBackgroundColor(getResources().getColor(R.color.font_color3));
    		}
            
            // The bar opens the operate dialog only for statuses 1, 2, 3, 6, 7 and 10, and it
            // passes the order's current status. Taps on rows with status 4, 5 or 8 are ignored.
            holder.operateLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	if(status.equals("1")||status.equals("2")||status.equals("3")||status.equals("6")||status.equals("7")||status.equals("10")){
                		showOperateOrderDialog(orderVo.getId(),orderVo.getStatus());
                	}
                   
                }
            });
            
            holder.orderItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shrinks the tapped view to 0.9 scale, then opens the detail screen with the
                    // order id and status.
                    ServiceUtils.ButtonClickZoomInAnimation(v, 0.9f);
                    
                    Intent intent=new Intent(getActivity(), ExpressOrderDetailActivity.class);
                    intent.putExtra("id", orderVo.getId());
                    intent.putExtra("order_status", status);
                    startActivity(intent);
                }
            });
            
            //导航到目的地
            holder.goToDestinationLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	// Checks GPS first. Statuses 3/7 navigate to app_lat/app_lon and 2/6 to
                	// lat/lon. Any other status keeps "0", which goToDistination rejects with the
                	// bad-destination toast once a start position is known.
                	if(GPSUtil.isOPen(getActivity())){
                		String lat="0";
                    	String lon="0";
                    	
                		if(status.equals("3")||status.equals("7")){
                    		lat=orderVo.getApp_lat();
                    		lon=orderVo.getApp_lon();
                    	}else if(status.equals("2")||status.equals("6")){
                    		lat=orderVo.getLat();
                    		lon=orderVo.getLon();
                    	}
                		goToDistination(lat, lon);
                	}else{
                		showOpenGPSDialog();
                	}
                	
                }
            });
            return convertView;
        }
     
        class ExpressBookingViewHolder {
        	public LinearLayout orderItemLayout;
        	public TextView goodsNameText;
        	public TextView distanceText;
        	public TextView getAddressText;
        	public TextView timeText;
            public ImageView deliverGoodsImage;
            public TextView destinationText;
            public LinearLayout operateLayout;
            public TextView priceText;
            public TextView statusText;
            public LinearLayout goToDestinationLayout;
            public ImageView contactPhoneImage;
        }
    }
    
  //显示是否打开GPS定位服务
  	public void showOpenGPSDialog() {
                    // Offers to open the system location settings so GPS can be switched on.
                    // Request code 0 is used for that screen.
                    CustomNormalDialogNoTitle.Builder builder = new CustomNormalDialogNoTitle.Builder(getActivity());
                    builder.setMessage(getResources().getString(R.string.open_gps_hint));
                    builder.setPositiveButton(getResources().getString(R.string.setting_hint),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                		//进入手机系统设置里面，打开GPS和设置位置服务
                                		Intent intent= new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                		startActivityForResult(intent,0);
                                		dialog.dismiss();
                                  }
                                });
                    builder.setNegativeButton(getResources().getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    	dialog.dismiss();
                                    }
                                });
                    builder.create().show();
          }
  	
  //拨打电话对话框提示
  	public void showCallPhoneDialog( final String phone) {
                    // ACTION_CALL dials the number directly, without the dialer confirming, and it
                    // needs the CALL_PHONE permission.
                    CustomNormalDialogNoTitle.Builder customBuilder = new CustomNormalDialogNoTitle.Builder(getActivity());
                    customBuilder.setMessage(getResources().getString(R.string.call_phone_hint));
                    customBuilder.setPositiveButton(getResources().getString(R.string.confirm),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                        /**跳转到拨打电话页面*/
                                    	Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phone));
                                    	startActivity(intent);
                                		
                                        dialog.dismiss();
                                  }
                                });
                    customBuilder.setNegativeButton(getResources().getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                    }
                                });
                    customBuilder.create().show();
    	}
    
  //显示订单操作对话框
  	public void showOperateOrderDialog(final String id,final String status) {
                    // The builder receives the order status alongside the context.
                    CustomImageDialogNoTitle.Builder customBuilder = new CustomImageDialogNoTitle.Builder(getActivity(),status);
                    customBuilder.setPositiveButton(getResources().getString(R.string.confirm),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                	// Confirm picks the action by status: "10" runs the seller
                                	// confirmation, "5" does nothing, and anything else sends
                                	// operateExpressOrder with the current status.
                                	if(status.equals("10")){//确认卖家订单
                                		operateSellerExpressOrder(id);
                                	}else if(status.equals("5")||status.equals("10")){//订单有问题，不操作
                                		
                                	}else{
                                		operateExpressOrder(id, status);
                                	}
                                       
                                        dialog.dismiss();
                                  }
                                });
                    customBuilder.setNegativeButton(getResources().getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    		
                                            dialog.dismiss();
                                    }
                                });
                    customBuilder.create().show();
          }
    
  //发起骑行导航算路
  	private void startBikeNavi(final BikeNaviLauchParam param) {
  		// A cancellable progress dialog is shown for each navigation request, replacing the
  		// reference to any earlier one.
  		progressDialog = null;
  		progressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.get_route_hint), true);
  		progressDialog.setCancelable(true);
        // The navigation engine must finish initialising before route planning can start, so
        // planning runs from engineInitSuccess.
        mNaviHelper = BikeNavigateHelper.getInstance();
        mNaviHelper.initNaviEngine(getActivity(), new IBEngineInitListener() {
            @Override
            public void engineInitSuccess() {

                	routePlanWithParam(param);//开始算路
            }

            @Override
            public void engineInitFail() {
                // The dialog is dismissed and then nulled, so later callbacks skip it.
                if(progressDialog!=null){
                	progressDialog.dismiss();
  				    progressDialog=null;
                }
  				ToastUtil.showShortToast(getActivity(), getResources().getString(R.string.get_route_fail));
            }
        });
    }
  	
  	/**
     * 算路设置起、终点，算路成功后会调起骑行导航页面
     */
	private void routePlanWithParam(BikeNaviLauchParam param){
        // Plans the route from the stored start point to the order destination. The progress
        // dialog is closed whether planning succeeds or fails.
        mNaviHelper.routePlanWithParams(param, new IBRoutePlanListener() {
            @Override
            public void onRoutePlanStart() {
            }

            @Override
            public void onRoutePlanSuccess() {
            	// After a successful plan the guide screen is opened.
            	ToastUtil.showShortToast(getActivity(), getResources().getString(R.string.get_route_success));
            	if(progressDialog!=null){
            		progressDialog.dismiss();
      		    	progressDialog=null;
            	}
                //算路成功
                //跳转至导航页面
                Intent intent = new Intent();
                intent.setClass(getActivity(), BNaviGuideActivity.class);
                startActivity(intent);
            }

            @Override
            public void onRoutePlanFail(BikeRoutePlanError error) {
            	// On a failed plan the user sees a toast and no screen opens.
            	ToastUtil.showShortToast(getActivity(), getResources().getString(R.string.get_route_fail));
            	if(progressDialog!=null){
            		progressDialog.dismiss();
      		    	progressDialog=null;
            	}
            }
        });
    }
}
