/*
 * Turns filter settings from mParams into a question_list query. Five keys are always copied, even
 * when their values are null. Some keys are added only when present, and two inputs, colorId and
 * practiceState, expand into extra flags. MapUtil.map2Form renders the map as the query string,
 * and String.format places it after section and questionType.
 */
package com.cn.galranex.http;

import com.cn.galranex.constant.PTEReqUrl;
import com.cn.galranex.utils.GsonUtil;
import com.cn.galranex.utils.LogUtil;
import com.cn.galranex.utils.MapUtil;

import java.util.HashMap;

import okhttp3.Call;

public class GetQuestionListApi extends Api {
    private static final String TAG = GetQuestionListApi.class.getSimpleName() + ">>>";

    @Override
    protected String requestUrl() {
        String section = (String) mParams.get("section");
        String questionType = (String) mParams.get("questionType");
        // A raw HashMap is used, so values go in untyped exactly as mParams holds them.
        HashMap maps = new HashMap<>();
        // These five keys are put unconditionally, so the map holds them even with null values;
        // how nulls are rendered is up to MapUtil.map2Form.
        maps.put("is_keyking", mParams.get("initWithIsKeyKing"));
        maps.put("offset", mParams.get("offset"));
        maps.put("is_frequency", mParams.get("isHighFrequency"));
        maps.put("is_not_practised", mParams.get("isNotContacted"));
        maps.put("is_new_question", mParams.get("isNewQuestion"));

        if (mParams.get("subtype") != null) {
            maps.put("subtype", mParams.get("subtype"));
        }
        if (mParams.get("searchText") != null) {
            maps.put("search_text", mParams.get("searchText"));

        }

        if (mParams.get("colorId") != null) {
            maps.put("color_id", mParams.get("colorId"));
            // colorId must be a numeric String: Integer.parseInt throws NumberFormatException
            // otherwise, and the cast fails on non-String values.
            int color_id = Integer.parseInt((String) mParams.get("colorId"));
            // Example: "3" adds is_like_list=1, "7" adds not_like_list=1, and "0" sends only
            // color_id=0. Negative values are below 5, so they also take the like branch.
            if (color_id != 0) {
                if (color_id < 5) {
                    maps.put("is_like_list", "1");
                } else {
                    maps.put("not_like_list", "1");
                }
            }

        }
        if (mParams.get("practiceState") != null) {
            // The null check above keeps the String switch from throwing. Unknown values add
            // nothing, and "not_practice" overwrites the is_not_practised value copied from
            // isNotContacted.
            switch ((String) mParams.get("practiceState")) {
                case "practiced":
                    maps.put("is_practised", "1");
                    break;
                case "not_practice":
                    maps.put("is_not_practised", "1");
                    break;
            }
        }

        String paramsString = MapUtil.map2Form(maps);
        return String.format("%s/api/v3/%s/%s/question_list?%s", PTEReqUrl.HOST, section, questionType, paramsString);
    }


    @Override
    protected void onRequestFailed(Call call, Exception e) {
        LogUtil.printALogI(TAG, "onFailure: GetQuestionListApi fail");
        LogUtil.printALogI(TAG, "GetQuestionListApi" + "接口请求数据失败" + e.getLocalizedMessage());
        super.onRequestFailed(call, e);
    }

    @Override
    protected <T> void onRequestSuccess(T data) {
        LogUtil.printALogI(TAG, "onResponse题目列表: " + data);
        mResult.success(GsonUtil.jsonToMap((String) data));
    }

}
