/*
 * Shows and edits the signed-in user's profile: avatar, nickname, gender and a link to delivery
 * addresses. onCreate binds the views, and onStart fills them from the shared Database.USER_MAP
 * each time the screen becomes visible. A tap on a row opens LoginActivity when USER_MAP holds no
 * token. Otherwise it builds a bottom popup through setPopupWindow, whose type string selects the
 * avatar, gender or nickname panel. Gender and nickname choices go to setInformation, which posts
 * them with the token and, on code 1000, closes the popup and calls autoLogin to log in again with
 * the stored phone and password and redraw the labels.
 */
package com.belrerel.store.ui.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.common.util.EncodeUtils;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.common.util.PreferenceHelper;
import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store.constant.Database;
import com.belrerel.store.constant.MobileParameterData;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.LoginTask;
import com.belrerel.store.network.task.PublicGetTask;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.view.RoundImageView;
import com.belrerel.store1318.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;
import java.util.Map;

/**
 * 账户管理
 */
public class AccountManagementActivity extends BaseActivity implements OnClickListener{
	/**
	 * Rows of the screen; initview binds each one and registers this activity as their click
	 * handler.
	 */
	private RelativeLayout left_return_btn,the_head_image_lay,the_nickname_lay,enter_nickname_lay,
	                       the_gender_lay,the_receipt_address_lay;
	/**
	 * Root of the layout; passed to the network tasks as their ViewGroup and used as the anchor
	 * when the popup is shown.
	 */
	private View login_lay;
	private TextView title_name,the_nickname,the_gender;
	private RoundImageView the_head_image;

	/**
	 * Replaced by a new window on every setPopupWindow call, together with ll_popup and
	 * enter_nickname_lay, so these fields point at the most recently built popup.
	 */
	private PopupWindow pop=null;
	private LinearLayout ll_popup;
 
	
	/**
	 * 初始化信息
	 * */
	private void initview(){
		login_lay=findViewById(R.id.account_management_layout);
		
		/*左上角返回*/
		left_return_btn=(RelativeLayout) this.findViewById(R.id.left_return_btn);
		title_name=(TextView) this.findViewById(R.id.title_name);
		title_name.setText(this.getResources().getString(R.string.account_management));
		the_head_image_lay=(RelativeLayout) this.findViewById(R.id.the_head_image_lay);
		the_nickname_lay=(RelativeLayout) this.findViewById(R.id.the_nickname_lay);
		the_gender_lay=(RelativeLayout) this.findViewById(R.id.the_gender_lay);
		the_receipt_address_lay=(RelativeLayout) this.findViewById(R.id.the_receipt_address_lay);
		
		the_head_image=(RoundImageView) this.findViewById(R.id.the_head_image);
		the_nickname=(TextView) this.findViewById(R.id.the_nickname);
		the_gender=(TextView) this.findViewById(R.id.the_gender);
		
		
		left_return_btn.setOnClickListener(this);
		the_head_image_lay.setOnClickListener(this);
		the_nickname_lay.setOnClickListener(this);
		the_gender_lay.setOnClickListener(this);
		the_receipt_address_lay.setOnClickListener(this);
	}
	
