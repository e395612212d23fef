/*
 * Exposes three binder service interfaces, all backed by one shared set of managers: bound
 * devices, connected devices, business requests, service switches, business info and scanned
 * devices. The constructor stores the injected managers and builds one stub of each inner class.
 * The getters hand out a stub only when CallerVerifier accepts the pid and uid of the current
 * binder transaction, and return null otherwise. Each stub method logs the request and forwards it
 * to one or more managers. Several methods wrap the caller's binder callback in a local
 * ResultCallback or ICallbackResult so that manager results flow back to the remote caller. The
 * cowork stub also routes string-keyed bundleTransmit actions to managers and replies with a
 * Bundle.
 */
package com.vivo.obvezo.connectcenter;

import android.os.Binder;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.evmerel.account.base.BBKAccountManager;
import com.vivo.connbase.App;
import com.vivo.obvezo.connectcenter.bean.BoundDeviceInfo;
import com.vivo.obvezo.connectcenter.bean.ConnectCenterVersion;
import com.vivo.obvezo.connectcenter.bean.DeviceInfo;
import com.vivo.obvezo.connectcenter.bean.DeviceSwitch;
import com.vivo.obvezo.connectcenter.bean.DynamicName;
import com.vivo.obvezo.connectcenter.bean.ScanDevice;
import com.vivo.obvezo.connectcenter.bean.SwitchInfo;
import com.vivo.obvezo.connectcenter.db.bean.BoundDevice;
import com.vivo.obvezo.connectcenter.device.ConnDeviceData;
import com.vivo.obvezo.connectcenter.device.ConnDeviceManager;
import com.vivo.obvezo.connectcenter.utils.bizLog.BizLogType;
import com.vivo.obvezo.connectcenter.utils.bizLog.BizReqSource;
import com.vivo.handoff.core.annotation.DeviceTypeDef;
import com.vivo.handoff.core.callback.ResultCallback;
import com.vivo.handoff.core.convert.DeviceConverter;
import com.vivo.handoff.core.manager.BizRequestManager;
import com.vivo.handoff.core.manager.BoundDeviceManager;
import com.vivo.handoff.core.manager.BusinessInfoProcessor;
import com.vivo.handoff.core.manager.HomeDetector;
import com.vivo.handoff.core.manager.ServiceSwitchManager;
import com.vivo.handoff.core.scan.ScanDeviceManager;
import com.vivo.handoff.core.security.CallerVerifier;
import com.vivo.handoff.core.system.BluetoothUtils;
import com.vivo.handoff.core.system.ConfigUtils;
import com.vivo.handoff.core.system.RegionUtils;
import com.vivo.handoff.core.token.ConnTokenManager;
import com.vivo.handoff.core.log.BizLogger;
import app.obvezo.ConnLog;
import com.vivo.handoff.core.tools.IdMasker;
import com.vivo.handoff.core.pkg.PackageUtils;
import com.vivo.utils.AnalyticsScene;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stubs are inner classes, so they read these final fields directly and share them. The fields
 * are assigned once, in the constructor, and none of the stubs replaces them afterwards.
 */
public class ApiManager {
    private static final String TAG = "ApiManager";
    private final BusinessInfoProcessor mBusinessInfoProcessor;
    private final ServiceSwitchManager mServiceSwitchManager;
    private final BoundDeviceManager mBoundManager;
    private final ConnDeviceManager mConnDeviceMgr;
    private final BizRequestManager mBizRequestMgr;
    /**
     * Each stub is created once per ApiManager, so every accepted caller of the same getter
     * receives the same binder object.
     */
    private final IObveZoService mObveZoApi;
    private final IConnCoworkService mConnCoworkApi;
    private final IConnectCenterService mConnectCenterApi;
    private final ScanDeviceManager mScanDeviceManager;

    /**
     * Stores the managers exactly as given, without null checks. Many stub methods test a manager
     * field for null before using it, so a null manager usually turns those calls into no-ops or
     * empty answers instead of failing here.
     */
    public ApiManager(BoundDeviceManager boundManager, ConnDeviceManager connDeviceMgr,
            BizRequestManager bizRequestMgr, ServiceSwitchManager serviceSwitchManager,
            BusinessInfoProcessor businessInfoProcessor, ScanDeviceManager scanDeviceManager) {
        mBusinessInfoProcessor = businessInfoProcessor;
        mServiceSwitchManager = serviceSwitchManager;
        mBoundManager = boundManager;
        mConnDeviceMgr = connDeviceMgr;
        mBizRequestMgr = bizRequestMgr;
        // Building the stubs before mScanDeviceManager is assigned causes no problem: inner-class
        // methods read the outer fields when they run, not when the stub object is constructed.
        mConnCoworkApi = new ConnCoworkStub();
        mConnectCenterApi = new ConnectCenterStub();
        mObveZoApi = new ObveZoStub();
        mScanDeviceManager = scanDeviceManager;
    }

    /**
     * The pid and uid come from the binder transaction currently being handled. Outside a binder
     * transaction, Binder returns this process's own ids. A rejected caller gets null, and only
     * its uid is written to the log.
     */
    public IObveZoService getObveZoApi() {
        if (CallerVerifier.isTrustedCaller(Binder.getCallingPid(), Binder.getCallingUid())) {
            return mObveZoApi;
        }
        ConnLog.error(TAG, "getObveZoApi error " + Binder.getCallingUid());
        return null;
    }

    /**
     * Same gate as getObveZoApi. A rejected caller gets null and is logged by uid.
     */
    public IConnCoworkService getConnCoworkApi() {
        if (CallerVerifier.isTrustedCaller(Binder.getCallingPid(), Binder.getCallingUid())) {
            return mConnCoworkApi;
        }
        ConnLog.error(TAG, "getConnCoworkApi error " + Binder.getCallingUid());
        return null;
    }

    /**
     * Same gate as getObveZoApi. A rejected caller gets null and is logged by uid.
     */
    public IConnectCenterService getConnectCenterApi() {
        if (CallerVerifier.isTrustedCaller(Binder.getCallingPid(), Binder.getCallingUid())) {
            return mConnectCenterApi;
        }
        ConnLog.error(TAG, "getConnectCenterApi error " + Binder.getCallingUid());
        return null;
    }

