package com.cn.galranex.constant;

import com.cn.galranex.utils.SiteUtil;

/**
 * Request hosts. Both fields are set by SiteUtil.changeHost, first for the default site.
 */
public class PTEReqUrl {
    public static String HOST;
    /** The one-click login URL on HOST. */
    public static String MobSDK_Login;

    static {
        SiteUtil.changeHost(PTEGlobal.currentSite);
    }
}
