/*
 * Keeps a single shared instance that binds the PC-suite share-link service and keeps its BLE
 * advertising alive while a PC is seen or in the foreground. A PC scan or a foreground event
 * either refreshes bindShareLinkTime or starts a periodic life timer and the bind. Once bound,
 * scans restart advertising through the IShareLinkManager proxy at most once per 20 seconds. The
 * timer task compares bindShareLinkTime with a 300-second window; when that window lapses while
 * the PC is not foreground, it stops the timer, advertising and scan. Binding state lives in two
 * atomic flags, the ServiceConnection callbacks set and clear the proxy, and timer start and stop
 * are serialized on a static lock.
 */
package com.vivo.connbase;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.connbase.advertise.AdvertiseUtils;
import com.vivo.easy.logger.EasyLog;
import com.vivo.handoff.core.utils.PackageUtils;
import com.vivo.handoff.core.pcstate.PcForegroundInfo;
import com.vivo.handoff.core.advertise.AdvertiseSession;
import com.vivo.handoff.core.advertise.AdvertiseSessionManager;
import com.vivo.pcsuite.pcconnect.IShareLinkManager;
import com.vivo.pcsuite.pcconnect.ShareLinkService;
import com.vivo.pcsuite.pcconnect.ble.BluetoothLeService;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class PCDiscoveryManager {
    private static final String TAG = "PcDiscoveryManager";
    /**
     * True between onServiceConnected and a disconnect, binding death or stopShareLink;
     * bindShareLink returns early while it is set.
     */
    private final AtomicBoolean mShareLinkBind = new AtomicBoolean(false);
    /**
     * Blocks a second bind request while one is in flight; the connection callbacks clear it, and
     * so does the 5-second timeout in startShareLinkService.
     */
    private final AtomicBoolean mShareLinkBinding = new AtomicBoolean(false);
    private volatile Timer mPcsuiteLifeTimer;
    private PcsuiteLifeTimerTask mPcsuiteLifeTimerTask;
    /**
     * Elapsed-realtime millis of the last sign of life from the PC (a scan, a foreground event or
     * a timer start); the timer task measures silence from here, and stopping the timer resets it
     * to 0.
     */
    private long bindShareLinkTime = 0L;
    private volatile boolean timerRunning = false;
    private volatile boolean isForeground = false;
    /**
     * In seconds, used as both the timer period and the silence limit: 300 gives a 300000 ms
     * period and a 300000 ms timeout.
     */
    private volatile long PCSUITELIFE_HEARTCHECK_TIME = 300L;
    /**
     * Elapsed-realtime of the last startAdvertising call made from onPcsuitScanned, used for its
     * 20-second throttle.
     */
    private volatile long mStartTime = 0L;
    /**
     * Created lazily on the main looper by bindShareLink; startShareLinkService posts to it, so it
     * must only be reached through bindShareLink.
     */
    private Handler mHandler;
    private IShareLinkManager shareLinkManager;

    /**
     * Static lock that serializes starting and stopping the life timer across threads.
     */
    private static final Object mSync = new Object();
    /**
     * Created eagerly at class load, so get() never returns null and needs no locking.
     */
    private static volatile PCDiscoveryManager pcDiscoveryManager = new PCDiscoveryManager();

    public static PCDiscoveryManager get() {
        return pcDiscoveryManager;
    }

    private boolean isPcConnectAdvertising() {
        return BluetoothLeService.isPcConnectAdvertising;
    }

    /**
     * Only writer of the proxy and of both bind flags; each callback clears the binding flag so a
     * later bindShareLink can proceed.
     */
    public ServiceConnection shareLinkConnection = new ServiceConnection() {
        @Override
        public void onBindingDied(ComponentName name) {
            EasyLog.i(TAG, "shareLinkConnection onBindingDied");
            // Runs before the proxy is nulled, because stopPcconnectProcess needs the proxy to
            // stop advertising and scanning.
            stopPcconnectProcess();
            mShareLinkBind.set(false);
            mShareLinkBinding.set(false);
            shareLinkManager = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mShareLinkBind.set(true);
            mShareLinkBinding.set(false);
            // Wraps the binder in the AIDL proxy that the advertising and scan calls in this class
            // use.
            shareLinkManager = IShareLinkManager.Stub.asInterface(service);
            EasyLog.i(TAG, "shareLinkConnection onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            stopPcconnectProcess();
            mShareLinkBind.set(false);
            mShareLinkBinding.set(false);
            shareLinkManager = null;

            EasyLog.i(TAG, "shareLinkConnection onServiceDisconnected");
        }
    };

    private void startShareLinkService() {
        // Posted to the main thread. It returns without starting or binding when Bluetooth is
        // unavailable or off, or when the PC-suite package is absent; the binding flag then stays
        // set until the timeout below clears it.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                BluetoothManager btManager =
                        (BluetoothManager) App.getInstance().getSystemService(Context.BLUETOOTH_SERVICE);
                if (btManager == null || !btManager.getAdapter().isEnabled()) {
                    return;
                }
                if (!PackageUtils.isPackageInstalled(App.getInstance(), "com.vivo.pcsuite")) {
                    return;
                }
                EasyLog.i(TAG, "startShareLinkService");
                Intent service = new Intent(App.getInstance(), ShareLinkService.class);
                service.setAction("com.pcsuite.action");
                String uid = App.getInstance().getDeviceId_2();
                service.putExtra("deviceId", uid);
                // Started as well as bound, so the service can outlive the binding; the deviceId
                // extra carries the value from getDeviceId_2.
                App.getInstance().startService(service);
                App.getInstance().bindService(service, shareLinkConnection, Context.BIND_AUTO_CREATE);
            }
        });
        // Deal binding timeout
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Clears only the in-flight flag, 5000 ms later whether or not the bind finished,
                // so a failed attempt can be retried; mShareLinkBind is left as the callbacks set
                // it.
                mShareLinkBinding.set(false);
            }
        }, 5000L);
    }

    /**
     * Stops the service with a start_reason of 2 and clears the bound flag; the ServiceConnection
     * and the proxy field are left as they are.
     */
    private void stopShareLink() {
        Intent service = new Intent(App.getInstance(), ShareLinkService.class);
        service.setAction("com.pcsuite.action");
        service.putExtra("start_reason", 2);
        App.getInstance().stopService(service);
        mShareLinkBind.set(false);
    }

    /**
     * Returns at once while already bound or while a bind is pending. Otherwise it marks a bind
     * pending, creates the main-thread handler if needed, and posts the start-and-bind work.
     */
    public void bindShareLink() {
        if (mShareLinkBind.get()) {
            return;
        }

        if (mShareLinkBinding.get()) {
            return;
        }

        mShareLinkBinding.set(true);

        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }

        startShareLinkService();
    }

    public boolean isPcSuiteConnect(String action) {
        // True for any of three action strings; TextUtils.equals treats a null action as no match.
        return TextUtils.equals("com.vivo.pcsuite.SERVICE", action)
                || TextUtils.equals("com.vivo.share.CONNECT_PC", action)
                || TextUtils.equals("com.vivo.gamecast.SERVICE", action);
    }

    public boolean isShareLinkBind() {
        return mShareLinkBind.get();
    }

    /**
     * Restarts advertising, stop then startAdvertising(false), only when no advertise lock is
     * held, a proxy is bound and pc-connect advertising is active; remote failures are logged and
     * dropped.
     */
    public void onDeviceNameChanged() {
        try {
            if (!AdvertiseUtils.isAdvertiseLocked() && shareLinkManager != null && isPcConnectAdvertising()) {
                shareLinkManager.stopAdvertising();
                shareLinkManager.startAdvertising(false);
            }
        } catch (Exception e) {
            EasyLog.e(TAG, "onDeviceNameChanged e: " + e);
        }
    }

    /**
     * when pcsuite is foreground or background,this action will receive ,and it can reset Timer,
     */
    public void onPcForegroundChanged(String action, PcForegroundInfo pcForegroundInfo) {
        // Stored before any other check, so the timer task sees the latest foreground state even
        // when Bluetooth is off and the method returns early.
        isForeground = pcForegroundInfo.isForeground();

        if (pcForegroundInfo.isForeground()) {
            if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                return;
            }

            // A foreground PC counts as a sign of life: a running timer only has its window
            // refreshed, otherwise the timer is started, which refreshes the window too. A
            // background event changes nothing but isForeground.
            if (timerRunning) {
                bindShareLinkTime = SystemClock.elapsedRealtime();
            } else {
                get().startPcsuiteLifeTimer();
            }
        }
    }

    /**
     * Needs at least two bytes; the low four bits of byte 1 give the advertise version, e.g. 0x23
     * yields 3.
     */
    public void onPcsuitScanned(byte[] pcsuitWindowsData) {
        EasyLog.i(TAG, "pcsuitwindowsData:" + Arrays.toString(pcsuitWindowsData));
        int version = pcsuitWindowsData[1] & 0x0F;
        AdvertiseUtils.setAdvertiseVersion(version);
        // When bound, the scan refreshes the life window; when not, the timer is started before
        // the bind is requested.
        if (get().isShareLinkBind()) {
            bindShareLinkTime = SystemClock.elapsedRealtime();
            long now = SystemClock.elapsedRealtime();
            // With pc-connect advertising active and unlocked, only the version-change check runs;
            // with it inactive, advertising is started through the proxy.
            if (isPcConnectAdvertising()) {
                if (!AdvertiseUtils.isAdvertiseLocked()) {
                    switchToPcConnectAdvertiseIfNeed();
                }
            } else {
                if (shareLinkManager != null) {
                    // Throttle example: after a start at 100000 ms, a scan at 115000 ms (gap
                    // 15000) is skipped and one at 121000 ms (gap 21000) starts advertising.
                    // mStartTime is updated before the call, so a failing call still counts.
                    if (now - mStartTime > 20 * 1000) {
                        try {
                            mStartTime = now;
                            EasyLog.i(TAG, "startAdvertising onPcsuit.");
                            shareLinkManager.startAdvertising(false);
                        } catch (Exception e) {
                            EasyLog.e(TAG, "onPcsuitScanned: " + e);
                        }
                    }
                }
            }
        } else {
            startPcsuiteLifeTimer();
            bindShareLink();
        }
    }

    /**
     * Inner, non-static task, so on the Timer's own thread it reads the outer bindShareLinkTime,
     * isForeground and heartbeat period.
     */
    class PcsuiteLifeTimerTask extends TimerTask {
        public static final String TAG = "pcSuiteTimerTask";

        @Override
        public void run() {
            checkHeartPacketReceiveTime();
        }

        private void checkHeartPacketReceiveTime() {
            EasyLog.i(TAG, "pcSuite life run!");
            // Times out when silence exceeds 300 s: with bindShareLinkTime at 10000 ms and now at
            // 320000 ms, 310000 > 300000 holds. While the PC is foreground the timeout is only
            // logged and the timer keeps running.
            if (SystemClock.elapsedRealtime() - bindShareLinkTime > PCSUITELIFE_HEARTCHECK_TIME * 1000) {
                EasyLog.i(TAG, "PCSUITELIFE_HEARTCHECK_TIME time out,and Stop pcconnect. isForeground = " + isForeground);
                if (!isForeground) {
                    stopPcsuiteLifeTimer();
                }
            }
        }
    }

    /**
     * Always refreshes the life window first. Scheduling happens at most once per running period,
     * because timerRunning is checked again under mSync so two callers cannot both schedule.
     */
    public void startPcsuiteLifeTimer() {
        bindShareLinkTime = SystemClock.elapsedRealtime();
        EasyLog.i(TAG, "start, timerRunning:" + timerRunning);
        if (timerRunning) {
            EasyLog.i(TAG, "start, ResponseTimer was running；");
        } else {
            synchronized (mSync) {
                if (!timerRunning) {
                    timerRunning = true;
                    try {
                        if (mPcsuiteLifeTimer == null) {
                            mPcsuiteLifeTimer = new Timer();
                        }
                        if (mPcsuiteLifeTimerTask == null) {
                            mPcsuiteLifeTimerTask = new PcsuiteLifeTimerTask();
                        }

                        // First check after 60 ms, then every 300000 ms; that first run sees a
                        // window just refreshed and does not time out.
                        mPcsuiteLifeTimer.schedule(
                                mPcsuiteLifeTimerTask, 60, PCSUITELIFE_HEARTCHECK_TIME * 1000);

                    } catch (Exception e) {
                        EasyLog.i(TAG, "start, ResponseTimer adn timer can not schedule");
                    }
                }
            }
        }
    }


    /**
     * Stops advertising, then scanning, through the proxy; does nothing when unbound, and logs
     * remote exceptions instead of throwing them.
     */
    public void stopPcconnectProcess() {
        try {
            if (shareLinkManager != null) {
                shareLinkManager.stopAdvertising();
                shareLinkManager.stopScan();
            }
        } catch (Exception ex) {
            EasyLog.e(TAG, "stopPcconnectProcess e: " + ex);
        }
    }

    /**
     * Stops advertising and scan on every call, even when no timer runs; the timer teardown under
     * mSync happens only once per running period.
     */
    public void stopPcsuiteLifeTimer() {
        EasyLog.i(TAG, "HeartPacket, stop; timerRunning = " + timerRunning);
        stopPcconnectProcess();
        synchronized (mSync) {
            if (timerRunning) {
                timerRunning = false;
                if (mPcsuiteLifeTimer != null) {
                    // The timer and the task are cancelled and dropped, since neither can be
                    // scheduled again once cancelled; the next start creates fresh ones.
                    mPcsuiteLifeTimer.cancel();
                    mPcsuiteLifeTimer.purge();
                    mPcsuiteLifeTimer = null;
                }

                if (mPcsuiteLifeTimerTask != null) {
                    mPcsuiteLifeTimerTask.cancel();
                    mPcsuiteLifeTimerTask = null;
                }
                bindShareLinkTime = 0L;
            }
        }
    }

    /**
     * Sends an advertise-version change broadcast, limited to this app's package, only when the
     * pcsuite BLE advertise session exists and is available and pc-connect advertising is not
     * active; otherwise it does nothing.
     */
    public void switchToPcConnectAdvertiseIfNeed() {
        EasyLog.d(TAG, "switchToPcConnectAdvertiseIfNeed.. ");
        AdvertiseSessionManager advertiseMgr = App.getInstance().getAdvertiseSessionMgr();
        if (advertiseMgr != null) {
            AdvertiseSession session = advertiseMgr.getSession("com.vivo.pcsuite.SERVICE_BLE");
            if (session != null && session.isAvailable()) {
                if (!isPcConnectAdvertising()) {
                    EasyLog.i(TAG, "send adv version change broadcast.. ");
                    Intent broadcast = new Intent();
                    broadcast.setPackage(App.getInstance().getPackageName());
                    broadcast.setAction("com.vivo.connbase.action.ADV_VERSION_CHANGE");
                    App.getInstance().sendBroadcast(broadcast);
                }
            }
        }
    }
}
