package com.vivo.handoff.connectbase.connect;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;

import app.device.model.ScanListener;
import app.scene.task.OnFailureListener;
import app.scene.task.OnSuccessListener;
import app.log.LogHelper;

import com.vivo.handoff.connectbase.ConnectBaseConstant;
import com.vivo.handoff.connectbase.connect.device.ConnectBaseDeviceControl;
import com.vivo.handoff.connectbase.connect.device.ble.entity.RequestHandOffParams;
import com.vivo.handoff.connectbase.connect.device.wlan.IWlanConnect;
import com.vivo.handoff.connectbase.connect.device.wlan.WlanFoundHelp;

/**
 * Singleton reached through init and getInstance. The constructor is public, so other instances
 * can be created apart from the singleton.
 */
public final class WlanManager implements IWlanManager {
    private static final String TAG = "Wlan_Manager";
    /**
     * ------------------------------实例变量---------------------------------
     */
    private Context mContext;

    /**
     * wlan发现辅助类
     */
    private WlanFoundHelp mWlanFoundHelp;


    /**
     * ------------------------------生命周期------------------------------------
     */

    /**
     * 单例
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile WlanManager sWlanManager;

    /**
     * @param context 上下文
     */
    public WlanManager(Context context) {
        mContext = context;

        // The helper receives both the base service id and the WLAN service id.
        mWlanFoundHelp = new WlanFoundHelp(mContext, ConnectBaseConstant.CONNECT_BASE_SERVICE_ID, ConnectBaseConstant.CONNECT_BASE_WLAN_SERVICE_ID);
    }

    private void debug(final String format, final Object... args) {
        LogHelper.debug(TAG, String.format(format, args));
    }

    /**
     * 初始化上下文
     *
     * @param context 上下文
     */
    public static void init(@NonNull Context context) {
        if (sWlanManager == null) {
            synchronized (WlanManager.class) {
                if (sWlanManager == null) {
                    sWlanManager = new WlanManager(context);
                }
            }
        }
    }

    /**
     * 获取公开 api 入口
     *
     * @return 公开端口
     */
    public static WlanManager getInstance() {
        if (sWlanManager == null) {
            throw new NullPointerException("please call WlanManager.init(Context)");
        }
        return sWlanManager;
    }

    @Override
    public void acceptWlanConnect(ConnectBaseDeviceControl connectBaseDeviceControl, IWlanConnect.WlanConnectCallBack callBack) {
        // A null control is only logged, and no connection is attempted.
        debug("acceptWlanConnect control.isNull:%s", connectBaseDeviceControl == null);
        if (connectBaseDeviceControl != null)
            connectBaseDeviceControl.connectWlan(callBack);
    }

    @Override
    public void refuseWlanConnect(ConnectBaseDeviceControl connectBaseDeviceControl, int refuseCode, String refuseReason) {
        debug("refuseWlanConnect control.isNull:%s refuseCode:%s refuseReason:%s", connectBaseDeviceControl == null, refuseCode, refuseReason);
        // A null control is only logged. The refuse code and reason appear only in the log line.
        if (connectBaseDeviceControl != null)
            connectBaseDeviceControl.disConnectWlan();
    }

    @Override
    public void startBroadcast(RequestHandOffParams handOffParams, IWlanConnect.WlanConnectCallBack callBack) {
        // After release the helper is null, so broadcast and scan calls do nothing.
        debug("startBroadcast mWlanFoundHelp.isNull:%s", mWlanFoundHelp == null);
        if (null != mWlanFoundHelp) {
            mWlanFoundHelp.startBroadCast(handOffParams, callBack);
        }
    }

    @Override
    public void cancelBroadcast() {
        debug("cancelBroadcast mWlanFoundHelp.isNull:%s", mWlanFoundHelp == null);
        if (null != mWlanFoundHelp) {
            mWlanFoundHelp.cancelBroadCast();
        }
    }

    @Override
    public void getDeviceId(OnSuccessListener<String> successListener, OnFailureListener failureListener) {
        // Requires BleManager.init to have run; otherwise BleManager.getInstance throws
        // NullPointerException.
        BleManager.getInstance().getDeviceId(successListener, failureListener);
    }

        @Override
    public void startScan(ScanListener scanListener) {
        debug("startScan mWlanFoundHelp.isNull:%s", mWlanFoundHelp == null);
        if (null != mWlanFoundHelp) {
            mWlanFoundHelp.startScan(scanListener);
        }
    }

    @Override
    public void cancelScan() {
        debug("cancelScan mWlanFoundHelp.isNull:%s", mWlanFoundHelp == null);
        if (null != mWlanFoundHelp) {
            mWlanFoundHelp.cancelScan();
        }
    }

    @Override
    public boolean isScan() {
        // Returns false after release.
        return mWlanFoundHelp != null && mWlanFoundHelp.isScan();
    }

    @Override
    public void release() {
        debug("release--->");
        // The static instance is cleared, so getInstance throws until init runs again.
        if (mWlanFoundHelp != null) {
            mWlanFoundHelp.release();
            mWlanFoundHelp = null;
        }
        mContext = null;
        sWlanManager = null;
    }
}