    /**
     * Serves the obveZo interface. Its methods log with source obveZo and forward to
     * mBoundManager, except observer registration, which uses the request manager obtained from
     * ConnectCenterManager rather than the mBizRequestMgr field.
     */
    private class ObveZoStub extends IObveZoService.Stub {
        @Override
        public void checkAndBindDevice(String deviceId,
                final ICallbackResult result) throws RemoteException {
            // Entry point for obveZo callers. A bound device is answered at once with 200 and
            // the checkDeviceBound result. An unknown scan device is answered with -1 and the same
            // lookup.
            BizLogger.info(TAG, BizLogType.BIND_DEVICE.setDeviceType(
                    "TV").setSource("obveZo")
                    .setStage("execute"), "[checkAndBindDevice] dd = " + deviceId);
            // checkDeviceBound takes a list, so the single id is wrapped in a one-element list,
            // which both replies below reuse.
            List<String> deviceIdList = new ArrayList<String>();
            deviceIdList.add(deviceId);
            // As in the cowork variant, the bound check here does not depend on a callback, so a
            // bound device never reaches bindDevice.
            if (mBoundManager.isBound(deviceId)) {
                if (result != null) {
                    String retVal = mBoundManager.checkDeviceBound(deviceIdList);
                    result.onCallbackResult(200, retVal);
                }
                return;
            }
            // Binding needs the scan record, so only a device the scan manager still holds can be
            // bound. The caller's result is handed straight to bindDevice. Unlike the cowork
            // variant, no wrapper removes the scan record after a successful bind.
            final ScanDevice scanDevice = mScanDeviceManager.getScanDevice(deviceId);
            if (null != scanDevice) {
                mBoundManager.bindDevice(scanDevice, result);
            } else {
                BizLogger.info(TAG, BizLogType.BIND_DEVICE.setDeviceType(
                        "TV").setSource("obveZo")
                        .setStage("error"),
                        "[checkAndBindDevice] bind DeviceError the scan device is not exist. ");
                if (result != null) {
                    String retVal = mBoundManager.checkDeviceBound(deviceIdList);
                    result.onCallbackResult(-1, retVal);
                }
            }
        }

        @Override
        public List<BoundDeviceInfo> getAllBoundDevice() throws RemoteException {
            // Starts from an empty list, so a missing bound manager yields an empty list rather
            // than null.
            List<BoundDeviceInfo> result = new ArrayList<>();
            if (mBoundManager != null) {
                // When bound sync is supported, a refresh of type 0 from the settings source is
                // requested first. The list is then read as soon as that call returns, so whether
                // it already holds refreshed data depends on requestBoundDevices.
                if (ConfigUtils.isSupportBoundSync()) {
                    mBoundManager.requestBoundDevices(0,
                            BizReqSource.SETTING_REQUEST);
                }
                result = mBoundManager.getAllBoundDevices();
                // Only whether the list is empty is logged, not its entries.
                BizLogger.info(TAG, BizLogType.GET_MEMORY_LIST.setSource(
                        "obveZo").setStage("result"),
                        "[getAllBoundDevice] result is empty? " + result.isEmpty());
            }
            return result;
        }

        @Override
        public String getMacByDeviceId(String deviceId) throws RemoteException {
            // Stays null when there is no bound manager. Otherwise it holds whatever the manager
            // maps the id to, and that value is logged in full.
            String result = null;
            if (mBoundManager != null) {
                result = mBoundManager.getMacByDeviceId(deviceId);
                BizLogger.info(TAG, BizLogType.COMMON.setSource("obveZo")
                        .setStage("query"), "[getMacByDd]result: " + result);
            }
            return result;
        }

        @Override
        public void onDeviceOrderChange(List<String> deviceIds, ICallbackResult result)
                throws RemoteException {
            BizLogger.info(TAG, BizLogType.SORT_DEVICE.setSource("obveZo")
                    .setStage("execute"),
                    "[onDeviceOrderChange] setting sort device.  " + deviceIds);
            // The new order is the order of deviceIds as given. The caller's result is passed
            // through, so the bound manager alone decides the reply.
            mBoundManager.sortDevices(deviceIds, result);
        }

        @Override
        public void setCallbackObserver(IObveZoObserver observer) throws RemoteException {
            // The calling package is looked up from the binder pid only for the log line.
            // Registration is not keyed by package, and a null observer is still passed on; the
            // log records whether it was null.
            String packageName = PackageUtils.getCallingPackage(Binder.getCallingPid());
            BizLogger.info(TAG, BizLogType.INIT_OBSERVER.setSource("obveZo")
                    .setStage("execute"),
                    "[setCallbackObserver] package = " + packageName
                            + ", observer == null: " + (observer == null));
            ConnectCenterManager.getInstance().getBizRequestManager().registerObveZoObserver(observer);
        }

        @Override
        public void unbindDevice(String deviceId, ICallbackResult result) throws RemoteException {
            BizLogger.info(TAG, BizLogType.UNBIND_DEVICE.setSource("obveZo")
                    .setStage("execute"), "[unbindDevice] deviceId = " + deviceId);
            // Forwards the caller's result unchanged, so the bound manager reports the outcome
            // directly.
            mBoundManager.unbindDevice(deviceId, result);
        }
    }

    /**
     * Serves the cowork interface. Besides its typed query and update methods, bundleTransmit
     * dispatches on an action string and replies through an IBundleMessageCallback, mostly with
     * code 0 and a Bundle that names the action.
     */
    private class ConnCoworkStub extends IConnCoworkService.Stub {

