/*
 * Declares the socket transfer operations: setup as server or client, building sockets for a
 * device and service pair, queueing and sending payloads, cancelling, and teardown on disconnect.
 * Events come back through the TransmitListener given to setListener.
 */
package com.vivo.connbase.transfer.api;

import com.vivo.connbase.socket.ReceiveThread;
import com.vivo.connect.transfer.Payload;

import io.reactivex.rxjava3.core.Completable;

import java.net.Socket;
import java.util.Map;

/**
 * The socket transfer layer (SocketTransmitter): one socket a device and service, a send queue
 * of payloads, a receive thread a socket.
 */
public interface ConnectionController {
    void setListener(TransmitListener listener, int mode);

    void initAsServer(Object object, int mode);

    void initAsClient(Object host, int channel);

    /**
     * The returned Completable tells the caller whether the socket for the pair could be built.
     */
    Completable buildSocketOnSend(String deviceId, String serviceId, int mode, String address);

    void preBuildSocket(String dd, String sd);

    /**
     * Queues the payload only; triggerSendTask starts sending the queue of a device and service
     * pair.
     */
    void addPayload(Payload payload);

    void triggerSendTask(String deviceId, String serviceId);

    void triggerSendDuplicateChannelTask(String dd, String sd, Payload payload, Socket socket);

    void cancelTransmit(String sd, long payloadId, boolean isOwner, long bytesTransferred, String deviceId);

    void onServiceDisconnect(String deviceId, String serviceId, int mode);

    void bindDeviceInfo(String dd, String sd, Socket socket);

    void onWlanDisconnect(String deviceMac, String serviceId, boolean stopWlanServer);

    void clearReceiveThreadState(Socket socket);

    void clearPayloads(String deviceId, String serviceId);

    boolean isBusy();

    boolean isWlanServerRunning();

    void stopWlanServer();

    boolean isSocketExist(String dd, String sd);

    boolean isServer();

    void disconnect();

    /**
     * Receive threads are keyed by the socket they read from.
     */
    Map<Socket, ReceiveThread> getReceiveRunnables();
}
