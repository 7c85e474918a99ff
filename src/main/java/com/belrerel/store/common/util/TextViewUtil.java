/*
 * Maps full-width characters in a string to their half-width forms and replaces the two lenticular
 * brackets with ASCII brackets.
 */
package com.belrerel.store.common.util;

/**
 * TextView 文字处理
 */
public class TextViewUtil {

    /**
     * 全角字符转半角、【】转 []，避免 TextView 因全角标点提前换行
     */
    public static String StringFilter(String str) {
        char[] c = str.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == '\u3000') {
                c[i] = ' ';
            } else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
                // Subtracting 0xFEE0 maps U+FF01 to U+FF5E onto ASCII U+0021 to U+007E; for
                // example, full-width A (U+FF21) becomes U+0041.
                c[i] = (char) (c[i] - 0xFEE0);
            } else if (c[i] == '【') {
                c[i] = '[';
            } else if (c[i] == '】') {
                c[i] = ']';
            }
        }
        return new String(c);
    }
}
