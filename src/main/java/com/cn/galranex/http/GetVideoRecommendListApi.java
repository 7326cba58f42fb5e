/*
 * Fetches recommended videos for one quiz question attempt. The URL is built from two mParams
 * entries, a success body is parsed from JSON into a map for mResult, and failures are logged and
 * delegated to the base class.
 */
package com.cn.galranex.http;

import com.cn.galranex.constant.PTEReqUrl;
import com.cn.galranex.utils.GsonUtil;
import com.cn.galranex.utils.LogUtil;

import okhttp3.Call;

public class GetVideoRecommendListApi extends Api {
    private static final String TAG = GetVideoRecommendListApi.class.getSimpleName() + ">>>";

    @Override
    protected String requestUrl() {
        String initWithQuestionAttemptId = (String) mParams.get("initWithQuestionAttemptId");
        String lang = (String) mParams.get("lang");

        // len is fixed at 1, and values are appended as given, so a missing key puts the text null
        // in the query, e.g. lang=null.
        return PTEReqUrl.HOST + "/api/v3/video/recommend/quiz/attempt/list?lang=" + lang + "&len=1&question_attempt_id=" + initWithQuestionAttemptId;
    }

    @Override
    protected <T> void onRequestSuccess(T response) {
        LogUtil.printALogI(TAG, "onResponse提分建议接口: " + response);
        mResult.success(GsonUtil.jsonToMap((String) response));
    }

    @Override
    protected void onRequestFailed(Call call, Exception e) {
        LogUtil.printALogI(TAG, "onFailure: GetVideoRecommendListApi fail");
        LogUtil.printALogI(TAG, "GetVideoRecommendListApi接口请求数据失败" + e.getLocalizedMessage());
        super.onRequestFailed(call, e);
    }
}
