/*
 * Runs a login screen that offers phone-and-password login, WeChat authorisation, registration and
 * password recovery. A login click takes one of two paths. When Database.USER_MAP is null, it
 * builds a user map from saved preferences or from on-screen fields and asks the server for login
 * data by openid. Otherwise it validates the phone and password and sends them through LoginTask.
 * isSubmitPersonalInfo writes the returned token and cid into USER_MAP and preferences, and on
 * code 1001 it opens ExpressEditPersonalInfoActivity. A Handler polls every 5 seconds until
 * USER_MAP exists and then sets the JPush alias, retrying the alias after 5 seconds when JPush
 * reports a timeout.
 */
package com.belrerel.store.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.belrerel.store.common.MyApplication;
import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.common.util.EncodeUtils;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.common.util.PreferenceHelper;
import com.belrerel.store.constant.Constant;
import com.belrerel.store.constant.Database;
import com.belrerel.store.constant.MobileParameterData;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.LoginTask;
import com.belrerel.store.network.task.PublicGetTask;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.sdk.wxapi.WXUtils;
import com.belrerel.store.ui.activity.express.ExpressEditPersonalInfoActivity;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the single click listener for its own buttons; onClick dispatches on the clicked
 * view's id.
 */
public class LoginTestActivity extends BaseActivity implements View.OnClickListener{
	private View login_lay;
	private RelativeLayout left_return_btn;
	private TextView title_name;
	private EditText account_edit, password_edit;
	private CheckBox show_password;
	private Button login_btn; //登录
	private Button weiXinlogin; //微信登录
	private TextView register_btn; //注册
	private TextView forget_password; //忘记密码
	
	/**
	 * Validation flag: reset to false at the start of each phone login, set true by the first
	 * failed check, and tested before each later group so only one error toast appears per
	 * attempt.
	 */
	private boolean toast;
	
	
	
