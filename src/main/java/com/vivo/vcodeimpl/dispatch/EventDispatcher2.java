/*
 * Routes each incoming data, single and trace event to a storage path chosen from its module and
 * event config. getReportType syncs config and maps the event to discard (-1), immediate (1),
 * delayed (2) or AI-engine-only (3). Immediate events are handed to EventDispatcher and restart
 * the module's DelayedReporter timer, while delayed events are only stored. Single events whose
 * config is realtime are also forwarded through EventTransferClient unless this process is the AI
 * engine package. The singleton also sets up modules and their configs at init and forwards
 * scheduling, cancel and release calls to DelayedReporter.
 */
package com.vivo.vcodeimpl.dispatch;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.vivo.vcode.bean.DataEvent;
import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.bean.TraceEvent;
import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.log.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ConfigWriter;
import com.vivo.vcodeimpl.config.ConfigUtils;
import com.vivo.vcodeimpl.config.ModuleConfigInfo;
import com.vivo.vcodeimpl.config.ModuleConfigInfo.EventConfig;
import com.vivo.vcodeimpl.event.quality.QualityManager;
import com.vivo.vcodeimpl.upload2.SingleEventReporter;
import com.vivo.vcodeimpl.trace.TraceReporter;
import com.vivo.vcodeimpl.params.CommonParams;
import com.vivo.vcodeimpl.params.EventParamsHelper;
import com.vivo.vcodeimpl.params.MapUtils;
import com.vivo.vcodetransfer.EventTransferClient;

import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 数据投递逻辑
 */
public final class EventDispatcher2 {
    private static final String TAG = TagUtil.getTag(EventDispatcher2.class);
    /**
     * Fixed in the constructor from the app's package name; it decides whether events are
     * forwarded to the AI engine and whether ConfigWriter refreshes modules.
     */
    private final boolean aiEngineEnabled;

    private EventDispatcher dataReporter;
    private DelayedReporter delayReporter;

    // -1:discard; 1:real-time 2:delay 3:onceReport
    private int getReportType(@NonNull ModuleInfo moduleInfo, @NonNull String moduleId, @NonNull String eventId) {
        // 1.尝试更新最新配置信息
        ConfigManager.getInstance().syncConfigFromServer(moduleInfo, 1);
        // 2.本地有缓存配置的，已配置事件走正常逻辑，未配置的事件延迟上报
        // 3.本地没有缓存配置的，全部延迟上报
        if (ConfigManager.getInstance().isRecentlyUpdated(moduleId)) {
            // Reached only when the module config was recently updated; otherwise the method falls
            // through to return 1.
            ModuleConfigInfo moduleConfigInfo = ConfigManager.getInstance().getModuleConfig(moduleId);
            if (moduleConfigInfo == null) {
                LogUtil.logError(TAG, "getReportType config is null, abandon!");
                return -1;
            }
            EventConfig eventConfig = ConfigManager.getInstance().getConfigItem(moduleId, eventId);
            // Known event: offline and not active gives 2, offline and active gives 1; otherwise
            // the discard is recorded and the event goes only to the AI engine (3) if realtime,
            // else is dropped.
            if (eventConfig != null) {
                if (eventConfig.isOffline()) {
                    if (!eventConfig.isActive()) {
                        return 2;
                    } else {
                        return 1;
                    }
                } else {
                    LogUtil.logInfoChunked(TAG, "event postSwitch close. eventId = " + eventId);
                    //丢弃事件时，报质量点
                    QualityManager.getInstance().onDiscard(moduleId, 12, eventId);
                    if (eventConfig.isRealtime()) {
                        return 3;
                    }
                    return -1;
                }
            } else {
                LogUtil.logWarning(TAG, "eventConfig is null. eventId = " + eventId);
                // Unknown event under the same module version as the stored config is discarded;
                // under a different version it is treated as a possibly new event and returns 1.
                if (TextUtils.equals(moduleConfigInfo.getModuleVersion(), moduleInfo.getVersionCode())) {
                    //丢弃事件时，报质量点
                    QualityManager.getInstance().onDiscard(moduleId, 11, eventId);
                    return -1;
                }
                LogUtil.logInfoChunked(TAG, "may be new event, do save event as delay");
                return 1;
            }
        }
        // Stale or absent config never discards, so events are not lost before the first config
        // sync.
        LogUtil.logInfoChunked(TAG, "never updated config before, do save event as delay");
        return 1;
    }

    private EventDispatcher2() {
        dataReporter = EventDispatcher.getInstance();
        delayReporter = new DelayedReporter();
        // Compared once here; isAiEngine returns this cached value.
        aiEngineEnabled = "com.vivo.aiengine".equals(TrackerConfigImpl.getInstance().getContext().getPackageName());
    }

