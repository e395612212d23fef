/*
 * Connects local apps to remote devices over WLAN for hand-off. An app registers through initApp
 * after a white-list check. Its strings and byte payloads then go out through WlanHelper, either
 * to one connected device or to all of them. Device online/offline events and incoming messages
 * come back through onDeviceOnline and onMsgReceive, which update the maps of remote devices,
 * docks and per-device app lists, and pass results to the listeners each app registered under its
 * app id. handoffingMap links each app id to the one remote device it is handing off with, and is
 * checked on new requests, on disconnects and when devices or apps go away. onInit must run first,
 * because it sets the context and WlanHelper, and scanning and broadcast registration start only
 * once the device id has been fetched.
 */
package com.vivo.handoff.service.agreement.wlan;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.scene.task.OnFailureListener;
import app.scene.task.OnSuccessListener;
import device.props.SystemProps;
import app.log.LogHelper;

import com.vivo.handoff.IAppConnectedListener;
import com.vivo.handoff.IMsgRecvListener;
import com.vivo.handoff.IOnlineListener;
import com.vivo.handoff.ITransportListener;
import com.vivo.handoff.IWifiP2PListener;
import com.vivo.handoff.connectbase.connect.WlanManager;
import com.vivo.handoff.connectbase.connect.device.ConnectBaseDeviceControl;
import com.vivo.handoff.connectbase.connect.device.ConnectBaseDeviceManager;
import com.vivo.handoff.connectbase.connect.device.wrapper.PayloadWrapper;
import com.vivo.handoff.connectbase.tools.DeviceTools;
import com.vivo.handoff.dock.HandOffLauncherRepository;
import com.vivo.handoff.linksocket.ConnectManagerUtil;
import com.vivo.handoff.linksocket.DeviceManager;
import com.vivo.handoff.linksocket.GsonUtil;
import com.vivo.handoff.service.ScreenOnOffListenerReceiver;
import com.vivo.handoff.service.WlanBroadcastReceiverHelper;
import com.vivo.handoff.service.agreement.AbsHandOffAgreementAdapter;
import com.vivo.handoff.service.agreement.AgreementAnnotation;
import com.vivo.handoff.service.agreement.tools.HandoffDeviceTools;
import com.vivo.handoff.service.aidl.HandoffApp;
import com.vivo.handoff.service.aidl.HandoffDevice;
import com.vivo.handoff.service.aidl.HandoffDock;
import com.vivo.handoff.service.aidl.HandoffMsg;
import com.vivo.handoff.service.aidl.HandoffOnlineInfo;
import com.vivo.handoff.setting.core.tools.HandoffAppTools;
import com.vivo.handoff.util.ParcelUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Declared for agreement types 2 and 3 through the annotation. The adapter also serves as
 * WlanHelper's connection filter and device-online listener, and as the WLAN status listener for
 * the broadcast helper.
 */
@AgreementAnnotation(agreementType = {2, 3})
public final class WlanHandOffAgreementAdapter extends AbsHandOffAgreementAdapter implements WlanHelper.FilterDeviceConnect, WlanBroadcastReceiverHelper.WlanStatusChangeListener {
    // Time in milliseconds that initApp waits on mCountDownLatch when no white list has arrived
    // yet.
    public static final long COUNTDOWN_TIME = 3000L;
    // Device limit for this adapter: once remoteDeviceMap holds this many entries,
    // isWlanConnectFull is true, scanning is cancelled and filterDeviceConnect reports the limit
    // as reached.
    public static final int MAX_WLAN_CONNECT = 10;
    // Written into the version fields of outgoing HandoffMsg objects and into the local HandoffApp
    // and HandoffDevice records.
    public static final int SERVICE_VERSION = 1;
    private static final String TAG = "Wlan_HandOffAgreementAdapter";
    // Death recipient linked to each app's message-listener binder in setMsgCallback; it is kept
    // here so removeListener can unlink the same object later.
    private final ConcurrentHashMap<String, IBinder.DeathRecipient> appDeathRecipient;
    // Per-app connection-state listeners, fed by passAppConnectdToApp.
    private final ConcurrentHashMap<String, IAppConnectedListener> appConnectedListenerList;
    // Per-app message listeners; passMsgToApp looks up only the entry for the message's app id.
    private final ConcurrentHashMap<String, IMsgRecvListener> appMsgRevListenerList;
    // Per-app online listeners; onDeviceOnOffline notifies all of them, while onAppOnOffline
    // notifies only the one under the app's own id.
    private final ConcurrentHashMap<String, IOnlineListener> appOnlineListenerList;
    // Dock listeners keyed by app id; passMsgToDock sends each dock message to every entry,
    // whatever the message's app id.
    private final ConcurrentHashMap<String, IMsgRecvListener> dockerMsgRevListenerList;
    // Created with a count of one and counted down by onHandOffSetChange, so after the first
    // white-list delivery any later await in initApp returns at once.
    private final CountDownLatch mCountDownLatch;
    // Only logs the error, so DeviceManager.deviceId keeps its previous value and the scan start
    // and receiver registration done by the success path are skipped.
    private final OnFailureListener mGetDeviceIdFailureListener = new OnFailureListener() {
        public void onFailure(Exception e) {
            LogHelper.debug(TAG, "init  DeviceManager.getDeviceId is onFailure() e:" + e);
        }
    };
    // Stores the fetched id in DeviceManager.deviceId before starting the scan, because
    // addLocalAPPID and getHandoffOnlineMsg read that static field when they build records sent to
    // peers.
    private final OnSuccessListener<String> mGetDeviceIdSuccessListener = new OnSuccessListener<String>() {
        public void onSuccess(String result) {
            DeviceManager.deviceId = result;
            LogHelper.debug(TAG, "init DeviceManager.getDeviceId is onSuccess() dd:" + result);
            startBroadcastOrScan();
            registerBroadCast();
        }
    };
    private Context mContext;
    private WlanHelper mWlanHelper;
    // App id to the remote device id of its active hand-off, so an app can be handing off with at
    // most one device at a time; keys are added only in passAppConnectdToApp and
    // responseRemoteHandOff on code 712.
    private final ConcurrentHashMap<String, String> handoffingMap;
    // App id to its allowed package name; setHandOffWhiteList clears it and refills it in full on
    // every settings change.
    private final ConcurrentHashMap<String, String> localAPPWhiteMap;
    // Apps registered locally through initApp; an app counts as online for checkOnline and for
    // sending only while it is in this map.
    private final ConcurrentHashMap<String, HandoffApp> localAPPIDMap;
    // Remote devices keyed by device id; its size drives the connection limit, and a missing key
    // makes single-device sends return -3.
    private final ConcurrentHashMap<String, HandoffDevice> remoteDeviceMap;
    // Dock record last reported by each remote device in its online info; cleared when the device
    // leaves or reports a dock-flagged message with no dock.
    private final ConcurrentHashMap<String, HandoffDock> remoteDockMap;
    // Latest app list reported by each remote device, used to work out which apps came or went and
    // to answer getConnectedAppJson.
    private final ConcurrentHashMap<String, List<HandoffApp>> remoteAPPIDMap;
    // Dock included in outgoing online info when it is non-null; reset to null on release.
    private HandoffDock localHandoffDock;

    public WlanHandOffAgreementAdapter() {
        this.localAPPWhiteMap = new ConcurrentHashMap<>();
        this.localAPPIDMap = new ConcurrentHashMap<>();
        this.remoteAPPIDMap = new ConcurrentHashMap<>();
        this.remoteDeviceMap = new ConcurrentHashMap<>();
        this.remoteDockMap = new ConcurrentHashMap<>();
        this.appMsgRevListenerList = new ConcurrentHashMap<>();
        this.appDeathRecipient = new ConcurrentHashMap<>();
        this.dockerMsgRevListenerList = new ConcurrentHashMap<>();
        this.appOnlineListenerList = new ConcurrentHashMap<>();
        this.appConnectedListenerList = new ConcurrentHashMap<>();
        this.handoffingMap = new ConcurrentHashMap<>();
        // A count of one means a single countDown releases any current and later waiters in
        // initApp.
        this.mCountDownLatch = new CountDownLatch(1);
    }

    private synchronized void addAppConnectedListener(String appId, IAppConnectedListener listener) {
        this.appConnectedListenerList.put(appId, listener);
    }

    private synchronized void addDockerListener(String appId, IMsgRecvListener mIAppMsgRecvListener) {
        this.dockerMsgRevListenerList.put(appId, mIAppMsgRecvListener);
    }

    private synchronized void addListener(String appId, IMsgRecvListener mIAppMsgRecvListener) {
        this.appMsgRevListenerList.put(appId, mIAppMsgRecvListener);
    }

