/*
 * Serves as the process-wide entry point for BLE handoff: init builds one instance, and
 * getInstance hands it out until release clears it. The constructor creates the account manager
 * and the broadcast connector, then asks the connection client for the device ID without blocking.
 * getDeviceId calls made before that answer arrives are queued and then flushed once. Scan results
 * enter through receiveFoundService and are passed to every registered BleBroadcastListener.
 * release tears all of this down, so init must run again before the next getInstance.
 */
package com.vivo.handoff.connectbase.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.obvezo.LogDelegate;
import app.connect.ConnectionManager;
import app.device.model.ScanInfo;
import app.scene.task.OnFailureListener;
import app.scene.task.OnSuccessListener;

import com.vivo.handoff.connectbase.ConnectBaseConstant;
import com.vivo.handoff.connectbase.connect.account.HandOffAccountManager;
import com.vivo.handoff.connectbase.connect.account.IHandOffAccountManager;
import com.vivo.handoff.connectbase.connect.device.ConnectBaseBroadcast;
import com.vivo.handoff.connectbase.connect.device.ConnectBaseDeviceManager;
import com.vivo.handoff.connectbase.connect.device.ble.BleBroadcastConnectImpl;
import com.vivo.handoff.connectbase.connect.device.ble.IBleConnect;
import com.vivo.handoff.connectbase.connect.device.ble.entity.RequestHandOffParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Most public methods delegate to the broadcast connector, the device carried inside a broadcast,
 * or the account manager.
 */
public class BleManager implements IBleManager {

    private static final String TAG = "TestLaunch_BleManager";
    /**
     * ------------------------------实例变量---------------------------------
     */
    /**
     * 上下文
     */
    private Context mContext;

    /**
     * 设备id
     */
    private String mSourceDeviceId;

    /**
     * handler
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * 蓝牙扫描广播监听
     */
    private final List<BleBroadcastListener> mBleBroadcastListeners = new ArrayList<>();

    /**
     * Success callbacks waiting for the device ID; dispatchOnGetDeviceIdSuccess empties the list
     * after notifying it.
     */
    private final List<OnSuccessListener<String>> mCacheOnSuccessListeners = new ArrayList<>();

    /**
     * Failure callbacks waiting for the device ID; dispatchOnGetDeviceIdFailed empties the list
     * after notifying it.
     */
    private final List<OnFailureListener> mCacheOnFailureListeners = new ArrayList<>();

    /**
     * 接续蓝牙广播连接实体
     */
    private BleBroadcastConnectImpl mBleBroadcastConnect;

    /**
     * 接续账号管理
     */
    private IHandOffAccountManager mHandOffAccountManager;


    /**
     * ------------------------------生命周期------------------------------------
     */

    /**
     * 单例
     */
    private static volatile BleManager sHandOffManager;

    /**
     * @param context 上下文
     */
    private BleManager(Context context) {
        // The singleton is reset before throwing, so a failed init leaves getInstance throwing as
        // well.
        if (context == null) {
            sHandOffManager = null;
            throw new NullPointerException("IBleManager Context is null");
        }
        // Only the application context is kept, so this long-lived singleton does not hold on to
        // the caller's context.
        mContext = context.getApplicationContext();
        mHandOffAccountManager = new HandOffAccountManager(context);

        // 广播
        mBleBroadcastConnect = new BleBroadcastConnectImpl(mContext, ConnectBaseConstant.CONNECT_BASE_SERVICE_ID);

        // 获取deviceId
        ConnectionManager.getConnectionClient(mContext).getDeviceId()
                .addOnSuccessListener(new OnSuccessListener<String>() {
                    @Override
                    public void onSuccess(String deviceId) {
                        // The ID is stored and handed to the broadcast connector before the queued
                        // listeners run, so any getDeviceId call made from inside a listener is
                        // answered at once.
                        mSourceDeviceId = deviceId;
                        mBleBroadcastConnect.setSourceDeviceId(mSourceDeviceId);
                        dispatchOnGetDeviceIdSuccess(mSourceDeviceId);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Only the failure listeners are flushed. mSourceDeviceId stays empty and
                        // this class never asks for the ID again, so later success listeners just
                        // queue.
                        dispatchOnGetDeviceIdFailed(e);
                    }
                });
    }

