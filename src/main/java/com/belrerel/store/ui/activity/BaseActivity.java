/*
 * Base page that writes itself into Database.currentActivity on both create and resume, so that
 * field holds whichever page was most recently created or resumed.
 */
package com.belrerel.store.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.belrerel.store.constant.Database;

/**
 * 页面基类：记录当前显示的页面
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Database.currentActivity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Database.currentActivity = this;
    }
}
