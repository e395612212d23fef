package com.vivo.connect;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.vivo.handoff.core.util.TextMasker;
import com.vivo.obvezo.util.AddressMasker;

/**
 * The type Connection result.
 */
public class ConnectionResult {
    /**
     * These keys use camelCase while most others use snake_case. The strings must match the sender
     * exactly, which also applies to "isPair", "isSecConn" and "asServer".
     */
    @SerializedName("btAddress")
    private String btAddress;

    /**
     * The field is named remoteIpAddress, but it reads the same "remote_ip" key that
     * ConnectionInfo maps to remoteIp.
     */
    @SerializedName("remote_ip")
    private String remoteIpAddress;

    /**
     * 鉴权结果
     */
    @SerializedName("status")
    private int status;

    /**
     * 对端设备ID
     */
    @SerializedName("device_id")
    private String deviceId;

    /**
     * 对端设备名称
     */
    @SerializedName("device_name")
    private String endPointName;

    /**
     * 自身在sdk中的openId
     */
    @SerializedName("self_open_id")
    private String selfOpenId;

    /**
     * 自身在sdk中的vivo名称
     */
    @SerializedName("self_vivo_nick_name")
    private String selfVivoNickName;

    /**
     * 头像地址
     */
    @SerializedName("self_avatar_url")
    private String selfAvatarUrl;

    /**
     * 是否是相同openId
     */
    @SerializedName("is_same_open_id")
    private boolean isSameOpenId;

    /**
     * 是否是P2P模式的go
     */
    @SerializedName("is_group_owner")
    private boolean p2pGroupOwner;

    /**
     * 连接方式
     */
    @SerializedName("connect_channel")
    private Integer connectChannel;

    /**
     * 接入方传入的服务标识
     */
    @SerializedName("service_id")
    private String serviceId;

    /**
     * 透传数据
     */
    @SerializedName("extra_info")
    private String extra_info;

    /**
     * 设备类型
     */
    @SerializedName("device_type")
    private int deviceType;

    /**
     * 可接入的设备是否已经配对过
     */
    @SerializedName("isPair")
    private boolean isPair;

    /**
     * 可接入的设备是否开启安全传输
     */
    @SerializedName("isSecConn")
    private boolean isSecConn;

    /**
     * true：我方作为服务端  false：我方作为客户端
     */
    @SerializedName("asServer")
    private boolean asServer;

    public String getSelfAvatarUrl() {
        return selfAvatarUrl;
    }

    public void setSelfAvatarUrl(String selfAvatarUrl) {
        this.selfAvatarUrl = selfAvatarUrl;
    }
    
    public String getSelfOpenId() {
        return selfOpenId;
    }

    public void setSelfOpenId(String selfOpenId) {
        this.selfOpenId = selfOpenId;
    }

    public boolean isPair() {
        return isPair;
    }

    public void setIsPair(boolean isPair) {
        this.isPair = isPair;
    }

    public boolean isSecConn() {
        return isSecConn;
    }

    public void setSecConn(boolean isSecConn) {
        this.isSecConn = isSecConn;
    }

    public boolean isAsServer() {
        return asServer;
    }

    public void setAsServer(boolean asServer) {
        this.asServer = asServer;
    }

    /**
     * Gets service id.
     *
     * @return the service id
     */
    public String getServiceId() {
        return serviceId;
    }

    /**
     * Sets service id.
     *
     * @param serviceId the service id
     */
    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    /**
     * Gets connect channel.
     *
     * @return the connect channel
     */
    public Integer getConnectChannel() {
        // This is an Integer rather than an int, so a missing "connect_channel" key gives null.
        // Unboxing it into an int then throws NullPointerException.
        return connectChannel;
    }

    /**
     * Sets connect channel.
     *
     * @param connectChannel the connect channel
     */
    public void setConnectChannel(Integer connectChannel) {
        this.connectChannel = connectChannel;
    }

    /**
     * Gets bt address.
     *
     * @return the bt address
     */
    public String getBtAddress() {
        return btAddress;
    }

    /**
     * Sets bt address.
     *
     * @param btAddress the bt address
     */
    public void setBtAddress(String btAddress) {
        this.btAddress = btAddress;
    }

    /**
     * Gets remote ip address.
     *
     * @return the remote ip address
     */
    public String getRemoteIpAddress() {
        return remoteIpAddress;
    }

    /**
     * Sets remote ip address.
     *
     * @param remoteIpAddress the remote ip address
     */
    public void setRemoteIpAddress(String remoteIpAddress) {
        this.remoteIpAddress = remoteIpAddress;
    }

    /**
     * Is same open id boolean.
     *
     * @return the boolean
     */
    public boolean isSameOpenId() {
        return isSameOpenId;
    }

    /**
     * Sets same open id.
     *
     * @param sameOdp the same open id flag
     */
    public void setSameOpenId(boolean sameOdp) {
        // The parameter name differs from the field, but it sets isSameOpenId.
        isSameOpenId = sameOdp;
    }

    /**
     * Gets status.
     *
     * @return the status
     */
    public int getStatus() {
        // Status is a primitive int, so a missing "status" key reads as 0 and cannot be told apart
        // from a sent 0. The same holds for deviceType.
        return status;
    }

    /**
     * Sets status.
     *
     * @param status the status
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Is p2p group owner boolean.
     *
     * @return the boolean
     */
    public boolean isP2pGroupOwner() {
        // There is no setter, so this value only comes from the "is_group_owner" key and defaults
        // to false.
        return p2pGroupOwner;
    }

    /**
     * Gets device id.
     *
     * @return the device id
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Sets device id.
     *
     * @param deviceId the device id
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Gets end point name.
     *
     * @return the end point name
     */
    public String getEndPointName() {
        return endPointName;
    }

    /**
     * Sets end point name.
     *
     * @param endPointName the end point name
     */
    public void setEndPointName(String endPointName) {
        this.endPointName = endPointName;
    }
    
    public String getSelfVivoNickName() {
        return selfVivoNickName;
    }

    public void setSelfVivoNickName(String selfVivoNickName) {
        this.selfVivoNickName = selfVivoNickName;
    }

    /**
     * The snake_case accessor names follow the field extra_info, while the JSON key is the
     * separate "extra_info" string.
     */
    public String getExtra_info() {
        return extra_info;
    }

    public void setExtra_info(String extra_info) {
        this.extra_info = extra_info;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    @Override
    public String toString() {
        // The open id is printed only as its hashCode, or empty when it is null or empty. Channel
        // prints "null" when it was never sent.
        return "ConnectionResult{" +
                "rp='" + AddressMasker.maskIpAddress(remoteIpAddress) + '\'' +
                ", status=" + status +
                ", dd='" + deviceId + '\'' +
                ", epn='" + TextMasker.mask(endPointName) + '\'' +
                ", od='" + (TextUtils.isEmpty(selfOpenId) ? "" : selfOpenId.hashCode()) + '\'' +
                ", selfAvatarUrl='" + selfAvatarUrl + '\'' +
                ", isSameOd=" + isSameOpenId +
                ", isGo=" + p2pGroupOwner +
                ", channel=" + connectChannel +
                ", sd='" + serviceId + '\'' +
                ", extra_info='" + extra_info + '\'' +
                ", dt='" + deviceType + '\'' +
                ", isPair='" + isPair + '\'' +
                ", isSecConn='" + isSecConn + '\'' +
                ", asServer='" + asServer + '\'' +
                '}';
    }
}
