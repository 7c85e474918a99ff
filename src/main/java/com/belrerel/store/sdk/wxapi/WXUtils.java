/*
 * Asks the WeChat SDK handle whether WeChat is installed, shows a short toast asking the user to
 * check for the WeChat client if it is not, and returns the result.
 */
package com.belrerel.store.sdk.wxapi;

import android.content.Context;

import com.belrerel.store.common.util.ToastUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;

public class WXUtils {
    /**
     * Holds the result of the most recent check; each call overwrites it.
     */
    private static boolean sIsWXAppInstalledAndSupported = false;
    public static boolean isWXAppInstalledAndSupported(Context context, IWXAPI msgApi) {
        sIsWXAppInstalledAndSupported = msgApi.isWXAppInstalled();
        if (!sIsWXAppInstalledAndSupported) {
            ToastUtil.showShortToast(context, "微信客户端未安装，请确认");
        }
        return sIsWXAppInstalledAndSupported;
    }
}
