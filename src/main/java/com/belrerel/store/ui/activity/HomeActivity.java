/*
 * Hosts the store's home screen: it shows a cached splash image with a skip countdown, loads the
 * home categories into a tab bar, and may then pop up an advertisement dialog. onCreate reads
 * cached JSON from preferences and starts the category, payment-key and shop-function requests,
 * whose callbacks write their results into preferences or the views. The handlerAD message loop
 * ties the flow together: the category request, whether it succeeds or fails, starts the
 * countdown. The countdown's end or the skip button hides the splash and asks for the popup
 * advert. onResume handles deep-link jumps, reapplies a stored category tab and keeps the push
 * alias and tag in step with the logged-in user, retrying through JPushHandler.
 */
package com.belrerel.store.ui.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.common.util.PreferenceHelper;
import com.belrerel.store.common.util.UnNetWork;
import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store.constant.Constant;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.GetHomeDataListTask;
import com.belrerel.store.network.task.PublicGetMapTask;
import com.belrerel.store.network.task.PublicGetTask;
import com.belrerel.store.sdk.jpush.ExampleUtil;
import com.belrerel.store.sdk.jpush.SetTagAlias;
import com.belrerel.store.sdk.ksyunplayer.KSYunMediaPlayer;
import com.belrerel.store.sdk.publicmethod.AdverJumpUtils;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.dialog.AdvertiBarrageDialog;
import com.belrerel.store.ui.view.ColumnViewHomeTablayout;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * 首页
 */

@SuppressLint("HandlerLeak")
public class HomeActivity extends BaseFragmentActivity implements View.OnClickListener {
	/**
	 * Splash container holding ads_image and btn_skip_ad; hidden at start and made visible only
	 * when a cached splash image source exists.
	 */
	private RelativeLayout myImage;
	private View home_layout;
	private ColumnViewHomeTablayout tablayout;
	private FragmentManager fragmentManager;
	/**
	 * Time of the last back press in milliseconds; a second press within 2000 ms of it ends the
	 * process.
	 */
	private long ExitTime;
	/**
	 * Tab entries filled by tablayout.setPosition; this class reads each map by the keys mid,
	 * position, imageview and textView. The list stays empty until the category request succeeds.
	 */
	public List<HashMap<String, Object>> viewList = new ArrayList<HashMap<String, Object>>();//组建列表
	/**
	 * Last successful category list; reset to null in onCreate and handed to the offline view when
	 * a load fails, so it is null if no load has succeeded yet.
	 */
	private ArrayList<LinkedHashTreeMap<String, Object>> HomeData_LIST = null;
	/**
	 * Set in onDestroy so the countdown stops rescheduling itself.
	 */
	private boolean stopThread = false;//广告停止变量
	/**
	 * Seconds left on the splash countdown; each message 1 decrements it, and -1 marks a skipped
	 * countdown.
	 */
	private long time = 4;//倒计时时间
	private ImageView ads_image;
	private TextView btn_skip_ad;
	/**
	 * True once a cached splash image is shown; it holds back the immediate popup-advert request
	 * after the categories load, leaving that request to the countdown's end.
	 */
	private boolean have_ads = false;
	/**
	 * Set by showAdvertiDialog so neither the countdown end nor the skip button requests the popup
	 * advert again.
	 */
	private boolean have_AdsBarrage = false;
	/**
	 * Category id read from preferences by selectStoredCategory.
	 */
	private String mid = "";

