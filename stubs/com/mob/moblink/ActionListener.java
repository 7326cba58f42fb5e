/*
 * Stand-in for MobLink's ActionListener, which no registry serves: the answer of an asynchronous call.
 */
package com.mob.moblink;

public interface ActionListener<T> {
    void onResult(T result);

    void onError(Throwable t);
}
