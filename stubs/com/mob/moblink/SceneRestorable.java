/*
 * Stand-in for MobLink's SceneRestorable, which no registry serves: an activity that takes a restored scene.
 */
package com.mob.moblink;

public interface SceneRestorable {
    void onReturnSceneData(Scene scene);
}
