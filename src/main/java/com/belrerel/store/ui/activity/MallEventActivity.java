/*
 * Shows the details of one event, chosen by the "aid" intent extra. onCreate sets up the views and
 * then calls getEventDetailed, which posts one JSON request through PublicGetMapTask. When the
 * reply code is 1000, the returned map fills a header view (title, time, picture, text) that sits
 * above a goods ListView backed by CommonDoubleGoodsAdapter. Any other code, or a failed request,
 * hides the list and shows the title bar and the no-data layout instead. init must run before the
 * request, because the callback writes into the views that init looks up.
 */
package com.belrerel.store.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.common.util.TextViewUtil;
import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetMapTask;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.adapter.CommonDoubleGoodsAdapter;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 类描述：事件详情
 */
public class MallEventActivity extends BaseActivity implements View.OnClickListener{
    private RelativeLayout left_return_btn,left_return_rl;
    private TextView title,time,content;
    private RelativeLayout goods_list_rl,title_layout,no_data_layout;
    private ImageView event_image;
    private ListView event_goods_List;
    private View event_detail_headlan_lay,event_layout;

    /**
     * Holds the whole response map from the latest successful reply; it is read only inside the
     * success callback.
     */
    private LinkedHashTreeMap<String,Object> event_detailed = null;
    /**
     * Holds the entries under the response's "goods" key; it stays null if no reply has carried a
     * goods value, and it keeps its earlier value if a later reply has none.
     */
    private ArrayList<LinkedHashTreeMap<String,Object>> event_list = null;
    private CommonDoubleGoodsAdapter eventGoodsAdapter;
    private String aid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_detail);
        ActivityUtils.setStatusBarBackgroundColor(MallEventActivity.this, Database.colorvalue_white);
        // Is null when the launching intent did not set the extra; the value is passed on
        // unchanged as the "aid" request parameter.
        aid = getIntent().getStringExtra("aid");
        // Must run before the request so that every view field is assigned before the asynchronous
        // callback uses it.
        init();
        getEventDetailed(aid,"");
    }

    private void init() {
        goods_list_rl = (RelativeLayout) findViewById(R.id.goods_list_rl);
        title_layout = (RelativeLayout) findViewById(R.id.title_layout);
        left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
        no_data_layout = (RelativeLayout) findViewById(R.id.no_data_layout);

        left_return_btn.setVisibility(View.VISIBLE);
        left_return_btn.setOnClickListener(this);

        // Inflated without a parent and then attached below as the list header, so the title,
        // time, image and content scroll together with the goods rows.
        event_detail_headlan_lay = getLayoutInflater().inflate(R.layout.event_detail_headlan_lay,null);

        title = (TextView) event_detail_headlan_lay.findViewById(R.id.event_title);
        time = (TextView) event_detail_headlan_lay.findViewById(R.id.event_time);
        event_image = (ImageView)event_detail_headlan_lay. findViewById(R.id.event_image);
        content = (TextView) event_detail_headlan_lay.findViewById(R.id.event_content);
        event_layout = findViewById(R.id.event_layout);
        left_return_rl = (RelativeLayout)findViewById(R.id.left_return_rl);

        event_goods_List = (ListView) findViewById(R.id.event_goods_List);
        event_goods_List.addHeaderView(event_detail_headlan_lay);
        left_return_rl.setOnClickListener(this);
    }

    /**
     * 获取活动详情接口
     */
    public void getEventDetailed(String aid, String goodsEventId) {
        // Puts "aid" first, so a key of the same name in the shared request parameters would
        // replace it; the interface name goes in last, so it always wins.
        Map<String, String> paramap = new HashMap<String, String>();
        paramap.put("aid", aid);
        paramap.putAll(HttpRequest.getRequestParameters());
        paramap.put("interface", HttpURL.Interface_get_activity_info);
        String body = JsonHelper.toJson(paramap);

        // goodsEventId goes to the task unchanged (onCreate passes an empty string), and
        // event_layout is handed over as the task's container view.
        final PublicGetMapTask task = new PublicGetMapTask(goodsEventId, MallEventActivity.this, (ViewGroup) event_layout,
                body);
        task.execute(new TaskCallback() {

            @Override
            public void onSucceed() {
                // 取出结果集
                if (task.code == 1000) {
                    // A reply code of 1000 is the only success case; the map is stored before any
                    // view is filled from it.
                    event_detailed = task.mapLIST;
                    no_data_layout.setVisibility(View.GONE);
                    title_layout.setVisibility(View.GONE);
                    goods_list_rl.setVisibility(View.VISIBLE);
                    // Reads the goods only when the map is non-empty and the "goods" value is not
                    // an empty string; the cast expects any other value to be a list of maps.
                    if(event_detailed != null && event_detailed.size() != 0 && !"".equals(event_detailed.get("goods"))){
                        event_list = (ArrayList<LinkedHashTreeMap<String, Object>>) event_detailed.get("goods");
                    }
                    // Creates the adapter only on the first success; later successes just call
                    // notifyDataSetChanged on it.
                    if (eventGoodsAdapter == null) {
                        eventGoodsAdapter = new CommonDoubleGoodsAdapter(MallEventActivity.this, event_goods_List, event_list,2);
                        event_goods_List.setAdapter(eventGoodsAdapter);
                    }else{
                        eventGoodsAdapter.notifyDataSetChanged();
                    }

                    // Sets each text field only when its value is present and non-empty, so a
                    // missing field leaves whatever the view already showed.
                    if (event_detailed != null && event_detailed.size() != 0  && event_detailed.get("title") != null
                            && event_detailed.get("title").toString().length() != 0) {
                        title.setText(TextViewUtil.StringFilter(event_detailed
                                .get("title").toString()));
                    }

                    if (event_detailed != null && event_detailed.size() != 0  && event_detailed.get("addtime") != null
                            && event_detailed.get("addtime").toString().length() != 0) {
                        time.setText(event_detailed
                                .get("addtime").toString());
                    }

                    // pic falls back to an empty string, and setPicture runs either way, so the
                    // image view is given a value on every success.
                    String pic = "";
                    if (event_detailed != null && event_detailed.size() != 0 && event_detailed.get("pic") != null
                            && event_detailed.get("pic").toString().length() != 0) {
                        pic = event_detailed.get("pic").toString();
                    }
                    ImageLoader.setPicture(pic, event_image, ImageView.ScaleType.CENTER_CROP);

                    if (event_detailed != null && event_detailed.size() != 0 && event_detailed.get("info") != null
                            && event_detailed.get("info").toString().length() != 0) {
                        content.setText(TextViewUtil.StringFilter(event_detailed.get("info").toString()));
                    }
                }else{
                    // A reply code other than 1000 gives the same empty layout as a failed
                    // request, but shows no toast.
                    goods_list_rl.setVisibility(View.GONE);
                    title_layout.setVisibility(View.VISIBLE);
                    no_data_layout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailed() {
                goods_list_rl.setVisibility(View.GONE);
                title_layout.setVisibility(View.VISIBLE);
                no_data_layout.setVisibility(View.VISIBLE);
                // After switching to the empty layout, shows a short toast built from the failure
                // string.
                Toast toast = Toast.makeText(MallEventActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT);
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
        // Reports the click through VdsAgent.onClick before handling it; both back views play a
        // 0.95 zoom and then close the activity.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {

            case R.id.left_return_btn:
                ServiceUtils.ButtonClickZoomInAnimation(left_return_btn, 0.95f);
                finish();
                break;

            case R.id.left_return_rl:
                ServiceUtils.ButtonClickZoomInAnimation(left_return_rl, 0.95f);
                finish();
                break;
        }
    }
}
