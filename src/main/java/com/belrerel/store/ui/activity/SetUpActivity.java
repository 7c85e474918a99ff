/*
 * Shows the settings screen: the app version, a change-password row, a row that opens
 * BarCodeActivity and a logout button. Login state is taken from Database.USER_MAP, which counts
 * as logged in only when it holds a non-empty "token". onResume shows the logout button only in
 * that state, and the change-password row sends logged-out users to LoginActivity instead. Logging
 * out goes through a confirmation dialog that clears USER_MAP and the saved phone and password
 * preferences, then closes the screen.
 */
package com.belrerel.store.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.common.util.PreferenceHelper;
import com.belrerel.store.constant.Constant;
import com.belrerel.store.constant.Database;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.dialog.CustomDialogNoTitle;
import com.belrerel.store1318.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 设置
 */
public class SetUpActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout left_return_btn;
	private RelativeLayout the_modify_password_lay,the_about_lay;
	private TextView title_name,version_name;
	private Button the_exit_login;
	private View login_lay;
	
	
	private void initview(){
		login_lay = findViewById(R.id.account_management_layout);
		left_return_btn = (RelativeLayout)findViewById(R.id.left_return_btn);
		title_name = (TextView)findViewById(R.id.title_name);
		title_name.setText(getResources().getString(R.string.set_up));
		the_modify_password_lay = (RelativeLayout)findViewById(R.id.the_modify_password_lay);
		the_about_lay = (RelativeLayout)findViewById(R.id.the_about_lay);
		version_name = (TextView)findViewById(R.id.version_name);
		the_exit_login = (Button)findViewById(R.id.the_exit_login);
		// The version label is the constant prefixed with "V".
		version_name.setText("V"+Constant.VERSIONNAME);
		left_return_btn.setOnClickListener(this);
		the_modify_password_lay.setOnClickListener(this);
		the_about_lay.setOnClickListener(this);
		the_exit_login.setOnClickListener(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_up_layout);
		ActivityUtils.setStatusBarBackgroundColor(this,Database.colorvalue_white);//沉浸式状态栏
		initview();
	}
	
	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.left_return_btn:
			ServiceUtils.ButtonClickZoomInAnimation(left_return_btn, 0.85f);//按钮点击效果
			finish();
			break;
		case R.id.the_modify_password_lay:
			ServiceUtils.ButtonClickZoomInAnimation(the_modify_password_lay, 0.95f);//按钮点击效果
			// A missing map or a null or empty token counts as logged out, so the user is sent to
			// log in rather than to the password screen.
			if(Database.USER_MAP==null||Database.USER_MAP.equals("")||Database.USER_MAP.get("token")==null||Database.USER_MAP.get("token").equals("")){
				startActivity(new Intent(SetUpActivity.this, LoginActivity.class));
				return;
			}
			Intent it = new Intent(this, ChangePassWordActivity.class);
			// Type "3" is passed to ChangePassWordActivity, which reads it.
			it.putExtra("type", "3");
			startActivity(it);
			break;
		case R.id.the_about_lay:
			ServiceUtils.ButtonClickZoomInAnimation(the_about_lay, 0.98f);//按钮点击效果
			// The about row opens BarCodeActivity.
			startActivity(new Intent(this, BarCodeActivity.class));
			break;
		case R.id.the_exit_login://退出登录
			ServiceUtils.ButtonClickZoomInAnimation(the_exit_login, 0.95f);//按钮点击效果
			showAlertDialog();
			
			break;
		default:
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The check runs on every resume, so the button appears after the user returns logged in
		// from LoginActivity and disappears once logged out.
		if(Database.USER_MAP==null||Database.USER_MAP.equals("")||Database.USER_MAP.get("token")==null||Database.USER_MAP.get("token").equals("")){
			the_exit_login.setVisibility(View.GONE);
		}else{
			the_exit_login.setVisibility(View.VISIBLE);
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	public void showAlertDialog() {
		CustomDialogNoTitle.Builder builder = new CustomDialogNoTitle.Builder(this);
		builder.setMessage(getResources().getString(R.string.the_confirm_exit_login));
		// The positive button carries the cancel text and only closes the dialog.
		builder.setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(DialogInterface dialog, int which) {
				VdsAgent.onClick(this, dialog, which);
				dialog.dismiss();
			}
		});
		// The negative button carries the confirm text and performs the logout.
		builder.setNegativeButton(getResources().getString(R.string.determine), new DialogInterface.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(DialogInterface dialog, int which) {
				VdsAgent.onClick(this, dialog, which);
				dialog.dismiss();
				/**
				 * 退出登录，清除保存的登录信息
				 */
				Database.USER_MAP=null;
				// Emptying the saved phone and password also clears any stored credentials kept
				// for a later automatic login.
				PreferenceHelper.getMyPreference().getEditor().putString("phone_account","").commit();
				PreferenceHelper.getMyPreference().getEditor().putString("pwd_account","").commit();
				// The button is hidden before finish, so it is not shown as still active while the
				// screen closes.
				the_exit_login.setVisibility(View.GONE);
				finish();
			}
		});
		builder.create().show();
	}

}
