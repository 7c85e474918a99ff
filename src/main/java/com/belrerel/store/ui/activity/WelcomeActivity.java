/*
 * Runs the app's start screen: it sets the background, shows a four-page guide once per version
 * name, logs in with saved credentials, and fetches ads, shop-input data and update info on a
 * worker thread. An update response with code 5002 or 5001 shows an upgrade dialog, and `handler`
 * reports download and install progress into it. Every other outcome goes through `welcomeToHome`,
 * which, when no guide is showing, posts message 1 to `handler_lay` after one second.
 * `handler_lay` holds navigation while a code-418 login is pending, and `onLoginDone` re-posts the
 * message so the start screen is left once, to home or supplier login.
 */
package com.belrerel.store.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrerel.store.common.update.UPVersion;
import com.belrerel.store.common.update.UpdateUtil;
import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.common.util.EncodeUtils;
import com.belrerel.store.common.util.GPSUtil;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.common.util.PreferenceHelper;
import com.belrerel.store.constant.Constant;
import com.belrerel.store.constant.Database;
import com.belrerel.store.constant.MobileParameterData;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.LoginTask;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.supplier.LoginSupplierActivity;
import com.belrerel.store.ui.dialog.UpgradePromptDialog;
import com.belrerel.store.ui.fragment.GuideFragment;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 欢迎界面
 */
@SuppressLint("HandlerLeak") public class WelcomeActivity extends BaseFragmentActivity {

	/**
	 * Root layout. Its background is a user-chosen bitmap or the default drawable; the TW locale
	 * forces the default.
	 */
	private RelativeLayout welcome_layout;
	/**
	 * Saved credentials read in onCreate. If either is empty, startLogoAnim skips the automatic
	 * login.
	 */
	private String phone, pwd;
	// 更新对话框
	private UpgradePromptDialog.Builder builder;
	/**
	 * The progress views and button belong to dialog_lay, which is inflated once in onCreate and
	 * shared by both upgrade dialogs and `handler`.
	 */
	private ProgressBar my_progress;
	private View dialog_lay;
	private Button update_btn;
	private LinearLayout my_progress_lay;
	private TextView my_progress_text;
	/**
	 * Created by welcomeToHome as a daemon timer and cancelled when handler_lay first navigates.
	 */
	private Timer timer;
	private ViewPager welcome_page;
	private TextView the_comeon;
	/**
	 * True when the guide was already seen for this version name; while false, welcomeToHome
	 * schedules nothing and only the_comeon leaves the screen.
	 */
	private boolean guidePage_bool = true;

	private FragmentListAdapter adapter;
	private List<Fragment> fragments;

	/**
	 * Deep-link values copied from the launch intent and passed to HomeActivity as extras; they
	 * stay empty without a matching link.
	 */
	private String from = "", type = "", link = "";

	private String sid = "";

	/**
	 * Set true only after a login that returns code 1000 with a non-empty token; with UID 418 it
	 * decides between supplier login and home. Volatile because a task callback writes it and the
	 * UI thread reads it.
	 */
	private volatile boolean loginIF = false;

	/**
	 * True only while a UID 418 login runs; handler_lay refuses to navigate until onLoginDone
	 * clears it.
	 */
	private volatile boolean loginPending = false;

	/**
	 * Records that the one-second timer message arrived, so onLoginDone knows it must re-post the
	 * message that was held back.
	 */
	private volatile boolean timerFired = false;

	/**
	 * Guards against a second launch when both the timer and onLoginDone deliver message 1.
	 */
	private boolean homeStarted = false;