	/**
	 * Every lookup here needs the layout that onCreate sets just before this call; otherwise
	 * findViewById returns null and the listener calls fail.
	 */
	private void initview() {
		login_lay = findViewById(R.id.login_layout);
		left_return_btn = (RelativeLayout)findViewById(R.id.left_return_btn);
		title_name = (TextView)findViewById(R.id.title_name);
		
		title_name.setText(getResources().getString(R.string.login));
		
		account_edit = (EditText)findViewById(R.id.account);
		password_edit = (EditText)findViewById(R.id.password);
		
		show_password = (CheckBox)findViewById(R.id.show_password);
		
		login_btn = (Button)findViewById(R.id.login);
		weiXinlogin = (Button)findViewById(R.id.weiXinlogin);
		register_btn = (TextView)findViewById(R.id.register);
		forget_password = (TextView)findViewById(R.id.forget_password);
		
		forget_password.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
		
		// Checked shows the password as plain text and unchecked masks it again.
		show_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			@Instrumented
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				VdsAgent.onCheckedChanged(this, buttonView, isChecked);
				if (isChecked) {
					password_edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}else {
					password_edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				password_edit.postInvalidate();
				// Swapping the transformation method can move the cursor, so the selection is put
				// back at the end of the text to let typing continue after the last character.
				CharSequence charSequence = password_edit.getText();
				if (charSequence instanceof Spannable) {
					Spannable spanText = (Spannable)charSequence;
					Selection.setSelection(spanText, charSequence.length());
				}
				
			}
		});
		
		// All five clickable views share the onClick handler below.
		left_return_btn.setOnClickListener(this);
		login_btn.setOnClickListener(this);
		weiXinlogin.setOnClickListener(this);
		register_btn.setOnClickListener(this);
		forget_password.setOnClickListener(this);
		
		
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.left_return_btn:
			// Plays the shrink animation on the back button, then closes the screen.
			ServiceUtils.ButtonClickZoomInAnimation(left_return_btn, 0.85f);
			finish();
			break;
		case R.id.login:
			// A null user map means no session is in memory, so one is built here before login
			// data is requested.
			if (Database.USER_MAP == null) {
				String nickname = PreferenceHelper.getMyPreference().getSetting().getString("nick", "");
				String headimgurl = PreferenceHelper.getMyPreference().getSetting().getString("clogo", "");
		    	String openid = PreferenceHelper.getMyPreference().getSetting().getString("openid", "");
				EditText NickName =(EditText)findViewById(R.id.NickName);
		    	EditText Openid =(EditText)findViewById(R.id.openid);
				EditText Image =(EditText)findViewById(R.id.Image);
				// With no saved nickname, openid, nickname and image URL come from the on-screen
				// fields and are committed to preferences, so the next attempt reads them back
				// instead.
				if (nickname ==null||nickname.equals("")) {
					headimgurl =""+Image.getText().toString();
					openid =""+Openid.getText().toString();
					nickname =""+NickName.getText().toString();
					PreferenceHelper.getMyPreference().getEditor().putString("openid", openid).commit();
					PreferenceHelper.getMyPreference().getEditor().putString("nick", nickname).commit();
					PreferenceHelper.getMyPreference().getEditor().putString("clogo", headimgurl).commit();
				}
				// The new map always carries sex "1"; isSubmitPersonalInfo sends its openid to the
				// server.
				Database.USER_MAP = new LinkedHashTreeMap<>();
				Database.USER_MAP.put("openid", openid);
				Database.USER_MAP.put("nick", nickname);
				Database.USER_MAP.put("clogo", headimgurl);
				Database.USER_MAP.put("sex", "1");
				ServiceUtils.ButtonClickZoomInAnimation(login_btn, 0.95f);
				isSubmitPersonalInfo();
			}else {
				// With a map already present, login data is requested again first, and then the
				// phone and password typed on screen are validated and sent.
				isSubmitPersonalInfo();
				toast = false;
				final String account = account_edit.getText().toString();
				final String password = password_edit.getText().toString();
				// Account checks run in order: empty, fewer than 11 characters, then a space test
				// by ActivityUtils.hasKongge. For example, "1380000" has 7 characters and shows
				// the colourful12 message.
				if (account.length() == 0) {
					Toast toast = Toast.makeText(LoginTestActivity.this, getResources().getString(R.string.account_cannot_empty), Toast.LENGTH_SHORT);
					if ( !(toast instanceof Toast) ) {
						toast.show();
					} else {
					    VdsAgent.showToast( (Toast) toast);
					}
					
					this.toast = true;
				}else {
					if (account.length() < 11) {
						Toast toast = Toast.makeText(LoginTestActivity.this, getResources().getString(R.string.toast_reminder_colourful12), Toast.LENGTH_SHORT);
						if ( !(toast instanceof Toast) ) {
							toast.show();
						} else {
						    VdsAgent.showToast( (Toast) toast);
						}
						
						this.toast = true;
					}else {
						boolean hasKongge = ActivityUtils.hasKongge(account);
						if (hasKongge) {
							Toast toast = Toast.makeText(LoginTestActivity.this, getResources().getString(R.string.toast_reminder_colourful13), Toast.LENGTH_SHORT);
							if ( !(toast instanceof Toast) ) {
								toast.show();
							} else {
							    VdsAgent.showToast( (Toast) toast);
							}
							
							this.toast = true;
						}
					}
				}
				// Password checks run only if the account passed. A password fails when it is
				// empty, when its length is outside 6 to 20, or when it contains a space; 5 or 21
				// characters fail, while 6 and 20 pass.
				if (!toast) {
					if (password.length() == 0) {
						Toast toast = Toast.makeText(LoginTestActivity.this, getResources().getString(R.string.toast_reminder_colourful14), Toast.LENGTH_SHORT);
						if ( !(toast instanceof Toast) ) {
							toast.show();
						} else {
						    VdsAgent.showToast( (Toast) toast);
						}
						
						this.toast = true;
					}else {
						if (password.length() < 6 || password.length() > 20) {
							Toast toast = Toast.makeText(LoginTestActivity.this, getResources().getString(R.string.toast_reminder_colourful15), Toast.LENGTH_SHORT);
							if ( !(toast instanceof Toast) ) {
								toast.show();
							} else {
							    VdsAgent.showToast( (Toast) toast);
							}
							
							this.toast = true;
						}else {
							boolean hasKongge = ActivityUtils.hasKongge(password);
							if (hasKongge) {
								Toast toast = Toast.makeText(LoginTestActivity.this, getResources().getString(R.string.toast_reminder_colourful16), Toast.LENGTH_SHORT);
								if ( !(toast instanceof Toast) ) {
									toast.show();
								} else {
								    VdsAgent.showToast( (Toast) toast);
								}
								
								this.toast = true;
							}
						}
					}
					if (!toast) {
						// Builds the login body with the phone, the MD5 of the password and device
						// info. The "interface" key is put after putAll, so Interface3 replaces
						// any same key from the common request parameters.
						Map<String, Object> parameterMap = new HashMap<String, Object>();
						parameterMap.put("phone", account);
						parameterMap.put("pwd", EncodeUtils.MD5(password));
						parameterMap.put("phoneInfo", MobileParameterData.getMobileDataInfo(LoginTestActivity.this).toString());
						parameterMap.putAll(HttpRequest.getRequestParameters());
						parameterMap.put("interface", HttpURL.Interface3);
						final String requestInterface3 = JsonHelper.toJson(parameterMap);
						
						// The account is passed to the task along with the JSON request; the
						// progress text and the layout root are given for its display.
						final LoginTask task = new LoginTask(getResources().getString(R.string.in_the_login), LoginTestActivity.this, (ViewGroup)login_lay, requestInterface3,account);
						task.execute(new TaskCallback(){
				
							@Override
							public void onFailed() {
								Toast toast = Toast.makeText(LoginTestActivity.this, getResources().getString(R.string.login_failed), Toast.LENGTH_SHORT);
								if ( !(toast instanceof Toast) ) {
									toast.show();
								} else {
								    VdsAgent.showToast( (Toast) toast);
								}
								
							}
				
							@Override
							public void onSucceed() {
								// Code 1000 counts as success only when USER_MAP then holds a
								// non-empty token. Only then are the account and the password as
								// typed (not its MD5) saved, and the screen closes.
								if (task.code == 1000) {
									if (Database.USER_MAP != null && !Database.USER_MAP.equals("")) {
										if (Database.USER_MAP.get("token") != null && !Database.USER_MAP.get("token").equals("")) {
											PreferenceHelper.getMyPreference().getEditor().putString("phone_account", account).commit();
											PreferenceHelper.getMyPreference().getEditor().putString("pwd_account", password).commit();
											finish();
										}else {
											Toast toast = Toast.makeText(LoginTestActivity.this, getResources().getString(R.string.login_failed), Toast.LENGTH_SHORT);
											if ( !(toast instanceof Toast) ) {
												toast.show();
											} else {
											    VdsAgent.showToast( (Toast) toast);
											}
											
										}
									}else {
										Toast toast = Toast.makeText(LoginTestActivity.this, getResources().getString(R.string.login_failed), Toast.LENGTH_SHORT);
										if ( !(toast instanceof Toast) ) {
											toast.show();
										} else {
										    VdsAgent.showToast( (Toast) toast);
										}
										
									}
								}else if (task.code == 1001) {
									Toast toast = Toast.makeText(LoginTestActivity.this, getResources().getString(R.string.user_doesnot_exist), Toast.LENGTH_SHORT);
									if ( !(toast instanceof Toast) ) {
										toast.show();
									} else {
									    VdsAgent.showToast( (Toast) toast);
									}
									
								}else if (task.code == 1003) {
									Toast toast = Toast.makeText(LoginTestActivity.this, getResources().getString(R.string.password_error), Toast.LENGTH_SHORT);
									if ( !(toast instanceof Toast) ) {
										toast.show();
									} else {
									    VdsAgent.showToast( (Toast) toast);
									}
									
								} else {
									Toast toast = Toast.makeText(LoginTestActivity.this, getResources().getString(R.string.login_failed), Toast.LENGTH_SHORT);
									if ( !(toast instanceof Toast) ) {
										toast.show();
									} else {
									    VdsAgent.showToast( (Toast) toast);
									}
									
								}
							}
						});
					}
				}
			}
			break;
		case R.id.weiXinlogin:
			weiXinLogin();
			break;
		case R.id.register:
			ServiceUtils.ButtonClickZoomInAnimation(register_btn, 0.85f);
			Intent register_intent = new Intent(LoginTestActivity.this, RegisterActivity.class);
			startActivity(register_intent);
			break;
		case R.id.forget_password:
			ServiceUtils.ButtonClickZoomInAnimation(forget_password, 0.85f);
			Intent forget_intent = new Intent(LoginTestActivity.this, ChangePassWordActivity.class);
			// Type "2" is the extra ChangePassWordActivity receives when opened from the
			// forgot-password link.
			forget_intent.putExtra("type", "2");
			startActivity(forget_intent);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout_test);
		ActivityUtils.setStatusBarBackgroundColor(this, Database.colorvalue_white);
		initview();
		// Starts the Handler poll: message 1 fires after 5 seconds and keeps rescheduling itself
		// until USER_MAP is set.
		myHandler.sendEmptyMessageDelayed(1, 5 * 1000);
	}
	
	/**
	 * Created by weiXinLogin. It is dismissed and nulled when login data arrives or WeChat is
	 * unavailable; the null checks keep a second dismiss from running.
	 */
	private ProgressDialog progressDialog;
	////////////////////////////////
	// 提交完善信息
	/////////////////////////////////
	private void isSubmitPersonalInfo(){
		Map<String, Object> parameterMap = new HashMap<String, Object>();
		parameterMap.put("openid", Database.USER_MAP.get("openid")); 
		parameterMap.putAll(HttpRequest.getRequestParameters());
		parameterMap.put("interface", HttpURL.Interface_Logistics_getLoginData);
		final String requestSubmitInters = JsonHelper.toJson(parameterMap);
		
		final PublicGetTask task = new PublicGetTask("", this, (ViewGroup)login_lay, requestSubmitInters);
		task.execute(new TaskCallback(){
	
			@Override
			public void onFailed() {
				// On failure the screen is marked as having no personal info, and cid is cleared
				// in memory, in Database.EntityName and in preferences.
				Database.USER_MAP.put("hasinfo", "no");
				PreferenceHelper.getMyPreference().getEditor().putString("hasinfo", "no").commit();
				Constant.IS_PERSONALINFO_SUBMIT = false;
								
				Database.USER_MAP.put("cid", "");
				Database.EntityName = "";
				PreferenceHelper.getMyPreference().getEditor().putString("cid", "").commit();
			}

			@Override
			public void onSucceed() {
				// The body's "result" field is itself a JSON string, for example
				// {"result":"{\"token\":\"t\",\"cid\":\"c\"}"}, which yields token t and cid c.
				// optString returns "" for missing keys.
				String doBack = task.resultString;
				if( doBack != null && !doBack.equals("") ){
					try {
						JSONObject returnData = new JSONObject(doBack);
						String resultString = returnData.optString("result");
						JSONObject result_object = new JSONObject(resultString);
						String token = result_object.optString("token"); //获取token
						
						if (token == null || token.equals("")) {
							token = "";
						}
						String cid = result_object.optString("cid"); //企业ID
						if (cid == null || cid.equals("")) {
							cid = "";
						}
						Database.EntityName = cid;
						Database.USER_MAP.put("token", token);
						Database.USER_MAP.put("cid", cid);
						PreferenceHelper.getMyPreference().getEditor().putString("islogout", "2").commit();
						
						// The alias is set to the token through the Handler, so the JPush call
						// runs on the Handler's looper rather than inside this callback.
						myHandler.sendMessage(myHandler.obtainMessage(MSG_SET_ALIAS, token));
						
						PreferenceHelper.getMyPreference().getEditor().putString("token", "" + token).commit();
						PreferenceHelper.getMyPreference().getEditor().putString("cid", cid).commit();
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				// 1000 marks personal info as present. 1001 marks it absent, opens the
				// personal-info editor and closes this screen. Other codes leave "hasinfo"
				// untouched.
				if( task.code == 1000 ){
					Database.USER_MAP.put("hasinfo", "yes");
					PreferenceHelper.getMyPreference().getEditor().putString("hasinfo", "yes").commit();
					Constant.IS_PERSONALINFO_SUBMIT = true;
				}else if( task.code == 1001 ){
					if( progressDialog != null ){
						progressDialog.dismiss();
						progressDialog = null;
					}
					Database.USER_MAP.put("hasinfo", "no");
					PreferenceHelper.getMyPreference().getEditor().putString("hasinfo", "no").commit();
					Constant.IS_PERSONALINFO_SUBMIT = false;
					
					Intent intent = new Intent(LoginTestActivity.this , ExpressEditPersonalInfoActivity.class);
					startActivity(intent);
					finish();
				}
				
				// Closes the progress dialog after either branch, including after finish() was
				// requested.
				if( progressDialog != null ){
					progressDialog.dismiss();
					progressDialog = null;
				}
				
				
				
			}
		});
	}
	
	
	/**
	 * Shows a progress dialog and builds the WeChat API from the app id saved in preferences,
	 * storing it in the static MyApplication.mIwapi. It then sends an auth request with scope
	 * snsapi_userinfo; this class does not handle the WeChat response.
	 */
	private void weiXinLogin(){
		progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.in_the_login), true);
		String wxappid = PreferenceHelper.getMyPreference().getSetting().getString("wxappid", "");
		MyApplication.mIwapi = WXAPIFactory.createWXAPI(this, wxappid, true);
		if( WXUtils.isWXAppInstalledAndSupported(LoginTestActivity.this , MyApplication.mIwapi) ){
			MyApplication.mIwapi.registerApp(wxappid);
			
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "wechat_sdk_demo_test";
			MyApplication.mIwapi.sendReq( req );
		}else if( progressDialog != null ){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if (Database.USER_MAP != null && !Database.USER_MAP.equals("")) {
			if (Database.USER_MAP.get("token") != null && !Database.USER_MAP.get("token").equals("")) {
				
			}
		}
	}
	
	
	
	@Override
	protected void onDestroy() {
		// Drops pending poll and alias-retry messages so that none runs against this destroyed
		// activity.
		myHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	/**
	 * Message id for setting the JPush alias; msg.obj carries the alias string.
	 */
	protected final int MSG_SET_ALIAS = 11;
	/**
	 * Calls super.dispatchMessage first, so any posted Runnable or handleMessage runs before the
	 * switch below.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
    		// Poll step: once USER_MAP exists, the alias is set to its openid and login data is
    		// fetched. String.valueOf turns a missing openid into "null". Otherwise the check runs
    		// again in 5 seconds.
    		case 1:
    			if (Database.USER_MAP != null) {
    				myHandler.sendMessage(myHandler.obtainMessage(MSG_SET_ALIAS, String.valueOf(Database.USER_MAP.get("openid"))));	
					isSubmitPersonalInfo();
    			}else {
    				myHandler.sendEmptyMessageDelayed(1, 5 * 1000);
    			}
    			break;
			case MSG_SET_ALIAS:
		        // Keeps only the 20 latest notifications, then sets the alias with no tags and
		        // reports the result to mAliasCallback.
		        JPushInterface.setLatestNotificationNumber(LoginTestActivity.this, 20);
				JPushInterface.setAliasAndTags(LoginTestActivity.this, (String) msg.obj, null, mAliasCallback);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Receives JPush alias results. Only code 6002, a timeout, is acted on, by resending the same
	 * alias after 5 seconds; other codes are ignored.
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			case 6002:
				// timed out: retry setting the alias later
				myHandler.sendMessageDelayed(myHandler.obtainMessage(MSG_SET_ALIAS, alias), 5 * 1000);
				break;
			default:
				break;
			}
		}

	};
}
