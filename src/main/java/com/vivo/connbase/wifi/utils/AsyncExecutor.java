package com.vivo.connbase.wifi.utils;

import app.obvezo.ConnLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the Wi-Fi P2P steps that wait on the framework off the main thread, one after another.
 */
public final class AsyncExecutor {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "P2pAsyncExecutor");
        thread.setDaemon(true);
        return thread;
    });

    private AsyncExecutor() {
    }

    /** Runs the named step on the executor's thread. */
    public static void execute(Runnable runnable, String name) {
        EXECUTOR.execute(() -> {
            ConnLog.debug("AsyncExecutor", "run: " + name);
            runnable.run();
        });
    }
}
