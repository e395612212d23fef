package com.vivo.handoff.core.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs short background jobs of the connect center one after another, each under its name.
 */
public class ThreadRunner {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private ThreadRunner() {
    }

    public static void execute(final Runnable runnable, final String name) {
        EXECUTOR.execute(() -> {
            Thread thread = Thread.currentThread();
            String old = thread.getName();
            thread.setName(name);
            try {
                runnable.run();
            } finally {
                thread.setName(old);
            }
        });
    }
}
