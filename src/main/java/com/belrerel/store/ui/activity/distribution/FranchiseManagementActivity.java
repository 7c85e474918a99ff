/*
 * Branch-store management screen that shows the store's name and address from the server and turns
 * each of nine tiles into a link to an order list or a management screen. onCreate sets the layout
 * and runs InitView, which binds the views and attaches a TabClickListener with a fixed index to
 * the back button and to each tile; it then calls getData. Every click goes through
 * setTabSelection, which maps the index to an animation scale and a target screen. Both
 * startIntent methods open the target only when Database.USER_MAP holds a non-empty token, and
 * open LoginActivity otherwise.
 */
package com.belrerel.store.ui.activity.distribution;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
import com.belrerel.store.ui.activity.LoginActivity;
import com.belrerel.store.ui.activity.MyOrderActivity;
import com.belrerel.store1318.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;
import java.util.Map;

/***
 * 分店管理页面
 * 
 */
public class FranchiseManagementActivity extends BaseActivity {
	/***
	 * 标题
	 */
	// 返回键
	private RelativeLayout left_return_btn;
	private TextView title_name;

	/***
	 * 公共变量定义
	 */

	private View layout;
	/**
	 * The nine tiles, bound in InitView to TabClickListener indices 1 through 9 in the order they
	 * are declared here.
	 */
	private LinearLayout the_all_orders_lay, the_pending_payment_lay,
			the_tobe_shipped_lay, the_already_shipped_lay,
			the_return_goods_lay, distribution_ranking_lay,
			revenue_management_lay, product_list_lay, staff_management_lay;

	/**
	 * getData fills these only when the reply carries a non-empty value, so otherwise they keep
	 * the text they already had.
	 */
	private TextView the_name, the_address;

	private void InitView() {

		layout = findViewById(R.id.fmanagement_layout); // 获取根布局对象

		// 返回键
		left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
		// 标题
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getResources().getString(
				R.string.management_store_franchise));

		the_name = (TextView) findViewById(R.id.the_name); // 分店名称
		the_address = (TextView) findViewById(R.id.the_address); // 分店地址

		the_all_orders_lay = (LinearLayout) findViewById(R.id.the_all_orders_lay); // 分店管理各个点击功能
																					// LinearLayout控件
		the_pending_payment_lay = (LinearLayout) findViewById(R.id.the_pending_payment_lay); // 分店管理各个点击功能
																								// LinearLayout控件
		the_tobe_shipped_lay = (LinearLayout) findViewById(R.id.the_tobe_shipped_lay); // 分店管理各个点击功能
																						// LinearLayout控件
		the_already_shipped_lay = (LinearLayout) findViewById(R.id.the_already_shipped_lay); // 分店管理各个点击功能
																								// LinearLayout控件
		the_return_goods_lay = (LinearLayout) findViewById(R.id.the_return_goods_lay); // 分店管理各个点击功能
																						// LinearLayout控件
		distribution_ranking_lay = (LinearLayout) findViewById(R.id.distribution_ranking_lay); // 分店管理各个点击功能
																								// LinearLayout控件
		revenue_management_lay = (LinearLayout) findViewById(R.id.revenue_management_lay); // 分店管理各个点击功能
																							// LinearLayout控件
		product_list_lay = (LinearLayout) findViewById(R.id.product_list_lay); // 分店管理各个点击功能
																				// LinearLayout控件
		staff_management_lay = (LinearLayout) findViewById(R.id.staff_management_lay); // 分店管理各个点击功能
																						// LinearLayout控件

		// 返回键
		left_return_btn.setOnClickListener(new TabClickListener(0,
				left_return_btn));

