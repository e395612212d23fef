/*
 * Public entry point that checks each incoming event and sends it either to a cross-process
 * transfer client or to the in-process EventDispatcher2. The three event methods share one path.
 * Each resolves the module, records the trigger with QualityManager and the FlagTracker listener,
 * and submits a tool copy if enabled. Each then applies the throttle in isOk2Call and picks the
 * route with isByBinder. Lifecycle and account callbacks read switches from the TrackerConfigImpl
 * static instance, so that instance must exist before they are called. The constructor also
 * publishes itself for getInstance.
 */
package com.vivo.vcodeimpl;

import android.content.ComponentName;
import android.content.Context;
import android.webkit.WebView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.vivo.vcode.bean.DataEvent;
import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.bean.TraceEvent;
import com.vivo.vcode.interf.ITracker;
import com.vivo.vcodecommon.DeviceInfo;
import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.log.LogUtil;
import com.vivo.vcodecommon.module.FieldCodec;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfigInfo;
import com.vivo.vcodeimpl.dispatch.EventDispatcher2;
import com.vivo.vcodeimpl.dispatch.ModuleIdManager;
import com.vivo.vcodeimpl.event.quality.QualityManager;
import com.vivo.vcodeimpl.event.session.duration.DurationEvent;
import com.vivo.vcodeimpl.process.KillProcessManager;
import com.vivo.vcodeimpl.throttle.RequestThrottler;
import com.vivo.vcodeimpl.log.SensitiveLogger;
import com.vivo.vcodeimpl.upload3.DataReportTask;
import com.vivo.vcodeimpl.upload3.SingleReportTask;
import com.vivo.vcodeimpl.upload3.TraceReportTask;
import com.vivo.vcodeimpl.tracking.AccountEventTracker;
import com.vivo.vcodeimpl.tracking.TriggerListener;
import com.vivo.vcodeimpl.tracking.flush.FlagTracker;
import com.vivo.vcodeimpl.jsbridge.JsReportBridge;
import com.vivo.vcodetransfer.EventTransferClient;

/**
 * 核心服务对外API接口，具体上报等操作转发至内部的执行组件 {@link EventDispatcher2}
 */
@Keep
public final class TrackerImpl implements ITracker {
    private static final String TAG = TagUtil.getTag(TrackerImpl.class);

    /**
     * Set by the constructor; null until an instance is built, and afterwards the latest one.
     */
    private static TrackerImpl sInstance;
    /**
     * Receives the id of each event that passes module validation, before throttling.
     */
    private final TriggerListener mEventTriggerListener;

    public TrackerImpl() {
        sInstance = this;
        mEventTriggerListener = FlagTracker.getInstance();
    }

    public static TrackerImpl getInstance() {
        return sInstance;
    }

    /**
     * 判断是否由 VCode Service 组件代上报
     * @param moduleInfo 模块信息
     * @return 是否由 VCode Service 组件代上报
     */
    private static boolean isByBinder(@NonNull ModuleInfo moduleInfo) {
        // When the host app's own package equals this fixed name, events always go in-process,
        // whatever the module type; TrackerConfigImpl must already be constructed or getInstance
        // returns null.
        if ("com.vivo.aiengine".equals(TrackerConfigImpl.getInstance().getContext().getPackageName())) {
            return false;
        }
        // Two type sources are checked: first the ModuleInfo's own type, then the code
        // ModuleIdManager gives for the module id.
        if (moduleInfo.getType() == 2) {
            // no-net sdk module
            return true;
        } else {
            int type = ModuleIdManager.getModuleType(moduleInfo.getModuleId());
            // Codes 1, 2 and 3 go over the binder; any other code, e.g. 5, stays in-process.
            return type == 1
                    || type == 2
                    || type == 3;
        }
    }

