/*
 * Static checks for whether live playback can run: the OS version, and whether a network
 * connection is active.
 */
package com.belrerel.store.sdk.live.mediastreaming.playback.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * 播放器工具方法
 */
public class Utils {

    /**
     * 系统版本是否支持直播播放（与开播页的版本判断一致：API 15 及以上）
     */
    public static boolean isLiveStreamingAvailable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
    }

    /**
     * 当前是否有可用网络
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Returns false when there is no connectivity service, no active network, or the active
        // network is not connected.
        return info != null && info.isConnected();
    }
}
