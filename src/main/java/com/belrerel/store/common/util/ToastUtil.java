/*
 * Builds long or short toasts for a context and text, passing each to VdsAgent.showToast instead
 * of calling show on the toast directly.
 */
package com.belrerel.store.common.util;

import android.content.Context;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;

public class ToastUtil {
	public static void showLongToast(Context context, String text) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		VdsAgent.showToast(toast);
	}
	
	public static void showShortToast(Context context, String text) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		VdsAgent.showToast(toast);
	}
	
	
}
