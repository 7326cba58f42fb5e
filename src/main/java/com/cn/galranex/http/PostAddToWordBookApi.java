/*
 * Adds a word to the user's word book by posting the word with its ph_am and ph_en values.
 * paramsMap copies those three entries from mParams under the same keys, requestMethod selects
 * "post", and the parsed JSON reply goes to mResult.
 */
package com.cn.galranex.http;

import com.cn.galranex.constant.PTEReqUrl;
import com.cn.galranex.utils.GsonUtil;
import com.cn.galranex.utils.LogUtil;

import java.util.HashMap;

import okhttp3.Call;

public class PostAddToWordBookApi extends Api {
    private static final String TAG = PostAddToWordBookApi.class.getSimpleName() + ">>>";

    @Override
    protected String requestUrl() {
        return PTEReqUrl.HOST + "/api/v3/wordbook/add";
    }

    @Override
    protected <K, V> HashMap<K, V> paramsMap() {
        LogUtil.printALogI(TAG, "打印参数" + mParams.toString());
        String ph_am = (String) mParams.get("ph_am");
        String ph_en = (String) mParams.get("ph_en");
        String word = (String) mParams.get("word");
        HashMap<K, V> params = new HashMap<>();
        params.put(((K) "ph_am"), ((V) ph_am));
        params.put(((K) "ph_en"), ((V) ph_en));
        params.put(((K) "word"), ((V) word));

        return params;
    }


    @Override
    protected <T> void onRequestSuccess(T response) {
        LogUtil.printALogI(TAG, "onResponse: " + response);
        mResult.success(GsonUtil.jsonToMap((String) response));
    }


    @Override
    protected void onRequestFailed(Call call, Exception e) {
        // String.valueOf turns a null exception message into the text "null" before it reaches the
        // logger.
        LogUtil.printALogI(TAG + "接口请求数据失败", String.valueOf(e.getLocalizedMessage()));
        super.onRequestFailed(call, e);
    }

    @Override
    protected String requestMethod() {
        return "post";
    }
}
