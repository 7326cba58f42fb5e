/*
 * Posts a like action for a shown question attempt. The action path segment comes from isLike in
 * mParams and is placed before the show id. No body fields are defined here. The JSON reply
 * reaches mResult as a map.
 */
package com.cn.galranex.http;

import com.cn.galranex.constant.PTEReqUrl;
import com.cn.galranex.interfaces.IHandle;
import com.cn.galranex.utils.GsonUtil;
import com.cn.galranex.utils.LogUtil;

import okhttp3.Call;

public class UploadQuestionAttemptShowLikeApi extends Api implements IHandle {
    private static final String TAG = UploadQuestionAttemptShowLikeApi.class.getSimpleName() + ">>>";

    @Override
    protected String requestUrl() {
        LogUtil.printALogI(TAG, "打印参数" + mParams.toString());
        String initWithQuestionAttemptShowId = (String) mParams.get("initWithQuestionAttemptShowId");
        String isLike = (String) mParams.get("isLike");

        // Both values are put into the path as given. For example, isLike v and id 5 give
        // HOST/api/v3/question_attempt_show/v/5.
        return PTEReqUrl.HOST + "/api/v3/question_attempt_show/" + isLike + "/" + initWithQuestionAttemptShowId;
    }


    @Override
    protected <T> void onRequestSuccess(T data) {
        LogUtil.printALogI(TAG, "onResponse: " + data);
        mResult.success(GsonUtil.jsonToMap((String) data));
    }

    @Override
    protected void onRequestFailed(Call call, Exception e) {
        // Failure is logged and answered to mResult as an error.
        LogUtil.printALogI(TAG, "接口请求数据失败-->" + e.getLocalizedMessage());
        super.onRequestFailed(call, e);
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
