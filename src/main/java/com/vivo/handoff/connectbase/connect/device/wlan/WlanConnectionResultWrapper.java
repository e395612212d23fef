/*
 * Guards WlanConnectImpl's connection results with a 40-second timeout. startRunnable records the
 * time and posts a main-thread runnable that feeds a status 208 result into the same path as a
 * real one. onConnectionResult forwards a service result only if under 40 seconds have passed
 * since the last start, stop or forward. Both paths cancel the pending runnable and end in
 * handlerOnConnectionResult.
 */
package com.vivo.handoff.connectbase.connect.device.wlan;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import app.connect.EndpointInfo;
import app.log.LogHelper;

import com.vivo.handoff.connectbase.connect.device.IConnectResultListener;

/**
 * WLAN 连接结果wrapper
 */
public class WlanConnectionResultWrapper implements IConnectResultListener {

    private static final String TAG = "WlanConnectionResultWrapper";
    private static final int TIME_OUT_INTERVAL_MILLISECOND = 40 * 1000;
    private static final int TIME_OUT_ERROR_CODE = 208;

    private final Handler mHandler;
    private final String mDeviceId;
    /**
     * Starts at 0, so until startRunnable or stopRunnable runs, timeOut is true and every result
     * is dropped.
     */
    private long mCurrentTime;
    private final WlanConnectImpl mIWlanConnect;
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            EndpointInfo endpointInfo = new EndpointInfo();
            endpointInfo.setStatus(TIME_OUT_ERROR_CODE);
            debug("onConnectionResult is timeOut , so execute runnable");
            handlerConnectionResult(mDeviceId, endpointInfo);
        }
    };

    public WlanConnectionResultWrapper(String deviceId, IWlanConnect mIWlanConnect) {
        this.mDeviceId = deviceId;
        this.mIWlanConnect = (WlanConnectImpl) mIWlanConnect;
        this.mIWlanConnect.setConnectResultLister(this);
        mHandler = new Handler(Looper.getMainLooper());
    }

    private void debug(String log, Object... err) {
        LogHelper.debug(TAG, String.format(log, err));
    }

    private void handlerConnectionResult(@NonNull String deviceId, EndpointInfo connectionResult) {
        debug("handlerConnectionResult: deviceId %s", deviceId);
        // Removing the runnable lets a real result cancel the timeout; removeCallbacks drops every
        // pending post, including repeats from startRunnable.
        mHandler.removeCallbacks(mRunnable);
        mIWlanConnect.handlerOnConnectionResult(deviceId, connectionResult);
    }

    /**
     * Example: started at 10,000 ms, a result at 49,999 ms is forwarded and one at 50,000 ms is
     * dropped.
     */
    private boolean timeOut() {
        debug("timeOut: System.currentTimeMillis() - mCurrentTime %s ", System.currentTimeMillis() - mCurrentTime);
        return System.currentTimeMillis() - mCurrentTime >= TIME_OUT_INTERVAL_MILLISECOND;
    }

    @Override
    public void onConnectionResult(@NonNull String deviceId, EndpointInfo connectionResult) {
        if (!timeOut()) {
            handlerConnectionResult(deviceId, connectionResult);
            // Resetting after forwarding gives the next result its own 40-second window.
            mCurrentTime = System.currentTimeMillis();
        } else {
            debug("onConnectionResult is timeOut , so ignore");
        }
    }

    public void startRunnable() {
        debug("startRunnable....  WlanConnectionResultWrapper %s", this);
        mCurrentTime = System.currentTimeMillis();
        mHandler.postDelayed(mRunnable, TIME_OUT_INTERVAL_MILLISECOND);
    }

    public void stopRunnable() {
        debug("stopRunnable....  WlanConnectionResultWrapper %s", this);
        mCurrentTime = System.currentTimeMillis();
        mHandler.removeCallbacks(mRunnable);
    }
}
