/*
 * Second step of binding a bank card: the server sends an SMS code for the card, the user types
 * it, and it is submitted with the card id and phone number. onCreate reads the phone number and
 * card id from the Intent before InitView, which needs the number for the prompt. onStart requests
 * a code whenever sms_btn_bool allows it. A successful request starts a 60-second countdown run by
 * the Handler, which keeps that flag false until the countdown ends. The next-step button is gated
 * by click_bool, which a text watcher and a layout listener both update, and a submit answered
 * with code 1000 closes the screen.
 */
package com.belrerel.store.ui.activity.shopkeeper;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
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
import com.belrerel.store.ui.activity.BaseActivity;
import com.belrerel.store.ui.activity.LoginActivity;
import com.belrerel.store1318.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;

/**
 * 短信验证绑定银行卡
 */
public class SMSVerificationBankCardActivity extends BaseActivity implements View.OnClickListener{

	/**主界面最外层布局*/
	private RelativeLayout view_panicbuying;
	/**返回键*/
	private RelativeLayout left_return_btn;
	/**标题*/
	private TextView title_name;
	/**请输入手机验证码*/
	private TextView input_verification_code;
	/**短信验证码*/
	private EditText sms_verification;
	/**获取验证码*/
	private TextView sms_verification_btn;
	/**下一步*/
	private Button next_step;
	
