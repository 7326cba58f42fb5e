package com.cn.galranex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

/**
 * Network state checks.
 */
public class NetworkUtil {
    /**
     * Whether mobile data is switched on, read through TelephonyManager.isDataEnabled, or the
     * hidden ConnectivityManager.getMobileDataEnabled where that is missing (before API 26).
     * False when it cannot be read.
     */
    public static boolean isMobileEnableReflex(Context context) {
        try {
            Object manager = context.getSystemService(Context.TELEPHONY_SERVICE);
            Method method;
            try {
                method = TelephonyManager.class.getDeclaredMethod("isDataEnabled");
            } catch (NoSuchMethodException e) {
                manager = context.getSystemService(Context.CONNECTIVITY_SERVICE);
                method = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
            }
            method.setAccessible(true);
            return (Boolean) method.invoke(manager);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
