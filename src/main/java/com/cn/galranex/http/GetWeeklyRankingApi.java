/*
 * Fetches the weekly ranking from a fixed URL with no parameters. Failed calls are logged with the
 * exception's message and then passed to the base handler; a successful response, which must be a
 * String, is parsed from JSON into a map and sent to mResult.
 */
package com.cn.galranex.http;

import com.cn.galranex.constant.PTEReqUrl;
import com.cn.galranex.utils.GsonUtil;
import com.cn.galranex.utils.LogUtil;

import okhttp3.Call;

public class GetWeeklyRankingApi extends Api {
    private static final String TAG = GetWeeklyRankingApi.class.getSimpleName() + ">>>";

    @Override
    protected String requestUrl() {
        return PTEReqUrl.HOST + "/api/v3/weeklyranking";
    }

    @Override
    protected void onRequestFailed(Call call, Exception e) {
        LogUtil.printALogI(TAG, "onFailure: GetWeeklyRankingApi fail");
        LogUtil.printALogI(TAG, "GetWeeklyRankingApi接口请求数据失败" + e.getLocalizedMessage());
        super.onRequestFailed(call, e);
    }

    @Override
    protected <T> void onRequestSuccess(T response) {
        LogUtil.printALogI(TAG, "onResponse做题排行榜: " + response);
        mResult.success(GsonUtil.jsonToMap((String) response));

    }
}
