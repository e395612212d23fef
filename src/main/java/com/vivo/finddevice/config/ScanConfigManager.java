/*
 * Builds lists of BLE, Wi-Fi and service scan configurations, plus a package-to-signature
 * whitelist, from three sources: a bundled JSON asset, per-package JSON saved in
 * SharedPreferences, and a ServiceConfigStore. Each entry is enabled only when its package's
 * installed version is within range and the package exposes the scan-result service. Full reloads
 * run on the given Handler: the constructor and successful add/remove calls post updateTask, and
 * the update-finished broadcast calls updateConfigs on that Handler's thread. parseConfigs2 builds
 * fresh lists and swaps them in, so the getters copy from whole snapshots. onPackageChanged
 * re-evaluates one package's BLE and Wi-Fi entries in place.
 */
package com.vivo.finddevice.config;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.SystemProperties;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.obvezo.ConnLog;
import com.vivo.obvezo.ble.model.AdvertiseOptions;
import com.vivo.finddevice.util.IoTLog;

public class ScanConfigManager {

    private static final String CONFIG_PROVIDER_URI = "content://com.vivo.abe.unifiedconfig.provider/configs";
    private static final String UPDATE_FINISH_ACTION = "com.vivo.daemonService.unifiedconfig.update_finish_broadcast_FindDevice";
    private static final String CONFIG_ASSET_FILE = "find_device.json";
    /**
     * Integer.MIN_VALUE as the default lower bound accepts every installed version code when an
     * entry omits min_version_code; the MAX_VALUE defaults below likewise impose no upper bound.
     */
    private static final int DEFAULT_MIN_VERSION_CODE = Integer.MIN_VALUE;
    private static final int DEFAULT_MIN_VERSION_CODE_WIFI = Integer.MIN_VALUE;
    private static final int DEFAULT_MAX_VERSION_CODE = Integer.MAX_VALUE;
    private static final int DEFAULT_MAX_VERSION_CODE_WIFI = Integer.MAX_VALUE;
    private static final String LOG_TAG = "ScanConfigManager";

    private static final String PROJECT_NAME = "FindDevice";
    private static final String MODULE_NAME = "finddevice";
    /**
     * Read once when the class loads, so a later change to this system property is not seen by the
     * parsers during the process lifetime.
     */
    private static final String PRODUCT_SOLUTION = SystemProperties.get("ro.vivo.product.solution", "");

    /**
     * Entries may carry this product-specific key next to min_rssi, and every parser lets its
     * value override min_rssi; for a property value abc the key is abc_min_rssi.
     */
    private static final String MIN_RSSI_SOLUTION_KEY = PRODUCT_SOLUTION + "_min_rssi";

    private static final String KEY_VERSION = "version";

    /**
     * 广播包和广播服务配置项
     */
    private static final String KEY_BLE_SCAN_CONFIG = "ble_scan_config";
    /**
     * 广播配置：广播UUID
     */
    private static final String KEY_UUID = "uuid";
    /**
     * 广播配置：MAC地址
     */
    private static final String KEY_MAC = "mac";
    /**
     * 广播配置：蓝牙名称正则
     */
    private static final String KEY_NAME_REGEX = "name_regex";
    /**
     * 广播配置：广播强度
     */
    private static final String KEY_MIN_RSSI = "min_rssi";
    /**
     * 广播配置：包含连接设备
     */
    private static final String KEY_INCLUDE_CONNECTED = "include_connected";
    /**
     * 广播配置：包名
     */
    private static final String KEY_PACKAGE = "package";
    /**
     * 广播配置：忽略时间
     */
    private static final String KEY_IGNORE_TIME = "ignore_time";
    /**
     * 广播配置：广播最小版本号
     */
    private static final String KEY_MIN_VERSION_CODE = "min_version_code";
    /**
     * 广播配置：广播最大版本号
     */
    private static final String KEY_MAX_VERSION_CODE = "max_version_code";
    /**
     * 广播配置：优先级
     */
    private static final String KEY_PRIORITY = "priority";
    /**
     * 广播配置：自定义内容
     */
    private static final String KEY_CUSTOM_DATA = "custom_data";

    /**
     * 广播配置：熄屏扫描
     */
    private static final String KEY_SCREEN_OFF_ENABLE = "screen_off_enable";

    /**
     * 游戏模式扫描控制标记
     */
    private static final String KEY_GAME_MODE = "game_mode";

    /**
     * 厂商 ID
     */
    private static final String KEY_MANUFACTURER_ID = "manufacturerID";
    /**
     * 厂商数据
     */
    private static final String KEY_MANUFACTURER_DATA_ARG = "manufacturerDataArg";
    /**
     * 厂商掩码
     */
    private static final String KEY_MANUFACTURER_MASK_ARG = "manufacturerMaskArg";

