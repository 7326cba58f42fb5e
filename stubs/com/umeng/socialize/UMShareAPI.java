/*
 * Stand-in for the Umeng share SDK's UMShareAPI, which no registry serves: the one share API
 * object, which holds the context it was last asked for until release().
 */
package com.umeng.socialize;

import android.content.Context;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();
    private Context context;

    public static UMShareAPI get(Context context) {
        INSTANCE.context = context;
        return INSTANCE;
    }

    public void release() {
        context = null;
    }
}
