/*
 * Helper checks for blank strings and for an active network connection.
 */
package com.belrerel.store.sdk.jpush;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 极光推送辅助方法
 */
public class ExampleUtil {

    /**
     * 字符串是否为空（null 或只有空白）
     */
    public static boolean isEmpty(String s) {
        // trim removes all leading and trailing chars up to and including spaces, so "  " counts
        // as empty.
        return s == null || s.trim().length() == 0;
    }

    /**
     * 当前是否有可用的网络连接
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or a missing active network both report not connected.
        NetworkInfo info = conn == null ? null : conn.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
