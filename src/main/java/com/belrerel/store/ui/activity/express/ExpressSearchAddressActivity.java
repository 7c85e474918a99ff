/*
 * Lets the user search for a place by keyword in the current city with Baidu POI search, list the
 * results, and set a tapped result as the user's location on the server. Clicking search reads the
 * shared Database.CURRENT_CITY and calls searchInCity, and the listener registered in initBaiduMap
 * fills the list. If the city is empty, initLocation starts a Baidu LocationClient whose
 * MyLocationListener fills CURRENT_CITY and the coordinates, so a later search can run. Tapping a
 * row calls setLocationInfo, which sends the place through PublicGetTask and, on success, stores
 * it in Database.USER_MAP and preferences and closes the screen.
 */
package com.belrerel.store.ui.activity.express;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.common.util.PreferenceHelper;
import com.belrerel.store.common.util.ToastUtil;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetTask;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.BaseActivity;
import com.belrerel.store1318.R;

import java.util.HashMap;
import java.util.List;

/**
 *@describe：快递服务 根据关键字搜索附近地址列表
 */
public class ExpressSearchAddressActivity extends BaseActivity implements View.OnClickListener {
	//top
	private RelativeLayout left_return_btn;
	private EditText search_edit;//编辑框
	private TextView search_btn;//搜索
	private RelativeLayout search_layout;//搜索布局
	private ImageView clean_word;//X，清空搜索词
	
	private ListView list_view;//地址列表
	
	//地址列表适配器
	protected ExpressPoiListAdapter expressPoiListAdapter = null;
	
	//百度地图相关
	private PoiSearch mPoiSearch;
	
	//定位监听者
	private LocationClient mLocClient;
	//地理编码查询
	private GeoCoder geoCoder;
	
	//搜索等待对话框
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initview, because every findViewById there resolves
		// against it.
		setContentView(R.layout.express_search_address);
		ActivityUtils.setStatusBarBackgroundColor(this, Database.colorvalue_white);
		// Views are wired and the POI result listener is registered here, so a search click always
		// finds a listener in place.
		initview();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * @将各控件初始化
	 */
	private void initview(){
		// search_layout is later handed to PublicGetTask as the container view for the server
		// request.
		search_layout = (RelativeLayout) findViewById(R.id.search_layout);//搜索布局
		left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);//返回按钮
		search_edit = (EditText) findViewById(R.id.search_edit);//编辑框
		search_btn = (TextView) findViewById(R.id.search_btn);
		clean_word = (ImageView) findViewById(R.id.clean_word);//X，清空搜索词
		
		list_view = (ListView) findViewById(R.id.list_view);//地址列表
		
		search_edit.addTextChangedListener(new TextWatcher() {
		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		    }

		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		    }

