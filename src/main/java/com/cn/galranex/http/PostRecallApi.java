/*
 * Saves an exam recall by POSTing six form fields to the recall save endpoint. The camel-case keys
 * in mParams are mapped to the snake_case names sent to the server. The reply is parsed with
 * GsonUtil.jsonToMap and passed to mResult.success.
 */
package com.cn.galranex.http;

import android.util.Log;

import com.cn.galranex.constant.PTEReqUrl;
import com.cn.galranex.utils.GsonUtil;
import com.cn.galranex.utils.LogUtil;

import java.util.HashMap;

import okhttp3.Call;

public class PostRecallApi extends Api {
    private static final String TAG = PostRecallApi.class.getSimpleName() + ">>>";
    @Override
    protected String requestUrl() {
        Log.d(TAG, "requestUrl:PostRecallApi>>> "+"发送请求>>> ");
        return PTEReqUrl.HOST + "/api/v3/recall/save";
    }

    @Override
    protected <K, V> HashMap<K, V> paramsMap() {
        Log.d(TAG, "paramsMap:传过来的参数为>>>>  " +mParams.toString());

        // The place id is read from the key "initWithPlaceId" but sent as "place_id". The examRoom
        // keys are renamed to snake_case, while dateexamined and timeexamined keep their names.
        // Any absent key is sent as a null value.
        String placeId  = (String) mParams.get("initWithPlaceId");
        String examRoomPlaceName = (String) mParams.get("examRoomPlaceName");
        String dateexamined = (String) mParams.get("dateexamined");
        String timeexamined = (String) mParams.get("timeexamined");
        String examRoomInfo = (String) mParams.get("examRoomInfo");
        String examRoomRecall = (String) mParams.get("examRoomRecall");
        HashMap paramsMap = new HashMap<>();
        paramsMap.put("place_id",placeId);
        paramsMap.put("exam_room_place_name",examRoomPlaceName);
        paramsMap.put("dateexamined",dateexamined);
        paramsMap.put("timeexamined",timeexamined);
        paramsMap.put("exam_room_info",examRoomInfo);
        paramsMap.put("exam_room_recall",examRoomRecall);
        return paramsMap;
    }

    @Override
    protected void onRequestFailed(Call call, Exception e) {
        // String.valueOf logs a null exception message as the text "null", and the base handler
        // still runs afterwards.
        LogUtil.printALogI(TAG+"接口请求数据失败", String.valueOf(e.getLocalizedMessage()));
        super.onRequestFailed(call, e);
    }

    @Override
    protected <T> void onRequestSuccess(T response) {
        LogUtil.printALogI(TAG,"onResponse: "+response);
        // The cast expects the response as a String; any other type throws ClassCastException
        // before mResult is called.
        mResult.success(GsonUtil.jsonToMap((String)response));
    }

    @Override
    protected String requestMethod() {
        return "post";
    }
}