        @Override
        public void bundleTransmit(String action, Bundle args, IBundleMessageCallback callback)
                throws RemoteException {
            // A null or empty action returns at once, and the callback is never invoked.
            if (TextUtils.isEmpty(action)) {
                return;
            }
            ConnLog.debug(TAG, "[bundleTransmit] action is : " + action);
            // Actions are matched exactly and case-sensitively by the string switch. Any unknown
            // action falls to the default branch, which only logs.
            switch (action) {
                case "IS_SUPPORT_COMM_SHARE_FOR_PAD":
                    // This answer is only useful through a callback, so without one the branch
                    // returns silently. A missing args bundle is answered with -1 and a null
                    // bundle.
                    if (callback == null) {
                        ConnLog.debug(TAG, "bundleTransmit callback is null");
                        return;
                    }
                    if (args == null) {
                        ConnLog.debug(TAG, "bundleTransmit args is null");
                        callback.onCallback(-1, null);
                        return;
                    }
                    if (mServiceSwitchManager != null) {
                        // A missing DEVICE_ID key makes getString return null, and that null is
                        // passed to the switch manager as is.
                        String deviceId = args.getString("DEVICE_ID");
                        boolean isSupport = mServiceSwitchManager.isSupportCommShareForPad(deviceId);
                        ConnLog.debug(TAG, "bundleTransmit isSupportCommShareForPad: " + isSupport);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isSupport", isSupport);
                        // This reply uses the key Action with a capital A. The Bluetooth-name,
                        // open-Bluetooth and country branches write action in lower case, so a
                        // receiver must read the key that each branch writes.
                        bundle.putString("Action", "IS_SUPPORT_COMM_SHARE_FOR_PAD");
                        callback.onCallback(0, bundle);
                    } else {
                        callback.onCallback(-1, null);
                        ConnLog.debug(TAG, "bundleTransmit mServiceSwitchManager is null");
                    }
                    break;
                case "KEY_GET_BLUETOOTH_NAME":
                    if (callback == null) {
                        ConnLog.debug(TAG, "bundleTransmit callback is null");
                        return;
                    }
                    Bundle bleNameBundle = new Bundle();
                    String nickName = BluetoothUtils.getBluetoothName(ConnectCenterManager.getContext());
                    // A null name from BluetoothUtils is replaced by a fixed default, so the reply
                    // always carries a non-null name.
                    bleNameBundle.putString("name", nickName == null ? "Nova phone" : nickName);
                    bleNameBundle.putString("action", "KEY_GET_BLUETOOTH_NAME");
                    callback.onCallback(0, bleNameBundle);
                    break;
                case "KEY_OPEN_BLUETOOTH_IN_SYS":
                    // The open request is issued even when there is no callback. With no switch
                    // manager nothing is opened and no reply is sent.
                    if (mServiceSwitchManager != null) {
                        mServiceSwitchManager.openBluetoothInSys();
                        if (callback != null) {
                            Bundle bluetoothBundle = new Bundle();
                            bluetoothBundle.putString("action", "KEY_OPEN_BLUETOOTH_IN_SYS");
                            callback.onCallback(0, bluetoothBundle);
                        }
                    }
                    break;
                case "KEY_GET_SUPPORT_COUNTRY_CODE":
                    if (callback == null) {
                        ConnLog.debug(TAG, "bundleTransmit callback is null");
                        return;
                    }
                    // The country check result is sent under the key value.
                    boolean isLoginSupport = ConnTokenManager.getInstance().isCountrySupported();
                    Bundle countryBundle = new Bundle();
                    countryBundle.putBoolean("value", isLoginSupport);
                    countryBundle.putString("action", "KEY_GET_SUPPORT_COUNTRY_CODE");
                    callback.onCallback(0, countryBundle);
                    break;
                case "CALL_BACK_FROM_BUSINESS":
                    // Stores the callback under a fixed key in the bound manager for later
                    // business replies. args are ignored, and a null callback is passed on
                    // unchanged.
                    mBoundManager.registerCallback("CALL_BACK_FROM_BUSINESS", callback);
                    break;
                case "CONNECT_CENTER_EXIT":
                    // Asks the connected-device manager to exit. No reply is sent for this action.
                    mConnDeviceMgr.exit();
                    break;
                case "REQUEST_BOUND_DEVICES":
                    // Without args nothing is requested. IS_STRONG_INTENT selects request type 1
                    // when true and 0 otherwise; a missing key reads as false, giving type 0.
                    if (mBoundManager != null && args != null) {
                        boolean isStrongIntent = args.getBoolean("IS_STRONG_INTENT");
                        int type = isStrongIntent ? 1 : 0;
                        mBoundManager.requestBoundDevices(type, BizReqSource.REQUEST_FROM_UI);
                    }
                    break;
                case "CONNECT_CENTER_CHECK_TOKEN":
                    // Token validity and account login state are both read before the callback
                    // check, so both are evaluated even when no reply can be sent.
                    boolean isObveZoToken = ConnTokenManager.getInstance().isTokenValid();
                    boolean isLoggedIn = BBKAccountManager.getInstance(ConnectCenterManager.getContext()).isLogin();
                    if (callback != null) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("TokenValid", isObveZoToken);
                        bundle.putBoolean("IsLogin", isLoggedIn);
                        bundle.putString("Action", "CONNECT_CENTER_CHECK_TOKEN");
                        callback.onCallback(0, bundle);
                    } else {
                        ConnLog.debug(TAG, "bundleTransmit callback is null. ");
                    }
                    break;
                case "SYNC_DATA_FROM_IOT_SERVER":
                    // Overseas builds skip the IoT sync and return without invoking the callback.
                    if (RegionUtils.isOversea()) {
                        BizLogger.info(TAG, BizLogType.COMMON.setDeviceType(
                                "IOT").setStage(
                                "error"),
                                "[bundleTransmit] Oversea version no need Sync IoT server. ");
                        return;
                    }
                    if (mBoundManager != null) {
                        mBoundManager.syncIotServer(callback);
                    }
                    break;
                case "REQUEST_REFRESH_LIST_BY_BIZ":
                    // Only one specific package name triggers a refresh, with type 2 and the
                    // after-bind source. Other packages, or missing args, do nothing and get no
                    // reply.
                    if (mBoundManager != null && args != null) {
                        String pkgName = args.getString("pkgName");
                        if (TextUtils.equals(pkgName, "com.vivo.easyshare")) {
                            ConnLog.debug(TAG, "[bundleTransmit] requestByBiz " + pkgName + "  request . ");
                            mBoundManager.requestBoundDevices(2,
                                    BizReqSource.REQ_AFTER_BIND);
                        }
                    }
                    break;
                case "CALL_BACK_WHEN_OBVEZO_TOKEN_EXPIRED":
                    // Registers the callback with the request manager for later token-expiry
                    // notices. No immediate reply is sent.
                    mBizRequestMgr.registerTokenExpiredCallback(callback);
                    break;
                case "IS_AT_HOME_FROM_AIE":
                    if (callback == null) {
                        ConnLog.debug(TAG, "bundleTransmit callback is null");
                        return;
                    }
                    // The home state is read from HomeDetector at call time and returned under
                    // isAtHome.
                    boolean isHome = HomeDetector.isAtHome();
                    ConnLog.info(TAG, "bundleTransmit isAtHome: " + isHome);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isAtHome", isHome);
                    bundle.putString("Action", "IS_AT_HOME_FROM_AIE");
                    callback.onCallback(0, bundle);
                    break;
                default:
                    BizLogger.error(TAG, BizLogType.COMMON.setStage("error"),
                            "[bundleTransmit] key is not set." + action);
                    break;
            }
        }

