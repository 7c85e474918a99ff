/*
 * Shows a Baidu map with the user's live position and the store's branch locations, plus a
 * swipeable card strip that is linked to the map. In onCreate, initview starts the location
 * client, the reverse geocoder and the cluster manager, then getAddressList fetches the branch
 * list. On success, the entries that have coordinates go into locateLIST, and addMarkers turns
 * them into lettered cluster markers and builds the pager. The first location fix stores myLat,
 * centres the map and rebuilds the pager so card distances use that position. Selecting a page
 * pans the map and reverse-geocodes the point, and the geocode callback pops an info window that
 * opens the branch's goods list.
 */
package com.belrerel.store.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationConfiguration.LocationMode;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.constant.Constant;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetListTask;
import com.belrerel.store.sdk.baidumapapi.clustering.Cluster;
import com.belrerel.store.sdk.baidumapapi.clustering.ClusterItem;
import com.belrerel.store.sdk.baidumapapi.clustering.ClusterManager;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.sdk.publicmethod.StringLetter;
import com.belrerel.store.ui.view.WrapContentHeightViewPager;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//百度地图展示
public class BaiduMapsActivity extends BaseActivity implements OnClickListener {

	/**
	 * Tapping this finishes the activity through onClick.
	 */
	private RelativeLayout left_return_btn;
	/**
	 * Starts with the generic location string, then shows the first fix's city, district, street
	 * and number, and later the address of each reverse-geocoded page.
	 */
	private TextView title_name;
	/**
	 * Map container passed to PublicGetListTask as the parent view for the branch-list request.
	 */
	private View layout;

	/**
	 * Holds the row of page-indicator dots that initCirclePoint rebuilds.
	 */
	private ViewGroup group;
	private ImageView imageView2;
	/**
	 * One dot per page view, kept index-aligned with pageViews so onPageSelected can highlight by
	 * position.
	 */
	private ImageView[] imageViews;
	/**
	 * Visible only when the intent's "from" extra is "2", and hidden again whenever the branch
	 * list fails or comes back with no usable coordinates.
	 */
	private RelativeLayout viewpager_layout;
	private WrapContentHeightViewPager adViewPager;
	private PageViewAdapter adapter;

	/**
	 * Card views built by initPageAdapter, one per locateLIST entry in the same order.
	 */
	private List<View> pageViews = null;

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/**
	 * The single info window currently shown; both the geocode callback and marker taps replace
	 * it.
	 */
	private InfoWindow mInfoWindow;

	/**
	 * Cycles the my-location display mode in onClick; its label names the current mode.
	 */
	private Button requestLocButton;

	/**
	 * Configured in initview to request a fix every 1000 ms with address data, and stopped in
	 * onDestroy.
	 */
	private LocationClient mLocClient = null;
	public MyLocationListenner myListener = new MyLocationListenner();
	private BitmapDescriptor mCurrentMarker = null;
	/**
	 * Set once, from the first location fix, and used as the second point for every branch
	 * distance.
	 */
	private LatLng myLat;

	/**
	 * Mode handed to each MyLocationConfiguration; onClick rotates it NORMAL to FOLLOWING to
	 * COMPASS and back to NORMAL.
	 */
	private MyLocationConfiguration.LocationMode mCurrentMode = LocationMode.NORMAL;
	/**
	 * Makes sure only the first fix re-centres the map, rewrites the title and rebuilds the pager;
	 * later fixes only move the location dot.
	 */
	private boolean isFirstLoc = true;

	private GeoCoder geoCoder = null; // 搜索模块，也可去掉地图模块独立使用

	/**
	 * Receives one MyItem per branch in addMarkers and is registered as the map's status-change
	 * and marker-click listener.
	 */
	private ClusterManager<MyItem> mClusterManager;
	/**
	 * Index of the selected pager page, which is also the locateLIST index and marker number that
	 * the geocode callback uses.
	 */
	private int CurrentPage = 0;

	/**
	 * "2" is the only value the code tests for; it makes the card strip visible.
	 */
	private String from = "";// 标识跳转这个页面的来路
	/**
	 * A branch whose uid equals this value gets the xd_dw_a marker background, and all other
	 * branches get xd_dw_b.
	 */
	private String uid = "";// 地图转到的店铺uid

