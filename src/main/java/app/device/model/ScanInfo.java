/*
 * Describes one device found by a scan and is delivered with a service id through
 * ScanListener.onFound; the SerializedName keys let Gson map it to JSON. The nested Builder fills
 * a single instance through the private setters, and build() returns that same instance. Account,
 * device id, MAC address and IP address also have public setters, so those four can change after
 * build(), while the other fields are set only by the Builder or by Gson.
 */
package app.device.model;

import com.vivo.obvezo.util.AddressMasker;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class ScanInfo {

    @SerializedName("device_name")
    private String deviceName;

    @SerializedName("service_id")
    private String serviceId;

    @SerializedName("device_type")
    private int deviceType;

    @SerializedName("open_id")
    private String openId;

    @SerializedName("mac_address")
    private String macAddress;

    @SerializedName("device_id")
    private String deviceId;

    /**
     * The array is held by reference in the setter and returned as is by the getter, so a change
     * made by either side shows through to the other.
     */
    @SerializedName("customized_data")
    private byte[] customizedData;

    @SerializedName("is_same_openid")
    private boolean isSameOpenId;

    @SerializedName("self_avatar_url")
    private String selfAvatarUrl;

    @SerializedName("remote_avatar_url")
    private String remoteAvatarUrl;

    @SerializedName("self_vivo_nick_name")
    private String selfNickName;

    @SerializedName("ip_address")
    private String ipAddress;

    @SerializedName("account")
    private String account;

    public static final class Builder {

        /**
         * Package-private and created together with the Builder, so each Builder produces exactly
         * one ScanInfo no matter how often build() is called.
         */
        ScanInfo info = new ScanInfo();

        public ScanInfo.Builder setDeviceType(int type) {
            info.setDeviceType(type);
            return this;
        }

        public ScanInfo.Builder setAccount(String account) {
            info.setAccount(account);
            return this;
        }

        public ScanInfo.Builder setSameOpenId(boolean isSameOpenId) {
            info.setSameOpenId(isSameOpenId);
            return this;
        }

        public ScanInfo.Builder setCustomizedData(byte[] customizedData) {
            info.setCustomizedData(customizedData);
            return this;
        }

        public ScanInfo build() {
            return info;
        }

        public ScanInfo.Builder setDeviceId(String deviceId) {
            // Writes the field directly instead of calling the setter; the effect is the same as
            // the public setDeviceId.
            info.deviceId = deviceId;
            return this;
        }

        public Builder setDeviceName(String deviceName) {
            info.setDeviceName(deviceName);
            return this;
        }

        public Builder setMacAddress(String macAddress) {
            info.setMacAddress(macAddress);
            return this;
        }

        public Builder setOpenId(String openId) {
            info.setOpenId(openId);
            return this;
        }

        public Builder setRemoteAvatarUrl(String remoteAvatarUrl) {
            info.setRemoteAvatarUrl(remoteAvatarUrl);
            return this;
        }

        public Builder setIpAddress(String ipAddress) {
            info.setIpAddress(ipAddress);
            return this;
        }

        public Builder setSelfAvatarUrl(String selfAvatarUrl) {
            info.setSelfAvatarUrl(selfAvatarUrl);
            return this;
        }

        public Builder setSelfNickName(String selfNickName) {
            info.setSelfNickName(selfNickName);
            return this;
        }

        public Builder setServiceId(String serviceId) {
            info.setServiceId(serviceId);
            return this;
        }
    }

    private void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    private void setSameOpenId(boolean isSameOpenId) {
        this.isSameOpenId = isSameOpenId;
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
        return this.account;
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
        return this.deviceId;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public int getDeviceType() {
        return this.deviceType;
    }

    public String getMacAddress() {
        return this.macAddress;
    }

    public String getOpenId() {
        return openId;
    }

    public String getRemoteAvatarUrl() {
        return remoteAvatarUrl;
    }

    public String getIpAddress() {
        return this.ipAddress;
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
        return this.isSameOpenId;
    }

    @Override
    public String toString() {
        // The MAC address is passed through AddressMasker.maskMacAddress before printing,
        // customizedData is expanded by Arrays.toString, and the other fields appear as stored.
        return "ScanInfo{" +
                "deviceName='" + deviceName + '\'' +
                ", sd='" + serviceId + '\'' +
                ", deviceType=" + deviceType +
                ", od='" + openId + '\'' +
                ", mac='" + AddressMasker.maskMacAddress(macAddress) + '\'' +
                ", dd='" + deviceId + '\'' +
                ", customizedData=" + Arrays.toString(customizedData) +
                ", sd:" + isSameOpenId +
                ", selfAvatar" + selfAvatarUrl +
                ", remoteAvatar=" + remoteAvatarUrl +
                ", selfExampleNickName=" + selfNickName +
                ", account='" + account + '\'' +
                '}';
    }
}
