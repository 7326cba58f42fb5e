/*
 * Posts a user comment on a question through the Api base class. requestUrl appends
 * initWithQuestionId from mParams to the add path, and paramsMap sends userComment as
 * user_comment. A successful reply is parsed from a JSON string into a map for mResult, and a
 * failure is logged before the base class handles it.
 */
package com.cn.galranex.http;

import android.util.Log;

import com.cn.galranex.constant.PTEReqUrl;
import com.cn.galranex.interfaces.IHandle;
import com.cn.galranex.utils.GsonUtil;
import com.cn.galranex.utils.LogUtil;

import java.util.HashMap;

import okhttp3.Call;

public class UploadQuestionUserCommentAddApi extends  Api implements IHandle {

    private static final String TAG = UploadQuestionUserCommentAddApi.class.getSimpleName() + ">>>";

    @Override
    protected <K, V> HashMap<K, V> paramsMap() {
        String userComment = (String) mParams.get("userComment");
        HashMap<K, V> params = new HashMap<>();
        params.put((K) "user_comment", (V) userComment);
        return params;
    }

    @Override
    protected String requestUrl() {
        // Logs through android.util.Log, not LogUtil, so this line goes only to the system log.
        Log.d(TAG,"打印参数" + mParams.toString());
        String initWithQuestionId = (String) mParams.get("initWithQuestionId");
        return PTEReqUrl.HOST + "/api/v3/question_user_comment/add/"+initWithQuestionId;
    }

    @Override
    protected String requestMethod() {
        return "post";
    }

    @Override
    protected <T> void onRequestSuccess(T json) {
        LogUtil.printALogI(TAG, "onResponse: " + json);
        // The cast requires the base class to pass the reply body as a String, or a
        // ClassCastException is thrown.
        mResult.success(GsonUtil.jsonToMap((String) json));
    }

    @Override
    protected void onRequestFailed(Call call, Exception e) {
        LogUtil.printALogI(TAG + "接口请求数据失败", String.valueOf(e.getLocalizedMessage()));
        super.onRequestFailed(call, e);
    }
}
