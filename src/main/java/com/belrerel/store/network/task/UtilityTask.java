/*
 * Base class for one-shot network tasks, started by calling execute with a TaskCallback.
 * onPreExecute shows progress and then calls the subclass's onPreStart. doInBackground runs
 * getData and records success or the thrown exception in a MsgResult. onPostExecute removes the
 * progress and calls onStateFinish or onStateError with that callback. Progress is either a layout
 * inflated into a supplied ViewGroup or, without one, a dialog chosen by the message text; a null
 * or empty message with no ViewGroup shows none.
 */
package com.belrerel.store.network.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrerel.store.constant.Constant;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.ui.dialog.CustomProgressDialog;
import com.belrerel.store1318.R;

@SuppressLint("InflateParams")
public abstract class UtilityTask extends AsyncTask<TaskCallback, Void, MsgResult> {
	public static final byte NET_ERROR_MESSAGE = -1;
	protected static final String PROGRESS_DIALOG = null;
	protected Context context = null;

	private String preDialogMessage = null;

	private ViewGroup view = null;
	private View view2 = null;
	/**
	 * Only one of the two dialogs is created per task, chosen by whether the message equals
	 * Constant.SHOW_PROGRESSBAR.
	 */
	CustomProgressDialog customProgressDialog = null;
	private CustomProgressNoBgDialog customProgressNoBgDialog;
	public boolean startTask = true;

	public UtilityTask(String predialoMessage, Context context) {
		this.preDialogMessage = predialoMessage;
		this.context = context;
	}

	public UtilityTask(String predialoMessage, Context context, ViewGroup view) {
		this.preDialogMessage = predialoMessage;
		this.context = context;
		this.view = view;
		if (startTask == false) {
			cancel(true);
		}
		// Kept false while a task built with a ViewGroup is pending; onPostExecute sets it back to
		// true once the progress is removed.
		startTask = false;
	}

	/**
	 * Returns true as soon as any reported network is CONNECTED. Returns false when no
	 * ConnectivityManager can be obtained from the context or its application context, when no
	 * network info is returned, or when none is connected.
	 */
	public boolean checkNetAvabile(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			cm = (ConnectivityManager) context.getApplicationContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
		}

		if (cm == null) {
			return Boolean.FALSE;

		} else {
			NetworkInfo[] netinfo = cm.getAllNetworkInfo();

			if (netinfo != null) {
				for (NetworkInfo list : netinfo) {
					if (list.getState() == NetworkInfo.State.CONNECTED) {
						return Boolean.TRUE;
					}
				}

				return Boolean.FALSE;
			}

		}
		return Boolean.FALSE;
	}

	public abstract void onPreStart();

	public abstract void getData() throws Exception;

	public abstract void onStateFinish(TaskCallback tc);

	public abstract void onStateError(TaskCallback tc);

	@Override
	protected MsgResult doInBackground(TaskCallback... params) {
		MsgResult result = new MsgResult();
		try {
			getData();
			result.successed = true;
			result.taskCallback = params[0];
		} catch (Exception e) {
			result.successed = false;
			e.printStackTrace();
			result.exception = e;
			result.taskCallback = params[0];
		}
		return result;
	}

	@Override
	protected void onPostExecute(MsgResult result) {
		try {

			// Progress removal mirrors onPreExecute: the inflated view if a ViewGroup was given,
			// otherwise whichever dialog was shown for a non-empty message.
			if (result.successed) {
				if (view != null) {
					view2.setVisibility(View.GONE);
					view.removeView(view2);
					startTask = true;
				} else if(preDialogMessage != null &&preDialogMessage.length() != 0){
					if(preDialogMessage.equals(Constant.SHOW_PROGRESSBAR) && customProgressNoBgDialog != null){
						customProgressNoBgDialog.dismiss();
					}else{
						customProgressDialog.dismiss();
					}
					startTask = true;
				}
				onStateFinish(result.taskCallback);
			} else {
				if (view != null) {
					view2.setVisibility(View.GONE);
					view.removeView(view2);
					startTask = true;
				} else if(preDialogMessage != null &&preDialogMessage.length() != 0){
					if(preDialogMessage.equals(Constant.SHOW_PROGRESSBAR) && customProgressNoBgDialog != null){
						customProgressNoBgDialog.dismiss();
					}else{
						customProgressDialog.dismiss();
					}
					startTask = true;
				}
				onStateError(result.taskCallback);
			}

		} catch (Exception ex) {
			// Any exception here, from removing progress or from a callback, is only printed; if
			// removing the progress throws, the callback is skipped.
			ex.printStackTrace();
		}

	}

	@Override
	protected void onPreExecute() {
		// With a ViewGroup, the progress layout is added to it and centred by a RelativeLayout
		// rule; the message text is set only when it is non-null.
		if (view != null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view2 = inflater.inflate(R.layout.customprogressdialog, null);

			if (preDialogMessage != null) {
				TextView tViewy = (TextView) view2
						.findViewById(R.id.id_tv_loadingmsg);
				tViewy.setText(preDialogMessage);
			}

			LinearLayout layout = (LinearLayout) view2
					.findViewById(R.id.progress_lay);
			RelativeLayout.LayoutParams vl = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			vl.addRule(RelativeLayout.CENTER_IN_PARENT);
			layout.setLayoutParams(vl);
			view.addView(layout);
		} else if(preDialogMessage != null &&preDialogMessage.length() != 0){

			// SHOW_PROGRESSBAR selects the dialog without background and with an empty message;
			// any other non-empty message is shown in the standard dialog.
			if(preDialogMessage.equals(Constant.SHOW_PROGRESSBAR)){
				customProgressNoBgDialog = CustomProgressNoBgDialog
						.createDialog(context);
				customProgressNoBgDialog.setMessage("").show();
			}else{
				customProgressDialog = CustomProgressDialog
						.createDialog(context);
				customProgressDialog.setMessage(preDialogMessage).show();
			}

		}

		// Runs on the UI thread after progress is shown, so subclasses can do further setup before
		// getData starts.
		onPreStart();
	}

}
