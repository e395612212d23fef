/*
 * Static facade between the connection layer and upper layers. Broadcast start and stop are
 * delegated to the BLE helpers, outgoing messages go to BLEDeviceManager, incoming TLV frames are
 * unpacked and handed to the registered receive listener, and LAN connection announcements are
 * filtered before a TCP connection is opened. Each listener is a single static slot: registering
 * replaces the previous listener, and events that arrive while a slot is null are dropped.
 */
package com.vivo.handoff.linksocket;

import app.log.LogHelper;

import com.vivo.handoff.activityshowutil.ServiceInfoUtil;
import com.vivo.handoff.connectbase.connect.BleManager;
import com.vivo.handoff.connectbase.test.BLEConnectUtil;
import com.vivo.handoff.connectbase.test.BLEDeviceManager;
import com.vivo.handoff.linksocket.Bean.ClientIPInfo;
import com.vivo.handoff.linksocket.tcpudp.TCPClientUtil;
import com.vivo.handoff.linksocket.tcpudp.TLVUtils;
import com.vivo.handoff.service.BluetoothListenerReceiver;
import com.vivo.handoff.service.aidl.HandoffMsg;
import com.vivo.handoff.service.aidl.MsgBeanBytes;
import com.vivo.handoff.util.ParcelUtil;

public class ConnectManagerUtil {
    private static final String TAG = "ConnectManagerUtil";

    public static final int CONNECT_LAN = 0, CONNECT_BLE = 1;
    public static final int UDP_PORT = 9861;
    /**
     * Fixed at CONNECT_BLE, the value of the two constants above that selects the BLE transport.
     */
    public static final int CONNECT_TYPE = CONNECT_BLE;

    public static onMsgRcvListener msgRcvListener;
    public static onDeviceOnlineListener deviceOnlineListener;

    public interface onMsgRcvListener {
        void onMsgReceive(String appId, String fromDevice, int msgType, String msg, HandoffMsg handoffMsg);
    }

    public interface onDeviceOnlineListener {
        void onDeviceOnline(String deviceID, boolean isAdd);
    }

    public static void startBrocast() {
        LogHelper.debug(TAG, "---startBrocast ----");
        BLEConnectUtil.getInstance().requestBrocast();
    }

    public static void stopBrocast() {
        LogHelper.debug(TAG, "---stopBrocast ----");
        ServiceInfoUtil.toastMessage("停止广播");
        BluetoothListenerReceiver.needStartAdvertiseAtBtOn = false;
        BleManager.getInstance().cancelBleBroadcast();
    }

    //客户端发送，发送tcp连接请求
    public static void connectDevice(byte[] msgBytes, String ip) {
        try {
            String json = new String(msgBytes);
            ClientIPInfo clientIPInfo = GsonUtil.gson.fromJson(json, ClientIPInfo.class);

            // Four checks: not already connecting, not already authenticated, not this device's
            // own echoed announcement, and an idhash equal to the local account hash; a device on
            // another account, or one without login whose hash is random, fails the last.
            if (!DeviceManager.isConnecting(clientIPInfo.deviceid) && !DeviceManager.isAuthed(clientIPInfo.deviceid)
                    && !DeviceManager.deviceId.equals(clientIPInfo.deviceid)
                    && clientIPInfo.idhash.equals(DeviceManager.vivoidhash)) {
                DeviceManager.putConnecting(clientIPInfo.deviceid);
                TCPClientUtil.connect(ip, clientIPInfo.ipPort, clientIPInfo.deviceid);
            }
        } catch (Exception e) {
            LogHelper.debug(TAG, "startUdpServer fromJson exception", e);
        }
    }

    //将消息传递到高层
    public static void onMsgReceive(String appId, String fromDevice, int msgType, String msg, HandoffMsg handoffMsg) {
        if (msgRcvListener != null) {
            msgRcvListener.onMsgReceive(appId, fromDevice, msgType, msg, handoffMsg);
        }
    }

    /**
     * Strips the TLV framing with getTVLSection, then ParcelUtil.unpackMsg rebuilds the
     * MsgBeanBytes whose fields are passed to the listener; any parse failure is caught and
     * logged.
     */
    public static void onMsgReceive(byte[] msg) {
        try {
            MsgBeanBytes bytes = ParcelUtil.unpackMsg(TLVUtils.getTVLSection(msg).valueBytes);
            if (msgRcvListener != null) {
                msgRcvListener.onMsgReceive(bytes.appid, bytes.deviceid, bytes.msgType, bytes.message, bytes.handoffMsg);
            }
        } catch (Exception e) {
            LogHelper.debug(TAG, "requestBrocast exception", e);
        }
    }

    /**
     * Returns whatever BLEDeviceManager returns.
     */
    public static int sendMsg(int msgType, String msg, String appid, HandoffMsg handoffMsg) {
        return BLEDeviceManager.sendMsg(msgType, msg, appid, handoffMsg);
    }

    public static int sendSingleMsg(int msgType, String msg, String appid, String deviceid, HandoffMsg handoffMsg) {
        return BLEDeviceManager.sendSingleMsg(msgType, msg, appid, deviceid, handoffMsg);
    }

    public static void registerMsgRcvCallback(onMsgRcvListener rcvListener) {
        msgRcvListener = rcvListener;
    }

    public static void registerDeviceOnline(onDeviceOnlineListener onlineListener) {
        deviceOnlineListener = onlineListener;
    }

}
