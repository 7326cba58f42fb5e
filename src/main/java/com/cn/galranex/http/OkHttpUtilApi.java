/*
 * Makes the OkHttpUtil helper available under this package without adding any members.
 */
package com.cn.galranex.http;

import com.cn.galranex.http.tools.okhttp.OkHttpUtil;

public class OkHttpUtilApi extends OkHttpUtil {
}
