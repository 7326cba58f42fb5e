package com.cn.galranex.utils;

import android.util.Log;

/**
 * Writes the app's log lines to logcat.
 */
public class LogUtil {
    private static final String TAG = "LogUtil";

    public static void printALogI(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void printALogE(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * Error line under the default "LogUtil" tag.
     */
    public static void printALogE(String msg) {
        Log.e(TAG, msg);
    }
}
