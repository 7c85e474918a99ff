/*
 * Builds a full-screen progress dialog from the customprogressdialog layout and lets callers set
 * its loading text. createDialog stores each new dialog in a static field. setMessage and
 * setTitile return that shared instance rather than this, so chained calls act on the most
 * recently created dialog.
 */
package com.belrerel.store.network.task;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.belrerel.store1318.R;

/**
 * 自定义全屏进度
 */
public class CustomProgressNoBgDialog extends Dialog {
	private static CustomProgressNoBgDialog customProgressDialog = null;
	private Context context = null;

	public CustomProgressNoBgDialog(Context context) {
		super(context);
		this.context = context;
	}

	public CustomProgressNoBgDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Applies the CustomProgressDialog style and blocks dismissal by touches outside the dialog.
	 * It then stretches the window to MATCH_PARENT in both directions so the dialog covers the
	 * whole screen.
	 */
	public static CustomProgressNoBgDialog createDialog(Context context) {
		customProgressDialog = new CustomProgressNoBgDialog(context, R.style.CustomProgressDialog);
		customProgressDialog.setContentView(R.layout.customprogressdialog);
		customProgressDialog.setCanceledOnTouchOutside(false);
		LayoutParams lp = customProgressDialog.getWindow().getAttributes();
		lp.width = LayoutParams.MATCH_PARENT;
		lp.height = LayoutParams.MATCH_PARENT;
		customProgressDialog.getWindow().setLayout(lp.width, lp.height);
		customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;

		return customProgressDialog;

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		if (customProgressDialog == null) {
			return;
		}

	}

	public CustomProgressNoBgDialog setTitile(String strTitle) {
		return customProgressDialog;
	}

	public CustomProgressNoBgDialog setMessage(String strMessage) {
		// The text view is looked up in the static dialog; if the layout has no such view, the
		// message is left as it was.
		TextView tvMsg = (TextView) customProgressDialog.findViewById(R.id.id_tv_loadingmsg);
		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}
		return customProgressDialog;
	}
}
