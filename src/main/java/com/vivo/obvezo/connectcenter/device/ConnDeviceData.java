package com.vivo.obvezo.connectcenter.device;

import com.vivo.obvezo.connectcenter.bean.ConnectInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A device the connect center is linked with: its connect-center id, the id its connection uses
 * (connDeviceId), the app that owns the link and the state of each link type.
 */
public class ConnDeviceData {
    private final String deviceId;
    private String connDeviceId;
    private String deviceName;
    private String deviceType;
    private String pkgName;
    private final List<ConnectInfo> connectStates = new ArrayList<>();

    public ConnDeviceData(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getConnDeviceId() {
        return connDeviceId;
    }

    public void setConnDeviceId(String connDeviceId) {
        this.connDeviceId = connDeviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public List<ConnectInfo> getConnectStates() {
        return connectStates;
    }

    @Override
    public String toString() {
        return "ConnDeviceData{" + connDeviceId + ", " + pkgName + ", " + connectStates + '}';
    }
}
