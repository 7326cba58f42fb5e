/*
 * Removes a like from a recall by POSTing the id from "initWithRecallId" as recall_id to the
 * unlike endpoint. The reply, parsed by GsonUtil.jsonToMap, goes to mResult.success.
 */
package com.cn.galranex.http;

import com.cn.galranex.constant.PTEReqUrl;
import com.cn.galranex.utils.GsonUtil;
import com.cn.galranex.utils.LogUtil;

import java.util.HashMap;

import okhttp3.Call;

public class RecallUnLikeApi extends Api {
    private static final String TAG = RecallUnLikeApi.class.getSimpleName() + ">>>";
    @Override
    protected <K, V> HashMap<K, V> paramsMap() {
        String recallId = (String) mParams.get("initWithRecallId");
        // The id is logged first, so a missing one appears as "receive recall id: null" and is
        // then sent as a null value.
        LogUtil.printALogI(TAG,"receive recall id: " + recallId);
        HashMap paramsMap = new HashMap<>();
        paramsMap.put("recall_id",recallId);
        return paramsMap;
    }

    @Override
    protected String requestUrl() {
        return PTEReqUrl.HOST + "/api/v3/recall/unlike";
    }

    @Override
    protected <T> void onRequestSuccess(T response) {
        LogUtil.printALogI(TAG,"onResponse: "+response);
        mResult.success(GsonUtil.jsonToMap((String)response));
    }

    @Override
    protected void onRequestFailed(Call call, Exception e) {
        // The log records a null message as "null", and the base handler still runs after it.
        LogUtil.printALogI(TAG+"接口请求数据失败",String.valueOf(e.getLocalizedMessage()));
        super.onRequestFailed(call, e);
    }

    @Override
    protected String requestMethod() {
        return "post";
    }
}