	/**
	 * Bound to the main thread because field initializers run during construction. It receives
	 * what 0–4 from UpdateUtil's download and from onActivityResult; each message first swaps the
	 * upgrade button for the progress area.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			update_btn.setVisibility(View.GONE);
			my_progress_lay.setVisibility(View.VISIBLE);
			my_progress.setVisibility(View.INVISIBLE);
			switch (msg.what) {
			case 0:// 下載中
				my_progress.setVisibility(View.VISIBLE);
				// A "0" or missing percentage leaves the bar as it was; otherwise the text is
				// parsed as an integer percent.
				if (msg != null && msg.obj != null && !msg.obj.equals("0")) {
					String val = msg.obj.toString();
					if (val != null && !val.equals("")) {
						int prog = Integer.valueOf(val);
						my_progress.setProgress(prog);
						// Secondary progress is one and a half times the value with integer
						// division, e.g. 41 gives 41 + 20 = 61.
						my_progress.setSecondaryProgress(prog + prog / 2);
						my_progress_text.setText(getResources().getString(R.string.download_the_update) + "：" + val + "%");
					}
				}
				// The content view is set on the builder again after each change to the shared
				// dialog layout.
				builder.setContentView(dialog_lay);
				break;
			case 1:// 下載完成
				my_progress_text.setText(getResources().getString(R.string.download_complete));
				builder.setContentView(dialog_lay);
				break;
			case 2:// 下載失敗
				my_progress_text.setText(getResources().getString(R.string.download_failed) + " ！");
				builder.setContentView(dialog_lay);
				break;
			case 3:// 安裝
				my_progress_text.setText(getResources().getString(R.string.download_complete));
				builder.setContentView(dialog_lay);
				// Install messages carry the downloaded File; request code 2 is the one
				// onActivityResult matches.
				if (msg != null && msg.obj != null && !msg.obj.equals("")) {
					File file = (File) msg.obj;
					Intent mintent = ActivityUtils.getInstallIntent(file);
					startActivityForResult(mintent, 2);
				}
				break;
			case 4:// 安裝失敗
				my_progress_text.setText(getResources().getString(R.string.installation_failed) + " ！");
				builder.setContentView(dialog_lay);
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Maps the locale country to Database.LANGUAGE, with GB stored as "UK". Any other country
	 * leaves the previous value unchanged, and the result is returned.
	 */
	private String getLanguageEnv() {
		if (getResources().getConfiguration().locale.getCountry().equals("CN")) {
			Database.LANGUAGE = "CN";
		} else if (getResources().getConfiguration().locale.getCountry().equals("TW")) {
			Database.LANGUAGE = "TW";
		} else if (getResources().getConfiguration().locale.getCountry().equals("GB")) {
			Database.LANGUAGE = "UK";
		} else if (getResources().getConfiguration().locale.getCountry().equals("US")) {
			Database.LANGUAGE = "US";
		}
		return Database.LANGUAGE;
	}

	/**
	 * 功能：初始化ViewPagerAdapter
	 */
	private void initPageAdapter() {
		// Rebuilds the fragment list with one GuideFragment per drawable, four pages in all.
		if (fragments != null)
			fragments = null;
		fragments = new ArrayList<>();
		int[] pagers = { R.drawable.guide_page_1, R.drawable.guide_page_2, R.drawable.guide_page_3, R.drawable.guide_page_4, };
		for (int i = 0; i < pagers.length; i++) {
			Fragment fragment = GuideFragment.newInstance(pagers[i]);
			fragments.add(fragment);
		}
		adapter = new FragmentListAdapter(getSupportFragmentManager(), fragments);
		// Keeps up to two pages on each side of the current one alive.
		welcome_page.setOffscreenPageLimit(2);
		welcome_page.setAdapter(adapter);
		welcome_page.addOnPageChangeListener(new PageScrollListener());
	}

	/**
	 * Serves the fragments by position from the list handed in.
	 */
	private class FragmentListAdapter extends FragmentPagerAdapter {

		private List<Fragment> fragments;

