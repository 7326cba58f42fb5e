/*
 * Logs the user out through the /user/logout endpoint on PTEReqUrl.HOST. Failures print a stack
 * trace and a log line before delegating to the base handler; on success the parsed map goes to
 * mResult first, and only then does MobSDKManager.mobSDKPreLogin() run.
 */
package com.cn.galranex.http;

import com.cn.galranex.constant.PTEReqUrl;
import com.cn.galranex.interfaces.IHandle;
import com.cn.galranex.mobsdk.MobSDKManager;
import com.cn.galranex.utils.GsonUtil;
import com.cn.galranex.utils.LogUtil;

import okhttp3.Call;

public class LogoutApi extends Api implements IHandle {

    private static final String TAG = LogoutApi.class.getSimpleName() + ">>>";

    @Override
    protected String requestUrl() {
        return PTEReqUrl.HOST + "/user/logout";
    }

    @Override
    protected void onRequestFailed(Call call, Exception e) {
        e.printStackTrace();
        LogUtil.printALogI(TAG, "LogoutApi"+"接口请求数据失败-->" + e.getLocalizedMessage());
        super.onRequestFailed(call, e);
    }

    @Override
    protected <T> void onRequestSuccess(T response) {
        LogUtil.printALogI(TAG, "LogoutApi onResponse: " + response);
        mResult.success(GsonUtil.jsonToMap(response.toString()));
        MobSDKManager.mobSDKPreLogin();
    }

}