    /**
     * 监控分析，限制某个模块调用 API 的频率
     * @param moduleId 模块的ID
     * @param eventId 事件ID
     * @return true 允许上报 false 禁止上报
     */
    private static boolean isOk2Call(String moduleId, String eventId) {
        // Module type code 0 from ModuleIdManager is rejected as an illegal module id, as the log
        // states.
        if (ModuleIdManager.getModuleType(moduleId) == 0) {
            LogUtil.logError(TAG, "illegal moduleId, plz check your meta-data!");
            return false;
        }
        // A module without a config entry is also rejected, so its config must be available before
        // its events are accepted.
        ModuleConfigInfo configInfo = ConfigManager.getInstance().getModuleConfig(moduleId);
        if (null == configInfo) {
            LogUtil.logError(TAG, "isOk2Call config is NULL!");
            return false;
        }
        // Event ids for which FieldCodec.containsSegmentD is true skip the rate limit and never
        // call tryAcquire.
        if (FieldCodec.containsSegmentD(eventId)) {
            // 该API产生的事件为免API调用限制事件
            return true;
        } else {
            // The throttler is keyed by module id and given the frequency from the module's
            // settings; a negative result means no permit, while zero or a positive value lets the
            // call through.
            long timeout = RequestThrottler.getInstance().tryAcquire(moduleId, configInfo.getSettings().getFrq());
            if (timeout < 0) {
                LogUtil.logError(TAG, "apiCall, " + moduleId + " too frequently, return");
                // Each rejection is reported to QualityManager as a discard with reason code 7 and
                // the event id.
                QualityManager.getInstance().onDiscard(moduleId, 7, eventId);
                return false;
            }
        }
        return true;
    }

    @Override
    public void manualReport() {
        // Not gated on the tracker switch; it asks the dispatcher to schedule its tasks now.
        EventDispatcher2.getInstance().scheduleTasks();
    }

    /**
     * Add option for account sign in state
     */
    @Override
    public void onAccountSignIn(String packageName, int signAction, long fullUid, long openId, long vivoToken) {
        // Account events are dropped silently while tracking is disabled.
        if (TrackerConfigImpl.getInstance().isTrackerEnabled()) {
            AccountEventTracker.getInstance().onAccountBegin(packageName, signAction, fullUid, openId, vivoToken);
        }
    }

    /**
     * Add option for account sign out state
     */
    @Override
    public void onAccountSignOut(long fullUid, long openId, long vivoToken) {
        if (TrackerConfigImpl.getInstance().isTrackerEnabled()) {
            AccountEventTracker.getInstance().onAccountEnd(fullUid, openId, vivoToken);
        }
    }

    /**
     * 收集 DataEvent 事件数据
     *
     * @param dataEvent 包含上报的数据
     */
    @Override
    public void onDataEvent(DataEvent dataEvent) {
        // check module validate
        ModuleInfo mi = ModuleIdManager.getOrLoadModule(dataEvent.getModuleId());
        // A null module drops the event before any counting or throttling; the log points at the
        // meta-data or a missing init call.
        if (null == mi) {
            LogUtil.logError(TAG, "moduleId invalid!! plz check your meta-data! plz make sure you call init() first!");
            return;
        }

        // Triggers are recorded before the throttle check, so throttled events are still counted
        // here.
        QualityManager.getInstance().onEventTrigger(dataEvent.getModuleId(), dataEvent.getEventId());
        if (null != mEventTriggerListener) {
            mEventTriggerListener.onTrigger(dataEvent.getEventId());
        }
        // The tool copy is also submitted before isOk2Call, so it is made even when the event is
        // then throttled.
        if (DeviceInfo.isVcodeToolEnabled()) {
            new DataReportTask(dataEvent).submit();
        }

        if (!isOk2Call(dataEvent.getModuleId(), dataEvent.getEventId())) {
            return;
        }
        // The binder route sends the raw fields plus the data length; otherwise the dispatcher
        // receives the module info and the whole event.
        if (isByBinder(mi)) {
            LogUtil.logDebug(TAG, "use binder");
            EventTransferClient.getInstance().reportData(dataEvent.getModuleId(),
                    dataEvent.getEventId(), dataEvent.getFileName(),
                    dataEvent.getData(), dataEvent.getData().length);
        } else {
            EventDispatcher2.getInstance().onDataEvent(mi, dataEvent);
        }
    }

