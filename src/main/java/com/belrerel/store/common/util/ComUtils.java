/*
 * Generates random letter-digit strings and bounded random integers, both drawn from one shared
 * Random instance.
 */
package com.belrerel.store.common.util;

import java.util.Random;

/**
 * 随机数工具
 */
public class ComUtils {
    private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final Random RANDOM = new Random();

    /**
     * 长度为 length 的随机字母数字串
     */
    public static String randomStr(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * min 到 max 之间（含两端）的随机整数
     */
    public static int randomNum(int min, int max) {
        // The range is inclusive: randomNum(3, 5) calls nextInt(3), which gives 0 to 2, so results
        // run from 3 to 5. If max is below min, the bound is not positive and nextInt throws.
        return min + RANDOM.nextInt(max - min + 1);
    }
}
