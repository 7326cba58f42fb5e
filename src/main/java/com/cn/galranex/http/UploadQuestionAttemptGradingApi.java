/*
 * Asks the server to grade a stored question attempt by posting to
 * section/questionType/question_attempt/grading/attemptId. It defines no paramsMap of its own, so
 * the body is whatever the base Api supplies. The JSON reply is passed to mResult as a map.
 */
package com.cn.galranex.http;

import com.cn.galranex.constant.PTEReqUrl;
import com.cn.galranex.interfaces.IHandle;
import com.cn.galranex.utils.GsonUtil;
import com.cn.galranex.utils.LogUtil;

import okhttp3.Call;

public class UploadQuestionAttemptGradingApi extends Api implements IHandle {
    private static final String TAG = UploadQuestionAttemptGradingApi.class.getSimpleName() + ">>>";

    @Override
    protected String requestUrl() {
        LogUtil.printALogI(TAG, "打印参数" + mParams.toString());
        String attemptId = (String) mParams.get("initWithQuestionAttemptId");
        String section = (String) mParams.get("section");
        String questionType = (String) mParams.get("questionType");
        // For example, section s, type t and attempt 7 give
        // HOST/api/v3/s/t/question_attempt/grading/7. A missing value appears in the path as null.
        return PTEReqUrl.HOST + "/api/v3/" + section + "/" + questionType + "/question_attempt/grading/" + attemptId;
    }


    @Override
    protected void onRequestFailed(Call call, Exception e) {

        LogUtil.printALogI(TAG, String.valueOf(e.getLocalizedMessage()));
        super.onRequestFailed(call, e);
    }

    @Override
    protected <T> void onRequestSuccess(T data) {
        LogUtil.printALogI(TAG, "onResponse: " + data);
        mResult.success(GsonUtil.jsonToMap((String) data));
    }

    /**
     * 请求方式
     *
     * @return GET/POST/UPLOAD
     */
    @Override
    protected String requestMethod() {
        return "post";
    }
}