        /**
         * Same flow as the obveZo variant, except that a successful TV bind also clears the scan
         * record.
         */
        @Override
        public void checkAndBindDevice(String deviceId, final ICallbackResult callback)
                throws RemoteException {
            ConnLog.info(TAG, "checkAndBindDevice dd = " + deviceId);
            List<String> deviceIdList = new ArrayList<String>();
            deviceIdList.add(deviceId);
            // A bound device is only reported back when a callback is present.
            if (mBoundManager.isBound(deviceId)) {
                if (callback != null) {
                    String retVal = mBoundManager.checkDeviceBound(deviceIdList);
                    callback.onCallbackResult(200, retVal);
                }
                return;
            }
            final ScanDevice scanDevice = mScanDeviceManager.getScanDevice(deviceId);
            if (null != scanDevice) {
                // The caller's callback is wrapped so the scan record can be dropped after a
                // result of 0 for a TV device. For other results or device types the entry stays
                // in the scan manager and remains available to getScanDevice.
                mBoundManager.bindDevice(scanDevice, new ICallbackResult.Stub() {
                    @Override
                    public void onCallbackResult(int result, String msg) throws RemoteException {
                        // The caller is notified before the scan record is removed.
                        if (callback != null) {
                            callback.onCallbackResult(result, msg);
                        }
                        if (result == 0 && "TV".equals(scanDevice.getDeviceType())) {
                            mScanDeviceManager.removeScanDevice(scanDevice.getDeviceId());
                        }
                    }
                });
            } else {
                ConnLog.error(TAG, "bind DeviceError the scan device is not exist. ");
                if (callback != null) {
                    String retVal = mBoundManager.checkDeviceBound(deviceIdList);
                    callback.onCallbackResult(-1, retVal);
                }
            }
        }

        @Override
        public void connectionBind(String deviceId, String packageName, ICallbackResult result)
                throws RemoteException {
            ConnLog.info(TAG, "[connectionBind]  " + packageName + " , -> " + deviceId);
        }

        @Override
        public void connectionUnbind(String deviceId, String packageName, ICallbackResult result)
                throws RemoteException {
            ConnLog.info(TAG, "[connectionUnbind]  " + packageName + " , -> " + deviceId);
        }

        @Override
        public List<BoundDeviceInfo> getAllBoundDevice() throws RemoteException {
            ConnLog.info(TAG, "getAllBoundDevice ");
            // Unlike the obveZo variant, no refresh is requested first. The list comes straight
            // from memory, and the whole list is logged.
            List<BoundDeviceInfo> deviceList = new ArrayList<>();
            if (mBoundManager != null) {
                deviceList = mBoundManager.getAllBoundDevices();
                ConnLog.info(TAG, "getAllBoundDevice \uff1a" + deviceList);
            }
            return deviceList;
        }

        @Override
        public String getAllBoundDeviceInfoV2() throws RemoteException {
            List<BoundDeviceInfo> deviceList = new ArrayList<>();
            if (mBoundManager != null) {
                deviceList = mBoundManager.getAllBoundDevices();
            }
            // The list is serialized by GsonUtils. With no manager, an empty list is serialized.
            // The log records only whether the resulting string is empty.
            String result = GsonUtils.toBoundDeviceJson(deviceList);
            boolean isEmpty = TextUtils.isEmpty(result);
            BizLogger.infoWithSource(TAG, BizLogType.GET_MEMORY_LIST, "FromVdfs",
                    "[getAllBoundDeviceInfoV2] result is null? " + isEmpty);
            return result;
        }

        @Override
        public List<DeviceInfo> getAllDeviceState() throws RemoteException {
            // Returned exactly as the connected-device manager gives it. The log prints null
            // instead of a size when the list is null.
            List<DeviceInfo> result = mConnDeviceMgr.getAllDeviceStates();
            ConnLog.info(TAG, "getAllDeviceState,sVdfsMetaData = " + CCParameters.sVdfsMetaData);
            BizLogger.info(TAG, BizLogType.GET_CONNECTION.setStage("FromVdfs"),
                    "[getAllDeviceState] in memory " + (null == result ? "null " : result.size())
                            + ",sVdfsMetaData = " + CCParameters.sVdfsMetaData);
            return result;
        }

        @Override
        public List<SwitchInfo> getAllServiceSwitchState() throws RemoteException {
            // The immutable empty list is the default when there is no switch manager.
            List<SwitchInfo> result = Collections.emptyList();
            if (mServiceSwitchManager != null) {
                result = mServiceSwitchManager.getAllServiceSwitches();
            }
            ConnLog.info(TAG, "getAllServiceSwitchState");
            return result;
        }

        @Override
        public BoundDeviceInfo getBoundDevice(String deviceId) throws RemoteException {
            ConnLog.info(TAG, "getBoundDevice " + deviceId);
            // Null when the manager is absent; otherwise whatever the manager finds for this id.
            return mBoundManager != null ? mBoundManager.getBoundDeviceInfo(deviceId) : null;
        }

