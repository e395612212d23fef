/*
 * Sends queued payloads one after another over a socket's output stream, on whatever thread runs
 * it. Callers enqueue payloads, set a listener, then run it. For each payload, run writes a header
 * made of a type prefix, the JSON length and the JSON of a copy of the payload. For file and
 * stream payloads it then sends the content through copyFile or copyStream. The listener gets
 * onSendUpdate codes 301 for progress, 0 for done, 302 for failure and 303 for cancel, plus
 * onCancelled; cancelTransmit flags the payload in flight or drops a queued one.
 */
package com.vivo.connbase.socket;

import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import app.obvezo.ConnLog;

import com.vivo.connbase.App;
import com.vivo.obvezo.constants.ProtocolTypeAnnotation;
import com.vivo.connbase.util.BytesUtils;
import com.vivo.connbase.util.JsonUtils;
import com.vivo.connect.transfer.Payload;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedDeque;

public class SendDataRunnable implements Runnable {

    private static final String TAG = "SendDataThread";
    private OutputStream outputStream;
    private SendDataRunnable.SendListener listener;
    /**
     * True from the moment a payload is taken until its transfer ends on any path; isSending
     * exposes it to other threads.
     */
    private volatile boolean sending = false;
    /**
     * stopped ends the run loop. cancelled is checked by the copy loops after each chunk and is
     * cleared for every new payload. Both are volatile so writes from other threads are seen.
     */
    volatile boolean stopped = false;
    volatile boolean cancelled = false;
    /**
     * A concurrent queue lets enqueuePayload and cancelTransmit change it while run polls it on
     * another thread.
     */
    private Queue<Payload> payloadQueue = new ConcurrentLinkedDeque<>();

    /**
     * Bytes per read. With a progress report every 200 chunks, full reads give one 301 update
     * about every 4,096,000 bytes.
     */
    private static final int BUFFER_SIZE = 20480;
    /**
     * Id of the payload last taken from the queue; cancelTransmit compares against it to choose
     * between flagging and removing.
     */
    private long currentPayloadId;
    @ProtocolTypeAnnotation
    private int mode;


    /**
     * Keeps only the socket's output stream. On a null socket or an IOException the stream stays
     * null, and run later fails the first payload with code 302 and stops.
     */
    public SendDataRunnable(Socket s) {
        ConnLog.info(TAG, "SendDataThread." + s);
        try {
            if (s != null) {
                ConnLog.info(TAG, "SendDataRunnable socket:" + s.hashCode());
                this.outputStream = s.getOutputStream();

            } else {
                ConnLog.error(TAG, "client socket is null");

            }

        } catch (IOException e) {
            ConnLog.error(TAG, "SendDataThread:" + e.toString());

        }

    }


    /**
     * Copies up to the payload's declared stream size from is to os, counting bytes in current.
     * Returns true on completion, on cancellation, and when the input ends early, which sends no
     * completion update. Returns false only after an IOException. The finally block closes the
     * input in every case.
     */
    private boolean copyStream(InputStream is, OutputStream os, Payload payload) throws IOException {
        long total = payload.asStream().getSize();
        ConnLog.info(TAG, "copyStream begin total:" + total);
        try {
            int ra;
            long current = 0;
            byte[] buffer = new byte[BUFFER_SIZE];
            int count = 0;
            // Example: with total 50,000, reads of 20480, 20480 and 9040 bytes bring current to
            // 50,000 after the third write, and code 0 is reported with 50,000/50,000.
            while (current < total) {
                ra = is.read(buffer);
                if (ra == -1) {
                    return true;
                }
                os.write(buffer, 0, ra);
                current += ra;
                count++;
                if (count % 200 == 0) {
                    // Report progress every 200 chunks.
                    count = 0;
                    if (listener != null) {
                        ConnLog.info(TAG, "sendListener is not null and call onSendUpdate:301");
                        listener.onSendUpdate(301, payload, current, total);
                    }
                }
                if (current >= total) {
                    ConnLog.info(TAG, "send stream finished:" + current + ", pd:" + payload.getId());
                    setSending(false);
                    if (listener != null) {
                        ConnLog.info(TAG, "sendListener is not null and call onSendUpdate:0");
                        listener.onSendUpdate(0, payload, total, total);
                    }
                    return true;
                }
                // Checked after each chunk is written, so one more buffer can go out after
                // cancelTransmit. On cancel both streams are closed and code 303 carries the bytes
                // sent so far.
                if (cancelled) {
                    ConnLog.info(TAG, "payload id:" + payload.getId() + " stream transmit cancelled.");
                    setStopped(false);
                    if (listener != null) {
                        ConnLog.info(TAG, "sendListener is not null and call onSendUpdate:303");
                        listener.onSendUpdate(303, payload, current, total);
                    }
                    is.close();
                    outputStream.close();
                    return true;
                }
            }
            // Nothing to copy when the declared size is not positive.
            ConnLog.info(TAG, "send stream finished:" + current + ", pd:" + payload.getId());
            setSending(false);
            if (listener != null) {
                ConnLog.info(TAG, "sendListener is not null and call onSendUpdate:0");
                listener.onSendUpdate(0, payload, total, total);
            }
            return true;
        } catch (IOException exception) {
            ConnLog.info(TAG, exception.toString());
        } finally {
            is.close();
            ConnLog.info(TAG, "copyStream end");
        }
        return false;
    }