    // Stores the app first and then stamps identity fields onto the same object, so the map entry
    // carries them too. UUID is plain string concatenation: device id "d1" and app id "a7" give
    // "d1a7".
    private synchronized void addLocalAPPID(String appId, HandoffApp handoffApp) {
        debug("addLocalAPPID start APPID:" + appId + " handoffApp:" + handoffApp);
        this.localAPPIDMap.put(appId, handoffApp);
        handoffApp.serviceVer = SERVICE_VERSION;
        handoffApp.deviceId = DeviceManager.deviceId;
        handoffApp.UUID = handoffApp.deviceId + handoffApp.appId;
        handoffApp.deviceType = DeviceManager.deviceType;
        // Broadcasting after the fields are stamped lets every connected device receive the full
        // record of the new app.
        sendAppList();
        String strLocalAPPID = "本地APP连接:" + this.localAPPIDMap.size() + " APPID:" + this.localAPPIDMap.keySet().toString();
        info("addLocalAPPID end strLocalAPPID:" + strLocalAPPID);
    }

    // Right after registering, the listener is brought up to date: remote copies of its own app
    // (1012), the connected-device list (1002) and the dock list (1022). Gson writes an empty list
    // as "[]", so the first two calls are made even when nothing is connected.
    private synchronized void addOnlineListener(String appId, IOnlineListener mIAppOnlineListener) {
        this.appOnlineListenerList.put(appId, mIAppOnlineListener);
        try {
            String connectedAppJson = getConnectedAppJson(appId);
            if (!TextUtils.isEmpty(connectedAppJson)) {
                mIAppOnlineListener.onRemoteAppOnOffline(appId, null, 1012, connectedAppJson, null);
            }
            String connectedDevicesJson = getConnectedDevicesJson();
            if (!TextUtils.isEmpty(connectedDevicesJson)) {
                mIAppOnlineListener.onRemoteDeviceOnOffline(null, 1002, connectedDevicesJson, null);
            }
            String dockList = getDockList();
            if (!TextUtils.isEmpty(dockList)) {
                mIAppOnlineListener.onRemoteDockOnOffline(DeviceManager.deviceId, 1022, dockList, null);
            }
        } catch (Exception e) {
            debug("onAppOnOffline exception", e);
        }
    }

    // Compares the device's new app list with its old one by app id. Example: old [A, B] and new
    // [B, C] report A as gone (1011) and C as new (1010), while B triggers nothing. A null list
    // leaves the stored list unchanged.
    private synchronized void addRemoteAppList(List<HandoffApp> handoffAppList, String dd) {
        debug("addRemoteAppList start handoffAppList:" + handoffAppList + " dd:" + dd);
        if (handoffAppList != null) {
            // put returns the list it replaced, which is the baseline for the comparison; a first
            // report from a device has no baseline, so all its apps count as new.
            List<HandoffApp> oldHandoffAppList = this.remoteAPPIDMap.put(dd, handoffAppList);
            HashMap<String, HandoffApp> oldAPPIDListMap = new HashMap<>();
            HashMap<String, HandoffApp> KeyAPPIDMap = new HashMap<>();
            for (HandoffApp lHandoffApp : handoffAppList) {
                KeyAPPIDMap.put(lHandoffApp.appId, lHandoffApp);
            }
            if (oldHandoffAppList != null) {
                for (HandoffApp oldHandoffApp : oldHandoffAppList) {
                    oldAPPIDListMap.put(oldHandoffApp.appId, oldHandoffApp);
                    if (!KeyAPPIDMap.containsKey(oldHandoffApp.appId)) {
                        // A vanished app ends the local hand-off only if handoffingMap pairs that
                        // app id with this very device, and then the local app gets disconnect
                        // code 6.
                        String strDeviceID = this.handoffingMap.get(oldHandoffApp.appId);
                        if (oldHandoffApp.deviceId != null && oldHandoffApp.deviceId.equals(strDeviceID)) {
                            this.handoffingMap.remove(oldHandoffApp.appId);
                            ScreenOnOffListenerReceiver.setIsWifiP2POn(false);
                            passAppConnectdToApp(oldHandoffApp.appId, oldHandoffApp.deviceId, 6, null, null);
                        }
                        // The dock icon for the vanished app is cancelled whether or not it was
                        // handing off; an exception is logged and processing of the rest of the
                        // list goes on.
                        try {
                            HandOffLauncherRepository.getInstance().getPadDockManager().cancleDockIcon(oldHandoffApp.deviceId, oldHandoffApp.appId);
                        } catch (Exception e) {
                            LogHelper.debug(TAG, "cancleDockIcon exception", e);
                        }
                        onAppOnOffline(oldHandoffApp, 1011);
                    }
                }
            }
            // oldAPPIDListMap is filled only inside the previous loop, so any app id missing from
            // the old list is announced as online with 1010.
            for (HandoffApp handoffApp : handoffAppList) {
                if (!oldAPPIDListMap.containsKey(handoffApp.appId)) {
                    onAppOnOffline(handoffApp, 1010);
                }
            }
        }
        debug("addRemoteAppList end");
    }

    // Adds a device that just came online. A device id that is already present keeps its stored
    // record, but the new placeholder is still used for the 1000 event. Our own full online info
    // is sent to that device so it learns our device, dock and apps, and scanning stops once the
    // limit is reached.
    private synchronized void addRemoteDevice(String dd) {
        debug("addRemoteDevice start dd:" + dd);
        if (!TextUtils.isEmpty(dd)) {
            // The placeholder uses the local device type from DeviceTools and a final argument of
            // 0; the peer's own 401 message later overwrites it through addRemoteDeviceInfo.
            HandoffDevice handoffDevice = HandoffDeviceTools.tryCreateHandOffDevice(SERVICE_VERSION, dd, DeviceTools.getDeviceType(), 0);
            debug("addRemoteDevice start dd:%s HandoffDevice:%s", dd, handoffDevice);
            if (!this.remoteDeviceMap.containsKey(dd)) {
                this.remoteDeviceMap.put(dd, handoffDevice);
            }
            sendHandOffOnlineMsg(dd);
            onDeviceOnOffline(handoffDevice, 1000);
            if (isWlanConnectFull()) {
                this.mWlanHelper.cancelBroadCastOrScan();
            }
        }
        info(String.format("addRemoteDevice end strDevice:%s", "连接设备:" + this.remoteDeviceMap.size() + " 已连接:" + this.remoteDeviceMap.keySet().toString()));
    }

    // Applies a peer's packed HandoffOnlineInfo. The contain flags say which parts are meaningful:
    // a device is stored only if flagged and present, and a dock-flagged message with a null dock
    // removes the stored dock. The app list is applied only when it is non-null.
    private synchronized void addRemoteDeviceInfo(String dd, HandoffMsg handoffMsg) {
        debug("addRemoteDeviceInfo start dd:" + dd + " handoffMsg" + handoffMsg);
        // A missing message or missing bytes skips all updates, but the remote app summary is
        // still logged.
        HandoffOnlineInfo onlineInfo = (handoffMsg == null || handoffMsg.msgBytes == null) ? null : ParcelUtil.unpack(handoffMsg.msgBytes, HandoffOnlineInfo.CREATOR);
        debug("addRemoteDeviceInfo start onlineInfo.handoffDevice:%s", onlineInfo == null ? null : onlineInfo.handoffDevice);
        if (onlineInfo != null) {
            if (onlineInfo.containHandoffDevice && onlineInfo.handoffDevice != null) {
                this.remoteDeviceMap.put(dd, onlineInfo.handoffDevice);
            }
            if (onlineInfo.containHandoffDock) {
                if (onlineInfo.handoffDock != null) {
                    this.remoteDockMap.put(dd, onlineInfo.handoffDock);
                } else {
                    this.remoteDockMap.remove(dd);
                }
            }
            if (onlineInfo.handoffAppListSize >= 0 && onlineInfo.handoffAppList != null) {
                addRemoteAppList(onlineInfo.handoffAppList, dd);
            }
        }
        showRemoteAppId();
        info("addRemoteDeviceInfo end");
    }