		// 分店管理各个点击功能
		the_all_orders_lay.setOnClickListener(new TabClickListener(1,
				the_all_orders_lay));
		// Each index must match a case in setTabSelection; an index with no case falls to default
		// and the click does nothing.
		the_pending_payment_lay.setOnClickListener(new TabClickListener(2,
				the_pending_payment_lay));
		the_tobe_shipped_lay.setOnClickListener(new TabClickListener(3,
				the_tobe_shipped_lay));
		the_already_shipped_lay.setOnClickListener(new TabClickListener(4,
				the_already_shipped_lay));
		the_return_goods_lay.setOnClickListener(new TabClickListener(5,
				the_return_goods_lay));
		distribution_ranking_lay.setOnClickListener(new TabClickListener(6,
				distribution_ranking_lay));
		revenue_management_lay.setOnClickListener(new TabClickListener(7,
				revenue_management_lay));
		product_list_lay.setOnClickListener(new TabClickListener(8,
				product_list_lay));
		staff_management_lay.setOnClickListener(new TabClickListener(9,
				staff_management_lay));

	}

	/**
	 * 监听事件
	 * 
	 */
	class TabClickListener implements View.OnClickListener {
		/**
		 * The constructor always overwrites this starting value, so 10000 is never the index
		 * passed to setTabSelection.
		 */
		private int position = 10000;
		/**
		 * The clicked view is kept because setTabSelection scales it on every tile click.
		 */
		private View view;

		public TabClickListener(int position, View view) {
			this.position = position;
			this.view = view;
		}

		@Override
		@Instrumented
		public void onClick(View v) {
			// Reports the click to the VdsAgent analytics agent, then hands the stored index and
			// view to setTabSelection.
			VdsAgent.onClick(this, v);
			setTabSelection(position, view);

		}
	}

	/**
	 * 根据传入的index参数处理对应的点击事件。
	 * 
	 * @param index
	 *            每个点击项对应的下标
	 */
	private void setTabSelection(int index, View view) {
		// Back (0) shrinks the button to 0.85 and finishes. Indices 1 to 5 shrink the tile to 0.9
		// and open MyOrderActivity with a status string, and 6 to 9 shrink it to 0.97 and open
		// their own screen with no extras. For example, a tap on the pending-payment tile arrives
		// as index 2 and opens MyOrderActivity with status "101".
		switch (index) {
		case 0: // 返回键
			ServiceUtils.ButtonClickZoomInAnimation(left_return_btn, 0.85f);
			finish();
			break;
		case 1: // 总订单
			ServiceUtils.ButtonClickZoomInAnimation(view, 0.9f);
			startIntent("100", MyOrderActivity.class);
			break;
		case 2: // 待付款
			ServiceUtils.ButtonClickZoomInAnimation(view, 0.9f);
			startIntent("101", MyOrderActivity.class);
			break;
		case 3: // 待发货
			ServiceUtils.ButtonClickZoomInAnimation(view, 0.9f);
			startIntent("102", MyOrderActivity.class);
			break;
		case 4: // 过往订单
			ServiceUtils.ButtonClickZoomInAnimation(view, 0.9f);
			startIntent("103", MyOrderActivity.class);
			break;
		case 5: // 退货订单
			ServiceUtils.ButtonClickZoomInAnimation(view, 0.9f);
			startIntent("200", MyOrderActivity.class);
			break;
		case 6: // 店员分销排行
			ServiceUtils.ButtonClickZoomInAnimation(view, 0.97f);
			startIntent2(DistributionRankingActivity.class);
			break;
		case 7: // 收益管理
			ServiceUtils.ButtonClickZoomInAnimation(view, 0.97f);
			startIntent2(RevenueManagementActivity.class);
			break;
		case 8: // 商品列表
			ServiceUtils.ButtonClickZoomInAnimation(view, 0.97f);
			startIntent2(ProductListBranchActivity.class);
			break;
		case 9: // 员工管理
			ServiceUtils.ButtonClickZoomInAnimation(view, 0.97f);
			startIntent2(StaffManagementActivity.class);
			break;
		default:
			break;
		}
	}

	/***
	 * 获取分店信息
	 * 
	 * @param layout
	 *            显示加载效果的控件id
	 */
	public void getData(ViewGroup layout) {

		/***
		 * 到服务器端获取商家信息
		 */
		Map<String, Object> map = new HashMap<String, Object>();
		// Sends only the stored token with the common parameters and the interface id; the task
		// gets the root layout to show its loading state on.
		map.put("token", Database.USER_MAP.get("token"));
		map.putAll(HttpRequest.getRequestParameters());
		map.put("interface", HttpURL.Interface32);
		String InputJson = JsonHelper.toJson(map);
		final PublicGetMapTask task = new PublicGetMapTask("", this, layout,
				InputJson);
		task.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				// A reply counts only with code 1000 and a non-empty mapLIST. Any other reply
				// shows the same failure toast as a failed request and leaves the name and address
				// unchanged.
				if (task.code == 1000 && task.mapLIST != null
						&& task.mapLIST.size() != 0) {
					// 给界面字段赋值

					if (task.mapLIST.get("appname") != null
							&& !task.mapLIST.get("appname").equals("")) {
						// Name and address are shown after their label strings from resources,
						// each only when its key is present and non-empty.
						the_name.setText(getResources().getString(
								R.string.the_name)
								+ task.mapLIST.get("appname"));
					}
					if (task.mapLIST.get("address") != null
							&& !task.mapLIST.get("address").equals("")) {
						the_address.setText(getResources().getString(
								R.string.the_address)
								+ task.mapLIST.get("address"));
					}
				} else {
					Toast toast = Toast.makeText(
							FranchiseManagementActivity.this,
							getResources().getString(R.string.failure), Toast.LENGTH_SHORT);
					if (!(toast instanceof Toast)) {
						toast.show();
					} else {
						VdsAgent.showToast(toast);
					}
				}
			}

			// 如果服务端请求失败，则不会去取数据，为获取数据时为空
			@Override
			public void onFailed() {
				Toast toast = Toast.makeText(
						FranchiseManagementActivity.this,
						getResources().getString(R.string.failure), Toast.LENGTH_SHORT);
				if (!(toast instanceof Toast)) {
					toast.show();
				} else {
					VdsAgent.showToast(toast);
				}
			}
		});
	}

	/***
	 * 跳转,未登录时跳转到登录页
	 */
	public void startIntent(String status, Class activityClass) {
		// The check needs a non-null USER_MAP and a token that is neither null nor empty; without
		// one, LoginActivity opens instead and the requested screen is not shown.
		if (Database.USER_MAP != null && !Database.USER_MAP.equals("")
				&& Database.USER_MAP.get("token") != null
				&& !Database.USER_MAP.get("token").equals("")) {
			Intent intent = new Intent(FranchiseManagementActivity.this,
					activityClass);
			// MyOrderActivity receives the status chosen in setTabSelection and a from value of
			// FM, which it can read to know which screen opened it.
			intent.putExtra("status", status);
			intent.putExtra("from", "FM");
			startActivity(intent);
		} else {
			startActivity(new Intent(FranchiseManagementActivity.this,
					LoginActivity.class));
		}
	}

	/**
	 * Same login check as startIntent, but the target opens with no extras.
	 */
	public void startIntent2(Class activityClass) {
		if (Database.USER_MAP != null && !Database.USER_MAP.equals("")
				&& Database.USER_MAP.get("token") != null
				&& !Database.USER_MAP.get("token").equals("")) {
			startActivity(new Intent(FranchiseManagementActivity.this,
					activityClass));
		} else {
			startActivity(new Intent(FranchiseManagementActivity.this,
					LoginActivity.class));
		}
	}

	/***
	 * 生命周期
	 */

	/**
	 * 进入Activity
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.franchise_management_layout);
		ActivityUtils.setStatusBarBackgroundColor(this,
				Database.colorvalue_white);
		InitView(); // 初始化控件数据
		// Store details are requested once, on creation; onStart does not reload them.
		getData((ViewGroup) layout); // 获取数据信息
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}