        @Override
        public ConnectCenterVersion getCCenterVersions(String deviceId, String pkgName)
                throws RemoteException {
            ConnectCenterVersion version = null;
            if (mConnDeviceMgr != null) {
                // Version data comes from the connected-device manager for this device and package
                // pair. It stays null when that manager is absent.
                version = mConnDeviceMgr.getCenterVersions(deviceId, pkgName);
            }
            ConnLog.info(TAG, "ConnectCenterVersion dd= " + deviceId + " , " + version);
            return version;
        }

        @Override
        public String getCloudDeviceByType(String type, Bundle param) throws RemoteException {
            List<BoundDevice> boundList = new ArrayList<>();
            if (mBoundManager != null) {
                // The bound manager filters cloud devices by type and the extra parameters. The
                // result is logged in full, then serialized to JSON; with no manager an empty list
                // is serialized.
                boundList = mBoundManager.getCloudDevicesByType(type, param);
                BizLogger.info(TAG, BizLogType.GET_MEMORY_LIST.setDeviceType(type)
                        .setStage("result").setSource("vdfs"),
                        "[getCloudDeviceByType] result : " + boundList);
            }
            return GsonUtils.toBoundDeviceJson(boundList);
        }

        @Override
        public String getConCenterDeviceId(String localDeviceId) throws RemoteException {
            String result = null;
            // Translates a local device id into the connect-center id through the bound manager,
            // and returns null when there is no manager.
            if (mBoundManager == null) {
                ConnLog.debug(TAG, "getConCenterDd  mBoundManager is null. : " + localDeviceId);
                return null;
            }
            result = mBoundManager.getConCenterDeviceId(localDeviceId);
            ConnLog.debug(TAG, "[getConCenterDd] :  " + localDeviceId + " -> " + result);
            return result;
        }

        @Override
        public String getConnDeviceId(String localDeviceId) throws RemoteException {
            String result = null;
            // Translates a local device id into the connection id through the bound manager, and
            // returns null when there is no manager.
            if (mBoundManager == null) {
                ConnLog.debug(TAG, "getConnDd  mBoundManager is null. : " + localDeviceId);
                return null;
            }
            result = mBoundManager.getConnDeviceId(localDeviceId);
            ConnLog.debug(TAG, "[getConnDd] : " + localDeviceId + " -> " + result);
            return result;
        }

        @Override
        public DeviceInfo getDeviceStateByDeviceId(String deviceId) throws RemoteException {
            // Null and empty ids are both rejected with null before any lookup. In the later log
            // the id is masked, while the device data itself is logged as is.
            if (TextUtils.isEmpty(deviceId)) {
                BizLogger.error(TAG,
                        BizLogType.GET_CONNECTION.setSource("vdfs")
                                .setStage("error"),
                        "[getDeviceStateByDeviceId] device id is null! return. " + CCParameters.sVdfsMetaData);
                return null;
            }
            ConnDeviceData data = mConnDeviceMgr.getDeviceData(deviceId);
            // DeviceConverter builds the returned DeviceInfo from the stored connection data. That
            // result's device type also tags the log entry.
            DeviceInfo result = DeviceConverter.toDeviceInfo(data);
            BizLogger.info(TAG, BizLogType.GET_CONNECTION.setDeviceType(result.getDeviceType()).setStage("FromVdfs"),
                    "[getDeviceStateByDeviceId] dev: " + IdMasker.maskId(deviceId)
                            + " , " + data
                            + ",sVdfsMetaData = " + CCParameters.sVdfsMetaData);
            return result;
        }

        @Override
        public DeviceSwitch getDeviceSwitchByDeviceId(String deviceId) {
            DeviceSwitch deviceSwitch = null;
            // Only null is rejected here. An empty id goes on to the switch manager, whereas
            // getDeviceStateByDeviceId rejects empty ids too.
            if (null == deviceId) {
                BizLogger.error(TAG,
                        BizLogType.GET_CONNECTION.setSource("vdfs")
                                .setStage("error"),
                        "[getDeviceSwitchByDeviceId] getDeviceSwitchByDeviceId deviceId is null. ");
                return deviceSwitch;
            }
            ConnLog.info(TAG, "getDeviceSwitchByDeviceId,sVdfsMetaData = " + CCParameters.sVdfsMetaData);
            if (mServiceSwitchManager != null) {
                deviceSwitch = mServiceSwitchManager.getDeviceSwitch(deviceId);
            }
            return deviceSwitch;
        }

        @Override
        public List<DynamicName> getDynamicName(List<String> deviceIds) throws RemoteException {
            ConnLog.info(TAG, "getDynamicName : " + deviceIds);
            // Passes the id list straight to the switch manager and returns its answer unchanged.
            return mServiceSwitchManager.getDynamicNames(deviceIds);
        }

        @Override
        public List<SwitchInfo> getServiceSwitchStateByDevice(String deviceId)
                throws RemoteException {
            // Starts with a new list, and replaces a null answer from the manager with another new
            // list. That way the size can always be logged and the caller never gets null.
            List<SwitchInfo> result = new ArrayList<>();
            if (mServiceSwitchManager != null) {
                result = mServiceSwitchManager.getServiceSwitchesByDevice(deviceId);
                result = result != null ? result : new ArrayList<SwitchInfo>();
            }
            ConnLog.info(TAG, "getServiceSwitchStateByDevice: " + result.size());
            return result;
        }

        @Override
        public SwitchInfo getSingleServiceSwitchState(String deviceId, String serviceId) {
            ConnLog.info(TAG, "getSingleServiceSwitchState");
            // Null when there is no switch manager; otherwise the manager's switch for this device
            // and service pair.
            return mServiceSwitchManager != null ? mServiceSwitchManager.getSingleServiceSwitch(
                    deviceId, serviceId) : null;
        }

        @Override
        public List<String> getSupportServiceByDevice(String deviceId) throws RemoteException {
            // Defaults to an immutable empty list when there is no request manager. The device id
            // is masked in the log.
            List<String> result = Collections.emptyList();
            BizLogger.info(TAG, BizLogType.SUPPORT_SERVICE.setSource(
                    "vdfs").setStage("request"),
                    "[getSupportServiceByDevice] " + IdMasker.maskId(deviceId));
            if (mBizRequestMgr != null) {
                result = mBizRequestMgr.getSupportServices(deviceId);
            }
            return result;
        }

