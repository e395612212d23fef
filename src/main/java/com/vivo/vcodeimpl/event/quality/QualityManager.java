/*
 * Collects per-module quality counters in memory, saves them to per-module cache files, and later
 * sends the older files as single events through the tracker. The counters cover crypt, upload,
 * config, param and upgrade failures, discards, traffic, event triggers and thread counts. Most
 * recording methods normalise the module id, update the in-memory QualityInfo or DiscardDetailInfo
 * under mLock, and schedule a debounced save on the handler thread. The constructor must run
 * first, since it publishes the singleton and builds the handler and maps. init then loads other
 * modules' files, schedules a randomly delayed report, registers callbacks and replays config
 * reasons queued before it. Reporting runs on the handler thread under mLock, turning each
 * previous quality file and its matching discard files into events and clearing them.
 */
package com.vivo.vcodeimpl.event.quality;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.annotation.Keep;

import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.interf.IKillProcess;
import com.vivo.vcode.interf.net.INetworkTraffic;
import com.vivo.vcode.interf.upgrade.IUpgradeFail;
import com.vivo.vcodecommon.StringUtils;
import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.TraceUtil;
import com.vivo.vcodecommon.cache.Cache;
import com.vivo.vcodecommon.cache.CacheFiles;
import com.vivo.vcodecommon.cache.FileCache;
import com.vivo.vcodecommon.log.LogUtil;
import com.vivo.vcodecommon.module.FieldCodec;
import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.TrackerImpl;
import com.vivo.vcodeimpl.config.ConfigUtils;
import com.vivo.vcodeimpl.date.AnotherDayListener;
import com.vivo.vcodeimpl.date.AnotherDayManager;
import com.vivo.vcodeimpl.filedb.FileDbStore;
import com.vivo.vcodeimpl.cache.SingleCache;
import com.vivo.vcodeimpl.trace.db.TraceDbManager;
import com.vivo.vcodeimpl.dispatch.ModuleIdManager;
import com.vivo.vcodeimpl.event.alert.AlertListener;
import com.vivo.vcodeimpl.event.alert.QualityAlertReporter;
import com.vivo.vcodeimpl.event.exception.JavaExceptionHandler;
import com.vivo.vcodeimpl.event.quality.bean.ConfigFailureInfo;
import com.vivo.vcodeimpl.event.quality.bean.CryptFailureInfo;
import com.vivo.vcodeimpl.event.quality.bean.DiscardDetailInfo;
import com.vivo.vcodeimpl.event.quality.bean.DiscardInfo;
import com.vivo.vcodeimpl.event.quality.bean.NetworkUsedInfo;
import com.vivo.vcodeimpl.event.quality.bean.ParamFailureInfo;
import com.vivo.vcodeimpl.event.quality.bean.QualityInfo;
import com.vivo.vcodeimpl.event.quality.bean.UpgradeFailureInfo;
import com.vivo.vcodeimpl.event.quality.bean.UploadFailureInfo;
import com.vivo.vcodeimpl.params.JsonUtils;
import com.vivo.vcodeimpl.process.KillProcessManager;
import com.vivo.vcodeimpl.process.DeepCopier;
import com.vivo.vcodeimpl.tracking.CommonEventThread;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements the kill-process, traffic, upgrade-failure and day-change callbacks so those
 * subsystems feed counters in directly; callers reach the object through getInstance.
 */
@Keep
public class QualityManager implements IKillProcess, INetworkTraffic, IUpgradeFail, AnotherDayListener {
    private static final String TAG = TagUtil.getTag(QualityManager.class);
    /**
     * Keys of the three parameters each discard report event carries. SEPARATOR also splits file
     * names into segments in reportDiscard and cuts the module id prefix off a file name when
     * reporting.
     */
    private static final String PARAM_TS = "ts";
    private static final String PARAM_USS = "uss";
    private static final String PARAM_D = "d";
    private static final String SEPARATOR = "_";

    /**
     * Suffixes that getCacheFileName and getDiscardCacheFileName append to the module id, and the
     * names passed to CacheFiles.getPreviousFiles to find files to report.
     */
    private static final String FILE_NAME = "quality";
    private static final String DISCARD_FILE_NAME = "discard";
    private static final long DELAY_FLUSH = 1000 * 60; // 保存数据
    private static final long DELAY_INIT_REPORT = 1000 * 30; // 初始化报告

    private final Object mLock = new Object(); // 写数据Lock
    /**
     * Becomes true only at the end of init; until then onConfigReason also queues each reason in
     * mReqConfigReason so init can replay it.
     */
    private final AtomicBoolean mHasInit = new AtomicBoolean(false);

    /**
     * Handler message codes: a per-module save whose obj is the module id, and a report whose obj
     * describes what triggered it.
     */
    private static final int WHAT_UPDATE_CACHE = 0;
    private static final int WHAT_RETRY_REPORT = 1;

