/*
 * Mutable holder for one connection change: device id, device name, MAC address and an integer
 * connect status code, all set by the constructor and changeable through the setters.
 */
package com.vivo.handoff.connectbase.connect.device.ble.entity;

/**
 * 连接变化信息
 */
public class HandOffConnectInfo {
    private String deviceId;
    private String deviceName;
    private String deviceMacAddress;
    /**
     * Stored exactly as given; no range or set of codes is checked here.
     */
    private int connectStatusCode;

    public HandOffConnectInfo(String deviceId, String deviceName, String deviceMacAddress, int connectStatusCode) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.deviceMacAddress = deviceMacAddress;
        this.connectStatusCode = connectStatusCode;
    }

    public int getConnectStatusCode() {
        return connectStatusCode;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceMacAddress() {
        return deviceMacAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setConnectStatusCode(int connectStatusCode) {
        this.connectStatusCode = connectStatusCode;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceMacAddress(String deviceMacAddress) {
        this.deviceMacAddress = deviceMacAddress;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * The device id is printed under the label dd rather than deviceId, so searches through log
     * output must use that key.
     */
    @Override
    public String toString() {
        return "HandOffConnectInfo{" +
                "dd='" + deviceId + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", deviceMacAddress='" + deviceMacAddress + '\'' +
                ", connectStatusCode=" + connectStatusCode +
                '}';
    }
}
