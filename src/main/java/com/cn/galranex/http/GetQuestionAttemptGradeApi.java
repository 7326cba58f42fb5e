/*
 * Builds a per-attempt grade URL from section, questionType and initWithQuestionAttemptId in
 * mParams. The shape depends on the section: only non-speaking sections also carry a question_id
 * query parameter. The JSON reply is mapped and passed to mResult.success.
 */
package com.cn.galranex.http;

import android.text.TextUtils;

import com.cn.galranex.constant.PTEReqUrl;
import com.cn.galranex.utils.GsonUtil;
import com.cn.galranex.utils.LogUtil;

import okhttp3.Call;

public class GetQuestionAttemptGradeApi extends Api {
    private static final String TAG = GetQuestionAttemptGradeApi.class.getSimpleName() + ">>>";


    @Override
    protected String requestUrl() {
        // Each mParams value is cast to String; a non-String value throws ClassCastException, and
        // a missing one is concatenated as the text "null".
        String questionAttemptId = (String) mParams.get("initWithQuestionAttemptId");

        String section = (String) mParams.get("section");
        String questionType = (String) mParams.get("questionType");
        // TextUtils.equals is null-tolerant, so a missing section counts as non-speaking and takes
        // the else branch.
        if (TextUtils.equals(section, "speaking")) {
            return PTEReqUrl.HOST + "/api/v3/" + section + "/" + questionType + "/question_attempt_grade/" + questionAttemptId ;
        } else {
            String question_id = (String) mParams.get("questionId");
            // Example: section "writing", questionType "x", attempt "12", questionId "5" gives
            // HOST/api/v3/writing/x/question_attempt_grade/12?question_id=5.
            return PTEReqUrl.HOST + "/api/v3/" + section + "/" + questionType + "/question_attempt_grade/" + questionAttemptId + "?question_id=" + question_id;
        }

    }

    @Override
    protected <T> void onRequestSuccess(T data) {
        LogUtil.printALogI(TAG, "onResponse我的练习: " + data);
        mResult.success(GsonUtil.jsonToMap((String) data));
    }

    @Override
    protected void onRequestFailed(Call call, Exception e) {
        LogUtil.printALogI(TAG, "onFailure: GetQuestionAttemptGradeApi fail");
        LogUtil.printALogI(TAG, "GetQuestionAttemptGradeApi接口请求数据失败" + e.getLocalizedMessage());
        super.onRequestFailed(call, e);
    }
}
