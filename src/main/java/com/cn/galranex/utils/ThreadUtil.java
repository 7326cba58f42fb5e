package com.cn.galranex.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs background work on one shared worker pool.
 */
public class ThreadUtil {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void executeRunnable(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
