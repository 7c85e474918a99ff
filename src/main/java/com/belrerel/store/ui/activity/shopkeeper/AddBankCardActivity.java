/*
 * Lets the user type a bank card number, formats it into groups of four digits as they type, and
 * looks up the issuing bank from the partial number. The text watcher keeps cardnum (digits only)
 * and click_bool in step with the input, and it calls getNumberAttribution when the digit count
 * reaches 8, 15 or 20. That request fills in bankname and the bank logo row. A layout listener
 * disables the next button while the soft keyboard is showing. onClick then passes cardnum and
 * bankname on to VerificationBankCardActivity, or to LoginActivity when no user token is stored.
 */
package com.belrerel.store.ui.activity.shopkeeper;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.belrerel.store.network.task.PublicGetMapTask;
import com.belrerel.store.sdk.publicmethod.EditTextHideAndShowKeyboardUtils;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.BaseActivity;
import com.belrerel.store.ui.activity.LoginActivity;
import com.belrerel.store1318.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;

public class AddBankCardActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout left_return_btn;
	private LinearLayout the_bank_lay;
	private TextView title_name,card_name;
    private EditText input_card_number;
    private ImageView close,card_image;
    private Button next_step;
    /**
     * Digits of the entered card number with all whitespace removed, which is what gets sent for
     * lookup and passed to verification.
     */
    private String cardnum = "";
    /**
     * Bank name from the most recent successful lookup. It is empty when a lookup fails or the
     * field is cleared.
     */
    private String bankname = "";
    private RelativeLayout view_panicbuying;
    /**
     * Gate for the next button. The text watcher, the keyboard layout listener and onClick all
     * read or write it, and the latest writer wins.
     */
    private boolean click_bool =false;
	private void InitView() {
		view_panicbuying = (RelativeLayout) findViewById(R.id.panicbuying_list);
		left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getResources().getString(R.string.add_bank_card));
		input_card_number = (EditText) findViewById(R.id.input_card_number);
		close = (ImageView) findViewById(R.id.close);
		the_bank_lay = (LinearLayout) findViewById(R.id.the_bank_lay);
		card_image = (ImageView) findViewById(R.id.image);
		card_name = (TextView) findViewById(R.id.card_name);
		next_step = (Button) findViewById(R.id.next_step);
		// The bank row and the next button both start in their inactive state until enough digits
		// are typed.
		the_bank_lay.setVisibility(View.INVISIBLE);
		next_step.setBackgroundResource(R.drawable.ellipse_light_yellow_background_bg);
		//监听输入卡号
		input_card_number.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence card_str, int arg1, int arg2, int arg3) {
				// The flag is cleared on every edit and set again below only when at least 12
				// digits remain.
				click_bool = false;
				if(card_str != null&&card_str.length()!=0){
					StringBuilder inputStr=new StringBuilder();
			        // Only digits are copied, and a space is inserted before every fifth
			        // character. Typing 12345 becomes "1234 5", and pasting "1234 56" rebuilds to
			        // the same "1234 56".
			        for (int i=0;i<card_str.length();i++){
			            if (Character.isDigit(card_str.charAt(i))) {
							if ((i+1) % 5 != 0 && card_str.charAt(i) == ((char) 32)) {
							}else{
	                            inputStr=inputStr.append(card_str.charAt(i));
	                            if (inputStr.length() % 5 == 0 && inputStr.charAt(inputStr.length()-1) != ((char) 32)) {// 每4个空格隔开
	                            	inputStr.insert(inputStr.length()-1, (char) 32);// 空格
	                            }
	                            //仅限于删除字符中间数字使用
	                            if (i == inputStr.length()-1 && inputStr.charAt(i) == ((char) 32)){
	                                inputStr.deleteCharAt(i);
	                            }
							}
						}
			        }
			        // setText re-enters this watcher, but the second pass rebuilds an identical
			        // string, so this equality check is what stops the recursion. The cursor is
			        // then moved to the end.
			        if (!inputStr.toString().equals(card_str.toString())) {
			        	input_card_number.setText(inputStr.toString());
			        	input_card_number.setSelection(inputStr.length());
					}
					cardnum = inputStr.toString().replaceAll("\\s", "");
					// From 12 digits the button is enabled. The bank is looked up again at exactly
					// 15 and 20 digits, so a 16-digit card is queried at 8 and 15 digits but not
					// at 16.
					if (cardnum.length() >= 12){
						click_bool = true;
						next_step.setBackgroundResource(R.drawable.ellipse_yellow_background_bg);
						if (cardnum.length() == 15 || cardnum.length() == 20) {
							getNumberAttribution(cardnum);
						}
					}else{
						click_bool = false;
						next_step.setBackgroundResource(R.drawable.ellipse_light_yellow_background_bg);
						// Reaching exactly 8 digits hides the old bank row and starts a fresh
						// lookup, and dropping below 8 only hides it.
						if (cardnum.length() == 8) {
							if (cardnum.length() == 8) {
								the_bank_lay.setVisibility(View.INVISIBLE);
							}
							getNumberAttribution(cardnum);
						}else if (cardnum.length() < 8) {
							the_bank_lay.setVisibility(View.INVISIBLE);
						}
					}
				}else{
					// An empty field, including the one left by the close button, resets both the
					// number and the bank name.
					cardnum = "";
					bankname = "";
					the_bank_lay.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		//监听键盘是否开启或者关闭
		view_panicbuying.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// This runs on every layout pass. While the keyboard is visible the button is
				// forced inactive, and once it is hidden the 12-digit rule decides.
				boolean keyboard_bool = EditTextHideAndShowKeyboardUtils.isKeyboardShown(view_panicbuying.getRootView());
				if (keyboard_bool) {
					click_bool = false;
					next_step.setBackgroundResource(R.drawable.ellipse_light_yellow_background_bg);
				}else{
					if (cardnum.length() >= 12) {
						click_bool = true;
						next_step.setBackgroundResource(R.drawable.ellipse_yellow_background_bg);
					}else{
						click_bool = false;
						next_step.setBackgroundResource(R.drawable.ellipse_light_yellow_background_bg);
					}
				}
			}
		});
		left_return_btn.setOnClickListener(this);
		next_step.setOnClickListener(this);
		close.setOnClickListener(this);
	}

	//检测列表界面点击区域
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each touch-down outside the focused field the keyboard is hidden, unless focus is on
		// the close button, which reopens the keyboard itself. Other events go to the window first
		// and fall back to onTouchEvent.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (v != null && v.getId() != R.id.close && EditTextHideAndShowKeyboardUtils.isShouldHideInput(v, ev)) {
				EditTextHideAndShowKeyboardUtils.hideKeyboard(AddBankCardActivity.this, v);
			}
			return super.dispatchTouchEvent(ev);
		}
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * 查询银行卡所属银行
	 *
	 */
	public void getNumberAttribution(String cardnum){
		// The card digits are merged with the shared request parameters and the Interface93 name
		// into one JSON body. Each call starts its own task, so several lookups can be in flight
		// as the user types.
		HashMap<String, Object> param=new HashMap<String, Object>();
		param.put("bankcard", cardnum);
		param.putAll(HttpRequest.getRequestParameters());
		param.put("interface", HttpURL.Interface93);
		String request_json = JsonHelper.toJson(param);
		final PublicGetMapTask attributionTask=new PublicGetMapTask("", AddBankCardActivity.this, null,request_json);
		attributionTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				// Each response first hides the bank row, so only a code of 1000 with a non-empty
				// map shows it again.
				the_bank_lay.setVisibility(View.INVISIBLE);
				bankname = "";
				if (attributionTask.code == 1000) {
					if (attributionTask.mapLIST != null && attributionTask.mapLIST.size() != 0) {
						the_bank_lay.setVisibility(View.VISIBLE);
						String bank_first = "";
						if (attributionTask.mapLIST.get("bankimg") != null && !attributionTask.mapLIST.get("bankimg").equals("")) {
							bank_first = "";
							card_image.setVisibility(View.VISIBLE);
							ImageLoader.setPicture(attributionTask.mapLIST.get("bankimg").toString(), card_image, ImageView.ScaleType.FIT_CENTER);
						}else{
							// Without a logo, the bank name is prefixed with "*" in place of the
							// image.
							bank_first = "*";
							card_image.setVisibility(View.GONE);
						}
						// bankname is cleared first and set only from a non-empty result.
						if (attributionTask.mapLIST.get("bankname") != null && !attributionTask.mapLIST.get("bankname").equals("")) {
							bankname = attributionTask.mapLIST.get("bankname").toString();
							card_name.setText(bank_first + " " + bankname);
						}
					}
				}
			}

			@Override
			public void onFailed() {
				the_bank_lay.setVisibility(View.INVISIBLE);
				bankname = "";
			}
		});
	}

	@Override
	@Instrumented
	public void onClick(View view) {
		VdsAgent.onClick(this, view);
		switch (view.getId()) {
		case R.id.left_return_btn:
			ServiceUtils.ButtonClickZoomInAnimation(left_return_btn,0.75f);
			finish();
			break;
		case R.id.next_step:
			if (click_bool) {
				ServiceUtils.ButtonClickZoomInAnimation(next_step,0.95f);
				// The length is checked again here because the flag can be set by the layout
				// listener while the text is changing.
				if (cardnum.equals("") || cardnum.length() < 12) {
					Toast toast = Toast.makeText(AddBankCardActivity.this, getResources().getString(R.string.please_enter_correct_card), Toast.LENGTH_SHORT);VdsAgent.showToast(toast);
				}else{
					//判断用户是否登录
					if (Database.USER_MAP != null  && !Database.USER_MAP.equals("")&& Database.USER_MAP.get("token") != null&& !Database.USER_MAP.get("token").equals("")) {
						Intent verification_intent = new Intent(AddBankCardActivity.this, VerificationBankCardActivity.class);
						verification_intent.putExtra("cardnum", cardnum);
						// bankname may be empty if no lookup has succeeded; it is passed through
						// as is.
						verification_intent.putExtra("bankname", bankname);
						startActivity(verification_intent);
						finish();
					}else{
						Intent intent_login=new Intent(AddBankCardActivity.this,LoginActivity.class);
						startActivity(intent_login);
					}
				}
			}
			break;
		case R.id.close:
			ServiceUtils.ButtonClickZoomInAnimation(close,0.8f);
			EditTextHideAndShowKeyboardUtils.showKeyboard(AddBankCardActivity.this, input_card_number);
			// Clearing the text triggers the watcher's empty branch, which resets cardnum and
			// bankname and hides the bank row.
			input_card_number.setText("");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopkeeper_addbankcard_layout);
		// The status bar is tinted white before the views are bound.
		ActivityUtils.setStatusBarBackgroundColor(this,Database.colorvalue_white);//沉淀式状态栏
		InitView();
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
	protected void onPause() {
		super.onPause();
	}
}
