/*
 * Keeps a weak reference to the most recently created or resumed activity. getCurrentActivity can
 * therefore return null once that activity is destroyed or collected.
 */
package com.cn.galranex.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Tracks the activity in front. The Application registers it for the activity lifecycle.
 */
public class ActivityManagerUtil implements Application.ActivityLifecycleCallbacks {
    /**
     * Weak, so holding it never keeps a finished activity alive. It starts empty, so calls before
     * the first activity get null.
     */
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);

    public static Activity getCurrentActivity() {
        return currentActivity.get();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The reference is cleared only when the destroyed activity is the one held. An older
        // activity finishing after a newer one resumed leaves the newer reference in place.
        if (currentActivity.get() == activity) {
            currentActivity.clear();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
