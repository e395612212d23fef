package com.vivo.pcsuite.pcconnect;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs short blocking jobs of the PC link off the main thread, each on a pooled thread named after
 * the job while it runs.
 */
public class BackgroundTasks {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void execute(final Runnable task, final String name) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Thread thread = Thread.currentThread();
                String previous = thread.getName();
                thread.setName(name);
                try {
                    task.run();
                } finally {
                    thread.setName(previous);
                }
            }
        });
    }
}
