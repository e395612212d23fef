/*
 * Runs a bound service that links the phone to a PC. It binds a BLE service and a Wi-Fi P2P
 * service, forwards client calls from its binder stub to them, and turns their observer callbacks
 * into share and connect state changes sent to registered observers. Every connect first asks the
 * P2P service to open Wi-Fi under a 10 s timeout. onWifiEnabled then joins an access point, joins
 * a P2P group owner, or connects over RFCOMM, depending on whether a group MAC and an AP flag were
 * stored. mShareState, mConnectState and the connection fields are shared by the stub, both
 * observers and the main-thread handler, and disconnectInternal resets them together. Bluetooth
 * and Wi-Fi off broadcasts, account changes and the death of the PCSUITE_PACKAGE process feed back
 * into the same state.
 */
package com.vivo.pcsuite.pcconnect;

import android.accounts.Account;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pGroup;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.evmerel.account.base.BBKAccountManager;
import com.evmerel.account.base.OnBBKAccountsUpdateListener;
import com.vivo.pcsuite.pcconnect.dataanalytics.DataAnalytics;
import com.vivo.pcsuite.pcconnect.ble.BluetoothLeObserver;
import com.vivo.pcsuite.pcconnect.ble.BluetoothLeService;
import com.vivo.pcsuite.pcconnect.ble.IBluetoothLe;
import com.vivo.pcsuite.pcconnect.ble.PcSuitePrefs;
import com.vivo.pcsuite.pcconnect.process.ProcessObserverManager;
import com.vivo.pcsuite.pcconnect.wifip2p.IWifiP2p;
import com.vivo.pcsuite.pcconnect.wifip2p.WifiP2pAddressUtil;
import com.vivo.pcsuite.pcconnect.wifip2p.WifiP2pObserver;
import com.vivo.pcsuite.pcconnect.wifip2p.WifiP2pService;
import com.vivo.pcsuite.pcconnect.wifip2p.deputy.DeputyWifiController;

import app.obvezo.ConnLog;
import wifi.connector.WifiConnector;
import wifi.control.WifiApi;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IObserverStateListener so the ShareObservers built in onCreate can report through
 * onObserversEmpty, which stops any scan and disconnects.
 */
public class ShareLinkService extends Service implements ShareObservers.IObserverStateListener {

    private static final String TAG = "pcsuite_" + ShareLinkService.class.getSimpleName();

    /**
     * CODE_ONE is also the NFC value written to mConnectFrom. CODE_TWO_ALT and CODE_THREE are the
     * connectType values for AP and P2P group-owner joins.
     */
    public static final int CODE_ONE = 1;
    public static final int CODE_TWO = 2;
    public static final int CODE_THREE = 3;

    public static final String SHARE_ACTION = "com.pcsuite.action";
    public static final String PCSUITE_PACKAGE = "com.vivo.pcsuite";
    public static final String START_REASON_KEY = "start_reason";

    /**
     * Counted down once in each of the two service connections, so it reaches zero only after both
     * the BLE and the P2P service have connected.
     */
    private final CountDownLatch readyLatch = new CountDownLatch(2);

    private LinkManagerStub mLinkBinder = new LinkManagerStub();
    private String mShortDeviceId;

    private IBluetoothLe mBluetoothLe;

    private String mLocalDeviceId;

    /**
     * open sets OPENING, BLE onSuccess with opCode 1 sets OPENED, and setClosedState sets CLOSED.
     * closeStateBt turns OPENED into CLOSED_BT, which restoreBtState checks to reopen once
     * Bluetooth is back on.
     */
    public enum ShareState {
        NONE,           //初始
        OPENING,        //正在启动服务
        OPENED,         //服务已启动
        CLOSED,         //服务已关闭
        CLOSED_BT       //因蓝牙关闭的关闭
    }

    /**
     * CONNECTING is set by connect, connectbyrfcomm and a PC request. CONNECTED is set only in the
     * P2P observer's onConnected, which the AP path also calls. DISCONNECTED is set by
     * disconnectInternal and onDestroy.
     */
    public enum ConnectState {
        NONE,           //初始
        CONNECTING,     //正在连接
        CONNECTED,      //已连接
        DISCONNECTED    //已断开连接
    }

    public static final int CODE_TWO_ALT = 2;

    /**
     * Values of mConnectFrom. connectRfcomm takes the nfcConnect path only when the value equals
     * CONNECT_FROM_NFC, and resets it to the default afterwards.
     */
    private static final int CONNECT_FROM_NFC = 1;
    private static final int CONNECT_FROM_DEFAULT = 0;

    /**
     * A pair code equal to this marker makes connectbyrfcomm treat the request as NFC-initiated.
     */
    private static final String NFC_MARKER = "nfc123";

    /**
     * Returns true in every case, so isConnecting, isScanning and isConnectedState depend only on
     * mConnectState or mScanning.
     */
    public boolean isShareOpened2() {
        return true;
    }


    public void onEmptyEvent() {
    }

    /**
     * Holds the last splash flag passed to startAdvertising. The account listener restarts
     * advertising with it after reopening BLE under a new user name.
     */
    private boolean mAdvertisingSplash;

    /**
     * 启动扫描定时器
     */
    public void startScanTimer() {
        // Cancels any pending timeout first, so repeated startScan calls leave only one
        // ScanTimeoutTask queued, due mScanTimeoutMs after the latest call.
        removeScanTimer();
        if (mHandler != null) {
            ConnLog.info(TAG, "postScanTimeTask start");
            mScanTimeoutTask = new ScanTimeoutTask(this);
            mHandler.postDelayed(mScanTimeoutTask, mScanTimeoutMs);
        }
    }

    /**
     * 移除扫描定时器
     */
    public void removeScanTimer() {
        if (mHandler != null) {
            ConnLog.info(TAG, "removeScanTimeTask start");
            mHandler.removeCallbacks(mScanTimeoutTask);
            mScanTimeoutTask = null;
        }
    }

    /**
     * Holds the service only weakly, so a timeout still queued on the main looper does not keep a
     * destroyed service reachable. If the service has been collected when it fires, run does
     * nothing.
     */
    private static class ScanTimeoutTask implements Runnable {

        private final WeakReference<ShareLinkService> serviceRef;

        ScanTimeoutTask(ShareLinkService service) {
            this.serviceRef = new WeakReference<>(service);
        }

        @Override
        public void run() {
            ShareLinkService service = serviceRef.get();
            if (service != null) {
                ConnLog.info(TAG, "scan time out ");
                // Performs the same stop-scan and clear-timer pair as the stub's stopScan.
                service.stopScan2();
                service.removeScanTimer();
            }
        }
    }

    /**
     * Binder returned from every onBind. Its methods either forward to mBluetoothLe, which they
     * skip when that is null, or set the connection fields that the Wi-Fi and BLE observers read
     * later.
     */
    private class LinkManagerStub extends IShareLinkManager.Stub {
        @Override
        public void connectSuccess(String shortDeviceId) throws RemoteException {
            // Stores the connected device id. sendIsAuto compares against it before changing the
            // auto-connect preference.
            PcSuitePrefs.saveLinkDeviceId(ShareLinkService.this, shortDeviceId);
            ConnLog.info(TAG, "connectSuccess: dd " + " " + BleUtils.maskSensitive(shortDeviceId));
        }

