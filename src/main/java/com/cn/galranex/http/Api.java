package com.cn.galranex.http;

import com.cn.galranex.constant.PTEReqUrl;
import com.cn.galranex.http.tools.okhttp.CallBackUtil;
import com.cn.galranex.http.tools.okhttp.OkHttpUtil;
import com.cn.galranex.interfaces.IHandle;
import com.cn.galranex.interfaces.IMethodChannel;

import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * Base of the HTTP handlers of the "api" channel. handle keeps the call's arguments and result,
 * then sends the request that the subclass describes through OkHttpUtil; the answer comes back
 * on the main thread to onRequestSuccess or onRequestFailed.
 */
public class Api implements IHandle, IMethodChannel {
    protected Map mParams;
    protected MethodChannel.Result mResult;

    @Override
    public <K, V> void handle(MethodChannel.Result result, Map<K, V> map) {
        mResult = result;
        mParams = map;
        CallBackUtil.CallBackString callBack = new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                onRequestFailed(call, e);
            }

            @Override
            public void onResponse(String response) {
                onRequestSuccess(response);
            }
        };
        String url = requestUrl();
        switch (requestMethod()) {
            case "post":
                OkHttpUtil.okHttpPost(url, paramsMap(), callBack);
                break;
            case "delete":
                OkHttpUtil.okHttpDelete(url, paramsMap(), callBack);
                break;
            case "upload":
                OkHttpUtil.okHttpUploadFile(url, paramsMap(), new File(fileUrlString()), fileKey(), fileType(), callBack);
                break;
            case "post_json":
                OkHttpUtil.okHttpPostJson(url, jsonStr(), callBack);
                break;
            default:
                OkHttpUtil.okHttpGet(url, paramsMap(), callBack);
        }
    }

    protected String requestUrl() {
        return PTEReqUrl.HOST;
    }

    /** The form fields of post, delete and upload, and the query of get. */
    protected <K, V> HashMap<K, V> paramsMap() {
        return new HashMap<>();
    }

    /** The body of post_json. */
    protected String jsonStr() {
        return "{}";
    }

    /** The path of the file that upload sends. */
    protected String fileUrlString() {
        return "";
    }

    protected String fileKey() {
        return "file";
    }

    protected String fileType() {
        return "application/octet-stream";
    }

    /** One of get, post, delete, upload and post_json. */
    protected String requestMethod() {
        return "get";
    }

    protected <T> void onRequestSuccess(T response) {
        mResult.success(response);
    }

    protected void onRequestFailed(Call call, Exception e) {
        mResult.error("request_failed", e.getMessage(), null);
    }
}
