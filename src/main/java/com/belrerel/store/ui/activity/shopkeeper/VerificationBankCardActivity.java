/*
 * Collects cardholder name, ID number and phone number for a bank card whose number and bank name
 * arrive as intent extras, and submits them to the server for verification. onCreate reads the
 * extras before InitView binds the views, shows the bank name and the card number in groups of
 * four, and wires the listeners. Two flags gate the next-step button: check_box_bool follows the
 * agreement checkbox, and click_bool is recomputed on each global layout pass and each checkbox
 * click. A valid tap with a stored login token posts the data, and a success reply with status "0"
 * and a card id opens the SMS verification screen.
 */
package com.belrerel.store.ui.activity.shopkeeper;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.belrerel.store.ui.activity.BaseActivity;
import com.belrerel.store.ui.activity.HtmlGraphicDetailsActivity;
import com.belrerel.store.ui.activity.LoginActivity;
import com.belrerel.store.ui.dialog.CustomDialogTitle;
import com.belrerel.store1318.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;

/**
 * Also serves as the shared click listener for the return button, next step, the three clear
 * icons, the help icon and the agreement link; onClick switches on the view id.
 */
public class VerificationBankCardActivity extends BaseActivity implements View.OnClickListener {
	//top
	private TextView title_name;
	private RelativeLayout left_return_btn;
	//content
	private RelativeLayout view_panicbuying;
	private TextView the_bank_card,the_card_number,unionpay_service_agreement;
	private EditText input_cardholder,input_the_id,input_phone_number;
	private ImageView close_cardholder,close_id,close_phone_number,image_doubt;
	private CheckBox check_box;
	private Button next_step;

	/**
	 * Both start empty and are filled in onCreate only from non-empty extras, so InitView and the
	 * request can compare against "" instead of null.
	 */
	private String cardnum = "",bankname = "";
	/**
	 * check_box_bool starts true to match the checkbox being checked in InitView; click_bool
	 * starts false, so next step does nothing until a layout pass or checkbox click finds all
	 * fields filled.
	 */
	private boolean click_bool = false,check_box_bool = true;

