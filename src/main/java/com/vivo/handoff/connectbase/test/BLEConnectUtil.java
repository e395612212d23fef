/*
 * Test harness singleton that drives BLE handoff through BleManager. It starts and stops scanning
 * and advertising, sends raw bytes to a connected device, and disconnects one. Every received
 * broadcast with a non-empty device id is accepted with the shared connection callback. On
 * connect, that callback attaches the read callback to the device's IO control and records the
 * device as authed in BLEDeviceManager; on failure or disconnect it clears the device again.
 * Incoming bytes are decoded as a TLV section whose value is an unpacked message bean, which is
 * then passed to ConnectManagerUtil. Toasts show each step.
 */
package com.vivo.handoff.connectbase.test;

import android.content.Context;
import android.text.TextUtils;

import app.log.LogHelper;

import com.vivo.handoff.activityshowutil.ServiceInfoUtil;
import com.vivo.handoff.connectbase.connect.BleManager;
import com.vivo.handoff.connectbase.connect.device.ConnectBaseBroadcast;
import com.vivo.handoff.connectbase.connect.device.ConnectBaseDeviceControl;
import com.vivo.handoff.connectbase.connect.device.ConnectBaseDeviceManager;
import com.vivo.handoff.connectbase.connect.device.ble.IBleConnect;
import com.vivo.handoff.connectbase.connect.device.ble.entity.HandOffConnectInfo;
import com.vivo.handoff.connectbase.connect.device.ble.entity.RequestHandOffParams;
import com.vivo.handoff.connectbase.connect.device.io.IBleIoControl;
import com.vivo.handoff.linksocket.ConnectManagerUtil;
import com.vivo.handoff.linksocket.tcpudp.TLVUtils;
import com.vivo.handoff.service.BluetoothListenerReceiver;
import com.vivo.handoff.service.aidl.MsgBeanBytes;
import com.vivo.handoff.util.ParcelUtil;

/**
 *
 * 实现两端通讯业务逻辑和接口类
 */

public class BLEConnectUtil {

    /**
     * volatile is needed for the double-checked locking in getInstance.
     */
    private static volatile BLEConnectUtil sBLEConnectUtil;

    private static final String TAG = "BLEConnectUtil";

    private BLEConnectUtil() {
    }

    public static BLEConnectUtil getInstance() {
        if (sBLEConnectUtil == null) {
            synchronized (BLEConnectUtil.class) {
                if (sBLEConnectUtil == null) {
                    sBLEConnectUtil = new BLEConnectUtil();
                }
            }
        }
        return sBLEConnectUtil;
    }

    /**
     * 蓝牙初始化
     *
     * @param context
     * @return void
     */
    public void bleInit(Context context) {
        // The same initialisation DefaultScanResultListener performs in its constructor.
        BleManager.init(context);
    }


    /**
     * 扫描
     *
     * @return void
     */
    public void requestScan() {
        LogHelper.debug(TAG, "requestScan----->");
        ServiceInfoUtil.toastMessage("正在开始扫描");
        // Scanning here means listening for peers' BLE broadcasts, each of which arrives at
        // mBleBroadcastListener.
        BleManager.getInstance().registerBleBroadcastListener(mBleBroadcastListener);
    }

    /**
     * 取消扫描
     *
     * @return void
     */
    public void stopScan() {
        LogHelper.debug(TAG, "stopScan----->");
        ServiceInfoUtil.toastMessage("取消扫描");
        // Unregistering uses the same listener field that requestScan registered.
        BleManager.getInstance().unregisterBleBroadcastListener(mBleBroadcastListener);
    }


    /**
     * 发送线程的消息
     *
     * @param deviceID
     * @param msgBytes
     * @return void
     */
    public void sendBleMsg(String deviceID, byte[] msgBytes) {
        // Only devices the manager reports as connected are found. An unknown or disconnected id
        // results in nothing being sent, logged or shown.
        ConnectBaseDeviceControl connectedDevice = ConnectBaseDeviceManager.getInstance()
                .getConnectedBleDevice(deviceID);
        if (connectedDevice != null) {
            connectedDevice.getBleIoControl().writeBytes(msgBytes, deviceID, null);
            ServiceInfoUtil.toastMessage2("已发送消息" + deviceID + "--" + msgBytes.length);
            LogHelper.debug(TAG, "sendBleMsg BLE send Bluetooth Messages ==> dd:"
                    + deviceID + "-- bytes.length:" + msgBytes.length);
        }
    }