    // Acts only on type 205 messages with sub-version 30101 and non-empty app and device ids; any
    // other combination is logged and ignored.
    private void cancelOtherDeviceDocker(String appId, String deviceId, int msgType, HandoffMsg handoffMsg) {
        debug("cancelOtherDeviceDocker appId:" + appId + "  dd:" + deviceId + "  msgType:" + msgType + "  handoffMsg:" + handoffMsg);
        if (msgType != 205 || handoffMsg == null || handoffMsg.subVersion != 30101) {
            debug("cancelOtherDeviceDocker is invalid");
        } else if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(deviceId)) {
            debug("cancelOtherDeviceDocker appId or deviceId is null");
        } else {
            Set<String> deviceListSet = this.remoteDeviceMap.keySet();
            debug("cancelOtherDeviceDocker deviceListSet:" + deviceListSet.toString());
            // Tell every other connected device to drop its dock entry for this app
            for (String lDeviceId : deviceListSet) {
                if (!deviceId.equals(lDeviceId)) {
                    // Sent with the received HandoffMsg, as type 301, which peers handle in
                    // onMsgReceive by passing it to dock listeners and cancelling the dock widget
                    // for that app and sender.
                    writeMsg2Device(301, "", appId, lDeviceId, handoffMsg);
                }
            }
        }
    }

    // With a null package name, the app only needs a non-empty white-list entry; otherwise the
    // entry must equal the package exactly. Example: with {"a" -> "pkg.x"}, ("a", null) and ("a",
    // "pkg.x") pass, while ("a", "pkg.y") and ("b", "pkg.x") fail.
    private synchronized boolean checkWhiteMap(String appId, String appPkgName) {
        boolean result;
        debug(String.format("checkWhiteMap begin appID: %s  appPkgName:%s  localAPPWhiteMap: %s", appId, appPkgName, this.localAPPWhiteMap));
        String pkgName = this.localAPPWhiteMap.get(appId);
        if (appPkgName == null) {
            if (TextUtils.isEmpty(pkgName)) {
                result = false;
            } else {
                result = true;
            }
            debug("checkWhiteMap appPkgName is null ==> result:" + result);
            return result;
        } else if (pkgName != null) {
            if (pkgName.equals(appPkgName)) {
                debug("checkWhiteMap end:true");
                return true;
            }
            debug("checkWhiteMap end false: pkgName :" + pkgName + "  name:" + appPkgName);
            return false;
        } else {
            debug("checkWhiteMap end:false");
            return false;
        }
    }

	// Formats the message even when there are no arguments, so callers pass plain text without '%'
	// signs.
	private void debug(String msg, Throwable e, Object... arg) {
        LogHelper.debug(TAG, String.format(msg, arg), e);
    }

	// When there are no arguments the text is logged as it is, so messages built by concatenation
	// that contain '%' do not go through String.format.
	private void debug(String msg, Object... arg) {
        LogHelper.debug(TAG, arg.length == 0 ? msg : String.format(msg, arg));
    }

    // Hand-offs are ended first, so their 714 messages go out while the WLAN links still exist;
    // only then are the links dropped.
    private synchronized int doLoginOut() {
        int result;
        result = requestDisconnectAllHandOff();
        disconnectAllConnection();
        LogHelper.debug(TAG, String.format("doLoginOut result:%s----->", result));
        return result;
    }

    // Parses msgStr as a JSON map and, inside it, the "amk" value as a second JSON map. Type 300
    // with "request_handoff_device_id" in that inner map goes to that one device; everything else
    // goes to all devices. The result is 0 or -100 from the write.
    private int doRequestHandOff(String appId, int msgType, String msgStr, HandoffMsg handoffMsg) {
        String strDeviceID;
        int result;
        HashMap<String, String> paramsMap = null;
        HashMap<String, String> requestHandOffMap = null;
        if (!TextUtils.isEmpty(msgStr)) {
            paramsMap = GsonUtil.acceptDockMessage(msgStr);
            debug("doRequestHandOff msg:%s", msgStr);
            if (paramsMap != null) {
                String hAmk = paramsMap.get("amk");
                if (!TextUtils.isEmpty(hAmk)) {
                    requestHandOffMap = GsonUtil.acceptDockMessage(hAmk);
                }
            }
        }
        if (msgType == 300 && requestHandOffMap != null && requestHandOffMap.containsKey("request_handoff_device_id")) {
            strDeviceID = requestHandOffMap.get("request_handoff_device_id");
            debug("doRequestHandOff dd:%s", strDeviceID);
            result = writeMsg2Device(msgType, msgStr, appId, strDeviceID, handoffMsg);
        } else {
            debug("doRequestHandOff writeMsg2AllDevice");
            result = writeMsg2AllDevice(msgType, msgStr, appId, handoffMsg);
        }
        // Sends of type 200 to 299 refresh the last BLE send time; either way the result is
        // returned unchanged.
        if (msgType >= 200 && msgType <= 299) {
            ScreenOnOffListenerReceiver.updateLastBLESendTime();
            return result;
        }
        return result;
    }

    // Copies the current values, skipping ids whose entry was removed between reading the key and
    // the get, then serialises the list through GsonUtil.
    private synchronized String getConnectedDevicesJson() {
        Set<String> keySet = this.remoteDeviceMap.keySet();
        List<HandoffDevice> handoffDeviceList = new ArrayList<>();
        for (String deviceID : keySet) {
            HandoffDevice value = this.remoteDeviceMap.get(deviceID);
            if (value != null) {
                handoffDeviceList.add(value);
            }
        }
        debug("getDeviceList result device:%s remoteDeviceMap:%s", Arrays.toString(handoffDeviceList.toArray()), Arrays.toString(this.remoteDeviceMap.values().toArray()));
        return GsonUtil.deviceListToString(handoffDeviceList);
    }

    // Serialises every stored remote dock; returns null if serialisation throws, and
    // addOnlineListener then skips the dock callback.
    private synchronized String getDockList() {
        String dockListStr;
        try {
            List<HandoffDock> handoffDeviceList = new ArrayList<>(this.remoteDockMap.values());
            dockListStr = GsonUtil.gson.toJson(handoffDeviceList);
        } catch (Exception e) {
            debug("getDockList", e);
            dockListStr = null;
        }
        return dockListStr;
    }

    // Builds a type-401 message holding a packed HandoffOnlineInfo. sendAppList asks only for the
    // app list, so a receiver's addRemoteDeviceInfo leaves its device and dock entries alone,
    // while sendHandOffOnlineMsg sends all three parts. A non-null dock is included only when
    // requested.
    private synchronized HandoffMsg getHandoffOnlineMsg(boolean isContainDevice, boolean isContainDock, boolean isContainAppList) {
        debug("getHandoffOnlineMsg start isContainDevice:%s isContainDock:%s isContainAppList:%s", isContainDevice, isContainDock, isContainAppList);
        HandoffOnlineInfo onlineInfo = new HandoffOnlineInfo();
        onlineInfo.containHandoffDevice = isContainDevice;
        onlineInfo.containHandoffDock = isContainDock;
        if (isContainDevice) {
            onlineInfo.handoffDevice = HandoffDeviceTools.tryCreateHandOffDevice(SERVICE_VERSION, DeviceManager.deviceId, DeviceManager.deviceType, 1);
            debug("getHandoffOnlineMsg handoffDevice:%s", onlineInfo.handoffDevice);
        }
        if (isContainDock && this.localHandoffDock != null) {
            onlineInfo.handoffDock = this.localHandoffDock;
        }
        // Without the app list the field is null, and addRemoteDeviceInfo on the receiving side
        // then keeps its stored list for this device.
        if (isContainAppList) {
            HandoffApp value;
            Set<String> keySet = this.localAPPIDMap.keySet();
            List<HandoffApp> handoffAppList = new ArrayList<>();
            for (String appID : keySet) {
                value = this.localAPPIDMap.get(appID);
                if (value != null) {
                    handoffAppList.add(value);
                }
            }
            onlineInfo.handoffAppList = handoffAppList;
        } else {
            onlineInfo.handoffAppList = null;
        }
        // Packed with ParcelUtil; the receiver unpacks msgBytes with HandoffOnlineInfo.CREATOR in
        // addRemoteDeviceInfo.
        byte[] bytes = ParcelUtil.pack(onlineInfo);
        HandoffMsg handoffMsg = new HandoffMsg();
        handoffMsg.version = SERVICE_VERSION;
        handoffMsg.subVersion = SERVICE_VERSION;
        handoffMsg.type = 401;
        handoffMsg.msgBytes = bytes;
        info("getHandoffOnlineMsg end");
        return handoffMsg;
    }

	private void info(String msg, Object... arg) {
        LogHelper.info(TAG, arg.length == 0 ? msg : String.format(msg, arg));
    }

    // For example, with 10 entries this is true, so addRemoteDevice and startBroadcastOrScan stop
    // or skip the scan; after one removal, removeRemoteDevice can restart it.
    private boolean isWlanConnectFull() {
        return this.remoteDeviceMap.size() >= MAX_WLAN_CONNECT;
    }

    // Only the listener registered under the same app id hears about remote copies of that app. It
    // gets the single-app event with the given code and then, if non-empty, the full set of remote
    // copies as 1012.
    private synchronized void onAppOnOffline(HandoffApp handoffApp, int statusCode) {
        debug("onAppOnOffline start handoffApp:" + handoffApp + " msgType" + statusCode);
        if (this.appOnlineListenerList.size() == 0) {
            debug("onAppOnOffline appOnlineListenerList.size() is zero");
            return;
        }
        try {
            String appListJson = GsonUtil.gson.toJson(handoffApp);
            IOnlineListener mIAppOnlineListener = this.appOnlineListenerList.get(handoffApp.appId);
            if (mIAppOnlineListener != null) {
                mIAppOnlineListener.onRemoteAppOnOffline(handoffApp.appId, handoffApp.deviceId, statusCode, appListJson, null);
                String connectedAppJson = getConnectedAppJson(handoffApp.appId);
                if (!TextUtils.isEmpty(connectedAppJson)) {
                    mIAppOnlineListener.onRemoteAppOnOffline(handoffApp.appId, null, 1012, connectedAppJson, null);
                }
            }
        } catch (Exception e) {
            debug("onDeviceOnOffline exception", e);
        }
        info("onAppOnOffline end");
    }

    // Every registered online listener gets the single-device event and then a freshly built full
    // device list as 1002. A null device, such as one removed without ever being known, is only
    // logged.
    private synchronized void onDeviceOnOffline(HandoffDevice handoffDevice, int statusCode) {
        debug("onDeviceOnOffline start handoffDevice:%s msgType:%s", handoffDevice == null ? "null" : handoffDevice, statusCode);
        if (!this.appOnlineListenerList.isEmpty() && handoffDevice != null) {
            try {
                String deviceListJson = GsonUtil.gson.toJson(handoffDevice);
                for (IOnlineListener mIAppOnlineListener : this.appOnlineListenerList.values()) {
                    if (mIAppOnlineListener != null) {
                        mIAppOnlineListener.onRemoteDeviceOnOffline(handoffDevice.deviceId, statusCode, deviceListJson, null);
                        String connectedDevicesJson = getConnectedDevicesJson();
                        if (!TextUtils.isEmpty(connectedDevicesJson)) {
                            mIAppOnlineListener.onRemoteDeviceOnOffline(null, 1002, connectedDevicesJson, null);
                        }
                    }
                }
            } catch (Exception e) {
                debug("onDeviceOnOffline exception", e);
            }
            info("onDeviceOnOffline end");
            return;
        }
        debug("onDeviceOnOffline appOnlineListenerList isEmpty or handoffDevice is null", statusCode, handoffDevice);
    }

    // For a white-listed app id (the package is not checked here), the dock message goes to dock
    // listeners and the launcher repository. Otherwise a type 205 reply with sub-version 30105 and
    // the incoming message type is sent back to the sender.
    private void onReadMsgDock(String appId, String deviceId, int msgType, String msgParams, HandoffMsg handoffMsg) {
        if (checkWhiteMap(appId, null)) {
            passMsgToDock(appId, deviceId, msgType, msgParams, handoffMsg);
            HandOffLauncherRepository.getInstance().startAction(appId, msgParams, DeviceManager.deviceType, deviceId, handoffMsg);
        } else {
            HandoffMsg backHandoffMsg = new HandoffMsg();
            if (null != handoffMsg) {
                backHandoffMsg.type = handoffMsg.type;
            }
            backHandoffMsg.subVersion = 30105;
            writeMsg2Device(205, "", appId, deviceId, backHandoffMsg);
        }
    }

    // Turns internal codes into callbacks: 711 and 713 report a failed connection, 714, 715, 5 and
    // 6 report a disconnect, and 712 and 716 report a connection. Only 712 also records the
    // hand-off in handoffingMap; other codes produce nothing.
    private synchronized void passAppConnectdToApp(String appId, String dd, int msgType, String msg, HandoffMsg hhandoffMsg) {
        debug("passAppConnectdToApp start appID:" + appId + " dd:" + dd + " msgType:" + msgType + "  msg:" + msg);
        if (this.appConnectedListenerList.size() == 0) {
            debug("passAppConnectdToApp appConnectedListenerList.size() is zero");
            return;
        }
        try {
            IAppConnectedListener mIAppConnectedInfo = this.appConnectedListenerList.get(appId);
            if (mIAppConnectedInfo != null) {
                switch (msgType) {
                    case 713:
                        mIAppConnectedInfo.onAppConnectFail(appId, dd, 2, "remote handoffing, Reject by peer");
                        break;
                    case 711:
                        mIAppConnectedInfo.onAppConnectFail(appId, dd, 1, "local app already handoffing");
                        break;
                    case 714:
                        mIAppConnectedInfo.onAppDisconnected(appId, dd, 3, "disconnect by self call");
                        break;
                    case 715:
                        mIAppConnectedInfo.onAppDisconnected(appId, dd, 4, "disconnect by remote self call disconnect");
                        break;
                    case 5:
                        mIAppConnectedInfo.onAppDisconnected(appId, dd, 5, "disconnect by remote device offline");
                        break;
                    case 6:
                        mIAppConnectedInfo.onAppDisconnected(appId, dd, 6, "disconnect by remote APP offline");
                        break;
                    case 716:
                        mIAppConnectedInfo.onAppConnected(appId, dd);
                        break;
                    case 712:
                        this.handoffingMap.put(appId, dd);
                        mIAppConnectedInfo.onAppConnected(appId, dd);
                        break;
                }
            }
        } catch (Exception e) {
            debug("passAppConnectdToApp exception", e);
        }
        info("passAppConnectdToApp end");
    }

    // Delivers to the listener of the message's app id only. Type 204 goes out as raw bytes and is
    // dropped when no bytes are attached; every other type goes to onMsgReceive as it is.
    private synchronized void passMsgToApp(String appId, String dd, int msgType, String msg, HandoffMsg handoffMsg) {
        debug("passMsgToApp start appId:" + appId + " deviceID" + dd + "  msgType:" + msgType + " msg:" + msg + " handoffMsg:" + handoffMsg + "  this:" + this);
        IMsgRecvListener mIAppMsgRecvListener = this.appMsgRevListenerList.get(appId);
        if (mIAppMsgRecvListener != null) {
            try {
                if (msgType == 204) {
                    if (handoffMsg == null || handoffMsg.msgBytes == null) {
                        debug("passMsgToApp MSG_APP_BYTES handoffMsg == null || handoffMsg.msgBytes == null:");
                    } else {
                        mIAppMsgRecvListener.onBytesReceive(appId, dd, handoffMsg.msgBytes);
                    }
                } else {
                    mIAppMsgRecvListener.onMsgReceive(appId, dd, msgType, msg, handoffMsg);
                }
            } catch (Exception e) {
                debug("passMsgToApp exception", e);
            }
        }
        info("passMsgToApp end");
    }

    // A listener that throws is logged, and the loop moves on to the remaining dock listeners.
    private synchronized void passMsgToDock(String appId, String dd, int msgType, String msg, HandoffMsg handoffMsg) {
        for (String dockerId : this.dockerMsgRevListenerList.keySet()) {
            IMsgRecvListener mIAppMsgRecvListener = this.dockerMsgRevListenerList.get(dockerId);
            if (mIAppMsgRecvListener != null) {
                try {
                    mIAppMsgRecvListener.onMsgReceive(appId, dd, msgType, msg, handoffMsg);
                } catch (Exception e) {
                    debug("passMsgToDock exception", e);
                }
            }
        }
    }

    // Called only from the device-id success listener, so the WLAN status broadcasts start
    // arriving once the device id is known.
    private void registerBroadCast() {
        LogHelper.debug(TAG, "registerBroadCast");
        WlanBroadcastReceiverHelper.registerBroadCast(this.mContext, this);
    }

    // The dock icon is cancelled before the map entry is removed, because requestCancelDockOfApp
    // reads the device id from handoffingMap; if the order were swapped, no icon would be
    // cancelled.
    private synchronized void remoteRequestDisconnect(String appId) {
        info("remoteRequestDisconnect APPID:" + appId);
        requestCancelDockOfApp(appId);
        String strDeviceID = this.handoffingMap.remove(appId);
        if (strDeviceID == null) {
            debug("remoteRequestDisconnect strDeviceID is null");
            return;
        }
        ScreenOnOffListenerReceiver.setIsWifiP2POn(false);
        passAppConnectdToApp(appId, strDeviceID, 715, null, null);
        debug("remoteRequestDisconnect  remove success");
    }

    private synchronized void removeAppConnectedListener(String appId) {
        this.appConnectedListenerList.remove(appId);
    }

    private synchronized void removeDockerListener(String appId) {
        this.dockerMsgRevListenerList.remove(appId);
    }

    // Both entries are removed, but unlinkToDeath is called only when the listener and its death
    // recipient were both registered; a binder error is logged.
    private synchronized void removeListener(String appId) {
        IMsgRecvListener mIAppMsgRecvListener = this.appMsgRevListenerList.remove(appId);
        IBinder.DeathRecipient deathRecipient = this.appDeathRecipient.remove(appId);
        if (!(mIAppMsgRecvListener == null || deathRecipient == null)) {
            try {
                mIAppMsgRecvListener.asBinder().unlinkToDeath(deathRecipient, 0);
            } catch (Exception e) {
                debug("removeListener unlinkToDeath exception", e);
            }
        }
    }

    // Peers are told about the new app list only if the app was really registered.
    private synchronized void removeLocalAPPID(String appId) {
        HandoffApp handoffApp = this.localAPPIDMap.remove(appId);
        debug("removeLocalAPPID start APPID:" + appId + "  handoffApp:" + handoffApp);
        if (handoffApp != null) {
            sendAppList();
        }
        String strLocalAPPID = "本地APP连接:" + this.localAPPIDMap.size() + " APPID:" + this.localAPPIDMap.keySet().toString();
        debug("removeLocalAPPID end strLocalAPPID:" + strLocalAPPID);
    }

    private synchronized void removeOnlineListener(String appId) {
        this.appOnlineListenerList.remove(appId);
    }

    // Removes a departed device from all three remote maps. It ends every hand-off that was using
    // it with code 5 and reports the device as offline (1001), using the record read before
    // removal. Scanning restarts if there is capacity and the white list is non-empty, and the
    // device's dock icons are cancelled.
    private synchronized void removeRemoteDevice(String deviceId) {
        debug("removeRemoteDevice start device:" + deviceId);
        if (TextUtils.isEmpty(deviceId)) {
            debug("removeRemoteDevice device is null");
            return;
        }
        HandoffDevice device = this.remoteDeviceMap.get(deviceId);
        this.remoteDeviceMap.remove(deviceId);
        this.remoteAPPIDMap.remove(deviceId);
        this.remoteDockMap.remove(deviceId);
        List<String> appList = new ArrayList<>();
        // App ids are collected first and then removed one by one. A removal that returns null,
        // because the entry went away in the meantime, sends no notice.
        for (Map.Entry<String, String> entry : this.handoffingMap.entrySet()) {
            if (entry.getValue().equals(deviceId)) {
                appList.add(entry.getKey());
            }
        }
        for (String appId : appList) {
            if (this.handoffingMap.remove(appId) != null) {
                ScreenOnOffListenerReceiver.setIsWifiP2POn(false);
                passAppConnectdToApp(appId, deviceId, 5, null, null);
            }
        }
        onDeviceOnOffline(device, 1001);
        debug("removeRemoteDevice IS_PAD:%s  remoteDeviceMap.size:%s  MAX_WLAN_CONNECT:%s  localAPPWhiteMap.size:%s", SystemProps.isPad, this.remoteDeviceMap.size(), MAX_WLAN_CONNECT, this.localAPPWhiteMap.size());
        if (!isWlanConnectFull() && this.localAPPWhiteMap.size() > 0) {
            this.mWlanHelper.startBroadCastOrScan();
        }
        try {
            HandOffLauncherRepository.getInstance().getPadDockManager().cancleDockIcon(deviceId, null);
        } catch (Exception e) {
            LogHelper.debug(TAG, "removeRemoteDevice cancleDockIcon exception", e);
        }
        showRemoteAppId();
        info("removeRemoteDevice end strDevice:%s", "连接设备:" + this.remoteDeviceMap.size() + " 已连接:" + this.remoteDeviceMap.keySet().toString());
    }

    // Cancels the dock icon for the app on the device it is handing off with; nothing happens if
    // the app has no active hand-off.
    private synchronized void requestCancelDockOfApp(@NonNull String appId) {
        if (!TextUtils.isEmpty(appId)) {
            String deviceId = this.handoffingMap.get(appId);
            if (!TextUtils.isEmpty(deviceId)) {
                HandOffLauncherRepository.getInstance().getPadDockManager().cancleDockIcon(deviceId, appId);
            }
        }
    }

    // Returns -1 when the app has no active hand-off. Otherwise it removes the entry, sends 714 to
    // the peer, reports 714 to the local app and returns 0, whether or not the write succeeded.
    private synchronized int requestDisconnect(String appId) {
        int result;
        debug("requestDisconnect start APPID:" + appId);
        String strDeviceID = this.handoffingMap.remove(appId);
        if (strDeviceID == null) {
            result = -1;
        } else {
            ScreenOnOffListenerReceiver.setIsWifiP2POn(false);
            writeMsg2Device(714, null, appId, strDeviceID, null);
            passAppConnectdToApp(appId, strDeviceID, 714, null, null);
            result = 0;
        }
        debug("requestDisconnect end:" + result);
        return result;
    }

    // Example with three active apps where the second returns -1: the first leaves result at 1,
    // the second sets it to 0, and the third is skipped because of the short-circuit, so -1 is
    // returned. An empty map, or one where every call succeeds, returns 0.
    private synchronized int requestDisconnectAllHandOff() {
        int result = 1;
        List<String> disconnectAppIds = new ArrayList<>();
        for (Map.Entry<String, String> entry : this.handoffingMap.entrySet()) {
            disconnectAppIds.add(entry.getKey());
        }
        LogHelper.debug(TAG, String.format("requestDisconnectAllHandOff disconnectAppIds.size:%s----->", disconnectAppIds.size()));
        // Once one disconnect fails, the remaining apps are no longer asked to disconnect
        for (String appId : disconnectAppIds) {
            if (result == 0 || requestDisconnect(appId) != 0) {
                result = 0;
            }
        }
        return result == 0 ? -1 : 0;
    }

    // No active hand-off: sends 710 to the target and returns 0. Already handing off with the same
    // device: reports 716 (connected) at once. Handing off with a different device: reports 711
    // and returns -1. Example: the map holds {"a" -> "D1"}, so a request for ("a", "D2") fails.
    private synchronized int requestHandoff(String appId, String dd, String msg, HandoffMsg handoffMsg) {
        int result;
        debug("requestHandoff start APPID:" + appId + " dd:" + dd + " msg" + msg + " handoffMsg" + handoffMsg);
        String stringDD = this.handoffingMap.get(appId);
        if (stringDD == null) {
            writeMsg2Device(710, msg, appId, dd, handoffMsg);
            result = 0;
        } else if (!stringDD.equals(dd)) {
            HandoffMsg backMsg = new HandoffMsg();
            backMsg.version = SERVICE_VERSION;
            backMsg.subVersion = SERVICE_VERSION;
            backMsg.type = 1;
            passAppConnectdToApp(appId, dd, 711, null, backMsg);
            result = -1;
        } else {
            passAppConnectdToApp(appId, dd, 716, null, null);
            result = 0;
        }
        debug("requestHandoff end:" + result);
        return result;
    }

    // Answers a peer's 710. If the app is free, it records the hand-off and replies 712. If the
    // app is already paired with the same peer, it replies 716. If it is busy with another device,
    // it replies 713 with backMsg type 2, and if the app is not registered locally, it replies 713
    // with type 21.
    private synchronized void responseRemoteHandOff(String appId, String dd, int msgType, String msg, HandoffMsg handoffMsg) {
        debug("responseRemoteHandOff start appId:" + appId + " dd" + dd + " msg" + msg + " handOffMsg" + handoffMsg);
        boolean isLocalAppOnline = checkOnline(appId);
        String stringDD = this.handoffingMap.get(appId);
        HandoffMsg backMsg = new HandoffMsg();
        backMsg.version = SERVICE_VERSION;
        backMsg.subVersion = SERVICE_VERSION;
        if (isLocalAppOnline) {
            if (stringDD == null) {
                backMsg.type = 712;
                this.handoffingMap.put(appId, dd);
                writeMsg2Device(712, "", appId, dd, handoffMsg);
                passAppConnectdToApp(appId, dd, 712, null, null);
            } else if (stringDD.equals(dd)) {
                backMsg.type = 716;
                writeMsg2Device(716, "", appId, dd, handoffMsg);
            } else {
                backMsg.type = 2;
                writeMsg2Device(713, null, appId, dd, backMsg);
            }
        } else {
            backMsg.type = 21;
            writeMsg2Device(713, null, appId, dd, backMsg);
        }
        info("responseRemoteHandOff end");
    }

    // Sent under the local device id as the app id, with an online message holding only the local
    // app list.
    private synchronized void sendAppList() {
        debug("sendAppList begin");
        writeMsg2AllDevice(401, "", DeviceManager.deviceId, getHandoffOnlineMsg(false, false, true));
        info("sendAppList end");
    }

    // Types 297 and 298 only switch the Wi-Fi P2P flag and send nothing; every other type goes
    // through doRequestHandOff.
    private synchronized int sendHandOffMsg(String appId, int msgType, String msg, HandoffMsg hHandoffMsg) {
        int result;
        debug("sendHandoffMsg start APPID:" + appId + "  msgType:" + msgType + "  msg:" + msg + " handoffMsg:" + hHandoffMsg);
        switch (msgType) {
            case 297:
                ScreenOnOffListenerReceiver.setIsWifiP2POn(true);
                result = 0;
                break;
            case 298:
                ScreenOnOffListenerReceiver.setIsWifiP2POn(false);
                result = 0;
                break;
            default:
                result = doRequestHandOff(appId, msgType, msg, hHandoffMsg);
                break;
        }
        debug("sendHandoffMsg end");
        return result;
    }

    // Sent as a direct reply to a newly connected device, with device, dock and app list all
    // included.
    private synchronized void sendHandOffOnlineMsg(String dd) {
        debug("sendHandOffOnlineMsg start dd:" + dd);
        writeMsg2Device(401, "", "", dd, getHandoffOnlineMsg(true, true, true));
        info("sendHandOffOnlineMsg end");
    }

    // Clears local registrations, listeners and hand-offs; the white list and the remote device,
    // dock and app maps are left as they are.
    private synchronized void serviceOnDestroyRelease() {
        this.localAPPIDMap.clear();
        this.localHandoffDock = null;
        this.appMsgRevListenerList.clear();
        this.dockerMsgRevListenerList.clear();
        this.appOnlineListenerList.clear();
        this.appConnectedListenerList.clear();
        this.handoffingMap.clear();
    }

    // Replaces the white list (null empties it) and restarts or cancels the scan to match. It then
    // forces offline every registered app that is no longer allowed, and removes the dock widget
    // if its app id is no longer allowed.
    private synchronized void setHandOffWhiteList(@Nullable HashMap<String, String> appIDListMap, boolean isBroadcastOrScan) {
        debug("setHandOffWhiteList begin: " + appIDListMap);
        if (appIDListMap == null) {
            this.localAPPWhiteMap.clear();
        } else {
            this.localAPPWhiteMap.clear();
            for (Map.Entry<String, String> entry : appIDListMap.entrySet()) {
                this.localAPPWhiteMap.put(entry.getKey(), entry.getValue());
            }
        }
        Set<String> localKeySet = this.localAPPIDMap.keySet();
        debug("setHandOffWhiteList IS_PAD:%s remoteDeviceMap.size:%s MAX_WLAN_CONNECT:%s localAPPWhiteMap.size:%s", SystemProps.isPad, this.remoteDeviceMap.size(), MAX_WLAN_CONNECT, this.localAPPWhiteMap.size());
        debug("setHandOffWhiteList isBroadcastOrScan:%s startBroadcastOrScan", isBroadcastOrScan);
        startBroadcastOrScan();
        for (String localKey : localKeySet) {
            if (!this.localAPPWhiteMap.containsKey(localKey)) {
                // The listener is looked up before setLocalAppOffline removes it, so
                // onLocalOffline can still reach the app afterwards.
                IOnlineListener mIAppOnlineListener = this.appOnlineListenerList.get(localKey);
                setLocalAppOffline(localKey);
                if (mIAppOnlineListener != null) {
                    try {
                        mIAppOnlineListener.onLocalOffline(1, "Turn off at settings");
                    } catch (Exception e) {
                        debug("onLocalOffline exception", e);
                    }
                }
            }
        }
        String mDockAppID = HandOffLauncherRepository.getInstance().getPadDockManager().mDockIconAppId;
        if (!(TextUtils.isEmpty(mDockAppID) || this.localAPPWhiteMap.containsKey(mDockAppID))) {
            HandOffLauncherRepository.getInstance().getPadDockManager().cancelDockerWidget();
        }
        LogHelper.debug(TAG, "setHandoffWhiteList end");
    }

    // Removes every trace of a local app: its registration (which triggers an app-list broadcast),
    // all four listener kinds and any active hand-off, which also turns the Wi-Fi P2P flag off.
    private synchronized void setLocalAppOffline(String appId) {
        removeLocalAPPID(appId);
        removeListener(appId);
        removeDockerListener(appId);
        removeOnlineListener(appId);
        removeAppConnectedListener(appId);
        if (this.handoffingMap.remove(appId) != null) {
            ScreenOnOffListenerReceiver.setIsWifiP2POn(false);
        }
    }

    // Builds one log line per remote device: its id, its app count in parentheses and then its app
    // ids.
    private synchronized void showRemoteAppId() {
        Set<String> keySet = this.remoteAPPIDMap.keySet();
        StringBuilder strBuilder = new StringBuilder();
        for (String deviceID : keySet) {
            List<HandoffApp> apps = this.remoteAPPIDMap.get(deviceID);
            if (apps != null) {
                strBuilder.append(deviceID).append("(").append(apps.size()).append(") ");
                for (HandoffApp handoffApp : apps) {
                    strBuilder.append(handoffApp.appId).append("  ");
                }
                strBuilder.append("\n");
            }
        }
        debug("showRemoteAPPID strApp:%s", "远程设备:" + strBuilder);
    }

    // Below the limit, scanning runs if anything is white-listed and is cancelled otherwise. At or
    // above the limit, the current state is left as it is.
    private synchronized void startBroadcastOrScan() {
        if (!isWlanConnectFull()) {
            if (this.localAPPWhiteMap.size() > 0) {
                debug("startBroadcastOrScan startBoradCastOrScan");
                this.mWlanHelper.startBroadCastOrScan();
            } else {
                debug("startBroadcastOrScan cancelBroadCastOrScan");
                this.mWlanHelper.cancelBroadCastOrScan();
            }
        } else {
            debug("startBroadcastOrScan isWlanConnectFull");
        }
    }

    // Entry point for type-400 messages: the JSON app list is parsed and compared against the
    // device's stored list.
    public synchronized void addRemoteAppList(String dd, String msg) {
        debug("addRemoteAppList start dd:" + dd + " msg:" + msg);
        addRemoteAppList(GsonUtil.strToHandoffAppList(msg), dd);
        showRemoteAppId();
        info("addRemoteAppList end");
    }

    // True only when the app id is registered in localAPPIDMap; the white list is not checked
    // here.
    public synchronized boolean checkOnline(String appId) {
        info("checkOnline begin appID:" + appId);
        if (this.localAPPIDMap.containsKey(appId)) {
            debug("checkOnline end:true");
            return true;
        }
        debug("checkOnline end:false");
        return false;
    }

    // Drops the WLAN link for each known device that ConnectBaseDeviceManager still reports as
    // connected; the remote maps are not changed here.
    public synchronized void disconnectAllConnection() {
        LogHelper.debug(TAG, "disconnectAllConnection");
        for (String deviceId : this.remoteDeviceMap.keySet()) {
            if (!TextUtils.isEmpty(deviceId)) {
                ConnectBaseDeviceControl baseDeviceControl = ConnectBaseDeviceManager.getInstance().getConnectedWlanDevice(deviceId);
                if (baseDeviceControl != null) {
                    baseDeviceControl.disConnectWlan();
                }
            }
        }
    }

    // Disconnects every known device that no app is handing off with; devices paired through
    // handoffingMap stay connected.
    public synchronized void disconnectEmptyConnection() {
        LogHelper.debug(TAG, "disconnectEmptyConnection");
        for (String deviceId : this.remoteDeviceMap.keySet()) {
            if (!(TextUtils.isEmpty(deviceId) || this.handoffingMap.containsValue(deviceId))) {
                this.mWlanHelper.disconnectDevice(deviceId);
            }
        }
    }

    // The dock icon is cancelled first, while handoffingMap still names the paired device;
    // requestDisconnect then removes the entry.
    @Override
    public int disconnectHandoff(String appId) {
        debug("IServiceManager disconnectHandoff appId" + appId + " this:" + this);
        requestCancelDockOfApp(appId);
        return requestDisconnect(appId);
    }

    @Override
    public int enableWifiP2P(String appId, String dd, boolean enable) {
        debug("IServiceManager enableWifiP2P sourceAppId:" + appId + " targetdd:" + dd + " enable:" + enable + " this:" + this);
        return 0;
    }

    // Always returns 0, even when the app was not registered.
    @Override
    public int exitApp(String appId) {
        debug("IServiceManager exitApp appID" + appId + "  this:" + this);
        setLocalAppOffline(appId);
        return 0;
    }

    @Override
    public int exitDock(String appId) {
        removeDockerListener(appId);
        return 0;
    }

    // Returns true once the device limit is reached; the control passed in is not looked at.
    @Override
    public boolean filterDeviceConnect(@NonNull ConnectBaseDeviceControl baseDeviceControl) {
        return isWlanConnectFull();
    }

    // Gathers every remote device's entry that has the given app id. Example: app "a" listed by D1
    // and D2 gives a two-element JSON array, and no match gives "[]". An empty app id or an
    // exception returns null.
    public synchronized String getConnectedAppJson(String appId) {
        String json;
        String noJson = null;
        try {
            if (!TextUtils.isEmpty(appId)) {
                List<HandoffApp> list = new ArrayList<>();
                Set<String> keySet = this.remoteAPPIDMap.keySet();
                for (String deviceId : keySet) {
                    List<HandoffApp> remoteAppList = this.remoteAPPIDMap.get(deviceId);
                    if (remoteAppList != null) {
                        for (HandoffApp handoffApp : remoteAppList) {
                            if (handoffApp.appId.equals(appId)) {
                                list.add(handoffApp);
                            }
                        }
                    }
                }
                return GsonUtil.gson.toJson(list);
            }
            json = noJson;
        } catch (Exception e) {
            debug("getAppList exception", e);
            json = noJson;
        }
        return json;
    }

    @Override
    public String getOnlineAppList(String appID) {
        debug("IServiceManager getOnlineAppList appID:" + appID + "  this:" + this);
        return getConnectedAppJson(appID);
    }

    @Override
    public String getOnlineDeviceList() {
        debug("IServiceManager getOnlineDeviceList this:" + this);
        return getConnectedDevicesJson();
    }

    @Override
    public String getOnlineDockList() {
        return null;
    }

    // The second argument is parsed as a JSON HandoffApp. Results: -1 when parsing gives null, -4
    // when there is no package name, -2 when the white-list check fails, -3 on any exception and 1
    // on success. The scan is started before registering, so the app list sent out by
    // addLocalAPPID can reach devices.
    @Override
    public int initApp(String appId, String packageName) {
        debug("WlanHandOffAgreementAdapter buildTime:%s buildName:%s buildId:%s", "2022-03-21 20:40", "temp_osc_acme_handoff_dev", "ef8b7c62a4decb0561d88488748e9c41e750434b");
        HandoffApp handoffApp;
        debug("IServiceManager initApp appid" + appId + "  this:" + this);
        try {
            handoffApp = GsonUtil.gson.fromJson(packageName, HandoffApp.class);
            if (handoffApp == null) {
                return -1;
            }
            if (handoffApp.packageName == null) {
                return -4;
            }
            // Wait briefly for the white list to be delivered by the settings observer
            if (this.localAPPWhiteMap != null && this.localAPPWhiteMap.size() == 0) {
                // A timeout is not treated as an error: after 3000 ms the white-list check simply
                // runs against whatever list exists by then.
                this.mCountDownLatch.await(COUNTDOWN_TIME, TimeUnit.MILLISECONDS);
            }
            if (!checkWhiteMap(appId, handoffApp.packageName)) {
                return -2;
            }
            startBroadcastOrScan();
            addLocalAPPID(appId, handoffApp);
            return 1;
        } catch (Exception e) {
            debug("IServiceManager initApp exception", e);
            return -3;
        }
    }

    @Override
    public int initDock(String appId) {
        return 1;
    }

    // Only a logout does anything here: it ends every hand-off and then drops all WLAN links.
    @Override
    public void onAccountLoginChanged(boolean isLogin) {
        if (!isLogin) {
            doLoginOut();
        }
    }

    @Override
    public void onObveZoServiceDisconnected() {
        debug("init onServiceDisconnect base connection broken");
    }

    // Device presence comes from WlanHelper and is sent to the add or remove path.
    @Override
    public void onDeviceOnline(String dd, boolean isOnline) {
        debug(String.format("init onDeviceOnline dd：%s isOnline:%s", dd, isOnline));
        if (isOnline) {
            addRemoteDevice(dd);
        } else {
            removeRemoteDevice(dd);
        }
    }

    // The latch is counted down after the list is stored, so an initApp that is waiting checks
    // against the new list.
    @Override
    public void onHandOffSetChange(@Nullable HashMap<String, String> appIDListMap, boolean isBroadcastOrScan) {
        debug("init SettingObserverUtil onChange appIDListMap.size:%s isBroadcastOrScan:%s", appIDListMap, isBroadcastOrScan);
        setHandOffWhiteList(appIDListMap, isBroadcastOrScan);
        this.mCountDownLatch.countDown();
    }

    @Override
    public void onInit(@NonNull Context context) {
        LogHelper.debug(TAG, "onInit isSystemApp: " + HandoffAppTools.isSystemApp(context) + "  this:" + this);
        if (SystemProps.isPad) {
            HandOffLauncherRepository.getInstance();
        }
        this.mContext = context;
        this.mWlanHelper = WlanHelper.getInstance();
        this.mWlanHelper.setFilterDeviceConnect(this);
        this.mWlanHelper.setOnDeviceOnlineListener(this);
        WlanManager.getInstance().getDeviceId(this.mGetDeviceIdSuccessListener, this.mGetDeviceIdFailureListener);
        info("init end");
    }

    // Types 200 to 299 are app traffic: they refresh the BLE send time, go to the app's message
    // listener, and may lead to dock cancellation on other devices. Other types are sent to their
    // handlers by value, and unknown values are ignored.
    @Override
    public void onMsgReceive(String appId, String dd, int msgType, String msg, HandoffMsg handoffMsg) {
        debug("init onMsgReceive start appid：" + appId + " dd:" + dd + " msgType:" + msgType + " msg:" + msg + " handoffMsg:" + handoffMsg + " this" + this);
        if (msgType < 200 || msgType > 299) {
            switch (msgType) {
                case 400:
                    addRemoteAppList(dd, msg);
                    break;
                case 300:
                    onReadMsgDock(appId, dd, msgType, msg, handoffMsg);
                    break;
                case 301:
                    passMsgToDock(appId, dd, msgType, msg, handoffMsg);
                    HandOffLauncherRepository.getInstance().getPadDockManager().cancelDockerWidget(appId, dd);
                    break;
                case 401:
                    addRemoteDeviceInfo(dd, handoffMsg);
                    break;
                case 714:
                    remoteRequestDisconnect(appId);
                    break;
                case 712:
                case 716:
                    passAppConnectdToApp(appId, dd, msgType, msg, handoffMsg);
                    break;
                case 710:
                    responseRemoteHandOff(appId, dd, msgType, msg, handoffMsg);
                    break;
                case 713:
                    passAppConnectdToApp(appId, dd, msgType, msg, handoffMsg);
                    break;
            }
        } else {
            ScreenOnOffListenerReceiver.updateLastBLESendTime();
            passMsgToApp(appId, dd, msgType, msg, handoffMsg);
            cancelOtherDeviceDocker(appId, dd, msgType, handoffMsg);
            return;
        }
        info("init onMsgReceive end ");
    }

    // An empty app id is refused with null. An app that is not white-listed still gets this
    // adapter, with only a log line; initApp enforces the white list later.
    @Override
    public AbsHandOffAgreementAdapter onServiceBind(Intent intent) {
        LogHelper.debug(TAG, String.format("onServiceBind intent:%s getClass().getSimpleName():%s", intent.toString(), WlanHandOffAgreementAdapter.class.getSimpleName()));
        String appId = intent.getStringExtra("appid");
        if (TextUtils.isEmpty(appId)) {
            return null;
        }
        if (!this.localAPPWhiteMap.containsKey(appId)) {
            debug("onServiceBind checkWhiteMap appId:" + appId);
        }
        info("onServiceBind appId:" + appId);
        return this;
    }

    @Override
    public void onServiceReBind(Intent intent) {
        debug("onRebind intent:" + intent + " this:" + this);
        String appId = intent.getStringExtra("appid");
        if (!TextUtils.isEmpty(appId)) {
            info("onRebind appidStr: " + appId);
        }
    }

    // A truthy "source_link_icon" extra sends the intent to the dock manager; any other intent is
    // only logged.
    @Override
    public void onServiceStartCommand(Intent intent, int flags, int startId) {
        info("====onStartCommand === intent：" + intent + " flags" + flags + " startId:" + startId);
        if (intent != null) {
            boolean dockFlayValue = intent.getBooleanExtra("source_link_icon", false);
            LogHelper.debug(TAG, "====onStartCommand ===dockFlayValue: " + dockFlayValue);
            if (dockFlayValue) {
                HandOffLauncherRepository.getInstance().getPadDockManager().acceptDockMessage(intent);
                return;
            } else {
                LogHelper.debug(TAG, "====onStartCommand ===: DOCK_FLAY_VALUE is error");
                return;
            }
        }
        LogHelper.debug(TAG, "====onStartCommand ===: intent is null");
    }

    @Override
    public boolean onServiceUnBind(Intent intent) {
        debug("onUnbind intent:" + intent + " this:" + this);
        String appId = intent.getStringExtra("appid");
        if (!TextUtils.isEmpty(appId)) {
            info("onUnbind appidStr:" + appId);
        }
        info("onUnbind IBinder extra:" + appId);
        return true;
    }

    // An active network restarts scanning without checking the white list or the device limit;
    // inactive networks, or a call before onInit, are only logged.
    @Override
    public void onWlanNetWorkStatusChanged(boolean isNetworkActive) {
        debug("onWlanNetWorkStatusChanged isNetworkActive:%s", isNetworkActive);
        if (this.mWlanHelper == null || !isNetworkActive) {
            debug("onWlanNetWorkStatusChanged isNetworkActive:%s or mWlanHelper is null", isNetworkActive);
        } else {
            debug("onWlanNetWorkStatusChanged isNetworkActive:%s startBroadCastOrScan", isNetworkActive);
            this.mWlanHelper.startBroadCastOrScan();
        }
    }

    @Override
    public void onWlanStatusChanged(int wifiState) {
        debug("onWlanStatusChanged wifiState:%s", wifiState);
    }

    @Override
    public int registerDockerCallback(String appId, IMsgRecvListener mIAppMsgRecvListener) {
        addDockerListener(appId, mIAppMsgRecvListener);
        return 0;
    }

    // Needs onInit to have run, because mWlanHelper is used here without a null check. Scanning is
    // cancelled before the helper is released, and the context is cleared last, after the receiver
    // has been unregistered with it.
    @Override
    public void release() {
        debug("==== release() ====");
        serviceOnDestroyRelease();
        WlanBroadcastReceiverHelper.unregisterBroadCast(this.mContext);
        this.mWlanHelper.cancelBroadCastOrScan();
        this.mWlanHelper.release();
        this.mContext = null;
    }

    @Override
    public int requestAppHandoff(String appId, String dd) {
        debug("IServiceManager requestAppHandoff appId:" + appId + " dd:" + dd + " this:" + this);
        return requestHandoff(appId, dd, null, null);
    }

    // Checks in order: null bytes -5, app not registered -1, no connected device -2; otherwise the
    // bytes go out as type 204 to all devices, giving 0 or -100.
    @Override
    public int sendBytes(String appId, byte[] bytes) {
        if (bytes == null) {
            debug("IServiceManager sendBytes msgBytes is null this:" + this);
            return -5;
        }
        debug("IServiceManager sendBytes targetAppID:" + appId + " msgBytesLength:" + bytes.length + " this:" + this);
        if (!checkOnline(appId)) {
            return -1;
        }
        if (this.remoteDeviceMap.size() == 0) {
            return -2;
        }
        HandoffMsg handoffMsg = new HandoffMsg();
        handoffMsg.msgBytes = bytes;
        return sendHandOffMsg(appId, 204, null, handoffMsg);
    }

    // Returns -1 or -2 like sendBytes. For type 300 with an attached message and JSON text,
    // handoffMsg.msgStr is replaced with only three keys copied from that JSON; a missing key is
    // copied as a null value.
    @Override
    public int sendMsg(String appId, int msgType, String msg, HandoffMsg handoffMsg) {
        debug("IServiceManager sendMsg targetAppID:" + appId + " msgType:" + msgType + " msg:" + msg + " handoffMsg:" + handoffMsg + " this:" + this);
        if (!checkOnline(appId)) {
            return -1;
        }
        if (this.remoteDeviceMap.size() == 0) {
            return -2;
        }
        if (msgType == 300 && handoffMsg != null && !TextUtils.isEmpty(msg)) {
            HashMap<String, String> amkMap = GsonUtil.acceptDockMessage(msg);
            HashMap<String, String> newMap = new HashMap<>();
            if (amkMap != null) {
                newMap.put("support_dock", amkMap.get("support_dock"));
                newMap.put("handoff_launch_type", amkMap.get("handoff_launch_type"));
                newMap.put("agreement_type", amkMap.get("agreement_type"));
                handoffMsg.msgStr = GsonUtil.appDockMessage(newMap);
            }
            debug("DockMsgStr: %s", handoffMsg.msgStr);
        }
        return sendHandOffMsg(appId, msgType, msg, handoffMsg);
    }

    // Single-device form of sendBytes: an unknown device id gives -3 rather than -2, and the bytes
    // are written directly as type 204 without the BLE time update.
    @Override
    public int sendSingleBytes(String appId, String dd, byte[] bytes) {
        if (bytes == null) {
            debug("IServiceManager sendSingleBytes msgBytes is null this:" + this);
            return -5;
        }
        debug("IServiceManager sendBytes targetAppID:" + appId + "  dd:" + dd + " msgBytesLength:" + bytes.length + " this:" + this);
        if (!checkOnline(appId)) {
            return -1;
        }
        if (!this.remoteDeviceMap.containsKey(dd)) {
            return -3;
        }
        HandoffMsg handoffMsg = new HandoffMsg();
        handoffMsg.msgBytes = bytes;
        return writeMsg2Device(204, null, appId, dd, handoffMsg);
    }

    // Writes straight to the device without the 297/298 handling or the dock-message rewrite used
    // by sendMsg.
    @Override
    public int sendSingleMsg(String appId, String dd, int msgType, String msg, HandoffMsg hHandoffMsg) {
        debug("IServiceManager sendSingleMsg appID" + appId + " msgType:" + msgType + " msg:" + msg + " handoffMsg:" + hHandoffMsg + " this:" + this);
        if (!checkOnline(appId)) {
            return -1;
        }
        if (!this.remoteDeviceMap.containsKey(dd)) {
            return -3;
        }
        return writeMsg2Device(msgType, msg, appId, dd, hHandoffMsg);
    }

    // An empty app id gives -1; a null listener removes the existing registration instead of
    // storing null.
    @Override
    public int setAppConnectedCallback(String appid, IAppConnectedListener appConnectedListener) {
        debug("IServiceManager setAppConnectedCallback appID:" + appid + " this:" + this);
        if (TextUtils.isEmpty(appid)) {
            return -1;
        }
        if (appConnectedListener != null) {
            addAppConnectedListener(appid, appConnectedListener);
        } else {
            removeAppConnectedListener(appid);
        }
        return 0;
    }

    // A null listener removes the registration and unlinks its death recipient. Otherwise the
    // listener is stored and its binder is linked to a recipient, which is kept in
    // appDeathRecipient. A linking error is logged, and 0 is still returned.
    @Override
    public int setMsgCallback(String appId, IMsgRecvListener mIAppMsgRecvListener) {
        debug("IServiceManager setMsgCallback appID:%s this:%s", appId, this);
        if (mIAppMsgRecvListener == null) {
            removeListener(appId);
            return 0;
        }
        addListener(appId, mIAppMsgRecvListener);
        try {
            final String appidStr = appId;
            // Take the app offline when its process dies
            final IBinder.DeathRecipient mothers = new IBinder.DeathRecipient() {
                public void binderDied() {
                    LogHelper.debug(TAG, "IServiceManager ------------setMsgCallback binding process was killed binderDied:" + appidStr);
                    if (!TextUtils.isEmpty(appidStr)) {
                        setLocalAppOffline(appidStr);
                        debug("IServiceManager setMsgCallback binder appidStr onUnbind:" + appidStr);
                    }
                    // After taking the app offline, the recipient unlinks itself from the dead
                    // binder.
                    mIAppMsgRecvListener.asBinder().unlinkToDeath(this, 0);
                }
            };
            mIAppMsgRecvListener.asBinder().linkToDeath(mothers, 0);
            this.appDeathRecipient.put(appId, mothers);
        } catch (Exception e) {
            debug("IServiceManager setMsgCallback.asBinder().linkToDeath exception", e);
        }
        return 0;
    }

    // An empty app id gives -1. A non-null listener is stored and at once receives the current
    // app, device and dock state through addOnlineListener.
    @Override
    public int setOnlineCallback(String appId, IOnlineListener mIAppOnlineListener) {
        debug("IServiceManager setOnlineCallback appID:" + appId + "  this:" + this);
        if (TextUtils.isEmpty(appId)) {
            return -1;
        }
        if (mIAppOnlineListener != null) {
            addOnlineListener(appId, mIAppOnlineListener);
        } else {
            removeOnlineListener(appId);
        }
        return 0;
    }

    // Needs onInit to have set mWlanHelper first.
    @Override
    public void setReadListener(ConnectManagerUtil.onMsgRcvListener listener) {
        this.mWlanHelper.setOnMsgRcvListener(listener);
    }

    @Override
    public int setWifiP2PListener(String appId, String dd, IWifiP2PListener wifiP2pListener) {
        debug("IServiceManager setWifiP2PListener sourceAppId:" + appId + " targetdd:" + dd + " this:" + this);
        return 0;
    }

    @Override
    public int transport(int version, String appId, byte[] bytes) {
        debug("IServiceManager transport");
        return 0;
    }

    @Override
    public int transportEx1(int version, String appId, byte[] bytes, ITransportListener listener) {
        debug("IServiceManager transportEx1");
        return 0;
    }

    @Override
    public int transportEx2(int version, String appId, String msgStr) {
        debug("IServiceManager transportEx2");
        return 0;
    }

    // Maps the helper's boolean to 0 for success and -100 for failure.
    @Override
    protected int writeMsg2AllDevice(int msgType, String msgStr, String appId, HandoffMsg handoffMsg) {
        int result;
        if (this.mWlanHelper.sendMsg2AllDevice(msgType, msgStr, appId, handoffMsg)) {
            result = 0;
        } else {
            result = -100;
        }
        debug("writeMsg2AllDevice msgType:%s msgStr:%s appId:%s result:%s", msgType, msgStr, appId, result);
        return result;
    }

    // Success means the helper returned a payload wrapper; a null wrapper gives -100, and the
    // payload id is logged when present.
    @Override
    protected int writeMsg2Device(int msgType, String msg, String appId, String dd, HandoffMsg handoffMsg) {
        PayloadWrapper payloadWrapper = this.mWlanHelper.sendMsg2Device(msgType, msg, appId, handoffMsg, dd);
        int result;
        if (payloadWrapper != null) {
            result = 0;
        } else {
            result = -100;
        }
        debug("writeMsg2Device msgType:%s msgStr:%s appId:%s dd:%s payloadId:%s result:%s", msgType, msg, appId, dd, payloadWrapper == null ? "null" : payloadWrapper.getPayloadId(), result);
        return result;
    }
}
