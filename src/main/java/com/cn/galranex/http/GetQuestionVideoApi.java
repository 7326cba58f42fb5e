/*
 * Builds a video URL from section, questionType and questionId, and logs those three inputs first.
 * The JSON reply is mapped and handed to mResult.success.
 */
package com.cn.galranex.http;

import com.cn.galranex.constant.PTEReqUrl;
import com.cn.galranex.utils.GsonUtil;
import com.cn.galranex.utils.LogUtil;

import okhttp3.Call;

//视频教程
public class GetQuestionVideoApi extends Api {
    private static final String TAG = GetQuestionVideoApi.class.getSimpleName() + ">>>";

    @Override
    protected String requestUrl() {
        String section = (String) mParams.get("section");
        String questionType = (String) mParams.get("questionType");
        // The questionId value is used as the final path segment exactly as passed, with no
        // splitting or encoding.
        String question_id_list = (String) mParams.get("questionId");
        LogUtil.printALogI(TAG, "params: " + "1: " + section + "  2: " + questionType + "  3: " + question_id_list);
        // Example: section "s", type "t", id "4" gives HOST/api/v3/s/t/question_video/4.
        return String.format("%s/api/v3/%s/%s/question_video/%s", PTEReqUrl.HOST, section, questionType, question_id_list);
    }

    @Override
    protected void onRequestFailed(Call call, Exception e) {
        // Failure is logged, then answered to mResult as an error.
        LogUtil.printALogI(TAG, "接口请求数据失败" + e.getLocalizedMessage());
        super.onRequestFailed(call, e);
    }

    @Override
    protected <T> void onRequestSuccess(T data) {
        LogUtil.printALogI(TAG, "onResponse: " + data);

        mResult.success(GsonUtil.jsonToMap((String) data));

    }

}
