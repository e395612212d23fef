/*
 * A plain data holder for the identity and connection flags of a device link, exchanged as JSON
 * through Gson. Most fields carry @SerializedName annotations that map them to snake_case keys.
 * Callers fill it through the setters before serializing, or read it back through the getters
 * after Gson has populated it. Fields missing from the JSON keep their Java defaults, which is
 * null for strings and false for booleans.
 */
package com.vivo.connbase.connect;

import com.google.gson.annotations.SerializedName;

public class AuthInfo {
    @SerializedName("device_id")
    private String deviceId;
    /**
     * The extra parentheses are plain Java grouping and leave the key as auth_token.
     */
    @SerializedName(("auth_token"))
    private String authToken;
    @SerializedName("is_incoming_connection")
    private boolean incomingConnection;
    @SerializedName("need_wake_up")
    private boolean needWakeUp;
    @SerializedName("device_name")
    private String deviceName;
    @SerializedName("is_same_open_id")
    private boolean sameOpenId;
    @SerializedName("extra_info")
    private String extraInfo;
    @SerializedName("remote_avatar_url")
    private String remoteAvatarUrl;
    @SerializedName("self_avatar_url")
    private String selfAvatarUrl;
    @SerializedName("self_open_id")
    private String selfOpenId;
    @SerializedName("self_vivo_nick_name")
    private String selfNickName;
    @SerializedName("service_id")
    private String serviceId;

    private String productModel;

    private int deviceType;

    private int version;

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    /**
     * The matching reader is isIncomingConnection further down, since all three boolean flags use
     * is-prefixed getters.
     */
    public void setIncomingConnection(boolean incomingConnection) {
        this.incomingConnection = incomingConnection;
    }

    /**
     * get deviceId name
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * set deviceId name
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * set wakeUp flag
     */
    public void setNeedWakeUp(boolean needWakeUp) {
        this.needWakeUp = needWakeUp;
    }

    /**
     * get deviceu name
     */
    public String getDeviceName() {
        return deviceName;
    }

    /**
     * set deviceu name
     */
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * set open id flag
     */
    public void setSameOpenId(boolean isSameOpenId) {
        this.sameOpenId = isSameOpenId;
    }

    /**
     * get extra information
     */
    public String getExtraInfo() {
        return extraInfo;
    }

    /**
     * set extra information
     */
    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * get remote avatar URL
     */
    public String getRemoteAvatarUrl() {
        return remoteAvatarUrl;
    }

    /**
     * set remote avatar URL
     */
    public void setRemoteAvatarUrl(String remoteAvatarUrl) {
        this.remoteAvatarUrl = remoteAvatarUrl;
    }

    /**
     * get self avatar URL
     */
    public String getSelfAvatarUrl() {
        return selfAvatarUrl;
    }

    /**
     * set self avatar URL
     */
    public void setSelfAvatarUrl(String selfAvatarUrl) {
        this.selfAvatarUrl = selfAvatarUrl;
    }

    /**
     * get self open id
     */
    public String getSelfOpenId() {
        return selfOpenId;
    }

    /**
     * set self open id
     */
    public void setSelfOpenId(String selfOpenId) {
        this.selfOpenId = selfOpenId;
    }

    /**
     * get self nick name
     */
    public String getSelfNickName() {
        return selfNickName;
    }

    /**
     * set self nick name
     */
    public void setSelfNickName(String selfNickName) {
        this.selfNickName = selfNickName;
    }

    /**
     * get service id
     */
    public String getServiceId() {
        return serviceId;
    }

    /**
     * set service id
     */
    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public boolean isIncomingConnection() {
        return incomingConnection;
    }

    public boolean isNeedWakeUp() {
        return needWakeUp;
    }

    public boolean isSameOpenId() {
        return sameOpenId;
    }

    public void setProductModel(String productModel) {
        this.productModel = productModel;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
