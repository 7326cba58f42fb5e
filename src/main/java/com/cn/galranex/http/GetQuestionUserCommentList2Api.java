/*
 * Requests one page of replies under a comment, from initWithQuestionUserCommentId and offset. It
 * adds a fixed block of client query parameters. The JSON reply is mapped and passed to
 * mResult.success.
 */
package com.cn.galranex.http;

import android.util.Log;

import com.cn.galranex.constant.PTEReqUrl;
import com.cn.galranex.utils.GsonUtil;
import com.cn.galranex.utils.LogUtil;

import okhttp3.Call;

public class GetQuestionUserCommentList2Api extends Api {
    private static final String TAG = GetQuestionUserCommentList2Api.class.getSimpleName() + ">>>";


    @Override
    protected String requestUrl() {
        String comment_id = (String) mParams.get("initWithQuestionUserCommentId");
        String offset = (String) mParams.get("offset");
        // Only the comment id and offset vary between calls. Every other query parameter is a
        // fixed literal, and offset is appended last, so a missing offset sends the text "null".
        return PTEReqUrl.HOST + "/api/v3/question_user_comment/list2/" + comment_id + "?api_version=1000026&app_platform=iPhone&app_platform_lang=zh-Hans&app_platform_os_version=13.3.1&app_ui_lang=zh&app_uuid=00000000-0000-0000-0000-000000000000&app_version=1.5.6&offset=" + offset;
    }

    @Override
    protected <T> void onRequestSuccess(T data) {
        // Success logging goes through android.util.Log.d directly, not LogUtil.
        Log.d(TAG, "onResponse留言: " + data);
        mResult.success(GsonUtil.jsonToMap((String) data));
    }

    @Override
    protected void onRequestFailed(Call call, Exception e) {
        LogUtil.printALogI(TAG, "onFailure: GetQuestionUserCommentList2Api fail");
        // The request name is the log tag here. String.valueOf keeps a null exception message
        // printable.
        LogUtil.printALogI("GetQuestionUserCommentList2Api接口请求数据失败", String.valueOf(e.getLocalizedMessage()));
        super.onRequestFailed(call, e);
    }
}