	/**是否可以获取验证码*/
	private boolean sms_btn_bool = true;
	/**线程结束*/
	private boolean stopThread = false;
	/**倒计时剩余秒数*/
	private long time = 60;
	/**更新界面UI*/
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Message 1 is one tick of the countdown and message 2 ends it. Each tick lowers time
			// by one, shows it and reschedules itself a second later; starting at 60, the first
			// tick shows 59. The tick that finds time at 0 posts message 2 instead, so the label
			// resets after about 60 seconds.
			switch (msg.what) {
			case 1:
				if(time > 0){
					// Keeping sms_btn_bool false during the countdown stops onClick and onStart
					// from requesting another code.
					sms_btn_bool = false;
					time--;
					//当前线程改变按钮效果  
					sms_verification_btn.setText(String.format(getResources().getString(R.string.re_acquisition2), time));
					//循环一秒后执行
					if(!stopThread){
						// Once onDestroy sets stopThread, no further tick is scheduled, which ends
						// the loop.
						handler.sendEmptyMessageDelayed(1, 1000);  
					}
				}else{
					handler.sendEmptyMessage(2); 
				}
				break;
			case 2:
				sms_verification_btn.setText(getResources().getString(R.string.re_acquisition3));
				sms_btn_bool = true;
				// Resetting time to 60 lets the next successful request run a full countdown
				// again.
				time = 60;
				break;
			}
		}
	};
	/**手机号*/
	private String mobile = "";
	/**银行卡ID*/
	private String cardid = "";
	
	/**是否可点击*/
	private boolean click_bool = false;
	
	/**
	 * 初始化布局
	 */
	private void InitView() {
		view_panicbuying = (RelativeLayout)findViewById(R.id.panicbuying_list);
		left_return_btn = (RelativeLayout)findViewById(R.id.left_return_btn);
		title_name = (TextView)findViewById(R.id.title_name);
		title_name.setText(getResources().getString(R.string.sms_verification));
		input_verification_code = (TextView)findViewById(R.id.input_verification_code);
		sms_verification = (EditText)findViewById(R.id.sms_verification);
		sms_verification_btn = (TextView)findViewById(R.id.sms_verification_btn);
		next_step = (Button)findViewById(R.id.next_step);
		// The button starts in the light style, matching click_bool's initial false.
		next_step.setBackgroundResource(R.drawable.ellipse_light_yellow_background_bg);
		
		if(!mobile.equals("")){
			// The prompt shows the number passed through ServiceUtils.dosubtext; when no number
			// came in, the layout's own prompt text stays.
			input_verification_code.setText(String.format(getResources().getString(R.string.input_verification_code), ServiceUtils.dosubtext(mobile)));
		}
		
		sms_verification.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Typing enables the next step at once, and clearing the field disables it.
				if(s != null && s.length() != 0){
					click_bool = true;
					next_step.setBackgroundResource(R.drawable.ellipse_yellow_background_bg);
				}else{
					click_bool = false;
					next_step.setBackgroundResource(R.drawable.ellipse_light_yellow_background_bg);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		view_panicbuying.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// This runs on every layout pass of the root view. While the keyboard is up, the
				// next step is disabled whatever the field holds, so the user must close the
				// keyboard first. Once it is hidden, the button follows whether the field has any
				// text.
				if (EditTextHideAndShowKeyboardUtils.isKeyboardShown(view_panicbuying.getRootView())) {
					click_bool = false;
					next_step.setBackgroundResource(R.drawable.ellipse_light_yellow_background_bg);
		       } else {
		    	   String phone_str = sms_verification.getText().toString();
					if(phone_str != null && !phone_str.equals("")){
						click_bool = true;
						next_step.setBackgroundResource(R.drawable.ellipse_yellow_background_bg);
					}else{
						click_bool = false;
						next_step.setBackgroundResource(R.drawable.ellipse_light_yellow_background_bg);
					}
		       }

			}
		});
					
		left_return_btn.setOnClickListener(this);
		sms_verification_btn.setOnClickListener(this);
		next_step.setOnClickListener(this);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// On each press, if the focused view is not the close control and the helper says this
		// touch calls for it, the keyboard is hidden before the event is dispatched normally.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if(v != null){
            	//判断不是关闭键盘的控件才关闭输入法
            	if(v.getId() != R.id.close){
            		if (EditTextHideAndShowKeyboardUtils.isShouldHideInput(v, event)) {
            			EditTextHideAndShowKeyboardUtils.hideKeyboard(this, v);
            		}
            	}
            }
            return super.dispatchTouchEvent(event);
        }
        // Other actions go to the window and then to onTouchEvent, the same path
        // Activity.dispatchTouchEvent takes for them.
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);
		
	}
	
	/**
	 * 网络请求短信验证（绑定银行卡）
	 */
	public void getNumberAttribution(String carid,String mobile,String code){
		/*请求HTTP请求*/
		HashMap<String, String> parameter=new HashMap<String, String>();
		// The token comes from the shared user map; onClick calls this only after checking that
		// the token is non-empty.
		parameter.put("token", Database.USER_MAP.get("token"));
		parameter.put("cardid", carid);
		parameter.put("phone", mobile);
		parameter.put("syscode", code);
		parameter.putAll(HttpRequest.getRequestParameters());
		// The interface is put after the shared parameters so it replaces any "interface" key they
		// contain.
		parameter.put("interface", HttpURL.Interface97);
		String data= JsonHelper.toJson(parameter);
		final PublicGetTask task=new PublicGetTask("", SMSVerificationBankCardActivity.this, null, data);
		task.execute(new TaskCallback(){
			@Override
			public void onFailed() {
				Toast toast = Toast.makeText(SMSVerificationBankCardActivity.this, 
						 getResources().getString(R.string.validation_failed), Toast.LENGTH_SHORT);
				if(!(toast instanceof Toast)){
					toast.show();
				}else{
					VdsAgent.showToast(toast);
				}
			}

			@Override
			public void onSucceed() {
				// On code 1000 the card counts as bound and the screen closes. Any other code is
				// reported as a failed validation, and the user can retry.
				if(task.code == 1000){//成功
					Toast toast = Toast.makeText(SMSVerificationBankCardActivity.this, 
							 getResources().getString(R.string.add_success), Toast.LENGTH_SHORT);
					if(!(toast instanceof Toast)){
						toast.show();
					}else{
						VdsAgent.showToast(toast);
					}
					finish();
				}else{
					Toast toast = Toast.makeText(SMSVerificationBankCardActivity.this, 
							 getResources().getString(R.string.validation_failed), Toast.LENGTH_SHORT);
					if(!(toast instanceof Toast)){
						toast.show();
					}else{
						VdsAgent.showToast(toast);
					}
				}
			}
			
		});
	}
	
	/**
	 * 获取服务器校验码
	 */
	public void getSMSVerificationCode(String carid){
		/*请求HTTP请求*/
		HashMap<String, String> parameter=new HashMap<String, String>();
		parameter.put("cardid", carid);
		parameter.putAll(HttpRequest.getRequestParameters());
		parameter.put("interface", HttpURL.Interface96);
		String data= JsonHelper.toJson(parameter);
		final PublicGetTask task=new PublicGetTask("", SMSVerificationBankCardActivity.this, null, data);
		task.execute(new TaskCallback(){
			@Override
			public void onFailed() {
				Toast toast = Toast.makeText(SMSVerificationBankCardActivity.this, 
						 getResources().getString(R.string.verification_code_failed), Toast.LENGTH_SHORT);
				if(!(toast instanceof Toast)){
					toast.show();
				}else{
					VdsAgent.showToast(toast);
				}
			}

			@Override
			public void onSucceed() {
				if(task.code == 1000){//成功
					// removeMessages(1) drops a tick that is still pending, so only one countdown
					// chain runs at a time.
					handler.removeMessages(1);
					handler.sendEmptyMessage(1); 
				}else if (task.code == 1055) {
					Toast toast = Toast.makeText(SMSVerificationBankCardActivity.this, 
							 getResources().getString(R.string.verification_code_isno2), Toast.LENGTH_SHORT);
					if(!(toast instanceof Toast)){
						toast.show();
					}else{
						VdsAgent.showToast(toast);
					}
				}else{
					Toast toast = Toast.makeText(SMSVerificationBankCardActivity.this, 
							 getResources().getString(R.string.verification_code_failed), Toast.LENGTH_SHORT);
					if(!(toast instanceof Toast)){
						toast.show();
					}else{
						VdsAgent.showToast(toast);
					}
				}
				
			}
			
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopkeeper_sms_verification_layout);
		/*顶部再系统状态栏所占区域设置背景*/
	    ActivityUtils.setStatusBarBackgroundColor(this, Database.colorvalue_white);
	    
	    if(getIntent().getStringExtra("mobile") != null && !getIntent().getStringExtra("mobile").equals("")){
	    	mobile = getIntent().getStringExtra("mobile");
	    	// All whitespace is removed before the number is shown or sent; for example, "123 456
	    	// 789" becomes "123456789".
	    	mobile = mobile.toString().replaceAll("\\s","");
	    }
	    if(getIntent().getStringExtra("cardid") != null && !getIntent().getStringExtra("cardid").equals("")){
	    	cardid = getIntent().getStringExtra("cardid");
	    }
	    
		/*初始化布局*/
		InitView();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs on first open and on every return to the screen, so a code is requested
		// automatically each time unless a countdown is still running.
		if(sms_btn_bool){
			getSMSVerificationCode(cardid);
		}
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
		case R.id.left_return_btn://返回键
			ServiceUtils.ButtonClickZoomInAnimation(left_return_btn,0.75F);
			finish();
			break;
		case R.id.sms_verification_btn://获取验证码
			// The resend button does nothing while sms_btn_bool is false.
			if(sms_btn_bool){
				ServiceUtils.ButtonClickZoomInAnimation(sms_verification_btn,0.85F);
				getSMSVerificationCode(cardid);
			}
			break;
		case R.id.next_step://下一步
			// The button acts only when click_bool is true. The code is checked again, so an empty
			// field shows a prompt instead of being submitted.
			if(click_bool){
				ServiceUtils.ButtonClickZoomInAnimation(next_step,0.95F);
				String code = sms_verification.getText().toString();
				if(code != null && !code.equals("")){
					// Without a non-empty token in the user map, the login screen opens instead
					// and this screen stays.
					if(Database.USER_MAP != null && !Database.USER_MAP.equals("") && Database.USER_MAP.get("token") != null && !Database.USER_MAP.get("token").equals("")){
						getNumberAttribution(cardid,mobile,code);
					}else{
	    				startActivity(new Intent(SMSVerificationBankCardActivity.this,LoginActivity.class));
	    			}	
				}else{
					Toast toast = Toast.makeText(this, getResources().getString(R.string.verification_code_isno), Toast.LENGTH_SHORT);
					if(!(toast instanceof Toast)){
						toast.show();
					}else{
						VdsAgent.showToast(toast);
					}
				}
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown from scheduling further ticks after the screen is destroyed.
		stopThread = true;
	}
	
}