        @Override
        public List<String> getSupportServiceOptionByDevice(String deviceId, String serviceId)
                throws RemoteException {
            // Same default as getSupportServiceByDevice. The options, device id and service id are
            // logged only when the manager is present.
            List<String> result = Collections.emptyList();
            if (mBizRequestMgr != null) {
                result = mBizRequestMgr.getSupportServiceOptions(deviceId,
                        serviceId);
                ConnLog.info(TAG, " getSupportServiceOptionByDevice result " + result
                        + " dd = " + deviceId + " ; serviceId = " + serviceId);
            }
            return result;
        }

        @Override
        public boolean hasCallbackObserver(String pkgName) throws RemoteException {
            // Answers false when there is no request manager; otherwise the manager decides
            // whether an observer is registered for this package.
            if (mBizRequestMgr == null) {
                ConnLog.error(TAG, "onGetPropertyInfo mBizRequestMgr is null ");
                return false;
            }
            return mBizRequestMgr.hasCallbackObserver(pkgName);
        }

        @Override
        public String onGetPropertyInfo(String deviceId) throws RemoteException {
            ConnLog.info(TAG, "onGetPropertyInfo dd=" + deviceId);
            // Empty ids and a missing request manager both return null. Only a non-empty id
            // reaches getPropertyInfo.
            if (TextUtils.isEmpty(deviceId)) {
                BizLogger.error(TAG, BizLogType.GET_PROPERTY.setSource("vdfs").setStage("error"),
                        "[onGetPropertyInfo]dd is null ");
                return null;
            } else {
                if (mBizRequestMgr == null) {
                    BizLogger.error(TAG,
                            BizLogType.GET_PROPERTY.setSource("vdfs").setStage("error"),
                            "[onGetPropertyInfo]mBizRequestMgr is null ");
                    return null;
                }
                return mBizRequestMgr.getPropertyInfo(deviceId);
            }
        }

        @Override
        public void parseServiceFinish(String deviceId, List<String> serviceIds)
                throws RemoteException {
            // serviceIds must be non-null, because toArray is called for the log before any check.
            // With no switch manager, the call then has no effect.
            ConnLog.debug(TAG,
                    "parseServiceFinish : \n" + Arrays.toString(serviceIds.toArray()));
            if (mServiceSwitchManager != null) {
                mServiceSwitchManager.onServiceParsed(deviceId, serviceIds);
            }
        }

        @Override
        public void serviceDispatch(String dispatchJson, IServiceCallback callback)
                throws RemoteException {
            // Every outcome is reported through the callback, so without one nothing is parsed or
            // dispatched.
            if (callback == null) {
                BizLogger.error(TAG,
                        BizLogType.SERVICE_DISPATCH.setSource("vdfs").setStage("error"),
                        "[serviceDispatch]dispatchJson : callback is null ");
                return;
            }
            BizLogger.info(TAG, BizLogType.SERVICE_DISPATCH.setSource("vdfs").setStage("API"),
                    "[serviceDispatch] Json : " + dispatchJson);
            if (!TextUtils.isEmpty(dispatchJson)) {
                try {
                    // optString returns an empty string for a missing key. When serviceId is empty
                    // and the device has connection data, connDeviceId is added and the JSON is
                    // re-serialized. Example: {"deviceId":"d1"} with stored data for d1 is
                    // forwarded with connDeviceId added; {"deviceId":"d1","serviceId":"s1"} is
                    // forwarded unchanged.
                    JSONObject dispatchCmd = new JSONObject(dispatchJson);
                    String deviceId = dispatchCmd.optString("deviceId");
                    String serviceId = dispatchCmd.optString("serviceId");
                    ConnDeviceData connDeviceData = mConnDeviceMgr.getDeviceData(deviceId);
                    if (!TextUtils.isEmpty(serviceId) || connDeviceData == null) {
                        // service dispatch.
                    } else {
                        // set connDeviceId in data.
                        dispatchCmd.put("connDeviceId", connDeviceData.getConnDeviceId());
                        dispatchJson = dispatchCmd.toString();
                    }
                    BizLogger.info(TAG, BizLogType.SERVICE_DISPATCH.setSource("vdfs")
                            .setStage("notify"), "[serviceDispatch] dev : "
                            + IdMasker.maskId(deviceId) + " , serviceId " + serviceId);
                    // Dispatches the possibly enriched JSON and hands the callback on, so the
                    // request manager sends the reply on success.
                    mBizRequestMgr.dispatchService(deviceId, serviceId, dispatchJson, callback);
                } catch (JSONException e) {
                    BizLogger.error(TAG,
                            BizLogType.SERVICE_DISPATCH.setSource("vdfs").
                                    setStage("error"), "[serviceDispatch]" +
                                    "parseException e: ", e);
                    // Malformed JSON is answered with -1 and is not dispatched.
                    callback.onResult(-1, "dispatchJson exception ");
                }
            } else {
                callback.onResult(-1, "dispatchJson is null");
                BizLogger.error(TAG,
                        BizLogType.SERVICE_DISPATCH.setSource("vdfs")
                                .setStage("error"),
                        "[serviceDispatch] dispatchJson is null");
            }
        }

        @Override
        public void setCallbackObserver(IConnCoworkObserver observer) throws RemoteException {
            String packageName = PackageUtils.getCallingPackage(Binder.getCallingPid());
            // The shared static sVdfsMetaData is filled lazily: while it is zero or negative, it
            // is read from the app here. The log lines elsewhere in this stub print whatever value
            // it holds.
            if (CCParameters.sVdfsMetaData <= 0) {
                CCParameters.sVdfsMetaData = ConnectCenterUtils.getVdfsVersion(App.getInstance());
            }
            ConnLog.info(TAG, "setCallbackObserver IConnCoworkObserver package = " +
                    packageName + ",sVdfsMetaData = " + CCParameters.sVdfsMetaData);
            ConnectCenterManager.getInstance().getBizRequestManager().registerConnCoworkObserver(observer);
        }

