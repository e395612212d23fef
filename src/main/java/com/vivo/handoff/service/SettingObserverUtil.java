/*
 * Reads the handoff master switch and the enabled rows of the app-settings database, and pushes
 * the result as an appId-to-package map to a SettingChangeListener on its own background thread.
 * startSettingObserver creates the HandlerThread when none exists, posts one initial sync, then
 * registers two ContentObservers, one on the setting URI and one on the app-list URI, whose
 * callbacks use the same looper. stopSettingObserver quits the thread and unregisters both
 * observers, and a later start builds a new thread. A null map means the switch is off or no
 * database helper exists; an empty map means no app is enabled.
 */
package com.vivo.handoff.service;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.Nullable;

import app.log.LogHelper;

import com.vivo.handoff.HandoffApplication;
import com.vivo.handoff.setting.core.entity.HandOffSetManagerImpl;
import com.vivo.handoff.setting.core.entity.bean.HandOffAppSet;
import com.vivo.handoff.setting.core.entity.db.HandOffSetDBHelper;
import com.vivo.handoff.setting.core.tools.HandOffSettingTools;

import java.util.HashMap;
import java.util.List;

public class SettingObserverUtil {
    private static final String TAG = "SettingObserverUtil";
    /**
     * Current observer for the master-setting URI, kept so that a repeated start or a stop can
     * unregister it.
     */
    private static ContentObserver contentObserverSetting;
    /**
     * Current observer for the app-list URI, kept for the same unregistering as
     * contentObserverSetting.
     */
    private static ContentObserver contentObserverApp;
    /**
     * Handler on observerHandlerThread's looper, used only to post the initial sync; it is created
     * together with the thread.
     */
    private static Handler threadHandler;
    /**
     * A null value means "not started": startSettingObserver creates the thread only when null,
     * and stopSettingObserver sets it back to null.
     */
    public static HandlerThread observerHandlerThread;

    /**
     * Returns null when the switch is off or the DB helper is missing. Otherwise it maps appId to
     * package for each row whose isEnable() is true, so a repeated appId keeps the later row.
     * Example: rows (A, p1, enabled) and (B, p2, disabled) give {A=p1}.
     */
    public static HashMap<String, String> getHandoffEnableAppList() {
        final boolean isEnable = HandOffSettingTools.isHandOffEnable(HandoffApplication.getInstance());
        String logMsg = "";
        if (!isEnable) {
            logMsg = "getHandoffEnableAppList: !isEnable";
            LogHelper.debug(TAG, logMsg);
            return null;
        }
        final HandOffSetDBHelper mDBHelper = HandOffSetManagerImpl.getInstance().getDBHelper();
        if (mDBHelper == null) {
            logMsg = "getHandoffEnableAppList: !mDBHelper";
            LogHelper.debug(TAG, logMsg);
            return null;
        }
        HashMap<String,String> settingInfoList = new HashMap<String,String>();
        List<HandOffAppSet> getList = mDBHelper.queryAllHandOffAppSet();
        // The message is built before filtering, so the log lists every row, including disabled
        // ones.
        final String finalLogMsg = "getHandoffEnableAppList QueryAllHandOffAppSet():" + getList;
        /** 过滤保存到 SettingInfoList */
        for (HandOffAppSet her : getList) {
            if (her.isEnable()) {
                settingInfoList.put(her.getAppId(), her.getAppPackage());
            }
        }
        logMsg =  finalLogMsg;
        LogHelper.debug(TAG, logMsg);
        return settingInfoList;
    }

    /**
     * Checks the switch itself, which also logs it, then reads the list; getHandoffEnableAppList
     * checks the switch a second time.
     */
    public static HashMap<String, String> getSettingList() {
        if (isHandoffSettingEnable()) {
            return getHandoffEnableAppList();
        }
        return null;
    }

