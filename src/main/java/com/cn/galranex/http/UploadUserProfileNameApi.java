/*
 * Posts a new nickname for the user profile to a fixed URL, sending the nickname from mParams as
 * the only body field. The reply string is parsed into a map and handed to mResult inside
 * HandlerUtil.runOnUiThread. A failure is logged and then passed to the base class handler.
 */
package com.cn.galranex.http;

import com.cn.galranex.constant.PTEReqUrl;
import com.cn.galranex.interfaces.IHandle;
import com.cn.galranex.utils.GsonUtil;
import com.cn.galranex.utils.HandlerUtil;
import com.cn.galranex.utils.LogUtil;

import java.util.HashMap;

import okhttp3.Call;

public class UploadUserProfileNameApi extends Api implements IHandle {

    private static final String TAG = UploadUserProfileNameApi.class.getSimpleName() + ">>>";


    @Override
    protected String requestUrl() {
        LogUtil.printALogI(TAG,"打印参数" + mParams.toString());
        // The URL has no id segment, unlike the question endpoints, so nothing but the nickname
        // comes from mParams.
        return PTEReqUrl.HOST + "/api/v3/user_profile/name";
    }

    @Override
    protected <K, V> HashMap<K, V> paramsMap() {
        String nickname = (String) mParams.get("nickname");
        HashMap<K, V> params = new HashMap<>();
        // A missing nickname goes in as a null value, because HashMap accepts null values.
        params.put((K) "nickname", (V) nickname);
        return params;
    }

    @Override
    protected String requestMethod() {
        return "post";
    }

    @Override
    protected <T> void onRequestSuccess(T json) {
        LogUtil.printALogI(TAG, "onResponse: " + json);

        // Delivery to mResult is posted through HandlerUtil, so it may run after this method
        // returns.
        HandlerUtil.runOnUiThread(()->{
            mResult.success(GsonUtil.jsonToMap((String) json));
        });
    }

    @Override
    protected void onRequestFailed(Call call, Exception e) {
        LogUtil.printALogI(TAG, "接口请求数据失败-->" + e.getLocalizedMessage());
        super.onRequestFailed(call, e);
    }
}
