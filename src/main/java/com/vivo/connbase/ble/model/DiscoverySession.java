/*
 * Tracks one service's scan request for a client process and turns matched BLE scan results into
 * callbacks and service notifications. addScanRequest stores the callback and options and derives
 * a three-byte hash of the service id. The notify* methods match a ServiceRecord by that hash,
 * while the two handle* methods compare service id strings instead. Matches become a ScanInfo,
 * sent as JSON to IScanCallback.onFound, and some paths also refresh the record's last-seen time
 * in RecordManager, whose timer later reports unseen records as lost.
 */
package com.vivo.connbase.ble.model;

import com.vivo.obvezo.ble.model.Device;

import android.os.SystemClock;
import android.text.TextUtils;

import app.obvezo.ConnLog;

import com.vivo.connbase.App;
import com.vivo.obvezo.IScanCallback;
import com.vivo.obvezo.messaging.Session;
import com.vivo.obvezo.util.AddressMasker;
import com.vivo.connbase.util.BytesUtils;
import com.vivo.connbase.util.JsonUtils;
import com.vivo.connbase.util.OpenIdUtils;
import com.vivo.obvezo.util.SwitchStateUtils;
import com.vivo.obvezo.util.WakeUpAppUtils;
import com.vivo.finddevice.DeviceScanManager;
import com.vivo.finddevice.ScanTask;
import com.vivo.finddevice.config.ServiceConfig;
import com.vivo.finddevice.util.FindServiceUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

public class DiscoverySession extends Session {

    private static final String TAG = "DiscoverySession";

    /**
     * Guards only addScanRequest; the notify and handle methods read scanCallback and serviceHash
     * without taking it.
     */
    private final Object lock = new Object();
    /**
     * When null, found and lost events are not delivered to any client callback.
     */
    private IScanCallback scanCallback;
    /**
     * First 3 bytes of the SHA-256 digest of the service id given to addScanRequest; stays null
     * until that call succeeds.
     */
    private byte[] serviceHash;
    private String serviceId;
    private ScanOptions scanOptions;

    public DiscoverySession(int id, String packageName, String processName, String serviceId) {
        super(id, packageName, processName);
        this.serviceId = serviceId;
    }

    /**
     * Delivers an already-built ScanInfo to the callback as JSON; wakeUpApp runs after the try
     * block, so it is attempted even when the callback is absent or throws.
     */
    public void notifyOnFound(ScanInfo scanInfo) {
        try {
            if (scanCallback != null) {
                scanCallback.onFound(scanInfo.getDeviceId(), JsonUtils.toJson(scanInfo));
            } else {
                ConnLog.verbose(TAG, "scanCallback == null");
            }
        } catch (Exception e) {
            ConnLog.error(TAG, "call onFound error:" + e.toString());
        }
        WakeUpAppUtils.wakeUpApp(scanInfo.getServiceId(), scanInfo);
    }

    public void notifyServiceOnMatch(ServiceRecord serviceRecord, Device device, ScanTask scanTask,
            ServiceConfig serviceConfig, boolean isSameOpenId) {
        ConnLog.info(TAG, "notifyServiceOnMatch");
        // Matches by hash, not by service id text, and builds a ScanInfo only on a match; nothing
        // reaches a client callback here, only the scan task's notifier, using the config passed
        // in.
        if (BytesUtils.bytesEqual(serviceHash, serviceRecord.getServiceHash())) {
            try {
                ConnLog.info(TAG, serviceId + " matched, call onFoundService: "
                        + device.getMacAddress());
                ScanInfo scanInfo =
                        new ScanInfo.ScanInfoBuilder().serviceId(serviceId)
                                .deviceType(device.getDeviceType())
                                .deviceName(device.getDeviceName()).openId(device.getOpenId())
                                .macAddress(device.getMacAddress()).deviceId(device.getDeviceId())
                                .customizedData(serviceRecord.getCustomizedData())
                                .sameOpenId(isSameOpenId).build();
                if(scanTask.getNotifier() != null) {
                    ConnLog.info(TAG, "start notifyService for " + serviceId);
                    scanTask.getNotifier().notifyServiceConnection(scanTask, scanInfo, serviceConfig ,System.currentTimeMillis());
                }
            } catch (Exception e) {
                ConnLog.error(TAG, "notifyServiceOnMatch error:" + e.toString());
            }
        }
    }