		public FragmentListAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int i) {
			return fragments.get(i);
		}
	}

	/**
	 * Shows the_comeon only on the last guide page and hides it on the others.
	 */
	private final class PageScrollListener implements ViewPager.OnPageChangeListener {
		int scrollState;

		@Override
		public void onPageScrollStateChanged(int state) {
			this.scrollState = state;
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// arg0 is the left-most visible page, so dragging back from the last page (index 3)
			// makes it 2 and hides the button at once.
			if (arg0 == welcome_page.getAdapter().getCount() - 1) {
				the_comeon.setVisibility(View.VISIBLE);
			} else {
				the_comeon.setVisibility(View.GONE);
			}
		}

		@Override
		public void onPageSelected(int pos) {
			if (pos == welcome_page.getAdapter().getCount() - 1) {
				the_comeon.setVisibility(View.VISIBLE);
			} else {
				the_comeon.setVisibility(View.GONE);
			}
		}
	}

	/***
	 * 获取用户指定的背景设置,默认是图片 true 则不改变原背景
	 * 
	 */
	public static boolean setSDCardBitmap(View vs, Context context) {
		boolean background = true;
		// 同步设置自定义背景
		String picfilePath = PreferenceHelper.getMyPreference().getSetting().getString("picfilePath", "");
		if (picfilePath != null && !picfilePath.equals("")) {
			File bgfile = new File(picfilePath);
			if (bgfile != null && bgfile.exists()) {
				Bitmap bgBitmap = BitmapFactory.decodeFile(bgfile.toString());
				if (vs != null && bgBitmap != null) {
					vs.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bgBitmap));
					background = false;
				}
			}
		}
		return background;
	}

	/**
	 * Request code 2 is the install intent from `handler` case 3. On return, whatever the
	 * resultCode, message 4 is posted and the installation-failed text is shown.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 2:
			Message msg = new Message();
			msg.what = 4;
			handler.sendMessage(msg);
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.welcom);
		welcome_layout = (RelativeLayout) findViewById(R.id.welcome_layout);
		welcome_page = (ViewPager) findViewById(R.id.welcome_page);
		the_comeon = (TextView) findViewById(R.id.the_comeon);
		boolean background = setSDCardBitmap(welcome_layout, this);
		if (background) {
			welcome_layout.setBackgroundResource(R.drawable.welcome_icon);
		}
		String GuidePage = PreferenceHelper.getMyPreference().getSetting().getString("GuidePage", "");
		// The guide appears whenever the stored value differs from the current version name, so
		// each new version name shows it once. Clicking the_comeon stores the value.
		if (!GuidePage.equals(Constant.VERSIONNAME)) {
			welcome_page.setVisibility(View.VISIBLE);
			the_comeon.setVisibility(View.GONE);
			guidePage_bool = false;
			initPageAdapter();
		} else {
			guidePage_bool = true;
		}
		getLanguageEnv();
		if (Database.LANGUAGE != null && !Database.LANGUAGE.equals("")) {
			// The TW locale replaces any custom background with the default drawable.
			if (Database.LANGUAGE.equals("TW")) {
				welcome_layout.setBackgroundResource(R.drawable.welcome_icon);
			}
		}
		phone = PreferenceHelper.getMyPreference().getSetting().getString("phone_account", "");
		pwd = PreferenceHelper.getMyPreference().getSetting().getString("pwd_account", "");
		// Writes back the values just read, so a missing key is stored as an empty string.
		PreferenceHelper.getMyPreference().getEditor().putString("phone_account", phone).commit();
		PreferenceHelper.getMyPreference().getEditor().putString("pwd_account", pwd).commit();
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent so the same view can be handed to UpgradePromptDialog.Builder
		// later.
		dialog_lay = inflater.inflate(R.layout.dialog_upgrade_layout, null);
		update_btn = (Button) dialog_lay.findViewById(R.id.positiveButton);
		my_progress_lay = (LinearLayout) dialog_lay.findViewById(R.id.my_progress_lay);
		my_progress = (ProgressBar) dialog_lay.findViewById(R.id.my_progress);
		my_progress_text = (TextView) dialog_lay.findViewById(R.id.my_progress_text);

		// Marks the guide as seen for this version and navigates at once. It does not wait for
		// loginPending or set homeStarted as handler_lay does.
		the_comeon.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				ServiceUtils.ButtonClickZoomInAnimation(v, 0.95f);
				PreferenceHelper.getMyPreference().getEditor().putString("GuidePage", Constant.VERSIONNAME).commit();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Intent getIntent = getIntent();
						String scheme = getIntent.getScheme();
						Uri uri = getIntent.getData();
						// A deep link counts only with scheme "qmhhrlsd" and a host equal to the
						// package name. Absent query parameters come back null, so the extras can
						// be null.
						if (scheme != null && scheme.equals("qmhhrlsd")) {
							if (uri != null) {
								String host = uri.getHost();
								String packageNames = ActivityUtils.getPackageNames();
								if (host != null && host.equals(packageNames)) {
									from = "urlToApp";
									type = uri.getQueryParameter("type");
									link = uri.getQueryParameter("link");
									sid = uri.getQueryParameter("sid");
									PreferenceHelper.getMyPreference().getEditor().putBoolean("urltoapp", true).commit();
								}
							}
						}
						// With UID 418, an unsuccessful or unfinished login sends the user to
						// supplier login; other UIDs go home whatever the login result.
						if (!loginIF && Constant.UID == 418) {
							Intent intent = new Intent(WelcomeActivity.this, LoginSupplierActivity.class);
							startActivity(intent);
						} else {
							Intent intent = new Intent();
							intent.setClass(WelcomeActivity.this, HomeActivity.class);
							PreferenceHelper.getMyPreference().getEditor().putString("enter_home_page_mid", "1").commit();
							intent.putExtra("from", from);// 从哪个界面进去首页的
							intent.putExtra("type", type);
							intent.putExtra("link", link);
							intent.putExtra("sid", sid);
							startActivity(intent);
						}
						finishSelf();
					}
				});
			}
		});

		startLogoAnim();
	}

	/**
	 * 按下返回键时直接结束进程
	 */
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// Back ends the whole process with System.exit instead of just finishing the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			System.exit(0);
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Everything runs on one new thread: the location setup (whose callbacks do nothing), then
	 * ads, shop input and the update check, in that order. Each fetch is stored in preferences, or
	 * an empty string is stored when it returns nothing.
	 */
	public void request() {
		new Thread() {
			public void run() {
				new GPSUtil().initLocation(WelcomeActivity.this, new TaskCallback() {

					@Override
					public void onSucceed() {

					}

					@Override
					public void onFailed() {

					}
				});
				// 拉广告
				String guang_ao = HttpRequest.getHomepageAds();
				if (guang_ao != null && !guang_ao.equals("") && guang_ao.length() != 0) {
					PreferenceHelper.getMyPreference().getEditor().putString("guang_gao", guang_ao).commit();
				} else {
					PreferenceHelper.getMyPreference().getEditor().putString("guang_gao", "").commit();
				}

				// 拉取验证方式
				String shop_Bece = HttpRequest.getShopInput();
				if (shop_Bece != null && !shop_Bece.equals("") && shop_Bece.length() != 0) {
					PreferenceHelper.getMyPreference().getEditor().putString("ShopInput", shop_Bece).commit();
				} else {
					PreferenceHelper.getMyPreference().getEditor().putString("ShopInput", "").commit();
				}

				// 拉更新
				String newResult = UpdateUtil.checkNewVersion();
				if (newResult != null && !newResult.equals("") && newResult.length() != 0) {
					// Gson parses JSON numbers into this Object map as Double, which is why the
					// codes below go through Double.valueOf.
					HashMap<String, Object> map = JsonHelper.fromJson(newResult, new TypeToken<HashMap<String, Object>>() {
					});
					if (map != null) {
						try {
							if (!map.equals("")) {
								// Stores reCode when present. Tapping the upgrade button clears
								// it.
								if (map.get("reCode") != null && !map.get("reCode").equals("")) {
									String reCode = map.get("reCode").toString();
									PreferenceHelper.getMyPreference().getEditor().putString("reCode", reCode).commit();
								}
							}
						} catch (Exception e) {

						}
					}
					LinkedHashTreeMap<String, String> newResultMap = null;
					if (map != null && !map.equals("")) {
						if (map.get("result") != null && !map.get("result").equals("")) {
							newResultMap = (LinkedHashTreeMap<String, String>) map.get("result");
						}
					}
					// 5002: 取消后继续进入首页; 5001: 取消后退出应用
					if (map != null && !map.equals("")) {
						if (map.get("code") != null && !map.get("code").equals("")) {
							// A code arrives as text like "5002.0"; Double.valueOf(...).intValue()
							// turns it into 5002.
							if (Double.valueOf(map.get("code").toString()).intValue() == 5002) {
								if (newResultMap != null && !newResultMap.equals("")) {
									if (newResultMap.get("updateUrl") != null && !newResultMap.get("updateUrl").equals("")) {
										// APPURL
										String appurl = newResultMap.get("updateUrl").toString();
										PreferenceHelper.getMyPreference().getEditor().putString("APPURL", appurl).commit();
										// Static UPVersion fields hold the offered version, URL
										// and description; the positive button reads
										// UPVersion.url.
										UPVersion.versionName = (String) newResultMap.get("updateVersion");
										UPVersion.url = (String) newResultMap.get("updateUrl");
										UPVersion.info = (String) newResultMap.get("updateContent");
										// The builder is created on the worker thread and kept in
										// a field so `handler` can set its content view again;
										// only create().show() is posted to the UI thread.
										builder = new UpgradePromptDialog.Builder(WelcomeActivity.this);
										builder.setContentView(dialog_lay);
										builder.setTitle(getResources().getString(R.string.version_update));
										builder.setUpgrade(5002);
										// Not cancelable, so only the two buttons can close the
										// dialog.
										builder.setCancelable(false);
										builder.setMessage(UPVersion.info);
										builder.setPositiveButton(getResources().getString(R.string.go_upgrade), new DialogInterface.OnClickListener() {
											@Override
											@Instrumented
											public void onClick(DialogInterface dialog, int which) {
												VdsAgent.onClick(this, dialog, which);
												PreferenceHelper.getMyPreference().getEditor().putString("reCode", "").commit();
												// The download reports its progress and the install
												// step back through `handler`.
												UpdateUtil.downLoadNewVesionApk(WelcomeActivity.this, UPVersion.url, handler);
											}
										});
										builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
											@Override
											@Instrumented
											public void onClick(DialogInterface dialog, int which) {
												VdsAgent.onClick(this, dialog, which);
												dialog.dismiss();
												// Cancelling a 5002 update continues startup;
												// welcomeToHome schedules nothing if the guide is
												// showing.
												welcomeToHome();
											}
										});
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												builder.create().show();
											}
										});
									} else {
										// Any missing field or unexpected code falls through to
										// welcomeToHome, so a bad update response still lets
										// startup go on.
										welcomeToHome();
									}
								} else {
									welcomeToHome();
								}
							} else if (Double.valueOf(map.get("code").toString()).intValue() == 5001) {
								if (newResultMap != null && !newResultMap.equals("") && newResultMap.get("updateUrl") != null && !newResultMap.get
										("updateUrl").equals("")) {// updateUrl
									String appurl = newResultMap.get("updateUrl").toString();
									PreferenceHelper.getMyPreference().getEditor().putString("APPURL", appurl).commit();
									UPVersion.versionName = (String) newResultMap.get("updateVersion");
									UPVersion.url = (String) newResultMap.get("updateUrl");
									UPVersion.info = (String) newResultMap.get("updateContent");
									builder = new UpgradePromptDialog.Builder(WelcomeActivity.this);
									builder.setContentView(dialog_lay);
									builder.setTitle(getResources().getString(R.string.version_update));
									builder.setUpgrade(5001);
									builder.setCancelable(false);
									builder.setMessage(UPVersion.info);
									builder.setPositiveButton(getResources().getString(R.string.go_upgrade), new DialogInterface.OnClickListener() {
										@Override
										@Instrumented
										public void onClick(DialogInterface dialog, int which) {
											VdsAgent.onClick(this, dialog, which);
											PreferenceHelper.getMyPreference().getEditor().putString("reCode", "").commit();
											UpdateUtil.downLoadNewVesionApk(WelcomeActivity.this, UPVersion.url, handler);
										}
									});
									builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
										@Override
										@Instrumented
										public void onClick(DialogInterface dialog, int which) {
											VdsAgent.onClick(this, dialog, which);
											dialog.dismiss();
											// Cancelling a 5001 update ends the process.
											System.exit(0);
										}
									});
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											builder.create().show();
										}
									});
								} else {
									welcomeToHome();
								}
							} else {
								welcomeToHome();
							}
						} else {
							welcomeToHome();
						}
					} else {
						welcomeToHome();
					}
				} else {
					welcomeToHome();
				}
			}
		}.start();
	}

	/**
	 * Clears the cached user map and starts the login only when both credentials are non-empty.
	 * request() runs in either case, so the login and the fetches run at the same time.
	 */
	public void startLogoAnim() {
		Database.USER_MAP = null;
		if (pwd.length() != 0 && phone.length() != 0) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// The password is sent as its MD5 hash together with the device info and the shared
			// request parameters.
			map.put("pwd", EncodeUtils.MD5(pwd));
			map.put("phoneInfo", MobileParameterData.getMobileDataInfo(WelcomeActivity.this).toString());
			map.putAll(HttpRequest.getRequestParameters());
			// UID 418 uses the manager login interface with a stored status (default 1) and the
			// phone as name; other UIDs send the phone to Interface3.
			if (Constant.UID == 418) {
				Database.version_type = PreferenceHelper.getMyPreference().getSetting().getInt("version_type", 1);
				map.put("status", Database.version_type);
				map.put("name", phone);
				map.put("interface", HttpURL.Interface_gmanagerlogin);
			} else {
				map.put("phone", phone);
				map.put("interface", HttpURL.Interface3);
			}
			String data = JsonHelper.toJson(map);
			LoginTask loginTask = new LoginTask("", WelcomeActivity.this, (ViewGroup) findViewById(R.id.welcome_layout), data, phone);
			// Only UID 418 waits for the login, since only that branch's navigation depends on
			// loginIF.
			loginPending = Constant.UID == 418;
			loginTask.execute(new TaskCallback() {
				@Override
				public void onSucceed() {
					// Success needs code 1000 and a non-empty token in Database.USER_MAP; the
					// credentials are then saved again.
					if (loginTask.code == 1000 && Database.USER_MAP != null && !Database.USER_MAP.equals("") && Database.USER_MAP.get("token") != null && !Database.USER_MAP.get(
							"token").equals("")) {
						loginIF = true;
						PreferenceHelper.getMyPreference().getEditor().putString("phone_account", phone).commit();
						PreferenceHelper.getMyPreference().getEditor().putString("pwd_account", pwd).commit();
					}
					// Called on both success and failure so loginPending is always released.
					onLoginDone();
				}

				@Override
				public void onFailed() {
					loginIF = false;
					onLoginDone();
				}
			});
		}
		request();
	}

	/**
	 * If the timer message came while the login was pending, handler_lay dropped it, so it is sent
	 * again here. If the timer has not fired yet, its later message does the navigation.
	 */
	private void onLoginDone() {
		loginPending = false;
		if (timerFired) {
			handler_lay.sendEmptyMessage(1);
		}
	}

	public void welcomeToHome() {
		// While the guide is shown no timer is scheduled, and the_comeon is the only way onward.
		if (guidePage_bool) {
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.what = 1;
					handler_lay.sendMessage(msg);
				}
			};
			// A daemon Timer fires once after 1000 ms and posts message 1. Each call creates a new
			// timer and overwrites the field.
			timer = new Timer(true);
			timer.schedule(task, 1000);// 1秒后执行
		}
	}

	/**
	 * Runs on the main thread, so the runOnUiThread block below executes at once inside
	 * handleMessage. Message 1 reads the deep link, chooses supplier login or home, and finishes
	 * the screen.
	 */
	private Handler handler_lay = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				timerFired = true;
				// timerFired is set before this check so that onLoginDone can re-post once the
				// login finishes; homeStarted stops a second launch.
				if (loginPending || homeStarted) {
					break;
				}
				homeStarted = true;
				// Stops the timer thread once navigation is certain.
				if (timer != null) {
					timer.cancel();
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// 入口方法
						Intent getIntent = getIntent();
						String scheme = getIntent.getScheme();
						Uri uri = getIntent.getData();
						if (scheme != null && scheme.equals("qmhhrlsd")) {
							if (uri != null) {
								String host = uri.getHost();
								String packageNames = ActivityUtils.getPackageNames();
								if (host != null && host.equals(packageNames)) {
									from = "urlToApp";
									type = uri.getQueryParameter("type");
									link = uri.getQueryParameter("link");
									sid = uri.getQueryParameter("sid");
									PreferenceHelper.getMyPreference().getEditor().putBoolean("urltoapp", true).commit();
								}
							}
						}
						if (!loginIF && Constant.UID == 418) {
							Intent intent = new Intent(WelcomeActivity.this, LoginSupplierActivity.class);
							startActivity(intent);
						} else {
							Intent intent = new Intent();
							intent.setClass(WelcomeActivity.this, HomeActivity.class);
							PreferenceHelper.getMyPreference().getEditor().putString("enter_home_page_mid", "1").commit();
							intent.putExtra("from", from);// 从哪个界面进去首页的
							intent.putExtra("type", type);
							intent.putExtra("link", link);
							intent.putExtra("sid", sid);
							startActivity(intent);
						}
						finishSelf();
					}
				});
				break;
			}
			super.handleMessage(msg);
		}

	};
}
