/*
 * Holds app-wide constants plus mutable static flags that screens set and read to share state.
 */
package com.belrerel.store.constant;

import java.text.DecimalFormat;

/**
 * 全局常量
 */
public class Constant {
    // 本包的店铺id（R 包名 store1318）
    public static final int UID = 1318;
    // 版本名、版本号
    public static final String VERSIONNAME = "1.0.0";
    /**
     * VERSIONNAME is also the version that MobileParameterData reports.
     */
    public static final int VERSIONCODE = 1;
    // 作为任务的提示文字传入时，显示无背景的进度条，不显示文字
    public static final String SHOW_PROGRESSBAR = "SHOW_PROGRESSBAR";
    // 金额格式，保留两位小数
    public static final DecimalFormat decimalFormat = new DecimalFormat("0.00");

    // 微信支付的 appid 和 key，由支付接口返回后写入
    public static String APP_ID = "";
    public static String API_KEY = "";

    // 首页是否在前台
    public static boolean isForeground = false;
    // 快递员是否已提交个人资料
    public static boolean IS_PERSONALINFO_SUBMIT = false;
    // 快递订单各标签是否已刷新（可抢、待取货、待配送、已完成）
    public static boolean EXPRESS_IS_AVAILABLE_ORDER_REFRESH = false;
    public static boolean EXPRESS_IS_GET_ORDER_REFRESH = false;
    public static boolean EXPRESS_IS_DELIVER_ORDER_REFRESH = false;
    public static boolean EXPRESS_IS_COMPLETE_ORDER_REFRESH = false;
}
