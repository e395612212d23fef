/*
 * Static registry of BLE peers in two concurrent maps, one for connecting devices and one for
 * authed devices, where each value equals its key. To send a message, the code packs a
 * MsgBeanBytes with ParcelUtil, checks it against a 3000-byte cap, wraps it in a TLV frame tagged
 * with the appId, and writes it through BLEConnectUtil.sendBleMsg. The write goes either to every
 * authed device or to one of them. putAuthed and removeAuthed also notify ConnectManagerUtil's
 * online listener. Most methods synchronise on the class.
 */
package com.vivo.handoff.connectbase.test;

import app.log.LogHelper;

import com.vivo.handoff.linksocket.ConnectManagerUtil;
import com.vivo.handoff.linksocket.DeviceManager;
import com.vivo.handoff.linksocket.Util;
import com.vivo.handoff.linksocket.tcpudp.TLVUtils;
import com.vivo.handoff.service.aidl.HandoffMsg;
import com.vivo.handoff.service.aidl.MsgBeanBytes;
import com.vivo.handoff.util.ParcelUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 查看DeviceManager
 */

public class BLEDeviceManager {

    private static final String TAG = "BLEDeviceManager";
    /**
     * "dev_" followed by the first four characters of the hash, eight characters in total.
     * Messages built by getSelfMsg carry DeviceManager.deviceId rather than this field.
     */
    public static String deviceId = ("dev_" + Util.getSHA256("mydd" + Util.getRandomInt())).substring(0, 8);

    // 正在连接的设备列表
    public static Map<String, String> deviceConnectingMap = new ConcurrentHashMap<>();

    // 已接入的设备列表
    public static Map<String, String> deviceAuthedMap = new ConcurrentHashMap<>();

    /**
     * The limit applies to the packed message before TLV framing, so the frame actually written is
     * somewhat larger.
     */
    private static final int BLE_MSG_MAX_LENGTH = 3000;

    /**
     * 发送到网络层消息，组装通信的消息体
     *
     * @param appId
     * @param msgType
     * @param msg
     * @param handoffMsgList
     * @return byte[]
     */
    public static byte[] getSelfMsg(int appId, String msgType, String msg, HandoffMsg handoffMsgList) {
        // The packed bytes are what the read callback in BLEConnectUtil unpacks after TLV
        // decoding.
        MsgBeanBytes msgBean = new MsgBeanBytes(appId, DeviceManager.deviceId, msg, msgType, handoffMsgList);
        return ParcelUtil.pack(msgBean);
    }

    public synchronized static boolean isAuthed(String deviceId) {
        return deviceAuthedMap.containsKey(deviceId);
    }

    public synchronized static boolean isConnecting(String deviceId) {
        return deviceConnectingMap.containsKey(deviceId);
    }

    /**
     * The put happens before the listener call, so the listener already sees the device as authed.
     */
    public synchronized static void putAuthed(String id) {
        LogHelper.debug(TAG, "---authentication success dd:" + id);
        deviceAuthedMap.put(id, id);

        if (ConnectManagerUtil.deviceOnlineListener != null) {
            ConnectManagerUtil.deviceOnlineListener.onDeviceOnline(id, true);
        }
    }

    public synchronized static void putConnecting(String id) {
        deviceConnectingMap.put(id, id);
    }

    /**
     * The entry is removed before the listener is told the device is offline.
     */
    public synchronized static void removeAuthed(String id) {
        LogHelper.debug(TAG, "---authentication failure dd:" + id);
        deviceAuthedMap.remove(id);

        if (ConnectManagerUtil.deviceOnlineListener != null) {
            ConnectManagerUtil.deviceOnlineListener.onDeviceOnline(id, false);
        }

    }

    /**
     * Not synchronised; it relies on the concurrent map alone.
     */
    public static void removeConnecting(String id) {
        deviceConnectingMap.remove(id);
    }


    /**
     * Returns 0 once the message is handed to the broadcast, even if no device is authed or a
     * write fails. Returns -4 if the packed message is too large, and -100 if packing returned
     * null. Example: 3000 bytes is sent, 3001 gives -4.
     */
    public synchronized static int sendMsg(int appId, String msgType, String msg, HandoffMsg handoffMsg) {
        int result = 0;

        byte[] byteMsg = getSelfMsg(appId, msgType, msg, handoffMsg);

        if (byteMsg != null) {
            if (byteMsg.length <= BLE_MSG_MAX_LENGTH) {
                sendMsg(byteMsg, appId);
            } else {
                result = -4;
                LogHelper.debug(TAG, "sendMsg error, byteMsg.length:" + byteMsg.length);
            }
        } else {
            result = -100;
            LogHelper.debug(TAG, "sendMsg error, byteMsg == null");
        }

        return result;
    }

    /**
     * Also returns 0 when deviceId is not authed, because the byte overload returns silently in
     * that case.
     */
    public synchronized static int sendSingleMsg(int appId, String msgType, String msg, String deviceId, HandoffMsg handoffMsg) {
        int result = 0;

        byte[] byteListMsg = getSelfMsg(appId, msgType, msg, handoffMsg);

        if (byteListMsg != null) {
            if (byteListMsg.length <= BLE_MSG_MAX_LENGTH) {
                sendSingleMsg(deviceId, byteListMsg, appId);
            } else {
                result = -4;
                LogHelper.debug(TAG, "sendSingleMsg error, byteListMsg.length:" + byteListMsg.length);
            }
        } else {
            result = -100;
            LogHelper.debug(TAG, "sendSingleMsg error, byteListMsg == null");
        }

        return result;
    }

    /**
     * Sends to the given id without checking the authed map. sendBleMsg does nothing if the device
     * is not connected.
     */
    public synchronized static void sendMsg(String deviceId, byte[] msg, int appId) {
        try {
            byte[] bytes = TLVUtils.codeTagBytes(appId, msg);
            BLEConnectUtil.getInstance().sendBleMsg(deviceId, bytes);
        } catch (Exception e) {
            LogHelper.debug(TAG, "sendMsg exception", e);
        }
    }


    /**
     * 通信部分群发消息
     *
     * @param msg
     * @param appId
     * @return void
     */
    public synchronized static void sendMsg(byte[] msg, int appId) {
        // Each authed device gets its own TLV encoding. An exception for one device is logged and
        // the loop continues with the rest.
        for (String key : deviceAuthedMap.keySet()) {
            String device = deviceAuthedMap.get(key);
            try {
                byte[] bytes = TLVUtils.codeTagBytes(appId, msg);
                BLEConnectUtil.getInstance().sendBleMsg(device, bytes);
            } catch (Exception e) {
                LogHelper.debug(TAG, "sendMsg exception", e);
            }
        }
    }

    /**
     * 给指定的设备发送消息
     *
     * @param msg
     * @param appId
     * @param deviceId
     * @return void
     */
    public synchronized static void sendSingleMsg(String deviceId, byte[] msg, int appId) {
        // The value equals the key, so a hit gives back the id itself. null means the device is
        // not authed, and nothing is sent.
        String dd = deviceAuthedMap.get(deviceId);
        if (null == dd) {
            return;
        }

        try {
            byte[] bytes = TLVUtils.codeTagBytes(appId, msg);
            BLEConnectUtil.getInstance().sendBleMsg(dd, bytes);
        } catch (Exception e) {
            LogHelper.debug(TAG, "sendMsg exception", e);
        }
    }

}
