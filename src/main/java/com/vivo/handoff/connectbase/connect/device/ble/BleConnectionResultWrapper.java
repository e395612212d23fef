/*
 * Adds a 40-second deadline to connection results for one BleConnectImpl. startRunnable records
 * the start time and posts a timeout task on the main looper. A real result arriving in time
 * cancels the task and is forwarded to handlerOnConnectionResult. If the task fires first, it
 * forwards a synthetic result with status 208, and results arriving after the deadline are
 * dropped.
 */
package com.vivo.handoff.connectbase.connect.device.ble;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import app.obvezo.LogDelegate;
import app.connect.EndpointInfo;

import com.vivo.handoff.connectbase.connect.device.IConnectResultListener;

/**
 * BLE 连接结果回调包装
 * onConnectionResult 超时未返回时，以超时状态回调连接结果
 */
public class BleConnectionResultWrapper implements IConnectResultListener {
    private static final String TAG = "BleConnectionResultWrapper";
    /**
     * 40 * 1000 = 40000 ms, used both as the delay of the timeout task and as the age after which
     * timeOut() rejects a real result.
     */
    private static final int TIME_OUT_INTERVAL_MILLISECOND = 40 * 1000;
    /**
     * BleConnectImpl counts any status other than 0 or 201 as a failure, so this yields a failed
     * connect.
     */
    private static final int TIME_OUT_ERROR_CODE = 208;

    private final Handler mHandler;
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            EndpointInfo connectionResult = new EndpointInfo();
            connectionResult.setStatus(TIME_OUT_ERROR_CODE);
            debug("onConnectionResult is timeOut , so execute runnable");
            handlerConnectionResult(mDeviceId, connectionResult);
        }
    };
    private final String mDeviceId;
    private final BleConnectImpl mBleConnect;
    /**
     * Epoch ms when the current window began; while it is still 0, timeOut() sees a gap far above
     * 40000 and drops results.
     */
    private long mCurrentTime;

    /**
     * 构造方法
     *
     * @param deviceId id
     * @param bleConnectImpl impl
     */
    public BleConnectionResultWrapper(String deviceId, IBleConnect bleConnectImpl) {
        mDeviceId = deviceId;
        mBleConnect = (BleConnectImpl) bleConnectImpl;
        // Links the two objects: the connect object forwards its results here, and the cast
        // requires a BleConnectImpl.
        mBleConnect.setConnectResultLister(this);
        mHandler = new Handler(Looper.getMainLooper());
    }

    private void debug(String msg, Object... objects) {
        LogDelegate.debug(TAG, String.format(msg, objects));
    }

    private void handlerConnectionResult(@NonNull String deviceId, EndpointInfo connectionResult) {
        debug("handlerConnectionResult: deviceId %s", deviceId);
        // Removing the task first keeps a real result and the timeout from both reaching
        // BleConnectImpl.
        mHandler.removeCallbacks(mRunnable);
        mBleConnect.handlerOnConnectionResult(deviceId, connectionResult);
    }

    private boolean timeOut() {
        debug("timeOut: System.currentTimeMillis() - mCurrentTime %s ", (System.currentTimeMillis() - mCurrentTime));
        // Example: started at t=1000, a result at t=30000 is 29000 ms in and is forwarded; one at
        // t=41000 is exactly 40000 ms in and is dropped.
        return System.currentTimeMillis() - mCurrentTime >= TIME_OUT_INTERVAL_MILLISECOND;
    }

    /**
     * 连接结果
     *
     * @param deviceId id
     * @param connectionResult 结果
     */
    @Override
    public void onConnectionResult(@NonNull String deviceId, EndpointInfo connectionResult) {
        if (!timeOut()) {
            handlerConnectionResult(deviceId, connectionResult);
            // Restarting the window after forwarding gives the next result another 40 seconds.
            mCurrentTime = System.currentTimeMillis();
        } else {
            debug("onConnectionResult is timeOut , so ignore");
        }
    }

    /**
     * 开始runnable
     */
    public void startRunnable() {
        debug("startRunnable....  BleConnectionResultWrapper %s", this);
        mCurrentTime = System.currentTimeMillis();
        mHandler.postDelayed(mRunnable, TIME_OUT_INTERVAL_MILLISECOND);
    }

    /**
     * 停止runnable
     */
    public void stopRunnable() {
        debug("stopRunnable....  BleConnectionResultWrapper %s", this);
        mCurrentTime = System.currentTimeMillis();
        mHandler.removeCallbacks(mRunnable);
    }
}
