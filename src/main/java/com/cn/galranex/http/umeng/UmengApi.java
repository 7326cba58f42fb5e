/*
 * Logs each event id and sends it to Umeng's MobclickAgent with the application context.
 */
package com.cn.galranex.http.umeng;

import android.content.Context;

import com.cn.galranex.GalranexApplication;
import com.cn.galranex.utils.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * Sends analytics events to Umeng.
 */
public class UmengApi {
    private static final String TAG = "UmengApi";

    public static void onEvent(String eventId, Map<String, String> map) {
        Context context = GalranexApplication.getContext();
        LogUtil.printALogI(TAG, "onEvent: " + eventId);
        // A null map selects the overload without attributes, so events can be sent with no map at
        // all.
        if (map == null) {
            MobclickAgent.onEvent(context, eventId);
        } else {
            MobclickAgent.onEvent(context, eventId, map);
        }
    }
}
