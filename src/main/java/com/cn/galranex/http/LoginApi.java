/*
 * Signs a user in by posting account credentials to the login endpoint. paramsMap copies four
 * entries from mParams into the body map under the same names, requestMethod selects "post", and
 * the response text is parsed into a map for mResult; failures are logged and passed to the base
 * handler.
 */
package com.cn.galranex.http;

import android.util.Log;

import com.cn.galranex.constant.PTEReqUrl;
import com.cn.galranex.interfaces.IHandle;
import com.cn.galranex.utils.GsonUtil;
import com.cn.galranex.utils.LogUtil;

import java.util.HashMap;

import okhttp3.Call;

public class LoginApi extends Api implements IHandle {

    private static final String TAG = LoginApi.class.getSimpleName() + ">>>";

    @Override
    protected String requestUrl() {
        LogUtil.printALogI("Blues", "requestUrl-->" + PTEReqUrl.HOST + "/api/auth/login");
        return PTEReqUrl.HOST + "/api/auth/login";
    }

    @Override
    protected <K, V> HashMap<K, V> paramsMap() {
        String account = (String) mParams.get("account");
        String password = (String) mParams.get("password");
        String countryCode = (String) mParams.get("country_code");
        String account_type = (String) mParams.get("account_type");
        HashMap<K, V> params = new HashMap<>();
        params.put(((K) "account"), ((V) account));
        params.put(((K) "password"), ((V) password));
        params.put(((K) "country_code"), ((V) countryCode));
        params.put(((K) "account_type"), ((V) account_type));
        return params;
    }

    @Override
    protected void onRequestFailed(Call call, Exception e) {
        LogUtil.printALogI(TAG, "onFailure: LoginApi fail");
        LogUtil.printALogI(TAG, "LoginApi "+ "请求登录接口失败-->" + e.getLocalizedMessage());
        super.onRequestFailed(call, e);
    }

    @Override
    protected <T> void onRequestSuccess(T response) {
        LogUtil.printALogI(TAG, "onSuccess: LoginApi Success");
        mResult.success(GsonUtil.jsonToMap(response.toString()));
        // The response is parsed a second time here only to log the resulting map.
        Log.d(TAG, "onRequestSuccess: "+GsonUtil.jsonToMap(response.toString()));
    }

    @Override
    protected String requestMethod() {
        return "post";
    }
}