    /**
     * Built on the CommonEventThread looper, so delayed saves and reports run on that thread
     * rather than on the recording caller's thread.
     */
    private final QualityHandler mHandler;

    /**
     * 对应实例
     */
    private static QualityManager sInstance;

    /**
     * 缓存
     */
    private Map<String, Cache<QualityInfo>> mCacheMap;

    /**
     * 缓存
     */
    private Map<String, Cache<DiscardDetailInfo>> mDiscardCacheMap;

    /**
     * 缓存
     */
    private Map<String, QualityInfo> mQualityInfoMap;
    /**
     * Paired with mDiscardCacheMap the way mQualityInfoMap is paired with mCacheMap:
     * getDisCardInfoLocked and updateCacheFile insert both entries for a module together, and
     * immediatelySaveDataLocked writes only when both exist. After construction these ArrayMaps
     * are read and written under mLock.
     */
    private Map<String, DiscardDetailInfo> mDisCardInfoMap;

    /**
     * 延迟修改缓存次数保存到文件
     */
    private void delaySaveData(String moduleId) {
        // Debounces saves per module: while a save for this module id is pending, further calls
        // add nothing. Calls at 0 s, 10 s and 50 s produce one write at 60 s that carries all
        // three changes.
        if (mHandler.hasMessages(WHAT_UPDATE_CACHE, moduleId)) {
            return;
        }
        Message msg = mHandler.obtainMessage();
        msg.what = WHAT_UPDATE_CACHE;
        msg.obj = moduleId;
        mHandler.sendMessageDelayed(msg, DELAY_FLUSH);
    }

    /**
     * Base name, the module id plus "_quality", which CacheFiles.getCurrentFile turns into the
     * module's current quality file.
     */
    private String getCacheFileName(String moduleId) {
        return StringUtils.concatNonNull(moduleId, SEPARATOR, FILE_NAME);
    }

    /**
     * Sums the module's counts in the trace database, the single-event cache and the file store;
     * immediatelySaveDataLocked stores this total in each saved QualityInfo.
     */
    private long getCurrentStorageSum(String moduleId) {
        return TraceDbManager.getInstance().count(moduleId) + SingleCache.getInstance().count(moduleId)
                + FileDbStore.getInstance().count(moduleId);
    }

    /**
     * Must be called with mLock held. On first use it reads the module's current discard file,
     * using an empty DiscardDetailInfo when the read yields null. It caches both the file handle
     * and the object, so later updates change the same instance that a save writes.
     */
    private DiscardDetailInfo getDisCardInfoLocked(String moduleId) {
        DiscardDetailInfo cacheInfo = mDisCardInfoMap.get(moduleId);
        if (cacheInfo != null) {
            return cacheInfo;
        }
        // 首次创建缓存文件
        Cache<DiscardDetailInfo> cache = new FileCache<>(DiscardDetailInfo.class,
                CacheFiles.getCurrentFile(TrackerConfigImpl.getInstance().getContext(), getDiscardCacheFileName(moduleId)));
        DiscardDetailInfo info = cache.read();
        if (info == null) {
            info = new DiscardDetailInfo();
        }

        mDiscardCacheMap.put(moduleId, cache);
        mDisCardInfoMap.put(moduleId, info);
        return info;
    }

    /**
     * Base name for the discard detail file, the module id plus "_discard".
     */
    private String getDiscardCacheFileName(String moduleId) {
        return StringUtils.concatNonNull(moduleId, SEPARATOR, DISCARD_FILE_NAME);
    }

    /**
     * Must be called with mLock held. Whatever a caller records on the object returned for a null
     * id is lost after the call. Other ids are loaded lazily from the current quality file,
     * keeping the cache and object maps in step.
     */
    private QualityInfo getInfoLocked(final String moduleId) {
        if (moduleId == null) {
            // ModuleId为空时返回临时对象，不做缓存
            return new QualityInfo();
        }
        QualityInfo cacheInfo = mQualityInfoMap.get(moduleId);
        if (cacheInfo != null) {
            return cacheInfo;
        }
        // 首次创建缓存文件
        Cache<QualityInfo> cache = new FileCache<>(QualityInfo.class,
                CacheFiles.getCurrentFile(TrackerConfigImpl.getInstance().getContext(), getCacheFileName(moduleId)));
        QualityInfo info = cache.read();
        if (info == null) {
            info = new QualityInfo();
        }

        mCacheMap.put(moduleId, cache);
        mQualityInfoMap.put(moduleId, info);
        return info;
    }

    /**
     * 获取实例
     *
     * @return 实例
     */
    public static QualityManager getInstance() {
        // Returns null until the constructor has run, and afterwards the most recently constructed
        // instance.
        return sInstance;
    }

