/*
 * Watches Bluetooth adapter state changes through one static receiver. When a one-shot flag is
 * set, it starts the broadcast in ConnectManagerUtil as soon as the adapter reports it is on.
 * Callers set needStartAdvertiseAtBtOn and register the receiver; the first STATE_ON clears the
 * flag, so later on-events only log.
 */
package com.vivo.handoff.service;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.log.LogHelper;

import com.vivo.handoff.linksocket.ConnectManagerUtil;

/**
 * 监听蓝牙开启事件
 */
public class BluetoothListenerReceiver extends BroadcastReceiver {

    /**
     * Set by other code and read in onReceive; volatile makes a write from another thread visible
     * there.
     */
    public static volatile boolean needStartAdvertiseAtBtOn = false;

    static BroadcastReceiver receiver = new BluetoothListenerReceiver();

    /**
     * This registers the shared receiver, so stoptListener can unregister it.
     */
    public static void startBleAdvertiseWhen(Context context) {
        // Unregistering first keeps the static receiver from being registered twice; if it is not
        // registered yet, the resulting exception is caught and logged inside stoptListener.
        stoptListener(context);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(receiver, intentFilter);
    }

    /**
     * Unlike startBleAdvertiseWhen, this registers without first removing an earlier registration.
     */
    public static void startListener(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(receiver, intentFilter);
    }

    public static void stoptListener(Context context) {
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            LogHelper.debug("hos", "stoptListener", e);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        switch (action) {
            case BluetoothAdapter.ACTION_STATE_CHANGED:
                // A missing extra reads as 0, which matches none of the adapter state constants
                // and lands in the default branch.
                switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)) {
                    case BluetoothAdapter.STATE_OFF:
                        LogHelper.debug("hos", "onReceive---------蓝牙已经关闭");
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        LogHelper.debug("hos", "onReceive---------蓝牙正在关闭中");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        LogHelper.debug("hos", "onReceive---------蓝牙已经打开" + " needStartAdvertiseAtBtOn:" + needStartAdvertiseAtBtOn);
                        if (needStartAdvertiseAtBtOn) {
                            // Clearing the flag before the call means the broadcast starts once
                            // for each time the flag is set.
                            needStartAdvertiseAtBtOn = false;
                            ConnectManagerUtil.startBrocast();
                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        LogHelper.debug("hos", "onReceive---------蓝牙正在打开中");
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;

        }
    }


}
