package com.cn.galranex.http.tools.okhttp;

import java.io.IOException;

import okhttp3.Call;

/**
 * Callbacks of OkHttpUtil's requests, called on the main thread.
 */
public class CallBackUtil {

    public interface CallBackString {
        void onFailure(Call call, Exception e);

        void onResponse(String response) throws IOException, InterruptedException;
    }
}