        @Override
        public String onExOne(String methodName, String jsonParam) throws RemoteException {
            return null;
        }

        @Override
        public String onExTwo(String methodName, byte[] bytes) throws RemoteException {
            return null;
        }

        /**
         * Only marks the share as OPENING and notifies observers. The BLE open itself is issued in
         * bleConnection.onServiceConnected, and its result comes back through onSuccess or
         * onFailure with opCode 1.
         */
        @Override
        public void open(String shortDeviceId, String shortUserId) {
            ConnLog.info(TAG, "Stub.open()");
            mShareState = ShareState.OPENING;
            mLinkObservers.notifyShareStateChanged();
        }

        @Override
        public void startAdvertising(boolean isSplash) throws RemoteException {
            ConnLog.info(TAG, "stopAdvertising  " + mBluetoothLe + "  isSplash:" + isSplash);
            // The flag is saved before the null check, so the account listener can replay it even
            // if BLE was not bound when this was called.
            mAdvertisingSplash = isSplash;
            if (null != mBluetoothLe) {
                mBluetoothLe.startBleAdvertising(isSplash);
            }
        }

        @Override
        public void stopAdvertising() throws RemoteException {
            ConnLog.info(TAG, "stopAdvertising  " + mBluetoothLe);
            if (null != mBluetoothLe) {
                mBluetoothLe.stopBleAdvertising();
            }
        }

        /**
         * Returns false when the BLE service is not bound.
         */
        @Override
        public boolean isDeviceInMatch(String dd) throws RemoteException {
            if (mBluetoothLe != null) {
                return mBluetoothLe.isDeviceInMatch(dd);
            } else {
                ConnLog.warn(TAG, "Bluetooth not initialize");
            }
            return false;
        }

        @Override
        public void close() {
            closeInternal();
        }

        /**
         * Connect to a device found by scan. Band and version come from BLE data for that id, and
         * the pair code is cleared. mGroupMac is set to the device id, so onWifiEnabled takes the
         * AP or P2P branch instead of RFCOMM. mFromPcConnect is true here and false for PC
         * requests, and it is passed on to notifyConnected.
         */
        @Override
        public void connect(final String shortDeviceId) throws RemoteException {
            mConnectState = ConnectState.CONNECTING;
            mLinkObservers.notifyConnectStateChanged();
            mTargetDevice = shortDeviceId;
            mFromPcConnect = true;
            if (mBluetoothLe != null) {
                mBand = mBluetoothLe.getBandById(mTargetDevice);
                mDevVersion = mBluetoothLe.getVersionById(mTargetDevice);
            }
            mPairCode = null;
            mGroupMac = mTargetDevice;
            openWifiBeforeConnect();
        }

        /**
         * Leaves mGroupMac null, so once Wi-Fi is enabled onWifiEnabled calls connectRfcomm with
         * the stored flag, device and pair code. Example: a pairCode equal to NFC_MARKER sets
         * mConnectFrom to CODE_ONE, which has the same value 1 as CONNECT_FROM_NFC, so nfcConnect
         * is used. Any other code, null included, uses the plain BLE connect.
         */
        @Override
        public void connectbyrfcomm(int flag, final String shortDeviceId,String pairCode, int version)
            throws RemoteException {
            ConnLog.info(TAG, "connectbyrfcomm flag: " + flag + ", version: " + version);
            mConnectState = ConnectState.CONNECTING;
            mConnectFlag = flag;
            mLinkObservers.notifyConnectStateChanged();
            mTargetDevice = shortDeviceId;
            if (NFC_MARKER.equals(pairCode)) {
                mConnectFrom = CODE_ONE;
            } else {
                mConnectFrom = CONNECT_FROM_DEFAULT;
            }
            mPairCode = pairCode;

            mDevVersion = version;
            mFromPcConnect = true;
            if (mBluetoothLe != null) {
                mBand = mBluetoothLe.getBandById(mTargetDevice);
            }

            mGroupMac = null;
            openWifiBeforeConnect();
        }

        @Override
        public void sendInfo(String message) throws RemoteException {
            if (mBluetoothLe != null) {
                mBluetoothLe.sendInfo(message);
            }
        }

        /**
         * Maps the client's answer onto a BLE writeResponse. Code 0 writes (0, 0) and then opens
         * Wi-Fi to go on with the PC's request. Code 1 writes (0, 1), code 4 writes (1, 1), and
         * any other code writes (0, code). With BLE unbound, nothing is written and Wi-Fi is not
         * opened.
         */
        @Override
        public void appResponse(final int code) throws RemoteException {
            if (mBluetoothLe != null) {
                if (code == 0) {
                    mBluetoothLe.writeResponse(0, 0, null, null, null);
                    openWifiBeforeConnect();
                } else if (code == 1) {
                    mBluetoothLe.writeResponse(0, 1, null, null, null);
                } else if (code == 4) {
                    mBluetoothLe.writeResponse(1, 1, null, null, null);
                } else {
                    mBluetoothLe.writeResponse(0, code, null, null, null);
                }
            }
        }

        /**
         * A non-null mGroupMac means connect was used or a PC request carried a group MAC, so full
         * local teardown follows. An RFCOMM connect leaves it null and relies on the BLE cancel
         * alone.
         */
        @Override
        public void cancelConnect() throws RemoteException {
            ConnLog.debug(TAG, "cancelConnect");
            if (mBluetoothLe != null) {
                mBluetoothLe.cancelConnect();
            }
            if (mGroupMac != null) {
                disconnectInternal();
            }
        }

        @Override
        public void disconnect() {
            disconnect3();
        }

        @Override
        public void disconnectBle() throws RemoteException {
            if (mBluetoothLe != null) {
                mBluetoothLe.disconnectWithoutState();
            }
        }

        @Override
        public boolean isConnected() {
            return isConnectedState();
        }

        @Override
        public boolean isConnecting() {
            return isShareOpened() && mConnectState == ConnectState.CONNECTING;
        }

        @Override
        public boolean isShareOpened() {
            return isShareOpened2();
        }

        @Override
        public boolean isScanning() {
            return isShareOpened() && mScanning;
        }

        /**
         * Logs every package sharing the caller's uid, for diagnosis only. It then adds the
         * observer and tells BLE that a client has bound.
         */
        @Override
        public void registerLinkObserver(ShareLinkObserver observer) throws RemoteException {
            ConnLog.debug(TAG, "registerLinkObserver");
            PackageManager mPackageManager = getPackageManager();
            String[] packages = mPackageManager.getPackagesForUid(Binder.getCallingUid());
            if (packages != null && packages.length > 0) {
                for (int i = 0; i < packages.length; i++) {
                    ConnLog.debug(TAG, "registerLinkObserver package: " + packages[i]);
                }
            }
            mLinkObservers.add(observer);
            if (mBluetoothLe != null) {
                mBluetoothLe.onClientBind();
            }
        }

        @Override
        public void unregisterLinkObserver(ShareLinkObserver observer) {
            mLinkObservers.remove(observer);
        }

