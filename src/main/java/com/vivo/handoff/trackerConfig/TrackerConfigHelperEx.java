/*
 * Process-wide front for handoff tracking that picks an ITrackerConfigEx at runtime and runs its
 * work on a lazily started HandlerThread. init posts doInit to that thread, which reads the
 * permission status and watches three global settings. tryInit then creates the delegate through
 * the factory and initializes it once the status allows. Track calls are posted to the same thread
 * and forwarded only while the status is true and a delegate exists. release marks the instance
 * released, releases the delegate and quits the thread, and getHandler never creates another.
 */
package com.vivo.handoff.trackerConfig;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;

import com.vivo.easy.logger.L;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.vivo.handoff.util.ObveZoPermissionTools;

import java.util.concurrent.atomic.AtomicBoolean;

public class TrackerConfigHelperEx implements ITrackerConfigEx {

    private static final String HAND_OFF_TRACKER_THREAD_NAME = "TrackerConfigHelperEx";

    @SuppressLint("SecDev_Perf_04")
    private TrackerConfigHelperEx() {

    }

    private static void debug(String msg, Object... args) {
        L.d("TrackerConfigHelperEx", String.format(msg, args));
    }

    private ITrackerConfigEx mITrackerConfig;

    private HandlerThread mHandlerThread;

    private Handler mHandler;

    private Context mContext;

    /**
     * Written on the handler thread by doInit and the observer, and read there by the posted track
     * runnables.
     */
    private boolean mEnableAndPermission = false;

    private ContentObserver mContentObserver;

    /**
     * Once release sets it, it is never cleared, so the singleton cannot start a new thread and
     * later calls are dropped.
     */
    private AtomicBoolean isRelease = new AtomicBoolean(false);

