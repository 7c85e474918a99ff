/*
 * A full-width bottom sheet whose content and button actions are picked by the type string. "3"
 * shows a nickname input. "2" turns the two rows into a male/female choice with check marks. "4"
 * leaves a single row that saves sourceView as a PNG. Any other value offers camera and album rows
 * that open ShearPicturesActivity. Every listener is created in the constructor and captures the
 * final parameters, so type fixes the behaviour for the popup's lifetime. Taps on the parent
 * layout, the cancel button, or a touch released above ll_popup dismiss the window.
 */
package com.belrerel.store.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrerel.store.common.util.BitmapUtil;
import com.belrerel.store.constant.Constant;
import com.belrerel.store.constant.Database;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.ShearPicturesActivity;
import com.belrerel.store1318.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

//底部弹出框
public class PubilcBottomPopupWindow extends PopupWindow implements OnClickListener {
	
	private Context context;
	private View mMenuView;
	private LayoutInflater inflater;
	
	/**
	 * type must be non-null because it is compared with equals; sourceView is read only for type
	 * "4".
	 */
	@SuppressLint("InflateParams")
	@SuppressWarnings("deprecation")
	public PubilcBottomPopupWindow(final Context context,final String type,final View sourceView) {
		super(context);
		this.context = context;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		mMenuView = inflater.inflate(R.layout.item_popupwindows, null);
		//-----------为监听事件服务-----------
		RelativeLayout parent=(RelativeLayout) mMenuView.findViewById(R.id.parent);//整个页面布局
		RelativeLayout enter_nickname_lay=(RelativeLayout) mMenuView.findViewById(R.id.enter_nickname_lay);//输入框布局
		TextView determine_btn=(TextView) mMenuView.findViewById(R.id.determine_btn);//确认按钮
		final EditText name=(EditText) mMenuView.findViewById(R.id.name);
		
		final LinearLayout ll_popup = (LinearLayout) mMenuView. findViewById(R.id.ll_popup);
		RelativeLayout item_popupwindows_camera = (RelativeLayout) mMenuView.findViewById(R.id.item_popupwindows_camera);//相机布局
		RelativeLayout item_popupwindows_photo = (RelativeLayout) mMenuView.findViewById(R.id.item_popupwindows_photo);//相册布局
		
		TextView camera_btn=(TextView) mMenuView.findViewById(R.id.camera_btn);
		TextView photo_btn=(TextView) mMenuView.findViewById(R.id.photo_btn);
		
		final ImageView image_btn=(ImageView) mMenuView.findViewById(R.id.image_btn);//男性选中按钮
		final ImageView image_btn2=(ImageView) mMenuView.findViewById(R.id.image_btn2);//女性选中按钮
		
		TextView the_line=(TextView) mMenuView.findViewById(R.id.the_line);
		Button item_popupwindows_cancel = (Button) mMenuView.findViewById(R.id.item_popupwindows_cancel);
		//-----------------性别选中---------
		ll_popup.setVisibility(View.INVISIBLE);
		enter_nickname_lay.setVisibility(View.GONE);
			image_btn.setVisibility(View.GONE);
			image_btn2.setVisibility(View.GONE);
		if(type.equals("3")){
			enter_nickname_lay.setVisibility(View.VISIBLE);
			ll_popup.setVisibility(View.INVISIBLE);
		}else {
			enter_nickname_lay.setVisibility(View.GONE);
			ll_popup.setVisibility(View.VISIBLE);
			if(type.equals("2")){//性别
				// The gender choice has no cancel button; it closes through the parent tap or the
				// touch above ll_popup.
				item_popupwindows_cancel.setVisibility(View.GONE);
				camera_btn.setText(context.getResources().getString(R.string.the_man));
				photo_btn.setText(context.getResources().getString(R.string.the_woman));
				// The check mark mirrors the stored "sex" in Database.USER_MAP: "1" marks
				// image_btn and "2" marks image_btn2. Any other or missing value leaves both
				// hidden.
				if(Database.USER_MAP!=null&&Database.USER_MAP.size()!=0&&!Database.USER_MAP.equals("")&&Database.USER_MAP.get("sex")!=null&&Database.USER_MAP.get("sex").length()!=0){
					if(Database.USER_MAP.get("sex").equals("1")){
						image_btn.setVisibility(View.VISIBLE);
						image_btn2.setVisibility(View.GONE);
					}else if(Database.USER_MAP.get("sex").equals("2")){
						image_btn.setVisibility(View.GONE);
						image_btn2.setVisibility(View.VISIBLE);
					}
				}
			}else if(type.equals("4")){//保存图片
				// Type "4" hides the second row and its divider, leaving one save row plus cancel.
				the_line.setVisibility(View.GONE);
				item_popupwindows_photo.setVisibility(View.GONE);
				item_popupwindows_cancel.setVisibility(View.VISIBLE);
				camera_btn.setText(context.getResources().getString(R.string.save_images_photo));
			}else{
				item_popupwindows_cancel.setVisibility(View.VISIBLE);
				camera_btn.setText(context.getResources().getString(R.string.camera_picture));
				photo_btn.setText(context.getResources().getString(R.string.photo_picture));
			}
		}
		//----------------------------------
		//拍照
		item_popupwindows_camera.setOnClickListener(new OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				ServiceUtils.ButtonClickZoomInAnimation(v, 0.8f);
				// For gender this row only moves the check mark and keeps the popup open; nothing
				// is stored here.
				if(type.equals("2")){//性别
					image_btn.setVisibility(View.VISIBLE);
					image_btn2.setVisibility(View.GONE);
				}else if(type.equals("4")){
					try{//保存图片
						// The file name is built from Constant.UID, e.g. a UID of 42 gives
						// qrcode_42.png, saved at quality 100.
						String person=Constant.UID+".png";
						String qr="qrcode_"+person;
						Bitmap bitmap=ServiceUtils.createViewBitmap(sourceView);
						BitmapUtil.saveBmpToSdContext(context, bitmap,qr,100);
					}catch(Exception e){
						e.printStackTrace();
					}
					dismiss();
				}else{
					// Dismisses first, then opens ShearPicturesActivity with extra type "Camera";
					// the album row does the same with "Photo".
					dismiss();
					ll_popup.clearAnimation();
					Intent intent=new Intent(context,ShearPicturesActivity.class);
					intent.putExtra("type", "Camera");
					context.startActivity(intent);
				}
			}
		});
		//相册
		item_popupwindows_photo.setOnClickListener(new OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				ServiceUtils.ButtonClickZoomInAnimation(v, 0.8f);
				if(type.equals("2")){//性别
					image_btn2.setVisibility(View.VISIBLE);
					image_btn.setVisibility(View.GONE);
				}else{
					dismiss();
					ll_popup.clearAnimation();
					Intent intent=new Intent(context,ShearPicturesActivity.class);
					intent.putExtra("type", "Photo");
					context.startActivity(intent);
				}
			}
		});
		//确定
		determine_btn.setOnClickListener(new OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				ServiceUtils.ButtonClickZoomInAnimation(v, 0.8f);
				// Only an empty field produces a visible result, the cannot_be_empty2 toast; with
				// text present the popup stays open.
				name.getText().toString();
				if(name.length()==0){
					CustomToast.showCommonShortToast(context, context.getResources().getString(R.string.cannot_be_empty2));
				}
			}
		});
		//弹出框以外区域
		parent.setOnClickListener(new OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				dismiss();
				ll_popup.clearAnimation();
			}
		});
		//取消
		item_popupwindows_cancel.setOnClickListener(new OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				dismiss();
				ll_popup.clearAnimation();
			}
		});


		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.anim.activity_translate_in);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0x30000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new OnTouchListener() {
			// Unlike the other popups here, only touches released above ll_popup's top dismiss.
			// For a top of 600, lifting at y 599 closes the window; lifting at 600 or below does
			// not.
			public boolean onTouch(View v, MotionEvent event) {
				int height = mMenuView.findViewById(R.id.ll_popup).getTop();// 获取弹出框位置的top值
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {// 判断是否是单击屏幕
					if (y < height) {// top之上的区域才能销毁弹出框,消除一些误差
						dismiss();
					}
				}
				return true;
			}
		});

	}

	/**
	 * No view here registers this listener; it only reports the click to VdsAgent.
	 */
	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
	}
	
}
