/*
 * Manages TCP socket channels for two modes, 0 for p2p and 1 for wlan, acting either as a server
 * through accept threads or as a client through outgoing connects. Each connected socket gets a
 * ReceiveThread, which runs on a fixed receive pool and is registered in receiveRunnables under
 * its socket; findReceiveRunnable later locates it by device id and service id. addPayload queues
 * outgoing payloads per device and service, and triggerSendTask moves them one at a time into a
 * SendDataRunnable that writes on the matching receive socket; a send status of 0 triggers the
 * next payload. Receive and send callbacks forward to the per-mode TransmitListener, and on status
 * 302 or 303, or a lost connection, they call clearService, which stops the sender and then closes
 * the socket through onServiceDisconnect.
 */
package com.vivo.connbase.transmit;

import android.content.Context;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.obvezo.ConnLog;

import com.vivo.obvezo.util.AddressMasker;
import com.vivo.connbase.transfer.api.ConnectionController;
import com.vivo.connect.transfer.Payload;
import com.vivo.connbase.transfer.api.TransmitListener;
import com.vivo.connbase.socket.AcceptThread;
import com.vivo.connbase.socket.ReceiveThread;
import com.vivo.connbase.socket.SendDataRunnable;

import io.reactivex.rxjava3.core.Completable;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * One instance holds the state for both modes, so the mode or channel argument of each call picks
 * the p2p fields (0) or the wlan fields (1).
 */
public class SocketTransmitter implements ConnectionController {

    private static final String TAG = "Socket-Transmit";

    /**
     * Connect timeout in milliseconds, used both by the probe connect in initAsClient and by the
     * data connects in buildSocketOnSend.
     */
    public static final int TIMEOUT_MS = 5000;
    /**
     * Used both to bind the p2p server socket and to connect to the peer, so both devices must run
     * this same value.
     */
    public static final int P2P_PORT = 10179;
    /**
     * The wlan server binds this port and wlan clients connect to it; only the server side can
     * listen on it, since initAsClient refuses channel 1.
     */
    public static final int WLAN_PORT = 10191;

    /**
     * Passed to every ReceiveThread this class creates.
     */
    private Context mContext;

    /**
     * Socket servers, for p2p and wlan respectively.
     */
    private ServerSocket p2pServerSocket;
    /**
     * Closed only by stopWlanServer; disconnect tears down the p2p side alone.
     */
    private ServerSocket wlanServerSocket;

    /**
     * Wlan server socket running flag.
     */
    private boolean wlanServerRunning = false;

    /**
     * Socket client, for p2p.
     */
    private Socket p2pClientSocket;

    /**
     * Accept threads, for p2p and wlan respectively.
     */
    private AcceptThread p2pAcceptor;
    /**
     * Reset to null when the server socket cannot be opened, so initAsServer can return before it
     * marks the wlan server as running.
     */
    private AcceptThread wlanAcceptor;

    /**
     * Receive runnables, one per socket.
     */
    private Map<Socket, ReceiveThread> receiveRunnables = new ConcurrentHashMap<>();
    /**
     * Send runnables keyed by socket.
     */
    private Map<Socket, SendDataRunnable> socketSendRunnables = new ConcurrentHashMap<>();
    /**
     * Executors, can execute socket thread concurrently.
     */
    private ExecutorService mReceiveExecutors = Executors.newFixedThreadPool(10);
    /**
     * At most 10 receive threads and 4 senders run at once; further runnables wait in the pool's
     * unbounded queue until a thread is free. The log lines cast these to ThreadPoolExecutor,
     * which is what newFixedThreadPool returns.
     */
    private ExecutorService mSendExecutors = Executors.newFixedThreadPool(4);

    /**
     * Pending payload queues.
     * {deviceId:{serviceId:payloadQueue}}
     */
    private Map<String, Map<String, Queue<Payload>>> payloadQueues = Collections.synchronizedMap(new HashMap<>());

    /**
     * Map saving each send runnable.
     * {deviceId:{serviceId:sendRunnable}}
     */
    private Map<String, Map<String, SendDataRunnable>> sendRunnables = Collections.synchronizedMap(new HashMap<>());

    /**
     * Whether this side acts as the server.
     */
    private boolean serverMode;
    /**
     * Address of the peer device when we are client.
     */
    private String p2pHost;
    /**
     * Address of the last accepted p2p client when we are server.
     */
    private String clientHost;

    /**
     * Indicator of cancelling, true means cancel is in progress.
     */
    private boolean cancelling = false;

    /**
     * Listeners, p2p and wlan respectively.
     */
    private TransmitListener p2pListener;
    /**
     * Set by setListener. When a listener is null, its events are dropped and onFileReceived
     * returns false.
     */
    private TransmitListener wlanListener;

    /**
     * Read by the p2p accept callback on the acceptor thread and written by preBuildSocket and
     * initAsServer on caller threads, hence volatile.
     */
    private volatile String serviceId;
    /**
     * Written only by preBuildSocket; the p2p accept callback reads it to tag the data socket.
     */
    private volatile String deviceId;
    /**
     * Whether the next accepted p2p socket starts a receive thread for the prebuilt service.
     */
    private volatile boolean preBuilding = false;

