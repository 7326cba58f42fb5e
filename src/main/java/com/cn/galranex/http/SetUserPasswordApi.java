/*
 * Sets the user's password along with a nickname and invite code by POSTing three form fields to
 * the auth endpoint. The reply is parsed by GsonUtil.jsonToMap and passed to mResult.success.
 */
package com.cn.galranex.http;

import com.cn.galranex.constant.PTEReqUrl;
import com.cn.galranex.utils.GsonUtil;
import com.cn.galranex.utils.LogUtil;

import java.util.HashMap;

import okhttp3.Call;

public class SetUserPasswordApi extends Api{
    private static final String TAG = SetUserPasswordApi.class.getSimpleName() + ">>>";
    @Override
    protected String requestUrl() {
        return PTEReqUrl.HOST+"/api/auth/set/user/password";
    }
    /*
     * url: /api/auth/set/user/password
     * */
    @Override
    protected <K, V> HashMap<K, V> paramsMap() {
        String password = (String) mParams.get("password");
        // The nickname sent to the server is taken from the caller's "firstname" key, while
        // password and invite_code keep their key names. Missing entries go out as null values.
        String nickname = (String) mParams.get("firstname");
        String invite_code = (String) mParams.get("invite_code");
        HashMap paramsMap = new HashMap<>();
        paramsMap.put("password",password);
        paramsMap.put("nickname",nickname);
        paramsMap.put("invite_code",invite_code);
        return paramsMap;
    }

    @Override
    protected void onRequestFailed(Call call, Exception e) {
        // Prints the full stack trace as well as the logged message before the base handler runs.
        e.printStackTrace();
        LogUtil.printALogI(TAG,"SetUserPasswordApi接口请求数据失败-->"+e.getLocalizedMessage());
        super.onRequestFailed(call, e);
    }

    @Override
    protected <T> void onRequestSuccess(T response) {
        LogUtil.printALogI(TAG,"SetUserPasswordApi onResponse: "+response);
        // toString is used here instead of a String cast, so a non-String response is still
        // converted, but a null response throws NullPointerException.
        mResult.success(GsonUtil.jsonToMap(response.toString()));
    }

    @Override
    protected String requestMethod() {
        return "post";
    }
}
