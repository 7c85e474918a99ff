/*
 * Shows an offline placeholder inside a given container when there is no network, and takes it out
 * again once the network returns. The constructor inflates the placeholder from
 * Database.currentActivity, so that field must be set beforehand, and wires its button to open the
 * Wi-Fi settings. setNetWorkParameter then adds or removes that one placeholder view, with layType
 * 1 meaning a RelativeLayout container and 2 a LinearLayout.
 */
package com.belrerel.store.common.util;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belrerel.store.constant.Database;
import com.belrerel.store1318.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 没有网络调用的界面
 *
 */
public class UnNetWork {
	public LinearLayout layout = null;
	public RelativeLayout layout2 = null;
	public View network = null;
	public View view;
	public Object object;
	public View childView;
	public int id;
	public int layType;
	@SuppressLint("InflateParams")
	public UnNetWork() {
		network = Database.currentActivity.getLayoutInflater().inflate(R.layout.network_unwork, null);
		Button btn = (Button) network.findViewById(R.id.network_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				Database.currentActivity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
			}
		});
		
	}
	/**
	 * 
	 * @param _view 要添加网络监控的父控件
	 * @param viewId 监控子控件
	 * @param obj 监控的对象
	 * @param _layType 父控件类型
	 */
	public void setNetWorkParameter(View _view, int viewId, Object obj, int _layType) {
		// 判断当前网络
		if (!ActivityUtils.isNetworkAvailable()) {
			// The placeholder is added only when obj is null; a non-null obj leaves the screen
			// unchanged while offline.
			if (obj == null) {
				if (_view == null) {
					// When no parent is given, viewId is looked up under the activity's content
					// view.
					_view = Database.currentActivity.getWindow().getDecorView().findViewById(android.R.id.content);
				}
				switch (_layType) {
				case 1:
					layout2 = (RelativeLayout) _view.findViewById(viewId);
					RelativeLayout.LayoutParams laParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
					laParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					network.setVisibility(View.VISIBLE);
					layout2.addView(network, laParams);
					break;
				case 2:
					layout = (LinearLayout) _view.findViewById(viewId);
					layout.addView(network);
					break;
				}
			}
		} else if (ActivityUtils.isNetworkAvailable()) {
			// Layout types other than 1 and 2 do nothing in either branch.
			switch (_layType) {
			case 1:
				if (layout2 != null) {
					network.setVisibility(View.GONE);
				}
				try{
					// If layout2 was never set, the empty catch absorbs the resulting exception.
					layout2.removeView(network);
				}catch(Exception e){}
				
				break;
			case 2:
				if (layout != null) {
					layout.removeView(network);
				}
				break;
			}

		}
	}
}
