/*
 * Builds a liked-question list URL with an offset and a color filter, after logging all of
 * mParams. It maps the JSON reply for mResult.success; failures are logged and then passed to the
 * base handler.
 */
package com.cn.galranex.http;

import com.cn.galranex.constant.PTEReqUrl;
import com.cn.galranex.utils.GsonUtil;
import com.cn.galranex.utils.LogUtil;

import okhttp3.Call;

public class GetQuestionListLikeApi extends Api {
    private static final String TAG = GetQuestionLikeApi.class.getSimpleName() + ">>>";


    @Override
    protected String requestUrl() {
        LogUtil.printALogI(TAG, "打印参数" + mParams.toString());
        String offset = (String) mParams.get("initWithOffset");
        String color_id = (String) mParams.get("colorId");
        // Only color_id gets a default. A missing colorId becomes "0", while a missing
        // initWithOffset appears in the query as the text "null".
        if (color_id == null) color_id = "0";
        // Example: offset "10", no colorId gives
        // HOST/api/v3/question/list/like?offset=10&color_id=0.
        return PTEReqUrl.HOST + "/api/v3/question/list/like" + "?offset=" + offset + "&color_id=" + color_id;

    }

    @Override
    protected void onRequestFailed(Call call, Exception e) {
        LogUtil.printALogI(TAG, "onFailure: GetQuestionListLikeApi fail");
        LogUtil.printALogI(TAG, "GetQuestionListLikeApi" + "接口请求数据失败" + e.getLocalizedMessage());
        super.onRequestFailed(call, e);
    }

    @Override
    protected <T> void onRequestSuccess(T data) {
        LogUtil.printALogI(TAG, "onResponse: " + data);
        mResult.success(GsonUtil.jsonToMap((String) data));
    }
}
