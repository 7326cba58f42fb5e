/*
 * Posts a phone number and its verification code to /api/auth/signup/verification/code. The
 * caller's camelCase keys are renamed to the server's snake_case fields. The JSON reply is passed
 * to mResult as a map.
 */
package com.cn.galranex.http;

import com.cn.galranex.constant.PTEReqUrl;
import com.cn.galranex.utils.GsonUtil;
import com.cn.galranex.utils.LogUtil;

import java.util.HashMap;

import okhttp3.Call;

public class SignupVerificationCodeApi extends Api {
    private static final String TAG = SignupVerificationCodeApi.class.getSimpleName() + ">>>";

    @Override
    protected String requestUrl() {
        return PTEReqUrl.HOST + "/api/auth/signup/verification/code";
    }

    @Override
    protected <K, V> HashMap<K, V> paramsMap() {
        String initWithCountryCode = (String) mParams.get("initWithCountryCode");
        String mobileNumber = (String) mParams.get("mobileNumber");
        String verificationCode = (String) mParams.get("verificationCode");

        // Maps initWithCountryCode to country_code, mobileNumber to mobile_number and
        // verificationCode to verification_code. A missing value is still put, as null.
        HashMap paramsMap = new HashMap<>();
        paramsMap.put("country_code", initWithCountryCode);
        paramsMap.put("mobile_number", mobileNumber);
        paramsMap.put("verification_code", verificationCode);
        // is_wechat_signup is optional and may be of any type, since String.valueOf turns it into
        // text. For example, a Boolean true is sent as "true".
        if (mParams.get("is_wechat_signup") != null) {
            paramsMap.put("is_wechat_signup", String.valueOf(mParams.get("is_wechat_signup")));
        }
        return paramsMap;
    }

    /**
     * 请求方式
     *
     * @return GET/POST/UPLOAD
     */
    @Override
    protected String requestMethod() {
        return "post";
    }

    /**
     * Failure is logged and answered to mResult as an error.
     */
    @Override
    protected void onRequestFailed(Call call, Exception e) {
        e.printStackTrace();
        LogUtil.printALogI(TAG, "SignupVerificationCodeApi接口请求数据失败-->" + e.getLocalizedMessage());
        super.onRequestFailed(call, e);
    }

    @Override
    protected <T> void onRequestSuccess(T data) {
        LogUtil.printALogI(TAG, "SignupVerificationCodeApi onResponse: " + data);
        // Turns data into text with toString() before parsing, so a body that is not a String is
        // also accepted here.
        mResult.success(GsonUtil.jsonToMap(data.toString()));
    }
}
