/*
 * Runs downloads one at a time on a single background thread and ignores submissions while a task
 * is registered. A task stays registered until cancel, a success task or a fail task removes it,
 * so hasRunningTasks stays true until then. cancelAll also raises the global FrequencyManager
 * cancel flag that forceStop tasks check before starting.
 */
package com.vivo.upgradelibrary.common.upgrademode.download;

import com.vivo.upgradelibrary.common.modulebridge.FrequencyManager;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class DownloadManager {

    private static final Executor executor = Executors
        .newSingleThreadExecutor();
    /**
     * Holds at most one task, because submit adds only when the list is empty and every access is
     * synchronized.
     */
    private ArrayList<BaseDownload> runningTasks = new ArrayList<>(1);

    private DownloadManager() {}

    private static final class SingletonHolder {
        private static DownloadManager INSTANCE = new DownloadManager();
    }

    public static DownloadManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public final synchronized void submit(BaseDownload task) {
        if (task == null) {
            return;
        }
        if (runningTasks.size() != 0) {
            return;
        }
        runningTasks.add(task);
        executor.execute(task);
    }

    public final synchronized void cancelAll() {
        FrequencyManager.cancelRequested.set(true);
        if (runningTasks != null && runningTasks.size() > 0) {
            for (BaseDownload t : runningTasks) {
                t.cancel();
            }
        }
    }

    public final synchronized void removeTask(BaseDownload task) {
        if (runningTasks != null && runningTasks.size() > 0) {
            runningTasks.remove(task);
        }
    }

    public final synchronized boolean hasRunningTasks() {
        return runningTasks != null && runningTasks.size() > 0;
    }
}
