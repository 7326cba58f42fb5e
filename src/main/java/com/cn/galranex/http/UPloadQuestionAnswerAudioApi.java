/*
 * Uploads a recorded audio answer for one question. It uses the same
 * section/questionType/question_answer/id path as the text answer, but with the upload method. The
 * form fields carry the audio duration and time used as the caller gives them. fileUrlString names
 * the audio file, and the JSON reply goes back to mResult as a map.
 */
package com.cn.galranex.http;

import com.cn.galranex.constant.PTEReqUrl;
import com.cn.galranex.interfaces.IHandle;
import com.cn.galranex.utils.GsonUtil;
import com.cn.galranex.utils.LogUtil;

import java.util.HashMap;

import okhttp3.Call;

public class UPloadQuestionAnswerAudioApi extends Api implements IHandle {
    private static final String TAG = UPloadQuestionAnswerAudioApi.class.getSimpleName() + ">>>";

    @Override
    protected String requestUrl() {
        LogUtil.printALogI(TAG, "打印参数" + mParams.toString());
        String questionId = (String) mParams.get("initWithQuestionId");
        String section = (String) mParams.get("section");
        String questionType = (String) mParams.get("questionType");
        return PTEReqUrl.HOST + "/api/v3/" + section + "/" + questionType + "/question_answer/" + questionId;
    }

    @Override
    protected <K, V> HashMap<K, V> paramsMap() {
        // audioDuration and timeUsed are passed through unchanged. Unlike the text answer upload,
        // the time used is not worked out from a start time here.
        HashMap paramsMap = new HashMap<>();
        //声音时长
        paramsMap.put("audio_duration", (String) mParams.get("audioDuration"));
        //题目用时
        paramsMap.put("timeused", (String) mParams.get("timeUsed"));
        return paramsMap;
    }

    /**
     * 需要添加的文件参数url
     */
    @Override
    protected String fileUrlString() {
        // Unlike the head image upload, this class has no fileKey or fileType override.
        return (String) mParams.get("audioUrlString");
    }

    @Override
    protected <T> void onRequestSuccess(T data) {
        LogUtil.printALogI(TAG, "onResponse: " + data);
        mResult.success(GsonUtil.jsonToMap((String) data));
    }

    @Override
    protected void onRequestFailed(Call call, Exception e) {
        LogUtil.printALogI(TAG + "接口请求数据失败", String.valueOf(e.getLocalizedMessage()));
        super.onRequestFailed(call, e);
    }

    /**
     * 请求方式
     *
     * @return GET/POST/UPLOAD
     */
    @Override
    protected String requestMethod() {
        return "upload";
    }
}