    public static boolean isHandoffSettingEnable() {
        final boolean isEnable = HandOffSettingTools.isHandOffEnable(HandoffApplication.getInstance());
        final String logMsg = "isHandoffSettingEnable():" + isEnable;
        LogHelper.debug(TAG, logMsg);
        return isEnable;
    }
    /** 设备ID是否已初始化 */
    public static volatile boolean isDeviceIdInit = false;

    public interface SettingChangeListener {
        void onHandOffSetChange(@Nullable final HashMap<String, String> settingAppList, final boolean isDeviceIdInit);
    }

    /**
     * The thread and its handler are created when none is running; later calls reuse them.
     */
    public static void startSettingObserver(final SettingChangeListener listener) {
        if (observerHandlerThread == null) {
            observerHandlerThread = new HandlerThread("SettingObserver");
            observerHandlerThread.start();
            // The handler is replaced only together with a new thread, so after a stop and a
            // restart it is bound to the new looper.
            threadHandler = new Handler(observerHandlerThread.getLooper());
        }
        // 先进行状态同步，然后再进行注册监听
        threadHandler.post(new Runnable() {
            @Override
            public void run() {
                // Both observers deliver onChange through the same looper, so any change callback
                // is queued behind this sync, and the listener sees the starting state first.
                HashMap<String, String> settingInfoList = getSettingList();
                listener.onHandOffSetChange(settingInfoList, isDeviceIdInit);
            }
        });

        // Removing the previous observers keeps a repeated start from leaving old observers that
        // still call an earlier listener. After two starts, only the second listener is notified.
        if (contentObserverSetting != null)
            HandoffApplication.getInstance().getContentResolver().unregisterContentObserver(contentObserverSetting);
        if (contentObserverApp != null)
            HandoffApplication.getInstance().getContentResolver().unregisterContentObserver(contentObserverApp);
        // 1. 设置开关变化监听
        contentObserverSetting = new ContentObserver(new Handler(observerHandlerThread.getLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                LogHelper.debug(TAG, "startSettingObserver contentObserverSetting onChange()");
                // The return value is unused; this call only logs the switch state, and
                // getSettingList reads it again.
                isHandoffSettingEnable();
                HashMap<String, String> settingInfoList = SettingObserverUtil.getSettingList();
                listener.onHandOffSetChange(settingInfoList, isDeviceIdInit);
            }
        };

        // The watched URI is the setting query URI plus "/hoffsetting_app". Passing true also
        // reports changes to URIs below it.
        Uri uriSetting = Uri.parse(String.format("%s/%s", HandOffSettingTools.QUERY_HANDOFF_SETTING_URI, "hoffsetting_app"));
        HandoffApplication.getInstance().getContentResolver().registerContentObserver(uriSetting, true, contentObserverSetting);

        // 2. App 列表变更监听
        contentObserverApp = new ContentObserver(new Handler(observerHandlerThread.getLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                HashMap<String, String> settingInfoList = SettingObserverUtil.getSettingList();
                listener.onHandOffSetChange(settingInfoList, isDeviceIdInit);
                LogHelper.debug(TAG, "startSettingObserver contentObserverApp onChange()");
            }
        };
        Uri uriHandoff = Uri.parse(HandOffSettingTools.QUERY_HANDOFF_APP_SETTING_URI);
        // Also registered with descendants, so a change to a single app row under this URI
        // triggers a full re-read.
        HandoffApplication.getInstance().getContentResolver().registerContentObserver(uriHandoff, true, contentObserverApp);
    }

    public static void stopSettingObserver() {
        if (observerHandlerThread != null) {
            // quitSafely still handles the messages that are already due, such as a pending sync,
            // before the looper stops.
            observerHandlerThread.quitSafely();
            if (contentObserverSetting != null)
                HandoffApplication.getInstance().getContentResolver().unregisterContentObserver(contentObserverSetting);
            if (contentObserverApp != null)
                HandoffApplication.getInstance().getContentResolver().unregisterContentObserver(contentObserverApp);
            // Resetting the thread to null makes the next startSettingObserver create a fresh
            // thread and handler.
            observerHandlerThread = null;
        }
    }
}
