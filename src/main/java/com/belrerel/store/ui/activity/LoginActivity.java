/*
 * Runs the login screen: it takes a phone account and a password, checks them locally, builds a
 * JSON request and hands it to LoginTask, whose callback acts on the returned code. The shared
 * Database.USER_MAP holds the login state. A non-empty "token" there makes onStart close the
 * screen, and the login callback also requires it before it saves the credentials and finishes.
 * The screen also opens registration and password-change screens, toggles password visibility, and
 * hides the soft keyboard when the user taps away from the focused field.
 */
package com.belrerel.store.ui.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.common.util.EncodeUtils;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.common.util.PreferenceHelper;
import com.belrerel.store.constant.Database;
import com.belrerel.store.constant.MobileParameterData;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.LoginTask;
import com.belrerel.store.sdk.publicmethod.EditTextHideAndShowKeyboardUtils;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store1318.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private View login_lay;
	private RelativeLayout left_return_btn;
	private TextView title_name;

	private EditText account_edit, password_edit;
	private Button login_btn;
	private TextView register_btn;
	private TextView forget_password;
	private CheckBox show_password;

	/**
	 * Set when a validation message has been shown and reset on each login tap, so that only the
	 * first failing rule shows a toast and no request is sent.
	 */
	private boolean toast;

	@Override
	protected void onStart() {
		super.onStart();

		// Runs each time the screen becomes visible, so returning here from another screen with a
		// non-empty token already in the shared map closes login at once.
		if (Database.USER_MAP != null && !Database.USER_MAP.equals("")
				&& Database.USER_MAP.get("token") != null
				&& !Database.USER_MAP.get("token").equals("")) {

			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		ActivityUtils.setStatusBarBackgroundColor(this, Database.colorvalue_white);
		initview();
	}

	private void initview() {
		login_lay = findViewById(R.id.login_layout);
		left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getResources().getString(R.string.login));
		account_edit = (EditText) findViewById(R.id.account);
		password_edit = (EditText) findViewById(R.id.password);
		show_password = (CheckBox) findViewById(R.id.show_password);
		login_btn = (Button) findViewById(R.id.login);
		register_btn = (TextView) findViewById(R.id.register);
		forget_password = (TextView) findViewById(R.id.forget_password);
		forget_password.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线

		show_password
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					@Instrumented
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						VdsAgent.onCheckedChanged(this, buttonView, isChecked);
						// Checked shows the password as plain text; unchecked masks it again.
						if (isChecked) {
							password_edit
									.setTransformationMethod(HideReturnsTransformationMethod
											.getInstance());
						} else {
							password_edit
									.setTransformationMethod(PasswordTransformationMethod
											.getInstance());
						}
						// Asks for a redraw so the new transformation shows at once.
						password_edit.postInvalidate();
						// 切换后将EditText光标置于末尾
						CharSequence charSequence = password_edit.getText();
						if (charSequence instanceof Spannable) {
							Spannable spanText = (Spannable) charSequence;
							Selection.setSelection(spanText,
									charSequence.length());
						}
					}
				});

		left_return_btn.setOnClickListener(this);
		login_btn.setOnClickListener(this);
		register_btn.setOnClickListener(this);
		forget_password.setOnClickListener(this);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only a finger-down can start a tap outside the focused field, so the keyboard check runs
		// once per gesture and the event then takes the normal path.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
			View v = getCurrentFocus();

			if (EditTextHideAndShowKeyboardUtils.isShouldHideInput(v, ev)) {
				EditTextHideAndShowKeyboardUtils
						.hideKeyboard(this, v);
			}

			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	// Shows a short toast through the analytics agent
	private void show_toast(String message) {
		Toast toastView = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		VdsAgent.showToast(toastView);
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.left_return_btn:
			// The back button scales to 0.85 on click and the login button to 0.95.
			ServiceUtils.ButtonClickZoomInAnimation(left_return_btn, 0.85f);
			finish();
			break;
		// 注册
		case R.id.register:
			ServiceUtils.ButtonClickZoomInAnimation(register_btn, 0.85f);
			Intent intent = new Intent(LoginActivity.this,
					RegisterActivity.class);
			startActivity(intent);
			break;
		// 忘记密码
		case R.id.forget_password:
			ServiceUtils.ButtonClickZoomInAnimation(forget_password, 0.85f);
			Intent intent2 = new Intent(LoginActivity.this,
					ChangePassWordActivity.class);
			// Opens the password-change screen with the extra "type" set to "2".
			intent2.putExtra("type", "2");
			startActivity(intent2);
			break;
		// 登录
		case R.id.login:
			ServiceUtils.ButtonClickZoomInAnimation(login_btn, 0.95f);
			toast = false;
			final String account = account_edit.getText().toString();
			final String password = password_edit.getText().toString();

			// The account must be non-empty, at least 11 characters long and pass the hasKongge
			// check. For example, the 10-character "1380013800" gets the second message and stops
			// validation there.
			if (account.length() == 0) {
				show_toast(getResources().getString(
						R.string.account_cannot_empty));
				toast = true;
			} else if (account.length() < 11) {
				show_toast(getResources().getString(
						R.string.toast_reminder_colourful12));
				toast = true;
			} else if (ActivityUtils.hasKongge(account)) {
				show_toast(getResources().getString(
						R.string.toast_reminder_colourful13));
				toast = true;
			}
			// The password is checked only when the account passed. Its allowed length is 6 to 20
			// inclusive: 5 characters are rejected, 20 are accepted and 21 are rejected.
			if (!toast) {
				if (password.length() == 0) {
					show_toast(getResources().getString(
							R.string.toast_reminder_colourful14));
					toast = true;
				} else if (password.length() < 6 || password.length() > 20) {
					show_toast(getResources().getString(
							R.string.toast_reminder_colourful15));
					toast = true;
				} else if (ActivityUtils.hasKongge(password)) {
					show_toast(getResources().getString(
							R.string.toast_reminder_colourful16));
					toast = true;
				}
				if (!toast) {

					HashMap<String, String> data_map = new HashMap<String, String>();
					data_map.put("phone", account);
					// The request carries an MD5 hash of the password, not the typed text.
					data_map.put("pwd", EncodeUtils.MD5(password));

					data_map.put("phoneInfo",
							MobileParameterData.getMobileDataInfo(this)
									.toString());
					// Shared parameters are merged after phone, pwd and phoneInfo, so any of those
					// keys also present in the shared set gets its value replaced. The "interface"
					// entry is written last and always keeps its value.
					data_map.putAll(HttpRequest.getRequestParameters());
					data_map.put("interface", HttpURL.Interface3);

					String data = JsonHelper.toJson(data_map);

					// The task gets the loading text, this activity, the root layout, the JSON
					// body and the raw account.
					final LoginTask loginTask = new LoginTask(getResources()
							.getString(R.string.in_the_login), this, (ViewGroup) login_lay,
							data, account);
					loginTask.execute(new TaskCallback[] { new TaskCallback() {

						@Override
						public void onSucceed() {
							// Code 1000 is not enough by itself: the shared map must also hold a
							// non-empty token, otherwise the generic failure message is shown. On
							// success the account and typed password are stored in preferences
							// before the screen closes.
							if (loginTask.code == 1000) {

								if (Database.USER_MAP != null && !Database.USER_MAP.equals("")
										&& Database.USER_MAP.get("token") != null
										&& !Database.USER_MAP.get("token").equals("")) {
									PreferenceHelper.getMyPreference().getEditor()
											.putString("phone_account", account)
											.commit();
									PreferenceHelper.getMyPreference().getEditor()
											.putString("pwd_account", password)
											.commit();
									finish();
								} else {
									show_toast(getResources().getString(
											R.string.login_failed));
								}
							} else if (loginTask.code == 1001) {
								show_toast(getResources().getString(
										R.string.user_doesnot_exist));
							} else if (loginTask.code == 1003) {
								show_toast(getResources().getString(
										R.string.password_error));
							} else {
								show_toast(getResources().getString(
										R.string.login_failed));
							}
						}

						@Override
						public void onFailed() {
							// A failed task shows the same generic message as an unknown code.
							show_toast(getResources().getString(
									R.string.login_failed));
						}
					} });
				}
			}
			break;
		}
	}

}
