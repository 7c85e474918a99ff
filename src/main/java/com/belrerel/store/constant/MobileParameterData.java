/*
 * Collects device brand, model, OS release, API level, screen size in pixels and the app version
 * into one JSONObject.
 */
package com.belrerel.store.constant;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机信息（登录、注册时上传）
 */
public class MobileParameterData {

    /**
     * 品牌、型号、系统版本、屏幕分辨率、应用版本
     */
    public static JSONObject getMobileDataInfo(Context context) {
        JSONObject info = new JSONObject();
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            info.put("brand", Build.BRAND);
            info.put("model", Build.MODEL);
            info.put("system", "Android " + Build.VERSION.RELEASE);
            info.put("sdk", Build.VERSION.SDK_INT);
            // Width comes first, for example "1080*1920", in the pixels of the current
            // orientation.
            info.put("screen", dm.widthPixels + "*" + dm.heightPixels);
            // Taken from Constant rather than from the installed package info.
            info.put("version", Constant.VERSIONNAME);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }
}
