/*
 * Fetches a static JSON file from PTEReqUrl.HOST. Unlike the plain pass-through requests, it wraps
 * the parsed JSON in an envelope map before handing it to mResult.success. Failure is logged and
 * then passed to the base class handler.
 */
package com.cn.galranex.http;

import com.cn.galranex.constant.PTEReqUrl;
import com.cn.galranex.utils.GsonUtil;
import com.cn.galranex.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 获取静态文件地址
 */
public class GetPteExamCountryApi extends Api {
    private static final String TAG = GetPteExamCountryApi.class.getSimpleName() + ">>>";


    @Override
    protected String requestUrl() {
        // The query suffix is a fixed literal, so every call asks for exactly the same URL.
        return PTEReqUrl.HOST + "/static/pte_exam_country.json?____=1588849850415";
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
        // The result is built as {"code": 200, "message": parsedJson}. The 200 is set here and not
        // read from the response, so callers see it on every success.
        Map<String, Object> maps = new HashMap<>();
        maps.put("code", 200);
        maps.put("message", GsonUtil.jsonToMap((String) data));
        mResult.success(maps);
    }
}
