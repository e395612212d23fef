/*
 * Connects the device-discovery API to a scan listener and a set of launch callbacks. The first
 * registerListener call from any instance creates one static FoundDeviceApi, adds this instance's
 * launch callbacks to the launch manager, and attaches the listener only on pad devices. Later
 * calls do nothing, from this instance or any other, because the static API is already set.
 */
package com.vivo.handoff.connectbase.scan;

import android.content.Context;

import androidx.annotation.NonNull;

import app.obvezo.LogDelegate;
import device.props.SystemProps;

import com.vivo.aiengine.find.device.sdk.FoundDeviceApi;
import com.vivo.handoff.connectbase.launch.ConnectBaseLaunchManager;
import com.vivo.handoff.connectbase.launch.IConnectBaseLaunch;

import java.util.List;

/**
 * 扫描到设备和服务后逻辑封装
 */
public final class ScanResultHelper {
    private final String TAG = "ScanResultHelper";
    private final Context mContext;
    private final FoundDeviceApi.ScanResultListener mScanResultListener;
    private final List<IConnectBaseLaunch> mIConnectBaseLaunches;
    /**
     * Static, so it is shared by every helper. Only the registerListener call that finds it null
     * does any setup.
     */
    private static FoundDeviceApi sFoundDeviceApi;


    public ScanResultHelper(@NonNull Context context) {
        // Goes through the list-taking constructor, which builds a DefaultScanResultListener (and
        // so initialises BleManager) with no launch callbacks.
        this(context, null);
    }

    public ScanResultHelper(@NonNull Context context, @NonNull FoundDeviceApi.ScanResultListener ResultListener, List<IConnectBaseLaunch> iLaunch) {
        this.mContext = context.getApplicationContext();
        this.mScanResultListener = ResultListener;
        this.mIConnectBaseLaunches = iLaunch;

    }

    public ScanResultHelper(@NonNull Context context, List<IConnectBaseLaunch> iLaunch) {
        this(context, new DefaultScanResultListener(context), iLaunch);
    }

    /**
     * A null list registers nothing. Duplicates across helpers are dropped by addLaunch.
     */
    private void initLaunch() {
        if (mIConnectBaseLaunches != null) {
            for (IConnectBaseLaunch iConnectBaseLaunch : mIConnectBaseLaunches) {
                ConnectBaseLaunchManager.getInstance().addLaunch(iConnectBaseLaunch);
            }
        }

    }


    private void debug(String format, Object... args) {
        LogDelegate.debug(TAG, String.format(format, args));
    }


    public void registerListener() {
        // If two helpers have different launch lists, only the list of the helper that registers
        // first is ever added.
        if (sFoundDeviceApi == null) {
            debug("ScanResultHelper registerListener--->");
            sFoundDeviceApi = FoundDeviceApi.create(mContext);
            initLaunch();
            // On a phone the API is created and the callbacks are registered, but no listener is
            // set, so found-service events never trigger onLaunch through this helper.
            if (SystemProps.isPad) {
                debug("ScanResultHelper mScanResultListener Pad is invoking --->");
                sFoundDeviceApi.setResultListener(mScanResultListener);
            } else {
                debug("ScanResultHelper mScanResultListener Phone not is invoking --->");
            }

        }

    }
}
