/*
 * Loads a page of recalls from the list endpoint using the inherited request method, with an
 * offset and an optional room filter. The parsed reply is passed to mResult.success.
 */
package com.cn.galranex.http;

import com.cn.galranex.constant.PTEReqUrl;
import com.cn.galranex.utils.GsonUtil;
import com.cn.galranex.utils.LogUtil;

import java.util.HashMap;

import okhttp3.Call;

public class RecallListApi extends Api{
    private static final String TAG = RecallListApi.class.getSimpleName() + ">>>";
    @Override
    protected String requestUrl() {
        return PTEReqUrl.HOST+"/api/v3/recall/list";
    }

    @Override
    protected <K, V> HashMap<K, V> paramsMap() {
        HashMap paramsMap = new HashMap<>();
        // exam_room_info is added only when the caller supplied one, so an unfiltered list omits
        // the field entirely. Offset is always put, as null if initOffset is absent.
        if (mParams.get("examRoomInfo")!=null){
            paramsMap.put("exam_room_info",(String) mParams.get("examRoomInfo"));
        }
        paramsMap.put("offset",(String) mParams.get("initOffset"));
        return paramsMap;
    }

    @Override
    protected <T> void onRequestSuccess(T response) {
        LogUtil.printALogI(TAG,"onResponse: "+response);
        mResult.success(GsonUtil.jsonToMap((String)response));
    }

    @Override
    protected void onRequestFailed(Call call, Exception e) {
        LogUtil.printALogI(TAG+"接口请求数据失败",String.valueOf(e.getLocalizedMessage()));
        super.onRequestFailed(call, e);
    }
}
