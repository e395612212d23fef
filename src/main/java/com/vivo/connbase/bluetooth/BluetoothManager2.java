/*
 * Keeps one RFCOMM Bluetooth link, opened either as a client through connectDevice or as a server
 * through startServer, and carries text messages over it in both directions. A lazily created
 * singleton owns the socket, its streams, a status value and the readable and writable flags.
 * ConnectRunnable or AcceptThread opens the socket on a cached thread pool, then submits
 * ReadRunnable and WriteRunnable to the same pool. sendMessage queues messages for WriteRunnable,
 * which frames each one as a 10-byte tag, a 4-byte size and the payload; ReadRunnable parses that
 * frame and passes decoded strings to the receive listener. The listeners must be set before
 * connecting, because the connect and accept paths stop early when connectListener is null.
 */
package com.vivo.connbase.bluetooth;

import com.vivo.obvezo.connect.ConnectOptions;
import com.vivo.obvezo.bluetooth.TransferData2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.obvezo.ConnLog;

import com.vivo.connbase.App;
import com.vivo.connbase.ble.discovery.LeDiscoveryUseCaseImpl;
import com.vivo.connbase.bluetooth.io.IoUtils;
import com.vivo.obvezo.bluetooth.listener.DataListener;
import com.vivo.obvezo.bluetooth.listener.ExtendedCallback;
import com.vivo.obvezo.bluetooth.listener.StateCallback;
import com.vivo.connbase.nfc.BtAutoConnectManager;
import com.vivo.obvezo.util.AddressMasker;
import com.vivo.connbase.util.BytesUtils;
import com.vivo.connbase.wifi.utils.PhoneUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Every field below is shared between the caller's thread and the pool threads. Only sendMessage
 * and the writer's drain check take the instance lock; the other fields rely on volatile or on no
 * guard at all.
 */
public class BluetoothManager2 {
    private static final String TAG = "BlueToothManager";
    /**
     * Becomes CONNECTED once both streams are obtained, FREE after a failed connect or close2, and
     * DISCOVERING after closeDevice. sendMessage and startServer both check it.
     */
    public volatile ConnectionStatus status;
    private ExecutorService executorService;
    /**
     * sendMessage fills this queue and WriteRunnable polls it; connectDevice and startIoThreads
     * clear it, so anything queued before a new link is made is dropped.
     */
    private volatile Queue<TransferData2> messageQueue;
    private BluetoothSocket socket;
    private InputStream inputStream;
    private OutputStream outputStream;
    /**
     * A single reader instance is kept and submitted again when the link is rebuilt; it is created
     * anew only after closeDevice sets it to null.
     */
    private volatile ReadRunnable readRunnable;
    private WriteRunnable writeRunnable;
    private StateCallback connectListener;
    private DataListener sendMessageListener;
    private ExtendedCallback receiveMessageListener;
    private BluetoothAdapter bluetoothAdapter;
    private static volatile BluetoothManager2 instance;
    /**
     * True while the writer loop is taken to be running. The connect paths set it to false, which
     * stops a running loop and tells startIoThreads, ConnectRunnable and sendMessage to submit the
     * writer again.
     */
    private volatile boolean writable = true;
    /**
     * Plays the same role for the reader: false ends ReadRunnable's loop at its next pass and
     * makes the start paths submit the existing reader again.
     */
    private volatile boolean readable = true;
    /**
     * Set to true by startServer and never set back to false in this class, so isServer reports
     * whether server mode was ever started.
     */
    private boolean serverMode = false;
    private AcceptThread acceptThread;
    private BluetoothServerSocket serverSocket = null;
    /**
     * Set by connectDevice and sent back to the peer in sendResponseMessage.
     */
    private long sequenceId = 0L;
    /**
     * Lets only one client connect run at a time. It is cleared when a ConnectRunnable is
     * submitted and set again on every exit path of ConnectRunnable.run.
     */
    private AtomicBoolean canConnect;

    private void requireNonNull(Object obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
    }

