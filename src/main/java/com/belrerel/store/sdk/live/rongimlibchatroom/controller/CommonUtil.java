/*
 * Converts dp to whole pixels using the system display density, rounding to nearest; for example,
 * 3 dp at density 1.5 is 4.5 plus 0.5, which truncates to 5.
 */
package com.belrerel.store.sdk.live.rongimlibchatroom.controller;

import android.content.res.Resources;

/**
 * 聊天室公用方法
 */
public class CommonUtil {

    /**
     * dp 转 px（按系统屏幕密度）
     */
    public static int dip2px(int dp) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
