package com.vivo.handoff.core.commshare;

import android.content.Context;
import android.content.SharedPreferences;

import com.vivo.cowork.servicemanager.BindDevice;
import com.vivo.handoff.core.capability.DeviceCapability;
import com.vivo.handoff.core.vdfs.VdfsHelper;
import com.vivo.handoff.core.vdfs.VdfsManager;

import java.util.Arrays;
import java.util.List;

/**
 * Communication sharing: a pad uses the network, calls and messages of a bound phone through the
 * cross-device service. It is offered where that service is (see {@link DeviceCapability}); the
 * auto-connect choice is kept in the app's preferences, and having made it marks an existing user.
 */
public final class CommShareManager {
    private static final String PREFS = "comm_share";
    private static final String KEY_AUTO_CONNECT = "vdfs_comm_auto_connect";
    /** The services that make a bound device a comm-share device. */
    private static final List<String> COMM_SHARE_SERVICES =
            Arrays.asList("vdfs_net_share", "vdfs_tel_share", "vdfs_mms_share");
    private static volatile CommShareManager sInstance;
    private final Context mContext;

    private CommShareManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static CommShareManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (CommShareManager.class) {
                if (sInstance == null) {
                    sInstance = new CommShareManager(context);
                }
            }
        }
        return sInstance;
    }

    public boolean isEnabled() {
        return DeviceCapability.getInstance(mContext).isSupported();
    }

    public boolean isAutoConnectEnabled() {
        return prefs().getBoolean(KEY_AUTO_CONNECT, false);
    }

    /**
     * @param byUser the user switched it (not a restore)
     */
    public void setAutoConnect(boolean enable, boolean byUser) {
        prefs().edit().putBoolean(KEY_AUTO_CONNECT, enable).apply();
    }

    /**
     * A user who has set comm share up before (the auto-connect choice is stored).
     */
    public boolean isOldUser() {
        return prefs().contains(KEY_AUTO_CONNECT);
    }

    /**
     * Tells the listener, on the calling thread, which of the bound devices are connected.
     */
    public void checkConnectShare(CommShareCallback.ConnectCheckListener listener) {
        VdfsManager manager = VdfsHelper.getVdfsManager(mContext);
        boolean anyCommShare = false;
        boolean anyHandOff = false;
        for (BindDevice device : manager.getBindDevices()) {
            if (device.getConnectState() == 0) {
                continue;
            }
            anyHandOff = true;
            for (String service : manager.getDeviceServices(device)) {
                if (COMM_SHARE_SERVICES.contains(service)) {
                    anyCommShare = true;
                }
            }
        }
        listener.onConnectCheck(anyCommShare, anyHandOff, !anyHandOff);
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
