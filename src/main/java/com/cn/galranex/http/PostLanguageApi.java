/*
 * Posts to a language endpoint whose last path segment is the language entry from mParams, so "en"
 * targets /api/language/en. requestMethod selects "post", a success body is parsed into a map for
 * mResult, and failures are logged before the base handler runs.
 */
package com.cn.galranex.http;

import com.cn.galranex.constant.PTEReqUrl;
import com.cn.galranex.utils.GsonUtil;
import com.cn.galranex.utils.LogUtil;

import okhttp3.Call;

public class PostLanguageApi extends Api {
    private static final String TAG = PostQuestionMeetApi.class.getSimpleName() + ">>>";

    @Override
    protected String requestUrl() {
        // mParams.toString() requires mParams to be non-null.
        LogUtil.printALogI(TAG, "打印参数" + mParams.toString());
        String language = (String) mParams.get("language");
        return PTEReqUrl.HOST + "/api/language/" + language;
    }


    @Override
    protected void onRequestFailed(Call call, Exception e) {
        LogUtil.printALogI(TAG + "接口请求数据失败", String.valueOf(e.getLocalizedMessage()));
        super.onRequestFailed(call, e);
    }

    @Override
    protected <T> void onRequestSuccess(T response) {

        LogUtil.printALogI(TAG, "onResponse: " + response);
        mResult.success(GsonUtil.jsonToMap((String) response));
    }

    @Override
    protected String requestMethod() {
        return "post";
    }

}