    @Override
    public void onExit() {
        // Releases the dispatcher without checking the tracker switch.
        EventDispatcher2.getInstance().release();
    }

    /**
     * 应用进程被杀时通知核心服务
     */
    @Override
    public void onKillProcess() {
        // Forwarded only while tracking is enabled.
        if (TrackerConfigImpl.getInstance().isTrackerEnabled()) {
            LogUtil.logDebug(TAG, "onKillProcess");
            KillProcessManager.getInstance().onKillProcess();
        }
    }

    /**
     * 收集 Activity.onPause 事件数据
     *
     * @param componentName
     * @param timeInMillis  当前时间戳
     * @param sessionTime   activity暂停时间戳
     */
    @Override
    public void onPause(ComponentName componentName, long timeInMillis, long sessionTime) {
        // A pause with tracking enabled schedules a background report, and the duration end is
        // recorded only when auto duration stats are also on; a null componentName skips both.
        if (TrackerConfigImpl.getInstance().isTrackerEnabled() && componentName != null) {
            EventDispatcher2.getInstance().scheduleBackgroundReport();
            if (TrackerConfigImpl.getInstance().isActivityDurationAutoStatEnabled()) {
                DurationEvent.getInstance().end(timeInMillis, sessionTime);
            }
        }
    }

    /**
     * 收集 Activity.onPause 事件数据
     *
     * @param context
     * @param timeInMillis 当前时间戳
     * @param sessionTime  activity暂停时间戳
     */
    @Override
    public void onPause(Context context, long timeInMillis, long sessionTime) {
        // Same as the ComponentName overload; the context is only null-checked and not otherwise
        // used.
        if (TrackerConfigImpl.getInstance().isTrackerEnabled() && context != null) {
            EventDispatcher2.getInstance().scheduleBackgroundReport();
            if (TrackerConfigImpl.getInstance().isActivityDurationAutoStatEnabled()) {
                DurationEvent.getInstance().end(timeInMillis, sessionTime);
            }

        }
    }

    /**
     * 收集 Activity.onResume 事件数据
     *
     * @param componentName
     * @param timeInMillis  当前时间戳
     * @param sessionTime   activity恢复时间戳
     */
    @Override
    public void onResume(ComponentName componentName, long timeInMillis, long sessionTime) {
        // Resume reverses pause: it stops the background report and begins the duration, under the
        // same two checks.
        if (TrackerConfigImpl.getInstance().isTrackerEnabled() && componentName != null) {
            EventDispatcher2.getInstance().stopBackgroundReport();
            if (TrackerConfigImpl.getInstance().isActivityDurationAutoStatEnabled()) {
                DurationEvent.getInstance().begin(timeInMillis, sessionTime);
            }
        }
    }

    /**
     * 收集 Activity.onResume 事件数据
     *
     * @param context
     * @param timeInMillis 当前时间戳
     * @param sessionTime  activity恢复时间戳
     */
    @Override
    public void onResume(Context context, long timeInMillis, long sessionTime) {
        // Mirrors the ComponentName overload; the context only gates the call.
        if (TrackerConfigImpl.getInstance().isTrackerEnabled() && context != null) {
            EventDispatcher2.getInstance().stopBackgroundReport();
            if (TrackerConfigImpl.getInstance().isActivityDurationAutoStatEnabled()) {
                DurationEvent.getInstance().begin(timeInMillis, sessionTime);
            }
        }
    }

