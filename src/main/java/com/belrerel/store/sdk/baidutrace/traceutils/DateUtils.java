/*
 * Formats a Unix time in seconds as a date string through DateUtil.
 */
package com.belrerel.store.sdk.baidutrace.traceutils;

import com.belrerel.store.common.util.DateUtil;

import java.util.Date;

/**
 * 轨迹服务的时间工具
 */
public class DateUtils {

    /**
     * Unix 秒数转为 "yyyy-MM-dd HH:mm:ss"
     */
    public static String getDate(int time) {
        // The 1000L widens to long before multiplying; an int product would overflow, e.g.
        // 1,600,000,000 × 1000 is far above Integer.MAX_VALUE.
        return DateUtil.formatTimesTampDate(new Date(time * 1000L));
    }
}
