/*
 * Formats a millisecond count as a clock string for playback time labels.
 */
package com.belrerel.store.sdk.ksyunplayer;

import java.util.Locale;

/**
 * 播放时间文字
 */
public final class Strings {

    private Strings() {
    }

    /**
     * 毫秒转成 "分:秒"，满一小时为 "时:分:秒"；负数按 0 算
     */
    public static String stringForTime(int timeMs) {
        // Integer division drops the milliseconds. For example, 3,725,000 ms gives 3725 s and
        // prints "1:02:05", while 65,000 ms prints "01:05". Locale.US keeps the digits ASCII.
        int totalSeconds = Math.max(timeMs, 0) / 1000;
        int hours = totalSeconds / 3600;
        int minutes = totalSeconds / 60 % 60;
        int seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
