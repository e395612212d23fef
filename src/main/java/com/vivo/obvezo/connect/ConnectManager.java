package com.vivo.obvezo.connect;

import com.vivo.connbase.connect.ConnectSessionInfo;

import com.vivo.connbase.connect.ConnectedDeviceInfo;

import androidx.annotation.NonNull;

import com.vivo.connbase.ICheckSessionCallback;
import com.vivo.obvezo.IConnectionCallback;
import com.vivo.obvezo.constants.ConnectStateType;
import com.vivo.obvezo.constants.ProtocolTypeAnnotation;
import com.vivo.obvezo.constants.ResultCodeAnnotation;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public interface ConnectManager {
    void replaceCallback(@NonNull String sessionId, @NonNull IConnectionCallback callback);

    /**
     * Set specified peer id to the session.
     *
     * @param sessionId used to store session
     * @param peerId    peer device id
     */
    void setPeerId(@NonNull String sessionId, @NonNull String peerId);

    void releaseLatch(String uniqueId, CountDownLatch latch);

    /**
     * Set enabling wake for the specified session.
     *
     * @param sessionId  used to store session
     * @param enableWake enable wake or not
     */
    void setNeedWakeUp(String sessionId, boolean enableWake);

    /**
     * Check if the device is the peer of the specified session.
     *
     * @param sessionId used to store session
     * @param deviceId  peer device id
     */
    boolean isSamePeer(@NonNull String sessionId, @NonNull String deviceId);

    /**
     * Check if the state is one of active states.
     *
     * @param state ConnectStateTypes
     */
    boolean isActiveState(@ConnectStateType int state);

    /**
     * Check if the state is connected state.
     *
     * @param state ConnectStateTypes
     */
    boolean isStateConnected(@ConnectStateType int state);

    /**
     * Check if the session for the specified session id is active.
     *
     * @param protocol  ProtocolType for this session
     * @param sessionId used to store session
     */
    boolean isSessionActive(@ProtocolTypeAnnotation int protocol, @NonNull String sessionId);

    /**
     * Varargs, so it may be called with no protocols and receive an empty array. Implementations
     * must decide what that returns.
     */
    boolean containsState(@ProtocolTypeAnnotation int... protocol);

    /**
     * Get the callback for specified session id.
     */
    IConnectionCallback getCallback(@NonNull String sessionId);

    /**
     * Get the result for the specified protocol and session id.
     *
     * @param protocol  ProtocolType for this session
     * @param sessionId used to store session
     */
    ConnectedDeviceInfo getResult(@ProtocolTypeAnnotation int protocol, String sessionId);

    /**
     * Get the value for the specified protocol and session id.
     *
     * @param protocol  The protocol type
     * @param sessionId unique session id
     */
    String getSessionValue(@ProtocolTypeAnnotation int protocol, String sessionId);

    /**
     * Has the same parameters as getSessionValue. Which of the two a caller uses depends on the
     * implementation's contract, not on the signature.
     */
    String findSessionValue(@ProtocolTypeAnnotation int protocol, String sessionId);

    boolean isBusy();

    void clearSessions();

    void notifyStateChanged(@ProtocolTypeAnnotation int protocol,
                            @NonNull String sessionId, String deviceId,
                            boolean isSameOpenId);

    /**
     * Store the result for specified protocol and session id.
     *
     * @param protocol  ProtocolType for this session
     * @param sessionId used to store session
     * @param result    the result
     */
    void notifyResult(@ProtocolTypeAnnotation int protocol, String sessionId, ConnectedDeviceInfo result);

    IConnectionCallback findCallback(@NonNull String sessionId);

    IConnectionCallback getDefaultCallback(@NonNull String sessionId);

    void addCallback(@NonNull String sessionId, @NonNull IConnectionCallback callback);

    void registerCallback(@NonNull String sessionId, @NonNull IConnectionCallback callback);

    IConnectionCallback removeCallback(@NonNull String sessionId);

    void unregisterCallback(@NonNull String sessionId, @NonNull IConnectionCallback callback);

    /**
     * getLatch and lookupLatch share a signature. A latch obtained here is handed back through
     * releaseLatch together with its id.
     */
    CountDownLatch getLatch(String sessionId);

    CountDownLatch lookupLatch(String sessionId);

    boolean matchesSession(@ProtocolTypeAnnotation int protocol, @NonNull String sessionId,
                           @NonNull String matches);

    /**
     * Create a session with the given accept timeout.
     *
     * @param deviceId     peer device id
     * @param protocol     ProtocolType for this connect
     * @param serviceId    service id
     * @param extraInfo    extra info
     * @param wantWake     whether the peer should be woken up
     * @param transferMode transfer mode
     * @param dataAmount   data amount
     * @param options      connect options
     * @param callback     connection callback
     * @param timeout      timeout
     */
    ConnectionSession createSession(String deviceId, int protocol,
                                               String serviceId,
                                               String extraInfo,
                                               boolean wantWake,
                                               int transferMode, @ResultCodeAnnotation int dataAmount,
                                               ConnectOptions options,
                                               IConnectionCallback callback,
                                               long timeout);

    ConnectionSession findSession(@NonNull ConnectSessionInfo sessionInfo);

    ConnectSessionInfo getPendingSessionInfo();

    /**
     * Same parameters as the createSession that takes a creation time, minus that time.
     */
    ConnectionSession createSession(String deviceId, int protocol,
                                    String serviceId,
                                    String extraInfo,
                                    boolean wantWake,
                                    int transferMode, @ResultCodeAnnotation int dataAmount,
                                    ConnectOptions options,
                                    IConnectionCallback callback);

    boolean isConnected(String sessionId);

    void updateConnectState(String sid, int state);

    ConnectionSession getSession();

    void setSessionKey(@NonNull String sessionId, @NonNull String publicKey);

    IConnectionCallback getCallbackById(@NonNull String sessionId);

    List<ConnectionSession> listSessions();

    List<ConnectionSession> listSessionsFor(String peerId);

    ConnectSessionInfo getLastSessionInfo();

    ConnectSessionInfo getSessionInfo();

    ConnectSessionInfo getCurrentSessionInfo();

    ICheckSessionCallback getCheckCallback(String sessionId);

    /**
     * The result arrives through the callback. getCheckCallback looks a registered check callback
     * up by session id.
     */
    void checkSession(String serviceId, ICheckSessionCallback callback);

    ConnectionSession getActiveSession();

    ConnectionSession openSession(@NonNull String accessToken, @NonNull String event);

    void disconnect(@NonNull String sessionId);

    boolean hasSession(String serviceId);

    void connectDevice(String deviceId, String macAddress);
}
