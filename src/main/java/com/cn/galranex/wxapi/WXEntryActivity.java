/*
 * Lets the WeChat SDK dispatch the launching intent to onReq or onResp, then finishes right after,
 * so the activity does not stay on screen. onResp answers the pending PTEGlobal.result only for a
 * sign-in response, with errCode, code, state and PTEGlobal.WxAuthType. It then clears the result,
 * so a second answer finds nothing to reply to.
 */
package com.cn.galranex.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.cn.galranex.constant.PTEGlobal;
import com.cn.galranex.wechat.WeChatLoginManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

/**
 * WeChat opens this activity with its answers. The answer to a sign-in (SendAuth.Resp) goes to the
 * pending Flutter result of doWeChatLogin, once.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, WeChatLoginManager.APP_ID, true).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Other response types, and sign-ins with no pending result, are ignored. errCode is
        // passed on as it is, so a cancelled or denied sign-in still reaches Flutter as a success
        // reply that carries the code.
        if (resp instanceof SendAuth.Resp && PTEGlobal.result != null) {
            HashMap<String, Object> answer = new HashMap<>();
            answer.put("errCode", resp.errCode);
            answer.put("code", ((SendAuth.Resp) resp).code);
            answer.put("state", ((SendAuth.Resp) resp).state);
            answer.put("type", PTEGlobal.WxAuthType);
            PTEGlobal.result.success(answer);
            PTEGlobal.result = null;
        }
    }
}
