/*
 * Lets the user pick one or more of five fixed refund reasons for a stall group-buy voucher and
 * submit a refund request for it. onCreate reads the refund id from the launching Intent and binds
 * the views in initview. When the id is non-empty, getDrawbackInfo fetches the voucher number,
 * refund amount and pay type and hands them to setVoucherData. Each reason row toggles its own
 * boolean flag and check icon in onClick, and submitDrawback later reads those five flags to build
 * the reason text. A successful submit opens SugooVoucherDrawbackStatusActivity with the same id
 * and closes this screen.
 */
package com.belrerel.store.ui.activity.sugoo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.common.util.ToastUtil;
import com.belrerel.store.constant.Constant;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetMapTask;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.BaseActivity;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;

/**
 * 档口团购 编写退款原因申请界面
 */
public class SugooVoucherEditDrawbackReasonActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout left_return_btn;
    private TextView title_name, voucher_pwd_tv, voucher_drawback_money_tv, voucher_drawback_money_tag_tv, submit_drawback_tv;
    /**
     * Check-mark icons: each voucher_drawback_reason_selectedN mirrors the flag
     * is_reason_selectedN, showing gwc_xz2x when selected and gwc_wxz2x when not.
     */
    private ImageView drawback_way_the_selected, voucher_drawback_reason_selected1, voucher_drawback_reason_selected2, voucher_drawback_reason_selected3,
            voucher_drawback_reason_selected4, voucher_drawback_reason_selected5;
    /**
     * Tappable rows for the five reasons; onClick dispatches on their view ids to flip the
     * matching flag.
     */
    private LinearLayout voucher_drawback_reason_layout1, voucher_drawback_reason_layout2, voucher_drawback_reason_layout3, voucher_drawback_reason_layout4,
            voucher_drawback_reason_layout5;
    /**
     * 退款单的id
     */
    private String id = "";
    /**
     * 退款原因是否被选择
     */
    private boolean is_reason_selected1 = false, is_reason_selected2 = false, is_reason_selected3 = false,
            is_reason_selected4 = false, is_reason_selected5 = false, is_reason_selected = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher_edit_drawback_reason);
        ActivityUtils.setStatusBarBackgroundColor(this, Database.colorvalue_white);
        // The extra may be absent, which gives null; the check below covers both null and empty
        // before any request uses the id.
        id=getIntent().getStringExtra("id");
        // This must run after setContentView, since findViewById needs the inflated layout.
        initview();
        // Without an id no info request is made; the labels keep their layout defaults and only a
        // failure toast is shown.
        if(null!=id&&!id.equals("")){
            getDrawbackInfo();
        }else{
            ToastUtil.showShortToast(SugooVoucherEditDrawbackReasonActivity.this,getResources().getString(R.string.get_data_fail));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initview() {
        left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
        title_name = (TextView) findViewById(R.id.title_name);
        voucher_pwd_tv = (TextView) findViewById(R.id.voucher_pwd_tv);
        voucher_drawback_money_tv = (TextView) findViewById(R.id.voucher_drawback_money_tv);
        voucher_drawback_money_tag_tv = (TextView) findViewById(R.id.voucher_drawback_money_tag_tv);
        drawback_way_the_selected = (ImageView) findViewById(R.id.drawback_way_the_selected);
        voucher_drawback_reason_layout1 = (LinearLayout) findViewById(R.id.voucher_drawback_reason_layout1);
        voucher_drawback_reason_selected1 = (ImageView) findViewById(R.id.voucher_drawback_reason_selected1);
        voucher_drawback_reason_layout2 = (LinearLayout) findViewById(R.id.voucher_drawback_reason_layout2);
        voucher_drawback_reason_selected2 = (ImageView) findViewById(R.id.voucher_drawback_reason_selected2);
        voucher_drawback_reason_layout3 = (LinearLayout) findViewById(R.id.voucher_drawback_reason_layout3);
        voucher_drawback_reason_selected3 = (ImageView) findViewById(R.id.voucher_drawback_reason_selected3);
        voucher_drawback_reason_layout4 = (LinearLayout) findViewById(R.id.voucher_drawback_reason_layout4);
        voucher_drawback_reason_selected4 = (ImageView) findViewById(R.id.voucher_drawback_reason_selected4);
        voucher_drawback_reason_layout5 = (LinearLayout) findViewById(R.id.voucher_drawback_reason_layout5);
        voucher_drawback_reason_selected5 = (ImageView) findViewById(R.id.voucher_drawback_reason_selected5);
        submit_drawback_tv = (TextView) findViewById(R.id.submit_drawback_tv);

        // Listeners are attached only after every view is found, because onClick touches the icon
        // fields directly.
        title_name.setText(getResources().getString(R.string.apply_drawback));
        left_return_btn.setOnClickListener(this);
        voucher_drawback_reason_layout1.setOnClickListener(this);
        voucher_drawback_reason_layout2.setOnClickListener(this);
        voucher_drawback_reason_layout3.setOnClickListener(this);
        voucher_drawback_reason_layout4.setOnClickListener(this);
        voucher_drawback_reason_layout5.setOnClickListener(this);
        submit_drawback_tv.setOnClickListener(this);
    }

    /**
     * Fills the header: the voucher number after the voucher_num1 label, the amount followed by
     * the the_yuan unit, and the refund destination label chosen from paytype.
     */
    private void setVoucherData(String password, String voucher_dprice,int paytype){
        voucher_pwd_tv.setText(getResources().getString(R.string.voucher_num1) + password);//消费券 编号
        voucher_drawback_money_tv.setText(voucher_dprice + getResources().getString(R.string.the_yuan));//退款金额
        //退款到：零钱或现金
        if (paytype == 2) {
            voucher_drawback_money_tag_tv.setText(getResources().getString(R.string.the_small_change)+"：");
        } else {
            voucher_drawback_money_tag_tv.setText(getResources().getString(R.string.cash));
        }
    }

    //获取退款信息
    public void getDrawbackInfo(){
        // Request body: session token, refund id, the shared request parameters from HttpRequest,
        // and the interface name; the map is serialized to JSON and passed to PublicGetMapTask.
        HashMap<String, Object> param = new HashMap<>();
        // If USER_MAP is null, the method does nothing: no request is sent and no toast is shown.
        if (null != Database.USER_MAP) {
            param.put("token", Database.USER_MAP.get("token"));
            param.put("id", id);
            // putAll runs before the interface key is set, so the interface name put afterwards
            // wins if the shared parameters carry the same key.
            param.putAll(HttpRequest.getRequestParameters());
            param.put("interface", HttpURL.Interface_Voucher_vouRefund);
            String jsonString = JsonHelper.toJson(param);
            final PublicGetMapTask a = new PublicGetMapTask(Constant.SHOW_PROGRESSBAR, this, null, jsonString);
            a.execute(new TaskCallback() {
                @Override
                public void onSucceed() {
                    // Only server code 1000 counts as success; any other code shows the same
                    // get_data_fail toast as onFailed.
                    switch (a.code) {
                        case 1000:
                            LinkedHashTreeMap<String, Object> mapLIST = a.mapLIST;
                            if (null != mapLIST && !mapLIST.equals("")) {
                                // Defaults used when a key is missing or empty: empty strings for
                                // number and amount, and 0 for paytype. setVoucherData therefore
                                // still runs and shows the cash label.
                                String password = "";
                                String voucher_dprice = "";
                                int paytype = 0;
                                if (null != mapLIST.get("id") && !mapLIST.get("id").equals("")) {
                                    String.valueOf(mapLIST.get("id"));
                                }
                                if (null != mapLIST.get("password") && !mapLIST.get("password").equals("")) {
                                    password=String.valueOf(mapLIST.get("password"));
                                }
                                if (null != mapLIST.get("voucher_dprice") && !mapLIST.get("voucher_dprice").equals("")) {
                                    voucher_dprice=String.valueOf(mapLIST.get("voucher_dprice"));
                                }
                                if (null != mapLIST.get("paytype") && !mapLIST.get("paytype").equals("")) {
                                    // paytype goes through Float so that a decimal value parses:
                                    // for example "2.0" becomes 2.0f, is cast to 2, and selects
                                    // the small change label. A non-numeric value would throw
                                    // NumberFormatException here.
                                    paytype=(int)Float.parseFloat(mapLIST.get("paytype").toString());
                                }
                                setVoucherData(password,voucher_dprice,paytype);
                            }else{
                                ToastUtil.showShortToast(SugooVoucherEditDrawbackReasonActivity.this,getResources().getString(R.string.get_data_fail));
                            }
                            break;
                        default:
                            //获取数据失败
                            ToastUtil.showShortToast(SugooVoucherEditDrawbackReasonActivity.this,getResources().getString(R.string.get_data_fail));
                            break;
                    }
                }

                @Override
                public void onFailed() {
                    //获取数据失败
                    ToastUtil.showShortToast(SugooVoucherEditDrawbackReasonActivity.this,getResources().getString(R.string.get_data_fail));
                }
            });
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to the GrowingIO agent before the switch handles it.
        VdsAgent.onClick(this, v);
        // Each reason row is an independent toggle, so any combination of the five can be
        // selected; tapping a row twice returns it to unselected.
        switch (v.getId()) {
            case R.id.left_return_btn:
                ServiceUtils.ButtonClickZoomInAnimation(v,0.95F);
                // Closes without submitting, and the selected flags are not kept anywhere.
                finish();
                break;
            case R.id.voucher_drawback_reason_layout1:
                ServiceUtils.ButtonClickZoomInAnimation(v,0.95F);
                if(is_reason_selected1){
                    is_reason_selected1=false;
                    voucher_drawback_reason_selected1.setImageResource(R.drawable.gwc_wxz2x);
                }else{
                    is_reason_selected1=true;
                    voucher_drawback_reason_selected1.setImageResource(R.drawable.gwc_xz2x);
                }
                break;
            case R.id.voucher_drawback_reason_layout2:
                ServiceUtils.ButtonClickZoomInAnimation(v,0.95F);
                if(is_reason_selected2){
                    is_reason_selected2=false;
                    voucher_drawback_reason_selected2.setImageResource(R.drawable.gwc_wxz2x);
                }else{
                    is_reason_selected2=true;
                    voucher_drawback_reason_selected2.setImageResource(R.drawable.gwc_xz2x);
                }
                break;
            case R.id.voucher_drawback_reason_layout3:
                ServiceUtils.ButtonClickZoomInAnimation(v,0.95F);
                if(is_reason_selected3){
                    is_reason_selected3=false;
                    voucher_drawback_reason_selected3.setImageResource(R.drawable.gwc_wxz2x);
                }else{
                    is_reason_selected3=true;
                    voucher_drawback_reason_selected3.setImageResource(R.drawable.gwc_xz2x);
                }
                break;
            case R.id.voucher_drawback_reason_layout4:
                ServiceUtils.ButtonClickZoomInAnimation(v,0.95F);
                if(is_reason_selected4){
                    is_reason_selected4=false;
                    voucher_drawback_reason_selected4.setImageResource(R.drawable.gwc_wxz2x);
                }else{
                    is_reason_selected4=true;
                    voucher_drawback_reason_selected4.setImageResource(R.drawable.gwc_xz2x);
                }
                break;
            case R.id.voucher_drawback_reason_layout5:
                ServiceUtils.ButtonClickZoomInAnimation(v,0.95F);
                if(is_reason_selected5){
                    is_reason_selected5=false;
                    voucher_drawback_reason_selected5.setImageResource(R.drawable.gwc_wxz2x);
                }else{
                    is_reason_selected5=true;
                    voucher_drawback_reason_selected5.setImageResource(R.drawable.gwc_xz2x);
                }

                break;
            case R.id.submit_drawback_tv:
                // submitDrawback checks the flags itself, so no check is made here.
                submitDrawback();
                break;
            default:
                break;
        }
    }

    //提交退款申请
    public void submitDrawback(){
        // Reasons are appended in fixed order 1 to 5 regardless of tap order. Reasons 1 to 4 end
        // with a semicolon and reason 5 does not: selecting 2 and 5 gives "reason2;reason5", while
        // selecting 1 and 3 gives "reason1;reason3;".
        StringBuffer refund_desc=new StringBuffer();
        // Reset on each call so that a true left over from an earlier submit cannot let an empty
        // selection through.
        is_reason_selected=false;
        if(is_reason_selected1){
            is_reason_selected=true;
            refund_desc.append(getResources().getString(R.string.drawback_reason1)+";");
        }
        if(is_reason_selected2){
            is_reason_selected=true;
            refund_desc.append(getResources().getString(R.string.drawback_reason2)+";");
        }
        if(is_reason_selected3){
            is_reason_selected=true;
            refund_desc.append(getResources().getString(R.string.drawback_reason3)+";");
        }
        if(is_reason_selected4){
            is_reason_selected=true;
            refund_desc.append(getResources().getString(R.string.drawback_reason4)+";");
        }
        if(is_reason_selected5){
            is_reason_selected=true;
            refund_desc.append(getResources().getString(R.string.drawback_reason5));
        }
        // With nothing selected, the drawback_reason_limit1 toast is shown and no request is sent.
        if(!is_reason_selected){
            ToastUtil.showShortToast(SugooVoucherEditDrawbackReasonActivity.this,getResources().getString(R.string.drawback_reason_limit1));
        }else{
            HashMap<String, Object> param = new HashMap<>();
            // As in getDrawbackInfo, a null USER_MAP means nothing is sent and no toast is shown.
            if (null != Database.USER_MAP) {
                param.put("token", Database.USER_MAP.get("token"));
                param.put("id", id);
                // The joined reasons go out as a single string field, alongside the same token, id
                // and shared parameters used for the info request.
                param.put("refund_desc", String.valueOf(refund_desc));
                param.putAll(HttpRequest.getRequestParameters());
                // This interface name differs from the fetch request, but the id sent is the same
                // one read from the Intent.
                param.put("interface", HttpURL.Interface_Voucher_vouRefundDetail);
                String jsonString = JsonHelper.toJson(param);
                final PublicGetMapTask a = new PublicGetMapTask(Constant.SHOW_PROGRESSBAR, this, null, jsonString);
                a.execute(new TaskCallback() {
                    @Override
                    public void onSucceed() {
                        switch (a.code) {
                            case 1000:
                                LinkedHashTreeMap<String, Object> mapLIST = a.mapLIST;
                                // The success toast appears for any code 1000 reply, even when the
                                // returned map is null and no navigation follows.
                                ToastUtil.showShortToast(SugooVoucherEditDrawbackReasonActivity.this,getResources().getString(R.string.submit_successfully));
                                if (null != mapLIST && !mapLIST.equals("")) {
                                    // Passing the same id hands this refund on to the status
                                    // screen, and finish removes this form from the back stack so
                                    // Back does not return to it.
                                    Intent intent=new Intent(SugooVoucherEditDrawbackReasonActivity.this,SugooVoucherDrawbackStatusActivity.class);
                                    intent.putExtra("id",id);
                                    startActivity(intent);
                                    finish();
                                }
                                break;
                            default:
                                //提交失败
                                ToastUtil.showShortToast(SugooVoucherEditDrawbackReasonActivity.this,getResources().getString(R.string.submit_failure));
                                break;
                        }
                    }

                    @Override
                    public void onFailed() {
                        //提交失败
                        ToastUtil.showShortToast(SugooVoucherEditDrawbackReasonActivity.this,getResources().getString(R.string.submit_failure));
                    }
                });
            }
        }

    }

}
