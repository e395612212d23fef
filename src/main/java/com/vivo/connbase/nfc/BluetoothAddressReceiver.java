/*
 * Handles a broadcast carrying a Bluetooth MAC address, on phones only. It checks the action,
 * reads the address extra and logs it masked. A well-formed address is then passed to the scene
 * sync manager's onTagTouched.
 */
package com.vivo.connbase.nfc;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.obvezo.ConnLog;

import com.vivo.obvezo.util.AddressMasker;
import com.vivo.connbase.wifi.utils.PhoneUtils;

/**
 * BluetoothAddressReceiver：蓝牙地址广播接收器。
 *
 * <p>接收携带蓝牙地址的广播，并将地址交给 SceneSyncManager 的 onTagTouched 进行处理。</p>
 *
 * <h3>职责</h3>
 * <ul>
 *   <li>接收 BTMACRECEIVER 蓝牙地址广播</li>
 *   <li>调用 SceneSyncManager.onTagTouched 回调</li>
 *   <li>仅在手机侧生效，平板侧会忽略该广播</li>
 * </ul>
 */
public class BluetoothAddressReceiver extends BroadcastReceiver {
    private static final String TAG = "BluetoothAddressReceiver";

    /**
     * 蓝牙地址 Extra 的key。
     */
    private static final String EXTRA_BLUETOOTH_MAC = "extra_bluetooth_mac";

    /**
     * 蓝牙地址广播的 action
     */
    private static final String ACTION_BTMAC_RECEIVE = "com.vivo.connbase.nfc.BTMACRECEIVER";

    /**
     * 接收蓝牙地址广播，将地址交给场景同步管理器处理。
     *
     * @param context 上下文
     * @param intent  广播消息
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Tablets return here before the action is read, so on them no address from this broadcast
        // reaches the manager.
        if (PhoneUtils.isVivoPad()) {
            ConnLog.error(TAG, "onReceive: only the mobile phone needs to receive this broadcast.");
            return;
        }
        String action = intent.getAction();
        if (ACTION_BTMAC_RECEIVE.equals(action)) {
            // A missing extra gives null here, and the address is logged only in masked form.
            String mac = intent.getStringExtra(EXTRA_BLUETOOTH_MAC);
            ConnLog.error(TAG, "onReceive: " + AddressMasker.maskMacAddress(mac));
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

            // Only a well-formed address string, such as six colon-separated uppercase hex pairs,
            // passes this check; anything else, null included, is logged and dropped.
            boolean isSucc = BluetoothAdapter.checkBluetoothAddress(mac);
            if (!isSucc) {
                ConnLog.error(TAG, "onReceive: the address is invalid");
                return;
            }
            SceneSyncManager.getInstance().onTagTouched(mac);
        }
    }
}
