/*
 * Logs the user in with WeChat and then asks the server whether the user has submitted personal
 * info. weiXinLogin shows a wait dialog, resets Database.IS_WEIXIN_LOGIN to 0, posts message 1 for
 * five seconds later and, if WeChat is installed, sends an auth request. Message 1 polls: once
 * Database.USER_MAP exists it calls isSubmitPersonalInfo, while the flag is 0 it polls again in
 * five seconds, and at 2 or 4 it closes the dialog. isSubmitPersonalInfo stores the returned token
 * and cid, posts MSG_SET_ALIAS to register the token as the JPush alias, and then finishes or
 * opens the personal-info editor, depending on the result code.
 */
package com.belrerel.store.ui.activity.express;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.belrerel.store.common.MyApplication;
import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.common.util.PreferenceHelper;
import com.belrerel.store.constant.Constant;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetTask;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.sdk.wxapi.WXUtils;
import com.belrerel.store.ui.activity.BaseActivity;
import com.belrerel.store1318.R;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *@describe：微信注册登录页面
 */
public class WeixinLoginActivity extends BaseActivity implements View.OnClickListener {
	//top
	private RelativeLayout left_return_btn;
	//微信登录按钮
	private TextView loginTextView;

	//页面父级布局
	private View wxLoginLinearLayout;
	
	//微信登录等待框
	private ProgressDialog progressDialog;

