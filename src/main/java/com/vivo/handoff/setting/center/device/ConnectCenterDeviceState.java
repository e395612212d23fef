package com.vivo.handoff.setting.center.device;

import com.vivo.handoff.core.callback.CallbackHelper;
import com.vivo.obvezo.connectcenter.bean.BoundDeviceInfo;
import com.vivo.obvezo.connectcenter.bean.DeviceInfo;

import java.util.List;
import java.util.Map;

/**
 * The connect-center device-state hub the settings screens use: the on/off state of the local
 * radios (by device type: 0 bluetooth, 2 wlan, 4 nfc, 16 nfc reader mode, 64 nfc tag, 8 mirror,
 * 32 screen; states 4 enabled, 2 disabled, 8 not supported) and the devices bound in the connect
 * center.
 */
public interface ConnectCenterDeviceState {
    interface DeviceStateListener {
        void onDeviceStateChanged(int deviceType, int deviceState);
    }

    interface CenterBoundDeviceListener {
        void onBoundDeviceChanged(BoundDeviceInfo boundDeviceInfo);

        void onBoundDeviceSortChanged(List<BoundDeviceInfo> boundDeviceInfos);

        void onDeviceStateChanged(String connDeviceId, DeviceInfo deviceInfo);
    }

    interface BoundResultCallback {
        void onResult(boolean success);
    }

    interface SortResultCallback {
        void onSortResult(boolean success);
    }

    void init();

    void release();

    void registerReceivers();

    void unregisterReceivers();

    int getDeviceState(int deviceType);

    Map<Integer, Integer> getDeviceStates();

    void addDeviceStateListener(DeviceStateListener deviceStateListener);

    void removeDeviceStateListener(DeviceStateListener deviceStateListener);

    void addCenterBoundDeviceListener(CenterBoundDeviceListener centerDeviceListener);

    void removeCenterBoundDeviceListener(CenterBoundDeviceListener centerDeviceListener);

    List<BoundDeviceInfo> getCenterBoundDevices();

    void checkAndBindDevice(BoundDeviceInfo deviceInfo, BoundResultCallback callback);

    void tryUnbindDevice(BoundDeviceInfo boundDeviceInfo, BoundResultCallback callback);

    void getDeviceMac(BoundDeviceInfo boundDeviceInfo, CallbackHelper.ResultCallback<String> callback);

    void onDeviceOrderChange(List<String> deviceIds, SortResultCallback callback);
}