    /**
     * Takes mLock and saves either the given module or, when moduleId is null, every module in
     * mQualityInfoMap; onKillProcess uses the null form.
     */
    private void immediatelySaveData(String moduleId) {
        synchronized (mLock) {
            if (moduleId != null) {
                immediatelySaveDataLocked(moduleId);
                return;
            }

            // 表示保存所有缓存
            Set<String> moduleIds = mQualityInfoMap.keySet();
            for (String cachedModuleId : moduleIds) {
                immediatelySaveDataLocked(cachedModuleId);
            }
        }
    }

    /**
     * 立即修改数量
     */
    private void immediatelySaveDataLocked(String moduleId) {
        // Refreshes snapshot fields before writing: the module id, the app's own id when it
        // differs, the current storage total and the module's config values. Each file therefore
        // records the settings in force when it was last saved. Empty ids and modules never loaded
        // are skipped.
        if (TextUtils.isEmpty(moduleId)) {
            return;
        }

        QualityInfo info = mQualityInfoMap.get(moduleId);
        Cache<QualityInfo> cache = mCacheMap.get(moduleId);
        if (info == null || cache == null) {
            return;
        }
        info.setModuleId(moduleId);

        String selfModuleId = ModuleIdManager.getSelfModuleId();
        if (selfModuleId != null && !TextUtils.equals(moduleId, selfModuleId)) {
            info.setAppModuleId(selfModuleId);
        }

        info.setCurrentStorageSum(getCurrentStorageSum(moduleId));
        info.setDelayUploadTime(ConfigUtils.getPostDelay(moduleId));
        info.setTriggerUploadSize(ConfigUtils.getCacheQuota(moduleId));
        info.setSaveNumThreshold(ConfigUtils.getRequestTimeout(moduleId));
        info.setFrequent(ConfigUtils.getIntervalSeconds(moduleId));
        info.setDataThreshold(ConfigUtils.getMobileMaxBytes(moduleId));
        info.setWifiThreshold(ConfigUtils.getWifiMaxBytes(moduleId));
        info.setFileDataThreshold(ConfigUtils.getLcqMaxBytes(moduleId));
        info.setFileWifiThreshold(ConfigUtils.getPcqMaxBytes(moduleId));
        // The quality file is written first. The discard file is written only once a detail object
        // exists, which a discard with details, an event trigger, an upload success or
        // updateCacheFile creates.
        cache.write(info);

        DiscardDetailInfo disCardInfo = mDisCardInfoMap.get(moduleId);
        Cache<DiscardDetailInfo> disCardCache = mDiscardCacheMap.get(moduleId);
        if (disCardInfo == null || disCardCache == null) {
            return;
        }

        disCardCache.write(disCardInfo);
    }

    /**
     * Replays config reasons that onConfigReason queued before init finished. The queue is read
     * while holding mLock, and each module is then scheduled for a delayed save.
     */
    private void recordConfigReason() {
        synchronized (mLock) {
            if (mReqConfigReason != null) {
                Set<String> keys = mReqConfigReason.keySet();
                for (String moduleId : keys) {
                    List<String> list = mReqConfigReason.get(moduleId);
                    if (list == null) {
                        continue;
                    }
                    for (String reason : list) {
                        // getInfoLocked loads the module's file on first use, so replay also works
                        // for modules not yet held in memory.
                        getInfoLocked(moduleId).getConfigFailureInfo().recordReason(reason);
                    }
                    delaySaveData(moduleId);
                }
            }
        }
    }

