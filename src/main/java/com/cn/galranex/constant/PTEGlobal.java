package com.cn.galranex.constant;

import io.flutter.plugin.common.MethodChannel;

/**
 * State shared by the channel handlers, the splash and the one-click login flow.
 */
public class PTEGlobal {
    /** The pending Flutter result of a login flow, answered once and then cleared. */
    public static MethodChannel.Result result;
    public static String currentLanguage = "";
    public static String currentSite = "";
    public static String targetPage = "";
    public static String targetParams = "";
    public static boolean loginState = false;
    public static boolean isPreLogin = false;
    public static String WxAuthType = "";
}
