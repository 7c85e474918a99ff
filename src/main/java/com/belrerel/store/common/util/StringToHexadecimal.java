/*
 * Extracts the red, green and blue bytes of a hex color string as integers from 0 to 255.
 */
package com.belrerel.store.common.util;

/**
 * 颜色字符串（#RRGGBB 或 #AARRGGBB）取红、绿、蓝分量
 */
public class StringToHexadecimal {

    public static int parseTakeFirst(String color) {
        return take(color, 0);
    }

    public static int parseTakeSecond(String color) {
        return take(color, 2);
    }

    public static int parseTakeThird(String color) {
        return take(color, 4);
    }

    private static int take(String color, int start) {
        String hex = color.startsWith("#") ? color.substring(1) : color;
        // 带透明度时跳过前两位
        hex = hex.substring(hex.length() - 6);
        return Integer.parseInt(hex.substring(start, start + 2), 16);
    }
}
