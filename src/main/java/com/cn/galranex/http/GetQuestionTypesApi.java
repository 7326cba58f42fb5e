/*
 * Requests the question types for one section, with the path built only from section. paramsMap
 * contributes the key isKeyKing, taken from initWithIsKeyKing. On success the JSON reply is mapped
 * and passed to mResult.success; on failure it is logged and passed to the base handler.
 */
package com.cn.galranex.http;

import com.cn.galranex.constant.PTEReqUrl;
import com.cn.galranex.utils.GsonUtil;
import com.cn.galranex.utils.LogUtil;

import java.util.HashMap;

import okhttp3.Call;

// 题目大分类列表
public class GetQuestionTypesApi extends Api {
    private static final String TAG = GetQuestionTypesApi.class.getSimpleName() + ">>>";


    @Override
    protected String requestUrl() {
        LogUtil.printALogI(TAG, "打印参数" + mParams.toString());

        String section = (String) mParams.get("section");
        // Example: section "reading" gives HOST/api/v3/reading/questiontypes.
        return String.format("%s/api/v3/%s/questiontypes", PTEReqUrl.HOST, section);
    }


    @Override
    protected <T> void onRequestSuccess(T data) {
        LogUtil.printALogI(TAG, "onResponse: " + data);
        mResult.success(GsonUtil.jsonToMap((String) data));
    }

    @Override
    protected void onRequestFailed(Call call, Exception e) {
        LogUtil.printALogI(TAG, "onFailure: GetQuestionLikeApi fail");
        LogUtil.printALogI(TAG, "GetQuestionLikeApi" + "接口请求数据失败" + e.getLocalizedMessage());
        super.onRequestFailed(call, e);
    }

    @Override
    protected <K, V> HashMap<K, V> paramsMap() {
        HashMap maps = new HashMap<>();

        // The key is camel-case isKeyKing here, while the subtype request sends the same input as
        // is_keyking.
        maps.put("isKeyKing", (String) mParams.get("initWithIsKeyKing"));
        return maps;
    }
}
