/*
 * Builds a question-detail URL from section, questionType and initWithQuestionId. On success it
 * maps the JSON reply for mResult.success; on failure it logs and then calls the base handler.
 */
package com.cn.galranex.http;

import com.cn.galranex.constant.PTEReqUrl;
import com.cn.galranex.utils.GsonUtil;
import com.cn.galranex.utils.LogUtil;

import okhttp3.Call;

public class GetQuestionDetailApi extends Api {
    private static final String TAG = GetQuestionDetailApi.class.getSimpleName() + ">>>";

    @Override
    protected String requestUrl() {
        // initWithQuestionAttemptId is read but does not enter the URL below; only the other three
        // values shape the request.
        String questionAttemptId = (String) mParams.get("initWithQuestionAttemptId");
        String questionId = (String) mParams.get("initWithQuestionId");
        String section_type = (String) mParams.get("section");
        String question_type = (String) mParams.get("questionType");
        // Example: section "reading", type "x", id "7" gives
        // HOST/api/v3/reading/x/question_detail/7.
        return PTEReqUrl.HOST + "/api/v3/" + section_type + "/" + question_type + "/question_detail/" + questionId;
    }

    @Override
    protected void onRequestFailed(Call call, Exception e) {
        LogUtil.printALogI(TAG, "GetQuestionDetailApi 接口请求数据失败-->" + e.getLocalizedMessage());
        super.onRequestFailed(call, e);
    }

    @Override
    protected <T> void onRequestSuccess(T data) {
        LogUtil.printALogI(TAG, "onResponse题目详情: " + data);
        mResult.success(GsonUtil.jsonToMap((String) data));
    }


}
