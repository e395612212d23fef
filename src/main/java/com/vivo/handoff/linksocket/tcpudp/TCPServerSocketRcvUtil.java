/*
 * Serves one accepted connection on its own thread by reading TLV frames in a loop. A type-100
 * frame whose client-info id hash matches DeviceManager's hash marks the connection authenticated
 * and is answered with a type-101 frame carrying local client info. After that, any frame of
 * another type is unpacked as MsgBeanBytes and handed to ConnectManagerUtil.onMsgReceive. Frames
 * arriving before authentication, and a 100 with another hash, are dropped. A failure outside the
 * inner try ends the loop and closes the streams and socket.
 */
package com.vivo.handoff.linksocket.tcpudp;

import app.log.LogHelper;

import com.vivo.handoff.activityshowutil.ServiceInfoUtil;
import com.vivo.handoff.linksocket.Bean.ClientIPInfo;
import com.vivo.handoff.linksocket.ConnectManagerUtil;
import com.vivo.handoff.linksocket.DeviceManager;
import com.vivo.handoff.linksocket.GsonUtil;
import com.vivo.handoff.service.aidl.MsgBeanBytes;
import com.vivo.handoff.util.ParcelUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class TCPServerSocketRcvUtil {

    private static final String TAG = "TCPServerSocketRcvUtil";

    public static void getSocketData(final Socket socket){
        /* 读取数据 */
        new Thread(new Runnable() {
            @Override
            public void run() {
                OutputStream outputStream = null;
                InputStream inputStream = null;
                // Local to this connection's thread, so one peer's handshake never authenticates
                // another socket.
                boolean authenticated = false;
                try {
                    inputStream = socket.getInputStream();
                    while (!socket.isClosed()){
                        //收取远程主动发来的消息 两种
                      TLVUtils.TLVSection section = TLVUtils.getTLVSection(inputStream);
                       LogHelper.debug(TAG, "========从"+TAG+"中读流============"+ socket.getLocalPort()+"----》"+ socket.getPort());

                        LogHelper.debug(TAG, "section:" + GsonUtil.gson.toJson(section));

                        if(section.type==100){
                            //服务器　,用户认证
                            ClientIPInfo clientIPInfo = GsonUtil.bytesToClient(section.valueBytes);
                            //判断是否为同一个用户
                            boolean isHashYes = clientIPInfo.idhash.equals(DeviceManager.vivoidhash);
                            if (isHashYes) {
                                authenticated = true;
                                // Framed with type 101, the type TCPClientUtil's read loop waits
                                // for before registering the socket.
                                byte[] bytes = TLVUtils.codeTagBytes(101,GsonUtil.clientToBytes());
                                // Kept in the outer variable so the catch block can close it too.
                                outputStream = socket.getOutputStream();
                                outputStream.write(bytes);
                                outputStream.flush();
                            }

                        }else if (authenticated) {
                            // The inner try means a payload that fails to unpack or dispatch is
                            // only logged and the connection keeps reading.
                            try {
                                ServiceInfoUtil.toastMessage(String.format(System.currentTimeMillis()+"  收到:%s字节", section.length));
                                MsgBeanBytes msgBeanBytes = ParcelUtil.unpackMsg(section.valueBytes);
                                // The app id, device id and type come from the payload itself, not
                                // from the socket the frame arrived on.
                                ConnectManagerUtil.onMsgReceive(msgBeanBytes.appid,msgBeanBytes.deviceid,msgBeanBytes.msgType,msgBeanBytes.message, msgBeanBytes.handoffMsg);
                                LogHelper.debug(TAG, "====从"+TAG+"中读MSG=="+msgBeanBytes.msgType+" :"+msgBeanBytes.message);

                            } catch (Exception e) {
                                LogHelper.debug(TAG, "bytesToMessageBean Exception", e);
                            }
                        }
                    }
                } catch (Exception e) {
                    LogHelper.debug(TAG, "TLVSection exception", e);
                    try {
                        if(inputStream!=null) inputStream.close();
                        if(outputStream!=null) outputStream.close();
                        if(socket != null) socket.close();
                    }catch (Exception e2){
                        e2.printStackTrace();
                    }
                }
            }
        }).start();
    }

}