    /**
     * Starts at the payload's file offset, so current and every reported count include bytes sent
     * before. run passes the file's own length as total. Returns false only on IOException. After
     * a cancel it falls through and returns true, so run detects cancellation through the
     * cancelled flag, not the result.
     */
    private boolean copyFile(RandomAccessFile randomAccessFile, OutputStream os, long total, Payload payload) throws IOException {
        ConnLog.info(TAG, "copyFile:" + total);
        long current = payload.asFile().getOffset();
        if (current == 0) {
            randomAccessFile.setLength(total);
        }
        randomAccessFile.seek(current);
        try {
            byte[] buff = new byte[BUFFER_SIZE];
            int count = 0;
            // The do-while writes at least one chunk before cancellation is checked. Example:
            // offset 20480 and total 50,000 seek to 20480, then reads of 20480 and 9040 bytes
            // reach 50,000 and report code 0.
            do {
                int ra = randomAccessFile.read(buff);
                if (ra == -1) {
                    return true;
                }
                os.write(buff, 0, ra);
                current += ra;
                count++;
                if (count % 200 == 0) {
                    // Report progress every 200 chunks.
                    count = 0;
                    if (listener != null) {
                        listener.onSendUpdate(301, payload, current, total);
                    }
                }
                if (current >= total) {
                    ConnLog.info(TAG, "send file finished:" + current);
                    setSending(false);
                    if (listener != null) {
                        listener.onSendUpdate(0, payload, total, total);
                    }
                    return true;
                }
            } while (!cancelled);
            // Reached only once cancelled is true; code 303 reports how far the file got.
            ConnLog.info(TAG, "payload id:" + payload.getId() + " file transmit cancelled.");
            if (listener != null) {
                listener.onSendUpdate(303, payload, current, total);
            }
            randomAccessFile.close();
            os.close();
        } catch (IOException ioe) {
            ConnLog.info(TAG, ioe.toString());
            return false;
        } finally {
            randomAccessFile.close();
        }
        return true;
    }

    /**
     * Type 2 gives the file's length, 1 the byte array's length and 3 the stream's declared size.
     * Any other type, or a NullPointerException from a missing part, gives 0, which is then used
     * as total in update calls.
     */
    private long getPayloadSize(Payload payload) {
        long totalContentSize = 0;
        try {
            if (payload.getType() == 2) {
                totalContentSize = payload.asFile().asJavaFile().length();
            } else if (payload.getType() == 1) {
                totalContentSize = payload.asBytes().length;
            } else if (payload.getType() == 3) {
                totalContentSize = payload.asStream().getSize();
            }
        } catch (NullPointerException nullPointerException) {
            ConnLog.error(TAG, "getPayloadSize:" + nullPointerException.toString());
        }
        return totalContentSize;

    }

    private void setSending(boolean sending) {
        this.sending = sending;
    }

