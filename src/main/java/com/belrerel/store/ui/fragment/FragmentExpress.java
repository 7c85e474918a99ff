/*
 * Runs the courier home screen, with a profile drawer, a shop picker grid and a four-tab order
 * pager. On view creation it binds the widgets, asks for location permission, starts location
 * updates and rebuilds the shared Database.USER_MAP from saved preferences. Each onStart reads
 * that map and Constant.IS_PERSONALINFO_SUBMIT to show a login prompt, a fill-in-profile prompt,
 * or the shop list from the server. The shop list response fills two parallel boolean lists: one
 * keeps the server's follow state and the other is toggled by taps in the grid. The confirm button
 * sends only the indices where the two lists differ, then reloads. A successful load also builds
 * the order pager once per view, and setSelectOrderType keeps the tab highlight in step with
 * clicks and swipes.
 */
package com.belrerel.store.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.bikenavi.BikeNavigateHelper;
import com.baidu.mapapi.model.LatLng;
import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.common.util.JsonUtils;
import com.belrerel.store.common.util.PreferenceHelper;
import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store.constant.Constant;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetTask;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.express.ExpressEditPersonalInfoTestActivity;
import com.belrerel.store.ui.activity.express.ExpressPersonalCenterActivity;
import com.belrerel.store.ui.activity.express.ExpressSearchAddressActivity;
import com.belrerel.store.ui.activity.express.WeixinLoginActivity;
import com.belrerel.store.ui.bean.ExpressShopListVo;
import com.belrerel.store.ui.dialog.CustomNormalDialogNoTitle;
import com.belrerel.store.ui.view.RoundImageView;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配送员首页：个人中心抽屉、供货商选择与订单列表
 */
@SuppressLint({"HandlerLeak", "NewApi"})
public class FragmentExpress extends BaseFragment implements View.OnClickListener {

	// Root of the inflated layout. initView looks up every widget from it, and each PublicGetTask
	// receives it as its ViewGroup.
	private View view_home_page;
	
	//标题栏变量
	private RelativeLayout left_return_btn; // 抽屉切换按钮根布局
	private TextView title_name; //标题栏的标题
	private ImageView right_image_view; // 音频切换按钮
	
	private LinearLayout left_drawerLinearLayout; // 抽屉菜单根布局
	// The four tab layouts map to indices 0 to 3, and onClick passes the same index to
	// setSelectOrderType and to the pager.
	private LinearLayout aviableExpressOrderLinearLayout, getExpressOrderLinearLayout, deliverExpressOrderLinearLayout, completeExpressOrderLinearLayout; // 可用订单类型布局，抢单订单类型布局，派送订单类型布局，完成订单类型布局
	private TextView aviableExpressOrderTextView, getExpressOrderTextView, deliverExpressOrderTextView, completeExpressOrderTextView; // 可用订单类型布局所需的文字TextView
	private View aviableExpressOrderLineView, getExpressOrderLineView, deliverExpressOrderLineView, completeExpressOrderLineView; // 可用订单类型布局所需的小下划线
	private DrawerLayout expressMyCenterDrawerLayout; // 侧边抽屉拉出页面DrawerLayout
	private LinearLayout expressOrderTypeLinearLayout; // 订单类型布局
	private ViewPager expressOrderTypeViewPager; // 订单列表viewpager
	private RoundImageView expressAvatarRoundImageView; // 个人信息的头像
	private TextView expressUserNameTextView; // 个人信息的名字
	private LinearLayout expressPersonalCenterLinearLayout; // 个人中心的详情
	private TextView expressCurrentAddressTextView; // 当前地址
	private GridView expressShopListGirdView; // 供货商列表的GridView
	private TextView expressConfirmSelectTextView; // 完成选择
	protected ExpressShopListAdapter expressShopListAdapter; // 供货商列表的adapter
	private RelativeLayout noDataRelativeLayout; // 没有数据布局
	private TextView noDataTextView; // 没有数据布局的文字
	// Filled in onAttach with the host activity and passed by onStart to ActivityUtils to colour
	// the status bar.
	private Context context;

	private BikeNavigateHelper mNaviHelper;
	private LocationClient mLocClient = null;
	// Lets MyLocationListener copy only the first non-null fix into Database. The listener sets it
	// to false, and no shown code sets it back to true.
	public boolean isFirstLoc = true ;
	
	/** 供货商列表 **/
	protected ArrayList<ExpressShopListVo> expressShopList = null;
	// Working follow state, one entry per shop at the same index as expressShopList. Grid taps
	// flip entries and the check marks are drawn from it.
	protected ArrayList<Boolean> shopSelectedList = null;
	// Follow state as the server returned it at the last load. submitSelectedShop compares
	// shopSelectedList against it to find what changed.
	protected ArrayList<Boolean> originalShopSelectedList = null;
	// Selected order tab, 0 to 3. getShopsList highlights it before its request. initViewPagerData
	// and a successful submit reset it to 0.
	public int currentIndex = 0; // viewpager当前选择页数，默认为0
    // Makes initViewPagerData build the pager only once per view. onDestroyView clears it, so does
    // the logged-out branch of onStart, and so does a successful submit so the next load rebuilds
    // the pager.
    private boolean isViewPagerInit = false; // 是否初始化viewpager
    
    // 音频
    private SoundPool soundPool;
   	// Sample ids returned by SoundPool.load. They belong to the current soundPool only, which is
   	// recreated on every voice toggle.
   	private int sound_start;
   	private int sound_stop;
	
	private String mArgument;
	
	/*****************************Begin 设置指定用户接收推送*****************************/
	protected final int MSG_SET_ALIAS = 11;
	
	// Bound to the Looper of the thread that constructs the fragment. MSG_SET_ALIAS carries the
	// alias string in obj. Handling it caps the kept notifications at 20 and registers the alias
	// with the push library. The same handler also runs the 300 ms delayed sound playback.
	private Handler myHandler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				
				JPushInterface.setLatestNotificationNumber(getActivity(), 20);
				JPushInterface.setAliasAndTags(getActivity(), (String) msg.obj, null, mAliasCallback);
				