    private void reportDiscard(String reason, String path) {
        // Discard details are reported only when NetworkUtils.getNetworkType returns 1; otherwise
        // the discard files stay on disk for a later report.
        if (NetworkUtils.getNetworkType(TrackerConfigImpl.getInstance().getContext()) != 1) {
            return;
        }

        File[] previousFiles = CacheFiles.getPreviousFiles(TrackerConfigImpl.getInstance().getContext(), DISCARD_FILE_NAME);
        if (previousFiles == null) {
            LogUtil.logError(TAG, "QualityEvent DiscardEvent end caused by no previous files" + reason);
            return;
        }
        // path is the name of the quality file being reported; its underscore segments are matched
        // against each discard file name.
        String[] optinIds = path.split(SEPARATOR);
        for (File file : previousFiles) {
            if (file == null) {
                continue;
            }
            // 文件名以_分隔，比较第1段和第3段
            String[] ids = file.getName().split(SEPARATOR);
            // A discard file is processed when its first and third segments equal those of the
            // quality file name. It is also processed when either name has fewer than three
            // segments, and then every discard file passes. For example, A_x_B and A_y_B match,
            // while A_x_C does not.
            if ((ids == null || ids.length < 3)
                    || (optinIds == null || optinIds.length < 3)
                    || (ids[0].equals(optinIds[0]) && ids[2].equals(optinIds[2]))) {

                LogUtil.logInfoChunked(TAG, StringUtils.concatNonNull("Process:", file.getAbsolutePath()));
                Cache<DiscardDetailInfo> cache = new FileCache<>(DiscardDetailInfo.class, file);
                DiscardDetailInfo info = cache.read();
                // An unreadable file is skipped without being cleared, so it is tried again on the
                // next report.
                if (info == null) {
                    LogUtil.logWarning(TAG, "Read disInfo is null" + reason);
                    continue;
                }

                // Each matched file becomes one event whose three parameters are JSON strings; the
                // object read from the file is modified before the d value is built.
                Map<String, String> map = new HashMap<>();
                map.put(PARAM_TS, JsonUtils.toJson(info.getEventTriggerSum()));
                map.put(PARAM_USS, JsonUtils.toJson(info.getUploadSuccessSum()));

                // ts和uss已单独放入参数，从d中去除
                info.setEventTriggerSum(null);
                info.setUploadSuccessSum(null);

                map.put(PARAM_D, JsonUtils.toJson(info));

                if (map.size() != 0) {
                    // The module id is the file name up to its first underscore, and
                    // FieldCodec.encodeSegmentH derives the event id from it, so each module
                    // reports under its own id.
                    String moduleId = path.substring(0, path.indexOf(SEPARATOR));
                    String infoId = FieldCodec.encodeSegmentH(moduleId);
                    long timestamp = System.currentTimeMillis();
                    SingleEvent event = new SingleEvent(moduleId, infoId, timestamp, 0, map);
                    TrackerImpl.getInstance().onSingleEvent(event);
                } else {
                    LogUtil.logWarning(TAG, "params size is zero, skip" + reason);
                }
                // Clearing after sending means each successfully read file is reported once.
                cache.clear();
            }
        }
    }

    /**
     * Cap on quality files handled in one report: the first 10,000 non-null files are reported and
     * the rest are cleared unread, so 10,005 files yield 10,000 events and 5 deletions.
     */
    private static final int SAVE_QUALITY_MAX = 10 * 1000;
    /**
     * Config reasons queued per module before init; created lazily by onConfigReason and read by
     * recordConfigReason.
     */
    private Map<String, List<String>> mReqConfigReason;
    /**
     * Receives a module's QualityInfo whenever updateTrafficLocked sees a traffic limit reached.
     */
    private AlertListener mTrigger;

    /**
     * Returns true only when getPreviousFiles yields null; any array, even an empty one, leads to
     * false after the loop.
     */
    private boolean reportQuality(String reason) {

        File[] previousFiles = CacheFiles.getPreviousFiles(TrackerConfigImpl.getInstance().getContext(), FILE_NAME);
        if (previousFiles == null) {
            LogUtil.logError(TAG, "QualityEvent end caused by no previous files" + reason);
            return true;
        }
        int count = 0;
        for (File file : previousFiles) {
            if (file == null) {
                continue;
            }

            count++;
            boolean beyond = count > SAVE_QUALITY_MAX;
            LogUtil.logInfoChunked(TAG,
                    StringUtils.concatNonNull("Process:", file.getAbsolutePath(), " reachThreshold:", beyond));
            Cache<QualityInfo> cache = new FileCache<>(QualityInfo.class, file);
            if (beyond) {
                cache.clear();
                continue;
            }

            QualityInfo info = cache.read();
            if (info == null) {
                LogUtil.logWarning(TAG, "Read qInfo is null" + reason);
                continue;
            }

            // Builds the event parameters from the info with DeepCopier, registering the nested
            // bean classes as adapter classes.
            Map map = new DeepCopier<>(QualityInfo.class)
                    .addAdapterClass(CryptFailureInfo.class)
                    .addAdapterClass(UploadFailureInfo.class)
                    .addAdapterClass(DiscardInfo.class)
                    .addAdapterClass(NetworkUsedInfo.class)
                    .addAdapterClass(ConfigFailureInfo.class)
                    .addAdapterClass(UpgradeFailureInfo.class)
                    .addAdapterClass(ParamFailureInfo.class)
                    .addAdapterClass(DiscardDetailInfo.class)
                    .build()
                    .toMap(info);

            if (map != null && map.size() != 0) {
                // The trigger description, such as "init" or "onAnotherDay " plus the date, is
                // added so each event carries what started the report.
                map.put("reason", reason);

                String path = file.getName();
                String moduleId = path.substring(0, path.indexOf(SEPARATOR));
                String infoId = FieldCodec.encodeSegmentD(moduleId);
                long timestamp = System.currentTimeMillis();

                SingleEvent event = new SingleEvent(moduleId, infoId, timestamp, 0, map);
                TrackerImpl.getInstance().onSingleEvent(event);
            } else {
                LogUtil.logWarning(TAG, "params size is zero, skip" + reason);
            }

            // Discard files that match this quality file are reported before the quality file
            // itself is cleared.
            reportDiscard(reason, file.getName());
            cache.clear();
        }
        return false;
    }