    /**
     * Entry point for matches where the record's service data text must equal this session's
     * service id; the checks below run in order and any failure returns silently.
     */
    public void handleOnFoundMatch(ServiceRecord serviceRecord, Device device,
            boolean isSameOpenId) {
        ConnLog.debug(TAG, "handleOnFoundMatch sd=" + serviceRecord.getServiceData()
                + "DiscoverySession.sd:"+ getServiceId()
                + ", dd=" + device.getDeviceId()
                + ", isSameOpenId=" + isSameOpenId);

        // 判断service id不相等, 直接返回
        if (!TextUtils.equals(getServiceId(), serviceRecord.getServiceData())) {
            return;
        }

        // 防止自己设备扫到自己
        if (TextUtils.equals(device.getDeviceId(), App.getInstance().getDeviceId_2())) {
            return;
        }

        //服务唤醒开关和跨应用开关都是开着，vdfs才能被唤起
        if (!VdfsWakeupChecker.checkMatch(getServiceId(), getScanOptions(), isSameOpenId)) {
            return;
        }

        ConnLog.info(TAG, serviceRecord.getServiceData() + " matched.");
        // Device type names override the numeric type: mobile gives 0, pad 1, pc 4, and any other
        // name keeps device.getDeviceType(); e.g. a device named pc that reports type 2 is sent
        // with type 4.
        int deviceType;
        if ("mobile".equals(device.getDeviceTypeName())) {
            deviceType = 0;
        } else if ("pc".equals(device.getDeviceTypeName())) {
            deviceType = 4;
        } else if ("pad".equals(device.getDeviceTypeName())) {
            deviceType = 1;
        } else {
            deviceType = device.getDeviceType();
        }
        ScanInfo scanInfo = new ScanInfo.ScanInfoBuilder()
                .serviceId(serviceRecord.getServiceData()).deviceType(deviceType)
                .deviceName(device.getDeviceName()).openId(device.getOpenId())
                .macAddress(device.getMacAddress()).deviceId(device.getDeviceId())
                .account(device.getAccount()).customizedData(serviceRecord.getCustomizedData())
                .sameOpenId(isSameOpenId).remoteAvatarUrl(null)
                .selfAvatarUrl(OpenIdUtils.getAvatarUrl())
                .selfNickName(OpenIdUtils.getUserName())
                .ipAddress(device.getIpAddress())
                .build();
            // Stamps the record with the peer's device id and the current elapsed time before
            // storing it, so RecordManager.findLost counts its 15-second lost timeout from this
            // sighting.
            serviceRecord.setServiceName(device.getDeviceId())
                .setLastScanTime(SystemClock.elapsedRealtime());
            RecordManager.getInstance().addRecord(device.getDeviceId(),serviceRecord);
        // Reads the field once so the null check and the onFound call below use the same callback
        // even if addScanRequest swaps it meanwhile.
        IScanCallback scanCallbackRef = scanCallback;

        // The vdfs discovery service is woken here whether or not a manual scan callback exists.
        if ("com.vivo.vdfs.device.discovery".equals(scanInfo.getServiceId())) {
            // vivo vdfs 服务扫描成功被拉起
            boolean isWakeup = WakeUpAppUtils.wakeUpApp(scanInfo.getServiceId(), scanInfo);
            ConnLog.info(TAG,"start wakeup vdfs  " +serviceRecord.getServiceData()+"--"+isWakeup);
        }
        try {
            if (scanCallbackRef != null) {
                ConnLog.info(TAG, "manually scan, onFound called for "+ serviceRecord.getServiceData());
                scanCallbackRef.onFound(device.getDeviceId(), JsonUtils.toJson(scanInfo));
            } else {
                //不是手动扫描(即永久扫描)
                ConnLog.info(TAG,"permanent scan");
            }
        } catch (Exception e) {
            ConnLog.error(TAG, "handleServiceMatch error:" + e.toString());
        }
    }

    /**
     * Calls onLost only when the record's hash equals this session's hash; with no callback the
     * match is only logged.
     */
    public void notifyOnLost(ServiceRecord serviceRecord, String deviceId) {
        if (BytesUtils.bytesEqual(serviceHash, serviceRecord.getServiceHash())) {
            try {
                ConnLog.info(TAG, serviceId + " lost, call onLost: " + deviceId);
                if (scanCallback != null) {
                    scanCallback.onLost(deviceId);
                }
            } catch (Exception e) {
                ConnLog.error(TAG, "notifyScanOnLost:" + e.toString());
            }
        }
    }

