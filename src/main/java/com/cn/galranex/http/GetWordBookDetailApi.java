/*
 * Loads one word book's details, taking its id from mParams and appending it to the URL path.
 * Errors are logged and forwarded to the base handler; a success body is parsed from JSON into a
 * map and passed to mResult.
 */
package com.cn.galranex.http;

import com.cn.galranex.constant.PTEReqUrl;
import com.cn.galranex.utils.GsonUtil;
import com.cn.galranex.utils.LogUtil;

import okhttp3.Call;

public class GetWordBookDetailApi extends Api {
    private static final String TAG = GetWordAudioApi.class.getSimpleName() + ">>>";

    @Override
    protected String requestUrl() {
        String initWithWordBookId = (String) mParams.get("initWithWordBookId");
        LogUtil.printALogI(TAG, "accept params: " + initWithWordBookId );
        // The id is appended as given, so a missing initWithWordBookId produces a path ending in
        // /detail/null.
        return PTEReqUrl.HOST + "/api/v3/wordbook/detail/" + initWithWordBookId;
    }

    @Override
    protected void onRequestFailed(Call call, Exception e) {
        LogUtil.printALogI(TAG, "onFailure: GetWordBookDetailApi fail");
        LogUtil.printALogI(TAG, "GetWordBookDetailApi" + "接口请求数据失败-->" + e.getLocalizedMessage());
        super.onRequestFailed(call, e);
    }

    @Override
    protected <T> void onRequestSuccess(T response) {
        LogUtil.printALogI(TAG, "onResponse我的练习: " + response);
        mResult.success(GsonUtil.jsonToMap((String) response));
    }
}
