/*
 * Builds a path from the single value initWithQuestionId and sends it with the base class's
 * default method. It logs all of mParams first and maps the JSON reply for mResult.success.
 */
package com.cn.galranex.http;

import com.cn.galranex.constant.PTEReqUrl;
import com.cn.galranex.utils.GsonUtil;
import com.cn.galranex.utils.LogUtil;

import okhttp3.Call;

public class GetQuestionLikeApi extends Api {
    private static final String TAG = GetQuestionLikeApi.class.getSimpleName() + ">>>";


    @Override
    protected String requestUrl() {
        // mParams.toString() runs before the URL is built, so a null mParams would throw here
        // first.
        LogUtil.printALogI(TAG, "打印参数" + mParams.toString());
        String question_id = (String) mParams.get("initWithQuestionId");
        // The id is appended unencoded, and a missing key becomes the literal "null" segment.
        return PTEReqUrl.HOST + "/api/v3/question/like/" + question_id;
    }

    @Override
    protected void onRequestFailed(Call call, Exception e) {
        LogUtil.printALogI(TAG, "onFailure: GetQuestionLikeApi fail");
        LogUtil.printALogI(TAG, "GetQuestionLikeApi" + "接口请求数据失败" + e.getLocalizedMessage());
        super.onRequestFailed(call, e);
    }

    @Override
    protected <T> void onRequestSuccess(T data) {
        LogUtil.printALogI(TAG, "onResponse: " + data);
        mResult.success(GsonUtil.jsonToMap((String) data));
    }
}
