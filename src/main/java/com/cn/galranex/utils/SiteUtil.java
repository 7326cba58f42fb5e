package com.cn.galranex.utils;

import android.text.TextUtils;

import com.cn.galranex.constant.PTEReqUrl;

/**
 * Maps a site to its API host. The system property "pte.host", when set, is the host of every
 * site, so runs and tests can point the app at this machine.
 */
public class SiteUtil {

    public static void changeHost(String site) {
        String host = System.getProperty("pte.host");
        if (TextUtils.isEmpty(host)) {
            switch (site == null ? "" : site) {
                case "cn":
                    host = "https://example.cn";
                    break;
                case "au":
                    host = "https://example.com.au";
                    break;
                default:
                    host = "https://example.com";
            }
        }
        PTEReqUrl.HOST = host;
        PTEReqUrl.MobSDK_Login = host + "/api/auth/mobsdk_login";
    }
}