    /**
     * 厂商数据：厂商数据
     */
    private static final String KEY_MANUFACTURER_DATA = "manufacturerData";
    /**
     * 起始位置
     */
    private static final String KEY_POS_START = "pos_start";
    /**
     * 长度
     */
    private static final String KEY_BYTE_LEN = "byte_len";
    /**
     * 匹配方式
     */
    private static final String KEY_BYTE_MATCH_TYPE = "byte_match_type";
    /**
     * 匹配值
     */
    private static final String KEY_BYTE_MATCH_VALUE = "byte_match_value";

    /**
     * 广播配置：锁屏扫描
     */
    private static final String KEY_KEYGUARD_SCAN = "keyguardScan";

    /**
     * 观察开关
     */
    private static final String KEY_OBSERVE_SWITCH = "observe_switch";

    /** WiFi 配置项 */
    private static final String KEY_WIFI_SCAN_CONFIG = "wifi_scan_config";
    /** WiFi 配置：SSID正则 */
    private static final String KEY_SSID_REGEX = "SSID_regex";
    /** WiFi 配置：是否为 5G */
    private static final String KEY_5G = "5g";
    /** WiFi 配置：最小版本号 */
    private static final String KEY_WIFI_MIN_VERSION_CODE = "min_version_code";
    /** WiFi 配置：最大版本号 */
    private static final String KEY_WIFI_MAX_VERSION_CODE = "max_version_code";
    /** WiFi 配置：优先级 */
    private static final String KEY_WIFI_PRIORITY = "priority";
    /** WiFi 配置：自定义内容 */
    private static final String KEY_WIFI_CUSTOM_DATA = "custom_data";
    /**
     * Read only by parseServiceConfigs; strategy, device_type and advertise_interval default to -1
     * and go into AdvertiseOptions.
     */
    private static final String KEY_SERVICE_ID = "serviceID";
    private static final String KEY_STRATEGY = "strategy";
    private static final String KEY_DEVICE_TYPE = "device_type";
    private static final String KEY_ADVERTISE_INTERVAL = "advertise_interval";


    /**
     * 服务配置项
     */
    private static final String KEY_SERVICE_SCAN_CONFIG = "service_scan_config";

    /**
     * 广播服务配置：广播名称
     */
    private static final String KEY_NAME = "name";

    /**
     * 广播服务配置：flag扫描配置
     */
    private static final String KEY_FLAG = "flag";

    /**
     * 广播服务配置：广播开关
     */
    private static final String KEY_ADVERTISE_ENABLE = "advertise_enable";

    /**
     * 广播业务配置：广播信道
     */
    private static final String KEY_CHANNEL = "channel";

    /**
     * advertise_type defaults to 0 and is passed to setMode; the next key counts as set only when
     * its value is exactly 1, and the result is passed to setSecure.
     */
    private static final String KEY_ADVERTISE_TYPE = "advertise_type";

    private static final String KEY_FILTER_VIVO_ID = "filter_vivo_id";


    /**
     * 白名单
     */
    private static final String KEY_APP_WHITE_LIST = "app_white_list";
    /**
     * 应用包名
     */
    private static final String KEY_PKG = "pkg";
    /**
     * 签名
     */
    private static final String KEY_SIG = "sig";

    /**
     * Preferences file for configs added at runtime: config_pkgs lists every package ever saved,
     * and each config string sits under the package name plus a type suffix, e.g. com.example.app
     * with BLE gives the key com.example.appBLE.
     */
    private static final String PREFS_NAME = "Custom_findDevice";
    private static final String KEY_CONFIG_PKGS = "config_pkgs";

    private static final String TYPE_BLE = "BLE";
    private static final String TYPE_WIFI = "WIFI";

    private Context context;
    /**
     * Runs updateTask and delivers the update broadcast, so every full reload happens on this
     * Handler's thread.
     */
    private Handler handler;

    private SharedPreferences prefs;

    /**
     * 最小信号强度
     */
    private int minRssi = -50;

    // 广播配置
    private volatile List<BleConfig> bleConfigs = new CopyOnWriteArrayList<>();

    // WiFi 配置
    private volatile List<ExtendedConfig> wifiConfigs = new CopyOnWriteArrayList<>();
    // 蓝牙服务配置
    private List<ServiceConfig> serviceConfigs = new CopyOnWriteArrayList<>();
    // 白名单配置
    private Map<String, String> whiteList = new ConcurrentHashMap<>();

    /**
     * Supplies extra service configs that parseConfigs2 appends after the asset's service entries
     * on every reload.
     */
    private ServiceConfigStore configSource = new ServiceConfigStore();

    /**
     * ConcurrentHashMap rejects null keys, so a null package returns null here instead of
     * throwing; unknown packages also give null.
     */
    public String getWhiteListSig(String pkg) {
        if (pkg == null) {
            return null;
        } else {
            return whiteList.get(pkg);
        }
    }

    /**
     * Iterates the current snapshot; a reload assigns a new list rather than mutating this one, so
     * the result is consistent and keeps configuration order, with asset entries first and saved
     * ones after.
     */
    public List<BleConfig> getEnabledBleConfigs() {
        List<BleConfig> list = new ArrayList<>();
        for (BleConfig config : bleConfigs) {
            if (config.isEnabled()) {
                list.add(config);
            }
        }
        return list;
    }

