/*
 * Runs a mobile top-up screen where the user types a phone number or picks one from contacts. The
 * field is regrouped as 3-4-4 digits, and a complete 13-character entry starts a server lookup
 * whose result is shown under the field and unlocks six fixed amount buttons. Tapping an unlocked
 * amount opens PayWayStyleActivity with the number and amount, or LoginActivity when
 * Database.USER_MAP has no token. The text watcher, the layout listener, the lookup callbacks and
 * the contact-picker result all write the shared fields image_str, click_bool, have_bool and
 * lookup_seq, which decide what the icon beside the field does and whether amount taps go through.
 * submitOrdersTask posts an order and hands the returned bill to the Pay helper from the alipay
 * package, which reports back to payHandler as message 1.
 */
package com.belrerel.store.ui.activity.recharge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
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

/****************************************************************************************
 * 类 描 述：话费充值
 ****************************************************************************************
 */
public class RechargeMobilePhoneActivity extends BaseActivity implements  View.OnClickListener{
    private ImageView image;
    /**
     * State of the number field: "1" when empty, "2" when it holds 13 characters (11 digits plus
     * two spaces), "3" for anything else. onClick uses "3" to clear the field instead of opening
     * contacts, and the layout listener uses it to choose which hint to show.
     */
    private String image_str="1";
    private TextView text20,text30,text50,text100,text200,text300,right_text_btn,title_name,the_attribution;
    private RelativeLayout left_return_btn,view_panicbuying;
    private RelativeLayout the_image;
    private EditText mobile_phone;
    /**
     * usernumber holds the digits only, with whitespace stripped. username is the picked contact's
     * name, and it is empty when the number was typed by hand.
     */
    private String usernumber="",username="";
    /**
     * Amount taps in onClick do something only while click_bool is true. have_bool records that
     * the last lookup for the current text succeeded, so the layout listener can re-enable the
     * amounts after the keyboard closes.
     */
    private boolean click_bool=false,have_bool=false;
    /**
     * Bumped on every edit and by every lookup. A lookup callback whose captured value no longer
     * matches drops its reply, so an answer for older text never reaches the screen.
     */
    private int lookup_seq=0;

