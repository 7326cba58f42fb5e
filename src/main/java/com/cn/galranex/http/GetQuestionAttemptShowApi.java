/*
 * Builds a paged list URL for a question from initWithSection, questionType, questionId and
 * offset. It fetches it with the base class's default method and passes the JSON reply, converted
 * to a map, to mResult.success.
 */
package com.cn.galranex.http;

import com.cn.galranex.constant.PTEReqUrl;
import com.cn.galranex.utils.GsonUtil;
import com.cn.galranex.utils.LogUtil;

import okhttp3.Call;

public class GetQuestionAttemptShowApi extends Api {
    private static final String TAG = GetQuestionAttemptShowApi.class.getSimpleName() + ">>>";


    @Override
    protected String requestUrl() {
        String question_id = (String) mParams.get("questionId");
        String initWithSection = (String) mParams.get("initWithSection");
        String questionType = (String) mParams.get("questionType");
        String offset = (String) mParams.get("offset");
        // Example: section "s", type "t", id "9", offset "20" gives
        // HOST/api/v3/s/t/question_attempt_show/list/9?offset=20.
        return PTEReqUrl.HOST + "/api/v3/" + initWithSection + "/" + questionType + "/question_attempt_show/list/" + question_id + "?offset=" + offset;

    }

    @Override
    protected <T> void onRequestSuccess(T data) {
        LogUtil.printALogI(TAG, "onResponse练习集锦: " + data);
        mResult.success(GsonUtil.jsonToMap((String) data));
    }

    @Override
    protected void onRequestFailed(Call call, Exception e) {
        LogUtil.printALogI(TAG, "onFailure: GetQuestionAttemptShowApi fail");
        // This log line uses the request name as its tag instead of TAG. String.valueOf keeps a
        // null message printable.
        LogUtil.printALogI("GetQuestionAttemptShowApi接口请求数据失败", String.valueOf(e.getLocalizedMessage()));
        super.onRequestFailed(call, e);
    }
}
