/*
 * Requests audio data for a single word by placing the word from mParams into the URL path after
 * percent-encoding it as UTF-8. Failures are logged and delegated to the base class; a success
 * parses the JSON body into a map for mResult.
 */
package com.cn.galranex.http;

import com.cn.galranex.constant.PTEReqUrl;
import com.cn.galranex.utils.GsonUtil;
import com.cn.galranex.utils.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.Call;

public class GetWordAudioApi extends Api {
    private static final String TAG = GetWordAudioApi.class.getSimpleName() + ">>>";

    @Override
    protected String requestUrl() {
        String initWithWord = (String) mParams.get("initWithWord");
        // Stays empty if encoding fails, which would leave the URL ending in /audio/. UTF-8 is a
        // charset every Java platform must support, so that branch is not expected to run.
        String encodeWord = "";
        try {
            // URLEncoder uses form encoding; its "+" for a space becomes "%20", so "ice cream" is
            // sent as the path segment "ice%20cream". A null word throws NullPointerException here.
            encodeWord = URLEncoder.encode(initWithWord,"UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        LogUtil.printALogI(TAG, "accept params: " + initWithWord + " encode: " + encodeWord);
        return PTEReqUrl.HOST + "/api/v3/word/audio/" + encodeWord;
    }

    @Override
    protected void onRequestFailed(Call call, Exception e) {
        LogUtil.printALogI(TAG, "onFailure: GetWordAudioApi fail");
        LogUtil.printALogI(TAG, "GetWordAudioApi" + "接口请求数据失败-->" + e.getLocalizedMessage());
        super.onRequestFailed(call, e);
    }

    @Override
    protected <T> void onRequestSuccess(T response) {
        LogUtil.printALogI(TAG, "onResponse我的练习: " + response);
        mResult.success(GsonUtil.jsonToMap((String) response));
    }
}
