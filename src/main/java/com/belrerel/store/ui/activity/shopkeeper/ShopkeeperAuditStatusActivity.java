/*
 * Shows the merchant application's review status, passed in the Intent extra bindshenhe. InitView
 * hides the action button and both status panels. It then shows the in-review panel for "0", or
 * the failure panel plus a complete-information button for "1"; any other value leaves both hidden
 * and the title unchanged. The button opens the information form when the user holds a token, and
 * the login screen otherwise.
 */
package com.belrerel.store.ui.activity.shopkeeper;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.constant.Database;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.BaseActivity;
import com.belrerel.store.ui.activity.LoginActivity;
import com.belrerel.store1318.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 商户审核状态
 */
public class ShopkeeperAuditStatusActivity extends BaseActivity implements View.OnClickListener{

	/**返回键*/
	private RelativeLayout left_return_btn;
	/**标题*/
	private TextView title_name;
	/**按钮*/
	private TextView right_text_btn;
	/**审核中*/
	private RelativeLayout audit_havein_hand;
	/**审核失败*/
	private RelativeLayout audit_failure;
	/**审核状态*/
	private String bindshenhe = "";
		
	/**
	 * 初始化布局
	 */
	private void InitView() {
		left_return_btn = (RelativeLayout)findViewById(R.id.left_return_btn);
		title_name = (TextView)findViewById(R.id.title_name);
		right_text_btn = (TextView)findViewById(R.id.right_text_btn);
		audit_havein_hand = (RelativeLayout)findViewById(R.id.audit_havein_hand);
		audit_failure = (RelativeLayout)findViewById(R.id.audit_failure);
		
		// Everything starts hidden, so that after the checks below exactly one panel, or none, is
		// visible.
		right_text_btn.setVisibility(View.GONE);
		audit_havein_hand.setVisibility(View.GONE);
		audit_failure.setVisibility(View.GONE);
		
		if(bindshenhe != null && bindshenhe.equals("0")){//审核中
			title_name.setText(getResources().getString(R.string.in_package));
			audit_havein_hand.setVisibility(View.VISIBLE);
		}else if(bindshenhe != null && bindshenhe.equals("1")){//审核失败
			title_name.setText(getResources().getString(R.string.audit_failure));
			right_text_btn.setVisibility(View.VISIBLE);
			right_text_btn.setText(getResources().getString(R.string.perfect_information));
			audit_failure.setVisibility(View.VISIBLE);
		}
		
		left_return_btn.setOnClickListener(this);
		right_text_btn.setOnClickListener(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopkeeper_audit_progress_layout);
		/*顶部再系统状态栏所占区域设置背景*/
	    ActivityUtils.setStatusBarBackgroundColor(this, Database.colorvalue_white);
	    // Read before InitView, which needs the status; a missing or empty extra keeps it at "",
	    // so neither panel shows.
	    if(getIntent().getStringExtra("bindshenhe") != null && !getIntent().getStringExtra("bindshenhe").equals("")){
	    	bindshenhe = getIntent().getStringExtra("bindshenhe");
	    }
	    
		/*初始化布局*/
		InitView();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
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
		// This button is made visible only in the failure state, so only that state leads here.
		case R.id.right_text_btn://完善信息
			ServiceUtils.ButtonClickZoomInAnimation(right_text_btn,0.9F);
			// With a token, the form opens and this screen finishes, so going back from the form
			// skips it. Without a token, the login screen opens on top and this screen stays.
			if(Database.USER_MAP != null && !Database.USER_MAP.equals("") && Database.USER_MAP.get("token") != null && !Database.USER_MAP.get("token").equals("")){
				startActivity(new Intent(ShopkeeperAuditStatusActivity.this,ShopkeeperPerfectInformationActivity.class));
				finish();
			}else{
				startActivity(new Intent(ShopkeeperAuditStatusActivity.this,LoginActivity.class));
			}
			break;

		default:
			break;
		}
	}

	
}
