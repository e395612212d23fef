/*
 * Sends single tracking events to the server, either at once or in batches read back from
 * SingleCache, and records each outcome with QualityManager. reportImmediate checks config, the
 * module switch and the network rule, then uploads one entry; any refusal or upload failure hands
 * the event to saveSingleEvent, which stores it. reportDbEvents queries a module's stored entries,
 * filters them, splits them into batches by version info and size, and passes each batch to
 * reportSingleDataList. The callbacks of reportSingleDataList delete the sent rows or clear the
 * module. Per module, the calls share an in-flight batch count, a busy flag and an empty-database
 * mark.
 */
package com.vivo.vcodeimpl.upload2;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.log.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.cache.CacheEntry;
import com.vivo.vcodeimpl.cache.SingleCache;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ConfigUtils;
import com.vivo.vcodeimpl.config.ModuleConfigInfo;
import com.vivo.vcodeimpl.dbbase.VersionInfo;
import com.vivo.vcodeimpl.desen.DesenManager;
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
 * 上报单条事件，实时上报调用reportImmediate,其余数据调用saveSingleEvent
 **/
public final class SingleEventReporter implements NetworkChangeListener {
    private static final String TAG = TagUtil.getTag(SingleEventReporter.class);

    /**
     * Single shared reporter, created lazily by getInstance.
     */
    private static SingleEventReporter instance;

    /**
     * Guards singleton creation and the busy check-and-set in reportDbEvents, so two threads
     * cannot both start a database pass for one module.
     */
    private static final Object LOCK = new Object();

    // 记录模块是否正在从数据库上报
    private static final Map<String, Boolean> dbBusyModules = new ConcurrentHashMap<>();

    // 本次上报数量
    private static final Map<String, Integer> uploadCounts = new HashMap<>();
    // 记录模块数据库是否已查询为空
    private static final Map<String, Boolean> networkResetModules = new ConcurrentHashMap<>();

    /**
     * Read once when the singleton is built; a later change to the TrackerConfigImpl context is
     * not seen here.
     */
    private final Context context = TrackerConfigImpl.getInstance().getContext();

    private String moduleId;

    /**
     * Registering as a listener lets onNetworkChanged clear the empty-database marks.
     */
    private SingleEventReporter() {
        // 监听网络变化
        NetworkChangeRegistrar.register(this);
    }