        /**
         * Arms the timeout before starting, so stopScan2 still runs after mScanTimeoutMs even if
         * the scan never reports back.
         */
        @Override
        public void startScan() {
            startScanTimer();
            startScan2();
        }

        @Override
        public void stopScan() {
            ConnLog.info(TAG, "stopScan ");
            stopScan2();
            removeScanTimer();
        }

        /**
         * Returns an empty immutable map rather than null when BLE is unbound, so callers can read
         * the result without a null check.
         */
        @Override
        public Map getDevicesSignal(int rfComm, int flag) throws RemoteException {
            if (mBluetoothLe != null) {
                return mBluetoothLe.getDevicesSignal(rfComm, flag);
            } else {
                ConnLog.warn(TAG, "getDevicesSignal when bluetooth haven't initialized");
                return Collections.emptyMap();
            }
        }

        /**
         * Changes the auto-connect preference only when the id matches the one stored by
         * connectSuccess. TextUtils.equals treats two nulls as equal, so with no stored id a null
         * argument also passes.
         */
        @Override
        public void sendIsAuto(String shortDeviceId, boolean isAuto) throws RemoteException {
            String linkDeviceId = PcSuitePrefs.getLinkDeviceId(ShareLinkService.this);
            ConnLog.info(TAG, "sendIsAuto: dd:" + BleUtils.maskSensitive(shortDeviceId) + " ,lastLinkDevice:" + linkDeviceId + " ,isAuto" + isAuto);
            if (TextUtils.equals(shortDeviceId, linkDeviceId)) {
                PcSuitePrefs.setAutoConnect(ShareLinkService.this, isAuto);
            }
        }
    }

    private int mConnectFrom;
    private String userName;
    private String mTargetDevice;
    private String mPairCode;
    private String mGroupMac;
    /**
     * Main-looper handler. All timeouts, the scan timer, account-update work and the delayed AP
     * disconnect run on it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private IWifiP2p mWifiP2p;
    private String ssid;
    private String ssidPassword;
    /**
     * The 10 000 ms limit shared by the open timeout and the open-before-connect timeout.
     */
    private final int timeoutMs = 10 * 1000;

    /**
     * Runs if it is still queued timeoutMs after setOpenTimeout(true). It tears everything down
     * through closeInternal and reports a failed open. BLE open results with opCode 1 cancel it.
     */
    private Runnable mOpenTimeoutTask = new Runnable() {
        @Override
        public void run() {
            ConnLog.warn(TAG, "No response in " + timeoutMs + " ms, take this as open failure.");
            closeInternal();
            mLinkObservers.notifyOpenResult(false);
        }
    };

    /**
     * removeCallbacks drops every queued post of this runnable, so a single disable clears even
     * duplicate enables.
     */
    private void setOpenTimeout(boolean enable) {
        ConnLog.info(TAG, "enableOpenTimeout: " + enable);
        if (enable) {
            mHandler.postDelayed(mOpenTimeoutTask, timeoutMs);
        } else {
            mHandler.removeCallbacks(mOpenTimeoutTask);
        }
    }

