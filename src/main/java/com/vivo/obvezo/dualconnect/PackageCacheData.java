/*
 * Keeps a process-wide cache of installed non-system packages and a fixed whitelist of six
 * messaging and office app package names. init registers an install/uninstall listener on
 * ListenerBus, then fills the cache through queryPackageInfoList. getCachedPackageInfoList returns
 * that same list without querying again. Listener events run on a ThreadExecutor thread, where
 * they are logged with their whitelist status but leave the cache unchanged.
 */
package com.vivo.obvezo.dualconnect;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.obvezo.App;
import com.vivo.easy.logger.EasyLog;
import androidx.annotation.NonNull;
import com.vivo.handoff.core.thread.ThreadExecutor;
import com.vivo.handoff.core.utils.PackageUtils;
import com.vivo.listenerbus.ListenerBus;
import com.vivo.listenerbus.OnAppUpdateListener;

import java.util.ArrayList;
import java.util.List;

public class PackageCacheData {

    private static final String TAG = "PackageCacheData";

    public static final String WECHAT_PACKAGE = "com.tencent.mm";

    public static final String QQ_PACKAGE = "com.tencent.mobileqq";

    public static final String DING_TALK_PACKAGE = "com.alibaba.android.rimet";

    public static final String WECOM_PACKAGE = "com.tencent.wework";

    public static final String SIE_MP_PACKAGE = "com.sie.mp";

    public static final String LARK_PACKAGE = "com.ss.android.lark";

    /**
     * Resolved once, when the singleton is constructed, so App must already be set up by the first
     * getInstance call.
     */
    private Context context = App.getInstance().getApplicationContext();
    /**
     * volatile lets the double-checked lock in getInstance publish a fully constructed object to
     * other threads.
     */
    private static volatile PackageCacheData instance;

    /**
     * The one list instance that both the query and the cached getter return; it is cleared and
     * refilled in place, so callers holding it see later refreshes.
     */
    private List<PackageInfo> packageInfoList = new ArrayList<>();

    /**
     * Kept so the same object can later be passed to ListenerBus.unregister.
     */
    private OnAppUpdateListener appUpdateListener;

    /**
     * Filled by the instance initializer of an anonymous ArrayList subclass; isInWhiteList matches
     * against it ignoring case.
     */
    public static final List<String> WHITE_LIST = new ArrayList<String>() {
        {
            // 微信
            add(WECHAT_PACKAGE);
            //qq
            add(QQ_PACKAGE);
            //钉钉
            add(DING_TALK_PACKAGE);
            //企业微信
            add(WECOM_PACKAGE);
            add(SIE_MP_PACKAGE);
            //飞书
            add(LARK_PACKAGE);
        }
    };

