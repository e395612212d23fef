/*
 * Holds a WLAN device id and its latest ScanInfo. Equality and hash use only the device id, so two
 * scans of the same device compare equal whatever their ScanInfo.
 */
package com.vivo.handoff.connectbase.connect.device.wlan.entity;

import app.device.model.ScanInfo;

import java.util.Objects;

public class HandOffWlanDevice {
    private String mDeviceId;
    private ScanInfo mScanInfo;

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public ScanInfo getScanInfo() {
        return mScanInfo;
    }

    public void setScanInfo(ScanInfo scanInfo) {
        mScanInfo = scanInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Requires an exact class match, so no subclass instance ever equals one of this class.
        if (o == null || HandOffWlanDevice.class != o.getClass())
            return false;
        HandOffWlanDevice that = (HandOffWlanDevice) o;
        return Objects.equals(mDeviceId, that.mDeviceId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mDeviceId);
    }
}
