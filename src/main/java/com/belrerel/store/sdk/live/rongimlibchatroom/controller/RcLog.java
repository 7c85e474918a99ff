/*
 * Thin wrapper that sends debug-level log lines straight to android.util.Log.
 */
package com.belrerel.store.sdk.live.rongimlibchatroom.controller;

import android.util.Log;

/**
 * 聊天室日志
 */
public class RcLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
