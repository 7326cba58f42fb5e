/*
 * Stand-in for MobLink's RestoreSceneListener, which no registry serves: told about each scene
 * that a link brings back.
 */
package com.mob.moblink;

import android.app.Activity;

public interface RestoreSceneListener {
    /** Returns the activity to open for the scene, or null to open none. */
    Class<? extends Activity> willRestoreScene(Scene scene);

    void notFoundScene(Scene scene);

    void completeRestore(Scene scene);
}
