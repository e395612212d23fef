/*
 * Opens the outgoing side of a device link on a background thread. It dials a peer's TCP server,
 * sends a type-100 TLV frame with this device's client info, then reads frames until the stream
 * fails. A type-101 reply whose id hash equals DeviceManager's hash moves the peer from the
 * connecting entries to the authed ones, keyed by the reply's device id, with this socket. Any
 * exception closes the socket and removes the caller's device id from both.
 */
package com.vivo.handoff.linksocket.tcpudp;

import app.log.LogHelper;

import com.vivo.handoff.linksocket.Bean.ClientIPInfo;
import com.vivo.handoff.linksocket.DeviceManager;
import com.vivo.handoff.linksocket.GsonUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class TCPClientUtil {
    private static final String TAG = "TCPClientUtil";

    public static synchronized void sendMsg(Socket socket, byte[] data){
        try{
            socket.getOutputStream();
        } catch (Exception e) {
            LogHelper.debug(TAG, "sendMsg exception", e);
        }
    }

    /**  创建主动连接 */
    public static void connect(final String ipaddr,final int ipport,final String deviceid){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Socket socket = null;
                try{
                // csection only wraps the client-info bytes; they are re-framed by codeTagBytes
                // below with type 100 and their byte count as length.
                TLVUtils.TLVSection csection = TLVUtils.buildTLVSection(100,GsonUtil.clientToBytes());
                TLVUtils.TLVSection section = new TLVUtils.TLVSection();
                socket = new Socket(ipaddr,ipport);
                OutputStream outputStream = socket.getOutputStream();
                byte[] bytes = TLVUtils.codeTagBytes(100,csection.valueBytes);

                outputStream.write(bytes);
                outputStream.flush();
                InputStream inputStream = socket.getInputStream();
                   // isClosed only turns true on a local close, so in practice the loop ends when
                   // getTLVSection throws at end of stream and control reaches the catch.
                   while (!socket.isClosed()){
                       section = TLVUtils.getTLVSection(inputStream);

                      LogHelper.debug(TAG, "========从"+TAG+"中读流============"+ socket.getLocalPort()+"----》"+ socket.getPort());
                      LogHelper.debug(TAG, "TCPConnectUtil section:" + GsonUtil.gson.toJson(section));
                       // Frames of any other type are read and dropped.
                       if(section.type==101){
                           ClientIPInfo clientIPInfo = GsonUtil.bytesToClient(section.valueBytes);
                           //判断是否为同一个用户
                           boolean isHashYes = clientIPInfo.idhash.equals(DeviceManager.vivoidhash);
                           // A 101 with a different hash is ignored and reading goes on; a
                           // matching one hands the live socket to DeviceManager while this thread
                           // keeps reading it.
                           if (isHashYes) {
                               DeviceManager.putAuthed(clientIPInfo.deviceid, socket);
                               DeviceManager.removeConnecting(clientIPInfo.deviceid);
                           }
                       }

                   }
                    outputStream.close();


            } catch (Exception e) {
                LogHelper.debug(TAG, "connect exception", e);
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (Exception ignored) {
                    }
                }
                // Cleanup uses the deviceid argument, not the id from the reply.
                DeviceManager.removeConnecting(deviceid);
                DeviceManager.removeAuthed(deviceid);
            }
            }
        }).start();

    }


}
