/*
 * Process-wide mutable statics that screens use to pass data to each other: the current page, user
 * and address maps, cart contents and selection state, paged list data, location, language and
 * theme colors. Every field lives only in these statics, so each returns to the initial value
 * shown here when the process restarts. Any screen may replace or clear a field at any time.
 */
package com.belrerel.store.constant;

import android.app.Activity;
import android.util.SparseArray;

import com.belrerel.store.sdk.bluetoothprinter.PrintInfo;
import com.belrerel.store.ui.bean.CarGoodsData;
import com.belrerel.store.ui.bean.SendGiftData;
import com.google.gson.internal.LinkedHashTreeMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 各页面共用的运行时数据（新装应用时的初始值）
 */
public class Database {
    // 当前显示的页面（BaseActivity 在 onCreate、onResume 时设置）
    public static Activity currentActivity = null;

    // 登录用户信息，未登录时为 null
    public static LinkedHashTreeMap<String, String> USER_MAP = null;
    // 下单时选中的收货地址
    public static LinkedHashTreeMap<String, Object> ADDRESS_MAP = null;
    // 地址列表的选中状态
    public static Map<String, Boolean> isCheckedAddress = new HashMap<String, Boolean>();

    // 购物车
    public static ArrayList<LinkedHashTreeMap<String, Object>> SHOPCAR_LIST = null;
    // 购物车各行的选中状态（1选中，2未选中）
    public static Map<String, String> CAR_CheckedMap = new HashMap<String, String>();
    // 购物车选中行
    public static Map<String, String> SHOPCAR_CheckedID = new HashMap<String, String>();
    // 购物车各商家下商品的选中状态
    public static Map<String, Map<String, String>> MALL_isCheckedMap = new HashMap<String, Map<String, String>>();
    // 速购购物车中选中的商品（按商品位置）
    public static SparseArray<CarGoodsData> selectedList = new SparseArray<CarGoodsData>();

    // 分页列表
    public static ArrayList<LinkedHashTreeMap<String, Object>> ClassData_LIST = null;
    /**
     * These lists start as null rather than empty, so readers must check for null before using
     * them.
     */
    public static ArrayList<LinkedHashTreeMap<String, Object>> GOODS_LIST = null;
    public static ArrayList<LinkedHashTreeMap<String, Object>> ORDER_LIST = null;
    public static ArrayList<LinkedHashTreeMap<String, Object>> PUBLIC_LIST = null;
    public static ArrayList<LinkedHashTreeMap<String, Object>> ProductList_LIST = null;
    public static ArrayList<LinkedHashTreeMap<String, Object>> Distribution_LIST = null;
    public static ArrayList<LinkedHashTreeMap<String, Object>> DistributionRanking_LIST = null;
    public static ArrayList<LinkedHashTreeMap<String, Object>> DistributionRecords_LIST = null;
    public static ArrayList<LinkedHashTreeMap<String, Object>> LiveStreaming_LIST = null;
    public static ArrayList<LinkedHashTreeMap<String, Object>> LiveGift_LIST = null;
    public static ArrayList<LinkedHashTreeMap<String, Object>> LiveUserDetails = null;

    // 领取的礼物
    public static SendGiftData giftinfo = null;
    // 小票打印内容
    public static PrintInfo printInfo = null;

    // 定位（字符串形式，未定位时为空）
    public static String LATITUDE = "";
    /**
     * String form of the location. The doubles below hold it as numbers and stay at 0.0 until a
     * location is set.
     */
    public static String LONGITUDE = "";
    // 当前位置（未定位时为 0）
    public static double CURRENT_LATITUDE = 0.0;
    public static double CURRENT_LONGITUDE = 0.0;
    public static String CURRENT_CITY = "";
    // 鹰眼轨迹的 entity 名称
    public static String EntityName = "";

    // 系统语言（CN、TW、UK、US）
    public static String LANGUAGE = "";
    // 供应商版本类型
    public static int version_type = 1;
    // 微信登录状态
    public static int IS_WEIXIN_LOGIN = 0;
    // 是否开启语音提醒
    public static boolean IS_VOICE_AVAIABLE = true;
    // 是否自动接单
    public static boolean AUTOacceptOrder = false;

    // 主色调
    public static String color_maintone = "#E4393C";
    /**
     * Same color as color_maintone in ARGB int form. StringToHexadecimal on "#E4393C" gives 228,
     * 57 and 60, which match the low three bytes 0xE4, 0x39 and 0x3C.
     */
    public static int colorvalue_default_maintone = 0xFFE4393C;
    public static int colorvalue_secondarycolor = 0xFFFF9900;
    public static int colorvalue_white = 0xFFFFFFFF;
    public static int colorvalue_black = 0xFF000000;
    /**
     * The 0xFF alpha byte in each of these values makes them fully opaque.
     */
    public static int colorvalue_background_main = 0xFFF5F5F5;
    public static int colorvalue_font_main = 0xFF333333;
    public static int colorvalue_font_main2 = 0xFF666666;
    public static int colorvalue_font_auxiliary = 0xFF999999;
}
