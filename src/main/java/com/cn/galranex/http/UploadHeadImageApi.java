/*
 * Uploads a new profile head image to /api/v3/user_profile/head_image using the upload method. The
 * file path comes from initWithImage in mParams and is attached under the key head_image with
 * media type image/jpeg. A name field set to head_image goes along with the file. The reply
 * reaches mResult as a map.
 */
package com.cn.galranex.http;

import com.cn.galranex.constant.PTEReqUrl;
import com.cn.galranex.interfaces.IHandle;
import com.cn.galranex.utils.GsonUtil;
import com.cn.galranex.utils.LogUtil;

import java.util.HashMap;

import okhttp3.Call;

public class UploadHeadImageApi extends Api implements IHandle {
    private static final String TAG = UploadHeadImageApi.class.getSimpleName() + ">>>";

    @Override
    protected String requestUrl() {
        LogUtil.printALogI(TAG, "打印参数" + mParams.toString());
        return PTEReqUrl.HOST + "/api/v3/user_profile/head_image";
    }

    @Override
    protected <K, V> HashMap<K, V> paramsMap() {
        // The body is fixed, and nothing from mParams is sent as a form field.
        HashMap paramsMap = new HashMap<>();
        paramsMap.put("name", "head_image");
        return paramsMap;
    }

    /**
     * 需要添加的文件参数url
     */
    @Override
    protected String fileUrlString() {
        return (String) mParams.get("initWithImage");
    }

    @Override
    protected <T> void onRequestSuccess(T data) {
        LogUtil.printALogI(TAG, "onResponse: " + data);
        mResult.success(GsonUtil.jsonToMap((String) data));
    }

    @Override
    protected void onRequestFailed(Call call, Exception e) {
        LogUtil.printALogI(TAG + "接口请求数据失败", String.valueOf(e.getLocalizedMessage()));
        super.onRequestFailed(call, e);
    }

    /**
     * 添加文件key
     *
     * @return 上传参数key
     */
    @Override
    protected String fileKey() {
        return "head_image";
    }

    /**
     * 添加文件后缀类型
     *
     * @return media_type
     */
    @Override
    protected String fileType() {
        // Declared as image/jpeg whatever format the file actually holds.
        return "image/jpeg";
    }

    /**
     * 请求方式
     *
     * @return GET/POST/UPLOAD
     */
    @Override
    protected String requestMethod() {
        return "upload";
    }
}
