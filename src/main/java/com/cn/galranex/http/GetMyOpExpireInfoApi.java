/*
 * Requests one fixed path under PTEReqUrl.HOST with no parameters of its own. On success it
 * converts the response text with GsonUtil.jsonToMap and passes that map to mResult.success.
 */
package com.cn.galranex.http;

import com.cn.galranex.constant.PTEReqUrl;
import com.cn.galranex.utils.GsonUtil;
import com.cn.galranex.utils.LogUtil;

import okhttp3.Call;

public class GetMyOpExpireInfoApi extends Api {
    private static final String TAG = GetMyOpExpireInfoApi.class.getSimpleName() + ">>>";
  

    @Override
    protected String requestUrl() {
        return  PTEReqUrl.HOST +"/api/v3/my_op_expire_info";
    }

    @Override
    protected void onRequestFailed(Call call, Exception e) {
        LogUtil.printALogI(TAG, "onFailure: GetMyOpExpireInfoApi fail");
        LogUtil.printALogI(TAG, "GetMyOpExpireInfoApi"+ e.getLocalizedMessage());
    }

    @Override
    protected <T> void onRequestSuccess(T data) {
        LogUtil.printALogI(TAG, "onResponse我的练习: " + data);
        // The cast assumes the delivered data is the response body as a String; any other type
        // throws ClassCastException here.
        mResult.success(GsonUtil.jsonToMap((String) data));
    }

}
