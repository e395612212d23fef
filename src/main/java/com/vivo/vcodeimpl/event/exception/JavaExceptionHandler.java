/*
 * Records Java exceptions in an ExceptionEventInfos list held in memory and persisted through a
 * FileCache, then periodically reports them as tracker events. handle builds an
 * ExceptionEventInfo, and saveStackTraceLocked merges it into the list by full hash, writing at
 * once or scheduling a delayed flush. A ReportHandler on CommonEventThread's looper runs those
 * flushes and an hourly report cycle that init starts, and startReport sends one event per entry
 * and clears the cache. mLock guards mInfo and the cache, and onKillProcess writes pending data
 * before the process dies.
 */
package com.vivo.vcodeimpl.event.exception;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.Keep;

import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.interf.IKillProcess;
import com.vivo.vcode.interf.exception.IExceptionHandler;
import com.vivo.vcodecommon.PackageUtil;
import com.vivo.vcodecommon.StringUtils;
import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.TraceUtil;
import com.vivo.vcodecommon.cache.Cache;
import com.vivo.vcodecommon.cache.CacheFiles;
import com.vivo.vcodecommon.cache.FileCache;
import com.vivo.vcodecommon.log.LogUtil;
import com.vivo.vcodecommon.module.FieldCodec;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.TrackerImpl;
import com.vivo.vcodeimpl.dispatch.ModuleIdManager;
import com.vivo.vcodeimpl.event.quality.QualityManager;
import com.vivo.vcodeimpl.process.KillProcessManager;
import com.vivo.vcodeimpl.process.DeepCopier;
import com.vivo.vcodeimpl.store.AppPrefs;
import com.vivo.vcodeimpl.tracking.CommonEventThread;

import java.util.List;
import java.util.Map;

@Keep
public class JavaExceptionHandler implements IKillProcess, IExceptionHandler {

    private static final String FILE_NAME = "excep";
    private static final Object mLock = new Object();
    /**
     * Delays are in milliseconds: 30 s before the first report, 5 s between a save and its flush,
     * and one hour between report cycles.
     */
    private static final long INIT_REPORT_DELAY = 30 * 1000;
    private static final long PERIOD_FLUSH_DELAY = 5 * 1000;
    private static final long PERIOD_REPORT_DELAY = 60 * 60 * 1000;
    /**
     * A count of distinct records, not a time: 2 * 1000 = 2000 entries.
     */
    private static final long SAVE_STACK_TRACE_MAX = 2 * 1000;
    private static final int WHAT_REPORT = 0;
    private static final int WHAT_FLUSH = 1;
    private static final String TAG = TagUtil.getTag(JavaExceptionHandler.class);
    private static JavaExceptionHandler sInstance;
    private final Handler mHandler;
    private Cache<ExceptionEventInfos> mCache;
    private ExceptionEventInfos mInfo;

    public JavaExceptionHandler() {
        // getInstance returns whichever instance was constructed last, and null until one exists.
        sInstance = this;
        mHandler = new ReportHandler(CommonEventThread.getInstance().getLooper());
    }

    private void flush() {
        try {
            synchronized (mLock) {
                // Writes the whole list; a failure is fed back into handle with forceFlush false,
                // so it is recorded like any other exception.
                getCache().write(mInfo);
            }
        } catch (Throwable exception) {
            handle(Thread.currentThread(), exception, false);
        }
    }

    /**
     * Lazily creates the file cache once: the fast path returns without locking, and creation is
     * rechecked under mLock.
     */
    private Cache<ExceptionEventInfos> getCache() {
        if (mCache != null) {
            return mCache;
        }
        synchronized (mLock) {
            if (mCache == null) {
                Context context = TrackerConfigImpl.getInstance().getContext();
                LogUtil.logInfoChunked(TAG, StringUtils.concatNonNull("getCache begin context:",
                        context, ", name:", FILE_NAME));
                mCache = new FileCache<>(ExceptionEventInfos.class, CacheFiles.getFile(context, FILE_NAME));
                LogUtil.logInfoChunked(TAG, StringUtils.concatNonNull("getCache end context:",
                        context, ", name:", FILE_NAME));
            }
            return mCache;
        }
    }

    public static JavaExceptionHandler getInstance() {
        return sInstance;
    }

    /**
     * Caller must hold mLock. On first use the list is loaded from the cache; if nothing was
     * stored, a new list holding just this info is written immediately, whatever forceFlush says.
     */
    private void saveStackTraceLocked(ExceptionEventInfo info, boolean forceFlush) {
        String fullHash = info.getFullHash();
        if (mInfo == null) {
            mInfo = getCache().read();
            if (mInfo == null) {
                mInfo = new ExceptionEventInfos();
                mInfo.getInfoList().add(info);
                getCache().write(mInfo);
                return;
            }
        }
        int size = mInfo.getInfoList().size();
        LogUtil.logDebug(TAG, "current st size: " + size);
        boolean isExceed = false;
        // At 2000 entries repeats are still counted, but a new distinct record is dropped.
        if (size >= SAVE_STACK_TRACE_MAX) {
            isExceed = true;
            LogUtil.logWarning(TAG, "saveStackTraceLocked size so large, only add number for same record, else discard");
        }
        int i = 0;
        // Linear search by full hash; null slots are skipped, and a match breaks out with i below
        // size.
        for (; i < size; ++i) {
            ExceptionEventInfo existing = mInfo.getInfoList().get(i);
            if (existing == null) {
                continue;
            }
            if (fullHash.equals(existing.getFullHash())) {
                existing.setNumber(existing.getNumber() + 1);
                break;
            }
        }
        // i equal to size means no entry matched.
        if (i == size) {
            if (isExceed) {
                LogUtil.logWarning(TAG, "saveStackTraceLocked size has reached threshold, discard the differences");
                // The dropped record is reported to QualityManager against the default module id.
                QualityManager.getInstance().onDiscard(ModuleIdManager.getDefaultModuleId(), 4);
                return;
            }
            mInfo.getInfoList().add(info);
        }
        if (forceFlush) {
            getCache().write(mInfo);
        } else {
            // Keeps at most one pending flush; e.g. ten exceptions within 5 s lead to a single
            // write.
            if (!mHandler.hasMessages(WHAT_FLUSH)) {
                mHandler.sendEmptyMessageDelayed(WHAT_FLUSH, PERIOD_FLUSH_DELAY);
            }
        }
    }