    /**
     * 收集 SingleEvent 事件数据
     *
     * @param singleEvent 包含上报的数据
     */
    @Override
    public void onSingleEvent(SingleEvent singleEvent) {
        // The event id is logged through SensitiveLogger before module validation, which
        // onDataEvent does not do.
        SensitiveLogger.logInfo(TAG, "onSingleEvent in " + singleEvent.getEventId());
        // check module validate
        ModuleInfo mi = ModuleIdManager.getOrLoadModule(singleEvent.getModuleId());
        if (null == mi) {
            LogUtil.logError(TAG, "moduleId invalid!! plz check your meta-data! plz make sure you call init() first!");
            return;
        }

        QualityManager.getInstance().onEventTrigger(singleEvent.getModuleId(), singleEvent.getEventId());
        if (null != mEventTriggerListener) {
            mEventTriggerListener.onTrigger(singleEvent.getEventId());
        }

        if (DeviceInfo.isVcodeToolEnabled()) {
            new SingleReportTask(singleEvent).submit();
        }

        // isOk2Call throttles by module id, so data, single and trace events of one module draw on
        // the same call budget.
        if (!isOk2Call(singleEvent.getModuleId(), singleEvent.getEventId())) {
            return;
        }

        if (isByBinder(mi)) {
            LogUtil.logDebug(TAG, "use binder");
            // The binder route passes start time, duration and all params as separate arguments.
            EventTransferClient.getInstance().reportSingleEvent(singleEvent.getModuleId(),
                    singleEvent.getEventId(), singleEvent.getStartTime(), singleEvent.getDuration(), singleEvent.getAllParams());
        } else {
            EventDispatcher2.getInstance().onSingleEvent(mi, singleEvent);
        }
    }

    /**
     * 收集 TraceEvent 事件数据
     *
     * @param traceEvent 包含上报的数据
     */
    @Override
    public void onTraceEvent(TraceEvent traceEvent) {
        SensitiveLogger.logInfo(TAG, "onTraceEvent in " + traceEvent.getEventId());
        // check module validate
        ModuleInfo mi = ModuleIdManager.getOrLoadModule(traceEvent.getModuleId());
        if (null == mi) {
            LogUtil.logError(TAG, "moduleId invalid!! plz check your meta-data! plz make sure you call init() first!");
            return;
        }

        QualityManager.getInstance().onEventTrigger(traceEvent.getModuleId(), traceEvent.getEventId());
        if (null != mEventTriggerListener) {
            mEventTriggerListener.onTrigger(traceEvent.getEventId());
        }

        if (DeviceInfo.isVcodeToolEnabled()) {
            new TraceReportTask(traceEvent).submit();
        }
        // 限额判断
        if (!isOk2Call(traceEvent.getModuleId(), traceEvent.getEventId())) {
            return;
        }

        if (isByBinder(mi)) {
            LogUtil.logDebug(TAG, "use binder");
            // Trace events send pierce params and params as two separate arguments over the
            // binder.
            EventTransferClient.getInstance().reportTraceEvent(traceEvent.getModuleId(),
                    traceEvent.getEventId(), traceEvent.getPierceParams(), traceEvent.getParams());
        } else {
            EventDispatcher2.getInstance().onTraceEvent(mi, traceEvent);
        }
    }

    /**
     * 开发者可以调用此方法注册WebView上报接口
     * @param webView 已初始化好的WebView
     */
    @Override
    public void registerWebview(WebView webView) {
        // A new bridge is created on each call and not kept by this class; the WebView is expected
        // to be initialized already.
        JsReportBridge jsReportBridge = new JsReportBridge();
        jsReportBridge.initWebView(webView);
    }

    /**
     * 设置用户标识
     *
     * @param uid 用户标识
     */
    @Override
    public void setUserTag(String uid) {
        // Only forwards uid to clearModuleDb; nothing is stored here as a user tag.
        EventDispatcher2.getInstance().clearModuleDb(uid);
    }
}
