/*
 * Keeps socket sessions alive and detects dead ones: after startHeartbeat, a Timer runs a
 * HeartTimerTask after 1 s and then every 5 s. Each run hands every entry of the transmitter's
 * receive-runnable map to a 9-thread pool. The pool builds a ping (client) or pong (owner) bytes
 * payload from that entry's ReceiveThread ids and sends it through the discovery use case while
 * the transmitter still has the socket. The run then scans a snapshot of the times given to
 * recordReceiveTime, reports sessions silent for over 10 s, and calls stopHeartbeat once no
 * receive runnables remain.
 */
package com.vivo.connbase.socket;

import android.text.TextUtils;

import app.obvezo.ConnLog;

import com.vivo.connbase.App;
import com.vivo.connbase.ble.discovery.WlanDiscoveryUseCase;
import com.vivo.connbase.connect.ConnectSessionInfo;
import com.vivo.connect.transfer.Payload;
import com.vivo.connbase.transmit.SocketTransmitter;

import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 发送心跳包
 */
public class HeartbeatSender {
    public static final String TAG = "HeartSendTask";

    public static final long HEARTBEAT_INTERVAL_MS = 5000L;
    /**
     * Static, so the locked start check is shared by every HeartbeatSender instance, not held per
     * object.
     */
    private static final Object LOCK = new Object();
    private WlanDiscoveryUseCase sender;
    private SocketTransmitter transferApi;
    /**
     * Values must come from System.currentTimeMillis(), since checkReceiveTimeout subtracts them
     * from it; the synchronized wrapper guards single calls, but iterating still needs the
     * explicit lock taken in HeartTimerTask.run.
     */
    private Map<ConnectSessionInfo, Long> lastReceiveTimes = Collections.synchronizedMap(new HashMap<ConnectSessionInfo, Long>());
    private HeartTimerTask heartTask;
    private HeartbeatListener listener;
    /**
     * running and heartTimer are volatile so the unlocked first check in startHeartbeat sees
     * writes made by other threads.
     */
    private volatile boolean running = false;
    private volatile Timer heartTimer;

    public HeartbeatSender(WlanDiscoveryUseCase sender, SocketTransmitter api) {
        this.sender = sender;
        this.transferApi = api;
    }

    /**
     * 生成心跳包
     *
     * @param selfId         发送者
     * @param destIdentifier 接收者
     * @param owner          是否是服务器
     * @return payload
     */
    private Payload createHeartPayload(String selfId, String destIdentifier, boolean owner) {
        // No target means no payload; the null then reaches sendHeartPacket, which only logs it.
        if (TextUtils.isEmpty(destIdentifier)) {
            return null;
        }

        String content;
        // The owner (server) side sends pong and the other side sends ping; both use payload type
        // 1, which ReceiveThread delivers through onPayloadReceived as a bytes message.
        if (owner) {
            content = "**pong-socket";
        } else {
            content = "**ping-socket";
        }
        try {
            byte[] payload = content.getBytes(StandardCharsets.UTF_8);
            Payload bytesPayload = Payload.fromBytes(payload);
            bytesPayload.setId(12345678L);
            bytesPayload.setTargetId(destIdentifier);
            bytesPayload.setServiceId(selfId);
            bytesPayload.setDeviceId(App.getInstance().getDeviceId_2());
            bytesPayload.setType(1);
            return bytesPayload;
        } catch (Exception e) {
            ConnLog.info(TAG, "createHeartPayload e:" + e.getMessage());
        }
        return null;
    }

    public void setListener(HeartbeatListener listener) {
        this.listener = listener;
    }

