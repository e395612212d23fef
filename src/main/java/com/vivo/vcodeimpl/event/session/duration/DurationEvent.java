/*
 * Tracks app usage sessions in a singleton whose session list is persisted to a file cache.
 * begin() either resumes the last session or appends a new one. end() closes the last session and
 * adds the uptime elapsed since its begin. A handler on the shared event thread uses message 0 to
 * report closed sessions as single events, then trims the list, and uses message 1 for a delayed
 * cache write. All access to the list goes through mLock. init() schedules the first report and
 * registers a flush on process kill.
 */
package com.vivo.vcodeimpl.event.session.duration;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.Keep;

import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.interf.IKillProcess;
import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.StringUtils;
import com.vivo.vcodecommon.cache.Cache;
import com.vivo.vcodecommon.cache.CacheFiles;
import com.vivo.vcodecommon.cache.FileCache;
import com.vivo.vcodecommon.log.LogUtil;
import com.vivo.vcodecommon.module.FieldCodec;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.TrackerImpl;
import com.vivo.vcodeimpl.event.exception.JavaExceptionHandler;
import com.vivo.vcodeimpl.process.KillProcessManager;
import com.vivo.vcodeimpl.tracking.CommonEventThread;
import com.vivo.vcodeimpl.tracking.session.SessionTimeRecord;
import com.vivo.vcodeimpl.tracking.session.SessionUtil;

import java.util.HashMap;

/*********************************************************************************
 * Keep APP duration session information
 *******************************************************************************/
@Keep
public final class DurationEvent implements IKillProcess {

    private static final String TAG = TagUtil.getTag(DurationEvent.class);

    /**
     * Delay in milliseconds, 30 seconds, before the first report after init; that report picks up
     * sessions persisted by earlier runs.
     */
    private static final int DELAY_REPORT_INIT       = 30 * 1000;

    /**
     * Cache writes are coalesced: while one write is pending, updateCache schedules no other, so a
     * burst of changes is written once about 3 seconds later.
     */
    private static final int DELAY_UPDATE_CACHE      = 3000;

    private static final String FILE_NAME ="dur";

    /**
     * This version pair goes into the parameter map that is shared by every event sent in one
     * report pass.
     */
    private static final String KEY_VERSION = "v";

    private static final String CURRENT_VERSION = "1";

    /**
     * mHandler for report and cache flush
     */
    private final ReportHandler mHandler;

    /**
     * cache this sessions
     */
    private final Cache<DurationInfos> mCache;

    /**
     * data store
     */
    private DurationInfos mInfos;

    /**
     * guards mInfos and the cache
     */
    private final Object mLock = new Object();


    private static class InstanceHolder {

        /**
         * The holder idiom creates the instance on the first getInstance call, once. That call
         * runs the constructor, which reads the cache file on the calling thread.
         */
        private static final DurationEvent INSTANCE = new DurationEvent();

    }

    public static DurationEvent getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private DurationEvent(){
        Context context = TrackerConfigImpl.getInstance().getContext();
        mCache = new FileCache<DurationInfos>(DurationInfos.class, CacheFiles.getFile(context, FILE_NAME));

        // read() may return null; in that case tracking starts from an empty list.
        mInfos = mCache.read();
        if (mInfos == null) {
            mInfos = new DurationInfos();
        }

        // The handler is bound to the common event thread, so reports and flushes run one at a
        // time on that thread.
        mHandler = new ReportHandler(CommonEventThread.getInstance().getLooper());

    }

    /**
     * The write holds mLock so that begin or end cannot change the list while it is being
     * serialized. A failure goes to the exception handler and is not rethrown.
     */
    private void flush() {
        synchronized (mLock) {
            try {
                mCache.write(mInfos);
            } catch (Throwable e) {
                JavaExceptionHandler.getInstance().handle(Thread.currentThread(), e, false);
            }
        }
    }

    private void removeReport() {
        if (mHandler.hasMessages(0)) {
            mHandler.removeMessages(0);
        }
    }

    private void reportDelayed(long delay) {
        // Nothing is scheduled when tracking is disabled or a report is already pending. A
        // repeated call therefore keeps the earlier due time rather than pushing it back.
        if (TrackerConfigImpl.getInstance().isTrackerEnabled() && !mHandler.hasMessages(0)) {
            mHandler.sendEmptyMessageDelayed(0, delay);
        }
    }

    private class ReportHandler extends Handler {

