/*
 * Fetches one recall's details. With no requestMethod or paramsMap override, the id travels only
 * in the query string built by requestUrl, and the reply reaches mResult.success as a map from
 * GsonUtil.jsonToMap.
 */
package com.cn.galranex.http;

import com.cn.galranex.constant.PTEReqUrl;
import com.cn.galranex.utils.GsonUtil;
import com.cn.galranex.utils.LogUtil;

import okhttp3.Call;

public class RecallDetailApi extends Api {
    private static final String TAG = RecallDetailApi.class.getSimpleName() + ">>>";
    @Override
    protected String requestUrl() {
        String recallId = (String) mParams.get("initWithRecallId");
        LogUtil.printALogI(TAG,"receive recall id: " + recallId);
        // Example: id "15" gives HOST + "/api/v3/recall/detail?recall_id=15". The id is appended
        // without URL encoding.
        return PTEReqUrl.HOST + "/api/v3/recall/detail?recall_id="+recallId;
    }

    @Override
    protected <T> void onRequestSuccess(T response) {
        LogUtil.printALogI(TAG,"onResponse: "+response);
        mResult.success(GsonUtil.jsonToMap((String)response));
    }

    @Override
    protected void onRequestFailed(Call call, Exception e) {
        LogUtil.printALogI(TAG+"接口请求数据失败",String.valueOf(e.getLocalizedMessage()));
        super.onRequestFailed(call, e);
    }
}
