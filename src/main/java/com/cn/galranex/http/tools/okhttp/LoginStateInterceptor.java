/*
 * Recovers from a rejected session by logging in again and retrying the request once. For any
 * request whose URL does not contain "login", intercept proceeds normally, and on a 401 reads the
 * saved account, password and country code. It posts these as a form to the login endpoint through
 * the shared OkHttpClientManager client, and if that succeeds proceeds the original request a
 * second time. If the login fails, the call is cancelled and the login response is returned
 * instead. intercept is synchronized, so concurrent recoveries on one instance run one after
 * another.
 */
package com.cn.galranex.http.tools.okhttp;

import android.util.Base64;

import com.cn.galranex.constant.PTEReqUrl;
import com.cn.galranex.utils.ActivityManagerUtil;
import com.cn.galranex.utils.LogUtil;
import com.cn.galranex.utils.SharedPreferenceUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class LoginStateInterceptor implements Interceptor {
    private final String TAG = getClass().getSimpleName();

    @Override
    public synchronized Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        LogUtil.printALogI(TAG, "拦截请求-->" + request.url().toString());
        // This is a substring test on the full URL, so the login request built below is passed
        // straight through rather than re-entering the 401 handling, should it reach this
        // interceptor.
        if (request.url().toString().contains("login")) {
            LogUtil.printALogI(TAG, "login action, proceed request");
            return chain.proceed(request);
        }
        LogUtil.printALogI(TAG, "other action, proceed request and get response");
        Response response = chain.proceed(request);
        if (response.code() == 401) {
            LogUtil.printALogI(TAG, "响应码为401, 执行同步登录请求");
            try {
                // The stored list is read by position: index 0 is the account, 1 the password and
                // 2 the country code; a list with fewer than three entries makes get throw.
                List<String> userInfo = SharedPreferenceUtil.Companion.getListString(ActivityManagerUtil.getCurrentActivity(), "userInfo");
                //if用户信息不为空
                if (userInfo != null) {
                    LogUtil.printALogI("Blues", "userInfo===>2");

                    HashMap<String, String> params = new HashMap<>();

                    params.put("account", userInfo.get(0));
                    params.put("password", userInfo.get(1));
                    params.put("country_code", userInfo.get(2));
                    params.put("account_type", userInfo.get(0).contains("@") ? "email" : "mobile");

                    OkHttpClient client = OkHttpClientManager.getInstance();
                    final Request loginRequest = new Request.Builder()
                            .url(PTEReqUrl.HOST + "/api/auth/login")
                            .method("POST", getRequestBody(params))
                            .build();
                    LogUtil.printALogI("Blues", "interceptor-->" + PTEReqUrl.HOST + "/api/auth/login");
                    Response loginResponse = client.newCall(loginRequest).execute();
                    if (loginResponse.isSuccessful()) {
                        LogUtil.printALogI(TAG, "login finish, proceed original request");
                        // Both earlier responses are closed before the second proceed, so their
                        // bodies and connections are released.
                        response.close();
                        loginResponse.close();
                        return chain.proceed(request);
                    } else {
                        // Cancelling marks the original call as cancelled; the caller then
                        // receives the failed login response rather than the 401.
                        chain.call().cancel();
                    }
                    response.close();
                    return loginResponse;
                }
            } catch (IOException e) {
                // An IOException from the login call falls through to the final return, so the
                // caller gets the original 401 response.
                e.printStackTrace();
            }
        }
        LogUtil.printALogI(TAG, "return response");
        return response;
    }

    private RequestBody getRequestBody(HashMap<String, String> params) {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (String key : params.keySet()) {
                // requireNonNull turns a null value into a NullPointerException instead of adding
                // a field with no value.
                builder.add(key, Objects.requireNonNull(params.get(key)));
            }
        }
        return builder.build();
    }


    /**
     * Reverses a Base64 string of a Java-serialized List<String>: it decodes the bytes,
     * deserializes them and casts the result; a missing class is rethrown as an IOException, and
     * the finally block closes the stream whenever it was opened.
     */
    private List<String> decodeList(String string) throws IOException {
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(string, Base64.DEFAULT)));
            return (List<String>) ois.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        } finally {
            if (ois != null) {
                ois.close();
            }
        }
    }
}
