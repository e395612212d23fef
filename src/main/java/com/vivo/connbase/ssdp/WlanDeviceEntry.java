/*
 * Holds what SSDP discovery learned about one remote device: identifiers, name, type, model,
 * remote IP, a service-id hash and the TCP port to connect to. The constructor sets only deviceId
 * and the port; every other field starts null and is filled through setters.
 */
package com.vivo.connbase.ssdp;

import com.vivo.obvezo.util.AddressMasker;

import java.util.Arrays;

/**
 * WLAN 设备条目：记录 SSDP 发现的设备信息。
 * <p>
 * 通过
 * {@link com.vivo.connbase.ssdp.SsdpController.SsdpControllerListener#onDeviceFound(WlanDeviceEntry)}
 * 回调传递给上层消费。
 */
public class WlanDeviceEntry {

    /**
     * 设备 ID
     */
    private String deviceId;
    /**
     * 服务 ID 的哈希值
     */
    private byte[] serviceIdHash;

    /**
     * 用户 openId
     */
    private String openId;

    /**
     * 远程设备的 ip 地址
     */
    private String remoteIp;
    /**
     * 服务 ID
     */
    private String serviceId;
    /**
     * 设备名称
     */
    private String deviceName;

    /**
     * 设备类型
     */
    private String deviceType;
    /**
     * 设备型号名称
     */
    private String deviceModel;
    /**
     * 附加信息数据
     */
    private String extraInfo;

    /**
     * Port of the remote TCP server, given at construction and changeable later through
     * setTcpServerPort.
     */
    private int tcpServerPort;

    public WlanDeviceEntry(String deviceId, int tcpServerPort) {
        this.deviceId = deviceId;
        this.tcpServerPort = tcpServerPort;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) { this.deviceType = deviceType; }

    public void setTcpServerPort(int tcpServerPort) {
        this.tcpServerPort = tcpServerPort;
    }

    public int getTcpServerPort() {
        return tcpServerPort;
    }

    /**
     * Stores the array reference as passed, so later changes to the caller's array show through
     * getServiceIdHash and toString.
     */
    public void setServiceIdHash(byte[] serviceIdHash) {
        this.serviceIdHash = serviceIdHash;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) { this.deviceModel = deviceModel; }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getRemoteIp() {
        return remoteIp;
    }

    public void setRemoteIp(String remoteIp) {
        this.remoteIp = remoteIp;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    /**
     * Returns the stored array itself, so a caller that modifies it changes this entry.
     */
    public byte[] getServiceIdHash() {
        return serviceIdHash;
    }

    @Override
    public String toString() {
        // The IP goes through AddressMasker before it is printed, while deviceId, serviceId and
        // openId appear under the labels dd, sd and od; a null hash prints as null through
        // Arrays.toString.
        return "WlanDeviceEntry{" + "dd='" + deviceId + '\'' + ", remotepp='" + AddressMasker.maskIpAddress(remoteIp) + '\'' + ", tcpServerPort=" + tcpServerPort +
            ", sd='" + serviceId + '\'' + ", serviceIdHash=" + Arrays.toString(serviceIdHash) +
            ", od='" + openId + '\'' + '}';
    }
}