    /**
     * 记录收到数据的时间
     *
     * @param deviceId  设备id
     * @param sessionId 会话id
     * @param time      当前时间
     */
    public void recordReceiveTime(String deviceId, String sessionId, Long time) {
        // A key equal to an existing one overwrites the earlier time, so only the latest receipt
        // counts toward the 10 s timeout.
        lastReceiveTimes.put(ConnectSessionInfo.of(deviceId, sessionId), time);
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * 启动心跳
     */
    public void startHeartbeat() {
        ConnLog.info(TAG, "start, timerRunning:" + running + ", mSocketHeartTimer:" + heartTimer);
        // Unlocked fast path; the check is repeated under LOCK so two concurrent callers can't
        // both create a timer.
        if (running && heartTimer != null) {
            return;
        }

        synchronized (LOCK) {
            if (running && heartTimer != null) {
                return;
            }
            running = true;
            // A cancelled Timer can't be scheduled again, so each start builds a new Timer and
            // task; the task copies the listener now, so a setListener call after this point
            // doesn't reach the running task.
            heartTimer = new Timer();
            heartTask = new HeartTimerTask(sender, transferApi);
            heartTask.setListener(listener);
            // First tick after 1000 ms, then every 5000 ms; a session last heard at t=0 is
            // reported on the first tick after t=10 s, so between 10 and 15 s later.
            heartTimer.schedule(heartTask, 1000, HEARTBEAT_INTERVAL_MS);
        }
    }

    /**
     * 停止心跳
     */
    public void stopHeartbeat() {
        ConnLog.info(TAG, "HeartPacket, stop; timerRunning = " + running);
        // Returning when not running makes repeated stop calls harmless.
        if (!running) {
            return;
        }
        running = false;
        if (heartTimer != null) {
            heartTimer.cancel();
            heartTimer.purge();
        }

        if (heartTask != null) {
            heartTask.cancel();
            // shutdown lets heartbeats already queued on the pool finish but accepts no new ones;
            // a later start creates a new task with its own pool.
            heartTask.executor.shutdown();
        }

        if (lastReceiveTimes != null) {
            // Clearing the times keeps entries recorded before this stop from being reported as
            // timed out after a later start.
            lastReceiveTimes.clear();
        }
    }

    /**
     * 有需要的情况下停止心跳
     */
    public void stopHeartbeatIfNeeded() {
        ConnLog.info(TAG, "stopHeartTimerIfNeed mTransferApi:" + transferApi + ", mTransferApi map size:" + transferApi.getReceiveRunnables().size());
        // Stops only when the receive-runnable map is empty, meaning no socket reader remains to
        // keep alive.
        if (transferApi == null || transferApi.getReceiveRunnables().size() != 0) {
            return;
        }
        if (transferApi.getReceiveRunnables().size() == 0) {
            stopHeartbeat();
        }
    }

    public void removeTimedOutEntries() {
        for (int i = lastReceiveTimes.size() - 1; i >= 0; i--) {
            if (lastReceiveTimes.containsKey(lastReceiveTimes.get(i))) {
                lastReceiveTimes.remove(lastReceiveTimes.get(i));
                lastReceiveTimes.remove(i);
            }
        }
    }

    /**
     * Receives lost-connection reports; the code in this class calls only the two-argument form.
     */
    public interface HeartbeatListener {
        /**
         * 检测  lost
         *
         * @param deviceId 设备id
         */
        void onConnectionLost(String deviceId);

        /**
         * 检测  lost
         *
         * @param deviceId  设备id
         * @param sessionId 会话id
         */
        void onConnectionLost(String deviceId, String sessionId);
    }

    /**
     * Holds the sender, transmitter and listener passed in at startHeartbeat; the executor is
     * created with the task, so each start gets a new 9-thread pool.
     */
    class HeartTimerTask extends TimerTask {
        public static final String TAG = "HeartTimerTask";
        private ExecutorService executor = Executors.newFixedThreadPool(9);
        private WlanDiscoveryUseCase sender;
        private SocketTransmitter transferApi;
        private HeartbeatListener listener;

        HeartTimerTask(WlanDiscoveryUseCase sender, SocketTransmitter api) {
            this.sender = sender;
            this.transferApi = api;
        }

        private void sendHeartPacket(Socket clientSocket, Payload heartPayload) {
            // A missing socket with a built payload is reported as lost for the payload's target
            // and service ids; a null payload is only logged.
            if (clientSocket == null || heartPayload == null) {
                ConnLog.warn(TAG, "clientSocket is null or payload is null");
                if (listener != null) {
                    ConnLog.warn(TAG, "sendHeartPacket payload" + String.valueOf(heartPayload == null));
                    if (heartPayload != null) {
                        ConnLog.warn(TAG, "sendHeartPacket deviceId" + String.valueOf(heartPayload.getTargetId()));
                        listener.onConnectionLost(heartPayload.getTargetId(), heartPayload.getServiceId());
                    }
                }
                ConnLog.error(TAG, "sendHeartPacket, clientSocket is null.");
                return;
            }
            // Checked at send time on the pool thread, so a socket removed after the map scan is
            // skipped rather than written to.
            if (HeartbeatSender.this.transferApi.isSocketExist(heartPayload.getTargetId(), heartPayload.getServiceId())) {
                ConnLog.info(TAG, "ready to send heart payload...");
                sender.dispatchRequest(heartPayload);
            } else {
                ConnLog.info(TAG, "ready to send heart payload,but socket not exist");
            }

        }

        private void checkReceiveTimeout(Map.Entry<ConnectSessionInfo, Long> socketHeartInfo) {
            ConnLog.info(TAG, "sendHeartPacket, checkHeartPacketReceiveTime is call.");
            // Example: last receipt at 1000 ms and now 11500 ms gives 10500 > 10000, so the
            // session is reported; a gap of exactly 10000 ms is not yet a timeout.
            if (socketHeartInfo != null && System.currentTimeMillis() - socketHeartInfo.getValue() > 10000) {
                ConnLog.info(TAG, "socketHeartInfoValue is :" + String.valueOf(socketHeartInfo.getValue()));
                String deviceId = socketHeartInfo.getKey().getDeviceId();
                String sessionId = socketHeartInfo.getKey().getServiceId();
                ConnLog.error(TAG, "sendHeartPacket, checkHeartPacketReceiveTime is call:" + String.valueOf(socketHeartInfo.getKey()));
                if (listener != null) {
                    // The entry is removed before notifying, and only when a listener exists, so
                    // each timeout is reported once; with no listener the entry stays and is
                    // checked again next tick.
                    lastReceiveTimes.remove(socketHeartInfo.getKey());
                    listener.onConnectionLost(deviceId, sessionId);
                }
            }
        }

        private void dispatchHeartbeat(final Map.Entry<Socket, ReceiveThread> socketHeartInfo) {
            // Building and sending run on the pool, so a slow send doesn't hold up the timer
            // thread or the timeout check that follows.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // The ReceiveThread's destId becomes the sender id and its sourceId the
                    // target, and its owner flag picks pong or ping.
                    Payload payload = createHeartPayload(socketHeartInfo.getValue().getDestId(),
                            socketHeartInfo.getValue().getSourceId(), socketHeartInfo.getValue().isOwner());
                    sendHeartPacket(socketHeartInfo.getKey(), payload);
                }
            });

        }

        public void setListener(HeartbeatListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            if (sender == null || transferApi == null) {
                ConnLog.warn(TAG, "HeartTimerTask, mInnerDiscoveryUseCase or mInnerTransferApi is null");
                return;
            }

            for (Map.Entry<Socket, ReceiveThread> clientSocket : transferApi.getReceiveRunnables().entrySet()) {
                dispatchHeartbeat(clientSocket);
            }
            // 检测心跳
            Map<ConnectSessionInfo, Long> map = new HashMap<>();
            // Iterating a synchronized map needs its lock; working on the copy also lets
            // checkReceiveTimeout remove entries from lastReceiveTimes without disturbing the loop
            // below.
            synchronized (lastReceiveTimes) {
                map.putAll(lastReceiveTimes);
            }
            for (Map.Entry<ConnectSessionInfo, Long> socketInfo : map.entrySet()) {
                ConnLog.debug(TAG, "HeartPacket, checkHeartPacketReceiveTime may be called in server.");
                checkReceiveTimeout(socketInfo);
            }
            removeTimedOutEntries();
            // Runs last, after this tick's heartbeats are queued, so the timer is cancelled only
            // once the receive-runnable map is empty.
            stopHeartbeatIfNeeded();
        }
    }
}