    public void handleOnFoundServiceMatch(ScanTask scanTask,ServiceRecord serviceRecord, Device device,
            boolean isSameOpenId) {
        ConnLog.debug(TAG, "handleOnFoundServuceMatch serviceId=" + serviceRecord.getServiceData()
                + ",DiscoverySession.mServiceId:"+ getServiceId()
                + ", deviceId=" + device.getDeviceId()
                + ", isSameOpenId=" + isSameOpenId + " pp "+device.getIpAddress());
        // 判断service id不相等, 直接返回
        if (!TextUtils.equals(getServiceId(), serviceRecord.getServiceData())) {
            return;
        }

        //服务唤醒开关和跨应用开关都是开着，vdfs才能被唤起
        if(!VdfsWakeupChecker.checkMatch(getServiceId(), getScanOptions(), isSameOpenId)){
            return;
        }

        // videowidgetmix服务需要判断其是否存在
        if(FindServiceUtils.isVideoWidgetService(serviceRecord.getServiceData())){
            if(!FindServiceUtils.isVideoWidgetMixExist(App.getInstance())){
                ConnLog.info(TAG, "It is videowidgetmix service but it does not exist");
                return;
            }
        }

        ConnLog.debug(TAG, serviceRecord.getServiceData() + " matched.");

        // Unlike handleOnFoundMatch, the raw device type is kept, the record is not written to
        // RecordManager, and a device that sees its own id is not filtered out.
        ScanInfo scanInfo = new ScanInfo.ScanInfoBuilder()
                .serviceId(serviceRecord.getServiceData()).deviceType(device.getDeviceType())
                .deviceName(device.getDeviceName()).openId(device.getOpenId())
                .macAddress(device.getMacAddress()).ipAddress(device.getIpAddress())
                .deviceId(device.getDeviceId())
                .customizedData(serviceRecord.getCustomizedData())
                .sameOpenId(isSameOpenId).remoteAvatarUrl(null)
                .selfAvatarUrl(OpenIdUtils.getAvatarUrl())
                .selfNickName(OpenIdUtils.getUserName())
                .build();

        try {
            {
                //不是手动扫描(即永久扫描)
                ConnLog.debug(TAG,"auto scan");
                if(scanTask != null && scanTask.getNotifier() != null) {
                    ConnLog.debug(TAG,"scanner and notifier are both not null");
                    // Looks up the config by the text form of the hash, e.g. bytes {1, 2, 3}
                    // become the key "[1, 2, 3]"; with no config the match is dropped without a
                    // callback.
                    ServiceConfig serviceConfig = DeviceScanManager.getInstance().getServiceScanner().
                            getConfigByHash(Arrays.toString(serviceRecord.getServiceHash()));
                    if (serviceConfig != null) {
                        ConnLog.info(TAG, "onFoundService called for " + serviceRecord.getServiceData()
                                + " pp " + AddressMasker.maskIpAddress(scanInfo.getIpAddress()) + "--"
                                + device.getDeviceId());
                        scanTask.getNotifier().notifyServiceConnection(scanTask, scanInfo, serviceConfig,
                                System.currentTimeMillis());
                    }
                }
            }
        } catch (Exception e) {
            ConnLog.error(TAG, "handleOnFoundServuceMatch error:" + e.toString());
        }
    }

    /**
     * Registers the caller's callback and options and recomputes serviceHash from the serviceId
     * argument, not from the field set in the constructor. Channel 1 with no callback returns true
     * and stores nothing. On any other channel, an existing callback is replaced by the new one,
     * but options and hash are kept and false is returned. Channel 1 with a callback passes both
     * checks and overwrites hash, callback and options even if a callback is already set.
     */
    public boolean addScanRequest(String serviceId, ScanOptions scanOptions, IScanCallback callback) {
        synchronized (lock) {
            if (scanOptions.getScanChannel() == 1 && callback==null) {
                return true;
            }
            if (this.scanCallback != null && scanOptions.getScanChannel() != 1) {
                ConnLog.warn(TAG, "Exist scan request with same service ID.");
                this.scanCallback = callback;
                return false;
            }
            try {
                MessageDigest digest = MessageDigest.getInstance("SHA256");
                byte[] serviceDataHash = digest.digest(serviceId.getBytes(StandardCharsets.UTF_8));
                // 3 bytes
                this.serviceHash = Arrays.copyOfRange(serviceDataHash, 0, 3);
            } catch (Exception e) {
                // On digest failure no field is changed and false is returned.
                ConnLog.debug(TAG, "Error when add scan request: " + serviceId, e);
                return false;
            }
            this.scanCallback = callback;
            this.scanOptions = scanOptions;
            ConnLog.debug(TAG, "Add scan request: " + serviceId + ", "
                    + scanOptions + ", " + callback);
            return true;
        }
    }

