/*
 * Keeps each module's configuration in memory, decides when a module must fetch fresh
 * configuration from the server, and builds the report and rule endpoint URLs once when the class
 * loads. initConfig is the entry point for a module: it stops at once if an in-memory entry
 * exists, else loads stored configuration through ConfigStoreManager, and calls
 * syncConfigFromServer only when no update time is recorded or nothing usable is stored.
 * syncConfigFromServer throttles requests per module by a retry backoff and by a refresh period,
 * then hands off to ConfigRequester. saveConfig, refreshTime and incrementRetryCount update the
 * timestamps and retry counts that this throttling reads. Per-module state lives in concurrent
 * maps keyed by module id and held by one lazily created instance.
 */
package com.vivo.vcodeimpl.config;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcodecommon.DeviceInfo;
import com.vivo.vcodecommon.StringUtils;
import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.log.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.storage.ConfigStoreManager;
import com.vivo.vcodeimpl.control.ControlConstants;
import com.vivo.vcodeimpl.dispatch.ModuleIdManager;
import com.vivo.vcodeimpl.event.quality.QualityManager;
import com.vivo.vcodeimpl.log.SensitiveLogger;
import com.vivo.vcodeimpl.params.MapUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ConfigManager {
    private static final String TAG = TagUtil.getTagForName("ConfigManager");

    /**
     * Endpoint URLs filled by initUrls from the static initializer; each is a scheme, a host and a
     * fixed path.
     */
    private static String pdUrl;
    private static String prUrl;
    private static String odUrl;
    private static String orUrl;
    private static String ruleUrl;
    private static  String uploadUrl;

    /**
     * Backoff steps in minutes, indexed by a module's retry count; counts past the end reuse the
     * last step of 360 minutes.
     */
    private static final int [] RETRY_INTERVALS = {3, 5, 10, 30, 60, 2 * 60, 4 * 60, 6 * 60};
    /**
     * Configurations by module id; entries come from storage through updateConfig, or as defaults
     * made by getModuleConfig.
     */
    private Map<String, ModuleConfigInfo> moduleConfigs= new ConcurrentHashMap<>();
    /**
     * Cache of each module's last update time in ms, filled lazily from ConfigStoreManager; 0
     * means none recorded.
     */
    private Map<String, Long> lastUpdateTimes = new ConcurrentHashMap<>();
    /**
     * Time of the last server request per module, kept only in memory, so a fresh process is not
     * held back by the retry window on its first sync.
     */
    private Map<String, Long> lastSyncTimes = new ConcurrentHashMap<>();
    /**
     * Consecutive attempts per module that feed the backoff; saveConfig resets the count to 0.
     */
    private Map<String, Integer> retryCounts = new ConcurrentHashMap<>();

    /**
     * Cached result of the hourly free-space check; storageAvailable starts true, so storage
     * counts as available until a measurement says otherwise.
     */
    private long lastStorageCheckTime = 0;
    private boolean storageAvailable = true;
    /**
     * Set only while syncConfigFromServer runs; the helper methods append to it instead of
     * logging, so one sync yields one log line.
     */
    private StringBuilder logBuilder = null;

    static {
        // Runs when the class is initialised, so the URL getters already return built URLs on
        // their first call.
        initUrls();
    }


    private ConfigManager() {
    }

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and class initialisation
     * makes that construction happen once and thread-safely.
     */
    private static class InstanceHolder {
        private static final ConfigManager INSTANCE = new ConfigManager();
    }

    public static ConfigManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Adds random jitter of 0 to 59 whole minutes to the module's period in hours, which defaults
     * to ControlConstants.DEFAULT_INTERVAL_HOURS when no config is cached. For example, a period
     * of 24 and a draw of 30 give 1,800,000 + 86,400,000 = 88,200,000 ms. The jitter is drawn
     * fresh on each call.
     */
    private long getConfigInterval(String moduleId){
        ModuleConfigInfo moduleConfig = moduleConfigs.get(moduleId);
        long delayTime = new Random().nextInt(60)* 60 * 1000;
        int interval = ControlConstants.DEFAULT_INTERVAL_HOURS;
        if(moduleConfig != null){
            interval = moduleConfig.getSettings().getPeriod();
        }
        return delayTime + interval * 3600000L;
    }

    private int getRetryCount(String moduleId){
        return MapUtils.getOrDefault(retryCounts,moduleId,0);
    }

    /**
     * Maps a retry count to a wait in ms. Count 2 gives 10 min = 600,000 ms; count 12 is clamped
     * to index 7, giving 360 min = 21,600,000 ms. A negative count throws inside the try and also
     * falls back to the last step.
     */
    private long getRetryInterval(int tempTime){
        int time =0;
        try {
            if(tempTime >= RETRY_INTERVALS.length){
                tempTime = RETRY_INTERVALS.length-1;
            }
            time =  RETRY_INTERVALS[tempTime];
        } catch (ArrayIndexOutOfBoundsException e){
            LogUtil.logErrorWithThrowable(TAG, "index is " + tempTime,e);
            time =  RETRY_INTERVALS[RETRY_INTERVALS.length-1];
        }
        long retryInterval =  time * 60000L ;
        if(logBuilder != null){
            logBuilder.append("retryTimes is ").append(retryInterval).append("; ");
        }else {
            LogUtil.logInfoChunked(TAG,"retryTimes is " + retryInterval);
        }
        return retryInterval;
    }


    /**
     * Reads ConfigStoreManager only on the first call per module and caches the value, including
     * 0. Later calls skip storage until refreshTime replaces the cached value.
     */
    private long getLastUpdateTime(String moduleId){
        long lastTime;
        if(lastUpdateTimes.containsKey(moduleId)){
            lastTime = lastUpdateTimes.get(moduleId);
        }else {
            lastTime = ConfigStoreManager.getUpdateTime(moduleId);
            lastUpdateTimes.put(moduleId,lastTime);
        }
        if(logBuilder != null){
            logBuilder.append(" lastTime is ").append(lastTime).append("; ");
        }else {
            SensitiveLogger.logDebug(TAG,moduleId + "lastTime is " + lastTime);
        }
        return lastTime;
    }

    /**
     * Stamps the sync time before calling ConfigRequester, so the retry window in
     * syncConfigFromServer starts at the attempt, whatever its outcome.
     */
    private void markSynced(ModuleInfo item){
        long currentTime = System.currentTimeMillis();
        if(logBuilder != null){
            logBuilder.append("sync from server !!!!").append(item.getModuleId()).append(" time = ").append(currentTime).append("; ");
        }
        lastSyncTimes.put(item.getModuleId(), currentTime);
        ConfigRequester.requestConfig(item);
    }

    public static String getPdUrl() {
        return pdUrl;
    }

    public static String getPrUrl() {
        return prUrl;
    }

    public static String getOdUrl() {
        return odUrl;
    }

    public static String getOrUrl() {
        return orUrl;
    }

    public static String getRuleUrl() {
        return ruleUrl;
    }

    public static String getUploadUrl() {
        return uploadUrl;
    }
    /**
     * Returns null when the module is not registered; otherwise the event lookup runs on the
     * cached or default config.
     */
    public ModuleConfigInfo.EventConfig getConfigItem(String moduleId, String eventId) {
        ModuleConfigInfo mConf = getModuleConfig(moduleId);
        if (mConf != null) {
            return mConf.getEvent(eventId);
        }
        return null;
    }

    /**
     * Returns null unless ModuleIdManager knows the module. A missing entry is built from the
     * module's version and DefaultSdkEventConfigs and then cached, so after this call initConfig
     * treats the module as already set up.
     */
    public ModuleConfigInfo getModuleConfig(String moduleId) {
        ModuleInfo item = ModuleIdManager.getModule(moduleId);
        if (item == null) {
            return null;
        }
        ModuleConfigInfo moduleConfig = moduleConfigs.get(moduleId);
        if (moduleConfig == null) {
            moduleConfig = new ModuleConfigInfo(moduleId);
            moduleConfig.setModuleVersion(item.getVersionCode());
            moduleConfig.setEvents(DefaultSdkEventConfigs.getDefaultConfigs(moduleId));
            moduleConfigs.put(moduleId, moduleConfig);
        }
        return moduleConfig;
    }

    /**
     * Snapshot of the current values in a read-only list; later changes to the map do not show in
     * it.
     */
    public List<ModuleConfigInfo> getModuleConfigs() {
        List<ModuleConfigInfo> list = new ArrayList<>(moduleConfigs.values());
        list = Collections.unmodifiableList(list);
        return list;
    }


    /**
     * Reason codes set here: 2 when no update time was ever recorded, 3 when a builtin module id
     * has no stored configs, and 4 when no stored config loads. Returns early once the module has
     * any in-memory entry.
     */
    public void initConfig(ModuleInfo item) {
        if (moduleConfigs.containsKey(item.getModuleId())) {
            return;
        }
        int reason = 0;
        String moduleId = item.getModuleId();
        long lastTime = getLastUpdateTime(moduleId);
        LogUtil.logDebug(TAG,"initConfig:  updateTime= " +lastTime);
        if (lastTime == 0) {
            reason = 2;
        } else {
            if (ModuleIdManager.isBuiltinModuleId(moduleId)) {
                // A builtin id may hold several stored configs. Each one is registered as its own
                // module, reusing the builtin item's version, name, package and type, before it
                // goes through updateConfig.
                List<ModuleConfigInfo> moduleConfigList = ConfigStoreManager.loadAll(moduleId);
                if (moduleConfigList != null && moduleConfigList.size() != 0) {
                    for (ModuleConfigInfo config : moduleConfigList) {
                        if (config != null) {
                            ModuleIdManager.addModule(new ModuleInfo(config.getModuleId(), item.getVersionCode(), item.getVersionName(), item.getPkgName(), item.getType()));
                            // updateConfig ignores builtin ids, so a stored config whose own id is
                            // builtin is registered but not cached.
                            updateConfig(config, true);
                        }
                    }
                    return;
                } else {
                    reason = 3;
                }
            } else {
                ModuleConfigInfo config = ConfigStoreManager.load(moduleId);
                if (config != null) {
                    updateConfig(config, true);
                    return;
                } else {
                    reason = 4;
                }
            }
        }
        syncConfigFromServer(item, reason);
    }

    /**
     * Synchronized because logBuilder is an instance field shared with the helpers this method
     * calls; each exit path logs and then clears it. Two gates must pass. First, the time since
     * the last request must exceed the retry interval. Second, either the version code must differ
     * from the cached config's, or the time since the last update must exceed the config interval.
     */
    public synchronized void syncConfigFromServer(ModuleInfo item,int reason) {
        logBuilder = new StringBuilder(item.getModuleId() + ": ");
        if (item == null || !TagUtil.isValidShortName(item.getModuleId())) {
            logBuilder.append("moduleId is not legal").append("; ");
            SensitiveLogger.logDebug(TAG, logBuilder.toString());
            logBuilder = null;
            return;
        }
        if(!ConfigUtils.canRequestConfig(item.getModuleId())){
            logBuilder = null;
            return;
        }
        String moduleId = item.getModuleId();
        long currentTime = System.currentTimeMillis();
        // A missing sync record counts as time 0, so the gap is the full epoch time and far
        // exceeds any backoff step.
        long lastTime = lastSyncTimes.get(moduleId) == null ? 0 : lastSyncTimes.get(moduleId);
        long spiltTime = Math.abs(currentTime - lastTime);
        long retryInterval = getRetryInterval(getRetryCount(moduleId));
        if (spiltTime <= retryInterval) {
            logBuilder.append("spilt time is").append(spiltTime).append(" and retry time is").append(retryInterval).append("; ");
            SensitiveLogger.logDebug(TAG, logBuilder.toString());
            logBuilder = null;
            return;
        }
        logBuilder.append("syncConfigFromServer; ");
        long pTime = getLastUpdateTime(moduleId);
        // Returns this same singleton.
        ConfigManager configManager = ConfigManager.getInstance();
        ModuleConfigInfo moduleConfigInfo = configManager.getModuleConfig(moduleId);
        // Null only when ModuleIdManager does not know the module, because getModuleConfig
        // otherwise creates a default entry.
        if (moduleConfigInfo == null) {
            logBuilder.append("module config id null! do not request!").append("; ");
            SensitiveLogger.logDebug(TAG, logBuilder.toString());
            logBuilder = null;
            return;
        }
        // A stored update time of 0 makes pTime the full epoch time, which passes the interval
        // check.
        pTime = Math.abs(currentTime - pTime);
        long configInterval = getConfigInterval(moduleId);
        logBuilder.append("configInterval: "+configInterval+"; ");
        if (TextUtils.equals(item.getVersionCode(), moduleConfigInfo.getModuleVersion()) && pTime <= configInterval) {
            logBuilder.append("versioncode is ").append(item.getVersionCode()).append(" modulever is ").append(moduleConfigInfo.getModuleVersion()).append(" configInterval is ").append(configInterval).append("s pTime is").append(pTime).append("; ");
            SensitiveLogger.logDebug(TAG, logBuilder.toString());
            logBuilder = null;
            return;
        }
        // Adds 100 for a version change and 200 for an expired interval. For example, reason 4
        // with both conditions becomes 304, which is reported to QualityManager.
        if (!TextUtils.equals(item.getVersionCode(), moduleConfigInfo.getModuleVersion())){
            reason = reason + 100;
        }
        if(pTime > configInterval){
            reason = reason + 200;
        }
        QualityManager.getInstance().onConfigReason(moduleId,reason);
        logBuilder.append("reason:"+reason+"; ");
        markSynced(item);
        SensitiveLogger.logInfo(TAG,logBuilder.toString());
        logBuilder = null;
    }

    /**
     * Ignores configs for unregistered modules and for builtin ids. Otherwise it replaces the
     * cached entry. It forwards to ConfigWriter, passing notify through, only for module types 1,
     * 2 or 3, or when the ModuleInfo type is 2.
     */
    void updateConfig(@NonNull ModuleConfigInfo config, boolean notify) {
        ModuleInfo stat = ModuleIdManager.getModule(config.getModuleId());
        if (stat == null) {
            return;
        }
        if (ModuleIdManager.isBuiltinModuleId(config.getModuleId())) {
            return;
        }
        LogUtil.logInfoChunked(TAG,"updateConfig "+ config.getModuleId());
        int moduleType = ModuleIdManager.getModuleType(config.getModuleId());
        moduleConfigs.put(config.getModuleId(), config);
        if (moduleType == 3
                || moduleType == 2
                || moduleType == 1
                || stat.getType() == 2) {
            ConfigWriter.getInstance().addModule(config, notify);
        }
    }

    /**
     * Runs even when config is null: the retry count resets and the update time is stamped. The
     * next sync is then skipped until the config interval passes, unless the version changes. A
     * non-null config is cached without notify and then persisted.
     */
    void saveConfig(@NonNull String moduleId,@Nullable ModuleConfigInfo config){
        retryCounts.put(moduleId, 0);
        refreshTime(moduleId);
        if(config != null){
            updateConfig(config,false);
            ConfigStoreManager.save(moduleId,config);
        }
    }

    /**
     * Returns null when nothing is cached or the module type is 0 or 4. Otherwise returns every
     * cached config whose module type matches, including the caller's own when it is cached.
     */
    public List<ModuleConfigInfo> getConfigsByType(String moduleId) {
        if (moduleConfigs.size() == 0) {
            return null;
        }
        int moduleType = ModuleIdManager.getModuleType(moduleId);
        if (moduleType == 0 || moduleType == 4) {
            return null;
        }
        List<ModuleConfigInfo> strings = new ArrayList<>();
        Set<String> keys = moduleConfigs.keySet();
        for (String key : keys) {
            if (key == null) {
                continue;
            }
            if (moduleType == ModuleIdManager.getModuleType(key)) {
                strings.add(moduleConfigs.get(key));
            }
        }
        return strings;
    }


    /**
     * Measures free space at most once per hour and caches whether more than 100 MiB (104,857,600
     * bytes) is free. A reading of 0 returns true without updating the check time, so the next
     * call measures again.
     */
    public boolean isStorageAvailable(){
        long now = System.currentTimeMillis();
        long spiltTime = Math.abs(now -lastStorageCheckTime);
        if(spiltTime > 3600000L){
            long availableSpace = DeviceInfo.getExternalFreeSpace();
            if (availableSpace == 0) {
                return true;
            }
            lastStorageCheckTime = now;
            storageAvailable = availableSpace > 100 * 1024 * 1024;
        }
        return storageAvailable;
    }

    /**
     * Collects the non-empty package names from each cached config's settings. Returns null rather
     * than an empty list when the map is empty or no name is set.
     */
    List<String> getReportTags() {
        if(moduleConfigs.size()==0){
            return null;
        }
        List<String> strings = new ArrayList<>(moduleConfigs.size());
        Set<String> keys = moduleConfigs.keySet();
        for (String key : keys) {
            ModuleConfigInfo config = moduleConfigs.get(key);
            if(config == null){
                continue;
            }
            String reportTag = config.getSettings().getPackageName();
            if(!TextUtils.isEmpty(reportTag)){
                strings.add(reportTag);
            }
        }
        if(strings.size()==0){
            return null;
        }
        return strings;
    }

    /**
     * Updates the in-memory cache read by getLastUpdateTime and asks ConfigStoreManager to record
     * the time.
     */
    void refreshTime(String moduleId){
        long currentTime = System.currentTimeMillis();
        LogUtil.logInfoChunked(TAG,"refreshTime is " + currentTime);
        lastUpdateTimes.put(moduleId,currentTime);
        ConfigStoreManager.recordUpdateTime(moduleId);
    }

    /**
     * Raises the count that getRetryInterval turns into the next backoff step; for example, going
     * from 0 to 1 moves the wait from 3 to 5 minutes.
     */
    void incrementRetryCount(String moduleId){
        int count = MapUtils.getOrDefault(retryCounts,moduleId,0);
        retryCounts.put(moduleId,count + 1);
    }

    /**
     * True when any nonzero update time is known, however old it is; it also caches and logs the
     * value through getLastUpdateTime.
     */
    public boolean isRecentlyUpdated(String moduleId){
        return getLastUpdateTime(moduleId) > 0;
    }

    /**
     * When not overseas, the domestic hosts are used. Overseas, the region code selects an index,
     * the index selects a host group, and unmatched codes fall to the default group. The region
     * lookup uses the context held by TrackerConfigImpl when the class first loads.
     */
    static void initUrls(){
        boolean isOversea = DeviceInfo.isOverseas();
        String traceHostDelay = "od.cn-report.example";
        String traceHostImmediate = "or.cn-report.example";
        String hostDelay = "od.cn-report.example";
        String hostimmediate = "or.cn-report.example";
        String configHost = "api.cn-report.example";
        if(isOversea){
            String area = DeviceInfo.getRegion(TrackerConfigImpl.getInstance().getContext());
            int index = -1;
            switch (area){
                case "AU": index = 8;break; //澳大利亚
                case "CO": index = 7;break;
                case "IN": index = 0;break; // 南亚
                case "KZ": index = 3;break; //哈萨克斯坦
                case "MA": index = 2;break; //摩洛哥
                case "RU": index = 1;break; //俄罗斯
                case "TR": index = 6;break; //土耳其
                case "CL": index = 5;break; //智利
                case "UK": index = 4;break; //英属
                case "PL": index = 9;break; //波兰
                case "DE": index = 10;break; //德意志
                case "CZ": index = 11;break; //捷克
                case "CY": index = 12;break; //塞浦路斯
                case "FR": index = 13;break; //法兰西
                case "LT": index = 14;break; //立陶宛
                case "PT": index = 15;break; //葡萄牙
                case "RO": index = 16;break; //罗马尼亚
                case "FI": index = 17;break; //芬兰
                case "EE": index = 18;break; //爱沙尼亚
                case "LV": index = 19;break; //拉脱维亚
                case "IE": index = 20;break; //爱尔兰
                case "IT": index = 21;break; //意大利
                case "AT": index = 22;break; //奥地利
                case "HU": index = 23;break; //匈牙利
                case "SK": index = 24;break; //斯洛伐克
                case "SI": index = 25;break; //斯洛文尼亚
                case "GR": index = 26;break; //希腊
                case "HR": index = 27;break; //克罗地亚
                case "BG": index = 28;break; //保加利亚
                case "MT": index = 29;break; //马耳他
                case "NL": index = 30;break; //荷兰
                case "BE": index = 31;break; //比利时
                case "LU": index = 32;break; //卢森堡
                case "DK": index = 33;break; //丹麦
                case "SE": index = 34;break; //瑞典
                case "ES": index = 35;break; //西班牙
                case "IS": index = 36;break; //冰岛
                case "AD": index = 37;break; //安道尔
                case "LI": index = 38;break; //列支敦士登
                case "NO": index = 39;break; //挪威
                case "CH": index = 40;break; //瑞士
                case "AL": index = 41;break; //阿尔巴尼亚
                case "BA": index = 42;break; //波斯尼亚和黑塞哥维那
                case "MK": index = 43;break; //马其顿
                case "MC": index = 44;break; //摩纳哥
                case "ME": index = 45;break; //黑山
                case "RS": index = 46;break; //塞尔维亚
                case "EEA": index = 47;break; //欧洲经济地区
            }
            // Indices 9 to 47 share one host group; the -1 left by an unmatched region reaches the
            // default case.
            switch (index){
                case  0:configHost = "in-api.global-report.example";hostimmediate="in-or.global-report.example";hostDelay = "in-od.global-report.example";break;
                case  1:configHost = "ru-api.global-report.example";hostimmediate="ru-or.global-report.example";hostDelay = "ru-od.global-report.example";break;
                case  2:configHost = "de-api.global-report.example";hostimmediate="de-or.global-report.example";hostDelay = "de-od.global-report.example";break;
                case  3:configHost = "kz-api.global-report.example";hostimmediate="kz-or.global-report.example";hostDelay = "kz-od.global-report.example";break;
                case  4:configHost = "uk-api.global-report.example";hostimmediate="uk-or.global-report.example";hostDelay = "uk-od.global-report.example";break;
                case  5:configHost = "cl-api.global-report.example";hostimmediate="cl-or.global-report.example";hostDelay = "cl-od.global-report.example";break;
                case  6:configHost = "tr-api.global-report.example";hostimmediate="tr-or.global-report.example";hostDelay = "tr-od.global-report.example";break;
                case  7:configHost = "co-api.global-report.example";hostimmediate="co-or.global-report.example";hostDelay = "co-od.global-report.example";break;
                case  8:configHost = "au-api.global-report.example";hostimmediate="au-or.global-report.example";hostDelay = "au-od.global-report.example";break;
                case  9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                case 37:
                case 38:
                case 39:
                case 40:
                case 41:
                case 42:
                case 43:
                case 44:
                case 45:
                case 46:
                case 47:
                    configHost = "eu-api.global-report.example";hostimmediate="eu-or.global-report.example";hostDelay = "eu-od.global-report.example";break;
                default:configHost = "asia-api.global-report.example";hostimmediate="asia-or.global-report.example";hostDelay = "asia-od.global-report.example";break;
            }
            // Each host may be replaced by a value read through P2pSessionHelper under its own
            // key, with the region host as the fallback. The two trace hosts start from the same
            // delay and immediate hosts.
            traceHostDelay = P2pSessionHelper.getInstance().getConfigValue("com.vivo.vcode_trace_delay_key",hostDelay,"com.vivo.vcodeimpl");
            traceHostImmediate = P2pSessionHelper.getInstance().getConfigValue("com.vivo.vcode_trace_imd_key",hostimmediate,"com.vivo.vcodeimpl");
            hostDelay = P2pSessionHelper.getInstance().getConfigValue("com.vivo.vcode_single_delay_key",hostDelay,"com.vivo.vcodeimpl");
            hostimmediate = P2pSessionHelper.getInstance().getConfigValue("com.vivo.vcode_single_imd_key",hostimmediate,"com.vivo.vcodeimpl");
            configHost = P2pSessionHelper.getInstance().getConfigValue("com.vivo.vcode_config_key",configHost,"com.vivo.vcodeimpl");
        }else {
            hostimmediate = "or.cn-report.example";
            hostDelay = "od.cn-report.example";
            configHost = "api.cn-report.example";
        }
        // One setting sends every request to another host over plain http, e.g. a local test
        // server ("127.0.0.1:8080").
        String scheme = "https://";
        String hostOverride = P2pSessionHelper.getInstance().getConfigValue("com.vivo.vcode_host_key", null, "com.vivo.vcodeimpl");
        if (hostOverride != null) {
            scheme = "http://";
            traceHostDelay = traceHostImmediate = hostDelay = hostimmediate = configHost = hostOverride;
        }
        // The pd and pr URLs use the trace hosts, the od and or URLs use the single hosts, and the
        // rule and upload URLs share the config host.
        pdUrl = StringUtils.concatNonNull(scheme,traceHostDelay,"/api/v1/data/reportpd");
        prUrl = StringUtils.concatNonNull(scheme,traceHostImmediate,"/api/v1/data/reportpr");
        odUrl = StringUtils.concatNonNull(scheme,hostDelay,"/api/v1/data/reportod");
        orUrl = StringUtils.concatNonNull(scheme,hostimmediate,"/api/v1/data/reportor");
        ruleUrl = StringUtils.concatNonNull(scheme,configHost,"/api/v1/rule/get.do");
        uploadUrl = StringUtils.concatNonNull(scheme,configHost,"/api/v1/file/upload");
    }

}