	private void InitTextView() {
		fragmentManager = getSupportFragmentManager();
		home_layout = findViewById(R.id.home_layout);
		tablayout = (ColumnViewHomeTablayout) findViewById(R.id.tablayout);
		myImage = (RelativeLayout) findViewById(R.id.myImage);
		ads_image = (ImageView) findViewById(R.id.ads_image);
		btn_skip_ad = (TextView) findViewById(R.id.btn_skip_ad);

		myImage.setVisibility(View.GONE);
		// Skipping goes through handlerAD message 2 instead of hiding the view here, so the
		// countdown tick still queued sees time = -1 and stops.
		btn_skip_ad.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				ServiceUtils.ButtonClickZoomInAnimation(v, 0.85F);
				handlerAD.sendEmptyMessage(2);
			}
		});
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		v.getId();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		ExitTime = 0;
		HomeData_LIST = null;
		InitTextView();
		// Both home-shop keys are reset each time this screen is created.
		PreferenceHelper.getMyPreference().getEditor().putBoolean("HomeShopActivity", false).commit();
		PreferenceHelper.getMyPreference().getEditor().putString("HomeShop_suid", "").commit();
		//启动广告
		String guang_gao = PreferenceHelper.getMyPreference().getSetting().getString("guang_gao", "");
		// The splash advert is read only from the JSON response cached under guang_gao; with no
		// cached value, or without a non-empty src, the splash stays hidden.
		if (guang_gao != null && !guang_gao.equals("") && guang_gao.length() != 0) {
			HashMap<String, Object> map = JsonHelper.fromJson(guang_gao, new TypeToken<HashMap<String, Object>>() {
			});
			LinkedHashTreeMap<String, Object> mapLIST = null;
			if (map != null && !map.equals("") && map.get("result") != null && !map.get("result").equals("")) {
				mapLIST = (LinkedHashTreeMap<String, Object>) map.get("result");
			}
			// Gson parses untyped JSON numbers as doubles, so code is read through its string
			// form: a stored 1000 arrives as 1000.0, and Double.valueOf followed by intValue gives
			// 1000, which counts as success.
			if (map != null && !map.equals("") && map.get("code") != null && !map.get("code").equals("") && Double.valueOf(map.get("code").toString()).intValue() == 1000) {
				if (mapLIST != null && mapLIST.size() != 0) {
					if (mapLIST.get("src") != null && !((String) mapLIST.get("src")).equals("") && ((String) mapLIST.get("src")).length() != 0) {
						have_ads = true;
						myImage.setVisibility(View.VISIBLE);
						ImageLoader.setPicture((String) mapLIST.get("src"), ads_image, ImageView.ScaleType.CENTER_CROP);
						// The label starts at time - 1, that is 3, because the first countdown
						// tick decrements time from 4 to 3 before it rewrites the label.
						btn_skip_ad.setText(String.format(getResources().getString(R.string.the_skip_ad), (time - 1)));
					}
				}
			}
		}
		// Video settings come from the cached ShopInput response, which has the same code and
		// result shape as the splash cache.
		String ShopInput = PreferenceHelper.getMyPreference().getSetting().getString("ShopInput", "");
		if (ShopInput != null && !ShopInput.equals("") && ShopInput.length() != 0) {
			HashMap<String, Object> map = JsonHelper.fromJson(ShopInput, new TypeToken<HashMap<String, Object>>() {
			});
			LinkedHashTreeMap<String, Object> mapLIST = null;
			if (map != null && !map.equals("") && map.get("result") != null && !map.get("result").equals("")) {
				mapLIST = (LinkedHashTreeMap<String, Object>) map.get("result");
			}
			if (map != null && !map.equals("") && map.get("code") != null && !map.get("code").equals("") && Double.valueOf(map.get("code").toString()).intValue() == 1000) {
				if (mapLIST != null && mapLIST.size() != 0) {
					if (mapLIST.get("autoplay") != null && !((String) mapLIST.get("autoplay")).equals("") && ((String) mapLIST.get("autoplay")).length() != 0) {
						// A value that parses to 2 turns the setting on, and any other number
						// turns it off: "2.0" gives 2 and stores true, while "1" stores false. A
						// missing or empty value leaves the stored flag unchanged.
						if ((int) Float.parseFloat((String) mapLIST.get("autoplay")) == 2) {
							PreferenceHelper.getMyPreference().getEditor().putBoolean("autoplay", true).commit();
						} else {
							PreferenceHelper.getMyPreference().getEditor().putBoolean("autoplay", false).commit();
						}
					}
					if (mapLIST.get("sound") != null && !((String) mapLIST.get("sound")).equals("") && ((String) mapLIST.get("sound")).length() != 0) {
						if ((int) Float.parseFloat((String) mapLIST.get("sound")) == 2) {
							PreferenceHelper.getMyPreference().getEditor().putBoolean("sound", true).commit();
						} else {
							PreferenceHelper.getMyPreference().getEditor().putBoolean("sound", false).commit();
						}
					}

				}
			}
		}
		//获取首页分类数据
		getHomeDataList(getResources().getString(R.string.please_later), (ViewGroup) findViewById(R.id.home_layout), true);
		//注册广播
		registerMessageReceiver();
		//初始化极光推送
		JPushInterface.init(getApplicationContext());
		//获取支付配置
		getPayWay();
		//获取商城功能
		getFunction();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering pairs with registerMessageReceiver in onCreate. Clearing both handlers
		// drops pending countdown ticks and the 60-second push retries, so none of them run after
		// the screen is gone.
		unregisterReceiver(mMessageReceiver);
		stopThread = true;
		JPushHandler.removeCallbacksAndMessages(null);
		handlerAD.removeCallbacksAndMessages(null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// The first back press shows a toast and records the time; a second press within 2000
			// ms calls System.exit(0), which ends the whole process rather than only this screen.
			// The key is consumed in both cases by returning true.
			if ((System.currentTimeMillis() - ExitTime) > 2000) {
				Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.again_according_the_exit) + getResources().getString(R.string.app_name), Toast.LENGTH_SHORT);
				if(!(toast instanceof Toast)){
					toast.show();
				}else{
					VdsAgent.showToast(toast);
				}
				ExitTime = System.currentTimeMillis();
			} else {
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Constant.isForeground tracks whether this screen is in front; playing videos are
		// released so that none keep playing while it is hidden.
		Constant.isForeground = false;
		KSYunMediaPlayer.releaseAllVideos();//关闭所有视频播放
	}

	@Override
	protected void onResume() {
		super.onResume();
		Constant.isForeground = true;
		String from = "";
		// A deep-link jump runs only when the urltoapp preference flag is set and the launching
		// intent's from extra is urlToApp.
		if (getIntent().getStringExtra("from") != null && !getIntent().getStringExtra("from").equals("")) {
			from = getIntent().getStringExtra("from");
		}
		if (PreferenceHelper.getMyPreference().getSetting().getBoolean("urltoapp", false) && from != null && from.equals("urlToApp")) {
			String type = "", link = "", sid = "";
			if (getIntent().getStringExtra("type") != null && !getIntent().getStringExtra("type").equals("")) {
				type = getIntent().getStringExtra("type");
			}
			if (getIntent().getStringExtra("link") != null && !getIntent().getStringExtra("link").equals("")) {
				link = getIntent().getStringExtra("link");
			}
			if (getIntent().getStringExtra("sid") != null && !getIntent().getStringExtra("sid").equals("")) {
				sid = getIntent().getStringExtra("sid");
			}
			// The flag is cleared before jumping, so later resumes that still carry the same
			// intent do not jump again. type is parsed as a float first, so "3" and "3.0" both
			// give 3, and a non-numeric type throws NumberFormatException.
			if (type != null && !type.equals("") && link != null) {
				PreferenceHelper.getMyPreference().getEditor().putBoolean("urltoapp", false).commit();
				AdverJumpUtils.ADJump(HomeActivity.this, (int) Float.parseFloat(type), link, home_layout, "", sid);
			}
		}
		// Runs on every resume so that a category id stored while the user was elsewhere selects
		// its tab on return.
		selectStoredCategory();
		//极光推送----设置别名和标签
		if (Database.USER_MAP != null && !Database.USER_MAP.equals("")) {
			String JPush_token = PreferenceHelper.getMyPreference().getSetting().getString("JPush_token", "");
			// When Constant.UID is 418, the alias is the token, the literal qmhhr and the status
			// joined together. mAliasCallback builds the same string, so once it is saved as
			// JPush_token, later resumes skip the call; the two places must stay in step.
			if (Constant.UID == 418) {
				String token = "";
				if (Database.USER_MAP.get("token") != null && Database.USER_MAP.get("status") != null) {
					token = Database.USER_MAP.get("token") + "qmhhr" + Database.USER_MAP.get("status");
				}
				if (!token.equals("") && !token.equals(JPush_token)) {
					SetTagAlias.setAlias(token, JPushHandler);
				}
			} else {
				// The alias and tag are sent only when they differ from the values saved after the
				// last successful registration, so an unchanged user causes no push calls.
				if (Database.USER_MAP.get("token") != null && !Database.USER_MAP.get("token").equals("") && !Database.USER_MAP.get("token").equals(JPush_token)) {
					SetTagAlias.setAlias(Database.USER_MAP.get("token"), JPushHandler);
				}
			}
			String JPush_tag = PreferenceHelper.getMyPreference().getSetting().getString("JPush_tag", "");
			if (Database.USER_MAP.get("tag") != null && !Database.USER_MAP.get("tag").equals("") && !Database.USER_MAP.get("tag").equals(JPush_tag)) {
				SetTagAlias.setTag(Database.USER_MAP.get("tag"), JPushHandler);
			}
		}
	}

	private void selectStoredCategory() {
		// The stored category id is applied once: the first tab whose "mid" matches is selected,
		// and the key is cleared once the tabs exist.
		mid = PreferenceHelper.getMyPreference().getSetting().getString("enter_home_page_mid", "");//获取分类id
		if (mid != null && !mid.equals("") && viewList != null && !viewList.equals("") && viewList.size() != 0) {
			for (int i = 0; i < viewList.size(); i++) {
				if (viewList.get(i).get("mid") != null && !viewList.get(i).get("mid").equals("")) {
					String ID = viewList.get(i).get("mid").toString();
					if (ID.equals(mid)) {
						if (tablayout != null) {
							// position is cast to Integer, so the tab layout must store it as a
							// boxed Integer; the entry's image and text views are passed back so
							// the tab can restyle them.
							tablayout.setTabSelection((Integer) viewList.get(i).get("position"), ID, (ImageView) viewList.get(i).get("imageview"), (TextView) viewList.get(i).get("textView"));
						}
						break;
					}
				}
			}
		}
		if (viewList != null && viewList.size() != 0) {
			PreferenceHelper.getMyPreference().getEditor().putString("enter_home_page_mid", "").commit();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private Handler handlerAD = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// Countdown tick. Starting from time = 4, the ticks give 3, 2 and 1, and each
					// of these updates the label and queues another tick a second later. The tick
					// that reaches 0 hides the splash and, unless a popup advert is already shown,
					// requests one. A time of -1 from skipping makes a queued tick do nothing.
					if (time >= 0) {
						time--;
						if (time <= 0) {
							myImage.setVisibility(View.GONE);
							if (!have_AdsBarrage) {
								getAdvertiData();
							}
							return;
						}
						// stopThread ends the chain after onDestroy; the label is updated only
						// while the chain continues.
						if (!stopThread) {
							handlerAD.sendEmptyMessageDelayed(1, 1000);
							btn_skip_ad.setText(String.format(getResources().getString(R.string.the_skip_ad), time));
						}
					}
					break;
				case 2:
					// Setting time to -1 makes any tick still queued fall through without
					// rescheduling or requesting the advert a second time.
					time = -1;
					myImage.setVisibility(View.GONE);
					if (!have_AdsBarrage) {
						getAdvertiData();
					}
					break;
			}
		}

	};

	/**
	 * 获取广告
	 */
	public void getAdvertiData() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Request for HttpURL.Interface26 with type 4. The shared parameters from HttpRequest are
		// merged after type, and interface is put last so that it replaces any interface key among
		// them.
		map.put("type", "4");
		map.putAll(HttpRequest.getRequestParameters());
		map.put("interface", HttpURL.Interface26);
		String REQUEST_JSON = JsonHelper.toJson(map);
		final PublicGetMapTask task = new PublicGetMapTask("", HomeActivity.this, null, REQUEST_JSON);
		task.execute(new TaskCallback[]{new TaskCallback() {

			@Override
			public void onSucceed() {
				// Only code 1000 with a non-empty result map is used. Each field defaults to empty
				// or 0 when missing, and adjump goes through Float, so "2.0" yields 2. Without a
				// src no dialog appears and have_AdsBarrage stays false, so the countdown end may
				// request again.
				if (task.code == 1000 && task.mapLIST != null && task.mapLIST.size() != 0) {
					String src = "";
					if (task.mapLIST.get("src") != null && !task.mapLIST.get("src").equals("")) {
						src = task.mapLIST.get("src").toString();
					}
					int adjump = 0;
					if (task.mapLIST.get("adjump") != null && !task.mapLIST.get("adjump").equals("")) {
						adjump = (int) Float.parseFloat(task.mapLIST.get("adjump").toString());
					}
					String link = "";
					if (task.mapLIST.get("link") != null && !task.mapLIST.get("link").equals("")) {
						link = task.mapLIST.get("link").toString();
					}
					String aid = "";
					if (task.mapLIST.get("aid") != null && !task.mapLIST.get("aid").equals("")) {
						aid = task.mapLIST.get("aid").toString();
					}
					String sid = "";
					if (task.mapLIST.get("sid") != null && !task.mapLIST.get("sid").equals("")) {
						sid = task.mapLIST.get("sid").toString();
					}
					if (src != null && !src.equals("")) {
						showAdvertiDialog(HomeActivity.this, src, adjump, link, aid, sid);
					}
				}
			}

			@Override
			public void onFailed() {

			}
		}});
	}

	/**
	 * 获取首页分类
	 */
	public void getHomeDataList(String message, ViewGroup rootView, boolean showLoadingView) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.putAll(HttpRequest.getRequestParameters());
		map.put("interface", HttpURL.Interface2);
		String REQUEST_JSON = JsonHelper.toJson(map);
		final GetHomeDataListTask task = new GetHomeDataListTask(message, HomeActivity.this, rootView, REQUEST_JSON, showLoadingView);
		task.execute(new TaskCallback[]{new TaskCallback() {

			@Override
			public void onSucceed() {
				// The countdown starts on every response, even one with an error code, so the
				// splash is dismissed after the first load attempt.
				handlerAD.sendEmptyMessage(1);
				if (task.code == 1000 && task.Home_LIST != null && task.Home_LIST.size() != 0) {
					HomeData_LIST = task.Home_LIST;//分类数据
					if (tablayout != null) {
						String key = PreferenceHelper.getMyPreference().getSetting().getString("userGroup", "");
						// setPosition builds the tabs and fills viewList. That is why
						// selectStoredCategory runs right after it: an id stored before the tabs
						// existed is applied and cleared now.
						tablayout.setPosition(fragmentManager, task.Home_LIST, viewList, false, key);
					}
					selectStoredCategory();
					// Without a splash image nothing else would request the popup advert soon, so
					// it is requested at once. With a splash image, the request waits for the
					// countdown's end or the skip button.
					if (!have_ads && !have_AdsBarrage) { //显示首页广告
						getAdvertiData();
					}
				} else {
					Toast toast = Toast.makeText(HomeActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT);
					if(!(toast instanceof Toast)){
						toast.show();
					}else{
						VdsAgent.showToast(toast);
					}
				}
			}

			@Override
			public void onFailed() {
				//广告倒计时
				handlerAD.sendEmptyMessage(1);
				Toast toast = Toast.makeText(HomeActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT);
				if(!(toast instanceof Toast)){
					toast.show();
				}else{
					VdsAgent.showToast(toast);
				}
				//设置无网络模式
				UnNetWork mUnNetWork = new UnNetWork();
				// Offline mode receives the last successful list, which is null unless an earlier
				// load on this screen succeeded.
				mUnNetWork.setNetWorkParameter(null, R.id.home_layout, HomeData_LIST, 1);
			}

		}});
	}

	/**
	 * 获取支付方式
	 */
	public void getPayWay() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("type", "1");
		map.putAll(HttpRequest.getRequestParameters());
		map.put("interface", HttpURL.Interface47);
		String REQUEST_JSON = JsonHelper.toJson(map);
		final PublicGetMapTask task = new PublicGetMapTask("", HomeActivity.this, null, REQUEST_JSON);
		task.execute(new TaskCallback[]{new TaskCallback() {

			@Override
			public void onSucceed() {
				// The payment keys are stored under wxappid and wxappsecret only when both wei_id
				// and wei_secret are non-empty; otherwise the values stored earlier remain.
				if (task.code == 1000 && task.mapLIST != null && task.mapLIST.size() != 0) {
					if (task.mapLIST.get("wei_id") != null && !task.mapLIST.get("wei_id").equals("") && task.mapLIST.get("wei_secret") != null && !task.mapLIST.get("wei_secret").equals("")) {
						String wei_id = task.mapLIST.get("wei_id").toString();
						String wei_secret = task.mapLIST.get("wei_secret").toString();
						PreferenceHelper.getMyPreference().getEditor().putString("wxappid", wei_id).commit();
						PreferenceHelper.getMyPreference().getEditor().putString("wxappsecret", wei_secret).commit();
					}
				}
			}

			@Override
			public void onFailed() {
			}

		}});
	}

	/**
	 * 获取商城功能
	 */
	public void getFunction() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("mid", "64");
		map.putAll(HttpRequest.getRequestParameters());
		map.put("interface", HttpURL.Interface74);
		String REQUEST_JSON = JsonHelper.toJson(map);
		final PublicGetTask task = new PublicGetTask("", HomeActivity.this, null, REQUEST_JSON);
		task.execute(new TaskCallback[]{new TaskCallback() {

			@Override
			public void onSucceed() {
				// ShortMessage is true only for code 1000. Any other code, or a failed request,
				// stores false, so the flag follows the latest reply.
				if (task.code == 1000) {
					PreferenceHelper.getMyPreference().getEditor().putBoolean("ShortMessage", true).commit();
				} else {
					PreferenceHelper.getMyPreference().getEditor().putBoolean("ShortMessage", false).commit();
				}
			}

			@Override
			public void onFailed() {
				PreferenceHelper.getMyPreference().getEditor().putBoolean("ShortMessage", false).commit();
			}
		}});
	}

	/************************************************** 极光推送&start ***********************************************************************************************************/
	private MessageReceiver mMessageReceiver;
	/**
	 * Queue for push registration: message 1001 sets the alias carried in msg.obj, and message
	 * 1002 sets the tag set. Each routes its result to the matching callback below, which may post
	 * the same message again.
	 */
	private final Handler JPushHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1001:
					JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
					break;
				case 1002:
					JPushInterface.setAliasAndTags(getApplicationContext(), null, (Set<String>) msg.obj, mTagsCallback);
					break;
			}
		}

	};
	/**
	 * Result 0 saves the current user's token as JPush_token, built the same way as in onResume
	 * when UID is 418, so onResume can skip an unchanged alias. Result 6002 resends the same alias
	 * through JPushHandler after 60 seconds if the device is connected. Other codes are ignored.
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
				case 0:
					if (Constant.UID == 418) {
						String token = "";
						if (Database.USER_MAP.get("token") != null && Database.USER_MAP.get("status") != null) {
							token = Database.USER_MAP.get("token") + "qmhhr" + Database.USER_MAP.get("status");
						}
						if (!token.equals("")) {
							PreferenceHelper.getMyPreference().getEditor().putString("JPush_token", token).commit();
						}
					} else {
						if (Database.USER_MAP != null && !Database.USER_MAP.equals("")) {
							if (Database.USER_MAP.get("token") != null && !Database.USER_MAP.get("token").equals("")) {
								PreferenceHelper.getMyPreference().getEditor().putString("JPush_token", Database.USER_MAP.get("token")).commit();
							}
						}
					}
					break;
				case 6002:
					if (ExampleUtil.isConnected(getApplicationContext())) {
						JPushHandler.sendMessageDelayed(JPushHandler.obtainMessage(1001, alias), 1000 * 60);
					}
					break;
				default:
			}
		}
	};
	/**
	 * Same pattern for tags: result 0 saves the user's tag as JPush_tag, and result 6002 requeues
	 * the same tag set after 60 seconds when connected.
	 */
	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
				case 0:
					if (Database.USER_MAP != null && !Database.USER_MAP.equals("")) {
						if (Database.USER_MAP.get("tag") != null && !Database.USER_MAP.get("tag").equals("")) {
							PreferenceHelper.getMyPreference().getEditor().putString("JPush_tag", Database.USER_MAP.get("tag")).commit();
						}
					}
					break;
				case 6002:
					if (ExampleUtil.isConnected(getApplicationContext())) {
						JPushHandler.sendMessageDelayed(JPushHandler.obtainMessage(1002, tags), 1000 * 60);
					}
					break;
				default:
			}
		}
	};

	/**
	 * 注册极光推送消息广播
	 */
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// Registered at the highest priority for the custom message action; the receiver lives
		// from onCreate until onDestroy unregisters it.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
		registerReceiver(mMessageReceiver, filter);
	}

	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Builds a text from the broadcast's message, plus its extras when they are not empty.
			if ("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION".equals(intent.getAction())) {
				String messge = intent.getStringExtra("message");
				String extras = intent.getStringExtra("extras");
				StringBuilder showMsg = new StringBuilder();
				showMsg.append("message : " + messge + "\n");
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append("extras : " + extras + "\n");
				}
			}
		}
	}

	/**
	 * 展示广告
	 */
	public void showAdvertiDialog(Context context, String url, final int adjump, final String link, final String adid, final String sid) {
		// Set before the dialog opens, so a countdown ending while the dialog is open does not
		// request another advert.
		have_AdsBarrage = true;
		AdvertiBarrageDialog.Builder builder = new AdvertiBarrageDialog.Builder(this);
		builder.setPic(url);
		//设置确定按钮
		builder.setPositiveButton(getResources().getString(R.string.order_dialog_btn), new android.content.DialogInterface.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(DialogInterface dialog, int which) {
				VdsAgent.onClick(this, dialog, which);
				dialog.dismiss();
			}
		});
		//设置取消按钮
		builder.setNegativeButton(getResources().getString(R.string.order_dialog_btn2), new android.content.DialogInterface.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(DialogInterface dialog, int which) {
				VdsAgent.onClick(this, dialog, which);
				dialog.dismiss();
				// Only this second button follows the advert's target, using the adjump type,
				// link, advert id and sid that came with it; the first button only closes the
				// dialog.
				AdverJumpUtils.ADJump(context, adjump, link, home_layout, adid, sid);
			}

		});
		builder.create().show();
	}

}