				break;
			}
		}
	};

	private boolean isPermissionRequested = false;

	// Code 6002 is the only result that gets a retry: the same alias is queued again on myHandler.
	// This repeats every 5000 ms until a different code comes back. Every other code, success
	// included, is ignored.
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			case 6002:
				// 超时，5秒后重试
				myHandler.sendMessageDelayed(myHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 5);
				break;

			default:
			}

		}
	};
	/*****************************End 设置指定用户接收推送*****************************/
	
	/**
	 * 构造函数
	 */
	public FragmentExpress() {

	}

	/**
	 * 获取实例
	 */
	public static FragmentExpress newInstance(String argument) {
		// The "index" argument goes into the arguments Bundle, which is kept when the fragment is
		// recreated, and onCreate reads it back.
		FragmentExpress fragmentService = new FragmentExpress();
		Bundle bundle = new Bundle();
		bundle.putString("index", argument);
		fragmentService.setArguments(bundle);
		return fragmentService;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			mArgument = bundle.getString("index");
		}
		
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = super.getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so the view is not attached to container here.
		view_home_page = inflater.inflate(R.layout.fragment_express, null);

		// initView must run first because the click listeners and every later callback use the
		// fields it fills. autoLogin runs here so USER_MAP is already built when onStart reads it.
		initView();
		requestPermission();
		initLocation();
		autoLogin();

		return view_home_page;
	}
	
	/**
	 * 自动登陆
	 */
	private void autoLogin() {
		// Restores a session only when islogout is non-empty and not "1", USER_MAP is still null,
		// and an openid was saved. For example, islogout "2" with a saved openid rebuilds the map.
		// If islogout is "" or "1", the map stays null and onStart shows the login prompt.
		String islogout = PreferenceHelper.getMyPreference().getSetting().getString("islogout", "");
		if (islogout != null && !islogout.equals("") && !islogout.equals("1")) { 
			if (Database.USER_MAP == null) { 
				String openid = PreferenceHelper.getMyPreference().getSetting().getString("openid", "");
				if (openid != null && !openid.equals("")) { 
					String nick = PreferenceHelper.getMyPreference().getSetting().getString("nick", "");
					String clogo = PreferenceHelper.getMyPreference().getSetting().getString("clogo", "");
					String sex = PreferenceHelper.getMyPreference().getSetting().getString("sex", "");
					String address = PreferenceHelper.getMyPreference().getSetting().getString("address", ""); 
					String hasinfo = PreferenceHelper.getMyPreference().getSetting().getString("hasinfo", "");
					String token = PreferenceHelper.getMyPreference().getSetting().getString("token", "");
					String cid = PreferenceHelper.getMyPreference().getSetting().getString("cid", "");
					String isvoice = PreferenceHelper.getMyPreference().getSetting().getString("isvoice", "");
					
					// The profile counts as submitted only when hasinfo is exactly "yes". An empty
					// or any other value clears the flag.
					if(hasinfo != null && !hasinfo.equals("") && hasinfo.equals("yes")){
						Constant.IS_PERSONALINFO_SUBMIT = true;
					} else {
						Constant.IS_PERSONALINFO_SUBMIT = false;
					}
					
					// Registers the saved token as the push alias. Going through the handler lets
					// the timeout callback retry in the same way.
					myHandler.sendMessage(myHandler.obtainMessage(MSG_SET_ALIAS, token));
					
					// Every saved field goes into the shared map, and cid is also copied to
					// Database.EntityName.
					Database.USER_MAP = new LinkedHashTreeMap<String, String>();
					Database.USER_MAP.put("token", token);
					Database.USER_MAP.put("openid", openid);
					Database.USER_MAP.put("nick", nick);
					Database.USER_MAP.put("clogo", clogo);
					Database.USER_MAP.put("sex", sex);
					Database.USER_MAP.put("address", address);
					Database.USER_MAP.put("hasinfo", hasinfo);
					Database.USER_MAP.put("token", token);
					Database.USER_MAP.put("cid", cid);
					Database.EntityName=cid;
					
					//设置是否开启音频
					if(isvoice != null && !isvoice.equals("") && !isvoice.equals("1")){
						Database.IS_VOICE_AVAIABLE = false;
					} else {
						Database.IS_VOICE_AVAIABLE = true;
					}
				}
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		
		ActivityUtils.setStatusBarBackgroundColor(context, Database.colorvalue_white);
		
		// Logged in: refresh the voice icon, name and avatar, then choose the address and list
		// handling by whether the profile was submitted.
		if (Database.USER_MAP != null && !Database.USER_MAP.equals("")) {
			if (Database.IS_VOICE_AVAIABLE) { // 是否开启音频
				right_image_view.setImageResource(R.drawable.qd_qdsy_ksjd);
			} else {
				right_image_view.setImageResource(R.drawable.qd_qdsy_tzjd);
			}
			right_image_view.setVisibility(View.VISIBLE);
			
			setPersonalData();
			
			String hasinfo = Database.USER_MAP.get("hasinfo");
			if(hasinfo != null && !hasinfo.equals("") && hasinfo.equals("yes")){
				Constant.IS_PERSONALINFO_SUBMIT = true;
			} else {
				Constant.IS_PERSONALINFO_SUBMIT = false;
			}
			String address = Database.USER_MAP.get("address");
			// With the profile submitted, the cached address is shown, or fetched when it is
			// empty, and the shop list is always requested. Without it, the tabs and pager are
			// hidden and the no-data panel asks for the profile.
			if(Constant.IS_PERSONALINFO_SUBMIT){ // 已填写个人资料
				if(address != null && !address.equals("")){
					expressCurrentAddressTextView.setText(getResources().getString(R.string.current_address) + address);
				} else {
					getAddressInfo();
				}
				
				getShopsList();
			} else {
				expressCurrentAddressTextView.setText("" + getResources().getString(R.string.current_address));
				expressOrderTypeLinearLayout.setVisibility(View.GONE);
				expressOrderTypeViewPager.setVisibility(View.GONE);
				noDataRelativeLayout.setVisibility(View.VISIBLE);
				noDataTextView.setText(getResources().getString(R.string.no_personal_info_hint));
			}
			
		} else {
			// Logged out: views are blanked, and the shop lists and pager flag are dropped so the
			// next login starts from a fresh load and a new pager.
			expressUserNameTextView.setText("");
			expressCurrentAddressTextView.setText("");
			expressAvatarRoundImageView.setImageResource(R.drawable.qd_grzxtx);
			expressConfirmSelectTextView.setVisibility(View.INVISIBLE);
			right_image_view.setVisibility(View.INVISIBLE);
			expressShopListGirdView.setVisibility(View.INVISIBLE);
			expressOrderTypeLinearLayout.setVisibility(View.GONE);
			expressOrderTypeLinearLayout.setVisibility(View.GONE);
			expressOrderTypeViewPager.setVisibility(View.GONE);
			noDataRelativeLayout.setVisibility(View.VISIBLE);
			noDataTextView.setVisibility(View.VISIBLE);
			noDataTextView.setText(getResources().getString(R.string.wx_login));
			
			shopSelectedList = null;
			originalShopSelectedList = null;
			expressShopList = null;
			isViewPagerInit = false;
		}
        
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		// Location updates stop with the view. The pager belonged to the destroyed view, so the
		// flag is cleared and the next onCreateView builds it again.
		if (mLocClient != null) {
			mLocClient.stop();
		}
		isViewPagerInit = false;
		super.onDestroyView();
	}
	
	/**
	 * 初始化布局
	 */
	private void initView() {
		left_return_btn = (RelativeLayout) view_home_page.findViewById(R.id.left_return_btn);
		title_name = (TextView) view_home_page.findViewById(R.id.title_name);
		right_image_view = (ImageView) view_home_page.findViewById(R.id.right_image_view);
		
		expressOrderTypeLinearLayout = (LinearLayout) view_home_page.findViewById(R.id.expressOrderTypeLinearLayout);
		aviableExpressOrderLinearLayout = (LinearLayout) view_home_page.findViewById(R.id.aviableExpressOrderLinearLayout);
		aviableExpressOrderTextView = (TextView) view_home_page.findViewById(R.id.aviableExpressOrderTextView);
		aviableExpressOrderLineView = view_home_page.findViewById(R.id.aviableExpressOrderLineView);
		getExpressOrderLinearLayout = (LinearLayout) view_home_page.findViewById(R.id.getExpressOrderLinearLayout);
		getExpressOrderTextView = (TextView) view_home_page.findViewById(R.id.getExpressOrderTextView);
		getExpressOrderLineView = view_home_page.findViewById(R.id.getExpressOrderLineView);
		deliverExpressOrderLinearLayout = (LinearLayout) view_home_page.findViewById(R.id.deliverExpressOrderLinearLayout);
		deliverExpressOrderTextView = (TextView) view_home_page.findViewById(R.id.deliverExpressOrderTextView);
		deliverExpressOrderLineView = view_home_page.findViewById(R.id.deliverExpressOrderLineView);
		completeExpressOrderLinearLayout = (LinearLayout) view_home_page.findViewById(R.id.completeExpressOrderLinearLayout);
		completeExpressOrderTextView = (TextView) view_home_page.findViewById(R.id.completeExpressOrderTextView);
		completeExpressOrderLineView = view_home_page.findViewById(R.id.completeExpressOrderLineView);
		expressOrderTypeViewPager = (ViewPager) view_home_page.findViewById(R.id.expressOrderTypeViewPager);
		
		expressAvatarRoundImageView = (RoundImageView) view_home_page.findViewById(R.id.expressAvatarRoundImageView);
		expressUserNameTextView = (TextView) view_home_page.findViewById(R.id.expressUserNameTextView);
		expressPersonalCenterLinearLayout = (LinearLayout) view_home_page.findViewById(R.id.expressPersonalCenterLinearLayout);
		expressCurrentAddressTextView = (TextView) view_home_page.findViewById(R.id.expressCurrentAddressTextView);
		expressShopListGirdView = (GridView) view_home_page.findViewById(R.id.expressShopListGirdView);
		expressConfirmSelectTextView = (TextView) view_home_page.findViewById(R.id.expressConfirmSelectTextView);
		noDataRelativeLayout = (RelativeLayout) view_home_page.findViewById(R.id.noDataRelativeLayout);
		noDataTextView = (TextView) view_home_page.findViewById(R.id.noDataTextView);
		
		expressMyCenterDrawerLayout = (DrawerLayout) view_home_page.findViewById(R.id.expressMyCenterDrawerLayout);
		left_drawerLinearLayout = (LinearLayout) view_home_page.findViewById(R.id.left_drawerLinearLayout);
		
		// Each time the drawer opens, DrawerAddressListener refreshes the address line.
		expressMyCenterDrawerLayout.setDrawerListener(new DrawerAddressListener());
		
		// 实例化点击事件
		left_return_btn.setOnClickListener(this);
		expressAvatarRoundImageView.setOnClickListener(this);
		aviableExpressOrderLinearLayout.setOnClickListener(this);
		getExpressOrderLinearLayout.setOnClickListener(this);
		deliverExpressOrderLinearLayout.setOnClickListener(this);
		completeExpressOrderLinearLayout.setOnClickListener(this);
		expressPersonalCenterLinearLayout.setOnClickListener(this);
		right_image_view.setOnClickListener(this);
		expressCurrentAddressTextView.setOnClickListener(this);
		expressConfirmSelectTextView.setOnClickListener(this);
		noDataRelativeLayout.setOnClickListener(this);
	}


	/**
	 * 点击事件响应
	 */
	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.left_return_btn: // 侧边抽屉按钮
			ServiceUtils.ButtonClickZoomInAnimation(left_return_btn, 0.9f);
			expressMyCenterDrawerLayout.openDrawer(Gravity.START);
			break;
			
		case R.id.right_image_view: // 切换音频按钮
			ServiceUtils.ButtonClickZoomInAnimation(right_image_view, 0.9f);
			
			//每次点击时都需要重新设置soundPool
            if (soundPool != null) {
            	soundPool.release();
            }
            soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
    		sound_start = soundPool.load(getActivity(), R.raw.start_order, 1);
    		sound_stop = soundPool.load(getActivity(), R.raw.stop_order, 1);
            
			// The toggle flips the global flag, saves the matching "isvoice" value, swaps the icon
			// and plays the stop or start sound.
			if (Database.IS_VOICE_AVAIABLE) { // 切换为否
				PreferenceHelper.getMyPreference().getEditor().putString("isvoice", "2").commit();
				Database.IS_VOICE_AVAIABLE = false;
				right_image_view.setImageResource(R.drawable.qd_qdsy_tzjd);
				
				myHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						soundPool.play(sound_stop, 1, 1, 0, 0, 1);
					}
				}, 300);
			} else { // 切换为是
				PreferenceHelper.getMyPreference().getEditor().putString("isvoice", "1").commit();
				Database.IS_VOICE_AVAIABLE = true;
				right_image_view.setImageResource(R.drawable.qd_qdsy_ksjd);
				
				myHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						soundPool.play(sound_start, 1, 1, 0, 0, 1);
					}
				}, 300);
			}
			break;
			
		case R.id.expressAvatarRoundImageView: // 个人头像
			// The avatar acts only when logged out, by opening the login screen. When logged in,
			// the tap does nothing.
			if (Database.USER_MAP != null && !Database.USER_MAP.equals("")) {
			} else { // 去登录
				startActivity(new Intent(getActivity(), WeixinLoginActivity.class));
			}
			break;
			
		case R.id.expressCurrentAddressTextView: // 当前位置
			if (Database.USER_MAP != null && !Database.USER_MAP.equals("")) {
				if(Constant.IS_PERSONALINFO_SUBMIT) {
					ServiceUtils.ButtonClickZoomInAnimation(expressCurrentAddressTextView, 0.9f);
					startActivity(new Intent(getActivity(), ExpressSearchAddressActivity.class));
				} else {
					showInputPersonalInfoDialog();
				}
			} else { // 去登录
				startActivity(new Intent(getActivity(), WeixinLoginActivity.class));
			}
			break;
			
		case R.id.expressConfirmSelectTextView: // 完成选择
			submitSelectedShop();
			break;
			
		// A refresh needs both a saved logged-in flag (islogout non-empty and not "1") and a built
		// USER_MAP. Otherwise the login screen opens, and a missing profile brings up the profile
		// dialog.
		case R.id.noDataRelativeLayout: // 刷新
			ServiceUtils.ButtonClickZoomInAnimation(noDataRelativeLayout, 0.8f);
			
			String islogout = PreferenceHelper.getMyPreference().getSetting().getString("islogout", "");
			if (islogout != null && !islogout.equals("") && !islogout.equals("1")) {
				if (Database.USER_MAP != null && !Database.USER_MAP.equals("")) {
					if(Constant.IS_PERSONALINFO_SUBMIT){
						getShopsList();
					} else {
						showInputPersonalInfoDialog();
					}
				} else { // 去登录
					startActivity(new Intent(getActivity(), WeixinLoginActivity.class));
				}
			} else { // 去登录
				startActivity(new Intent(getActivity(), WeixinLoginActivity.class));
			}
			break;
			
		// The tab is highlighted at once. Moving the pager then fires onPageSelected, which sets
		// the same highlight and currentIndex again.
		case R.id.aviableExpressOrderLinearLayout: // 可抢订单
			setSelectOrderType(0);
			expressOrderTypeViewPager.setCurrentItem(0);
			break;
			
		case R.id.getExpressOrderLinearLayout: // 已抢订单
			setSelectOrderType(1);
			expressOrderTypeViewPager.setCurrentItem(1);
			break;
			
		case R.id.deliverExpressOrderLinearLayout: // 待派订单
			setSelectOrderType(2);
			expressOrderTypeViewPager.setCurrentItem(2);
			break;
			
		case R.id.completeExpressOrderLinearLayout: // 已派订单
			setSelectOrderType(3);
			expressOrderTypeViewPager.setCurrentItem(3);
			break;
			
		case R.id.expressPersonalCenterLinearLayout: // 个人中心
			ServiceUtils.ButtonClickZoomInAnimation(expressPersonalCenterLinearLayout, 0.9f);
			if (Database.USER_MAP != null && !Database.USER_MAP.equals("")) {
				startActivity(new Intent(getActivity(), ExpressPersonalCenterActivity.class));
			} else { // 去登录
				startActivity(new Intent(getActivity(), WeixinLoginActivity.class));
			}
			break;
			
		default:
			break;
		}
	}

	/******************************Begin 个人中心 ******************************/
	/**
	 * 设置个人资料
	 */
	private void setPersonalData() {
		String clogo = Database.USER_MAP.get("clogo");
		String nick = Database.USER_MAP.get("nick");
		if (clogo != null && !clogo.equals("")) {
			ImageLoader.setPicture(clogo, expressAvatarRoundImageView, ImageView.ScaleType.CENTER_CROP);
		} else {
			expressAvatarRoundImageView.setImageResource(R.drawable.qd_grzxtx);
		}
		if (nick != null && !nick.equals("")) {
			expressUserNameTextView.setText(nick);
		} else {
			expressUserNameTextView.setText("");
		}

	}
	
	/**
	 * 从服务器获取当前地址
	 */
	private void getAddressInfo() {
		// Sends openid, the common request parameters and the interface name. Code 1000 reads the
		// address from the nested result. Every other outcome stores an empty address, so the next
		// drawer open or onStart fetches it again. onFailed clears only the in-memory copy, not
		// the preference.
		HashMap<String, Object> hm = new HashMap<String, Object>();
		hm.put("openid", Database.USER_MAP.get("openid"));
		hm.putAll(HttpRequest.getRequestParameters());
		hm.put("interface", HttpURL.Interface_Logistics_updateLocation);

		String json = JsonHelper.toJson(hm);
		final PublicGetTask task = new PublicGetTask("", getActivity(), (ViewGroup)view_home_page, json);
		task.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				if (task.code == 1000) {// 成功返回1000返回值
					String jsonString = task.resultString;
					if (jsonString != null && !jsonString.equals("")) {
						try {
							JSONObject jsonObject = new JSONObject(jsonString);
							// "result" holds a JSON object encoded as a string, so it is parsed a
							// second time. optString gives "" when the key is missing, which skips
							// the update.
							String result = jsonObject.optString("result");
							if (result != null && !result.equals("")) {
								JSONObject addressJsonObject = new JSONObject(result);
								String address = addressJsonObject.optString("address");
								if (address == null || address.equals("")) {
									address = "";
								}
								
								// The address goes to both USER_MAP and preferences, so a restored
								// session shows it without a fetch.
								Database.USER_MAP.put("address", address + "");
								PreferenceHelper.getMyPreference().getEditor().putString("address", address + "").commit();
								expressCurrentAddressTextView.setText(getResources().getString(R.string.current_address) + address);
							}
						} catch (JSONException e) {
							Database.USER_MAP.put("address", "");
							PreferenceHelper.getMyPreference().getEditor().putString("address", "").commit();
							e.printStackTrace();
						}
					}
				} else if (task.code == 1001) {// 返回1001代表数据为空
					Database.USER_MAP.put("address", "");
					PreferenceHelper.getMyPreference().getEditor().putString("address", "").commit();
				} else {// 返回其他数值代表数据获取失败
					Database.USER_MAP.put("address", "");
					PreferenceHelper.getMyPreference().getEditor().putString("address", "").commit();
					Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.get_data_fail), Toast.LENGTH_SHORT);
					if (!(toast instanceof Toast)) {
						toast.show();
					}else
					{
						VdsAgent.showToast(toast);
					}
				}
			}

			@Override
			public void onFailed() {
				Database.USER_MAP.put("address", "");
				Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.get_data_fail), Toast.LENGTH_SHORT);
				if (!(toast instanceof Toast)) {
					toast.show();
				}else
				{
					VdsAgent.showToast(toast);
				}
			}
		});

	}

	/**
	 * 获取商户列表
	 */
	private void getShopsList() {
		// The current tab is highlighted before the reply arrives.
		setSelectOrderType(currentIndex);
		
		HashMap<String, Object> hm = new HashMap<String, Object>();
		hm.put("openid", Database.USER_MAP.get("openid"));
		hm.put("token", Database.USER_MAP.get("token"));
		hm.putAll(HttpRequest.getRequestParameters());
		hm.put("interface", HttpURL.Interface_Logistics_getShopList);

		String json = JsonHelper.toJson(hm);
		final PublicGetTask task = new PublicGetTask("", getActivity(), (ViewGroup) view_home_page, json);
		task.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				
				if (task.code == 1000) {// 成功返回1000返回值
					// On success the tabs, pager and grid are shown. The confirm button stays
					// hidden until a shop is tapped.
					expressOrderTypeLinearLayout.setVisibility(View.VISIBLE);
					expressOrderTypeViewPager.setVisibility(View.VISIBLE);
					expressShopListGirdView.setVisibility(View.VISIBLE);
					noDataRelativeLayout.setVisibility(View.GONE);
					expressConfirmSelectTextView.setVisibility(View.GONE);
					// Builds the order pager on the first successful load only; later loads keep
					// it.
					initViewPagerData();
					
					String jsonString = task.resultString;
					// Both lists are replaced on every load, so any unsubmitted taps are dropped.
					shopSelectedList = null;
					shopSelectedList = new ArrayList<Boolean>();
					originalShopSelectedList = null;
					originalShopSelectedList = new ArrayList<Boolean>();
					
					try {
						JSONObject jsonObject = new JSONObject(jsonString);
						String result = jsonObject.getString("result");
						if (result != null && !result.equals("")) {
							expressShopList = null;
							expressShopList = JsonUtils.getGson().fromJson(result, new TypeToken<ArrayList<ExpressShopListVo>>() {
							}.getType());
							if (expressShopList != null) {
								int size = expressShopList.size();
								for (int n = 0; n < size; n++) {
									// A follow value of "1" maps to true and "2" to false. For
									// example, follows "1","2","1" give an original list of
									// [true,false,true]. addAll then copies those values into the
									// working list, so toggling it leaves the original unchanged.
									if (expressShopList.get(n).getFollow().equals("1")) { // true选中
										originalShopSelectedList.add(true);
									} else if (expressShopList.get(n).getFollow().equals("2")) { // false未选中
										originalShopSelectedList.add(false);
									}
								}
								
								shopSelectedList.addAll(originalShopSelectedList);
							}
							
							expressShopListAdapter = new ExpressShopListAdapter();
							expressShopListGirdView.setAdapter(expressShopListAdapter);
						} else {
							expressShopList = null;
							expressShopList = new ArrayList<ExpressShopListVo>();
							
							expressShopListGirdView.setAdapter(expressShopListAdapter);
						}
					} catch (JSONException e) {
						expressShopList = null;
						expressShopList = new ArrayList<ExpressShopListVo>();
						
						expressShopListAdapter = new ExpressShopListAdapter();
						expressShopListGirdView.setAdapter(expressShopListAdapter);
						e.printStackTrace();
					}
				}else if(task.code == 1001){ // 返回1001代表数据为空
					expressOrderTypeLinearLayout.setVisibility(View.GONE);
					expressOrderTypeViewPager.setVisibility(View.GONE);
					noDataRelativeLayout.setVisibility(View.VISIBLE);
					noDataTextView.setText(getResources().getString(R.string.no_shop_info));
					
					expressShopList = null;
					expressShopList = new ArrayList<ExpressShopListVo>();
					
					expressShopListAdapter = new ExpressShopListAdapter();
					expressShopListGirdView.setAdapter(expressShopListAdapter);
				} else if(task.code == 1003){ // 返回1003代表未选择商户
					expressOrderTypeLinearLayout.setVisibility(View.GONE);
					expressOrderTypeViewPager.setVisibility(View.GONE);
					noDataRelativeLayout.setVisibility(View.VISIBLE);
					noDataTextView.setText(getResources().getString(R.string.not_select_shop));
				}else { // 返回其他数值代表数据获取失败
					expressOrderTypeLinearLayout.setVisibility(View.GONE);
					expressOrderTypeViewPager.setVisibility(View.GONE);
					noDataRelativeLayout.setVisibility(View.VISIBLE);
					noDataTextView.setText(getResources().getString(R.string.get_data_fail));
				}
			}

			@Override
			public void onFailed() {
				expressOrderTypeLinearLayout.setVisibility(View.GONE);
				expressOrderTypeViewPager.setVisibility(View.GONE);
				noDataRelativeLayout.setVisibility(View.VISIBLE);
				noDataTextView.setText(getResources().getString(R.string.get_data_fail));
			}
		});
	}
	
	/**
	 * 提交选取的供货商
	 */
	private void submitSelectedShop() {
		// Builds a uid/type entry only for shops whose working state differs from the original.
		// For example, original [true,false,true] against working [true,true,false] sends the
		// shops at indices 1 and 2. The change direction is not included. If every tap was undone,
		// an empty list is still sent.
		int size = shopSelectedList.size();
		ArrayList<HashMap<String, String>> selectedShopInfoList = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> selectedShopInfoMap;
		
		for (int i = 0; i < size; i++) {
			// Both lists hold autoboxed values, which are the cached Boolean.TRUE and
			// Boolean.FALSE, so the reference comparison matches value inequality.
			if (shopSelectedList.get(i) != originalShopSelectedList.get(i)) { // 选择状态有变化
				selectedShopInfoMap = new HashMap<String, String>();
				selectedShopInfoMap.put("uid", expressShopList.get(i).getUid());
				selectedShopInfoMap.put("type", expressShopList.get(i).getType());
				selectedShopInfoList.add(selectedShopInfoMap);
			}
		}
		
		HashMap<String, Object> hm = new HashMap<String, Object>();
		hm.put("openid", Database.USER_MAP.get("openid"));
		hm.put("shoplist", selectedShopInfoList);
		hm.putAll(HttpRequest.getRequestParameters());
		hm.put("interface", HttpURL.Interface_Logistics_addShopReview);

		String json = JsonHelper.toJson(hm);
		final PublicGetTask task = new PublicGetTask("", getActivity(), (ViewGroup) view_home_page, json);
		task.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				
				// On success the pager flag and tab index are reset, and the list is reloaded. The
				// new originals then match the server, and the pager is rebuilt on tab 0.
				if (task.code == 1000) {// 成功返回1000返回值
					Constant.EXPRESS_IS_AVAILABLE_ORDER_REFRESH = false;
					Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.submit_successfully), Toast.LENGTH_SHORT);
					if (!(toast instanceof Toast)) {
					       toast.show();
					}else
					{
						VdsAgent.showToast(toast);
						}
					isViewPagerInit = false;
					currentIndex = 0;
					getShopsList();
				}else if(task.code == 1001){ // 返回1001代表数据为空
					Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.submit_failure), Toast.LENGTH_SHORT);
					if (!(toast instanceof Toast)) {
					       toast.show();
					}else
					{
						VdsAgent.showToast(toast);
						}
				} else { // 返回其他数值代表数据获取失败
					Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.submit_failure), Toast.LENGTH_SHORT);
					if (!(toast instanceof Toast)) {
					       toast.show();
					}else
					{
						VdsAgent.showToast(toast);
						}
				}
			}

			@Override
			public void onFailed() {
				Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.submit_failure), Toast.LENGTH_SHORT);
				if (!(toast instanceof Toast)) {
				       toast.show();
				}else
				{
					VdsAgent.showToast(toast);
					}
			}
		});
	}
	
	/**
	 * 供货商列表adapter
	 */
	private class ExpressShopListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reports zero items while no list has been loaded.
			return expressShopList != null && !expressShopList.equals("") ? expressShopList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A row is inflated only when no recycled view is passed in. The holder stored in the
			// view's tag saves repeating the lookups.
			ViewHolder holder = null;
			LayoutInflater inflater = LayoutInflater.from(getActivity());

			if (convertView == null) {
				holder = new ViewHolder();

				convertView = inflater.inflate(R.layout.express_shop_list_item, null);
				holder.express_shop_list_item = (LinearLayout) convertView.findViewById(R.id.express_shop_list_item);
				holder.expressShopLogoRoundImageView = (RoundImageView) convertView.findViewById(R.id.expressShopLogoRoundImageView);
				holder.expressShopCheckImageView = (ImageView) convertView.findViewById(R.id.expressShopCheckImageView);
				holder.expressShopNameTextView = (TextView) convertView.findViewById(R.id.expressShopNameTextView);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			ExpressShopListVo expressShopListVo = expressShopList.get(position);
			String pic = expressShopListVo.getPic();
			String app_name = expressShopListVo.getApp_name();
			if (pic != null && !pic.equals("")) {
				ImageLoader.setPicture(pic, holder.expressShopLogoRoundImageView, ImageView.ScaleType.CENTER_CROP);
			} else {
				holder.expressShopLogoRoundImageView.setImageResource(R.drawable.qd_grzxtx);
			}
			if (app_name != null && !app_name.equals("")) {
				holder.expressShopNameTextView.setText(app_name);
			} else {
				holder.expressShopNameTextView.setText("");
			}
			
			// The check mark comes from the working list at the same index, so shopSelectedList
			// must be at least as long as expressShopList.
			if (shopSelectedList.get(position)) {
				holder.expressShopCheckImageView.setVisibility(View.VISIBLE);
			} else {
				holder.expressShopCheckImageView.setVisibility(View.INVISIBLE);
			}

			// The listener is set again on every bind, so it captures this row's position. remove
			// followed by add at the same index flips one entry and keeps size and order; for
			// example, tapping index 1 of [true,false] gives [true,true]. It then shows the
			// confirm button and redraws the grid.
			holder.express_shop_list_item.setOnClickListener(new View.OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					if (shopSelectedList.get(position)) {
						shopSelectedList.remove(position);
						shopSelectedList.add(position, false);
					} else {
						shopSelectedList.remove(position);
						shopSelectedList.add(position, true);
					}
					
					expressConfirmSelectTextView.setVisibility(View.VISIBLE);
					expressShopListAdapter.notifyDataSetChanged();
				}
			});

			return convertView;
		}

		public class ViewHolder {
			public LinearLayout express_shop_list_item;
			public RoundImageView expressShopLogoRoundImageView;
			public ImageView expressShopCheckImageView;
			public TextView expressShopNameTextView;
		}
	}

	/******************************End 个人中心 ******************************/
	
	/*********************Begin 订单列表 **********************/
	/**
	 * 初始化viewpager数据
	 */
	private void initViewPagerData() {
		// Creates four order-list fragments with index "0" to "3" under the child fragment
		// manager. A page limit of 4 covers all four pages, so none is destroyed when swiping.
		if (!isViewPagerInit) { 
			isViewPagerInit = true;
			currentIndex = 0;
			expressOrderTypeViewPager.setVisibility(View.VISIBLE);

			// 1.关联ViewPager的Fragment集合
			List<Fragment> fragmentList = new ArrayList<Fragment>();

			for (int i = 0; i < 4; i++) {
				fragmentList.add(FragmentExpressOrderList.newInstance(String.valueOf(i)));
			}

			// 2.绑定适配器
			FragmentManager fragmentManager = getChildFragmentManager();
			expressOrderTypeViewPager.setAdapter(new MyViewPagerAdapter(fragmentManager, fragmentList)); // 绑定适配器给选项卡

			// 设置ViewPager的缓存界面数
			expressOrderTypeViewPager.setOffscreenPageLimit(4);// 4个page
			expressOrderTypeViewPager.setCurrentItem(currentIndex, true);
			
			// 3.绑定界面变化监听器
			expressOrderTypeViewPager.setOnPageChangeListener(new MyOnPageChangeListener());

		}
	}

	// Serves pages from a prebuilt list of fragments. getItem also resets each fragment's "index"
	// argument to its position.
	public class MyViewPagerAdapter extends FragmentPagerAdapter {

		private List<Fragment> fragmentList;

		public MyViewPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		public MyViewPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragmentList) {
			super(fragmentManager);
			this.fragmentList = fragmentList;
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

		@Override
		public Fragment getItem(int position) {
			Bundle bundle = new Bundle();
			bundle.putString("index", String.valueOf(position));
        	Fragment fragment = fragmentList.get(position);
        	fragment.setArguments(bundle);
        return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return null;
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * Swipes update the tab highlight and currentIndex. The setCurrentItem call targets the
		 * page already selected.
		 */
		@Override
		public void onPageSelected(int position) {
			setSelectOrderType(position);
			currentIndex = position; 
			expressOrderTypeViewPager.setCurrentItem(currentIndex, true); // 当前选择页面
		}
	}
	
	/**
	 * 设置选择的订单类型视图
	 * 
	 * @param type 0:可抢 1:已抢 2:待派 3:已派
	 */
	private void setSelectOrderType(int type) {
		// Only values 0 to 3 change anything. The selected tab gets main_tone and a visible
		// underline, and the other three get font_color2 with the underline hidden but still
		// taking space.
		switch (type) {
		case 0: // 可抢
			aviableExpressOrderTextView.setTextColor(getResources().getColor(R.color.main_tone));
			aviableExpressOrderLineView.setVisibility(View.VISIBLE);
			
			getExpressOrderTextView.setTextColor(getResources().getColor(R.color.font_color2));
			getExpressOrderLineView.setVisibility(View.INVISIBLE);

			deliverExpressOrderTextView.setTextColor(getResources().getColor(R.color.font_color2));
			deliverExpressOrderLineView.setVisibility(View.INVISIBLE);
			
			completeExpressOrderTextView.setTextColor(getResources().getColor(R.color.font_color2));
			completeExpressOrderLineView.setVisibility(View.INVISIBLE);
			break;
			
		case 1: // 已抢
			aviableExpressOrderTextView.setTextColor(getResources().getColor(R.color.font_color2));
			aviableExpressOrderLineView.setVisibility(View.INVISIBLE);
			
			getExpressOrderTextView.setTextColor(getResources().getColor(R.color.main_tone));
			getExpressOrderLineView.setVisibility(View.VISIBLE);

			deliverExpressOrderTextView.setTextColor(getResources().getColor(R.color.font_color2));
			deliverExpressOrderLineView.setVisibility(View.INVISIBLE);
			
			completeExpressOrderTextView.setTextColor(getResources().getColor(R.color.font_color2));
			completeExpressOrderLineView.setVisibility(View.INVISIBLE);
			break;
			
		case 2: // 待派
			aviableExpressOrderTextView.setTextColor(getResources().getColor(R.color.font_color2));
			aviableExpressOrderLineView.setVisibility(View.INVISIBLE);
			
			getExpressOrderTextView.setTextColor(getResources().getColor(R.color.font_color2));
			getExpressOrderLineView.setVisibility(View.INVISIBLE);

			deliverExpressOrderTextView.setTextColor(getResources().getColor(R.color.main_tone));
			deliverExpressOrderLineView.setVisibility(View.VISIBLE);
			
			completeExpressOrderTextView.setTextColor(getResources().getColor(R.color.font_color2));
			completeExpressOrderLineView.setVisibility(View.INVISIBLE);
			break;
			
		case 3: // 已派
			aviableExpressOrderTextView.setTextColor(getResources().getColor(R.color.font_color2));
			aviableExpressOrderLineView.setVisibility(View.INVISIBLE);
			
			getExpressOrderTextView.setTextColor(getResources().getColor(R.color.font_color2));
			getExpressOrderLineView.setVisibility(View.INVISIBLE);

			deliverExpressOrderTextView.setTextColor(getResources().getColor(R.color.font_color2));
			deliverExpressOrderLineView.setVisibility(View.INVISIBLE);
			
			completeExpressOrderTextView.setTextColor(getResources().getColor(R.color.main_tone));
			completeExpressOrderLineView.setVisibility(View.VISIBLE);
			break;
			
		default:
			break;
		}
	}
	/*********************End 订单列表 **********************/
	
	/*************************侧边栏收拉动态监听************************/
	/**
	 * 侧边栏收拉动态监听
	 */
	private class DrawerAddressListener implements DrawerLayout.DrawerListener {

		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {

		}

		@Override
		public void onDrawerOpened(View drawerView) {
			// Follows the same address rule as onStart. When logged in with the profile submitted,
			// an empty cached address starts a server fetch on each drawer open until one is
			// stored.
			if (Database.USER_MAP != null) {
				String address = Database.USER_MAP.get("address");
				if(Constant.IS_PERSONALINFO_SUBMIT){
					if(address != null && !address.equals("")){
						expressCurrentAddressTextView.setText(getResources().getString(R.string.current_address) + address);
					} else {
						getAddressInfo();
					}
				} else {
					expressCurrentAddressTextView.setText("" + getResources().getString(R.string.current_address));
				}
			}
		}

		@Override
		public void onDrawerClosed(View drawerView) {

		}

		@Override
		public void onDrawerStateChanged(int newState) {

		}
	}
	
	/**
     * 打电话弹框
     */
    public void showCallPhoneDialog(final String phone) {
     	CustomNormalDialogNoTitle.Builder builder = new CustomNormalDialogNoTitle.Builder(getActivity());
         builder.setMessage(getResources().getString(R.string.call_phone_hint));
         builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
             @Override
             @Instrumented
			public void onClick(DialogInterface dialog, int which) {
            	 VdsAgent.onClick(this, dialog, which);
 				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
 				startActivity(intent);
                 dialog.dismiss();
             }
         });

         builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
             @Override
             @Instrumented
			public void onClick(DialogInterface dialog, int which) {
            	 VdsAgent.onClick(this, dialog, which);
                 dialog.dismiss();
             }
         });

         builder.create().show();
    }
	
	   /**
     * 跳转到用户系统填写个人资料提示框
     */
    public void showInputPersonalInfoDialog() {
     	CustomNormalDialogNoTitle.Builder builder = new CustomNormalDialogNoTitle.Builder(getActivity());
         builder.setMessage(getResources().getString(R.string.input_personal_info_hint));
         builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
             @Override
             @Instrumented
			public void onClick(DialogInterface dialog, int which) {
            	 VdsAgent.onClick(this, dialog, which);
            	// 打开填写个人资料界面
            	startActivity(new Intent(getActivity(), ExpressEditPersonalInfoTestActivity.class));
                dialog.dismiss();
             }
         });

         builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
             @Override
             @Instrumented
			public void onClick(DialogInterface dialog, int which) {
            	 VdsAgent.onClick(this, dialog, which);
                 dialog.dismiss();
             }
         });

         builder.create().show();
    }

	/*************************定位相关********************/
	private void requestPermission() {
		 //android 6.0需要动态获取权限
		 if (Build.VERSION.SDK_INT >= 23 && !isPermissionRequested) {
	            // Runs once per fragment instance and only on API level 23 or higher. It asks for
	            // fine location only when it is not yet granted, with request code 0.
	            isPermissionRequested = true;
	            ArrayList<String> permissions = new ArrayList<>();
	            if (getActivity().checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
	                permissions.add("android.permission.ACCESS_FINE_LOCATION");
	            }
	            if (permissions.size() != 0) {
	                requestPermissions(permissions.toArray(new String[permissions.size()]),
	                        0);
	            }
	        }
	}
	
	/**
     * 初始化定位信息
     */
    private void initLocation() {
    	//声明定位监听器
    	 MyLocationListener mBDLocationListener = new MyLocationListener();
    	//声明LocationClient类
		mLocClient = null;
        // A new client is built on each onCreateView and stopped in onDestroyView. It uses GPS, a
        // 1000 ms scan interval and address lookup, but the listener uses only the first fix.
        mLocClient = new LocationClient(getActivity());
        // 注册监听函数       
        mLocClient.registerLocationListener(mBDLocationListener);
        //配置定位参数
        LocationClientOption locationOption = new LocationClientOption();
        locationOption.setOpenGps(true);
        //设置坐标类型
        locationOption.setCoorType("bd09ll");
        //设置定位的间隔时间
        locationOption.setScanSpan(1000);
        //设置是否需要地址信息
        locationOption.setIsNeedAddress(true);
        //设置定位参数
        mLocClient.setLocOption(locationOption);
        //启动定位sdk
        mLocClient.start();
    }
	
	/***
     * 百度地图定位监听器
     *
     */
	 public class MyLocationListener implements BDLocationListener {
         @Override
         public void onReceiveLocation(BDLocation location) {
        	 VdsAgent.onReceiveLocation(this, location);
        	 // Only the first non-null fix is kept. Longitude, latitude and city go into the
        	 // Database globals, with city left as "" when the fix has none.
        	 if ( location != null && isFirstLoc)
             {
        		 isFirstLoc = false;
        		 LatLng ll = new LatLng(location.getLatitude(),
     					location.getLongitude());
             	 String cityName = "";
             	 if(location.getCity() != null && !location.getCity().equals("")){
             		cityName = location.getCity();
             	 }
             	 
             	if(location.getDistrict() != null && !location.getDistrict().equals("")){
             		location.getDistrict();
             	}
             	if(location.getStreet() != null && !location.getStreet().equals("")){
             		location.getStreet();
             	}
             	if(location.getStreetNumber() != null && !location.getStreetNumber().equals("")){
             		location.getStreetNumber();
             	}
             	
             	Database.CURRENT_LONGITUDE = location.getLongitude();
             	Database.CURRENT_LATITUDE = location.getLatitude();
             	Database.CURRENT_CITY = cityName;
             }
         }
         
         @Override
         public void onConnectHotSpotMessage(String s, int i) {
        	
         }

		public void onReceivePoi(BDLocation location) {
			
		}
	}

	// Empty: this fragment loads through onStart instead of the lazy-load hook.
	@Override
	protected void lazyLoad() {
		
	}

}
