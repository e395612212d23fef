/*
 * Handles link-loss broadcasts by emptying ConnDeviceManager through disconnectAll. Wi-Fi counts
 * as lost only when it reaches DISABLED, Bluetooth only at STATE_OFF, and USB on any detach. Other
 * actions and intermediate states such as disabling or turning off change nothing.
 */
package com.vivo.obvezo.connectcenter.device;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.net.wifi.WifiManager;

import com.vivo.obvezo.connectcenter.ConnectCenterManager;

/**
 * Drops the connect center's device connections when Wi-Fi or Bluetooth is turned off or a USB
 * device is detached.
 */
public class DeviceDisconnectReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        boolean lost = false;
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            // A missing extra defaults to -1, which never equals the disabled state, so it is not
            // treated as a loss.
            lost = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1) == WifiManager.WIFI_STATE_DISABLED;
        } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            lost = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF;
        } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
            lost = true;
        }
        ConnDeviceManager manager = ConnectCenterManager.getInstance().getConnDeviceManager();
        // Before ConnectCenterManager has a ConnDeviceManager, the broadcast is ignored.
        if (lost && manager != null) {
            manager.disconnectAll();
        }
    }
}
