/*
 * Drives a mobile-data top-up screen. The user types or picks a phone number, and the field
 * re-formats it as "xxx xxxx xxxx". A 13-character result triggers a lookup of province, city and
 * operator. A successful lookup makes the six package tiles tappable, and tapping one (when a
 * token is stored) opens PayWayStyleActivity with the number, price and data size. The shared
 * flags click_bool, have_bool, image_str and lookup_seq tie the text watcher, the
 * keyboard-visibility listener, the lookup callbacks and the click handler together.
 * submitOrdersTask creates an order and hands it to Pay, whose result comes back through
 * payResultHandler.
 */
package com.belrerel.store.ui.activity.recharge;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.constant.Constant;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetMapTask;
import com.belrerel.store.sdk.alipay.Pay;
import com.belrerel.store.sdk.alipay.PayResult;
import com.belrerel.store.sdk.publicmethod.EditTextHideAndShowKeyboardUtils;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.BaseActivity;
import com.belrerel.store.ui.activity.LoginActivity;
import com.belrerel.store.ui.activity.PayWayStyleActivity;
import com.belrerel.store.ui.dialog.CustomDialogNoTitle;
import com.belrerel.store1318.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;
import java.util.Map;

/**
 * 流量充值
 */
public class RechargeFlowActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout view_panicbuying;
	private RelativeLayout left_return_btn; // 左上角返回按钮
	private TextView right_text_btn; // 右上角按钮
	private TextView title_name; // 标题名字
	private RelativeLayout the_image;
	private ImageView image;
	/**
	 * Mode of the icon beside the number field: "1" means an empty field (icon opens the contact
	 * picker), "2" a complete 13-character number, and "3" a partial number (icon clears the
	 * field); onClick and the keyboard listener branch on it.
	 */
	private String image_str = "1";
	private EditText mobile_phone;// 手机号码
	private TextView the_attribution;// 号码归属
	private String usernumber = ""; // 手机号码
	private String username = ""; // 联系人姓名
	/**
	 * Gate checked in onClick before any package tile reacts; it is cleared on every edit and
	 * while the keyboard is up.
	 */
	private boolean click_bool= false; // 是否可点击的标记
	/**
	 * Set only by a successful lookup, so when the keyboard hides, the layout listener can decide
	 * whether to re-enable the tiles without querying again.
	 */
	private boolean have_bool= false; // 是否成功获取号码归属地的标记
	/**
	 * Every edit and every lookup start increments this, and each lookup callback compares it with
	 * the value it captured, so a late reply for an older number is dropped.
	 */
	private int lookup_seq= 0; // 最近一次归属地查询的序号
	
	private LinearLayout the_text1_lay; // 充值按钮1的父布局
	private LinearLayout the_text2_lay; // 充值按钮2的父布局
	private LinearLayout the_text3_lay; // 充值按钮3的父布局
	private LinearLayout the_text4_lay; // 充值按钮4的父布局
	private LinearLayout the_text5_lay; // 充值按钮5的父布局
	private LinearLayout the_text6_lay; // 充值按钮6的父布局
	
	private TextView text1; // 充值按钮1
	private TextView text2; // 充值按钮2
	private TextView text3; // 充值按钮3
	private TextView text4; // 充值按钮4
	private TextView text5; // 充值按钮5
	private TextView text6; // 充值按钮6
	
	private String flow1 = "30M"; // 30M
	private String flow2 = "100M"; // 100M
	private String flow3 = "300M"; // 300M
	private String flow4 = "500M"; // 500M
	private String flow5 = "1G"; // 1G
	private String flow6 = "2G"; // 2G
	
	private TextView text1_yuan; // 充值按钮1显示多少钱
	private TextView text2_yuan; // 充值按钮2显示多少钱
	private TextView text3_yuan; // 充值按钮3显示多少钱
	private TextView text4_yuan; // 充值按钮4显示多少钱
	private TextView text5_yuan; // 充值按钮5显示多少钱
	private TextView text6_yuan; // 充值按钮6显示多少钱
	
	/**
	 * money1 is rewritten after each lookup (4 for the 联通 operator, 5 otherwise), so tile 1's
	 * price depends on the last looked-up number.
	 */
	private int money1 = 5; // 购买多少钱
	private int money2 = 10; 
	private int money3 = 20;
	private int money4 = 30;
	private int money5 = 50;
	private int money6 = 70;
	
	// 处理支付宝支付结果
	@SuppressLint("HandlerLeak")
	Handler payResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what 1 is handled; case 1 reaches default only to break, and other codes are
			// ignored.
			switch (msg.what) {
			case 1:
				PayResult payResult2 = new PayResult((Map) msg.obj);
				String resultStatus2 = payResult2.getResultStatus();
				// Only "9000" counts as paid; the screen then closes itself after the toast.
				if (TextUtils.equals(resultStatus2, "9000")) {
					Toast toast=Toast.makeText(RechargeFlowActivity.this, getResources().getString(R.string.order_submitted_successfully), Toast.LENGTH_SHORT);
					if (!(toast instanceof Toast)) {
						toast.show();
					} else {
						VdsAgent.showToast(toast);
					}
					finish();
				} else {
					// 判断resoultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus2, "8000")) {
						Toast toast=Toast.makeText(RechargeFlowActivity.this, "支付结果确认中", Toast.LENGTH_SHORT);
						if (!(toast instanceof Toast)) {
							toast.show();
						} else {
							VdsAgent.showToast(toast);
						}
					} else {
						Toast toast=Toast.makeText(RechargeFlowActivity.this, getResources().getString(R.string.payment_failure), Toast.LENGTH_SHORT);
						if (!(toast instanceof Toast)) {
							toast.show();
						} else {
							VdsAgent.showToast(toast);
						}
					}
				}
			default:
				break;
			}
		}
	};
	
	// 初始化界面显示控件
	private void InitView() {
		// findViewById needs the layout set in onCreate, so this must run after setContentView.
		view_panicbuying = (RelativeLayout) findViewById(R.id.panicbuying_list);
		left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
		right_text_btn = (TextView) findViewById(R.id.right_text_btn);
		title_name = (TextView) findViewById(R.id.title_name);
		
		right_text_btn.setVisibility(View.VISIBLE);
		right_text_btn.setText(getResources().getString(R.string.the_detailed));
		title_name.setText(getResources().getString(R.string.flow_recharge));
		
		the_image = (RelativeLayout) findViewById(R.id.the_image);
		image = (ImageView) findViewById(R.id.image);
		mobile_phone = (EditText) findViewById(R.id.mobile_phone);
		the_attribution = (TextView) findViewById(R.id.the_attribution);
		the_text1_lay = (LinearLayout) findViewById(R.id.the_text1_lay);
		the_text2_lay = (LinearLayout) findViewById(R.id.the_text2_lay);
		the_text3_lay = (LinearLayout) findViewById(R.id.the_text3_lay);
		the_text4_lay = (LinearLayout) findViewById(R.id.the_text4_lay);
		the_text5_lay = (LinearLayout) findViewById(R.id.the_text5_lay);
		the_text6_lay = (LinearLayout) findViewById(R.id.the_text6_lay);
		
		text1 = (TextView) findViewById(R.id.text1);
		text2 = (TextView) findViewById(R.id.text2);
		text3 = (TextView) findViewById(R.id.text3);
		text4 = (TextView) findViewById(R.id.text4);
		text5 = (TextView) findViewById(R.id.text5);
		text6 = (TextView) findViewById(R.id.text6);
		text1_yuan = (TextView) findViewById(R.id.text1_yuan);
		text2_yuan = (TextView) findViewById(R.id.text2_yuan);
		text3_yuan = (TextView) findViewById(R.id.text3_yuan);
		text4_yuan = (TextView) findViewById(R.id.text4_yuan);
		text5_yuan = (TextView) findViewById(R.id.text5_yuan);
		text6_yuan = (TextView) findViewById(R.id.text6_yuan);
		// 对文本输入框进行监听
		mobile_phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
				// Any edit first invalidates the previous lookup: tiles are disabled, the flags
				// are cleared and pending replies become stale via lookup_seq.
				click_bool=false;
				have_bool=false;
				lookup_seq++;
				TextViewChanged(0,0);
				the_attribution.setVisibility(View.INVISIBLE);
				if (text == null || text.length() == 0) {
					image.setImageResource(R.drawable.grzx_sjcz);
					image_str="1";
				} else {
					// The text is rebuilt from its digits only, with a space placed before the 4th
					// and 8th digit; e.g. typed "1381" becomes "138 1" and 11 digits become "138
					// 1234 5678" (13 chars). Other characters, including old spaces, are dropped,
					// so pasted text is normalised.
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < text.length(); i++) {
						if (Character.isDigit(text.charAt(i))) {
							if (i == 3 || i == 8) {
								if (text.charAt(i) != ' ') {
									sb.append(text.charAt(i));
								}
							} else {
								sb.append(text.charAt(i));
							}
							if (sb.length() == 4 || sb.length() == 9) { // 每4个字符加一个空格
								if (sb.charAt(sb.length() - 1) != ' ') {
									sb.insert(sb.length() - 1, ' ');
								}
							}
							if (i == sb.length() - 1 && sb.charAt(i) == ' ') { // 优化体验：删除最后一位时把空格也删除
								sb.deleteCharAt(i);
							}
						}
					}

					// setText re-enters this watcher; the second pass sees already-formatted text,
					// the strings match, and the recursion stops here.
					if (!sb.toString().equals(text.toString())) {
						mobile_phone.setText(sb.toString()); // 添加空格后再次放入输入框
						mobile_phone.setSelection(sb.length()); // 让光标始终在输入内容最后
					}
					// 13 characters means exactly 11 digits, the only length that triggers a
					// lookup; anything shorter or longer shows the clear icon.
					if (sb.length() == 13) {
						image.setImageResource(R.drawable.grzx_sjcz);
						image_str="2";
						String newNumber = sb.toString().replaceAll("\\s", "");
						// A contact name belongs to the number it came with, so it is dropped when
						// the digits differ from the last stored number.
						if (!newNumber.equals(usernumber)) {
							username = "";
						}
						usernumber=newNumber;
						EditTextHideAndShowKeyboardUtils.hideKeyboard(RechargeFlowActivity.this, mobile_phone);
						// 获取号码归属地信息
						getNumberAttribution(usernumber,username);
					} else {
						image.setImageResource(R.drawable.close_press);
						image_str="3";
					}
				}
			}
		});

		// 让页面布局支持软键盘的监听时间：软键盘弹出和退出
		view_panicbuying.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Runs on every layout pass, so it also fires when the soft keyboard opens or
				// closes; with the keyboard up the tiles stay disabled, and when it closes the
				// state is rebuilt from image_str and have_bool.
				if (EditTextHideAndShowKeyboardUtils.isKeyboardShown(view_panicbuying.getRootView())) {// 软键盘已弹出
					the_attribution.setVisibility(View.INVISIBLE);
					click_bool=false;
					TextViewChanged(0,0);
					
				} else {// 软键盘没有弹出
					if(image_str.equals("3")){
						the_attribution.setVisibility(View.VISIBLE);
						the_attribution.setText(getResources().getString(R.string.please_fill_phone3));
						the_attribution.setTextColor(0xfff82552);
					}else if(image_str.equals("2")){
						the_attribution.setVisibility(View.VISIBLE);
						if(have_bool){
							click_bool=true;
							TextViewChanged(0, 1);
						}else{
							click_bool=false;
							TextViewChanged(0,0);
						}
					}else{
						the_attribution.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
		// 返回键的点击监听时间
		left_return_btn.setOnClickListener(this);
		// 明细按钮的点击监听时间
		right_text_btn.setOnClickListener(this);
		// 联系人点击监听时间
		the_image.setOnClickListener(this);
		// 充值按钮的点击监听时间
		the_text1_lay.setOnClickListener(this);
		the_text2_lay.setOnClickListener(this);
		the_text3_lay.setOnClickListener(this);
		the_text4_lay.setOnClickListener(this);
		the_text5_lay.setOnClickListener(this);
		the_text6_lay.setOnClickListener(this);
		TextViewChanged(0,0);
	}
	
	// 点击充值按钮处理方法
	private void TextViewChanged(final int index,int money){
		// money only picks the style here: 0 greys out all six tiles and any other value paints
		// them red; (0,1) is used to show them as enabled without selecting one.
		if(money==0){
			setDrawable(the_text1_lay, text1,text1_yuan,R.drawable.shape_corner_white_background2,0xff777777,"0M",0,false);
			setDrawable(the_text2_lay, text2,text2_yuan,R.drawable.shape_corner_white_background2,0xff777777,"0M",0,false);
			setDrawable(the_text3_lay, text3,text3_yuan,R.drawable.shape_corner_white_background2,0xff777777,"0M",0,false);
			setDrawable(the_text4_lay, text4,text4_yuan,R.drawable.shape_corner_white_background2,0xff777777,"0M",0,false);
			setDrawable(the_text5_lay, text5,text5_yuan,R.drawable.shape_corner_white_background2,0xff777777,"0M",0,false);
			setDrawable(the_text6_lay, text6,text6_yuan,R.drawable.shape_corner_white_background2,0xff777777,"0M",0,false);
		}else{
			setDrawable(the_text1_lay, text1,text1_yuan,R.drawable.shape_corner_redwhite_background,0xfff82552,"0M",0,false);
			setDrawable(the_text2_lay, text2,text2_yuan,R.drawable.shape_corner_redwhite_background,0xfff82552,"0M",0,false);
			setDrawable(the_text3_lay, text3,text3_yuan,R.drawable.shape_corner_redwhite_background,0xfff82552,"0M",0,false);
			setDrawable(the_text4_lay, text4,text4_yuan,R.drawable.shape_corner_redwhite_background,0xfff82552,"0M",0,false);
			setDrawable(the_text5_lay, text5,text5_yuan,R.drawable.shape_corner_redwhite_background,0xfff82552,"0M",0,false);
			setDrawable(the_text6_lay, text6,text6_yuan,R.drawable.shape_corner_redwhite_background,0xfff82552,"0M",0,false);
		}
		// Index 0 stops after the restyle; 1–6 redraw that tile with its data size and price and
		// send=true, which starts navigation in setDrawable.
		switch (index) {
		case 1:
			setDrawable(the_text1_lay, text1,text1_yuan, R.drawable.shape_corner_redwhite_background,0xfff82552,flow1,money,true);
			break;
		case 2:
			setDrawable(the_text2_lay, text2,text2_yuan, R.drawable.shape_corner_redwhite_background,0xfff82552,flow2,money,true);
			break;
		case 3:
			setDrawable(the_text3_lay, text3,text3_yuan, R.drawable.shape_corner_redwhite_background,0xfff82552,flow3,money,true);
			break;
		case 4:
			setDrawable(the_text4_lay, text4,text4_yuan, R.drawable.shape_corner_redwhite_background,0xfff82552,flow4,money,true);
			break;
		case 5:
			setDrawable(the_text5_lay, text5,text5_yuan, R.drawable.shape_corner_redwhite_background,0xfff82552,flow5,money,true);
			break;
		case 6:
			setDrawable(the_text6_lay, text6,text6_yuan, R.drawable.shape_corner_redwhite_background,0xfff82552,flow6,money,true);
			break;
		}
	}
	// 充值按钮 点击变色处理方法
	private void setDrawable(LinearLayout layout,TextView text1,TextView text2,int backgroundRes,int textColor,String much,int money, boolean send){
		// Restyling always happens; navigation below only runs for the selected tile (send is
		// true).
		layout.setBackgroundResource(backgroundRes);
		text1.setTextColor(textColor);
		text2.setTextColor(textColor);
		// A stored non-empty token decides between opening payment and sending the user to log in.
		if ((Database.USER_MAP != null && !Database.USER_MAP.equals(""))&& (Database.USER_MAP.get("token") != null && !Database.USER_MAP.get("token").equals(""))) {
			// money>0 keeps the style-only calls (money 0 or 1 with send false) from opening
			// payment; e.g. tile 5 sends money "50", much "1G" and from "5".
			if (send&&money>0) {
				Intent intent=new Intent(this, PayWayStyleActivity.class);
				intent.putExtra("usernumber", usernumber);
				intent.putExtra("money", money+"");
				intent.putExtra("much", much);
				// 如果from为5的时候，是流量充值页面
				intent.putExtra("from", "5");
				startActivity(intent);
			}
		}else if(send){
			Intent intent=new Intent(RechargeFlowActivity.this, LoginActivity.class);
			startActivity(intent);
		}
	}

	// 重置软键盘的隐藏和显示事件的方法，点击EditText以外的其他位置，软键盘将会收起
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// On each touch-down, a keyboard left open by a focused field is hidden if the touch lands
		// outside it; the event is still passed on so the tap itself works.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			// Focus on the contact icon is skipped so tapping it doesn't hide the keyboard that
			// onClick may just have shown.
			if (v != null && v.getId() != R.id.the_image) {
				if (EditTextHideAndShowKeyboardUtils.isShouldHideInput(v, event)) { // 点击的不是输入框区域，保留点击EditText的事件
					EditTextHideAndShowKeyboardUtils.hideKeyboard(this, v);
				}
			}
			return super.dispatchTouchEvent(event);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(event)) {
			return true;
		}
		return onTouchEvent(event);
	}


	// 根据手机号码获取到号码归属地方法
	public void getNumberAttribution(final String usernumber,final String username) {
		// Taking a fresh sequence number here also outdates any lookup started by the text watcher
		// for the same number, e.g. after a contact pick.
		final int seq=++lookup_seq;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("phone", usernumber);
		// The shared request parameters are merged in before the interface id, so the id set
		// afterwards is the one that stays.
		params.putAll(HttpRequest.getRequestParameters());
		params.put("interface", HttpURL.Interface75);

		String jsonString = JsonHelper.toJson(params);

		final PublicGetMapTask task = new PublicGetMapTask("", RechargeFlowActivity.this,view_panicbuying, jsonString);
		task.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				// A newer edit or lookup has happened since this request; its UI updates must not
				// overwrite the current state.
				if(seq!=lookup_seq){
					return;
				}
				the_attribution.setVisibility(View.VISIBLE);
				// Only code 1000 with a non-empty map counts as success; every other outcome shows
				// the retry prompt and keeps the tiles disabled.
				if (task.code == 1000) {
					if (task.mapLIST!=null && task.mapLIST.size() != 0) {
						String c_province = "";
						if (task.mapLIST.get("province") != null && !task.mapLIST.get("province").equals("")) {
							c_province = task.mapLIST.get("province").toString();
						}
						String c_city = "";
						if (task.mapLIST.get("city") != null && !task.mapLIST.get("city").equals("")) {
							c_city = task.mapLIST.get("city").toString();
						}
						String c_operator = "";
						if (task.mapLIST.get("operator") != null && !task.mapLIST.get("operator").equals("")) {
							c_operator = task.mapLIST.get("operator").toString();
						}
						// The operator name decides tile 1's price and label; other tiles keep
						// their fixed prices.
						if(c_operator.equals("联通")){
							money1=4;
							text1_yuan.setText(getResources().getString(R.string.yuan4));
						}else{
							money1=5;
							text1_yuan.setText(getResources().getString(R.string.yuan5));
						}
						// Success enables the tiles and records have_bool so the keyboard listener
						// can re-enable them later.
						click_bool=true;
						have_bool=true;
						TextViewChanged(0,1);
						// With a contact name the label reads name(provincecityoperator),
						// otherwise just the concatenated region and operator; missing parts
						// become empty strings.
						if (username != null && !username.equals("")) {
							the_attribution.setText(username+"("+c_province + c_city + c_operator+")");
						} else {
							the_attribution.setText(c_province + c_city + c_operator);
						}
						the_attribution.setTextColor(0xff777777);
					} else {
						click_bool=false;
						have_bool=false;
						TextViewChanged(0,0);
						the_attribution.setText(getResources().getString(R.string.try_again_later));
						the_attribution.setTextColor(0xfff82552);
					}
				} else {
					click_bool=false;
					have_bool=false;
					TextViewChanged(0,0);
					the_attribution.setText(getResources().getString(R.string.try_again_later));
					the_attribution.setTextColor(0xfff82552);
				}
			}
			@Override
			public void onFailed() {
				if(seq!=lookup_seq){
					return;
				}
				click_bool=false;
				have_bool=false;
				TextViewChanged(0,0);
				the_attribution.setVisibility(View.VISIBLE);
				the_attribution.setText(getResources().getString(R.string.try_again_later));
				the_attribution.setTextColor(0xfff82552);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		try {
			// Cancelling the picker, or returning no data, leaves the field unchanged.
			if (resultCode == RESULT_OK && intent != null) {
				// Only a row for the picked contact is read: its display name and ID, then the
				// phone rows for that ID.
				ContentResolver contentResolver = getContentResolver();
				// 此处android.permission.READ_CONTACTS
				Cursor cursor = this.managedQuery(intent.getData(), null, null, null, null);
				cursor.moveToFirst();
				// 得到联系人名称
				username = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				// 得到联系人ID
				String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
				// Each phone row overwrites usernumber and the field, so a contact with several
				// numbers ends on the last one returned.
				Cursor phone = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { contactId }, null);
				// usernumber is set before setText so the watcher sees the same digits and keeps
				// the picked username; with 11 digits the watcher already starts a lookup.
				while (phone.moveToNext()) {
					usernumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					usernumber=usernumber.replaceAll("\\s","");
					mobile_phone.setText(usernumber);
				}
				phone.close();
				// Tiles stay disabled until the lookup started below (or by the watcher) succeeds.
				click_bool= false;
				TextViewChanged(0,0);
				// The length check reads the text after the watcher has re-formatted it, so 11
				// digits give 13 characters here.
				if (mobile_phone.getText().toString().length() == 13) {
					mobile_phone.setSelection(mobile_phone.getText().toString().length());
					image.setImageResource(R.drawable.grzx_sjcz);
					image_str="2";
					EditTextHideAndShowKeyboardUtils.hideKeyboard(RechargeFlowActivity.this, mobile_phone);
					the_attribution.setVisibility(View.INVISIBLE);
					getNumberAttribution(usernumber,username);
				} else if(mobile_phone.getText() != null && mobile_phone.getText().toString().length() != 0){
					mobile_phone.setSelection(mobile_phone.getText().toString().length());
					image.setImageResource(R.drawable.close_press);
					image_str="3";
					the_attribution.setVisibility(View.VISIBLE);
					EditTextHideAndShowKeyboardUtils.showKeyboard(RechargeFlowActivity.this, mobile_phone);
				}else{
					image.setImageResource(R.drawable.grzx_sjcz);
					image_str="1";
					the_attribution.setVisibility(View.INVISIBLE);
				}
			}
		} catch (Exception e) {

		}
	}

	// 按钮点击事件处理方法
	@Instrumented
	@Override
	public void onClick(View v) {
		// Click analytics from the GrowingIO SDK are recorded before the click is handled.
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.left_return_btn: // 左上角返回按钮
			ServiceUtils.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
			showAlertDialog();
			break;
		case R.id.the_image: // 联系人图标
			ServiceUtils.ButtonClickZoomInAnimation(the_image, 0.8f);
			// In mode "3" (partial number) the icon acts as a clear button; clearing re-runs the
			// watcher, which resets the mode to "1".
			if(!image_str.equals("3")){
				// 从本地通讯录获取数据
				startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI),0);
			}else{
				EditTextHideAndShowKeyboardUtils.showKeyboard(RechargeFlowActivity.this, mobile_phone);
				mobile_phone.setText("");
			}
			break;
		case R.id.the_text1_lay: // 充值按钮1的父布局
			// Tiles react only after a successful lookup with the keyboard closed; the price comes
			// from the moneyN fields.
			if(click_bool){
				ServiceUtils.ButtonClickZoomInAnimation(the_text1_lay, 0.95f);
				TextViewChanged(1,money1);
			}
			break;
		case R.id.the_text2_lay: // 充值按钮2的父布局
			if(click_bool){
				ServiceUtils.ButtonClickZoomInAnimation(the_text2_lay, 0.95f);
				TextViewChanged(2,money2);
			}
			break;
		case R.id.the_text3_lay: // 充值按钮3的父布局
			if(click_bool){
				ServiceUtils.ButtonClickZoomInAnimation(the_text3_lay, 0.95f);
				TextViewChanged(3,money3);
			}
			break;
		case R.id.the_text4_lay: // 充值按钮4的父布局
			if(click_bool){
				ServiceUtils.ButtonClickZoomInAnimation(the_text4_lay, 0.95f);
				TextViewChanged(4,money4);
			}
			break;
		case R.id.the_text5_lay: // 充值按钮5的父布局
			if(click_bool){
				ServiceUtils.ButtonClickZoomInAnimation(the_text5_lay, 0.95f);
				TextViewChanged(5,money5);
			}
			break;
		case R.id.the_text6_lay: // 充值按钮6的父布局
			if(click_bool){
				ServiceUtils.ButtonClickZoomInAnimation(the_text6_lay, 0.95f);
				TextViewChanged(6,money6);
			}
			break;
		case R.id.right_text_btn: // 右上角明细按钮
			ServiceUtils.ButtonClickZoomInAnimation(right_text_btn, 0.75f);
			// The detail list uses the same token check as payment and opens with from "5".
			if ((Database.USER_MAP != null && !Database.USER_MAP.equals(""))&&(Database.USER_MAP.get("token") != null && !Database.USER_MAP.get("token").equals(""))) {
				Intent intent=new Intent(this, RechargeRecordListActivity.class);
				intent.putExtra("from", "5");
				startActivity(intent);
			}else{
				Intent intent=new Intent(RechargeFlowActivity.this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before InitView looks up its views.
		setContentView(R.layout.goto_flow_recharge_layout);
		ActivityUtils.setStatusBarBackgroundColor(this, Database.colorvalue_white);
		InitView();
	}

	/**
	 * onPause, onResume and onStart only call through to BaseActivity.
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * 显示退出确认对话框
	 */
	public void showAlertDialog() {
		// Leaving is confirmed first: the positive button closes the screen, and the negative one
		// only dismisses the dialog.
		CustomDialogNoTitle.Builder builder = new CustomDialogNoTitle.Builder(RechargeFlowActivity.this);
		builder.setMessage(getResources().getString(R.string.order_dialog_message));
		builder.setPositiveButton(getResources().getString(R.string.order_dialog_btn2), new DialogInterface.OnClickListener() {
			@Instrumented
			@Override
			public void onClick(DialogInterface dialog, int which) {
				VdsAgent.onClick(this, dialog, which);
				dialog.dismiss();
				RechargeFlowActivity.this.finish();
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.order_dialog_btn), new DialogInterface.OnClickListener() {
			@Instrumented
			@Override
			public void onClick(DialogInterface dialog, int which) {
				VdsAgent.onClick(this, dialog, which);
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	
	/**
	 * 创建订单
	 */
	public void submitOrdersTask(final String number,final String flow, final int money,final ViewGroup view_panicbuying) {
		// Builds the order request from the number, data size, price, stored token and stored
		// location, merges the shared request parameters and sends it as JSON through
		// PublicGetMapTask.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("phone", number);
		params.put("flow", flow);
		params.put("money",money);
		// USER_MAP is read without a null check here, so a stored session must exist before
		// calling.
		params.put("token", Database.USER_MAP.get("token"));
		params.put("lon", Database.LONGITUDE);
		params.put("lat", Database.LATITUDE);
		params.putAll(HttpRequest.getRequestParameters());
		params.put("interface", HttpURL.Interface78);

		String jsonString = JsonHelper.toJson(params);
		final PublicGetMapTask task = new PublicGetMapTask("", RechargeFlowActivity.this, view_panicbuying, jsonString);
		task.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				// Server fields replace the local defaults only when present and non-empty: billid
				// becomes the order number, recharge_account the number and item_name the title.
				if (task.code == 1000) {// 内容正常
					if (task.mapLIST!=null && !task.mapLIST.equals("") && task.mapLIST.size() != 0) {//解析成功
						String order_id = "";
						String order_number = ""; // 订单号
						String yourNumber = number;// 手机号码
						String sale_amount = String.valueOf(money); // 消费金额
						String item_name = "流量充值"; //
						if (task.mapLIST.get("oid") != null && !task.mapLIST.get("oid").equals("")) {
							order_id = task.mapLIST.get("oid").toString();
						}
						if (task.mapLIST.get("billid") != null && !task.mapLIST.get("billid").equals("")) {
							order_number = task.mapLIST.get("billid").toString();
						}
						if (task.mapLIST.get("recharge_account") != null && !task.mapLIST.get("recharge_account").equals("")) {
							yourNumber = task.mapLIST.get("recharge_account").toString();
						}
						// A returned sale_amount is used only when it parses to a non-zero value;
						// otherwise the requested money stays, e.g. money 10 gives "10".
						if (task.mapLIST.get("sale_amount") != null && !task.mapLIST.get("sale_amount").equals("") && Float.parseFloat(task.mapLIST.get("sale_amount").toString())!=0) {
							float JE = Float.parseFloat(task.mapLIST.get("sale_amount").toString());
							sale_amount = Constant.decimalFormat.format(JE);
						}
						if (task.mapLIST.get("item_name") != null && !task.mapLIST.get("item_name").equals("")) {
							item_name = task.mapLIST.get("item_name").toString();
						}
						String class_type = "";
						if (task.mapLIST.get("class_type") != null && !task.mapLIST.get("class_type").equals("")) {	
							class_type = task.mapLIST.get("class_type").toString();
						}
						// The same text, number then item name, is passed to Pay as both subject
						// and body.
						final String subject = yourNumber + " " + item_name;
						// Payment starts only for a positive amount; its result is delivered to
						// payResultHandler.
						if(sale_amount != null && !sale_amount.equals("") && Float.parseFloat(sale_amount) > 0){
							new Pay(RechargeFlowActivity.this, payResultHandler, order_number, subject, subject, sale_amount, "4").toPay();
						}else{
							Toast toast=Toast.makeText(RechargeFlowActivity.this, getResources().getString(R.string.price_zero_submitted_invalid), Toast.LENGTH_SHORT);
							if (!(toast instanceof Toast)) {
								toast.show();
							} else {
								VdsAgent.showToast(toast);
							}
						}
					} else {//解析失败
						Toast toast=Toast.makeText(RechargeFlowActivity.this, getResources().getString(R.string.orders_submitted_fail), Toast.LENGTH_SHORT);
						if (!(toast instanceof Toast)) {
							toast.show();
						} else {
							VdsAgent.showToast(toast);
						}
					}
				} else if (task.code == 1002) {//订单提交失败
					// Code 1002 gets a distinct prompt; any other non-1000 code falls through to
					// the generic failure toast.
					Toast toast=Toast.makeText(RechargeFlowActivity.this, getResources().getString(R.string.please_customer_service2), Toast.LENGTH_SHORT);
					if (!(toast instanceof Toast)) {
						toast.show();
					} else {
						VdsAgent.showToast(toast);
					}
				} else {//错误码有问题
					Toast toast=Toast.makeText(RechargeFlowActivity.this, getResources().getString(R.string.orders_submitted_fail), Toast.LENGTH_SHORT);
					if (!(toast instanceof Toast)) {
						toast.show();
					} else {
						VdsAgent.showToast(toast);
					}
				}
			}

			// 获得失败之后调用的方法
			@Override
			public void onFailed() {
				// A failed request gets the same toast as a bad response code.
				Toast toast=Toast.makeText(RechargeFlowActivity.this, getResources().getString(R.string.orders_submitted_fail), Toast.LENGTH_SHORT);
				if (!(toast instanceof Toast)) {
					toast.show();
				} else {
					VdsAgent.showToast(toast);
				}
			}
		});
	}
	
	
}
