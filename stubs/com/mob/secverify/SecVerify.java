/*
 * Stand-in for Mob SecVerify (operator one-tap login), which no registry serves. Pre-verification
 * succeeds when the device's SIM is ready; verify opens OAuthPageActivity, which answers the callback.
 */
package com.mob.secverify;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.mob.MobSDK;
import com.mob.secverify.exception.VerifyException;
import com.mob.secverify.ui.OAuthPageActivity;
import com.mob.secverify.ui.component.LoginAdapter;

public class SecVerify {
    private static Class<? extends LoginAdapter> adapterClass;
    private static boolean debugMode;
    private static VerifyCallback verifyCallback;

    public static void setAdapterClass(Class<? extends LoginAdapter> adapter) {
        adapterClass = adapter;
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /** Answers the SIM operator's name when the SIM is ready; may be called from any thread. */
    public static void preVerify(OperationCallback callback) {
        Context context = MobSDK.getContext();
        TelephonyManager telephony = context == null ? null
                : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony == null || telephony.getSimState() != TelephonyManager.SIM_STATE_READY) {
            callback.onFailure(new VerifyException(1, "SIM card is not ready"));
            return;
        }
        callback.onComplete(telephony.getSimOperatorName());
    }

    public static void verify(VerifyCallback callback) {
        verifyCallback = callback;
        Context context = MobSDK.getContext();
        Intent intent = new Intent(context, OAuthPageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void finishOAuthPage() {
        OAuthPageActivity.finishOpenPage();
    }

    /** For OAuthPageActivity: the adapter class set with setAdapterClass. */
    public static Class<? extends LoginAdapter> getAdapterClass() {
        return adapterClass;
    }

    /** For OAuthPageActivity: the callback given to verify. */
    public static VerifyCallback getVerifyCallback() {
        return verifyCallback;
    }
}