    /**
     * config must be a JSON object holding a ble_scan_config array whose elements carry their own
     * package key, because parseConfigs2 feeds it to parseBleConfigs; packageName only names the
     * storage key. A reload is queued only when saving succeeds.
     */
    public void addBleConfig(String packageName, String config){
        if(saveConfig(packageName,config,BleConfig.class)){
            scheduleUpdate();
        }else{
            IoTLog.logVerbose(LOG_TAG, "addBleConfig failed: " + config);
        }
    }

    public ServiceConfigStore getConfigSource(){
        return configSource;
    }

    /**
     * Deletes only the stored BLE string; the package stays in config_pkgs, and parseConfigs2 then
     * reads the empty default for it and skips it.
     */
    public void removeBleConfig(String packageName){
        if(removeConfig(packageName,BleConfig.class)){
            scheduleUpdate();
        }else{
            IoTLog.logVerbose(LOG_TAG, "removeBleConfig failed: ");
        }
    }

    /**
     * Same storage rules as addBleConfig but with a wifi_scan_config array; elements lacking
     * SSID_regex or package are dropped when parsed.
     */
    public void addWifiConfig(String packageName, String config){
        if(saveConfig(packageName,config,ExtendedConfig.class)){
            scheduleUpdate();
        }else{
            IoTLog.logVerbose(LOG_TAG, "addWifiConfig failed: " + config);
        }
    }

    /**
     * 获取当前需要扫描的service
     * 供外部调用的方法，需要注意线程安全
     */
    public List<ServiceConfig> getServiceConfigs() {
        // Locks the same list that parseConfigs2 clears and refills under its monitor, so a caller
        // never copies a half-rebuilt list; entries are returned whatever their enabled flag.
        List<ServiceConfig> list = new ArrayList<>();
        synchronized (serviceConfigs) {
            for (ServiceConfig serviceConfig : serviceConfigs) {
                list.add(serviceConfig);
            }
        }
        return list;
    }

    public void removeWifiConfig(String packageName){
        if(removeConfig(packageName,ExtendedConfig.class)){
            scheduleUpdate();
        }else{
            IoTLog.logVerbose(LOG_TAG, "removeWifiConfig failed: ");
        }
    }
    
    /**
     * App 状态变化, 应当重新检查配置
     * 
     * @param packageName 包名
     * @param status 应用状态
     */
    public void onPackageChanged(String packageName, String status) {
        // status is not consulted; any change re-evaluates the package's entries against its
        // current version and service.
        refreshPackage(packageName);
    }

    /**
     * 获取当前需要扫描的WiFi
     * 
     * 需要注意线程安全
     * 
     * @return WiFi 配置列表
     */
    public List<ExtendedConfig> getEnabledWifiConfigs() {
        // Unlike getServiceConfigs, disabled entries are filtered out; the returned list is a new
        // copy, though it shares the config objects.
        List<ExtendedConfig> list = new ArrayList<>();
        for (ExtendedConfig p : wifiConfigs) {
            if (p.isEnabled()) {
                list.add(p);
            }
        }
        return list;
    }

