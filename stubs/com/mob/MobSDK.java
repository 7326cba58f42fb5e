/*
 * Stand-in for the Mob SDK core (com.mob.MobSDK), which no registry serves: keeps the
 * application context and the privacy-policy grant flag for the other Mob stand-ins.
 */
package com.mob;

import android.content.Context;

public class MobSDK {
    private static Context context;
    private static boolean policyGranted;

    public static void init(Context context) {
        Context app = context.getApplicationContext();
        MobSDK.context = app != null ? app : context;
    }

    public static void submitPolicyGrantResult(boolean granted, Object callback) {
        policyGranted = granted;
    }

    public static Context getContext() {
        return context;
    }
}
