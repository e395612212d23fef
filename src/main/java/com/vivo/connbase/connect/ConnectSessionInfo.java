/*
 * Value key pairing a device id with a service id; equals and hashCode both use the two fields, so
 * instances built from the same ids find the same table entry.
 */
package com.vivo.connbase.connect;

import android.text.TextUtils;

import java.util.Objects;

/**
 * One connection of a service with a device: the key the socket and heartbeat tables use.
 */
public class ConnectSessionInfo {
    final String deviceId;
    final String serviceId;

    public ConnectSessionInfo(String deviceId, String serviceId) {
        this.deviceId = deviceId;
        this.serviceId = serviceId;
    }

    /**
     * Each call returns a new instance, equal to any other built from the same ids.
     */
    public static ConnectSessionInfo of(String deviceId, String serviceId) {
        return new ConnectSessionInfo(deviceId, serviceId);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getServiceId() {
        return serviceId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ConnectSessionInfo)) {
            return false;
        }
        ConnectSessionInfo other = (ConnectSessionInfo) o;
        // TextUtils.equals treats two nulls as equal, and Objects.hash accepts nulls, so keys with
        // a null id still match and hash consistently.
        return TextUtils.equals(deviceId, other.deviceId) && TextUtils.equals(serviceId, other.serviceId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(deviceId, serviceId);
    }

    @Override
    public String toString() {
        return "ConnectSessionInfo{dd=" + deviceId + ", sd=" + serviceId + '}';
    }
}
