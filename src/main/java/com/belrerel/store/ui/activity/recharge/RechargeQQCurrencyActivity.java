/*
 * Lets the user type an account number and tap one of nine fixed amount tiles to start a recharge.
 * A TextWatcher on the input strips out non-digits and, once more than four digits are present,
 * stores them in usernumber, sets image_str to "2" and turns click_bool on. A global-layout
 * listener re-evaluates click_bool each time the keyboard shows or hides. onClick acts on tile
 * taps only while click_bool is true, passing the tile index, amount and item id to
 * TextViewChanged, which restyles every tile and, through setDrawable, opens either the login
 * screen or the payment screen. The back button asks for confirmation before finishing, and the
 * right title button opens the recharge record list once the user is logged in.
 */
package com.belrerel.store.ui.activity.recharge;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.constant.Database;
import com.belrerel.store.sdk.publicmethod.EditTextHideAndShowKeyboardUtils;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.BaseActivity;
import com.belrerel.store.ui.activity.LoginActivity;
import com.belrerel.store.ui.activity.PayWayStyleActivity;
import com.belrerel.store.ui.dialog.CustomDialogNoTitle;
import com.belrerel.store1318.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class RechargeQQCurrencyActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout view_panicbuying;
    private RelativeLayout left_return_btn;
    private TextView right_text_btn;
    private TextView title_name;

    private EditText mobile_phone;
    /**
     * Index n (1 to 9) ties the_textN_lay, textN and textN_yuan to the same tile, and setDrawable
     * always styles the three together.
     */
    private LinearLayout the_text1_lay, the_text2_lay, the_text3_lay, the_text4_lay, the_text5_lay, the_text6_lay, the_text7_lay, the_text8_lay, the_text9_lay;
    private TextView text1, text2, text3, text4, text5, text6, text7, text8, text9;
    private TextView text1_yuan, text2_yuan, text3_yuan, text4_yuan, text5_yuan, text6_yuan, text7_yuan, text8_yuan, text9_yuan;
    /**
     * Holds "1" when the input is empty, "2" when it has more than four digits and "3" when it has
     * one to four. Only "2" is checked, by the layout listener, to re-enable the tiles after the
     * keyboard hides.
     */
    private String image_str = "1";//默认

    /**
     * Set only when the input has more than four digits, and not cleared when the input later gets
     * shorter. In that case the tiles stay disabled, so the stale value cannot be sent.
     */
    private String usernumber = "";//账号
    /**
     * Gates every tile tap in onClick. It is set false on each edit and whenever the keyboard is
     * shown.
     */
    private boolean click_bool = false;//是否可点击
    /**
     * money1 to money9 give one amount per tile. The tapped amount travels as the href argument of
     * TextViewChanged and leaves as the "money" extra in string form, e.g. money3 = 15 becomes
     * "15".
     */
    private int money1 = 5;//金额
    private int money2 = 10;//金额
    private int money3 = 15;//金额
    private int money4 = 20;//金额
    private int money5 = 30;//金额
    private int money6 = 50;//金额
    private int money7 = 60;//金额
    private int money8 = 100;//金额
    private int money9 = 200;//金额
    /**
     * itemId1 to itemId9 give one item id per tile, passed unchanged as the "itemId" extra of the
     * payment screen.
     */
    private String itemId1 = "220614";//编号
    private String itemId2 = "220615";//编号
    private String itemId3 = "2203101";//编号
    private String itemId4 = "220616";//编号
    private String itemId5 = "220617";//编号
    private String itemId6 = "220698";//编号
    private String itemId7 = "2203102";//编号
    private String itemId8 = "220699";//编号
    private String itemId9 = "2203100";//编号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goto_qqcurrency_recharge_layout);

        ActivityUtils.setStatusBarBackgroundColor(RechargeQQCurrencyActivity.this, Database.colorvalue_white);
        // Must run after setContentView, since every view lookup in InitView needs the inflated
        // layout.
        InitView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Binds all views, then installs the input watcher and the layout listener. It registers this
     * activity as click listener for the back button, the record button and all nine tiles, and
     * leaves every tile in the idle style.
     */
    private void InitView() {

        view_panicbuying = (RelativeLayout) findViewById(R.id.panicbuying_list);
        left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
        right_text_btn = (TextView) findViewById(R.id.right_text_btn);
        title_name = (TextView) findViewById(R.id.title_name);
        //标题栏
        right_text_btn.setVisibility(View.VISIBLE);
        right_text_btn.setText(getResources().getString(R.string.the_detailed));
        title_name.setText(getResources().getString(R.string.qq_currency_recharge));
        //main
        mobile_phone = (EditText) findViewById(R.id.mobile_phone);
        the_text1_lay = (LinearLayout) findViewById(R.id.the_text1_lay);
        the_text2_lay = (LinearLayout) findViewById(R.id.the_text2_lay);
        the_text3_lay = (LinearLayout) findViewById(R.id.the_text3_lay);
        the_text4_lay = (LinearLayout) findViewById(R.id.the_text4_lay);
        the_text5_lay = (LinearLayout) findViewById(R.id.the_text5_lay);
        the_text6_lay = (LinearLayout) findViewById(R.id.the_text6_lay);
        the_text7_lay = (LinearLayout) findViewById(R.id.the_text7_lay);
        the_text8_lay = (LinearLayout) findViewById(R.id.the_text8_lay);
        the_text9_lay = (LinearLayout) findViewById(R.id.the_text9_lay);

        text1 = (TextView) findViewById(R.id.text1);
        text2 = (TextView) findViewById(R.id.text2);
        text3 = (TextView) findViewById(R.id.text3);
        text4 = (TextView) findViewById(R.id.text4);
        text5 = (TextView) findViewById(R.id.text5);
        text6 = (TextView) findViewById(R.id.text6);
        text7 = (TextView) findViewById(R.id.text7);
        text8 = (TextView) findViewById(R.id.text8);
        text9 = (TextView) findViewById(R.id.text9);

        text1_yuan = (TextView) findViewById(R.id.text1_yuan);
        text2_yuan = (TextView) findViewById(R.id.text2_yuan);
        text3_yuan = (TextView) findViewById(R.id.text3_yuan);
        text4_yuan = (TextView) findViewById(R.id.text4_yuan);
        text5_yuan = (TextView) findViewById(R.id.text5_yuan);
        text6_yuan = (TextView) findViewById(R.id.text6_yuan);
        text7_yuan = (TextView) findViewById(R.id.text7_yuan);
        text8_yuan = (TextView) findViewById(R.id.text8_yuan);
        text9_yuan = (TextView) findViewById(R.id.text9_yuan);

        //账户输入框
        mobile_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit first disables the tiles and puts them in the idle style, then
                // decides from the digit count whether to enable them again.
                click_bool = false;
                TextViewChanged(0, 0, "");
                if (s == null || s.length() == 0) {
                    image_str = "1";
                } else {

                    //只保留数字
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < s.length(); i++) {
                        char c = s.charAt(i);
                        if (Character.isDigit(c)) {
                            sb.append(c);
                        }
                    }
                    // If characters were removed, setText replaces the content and fires this
                    // method again with the cleaned text. That second call passes this check, so
                    // it does not loop. setSelection keeps the caret at the end. Example: typing
                    // "12a" gives sb "12", so the field is reset to "12".
                    if (!sb.toString().equals(s.toString())) {
                        mobile_phone.setText(sb.toString());
                        mobile_phone.setSelection(sb.length());
                    }
                    // Needs at least five digits: "12345" enables the tiles, while "1234" only
                    // sets image_str to "3". TextViewChanged(0, 1, "") gives all tiles the active
                    // style without navigating, because index 0 matches no case in the switch.
                    if (sb.length() > 4) {
                        image_str = "2";
                        click_bool = true;
                        TextViewChanged(0, 1, "");
                        String str = sb.toString();
                        usernumber = str.replaceAll("\\s", "");

                    } else {
                        image_str = "3";
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        //监听界面的变化
        view_panicbuying.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs on every global layout pass. A pass made while the keyboard is shown sets
                // click_bool back to false, even if the watcher had just set it to true.
                if (EditTextHideAndShowKeyboardUtils.isKeyboardShown(view_panicbuying.getRootView())) {
                    //键盘弹出时不可选择
                    click_bool = false;
                    TextViewChanged(0, 0, "");
                } else {
                    // After the keyboard hides, the tiles come back only if the last input had
                    // more than four digits.
                    if (image_str.equals("2")) {
                        click_bool = true;
                        TextViewChanged(0, 1, "");
                    } else {
                        click_bool = false;
                        TextViewChanged(0, 0, "");
                    }
                }
            }
        });

        left_return_btn.setOnClickListener(this);
        right_text_btn.setOnClickListener(this);
        the_text1_lay.setOnClickListener(this);
        the_text2_lay.setOnClickListener(this);
        the_text3_lay.setOnClickListener(this);
        the_text4_lay.setOnClickListener(this);
        the_text5_lay.setOnClickListener(this);
        the_text6_lay.setOnClickListener(this);
        the_text7_lay.setOnClickListener(this);
        the_text8_lay.setOnClickListener(this);
        the_text9_lay.setOnClickListener(this);

        //默认
        TextViewChanged(0, 0, "");
    }


    //选择前，后色彩的变化
    private void TextViewChanged(int money, int href, String qq_itemId) {
        // normal is the text color of the active style, def that of the idle style.
        int normal = 0xFFF82552;
        int def = 0xFF777777;
        int backgrounds = 0;
        int text_color = 0;
        if (href == 0) {
            backgrounds = R.drawable.shape_corner_white_background2;
            text_color = def;
        } else {
            backgrounds = R.drawable.shape_corner_redwhite_background;
            text_color = normal;
        }
        setDrawable(the_text1_lay, text1, text1_yuan, backgrounds, text_color, qq_itemId, 0, false);
        setDrawable(the_text2_lay, text2, text2_yuan, backgrounds, text_color, qq_itemId, 0, false);
        setDrawable(the_text3_lay, text3, text3_yuan, backgrounds, text_color, qq_itemId, 0, false);
        setDrawable(the_text4_lay, text4, text4_yuan, backgrounds, text_color, qq_itemId, 0, false);
        setDrawable(the_text5_lay, text5, text5_yuan, backgrounds, text_color, qq_itemId, 0, false);
        setDrawable(the_text6_lay, text6, text6_yuan, backgrounds, text_color, qq_itemId, 0, false);
        setDrawable(the_text7_lay, text7, text7_yuan, backgrounds, text_color, qq_itemId, 0, false);
        setDrawable(the_text8_lay, text8, text8_yuan, backgrounds, text_color, qq_itemId, 0, false);
        setDrawable(the_text9_lay, text9, text9_yuan, backgrounds, text_color, qq_itemId, 0, false);
        // An index outside 1 to 9, such as 0, matches no case, so the call only restyles.
        switch (money) {
            case 1:
                setDrawable(the_text1_lay, text1, text1_yuan, R.drawable.shape_corner_redwhite_background, normal, qq_itemId, href, true);
                break;
            case 2:
                setDrawable(the_text2_lay, text2, text2_yuan, R.drawable.shape_corner_redwhite_background, normal, qq_itemId, href, true);
                break;
            case 3:
                setDrawable(the_text3_lay, text3, text3_yuan, R.drawable.shape_corner_redwhite_background, normal, qq_itemId, href, true);
                break;
            case 4:
                setDrawable(the_text4_lay, text4, text4_yuan, R.drawable.shape_corner_redwhite_background, normal, qq_itemId, href, true);
                break;
            case 5:
                setDrawable(the_text5_lay, text5, text5_yuan, R.drawable.shape_corner_redwhite_background, normal, qq_itemId, href, true);
                break;
            case 6:
                setDrawable(the_text6_lay, text6, text6_yuan, R.drawable.shape_corner_redwhite_background, normal, qq_itemId, href, true);
                break;
            case 7:
                setDrawable(the_text7_lay, text7, text7_yuan, R.drawable.shape_corner_redwhite_background, normal, qq_itemId, href, true);
                break;
            case 8:
                setDrawable(the_text8_lay, text8, text8_yuan, R.drawable.shape_corner_redwhite_background, normal, qq_itemId, href, true);
                break;
            case 9:
                setDrawable(the_text9_lay, text9, text9_yuan, R.drawable.shape_corner_redwhite_background, normal, qq_itemId, href, true);
                break;
        }
    }

    //设置背景和文字颜色，选中金额时跳转支付
    private void setDrawable(LinearLayout linearLayout, TextView textView, TextView textView_yuan, int resId, int text_color, String itemId, int href, boolean changed) {
        linearLayout.setBackgroundResource(resId);
        textView.setTextColor(text_color);
        textView_yuan.setTextColor(text_color);
        if (changed && href > 0) {
            // A missing user map, or a token that is missing or empty, sends the user to
            // LoginActivity instead of paying. The record button makes the same check.
            if (Database.USER_MAP == null || Database.USER_MAP.equals("") || Database.USER_MAP.get("token") == null || Database.USER_MAP.get("token").equals("")) {
                startActivity(new Intent(RechargeQQCurrencyActivity.this, LoginActivity.class));
            } else {
                // Payment receives the digits-only account, the amount as a decimal string, the
                // tile's item id and a "from" of "7". The record list is opened with that same
                // "from" value.
                Intent mIntent = new Intent(RechargeQQCurrencyActivity.this, PayWayStyleActivity.class);
                mIntent.putExtra("usernumber", usernumber);
                mIntent.putExtra("money", String.valueOf(href));
                mIntent.putExtra("itemId", itemId);
                mIntent.putExtra("from", "7");
                startActivity(mIntent);
            }

        }

    }


    //得到对应坐标，判断特殊区域不隐藏键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (EditTextHideAndShowKeyboardUtils.isShouldHideInput(v, ev)) {
                EditTextHideAndShowKeyboardUtils.hideKeyboard(RechargeQQCurrencyActivity.this, v);
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // The back button opens the confirmation dialog instead of finishing at once. Each tile
        // calls TextViewChanged with its own index, amount and item id.
        switch (v.getId()) {
            case R.id.left_return_btn:
                ServiceUtils.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
                showAlertDialog();
                break;
            case R.id.the_text1_lay:
                // Taps are ignored while click_bool is false, that is while the input is empty or
                // too short, or while the keyboard is open.
                if (click_bool) {
                    ServiceUtils.ButtonClickZoomInAnimation(the_text1_lay, 0.95f);
                    TextViewChanged(1, money1, itemId1);
                }
                break;
            case R.id.the_text2_lay:
                if (click_bool) {
                    ServiceUtils.ButtonClickZoomInAnimation(the_text2_lay, 0.95f);
                    TextViewChanged(2, money2, itemId2);
                }
                break;
            case R.id.the_text3_lay:
                if (click_bool) {
                    ServiceUtils.ButtonClickZoomInAnimation(the_text3_lay, 0.95f);
                    TextViewChanged(3, money3, itemId3);
                }
                break;
            case R.id.the_text4_lay:
                if (click_bool) {
                    ServiceUtils.ButtonClickZoomInAnimation(the_text4_lay, 0.95f);
                    TextViewChanged(4, money4, itemId4);
                }
                break;
            case R.id.the_text5_lay:
                if (click_bool) {
                    ServiceUtils.ButtonClickZoomInAnimation(the_text5_lay, 0.95f);
                    TextViewChanged(5, money5, itemId5);
                }
                break;
            case R.id.the_text6_lay:
                if (click_bool) {
                    ServiceUtils.ButtonClickZoomInAnimation(the_text6_lay, 0.95f);
                    TextViewChanged(6, money6, itemId6);
                }
                break;
            case R.id.the_text7_lay:
                if (click_bool) {
                    ServiceUtils.ButtonClickZoomInAnimation(the_text7_lay, 0.95f);
                    TextViewChanged(7, money7, itemId7);
                }
                break;
            case R.id.the_text8_lay:
                if (click_bool) {
                    ServiceUtils.ButtonClickZoomInAnimation(the_text8_lay, 0.95f);
                    TextViewChanged(8, money8, itemId8);
                }
                break;
            case R.id.the_text9_lay:
                if (click_bool) {
                    ServiceUtils.ButtonClickZoomInAnimation(the_text9_lay, 0.95f);
                    TextViewChanged(9, money9, itemId9);
                }
                break;
            case R.id.right_text_btn:
                ServiceUtils.ButtonClickZoomInAnimation(right_text_btn, 0.75f);//btnclick
                // Not logged in leads to LoginActivity. Otherwise the record list opens with the
                // same "from" value of "7" that the payment screen receives.
                if (Database.USER_MAP == null || Database.USER_MAP.equals("") || Database.USER_MAP.get("token") == null || Database.USER_MAP.get("token").equals("")) {
                    startActivity(new Intent(RechargeQQCurrencyActivity.this, LoginActivity.class));
                } else {
                    //充值记录
                    Intent mIntent = new Intent(RechargeQQCurrencyActivity.this, RechargeRecordListActivity.class);
                    mIntent.putExtra("from", "7");
                    startActivity(mIntent);
                }

                break;

            default:
                break;
        }
    }

    /**
     * 返回提示
     */
    public void showAlertDialog() {
        CustomDialogNoTitle.Builder builder = new CustomDialogNoTitle.Builder(RechargeQQCurrencyActivity.this);
        builder.setMessage(getResources().getString(R.string.order_dialog_message));
        builder.setPositiveButton(getResources().getString(R.string.order_dialog_btn2), new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                dialog.dismiss();
                // finish runs after dismiss, so the dialog is closed before the activity goes
                // away.
                finish();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.order_dialog_btn), new DialogInterface.OnClickListener() {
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
