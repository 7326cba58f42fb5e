/*
 * Requests one page of user comments for a question, from initWithQuestionId and offset. On
 * success it maps the JSON reply for mResult.success; on failure it logs and then calls the base
 * handler.
 */
package com.cn.galranex.http;

import com.cn.galranex.constant.PTEReqUrl;
import com.cn.galranex.utils.GsonUtil;
import com.cn.galranex.utils.LogUtil;

import okhttp3.Call;

public class GetQuestionUserCommentApi extends Api {
    private static final String TAG = GetQuestionUserCommentApi.class.getSimpleName() + ">>>";


    @Override
    protected String requestUrl() {
        String question_id = (String) mParams.get("initWithQuestionId");
        String offset = (String) mParams.get("offset");
        // Example: id "9", offset "0" gives HOST/api/v3/question_user_comment/list/9?offset=0.
        // Values are inserted unencoded, and missing ones become "null".
        return PTEReqUrl.HOST + "/api/v3/question_user_comment/list/" + question_id + "?offset=" + offset;
    }

    @Override
    protected <T> void onRequestSuccess(T data) {
        LogUtil.printALogI(TAG, "onResponse留言: " + data);
        mResult.success(GsonUtil.jsonToMap((String) data));
    }

    @Override
    protected void onRequestFailed(Call call, Exception e) {
        LogUtil.printALogI(TAG, "onFailure: GetQuestionUserCommentApi fail");
        LogUtil.printALogI(TAG, "GetQuestionAttemptShowApi接口请求数据失败" + e.getLocalizedMessage());
        super.onRequestFailed(call, e);
    }
}
