/*
 * Seeds and maintains per-device dual-connection settings: a fixed set of transfer switches, and
 * an app list built from two built-in package tables plus the installed non-system apps. The
 * public start, check, insert and clear methods hand their work to AsyncTaskUtils. The init paths
 * read the target id from DeviceManager and query the stored switches. They then either write a
 * full default set through initSettingData, or make a lighter update. Initialization and the
 * app-list reconciliation share one lock and the last-check time in SettingPrefs. Both
 * initSettingData and a completed reconciliation record that time, and all writes go through
 * HandOffVdfsTools.
 */
package com.vivo.obvezo.dualconnect;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.vivo.obvezo.App;
import com.vivo.obvezo.common.utils.HandOffVdfsTools;
import com.vivo.easy.logger.EasyLog;
import com.vivo.handoff.core.device.DeviceIdUtils;
import com.vivo.handoff.core.pkg.PackageUtils;
import com.vivo.handoff.core.connect.DeviceManager;
import com.vivo.handoff.core.prefs.SettingPrefs;
import com.vivo.handoff.core.feature.DeviceFeatureUtils;
import com.vivo.handoff.core.task.AsyncTaskUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 传输开关和应用默认值处理初始化工具类
 */
public class SettingInitManager {
    private static final String TAG = "SettingInitManager";
    public static final int ONE_DAY_MILLIS = 1000 * 60 * 60 * 24; // 1天毫秒数，86400000

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to threads that skip the synchronized block.
     */
    private static volatile SettingInitManager instance;
    /**
     * Package name to display label. LinkedHashMap keeps insertion order, so buildPrimaryApps
     * emits entries in the order listed. isInPrimaryApps treats a key as listed only when its
     * label is non-empty.
     */
    private final Map<String, String> primaryApps = new LinkedHashMap<String, String>() {
        {
            put(WECHAT_PACKAGE, "微信");
            put(QQ_PACKAGE, "QQ");
            put(DINGTALK_PACKAGE, "钉钉");
            put(WEWORK_PACKAGE, "企业微信");
            put(SIE_MP_PACKAGE, "v消息");
            put(FEISHU_PACKAGE, "飞书");
        }
    };

    /**
     * Second package table, emitted by buildSecondaryApps in this order. isInPrimaryApps does not
     * consult it, so these keys are not excluded from the installed-app scans.
     */
    private final Map<String, String> secondaryApps = new LinkedHashMap<String, String>() {
        {
            put(WECHAT_XIN_PACKAGE, "微信");
            put(QQ_MQQ_PACKAGE, "QQ");
            put(LAIWANG_DINGTALK_PACKAGE, "钉钉");
            put(WW_PACKAGE, "企业微信");
            put(VIVO_MP_PACKAGE, "v消息");
            put(BYTEDANCE_LARK_PACKAGE, "飞书");
        }
    };
    private final Map<String, Integer> switchDefaults = new HashMap<String, Integer>() {
        {
            put("dual_phone_ios", 1);
            put("dual_sms_ios", 2);
            put("dual_notification_ios", 3);
            put("dual_phone_vivo", 1);
            put("dual_sms_vivo", 2);
            put("dual_notification_vivo", 3);
            put("dual_apns_vivo", 0);
            put("dual_search_vivo", 0);
            put("dual_transfer_phone_type", 1);
            put("dual_transfer_sms_type", 2);
        }
    };

    /**
     * initDualSwitches writes 11 switches (4 with the _ios or edit keys and 7 with _vivo or
     * transfer keys). initOnBound treats a stored list shorter than 10 as not initialized and
     * rewrites the defaults.
     */
    public static final int MIN_DUAL_SWITCH_COUNT = 10;
    public static final String UPDATED_DUAL_SWITCH_KEY = "updated_dual_switch";
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String DINGTALK_PACKAGE = "com.alibaba.android.rimet";
    public static final String WEWORK_PACKAGE = "com.tencent.wework";
    public static final String SIE_MP_PACKAGE = "com.sie.mp";
    public static final String FEISHU_PACKAGE = "com.ss.android.lark";
    public static final String WECHAT_XIN_PACKAGE = "com.tencent.xin";
    public static final String QQ_MQQ_PACKAGE = "com.tencent.mqq";

    public static final String LAIWANG_DINGTALK_PACKAGE = "com.laiwang.DingTalk";
    public static final String WW_PACKAGE = "com.tencent.ww";
    public static final String VIVO_MP_PACKAGE = "com.vivo.mp";
    public static final String BYTEDANCE_LARK_PACKAGE = "com.bytedance.ee.lark";
    public static final String OTHER_APP_PACKAGE = "com.dual.other.app";