    public void disConnectBLE(String deviceID) {
        LogHelper.debug(TAG, "disConnectBLE----->" + ":" + deviceID);
        ConnectBaseDeviceControl connectedDevice = ConnectBaseDeviceManager.getInstance()
                .getConnectedBleDevice(deviceID);
        if (connectedDevice != null) {
            // Does nothing for a device that is not connected. The authed and connecting maps are
            // cleared later, from onDisconnected.
            connectedDevice.disconnectBle();
        }
    }

    /**
     * 读数据的回调接口
     *
     */
    IBleIoControl.ReadCallBack mReadCallBack = new IBleIoControl.ReadCallBack() {
        @Override
        public void onReadBytes(byte[] bytes, String deviceID, String avtivityId, long payloadId) {
            LogHelper.debug(TAG, "ReadCallBack onReadBytes byte[]:" + bytes + " dd:" + deviceID
                    + " appId:" + avtivityId + "  payloadId:" + payloadId);
            try {
                byte[] header = bytes;
                // The frame is expected to match what BLEDeviceManager builds with
                // TLVUtils.codeTagBytes. The value bytes are a MsgBeanBytes packed by
                // ParcelUtil.pack.
                TLVUtils.TLVSection section = TLVUtils.getTVLSection(header);
                MsgBeanBytes msgBeanBytes = ParcelUtil.unpackMsg(section.valueBytes);
                // The unpacked fields are handed on as they are; this callback does no routing by
                // appId.
                ConnectManagerUtil.onMsgReceive(msgBeanBytes.appid, msgBeanBytes.deviceid,
                        msgBeanBytes.msgType, msgBeanBytes.message, msgBeanBytes.handoffMsg);

                // The time modulo 10000 keeps only the last four digits of the milliseconds; for
                // example, 123456789 gives 6789.
                String msg = "time:" + System.currentTimeMillis() % 10000 + " receive deviceId"
                        + msgBeanBytes.deviceid + " byte length:" + section.length;
                LogHelper.debug(TAG, "ReadCallBack onReadBytes :" + msg);
                ServiceInfoUtil.toastMessage2("收到" + msgBeanBytes.deviceid + "的"
                        + section.length + " 字节");
            } catch (Exception e) {
                // Any decoding or delivery failure is only logged, and the frame is dropped.
                LogHelper.debug(TAG, "requestBrocast exception", e);
            }
        }
    };

    /**
     * 应该是无用的一段代码
     *
     * @param bytes
     * @return void
     */
    static long lastMill = 0;
    static int total = 0;
    static int onFoundCount = 0;

    /**
     * Adds each payload size to total and logs it once more than a second has passed since the
     * last log, then resets. Example: with lastMill at 5000, 200 bytes at 5600 gives no log; 300
     * more at 6100 logs 500 and resets total to 0.
     */
    private void bleSpeedTest(byte[] bytes) {

        long cularent = System.currentTimeMillis();
        ServiceInfoUtil.toastMessage2(String.format("  收到:%s字节", bytes.length));

        total = total + bytes.length;
        if (cularent - lastMill > 1000) {
            LogHelper.debug(TAG, "bleSpeedTest read speed:" + total + "byte/s");
            lastMill = cularent;
            total = 0;
        }

    }

    /**
     * BLE广播中间方API回调接口
     *
     */
    BleManager.BleBroadcastListener mBleBroadcastListener = new BleManager.BleBroadcastListener() {

        @Override
        public void onReceiverBleBroadcast(ConnectBaseBroadcast connectBaseBroadcast) {
            // The id comes from the broadcast's device. Broadcasts with an empty id are ignored.
            String deviceId = connectBaseBroadcast.getConnectBaseDevice().getConnectedDeviceId();
            if (!TextUtils.isEmpty(deviceId) && filterDevice(deviceId)) {
                // Accepting uses mConnectBLECallBack, so connections to scanned peers report to
                // the same callback as connections from advertising.
                connectBaseBroadcast.accept(mConnectBLECallBack);

            }

        }

    };

