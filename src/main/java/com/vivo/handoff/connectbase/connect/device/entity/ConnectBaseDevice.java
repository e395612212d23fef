/*
 * Holds one remote device's identity and profile data, built from a ConnectionInfo, a ScanInfo, a
 * HandoffDevice or nothing. Each source fills a different subset of fields, and
 * supplementaryDeviceInfo can later fill profile and network fields from connection and endpoint
 * data. All fields stay mutable through setters. toString sends the MAC address, nickname, avatar
 * URLs and remote IP through ObjectUtils.judgeCurrentObject, but prints the name and id directly.
 */
package com.vivo.handoff.connectbase.connect.device.entity;

import androidx.annotation.NonNull;

import app.connect.ConnectionInfo;
import app.connect.EndpointInfo;
import app.device.model.ErrorCode;
import app.device.model.ScanInfo;

import com.vivo.handoff.connectbase.tools.DeviceTools;
import com.vivo.handoff.service.aidl.HandoffDevice;
import com.vivo.handoff.util.ObjectUtils;

/**
 * 设备基础类
 */
public class ConnectBaseDevice {

    private String deviceName;
    private String deviceId;
    /**
     * The value comes either from DeviceTools.transforObveZoDeviceType or is copied unchanged
     * from HandoffDevice.
     */
    @ErrorCode
    private int deviceType;
    private String macAddress;

    /**
     * 我的用户名
     */
    private String selfVivoNickName;
    /**
     * 我的头像
     */
    private String selfAvatarUrl;
    /**
     * 远端设备头像
     */
    private String remoteAvatarUrl;

    /**
     * 远端 ip
     */
    private String remoteIp;
    /**
     * self openId
     */
    private String selfOpenId;

    /**
     * Every field starts at its default: null strings and deviceType 0.
     */
    public ConnectBaseDevice() {

    }

    /**
     * A ConnectionInfo supplies no type, MAC or IP here, so deviceType stays 0 and macAddress and
     * remoteIp stay null until set, or, for remoteIp, until supplementaryDeviceInfo receives an
     * endpoint.
     */
    public ConnectBaseDevice(@NonNull ConnectionInfo connectionInfo) {
        deviceId = connectionInfo.getDeviceId();
        deviceName = connectionInfo.getDeviceName();
        selfVivoNickName = connectionInfo.getSelfNickName();
        selfAvatarUrl = connectionInfo.getSelfAvatarUrl();
        remoteAvatarUrl = connectionInfo.getRemoteAvatarUrl();
        selfOpenId = connectionInfo.getSelfOpenId();
    }

    public ConnectBaseDevice(@NonNull ScanInfo scanInfo) {
        deviceId = scanInfo.getDeviceId();
        deviceName = scanInfo.getDeviceName();
        // Only the device type is converted; every other scan field is copied as is.
        deviceType = DeviceTools.transforObveZoDeviceType(scanInfo.getDeviceType());
        macAddress = scanInfo.getMacAddress();
        selfVivoNickName = scanInfo.getSelfNickName();
        selfAvatarUrl = scanInfo.getSelfAvatarUrl();
        remoteAvatarUrl = scanInfo.getRemoteAvatarUrl();
        // remoteIp and selfOpenId come from getters named getIpAddress and getOpenId on the scan
        // result.
        remoteIp = scanInfo.getIpAddress();
        selfOpenId = scanInfo.getOpenId();
    }

    /**
     * Reads public fields of HandoffDevice one by one, so a field added to this class must also be
     * added here to survive the copy.
     */
    public ConnectBaseDevice(@NonNull HandoffDevice handoffDevice) {
        this.deviceId = handoffDevice.deviceId;
        this.deviceName = handoffDevice.deviceName;
        this.deviceType = handoffDevice.deviceType;
        this.macAddress = handoffDevice.macAddress;
        this.selfVivoNickName = handoffDevice.selfVivoNickName;
        this.selfAvatarUrl = handoffDevice.selfAvatarUrl;
        this.remoteAvatarUrl = handoffDevice.remoteAvatarUrl;
        this.remoteIp = handoffDevice.remoteIp;
        this.selfOpenId = handoffDevice.selfOpenId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    @ErrorCode
    public int getDeviceType() {
        return deviceType;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getRemoteAvatarUrl() {
        return remoteAvatarUrl;
    }

    public String getRemoteIp() {
        return remoteIp;
    }

    public String getSelfAvatarUrl() {
        return selfAvatarUrl;
    }

    public String getSelfOpenId() {
        return selfOpenId;
    }

    public String getSelfVivoNickName() {
        return selfVivoNickName;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceType(@ErrorCode int deviceType) {
        this.deviceType = deviceType;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setRemoteAvatarUrl(String remoteAvatarUrl) {
        this.remoteAvatarUrl = remoteAvatarUrl;
    }

    public void setRemoteIp(String remoteIp) {
        this.remoteIp = remoteIp;
    }

    public void setSelfAvatarUrl(String selfAvatarUrl) {
        this.selfAvatarUrl = selfAvatarUrl;
    }

    public void setSelfOpenId(String selfOpenId) {
        this.selfOpenId = selfOpenId;
    }

    public void setSelfVivoNickName(String selfVivoNickName) {
        this.selfVivoNickName = selfVivoNickName;
    }

    /**
     * Each null argument is skipped, but a non-null source overwrites its fields even with null
     * values. The connection is applied first and the endpoint second, so when both are given
     * selfOpenId ends up with the endpoint's value; for example, connection "a" and endpoint "b"
     * leave selfOpenId as "b".
     */
    public void supplementaryDeviceInfo(EndpointInfo endpointInfo, ConnectionInfo connectionInfo) {
        if (connectionInfo != null) {
            selfAvatarUrl = connectionInfo.getSelfAvatarUrl();
            remoteAvatarUrl = connectionInfo.getRemoteAvatarUrl();
            selfVivoNickName = connectionInfo.getSelfNickName();
            selfOpenId = connectionInfo.getSelfOpenId();
        }
        if (endpointInfo != null) {
            remoteIp = endpointInfo.getRemoteIp();
            selfOpenId = endpointInfo.getSelfOpenId();
        }
    }

    /**
     * selfOpenId is left out, and deviceId is printed under the label dd.
     */
    @Override
    public String toString() {
        return "ConnectBaseDevice{" +
                "deviceName='" + deviceName + '\'' +
                ", dd='" + deviceId + '\'' +
                ", macAddress='" + ObjectUtils.judgeCurrentObject(macAddress) + '\'' +
                ", deviceType=" + deviceType +
                ", selfVivoNickName='" + ObjectUtils.judgeCurrentObject(selfVivoNickName) + '\'' +
                ", selfAvatarUrl='" + ObjectUtils.judgeCurrentObject(selfAvatarUrl) + '\'' +
                ", remoteAvatarUrl='" + ObjectUtils.judgeCurrentObject(remoteAvatarUrl) + '\'' +
                ", remoteIp='" + ObjectUtils.judgeCurrentObject(remoteIp) + '\'' +
                '}';
    }

}
