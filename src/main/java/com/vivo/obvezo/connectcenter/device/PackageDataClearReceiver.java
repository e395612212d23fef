/*
 * Routes package broadcasts by taking the package name from the intent's data URI and passing it
 * to handlers chosen by the action. ADDED notifies content observers for two packages and then
 * falls through to the REPLACED logic. That logic tells the bound-device manager about specific
 * packages and restores service switches on a worker thread. DATA_CLEARED, and REMOVED only when
 * it is a real uninstall, go through handleDataCleared and the PC-suite cleanup. After any
 * non-empty action, the sharing app's meta version is re-read and an event fires if it changed;
 * managers are fetched lazily from ConnectCenterManager and cached in fields.
 */
package com.vivo.obvezo.connectcenter.device;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.torviria.core.utils.VCollectionUtils;
import com.vivo.connbase.App;
import com.vivo.obvezo.connectcenter.ConnectCenterManager;
import com.vivo.obvezo.connectcenter.utils.HeavyWorkerThread;
import com.vivo.obvezo.connectcenter.utils.bizLog.BizLogType;
import com.vivo.handoff.core.bind.EasyShareBindManager;
import com.vivo.handoff.core.easyshare.EasyShareUtils;
import com.vivo.handoff.core.event.EventDispatcher;
import com.vivo.handoff.core.log.BizLogger;
import com.vivo.handoff.core.manager.BoundDeviceManager;
import com.vivo.handoff.core.manager.ServiceSwitchManager;
import com.vivo.handoff.core.pkg.PackageUtils;
import com.vivo.handoff.core.thread.ThreadRunner;

import java.util.List;

/**
 * 功能类描述:  数据清除广播接收类
 **/
