/*
 * Posts an action on a question user comment, building the URL from two mParams values and setting
 * no body fields in this class. The JSON reply is parsed into a map for mResult, and a failure is
 * logged before the base class handles it.
 */
package com.cn.galranex.http;

import com.cn.galranex.constant.PTEReqUrl;
import com.cn.galranex.interfaces.IHandle;
import com.cn.galranex.utils.GsonUtil;
import com.cn.galranex.utils.LogUtil;

import okhttp3.Call;

public class UploadQuestionUserCommentLikeApi extends Api implements IHandle {

    private static final String TAG = UploadQuestionUserCommentLikeApi.class.getSimpleName() + ">>>";


    @Override
    protected String requestUrl() {
        LogUtil.printALogI(TAG,"打印参数" + mParams.toString());
        String initWithQuestionUserCommentId = (String) mParams.get("initWithQuestionUserCommentId");
        String isLike = (String) mParams.get("isLike");
        // isLike goes into the path unchanged, with no mapping from "1". Example: isLike "like"
        // with id "7" gives HOST + "/api/v3/question_user_comment/like/7".
        return PTEReqUrl.HOST + "/api/v3/question_user_comment/" + isLike + "/"+initWithQuestionUserCommentId;
    }

    @Override
    protected String requestMethod() {
        return "post";
    }

    @Override
    protected <T> void onRequestSuccess(T json) {
        LogUtil.printALogI(TAG, "onResponse: " + json);
        mResult.success(GsonUtil.jsonToMap((String) json));
    }

    @Override
    protected void onRequestFailed(Call call, Exception e) {
        LogUtil.printALogI(TAG, "接口请求数据失败-->" + e.getLocalizedMessage());
        super.onRequestFailed(call, e);
    }
}
