package com.vivo.handoff.trackerConfig;

import android.app.Application;
import android.os.Handler;
import android.os.HandlerThread;

import app.obvezo.LogDelegate;

import com.vivo.handoff.setting.core.entity.HandOffSetManagerImpl;
import com.vivo.handoff.setting.core.entity.bean.HandoffBaseSet;

import java.util.List;

/**
 * Runs every tracking call on one background thread, in the order the calls are posted.
 * ConnectBase permission is checked when each task runs. init and release run on the caller's
 * thread.
 */
public class TrackerConfigHelper implements ITrackerConfig {

    private static final String HAND_OFF_TRACKER_THREAD_NAME = "TrackerConfigHelper";
    private final ITrackerConfig mITrackerConfig;
    private HandlerThread mHandlerThread;
    private Handler mHandler;

    public TrackerConfigHelper() {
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

        // Pending events are dropped, and the thread stops once its current message finishes. With
        // the handler nulled, later track calls do nothing, so release cannot be undone.
        if (mHandlerThread != null) {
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
            // The list is read when the task runs, not when it is posted, so changes the caller
            // makes in between show up in the event.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Permission is checked for each event; without it the event is discarded and
                    // not retried.
                    boolean b = HandOffSetManagerImpl.getInstance().getConnectBasePermissionHelper().tryGetConnectBasePermissionStatus();
                    if (b && mITrackerConfig != null) {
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
                    boolean b = HandOffSetManagerImpl.getInstance().getConnectBasePermissionHelper().tryGetConnectBasePermissionStatus();
                    if (b && mITrackerConfig != null) {
                        debug("trackerOnShowHandOffSetting do --->");
                        mITrackerConfig.trackerOnShowHandOffSetting();
                    }
                }
            });
        }
    }
}