    /**
     * Builds the trace row and gives it a random delay in milliseconds, with the hour bound taken
     * from config or from the event's own params.
     */
    private static com.vivo.vcodeimpl.trace.db.TraceDbEntity toTraceBean(TraceEvent traceEvent) {
        com.vivo.vcodeimpl.trace.db.TraceDbEntity traceDbEntity = new com.vivo.vcodeimpl.trace.db.TraceDbEntity();
        traceDbEntity.setModuleId(traceEvent.getModuleId());
        traceDbEntity.setEventId(traceEvent.getEventId());
        traceDbEntity.setEventTime(traceEvent.getStartTime());
        traceDbEntity.setParams(traceEvent.getParams());
        traceDbEntity.setPierceParams(traceEvent.getPierceParams());
        Map<String, String> modelMap = traceEvent.getParams();
        traceDbEntity.setVersionInfo(CommonParams.getVersionInfoJson(traceEvent.getModuleId()));
        int delayTime = 0;
        int configTime = 0;
        EventConfig eventConfig = ConfigManager.getInstance().getConfigItem(traceEvent.getModuleId(), traceEvent.getEventId());
        // 没有云端且本地配置的事件采取统一延迟上报方案，不考虑配置事件的权重
        if (eventConfig != null) {
            try {
                // A parse failure leaves configTime at 0, meaning no delay.
                configTime = eventConfig.getRandomDelay();
            } catch (NumberFormatException e) {
                LogUtil.logError(TAG, "parse config delay time error!");
            }
        }

        // 延迟时间优先取app自定义值
        if (modelMap != null && modelMap.containsKey("_vcode_regular_report")) {
            // An app-supplied value in params overrides the config value; if it fails to parse,
            // the config value stays.
            String delay;
            try {
                delay = modelMap.get("_vcode_regular_report");
                configTime = Integer.parseInt(delay);
            } catch (NumberFormatException e) {
                LogUtil.logError(TAG, "parse delay time error!");
            }
        }
        // 合法延迟0~12小时
        if (configTime < 0) {
            configTime = 0;
        } else if (configTime > 12) {
            configTime = 12;
        }
        // 生成随机延迟时间，min不能大于bound
        if (configTime > 0) {
            // 随机延迟的点
            delayTime = new Random().nextInt(configTime * 60 * 60 * 1000);
        }
        // Hours are clamped to 0..12 before use, e.g. 3 hours gives nextInt(10800000), a delay
        // from 0 to 10799999 ms, and the largest bound, 43200000, fits in an int; 0 hours skips
        // Random, since nextInt needs a positive bound.
        LogUtil.logDebug(TAG, "set " + traceEvent.getEventId() + " delay " + delayTime);
        traceDbEntity.setDelayTime(delayTime);
        return traceDbEntity;
    }

    /**
     * Restarting the module timer with reset true pushes the module's scheduled report a full
     * postDelay after this event.
     */
    private void reportDataEvent(DataEvent dataEvent) {
        // 立即上报
        dataReporter.dispatchImmediateFileEvent(dataEvent);
        // 触发文件上传
        delayReporter.delayReport(dataEvent.getModuleId(), true);
    }

    /**
     * The flag ends up false inside the AI engine process and true in any other process, where the
     * event is forwarded.
     */
    private void sendToAiEngine(SingleEvent event) {
        event.setNeedSync2AIE(false);
        if (!isAiEngine()) {
            event.setNeedSync2AIE(true);
            EventTransferClient.getInstance().reportSingleEvent(event.getModuleId(), event.getEventId(), event.getStartTime(),
                    event.getDuration(), event.getAllParams());
        }
    }

    /**
     * Stores without touching the module timer, so the event waits for a ReportRunner, a module
     * timer started elsewhere, or scheduleTasks.
     */
    private void saveDataEvent(DataEvent dataEvent) {
        // 延迟上报
        dataReporter.dispatchDelayedFileEvent(dataEvent);
    }

    public static EventDispatcher2 getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Holder class makes the singleton lazily created on first getInstance, with class-init thread
     * safety.
     */
    private static class InstanceHolder {
        private static final EventDispatcher2 INSTANCE = new EventDispatcher2();
    }