    /**
     * Each value matches one case of the switch in TextViewChanged, which is what ties a button to
     * its amount.
     */
    private int money20=20,money30=30,money50=50,money100=100,money200=200,money300=300;
    @SuppressLint("HandlerLeak")
    Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // msg.obj must be a Map<String, String>; the unchecked cast fails with
                    // ClassCastException if it is anything else.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultInfo, "9000")) {
                        // makeText returns a Toast, so the instanceof test is false and the toast
                        // is passed to VdsAgent.showToast. The same pattern recurs for every toast
                        // below.
                        Toast toast=Toast.makeText(RechargeMobilePhoneActivity.this, getResources().getString(R.string.order_submitted_successfully), Toast.LENGTH_SHORT);
                        if(!(toast instanceof Toast)){
                            toast.show();
                        }else{
                            VdsAgent.showToast(toast);
                        }
                        // Only the "9000" path closes the screen. Pending and failed payments
                        // leave the user here.
                        finish();
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultInfo, "8000")) {
                            Toast toast=Toast.makeText(RechargeMobilePhoneActivity.this, "支付结果确认中", Toast.LENGTH_SHORT);
                            if(!(toast instanceof Toast)){
                                toast.show();
                            }else{
                                VdsAgent.showToast(toast);
                            }
                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Toast toast=Toast.makeText(RechargeMobilePhoneActivity.this, getResources().getString(R.string.payment_failure), Toast.LENGTH_SHORT);
                            if(!(toast instanceof Toast)){
                                toast.show();
                            }else{
                                VdsAgent.showToast(toast);
                            }
                        }
                    }

                    break;
                }
                default:
                    break;
            }
        }
    };
    @SuppressWarnings("deprecation")
    private void InitView() {
        view_panicbuying=(RelativeLayout)findViewById(R.id.panicbuying_list);
        left_return_btn=(RelativeLayout)findViewById(R.id.left_return_btn);
        right_text_btn=(TextView)findViewById(R.id.right_text_btn);
        title_name=(TextView)findViewById(R.id.title_name);
        right_text_btn.setVisibility(View.VISIBLE);
        right_text_btn.setText(getResources().getString(R.string.the_detailed));
        title_name.setText(getResources().getString(R.string.mobile_phone_recharge));
        the_image=(RelativeLayout)findViewById(R.id.the_image);
        image=(ImageView)findViewById(R.id.image);

        mobile_phone=(EditText)findViewById(R.id.mobile_phone);
        the_attribution=(TextView)findViewById(R.id.the_attribution);
        text20=(TextView)findViewById(R.id.text20);
        text30=(TextView)findViewById(R.id.text30);
        text50=(TextView)findViewById(R.id.text50);
        text100=(TextView)findViewById(R.id.text100);
        text200=(TextView)findViewById(R.id.text200);
        text300=(TextView)findViewById(R.id.text300);

        mobile_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Every edit invalidates the previous lookup. It greys and locks the amounts,
                // clears have_bool, and bumps lookup_seq so that a reply still in flight is
                // ignored.
                click_bool=false;
                have_bool=false;
                lookup_seq++;
                TextViewChanged(0);
                the_attribution.setVisibility(View.INVISIBLE);
                if (s == null || s.length() == 0)
                {
                    image.setImageResource(R.drawable.grzx_sjcz);
                    image_str="1";
                } else{

                    // Rebuilds the text from digits alone and puts a space before the 4th and the
                    // 8th digit. For example, "13812345678" becomes "138 1234 5678", which is 13
                    // characters.
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < s.length(); i++)
                    {
                        // isDigit already excludes ' ', so only digits are copied. Spaces typed by
                        // the user or left by earlier formatting are dropped here and re-inserted
                        // below.
                        if (Character.isDigit(s.charAt(i)) && (i == 3 || i == 8 || s.charAt(i) != ' '))
                        {
                            sb.append(s.charAt(i));
                            // When sb reaches 4 or 9 characters, the newest digit is pushed right
                            // by a space. For example, "138" plus '1' gives "1381", which becomes
                            // "138 1".
                            if (sb.length() == 4 || sb.length() == 9)
                            {
                                // 第4、9位不是空格时在其前面插入空格
                                if (sb.charAt(sb.length() - 1) != ' ')
                                {
                                    sb.insert(sb.length() - 1, ' ');
                                }
                            }
                            if (i == sb.length() - 1)
                            {
                                // 如果最后一个字符为空格则删除
                                if (sb.charAt(i) == ' ')
                                {
                                    sb.deleteCharAt(i);
                                }
                            }
                        }
                    }
                    // setText re-enters onTextChanged with the formatted text. That nested pass
                    // builds the same string and stops here. setSelection then moves the caret to
                    // the end.
                    if (!sb.toString().equals(s.toString()))
                    {
                        mobile_phone.setText(sb.toString());
                        mobile_phone.setSelection(sb.length());
                    }

                    // 13 characters means 11 digits and two spaces. username is cleared because
                    // the number was typed. A nested pass from setText may also start a lookup,
                    // but only the last call to getNumberAttribution passes the lookup_seq check.
                    if(sb.length()==13){
                        image.setImageResource(R.drawable.grzx_sjcz);
                        image_str="2";
                        usernumber=sb.toString().replaceAll("\\s","");
                        username="";
                        EditTextHideAndShowKeyboardUtils.hideKeyboard(RechargeMobilePhoneActivity.this, mobile_phone);
                        //查询用户号码的归属地
                        getNumberAttribution(usernumber,username);
                    }else{
                        // A partial number turns the icon into a clear button ("3"), which onClick
                        // treats as "empty the field".
                        image.setImageResource(R.drawable.close_press);
                        image_str="3";
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Runs after every layout pass, so it tracks the keyboard opening and closing. While the
        // keyboard is shown, the hint is hidden and the amounts are locked. Once it closes, the
        // hint and the amount state are restored from image_str and have_bool.
        view_panicbuying.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (EditTextHideAndShowKeyboardUtils.isKeyboardShown(view_panicbuying.getRootView())) {
                    the_attribution.setVisibility(View.INVISIBLE);
                    click_bool=false;
                    TextViewChanged(0);
                } else {
                    if(image_str.equals("3")){
                        the_attribution.setVisibility(View.VISIBLE);
                        // Partial number: the hint is shown in the red 0xfff82552 that failed
                        // lookups also use.
                        the_attribution.setText(getResources().getString(R.string.please_fill_phone3));
                        the_attribution.setTextColor(0xfff82552);
                    }else if(image_str.equals("2")){
                        the_attribution.setVisibility(View.VISIBLE);
                        // The amounts are re-enabled only if the lookup for this exact text has
                        // already succeeded. Otherwise they stay grey until the lookup reply
                        // arrives.
                        if(have_bool){
                            click_bool=true;
                            TextViewChanged(1);
                        }else{
                            click_bool=false;
                            TextViewChanged(0);
                        }
                    }else{
                        the_attribution.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        left_return_btn.setOnClickListener(this);
        right_text_btn.setOnClickListener(this);
        the_image.setOnClickListener(this);
        text20.setOnClickListener(this);
        text30.setOnClickListener(this);
        text50.setOnClickListener(this);
        text100.setOnClickListener(this);
        text200.setOnClickListener(this);
        text300.setOnClickListener(this);
        TextViewChanged(0);
    }


    /**
     * With i == 0, every amount is painted grey. Any other value paints them all red. If i also
     * equals one of the six amounts, that button is styled again with type true, which starts
     * payment. For example, TextViewChanged(1) only recolours, while TextViewChanged(50) recolours
     * and then opens payment for 50.
     */
    private void TextViewChanged(int i){
        if(i==0){
            setDrawable(text20,R.drawable.shape_corner_white_background2,0xff777777,0,false);
            setDrawable(text30,R.drawable.shape_corner_white_background2,0xff777777,0,false);
            setDrawable(text50,R.drawable.shape_corner_white_background2,0xff777777,0,false);
            setDrawable(text100,R.drawable.shape_corner_white_background2,0xff777777,0,false);
            setDrawable(text200,R.drawable.shape_corner_white_background2,0xff777777,0,false);
            setDrawable(text300,R.drawable.shape_corner_white_background2,0xff777777,0,false);
        }else{
            setDrawable(text20,R.drawable.shape_corner_redwhite_background,0xfff82552,0,false);
            setDrawable(text30,R.drawable.shape_corner_redwhite_background,0xfff82552,0,false);
            setDrawable(text50,R.drawable.shape_corner_redwhite_background,0xfff82552,0,false);
            setDrawable(text100,R.drawable.shape_corner_redwhite_background,0xfff82552,0,false);
            setDrawable(text200,R.drawable.shape_corner_redwhite_background,0xfff82552,0,false);
            setDrawable(text300,R.drawable.shape_corner_redwhite_background,0xfff82552,0,false);
        }
        switch (i){
            case 20:
                setDrawable(text20,R.drawable.shape_corner_redwhite_background,0xfff82552,i,true);
                break;
            case 30:
                setDrawable(text30,R.drawable.shape_corner_redwhite_background,0xfff82552,i,true);
                break;
            case 50:
                setDrawable(text50,R.drawable.shape_corner_redwhite_background,0xfff82552,i,true);
                break;
            case 100:
                setDrawable(text100,R.drawable.shape_corner_redwhite_background,0xfff82552,i,true);
                break;
            case 200:
                setDrawable(text200,R.drawable.shape_corner_redwhite_background,0xfff82552,i,true);
                break;
            case 300:
                setDrawable(text300,R.drawable.shape_corner_redwhite_background,0xfff82552,i,true);
                break;
            default:
                break;
        }
    }

    /**
     * Always applies the background and colour. PayWayStyleActivity opens only when type is true,
     * money is positive and USER_MAP holds a non-empty token. Without a token, LoginActivity opens
     * under the same type and money condition.
     */
    private void setDrawable(TextView textView,int drawable_id,int color,int money,boolean type){
        textView.setBackgroundResource(drawable_id);
        textView.setTextColor(color);
        if(Database.USER_MAP!=null && !Database.USER_MAP.equals("") && Database.USER_MAP.get("token")!=null && !Database.USER_MAP.get("token").equals("")){
            if(type && money>0){
                Intent intent_pay=new Intent(RechargeMobilePhoneActivity.this, PayWayStyleActivity.class);
                intent_pay.putExtra("usernumber",usernumber);
                // The amount goes out twice as a string, under "money" and "much" (for example
                // "50"). usernumber is the spaceless number that was last looked up.
                intent_pay.putExtra("money", String.valueOf(money));
                intent_pay.putExtra("much", String.valueOf(money));
                intent_pay.putExtra("from","4");
                startActivity(intent_pay);
            }
        }else if(type && money>0){
            startActivity(new Intent(RechargeMobilePhoneActivity.this, LoginActivity.class));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a press, the keyboard is hidden if EditTextHideAndShowKeyboardUtils.isShouldHideInput
        // says the touch should do so. The icon is excluded because its own click may clear the
        // field and show the keyboard.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if(view!=null && view.getId()!=R.id.the_image){
                if (EditTextHideAndShowKeyboardUtils.isShouldHideInput(view, ev)) {
                    EditTextHideAndShowKeyboardUtils.hideKeyboard(RechargeMobilePhoneActivity.this, view);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // Other actions skip super and go straight to the window. onTouchEvent gets them only when
        // no view consumed them.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }


    /**
     * 功能描述：通过手机号查询运营商信息
     */
    public void getNumberAttribution(final String usernumber,final String username){
        // Captures this lookup's number. The callbacks compare it with lookup_seq, which any later
        // edit or lookup changes.
        final int seq=++lookup_seq;
        Map<String,Object> map=new HashMap<String,Object>();
        map.put("phone",usernumber);
        map.putAll(HttpRequest.getRequestParameters());
        map.put("interface", HttpURL.Interface75);
        String json= JsonHelper.toJson(map);
        // The task receives view_panicbuying and the JSON body. Its outcome is read in the
        // callback through task.code and task.mapLIST.
        final PublicGetMapTask task=new PublicGetMapTask("",this,view_panicbuying,json);
        TaskCallback callback=new TaskCallback() {
            @Override
            public void onSucceed() {
                // A newer edit or lookup has happened since this request was sent, so the reply is
                // discarded.
                if(seq!=lookup_seq){
                    return;
                }
                the_attribution.setVisibility(View.VISIBLE);
                // Code 1000 with a non-empty map counts as found. Province, city and operator are
                // concatenated, and any missing part is replaced by "". With username "Contact",
                // the label reads "Contact(ProvinceCityOperator)".
                if(task.code==1000 && task.mapLIST!=null && task.mapLIST.size()!=0){
                    String provinces="";
                    if(task.mapLIST.get("province")!=null && !task.mapLIST.get("province").equals("")){
                        provinces=task.mapLIST.get("province").toString();
                    }
                    String citys="";
                    if(task.mapLIST.get("city")!=null && !task.mapLIST.get("city").equals("")){
                        citys=task.mapLIST.get("city").toString();
                    }
                    String operators="";
                    if(task.mapLIST.get("operator")!=null && !task.mapLIST.get("operator").equals("")){
                        operators=task.mapLIST.get("operator").toString();
                    }
                    // Unlocks the amounts and records success for the layout listener.
                    click_bool=true;
                    have_bool=true;
                    TextViewChanged(1);

                    if(username!=null && !username.equals("")){
                        the_attribution.setText(username+"("+provinces+citys+operators+")");
                    }else{
                        the_attribution.setText(provinces+citys+operators);
                    }
                    the_attribution.setTextColor(0xff777777);
                }else{
                    // Any other code is treated like a network failure: the amounts are locked and
                    // a red retry message is shown.
                    click_bool=false;
                    have_bool=false;
                    TextViewChanged(0);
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
                TextViewChanged(0);
                the_attribution.setVisibility(View.VISIBLE);
                the_attribution.setText(getResources().getString(R.string.try_again_later));
                the_attribution.setTextColor(0xfff82552);
            }
        };
        task.execute(callback);
    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        try{
            // Only a successful pick that carries data is handled. A cancelled pick leaves the
            // screen unchanged. Any exception thrown inside is caught and ignored.
            if (Activity.RESULT_OK == resultCode && null != data) {
                ContentResolver reContentResolovoer = getContentResolver();
                Uri contactData = data.getData();
                @SuppressWarnings("deprecation")
				Cursor cursor = managedQuery(contactData, null, null, null, null);
                // Reads the display name and contact id from the picked row. The id then selects
                // that contact's phone numbers.
                cursor.moveToFirst();
                username = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                String contact_name=username;
                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                Cursor phone = reContentResolovoer.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
                try {
                    // Every number of the contact is written in turn, so the last one stays. Each
                    // setText runs the text watcher, which regroups the digits and, at 13
                    // characters, starts a lookup with an empty username.
                    while (phone.moveToNext()) {
                        usernumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        usernumber=usernumber.replaceAll("\\s","");
                        mobile_phone.setText(usernumber);
                    }
                } finally {
                    phone.close();
                }
                // Locks the amounts until the lookup below answers.
                click_bool=false;
                TextViewChanged(0);
                // For a full number, username is restored because the text watcher cleared it.
                // This lookup bumps lookup_seq again, so only its reply, which shows the contact
                // name, is applied.
                if(mobile_phone.getText().toString().length()==13){
                    mobile_phone.setSelection(mobile_phone.getText().toString().length());
                    image.setImageResource(R.drawable.grzx_sjcz);
                    image_str="2";
                    EditTextHideAndShowKeyboardUtils.hideKeyboard(RechargeMobilePhoneActivity.this, mobile_phone);
                    the_attribution.setVisibility(View.INVISIBLE);
                    username=contact_name;
                    //查询用户号码的归属地
                    getNumberAttribution(usernumber,username);
                }else{
                    // For a shorter number, the field is left for editing: the clear icon ("3"),
                    // the hint and the keyboard are shown.
                    if(mobile_phone.getText()!=null && mobile_phone.getText().toString().length()!=0){
                        mobile_phone.setSelection(mobile_phone.getText().toString().length());
                        image.setImageResource(R.drawable.close_press);
                        image_str="3";
                        the_attribution.setVisibility(View.VISIBLE);
                        EditTextHideAndShowKeyboardUtils.showKeyboard(RechargeMobilePhoneActivity.this, mobile_phone);
                    }else{
                        // The contact had no usable number, so the field returns to the empty
                        // state ("1").
                        image.setImageResource(R.drawable.grzx_sjcz);
                        image_str="1";
                        the_attribution.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }catch(Exception e){
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // The click is reported to VdsAgent before the switch handles it.
        VdsAgent.onClick(this, v);
        switch (v.getId()){
            case R.id.left_return_btn:
                ServiceUtils.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
                // Back asks for confirmation through a dialog instead of finishing right away.
                showAlertDialog();
                break;
            case R.id.the_image:
                ServiceUtils.ButtonClickZoomInAnimation(the_image, 0.8f);
                // Outside state "3", the icon opens the contacts picker with request code 0, and
                // the result arrives in onActivityResult. In state "3", the icon empties the
                // field.
                if(!image_str.equals("3")){
                    Intent intent=new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(intent, 0);
                }else{
                    EditTextHideAndShowKeyboardUtils.showKeyboard(RechargeMobilePhoneActivity.this, mobile_phone);
                    mobile_phone.setText("");
                }
                break;
            case R.id.text20://充值金额20
                // Taps are ignored until click_bool is true, which means a lookup has succeeded
                // and the keyboard is hidden.
                if(click_bool){
                    ServiceUtils.ButtonClickZoomInAnimation(text20, 0.95f);
                    TextViewChanged(money20);
                }
                break;
            case R.id.text30://充值金额30
                if(click_bool){
                    ServiceUtils.ButtonClickZoomInAnimation(text30, 0.95f);
                    TextViewChanged(money30);
                }
                break;
            case R.id.text50://充值金额50
                if(click_bool){
                    ServiceUtils.ButtonClickZoomInAnimation(text50, 0.95f);
                    TextViewChanged(money50);
                }
                break;
            case R.id.text100://充值金额100
                if(click_bool){
                    ServiceUtils.ButtonClickZoomInAnimation(text100, 0.95f);
                    TextViewChanged(money100);
                }
                break;
            case R.id.text200://充值金额200
                if(click_bool){
                    ServiceUtils.ButtonClickZoomInAnimation(text200, 0.95f);
                    TextViewChanged(money200);
                }
                break;
            case R.id.text300://充值金额300
                if(click_bool){
                    ServiceUtils.ButtonClickZoomInAnimation(text300, 0.95f);
                    TextViewChanged(money300);
                }
                break;
            case R.id.right_text_btn://充值记录
                ServiceUtils.ButtonClickZoomInAnimation(right_text_btn, 0.75f);
                // The same token check as setDrawable: the record list needs a logged-in user, and
                // otherwise the login screen opens.
                if(Database.USER_MAP!=null && !Database.USER_MAP.equals("") && Database.USER_MAP.get("token")!=null && !Database.USER_MAP.get("token").equals("")){
                    Intent intent_the=new Intent(RechargeMobilePhoneActivity.this, RechargeRecordListActivity.class);
                    intent_the.putExtra("from","4");
                    startActivity(intent_the);
                }else{
                    startActivity(new Intent(RechargeMobilePhoneActivity.this, LoginActivity.class));
                }
                break;
        }
    }

    @Override
    protected void onCreate( Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The layout must be in place before InitView looks up its views.
        setContentView(R.layout.goto_mobilephone_recharge_layout);
        ActivityUtils.setStatusBarBackgroundColor(RechargeMobilePhoneActivity.this, Database.colorvalue_white);
        InitView();

    }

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
     * 返回提示信息
     */
    public void showAlertDialog() {
        // The positive button closes the dialog and the screen. The negative button only closes
        // the dialog.
        CustomDialogNoTitle.Builder builder = new CustomDialogNoTitle.Builder(this);
        builder.setMessage(getResources().getString(R.string.order_dialog_message));
        builder.setPositiveButton(getResources().getString(R.string.order_dialog_btn2),
                new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which)
                    {
                        VdsAgent.onClick(this, dialog, which);
                        dialog.dismiss();
                        finish();
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.order_dialog_btn),
                new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which)
                    {
                        VdsAgent.onClick(this, dialog, which);
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }


    /**
     * Database.USER_MAP must be non-null here, because the token is read without the check that
     * setDrawable makes. The body carries phone, money, token, longitude and latitude, plus the
     * common request parameters and the interface id.
     */
    public void submitOrdersTask(final String phone, final int money, final ViewGroup view) {
        Map<String,Object> map=new HashMap<String,Object>();
        map.put("phone",phone);//手机号
        map.put("money",money);//充值金额
        map.put("token", Database.USER_MAP.get("token"));//用户令牌
        map.put("lon", Database.LONGITUDE);//经度
        map.put("lat", Database.LATITUDE);//纬度
        map.putAll(HttpRequest.getRequestParameters());
        map.put("interface", HttpURL.Interface76);
        String json= JsonHelper.toJson(map);
        final PublicGetMapTask task=new PublicGetMapTask("",this,view,json);
        TaskCallback callback=new TaskCallback() {
            @Override
            public void onSucceed() {
                // Only code 1000 with a non-empty map leads to payment. Each field below falls
                // back to a default when the server leaves it out or sends it empty.
                if(task.code==1000 && task.mapLIST!=null && !task.mapLIST.equals("") && task.mapLIST.size()!=0){

                    String oid="";
                    if(task.mapLIST.get("oid")!=null && !task.mapLIST.get("oid").equals("")){
                        oid=task.mapLIST.get("oid").toString();
                    }
                    String billid="";
                    if(task.mapLIST.get("billid")!=null && !task.mapLIST.get("billid").equals("")){
                        billid=task.mapLIST.get("billid").toString();
                    }
                    // If the server sends no account, the phone number that was submitted is used.
                    String recharge_account=phone;
                    if(task.mapLIST.get("recharge_account")!=null && !task.mapLIST.get("recharge_account").equals("")){
                        recharge_account=task.mapLIST.get("recharge_account").toString();
                    }
                    String sale_amount=String.valueOf(money);
                    // sale_amount replaces the submitted amount only when it parses to a non-zero
                    // float. It is then formatted with Constant.decimalFormat.
                    if(task.mapLIST.get("sale_amount")!=null && !task.mapLIST.get("sale_amount").equals("") && Float.parseFloat(task.mapLIST.get("sale_amount").toString())!=0){
                        float sale_amount_pay=Float.parseFloat(task.mapLIST.get("sale_amount").toString());
                        sale_amount=Constant.decimalFormat.format(sale_amount_pay);
                    }
                    String item_name="话费充值";
                    if(task.mapLIST.get("item_name")!=null && !task.mapLIST.get("item_name").equals("")){
                        item_name=task.mapLIST.get("item_name").toString();
                    }
                    String class_type="";
                    if(task.mapLIST.get("class_type")!=null && !task.mapLIST.get("class_type").equals("")){
                        class_type=task.mapLIST.get("class_type").toString();
                    }
                    // The account and the item name form both the subject and the body of the
                    // payment, for example "13812345678 话费充值".
                    String subject=recharge_account+" "+item_name;
                    // Payment starts only for a positive amount. Pay reports its result through
                    // payHandler as message 1, and a zero amount gets a toast instead.
                    if(sale_amount!=null && !sale_amount.equals("") && Float.parseFloat(sale_amount)>0){
                        Pay pay=new Pay(RechargeMobilePhoneActivity.this, payHandler, billid, subject, subject, sale_amount, "4");
                        pay.toPay();
                    }else{
                        Toast toast=Toast.makeText(RechargeMobilePhoneActivity.this, getResources().getString(R.string.price_zero_submitted_invalid), Toast.LENGTH_SHORT);
                        if(!(toast instanceof Toast)){
                            toast.show();
                        }else{
                            VdsAgent.showToast(toast);
                        }
                    }
                }else{
                    // Code 1002 asks the user to contact customer service. Every other code shows
                    // the generic failure toast.
                    if(task.code==1002){
                        Toast toast=Toast.makeText(RechargeMobilePhoneActivity.this, getResources().getString(R.string.please_customer_service), Toast.LENGTH_SHORT);
                        if(!(toast instanceof Toast)){
                            toast.show();
                        }else{
                            VdsAgent.showToast(toast);
                        }
                    }else{
                        Toast toast=Toast.makeText(RechargeMobilePhoneActivity.this, getResources().getString(R.string.orders_submitted_fail), Toast.LENGTH_SHORT);
                        if(!(toast instanceof Toast)){
                            toast.show();
                        }else{
                            VdsAgent.showToast(toast);
                        }
                    }
                }
            }
            @Override
            public void onFailed() {
                // A failed request shows the same toast as a rejected order.
                Toast toast=Toast.makeText(RechargeMobilePhoneActivity.this, getResources().getString(R.string.orders_submitted_fail), Toast.LENGTH_SHORT);
                if(!(toast instanceof Toast)){
                    toast.show();
                }else{
                    VdsAgent.showToast(toast);
                }

            }
        };
        task.execute(callback);
    }

}