    private void debug(final String format, final Object... args) {
        // args fill the % placeholders of format through String.format before the text is logged.
        LogDelegate.debug(TAG,String.format(format, args));
    }

    /**
     * 初始化上下文
     *
     * @param context 上下文
     */
    public static void init(@NonNull Context context) {
        // Double-checked locking on the volatile field. A later init call with a different context
        // is ignored while an instance exists.
        if (sHandOffManager == null) {
            synchronized (BleManager.class) {
                if (sHandOffManager == null) {
                    sHandOffManager = new BleManager(context);
                }
            }
        }
    }

    /**
     * 获取公开 api 入口
     *
     * @return 公开端口
     */
    public static IBleManager getInstance() {
        // The volatile field is read once into a local, so the null check and the return see the
        // same instance even if release runs at the same time.
        BleManager instance = sHandOffManager;
        if (instance == null) {
            throw new NullPointerException("please call IBleManager.init(Context)");
        }
        return instance;
    }

    /**
     * --------------------------------内部实现---------------------------------
     */


    /**
     * 接收到蓝牙广播
     *
     * @param info scanInfo
     */
    public synchronized void receiveFoundService(@NonNull ScanInfo info,Context context) {
        // 蓝牙广播信息
        dispatchOnReceiverBleBroadcast(new ConnectBaseBroadcast(info,context));
    }

    /**
     * --------------------------------广播监听---------------------------------
     */

    /**
     * 蓝牙广播监听
     */
    public interface BleBroadcastListener {
        /**
         * 接收到蓝牙广播
         *
         * @param info scanInfo
         */
        void onReceiverBleBroadcast(ConnectBaseBroadcast info);
    }


