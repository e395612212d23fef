/*
 * Reads framed messages from one socket on its own thread until stopped. Each frame starts with 14
 * bytes, a 10-byte head text and a 4-byte length, then that many bytes of UTF-8 JSON that
 * JsonUtils turns into a Payload. Type 1 payloads go straight to the callback; types 2 and 3
 * switch the loop out of idle, and the next pass streams the announced number of raw bytes into a
 * pipe whose read end the callback receives. Errors, unknown types, short reads and end of stream
 * stop the loop and are reported through onReceiveFailed or onConnectionLost.
 */
package com.vivo.connbase.socket;

import android.content.Context;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.obvezo.ConnLog;

import com.vivo.obvezo.constants.ProtocolTypeAnnotation;
import com.vivo.obvezo.util.AddressMasker;
import com.vivo.connbase.util.BytesUtils;
import com.vivo.connbase.util.JsonUtils;
import com.vivo.connect.transfer.Payload;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * 接收线程
 */
public class ReceiveThread implements Runnable {
    private static final String TAG = "ReceiveThread";

    /**
     * Header layout: HEAD_LENGTH bytes of head text, then SIZE_FIELD_LENGTH bytes of body length,
     * 14 bytes in all.
     */
    private static final int HEAD_LENGTH = 10;
    private static final int SIZE_FIELD_LENGTH = 4;
    /**
     * Chunk size for large JSON bodies and file data; JSON bodies up to this size are read
     * straight into one buffer.
     */
    private static final int BUFFER_SIZE = 20 * 1024;
    /**
     * Starts true, so run exits at once unless setStopped(false) is called first.
     */
    private volatile boolean stopped = true;

    private boolean owner = true;
    private String destId;
    private String sourceId;
    private InputStream inputStream = null;
    private OutputStream outputStream = null;
    private WeakReference<Context> contextRef;
    private ReceiveCallback listener;
    /**
     * True while waiting for the next frame header; false while the file or stream body announced
     * by currentPayload is being copied.
     */
    private volatile boolean idle = true;
    private Socket socket;
    /**
     * Payload of the frame in progress; reportStatus clears it, which turns a later failure into a
     * lost-connection report.
     */
    private Payload currentPayload;
    @ProtocolTypeAnnotation
    private int mode;

    /**
     * 接收类
     *
     * @param socket 接收数据的socket
     * @param owner  是否是服务端
     */
    public ReceiveThread(Socket socket, boolean owner) {
        // With a null socket the constructor returns early and leaves socket and inputStream null.
        if (socket == null) {
            ConnLog.warn(TAG, "ReceiveThread socket is null, isOwner:" + owner);

            return;
        }
        ConnLog.info(TAG, "ReceiveDataRunnable socket:" + socket.hashCode());
        ConnLog.info(TAG, (owner ? "ReceiveThread create: client bb:" : "ReceiveThread create: server bb:") + AddressMasker.maskIpAddress(socket.getInetAddress().getHostAddress()));
        try {
            this.socket = socket;
            inputStream = socket.getInputStream();
        } catch (IOException e) {
            ConnLog.error(TAG, "ReceiveDataThread:" + e.toString());
        }
    }

    /**
     * 获取当前接收模式
     *
     * @return 当前模式
     */
    public int getMode() {
        return mode;
    }

    /**
     * 设置当前接收模式
     *
     * @param mode 当前模式
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setContext(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    public void setListener(ReceiveCallback listener) {
        this.listener = listener;
    }

    public void setIds(String destId, String sourceId) {
        this.destId = destId;
        this.sourceId = sourceId;
    }

    public void setOwner(boolean owner) {
        this.owner = owner;
    }

    public String getDestId() {
        return destId;
    }

    /**
     * The loop checks this only between passes; a thread blocked in a socket read leaves only when
     * data, end of stream or an error arrives.
     */
    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    public String getSourceId() {
        return sourceId;
    }

    public Socket getSocket() {
        return socket;
    }

    public boolean isBusy() {
        return !idle;
    }

    public boolean isOwner() {
        return owner;
    }

