/*
 * Lays out receipt text on a 48-unit line by padding with spaces, measuring each string with
 * getWidth (1 per ASCII char, 2 per other char). printTwoData puts keys on the left and values on
 * the right and can append a dash line. printThreeData splits "name$count$price" items into a
 * 30-wide name column, an 8-wide centred count and a 10-wide right-aligned price.
 */
package com.belrerel.store.sdk.bluetoothprinter;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 小票文字排版：按每行字节宽度对齐，英文和数字占 1 个宽度，汉字占 2 个
 */
public class PrintUtils {

    /** 每行字节宽度 */
    private static final int LINE_BYTE_SIZE = 48;

    /** 商品列表中数量列、金额列的宽度，其余为名称列 */
    private static final int COUNT_WIDTH = 8;
    private static final int PRICE_WIDTH = 10;

    /** 商品行的分隔符，如 "奶茶$x2$13.00" */
    private static final String SEPARATOR = "[$]";

    /**
     * 两列数据：键靠左，值靠右，每项一行；放不下时值另起一行靠右
     *
     * @param map      键值对，按插入顺序打印
     * @param withLine 末尾是否加一条分隔线
     */
    public static String printTwoData(LinkedHashMap<String, String> map, boolean withLine) {
        StringBuilder sb = new StringBuilder();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String left = entry.getKey() == null ? "" : entry.getKey();
                String right = entry.getValue() == null ? "" : entry.getValue();
                sb.append(left);
                // Example: key 合计 (width 4) and value 13.00 (width 5) get 48 − 4 − 5 = 39 spaces,
                // so the value ends exactly at column 48.
                int space = LINE_BYTE_SIZE - getWidth(left) - getWidth(right);
                // An empty key never wraps. If the value alone is wider than 48, space goes
                // negative, appendSpace adds nothing and the line just runs long.
                if (space < 1 && left.length() > 0) {
                    sb.append("\n");
                    // After the wrap, the value is right-aligned on its own line.
                    space = LINE_BYTE_SIZE - getWidth(right);
                }
                appendSpace(sb, space);
                sb.append(right).append("\n");
            }
        }
        if (withLine) {
            for (int i = 0; i < LINE_BYTE_SIZE; i++) {
                sb.append("-");
            }
            sb.append("\n");
        }
        return sb.toString();
    }

    /**
     * 三列商品数据：名称靠左，数量居中，金额靠右；每项为 "名称$数量$金额"，
     * 名称过长时单独一行，数量和金额在下一行。不含分隔符的项原样打印一行
     */
    public static String printThreeData(List<String> items) {
        StringBuilder sb = new StringBuilder();
        if (items == null) {
            return "";
        }
        // 48 − 8 − 10 = 30 units for the name column.
        int nameWidth = LINE_BYTE_SIZE - COUNT_WIDTH - PRICE_WIDTH;
        for (String item : items) {
            // The regex [$] matches a literal $. The −1 limit keeps trailing empty parts, so
            // "奶茶$x2$" still yields three parts with an empty price; parts after the third are
            // ignored.
            String[] data = item == null ? new String[0] : item.split(SEPARATOR, -1);
            if (data.length < 3) {
                sb.append(item == null ? "" : item).append("\n");
                continue;
            }
            String name = data[0];
            String count = data[1];
            String price = data[2];
            sb.append(name);
            int nameLen = getWidth(name);
            // A name wider than 30 takes its own line; resetting nameLen to 0 pads the next line
            // across the full name column.
            if (nameLen > nameWidth) {
                sb.append("\n");
                nameLen = 0;
            }
            // Left half of the count's free space is added after the name column. Example: 奶茶
            // (width 4) with x2 (width 2) gives 30 − 4 + (8 − 2)/2 = 29 spaces.
            appendSpace(sb, nameWidth - nameLen + (COUNT_WIDTH - getWidth(count)) / 2);
            sb.append(count);
            // Remaining count space plus the price's free space. With x2 and 13.00 this is 8 − 3 −
            // 2 + 10 − 5 = 8 spaces, so the price ends at column 48.
            appendSpace(sb, COUNT_WIDTH - (COUNT_WIDTH - getWidth(count)) / 2 - getWidth(count)
                    + PRICE_WIDTH - getWidth(price));
            sb.append(price).append("\n");
        }
        return sb.toString();
    }

    /**
     * 打印宽度：ASCII 字符占 1，其余（汉字、全角符号）占 2
     */
    private static int getWidth(String msg) {
        int width = 0;
        for (int i = 0; i < msg.length(); i++) {
            // Any char at or above 0x80 counts 2, whether it is a Chinese character or an accented
            // Latin letter.
            width += msg.charAt(i) < 0x80 ? 1 : 2;
        }
        return width;
    }

    private static void appendSpace(StringBuilder sb, int count) {
        for (int i = 0; i < count; i++) {
            sb.append(" ");
        }
    }
}
