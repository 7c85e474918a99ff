/*
 * Screen where a user either changes a password (type "3", which needs the old password and a
 * session token) or recovers one by phone (any other type). onCreate reads the SMS-code setting
 * and the intent's type before initview, because initview uses both to choose the title and which
 * rows show. The SMS button asks the server for a code and, on code 1000, starts a countdown
 * driven by handler messages 1 and 2. While it runs, sms_btn_bool blocks new requests. The submit
 * button checks the phone, then the old password (type "3" only), then the new password, then the
 * SMS code if enabled, stopping at the first failure, and posts an MD5-hashed request to one of
 * two interfaces.
 */
package com.belrerel.store.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.common.util.EncodeUtils;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.common.util.PreferenceHelper;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetTask;
import com.belrerel.store.sdk.publicmethod.EditTextHideAndShowKeyboardUtils;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store1318.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能：修改密码界面。
 */
public class ChangePassWordActivity extends BaseActivity implements View.OnClickListener {

	private View register_lay;
	private RelativeLayout left_return_btn;
	private TextView title_name;
	private EditText account;
	private EditText password;
	private EditText new_password;
	private RelativeLayout the_original_password;
	private CheckBox show_password,show_password2;
	private Button register_btn;
	private Button sms_verification_btn;
	private EditText sms_verification;
	private LinearLayout sms_verification_lay;
	/**
	 * Read in onCreate from the "ShortMessage" setting, default false; decides whether the code
	 * row shows, whether a code is required on submit and which codetype is sent.
	 */
	private boolean ShortMessage;               // 是否开启短信验证码
	/**
	 * Set by the first failed check in the submit path; every later check block runs only while it
	 * is false, so at most one message is shown per press.
	 */
	private boolean toast;
	/**
	 * Same role as toast, but for the SMS request path.
	 */
	private boolean sms_toast = false;
	/**
	 * Cleared by each countdown tick and set again by message 2; onClick ignores the SMS button
	 * while it is false.
	 */
	private boolean sms_btn_bool = true;
	/**
	 * Set in onDestroy; a tick that sees it true does not schedule the next tick.
	 */
	private boolean stopThread = false;
	/**
	 * Seconds left in the countdown, decremented by message 1 and reset to 60 by message 2.
	 */
	private long time = 60;
	/**
	 * Replaced in onCreate only when the intent carries a non-empty "type" extra, so a missing
	 * extra leaves recovery mode.
	 */
	private String type = "2";                //3：修改密码；其它：找回密码。