	/**
	 * Must run after onCreate has set cardnum and bankname, because it renders both once here and
	 * does not refresh them later.
	 */
	private void InitView() {

		//top
		view_panicbuying = (RelativeLayout)findViewById(R.id.panicbuying_list);
		left_return_btn = (RelativeLayout)findViewById(R.id.left_return_btn);

		title_name = (TextView)findViewById(R.id.title_name);
		title_name.setText(getResources().getString(R.string.verification_bankcard));
		//content
		the_bank_card = (TextView)findViewById(R.id.the_bank_card);
		the_card_number = (TextView)findViewById(R.id.the_card_number);
		unionpay_service_agreement = (TextView)findViewById(R.id.unionpay_service_agreement);
		input_cardholder = (EditText)findViewById(R.id.input_cardholder);
		input_the_id = (EditText)findViewById(R.id.input_the_id);
		input_phone_number = (EditText)findViewById(R.id.input_phone_number);

		close_cardholder = (ImageView)findViewById(R.id.close_cardholder);
		close_id = (ImageView)findViewById(R.id.close_id);
		close_phone_number = (ImageView)findViewById(R.id.close_phone_number);

		image_doubt = (ImageView)findViewById(R.id.image_doubt);
		check_box = (CheckBox)findViewById(R.id.check_box);
		next_step = (Button)findViewById(R.id.next_step);

		check_box.setChecked(true);
		// The light background marks the button as inactive; the darker drawable is applied only
		// where click_bool is set true.
		next_step.setBackgroundResource(R.drawable.ellipse_light_yellow_background_bg);
		if(!bankname.equals("")){
			the_bank_card.setText(bankname);
		} else {
			the_bank_card.setText(getResources().getString(R.string.query_to_the_bank));
		}

		// cardnum already has whitespace stripped, so each character is a digit or is skipped.
		// Each time the builder length reaches a multiple of five, a space is inserted before the
		// newest digit. Example: 16 digits give "1234 5678 9012 3456". At the fifth digit the
		// builder is "12345", which becomes "1234 5"; at the ninth digit "1234 56789" becomes
		// "1234 5678 9".
		if(!cardnum.equals("")&&cardnum.length()>0){
			StringBuilder formattedCardNum = new StringBuilder();
			for(int i = 0;i < cardnum.length();i++){
				if(Character.isDigit(cardnum.charAt(i))){
					if ((i + 1) % 5 == 0|| cardnum.charAt(i) != ' ') {
						formattedCardNum.append(cardnum.charAt(i));//每4位数字插入个空格
						if (formattedCardNum.length() % 5 == 0) {
                            if (formattedCardNum.charAt(formattedCardNum.length() - 1) != ' ') {//最后一个字符串前不能插入空字符串
                                formattedCardNum.insert(formattedCardNum.length() - 1, ' ');
                            }
                        }
                        if (i == formattedCardNum.length() - 1) {
                            if (formattedCardNum.charAt(i) == ' ') {//若最后一位刚好插入了空字符串，删除它
                            	formattedCardNum.deleteCharAt(i);
                            }
                        }
                    }
				}
			}
			the_card_number.setText(formattedCardNum.toString());
		}

		// Re-evaluated on every layout change, which is how the button reacts when the soft
		// keyboard opens or closes. While the keyboard is shown the button is always inactive.
		// Once it hides, the button becomes active only if the box is checked and all three fields
		// are non-empty. Typing alone does not update it, because the text watchers only toggle
		// icons.
		view_panicbuying.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if(EditTextHideAndShowKeyboardUtils.isKeyboardShown(view_panicbuying.getRootView())){
					click_bool = false;
					next_step.setBackgroundResource(R.drawable.ellipse_light_yellow_background_bg);
				} else {
					if(check_box_bool){
						String inputCardho = input_cardholder.getText().toString(),theId = input_the_id.getText().toString(),phoneNu = input_phone_number.getText().toString();
						if(!inputCardho.equals("")&&!theId.equals("")&&!phoneNu.equals("")){
							click_bool = true;
							next_step.setBackgroundResource(R.drawable.ellipse_yellow_background_bg);
						} else {
							click_bool = false;
							next_step.setBackgroundResource(R.drawable.ellipse_light_yellow_background_bg);
						}
					} else {
						click_bool = false;
						next_step.setBackgroundResource(R.drawable.ellipse_light_yellow_background_bg);
					}
				}
			}
		});

		check_box.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View view) {
				VdsAgent.onClick(this, view);
				// Repeats the layout listener's field check, so ticking the box with all fields
				// filled activates the button immediately, and unticking always deactivates it.
				if (((CheckBox) view).isChecked()) {
					check_box_bool = true;
					String inputCardho = input_cardholder.getText().toString(),theId = input_the_id.getText().toString(),phoneNu = input_phone_number.getText().toString();
					if(!inputCardho.equals("")&&!theId.equals("")&&!phoneNu.equals("")){
						click_bool = true;
						next_step.setBackgroundResource(R.drawable.ellipse_yellow_background_bg);
					} else {
						click_bool = false;
						next_step.setBackgroundResource(R.drawable.ellipse_light_yellow_background_bg);
					}
				} else {
					check_box_bool = false;
					click_bool = false;
					next_step.setBackgroundResource(R.drawable.ellipse_light_yellow_background_bg);
				}
			}
		});

		input_cardholder.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Shows the clear icon only while the field has text; clearing through the icon
				// runs this again and hides it.
				if(s != null && s.length() != 0){
					close_cardholder.setVisibility(View.VISIBLE);
				} else {
					close_cardholder.setVisibility(View.GONE);
				}
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		input_the_id.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s != null && s.length() != 0){
					close_id.setVisibility(View.VISIBLE);
				} else {
					close_id.setVisibility(View.GONE);
				}

			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		input_phone_number.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear icon and the help icon swap: help shows only while the phone field is
				// empty.
				if(s != null && s.length() != 0){
					close_phone_number.setVisibility(View.VISIBLE);
					image_doubt.setVisibility(View.GONE);
				} else {
					close_phone_number.setVisibility(View.GONE);
					image_doubt.setVisibility(View.VISIBLE);
				}
			}

			public void afterTextChanged(Editable s) {
			}
		});

		//top
		left_return_btn.setOnClickListener(this);
		//content
		next_step.setOnClickListener(this);
		close_cardholder.setOnClickListener(this);
		close_id.setOnClickListener(this);
		close_phone_number.setOnClickListener(this);
		image_doubt.setOnClickListener(this);
		unionpay_service_agreement.setOnClickListener(this);
	}

	/**
	 * On ACTION_DOWN, hides the keyboard when the helper decides the touch falls outside the
	 * focused view, skipping a focused view with id close, then dispatches normally. Other actions
	 * go to the window first and fall back to onTouchEvent, as Activity.dispatchTouchEvent does
	 * for events other than ACTION_DOWN.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean back = false;
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (v != null && v.getId() != R.id.close) {
				if (EditTextHideAndShowKeyboardUtils.isShouldHideInput(v, ev)) {
					EditTextHideAndShowKeyboardUtils.hideKeyboard(this, v);
				}
			}
			back = super.dispatchTouchEvent(ev);
		} else {
			if (getWindow().superDispatchTouchEvent(ev)) {
				back = true;
			} else {
				back = onTouchEvent(ev);
			}
		}
		return back;
	}

	/**
	 * 提交银行卡信息到服务器进行验证
	 *
	 */
	public void getNumberAttribution(String cardnum,String theId,String phoneNu,String inputCardho) {
		// Sends the card number argument with the bankname field, not a parameter, plus the given
		// ID, phone number, name and the stored token. The common request parameters are added
		// after these keys, so any key they share with the card data replaces it. The interface
		// key is put last so it always wins. The map is serialized to JSON and handed to the task
		// with the activity and the root panel.
		final PublicGetMapTask task;
		String result = null;
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", Database.USER_MAP.get("token"));
		map.put("bankcard", cardnum);
		map.put("bankname", bankname);
		map.put("idcard", theId);
		map.put("mobile", phoneNu);
		map.put("realname", inputCardho);
		map.putAll(HttpRequest.getRequestParameters());
		map.put("interface", HttpURL.Interface94);
		result = JsonHelper.toJson(map);
		task = new PublicGetMapTask("", VerificationBankCardActivity.this,view_panicbuying,result);
		task.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				// Only code 1000 with a non-empty map is treated as a reply to read. Each of the
				// four fields stays "" when it is missing or empty.
				if (task.code == 1000 && task.mapLIST != null && task.mapLIST.size() != 0) {
					String mobile = "",verifystatus = "",verifymsg = "",cardid = "";
					if (task.mapLIST.get("mobile") != null && !task.mapLIST.get("mobile").equals("")) {
						mobile = task.mapLIST.get("mobile").toString();
					}
					if (task.mapLIST.get("verifystatus") != null && !task.mapLIST.get("verifystatus").equals("")) {
						verifystatus = task.mapLIST.get("verifystatus").toString();
					}
					if (task.mapLIST.get("verifymsg") != null && !task.mapLIST.get("verifymsg").equals("")) {
						verifymsg = task.mapLIST.get("verifymsg").toString();
					}
					if (task.mapLIST.get("cardid") != null && !task.mapLIST.get("cardid").equals("")) {
						cardid = task.mapLIST.get("cardid").toString();
					}
					// Proceeds only when the status is "0" and a card id came back. This screen is
					// finished so back navigation from the SMS step skips it. Any other status
					// shows the server's verifymsg, which may be empty.
					if(verifystatus.equals("0") && !cardid.equals("")){
						Intent sms_vcation = new Intent(VerificationBankCardActivity.this,SMSVerificationBankCardActivity.class);
						sms_vcation.putExtra("mobile", mobile);
						sms_vcation.putExtra("cardid", cardid);
						startActivity(sms_vcation);
						finish();
					} else {
						Toast toast = Toast.makeText(VerificationBankCardActivity.this, verifymsg, Toast.LENGTH_SHORT);
						if (!(toast instanceof Toast)) {
							toast.show();
						} else {
							VdsAgent.showToast(toast);
						}
					}
				} else if(task.code == 203){
					Toast toast = Toast.makeText(VerificationBankCardActivity.this, getResources().getString(R.string.incorrect_bankcard), Toast.LENGTH_SHORT);
					if (!(toast instanceof Toast)) {
						toast.show();
					} else {
						VdsAgent.showToast(toast);
					}
				} else if(task.code == 203){
					Toast toast = Toast.makeText(VerificationBankCardActivity.this, getResources().getString(R.string.realname_have_character), Toast.LENGTH_SHORT);
					if (!(toast instanceof Toast)) {
						toast.show();
					} else {
						VdsAgent.showToast(toast);
					}
				} else if(task.code == 203){
					Toast toast = Toast.makeText(VerificationBankCardActivity.this, getResources().getString(R.string.incorrect_idcard), Toast.LENGTH_SHORT);
					if (!(toast instanceof Toast)) {
						toast.show();
					} else {
						VdsAgent.showToast(toast);
					}
				} else {
					Toast toast = Toast.makeText(VerificationBankCardActivity.this, getResources().getString(R.string.validation_failed), Toast.LENGTH_SHORT);
					if (!(toast instanceof Toast)) {
						toast.show();
					} else {
						VdsAgent.showToast(toast);
					}
				}
			}

			@Override
			public void onFailed() {
				Toast toast = Toast.makeText(VerificationBankCardActivity.this, getResources().getString(R.string.validation_failed), Toast.LENGTH_SHORT);
				if (!(toast instanceof Toast)) {
					toast.show();
				} else {
					VdsAgent.showToast(toast);
				}
			}
		});
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
			case R.id.left_return_btn:
				ServiceUtils.ButtonClickZoomInAnimation(left_return_btn,0.75f);
				finish();
				break;
			// Silently ignored unless both flags are true. The fields are read again because
			// click_bool may have been computed before the latest edit.
			case R.id.next_step:
				if(check_box_bool==true&&click_bool==true){
					ServiceUtils.ButtonClickZoomInAnimation(next_step,0.95f);
					String inputCardho = input_cardholder.getText().toString(),theId = input_the_id.getText().toString(),phoneNu = input_phone_number.getText().toString();
					if(!inputCardho.equals("")&&!theId.equals("")&&!phoneNu.equals("")){
						// With no user map or an empty token, opens login instead of submitting.
						// This screen stays open, so the user returns to it with the input kept.
						if(Database.USER_MAP==null||Database.USER_MAP.equals("")||Database.USER_MAP.get("token")==null||Database.USER_MAP.get("token").equals("")){
							startActivity(new Intent(VerificationBankCardActivity.this,LoginActivity.class));
						} else {
							getNumberAttribution(cardnum,theId,phoneNu,inputCardho);
						}
					} else {
						Toast toast = Toast.makeText(VerificationBankCardActivity.this, getResources().getString(R.string.input_cannot_empty), Toast.LENGTH_SHORT);
						if (!(toast instanceof Toast)) {
							toast.show();
						} else {
							VdsAgent.showToast(toast);
						}
					}
				}
				break;

			// The keyboard is opened on the field before clearing it, so the user can retype at
			// once; setText("") then hides this icon through the text watcher.
			case R.id.close_cardholder:
				ServiceUtils.ButtonClickZoomInAnimation(close_cardholder,0.8f);
				EditTextHideAndShowKeyboardUtils.showKeyboard(VerificationBankCardActivity.this, input_cardholder);
				input_cardholder.setText("");
				break;

			case R.id.close_id:
				ServiceUtils.ButtonClickZoomInAnimation(close_id,0.8f);
				EditTextHideAndShowKeyboardUtils.showKeyboard(VerificationBankCardActivity.this, input_the_id);
				input_the_id.setText("");
				break;

			case R.id.close_phone_number:
				ServiceUtils.ButtonClickZoomInAnimation(close_phone_number,0.8f);
				EditTextHideAndShowKeyboardUtils.showKeyboard(VerificationBankCardActivity.this, input_phone_number);
				input_phone_number.setText("");
				break;
			// Explains the phone number field in a dialog whose only button dismisses it.
			case R.id.image_doubt:
				ServiceUtils.ButtonClickZoomInAnimation(image_doubt,0.8f);
				showAlertDialog(getResources().getString(R.string.the_phone_number),getResources().getString(R.string.warm_prompt_language));
				break;
			case R.id.unionpay_service_agreement:
				ServiceUtils.ButtonClickZoomInAnimation(unionpay_service_agreement,0.9f);
				// The agreement page is opened in the shared HTML viewer, which takes the title
				// and the page address as "title" and "strUrl" extras.
				Intent intent = new Intent(VerificationBankCardActivity.this, HtmlGraphicDetailsActivity.class);
				String unionpay = getResources().getString(R.string.service_agreement);
				String strUrl = HttpURL.Interface95;
				intent.putExtra("title", unionpay);
				intent.putExtra("strUrl", strUrl);
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopkeeper_verification_layout);
		ActivityUtils.setStatusBarBackgroundColor(this, Database.colorvalue_white);
		// All whitespace is removed so the stored and submitted card number is digits only,
		// whatever grouping the sender used. InitView re-groups it for display.
		if(getIntent().getStringExtra("cardnum")!=null&&!getIntent().getStringExtra("cardnum").equals("")){
			cardnum = getIntent().getStringExtra("cardnum");
			cardnum = cardnum.toString().replaceAll("\\s", "");
		}
		if(getIntent().getStringExtra("bankname")!=null&&!getIntent().getStringExtra("bankname").equals("")){
			bankname = getIntent().getStringExtra("bankname");
		}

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

	/**
	 * Builds a dialog with a single negative button that only dismisses it. A new dialog is
	 * created on every call.
	 */
	public void showAlertDialog(String title,String _message) {
		final CustomDialogTitle.Builder builder = new CustomDialogTitle.Builder(VerificationBankCardActivity.this);
		builder.setTitle(title);
		builder.setMessage(_message);
		builder.setNegativeButton(getResources().getString(R.string.the_gotit),new DialogInterface.OnClickListener() {
				@Override
				@Instrumented
				public void onClick(DialogInterface dialog, int which) {
					VdsAgent.onClick(this, dialog, which);
					dialog.dismiss();
				}
		});
		builder.create().show();
	}
}