    @Override
    public void run() {
        ConnLog.info(TAG, "run fun enter, hashcode:" + this.hashCode() + ", sd:" + sourceId + ", dd:" + destId + ", socket:" + socket.hashCode());
        byte[] headBuf = new byte[HEAD_LENGTH + SIZE_FIELD_LENGTH];
        byte[] total = new byte[BUFFER_SIZE];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String payloadStr = "";
        int len = 0;
        while (!stopped) {
            ConnLog.warn(TAG, "receive thread running:" + this.idle);
            if (idle) {
                try {
                    len = 0;
                    int n;
                    // A single read may return fewer bytes, so this repeats until all 14 header
                    // bytes arrive or the stream ends.
                    while (len < headBuf.length && (n = inputStream.read(headBuf, len, headBuf.length - len)) != -1) {
                        len += n;
                    }
                    // A partial header means the stream ended mid-frame; -1 routes to the branch
                    // that reports the connection lost.
                    if (len < headBuf.length) {
                        len = -1;
                    }
                } catch (IOException e) {
                    ConnLog.error(TAG, "read input err:" + e.toString());
                    // reportStatus turns this into onReceiveFailed if a payload is in progress,
                    // otherwise into onConnectionLost.
                    stopped = true;
                    reportStatus(302, 0L);
                }
                if (stopped) {
                    ConnLog.warn(TAG, "stop and break loop.");
                    break;
                }
                if (len > 0) {
                    byte[] headBytes = new byte[HEAD_LENGTH];
                    byte[] sizeBytes = new byte[SIZE_FIELD_LENGTH];
                    int payloadLen = 0;
                    ByteArrayInputStream bas = new ByteArrayInputStream(headBuf);
                    try {
                        int headByteLen = bas.read(headBytes);
                        if (headByteLen > 0) {
                            ConnLog.info(TAG, "read head:" + headByteLen);
                        }

                        int sizeByteLen = bas.read(sizeBytes);
                        if (sizeByteLen > 0) {
                            ConnLog.info(TAG, "read head:" + sizeByteLen);
                        }

                        String headContent = BytesUtils.bytesToString(headBytes);
                        // A zero or negative length matches neither read branch, so payloadStr
                        // stays empty and the loop moves to the next header.
                        payloadLen = BytesUtils.bytesToInt(sizeBytes);
                        if (!TextUtils.isEmpty(headContent)) {
                            ConnLog.info(TAG, "received head:" + headContent + ", payload_size:" + payloadLen);
                        }

                        // Bodies over 20480 bytes are gathered in reads of at most 20480 bytes;
                        // e.g. a 50000-byte body may arrive as 20480, 20480 and 9040, after which
                        // minRead is 0 and the text is decoded.
                        if (payloadLen > BUFFER_SIZE) {
                            long payloadRemaining = (long) payloadLen;
                            long minRead = Math.min(BUFFER_SIZE, payloadRemaining);
                            while ((len = inputStream.read(total, 0, (int) minRead)) != -1) {
                                if (len > 0) {
                                    out.write(total, 0, len);
                                    payloadRemaining = payloadRemaining - len;
                                    minRead = Math.min(BUFFER_SIZE, payloadRemaining);
                                }
                                if (minRead == 0) {
                                    long received = (long) payloadLen - payloadRemaining;
                                    ConnLog.info(TAG, "read payload end has received:" + received);
                                    // Decoding only after the whole body is collected keeps UTF-8
                                    // characters split across chunks intact.
                                    payloadStr = out.toString(StandardCharsets.UTF_8.name());
                                    out.reset();
                                    break;
                                }
                            }
                        } else if (payloadLen > 0) {
                            // Smaller bodies fill total from offset 0; e.g. a 300-byte body fills
                            // total[0..300) over as many reads as needed, and end of stream stops
                            // early with the bytes read so far.
                            int maxLength = payloadLen;
                            int hasRead = 0;
                            while (hasRead < maxLength) {
                                len = inputStream.read(total, hasRead, maxLength - hasRead);
                                if (len == -1) {
                                    break;
                                }
                                hasRead += len;
                                ConnLog.info(TAG, "now read payload:" + hasRead);
                            }
                            if (hasRead > 0) {
                                out.write(total, 0, hasRead);
                                payloadStr = out.toString(StandardCharsets.UTF_8.name());
                                out.reset();
                            }
                        }
                        // Empty text comes from a zero or negative length or from a large body cut
                        // off by end of stream.
                        if (TextUtils.isEmpty(payloadStr)) {
                            ConnLog.warn(TAG, "received empty payload str.");
                            continue;
                        }
                        ConnLog.debug(TAG, "received str:" + payloadStr);
                        try {
                            currentPayload = JsonUtils.toPayload(payloadStr);
                            ConnLog.info(TAG, "received pd:" + currentPayload.getId() + ", sd:" + currentPayload.getServiceId() + ", dd:" + currentPayload.getTargetId());
                            ConnLog.info(TAG, "payload type:" + currentPayload.getType());
                            // Type 1 is a complete bytes message, heartbeats included; after
                            // delivery, code 0 and the byte length go to onReceiveFailed, which
                            // also clears currentPayload.
                            if (currentPayload.getType() == 1) {
                                ConnLog.info(TAG, "received BYTES finished:" + currentPayload.getId());
                                if (listener != null) {
                                    listener.onPayloadReceived(currentPayload, socket);
                                    reportStatus(0, currentPayload.asBytes().length);
                                }
                            } else if (currentPayload.getType() == 2 || currentPayload.getType() == 3) {
                                // Types 2 and 3 announce a raw body after the JSON; clearing idle
                                // makes the next pass copy it instead of reading a header.
                                idle = false;
                            } else {
                                ConnLog.error(TAG, "unsupported payload type:" + currentPayload.getType());
                                stopped = true;
                                reportStatus(302, 0L);
                                break;
                            }
                        } catch (Exception e) {
                            ConnLog.error(TAG, "payload transfer err:", e);
                            stopped = true;
                            reportStatus(302, 0L);
                            break;
                        }
                        payloadStr = "";
                    } catch (IOException e) {
                        ConnLog.error(TAG, "io error:", e);
                        stopped = true;
                        reportStatus(302, 0L);
                        break;
                    }
                } else {
                    ConnLog.error(TAG, "read len is below zero, stop receive data Runnable.");
                    stopped = true;
                    if (listener != null) {
                        listener.onConnectionLost(destId, sourceId, socket);
                    }
                    break;
                }
            } else if (currentPayload != null && (currentPayload.getType() == 2 || currentPayload.getType() == 3)) {
                boolean saveResult = false;
                try {
                    ConnLog.info(TAG, "payload id:" + currentPayload.getId());
                    // The callback gets the read end; writes to the write end below block once the
                    // pipe is full, so the callback side must drain it while copyFile runs.
                    ParcelFileDescriptor[] descriptors = ParcelFileDescriptor.createPipe();
                    // AutoCloseOutputStream closes the write descriptor along with the stream,
                    // which gives the reader end of file.
                    outputStream = new ParcelFileDescriptor.AutoCloseOutputStream(descriptors[1]);
                    if (listener != null) {
                        saveResult = listener.onFileReceived(currentPayload, descriptors[0]);
                    }
                } catch (Exception e) {
                    ConnLog.error(TAG, "run3:" + e.getMessage());
                }
                ConnLog.info(TAG, "onFileReceived result:" + saveResult);

                long payloadSize = 0L;
                long hasRead = 0L;
                // The announced size sets how many raw bytes follow on the socket.
                if (currentPayload.getType() == 2) {
                    payloadSize = currentPayload.asFile().getSize();
                } else if (currentPayload.getType() == 3) {
                    payloadSize = currentPayload.asStream().getSize();
                }
                if (saveResult) {
                    hasRead = copyFile(inputStream, outputStream, payloadSize);
                    ConnLog.info(TAG, "save file success:" + saveResult);
                    ConnLog.info(TAG, "hasRead:" + hasRead + ", fileSize:" + payloadSize);
                    // Fewer bytes than announced is reported with code 303 and the count received;
                    // a full copy reports code 0 with the size.
                    if (hasRead < payloadSize) {
                        reportStatus(303, hasRead);
                    } else {
                        reportStatus(0, payloadSize);
                    }
                }
                // A rejected transfer never passes through copyFile, so its write end is closed
                // here.
                if (!saveResult && outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        ConnLog.error(TAG, "close output err:" + e.getMessage());
                    }
                }
                // Unread body bytes would otherwise be parsed as the next header, so they are
                // skipped and skipInput ends the connection; a rejected 0-byte body needs no skip
                // and the loop goes on.
                if (hasRead < payloadSize) {
                    skipInput(payloadSize - hasRead);
                }
                idle = true;
                outputStream = null;
            }
        }
        ConnLog.info(TAG, "ReceiveDataThread stopped. run fun exit, hashcode:" + this.hashCode() + ", sd:" + sourceId + ", dd:" + destId + ", socket:" + socket.hashCode());
    }

    /**
     * Copies fileSize bytes, or fewer on end of stream or error, returns the count copied, and
     * closes the output in every case.
     */
    private long copyFile(InputStream inputStream, OutputStream outputStream, long fileSize) {
        ConnLog.info(TAG, "copyFile:" + fileSize);
        if (inputStream == null || outputStream == null) {
            ConnLog.error(TAG, "inputStream or outputStream is null.");
            return 0;
        }
        long payloadRemaining = fileSize;
        int hasRead = 0;
        byte[] totalBytes = new byte[BUFFER_SIZE];
        // Each read asks for at most 20480 bytes; e.g. 50000 bytes may be copied as 20480, 20480
        // and 9040, ending when the remaining count reaches 0.
        long minNeedRead = Math.min(BUFFER_SIZE, payloadRemaining);
        try {
            // With fileSize 0 the read asks for 0 bytes and returns 0 rather than -1; the
            // remaining count is already 0, so the loop ends after one pass.
            while ((hasRead = inputStream.read(totalBytes, 0, (int) minNeedRead)) != -1) {
                outputStream.write(totalBytes, 0, hasRead);
                payloadRemaining -= hasRead;
                minNeedRead = Math.min(BUFFER_SIZE, payloadRemaining);
                if (minNeedRead == 0) {
                    long haveRead = fileSize - payloadRemaining;
                    ConnLog.info(TAG, "copyFile end has receive:" + haveRead + ", pd:" + currentPayload.getId());
                    break;
                }
            }
        } catch (IOException e) {
            ConnLog.error(TAG, "copyFile:" + e.toString());
        } finally {
            try {
                // Closing the write end lets the pipe's reader see end of file.
                outputStream.close();
                ConnLog.info(TAG, "output stream closed success.");
            } catch (IOException e) {
                ConnLog.error(TAG, "copyFile2:" + e.getMessage());
            }
        }
        // Bytes actually copied, e.g. 20480 if the stream ends after the first chunk of a
        // 50000-byte file.
        long remain = fileSize - payloadRemaining;
        ConnLog.error(TAG, "remain:" + remain);
        return remain;
    }

    /**
     * With a payload in progress, the code and count go to onReceiveFailed and the payload is
     * dropped; with none, the event is reported as a lost connection instead.
     */
    private void reportStatus(int code, long hasRead) {
        if (listener != null && currentPayload != null) {
            listener.onReceiveFailed(code, currentPayload, hasRead);
            currentPayload = null;
        } else if (listener != null) {
            listener.onConnectionLost(destId, sourceId, socket);
        }
    }

    /**
     * Discards the rest of an incomplete body, then always stops the receiver and reports the
     * connection lost, even when skip covers less than the requested size.
     */
    private void skipInput(long size) {
        try {
            ConnLog.error(TAG, "skip inputStream length before: " + size);
            long skipLen = inputStream.skip(size);
            ConnLog.warn(TAG, "skip inputStream length after: " + skipLen);
            stopped = true;
            if (listener != null) {
                listener.onConnectionLost(destId, sourceId, socket);
            }
        } catch (IOException e) {
            ConnLog.error(TAG, "skipInputStream");
        }
    }

    /**
     * <p>
     * <p>
     * 接收数据回调
     */
    public interface ReceiveCallback {
        /**
         * 收到  payload
         *
         * @param payload payload
         * @param socket  对应的socket
         */
        void onPayloadReceived(Payload payload, Socket socket);

        /**
         * 通知  file 接收情况
         *
         * @param payload payload
         * @param fd      对端  fd
         * @return boolean
         */
        boolean onFileReceived(Payload payload, ParcelFileDescriptor fd);

        /**
         * lost 回调
         *
         * @param deviceId  设备id
         * @param sessionId 会话id
         * @param socket    socket
         */
        void onConnectionLost(String deviceId, String sessionId, Socket socket);

        /**
         * 接收状态回调
         *
         * @param code        状态码
         * @param payload     对应的payload
         * @param receiveSize 接收到的大小
         */
        void onReceiveFailed(int code, @NonNull Payload payload, long receiveSize);
    }
}
