/*
 * Requests a mobile verification for authentication by posting a country code and phone number to
 * /api/auth/mobile/verification. paramsMap renames the mParams keys initWithCountryCode and
 * mobileNumber to country and number, requestMethod selects "post", and the success body is parsed
 * into a map for mResult, while failures are logged and delegated.
 */
package com.cn.galranex.http;

import com.cn.galranex.constant.PTEReqUrl;
import com.cn.galranex.utils.GsonUtil;
import com.cn.galranex.utils.LogUtil;

import java.util.HashMap;

import okhttp3.Call;

public class MobileAuthVerificationApi extends Api {

    private static final String TAG = MobileVerificationApi.class.getSimpleName() + ">>>";

    @Override
    protected String requestUrl() {
        return PTEReqUrl.HOST + "/api/auth/mobile/verification";
    }

    @Override
    protected <K, V> HashMap<K, V> paramsMap() {
        String country = (String) mParams.get("initWithCountryCode");
        String number = (String) mParams.get("mobileNumber");
        HashMap<K, V> params = new HashMap<>();
        params.put(((K) "country"), ((V) country));
        // Missing inputs are not rejected here; they are sent as null values.
        params.put(((K) "number"), ((V) number));
        return params;
    }

    @Override
    protected void onRequestFailed(Call call, Exception e) {
        e.printStackTrace();
        LogUtil.printALogI(TAG, "MobileVerificationApi"+"接口请求数据失败-->" + e.getLocalizedMessage());
        super.onRequestFailed(call, e);
    }

    @Override
    protected <T> void onRequestSuccess(T response) {
        LogUtil.printALogI(TAG, "FeedbackApi onResponse: " + response);
        mResult.success(GsonUtil.jsonToMap(response.toString()));
    }

    @Override
    protected String requestMethod() {
        return "post";
    }
}
