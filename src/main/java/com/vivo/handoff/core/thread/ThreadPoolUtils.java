/*
 * Gives the whole process one shared cached pool, created lazily on the first getInstance call.
 * The pool starts threads on demand and reuses idle ones.
 */
package com.vivo.handoff.core.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 互传的公共线程池：一个进程内共用的 ExecutorService。
 */
public final class ThreadPoolUtils {
    /**
     * Volatile, so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile ThreadPoolUtils sInstance;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private ThreadPoolUtils() {
    }

    public static ThreadPoolUtils getInstance() {
        if (sInstance == null) {
            synchronized (ThreadPoolUtils.class) {
                if (sInstance == null) {
                    sInstance = new ThreadPoolUtils();
                }
            }
        }
        return sInstance;
    }

    public ExecutorService getExecutor() {
        return executor;
    }
}
