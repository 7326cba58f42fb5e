/*
 * Sends one setting to a fixed path. It overrides requestMethod to "post" and supplies the body
 * values through paramsMap. The JSON reply is mapped and passed to mResult.success.
 */
package com.cn.galranex.http;

import com.cn.galranex.constant.PTEReqUrl;
import com.cn.galranex.utils.GsonUtil;
import com.cn.galranex.utils.LogUtil;

import java.util.HashMap;

import okhttp3.Call;

public class GetShowMyAudioApi extends Api {
    private static final String TAG = PostAddToWordBookApi.class.getSimpleName() + ">>>";


    @Override
    protected String requestMethod() {
        // The value is returned in lower case; how the base class matches it is decided there.
        return "post";
    }

    @Override
    protected String requestUrl() {
        return PTEReqUrl.HOST + "/api/v3/show_my_audio";
    }

    @Override
    protected <K, V> HashMap<K, V> paramsMap() {
        // All of mParams is logged before the map is built, so a null mParams throws here.
        LogUtil.printALogI(TAG, "打印参数" + mParams.toString());
        String is_show_my_audio = (String) mParams.get("initWithIsShowMyAudio");

        HashMap maps = new HashMap<>();
        // The value from initWithIsShowMyAudio is put even when absent, giving is_show_my_audio a
        // null value.
        maps.put("is_show_my_audio", is_show_my_audio);
        return maps;
    }

    @Override
    protected <T> void onRequestSuccess(T data) {
        LogUtil.printALogI(TAG, "onResponse: " + data);
        mResult.success(GsonUtil.jsonToMap((String) data));
    }

    @Override
    protected void onRequestFailed(Call call, Exception e) {
        LogUtil.printALogI(TAG + "接口请求数据失败", String.valueOf(e.getLocalizedMessage()));
        super.onRequestFailed(call, e);
    }
}
