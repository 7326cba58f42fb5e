/*
 * Requests the countries supported for mobile authentication from a fixed path on PTEReqUrl.HOST,
 * with no parameters. Failures are logged and passed to the base handler; a successful body is
 * parsed from JSON into a map and given to mResult.
 */
package com.cn.galranex.http;

import com.cn.galranex.constant.PTEReqUrl;
import com.cn.galranex.utils.GsonUtil;
import com.cn.galranex.utils.LogUtil;

import okhttp3.Call;

public class GetSupportCountryApi extends Api {
    private static final String TAG = GetSupportCountryApi.class.getSimpleName() + ">>>";

    @Override
    protected String requestUrl() {
        return PTEReqUrl.HOST + "/api/auth/mobile/support-countries";
    }

    @Override
    protected void onRequestFailed(Call call, Exception e) {
        LogUtil.printALogI(TAG, "onFailure: GetSupportCountryApi fail");
        LogUtil.printALogI(TAG, "GetSupportCountryApi" + e.getLocalizedMessage());
        super.onRequestFailed(call, e);
    }

    @Override
    protected <T> void onRequestSuccess(T response) {
        LogUtil.printALogI(TAG, "onResponse: " + response);
        mResult.success(GsonUtil.jsonToMap(response.toString()));
    }

}
