/*
 * Records a video's watch status by POSTing a single status field to a URL that carries the video
 * id in its path. The parsed reply is then passed to mResult.success.
 */
package com.cn.galranex.http;

import com.cn.galranex.constant.PTEReqUrl;
import com.cn.galranex.utils.GsonUtil;
import com.cn.galranex.utils.LogUtil;

import java.util.HashMap;

import okhttp3.Call;

public class PostVideoStatusApi extends Api {
    private static final String TAG = PostVideoStatusApi.class.getSimpleName() + ">>>";
    @Override
    protected String requestUrl() {
        LogUtil.printALogI(TAG, "打印参数"+mParams.toString());
        String videoId= (String) mParams.get("videoId");
        // Example: videoId "7" gives HOST + "/api/v3/video/watch/7", and a missing id produces the
        // path segment "null".
        return PTEReqUrl.HOST + "/api/v3/video/watch/"+videoId;
    }

    @Override
    protected <K, V> HashMap<K, V> paramsMap() {
        String status = (String) mParams.get("status");
        HashMap paramsMap = new HashMap<>();
        // The status is sent as given; a missing value is put as null.
        paramsMap.put("status",status);
        return paramsMap;
    }

    @Override
    protected void onRequestFailed(Call call, Exception e) {
        LogUtil.printALogI(TAG+"接口请求数据失败", String.valueOf(e.getLocalizedMessage()));
        super.onRequestFailed(call, e);
    }

    @Override
    protected <T> void onRequestSuccess(T response) {
        LogUtil.printALogI(TAG,"onResponse: "+response);
        mResult.success(GsonUtil.jsonToMap((String)response));
    }

    @Override
    protected String requestMethod() {
        return "post";
    }
}
