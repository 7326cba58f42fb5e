/*
 * Submits a typed or chosen answer for one question as a POST. requestUrl builds the path from
 * section, questionType and the question id in mParams. paramsMap works out the time spent since
 * startTime and adds the answer, either as a single text field or as indexed array fields. The
 * JSON reply reaches mResult as a map.
 */
package com.cn.galranex.http;

import com.cn.galranex.constant.PTEReqUrl;
import com.cn.galranex.utils.GsonUtil;
import com.cn.galranex.utils.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import okhttp3.Call;

public class UPloadQuestionAnswerApi extends Api {
    private static final String TAG = UPloadQuestionAnswerApi.class.getSimpleName() + ">>>";

    @Override
    protected String requestUrl() {
        LogUtil.printALogI(TAG, "打印参数" + mParams.toString());
        String questionId = (String) mParams.get("initWithQuestionId");
        String section = (String) mParams.get("section");
        String questionType = (String) mParams.get("questionType");


        // For example, section s, type t and id 12 give HOST/api/v3/s/t/question_answer/12. A
        // missing value appears in the path as the text null.
        return PTEReqUrl.HOST + "/api/v3/" + section + "/" + questionType + "/question_answer/" + questionId;
    }

    @Override
    protected <K, V> HashMap<K, V> paramsMap() {
        // startTime is required and must be epoch milliseconds written as text. A missing value
        // throws NullPointerException and a non-numeric one throws NumberFormatException, both
        // before any body is built.
        String startTimeText = (String) Objects.requireNonNull(mParams.get("startTime"));
        long startTime = Long.parseLong(startTimeText);
        long currentTime = System.currentTimeMillis();
        // Elapsed time in whole seconds, rounded. For example, start 1000 and now 63600 give 62600
        // ms, which is 62.6 s and is sent as 63.
        String timeused = String.valueOf(Math.round((currentTime - startTime) / 1000f));
        LogUtil.printALogI(TAG, "startTime: " + startTime + " currentTime: " + currentTime + " timeused: " + timeused);
        HashMap paramsMap = new HashMap<>();
        // timeused is only sent together with an answer. With neither userAnswerText nor a List
        // under userAnswerArray, the body is empty.
        if (null != mParams.get("userAnswerText")) {
            String userAnswer = (String) mParams.get("userAnswerText");
            paramsMap.put("timeused", timeused);
            paramsMap.put("user_answer_text", userAnswer);
        }

        if (null != mParams.get("userAnswerArray") && mParams.get("userAnswerArray") instanceof List) {
            List answerList = (List) mParams.get("userAnswerArray");
            paramsMap.put("timeused", timeused);
            // An empty list is sent as one empty user_answer_text, so the field is still present.
            if (answerList == null || answerList.size() == 0) {
                paramsMap.put("user_answer_text", "");
            } else {
                // Each item is turned into text under its own index. For example, [A, C] gives
                // user_answer_text[0]=A and user_answer_text[1]=C. When both answer forms are
                // given, an empty list overwrites the text answer.
                for (int i = 0; i < answerList.size(); i++) {
                    paramsMap.put(String.format("user_answer_text[%s]", i), String.valueOf(answerList.get(i)));
                }
            }
        }


        return paramsMap;
    }

    @Override
    protected void onRequestFailed(Call call, Exception e) {
        LogUtil.printALogI(TAG + "接口请求数据失败", String.valueOf(e.getLocalizedMessage()));
        super.onRequestFailed(call, e);
    }

    @Override
    protected <T> void onRequestSuccess(T data) {
        LogUtil.printALogI(TAG, "onResponse: " + data);
        // data is cast to String, so a body of any other type would throw ClassCastException here.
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
