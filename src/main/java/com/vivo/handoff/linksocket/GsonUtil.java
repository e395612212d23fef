/*
 * A shared Gson instance plus conversions between the link layer's beans and JSON strings or
 * bytes. Byte conversions use new String(byte[]) and getBytes() with the platform default charset,
 * so both ends must use the same one. clientToBytes assembles this device's own announcement from
 * DeviceManager's identity fields and the TCP server port, the form that
 * ConnectManagerUtil.connectDevice parses on the receiving side.
 */
package com.vivo.handoff.linksocket;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vivo.handoff.linksocket.Bean.ClientIPInfo;
import com.vivo.handoff.linksocket.Bean.MessageBean;
import com.vivo.handoff.linksocket.tcpudp.TCPServerSocketAcceptUtil;
import com.vivo.handoff.service.aidl.HandoffApp;
import com.vivo.handoff.service.aidl.HandoffDevice;

import java.util.HashMap;
import java.util.List;

public class GsonUtil {
    public static Gson gson = new Gson();

    public static byte[] messageBeanToBytes(MessageBean messageBean) {
        return gson.toJson(messageBean).getBytes();
    }

    public static MessageBean bytesToMessageBean(byte[] msgBytes) {
        String json = new String(msgBytes);
        return gson.fromJson(json, MessageBean.class);
    }

    public static ClientIPInfo bytesToClient(byte[] msgBytes) {
        String json = new String(msgBytes);
        return gson.fromJson(json, ClientIPInfo.class);
    }

    public static byte[] clientToBytes() {
        ClientIPInfo clientIPInfo = new ClientIPInfo(DeviceManager.deviceId,
                TCPServerSocketAcceptUtil.tcpServerPort,
                DeviceManager.vivoidhash,
                DeviceManager.randomInt);
        return gson.toJson(clientIPInfo).getBytes();
    }

    public static String deviceListToString(List<HandoffDevice> deviceslist) {
        return gson.toJson(deviceslist);
    }

    public static String appListToString(List<HandoffApp> applist) {
        return gson.toJson(applist);
    }

    public static String AppListToString(List<HandoffApp> applist) {
        return gson.toJson(applist);
    }

    /**
     * The anonymous TypeToken subclass keeps the full List<HandoffApp> type, which erasure would
     * otherwise lose, so Gson builds HandoffApp elements.
     */
    public static List<HandoffApp> strToHandoffAppList(String json) {
        return gson.fromJson(json, new TypeToken<List<HandoffApp>>() {
        }.getType());
    }

    /**
     * Same TypeToken approach for a flat string-to-string map; appDockMessage below serializes the
     * same shape back.
     */
    public static HashMap<String, String> acceptDockMessage(String json) {
        return gson.fromJson(json, new TypeToken<HashMap<String, String>>() {
        }.getType());
    }

    public static String appDockMessage(HashMap<String, String> dockMessage) {
        return gson.toJson(dockMessage);
    }
}
