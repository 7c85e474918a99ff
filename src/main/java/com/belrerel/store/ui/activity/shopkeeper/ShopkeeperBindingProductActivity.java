/*
 * Binds the signed-in shopkeeper to one of three merchant kinds (store, mall, chain) and, once
 * bound, shows that merchant's name and a generated image, which can then be shared. Choosing a
 * kind tab, or starting the screen, calls TextViewChanged, which highlights the tab and, through
 * setDrawable, either opens LoginActivity when there is no token or queries the binding status
 * with getBound. getBound and setBoundMerchant both post a JSON command through PublicGetMapTask,
 * and their callbacks switch between the account/password form and the bound-result panel. Both
 * callbacks fill the shared fields app_name, downurl, downimg and downmsg, which the share button
 * later reads. The flag btn_bool blocks tab switching while a request is in flight.
 */
package com.belrerel.store.ui.activity.shopkeeper;

import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetMapTask;
import com.belrerel.store.sdk.publicmethod.EditTextHideAndShowKeyboardUtils;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.sdk.share.ShareUtil;
import com.belrerel.store.ui.activity.BaseActivity;
import com.belrerel.store.ui.activity.LoginActivity;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;

import java.util.HashMap;

public class ShopkeeperBindingProductActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout view_panicbuying,left_return_btn,the_enter_lay;
	private TextView title_name;
	private TextView the_shops,the_market,the_chain_store,the_name;
	private EditText input_name,input_login_password;
	private CheckBox show_password;
	private LinearLayout the_qr_code_layout;
	private TextView product_name;
	private ImageView iv_qr_image;
	private Button the_binding,the_share;
	/**
	 * Set false just before each request and back to true in every success and failure callback;
	 * only the three kind tabs check it, so they are ignored until the first status request
	 * returns.
	 */
	private boolean btn_bool = false;
	/**
	 * Marks that a validation toast has already been shown during one bind click, so later checks
	 * are skipped and only the first problem is reported.
	 */
	private boolean toast;
	private int  type = 1;//1,2,3 对应门店，商场，连锁类型
	/**分享*/
	private String mShareContent = "";
	private String mSharePicurl = "";
	/**
	 * Content passed to ServiceUtils.createImage and used as the share link; it falls back to
	 * app_name when the response has no "twocode".
	 */
	private String downurl = "";
	private String downimg = "";
	private String downmsg = "";
	private String app_name = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopkeeper_binding_product_layout);
		ActivityUtils.setStatusBarBackgroundColor(ShopkeeperBindingProductActivity.this,Database.colorvalue_white);
		
		if(getIntent().getStringExtra("type") != null && !getIntent().getStringExtra("type").equals("")){
			// Parsed as a float and truncated, so "2" or "2.0" gives 2 and "2.7" gives 2; zero or
			// negative results keep the default of 1, while text that is not a number throws
			// NumberFormatException.
			int ft = (int) Float.parseFloat(getIntent().getStringExtra("type"));
			if(ft > 0){
				type = ft;
			}
		}
		InitView();
	}

	private void InitView() {
		view_panicbuying = (RelativeLayout) findViewById(R.id.binding_product_layout);
		left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getResources().getString(R.string.binding_product)); 
		
		the_enter_lay = (RelativeLayout) findViewById(R.id.the_enter_lay);
		the_shops = (TextView) findViewById(R.id.the_shops); 
		the_market = (TextView) findViewById(R.id.the_market); 
		the_chain_store = (TextView) findViewById(R.id.the_chain_store); 
		the_name = (TextView) findViewById(R.id.the_name); 
		input_name = (EditText) findViewById(R.id.input_name); 
		input_login_password = (EditText) findViewById(R.id.input_login_password); 
		show_password = (CheckBox) findViewById(R.id.show_password); 
		
		the_qr_code_layout = (LinearLayout) findViewById(R.id.the_qr_code_layout);
		product_name = (TextView) findViewById(R.id.product_name); 
		iv_qr_image = (ImageView) findViewById(R.id.iv_qr_image); 

		the_binding = (Button) findViewById(R.id.the_binding);
		the_share = (Button) findViewById(R.id.the_share);

		// Toggles between plain display (HideReturnsTransformationMethod) and masked display
		// (PasswordTransformationMethod) of the password field.
		show_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {  
            @Override  
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	if (isChecked) {  
            		input_login_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());  
            	} else {  
            		input_login_password.setTransformationMethod(PasswordTransformationMethod.getInstance());  
            	}  
            	input_login_password.postInvalidate();  
            	//切换后将EditText光标置于末尾  
                CharSequence charSequence = input_login_password.getText();  
                // The guard keeps the cast from failing; the cursor is placed at the text length,
                // so "abc" gets its selection at index 3.
                if (charSequence instanceof Spannable) {  
                    Spannable spanText = (Spannable)charSequence;  
                    Selection.setSelection(spanText, charSequence.length());  
                }  
            }  
        });
        
        //监听虚拟按键是否弹出
        view_panicbuying.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (EditTextHideAndShowKeyboardUtils.isKeyboardShown(view_panicbuying.getRootView())) {}
			}
		});
		
		// The password checkbox uses its own listener above, so onClick handles only these six
		// views.
		left_return_btn.setOnClickListener(this);
		the_shops.setOnClickListener(this);
		the_market.setOnClickListener(this);
		the_chain_store.setOnClickListener(this);
		the_binding.setOnClickListener(this);
		the_share.setOnClickListener(this);
	}
	
	private void TextViewChanged(int type) {
		// Every tab is first reset with type 0, which in setDrawable only changes colors; only the
		// selected tab below is passed a type above zero, so each call makes at most one network
		// request.
		setDrawable(the_shops,R.drawable.shape_main_tone_garden, -43691,0);
		setDrawable(the_market,R.drawable.shape_main_tone_garden, -43691,0);
		setDrawable(the_chain_store,R.drawable.shape_main_tone_garden, -43691,0);
		
		//1,2,3 对应门店，商场，连锁类型
		switch (type) {
			case 1:
				setDrawable(the_shops,R.drawable.shape_main_tone_garden_background, -1,1);
				the_name.setText(getResources().getString(R.string.the_shops_name));
				break;
			case 2:
				setDrawable(the_market,R.drawable.shape_main_tone_garden_background, -1,2);
				the_name.setText(getResources().getString(R.string.the_market_name));
				break;
			case 3:
				setDrawable(the_chain_store,R.drawable.shape_main_tone_garden_background, -1,3);
				the_name.setText(getResources().getString(R.string.the_chain_store_name));
				break;
		}
	}
	@SuppressWarnings("deprecation")
	private void setDrawable(TextView textView, int resourcesId, int colorId,int type){
		textView.setBackgroundResource(resourcesId);
		textView.setTextColor(colorId);
	    // The type check runs before the token check, so the type-0 reset calls never start
	    // LoginActivity.
	    if(type > 0){
	    	if(Database.USER_MAP != null && !Database.USER_MAP.equals("") && Database.USER_MAP.get("token") != null && !Database.USER_MAP.get("token").equals("")){
	    		// Locks the tabs until getBound's callback sets the flag again.
	    		btn_bool = false;
	    		getBound(type);
			}else{
				startActivity(new Intent(ShopkeeperBindingProductActivity.this, LoginActivity.class));
			}
	    }
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A touch-down first lets the keyboard helper hide the soft keyboard for the focused view,
		// then dispatches normally so the touched view still gets the event.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {// 获得当前得到焦点的View
			View v = getCurrentFocus();
			if (EditTextHideAndShowKeyboardUtils.isShouldHideInput(v, ev)) {
				EditTextHideAndShowKeyboardUtils.hideKeyboard(this, v);// 收起键盘
			}
			return super.dispatchTouchEvent(ev);
		}
		// Other actions follow the default dispatch order: the window first, and onTouchEvent only
		// when nothing in the window consumed the event.
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}
	//获取绑定状态
	public void getBound(final int type){
		// Builds the status query from the stored token and the selected kind, then adds the
		// common request parameters.
		HashMap<String, Object> pramars = new HashMap<String, Object>();
        pramars.put("token", Database.USER_MAP.get("token"));
        pramars.put("type", type);
		pramars.putAll(HttpRequest.getRequestParameters());
		// Put after putAll so that this interface id replaces any "interface" entry the common
		// parameters might carry.
		pramars.put("interface", HttpURL.Interface84);
		
		String StringCmd = JsonHelper.toJson(pramars);

		final PublicGetMapTask task = new PublicGetMapTask("",this,view_panicbuying,StringCmd);
		task.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				// The panels are reset to the entry form first, so any code other than 1000, an
				// empty result or a missing kind entry leaves the form visible.
				btn_bool = true;
				the_enter_lay.setVisibility(View.VISIBLE);
				the_binding.setVisibility(View.VISIBLE);
				the_qr_code_layout.setVisibility(View.GONE);
				if(task.code == 1000){
					if(task.mapLIST != null && task.mapLIST.size() != 0){
						LinkedHashTreeMap<String, Object>  maps = null;
						// Each kind reads its own nested entry: 1 reads "shop", 2 reads "mall", 3
						// reads "yk"; an absent or empty entry leaves maps null, which means not
						// bound.
						if(type == 1){
							if(task.mapLIST.get("shop") != null && !task.mapLIST.get("shop").equals("")){
								maps = (LinkedHashTreeMap<String, Object>) task.mapLIST.get("shop");
							}
						}else if(type == 2){
							if(task.mapLIST.get("mall") != null && !task.mapLIST.get("mall").equals("")){
								maps = (LinkedHashTreeMap<String, Object>) task.mapLIST.get("mall");
							}
						}else if(type == 3){
							if(task.mapLIST.get("yk") != null && !task.mapLIST.get("yk").equals("")){
								maps = (LinkedHashTreeMap<String, Object>) task.mapLIST.get("yk");
							}
						}
						// A non-empty entry means already bound: the form and bind button are
						// hidden and the result panel with name and image is shown instead.
						if(maps != null && maps.size() != 0){
							the_enter_lay.setVisibility(View.GONE);
							the_binding.setVisibility(View.GONE);
							the_qr_code_layout.setVisibility(View.VISIBLE);
							if(maps.get("name") != null && !maps.get("name").equals("")){
								app_name = maps.get("name").toString();
							}
							product_name.setText(app_name);
							
	        				// For example, an entry with name "A" and no "twocode" yields downurl
	        				// "A", so the image is built from the name.
	        				if(maps.get("twocode") != null && !maps.get("twocode").equals("")){
	        					downurl = maps.get("twocode").toString();
	        				}else{
	        					downurl = app_name;
	        				}
	        				// app_name is kept when the response lacks it, so a value from an
	        				// earlier type or request can carry over into sharing.
	        				if(maps.get("downimg") != null && !maps.get("downimg").equals("")){
	        					// Unlike app_name, downimg and downmsg are cleared when missing,
	        					// so sharing then falls back to downurl and the default invite
	        					// text.
	        					downimg = maps.get("downimg").toString();
	        				}else{
	        					downimg = "";
	        				}
	        				if(maps.get("downmsg") != null && !maps.get("downmsg").equals("")){
	        					downmsg = maps.get("downmsg").toString();
	        				}else{
	        					downmsg = "";
	        				}
							// Renders an image from downurl into iv_qr_image.
							ServiceUtils.createImage(ShopkeeperBindingProductActivity.this, iv_qr_image, downurl);
						}
            		}
				}
			}

			@Override
			public void onFailed() {
				// On a failed request the form is shown again and the tabs are unlocked.
				btn_bool = true;
				the_enter_lay.setVisibility(View.VISIBLE);
				the_binding.setVisibility(View.VISIBLE);
				the_qr_code_layout.setVisibility(View.GONE);
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_return_btn://返回
			ServiceUtils.ButtonClickZoomInAnimation(left_return_btn,(float)0.75);
			finish();
			break;
		case R.id.the_share:
			ServiceUtils.ButtonClickZoomInAnimation(the_share,(float)0.95);
			//底部分享选择显示
			if(downimg != null && !downimg.equals("")){
				mSharePicurl = downimg;
			}else{
				mSharePicurl = downurl;
			}
			// Without a downmsg the text is the invite_download string followed by app_name, so
			// with app_name "A" it is that string with "A" appended.
			if(downmsg != null && !downmsg.equals("")){
				mShareContent = downmsg;
			}else{
				mShareContent = getResources().getString(R.string.invite_download)+app_name;
			}
			ShareUtil.initOnekeyShare(ShopkeeperBindingProductActivity.this, mShareContent, mSharePicurl, downurl);
			break;
		case R.id.the_shops://门店
			// Tab clicks are ignored until the previous status request has finished; the chosen
			// kind is stored in type, so later bind requests and onStart use it.
			if(btn_bool){
				ServiceUtils.ButtonClickZoomInAnimation(the_shops,(float)0.95);
				type = 1;
				TextViewChanged(type);
			}
			break;
		case R.id.the_market://商场
			if(btn_bool){
				ServiceUtils.ButtonClickZoomInAnimation(the_market,(float)0.95);
				type = 2;
				TextViewChanged(type);
			}
			break;
		case R.id.the_chain_store://连锁
			if(btn_bool){
				ServiceUtils.ButtonClickZoomInAnimation(the_chain_store,(float)0.95);
				type = 3;
				TextViewChanged(type);
			}
			break;
		case R.id.the_binding://绑定
			ServiceUtils.ButtonClickZoomInAnimation(the_binding,(float)0.95);

			// Reset on each click so that a toast from an earlier click does not block this one.
			toast = false;
			String name = input_name.getText().toString();
			String login_password = input_login_password.getText().toString();
			if(name.length() == 0){
				Toast.makeText(ShopkeeperBindingProductActivity.this, getResources().getString(R.string.account_cannot_empty), Toast.LENGTH_SHORT).show();
				toast = true;
			}else if(ActivityUtils.hasKongge(name)){
				Toast.makeText(ShopkeeperBindingProductActivity.this, getResources().getString(R.string.toast_reminder_colourful18), Toast.LENGTH_SHORT).show();
				toast = true;
			}
			// The password is checked only after the account name passes, and both checks reject
			// empty input and any input for which hasKongge returns true.
			if(!toast){
				if(login_password.length() == 0){
					Toast.makeText(ShopkeeperBindingProductActivity.this, getResources().getString(R.string.toast_reminder_colourful14), Toast.LENGTH_SHORT).show();
					toast = true;
				}else if(ActivityUtils.hasKongge(login_password)){
					Toast.makeText(ShopkeeperBindingProductActivity.this, getResources().getString(R.string.toast_reminder_colourful16), Toast.LENGTH_SHORT).show();
					toast = true;
				}
			}
			if(!toast){
				// The bind button is not gated by btn_bool; clearing the flag here only locks the
				// kind tabs until setBoundMerchant's callback returns.
				btn_bool = false;
				setBoundMerchant(name,login_password,type);
			}
			break;
		}
	}
	/**绑定商户*/
	public void setBoundMerchant(String name,String login_password,int type){
		// Sends the account name and password with the current kind; as in getBound, the interface
		// id is put after the common parameters.
		HashMap<String, Object> pramars = new HashMap<String, Object>();
        pramars.put("token", Database.USER_MAP.get("token"));
        pramars.put("type", type);
        pramars.put("name", name);
        pramars.put("pwd", login_password);
		pramars.putAll(HttpRequest.getRequestParameters());
		pramars.put("interface", HttpURL.Interface83);

		String StringCmd = JsonHelper.toJson(pramars);

		final PublicGetMapTask task = new PublicGetMapTask("",this,view_panicbuying,StringCmd);
		task.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				btn_bool = true;
				the_enter_lay.setVisibility(View.VISIBLE);
				the_binding.setVisibility(View.VISIBLE);
				the_qr_code_layout.setVisibility(View.GONE);
				// Only code 1000 with a non-empty result counts as a successful bind, which
				// switches to the result panel; code 1000 with an empty result toasts bind_failed.
				if(task.code == 1000){
					if(task.mapLIST != null && task.mapLIST.size() != 0){
						the_enter_lay.setVisibility(View.GONE);
						the_binding.setVisibility(View.GONE);
						the_qr_code_layout.setVisibility(View.VISIBLE);
						if(task.mapLIST.get("name") != null && !task.mapLIST.get("name").equals("")){
							app_name = task.mapLIST.get("name").toString();
						}
						product_name.setText(app_name);
        				if(task.mapLIST.get("twocode") != null && !task.mapLIST.get("twocode").equals("")){
        					downurl = task.mapLIST.get("twocode").toString();
        				}else{
        					downurl = app_name;
        				}
        				// Here a missing downimg or downmsg keeps the value from an earlier
        				// request instead of being cleared as getBound does.
        				if(task.mapLIST.get("downimg") != null && !task.mapLIST.get("downimg").equals("")){
        					downimg = task.mapLIST.get("downimg").toString();
        				}
        				if(task.mapLIST.get("downmsg") != null && !task.mapLIST.get("downmsg").equals("")){
        					downmsg = task.mapLIST.get("downmsg").toString();
        				}
						ServiceUtils.createImage(ShopkeeperBindingProductActivity.this, iv_qr_image, downurl);
					}else{
						Toast.makeText(ShopkeeperBindingProductActivity.this, getResources().getString(R.string.bind_failed), Toast.LENGTH_SHORT).show();
					}
				}else if(task.code == 1003){
					Toast.makeText(ShopkeeperBindingProductActivity.this, getResources().getString(R.string.bind_nameorpassword_error), Toast.LENGTH_SHORT).show();
				}else if(task.code == 1005){
					Toast.makeText(ShopkeeperBindingProductActivity.this, getResources().getString(R.string.has_been_bound), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(ShopkeeperBindingProductActivity.this, getResources().getString(R.string.bind_failed), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailed() {
				// Unlocks the tabs and restores the entry form after a request that did not
				// complete.
				btn_bool = true;
				Toast.makeText(ShopkeeperBindingProductActivity.this,getResources().getString(R.string.bind_failed), Toast.LENGTH_SHORT).show();
				the_enter_lay.setVisibility(View.VISIBLE);
				the_binding.setVisibility(View.VISIBLE);
				the_qr_code_layout.setVisibility(View.GONE);
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
			// Runs every time the screen becomes visible, including the return from LoginActivity,
			// so the binding status for the current type is fetched again, or the login screen
			// opens again if there is still no token.
			TextViewChanged(type);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
}
