/*
 * Shows a shop home page picked by a suid. onCreate saves the suid and a true "HomeShopActivity"
 * flag in shared preferences, then requests the page's data list. On success it hands the list and
 * viewList to the tab layout, then selects any tab whose mid was saved in preferences. onResume
 * runs that same tab selection again, and onPause sets the flags back to false and empty. The
 * static suid is shared by all instances: toActivity sets it before the new instance starts.
 */
package com.belrerel.store.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.common.util.PreferenceHelper;
import com.belrerel.store.common.util.UnNetWork;
import com.belrerel.store.constant.ActivityCollector;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.GetHomeDataListTask;
import com.belrerel.store.sdk.ksyunplayer.KSYunMediaPlayer;
import com.belrerel.store.ui.view.ColumnViewHomeTablayout;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeShopActivity extends BaseFragmentActivity implements View.OnClickListener {
	/**
	 * onCreate overwrites this only when the intent carries a non-null "suid" extra; otherwise the
	 * value last set by toActivity or an earlier instance stays in place.
	 */
	public static String suid = "";// 用于获取此页面node的信息以及数据列表的独一无二的参数
	/**
	 * Handed to tablayout.setPosition; selectStoredCategory reads each entry's "mid", "position",
	 * "imageview" and "textView" keys from it.
	 */
	public List<HashMap<String, Object>> viewList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Reset to null in onCreate and replaced only by a successful, non-empty response, so the
	 * failure path sees null unless an earlier load in this instance succeeded.
	 */
	private ArrayList<LinkedHashTreeMap<String, Object>> HomeData_LIST = null;
	private FragmentManager fragmentManager;
	private ColumnViewHomeTablayout tablayout;

	/**
	 * Must run after setContentView and before getHomeDataList, because onSucceed and
	 * selectStoredCategory skip the tab work while tablayout is null.
	 */
	private void InitTextView(){
		fragmentManager = getSupportFragmentManager();
		tablayout = (ColumnViewHomeTablayout) findViewById(R.id.tablayout);
	}

	/**
	 * suid:从上一个界面传递过来的所需的参数
	 */
	public static void toActivity(Context context, String suid) {
		// The static field is set along with the extra, so the value can be read before the new
		// instance's onCreate runs.
		HomeShopActivity.suid = suid;
		Intent intent = new Intent(context, HomeShopActivity.class);
		intent.putExtra("suid", suid);
		context.startActivity(intent);
	}

	/**
	 *
	 * 从网络请求获取首页数据list列表
	 */
	public void getHomeDataList(final String suid, final String loadingMessage, final ViewGroup parentView, final boolean navigation) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("suid", suid);
		// putAll runs after the suid is put, so a "suid" key among the common parameters would
		// replace the caller's value; the interface key is put last and cannot be replaced.
		params.putAll(HttpRequest.getRequestParameters());
		params.put("interface", HttpURL.Interface109);
		final String requestData = JsonHelper.toJson(params);
		GetHomeDataListTask task = new GetHomeDataListTask(loadingMessage, this, parentView, requestData, navigation);
		task.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				// Success needs code 1000 and a non-empty list; code 1000 with an empty list takes
				// the failure-toast path and leaves HomeData_LIST and the tabs unchanged.
				if (task.code == 1000 && task.Home_LIST != null && task.Home_LIST.size() != 0) {
					HomeData_LIST = task.Home_LIST;
					if (tablayout != null) {
						//传入用户的分组
						String userGroup = PreferenceHelper.getMyPreference().getSetting().getString("userGroup","");
						tablayout.setPosition(fragmentManager, task.Home_LIST, viewList,true,userGroup);
					}
					// Runs after the tabs are built, so a mid that was saved before the data
					// arrived can still be selected.
					selectStoredCategory();
				} else {
					Toast toast = Toast.makeText(HomeShopActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT);
					if (!(toast instanceof Toast)) {
						toast.show();
					} else {
						VdsAgent.showToast(toast);
					}
				}
			}

			@Override
			public void onFailed() {
				Toast toast = Toast.makeText(HomeShopActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT);
				if (!(toast instanceof Toast)) {
					toast.show();
				} else {
					VdsAgent.showToast(toast);
				}
				/**
				 * 设置无网络和服务器异常时界面
				 */
				UnNetWork unnetwork = new UnNetWork();
				// HomeData_LIST here is whatever the last successful load stored, or null if none
				// did.
				unnetwork.setNetWorkParameter(null, R.id.home_layout, HomeData_LIST, 1);
			}
		});
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		// onStart sets this again, so it points to this instance each time the page becomes
		// visible.
		ActivityCollector.activityPre = this;
		HomeData_LIST = null;
		if (getIntent().getStringExtra("suid") != null) {
			suid = getIntent().getStringExtra("suid");
		}
		this.InitTextView();
		//记录当前页面是否活着
		PreferenceHelper.getMyPreference().getEditor().putBoolean("HomeShopActivity", true).commit();
		//记录当前页面的suid
		PreferenceHelper.getMyPreference().getEditor().putString("HomeShop_suid", suid).commit();
		// The request is started with home_layout as its parent view and navigation set to false.
		getHomeDataList(suid, getResources().getString(R.string.please_later), (ViewGroup) findViewById(R.id.home_layout), false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		//记录当前页面是否活着
		PreferenceHelper.getMyPreference().getEditor().putBoolean("HomeShopActivity", false).commit();
		//记录当前页面的suid
		PreferenceHelper.getMyPreference().getEditor().putString("HomeShop_suid", "").commit();
		KSYunMediaPlayer.releaseAllVideos();
	}

	@Override
	protected void onResume() {
		super.onResume();
		//记录当前页面是否活着
		PreferenceHelper.getMyPreference().getEditor().putBoolean("HomeShopActivity", true).commit();
		//记录当前页面的suid
		PreferenceHelper.getMyPreference().getEditor().putString("HomeShop_suid", suid).commit();
		// Before the first load succeeds viewList is empty, so nothing is selected and the saved
		// mid is kept for onSucceed to use.
		selectStoredCategory();
	}

	/**
	 *
	 * 根据保存的mid选中对应的标签，然后清除保存的mid
	 */
	private void selectStoredCategory() {
		// Example: if "7" is saved and viewList holds an entry with mid "7" at position 2,
		// setTabSelection(2, "7", …) runs and the loop stops at that first match.
		String enter_home_page_mid = PreferenceHelper.getMyPreference().getSetting().getString("enter_home_page_mid","");
		if (enter_home_page_mid != null && !enter_home_page_mid.equals("")){
			if ((viewList != null && !viewList.equals("") && viewList.size() != 0)){
				for (int i = 0;i< viewList.size();i++){
					// mid is compared through toString, so a non-String value such as Integer 7
					// still matches the saved "7".
					if ((viewList.get(i).get("mid") != null && !viewList.get(i).get("mid").equals(""))){
						String mid = viewList.get(i).get("mid").toString();
						if (mid.equals(enter_home_page_mid)){
							if (tablayout != null){
								tablayout.setTabSelection((Integer) viewList.get(i).get("position"),mid,(ImageView) viewList.get(i).get("imageview"),(TextView) viewList.get(i).get("textView"));
							}
							break;
						}
					}
				}
			}
		}
		// The saved mid is cleared whenever tabs exist, even if no entry matched it; while
		// viewList is empty it is kept.
		if (viewList != null && viewList.size() != 0) {
			PreferenceHelper.getMyPreference().getEditor().putString("enter_home_page_mid", "").commit();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityCollector.activityPre = this;
	}
}
