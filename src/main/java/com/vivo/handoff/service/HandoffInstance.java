/*
 * Holds the handoff service's shared state in one singleton: local apps admitted through the
 * binder, the settings white list, remote devices with their app lists and docks, per-app
 * listeners, and handoffingMap, which pairs an app id with the device it is handed off to. init
 * hooks the connection layer so device online/offline events and received messages update these
 * maps and reach app and dock listeners. Local changes go out to peers as type 401 messages, and
 * remote 401 messages are unpacked back into the remote maps. A handoff is a 710 request answered
 * by 712, 716 or 713, and 714 ends it.
 */
package com.vivo.handoff.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.connect.ConnectionManager;
import app.connect.ServiceDisconnectListener;
import app.log.LogHelper;
import app.scene.task.OnFailureListener;
import app.scene.task.OnSuccessListener;
import device.props.SystemProps;

import com.vivo.handoff.HandoffApplication;
import com.vivo.handoff.IAppConnectedListener;
import com.vivo.handoff.IMsgRecvListener;
import com.vivo.handoff.IOnlineListener;
import com.vivo.handoff.IServiceManager;
import com.vivo.handoff.ITransportListener;
import com.vivo.handoff.IWifiP2PListener;
import com.vivo.handoff.account.DefaultAccountChangeListener;
import com.vivo.handoff.activityshowutil.ServiceInfoUtil;
import com.vivo.handoff.connectbase.connect.BleManager;
import com.vivo.handoff.connectbase.launch.HandOffSettingServiceLaunch;
import com.vivo.handoff.connectbase.test.BLEConnectUtil;
import com.vivo.handoff.dock.HandOffLauncherRepository;
import com.vivo.handoff.linksocket.ConnectManagerUtil;
import com.vivo.handoff.linksocket.DeviceManager;
import com.vivo.handoff.linksocket.GsonUtil;
import com.vivo.handoff.service.aidl.HandoffApp;
import com.vivo.handoff.service.aidl.HandoffDevice;
import com.vivo.handoff.service.aidl.HandoffDock;
import com.vivo.handoff.service.aidl.HandoffMsg;
import com.vivo.handoff.service.aidl.HandoffOnlineInfo;
import com.vivo.handoff.setting.core.tools.HandoffAppTools;
import com.vivo.handoff.unifyconfig.UnifyconfigUtil;
import com.vivo.handoff.util.ParcelUtil;
import com.vivo.handoff.wifi.WifiP2pControl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Manage start of handoff.
 */
@Deprecated
public class HandoffInstance {
    private static final String TAG = "HandoffInstance";

    /**
     *Service Version.
     */
    public static final int SERVICE_VERSION = 1;

    /**
     * ble.
     */
    public static final int MAX_BLE_CONNECT = 3;
    /**
     * Created lazily by getInstance with double-checked locking; volatile so a thread passing the
     * unsynchronized first check never sees a partly built instance.
     */
    private static volatile HandoffInstance handoffInstance = null;

    /**
     * Upper bound in milliseconds that initApp waits for the first white list while the list is
     * still empty.
     */
    public static final long COUNTDOWN_TIME = 3000;
    /**
     * Static one-shot latch counted down by the settings observer after each white-list update; it
     * is never recreated, so once the first update has arrived every later await in initApp
     * returns at once.
     */
    private static CountDownLatch mCountDownLatch = new CountDownLatch(1);
    /**
     * App id to package name, replaced wholesale by setHandoffWhiteList; checkWhiteMap compares
     * callers against it, and whether it is empty decides if BLE advertising or scanning runs.
     */
    private ConcurrentHashMap<String, String> localAPPWhiteMap = new ConcurrentHashMap<>();

    /**
     * Local apps admitted by initApp, keyed by app id; its values are what getHandoffOnlineMsg
     * packs as this device's app list for peers.
     */
    private ConcurrentHashMap<String, HandoffApp> localAPPIDMap = new ConcurrentHashMap<>();
    /**
     * Remote device id to the whole app list that device last reported; each new report replaces
     * the list and is diffed against the old one in addRemoteAppList.
     */
    private ConcurrentHashMap<String, List<HandoffApp>> remoteAPPIDMap = new ConcurrentHashMap<>();
    /**
     * Connected remote devices by id; its size is compared with MAX_BLE_CONNECT to stop or restart
     * advertising or scanning, and the binder's sendMsg and sendBytes refuse to send while it is
     * empty.
     */
    private ConcurrentHashMap<String, HandoffDevice> remoteDeviceMap = new ConcurrentHashMap<>();
    /**
     * Remote device id to the dock it last reported in a 401 message; removed when the device goes
     * away or reports its dock gone.
     */
    private ConcurrentHashMap<String, HandoffDock> remoteDockMap = new ConcurrentHashMap<>();

    /**
     * Per-app message receivers set through setMsgCallback; types 200–299 from peers are delivered
     * to the receiver of the addressed app id.
     */
    private ConcurrentHashMap<String, IMsgRecvListener> appMsgRevListenerList =
            new ConcurrentHashMap<>();
    /**
     * Death recipients linked to the receivers above, kept by app id so removeListener can unlink
     * the same object it linked.
     */
    private ConcurrentHashMap<String, IBinder.DeathRecipient> appDeathRecipient =
            new ConcurrentHashMap<>();
    /**
     * Dock receivers keyed by dock id; passMsgToDock hands every dock message to all of them
     * regardless of the app id.
     */
    private ConcurrentHashMap<String, IMsgRecvListener> dockerMsgRevListenerList =
            new ConcurrentHashMap<>();
    /**
     * Online listeners by app id; device and dock events go to all of them, app events only to the
     * listener of the app concerned.
     */
    private ConcurrentHashMap<String, IOnlineListener> appOnlineListenerList =
            new ConcurrentHashMap<>();
    /**
     * Connection listeners by app id, fed by passAppConnectdToApp; without one, an app hears
     * nothing about its handoff.
     */
    private ConcurrentHashMap<String, IAppConnectedListener> appConnectedListenerList =
            new ConcurrentHashMap<>();

    /**
     * App id to the remote device id it is handed off to; one device per app, and an app without
     * an entry is free to start a new handoff.
     */
    private ConcurrentHashMap<String, String> handoffingMap = new ConcurrentHashMap<>();
    private HandoffDock localHandoffDock;
    /**
     * Created in init, so the binder's Wi-Fi P2P calls depend on init having run.
     */
    private WifiP2pControl mWifiP2pControl;

    private HandoffInstance() {
    }

    public static HandoffInstance getInstance() {
        // The first check avoids locking once the instance exists; the second, under the class
        // lock, stops two threads that both saw null from each building one.
        if (null == handoffInstance) {
            synchronized (HandoffInstance.class) {
                if (null == handoffInstance) {
                    handoffInstance = new HandoffInstance();
                }
            }
        }
        return handoffInstance;
    }

    /**
    * Cancel All docks.
    */
    private synchronized void requestCancelAllDock() {
        LogHelper.debug(TAG, "requestCancelAllDock----->");
        // Clears every dock icon through the pad dock manager; doLoginOut runs this before ending
        // handoffs.
        HandOffLauncherRepository.getInstance().getPadDockManager().cancelAllDock();
    }

    /**
     * @param appId app id
     */
    private synchronized void requestCancelDockOfApp(@NonNull String appId) {
        if (!TextUtils.isEmpty(appId)){
            // The device paired with the app names the icon to cancel, so an app that is not
            // handing off leaves the dock alone; callers run this before removing the pairing,
            // since afterwards the lookup would find nothing.
            String ddStr = handoffingMap.get(appId);
            if (!TextUtils.isEmpty(ddStr)) {
                HandOffLauncherRepository.getInstance().getPadDockManager().cancleDockIcon(ddStr,appId);
            }
        }
    }

    /**
     *request to Cancel allhandoff proccess.
     *
     * @return cancel result
     */
    private synchronized int requestDisconnectAllHandOff() {
        boolean result = true;
        // Keys are copied first because requestDisconnect removes entries from handoffingMap while
        // the second loop runs.
        List<String> disconnectAppIds = new ArrayList<>();
        for (Map.Entry<String, String> stringStringEntry : handoffingMap.entrySet()) {
            disconnectAppIds.add(stringStringEntry.getKey());
        }
        LogHelper.debug(TAG,
                String.format("requestDisconnectAllHandOff disconnectAppIds.size:%s----->",
                        disconnectAppIds.size()));
        // Stops at the first app whose disconnect returns non-zero and reports -1, leaving later
        // apps still paired; when every app disconnects, or none was paired, the result is 0.
        for (String key : disconnectAppIds) {
            if (result) {
                result = requestDisconnect(key) == 0;
            } else {
                break;
            }
        }
        return result ? 0 : -1;
    }

    /**
     * add AppConnectedListener.
     *
     * @param appIDStr App id
     * @param appConnectedListener appconnect listener
     */
    public synchronized void addAppConnectedListener(String appIDStr,
            IAppConnectedListener appConnectedListener) {
        // A later registration for the same app id replaces the earlier listener; there is one
        // connection listener per app.
        appConnectedListenerList.put(appIDStr, appConnectedListener);
    }

    /**
     * add dock listener.
     *
     * @param dockId dock id
     * @param msgRecvListener listener
     */
    public synchronized void addDockerListener(String dockId, IMsgRecvListener msgRecvListener) {
        // Replaces any receiver already stored under this dock id.
        dockerMsgRevListenerList.put(dockId, msgRecvListener);
    }

    /**
     *add app listener.
     *
     * @param appIDStr app id
     * @param msgRecvListener listener
     */
    public synchronized void addListener(String appIDStr, IMsgRecvListener msgRecvListener) {
        // Stores the receiver alone; setMsgCallback links its death recipient separately, and
        // removeListener undoes both.
        appMsgRevListenerList.put(appIDStr, msgRecvListener);
    }

    /**
     *add app to list.
     *
     * @param appIDStr app id
     * @param handoffApp app bean
     */
    public synchronized void addLocalAPPID(String appIDStr, HandoffApp handoffApp) {
        LogHelper.debug(TAG, "addLocalAPPID start APPID:" + appIDStr + " handoffApp:"
                + handoffApp);
        // The map holds this same object, so the fields stamped below are visible in the stored
        // entry and in every later online message.
        localAPPIDMap.put(appIDStr, handoffApp);
        handoffApp.serviceVer = SERVICE_VERSION;
        handoffApp.deviceId = DeviceManager.deviceId;
        // UUID joins this device's id and the app id, so device "D1" and app "A" give "D1A", which
        // keeps the same app on different devices distinct.
        handoffApp.UUID = handoffApp.deviceId + handoffApp.appId;
        handoffApp.deviceType = DeviceManager.deviceType;
        // Broadcasts the updated local app list as a 401 message so every peer's addRemoteAppList
        // sees the new app and notifies its own listeners.
        sendAppList();
        ServiceInfoUtil.showServiceInfo(null,
                "本地APP连接:" + localAPPIDMap.size() + " APPID:"
                        + localAPPIDMap.keySet().toString(), null, null);
        LogHelper.info(TAG, "addLocalAPPID end");
    }