    private void closeOutputStream() {
        if (this.outputStream != null) {
            try {
                this.outputStream.close();
            } catch (IOException e) {
                ConnLog.error(TAG, "closeStream error:" + e.toString());
            }
        }

    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * cancel transmit
     */
    public void cancelTransmit(long payloadId) {

        // Id 0 is only logged. The id of the payload in flight sets cancelled, which a copy loop
        // sees after its next chunk. Any other id removes matching entries from the live queue
        // while iterating a copy of it. A bytes payload has no copy loop, so its flag is just
        // cleared by the next poll.
        if (payloadId == 0) {
            ConnLog.info(TAG, "payloadId====" + payloadId);
        } else {
            ConnLog.info(TAG, "cancelTransmit currentPayloadId:" + currentPayloadId + ", payloadId:" + payloadId);
            if (payloadId == currentPayloadId) {
                cancelled = true;
            } else {
                Queue<Payload> tempQueue = new ConcurrentLinkedDeque<>(payloadQueue);
                ConnLog.info(TAG, "cancelTransmit temp payload queue size:" + tempQueue.size());
                for (Payload payload : tempQueue) {
                    if (payloadId == payload.getId()) {
                        ConnLog.info(TAG, "cancelTransmit remove payload in queue:" + payload.getId());
                        payloadQueue.remove(payload);
                    }
                }
            }
        }
    }

    /**
     * The payload is sent only while run is looping or on a later call to run.
     */
    public void enqueuePayload(Payload pd) {
        ConnLog.info(TAG, "setPayload:" + pd.getId());
        payloadQueue.add(pd);
    }


    public void setListener(SendDataRunnable.SendListener listener) {
        this.listener = listener;
    }

    public void setStopped(boolean stop) {
        ConnLog.info(TAG, "set stop:" + stop);
        this.stopped = stop;
    }


    /**
     * Returns the live queue, so callers' changes affect what run sends.
     */
    public Queue<Payload> getPayloadQueue() {
        return payloadQueue;
    }

    public int getQueueSize() {
        return payloadQueue.size();
    }

    public boolean isStopped() {
        return stopped;
    }

    public boolean isSending() {
        return sending;
    }

    /**
     * Each pass takes one payload. The loop exits when the queue is empty or stopped is set,
     * either by setStopped from another thread or by a failure below. A failure leaves later
     * payloads in the queue.
     */
    @Override
    public void run() {
        while (!this.stopped) {
            ConnLog.warn(TAG, "send thread running, size:" + payloadQueue.size());
            // Once the queue is empty the run ends; payloads enqueued afterwards need another call
            // to run.
            if (payloadQueue.size() <= 0) {
                stopped = true;
                setSending(false);
                break;
            }
            setSending(true);
            Payload payload = payloadQueue.poll();
            if (payload == null) {
                stopped = true;
                setSending(false);
                break;
            }
            // Cleared for every payload so a cancel aimed at the previous one does not stop this
            // one.
            cancelled = false;
            currentPayloadId = payload.getId();
            // The copy is what gets serialized; the original is reported to the listener.
            Payload sendPayload = Payload.copyFrom(payload);
            ConnLog.info(TAG, "origin payload, SD: " + sendPayload.getDeviceId() + ", DD:" + payload.getTargetId() + ", pd:" + payload.getId() + ", type:" + payload.getType());
            // The device id written into the JSON comes from App, replacing the one the caller
            // set.
            sendPayload.setDeviceId(App.getInstance().getDeviceId_2());

            String payloadStr = JsonUtils.toJson(sendPayload);
            ConnLog.info(TAG, "sendPayload:" + payloadStr);

            if (!TextUtils.isEmpty(payloadStr)) {
                byte[] payloadBytes = payloadStr.getBytes();
                int payloadLength = payloadBytes.length;
                ConnLog.info(TAG, "payload info length:" + payloadLength);
                // The prefix is "PAY_LOAD_" plus the type, e.g. "PAY_LOAD_2" for a file. It is
                // followed by the JSON byte length from BytesUtils.intToBytes and the JSON itself.
                // Building the header in memory lets it go out in one write. The length counts
                // bytes from getBytes in the default charset, not characters.
                String prefix = "PAY_LOAD_" + payload.getType();
                ByteArrayOutputStream byteArrayStream = new ByteArrayOutputStream();

                try {
                    byteArrayStream.write(prefix.getBytes());
                    byteArrayStream.write(BytesUtils.intToBytes(payloadLength));
                    byteArrayStream.write(payloadBytes);
                } catch (IOException ioException) {
                    ConnLog.error(TAG, "SendDataThread run:" + ioException.toString());
                    this.setSending(false);
                    if (this.listener != null) {
                        this.listener.onSendUpdate(302, payload, 0, 0);
                    }
                    this.stopped = true;
                    // Returns to the loop test, which is now false, so the run ends.
                    continue;
                }
                long totalContentSize = this.getPayloadSize(payload);
                ConnLog.info(TAG, "totalContentSize:" + totalContentSize);
                try {
                    if (this.outputStream != null) {
                        this.outputStream.write(byteArrayStream.toByteArray());
                        ConnLog.info(TAG, "type:" + payload.getType());
                        // For type 1 only the header is written here, and completion is reported
                        // at once with the size from getPayloadSize.
                        if (payload.getType() == 1) {
                            this.setSending(false);
                            ConnLog.info(TAG, "send BYTES end:" + payload.getId());
                            if (listener != null) {
                                ConnLog.info(TAG, "sendListener is not null and call onSendUpdate:0");
                                listener.onSendUpdate(0, payload, totalContentSize, totalContentSize);
                            }
                        } else {
                            if (payload.getType() == 2) {
                                File payloadDataFile = new File(payload.asFile().asJavaFile().getAbsolutePath());
                                ConnLog.info(TAG, "file isExist:" + payloadDataFile.exists());
                                // copyFile closes this file in its finally block, so it is not
                                // closed here.
                                RandomAccessFile randomAccessFile = new RandomAccessFile(payloadDataFile, "rwd");
                                boolean isFinished = copyFile(randomAccessFile, outputStream, payloadDataFile.length(), payload);
                                ConnLog.info(TAG, "after send file:" + isFinished + ", stop:" + cancelled);
                                // A cancelled file ends the whole run: onCancelled gets the
                                // payload's device id and stopped is set.
                                if (this.cancelled) {
                                    this.cancelled = false;
                                    this.setSending(false);
                                    if (this.listener != null) {
                                        this.listener.onCancelled(payload.getDeviceId());
                                    }
                                    this.stopped = true;
                                }
                                // False means an IOException inside the copy; code 302 goes out
                                // with the full size and the run stops.
                                if (!isFinished) {
                                    this.setSending(false);
                                    if (listener != null) {
                                        listener.onSendUpdate(302, payload, 0, totalContentSize);
                                    }
                                    this.stopped = true;
                                }
                            } else if (payload.getType() == 3) {
                                ParcelFileDescriptor.AutoCloseInputStream inputStream = new ParcelFileDescriptor.AutoCloseInputStream(payload.asStream().getPipeInputFd());
                                ConnLog.info(TAG, "begin send stream. pd:" + sendPayload.getId());
                                boolean isFinished = copyStream(inputStream, outputStream, payload);
                                ConnLog.info(TAG, "after send stream:" + isFinished + ", stop:" + cancelled);
                                // After a stream cancel, stopped is not set here, so the loop goes
                                // on to the next queued payload.
                                if (cancelled) {
                                    this.setSending(false);
                                    cancelled = false;
                                    if (listener != null) {
                                        listener.onCancelled(payload.getDeviceId());
                                    }
                                }
                                if (!isFinished) {
                                    this.setSending(false);
                                    if (listener != null) {
                                        listener.onSendUpdate(302, payload, 0, totalContentSize);
                                    }
                                    this.stopped = true;
                                }
                            }
                        }
                    } else {
                        ConnLog.error(TAG, "SendDataThread output stream is null.");
                        this.setSending(false);
                        if (this.listener != null) {
                            this.listener.onSendUpdate(302, payload, 0, 0);
                        }
                        this.stopped = true;
                    }
                } catch (IOException ex) {
                    ConnLog.error(TAG, "send data err:" + ex);
                    this.setSending(false);
                    if (listener != null) {
                        listener.onSendUpdate(302, payload, 0, totalContentSize);
                    }
                    this.stopped = true;
                }
            } else {
                ConnLog.error(TAG, "sendPayload payload str is null.");
                this.setSending(false);
                if (this.listener != null) {
                    this.listener.onSendUpdate(302, payload, 0, 0);
                }
                this.stopped = true;
            }
            // Clears sending on every path before the next loop test.
            setSending(false);
        }
        ConnLog.info(TAG, "SendDataThread stopped");
    }

    /**
     * current and total are byte counts, or 0 where a failure happened before any size was known.
     * onCancelled receives the payload's device id.
     */
    public interface SendListener {
        void onSendUpdate(int stateUpdate, Payload payload, long current, long total);

        void onCancelled(String SD);
    }
}
