/*
 * Singleton that sends trace events either immediately or in batches read back from the database,
 * and records each outcome with QualityManager. Every event first goes through the shared
 * TraceEventCache for setup and sizing. Delayed uploads are tracked per module by three static
 * maps: a reporting flag that stops overlapping runs, a count of requests still in flight, and a
 * reset flag that skips one non-forced run after an empty read. Each delayed request lowers the
 * count in its callback through markNotReporting, and the reporting flag clears only when the
 * count reaches zero.
 */
package com.vivo.vcodeimpl.trace;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.log.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ConfigUtils;
import com.vivo.vcodeimpl.config.ModuleConfigInfo;
import com.vivo.vcodeimpl.dbbase.VersionInfo;
import com.vivo.vcodeimpl.trace.db.TraceDbEntity;
import com.vivo.vcodeimpl.trace.db.TraceDbManager;
import com.vivo.vcodeimpl.dispatch.EventDispatcher2;
import com.vivo.vcodeimpl.event.quality.QualityManager;
import com.vivo.vcodeimpl.network.NetworkChangeListener;
import com.vivo.vcodeimpl.network.NetworkChangeRegistrar;
import com.vivo.vcodeimpl.params.CommonParams;
import com.vivo.vcodeimpl.params.CountMapUtil;
import com.vivo.vcodeimpl.params.JsonUtils;
import com.vivo.vcodeimpl.params.MapUtils;
import com.vivo.vcodeimpl.request.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 延迟上报类
 */
public final class TraceReporter implements NetworkChangeListener {
    private static final String TAG = TagUtil.getTag(TraceReporter.class);

    private static volatile TraceReporter sInstance;
    private static final Object INSTANCE_LOCK = new Object();
    /**
     * Set true under INSTANCE_LOCK when a delayed run starts for a module. Set back to false by
     * markNotReporting once the module's in-flight count reads zero.
     */
    private static final Map<String, Boolean> sReportingEventMap = new ConcurrentHashMap<>();
    /**
     * True means the module's next non-forced upload is skipped. The whole map is cleared when the
     * reported network type is 1.
     */
    private static final Map<String, Boolean> sNetChangedResetMap = new ConcurrentHashMap<>();
    /**
     * Delayed requests per module still awaiting a callback. Raised in reportTraceList and lowered
     * in markNotReporting.
     */
    private static final Map<String, Integer> sMapReportCount = new HashMap<>();

    private Context context;
    private String traceId;

    private TraceEventCache eventCache;
    /**
     * Registering itself makes this instance receive onNetworkChanged callbacks.
     */
    private TraceReporter() {
        context = TrackerConfigImpl.getInstance().getContext();
        eventCache = new TraceEventCache();
        NetworkChangeRegistrar.register(this);
    }

    /**
     * Double-checked locking. The volatile field lets callers skip the lock once the instance
     * exists, and the second null check inside the lock stops two threads from both constructing
     * it.
     */
    public static TraceReporter getInstance() {
        if (sInstance == null) {
            synchronized (INSTANCE_LOCK) {
                if (sInstance == null) {
                    sInstance = new TraceReporter();
                }
            }
        }

        return sInstance;
    }

    // 将上报错误码转换为质量统计的失败原因
    private void reportUploadFailure(final String moduleId, int code, String errMsg) {
        int reason;
        switch (code) {
            case 1:
                QualityManager.getInstance().onUploadFailed(moduleId, 1);
                break;
            case 5:
                QualityManager.getInstance().onUploadFailed(moduleId, 7);
                break;
            case 6:
                reason = 8;
                QualityManager.getInstance().onUploadFailed(moduleId, reason);
                break;
            case 7:
                reason = 6;
                QualityManager.getInstance().onUploadFailed(moduleId, reason);
                break;
            default:
                QualityManager.getInstance().onUploadFailed(moduleId, 5);
        }
    }

