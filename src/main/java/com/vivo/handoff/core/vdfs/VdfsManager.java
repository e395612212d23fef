package com.vivo.handoff.core.vdfs;

import androidx.annotation.NonNull;

import com.vivo.cowork.servicemanager.BindDevice;
import com.vivo.obvezo.connectcenter.bean.ScanDevice;

import java.util.List;

/**
 * The cross-device service (VDFS) as the settings screens see it: the bound devices, the
 * services each offers, and listeners told when they change or the service goes. The connect
 * center scans for devices (TVs) through it.
 */
public interface VdfsManager {
    interface DeviceListener {
        void onBindDevicesChanged(@NonNull List<BindDevice> bindDevices);
    }

    interface StateListener {
        /** Asked before the service is stopped: whether no screen needs it now. */
        boolean canKillVdfs();

        void onVdfsDisconnected();
    }

    interface ScanListener {
        void onScanDevices(@NonNull List<ScanDevice> scanDevices);
    }

    List<BindDevice> getBindDevices();

    /** The service keys (vdfs_net_share, vdfs_tel_share, vdfs_mms_share, ...) the device offers. */
    List<String> getDeviceServices(BindDevice device);

    void addDeviceListener(DeviceListener listener);

    void removeDeviceListener(DeviceListener listener);

    void addStateListener(StateListener listener);

    void removeStateListener(StateListener listener);

    /** The devices the scan finds are reported to the listener until stopScan. */
    void startScan(ScanListener listener);

    void stopScan(ScanListener listener);
}
