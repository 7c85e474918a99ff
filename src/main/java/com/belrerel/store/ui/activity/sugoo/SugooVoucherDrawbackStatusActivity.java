/*
 * Shows the refund progress for one voucher. onCreate takes the voucher id from the launching
 * intent, binds the views and sends one refund-detail request through PublicGetMapTask. When the
 * task reports code 1000 and a non-empty map, setDrawbackStatusInfo fills in the amount, the
 * payout channel and the arrival date from "refundinfo". It also fills up to three progress rows
 * from "refundprocess", each styled by setVoucherStatus. Other outcomes show a short fetch-failed
 * toast, and tapping the back button finishes the activity.
 */
package com.belrerel.store.ui.activity.sugoo;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.common.util.DateUtil;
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
import com.belrerel.store.ui.view.RoundImageView;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SugooVoucherDrawbackStatusActivity  extends BaseActivity implements View.OnClickListener {

    private RelativeLayout left_return_btn;//返回
    private TextView title_name;

    /**
     * Set from the intent in onCreate; getStringExtra returns null when the extra is absent, and
     * that null is then sent as the request's "id".
     */
    private String id = "";
    private String password = "";//密码
    private String voucher_dprice = "";//单价
    private TextView drawback_money_tv;//退款金额
    private TextView drawback_account_tv;//退款到账方式
    private TextView drawback_time_tv;//最后到账时间：xxxx年xx月xx日
    private RoundImageView drawback_status_im1;//退款状态圆图：第一阶段
    private TextView drawback_status_tv1;//退款状态：第一阶段
    private TextView drawback_status_des_tv1;//退款状态描述：第一阶段
    private TextView drawback_status_time_tv1;//退款状态时间：第一阶段
    private RoundImageView drawback_status_im2;//退款状态圆图：第二阶段
    private TextView drawback_status_tv2;//退款状态：第二阶段
    private TextView drawback_status_des_tv2;//退款状态描述：第二阶段
    private TextView drawback_status_time_tv2;//退款状态时间：第二阶段
    private RoundImageView drawback_status_im3;//退款状态圆图：第三阶段
    private TextView drawback_status_tv3;//退款状态：第三阶段
    private TextView drawback_status_des_tv3;//退款状态描述：第三阶段
    private TextView drawback_status_time_tv3;//退款状态时间：第三阶段

    /**
     * Must run after setContentView, because findViewById searches the inflated layout. The views
     * form a header (amount, channel, date) plus three groups of four views, one group per
     * progress stage.
     */
    private void initview(){
        left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
        title_name = (TextView) findViewById(R.id.title_name);
        drawback_money_tv = (TextView) findViewById(R.id.drawback_money_tv);
        drawback_account_tv = (TextView) findViewById(R.id.drawback_account_tv);
        drawback_time_tv = (TextView) findViewById(R.id.drawback_time_tv);

        drawback_status_im1 = (RoundImageView) findViewById(R.id.drawback_status_im1);
        drawback_status_tv1 = (TextView) findViewById(R.id.drawback_status_tv1);
        drawback_status_des_tv1 = (TextView) findViewById(R.id.drawback_status_des_tv1);
        drawback_status_time_tv1 = (TextView) findViewById(R.id.drawback_status_time_tv1);

        drawback_status_im2 = (RoundImageView) findViewById(R.id.drawback_status_im2);
        drawback_status_tv2 = (TextView) findViewById(R.id.drawback_status_tv2);
        drawback_status_des_tv2 = (TextView) findViewById(R.id.drawback_status_des_tv2);
        drawback_status_time_tv2 = (TextView) findViewById(R.id.drawback_status_time_tv2);

        drawback_status_im3 = (RoundImageView) findViewById(R.id.drawback_status_im3);
        drawback_status_tv3 = (TextView) findViewById(R.id.drawback_status_tv3);
        drawback_status_des_tv3 = (TextView) findViewById(R.id.drawback_status_des_tv3);
        drawback_status_time_tv3 = (TextView) findViewById(R.id.drawback_status_time_tv3);

        //设置标题
        title_name.setText(getResources().getString(R.string.drawback_detail));
        // The activity is the click listener, so the back tap is routed to onClick below.
        left_return_btn.setOnClickListener(this);
    }

    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher_drawback_status);
        ActivityUtils.setStatusBarBackgroundColor(this,Database.colorvalue_white);
        // Read before the request is built, since getDrawbackStatusInfo sends this id.
        id = getIntent().getStringExtra("id");
        initview();
        getDrawbackStatusInfo();
    }

    /**
     * Expects the response map with a nested "refundinfo" map and a "refundprocess" list. The
     * whole list is handled inside the refundinfo guard, so a response without refundinfo leaves
     * every row at its layout defaults. Any key that is missing or empty simply leaves its view
     * unchanged.
     */
    private void setDrawbackStatusInfo(LinkedHashTreeMap<String, Object> MAP) {
        if (MAP.get("refundinfo") != null && !MAP.get("refundinfo").equals("") && MAP.size() > 0) {
            // The nested JSON object is cast directly, so a value of any other type throws
            // ClassCastException here.
            LinkedHashTreeMap<String, Object> refundinfoMap = (LinkedHashTreeMap<String, Object>) MAP.get("refundinfo");
            if (refundinfoMap != null && !refundinfoMap.equals("") && refundinfoMap.size() > 0) {
                String refundvoucherid = "";//退款流水号
                if (refundinfoMap.get("refundvoucherid") != null && !refundinfoMap.get("refundvoucherid").equals("")) {
                    refundvoucherid = refundinfoMap.get("refundvoucherid").toString();
                }
                if (refundinfoMap.get("refundtime") != null && !refundinfoMap.get("refundtime").equals("")) {
                    String refundtime = refundinfoMap.get("refundtime").toString();
                    refundtime = DateUtil.getYearMD(refundtime);//将时间转换为年月日
                    // The label is built as prefix string + formatted date + suffix string.
                    drawback_time_tv.setText(getResources().getString(R.string.last_time)+refundtime+getResources().getString(R.string.arrive_account));
                }
                String endtime = "";
                if (refundinfoMap.get("endtime") != null && !refundinfoMap.get("endtime").equals("")) {
                    endtime = refundinfoMap.get("endtime").toString();
                }
                // The price goes through its string form into Float.parseFloat, then
                // Constant.decimalFormat, then the currency suffix. For example, "12.5" becomes
                // 12.5f before formatting, and non-numeric text throws NumberFormatException.
                if (refundinfoMap.get("refundprice") != null && !refundinfoMap.get("refundprice").equals("")) {
                    //设置退款价格
                    drawback_money_tv.setText(Constant.decimalFormat.format(Float.parseFloat(refundinfoMap.get("refundprice").toString()))+getResources().getString(R.string.the_yuan));
                }
                // Parsed as a float and then truncated, because a JSON number held as a Double
                // prints as "4.0". For example, "4.0" gives 4.0f, then 4, which selects the WeChat
                // label. A code other than 2, 3 or 4 leaves the channel text unchanged.
                if (refundinfoMap.get("paytype") != null && !refundinfoMap.get("paytype").equals("")) {
                    //设置退款类型(2=小额零钱，3=支付宝, 4=微信)
                    int paytype = (int)(Float.parseFloat(refundinfoMap.get("paytype").toString()));
                    if(paytype == 2){
                        drawback_account_tv.setText(getResources().getString(R.string.the_small_change));
                    }else if(paytype == 3){
                        drawback_account_tv.setText(getResources().getString(R.string.alipay_account));
                    }else if(paytype == 4){
                        drawback_account_tv.setText(getResources().getString(R.string.weixin_account));
                    }
                }
            }

            // Cast directly like refundinfo; each element must be a map with optional status,
            // name, content and time keys.
            ArrayList<LinkedHashTreeMap<String, Object>> refundprocessList = (ArrayList<LinkedHashTreeMap<String, Object>>) MAP.get("refundprocess");
            if (refundprocessList != null && !refundprocessList.equals("") && refundprocessList.size() > 0) {
                int size = refundprocessList.size();
                // The list index picks the view group: entry 0 goes to stage 1, entry 1 to stage 2
                // and entry 2 to stage 3. Entries from index 3 on are read but not shown.
                for (int i = 0; i < size; i++) {
                    // Defaults to 0, so an entry without a status is styled as not completed.
                    int status = 0;
                    // Truncated like paytype, so "1.0" becomes 1.
                    if (refundprocessList.get(i).get("status") != null && !refundprocessList.get(i).get("status").equals("")) {
                        //status状态(1=已完成，0=未完成)
                        status = (int) Float.parseFloat(refundprocessList.get(i).get("status").toString());
                    }
                    String name = "";
                    if (refundprocessList.get(i).get("name") != null && !refundprocessList.get(i).get("name").equals("")) {
                        name = refundprocessList.get(i).get("name").toString();
                    }
                    String content = "";
                    if (refundprocessList.get(i).get("content") != null && !refundprocessList.get(i).get("content").equals("")) {
                        content = refundprocessList.get(i).get("content").toString();
                    }
                    String time = "";
                    if (refundprocessList.get(i).get("time") != null && !refundprocessList.get(i).get("time").equals("")) {
                        time = refundprocessList.get(i).get("time").toString();
                    }
                    //设置数据
                    if(i == 0){
                        // Each stage gets its own fixed set of four views; the same styling logic
                        // handles all three.
                        setVoucherStatus(i, status, name, content, time, drawback_status_im1, drawback_status_tv1, drawback_status_des_tv1, drawback_status_time_tv1);
                    }else if(i == 1){
                        setVoucherStatus(i, status, name, content, time, drawback_status_im2, drawback_status_tv2, drawback_status_des_tv2, drawback_status_time_tv2);
                    }else if(i == 2){
                        setVoucherStatus(i, status, name, content, time, drawback_status_im3, drawback_status_tv3, drawback_status_des_tv3, drawback_status_time_tv3);
                    }
                }

            }
        }
    }

    /**
     * Status 1 gives the main-tone circle and font_color2, and status 0 gives the gray circle and
     * font_color3. Any other value keeps the views' current background and colours, while the text
     * is still replaced.
     */
    private void setVoucherStatus(int i, int status ,String name, String content, String time, RoundImageView drawback_status_im, TextView drawback_status_tv, TextView drawback_status_des_tv, TextView drawback_status_time_tv)  {
        if(status == 1){
            ///设置完成状态的样式
            drawback_status_im.setBackgroundResource(R.drawable.shape_circle_mian_tone);
            drawback_status_tv.setTextColor(getResources().getColor(R.color.font_color2));
            drawback_status_des_tv.setTextColor(getResources().getColor(R.color.font_color2));
            drawback_status_time_tv.setTextColor(getResources().getColor(R.color.font_color2));
        }else if(status == 0) {
            ///设置未完成状态的样式
            drawback_status_im.setBackgroundResource(R.drawable.shape_circle_gray);
            drawback_status_tv.setTextColor(getResources().getColor(R.color.font_color3));
            drawback_status_des_tv.setTextColor(getResources().getColor(R.color.font_color3));
            drawback_status_time_tv.setTextColor(getResources().getColor(R.color.font_color3));
        }
        drawback_status_tv.setText(""+name);//状态
        drawback_status_des_tv.setText(""+content);//状态描述
        // An empty time clears and hides the time view with INVISIBLE. Unlike GONE, this keeps its
        // space in the layout.
        if(time == null || time.equals("")) {
            drawback_status_time_tv.setText("");//状态时间
            drawback_status_time_tv.setVisibility(View.INVISIBLE);
        }else{
            // The raw server time string is reformatted by DateUtil.timesOne before display.
            String new_end = DateUtil.timesOne(time);
            drawback_status_time_tv.setText(new_end);//状态时间
            drawback_status_time_tv.setVisibility(View.VISIBLE);
        }
    }

    //退款详情的状态接口
    public void getDrawbackStatusInfo() {
        Map<String, Object> MAP = new HashMap<String, Object>();
        // With no logged-in user map, no request is sent and no toast appears; the screen keeps
        // its layout defaults.
        if(Database.USER_MAP != null) {
            MAP.put("token", Database.USER_MAP.get("token"));
            MAP.put("id", id);
            // The common request parameters are merged after token and id, so a common parameter
            // with either key would overwrite it.
            MAP.putAll(HttpRequest.getRequestParameters());
            // Put last, so this interface name wins over any "interface" key from the common
            // parameters.
            MAP.put("interface", HttpURL.Interface_Voucher_vouRefundDetail);
            final String data = JsonHelper.toJson(MAP);
            // The whole parameter map is serialized to JSON and handed to the task as its request
            // body.
            final PublicGetMapTask task = new PublicGetMapTask(Constant.SHOW_PROGRESSBAR, this, null, data);
            task.execute(new TaskCallback() {
                @Override
                public void onSucceed() {
                    // Only code 1000 is treated as success; every other code falls through to the
                    // same failure toast.
                    if (task.code == 1000){
                        LinkedHashTreeMap<String, Object> MAP = task.mapLIST;
                        // The parsed response is only bound when it holds at least one entry.
                        if (MAP != null && !MAP.equals("") && MAP.size() > 0) {
                            setDrawbackStatusInfo(MAP);
                        }else {
                            ToastUtil.showShortToast(SugooVoucherDrawbackStatusActivity.this, getResources().getString(R.string.get_data_fail));
                        }
                    }else{
                        ToastUtil.showShortToast(SugooVoucherDrawbackStatusActivity.this, getResources().getString(R.string.get_data_fail));
                    }
                }

                @Override
                public void onFailed() {
                    // Transport or task failure gives the same toast as a bad code, so the user
                    // cannot tell the two apart.
                    ToastUtil.showShortToast(SugooVoucherDrawbackStatusActivity.this, getResources().getString(R.string.get_data_fail));
                }
            });
        }
    }

    /**
     * Adds nothing beyond the base class behaviour.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to the GrowingIO SDK before the app's own handling runs.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.left_return_btn://返回
                // Plays the shared button zoom animation at 0.95 scale, then closes the screen.
                ServiceUtils.ButtonClickZoomInAnimation(v,0.95f);
                this.finish();
                break;
            // Other views never register this listener, so nothing else is expected here.
            default:
                break;
        }
    }

}
