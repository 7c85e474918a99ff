/*
 * Fragment-capable counterpart of BaseActivity: it records itself in Database.currentActivity on
 * create and on resume, and exposes finishSelf as a public wrapper around finish().
 */
package com.belrerel.store.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.belrerel.store.constant.Database;

/**
 * 含 Fragment 的页面基类：记录当前显示的页面
 */
public class BaseFragmentActivity extends FragmentActivity {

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

    /**
     * 关闭本页面
     */
    public void finishSelf() {
        finish();
    }
}