	/**
	 * 自动登录
	 * */
	public void autoLogin(){
		// Both credentials come from saved settings with an empty default, so a missing key is
		// treated the same as an empty one.
		String phone=PreferenceHelper.getMyPreference().getSetting().getString("phone_account", "");
		String password=PreferenceHelper.getMyPreference().getSetting().getString("pwd_account", "");
		
		if(password.length()==0 || phone.length()==0){
			/*如果password或phone为空就Return*/
			return;
		}
		Map<String, Object> parm2=new HashMap<String, Object>();
		parm2.put("phone", phone);
		// Only the MD5 hash of the stored password goes into the request, not the plain value.
		parm2.put("pwd", EncodeUtils.MD5(password));
		parm2.put("phoneInfo",MobileParameterData.getMobileDataInfo(AccountManagementActivity.this).toString());
		parm2.putAll(HttpRequest.getRequestParameters());
		// The interface key is put after the common parameters are merged, so it holds
		// HttpURL.Interface3 whatever getRequestParameters returned.
		parm2.put("interface", HttpURL.Interface3);
		String param = JsonHelper.toJson(parm2);
		// The phone is passed to LoginTask alongside the JSON body, and the result arrives through
		// the callback below.
		final LoginTask task = new LoginTask("",AccountManagementActivity.this, (ViewGroup) login_lay,
				param,phone);
		task.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				
				/*1000表示成功调用
				 * */ 
				if (task.code == 1000) {
					// This runs only when the task reports code 1000. The labels are then redrawn
					// from USER_MAP; any other code, or onFailed, leaves them as they were.
					if (Database.USER_MAP != null && Database.USER_MAP.size() != 0
							&& !Database.USER_MAP.equals("")) {
						String phone=PreferenceHelper.getMyPreference().getSetting().getString("phone_account", "");
                        // The nickname falls back to the stored phone. A nick of "Tom" shows Tom,
                        // while a null or empty nick shows the phone number.
                        String showName=phone;
						if(Database.USER_MAP.get("nick")!=null && !Database.USER_MAP.get("nick").equals("") 
								&&Database.USER_MAP.get("nick").length()!= 0 ){
							showName=Database.USER_MAP.get("nick");
						}
						
						the_nickname.setText(showName);	
						
						// Sex "1" shows the man string and "2" the woman string; any other value
						// leaves the gender label unchanged.
						if (Database.USER_MAP.get("sex") != null && Database.USER_MAP.get("sex").length()!= 0 ) {
							if(Database.USER_MAP.get("sex").equals("1")){
								the_gender.setText(getResources().getString(R.string.the_man));
							}else if(Database.USER_MAP.get("sex").equals("2")){
								the_gender.setText(getResources().getString(R.string.the_woman));
							}
						}
					}

				}	

			}

