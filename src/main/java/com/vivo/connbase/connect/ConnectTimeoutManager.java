/*
 * Runs one 30-second connection watchdog at a time, using AlarmManager exact wake-up alarms that
 * are delivered on a dedicated HandlerThread. startTimeout replaces any pending alarm with a new
 * TimeoutAlarmListener for a (source id, device id) pair, and cancelTimeout cancels the pending
 * alarm. Both methods guard the shared alarmListener field with lock. When the alarm fires, the
 * listener looks up the session. If the session has not reached state 8, it reports a
 * ConnectionResult with code 208 to the session callback and asks the discovery wrapper to
 * disconnect the pair. In every case it then calls the caller's TimeoutListener.
 */
package com.vivo.connbase.connect;

import com.vivo.obvezo.connect.ConnectionResult;
import com.vivo.obvezo.connect.ConnectionSession;
import com.vivo.obvezo.connect.ConnectManager;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;
import android.os.SystemClock;

import app.obvezo.ConnLog;
import com.vivo.connbase.App;
import com.vivo.connbase.util.JsonUtils;
import com.vivo.connbase.discovery.DiscoveryUseCaseWrapper;

public class ConnectTimeoutManager {
    private static final long TIMEOUT_MS = 30_000L;
    private static final String LOG_TAG = "ConnectTimeoutManagerImplTAG";
    private Object lock = new Object();
    private TimeoutAlarmListener alarmListener;
    private AlarmManager alarmManager;
    private ConnectManager connectionManager;
    private DiscoveryUseCaseWrapper dataStore;
    private HandlerThread timeoutThread;
    private Handler handler;

    /**
     * The holder class builds the instance on the first getInstance call. The thread started here
     * keeps running and supplies the Looper on which alarms are delivered.
     */
    private ConnectTimeoutManager() {
        connectionManager = App.getInstance().getConnectionManager();
        dataStore = App.getInstance().getDiscovery();
        timeoutThread = new HandlerThread("timeoutHandlerThread");
        timeoutThread.start();
        handler = new Handler(timeoutThread.getLooper());
    }

    public static ConnectTimeoutManager getInstance() {
        return ConnectTimeoutManager.SingletonHolder.INSTANCE;
    }

    public void cancelTimeout() {
        ConnLog.info(LOG_TAG, "cancelConnectTimeoutObservation, mAlarmListener:" + alarmListener);
        // The unlocked null check is only a fast path. The check is repeated under lock because
        // onAlarm may clear the field at the same time.
        if (alarmListener == null) {
            ConnLog.info(LOG_TAG, "mAlarmListener is null, do nothing.");
            return;
        }
        synchronized (lock) {
            if (alarmListener != null) {
                ConnLog.info(LOG_TAG, "cancel alarmListerner:" + alarmManager + ", sd:" + alarmListener.getSourceId()
                        + ", dd:" + alarmListener.getDeviceId());
                alarmManager.cancel(alarmListener);
                alarmListener = null;
            }
        }
    }

    public void startTimeout(String sourceId, String deviceId, TimeoutListener listener) {
        ConnLog.info(LOG_TAG, "postConnectTimeoutObservation, sd:" + sourceId + ", dd:" + deviceId + ", listener:" + listener);

        // AlarmManager is fetched on the first start. cancelTimeout depends on it, because
        // alarmListener is only ever set after this point.
        if (alarmManager == null) {
            alarmManager = (AlarmManager) App.getInstance().getSystemService(Context.ALARM_SERVICE);
        }

        // Only the newest listener is kept in the field; any earlier pending alarm is cancelled
        // before it is replaced.
        synchronized (lock) {
            if (alarmListener != null) {
                alarmManager.cancel(alarmListener);
            }
            alarmListener = new TimeoutAlarmListener(sourceId, deviceId, listener);
            // 定时器回调在timeoutThread线程上执行
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    TIMEOUT_MS + SystemClock.elapsedRealtime(), "connectTimeout", alarmListener, handler);
        }
    }

    public interface TimeoutListener {
        void onTimeout();
    }

    private static final class SingletonHolder {
        private static final ConnectTimeoutManager INSTANCE = new ConnectTimeoutManager();
    }

    private final class TimeoutAlarmListener implements AlarmManager.OnAlarmListener {
        private final String sourceId;
        private final String deviceId;
        private final TimeoutListener listener;

        TimeoutAlarmListener(String sourceId, String deviceId, TimeoutListener listener) {
            this.sourceId = sourceId;
            this.deviceId = deviceId;
            this.listener = listener;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public String getSourceId() {
            return sourceId;
        }

        @Override
        public void onAlarm() {
            ConnLog.info(LOG_TAG, "onAlarm called for sd:" + getSourceId() + ", dd:" + getDeviceId() + ", this" + this);

            synchronized(lock) {
                // 外部线程设置 null，而此线程使用了变量，存在多线程读/写同一个变量值
                if (alarmListener == this) {
                    alarmListener = null;
                }
            }

            ConnectionSession session = connectionManager.openSession(deviceId, sourceId);
            // A missing session is treated as state 0, so the timeout path still runs and
            // disconnect is still requested.
            int connState = session != null ? session.getConnectionState() : 0;
            ConnLog.info(LOG_TAG, "connect, onComplete  dd= " + deviceId + " sd" + sourceId + ", connState=" + connState);
            // Any state other than 8 counts as not connected in time.
            if (connState != 8) {
                if (session != null) {
                    ConnectionResult result = new ConnectionResult(208);
                    result.setDeviceId(deviceId);
                    result.setServiceId(sourceId);
                    try {
                        session.getConnectCallback().onConnectionResult(deviceId, JsonUtils.toJson(result));
                    } catch (RemoteException e) {
                        ConnLog.error(LOG_TAG, "onComplete time out err.");
                    }
                }
                // Runs even when no session exists, so the discovery side still disconnects the
                // pair.
                dataStore.disconnectSession(sourceId, deviceId);
            }

            // The listener is called whether or not the connection completed.
            if (listener != null) {
                ConnLog.info(LOG_TAG, "call onConnectTimeoutFinished");
                listener.onTimeout();
            }
        }
    }
}
