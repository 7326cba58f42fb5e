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
     * Whether mobile data is switched on, read through the hidden
     * ConnectivityManager.getMobileDataEnabled, or TelephonyManager.isDataEnabled when that is
     * missing. False when it cannot be read.
     */
    public static boolean isMobileEnableReflex(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Method method;
            try {
                method = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
            } catch (NoSuchMethodException e) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                method = TelephonyManager.class.getDeclaredMethod("isDataEnabled");
                method.setAccessible(true);
                return (Boolean) method.invoke(tm);
            }
            method.setAccessible(true);
            return (Boolean) method.invoke(cm);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
