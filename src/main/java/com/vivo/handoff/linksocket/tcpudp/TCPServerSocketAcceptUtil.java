/*
 * Runs the local TCP server that peers dial after hearing the UDP broadcast. Port 0 lets the
 * system choose a free port. That port is published in tcpServerPort, which gates UDPBrocastUtil's
 * announcements. Each accepted socket goes to TCPServerSocketRcvUtil, which reads it on its own
 * thread. A time-seeded random int and a SHA-256 hex helper sit alongside.
 */
package com.vivo.handoff.linksocket.tcpudp;

import app.log.LogHelper;

import com.google.gson.Gson;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.Random;

public class TCPServerSocketAcceptUtil {

    private static final String TAG = "TCPServerSocketAcceptUt";
    public static InetAddress brocastInetAddr;
    /**
     * Stays -1 until the server is bound, so no broadcast advertises a port that isn't listening.
     */
    public static int tcpServerPort = -1; //初始化
    public static DatagramSocket brocastUDPSocket;
    public static Gson gson = new Gson();

    /**  启动服务器 */
    public static void startServer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ServerSocket server = new ServerSocket(0);
                    tcpServerPort = server.getLocalPort();
                    while (tcpServerPort>0){
                        Socket socket = server.accept();
                        // Returns at once because reading runs on a new thread, so accept is
                        // called again straight away.
                        TCPServerSocketRcvUtil.getSocketData(socket);
                    }
                    tcpServerPort = -1;
                    server.close();
                } catch (Exception e) {
                    LogHelper.debug(TAG, "startServer exception", e);
                }
            }
        }).start();

    }
    /** 字节数组转换为八位十六进制数字 */
    private static String byte2Hex(byte[] bytes) {
        StringBuilder sbuffer = new StringBuilder();
        String hexStr;
        for (int n = 0; n < bytes.length; n++) {
            // Masking gives 0..255 so negative bytes don't sign-extend; a byte 0x0A becomes "a"
            // and is padded to "0a", so a SHA-256 digest yields 64 lowercase characters.
            hexStr = Integer.toHexString(bytes[n] & 0xFF);
            sbuffer.append((hexStr.length() == 1) ? "0" + hexStr : hexStr);
        }
        return sbuffer.toString();
    }
    /** 生成随机数*/
    public static int getRandomInt() {
        // Seeded from the clock, so calls in the same millisecond return the same value.
        Random random = new Random(System.currentTimeMillis());
        return random.nextInt();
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
            // On failure the initial value in hash is returned instead of throwing.
            LogHelper.debug(TAG, "getSHA256 exception", e);
        }
        return hash;
    }
}
