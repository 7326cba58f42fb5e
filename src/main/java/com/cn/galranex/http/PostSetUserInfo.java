/*
 * Sends user info as a raw JSON body: jsonStr returns the caller's prebuilt string from mParams
 * and requestMethod selects "post_json", so no paramsMap override is needed here. The reply is
 * parsed with GsonUtil.jsonToMap and passed to mResult.success.
 */
package com.cn.galranex.http;

import com.cn.galranex.constant.PTEReqUrl;
import com.cn.galranex.utils.GsonUtil;
import com.cn.galranex.utils.LogUtil;

import okhttp3.Call;

public class PostSetUserInfo extends Api {
    private static final String TAG = PostQuestionMeetApi.class.getSimpleName() + ">>>";
    @Override
    protected String requestUrl() {
        LogUtil.printALogI(TAG, "打印参数"+mParams.toString());
        return PTEReqUrl.HOST + "/api/learncenter/set/user/info";
    }

    @Override
    protected String jsonStr() {
        // The string is passed through unchanged, and a missing "jsonStr" entry returns null.
        return (String) mParams.get("jsonStr");
    }

    @Override
    protected void onRequestFailed(Call call, Exception e) {
        LogUtil.printALogI(TAG+"接口请求数据失败", String.valueOf(e.getLocalizedMessage()));
        super.onRequestFailed(call, e);
    }

    @Override
    protected <T> void onRequestSuccess(T response) {
        LogUtil.printALogI(TAG,"onResponse: "+response);
        mResult.success(GsonUtil.jsonToMap((String)response));
    }

    @Override
    protected String requestMethod() {
        return "post_json";
    }
}
