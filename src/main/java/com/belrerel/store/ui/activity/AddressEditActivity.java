/*
 * Lets the user fill in or change a contact name, phone number, region and street address, then
 * sends them to the server. onCreate copies intent extras into fields, initview wires the views,
 * and onStart fills the text boxes and rebuilds the region label from the province, city and
 * district codes. The region popup reports a choice back through the shared handler, which updates
 * city_C and the three codes. The save click validates the inputs in a fixed order and calls
 * getSaveAddress, which posts the request and closes the screen whatever the outcome.
 */
package com.belrerel.store.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetTask;
import com.belrerel.store.sdk.publicmethod.EditTextHideAndShowKeyboardUtils;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.dialog.cityselect.AddressSelectionPopupWindow;
import com.belrerel.store.ui.dialog.cityselect.City;
import com.belrerel.store.ui.dialog.cityselect.CityUtils;
import com.belrerel.store1318.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;
import java.util.Map;

public class AddressEditActivity extends BaseActivity implements
		View.OnClickListener {

	private RelativeLayout left_return_btn;
	private TextView title_name;
	private RelativeLayout select_title_layout;
	private TextView select;
	private Button save;
	private EditText name_editext;
	private EditText mobile_editext;
	private EditText address_editext;

	// 地址选择
	private CityUtils util;
	/**
	 * Given to AddressSelectionPopupWindow so the popup can post the chosen region back on the UI
	 * thread.
	 */
	private Handler handler;
	/**
	 * Set by each failed check in the save click so that later checks are skipped and only the
	 * first problem is toasted.
	 */
	private boolean toast = false;

	private AddressSelectionPopupWindow menuWindow;

	/**
	 * "1" makes onCreate read region codes from the intent, onStart prefill the fields, and
	 * getSaveAddress send aid and use Interface15; any other value keeps the blank-form path and
	 * Interface16.
	 */
	private String from = "0";
	private String uname = "";
	private String phone = "";
	private String address = "";
	private String aid = "";
	/**
	 * Sent unchanged in the save request; it is only overwritten by a non-empty "isdefault" extra.
	 */
	private String isdefault = "0";
	private int province = 0;
	private int city = 0;
	private int district = 0;
	private City city_C = new City();
	/**
	 * Keeps onStart from overwriting the user's typing with the intent values each time the screen
	 * comes back.
	 */
	private boolean textFilled = false;

	private View layout;

	private void initview() {
		layout = findViewById(R.id.address_detail_layout);
		left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getResources().getString(R.string.edit_address));
		select_title_layout = (RelativeLayout) findViewById(R.id.select_title_layout);
		select = (TextView) findViewById(R.id.select);
		save = (Button) findViewById(R.id.save);
		name_editext = (EditText) findViewById(R.id.name);
		mobile_editext = (EditText) findViewById(R.id.mobile_phone);
		address_editext = (EditText) findViewById(R.id.address);

		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				super.handleMessage(msg);
				try {
					// A what of 1 carries a City under the "city" key; other codes are ignored.
					switch (msg.what) {
					case 1:
						Bundle b = msg.getData();
						city_C = b.getParcelable("city");
						// Codes arrive as strings and are parsed through float before the int
						// cast, so "110000" and "110000.0" both give 110000. If a parse throws,
						// the codes already assigned stay changed but the label is not updated,
						// because the catch skips the rest.
						province = (int) Float.parseFloat(city_C
								.getProvinceCode());
						city = (int) Float.parseFloat(city_C.getCityCode());
						district = (int) Float.parseFloat(city_C
								.getDistrictCode());
						select.setText(city_C.getProvince()
								+ city_C.getCity() + city_C.getDistrict());

						break;

					default:

						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		// Runs after every layout pass, so the save button hides while the soft keyboard is up and
		// comes back when it closes.
		layout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// 键盘显示
						if (EditTextHideAndShowKeyboardUtils
								.isKeyboardShown(layout.getRootView())) {
							save.setVisibility(View.GONE);
						} else {
							save.setVisibility(View.VISIBLE);
						}

					}
				});

		left_return_btn.setOnClickListener(this);
		select_title_layout.setOnClickListener(this);
		save.setOnClickListener(this);
	}

	// 点击空白隐藏键盘处理
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only a press decides the keyboard and button state. A press outside the focused input
		// hides the keyboard and shows save, while any other press hides save.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// 获得当前得到焦点的View
			View v = getCurrentFocus();
			if (EditTextHideAndShowKeyboardUtils.isShouldHideInput(v, ev)) {
				EditTextHideAndShowKeyboardUtils.hideKeyboard(this, v);
				save.setVisibility(View.VISIBLE);
			} else {

				save.setVisibility(View.GONE);
			}
			// 必不可少，否则所有的组件都不会有TouchEvent了
			if (super.dispatchTouchEvent(ev)) {
				return true;
			}
		} else {
			// Moves and releases go to the window first and fall back to the activity's own
			// onTouchEvent, so views still get the whole gesture.
			if (getWindow().superDispatchTouchEvent(ev)) {
				return true;
			}
			return onTouchEvent(ev);
		}
		return false;
	}

	public void getSaveAddress(String user_name, String mobile_phone,
			String user_address, int province, int city, int district) {
		Map<String, Object> mapTask = new HashMap<String, Object>();
		mapTask.put("token", Database.USER_MAP.get("token"));
		mapTask.put("uname", user_name);
		mapTask.put("phone", mobile_phone);
		mapTask.put("address", user_address);
		mapTask.put("lon", Database.LONGITUDE);
		mapTask.put("lat", Database.LATITUDE);
		mapTask.put("isdefault", isdefault);
		mapTask.put("province", province);
		mapTask.put("city", city);
		mapTask.put("district", district);
		// The aid is sent only together with Interface15, so both depend on the same from check.
		if (from != null && from.equals("1")) {
			mapTask.put("aid", aid);
		}
		// Common request parameters are merged after the form fields, so a clashing key from
		// getRequestParameters replaces the form value.
		mapTask.putAll(HttpRequest.getRequestParameters());
		if (from != null && from.equals("1")) {
			mapTask.put("interface", HttpURL.Interface15);
		} else {
			mapTask.put("interface", HttpURL.Interface16);
		}

		// 转化为json
		String jsonString = JsonHelper.toJson(mapTask);

		final PublicGetTask task = new PublicGetTask("", this,
				(ViewGroup) layout, jsonString);

		task.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				// 1000 is the only code that gives the success toast; any other code gives the
				// failure toast.
				if (task.code == 1000) {
					Toast toast = Toast.makeText(AddressEditActivity.this,
							getResources().getString(R.string.save_success),
							Toast.LENGTH_SHORT);
					if (toast instanceof Toast) {
						VdsAgent.showToast(toast);
					} else {
						toast.show();
					}
				} else {
					Toast toast = Toast.makeText(AddressEditActivity.this,
							getResources().getString(R.string.save_failed),
							Toast.LENGTH_SHORT);
					if (toast instanceof Toast) {
						VdsAgent.showToast(toast);
					} else {
						toast.show();
					}
				}

				// The screen closes on every reply, so the user must reopen it after a rejected
				// save.
				AddressEditActivity.this.finish();

			}

			@Override
			public void onFailed() {
				Toast toast = Toast.makeText(AddressEditActivity.this,
						getResources().getString(R.string.save_failed),
						Toast.LENGTH_SHORT);
				if (toast instanceof Toast) {
					VdsAgent.showToast(toast);
				} else {
					toast.show();
				}

				// The screen also closes on transport failure, and the typed values are lost.
				AddressEditActivity.this.finish();

			}
		});

	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.left_return_btn:
			ServiceUtils.ButtonClickZoomInAnimation(left_return_btn, 0.85f);
			finish();
			break;

		case R.id.select_title_layout:
			ServiceUtils.ButtonClickZoomInAnimation(select_title_layout, 0.95f);
			// 实例化AddressSelectionPopupWindow
			menuWindow = new AddressSelectionPopupWindow(
					AddressEditActivity.this, handler, city_C);
			// 显示窗口
			View parent = findViewById(R.id.address_detail_layout);
			if (menuWindow instanceof PopupWindow) {
				VdsAgent.showAtLocation(menuWindow, parent,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			} else {
				menuWindow.showAtLocation(parent,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
			}
			break;

		case R.id.save:
			ServiceUtils.ButtonClickZoomInAnimation(save, 0.95f);
			// The flag is reset on each tap so a past failure does not block a new attempt.
			toast = false;
			String user_name = name_editext.getText().toString();
			String mobile_phone = mobile_editext.getText().toString();
			String user_address = address_editext.getText().toString();
			if (!toast) {
				// The checks run as name, phone empty, phone length, region, then street address.
				// For example, with both the name and phone empty, only the contact message
				// appears.
				if (user_name.length() == 0) {
					// 提示
					Toast toast1 = Toast.makeText(AddressEditActivity.this,
							getResources().getString(R.string.contact_canot_empty),
							Toast.LENGTH_SHORT);
					if (toast1 instanceof Toast) {
						VdsAgent.showToast(toast1);
					} else {
						toast1.show();
					}
					toast = true;
				}
			}

			if (!toast) {
				if (mobile_phone.length() == 0) {
					// 提示
					Toast toast1 = Toast.makeText(AddressEditActivity.this,
							getResources().getString(
									R.string.phone_number_canot_empty),
							Toast.LENGTH_SHORT);
					if (toast1 instanceof Toast) {
						VdsAgent.showToast(toast1);
					} else {
						toast1.show();
					}
					toast = true;
				} else {
					// Only the length is checked: "12345" (5 characters) fails, while any input of
					// 11 or more characters passes, digits or not.
					if (mobile_phone.length() < 11) {
						// 提示
						Toast toast1 = Toast.makeText(AddressEditActivity.this,
								getResources().getString(
										R.string.toast_reminder_colourful12),
								Toast.LENGTH_SHORT);
						if (toast1 instanceof Toast) {
							VdsAgent.showToast(toast1);
						} else {
							toast1.show();
						}
						toast = true;
					}
				}
			}
			if (!toast) {
				// The region counts as chosen when the label has text, whether it was set by
				// onStart or by the handler.
				if (city_C == null
						|| select.getText().toString().length() == 0) {
					// 提示
					Toast toast1 = Toast.makeText(AddressEditActivity.this,
							getResources().getString(R.string.please_select)
									+ getResources().getString(R.string.local_area2)
									+ "！", Toast.LENGTH_SHORT);
					if (toast1 instanceof Toast) {
						VdsAgent.showToast(toast1);
					} else {
						toast1.show();
					}
					toast = true;
				}

			}

			if (!toast) {
				if (user_address.length() == 0) {
					// 提示
					Toast toast1 = Toast.makeText(AddressEditActivity.this,
							getResources().getString(R.string.address_cant_be_empty),
							Toast.LENGTH_SHORT);
					if (toast1 instanceof Toast) {
						VdsAgent.showToast(toast1);
					} else {
						toast1.show();
					}
					toast = true;
				}
			}
			if (!toast) {
				// The codes passed are the fields, so the last region chosen in the popup is sent,
				// or the intent values if the popup was not used.
				getSaveAddress(user_name, mobile_phone, user_address, province,
						city, district);
			}
			break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adress_edit_layout);

		ActivityUtils.setStatusBarBackgroundColor(this, Database.colorvalue_white);

		// Each extra replaces its default only when it is present and non-empty, so a missing or
		// "" extra leaves the field's initial value.
		if (getIntent().getStringExtra("from") != null
				&& !getIntent().getStringExtra("from").equals("")) {
			from = getIntent().getStringExtra("from");
		}
		if (getIntent().getStringExtra("aid") != null
				&& !getIntent().getStringExtra("aid").equals("")) {
			aid = getIntent().getStringExtra("aid");
		}
		if (getIntent().getStringExtra("uname") != null
				&& !getIntent().getStringExtra("uname").equals("")) {
			uname = getIntent().getStringExtra("uname");
		}
		if (getIntent().getStringExtra("phone") != null
				&& !getIntent().getStringExtra("phone").equals("")) {
			phone = getIntent().getStringExtra("phone");
		}
		if (getIntent().getStringExtra("address") != null
				&& !getIntent().getStringExtra("address").equals("")) {
			address = getIntent().getStringExtra("address");
		}
		if (getIntent().getStringExtra("isdefault") != null
				&& !getIntent().getStringExtra("isdefault").equals("")) {
			isdefault = getIntent().getStringExtra("isdefault");
		}

		// Region codes are read only when from is "1"; otherwise they stay 0 until the popup
		// reports a choice.
		if (from != null && from.equals("1")) {
			province = getIntent().getIntExtra("province", 0);
			city = getIntent().getIntExtra("city", 0);
			district = getIntent().getIntExtra("district", 0);
		}
		// initview has to run after setContentView, since it looks up the views, and before
		// onStart, which writes into them.
		initview();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Runs on every start, but the text fields are filled from the intent values only on the
		// first start. The region name is rebuilt from the current codes, which the popup may have
		// changed.
		if (from != null && from.equals("1")) {
			if (!textFilled) {
				name_editext.setText(uname);
				mobile_editext.setText(phone);
				address_editext.setText(address);
				textFilled = true;
			}
			city_C.setProvinceCode(String.valueOf(province));
			city_C.setCityCode(String.valueOf(city));
			city_C.setDistrictCode(String.valueOf(district));
			// getArea turns each numeric code into a region name; the three names are joined with
			// no separator for the label.
			util = new CityUtils(AddressEditActivity.this, null);
			city_C.setProvince(util.getArea(province));
			city_C.setCity(util.getArea(city));
			city_C.setDistrict(util.getArea(district));
			select.setText(city_C.getProvince() + city_C.getCity()
					+ city_C.getDistrict());

		}
	}

}
