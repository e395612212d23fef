/*
 * Schedules per-module report timers and three shared report runs on one Handler, and each run
 * ends in EventDispatcher.reportModule. startDelay keeps one DelayRunnable per module in
 * delayTasks, under the lock, and posts it after the module's configured postDelay in minutes. The
 * ReportRunners fire after init (20 s), after a background request (30 s) or after a network
 * change of type 1 (3 min). Each ReportRunner first cancels and clears every module timer, then
 * reports every allowed third-party module.
 */
package com.vivo.vcodeimpl.dispatch;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.log.LogUtil;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfigInfo;
import com.vivo.vcodeimpl.config.ModuleConfigInfo.ControlSettings;
import com.vivo.vcodeimpl.log.SensitiveLogger;
import com.vivo.vcodeimpl.network.NetworkChangeListener;
import com.vivo.vcodeimpl.network.NetworkChangeRegistrar;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 数据延迟上报管理类。这儿给到这个类的上报请求都是在模块级别上报的，所以只要开启上次这个模块定时的任务就
 * 可以了。
 */
class DelayedReporter implements NetworkChangeListener {
    private static final String TAG = TagUtil.getTag(DelayedReporter.class);
    /**
     * Static, so every DelayedReporter instance and the static DelayRunnable share one map from
     * module id to its pending timer runnable.
     */
    private static final Map<String, DelayRunnable> delayTasks = new ConcurrentHashMap<>();
    /**
     * Guards check-then-act on delayTasks together with the matching Handler post or remove, so
     * the map and the queue stay in step.
     */
    private final ReentrantLock lock = new ReentrantLock();
    private ThreadPoolHelper looperProvider;
    private Handler handler;
    private final ReportRunner backgroundRunner;
    private final ReportRunner initRunner;
    private final ReportRunner netRunner;

    DelayedReporter() {
        looperProvider = new ThreadPoolHelper();
        handler = new Handler(looperProvider.getLooper());
        backgroundRunner = new ReportRunner("backgroundReporter");
        initRunner = new ReportRunner("initReporter");
        netRunner = new ReportRunner("netAvailableRepoter");
        // Registering in the constructor means onNetworkChanged can arrive as soon as the object
        // exists.
        NetworkChangeRegistrar.register(this);
    }

    /**
     * 启动同一个runnable时，cancel掉已有的，再开始计时
     * 启动不同的runnable，入队
     */
    private void startDelay(String moduleId, boolean cancel) {
        StringBuilder logSb = new StringBuilder();
        lock.lock();
        try {
            // With cancel false, an already pending module timer is kept as is, so repeated calls
            // never push the report further out; with cancel true it is removed and restarted.
            if (delayTasks.containsKey(moduleId)) {
                if (!cancel) {
                    return;
                }
                logSb.append("remove last delay runnable:").append(moduleId).append("; ");
                DelayRunnable runnable = delayTasks.get(moduleId);
                handler.removeCallbacks(runnable);
                delayTasks.remove(moduleId);
            }
            // 模块总延迟入队
            ModuleConfigInfo moduleConfigInfo = ConfigManager.getInstance().getModuleConfig(moduleId);
            // A missing or forbidden config leaves the module with no timer, because any old one
            // was already removed above.
            if (moduleConfigInfo == null || moduleConfigInfo.isForbidden()) {
                SensitiveLogger.logDebug(TAG, "module forbid or config empty " + moduleId);
                return;
            }
            logSb.append("startDelay: ").append(moduleId).append("; ");
            DelayRunnable runnable = new DelayRunnable(moduleId);
            ControlSettings moduleSettings = moduleConfigInfo.getSettings();
            long report_delay = moduleSettings.getPostDelay();
            logSb.append(" report delay time = ").append(report_delay).append("; ");
            SensitiveLogger.logInfo(TAG, logSb.toString());
            delayTasks.put(moduleId, runnable);
            // The helper may replace the Handler before posting; later removeCallbacks calls then
            // go to the new handler.
            if (looperProvider.needsRestart(handler)) {
                handler = looperProvider.rebindHandler(handler);
            }
            // postDelay is in minutes: a value of 5 gives 5 * 60 * 1000 = 300000 ms.
            handler.postDelayed(runnable, report_delay * 60 * 1000);
        } catch (Exception e) {
            LogUtil.logErrorWithThrowable(TAG, "startDelay is error", e);
        } finally {
            lock.unlock();
        }
    }

