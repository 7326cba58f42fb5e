/*
 * Fetches a page of the user's word books, passing the offset from mParams as a query parameter.
 * Failures are logged and then delegated to the base class, and a successful JSON body becomes a
 * map handed to mResult.
 */
package com.cn.galranex.http;

import com.cn.galranex.constant.PTEReqUrl;
import com.cn.galranex.utils.GsonUtil;
import com.cn.galranex.utils.LogUtil;

import okhttp3.Call;

public class GetWordbookListApi extends Api {
    private static final String TAG = GetWordAudioApi.class.getSimpleName() + ">>>";

    @Override
    protected String requestUrl() {
        // The offset must be stored as a String; an Integer value would throw ClassCastException
        // on this cast.
        String initWithOffset = (String) mParams.get("initWithOffset");
        LogUtil.printALogI(TAG, "accept params: " + initWithOffset);
        return PTEReqUrl.HOST + "/api/v3/wordbook/list?offset=" + initWithOffset;
    }

    @Override
    protected void onRequestFailed(Call call, Exception e) {
        LogUtil.printALogI(TAG, "onFailure: GetWordbookListApi fail");
        LogUtil.printALogI(TAG, "GetWordbookListApi" + "接口请求数据失败-->" + e.getLocalizedMessage());
        super.onRequestFailed(call, e);
    }

    @Override
    protected <T> void onRequestSuccess(T response) {
        LogUtil.printALogI(TAG, "onResponse我的练习: " + response);
        mResult.success(GsonUtil.jsonToMap((String) response));
    }
}