    /**
     * A single Runnable instance lets rescheduleUpdate cancel pending posts with removeCallbacks.
     */
    private Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            updateConfigs();
        }
    };

    private BroadcastReceiver configReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered with the Handler in the constructor, so onReceive runs on that Handler's
            // thread and calls updateConfigs directly instead of posting.
            if (intent == null) {
                return;
            }
            if (UPDATE_FINISH_ACTION.equals(intent.getAction())) {
                updateConfigs();
            }
        }
    };

    public ScanConfigManager(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;

        // Private preferences keep runtime-added configs across restarts; they are merged into
        // every reload.
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // Listen update finish broadcast
        IntentFilter filter = new IntentFilter(UPDATE_FINISH_ACTION);
        try {
            // A registration failure is swallowed, so the manager still loads once below but
            // receives no update broadcasts.
            this.context.registerReceiver(configReceiver, filter, null, this.handler);
        } catch (Exception e) {
            // ignored
        }
        // The first load is posted, not run, so the getters return empty lists until the Handler
        // executes updateTask.
        scheduleUpdate();
    }

    /**
     * Returns the whole asset as one string, or null when opening or reading fails.
     */
    private static String readAsset(Context context, String assetFile) {
        AssetManager am = context.getAssets();
        InputStreamReader in = null;
        try {
            InputStream inputStream = am.open(assetFile);
            StringWriter writer = new StringWriter();
            in = new InputStreamReader(inputStream);

            char[] buf = new char[4 * 1024];
            int len;
            // read returns -1 at end of stream, and with a non-empty buffer it returns a positive
            // count until then.
            while ((len = in.read(buf)) > 0) {
                writer.write(buf, 0, len);
            }
            return writer.toString();
        } catch (IOException e) {
            ConnLog.error(LOG_TAG, "readAsset:" + e.toString());
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                ConnLog.error(LOG_TAG, "readAsset:" + e.toString());
            }
        }
        // Null makes parseConfigs2 skip the asset but still merge saved and store configs.
        return null;
    }

    /**
     * Sizes the buffer from available() and does one read, so the result holds only the bytes
     * available at call time; null input, no data or an exception yields an empty string.
     */
    private static String readStream(InputStream inputStream) {
        if (inputStream == null) {
            return "";
        }
        try {
            byte[] data = new byte[inputStream.available()];
            int nRead = inputStream.read(data);
            if (nRead > 0) {
                return new String(data, 0, nRead, StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            IoTLog.logVerbose(LOG_TAG, "[readInputStream] ex:" + e.getMessage());
        }
        return "";
    }

    /**
     * Returns one BleConfig per valid array element. Elements that are not objects, lack a
     * package, or throw while being built are skipped one by one, so one bad entry does not drop
     * the rest.
     */
    private List<BleConfig> parseBleConfigs(JSONObject root) {
        List<BleConfig> list = new ArrayList<>();
        JSONArray array = root.optJSONArray(KEY_BLE_SCAN_CONFIG);
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject obj = array.optJSONObject(i);
                if (obj == null) {
                    continue;
                }
                String uuid = obj.optString(KEY_UUID);
                String nameRegex = obj.optString(KEY_NAME_REGEX);
                String mac = obj.optString(KEY_MAC);
                // A missing min_rssi becomes Integer.MIN_VALUE; if the product-specific key is
                // present, its integer value wins, and a non-numeric value falls back to the
                // earlier one.
                int minRssi = obj.optInt(KEY_MIN_RSSI, Integer.MIN_VALUE);
                Object rssi = obj.opt(MIN_RSSI_SOLUTION_KEY);
                if(rssi != null){
                    minRssi = obj.optInt(MIN_RSSI_SOLUTION_KEY, minRssi);
                }
                // this.minRssi starts at -50 and only moves down to the smallest threshold seen
                // across all parses: entries with -70 and -60 leave it at -70, and an entry with
                // no threshold drives it to Integer.MIN_VALUE. Nothing shown resets it between
                // reloads.
                if(minRssi < this.minRssi){
                    this.minRssi = minRssi;
                }
                boolean includeConnected = obj.optBoolean(KEY_INCLUDE_CONNECTED, false);

                String packageName = obj.optString(KEY_PACKAGE);
                // A package is required because enabling is decided per package.
                if (TextUtils.isEmpty(packageName)) {
                    continue;
                }
                long minVersionCode = obj.optLong(KEY_MIN_VERSION_CODE, DEFAULT_MIN_VERSION_CODE);
                long maxVersionCode = obj.optLong(KEY_MAX_VERSION_CODE, DEFAULT_MAX_VERSION_CODE);

                // A missing priority defaults to Integer.MAX_VALUE.
                int priority = obj.optInt(KEY_PRIORITY, Integer.MAX_VALUE);
                boolean controlScreenOff = obj.optBoolean(KEY_SCREEN_OFF_ENABLE, false);

                boolean gameModeEnable = obj.optBoolean(KEY_GAME_MODE, false);
                boolean ignoreTime = obj.optBoolean(KEY_IGNORE_TIME, false);

                boolean keyguardScan = obj.optBoolean(KEY_KEYGUARD_SCAN, false);
                // The two-argument optString returns null when the key is absent, so these fields
                // stay null for entries without manufacturer filters.
                String manufacturerID = obj.optString(KEY_MANUFACTURER_ID, null);
                String manufacturerDataArg = obj.optString(KEY_MANUFACTURER_DATA_ARG, null);
                String manufacturerMaskArg = obj.optString(KEY_MANUFACTURER_MASK_ARG, null);
                JSONObject mafucaturerDataJson = obj.optJSONObject(KEY_MANUFACTURER_DATA);
                // -1 and null mark an absent manufacturerData object; when it is present, its
                // missing sub-keys also fall back to -1 or null.
                int manufacturerPosStart = -1;
                int manufacturerLen = -1;
                String manufacturerMatchType = null;
                String manufacturerMatchValueStart = null;
                if(mafucaturerDataJson != null){
                    IoTLog.logVerbose(LOG_TAG,"mafucaturerDataJson = " + mafucaturerDataJson);
                    manufacturerLen = mafucaturerDataJson.optInt(KEY_BYTE_LEN, -1);
                    manufacturerPosStart = mafucaturerDataJson.optInt(KEY_POS_START, -1);
                    manufacturerMatchType = mafucaturerDataJson.optString(KEY_BYTE_MATCH_TYPE, null);
                    manufacturerMatchValueStart = mafucaturerDataJson.optString(KEY_BYTE_MATCH_VALUE, null);
                }
                // The element's raw JSON text is kept alongside the parsed fields.
                BleConfig conf = new BleConfig(uuid, nameRegex, mac,
                        minRssi, includeConnected, packageName, minVersionCode,
                        maxVersionCode, priority, obj.toString(),
                        controlScreenOff, manufacturerID, manufacturerDataArg, manufacturerMaskArg, manufacturerPosStart, manufacturerLen,
                        manufacturerMatchType, manufacturerMatchValueStart, gameModeEnable, ignoreTime, keyguardScan);
                list.add(conf);
                IoTLog.logDebug(LOG_TAG, "parseBleConfig() " + uuid + ", " + conf);
            } catch (Exception e) {
                IoTLog.logThrowable(LOG_TAG, "parseBleConfig: ", e);
            }
        }
        return list;
    }

    /**
     * The two maps are shared across all three lists, so each package is looked up at most once
     * per reload, even when it owns BLE, Wi-Fi and service entries.
     */
    private void checkAvailability(List<BleConfig> bleConfigs,
            List<ExtendedConfig> wifiConfigs, List<ServiceConfig> serviceConfigs) {
        Map<String, Integer> versionMap = new HashMap<>();
        Map<String, Boolean> serviceMap = new HashMap<>();
        updateAvailability(serviceMap, versionMap, bleConfigs);
        updateAvailability(serviceMap, versionMap, wifiConfigs);
        updateAvailability(serviceMap, versionMap, serviceConfigs);
    }

    private void updateAvailability(Map<String, Boolean> serviceMap, Map<String, Integer> versionMap,
            List<? extends ScanConfig> configs) {
        for (ScanConfig c : configs) {
            String pkg = c.getPackageName();
            Boolean hasService = serviceMap.get(pkg);
            if (hasService == null) {
                hasService = hasScanService(pkg);
                serviceMap.put(pkg, hasService);
            }

            Integer versionCode = versionMap.get(pkg);
            if (versionCode == null) {
                versionCode = getPackageVersion(pkg);
                versionMap.put(pkg, versionCode);
            }
            // Bounds are inclusive: installed version 120 with min 100 and upper 200 enables the
            // entry, while 201 disables it. A missing package reports Integer.MAX_VALUE, which
            // passes the default bounds, but the service check below then disables it, since no
            // service resolves.
            c.setEnabled(versionCode >= c.getMinVersionCode() && versionCode <= c.getInterval());

            if (c.isEnabled() && !hasService) {
                c.setEnabled(false);
            }
        }
    }

    /**
     * Returns true for either known config class even if nothing was stored under the key.
     */
    private boolean removeConfig(String packageName, Class<?> cls){
        if (TextUtils.isEmpty(packageName)) {
            IoTLog.logError(LOG_TAG, "config IllegalArgument");
            return false;
        }
        boolean success = false;
        if(BleConfig.class == cls){
            prefs.edit().remove(packageName + TYPE_BLE).apply();
            success = true;
        }else if(ExtendedConfig.class == cls){
            prefs.edit().remove(packageName + TYPE_WIFI).apply();
            success = true;
        }else{
            success = false;
        }
        return success;
    }

    private boolean saveConfig(String packageName, String config, Class<?> cls){
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(config)) {
            IoTLog.logError(LOG_TAG, "config IllegalArgument");
            return false;
        }
        // The set from getStringSet must not be modified, so it is copied, extended and written
        // back; the package is recorded even if cls turns out to be unsupported.
        Set<String> pkgSet =
                prefs.getStringSet(KEY_CONFIG_PKGS, new HashSet<>());
        Set<String> previous = new HashSet<>();
        previous.addAll(pkgSet);
        previous.add(packageName);
        prefs.edit().putStringSet(KEY_CONFIG_PKGS, previous).apply();

        boolean success = false;
        if(BleConfig.class == cls){
            // The package set and the config string go through separate edits, each applied on its
            // own.
            prefs.edit().putString(packageName + TYPE_BLE, config).apply();
            success = true;
        }else if(ExtendedConfig.class == cls){
            prefs.edit().putString(packageName + TYPE_WIFI, config).apply();
            success = true;
        }else{
            success = false;
        }
        return success;
    }

    /**
     * Skips non-object or package-less elements and logs exceptions per element. Fields go to the
     * builder as they stand, e.g. min_rssi to setType, package to setAddress and min_version_code
     * to setInterval. The upper bound is fixed at Integer.MAX_VALUE through setDeadline, since no
     * max key is read.
     */
    private List<ServiceConfig> parseServiceConfigs(JSONObject root) {
        ConnLog.info(LOG_TAG,"enter parseServiceConfig");
        List<ServiceConfig> list = new ArrayList<>();
        JSONArray array = root.optJSONArray(KEY_SERVICE_SCAN_CONFIG);
        if (array == null) {
            ConnLog.info(LOG_TAG,"array is null");
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject obj = array.optJSONObject(i);
                if (obj == null) {
                    continue;
                }
                String uuid = obj.optString(KEY_UUID);
                int minRssi = obj.optInt(KEY_MIN_RSSI, Integer.MIN_VALUE);
                Object rssi = obj.opt(MIN_RSSI_SOLUTION_KEY);
                if(rssi != null){
                    minRssi = obj.optInt(MIN_RSSI_SOLUTION_KEY, minRssi);
                }
                boolean includeConnected = obj.optBoolean(KEY_INCLUDE_CONNECTED, false);

                String name = obj.optString(KEY_NAME);
                String packageName = obj.optString(KEY_PACKAGE);
                if (TextUtils.isEmpty(packageName)) {
                    continue;
                }
                long minVersionCode = obj.optLong(KEY_MIN_VERSION_CODE, DEFAULT_MIN_VERSION_CODE);

                int priority = obj.optInt(KEY_PRIORITY, Integer.MAX_VALUE);
                boolean controlScreenOff = obj.optBoolean(KEY_SCREEN_OFF_ENABLE, false);

                boolean gameModeEnable = obj.optBoolean(KEY_GAME_MODE, false);
                boolean ignoreTime = obj.optBoolean(KEY_IGNORE_TIME, false);

                boolean keyguardScan = obj.optBoolean(KEY_KEYGUARD_SCAN, false);

                String serviceId = obj.optString(KEY_SERVICE_ID, null);
                // flag defaults to -1 and only bit 0 feeds setPermanent, so -1 (all bits set) and
                // 3 both give permanent, while 2 does not.
                int flag = obj.optInt(KEY_FLAG, -1);
                // advertise_enable defaults to 1, so setChangeData is true unless the key holds
                // another number.
                int advertiseEnable = obj.optInt(KEY_ADVERTISE_ENABLE, 1);
                int channel = obj.optInt(KEY_CHANNEL, 0);
                int filterVivoId = obj.optInt(KEY_FILTER_VIVO_ID, 0);
                // observe_switch counts as on only when exactly 1; channel goes both to
                // AdvertiseOptions and to setLevel.
                int observeSwitch = obj.optInt(KEY_OBSERVE_SWITCH, 0);

                int strategy = obj.optInt(KEY_STRATEGY, -1);
                int deviceType = obj.optInt(KEY_DEVICE_TYPE, -1);
                int advertiseInterval = obj.optInt(KEY_ADVERTISE_INTERVAL, -1);

                AdvertiseOptions advertiseOptions =
                    new AdvertiseOptions.Builder()
                                        .setPermanent((flag & 1) == 1)
                                        .setChangeData(advertiseEnable == 1)
                                        .setAdvertiseInterval(advertiseInterval)
                                        .setDeviceType(deviceType)
                                        .setStrategy(strategy)
                                        .setAdvertiseChannel(channel)
                                        .build();

                int advertiseType = obj.optInt(KEY_ADVERTISE_TYPE, 0);

                ServiceConfig conf = ServiceConfig.builder2().setName(name)
                                                  .setDeviceName(uuid)
                                                  .setType(minRssi)
                                                  .setConnected(includeConnected)
                                                  .setAddress(packageName)
                                                  .setInterval(minVersionCode)
                                                  .setDeadline(DEFAULT_MAX_VERSION_CODE)
                                                  .setRetries(priority)
                                                  .setVisible(controlScreenOff)
                                                  .setActive(gameModeEnable)
                                                  .setPaired(ignoreTime)
                                                  .setTrusted(keyguardScan)
                                                  .setFlag(flag)
                                                  .setOptions(advertiseOptions)
                                                  .setSignature(serviceId)
                                                  .setMode(advertiseType)
                                                  .setSecure((filterVivoId == 1))
                                                  .setLevel(channel)
                                                  .setEnabled((observeSwitch == 1))
                                                  .build();
                list.add(conf);
                IoTLog.logDebug(LOG_TAG, "parseServiceConfig() " + uuid + ", " + conf);
            } catch (Exception e) {
                IoTLog.logThrowable(LOG_TAG, "parseServiceConfig: ", e);
            }
        }
        return list;
    }

    /**
     * Only adds or overwrites pkg-to-sig pairs, so keys from earlier loads remain in the map
     * across reloads.
     */
    private void parseWhiteList(JSONObject root) {
        // 白名单
        JSONArray array = root.optJSONArray(KEY_APP_WHITE_LIST);
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject obj = array.optJSONObject(i);
                if (obj == null) {
                    continue;
                }
                String pkg = obj.optString(KEY_PKG);
                String sig = obj.optString(KEY_SIG);

                if (pkg != null && sig != null) {
                    whiteList.put(pkg, sig);
                }
            } catch (Exception e) {
                IoTLog.logThrowable(LOG_TAG, "parseWhiteListConfig: ", e);
            }
        }
    }

    /**
     * Elements need both a non-empty SSID_regex and a package; other elements are skipped, as in
     * parseBleConfigs.
     */
    private List<ExtendedConfig> parseWifiConfigs(JSONObject root) {
        List<ExtendedConfig> list = new ArrayList<>();
        JSONArray array = root.optJSONArray(KEY_WIFI_SCAN_CONFIG);
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject obj = array.optJSONObject(i);
                if (obj == null) {
                    continue;
                }
                String ssidRegex = obj.optString(KEY_SSID_REGEX);
                if (TextUtils.isEmpty(ssidRegex)) {
                    continue;
                }
                // is5g stays null when the key is absent, keeping a third state apart from
                // explicit true or false.
                Boolean is5g = null;
                if (obj.opt(KEY_5G) != null) {
                    is5g = obj.optBoolean(KEY_5G);
                }
                String packageName = obj.optString(KEY_PACKAGE);
                if (TextUtils.isEmpty(packageName)) {
                    continue;
                }
                long minVersionCode = obj.optLong(KEY_MIN_VERSION_CODE, DEFAULT_MIN_VERSION_CODE_WIFI);
                long maxVersionCode = obj.optLong(KEY_MAX_VERSION_CODE, DEFAULT_MAX_VERSION_CODE_WIFI);

                boolean gameModeEnable = obj.optBoolean(KEY_GAME_MODE, false);
                boolean ignoreTime = obj.optBoolean(KEY_IGNORE_TIME, false);

                int priority = obj.optInt(KEY_WIFI_PRIORITY, Integer.MAX_VALUE);
                obj.optString(KEY_SCREEN_OFF_ENABLE, null);
                // The threshold follows the same override rule as BLE but does not change
                // this.minRssi.
                int minRssi = obj.optInt(KEY_MIN_RSSI, Integer.MIN_VALUE);
                Object rssi = obj.opt(MIN_RSSI_SOLUTION_KEY);
                if(rssi != null){
                    minRssi = obj.optInt(MIN_RSSI_SOLUTION_KEY, minRssi);
                }
                ExtendedConfig conf = new ExtendedConfig(ssidRegex, is5g,
                        packageName, minVersionCode, maxVersionCode, priority,
                        obj.toString(), false, gameModeEnable, ignoreTime, minRssi);
                list.add(conf);
                IoTLog.logDebug(LOG_TAG, "parseWifiConfig() " + ssidRegex + ", " + obj.toString());
            } catch (Exception e) {
                IoTLog.logThrowable(LOG_TAG, "parseWifiConfig: ", e);
            }
        }
        return list;
    }

    /**
     * Unlike updateAvailability, this checks the service before the version range and covers only
     * BLE and Wi-Fi entries; service configs keep their flags until the next full reload. Flags
     * change on the shared config objects, so lists already handed out by the getters see them
     * too.
     */
    private void refreshPackage(String packageName) {
        int versionCode = getPackageVersion(packageName);

        // 检查包版本
        for (BleConfig conf : bleConfigs) {
            if (!TextUtils.equals(packageName, conf.getPackageName())) {
                continue;
            }
            if (!hasScanService(packageName)) {
                conf.setEnabled(false);
                continue;
            }
            conf.setEnabled(versionCode >= conf.getMinVersionCode()
                    && versionCode <= conf.getInterval());
        }
        // WiFi 配置
        for (ExtendedConfig conf : wifiConfigs) {
            if (!TextUtils.equals(packageName, conf.getPackageName())) {
                continue;
            }
            if (!hasScanService(packageName)) {
                conf.setEnabled(false);
                continue;
            }
            conf.setEnabled(versionCode >= conf.getMinVersionCode()
                    && versionCode <= conf.getInterval());
        }

    }

    /**
     * Returns Integer.MAX_VALUE when the package is missing or the lookup throws; on API 28 and
     * above the long version code is cast to int, keeping only its low 32 bits.
     */
    private int getPackageVersion(String packageName) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(packageName, 16384);
            if (packageInfo != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    return (int) packageInfo.getLongVersionCode();
                } else {
                    return packageInfo.versionCode;
                }
            }
        } catch (Exception e) {
            IoTLog.logVerbose(LOG_TAG, "checkPkg() e = " + e);
        }
        return Integer.MAX_VALUE;
    }

    /**
     * True when at least one service in the package resolves for the scan-result action; false
     * without a context or package manager.
     */
    private boolean hasScanService(String packageName) {
        if (context == null || context.getPackageManager() == null) {
            return false;
        }
        Intent intent = new Intent("com.vivo.find.device.sdk.SCAN_RESULT_SERVICE");
        intent.setPackage(packageName);
        List<ResolveInfo> scanReceiverList = context.getPackageManager().queryIntentServices(
                intent, 786432);
        if (scanReceiverList != null && scanReceiverList.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Each call posts the shared task again, so several calls before it runs queue several
     * reloads.
     */
    private void scheduleUpdate() {
        handler.post(updateTask);
    }

    /**
     * Builds all lists in locals: saved per-package configs are parsed first, then the asset, and
     * saved BLE/Wi-Fi plus store service configs are appended after the asset entries. Fields are
     * replaced only after checkAvailability finishes; if the asset root is not valid JSON, this
     * returns false and the previous lists stay.
     */
    private boolean parseConfigs2(String configString) {
        ConnLog.info(LOG_TAG,"in parseConfigs");
        List<BleConfig> blePrefs = new ArrayList<>();
        List<ExtendedConfig> wifiPrefs = new ArrayList<>();
        // Fetched up front, so store configs are included whether or not the asset parses.
        List<ServiceConfig> servicePrefs = configSource.getAllServiceConfigs(context);
        Set<String> pkgSet =
                prefs.getStringSet(KEY_CONFIG_PKGS, new HashSet<>());
        for (String pkg : pkgSet) {
            String ble = prefs.getString(pkg + TYPE_BLE, "");
            String wifi = prefs.getString(pkg + TYPE_WIFI, "");

            if (!TextUtils.isEmpty(ble)) {
                try {
                    JSONObject bj = new JSONObject(ble);
                    blePrefs.addAll(parseBleConfigs(bj));
                    IoTLog.logVerbose(LOG_TAG, "add pref ble " + pkg + " ： " + bj.toString());
                } catch (Exception e) {
                    IoTLog.logThrowable(LOG_TAG, "parse ble Configs fail, remove it: ", e);
                    // A stored string that is not a JSON object is deleted so it does not fail
                    // again on every reload; the package itself stays in config_pkgs.
                    prefs.edit().remove(pkg + TYPE_BLE).apply();
                }
            }

            if (!TextUtils.isEmpty(wifi)) {
                try {
                    JSONObject wj = new JSONObject(wifi);
                    wifiPrefs.addAll(parseWifiConfigs(wj));
                    IoTLog.logVerbose(LOG_TAG, "add wifi " + pkg);
                } catch (Exception e) {
                    IoTLog.logThrowable(LOG_TAG, "parse wifi Configs fail, remove it: ", e);
                    prefs.edit().remove(pkg + TYPE_WIFI).apply();
                }
            }
        }
        try {
            List<BleConfig> bleConfigs = new ArrayList<>();
            List<ExtendedConfig> wifiConfigs = new ArrayList<>();
            List<ServiceConfig> serviceConfigs = new ArrayList<>();
            if(!TextUtils.isEmpty(configString)){
                JSONObject root = new JSONObject(configString);
                // 解析白名单配置
                parseWhiteList(root);
                // 解析广播配置
                bleConfigs.addAll(parseBleConfigs(root));
                // 解析WiFi配置
                wifiConfigs.addAll(parseWifiConfigs(root));
                // 解析Service配置
                serviceConfigs.addAll(parseServiceConfigs(root));
            }else{
                ConnLog.warn(LOG_TAG,"content is empty");
            }

            bleConfigs.addAll(blePrefs);
            wifiConfigs.addAll(wifiPrefs);
            serviceConfigs.addAll(servicePrefs);

            checkAvailability(bleConfigs, wifiConfigs, serviceConfigs);
            // bleConfigs and wifiConfigs get new list instances through volatile fields, so
            // readers see the old or the new list whole; serviceConfigs keeps its instance and is
            // refilled under its lock to match getServiceConfigs.
            this.bleConfigs = new CopyOnWriteArrayList<>(bleConfigs);
            this.wifiConfigs = new CopyOnWriteArrayList<>(wifiConfigs);
            synchronized (this.serviceConfigs) {
                this.serviceConfigs.clear();
                this.serviceConfigs.addAll(serviceConfigs);
            }
            return true;
        } catch (JSONException e) {
            IoTLog.logThrowable(LOG_TAG, "parseConfigs() parse error! ", e);
        } catch (Exception e) {
            IoTLog.logThrowable(LOG_TAG, "parseConfigs() error! ", e);
        }
        return false;
    }

    private void updateConfigs() {
        IoTLog.logVerbose(LOG_TAG, "updateConfig");
        ContentResolver cr = context.getContentResolver();
        String [] selectionArgs = {PROJECT_NAME, "1", "1.0", MODULE_NAME};
        Cursor cursor = null;
        // 查询结果不被读取，之后总是使用 asset 配置
        try {
            // Query failures are caught, so the asset load below still runs; the cursor is closed
            // in every case.
            cursor = cr.query(Uri.parse(CONFIG_PROVIDER_URI), null, null, selectionArgs, null);
            IoTLog.logVerbose(LOG_TAG, "cursor is null, lock failed, continue checking for update!");
        } catch (Exception e) {
            IoTLog.logVerbose(LOG_TAG, "open database error!");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        IoTLog.logVerbose(LOG_TAG, "use asset config");
        // The result is not checked; after a failed parse the previously published lists remain.
        parseConfigs2(readAsset(context, CONFIG_ASSET_FILE));

    }

    /**
     * 取消待执行的更新任务，5秒后重新加载配置
     */
    public void rescheduleUpdate() {
        // Any pending task is removed first, so only the delayed update runs.
        handler.removeCallbacks(updateTask);
        handler.postDelayed(updateTask, 5000);
    }

    /**
     * 释放资源
     */
    public void release() {
        try {
            // Unregistering a receiver that was never registered throws, e.g. after a failed
            // registration in the constructor; that is ignored here.
            context.unregisterReceiver(configReceiver);
        } catch (Exception e) {
            // ignored
        }
        // scheduleUpdate and rescheduleUpdate use this field, so they must not be called after
        // release.
        handler = null;
    }

}
