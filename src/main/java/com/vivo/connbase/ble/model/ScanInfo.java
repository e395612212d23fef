/*
 * Carries one discovered device and service as a data object that is serialized to JSON for scan
 * callbacks, with Gson's SerializedName fixing the JSON keys. Most setters are private, so values
 * are filled in through ScanInfoBuilder, whose methods all write into the single instance that
 * build returns. toString masks the MAC and IP addresses for logging.
 */
package com.vivo.connbase.ble.model;

import com.vivo.obvezo.ble.model.DeviceType;

import com.google.gson.annotations.SerializedName;
import com.vivo.obvezo.util.AddressMasker;

import java.util.Arrays;

public class ScanInfo{

    /**
     * The JSON keys come from the annotations, not the field names, e.g. serviceId is written as
     * service_id; renaming a field leaves its key unchanged, while editing an annotation changes
     * the output.
     */
    @SerializedName("service_id")
    private String serviceId;
    /**
     * DiscoverySession maps the device names mobile to 0, pad to 1 and pc to 4 before setting
     * this.
     */
    @DeviceType
    @SerializedName("device_type")
    private int deviceType;
    @SerializedName("ip_address")
    private String ipAddress;
    @SerializedName("account")
    private String account;
    @SerializedName("device_name")
    private String deviceName;
    @SerializedName("mac_address")
    private String macAddress;
    @SerializedName("device_id")
    private String deviceId;
    @SerializedName("open_id")
    private String openId;
    /**
     * DiscoverySession never sets a non-null value here.
     */
    @SerializedName("remote_avatar_url")
    private String remoteAvatarUrl;
    @SerializedName("self_avatar_url")
    private String selfAvatarUrl;
    @SerializedName("self_vivo_nick_name")
    private String selfNickName;

    /**
     * The array is stored by reference, not copied, so later changes to the source array show up
     * here.
     */
    @SerializedName("customized_data")
    private byte[] customizedData;

    /**
     * Stays false when the builder never sets it.
     */
    @SerializedName("is_same_openid")
    private boolean sameOpenId;

    /**
     * Private setters are reachable only through ScanInfoBuilder; account, deviceId, macAddress
     * and ipAddress also have public setters.
     */
    private void setDeviceType(@DeviceType int deviceType) {
        this.deviceType = deviceType;
    }

    private void setSameOpenId(boolean sameOpenId) {
        this.sameOpenId = sameOpenId;
    }

    private void setCustomizedData(byte[] customizedData) {
        this.customizedData = customizedData;
    }

    private void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    private void setOpenId(String openId) {
        this.openId = openId;
    }

    private void setRemoteAvatarUrl(String remoteAvatarUrl) {
        this.remoteAvatarUrl = remoteAvatarUrl;
    }

    private void setSelfAvatarUrl(String selfAvatarUrl) {
        this.selfAvatarUrl = selfAvatarUrl;
    }

    private void setSelfNickName(String selfNickName) {
        this.selfNickName = selfNickName;
    }

    private void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public byte[] getCustomizedData() {
        return customizedData;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    @DeviceType
    public int getDeviceType() {
        return deviceType;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getOpenId() {
        return openId;
    }

    public String getRemoteAvatarUrl() {
        return remoteAvatarUrl;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getSelfAvatarUrl() {
        return selfAvatarUrl;
    }

    public String getSelfNickName() {
        return selfNickName;
    }

    public String getServiceId() {
        return serviceId;
    }

    public boolean isSameOpenId() {
        return sameOpenId;
    }

    /**
     * Masks the MAC and IP addresses through AddressMasker, while other fields, including account
     * and nick name, are printed unchanged.
     */
    @Override
    public String toString() {
        return "ScanInfo{" +
                "deviceName='" + deviceName + '\'' +
                ", sd='" + serviceId + '\'' +
                ", deviceType=" + deviceType +
                ", md='" + AddressMasker.maskMacAddress(macAddress) + '\'' +
                ", dd='" + deviceId + '\'' +
                ", customizedData=" + Arrays.toString(customizedData) +
                ", sOd=" + sameOpenId +
                ", selfAvatar='" + selfAvatarUrl + '\'' +
                ", remoteAvatar='" + remoteAvatarUrl + '\'' +
                ", nickName='" + selfNickName + '\'' +
                ", rp='" + AddressMasker.maskIpAddress(getIpAddress()) + '\'' +
                ", account='" + account + '\'' +
                '}';
    }

    /**
     * Every method writes into the same ScanInfo, and build returns that object without copying,
     * so a setter called after build changes the object already returned, and two builds yield the
     * same instance.
     */
    public static final class ScanInfoBuilder {
        ScanInfo scanInfo = new ScanInfo();

        public ScanInfoBuilder() {
        }

        public ScanInfoBuilder deviceType(@DeviceType int deviceType) {
            scanInfo.setDeviceType(deviceType);
            return this;
        }

        public ScanInfoBuilder account(String account) {
            scanInfo.setAccount(account);
            return this;
        }

        public ScanInfoBuilder sameOpenId(boolean sameOpenId) {
            scanInfo.setSameOpenId(sameOpenId);
            return this;
        }

        public ScanInfoBuilder customizedData(byte[] customizedData) {
            scanInfo.setCustomizedData(customizedData);
            return this;
        }

        /**
         * Fields never set keep Java defaults of null, 0 or false; e.g. notifyScanCallback builds
         * without account or IP, leaving both null.
         */
        public ScanInfo build() {
            return scanInfo;
        }

        /**
         * Writes the field directly instead of calling setDeviceId, with the same effect.
         */
        public ScanInfoBuilder deviceId(String deviceId) {
            scanInfo.deviceId = deviceId;
            return this;
        }

        public ScanInfoBuilder deviceName(String deviceName) {
            scanInfo.setDeviceName(deviceName);
            return this;
        }

        public ScanInfoBuilder macAddress(String macAddress) {
            scanInfo.setMacAddress(macAddress);
            return this;
        }

        public ScanInfoBuilder openId(String openId) {
            scanInfo.setOpenId(openId);
            return this;
        }

        public ScanInfoBuilder remoteAvatarUrl(String remoteAvatarUrl) {
            scanInfo.setRemoteAvatarUrl(remoteAvatarUrl);
            return this;
        }

        public ScanInfoBuilder ipAddress(String ipAddress) {
            scanInfo.setIpAddress(ipAddress);
            return this;
        }

        public ScanInfoBuilder selfAvatarUrl(String selfAvatarUrl) {
            scanInfo.setSelfAvatarUrl(selfAvatarUrl);
            return this;
        }

        public ScanInfoBuilder selfNickName(String selfNickName) {
            scanInfo.setSelfNickName(selfNickName);
            return this;
        }

        public ScanInfoBuilder serviceId(String serviceId) {
            scanInfo.setServiceId(serviceId);
            return this;
        }
    }
}