    private void reportTraceList(final String moduleId, String uploadUrl,
                                 List<TraceDbEntity> traceEntities, VersionInfo version) {
        // The count is raised before dispatch so that the decrement in either callback balances
        // it.
        CountMapUtil.increment(sMapReportCount, moduleId);
        LogUtil.logDebug(TAG, "reportTraceDataList");
        TraceReportDispatcher.reportEventList(uploadUrl, moduleId, traceEntities, version,
                new ResultCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        String[] eventIds = new String[traceEntities.size()];
                        for (int i = 0; i < traceEntities.size(); i++) {
                            eventIds[i] = traceEntities.get(i).getEventId();
                        }
                        LogUtil.logInfoChunked(TAG, "delay trace upload success");
                        QualityManager.getInstance().onUploadSuccess(moduleId, traceEntities.size(), eventIds);
                        TraceReporter.getInstance().cleanupAfterUpload(moduleId, traceEntities);
                    }

                    @Override
                    public void onError(int code, String errMsg) {
                        LogUtil.logInfoChunked(TAG, "delay trace upload fail " + errMsg);
                        // On failure every stored event of the module is deleted, not only this
                        // batch, and the count is lowered.
                        deleteAllEvents(moduleId);
                        reportUploadFailure(moduleId, code, errMsg);
                    }
                });
    }

    /**
     * After a success it deletes the sent rows and lowers the count, and goes on to uploadIfIdle
     * only if the delete removed something. A null or empty list instead clears the whole module.
     */
    private void cleanupAfterUpload(final String moduleId, List<TraceDbEntity> traceEntities) {
        if (traceEntities != null && traceEntities.size() > 0) {
            boolean ret = deleteUploadedEvents(moduleId, traceEntities);
            markNotReporting(moduleId);
            if (ret) {
                uploadIfIdle(moduleId);
            }
        } else {
            LogUtil.logError(TAG, "has no trace event to delete");
            deleteAllEvents(moduleId);
        }
    }

    /**
     * One event uses delete and a larger batch uses deleteBatch. The result is true when at least
     * one row is reported removed.
     */
    private boolean deleteUploadedEvents(final String moduleId, List<TraceDbEntity> traceEntities) {
        if (traceEntities == null || traceEntities.size() == 0) {
            return false;
        }
        if (traceEntities.size() == 1) {
            return TraceDbManager.getInstance().delete(traceEntities.get(0)) > 0;
        } else {
            return TraceDbManager.getInstance().deleteBatch(moduleId, traceEntities) > 0;
        }
    }

    /**
     * Every early exit of uploadTraceFromDb that calls this also lowers the in-flight count, even
     * when no request was sent.
     */
    private void deleteAllEvents(final String moduleId) {
        TraceDbManager.getInstance().deleteByModule(moduleId);
        markNotReporting(moduleId);
    }

    /**
     * With two batches in flight, the first callback leaves the module marked as reporting. Only
     * the second one, reading zero, clears the flag.
     */
    private void markNotReporting(final String moduleId) {
        CountMapUtil.decrement(sMapReportCount, moduleId);
        if (CountMapUtil.getCount(sMapReportCount, moduleId) == 0) {
            sReportingEventMap.put(moduleId, false);
        }
    }

    /**
     * Runs clearModule only when no delayed request for the module is pending.
     */
    private void uploadIfIdle(final String moduleId) {
        if (CountMapUtil.getCount(sMapReportCount, moduleId) == 0) {
            LogUtil.logInfoChunked(TAG, "uploadTrace");
            // 做一次清理动作
            TraceDbManager.getInstance().clearModule(moduleId);
        }
    }

    @Override
    public void onNetworkChanged(@NonNull Bundle data) {
        // network_type 为 1 时，重置直接上传reset map
        if (data.getInt("network_type") == 1) {
            synchronized (sNetChangedResetMap) {
                sNetChangedResetMap.clear();
            }
        }
    }

    /**
     * 及时上报
     */
    public void reportImmediately(final TraceDbEntity entity) {
        // 设置公共参数，计算事件大小
        eventCache.setupEvent(entity);
        // If setupEvent found no event config, the size is still 0 and passes the limit below.
        String moduleId = entity.getModuleId();
        // An event over 20480 bytes of JSON is discarded with reason 2 and never stored.
        if (entity.getSize() > 20480L) {
            LogUtil.logError(TAG, "params length limit 20k bytes, event is oversize " + entity.getEventId());
            QualityManager.getInstance().onDiscard(moduleId, 2, entity.getEventId());
            return;
        }
        // Events that may not be sent now are stored for a later delayed upload and counted as
        // failures with reason 2.
        if (!ConfigUtils.canReportEvent(context, moduleId, entity.getEventId())) {
            // 不符合上报条件，转存到数据库
            TraceDbManager.getInstance().insert(entity);
            QualityManager.getInstance().onUploadFailed(moduleId, 2);
            return;
        }
        final List<TraceDbEntity> events = new ArrayList<>(1);
        events.add(entity);
        final ModuleConfigInfo config = ConfigManager.getInstance().getModuleConfig(moduleId);
        // Without module config there is no upload URL, so the event is stored for the delayed
        // path and no quality record is made.
        if (config == null) {
            LogUtil.logError(TAG, "trace imme event -> delay. config is null");
            TraceDbManager.getInstance().insert(entity);
            return;
        }
        // 上报动作
        TraceReportDispatcher.reportEventList(config.getSettings().getPathRealUrl(), moduleId, events,
                CommonParams.getVersionInfo(moduleId), new ResultCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject output) {
                        LogUtil.logInfoChunked(TAG, "immediate trace event upload success");
                        // After a successful immediate send, the dispatcher is asked to start
                        // delayed reporting for the module, so events stored earlier can follow.
                        QualityManager.getInstance().onUploadSuccess(moduleId, events.size(), new String[]{entity.getEventId()});
                        // 启动延迟上报
                        EventDispatcher2.getInstance().startDelayReport(moduleId);
                    }

                    @Override
                    public void onError(int code, String errMsg) {
                        LogUtil.logInfoChunked(TAG, "immediate trace event upload fail "
                                + entity.getEventId() + ", " +  errMsg);
                        // 失败时转存到delay db
                        TraceDbManager.getInstance().insert(entity);
                        // The event is kept in the database so a later delayed upload can retry
                        // it.
                        reportUploadFailure(moduleId, code, errMsg);
                    }
                });
    }

    /**
     * 清理指定模块的数据库事件
     */
    public void clearEventsById(final String moduleId) {
        TraceDbManager.getInstance().init(moduleId);
    }

    /**
     * 从数据库中读取延迟上传的事件并上传数据
     * @param moduleId      模块
     * @param forceUpload   是否强制上传数据
     */
    @SuppressWarnings("unchecked")
    public void uploadTraceFromDb(final String moduleId, boolean forceUpload) {
        // The steps run in this order: an optional skip on the reset flag, a locked check-and-set
        // of the reporting flag, a database read, filtering by event config, a size check against
        // the trigger count, and version-aware batching into one or more requests.
        LogUtil.logDebug(TAG, "uploadTraceFromDb: " + moduleId);
        // 先检查网络变化后的重置标记
        if (!forceUpload) {
            // The skip is used once and then turned to false. Because the entry is then no longer
            // null, an empty table cannot set it again until the map is cleared.
            if (MapUtils.getOrDefault(sNetChangedResetMap, moduleId, false)) {
                // 此次不执行上报，并重置标记
                sNetChangedResetMap.put(moduleId, false);
                return;
            }
        }
        ModuleConfigInfo config;
        // Checking and setting the flag in one locked block keeps two callers from both starting a
        // run for the same module. Each path after the flag is set ends in deleteAllEvents or in
        // at least one reportTraceList call.
        synchronized (INSTANCE_LOCK) {
            boolean isDelayReporting = MapUtils.getOrDefault(sReportingEventMap, moduleId, false);
            if (isDelayReporting) {
                LogUtil.logInfoChunked(TAG, moduleId + " isReporting!");
                return;
            }
            if (!ConfigUtils.canReportModuleId(moduleId)) {
                return;
            }
            config = ConfigManager.getInstance().getModuleConfig(moduleId);
            if (config == null) {
                LogUtil.logInfoChunked(TAG, "report trace delay, config is null!");
                return;
            }
            sReportingEventMap.put(moduleId, true);
        }
        // get data from db
        final List<TraceDbEntity> eventsQuery = TraceDbManager.getInstance().query(moduleId);
        if (eventsQuery != null && eventsQuery.size() > 0) {
            LogUtil.logDebug(TAG, "trace db list size: " + eventsQuery.size());
            List<TraceDbEntity> eventsTmp = new ArrayList<>();
            List<TraceDbEntity> subEvents = new ArrayList<>();
            // 从准备上传的事件列表中过滤掉不需要上传的事件
            for (int i = 0; i < eventsQuery.size(); i++) {
                TraceDbEntity entity = eventsQuery.get(i);
                String eventId = entity.getEventId();
                ModuleConfigInfo.EventConfig eventConfig = config.getEvent(eventId);
                // Only events whose config exists and is marked offline are kept. Those the module
                // may not report now are recorded with reason 2, others are only logged, and
                // neither kind is sent.
                if (eventConfig != null && eventConfig.isOffline()) {
                    // 如果该事件不符合上报条件，那么丢弃
                    if (!ConfigUtils.canReportEvent(context, moduleId, eventId)) {
                        QualityManager.getInstance().onUploadFailed(moduleId, 2);
                    } else {
                        subEvents.add(entity);
                    }
                } else {
                    LogUtil.logWarning(TAG, "event config is null or no enabled, eventId: " + eventId);
                }
            }
            LogUtil.logDebug(TAG, "trace tmp list size: " + subEvents.size());
            // 没有可上传的事件时清理DB
            if (subEvents.size() == 0) {
                // The whole module table is cleared, which also drops the events filtered out
                // above.
                deleteAllEvents(moduleId);
                return;
            }
            // 判断是否符合延迟上报条件
            if (!forceUpload) {
                // Example: a trigger count of 50 gives 5, so a non-forced run over 3 stored rows
                // deletes them all without sending anything. The check uses the full query size
                // from before filtering.
                int minEventCount = (int) (config.getSettings().getPcq() * 0.1);
                if (eventsQuery.size() < minEventCount) {
                    LogUtil.logInfoChunked(TAG, "get db list size smaller than 0.1 of trigger size!");
                    deleteAllEvents(moduleId);
                    return;
                }
            }
            // A batch is sent when its summed size counts as large for isLargeFile, or when an
            // event with another version arrives. ver holds the version of the batch being filled.
            long curEventSize;  // JSON 字符串的长度作为数据大小
            int filledSize = 0;
            boolean isUploaded = false;
            VersionInfo ver = null;
            boolean isVerChange = false;

            // 遍历准备上传的事件列表
            for (int i = 0; i < subEvents.size(); i++) {
                TraceDbEntity entity = subEvents.get(i);
                VersionInfo verTmp = null;
                try {
                    String strVerTmp = entity.getVersionInfo();
                    if (strVerTmp != null) {
                        verTmp = JsonUtils.fromJson(strVerTmp, VersionInfo.class);
                    }
                } catch (Exception e) {
                    LogUtil.logError(TAG, "parse version info error " + e);
                }
                // While ver is null, the next parsed version is adopted without starting a new
                // batch. An entity whose version is null or fails to parse always joins the
                // current batch.
                if (ver == null) {
                    ver = verTmp;
                }
                // Example with versions A, A, B: the third event sets isVerChange without being
                // added. The block below then sends the two A events under A and opens a new batch
                // holding the B event, with ver set to B.
                if (verTmp != null && !verTmp.equals(ver)) {
                    // 不同版本的数据不能放到一个请求上传
                    isVerChange = true;
                } else {
                    if (!entity.isSetup()) {
                        eventCache.setupEvent(entity);
                    }
                    eventsTmp.add(entity);
                    // 计算事件数据量大小
                    curEventSize = entity.getSize();
                    // Entities whose setup found no config have size 0, so their JSON length is
                    // computed here.
                    if (curEventSize == 0) {
                        curEventSize = JsonUtils.toJson(entity).length();
                    }
                    filledSize += curEventSize;
                }
                // 数据量达到上限或版本变化时上传当前列表
                if (ConfigUtils.isLargeFile(filledSize) || isVerChange) {
                    if (ver == null) {
                        ver = CommonParams.getVersionInfo(moduleId);
                    }
                    // A copy is sent because eventsTmp is cleared and reused right afterwards,
                    // while the callbacks still read the list they were given.
                    List<TraceDbEntity> eventsUpload = new ArrayList<>(eventsTmp);
                    LogUtil.logInfoChunked(TAG, "upload filled data count = :" + eventsTmp.size());
                    // 开始上报
                    reportTraceList(moduleId, config.getSettings().getPathDelayUrl(), eventsUpload, new VersionInfo(ver));
                    // 上报后则重置tmp list和data size
                    eventsTmp.clear();
                    filledSize = 0;
                    // The entity that caused the version change was skipped above, so here it
                    // opens the next batch with its own size.
                    if (isVerChange) {
                        // 版本变化的事件放入新的列表
                        ver = verTmp;
                        isVerChange = false;
                        if (!entity.isSetup()) {
                            eventCache.setupEvent(entity);
                        }
                        eventsTmp.add(entity);
                        curEventSize = entity.getSize();
                        if (curEventSize == 0) {
                            curEventSize = JsonUtils.toJson(entity).length();
                        }
                        filledSize += curEventSize;
                    }
                    // 标记已上报
                    isUploaded = true;
                }
            }
            // 剩余的事件一并上报
            if (eventsTmp.size() > 0) {
                // The leftover batch goes out as a final request, so every entity in subEvents is
                // sent in exactly one batch.
                if (ver == null) {
                    ver = CommonParams.getVersionInfo(moduleId);
                }
                List<TraceDbEntity> events = new ArrayList<>(eventsTmp);
                LogUtil.logInfoChunked(TAG, "upload append data count: " + eventsTmp.size());
                // 开始上报
                reportTraceList(moduleId, config.getSettings().getPathDelayUrl(), events, new VersionInfo(ver));
                // 上报后重置tmp list
                eventsTmp.clear();
                // 标记已上报
                isUploaded = true;
            }
            // 无论是否有上报事件，进行一次清理动作
            subEvents.clear();
            if (!isUploaded) {
                deleteAllEvents(moduleId);
            }
        } else {
            LogUtil.logInfoChunked(TAG, "get trace db list is empty!");
            // 没有数据时，若该模块尚无重置标记则将其置为true
            if (!forceUpload) {
                synchronized (sNetChangedResetMap) {
                    // Only a missing entry is set. A flag already turned to false by the skip
                    // stays false.
                    if (sNetChangedResetMap.get(moduleId) == null) {
                        sNetChangedResetMap.put(moduleId, true);
                    }
                }
            }
            // An empty read still lowers the count, which may clear the reporting flag set above.
            deleteAllEvents(moduleId);
        }
    }

    /**
     * Stores an event for delayed upload. It is dropped with reason 1 when storage is short, or
     * with reason 2 when it is over 20480 bytes after setup; otherwise it is inserted.
     */
    public void saveEvent(final TraceDbEntity trace) {
        String moduleId = trace.getModuleId();
        if (!ConfigManager.getInstance().isStorageAvailable()) {
            LogUtil.logError(TAG, "sdcard no enough space");
            QualityManager.getInstance().onDiscard(moduleId, 1, trace.getEventId());
            return;
        }
        // 设置公共参数，计算事件大小
        eventCache.setupEvent(trace);
        LogUtil.logInfoChunked(TAG, "entity data size:" + trace.getSize());
        // 如果计算出来的事件大小大于 20k，则直接丢弃
        if (trace.getSize() > 20480L) {
            LogUtil.logError(TAG, "params length limit 20k bytes, event is oversize " + trace.getEventId());
            QualityManager.getInstance().onDiscard(moduleId, 2,
                    trace.getEventId());
            return;
        }
        TraceDbManager.getInstance().insert(trace);
    }


    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public void resetEventCache(String moduleId) {
        // The cache is replaced for all modules, which gives a new session id and empty key-event
        // lists.
        eventCache = new TraceEventCache();
    }
}
