/*
 * Hands tracker events to their reporters and runs the reporter work on the shared
 * ThreadPoolManager pool rather than on the caller. Delayed file, single and trace events are
 * passed on to be saved, and immediate ones to be reported at once. reportModule queues one task
 * that uploads a module's stored single, file and trace events in that order. The class is a
 * lazily built singleton with package-private dispatch methods and keeps no state beyond its log
 * tag.
 */
package com.vivo.vcodeimpl.dispatch;

import android.content.Context;

import com.vivo.vcode.bean.DataEvent;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.log.LogUtil;
import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.log.SensitiveLogger;
import com.vivo.vcodeimpl.trace.TraceReporter;
import com.vivo.vcodeimpl.trace.db.TraceDbEntity;
import com.vivo.vcodeimpl.upload.FileEventReporter;
import com.vivo.vcodeimpl.upload2.SingleEventReporter;

public final class EventDispatcher {

    private static final String TAG = TagUtil.getTag(EventDispatcher.class);


    private EventDispatcher() {
    }

    /**
     * Holder idiom: the JVM builds the instance when getInstance first touches this class, and
     * class initialisation makes that happen once even under concurrent calls.
     */
    private static class InstanceHolder {
        private static final EventDispatcher instance = new EventDispatcher();
    }

    public static EventDispatcher getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * @param event 延迟上传的file类型事件
     */
    void dispatchDelayedFileEvent(final DataEvent event) {
        SensitiveLogger.logInfo(TAG, "onFileDelayEvent: eventId = "
                + event.getModuleId() + "-" + event.getEventId());
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FileEventReporter.getInstance().onFileDelayEvent(event, false);
            }
        });
    }

    /**
     * @param event 延迟上传的text类型事件
     */
    void dispatchDelayedSingleEvent(final SingleEvent event) {
        SensitiveLogger.logInfo(TAG, "doSingleDelayEvent: moduleId = "
                + event.getModuleId() + "-" + event.getEventId());
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                SingleEventReporter.getInstance().saveSingleEvent(event);
            }
        });
    }

    /**
     * @param event 延迟上传的trace事件
     */
    void dispatchDelayedTraceEvent(final TraceDbEntity event) {
        SensitiveLogger.logInfo(TAG, "onTraceDelayEvent eventId: " + event.getEventId());
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                TraceReporter.getInstance().saveEvent(event);
            }
        });
    }


    /**
     * getSelfModuleId returns null when no own module was loaded, and that null is passed straight
     * on. resetEventCache runs on the calling thread as soon as reportModule returns. That happens
     * once the upload task is queued or the network check fails, so the reset can run before the
     * queued upload and also when nothing was uploaded.
     */
    void uploadModuleData() {
        String moduleId = ModuleIdManager.getSelfModuleId();
        reportModule(moduleId);
        TraceReporter.getInstance().resetEventCache(moduleId);
    }

    void reportModule(final String moduleId) {
        Context context = TrackerConfigImpl.getInstance().getContext();
        // When offline the whole upload is skipped; nothing is queued and nothing here schedules a
        // retry.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            LogUtil.logInfoChunked(TAG, "network unavailable! do not upload!");
            return;
        }

        // One task runs the three reporters one after another, so a slow single-event upload
        // delays the file and trace uploads of the same call.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                LogUtil.logDebug(TAG, "start report " + moduleId);
                SingleEventReporter.getInstance().reportDbEvents(moduleId, true);
                FileEventReporter.getInstance().reportFileDataFromDB(moduleId, true);
                TraceReporter.getInstance().uploadTraceFromDb(moduleId, true);
            }
        });
    }

    void dispatchImmediateFileEvent(final DataEvent event) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FileEventReporter.getInstance().onFileImmediateEvent(event);
            }
        });
    }

    void dispatchImmediateSingleEvent(final SingleEvent event) {
        SensitiveLogger.logInfo(TAG, "onSingleImmediateEvent: moduleId = "
                + event.getModuleId() + ", "
                + event.getEventId() + "------"
                + Thread.currentThread().getName());
        // Only callers on a thread whose name starts with TrackerCore are moved onto the pool; on
        // any other thread, pool threads included, reportImmediate runs synchronously on the
        // caller.
        if (Thread.currentThread().getName().startsWith("TrackerCore")) {
            ThreadPoolManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    SingleEventReporter.getInstance().reportImmediate(event);
                }
            });
        } else {
            SingleEventReporter.getInstance().reportImmediate(event);
        }
    }

    void dispatchImmediateTraceEvent(final TraceDbEntity event) {
        SensitiveLogger.logInfo(TAG, "onTraceImmediateEvent eventId: " + event.getEventId());
        // 不在线程池线程中时切换到线程池执行
        if (!Thread.currentThread().getName().startsWith("VCodeThreadPool")) {
            ThreadPoolManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    TraceReporter.getInstance().reportImmediately(event);
                }
            });
        } else {
            // Already on a pool thread, so reporting inline avoids queuing a second task; the
            // check relies on the VCodeThreadPool#n names given by ThreadPoolManager's thread
            // factory.
            TraceReporter.getInstance().reportImmediately(event);
        }
    }
}
