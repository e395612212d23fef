/*
 * Reads length-prefixed frames from a socket and turns each frame body into device details for a
 * DeviceCache.ReceiveDataLister. The constructor captures the socket's input stream, the shared
 * BtDevice and the listener. run then loops: it reads a 14-byte header (a 10-byte identifier, then
 * a 4-byte big-endian body length) and reads exactly that many body bytes. It decodes the body as
 * UTF-8 JSON, copies four fields into the BtDevice and calls onReceiveData. A read failure, short
 * header, oversized body or unparsable JSON calls onThreadStop and ends the loop.
 */
package com.vivo.pcsuite.pcconnect.ble;

import android.text.TextUtils;

import com.vivo.easy.logger.EasyLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.json.JSONObject;

public class ReceiveDataRunnable implements Runnable {
    private static final String TAG = "pcsuite_ReceiveThread";

    /**
     * Upper bound on one frame body in bytes; a header announcing more is turned into an
     * IOException before any body byte is read, so payload_buff is never overrun.
     */
    private static final int BUFFER_SIZE = 20480;

    /**
     * Width of the big-endian body-length field that follows the identifier in each header.
     */
    private static final int HEADER_SIZE = 4;

    /**
     * Width of the identifier at the start of each header; SendDataRunnable fills it with the 10
     * ASCII bytes of "PAY_LOAD_1".
     */
    private static final int HEADER_PREFIX_SIZE = 10;


    /**
     * Only ever set to true, on each terminal condition in run; checked at the top of each loop
     * pass.
     */
    private boolean stop = false;
    private boolean isHeader = true;

    private InputStream mInputStream;
    /**
     * One record is reused for every frame, so each parsed body overwrites the fields set by the
     * previous one before the listener sees it.
     */
    private DeviceCache.BtDevice btDevice;
    private DeviceCache.ReceiveDataLister lister;

    /**
     * With a null socket this logs and returns, leaving all three fields null, so run needs an
     * instance built from a real socket. If getInputStream throws, btDevice and lister are still
     * set but mInputStream stays null.
     */
    public ReceiveDataRunnable(Socket socket, DeviceCache.BtDevice btDevice, DeviceCache.ReceiveDataLister lister) {
        if(null == socket) {
            EasyLog.w(TAG, "ReceiveThread socket is null, isOwner:" + btDevice);
            return;
        }

        EasyLog.i(TAG, "ReceiveDataRunnable socket:" + socket.hashCode());

        try {
            this.btDevice = btDevice;
            this.lister = lister;
            mInputStream = socket.getInputStream();
        } catch (IOException e) {
            EasyLog.e(TAG, "ReceiveDataThread:" + e.toString());
        }
    }

    /**
     * Assembles the first four bytes big-endian; masking with 0xFF stops negative bytes from
     * sign-extending. Example: 00 00 01 2C gives (1 << 8) + 0x2C = 300. A first byte of 0x80 or
     * more yields a negative int.
     */
    private int byteArrayToInt(byte[] bytes) {
        int value = 0;
        // 由高位到低位
        for (int i = 0; i < 4; i++) {
            int shift = (4 - 1 - i) * 8;
            value += (bytes[i] & 0x000000FF) << shift; // 往高位游
        }
        return value;
    }

    /**
     * trim drops leading and trailing characters up to U+0020, which includes NUL padding in a
     * short identifier; null input gives an empty string.
     */
    private String bytesToString(byte[] bytes) {
        if(null == bytes) {
            EasyLog.w(TAG, "Can't convert a null byte[] to string.");
            return "";
        }
        return new String(bytes, StandardCharsets.UTF_8).trim();
    }

    /**
     * A single InputStream.read may return fewer bytes than asked, so this loops until len bytes
     * arrive or read returns -1. A result below len therefore means the stream ended, e.g. 14
     * requested, 6 and then 8 received returns 14.
     */
    public int  readNBytes(InputStream inputStream, byte[] b, int off, int len) throws IOException {
        int total = 0;
        int readCount;
        while (total < len) {
            readCount = inputStream.read(b, off + total, len - total);
            if (readCount < 0) {
                break;
            }
            total += readCount;
        }
        return total;
    }

