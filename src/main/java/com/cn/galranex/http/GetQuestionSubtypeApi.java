/*
 * Requests the subtype list for one section and question type. The path comes from section and
 * questionType, and paramsMap supplies is_keyking and is_not_practised as request parameters. How
 * the base class sends that map is decided there, since requestMethod is not overridden. The JSON
 * reply is mapped and passed to mResult.success.
 */
package com.cn.galranex.http;

import com.cn.galranex.constant.PTEReqUrl;
import com.cn.galranex.utils.GsonUtil;
import com.cn.galranex.utils.LogUtil;

import java.util.HashMap;

import okhttp3.Call;

// 题目分类列表（获取当前题目类型下的分类）
public class GetQuestionSubtypeApi extends Api {
    private static final String TAG = GetQuestionTypesApi.class.getSimpleName() + ">>>";


    @Override
    protected String requestUrl() {
        LogUtil.printALogI(TAG, "打印参数" + mParams.toString());

        String section = (String) mParams.get("section");
        String questionType = (String) mParams.get("questionType");

        // Example: section "speaking", type "x" gives HOST/api/v3/speaking/x/subtype.
        return String.format("%s/api/v3/%s/%s/subtype", PTEReqUrl.HOST, section, questionType);
    }


    @Override
    protected <T> void onRequestSuccess(T data) {
        LogUtil.printALogI(TAG, "onResponse: " + data);
        mResult.success(GsonUtil.jsonToMap((String) data));
    }

    @Override
    protected void onRequestFailed(Call call, Exception e) {
        LogUtil.printALogI(TAG, "onFailure: GetQuestionSubtypeApi fail");
        LogUtil.printALogI(TAG, "GetQuestionSubtypeApi接口请求数据失败" + e.getLocalizedMessage());
        super.onRequestFailed(call, e);
    }

    @Override
    protected <K, V> HashMap<K, V> paramsMap() {
        // Both keys are always put, even when mParams lacks them, so the map can carry null
        // values.
        HashMap maps = new HashMap<>();
        String is_keyking = (String) mParams.get("initWithIsKeyKing");
        // This reads isNotPractised, a different mParams key from the isNotContacted used by the
        // question list request.
        String is_not_practised = (String) mParams.get("isNotPractised");
        maps.put("is_keyking", is_keyking);
        maps.put("is_not_practised", is_not_practised);

        return maps;
    }
}
