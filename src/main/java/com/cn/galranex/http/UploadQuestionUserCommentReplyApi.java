/*
 * Posts a reply to a question user comment. The comment id from mParams ends the reply URL, and
 * the body carries the reply text as user_comment and userNameB as user_name_b. On success the
 * JSON string is parsed into a map and delivered to mResult inside HandlerUtil.runOnUiThread.
 */
package com.cn.galranex.http;

import com.cn.galranex.constant.PTEReqUrl;
import com.cn.galranex.interfaces.IHandle;
import com.cn.galranex.utils.GsonUtil;
import com.cn.galranex.utils.HandlerUtil;
import com.cn.galranex.utils.LogUtil;

import java.util.HashMap;

import okhttp3.Call;

public class UploadQuestionUserCommentReplyApi  extends Api implements IHandle {

    /**
     * TAG is built from UploadUserProfileNameApi, so log lines from this class carry that class's
     * name.
     */
    private static final String TAG = UploadUserProfileNameApi.class.getSimpleName() + ">>>";


    @Override
    protected String requestUrl() {
        LogUtil.printALogI(TAG,"打印参数" + mParams.toString());
        String initWithQuestionUserCommentId = (String) mParams.get("initWithQuestionUserCommentId");
        return PTEReqUrl.HOST + "/api/v3/question_user_comment/reply/"+initWithQuestionUserCommentId;
    }

    @Override
    protected <K, V> HashMap<K, V> paramsMap() {
        String userComment = (String) mParams.get("userComment");
        String userNameB = (String) mParams.get("userNameB");
        HashMap<K, V> params = new HashMap<>();
        // Null values are still put into the map, because HashMap accepts null values.
        params.put((K) "user_comment", (V) userComment);
        params.put((K) "user_name_b", (V) userNameB);
        return params;
    }

    @Override
    protected String requestMethod() {
        return "post";
    }

    @Override
    protected <T> void onRequestSuccess(T json) {
        LogUtil.printALogI(TAG, "onResponse: " + json);

        // The parsing and mResult.success run inside the posted block, so they may happen after
        // this method has returned.
        HandlerUtil.runOnUiThread(()->{
            mResult.success(GsonUtil.jsonToMap((String) json));
        });
    }

    @Override
    protected void onRequestFailed(Call call, Exception e) {
        LogUtil.printALogI(TAG, "接口请求数据失败-->" + e.getLocalizedMessage());
        super.onRequestFailed(call, e);
    }
}