    /**
     * Double-checked creation under LOCK; the first caller builds the instance, and with it the
     * network registration.
     */
    public static SingleEventReporter getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new SingleEventReporter();
                }
            }
        }
        return instance;
    }

    // 将上报错误码转换为质量监控的失败原因
    private void reportUploadFailure(String moduleId, int errorType, String msg) {
        // Only errorType 1, 5, 6 and 7 get their own quality code and any other value is recorded
        // as 5; for example, the illegal-parameter error 6 from reportList is recorded as 8.
        switch (errorType) {
            case 1:
                QualityManager.getInstance().onUploadFailed(moduleId, 1);
                break;
            case 5:
                QualityManager.getInstance().onUploadFailed(moduleId, 7);
                break;
            case 6:
                QualityManager.getInstance().onUploadFailed(moduleId, 8);
                break;
            case 7:
                QualityManager.getInstance().onUploadFailed(moduleId, 6);
                break;
            default:
                QualityManager.getInstance().onUploadFailed(moduleId, 5);
                break;
        }
    }

    // 上报list<单条数据>
    private void reportSingleDataList(final String moduleId, final String url, final List<CacheEntry> list, VersionInfo versionInfo) {
        // 上报数量+1
        CountMapUtil.increment(uploadCounts, moduleId);
        // The in-flight count raised above is lowered once per batch by the callback, through
        // deleteReportedEvents on success or clearModule on error, and the busy flag clears when
        // the count reaches zero.
        LogUtil.logDebug(TAG, "reportSingleDataList");
        SingleEventUtils.reportList(moduleId, list, url, versionInfo, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                // 获取上报eventID
                String[] eventIds = new String[list.size()];
                // Collects the event ids in list order for the success record.
                for (int i = 0; i < list.size(); i++) {
                    eventIds[i] = list.get(i).getEventId();
                }
                // 上报成功
                LogUtil.logInfoChunked(TAG, "delay single upload success");
                // 上报状态监控
                QualityManager.getInstance().onUploadSuccess(moduleId, list.size(), eventIds);
                // Removes this batch's rows from the cache and may then start a follow-up.
                getInstance().deleteReportedEvents(moduleId, list);
            }

            @Override
            public void onError(int errorType, String msg) {
                // A failed batch triggers clearModule for the whole module, not just this batch,
                // and releases one in-flight count.
                LogUtil.logInfoChunked(TAG, "delay single upload fail " + msg);
                // 上报失败
                reportUploadFailure(moduleId, errorType, msg);
                // 删除该模块得上报数据
                clearModule(moduleId);
            }
        });
    }

    // 上报成功后删除已经上报过的数据
    private void deleteReportedEvents(String moduleId, List<CacheEntry> list) {
        // A non-empty list deletes its rows and releases one count, and the follow-up runs only if
        // at least one row was actually deleted; an empty list goes to clearModule instead.
        if (list != null && list.size() > 0) {
            boolean canReport = deleteEvents(moduleId, list);
            // 模块上报数量-1
            releaseUploadCount(moduleId);
            if (canReport) {
                uploadIfPending(moduleId);
            }
        } else {
            LogUtil.logError(TAG, "has no single event to delete");
            clearModule(moduleId);
        }
    }

    // @return 返回是否数据库有更多数据可以上报
    private boolean deleteEvents(String moduleId, List<CacheEntry> list) {
        boolean canReport = false;
        if (list == null || list.size() == 0) {
            return canReport;
        }
        // One entry uses the single-row delete and several use the batch delete; either way the
        // result is true when the returned count is above zero.
        if (list.size() == 1) {
            canReport = SingleCache.getInstance().delete(list.get(0)) > 0;
        } else {
            canReport = SingleCache.getInstance().deleteBatch(moduleId, list) > 0;
        }
        return canReport;
    }

    /**
     * Also serves as the release path when a database pass ends without sending anything, since it
     * runs releaseUploadCount.
     */
    public void clearModule(String moduleId) {
        // 清空对应模块
        SingleCache.getInstance().deleteByModule(moduleId);
        // 释放状态
        releaseUploadCount(moduleId);
    }

    private void releaseUploadCount(String moduleId) {
        // 模块上报数量-1
        CountMapUtil.decrement(uploadCounts, moduleId);
        // The busy flag drops only when no batch of the module is still in flight, so
        // reportDbEvents stays blocked while earlier uploads are pending.
        if (CountMapUtil.getCount(uploadCounts, moduleId) == 0) {
            dbBusyModules.put(moduleId, false);
        }
    }

    // 当前模块的数据都上报完后触发下一次上报
    private void uploadIfPending(String moduleId) {
        // Acts only when this was the module's last in-flight batch.
        if (CountMapUtil.getCount(uploadCounts, moduleId) == 0) {
            LogUtil.logInfoChunked(TAG, "uploadSingle");
            //  数据库中依然存有数据，立即继续上报此模块
            SingleCache.getInstance().clearModule(moduleId);
        }
    }

    @Override
    public void onNetworkChanged(@NonNull Bundle bundle) {
        // Only network_type 1 clears the marks; any other value leaves them as they are.
        int networkType = bundle.getInt("network_type");
        if (networkType == 1) {
            // 清空各模块的数据库为空标记
            synchronized (networkResetModules) {
                // With every mark gone, the next non-forced reportDbEvents for any module queries
                // the database again.
                networkResetModules.clear();
            }
        }
    }

    /**
     * 单条-立即上报
     */
    public void reportImmediate(SingleEvent event) {
        // A missing module config, a missing event config, a closed module switch or a network the
        // event may not use each divert the event to saveSingleEvent; only the network case also
        // records quality failure 2.
        String moduleId = event.getModuleId();
        ModuleConfigInfo moduleConfigInfo = ConfigManager.getInstance().getModuleConfig(moduleId);
        if (moduleConfigInfo == null) {
            LogUtil.logError(TAG, "single imme -> delay. config is null " + event.getEventId());
            getInstance().saveSingleEvent(event);
            return;
        }
        ModuleConfigInfo.EventConfig eventConfig = moduleConfigInfo.getEvent(event.getEventId());
        if (eventConfig == null) {
            LogUtil.logDebug(TAG, "single event config null! immediate -> delay " + event.getEventId());
            // 保存到数据库
            getInstance().saveSingleEvent(event);
            return;
        } else {
            LogUtil.logDebug(TAG, "onSingleImmediateEvent moduleId:"
                + moduleId + "eventID : "
                + event.getEventId() + " " + "netType: " + eventConfig.getNetType());
        }
        // 判断模块上报开关
        if (!ConfigUtils.canReportModule(moduleConfigInfo)) {
            LogUtil.logDebug(TAG, "module report switch close! immediate -> delay " + event.getEventId());
            // 保存到数据库
            getInstance().saveSingleEvent(event);
            return;
        }
        // 判断当前网络是否允许该事件上报
        if (!ConfigUtils.canReportEvent(context, moduleId, event.getEventId())) {
            LogUtil.logDebug(TAG, "event network not match! immediate -> delay " + event.getEventId());
            // 保存到数据库
            getInstance().saveSingleEvent(event);
            // 记录上报失败
            QualityManager.getInstance().onUploadFailed(moduleId, 2);
            return;
        }

        // 脱敏
        DesenManager.getInstance().deSensitization(event);

        // 打包成CacheEntry，封装cache
        final CacheEntry cacheEntry = SingleEventUtils.buildEventBean(event);
        // buildEventBean returns null after recording a discard when serialization fails, so the
        // event is neither sent nor stored.
        if (cacheEntry == null) {
            return;
        }
        // The event goes alone, as a one-entry list, to the module's real-time URL with the
        // module's current version info.
        List<CacheEntry> list = new ArrayList<>(1);
        list.add(cacheEntry);
        SingleEventUtils.reportList(moduleId, list, moduleConfigInfo.getSettings().getSingleRealUrl(), CommonParams.getVersionInfo(moduleId), new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // A successful send also starts a delayed-report pass for the module through
                // EventDispatcher2.
                LogUtil.logInfoChunked(TAG, "immediate single upload success");
                // 上报成功监控
                QualityManager.getInstance().onUploadSuccess(moduleId, 1, new String[]{cacheEntry.getEventId()});
                // 上报成功-处理延迟数据上报
                EventDispatcher2.getInstance().startDelayReport(moduleId);
            }

            @Override
            public void onError(int errorType, String msg) {
                // On failure the event is stored for a later database pass, and the error type is
                // mapped by reportUploadFailure.
                LogUtil.logInfoChunked(TAG, "imme single upload fail" + " immediate -> delay " + event.getEventId() + ", " + msg);
                // 最大努力保存到数据库中
                getInstance().saveSingleEvent(event);
                // 上报失败监控
                reportUploadFailure(moduleId, errorType, msg);
            }
        });
    }

    /**
     * 删除对应模块的上报
     */
    public void deleteModuleEvents(String moduleId) {
        SingleCache.getInstance().init(moduleId);
    }

    /**
     * 单条上报-批量，上报给定moduleId在数据库中的消息
     */
    public void reportDbEvents(String moduleId, boolean isForce) {
        LogUtil.logInfoChunked(TAG, "reportSingleDataFromDB moduleId: " + moduleId);
        // A non-forced call for a module marked empty skips once and resets the mark to false. The
        // mark is only set while the key is absent, so after true, skip, false, a later empty
        // query leaves it false until onNetworkChanged clears the map.
        if (!isForce && MapUtils.getOrDefault(networkResetModules, moduleId, false)) {
            // 已标记数据库为空，跳过本次上报并重置标记
            networkResetModules.put(moduleId, false);
            return;
        }
        ModuleConfigInfo moduleConfigInfo;
        // The busy check, the config check and the busy marking run as one step under LOCK; the
        // early returns here leave the flag unchanged.
        synchronized (LOCK) {
            // 判断数据库是否繁忙
            if (MapUtils.getOrDefault(dbBusyModules, moduleId, false)) {
                LogUtil.logInfoChunked(TAG, "reportSingleDataFromDB: db is busy");
                return;
            }
            // 获取模块总开关，判断是否可以上报
            moduleConfigInfo = ConfigManager.getInstance().getModuleConfig(moduleId);
            if (!ConfigUtils.canReportModule(moduleConfigInfo)) {
                return;
            }
            // 标记数据库繁忙
            dbBusyModules.put(moduleId, true);
        }
        // From here every exit either hands off a batch or calls clearModule, whose
        // releaseUploadCount can clear the busy flag set above.
        List<CacheEntry> list = SingleCache.getInstance().query(moduleId);
        if (list == null || list.size() <= 0) {
            LogUtil.logInfoChunked(TAG, "get single db list is empty!");
            // 模块数据库内容为空
            if (!isForce) {
                synchronized (networkResetModules) {
                    // 尚无该值时修改为true，已有该值不操作
                    if (networkResetModules.get(moduleId) == null) {
                        networkResetModules.put(moduleId, true);
                    }
                }
            }
            clearModule(moduleId);
            return;
        }

        LogUtil.logDebug(TAG, "single db list size: " + list.size());
        List<CacheEntry> tmpList = new ArrayList<>();
        // Keeps only entries whose event config exists, is offline and passes the current network
        // rule; each network refusal records quality failure 2, and other entries are left out of
        // the batches.
        for (int i = 0; i < list.size(); i++) {
            CacheEntry entry = list.get(i);
            String eventId = entry.getEventId();
            ModuleConfigInfo.EventConfig eventConfig = moduleConfigInfo.getEvent(eventId);
            if (eventConfig != null && eventConfig.isOffline()) {
                if (!ConfigUtils.canReportEvent(context, moduleId, eventId)) {
                    QualityManager.getInstance().onUploadFailed(moduleId, 2);
                } else {
                    tmpList.add(entry);
                }
            }
        }
        LogUtil.logDebug(TAG, "single tmp list size: " + tmpList.size());
        // 可上报数据列表为空
        if (tmpList.size() == 0) {
            // Nothing passed the filter, so the pass ends through clearModule.
            clearModule(moduleId);
            return;
        }

        // 非强制上报时，不上报过少的数据量
        if (!isForce && list.size() < ((int) (0.1 * moduleConfigInfo.getSettings().getPcq()))) {
            // The limit is a tenth of the settings' pcq, truncated, and is compared with the
            // unfiltered query size: with pcq 50 the limit is 5, so 4 stored rows are not sent;
            // with pcq 9 the limit is 0 and nothing is held back.
            LogUtil.logInfoChunked(TAG, "get db list size smaller than 0.1 of trigger size!");
            clearModule(moduleId);
            return;
        }

        // 请求打包，返回符合条件的数据
        List<CacheEntry> mNeedReportList = new ArrayList<>();
        // Running byte size of the open batch; an entry whose stored size is 0 counts the byte
        // length of its serialized event.
        int totalSize = 0;
        // Set once any batch is handed off; if it stays false the pass releases the module itself
        // at the end.
        boolean isPartSwitch = false;
        boolean isSwitch = false;
        // Version of the open batch; null until an entry with version info appears, and again
        // after a size-triggered flush.
        VersionInfo lastVersionInfo = null;
        VersionInfo versionInfo = null;
        // Groups consecutive entries by version info. Trace with versions A, A, B: the first A
        // sets lastVersionInfo and the second matches and joins; B differs, so [A, A] is sent with
        // version A and a new batch starts holding only B, at B's size. Entries without version
        // info always join the open batch.
        for (int i = 0; i < tmpList.size(); i++) {
            CacheEntry unReportEntry = tmpList.get(i);
            try {
                String versionInfoJson = unReportEntry.getVersionInfo();
                // A missing or unparsable version string counts as no version.
                if (versionInfoJson != null) {
                    versionInfo = JsonUtils.fromJson(versionInfoJson, VersionInfo.class);
                } else {
                    versionInfo = null;
                }
            } catch (Exception e) {
                LogUtil.logError(TAG, "parse version info error " + e);
                versionInfo = null;
            }
            // 版本有切换
            if (lastVersionInfo == null) {
                lastVersionInfo = versionInfo;
            }
            if (versionInfo != null && !versionInfo.equals(lastVersionInfo)) {
                isSwitch = true;
            } else {
                mNeedReportList.add(unReportEntry);
                long size = unReportEntry.getSize();
                if (size == 0) {
                    size = unReportEntry.getEvent().getBytes().length;
                }

                totalSize += size;
            }
            // 数据量达到上限或版本切换时上报
            if (ConfigUtils.isLargeFile(totalSize) || isSwitch) {
                // A batch without any version info is sent with the module's current version from
                // CommonParams.
                if (lastVersionInfo == null) {
                    lastVersionInfo = CommonParams.getVersionInfo(moduleId);
                }
                // The async upload and its callback keep this copy, because mNeedReportList is
                // cleared and reused right after.
                List<CacheEntry> copyList = new ArrayList<>(mNeedReportList);
                LogUtil.logInfoChunked(TAG, "upload filled data count = :" + mNeedReportList.size());
                // 上报单条
                reportSingleDataList(moduleId, moduleConfigInfo.getSettings().getSingleDelayUrl(), copyList, new VersionInfo(lastVersionInfo));
                // 处理完数据后需要清空数据，防止相同数据重复上报
                mNeedReportList.clear();
                // On a version switch the current entry was not yet added, so it opens the next
                // batch; after a size flush it was already sent and the next batch starts empty.
                if (isSwitch) {
                    mNeedReportList.add(unReportEntry);
                }
                lastVersionInfo = isSwitch ? versionInfo : null;
                isPartSwitch = true;
                // Restarts the running size at the carried entry's size, or at 0 after a size
                // flush.
                totalSize = isSwitch ? (int) (unReportEntry.getSize() != 0 ? unReportEntry.getSize() : unReportEntry.getEvent().getBytes().length) : 0;
                isSwitch = false;
            }
        }
        // Whatever remains after the loop goes out as a final batch.
        if (mNeedReportList.size() > 0) {
            if (lastVersionInfo == null) {
                lastVersionInfo = CommonParams.getVersionInfo(moduleId);
            }
            List<CacheEntry> copyList = new ArrayList<>(mNeedReportList);
            LogUtil.logInfoChunked(TAG, "upload append data count: " + mNeedReportList.size());
            reportSingleDataList(moduleId, moduleConfigInfo.getSettings().getSingleDelayUrl(), copyList, new VersionInfo(lastVersionInfo));
            // 处理完数据后需要清空数据，防止相同数据重复上报
            mNeedReportList.clear();
            isPartSwitch = true;
        }
        tmpList.clear();
        // 没有上报过此模块下的数据时释放状态
        if (!isPartSwitch) {
            // No batch was sent, so the module is released here rather than by an upload callback.
            clearModule(moduleId);
        }
    }

    /**
     * 存数据-马上插入
     */
    public void saveSingleEvent(SingleEvent event) {
        String moduleId = event.getModuleId();
        // Without available storage the event is dropped and recorded as discard code 1.
        if (!ConfigManager.getInstance().isStorageAvailable()) {
            // sd卡空间不够,记录数据丢弃
            LogUtil.logError(TAG, "sdcard no enough space");
            QualityManager.getInstance().onDiscard(moduleId, 1, event.getEventId());
            return;
        }


        // 脱敏
        DesenManager.getInstance().deSensitization(event);
        // 封装
        CacheEntry entry = SingleEventUtils.buildEventBean(event);
        // Null means serialization failed and the discard is already recorded.
        if (entry == null) {
            return;
        }
        // 存储数据库
        SingleCache.getInstance().insert(entry);

    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

}
