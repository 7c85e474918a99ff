/*
 * Shows the user's balance, which one request loads in onCreate. The reply map's balance entry is
 * split into an integer part and a decimal part, and each part fills its own text view. A non-1000
 * code, an empty map and onFailed each end in the same failure toast.
 */
package com.belrerel.store.ui.activity.distribution;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetMapTask;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.BaseActivity;
import com.belrerel.store1318.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;

public class RevenueManagementActivity extends BaseActivity implements View.OnClickListener {
	// 返回
	private RelativeLayout left_return_btn;
	// 标题
	private TextView title_name;

	private View layout;

	private TextView price;
	private TextView price_decimal_part;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.revenue_management_layout);
		ActivityUtils.setStatusBarBackgroundColor(this, Database.colorvalue_white);
		InitView();
		getData((ViewGroup) layout);
	}

	private void InitView() {
		layout = findViewById(R.id.fmanagement_layout);
		left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getResources().getString(R.string.revenue_management));

		price = (TextView) findViewById(R.id.price);
		price_decimal_part = (TextView) findViewById(R.id.price_decimal_part);

		left_return_btn.setOnClickListener(this);

	}

	/**
	 * Sends the token, the common request parameters and the interface name as JSON. The views
	 * change only in the callbacks.
	 */
	public void getData(ViewGroup layout) {
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("token", Database.USER_MAP.get("token"));
		dataMap.putAll(HttpRequest.getRequestParameters());
		dataMap.put("interface", HttpURL.Interface34);
		final String json = JsonHelper.toJson(dataMap);
		final PublicGetMapTask task = new PublicGetMapTask("", RevenueManagementActivity.this, layout, json);
		task.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				// Only a code of 1000 with a non-empty map updates the balance. The other two
				// branches, like onFailed, just show the failure toast and leave the views as they
				// were.
				if (task.code == 1000) {
					if (task.mapLIST != null && task.mapLIST.size() != 0) {
						// A missing or empty balance entry leaves balance at 0, so the screen
						// shows 0 and the decimal part of 0.
						float balance = 0;
						if (task.mapLIST.get("balance") != null && !task.mapLIST.get("balance").equals("")) {
							// Float.parseFloat throws NumberFormatException on a non-numeric
							// entry, and nothing here catches it. A result of zero keeps the
							// default.
							if (Float.parseFloat(task.mapLIST.get("balance").toString()) != 0) {
								balance = Float.parseFloat(task.mapLIST.get("balance").toString());
							}
						}
						// Math.floor gives the integer part. For a balance of 12.5, the left view
						// shows 12 and the right one a dot followed by what floatTakeDecimal
						// returns for 12.5 and 12.
						int price_integer_part = (int) Math.floor(balance);
						price.setText("" + price_integer_part);
						price_decimal_part.setText("." + ServiceUtils.floatTakeDecimal(balance, price_integer_part));
					} else {
						// 吐丝提示
						Toast toast = Toast.makeText(RevenueManagementActivity.this, getResources().getString(R.string.failure),
								Toast.LENGTH_SHORT);
						if (!(toast instanceof Toast)) {
							toast.show();
						} else {
							VdsAgent.showToast(toast);
						}
					}
				} else {
					// 吐丝提示
					Toast toast = Toast.makeText(RevenueManagementActivity.this, getResources().getString(R.string.failure),
							Toast.LENGTH_SHORT);
					if (!(toast instanceof Toast)) {
						toast.show();
					} else {
						VdsAgent.showToast(toast);
					}
				}
			}

			@Override
			public void onFailed() {
				// 吐丝提示
				Toast toast = Toast.makeText(RevenueManagementActivity.this, getResources().getString(R.string.failure),
						Toast.LENGTH_SHORT);
				if (!(toast instanceof Toast)) {
					toast.show();
				} else {
					VdsAgent.showToast(toast);
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * The click is reported to VdsAgent first; the back button then plays a zoom animation and
	 * closes the screen.
	 */
	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.left_return_btn:// 返回上一个activity
			ServiceUtils.ButtonClickZoomInAnimation(left_return_btn, 0.85f);
			finish();
			break;
		}
	}
}
