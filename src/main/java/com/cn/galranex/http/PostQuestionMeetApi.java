/*
 * Reports that a question was met by POSTing to a path built from the section, question type and
 * question id held in mParams. The time, country, city and recall values go as form fields. The
 * JSON reply is turned into a map by GsonUtil.jsonToMap and handed to mResult.success.
 */
package com.cn.galranex.http;

import com.cn.galranex.constant.PTEReqUrl;
import com.cn.galranex.utils.GsonUtil;
import com.cn.galranex.utils.LogUtil;

import java.util.HashMap;

import okhttp3.Call;

public class PostQuestionMeetApi extends Api {
    private static final String TAG = PostQuestionMeetApi.class.getSimpleName() + ">>>";
    @Override
    protected String requestUrl() {
        // mParams is logged whole before any value is read. Each value is cast to String, so a
        // non-String entry throws ClassCastException, while a missing one is concatenated as the
        // text "null".
        LogUtil.printALogI(TAG, "打印参数"+mParams.toString());
        String questionId = (String) mParams.get("questionId");
        String section = (String) mParams.get("section");
        String questionType = (String) mParams.get("questionType");
        // Example: section "s1", questionType "t2" and questionId "42" give HOST +
        // "/api/v3/s1/t2/question_meeted/42".
        return PTEReqUrl.HOST + "/api/v3/" +section+"/"+questionType+ "/question_meeted/"+questionId;
    }

    @Override
    protected <K, V> HashMap<K, V> paramsMap() {
        String timePassed = (String) mParams.get("timepassed");
        String  country = (String) mParams.get("country");
        String city = (String) mParams.get("city");
        String recall = (String) mParams.get("recall");
        // All four fields are put even when absent, so a missing input goes out as a null value
        // rather than being left out.
        HashMap paramsMap = new HashMap<>();
        paramsMap.put("timepassed",timePassed);
        paramsMap.put("country",country);
        paramsMap.put("city",city);
        paramsMap.put("recall",recall);
        return paramsMap;
    }

    @Override
    protected void onRequestFailed(Call call, Exception e) {
        LogUtil.printALogI(TAG+"接口请求数据失败", String.valueOf(e.getLocalizedMessage()));
        super.onRequestFailed(call, e);
    }

    @Override
    protected <T> void onRequestSuccess(T response) {
        LogUtil.printALogI(TAG,"onResponse: "+response);
        mResult.success(GsonUtil.jsonToMap((String)response));
    }

    @Override
    protected String requestMethod() {
        return "post";
    }
}
