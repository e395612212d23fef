/*
 * Reads HandOff service and device records from a content provider and turns the provider's change
 * notifications into typed listener callbacks. Each query builds a content URI from the static
 * path constants, acquires an unstable ContentProviderClient, and maps cursor rows one at a time
 * into HandOffServiceInfo or ConnectCenterDeviceInfo objects. observeServices and observeDevices
 * wrap a listener in a ContentObserver registered on the service or device base URI with
 * descendants. On each change, URI_MATCHER classifies the changed URI, the id it carries is used
 * to query again, and every result goes to the listener. Callers keep the returned
 * ObserverRegistration and must call unregister to stop the callbacks.
 */
package com.vivo.handoff.setting.core.tools;

import android.annotation.SuppressLint;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.vivo.easy.logger.L;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.List;

/**
 * HandOff 服务连接
 */
public final class HandOffConnectCenterTools {
    private static final String TAG = "HandOffConnectCenterTools";
    private static final String AUTHORITY = "com.vivo.handoff.settings";
    private static final String CONNECT_CENTER_SERVICE_PATH = "handoff_connect_center_service";
    private static final String DEVICE_PATH = "handoff_device";
    private static final String SD_PARAM = "sd";
    private static final String VD_PARAM = "vd";
    /**
     * Codes returned by URI_MATCHER. The service observer switches on the first three and the
     * device observer only on MATCH_DEVICE_VD. Any other URI, such as a base or "/all" URI, yields
     * UriMatcher.NO_MATCH (-1) and is ignored.
     */
    private static final int MATCH_SERVICE_SD = 1;
    private static final int MATCH_SERVICE_VD = 2;
    private static final int MATCH_SERVICE_SD_VD = 3;
    private static final int MATCH_DEVICE_VD = 4;
    /**
     * The *_PATH constants are relative paths for URI_MATCHER and the *_URI constants are full
     * content URIs for queries. Both are built from the same segments, so a URI produced by the
     * getters below also matches its own pattern. For example, SERVICE_SD_PATH is
     * "handoff_connect_center_service/sd" and SERVICE_SD_URI is CONTENT_URI_BASE plus "/sd".
     */
    private static final String CONTENT_URI_BASE =
            String.format("content://%s/%s", AUTHORITY, CONNECT_CENTER_SERVICE_PATH);
    private static final String SERVICE_SD_PATH = String.format("%s/" + SD_PARAM, CONNECT_CENTER_SERVICE_PATH);
    private static final String SERVICE_SD_URI = String.format("%s/" + SD_PARAM, CONTENT_URI_BASE);
    private static final String SERVICE_VD_PATH = String.format("%s/" + VD_PARAM, CONNECT_CENTER_SERVICE_PATH);
    private static final String SERVICE_VD_URI = String.format("%s/" + VD_PARAM, CONTENT_URI_BASE);
    private static final String SERVICE_SD_VD_PATH = String.format("%s/sd_vd", CONNECT_CENTER_SERVICE_PATH);
    private static final String SERVICE_SD_VD_URI = String.format("%s/sd_vd", CONTENT_URI_BASE);
    private static final String SERVICE_ALL_URI = String.format("%s/all", CONTENT_URI_BASE);
    private static final String DEVICE_CONTENT_URI =
            String.format("content://%s/%s", AUTHORITY, DEVICE_PATH);
    private static final String DEVICE_VD_PATH = String.format("%s/" + VD_PARAM, DEVICE_PATH);
    private static final String DEVICE_VD_URI = String.format("%s/" + VD_PARAM, DEVICE_CONTENT_URI);
    private static final String DEVICE_ALL_URI = String.format("%s/all", DEVICE_CONTENT_URI);
    /**
     * Shared by both observers and filled once in the static block below, before any observer can
     * run.
     */
    public static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, SERVICE_SD_PATH + "/*", MATCH_SERVICE_SD);
        URI_MATCHER.addURI(AUTHORITY, SERVICE_VD_PATH + "/*", MATCH_SERVICE_VD);
        URI_MATCHER.addURI(AUTHORITY, SERVICE_SD_VD_PATH + "/*", MATCH_SERVICE_SD_VD);
        URI_MATCHER.addURI(AUTHORITY, DEVICE_VD_PATH + "/*", MATCH_DEVICE_VD);
    }

    /**
     * Instances come only from getInstance.
     */
    private HandOffConnectCenterTools() {
    }

    /**
     * 根据uri查询服务信息
     */
    @NonNull
    private List<HandOffServiceInfo> queryHandOffServices(@NonNull Context context, @NonNull Uri uri) {
        // A list is always returned, never null. It is empty when no provider answers the URI or
        // the query fails before the first row.
        List<HandOffServiceInfo> handOffServiceInfoList = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        // With an unstable client, the death of the provider's process surfaces as an exception
        // from query, which the catch below logs, instead of bringing down this process.
        ContentProviderClient contentProviderClient = contentResolver.acquireUnstableContentProviderClient(uri);
        // Null means no provider is registered for the URI's authority. There is then nothing to
        // close, so the method returns before the try.
        if (contentProviderClient == null) {
            return handOffServiceInfoList;
        }
        // The cursor may be null. try-with-resources skips close for a null resource, and
        // readServiceInfo returns null for it, so the loop simply ends.
        try (Cursor cursor = contentProviderClient.query(uri, null, null, null)) {
            HandOffServiceInfo handOffServiceInfo;
            // Each readServiceInfo call advances the cursor by one row. The loop stops at the
            // first null, which marks the end of the rows.
            while ((handOffServiceInfo = readServiceInfo(cursor)) != null) {
                log("queryHandOffServiceByServiceId handOffServiceInfo:%s", handOffServiceInfo);
                handOffServiceInfoList.add(handOffServiceInfo);
            }
        } catch (Exception e) {
            log("queryHandOffServiceByServiceId failed; uri:%s e:%s", uri, e.getMessage());
        } finally {
            // The client is released on every path after acquisition: normal end, exception, or
            // early loop exit.
            closeClient(contentProviderClient);
        }
        return handOffServiceInfoList;
    }

    private void closeClient(ContentProviderClient contentProviderClient) {
        if (contentProviderClient != null) {
            contentProviderClient.close();
        }
    }

    /**
     * All logging in this class goes through this helper with TAG. Format arguments are passed
     * through unformatted.
     */
    private static void log(String info, Object... args) {
        L.d(TAG, info, args);
    }

    /**
     * 读取接龙设备信息
     */
    @SuppressLint("Range")
    @Nullable
    private ConnectCenterDeviceInfo readDeviceInfo(Cursor cursor) throws Exception {
        // Reads at most one row per call. It returns null when the cursor is null or exhausted,
        // which is how queryHandOffDevices ends its loop.
        if (cursor != null && cursor.moveToNext()) {
            ConnectCenterDeviceInfo connectCenterDeviceInfo = new ConnectCenterDeviceInfo();
            // getColumnIndex returns -1 for a column the provider does not supply, and the getter
            // then throws. That exception ends the caller's loop in its catch block.
            connectCenterDeviceInfo.setBleState(cursor.getInt(cursor.getColumnIndex(ConnectCenterDeviceInfo.Properties.BleState)));
            connectCenterDeviceInfo.setNfcState(cursor.getInt(cursor.getColumnIndex(ConnectCenterDeviceInfo.Properties.NfcState)));
            connectCenterDeviceInfo.setWlanState(cursor.getInt(cursor.getColumnIndex(ConnectCenterDeviceInfo.Properties.WlanState)));
            connectCenterDeviceInfo.setMirrorState(cursor.getInt(cursor.getColumnIndex(ConnectCenterDeviceInfo.Properties.MirrorState)));
            connectCenterDeviceInfo.setVaid(cursor.getString(cursor.getColumnIndex(ConnectCenterDeviceInfo.Properties.Vaid)));
            connectCenterDeviceInfo.setDeviceId(cursor.getString(cursor.getColumnIndex(ConnectCenterDeviceInfo.Properties.DeviceId)));
            return connectCenterDeviceInfo;
        }
        return null;
    }

    /**
     * 读取接龙服务信息
     */
    @SuppressLint("Range")
    @Nullable
    private HandOffServiceInfo readServiceInfo(Cursor cursor) throws Exception {
        // Same one-row-per-call contract as readDeviceInfo, used by queryHandOffServices. Column
        // names come from HandOffServiceInfo.Properties.
        if (cursor != null && cursor.moveToNext()) {
            HandOffServiceInfo handOffServiceInfo = new HandOffServiceInfo();
            handOffServiceInfo.setConnectCenterServiceVersion(cursor.getString(cursor.getColumnIndex(HandOffServiceInfo.Properties.ConnectCenterServiceVersion)));
            handOffServiceInfo.setServiceId(cursor.getString(cursor.getColumnIndex(HandOffServiceInfo.Properties.ServiceId)));
            handOffServiceInfo.setHandoffServiceVersion(cursor.getString(cursor.getColumnIndex(HandOffServiceInfo.Properties.HandoffServiceVersion)));
            handOffServiceInfo.setServiceEnableCode(cursor.getInt(cursor.getColumnIndex(HandOffServiceInfo.Properties.ServiceEnableCode)));
            // The integer column becomes a boolean by exact comparison. Only 1 gives true, and 0,
            // 2 or -1 give false.
            handOffServiceInfo.setSwitchEnable(cursor.getInt(cursor.getColumnIndex(HandOffServiceInfo.Properties.SwitchEnable)) == 1);
            handOffServiceInfo.setDeviceId(cursor.getString(cursor.getColumnIndex(HandOffServiceInfo.Properties.DeviceId)));
            handOffServiceInfo.setVaid(cursor.getString(cursor.getColumnIndex(HandOffServiceInfo.Properties.Vaid)));
            handOffServiceInfo.setAppPackage(cursor.getString(cursor.getColumnIndex(HandOffServiceInfo.Properties.AppPackage)));
            handOffServiceInfo.setAppId(cursor.getString(cursor.getColumnIndex(HandOffServiceInfo.Properties.AppId)));
            handOffServiceInfo.setAppKey(cursor.getString(cursor.getColumnIndex(HandOffServiceInfo.Properties.AppKey)));
            handOffServiceInfo.setResIconName(cursor.getString(cursor.getColumnIndex(HandOffServiceInfo.Properties.ResIconName)));
            handOffServiceInfo.setResName(cursor.getString(cursor.getColumnIndex(HandOffServiceInfo.Properties.ResName)));
            handOffServiceInfo.setVdfsServiceVersion(cursor.getString(cursor.getColumnIndex(HandOffServiceInfo.Properties.VdfsServiceVersion)));
            handOffServiceInfo.setExtraParams(cursor.getString(cursor.getColumnIndex(HandOffServiceInfo.Properties.ExtraParams)));
            return handOffServiceInfo;
        }
        return null;
    }

    /**
     * The instance is created once, when InstanceHolder is first loaded on the first call, and
     * every call returns that same object.
     */
    public static HandOffConnectCenterTools getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 分发设备变化事件
     */
    private void dispatchDevicesByLastSegment(Context context, Uri uri, DeviceChangeListener listener) {
        // For a device URI such as "<device base>/vd/v1", the last segment "v1" is the vaid to
        // look up again.
        String paramDeviceId = uri.getLastPathSegment();
        // A null listener or an empty last segment means there is nothing to dispatch, so no
        // provider query is made.
        if (listener == null || TextUtils.isEmpty(paramDeviceId)) {
            return;
        }
        // The notification carries only the vaid, so the current device rows are read back through
        // getDevicesById, and every matching row is dispatched.
        List<ConnectCenterDeviceInfo> connectCenterDeviceInfos = getDevicesById(context, paramDeviceId);
        for (ConnectCenterDeviceInfo deviceInfo : connectCenterDeviceInfos) {
            dispatchDeviceChange(listener, deviceInfo);
        }
    }

    private void handleServiceSdVd(Context context, Uri uri, ServiceChangeListener listener) {
        // For this match, the ids travel as query parameters and not as path segments, for example
        // "<base>/sd_vd/params?sd=s1&vd=v1". The last segment here is only "params".
        String paramServiceId = uri.getQueryParameter(SD_PARAM);
        String paramVaid = uri.getQueryParameter(VD_PARAM);
        log("observerConnectCenterService onChange paramServiceId:%s paramVaid:%s", paramServiceId,
                paramVaid == null ? "null" : "not_null");
        // Both parameters must be present. If either is missing, the change is dropped without a
        // query.
        if (listener != null && !TextUtils.isEmpty(paramServiceId) && !TextUtils.isEmpty(paramVaid)) {
            List<HandOffServiceInfo> serviceInfos = getServiceBySdVd(context, paramServiceId, paramVaid);
            // Only the first row is dispatched for an sd/vd pair, unlike the by-id and by-vaid
            // handlers, which dispatch every row.
            if (!serviceInfos.isEmpty()) {
                dispatchServiceChange(listener, serviceInfos.get(0));
            }
        }
    }

    /**
     * 根据serviceId分发服务变化事件
     */
    private void handleServiceById(Context context, Uri uri, ServiceChangeListener listener) {
        // For "<base>/sd/abc", the service id is "abc". Every service row returned for it is
        // dispatched in cursor order.
        String paramServiceId = uri.getLastPathSegment();
        if (listener != null && !TextUtils.isEmpty(paramServiceId)) {
            List<HandOffServiceInfo> serviceInfos = getServicesById(context, paramServiceId);
            for (HandOffServiceInfo serviceInfo : serviceInfos) {
                dispatchServiceChange(listener, serviceInfo);
            }
        }
    }

    private void handleServiceByVaid(Context context, Uri uri, ServiceChangeListener listener) {
        // Mirrors handleServiceById, but the last segment is a vaid and the lookup goes through
        // getServicesByVaid.
        String paramVaid = uri.getLastPathSegment();
        if (listener != null && !TextUtils.isEmpty(paramVaid)) {
            List<HandOffServiceInfo> serviceInfos = getServicesByVaid(context, paramVaid);
            for (HandOffServiceInfo serviceInfo : serviceInfos) {
                dispatchServiceChange(listener, serviceInfo);
            }
        }
    }

    /**
     * 查询接龙设备信息
     */
    @NonNull
    private List<ConnectCenterDeviceInfo> queryHandOffDevices(@NonNull Context context, @NonNull Uri uri) {
        List<ConnectCenterDeviceInfo> connectCenterDeviceInfoList = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        ContentProviderClient contentProviderClient = contentResolver.acquireUnstableContentProviderClient(uri);
        if (contentProviderClient == null) {
            return connectCenterDeviceInfoList;
        }
        // Cursor handling, exception handling and client release follow queryHandOffServices. Only
        // the row reader and the element type differ.
        try (Cursor cursor = contentProviderClient.query(uri, null, null, null)) {
            ConnectCenterDeviceInfo connectCenterDeviceInfo;
            while ((connectCenterDeviceInfo = readDeviceInfo(cursor)) != null) {
                log("queryHandOffDevice connectCenterDeviceInfo:%s", connectCenterDeviceInfo);
                connectCenterDeviceInfoList.add(connectCenterDeviceInfo);
            }
        } catch (Exception e) {
            log("queryHandOffDevice failed; uri:%s e:%s", uri, e.getMessage());
        } finally {
            closeClient(contentProviderClient);
        }
        return connectCenterDeviceInfoList;
    }

    /**
     * Registers on CONTENT_URI_BASE, so changes to any service sub-URI (sd, vd, sd_vd) reach the
     * observer. The application context's resolver is used, so the registration is not tied to the
     * caller's lifetime.
     */
    public ObserverRegistration registerServiceObserver(Context context, ContentObserver contentObserver) {
        if (context != null && contentObserver != null) {
            try {
                Uri uri = Uri.parse(CONTENT_URI_BASE);
                // notifyForDescendants为true，监听uri路径下所有子节点的变化
                context.getApplicationContext().getContentResolver().registerContentObserver(uri, true, contentObserver);
            } catch (Exception e) {
                log("observerConnectCenterService failed; e:%s", e.getMessage());
            }
        }
        // The registration is returned whether the register call succeeded, failed, or was skipped
        // for a null argument. unregister still attempts removal later, and any exception there is
        // caught.
        return new ObserverRegistration(contentObserver);
    }

    public ObserverRegistration observeServices(Context context, Handler handler, ServiceChangeListener listener) {
        // The observer's callbacks run on the given Handler's thread. Each callback re-queries the
        // provider on that thread, because the handle* methods call the getters synchronously.
        ContentObserver contentObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                log("observerConnectCenterService onChange index:%s uri:%s", URI_MATCHER.match(uri), uri);
                // Only the three service codes are acted on. A device match or NO_MATCH falls
                // through the switch with no effect.
                switch (URI_MATCHER.match(uri)) {
                    case MATCH_SERVICE_SD: {
                        handleServiceById(context, uri, listener);
                        break;
                    }
                    case MATCH_SERVICE_VD: {
                        handleServiceByVaid(context, uri, listener);
                        break;
                    }
                    case MATCH_SERVICE_SD_VD: {
                        handleServiceSdVd(context, uri, listener);
                        break;
                    }
                }
            }
        };
        // The listener is reachable only through this observer, so callbacks continue until the
        // returned registration is unregistered.
        return registerServiceObserver(context, contentObserver);
    }

    /**
     * Same registration and return pattern as registerServiceObserver, but rooted at the device
     * base URI.
     */
    public ObserverRegistration registerDeviceObserver(Context context, ContentObserver contentObserver) {
        if (context != null && contentObserver != null) {
            try {
                String uriString = HandOffConnectCenterTools.DEVICE_CONTENT_URI;
                Uri uri = Uri.parse(uriString);
                log("observerHandOffDevice uri:%s", uriString);
                // notifyForDescendants为true，监听uri路径下所有子节点的变化
                context.getApplicationContext().getContentResolver().registerContentObserver(uri, true, contentObserver);
            } catch (Exception e) {
                log("observerHandOffDevice failed; e:%s", e.getMessage());
            }
        }
        return new ObserverRegistration(contentObserver);
    }

    /**
     * The device counterpart of observeServices. It dispatches only on MATCH_DEVICE_VD, that is,
     * "<device base>/vd/<vaid>".
     */
    public ObserverRegistration observeDevices(Context context, Handler handler, DeviceChangeListener listener) {
        ContentObserver contentObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                log("observerHandOffDevice onChange index:%s uri:%s", URI_MATCHER.match(uri), uri);
                // Computed again after the log line. The result is only compared with
                // MATCH_DEVICE_VD, so service URIs are ignored here.
                int match = URI_MATCHER.match(uri);
                if (match == MATCH_DEVICE_VD) {
                    dispatchDevicesByLastSegment(context, uri, listener);
                }
            }
        };
        return registerDeviceObserver(context, contentObserver);
    }

    /**
     * Isolates the listener: an exception it throws is logged, so the remaining rows in the
     * caller's loop are still dispatched.
     */
    private void dispatchDeviceChange(DeviceChangeListener listener, ConnectCenterDeviceInfo deviceInfo) {
        if (listener != null) {
            try {
                listener.onDeviceChanged(deviceInfo);
            } catch (Exception e) {
                log("dispatchOnHandOffDeviceChange failed; e:%s", e.getMessage());
            }
        }
    }

    /**
     * Same isolation as dispatchDeviceChange. A throwing ServiceChangeListener does not stop later
     * dispatches or propagate into the observer's onChange.
     */
    private void dispatchServiceChange(ServiceChangeListener listener, HandOffServiceInfo serviceInfo) {
        if (listener != null) {
            try {
                listener.onServiceChanged(serviceInfo);
            } catch (Exception e) {
                log("onHandOffServiceChange failed; e:%s", e.getMessage());
            }
        }
    }

    /**
     * 获取所有的接龙服务信息
     */
    @NonNull
    public List<HandOffServiceInfo> getAllServices(Context context) {
        // A null context gives an empty list. Otherwise every service row behind "<base>/all" is
        // returned.
        if (context != null) {
            return queryHandOffServices(context, Uri.parse(SERVICE_ALL_URI));
        }
        return new ArrayList<>();
    }

    /**
     * 获取所有的接龙设备信息
     */
    @NonNull
    public List<ConnectCenterDeviceInfo> getAllDevices(Context context) {
        // Device counterpart of getAllServices, reading "<device base>/all".
        if (context != null) {
            return queryHandOffDevices(context, Uri.parse(DEVICE_ALL_URI));
        }
        return new ArrayList<>();
    }

    /**
     * 通过vaid获取设备信息
     */
    @NonNull
    public List<ConnectCenterDeviceInfo> getDevicesById(Context context, String vaid) {
        // Builds "<device base>/vd/<vaid>", the same URI shape the device observer matches. A null
        // context or empty vaid returns an empty list without querying.
        if (context != null && !TextUtils.isEmpty(vaid)) {
            return queryHandOffDevices(context, Uri.parse(String.format("%s/%s", DEVICE_VD_URI, vaid)));
        }
        return new ArrayList<>();
    }

    /**
     * 通过serviceId 和 vaid获取服务信息
     */
    @NonNull
    public List<HandOffServiceInfo> getServiceBySdVd(Context context, String serviceId, String vaid) {
        // Only serviceId is checked for emptiness here. The caller handleServiceSdVd checks vaid
        // itself before calling.
        if (context != null && !TextUtils.isEmpty(serviceId)) {
            // 比如：content://authority/path/sd_vd/params?sd=serviceId&vd=vaid
            return queryHandOffServices(context,
                    Uri.parse(String.format("%s/params?%s=%s&%s=%s",
                            SERVICE_SD_VD_URI,
                            SD_PARAM, serviceId,
                            VD_PARAM, vaid)));
        }
        return new ArrayList<>();
    }

    @NonNull
    public List<HandOffServiceInfo> getServicesById(Context context, String serviceId) {
        // Builds "<base>/sd/<serviceId>". For example, serviceId "abc" queries "<base>/sd/abc",
        // which URI_MATCHER also maps to MATCH_SERVICE_SD.
        if (context != null && !TextUtils.isEmpty(serviceId)) {
            return queryHandOffServices(context, Uri.parse(String.format("%s/%s", SERVICE_SD_URI, serviceId)));
        }
        return new ArrayList<>();
    }

    @NonNull
    public List<HandOffServiceInfo> getServicesByVaid(Context context, String vaid) {
        if (context != null && !TextUtils.isEmpty(vaid)) {
            // Builds "<base>/vd/<vaid>", the vaid counterpart of getServicesById.
            return queryHandOffServices(context, Uri.parse(String.format("%s/%s", SERVICE_VD_URI, vaid)));
        }
        return new ArrayList<>();
    }

    /**
     * Handle returned by the register and observe methods. It holds the ContentObserver instances
     * so the caller can remove them later with a Context.
     */
    public static class ObserverRegistration {
        /**
         * A list rather than a single field, so one handle can cover several observers. Duplicates
         * are kept out by mergeFrom's contains check.
         */
        private final List<ContentObserver> observers = new ArrayList<>();
        /**
         * Set once by unregister. After that, unregister calls do nothing, even if observers were
         * added afterwards.
         */
        private boolean unregistered = false;

        private ObserverRegistration(ContentObserver observer) {
            this.observers.add(observer);
        }

        /**
         * Appends the other handle's observers that this one lacks, so one unregister call then
         * removes both sets. Observers are compared with equals.
         */
        private void mergeFrom(ObserverRegistration other) {
            for (ContentObserver o : other.observers) {
                if (!this.observers.contains(o)) this.observers.add(o);
            }
        }

        /**
         * Each observer is removed separately. An exception for one is printed and does not stop
         * the removal of the rest.
         */
        public void unregister(Context context) {
            // A null context leaves the handle active, so a later call with a valid context can
            // still unregister.
            if (context != null && !observers.isEmpty() && !unregistered) {
                for (ContentObserver contentObserver : observers) {
                    try {
                        context.getApplicationContext().getContentResolver().unregisterContentObserver(contentObserver);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Set after the loop, even if some removals threw, so the handle reports itself
                // unregistered from then on.
                this.unregistered = true;
            }
        }

        public boolean isUnregistered() {
            return unregistered;
        }
    }

    /**
     * Holder class for getInstance. INSTANCE is built when this class is first initialized, not
     * when the outer class loads.
     */
    private static class InstanceHolder {
        public static HandOffConnectCenterTools INSTANCE = new HandOffConnectCenterTools();
    }

    /**
     * One device row from the provider, filled only by readDeviceInfo. The state fields keep the
     * provider's raw integers without interpretation.
     */
    public static class ConnectCenterDeviceInfo {
        private String vaid;
        private int bleState;
        private String deviceId;
        private int wlanState;
        private int nfcState;
        private int mirrorState;

        public void setBleState(int bleState) {
            this.bleState = bleState;
        }

        public void setNfcState(int nfcState) {
            this.nfcState = nfcState;
        }

        public void setWlanState(int wlanState) {
            this.wlanState = wlanState;
        }

        public void setMirrorState(int mirrorState) {
            this.mirrorState = mirrorState;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setVaid(String vaid) {
            this.vaid = vaid;
        }

        public int getBleState() {
            return bleState;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public int getMirrorState() {
            return mirrorState;
        }

        public String getVaid() {
            return vaid;
        }

        public int getWlanState() {
            return wlanState;
        }

        public int getNfcState() {
            return nfcState;
        }

        @Override
        public String toString() {
            // The vaid appears only as "null" or "not_null", so log lines never contain its value.
            // deviceId and the states are printed as they are.
            return "ConnectCenterDeviceInfo{" +
                    "vd='" + (vaid == null ? "null" : "not_null") + '\'' +
                    ", dd='" + deviceId + '\'' +
                    ", wlanState=" + wlanState +
                    ", bleState=" + bleState +
                    ", nfcState=" + nfcState +
                    ", mirrorState=" + mirrorState +
                    '}';
        }

        /**
         * Cursor column names that readDeviceInfo looks up. Each must match a column the provider
         * returns, or reading that row fails.
         */
        public static class Properties {
            private static final String Vaid = "vaid";
            private static final String BleState = "ble_state";
            private static final String NfcState = "nfc_state";
            private static final String WlanState = "wlan_state";
            private static final String MirrorState = "mirror_state";
            private static final String DeviceId = "device_id";
        }

        @Target({ElementType.PARAMETER, ElementType.FIELD, ElementType.METHOD})
        @Retention(RetentionPolicy.SOURCE)
        @interface DeviceInfoFlags {
            int FLAG_NONE = 0;
            int FLAG_BIT_1 = 1 << 1;
            int FLAG_BIT_2 = 1 << 2;
            int FLAG_BIT_3 = 1 << 3;
        }
    }

    /**
     * One service row from the provider, filled by readServiceInfo. id and serviceName are never
     * set from the cursor. serviceName is filled lazily by getServiceName.
     */
    public static class HandOffServiceInfo {
        public static final int STATUS_UNKNOWN = 0;
        public static final int STATUS_ACTIVE = 1;
        private Long id;
        private String deviceId;
        private boolean switchEnable;
        /**
         * Holds the raw service_enable_code column. Nothing in this class checks it against the
         * ServiceInfoCode constants.
         */
        @ServiceInfoCode
        private int serviceEnableCode;
        private String vaid;
        @Nullable
        private String resName;
        @Nullable
        private String resIconName;
        @Nullable
        private String appId;
        @Nullable
        private String appKey;
        @Nullable
        private String appPackage;
        private String serviceId;
        private String handoffServiceVersion;
        private String connectCenterServiceVersion;
        private String vdfsServiceVersion;
        private String extraParams;
        /**
         * Cache for getServiceName. It stays null or empty until a lookup succeeds, so each later
         * call tries the lookup again.
         */
        private CharSequence serviceName;

        @Nullable
        private CharSequence loadAppLabel(@NonNull Context context, String appPackage) {
            PackageManager pm = context.getApplicationContext().getPackageManager();
            try {
                // Reads the label through the package's own resources via getText, instead of the
                // label already loaded into the ApplicationInfo.
                int labelRes = pm.getPackageInfo(appPackage, 0).applicationInfo.labelRes;
                return pm.getText(appPackage, labelRes, null);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Looks resName up as a string resource in the "com.vivo.obvezo" package. getIdentifier
         * returns 0 for an unknown name, and getString(0) then throws. Every failure is rethrown
         * as RuntimeException, which getServiceName catches.
         */
        @SuppressLint("DiscouragedApi")
        @Nullable
        private CharSequence loadServiceNameFromResources(@NonNull Context context, String resName) {
            try {
                PackageManager pm = context.getPackageManager();
                String obveZo = "com.vivo.obvezo";
                Resources resources = pm.getResourcesForApplication(obveZo);
                if (resources != null) {
                    return resources.getString(resources.getIdentifier(resName, "string", obveZo));
                }
                return null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        public void setId(Long id) {
            this.id = id;
        }

        public void setResIconName(@Nullable String resIconName) {
            this.resIconName = resIconName;
        }

        public void setResName(@Nullable String resName) {
            this.resName = resName;
        }

        public void setServiceEnableCode(@ServiceInfoCode int serviceEnableCode) {
            this.serviceEnableCode = serviceEnableCode;
        }

        public void setServiceId(String serviceId) {
            this.serviceId = serviceId;
        }

        public void setSwitchEnable(boolean switchEnable) {
            this.switchEnable = switchEnable;
        }

        public void setVaid(String vaid) {
            this.vaid = vaid;
        }

        public void setVdfsServiceVersion(String vdfsServiceVersion) {
            this.vdfsServiceVersion = vdfsServiceVersion;
        }

        @Nullable
        public String getAppId() {
            return appId;
        }

        @Nullable
        public String getAppKey() {
            return appKey;
        }

        @Nullable
        public String getAppPackage() {
            return appPackage;
        }

        public String getConnectCenterServiceVersion() {
            return connectCenterServiceVersion;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public String getExtraParams() {
            return extraParams;
        }

        public String getHandoffServiceVersion() {
            return handoffServiceVersion;
        }

        public Long getId() {
            return id;
        }

        @Nullable
        public String getResIconName() {
            return resIconName;
        }

        @Nullable
        public String getResName() {
            return resName;
        }

        @ServiceInfoCode
        public int getServiceEnableCode() {
            return serviceEnableCode;
        }

        public String getServiceId() {
            return serviceId;
        }

        @Nullable
        public CharSequence getServiceName(@NonNull Context context) {
            try {
                // The cache check comes first, so a name already loaded is returned without
                // touching PackageManager.
                if (TextUtils.isEmpty(serviceName)) {
                    // resName takes priority. appPackage is used only when resName is empty, and
                    // with neither set, serviceName stays null.
                    if (!TextUtils.isEmpty(resName)) {
                        serviceName = loadServiceNameFromResources(context, resName);
                    } else if (!TextUtils.isEmpty(appPackage)) {
                        serviceName = loadAppLabel(context, appPackage);
                    }
                }
            } catch (Exception e) {
                log("getServiceName failed; e:%s", e.getMessage());
            }
            return serviceName;
        }

        public boolean isSwitchEnabled() {
            return switchEnable;
        }

        public String getVaid() {
            return vaid;
        }

        public String getVdfsServiceVersion() {
            return vdfsServiceVersion;
        }

        /**
         * Returns the same field as isSwitchEnabled. serviceEnableCode plays no part in the
         * result.
         */
        public boolean isEnabled() {
            return switchEnable;
        }

        public void setAppId(@Nullable String appId) {
            this.appId = appId;
        }

        public void setAppKey(@Nullable String appKey) {
            this.appKey = appKey;
        }

        public void setAppPackage(@Nullable String appPackage) {
            this.appPackage = appPackage;
        }

        public void setConnectCenterServiceVersion(String connectCenterServiceVersion) {
            this.connectCenterServiceVersion = connectCenterServiceVersion;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setExtraParams(String extraParams) {
            this.extraParams = extraParams;
        }

        public void setHandoffServiceVersion(String handoffServiceVersion) {
            this.handoffServiceVersion = handoffServiceVersion;
        }

        @Override
        public String toString() {
            // The vaid, appKey and extraParams appear only as "null" or "not_null", so log lines
            // from the query loop never show their values.
            return "HandOffServiceInfo{" +
                    "id=" + id +
                    ", dd='" + deviceId + '\'' +
                    ", switchEnable=" + switchEnable +
                    ", serviceEnableCode=" + serviceEnableCode +
                    ", vd='" + (vaid == null ? "null" : "not_null") + '\'' +
                    ", resName='" + resName + '\'' +
                    ", resIconName='" + resIconName + '\'' +
                    ", appId='" + appId + '\'' +
                    ", appKey='" + (appKey == null ? "null" : "not_null") + '\'' +
                    ", appPackage='" + appPackage + '\'' +
                    ", serviceId='" + serviceId + '\'' +
                    ", handoffServiceVersion='" + handoffServiceVersion + '\'' +
                    ", connectCenterServiceVersion='" + connectCenterServiceVersion + '\'' +
                    ", vdfsServiceVersion='" + vdfsServiceVersion + '\'' +
                    ", extraParams='" + (extraParams != null ? "not_null" : "null") + '\'' +
                    '}';
        }

        @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
        public @interface ServiceInfoCode {
            int ERROR_CODE_1 = 30000;
            int ERROR_CODE_2 = 30001;
            int ERROR_CODE_3 = 30002;
            int ERROR_CODE_4 = 30003;
            int ERROR_CODE_5 = 30004;
            int ERROR_CODE_6 = 30005;
        }

        /**
         * Cursor column names that readServiceInfo looks up. Each must match a column the provider
         * returns, or that row's read throws.
         */
        private static class Properties {
            private static final String ConnectCenterServiceVersion = "connect_center_version_code";
            private static final String ServiceId = "service_id";
            private static final String HandoffServiceVersion = "handoff_service_version_code";
            private static final String ServiceEnableCode = "service_enable_code";
            private static final String SwitchEnable = "switch_enable";
            private static final String DeviceId = "device_id";
            private static final String Vaid = "vaid";
            private static final String AppKey = "app_key";
            private static final String AppId = "app_id";
            private static final String AppPackage = "app_package";
            private static final String ResIconName = "res_icon_name";
            private static final String ResName = "res_name";
            private static final String VdfsServiceVersion = "vdfs_service_version";
            private static final String ExtraParams = "extra_params";
        }
    }

    /**
     * Called once per device row after a matching device change. It runs on the observer's Handler
     * thread, and any exception it throws is logged and swallowed.
     */
    public interface DeviceChangeListener {
        void onDeviceChanged(ConnectCenterDeviceInfo deviceInfo);
    }

    /**
     * Called once per service row after a matching service change, or once for an sd/vd change.
     * Exceptions are logged and swallowed by dispatchServiceChange.
     */
    public interface ServiceChangeListener {
        void onServiceChanged(HandOffServiceInfo serviceInfo);
    }
}
