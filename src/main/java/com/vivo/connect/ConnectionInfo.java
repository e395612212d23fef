/*
 * Carries the details of one connection to a peer device: tokens, the peer's name, id and address,
 * the connection direction, this side's account and avatar data, pass-through extra data and two
 * flags. Each field has a Gson SerializedName key, so the object is written to and read from JSON
 * under those keys. Getters read the fields, and toString builds a log line that hides token
 * values.
 */
package com.vivo.connect;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.vivo.obvezo.util.AddressMasker;

/**
 * 连接详情
 *
 */
public class ConnectionInfo {
    /**
     * 二维码对应token
     */
    @SerializedName("qr_code_token")
    private String qrCodeToken;

    /**
     * 鉴权token
     */
    @SerializedName("auth_token")
    private String authToken;

    /**
     * 对端设备名称
     */
    @SerializedName("device_name")
    private String endPointName;

    /**
     * true-入方向连接 false-出方向连接
     */
    @SerializedName("is_incoming_connection")
    private boolean isIncomingConnection;

    /**
     * 对端对应的deviceId
     */
    @SerializedName("device_id")
    private String deviceId;

    /**
     * 自身在sdk中的openId
     */
    @SerializedName("self_open_id")
    private String selfOpenId;

    /**
     * 自身vivo帐号的昵称
     */
    @SerializedName("self_vivo_nick_name")
    private String selfVivoNickName;

    /**
     * 自身的头像地址
     */
    @SerializedName("self_avatar_url")
    private String selfAvatarUrl;

    /**
     * 对端头像地址
     */
    @SerializedName("remote_avatar_url")
    private String remoteAvatarUrl;

    /**
     * 透传数据
     */
    @SerializedName("extra_info")
    private String extraInfo;

    /**
     * 是否同一帐号
     */
    @SerializedName("is_same_open_id")
    private boolean isSameOpenId;

    /**
     * 是否是群主
     */
    @SerializedName("is_group_owner")
    private boolean p2pGroupOwner;

    /**
     * 远端设备ip
     */
    @SerializedName("remote_ip")
    private String remoteIp;


    public String getQrCodeToken() {
        return qrCodeToken;
    }

    public void setQrCodeToken(String qrCodeToken) {
        this.qrCodeToken = qrCodeToken;
    }

    public String getAuthToken() {
        return authToken;
    }

    /**
     * This setter is private, so outside code cannot set the auth token. The value comes from the
     * auth_token key when Gson fills the object, because Gson writes fields directly rather than
     * through setters. The same holds for the private setters of the peer name, direction and
     * device id.
     */
    private void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getEndPointName() {
        return endPointName;
    }

    private void setEndPointName(String endPointName) {
        this.endPointName = endPointName;
    }

    public boolean isIncomingConnection() {
        return isIncomingConnection;
    }

    private void setIncomingConnection(boolean incomingConnection) {
        isIncomingConnection = incomingConnection;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public boolean isSameOpenId() {
        return isSameOpenId;
    }

    public void setSameOpenId(boolean sameOpenId) {
        isSameOpenId = sameOpenId;
    }

    /**
     * There is no setter for this flag, so it stays false unless the is_group_owner key sets it
     * during deserialization.
     */
    public boolean isP2pGroupOwner() {
        return p2pGroupOwner;
    }

    public String getRemoteIp() {
        return remoteIp;
    }

    public void setRemoteIp(String remoteIp) {
        this.remoteIp = remoteIp;
    }

    public String getSelfVivoNickName() {
        return selfVivoNickName;
    }

    public void setSelfVivoNickName(String selfVivoNickName) {
        this.selfVivoNickName = selfVivoNickName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    private void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getSelfOpenId() {
        return selfOpenId;
    }

    public void setSelfOpenId(String selfOpenId) {
        this.selfOpenId = selfOpenId;
    }

    public String getRemoteAvatarUrl() {
        return remoteAvatarUrl;
    }

    public void setRemoteAvatarUrl(String remoteAvatarUrl) {
        this.remoteAvatarUrl = remoteAvatarUrl;
    }

    public String getSelfAvatarUrl() {
        return selfAvatarUrl;
    }

    public void setSelfAvatarUrl(String selfAvatarUrl) {
        this.selfAvatarUrl = selfAvatarUrl;
    }

    /**
     * Builds a log line in which the two tokens show only whether they are set. TextUtils.isEmpty
     * is true for null or "", which prints an empty value, and any other token prints as ***. The
     * own open id is replaced by its String.hashCode: null gives od='', and "abc" gives
     * od='96354'.
     */
    @Override
    public String toString() {
        // All other values are printed as stored, except the remote IP, which first passes through
        // AddressMasker.maskIpAddress. A null device id or avatar url appears as the text null.
        return "ConnectionInfo{" +
                "authToken='" + (TextUtils.isEmpty(authToken) ? "" : "***") + '\'' +
                ", endPointName='" + endPointName + '\'' +
                ", isIncomingConnection=" + isIncomingConnection +
                ", dd='" + deviceId + '\'' +
                ", od='" + (TextUtils.isEmpty(selfOpenId) ? "" : selfOpenId.hashCode()) + '\'' +
                ", selfAvatar='" + selfAvatarUrl + '\'' +
                ", remoteAvatar='" + remoteAvatarUrl + '\'' +
                ", extraInfo='" + extraInfo + '\'' +
                ", isOd=" + isSameOpenId +
                ", p2pGroupOwner=" + p2pGroupOwner +
                ", qrCodeToken=" + (TextUtils.isEmpty(qrCodeToken) ? "" : "***") +
                ", remoteIp=" + AddressMasker.maskIpAddress(remoteIp) +
                '}';
    }
}
