/*
 * Logs Bluetooth adapter, discovery, device-found, UUID and ACL connection broadcasts. Nothing
 * else is done with them. register(context, true/false) adds or removes the receiver on the
 * application context, and the registered flag turns a repeated call in the same state into a
 * no-op. onReceive only logs: each action it handles writes a debug line with its extras, and the
 * two ACL actions produce just the opening info line.
 */
package com.vivo.obvezo.ble;

import static android.bluetooth.BluetoothAdapter.ACTION_DISCOVERY_FINISHED;
import static android.bluetooth.BluetoothAdapter.ACTION_DISCOVERY_STARTED;
import static android.bluetooth.BluetoothAdapter.ACTION_SCAN_MODE_CHANGED;
import static android.bluetooth.BluetoothAdapter.ACTION_STATE_CHANGED;
import static android.bluetooth.BluetoothAdapter.EXTRA_SCAN_MODE;
import static android.bluetooth.BluetoothAdapter.EXTRA_STATE;
import static android.bluetooth.BluetoothDevice.ACTION_ACL_CONNECTED;
import static android.bluetooth.BluetoothDevice.ACTION_ACL_DISCONNECTED;
import static android.bluetooth.BluetoothDevice.ACTION_FOUND;
import static android.bluetooth.BluetoothDevice.ACTION_UUID;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;

import app.obvezo.ConnLog;

import java.util.Arrays;

public class BluetoothStateReceiver extends BroadcastReceiver {

  private final static String TAG = "BluetoothReceiver";

  /**
   * True only after a register or unregister call has succeeded; a failed call leaves it
   * unchanged, so a later call with the same argument is tried again instead of being ignored.
   */
  private boolean registered = false;

  /**
   * Eight actions are filtered. ACL_CONNECTED and ACL_DISCONNECTED have no branch in onReceive, so
   * they only reach the first log line.
   */
  private static IntentFilter createFilter() {
    IntentFilter filter = new IntentFilter();
    filter.addAction(ACTION_STATE_CHANGED);
    filter.addAction(ACTION_SCAN_MODE_CHANGED);
    filter.addAction(ACTION_DISCOVERY_STARTED);
    filter.addAction(ACTION_DISCOVERY_FINISHED);
    filter.addAction(ACTION_FOUND);
    filter.addAction(ACTION_UUID);
    filter.addAction(ACTION_ACL_CONNECTED);
    filter.addAction(ACTION_ACL_DISCONNECTED);
    return filter;
  }

  /**
   * Synchronized so two concurrent toggles cannot both pass the same-state check and register or
   * unregister twice.
   */
  public synchronized void register(Context context, boolean register) {
    ConnLog.info(TAG, "register: " + register);
    if (register == registered) {
      ConnLog.info(TAG, "Same state, ignore.");
      return;
    }
    try {
      // Both registering and unregistering go through the application context, so they hit the
      // same Context whichever Activity or Service calls in; unregistering from a Context the
      // receiver was not registered on would throw.
      Context appContext = context.getApplicationContext();
      if (register) {
        appContext.registerReceiver(this, createFilter());
      } else {
        appContext.unregisterReceiver(this);
      }
      registered = register;
    } catch (Exception e) {
      ConnLog.error(TAG, "Error when operating receiver. " + e.getMessage());
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    ConnLog.info(TAG, "onReceive: " + intent.getAction() + ", isInitial: " + isInitialStickyBroadcast());
    String action = intent.getAction();
    if (action == null) {
      return;
    }
    // The checks are separate ifs, but an action equals at most one constant, so at most one
    // branch runs per broadcast.
    if (ACTION_STATE_CHANGED.contentEquals(action)) {
      // -1 is logged when the intent carries no state extra; it matches no adapter state constant.
      int state = intent.getIntExtra(EXTRA_STATE, -1);
      ConnLog.debug(TAG, "onReceive: New state: " + state);
    }
    if (ACTION_SCAN_MODE_CHANGED.contentEquals(action)) {
      int mode = intent.getIntExtra(EXTRA_SCAN_MODE, -1);
      ConnLog.debug(TAG, "onReceive: New scan mode: " + mode);
    }
    if (ACTION_FOUND.contentEquals(action)) {
      BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
      ConnLog.debug(TAG, "onReceive: New Bluetooth device found: " + device.getName());
    }
    if (ACTION_DISCOVERY_STARTED.contentEquals(action)) {
      ConnLog.debug(TAG, "onReceive: Discovery started.");
    }
    if (ACTION_DISCOVERY_FINISHED.contentEquals(action)) {
      ConnLog.debug(TAG, "onReceive: Discovery finished.");
    }
    if (ACTION_UUID.contentEquals(action)) {
      ConnLog.debug(TAG, "onReceive: UUIDs received.");

      Parcelable[] uuidExtra = intent.getParcelableArrayExtra(BluetoothDevice.EXTRA_UUID);
      // Arrays.toString prints "null" when the intent has no UUID array.
      ConnLog.debug(TAG, "UUIDs: " + Arrays.toString(uuidExtra));
      BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
      // Logs the device's cached UUIDs next to the ones delivered in the intent, for comparison.
      ConnLog.debug(TAG, "UUIDs: " + Arrays.toString(device.getUuids()));
    }
  }
}