	//极光推送，为指定的用户设置别名来实现推送，通过登录接口获得的token作为别名
	protected final int MSG_SET_ALIAS = 11;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.express_wx_login);
		ActivityUtils.setStatusBarBackgroundColor(this, Database.colorvalue_white);
		initview();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		//设置状态栏颜色
		ActivityUtils.setStatusBarBackgroundColor(this, Database.colorvalue_white);
	}
	
	@Override
	public void onDestroy() {
		// Pending login polls are dropped so no server request starts after the screen is gone.
		myHandler.removeMessages(1);
		super.onDestroy();
	}
	
	/**
	 * @将各控件初始化
	 */
	private void initview(){
		wxLoginLinearLayout = findViewById(R.id.wxLoginLinearLayout);
		left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);//返回按钮
		loginTextView = (TextView) findViewById(R.id.loginTextView);//微信登录按钮

		left_return_btn.setOnClickListener(this);
		loginTextView.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_return_btn:
			ServiceUtils.ButtonClickZoomInAnimation(left_return_btn, 0.85f);
			finish();
			break;
			
		case R.id.loginTextView:
			weiXinLogin();
			break;

		default:
			break;
		}
	}
	
	//Handler
	private Handler myHandler = new Handler(){

		//处理消息
		@Override
		public void dispatchMessage(Message msg) {
			// The superclass dispatch runs first, then the message is handled by its what value.
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 1:
				// A non-null USER_MAP is taken as the sign that the WeChat callback has filled in
				// user data.
				if (Database.USER_MAP != null) {
					//判断是否提交过个人信息
					isSubmitPersonalInfo();
				}else{
					// A flag value other than 0, 2 or 4 ends polling without further action.
					if (Database.IS_WEIXIN_LOGIN == 0) {
						//5秒后若仍未回调获得openid,则继续继续sendEmptyMessageDelayed(1)
						myHandler.sendEmptyMessageDelayed(1, 5000);
					}else if (Database.IS_WEIXIN_LOGIN == 2 || Database.IS_WEIXIN_LOGIN == 4) {
						//获取用户信息失败或取消登录则结束等待框
						if (progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
						}
					}
				}
				break;
				
			case MSG_SET_ALIAS:
				// The notification cap is set to 20 before the alias from msg.obj is registered,
				// with no tags.
				JPushInterface.setLatestNotificationNumber(WeixinLoginActivity.this, 20);//极光推送，设置显示最大的通知栏的数目
				JPushInterface.setAliasAndTags(WeixinLoginActivity.this, (String) msg.obj, null, mAliasCallback);
				break;

			default:
				break;
			}
			
		}
	};
	
	/**
	 * 极光推送，设置别名的回调
	 * 返回6002时延迟重新设置别名
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			// Code 6002 reposts the same alias after five seconds, with no limit on retries; every
			// other code is ignored.
			switch (code) {
			case 6002:
				//延迟 5 秒来调用 Handler 设置别名
				myHandler.sendMessageDelayed(myHandler.obtainMessage(MSG_SET_ALIAS, alias), 5000);
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * @判断是否提交过个人信息
	 */
	private void isSubmitPersonalInfo(){
		//请求参数
		HashMap<String, String> mapsurvey = new HashMap<String, String>();
		// USER_MAP is non-null here because the handler only calls this method after checking it.
		mapsurvey.put("openid", Database.USER_MAP.get("openid"));//openid
		mapsurvey.putAll(HttpRequest.getRequestParameters());//公共参数
		mapsurvey.put("interface", HttpURL.Interface_Logistics_getLoginData);
		String orderJson = JsonHelper.toJson(mapsurvey);
		// The page root is cast to ViewGroup for PublicGetTask, so the layout root must be a
		// ViewGroup.
		final PublicGetTask task = new PublicGetTask("",this,(ViewGroup)wxLoginLinearLayout,orderJson);
		
		task.execute(new TaskCallback[]{new TaskCallback() {
			@Override
			public void onSucceed() {
				
				String resultString = task.resultString;
				if (resultString != null && !resultString.equals("")) {
					
					JSONObject json;
					try {
						// The response's "result" field is itself a JSON string; if it is missing,
						// optString gives "", new JSONObject("") throws, and the catch skips
						// saving the token and cid.
						json = new JSONObject(resultString);
						String resultJsonString = json.optString("result");
						JSONObject resultJson = new JSONObject(resultJsonString);
						
						String token = resultJson.optString("token");
						String cid = resultJson.optString("cid");
						
						if (token == null || token.equals("")) {
							token = "";
						}
						if (cid == null || cid.equals("")) {
							cid = "";
						}
						Database.USER_MAP.put("token", token);//存入Database
						
						//存入sharedperference
						//存token
				    	PreferenceHelper.getMyPreference().getEditor().putString("token", token + "").commit();
						
						// The token becomes the push alias through the handler, which posts it to
						// the handler's thread.
						myHandler.sendMessage(myHandler.obtainMessage(MSG_SET_ALIAS, token));
						
						Database.USER_MAP.put("cid", cid + "");
						Database.EntityName = cid;//存储NodeName--cid
						// Preferences get islogout "2" along with the cid.
						PreferenceHelper.getMyPreference().getEditor().putString("islogout", "2").commit();
						PreferenceHelper.getMyPreference().getEditor().putString("cid", cid + "").commit();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				// An unset or "1" isvoice enables voice and any other value disables it; this runs
				// whether or not parsing succeeded.
				String isvoice = PreferenceHelper.getMyPreference().getSetting().getString("isvoice", "");
				if (isvoice == null || isvoice.equals("")) {
					//如果不配置isvoice，默认为支持语音
					Database.IS_VOICE_AVAIABLE = true;
				}else if (isvoice.equals("1")) {
					//客户端支持语音
					Database.IS_VOICE_AVAIABLE = true;
				}else{
					//客户端不支持语音
					Database.IS_VOICE_AVAIABLE = false;
				}
				
				// Code 1000 finishes and 1001 opens ExpressEditPersonalInfoTestActivity; any other
				// code does neither and leaves the user on this screen with the dialog closed
				// below.
				if (task.code == 1000) {//已经提交过个人信息
					Database.USER_MAP.put("hasinfo", "yes");
			    	PreferenceHelper.getMyPreference().getEditor().putString("hasinfo", "yes").commit();
					Constant.IS_PERSONALINFO_SUBMIT = true;
					
					//进入首页
					finish();
				}else if (task.code == 1001) {//还未提交过个人信息
					//关闭登录等待框
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					
					Database.USER_MAP.put("hasinfo", "no");
			    	PreferenceHelper.getMyPreference().getEditor().putString("hasinfo", "no").commit();
					Constant.IS_PERSONALINFO_SUBMIT = false;
					
					Intent intentNext = new Intent(WeixinLoginActivity.this,ExpressEditPersonalInfoTestActivity.class);
					startActivity(intentNext);
					finish();
				}
				
				// This final dismissal covers code 1000 and unrecognized codes, whose branches do
				// not close the dialog themselves.
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
				@Override
			public void onFailed() {
					// On failure hasinfo is set to "no", cid is cleared and the wait dialog is
					// closed. The token is left as it is.
					Database.USER_MAP.put("hasinfo", "no");
			    	PreferenceHelper.getMyPreference().getEditor().putString("hasinfo", "no").commit();
					Constant.IS_PERSONALINFO_SUBMIT = false;
					
					//将推送id别名置空
					Database.EntityName = "";
					//存入config
					Database.USER_MAP.put("cid", "");
					//存入shareperference
					PreferenceHelper.getMyPreference().getEditor().putString("cid", "").commit();
					
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
			}

		}});
	}
	
	/**
	 * @weiXinLogin 微信登录
	 */
	private void weiXinLogin(){
		// An older dialog is closed and pending polls removed, so repeated taps never stack more
		// than one poll.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		myHandler.removeMessages(1);
		progressDialog = ProgressDialog.show(WeixinLoginActivity.this, "", getResources().getString(R.string.in_the_login), true);
		progressDialog.setCancelable(true);
		
		// The flag is reset to 0 so polling waits until the WeChat callback changes it.
		Database.IS_WEIXIN_LOGIN = 0;
		//5秒后发送1给myHandler检查登录结果
		myHandler.sendEmptyMessageDelayed(1, 5000);
		
		//微信
		String wxAppId = PreferenceHelper.getMyPreference().getSetting().getString("wxappid", "");
		
		// The app id comes from the "wxappid" preference, and the API object is kept in the shared
		// static MyApplication.mIwapi.
		MyApplication.mIwapi = WXAPIFactory.createWXAPI(this, wxAppId, true);//传递微信的APP-ID
		boolean isWXinstall = WXUtils.isWXAppInstalledAndSupported(this,MyApplication.mIwapi);//判断微信客户端是否安装
		// If WeChat is missing, no request is sent, but the dialog and the poll started above stay
		// active.
		if (isWXinstall) {
			MyApplication.mIwapi.registerApp(wxAppId);
			//唤起微信登录
		    final SendAuth.Req req = new SendAuth.Req();
		    // The snsapi_userinfo scope asks for access to the user's profile; the state string is
		    // returned unchanged with the response.
		    req.scope = "snsapi_userinfo";
		    req.state = "wechat_sdk_login";//字符串，用于保持请求和回调的状态，授权请求原样带回
		    MyApplication.mIwapi.sendReq(req);
		}
	}
}
