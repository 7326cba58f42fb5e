/*
 * Lists the attempts made on one question, building a URL from four mParams entries: section and
 * question type form path segments, the question id ends the path, and the offset is a query
 * parameter. Failures are logged and delegated; a success returns the parsed JSON map through
 * mResult.
 */
package com.cn.galranex.http;

import com.cn.galranex.constant.PTEReqUrl;
import com.cn.galranex.utils.GsonUtil;
import com.cn.galranex.utils.LogUtil;

import okhttp3.Call;

public class GetquestionAttemptListApi extends Api {
    private static final String TAG = GetquestionAttemptListApi.class.getSimpleName() + ">>>";

    @Override
    protected String requestUrl() {
        String initWithOffset = (String) mParams.get("initWithOffset");
        String questionId = (String) mParams.get("questionId");
        String section = (String) mParams.get("section");
        String questionType = (String) mParams.get("questionType");
        // For example, section "speaking", type "read_aloud", id "12" and offset "0" give
        // /api/v3/speaking/read_aloud/question_attempt/list/12?offset=0.
        return PTEReqUrl.HOST + "/api/v3/" + section + "/" + questionType + "/question_attempt/list/" + questionId + "?offset=" + initWithOffset;
    }

    @Override
    protected void onRequestFailed(Call call, Exception e) {
        LogUtil.printALogI(TAG, "onFailure: GetquestionAttemptListApi fail");
        LogUtil.printALogI(TAG, "GetQuestionAttemptShowApi" + "接口请求数据失败-->" + e.getLocalizedMessage());
        super.onRequestFailed(call, e);
    }

    @Override
    protected <T> void onRequestSuccess(T response) {
        LogUtil.printALogI(TAG, "onResponse我的练习: " + response);
        mResult.success(GsonUtil.jsonToMap((String) response));

    }
}
