/*
 * Sits between the client's connection results and WiFip2pConnectImpl and adds a 40 second
 * timeout. startRunnable records the time and posts a runnable on the main thread. If nothing
 * cancels the runnable, it feeds a result with status 208 into the connection, which treats it as
 * a failure. A real result passes only if less than the interval has elapsed since the last
 * recorded time; passing cancels the runnable and records the time again.
 */
package com.vivo.handoff.connectbase.connect.device.wifip2p;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import app.connect.EndpointInfo;
import app.obvezo.LogDelegate;

import com.vivo.handoff.connectbase.connect.device.IConnectResultListener;

public class Wifip2pConnectionResultWrapper implements IConnectResultListener {

    private static final String TAG = "Wifip2pConnectionResultWrapper";

    /**
     * 40 * 1000 = 40000 ms, used both as the delay for the posted runnable and as the age limit in
     * timeOut.
     */
    private static final int TIME_OUT_INTERVAL_MILLISECOND = 40 * 1000;

    private static final int TIME_OUT_ERROR_CODE = 208;

    private final WiFip2pConnectImpl mWiFip2pConnect;
    private final String mDeviceId;
    private final Handler mHandler;
    /**
     * Starts at 0, so until startRunnable or stopRunnable runs, every result counts as timed out
     * and is dropped. For example, with the time recorded at t, a result at t+39 s passes and one
     * at t+40 s is dropped.
     */
    private long mCurrentTime;
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            EndpointInfo connectionResult = new EndpointInfo();
            connectionResult.setStatus(TIME_OUT_ERROR_CODE);
            debug("onConnectionResult is timeOut , so execute runnable");
            handlerConnectionResult(mDeviceId, connectionResult);
        }
    };

    public Wifip2pConnectionResultWrapper(String deviceId, IWiFip2pConnect wiFip2pConnect) {
        mDeviceId = deviceId;
        // The cast means only a WiFip2pConnectImpl may be passed; registering with it routes its
        // results to this wrapper.
        mWiFip2pConnect = (WiFip2pConnectImpl) wiFip2pConnect;
        mWiFip2pConnect.setConnectResultLister(this);
        // Uses the main looper, so the timeout runnable always runs on the main thread.
        mHandler = new Handler(Looper.getMainLooper());
    }

    private void debug(String message, Object ... args){
        LogDelegate.debug(TAG,String.format(message,args));
    }

    private void handlerConnectionResult(@NonNull String dd, EndpointInfo connectionResult) {
        debug("handlerConnectionResult: deviceId %s",dd);
        mHandler.removeCallbacks(mRunnable);
        mWiFip2pConnect.handlerOnConnectionResult(dd, connectionResult);
    }

    private boolean timeOut() {
        debug("timeOut: System.currentTimeMillis() - mCurrentTime %s ",System.currentTimeMillis() - mCurrentTime);
        return System.currentTimeMillis() - mCurrentTime >= TIME_OUT_INTERVAL_MILLISECOND;
    }

    @Override
    public void onConnectionResult(@NonNull String dd, EndpointInfo connectionResult) {
        if (!timeOut()) {
            handlerConnectionResult(dd, connectionResult);
            mCurrentTime = System.currentTimeMillis();
        } else {
            debug("onConnectionResult is timeOut , so ignore");
        }
    }

    public void startRunnable(){
        debug("startRunnable....  Wifip2pConnectionResultWrapper %s",this);
        mCurrentTime = System.currentTimeMillis();
        mHandler.postDelayed(mRunnable, TIME_OUT_INTERVAL_MILLISECOND);
    }

    public void stopRunnable(){
        debug("stopRunnable....  Wifip2pConnectionResultWrapper %s",this);
        mCurrentTime = System.currentTimeMillis();
        mHandler.removeCallbacks(mRunnable);
    }
}
