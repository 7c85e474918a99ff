/*
 * Collects what is needed to pay a water, electricity or gas bill and forwards it to the payment
 * screen. onCreate reads province, city and type from the intent, then InitView picks the title
 * and icon from type and wires the views. Each onResume asks the server for the payment unit,
 * which fills itemId and itemName. A global layout listener recolors the next button from the same
 * four-field check that onClick uses before opening PayWayStyleActivity. The relationship popup
 * writes family_str and closes itself through handlerAD.
 */
package com.belrerel.store.ui.activity.recharge;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.belrerel.store.ui.activity.LoginActivity;
import com.belrerel.store.ui.activity.PayWayStyleActivity;
import com.belrerel.store1318.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 跳转水电气充值界面
 *
 */
public class RechargeWaterCostActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Root container of the layout. It is observed for layout changes, passed to the request task
     * as its container, and used as the popup's anchor.
     */
    private View view_panicbuying;

    private RelativeLayout left_return_btn,the_family_layout;
    private TextView title_name,title,the_family,the_payment_unit;
    private EditText the_user_number;
    private Button next_step;
    private ImageView image;

    /**
     * Rebuilt on every tap of the relationship row. ll_popup is the inner panel that slides in,
     * and its animation is cleared whenever the popup is dismissed.
     */
    private PopupWindow pop = null;
    private LinearLayout ll_popup;

    /**
     * Every field starts as "" so the checks below compare with empty text. province, city and
     * type keep "" when the matching extra is missing or empty. itemId and itemName are only set
     * by getWatercoal.
     */
    private String family_str = "",itemId = "",itemName = "",user_number = "",province = "",city = "",type = "";

    /**
     * Must run after setContentView and after onCreate has read type, because the title and icon
     * are chosen from type.
     */
    private void InitView() {
        view_panicbuying = findViewById(R.id.panicbuying_list);

        left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
        title_name = (TextView) findViewById(R.id.title_name);
        image = (ImageView) findViewById(R.id.image);
        title = (TextView) findViewById(R.id.title);

        the_family_layout = (RelativeLayout) findViewById(R.id.the_family_layout);
        the_family = (TextView) findViewById(R.id.the_family);
        the_payment_unit = (TextView) findViewById(R.id.the_payment_unit);
        the_user_number = (EditText) findViewById(R.id.the_user_number);
        next_step = (Button) findViewById(R.id.next_step);

        // Starts with the my_family text, so the relationship is never empty unless a later
        // assignment empties it.
        family_str = RechargeWaterCostActivity.this.getResources().getString(R.string.my_family);
        the_family.setText(family_str);

        // "2" selects the electric texts and icon and "3" the gas ones. Any other value, including
        // the default "", falls through to water.
        if (type != null && type.equals("2")){
            title_name.setText(RechargeWaterCostActivity.this.getResources().getString(R.string.the_electric_cost));
            image.setImageResource(R.drawable.grzx_sdf_dftb);
            title.setText(RechargeWaterCostActivity.this.getResources().getString(R.string.the_electric_cost));
        }
        else if (type != null && type.equals("3")){
            title_name.setText(RechargeWaterCostActivity.this.getResources().getString(R.string.the_gas_cost));
            image.setImageResource(R.drawable.grzx_sdf_rqftb);
            title.setText(RechargeWaterCostActivity.this.getResources().getString(R.string.the_gas_cost));
        }
        else {
            title_name.setText(RechargeWaterCostActivity.this.getResources().getString(R.string.the_water_cost));
            image.setImageResource(R.drawable.grzx_sdf_sftb);
            title.setText(RechargeWaterCostActivity.this.getResources().getString(R.string.the_water_cost));
        }

        // Fires on every layout pass, including when the soft keyboard opens or closes, so the
        // button tint is refreshed after edits. For example, with the keyboard hidden, number
        // "123" and both item fields filled, the button turns maintone. If the server gave no
        // itemId it stays gray.
        view_panicbuying.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (EditTextHideAndShowKeyboardUtils.isKeyboardShown(view_panicbuying.getRootView())){
                    next_step.setBackgroundResource(R.drawable.ellipse_graytransparent_background_bg);
                }
                else{
                    // Re-reads the field here so user_number follows the latest input even before
                    // the button is tapped.
                    user_number = the_user_number.getText().toString();
                    if (family_str == null || family_str.equals("")
                            || user_number == null || user_number.equals("")
                            || itemId == null || itemId.equals("")
                            || itemName == null || itemName.equals("")){
                        next_step.setBackgroundResource(R.drawable.ellipse_graytransparent_background_bg);
                    }
                    else{
                        next_step.setBackgroundResource(R.drawable.ellipse_maintone_background_bg);
                    }
                }
            }
        });

        left_return_btn.setOnClickListener(this);
        the_family_layout.setOnClickListener(this);
        next_step.setOnClickListener(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On ACTION_DOWN, hides the keyboard when isShouldHideInput judges the touch to be away
        // from the focused view, then dispatches normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (EditTextHideAndShowKeyboardUtils.isShouldHideInput(v, ev)) {
                EditTextHideAndShowKeyboardUtils.hideKeyboard(RechargeWaterCostActivity.this,v);
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Builds the query from the three arguments plus the shared request parameters. putAll runs
     * after province, city and type, so a shared key with the same name would replace them.
     * interface is put last, so it always wins. The map is sent as JSON.
     */
    public void getWatercoal(String province,String city,String type){
        Map<String, String> params = new HashMap<String, String>();
        params.put("province",province);
        params.put("city",city);
        params.put("type",type);
        params.putAll(HttpRequest.getRequestParameters());
        params.put("interface", HttpURL.Interface79);
        String taskJossn = JsonHelper.toJson(params);

        final PublicGetMapTask task = new PublicGetMapTask("", RechargeWaterCostActivity.this,
                (ViewGroup) view_panicbuying, taskJossn);

        task.execute(new TaskCallback() {
            @Override
            public void onSucceed() {
                // A response counts only with code 1000 and a non-empty map. Anything else shows
                // the try-again text and leaves itemId and itemName as they were.
                if (task.code == 1000 && task.mapLIST != null && task.mapLIST.size() != 0) {
                    // Each field is overwritten only by a non-empty value, so a value from an
                    // earlier onResume survives if a later response omits it.
                    if (task.mapLIST.get("itemId") != null && !task.mapLIST.get("itemId").equals("")) {
                        itemId = task.mapLIST.get("itemId").toString();
                    }

                    if (task.mapLIST.get("itemName") != null && !task.mapLIST.get("itemName").equals("")) {
                        itemName = task.mapLIST.get("itemName").toString();
                    }

                    // Both fields must be non-empty to show the unit. For example, itemId "A1"
                    // with itemName "" shows the try-again text, yet itemId stays "A1".
                    if (itemId != null && !itemId.equals("") && itemName != null && !itemName.equals("")) {
                        the_payment_unit.setText(itemName);
                    } else {
                        the_payment_unit.setText(RechargeWaterCostActivity.this.getResources().getString(R.string.try_again_later2));
                    }
                } else {
                    the_payment_unit.setText(RechargeWaterCostActivity.this.getResources().getString(R.string.try_again_later2));
                }
            }

            @Override
            public void onFailed() {
                the_payment_unit.setText(RechargeWaterCostActivity.this.getResources().getString(R.string.try_again_later2));
            }
        });
    }

    /**
     * Message 1 closes the popup. The relationship rows and the cancel button send it with a 300
     * ms delay, so the popup closes shortly after the tap rather than at once.
     */
    @SuppressLint("HandlerLeak")
    private Handler handlerAD = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Guards against a message arriving before any popup has been built.
                    if (pop != null && ll_popup != null) {
                        pop.dismiss();
                        ll_popup.clearAnimation();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.left_return_btn:
                ServiceUtils.ButtonClickZoomInAnimation(left_return_btn,0.75f);
                finish();
                break;

            // setPopupWindow has to run first, because it creates the pop and ll_popup used by the
            // next two lines.
            case R.id.the_family_layout:
                ServiceUtils.ButtonClickZoomInAnimation(the_family_layout,0.97f);
                setPopupWindow();
                ll_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
                pop.showAtLocation(view_panicbuying, Gravity.BOTTOM, 0, 0);
                break;

            case R.id.next_step:
                ServiceUtils.ButtonClickZoomInAnimation(next_step,0.95f);
                // Without a stored map or a non-empty token, the user is sent to LoginActivity and
                // this screen stays open underneath.
                if (Database.USER_MAP == null || Database.USER_MAP.equals("") || Database.USER_MAP.get("token") == null || Database.USER_MAP.get("token").equals("")){
                    Intent intent1 = new Intent(RechargeWaterCostActivity.this,LoginActivity.class);
                    startActivity(intent1);
                }
                else{
                    // Same four-field test as the layout listener. When any field is empty, the
                    // tap does nothing beyond the zoom animation.
                    user_number = the_user_number.getText().toString();
                    if (family_str == null || family_str.equals("")
                            || user_number == null || user_number.equals("")
                            || itemId == null || itemId.equals("")
                            || itemName == null || itemName.equals("")){

                    }
                    else{
                        // Passes the number, relationship text and payment unit with from "1".
                        // finish removes this screen, so going back from payment skips it.
                        Intent intent = new Intent(RechargeWaterCostActivity.this,PayWayStyleActivity.class);
                        intent.putExtra("usernumber",user_number);
                        intent.putExtra("family",family_str);
                        intent.putExtra("itemId",itemId);
                        intent.putExtra("itemName",itemName);
                        intent.putExtra("from","1");
                        startActivity(intent);
                        finish();
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goto_hydropower_recharge_layout2);

        ActivityUtils.setStatusBarBackgroundColor(RechargeWaterCostActivity.this,Database.colorvalue_white);

        // Each extra is taken only when non-empty, otherwise the field keeps "".
        if (getIntent().getStringExtra("province") != null && !getIntent().getStringExtra("province").equals("")){
            province = getIntent().getStringExtra("province");
        }
        if (getIntent().getStringExtra("city") != null && !getIntent().getStringExtra("city").equals("")){
            city = getIntent().getStringExtra("city");
        }
        if (getIntent().getStringExtra("type") != null && !getIntent().getStringExtra("type").equals("")){
            type = getIntent().getStringExtra("type");
        }
        // Runs after type is set, because InitView branches on it.
        InitView();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Queries the payment unit each time the screen returns to the foreground, for example
        // after coming back from LoginActivity.
        getWatercoal(province,city,type);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending close messages so none is handled after the activity is destroyed.
        if (handlerAD != null) {
            handlerAD.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 设置户主关系选择弹窗
     */
    public void setPopupWindow() {
        // Each call inflates a fresh view. Check marks set during an earlier opening do not carry
        // over, and every row starts from the layout's own icon.
        if (pop != null) {
            pop = null;
        }
        pop = new PopupWindow(this);
        View view = getLayoutInflater().inflate(
                R.layout.item_popupwindows_family_choice, null);
        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
        RelativeLayout p = (RelativeLayout) view.findViewById(R.id.parent);
        RelativeLayout my_family = (RelativeLayout) view.findViewById(R.id.item_my_family);
        RelativeLayout the_parent = (RelativeLayout) view.findViewById(R.id.item_the_parent);
        RelativeLayout the_landlady = (RelativeLayout) view.findViewById(R.id.item_the_landlady);
        RelativeLayout the_friend = (RelativeLayout) view.findViewById(R.id.item_the_friend);
        final ImageView imageBtn = (ImageView) view.findViewById(R.id.image_btn);
        final ImageView imageBtn2 = (ImageView) view.findViewById(R.id.image_btn2);
        final ImageView imageBtn3 = (ImageView) view.findViewById(R.id.image_btn3);
        final ImageView imageBtn4 = (ImageView) view.findViewById(R.id.image_btn4);
        Button bt4 = (Button) view.findViewById(R.id.item_popupwindows_cancel);

        // 设置弹窗的宽高
        pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体背景，并可获取焦点、点击外部关闭
        pop.setBackgroundDrawable(new ColorDrawable(0x30000000));
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);

        // Each relationship row marks its own icon, stores its string in family_str, updates the
        // label and schedules the delayed close. Only the tapped row's icon changes.
        my_family.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageBtn.setImageResource(R.drawable.rb_checked);
                family_str = RechargeWaterCostActivity.this.getResources().getString(R.string.my_family);
                the_family.setText(family_str);
                ServiceUtils.ButtonClickZoomInAnimation(v,0.9f);
                handlerAD.sendEmptyMessageDelayed(1, 300);
            }
        });

        the_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageBtn2.setImageResource(R.drawable.rb_checked);
                family_str = RechargeWaterCostActivity.this.getResources().getString(R.string.the_parent);
                the_family.setText(family_str);
                ServiceUtils.ButtonClickZoomInAnimation(v,0.9f);
                handlerAD.sendEmptyMessageDelayed(1, 300);
            }
        });

        the_landlady.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageBtn3.setImageResource(R.drawable.rb_checked);
                family_str = RechargeWaterCostActivity.this.getResources().getString(R.string.the_landlady);
                the_family.setText(family_str);
                ServiceUtils.ButtonClickZoomInAnimation(v,0.9f);
                handlerAD.sendEmptyMessageDelayed(1, 300);
            }
        });

        the_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageBtn4.setImageResource(R.drawable.rb_checked);
                family_str = RechargeWaterCostActivity.this.getResources().getString(R.string.the_friend);
                the_family.setText(family_str);
                ServiceUtils.ButtonClickZoomInAnimation(v,0.9f);
                handlerAD.sendEmptyMessageDelayed(1, 300);
            }
        });

        // A tap on the outer parent closes the popup at once and leaves the relationship
        // unchanged.
        p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });

        // Cancel keeps the current family_str and closes after the same 300 ms delay as the rows.
        bt4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceUtils.ButtonClickZoomInAnimation(v,0.9f);
                handlerAD.sendEmptyMessageDelayed(1, 300);
            }
        });
    }
}