    /**
     * Armed by openWifiBeforeConnect. It is cancelled by onWifiEnabled, by onOpenFailed, or by a
     * throw from open. If it fires, Wi-Fi never came up in time, so the connect is torn down and
     * reported with failure code 5.
     */
    private Runnable mOpenBeforeConnectTimeoutTask = new Runnable() {
        @Override
        public void run() {
            ConnLog.warn(TAG, "open before No response in " + timeoutMs + "ms, take this as open failure.");
            disconnectInternal();
            mLinkObservers.notifyConnectFailed(5);
        }
    };
    /**
     * On connect, registers the BLE observer before calling open with the short device id and the
     * account user name, so the open result reaches mBluetoothLeObserver. A null user name becomes
     * an empty string. On disconnect, only the reference is dropped.
     */
    private ServiceConnection bleConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ConnLog.info(TAG, "Bluetooth service connected");
            mBluetoothLe = IBluetoothLe.Stub.asInterface(service);
            readyLatch.countDown();
            try {
                String userName = BBKAccountManager.getInstance(ShareLinkService.this).getUserName();
                ShareLinkService.this.userName = (userName == null ? "" : userName);
                mBluetoothLe.registerBluetoothLeObserver(mBluetoothLeObserver);
                mBluetoothLe.open(mShortDeviceId, ShareLinkService.this.userName);
            } catch (RemoteException e) {
                ConnLog.info(TAG, "Bluetoothle open failed");
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            ConnLog.error(TAG, "Bluetooth service disconnected");
            mBluetoothLe = null;
        }
    };
    /**
     * Registers mWifiP2pObserver as soon as the binder arrives, so onWifiEnabled and the join
     * callbacks can reach this service. A failed registration is only printed, and the latch is
     * counted down anyway.
     */
    private ServiceConnection wifiP2pConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ConnLog.info(TAG, "WifiP2p service connected");
            mWifiP2p = IWifiP2p.Stub.asInterface(service);
            if (mWifiP2p != null) {
                try {
                    mWifiP2p.registerWifiP2pObserver(mWifiP2pObserver);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            readyLatch.countDown();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            ConnLog.error(TAG, "WifiP2p service disconnected");
            mWifiP2p = null;
        }
    };
    /**
     * Band passed to createGroupForClient, read from BLE for the target device. It is reset to -1
     * after a successful join and on disconnect.
     */
    private int mBand = 0;

    /**
     * Stays -1 until connect or connectbyrfcomm sets it.
     */
    private int mDevVersion = -1;

    private boolean mFromPcConnect = false;
    /**
     * Set by onWifiEnabled and cleared by disconnectInternal. A PC response with state 0 proceeds
     * only while it is true.
     */
    private volatile boolean mWifiEnabled = false;
    private int mConnectFlag;
    private WifiApi mWifiApi;
    private WifiConnector mWifiConnector;
    /**
     * Sent with notifyConnected. connectGroupOwner sets it to CODE_THREE and connectAp sets it to
     * CODE_TWO_ALT (2).
     */
    private int connectType = 3;
    private ScreenStateReceiver mFrequencyManager = new ScreenStateReceiver();
    /**
     * Makes handleStartIntent start the helper services at most once, however many binds arrive.
     */
    private boolean intentHandled = false;

    /**
     * Derives mShortDeviceId from the deviceId extra. A missing or empty extra becomes empty and
     * then falls back to mLocalDeviceId. A value of four or more characters keeps its first four,
     * so "ab12cd" becomes "ab12", and shorter values stay as they are. Other actions leave
     * intentHandled unset, so a later SHARE_ACTION bind can still start the services.
     */
    private void handleStartIntent(Intent intent) {
        if (!intentHandled && intent != null) {
            String action = intent.getAction();
            if (SHARE_ACTION.equals(action)) {
                intentHandled = true;
                String source = intent.getStringExtra("deviceId");
                ConnLog.info(TAG, "dd :" + BleUtils.maskSensitive(source));
                if (TextUtils.isEmpty(source)) {
                    source = "";
                } else if (source.length() >= 4) {
                    source = source.substring(0, 4);
                }
                mShortDeviceId = source;
                if (TextUtils.isEmpty(mShortDeviceId)) {
                    mShortDeviceId = mLocalDeviceId;
                }
                startServices();
            }
        }
    }

    /**
     * Sets mIsConnectingP2p before asking the P2P service to join. If Wi-Fi is switched off during
     * the join, closeStateWifi reports failure 5. onConnected clears the flag.
     */
    private void connectGroupOwner(String ssid, String passwd, String groupMac) throws RemoteException {
        ConnLog.info(TAG, "connectGo ssid = " + ssid);
        connectType = CODE_THREE;
        if (mWifiP2p != null) {
            mIsConnectingP2p = true;
            mWifiP2p.connectGroupOwner(ssid, passwd, groupMac, userName);
        }
    }

    /**
     * Reuses one WifiConnector from mWifiApi across attempts. disconnectInternal later disconnects
     * it and nulls it, so the next attempt fetches a fresh one. With mWifiApi null, the join is
     * only logged as an error.
     */
    private void connectAp(final String ssid, final String passwd, final boolean byRfcomm) {
        ConnLog.info(TAG, "connectAp ssid = " + ssid);
        connectType = CODE_TWO_ALT;
        if (mWifiApi != null) {
            if (mWifiConnector == null) {
                mWifiConnector = mWifiApi.getConnector();
            }
            mWifiConnector.connect(ssid, passwd, true, new WifiConnector.ConnectCallback() {
                @Override
                public void onConnected() {
                    ConnLog.info(TAG, "connectAp onConnected  byRfcomm:"+byRfcomm);
                    WifiManager wifiManager = (WifiManager) getApplicationContext().getApplicationContext().getSystemService(WIFI_SERVICE);
                    try {
                        if (mBluetoothLe != null) {
                            // RFCOMM-driven joins tell BLE directly. BLE-driven ones write
                            // response (0, 2) carrying the phone's local address.
                            if (byRfcomm) {
                                mBluetoothLe.notifyRfCommApConnected();
                            } else {
                                String local = WifiP2pAddressUtil.getLocalAddress(getApplicationContext());
                                ConnLog.info(TAG, "send phone address to pc  p1:" + BleUtils.maskSensitive(local));
                                mBluetoothLe.writeResponse(0, 2, local, null, null);
                            }
                        }
                        if (mWifiP2pObserver != null) {
                            // Feeds the AP result into the P2P observer's onConnected, so state,
                            // session attach and notifyConnected with connectType CODE_TWO_ALT
                            // follow the same path as a P2P join.
                            mWifiP2pObserver.onConnected(WifiP2pAddressUtil.getLocalAddress(wifiManager), false);
                        }
                    } catch (RemoteException e) {
                        ConnLog.error(TAG, "notify onConnected 11 error", e);
                    } catch (Exception e) {
                        ConnLog.error(TAG, "notify onConnected 22 error", e);
                    }
                }

                @Override
                public void onDisconnected() {
                    ConnLog.info(TAG, "connectAp onDisconnected");
                    try {
                        // An AP drop is handled like a P2P disconnect: the session is released,
                        // local teardown runs and observers are told.
                        mWifiP2pObserver.onDisconnected();
                    } catch (RemoteException e) {
                        ConnLog.error(TAG, "notify onDisconnected error", e);
                    }
                }

                @Override
                public void onFailed() {
                    ConnLog.info(TAG, "connectAp onFailed  byRfcomm:"+byRfcomm);
                    try {
                        if (mBluetoothLe != null) {
                            if (byRfcomm) {
                                mBluetoothLe.notityRfCommApConnectFailed();
                            } else {
                                mBluetoothLe.writeResponse(0, 2, null, null, null);
                            }
                            // Both calls run only while BLE is bound. onFailure(3, 11) reports
                            // connect failure code 9 and disconnects; onConnectFailed then reports
                            // code 5 and disconnects again.
                            mBluetoothLeObserver.onFailure(3, 11);
                            mWifiP2pObserver.onConnectFailed();
                        }
                    } catch (RemoteException e) {
                        ConnLog.error(TAG, "notify onFailed error ", e);
                    }
                }
            });
        }else{
            ConnLog.error(TAG, "mWifiApi is null ");
        }
    }


    private void setOpenBeforeConnectTimeout(boolean enable) {
        ConnLog.info(TAG, "enableOpenBeforeConnectTimeout: " + enable);
        if (enable) {
            mHandler.postDelayed(mOpenBeforeConnectTimeoutTask, timeoutMs);
        } else {
            mHandler.removeCallbacks(mOpenBeforeConnectTimeoutTask);
        }
    }

    /**
     * 开启或关闭 improveFrequency 的监听
     */
    private void setFrequencyImproved(boolean enableFlag) {
        if (enableFlag) {
            mFrequencyManager.setListener(new ScreenStateReceiver.ScreenStateListener() {
                @Override
                public void onScreenStateChanged(boolean screenOn) {
                    try {
                        if (mBluetoothLe != null) {
                            mBluetoothLe.improveFrequency(screenOn);
                        }
                    } catch (RemoteException e) {
                        ConnLog.warn(TAG, "Invoke improveFrequency(boolean) failed.", e);
                    }
                }
            });
            mFrequencyManager.updateRegistration(this, true);
        } else {
            mFrequencyManager.setListener(null);
            mFrequencyManager.updateRegistration(this, false);
        }
    }

    /**
     * Tears the radios down through closeAll, then marks the share CLOSED. The connect state is
     * left unchanged.
     */
    private void closeInternal() {
        ConnLog.info(TAG, "closeInternal");
        closeAll();
        setClosedState();
    }

    /**
     * When Bluetooth turns back on after closeStateBt recorded CLOSED_BT, calls the stub's own
     * open, which sets OPENING and notifies. Every other state is ignored.
     */
    private void restoreBtState() {
        ConnLog.debug(TAG , "restore mShareState: " + mShareState);
        if (mShareState == ShareState.CLOSED_BT) {
            mLinkBinder.open(mLocalDeviceId, userName);
        }
    }

    private void setClosedState() {
        ConnLog.debug(TAG, "closeState called");
        mShareState = ShareState.CLOSED;
        mLinkObservers.notifyShareStateChanged();
    }

    /**
     * On Bluetooth off, a connect in progress is failed with code 4. OPENING becomes CLOSED and
     * OPENED becomes CLOSED_BT so restoreBtState can reopen later. NONE, CLOSED and CLOSED_BT stay
     * as they are, and observers are notified in every case.
     */
    private void closeStateBt() {
        ConnLog.debug(TAG, "closeStateBt mConnectState: " + mConnectState);
        if (mConnectState == ConnectState.CONNECTING) {
            mLinkObservers.notifyConnectFailed(4);
        }
        if (mShareState == ShareState.OPENING) {
            mShareState = ShareState.CLOSED;
        } else if (mShareState == ShareState.OPENED) {
            mShareState = ShareState.CLOSED_BT;
        }
        mLinkObservers.notifyShareStateChanged();
    }

    /**
     * Wi-Fi off matters only during a P2P join or an established connection. A join in progress
     * takes precedence and is reported as failure 5. Otherwise the connected session is released
     * and reported as disconnected. Both end in disconnectInternal. A connect still waiting for
     * Wi-Fi or RFCOMM is not touched.
     */
    private void closeStateWifi() {
        ConnLog.debug(TAG, "closeStateWifi mConnectState: " + mConnectState + ", isConnectingP2p: " + mIsConnectingP2p);
        if (mConnectState == ConnectState.CONNECTED || mIsConnectingP2p) {
            if (mIsConnectingP2p) {
                mLinkObservers.notifyConnectFailed(5);
            } else if (mConnectState == ConnectState.CONNECTED) {
                P2pSessionHelper.release();
                ConnLog.error(TAG, "wifi off and disconnect");
                mLinkObservers.notifyDisconnected();
            }
            disconnectInternal();
        }
    }

    /**
     * Runs from onWifiEnabled for a connect with no group MAC. A true result disables the deputy
     * Wi-Fi controller. A false result or an exception reports code 4, and an unbound BLE service
     * reports code 0. mConnectFrom is reset only after nfcConnect returns.
     */
    private void connectRfcomm() {
        ConnLog.debug(TAG, "connectRfcomm 11 mConnectFrom: " + mConnectFrom);
        if (mBluetoothLe != null) {
            ConnLog.debug(TAG, "connectRfcomm 22 ");
            try {
                boolean connected = false;
                if (mConnectFrom == CONNECT_FROM_NFC) {
                    connected = mBluetoothLe.nfcConnect(mTargetDevice, mPairCode);
                    mConnectFrom = CONNECT_FROM_DEFAULT;
                } else {
                    ConnLog.debug(TAG, "connectRfcomm mFlag: " + mConnectFlag + ", dd: " + BleUtils.maskSensitive(mTargetDevice));
                    connected = mBluetoothLe.connect(mConnectFlag, mTargetDevice, mPairCode);
                }
                if (connected) {
                    DeputyWifiController.disable(this);
                } else {
                    mLinkObservers.notifyConnectFailed(4);
                }
            } catch (Exception e) {
                ConnLog.error(TAG, "Connect devices failed", e);
                // Connect failed: Notify user.
                mLinkObservers.notifyConnectFailed(4);
            }
        } else {
            ConnLog.error(TAG, "Connect invoked before init.");
            mLinkObservers.notifyConnectFailed(0);
        }
    }

    private void createGo() throws RemoteException {
        ConnLog.info(TAG, "createGo mBand = " + mBand);
        if (mWifiP2p != null) {
            mWifiP2p.createGroupForClient(1, mBand);
        }
    }

    /**
     * The first callback is skipped through isInit, so only later account changes act. On the main
     * thread, those stop advertising, reopen BLE with the new user name (empty if there is none)
     * and restart advertising with the last splash flag.
     */
    private OnBBKAccountsUpdateListener accountsListener = new OnBBKAccountsUpdateListener() {
        boolean isInit = true;
        @Override
        public void onAccountsUpdated(Account[] accounts) {
            ConnLog.info(TAG, "onAccountsUpdated, accounts=" + Arrays.toString(accounts) + ",isInit:"+isInit);
            if (isInit) {
                isInit = false;
                return;
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != mBluetoothLe) {
                        try {
                            mBluetoothLe.stopBleAdvertising();
                            String userName = BBKAccountManager.getInstance(ShareLinkService.this).getUserName();
                            ShareLinkService.this.userName = (userName == null ? "" : userName);
                            mBluetoothLe.open(mShortDeviceId, ShareLinkService.this.userName);
                            mBluetoothLe.startBleAdvertising(mAdvertisingSplash);
                        } catch (RemoteException e) {
                            ConnLog.info(TAG, "onAccountsUpdated startBleAdvertising:" + e.getMessage());
                        }
                    }
                }
            });
        }
    };

    /**
     * Created in onCreate with this service as its state listener, which runs before any bind
     * reaches the stub.
     */
    private ShareObservers mLinkObservers;

    private void registerAccountsListener() {
        BBKAccountManager.getInstance(this).registBBKAccountsUpdateListener(accountsListener);
    }

    @Override
    public void onObserversEmpty() {
        ConnLog.info(TAG, "bind observer empty");
        stopScanAndDisconnect();
    }

    private boolean isConnectedState() {
        return isShareOpened2() && mConnectState == ConnectState.CONNECTED;
    }

    /**
     * Used when the last observer goes away and on unbind. It stops a running scan and always
     * disconnects, which also marks the share CLOSED.
     */
    private void stopScanAndDisconnect() {
        if (mScanning) {
            stopScan2();
        }
        disconnect3();
    }

    /**
     * First step of every connect: arms the 10 s timeout, then asks the P2P service to open Wi-Fi.
     * The answer arrives as onWifiEnabled or onOpenFailed. With mWifiP2p unbound, nothing is
     * opened, and only the timeout ends the attempt, with failure code 5.
     */
    private void openWifiBeforeConnect() {
        ConnLog.debug(TAG, "openWifiBeforeConnect");
        setOpenBeforeConnectTimeout(true);
        try {
            if (mWifiP2p != null) {
                mWifiP2p.open();
            }
        } catch (Exception e) {
            ConnLog.error(TAG, "initBeforeConnect failed", e);
            setOpenBeforeConnectTimeout(false);
            mLinkObservers.notifyConnectFailed(5);
        }
    }

    private WifiP2pObserver mWifiP2pObserver = new WifiP2pObserver.Stub() {
        private final String logTag = "pcsuite_" + TAG + "-P2pObserver";

        @Override
        public void onWifiEnabled() {
            ConnLog.debug(logTag, "onWifiEnabled");
            mLinkObservers.notifyWifiEnabled();
            setOpenBeforeConnectTimeout(false);
            mWifiEnabled = true;
            if (!TextUtils.isEmpty(mGroupMac)) {
                if (connectByAp) {
                    ConnLog.info(logTag, "start connect ap mSSID: " + ssid);
                    connectAp(ssid, ssidPassword, false);
                } else {
                    try {
                        ConnLog.info(logTag, "start init p2p");
                        mWifiP2p.initP2P();
                    } catch (RemoteException e) {
                        ConnLog.error(logTag, "error initP2P", e);
                    }
                }
            } else {
                ConnLog.debug(logTag, "onOpenSuccess: mGroupMac isEmpty");
                connectRfcomm();
            }
        }

        @Override
        public void onAcceptFailed() {
            ConnLog.warn(logTag, "onAcceptFailed");
            disconnectInternal();
            mLinkObservers.notifyConnectFailed(5);
        }

        // P2P accept, connect and open failures are reported as code 5 and the timeout as code 7,
        // each after a full disconnectInternal.
        @Override
        public void onConnectFailed() {
            ConnLog.warn(logTag, "onConnectFailed");
            disconnectInternal();
            mLinkObservers.notifyConnectFailed(5);

        }

        @Override
        public void onConnectTimeout() {
            ConnLog.warn(logTag, "onConnectTimeout");
            disconnectInternal();
            mLinkObservers.notifyConnectFailed(7);

        }

        // The pre-connect timeout is cancelled here too, so it cannot report a second failure for
        // the same attempt.
        @Override
        public void onOpenFailed() {
            ConnLog.debug(logTag, "onOpenFailed");
            disconnectInternal();
            setOpenBeforeConnectTimeout(false);
            mLinkObservers.notifyConnectFailed(5);
        }

        @Override
        public void onDisconnected() {
            ConnLog.warn(logTag, "onDisconnected");
            ConnLog.error(logTag , "p2p disconnect and disconnect");
            P2pSessionHelper.release();
            disconnectInternal();
            mLinkObservers.notifyDisconnected();
        }

        @Override
        public void onDeviceChanged(String deviceMac) throws RemoteException {
            ConnLog.debug(logTag, "onDeviceChanged");
            mBluetoothLe.setP2pDeviceMac(deviceMac);
        }

        @Override
        public void onGroupCreated(WifiP2pGroup group) throws RemoteException {
            ConnLog.debug(logTag, "onGroupCreated: Group owner");
        }

        // Reached after initP2P. It joins using the SSID, password and group MAC stored by request
        // or response.
        @Override
        public void onOpenSuccess(String connectInfo) throws RemoteException {
            ConnLog.debug(logTag, "onP2pOpenSuccess");
            connectGroupOwner(ssid, ssidPassword, mGroupMac);
        }

        @Override
        public void onOpenWifi() {
            ConnLog.debug(logTag, "onOpenWifi");
            mLinkObservers.notifyOpenWifi();
        }

        // Success path for both P2P and AP joins. It attaches the session, clears the join flag,
        // marks CONNECTED, tells BLE the connect is done, and notifies observers with the owner
        // flag, mFromPcConnect and connectType. Target, band and credentials are cleared
        // afterwards, but mGroupMac and mWifiEnabled stay set until disconnectInternal.
        @Override
        public void onConnected(String coonectInfo, boolean isOwner) throws RemoteException {
            ConnLog.debug(logTag, "onConnect: ga=" + BleUtils.maskSensitive(coonectInfo) + ", isOwner=" + isOwner);
            P2pSessionHelper.attach(ShareLinkService.this);
            mIsConnectingP2p = false;
            mConnectState = ConnectState.CONNECTED;
            mLinkObservers.notifyConnectStateChanged();
            if (mBluetoothLe != null) {
                mBluetoothLe.connectDone();
            }
            if (isOwner) {
                ConnLog.debug(logTag, "notifyConnected isOwner = true");
                mLinkObservers.notifyConnected(coonectInfo, true, mFromPcConnect, connectType);
            } else {
                ConnLog.debug(logTag, "notifyConnected isOwner = false");
                mLinkObservers.notifyConnected(coonectInfo, false, mFromPcConnect, connectType);
            }

            mTargetDevice = null;
            mBand = -1;
            ssid = null;
            ssidPassword = null;
            ConnLog.debug(logTag, "onConnected");
        }
    };

    private BluetoothLeObserver mBluetoothLeObserver = new BluetoothLeObserver.Stub() {
        private final String logTag = "pcsuite_" + TAG + "-BleObserver";

        @Override
        public void onDeviceLost(ConnectInfo device) {
            mLinkObservers.notifyDeviceLost(device);
        }

        @Override
        public void onDeviceMatch(ConnectInfo device) throws RemoteException {
            if (mLinkObservers == null) {
                ConnLog.debug(logTag, "onDeviceMatch mObservers == null");
            }
            mLinkObservers.notifyDeviceMatch(device);
        }

        // opCode 1 is the BLE open result: it cancels the open timeout, reports success, and marks
        // the share OPENED. opCode 4 forwards a JSON message with action 1 to observers. Other
        // codes are only logged.
        @Override
        public void onSuccess(int opCode) {
            ConnLog.info(logTag, "onSuccess: " + opCode);
            if (opCode == 1) {
                setOpenTimeout(false);
                if(PhoneUtils2.isSamsung()) {
                    setFrequencyImproved(true);
                }
                mLinkObservers.notifyOpenResult(true);
                mShareState = ShareState.OPENED;
                mLinkObservers.notifyShareStateChanged();
            } else if (opCode == 4) {
                JSONObject info = new JSONObject();
                try {
                    info.put("action", 1);
                } catch (JSONException e) {
                    ConnLog.error(logTag, "onSuccess " + e);
                }
                mLinkObservers.notifyReceiverSendInfo(info.toString());
            }
        }

        // Translates BLE failures. opCode 1 closes and reports a failed open. opCode 2 stops
        // scanning and reports a failed scan. opCodes 3, 5 and 6 map errorCode to a client failure
        // code, then disconnect. opCode 4 disconnects without a report. Example: errorCode 11 from
        // connectAp becomes notifyConnectFailed(9), and an unlisted errorCode such as 0 becomes 4.
        @Override
        public void onFailure(int operationCode, int errorCode) {
            ConnLog.info(logTag, "onFailure operationCode: " + operationCode + ", errorCode: " + errorCode);
            switch (operationCode) {
                case 1: // 打开失败
                    closeInternal();
                    setOpenTimeout(false);
                    mLinkObservers.notifyOpenResult(false);
                    break;
                case 2: // 扫描失败
                    stopScan2();
                    mLinkObservers.notifyScanResult(false);
                    break;
                case 3:
                case 5:
                case 6: // 连接失败，按 errorCode 转换后通知
                    if (errorCode == 6) {
                        mLinkObservers.notifyConnectFailed(2);
                    } else if (errorCode == 5) {
                        mLinkObservers.notifyConnectFailed(1);
                    } else if (errorCode == 7) {
                        mLinkObservers.notifyConnectFailed(3);
                    } else if (errorCode == 8) {
                        mLinkObservers.notifyConnectFailed(6);
                    } else if (errorCode == 10) {
                        mLinkObservers.notifyConnectFailed(8);
                    } else if (errorCode == 11) {
                        mLinkObservers.notifyConnectFailed(9);
                    } else {
                        mLinkObservers.notifyConnectFailed(4);
                    }
                    disconnectInternal();
                    break;
                case 4:
                    disconnectInternal();
                    break;
                default:
                    break;
            }

        }

        // Forwards the text unchanged, then parses it. A JSON object whose action is 0
        // disconnects. Text that is not JSON, or that has no integer action, is only printed.
        @Override
        public void receiverSendInfo(String info) {
            if (mLinkObservers != null) {
                mLinkObservers.notifyReceiverSendInfo(info);
            } else {
                ConnLog.info(logTag, "receiverSendInfo observer is null");
            }
            try {
                if (new JSONObject(info).getInt("action") == 0) {
                    disconnectInternal();
                }
            } catch (JSONException e) {
                //非指定json不处理
                e.printStackTrace();
            }
        }

        // A connect started by the PC. It stores SSID, password, group MAC and the AP flag for
        // onWifiEnabled, marks CONNECTING, and sets mFromPcConnect to false. Wi-Fi is not opened
        // here; that happens when the client answers through appResponse(0).
        @Override
        public void request(String srcDd, String type, String phoneName, String ssId, String passwd,
                            String goMac, boolean isAP, String dHex) throws RemoteException {
            ConnLog.debug(logTag, "request isConnectingP2p: " + mIsConnectingP2p + ", mConnectState: " + mConnectState + ", ssid: " + ssId);
            ConnLog.info(logTag, "request from pc start");
            mConnectState = ConnectState.CONNECTING;
            mLinkObservers.notifyConnectStateChanged();
            mFromPcConnect = false;
            ssid = ssId;
            ssidPassword = passwd;
            mGroupMac = goMac;
            connectByAp = isAP;
        }

        // The PC's answer to a phone-side connect. State 0 continues only while Wi-Fi is enabled:
        // an AP answer joins with byRfcomm true, and otherwise the credentials are stored and P2P
        // is initialised. State 1 reports failure 3 and disconnects. Other states, and state 0
        // with Wi-Fi off, are only logged.
        @Override
        public void response(int errorCode, int stateCode, String ssid, String passwd, String goMac, boolean isAP) throws RemoteException {
            ConnLog.info(logTag, "response ssid: " + ssid + ", groupMac: " + goMac + ", state: " + errorCode + ", code: " + stateCode);
            if (0 == stateCode) {// pc accept
                if (mWifiEnabled) {
                    if(isAP){ // pc ap

                        ConnLog.info(logTag, "response ssid: " + ssid);
                        connectAp(ssid, passwd, true);

                    } else {
                        ShareLinkService.this.ssid = ssid;
                        ShareLinkService.this.ssidPassword = passwd;
                        mGroupMac = goMac;
                        mWifiP2p.initP2P();
                    }
                } else {
                    ConnLog.error(logTag ,"wifi is no opened");
                }
            } else if (1 == stateCode) {//pc refuse
                ConnLog.error(logTag ,"remote device refuse");
                mLinkObservers.notifyConnectFailed(3);
                disconnectInternal();
            }
        }

        @Override
        public void requestResult(String groupMac, String phoneId, String deviceMac) throws RemoteException {
            ConnLog.debug(logTag, "requestResult");
            if (mLinkObservers != null) {
                ConnLog.debug(logTag, "requestResult 11");
                mLinkObservers.notifyRequestResult(groupMac, phoneId, deviceMac);
            }
        }
    };
    /**
     * mIsConnectingP2p is true only from connectGroupOwner until onConnected or
     * disconnectInternal. closeStateWifi uses it to tell a join in progress from an established
     * link.
     */
    private volatile boolean mIsConnectingP2p = false;
    private volatile ShareState mShareState = ShareState.NONE;
    private volatile ConnectState mConnectState = ConnectState.NONE;

    private volatile boolean mScanning = false;
    private ScanTimeoutTask mScanTimeoutTask;
    /**
     * 300 × 1000 = 300 000 ms, so an unattended scan stops after five minutes.
     */
    private int mScanTimeoutMs = 300 * 1000;

    /**
     * Set only by a PC request, and read by onWifiEnabled to choose between the AP join and P2P.
     */
    private boolean connectByAp;

    private void startWifiP2pService() {
        ConnLog.info(TAG, "start WifiP2p service");
        Intent intent = new Intent();
        intent.setClass(this, WifiP2pService.class);
        bindService(intent, wifiP2pConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 蓝牙和wifi广播
     * */
    private static class StateReceiver extends BroadcastReceiver {
        /**
         * Weak reference, as in ScanTimeoutTask, so the registered receiver does not keep the
         * service reachable. Broadcasts that arrive after the service is collected are dropped.
         */
        private final WeakReference<ShareLinkService> serviceRef;
        private StateReceiver(ShareLinkService service) {
            this.serviceRef = new WeakReference<>(service);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            ConnLog.debug(TAG, "LinkBroadCastReceiver action: " + action);
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                handleWifiState(intent);
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                handleBtState(intent);
            }
        }
        /**
         * Acts only on WIFI_STATE_DISABLED. A missing extra defaults to 0, which is not DISABLED,
         * so it is ignored.
         */
        private void handleWifiState(Intent intent) {
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                ShareLinkService service = serviceRef.get();
                if (service != null) {
                    service.closeStateWifi();
                }
            }
        }

        /**
         * STATE_ON reopens a share closed by Bluetooth and STATE_OFF closes it. The turning-on and
         * turning-off states are ignored.
         */
        private void handleBtState(Intent intent) {
            ShareLinkService service = serviceRef.get();
            if (service != null) {
                int btState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                ConnLog.debug(TAG, "LinkBroadCastReceiver handleBtChanged btState: " + btState);

                if (BluetoothAdapter.STATE_ON == btState) {
                    service.restoreBtState();
                } else if (BluetoothAdapter.STATE_OFF == btState) {
                    service.closeStateBt();
                }
            }
        }
    }

    private volatile boolean receiverRegistered = false;
    private StateReceiver btWifiReceiver = null;

    /**
     * Sets the flag before registering, so unregisterBtWifiReceiver removes this receiver at most
     * once.
     */
    private void registerBtWifiReceiver() {
        receiverRegistered = true;
        btWifiReceiver = new StateReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(btWifiReceiver, filter);
    }

    /**
     * Any exception from unregisterReceiver is ignored, so onDestroy goes on with the rest of its
     * cleanup.
     */
    private void unregisterBtWifiReceiver() {
        if (!receiverRegistered) {
            return;
        }
        receiverRegistered = false;
        try {
            if (null != btWifiReceiver) {
                unregisterReceiver(btWifiReceiver);
            }
        } catch (Exception e) {
        }
    }


    /**
     * Resets row _id 0 of the connect_state table to disconnected, with an empty name and both
     * flags at 0. If the update throws, it posts a start of the PCSUITE_PACKAGE process after 1 s.
     * After 3 s it inserts the same row with _id 0, so the table ends up holding a disconnected
     * state.
     */
    private void restoreConnectState() {
        ConnLog.info(TAG, "restoreConnectState start");
        final ContentResolver resolver = getContentResolver();
        ContentValues values = new ContentValues();
        values.put("device_name", "");
        values.put("connected", 0);
        values.put("connected_type", 0);
        try {
            int count = resolver.update(Uri.withAppendedPath(Uri.parse("content://com.vivo.pcsuite"), "connect_state"), values, "_id = ? ", new String[]{"0"});
            ConnLog.info(TAG, "restoreConnectState update result: " + count);
        } catch (Exception e) {
            ConnLog.error(TAG, "restoreConnectState error: " + e.getMessage());
            /*
             * 延迟1s启动 pcsuite 进程
             */
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    Intent startUsb = new Intent("com.vivo.pcsuite.PROCESS_INVOKE");
                    startUsb.setPackage(PCSUITE_PACKAGE);
                    try {
                        // From API 26 on, a service started from the background has to be started
                        // with startForegroundService.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startForegroundService(startUsb);
                        } else {
                            startService(startUsb);
                        }
                    } catch (Exception err) {
                        ConnLog.error(TAG, "restoreConnectState error3: " + err.getMessage());
                    }

                }
            }, 1000);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        ContentValues values = new ContentValues();
                        values.put("_id", 0);
                        values.put("device_name", "");
                        values.put("connected", 0);
                        values.put("connected_type", 0);
                        Uri uri = resolver.insert(Uri.withAppendedPath(Uri.parse("content://com.vivo.pcsuite"), "connect_state"), values);
                        ConnLog.info(TAG, "restoreConnectState update result2: " + uri);
                    } catch (Exception err) {
                        ConnLog.error(TAG, "restoreConnectState error2: " + err.getMessage());
                    }
                }
            }, 3000);
        }
    }

    private void startBluetoothLeService() {
        ConnLog.info(TAG, "start BluetoothLe service");
        Intent intent = new Intent();
        intent.setClass(this, BluetoothLeService.class);
        bindService(intent, bleConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Binds BLE, then P2P, then listens for radio and account changes. The binds complete
     * asynchronously, so the BLE open happens later, in bleConnection.
     */
    private void startServices() {
        startBluetoothLeService();
        startWifiP2pService();
        registerBtWifiReceiver();
        registerAccountsListener();
    }

    /**
     * Every bind gets the same stub, whatever its intent. Only the first SHARE_ACTION intent
     * starts the helper services.
     */
    @Override
    public IBinder onBind(Intent intent) {
        ConnLog.error(TAG, "main process onBind");
        handleStartIntent(intent);
        return mLinkBinder;
    }

    /**
     * Sets up the local id, analytics, WifiApi, the PCSUITE_PACKAGE process-death watch and the
     * observer set before any bind can arrive.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        ConnLog.debug(TAG, "onCreate");
        mLocalDeviceId = PcSuitePrefs.getOrCreateUniqueId(this);
        DataAnalytics.getInstance().init(getApplication(), "A648", false, mLocalDeviceId);
        mWifiApi = new WifiApi(this);
        ProcessObserverManager.getInstance().registerObserver(processDeathListener, 13, new String[]{PCSUITE_PACKAGE});
        mLinkObservers = new ShareObservers(this);
    }

    /**
     * Closes the radios and sets both states directly, without notifying, then clears observers
     * and unregisters everything. Unbind errors, such as for a connection that was never bound,
     * are ignored. Finally the service kills its own process.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ConnLog.info(TAG, "onDestroy!");
        closeAll();
        mConnectState = ConnectState.DISCONNECTED;
        mShareState = ShareState.CLOSED;
        mLinkObservers.clear();
        unregisterBtWifiReceiver();
        removeScanTimer();
        if (null != accountsListener) {
            BBKAccountManager.getInstance(this).unRegistBBKAccountsUpdateListener(accountsListener);
            accountsListener = null;
        }

        try {
            unbindService(bleConnection);
        } catch (Exception e) {

        }
        try {
            unbindService(wifiP2pConnection);
        } catch (Exception e) {

        }
        ProcessObserverManager.getInstance().unregisterObserver(processDeathListener);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Runs once all clients have unbound. It returns the default, false, so a later bind goes
     * through onBind again rather than onRebind.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        ConnLog.info(TAG, "main process onUnbind");
        stopScanAndDisconnect();
        return super.onUnbind(intent);
    }

    /**
     * Releases the P2P session, stops screen-state listening, closes P2P, stops the BLE scan and
     * disconnects, then re-enables the deputy Wi-Fi controller. An exception skips the remaining
     * steps in the try.
     */
    public void closeAll() {
        ConnLog.info(TAG, "Closing...");
        P2pSessionHelper.release();
        try {
            setFrequencyImproved(false);
            if (mWifiP2p != null) {
                mWifiP2p.close();
            }
            if (mBluetoothLe != null) {
                mBluetoothLe.stopScan();
                mBluetoothLe.disconnect();
            }
            DeputyWifiController.enable(this);
        } catch (Exception e) {
            ConnLog.error(TAG, "close failed", e);
        }
    }

    public void disconnect3() {
        ConnLog.info(TAG, "disconnect");
        disconnectInternal();
    }

    /**
     * Full teardown used by cancel, failures, timeouts and Wi-Fi off. It marks the share CLOSED
     * and clears every connection field before the radio calls, so an exception in those calls
     * still leaves the fields reset. The AP disconnect is posted 500 ms later and nulls
     * mWifiConnector.
     */
    public void disconnectInternal() {
        ConnLog.info(TAG, "disconnectInternal");
        setClosedState();
        mIsConnectingP2p = false;
        mTargetDevice = null;
        mBand = -1;
        ssid = null;
        ssidPassword = null;
        mGroupMac = null;
        mWifiEnabled = false;
        mPairCode = null;
        mConnectState = ConnectState.DISCONNECTED;
        mLinkObservers.notifyConnectStateChanged();
        try {
            DeputyWifiController.enable(this);
            if (mBluetoothLe != null) {
                mBluetoothLe.disconnect();
            }
            if (mWifiP2p != null) {
                mWifiP2p.close();
            }
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ConnLog.info(TAG, "disconnect 11");
                    if (mWifiConnector != null) {
                        mWifiConnector.disconnect2(false, new WifiApi.ToggleCallback() {
                            @Override
                            public void onResult(boolean success) {
                                ConnLog.info(TAG, "disconnect AP: " + success);
                            }
                        });
                        mWifiConnector = null;
                    }
                }
            },500);
            ConnLog.info(TAG, "disconnect 22");
        } catch (Exception e) {
            ConnLog.warn(TAG, "Disconnect failed.", e);
        }
    }

    /**
     * 开始搜索leDevice
     */
    public void startScan2() {
        // mScanning is set before the call and rolled back if it throws. With BLE unbound, nothing
        // changes.
        if (mBluetoothLe != null) {
            mScanning = true;
            try {
                mBluetoothLe.startScan();
            } catch (Exception e) {
                ConnLog.error(TAG, "Scan devices failed.", e);
                mScanning = false;
            }
        }
    }

    /**
     * 结束搜索leDevice
     */
    public void stopScan2() {
        // Clears mScanning first and restores it on exception, so the flag stays true when the
        // scan could not be stopped.
        ConnLog.info(TAG, "stopScan  mBluetoothLe ：" + mBluetoothLe);
        if (mBluetoothLe != null) {
            mScanning = false;
            try {
                mBluetoothLe.stopScan();
            } catch (Exception e) {
                mScanning = true;
                ConnLog.error(TAG, "Stop scan failed.", e);
            }
        }
    }

    /**
     * Both overloads call restoreConnectState when the dead process belongs to PCSUITE_PACKAGE.
     * The uid-only form looks up the packages for that uid and checks only the first name.
     */
    private ProcessObserverManager.ProcessObserverAdapter processDeathListener = new ProcessObserverManager.ProcessObserverAdapter() {
        @Override
        public void onProcessDied(int ppid, int puid) {
            String[] packages = getPackageManager().getPackagesForUid(puid);
            if (packages != null && packages.length > 0) {
                String packageName = packages[0];
                if (PCSUITE_PACKAGE.equals(packageName)) {
                    ConnLog.info(TAG, "onProcessDied package: " + packageName);
                    restoreConnectState();
                }
            } else {
                ConnLog.error(TAG, "onProcessDied not found packages: " + puid);
            }
        }

        @Override
        public void onProcessDied(int ppid, int puid, String packageName, String processName) {
            ConnLog.error(TAG, "onProcessDied packages pid: " + ppid + ", uid : " + puid + " packageName: " + packageName);
            if (PCSUITE_PACKAGE.equals(packageName)) {
                restoreConnectState();
            }
        }
    };
}