    /**
     * Returns true for every id, so only the empty-id check filters broadcasts.
     */
    private boolean filterDevice(String deviceId) {

        return true;
    }

    /**
     * 开启广播
     *
     * @return void
     */
    public void requestBrocast() {
        LogHelper.debug(TAG, "requestHandOff----->");
        ServiceInfoUtil.toastMessage("正在开始广播");
        // Every advertisement uses the same fixed parameters.
        RequestHandOffParams handOff = new RequestHandOffParams();
        handOff.setActivityId(100);
        handOff.setAppId(1001);
        handOff.setDeviceType(0);
        handOff.setVersion(1);
        handOff.setType(1);
        // Peers that connect in answer to the advertisement report through mConnectBLECallBack.
        BleManager.getInstance().startBleBroadcast(handOff, mConnectBLECallBack);
    }

    /**
     * 停止广播
     *
     * @return void
     */
    public void stopBrocast() {
        LogHelper.debug(TAG, "stopBrocast----->");
        ServiceInfoUtil.toastMessage("停止广播");
        BleManager.getInstance().cancelBleBroadcast();
    }


    /**
     * Ble连接结果的回调监听
     *
     */
    IBleConnect.ConnectBleCallBack mConnectBLECallBack = new IBleConnect.ConnectBleCallBack() {
        @Override
        public void onConnected(HandOffConnectInfo bleConnectInfo, boolean incomingConnection) {
            LogHelper.debug(TAG, "ConnectBLECallBack onConnected bleConnectInfo:%s incomingConnection: "
                    + bleConnectInfo + incomingConnection);
            ServiceInfoUtil.toastMessage("蓝牙连接成功，可以发送数据");
            if (bleConnectInfo != null) {
                ConnectBaseDeviceControl mConnectBaseDevice = ConnectBaseDeviceManager.getInstance()
                        .getConnectedBleDevice(bleConnectInfo.getDeviceId());
                LogHelper.debug(TAG, String.format(" ConnectBLECallBack onConnected mConnectBaseDevice: %s",
                        mConnectBaseDevice));
                if (mConnectBaseDevice != null && mConnectBaseDevice.getBleIoControl() != null) {
                    LogHelper.debug(TAG, String.format(" ConnectBLECallBack onConnected mReadCallBack: %s",
                            mReadCallBack));
                    mConnectBaseDevice.getBleIoControl().addReadCallBack(mReadCallBack);

                    // From this point, BLEDeviceManager sends reach this device, and the online
                    // listener has been told it is online.
                    BLEDeviceManager.putAuthed(mConnectBaseDevice.getConnectedDeviceId());

                }
            }

        }

        @Override
        public void onConnectedFailed(HandOffConnectInfo bleConnectInfo) {
            LogHelper.debug(TAG, "ConnectBLECallBack onConnectedFailed bleConnectInfo:%s" + bleConnectInfo);
            // Only the connecting entry is removed here; an authed entry stays until
            // onDisconnected.
            BLEDeviceManager.removeConnecting(bleConnectInfo.getDeviceId());

            // Status 10004 takes the advertising-failed branch and sets the receiver flag
            // needStartAdvertiseAtBtOn. Every other status is shown as a connection failure.
            if (bleConnectInfo.getConnectStatusCode() == 10004) {
                ServiceInfoUtil.toastMessage("蓝牙广播启动失败");
                BluetoothListenerReceiver.needStartAdvertiseAtBtOn = true;
            } else {
                ServiceInfoUtil.toastMessage("蓝牙连接失败");
            }
        }

        @Override
        public void onDisconnected(HandOffConnectInfo bleConnectInfo) {
            LogHelper.debug(TAG, "ConnectBLECallBack onDisconnected  bleConnectInfo:" + bleConnectInfo);
            // Both entries are removed, so later sends skip this device and the online listener is
            // told it is offline.
            BLEDeviceManager.removeConnecting(bleConnectInfo.getDeviceId());
            BLEDeviceManager.removeAuthed(bleConnectInfo.getDeviceId());
        }
    };
}