    /**
     * Called only from the handler with mLock held, so no recorder can change the caches while
     * files are read and cleared. The trace section is closed on both outcomes of reportQuality.
     */
    private void startReportLocked(String reason) {
        TraceUtil.begin(TAG, "QualityEvent " + reason);
        boolean complete = reportQuality(reason);
        if (complete) {
            TraceUtil.end(TAG, "QualityEvent " + reason);
            return;
        }
        TraceUtil.end(TAG, "QualityEvent " + reason);
    }

    /**
     * Upper bound for the random report delay: 5 × 60 × 60 × 1000 = 18,000,000 ms. Random.nextInt
     * returns from 0 up to one millisecond below that, spreading reports over five hours.
     */
    private static final int DELAY_REPORT_TIME_BOUND = 5 * 60 * 60 * 1000;

    /**
     * Does nothing when the tracker is disabled, and only one report message can be pending. If
     * init schedules one at 2 hours and onAnotherDay asks for 30 minutes before it fires, the
     * second call is dropped and the report still runs at 2 hours.
     */
    private void tryReport(final String from, long delay) {
        LogUtil.logDebug(TAG, StringUtils.concatNonNull(from, " delay ", delay, " ms"));
        if (!ConfigUtils.isTrackerEnabled()) {
            return;
        }
        if (!mHandler.hasMessages(WHAT_RETRY_REPORT)) {
            LogUtil.logInfoChunked(TAG, "ready to tryReport by " + from);
            Message msg = Message.obtain();
            msg.what = WHAT_RETRY_REPORT;
            msg.obj = from;
            mHandler.sendMessageDelayed(msg, delay);
        } else {
            LogUtil.logInfoChunked(TAG, "tryReport has run, skip by " + from);
        }
    }

    /**
     * Loads only the ids ModuleIdManager.getOtherModuleIds returns, iterating over a copy of that
     * list. Files are read outside mLock, and the four map entries are then installed together
     * under it, replacing whatever the module already had in memory.
     */
    private void updateCacheFile() {
        List<String> outerAppIds = ModuleIdManager.getOtherModuleIds();
        if (outerAppIds == null || outerAppIds.size() == 0) {
            return;
        }

        List<String> appIds = Collections.unmodifiableList(new ArrayList<>(outerAppIds));
        for (String moduleId : appIds) {
            if (TextUtils.isEmpty(moduleId)) {
                continue;
            }

            Cache<QualityInfo> cache = new FileCache<>(QualityInfo.class,
                    CacheFiles.getCurrentFile(TrackerConfigImpl.getInstance().getContext(), getCacheFileName(moduleId)));
            QualityInfo info = cache.read();
            if (info == null) {
                info = new QualityInfo();
            }

            Cache<DiscardDetailInfo> disCache = new FileCache<>(DiscardDetailInfo.class,
                    CacheFiles.getCurrentFile(TrackerConfigImpl.getInstance().getContext(), getDiscardCacheFileName(moduleId)));
            DiscardDetailInfo disInfo = disCache.read();
            if (disInfo == null) {
                disInfo = new DiscardDetailInfo();
            }

            synchronized (mLock) {
                mCacheMap.put(moduleId, cache);
                mQualityInfoMap.put(moduleId, info);
                mDisCardInfoMap.put(moduleId, disInfo);
                mDiscardCacheMap.put(moduleId, disCache);
            }
        }
    }

    /**
     * Picks the Wi-Fi or mobile counter and its two limits, adds the bytes, and stops if
     * onIncrease returns false. The total limit is checked before the file limit, so at most one
     * alert goes out per call: Wi-Fi sets reason 1 or 3, mobile 0 or 2. With a total limit of
     * 5,000,000 and a total of 5,200,000, reason 1 or 0 is sent even if the file limit is also
     * reached.
     */
    private void updateTrafficLocked(String moduleId, QualityInfo info, long usedBytes, int type, boolean isWifi) {
        NetworkUsedInfo usedInfo;
        long maxBytes;
        long fileMaxBytes;
        if (isWifi) {
            usedInfo = info.getWifiUsed();
            maxBytes = ConfigUtils.getWifiMaxBytes(moduleId);
            fileMaxBytes = ConfigUtils.getPcqMaxBytes(moduleId);
        } else {
            usedInfo = info.getDataUsed();
            maxBytes = ConfigUtils.getMobileMaxBytes(moduleId);
            fileMaxBytes = ConfigUtils.getLcqMaxBytes(moduleId);
        }

        boolean change = usedInfo.onIncrease(type, usedBytes);

        if (!change) {
            // 未发生变化,不需要延迟入库，直接跳过
            return;
        }
        if (usedInfo.getTotal() >= maxBytes) { //一般流量的告警
            info.setAlertReason(isWifi ? 1 : 0);
            mTrigger.reportQuality(info, moduleId);
        } else if (usedInfo.getFile() >= fileMaxBytes) {  //大文件的流量
            info.setAlertReason(isWifi ? 3 : 2);
            mTrigger.reportQuality(info, moduleId);
        }

        delaySaveData(moduleId); //不直接入库，60s延迟入库
    }