    /**
     * The address must pass BluetoothAdapter.checkBluetoothAddress, which takes only upper-case
     * colon-separated form: "00:11:22:AA:BB:CC" passes, while "00:11:22:aa:bb:cc" throws
     * IllegalArgumentException.
     */
    private void connectToAddress(String mac) {
        if (mac != null && !TextUtils.isEmpty(mac)) {
            if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
                throw new IllegalArgumentException(
                        "mac address is not correct! make sure it\'s upper case!");
            } else {
                // Clearing both flags stops any loops still running for the old link, and makes
                // the connect path submit the reader and writer again instead of assuming they are
                // alive.
                this.readable = false;
                this.writable = false;
                if (this.connectListener != null) {
                    if (this.socket != null) {
                        // An old socket is closed through closeDevice, which only acts when status
                        // is CONNECTED.
                        closeDevice();
                    }

                    ConnLog.info(TAG, "canCONNECTED = " + this.canConnect.get());
                    // onSuccess here means a connect attempt has started, not that it completed;
                    // completion is reported by onResult or onFailure inside ConnectRunnable.
                    // While an attempt is running, any further calls are only logged.
                    if (this.canConnect.get()) {
                        this.canConnect.set(false);
                        this.connectListener.onSuccess();
                        ConnectRunnable connectRunnable = new ConnectRunnable(mac);
                        this.requireNonNull(this.executorService);
                        this.executorService.submit(connectRunnable);
                    } else {
                        ConnLog.info(TAG, "the blue is connectting !");
                    }
                } else {
                    ConnLog.info(TAG, "onConnectListener is null, bluetooth is not connect!");
                }
            }
        } else {
            throw new IllegalArgumentException("mac address is null or empty!");
        }
    }

    /**
     * Double-checked locking. The volatile instance field ensures a second thread sees a fully
     * built object.
     */
    public static BluetoothManager2 getInstance() {
        if (instance == null) {
            synchronized (BluetoothManager2.class) {
                if (instance == null) {
                    instance = new BluetoothManager2();
                }
            }
        }

        return instance;
    }

    private BluetoothManager2() {
        this.status = ConnectionStatus.FREE;
        this.executorService = Executors.newCachedThreadPool();
        this.messageQueue = new LinkedBlockingQueue();
        this.extras = new HashMap<>();
        // getDefaultAdapter returns null on hardware without Bluetooth; sendMessage checks for
        // that case.
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.serverSocket = null;
        this.sequenceId = 0L;
        this.canConnect = new AtomicBoolean(true);
    }

    /**
     * The accept path calls this after it installs the accepted socket. It gets the streams, marks
     * the link CONNECTED and starts I/O. It reports onResult("asServer"), whereas the client path
     * reports the peer MAC.
     */
    private void startIoThreads() {
        this.messageQueue.clear();
        if (this.connectListener != null) {
            ConnLog.info(TAG, "readRunable");

            try {
                this.inputStream = this.socket.getInputStream();
                this.outputStream = this.socket.getOutputStream();
                this.status = ConnectionStatus.CONNECTED;
                // An existing reader is submitted again only when readable is false, because a
                // true flag means its loop is still running on the pool; submitting it twice would
                // put two loops on one stream.
                if (this.readRunnable == null) {
                    ConnLog.info(TAG, "readRunable2");
                    this.readRunnable = new BluetoothManager2.ReadRunnable();
                    this.executorService.submit(this.readRunnable);
                } else {
                    if (!this.readable) {
                        this.executorService.submit(this.readRunnable);
                    }

                    ConnLog.info(TAG, "readRunnable is not null !");
                }

                if (this.writeRunnable == null) {
                    this.writeRunnable = new WriteRunnable();
                    this.executorService.submit(this.writeRunnable);
                } else if (!this.writable) {
                    ConnLog.info(TAG, "send successed !");
                    this.executorService.submit(this.writeRunnable);
                }

                this.connectListener.onResult("asServer");
            } catch (Exception e) {
                ConnLog.info(TAG, "readRunable3");
                e.printStackTrace();
                // On failure the streams are closed inside their own try, so a failing close
                // cannot skip the return to FREE below.
                this.connectListener.onFailure(e);

                try {
                    this.inputStream.close();
                    this.outputStream.close();
                } catch (Exception closeException) {
                    closeException.printStackTrace();
                }

                ConnLog.error(TAG, "BlueToothManager ConnectedSocket error()!", e);
                this.status = ConnectionStatus.FREE;
            }
        } else {
            ConnLog.info(TAG, "the connectListener is null !");
        }

    }

    /**
     * Builds a JSON reply with the keys nfcchange, deviceId and sequenceId, then queues it. For
     * example, after connectDevice(mac, 42) the body carries "sequenceId":42. If one put fails,
     * the fields already added are still sent.
     */
    private void sendResponseMessage() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("nfcchange", "peng");
            jsonObject.put("deviceId", App.getInstance().getDeviceId_2());
            jsonObject.put("sequenceId", this.sequenceId);
        } catch (Exception e) {
            ConnLog.error(TAG, "generateResponseMessage:" + e.toString());
        }

        TransferData2 messageBean = new TransferData2(jsonObject.toString());
        instance.sendMessage(messageBean);
    }

    /**
     * Does nothing when already CONNECTED. Otherwise it stops the previous accept loop and closes
     * its server socket before starting a new AcceptThread, so only the newest loop is listening.
     */
    public void startServer() {
        try {
            ConnLog.info(TAG, "now asServer");
            this.serverMode = true;
            if (this.status != ConnectionStatus.CONNECTED) {
                // Both flags are cleared so that startIoThreads submits the reader and writer
                // again once a socket is accepted.
                this.readable = false;
                this.writable = false;
                if (this.connectListener != null) {
                    if (this.acceptThread != null) {
                        this.acceptThread.setRunning(false);
                    }
                    IoUtils.closeQuietly(this.serverSocket);
                    this.acceptThread = new BluetoothManager2.AcceptThread();
                    this.requireNonNull(this.executorService);
                    this.executorService.submit(this.acceptThread);
                } else {
                    ConnLog.info(TAG, "onConnectListener is null");
                }
            } else {
                ConnLog.info(TAG, "the blue is connected !");
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs under the instance lock that WriteRunnable's drain check also takes. The message is
     * queued whatever the link state; while not CONNECTED it just waits in the queue for a later
     * writer, or is lost when a new connect clears the queue.
     */
    public synchronized void sendMessage(TransferData2 messageBean) {
        try {
            this.messageQueue.add(messageBean);
            if (this.socket != null && this.status == ConnectionStatus.CONNECTED) {
                ConnLog.info(TAG, "sendMessage And status is CONNECTED !");
                if (this.bluetoothAdapter == null) {
                    // Without an adapter the listener is told the send failed, but the message
                    // stays in the queue.
                    this.sendMessageListener.onFailure(messageBean,
                            new RuntimeException(DEVICE_NO_BLUETOOTH_MSG));
                    return;
                }

                if (this.writeRunnable == null) {
                    this.writeRunnable = new WriteRunnable();
                    this.executorService.submit(this.writeRunnable);
                } else {
                    // The writer is submitted again only when it has stopped. If writable is still
                    // true, the running loop will poll this message on a later pass.
                    if (!this.writable) {
                        this.executorService.submit(this.writeRunnable);
                    }

                    ConnLog.info(TAG,
                            "writeRunnable is not null ! and mWritable = " + this.writable);
                }
            } else {
                ConnLog.info(TAG, "the blue mCurrStatus = " + this.status);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setConnectListener(StateCallback connectListener) {
        this.connectListener = connectListener;
    }

    public void setReceiveMessageListener(ExtendedCallback receiveMessageListener) {
        this.receiveMessageListener = receiveMessageListener;
    }

    public void setSendMessageListener(DataListener sendMessageListener) {
        this.sendMessageListener = sendMessageListener;
    }

    /**
     * When the socket already points at this MAC and the link is CONNECTED, only the response
     * message is sent again (skipped when PhoneUtils reports a pad). Any other case goes to
     * connectToAddress. The address comparison is an exact string match, so its case must match
     * what getAddress returns.
     */
    public void connectDevice(String mac, long sequenceId) {
        ConnLog.info(TAG, "sequenceId:" + sequenceId + " connectDevice..");
        this.sequenceId = sequenceId;

        try {
            this.messageQueue.clear();
            if (this.socket != null) {
                ConnLog.info(TAG, "connectDevice mac = "
                                + AddressMasker.maskMacAddress(mac)
                                + "  mSocket.getRemoteDevice() = "
                                + AddressMasker.maskMacAddress(this.socket.getRemoteDevice().getAddress())
                );
            }

            // This check avoids tearing down and rebuilding a link that is already open to the
            // same peer.
            if (this.socket != null && mac.equals(this.socket.getRemoteDevice().getAddress())) {
                ConnLog.info(TAG, "mSocket.isConnected() = " + this.socket.isConnected());
                if (this.status == ConnectionStatus.CONNECTED) {
                    ConnLog.info(TAG, "the blue is connected !");
                    if (!PhoneUtils.isVivoPad()) {
                        this.sendResponseMessage();
                    }
                    return;
                }
            }

            this.connectToAddress(mac);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets both flags at once. true means the data link is in use, so the accept thread is told to
     * stop; false stops the I/O loops and lets accepting resume.
     */
    public void setWritable(boolean writable) {
        this.writable = writable;
        this.readable = writable;
        if (this.acceptThread != null) {
            this.acceptThread.setRunning(!writable);
        }

        // Only on a pad, or when the address cache reports support, does the flag also drive
        // server mode. false restarts the server and auto-connect; true closes the server socket
        // (which unblocks a pending accept), cancels discovery and stops auto-connect.
        if (PhoneUtils.isVivoPad() || BtAutoConnectManager.AddressCache.getInstance().isSupported()) {
            if (!writable) {
                this.startServer();
                BtAutoConnectManager.getInstance().startAutoConnect();
            } else {
                IoUtils.closeQuietly(this.serverSocket);
                this.serverSocket = null;
                if (this.bluetoothAdapter != null) {
                    this.bluetoothAdapter.cancelDiscovery();
                }

                BtAutoConnectManager.getInstance().stopAutoConnect();
            }
        }

    }

    /**
     * Full teardown: cancels discovery, clears the queue, closes the socket, streams and server
     * socket, and stops the accept loop. The reader's blocking read fails once its socket is
     * closed, which ends that loop.
     */
    public void close2() {
        try {
            if (this.bluetoothAdapter != null) {
                this.bluetoothAdapter.cancelDiscovery();
            }

            if (this.closeRequested) {
                this.closeRequested = !this.closeRequested;
            }
            if (this.messageQueue != null) {
                this.messageQueue.clear();
            }

            IoUtils.closeQuietly(this.socket);
            IoUtils.closeQuietly(this.inputStream);
            IoUtils.closeQuietly(this.outputStream);
            IoUtils.closeQuietly(this.serverSocket);
            // shutdown lets running tasks finish but accepts no new ones, so a fresh pool is
            // swapped in; later connects and sends can still submit work.
            if (this.executorService != null) {
                this.executorService.shutdown();
                this.executorService = Executors.newCachedThreadPool();
            }

            if (this.acceptThread != null) {
                this.acceptThread.setRunning(false);
            }
            ConnLog.info(TAG, "BlueToothManager close()!");
            this.status = ConnectionStatus.FREE;
        } catch (Exception e) {
            e.printStackTrace();
            this.socket = null;
        }

    }

    /**
     * Only acts on a CONNECTED link. It moves to DISCOVERING and starts auto-connect before
     * closing the socket, so reconnection begins as the old link goes away.
     */
    public void closeDevice() {
        ConnLog.info(TAG, "closeDevice blueTooth!");

        try {
            if (this.status == ConnectionStatus.CONNECTED) {
                this.status = ConnectionStatus.DISCOVERING;
                BtAutoConnectManager.getInstance().startAutoConnect();
                if (this.socket != null) {
                    this.socket.close();
                    this.socket = null;
                    ConnLog.info(TAG, "blueTooth disconnect succeed!");
                    // Dropping the reference makes the next start create a fresh reader; the old
                    // one ends when its read fails on the closed socket.
                    if (this.readRunnable != null) {
                        this.readRunnable = null;
                    }
                } else {
                    ConnLog.info(TAG, "closeDevice faield please check bluetooth is enable and the mSocket is connected !");
                }
            } else {
                ConnLog.info(TAG, "the bluetooth is not conencted ! please connect devices !");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public ConnectionStatus getStatus() {
        return this.status;
    }

    public BluetoothSocket getSocket() {
        return this.socket;
    }

    /**
     * Reports whether startServer has been called, not whether the current link was accepted.
     */
    public boolean isServer() {
        return serverMode;
    }

    public boolean isPad() {
        return PhoneUtils.isVivoPad();
    }

    public boolean hasSocket() {
        return this.socket != null;
    }

    private static final String DEVICE_NO_BLUETOOTH_MSG = "device has not bluetooth module!";
    private boolean closeRequested;
    /**
     * Payloads larger than this are read in chunks of this size; smaller ones are read straight
     * into a buffer of this size.
     */
    private static final int BUFFER_SIZE = 5120;
    /**
     * Length of the frame tag; "PAY_LOAD_1" written by WriteRunnable is exactly 10 bytes.
     */
    private static final int HEAD_SIZE = 10;
    private static final int MAX_RETRY = 4;
    private HashMap<String, Object> extras;

    /**
     * Although it extends Thread, it is submitted to the executor, so run executes on a pool
     * thread. Its own running flag is what setRunning, startServer and setWritable control.
     */
    private class AcceptThread extends Thread {
        private static final String SERVICE_NAME = "OBVEZO_NFC_BT_SERVICE";
        private static final long RETRY_DELAY_MS = 300L;
        private AtomicBoolean running;

        private AcceptThread() {
            this.running = new AtomicBoolean(true);
        }

        /**
         * Returns null when the adapter is off or the loop has been stopped. An IOException leads
         * to a 300 ms sleep and a recursive retry for as long as the adapter stays enabled; each
         * retry checks running again, so setRunning(false) ends the retries.
         */
        @Nullable
        private BluetoothServerSocket createServerSocket(@NonNull BluetoothAdapter adapter) {
            if (!BluetoothManager2.this.bluetoothAdapter.isEnabled()) {
                this.running.set(false);
                return null;
            } else {
                try {
                    if (!this.running.get()) {
                        return null;
                    } else {
                        return adapter.listenUsingInsecureRfcommWithServiceRecord(SERVICE_NAME, LeDiscoveryUseCaseImpl.RFCOMM_UUID);
                    }
                } catch (IOException e) {
                    try {
                        Thread.sleep(RETRY_DELAY_MS);
                    } catch (Exception sleepException) {
                        sleepException.printStackTrace();
                    }

                    // Retry as long as the adapter stays enabled.
                    return BluetoothManager2.this.bluetoothAdapter.isEnabled() ? this.createServerSocket(adapter) : null;
                }
            }
        }

        /**
         * Blocks until a client connects. Any failure, including the server socket being closed
         * from another thread, yields null so that the loop can decide what to do.
         */
        @Nullable
        private BluetoothSocket acceptSocket(@NonNull BluetoothServerSocket socket) {
            try {
                return socket.accept();
            } catch (Exception e) {
                ConnLog.error(TAG, "waitBtAccept:" + e.toString());
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Catches exceptions thrown by the listener so that a failing callback cannot end the
         * accept loop.
         */
        private void notifyError(Exception e) {
            try {
                if (BluetoothManager2.this.connectListener != null) {
                    BluetoothManager2.this.connectListener.onFailure(e);
                }
            } catch (Exception callbackException) {
                callbackException.printStackTrace();
            }

        }

        /**
         * Replaces any current link with the accepted one. The old streams and socket are closed
         * before startIoThreads reads the new ones.
         */
        private boolean onSocketAccepted(BluetoothSocket bluetoothSocket) {
            if (bluetoothSocket != null) {
                // Clearing readable stops the reader on the old stream and makes startIoThreads
                // submit the same reader again for the new stream.
                if (BluetoothManager2.this.readRunnable != null && BluetoothManager2.this.readable) {
                    BluetoothManager2.this.readable = false;
                }

                if (BluetoothManager2.this.socket != null) {
                    try {
                        IoUtils.closeQuietly(BluetoothManager2.this.inputStream);
                        IoUtils.closeQuietly(BluetoothManager2.this.outputStream);
                        BluetoothManager2.this.socket.close();
                        BluetoothManager2.this.socket = null;
                    } catch (Exception e) {
                        ConnLog.error(TAG, "onBtAcceptComplete:" + e);
                    }
                }

                BluetoothManager2.this.socket = bluetoothSocket;
                ConnLog.info(TAG, "getsocket Success   socket = " + bluetoothSocket.toString());
                BluetoothManager2.this.startIoThreads();
                return true;
            } else {
                ConnLog.info(TAG, "getsocket failed   socket = null");
                return false;
            }
        }

        /**
         * The server socket is stored both locally and in the manager's field. The field lets
         * startServer, setWritable and close2 close it, which makes the blocked accept return
         * null.
         */
        private void acceptLoop() {
            BluetoothServerSocket serverSocket = null;

            try {
                if (!BluetoothManager2.this.bluetoothAdapter.isEnabled()) {
                    return;
                }

                serverSocket = BluetoothManager2.this.serverSocket = this.createServerSocket(BluetoothManager2.this.bluetoothAdapter);
                if (serverSocket != null) {
                    do {
                        if (!this.running.get() || !BluetoothManager2.this.bluetoothAdapter.isEnabled()) {
                            return;
                        }

                        // Accepting goes on after a successful connection, so a later client
                        // replaces the current link through onSocketAccepted.
                        BluetoothSocket bluetoothSocket = this.acceptSocket(serverSocket);
                        ConnLog.info(TAG, "socket Change  = "
                                + (bluetoothSocket == null ? "bluetoothSocket is null." : bluetoothSocket.getRemoteDevice())
                        );
                        if (this.running.get()) {
                            // While still running, a null accept means the server socket failed.
                            // It is rebuilt and the failure reported, and the loop goes on with
                            // the new socket; if rebuilding returns null, the next accept call
                            // gets a null socket.
                            if (bluetoothSocket == null) {
                                serverSocket.close();
                                serverSocket = BluetoothManager2.this.serverSocket = this.createServerSocket(BluetoothManager2.this.bluetoothAdapter);
                                this.notifyError(new Exception("BluetoothSocket is null."));
                            } else {
                                ConnLog.info(TAG, "local address:" + BluetoothManager2.this.bluetoothAdapter.getAddress()
                                                + " remote address:"
                                                + bluetoothSocket.getRemoteDevice()
                                );
                                // The peer address is cached for BtAutoConnectManager before the
                                // link is installed.
                                BtAutoConnectManager.AddressCache.getInstance().cacheAddress(bluetoothSocket.getRemoteDevice().getAddress());
                                this.onSocketAccepted(bluetoothSocket);
                            }
                        } else {
                            // A connection that arrives after a stop was requested is closed
                            // rather than installed.
                            ConnLog.info(TAG, "AcceptThread acceptRun = false");
                            IoUtils.closeQuietly(bluetoothSocket);
                        }
                    } while (this.running.get());
                } else {
                    this.notifyError(new Exception("BluetoothServerSocket is null."));
                }
            } catch (Exception e) {
                BluetoothManager2.this.connectListener.onFailure(e);
                e.printStackTrace();
            } finally {
                // Leaving the loop for any reason also closes the manager's current socket, so
                // stopping the accept loop ends a link that was accepted through it.
                this.running.set(false);
                IoUtils.closeQuietly(BluetoothManager2.this.socket);
                IoUtils.closeQuietly(serverSocket);
            }

        }

        public void setRunning(boolean running) {
            this.running.set(running);
        }

        public boolean isRunning() {
            return this.running.get();
        }

        @Override
        public void run() {
            this.acceptLoop();
        }
    }

    /**
     * Client side of the link. It opens an insecure RFCOMM socket to the given MAC on the shared
     * service UUID, then starts I/O in the same way as startIoThreads.
     */
    private class ConnectRunnable implements Runnable {
        private String mMac;

        public ConnectRunnable(String mac) {
            this.mMac = mac;
        }

        @Override
        public void run() {
            try {
                if (BluetoothManager2.this.connectListener != null) {
                    BluetoothDevice remoteDevice = BluetoothManager2.this.bluetoothAdapter
                            .getRemoteDevice(this.mMac);
                    // Discovery is cancelled first, because an ongoing scan slows RFCOMM
                    // connection setup.
                    BluetoothManager2.this.bluetoothAdapter.cancelDiscovery();
                    ConnLog.info(TAG, "Client to connect: "
                                    + AddressMasker.maskMacAddress(remoteDevice.getAddress())
                                    + " "
                                    + remoteDevice.getName()
                    );
                    BluetoothManager2.this.socket = remoteDevice
                            .createInsecureRfcommSocketToServiceRecord(LeDiscoveryUseCaseImpl.RFCOMM_UUID);
                    // onCancel is called after the socket object exists but before the blocking
                    // connect, while onResult marks the finished connection.
                    BluetoothManager2.this.connectListener.onCancel();
                    ConnLog.info(TAG, "mSocket connect: " + BluetoothManager2.this.socket.isConnected());
                    BluetoothManager2.this.socket.connect();
                    ConnLog.info(TAG, "local address:" + BluetoothManager2.this.bluetoothAdapter.getAddress()
                                    + " remote address:"
                                    + BluetoothManager2.this.socket.getRemoteDevice()
                    );
                    BluetoothManager2.this.inputStream = BluetoothManager2.this.socket.getInputStream();
                    BluetoothManager2.this.outputStream = BluetoothManager2.this.socket.getOutputStream();
                    BluetoothManager2.this.status = ConnectionStatus.CONNECTED;
                    if (BluetoothManager2.this.readRunnable == null) {
                        ConnLog.info(TAG, "readRunable2");
                        BluetoothManager2.this.readRunnable = new BluetoothManager2.ReadRunnable();
                        BluetoothManager2.this.executorService.submit(BluetoothManager2.this.readRunnable);
                    } else {
                        if (!BluetoothManager2.this.readable) {
                            BluetoothManager2.this.executorService.submit(BluetoothManager2.this.readRunnable);
                        }

                        ConnLog.info(TAG, "readRunnable is not null !");
                    }

                    if (BluetoothManager2.this.writeRunnable == null) {
                        BluetoothManager2.this.writeRunnable = new BluetoothManager2.WriteRunnable();
                        BluetoothManager2.this.executorService.submit(BluetoothManager2.this.writeRunnable);
                    } else if (!BluetoothManager2.this.writable) {
                        BluetoothManager2.this.executorService.submit(BluetoothManager2.this.writeRunnable);
                    }

                    // The response message is queued after the writer has been submitted, so it is
                    // the first frame sent on a new client link unless PhoneUtils reports a pad.
                    if (!PhoneUtils.isVivoPad()) {
                        BluetoothManager2.this.sendResponseMessage();
                    }

                    BluetoothManager2.this.connectListener.onResult(this.mMac);
                    // canConnect is restored on every exit path, so that connectToAddress will
                    // accept the next attempt.
                    BluetoothManager2.this.canConnect.set(true);
                } else {
                    ConnLog.info(TAG, "the connectListener is null !");
                    BluetoothManager2.this.canConnect.set(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
                BluetoothManager2.this.canConnect.set(true);
                BluetoothManager2.this.connectListener.onFailure(e);
                if (BluetoothManager2.this.inputStream != null) {
                    try {
                        BluetoothManager2.this.inputStream.close();
                        BluetoothManager2.this.outputStream.close();
                    } catch (Exception closeException) {
                        closeException.printStackTrace();
                    }
                }

                ConnLog.error(TAG, "BlueToothManager ConnectDevice error()!", e);
                IoUtils.closeQuietly(BluetoothManager2.this.socket);
                BluetoothManager2.this.status = ConnectionStatus.FREE;
            }

        }
    }

    /**
     * Reads frames until readable turns false. Each frame has a 14-byte head, made of a 10-byte
     * tag and a 4-byte size decoded by BytesUtils, followed by that many payload bytes, which are
     * decoded as UTF-8 and sent to onMessage. Any error stops the loop and is reported through
     * onResult with "Read".
     */
    private class ReadRunnable implements Runnable {

        private ReadRunnable() {
        }

        @Override
        public void run() {
            try {
                ConnLog.info(TAG, String.format("ReadRunnable build threadId:%s", Thread.currentThread().getId()));
                if (BluetoothManager2.this.receiveMessageListener == null) {
                    ConnLog.info(TAG, "the receiverMessageListener is null !");
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                BluetoothManager2.this.readable = false;
                BluetoothManager2.this.receiveMessageListener.onResult((ConnectOptions) null, "Read", e);
                return;
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Set to true here, so that the start paths see this reader as running and do not
            // submit it again.
            BluetoothManager2.this.readable = true;

            // Frame head: 10-byte type tag followed by a 4-byte payload size.
            byte[] head = new byte[14];
            byte[] buffer = new byte[BUFFER_SIZE];
            String mReceiveMsg = "";

            while (BluetoothManager2.this.readable) {
                int len;
                try {
                    len = 0;
                    // Read repeats until all 14 head bytes have arrived, because one read may
                    // return fewer. len ends at 14 for a full head, or at -1 at end of stream;
                    // only the positive case is parsed.
                    while (len < head.length) {
                        int n = BluetoothManager2.this.inputStream.read(head, len, head.length - len);
                        if (n < 0) {
                            len = n;
                            break;
                        }
                        len += n;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    BluetoothManager2.this.readable = false;
                    BluetoothManager2.this.receiveMessageListener.onResult((ConnectOptions) null, "Read", e);
                    return;
                }
                try {
                    if (len > 0) {
                        byte[] typeBuf = new byte[10];
                        byte[] sizeBuf = new byte[4];
                        ByteArrayInputStream bis = new ByteArrayInputStream(head);
                        len = bis.read(typeBuf);
                        if (len > 0) {
                            ConnLog.info(TAG, "read head:" + len);
                        }

                        len = bis.read(sizeBuf);
                        if (len > 0) {
                            ConnLog.info(TAG, "read head:" + len);
                        }

                        // The tag is decoded only for logging; frames are not filtered by tag.
                        String type = BytesUtils.bytesToString(typeBuf);
                        int payload_size = BytesUtils.bytesToInt(sizeBuf);
                        if (!TextUtils.isEmpty(type)) {
                            ConnLog.info(TAG, "received head:" + type + ", payload_size:" + payload_size);
                        }

                        // Large payload: read in chunks of at most BUFFER_SIZE into baos. For size
                        // 12000, with each read returning all it asks for, the requests are 5120,
                        // 5120 and 1760; then needRead reaches 0, tmpLen becomes 0 and the loop
                        // ends.
                        if (payload_size > BUFFER_SIZE) {
                            long total = (long) payload_size;
                            long mHasReceived = 0L;
                            long tmpLen = Math.min(BUFFER_SIZE, total);
                            long needRead = total;
                            boolean endOfStream = false;

                            do {
                                len = BluetoothManager2.this.inputStream.read(buffer, 0, (int) tmpLen);
                                if (len == -1) {
                                    endOfStream = true;
                                    break;
                                }

                                if (len > 0) {
                                    baos.write(buffer, 0, len);
                                    needRead -= len;
                                    mHasReceived += len;
                                    tmpLen = Math.min(BUFFER_SIZE, needRead);
                                }
                            } while (tmpLen != 0L);

                            if (!endOfStream) {
                                ConnLog.info(TAG, "read payload end has received:" + mHasReceived);
                                mReceiveMsg = baos.toString("UTF-8");
                                baos.reset();
                            }
                        } else if (payload_size > 0) {
                            int mHasRead = 0;

                            while (mHasRead < payload_size) {
                                len = BluetoothManager2.this.inputStream.read(buffer, mHasRead, payload_size - mHasRead);
                                mHasRead += len;
                                ConnLog.info(TAG, "now read payload:" + mHasRead);
                            }

                            if (mHasRead > 0) {
                                baos.write(buffer, 0, mHasRead);
                                // Decoding as UTF-8 matches the writer, whose String.getBytes()
                                // uses Android's default charset, UTF-8.
                                mReceiveMsg = baos.toString("UTF-8");
                                baos.reset();
                            }
                        }

                        if (!TextUtils.isEmpty(mReceiveMsg)) {
                            ConnLog.info(TAG, "received str:" + mReceiveMsg);

                            try {
                                if (BluetoothManager2.this.receiveMessageListener != null) {
                                    BluetoothManager2.this.receiveMessageListener.onMessage(mReceiveMsg);
                                }
                            } catch (Exception e) {
                                ConnLog.error(TAG, "payload transfer err:", e);
                                BluetoothManager2.this.readable = false;
                                BluetoothManager2.this.receiveMessageListener.onResult((ConnectOptions) null, "Read", e);
                                return;
                            }
                            // Cleared after delivery, so an empty frame that follows cannot
                            // deliver this message a second time.
                            mReceiveMsg = "";
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    ConnLog.error(TAG, "io error:", e);
                    BluetoothManager2.this.readable = false;
                    BluetoothManager2.this.receiveMessageListener.onResult((ConnectOptions) null, "Read", e);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    BluetoothManager2.this.readable = false;
                    BluetoothManager2.this.receiveMessageListener.onResult((ConnectOptions) null, "Read", e);
                    return;
                }
            }

        }
    }

    /**
     * Sends queued messages until the queue is empty or a write fails. Without a send listener it
     * returns at once and leaves writable unchanged.
     */
    private class WriteRunnable implements Runnable {

        @Override
        public void run() {
            if (BluetoothManager2.this.sendMessageListener == null) {
                ConnLog.info(TAG, "send message listener is null !");
            } else {
                // Set to true before the loop, so that sendMessage sees a running writer and does
                // not submit it a second time.
                BluetoothManager2.this.writable = true;
                while (BluetoothManager2.this.writable) {
                    ConnLog.info(TAG, "mWritable = " + BluetoothManager2.this.writable + "    mMessageBeanQueue.size = " + BluetoothManager2.this.messageQueue.size());
                    if (BluetoothManager2.this.messageQueue.size() > 0) {
                        TransferData2 messageBean = BluetoothManager2.this.messageQueue.poll();
                        // Messages with empty text are dropped without any callback.
                        if (TextUtils.isEmpty(messageBean.text)) {
                            ConnLog.error(TAG, "message is null.");
                            continue;
                        }
                        byte[] byteMsg = messageBean.text.getBytes();
                        int payload_size = byteMsg.length;
                        ConnLog.info(TAG, "message = " + messageBean.text);
                        ConnLog.info(TAG, "message length:" + payload_size);
                        ByteArrayOutputStream stringOutStream = new ByteArrayOutputStream();
                        try {
                            // Frame: type tag, payload size, payload.
                            stringOutStream.write("PAY_LOAD_1".getBytes());
                            // The frame matches the reader's head: the 10-byte tag plus the 4-byte
                            // size from BytesUtils. For example, text "hi" produces 2 payload
                            // bytes and 16 bytes in total.
                            stringOutStream.write(BytesUtils.intToBytes(payload_size));
                            stringOutStream.write(byteMsg);
                            if (BluetoothManager2.this.outputStream == null) {
                                ConnLog.error(TAG, "SendDataThread output stream is null.");
                                if (BluetoothManager2.this.sendMessageListener != null) {
                                    BluetoothManager2.this.sendMessageListener.onFailure(messageBean, new Exception("mOutputStream == null"));
                                }
                                BluetoothManager2.this.writable = false;
                                break;
                            }

                            // The whole frame is written with one call, so frames from this single
                            // writer do not interleave.
                            BluetoothManager2.this.outputStream.write(stringOutStream.toByteArray());
                            if (BluetoothManager2.this.sendMessageListener != null) {
                                stringOutStream.close();
                                BluetoothManager2.this.sendMessageListener.onSuccess(messageBean);
                            }
                            continue;
                        } catch (IOException e) {
                            e.printStackTrace();
                            // After a write failure the loop stops and the remaining messages stay
                            // queued until a connect path or sendMessage submits the writer again.
                            BluetoothManager2.this.sendMessageListener.onFailure(messageBean, e);
                            BluetoothManager2.this.writable = false;
                            break;
                        }
                    }
                    // Stop when the queue is drained. sendMessage checks writable under the same
                    // lock, so a message queued meanwhile is either seen here or gets a new writer.
                    synchronized (BluetoothManager2.this) {
                        if (BluetoothManager2.this.messageQueue.isEmpty()) {
                            BluetoothManager2.this.writable = false;
                        }
                    }
                }
            }

        }
    }

    /**
     * FREE at start and after a failure or close2, CONNECTED once streams are open, DISCOVERING
     * after closeDevice drops a link.
     */
    public enum ConnectionStatus {
        DISCOVERING,
        CONNECTED,
        FREE;
    }
}
