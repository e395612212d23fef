/*
 * Holds this device's identity and the shared registry of peers, and writes TLV-framed messages to
 * authenticated peers' sockets. deviceId is a shortened SHA-256 hex of random input; vivoidhash is
 * the SHA-256 of the account openid, or of a random UUID when none is available, so only devices
 * on the same account share it. Two concurrent maps hold peers in the connecting and authenticated
 * states, and putAuthed and removeAuthed report changes to ConnectManagerUtil's online listener.
 * Outgoing messages are built by getSelfMsg and framed with TLVUtils.codeTagBytes.
 */
package com.vivo.handoff.linksocket;

import android.text.TextUtils;

import app.log.LogHelper;
import device.props.SystemProps;

import com.evmerel.account.base.BBKAccountManager;
import com.vivo.handoff.HandoffApplication;
import com.vivo.handoff.linksocket.tcpudp.TLVUtils;
import com.vivo.handoff.service.aidl.HandoffMsg;
import com.vivo.handoff.service.aidl.MsgBeanBytes;
import com.vivo.handoff.util.ParcelUtil;

import java.io.OutputStream;
import java.net.Socket;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceManager {
    private static final String TAG = "DeviceManager";
    /**
     * Static initializers run in textual order, so this value is computed before the static block
     * below cuts it down.
     */
    public static String deviceId = "dev_" + Util.getSHA256("mydd" + Util.getRandomInt());
    public static final int deviceType = SystemProps.isPad ? 0x01 : 0x00; //0x00手机，0x01 平板
    /**
     * Sent to peers inside ClientIPInfo by GsonUtil.clientToBytes.
     */
    public static int randomInt = Util.getRandomInt();
    public static String vivoidhash = "";

    /**
     * Key and value are the same id; the map serves as a concurrent set of peers with a connection
     * in progress.
     */
    public static Map<String, String> deviceConnectingMap = new ConcurrentHashMap<>();
    /**
     * One socket per authenticated peer, used by the send methods below to write frames.
     */
    public static Map<String, Socket> deviceAuthedMap = new ConcurrentHashMap<>();


    static {
        // 同一帐号的设备才算同一用户；未登录时取随机值，谁也对不上
        String openId = HandoffApplication.getInstance() == null ? null
                : BBKAccountManager.getInstance(HandoffApplication.getInstance()).getOpenid();
        // An empty openid is treated like a missing one and hashed from a fresh random UUID.
        vivoidhash = Util.getSHA256(TextUtils.isEmpty(openId) ? UUID.randomUUID().toString() : openId);
        // Keeps 8 characters: "dev_" plus the first 4 hex digits of the hash, e.g. "dev_" +
        // "a1b2c3..." becomes "dev_a1b2", so there are 16^4 = 65536 possible ids.
        deviceId = deviceId.substring(0, 8);
    }

    public static String fliterDeviceId = null;
    public static String fliterDeviceId2 = null;
    public static String fliterDeviceId3 = null;
    public static boolean notFliterAll = false;

    public static synchronized boolean isConnecting(String deviceid) {
        return deviceConnectingMap.containsKey(deviceid);
    }

    public static synchronized boolean isAuthed(String deviceid) {
        return deviceAuthedMap.containsKey(deviceid);
    }

    public static synchronized void putAuthed(String deviceid, Socket socket) {
        LogHelper.debug(TAG, "---认证成功:" + deviceid);
        deviceAuthedMap.put(deviceid, socket);
        if (ConnectManagerUtil.deviceOnlineListener != null) {
            ConnectManagerUtil.deviceOnlineListener.onDeviceOnline(deviceid, true);
        }
    }

    public static synchronized void removeAuthed(String deviceid) {
        LogHelper.debug(TAG, "---认证退出--:" + deviceid);
        deviceAuthedMap.remove(deviceid);
        if (ConnectManagerUtil.deviceOnlineListener != null) {
            ConnectManagerUtil.deviceOnlineListener.onDeviceOnline(deviceid, false);
        }
    }

    /**
     * Not synchronized like the other accessors; it relies on ConcurrentHashMap alone for the
     * removal.
     */
    public static void removeConnecting(String deviceid) {
        deviceConnectingMap.remove(deviceid);
    }

    public static synchronized void putConnecting(String deviceid) {
        deviceConnectingMap.put(deviceid, deviceid);
    }

    /**
     * The class lock covers only starting the thread; packing and writing run on a new thread per
     * call, and the write then takes the class lock again in sendMsg(byte[], int), so two calls
     * are not ordered relative to each other.
     */
    public static synchronized void sendMsg(final int msgType, final String msgStr,final String  APPID,final HandoffMsg handoffMsg) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] retbytes = getSelfMsg(msgType,msgStr,APPID,handoffMsg);

                if (retbytes != null) {
                    sendMsg(retbytes, msgType);
                }
            }
        }).start();
    }


    /**
     * As with sendMsg, the lock and unlock logs bracket only the thread start, not the actual
     * send, which happens later on the new thread.
     */
    public static synchronized void sendSingleMsg(final int msgType, final String msgStr,final String  APPID,final String deviceid,final HandoffMsg handoffMsg) {
        LogHelper.debug("hos2", "sendSingleMsg锁定");
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] retbytes = getSelfMsg(msgType,msgStr,APPID,handoffMsg);
                if (retbytes != null) {
                    sendSingleMsg(deviceid, retbytes, msgType);
                }
            }
        }).start();
        LogHelper.debug("hos2", "sendSingleMsg解锁");
    }

    /**
     * An unknown device id or a closed socket is a silent no-op, and write errors are logged, not
     * thrown. Holding the class lock serializes writes across all peers.
     */
    public static synchronized void sendSingleMsg(String deviceid, byte[] msg, int msgType) {
        LogHelper.debug("hos2", "sendSingleMsg(String deviceid锁定");
        Socket socket = deviceAuthedMap.get(deviceid);
        if (socket == null) return;
        try {
            if (!socket.isClosed()) {
                OutputStream os = socket.getOutputStream();
                os.write(TLVUtils.codeTagBytes(msgType, msg));
                os.flush();
            }
        } catch (Exception e) {
            LogHelper.debug(TAG, "sendMsg exception", e);
        }
        LogHelper.debug("hos2", "sendSingleMsg(String deviceid解锁");
    }


    /**
     * Writes the same frame to each authenticated peer; a failure on one socket is logged and the
     * loop continues with the rest.
     */
    public static synchronized void sendMsg(byte[] msg, int msgType) {
        Iterator<String> keys = deviceAuthedMap.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            Socket socket = deviceAuthedMap.get(key);
            try {
                if (!socket.isClosed()) {
                    OutputStream os = socket.getOutputStream();
                    os.write(TLVUtils.codeTagBytes(msgType, msg));
                    os.flush();
                }
            } catch (Exception e) {
                LogHelper.debug(TAG, "sendMsg exception", e);
            }
        }
    }

    /**
     * Writes to the given socket whether or not it is registered or closed; a failed write is only
     * logged.
     */
    public static synchronized void sendMsg(Socket socket, byte[] msg, int msgType) {
        try {
            OutputStream os = socket.getOutputStream();
            os.write(TLVUtils.codeTagBytes(msgType, msg));
            os.flush();
        } catch (Exception e) {
            LogHelper.debug(TAG, "sendMsg exception", e);
        }
    }

    //组装消息
    public static byte[] getSelfMsg(int msgType, String msgStr, String appId, HandoffMsg handoffMsg) {
        MsgBeanBytes beanBytes = new MsgBeanBytes(msgType, DeviceManager.deviceId, appId, msgStr, handoffMsg);
        return ParcelUtil.pack(beanBytes);
    }

}