    /**
     * Publishes itself as the singleton, then creates the handler, maps and alert reporter; init
     * must still be called to load files and register callbacks.
     */
    public QualityManager() {
        sInstance = this;
        mHandler = new QualityHandler(CommonEventThread.getInstance().getLooper());
        mCacheMap = new ArrayMap<>();
        mDiscardCacheMap = new ArrayMap<>();
        mQualityInfoMap = new ArrayMap<>();
        mDisCardInfoMap = new ArrayMap<>();
        mTrigger = new QualityAlertReporter();
    }

    /**
     * Order matters: other modules' caches are loaded before any report can run, and queued config
     * reasons are replayed before mHasInit is set, after which onConfigReason stops queuing.
     */
    public void init() {
        // 1、首先更新cache
        updateCacheFile();

        // 2、尝试上报
        int timeBound = new Random().nextInt(DELAY_REPORT_TIME_BOUND);
        tryReport("init", timeBound);

        // 3、添加监听，注册KillProcessListener
        KillProcessManager.getInstance().register(this);

        // 4、注册天变化监听
        AnotherDayManager.getInstance().registerListener(this);

        // 5、记录在初始化之前config触发失败原因
        recordConfigReason();

        // 6、标记初始化完成
        mHasInit.set(true);
        LogUtil.logDebug(TAG, "QualityManager init");
    }

    /**
     * 接收天变化
     *
     * @param date 日期
     */
    @Override
    public void onAnotherDay(String date) {
        // On a day change, other modules' caches are reloaded and a report is scheduled with a
        // fresh random delay of up to five hours, unless one is already pending.
        updateCacheFile();
        long timeBound = new Random().nextInt(DELAY_REPORT_TIME_BOUND);
        tryReport("onAnotherDay " + date, timeBound);
    }

    /**
     * Takes the module id without the short-name check the other recorders apply, so a null id
     * makes getInfoLocked return an object whose count is not kept. The save is scheduled only
     * when onIncrease reports a change.
     */
    public void onConfigFinish(String moduleId, int error) {
        if (ModuleIdManager.isBuiltinModuleId(moduleId)) {
            // 如果为内置模块，直接转换为自身模块
            moduleId = ModuleIdManager.getSelfModuleId();
        }

        synchronized (mLock) {
            ConfigFailureInfo configInfo = getInfoLocked(moduleId).getConfigFailureInfo();
            boolean change = configInfo.onIncrease(error, 1L);
            if (!change) {
                return;
            }
        }

        delaySaveData(moduleId);
    }

    /**
     * Before init finishes, the reason is also appended as a decimal string to the module's list
     * in mReqConfigReason for init to replay. In both cases it is recorded on the module's info
     * and a save is scheduled.
     */
    public void onConfigReason(String moduleId, int reason) {
        synchronized (mLock) {
            if (!mHasInit.get()) {
                if (mReqConfigReason == null) {
                    mReqConfigReason = new ArrayMap<>();
                }
                List<String> list = mReqConfigReason.get(moduleId);
                if (list == null) {
                    list = new ArrayList<>();
                }
                list.add(String.valueOf(reason));
                mReqConfigReason.put(moduleId, list);
            }

            getInfoLocked(moduleId).getConfigFailureInfo().recordReason(String.valueOf(reason));
        }

        delaySaveData(moduleId);
    }

    /**
     * Pattern shared by the recorders below: reject ids that fail TagUtil.isValidShortName and map
     * built-in ids to the app's own id so their counts are kept together. The counter is then
     * updated under mLock, and a save is scheduled only when onIncrease returns true.
     */
    public void onCryptFailed(String moduleId, int error) {
        if (!TagUtil.isValidShortName(moduleId)) {
            LogUtil.logWarning(TAG, "onCryptFailed moduleId invalid! " + moduleId);
            return;

        }
        if (ModuleIdManager.isBuiltinModuleId(moduleId)) {
            // 如果为内置模块，直接转换为自身模块
            moduleId = ModuleIdManager.getSelfModuleId();
        }

        synchronized (mLock) {
            CryptFailureInfo cryptInfo = getInfoLocked(moduleId).getCryptFailureInfo();
            boolean change = cryptInfo.onIncrease(error, 1L);
            if (!change) {
                return;
            }
        }

        delaySaveData(moduleId);
    }

    public void onDiscard(String moduleId, int error) {
        // Counts a single discard with no details.
        onDiscard(moduleId, error, 1L, null);
    }

    public void onDiscard(String moduleId, int error, long number) {
        onDiscard(moduleId, error, number, null);
    }