        ReportHandler(Looper lp) {
            super(lp);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0 :
                    synchronized (mLock) {
                        try {
                            tryReportLocked();
                        } catch (Throwable e) {
                            JavaExceptionHandler.getInstance().handle(Thread.currentThread(), e, false);
                        }
                    }
                    break;
                case 1 :
                    flush();
                    break;

                default:
                    // Only messages 0 and 1 are ever sent to this handler.
                    LogUtil.logWarning(TAG, "can't reach forever");

            }
        }
    }

    private void tryReportLocked() {
        LogUtil.logDebug(TAG, "DurationEvent tryRtLocked start");
        int count = mInfos.getRecords().size();
        if (count < 1) {
            LogUtil.logInfoChunked(TAG, "DurationEvent tryRtLocked empty");
            //没有会话，不再上报
            return;
        }

        //取出最后一个有可能还在进行中的会话
        DurationSession lastSession = mInfos.getRecords().get(count - 1);
        //结束时间戳为0，说明当前session处于中间状态，不能立刻上报
        DurationSession cache = null;
        // An end record with a zero start time means end() has not yet closed the newest session.
        // That session is copied so it can be kept.
        if (lastSession.getEndRecord().getStartTime() == 0) {
            //处于进行中，克隆出来，上报后保留
            cache = lastSession.copy();
            // The open session is left out of the report. For example, with 3 records and the last
            // one open, count becomes 2, records 0 and 1 are reported, and the copy is put back
            // after the clear.
            count -= 1;
        }

        // When the only session is still open, nothing is reported and the list is left unchanged.
        if (count < 1) {
            LogUtil.logInfoChunked(TAG, "DurationEvent tryRtLocked session empty");
            return;
        }

        //开始上报统计结果
        String module = TrackerConfigImpl.getInstance().getModuleId();
        String tag = FieldCodec.encodeSegmentF(module);
        HashMap<String, String> map = new HashMap<String, String>(1);
        map.put(KEY_VERSION, CURRENT_VERSION);

        for (int i = 0; i < count; i++) {
            DurationSession session = mInfos.getRecords().get(i);
            long startTime = session.getStartRecord().getStartTime();
            // The start time is the wall-clock time from begin. The duration is the uptime summed
            // over every begin–end span of the session.
            long duration = session.getDuration();
            LogUtil.logDebug(TAG, "tryRtLocked process onSingleEvent");
            SingleEvent event = new SingleEvent(module, tag, startTime, duration, map);
            TrackerImpl.getInstance().onSingleEvent(event);
        }

        //更新mInfos本地缓存，如果上面存在还在进行中的session，也不会被删除
        mInfos.getRecords().clear();
        if (cache != null) {
            mInfos.getRecords().add(cache);
        }
        updateCache();
        LogUtil.logDebug(TAG, "tryRtLocked end");
    }

    /**
     * Saves the data after a 3s delay
     */
    private void updateCache() {
        if (!mHandler.hasMessages(1)) {
            mHandler.sendEmptyMessageDelayed(1, DELAY_UPDATE_CACHE);
        }
    }

    @SuppressWarnings("CPD-START")
    public synchronized void end(long time, long upTime) {
        LogUtil.logDebug(TAG, StringUtils.concatNonNull("DurationEvent end:", time, ", upTime:", upTime));

        synchronized (mLock) {
            int count = mInfos.getRecords().size();
            if (count < 1) {
                //拿不到数据，没有对应的开始
                LogUtil.logError(TAG, "DurationEvent: no begin, ignore the end");
                return;
            }

            DurationSession session = mInfos.getRecords().get(count - 1);
            SessionTimeRecord start = session.getStartRecord();
            // The start record stores wall time in startTime and uptime in endTime. A zero in
            // either marks a bad begin, and that session is dropped.
            if (start.getStartTime() == 0 || start.getEndTime() == 0) {
                //时间为0则是无效的
                mInfos.getRecords().remove(session);
                LogUtil.logError(TAG, "DurationEvent: invalid begin, ignore the end");
                return;
            }

            // If the end uptime is not past the begin uptime, for example after uptime restarts
            // from a lower value, the session is discarded.
            if (upTime <= start.getEndTime()) {
                //结束的upTime不大于开始的upTime，抛弃这次
                mInfos.getRecords().remove(session);
                LogUtil.logError(TAG, "DurationEvent: upTime end < begin");
                return;
            }

            //填写结束时间
            SessionTimeRecord end = session.getEndRecord();
            // The end record uses the same layout, wall time then uptime. Its nonzero startTime is
            // what marks the session closed for tryReportLocked.
            end.setStartTime(time);
            end.setEndTime(upTime);

            //累加可信的时长
            long dur = upTime - start.getEndTime();
            session.addDuration(dur);

            //保存会话信息
            updateCache();
            //会话超时后自动上报会话统计信息
            reportDelayed(1000 + TrackerConfigImpl.getInstance().getSessionTimeoutMillis());

        }

    }
    @SuppressWarnings("CPD-END")

    public void begin(long time, long upTime) {
        LogUtil.logDebug(TAG, StringUtils.concatNonNull("DurationEvent begin:", time, ", upTime:", upTime));

        synchronized (mLock) {
            // A zero time or uptime is treated as missing, and no session is started.
            if (time == 0 || upTime == 0) {
                LogUtil.logError(TAG, "DurationEvent begin invalid params");

                return;
            }

            int count = mInfos.getRecords().size();
            if (count > 0) {
                DurationSession last = mInfos.getRecords().get(count - 1);
                // If SessionUtil does not judge the last session expired, the session is resumed
                // rather than replaced. Its begin uptime moves to now, so the next end adds only
                // the new span. For example, begin at 1000 and end at 5000 add 4000; a resume at
                // 8000 and end at 9000 add 1000, for 5000 in total.
                if (!SessionUtil.isSessionExpired(time, last.getEndRecord().getStartTime())) {
                    //后一次启动时间与前一次结束时间之间比较间隔
                    //在session有效期内，认为正常重启
                    //不需要重新创建一个session对象，直接续命
                    last.getStartRecord().setEndTime(upTime);
                    removeReport();
                    return;
                }
            }

            //创建一个新的session
            DurationSession session = new DurationSession();
            SessionTimeRecord start = session.getStartRecord();
            start.setStartTime(time);
            start.setEndTime(upTime);

            //将当前session保存起来
            mInfos.getRecords().add(session);

        }

    }

    public void init() {
        reportDelayed(DELAY_REPORT_INIT);

        // Registering makes onKillProcess run, which writes pending data at once.
        KillProcessManager.getInstance().register(this);

        LogUtil.logDebug(TAG, "DurationEvent init");
    }

    @Override
    public void onKillProcess() {
        // Any delayed write is cancelled and replaced with an immediate write while the process is
        // being killed.
        mHandler.removeMessages(1);
        flush();
    }

}