    public void cancelBackground() {
        handler.removeCallbacks(backgroundRunner);
    }

    @Override
    public void onNetworkChanged(@NonNull Bundle extras) {
        int netType = extras.getInt("network_type");
        // Only type 1, which the log calls wifi, triggers a report; removing first means a burst
        // of changes yields one run 3 minutes (180000 ms) after the last.
        if (netType == 1) {
            handler.removeCallbacks(netRunner);
            handler.postDelayed(netRunner, 60 * 3 * 1000);
            LogUtil.logInfoChunked(TAG, "on connectivity changed to wifi. 3 min later will report");
        }
    }

    public void cancelDelay(String moduleId) {
        lock.lock();
        try {
            if (delayTasks.containsKey(moduleId)) {
                DelayRunnable runnable = delayTasks.get(moduleId);
                handler.removeCallbacks(runnable);
                delayTasks.remove(moduleId);
            }
        } finally {
            lock.unlock();
        }
    }

    public void delayReport(String moduleId, boolean reset) {
        startDelay(moduleId, reset);
    }

    public void scheduleBackground() {
        handler.postDelayed(backgroundRunner, 1000 * 30);
    }

    public void scheduleInit() {
        handler.postDelayed(initRunner, 1000 * 20);
    }

    public void cancelAll() {
        // Drops every pending callback on this handler, including the three ReportRunners, but
        // leaves delayTasks entries in place.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Inner class rather than static because it needs the instance's lock and handler.
     */
    private class ReportRunner implements Runnable {
        private String tag;

        private ReportRunner(String tag) {
            this.tag = tag;
        }

        @Override
        public void run() {
            LogUtil.logDebug(TAG, "ReportRunner start " + tag);
            // Cancels pending module timers and clears the timer map before reporting every
            // configured module.
            lock.lock();
            try {
                for (DelayRunnable runnable : delayTasks.values()) {
                    handler.removeCallbacks(runnable);
                }
                delayTasks.clear();
            } finally {
                lock.unlock();
            }
            // A null list ends the run after the timers are already cleared.
            List<String> moduleIds = ModuleIdManager.getOtherModuleIds();
            if (moduleIds == null) {
                return;
            }
            for (String module : moduleIds) {
                ModuleConfigInfo moduleConfigInfo = ConfigManager.getInstance().getModuleConfig(module);
                if (TextUtils.isEmpty(module) || moduleConfigInfo == null || moduleConfigInfo.isForbidden()) {
                    continue;
                }
                LogUtil.logDebug(TAG, "schedule " + module + " task！");
                EventDispatcher.getInstance().reportModule(module);
            }
        }
    }

    /**
     * When this runnable is running, it means the report delay time is go to the end.
     */
    private static class DelayRunnable implements Runnable {
        /**
         * Identifies which delayTasks entry this timer owns.
         */
        private String moduleId;

        private DelayRunnable(String moduleId) {
            this.moduleId = moduleId;
        }

        @Override
        public void run() {
            LogUtil.logDebug(TAG, "DelayRunnable running");
            // Two-argument remove deletes the entry only if it still maps to this runnable, so a
            // newer timer that replaced it for the same module stays registered.
            delayTasks.remove(moduleId, this);
            // Timer is running out, report this module now
            EventDispatcher.getInstance().reportModule(moduleId);
        }
    }
}
