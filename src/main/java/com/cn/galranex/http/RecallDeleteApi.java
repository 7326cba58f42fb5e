/*
 * Deletes one recall by sending the id held under "initWithRecallId" as the recall_id parameter
 * with the "delete" method. The reply is converted with GsonUtil.jsonToMap and passed to
 * mResult.success.
 */
package com.cn.galranex.http;

import com.cn.galranex.constant.PTEReqUrl;
import com.cn.galranex.utils.GsonUtil;
import com.cn.galranex.utils.LogUtil;

import java.util.HashMap;

import okhttp3.Call;

public class RecallDeleteApi extends Api {
    private static final String TAG = RecallDeleteApi.class.getSimpleName() + ">>>";
    @Override
    protected <K, V> HashMap<K, V> paramsMap() {
        String recallId = (String) mParams.get("initWithRecallId");
        // The id is logged before use, so a missing one shows up as "receive recall id: null".
        LogUtil.printALogI(TAG,"receive recall id: " + recallId);
        HashMap paramsMap = new HashMap<>();
        paramsMap.put("recall_id",recallId);
        return paramsMap;
    }

    @Override
    protected String requestUrl() {
        return PTEReqUrl.HOST + "/api/v3/recall/delete";
    }

    @Override
    protected <T> void onRequestSuccess(T response) {
        LogUtil.printALogI(TAG,"onResponse: "+response);
        mResult.success(GsonUtil.jsonToMap((String)response));
    }

    @Override
    protected void onRequestFailed(Call call, Exception e) {
        // After logging, the base handler is still called so that its own failure handling runs.
        LogUtil.printALogI(TAG+"接口请求数据失败",String.valueOf(e.getLocalizedMessage()));
        super.onRequestFailed(call, e);
    }

    @Override
    protected String requestMethod() {
        return "delete";
    }
}