public class PackageDataClearReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = "PackageDataClearReceiver";

    /**
     * Fetched on the first data clear of an authorized, device or sharing app. If the fetch
     * returns null, it is tried again on a later broadcast.
     */
    private BoundDeviceManager boundDeviceManager;

    /**
     * Shared with the worker-thread runnable in handleDataCleared, which reads this field again
     * when it runs.
     */
    private ConnDeviceManager connDeviceManager;

    private ServiceSwitchManager serviceSwitchManager;

    /**
     * Last meta version this instance has seen, starting at 0. For example, a first read of 3
     * differs from 0, so it fires the update event and stores 3; a later read of 3 fires nothing.
     */
    private int easyShareMetaVersion = 0;

    /**
     * 处理安装事件
     *
     * @param pkgName 包名
     */
    private void handlePackageAdded(String pkgName) {
        // A broadcast with no data URI gives a null name, and a switch on a null String throws
        // NullPointerException, so this guard must come before the switch.
        if (TextUtils.isEmpty(pkgName)) {
            BizLogger.i(LOG_TAG, BizLogType.NOTIFY_PACKAGE_CHANGE.setStage("error"),
                    "pkgName is null !! return ." + pkgName);
            return;
        }
        switch (pkgName) {
            // After this package is installed, both authorization URIs are notified so that
            // registered observers query them again.
            case "com.vivo.car.networking":
                // 微车互联被安装时, 通知车钥匙授权数据变化
                ConnectCenterManager.getContext().getContentResolver().notifyChange(Uri
                        .parse("content://com.vivo.car.networking.carkeyauthorization/query_carkey_is_permission_auth"), null);
                ConnectCenterManager.getContext().getContentResolver().notifyChange(Uri
                        .parse("content://com.vivo.car.networking.carkeyauthorization/query_car_is_permission_auth"), null);
                break;
            case "com.vivo.vhome":
                ConnectCenterManager.getContext().getContentResolver().notifyChange(Uri.parse("content://com.vivo.vhome.db.info/widget"), null);
                break;
            default:
                break;
        }
    }

    /**
     * 处理PCSUITE数据清除的情况
     *
     * @param action
     * @param pkgName
     */
    private void handlePcsuiteDataCleared(String action, String pkgName) {
        // Both conditions must hold, so when onReceive's REMOVED branch calls this with
        // ACTION_PACKAGE_REMOVED it does nothing.
        if (TextUtils.equals("com.vivo.pcsuite", pkgName) && TextUtils.equals(Intent.ACTION_PACKAGE_DATA_CLEARED, action)) {
            // The settings write and notify run off the broadcast thread as a named ThreadRunner
            // task.
            ThreadRunner.execute(() -> clearPcsuiteConfirm(), "CLEAR_PCSUITE_CONFIRM");
        }
    }

    /**
     * 是否为卸载且数据已被移除
     *
     * @param intent
     * @return
     */
    private boolean isPackageUninstalled(Intent intent) {
        // Only a REMOVED intent can count as an uninstall; a null intent or any other action gives
        // false.
        if (intent == null || !Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            return false;
        }
        // Only the presence of EXTRA_REPLACING is checked, not its value, so an intent carrying
        // EXTRA_REPLACING=false is still treated as a replacement.
        boolean isReplacing = intent.hasExtra(Intent.EXTRA_REPLACING);
        if (intent.getBooleanExtra(Intent.EXTRA_DATA_REMOVED, false) && !isReplacing) {
            return true;
        }
        return false;
    }

    /**
     * 清理pcsuite连接确认缓存
     */
    private static void clearPcsuiteConfirm() {
        ContentResolver resolver = App.getInstance().getContentResolver();
        // Resets the stored confirmation to an empty string, then notifies the setting's URI so
        // observers reload it.
        Settings.System.putString(resolver, "pcsuite_confirm", "");
        resolver.notifyChange(Settings.System.getUriFor("pcsuite_confirm"), null);
    }

    private static void unbindAfterEasyShareRemoved() {
        EasyShareBindManager.getInstance().unbindEasyShare();
    }

    private void handlePackageReplaced(String pkgName) {
        // Each of the two package checks fetches the manager again and skips the callback when it
        // is null.
        if (TextUtils.equals(pkgName, "com.android.printspooler")) {
            BoundDeviceManager manager = ConnectCenterManager.getInstance().getBoundDeviceManager();
            if (manager != null) {
                manager.onPrintSpoolerReplaced();
            }
        }
        if (TextUtils.equals(pkgName, "com.vivo.obvezo.connectcenter")) {
            BoundDeviceManager manager = ConnectCenterManager.getInstance().getBoundDeviceManager();
            if (manager != null) {
                manager.onConnectCenterReplaced();
            }
        }
        if (serviceSwitchManager == null) {
            serviceSwitchManager = ConnectCenterManager.getInstance().getServiceSwitchManager();
        }
        // The restore is scheduled only when the changed package is in the switch manager's list;
        // an empty or null list schedules nothing.
        List<String> pkgs = serviceSwitchManager.getSwitchPackageNames();
        // 开关管理中存在该包名时，在后台线程中恢复其开关
        if (!VCollectionUtils.isEmpty(pkgs) && pkgs.contains(pkgName)) {
            // The runnable reads the field again on the worker thread, not a value captured here.
            HeavyWorkerThread.INSTANCE.runThread(new Runnable() {
                @Override
                public void run() {
                    if (serviceSwitchManager != null) {
                        serviceSwitchManager.restoreSwitch(pkgName);
                    }
                }
            });
        }
    }

    private void handleDataCleared(String action, final String pkgName, Intent intent) {
        // The car-networking package matches both this block and the next, so it gets
        // onAuthorizedAppCleared, then onDeviceAppCleared, then refreshBoundDevices, in that
        // order.
        if (TextUtils.equals("com.vivo.car.networking", pkgName) || PackageUtils.isAuthorizedApp(pkgName)) {
            if (boundDeviceManager == null) {
                boundDeviceManager = ConnectCenterManager.getInstance().getBoundDeviceManager();
            }
            if (null != boundDeviceManager) {
                boundDeviceManager.onAuthorizedAppCleared(pkgName);
            }
        }

        if (TextUtils.equals("com.vivo.vhome", pkgName) || TextUtils.equals("com.vivo.car.networking", pkgName)) {
            if (boundDeviceManager == null) {
                boundDeviceManager = ConnectCenterManager.getInstance().getBoundDeviceManager();
            }
            if (null != boundDeviceManager) {
                boundDeviceManager.onDeviceAppCleared(pkgName);
                boundDeviceManager.refreshBoundDevices();
            }
        }

        // This runs only when a connected-device manager has been obtained, either now or by an
        // earlier broadcast to this instance.
        if (connDeviceManager == null) {
            connDeviceManager = ConnectCenterManager.getInstance().getConnDeviceManager();
        }
        if (null != connDeviceManager) {
            // Every package name reaches onPackageDataCleared here, not only the packages named in
            // this method, and the call runs on HeavyWorkerThread.
            HeavyWorkerThread.INSTANCE.runThread(new Runnable() {
                @Override
                public void run() {
                    if (null != connDeviceManager) {
                        connDeviceManager.onPackageDataCleared(pkgName);
                    }
                }
            });
        }

        // Meta data is refreshed for both a data clear and an uninstall. Unbinding happens only
        // when the action is REMOVED and the intent is a real uninstall.
        if (TextUtils.equals("com.vivo.easyshare", pkgName)) {
            if (boundDeviceManager == null) {
                boundDeviceManager = ConnectCenterManager.getInstance().getBoundDeviceManager();
            }
            if (null != boundDeviceManager) {
                boundDeviceManager.refreshEasyShareMetaData();
            }
            if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                // 易享被卸载时解绑
                if (isPackageUninstalled(intent)) {
                    ThreadRunner.execute(() -> unbindAfterEasyShareRemoved(), "UNBIND_WHENRE_MOVE_EASY_SHARE");
                } else {
                    BizLogger.i(LOG_TAG, BizLogType.NOTIFY_PACKAGE_CHANGE.setStage("notify"), "[onRemoveOrDataClear] not uninstall, ignore");
                }
            }
        }
    }

    /**
     * 每次易享安装、升级、卸载后，要及时更新易享的配置信息
     *
     * @param pkgName 包名
     */
    private void updateEasyShareMetaData(String pkgName) {
        BizLogger.i(LOG_TAG, BizLogType.NOTIFY_PACKAGE_CHANGE.setStage("notify"), "[updateEasyShareMetaData] pkgName: " + pkgName);

        if (TextUtils.equals(pkgName, "com.vivo.easyshare")) {
            BoundDeviceManager boundDeviceManager = ConnectCenterManager.getInstance().getBoundDeviceManager();
            if (boundDeviceManager != null) {
                // The version is read before the refresh and compared with the version cached in
                // this instance, not with the refreshed state.
                int metaVersion = EasyShareUtils.getMetaVersion(ConnectCenterManager.getContext());
                boundDeviceManager.refreshEasyShareMetaData();
                // 易享的配置信息版本号发生改变，则发送更新事件
                if (easyShareMetaVersion != metaVersion) {
                    easyShareMetaVersion = metaVersion;
                    EventDispatcher.getInstance().dispatchEvent("EASYSHARE_META_DATA_UPDATE");
                }
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Package broadcasts carry a URI whose scheme-specific part is the package name; without a
        // URI the name stays null.
        Uri uriData = intent.getData();
        String pkgName = null;
        if (uriData != null) {
            pkgName = uriData.getSchemeSpecificPart();
        }
        String action = intent.getAction();
        BizLogger.i(LOG_TAG, BizLogType.NOTIFY_PACKAGE_CHANGE.setStage("notify"), "action : " + action + ", pkgName: " + pkgName);
        // Guards the switch below, which would throw on a null action.
        if (TextUtils.isEmpty(action)) {
            BizLogger.i(LOG_TAG, BizLogType.NOTIFY_PACKAGE_CHANGE.setStage("error"),
                    "action is null !! return ." + action + ", pkgName: " + pkgName);
            return;
        }

        switch (action) {
            case Intent.ACTION_PACKAGE_ADDED:
                handlePackageAdded(pkgName);
                // fall-through ...
            case Intent.ACTION_PACKAGE_REPLACED:
                // Reached for both REPLACED and, through the fall-through, ADDED, so every install
                // also runs the replacement handling.
                handlePackageReplaced(pkgName);
                break;
            case Intent.ACTION_PACKAGE_DATA_CLEARED:
                // 处理数据清除的情况
                handleDataCleared(action, pkgName, intent);
                handlePcsuiteDataCleared(action, pkgName);
                break;
            case Intent.ACTION_PACKAGE_REMOVED:
                // A removal during an update is skipped, so replacing a package does not look like
                // a data clear.
                if (isPackageUninstalled(intent)) {
                    handleDataCleared(action, pkgName, intent);
                    handlePcsuiteDataCleared(action, pkgName);
                }
                break;
            default:
                break;
        }
        // Runs for every non-empty action, including ones the switch ignores; the method itself
        // filters by package name.
        updateEasyShareMetaData(pkgName);
    }
}
