/*
 * Extends BoundDeviceInfo with one extra string held only in this subclass; its constructor goes
 * through the superclass three-argument constructor, so isBound starts true.
 */
package com.vivo.obvezo.connectcenter.ConnectManagerImpl;

import com.vivo.obvezo.connectcenter.bean.BoundDeviceInfo;

public class ConnBoundDeviceInfo extends BoundDeviceInfo {
    private String extraInfo;

    public ConnBoundDeviceInfo(String deviceId, String deviceName, String deviceType) {
        super(deviceId, deviceName, deviceType);
    }

    public String getExtraInfo() {
        return this.extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }
}
