/*
 * Appends a fixed set of query parameters to the URL of every request that passes through the
 * OkHttp chain. intercept builds the parameter map with getCommonParams, rewrites the URL with
 * addCommonParams and proceeds with the new request. newBuilder carries the method, headers and
 * body over unchanged. The values are read on each call, so a change to PTEGlobal.currentLanguage
 * shows up on the next request.
 */
package com.cn.galranex.http.tools.okhttp;

import android.os.Build;

import com.cn.galranex.GalranexApplication;
import com.cn.galranex.constant.PTEGlobal;
import com.umeng.socialize.utils.DeviceConfig;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CommonParamsInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl httpUrl = request.url();

        Map<String, String> paramsMap = getCommonParams();

        httpUrl = addCommonParams(httpUrl, paramsMap);
        request = request.newBuilder()
                .url(httpUrl)
                .build();

        return chain.proceed(request);
    }


    /**
     * 添加正常的公共参数
     */
    private HttpUrl addCommonParams(HttpUrl httpUrl, Map<String, String> paramsMap) {
        HttpUrl.Builder builder = httpUrl.newBuilder();
        //获得参数名集合KeySet
        Set<String> keys = paramsMap.keySet();
        for (String key : keys) {
            // addQueryParameter appends rather than replaces, so a URL that already holds
            // api_version ends up with two; OkHttp percent-encodes the names and values here.
            builder.addQueryParameter(key, paramsMap.get(key));
        }
        return builder.build();
    }

    /**
     * 添加encoded的公共参数
     */
    private HttpUrl addEncodedCommonParams(HttpUrl httpUrl, Map<String, String> paramsMap) {
        HttpUrl.Builder builder = httpUrl.newBuilder();

        Set<String> keys = paramsMap.keySet();
        for (String key : keys) {
            // Unlike addCommonParams, names and values go in as given, so they must already be
            // percent-encoded.
            builder.addEncodedQueryParameter(key, paramsMap.get(key));
        }
        return builder.build();

    }


    /**
     * 添加公共的参数
     */
    private Map<String, String> getCommonParams() {
        // LinkedHashMap keeps insertion order, so the parameters appear in the URL in the order
        // they are put below.
        Map<String, String> paramsMap = new LinkedHashMap<>();
        paramsMap.put("api_version", "1000042");
        paramsMap.put("app_platform", "Android");
        paramsMap.put("app_platform_lang", "zh-Hans");
        // SDK_INT is the numeric Android API level, for example 29, sent as text.
        paramsMap.put("app_platform_os_version", String.valueOf(Build.VERSION.SDK_INT));
        paramsMap.put("app_ui_lang", PTEGlobal.currentLanguage);
        paramsMap.put("app_uuid", DeviceConfig.getDeviceId(GalranexApplication.getContext()));
        paramsMap.put("app_version", "2.4.2");
        return paramsMap;

    }



}
