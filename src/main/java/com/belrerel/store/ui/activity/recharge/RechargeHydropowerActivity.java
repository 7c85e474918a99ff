/*
 * Entry screen for water, electricity and gas recharge. The user first picks a region in
 * AddressSelectionPopupWindow, which sends the chosen City back through the Handler built in
 * initview as message 1. That handler stores the province and city. Tapping a utility then opens
 * RechargeWaterCostActivity with the province, the city and the type code "1", "2" or "3", but
 * only once a province is set. The right "detail" button opens RechargeRecordListActivity when
 * Database.USER_MAP holds a non-empty token, and LoginActivity otherwise.
 */
package com.belrerel.store.ui.activity.recharge;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.constant.Database;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.BaseActivity;
import com.belrerel.store.ui.activity.LoginActivity;
import com.belrerel.store.ui.dialog.cityselect.AddressSelectionPopupWindow;
import com.belrerel.store.ui.dialog.cityselect.City;
import com.belrerel.store1318.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * The Hydropower Activity.（水电煤充值）
 *
 */
public class RechargeHydropowerActivity extends BaseActivity implements
		View.OnClickListener {

	private RelativeLayout left_return_btn;//左键（返回）
	private TextView right_text_btn;//右键（明细）
	private TextView title_name;//标题

	private TextView select;//选择地区
	/**
	 * Starts as an empty City; each new popup receives the current value, and the handler replaces
	 * it with the selection.
	 */
	private City city_C = new City();//地区数据
	private RelativeLayout select_title_layout;//选择地区布局

	private AddressSelectionPopupWindow menuWindow;//地址弹框
	private Handler handler;
	/**
	 * Stays "" until a region arrives, and selectRecharge treats "" as no region chosen.
	 */
	private String province ="";//省
	private String city ="";//市

	private RelativeLayout the_water_cost_lay;//水费布局
	private RelativeLayout the_electric_cost_lay;//电费布局
	private RelativeLayout the_gas_cost_lay;//气费布局

	@SuppressLint("HandlerLeak")
	private void initview() {
		left_return_btn=(RelativeLayout)findViewById(R.id.left_return_btn);
		title_name=(TextView)findViewById(R.id.title_name);
		right_text_btn=(TextView)findViewById(R.id.right_text_btn);
        right_text_btn.setVisibility(View.VISIBLE);
		right_text_btn.setText(getResources().getString(R.string.the_detailed));
		title_name.setText(getResources().getString(R.string.water_electricity));

		select_title_layout=(RelativeLayout)findViewById(R.id.select_title_layout);
		select=(TextView)findViewById(R.id.select);

		the_water_cost_lay =(RelativeLayout)findViewById(R.id.the_water_cost_lay);//水费布局
		the_electric_cost_lay =(RelativeLayout)findViewById(R.id.the_electric_cost_lay);//电费布局
		the_gas_cost_lay =(RelativeLayout)findViewById(R.id.the_gas_cost_lay);//气费布局

		//城市
		select.setTextColor(0xFFD4D4D4);
		// Only message 1 is handled. If the bundle lacks "city", city_C becomes null and the
		// following call throws; the catch prints it, and selectRecharge then blocks navigation
		// because city_C is null.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {
					switch (msg.what) {
						case 1:		//选择地区返回
							Bundle bd = msg.getData();
							city_C = (City) bd.getParcelable("city");
							province = city_C.getProvince();
							city = city_C.getCity();
							// The label joins province, city and district with no separator; only
							// province and city are forwarded to the recharge screen.
							select.setText(city_C.getProvince()+city_C.getCity()+city_C.getDistrict());
							select.setTextColor(0xFF333333);
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		left_return_btn.setOnClickListener(this);
		right_text_btn.setOnClickListener(this);
		select_title_layout.setOnClickListener(this);

		the_water_cost_lay.setOnClickListener(this);
		the_electric_cost_lay.setOnClickListener(this);
		the_gas_cost_lay.setOnClickListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goto_hydropower_recharge_layout);
		ActivityUtils.setStatusBarBackgroundColor(this, Database.colorvalue_white);
		initview();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
			case R.id.left_return_btn:
				ServiceUtils.ButtonClickZoomInAnimation(left_return_btn,0.85f);
				finish();
				break;
			case R.id.select_title_layout:
				// A new popup is built on every tap and given the handler and the current City; it
				// is shown at the bottom centre of the screen, anchored to address_detail_layout.
				menuWindow = new AddressSelectionPopupWindow(this, handler,city_C);
				View anchor = findViewById(R.id.address_detail_layout);
				if (!(menuWindow instanceof PopupWindow)) {
					menuWindow.showAtLocation(anchor, Gravity.BOTTOM| Gravity.CENTER_HORIZONTAL, 0, 0);
				} else {
					VdsAgent.showAtLocation(menuWindow, anchor, Gravity.BOTTOM| Gravity.CENTER_HORIZONTAL, 0, 0);
				}
				break;

			case R.id.the_water_cost_lay:
				ServiceUtils.ButtonClickZoomInAnimation(the_water_cost_lay,0.85f);
				// The utility is sent as a type code to the same target activity: "1" water here,
				// "2" electricity and "3" gas below.
				selectRecharge(RechargeWaterCostActivity.class,"1");//com.belrerel.store.ui.activity.recharge.RechargeWaterCostActivity
				break;

			case R.id.the_electric_cost_lay:
				ServiceUtils.ButtonClickZoomInAnimation(the_electric_cost_lay,0.85f);
				selectRecharge(RechargeWaterCostActivity.class,"2");//com.belrerel.store.ui.activity.recharge.RechargeWaterCostActivity
				break;

			case R.id.the_gas_cost_lay:
				ServiceUtils.ButtonClickZoomInAnimation(the_gas_cost_lay,0.85f);
				selectRecharge(RechargeWaterCostActivity.class,"3");//com.belrerel.store.ui.activity.recharge.RechargeWaterCostActivity
				break;

			case R.id.right_text_btn:
				ServiceUtils.ButtonClickZoomInAnimation(right_text_btn,0.75f);
				// Opening the records needs a non-empty token in USER_MAP; without one the user is
				// sent to login instead.
				if (Database.USER_MAP!=null&&!Database.USER_MAP.equals("")&&Database.USER_MAP.get("token")!=null&&!Database.USER_MAP.get("token").equals("")) {
					Intent intent=new Intent(this, RechargeRecordListActivity.class);
					intent.putExtra("from","1");
					startActivity(intent);
				} else {
					startActivity(new Intent(this, LoginActivity.class));
				}
				break;
		}
	}

	/**
	 * 选择充值类型
	 * @param clazz 跳转页面
	 */
	public void  selectRecharge(Class<?> clazz ,String type){
		// Only the province is checked; a selection with an empty city still passes and sends city
		// as "".
		if(city_C==null||province==null||province.equals("")){
			Toast toast = Toast.makeText(RechargeHydropowerActivity.this, getResources().getString(R.string.please_select)+getResources().getString(R.string.local_area2)+"！",Toast.LENGTH_SHORT);
			if (!(toast instanceof Toast)) {
				toast.show();
			} else {
				VdsAgent.showToast(toast);
			}
			return;
		}

		// A null class makes this method return without opening anything or showing a message.
		if (clazz != null) {
			Intent intent = new Intent(this, clazz);
			intent.putExtra("province", province);//省
			intent.putExtra("city", city);//城市
			intent.putExtra("type", type);//类型
			startActivity(intent);//跳转
		}
	}
}
