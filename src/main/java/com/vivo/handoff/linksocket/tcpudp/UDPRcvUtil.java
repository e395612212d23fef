/*
 * Listens for discovery broadcasts. A background thread binds a DatagramSocket to the given port
 * and hands each datagram's payload and sender address to ConnectManagerUtil.connectDevice. It
 * loops until a socket error, then closes the socket in finally.
 */
package com.vivo.handoff.linksocket.tcpudp;

import app.log.LogHelper;

import com.vivo.handoff.linksocket.ConnectManagerUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class UDPRcvUtil {

    private static final String TAG = "UDPRcvUtil";
    /** UDP监听 */
    public static void startUdpServer(final int ipport) {
       new Thread(new Runnable() {
            @Override
            public void run() {
                DatagramSocket udpSocket = null;
                try {
                    udpSocket = new DatagramSocket(ipport);
                    // One buffer is reused for every packet; a datagram longer than 1024 bytes is
                    // cut to fit it.
                    byte[] messageByte = new byte[1024];
                    DatagramPacket receivePacket = new DatagramPacket(messageByte,
                            messageByte.length);
                    while (true) {
                        udpSocket.receive(receivePacket);
                        int pktLength = receivePacket.getLength();
                        byte[] data = new byte[pktLength];
                        // The payload is copied out at its received length, so the next receive
                        // into the shared buffer can't overwrite what connectDevice was given.
                        System.arraycopy(messageByte, 0, data, 0, pktLength);

                        InetAddress inetAddress = receivePacket.getAddress();
                        // Each datagram is passed on, this device's own broadcasts included if
                        // they arrive on this port.
                        ConnectManagerUtil.connectDevice(data, inetAddress.getHostAddress());
                    }
                } catch (Exception e) {
                    LogHelper.debug(TAG, "startUdpServer exception", e);
                } finally {
                    if (udpSocket != null) {
                        udpSocket.close();
                    }
                }
            }
        }).start();
    }
}