    /**
     * Registers a sender under device id, then service id, and creates the inner synchronized map
     * for the first service of a device. A second sender for the same pair replaces the first one
     * in the map.
     */
    private void putSendRunnable(String deviceId, String sd, SendDataRunnable runnable) {
        if (sendRunnables.containsKey(deviceId)) {
            sendRunnables.get(deviceId).put(sd,runnable);
        }else {
           Map<String,SendDataRunnable> services = Collections.synchronizedMap(new HashMap<>());
           services.put(sd,runnable);
           sendRunnables.put(deviceId,services);
        }
    }

    public SocketTransmitter(Context context) {
        mContext = context;
    }

    /**
     * Logs and swallows the IOException, so the catch blocks that call this can still go on to
     * emitter.onError or to the next step.
     */
    private void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            ConnLog.error(TAG, "close socket error:" + e.getMessage());
        }
    }

    /**
     * Tears down one service. It stops the sender and unregisters it, so the next triggerSendTask
     * builds a fresh one, then hands off to onServiceDisconnect, which closes the socket and
     * clears the pending queue.
     */
    private void clearService(String deviceId, String serviceId) {
        ConnLog.info(TAG, "clear deviceId:" + deviceId + "  serviceId:" + serviceId);

        // An empty id on either side stops nothing and closes nothing, so a lost connection on a
        // socket without ids leaves no trace here.
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(serviceId)) {
            return;
        }
        if (sendRunnables.containsKey(deviceId) && sendRunnables.get(deviceId).containsKey(serviceId)) {
            SendDataRunnable r = sendRunnables.get(deviceId).get(serviceId);
            r.setStopped(true);
            sendRunnables.get(deviceId).remove(serviceId);
        }
        ReceiveThread receiveThread = findReceiveRunnable(deviceId, serviceId);
        // Defaults to p2p. When no receive thread matches, onServiceDisconnect finds none either,
        // so it notifies no listener and only clears the queue.
        int mode = 0;
        if (receiveThread != null) {
            mode = receiveThread.getMode();
        }
        onServiceDisconnect(deviceId, serviceId,mode);
    }

    /**
     * Routes events from p2p receive threads to p2pListener and turns fatal statuses into a
     * service teardown.
     */
    private ReceiveThread.ReceiveCallback p2pReceiveListener = new ReceiveThread.ReceiveCallback() {
        @Override
        public void onReceiveFailed(int status, @NonNull Payload payload, long payloadId) {
            ConnLog.info(TAG, "onReceiveUpdate:" + payloadId + ", paylaodId:" + payload.getId() + ", status:" + status);

            if (p2pListener != null) {
                p2pListener.onTransferUpdate(status, payload, payloadId, 0L);
            }
            // Only statuses 302 and 303 tear the service down; every other status is just
            // forwarded to the listener.
            if (status == 303 || status == 302) {
                clearService(payload.getDeviceId(), payload.getServiceId());
            }
        }

        @Override
        public void onPayloadReceived(Payload payload, Socket socket) {
            ConnLog.info(TAG, "onReceiveData:" + payload.getId());
            if (p2pListener != null) {
                p2pListener.onPayloadReceived(payload, socket);
            }
        }

        @Override
        public void onConnectionLost(String deviceId, String sourceId, Socket socket) {
            // The source id is checked here because clearService would return at once on an empty
            // id anyway.
            if (!TextUtils.isEmpty(sourceId)) {
                ConnLog.info(TAG, "onThreadStop:" + sourceId);
                clearService(deviceId, sourceId);
            } else {
                ConnLog.info(TAG, "onThreadStop serviceId is null");
            }
        }

        @Override
        public boolean onFileReceived(Payload payload, ParcelFileDescriptor payloadFile) {
            ConnLog.info(TAG, "onFileReceived:" + payload.getId());
            // The listener's boolean return value passes straight back to the receive thread.
            if (p2pListener != null) {
                return p2pListener.onFileReceived(payload, payloadFile);
            }
            return false;
        }
    };

    /**
     * The same as the p2p callback but routes to wlanListener. onConnectionLost calls clearService
     * even when the ids are empty, and clearService then returns early.
     */
    private ReceiveThread.ReceiveCallback wlanReceiveListener = new ReceiveThread.ReceiveCallback() {
        @Override
        public void onReceiveFailed(int status, @NonNull Payload payload, long payloadId) {
            ConnLog.info(TAG, "onReceiveUpdate:" + payloadId + ", paylaodId:" + payload.getId());

            if (wlanListener != null) {
                wlanListener.onTransferUpdate(status, payload, payloadId, 0L);
            }
            if (status == 303 || status == 302) {
                clearService(payload.getDeviceId(), payload.getServiceId());
            }
        }

        @Override
        public void onPayloadReceived(Payload payload, Socket socket) {
            ConnLog.info(TAG, "onReceiveData:" + payload.getId());
            if (wlanListener != null) {
                wlanListener.onPayloadReceived(payload, socket);
            }
        }

        @Override
        public void onConnectionLost(String deviceId, String serviceId, Socket socket) {
            ConnLog.info(TAG, "onThreadStop, sd:" + serviceId + ", dd:" + deviceId);
            clearService(deviceId, serviceId);
        }

        @Override
        public boolean onFileReceived(Payload payload, ParcelFileDescriptor payloadFile) {
            ConnLog.info(TAG, "onFileReceived:" + payload.getId());
            if (wlanListener != null) {
                return wlanListener.onFileReceived(payload, payloadFile);
            }
            return false;
        }
    };

    /**
     * A linear scan over a snapshot copy, so sockets added or removed meanwhile do not break the
     * iteration; the first thread whose dest id equals deviceId and source id equals rp wins.
     * TextUtils.equals treats two nulls as equal, so a null lookup matches a thread whose ids were
     * reset to null.
     */
    private ReceiveThread findReceiveRunnable(String deviceId, String rp) {
        for (ReceiveThread recieveData : new ArrayList<>(receiveRunnables.values())) {
            if (TextUtils.equals(deviceId, recieveData.getDestId()) && TextUtils.equals(rp, recieveData.getSourceId())) {
                return recieveData;
            }
        }
        ConnLog.warn(TAG, "getReceDataRunnable failed");
        return null;
    }

    @Override
    public Completable buildSocketOnSend(String deviceId, String serviceId, int mode, String address) {

        ConnLog.info(TAG, "buildSocketOnSend for:" + serviceId + ", channel:" + mode + "dd:" + deviceId + ", ib:" + AddressMasker.maskIpAddress(address));
        return Completable.create(emitter -> {
            Socket socket = new Socket();
            try {
                // The code below executes when we require a connection to the host
                if (mode == 0) {
                    ConnLog.info(TAG, "Opening p2p client socket");
                    // Binding to null picks an ephemeral local port and any local address before
                    // the connect.
                    socket.bind(null);
                    // A device that ran initAsClient has p2pHost set and dials the group owner; a
                    // device in server mode has it empty and dials back the host of the last
                    // socket it accepted.
                    socket.connect(TextUtils.isEmpty(p2pHost) ? new InetSocketAddress(clientHost, P2P_PORT) : new InetSocketAddress(p2pHost, P2P_PORT), TIMEOUT_MS);
                    ConnLog.info(TAG, "Client gc socket connected- " + socket.isConnected() + "-" + serviceId);
                    ReceiveThread recieveDataRunnble = new ReceiveThread(socket, false);
                    // The ids make the socket findable by findReceiveRunnable, which
                    // triggerSendTask and isSocketExist rely on; triggerSendTask also sends on
                    // this same socket.
                    recieveDataRunnble.setIds(deviceId, serviceId);
                    recieveDataRunnble.setStopped(false);
                    recieveDataRunnble.setListener(p2pReceiveListener);
                    recieveDataRunnble.setContext(mContext);
                    recieveDataRunnble.setMode(mode);
                    ConnLog.info(TAG, "p2p buildSocketOnSend active thread num:" + ((ThreadPoolExecutor) mReceiveExecutors).getActiveCount());

                    mReceiveExecutors.execute(recieveDataRunnble);

                    // Until this put, the socket cannot be found, so triggerSendTask would still
                    // ask the listener to build a socket for this service.
                    receiveRunnables.put(socket, recieveDataRunnble);
                } else if (mode == 1) {
                    ConnLog.info(TAG, "Opening wlan client socket");
                    socket.bind(null);
                    ConnLog.debug(TAG, "before connect, ib:"+AddressMasker.maskIpAddress(address)+", bort:"+WLAN_PORT);
                    // Blocks the subscribing thread for at most TIMEOUT_MS.
                    socket.connect(new InetSocketAddress(address, WLAN_PORT), TIMEOUT_MS);

                    ConnLog.info(TAG, "Client socket connected- " + socket.isConnected() + "-" + serviceId + "-" + deviceId + ", socket:" + socket.hashCode());
                    ConnLog.debug(TAG, "socket connectted, remote ib:"+AddressMasker.maskIpAddress(socket.getRemoteSocketAddress().toString())+", remote bort:"+socket.getPort());
                    ReceiveThread recieveDataRunnble = new ReceiveThread(socket, false);
                    recieveDataRunnble.setIds(deviceId, serviceId);
                    recieveDataRunnble.setStopped(false);
                    recieveDataRunnble.setListener(wlanReceiveListener);
                    recieveDataRunnble.setContext(mContext);
                    recieveDataRunnble.setOwner(false);
                    recieveDataRunnble.setMode(mode);
                    receiveRunnables.put(socket, recieveDataRunnble);
                    ConnLog.info(TAG, "wlan buildSocketOnSend active thread num:" + ((ThreadPoolExecutor) mReceiveExecutors).getActiveCount());

                    mReceiveExecutors.execute(recieveDataRunnble);
                }
                ConnLog.info(TAG, "mReceiveThreadMapSize:" + receiveRunnables.size());
                emitter.onComplete();
            } catch (IOException e) {
                ConnLog.info(TAG, "Client socket IOException " + e);
                closeQuietly(socket);
                emitter.onError(e);
            }
        });
    }


    @Override
    public void disconnect() {
        ConnLog.info(TAG, "Transfer Usecase disconnect.");
        for (ReceiveThread receDataThread : new ArrayList<>(receiveRunnables.values())) {
            if (receDataThread.getMode() == 0) {
                if (payloadQueues.get(receDataThread.getDestId()) != null && payloadQueues.get(receDataThread.getDestId()).get(receDataThread.getSourceId()) != null) {
                    payloadQueues.get(receDataThread.getDestId()).get(receDataThread.getSourceId()).clear();
                }

                if (sendRunnables.containsKey(receDataThread.getDestId()) && sendRunnables.get(receDataThread.getDestId()).get(receDataThread.getSourceId()) != null) {
                    sendRunnables.get(receDataThread.getDestId()).get(receDataThread.getSourceId()).setStopped(true);
                    // After this, the sender's listener is no longer the handler installed in
                    // triggerSendTask, which chains sends and calls clearService.
                    sendRunnables.get(receDataThread.getDestId()).get(receDataThread.getSourceId()).setListener(null);
                }

                receDataThread.setStopped(true);
                Socket socket = receDataThread.getSocket();
                if (socket != null) {
                    String p2pHost = socket.getInetAddress().getHostAddress();
                    receiveRunnables.remove(socket);
                    try {
                        // If the socket is already closed, getInputStream throws, and the catch
                        // only logs it; the later closes are skipped, but the socket is already
                        // closed.
                        socket.getInputStream().close();
                        socket.getOutputStream().close();
                        socket.close();
                    } catch (IOException e) {
                        ConnLog.error(TAG, "onP2pDisconnect error:" + e.getMessage());
                    }
                }
            }
        }
        // Interrupting the acceptor after clearing its listener means any socket it still accepts
        // reaches no callback.
        if(p2pAcceptor != null){
            p2pAcceptor.setListener(null);
            p2pAcceptor.setStopped(true);
            p2pAcceptor.interrupt();
        }
        if (serverMode) {
            if (p2pServerSocket == null) {
                return;
            }
            try {
                p2pServerSocket.close();
            } catch (IOException e) {
                ConnLog.error(TAG, "onDisconnect:" + e.toString());
            }
        }else{
            // The client socket is closed only if it ever connected; a socket whose connect failed
            // was already closed in initAsClient.
            if (p2pClientSocket == null ||!p2pClientSocket.isConnected()) {
                return;
            }
            try {
                p2pClientSocket.close();
            } catch (IOException e) {
                ConnLog.error(TAG, "onDisconnect:" + e.toString());
            }
        }
    }

    @Override
    public void addPayload(Payload payload) {
        ConnLog.info(TAG, "setPayload:" + payload);
        String deviceId = payload.getDeviceId();
        String service = payload.getServiceId();
        if (payloadQueues.containsKey(deviceId)) {
            if (payloadQueues.get(deviceId).containsKey(service)) {
                payloadQueues.get(deviceId).get(service).add(payload);
            }else {
                Queue<Payload> mPayloadQueue = new ConcurrentLinkedDeque<>();
                mPayloadQueue.add(payload);
                payloadQueues.get(deviceId).put(service,mPayloadQueue);
            }
            ConnLog.info(TAG, "payloadQueue:" + payloadQueues.get(deviceId).get(service).size());
        }else {
            Queue<Payload> mPayloadQueue = new ConcurrentLinkedDeque<>();
            mPayloadQueue.add(payload);
            Map<String,Queue<Payload>> payloadMap = Collections.synchronizedMap(new HashMap<>());
            payloadMap.put(payload.getServiceId(),mPayloadQueue);
            payloadQueues.put(deviceId,payloadMap);
        }
        // Only logs the size; any failure in the lookup is logged and not rethrown.
        try {
            ConnLog.info(TAG, "after payload added, queue size:" + payloadQueues.get(deviceId).get(service).size());
        } catch (Exception e) {
            ConnLog.error(TAG, "check payload queue size error:" + e.toString());
        }

    }

    @Override
    public void setListener(TransmitListener listener, int mode) {
        if (mode == 1) {
            wlanListener = listener;
        } else {
            p2pListener = listener;
        }
    }

    @Override
    public void initAsServer(Object object, int mode) {
        String id = (String) object;
        ConnLog.info(TAG, "initAsServer:" + id + ", channel:" + mode);
        serverMode = true;
        if (mode == 1) {
            if (wlanServerRunning) {
                serviceId = id;
                ConnLog.warn(TAG, "wlan server socket is running, do nothing.");
                return;
            }
            try {
                // Binds WLAN_PORT on all local addresses; a failed bind is an IOException and
                // lands in the catch below.
                wlanServerSocket = new ServerSocket(WLAN_PORT);
                ConnLog.info(TAG, "Server: Wlan socket opened");
                wlanAcceptor = new AcceptThread(wlanServerSocket);
                wlanAcceptor.start();
            } catch (IOException e) {
                ConnLog.error(TAG, "initServer:" + e.getMessage());
                wlanAcceptor = null;
            }
            if (wlanAcceptor == null) {
                return;
            }
            // Set only once an acceptor has started, so a failed open leaves the flag false and
            // the next call tries again.
            wlanServerRunning = true;
            serviceId = id;
            // Wlan sockets get a receive thread with no ids, so findReceiveRunnable cannot match
            // them by device and service until bindDeviceInfo sets the ids.
            wlanAcceptor.setListener(new AcceptThread.AcceptListener() {
                @Override
                public void onSocketAccepted(Socket socket) {
                    serverMode = true;
                    ConnLog.info(TAG, "Get a new wlan socket:" + socket + ", serviceId:" + serviceId + ", clientSocket:" + socket.hashCode());
                    ReceiveThread recieveDataRunnble = new ReceiveThread(socket, true);
                    recieveDataRunnble.setStopped(false);
                    recieveDataRunnble.setListener(wlanReceiveListener);
                    recieveDataRunnble.setContext(mContext);
                    recieveDataRunnble.setMode(mode);
                    ConnLog.info(TAG, "wlan startReceiveThread active thread num:" + ((ThreadPoolExecutor) mReceiveExecutors).getActiveCount());

                    mReceiveExecutors.execute(recieveDataRunnble);

                    receiveRunnables.put(socket, recieveDataRunnble);
                }
            });
        } else {
            try {
                p2pServerSocket = new ServerSocket(P2P_PORT);
                ConnLog.info(TAG, "Server: P2p socket opened");
                p2pAcceptor = new AcceptThread(p2pServerSocket);
                p2pAcceptor.start();
            } catch (IOException e) {
                ConnLog.error(TAG, "initServer:" + e.getMessage());
            }
            if (p2pAcceptor == null) {
                return;
            }
            p2pAcceptor.setListener(new AcceptThread.AcceptListener() {
                // Two-phase p2p handshake. A connection accepted while preBuilding is false is a
                // probe: the peer host goes to onChannelConnect, and the socket is closed. The
                // next connection becomes the data socket. For example, the peer's initAsClient
                // probe arrives, onChannelConnect(host, true) fires, and preBuilding becomes true;
                // then the peer's buildSocketOnSend mode-0 connect arrives and gets a receive
                // thread tagged with the stored deviceId and serviceId.
                @Override
                public void onSocketAccepted(Socket socket) {
                    ConnLog.info(TAG, "Get a new p2p GO socket:" + socket + ", serviceId:" + serviceId);
                    serverMode = true;
                    // Saved on every accept; buildSocketOnSend mode 0 dials this host when p2pHost
                    // is empty.
                    clientHost = socket.getInetAddress().getHostAddress();
                    if (!preBuilding) {
                        if (p2pListener != null) {
                            p2pListener.onChannelConnect(socket.getInetAddress().getHostAddress(), true);
                            // The flag flips only when a listener exists, so without one every
                            // connection is treated as a probe and closed.
                            preBuilding = true;
                        }
                        closeQuietly(socket);
                    } else {
                        // Leaves preBuilding true, so the next accepted socket is tried again as
                        // the data socket.
                        if (TextUtils.isEmpty(serviceId)) {
                            ConnLog.error(TAG, "mCurrentServiceId is null");
                            closeQuietly(socket);
                            return;
                        }
                        preBuilding = false;
                        ReceiveThread recieveDataRunnble = new ReceiveThread(socket, true);
                        recieveDataRunnble.setIds(deviceId, serviceId);
                        recieveDataRunnble.setStopped(false);
                        recieveDataRunnble.setListener(p2pReceiveListener);
                        recieveDataRunnble.setContext(mContext);
                        recieveDataRunnble.setMode(mode);
                        ConnLog.info(TAG, "p2p startReceiveThread, active thread num:" + ((ThreadPoolExecutor) mReceiveExecutors).getActiveCount());

                        mReceiveExecutors.execute(recieveDataRunnble);

                        receiveRunnables.put(socket, recieveDataRunnble);
                        if (p2pListener != null) {
                            p2pListener.onSocketBuilt(serviceId, true);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void cancelTransmit(String sd, long payloadId, boolean isOwner, long bytesTransferred, String deviceId) {
        ConnLog.info(TAG, " cancelTransmit   clientType:" + isOwner + "-" + sd + "-" + payloadId + "-" + bytesTransferred);
        if (sendRunnables.containsKey(deviceId)) {
            SendDataRunnable sendDataThread = sendRunnables.get(deviceId).get(sd);
            if (sendDataThread != null) {
                sendDataThread.cancelTransmit(payloadId);
            } else {
                ConnLog.info(TAG, "cancelTransmit sendDataThread is null, remove directly.");
                // Iterates over a copy so that removing from the live queue does not disturb the
                // loop; every payload with a matching id is removed, duplicates included.
                ConcurrentLinkedDeque<Payload> pendingPayloads = new ConcurrentLinkedDeque<>(payloadQueues.get(deviceId).get(sd));
                for (Payload payload : pendingPayloads) {
                    if (payloadId == payload.getId()) {
                        ConnLog.info(TAG, "cancelTransmit remove payload in queues:" + payload.getId());
                        payloadQueues.get(deviceId).get(sd).remove(payload);
                    }
                }
            }
        } else {
            ConnLog.info(TAG, "mSendRunnableMap is not exit deviceId:" + deviceId);
        }
    }

    @Override
    public synchronized void triggerSendTask(String deviceId, String serviceId) {
        ConnLog.info(TAG, "triggerSendTask");
        Queue<Payload> sendPayloads = payloadQueues.get(deviceId).get(serviceId);
        if (sendPayloads != null) {
            ConnLog.info(TAG, "queue size:" + sendPayloads.size());
            if (sendPayloads.size() > 0) {
                if (sendRunnables.containsKey(deviceId) && sendRunnables.get(deviceId).containsKey(serviceId)) {
                    SendDataRunnable sendThread = sendRunnables.get(deviceId).get(serviceId);
                    if (sendThread != null) {
                        Payload sendPayload = sendPayloads.poll();
                        if (sendPayload != null) {
                            sendThread.enqueuePayload(sendPayload);
                        } else {
                            ConnLog.error(TAG, "payload queue is empty.");
                            return;
                        }
                        // A running sender just takes the new payload; only a stopped one is
                        // restarted on the send pool.
                        if (sendThread.isStopped()) {
                            ConnLog.info(TAG, "send runnable exist, reuse it.");
                            sendThread.setStopped(false);
                            mSendExecutors.execute(sendThread);
                        }
                    }
                } else {
                    SendDataRunnable sendThread = null;
                    ReceiveThread receiveThread = findReceiveRunnable(deviceId, serviceId);
                    if (receiveThread != null) {
                        // The sender writes on the receive thread's socket, so one connection
                        // carries both directions for this service.
                        sendThread = new SendDataRunnable(receiveThread.getSocket());
                    } else {
                        ConnLog.error(TAG, "send task, Gc Socket not exist.");
                        // peek leaves the payload queued, so it is sent once the listener has
                        // built a socket and something calls this method again. Channel 1 asks the
                        // wlan listener; any other channel asks the p2p listener.
                        Payload payload = sendPayloads.peek();
                        if (payload.getChannel() == 1) {
                            if (wlanListener != null) {
                                wlanListener.onSocketRequested(deviceId, serviceId);
                            }
                        } else {
                            if (p2pListener != null) {
                                p2pListener.onSocketRequested(deviceId, serviceId);
                            }
                        }
                    }
                    if (sendThread != null) {
                        sendThread.setListener(new SendDataRunnable.SendListener() {

                            @Override
                            public void onSendUpdate(int status, Payload payload, long payloadId, long bytesTransferred) {
                                // The update goes to the listener of the payload's own channel,
                                // not to the listener of the sender's mode.
                                if (payload.getChannel() == 1) {
                                    if (wlanListener != null) {
                                        wlanListener.onTransferUpdate(status, payload, payloadId, bytesTransferred);
                                    }
                                } else {
                                    if (p2pListener != null) {
                                        p2pListener.onTransferUpdate(status, payload, payloadId, bytesTransferred);
                                    }
                                }

                                // Status 0 chains the next payload, 302 tears down the whole
                                // service, and any other status is only forwarded.
                                if (status == 0) {
                                    triggerSendTask(deviceId, serviceId);
                                } else if (status == 302) {
                                    ConnLog.info(TAG, "remove send runnable on transmit failed:" + serviceId);
                                    clearService(deviceId, serviceId);
                                }
                            }

                            @Override
                            public void onCancelled(String serviceId) {
                                ConnLog.info(TAG, "remove send runnable on cancel transmit:" + serviceId);
                                // Makes the next onServiceDisconnect keep the pending queue rather
                                // than clear it; that method resets the flag.
                                cancelling = true;
                                SendDataRunnable sendDataRunnable = sendRunnables.get(deviceId).get(serviceId);
                                // Move payloads still pending in the send runnable back to the payload queue
                                if (sendDataRunnable != null && sendDataRunnable.getQueueSize() > 0) {
                                    Queue<Payload> queue = sendDataRunnable.getPayloadQueue();
                                    if (queue != null && queue.size() > 0) {
                                        ConnLog.info(TAG, "queue.size() = " + queue.size());
                                        // addAll appends at the tail: pending [d] plus held [b,c]
                                        // gives [d,b,c], so the payloads the sender held now go
                                        // out after d.
                                        payloadQueues.get(deviceId).get(serviceId).addAll(queue);
                                        queue.clear();
                                    }
                                } else {
                                    ConnLog.info(TAG, "onCancelComplete do nothing.");
                                }

                                sendRunnables.get(deviceId).remove(serviceId);

                                // Wait briefly before triggering the send task again
                                try {
                                    // Blocks the callback's thread for 100 ms; if it is
                                    // interrupted, the retry is skipped and only logged.
                                    Thread.sleep(100);
                                    ConnLog.info(TAG, "onCancelComplete after 100 ms");
                                    triggerSendTask(deviceId, serviceId);
                                } catch (InterruptedException e) {
                                    ConnLog.error(TAG, "trigger send task err:" + e.getMessage());
                                }
                            }
                        });

                        Payload sendPayload = sendPayloads.poll();
                        if (sendPayload != null) {
                            // The sender's mode comes from the channel of the first payload it
                            // receives.
                            sendThread.setMode(sendPayload.getChannel());
                            sendThread.enqueuePayload(sendPayload);
                        } else {
                            ConnLog.error(TAG, "payload queue is empty.");
                            return;
                        }

                        mSendExecutors.execute(sendThread);

                        // Registered only after it is submitted to the pool, so a lookup in
                        // between finds no sender for this service.
                        putSendRunnable(deviceId,serviceId,sendThread);
                    }
                }
            } else {
                ConnLog.info(TAG, "queue size is zero.");
                // With an empty queue, the sender is retired only if it holds nothing and is not
                // sending; a busy sender is kept so its completion callback calls this method
                // again.
                String log = "";
                if (sendRunnables.containsKey(deviceId)) {
                    SendDataRunnable sendDataRunnable = sendRunnables.get(deviceId).get(serviceId);
                    if (sendDataRunnable != null && sendDataRunnable.getQueueSize() == 0) {
                        if (!sendDataRunnable.isSending()) {
                            sendDataRunnable.setStopped(true);
                            sendRunnables.get(deviceId).remove(serviceId);
                            log = "remove send runnable for:" + serviceId;
                        } else {
                            log = "sendRunnable is sending";
                        }
                    } else {
                        log = "sendRunnable == null || PendingSize != 0  runnable for:" + serviceId;
                    }
                    ConnLog.info(TAG, log);
                } else {
                    ConnLog.info(TAG, "mSendRunnableMap == deviceId :" + deviceId + "is  null");
                }
            }
        } else {
            ConnLog.error(TAG, "triggerSendTask, payload queue not exist.");
        }
    }

    @Override
    public void onServiceDisconnect(String deviceId, String serviceId,int mode) {
        ConnLog.info(TAG, "onServiceDisconnect:" + serviceId);
        ReceiveThread receiveThread = findReceiveRunnable(deviceId, serviceId);
        if (receiveThread != null) {
            Socket socket = receiveThread.getSocket();

            if (socket != null) {
                String host = socket.getInetAddress().getHostAddress();
                ConnLog.info(TAG, "onServiceDisconnect close socket:" + serverMode+", rp:"+AddressMasker.maskIpAddress(host));
                // Mode 1 notifies the wlan listener; any other mode notifies the p2p listener.
                if(mode == 1) {
                    if (wlanListener != null) {
                        wlanListener.onSocketClosed(serviceId, host, serverMode);
                    }
                }else {
                    if (p2pListener != null) {
                        p2pListener.onSocketClosed(serviceId, host, serverMode);
                    }
                }

                receiveRunnables.remove(socket);
                try {
                    socket.getInputStream().close();
                    socket.getOutputStream().close();
                    socket.close();
                } catch (IOException e) {
                    ConnLog.error(TAG, "onServiceDisconnect error:" + e.getMessage());
                }
            }
        }else {
            ConnLog.warn(TAG, "ReceDataRunnale is null");
        }
        // Runs even when no receive thread was found, so a service without a socket still loses
        // its pending payloads.
        if (!cancelling && payloadQueues.get(deviceId) != null && payloadQueues.get(deviceId).get(serviceId) != null) {
            payloadQueues.get(deviceId).get(serviceId).clear();
        }
        cancelling = false;
    }

    @Override
    public void triggerSendDuplicateChannelTask(String dd, String sd, Payload payload, Socket socket) {
        ConnLog.info(TAG, "triggerSendDuplicateChannelTask, dd:" + dd + ", sd:" + sd + ", payload:" + payload);
        SendDataRunnable sendDataRunnable = new SendDataRunnable(socket);
        if (1 == payload.getChannel()) {

            sendDataRunnable.setListener(new SendDataRunnable.SendListener() {

                @Override
                public void onSendUpdate(int status, Payload payload, long payloadId, long bytesTransferred) {
                    ConnLog.info(TAG, "onSendUpdate, status:" + status);
                }

                @Override
                public void onCancelled(String serviceId) {
                    ConnLog.info(TAG, "onCancelComplete");
                }
            });

            sendDataRunnable.setMode(payload.getChannel());
            sendDataRunnable.enqueuePayload(payload);
            sendDataRunnable.setStopped(false);

            mSendExecutors.execute(sendDataRunnable);
        }
    }

    @Override
    public void bindDeviceInfo(String dd, String sd, Socket socket) {
        ConnLog.info(TAG, "");
        if (receiveRunnables.containsKey(socket)) {
            receiveRunnables.get(socket).setIds(dd, sd);
        } else {
            ConnLog.warn(TAG, "bindDeviceInfo IOException socket is null");
        }
    }

    @Override
    public void onWlanDisconnect(String deviceMac, String serviceId, boolean stopWlanServer) {
        ConnLog.info(TAG, "onWlanDisconnect:" + serviceId+", stop server:"+stopWlanServer);
        if(stopWlanServer) {
            stopWlanServer();
        }

        if(!TextUtils.isEmpty(deviceMac) && !TextUtils.isEmpty(serviceId)) {
            onServiceDisconnect(deviceMac, serviceId,1);
        }else{
            for (ReceiveThread receDataThread : new ArrayList<>(receiveRunnables.values())) {
                onServiceDisconnect(receDataThread.getDestId(),receDataThread.getSourceId(),1);
            }
        }
    }

    @Override
    public void clearReceiveThreadState(Socket socket) {
        ConnLog.info(TAG, "clearReceiveThreadState socket:" + socket);
        if (!receiveRunnables.containsKey(socket)) {
            ConnLog.info(TAG, "receiveThread not found.");
            return;
        }
        ReceiveThread receDataRunnable = receiveRunnables.get(socket);
        if (receDataRunnable != null) {
            ConnLog.info(TAG, "receThread sd:" + receDataRunnable.getSourceId() + ", dd:" + receDataRunnable.getDestId());
            receDataRunnable.setIds(null, null);
            ConnLog.info(TAG, "after reset, sd:" + receDataRunnable.getSourceId() + ", dd:" + receDataRunnable.getDestId());
            ReceiveThread receThread = receiveRunnables.remove(socket);
            ConnLog.info(TAG, "remove receThread:" + (receThread == null));
        } else {
            ConnLog.warn(TAG, "receThread is null.");
        }
    }

    @Override
    public void initAsClient(Object host, int channel) {
        ConnLog.info(TAG, "initAsClient:" + host + ", channel:" + channel);
        serverMode = false;
        switch (channel) {
            case 1:
                ConnLog.error(TAG, "Wlan can not initClient");
                break;
            case 0:
                try {
                    // Stored before the connect, so buildSocketOnSend still uses this host even if
                    // the connect fails.
                    p2pHost = (String) host;
                    p2pClientSocket = new Socket();
                    ConnLog.info(TAG, "Opening p2p client socket - ");
                    p2pClientSocket.bind(null);
                    // Blocks the calling thread for at most TIMEOUT_MS; a failure closes the
                    // socket and reports nothing to the listener.
                    p2pClientSocket.connect(new InetSocketAddress(p2pHost, P2P_PORT), TIMEOUT_MS);
                    ConnLog.info(TAG, "P2p client socket connected- " + p2pClientSocket.isConnected());
                    if (p2pListener != null) {
                        p2pListener.onChannelConnect(p2pClientSocket.getInetAddress().getHostAddress(),false);
                    }
                } catch (IOException e) {
                    ConnLog.error(TAG, "initClient" + e.getMessage());
                    closeQuietly(p2pClientSocket);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void clearPayloads(String deviceId, String serviceId) {
        ConnLog.info(TAG, "clearPayloads, dd:" + deviceId + ", sd:" + serviceId);
        Map<String, Queue<Payload>> plMap = payloadQueues.get(deviceId);
        ConnLog.info(TAG, "serviceMap:" + plMap);
        if (plMap != null) {
            Queue<Payload> payloads = plMap.get(serviceId);
            ConnLog.info(TAG, "payload queue:" + payloads);
            if (payloads != null) {
                ConnLog.info(TAG, "before clear, queue size:" + payloads.size());
                payloads.clear();
                ConnLog.info(TAG, "after clear, queue size:" + payloads.size());
            }
        }
    }

    @Override
    public boolean isBusy() {
        ConcurrentLinkedDeque<ReceiveThread> receiveThreads = new ConcurrentLinkedDeque<>(receiveRunnables.values());
        for (ReceiveThread r : receiveThreads) {
            if (r.isBusy()) {
                return true;
            }
        }
        for (Map<String, SendDataRunnable> services : new ArrayList<>(sendRunnables.values())) {
            if (!services.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void preBuildSocket(String dd, String sd) {
        ConnLog.info(TAG, "preBuildSocket:" + sd);
        preBuilding = true;
        serviceId = sd;
        deviceId = dd;
    }

    @Override
    public boolean isWlanServerRunning() {
        return wlanServerRunning;
    }

    /**
     * Clearing the flag lets a later initAsServer with mode 1 open the server again. Sockets
     * already accepted stay open, and their receive threads stay registered.
     */
    @Override
    public void stopWlanServer() {
        ConnLog.info(TAG, "StopWlanServer");
        wlanServerRunning = false;
        if(wlanAcceptor != null){
            wlanAcceptor.setListener(null);
            wlanAcceptor.setStopped(true);
            wlanAcceptor.interrupt();
        }
        if (wlanServerSocket != null) {
            try {
                wlanServerSocket.close();
            } catch (IOException e) {
                ConnLog.error(TAG, "wlan onDisconnect:" + e.toString());
            }
        }
    }

    @Override
    public boolean isSocketExist(String dd, String sd) {
        ConnLog.info(TAG, "isSocketExist:" + dd + "  sd = " + sd);
        ReceiveThread receiveDataRunnable = findReceiveRunnable(dd, sd);
        if (receiveDataRunnable == null) {
            ConnLog.warn(TAG, "receiveDataRunnable is null");
            return false;
        }
        return receiveDataRunnable.getSocket() != null;
    }

    @Override
    public Map<Socket, ReceiveThread> getReceiveRunnables() {
        return receiveRunnables;
    }

    @Override
    public boolean isServer(){
        return serverMode;
    }
}
