/*
 * Sends one byte array as a single framed message over a socket, once per run. The constructor
 * takes the socket's output stream and the data. run wraps the data as JSON text and prepends the
 * 10-byte "PAY_LOAD_1" identifier and a 4-byte big-endian length. It then writes the whole frame
 * with one write call; all exceptions are logged and not rethrown.
 */
package com.vivo.pcsuite.pcconnect.ble;

import com.vivo.easy.logger.EasyLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;

public class SendDataRunnable implements Runnable {
    private static final String TAG = "pcsuite_SendDataThread";
    private OutputStream outputStream;
    /**
     * Set only when the socket is non-null; Arrays.toString turns a null array into "null", which
     * yields the body {"bytes":null}.
     */
    byte[] datainfo;

    public SendDataRunnable(Socket socket,byte[] datainfo){
        EasyLog.i(TAG, "SendDataThread." + socket);
        try {
            if (null != socket) {
                EasyLog.i(TAG, "SendDataRunnable socket:" + socket.hashCode());
                outputStream = socket.getOutputStream();
                this.datainfo = datainfo;
            } else {
                EasyLog.e(TAG, "client socket is null");
            }
        } catch (IOException e) {
            EasyLog.e(TAG, "SendDataThread:" + e.toString());
        }
    }

    /**
     * Big-endian split that ReceiveDataRunnable.byteArrayToInt reverses: 300 becomes 00 00 01 2C.
     */
    private byte[] intToByteArray(int value) {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) ((value >> 24) & 0xff);
        bytes[1] = (byte) ((value >> 16) & 0xff);
        bytes[2] = (byte) ((value >> 8) & 0xff);
        bytes[3] = (byte) ((value) & 0xff);
        return bytes;
    }

    @Override
    public void run() {
        try {
            ByteArrayOutputStream byteArrayOutputStream;

            byte[] data;
            // Frame bodies are JSON, as ReceiveDataRunnable reads them: {0x0C} goes as {"bytes":[12]}.
            String data_str = "{\"bytes\":" + Arrays.toString(datainfo).replace(" ", "") + "}";
            // The text holds only ASCII brackets, digits, commas and minus signs, so the byte
            // count equals the character count. Example: {1,2} gives {"bytes":[1,2]}, 15 bytes, so
            // the length field is 00 00 00 0F.
            data = data_str.getBytes();
            int payload_size = data.length;
            EasyLog.i(TAG, "payload info length:" + payload_size);

            // Building the frame in memory lets header and body leave in one write on the socket.
            byteArrayOutputStream = new ByteArrayOutputStream();

            try {
                // Exactly 10 bytes, the width the receiver reads as HEADER_PREFIX_SIZE.
                byteArrayOutputStream.write("PAY_LOAD_1".getBytes());
                byteArrayOutputStream.write(intToByteArray(payload_size));
                byteArrayOutputStream.write(data);
            } catch (IOException e) {
                EasyLog.e(TAG, "SendDataThread run:"+e.toString());
            }
            // 从缓存中写入socket.
            if(outputStream==null){
                EasyLog.e(TAG, "SendDataThread output stream is null.");
            }
            outputStream.write(byteArrayOutputStream.toByteArray());
        }catch (Exception e){
            EasyLog.e(TAG, "SendDataThread write error:"+e.toString());
        }
    }
}
