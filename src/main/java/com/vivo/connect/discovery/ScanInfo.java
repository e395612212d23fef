/*
 * Describes one device found by a scan: name, type, IDs, MAC and IP addresses, account and openId
 * data, avatar URLs, signal strength and a byte payload. The nested Builder is the only way in for
 * the fields with private setters, while account, business ID, MAC, device ID, both IPs, rssi and
 * the full-name flag also have public setters usable after build. Getters return the stored values
 * without copying or checks. Gson carries the object as JSON through the @SerializedName keys, and
 * toString gives a log view that masks the name, nickname, account, token, MAC and IPs.
 */
package com.vivo.connect.discovery;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.vivo.handoff.core.util.TextMasker;
import com.vivo.obvezo.util.AddressMasker;

import java.util.Arrays;

public class ScanInfo {
    /**
     * Gson uses each key below for both reading and writing, so renaming a Java field leaves the
     * JSON as is while editing a key string changes it.
     */
    @SerializedName("account")
    private String account;
    @SerializedName("business_id")
    private int businessId;
    /**
     * Kept by reference and never length-checked here, unlike the 16-byte limit AdvertiseOptions
     * applies for type 1; null until set.
     */
    @SerializedName("customized_data")
    private byte[] customizedData;

    @SerializedName("device_name")
    private String deviceName;
    @SerializedName("device_type")
    private int deviceType;
    /**
     * The capitalized field name is internal only; outside code sees the service_id key and
     * getServiceId.
     */
    @SerializedName("service_id")
    private String ServiceId;
    @SerializedName("mac_address")
    private String macAddress;
    @SerializedName("device_id")
    private String deviceId;

    @SerializedName("open_id")
    private String openId;
    @SerializedName("self_avatar_url")
    private String selfAvatarUrl;
    @SerializedName("remote_avatar_url")
    private String remoteAvatarUrl;
    @SerializedName("self_vivo_nick_name")
    private String selfVivoNickName;
    /**
     * Stays false unless the Builder's setSameOpenId or parsed JSON under is_same_openid sets it.
     */
    @SerializedName("is_same_openid")
    private boolean sameOpenId;
    @SerializedName("p2p_ip_address")
    private String mRemoteP2pIp;

    /**
     * No setter or Builder method writes this, so only Gson deserialization fills it; otherwise
     * getToken returns null.
     */
    @SerializedName("pc_token")
    private String token;
    /**
     * A primitive int, so an unset rssi reads as 0 and cannot be told apart from a real 0 through
     * getRssi.
     */
    @SerializedName("rssi")
    private int rssi;

    /**
     * The key matches the field name; read through isFullName() and changeable after build through
     * setFullName.
     */
    @SerializedName("isFullName")
    private boolean isFullName;

    /**
     * Separate from mRemoteP2pIp; both have public setters, so either may change after build.
     */
    @SerializedName("ip_address")
    private String mRemoteIp;

    private void setCustomizedData(byte[] customizedData) {
        this.customizedData = customizedData;
    }

    private void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    private void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    private void setServiceId(String serviceId) {
        this.ServiceId = serviceId;
    }

    private void setOpenId(String openId) {
        this.openId = openId;
    }

    private void setSelfAvatarUrl(String selfAvatarUrl) {
        this.selfAvatarUrl = selfAvatarUrl;
    }

    private void setRemoteAvatarUrl(String remoteAvatarUrl) {
        this.remoteAvatarUrl = remoteAvatarUrl;
    }

    private void setSelfVivoNickName(String selfVivoNickName) {
        this.selfVivoNickName = selfVivoNickName;
    }

    private void setSameOpenId(boolean sameOpenId) {
        this.sameOpenId = sameOpenId;
    }

    public String getAccount() {
        return account;
    }

    public byte[] getCustomizedData() {
        return customizedData;
    }

