/*
 * Runs upload work off the caller's thread on one shared thread pool that is built lazily. execute
 * hands each Runnable to the pool; getExecutor creates that pool on first use under the class lock
 * and returns the same pool after that.
 */
package com.vivo.vcodeimpl.net;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 上报线程调度
 */
public class NetworkDispatcher {
    private static ExecutorService executor;

    private static synchronized ExecutorService getExecutor() {
        if (executor == null) {
            // Core size 0 with a SynchronousQueue means tasks never queue: each goes to an idle
            // thread or a new one, and idle threads exit after 60 seconds.
            executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
                    60L, TimeUnit.SECONDS,
                    new SynchronousQueue<>(), new ThreadFactory() {
                private final AtomicInteger threadCount = new AtomicInteger(1);

                @Override
                public Thread newThread(@NonNull Runnable r) {
                    final Thread thread = new Thread(r, "Network Dispatcher#" + threadCount.getAndIncrement());
                    // 非守护线程
                    thread.setDaemon(false);
                    return thread;
                }
            });
        }
        return executor;
    }

    public static void execute(Runnable r){
        getExecutor().execute(r);
    }
}
