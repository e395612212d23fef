/*
 * Runs the tracker's background work on one process-wide ThreadPoolExecutor behind a lazily
 * created singleton. Its threads are named VCodeThreadPool#n, which EventDispatcher checks to tell
 * whether it is already on the pool, and execute reports to QualityManager when the backlog grows
 * large.
 */
package com.vivo.vcodeimpl.dispatch;

import androidx.annotation.NonNull;

import com.vivo.vcodeimpl.event.quality.QualityManager;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 所有的行为直接添加到线程池管理任务，不需要使用具体的线程
 */
public class ThreadPoolManager {

    // 当前进程实际占有CPU核心数
    private static final int cpuCount = Runtime.getRuntime().availableProcessors();

    // 核心线程数，最多为2
    private static final int corePoolSize = Math.min(2, Math.min(cpuCount - 1, 4));


    // 最大线程数，线程池能够容纳同时执行的最大线程
    private static final int maxPoolSize = cpuCount * 2;

    // 闲置线程的超时时间（秒）
    private static final int keepAliveSeconds = 120;

    // 存放等待执行的任务，最大可执行任务为Integer.MAX_VALUE
    private static final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();

    // 等待任务数达到该值时上报线程质量数据
    private static final int queueWarnSize = 100;

    // 创建线程的工厂
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        // Starts at 1 and is never reset, so names stay unique after idle threads time out and new
        // ones are made.
        private final AtomicInteger threadIndex = new AtomicInteger(1);

        @Override
        public Thread newThread(@NonNull Runnable r) {
            Thread thread = new Thread(r, "VCodeThreadPool#" + threadIndex.getAndIncrement());
            thread.setPriority(Thread.NORM_PRIORITY);
            return thread;
        }
    };

    /**
     * With the unbounded taskQueue, the executor queues tasks once corePoolSize threads run rather
     * than adding threads. corePoolSize is min(2, min(cpuCount - 1, 4)), for example 2 on 8 cores
     * and 1 on 2 cores. The positive keepAliveSeconds lets allowCoreThreadTimeOut below end core
     * threads after 120 idle seconds.
     */
    private static final Executor executor = new ThreadPoolExecutor(
            corePoolSize,
            maxPoolSize,
            keepAliveSeconds,
            TimeUnit.SECONDS,
            taskQueue,
            threadFactory);


    static {
        // 允许核心线程空闲超时
        ((ThreadPoolExecutor) executor).allowCoreThreadTimeOut(true);
    }

    private ThreadPoolManager() {

    }

    private static class ThreadPoolHolder {
        private static final ThreadPoolManager instance = new ThreadPoolManager();
    }

    public static ThreadPoolManager getInstance() {
        return ThreadPoolHolder.instance;
    }

    public void execute(Runnable command) {
        executor.execute(command);
        // The size is read after submitting, so it includes the new task if no thread took it at
        // once. While 100 or more tasks wait, every execute call reports again with the own module
        // id, which may be null.
        if (queueWarnSize <= taskQueue.size()) {
            QualityManager.getInstance().onThreadCount(ModuleIdManager.getSelfModuleId());

        }
    }
}