    /**
     *add dock.
     *
     * @param handoffDock dock bean
     */
    public synchronized void addLocalDock(HandoffDock handoffDock) {
        // There is one local dock; a new one replaces the previous one without any removal notice.
        this.localHandoffDock = handoffDock;
        // Sends peers a 401 carrying only the dock section, so their stored devices and app lists
        // stay as they are.
        sendDock();
        // Requires a non-null dock: its deviceId is read for the status text after the broadcast.
        ServiceInfoUtil.showServiceInfo(null,
                "本地Dock连接:" + localHandoffDock.deviceId, null, null);
    }

    /**
     *add online listener.
     *
     * @param appIDStr app id
     * @param appOnlineListener listener
     */
    public synchronized void addOnlineListener(String appIDStr,
            IOnlineListener appOnlineListener) {
        // The listener is stored first and then sent snapshots: this app's entries on peers as
        // 1012, connected devices as 1002, and remote docks as 1022. A snapshot is skipped only
        // when its text is null or empty, so an empty app or dock list, serialized as "[]", is
        // still delivered. An exception from one callback skips the remaining snapshots.
        appOnlineListenerList.put(appIDStr, appOnlineListener);
        try {
            String strApp = getAppList(appIDStr);
            if (!TextUtils.isEmpty(strApp)) {
                appOnlineListener.onRemoteAppOnOffline(appIDStr, null, 1012,
                        strApp, null);
            }
            String strDevice = getDeviceList();
            if (!TextUtils.isEmpty(strDevice)) {
                appOnlineListener.onRemoteDeviceOnOffline(null, 1002,
                        strDevice, null);
            }
            String strDock = getDockList();
            if (!TextUtils.isEmpty(strDock)) {
                appOnlineListener.onRemoteDockOnOffline(DeviceManager.deviceId, 1022,
                        strDock, null);
            }
        } catch (Exception e) {
            LogHelper.debug(TAG, "onAppOnOffline exception", e);
        }
    }

    /**
    * add remote list.
    *
    * @param dd device id
    * @param strHandoffAppList app bean
    */
    public synchronized void addRemoteAppList(String dd, String strHandoffAppList) {
        LogHelper.debug(TAG, "addRemoteAppList start dd:" + dd + " msg:" + strHandoffAppList);
        // Type 400 carries the app list as JSON text in msg; the list overload then replaces this
        // device's entry and fires the online listeners.
        List<HandoffApp> handoffApplist = GsonUtil
                .strToHandoffAppList(strHandoffAppList);
        addRemoteAppList(handoffApplist, dd);
        showRemoteAPPID();
        LogHelper.info(TAG, "addRemoteAppList end");
    }

    /**
     * add remote applist.
     *
     * @param handoffAppList applist
     */
    public synchronized void addRemoteAppList(List<HandoffApp> handoffAppList, String dd) {
        LogHelper.debug(TAG, "addRemoteAppList start handoffAppList:"
                + handoffAppList + " dd:" + dd);
        // A null list changes nothing, while an empty list removes every app the device reported
        // before, each going offline with 1011.
        if (handoffAppList != null) {
            // put returns the list this device reported before, or null on its first report, so
            // the loops below can diff old and new by appId.
            List<HandoffApp> dupAppList = remoteAPPIDMap.put(dd, handoffAppList);
            Map<String, HandoffApp> dupAppMap = new HashMap<>();
            Map<String, HandoffApp> appMap = new HashMap<>();
            // Example: old list {A, B}, new {B, C}; A appears only in the old list, so it goes
            // offline with 1011, C only in the new one, so it comes online with 1010, and B
            // triggers nothing.
            for (HandoffApp handoffApp : handoffAppList) {
                appMap.put(handoffApp.appId, handoffApp);
            }
            //notify onOffline to App
            if (dupAppList != null) {
                for (HandoffApp handoffApp : dupAppList) {
                    dupAppMap.put(handoffApp.appId, handoffApp);
                    if (!appMap.containsKey(handoffApp.appId)) {
                        // The handoff ends only when the vanished app was paired with the very
                        // device that reported it; a pairing with another device is kept. Ending
                        // it turns Wi-Fi P2P off and gives the app's connection listener code 6.
                        String strdd = handoffingMap.get(handoffApp.appId);
                        if ((handoffApp.deviceId != null) && handoffApp.deviceId.equals(strdd)) {
                            handoffingMap.remove(handoffApp.appId);
                            ScreenOnOffListenerReceiver.setIsWifiP2POn(false);
                            passAppConnectdToApp(handoffApp.appId, handoffApp.deviceId,
                                    6, null, null);
                        }
                        // Dock errors are logged so the offline notification below still goes out.
                        try {
                            HandOffLauncherRepository.getInstance().getPadDockManager().cancleDockIcon(handoffApp.deviceId,handoffApp.appId);
                        } catch (Exception e) {
                            LogHelper.debug(TAG, "cancleDockIcon exception", e);
                        }
                        onAppOnOffline(handoffApp, 1011);
                    }
                }
            }
            // dupAppMap holds every app of the old list, so this loop reports only apps new to
            // this device; on a device's first report every app is new.
            for (HandoffApp handoffApp : handoffAppList) {
                if (!dupAppMap.containsKey(handoffApp.appId)) {
                    onAppOnOffline(handoffApp, 1010);
                }
            }
        }
        LogHelper.debug(TAG, "addRemoteAppList end");
    }

    /**
    * add remote device.
    *
    * @param deviceId device id
    */
    public synchronized void addRemoteDevice(String deviceId) {
        LogHelper.debug(TAG, "addRemoteDevice start dd:" + deviceId);
        // An empty id changes no map, but the status text below is still refreshed.
        if (!TextUtils.isEmpty(deviceId)) {
            // Built from the id alone with zeros elsewhere; a later 401 from the device replaces
            // it through addRemoteDeviceInfo.
            HandoffDevice handoffDevice = new HandoffDevice(0,
                    deviceId, 0, 0);
            remoteDeviceMap.put(deviceId, handoffDevice);
            // The new peer gets this device's full state (device, dock and apps) in one message,
            // then local online listeners hear 1000 with a device snapshot.
            sendHandoffOnlineMsg(deviceId);
            onDeviceOnOffline(deviceId, 1000);
            //ble broastcast
            if (!SystemProps.isPad && (remoteDeviceMap.size() >= MAX_BLE_CONNECT)) {
                ConnectManagerUtil.stopBrocast();
            } else if (SystemProps.isPad && (remoteDeviceMap.size() >= MAX_BLE_CONNECT)) {
                BLEConnectUtil.getInstance().stopScan();
            }
        }
        String strDevice = "连接设备:" + remoteDeviceMap.size() + " 已连接:" + remoteDeviceMap
                .keySet().toString();
        ServiceInfoUtil.showServiceInfo(strDevice, null, null, null);
        LogHelper.info(TAG, String.format("addRemoteDevice end strDevice:%s", strDevice));
    }

    /**
     * add remote device info.
     *
     * @param handoffMsg handoffMsg.
     */
    public synchronized void addRemoteDeviceInfo(String dd, HandoffMsg handoffMsg) {
        LogHelper.debug(TAG,
                "addRemoteDeviceInfo start dd:" + dd + " handoffMsg" + handoffMsg);
        // msgBytes is unpacked as a parcel; a null result leaves every map unchanged and only the
        // status text is refreshed.
        HandoffOnlineInfo handoffOnlineInfo = ParcelUtil
                .unpack(handoffMsg.msgBytes, HandoffOnlineInfo.CREATOR);
        if (handoffOnlineInfo != null) {
            // Each section is applied only when its contain flag marks it as sent, so an apps-only
            // message does not erase the stored device or dock.
            if (handoffOnlineInfo.containHandoffDevice && (handoffOnlineInfo.handoffDevice != null)) {
                remoteDeviceMap.put(dd, handoffOnlineInfo.handoffDevice);
            }
            // A flagged dock section with no dock in it means the peer removed its dock, so the
            // stored one for this device is dropped.
            if (handoffOnlineInfo.containHandoffDock) {
                if (handoffOnlineInfo.handoffDock != null) {
                    remoteDockMap.put(dd, handoffOnlineInfo.handoffDock);
                } else {
                    remoteDockMap.remove(dd);
                }
            }
            // getHandoffOnlineMsg sets the list to null when apps were not requested, so
            // device-only or dock-only messages skip the app diff.
            if ((handoffOnlineInfo.handoffAppListSize >= 0)
                    && (handoffOnlineInfo.handoffAppList != null)) {
                addRemoteAppList(handoffOnlineInfo.handoffAppList, dd);
            }
        }
        showRemoteAPPID();
        LogHelper.info(TAG, "addRemoteDeviceInfo end");
    }

    /**
     * check if is online.
     *
     * @param appIDStr appid
     * @return check result
     */
    public synchronized boolean checkOnline(String appIDStr) {
        LogHelper.info(TAG, "checkOnline begin appID:" + appIDStr);
        boolean result;
        // Online here means registered locally through initApp and not yet removed; remote apps
        // are never consulted.
        if (localAPPIDMap.containsKey(appIDStr)) {
            result = true;
            LogHelper.debug(TAG, "checkOnline end:" + result);
        } else {
            result = false;
            LogHelper.debug(TAG, "checkOnline end:" + result);
        }
        return result;
    }

