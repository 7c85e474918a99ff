/*
 * Personal-center screen that shows the signed-in user's avatar and nick from Database.USER_MAP,
 * loads profile settings and balance through PublicGetTask, and lets the user change pickup time,
 * distance and order type or withdraw money through dialogs. onCreate builds the views and starts
 * the profile and balance requests only when Constant.IS_PERSONALINFO_SUBMIT is set; otherwise it,
 * and each setting row, shows a prompt that opens the profile editing screen. Profile responses go
 * through setData, which fills the labels and keeps ordertypelist for the order-type dialog, while
 * balance responses keep myMoneyDecimal, ratio and ratiomoney for the withdrawal dialog. The time,
 * distance and order-type dialogs submit through submitPersonalInfo and the withdrawal dialog
 * through getOutMyMoneyInfo; on success each closes its dialog and then updates the label or
 * reloads the balance. Logout clears the session and stored preferences, queues a JPush alias
 * change on myHandler, and closes the screen.
 */
package com.belrerel.store.ui.activity.express;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.common.util.PreferenceHelper;
import com.belrerel.store.common.util.ToastUtil;
import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store.constant.Constant;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetTask;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.BaseActivity;
import com.belrerel.store.ui.dialog.CustomDialogNoTitle;
import com.belrerel.store.ui.view.ListViewForScrollView;
import com.belrerel.store.ui.view.RoundImageView;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself is the click listener for the rows and buttons wired in initview, and
 * onClick dispatches on the view id.
 */
