/*
 * Sends a like or unlike for a question as a POST request made by the Api base class, which this
 * subclass supplies with a URL, a method and a body map. Both requestUrl and paramsMap read isLike
 * from mParams. The value "1" selects the like path and a body holding color_id, and any other
 * value selects unlike with an empty body. A successful reply is parsed from a JSON string into a
 * map and handed to mResult.
 */
package com.cn.galranex.http;

import com.cn.galranex.constant.PTEReqUrl;
import com.cn.galranex.interfaces.IHandle;
import com.cn.galranex.utils.GsonUtil;
import com.cn.galranex.utils.LogUtil;

import java.util.HashMap;

import okhttp3.Call;

public class UploadQuestionLikeApi extends Api implements IHandle {

    private static final String TAG = UploadQuestionLikeApi.class.getSimpleName() + ">>>";

    @Override
    protected <K, V> HashMap<K, V> paramsMap() {
        String colorId = (String) mParams.get("colorId");
        String isLike = (String) mParams.get("isLike");
        HashMap<K, V> params = new HashMap<>();
        params.put((K) "color_id", (V) colorId);
        // isLike must not be null, because equals is called on it. For example, isLike "0" sends
        // an empty map even when colorId is set.
        return isLike.equals("1") ? params : new HashMap<>();
    }

    @Override
    protected String requestUrl() {
        LogUtil.printALogI(TAG,"打印参数" + mParams.toString());
        String initWithQuestionId = (String) mParams.get("initWithQuestionId");
        String isLike = (String) mParams.get("isLike");
        // Example: isLike "1" with initWithQuestionId "42" gives HOST +
        // "/api/v3/question/like/42", and "0" or any other string gives HOST +
        // "/api/v3/question/unlike/42".
        isLike= isLike.equals("1") ? "like" : "unlike";
        return PTEReqUrl.HOST + "/api/v3/question/" + isLike + "/" + initWithQuestionId;
    }

    @Override
    protected String requestMethod() {
        return "post";
    }

    @Override
    protected <T> void onRequestSuccess(T json) {
        LogUtil.printALogI(TAG, "onResponse: " + json);
        mResult.success(GsonUtil.jsonToMap((String) json));
    }

    @Override
    protected void onRequestFailed(Call call, Exception e) {
        LogUtil.printALogI(TAG + "接口请求数据失败", String.valueOf(e.getLocalizedMessage()));
        super.onRequestFailed(call, e);
    }
}