        @Override
        public void setSwitch(String deviceId, String serviceId, boolean isChecked,
                ICallbackResult callback) throws RemoteException {
            if (mServiceSwitchManager != null) {
                // The switch change and its reply are left to the switch manager; the log line
                // runs only when the manager is present. With no manager the callback is never
                // called.
                mServiceSwitchManager.setSwitch(deviceId, serviceId, isChecked, callback);
                ConnLog.debug(TAG, "setSwitch : " + deviceId + " , serviceId : " + serviceId);
            }
        }

        @Override
        @Deprecated
        public void startScan(IVResultCallback callback) throws RemoteException {
            // Behaves like startScanByType with TV and no needRequest key: it starts the local
            // scan with the given callback.
            ConnLog.info(TAG, "startScan");
            if (mScanDeviceManager != null) {
                mScanDeviceManager.startScan(callback);
            }
        }

        @Override
        public void startScanByType(final String deviceType, Bundle args, final IVResultCallback callback)
                throws RemoteException {
            BizLogger.info(TAG,
                    BizLogType.SCAN_DEVICE.setDeviceType(deviceType).setSource("vdfs").setStage("FromVdfs"),
                    "[startScanByType] scan type : " + deviceType + " , " + args);
            // When args contain needRequest, the scan is answered from the server's bound list
            // instead of a local scan. If its value is false, nothing happens at all, because the
            // else branch is skipped once the key exists. args and deviceType are captured by the
            // callback below, so they must stay unassigned in this method.
            if (args != null && args.containsKey("needRequest")) {
                boolean needRequest = args.getBoolean("needRequest", false);
                if (needRequest && (mBoundManager != null)) {
                    BizLogger.info(TAG,
                            BizLogType.SCAN_DEVICE.setDeviceType(deviceType).setStage("httpRequest"),
                            "[startScanByType] need Request http.");
                    mBoundManager.requestBoundDevicesFromServer("scan", new ResultCallback() {
                        @Override
                        public void onResult(int code, String msg) {
                            // Runs when the server request completes, whatever its code. The bound
                            // list is read at that moment and reported through the connect-state
                            // manager.
                            List<BoundDevice> devices = mBoundManager.getBoundDevicesByType(deviceType, args);
                            App.getInstance().getConnectStateManager().reportScanDevices(deviceType, devices, callback);
                        }
                    });
                }
            } else {
                // Without needRequest, TV starts a local scan and IPHONE reports matching bound
                // devices at once. Any other type does nothing, and the callback is never called.
                if (deviceType.equals("TV")) {
                    if (mScanDeviceManager != null) {
                        mScanDeviceManager.startScan(callback);
                    }
                } else if (deviceType.equals("IPHONE")) {
                    List<BoundDevice> list = mBoundManager.getBoundDevicesByType(deviceType, args);
                    App.getInstance().getConnectStateManager().reportScanDevices(deviceType, list, callback);
                }
            }
        }

        @Override
        public void stopScan(ICallbackResult callback) throws RemoteException {
            ConnLog.info(TAG, "stopScan");
            if (mScanDeviceManager != null) {
                // Stops the local scan and passes the caller's callback on; with no scan manager
                // the callback is never called.
                mScanDeviceManager.stopScan(callback);
            }
        }

        @Override
        public void stopScanByType(String deviceType, Bundle args, ICallbackResult callback)
                throws RemoteException {
            // TV stops the local scan and passes the caller's callback on. Every other type is
            // stopped through the connect-state manager, which does not receive the callback.
            if (deviceType.equals("TV")) {
                if (mScanDeviceManager != null) {
                    mScanDeviceManager.stopScan(callback);
                }
            } else {
                App.getInstance().getConnectStateManager().stopScanByType(deviceType);
            }
            BizLogger.info(TAG,
                    BizLogType.SCAN_DEVICE.setDeviceType(deviceType).setStage("result").setSource("vdfs"),
                    "[stopScanByType] stop stan type " + deviceType);
        }