    /**
     * Hash-matched path that both refreshes the record in RecordManager and reports onFound;
     * unlike handleOnFoundMatch it applies no self, account or wake-up checks.
     */
    public void notifyScanCallback(ServiceRecord serviceRecord, Device device,
            boolean isSameOpenId) {
        if (BytesUtils.bytesEqual(serviceHash, serviceRecord.getServiceHash())) {
            try {
                ConnLog.info(TAG, serviceId +  "matched, call onFound: "
                        + device.getMacAddress());
                ScanInfo scanInfo = new ScanInfo.ScanInfoBuilder().serviceId(serviceId)
                        .deviceType(device.getDeviceType()).deviceName(device.getDeviceName())
                        .openId(device.getOpenId()).macAddress(device.getMacAddress())
                        .deviceId(device.getDeviceId())
                        .customizedData(serviceRecord.getCustomizedData())
                        .sameOpenId(isSameOpenId).build();
                serviceRecord.setServiceName(device.getDeviceId())
                        .setLastScanTime(SystemClock.elapsedRealtime());
                RecordManager.getInstance().addRecord(device.getDeviceId(), serviceRecord);
                if (scanCallback != null) {
                    scanCallback.onFound(device.getDeviceId(), JsonUtils.toJson(scanInfo));
                } else {
                    ConnLog.verbose(TAG, "scanCallback == null");
                }
            } catch (Exception e) {
                ConnLog.error(TAG, "notifyScanCallback:" + e.toString());
            }
        }
    }

    /**
     * Reports a loss without any hash check, unlike notifyOnLost, so the caller decides which
     * session is told.
     */
    public void notifyScanOnLost(String deviceId) {
        try {
            ConnLog.info(TAG, serviceId +  " lost, call onLost: " + deviceId);
            if (scanCallback != null) {
                scanCallback.onLost(deviceId);
            }
        } catch (Exception e) {
            ConnLog.error(TAG, "notifyScanOnLost:" + e.toString());
        }
    }

    public ScanOptions getScanOptions() {
        return scanOptions;
    }

    public String getServiceId() {
        return serviceId;
    }

    /**
     * A session with no options, i.e. before any request was stored, counts as non-permanent.
     */
    public boolean isPermanent(){
        return scanOptions == null ? false:scanOptions.isPermanent();
    }

    //vdfs唤醒专用校验类
    private static final class VdfsWakeupChecker {

        /**
         * 确认wlan开关和跨设备开关都打开
         */
        private static boolean checkWakeupEnabled() {
            if (!SwitchStateUtils.isWlanEnabled()) {
                ConnLog.debug(TAG, "wlan is disable, we will not wakeup for vdfs");
                return false;
            }

            if (!SwitchStateUtils.isServiceEnabled()) {
                ConnLog.debug(TAG, "cross device is disable, we will not wakeup for vdfs");
                return false;
            }
            return true;
        }

        /**
         * 是否允许vdfs服务进行唤起
         */
        private static boolean isWakeupAllowed(String matchedServiceId, ScanOptions scanOptions) {
            // No options, or options that need no wake-up, let any service proceed without looking
            // at the switches.
            if (scanOptions == null || !scanOptions.isNeedWakeUp()) {
                return true;
            }

            // Only the vdfs discovery service id depends on the switch state; e.g. with wake-up
            // needed and WLAN off, vdfs is rejected while any other service id passes.
            if (TextUtils.equals("com.vivo.vdfs.device.discovery", matchedServiceId)) {
                return checkWakeupEnabled();
            } else {
                return true;
            }
        }

        /**
         * 发现匹配到的sid对应的扫描options，校验要唤醒的sid是否允许被唤醒
         */
        public static boolean checkMatch(String matchedServiceId, ScanOptions scanOptions, boolean isSameOpenId) {
            // The account rule comes first: with account checking on and a different open id, the
            // result is false whatever the switches say.
            if (scanOptions != null && scanOptions.isCheckAccount() && !isSameOpenId) {
                return false;
            }

            return isWakeupAllowed(matchedServiceId, scanOptions);
        }
    }
}