    /**
     * Adds number to the discard count for error. Details are recorded only when the count
     * changed, the array is non-empty and the detail info is not over its size limit. Unlike the
     * other recorders, the save is scheduled even when nothing changed.
     */
    public void onDiscard(String moduleId, int error, long number, String[] detail) {
        if (!TagUtil.isValidShortName(moduleId)) {
            LogUtil.logWarning(TAG, "onDiscard moduleId invalid! " + moduleId);
            return;

        }
        if (ModuleIdManager.isBuiltinModuleId(moduleId)) {
            // 如果为内置模块，直接转换为自身模块
            moduleId = ModuleIdManager.getSelfModuleId();
        }

        synchronized (mLock) {
            DiscardInfo discardInfo = getInfoLocked(moduleId).getDiscardInfo();
            boolean change = discardInfo.onIncrease(error, number);

            if (change && detail != null && detail.length > 0) {
                DiscardDetailInfo discardDetailInfo = getDisCardInfoLocked(moduleId);
                if (!discardDetailInfo.sizeOver()) {
                    discardDetailInfo.onIncrease(error, detail);
                }
            }
        }

        delaySaveData(moduleId);
    }

    /**
     * A single detail string counts as one discard.
     */
    public void onDiscard(String moduleId, int error, String detail) {
        onDiscard(moduleId, error, 1, new String[]{detail});
    }

    /**
     * The discard count equals the number of details, so three event ids add 3.
     */
    public void onDiscard(String moduleId, int error, String[] detail) {
        onDiscard(moduleId, error, detail.length, detail);
    }


    /**
     * Counts the trigger on the module's quality info and records eventId in the discard details
     * under code 101; onUploadSuccess records uploaded events under 102 on the same object.
     */
    public void onEventTrigger(String moduleId, String eventId) {
        // 1、判断模块信息是否有效
        if (!TagUtil.isValidShortName(moduleId)) {
            LogUtil.logWarning(TAG, "onEventTrigger moduleId invalid! " + moduleId);
            return;

        }
        if (ModuleIdManager.isBuiltinModuleId(moduleId)) {
            // 如果为内置模块，直接转换为自身模块
            moduleId = ModuleIdManager.getSelfModuleId();
        }

        // 2、保存数据
        synchronized (mLock) {
            getInfoLocked(moduleId).onEventTriggerIncrease();
            getDisCardInfoLocked(moduleId).onIncrease(101, new String[]{eventId});
        }
        delaySaveData(moduleId);

    }

    @Override
    public void onKillProcess() {
        // Pending per-module saves are dropped first because the save below covers every loaded
        // module; a pending report message is left in place.
        mHandler.removeMessages(WHAT_UPDATE_CACHE);
        // 进程被杀前，立即将缓存写入文件
        immediatelySaveData(null);
    }

    /**
     * number is added to the count for error, so one call can add several at once.
     */
    public void onParamFailed(String moduleId, int error, long number) {
        LogUtil.logDebug(TAG, "onParamFailed = " + number);
        if (!TagUtil.isValidShortName(moduleId)) {
            LogUtil.logWarning(TAG, "onParamFailed moduleId invalid! " + moduleId);
            return;

        }
        if (ModuleIdManager.isBuiltinModuleId(moduleId)) {
            // 如果为内置模块，直接转换为自身模块
            moduleId = ModuleIdManager.getSelfModuleId();
        }

        synchronized (mLock) {
            ParamFailureInfo paramInfo = getInfoLocked(moduleId).getParamFailureInfo();
            boolean change = paramInfo.onIncrease(error, number);
            if (!change) {
                return;
            }
        }

        delaySaveData(moduleId);
    }

    /**
     * Increments the module's thread count; it has no change flag, so a save is always scheduled.
     */
    public void onThreadCount(String moduleId) {
        if (!TagUtil.isValidShortName(moduleId)) {
            LogUtil.logWarning(TAG, "onEventTrigger moduleId invalid! " + moduleId);
            return;

        }
        if (ModuleIdManager.isBuiltinModuleId(moduleId)) {
            // 如果为内置模块，直接转换为自身模块
            moduleId = ModuleIdManager.getSelfModuleId();
        }

        synchronized (mLock) {
            getInfoLocked(moduleId).onThreadCountIncrease();
        }

        delaySaveData(moduleId);
    }

    /**
     * Traffic reported without a module is charged to the default module id, and dropped when
     * there is none.
     */
    @Override
    public void onTrafficUsed(long usedBytes, int type, boolean isWifi) {
        LogUtil.logDebug(TAG, StringUtils.concatNonNull("onTrafficUsed usedBytes:", usedBytes, ", type:", type,
                ", isWifi:", isWifi));
        String defaultModuleId = ModuleIdManager.getDefaultModuleId();
        if (defaultModuleId == null) {
            return;
        }
        onTrafficUsed(defaultModuleId, usedBytes, type, isWifi);
    }