    /**
     * Logs the error with the package name and returns an empty string instead of throwing when
     * the package is not installed.
     */
    public static String getAppLabel(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            return String.valueOf(packageManager.getApplicationLabel(applicationInfo));
        } catch (PackageManager.NameNotFoundException e) {
            EasyLog.e(TAG, "packageName:" + packageName, e);
            return "";
        }
    }

    /**
     * The outer null check skips locking once the instance exists; the inner check stops two
     * threads that both saw null from each creating an instance.
     */
    public static PackageCacheData getInstance() {
        if (instance == null) {
            synchronized (PackageCacheData.class) {
                if (instance == null) {
                    instance = new PackageCacheData();
                }
                return instance;
            }
        }

        return instance;
    }

    /**
     * Null or empty names are never whitelisted; "COM.TENCENT.MM" matches WECHAT_PACKAGE because
     * equalsIgnoreCase is used.
     */
    private boolean isInWhiteList(String packageName) {
        EasyLog.i(TAG, "packageName:" + packageName);
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        for (String whiteApp : WHITE_LIST) {
            EasyLog.i(TAG, "wite list :" + whiteApp);
            if (packageName.equalsIgnoreCase(whiteApp)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each call builds a new listener and overwrites the field before registering it.
     */
    private void registerAppChangeListener() {
        appUpdateListener = new OnAppUpdateListener() {
            @Override
            public void onAppUpdate(@NonNull final Bundle extras) {
                // Moves Bundle handling off the bus's calling thread; the lambda captures extras
                // and reads them later on the "app_change" thread.
                ThreadExecutor.execute(() -> handleAppUpdate(extras),"app_change");
            }

            private void handleAppUpdate(final Bundle extras) {
                EasyLog.i(TAG, "onAppUpdate:" + extras);
                String packageName = extras.getString("package");
                // Bundle.getInt yields 0 when "status" is absent, so such a bundle is handled as
                // an install.
                int appInstallType = extras.getInt("status");
                if (TextUtils.isEmpty(packageName)) {
                    return;
                }
                // Status 0 is logged as an install, 1 as an uninstall and 2 as an update; any
                // other value does nothing.
                if (appInstallType == 0) {
                    EasyLog.i(TAG, "onAppUpdate:  添加应用");
                    PackageInfo packageInfo = PackageUtils.getPackageInfo(context, packageName);
                    // Skips system apps and packages the lookup cannot find, the same filter
                    // queryPackageInfoList applies.
                    if (packageInfo != null && !PackageUtils.isSystemApp(packageInfo)) {
                        String appLabel = PackageUtils.getAppLabel(context, packageInfo.applicationInfo);
                        EasyLog.i(TAG, "onAppUpdate:  添加应用: " + packageName + ";; 应用名称:" + appLabel +
                                ";  是不是白名单应用 ;" + isInWhiteList(packageName));
                    }
                } else if (appInstallType == 1) {
                    EasyLog.i(TAG, "onAppUpdate:  卸载应用: " + packageName + ";  是不是白名单应用 ;"
                            + isInWhiteList(packageName));
                } else if (appInstallType == 2) {
                    EasyLog.i(TAG, "onAppUpdate:  更新");
                }
            }
        };
        ListenerBus.register(appUpdateListener);
        EasyLog.i(TAG, "registerAppChangeListener..");
    }

    /**
     * Nulls the field after unregistering so the stale listener is not kept.
     */
    private void unregisterAppChangeListener() {
        ListenerBus.unregister(appUpdateListener);
        appUpdateListener = null;
        EasyLog.i(TAG, "unRegisterAppChangeListener..");
    }

    /**
     * Returns the cache as is; it stays empty until queryPackageInfoList has run.
     */
    public List<PackageInfo> getCachedPackageInfoList() {
        EasyLog.d(TAG, "PackageInstalledReceiver getPackageInfoList is size : "
                + packageInfoList.size());
        return packageInfoList;
    }

    /**
     * 查询应用所有包信息
     */
    public List<PackageInfo> queryPackageInfoList() {
        // Shadows the field: this local holds the raw query result, while this.packageInfoList is
        // the filtered cache.
        List<PackageInfo> packageInfoList = null;
        try {
            // The cache is emptied before the query, so if the query throws, the caller gets an
            // empty or partly filled list rather than the old contents.
            this.packageInfoList.clear();
            packageInfoList = PackageUtils.getInstalledPackages(context, 0);
            EasyLog.d(TAG, "getPackageInfo mPackageInfoList is size: " + packageInfoList.size());
            for (PackageInfo packageInfo : packageInfoList) {
                // 筛选非系统应用
                if (!PackageUtils.isSystemApp(packageInfo)) {
                    String appLabel = PackageUtils.getAppLabel(context, packageInfo.applicationInfo);
                    EasyLog.d(TAG, "getPackageInfo not sys app: " + packageInfo.packageName +
                            " ;_应用名称: " + appLabel);
                    // Keeps only packages PackageUtils does not class as system apps, in the order
                    // the query returned them.
                    this.packageInfoList.add(packageInfo);
                }
            }
        } catch (Exception e) {
            // Any exception, including one raised mid-iteration, is logged and swallowed; the
            // cache list is still returned.
            EasyLog.e(TAG, "getPackageInfo failed; e:", e);
        }
        EasyLog.d(TAG, "getPackageInfo mPackageInfoList result is size: " +
                this.packageInfoList.size());
        return this.packageInfoList;
    }

    /**
     * Registers the listener, then runs the full package query on the calling thread, so the
     * caller waits for it.
     */
    public void init() {
        registerAppChangeListener();
        queryPackageInfoList();
    }

    /**
     * Registers the listener without refreshing the cache.
     */
    public void startListening() {
        registerAppChangeListener();
    }

    public void removeAppPackageInfo(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            EasyLog.d(TAG, "removeAppPackageInfo packageName is null");
        }
    }

}
