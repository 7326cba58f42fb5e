/*
 * Registers the app id with the WeChat API under the application context and sends an
 * authorization request for the user-info scope. The state set below comes back in the answer,
 * which WXEntryActivity passes on to Flutter.
 */
package com.cn.galranex.wechat;

import com.cn.galranex.GalranexApplication;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Starts a WeChat sign-in.
 */
public class WeChatLoginManager {
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    public static void doWeChatLogin() {
        IWXAPI api = WXAPIFactory.createWXAPI(GalranexApplication.getContext(), APP_ID, true);
        api.registerApp(APP_ID);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "galranex_wechat_login";
        api.sendReq(req);
    }
}
