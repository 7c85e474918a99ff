/*
 * Keeps a static reference to one earlier store home page so that a later page can close it.
 */
package com.belrerel.store.constant;

import android.app.Activity;

/**
 * 记录打开的页面
 */
public class ActivityCollector {
    // 上一个店铺首页
    public static Activity activityPre = null;

    /**
     * 关闭上一个店铺首页
     */
    public static void finishPre() {
        if (isActivityExist(activityPre)) {
            activityPre.finish();
        }
        // Cleared even when the page was already gone, so no stale page is kept.
        activityPre = null;
    }

    /**
     * 页面是否还在（未关闭、未销毁）
     */
    public static boolean isActivityExist(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
