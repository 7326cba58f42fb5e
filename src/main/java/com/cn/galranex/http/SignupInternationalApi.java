/*
 * Sends the international signup form as a POST to /api/auth/signup on PTEReqUrl.HOST. It extends
 * Api and supplies the URL, the body, the method and the callbacks. paramsMap copies the caller's
 * fields from mParams into the body. The JSON reply is parsed into a map and passed to mResult.
 */
package com.cn.galranex.http;

import com.cn.galranex.constant.PTEReqUrl;
import com.cn.galranex.utils.GsonUtil;
import com.cn.galranex.utils.LogUtil;

import java.util.HashMap;

import okhttp3.Call;

public class SignupInternationalApi extends Api {
    private static final String TAG = SignupInternationalApi.class.getSimpleName() + ">>>";

    @Override
    protected String requestUrl() {
        return PTEReqUrl.HOST + "/api/auth/signup";
    }

    @Override
    protected <K, V> HashMap<K, V> paramsMap() {
        String email = (String) mParams.get("email");
        String country_code = (String) mParams.get("country_code");
        String mobile_number = (String) mParams.get("mobile_number");
        String verification_code = (String) mParams.get("verification_code");
        String password = (String) mParams.get("password");
        // The caller's key is invite_code, and the value is sent under that same key.
        String invitation_code = (String) mParams.get("invite_code");

        // email, country_code, mobile_number and verification_code are always put, even as null
        // values. password and invite_code are added only when they are present, so a caller may
        // leave them out.
        HashMap paramsMap = new HashMap<>();
        paramsMap.put("email", email);
        paramsMap.put("country_code", country_code);
        paramsMap.put("mobile_number", mobile_number);
        paramsMap.put("verification_code", verification_code);
        if (null != password) {
            paramsMap.put("password", password);
        }
        if (null != invitation_code) {
            paramsMap.put("invite_code", invitation_code);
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

    @Override
    protected void onRequestFailed(Call call, Exception e) {
        // Prints the stack trace and logs the message before handing over to the base class
        // handling.
        e.printStackTrace();
        LogUtil.printALogI(TAG, "接口请求数据失败-->" + e.getLocalizedMessage());
        super.onRequestFailed(call, e);
    }

    @Override
    protected <T> void onRequestSuccess(T data) {
        LogUtil.printALogI(TAG, "onResponse: " + data);
        // The response is turned into a String with toString(), parsed as JSON into a map and
        // returned to Flutter. Failures are logged and answered as an error.
        mResult.success(GsonUtil.jsonToMap(data.toString()));
    }
}
