/*
 * Builds plain-text receipt layouts for a fixed-width printer line by padding with spaces. Widths
 * are measured in GB2312 bytes, so a Chinese character counts as two columns and ASCII as one.
 * Helpers measure byte widths and the largest or smallest width in a column. The public methods
 * turn those widths and lineByteSize into gap counts. Every public method first clears and then
 * refills the one shared static StringBuffer, so each call discards the text built by the previous
 * call. Menu rows are split on "$", and rows without it are repeated to draw a divider line.
 */
package com.belrerel.store.sdk.bluetoothprinter;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TextFormatUtil {
    /**
     * Used inside a regex character class "[$]", so the dollar sign is matched literally rather
     * than as an end-of-line anchor.
     */
    private static final String SEPARATOR = "$";

    /**
     * Printable bytes per line; every padding formula below assumes this width.
     */
    private static final int DEFAULT_LINE_BYTE_SIZE = 48;

    private static int lineByteSize = DEFAULT_LINE_BYTE_SIZE;

    /**
     * Shared by all public methods; each method empties it before appending and returns a String
     * snapshot of it.
     */
    private static StringBuffer sb = new StringBuffer();

    /**
     * Returns the GB2312 byte count, e.g. "商品" gives 4 and "12.5" gives 4; null is measured as the
     * 4-byte text "null", which is what string concatenation prints for it.
     */
    private static int getBytesLength(String msg) {
        if (msg != null) {
            return msg.getBytes(Charset.forName("GB2312")).length;
        } else {
            return "null".getBytes(Charset.forName("GB2312")).length;
        }
    }

    /**
     * Returns 0 for an empty array; calls toString on each element, so elements must be non-null.
     */
    private static int getMaxLength(Object[] msgBody) {
        int length = 0;
        for (Object aMsgBody : msgBody) {
            int leg = getBytesLength(aMsgBody.toString());
            length = leg > length ? leg : length;
        }
        return length;
    }

    /**
     * Seeds the minimum with the first element's width so the starting 0 never wins; an empty
     * array returns 0.
     */
    private static int getMinLength(Object[] msgBody) {
        int length = 0;
        for (int i = 0; i < msgBody.length; i++) {
            if (i == 0) {
                length = getBytesLength(msgBody[i].toString());
            }
            int leg = getBytesLength(msgBody[i].toString());
            length = leg < length ? leg : length;
        }
        return length;
    }

    /**
     * Widths are taken only from entries whose key and value are both non-empty, but the second
     * loop prints every entry.
     */
    public static String printLRMiddleMsg(LinkedHashMap<String, String> map) {

        sb.delete(0, sb.length());
        List values = new ArrayList();
        List keys = new ArrayList();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry != null) {
                if (entry.getKey() != null && entry.getKey().length() != 0) {
                    if (entry.getValue() != null && entry.getValue().length() != 0) {
                        values.add(entry.getValue());
                        keys.add(entry.getKey());
                    }
                }
            }
        }

        int keyMaxLen = getMaxLength(keys.toArray());
        int valueMaxLen = getMaxLength(values.toArray());
        // Example: longest key 5 bytes and longest value 5 bytes give mid = 48 - 5 - 5 - 1 = 37.
        int mid = lineByteSize - keyMaxLen - valueMaxLen - getBytesLength(":");
        for (Map.Entry<String, String> entry : map.entrySet()) {
            sb.append(entry.getKey() + "：");
            // Half the gap, plus the key's shortfall from the longest key; with mid 37, a 5-byte
            // key gets (37 + 5 - 5 + 1) / 2 = 19 spaces.
            for (int i = 0; i < (mid + keyMaxLen - getBytesLength(entry.getKey())
                    + 1) / 2; i++) {
                sb.append(" ".toString());
            }
            sb.append(entry.getValue() + "\n");
        }
        return sb.toString();
    }

    /**
     * Rows that contain the separator are read as name$quantity$amount, and each needs at least
     * three fields because index 2 is read. Other rows become divider lines.
     */
    public static String printMenuMSG(List<String> list) {
        sb.delete(0, sb.length());
        List names = new ArrayList();
        List amount = new ArrayList();
        for (String string : list) {
            if (!string.contains(SEPARATOR)) {
                continue;
            }
            String[] strings = string.split("[" + SEPARATOR + "]");
            if (strings != null && strings.length != 0) {
                names.add(strings[0]);
                amount.add(strings[2]);
            }
        }
        int maxName = getMaxLength(names.toArray());
        int minName = getMinLength(names.toArray());
        int maxAmount = getMaxLength(amount.toArray());
        // "金额\n" measures 5 bytes, so the amount column is never narrower than its header.
        maxAmount = getBytesLength("金额\n") > maxAmount ? getBytesLength("金额\n") : maxAmount;
        sb.append("商品");
        // Example: maxName 8 and maxAmount 6 give firstMid 4 and secondMid (48 - 8 - 6 - 4) / 2 =
        // 15, so 9 spaces precede the quantity header.
        int firstMid = (maxName - getBytesLength("商品"));
        int secondMid = (lineByteSize - maxName - maxAmount - getBytesLength("数量")) / 2;
        for (int i = 0; i < (firstMid + secondMid) / 2; i++) {
            sb.append(" ");
        }
        sb.append("数量");
        firstMid = (maxAmount - getBytesLength("金额\n"));
        for (int i = 0; i < (firstMid + secondMid - 1) / 2; i++) {
            sb.append(" ");
        }
        sb.append("金额\n");
        for (String str : list) {
            if (!str.contains(SEPARATOR)) {
                // Repeats the row to fill the line minus one byte; a "-" row becomes 47 dashes.
                for (int i = 0; i < lineByteSize / getBytesLength(str) - getBytesLength("\n"); i++) {
                    sb.append(str);
                }
                sb.append("\n");
                continue;
            }
            String[] msg = str.split("[" + SEPARATOR + "]");
            if (msg != null && msg.length != 0) {
                sb.append(msg[0]);
                int len1 = 0;
                int len2 = 0;
                // Only the longest name (len1) and the shortest name (len2) get a correction;
                // names of other widths keep 0 for both.
                len1 = maxName == getBytesLength(msg[0]) ? (maxName - minName) / 2 - 1 : len1;
                len2 = minName == getBytesLength(msg[0]) ? (maxName - minName) / 2 + 1 : len2;

                for (int i = 0; i < (maxName - getBytesLength(msg[0]) - len1 + len2 + secondMid
                        + (getBytesLength("数量") - getBytesLength(msg[1])) / 2 - 2) / 2; i++) {
                    sb.append(" ");
                }
                sb.append(msg[1]);
                for (int i = 0; i < (getBytesLength("数量") + secondMid + 1 - getBytesLength(msg[1])
                        + maxAmount - getBytesLength(msg[2])) / 2; i++) {
                    sb.append(" ");
                }
                sb.append(msg[2] + "\n");
            }
        }
        return sb.toString();
    }

    /**
     * Rows are name$quantity$unitPrice$amount. The name goes on its own line after ">", and the
     * other three fields go on an indented line below it, so column widths come from fields 1 and
     * 3.
     */
    public static String printMenuMSGLine(List<String> list) {
        sb.delete(0, sb.length());
        List names = new ArrayList();
        List amount = new ArrayList();
        for (String string : list) {
            if (!string.contains(SEPARATOR)) {
                continue;
            }
            String[] strings = string.split("[" + SEPARATOR + "]");

            if (strings != null && strings.length != 0) {
                names.add(strings[1]);
                amount.add(strings[3]);
            }
        }
        int maxName = getMaxLength(names.toArray());
        int maxAmount = getMaxLength(amount.toArray());
        maxAmount = getBytesLength("金额\n") > maxAmount ? getBytesLength("金额\n") : maxAmount;
        sb.append("商品\n");
        for (int i = 0; i < 4; i++) {
            sb.append(" ");
        }
        sb.append("数量");
        int firstMid = (maxName - getBytesLength("数量"));
        // The extra 8 bytes allow for the indentation before the quantity column.
        int secondMid = (lineByteSize - 8 - maxName - maxAmount - getBytesLength("单价")) / 2;
        for (int i = 0; i < (firstMid + secondMid + 2) / 2; i++) {
            sb.append(" ");
        }
        sb.append("单价");
        firstMid = (maxAmount - getBytesLength("金额\n"));
        for (int i = 0; i < (firstMid + secondMid - 1) / 2; i++) {
            sb.append(" ");
        }
        sb.append("金额\n");
        for (String str : list) {
            if (!str.contains(SEPARATOR)) {
                for (int i = 0; i < lineByteSize / getBytesLength(str) - getBytesLength("\n"); i++) {
                    sb.append(str);
                }
                sb.append("\n");
                continue;
            }
            String[] msg = str.split("[" + SEPARATOR + "]");
            if (msg != null && msg.length != 0) {
                sb.append(">" + msg[0] + "\n");
                for (int i = 0; i < 5; i++) {
                    sb.append(" ");
                }
                sb.append(msg[1]);
                int len1 = 0;

                // Short prices (at most 6 bytes) get one more byte of offset in the gap before
                // them.
                len1 = getBytesLength(msg[2]) <= 6 ? 3 : 2;

                for (int i = 0; i < (maxName - getBytesLength(msg[1]) + secondMid
                        + (getBytesLength("单价") - getBytesLength(msg[2])) / 2 + len1) / 2; i++) {
                    sb.append(" ");
                }
                sb.append(msg[2]);
                for (int i = 0; i < (getBytesLength("单价") + secondMid + 1 - getBytesLength(msg[2])
                        + maxAmount - getBytesLength(msg[3]) - 2) / 2; i++) {
                    sb.append(" ");
                }
                sb.append(msg[3] + "\n");
            }
        }
        return sb.toString();
    }

    /**
     * Starts every value at byte 12 (48 / 4); a key of 12 or more bytes gets no padding, and its
     * value follows it directly.
     */
    public static String printMiddleMsg(LinkedHashMap<String, String> map) {
        sb.delete(0, sb.length());

        int mid = lineByteSize / 4;
        for (Map.Entry<String, String> entry : map.entrySet()) {
            sb.append(entry.getKey());
            for (int i = 0; i < mid - getBytesLength(entry.getKey()); i++) {
                sb.append(" ".toString());
            }
            sb.append(entry.getValue() + "\n");
        }
        return sb.toString();
    }

    /**
     * Left pairs are right-aligned on their keys. The i-th right pair is joined to the i-th left
     * row in insertion order. Right pairs beyond the left count are never printed, and left rows
     * beyond the right count have no right part.
     */
    public static String printSymmetryMSG(LinkedHashMap<String, String> outLeft, LinkedHashMap<String, String> inRight) {
        sb.delete(0, sb.length());

        int keyLen = getMaxLength(outLeft.keySet().toArray());
        int valueLen = getMaxLength(inRight.values().toArray());
        Object[] inLeftKeys = inRight.keySet().toArray();
        int i = 0;
        for (Map.Entry<String, String> entry : outLeft.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            for (int j = 0; j < (keyLen - getBytesLength(key)); j++) {
                sb.append(" ");
            }
            String sourceStr = key + "：" + value;
            sb.append(sourceStr);
            if (i <= inLeftKeys.length - 1) {
                // Uses keyLen instead of this key's width because the key was already left-padded
                // up to keyLen.
                int sourceLen = keyLen + getBytesLength("：" + value);
                String inLeftKey = inLeftKeys[i] + "：";
                int inLeftKeyLen = getBytesLength(inLeftKey) + valueLen;
                String inRightValue = inRight.get(inLeftKeys[i]);
                // The gap is sized against the longest right value, so the widest value ends
                // exactly at byte 48.
                for (int k = 0; k < (lineByteSize - sourceLen - inLeftKeyLen); k++) {
                    sb.append(" ");
                }
                sb.append(inLeftKey + inRightValue);
                i++;
            }
            sb.append("\n");
        }
        return sb.toString();
    }

    /**
     * Centres the text: an 8-byte title gets (48 - 8) / 2 = 20 leading spaces, and a title of 48
     * bytes or more gets none.
     */
    public static String printTitle(String msg) {
        sb.delete(0, sb.length());
        for (int i = 0; i < (lineByteSize - getBytesLength(msg)) / 2; i++) {
            sb.append(" ");
        }
        sb.append(msg);
        sb.append("\n");
        return sb.toString();
    }

}
