/*
 * Runs the handoff protocol over BLE links. It keeps a registry of local apps and an allowlist of
 * app ids, records the devices, apps and docks learned from peers, and tracks which local app is
 * handed off to which device. Device online and offline events arrive through onDeviceOnline and
 * go to addRemoteDevice or removeRemoteDevice, which exchange type-401 online info with the peer
 * and notify IOnlineListener callbacks. Incoming messages enter onMsgReceive and are routed by
 * type: types 200–299 go to the app, the 7xx types run the handoff handshake, 400 and 401 refresh
 * remote state, and 300 and 301 drive docks. Outgoing calls first check the app's registration and
 * the peer's presence, then go out through writeMsg2AllDevice or writeMsg2Device. Most methods
 * that touch state are synchronized on the adapter, and initApp may wait until onHandOffSetChange
 * supplies the allowlist.
 */
package com.vivo.handoff.service.agreement.ble;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.scene.task.OnFailureListener;
import app.scene.task.OnSuccessListener;
import device.props.SystemProps;
import app.log.LogHelper;

import com.vivo.handoff.HandoffApplication;
import com.vivo.handoff.IAppConnectedListener;
import com.vivo.handoff.IMsgRecvListener;
import com.vivo.handoff.IOnlineListener;
import com.vivo.handoff.ITransportListener;
import com.vivo.handoff.IWifiP2PListener;
import com.vivo.handoff.activityshowutil.ServiceInfoUtil;
import com.vivo.handoff.connectbase.connect.BleManager;
import com.vivo.handoff.connectbase.launch.HandOffSettingServiceLaunch;
import com.vivo.handoff.connectbase.test.BLEConnectUtil;
import com.vivo.handoff.dock.HandOffLauncherRepository;
import com.vivo.handoff.linksocket.ConnectManagerUtil;
import com.vivo.handoff.linksocket.DeviceManager;
import com.vivo.handoff.linksocket.GsonUtil;
import com.vivo.handoff.service.BluetoothListenerReceiver;
import com.vivo.handoff.service.ScreenOnOffListenerReceiver;
import com.vivo.handoff.service.SettingObserverUtil;
import com.vivo.handoff.service.agreement.AbsHandOffAgreementAdapter;
import com.vivo.handoff.service.agreement.AgreementAnnotation;
import com.vivo.handoff.service.agreement.tools.HandoffDeviceTools;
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
 * The annotation marks this adapter as agreement type 1.
 */
@AgreementAnnotation(agreementType = 1)
public final class BleHandOffAgreementAdapter extends AbsHandOffAgreementAdapter {
    private static final String TAG = "Ble_HandOffAgreementAdapter";
    //本地traneffer APPID, key:APPID,Value:handoffApp
    private final ConcurrentHashMap<String, HandoffApp> localAPPIDMap = new ConcurrentHashMap<>();
    //远端TraneffApp列表, key:deviceId, value:handoffAppList
    private final ConcurrentHashMap<String, List<HandoffApp>> remoteAPPIDMap = new ConcurrentHashMap<>();
    //远端的device
    private final ConcurrentHashMap<String, HandoffDevice> remoteDeviceMap = new ConcurrentHashMap<>();
    //远端的dock
    private final ConcurrentHashMap<String, HandoffDock> remoteDockMap = new ConcurrentHashMap<>();
    //注册回调list
    private final ConcurrentHashMap<String, IMsgRecvListener> appMsgRevListenerList = new ConcurrentHashMap<>();
    //保存死亡回调，移除回调时unlinkToDeath
    private final ConcurrentHashMap<String, IBinder.DeathRecipient> appDeathRecipient = new ConcurrentHashMap<>();
    /**
     * Keyed by the id given to registerDockerCallback, and setLocalAppOffline also removes by app
     * id. passMsgToDock sends each incoming 300 or 301 message to every entry, whatever app the
     * message is for.
     */
    private final ConcurrentHashMap<String, IMsgRecvListener> dockerMsgRevListenerList = new ConcurrentHashMap<>();
    /**
     * Keyed by appId. Each entry gets every remote device online and offline event, but only the
     * app online and offline events for its own appId.
     */
    private final ConcurrentHashMap<String, IOnlineListener> appOnlineListenerList = new ConcurrentHashMap<>();
    /**
     * Keyed by appId. passAppConnectdToApp turns handshake and disconnect message types into calls
     * on these listeners.
     */
    private final ConcurrentHashMap<String, IAppConnectedListener> appConnectedListenerList = new ConcurrentHashMap<>();
    //连接map
    //key:appId value:deviceId
    private final ConcurrentHashMap<String, String> handoffingMap = new ConcurrentHashMap<>();
    //本地的dock
    private HandoffDock localHandoffDock;
    //本地APP的白名单 key:appId, value:pkgName
    private final ConcurrentHashMap<String, String> localAPPWhiteMap = new ConcurrentHashMap<>();
    /**
     * Created in onInit. enableWifiP2P and setWifiP2PListener use it directly, so they depend on
     * onInit having run first.
     */
    private WifiP2pControl mWifiP2pControl;
    /**
     * Longest time, in milliseconds, that initApp waits for the first allowlist when none has
     * arrived yet.
     */
    public static final long COUNTDOWN_TIME = 3000L;
    /**
     * Starts at count 1 and is counted down by onHandOffSetChange. A CountDownLatch cannot be
     * reset, so after the first allowlist every later wait in initApp returns at once.
     */
    private final CountDownLatch mCountDownLatch = new CountDownLatch(1);

    /**
     * Limit on tracked remote devices. When remoteDeviceMap reaches 3, a phone stops advertising
     * and a pad stops scanning. Dropping below 3 with a non-empty allowlist starts them again.
     */
    public static final int MAX_BLE_CONNECT = 3;

    /**
     * Stamped into registered HandoffApp objects, into the device records built here, and into the
     * version and subVersion of every HandoffMsg this class creates.
     */
    public static final int SERVICE_VERSION = 1;

    /**
     * Runs when the async device id request from onInit succeeds. It publishes the id before
     * startBroadcastOrScan, so peers discovered afterwards can be sent a device record carrying
     * this id.
     */
    private final OnSuccessListener<String> mGetDeviceIdSuccessListener = new OnSuccessListener<String>() {
        @Override
        public void onSuccess(String result) {
            DeviceManager.deviceId = result;
            LogHelper.debug(TAG, "init DeviceManager.getDeviceId is onSuccess() dd:" + result);
            SettingObserverUtil.isDeviceIdInit = true;
            //更新service title
            ServiceInfoUtil.setTitle(result);
            startBroadcastOrScan();
            ServiceInfoUtil.setObveZoServiceOn("已启动");
        }
    };

    /**
     * A failure is only logged and nothing is retried here. DeviceManager.deviceId is left as it
     * was, and startBroadcastOrScan is not called on this path.
     */
    private final OnFailureListener mGetDeviceIdFailureListener = new OnFailureListener() {
        @Override
        public void onFailure(Exception e) {
            LogHelper.debug(TAG, "init  DeviceManager.getDeviceId is onFailure() e:" + e);
        }
    };

    public BleHandOffAgreementAdapter() {
    }

    private synchronized void addAppConnectedListener(String appID, IAppConnectedListener appConnectedListener) {
        appConnectedListenerList.put(appID, appConnectedListener);
    }

    private synchronized void addDockerListener(String appID, IMsgRecvListener callback) {
        dockerMsgRevListenerList.put(appID, callback);
    }

    /**
     * Only stores the callback. setMsgCallback links the death recipient after this call, and
     * removeListener undoes both.
     */
    private synchronized void addListener(String appID, IMsgRecvListener callback) {
        appMsgRevListenerList.put(appID, callback);
    }

    /**
     * The same object is stored and then stamped, so the map entry carries the service version,
     * this device's id and type, and a UUID made by concatenating device id and appId (device id
     * "D1" and appId "A" give "D1A"). DeviceManager.deviceId is read at call time. sendAppList
     * then pushes the whole local app list to every connected device.
     */
    private synchronized void addLocalAPPID(String appID, HandoffApp handoffApp) {
        LogHelper.debug(TAG, "addLocalAPPID start APPID:" + appID + " handoffApp:" + handoffApp);
        localAPPIDMap.put(appID, handoffApp);
        handoffApp.serviceVer = SERVICE_VERSION;
        handoffApp.deviceId = DeviceManager.deviceId;
        handoffApp.UUID = handoffApp.deviceId + handoffApp.appId;
        handoffApp.deviceType = DeviceManager.deviceType;
        sendAppList();

        ServiceInfoUtil.showServiceInfo(null, "本地APP连接:" + localAPPIDMap.size() + " APPID:" + localAPPIDMap.keySet().toString(), null, null);
        LogHelper.info(TAG, "addLocalAPPID end");
    }

    /**
     * After registering, it replays the current state to the new listener: remote instances of
     * this appId as 1012, the device list as 1002, and the remote dock list as 1022. getAppList
     * and getDockList serialize an empty list with Gson as "[]", which is not empty text, so those
     * replays still happen when nothing matches.
     */
    private synchronized void addOnlineListener(String appID, IOnlineListener callback) {
        appOnlineListenerList.put(appID, callback);
        try {
            String strAPPid = getAppList(appID);
            if (!TextUtils.isEmpty(strAPPid)) {
                callback.onRemoteAppOnOffline(appID, null, 1012, strAPPid, null);
            }

            String strDevice = getDeviceList();
            if (!TextUtils.isEmpty(strDevice)) {
                callback.onRemoteDeviceOnOffline(null, 1002, strDevice, null);
            }

            String strDock = getDockList();
            if (!TextUtils.isEmpty(strDock)) {
                callback.onRemoteDockOnOffline(DeviceManager.deviceId, 1022, strDock, null);
            }
        } catch (Exception e) {
            LogHelper.debug(TAG, "onAppOnOffline exception", e);
        }
    }

