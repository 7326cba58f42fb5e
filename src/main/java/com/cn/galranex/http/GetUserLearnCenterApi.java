/*
 * Loads the user's learning-center data from a fixed URL on PTEReqUrl.HOST. The failure override
 * only adds two log lines before delegating to the base handler, and the success override parses
 * the body into a map for mResult.
 */
package com.cn.galranex.http;

import com.cn.galranex.constant.PTEReqUrl;
import com.cn.galranex.utils.GsonUtil;
import com.cn.galranex.utils.LogUtil;

import okhttp3.Call;

public class GetUserLearnCenterApi extends Api {
    private static final String TAG = GetStaticShareApi.class.getSimpleName() + ">>>";

    @Override
    protected String requestUrl() {
        return PTEReqUrl.HOST + "/api/user/learncenter";
    }

    @Override
    protected void onRequestFailed(Call call, Exception e) {
        LogUtil.printALogI(TAG, "onFailure: GetStaticShareApi fail");
        LogUtil.printALogI(TAG, "GetStaticShareApi" + e.getLocalizedMessage());
        super.onRequestFailed(call, e);
    }

    @Override
    protected <T> void onRequestSuccess(T response) {
        LogUtil.printALogI(TAG, "onResponse 用户学习中心信息" + response);
        // The cast requires the response to arrive as a String; any other type throws
        // ClassCastException here.
        mResult.success(GsonUtil.jsonToMap((String) response));
    }
}
