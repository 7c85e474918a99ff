/*
 * Shows a list of user levels, each with a name and a fee, fetched from the server. onCreate sets
 * the layout and wires the back and "got it" buttons, both of which close the screen. onStart
 * requests the level list while none has been stored yet. The success callback stores the first
 * non-empty result and inflates one row per entry into the linear layout. A 1001 response code
 * hides the list and shows the empty-state text instead.
 */
package com.belrerel.store.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetListTask;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;

public class UserLevelActivity extends BaseActivity {

    private TextView tv_got_it, tv_no_user_level;
    private ImageView image_back;
    private Context context;
    private LinearLayout lay_user_level_list;
    private View user_level_layout;

    private boolean start = false;

    /**
     * Stays null until a response with code 1000 brings a non-empty list; onStart uses null to
     * decide whether to fetch again.
     */
    private ArrayList<LinkedHashTreeMap<String, Object>> userlevel = null;

    private void initview() {
        user_level_layout = findViewById(R.id.user_level_layout);
        image_back = findViewById(R.id.image_back);
        tv_got_it = findViewById(R.id.tv_got_it);
        lay_user_level_list = findViewById(R.id.lay_user_level_list);
        tv_no_user_level = findViewById(R.id.tv_no_user_level);

        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                /**
                 * 默认点击放大动效
                 **/
                ServiceUtils.ButtonClickZoomInAnimation(image_back, 0.85f);
                finish();
            }
        });
        tv_got_it.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
    }

    /**
     * 填充用户等级列表
     */
    public void ScrollViewLayout(Context context, ArrayList<LinkedHashTreeMap<String, Object>> list, LinearLayout ly) {
        // Clearing first makes a second fill replace the rows rather than append duplicates after
        // the old ones.
        ly.removeAllViews();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View v;
        TextView text;
        if (list != null && list.size() != 0) {
            for (int i = 0; i < list.size(); i++) {
                // Inflating with ly as parent but attachToRoot false gives the row ly's layout
                // params while it is added explicitly by addView below.
                v = layoutInflater.inflate(R.layout.view_item_user_level, ly, false);
                text = (TextView) v.findViewById(R.id.user_level_name);
                TextView tv1 = (TextView) v.findViewById(R.id.user_level_yuan);

                // A missing name or fee leaves that TextView at its layout default; any other
                // value is shown through toString, so a numeric fee prints as its number.
                if (list != null && list.get(i).get("name") != null) {
                    text.setText(list.get(i).get("name").toString());
                }
                if (list != null && list.get(i).get("fee") != null) {
                    tv1.setText(list.get(i).get("fee").toString());
                }
                ly.addView(v);
            }
        }
    }

    /**
     * 获取用户等级
     */
    public void getUserLevel(View v) {
        HashMap<String, String> requestMap = new HashMap<String, String>();
        // The shared request parameters are copied first, so the interface key put next overrides
        // any entry of the same name.
        requestMap.putAll(HttpRequest.getRequestParameters());
        requestMap.put("interface", HttpURL.Interface_getLevel);

        String jsonStr = JsonHelper.toJson(requestMap);
        // v is cast to ViewGroup, so callers must pass a ViewGroup; onStart passes the root
        // user_level_layout.
        final PublicGetListTask task = new PublicGetListTask("", context, (ViewGroup) v, jsonStr);
        task.execute(new TaskCallback() {

            public void onSucceed() {
                start = false;

                Log.i("resultString", "----" + task.resultString);
                // Code 1000 fills the list, 1001 switches to the empty-state text, and any other
                // code leaves the views unchanged.
                if (task.code == 1000) {
                    if (task.PUBLIC_LIST != null && task.PUBLIC_LIST.size() != 0) {
                        // only fill the list if it has not been loaded yet
                        if (userlevel == null || userlevel.size() == 0) {
                            userlevel = task.PUBLIC_LIST;
                            ScrollViewLayout(UserLevelActivity.this, userlevel, lay_user_level_list);
                        }
                    }
                } else if (task.code == 1001) {
                    lay_user_level_list.setVisibility(View.GONE);
                    tv_no_user_level.setVisibility(View.VISIBLE);
                }
            }

            public void onFailed() {
                start = false;
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_level);
        // context must be set before onStart runs, because getUserLevel hands it to the task.
        context = this;
        initview();
    }

    @Override
    public void onStart() {
        super.onStart();
        // After a 1001 or failed response userlevel is still null, so every later onStart requests
        // the list again.
        if (userlevel == null){
            getUserLevel(user_level_layout);
        }
    }
}