    /**
     * Each listener runs inside its own try, so one that throws does not stop the rest. Clearing
     * afterwards means each queued listener is called at most once.
     */
    private void dispatchOnGetDeviceIdSuccess(String deviceId) {
        for (OnSuccessListener<String> successListener : mCacheOnSuccessListeners) {
            try {
                successListener.onSuccess(deviceId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mCacheOnSuccessListeners.clear();
    }

    private void dispatchOnGetDeviceIdFailed(Exception exception) {
        for (OnFailureListener failureListener : mCacheOnFailureListeners) {
            try {
                failureListener.onFailure(exception);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mCacheOnFailureListeners.clear();
    }

    /**
     * Unlike the device-ID queues, this list is not cleared, so listeners keep getting every
     * broadcast until they unregister. Null entries are skipped.
     */
    private void dispatchOnReceiverBleBroadcast(ConnectBaseBroadcast connectBaseBroadcast) {
        for (BleBroadcastListener handOffBroadCastListener : mBleBroadcastListeners) {
            if (handOffBroadCastListener != null) {
                try {
                    handOffBroadCastListener.onReceiverBleBroadcast(connectBaseBroadcast);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 接受ble连接
     *
     * @param connectBaseBroadcast 广播接续信息实体类
     * @param callBack             回调
     */
    @Override
    public void acceptBleConnect(@NonNull ConnectBaseBroadcast connectBaseBroadcast,
                                 IBleConnect.ConnectBleCallBack callBack) {
        connectBaseBroadcast.getConnectBaseDevice().connectBle(callBack);
    }

    /**
     * 拒绝ble连接
     *
     * @param connectBaseBroadcast 广播接续信息实体类
     * @param refuseCode           拒绝码
     * @param refuseReason         拒绝原因
     */
    @Override
    public void refuseBleConnect(@NonNull ConnectBaseBroadcast connectBaseBroadcast, int refuseCode, String refuseReason) {
        // Refusing closes both the BLE and the Wi-Fi P2P links of the device that sent the
        // broadcast.
        connectBaseBroadcast.getConnectBaseDevice().disconnectBle();
        connectBaseBroadcast.getConnectBaseDevice().disconnectWiFiP2P();
    }


    @Override
    public void startBleBroadcast(RequestHandOffParams handOffParams, IBleConnect.ConnectBleCallBack callBack) {
        // After release the connector is null, so this becomes a no-op on an instance reference
        // kept from before release.
        if (mBleBroadcastConnect != null) {
            debug("mBleBroadcastConnect.startBleBroadcast");
            mBleBroadcastConnect.startBroadcast(ConnectBaseConstant.CONNECT_TYPE_BLE, handOffParams, callBack);
        }
    }

    @Override
    public void cancelBleBroadcast() {
        if (mBleBroadcastConnect != null) {
            debug("mBleBroadcastConnect.cancelBroadcast");
            mBleBroadcastConnect.cancelBroadcast();
        }
    }

    /**
     * 获取接续业务的账号信息
     *
     * @return  接续账号管理IHandOffAccountManager
     */
    @Override
    public IHandOffAccountManager getHandOffAccountManager() {
        return mHandOffAccountManager;
    }

    /**
     * 注册蓝牙广播监听
     *
     * @param bleBroadcastListener 蓝牙广播监听
     */
    @Override
    public void registerBleBroadcastListener(@NonNull BleBroadcastListener bleBroadcastListener) {
        // The contains check stops a listener added twice from getting each broadcast twice.
        if (!mBleBroadcastListeners.contains(bleBroadcastListener)) {
            mBleBroadcastListeners.add(bleBroadcastListener);
        }
    }

    /**
     * 取消蓝牙广播监听
     *
     * @param bleBroadcastListener 蓝牙广播监听
     */
    @Override
    public void unregisterBleBroadcastListener(@NonNull BleBroadcastListener bleBroadcastListener) {
        mBleBroadcastListeners.remove(bleBroadcastListener);
    }

    /**
     * 获取DeviceId，尚未获取到时缓存监听，获取后统一回调
     */
    @Override
    public void getDeviceId(OnSuccessListener<String> successListener, OnFailureListener failureListener) {
        // The ID is treated as missing when null or empty. For example, a caller that arrives
        // before the constructor's request completes is queued (without duplicates) and called
        // from dispatchOnGetDeviceIdSuccess.
        if (TextUtils.isEmpty(mSourceDeviceId)) {
            if (successListener != null && !mCacheOnSuccessListeners.contains(successListener)) {
                mCacheOnSuccessListeners.add(successListener);
            }
            if (failureListener != null && !mCacheOnFailureListeners.contains(failureListener)) {
                mCacheOnFailureListeners.add(failureListener);
            }
        } else {
            // Once the ID is known, the success listener runs at once on the caller's thread, and
            // the failure listener is neither stored nor called.
            if (successListener != null) {
                successListener.onSuccess(mSourceDeviceId);
            }
        }
    }

    /**
     * The handler posts to the main looper. release drops every pending callback and message on
     * it.
     */
    public Handler getHandler() {
        return mHandler;
    }

    /**
     * 释放资源
     */
    @Override
    public void release() {
        debug("BleManager.release----->");
        // The teardown steps run in the try, so the finally block can still release the connection
        // client and clear the singleton if one of them throws.
        try {
            cancelBleBroadcast();
            mHandler.removeCallbacksAndMessages(null);
            mBleBroadcastListeners.clear();
            ConnectBaseDeviceManager.getInstance().release();
            if (null != mBleBroadcastConnect) {
                mBleBroadcastConnect.release();
                mBleBroadcastConnect = null;
            }
            if (null != mHandOffAccountManager) {
                mHandOffAccountManager.release();
                mHandOffAccountManager = null;
            }
        } finally {
            ConnectionManager.getConnectionClient(mContext).release();
            mContext = null;
            // Clearing the singleton under the class lock matches init, so a later init builds a
            // fresh instance.
            synchronized (BleManager.class) {
                sHandOffManager = null;
            }
        }
    }
}