    /**
     * Replaces the device's stored list, then compares it with the old one. Example: old [A, B]
     * and new [B, C] make A go offline (1011, its dock icon is cancelled, and its pairing to that
     * device ends with reason 6), make C go online (1010), and leave B with no callback.
     */
    private synchronized void addRemoteAppList(List<HandoffApp> handoffAppList, String dd) {
        LogHelper.debug(TAG, "addRemoteAppList start handoffAppList:" + handoffAppList + " dd:" + dd);
        // A null list is ignored entirely, so the device keeps its previous app list and no events
        // fire.
        if (handoffAppList != null) {
            //保存到远端
            List<HandoffApp> oldhandoffAppList = remoteAPPIDMap.put(dd, handoffAppList);
            //增加上线，判断下线的
            Map<String, HandoffApp> oldHandoffAppMap = new HashMap<>();
            Map<String, HandoffApp> newHandoffAppMap = new HashMap<>();
            for (HandoffApp handoffApp : handoffAppList) {
                newHandoffAppMap.put(handoffApp.appId, handoffApp);
            }

            // No previous list means nothing can go offline, and oldHandoffAppMap stays empty.
            if (oldhandoffAppList != null) {
                // 下线的
                for (HandoffApp handoffApp : oldhandoffAppList) {
                    oldHandoffAppMap.put(handoffApp.appId, handoffApp);
                    if (!newHandoffAppMap.containsKey(handoffApp.appId)) {
                        //判断是否有连接，如果有要停止连接，并广播
                        String remotedd = handoffingMap.get(handoffApp.appId);
                        // handoffingMap is keyed by appId alone, so the pairing is removed only
                        // when it points at the device whose app disappeared. A pairing of the
                        // same appId with another device is left alone.
                        if (handoffApp.deviceId != null && handoffApp.deviceId.equals(remotedd)) {
                            //清除连接map
                            handoffingMap.remove(handoffApp.appId);
                            //通知本地APP
                            ScreenOnOffListenerReceiver.setIsWifiP2POn(false);
                            // Reason 6 maps to onAppDisconnected with the remote-app-offline text.
                            // setIsWifiP2POn(false) above clears the Wi-Fi P2P flag for the broken
                            // pairing.
                            passAppConnectdToApp(handoffApp.appId, handoffApp.deviceId, 6, null, null);
                        }

                        //清除Docker
                        try {
                            // Guarded so that a failure while cancelling the dock icon does not
                            // stop the 1011 offline notification that follows.
                            HandOffLauncherRepository.getInstance().getPadDockManager().cancleDockIcon(handoffApp.deviceId, handoffApp.appId);
                        } catch (Exception e) {
                            LogHelper.debug(TAG, "cancleDockIcon exception", e);
                        }

                        //APP下线
                        onAppOnOffline(handoffApp, 1011);
                    }
                }
            }

            //上线提醒
            for (HandoffApp handoffApp : handoffAppList) {
                // oldHandoffAppMap holds only apps from the previous list, so the first list from
                // a device reports every app in it as newly online.
                if (!oldHandoffAppMap.containsKey(handoffApp.appId)) {
                    //APP上线
                    onAppOnOffline(handoffApp, 1010);
                }
            }
        }
        LogHelper.debug(TAG, "addRemoteAppList end");
    }

    /**
     * Records a placeholder device built from the id alone with type 0. It then sends the peer our
     * full online info (device, dock and apps as type 401), announces 1000 to listeners, and stops
     * advertising or scanning once the limit is reached. An empty id stores nothing, but the
     * status text is still refreshed.
     */
    private synchronized void addRemoteDevice(String dd) {
        LogHelper.debug(TAG, "addRemoteDevice start dd:" + dd);
        if (!TextUtils.isEmpty(dd)) {
            // The placeholder is replaced later by addRemoteDeviceInfo when the peer's 401 message
            // includes its own device record.
            HandoffDevice handoffDevice = HandoffDeviceTools.tryCreateHandOffDevice(SERVICE_VERSION, dd, 0, 0);
            //保存到远端
            remoteDeviceMap.put(dd, handoffDevice);
            sendHandoffOnlineMsg(dd);

            onDeviceOnOffline(dd, 1000);



            //达到最大连接数时停止广播或扫描
            if (!SystemProps.isPad) {
                //手机端停止广播
                if (isBleConnectFull()) {
                    // Only the side that matches the platform is stopped: a phone stops
                    // advertising and a pad stops scanning. Existing links stay up.
                    ConnectManagerUtil.stopBrocast();
                }
            } else {
                //PAD端停止扫描
                if (isBleConnectFull()) {
                    BLEConnectUtil.getInstance().stopScan();
                }
            }
        }

        String strDevice = "连接设备:" + remoteDeviceMap.size() + " 已连接:" + remoteDeviceMap.keySet().toString();
        ServiceInfoUtil.showServiceInfo(strDevice, null, null, null);
        LogHelper.info(TAG, String.format("addRemoteDevice end strDevice:%s", strDevice));
    }

    //保存远端到分支信息
    private synchronized void addRemoteDeviceInfo(String dd, HandoffMsg handoffMsg) {
        // Parses the type-401 payload from msgBytes. Each section replaces stored state only when
        // its contain flag or its list is present, so a message sent by sendAppList, which carries
        // apps only, leaves the stored device and dock untouched.
        LogHelper.debug(TAG, "addRemoteDeviceInfo start dd:" + dd + " handoffMsg" + handoffMsg);
        HandoffOnlineInfo handoffOnlineInfo = ParcelUtil.unpack(handoffMsg.msgBytes, HandoffOnlineInfo.CREATOR);

        if (handoffOnlineInfo != null) {
            //如果存在更新到远端到对象中去
            if (handoffOnlineInfo.containHandoffDevice && handoffOnlineInfo.handoffDevice != null) {
                this.remoteDeviceMap.put(dd, handoffOnlineInfo.handoffDevice);
            }

            // A set dock flag with a null dock means the peer no longer has a dock, so its stored
            // dock is removed instead of being kept.
            if (handoffOnlineInfo.containHandoffDock) {
                if (handoffOnlineInfo.handoffDock != null) {
                    this.remoteDockMap.put(dd, handoffOnlineInfo.handoffDock);
                } else {
                    this.remoteDockMap.remove(dd);
                }
            }


            // Only a non-null app list is applied. It goes through the offline and online
            // comparison in addRemoteAppList.
            if (handoffOnlineInfo.handoffAppListSize >= 0 && handoffOnlineInfo.handoffAppList != null) {
                //更新远端应用列表
                addRemoteAppList(handoffOnlineInfo.handoffAppList, dd);
            }
        }

        showRemoteAPPID();
        LogHelper.info(TAG, "addRemoteDeviceInfo end");
    }

    /**
     * Runs only for a type-205 message with subVersion 30101 that carries both an appId and a
     * device id. It sends 301 for the same appId, with the original handoffMsg, to every other
     * connected device. Example: devices X, Y and Z with a 205 from X send 301 to Y and Z.
     */
    private void cancelOtherDeviceDocker(String appId, String dd, int msgType, HandoffMsg handoffMsg) {
        LogHelper.debug(TAG, "cancelOtherDeviceDocker appId:" + appId + "  dd:" + dd + "  msgType:" + msgType + "  handoffMsg:" + handoffMsg);
        if (msgType != 205 || handoffMsg == null || handoffMsg.subVersion != 30101) {
            LogHelper.debug(TAG, "cancelOtherDeviceDocker is invalid");
            return;
        }
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(dd)) {
            LogHelper.debug(TAG, "cancelOtherDeviceDocker appId or deviceId is null");
            return;
        }
        //取消其余设备的Docker

