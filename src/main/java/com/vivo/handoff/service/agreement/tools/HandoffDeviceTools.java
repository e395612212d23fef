/*
 * Builds the HandoffDevice record that describes a peer, copying name, address and account details
 * from the first live connection found for that device id. The public entry point searches the
 * connection manager's BLE, Wi-Fi P2P and WLAN tables in that order. When none of them has a
 * connected device, it falls back to the local device name and the cached self-account details.
 */
package com.vivo.handoff.service.agreement.tools;

import androidx.annotation.NonNull;

import app.obvezo.LogDelegate;

import com.vivo.handoff.connectbase.connect.device.ConnectBaseDeviceControl;
import com.vivo.handoff.connectbase.connect.device.ConnectBaseDeviceManager;
import com.vivo.handoff.connectbase.connect.device.entity.ConnectBaseDevice;
import com.vivo.handoff.connectbase.tools.DeviceTools;
import com.vivo.handoff.service.aidl.HandoffDevice;

/**
 * @class : com.vivo.handoff.service.agreement.tools.HandoffDeviceTools
 */
public final class HandoffDeviceTools {


    /**
     * Copies identity and account fields from the live connection. The four caller-supplied values
     * (version, id, type and auth type) are used as given and are not read from the connection.
     */
    private static HandoffDevice createHandOffDevice(int serviceVer, String deviceId, int deviceType, int authType, ConnectBaseDevice connectedDevice) {
        HandoffDevice handoffDevice = new HandoffDevice();
        handoffDevice.deviceId = deviceId;
        handoffDevice.authType = authType;
        handoffDevice.serviceVer = serviceVer;
        handoffDevice.deviceType = deviceType;
        handoffDevice.deviceName = connectedDevice.getDeviceName();
        handoffDevice.macAddress = connectedDevice.getMacAddress();
        handoffDevice.remoteIp = connectedDevice.getRemoteIp();
        handoffDevice.remoteAvatarUrl = connectedDevice.getRemoteAvatarUrl();
        handoffDevice.selfAvatarUrl = connectedDevice.getSelfAvatarUrl();
        handoffDevice.selfVivoNickName = connectedDevice.getSelfVivoNickName();
        handoffDevice.selfOpenId = connectedDevice.getSelfOpenId();
        return handoffDevice;
    }

    private static void debug(String s, Object... objects) {
        LogDelegate.debug("HandoffDeviceTools", s, objects);
    }

    /**
     * Overwrites only the account-related fields and the remote IP, leaving the device name and
     * MAC address as they were. A null cache leaves the device untouched.
     */
    private static void fillAccountInfo(HandoffDevice handoffDevice, ConnectBaseDevice cacheBleDevice) {
        if (null != cacheBleDevice) {
            handoffDevice.selfVivoNickName = cacheBleDevice.getSelfVivoNickName();
            handoffDevice.selfAvatarUrl = cacheBleDevice.getSelfAvatarUrl();
            handoffDevice.remoteAvatarUrl = cacheBleDevice.getRemoteAvatarUrl();
            handoffDevice.remoteIp = cacheBleDevice.getRemoteIp();
            handoffDevice.selfOpenId = cacheBleDevice.getSelfOpenId();
        }
    }

    /**
     * Never returns null: the result is either a fully populated record from a connection or a
     * minimal one built from the arguments.
     */
    public static @NonNull
    HandoffDevice tryCreateHandOffDevice(int serviceVer, String deviceId, int deviceType, int authType) {
        HandoffDevice resultDevice;

        // Each lookup runs only when the previous one found nothing, so a device connected over
        // several links is described by the first match of BLE, then Wi-Fi P2P, then WLAN.
        ConnectBaseDeviceControl bleDeviceControl = ConnectBaseDeviceManager.getInstance().getConnectedBleDevice(deviceId);
        if (null == bleDeviceControl) {
            debug("tryCreateHandOffDevice dd:%s getConnectedBleDevice not find", deviceId);
            bleDeviceControl = ConnectBaseDeviceManager.getInstance().getConnectedWiFip2pDevice(deviceId);
        }
        if (null == bleDeviceControl) {
            debug("tryCreateHandOffDevice dd:%s getConnectedWiFip2pDevice not find", deviceId);
            bleDeviceControl = ConnectBaseDeviceManager.getInstance().getConnectedWlanDevice(deviceId);
        }
        // A control that exists but has no connected device is treated like no match and takes the
        // fallback branch.
        if (null != bleDeviceControl && null != bleDeviceControl.getConnectedDevice()) {
            debug("tryCreateHandOffDevice dd:%s getConnectedWlanDevice find", deviceId);
            resultDevice = createHandOffDevice(serviceVer, deviceId, deviceType, authType, bleDeviceControl.getConnectedDevice());
        } else {
            debug("tryCreateHandOffDevice dd:%s getConnectedWlanDevice not find", deviceId);
            resultDevice = new HandoffDevice(serviceVer, deviceId, deviceType, authType);
            // In the fallback the name is the local device's own name, because no peer data is
            // available.
            resultDevice.deviceName = DeviceTools.getDeviceName();
            //补充账号信息
            fillAccountInfo(resultDevice, ConnectBaseDeviceManager.getInstance().getCacheSelfDevicesAccount());
        }
        debug("tryCreateHandOffDevice dd:%s resultDevice:%s", deviceId, resultDevice);
        return resultDevice;
    }
}
