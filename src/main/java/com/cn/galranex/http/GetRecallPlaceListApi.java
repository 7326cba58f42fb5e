/*
 * Requests a fixed list path under PTEReqUrl.HOST with no parameters. On success it maps the JSON
 * reply for mResult.success; on failure it logs and then calls the base handler.
 */
package com.cn.galranex.http;

import android.util.Log;

import com.cn.galranex.constant.PTEReqUrl;
import com.cn.galranex.utils.GsonUtil;
import com.cn.galranex.utils.LogUtil;

import okhttp3.Call;

public class GetRecallPlaceListApi extends Api {
    private static final String TAG = GetRecallPlaceListApi.class.getSimpleName() + ">>>";

    @Override
    protected String requestUrl() {
        return PTEReqUrl.HOST + "/api/v3/recall/place/list";
    }

    @Override
    protected <T> void onRequestSuccess(T data) {
        // Success logging uses android.util.Log.d directly, so it bypasses LogUtil.
        Log.d(TAG, "onResponse考场列表: " + data);
        mResult.success(GsonUtil.jsonToMap((String) data));
    }

    @Override
    protected void onRequestFailed(Call call, Exception e) {
        LogUtil.printALogI(TAG, "onFailure: GetRecallPlaceListApi fail");
        // The log label carries the request name.
        LogUtil.printALogI("GetRecallPlaceListApi接口请求数据失败", String.valueOf(e.getLocalizedMessage()));
        super.onRequestFailed(call, e);
    }
}
