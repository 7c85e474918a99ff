/*
 * Shows one bound bank card and lets the user unbind it. onCreate copies the card id, bank name,
 * card number and icon URL from the launching Intent into fields, and InitView then fills the
 * views from those fields, so the extras must be read first. Tapping unbind sends the stored id to
 * the server through PublicGetTask. A result code of 1000 shows a success toast and closes the
 * screen; any other code, or a failed request, shows a failure toast and keeps it open.
 */
package com.belrerel.store.ui.activity.shopkeeper;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetTask;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.BaseActivity;
import com.belrerel.store1318.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;

/**
 * 已绑定银行卡详情
 */
public class BankCardDetailsActivity extends BaseActivity implements View.OnClickListener{

	/**主界面最外层布局*/
	private RelativeLayout view_panicbuying;
	/**返回键*/
	private RelativeLayout left_return_btn;
	/**标题*/
	private TextView title_name;
	/**图标*/
	private ImageView image;
	/**银行的名称*/
	private TextView card_name;
	/**银行的账号*/
	private TextView card_number;
	/**解除绑定*/
	private Button the_unbind;
	/**银行Id*/
	private String id = "";
	/**银行名称*/
	private String bankname = "";
	/**银行卡号*/
	private String bankcard = "";
	/**银行图标*/
	private String bankimg = "";
	
	/**
	 * 初始化布局
	 */
	private void InitView() {
		view_panicbuying = (RelativeLayout)findViewById(R.id.panicbuying_list);
		left_return_btn = (RelativeLayout)findViewById(R.id.left_return_btn);
		title_name = (TextView)findViewById(R.id.title_name);
		title_name.setText(getResources().getString(R.string.bank_card_details));
		image = (ImageView)findViewById(R.id.image);
		card_name = (TextView)findViewById(R.id.card_name);
		card_number = (TextView)findViewById(R.id.card_number);
		the_unbind = (Button)findViewById(R.id.the_unbind);
		
		card_name.setText(bankname);
		// The icon is shown only when a URL came in the Intent; otherwise the ImageView is set to
		// GONE so no empty frame takes up space.
		if(bankimg != null && !bankimg.equals("")){
			image.setVisibility(View.VISIBLE);
			ImageLoader.setPicture(bankimg, image, ImageView.ScaleType.FIT_CENTER);
		}else{
			image.setVisibility(View.GONE);
		}
		if(bankcard != null && !bankcard.equals("")){
			// Only the last four characters are displayed. For example, a card number
			// "6217000010001234" gives "1234", shown after the deposit-card label and the
			// last-digits label. With no card number, the field keeps its layout text.
			String sub=bankcard.substring(bankcard.length()-4,bankcard.length());
			card_number.setText(getResources().getString(R.string.savings_deposit_card)+"  "+getResources().getString(R.string.last_digits_number)+" "+sub);
		}
				
		left_return_btn.setOnClickListener(this);
		the_unbind.setOnClickListener(this);
	}
	
	/**
	 * 网络请求解除银行卡绑定
	 */
	public void getUnbind(String id){
		/*请求HTTP请求*/
		HashMap<String, String> parameter=new HashMap<String, String>();
		// The request body is one JSON object holding the card id, the shared parameters from
		// HttpRequest and the interface name. The interface is put after putAll, so it replaces
		// any "interface" key the shared map carries.
		parameter.put("cardid", id);
		parameter.putAll(HttpRequest.getRequestParameters());
		parameter.put("interface", HttpURL.Interface98);
		String data= JsonHelper.toJson(parameter);
		final PublicGetTask task=new PublicGetTask("", BankCardDetailsActivity.this,view_panicbuying, data);
		task.execute(new TaskCallback(){
			@Override
			public void onFailed() {
				Toast toast = Toast.makeText(BankCardDetailsActivity.this, 
						 getResources().getString(R.string.unbundling_failure), Toast.LENGTH_SHORT);
				// The Toast returned by makeText passes the instanceof test, so display goes
				// through VdsAgent.showToast; every toast in these screens follows the same
				// pattern.
				if(!(toast instanceof Toast)){
					toast.show();
				}else{
					VdsAgent.showToast(toast);
				}
			}

			@Override
			public void onSucceed() {
				// Only code 1000 counts as success, and only then does the screen close.
				if(task.code == 1000){//成功
					Toast toast = Toast.makeText(BankCardDetailsActivity.this, 
							 getResources().getString(R.string.unbundling_success), Toast.LENGTH_SHORT);
					if(!(toast instanceof Toast)){
						toast.show();
					}else{
						VdsAgent.showToast(toast);
					}
					finish();
				}else{
					Toast toast = Toast.makeText(BankCardDetailsActivity.this, 
							 getResources().getString(R.string.unbundling_failure), Toast.LENGTH_SHORT);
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
		setContentView(R.layout.shopkeeper_bankcard_details_layout);
		/*顶部再系统状态栏所占区域设置背景*/
	    ActivityUtils.setStatusBarBackgroundColor(this, Database.colorvalue_white);
	    
	    // Each extra is copied only when present and non-empty, so a missing value leaves the
	    // field at its empty-string default rather than null.
	    if(getIntent().getStringExtra("id") != null && !getIntent().getStringExtra("id").equals("")){
	    	id = getIntent().getStringExtra("id");
	    }
	    if(getIntent().getStringExtra("bankname") != null && !getIntent().getStringExtra("bankname").equals("")){
	    	bankname = getIntent().getStringExtra("bankname");
	    }
	    if(getIntent().getStringExtra("bankcard") != null && !getIntent().getStringExtra("bankcard").equals("")){
	    	bankcard = getIntent().getStringExtra("bankcard");
	    }
	    if(getIntent().getStringExtra("bankimg") != null && !getIntent().getStringExtra("bankimg").equals("")){
	    	bankimg = getIntent().getStringExtra("bankimg");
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
		case R.id.the_unbind://解除绑定
			ServiceUtils.ButtonClickZoomInAnimation(the_unbind,0.95F);
			// Unbind uses the id captured in onCreate; when the Intent had no id extra, the
			// request carries an empty card id.
			getUnbind(id);
			break;

		default:
			break;
		}
	}
		
}