        @Override
        public void unbindDevice(String deviceId, ICallbackResult callback) throws RemoteException {
            BizLogger.info(TAG, BizLogType.BIND_DEVICE.setStage("FromVdfs"),
                    "[unbindDevice] unbind dd= " + IdMasker.maskId(deviceId));
            // The id is masked in the log. The callback goes to the bound manager unchanged.
            mBoundManager.unbindDevice(deviceId, callback);
        }
    }

    /**
     * Serves the SDK-facing interface. Its methods log with stage FromSDK and mostly forward to
     * mBoundManager. The device-update and event methods bridge manager results back to the binder
     * callback.
     */
    private class ConnectCenterStub extends IConnectCenterService.Stub {
        @Override
        public void checkAndBindDevice(String deviceId, ICallbackResult callback)
                throws RemoteException {
            BizLogger.info(TAG, BizLogType.BIND_DEVICE.setStage("FromSDK"),
                    "[checkAndBindDevice] call param : " + deviceId);
            if (mBoundManager != null) {
                // Unlike the other two stubs, the bound check and the binding are both left to the
                // bound manager's own checkAndBindDevice. With no manager the callback is never
                // called.
                mBoundManager.checkAndBindDevice(deviceId, callback);
            }
        }

        @Override
        public String checkDeviceBound(List<String> deviceIds) throws RemoteException {
            return mBoundManager.checkDeviceBound(deviceIds);
        }

        @Override
        public String getBoundDeviceByType(@DeviceTypeDef String type) throws RemoteException {
            ConnLog.debug(TAG, "[getBoundDeviceByType] call with type:" + type);
            // Returns an empty string, not null, when there is no bound manager.
            if (mBoundManager == null) {
                ConnLog.error(TAG, "[getBoundDeviceByType] BoundManager is null.");
                return "";
            }
            return mBoundManager.getBoundDeviceByType(type);
        }

        @Override
        public String getBoundDevices(String pkgName) throws RemoteException {
            ConnLog.debug(TAG, "getBoundDevices");
            // The package's bound devices are converted into info objects and then serialized to
            // JSON.
            List<BoundDevice> deviceList = mBoundManager.getBoundDeviceList(pkgName);
            List<BoundDeviceInfo> infoList = DeviceConverter.toBoundDeviceInfos(deviceList);
            return GsonUtils.toBoundDeviceJson(infoList);
        }

        @Override
        public int getIfSupportConnectCenter() throws RemoteException {
            ConnLog.info(TAG, "getIfSupportConnectCenter");
            // Always reports the fixed value 2, whatever the state of this device.
            return 2;
        }

        @Override
        public void notifyDeviceEvent(String localDeviceId, final ICallbackResult callback)
                throws RemoteException {
            if (mBoundManager == null) {
                ConnLog.error(TAG, "notifyDeviceEvent BoundManager is null.");
                return;
            }
            // The manager's plain ResultCallback is bridged to the binder callback. onResult
            // declares no checked exception, so a RemoteException from an unreachable caller must
            // be caught and logged here.
            mBoundManager.notifyDeviceEvent(AnalyticsScene.NetAnalyticsScenarios.UNKNOWN,
                    localDeviceId, new ResultCallback() {
                        @Override
                        public void onResult(int result, String msg) {
                            try {
                                if (callback != null) {
                                    callback.onCallbackResult(result, msg);
                                }
                            } catch (RemoteException e) {
                                ConnLog.error(TAG, "notifyDeviceEvent " + e.getMessage());
                            }
                        }
                    });
        }

        @Override
        public void reportBusinessInfo(String deviceId, String businessJson, ICallbackResult callback)
                throws RemoteException {
            BizLogger.info(TAG, BizLogType.REPORT_BUSINESS.setStage("FromSDK"),
                    "[reportBusinessInfo] dd= " + deviceId + ", businessJson : " + businessJson);
            // The package is looked up from the binder calling pid and handed to the processor
            // along with the JSON and the callback.
            String pkgName = PackageUtils.getCallingPackage(Binder.getCallingPid());
            mBusinessInfoProcessor.process(deviceId, businessJson, pkgName, callback);
            // After processing, the reply depends on the bound state. It is 412 when the manager
            // exists and finds no bound device, and 0 with success otherwise, including when the
            // manager is null.
            if (mBoundManager != null && mBoundManager.findBoundDevice(deviceId) == null) {
                if (callback != null) {
                    String msg = "Device not exit Bind first.";
                    callback.onCallbackResult(412, msg);
                }
            } else {
                if (callback != null) {
                    callback.onCallbackResult(0, "success");
                }
            }
        }

        @Override
        public void setCallbackObserver(IConnectCenterObserver observer) throws RemoteException {
            String packageName = PackageUtils.getCallingPackage(Binder.getCallingPid());
            // One specific calling package is renamed before registration to one of two names,
            // chosen by region. Observers from that package are therefore registered under the
            // regional name, not the caller's own name.
            if (!TextUtils.isEmpty(packageName) && TextUtils.equals(packageName, "com.vivo.health.deviceConn")) {
                if (RegionUtils.isOversea()) {
                    packageName = "com.vivo.exhealth";
                } else {
                    packageName = "com.vivo.health";
                }
            }
            BizLogger.info(TAG,
                    BizLogType.INIT_OBSERVER.setStage("FromSDK"),
                    "[setCallbackObserver]  IConnectCenterObserver packageName = " + packageName);
            if (mBizRequestMgr != null) {
                // With no request manager the observer is dropped after the log line.
                mBizRequestMgr.registerCallbackObserver(packageName, observer);
            }
        }

        @Override
        public void unbindDevice(String deviceId, ICallbackResult callback) throws RemoteException {
            BizLogger.info(TAG, BizLogType.UNBIND_DEVICE.setStage("FromSDK"),
                    "[unbindDevice] dd= " + deviceId);
            if (mBoundManager != null) {
                // The callback goes to the bound manager unchanged; with no manager nothing is
                // unbound and no reply is sent.
                mBoundManager.unbindDevice(deviceId, callback);
            }
        }

        @Override
        public void updateDeviceExt(String deviceId, Map extMap, final ICallbackResult callback)
                throws RemoteException {
            BizLogger.info(TAG, BizLogType.DEVICE_UPDATE.setStage("FromSDK"),
                    "[updateDeviceExt] extMap " + extMap + ", dd= " + deviceId);
            // With no bound manager the method returns without invoking the callback.
            if (mBoundManager == null) {
                BizLogger.error(TAG, BizLogType.DEVICE_UPDATE.setStage("error"),
                        "[updateDeviceExt] BoundManager is null. return.");
                return;
            }
            // Uses the same bridge as notifyDeviceEvent, but also logs each result before
            // forwarding it to the caller.
            mBoundManager.updateDeviceExt(deviceId, extMap, new ResultCallback() {
                @Override
                public void onResult(int result, String msg) {
                    ConnLog.debug(TAG, "reportDeviceExt result :" + result + ", message : " + msg);
                    try {
                        if (callback != null) {
                            callback.onCallbackResult(result, msg);
                        }
                    } catch (RemoteException e) {
                        ConnLog.error(TAG, "updateDeviceExt " + e.getMessage());
                    }
                }
            });
        }

        @Override
        public void updateDeviceInfo(String deviceId, Map deviceInfo, Map extInfo,
                final ICallbackResult callback) throws RemoteException {
            BizLogger.info(TAG, BizLogType.DEVICE_UPDATE.setStage("FromSDK"),
                    "[updateDeviceInfo]  deviceMap: " + deviceInfo + " , extMap : " + extInfo + " dd= " + deviceId);
            // With no bound manager the method returns without invoking the callback.
            if (mBoundManager == null) {
                ConnLog.error(TAG, "updateDeviceInfo BoundManager is null.");
                return;
            }
            // Both maps are passed through unchanged. The manager's result is logged and
            // forwarded, and a RemoteException from the caller is caught and logged.
            mBoundManager.updateDeviceInfo(deviceId, deviceInfo, extInfo, new ResultCallback() {
                @Override
                public void onResult(int result, String msg) {
                    ConnLog.debug(TAG, "updateDeviceInfo result :" + result + ", message : " + msg);
                    try {
                        if (callback != null) {
                            callback.onCallbackResult(result, msg);
                        }
                    } catch (RemoteException e) {
                        ConnLog.error(TAG, "updateDeviceInfo " + e.getMessage());
                    }
                }
            });
        }
    }
}