    /**
     * Skips when the last report was under an hour ago; Math.abs also keeps a clock moved backward
     * from bypassing the wait.
     */
    private void startReport() {
        try {
            long lastReport = AppPrefs.ExceptionReportPrefs.getLastReportTime();
            if (lastReport != 0 && Math.abs(System.currentTimeMillis() - lastReport) < PERIOD_REPORT_DELAY) {
                LogUtil.logInfoChunked(TAG, "skip ReportRunnable, last:" + lastReport);
                return;
            }
            synchronized (mLock) {
                if (mInfo == null) {
                    mInfo = getCache().read();
                }
                if (mInfo != null) {
                    DeepCopier<ExceptionEventInfo> deepCopier = new DeepCopier<>(ExceptionEventInfo.class).build();
                    List<ExceptionEventInfo> infoList = mInfo.getInfoList();
                    for (ExceptionEventInfo info : infoList) {
                        if (info == null) {
                            continue;
                        }
                        Map<String, String> map = deepCopier.toMap(info);
                        // Each entry becomes its own SingleEvent, stamped with the report time
                        // rather than the exception time.
                        final String moduleId = TrackerConfigImpl.getInstance().getModuleId();
                        final String segC = FieldCodec.encodeSegmentC(moduleId);
                        final long t = System.currentTimeMillis();
                        final SingleEvent event = new SingleEvent(moduleId, segC, t, 0, map);
                        TrackerImpl.getInstance().onSingleEvent(event);
                        LogUtil.logDebug(TAG, "start to track exception");
                    }
                    // Clearing after sending means entries are removed from storage whether or not
                    // the tracker keeps them.
                    getCache().clear();
                    mInfo = new ExceptionEventInfos();
                }
            }
            // Updated even when no list was found, so an empty cycle also starts a new one-hour
            // wait.
            AppPrefs.ExceptionReportPrefs.setLastReportTime(System.currentTimeMillis());
        } catch (Throwable exception) {
            handle(Thread.currentThread(), exception, false);
        }

    }

    @Override
    public void handle(Thread thread, Throwable throwable, boolean forceFlush) {
        // Null thread or throwable is ignored.
        if (thread == null || throwable == null) {
            return;
        }
        try {
            TraceUtil.begin(TAG, "handle st");
            TraceUtil.begin(TAG, "make ExceptionEventInfo");
            String exception = ExceptionUtils.toDetailedString(throwable);
            String stackTraceHash = ExceptionUtils.computeHash(throwable);
            Context context = TrackerConfigImpl.getInstance().getContext();
            int fg = PackageUtil.isAppInForeground(context) ? 1 : 0;
            ExceptionEventInfo info = new ExceptionEventInfo(2, fg, thread.getName(), stackTraceHash, exception);
            TraceUtil.end(TAG, "make ExceptionEventInfo");
            // The info is built outside the lock; only the merge into the shared list is
            // synchronized.
            synchronized (mLock) {
                saveStackTraceLocked(info, forceFlush);
            }
        } catch (Throwable fatal) {
            // Any failure while recording is logged and swallowed, so handle never throws to its
            // caller.
            LogUtil.logErrorWithThrowable(TAG, ">>> Fatal:", fatal);
        } finally {
            TraceUtil.end(TAG, "handle st");
        }
    }

    /**
     * Schedules the first report 30 s out and registers for process kill so pending data is
     * written.
     */
    public void init() {
        mHandler.sendEmptyMessageDelayed(WHAT_REPORT, INIT_REPORT_DELAY);
        KillProcessManager.getInstance().register(this);
    }

    @Override
    public void onKillProcess() {
        // The pending flush is dropped because the write below covers it.
        mHandler.removeMessages(WHAT_FLUSH);
        synchronized (mLock) {
            getCache().write(mInfo);
        }
    }

    private class ReportHandler extends Handler {

        private ReportHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_FLUSH: {
                    flush();
                    break;
                }
                case WHAT_REPORT: {
                    startReport();
                    // Reschedules itself every hour even when startReport skipped or failed,
                    // keeping the cycle alive.
                    mHandler.sendEmptyMessageDelayed(WHAT_REPORT, PERIOD_REPORT_DELAY);
                    break;
                }
                default:
                    LogUtil.logError(TAG, "Don't reach forever");
                    break;
            }
        }
    }
}