public class ExpressPersonalCenterActivity extends BaseActivity implements
		OnClickListener{
	
	/**
	 * Root layout, passed to every PublicGetTask as its ViewGroup, so initview must have run
	 * before any request starts.
	 */
	private View expressPersonalCenterRelativeLayout;
	private RoundImageView avatarRoundImageView;
	private TextView nameTextView;
	private TextView myMoneyNumTextView;
	private TextView getOrderTimeTextView;
	private TextView getOrderDistanceTextView;
	private TextView logoutTextView;
	private TextView order_num_tv;
	private TextView order_total_num_tv;
	
	private RelativeLayout left_return_btn;
	private RelativeLayout myMonoyRelativeLayout;
	private RelativeLayout setOrderTimeRelativeLayout;
	private RelativeLayout setOrderDistanceRelativeLayout;
	
	/**
	 * Locale.US symbols keep the decimal separator a dot, because formatted amounts are parsed
	 * back with Double.valueOf in the withdrawal dialog and sent to the server as text. The
	 * pattern "0.00" always gives two decimals, e.g. 7.5 becomes "7.50".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
	
	private Dialog editDistanceDialog;
	private Dialog editMoneyDialog;
	private Dialog editTimeDialog;
	
	/**
	 * Last formatted balance. It starts at "0.00", so the balance row refuses to open the
	 * withdrawal dialog until getMyMoneyInfo has stored a nonzero amount.
	 */
	protected String myMoneyDecimal = "0.00";
	/**
	 * ratio and ratiomoney hold the raw strings from the balance response. showEditMoneyDialog
	 * parses ratio as an integer percentage for its hint and ratiomoney as the withdrawal ceiling.
	 */
	protected String ratiomoney = "0";
	protected String ratio = "0";
	
	private DecimalFormat decimalFormats = new DecimalFormat("0");
	/**
	 * Shared by getPersonalInfo and submitPersonalInfo. getPersonalInfo clears it on either
	 * outcome, but submitPersonalInfo clears it only on code 1000, so a dialog that is dismissed
	 * but still referenced is shown again by the next submit.
	 */
	private ProgressDialog progressDialog;
	
	private RelativeLayout setOrderTypeRelativeLayout;
	private TextView getOrderTypeTextView;
	private ExpressOrderTypeAdapter expressOrderTypeAdapter;
	private Dialog selectOrderTypeDialog;
	/**
	 * One flag per entry of ordertypelist, in the same order. It is rebuilt all false each time
	 * the order-type dialog opens, and the row click handler keeps it to at most one true.
	 */
	private ArrayList<Boolean> selectedOrderTypeList;
	/**
	 * Order types from the last profile response, with each entry read for "id" and "name".
	 * setData resets it to null before each parse, and a null value blocks the order-type dialog.
	 */
	private ArrayList<LinkedHashTreeMap<String, Object>> ordertypelist;
	
	/**
	 * 获取个人信息
	 */
	private void getPersonalInfo(){
		// A cancelable loading dialog covers the profile request, and both callbacks dismiss and
		// clear it before handling the result.
		progressDialog = ProgressDialog.show(this, "", this.getResources()
				.getString(R.string.goods_loading_in), true);
		progressDialog.setCancelable(true);
		
		// Reads openid from the session map. logout sets Database.USER_MAP to null, so this must
		// only run while a user is signed in.
		String openid = Database.USER_MAP.get("openid");
		
		HashMap<String, Object> myInfoMap = new HashMap<String, Object>();
		myInfoMap.put("openid", openid);
		// Common parameters are merged after openid and interface is put last, so the interface
		// name wins if the common parameters carry the same key.
		myInfoMap.putAll(HttpRequest.getRequestParameters());
		myInfoMap.put("interface", HttpURL.Interface_Logistics_userinfo);
		
		String jsonStr = JsonHelper.toJson(myInfoMap);
		
		// The whole map is sent as JSON. The callbacks read the task's code and resultString once
		// it completes.
		final PublicGetTask task = new PublicGetTask("", this,
				(ViewGroup) expressPersonalCenterRelativeLayout, jsonStr);

		task.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				if(progressDialog != null){
					progressDialog.dismiss();
					progressDialog = null;
				}
				// Only code 1000 hands the body to setData. Any other code shows the get_data_fail
				// toast and leaves the labels unchanged.
				if (task.code == 1000) {// 加载个人信息成功
					String resultString = task.resultString;
					setData(resultString);
					
				}else {
					Toast toast = Toast.makeText(ExpressPersonalCenterActivity.this, 
							ExpressPersonalCenterActivity.this.getResources().
							getString(R.string.get_data_fail), Toast.LENGTH_SHORT);
					// For a non-null toast this instanceof test is false, so display goes through
					// VdsAgent.showToast. The same pattern recurs for every toast and dialog in
					// this class.
					if (!(toast instanceof Toast)) {
						toast.show();
					}else {
						VdsAgent.showToast(toast);
					}
				}
			}

			@Override
			public void onFailed() {
				if(progressDialog != null){
					progressDialog.dismiss();
					progressDialog = null;
				}
				Toast toast = Toast.makeText(ExpressPersonalCenterActivity.this,
						ExpressPersonalCenterActivity.this.getResources().getString(R.string.get_data_fail), Toast.LENGTH_SHORT);
				if (!(toast instanceof Toast)) {
					toast.show();
				}else {
					VdsAgent.showToast(toast);
				}
			}
		});
	}
	
	/**
	 * 获取余额
	 */
	private void getMyMoneyInfo(){
		
		// No progress dialog is used here. The request runs alongside getPersonalInfo when
		// onCreate starts both, and runs again after a successful withdrawal.
		String openid = Database.USER_MAP.get("openid");
		
		HashMap<String, Object> myInfoMap = new HashMap<String, Object>();
		myInfoMap.put("openid", openid);
		myInfoMap.putAll(HttpRequest.getRequestParameters());
		myInfoMap.put("interface", HttpURL.Interface_Logistics_getUsersBalance);
		
		String jsonStr = JsonHelper.toJson(myInfoMap);
		
		final PublicGetTask task = new PublicGetTask("", this,
				(ViewGroup) expressPersonalCenterRelativeLayout, jsonStr);

		task.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				// The "result" field is read as a string and parsed again as its own JSON object,
				// then "money" is formatted to two decimals, e.g. "12.5" shows as "12.50".
				if (task.code == 1000) {// 获取余额成功
					String resultString = task.resultString;
					if(resultString != null && !resultString.equals("")){
						try {
							JSONObject jsonObject = new JSONObject(resultString);
							String result = jsonObject.optString("result");
							JSONObject resultObject = new JSONObject(result);
							String money = resultObject.optString("money");
							if(money != null && !money.equals("")){
								try {
									// If money is not numeric, Double.valueOf throws and the raw
									// text is shown, while myMoneyDecimal, ratio and ratiomoney
									// keep their previous values.
									double moneyDouble = Double.valueOf(money);
									myMoneyDecimal = decimalFormat.format(moneyDouble);
									myMoneyNumTextView.setText(myMoneyDecimal);
									
									ratio = resultObject.optString("ratio");
									ratiomoney = resultObject.optString("ratiomoney");
								} catch (Exception e) {
									myMoneyNumTextView.setText(money);
								}
							}else {
								myMoneyNumTextView.setText("0.00");
							}
							
						} catch (JSONException e) {
							// A malformed body is only logged, and the label keeps its previous
							// text.
							e.printStackTrace();
						}
					}
					
				}else if (task.code == 1001) {//获取失败
					myMoneyNumTextView.setText("0.00");
					String resultString = task.resultString;
					if(resultString!= null && !resultString.equals("")){
						try {
							JSONObject jsonObject = new JSONObject(resultString);
							String result = jsonObject.optString("result");
							JSONObject resultObject = new JSONObject(result);
							String money = resultObject.optString("money");
							if(money != null && !money.equals("")){
								try {
									double moneyDouble = Double.valueOf(money);
									myMoneyDecimal = decimalFormat.format(moneyDouble);
									myMoneyNumTextView.setText(myMoneyDecimal);
									
									ratio = resultObject.optString("ratio");
									ratiomoney = resultObject.optString("ratiomoney");
									
								} catch (Exception e) {
									myMoneyNumTextView.setText(money);
								}
							}else {
								myMoneyNumTextView.setText("0.00");
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
				}else {
					myMoneyNumTextView.setText("0.00");
					Toast toast = Toast.makeText(ExpressPersonalCenterActivity.this, 
							ExpressPersonalCenterActivity.this.getResources().
							getString(R.string.get_data_fail), Toast.LENGTH_SHORT);
					if (!(toast instanceof Toast)) {
						toast.show();
					}else {
						VdsAgent.showToast(toast);
					}
				}
			}

			@Override
			public void onFailed() {
				// A network failure also shows zero, but myMoneyDecimal keeps its last value, so
				// the balance row can still open the withdrawal dialog.
				myMoneyNumTextView.setText("0.00");
				Toast toast = Toast.makeText(ExpressPersonalCenterActivity.this, 
						getResources().getString(R.string.get_data_fail), Toast.LENGTH_SHORT);
				if (!(toast instanceof Toast)) {
					toast.show();
				}else {
					VdsAgent.showToast(toast);
				}
			}
		});
	}
	
	/**
	 * 获取钱
	 */
	private void getOutMyMoneyInfo(final String money){
		
		// money arrives already formatted to two decimals by the withdrawal dialog and is sent as
		// text.
		String openid = Database.USER_MAP.get("openid");
		
		HashMap<String, Object> myInfoMap = new HashMap<String, Object>();
		myInfoMap.put("openid", openid);
		myInfoMap.put("money", money);
		myInfoMap.putAll(HttpRequest.getRequestParameters());
		myInfoMap.put("interface", HttpURL.Interface_Logistics_getBalance);
		
		String jsonStr = JsonHelper.toJson(myInfoMap);
		
		final PublicGetTask task = new PublicGetTask("", this,
				(ViewGroup) expressPersonalCenterRelativeLayout, jsonStr);

		task.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				// Success closes and clears the withdrawal dialog, then reloads the balance so the
				// label and the ceiling fields reflect the new amount.
				if (task.code == 1000) {// 提现成功，重新获取余额
					if(editMoneyDialog != null){
						editMoneyDialog.dismiss();
						editMoneyDialog = null;
					}
					getMyMoneyInfo();
					
				}else if (task.code == 1001) {//获取失败
					
					Toast toast = Toast.makeText(ExpressPersonalCenterActivity.this, 
							getResources().getString(R.string.get_money_fail), Toast.LENGTH_SHORT);
					if (!(toast instanceof Toast)) {
						toast.show();
					}else {
						VdsAgent.showToast(toast);
					}
					
				}else if (task.code == 1002) {
					Toast toast = Toast.makeText(ExpressPersonalCenterActivity.this, 
							getResources().getString(R.string.get_money_hint), Toast.LENGTH_SHORT);
					if (!(toast instanceof Toast)) {
						toast.show();
					}else {
						VdsAgent.showToast(toast);
					}
				}
			}

			@Override
			public void onFailed() {
				// A network failure leaves the withdrawal dialog open as well.
				Toast toast = Toast.makeText(ExpressPersonalCenterActivity.this, 
						getResources().getString(R.string.get_money_fail), Toast.LENGTH_SHORT);
				if (!(toast instanceof Toast)) {
					toast.show();
				}else {
					VdsAgent.showToast(toast);
				}
			}
		});
	}
	
	/**
	 * Looks up every view and wires the clickable rows to this activity's onClick. It must run
	 * before any request, because the request callbacks write into these views.
	 */
	private void initview(){
		expressPersonalCenterRelativeLayout = findViewById(R.id.expressPersonalCenterRelativeLayout);
		left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
		avatarRoundImageView = (RoundImageView) findViewById(R.id.avatarRoundImageView);
		nameTextView = (TextView) findViewById(R.id.nameTextView);
		myMonoyRelativeLayout = (RelativeLayout) findViewById(R.id.myMonoyRelativeLayout);
		myMoneyNumTextView = (TextView) findViewById(R.id.myMoneyNumTextView);
		setOrderTimeRelativeLayout = (RelativeLayout) findViewById(R.id.setOrderTimeRelativeLayout);
		getOrderTimeTextView = (TextView) findViewById(R.id.getOrderTimeTextView);
		setOrderDistanceRelativeLayout = (RelativeLayout) findViewById(R.id.setOrderDistanceRelativeLayout);
		getOrderDistanceTextView = (TextView) findViewById(R.id.getOrderDistanceTextView);
		setOrderTypeRelativeLayout = (RelativeLayout) findViewById(R.id.setOrderTypeRelativeLayout);
		getOrderTypeTextView = (TextView) findViewById(R.id.getOrderTypeTextView);
		logoutTextView = (TextView) findViewById(R.id.logoutTextView);
		order_num_tv = (TextView) findViewById(R.id.order_num_tv);
		order_total_num_tv = (TextView) findViewById(R.id.order_total_num_tv);
		
		left_return_btn.setOnClickListener(this);
		myMonoyRelativeLayout.setOnClickListener(this);
		setOrderTimeRelativeLayout.setOnClickListener(this);
		setOrderDistanceRelativeLayout.setOnClickListener(this);
		setOrderTypeRelativeLayout.setOnClickListener(this);
		logoutTextView.setOnClickListener(this);
		// Avatar and nick come from the session map, not from the profile request. An empty clogo
		// falls back to the bundled avatar drawable.
		if(Database.USER_MAP != null){
			String clogo = Database.USER_MAP.get("clogo");
			String nick = Database.USER_MAP.get("nick");
			if(clogo != null && !clogo.equals("")){
				ImageLoader.setPicture(clogo, avatarRoundImageView, ImageView.ScaleType.CENTER_CROP);
			}else {
				avatarRoundImageView.setImageResource(R.drawable.qd_grzxtx);
			}
			
			if(nick != null && !nick.equals("")){
				nameTextView.setText(nick);
			}else {
				nameTextView.setText("");
			}
		}
	}
	
	/**
	 * Drops the in-memory session, then resets the submit flag and the four refresh flags to
	 * false.
	 */
	private void logout(){
		Database.USER_MAP = null;
		Constant.IS_PERSONALINFO_SUBMIT = false;
		Constant.EXPRESS_IS_AVAILABLE_ORDER_REFRESH = false;
		Constant.EXPRESS_IS_COMPLETE_ORDER_REFRESH = false;
		Constant.EXPRESS_IS_DELIVER_ORDER_REFRESH = false;
		Constant.EXPRESS_IS_GET_ORDER_REFRESH = false;
		// Each stored profile field is overwritten with an empty string. Only the islogout write
		// below calls commit.
		PreferenceHelper.getMyPreference().getEditor().putString("nick", "");
		PreferenceHelper.getMyPreference().getEditor().putString("clogo", "");
		PreferenceHelper.getMyPreference().getEditor().putString("sex", "");
		PreferenceHelper.getMyPreference().getEditor().putString("address", "");
		PreferenceHelper.getMyPreference().getEditor().putString("hasinfo", "");
		PreferenceHelper.getMyPreference().getEditor().putString("token", "");
		PreferenceHelper.getMyPreference().getEditor().putString("openid", "");
		PreferenceHelper.getMyPreference().getEditor().putString("phone", "");
		PreferenceHelper.getMyPreference().getEditor().putString("cid", "");
		// Queues an alias change to "log_out" on myHandler, which handles it on a later pass of
		// the main loop. A 6002 result re-queues it after five seconds.
		myHandler.sendMessage(myHandler.obtainMessage(MSG_SET_ALIAS, "log_out"));
		PreferenceHelper.getMyPreference().getEditor().putString("islogout", "1").commit();
		finish();
	}
	
	/**
	 * Fills the profile labels from the body of a code 1000 response. A null or empty body does
	 * nothing at all, not even a toast.
	 */
	private void setData(String resultString){
		if(resultString != null && !resultString.equals("")){
			try {
				
				// The cast of "result" requires the nested object to come back as
				// LinkedHashTreeMap. A ClassCastException from it, or from any (String) cast
				// below, lands in the outer catch and shows get_data_fail.
				HashMap<String, Object> resultMap = JsonHelper.fromJson(resultString, new TypeToken<HashMap<String, Object>>(){});
				if(resultMap != null && !resultMap.equals("")){
					@SuppressWarnings("unchecked")
					LinkedHashTreeMap<String, Object> result = (LinkedHashTreeMap<String, Object>) resultMap.get("result");
					if(result != null && !result.equals("") && result.size() != 0){
						// distance and time must be JSON strings, and the distance label appends
						// the R.string.mile suffix.
						String distance = (String) result.get("distance");
						if(distance != null && !distance.equals("")){
							getOrderDistanceTextView.setText(distance + getResources().getString(R.string.mile));
						}else {
							getOrderDistanceTextView.setText("");
						}
						
						// Gson reads JSON numbers in an Object map as Double, so the counters are
						// parsed from toString: 3.0 shows 3, 2.9 shows 2 after the int cast, and
						// zero, negative or missing values show 0. A non-numeric string throws and
						// skips all later fields via the outer catch.
						int orderTodayNum = 0;
						if(result.get("today") != null && !result.get("today").equals("")){
							if(Float.parseFloat(result.get("today").toString()) > 0){
								orderTodayNum = (int) Float.parseFloat(result.get("today").toString());
							}
						}
						order_num_tv.setText(orderTodayNum+"");
						
						int orderTotalNum = 0;
						if(result.get("complete") != null && !result.get("complete").equals("")){
							if(Float.parseFloat(result.get("complete").toString()) > 0){
								orderTotalNum = (int) Float.parseFloat(result.get("complete").toString());
							}
						}
						order_total_num_tv.setText(orderTotalNum+"");
						
						String time = (String) result.get("time");
						if(time != null && !time.equals("")){
							getOrderTimeTextView.setText(time);
						}else {
							getOrderTimeTextView.setText("");
						}
						
						// Cleared first, so a response without the list leaves it null and the
						// order-type row then refuses to open its dialog.
						ordertypelist = null;
						if(result.get("ordertypelist") != null && !result.get("ordertypelist").equals("")){
							ordertypelist = (ArrayList<LinkedHashTreeMap<String, Object>>) result.get("ordertypelist");
						}
						
						// The current order type is shown by name, found by scanning the list for
						// the first entry whose "id" equals ordertype. For example, ordertype "2"
						// with ids "1" and "2" shows the second entry's name, while no match or no
						// list leaves the label blank.
						String ordertype = (String) result.get("ordertype");
						if(ordertype != null && !ordertype.equals("")){
							if(ordertypelist != null && !ordertypelist.equals("")){
								int length = ordertypelist.size();
								String ordertypeName = "";
								for (int j = 0; j < length; j++) {
									String id = (String) ordertypelist.get(j).get("id");
									if(id != null && !id.equals("")){
										if(id.equals(ordertype)){
											ordertypeName = (String) ordertypelist.get(j).get("name");
											break;
										}
									}
								}
								if(ordertypeName != null && !ordertypeName.equals("")){
									getOrderTypeTextView.setText(ordertypeName);
								}else {
									getOrderTypeTextView.setText("");
								}
							}else {
								getOrderTypeTextView.setText("");
							}
						}else {
							getOrderTypeTextView.setText("");
						}
					}else {
						Toast toast = Toast.makeText(this, getResources().getString(R.string.get_data_fail), Toast.LENGTH_SHORT);
						if (!(toast instanceof Toast)) {
							toast.show();
						}else {
							VdsAgent.showToast(toast);
						}
					}
					
				}else {
					Toast toast = Toast.makeText(this, getResources().getString(R.string.get_data_fail), Toast.LENGTH_SHORT);
					if (!(toast instanceof Toast)) {
						toast.show();
					}else {
						VdsAgent.showToast(toast);
					}
				}
			
			} catch (Exception e) {
				e.printStackTrace();
				Toast toast = Toast.makeText(this, getResources().getString(R.string.get_data_fail), Toast.LENGTH_SHORT);
				if (!(toast instanceof Toast)) {
					toast.show();
				}else {
					VdsAgent.showToast(toast);
				}
			}
		}
	}
	
	//点击设置“取单里程”弹窗
	private void showEditDistanceDialog(){
		
		// Builds a fresh dialog each time and stores it in editDistanceDialog, so
		// submitPersonalInfo can close it after a successful type 2 update.
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		editDistanceDialog = new Dialog(this, R.style.Dialog);

		View confirmDialogLayout = inflater.inflate(R.layout.dialog_input_notitle_layout, null);
		
		Button positiveButton = (Button) confirmDialogLayout.findViewById(R.id.positiveButton);
		Button negativeButton = (Button) confirmDialogLayout.findViewById(R.id.negativeButton);
		
		final EditText inputEditText = (EditText) confirmDialogLayout.findViewById(R.id.inputEditText);
		ImageView cancelImageView = (ImageView) confirmDialogLayout.findViewById(R.id.cancelImageView);
		
		positiveButton.setText(getResources().getString(R.string.submit));
		negativeButton.setText(getResources().getString(R.string.cancel));
		
		cancelImageView.setOnClickListener(new OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View arg0) {
				VdsAgent.onClick(this, arg0);
				editDistanceDialog.dismiss();
			}
		});
		
		positiveButton.setOnClickListener(new OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View arg0) {
				VdsAgent.onClick(this, arg0);
				
				// The text is sent as typed for the distance. Only an empty field is rejected,
				// with a hint toast.
				String setDistance = inputEditText.getText().toString();
				
				if(setDistance != null && !setDistance.equals("")){
					submitPersonalInfo(setDistance,2,0);
				}else {
					ToastUtil.showShortToast(getApplicationContext(), ExpressPersonalCenterActivity.this.getResources().getString(R.string.input_order_distance));
				}
			}
		});
		
		negativeButton.setOnClickListener(new OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View arg0) {
				VdsAgent.onClick(this, arg0);
				editDistanceDialog.dismiss();
			}
		});
		
		TextView messageTextView = (TextView) confirmDialogLayout.findViewById(R.id.message);
		messageTextView.setText(getResources().getString(R.string.input_order_distance));
		// The dialog is shown before setContentView, so the inflated layout replaces the content
		// of a window already on screen.
		if (!(editDistanceDialog instanceof Dialog)) {
			editDistanceDialog.show();
		}else {
			VdsAgent.showDialog(editDistanceDialog);
		}
		
		editDistanceDialog.getWindow().setContentView(confirmDialogLayout);
		
		final Window dialogWindow = editDistanceDialog.getWindow();
		WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
		// Width is two thirds of the screen, e.g. 720 px on a display 1080 px wide.
		layoutParams.width = this.getResources().getDisplayMetrics().widthPixels * 2 / 3;
		dialogWindow.setAttributes(layoutParams);
		dialogWindow.setGravity(Gravity.CENTER);
	}
	
	private void showEditMoneyDialog() {
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Replaces any earlier withdrawal dialog reference. getOutMyMoneyInfo closes whichever
		// dialog this field points to.
		editMoneyDialog = null;
		editMoneyDialog = new Dialog(this, R.style.Dialog);
		
		View confirmDialogLayout = inflater.inflate(R.layout.dialog_input_money_notitle_layout, null);
		Button positiveButton = (Button) confirmDialogLayout.findViewById(R.id.positiveButton);
		Button negativeButton = (Button) confirmDialogLayout.findViewById(R.id.negativeButton);
		TextView moneyHintTextView = (TextView) confirmDialogLayout.findViewById(R.id.moneyHintTextView);
		TextView moenyRatioHint = (TextView) confirmDialogLayout.findViewById(R.id.moenyRatioHint);
		final EditText inputEditText = (EditText) confirmDialogLayout.findViewById(R.id.inputEditText);
		ImageView cancelImageView = (ImageView) confirmDialogLayout.findViewById(R.id.cancelImageView);
		
		positiveButton.setText(getResources().getString(R.string.submit));
		negativeButton.setText(getResources().getString(R.string.cancel));
		
		// Null or empty ratio values fall back to "0" before parsing.
		if(ratiomoney == null || ratiomoney.equals("")){
			ratiomoney = "0";
		}
		if(ratio == null || ratio.equals("")){
			ratio = "0";
		}
		int ratio3 = 0;
		double ratiomoney3 = 0;
		// Both values parse inside one try, so a fractional ratio such as "5.5" makes
		// Integer.valueOf throw and resets both the ratio and the ceiling to 0.
		try {
			ratio3 = Integer.valueOf(ratio);
			ratiomoney3 = Double.valueOf(ratiomoney);
		} catch (Exception e) {
			ratio3 = 0;
			ratiomoney3 = 0;
		}
		// The ceiling is fixed when the dialog opens, so a later balance reload does not change it
		// for a dialog already showing.
		final double maxMoney2 = ratiomoney3;
		moneyHintTextView.setText(""+decimalFormat.format(maxMoney2));
		// The hint is get_money_hint followed by the ratio and a percent sign, e.g. a ratio of 10
		// ends in "10%".
		moenyRatioHint.setText(this.getResources().getString(R.string.get_money_hint)+ratio3+"%");
		
		cancelImageView.setOnClickListener(new OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View arg0) {
				VdsAgent.onClick(this, arg0);
				editMoneyDialog.dismiss();
			}
		});
		
		positiveButton.setOnClickListener(new OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View arg0) {
				VdsAgent.onClick(this, arg0);
				// Input is rounded to two decimals and parsed back, so "0.004" becomes "0.00" and
				// counts as zero. The formatted string, not the typed text, is what gets
				// submitted.
				String money = inputEditText.getText().toString();
				if(money != null && !money.equals("")){
					
					double newMoneyDouble;
					try {
						double moneyDouble = Double.valueOf(money);
						money = decimalFormat.format(moneyDouble);
						newMoneyDouble = Double.valueOf(money);
					} catch (NumberFormatException e) {
						newMoneyDouble = 0;
					}
					// Zero or non-numeric input shows input_money. An amount above the ceiling
					// shows the max error instead of submitting, e.g. 60 against a ceiling of
					// 50.00.
					if(newMoneyDouble == 0){
						ToastUtil.showShortToast(getApplicationContext(),ExpressPersonalCenterActivity.this.getResources().getString(R.string.input_money));
					}else {
						
						if(maxMoney2 < newMoneyDouble){
							ToastUtil.showShortToast(getApplicationContext(),
									ExpressPersonalCenterActivity.this.getResources().getString(R.string.get_max_money_error_hint));
						}else {
							getOutMyMoneyInfo(money);
						}
					}
					
				}else {
					ToastUtil.showShortToast(getApplicationContext(),ExpressPersonalCenterActivity.this.getResources().getString(R.string.input_money));
				}
			}
		});
		
		negativeButton.setOnClickListener(new OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View arg0) {
				VdsAgent.onClick(this, arg0);
				editMoneyDialog.dismiss();
			}
		});
		
		if (!(editMoneyDialog instanceof Dialog)) {
			editMoneyDialog.show();
		}else {
			VdsAgent.showDialog(editMoneyDialog);
		}
		
		editMoneyDialog.getWindow().setContentView(confirmDialogLayout);
		
		final Window dialogWindow = editMoneyDialog.getWindow();
		WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
		layoutParams.width = this.getResources().getDisplayMetrics().widthPixels * 2 / 3;
		dialogWindow.setAttributes(layoutParams);
		dialogWindow.setGravity(Gravity.CENTER);
	}

	
	//点击设置“接单时间”弹窗
	private void showEditTimeDialog(){

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Stored in editTimeDialog so that a successful type 1 update can close it.
		editTimeDialog = new Dialog(this, R.style.Dialog);

		View confirmDialogLayout = inflater.inflate(R.layout.dialog_input_time_notitle_layout, null);
		Button positiveButton = (Button) confirmDialogLayout.findViewById(R.id.positiveButton);
		Button negativeButton = (Button) confirmDialogLayout.findViewById(R.id.negativeButton);
		
		final EditText inputStartHourEditText = (EditText) confirmDialogLayout.findViewById(R.id.inputStartHourEditText);
		final EditText inputStartMinuteEditText = (EditText) confirmDialogLayout.findViewById(R.id.inputStartMinuteEditText);
		final EditText inputEndHourEditText = (EditText) confirmDialogLayout.findViewById(R.id.inputEndHourEditText);
		final EditText inputEndMinuteEditText = (EditText) confirmDialogLayout.findViewById(R.id.inputEndMinuteEditText);
		
		// The fields start at 8:00 and 21:00 each time the dialog opens, not at the currently
		// saved time.
		inputStartHourEditText.setText("8");
		inputStartMinuteEditText.setText("00");
		inputEndHourEditText.setText("21");
		inputEndMinuteEditText.setText("00");
		
		ImageView cancelImageView = (ImageView) confirmDialogLayout.findViewById(R.id.cancelImageView);
		
		positiveButton.setText(getResources().getString(R.string.submit));
		negativeButton.setText(getResources().getString(R.string.cancel));
		
		cancelImageView.setOnClickListener(new OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View arg0) {
				VdsAgent.onClick(this, arg0);
				editTimeDialog.dismiss();
			}
		});
		
		positiveButton.setOnClickListener(new OnClickListener() {
			
			@Override
			@Instrumented
			public void onClick(View arg0) {
				VdsAgent.onClick(this, arg0);
				String inputStartHourEditTextString = inputStartHourEditText.getText().toString();
				String inputStartMinuteEditTextString = inputStartMinuteEditText.getText().toString();
				String inputEndHourEditTextString = inputEndHourEditText.getText().toString();
				String inputEndMinuteEditTextString = inputEndMinuteEditText.getText().toString();
				
				// All four fields must be non-empty before checkTime runs the range and order
				// checks.
				if(inputStartHourEditTextString != null && !inputStartHourEditTextString.equals("") && 
						inputStartMinuteEditTextString != null && !inputStartMinuteEditTextString.equals("") &&
						inputEndHourEditTextString != null && !inputEndHourEditTextString.equals("") &&
						inputEndMinuteEditTextString != null && !inputEndMinuteEditTextString.equals("")){
					
					checkTime(inputStartHourEditTextString,inputStartMinuteEditTextString,inputEndHourEditTextString,inputEndMinuteEditTextString);
				}else {
					ToastUtil.showShortToast(getApplicationContext(),ExpressPersonalCenterActivity.this.getResources().getString(R.string.input_order_time));
				}
			}
		});
		
		negativeButton.setOnClickListener(new OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View arg0) {
				VdsAgent.onClick(this, arg0);
				editTimeDialog.dismiss();
			}
		});
		
		TextView messageTextView = (TextView) confirmDialogLayout.findViewById(R.id.message);
		messageTextView.setText(getResources().getString(R.string.input_order_time));
		if (!(editTimeDialog instanceof Dialog)) {
			editTimeDialog.show();
		}else {
			VdsAgent.showDialog(editTimeDialog);
		}
		
		editTimeDialog.getWindow().setContentView(confirmDialogLayout);
		
		final Window dialogWindow = editTimeDialog.getWindow();
		WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
		// This dialog and the order-type dialog take three quarters of the screen width, e.g. 810
		// px on a display 1080 px wide.
		layoutParams.width = this.getResources().getDisplayMetrics().widthPixels * 3 / 4;
		dialogWindow.setAttributes(layoutParams);
		dialogWindow.setGravity(Gravity.CENTER);

	}
	
	/**
	 * Only upper bounds are checked, so hours 0 to 24 and minutes 0 to 59 pass, hour 24 only with
	 * minute 0. Start
	 * must be strictly before end. Integer.valueOf throws on non-digit input, and nothing in this
	 * method catches it.
	 */
	protected void checkTime(String inputStartHourEditTextString,
			String inputStartMinuteEditTextString,
			String inputEndHourEditTextString,
			String inputEndMinuteEditTextString) {
		int inputStartHourInt = Integer.valueOf(inputStartHourEditTextString);
		int inputStartminteInt = Integer.valueOf(inputStartMinuteEditTextString);
		int inputEndHourInt = Integer.valueOf(inputEndHourEditTextString);
		int inputEndMinuteInt = Integer.valueOf(inputEndMinuteEditTextString);
		if(inputStartHourInt > 24 || inputEndHourInt > 24 || inputEndMinuteInt > 59 || inputStartminteInt > 59
				|| (inputStartHourInt == 24 && inputStartminteInt > 0) || (inputEndHourInt == 24 && inputEndMinuteInt > 0)){
			ToastUtil.showShortToast(getApplicationContext(),getResources().getString(R.string.input_right_time));
		}else {
			if(inputStartHourInt > inputEndHourInt){
				ToastUtil.showShortToast(getApplicationContext(),getResources().getString(R.string.start_not_bigger_end));
			}else if(inputStartHourInt == inputEndHourInt && inputStartminteInt >= inputEndMinuteInt){
				ToastUtil.showShortToast(getApplicationContext(),getResources().getString(R.string.start_not_bigger_end));
			}else {
				
				// Minutes are zero-padded but hours are not, so 8, 0, 21, 30 yields "8:00-21:30".
				// On success that string becomes both the submitted time and the label text.
				String inputStartMinuteHint = "";
				if(inputStartminteInt < 10){
					inputStartMinuteHint = "0" + inputStartminteInt;
				}else {
					inputStartMinuteHint = "" + inputStartminteInt;
				}
				
				String inputEndMinuteHint = "";
				if(inputEndMinuteInt < 10){
					inputEndMinuteHint = "0" + inputEndMinuteInt;
				}else {
					inputEndMinuteHint = "" + inputEndMinuteInt;
				}
				String submitTimeString = inputStartHourInt+":"+inputStartMinuteHint+"-"+inputEndHourInt+":"+inputEndMinuteHint;
				submitPersonalInfo(submitTimeString,1,0);
			}
		}
	}
	
	/**
	 * Sends one profile setting through the same interface that getPersonalInfo reads: type 1 for
	 * time, 2 for distance and 3 for an order type id. positions is used only for type 3, to look
	 * up the name shown afterwards.
	 */
	protected void submitPersonalInfo(final String submitTimeString,final int type,final int positions) {
		
		// A dialog left dismissed but still referenced by an earlier failure is shown again.
		// Otherwise a new uploading dialog is created and stored.
		if(progressDialog != null && !progressDialog.isShowing()){
			if (!(progressDialog instanceof ProgressDialog)) {
				progressDialog.show();
			}else {
				VdsAgent.showDialog(progressDialog);
			}
		}else {
			progressDialog = ProgressDialog.show(ExpressPersonalCenterActivity.this, "", ExpressPersonalCenterActivity.this.getResources()
					.getString(R.string.uploading_info), true); //提交
		}
		
		HashMap<String, Object> submitInfoMap = new HashMap<String, Object>();
		// Any type other than 1, 2 or 3 sends no setting key, only openid and the common
		// parameters.
		if(type == 2){
			submitInfoMap.put("distance", submitTimeString);
		}else if(type == 1){
			submitInfoMap.put("time", submitTimeString);
		}else if (type == 3) {
			submitInfoMap.put("ordertype", submitTimeString);
		}
		
		// Database.USER_MAP is read directly here, so it must be non-null.
		submitInfoMap.put("openid", Database.USER_MAP.get("openid"));
		submitInfoMap.putAll(HttpRequest.getRequestParameters());
		submitInfoMap.put("interface", HttpURL.Interface_Logistics_userinfo);
		
		String jsonStr = JsonHelper.toJson(submitInfoMap);
		
		final PublicGetTask task = new PublicGetTask("", this, (ViewGroup) expressPersonalCenterRelativeLayout, jsonStr);

		task.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				// On code 1000 the label is set from the submitted value without refetching the
				// profile, and the matching dialog is closed and cleared.
				if (task.code == 1000) {// 更新个人信息成功
					Toast toast = Toast.makeText(ExpressPersonalCenterActivity.this, 
							ExpressPersonalCenterActivity.this.getResources().getString(R.string.submit_successfully), Toast.LENGTH_SHORT);
					if (!(toast instanceof Toast)) {
						toast.show();
					}else {
						VdsAgent.showToast(toast);
					}
					
					if(progressDialog != null){
						progressDialog.dismiss();
						progressDialog = null;
					}
					
					if(type == 1){
						if(editTimeDialog != null){
							editTimeDialog.dismiss();
							editTimeDialog = null;
						}
						getOrderTimeTextView.setText(submitTimeString);
					}else if(type == 2){
						if(editDistanceDialog != null){
							editDistanceDialog.dismiss();
							editDistanceDialog = null;
						}
						getOrderDistanceTextView.setText(submitTimeString+ getResources().getString(R.string.mile));
					}else if(type == 3){
						if(selectOrderTypeDialog != null){
							selectOrderTypeDialog.dismiss();
							selectOrderTypeDialog = null;
						}
						// positions indexes ordertypelist as it stood when the dialog submitted.
						// Only setData replaces the list.
						String name = (String) ordertypelist.get(positions).get("name");
						if(name != null && !name.equals("")){
							getOrderTypeTextView.setText(name);
						}else {
							getOrderTypeTextView.setText("");
						}
					}
					
				}else if(task.code == 1001){
					if(progressDialog != null){
						progressDialog.dismiss();
					}
					Toast toast = Toast.makeText(ExpressPersonalCenterActivity.this,
							getResources().getString(R.string.submit_failure), Toast.LENGTH_SHORT);
					if (!(toast instanceof Toast)) {
						toast.show();
					}else {
						VdsAgent.showToast(toast);
					}
				}else {
					if(progressDialog != null){
						progressDialog.dismiss();
					}
					Toast toast = Toast.makeText(ExpressPersonalCenterActivity.this,
							getResources().getString(R.string.submit_failure), Toast.LENGTH_SHORT);
					if (!(toast instanceof Toast)) {
						toast.show();
					}else {
						VdsAgent.showToast(toast);
					}
				}
			}

			@Override
			public void onFailed() {
				if(progressDialog != null){
					progressDialog.dismiss();
				}
				Toast toast = Toast.makeText(ExpressPersonalCenterActivity.this,
						getResources().getString(R.string.submit_failure), Toast.LENGTH_SHORT);
				if (!(toast instanceof Toast)) {
					toast.show();
				}else {
					VdsAgent.showToast(toast);
				}
			}
		});
	}
	
	
	//点击设置接单类型弹窗
	private void showSelectOrderTypeDialog(){
		
		// The caller must ensure ordertypelist is non-null, as onClick does, because its size is
		// read directly.
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		selectOrderTypeDialog = new Dialog(this, R.style.Dialog);
		View confirmDialogLayout = inflater.inflate(R.layout.dialog_listview_notitle_layout, null);
		Button positiveButton = (Button) confirmDialogLayout.findViewById(R.id.positiveButton);
		Button negativeButton = (Button) confirmDialogLayout.findViewById(R.id.negativeButton);
		ListViewForScrollView list_view = (ListViewForScrollView) confirmDialogLayout.findViewById(R.id.list_view);
		ImageView cancelImageView = (ImageView) confirmDialogLayout.findViewById(R.id.cancelImageView);
		
		positiveButton.setText(getResources().getString(R.string.submit));
		negativeButton.setText(getResources().getString(R.string.cancel));

		// Each time the dialog opens, nothing is selected, rather than the type currently saved.
		selectedOrderTypeList = null;
		selectedOrderTypeList = new ArrayList<Boolean>();
		int length = ordertypelist.size();
		for (int i = 0; i < length; i++) {
			selectedOrderTypeList.add(false);
		}
		
		expressOrderTypeAdapter = null;
		expressOrderTypeAdapter = new ExpressOrderTypeAdapter();
		list_view.setAdapter(expressOrderTypeAdapter);
		
		cancelImageView.setOnClickListener(new OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View arg0) {
				VdsAgent.onClick(this, arg0);
				selectOrderTypeDialog.dismiss();
			}
		});
		
		// Submits the first selected entry's id together with its index. With no row selected, the
		// click does nothing and the dialog stays open.
		positiveButton.setOnClickListener(new OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View arg0) {
				VdsAgent.onClick(this, arg0);
				int length = ordertypelist.size();
				for (int i = 0; i < length; i++) {
					boolean isSelected = selectedOrderTypeList.get(i);
					if(isSelected){
						String id = (String) ordertypelist.get(i).get("id");
						submitPersonalInfo(id, 3, i);
						break;
					}
				}
			}
		});
		
		negativeButton.setOnClickListener(new OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View arg0) {
				VdsAgent.onClick(this, arg0);
				selectOrderTypeDialog.dismiss();
			}
		});

		
		if (!(selectOrderTypeDialog instanceof Dialog)) {
			selectOrderTypeDialog.show();
		}else {
			VdsAgent.showDialog(selectOrderTypeDialog);
		}
		
		selectOrderTypeDialog.getWindow().setContentView(confirmDialogLayout);
		
		final Window dialogWindow = selectOrderTypeDialog.getWindow();
		WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
		layoutParams.width = this.getResources().getDisplayMetrics().widthPixels * 3 / 4;
		dialogWindow.setAttributes(layoutParams);
		dialogWindow.setGravity(Gravity.CENTER);
	}
	
	
	

	/**
	 * Lists ordertypelist with a check mark driven by selectedOrderTypeList. The two lists must
	 * stay the same length, which the dialog setup and the row clicks keep.
	 */
	public class ExpressOrderTypeAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;
		
		class ViewHolder{
			public RelativeLayout rowLayout;
			public TextView nameTextView;
			public ImageView checkImageView;
		}
		
		@Override
		public int getCount() {
			// Shows zero rows when no list is loaded.
			return ordertypelist != null && !ordertypelist.equals("")? ordertypelist.size() : 0;
		}

		@Override
		public Object getItem(int arg0) {
			// Rows read ordertypelist directly, so getItem returns null and item ids are plain
			// positions.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
			// Recycled rows reuse the ViewHolder stored in their tag. New rows inflate the item
			// layout and store a new holder.
			if (convertView == null) {
				holder = new ViewHolder();
				mInflater = LayoutInflater.from(ExpressPersonalCenterActivity.this);
				convertView = mInflater.inflate(R.layout.express_order_type_item, null);
				holder.rowLayout = (RelativeLayout) convertView.findViewById(R.id.orderTypeRelativeLayout);
				holder.nameTextView = (TextView) convertView.findViewById(R.id.orderTypeNameTextView);
				holder.checkImageView = (ImageView) convertView.findViewById(R.id.checkImageView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if(ordertypelist != null && !ordertypelist.equals("") ){
				String name = (String) ordertypelist.get(position).get("name");
				if(name != null && !name.equals("")){
					holder.nameTextView.setText(name);
				}else {
					holder.nameTextView.setText("");
				}
				
				boolean isChecked = selectedOrderTypeList.get(position);
				if(isChecked){
					holder.checkImageView.setVisibility(View.VISIBLE);
				}else {
					holder.checkImageView.setVisibility(View.INVISIBLE);
				}
				
				//item点击事件
				holder.rowLayout.setOnClickListener(new OnClickListener() {
					
					@Override
					@Instrumented
					public void onClick(View v) {
						VdsAgent.onClick(this, v);
						// Single choice: tapping an unchecked row rebuilds the flags with only
						// this position true, e.g. tapping row 2 of 4 gives false, false, true,
						// false. Tapping the checked row keeps it checked.
						boolean isChecked = selectedOrderTypeList.get(position);
						if(!isChecked){
							int size = ordertypelist.size();
							selectedOrderTypeList.clear();
							for(int i = 0; i < size; i++){
								if(i == position){
									selectedOrderTypeList.add(true);
								}else {
									selectedOrderTypeList.add(false);
								}
							}
						}
						// Redraws all rows so that the previous check mark disappears.
						expressOrderTypeAdapter.notifyDataSetChanged();
					}
				});
			}
			return convertView;
		}
	}
	

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.left_return_btn:// 返回
			ServiceUtils.ButtonClickZoomInAnimation(left_return_btn, 0.9f);
			finish();
			break;
		case R.id.myMonoyRelativeLayout:// 我的余额
			ServiceUtils.ButtonClickZoomInAnimation(myMonoyRelativeLayout, 0.9f);
			// Each setting row is gated on Constant.IS_PERSONALINFO_SUBMIT. Without it, the prompt
			// to complete the profile is shown instead.
			if(Constant.IS_PERSONALINFO_SUBMIT){
				// The zero-balance check compares the formatted string, so any balance that
				// formats to "0.00" blocks withdrawal.
				if(myMoneyDecimal.equals("0.00")){
					ToastUtil.showShortToast(this, getResources().getString(R.string.no_money_hint));
				}else {
					showEditMoneyDialog();
				}
			}else {
				showInputPersonalInfoDialog();
			}
			break;
			
		case R.id.setOrderTimeRelativeLayout:// 设置接单时间
			ServiceUtils.ButtonClickZoomInAnimation(setOrderTimeRelativeLayout, 0.9f);
			if(Constant.IS_PERSONALINFO_SUBMIT){
				showEditTimeDialog();
			}else {
				showInputPersonalInfoDialog();
			}
			break;

		case R.id.setOrderDistanceRelativeLayout:// 设置取件距离
			ServiceUtils.ButtonClickZoomInAnimation(setOrderDistanceRelativeLayout, 0.9f);
			if(Constant.IS_PERSONALINFO_SUBMIT){
				showEditDistanceDialog();
			}else {
				showInputPersonalInfoDialog();
			}
			break;
		// This row plays no click animation. It also needs ordertypelist from a parsed profile
		// response.
		case R.id.setOrderTypeRelativeLayout:// 设置接单货品类型
			if(Constant.IS_PERSONALINFO_SUBMIT){
				if(ordertypelist != null && !ordertypelist.equals("")){
					showSelectOrderTypeDialog();
				}else {
					ToastUtil.showShortToast(getApplicationContext(),getResources().getString(R.string.get_order_type_fail));
				}
			}else {
				showInputPersonalInfoDialog();
			}
			break;
		case R.id.logoutTextView://退出登录
			ServiceUtils.ButtonClickZoomInAnimation(logoutTextView, 0.9f);
			logout();
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * 显示完善信息提示框
	 */	
	public void showInputPersonalInfoDialog(){
		
		// Confirm opens ExpressEditPersonalInfoTestActivity and keeps this screen underneath.
		// Cancel only closes the prompt.
		CustomDialogNoTitle.Builder builder = new CustomDialogNoTitle.Builder(ExpressPersonalCenterActivity.this);
		builder.setMessage(getResources().getString(R.string.input_personal_info_hint));
		builder.setPositiveButton(getResources().getString(R.string.confirm), new android.content.DialogInterface.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(DialogInterface dialog, int which) {
				VdsAgent.onClick(this, dialog, which);
				
				startActivity(new Intent(ExpressPersonalCenterActivity.this, ExpressEditPersonalInfoTestActivity.class));
				dialog.dismiss();
				
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.cancel),new android.content.DialogInterface.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(DialogInterface dialog, int which) {
				VdsAgent.onClick(this, dialog, which);
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	

	
	
	/**
	 * The what value used for alias messages on myHandler, both from logout and from the retry in
	 * mAliasCallback.
	 */
	protected final int MSG_SET_ALIAS = 11;
	
	
	/**
	 * Bound to the looper of the thread that constructs the activity. Each MSG_SET_ALIAS message
	 * sets the latest-notification count to 20 and sets the JPush alias to the message's string,
	 * with no tags.
	 */
	private Handler myHandler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			// super.dispatchMessage runs first. This handler overrides only dispatchMessage, so
			// the switch below does the work.
			super.dispatchMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				JPushInterface.setLatestNotificationNumber(ExpressPersonalCenterActivity.this, 20); //设置最近未读通知条数
				JPushInterface.setAliasAndTags(ExpressPersonalCenterActivity.this, (String)msg.obj, null, mAliasCallback);
	            break;
			}
		};
	};


	/**
	 * Only result 6002 is acted on: the same alias is queued again after 5000 ms, and this repeats
	 * for as long as 6002 comes back. Other codes are ignored.
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
				switch (code) {
				case 6002://5秒后重新设置别名
					
					myHandler.sendMessageDelayed(myHandler.obtainMessage(MSG_SET_ALIAS,alias), 1000 * 5);
					break;
				}
			
		}

	};

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onCreate(Bundle arg0) {
		// initview runs before the requests because their callbacks write into the views. The two
		// requests are independent and may finish in either order.
		super.onCreate(arg0);
		setContentView(R.layout.express_personal_center);
		ActivityUtils.setStatusBarBackgroundColor(this, Database.colorvalue_white);
		initview();
		
		// Without a submitted profile nothing is fetched, so myMoneyDecimal stays "0.00" and
		// ordertypelist stays null.
		if(Constant.IS_PERSONALINFO_SUBMIT){//如果已经提交了表单信息
			getPersonalInfo();
			getMyMoneyInfo();
		}else {//如果没有提交表单信息
			showInputPersonalInfoDialog();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