    /**
     * Guards the init paths and checkAppInsertAndRemove so that read-then-write sequences on the
     * same device's data do not interleave across background tasks.
     */
    private final Object lock = new Object();

    private SettingInitManager() {

    }

    /**
     * Only the first callers that race past the unsynchronized null check enter the class monitor,
     * and the inner check stops a second construction.
     */
    public static SettingInitManager getInstance() {
        if (instance == null) {
            synchronized (SettingInitManager.class) {
                if (instance == null) {
                    instance = new SettingInitManager();
                }
                return instance;
            }
        }
        return instance;
    }

    /**
     * Runs on a background task from startBoundInit. It either writes the full defaults or only
     * reconciles apps, depending on how many switches are already stored.
     */
    private void initOnBound() {
        synchronized (lock) {
            String targetDevicesId = DeviceManager.getInstance().getTargetDevicesId();
            // A null or empty target id means no device to initialize, so nothing is written.
            if (TextUtils.isEmpty(targetDevicesId)) {
                EasyLog.e(TAG, "boundinitSettingData targetDevicesId is null");
                return;
            }
            List<HandOffVdfsTools.DualSwitch> switches = HandOffVdfsTools.getInstance().querySwitchesByDeviceId(App.getInstance().getApplicationContext(), targetDevicesId);
            EasyLog.i(TAG, "boundInitSettingData dualSwitchList : " + switches);
            // A null, empty or short list all lead to a full rewrite. For example, 7 stored
            // switches is below 10, so initSettingData runs again.
            if (switches == null || switches.isEmpty() || switches.size() < MIN_DUAL_SWITCH_COUNT) {
                initSettingData(targetDevicesId); // 传输开关和应用默认值处理
            } else {
                EasyLog.i(TAG, " boundinitSettingData is  already init");
                // Java monitors are reentrant, so the synchronized(lock) inside
                // checkAppInsertAndRemove does not block this thread. That method may still return
                // at once if the last check was under a day ago.
                checkAppInsertAndRemove(targetDevicesId);
            }
        }
    }

    /**
     * Runs on a background task from startAgreePrivacyInit. Unlike initOnBound, any non-empty
     * switch list counts as initialized, whatever its length.
     */
    private void agreePrivacyInit() {
        synchronized (lock) {
            String targetDevicesId = DeviceManager.getInstance().getTargetDevicesId();
            if (TextUtils.isEmpty(targetDevicesId)) {
                EasyLog.e(TAG, "agreePrivacyInit targetDevicesId is null");
                return;
            }
            List<HandOffVdfsTools.DualSwitch> dualSwitchList = HandOffVdfsTools.getInstance().querySwitchesByDeviceId(App.getInstance().getApplicationContext(), targetDevicesId);
            EasyLog.e(TAG, "agreePrivacyInit dualSwitchList : " + dualSwitchList);
            if (null == dualSwitchList || dualSwitchList.isEmpty()) {
                initSettingData(targetDevicesId); // 传输开关和应用默认值处理
                EasyLog.i(TAG, "agreePrivacyInit init");
            } else {
                EasyLog.i(TAG, "agreePrivacyInit is already init update");
                // With data already present, only the three _vivo phone, SMS and notification
                // switches are rewritten, and app data is left as is.
                initVivoSwitches(targetDevicesId);
            }
        }
    }

    /**
     * 重置 vivo 设备的电话、短信、通知开关
     */
    public void initVivoSwitches(String targetDeviceId) {
        // 0 when the feature check reports support and 1 otherwise. initDualSwitches computes the
        // same value.
        int notification = DeviceFeatureUtils.isNotificationSupported() ? 0 : 1;
        List<HandOffVdfsTools.DualSwitch> dualSwitches = new ArrayList<>();
        // Phone and SMS get value 1 here regardless of dual_privacy_status, unlike
        // initDualSwitches, which uses 0 for them when that setting is not 1.
        dualSwitches.add(new HandOffVdfsTools.DualSwitch("dual_phone_vivo", 1, 2, 1, targetDeviceId, 2));
        dualSwitches.add(new HandOffVdfsTools.DualSwitch("dual_sms_vivo", 1, 2, 2, targetDeviceId, 2));
        dualSwitches.add(new HandOffVdfsTools.DualSwitch("dual_notification_vivo", notification, 2, 3, targetDeviceId, 2));
        HandOffVdfsTools.getInstance().bindDeviceInitSwitches(App.getInstance().getApplicationContext(), dualSwitches);
    }