    public int getBusinessId() {
        return businessId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public String getServiceId() {
        return ServiceId;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getOpenId() {
        return openId;
    }

    public String getSelfAvatarUrl() {
        return selfAvatarUrl;
    }

    public String getRemoteAvatarUrl() {
        return remoteAvatarUrl;
    }

    public String getSelfVivoNickName() {
        return selfVivoNickName;
    }

    public boolean isSameOpenId() {
        return sameOpenId;
    }

    public String getRemoteP2pIp() {
        return mRemoteP2pIp;
    }

    public String getToken() {
        return token;
    }

    public int getRssi() {
        return rssi;
    }

    public boolean isFullName() {
        return isFullName;
    }

    public String getRemoteIp() {
        return mRemoteIp;
    }

    public void setFullName(boolean fullName) {
        isFullName = fullName;
    }

    public void setRemoteIp(String ip) {
        this.mRemoteIp = ip;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setRemoteP2pIp(String remoteIp) {
        this.mRemoteP2pIp = remoteIp;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setBusinessId(int businessId) {
        this.businessId = businessId;
    }

    /**
     * In the output, dn is deviceName, dt deviceType, od the openId hash, dd deviceId, snn the
     * self nickname, tk the token, bi businessId, rp the remote IP and p2pRp the P2P IP; sd
     * appears twice, first for ServiceId and later for sameOpenId.
     */
    @Override
    public String toString() {
        // deviceName, the nickname, the account, the MAC and both IPs are masked. openId
        // appears only as its hashCode, or as an empty string when null or empty, so a missing
        // openId never throws here.
        return "ScanInfo{" + "dn='" + TextMasker.mask(deviceName) + '\'' + ", sd='" + ServiceId + '\'' + ", dt="
            + deviceType + ", od='" + (TextUtils.isEmpty(openId) ? "" : openId.hashCode()) + '\'' + ", mac='" + AddressMasker
            .maskMacAddress(macAddress) + '\'' + ", dd='" + deviceId + '\'' + ", customizedData=" + Arrays
            .toString(customizedData) + ", sd:" + sameOpenId + ", selfAvatar" + selfAvatarUrl + ", remoteAvatar="
            + remoteAvatarUrl + ", snn=" + TextMasker.mask(selfVivoNickName) + ", account=" + TextMasker.mask(account) + '\'' + ", p2pRp='" +  AddressMasker.maskIpAddress(mRemoteP2pIp) + '\'' + ", tk='" + TextMasker.mask(token) +
            '\''+ ", rssi='" + rssi+ '\'' + ", isFullName='" + isFullName+ '\'' + ", bi='" + businessId + '\'' + ", rp='" + AddressMasker.maskIpAddress(getRemoteIp()) + '\'' + '}';
    }

    /**
     * Holds one ScanInfo created in the constructor; each method forwards to the matching ScanInfo
     * setter and returns this for chaining.
     */
    public static final class Builder {
        /**
         * Package-private, so other classes in this package can reach the instance before build is
         * called.
         */
        ScanInfo scanInfo;

        public Builder() {
            scanInfo = new ScanInfo();
        }

        public Builder setAccount(String account) {
            scanInfo.setAccount(account);
            return this;
        }

        /**
         * customizedData, deviceType, deviceName, serviceId, openId, both avatar URLs, the
         * nickname and sameOpenId have only private setters on ScanInfo, so these Builder methods
         * are their sole way in apart from Gson.
         */
        public Builder setCustomizedData(byte[] customizedData) {
            scanInfo.setCustomizedData(customizedData);
            return this;
        }

        public Builder setBusinessId(int businessId) {
            scanInfo.setBusinessId(businessId);
            return this;
        }

        public Builder setDeviceType(int deviceType) {
            scanInfo.setDeviceType(deviceType);
            return this;
        }

        public Builder setDeviceName(String deviceName) {
            scanInfo.setDeviceName(deviceName);
            return this;
        }

        public Builder setServiceId(String serviceId) {
            scanInfo.setServiceId(serviceId);
            return this;
        }

        public Builder setMacAddress(String macAddress) {
            scanInfo.setMacAddress(macAddress);
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            scanInfo.setDeviceId(deviceId);
            return this;
        }

        public Builder setOpenId(String openId) {
            scanInfo.setOpenId(openId);
            return this;
        }

        public Builder setSelfAvatarUrl(String avatarUrl) {
            scanInfo.setSelfAvatarUrl(avatarUrl);
            return this;
        }

        public Builder setRemoteAvatarUrl(String avatarUrl) {
            scanInfo.setRemoteAvatarUrl(avatarUrl);
            return this;
        }

        public Builder setSelfVivoNickName(String vivoNickName) {
            scanInfo.setSelfVivoNickName(vivoNickName);
            return this;
        }

        public Builder setSameOpenId(boolean isSameOpenId) {
            scanInfo.setSameOpenId(isSameOpenId);
            return this;
        }

        /**
         * Returns the held instance without copying: a second build yields the identical object,
         * and Builder calls made afterwards still change it. Fields never set stay null, 0 or
         * false.
         */
        public ScanInfo build() {
            return scanInfo;
        }

        public Builder setRemoteP2pIp(String remoteIp) {
            scanInfo.setRemoteP2pIp(remoteIp);
            return this;
        }

        public Builder setRssi(int rssi) {
            scanInfo.setRssi(rssi);
            return this;
        }

        public Builder setFullName(boolean isFullName) {
            scanInfo.setFullName(isFullName);
            return this;
        }

        public Builder setRemoteIp( String ip) {
            scanInfo.setRemoteIp(ip);
            return this;
        }

    }
}