    private void doInit(Application context) {
        // A second doInit after a context is stored returns here, so duplicate init calls register
        // no further observers.
        if (context == null || this.mContext != null) {
            debug("init context is null");
            return;
        }
        this.mContext = context;
        mEnableAndPermission = ObveZoPermissionTools.getConnectBasePermissionStatus(context);
        final Handler handler = getHandler();
        // The observer runs on the tracker thread. Any change to one of the three settings
        // re-reads the status and calls tryInit again, which can call init on the delegate more
        // than once.
        mContentObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                mEnableAndPermission = ObveZoPermissionTools.getConnectBasePermissionStatus(mContext);
                debug("obserConnectBasePermissionChanged resultPermission:%s", mEnableAndPermission);
                tryInit();
            }
        };
        mContext.getContentResolver().registerContentObserver(Settings.Global.getUriFor("device_provisioned"), false, mContentObserver);
        mContext.getContentResolver().registerContentObserver(Settings.Global.getUriFor("obvezo_permission_agreed"), false, mContentObserver);
        mContext.getContentResolver().registerContentObserver(Settings.Global.getUriFor("app_auth_status"), false, mContentObserver);
        tryInit();
    }

    @Nullable
    private synchronized Handler getHandler() {
        if (mHandler == null && !isRelease.get()) {
            mHandlerThread = new HandlerThread(HAND_OFF_TRACKER_THREAD_NAME);
            mHandlerThread.start();
            mHandler = new Handler(mHandlerThread.getLooper());
        }
        return mHandler;
    }

    public static TrackerConfigHelperEx getInstance() {
        return TrackerConfigHelperEx.TrackerConfigHolder.INSTANCE;
    }

    private void tryInit() {
        debug("TrackerConfigEx tryInit mITrackerConfig:%s-->", mITrackerConfig);
        Handler handler = getHandler();
        // The delegate is created once and kept across later tryInit calls. It is initialized only
        // when a context is stored and the status is true.
        if (mITrackerConfig == null && handler != null) {
            mITrackerConfig = TrackerConfigExFactory.createTrackerConfig(handler);
        }
        if (this.mContext != null && mEnableAndPermission) {
            mITrackerConfig.init((Application) mContext);
        }
        debug("tryInit Context.isNull:%s ITrackerConfig:%s EnableAndPermission:%s", mContext == null, mITrackerConfig, mEnableAndPermission);
    }

    @Override
    public void init(final Application context) {
        // Posting keeps doInit on the tracker thread, so it runs in order with the observer
        // callbacks and the tracking runnables.
        final Handler handler = getHandler();
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    doInit(context);
                }
            });
        } else {
            debug("init mHandler is null");
        }

    }

    @Override
    public void release() {
        isRelease.set(true);
        if (mContext != null) {
            mContext.getContentResolver().unregisterContentObserver(mContentObserver);
            mContext = null;
        }
        if (mITrackerConfig != null) {
            mITrackerConfig.release();
            mITrackerConfig = null;
        }
        if (mHandlerThread != null) {
            // Pending init and tracking runnables are discarded before the looper is quit.
            mHandler.removeCallbacksAndMessages(null);
            mHandlerThread.quitSafely();
            mHandlerThread = null;
            mHandler = null;
        }
    }

    /**
     * A non-null handler set here is returned by getHandler, and no new HandlerThread is started.
     */
    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }

    @Override
    public void trackOnHandoffDataReceive(@Nullable String serviceId, long payloadId) {
        Handler handler = getHandler();
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The delegate is read once into a local, so the null check and the call use
                    // the same reference even if release clears the field.
                    ITrackerConfigEx trackerConfig = mITrackerConfig;
                    if (mEnableAndPermission && trackerConfig != null) {
                        trackerConfig.trackOnHandoffDataReceive(serviceId, payloadId);
                    } else {
                        debug("trackOnHandoffDataReceive failed; mEnableAndPermission:%s mITrackerConfig.isNull:%s", mEnableAndPermission, mITrackerConfig == null);
                    }
                }
            });
        } else {
            debug("trackOnHandoffDataReceive failed; mHandler.isNull");
        }
    }

    @Override
    public void trackOnHandoffDataSend(final boolean isSuccess, @Nullable final String serviceId, final long payloadId) {
        Handler handler = getHandler();
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ITrackerConfigEx trackerConfig = mITrackerConfig;
                    if (mEnableAndPermission && trackerConfig != null) {
                        trackerConfig.trackOnHandoffDataSend(isSuccess, serviceId, payloadId);
                    } else {
                        debug("trackOnHandoffDataSend failed; mEnableAndPermission:%s mITrackerConfig.isNull:%s", mEnableAndPermission, mITrackerConfig == null);
                    }
                }
            });
        } else {
            debug("trackOnHandoffDataSend failed; mHandler.isNull");
        }
    }

    private final static class TrackerConfigExFactory {

        /**
         * Both flags are probed once, when the factory class is first used, by trying to load the
         * TrackerConfig and HandOffAppSdk classes.
         */
        private static boolean SUPPORT_VCODE;
        private static boolean SUPPORT_SDK;

        static {
            try {
                Class.forName("com.vivo.vcode.TrackerConfig");
                SUPPORT_VCODE = true;
            } catch (Exception e) {
                SUPPORT_VCODE = false;
            }
            try {
                Class.forName("com.vivo.handoff.appsdk.HandOffAppSdk");
                SUPPORT_SDK = true;
            } catch (Exception e) {
                SUPPORT_SDK = false;
            }
        }

        public static ITrackerConfigEx createTrackerConfig(@NonNull Handler handler) {
            // Tracker plus SDK gives SDKTrackerConfigEx, and the tracker alone gives
            // SettingTrackerConfigEx. Without the tracker class, EmptyTrackerConfigEx is returned
            // whatever SUPPORT_SDK says.
            if (SUPPORT_VCODE) {
                if (SUPPORT_SDK) {
                    return new SDKTrackerConfigEx(handler);
                } else {
                    return new SettingTrackerConfigEx();
                }
            }
            return new EmptyTrackerConfigEx();
        }
    }

    private static class TrackerConfigHolder {
        /**
         * The instance is created on the first getInstance call, and class initialization
         * guarantees a single instance across threads.
         */
        private static final TrackerConfigHelperEx INSTANCE = new TrackerConfigHelperEx();
    }
}
