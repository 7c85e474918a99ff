/*
 * Static helpers that build Android toasts and show them through VdsAgent.showToast: two plain
 * text toasts that differ only in duration, and one long toast whose whole view is an inflated
 * image layout placed below the screen centre.
 */
package com.belrerel.store.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.belrerel.store1318.R;
import com.growingio.android.sdk.agent.VdsAgent;

/**
 * 美化 Toast提示框
 */
@SuppressLint("InflateParams")
public class CustomToast {
	public static void showCommonShortToast(Context mContext, String msg) {
		Toast toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
		VdsAgent.showToast(toast);
	}
	
	public static void showCommonLongToast(Context mContext, String msg) {
		Toast toast = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
		VdsAgent.showToast(toast);
	}

	/**
	 * Gravity.CENTER with a y offset of half the display height pushes the view down from the
	 * centre; on a display 1920 pixels tall the offset is 960. The layout is inflated with no
	 * parent, so the XML layout params of its root are not applied.
	 */
	public static void showToast(Context mContext) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.custom_toast_image_layout, null);
		Toast toast = new Toast(mContext);
		int windowHeight=((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();  
		toast.setGravity(Gravity.CENTER, 0,windowHeight/2);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(view);
		VdsAgent.showToast(toast);
	}

}