		    @Override
		    public void afterTextChanged(Editable s) {
		    }
		});
		
		// All three clickable views share onClick below, which branches on the view id.
		left_return_btn.setOnClickListener(this);
		search_btn.setOnClickListener(this);
		clean_word.setOnClickListener(this);

		//初始化百度地图
		initBaiduMap();
	}
	
	/**
	 * @describe 初始化百度地图
	 */
	private void initBaiduMap() {
		 // 初始化搜索模块，注册事件监听
		mPoiSearch = PoiSearch.newInstance();
		
		// This listener is the only consumer of searchInCity results; it runs after a search
		// started in onClick.
		OnGetPoiSearchResultListener listener = new OnGetPoiSearchResultListener() {  
            //获取POI检索结果  
            @Override  
            public void onGetPoiResult(PoiResult result) {  

            	// The dialog is dismissed and the field nulled once results arrive, so the next
            	// search builds a fresh dialog.
            	if (progressDialog != null) {
	    			progressDialog.dismiss();
	    			progressDialog = null;
	    		}
            	
    			// A null list from getAllPoi leads to the not-found toast and leaves the previous
    			// list on screen.
    			List<PoiInfo> list = result.getAllPoi();
    			if (list != null && !list.equals("")) {
    				// Both branches do the same thing: every result set gets a new adapter, which
    				// replaces whatever list was shown before.
    				if (expressPoiListAdapter != null) {
						expressPoiListAdapter = null;
						expressPoiListAdapter = new ExpressPoiListAdapter(list);
						list_view.setAdapter(expressPoiListAdapter);
					}else{
						expressPoiListAdapter = new ExpressPoiListAdapter(list);
						list_view.setAdapter(expressPoiListAdapter);
					}
				}else{
					ToastUtil.showShortToast(ExpressSearchAddressActivity.this, getResources().getString(R.string.not_found_search_address));
				}
            	
            }  
            //获取Place详情页检索结果  
            @Override  
            public void onGetPoiDetailResult(PoiDetailResult result) {  
            	
            }

			@Override
			public void onGetPoiIndoorResult(PoiIndoorResult result) {
				
			}  
        };  
        mPoiSearch.setOnGetPoiSearchResultListener(listener);
	}
	
	/**
	 * @describe 设置地址
	 *
	 */
	private void setLocationInfo(final String address, final String longitude, final String latitude) {
		
		// The request body holds address, lon and lat, the user's openid, the common request
		// parameters and the interface name, serialized to one JSON string.
		HashMap<String, String> mapsurvey = new HashMap<String, String>();
		mapsurvey.put("address", address);
		mapsurvey.put("lon", longitude);
		mapsurvey.put("lat", latitude);
		// Database.USER_MAP must already hold the logged-in user, or this call throws.
		mapsurvey.put("openid", Database.USER_MAP.get("openid"));//openid
		mapsurvey.putAll(HttpRequest.getRequestParameters());//公共参数
		mapsurvey.put("interface", HttpURL.Interface_Logistics_updateLocation);
		String orderJson = JsonHelper.toJson(mapsurvey);
		// The task runs asynchronously; the callback reads task.code only after it completes.
		final PublicGetTask task = new PublicGetTask("",this,search_layout,orderJson);
		
		task.execute(new TaskCallback[]{new TaskCallback() {
			@Override
			public void onSucceed() {
				// Only code 1000 saves the location and closes the screen; 1001 shows a
				// submit-failure toast, and any other code shows the generic data-failure toast.
				if (task.code == 1000) {
					
					// The values go to both the in-memory map and preferences, so they outlast the
					// process; the + "" concatenation turns a null into the text "null".
					Database.USER_MAP.put("address", address + "");
					Database.USER_MAP.put("lon", longitude + "");
					Database.USER_MAP.put("lat", latitude + "");
			    	PreferenceHelper.getMyPreference().getEditor().putString("address", address + "").commit();
			    	PreferenceHelper.getMyPreference().getEditor().putString("lon", longitude + "").commit();
			    	PreferenceHelper.getMyPreference().getEditor().putString("lat", latitude + "").commit();
					
					finish();
					Toast.makeText(ExpressSearchAddressActivity.this, getResources().getString(R.string.submit_successfully), Toast.LENGTH_SHORT).show();
				}else if (task.code == 1001) {
					
					Toast.makeText(ExpressSearchAddressActivity.this, getResources().getString(R.string.submit_failure), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(ExpressSearchAddressActivity.this, getResources().getString(R.string.get_data_fail), Toast.LENGTH_SHORT).show();
				}
			}
				@Override
			public void onFailed() {
				Toast.makeText(ExpressSearchAddressActivity.this, getResources().getString(R.string.get_data_fail), Toast.LENGTH_SHORT).show();
			}
		}});
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The POI search is released here, and the location client is stopped.
		if (mPoiSearch != null) {
			mPoiSearch.destroy();
		}
		if (mLocClient != null) {
			mLocClient.stop();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_return_btn:
			ServiceUtils.ButtonClickZoomInAnimation(left_return_btn, 0.8f);
			finish();
			break;
		
		case R.id.search_btn:
			ServiceUtils.ButtonClickZoomInAnimation(search_btn, 0.9f);
			
			// Trimming makes whitespace-only input count as empty; empty input only animates the
			// edit box and no search starts.
			String editString = search_edit.getText().toString().trim();
			if (editString == null || editString.equals("")) {
				ServiceUtils.ButtonClickZoomInAnimation(search_edit, 0.9f);
			}else{
				// CURRENT_CITY is shared static state, filled by a location fix such as
				// MyLocationListener's.
				String city = Database.CURRENT_CITY;
				if (city == null || city.equals("")) {
					//如果在快递首页没定位成功，则在此处先尝试自己重新定位
					initLocation();
					ToastUtil.showShortToast(this, getResources().getString(R.string.get_city_info_fail));
				}else{
					//搜索等待
					progressDialog = ProgressDialog.show(ExpressSearchAddressActivity.this, "", getResources().getString(R.string.goods_loading_in), true);
					progressDialog.setCancelable(true);
					
					// Requests the first page (index 0) with up to 30 results for the keyword in
					// that city.
					mPoiSearch.searchInCity(new PoiCitySearchOption()
					.city(city)
					.keyword(editString)
					.pageCapacity(30)
					.pageNum(0));
				}
			}
			
			break;
			
		case R.id.clean_word:
			ServiceUtils.ButtonClickZoomInAnimation(clean_word, 0.75f);
			// Only the text is cleared; the current result list stays.
			search_edit.setText("");
			break;

		default:
			break;
		}
		
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public class ExpressPoiListAdapter extends BaseAdapter{
		// 填充数据的list
		private List<PoiInfo> expressPoiList = null;
		private LayoutInflater mInflater = null;

		/**
		 * The adapter keeps the list it is given; a null list gives a count of 0.
		 */
		public ExpressPoiListAdapter(List<PoiInfo> expressPoiList) {
			this.expressPoiList = expressPoiList;
		}

		public int getCount() {
			if (expressPoiList != null) {
				return expressPoiList.size();// 返回数组的长度
			} else {
				return 0;
			}
		}

		public Object getItem(int position) {
			if (expressPoiList == null) {
				return null;
			} else {
				return expressPoiList.get(position);
			}

		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Uses the view-holder pattern: a row view is inflated once, its child views are cached in
		 * the tag, and recycled rows reuse them.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// 观察convertView随ListView滚动情况
			if (convertView == null) {
				holder = new ViewHolder();
				// 获得容器
				mInflater = LayoutInflater.from(ExpressSearchAddressActivity.this);
				// 获得组件布局
				convertView = mInflater.inflate(R.layout.express_search_poi_item,null);
				
				holder.addressLayout = (RelativeLayout) convertView.findViewById(R.id.expressSearchRelativeLayout);
				holder.districtText = (TextView) convertView.findViewById(R.id.districtTextView);
				holder.streetText = (TextView) convertView.findViewById(R.id.streetTextView);
				holder.detailAddressText = (TextView)convertView.findViewById(R.id.detailAddressTextView);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// poi and name are captured as final for the row's click listener, which is set again
			// on every bind, so a recycled row always submits its current place.
			final PoiInfo poi = expressPoiList.get(position);
			
			//名称
			final String name = poi.name;
			// Empty text is set explicitly so a recycled row never keeps the previous place's
			// name, city or address.
			if (name != null && !name.equals("")) {
				holder.districtText.setText(name);
			}else{
				holder.districtText.setText("");
			}
			
			//城市
			String city = poi.city;
			if (city != null && !city.equals("")) {
				holder.streetText.setText(city);
			}else{
				holder.streetText.setText("");
			}
			
			//详细地址
			String address = poi.address;
			if (address != null && !address.equals("")) {
				holder.detailAddressText.setText(address);
			}else{
				holder.detailAddressText.setText("");
			}
			
			holder.addressLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ServiceUtils.ButtonClickZoomInAnimation(holder.addressLayout, 0.90f);
					
					// A POI without a location sends empty lon and lat strings.
					LatLng latlng = poi.location;
					String lon = "";
					String lat = "";
					if (latlng != null) {
						lon = String.valueOf(latlng.longitude);
						lat = String.valueOf(latlng.latitude);
					}
					// The POI's name, not its detailed address, is sent as the address.
					setLocationInfo(name, lon, lat);
				}
			});

			return convertView;
		}
		
		/**
		 * Holds the row's child views so getView skips findViewById on recycled rows.
		 */
		class ViewHolder {
			//地址布局
			public RelativeLayout addressLayout;
			//地点名称
			public TextView districtText;
			//城市
			public TextView streetText;
			//详细地址
			public TextView detailAddressText;
		}
	}

	/**
	 * 实现实位回调监听
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onConnectHotSpotMessage(String message, int connectState) {
			
		}

		/**
		 * Each fix writes the coordinates and the city to Database; the city becomes "" when the
		 * SDK gives none, which keeps the search branch in onClick blocked.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {

			if (location != null) {
				LatLng latlng = new LatLng(location.getLatitude(),location.getLongitude());

				String city = "";
				String street = "";// 街道
				String numberstreet = "";// 号
				String district = "";//行政

				if (location.getCity() != null && !location.getCity().equals("")) {
					city = location.getCity();
				}
				if (location.getDistrict() != null && !location.getDistrict().equals("")) {
					district = location.getDistrict();
				}
				if (location.getStreet() != null && !location.getStreet().equals("")) {
					street = location.getStreet();
				}
				if (location.getStreetNumber() != null && !location.getStreetNumber().equals("")) {
					numberstreet = location.getStreetNumber();
				}
				
				Database.CURRENT_LONGITUDE = location.getLongitude();
				Database.CURRENT_LATITUDE = location.getLatitude();
				Database.CURRENT_CITY = city;
			}
		}
		public void onReceivePoi(BDLocation location) {
			
		}
		
	}
	
	/**
	 * @某些页面需要定位获取当前经纬度
	 *
	 */
	private void initLocation() {
		// Any earlier client is stopped before a new one is made, so only one client keeps
		// reporting fixes.
		MyLocationListener myListener = new MyLocationListener();
		if (mLocClient != null) {
			mLocClient.stop();
		}
		mLocClient = null;
		mLocClient = new LocationClient(this);//定位服务客户端
		mLocClient.registerLocationListener(myListener);
		//配置定位SDK参数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// bd09ll is Baidu's latitude/longitude coordinate type; a scan span of 1000 ms asks for a
		// fix about every second until onDestroy stops the client; address data is requested so
		// getCity can return a value.
		option.setCoorType("bd09ll");// 设置坐标类型
		option.setScanSpan(1000);
		option.setIsNeedAddress(true);
		//设置定位参数
		mLocClient.setLocOption(option);
		//启动定位  
		mLocClient.start();
	}
}
