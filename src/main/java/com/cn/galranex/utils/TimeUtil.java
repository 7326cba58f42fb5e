package com.cn.galranex.utils;

import java.util.Locale;

/**
 * Formats playback times.
 */
public class TimeUtil {
    /**
     * Milliseconds as "mm:ss"; minutes may go past 59 and negative times give "00:00".
     */
    public static String getGapTime(long time) {
        long seconds = Math.max(time, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