    /**
     * Full default write for one device: first the switches, then one combined app list in a
     * single bindDeviceInitApps call, then the last-check time.
     */
    private void initSettingData(String targetDevicesId) {
        EasyLog.i(TAG, " initSettingData targetDevicesId: " + targetDevicesId);
        // 传输开关处理
        int state = Settings.Global.getInt(App.getInstance().getContentResolver(), "dual_privacy_status", 0);
        // Only the value 1 selects the enabled _vivo switches. A missing setting reads as 0 and
        // gives the disabled set.
        initDualSwitches(targetDevicesId, state);
        // 应用默认值处理：主推白名单应用、次推应用
        List<HandOffVdfsTools.DualApp> dualApps = buildPrimaryApps(targetDevicesId);
        List<HandOffVdfsTools.DualApp> secondaryApps = buildSecondaryApps(targetDevicesId);
        // List order is the six primary entries, the six secondary entries, the "其他" entry, then
        // the installed apps.
        dualApps.addAll(secondaryApps);
        // 已安装且不在主推白名单中的应用
        PackageManager pm = App.getInstance().getApplicationContext().getPackageManager();
        List<PackageInfo> packageInfos = getPackageInfoList();
        long currentTime = System.currentTimeMillis();
        // If listing installed packages fails, the two tables are still written and the check time
        // still set.
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                PackageInfo info = packageInfos.get(i);
                if (PackageUtils.isSystemApp(pm, info)) {
                    continue;
                }
                // Packages in primaryApps already have an entry from buildPrimaryApps, so skipping
                // them avoids a second row for the same package.
                if (!isInPrimaryApps(info.packageName)) {
                    HandOffVdfsTools.DualApp dualApp = buildDualApp(info, currentTime, 1, 0, targetDevicesId, 0);
                    dualApps.add(dualApp);
                }
            }
        }
        HandOffVdfsTools.getInstance().bindDeviceInitApps(App.getInstance().getApplicationContext(), dualApps);
        // Recording the time here makes checkAppInsertAndRemove skip its scan for the next 24
        // hours, since this call has just listed all installed apps.
        SettingPrefs.setLastCheckTime(currentTime);
    }

    /**
     * 主推应用白名单数据处理
     */
    private List<HandOffVdfsTools.DualApp> buildPrimaryApps(String targetDevicesId) {
        // One timestamp is taken per call, so every entry built here shares the same update time.
        long currentTime = System.currentTimeMillis();
        List<HandOffVdfsTools.DualApp> dualApps = new ArrayList<>();
        Iterator<Map.Entry<String, String>> iterator = this.primaryApps.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            // The fourth constructor argument is 2 here and 1 in buildSecondaryApps. That value is
            // the only difference between the two tables' rows.
            HandOffVdfsTools.DualApp dualApp = new HandOffVdfsTools.DualApp(entry.getKey(), entry.getValue(), 1, 2, currentTime, 1, 1, targetDevicesId);
            dualApps.add(dualApp);
        }
        return dualApps;
    }

    /**
     * 传输开关列表数据处理，vivo 设备的电话、短信、通知开关取决于 state
     */
    private void initDualSwitches(String targetDevicesId, int state) {
        EasyLog.i(TAG, "initSetting targetDevicesId: : " + targetDevicesId);
        List<HandOffVdfsTools.DualSwitch> dualSwitches = new ArrayList<>();
        // 0 when the feature check reports support, 1 otherwise. For the _vivo notification switch
        // it is used only when state is 1.
        int notification = DeviceFeatureUtils.isNotificationSupported() ? 0 : 1;
        // ios 设备开关
        dualSwitches.add(new HandOffVdfsTools.DualSwitch("dual_phone_ios", 1, 2, 1, targetDevicesId, 1));
        dualSwitches.add(new HandOffVdfsTools.DualSwitch("dual_sms_ios", 1, 2, 2, targetDevicesId, 1));
        dualSwitches.add(new HandOffVdfsTools.DualSwitch("dual_notification_ios", notification, 2, 3, targetDevicesId, 1));
        dualSwitches.add(new HandOffVdfsTools.DualSwitch("dual_edit_show", 0, 2, 0, targetDevicesId, 1));

        HandOffVdfsTools.DualSwitch phoneSwitch;
        HandOffVdfsTools.DualSwitch smsSwitch;
        HandOffVdfsTools.DualSwitch notificationSwitch;

        // state 1 gives values 1, 1 and notification to the phone, SMS and notification switches.
        // Any other state gives 0 to all three.
        if (state == 1) {
            phoneSwitch = new HandOffVdfsTools.DualSwitch("dual_phone_vivo", 1, 2, 1, targetDevicesId, 2);
            smsSwitch = new HandOffVdfsTools.DualSwitch("dual_sms_vivo", 1, 2, 2, targetDevicesId, 2);
            notificationSwitch = new HandOffVdfsTools.DualSwitch("dual_notification_vivo", notification, 2, 3, targetDevicesId, 2);
        } else {
            phoneSwitch = new HandOffVdfsTools.DualSwitch("dual_phone_vivo", 0, 2, 1, targetDevicesId, 2);
            smsSwitch = new HandOffVdfsTools.DualSwitch("dual_sms_vivo", 0, 2, 2, targetDevicesId, 2);
            notificationSwitch = new HandOffVdfsTools.DualSwitch("dual_notification_vivo", 0, 2, 3, targetDevicesId, 2);
        }
        dualSwitches.add(phoneSwitch);
        dualSwitches.add(smsSwitch);
        dualSwitches.add(notificationSwitch);
        // These four switches are written with the same values whatever the state is.
        dualSwitches.add(new HandOffVdfsTools.DualSwitch("dual_apns_vivo", 1, 2, 0, targetDevicesId, 2));
        dualSwitches.add(new HandOffVdfsTools.DualSwitch("dual_search_vivo", 1, 2, 0, targetDevicesId, 2));
        dualSwitches.add(new HandOffVdfsTools.DualSwitch("dual_transfer_phone_type", 0, 2, 1, targetDevicesId, 2));
        dualSwitches.add(new HandOffVdfsTools.DualSwitch("dual_transfer_sms_type", 1, 2, 2, targetDevicesId, 2));
        HandOffVdfsTools.getInstance().bindDeviceInitSwitches(App.getInstance().getApplicationContext(), dualSwitches);
    }

    /**
     * 次推应用白名单数据处理，最后追加“其他”
     */
    private List<HandOffVdfsTools.DualApp> buildSecondaryApps(String targetDevicesId) {
        long currentTime = System.currentTimeMillis();
        List<HandOffVdfsTools.DualApp> dualApps = new ArrayList<>();
        Iterator<Map.Entry<String, String>> iterator = this.secondaryApps.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            HandOffVdfsTools.DualApp dualApp = new HandOffVdfsTools.DualApp(entry.getKey(), entry.getValue(), 1, 1, currentTime, 1, 1, targetDevicesId);
            dualApps.add(dualApp);
        }
        // The "其他" row differs from the secondary rows only in its third argument, which is 0
        // instead of 1.
        HandOffVdfsTools.DualApp dualApp = new HandOffVdfsTools.DualApp(OTHER_APP_PACKAGE, "其他", 0, 1, currentTime, 1, 1, targetDevicesId);
        dualApps.add(dualApp);
        return dualApps;
    }


    /**
     * Returns null instead of throwing when PackageUtils fails, so every caller must null-check
     * the result.
     */
    public List<PackageInfo> getPackageInfoList() {
        List<PackageInfo> installedPackages = null;
        try {
            installedPackages = PackageUtils.getInstalledPackages(App.getInstance().getApplicationContext(), 0);
        } catch (Exception e) {
            EasyLog.e(TAG, "getPackageInfo failed; e:", e);
        }
        if (installedPackages != null) {
            EasyLog.i(TAG, "getPackageInfo mPackageInfoList result is size: " + installedPackages.size());
        }
        return installedPackages;
    }

    /**
     * The resulting row always has type 2, which is the type checkAppInsertAndRemove queries. Its
     * status comes from the type parameter. Every caller in this class passes type 1, isWrite 0
     * and category 0.
     */
    public HandOffVdfsTools.DualApp buildDualApp(PackageInfo info, long currentTime, int type, int isWrite, String targetDevicesId, int category) {
        HandOffVdfsTools.DualApp dualApp = new HandOffVdfsTools.DualApp();
        dualApp.setPackageName(info.packageName);
        dualApp.setAppName(PackageUtils.getAppName(App.getInstance().getApplicationContext(), info.applicationInfo));
        dualApp.setTargetDeviceId(targetDevicesId);
        dualApp.setType(2);
        if (isWrite == 1) {
            dualApp.setCategory(1);
        } else {
            dualApp.setCategory(0);
        }
        dualApp.setCategory(category);
        dualApp.setIsWrite(isWrite);
        dualApp.setStatus(type);
        dualApp.setUpdateTime(currentTime);
        return dualApp;
    }


    /**
     * 查询 type=2 的应用列表，与已安装应用对比，处理新增和卸载
     */
    private void checkAppInsertAndRemove(String targetDevicesId) {
        synchronized (lock) {
            long lastCheckTime = SettingPrefs.getLastCheckTime();
            long currentTimeMillis = System.currentTimeMillis();
            long interval = currentTimeMillis - lastCheckTime;
            EasyLog.e(TAG, "checkAppAddAdRemove currentTime :" + currentTimeMillis + "-lastCheckTime:" + lastCheckTime + " = " + interval);
            // 距离上次获取App应用的时间间隔在一天内时不处理
            if (Math.abs(interval) < ONE_DAY_MILLIS) {
                EasyLog.e(TAG, "checkAppData interval not over one day");
                return;
            }
            List<HandOffVdfsTools.DualApp> dualApps = HandOffVdfsTools.getInstance().queryDualAppsByDeviceIdAndType(App.getInstance().getApplicationContext(), targetDevicesId, 2);
            List<HandOffVdfsTools.DualApp> updateDualApp = new ArrayList<>();
            PackageManager pm = App.getInstance().getApplicationContext().getPackageManager();
            List<PackageInfo> packageInfos = getPackageInfoList();
            // When the package list is null, nothing is stored and the check time is not updated,
            // so the next call retries the scan.
            if (packageInfos != null) {
                for (int i = 0; i < packageInfos.size(); i++) {
                    PackageInfo info = packageInfos.get(i);
                    if (PackageUtils.isSystemApp(pm, info) || isInPrimaryApps(info.packageName)) {
                        continue;
                    }
                    boolean isNeedInset = true;
                    for (HandOffVdfsTools.DualApp dualApp : dualApps) {
                        String packageName = info.packageName;
                        if (dualApp.getPackageName().equals(packageName)) {
                            isNeedInset = false;
                            // A stored row with status 0 is flipped back to 1 when its package is
                            // installed again. A row already at 1 is left out of the update list.
                            if (dualApp.getStatus() == 0) {
                                dualApp.setStatus(1);
                                dualApp.setUpdateTime(currentTimeMillis);
                                updateDualApp.add(dualApp);
                            }
                            break;
                        }
                    }
                    if (isNeedInset) {
                        EasyLog.i(TAG, "checkAppInsetAdRemove isNeedInset:" + updateDualApp.size() + ";;" + targetDevicesId);
                        HandOffVdfsTools.DualApp dualApp = buildDualApp(info, currentTimeMillis, 1, 0, targetDevicesId, 0);
                        updateDualApp.add(dualApp);
                    }
                }
                // Stored rows are matched only against installed non-system packages, so a row
                // whose package is now a system app is also set to status 0. A row already at 0
                // whose package is still absent is added again with a new update time.
                for (HandOffVdfsTools.DualApp storedApp : dualApps) {
                    if (!isInPrimaryApps(storedApp.getPackageName())) {
                        boolean isRemove = true;
                        for (int index = 0; index < packageInfos.size(); index++) {
                            PackageInfo installedInfo = packageInfos.get(index);
                            if (!PackageUtils.isSystemApp(pm, installedInfo)) {
                                String installedPackageName = installedInfo.packageName;
                                if (storedApp.getPackageName().equals(installedPackageName)) {
                                    isRemove = false;
                                }
                            }
                        }
                        if (isRemove) {
                            storedApp.setStatus(0);
                            storedApp.setUpdateTime(currentTimeMillis);
                            updateDualApp.add(storedApp);
                        }
                    }
                }
                EasyLog.i(TAG, "checkAppInsetAdRemove updateDualApp:" + updateDualApp.size() + ";;" + targetDevicesId);
                HandOffVdfsTools.getInstance().storeDualApps(App.getInstance().getApplicationContext(), updateDualApp);
                SettingPrefs.setLastCheckTime(currentTimeMillis);
            }
        }
    }

    /**
     * 在后台插入指定包名的应用
     */
    public void insertApp(String targetDevicesId, String packageName) {
        // Parameter order differs from insertAppInternal, which takes the package name first. The
        // lambda swaps the arguments to match.
        AsyncTaskUtils.execute(() -> insertAppInternal(packageName, targetDevicesId), "insertApp");
    }

    /**
     * 查找包信息，找到时插入应用数据
     */
    private void insertAppInternal(String packageName, String targetDevicesId) {
        // Unlike the scans, this path does not filter out system apps or packages in primaryApps,
        // and it does not take the lock.
        try {
            PackageInfo info = PackageUtils.getPackageInfo(App.getInstance().getApplicationContext(), packageName);
            // A package that cannot be found yields null and nothing is saved. Exceptions are
            // logged and swallowed, so the caller gets no failure signal.
            if (info != null) {
                long currentTime = System.currentTimeMillis();
                List<HandOffVdfsTools.DualApp> updateDualApp = new ArrayList<>();
                HandOffVdfsTools.DualApp dualApp = buildDualApp(info, currentTime, 1, 0, targetDevicesId, 0);
                updateDualApp.add(dualApp);
                HandOffVdfsTools.getInstance().saveDualApps(App.getInstance().getApplicationContext(), updateDualApp);
            }
        } catch (Exception e) {
            EasyLog.e(TAG, "insertApp failed; e:", e);
        }
    }

    /**
     * 判断是否在主推白名单中
     */
    public boolean isInPrimaryApps(String packageName) {
        // Null and empty names return false before the map is read. A listed key with an empty
        // label would also return false.
        return (!TextUtils.isEmpty(packageName)) && (!TextUtils.isEmpty(primaryApps.get(packageName)));
    }

    private void checkAppDataInternal(String targetDeviceId) {
        checkAppInsertAndRemove(targetDeviceId);
    }

    /**
     * 校验、更新App应用数据，一天内只会执行一次
     */
    public void checkAppData(String targetDeviceId) {
        // The empty-id check runs on the calling thread, so no background task is scheduled for an
        // empty id. The once-a-day limit is applied later, inside checkAppInsertAndRemove.
        if (TextUtils.isEmpty(targetDeviceId)) {
            EasyLog.e(TAG, "checkAppData targetDevicesId is null");
            return;
        }
        AsyncTaskUtils.execute(() -> checkAppDataInternal(targetDeviceId), "checkAppData");
    }

    /**
     * Deletes the device's switches and apps, then removes the UPDATED_DUAL_SWITCH_KEY entry
     * twice: once under the target id and once under this device's own id from DeviceIdUtils. It
     * does not take the lock.
     */
    private static void clearSettingData(String targetDeviceId) {
        HandOffVdfsTools.getInstance().deleteSwitchesByDeviceId(App.getInstance().getApplicationContext(), targetDeviceId);
        HandOffVdfsTools.getInstance().deleteDualAppsByDeviceId(App.getInstance().getApplicationContext(), targetDeviceId);
        HandOffVdfsTools.getInstance().deleteDualStateShareByDeviceIdAndKey(App.getInstance().getApplicationContext(), targetDeviceId, UPDATED_DUAL_SWITCH_KEY);
        HandOffVdfsTools.getInstance().deleteDualStateShareByDeviceIdAndKey(App.getInstance().getApplicationContext(), DeviceIdUtils.getDeviceId(App.getInstance()), UPDATED_DUAL_SWITCH_KEY);
    }

    /**
     * Returns at once. agreePrivacyInit runs later on a background task and waits for the lock if
     * another init is running.
     */
    public void startAgreePrivacyInit() {
        AsyncTaskUtils.execute(() -> agreePrivacyInit(), "agree_dual_setting");
    }

    /**
     * Returns at once. initOnBound runs on a background task and is serialized with the other
     * locked paths through the shared lock.
     */
    public void startBoundInit() {
        AsyncTaskUtils.execute(() -> initOnBound(), "bound_dual_setting");
    }

    public void clearSettingDataById(String targetDeviceId) {
        com.vivo.easy.logger.EasyLog.i("SettingInitManager", "ClearSettingDataById targetDevicesId: " + targetDeviceId);
        // The empty-id check runs before scheduling, so an empty id never reaches
        // clearSettingData.
        if (TextUtils.isEmpty(targetDeviceId)) {
            EasyLog.e(TAG, "agreePrivacyInit targetDevicesId is null");
            return;
        }
        AsyncTaskUtils.execute(() -> clearSettingData(targetDeviceId), "clear_dual_setting");
    }
}
