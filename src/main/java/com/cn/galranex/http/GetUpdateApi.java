/*
 * Asks the server whether an Android app update is available, using a fixed URL with no
 * parameters. Failures are logged and then passed to the base handler, and a success body is
 * parsed from JSON into a map for mResult.
 */
package com.cn.galranex.http;

import com.cn.galranex.constant.PTEReqUrl;
import com.cn.galranex.utils.GsonUtil;
import com.cn.galranex.utils.LogUtil;

import okhttp3.Call;

public class GetUpdateApi extends Api {
    private static final String TAG = GetUpdateApi.class.getSimpleName() + ">>>";

    @Override
    protected String requestUrl() {
        return PTEReqUrl.HOST + "/api/v3/check_android_app_update";
    }

    @Override
    protected void onRequestFailed(Call call, Exception e) {
        LogUtil.printALogI(TAG, "接口请求数据失败" + e.getLocalizedMessage());
        super.onRequestFailed(call, e);
    }

    @Override
    protected <T> void onRequestSuccess(T response) {
        LogUtil.printALogI(TAG, "onResponse: " + response);
        mResult.success(GsonUtil.jsonToMap((String) response));
    }
}
