/*
 * Stand-in for the Umeng share SDK's UMShareAPI, which no registry serves: the one share API
 * object, which holds the context it was last asked for until release().
 */
package com.umeng.socialize;

import android.content.Context;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();
    /** Marks share SDK 7.1.0 and later, which Umeng's common library looks for. */
    private static boolean isZyb;
    private Context context;

    public static UMShareAPI get(Context context) {
        INSTANCE.context = context;
        return INSTANCE;
    }

    public void release() {
        context = null;
    }
}
