/*
 * Fetches a static JSON file from a fixed URL under PTEReqUrl.HOST. It passes the parsed map
 * straight to mResult.success, with no envelope. Failures are logged and then passed to the base
 * handler.
 */
package com.cn.galranex.http;

import com.cn.galranex.constant.PTEReqUrl;
import com.cn.galranex.utils.GsonUtil;
import com.cn.galranex.utils.LogUtil;

import okhttp3.Call;

/**
 * 获取静态文件地址
 */
public class GetStaticShareApi extends Api {
    private static final String TAG = GetStaticShareApi.class.getSimpleName() + ">>>";


    @Override
    protected String requestUrl() {
        // The whole query string is a fixed literal, so every call requests the identical URL.
        return PTEReqUrl.HOST + "/static/app/share201909.json?____=1588849850415";
    }

    @Override
    protected void onRequestFailed(Call call, Exception e) {
        LogUtil.printALogI(TAG, "onFailure: GetStaticShareApi fail");
        LogUtil.printALogI(TAG, "GetStaticShareApi" + e.getLocalizedMessage());
        super.onRequestFailed(call, e);
    }

    @Override
    protected <T> void onRequestSuccess(T data) {
        LogUtil.printALogI(TAG, "onResponse 分享地址: " + data);

        // The cast assumes data is the body as a String; a different type throws
        // ClassCastException before mResult is called.
        mResult.success(GsonUtil.jsonToMap((String) data));
    }
}