			// Nothing is done on failure, so the current labels stay on screen.
			@Override
			public void onFailed() {

			}
		});
	}
	
	@Override
	@Instrumented
	public void onClick(View v) {
		// Hands the click to VdsAgent first, then dispatches on the view id.
		VdsAgent.onClick(this, v);
		Intent intent;
		
		switch(v.getId()){
		/*左上角返回*/
		case R.id.left_return_btn:
			ServiceUtils.ButtonClickZoomInAnimation(left_return_btn,0.85f);
			AccountManagementActivity.this.finish();
			break;
		/*头像*/
		case R.id.the_head_image_lay:
			ServiceUtils.ButtonClickZoomInAnimation(the_head_image_lay,0.97f);
			// The popup is built before the login check but shown only when USER_MAP holds a
			// non-empty token. Otherwise LoginActivity opens instead.
			setPopupWindow("1");
			if(Database.USER_MAP!=null && !Database.USER_MAP.equals("") 
					&& Database.USER_MAP.get("token")!=null && !Database.USER_MAP.get("token").equals("")){
				ll_popup.startAnimation(AnimationUtils.loadAnimation(AccountManagementActivity.this, R.anim.activity_translate_in));
		        VdsAgent.showAtLocation(pop, login_lay, Gravity.BOTTOM, 0, 0);
			}else{
				intent = new Intent(AccountManagementActivity.this, LoginActivity.class);
				startActivity(intent);
			}
			
			break;
		/*昵称*/	
		case R.id.the_nickname_lay:
			ServiceUtils.ButtonClickZoomInAnimation(the_nickname_lay,0.95f);
			// Type "3" builds the nickname panel. enter_nickname_lay is read after setPopupWindow,
			// so the animation targets the newly inflated panel, not one from an earlier popup.
			setPopupWindow("3");
			if(Database.USER_MAP!=null && !Database.USER_MAP.equals("") 
					&& Database.USER_MAP.get("token")!=null && !Database.USER_MAP.get("token").equals("")){
				enter_nickname_lay.startAnimation(AnimationUtils.loadAnimation(AccountManagementActivity.this, R.anim.activity_translate_in));
		        VdsAgent.showAtLocation(pop, login_lay, Gravity.BOTTOM, 0, 0);
			}else{
				intent = new Intent(AccountManagementActivity.this, LoginActivity.class);
				startActivity(intent);
			}
	        
			
			break;
		/*性别*/
		case R.id.the_gender_lay:
			ServiceUtils.ButtonClickZoomInAnimation(the_gender_lay,0.95f);
			
			// Type "2" reuses the two camera/photo rows as the man and woman choices.
			setPopupWindow("2");
			if(Database.USER_MAP!=null && !Database.USER_MAP.equals("") 
					&& Database.USER_MAP.get("token")!=null && !Database.USER_MAP.get("token").equals("")){
				ll_popup.startAnimation(AnimationUtils.loadAnimation(AccountManagementActivity.this, R.anim.activity_translate_in));
		        VdsAgent.showAtLocation(pop, login_lay, Gravity.BOTTOM, 0, 0);
			}else{
				intent = new Intent(AccountManagementActivity.this, LoginActivity.class);
				startActivity(intent);
			}
			
			break;
		/*收货地址*/	
		case R.id.the_receipt_address_lay:
			ServiceUtils.ButtonClickZoomInAnimation(the_receipt_address_lay,0.95f);
			// The address list also needs a token; without one the user goes to LoginActivity.
			if(Database.USER_MAP!=null && !Database.USER_MAP.equals("") 
					&& Database.USER_MAP.get("token")!=null && !Database.USER_MAP.get("token").equals("")){
				intent = new Intent(AccountManagementActivity.this, AddressActivity.class);
				intent.putExtra("from", "1");
				startActivity(intent);
			}else{
				intent = new Intent(AccountManagementActivity.this, LoginActivity.class);
				startActivity(intent);
			}
			
			break;
		default:
			break;	
			
		}
		
	}
	

	

	
	
    /**
     * 初始化应用信息
     */
    @Override
    public void onCreate(Bundle filedsCache) {
        super.onCreate(filedsCache);
		setContentView(R.layout.account_management_layout);
		//设置状态栏背景色为白色
		ActivityUtils.setStatusBarBackgroundColor(this, Database.colorvalue_white);	
		// initview must come after setContentView, because its findViewById lookups search the
		// inflated account layout.
		initview();		
    }
    
    @Override
	protected void onStart() {
		super.onStart();
		// This check runs on every return to the screen. An avatar or login changed in another
		// activity shows up here once USER_MAP holds the new values; with no token the views keep
		// their current content.
		if(Database.USER_MAP!=null && Database.USER_MAP.size()!=0 && !Database.USER_MAP.equals("")
				&& Database.USER_MAP.get("token")!=null && !Database.USER_MAP.get("token").equals("")) {
			// The avatar is loaded only for a non-empty clogo value, with center-crop scaling into
			// the round image view.
			if (Database.USER_MAP.get("clogo") != null
					&& !Database.USER_MAP.get("clogo").equals("")
					&& Database.USER_MAP.get("clogo").length() != 0) {
				//头像
				ImageLoader.setPicture(Database.USER_MAP.get("clogo"), the_head_image, ImageView.ScaleType.CENTER_CROP);
			}
			// Same fallback as in autoLogin: an empty nick shows the stored phone instead.
			String phone=PreferenceHelper.getMyPreference().getSetting().getString("phone_account", "");
            String showName=phone;		
            if(Database.USER_MAP.get("nick")!=null && !Database.USER_MAP.get("nick").equals("") &&Database.USER_MAP.get("nick").length()!= 0 ){
            	//昵称
    			showName=Database.USER_MAP.get("nick");
    		}
			the_nickname.setText(showName);			
			if(Database.USER_MAP.get("sex")!=null && Database.USER_MAP.get("sex").length()!= 0 ){
				/*性别，1为男，2为女*/
				if(Database.USER_MAP.get("sex").equals("1")){
					the_gender.setText(getResources().getString(R.string.the_man));
				}else if(Database.USER_MAP.get("sex").equals("2")){
					the_gender.setText(getResources().getString(R.string.the_woman));
				}
			}
		}
		
	}

	/**
     * 发送修改请求接口
     * */
	public void setInformation(int sex,final String nick){
		// Precondition: Database.USER_MAP is non-null and holds the token. Callers reach this only
		// from popups that onClick shows after checking the token.
		Map<String, Object> parm2=new HashMap<String, Object>();
		parm2.put("token", Database.USER_MAP.get("token"));
		//1为男，2为女
		parm2.put("sex",sex);
		//昵称
		parm2.put("nick", nick);
		// Common parameters are merged after the profile fields, and the interface key is set
		// last, so it always holds HttpURL.Interface42.
		parm2.putAll(HttpRequest.getRequestParameters());
		parm2.put("interface", HttpURL.Interface42);
		String param = JsonHelper.toJson(parm2);
		final PublicGetTask task = new PublicGetTask("",
				AccountManagementActivity.this, (ViewGroup) login_lay, param);
		task.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				// On code 1000 the popup closes and autoLogin logs in again. The labels are
				// redrawn by autoLogin's success callback rather than here.
				if (task.code == 1000) {
					/*修改成功
					 * */
					if(pop!=null && ll_popup!=null){
						pop.dismiss();
						ll_popup.clearAnimation();
					}	
					autoLogin();
				} else {
					/*返回码错误*/
					Toast toast=Toast.makeText(AccountManagementActivity.this,
							getResources().getString(R.string.failure), Toast.LENGTH_SHORT);
					if(!(toast instanceof Toast)){
					     toast.show();
					}else{
					     VdsAgent.showToast(toast);
					}
				}	

			}

			// A request failure and a non-1000 code both end in the same failure toast.
			@Override
			public void onFailed() {
				/*修改失败*/
				Toast toast=Toast.makeText(AccountManagementActivity.this,
						getResources().getString(R.string.failure), Toast.LENGTH_SHORT);
				if(!(toast instanceof Toast)){
				     toast.show();
				}else{
				     VdsAgent.showToast(toast);
				}
			}
		});
	}
	
	
	
	
    /**
     * 选择图片类型(拍照、照片或男女选择，重命名)
     * */
    @SuppressWarnings("deprecation")
	public void setPopupWindow(final String type){
		// Each call drops the previous window reference and builds a new one, so the listeners
		// below capture this call's type and views.
		if(pop!=null){
			pop=null;
		}
		 pop=new PopupWindow(AccountManagementActivity.this);
		View view =getLayoutInflater().inflate(R.layout.item_popupwindows, null);
		

		ll_popup=(LinearLayout) view.findViewById(R.id.ll_popup);
		enter_nickname_lay=(RelativeLayout) view.findViewById(R.id.enter_nickname_lay);
		TextView determine_btn=(TextView) view.findViewById(R.id.determine_btn);
		final EditText name=(EditText) view.findViewById(R.id.name);
		// Root of the popup layout. This local hides the field of the same name, and tapping it
		// dismisses the popup.
		RelativeLayout login_lay=(RelativeLayout) view.findViewById(R.id.parent);

		RelativeLayout item_popupwindows_camera=(RelativeLayout) view.findViewById(R.id.item_popupwindows_camera);
		RelativeLayout item_popupwindows_photo=(RelativeLayout) view.findViewById(R.id.item_popupwindows_photo);
		TextView camera_btn=(TextView) view.findViewById(R.id.camera_btn);
		TextView photo_btn=(TextView) view.findViewById(R.id.photo_btn);
		final ImageView image_btn=(ImageView) view.findViewById(R.id.image_btn);
		final ImageView image_btn2=(ImageView) view.findViewById(R.id.image_btn2);
		Button item_popupwindows_cancel=(Button) view.findViewById(R.id.item_popupwindows_cancel);
		/*最开始所有都隐藏起来,在分别构建*/
		ll_popup.setVisibility(View.INVISIBLE);
		enter_nickname_lay.setVisibility(View.GONE);
		image_btn.setVisibility(View.GONE);
		image_btn2.setVisibility(View.GONE);
		/*类型：1是照片拍照和相机，2是男女选择，3是昵称重命名*/
		if(type.equals("3")){
			// Type "3" shows only the nickname entry panel.
			enter_nickname_lay.setVisibility(View.VISIBLE);
			ll_popup.setVisibility(View.INVISIBLE);
		}else{
			enter_nickname_lay.setVisibility(View.GONE);
			ll_popup.setVisibility(View.VISIBLE);
			if(type.equals("2")){
				// Gender mode hides the cancel button. The current sex ticks image_btn for "1" and
				// image_btn2 for "2"; any other value shows no tick.
				item_popupwindows_cancel.setVisibility(View.GONE);
				camera_btn.setText(getResources().getString(R.string.the_man));
				photo_btn.setText(getResources().getString(R.string.the_woman));
				
				if(Database.USER_MAP!=null && Database.USER_MAP.size()!=0 && !Database.USER_MAP.equals("")
						&& Database.USER_MAP.get("sex")!=null && Database.USER_MAP.get("sex").length()!= 0 ){
					/*1为男，2为女*/
					if(Database.USER_MAP.get("sex").equals("1")){
						image_btn.setVisibility(View.VISIBLE);
						image_btn2.setVisibility(View.GONE);
					}else if(Database.USER_MAP.get("sex").equals("2")){
						image_btn.setVisibility(View.GONE);
						image_btn2.setVisibility(View.VISIBLE);
					}
				}
			}else{
				// Any type other than "2" or "3", including "1", shows the camera and photo
				// choices with a cancel button.
				item_popupwindows_cancel.setVisibility(View.VISIBLE);
				camera_btn.setText(getResources().getString(R.string.camera_picture));
				photo_btn.setText(getResources().getString(R.string.photo_picture));
			}
		}
		 //设置SelectPicPopupWindow的View
		    pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		    //确定PopupWindow的高度
		    pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		    //设置SelectPicPopupWindow弹出窗体的背景
		    pop.setBackgroundDrawable(new ColorDrawable(0x30000000));
		       
		    //获得焦点
	        pop.setFocusable(true);
	        //点击外部，相应的view会消失
	        pop.setOutsideTouchable(true);
	        //将view与PopupWindow关联
	        pop.setContentView(view);		
	        
	        
	        // In gender mode this row ticks man and sends sex 1 with an empty nick, and the popup
	        // stays open until setInformation succeeds. In other modes it closes the popup and
	        // opens ShearPicturesActivity with type Camera.
	        item_popupwindows_camera.setOnClickListener(new OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
		            ServiceUtils.ButtonClickZoomInAnimation(v,0.8f);

					if(type.equals("2")){
						/*类型：1是照片拍照和相机，2是男女选择，3是昵称重命名*/
													
						image_btn.setVisibility(View.VISIBLE);
						image_btn2.setVisibility(View.GONE);
						setInformation(1,"");
					}else{
						pop.dismiss();
						ll_popup.clearAnimation();
						Intent intent =new Intent(AccountManagementActivity.this,
								ShearPicturesActivity.class);
						intent.putExtra("type", "Camera");
						startActivity(intent);
					}
				}
			});
	        // Mirrors the row above: woman and sex 2 in gender mode, or ShearPicturesActivity with
	        // type Photo.
	        item_popupwindows_photo.setOnClickListener(new OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
		            ServiceUtils.ButtonClickZoomInAnimation(v,0.8f);

					if(type.equals("2")){
						/*类型：1是照片拍照和相机，2是男女选择，3是昵称重命名*/
												
						image_btn2.setVisibility(View.VISIBLE);
						image_btn.setVisibility(View.GONE);
						setInformation(2,"");
					}else{
						pop.dismiss();
						ll_popup.clearAnimation();
						Intent intent =new Intent(AccountManagementActivity.this,
										ShearPicturesActivity.class);
						intent.putExtra("type", "Photo");
						startActivity(intent);
					}
				}
			});	   
	        
	        // Confirms the nickname. A non-empty entry is sent, while an empty one shows a toast
	        // and leaves the popup open.
	        determine_btn.setOnClickListener(new OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
		            ServiceUtils.ButtonClickZoomInAnimation(v,0.8f);

					String nickname=name.getText().toString();

					// The check uses the EditText's own length, which equals that of nickname, so
					// text made only of spaces still counts as non-empty.
					if(name.length()!=0){
					  // A nickname change sends the current sex (0 when none is set) with the new nick.
					  setInformation("2".equals(Database.USER_MAP.get("sex")) ? 2 : "1".equals(Database.USER_MAP.get("sex")) ? 1 : 0, nickname);
					}else{
					  Toast toast=Toast.makeText(AccountManagementActivity.this,
								getResources().getString(R.string.cannot_be_empty2), Toast.LENGTH_SHORT);
							if(!(toast instanceof Toast)){
							     toast.show();
							}else{
							     VdsAgent.showToast(toast);
							}
					}
				}
			});
	        
	     
	        // A tap on the popup's root area closes it, the same as the cancel button below.
	        login_lay.setOnClickListener(new OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					pop.dismiss();
					ll_popup.clearAnimation();	
				}
			});
	        // Cancel is visible only in avatar mode; it closes the popup and clears the slide-in
	        // animation.
	        item_popupwindows_cancel.setOnClickListener(new OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					pop.dismiss();
					ll_popup.clearAnimation();	
				}
			});
		}
    
}
