/*
 * Updates sign-up details by sending a JSON request to /api/auth/signup/update. requestMethod
 * returns "post_json", jsonStr supplies the raw jsonStr entry from mParams, and paramsMap builds a
 * map from only those optional fields that are present. A success body is parsed into a map for
 * mResult; failures are logged and delegated.
 */
package com.cn.galranex.http;

import android.util.Log;

import com.cn.galranex.constant.PTEReqUrl;
import com.cn.galranex.utils.GsonUtil;
import com.cn.galranex.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class PostAuthSignUpUpdateApi extends Api {
    private static final String TAG = PostQuestionMeetApi.class.getSimpleName() + ">>>";

    @Override
    protected String requestUrl() {
        LogUtil.printALogI(TAG, "打印参数" + mParams.toString());
        return PTEReqUrl.HOST + "/api/auth/signup/update";
    }

    @Override
    protected String jsonStr() {
        // Returns null when the caller sets no jsonStr entry.
        return (String) mParams.get("jsonStr");
    }

    @Override
    protected <K, V> HashMap<K, V> paramsMap() {
        // Each key is added only when its mParams value is non-null, so an empty mParams yields an
        // empty map.
        HashMap<K, V> paramsMap = new HashMap<>();
        if (mParams.get("has_systemtically_study") != null) {
            paramsMap.put(((K) "has_systemtically_study"), ((V) (String) mParams.get("has_systemtically_study")));
        }

        // english_level arrives as a JSON object and is sent as its exam/value fields
        if (mParams.get("english_level") != null) {
            // For example, {"exam":"IELTS","value":"7"} gives english_level['exam']=IELTS and
            // english_level['value']=7; a field missing from the JSON adds a null value.
            Map map = GsonUtil.jsonToMap((String) mParams.get("english_level"));
            Log.d(TAG, "paramsMap: json" + map.toString());
            paramsMap.put(((K) "english_level['exam']"), ((V) map.get("exam")));
            paramsMap.put(((K) "english_level['value']"), ((V) map.get("value")));
        }

        if (mParams.get("daily_study_length") != null) {
            paramsMap.put(((K) "daily_study_length"), ((V) (String) mParams.get("daily_study_length")));
        }

        if (mParams.get("source") != null) {
            paramsMap.put(((K) "source"), ((V) (String) mParams.get("source")));
        }
        Log.d(TAG, "paramsMap>>>: " + paramsMap.toString());
        return paramsMap;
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
        return "post_json";
    }
}
