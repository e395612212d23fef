/*
 * Wraps a bound remote share-link service behind the OtherShareApi interface. init or ensureBound
 * binds the service, and once it connects, onServiceConnected stores the IShareLinkManager proxy,
 * registers linkObserver, links deathRecipient, stops the ConnectionManager instance and opens
 * sharing with empty name and info. Most public commands forward to a private helper that checks
 * shareLinkManager for null and catches RemoteException, returning false or doing nothing while
 * the service is not bound. Events from the service come back through linkObserver to the single
 * connectCallback, the single autoStatusCallback and the shareCallbacks list. release unregisters
 * the observer, unlinks the death watch and unbinds.
 */
package com.vivo.pcsuite.pcconnect;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;

import app.connect.ConnectionManager;
import app.device.log.Logger;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class PcOtherShare implements OtherShareApi {
    /**
     * Holds the same action string that bindShareService writes as a literal into its Intent.
     */
    public static final String ACTION_SHARE_LINK = "com.vivo.pcsuite.pcconnect.action.SHARE_LINK";
    private static final String LOG_TAG = "pcsuite_PcOtherShare";
    private Context context;
    /**
     * Single listener for auto-status, info and request events from linkObserver. While it is
     * null, those events are dropped.
     */
    private OtherShareApi.AutoStatusCallback autoStatusCallback = null;
    /**
     * The list is copy-on-write, so observer callbacks iterate a snapshot while addCallback and
     * removeCallback change it from other threads, without a ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<OtherShareApi.ShareCallback> shareCallbacks = new CopyOnWriteArrayList<>();
    private String linkAddress;
    /**
     * Receives service state, open and scan results, and device discovery. Only one can be set at
     * a time, and setConnectCallback replaces it.
     */
    private OtherShareApi.ResultCallback connectCallback = null;
    /**
     * Lets the ServiceConnection paths deliver onServiceStateChanged on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The remote proxy. It is null until onServiceConnected assigns it and again after
     * onServiceDisconnected or release, and every helper checks it before calling.
     */
    private IShareLinkManager shareLinkManager;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Logger.debug("pcsuite_PcOtherShare", "shareLink Service Connected.");
            // The generated asInterface returns null for a null binder, and the branch below
            // reports that case as a failed connection.
            shareLinkManager = IShareLinkManager.Stub.asInterface(iBinder);
            try {
                if (shareLinkManager == null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (connectCallback != null) {
                                connectCallback.onServiceStateChanged(false);
                            }
                        }
                    });
                    Logger.error("pcsuite_PcOtherShare", "onServiceConnected mShareLinkManager is null");
                    return;
                }
                // Registering before open lets the open result and any share-state events raised
                // by the open call reach linkObserver.
                shareLinkManager.registerLinkObserver(linkObserver);
                // If the service process dies, deathRecipient reports the service as down.
                shareLinkManager.asBinder().linkToDeath(deathRecipient, 0);
                ConnectionManager.getInstance(context).stop();
                // The boolean result of opening is ignored here. Only onOpenResult later reports
                // whether the open succeeded.
                openShare("", "");
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (connectCallback != null) {
                            connectCallback.onServiceStateChanged(true);
                        }
                    }
                });
            } catch (RemoteException e) {
                Logger.debug("pcsuite_PcOtherShare", "shareLink Service RemoteException.");
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (connectCallback != null) {
                            connectCallback.onServiceStateChanged(false);
                        }
                    }
                });
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Logger.debug("pcsuite_PcOtherShare", "shareLink Service disConnected.");
            // This is posted like the connect path, so the listener always runs on the main
            // thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (connectCallback != null) {
                        connectCallback.onServiceStateChanged(false);
                    }
                }
            });
            // Unregistering over a binder that is already gone can throw, and the exception is
            // only printed.
            try {
                if (shareLinkManager != null) {
                    shareLinkManager.unregisterLinkObserver(linkObserver);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            shareLinkManager = null;
        }
    };
    /**
     * binderDied calls connectCallback directly on the thread that delivers the death notice, not
     * through mainHandler. It leaves shareLinkManager set, so only onServiceDisconnected clears
     * it.
     */
    private final IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            if (connectCallback != null) {
                connectCallback.onServiceStateChanged(false);
            }
            Logger.info(LOG_TAG, "pcconnect death and unLink");
            if (shareLinkManager != null) {
                IBinder asBinder = shareLinkManager.asBinder();
                if (asBinder != null) {
                    try {
                        // Any exception from unlinking is ignored.
                        asBinder.unlinkToDeath(deathRecipient, 0);
                    } catch (Exception e) {
                    }
                }
            }
        }
    };
    /**
     * Handles events pushed by the service. These methods call listeners directly on the incoming
     * binder call's thread, without posting to mainHandler.
     */
    private final ShareLinkObserver linkObserver = new ShareLinkObserver.Stub() {
        @Override
        public void onConnectFailed(int reason) throws RemoteException {
            Logger.info(LOG_TAG, "onConnectFailed reason = " + reason);
            Iterator<OtherShareApi.ShareCallback> it = shareCallbacks.iterator();
            while (it.hasNext()) {
                it.next().onConnectFailed(reason);
            }
        }

        @Override
        public void onConnectStateChanged() throws RemoteException {
            // The logged state costs two further remote calls, isConnected and then isConnecting.
            Logger.info(LOG_TAG, "onConnectStateChanged: connectState:" + (isConnected() || isConnecting()));
            notifyConnectStateChanged();
        }

        @Override
        public void onConnected(String device, boolean isOwner, boolean flag, int value) throws RemoteException {
            Logger.info(LOG_TAG, "onConnected: isOwner:" + isOwner);
            Iterator<OtherShareApi.ShareCallback> it = shareCallbacks.iterator();
            while (it.hasNext()) {
                it.next().onConnected(device, isOwner, flag, value);
            }
        }

        @Override
        public void onDisconnected() throws RemoteException {
            Logger.info(LOG_TAG, "onDisconnected");
            Iterator<OtherShareApi.ShareCallback> it = shareCallbacks.iterator();
            while (it.hasNext()) {
                it.next().onDisconnected();
            }
        }

        @Override
        public void onOpenResult(boolean isSuccess) throws RemoteException {
            Logger.info(LOG_TAG, "onOpenResult: isSuccess:" + isSuccess);
            if (connectCallback != null) {
                connectCallback.onOpenResult(isSuccess);
            }
        }

        @Override
        public void onScanResult(boolean isSuccess) throws RemoteException {
            Logger.info(LOG_TAG, "onScanResult: isSuccess:" + isSuccess);
            if (connectCallback != null) {
                connectCallback.onScanResult(isSuccess);
            }
        }

        @Override
        public void onShareStateChanged() throws RemoteException {
            // isShareOpened makes a remote call only for this log line. connectCallback is told
            // before the ShareCallback list.
            Logger.info(LOG_TAG, "onShareStateChanged: shareState:" + isShareOpened());
            if (connectCallback != null) {
                connectCallback.onShareStateChanged();
            }
            notifyShareStateChanged();
        }

        @Override
        public void onWifiEnabled() throws RemoteException {
            Logger.info(LOG_TAG, "onWifiEnabled");
            if (connectCallback != null) {
                connectCallback.onWifiEnabled();
            }
            Iterator<OtherShareApi.ShareCallback> it = shareCallbacks.iterator();
            while (it.hasNext()) {
                it.next().onWifiEnabled();
            }
        }

        // Both extension hooks ignore their arguments and return null to the service.
        @Override
        public String onExOne(String key, String value) throws RemoteException {
            return null;
        }

        @Override
        public String onExTwo(String key, byte[] data) throws RemoteException {
            return null;
        }

        @Override
        public void onDeviceDiscover(boolean found, com.vivo.pcsuite.pcconnect.ConnectInfo connectInfo) throws RemoteException {
            // Copies the service's ConnectInfo into a local DeviceInfo and stamps it with
            // elapsedRealtime, a monotonic clock, so event ages can be compared.
            DeviceInfo deviceInfo = new DeviceInfo(connectInfo.getName(), connectInfo.getAddress(), connectInfo.getRssi(), connectInfo.getType());
            deviceInfo.setModel(connectInfo.getModel());
            deviceInfo.setVersion(connectInfo.getVersion());
            deviceInfo.setProtocol(connectInfo.getProtocol());
            deviceInfo.setExtra(connectInfo.getExtra());
            deviceInfo.setTimestamp(SystemClock.elapsedRealtime());
            // The sign of rssi is dropped below. For example, rssi -70 with found true gives 70 <
            // 85 and is reported found, while rssi -90 gives 90 >= 85 and is reported lost. An
            // event with found false is always reported lost.
            int rssi = connectInfo.getRssi();
            // Each discovery event costs a remote isShareOpened call. Nothing is reported while
            // there is no connectCallback or while share is closed.
            if (connectCallback != null && isShareOpened()) {
                // Only devices with a strong enough signal are reported as found
                if (!found || Math.abs(rssi) >= 85) {
                    connectCallback.onDeviceLost(deviceInfo);
                } else {
                    connectCallback.onDeviceFound(deviceInfo);
                }
            }
        }

        @Override
        public void onOpenWifi() throws RemoteException {
            Logger.info(LOG_TAG, "onOpenWifi");
            if (connectCallback != null) {
                connectCallback.onOpenWifi();
            }
            Iterator<OtherShareApi.ShareCallback> it = shareCallbacks.iterator();
            while (it.hasNext()) {
                it.next().onOpenWifi();
            }
        }

        @Override
        public void receiverSendInfo(String info) throws RemoteException {
            if (autoStatusCallback != null) {
                autoStatusCallback.onReceiveInfo(info);
            }
        }

        @Override
        public void onIsAutoStatus(boolean isAuto, boolean accepted, boolean fromRemote, com.vivo.pcsuite.pcconnect.ConnectInfo connectInfo) throws RemoteException {
            if (autoStatusCallback != null) {
                // Only address, model and name are copied into the DeviceInfo for auto-status
                // events.
                DeviceInfo deviceInfo = new DeviceInfo();
                deviceInfo.setAddress(connectInfo.getAddress());
                deviceInfo.setModel(connectInfo.getModel());
                deviceInfo.setName(connectInfo.getName());
                autoStatusCallback.onAutoStatus(isAuto, accepted, fromRemote, deviceInfo);
            }
        }

        @Override
        public void request(String first, String second, String third) throws RemoteException {
            if (autoStatusCallback != null) {
                autoStatusCallback.onRequest(first, second, third);
            }
        }
    };

    /**
     * Only stores the context, which is later used for binding, unbinding and ConnectionManager.
     * Nothing is bound until init or ensureBound.
     */
    public PcOtherShare(Context context) {
        this.context = context;
    }

    /**
     * setPackage makes the Intent explicit, which the platform requires for binding services.
     * Binding is asynchronous and the bindService result is ignored, so shareLinkManager stays
     * null until onServiceConnected runs.
     */
    private void bindShareService(Context context) {
        Logger.debug(LOG_TAG, "bindOtherShareService");
        Intent intent = new Intent("com.vivo.pcsuite.pcconnect.action.SHARE_LINK");
        intent.setPackage("com.vivo.obvezo");
        // 1 == Context.BIND_AUTO_CREATE
        context.bindService(intent, this.serviceConnection, 1);
    }

    private void notifyConnectStateChanged() {
        Iterator<OtherShareApi.ShareCallback> it = this.shareCallbacks.iterator();
        while (it.hasNext()) {
            it.next().onConnectStateChanged();
        }
    }

    /**
     * Returns true only when open was sent without a RemoteException. It returns false when
     * unbound or when the call fails, and it does not report whether sharing actually opened.
     */
    private boolean openShare(String name, String info) {
        try {
            if (this.shareLinkManager != null) {
                this.shareLinkManager.open(name, info);
                return true;
            }
            Logger.error(LOG_TAG, "Please bind shareLinkService first!");
            return false;
        } catch (RemoteException e) {
            Logger.errorWithThrowable(LOG_TAG, "open: ", e);
            return false;
        }
    }

    private void appResponseRemote(int response) {
        if (this.shareLinkManager != null) {
            try {
                this.shareLinkManager.appResponse(response);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Logger.error(LOG_TAG, "Please bind shareLinkService first!");
        }
    }

    /**
     * Uses the same true or false contract as openShare, forwarding the device and flag to the
     * service's sendIsAuto.
     */
    private boolean sendAutoStatus(String device, boolean isAuto) {
        try {
            if (this.shareLinkManager != null) {
                this.shareLinkManager.sendIsAuto(device, isAuto);
                return true;
            }
            Logger.error(LOG_TAG, "Please bind shareLinkService first!");
            return false;
        } catch (RemoteException e) {
            Logger.errorWithThrowable(LOG_TAG, "open: ", e);
            return false;
        }
    }

    private void connectByRfcommRemote(int mode, String address, String name, int state) {
        try {
            if (this.shareLinkManager != null) {
                this.shareLinkManager.connectbyrfcomm(mode, address, name, state);
            } else {
                Logger.error(LOG_TAG, "Please bind shareLinkService first!");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void connectRemote(String device) {
        try {
            if (this.shareLinkManager != null) {
                this.shareLinkManager.connect(device);
            } else {
                Logger.error(LOG_TAG, "Please bind shareLinkService first!");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void startAdvertising(boolean enabled) {
        try {
            Logger.info(LOG_TAG, "startAdvertising " + this.shareLinkManager);
            if (this.shareLinkManager != null) {
                this.shareLinkManager.startAdvertising(enabled);
            } else {
                Logger.error(LOG_TAG, "Please bind shareLinkService first!");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the service that a connection to the device succeeded. It returns false when unbound
     * or when the remote call throws.
     */
    private boolean notifyConnectSuccess(String device) {
        try {
            if (this.shareLinkManager != null) {
                this.shareLinkManager.connectSuccess(device);
                return true;
            }
            Logger.error(LOG_TAG, "Please bind shareLinkService first!");
            return false;
        } catch (RemoteException e) {
            Logger.errorWithThrowable(LOG_TAG, "open: ", e);
            return false;
        }
    }

    /**
     * Both the unbound case and a failed call return false, so a caller cannot tell "not matched"
     * from "no service".
     */
    private boolean isDeviceInMatchRemote(String device) {
        if (this.shareLinkManager != null) {
            try {
                return this.shareLinkManager.isDeviceInMatch(device);
            } catch (RemoteException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            Logger.error(LOG_TAG, "Please bind shareLinkService first!");
            return false;
        }
    }

    private void sendInfoRemote(String info) {
        if (this.shareLinkManager != null) {
            try {
                this.shareLinkManager.sendInfo(info);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Logger.error(LOG_TAG, "Please bind shareLinkService first!");
        }
    }

    /**
     * Unlike most helpers, it logs nothing when the service is unbound.
     */
    private void cancelConnRemote() {
        Logger.info(LOG_TAG, "cancelConnRemote");
        if (this.shareLinkManager != null) {
            try {
                this.shareLinkManager.cancelConnect();
            } catch (RemoteException e) {
                Logger.errorWithThrowable(LOG_TAG, "cancelConnRemote", e);
            }
        }
    }

    private void closeRemote() {
        try {
            if (this.shareLinkManager != null) {
                this.shareLinkManager.close();
            } else {
                Logger.error(LOG_TAG, "Please bind shareLinkService first!");
            }
        } catch (RemoteException e) {
            Logger.errorWithThrowable(LOG_TAG, "close: ", e);
            e.printStackTrace();
        }
    }

    private void disconnectRemote() {
        try {
            if (this.shareLinkManager != null) {
                Logger.error(LOG_TAG, "called disconnect");
                this.shareLinkManager.disconnect();
            } else {
                Logger.error(LOG_TAG, "Please bind shareLinkService first!");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Like the other query helpers below, it reports false both when unbound and when the remote
     * call fails.
     */
    private boolean isConnectedRemote() {
        if (this.shareLinkManager != null) {
            try {
                return this.shareLinkManager.isConnected();
            } catch (RemoteException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            Logger.error(LOG_TAG, "Please bind shareLinkService first!");
            return false;
        }
    }

    private boolean isConnectingRemote() {
        if (this.shareLinkManager != null) {
            try {
                return this.shareLinkManager.isConnecting();
            } catch (RemoteException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            Logger.error(LOG_TAG, "Please bind shareLinkService first!");
            return false;
        }
    }

    private boolean isShareOpenedRemote() {
        if (this.shareLinkManager != null) {
            try {
                return this.shareLinkManager.isShareOpened();
            } catch (RemoteException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            Logger.error(LOG_TAG, "Please bind shareLinkService first!");
            return false;
        }
    }

    private boolean isScanningRemote() {
        if (this.shareLinkManager != null) {
            try {
                return this.shareLinkManager.isScanning();
            } catch (RemoteException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            Logger.error(LOG_TAG, "Please bind shareLinkService first!");
            return false;
        }
    }

    private void startScanRemote() {
        try {
            if (this.shareLinkManager != null) {
                this.shareLinkManager.startScan();
            } else {
                Logger.error(LOG_TAG, "Please bind shareLinkService first!");
            }
        } catch (RemoteException e) {
            Logger.errorWithThrowable(LOG_TAG, "startScan: ", e);
            e.printStackTrace();
        }
    }

    private void stopAdvertisingRemote() {
        try {
            Logger.info(LOG_TAG, "stopAdvertising " + this.shareLinkManager);
            if (this.shareLinkManager != null) {
                this.shareLinkManager.stopAdvertising();
            } else {
                Logger.error(LOG_TAG, "Please bind shareLinkService first!");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing, with no log, when unbound.
     */
    private void stopScanRemote() {
        try {
            if (this.shareLinkManager != null) {
                this.shareLinkManager.stopScan();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binding is asynchronous, so commands issued before onServiceConnected only log an error and
     * do nothing.
     */
    @Override
    public void init() {
        bindShareService(this.context);
    }

    /**
     * After this, shareLinkManager is null, so later commands do nothing until init binds again.
     */
    @Override
    public void release() {
        Logger.debug(LOG_TAG, "free");
        // unbindService does not call onServiceDisconnected, so the observer registration,
        // death link and shareLinkManager are cleared here first.
        if (this.shareLinkManager != null) {
            try {
                this.shareLinkManager.unregisterLinkObserver(linkObserver);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            try {
                this.shareLinkManager.asBinder().unlinkToDeath(deathRecipient, 0);
            } catch (Exception e) {
            }
            this.shareLinkManager = null;
        }
        // The platform throws IllegalArgumentException if this connection is not currently bound,
        // for example on a second release or a release before init.
        this.context.unbindService(this.serviceConnection);
    }

    @Override
    public void advertise(boolean enabled) {
        startAdvertising(enabled);
    }

    @Override
    public void sendInfo(String info) {
        sendInfoRemote(info);
    }

    @Override
    public void setAutoStatusCallback(OtherShareApi.AutoStatusCallback autoStatusCallback) {
        this.autoStatusCallback = autoStatusCallback;
    }

    @Override
    public void setConnectCallback(OtherShareApi.ResultCallback resultCallback) {
        this.connectCallback = resultCallback;
    }

    @Override
    public void sendIsAuto(String device, boolean isAuto) {
        sendAutoStatus(device, isAuto);
    }

    @Override
    public void close() {
        closeRemote();
    }

    @Override
    public void connectByRfcomm(int mode, String address, String name, int state) {
        connectByRfcommRemote(mode, address, name, state);
    }

    /**
     * The contains check keeps each callback in the list at most once, so it is never notified
     * twice per event.
     */
    @Override
    public void addCallback(OtherShareApi.ShareCallback shareCallback) {
        if (!this.shareCallbacks.contains(shareCallback)) {
            this.shareCallbacks.add(shareCallback);
        }
    }

    @Override
    public void connectSuccess(String device) {
        notifyConnectSuccess(device);
    }

    @Override
    public void cancelConnect() {
        cancelConnRemote();
    }

    @Override
    public void disconnect() {
        disconnectRemote();
    }

    @Override
    public boolean isConnected() {
        return isConnectedRemote();
    }

    @Override
    public boolean isConnecting() {
        return isConnectingRemote();
    }

    @Override
    public boolean isDeviceInMatch(String device) {
        return isDeviceInMatchRemote(device);
    }

    @Override
    public boolean isScanning() {
        return isScanningRemote();
    }

    @Override
    public boolean isShareOpened() {
        return isShareOpenedRemote();
    }

    /**
     * Removing a callback that is absent does nothing.
     */
    @Override
    public void removeCallback(OtherShareApi.ShareCallback shareCallback) {
        if (this.shareCallbacks.contains(shareCallback)) {
            this.shareCallbacks.remove(shareCallback);
        }
    }

    @Override
    public void sendAppResponse(int response) {
        appResponseRemote(response);
    }

    @Override
    public void startScan() {
        startScanRemote();
    }

    @Override
    public void stopAdvertising() {
        stopAdvertisingRemote();
    }

    @Override
    public void stopScan() {
        stopScanRemote();
    }

    /**
     * Checks only shareLinkManager, which stays null while a bind is still pending, so a bind
     * started earlier is not detected.
     */
    @Override
    public void ensureBound() {
        if (this.shareLinkManager == null) {
            bindShareService(this.context);
        }
    }

    /**
     * Only devices whose state is 1 or lower are passed on. For example, state 1 sends
     * connectbyrfcomm with a null name and state 1, while state 2 does nothing.
     */
    @Override
    public void connectDevice(int mode, DeviceInfo deviceInfo) {
        if (deviceInfo.getState() <= 1) {
            connectByRfcommRemote(mode, deviceInfo.getAddress(), null, deviceInfo.getState());
        }
    }

    /**
     * Costs two remote calls. When unbound, isShareOpened returns false and nothing is closed.
     */
    @Override
    public void closeIfOpened() {
        if (isShareOpened()) {
            closeRemote();
        }
    }

    /**
     * Notifies only the ShareCallback list, not connectCallback. The observer's
     * onShareStateChanged calls it after connectCallback.
     */
    public void notifyShareStateChanged() {
        Iterator<OtherShareApi.ShareCallback> it = this.shareCallbacks.iterator();
        while (it.hasNext()) {
            it.next().onShareStateChanged();
        }
    }
}