    /**
     * check if in the white list.
     *
     * @param appIDStr app id
     * @param appPkgName pkg name
     * @return Is in white list
     */
    public synchronized boolean checkWhiteMap(String appIDStr, String appPkgName) {
        LogHelper.debug(TAG, String.format(
                "checkWhiteMap begin appID: %s  appPkgName:%s  localAPPWhiteMap: %s", appIDStr,
                appPkgName, localAPPWhiteMap));
        // Two modes: with a null package, any non-empty white-list entry for the id passes;
        // otherwise the stored package must equal the given one. Example with {A: p.x}: (A, null)
        // true, (A, p.x) true, (A, p.y) false, (B, p.x) false.
        String pkgName = localAPPWhiteMap.get(appIDStr);
        if (appPkgName == null) {
            boolean result;
            if (TextUtils.isEmpty(pkgName)) {
                result = false;
            } else {
                result = true;
            }
            LogHelper.debug(TAG, "checkWhiteMap appPkgName is null ==> result:" +
                    result);
            return result;
        }
        if (pkgName != null) {
            if (pkgName.equals(appPkgName)) {
                LogHelper.debug(TAG, "checkWhiteMap end:true");
                return true;
            } else {
                LogHelper.debug(TAG, "checkWhiteMap end false: pkgName :"
                        + pkgName + "  name:" + appPkgName);
                return false;
            }
        } else {
            LogHelper.debug(TAG, "checkWhiteMap end:false");
            return false;
        }
    }

    /**
     * Disconnect all conn.
     */
    public synchronized void disconnectAllConnection() {
        LogHelper.debug(TAG, "disconnectAllConnection");
        Set<String> devices = remoteDeviceMap.keySet();
        // Disconnects BLE from every known remote device, including those an app is currently
        // handed off to.
        for (String device : devices) {
            if (!TextUtils.isEmpty(device)) {
                BLEConnectUtil.getInstance().disConnectBLE(device);
            }
        }
    }

    /**
    * Disconnect empty conn.
    */
    public synchronized void disconnectEmptyConnection() {
        Set<String> devices = remoteDeviceMap.keySet();
        for (String device : devices) {
            // Keeps devices that any app is handed off to; containsValue scans all pairs for each
            // device.
            if (!TextUtils.isEmpty(device) && !handoffingMap.containsValue(
                    device)) {
                BLEConnectUtil.getInstance().disConnectBLE(device);
            }
        }
    }

    /**
     * do login out.
     *
     * @return logout result
     */
    public synchronized int doLoginOut() {
        // Order matters: dock icons go first, then every handoff ends (each peer is sent 714), and
        // then devices without a pairing are disconnected, which after a full success is all of
        // them. The result is the 0 or -1 of requestDisconnectAllHandOff.
        requestCancelAllDock();
        int requestDisconnectAllResult = requestDisconnectAllHandOff();
        disconnectEmptyConnection();
        LogHelper.debug(TAG, String.format("doLoginOut result:%s----->",
                requestDisconnectAllResult));
        return requestDisconnectAllResult;
    }

    /**
     *get online appList.
     *
     * @param appIDStr App id
     * @return online appList
     */
    public synchronized String getAppList(String appIDStr) {
        try {
            // Null for an empty id; otherwise a JSON array of every remote entry with this app id,
            // which may be "[]". Any exception, such as a remote entry with a null appId, yields
            // null.
            if (TextUtils.isEmpty(appIDStr)) {
                return null;
            }
            List<HandoffApp> retList = new ArrayList<>();
            Set<String> dds = remoteAPPIDMap.keySet();
            for (String strdd : dds) {
                List<HandoffApp> remoteAppIdList = remoteAPPIDMap.get(strdd);
                if (remoteAppIdList != null) {
                    for (HandoffApp app : remoteAppIdList) {
                        if (app.appId.equals(appIDStr)) {
                            retList.add(app);
                        }
                    }
                }
            }
        return GsonUtil.gson.toJson(retList);
        } catch (Exception e) {
            LogHelper.debug(TAG, "getAppList exception", e);
        }
        return null;
    }

    /**
     *get online device to list.
     *
     * @return online deviceList
     */
    public synchronized String getDeviceList() {
        // Collects every connected device's stored description, whether the bare one from
        // addRemoteDevice or one sent in a peer's 401 message.
        Set<String> devices = remoteDeviceMap.keySet();
        List<HandoffDevice> handoffDevices = new ArrayList<>();
        for (String device : devices) {
            HandoffDevice handoffDevice = remoteDeviceMap.get(device);
            if (handoffDevice != null) {
                    handoffDevices.add(handoffDevice);
            }
        }
        return GsonUtil.deviceListToString(handoffDevices);
    }

    /**
     *get online dockList.
     *
     * @return online dockList
     */
    public synchronized String getDockList() {
        try {
            // Copies the values so serialization works on a fixed list; any failure returns null.
            List<HandoffDock> retList = new ArrayList<>(remoteDockMap.values());
            return GsonUtil.gson.toJson(retList);
        } catch (Exception e) {
            LogHelper.debug(TAG, "getDockList", e);
        }
        return null;
    }

    /**
     * Get online msg
     *
     * @param isContainDevice contain device or not
     * @param isContainDock Contain dock or not
     * @param isContainAppList Contain app list or not
     * @return online msg
     */
    public synchronized HandoffMsg getHandoffOnlineMsg(boolean isContainDevice, boolean isContainDock,
            boolean isContainAppList) {
        LogHelper.debug(TAG,
                "getHandoffOnlineMsg start isContainDevice:" + isContainDevice +
                        " isContainDock:" + isContainDock + " isContainAppList:" +
                        isContainAppList);
        byte[] msgBytes;
        // Builds the 401 payload peers unpack in addRemoteDeviceInfo; the three flags choose which
        // sections are filled, and the contain flags travel along so the receiver applies only
        // those sections.
        HandoffOnlineInfo handoffOnlineInfo = new HandoffOnlineInfo();
        handoffOnlineInfo.containHandoffDevice = isContainDevice;
        handoffOnlineInfo.containHandoffDock = isContainDock;
        if (isContainDevice) {
            //Construct only local devices
            HandoffDevice handoffDevice = new HandoffDevice(1,
                    DeviceManager.deviceId, DeviceManager.deviceType, 1);
            handoffOnlineInfo.handoffDevice = handoffDevice;
        }
        if (isContainDock) {
            // With no local dock nothing is assigned, which is how removeLocalDock sends its
            // removal notice.
            if (localHandoffDock != null) {
                handoffOnlineInfo.handoffDock = localHandoffDock;
            }
        }
        if (isContainAppList) {
            // Copies the registered local apps; when apps are not requested the list is null so
            // receivers skip their app diff.
            Set<String> appids = localAPPIDMap.keySet();
            List<HandoffApp> apps = new ArrayList<>();
            for (String appid : appids) {
                HandoffApp handoffApp = localAPPIDMap.get(appid);
                if (handoffApp != null) {
                    apps.add(handoffApp);
                }
            }
            handoffOnlineInfo.handoffAppList = apps;
        } else {
            handoffOnlineInfo.handoffAppList = null;
        }
        // Parcel-packed into msgBytes under type 401, the type init's receive callback routes to
        // addRemoteDeviceInfo.
        msgBytes = ParcelUtil.pack(handoffOnlineInfo);
        HandoffMsg handoffMsg = new HandoffMsg();
        handoffMsg.version = SERVICE_VERSION;
        handoffMsg.subVersion = SERVICE_VERSION;
        handoffMsg.type = 401;
        handoffMsg.msgBytes = msgBytes;
        LogHelper.info(TAG, "getHandoffOnlineMsg end");
        return handoffMsg;
    }