        Set<String> deviceListSet = remoteDeviceMap.keySet();
        LogHelper.debug(TAG, "cancelOtherDeviceDocker deviceListSet:" + deviceListSet.toString());
        for (String deviceId : deviceListSet) {
            if (!dd.equals(deviceId)) {
                writeMsg2Device(301, "", appId, deviceId, handoffMsg);
            }
        }
    }

    /**
     * Works in two modes. With a null pkgName it only checks that appID is allowlisted with a
     * non-empty package. Otherwise the package must match exactly. With the map {A: com.x}: (A,
     * null) gives true, (A, com.x) true, (A, com.y) false, and (B, anything) false.
     */
    private synchronized boolean checkWhiteMap(String appID, String pkgName) {
        LogHelper.debug(TAG, String.format("checkWhiteMap begin appID: %s  appPkgName:%s  localAPPWhiteMap: %s", appID, pkgName, localAPPWhiteMap));
        String name = localAPPWhiteMap.get(appID);
        boolean result;
        if (pkgName == null) {
            result = (name != null && !TextUtils.isEmpty(name));
            LogHelper.debug(TAG, "checkWhiteMap appPkgName is null ==> result:" + result);
            return result;
        } else {
            if (name == null) {
                LogHelper.debug(TAG, "checkWhiteMap end:false");
                return false;
            }
            if (!name.equals(pkgName)) {
                LogHelper.debug(TAG, "checkWhiteMap end false: pkgName :" + name + "  name:" + pkgName);
                return false;
            }
            LogHelper.debug(TAG, "checkWhiteMap end:true");
            return true;
        }
    }

    /**
     * Docks are cancelled first, then every pairing is disconnected. disconnectEmptyConnection
     * runs last, so once the pairings have been removed from handoffingMap the BLE link to every
     * remote device without a pairing is dropped.
     */
    private synchronized int doLoginOut() {
        this.requestCancelAllDock();
        int result = this.requestDisconnectAllHandOff();
        this.disconnectEmptyConnection();
        LogHelper.debug(TAG, String.format("doLoginOut result:%s----->", result));
        return result;
    }

    /**
     * Builds a snapshot of the device values. An entry removed between reading the key set and the
     * get is skipped.
     */
    private synchronized String getDeviceList() {
        Set<String> strAdd = remoteDeviceMap.keySet();
        List<HandoffDevice> handoffDeviceList = new ArrayList<>();
        for (String strdd : strAdd) {
            HandoffDevice handoffDevice = remoteDeviceMap.get(strdd);
            if (handoffDevice != null) {
                handoffDeviceList.add(handoffDevice);
            }
        }
        return GsonUtil.deviceListToString(handoffDeviceList);
    }

    /**
     * Returns null if serialization throws. addOnlineListener treats null like empty and sends
     * nothing.
     */
    private synchronized String getDockList() {
        try {
            List<HandoffDock> handoffDockList = new ArrayList<>(remoteDockMap.values());
            return GsonUtil.gson.toJson(handoffDockList);
        } catch (Exception e) {
            LogHelper.debug(TAG, "getDockList", e);
            return null;
        }
    }

    /**
     * Builds a type-401 message whose msgBytes hold a parceled HandoffOnlineInfo. The three flags
     * choose the sections: sendAppList sends apps only and sendHandoffOnlineMsg sends all three.
     * If isContainDock is true while localHandoffDock is null, the flag is set with a null dock,
     * and addRemoteDeviceInfo treats that as dock removal.
     */
    private synchronized HandoffMsg getHandoffOnlineMsg(boolean isContainDevice, boolean isContainDock, boolean isContainAppList) {
        LogHelper.debug(TAG, "getHandoffOnlineMsg start isContainDevice:" + isContainDevice + " isContainDock:" + isContainDock + " isContainAppList:" + isContainAppList);
        HandoffOnlineInfo handoffOnlineInfo = new HandoffOnlineInfo();
        handoffOnlineInfo.containHandoffDevice = isContainDevice;
        handoffOnlineInfo.containHandoffDock = isContainDock;
        if (isContainDevice) {
            // Our own record uses this device's id and type with last argument 1, while the
            // placeholders for peers use 0.
            handoffOnlineInfo.handoffDevice = HandoffDeviceTools.tryCreateHandOffDevice(SERVICE_VERSION, DeviceManager.deviceId, DeviceManager.deviceType, 1);
        }
        if (isContainDock && localHandoffDock != null) {
            handoffOnlineInfo.handoffDock = localHandoffDock;
        }
        if (isContainAppList) {
            // Copies only the values present at read time, so an app removed at the same moment is
            // skipped rather than added as null.
            Set<String> strAdd = localAPPIDMap.keySet();
            List<HandoffApp> handoffAppList = new ArrayList<>();
            for (String strAppId : strAdd) {
                HandoffApp handoffApp = localAPPIDMap.get(strAppId);
                if (handoffApp != null) {
                    handoffAppList.add(handoffApp);
                }
            }
            handoffOnlineInfo.handoffAppList = handoffAppList;
        } else {
            handoffOnlineInfo.handoffAppList = null;
        }

        byte[] onlineInfoBytes = ParcelUtil.pack(handoffOnlineInfo);
        HandoffMsg handoffMsg = new HandoffMsg();
        handoffMsg.version = SERVICE_VERSION;
        handoffMsg.subVersion = SERVICE_VERSION;
        handoffMsg.type = 401;
        handoffMsg.msgBytes = onlineInfoBytes;
        LogHelper.info(TAG, "getHandoffOnlineMsg end");
        return handoffMsg;
    }

    /**
     * Not synchronized. It reads the size of the concurrent map, which is current enough for the
     * start and stop decisions made by its callers.
     */
    private boolean isBleConnectFull() {
        return remoteDeviceMap.size() >= MAX_BLE_CONNECT;
    }

    /**
     * Notifies only the listener registered under the app's own appId. After the single event it
     * sends the full current list of remote instances of that appId as 1012. It returns early when
     * no online listeners exist at all.
     */
    private synchronized void onAppOnOffline(HandoffApp handoffApp, int msgType) {
        LogHelper.debug(TAG, "onAppOnOffline start handoffApp:" + handoffApp + " msgType" + msgType);
        if (appOnlineListenerList.size() == 0) {
            LogHelper.debug(TAG, "onAppOnOffline appOnlineListenerList.size() is zero");
            return;
        }
        try {
            String strAPPid = GsonUtil.gson.toJson(handoffApp);
            IOnlineListener onlineListener = this.appOnlineListenerList.get(handoffApp.appId);
            if (onlineListener != null) {
                onlineListener.onRemoteAppOnOffline(handoffApp.appId, handoffApp.deviceId, msgType, strAPPid, null);
                //通知当前的应用列表
                String strAppList = getAppList(handoffApp.appId);
                if (!TextUtils.isEmpty(strAppList)) {
                    onlineListener.onRemoteAppOnOffline(handoffApp.appId, null, 1012, strAppList, null);
                }
            }
        } catch (Exception e) {
            LogHelper.debug(TAG, "onDeviceOnOffline exception", e);
        }
        LogHelper.info(TAG, "onAppOnOffline end");
    }

    /**
     * The event JSON is built from the id with fixed type values and not from the stored record.
     * Every online listener gets the event, then the full device list as 1002. Callers update
     * remoteDeviceMap first, so the list reflects the change.
     */
    private synchronized void onDeviceOnOffline(String dd, int msgType) {
        LogHelper.debug(TAG, String.format("onDeviceOnOffline start dd:%s msgType:%s", dd, msgType));
        if (appOnlineListenerList.size() == 0) {
            LogHelper.debug(TAG, "onDeviceOnOffline appOnlineListenerList size() is zero");
            return;
        }
        try {
            HandoffDevice handoffDevice = HandoffDeviceTools.tryCreateHandOffDevice(
                    SERVICE_VERSION,
                    dd,
                    1,
                    1);
            String deviceJson = GsonUtil.gson.toJson(handoffDevice);
            for (String appID : appOnlineListenerList.keySet()) {
                IOnlineListener onlineListener = this.appOnlineListenerList.get(appID);
                if (onlineListener != null) {
                    onlineListener.onRemoteDeviceOnOffline(dd, msgType, deviceJson, null);
                    String strDeviceList = getDeviceList();
                    if (!TextUtils.isEmpty(strDeviceList)) {
                        onlineListener.onRemoteDeviceOnOffline(null, 1002, strDeviceList, null);
                    }
                }
            }
        } catch (Exception e) {
            LogHelper.debug(TAG, "onDeviceOnOffline exception", e);
        }
        LogHelper.info(TAG, "onDeviceOnOffline end");
    }

    /**
     * Turns message types into callback calls. 712 and 716 go to onAppConnected. 713 and 711 go to
     * onAppConnectFail with reasons 2 and 1. 714, 715, 5 and 6 go to onAppDisconnected with the
     * same number as the reason, except 714 gives 3 and 715 gives 4. Other types are ignored. Only
     * 712 records a pairing, and only when a listener exists for appID.
     */
    private synchronized void passAppConnectdToApp(String appID, String dd, int type, String strContent, HandoffMsg handoffMsg) {
        LogHelper.debug(TAG, "passAppConnectdToApp start appID:" + appID + " dd:" + dd + " msgType:" + type + "  msg:" + strContent);
        if (appConnectedListenerList.size() == 0) {
            LogHelper.debug(TAG, "passAppConnectdToApp appConnectedListenerList.size() is zero");
            return;
        }
        try {
            IAppConnectedListener appConnectedListener = this.appConnectedListenerList.get(appID);
            if (appConnectedListener != null) {
                switch (type) {
                    case 712:
                        //转移开始
                        handoffingMap.put(appID, dd);
                        appConnectedListener.onAppConnected(appID, dd);
                        break;
                    case 716:
                        //已连接，不需要更改handoffingMap
                        appConnectedListener.onAppConnected(appID, dd);
                        break;
                    case 713:
                        appConnectedListener.onAppConnectFail(appID, dd, 2, "remote handoffing, Reject by peer");
                        break;
                    case 711:
                        appConnectedListener.onAppConnectFail(appID, dd, 1, "local app already handoffing");
                        break;
                    case 714:
                        appConnectedListener.onAppDisconnected(appID, dd, 3, "disconnect by self call");
                        break;
                    case 715:
                        appConnectedListener.onAppDisconnected(appID, dd, 4, "disconnect by remote self call disconnect");
                        break;
                    case 5:
                        appConnectedListener.onAppDisconnected(appID, dd, 5, "disconnect by remote device offline");
                        break;
                    case 6:
                        appConnectedListener.onAppDisconnected(appID, dd, 6, "disconnect by remote APP offline");
                        break;
                }
            }
        } catch (Exception e) {
            LogHelper.debug(TAG, "passAppConnectdToApp exception", e);
        }
        LogHelper.info(TAG, "passAppConnectdToApp end");
    }

    /**
     * Type 204 carries raw bytes and goes to onBytesReceive, and it is dropped if the bytes are
     * null. Every other type goes to onMsgReceive. With no callback registered for appID the
     * message is dropped without a log.
     */
    private synchronized void passMsgToApp(String appID, String dd, int msgType, String strContent, HandoffMsg handoffMsg) {
        LogHelper.debug(TAG, "passMsgToApp start APPID:" + appID + " dd" + dd + "  msgType:" + msgType + " msg:" + strContent + " handoffMsg:" + handoffMsg + "  this:" + this);
        IMsgRecvListener msgRecvListener = this.appMsgRevListenerList.get(appID);
        if (msgRecvListener != null) {
            try {
                if (msgType != 204) {
                    msgRecvListener.onMsgReceive(appID, dd, msgType, strContent, handoffMsg);
                } else {
                    if (handoffMsg == null || handoffMsg.msgBytes == null) {
                        LogHelper.debug(TAG, "passMsgToApp MSG_APP_BYTES handoffMsg == null || handoffMsg.msgBytes == null:");
                    } else {
                        msgRecvListener.onBytesReceive(appID, dd, handoffMsg.msgBytes);
                    }
                }
            } catch (Exception e) {
                LogHelper.debug(TAG, "passMsgToApp exception", e);
            }
        }
        LogHelper.info(TAG, "passMsgToApp end");
    }

    /**
     * Broadcasts to every dock listener, whatever the app id. Each call has its own try, so one
     * listener that throws does not stop the others.
     */
    private synchronized void passMsgToDock(String appID, String dd, int msgType, String strContent, HandoffMsg handoffMsg) {
        for (String dockerID : dockerMsgRevListenerList.keySet()) {
            IMsgRecvListener callback = this.dockerMsgRevListenerList.get(dockerID);
            {
                if (callback != null) {
                    try {
                        callback.onMsgReceive(appID, dd, msgType, strContent, handoffMsg);
                    } catch (Exception e) {
                        LogHelper.debug(TAG, "passMsgToDock exception", e);
                    }
                }
            }
        }
    }

    /**
     * Handles a 714 from the peer. The dock icon is cancelled before the pairing is removed
     * because requestCancelDockOfApp finds the device through handoffingMap. Nothing is sent back,
     * and the local app is told with 715, which is reason 4.
     */
    private synchronized void remoteRequestDisconnect(String appID) {
        /*
         * 断开：
         * 1. 拿到appID-->dd()
         * 2. 清楚录有连接关系
         * 3. 回调APP
         * */
        LogHelper.info(TAG, "remoteRequestDisconnect APPID:" + appID);
        //取消该APP的Dock图标
        requestCancelDockOfApp(appID);
        String handoffDeviceId = handoffingMap.remove(appID);
        String strLog;
        if (handoffDeviceId == null) {
            strLog = "remoteRequestDisconnect strdd is null";
        } else {
            ScreenOnOffListenerReceiver.setIsWifiP2POn(false);
            //通知到APP
            passAppConnectdToApp(appID, handoffDeviceId, 715, null, null);
            strLog = "remoteRequestDisconnect  remove success";
        }
        LogHelper.debug(TAG, strLog);
    }

    private synchronized void removeAppConnectedListener(String appID) {
        appConnectedListenerList.remove(appID);
    }

    private synchronized void removeDockerListener(String appID) {
        dockerMsgRevListenerList.remove(appID);
    }

    /**
     * Removes the callback and its death recipient together and unlinks the recipient, so a client
     * that dies later no longer triggers setLocalAppOffline.
     */
    private synchronized void removeListener(String appID) {
        IMsgRecvListener callback = this.appMsgRevListenerList.remove(appID);
        IBinder.DeathRecipient deathRecipient = appDeathRecipient.remove(appID);
        //解除死亡回调
        if (callback != null && deathRecipient != null) {
            try {
                callback.asBinder().unlinkToDeath(deathRecipient, 0);
            } catch (Exception e) {
                LogHelper.debug(TAG, "removeListener unlinkToDeath exception", e);
            }
        }
    }

    /**
     * The app list is sent to peers again only when an entry was actually removed. The status text
     * is refreshed in both cases.
     */
    private synchronized void removeLocalAPPID(String appID) {
        HandoffApp app = localAPPIDMap.remove(appID);
        LogHelper.debug(TAG, "removeLocalAPPID start APPID:" + appID + "  handoffApp:" + app);
        if (app != null) {
            sendAppList();
        }
        ServiceInfoUtil.showServiceInfo(null, "本地APP连接:" + localAPPIDMap.size() + " APPID:" + localAPPIDMap.keySet().toString(), null, null);

        LogHelper.debug(TAG, "removeLocalAPPID end");
    }

    private synchronized void removeOnlineListener(String appID) {
        appOnlineListenerList.remove(appID);
    }

    /**
     * Drops the device's own, app and dock records, then ends every pairing with that device. Apps
     * are told with reason 5, listeners get 1001, and advertising or scanning restarts if there is
     * room and the allowlist is non-empty. No per-app 1011 events are sent for the device's apps;
     * its app list is simply discarded.
     */
    private synchronized void removeRemoteDevice(String device) {
        LogHelper.debug(TAG, "removeRemoteDevice start device:" + device);
        if (TextUtils.isEmpty(device)) {
            LogHelper.debug(TAG, "removeRemoteDevice device is null");
            return;
        }
        remoteDeviceMap.remove(device);
        //清除远端APP信息
        remoteAPPIDMap.remove(device);
        //清除远端dock
        remoteDockMap.remove(device);

        // 如果有连接关系通知APP断开和清理数据
        //查找并删除所有所有和device有连接关系的信息，并通知到各个APP
        List<String> keyList = new ArrayList<>();
        //查找到remove key
        for (Map.Entry<String, String> entry : handoffingMap.entrySet()) {
            String value = entry.getValue();
            // ConcurrentHashMap holds no null values, so calling equals on the stored device id
            // cannot meet null.
            if (value.equals(device)) {
                keyList.add(entry.getKey());
            }
        }
        //清楚当前device到连接并通知到各个APP
        for (String key : keyList) {
            // The keys are collected first and removed afterwards. The null check covers a pairing
            // that is already gone, and then no notification is sent.
            String handoffDeviceId = handoffingMap.remove(key);
            if (handoffDeviceId != null) {
                ScreenOnOffListenerReceiver.setIsWifiP2POn(false);
                passAppConnectdToApp(key, device, 5, null, null);
            }
        }

        onDeviceOnOffline(device, 1001);

        //如果最大连接停止时开始重新广播和扫描
        LogHelper.debug(TAG, "removeRemoteDevice IS_PAD:" + SystemProps.isPad
                + "  remoteDeviceMap.size()" + remoteDeviceMap.size()
                + "  MAX_BLE_CONNECT" + MAX_BLE_CONNECT
                + "  localAPPWhiteMap.size()" + localAPPWhiteMap.size());
        // Restarts only when below MAX_BLE_CONNECT and at least one app is allowlisted. Unlike
        // startBroadcastOrScan, it never stops anything here.
        if (!SystemProps.isPad) {
            if (!isBleConnectFull() && localAPPWhiteMap.size() > 0) {
                ConnectManagerUtil.startBrocast();
            }
        } else {
            if (!isBleConnectFull() && localAPPWhiteMap.size() > 0) {
                BLEConnectUtil.getInstance().requestScan();
            }
        }

        //清除关联的Docker
        try {
            // A null appId asks for every dock icon tied to this device to be removed.
            HandOffLauncherRepository.getInstance().getPadDockManager().cancleDockIcon(device, null);
        } catch (Exception e) {
            LogHelper.debug(TAG, "removeRemoteDevice cancleDockIcon exception", e);
        }
        showRemoteAPPID();
        String strDevice = "连接设备:" + remoteDeviceMap.size() + " 已连接:" + remoteDeviceMap.keySet().toString();
        ServiceInfoUtil.showServiceInfo(strDevice, null, null, null);
        LogHelper.info(TAG, String.format("removeRemoteDevice end strDevice:%s", strDevice));
    }

    private synchronized void requestCancelAllDock() {
        LogHelper.debug(TAG, "requestCancelAllDock----->");
        HandOffLauncherRepository.getInstance().getPadDockManager().cancelAllDock();
    }

    /**
     * Does nothing unless the app is currently paired, because the dock icon is found by the
     * paired device id.
     */
    private synchronized void requestCancelDockOfApp(@NonNull String appId) {
        if (!TextUtils.isEmpty(appId)) {
            String dd = handoffingMap.get(appId);
            if (!TextUtils.isEmpty(dd)) {
                HandOffLauncherRepository.getInstance().getPadDockManager().cancleDockIcon(dd, appId);
            }
        }
    }

    /**
     * Returns -1 when the app has no pairing. Otherwise it sends 714 to the paired device, where
     * remoteRequestDisconnect reports reason 4, and tells the local app reason 3.
     */
    private synchronized int requestDisconnect(String appID) {
        LogHelper.debug(TAG, "requestDisconnect start APPID:" + appID);
        String handoffDeviceId = handoffingMap.remove(appID);
        int result = 0;
        if (handoffDeviceId == null) {
            result = -1;
        } else {
            //通知远端设备断开，并回调APP
            ScreenOnOffListenerReceiver.setIsWifiP2POn(false);
            writeMsg2Device(714, null, appID, handoffDeviceId, null);
            passAppConnectdToApp(appID, handoffDeviceId, 714, null, null);
        }
        LogHelper.debug(TAG, "requestDisconnect end:" + result);
        return result;
    }

    /**
     * The app ids are copied first because requestDisconnect removes entries. Once one call fails,
     * the && short-circuit skips every remaining requestDisconnect, those pairings stay, and the
     * result is -1.
     */
    private synchronized int requestDisconnectAllHandOff() {
        List<String> disconnectAppIds = new ArrayList<>();
        for (Map.Entry<String, String> entry : handoffingMap.entrySet()) {
            disconnectAppIds.add(entry.getKey());
        }
        LogHelper.debug(TAG, String.format("requestDisconnectAllHandOff disconnectAppIds.size:%s----->", disconnectAppIds.size()));
        boolean success = true;
        for (String disconnectAppId : disconnectAppIds) {
            if (success && requestDisconnect(disconnectAppId) == 0) {
                continue;
            }
            success = false;
        }
        return success ? 0 : -1;
    }

    /**
     * Returns before the peer answers. When the app is unpaired, a 710 is sent and the outcome
     * arrives later in onMsgReceive as 712, 713 or 716. Being already paired with dd is reported
     * locally as 716. Being paired elsewhere is reported as 711 and returns -1. dd is not checked
     * against remoteDeviceMap.
     */
    private synchronized int requestHandoff(String appID, String dd, String strMsg, HandoffMsg handoffMsg) {
        LogHelper.debug(TAG, "requestHandoff start APPID:" + appID + " dd" + dd + " msg" + strMsg + " handoffMsg" + handoffMsg);

        String handoffDeviceId = handoffingMap.get(appID);
        int result = 0;
        if (handoffDeviceId == null) {
            //自己当前未连接则发送连接请求给设备
            writeMsg2Device(710, strMsg, appID, dd, handoffMsg);
        } else {
            if (handoffDeviceId.equals(dd)) {
                //已连接则广播已连接信息
                passAppConnectdToApp(appID, dd, 716, null, null);

            } else {
                //通知APP已经连接其他handoff
                HandoffMsg msg = new HandoffMsg();
                msg.version = SERVICE_VERSION;
                msg.subVersion = SERVICE_VERSION;
                msg.type = 1;
                passAppConnectdToApp(appID, dd, 711, null, msg);
                result = -1;
            }
        }
        LogHelper.debug(TAG, "requestHandoff end:" + result);
        return result;
    }

    /**
     * Answers a 710 handshake from a peer. The app must be registered locally and either unpaired
     * or already paired with the same device. Example: app A paired with D1 when D2 asks gets a
     * 713 reply carrying type 2, and an unregistered app gets 713 carrying type 21. The sender's
     * passAppConnectdToApp reports any 713 as reason 2.
     */
    private synchronized void responseRemoteHandoff(String appID, String dd, int msgType, String strContent, HandoffMsg handoffMsg) {
        LogHelper.debug(TAG, "responseRemoteHandoff start APPID:" + appID + " deviceID" + dd + " msg" + strContent + " handoffMsg" + handoffMsg);
        /*
         * 远端连接时：
         * 1. APP未连接，则可连接，并向A设备回复连接成功
         * 2. APP已连接，则不可连接，并向A设备回复连接异常
         * */
        boolean isOnLine = checkOnline(appID);
        String handoffDeviceId = handoffingMap.get(appID);
        //在线，并且自己没有连接则可以连接
        if (isOnLine) {
            // The pairing is recorded before the 712 reply and callback, so a second 710 from the
            // same device takes the 716 branch and one from another device is rejected.
            if (handoffDeviceId == null) {
                //远端向自己发起连接
                //通知连接成功
                HandoffMsg handoffMsgconfirm = new HandoffMsg();
                handoffMsgconfirm.version = SERVICE_VERSION;
                handoffMsgconfirm.subVersion = SERVICE_VERSION;
                handoffMsgconfirm.type = 712;
                //添加到连接关系
                handoffingMap.put(appID, dd);
                //通知发送方连接成功
                writeMsg2Device(712, "", appID, dd, handoffMsg);
                //通知APP将要开始连接
                passAppConnectdToApp(appID, dd, 712, null, null);
            } else if (handoffDeviceId.equals(dd)) {
                //已连接，无需再次操作连接状态
                //通知连接成功
                HandoffMsg handoffMsgconfirm = new HandoffMsg();
                handoffMsgconfirm.version = SERVICE_VERSION;
                handoffMsgconfirm.subVersion = SERVICE_VERSION;
                handoffMsgconfirm.type = 716;
                //通知发送方连接成功
                writeMsg2Device(716, "", appID, dd, handoffMsg);
            } else {
                //通知APP已经连接
                HandoffMsg msg = new HandoffMsg();
                msg.version = SERVICE_VERSION;
                msg.subVersion = SERVICE_VERSION;
                msg.type = 2;
                // The reject is sent with a new HandoffMsg, not the incoming one.
                writeMsg2Device(713, null, appID, dd, msg);
            }
        } else {
            //通知APP未安装，或者未在运行
            HandoffMsg msg = new HandoffMsg();
            msg.version = SERVICE_VERSION;
            msg.subVersion = SERVICE_VERSION;
            msg.type = 21;
            writeMsg2Device(713, null, appID, dd, msg);
        }
        LogHelper.info(TAG, "responseRemoteHandoff end");
    }

    /**
     * Sends to every device with this device's id in the appId position, and includes only the app
     * section. The receiver's addRemoteDeviceInfo therefore keeps its stored device and dock for
     * us.
     */
    private synchronized void sendAppList() {
        LogHelper.debug(TAG, "sendAppList begin");
        HandoffMsg handoffMsg = getHandoffOnlineMsg(false, false, true);
        writeMsg2AllDevice(401, "", DeviceManager.deviceId, handoffMsg);
        LogHelper.info(TAG, "sendAppList end");
    }

    /**
     * Sends all three sections to the one device that just connected, with an empty appId.
     */
    private synchronized void sendHandoffOnlineMsg(String dd) {
        LogHelper.debug(TAG, "sendHandoffOnlineMsg start dd:" + dd);
        //发送到指定设备
        HandoffMsg handoffMsg = getHandoffOnlineMsg(true, true, true);
        writeMsg2Device(401, "", "", dd, handoffMsg);
        LogHelper.info(TAG, "sendHandoffOnlineMsg end");
    }

    /**
     * Clears local registrations, listeners and pairings only. Remote device, app and dock maps,
     * stored death recipients and the allowlist are kept.
     */
    private synchronized void serviceOnDestroyRelease() {
        localAPPIDMap.clear();
        localHandoffDock = null;
        appMsgRevListenerList.clear();
        dockerMsgRevListenerList.clear();
        appOnlineListenerList.clear();
        appConnectedListenerList.clear();
        handoffingMap.clear();
    }

    /**
     * Replaces the allowlist with a copy, and a null list clears it. Apps no longer allowlisted
     * are taken offline and told onLocalOffline(1, ...). The active dock widget is cancelled if
     * its app id is not allowlisted. isFirst decides whether advertising or scanning is
     * re-evaluated.
     */
    private synchronized void setHandoffWhiteList(@Nullable HashMap<String, String> whiteList, boolean isFirst) {
        LogHelper.debug(TAG, "setHandoffWhiteList begin: " + whiteList);
        if (whiteList == null) {
            localAPPWhiteMap.clear();
        } else {
            localAPPWhiteMap.clear();
            for (Map.Entry<String, String> entry : whiteList.entrySet()) {
                localAPPWhiteMap.put(entry.getKey(), entry.getValue());
            }

        }

        // A live key view of a concurrent map, whose iteration is weakly consistent.
        // setLocalAppOffline removing entries during the loop below does not throw
        // ConcurrentModificationException.
        Set<String> set = localAPPIDMap.keySet();
        LogHelper.debug(TAG, "setHandoffWhiteList IS_PAD:" + SystemProps.isPad
                + "  remoteDeviceMap.size()" + remoteDeviceMap.size()
                + "  MAX_BLE_CONNECT" + MAX_BLE_CONNECT
                + "  localAPPWhiteMap.size()" + localAPPWhiteMap.size());

        if (isFirst) {
            startBroadcastOrScan();
        }
        //清除Map中不在白名单中的APP
        for (String appid : set) {
            if (!localAPPWhiteMap.containsKey(appid)) {
                // Fetched before setLocalAppOffline, because that call removes the online listener
                // that is notified next.
                IOnlineListener onlineListener = this.appOnlineListenerList.get(appid);
                setLocalAppOffline(appid);

                if (onlineListener != null) {
                    try {
                        onlineListener.onLocalOffline(1, "Turn off at settings");
                    } catch (Exception e) {
                        LogHelper.debug(TAG, "onLocalOffline exception", e);
                    }
                }
            }
        }

        //关闭不在白名单中的APP的DOCK图标
        String packageName = HandOffLauncherRepository.getInstance().getPadDockManager().mDockIconAppId;
        // mDockIconAppId is compared against allowlist keys, which are app ids.
        if (!TextUtils.isEmpty(packageName) && !localAPPWhiteMap.containsKey(packageName)) {
            HandOffLauncherRepository.getInstance().getPadDockManager().cancelDockerWidget();
        }

        LogHelper.debug(TAG, "setHandoffWhiteList end");
    }

    /**
     * Removes the registration and all four callback kinds. The pairing is dropped without telling
     * the peer or the app, unlike requestDisconnect, and only the Wi-Fi P2P flag is cleared.
     */
    private synchronized void setLocalAppOffline(String appID) {
        //清除APP相关信息
        removeLocalAPPID(appID);
        removeListener(appID);
        removeDockerListener(appID);
        removeOnlineListener(appID);
        removeAppConnectedListener(appID);

        //清除连接关系
        String handoffDeviceId = handoffingMap.remove(appID);
        if (handoffDeviceId != null) {
            ScreenOnOffListenerReceiver.setIsWifiP2POn(false);
        }
    }

    /**
     * Builds one line per remote device for the status display. Example: device D1 with apps A and
     * B gives "D1(2) A  B  " followed by a newline.
     */
    private synchronized void showRemoteAPPID() {
        LogHelper.debug(TAG, "showRemoteAPPID start ");
        Set<String> deviceIds = remoteAPPIDMap.keySet();
        StringBuilder stringBuilder = new StringBuilder();
        for (String deviceId : deviceIds) {
            List<HandoffApp> handoffAppList = remoteAPPIDMap.get(deviceId);

            if (handoffAppList != null) {
                stringBuilder.append(deviceId).append("(").append(handoffAppList.size()).append(") ");

                for (HandoffApp handoffApp : handoffAppList) {
                    stringBuilder.append(handoffApp.appId).append("  ");
                }

                stringBuilder.append("\n");
            }
        }
        ServiceInfoUtil.showServiceInfo(null, "远程设备:" + stringBuilder, null, null);
        LogHelper.debug(TAG, "showRemoteAPPID end");
    }

    /**
     * Does nothing while the device limit is reached. Otherwise a non-empty allowlist starts
     * advertising (phone) or scanning (pad), and an empty one stops it.
     */
    private synchronized void startBroadcastOrScan(){
        if (!SystemProps.isPad) {
            if (!isBleConnectFull()) {
                if (localAPPWhiteMap.size() > 0) {
                    ConnectManagerUtil.startBrocast();
                } else {
                    ConnectManagerUtil.stopBrocast();
                }
            }
        } else {
            if (!isBleConnectFull()) {
                if (localAPPWhiteMap.size() > 0) {
                    BLEConnectUtil.getInstance().requestScan();
                } else {
                    BLEConnectUtil.getInstance().stopScan();
                }
            }
        }
    }

    /**
     * Handles a type-400 message whose text is a JSON app list. A list that cannot be parsed into
     * a non-null result leaves the device's stored apps unchanged.
     */
    public synchronized void addRemoteAppList(String dd, String strContent) {
        LogHelper.debug(TAG, "addRemoteAppList start dd:" + dd + " msg:" + strContent);
        List<HandoffApp> handoffAppList = GsonUtil.strToHandoffAppList(strContent);
        addRemoteAppList(handoffAppList, dd);
        showRemoteAPPID();
        LogHelper.info(TAG, "addRemoteAppList end");
    }

    /**
     * True only for app ids in localAPPIDMap, which holds apps that passed initApp and have not
     * been taken offline since.
     */
    public synchronized boolean checkOnline(String targetAppID) {
        LogHelper.info(TAG, "checkOnline begin appID:" + targetAppID);
        boolean result = false;
        if (localAPPIDMap.containsKey(targetAppID)) {
            result = true;
            LogHelper.debug(TAG, "checkOnline end:true");
        } else {
            LogHelper.debug(TAG, "checkOnline end:false");
        }
        return result;
    }

    /**
     * Requests a BLE disconnect for every tracked device and changes no map itself. Records are
     * removed only when removeRemoteDevice runs.
     */
    public synchronized void disconnectAllConnection() {
        LogHelper.debug(TAG, "disconnectAllConnection");
        Set<String> strings = remoteDeviceMap.keySet();
        for (String dd : strings) {
            if (!TextUtils.isEmpty(dd)) {
                BLEConnectUtil.getInstance().disConnectBLE(dd);
            }
        }
    }

    /**
     * Drops only links to devices that no app is paired with, so active handoffs keep their
     * connection.
     */
    public synchronized void disconnectEmptyConnection() {
        Set<String> strings = remoteDeviceMap.keySet();
        for (String dd : strings) {
            if (!TextUtils.isEmpty(dd) && !handoffingMap.containsValue(dd)) {
                BLEConnectUtil.getInstance().disConnectBLE(dd);
            }
        }
    }

    /**
     * Cancels the dock icon before requestDisconnect, which removes the pairing needed to find the
     * icon's device.
     */
    @Override
    public int disconnectHandoff(String appId) {
        LogHelper.debug(TAG, "IServiceManager disconnectHandoff appId" + appId + " this:" + this);
        //取消该APP的Dock图标
        requestCancelDockOfApp(appId);
        return requestDisconnect(appId);
    }

    @Override
    public int enableWifiP2P(String sourceAppId, String targetDeviceId, boolean isEnable) {
        LogHelper.debug(TAG, "IServiceManager enableWifiP2P sourceAppId:" + sourceAppId + " targetdd:" + targetDeviceId + " enable:" + isEnable + " this:" + this);
        if (isEnable) {
            mWifiP2pControl.connectWifiP2p(sourceAppId, targetDeviceId);
        } else {
            mWifiP2pControl.disconnectWifiP2p(sourceAppId, targetDeviceId);
        }
        return 0;
    }

    @Override
    public int exitApp(String appId) {
        LogHelper.debug(TAG, "IServiceManager exitApp appID" + appId + "  this:" + this);
        setLocalAppOffline(appId);
        return 0;
    }

    /**
     * Only unregisters the dock listener. A dock's initDock does no registration to undo.
     */
    @Override
    public int exitDock(String dockId) {
        removeDockerListener(dockId);
        return 0;
    }

    /**
     * Collects every remote instance of targetAPPID across all devices. Example: D1 [A, B] and D2
     * [A] give two entries for A. An empty or null id returns null, as does any exception during
     * the scan or serialization.
     */
    public synchronized String getAppList(String targetAPPID) {
        try {
            if (TextUtils.isEmpty(targetAPPID))
                return null;
            List<HandoffApp> handoffAppList = new ArrayList<>();
            Set<String> strdds = remoteAPPIDMap.keySet();
            for (String strdd : strdds) {
                List<HandoffApp> handoffApps = remoteAPPIDMap.get(strdd);
                if (handoffApps != null) {
                    for (HandoffApp handoffApp : handoffApps) {
                        if (handoffApp.appId.equals(targetAPPID)) {
                            handoffAppList.add(handoffApp);
                        }
                    }
                }
            }
            return GsonUtil.gson.toJson(handoffAppList);
        } catch (Exception e) {
            LogHelper.debug(TAG, "getAppList exception", e);
            return null;
        }
    }

    @Override
    public String getOnlineAppList(String appId) {
        LogHelper.debug(TAG, "IServiceManager getOnlineAppList appID:" + appId + "  this:" + this);
        return getAppList(appId);
    }

    @Override
    public String getOnlineDeviceList() {
        LogHelper.debug(TAG, "IServiceManager getOnlineDeviceList this:" + this);
        return getDeviceList();
    }

    /**
     * Returns null. Remote docks reach apps only through the 1022 replay in addOnlineListener.
     */
    @Override
    public String getOnlineDockList() {
        return null;
    }

    /**
     * pkgName carries a JSON HandoffApp, not a bare package name. Return codes: -1 when parsing
     * yields null, -4 when packageName is missing, -2 when not allowlisted, -3 on any exception
     * including a bad JSON or an interrupted wait, and 1 when registered.
     */
    @Override
    public int initApp(String appID, String pkgName) {
        LogHelper.debug(TAG, String.format("BleHandOffAgreementAdapter buildTime:%s buildName:%s buildId:%s", "2022-03-21 20:40", "temp_osc_example_handoff_dev", "ef8b7c62a4decb0561d88488748e9c41e750434b"));
        LogHelper.debug(TAG, "IServiceManager initApp appid" + appID + "  this:" + this);
        try {
            HandoffApp handoffApp = GsonUtil.gson.fromJson(pkgName, HandoffApp.class);
            if (handoffApp == null) {
                return -1;
            } else {
                if (handoffApp.packageName == null) {
                    return -4;
                } else {
                    if (localAPPWhiteMap != null) {
                        // Not synchronized at method level, so waiting here does not hold the
                        // adapter lock that onHandOffSetChange needs to apply the allowlist. After
                        // the 3000 ms timeout the check runs against whatever allowlist exists.
                        if (localAPPWhiteMap.size() == 0) {
                            // 白名单为空时等待Setting下发白名单
                            mCountDownLatch.await(COUNTDOWN_TIME, TimeUnit.MILLISECONDS);
                        }
                    }
                    if (checkWhiteMap(appID, handoffApp.packageName)) {
                        addLocalAPPID(appID, handoffApp);
                    } else {
                        return -2;
                    }
                }
            }
            return 1;
        } catch (Exception e) {
            LogHelper.debug(TAG, "IServiceManager initApp exception", e);
            return -3;
        }
    }

    @Override
    public int initDock(String dockId) {
        return 1;
    }

    /**
     * True while at least one local app holds a pairing.
     */
    public synchronized boolean isHandoffing() {
        return handoffingMap.size() > 0;
    }

    @Override
    public void onAccountLoginChanged(boolean isLogin) {
        if (!isLogin) {
            doLoginOut();
        }
    }

    @Override
    public void onObveZoServiceDisconnected() {
        LogHelper.debug(TAG, "init onServiceDisconnect base connection broken");
        ServiceInfoUtil.setObveZoServiceOn("与底座中断，请排查出错原因。接力会被杀死");
    }

    /**
     * Online and offline events for BLE devices arrive here after onInit registers this adapter
     * with ConnectManagerUtil.
     */
    @Override
    public void onDeviceOnline(String dd, boolean isOnLine) {
        LogHelper.debug(TAG, String.format("init onDeviceOnline deviceid：%s isOnline:%s", dd, isOnLine));
        if (isOnLine) {
            addRemoteDevice(dd);
        } else {
            removeRemoteDevice(dd);
        }
    }

    @Override
    public void onHandOffSetChange(@Nullable HashMap<String, String> whiteList, boolean isOnForeground) {
        LogHelper.debug(TAG, "init SettingObserverUtil onChange");
        setHandoffWhiteList(whiteList, isOnForeground);
        int num = localAPPWhiteMap.size();
        String message;
        if (num == 0) {
            message = "Setting页面接力设置中关闭了所有项目";
        } else {
            message = "Setting APP白名单个数:" + num;
        }
        ServiceInfoUtil.toastMessage3(message);

        //白名单已更新，释放initApp中的等待
        mCountDownLatch.countDown();
    }

    @Override
    public void onInit(@NonNull Context context) {
        LogHelper.debug(TAG, "init isSystem: " + HandoffAppTools.isSystemApp(HandoffApplication.getInstance()) + "  this:" + this);
        // Created first so that the Wi-Fi P2P entry points have a controller. A pad initializes
        // the launcher repository for docks, and a phone listens for Bluetooth state instead.
        mWifiP2pControl = new WifiP2pControl();
        if (SystemProps.isPad) {
            //打开dock栏启动接力功能
            HandOffLauncherRepository.getInstance();
        } else {
            //手机端打开蓝牙监听
            BluetoothListenerReceiver.startListener(context);
        }

        //监听屏幕亮灭
        ScreenOnOffListenerReceiver.startListener(context);
        //注册设备上下线监听
        ConnectManagerUtil.registerDeviceOnline(this);

        //设置全局开关状态为打开状态
        UnifyconfigUtil.updateSettingOnline(true);

        //获取deviceId
        BleManager.getInstance().getDeviceId(mGetDeviceIdSuccessListener, mGetDeviceIdFailureListener);

        //init notFliterAll
        SharedPreferences preferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        // A missing key reads as "true" and enables notFliterAll. Any other stored value leaves
        // DeviceManager.notFliterAll as it was rather than clearing it.
        String firstRun = preferences.getString("notFliter", "true");
        if ("true".equals(firstRun)) {
            DeviceManager.notFliterAll = true;
        }

        // Each stored filter id is applied only when non-empty, so an empty preference keeps the
        // current DeviceManager value.
        String name = preferences.getString("name", "");
        if (!TextUtils.isEmpty(name)) {
            DeviceManager.fliterDeviceId = name;
        }
        String name2 = preferences.getString("name2", "");
        if (!TextUtils.isEmpty(name2)) {
            DeviceManager.fliterDeviceId2 = name2;
        }
        String name3 = preferences.getString("name3", "");
        if (!TextUtils.isEmpty(name3)) {
            DeviceManager.fliterDeviceId3 = name3;
        }

        //更新连接base service状态
        HandOffSettingServiceLaunch.isServiceOn = true;
        ServiceInfoUtil.setServiceOn("已启动");
        LogHelper.info(TAG, "init end");
    }

    @Override
    public void onMsgReceive(String targetAppID, String dd, int msgType, String strContent, HandoffMsg handoffMsg) {
        LogHelper.debug(TAG, "init onMsgReceive start appid：" + targetAppID + " dd:" + dd + " msgType:" + msgType + " msg:" + strContent + " handoffMsg:" + handoffMsg + " this" + this);
        //处理APP消息
        if (msgType >= 200 && msgType <= 299) {
            // Records the time of app-level BLE traffic before forwarding. The 205 check follows
            // so the app sees the message before other devices' docks are cancelled.
            ScreenOnOffListenerReceiver.updateLastBLESendTime();
            //直接转发给APP
            passMsgToApp(targetAppID, dd, msgType, strContent, handoffMsg);
            //连接受限时取消其余设备的Docker
            cancelOtherDeviceDocker(targetAppID, dd, msgType, handoffMsg);
            return;
        } else {
            switch (msgType) {
                case 710:
                    responseRemoteHandoff(targetAppID, dd, msgType, strContent, handoffMsg);
                    break;
                // passAppConnectdToApp does not record a pairing for 716, so a 716 answer to our
                // 710 leaves handoffingMap unchanged.
                case 716:
                    //直接转发给APP
                    passAppConnectdToApp(targetAppID, dd, msgType, strContent, handoffMsg);
                    break;
                case 400:
                    addRemoteAppList(dd, strContent);
                    break;
                case 401:
                    addRemoteDeviceInfo(dd, handoffMsg);
                    break;
                case 714:
                    remoteRequestDisconnect(targetAppID);
                    break;
                // A 712 confirmation records the pairing only inside passAppConnectdToApp, and
                // only when the app has a connection listener registered.
                case 712:
                case 713:
                    //直接转发消息给APP
                    passAppConnectdToApp(targetAppID, dd, msgType, strContent, handoffMsg);
                    break;
                // Uses the null-package mode of checkWhiteMap, so any allowlisted app id with a
                // package is accepted. Accepted messages go both to the dock listeners and to the
                // launcher repository.
                case 300:
                    //处理TOGGLE消息
                    if (checkWhiteMap(targetAppID, null)) {

                        //application proxy
                        passMsgToDock(targetAppID, dd, msgType, strContent, handoffMsg);

                        //common proxy
                        HandOffLauncherRepository.getInstance().startAction(targetAppID, strContent, DeviceManager.deviceType, dd, handoffMsg);

                    } else {
                        // The reject reply is type 205 with subVersion 30105 and the incoming
                        // message type copied back when there was one.
                        HandoffMsg msg = new HandoffMsg();
                        if (handoffMsg != null) {
                            msg.type = handoffMsg.type;
                        }
                        msg.subVersion = 30105;
                        writeMsg2Device(205, "", targetAppID, dd, msg);
                    }
                    break;
                // The dock listeners are notified before the widget for this app and device is
                // removed.
                case 301:
                    passMsgToDock(targetAppID, dd, msgType, strContent, handoffMsg);
                    HandOffLauncherRepository.getInstance().getPadDockManager().cancelDockerWidget(targetAppID, dd);
                    break;
                default:
                    break;
            }
        }
        LogHelper.info(TAG, "init onMsgReceive end ");
    }

    @Override
    public AbsHandOffAgreementAdapter onServiceBind(Intent intent) {
        LogHelper.debug(TAG, String.format("onbind intent:%s getClass().getSimpleName():%s", intent.toString(), BleHandOffAgreementAdapter.class.getSimpleName()));
        //在此处判断是Dock种Intent，还是APPIntent
        String extra = intent.getStringExtra("appid");
        if (TextUtils.isEmpty(extra)) {
            //Dock关联Intent
        } else {
            // APP 关联intent
            if (!this.localAPPWhiteMap.containsKey(extra)) {
                LogHelper.debug(TAG, "-------onBind checkWhiteMap false:" + extra);
            }
            LogHelper.info(TAG, "IBinder onBind:" + extra);
            return this;
        }
        return null;
    }

    @Override
    public void onServiceReBind(Intent intent) {
        LogHelper.debug(TAG, "onRebind intent:" + intent + " this:" + this);
        //重新绑定
        String appidStr = intent.getStringExtra("appid");
        if (!TextUtils.isEmpty(appidStr)) {
            LogHelper.info(TAG, "onRebind appidStr: " + appidStr);
        }
    }

    @Override
    public void onServiceStartCommand(Intent intent, int flags, int startId) {
        LogHelper.info(TAG, "====onStartCommand === intent：" + intent + " flags" + flags + " startId:" + startId);
        if (intent != null) {
            // 接收到的是Dock消息
            boolean isDockValue = intent.getBooleanExtra("source_link_icon", false);
            LogHelper.debug(TAG, "====onStartCommand ===dockFlayValue: " + isDockValue);
            if (isDockValue) {
                //发送到各个APP进行处理
                HandOffLauncherRepository.getInstance().getPadDockManager().acceptDockMessage(intent);
            } else {
                LogHelper.debug(TAG, "====onStartCommand ===: DOCK_FLAY_VALUE is error");
            }
        } else {
            LogHelper.debug(TAG, "====onStartCommand ===: intent is null");
        }
    }

    @Override
    public boolean onServiceUnBind(Intent intent) {
        LogHelper.debug(TAG, "onUnbind intent:" + intent + " this:" + this);
        String appStr = intent.getStringExtra("appid");
        if (!TextUtils.isEmpty(appStr)) {
            LogHelper.info(TAG, "onUnbind appidStr:" + appStr);
        }
        LogHelper.info(TAG, "onUnbind IBinder extra:" + appStr);
        return true;
    }

    @Override
    public int registerDockerCallback(String dockId, IMsgRecvListener listener) {
        addDockerListener(dockId, listener);
        return 0;
    }

    @Override
    public void release() {
        LogHelper.debug(TAG, "==== release() ====");
        //反注册设置监听
        SettingObserverUtil.stopSettingObserver();
        LogHelper.info(TAG, "service ====onDestroy ===: onDestroy  ");
        //更新连接base service状态
        HandOffSettingServiceLaunch.isServiceOn = false;
        ServiceInfoUtil.setServiceOn("已关闭");
        ConnectManagerUtil.stopBrocast();
        BLEConnectUtil.getInstance().stopScan();
        // 执行清楚释放函数
        serviceOnDestroyRelease();

        // 取消注册 screenOnOffListener
        ScreenOnOffListenerReceiver.stopListener(HandoffApplication.getInstance());

        //手机端关闭蓝牙监听
        if (!SystemProps.isPad) {
            BluetoothListenerReceiver.stoptListener(HandoffApplication.getInstance());
        }
    }

    @Override
    public int requestAppHandoff(String appId, String dd) {
        LogHelper.debug(TAG, "IServiceManager requestAppHandoff appId:" + appId + " dd:" + dd + " this:" + this);
        return requestHandoff(appId, dd, null, null);
    }

    @Override
    public int sendBytes(String targetAppID, byte[] msgBytes) {
        if (msgBytes == null) {
            LogHelper.debug(TAG, "IServiceManager sendBytes msgBytes is null" + " this:" + this);
            return -5;
        }
        LogHelper.debug(TAG, "IServiceManager sendBytes targetAppID:" + targetAppID + " msgBytesLength:" + msgBytes.length + " this:" + this);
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

    /**
     * Types 297 and 298 only switch the local Wi-Fi P2P flag on or off and return 0 without
     * sending anything. Every other type is broadcast to all devices, and 200–299 also refresh the
     * last BLE send time. The second switch only updates the status display.
     */
    public synchronized int sendHandoffMsg(String appID, int msgType, String strMsg, HandoffMsg handoffMsg) {
        LogHelper.debug(TAG, "sendHandoffMsg start APPID:" + appID + "  msgType:" + msgType + "  msg:" + strMsg + " handoffMsg:" + handoffMsg);
        int result = 0;
        switch (msgType) {
            case 297:
                ScreenOnOffListenerReceiver.setIsWifiP2POn(true);
                break;
            case 298:
                ScreenOnOffListenerReceiver.setIsWifiP2POn(false);
                break;
            default:
                result = writeMsg2AllDevice(msgType, strMsg, appID, handoffMsg);
                if (msgType >= 200 && msgType <= 299) {
                    ScreenOnOffListenerReceiver.updateLastBLESendTime();
                }
                break;
        }

        String strUIMsg = "";
        switch (msgType) {
            case 200:
                strUIMsg = "APP发送了接力信息:" + appID + "--" + strMsg;
                ServiceInfoUtil.showServiceInfo(null, null, strUIMsg, null);
                break;
            case 201:
                strUIMsg = "APP发送了接力信息:" + appID + "取消消息";
                ServiceInfoUtil.showServiceInfo(null, null, strUIMsg, null);
                break;
            case 300:
                strUIMsg = "发送了Docker信息:" + appID + "--" + strMsg;
                ServiceInfoUtil.showServiceInfo(null, null, null, strUIMsg);
                break;
            case 301:
                strUIMsg = "发送了Docker信息: 取消Docker--" + appID ;
                ServiceInfoUtil.showServiceInfo(null, null, null, strUIMsg);
                break;
            default:
                break;
        }

        LogHelper.debug(TAG, "sendHandoffMsg end");
        return result;
    }

    @Override
    public int sendMsg(String targetAppID, int msgType, String messageStr, HandoffMsg handoffMsg) {
        LogHelper.debug(TAG, "IServiceManager sendMsg targetAppID:" + targetAppID + " msgType:" + msgType + " msg:" + messageStr + " handoffMsg:" + handoffMsg + " this:" + this);
        if (!checkOnline(targetAppID)) {
            return -1;
        }

        if (remoteDeviceMap.size() == 0) {
            return -2;
        }

        if (msgType == 300) {
            //DOCK消息
            HashMap<String, String> params = GsonUtil.acceptDockMessage(messageStr);
            if (params == null) {
                params = new HashMap<>();
            }

            // 简化和固定参数
            HashMap<String, String> dockMap = new HashMap<>();
            // Keys missing from the input become null values. Example:
            // {"support_dock":"1","x":"y"} loses x and keeps handoff_launch_type and
            // agreement_type as null.
            dockMap.put("support_dock", params.get("support_dock"));
            dockMap.put("handoff_launch_type", params.get("handoff_launch_type"));
            dockMap.put("agreement_type", params.get("agreement_type"));

            String dockMsgStr = GsonUtil.appDockMessage(dockMap);
            LogHelper.debug(TAG, "DockMsgStr: " + dockMsgStr);
            if (handoffMsg == null) {
                handoffMsg = new HandoffMsg();
            }
            handoffMsg.msgStr = dockMsgStr;
        }
        return sendHandoffMsg(targetAppID, msgType, messageStr, handoffMsg);
    }

    @Override
    public int sendSingleBytes(String targetAppID, String targetdd, byte[] msgBytes) {
        if (msgBytes == null) {
            LogHelper.debug(TAG, "IServiceManager sendSingleBytes msgBytes is null" + " this:" + this);
            return -5;
        }
        LogHelper.debug(TAG, "IServiceManager sendBytes targetAppID:" + targetAppID + "  dd:" + targetdd + " msgBytesLength:" + msgBytes.length + " this:" + this);
        if (!checkOnline(targetAppID)) {
            return -1;
        }
        if (!remoteDeviceMap.containsKey(targetdd)) {
            return -3;
        }

        HandoffMsg handoffMsg = new HandoffMsg();
        handoffMsg.msgBytes = msgBytes;
        return writeMsg2Device(204, null, targetAppID, targetdd, handoffMsg);
    }

    @Override
    public int sendSingleMsg(String targetAppID, String targetdd, int msgType, String messageStr, HandoffMsg handoffMsg) {
        LogHelper.debug(TAG, "IServiceManager sendSingleMsg appID" + targetAppID + " msgType:" + msgType + " msg:" + messageStr + " handoffMsg:" + handoffMsg + " this:" + this);
        if (!checkOnline(targetAppID)) {
            return -1;
        }
        if (!remoteDeviceMap.containsKey(targetdd)) {
            return -3;
        }

        return writeMsg2Device(msgType, messageStr, targetAppID, targetdd, handoffMsg);
    }

    @Override
    public int setAppConnectedCallback(String appID, IAppConnectedListener callback) {
        LogHelper.debug(TAG, "IServiceManager setAppConnectedCallback appID:" + appID + " this:" + this);
        if (TextUtils.isEmpty(appID)) {
            return -1;
        }
        if (callback != null) {
            addAppConnectedListener(appID, callback);
        } else {
            removeAppConnectedListener(appID);
        }
        return 0;
    }

    @Override
    public int setMsgCallback(final String appID, IMsgRecvListener callback) {
        LogHelper.debug(TAG, "IServiceManager setMsgCallback appID" + appID + "  this:" + this);

        if (callback == null) {
            removeListener(appID);
            return 0;
        }
        addListener(appID, callback);
        try {

            IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
                // 实现死亡回调方法binderDied():
                @Override
                public void binderDied() {
                    // setLocalAppOffline clears the registration, every callback and the pairing
                    // for this app, and its removeListener also drops the stored recipient.
                    LogHelper.debug(TAG, "IServiceManager ------------setMsgCallback binding process was killed binderDied:" + appID);
                    if (!TextUtils.isEmpty(appID)) {
                        setLocalAppOffline(appID);
                        LogHelper.debug(TAG, "IServiceManager setMsgCallback binder appidStr onUnbind:" + appID);
                    }
                    callback.asBinder().unlinkToDeath(this, 0);
                }
            };
            callback.asBinder().linkToDeath(deathRecipient, 0);
            //保存以便移除回调时unlinkToDeath
            appDeathRecipient.put(appID, deathRecipient);
        } catch (Exception e) {
            LogHelper.debug(TAG, "IServiceManager setMsgCallback.asBinder().linkToDeath exception", e);
        }
        return 0;
    }

    @Override
    public int setOnlineCallback(String appID, IOnlineListener callback) {
        LogHelper.debug(TAG, "IServiceManager setOnlineCallback appID:" + appID + "  this:" + this);
        if (TextUtils.isEmpty(appID)) {
            return -1;
        }
        if (callback != null) {
            addOnlineListener(appID, callback);
        } else {
            removeOnlineListener(appID);
        }
        return 0;
    }

    @Override
    public void setReadListener(ConnectManagerUtil.onMsgRcvListener onMsgRcvListener) {
        ConnectManagerUtil.registerMsgRcvCallback(onMsgRcvListener);
    }

    @Override
    public int setWifiP2PListener(String sourceAppId, String targetDeviceId, IWifiP2PListener listener) {
        LogHelper.debug(TAG, "IServiceManager setWifiP2PListener sourceAppId:" + sourceAppId + " targetdd:" + targetDeviceId + " this:" + this);
        if (listener != null) {
            mWifiP2pControl.addListener(sourceAppId, targetDeviceId, listener);
        } else {
            mWifiP2pControl.removeListener(sourceAppId, targetDeviceId);
        }
        return 0;
    }

    @Override
    public int transport(int module, String className, byte[] trans) {
        LogHelper.debug(TAG, "IServiceManager transport");
        return 0;
    }

    @Override
    public int transportEx1(int module, String className, byte[] trans, ITransportListener listener) {
        LogHelper.debug(TAG, "IServiceManager transportEx1");
        return 0;
    }

    @Override
    public int transportEx2(int module, String className, String trans) {
        LogHelper.debug(TAG, "IServiceManager transportEx2");
        return 0;
    }

    @Override
    protected int writeMsg2AllDevice(int msgType, String msg, String targetAppID, HandoffMsg handoffMsg) {
        return ConnectManagerUtil.sendMsg(msgType, msg, targetAppID, handoffMsg);
    }

    @Override
    protected int writeMsg2Device(int msgType, String msg, String targetAppID, String targetdd, HandoffMsg handoffMsg) {
        return ConnectManagerUtil.sendSingleMsg(msgType, msg, targetAppID, targetdd, handoffMsg);
    }
}