	/**
	 * Branch records from the server, kept only if both "lat" and "lon" are non-empty; list
	 * indexes double as page numbers and marker numbers.
	 */
	private ArrayList<LinkedHashTreeMap<String, Object>> locateLIST = new ArrayList<LinkedHashTreeMap<String, Object>>();

	/**
	 * 定义Maker坐标点
	 * 
	 */
	public class MyItem implements ClusterItem {
		/**
		 * Immutable position used by the clustering code to place and group the marker.
		 */
		private final LatLng mPosition;// 经纬度
		private Bitmap bitmap;// marker图标展示
		/**
		 * Index of this branch in the list passed to addMarkers, so a tap can find its record and
		 * label in locateLIST.
		 */
		private int itemnum;

		public MyItem(LatLng latLng, Bitmap bitmap, int itemnum) {
			mPosition = latLng;
			this.bitmap = bitmap;
			this.itemnum = itemnum;
		}

		@Override
		public LatLng getPosition() {
			return mPosition;
		}

		@Override
		public BitmapDescriptor getBitmapDescriptor() {
			// A new descriptor is made from the pre-rendered bitmap on each call.
			return BitmapDescriptorFactory.fromBitmap(bitmap);
		}

		@Override
		public int getItemNum() {
			return itemnum;
		}

	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Reports the fix to the analytics agent before any handling, so it runs even for
			// fixes that are ignored below.
			VdsAgent.onReceiveLocation(this, location);
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null) {
				return;
			}
			// Accuracy comes from the fix's radius, while the direction is fixed at 100 degrees
			// rather than read from a sensor.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			// Runs for every fix, so the location dot keeps moving after the first one.
			mBaiduMap.setMyLocationData(locData);
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				// Must be set before initViewPager runs below, because initPageAdapter measures
				// each branch's distance from myLat.
				myLat = ll;
				MapStatus.Builder builder = new MapStatus.Builder();
				builder.target(ll).zoom(14.0f);
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory
						.newMapStatus(builder.build()));

				// Parts that are null or empty stay as empty strings, so the title just leaves
				// them out instead of printing null.
				String city = "";
				String district = "";
				String street = "";
				String streetNumber = "";
				if (location.getCity() != null && !location.getCity().equals("")) {
					city = location.getCity();
				}
				if (location.getDistrict() != null
						&& !location.getDistrict().equals("")) {
					district = location.getDistrict();
				}
				if (location.getStreet() != null
						&& !location.getStreet().equals("")) {
					street = location.getStreet();
				}
				if (location.getStreetNumber() != null
						&& !location.getStreetNumber().equals("")) {
					streetNumber = location.getStreetNumber();
				}
				title_name.setText(city + district + street + streetNumber);

				// If the branch list arrived before this first fix, the pager is rebuilt so its
				// distance labels use myLat; if it arrives later, addMarkers builds the pager
				// itself.
				if (locateLIST != null && locateLIST.size() != 0) {
					initViewPager(locateLIST);
				}

			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}

		@Override
		public void onConnectHotSpotMessage(String arg0, int arg1) {
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The map SDK is initialised before setContentView, because the layout inflates a MapView.
		super.onCreate(savedInstanceState);
		// 初始化地图
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.baidu_activity_main);
		ActivityUtils
				.setStatusBarBackgroundColor(this, Database.colorvalue_white);
		// Missing or empty extras keep the defaults of "", so the later string comparisons never
		// see null.
		if (getIntent().getStringExtra("from") != null
				&& !getIntent().getStringExtra("from").equals("")) {
			from = getIntent().getStringExtra("from");
		}

		if (getIntent().getStringExtra("uid") != null
				&& !getIntent().getStringExtra("uid").equals("")) {
			uid = getIntent().getStringExtra("uid");
		}

		initview();
	}

	/**
	 * Registers the reverse-geocode handler on geoCoder, so it must run after geoCoder is created
	 * in initview; results come from onPageSelected's reverseGeoCode requests.
	 */
	private void SearchListener() {
		// 地址检索监听
		OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {

			}

			@Override
			public void onGetReverseGeoCodeResult(
					ReverseGeoCodeResult reverseGeoCodeResult) {
				if (reverseGeoCodeResult == null
						|| reverseGeoCodeResult.getLocation() == null) {
					return;
				}
				// The info window reuses the marker bitmap for the selected page, so it shows the
				// same letter and highlight colour as the marker underneath it.
				ImageView imageView = new ImageView(getApplicationContext());
				imageView
						.setImageBitmap(getViewBitmap(StringLetter
								.Letter(CurrentPage), uid));
				mInfoWindow = new InfoWindow(imageView, reverseGeoCodeResult
						.getLocation(), 0);
				mBaiduMap.showInfoWindow(mInfoWindow);
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					@Instrumented
					public void onClick(View v) {
						VdsAgent.onClick(this, v);
						mBaiduMap.hideInfoWindow();
						// Reads CurrentPage when tapped, not when the window was built, so it
						// opens whichever page is selected at that moment.
						if (locateLIST != null && locateLIST.size() != 0
								&& locateLIST.get(CurrentPage).get("uid") != null
								&& !locateLIST.get(CurrentPage).get("uid")
										.equals("")) {
							final String cid = locateLIST.get(CurrentPage).get(
									"uid").toString();
							Intent intent = new Intent(BaiduMapsActivity.this,
									ClassifyGoodsListActivity.class);
							intent.putExtra("cid", cid);
							// "from" = "2" and "cid" = the branch uid are passed on to
							// ClassifyGoodsListActivity.
							intent.putExtra("from", "2");
							startActivity(intent);
						}
					}
				});

				title_name.setText(reverseGeoCodeResult.getAddress());

			}
		};
		geoCoder.setOnGetGeoCodeResultListener(listener);

	}

	// 初始化mark图标
	private Bitmap getViewBitmap(String letter, String uid1) {
		View marker = getLayoutInflater().inflate(
				R.layout.baidu_branch_info_lay_item2, null);
		RelativeLayout goods_item = (RelativeLayout) marker
				.findViewById(R.id.goods_item);
		TextView text = (TextView) marker.findViewById(R.id.text);
		goods_item.setVisibility(View.GONE);
		text.setText(letter);
		// Example: with intent uid "42", a branch whose uid is "42" gets xd_dw_a; when no uid was
		// passed, every branch gets xd_dw_b.
		if (uid != null && !uid.equals("") && uid1.equals(uid)) {
			text.setBackgroundResource(R.drawable.xd_dw_a);
		} else {
			text.setBackgroundResource(R.drawable.xd_dw_b);
		}
		marker.setDrawingCacheEnabled(true);
		// An unattached view has no size, so it is measured with UNSPECIFIED specs and laid out at
		// its own measured size before the drawing cache can hold pixels.
		marker.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		marker.layout(0, 0, marker.getMeasuredWidth(),
				marker.getMeasuredHeight());
		marker.buildDrawingCache();
		// The cache is copied into a new Bitmap, so the result stands apart from the inflated
		// view's cache.
		return Bitmap.createBitmap(marker.getDrawingCache());
	}

	// 进行状态改变时
	private final class PageChangeListener implements OnPageChangeListener {
		/**
		 * Stores the last scroll state from onPageScrollStateChanged.
		 */
		int scrollState;

		@Override
		public void onPageScrollStateChanged(int state) {
			scrollState = state;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			if (position == imageViews.length - 1 && position != 0
					&& scrollState == 1) {
			}
		}

		@Override
		public void onPageSelected(int position) {
			// Recorded first so that a geocode result for this page, and a tap on its info window,
			// use the same index.
			CurrentPage = position;
			// Each pass re-marks the selected dot and resets the others. With 3 pages and position
			// 1, dot 1 ends up checked and dots 0 and 2 unfocused.
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[position]
						.setBackgroundResource(R.drawable.ad_radio_checked);
				if (position != i) {
					imageViews[i]
							.setBackgroundResource(R.drawable.point_unfocused);

				}
			}
			if (locateLIST != null && locateLIST.size() != 0
					&& mBaiduMap != null && geoCoder != null
					&& locateLIST.get(position).get("lat") != null
					&& !locateLIST.get(position).get("lat").equals("")
					&& locateLIST.get(position).get("lon") != null
					&& !locateLIST.get(position).get("lon").equals("")) {

				// locateLIST holds only entries with non-empty lat and lon, and the check above
				// skips the rest.
				double latitude = Double.parseDouble(locateLIST.get(position)
						.get("lat").toString());
				double longitude = Double.parseDouble(locateLIST.get(position)
						.get("lon").toString());
				LatLng latLng = new LatLng(latitude, longitude);
				MapStatus.Builder builder = new MapStatus.Builder();
				builder.target(latLng).zoom(14.0f);
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory
						.newMapStatus(builder.build()));

				// The result arrives asynchronously in the listener set up by SearchListener,
				// which then shows the info window and updates the title.
				geoCoder.reverseGeoCode(new ReverseGeoCodeOption()
						.location(latLng));
			}

		}

	}

	// 底部圆点的初始化
	private void initCirclePoint() {
		if (group != null) {
			// Clears the dots from an earlier build, since the pager can be rebuilt on the first
			// location fix.
			group.removeAllViews();
		}
		if (imageViews != null) {
			imageViews = null;
		}
		imageViews = new ImageView[pageViews.size()];
		for (int i = 0; i < pageViews.size(); i++) {
			imageView2 = new ImageView(BaiduMapsActivity.this);
			LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
					10, 10);
			mParams.setMargins(5, 0, 5, 0);
			imageView2.setLayoutParams(mParams);
			imageViews[i] = imageView2;
			if (i == 0) {
				// 默认选中第一张图片
				imageViews[i]
						.setBackgroundResource(R.drawable.ad_radio_checked);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.point_unfocused);
			}
			group.addView(imageViews[i]);
		}
	}

	// pageViews
	private void initPageAdapter(
			final ArrayList<LinkedHashTreeMap<String, Object>> locationLIST) {
		if (pageViews != null) {
			pageViews = null;
		}
		pageViews = new ArrayList<View>();
		for (int i = 0; i < locationLIST.size(); i++) {
			View v = getLayoutInflater().inflate(
					R.layout.baidu_branch_info_lay_item, null);
			ImageView to_order = (ImageView) v.findViewById(R.id.to_order);
			TextView branch_name = (TextView) v.findViewById(R.id.branch_name);
			TextView the_address = (TextView) v.findViewById(R.id.the_address);
			TextView the_distance = (TextView) v.findViewById(R.id.the_distance);
			TextView the_tab_lay = (TextView) v.findViewById(R.id.the_tab_lay);

			// 店铺名称
			if (locationLIST.get(i).get("appname") != null
					&& !locationLIST.get(i).get("appname").equals("")) {
				branch_name.setText(locationLIST.get(i).get("appname")
						.toString());
			}
			// 店铺地址
			if (locationLIST.get(i).get("address") != null
					&& !locationLIST.get(i).get("address").equals("")) {
				the_address.setText(locationLIST.get(i).get("address")
						.toString());
			}
			// 编号
			the_tab_lay.setText(StringLetter.Letter(i));
			// 距离
			if (locationLIST.get(i).get("lat") != null
					&& !locationLIST.get(i).get("lat").equals("")
					&& (locationLIST.get(i).get("lon") != null && !locationLIST
							.get(i).get("lon").equals(""))) {
				// Example: 2350 metres from DistanceUtil divided by 1000 gives 2.35, which is
				// formatted by Constant.decimalFormat and followed by the kilometre string.
				double lat1 = Double.parseDouble(locationLIST.get(i)
						.get("lat").toString());
				double lon1 = Double.parseDouble(locationLIST.get(i)
						.get("lon").toString());
				double distance = DistanceUtil.getDistance(new LatLng(lat1,
						lon1), myLat) / 1000;
				the_distance.setText(new StringBuilder()
						.append(Constant.decimalFormat.format(distance))
						.append(getResources().getString(R.string.the_km))
						.toString());
			}

			// A final copy of i, so each click listener keeps its own card's index.
			final int position = i;
			// 点击信息
			to_order.setOnClickListener(new OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					ServiceUtils.ButtonClickZoomInAnimation(v, 0.95f);// 点击按钮动画

					// Reads the list passed in, not locateLIST, so a card keeps pointing at the
					// record it was built from.
					if (locationLIST.get(position).get("uid") != null
							&& !locationLIST.get(position).get("uid").equals("")) {
						final String cid = locationLIST.get(position).get("uid")
								.toString();
						Intent intent = new Intent(BaiduMapsActivity.this,
								ClassifyGoodsListActivity.class);
						intent.putExtra("cid", cid);
						intent.putExtra("from", "2");
						startActivity(intent);
					}
				}
			});
			pageViews.add(v);
		}
		adapter = new PageViewAdapter(pageViews);
	}

	/**
	 * Serves pre-built card views; each page object is the view itself, which is why
	 * isViewFromObject compares by reference.
	 */
	private final class PageViewAdapter extends PagerAdapter {

		/**
		 * Shadows the activity field and keeps the list that was current when the adapter was
		 * built.
		 */
		private List<View> pageViews = null;

		public PageViewAdapter(List<View> pageViews) {
			this.pageViews = pageViews;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((WrapContentHeightViewPager) arg0)
					.removeView(pageViews.get(arg1));
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public Object instantiateItem(View arg0, final int arg1) {
			((WrapContentHeightViewPager) arg0)
					.addView(pageViews.get(arg1), 0);
			pageViews.get(arg1).setOnClickListener(new OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
				}
			});
			return pageViews.get(arg1);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;

		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
		}

	}

	// 初始化滑动部分
	private void initViewPager(
			final ArrayList<LinkedHashTreeMap<String, Object>> locationLIST) {
		initPageAdapter(locationLIST);
		initCirclePoint();
		adViewPager.setAdapter(adapter);
		adViewPager.setCurrentItem(0);
		adViewPager.setOnPageChangeListener(new PageChangeListener());

	}

	/**
	 * Binds the views, starts location updates, sets the initial mode and marker, creates geoCoder
	 * and its listener, creates the cluster manager, and only then requests the branch list so
	 * that its callback finds every object ready.
	 */
	private void initview() {
		layout = findViewById(R.id.bmapView_layout);
		left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getResources().getString(R.string.the_location));

		/** viewPager */
		viewpager_layout = (RelativeLayout) findViewById(R.id.viewpager_layout);
		adViewPager = (WrapContentHeightViewPager) findViewById(R.id.viewpager);
		group = (ViewGroup) findViewById(R.id.viewGroup);
		// from is already read from the intent, because onCreate sets it before calling initview.
		if (from.equals("2")) {
			viewpager_layout.setVisibility(View.VISIBLE);
		} else {
			viewpager_layout.setVisibility(View.GONE);
		}

		requestLocButton = (Button) findViewById(R.id.button1);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();

		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Asks for a new fix every 1000 ms, and each one reaches MyLocationListenner.
		option.setScanSpan(1000);
		option.setIsNeedAddress(true);

		mLocClient.setLocOption(option);
		mLocClient.start();

		mCurrentMode = LocationMode.NORMAL;
		requestLocButton.setText(getResources().getString(R.string.the_normal));
		mCurrentMarker = BitmapDescriptorFactory
				.fromResource(R.drawable.xd_ndwz);
		mBaiduMap
				.setMyLocationConfigeration(new MyLocationConfiguration(
						mCurrentMode, true, mCurrentMarker));

		geoCoder = GeoCoder.newInstance();// 创建地址搜索对象（反地理编码）
		// Must follow GeoCoder.newInstance, since it registers the listener on geoCoder.
		SearchListener();

		// 创建聚合坐标资源
		mClusterManager = new ClusterManager<MyItem>(this, mBaiduMap);

		// layout is the map container, cast to ViewGroup for the request task.
		getAddressList((ViewGroup) layout);

		left_return_btn.setOnClickListener(this);
		requestLocButton.setOnClickListener(this);

	}

	// addMarkers
	public void addMarkers(ArrayList<LinkedHashTreeMap<String, Object>> locationLIST) {
		List<MyItem> items = new ArrayList<MyItem>();
		for (int i = 0; i < locationLIST.size(); i++) {
			// Callers pass locateLIST, whose entries were filtered to have non-empty lat and lon
			// in getAddressList.
			double latitude = Double.parseDouble(locationLIST.get(i).get("lat")
					.toString());
			double longitude = Double.parseDouble(locationLIST.get(i)
					.get("lon").toString());
			LatLng latLng = new LatLng(latitude, longitude);
			// Local variable that shadows the uid field; getViewBitmap compares it with the field
			// to pick the highlight.
			String uid = "";
			if (locationLIST.get(i).get("uid") != null
					&& !locationLIST.get(i).get("uid").equals("")) {
				uid = locationLIST.get(i).get("uid").toString();
			}
			// The item number i is both the letter index and the record's index in locateLIST,
			// which showItemInfo relies on.
			items.add(new MyItem(latLng, getViewBitmap(StringLetter
					.Letter(i), uid), i));
		}
		mClusterManager.addItems(items);

		// Registered so the manager can react to zoom and pan changes.
		mBaiduMap.setOnMapStatusChangeListener(mClusterManager);

		mBaiduMap.setOnMarkerClickListener(mClusterManager);
		// 定点击事件的接口，处理逻辑。
		mClusterManager
				.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<MyItem>() {
					@Override
					public boolean onClusterClick(
							Cluster<MyItem> cluster) {
						// Shows the number of points in the tapped cluster.
						VdsAgent.showToast(Toast.makeText(BaiduMapsActivity.this, "有" + cluster.getSize() + "个点",
								Toast.LENGTH_SHORT));
						return false;
					}
				});
		// 类型为ClusterItem的对象被点击的回调接口。
		mClusterManager
				.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener() {

					@Override
					public boolean onClusterItemClick(final ClusterItem item) {
						return showItemInfo((MyItem) item);
					}

					// Builds a full card this time, with goods_item shown, name and distance for
					// the tapped branch, and shows it as an info window at the marker position.
					public boolean showItemInfo(final MyItem item) {
						View markerView = getLayoutInflater().inflate(
								R.layout.baidu_branch_info_lay_item2, null);
						TextView branch_name = (TextView) markerView
								.findViewById(R.id.branch_name);
						TextView the_distance = (TextView) markerView
								.findViewById(R.id.the_distance);

						RelativeLayout goods_item = (RelativeLayout) markerView
								.findViewById(R.id.goods_item);
						TextView text = (TextView) markerView
								.findViewById(R.id.text);
						goods_item.setVisibility(View.VISIBLE);
						text.setText(StringLetter.Letter(item.getItemNum()));
						// Same highlight rule as getViewBitmap; a record with no uid falls back to
						// xd_dw_b.
						if (locateLIST != null && locateLIST.size() != 0
								&& locateLIST.get(item.getItemNum()).get("uid") != null
								&& !locateLIST.get(item.getItemNum()).get("uid")
										.equals("")) {

							String uid1 = locateLIST.get(item.getItemNum())
									.get("uid").toString();
							if (uid != null && !uid.equals("")
									&& uid1.equals(uid)) {
								text.setBackgroundResource(R.drawable.xd_dw_a);
							} else {
								text.setBackgroundResource(R.drawable.xd_dw_b);
							}
						} else {
							text.setBackgroundResource(R.drawable.xd_dw_b);
						}

						if (locateLIST != null && locateLIST.size() != 0) {
							// 店铺名称
							if (locateLIST.get(item.getItemNum())
									.get("appname") != null
									&& !locateLIST.get(item.getItemNum())
											.get("appname").equals("")) {
								branch_name.setText(locateLIST.get(
										item.getItemNum()).get("appname")
										.toString());
							}
							// 距离
							if (locateLIST.get(item.getItemNum()).get("lat") != null
									&& !locateLIST.get(item.getItemNum())
											.get("lat").equals("")
									&& (locateLIST.get(item.getItemNum())
											.get("lon") != null && !locateLIST
											.get(item.getItemNum()).get("lon")
											.equals(""))) {
								double lat1 = Double.parseDouble(locateLIST
										.get(item.getItemNum()).get("lat")
										.toString());
								double lon1 = Double.parseDouble(locateLIST
										.get(item.getItemNum()).get("lon")
										.toString());
								// Same metres-to-kilometres conversion as the page cards.
								double distance = DistanceUtil.getDistance(
										new LatLng(lat1, lon1), myLat) / 1000;
								the_distance.setText(new StringBuilder().append(
										Constant.decimalFormat
												.format(distance)).append(
										getResources().getString(R.string.the_km)).toString());
							}
						}

						markerView.setOnClickListener(new OnClickListener() {
							@Override
							@Instrumented
							public void onClick(View v) {
								VdsAgent.onClick(this, v);
								mBaiduMap.hideInfoWindow();
								if (locateLIST != null && locateLIST.size() != 0
										&& locateLIST.get(item.getItemNum()).get("uid") != null
										&& !locateLIST.get(item.getItemNum())
												.get("uid").equals("")) {
									final String cid = locateLIST.get(
											item.getItemNum()).get("uid")
											.toString();
									Intent intent = new Intent(BaiduMapsActivity.this, ClassifyGoodsListActivity.class);
									intent.putExtra("cid", cid);
									intent.putExtra("from", "2");
									startActivity(intent);
								}
							}
						});
						mInfoWindow = new InfoWindow(markerView, item
								.getPosition(), 0);
						mBaiduMap.showInfoWindow(mInfoWindow);
						// Returns false after showing the window.
						return false;
					}
				});
		// Builds the card strip for the same list, so page n matches marker n.
		initViewPager(locationLIST);
	}

	/**
	 * 获取店铺位置列表
	 */
	public void getAddressList(ViewGroup partent) {
		final HashMap<String, Object> map = new HashMap<String, Object>();
		map.putAll(HttpRequest.getRequestParameters());
		map.put("interface", HttpURL.Interface50);
		String request = JsonHelper.toJson(map).toString();
		final PublicGetListTask task = new PublicGetListTask("", this, partent,
				request);
		task.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				if (task.code == 1000) {
					if (task.PUBLIC_LIST != null
							&& task.PUBLIC_LIST.size() != 0) {
						if (locateLIST != null) {
							// Empties the list in place, so the object already referenced by the
							// pager and the listeners stays the same instance.
							locateLIST.removeAll(locateLIST);
						}
						for (int i = 0; i < task.PUBLIC_LIST.size(); i++) {
							// Drops entries that lack either coordinate, so later
							// Double.parseDouble calls and index matching only see complete
							// records.
							if (task.PUBLIC_LIST.get(i).get("lat") != null
									&& !task.PUBLIC_LIST.get(i).get("lat")
											.equals("")
									&& (task.PUBLIC_LIST.get(i).get("lon") != null && !task.PUBLIC_LIST
											.get(i).get("lon").equals(""))) {
								locateLIST.add(task.PUBLIC_LIST.get(i));
							}
						}
						// If every entry was dropped, the strip is hidden and no markers are
						// added.
						if (locateLIST != null && locateLIST.size() != 0) {
							addMarkers(locateLIST);
						} else {
							viewpager_layout.setVisibility(View.GONE);
						}
					} else {
						viewpager_layout.setVisibility(View.GONE);
					}
				} else {
					viewpager_layout.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailed() {
				viewpager_layout.setVisibility(View.GONE);
			}
		});
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.left_return_btn:
			// Plays the press animation, then closes the screen.
			ServiceUtils.ButtonClickZoomInAnimation(left_return_btn, 0.85f);// 点击按钮动画
			this.finish();
			break;
		case R.id.button1:
			// Each press moves to the next mode in a cycle and updates the label to match; the
			// marker icon stays the same.
			switch (mCurrentMode) {
			case NORMAL:
				requestLocButton.setText(getResources().getString(
						R.string.the_follow));
				mCurrentMode = LocationMode.FOLLOWING;
				mBaiduMap
						.setMyLocationConfigeration(new MyLocationConfiguration(
								mCurrentMode, true, mCurrentMarker));
				break;
			case COMPASS:
				requestLocButton.setText(getResources().getString(
						R.string.the_normal));
				mCurrentMode = LocationMode.NORMAL;
				mBaiduMap
						.setMyLocationConfigeration(new MyLocationConfiguration(
								mCurrentMode, true, mCurrentMarker));
				break;
			case FOLLOWING:
				requestLocButton.setText(getResources().getString(
						R.string.the_compass));
				mCurrentMode = LocationMode.COMPASS;
				mBaiduMap
						.setMyLocationConfigeration(new MyLocationConfiguration(
								mCurrentMode, true, mCurrentMarker));
				break;
			default:
				break;
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		mLocClient.stop();
		geoCoder.destroy();
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		// Clearing this makes MyLocationListenner ignore any fix that still arrives.
		mMapView = null;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Forwards the lifecycle to MapView as the Baidu map SDK expects; onPause does the same.
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

}
