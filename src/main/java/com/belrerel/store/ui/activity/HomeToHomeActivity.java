/*
 * Acts as a pass-through screen. Callers store a target in static fields through toActivity or
 * toNewsActivity. onCreate reads those fields, starts either the shop home page or the news detail
 * page, and then finishes itself right away.
 */
package com.belrerel.store.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belrerel.store.constant.ActivityCollector;

public class HomeToHomeActivity extends BaseActivity {
    public static String suid_home = "";
    public static String nid_home = "";       //新闻id

    /**
     * Because the default is "1", onCreate treats any value other than "2" as the shop route.
     */
    public static String from_home = "1";  //跳转目标，"1"为店铺首页，"2"为新闻详情

    public static void toActivity(Context context, String suid) {
        suid_home = suid;
        from_home = "1";
        if (suid_home != null && !suid_home.equals("")){
            ActivityCollector.finishPre();
        }
        Intent intent = new Intent(context, HomeToHomeActivity.class);
        context.startActivity(intent);

    }

    public static void toNewsActivity(Context context, String nid) {
        nid_home = nid;
        from_home = "2";
        if (nid_home != null && !nid_home.equals("")){
            // context is cast to Activity, so toNewsActivity must be given an Activity.
            if (ActivityCollector.isActivityExist((Activity) context)){
                ((Activity) context).finish();
            }
        }
        Intent intent = new Intent(context, HomeToHomeActivity.class);
        context.startActivity(intent);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty or null target id starts nothing, but the activity still finishes.
        if (from_home.equals("2")) {
            if (nid_home != null && !nid_home.equals("")) {
                Intent intent = new Intent(HomeToHomeActivity.this, NewsDetailsPicListActivity.class);
                intent.putExtra("nid", nid_home);
                startActivity(intent);
            }
        } else {
            if (suid_home != null && !suid_home.equals("")) {
                HomeShopActivity.toActivity(this,suid_home);
            }
        }
        // Finishes on every path, so this screen never stays on the back stack.
        finish();
    }

}