    @Override
    public void run() {
        // Both buffers are allocated once and reused for every frame.
        byte[] header_buff = new byte[HEADER_SIZE + HEADER_PREFIX_SIZE];
        byte[] payload_buff = new byte[BUFFER_SIZE];

        String payload_content = "";
        // Collects one frame's body and is reset after decoding, so frames never mix.
        ByteArrayOutputStream payload_output_stream = new ByteArrayOutputStream();

        while (!stop) {
            EasyLog.w(TAG, "receive thread running:" + isHeader);

            if(!isHeader) {
                stop = true;
                continue;
            }

            int total_read = 0;
            try {
                // Zeroing first keeps bytes from the previous header out of a partially filled
                // buffer.
                Arrays.fill(header_buff, (byte) 0);
                total_read = readNBytes(mInputStream, header_buff, 0,HEADER_SIZE + HEADER_PREFIX_SIZE);
            } catch (IOException e) {
                EasyLog.e(TAG, "read input err:" + e.toString());
                lister.onThreadStop(btDevice);
                stop = true;
            }

            if (stop) {
                EasyLog.w(TAG, "stop and break loop.");
                break;
            }

            // A short header means the stream ended. Every exit path calls
            // lister.onThreadStop.
            if (total_read != HEADER_SIZE + HEADER_PREFIX_SIZE) {
                EasyLog.e(TAG, "read len is -1,stop receiveData");
                lister.onThreadStop(btDevice);
                stop = true;
                break;
            }

            byte[] tp_message_header = new byte[HEADER_PREFIX_SIZE];
            byte[] tp_payload_list = new byte[HEADER_SIZE];
            int payload_total_size = 0;
            // The header is split in order: the first 10 bytes go to tp_message_header, the last 4
            // to tp_payload_list.
            ByteArrayInputStream header_input_stream = new ByteArrayInputStream(header_buff);
            try {

                int temp = header_input_stream.read(tp_message_header);
                if(temp > 0) {
                    EasyLog.i(TAG, "read head:" + temp);
                }

                temp = header_input_stream.read(tp_payload_list);
                if(temp > 0) {
                    EasyLog.i(TAG, "read head:" + temp);
                }

                // The identifier is only logged; frames are accepted whatever it holds.
                String received_header_id_str = bytesToString(tp_message_header);
                payload_total_size = byteArrayToInt(tp_payload_list);

                if(!TextUtils.isEmpty(received_header_id_str)) {
                    EasyLog.i(TAG, "received head:" + received_header_id_str + ", payload_size:" + payload_total_size);
                }

                // Throwing here routes an oversized frame to the IOException handler below, which
                // stops the thread; a zero or negative size skips the body read entirely.
                if (payload_total_size > BUFFER_SIZE) {
                    throw new IOException("payload size exceeds buffer:" + payload_total_size);
                }

                int cur_read = 0;
                    if (payload_total_size > 0) {
                        while (cur_read < payload_total_size) {
                            // Each read lands at offset cur_read, so partial reads append until
                            // the announced size is reached; -1 before that becomes an
                            // IOException.
                            int cur_read_size = mInputStream.read(payload_buff, cur_read, payload_total_size - cur_read);
                            if(cur_read_size == -1) {
                                if (cur_read < payload_total_size) {
                                    throw new IOException("mInputStream.read()  = -1  payload_size = "+payload_total_size);
                                }
                            } else {
                                cur_read = cur_read + cur_read_size;
                                EasyLog.i(TAG, "now read payload:" + cur_read);
                            }
                        }

                        // Decoding waits until the whole body is in, so a multi-byte UTF-8
                        // character split across reads still decodes correctly.
                        if (cur_read > 0) {
                            payload_output_stream.write(payload_buff, 0, cur_read);

                            payload_content = payload_output_stream.toString(StandardCharsets.UTF_8.name());

                            payload_output_stream.reset();

                        }
                    }

                    // payload_content is empty at the start of every frame, so a zero-length body
                    // lands here and the loop moves on to the next header without calling the
                    // listener.
                    if(TextUtils.isEmpty(payload_content)) {
                        EasyLog.w(TAG, "received empty payload str.");
                        continue;
                    } else {
                        EasyLog.d(TAG, "received str:" + payload_content);
                    }

                    try {
                        // optString returns "" and optInt returns 0 for missing keys, so a body
                        // lacking a field passes those defaults to the matching setter.
                        JSONObject req_json = new JSONObject(payload_content);
                        btDevice.setUserName(req_json.optString("account"));
                        btDevice.setDeviceId(req_json.optString("target_id"));
                        btDevice.setDeviceType(req_json.optInt("type"));
                        btDevice.setDeviceName(req_json.optString("deviceName"));
                        lister.onReceiveData(btDevice);
                        // Cleared so the next frame's empty-body check starts from an empty
                        // string.
                        payload_content = "";
                    } catch (Exception err) {
                        EasyLog.e(TAG, "payload transfer err:", err);
                        lister.onThreadStop(btDevice);
                        stop = true;
                    }
            } catch (IOException e) {
                EasyLog.e(TAG, "io error:", e);
                lister.onThreadStop(btDevice);
                stop = true;
                break;
            }
        }
        // The thread is the socket's only reader: once it stops, the connection is closed.
        try {
            mInputStream.close();
        } catch (IOException ignored) {
        }
    }



}