    private void initAllModules() {
        // Third-party modules get full initModule, including initDb; built-in modules below only
        // get config init.
        List<String> moduleIds = ModuleIdManager.getOtherModuleIds();
        if (0 == moduleIds.size()) {
            return;
        }
        // 需要定时上报三方模块
        for (String moduleId : moduleIds) {
            ModuleInfo moduleInfo = ModuleIdManager.getModule(moduleId);
            if (moduleInfo != null) {
                initModule(moduleInfo);
            }
        }
        // 初始化内部模块
        List<String> builtinModuleIds = ModuleIdManager.getBuiltinModuleIds();
        if (builtinModuleIds != null && builtinModuleIds.size() != 0) {
            for (String moduleId : builtinModuleIds) {
                ModuleInfo moduleInfo = ModuleIdManager.getModule(moduleId);
                if (moduleInfo != null) {
                    ConfigManager.getInstance().initConfig(moduleInfo);
                }
            }
        }
        // Only in the AI engine process are module configs refreshed through ConfigWriter.
        if (isAiEngine()) {
            ConfigWriter.getInstance().refreshModules();
        }
        // Posts the init ReportRunner, which reports all third-party modules 20 s later.
        delayReporter.scheduleInit();
    }

    public void stopBackgroundReport(){
        delayReporter.cancelBackground();
    }

    /**
     * 初始化配置
     */
    public void initModule(ModuleInfo module) {
        // Order matters: the module is registered before its config is initialised and its records
        // are cleared.
        LogUtil.logDebug(TAG, "initModule: " + module.getModuleId());
        ModuleIdManager.addModule(module);
        ConfigManager.getInstance().initConfig(module);
        initDb(module.getModuleId());
    }

    /**
     * 文件上报事件入口
     */
    public void onDataEvent(@NonNull ModuleInfo moduleInfo, DataEvent dataEvent) {
        // Code 3 has no case here and lands in default, so a data event that is not stored is only
        // logged.
        int configCode = getReportType(moduleInfo, dataEvent.getModuleId(), dataEvent.getEventId());
        // 1.如果事件没有在云端和本地配置，没有增加通用参数的过程，直接返回
        switch (configCode) {
            case -1:
                break;
            case 1:
                reportDataEvent(dataEvent);
                break;
            case 2:
                // 2.延迟上报，等触发上报条件之后上报
                saveDataEvent(dataEvent);
                break;
            default:
                LogUtil.logWarning(TAG, "onDataEvent not support reportType " + configCode);
        }
    }

    /**
     * 数据上报事件入口
     */
    public void onSingleEvent(@NonNull ModuleInfo moduleInfo, SingleEvent singleEvent) {
        // Codes 1 and 2 both reject events whose param size ConfigUtils treats as large, before
        // common params are added.
        int configCode = getReportType(moduleInfo, singleEvent.getModuleId(), singleEvent.getEventId());
        // 1.如果事件没有在云端和本地配置，没有增加通用参数的过程，直接返回
        switch (configCode) {
            case -1:
                return;
            case 1:
                if (ConfigUtils.isLargeFile(MapUtils.getByteSize(singleEvent.getParams()))) {
                    LogUtil.logError(TAG, "params length is oversize, event id:" + singleEvent.getEventId());
                    QualityManager.getInstance().onDiscard(singleEvent.getModuleId(), 2, singleEvent.getEventId());
                    return;
                }
                // 2.if event is update type, then add "time_record"="0_1_xx", which count occurrence times of event for current day
                EventParamsHelper.addCommonParams(singleEvent);
                // 3.插入到指定event(key=moduleId+eventId)db表中
                dataReporter.dispatchImmediateSingleEvent(singleEvent);
                // 4.触发上报
                delayReporter.delayReport(singleEvent.getModuleId(), true);
                // Realtime events are also forwarded to the AI engine after being stored; the
                // config is fetched again rather than reused from getReportType.
                EventConfig eventConfig = ConfigManager.getInstance().getConfigItem(singleEvent.getModuleId(), singleEvent.getEventId());
                if (eventConfig != null) {
                    if (eventConfig.isRealtime()) {
                        sendToAiEngine(singleEvent);
                    }
                }
                break;
            case 2:
                // The delayed path stores the event but does not restart the module timer, unlike
                // code 1.
                if (ConfigUtils.isLargeFile(MapUtils.getByteSize(singleEvent.getParams()))) {
                    LogUtil.logError(TAG, "params length is oversize, event id:" + singleEvent.getEventId());
                    QualityManager.getInstance().onDiscard(singleEvent.getModuleId(), 2, singleEvent.getEventId());
                    return;
                }
                // 2.if event is update type, then add "time_record"="0_1_xx", which count occurrence times of event for current day
                EventParamsHelper.addCommonParams(singleEvent);
                // 3.插入到指定event(key=moduleId+eventId)db表中
                dataReporter.dispatchDelayedSingleEvent(singleEvent);
                // Same forwarding rule as the immediate path.
                EventConfig eventConfig1 = ConfigManager.getInstance().getConfigItem(singleEvent.getModuleId(), singleEvent.getEventId());
                if (eventConfig1 != null) {
                    if (eventConfig1.isRealtime()) {
                        sendToAiEngine(singleEvent);
                    }
                }
                break;
            // The event is not stored, only forwarded, and only outside the AI engine process.
            case 3:
                // 仅推送至aie应用
                sendToAiEngine(singleEvent);
                break;
            default:
                LogUtil.logWarning(TAG, "onSingleEvent not support reportType " + configCode);
        }
    }

