/*
 * Announces this device on the local network. start opens a fresh DatagramSocket aimed at the
 * limited broadcast address and starts a thread. While isBrocast holds, that thread sends the
 * device id, TCP server port, id hash and random int as JSON to ConnectManagerUtil.UDP_PORT every
 * brocastTime ms. Nothing goes out until TCPServerSocketAcceptUtil has published a positive port.
 * stop clears the flag, interrupts the thread and closes the socket. SHA-256 and random helpers
 * sit alongside.
 */
package com.vivo.handoff.linksocket.tcpudp;

import app.log.LogHelper;

import com.vivo.handoff.linksocket.Bean.ClientIPInfo;
import com.vivo.handoff.linksocket.ConnectManagerUtil;
import com.vivo.handoff.linksocket.DeviceManager;
import com.vivo.handoff.linksocket.GsonUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.util.Random;

public class UDPBrocastUtil {
    private static final String TAG = "UDPBrocastUtil";

    /**
     * Shared by init, start, stop and sendBrocast; start replaces it and stop sets it to null,
     * after which a send throws and is only logged.
     */
    public static DatagramSocket brocastUDPSocket;
    public static InetAddress brocastInetAddr;

    public static Thread bocastThread;
    /**
     * Checked at the top of each loop pass, so clearing it ends the thread at its next check.
     */
    public static boolean isBrocast;

    /**
     * Pause between broadcasts in milliseconds, 2000 by default.
     */
    public static int brocastTime = 2*1000;

    /** 初始化 */
    public static void init(){
        try{
            brocastUDPSocket = new DatagramSocket();
            brocastInetAddr = InetAddress.getByName("255.255.255.255");
        } catch (Exception e) {
            LogHelper.debug(TAG, "init exception", e);
        }
    }


    /** 发送广播 */
    public static void sendBrocast(byte[] msg,int ipport){
        try{
            DatagramPacket sendPacket = new DatagramPacket(msg, msg.length, brocastInetAddr, ipport);
            brocastUDPSocket.send(sendPacket);
        } catch (Exception e) {
            LogHelper.debug(TAG, "sendBrocast exception", e);
        }

    }
    /** 发送客户端连接信息 */
    public static void sendClientBrocast(){
        bocastThread = new Thread( new Runnable(){
            @Override
            public void run(){
                // 每隔brocastTime毫秒广播一次客户端连接信息
                try{
                    LogHelper.debug(TAG, "================开始广播===================");
                    while (isBrocast){
                        // Until the server port is known the thread only sleeps, so the first
                        // announcement can come up to brocastTime after the port appears.
                        if(TCPServerSocketAcceptUtil.tcpServerPort>0){

                            // Fields are read fresh on each pass, so a new port, hash or random
                            // value shows up in the next broadcast.
                            ClientIPInfo info = new ClientIPInfo(DeviceManager.deviceId, TCPServerSocketAcceptUtil.tcpServerPort,DeviceManager.vivoidhash,DeviceManager.randomInt);
                            sendBrocast(GsonUtil.gson.toJson(info).getBytes(),ConnectManagerUtil.UDP_PORT);
                        }
                       // stop's interrupt wakes this sleep with InterruptedException, which lands
                       // in the catch and ends the thread.
                       Thread.sleep(brocastTime);
                    }
                } catch (Exception e) {
                    LogHelper.debug(TAG, "sendClientBrocast exception", e);
                }


            }
        });
        bocastThread.start();
    }
    /** 生成随机数*/
    public static int getRandomInt() {
        // Unseeded, unlike TCPServerSocketAcceptUtil.getRandomInt, so the result doesn't hinge on
        // the current millisecond.
        Random random = new Random();
        return random.nextInt();
    }

    /** 字节数组转换为八位十六进制数字 */
    private static String byte2Hex(byte[] bytes) {
        StringBuilder sbuffer = new StringBuilder();
        String hexStr;
        for (int n = 0; n < bytes.length; n++) {
            hexStr = Integer.toHexString(bytes[n] & 0xFF);
            // Pads single hex digits to two, so each byte gives two lowercase characters, as in
            // TCPServerSocketAcceptUtil.byte2Hex.
            sbuffer.append((hexStr.length() == 1) ? "0" + hexStr : hexStr);
        }
        return sbuffer.toString();
    }

    /**  生产散列 */
    public static String getSHA256(String pStr) {
        String hash = "";
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(pStr.getBytes("UTF-8"));
            byte b[] = md.digest();
            hash = byte2Hex(b);
        } catch (Exception e) {
            LogHelper.debug(TAG, "getSHA256 exception", e);
        }
        return hash;
    }


    /** 开始广播 */
    public static void start(){
        try{
            // Any earlier socket is closed before a new one replaces it.
            if(brocastUDPSocket!=null)
            brocastUDPSocket.close();
            brocastUDPSocket = new DatagramSocket();
            brocastInetAddr = InetAddress.getByName("255.255.255.255");
        } catch (Exception e) {
            LogHelper.debug(TAG, "start exception", e);
        }
        // Set before the thread starts so its first loop check passes; a socket failure above is
        // only logged and the thread still starts.
        isBrocast=true;
        sendClientBrocast();
    }
    /** 终止广播 */
    public static void stop(){
        // Cleared before the interrupt, so the thread's next check fails even if the interrupt
        // doesn't land during a sleep.
        isBrocast=false;
        if(bocastThread!=null)
        bocastThread.interrupt();
        bocastThread = null;
        if(brocastUDPSocket!=null)
        brocastUDPSocket.close();
        brocastUDPSocket = null;

    }

}