	/**
	 * 声明控件。
	 */
	private void initview() {
		// 初始化控件。
		register_lay = findViewById(R.id.register_layout);
		left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
		title_name = (TextView) findViewById(R.id.title_name);
		account = (EditText) findViewById(R.id.account);
		sms_verification = (EditText) findViewById(R.id.sms_verification);
		password = (EditText) findViewById(R.id.password);
		new_password = (EditText) findViewById(R.id.new_password);
		the_original_password = (RelativeLayout) findViewById(R.id.the_original_password);
		show_password = (CheckBox) findViewById(R.id.show_password);
		show_password2 = (CheckBox) findViewById(R.id.show_password2);
		register_btn = (Button) findViewById(R.id.register);
		sms_verification_btn = (Button) findViewById(R.id.sms_verification_btn);
		sms_verification_lay = (LinearLayout) findViewById(R.id.sms_verification_lay);
		// Runs after onCreate has read ShortMessage; calling initview earlier would always hide
		// the row.
		if (ShortMessage == true) {
			sms_verification_lay.setVisibility(View.VISIBLE);
		} else {
			sms_verification_lay.setVisibility(View.GONE);
		}
		// Only "3" shows the original-password row; "2", "1" or any other value gives the recovery
		// title and hides it.
		if (type != null && type.equals("3")) {
			title_name.setText(getResources().getString(R.string.modify_password));
			the_original_password.setVisibility(View.VISIBLE);
		} else {
			title_name.setText(getResources().getString(R.string.retrieve_password));
			the_original_password.setVisibility(View.GONE);
		}

		// 设置点击事件。
		left_return_btn.setOnClickListener(this);
		register_btn.setOnClickListener(this);
		sms_verification_btn.setOnClickListener(this);

		/**
		 * 设置输入密码框的状态监听事件。
		 */
		show_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			@Instrumented
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				VdsAgent.onCheckedChanged(this, buttonView, isChecked);
				// Checked shows the password as plain text, unchecked masks it again.
				if (isChecked) {
					password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					password.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				password.postInvalidate();
				// Switching the transformation method can move the cursor, so the selection is put
				// back at the end of the text.
				CharSequence text = password.getText();
				if (text instanceof Spannable) {
					Spannable spanText = (Spannable) text;
					Selection.setSelection(spanText, text.length());
				}
			}
		});
		// Same show/hide toggle and cursor handling as above, for the new-password field.
		show_password2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			@Instrumented
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				VdsAgent.onCheckedChanged(this, buttonView, isChecked);
				if (isChecked) {
					new_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					new_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				new_password.postInvalidate();
				CharSequence text = new_password.getText();
				if (text instanceof Spannable) {
					Spannable spanText = (Spannable) text;
					Selection.setSelection(spanText, text.length());
				}
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = false;
		// On a finger-down, the keyboard is hidden when isShouldHideInput says the touch is
		// outside the focused input; the event is then dispatched as usual.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (EditTextHideAndShowKeyboardUtils.isShouldHideInput(v, ev)) {
				EditTextHideAndShowKeyboardUtils.hideKeyboard(this, v);
			}
			ret = super.dispatchTouchEvent(ev);
		} else {
			// Other actions go to the window first and then to onTouchEvent, without passing
			// through super.dispatchTouchEvent.
			if (getWindow().superDispatchTouchEvent(ev)) {
				ret = true;
			} else {
				ret = this.onTouchEvent(ev);
			}
		}
		return ret;
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					if (time > 0) {
						sms_btn_bool = false;
						time--;
						sms_verification_btn.setText(String.format(getResources().getString(R.string.re_acquisition2), time));
						// Once the screen is destroyed the chain ends here, leaving sms_btn_bool
						// false.
						if (!stopThread) {
							handler.sendEmptyMessageDelayed(1, 1000);
						}
					} else {
						handler.sendEmptyMessage(2);
					}
					break;
				case 2:
					sms_verification_btn.setText(getResources().getString(R.string.re_acquisition3));
					sms_btn_bool = true;
					time = 60;
					break;
			}
		}
	};

	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
			case R.id.left_return_btn:
				ServiceUtils.ButtonClickZoomInAnimation(left_return_btn, 0.85f);
				finish();
				break;
			case R.id.sms_verification_btn:
				// Presses during a running countdown do nothing, not even the animation.
				if (sms_btn_bool) {
					ServiceUtils.ButtonClickZoomInAnimation(sms_verification_btn, 0.85f);
					sms_toast = false;
					final String phone = account.getText().toString();
					// Phone checks in order: empty, shorter than 11 characters, then
					// ActivityUtils.hasKongge. Longer numbers pass the length check.
					if (phone.length() == 0) {
						VdsAgent.showToast(Toast.makeText(ChangePassWordActivity.this,
								getResources().getString(R.string.account_cannot_empty), Toast.LENGTH_SHORT));
						sms_toast = true;
					} else if (phone.length() < 11) {
						VdsAgent.showToast(Toast.makeText(
								ChangePassWordActivity.this,
								getResources().getString(R.string.toast_reminder_colourful12),
								Toast.LENGTH_SHORT));
						sms_toast = true;
					} else if (ActivityUtils.hasKongge(phone)) {
						VdsAgent.showToast(Toast.makeText(
								ChangePassWordActivity.this,
								getResources().getString(R.string.toast_reminder_colourful13),
								Toast.LENGTH_SHORT));
						sms_toast = true;
					}
					if (!sms_toast) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("phone", phone);
						// The server only ever gets "3" or "2" here, so type "1" is sent as "2".
						if (type != null && type.equals("3")) {
							map.put("type", "3");
						} else {
							map.put("type", "2");
						}
						// Shared parameters are added after phone and type, so a shared key with
						// the same name replaces them; interface is put last and always wins.
						map.putAll(HttpRequest.getRequestParameters());
						map.put("interface", HttpURL.Interface5);
						final String string = JsonHelper.toJson(map);
						// Unlike the submit request, this task gets an empty message and no
						// layout.
						final PublicGetTask task = new PublicGetTask("", ChangePassWordActivity.this, null, string);
						task.execute(new TaskCallback[]{
								new TaskCallback() {
									public void onSucceed() {
										if (task.code == 1000) {
											// Guards against a second tick chain running at double
											// speed, for example when two requests succeed before
											// the first tick fires; while a tick is pending,
											// hasMessages(1) is true.
											if (!handler.hasMessages(1)) {
												handler.sendEmptyMessage(1);
											}
										} else if (task.code == 1003) {
											VdsAgent.showToast(Toast.makeText(ChangePassWordActivity.this, getResources().getString(R.string.account_already_exists), Toast.LENGTH_SHORT));
										} else if (task.code == 1004) {
											VdsAgent.showToast(Toast.makeText(ChangePassWordActivity.this, getResources().getString(R.string.user_doesnot_exist), Toast.LENGTH_SHORT));
										} else if (task.code == 1055) {
											VdsAgent.showToast(Toast.makeText(ChangePassWordActivity.this, getResources().getString(R.string.verification_code_isno2), Toast.LENGTH_SHORT));
										} else {
											VdsAgent.showToast(Toast.makeText(ChangePassWordActivity.this, getResources().getString(R.string.verification_code_failed), Toast.LENGTH_SHORT));
										}
									}

									public void onFailed() {
										// A failed request uses the same message as an unknown
										// code.
										VdsAgent.showToast(Toast.makeText(ChangePassWordActivity.this, getResources().getString(R.string.verification_code_failed), Toast.LENGTH_SHORT));
									}
								}});
					}
				}
				break;
			case R.id.register:
				ServiceUtils.ButtonClickZoomInAnimation(register_btn, 0.95f);
				// Reset on each press so messages from an earlier press do not block this one.
				toast = false;
				final String phone = account.getText().toString();
				String Password = password.getText().toString();
				String New_Password = new_password.getText().toString();
				String Code = sms_verification.getText().toString();
				if (phone.length() == 0) {
					VdsAgent.showToast(Toast.makeText(ChangePassWordActivity.this,
							getResources().getString(R.string.account_cannot_empty), Toast.LENGTH_SHORT));
					toast = true;
				} else if (phone.length() < 11) {
					VdsAgent.showToast(Toast.makeText(
							ChangePassWordActivity.this,
							getResources().getString(R.string.toast_reminder_colourful12),
							Toast.LENGTH_SHORT));
					toast = true;
				} else if (ActivityUtils.hasKongge(phone)) {
					VdsAgent.showToast(Toast.makeText(
							ChangePassWordActivity.this,
							getResources().getString(R.string.toast_reminder_colourful13),
							Toast.LENGTH_SHORT));
					toast = true;
				}

				// 修改密码时校验原密码。
				if (type != null && type.equals("3") && !toast) {
					if (Password.length() == 0) {
						VdsAgent.showToast(Toast.makeText(ChangePassWordActivity.this,
								getResources().getString(R.string.toast_reminder_colourful14),
								Toast.LENGTH_SHORT));
						toast = true;
					} else if (ActivityUtils.hasKongge(Password)) {
						VdsAgent.showToast(Toast.makeText(
								ChangePassWordActivity.this,
								getResources().getString(R.string.toast_reminder_colourful16),
								Toast.LENGTH_SHORT));
						toast = true;
					} else if (Password.length() < 6 || Password.length() > 20) {
						VdsAgent.showToast(Toast.makeText(ChangePassWordActivity.this,
								getResources().getString(R.string.toast_reminder_colourful15),
								Toast.LENGTH_SHORT));
						toast = true;
					}
				}

				// 校验新密码。
				if (!toast) {
					// The new password gets the same three checks and messages as the old one.
					if (New_Password.length() == 0) {
						VdsAgent.showToast(Toast.makeText(ChangePassWordActivity.this,
								getResources().getString(R.string.toast_reminder_colourful14),
								Toast.LENGTH_SHORT));
						toast = true;
					} else if (ActivityUtils.hasKongge(New_Password)) {
						VdsAgent.showToast(Toast.makeText(
								ChangePassWordActivity.this,
								getResources().getString(R.string.toast_reminder_colourful16),
								Toast.LENGTH_SHORT));
						toast = true;
					} else if (New_Password.length() < 6 || New_Password.length() > 20) {
						VdsAgent.showToast(Toast.makeText(ChangePassWordActivity.this,
								getResources().getString(R.string.toast_reminder_colourful15),
								Toast.LENGTH_SHORT));
						toast = true;
					}
				}
				// The code is required only with SMS on; otherwise an empty Code still goes on and
				// is sent as "".
				if (ShortMessage && !toast) {
					if (Code.length() == 0) {
						VdsAgent.showToast(Toast.makeText(ChangePassWordActivity.this,
								getResources().getString(R.string.verification_code_isno),
								Toast.LENGTH_SHORT));
						toast = true;
					}
				}
				if (!toast) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("code", Code);
					// Passwords leave the device only as MD5 hashes from EncodeUtils.
					map.put("npwd", EncodeUtils.MD5(New_Password));
					map.putAll(HttpRequest.getRequestParameters());
					// codetype mirrors ShortMessage: "1" with SMS codes on, "2" with them off.
					if (ShortMessage) {
						map.put("codetype", "1");
					} else {
						map.put("codetype", "2");
					}
					// Modify mode sends the stored token and hashed old password to Interface27
					// but no phone; recovery sends the phone to Interface28 and no token.
					if (type != null && type.equals("3")) {
						map.put("token", Database.USER_MAP.get("token"));
						map.put("opwd", EncodeUtils.MD5(Password));
						map.put("interface", HttpURL.Interface27);
					} else {
						map.put("phone", phone);
						map.put("interface", HttpURL.Interface28);
					}
					final String string = JsonHelper.toJson(map);
					// This task gets the in_registered text and register_lay, unlike the SMS
					// request.
					final PublicGetTask task = new PublicGetTask(getResources().getString(R.string.in_registered), ChangePassWordActivity.this, (ViewGroup) register_lay, string);
					task.execute(new TaskCallback[]{
							new TaskCallback() {
								public void onSucceed() {
									// Only 1000 closes the screen; every other code keeps the form
									// so the user can retry.
									if (task.code == 1000) {
										VdsAgent.showToast(Toast.makeText(
												ChangePassWordActivity.this,
												getResources().getString(R.string.modify_success),
												Toast.LENGTH_SHORT));
										finish();
									} else if (task.code == 1004) {
										VdsAgent.showToast(Toast.makeText(ChangePassWordActivity.this, getResources().getString(R.string.user_doesnot_exist), Toast.LENGTH_SHORT));
									} else if (task.code == 1007) {
										VdsAgent.showToast(Toast.makeText(ChangePassWordActivity.this, getResources().getString(R.string.verification_code_iswrong), Toast.LENGTH_SHORT));
									} else {
										VdsAgent.showToast(Toast.makeText(ChangePassWordActivity.this, getResources().getString(R.string.modify_failed), Toast.LENGTH_SHORT));
									}
								}

								public void onFailed() {
									VdsAgent.showToast(Toast.makeText(ChangePassWordActivity.this, getResources().getString(R.string.modify_failed), Toast.LENGTH_SHORT));
								}
							}});
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password_layout);
		ActivityUtils.setStatusBarBackgroundColor(this, Database.colorvalue_white);
		// Must be read before initview, which uses it to show or hide the code row.
		ShortMessage = PreferenceHelper.getMyPreference().getSetting().getBoolean("ShortMessage", false);
		// Null or empty extras keep the default "2" (recovery).
		if (getIntent().getStringExtra("type") != null && !getIntent().getStringExtra("type").equals("")) {
			type = getIntent().getStringExtra("type");
		}
		initview();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This does not remove queued messages; a pending tick still runs once but then stops
		// rescheduling.
		stopThread = true;
	}
}
