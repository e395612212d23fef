/*
 * Tracks screen state, Wi-Fi P2P state and the time of the last BLE send, and uses them to drop
 * idle handoff connections while the screen is off. Screen-off disconnects empty connections and,
 * if a handoff is running, arms an exact alarm. Each time the alarm fires, it disconnects
 * everything if the idle limit has passed with the screen off and P2P off; otherwise it usually
 * re-arms. Screen-on cancels the alarm, and setIsWifiP2POn can disconnect at once when P2P goes
 * off.
 */
package com.vivo.handoff.service;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import device.props.SystemProps;
import app.log.LogHelper;

import com.vivo.handoff.HandoffApplication;
import com.vivo.handoff.linksocket.ConnectManagerUtil;
import com.vivo.handoff.service.agreement.HandOffAgreementAdapterManager;
import com.vivo.handoff.service.agreement.ble.BleHandOffAgreementAdapter;

/**
 * 监听屏幕亮灭屏
 */
public class ScreenOnOffListenerReceiver extends BroadcastReceiver {


    private static final String TAG = "ScreenOnOffListenerReceiver";
    /**
     * Idle limit in milliseconds, 220000 ms or 220 s, used both as the alarm delay and as the
     * minimum gap since the last BLE send.
     */
    public static final long TIMEOUT_3MIN = 220000;
    public static volatile boolean isScreenOn = true;
    public static volatile boolean isWifiP2POn = false;


    /**
     * Fetched when the class loads, so the application instance must exist before any member of
     * this class is first used.
     */
    public static AlarmManager alarmManager =
            (AlarmManager) HandoffApplication.getInstance().getApplicationContext().getSystemService(Context.ALARM_SERVICE);

    /**
     * Wall-clock time of the last BLE send; starting at 0 means an alarm firing before any send
     * treats the idle limit as already passed.
     */
    public static volatile long lastUpdateMill = 0;

    static BroadcastReceiver receiver = new ScreenOnOffListenerReceiver();
    private static final Handler mHandler = new Handler(Looper.getMainLooper());

    public static void startListener(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        context.registerReceiver(receiver, intentFilter);
    }


    public static void stopListener(Context context) {
        context.unregisterReceiver(receiver);
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static void checkTimeout3min() {
        LogHelper.debug(TAG, "checkTimeout3min screenOffDisconnectRunnable start count");
        // Cancelling first restarts the countdown from now instead of keeping an earlier pending
        // alarm; the main-looper handler runs onAlarm on the main thread.
        alarmManager.cancel(onAlarmListener);
        alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + TIMEOUT_3MIN, "disconnectRunnableTimeOut", onAlarmListener, mHandler);
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static void stopCheckTimeout() {
        LogHelper.debug(TAG, "stopCheckTimeout screenOffDisconnectRunnable run");
        alarmManager.cancel(onAlarmListener);
    }


    @TargetApi(Build.VERSION_CODES.N)
    public static AlarmManager.OnAlarmListener onAlarmListener = new AlarmManager.OnAlarmListener() {
        @Override
        public void onAlarm() {
            long currentTime = System.currentTimeMillis();
            LogHelper.debug(TAG, "AlarmManager start: currentTime:" + currentTime + "  lastUpdateTime:" + lastUpdateMill + " isScreenOn:"
                    + isScreenOn + " isWifiP2POn:" + isWifiP2POn);


            // The idle gap uses wall-clock time while the alarm uses elapsed time; a stored send
            // time in the future means the clock moved back, so the stored time is reset to now
            // and the wait restarts.
            if (lastUpdateMill > currentTime) {
                lastUpdateMill = currentTime;
                checkTimeout3min();
            } else if (currentTime - lastUpdateMill >= TIMEOUT_3MIN) {
                // Reached once the limit has passed, e.g. a send 300 s ago gives 300000 >= 220000.
                // With the screen on, the alarm ends here and is not re-armed.
                if (!isScreenOn) {
                    BleHandOffAgreementAdapter adapter = HandOffAgreementAdapterManager.getInstance().getAgreementAdapter(1);
                    if (null == adapter) {
                        LogHelper.debug(TAG, "AlarmManager BleHandOffAgreementAdapter is null");
                        return;
                    } else if (!adapter.isHandoffing()) {
                        return;
                    }

                    // While P2P is on, the connections are kept and checked again one full period
                    // later.
                    if (!isWifiP2POn) {
                        LogHelper.debug(TAG, String.format("AlarmManager isWifiP2POn:%s adapter.disconnectAllConnection", isWifiP2POn));
                        adapter.disconnectAllConnection();
                    } else {
                        LogHelper.debug(TAG, String.format("AlarmManager isWifiP2POn:%s checkTimeout3min", isWifiP2POn));
                        checkTimeout3min();
                    }
                }

            } else {
                // Less than the limit has passed, e.g. 100 s since the last send, and the alarm is
                // re-armed for a full 220000 ms rather than the remaining 120 s.
                LogHelper.debug(TAG, "AlarmManager checkTimeout3min");
                checkTimeout3min();
            }


        }

    };





    public static void updateLastBLESendTime() {
        lastUpdateMill = System.currentTimeMillis();
        LogHelper.debug(TAG, "updateLastBLESendTime " + lastUpdateMill);

    }


    public static void setIsWifiP2POn(boolean isWifiP2POn) {
        LogHelper.debug(TAG, "setIsWifiP2POn: " + isWifiP2POn);
        ScreenOnOffListenerReceiver.isWifiP2POn = isWifiP2POn;

        long current = System.currentTimeMillis();
        // Disconnects at once instead of waiting for the next alarm; unlike the alarm path, this
        // does not check whether a handoff is running.
        boolean needShutdownConnection = !isScreenOn && !isWifiP2POn && (current - lastUpdateMill >= TIMEOUT_3MIN);
        if (needShutdownConnection) {
            BleHandOffAgreementAdapter adapter = HandOffAgreementAdapterManager.getInstance().getAgreementAdapter(1);
            if (null != adapter) {
                LogHelper.debug(TAG, "setIsWifiP2POn BleHandOffAgreementAdapter disconnectAllConnection");
                adapter.disconnectAllConnection();
            } else {
                LogHelper.debug(TAG, "setIsWifiP2POn BleHandOffAgreementAdapter is null");
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        switch (action) {
            case Intent.ACTION_SCREEN_ON:
                isScreenOn = true;
                LogHelper.debug(TAG, "android.intent.action.SCREEN_ON onReceive");
                if (!SystemProps.isPad) {
                    ConnectManagerUtil.startBrocast();
                }
                stopCheckTimeout();
                break;
            case Intent.ACTION_SCREEN_OFF:
                // The flag is set before the adapter work, so an alarm firing later sees the
                // screen as off.
                isScreenOn = false;
                LogHelper.debug(TAG, "android.intent.action.SCREEN_OFF onReceive");
                BleHandOffAgreementAdapter adapter = HandOffAgreementAdapterManager.getInstance().getAgreementAdapter(1);
                if (null != adapter) {
                    LogHelper.debug(TAG, "SCREEN_OFF adapter.disconnectEmptyConnection.");
                    adapter.disconnectEmptyConnection();
                    // The alarm is armed only while a handoff is running; otherwise screen-off
                    // just drops empty connections.
                    if (adapter.isHandoffing()) {
                        checkTimeout3min();
                    }
                } else {
                    LogHelper.debug(TAG, "SCREEN_OFF BleHandOffAgreementAdapter is null.");
                }
                break;
            default:
                break;

        }
    }
}
