package com.cn.galranex.http.tools.okhttp;

import com.cn.galranex.http.tools.CookieJar;

import java.util.Arrays;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * The one OkHttp client of the app: it keeps the MoodleSession cookie, adds the common query
 * parameters and logs in again on a 401.
 */
public class OkHttpClientManager extends OkHttpClient {
    private static volatile OkHttpClientManager instance;

    private final CookieJar cookieJar = new CookieJar();
    private final List<Interceptor> interceptors = Arrays.asList(new CommonParamsInterceptor(), new LoginStateInterceptor());

    public static OkHttpClientManager getInstance() {
        if (instance == null) {
            synchronized (OkHttpClientManager.class) {
                if (instance == null) {
                    instance = new OkHttpClientManager();
                }
            }
        }
        return instance;
    }

    @Override
    public okhttp3.CookieJar cookieJar() {
        return cookieJar;
    }

    @Override
    public List<Interceptor> interceptors() {
        return interceptors;
    }
}