    /**
     * Records the bytes on the given module and, when that differs from the app's own module,
     * again on the app's module, so the app's counters collect traffic from every module passing
     * through here. Saves are scheduled inside updateTrafficLocked, only when a counter changed.
     */
    public void onTrafficUsed(String moduleId, long usedBytes, int type, boolean isWifi) {
        LogUtil.logDebug(TAG, StringUtils.concatNonNull("onTrafficUsed moduleId ", moduleId, " usedBytes:", usedBytes,
                ", type:", type, ", isWifi:", isWifi));
        // 1、check流量数据
        if (!TagUtil.isValidShortName(moduleId)) {
            LogUtil.logWarning(TAG, "onTrafficUsed moduleId invalid! " + moduleId);
            return;

        }
        if (ModuleIdManager.isBuiltinModuleId(moduleId)) {
            // 如果为内置模块，直接转换为自身模块
            moduleId = ModuleIdManager.getSelfModuleId();
        }

        // 2、更新信息
        synchronized (mLock) {
            QualityInfo info = getInfoLocked(moduleId);
            updateTrafficLocked(moduleId, info, usedBytes, type, isWifi);
            String appModuleId = ModuleIdManager.getSelfModuleId();
            if (appModuleId != null && !TextUtils.equals(moduleId, appModuleId)) {
                info = getInfoLocked(appModuleId);
                updateTrafficLocked(appModuleId, info, usedBytes, type, isWifi);
            }
        }
    }

    /**
     * Upgrade failures carry no module id, so they are charged to the default module id and
     * ignored when none exists; the id lookup happens inside mLock.
     */
    @Override
    public void onUpgradeFailed(int error) {
        String moduleId;
        synchronized (mLock) {
            // 1、判断模块信息是否有效
            moduleId = ModuleIdManager.getDefaultModuleId();
            if (moduleId == null) {
                return;
            }

            UpgradeFailureInfo upgradeInfo = getInfoLocked(moduleId).getUpgradeFailureInfo();
            boolean change = upgradeInfo.onIncrease(error, 1L);
            if (!change) {
                return;
            }
        }

        delaySaveData(moduleId);
    }

    /**
     * Counts one upload failure per call for the given error code.
     */
    public void onUploadFailed(String moduleId, int error) {
        if (!TagUtil.isValidShortName(moduleId)) {
            LogUtil.logWarning(TAG, "onUploadFailed moduleId invalid! " + moduleId);
            return;

        }
        if (ModuleIdManager.isBuiltinModuleId(moduleId)) {
            // 如果为内置模块，直接转换为自身模块
            moduleId = ModuleIdManager.getSelfModuleId();
        }

        synchronized (mLock) {
            UploadFailureInfo uploadInfo = getInfoLocked(moduleId).getUploadFailureInfo();
            boolean change = uploadInfo.onIncrease(error, 1L);
            if (!change) {
                return;
            }
        }

        delaySaveData(moduleId);
    }

    /**
     * Adds success to the module's upload success sum and records events in the discard details
     * under code 102.
     */
    public void onUploadSuccess(String moduleId, int success, String[] events) {
        if (!TagUtil.isValidShortName(moduleId)) {
            LogUtil.logWarning(TAG, "onUploadSuccess moduleId invalid! " + moduleId);
            return;

        }
        if (ModuleIdManager.isBuiltinModuleId(moduleId)) {
            // 如果为内置模块，直接转换为自身模块
            moduleId = ModuleIdManager.getSelfModuleId();
        }

        synchronized (mLock) {
            QualityInfo qualityInfo = getInfoLocked(moduleId);
            qualityInfo.setUploadSuccessSum(qualityInfo.getUploadSuccessSum() + success);

            DiscardDetailInfo discardDetailInfo = getDisCardInfoLocked(moduleId);
            discardDetailInfo.onIncrease(102, events);
        }

        delaySaveData(moduleId);
    }

    /**
     * A save message saves only its own module id. A report message holds mLock for the whole
     * report, so no counters change while files are read and cleared. Any Throwable goes to
     * JavaExceptionHandler instead of leaving handleMessage.
     */
    private class QualityHandler extends Handler {
        private QualityHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case WHAT_UPDATE_CACHE:
                        String moduleId = (String) msg.obj;
                        immediatelySaveData(moduleId);
                        break;
                    case WHAT_RETRY_REPORT:
                        String reason = (String) msg.obj;
                        synchronized (mLock) {
                            // A report message without obj is reported under the reason "unknown".
                            startReportLocked(reason == null ? "unknown" : reason);
                        }
                        break;
                    default:
                        LogUtil.logError(TAG, "forever reach");
                        break;
                }
            } catch (Throwable t) {
                JavaExceptionHandler.getInstance().handle(Thread.currentThread(), t, false);
            }
        }
    }
}
