/*
 * Drives a phone-number registration screen. It validates the typed phone, password, confirmation
 * and optional SMS code on the device, then sends them as a JSON map through PublicGetMapTask. A
 * reply code of 1000 either shows a points dialog first or goes straight to getLogin, which posts
 * a second JSON map through LoginTask; when Database.USER_MAP then holds a non-empty token, it
 * saves the credentials to preferences and closes the screen. The SMS button posts its own
 * request, and on code 1000 the handler runs a 60-second countdown while sms_btn_bool blocks
 * repeat requests.
 */
package com.belrerel.store.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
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
import com.belrerel.store.constant.MobileParameterData;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.LoginTask;
import com.belrerel.store.network.task.PublicGetMapTask;
import com.belrerel.store.network.task.PublicGetTask;
import com.belrerel.store.sdk.publicmethod.EditTextHideAndShowKeyboardUtils;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.dialog.CustomDialogGetJifen;
import com.belrerel.store1318.R;

import java.util.HashMap;

/**
 * Acts as the click listener for the back, register and SMS buttons, and onClick routes each tap
 * by view id.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private Context context;
	private RelativeLayout left_return_btn;
	private TextView title_name;
	private EditText account_edit;// 账户
	private EditText password_edit;// 密码
	private EditText affirm_edit; // 确认密码
	private CheckBox show_password; // 显示密码按钮
	private CheckBox show_password2; // 显示密码按钮
	private EditText invitation_code;// 邀请码
	private EditText sms_verification;// 验证码
	private Button sms_verification_btn; // 获取验证码
	private Button register_btn; // 注册
	private View register_lay;
	private LinearLayout sms_verification_lay; // 验证码

	/**
	 * Set when the phone check for the SMS request fails, which stops that request in the same
	 * tap.
	 */
	private boolean sms_toast = false; // 验证码
	/**
	 * Set by the first failing check in the register branch; each later group of checks runs only
	 * while it is still false, so one click shows at most one message.
	 */
	private boolean toast; // 提示语

	/**
	 * Read once in onCreate from the "ShortMessage" setting, defaulting to false; it decides
	 * whether the code row is shown, whether an empty code blocks registration, and whether
	 * codetype is "1" or "2".
	 */
	private boolean ShortMessage;
	/**
	 * True while the SMS button accepts a tap; cleared when a request is sent and during the
	 * countdown, and restored on failure, on a non-1000 code, or by handler message 2.
	 */
	private boolean sms_btn_bool = true;// 按钮

	/**
	 * Set in onDestroy so the countdown stops scheduling its next tick.
	 */
	private boolean stopThread = false;// 按钮验证码
	/**
	 * Seconds left in the countdown; each handler message 1 lowers it by one and message 2 resets
	 * it to 60.
	 */
	private long time = 60;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_layout);
		context = RegisterActivity.this;
		ActivityUtils.setStatusBarBackgroundColor(RegisterActivity.this,
				Database.colorvalue_white);
		// 获取短信验证项
		ShortMessage = PreferenceHelper.getMyPreference().getSetting()
				.getBoolean("ShortMessage", false);
		// Must run after ShortMessage is read, because initview sets the code row's visibility
		// from it.
		initview();
	}

	// 转换获取积分信息
	private void getzcGetJifen(final String jifenNum, final String phone,
			final String password) {
		// The points string is parsed as a double and cut to an int, so "12.9" gives 12 and "0.5"
		// gives 0, which skips the dialog; a non-numeric string makes Double.valueOf throw
		// NumberFormatException.
		double jifen = Double.valueOf(jifenNum);
		final int jifendo = (int) jifen;
		// Every path ends in getLogin with the same phone and password: both dialog buttons call
		// it after dismissing, and the else branch calls it directly.
		if (jifendo > 0) {
			CustomDialogGetJifen.Builder builder = new CustomDialogGetJifen.Builder(
					context);
			builder.setJifen_num("" + jifendo);
			builder.setJifen_title(getResources().getString(R.string.register_cg));
			builder.setJf_explain(getResources().getString(R.string.gxnzccg));
			// The description text is formatted with the truncated integer, for example 12, not
			// the raw string.
			builder.setJf_desc(String.format(
					context.getResources().getString(R.string.jfkydqhy),
					jifendo));
			builder.setPositiveButton(getResources().getString(R.string.order_dialog_btn),  //确定
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							getLogin(phone, password);
						}
					});
			builder.setNegativeButton(getResources().getString(R.string.order_dialog_btn2),    //取消
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							getLogin(phone, password);
						}
					});
			builder.create().show();
		} else {
			// 注册成功后登陆
			getLogin(phone, password);
		}
	}

	/**
	 * Binds the layout views and wires the listeners, so it must run after setContentView.
	 */
	private void initview() {
		register_lay = findViewById(R.id.register_layout);
		left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getResources().getString(R.string.registered));// 注册
		account_edit = (EditText) findViewById(R.id.account);
		password_edit = (EditText) findViewById(R.id.password);
		affirm_edit = (EditText) findViewById(R.id.affirm_password);
		show_password = (CheckBox) findViewById(R.id.show_password);
		show_password2 = (CheckBox) findViewById(R.id.show_password2);
		register_btn = (Button) findViewById(R.id.register);
		sms_verification = (EditText) findViewById(R.id.sms_verification);
		sms_verification_btn = (Button) findViewById(R.id.sms_verification_btn);
		invitation_code = (EditText) findViewById(R.id.invitation_code);
		sms_verification_lay = (LinearLayout) findViewById(R.id.sms_verification_lay);


		// GONE rather than INVISIBLE, so a hidden code row takes no space in the layout.
		if (ShortMessage == true) {
			sms_verification_lay.setVisibility(LinearLayout.VISIBLE);
		} else {
			sms_verification_lay.setVisibility(LinearLayout.GONE);
		}
		left_return_btn.setOnClickListener(this);
		register_btn.setOnClickListener(this);
		sms_verification_btn.setOnClickListener(this);
		// When checked, HideReturnsTransformationMethod shows the password as plain text; when
		// unchecked, PasswordTransformationMethod masks it again.
		show_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					password_edit
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
				} else {
					password_edit
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
				}
				password_edit.postInvalidate();
				// 切换后将EditText光标置于末尾
				CharSequence charSequence = password_edit.getText();
				if (charSequence instanceof Spannable) {
					Spannable spanText = (Spannable) charSequence;
					Selection.setSelection(spanText, charSequence.length());
				}
			}
		});

		// Same show/hide toggle as above, applied to the confirmation field.
		show_password2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					affirm_edit
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
				} else {
					affirm_edit
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
				}
				affirm_edit.postInvalidate();
				// 切换后将EditText光标置于末尾
				CharSequence charSequence = affirm_edit.getText();
				if (charSequence instanceof Spannable) {
					Spannable spanText = (Spannable) charSequence;
					Selection.setSelection(spanText, charSequence.length());
				}
			}
		});

	}

	// 输入框隐藏键盘处理
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On a press, hides the soft keyboard when the helper judges the touch to be outside the
		// focused input, then dispatches the event as usual.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (EditTextHideAndShowKeyboardUtils.isShouldHideInput(v, ev)) {
				EditTextHideAndShowKeyboardUtils.hideKeyboard(
						RegisterActivity.this, v);
			}
			return super.dispatchTouchEvent(ev);
		} else {
			// Other actions go straight to the window and fall back to onTouchEvent when no view
			// consumed them.
			if (getWindow().superDispatchTouchEvent(ev)) {
				return true;
			}
			return onTouchEvent(ev);
		}
	}

	/**
	 * Builds the login request from the phone, the password hashed by EncodeUtils.MD5, device info
	 * and the shared request parameters.
	 */
	public void getLogin(String phone, String password) {

		HashMap MapList = new HashMap<>();
		MapList.put("phone", phone);
		MapList.put("pwd", EncodeUtils.MD5(password));
		MapList.put("phoneInfo", MobileParameterData.getMobileDataInfo(
				RegisterActivity.this).toString());
		// putAll runs after phone, pwd and phoneInfo, so a shared parameter with the same key
		// would replace them, while the interface key put afterwards always wins.
		MapList.putAll(HttpRequest.getRequestParameters());
		MapList.put("interface", HttpURL.Interface3);
		String MapToJson = JsonHelper.toJson(MapList);

		LoginTask task = new LoginTask(getResources().getString(R.string.registration_successful), this, null, MapToJson, phone); //注册成功！
		task.execute(new TaskCallback[] { new TaskCallback() {
			@Override
			public void onFailed() {
				Toast.makeText(
						RegisterActivity.this,
						getResources().getString(R.string.login_failed),
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSucceed() {
				// Success is judged by the token in the static Database.USER_MAP, not only by the
				// task calling onSucceed; a null or empty token is treated as a failed login.
				if (Database.USER_MAP != null
						&& !Database.USER_MAP.equals("")
						&& Database.USER_MAP.get("token") != null
						&& !Database.USER_MAP.get("token").equals("")) {
					// Saves the phone and the password as typed here, not its hash, under
					// phone_account and pwd_account, committing each put separately.
					PreferenceHelper.getMyPreference().getEditor()
							.putString("phone_account", phone).commit();
					PreferenceHelper.getMyPreference().getEditor()
							.putString("pwd_account", password).commit();

					// The screen closes only after the token check passes, so on failure it stays
					// open for another try.
					RegisterActivity.this.finish();
				} else {
					Toast.makeText(
							RegisterActivity.this,
							getResources().getString(R.string.login_failed),
							Toast.LENGTH_SHORT).show();
				}
			}
		} });

	}

	/**
	 * Runs the SMS countdown on the main thread: message 1 is one tick per second, and message 2
	 * restores the button.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Example: time starts at 60, the first tick shows 59 and schedules the next, and
				// the sixtieth tick shows 0; the tick one second later finds time at 0 and sends
				// message 2, about 60 seconds after the first tick.
				if (time > 0)// 倒计时
				{
					sms_btn_bool = false;
					time--;
					sms_verification_btn.setText(String.format(getResources()
							.getString(R.string.re_acquisition2), time));
					// Once stopThread is set, no further tick is scheduled, so the countdown stops
					// at the last value shown.
					if (!stopThread) {
						handler.sendEmptyMessageDelayed(1, 1000);
					}
				} else {
					handler.sendEmptyMessage(2);
				}
				break;
			case 2:
				sms_verification_btn
						.setText(getResources().getString(R.string.re_acquisition3));
				sms_btn_bool = true;
				// Resets time so that the next successful request counts down from 60 again.
				time = 60;
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_return_btn: // 返回
			ServiceUtils.ButtonClickZoomInAnimation(left_return_btn, 0.85f);
			finish();
			break;

		case R.id.register: { // 注册
			ServiceUtils.ButtonClickZoomInAnimation(register_btn, 0.95f);
			// Reset on every click so a failure from an earlier tap does not block this one.
			toast = false;
			final String phone = account_edit.getText().toString();
			final String password = password_edit.getText().toString();
			String Affirm = affirm_edit.getText().toString();
			String phone_verification = sms_verification.getText().toString();
			String Invitation_code = invitation_code.getText().toString();
			// The phone must be non-empty, at least 11 characters long and must not fail
			// ActivityUtils.hasKongge; there is no upper length limit.
			if (phone.length() == 0) { //请输入手机号
				Toast.makeText(
						RegisterActivity.this,
						getResources().getString(
								R.string.account_cannot_empty),
						Toast.LENGTH_SHORT).show();
				toast = true;
			} else if (phone.length() < 11) {  //请输入正确的手机号
				Toast.makeText(
						RegisterActivity.this,
						getResources().getString(
								R.string.toast_reminder_colourful12),
						Toast.LENGTH_SHORT).show();
				toast = true;
			}else if (ActivityUtils.hasKongge(phone)) {  //手机号不允许有空格
				Toast.makeText(
						RegisterActivity.this,
						getResources().getString(
								R.string.toast_reminder_colourful13),
						Toast.LENGTH_SHORT).show();
				toast = true;
			}
			if (!toast) {
				if (password.length() == 0) {			//密码不能为空
					Toast.makeText(
							RegisterActivity.this,
							getResources().getString(
									R.string.toast_reminder_colourful14),
							Toast.LENGTH_SHORT).show();
					toast = true;
				} else if (ActivityUtils.hasKongge(password)) {  //密码不允许有空格
					Toast.makeText(
							RegisterActivity.this,
							getResources().getString(
									R.string.toast_reminder_colourful16),
							Toast.LENGTH_SHORT).show();
					toast = true;
				} else if (password.length() < 6 || password.length() > 20) {
					Toast.makeText(
							RegisterActivity.this,
							getResources().getString(
									R.string.toast_reminder_colourful15),
							Toast.LENGTH_SHORT).show();
					toast = true;
				}
			}

			if (!toast) {
				if (Affirm.length() == 0) { //确认密码不能为空
					Toast.makeText(
							RegisterActivity.this,
							getResources().getString(
									R.string.toast_reminder_colourful17),
							Toast.LENGTH_SHORT).show();
					toast = true;
				} else if (!Affirm.equals(password)) {  //密码不一致
					Toast.makeText(
							RegisterActivity.this,
							getResources().getString(
									R.string.password_isnot_consistent),
							Toast.LENGTH_SHORT).show();
					toast = true;
				}
			}

			// A code is required only when SMS verification is on; otherwise an empty code is
			// still sent under "code".
			if (ShortMessage == true) { // 如果开启短信验证
				if (!toast) {
					if (phone_verification.length() == 0) { //请输入验证码
						Toast.makeText(
								RegisterActivity.this,
								getResources().getString(
										R.string.verification_code_isno),
								Toast.LENGTH_SHORT).show();
						toast = true;
					}
				}
			}

			if (!toast) {
				HashMap MapList = new HashMap<>();
				MapList.put("phone", phone);
				MapList.put("pwd", EncodeUtils.MD5(password));
				MapList.put("code", phone_verification);
				MapList.put("invitation", Invitation_code);
				MapList.put("phoneInfo", MobileParameterData//获取手机信息数据
						.getMobileDataInfo(RegisterActivity.this).toString());

				if (ShortMessage == true) { // 短信验证
					MapList.put("codetype", "1");
				} else {
					MapList.put("codetype", "2");
				}
				// As in getLogin, the interface key is put after putAll, so it cannot be
				// overwritten by the shared parameters.
				MapList.putAll(HttpRequest.getRequestParameters());
				MapList.put("interface", HttpURL.Interface4);//注册接口
				String MapToJson = JsonHelper.toJson(MapList);

				// The task receives register_lay as its ViewGroup, together with the in-progress
				// text.
				PublicGetMapTask task = new PublicGetMapTask(getResources()
						.getString(R.string.in_registered), this, (ViewGroup) register_lay, MapToJson); //注册中...
				task.execute(new TaskCallback[] { new TaskCallback() {
					@Override
					public void onFailed() {
						Toast.makeText(
								RegisterActivity.this,
								getResources().getString(
										R.string.registration_failed),   //注册失败
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSucceed() {
						// Only code 1000 with a non-empty reply map counts as success; a present,
						// non-empty "register" value goes to the points dialog, and anything else
						// goes straight to login.
						if (task.code == 1000 && task.mapLIST != null
								&& task.mapLIST.size() != 0) {
							if (task.mapLIST.get("register") != null && !task.mapLIST.get("register").equals("")) {
								//注册赠送积分
								String jifenNum = task.mapLIST.get("register").toString();
								getzcGetJifen(jifenNum, phone, password);
							} else {
								//注册成功后登陆
								getLogin(phone, password);
							}
						} else if (task.code == 1003) {  //注册失败！  账号已存在 !
							Toast.makeText(
									RegisterActivity.this,
									getResources().getString(
											R.string.account_already_exists),
									Toast.LENGTH_SHORT).show();
						} else if (task.code == 1007) {  //注册失败！验证码错误！
							Toast.makeText(
									RegisterActivity.this,
									getResources().getString(
											R.string.verification_code_iswrong),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(
									RegisterActivity.this,
									getResources().getString(
											R.string.registration_failed), //注册失败
									Toast.LENGTH_SHORT).show();
						}
					}
				} });

			}
			break;
		}
		case R.id.sms_verification_btn:
			// While sms_btn_bool is false, during a request or a countdown, taps are ignored
			// without any message.
			if (sms_btn_bool) {
				ServiceUtils.ButtonClickZoomInAnimation(sms_verification_btn, 0.85f);
				sms_toast = false;
				// Applies the same three phone checks as the register branch, in the same order.
				String account_edit2 = account_edit.getText().toString();
				if (account_edit2.length() == 0) { //请输入手机号
					Toast.makeText(
							RegisterActivity.this,
							getResources().getString(
									R.string.account_cannot_empty),
							Toast.LENGTH_SHORT).show();
					sms_toast = true;
				} else if (account_edit2.length() < 11) { //请输入正确的手机号
					Toast.makeText(
							RegisterActivity.this,
							getResources().getString(
									R.string.toast_reminder_colourful12),
							Toast.LENGTH_SHORT).show();
					sms_toast = true;
				} else if (ActivityUtils.hasKongge(account_edit2)) { //手机号不允许有空格
					Toast.makeText(
							RegisterActivity.this,
							getResources().getString(
									R.string.toast_reminder_colourful13),
							Toast.LENGTH_SHORT).show();
					sms_toast = true;
				}
				if (!sms_toast) {
					HashMap MapList = new HashMap<>();
					MapList.put("phone", account_edit2);
					MapList.put("type", "1");
					MapList.putAll(HttpRequest.getRequestParameters());
					MapList.put("interface", HttpURL.Interface5);//注册账户验证码接口
					String MapToJson = JsonHelper.toJson(MapList);
					PublicGetTask task = new PublicGetTask("", this,
							null, MapToJson);
					// Cleared before execute, so a second tap while the request is in flight does
					// nothing.
					sms_btn_bool = false;
					task.execute(new TaskCallback[] { new TaskCallback() {
						@Override
						public void onFailed() {
							Toast.makeText(
									RegisterActivity.this,
									getResources().getString(
											R.string.verification_code_failed), //获取验证码失败
									Toast.LENGTH_SHORT).show();
							sms_btn_bool = true;
						}

						@Override
						public void onSucceed() {
							// The button stays blocked only on 1000, where the countdown takes
							// over; any other code enables it again right away.
							sms_btn_bool = task.code != 1000;
							if (task.code == 1000) {
								// Starts the countdown with an immediate first tick instead of
								// waiting one second.
								handler.sendEmptyMessage(1);
							} else if (task.code == 1003) { //会员已经存在
								Toast.makeText(
										RegisterActivity.this,
										getResources()
												.getString(
														R.string.account_already_exists),
										Toast.LENGTH_SHORT).show();
							} else if (task.code == 1004) {  //用户不存在
								Toast.makeText(
										RegisterActivity.this,
										getResources()
												.getString(
														R.string.user_doesnot_exist),
										Toast.LENGTH_SHORT).show();
							}else if (task.code == 1055) {  //验证码错误
								Toast.makeText(
										RegisterActivity.this,
										getResources()
												.getString(
														R.string.verification_code_isno2),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(
										RegisterActivity.this,
										getResources()
												.getString(
														R.string.verification_code_failed),
										Toast.LENGTH_SHORT).show();
							}
						}
					} });
				}
			}

			break;
		}
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The handler checks this flag before scheduling each next tick, so at most the tick
		// already queued still runs.
		stopThread = true;
	}

}
