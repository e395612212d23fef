/*
 * Forwards settings analytics to a SettingTrackerConfig on a dedicated HandlerThread. Each event
 * call posts a task, and the task sends the event only if the connect-base permission check passes
 * when it runs. A holder class creates the shared instance, and init passes straight through on
 * the caller's thread. release clears queued tasks and stops the thread, after which event calls
 * are dropped because the handler is null. The screen-specific methods build key/value pairs
 * through track, turning booleans into 1 or 0 and prefixing event names with "A648|".
 */
package com.vivo.handoff.trackerConfig;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;

import app.obvezo.LogDelegate;

import com.vivo.handoff.setting.core.entity.HandOffSetManagerImpl;
import com.vivo.handoff.setting.core.entity.bean.HandoffBaseSet;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrackerConfigHelper implements ITrackerConfig {

    private static final String HAND_OFF_TRACKER_THREAD_NAME = "TrackerConfigHelper";
    /**
     * Does the actual sending; apart from init and release, it is only called from tasks running
     * on mHandlerThread.
     */
    private final ITrackerConfig mITrackerConfig;
    private HandlerThread mHandlerThread;
    private Handler mHandler;

    /**
     * The one helper the settings screens share; it is created on first use.
     */
    public static TrackerConfigHelper getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The nested class is initialized on the first getInstance call, which the JVM does once, so
     * every getInstance call returns the same holder instance.
     */
    private static final class Holder {
        private static final TrackerConfigHelper INSTANCE = new TrackerConfigHelper();
    }

    public TrackerConfigHelper() {
        // The thread is started in the constructor so the handler can be built on its looper right
        // away; each instance owns one such thread until release.
        mHandlerThread = new HandlerThread(HAND_OFF_TRACKER_THREAD_NAME);
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        mITrackerConfig = new SettingTrackerConfig();
    }

    private void debug(String msg, Object... args) {
        LogDelegate.debug(HAND_OFF_TRACKER_THREAD_NAME, String.format(msg, args));
    }

    @Override
    public void init(Application application) {
        if (mITrackerConfig != null) {
            mITrackerConfig.init(application);
        }
    }

    @Override
    public void release() {
        if (mITrackerConfig != null) {
            mITrackerConfig.release();
        }

        if (mHandlerThread != null) {
            // Pending tasks are removed before quitSafely so queued events are discarded rather
            // than sent; nulling both fields makes later event calls no-ops.
            mHandler.removeCallbacksAndMessages(null);
            mHandlerThread.quitSafely();
            mHandlerThread = null;
            mHandler = null;
        }
    }


    @Override
    public void trackOnSettingStatusChanged(final List<HandoffBaseSet> handoffBaseSets) {
        debug("trackOnSettingStatusChanged");
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The permission is checked on the worker thread when the task runs, so an
                    // event posted while permission is missing is dropped, not retried.
                    boolean hasPermission = HandOffSetManagerImpl.getInstance().getConnectBasePermissionHelper().tryGetConnectBasePermissionStatus();
                    if (hasPermission && mITrackerConfig != null) {
                        debug("trackOnSettingStatusChanged do --->");
                        mITrackerConfig.trackOnSettingStatusChanged(handoffBaseSets);
                    }
                }
            });
        }
    }

    @Override
    public void trackerOnShowHandOffSetting() {
        debug("trackerOnShowHandOffSetting");
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    boolean hasPermission = HandOffSetManagerImpl.getInstance().getConnectBasePermissionHelper().tryGetConnectBasePermissionStatus();
                    if (hasPermission && mITrackerConfig != null) {
                        debug("trackerOnShowHandOffSetting do --->");
                        mITrackerConfig.trackerOnShowHandOffSetting();
                    }
                }
            });
        }
    }

    @Override
    public void trackEvent(final String eventId, final Map<String, String> params) {
        debug("trackEvent %s", eventId);
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    boolean hasPermission = HandOffSetManagerImpl.getInstance().getConnectBasePermissionHelper().tryGetConnectBasePermissionStatus();
                    if (hasPermission && mITrackerConfig != null) {
                        mITrackerConfig.trackEvent(eventId, params);
                    }
                }
            });
        }
    }

    /**
     * The settings screens' events, each sent as "A648|<event name>" with its parameters.
     */
    private void track(String event, Object... keysAndValues) {
        Map<String, String> params = new HashMap<>();
        // Arguments are read as key, value pairs; a trailing key with no value is ignored because
        // the loop needs i + 1 inside the array. Example: track("click_setting", "entry", 3) sends
        // "A648|click_setting" with {"entry": "3"}.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            // String.valueOf turns each key and value into text, so a null value becomes the
            // string "null" and a long duration becomes its decimal digits.
            params.put(String.valueOf(keysAndValues[i]), String.valueOf(keysAndValues[i + 1]));
        }
        trackEvent("A648|" + event, params);
    }

    private static int status(boolean on) {
        // Example: true gives 1 and false gives 0.
        return on ? TrackerKeyTools.STATUS_OPEN : TrackerKeyTools.STATUS_CLOSE;
    }

    public void trackerOnShowHandOffSetting(boolean bleEnabled, boolean wlanEnabled, boolean loggedIn,
                                            boolean multiDeviceEnabled, Intent intent) {
        // Sent as "A648|show_setting" through trackEvent, not through the single-argument
        // trackerOnShowHandOffSetting, which uses its own event id.
        track("show_setting", "ble_status", status(bleEnabled), "wlan_status", status(wlanEnabled),
                "login_status", status(loggedIn), "multidevice_status", status(multiDeviceEnabled),
                "launch_from", TrackerKeyTools.getLaunchFrom(intent));
    }

    public void trackerOnShowHandOffSettingDuration(String sourceId, long duration) {
        track("show_setting_duration", "source", sourceId, "duration", duration);
    }

    public void trackerOnShowHandOffSettingDetails(HandoffBaseSet handoffBaseSet, boolean autoConnectEnabled,
                                                   boolean loggedIn, boolean nfcLoggedIn, boolean connectAvailable,
                                                   Intent intent) {
        // The switch status is read from handoffBaseSet.isEnable(), so handoffBaseSet must not be
        // null.
        track("show_setting_details", "status", status(handoffBaseSet.isEnable()),
                "auto_connect_status", status(autoConnectEnabled), "login_status", status(loggedIn),
                "nfc_login_status", status(nfcLoggedIn), "connect_status", status(connectAvailable),
                "launch_from", TrackerKeyTools.getLaunchFrom(intent));
    }

    public void trackerOnClickHandOffSettingDetailsSwitch(String key, boolean isOpen, String sourceId, String page) {
        track("click_details_switch", "key", key, "status", status(isOpen), "source", sourceId, "page", page);
    }

    public void trackerOnShowHandOffSettingMore() {
        // With no pairs, the event carries an empty parameter map.
        track("show_setting_more");
    }

    public void trackerOnClickHandOffSettingMoreSub(int item, int status) {
        track("click_setting_more_sub", "item", item, "status", status);
    }

    public void trackOnClickHandOffSetting(int entry) {
        track("click_setting", "entry", entry);
    }

    public void trackOnShowCommShare() {
        track("show_comm_share");
    }

    public void trackerOnShowCommShareDialog() {
        track("show_comm_share_dialog");
    }

    public void trackerOnCommShareDialogClick(int button) {
        track("click_comm_share_dialog", "button", button);
    }

    public void tracOnShowCommShareTipsBanner(boolean connected) {
        track("show_comm_share_banner", "connect_status", status(connected));
    }

    public void trackOnClickCommShareTipsBanner(boolean connected) {
        track("click_comm_share_banner", "connect_status", status(connected));
    }

    public void trackOnShowComShareAnySwitchOpenDialog() {
        track("show_comm_share_switch_dialog");
    }

    public void trackOnClickComShareAnySwitchOpenDialog(int button) {
        track("click_comm_share_switch_dialog", "button", button);
    }

    public void trackOnShowReminderBanner(@ReminderType int reminderType) {
        // The annotations only constrain callers at compile time; the int is sent as given.
        track("show_reminder_banner", "type", reminderType);
    }

    public void trackOnClickReminderBanner(@ReminderType int reminderType, @ReminderClickType int clickType) {
        track("click_reminder_banner", "type", reminderType, "click", clickType);
    }
}