    /**
     * init.
     */
    public void init() {
        LogHelper.debug(TAG, "init isSystem: " + HandoffAppTools.isSystemApp(HandoffApplication.getInstance())
                                + "  this:" + this);
        mWifiP2pControl = new WifiP2pControl();
        // A pad creates the launcher repository; a phone starts the Bluetooth listener instead,
        // and release stops that listener on phones alone.
        if(SystemProps.isPad){
            HandOffLauncherRepository.getInstance();
        }else{
            BluetoothListenerReceiver.startListener(HandoffApplication.getInstance());
        }

        ScreenOnOffListenerReceiver.startListener(HandoffApplication.getInstance());
        //listener device online
        ConnectManagerUtil.registerDeviceOnline(new ConnectManagerUtil.onDeviceOnlineListener() {
            // Device presence from the connection layer drives the remote maps: online adds the
            // device and greets it, offline removes its state and ends any handoff with it.
            @Override public void onDeviceOnline(String deviceIdStr, boolean isOnline) {
                LogHelper.debug(TAG, String
                        .format("init onDeviceOnline deviceid：%s isOnline:%s", deviceIdStr,
                                isOnline));
                if (isOnline) {
                    addRemoteDevice(deviceIdStr);
                } else {
                    removeRemoteDevice(deviceIdStr);
                }
            }
        });
        //register recv listener
        ConnectManagerUtil.registerMsgRcvCallback(new ConnectManagerUtil.onMsgRcvListener() {
            @Override
            public void onMsgReceive(String appIdStr, String deviceIdStr, int msgType,
                                     String msg, HandoffMsg handoffMsg) {
                LogHelper.debug(TAG,
                        "init onMsgReceive start appid：" + appIdStr + " dd:" + deviceIdStr +
                                " msgType:" + msgType + " msg:" + msg + " handoffMsg:" +
                                handoffMsg + " this" + this);
                // Types 200–299 are app traffic: they refresh the last BLE send time, reach the
                // addressed app's receiver, and a qualifying 205 also cancels the dock on other
                // devices.
                if ((msgType >= 200) &&
                        (msgType <= 299)) {
                    ScreenOnOffListenerReceiver.updateLastBLESendTime();
                    passMsgToApp(appIdStr, deviceIdStr, msgType, msg, handoffMsg);
                    cancelOtherDeviceDocker(appIdStr, deviceIdStr, msgType, handoffMsg);
                    return;
                } else if (msgType == 300) {
                    // A dock message is accepted when the app id has any white-list entry;
                    // otherwise the sender gets a 205 reply with subVersion 30105 and the original
                    // message type.
                    if (checkWhiteMap(appIdStr, null)) {
                        passMsgToDock(appIdStr, deviceIdStr, msgType, msg, handoffMsg);
                        HandOffLauncherRepository.getInstance().getPadDockManager().sendDockMessage(appIdStr, msg, DeviceManager.deviceType, deviceIdStr, handoffMsg);
                    } else {
                        HandoffMsg backHandoffMsg = new HandoffMsg();
                        if ((handoffMsg != null)) {
                            backHandoffMsg.type = handoffMsg.type;
                        }
                        backHandoffMsg.subVersion = 30105;
                        ConnectManagerUtil.sendSingleMsg(205,
                                "", appIdStr, deviceIdStr, backHandoffMsg);
                    }

                } else if (msgType == 301) {
                    // Type 301 is passed to every dock receiver and then removes the widget for
                    // that app and device.
                    passMsgToDock(appIdStr, deviceIdStr, msgType, msg, handoffMsg);
                    HandOffLauncherRepository.getInstance().getPadDockManager().cancelDockerWidget(appIdStr,deviceIdStr);
                } else if (msgType == 401) {
                    //handoffOnlineInfo
                    addRemoteDeviceInfo(deviceIdStr, handoffMsg);
                } else if (msgType == 400) {
                    // Type 400 carries a JSON app list in msg, whereas 401 carries a parcel in
                    // handoffMsg.
                    addRemoteAppList(deviceIdStr, msg);
                } else if (msgType == 710) {
                    //remote request handoff
                    responseRemoteHandoff(appIdStr, deviceIdStr, msgType, msg, handoffMsg);
                } else if (msgType == 712) {
                    // Types 712 and 713 answer a 710 this device sent; for 712
                    // passAppConnectdToApp also records the pairing.
                    passAppConnectdToApp(appIdStr, deviceIdStr, msgType, msg, handoffMsg);
                } else if (msgType == 713) {
                    passAppConnectdToApp(appIdStr, deviceIdStr, msgType, msg, handoffMsg);
                } else if (msgType == 714) {
                    // Type 714 means the peer ended the handoff; the pairing is dropped here and
                    // the app is told 715.
                    remoteRequestDisconnect(appIdStr);
                } else if (msgType == 716) {
                    passAppConnectdToApp(appIdStr, deviceIdStr, msgType, msg, handoffMsg);
                }
                LogHelper.info(TAG, "init onMsgReceive end ");
            }
        });

        UnifyconfigUtil.updateSettingOnline(true);

        // Every settings change rebuilds the white list, which may start or stop BLE and take apps
        // offline, shows the count, and releases the latch initApp may be waiting on.
        SettingObserverUtil.startSettingObserver(new SettingObserverUtil.SettingChangeListener() {
            @Override
            public void onHandOffSetChange(@Nullable HashMap<String, String> settingAppList,boolean isDeviceIdInit) {
                LogHelper.debug(TAG, "init SettingObserverUtil onChange");
                setHandoffWhiteList(settingAppList,isDeviceIdInit);
                //提示
                int size = localAPPWhiteMap.size();
                String content = "";
                if (size == 0) {
                    content = "Setting页面接力设置中关闭了所有项目";
                } else {
                    content = "Setting APP白名单个数:" + size;
                }
                ServiceInfoUtil.toastMessage3(content);
                mCountDownLatch.countDown();
            }
        });
        // The device id arrives asynchronously; on success it is stored, the settings observer is
        // told the id is ready, and advertising or scanning is started for the current white list.
        BleManager.getInstance().getDeviceId(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String result) {
                DeviceManager.deviceId = result;
                LogHelper.debug(TAG, "init DeviceManager.getDeviceId is onSuccess() dd:" + result);
                SettingObserverUtil.isDeviceIdInit = true;
                ServiceInfoUtil.setTitle(result);
                HandoffInstance.this.startBrocastOrScan();
                String content = "已启动";
                ServiceInfoUtil.setObveZoServiceOn(content);
            }
        }, new OnFailureListener() {
            @Override public void onFailure(Exception e) {
                LogHelper.debug(TAG, "init  DeviceManager.getDeviceId is onFailure() e:" + e);
            }
        });
        //register accountChangeListener
        BleManager.getInstance().getHandOffAccountManager()
                .addAccountChangeListener(new DefaultAccountChangeListener());
        // If the underlying connection service disconnects, the whole process is killed, so none
        // of this state survives that event.
        ConnectionManager.getConnectionClient(HandoffApplication.getInstance())
                .createAuthorizationMessenger(new ServiceDisconnectListener() {
                    @Override
                    public void onServiceDisconnect() {
                        LogHelper.debug(TAG, "init onServiceDisconnect base connection broken");
                        String content = "与底座中断，请排查出错原因。接力会被杀死";
                        ServiceInfoUtil.setObveZoServiceOn(content);
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });

        /** 设置不过滤 **/
        SharedPreferences preferences = HandoffApplication.getInstance().getSharedPreferences("data", Context.MODE_PRIVATE);
        // Only "true", which is also the default when the key is absent, sets notFliterAll; any
        // other value leaves that field as it was. The name keys override the filter ids only when
        // non-empty.
        String enable = preferences.getString("notFliter","true");
        if ("true".equals(enable)) {
            DeviceManager.notFliterAll = true;
        }
        String fliter = preferences.getString("name", "");
        if (!TextUtils.isEmpty(fliter)) {
            DeviceManager.fliterDeviceId = fliter;
        }
        String fliter2 = preferences.getString("name2", "");
        if (!TextUtils.isEmpty(fliter2)) {
            DeviceManager.fliterDeviceId2 = fliter2;
        }
        String fliter3 = preferences.getString("name3", "");
        if (!TextUtils.isEmpty(fliter3)) {
            DeviceManager.fliterDeviceId3 = fliter3;
        }

        /**启动成功标记**/
        HandOffSettingServiceLaunch.isServiceOn = true;
        String content = "已启动";
        // Marks the service started; release sets the same status back to closed.
        ServiceInfoUtil.setServiceOn(content);
        LogHelper.info(TAG, "init end");
    }

    public synchronized boolean isHandoffing() {
        // True while at least one app is paired with a remote device.
        return (handoffingMap.size() > 0);
    }

    /**
     * On App OnOffLine
     *
     * @param handoffApp app
     * @param msgType msgType
     */
    public synchronized void onAppOnOffline(HandoffApp handoffApp, int msgType) {
        LogHelper
                .debug(TAG, "onAppOnOffline start handoffApp:" + handoffApp + " msgType"
                        + msgType);
        // With no online listeners at all the event is dropped; otherwise the listener of this
        // app's id alone is told.
        if (appOnlineListenerList.size() == 0) {
            LogHelper.debug(TAG, "onAppOnOffline appOnlineListenerList.size() is zero");
            return;
        }
        try {
            String strJson = GsonUtil.gson.toJson(handoffApp);
            IOnlineListener appOnlineListener = appOnlineListenerList.get(handoffApp.appId);
            if (appOnlineListener != null) {
                    // Two callbacks: the single app change with the given type, then a 1012
                    // snapshot of every remote entry for this app; addRemoteAppList stores the new
                    // list before calling here, so the snapshot already reflects the change.
                    appOnlineListener.onRemoteAppOnOffline(handoffApp.appId, handoffApp.deviceId,
                            msgType, strJson, null);
                    String strApp = getAppList(handoffApp.appId);
                    if (!TextUtils.isEmpty(strApp)) {
                        appOnlineListener.onRemoteAppOnOffline(handoffApp.appId, null,
                                1012, strApp, null);
                    }
            }
        } catch (Exception e) {
            LogHelper.debug(TAG, "onDeviceOnOffline exception", e);
        }
        LogHelper.info(TAG, "onAppOnOffline end");
    }

    /**
     * get one bind.
     *
     * @param intent intent
     * @return binder
     */
    public IBinder onBind(Intent intent) {
        LogHelper.debug(TAG, String.format("onbind intent:%s"+" getClass().getSimpleName():%s", intent.toString(),getClass().getSimpleName()));
        // Binding needs an appid extra, or null is returned. A missing white-list entry is only
        // logged and the shared binder is still returned; the package check happens in initApp.
        String appIDStr = intent.getStringExtra("appid");
        if (TextUtils.isEmpty(appIDStr)) {
            return null;
        }
        if (!localAPPWhiteMap.containsKey(appIDStr)) {
            LogHelper.debug(TAG, "-------onBind checkWhiteMap false:" + appIDStr);
        }
        LogHelper.info(TAG, "IBinder onBind:" + appIDStr);
        return  serviceManagerBinder;
    }

    /**
     * remote device online or offline.
     *
     * @param deviceIdStr device id
     * @param msgType msg type
     */

    public synchronized void onDeviceOnOffline(String deviceIdStr, int msgType) {
        LogHelper
                .debug(TAG, "onDeviceOnOffline start dd:" + deviceIdStr +
                        " msgType" + msgType);
        if (appOnlineListenerList.size() == 0) {
            LogHelper.debug(TAG, "onDeviceOnOffline appOnlineListenerList size() is zero");
            return;
        }
        try {
            // The event carries a device built with fixed values, not the stored description;
            // every online listener gets it, followed by a 1002 snapshot of all connected devices,
            // which callers update before calling here.
            HandoffDevice handoffDevice = new HandoffDevice(1,
                    deviceIdStr, 1,
                    1);
            String handoffDeviceJson = GsonUtil.gson.toJson(handoffDevice);
            Set<String> appids = appOnlineListenerList.keySet();
            for (String appid : appids) {
                IOnlineListener appOnlineListener = appOnlineListenerList.get(appid);
                if (appOnlineListener != null) {
                    appOnlineListener
                            .onRemoteDeviceOnOffline(deviceIdStr, msgType, handoffDeviceJson, null);
                    String strDevice = getDeviceList();
                    if (!TextUtils.isEmpty(strDevice)) {
                        appOnlineListener.onRemoteDeviceOnOffline(null,
                                1002, strDevice, null);
                    }
                }
            }
        } catch (Exception e) {
            LogHelper.debug(TAG, "onDeviceOnOffline exception", e);
        }
        LogHelper.info(TAG, "onDeviceOnOffline end");
    }

    /**
     * Dock online or offline.
     *
     * @param dddStr device id
     * @param msgType msg type
     */
    public synchronized void onDockOnOffline(String dddStr, int msgType) {
        if (appOnlineListenerList.size() == 0) {
            return;
        }
        try {
            // Sends a freshly built dock, not a stored one, so the device id and type are what
            // identify the event.
            HandoffDock handoffDock = new HandoffDock();
            String handoffDockJson = GsonUtil.gson.toJson(handoffDock);
            Set<String> appids = appOnlineListenerList.keySet();
            for (String appid : appids) {
                IOnlineListener appOnlineListener = appOnlineListenerList.get(appid);
                if (appOnlineListener != null) {
                        appOnlineListener.onRemoteDockOnOffline(dddStr, msgType,
                                handoffDockJson, null);
                }
            }
        } catch (Exception e) {
            LogHelper.debug(TAG, "onDeviceOnOffline exception", e);
        }
    }

    public void onRebind(Intent intent) {
        LogHelper.debug(TAG, "onRebind intent:" + intent + " this:" + this);
        // Only logs; no state changes on rebind.
        String appIDStr = intent.getStringExtra("appid");
        if (!TextUtils.isEmpty(appIDStr)) {
            LogHelper.info(TAG, "onRebind appidStr: " + appIDStr);
        }
    }

    public void onStartCommand(Intent intent, int flags, int startId) {
        LogHelper.info(TAG, "====onStartCommand === intent："+intent + " flags"+ flags + " startId:"+ startId);
        if (intent != null) {
            // Only intents with source_link_icon set to true are handed to the dock manager; other
            // or null intents are just logged.
            boolean dockFlayValue = intent.getBooleanExtra("source_link_icon", false);
            LogHelper.debug(TAG, "====onStartCommand ===dockFlayValue: " + dockFlayValue);
            if (dockFlayValue) {
                HandOffLauncherRepository.getInstance().getPadDockManager().acceptDockMessage(intent);
            } else {
                LogHelper.debug(TAG, "====onStartCommand ===: DOCK_FLAY_VALUE is error");
            }
        } else {
            LogHelper.debug(TAG, "====onStartCommand ===: intent is null");
        }
    }

    public boolean onUnbind(Intent intent) {
        LogHelper.debug(TAG, "onUnbind intent:" + intent + " this:" + this);
        // Only logs and returns true; app cleanup happens through exitApp or the binder death
        // recipient.
        String appIDStr = intent.getStringExtra("appid");
        if (!TextUtils.isEmpty(appIDStr)) {
            LogHelper.info(TAG, "onUnbind appidStr:" + appIDStr);
        }
        LogHelper.info(TAG, "onUnbind IBinder extra:" + appIDStr);
        return true;
    }

    /**
     * pass connect state to app.
     *
     * @param appIdStr app id
     * @param deviceIdStr device id
     * @param msgType msg type
     * @param msg mag
     * @param handoffMsg handoffmsg
     */
    public synchronized void passAppConnectdToApp(String appIdStr,String deviceIdStr,int msgType,
            String msg,HandoffMsg handoffMsg) {
        LogHelper.debug(TAG,"passAppConnectdToApp start appID:" + appIdStr + " dd:"
                +deviceIdStr+" msgType:"+msgType+"  msg:"+msg);
        // Nothing is delivered if no connection listener exists; since the 712 branch below runs
        // only with a listener, a 712 for an app without one does not record the pairing here.
        if (appConnectedListenerList.size() == 0) {
            LogHelper.debug(TAG,"passAppConnectdToApp appConnectedListenerList.size() is zero");
            return;
        }
        try {
            IAppConnectedListener appConnectedListener = appConnectedListenerList.get(appIdStr);
            if (appConnectedListener != null) {
                // Maps types to callbacks: 712 records the pairing and reports connected, 716
                // reports connected without touching the map, 713 and 711 report failure with
                // codes 2 and 1, and 714, 715, 5 and 6 report disconnection with codes 3, 4, 5 and
                // 6. Codes 5 and 6 come from removeRemoteDevice and addRemoteAppList; other types
                // are ignored.
                if (msgType == 712) {
                    handoffingMap.put(appIdStr, deviceIdStr);
                    appConnectedListener.onAppConnected(appIdStr,deviceIdStr);
                } else if (msgType == 716) {
                    appConnectedListener.onAppConnected(appIdStr,deviceIdStr);
                } else if (msgType == 713) {
                    int errCode = 2;
                    appConnectedListener
                            .onAppConnectFail(appIdStr, deviceIdStr, errCode,
                                    "remote handoffing, Reject by peer");
                } else if (msgType == 711) {
                    int errCode = 1;
                    appConnectedListener
                            .onAppConnectFail(appIdStr, deviceIdStr, errCode,
                                    "local app already handoffing");
                } else if (msgType == 714) {
                    int errCode = 3;
                    appConnectedListener
                            .onAppDisconnected(appIdStr, deviceIdStr, errCode,
                                    "disconnect by self call");
                } else if (msgType
                        == 715) {
                    int errCode = 4;
                    appConnectedListener
                            .onAppDisconnected(appIdStr, deviceIdStr, errCode,
                                    "disconnect by remote self call disconnect");
                } else if (msgType == 5) {
                    int errCode = 5;
                    appConnectedListener
                            .onAppDisconnected(appIdStr, deviceIdStr, errCode,
                                    "disconnect by remote device offline");
                } else if (msgType == 6) {
                    int errCode = 6;
                    appConnectedListener
                            .onAppDisconnected(appIdStr, deviceIdStr, errCode,
                                    "disconnect by remote APP offline");
                }
            }
        } catch (Exception e) {
            LogHelper.debug(TAG, "passAppConnectdToApp exception", e);
        }
        LogHelper.info(TAG, "passAppConnectdToApp end");
    }

    /**
     * pass msg to app.
     *
     * @param appIdStr app id
     * @param deviceIdStr device id
     * @param msgType msg type
     * @param msg msg
     * @param handoffMsg handoffMsg
     */
    public synchronized void passMsgToApp(String appIdStr, String deviceIdStr,int msgType,
            String msg, HandoffMsg handoffMsg) {
        LogHelper.debug(TAG,
                "passMsgToApp start APPID:" + appIdStr + " dd" + deviceIdStr +
                        "  msgType:" + msgType + " msg:" + msg + " handoffMsg:" + handoffMsg +
                        "  this:" + this);
        // Only the addressed app's receiver is called; with none registered the message is
        // dropped.
        IMsgRecvListener appMsgRevListener = appMsgRevListenerList.get(appIdStr);
        if (appMsgRevListener != null) {
            try {
                // Type 204 carries raw bytes and goes to onBytesReceive when bytes are present,
                // otherwise it is only logged; every other type goes to onMsgReceive unchanged.
                if (msgType == 204) {
                    if (handoffMsg != null && handoffMsg.msgBytes != null) {
                        appMsgRevListener.onBytesReceive(appIdStr, deviceIdStr, handoffMsg.msgBytes);
                    } else {
                        LogHelper.debug(TAG,
                                "passMsgToApp MSG_APP_BYTES handoffMsg == null || handoffMsg.msgBytes == null:");
                    }
                } else {
                    appMsgRevListener.onMsgReceive(appIdStr, deviceIdStr, msgType, msg, handoffMsg);
                }
            } catch (Exception e) {
                LogHelper.debug(TAG, "passMsgToApp exception", e);
            }
        }
        LogHelper.info(TAG, "passMsgToApp end");
    }

    /**
     * pass msg to dock.
     *
     * @param appIdStr app id
     * @param deviceIdStr did
     * @param msgType msg type
     * @param msg msg
     * @param handoffMsg handoffMsg
     */
    public synchronized void passMsgToDock(String appIdStr, String deviceIdStr,int msgType,
            String msg, HandoffMsg handoffMsg) {
        // Every dock receiver gets the message regardless of app id; a failing receiver is logged
        // and does not stop the others.
        Set<String> dockids = dockerMsgRevListenerList.keySet();
        for (String dockid : dockids) {
            IMsgRecvListener dockerMsgRevListener = dockerMsgRevListenerList.get(dockid);
            if (dockerMsgRevListener != null) {
                try {
                    dockerMsgRevListener.onMsgReceive(appIdStr, deviceIdStr, msgType, msg, handoffMsg);
                } catch (Exception e) {
                    LogHelper.debug(TAG, "passMsgToDock exception", e);
                }
            }
        }
    }

    /**
     * Release resources.
     */
    public void release() {
        LogHelper.debug(TAG,"==== release() ====");
        // Undoes init: stops the settings observer, advertising, scanning and the BLE manager,
        // clears local state, and stops the screen and, on phones, Bluetooth listeners. Remote
        // device, app and dock maps and the white list are kept.
        SettingObserverUtil.stopSettingObserver();
        LogHelper.info(TAG, "service ====onDestroy ===: onDestroy  ");
        HandOffSettingServiceLaunch.isServiceOn = false;
        ServiceInfoUtil.setServiceOn("已关闭");

        ConnectManagerUtil.stopBrocast();
        BLEConnectUtil.getInstance().stopScan();
        BleManager.getInstance().release();
        serviceOndestroyRelease();
        ScreenOnOffListenerReceiver.stopListener(HandoffApplication.getInstance());
        if(!SystemProps.isPad){
            BluetoothListenerReceiver.stoptListener(HandoffApplication.getInstance());
        }
    }

    /**
     * remote request disconnect.
     *
     * @param strAppid app id
     */
    public synchronized void remoteRequestDisconnect(String strAppid) {
        LogHelper.info(TAG,"remoteRequestDisconnect APPID:"+strAppid);
        // The dock icon is cancelled while the pairing still exists so its device can be found.
        // Without a pairing only a log follows; otherwise Wi-Fi P2P goes off and the app hears
        // 715, separating a peer-ended handoff from the self-ended 714.
        requestCancelDockOfApp(strAppid);
        String strdd = handoffingMap.remove(strAppid);
        if (strdd == null) {
            LogHelper.debug(TAG,
                    "remoteRequestDisconnect strdd is null");
        } else {
            //Turn off wifip2p
            ScreenOnOffListenerReceiver.setIsWifiP2POn(false);
            passAppConnectdToApp(strAppid, strdd,
                    715, null, null);
            LogHelper.debug(TAG,
                    "remoteRequestDisconnect  remove success");
        }
    }

    /**
    *remove AppConnected listener.
    *appIDStr id
    */
    public synchronized void removeAppConnectedListener(String appIDStr) {
        appConnectedListenerList.remove(appIDStr);
    }

    /**
     * remove Docker listener.
     *
     * @param dockId dockid
     */
    public synchronized void removeDockerListener(String dockId) {
        dockerMsgRevListenerList.remove(dockId);
    }

    /**
     *remove listener.
     *appIDStr id
     */
    public synchronized void removeListener(String appIDStr) {
        // Both entries are removed even if unlinking fails; unlinking needs both, so a receiver
        // whose death link was never stored is simply dropped.
        IMsgRecvListener appMsgRevListener = appMsgRevListenerList.remove(appIDStr);
        IBinder.DeathRecipient remove = appDeathRecipient.remove(appIDStr);
        if(appMsgRevListener != null && remove != null){
            try {
                appMsgRevListener.asBinder().unlinkToDeath(remove, 0);
            } catch (Exception e) {
                LogHelper.debug(TAG, "removeListener unlinkToDeath exception", e);
            }
        }
    }

    /**
     * remove local appid.
     *
     * @param appIDStr app id
     */
    public synchronized void removeLocalAPPID(String appIDStr) {
        // Peers are updated only if the app was registered; the status text refreshes either way.
        HandoffApp closeapp = localAPPIDMap.remove(appIDStr);
        LogHelper.debug(TAG, "removeLocalAPPID start APPID:" + appIDStr + "  handoffApp:"
                + closeapp);
        //send others Online
        if (closeapp != null) {
            sendAppList();
        }
        ServiceInfoUtil.showServiceInfo(null,
                "本地APP连接:" + localAPPIDMap.size() + " APPID:"
                        + localAPPIDMap.keySet().toString(), null, null);
        LogHelper.debug(TAG, "removeLocalAPPID end");
    }

    /**
    * remove local Dock.
    */
    public synchronized void removeLocalDock() {
        // Peers get a dock-only 401 with no dock assigned, the same path sendDock takes when a
        // dock is added.
        this.localHandoffDock = null;
        sendDock();
        ServiceInfoUtil
                .showServiceInfo(null, "本地Dock连接: null", null, null);
    }

    /**
     * remove online listener.
     *
     * @param appIDStr appid
     */
    public synchronized void removeOnlineListener(String appIDStr) {
        appOnlineListenerList.remove(appIDStr);
    }

    /**
     * remove remote device.
     *
     * @param deviceIdStr device id
     */
    public synchronized void removeRemoteDevice(String deviceIdStr) {
        LogHelper.debug(TAG, "removeRemoteDevice start device:" + deviceIdStr);
        // Every map entry for the device is removed before any notification, so callbacks and
        // snapshots already exclude it.
        if (TextUtils.isEmpty(deviceIdStr)) {
            LogHelper.debug(TAG, "removeRemoteDevice device is null");
            return;
        }
        remoteDeviceMap.remove(deviceIdStr);
        remoteAPPIDMap.remove(deviceIdStr);
        remoteDockMap.remove(deviceIdStr);
        // Pairs with this device are collected first and removed afterwards; each ended handoff
        // turns Wi-Fi P2P off and gives the app code 5.
        List<String> disconnectAppIds = new ArrayList<>();
        for (Map.Entry<String, String> stringStringEntry : handoffingMap.entrySet()) {
            if (stringStringEntry.getValue().equals(deviceIdStr)) {
                disconnectAppIds.add(stringStringEntry.getKey());
            }
        }
        for (String key : disconnectAppIds) {
            String strdd = handoffingMap.remove(key);
            if (strdd != null) {
                //Turn off wifip2p
                ScreenOnOffListenerReceiver.setIsWifiP2POn(false);
                passAppConnectdToApp(key, deviceIdStr,
                        5, null, null);
            }
        }
        onDeviceOnOffline(deviceIdStr, 1001);
        //ble broastcast
        LogHelper.debug(TAG, "removeRemoteDevice IS_PAD:" + SystemProps.isPad + "  remoteDeviceMap.size()" +
                remoteDeviceMap.size() + "  MAX_BLE_CONNECT" + MAX_BLE_CONNECT + "  localAPPWhiteMap.size()"
                + localAPPWhiteMap.size());
        // Below MAX_BLE_CONNECT with a non-empty white list, advertising (phone) or scanning (pad)
        // resumes; unlike startBrocastOrScan, nothing is stopped here.
        if (!SystemProps.isPad && (remoteDeviceMap.size() < MAX_BLE_CONNECT)) {
            if (localAPPWhiteMap.size() > 0) {
                ConnectManagerUtil.startBrocast();
            }
        } else if (SystemProps.isPad && (remoteDeviceMap.size() < MAX_BLE_CONNECT)) {
            if (localAPPWhiteMap.size() > 0) {
                BLEConnectUtil.getInstance().requestScan();
            }
        }

        try {
            // A null app id cancels dock icons for this device as a whole; failures are logged so
            // the status updates still run.
            HandOffLauncherRepository.getInstance().getPadDockManager().cancleDockIcon(deviceIdStr,null);
        } catch (Exception e) {
            LogHelper.debug(TAG, "removeRemoteDevice cancleDockIcon exception", e);
        }
        showRemoteAPPID();
        String strDevice = "连接设备:" + remoteDeviceMap.size() + " 已连接:" + remoteDeviceMap
                .keySet().toString();
        ServiceInfoUtil.showServiceInfo(strDevice, null, null, null);
        LogHelper.info(TAG, String.format("removeRemoteDevice end strDevice:%s", strDevice));
    }

    /**
     * request disconnect.
     *
     *@appIDStr id
     */
    public synchronized int requestDisconnect(String appIDStr) {
        LogHelper.debug(TAG, "requestDisconnect start APPID:" + appIDStr);
        int result;
        // Returns -1 when the app has no pairing. Otherwise the pairing goes first, the peer is
        // sent 714, which it handles in remoteRequestDisconnect, and the local app hears 714 with
        // code 3.
        String strdd = handoffingMap.remove(appIDStr);
        if (strdd == null) {
            result = -1;
        } else {
            result = 0;
            //Turn off wifip2p
            ScreenOnOffListenerReceiver.setIsWifiP2POn(false);
            ConnectManagerUtil.sendSingleMsg(714, null, appIDStr,
                    strdd, null);
            passAppConnectdToApp(appIDStr, strdd,
                    714, null, null);
        }
        LogHelper.debug(TAG, "requestDisconnect end:" + result);
        return result;
    }

    /**
     * app request handoff.
     *
     * @param appIDStr app id
     * @param strDD device id
     * @param msg msg
     * @param handoffMsg msg
     * @return handoff request result
     */
    public synchronized int requestHandoff(String appIDStr, String strDD, String msg,
            HandoffMsg handoffMsg) {
        LogHelper.debug(TAG, "requestHandoff start APPID:" + appIDStr + " dd" + strDD +
                " msg" + msg + " handoffMsg" + handoffMsg);
        // No pairing: a 710 goes to the target and 0 is returned, with the outcome arriving later
        // as 712 or 713. Paired with the same device: 716 is reported at once and 0 returned.
        // Paired elsewhere: 711 is reported and -1 returned.
        String handoffDeviceId = handoffingMap.get(appIDStr);
        int result;
        if (handoffDeviceId == null) {
            result = 0;
            ConnectManagerUtil.sendSingleMsg(710, msg, appIDStr,
                    strDD, handoffMsg);
        } else if (handoffDeviceId.equals(strDD)) {
            result = 0;
            passAppConnectdToApp(appIDStr, strDD,
                    716, null, null);
        } else {
            result = -1;
            HandoffMsg backMsg = new HandoffMsg();
            backMsg.version = SERVICE_VERSION;
            backMsg.subVersion = SERVICE_VERSION;
            backMsg.type = 1;
            passAppConnectdToApp(appIDStr, strDD, 711, null,
                    backMsg);
        }
        LogHelper.debug(TAG, "requestHandoff end:" + result);
        return result;
    }

    /**
     * response remote request.
     *
     * @param appIDStr app id
     * @param deviceIdStr dd
     * @param msgType msg type
     * @param msg msg
     * @param handoffMsg handoffMsg
     */
    public synchronized void responseRemoteHandoff(String appIDStr, String deviceIdStr,
            int msgType, String msg, HandoffMsg handoffMsg) {
        LogHelper.debug(TAG, "responseRemoteHandoff start APPID:" + appIDStr + " dd" + deviceIdStr + " msg" + msg + " handoffMsg" +
                handoffMsg);
        // Answers a peer's 710: registered and unpaired records the pair and replies 712 with the
        // request's handoffMsg; already paired with the sender replies 716; paired elsewhere
        // replies 713 with backMsg type 2; not registered locally replies 713 with type 21.
        boolean isOnline = checkOnline(appIDStr);
        HandoffMsg backMsg;
        String handoffDeviceId = handoffingMap.get(appIDStr);

        if (isOnline) {
            if (handoffDeviceId == null) {
                backMsg = new HandoffMsg();
                backMsg.version = SERVICE_VERSION;
                backMsg.subVersion = SERVICE_VERSION;
                backMsg.type = 712;
                // Recorded here as well because passAppConnectdToApp stores the pairing only when
                // the app has a connection listener.
                handoffingMap.put(appIDStr, deviceIdStr);
                ConnectManagerUtil.sendSingleMsg(712, "", appIDStr,
                        deviceIdStr, handoffMsg);
                passAppConnectdToApp(appIDStr, deviceIdStr, 712,
                        null, null);
            } else if (handoffDeviceId.equals(deviceIdStr)) {
                backMsg = new HandoffMsg();
                backMsg.version = SERVICE_VERSION;
                backMsg.subVersion = SERVICE_VERSION;
                backMsg.type = 716;
                ConnectManagerUtil.sendSingleMsg(716, "",
                        appIDStr, deviceIdStr, handoffMsg);
            } else {
                backMsg = new HandoffMsg();
                backMsg.version = SERVICE_VERSION;
                backMsg.subVersion = SERVICE_VERSION;
                backMsg.type = 2;
                ConnectManagerUtil.sendSingleMsg(713, null, appIDStr,
                        deviceIdStr, backMsg);
            }
        } else {
            backMsg = new HandoffMsg();
            backMsg.version = SERVICE_VERSION;
            backMsg.subVersion = SERVICE_VERSION;
            backMsg.type = 21;
            ConnectManagerUtil.sendSingleMsg(713, null, appIDStr,
                    deviceIdStr, backMsg);
        }
        LogHelper.info(TAG, "responseRemoteHandoff end");
    }

    /**
     * Send app list.
     */
    public synchronized void sendAppList() {
        LogHelper.debug(TAG, "sendAppList begin");
        // Apps-only 401 broadcast, so peers diff their stored app list for this device without
        // touching its device or dock entries.
        HandoffMsg handoffMsg = getHandoffOnlineMsg(false, false, true);
        ConnectManagerUtil.sendMsg(401, "", DeviceManager.deviceId,
                handoffMsg);
        LogHelper.info(TAG, "sendAppList end");
    }

    /**
    * send docklist or not.
    */
    public synchronized void sendDock() {
        // Dock-only 401 broadcast; peers store the dock or, if none is set, drop theirs for this
        // device.
        HandoffMsg handoffMsg = getHandoffOnlineMsg(false, true, false);

        ConnectManagerUtil.sendMsg(401, "", DeviceManager.deviceId,
                handoffMsg);
    }

    /**
     * send msg to peer device.
     *
     * @param appIDStr app id
     * @param msgType msg type
     * @param msg msg
     * @param handoffMsg handoffMsg
     * @return result
     */
    public synchronized int sendHandoffMsg(String appIDStr, int msgType, String msg,
            HandoffMsg handoffMsg) {
        LogHelper.debug(TAG, "sendHandoffMsg start APPID:" + appIDStr + "  msgType:" + msgType +
                "  msg:" + msg + " handoffMsg:" + handoffMsg);

        int result = 0;
        // Types 297 and 298 are never sent: they switch the Wi-Fi P2P flag on or off and return 0.
        // Other types are broadcast through sendMsg and its result returned, with 200–299 also
        // refreshing the last BLE send time.
        if (msgType == 297) {
            ScreenOnOffListenerReceiver.setIsWifiP2POn(true);
        } else if (msgType == 298) {
            ScreenOnOffListenerReceiver.setIsWifiP2POn(false);
        } else {
            result = ConnectManagerUtil.sendMsg(msgType, msg, appIDStr, handoffMsg);
            if ((msgType >= 200) && (msgType <= 299)) {
                ScreenOnOffListenerReceiver.updateLastBLESendTime();
            }
        }

        String strTemp;
        // Types 200, 201, 300 and 301 also update the on-screen status; other types leave it.
        if (msgType == 200) {
            strTemp = "APP发送了接力信息:"+appIDStr+"--"+msg;
            ServiceInfoUtil.showServiceInfo(null, null,strTemp,null);
        } else if (msgType == 201) {
            strTemp = "APP发送了接力信息:" + appIDStr + "取消消息";
            ServiceInfoUtil.showServiceInfo(null, null,strTemp,null);
        } else if (msgType == 300) {
            strTemp = "发送了Docker信息:"+appIDStr+"--"+msg;
            ServiceInfoUtil.showServiceInfo(null, null,null,strTemp);
        } else if (msgType == 301) {
            strTemp = "发送了Docker信息: "+"取消Docker--"+appIDStr;
            ServiceInfoUtil.showServiceInfo(null, null,null,strTemp);
        }
        LogHelper.debug(TAG, "sendHandoffMsg end");
        return result;
    }

    /**
     * send online msg to system.
     *
     * @param deviceIdStr device id
     */
    public synchronized void sendHandoffOnlineMsg(String deviceIdStr) {
        LogHelper.debug(TAG, "sendHandoffOnlineMsg start dd:" + deviceIdStr);
        // Sent to one device with an empty app id and all three sections, so a newly connected
        // peer learns this device's state in one message.
        ConnectManagerUtil
                .sendSingleMsg(401, "", "", deviceIdStr,
                        getHandoffOnlineMsg(true, true, true));
        LogHelper.info(TAG, "sendHandoffOnlineMsg end");
    }

    /**
     * service disconnect.
     *
     */
    public synchronized void serviceOndestroyRelease() {
        // Clears local state and listeners; remote maps and the white list remain.
        localAPPIDMap.clear();
        localHandoffDock = null;
        appMsgRevListenerList.clear();
        dockerMsgRevListenerList.clear();
        appOnlineListenerList.clear();
        appConnectedListenerList.clear();
        handoffingMap.clear();
    }

    /**
     * handoff setting.
     *
     * @param whiteList white list
     */
    public synchronized void setHandoffWhiteList(@Nullable HashMap<String, String> whiteList,boolean isDeviceIdInit) {
        LogHelper.debug(TAG, "setHandoffWhiteList begin: " + whiteList);
        // The white list is always replaced, never merged; null leaves it empty.
        if (whiteList == null) {
            localAPPWhiteMap.clear();
        } else {
            localAPPWhiteMap.clear();
            for (Map.Entry<String, String> userInfo : whiteList.entrySet())
            {
                String fliterkey = userInfo.getKey();
                String fliterVlaue = userInfo.getValue();
                localAPPWhiteMap.put(fliterkey,fliterVlaue);
            }
        }
        // A live key-set view; apps removed by setLocalAppOffline during the loop drop out of it,
        // which ConcurrentHashMap iteration tolerates.
        Set<String> appIDs = localAPPIDMap.keySet();
        LogHelper.debug(TAG, "setHandoffWhiteList IS_PAD:" + SystemProps.isPad + "  remoteDeviceMap.size()"
                + remoteDeviceMap.size() + "  MAX_BLE_CONNECT" + MAX_BLE_CONNECT + "  localAPPWhiteMap.size()" + localAPPWhiteMap.size());
        // BLE state changes only once the device id is known; before that a change just updates
        // the map.
        if (isDeviceIdInit) {
            startBrocastOrScan();
        }
        for (String appID : appIDs) {
            if (!localAPPWhiteMap.containsKey(appID)) {
                //notify to APP
                IOnlineListener appOnlineListener = appOnlineListenerList.get(appID);
                // The listener was read first because setLocalAppOffline removes it; the app then
                // hears code 1 that it went offline locally.
                setLocalAppOffline(appID);
                if (appOnlineListener != null) {
                    try {
                        appOnlineListener
                                .onLocalOffline(1,
                                        "Turn off at settings");
                    } catch (Exception e) {
                        LogHelper.debug(TAG, "onLocalOffline exception", e);
                    }
                }
            }
        }

        // A dock icon still shown for an id that has left the white list is removed too.
        String appPkgName = HandOffLauncherRepository.getInstance().getPadDockManager().mDockIconAppId;
        if (!TextUtils.isEmpty(appPkgName) && !localAPPWhiteMap.containsKey(appPkgName)) {
            HandOffLauncherRepository.getInstance().getPadDockManager().cancelDockerWidget();
        }
        LogHelper.debug(TAG, "setHandoffWhiteList end");
    }

    /**
     *set local app offline.
     *
     * @param appIDStr app id
     */
    public synchronized void setLocalAppOffline(String appIDStr) {
        // Removes the app everywhere it can appear locally: registration with a peer update,
        // receiver and death link, dock receiver under the same id, online and connection
        // listeners, and its pairing, which ends with Wi-Fi P2P off and no message to the peer.
        removeLocalAPPID(appIDStr);
        removeListener(appIDStr);
        removeDockerListener(appIDStr);
        removeOnlineListener(appIDStr);
        removeAppConnectedListener(appIDStr);
        String strdd = handoffingMap.remove(appIDStr);
        if (strdd != null){
            ScreenOnOffListenerReceiver.setIsWifiP2POn(false);
        }
    }

    public synchronized void showRemoteAPPID() {
        LogHelper.debug(TAG, "showRemoteAPPID start ");
        // Example: device D1 reporting A and B adds "D1(2) A  B  " and a newline.
        Set<String> dds = remoteAPPIDMap.keySet();
        String strRemoteApp = "";
        for (String strdd : dds) {
            List<HandoffApp> handoffAppIdList = remoteAPPIDMap.get(strdd);
            if (handoffAppIdList != null) {
                strRemoteApp += strdd + "(" + handoffAppIdList.size() + ") ";
                for (HandoffApp handoffApp : handoffAppIdList) {
                    strRemoteApp += handoffApp.appId + "  ";
                }
                strRemoteApp += "\n";
            }
        }
        ServiceInfoUtil.showServiceInfo(null, "远程设备:" + strRemoteApp, null, null);
        LogHelper.debug(TAG, "showRemoteAPPID end");
    }

    public synchronized void startBrocastOrScan() {
        // Below MAX_BLE_CONNECT, a non-empty white list starts advertising (phone) or scanning
        // (pad) and an empty one stops it; at 3 or more devices nothing changes here.
        if (!SystemProps.isPad && (remoteDeviceMap.size() < MAX_BLE_CONNECT)) {
            if (localAPPWhiteMap.size() > 0) {
                ConnectManagerUtil.startBrocast();
            } else {
                ConnectManagerUtil.stopBrocast();
            }
        } else if (SystemProps.isPad && (remoteDeviceMap.size() < MAX_BLE_CONNECT)) {
            if (localAPPWhiteMap.size() > 0) {
                BLEConnectUtil.getInstance().requestScan();
            } else {
                BLEConnectUtil.getInstance().stopScan();
            }
        }
    }

    /**
     * Aidl binder.
     */
    public final IServiceManager.Stub serviceManagerBinder = new IServiceManager.Stub() {
        @Override
        public String getOnlineAppList(String onlineAppID) throws RemoteException {
            LogHelper.debug(TAG, "IServiceManager getOnlineAppList appID:"
                    + onlineAppID + "  this:" + this);
            // Same JSON as getAppList: null for an empty id, otherwise this app's remote entries.
            return getAppList(onlineAppID);
        }

        @Override
        public String getOnlineDeviceList() throws RemoteException {
            LogHelper.debug(TAG, "IServiceManager getOnlineDeviceList this:" + this);
            return getDeviceList();
        }

        @Override
        public String getOnlineDockList() throws RemoteException {
            // Always null; remote docks reach apps through the online listener's 1022 snapshot.
            return null;
        }

        @Override
        public int initApp(String appID, String strHandoffApp) throws RemoteException {
            LogHelper.debug(TAG,String.format("HandOffService buildTime:%s buildName:%s buildId:%s", "2022-03-21 20:40", "temp_osc_sample_handoff_dev",
                    "ef8b7c62a4decb0561d88488748e9c41e750434b"));

            LogHelper.debug(TAG, "IServiceManager initApp appid" + appID + "  this:" + this);
            try {
                // Results: 1 admitted, -1 when parsing gives null, -4 without a package name, -2
                // when the white list rejects the package, -3 on any exception. Admission stamps
                // and broadcasts the app through addLocalAPPID.
                HandoffApp handoffCanHandleApp = GsonUtil.gson.fromJson(strHandoffApp, HandoffApp.class);
                if (handoffCanHandleApp == null) {
                    return -1;
                }
                if (handoffCanHandleApp.packageName == null) {
                    return -4;
                } else {
                    boolean result = true;
                    // wait for the initial white list from the settings observer
                    if ((localAPPWhiteMap != null) && (localAPPWhiteMap.size() == 0)) {
                        // Blocks this binder thread for up to 3000 ms; once the latch has been
                        // counted down, later calls return at once even if the list is empty
                        // again, and the check below runs either way.
                        mCountDownLatch.await(COUNTDOWN_TIME, TimeUnit.MILLISECONDS);
                    }
                    result = checkWhiteMap(appID, handoffCanHandleApp.packageName);
                    if (!result) {
                        return -2;
                    } else {
                        addLocalAPPID(appID, handoffCanHandleApp);
                        return 1;
                    }
                }
            } catch (Exception e) {
                LogHelper.debug(TAG, "IServiceManager initApp exception", e);
            }
            return -3;
        }

        @Override
        public int initDock(String dock) throws RemoteException {
            //not implement
            return 1;
        }

        @Override
        public int registerDockerCallback(String dockId, IMsgRecvListener dockerMsgRev)
                throws RemoteException {
            // No checks; always 0.
            addDockerListener(dockId, dockerMsgRev);
            return 0;
        }

        @Override
        public int requestAppHandoff(String appID, String strDD) throws RemoteException {
            LogHelper.debug(TAG, "IServiceManager requestAppHandoff appId:"
                    + appID + " dd:" + strDD + " this:" + this);
            // No payload is given, so the 710 carries a null message and handoffMsg.
            return requestHandoff(appID, strDD, null, null);
        }

        @Override
        public int sendMsg(String targetAppID, int msgType, String msg, HandoffMsg handoffMsg)
                throws RemoteException {
            LogHelper
                    .debug(TAG, "IServiceManager sendMsg targetAppID:" + targetAppID +
                            " msgType:" + msgType + " msg:" + msg + " handoffMsg:" + handoffMsg +
                            " this:" + this);
            // -1 when the calling app is not registered locally, -2 with no connected device;
            // otherwise sendHandoffMsg's result.
            if (!checkOnline(targetAppID)) {
                return -1;
            }
            if (remoteDeviceMap.size() == 0) {
                return -2;
            }
            return sendHandoffMsg(targetAppID, msgType, msg, handoffMsg);
        }

        @Override
        public int sendBytes(String targetAppID, byte[] msgBytes) throws RemoteException {
            if (msgBytes == null) {
                LogHelper.debug(TAG, "IServiceManager sendBytes msgBytes is null this:" + this);
                // -5 for null bytes; otherwise the bytes are wrapped as type 204, the type
                // passMsgToApp routes to onBytesReceive.
                return -5;
            }
            LogHelper
                    .debug(TAG, "IServiceManager sendBytes targetAppID:" + targetAppID +
                            " msgBytesLength:" + msgBytes.length + " this:" + this);
            if (!checkOnline(targetAppID)) {
                return -1;
            }
            if (remoteDeviceMap.size() == 0) {
                return -2;
            }
            HandoffMsg handoffMsg = new HandoffMsg();
            handoffMsg.msgBytes = msgBytes;
            return sendHandoffMsg(targetAppID, 204, null, handoffMsg);
        }

        @Override
        public int setMsgCallback(final String appidStr, IMsgRecvListener msgRecvCallback)
                throws RemoteException {
            LogHelper.debug(TAG, "IServiceManager setMsgCallback appID"
                    + appidStr + "  this:" + this);
            // The receiver is stored even if linking fails; when the caller's process dies, the
            // recipient takes the app fully offline through setLocalAppOffline.
            addListener(appidStr, msgRecvCallback);
            try {
                IBinder.DeathRecipient dr = new IBinder.DeathRecipient() {
                    @Override public void binderDied() {
                        LogHelper.debug(TAG,
                                "IServiceManager ------------setMsgCallback binding process was killed binderDied:" +appidStr);
                        if (!TextUtils.isEmpty(appidStr)) {
                            setLocalAppOffline(appidStr);
                            LogHelper.debug(TAG,
                                    "IServiceManager setMsgCallback binder appidStr onUnbind:" +
                                            appidStr);
                        }
                        //去掉死亡代理
                        unlinkToDeath(this,0);
                    }
                };
                msgRecvCallback.asBinder().linkToDeath(dr, 0);
                appDeathRecipient.put(appidStr, dr);
            } catch (Exception e) {
                LogHelper.debug(TAG, "IServiceManager setMsgCallback.asBinder().linkToDeath exception",
                        e);
            }
            return 0;
        }

        @Override
        public int setOnlineCallback(String onlineAppID, IOnlineListener onlineCallback)
                throws RemoteException {
            LogHelper.debug(TAG, "IServiceManager setOnlineCallback appID:"
                    + onlineAppID + "  this:" + this);
            // An empty id gives -1; a null callback unregisters, a non-null one registers and
            // receives snapshots at once.
            if (TextUtils.isEmpty(onlineAppID)) {
                return -1;
            }
            if (onlineCallback == null) {
                removeOnlineListener(onlineAppID);
            } else {
                addOnlineListener(onlineAppID, onlineCallback);
            }
            return 0;
        }

        @Override
        public int sendSingleMsg(String targetAppID, String strDevice, int msgType, String msg,
                HandoffMsg handoffMsg) throws RemoteException {
            LogHelper.debug(TAG, "IServiceManager sendSingleMsg appID"
                    + targetAppID + " msgType:" + msgType + " msg:" + msg + " handoffMsg:"
                    + handoffMsg + " this:" + this);
            if (!checkOnline(targetAppID)) {
                return -1;
            }
            // -3 when the target device is not connected; the message goes straight to the
            // connection layer, bypassing sendHandoffMsg's send-time refresh.
            if (!remoteDeviceMap.containsKey(strDevice)) {
                return -3;
            }
            return ConnectManagerUtil
                    .sendSingleMsg(msgType, msg, targetAppID, strDevice, handoffMsg);
        }

        @Override
        public int setAppConnectedCallback(String onlineAppID,
                IAppConnectedListener appConnectedListener) throws RemoteException {
            LogHelper.debug(TAG, "IServiceManager setAppConnectedCallback appID:"
                    + onlineAppID + " this:" + this);
            // An empty id gives -1; a null listener unregisters, a non-null one replaces any
            // earlier listener.
            if (TextUtils.isEmpty(onlineAppID)) {
                return -1;
            }
            if (appConnectedListener == null) {
                removeAppConnectedListener(onlineAppID);
            } else {
                addAppConnectedListener(onlineAppID, appConnectedListener);
            }
            return 0;
        }

        @Override
        public int exitApp(String localAppID) throws RemoteException {
            LogHelper.debug(TAG, "IServiceManager exitApp appID" + localAppID +"  this:" + this);
            // Same cleanup as when the app's binder dies.
            setLocalAppOffline(localAppID);
            return 0;
        }

        @Override
        public int exitDock(String strdd) throws RemoteException {
            // Removes only the dock receiver; the local dock stays set.
            removeDockerListener(strdd);
            return 0;
        }

        @Override
        public int sendSingleBytes(String targetAppID, String strDevice, byte[] msgBytes)
                throws RemoteException {
            if (msgBytes == null) {
                LogHelper.debug(TAG, "IServiceManager sendSingleBytes msgBytes is null this:" + this);
                return -5;
            }
            LogHelper
                    .debug(TAG, "IServiceManager sendBytes targetAppID:" + targetAppID +
                            "  dd:"+strDevice+" msgBytesLength:" + msgBytes.length + " this:" + this);
            if (!checkOnline(targetAppID)) {
                return -1;
            }
            if (!remoteDeviceMap.containsKey(strDevice)) {
                return -3;
            }
            // Same checks as sendSingleMsg, then the bytes go to one device as type 204.
            HandoffMsg handoffMsg = new HandoffMsg();
            handoffMsg.msgBytes = msgBytes;
            return ConnectManagerUtil
                    .sendSingleMsg(204, null, targetAppID, strDevice,
                            handoffMsg);
        }

        @Override
        public int disconnectHandoff(String targetAppID) throws RemoteException {
            LogHelper.debug(TAG, "IServiceManager disconnectHandoff appId"
                    + targetAppID + " this:" + this);
            // Cancels the dock icon while the pairing exists, then returns requestDisconnect's 0
            // or -1.
            requestCancelDockOfApp(targetAppID);
            return HandoffInstance.this.requestDisconnect(targetAppID);
        }

        @Override
        public int enableWifiP2P(String sourceAppId, String targetdd, boolean enable)
                throws RemoteException {
            LogHelper.debug(TAG,
                    "IServiceManager enableWifiP2P sourceAppId:" + sourceAppId +
                            " targetdd:" + targetdd + " enable:" + enable + " this:" + this);
            // Uses the control created in init; always returns 0.
            if (enable) {
                mWifiP2pControl.connectWifiP2p(sourceAppId, targetdd);
            } else {
                mWifiP2pControl.disconnectWifiP2p(sourceAppId, targetdd);
            }
            return 0;
        }

        @Override
        public int setWifiP2PListener(String sourceAppId, String targetdd,
                IWifiP2PListener listener) {
            LogHelper.debug(TAG,
                    "IServiceManager setWifiP2PListener sourceAppId:" + sourceAppId +
                            " targetdd:" + targetdd + " this:" + this);
            if (listener != null) {
                // A null listener removes the one stored for this app and device pair.
                mWifiP2pControl.addListener(sourceAppId, targetdd, listener);
            } else {
                mWifiP2pControl.removeListener(sourceAppId, targetdd);
            }

            return 0;
        }

        @Override
        public int transport(int module, String className, byte[] trans) throws RemoteException {
            // Only logs and returns 0; the three transport calls change no state.
            LogHelper.debug(TAG, "IServiceManager transport");
            return 0;
        }

        @Override
        public int transportEx1(int module, String className, byte[] trans
                , ITransportListener cb) throws RemoteException {
            LogHelper.debug(TAG, "IServiceManager transportEx1");
            return 0;
        }

        @Override
        public int transportEx2(int module, String className, String trans)
                throws RemoteException {
            LogHelper.debug(TAG, "IServiceManager transportEx2");
            return 0;
        }
    };


    /**
     * 取消所有其他的Docker.
     *
     */
    private void cancelOtherDeviceDocker(String appIdStr, String deviceIdStr, int msgType, HandoffMsg handoffMsg){
        LogHelper.debug(TAG,"cancelOtherDeviceDocker appId:"+appIdStr+"  dd:"+deviceIdStr+"  msgType:"+msgType+"  handoffMsg:"+handoffMsg);
        // Only a 205 with subVersion 30101 acts: every other connected device gets a 301 for this
        // app so its dock is cancelled, while the sender keeps its own. Example: devices D1, D2,
        // D3 and such a 205 from D2 send 301 to D1 and D3.
        if ((msgType == 205) && (handoffMsg != null) && (handoffMsg.subVersion == 30101)) {
            if (TextUtils.isEmpty(appIdStr) || TextUtils.isEmpty(deviceIdStr)){
                LogHelper.debug(TAG,"cancelOtherDeviceDocker appId or deviceId is null");
                return;
            }
            Set<String> deviceListSet = remoteDeviceMap.keySet();
            LogHelper.debug(TAG,"cancelOtherDeviceDocker deviceListSet:"+deviceListSet.toString());
            for (String dd : deviceListSet) {
                if(!deviceIdStr.equals(dd)){
                    ConnectManagerUtil.sendSingleMsg(301,"",appIdStr,dd,handoffMsg);
                }
            }
        }else{
            LogHelper.debug(TAG,"cancelOtherDeviceDocker is invalid");
        }
    }
}