    /**
     * 链路跟踪上报事件入口
     */
    public void onTraceEvent(@NonNull ModuleInfo moduleInfo, TraceEvent traceEvent) {
        // Trace events skip the size check and AI engine forwarding, and code 3 falls to default.
        int configCode = getReportType(moduleInfo, traceEvent.getModuleId(), traceEvent.getEventId());
        // 1.如果事件没有在云端和本地配置，没有增加通用参数的过程，直接返回
        switch (configCode) {
            case -1:
                return;
            case 1:
                // 2.if event is update type, then add "time_record"="0_1_xx", which count occurrence times of event for current day
                EventParamsHelper.addCommonParams(traceEvent);
                // 3.插入到指定event(key=moduleId+eventId)db表中
                com.vivo.vcodeimpl.trace.db.TraceDbEntity reportBean = toTraceBean(traceEvent);
                // The random delay computed in toTraceBean travels with the stored entity.
                dataReporter.dispatchImmediateTraceEvent(reportBean);
                // 4.触发上报
                delayReporter.delayReport(reportBean.getModuleId(), true);
                break;
            case 2:
                // 2.if event is update type, then add "time_record"="0_1_xx", which count occurrence times of event for current day
                EventParamsHelper.addCommonParams(traceEvent);
                // 3.插入到指定event(key=moduleId+eventId)db表中
                com.vivo.vcodeimpl.trace.db.TraceDbEntity reportBean2 = toTraceBean(traceEvent);
                // Like the single-event delayed path, no timer is restarted.
                dataReporter.dispatchDelayedTraceEvent(reportBean2);
                break;
            default:
                LogUtil.logWarning(TAG, "onTraceEvent not support reportType " + configCode);
        }
    }

    /**
     * 校验moduleId，并为非内置模块初始化对应的数据库
     */
    public void initDb(String moduleId) {
        // Ids failing TagUtil's short-name check and built-in ids are skipped; for the others, the
        // single, trace and file reporters' per-module removal methods are called in turn.
        if (!TagUtil.isValidShortName(moduleId)) {
            LogUtil.logWarning(TAG, "is invalid moduleId, not init db");
            return;
        }
        if (ModuleIdManager.isBuiltinModuleId(moduleId)) {
            LogUtil.logWarning(TAG, "is init module, do not create db " + moduleId);
            return;
        }
        LogUtil.logDebug(TAG, "init Db " + moduleId);

        // 3.生成事件表对应的数据表文件（假设这个moduleId存在）
        // 3.1 single event
        SingleEventReporter.getInstance().deleteModuleEvents(moduleId);
        // 3.2 trace event
        TraceReporter.getInstance().clearEventsById(moduleId);
        // 3.3 data event
        com.vivo.vcodeimpl.upload.FileEventReporter.getInstance().removeRecords(moduleId);
    }

    public void scheduleBackgroundReport(){
        delayReporter.scheduleBackground();
    }

    public void startDelayReport(String moduleId) {
        // reset false keeps an already pending module timer instead of restarting it.
        delayReporter.delayReport(moduleId, false);
    }

    public void init() {
        initAllModules();
        LogUtil.logInfoChunked(TAG, "init: complete");
    }

    public void clearModuleDb(String moduleId) {
        // 2.清除链路跟踪表中的数据
        TraceReporter.getInstance().setTraceId(moduleId);
        // 3.清除数据上报表中的数据
        SingleEventReporter.getInstance().clearModule(moduleId);
    }

    public boolean isAiEngine() {
        return aiEngineEnabled;
    }

    public void scheduleTasks() {
        // Each module's pending timer is cancelled before its immediate report, so it is not
        // reported a second time when the old timer fires.
        for (String otherModule : ModuleIdManager.getOtherModuleIds()) {
            LogUtil.logDebug(TAG, "schedule " + otherModule + " task！");
            delayReporter.cancelDelay(otherModule);
            dataReporter.reportModule(otherModule);
        }

    }

    public void release() {
        // Upload is requested first; cancelAll then drops every pending timer and ReportRunner.
        dataReporter.uploadModuleData();
        // 移除所有待执行的上报任务
        delayReporter.cancelAll();
    }
}
