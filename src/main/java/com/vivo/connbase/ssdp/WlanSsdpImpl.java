/*
 * Advertises local services and discovers peer services on the Wi-Fi LAN by exchanging SSDP-style
 * text datagrams. Outgoing sends are queued as small JSON descriptors on a HandlerThread whose
 * MessageHandler builds either an M-SEARCH listing the discovery sessions' service ids or a
 * RESPONSE listing the advertise sessions' ids, then writes it to one shared SsdpSocket. A receive
 * thread started by startReceiveMsg reads the same socket, parses each datagram into SsdpSearchMsg
 * or SsdpResponseMsg, answers the peer and reports matches to the SsdpControllerListener. A
 * HeartbeatTask on a Timer follows local IP changes and receive silence and restarts the receive
 * loop when needed. The broadcasting and searching flags gate the send and receive sides, and LOCK
 * guards socket creation and timer start.
 */
package com.vivo.connbase.ssdp;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.connbase.App;
import com.vivo.obvezo.ble.model.AdvertiseSession;
import com.vivo.connbase.ble.model.DiscoverySession;
import com.vivo.connbase.ssdp.message.SsdpResponseMsg;
import com.vivo.connbase.ssdp.message.SsdpSearchMsg;
import com.vivo.connbase.ssdp.message.SsdpSocket;
import com.vivo.obvezo.util.AddressMasker;
import com.vivo.connbase.util.JsonUtils;
import com.vivo.connbase.util.OpenIdUtils;
import com.vivo.connbase.wifi.utils.PhoneUtils;
import com.vivo.connbase.wifi.utils.WifiUtils;
import com.vivo.utils.SystemHelper;

import app.obvezo.ConnLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 局域网内基于SSDP消息的服务广播与发现
 *
 */
public class WlanSsdpImpl implements SsdpController {

    public static final String KEY_DEST = "key_dest";
    private static final String TAG = "RxWlanImpl";
    // 接收方消息后，需要判断的特征字符（在这里替代的是serviceId）
    private static String onlyScanExposedMsg = "ONLY_SCAN_EXPOSEDMSG";
    // 服务发现时发送消息的次数
    private static int probeCount = 10;
    // 两次发送消息往的时间间隔
    private static int sendIntervalMs = 300;
    // 查询主机可用Socket时间间隔
    private static int heartbeatIntervalSec = 5;
    // 接收Socket消息的超时时限
    private static int receiveTimeoutSec = 300;
    /**
     * Value placed in a RESPONSE's exposed field; a peer that receives a RESPONSE with this value
     * and has a matching discovery session answers it with a unicast M-SEARCH.
     */
    private static String probeMsgType = "probe";
    /**
     * Value placed in a RESPONSE's exposed field; a receiver of such a RESPONSE (or of one with an
     * empty exposed field) replies with a single unicast probe RESPONSE.
     */
    private static String exposedMsgType = "exposed";
    /**
     * Static, so the lock is shared by all instances; it guards lazy SsdpSocket creation on both
     * threads and the double-checked start of the heartbeat timer.
     */
    private static final Object LOCK = new Object();
    /**
     * Replaced on each successful startReceiveMsg; stop paths interrupt it and set it to null.
     */
    private Thread receiveThread;
    private SsdpControllerListener scanCallback;
    private HandlerThread handlerThread;
    private Handler handler;
    /**
     * Replaced wholesale by the setters, so readers on other threads iterate whichever list
     * reference was current when they read the field.
     */
    private volatile List<AdvertiseSession> advertiseSessions;
    private volatile List<DiscoverySession> discoverySessions;
    /**
     * Gates only the final socket.send in MessageHandler; messages still queued when it is false
     * are built and then dropped.
     */
    private AtomicBoolean broadcasting = new AtomicBoolean(false);
    /**
     * True while the receive loop should keep running; clearing it ends the loop after its current
     * receive returns, and startReceiveMsg refuses to start while it is set.
     */
    private AtomicBoolean searching = new AtomicBoolean(false);
    private volatile SsdpSocket socket = null;
    /**
     * Set by setRunning; while false, hasDevices only stores the sessions and sends nothing.
     */
    private volatile boolean networkEnabled = true;
    private HeartbeatTask heartTask;
    private volatile Timer heartTimer;
    /**
     * elapsedRealtime milliseconds of the last datagram from another host, or of the last
     * updateResponseTime; HeartbeatTask measures both timeouts from it.
     */
    private volatile long lastReceiveTime = 0;
    /**
     * Maps a peer device id to the last "--"-joined service string accepted from it, so a later
     * response that drops a service can be reported as lost.
     */
    private volatile Map<String, String> lastServicesByDevice = new HashMap<>();
    private volatile boolean timerRunning = false;
    /**
     * -1 disables the response timeout; updateResponseTime sets it to 20 seconds, and a matching
     * search or pc response resets it to -1.
     */
    private volatile int responseTimeoutSec = -1;
    /**
     * Used to discard this device's own datagrams; refreshed by startReceiveMsg and by the
     * heartbeat when the Wi-Fi address changes.
     */
    private String localIp;

    public WlanSsdpImpl() {
        localIp = WifiUtils.getIpAddress(App.getInstance());
    }

    /**
     * Queues num RESPONSE messages with an empty target ip, carrying exposedMsg as their extra
     * field.
     */
    private void sendProbeMsg(String exposedMsg, int num) {
        sendMsgWithType(exposedMsg, num, "");
    }

    /**
     * Queues num RESPONSE messages; callers pass an empty ip for the general case and a peer
     * address to answer one peer.
     */
    private void sendMsgWithType(String exposedMsg, int num, String ip) {
        sendMsgToIp(exposedMsg, num, "RESPONSE * HTTP/1.1", ip);
    }

    /**
     * Lazily creates the handler thread on first use and only then sets broadcasting to true, so
     * after a stop has cleared broadcasting, sends through an existing handler are built but not
     * written. All num messages share one JSONObject and message i is delayed i * sendIntervalMs;
     * for num 10 they go out at 0, 300, ..., 2700 ms.
     */
    private void sendMsgToIp(String exposedMsg, int num, String msgType, String ip) {
        ConnLog.info(TAG, "sockSend:" + exposedMsg + " num:" + num + " wlanType:" + msgType);
        try {
            if (handler == null) {
                handlerThread = new HandlerThread("handlerThread");
                handlerThread.start();
                handler = new MessageHandler(handlerThread.getLooper());
                broadcasting.set(true);
            }
            if (handler == null) {
                ConnLog.error(TAG, "handler is null.");
                return;
            }
            JSONObject jsonobej = new JSONObject();
            try {
                jsonobej.put("extra", exposedMsg);
                jsonobej.put("wlanType", msgType);
                jsonobej.put("ip", ip);
            } catch (JSONException e) {
                ConnLog.error(TAG, "add jsonObject error");
            }

            for (int i = 0; i < num; i++) {
                Message localMessage = handler.obtainMessage();
                localMessage.obj = jsonobej;
                handler.sendMessageDelayed(localMessage, i * sendIntervalMs);
            }
        } catch (Exception e) {
            ConnLog.info(TAG, "sendMessage error:" + e.getMessage());
        }
    }

    /**
     * Stops and drops the shared socket so the next user creates a fresh one under LOCK; an
     * exception, including a null socket, is only logged.
     */
    private void restartSocket() {
        ConnLog.info(TAG, "sock.restartSocke()");
        try {
            socket.stopSearch();
            socket = null;
        } catch (Exception e) {
            ConnLog.info(TAG, "sock is null");
        }
    }

    /**
     * Treats a null list and an empty list alike.
     */
    private boolean hasAdvertiseSessions() {
        if (advertiseSessions != null && advertiseSessions.size() > 0) {
            return true;
        }
        ConnLog.info(TAG, "mAdvertiseSession size is zero");
        return false;
    }

    private boolean hasDiscoverySessions() {
        if (discoverySessions != null && discoverySessions.size() > 0) {
            return true;
        }
        ConnLog.info(TAG, "mDiscoverySession size is zero");
        return false;
    }

    /**
     * Stops the two sides independently. The handler thread is quit only when no advertise
     * sessions remain, so advertising keeps its send queue; the search side drops the socket,
     * interrupts the receive thread and stops the heartbeat timer, the latter only when a receive
     * thread exists.
     */
    public void stopBroadcast() {
        if (broadcasting.get()) {
            broadcasting.set(false);
            ConnLog.info(TAG, "stopBroadcastThread");
            if (!hasAdvertiseSessions()) {
                if (handlerThread != null) {
                    // HandlerThread.quit discards messages still waiting in the queue, so pending
                    // repeated sends are cancelled.
                    handlerThread.quit();
                }
                if (handler != null) {
                    handler = null;
                }
            }
        }

        if (searching.get()) {
            searching.set(false);
            ConnLog.info(TAG, "stopMSearchMessage");
            if (socket != null) {
                restartSocket();
            }
            if (receiveThread != null) {
                try {
                    receiveThread.interrupt();
                    receiveThread = null;
                } catch (Exception e) {
                    ConnLog.error(TAG, "stopWlanBroadcast err：" + e.getMessage());
                }
                stopHeartTimer();
            }
        }
    }

    /**
     * Runs when networking is switched back on: discovery sessions take precedence and go through
     * hasDevices, otherwise advertise sessions restart the receive loop and rebroadcast probes.
     */
    private void resumeSearch() {
        updateResponseTime();
        if (hasDiscoverySessions()) {
            hasDevices(discoverySessions);
        } else if (hasAdvertiseSessions()) {
            if (!searching.get()) {
                startReceiveMsg();
            }
            sendProbeMsg(probeMsgType, probeCount);
        }
    }

    /**
     * 接收消息后，定时检查心跳，发送消息
     */
    private void startHeartTimer() {
        // Runs on the receive thread at each loop start. The first heartbeat fires 60 ms after
        // scheduling and then every heartbeatIntervalSec seconds (5000 ms); repeated calls while
        // timerRunning is set schedule nothing.
        ConnLog.info(TAG, "start, timerRunning:" + timerRunning + ", mSocketHeartTimer:" + heartTimer);
        if (!timerRunning) {
            synchronized (LOCK) {
                if (!timerRunning) {
                    try {
                        timerRunning = true;
                        // stopHeartTimer nulls both objects, so a restart builds a new Timer and
                        // task; a cancelled Timer or TimerTask cannot be scheduled again in
                        // java.util.
                        if (heartTimer == null) {
                            heartTimer = new Timer();
                        }
                        if (heartTask == null) {
                            heartTask = new HeartbeatTask();
                        }
                        heartTimer.schedule(heartTask, 60, heartbeatIntervalSec * 1000);
                    } catch (Exception e) {
                        ConnLog.info(TAG, "start, ResponseTimeer adn timer can not schedule");
                    }
                }
            }
        } else {
            ConnLog.info(TAG, "start, ResponseTimeer was running；");
        }
    }

    /**
     * Only with advertise sessions: opens a 20 second response window starting now and passes the
     * first session's id to the listener's onError.
     */
    private void updateResponseTime() {
        if (hasAdvertiseSessions()) {
            lastReceiveTime = SystemClock.elapsedRealtime();
            responseTimeoutSec = 20;
            if (scanCallback != null) {
                scanCallback.onError(advertiseSessions.get(0).getSessionId2());
            }
        }
    }

    /**
     * 未在广播时，停止搜索消息
     */
    @Override
    public void stopSearch() {
        // Leaves the receive loop running while advertise sessions exist, because that loop
        // handles incoming searches and responses for them.
        ConnLog.info(TAG, "isSearching:" + searching);
        if (!searching.get()) {
            return;
        }
        if (hasAdvertiseSessions()) {
            ConnLog.info(TAG, "stopWlanSearch and Advertise not zero");
            return;
        }
        ConnLog.info(TAG, "stopMSearchMessage");
        searching.set(false);
        if (receiveThread != null) {
            try {
                receiveThread.interrupt();
                receiveThread = null;
            } catch (Exception e) {
                receiveThread = null;
                ConnLog.error(TAG, "stopWlanBroadcast err：" + e.getMessage());
            }
            stopHeartTimer();
        }
    }

    /**
     * Sets the scan callback.
     *
     * @param callback the callback
     */
    @Override
    public void setListener(SsdpControllerListener callback) {
        scanCallback = callback;
    }

    /**
     * Sets service records and sends probe messages if there are any.
     *
     * @param advertiseSessions the advertiseSessions
     */
    @Override
    public void updateServiceRecords(List<AdvertiseSession> advertiseSessions) {
        // Stores the list first, so an empty or null list clears advertising state for later
        // checks without sending anything.
        this.advertiseSessions = advertiseSessions;
        if (hasAdvertiseSessions()) {
            sendProbeMsg(probeMsgType, probeCount);
        }
    }

    /**
     * 设置广播与搜索服务
     *
     * @param running 是否运行中
     */
    @Override
    public void setRunning(boolean running) {
        // Stored before acting so hasDevices sees the new state during resumeSearch.
        networkEnabled = running;
        if (running) {
            resumeSearch();
        } else {
            stopBroadcast();
        }
    }

    /**
     * 停止广播消息
     */
    @Override
    public void startSearch() {
        // Clears broadcasting so queued sends stop being written. When nothing is advertised it
        // also reports onComplete and quits the handler thread, dropping its pending messages.
        ConnLog.info(TAG, "stopWlanBroadcast:" + (advertiseSessions != null ? advertiseSessions.size() : "null"));
        if (broadcasting.get()) {
            broadcasting.set(false);
        }
        if (!hasAdvertiseSessions()) {
            if (scanCallback != null) {
                scanCallback.onComplete();
            }
            if (handlerThread != null) {
                handlerThread.quit();
            }
            if (handler != null) {
                handler = null;
            }
        }
    }

    /**
     * 搜索消息时，发送自身服务列表信息
     */
    @Override
    public boolean hasDevices(List<DiscoverySession> discoverySessions) {
        // Stores the sessions before the early returns so a later resumeSearch or heartbeat
        // restart uses them. The early paths return true without starting anything; otherwise it
        // starts receiving, queues 10 broadcast M-SEARCH messages and 10 exposed RESPONSE
        // messages, and returns the searching flag.
        ConnLog.info(TAG, "startWlanSearch:" + searching);
        this.discoverySessions = discoverySessions;
        if (!networkEnabled) {
            ConnLog.info(TAG, "startWlanSearch isCan not Network");
            return true;
        }
        if (TextUtils.isEmpty(WifiUtils.getIpAddress(App.getInstance()))) {
            ConnLog.info(TAG, "wifi is disEnable !");
            return true;
        }
        if (!searching.get()) {
            startReceiveMsg();
        }
        sendMsgToIp(probeMsgType, probeCount, "M-SEARCH * HTTP/1.1", "");
        // The exposed RESPONSE makes peers reply with their own probe RESPONSE, which is what
        // reports their services here.
        sendProbeMsg(exposedMsgType, probeCount);
        return searching.get();
    }

    @Override
    public String getSearchMessage() {
        // Returns the address captured at construction or by the latest refresh, not a freshly
        // read one.
        return localIp;
    }

    /**
     * 开始广播给定的服务列表
     *
     * @param advertiseSessions the advertiseSessions
     * @return 始终为true
     */
    @Override
    public boolean hasServiceRecords(List<AdvertiseSession> advertiseSessions) {
        // Sets broadcasting directly because the handler may already exist, in which case
        // sendMsgToIp would not set it. Returns true even for a null or empty list.
        ConnLog.info(TAG, "startWlanBroadcast:" + (advertiseSessions != null ? advertiseSessions.size() : "null"));
        this.advertiseSessions = advertiseSessions;
        broadcasting.set(true);
        if (!searching.get()) {
            startReceiveMsg();
        }
        updateResponseTime();
        sendProbeMsg(probeMsgType, probeCount);
        return true;
    }

    /**
     * searching is set before the thread starts, so a second call made while the first thread is
     * still starting returns early instead of starting another loop.
     */
    public void startReceiveMsg() {
        ConnLog.info(TAG, "startReceiveMsg isSearching:" + searching);
        if (searching.get()) {
            return;
        }
        searching.set(true);
        // Refreshed here so datagrams sent from the current address are recognised as our own.
        localIp = WifiUtils.getIpAddress(App.getInstance());
        receiveThread = new Thread() {
            @Override
            public void run() {
                try {
                    startHeartTimer();
                    while (searching.get()) {
                        // The receive thread and the send handler share one socket: two would split unicast answers.
                        synchronized (LOCK) {
                            if (socket == null) {
                                socket = new SsdpSocket();
                            }
                        }
                        ConnLog.error(TAG, "Receiving");
                        DatagramPacket responsePacket = socket.receive();
                        String responseAddress = responsePacket.getAddress().toString().trim().replace("/", "");
                        // The whole receive buffer is decoded; trim removes trailing NUL padding
                        // when the datagram is shorter than the buffer.
                        String responseMessage = new String(responsePacket.getData()).trim();
                        if (TextUtils.equals(localIp, responseAddress)) {
                            continue;
                        }
                        // Set before parsing, so any foreign datagram, even one that fails to
                        // parse, counts as traffic for the heartbeat's silence checks.
                        lastReceiveTime = SystemClock.elapsedRealtime();
                        ConnLog.info(TAG, "来源地址：" + AddressMasker.maskIpAddress(responseAddress));
                        boolean isSearchMsg = responseMessage.startsWith("M-SEARCH * HTTP/1.1");
                        String jsonStringLast = "";
                        String logErrorLast = "";
                        if (isSearchMsg) {
                            // Turns header lines into a JSON object. For "M-SEARCH *
                            // HTTP/1.1\r\nK1:v1\r\nK2:v2" the substring starts at the "\n", giving
                            // {"\nK1":"v1","K2":"v2"}; the first key keeps the line feed, and a
                            // ':' inside a value also becomes a quote boundary, producing
                            // malformed JSON.
                            jsonStringLast = "{\"" + responseMessage.substring(responseMessage.indexOf("\r\n") + 1).replace(":", "\":\"").replace("\r\n", "\",\"") + "\"}";
                            ConnLog.debug(TAG, "SSDPSearchMsg：" + jsonStringLast);
                        } else {
                            int compatGsonStrIndex = responseMessage.indexOf("compatGsonStr:");
                            if (compatGsonStrIndex != -1) {
                                // 14 is the length of "compatGsonStr:", so the rest of the message
                                // is taken as Base64 of the JSON body; invalid Base64 skips the
                                // datagram.
                                String compatGsonStr = responseMessage.substring(compatGsonStrIndex + 14);
                                try {
                                    jsonStringLast = new String(Base64.getDecoder().decode(compatGsonStr));
                                } catch (IllegalArgumentException e) {
                                    ConnLog.error(TAG, "decode compatGsonStr error:" + e.toString());
                                    continue;
                                }
                                logErrorLast = "SSDPResponseMsg compatGsonStr：" + jsonStringLast;
                            } else {
                                jsonStringLast = "{\"" + responseMessage.substring(responseMessage.indexOf("\r\n") + 1).replace(":", "\":\"").replace("\r\n", "\",\"") + "\"}";
                                logErrorLast = "SSDPResponseMsg：" + jsonStringLast;
                            }
                            ConnLog.debug(TAG, logErrorLast);
                        }
                        boolean responseStatus = true;

                        // 搜索消息的处理
                        if (isSearchMsg) {
                            // Search messages are only matched against our advertised services and
                            // never reach the response handling below.
                            SsdpSearchMsg ssdpSearchMsg = null;
                            boolean searchStatus = true;
                            try {
                                ssdpSearchMsg = JsonUtils.fromJson(jsonStringLast, SsdpSearchMsg.class);
                            } catch (Exception e) {
                                searchStatus = false;
                                ConnLog.error(TAG, "parse search msg json error:" + e.toString());
                            }
                            if (searchStatus == false) {
                                continue;
                            }
                            String serviceId = ssdpSearchMsg.getServiceId();
                            // The peer's service ids come "--"-joined, e.g. "a--b" gives
                            // ["a","b"]; each id equal to an advertised session id clears the
                            // response timeout and is passed to onError.
                            if (!TextUtils.isEmpty(serviceId) && hasAdvertiseSessions()) {
                                String[] arrayServiceId;
                                if (serviceId.indexOf("--") != -1) {
                                    arrayServiceId = serviceId.split("--");
                                } else {
                                    arrayServiceId = new String[]{serviceId};
                                }
                                for (AdvertiseSession session : advertiseSessions) {
                                    for (String sd : arrayServiceId) {
                                        if (TextUtils.equals(sd, session.getSessionId2())) {
                                            responseTimeoutSec = -1;
                                            ConnLog.info(TAG, "SSDPSearchMsg‘s  serviceId is equals");
                                            if (scanCallback != null) {
                                                scanCallback.onError(sd);
                                                continue;
                                            }
                                        } else {
                                            ConnLog.info(TAG, "SSDPSearchMsg‘s  serviceId is not equals");
                                        }
                                    }
                                }
                            }
                            continue;
                        }

                        // 响应消息的处理
                        SsdpResponseMsg ssdpResponseMsg = null;
                        try {
                            ssdpResponseMsg = JsonUtils.fromJson(jsonStringLast, SsdpResponseMsg.class);
                        } catch (Exception e) {
                            responseStatus = false;
                            ConnLog.error(TAG, "parse search msg json error:" + e.toString());
                        }

                        if (!responseStatus) {
                            continue;
                        }
                        ConnLog.info(TAG, "response msg:type:" + ssdpResponseMsg.getDeviceType() + ", dd:" + ssdpResponseMsg.getDeviceId() + ", version:" + ssdpResponseMsg.getVersion() + ", services:" + ssdpResponseMsg.getServiceRecord() + ", mdc:" + ssdpResponseMsg.isMdc() + ", name:" + ssdpResponseMsg.getDeviceName() + ", account:" + ssdpResponseMsg.getAccount());

                        // Replies to the sender with one unicast RESPONSE whose exposed field is
                        // "probe", which in turn lets that peer answer with a unicast M-SEARCH for
                        // its matching discovery sessions.
                        if (exposedMsgType.equals(ssdpResponseMsg.getExposed()) || TextUtils.isEmpty(ssdpResponseMsg.getExposed())) {
                            sendMsgWithType(probeMsgType, 1, responseAddress);
                        }

                        // A pc peer satisfies advertise sessions using either of the two fixed
                        // session ids, even without a matching search.
                        if ("pc".equals(ssdpResponseMsg.getDeviceType()) && hasAdvertiseSessions()) {
                            for (AdvertiseSession session : advertiseSessions) {
                                if (TextUtils.equals("com.vivo.pcsuite.SERVICE", session.getSessionId2()) || TextUtils.equals("com.vivo.share.CONNECT_PC", session.getSessionId2())) {
                                    responseTimeoutSec = -1;
                                    ConnLog.info(TAG, "getDevice_type is pc ");
                                    if (scanCallback != null) {
                                        scanCallback.onError(session.getSessionId2());
                                    }
                                }
                            }
                        }

                        // Without discovery sessions nothing from a response is reported, but the
                        // reply above has already been queued.
                        if (!hasDiscoverySessions()) {
                            ConnLog.error(TAG, "RESPONSE_HEADER error =");
                            continue;
                        }

                        // 匹配各个service列表
                        String[] arrayServiceId;
                        String serviceId = ssdpResponseMsg.getServiceRecord();
                        if (TextUtils.isEmpty(serviceId)) {
                            ConnLog.error(TAG, "responseMsg services is null");
                            continue;
                        }

                        if (serviceId.indexOf("--") != -1) {
                            arrayServiceId = serviceId.split("--");
                        } else {
                            arrayServiceId = new String[]{serviceId};
                        }

                        String serviceIdRespone = serviceId;
                        // Compares whole strings: a device previously seen with "a--b" that now
                        // sends "a" gets onDeviceInfo(deviceId, "b"); a change in order alone such
                        // as "b--a" reports nothing lost.
                        if (lastServicesByDevice.containsKey(ssdpResponseMsg.getDeviceId()) && !serviceIdRespone.equals(lastServicesByDevice.get(ssdpResponseMsg.getDeviceId()))) {
                            ConnLog.info(TAG, "responseMsg services is change");
                            for (String sd : lastServicesByDevice.get(ssdpResponseMsg.getDeviceId()).split("--")) {
                                if (!Arrays.asList(arrayServiceId).contains(sd)) {
                                    ConnLog.info(TAG, "responseMsg service is lost");
                                    if (scanCallback != null) {
                                        scanCallback.onDeviceInfo(ssdpResponseMsg.getDeviceId(), sd);
                                    }
                                }
                            }
                        }
                        ConnLog.info(TAG, "responseMsg.isMdc() :" + ssdpResponseMsg.isMdc() + " Device_type : " + ssdpResponseMsg.getDeviceType());
                        // Responses are ignored when PhoneUtils reports this device as a pad and
                        // the peer is neither mdc-capable nor a pc; only accepted responses update
                        // lastServicesByDevice.
                        if (!(PhoneUtils.isVivoPad() && !ssdpResponseMsg.isMdc() &&
                                !"pc".equals(ssdpResponseMsg.getDeviceType()))) {
                            lastServicesByDevice.put(ssdpResponseMsg.getDeviceId(), serviceIdRespone);
                            JSONObject responseMyCustomizedData = null;
                            // The peer's customizedData is a JSON object keyed by service id; if
                            // it is empty or fails to parse, entries get no extra info.
                            String myCustomizedData = ssdpResponseMsg.getCustomizedData();
                            if (!TextUtils.isEmpty(myCustomizedData)) {
                                try {
                                    responseMyCustomizedData = new JSONObject(myCustomizedData);
                                } catch (JSONException e) {
                                    ConnLog.error(TAG, "responseMsg service is lost");
                                }
                            }
                            // Reports one device per pair of discovery session and matching peer
                            // service id, so two sessions with the same service id report the same
                            // peer twice.
                            for (DiscoverySession session : discoverySessions) {
                                for (String sd : arrayServiceId) {
                                    if (scanCallback == null || (!TextUtils.equals(sd, session.getServiceId()))) {
                                        ConnLog.error(TAG, "mScanCallback is null or serviceId is not equals");
                                        continue;
                                    }
                                    // Queued once per match, so a peer matching several services
                                    // receives several unicast M-SEARCH messages.
                                    if (probeMsgType.equals(ssdpResponseMsg.getExposed())) {
                                        sendMsgToIp(probeMsgType, 1, "M-SEARCH * HTTP/1.1", responseAddress);
                                    }
                                    // Fields are mapped as written: the peer's account goes into
                                    // the entry's device type and the peer's device type into its
                                    // device model.
                                    WlanDeviceEntry entry = new WlanDeviceEntry(ssdpResponseMsg.getDeviceId(),
                                            10191);
                                    entry.setRemoteIp(responseAddress);
                                    entry.setServiceId(sd);
                                    entry.setOpenId(ssdpResponseMsg.getOpenId());
                                    entry.setDeviceName(ssdpResponseMsg.getDeviceName());
                                    entry.setDeviceType(ssdpResponseMsg.getAccount());
                                    entry.setDeviceModel(ssdpResponseMsg.getDeviceType());
                                    if (responseMyCustomizedData != null) {
                                        // optString returns an empty string when the peer sent no
                                        // data for this service id.
                                        entry.setExtraInfo(responseMyCustomizedData.optString(sd));
                                    }
                                    scanCallback.onDeviceFound(entry);
                                }
                            }
                        } else {
                            ConnLog.error(TAG, "isVivoPad and Mdc is false;continue");
                            continue;
                        }
                    }
                    ConnLog.info(TAG, "while loop exit.");
                } catch (IOException | NullPointerException e) {
                    ConnLog.error(TAG, "receMsgThread run error:" + e.toString());
                } finally {
                    if (socket != null) {
                        restartSocket();
                    }
                }
                // Cleared after the socket is dropped, so a later startReceiveMsg, including the
                // heartbeat's restart after join, can start a fresh loop.
                searching.set(false);
                ConnLog.info(TAG, "receive finished.");
            }
        };
        receiveThread.start();
    }

    @Override
    public void updateDevices(List<DiscoverySession> discoverySessions) {
        // Only replaces the list; no messages are sent until the next search or response is
        // handled.
        ConnLog.info(TAG, "updateDiscoverySession size:" + (discoverySessions != null ? discoverySessions.size() : 0));
        this.discoverySessions = discoverySessions;
    }

    /**
     * 停止定时发送心跳包
     */
    public void stopHeartTimer() {
        // Cancels and purges the timer and nulls both timer and task so startHeartTimer can build
        // new ones.
        ConnLog.info(TAG, "HeartPacket, stop; timerRunning = " + timerRunning);
        if (timerRunning) {
            timerRunning = false;
            if (heartTimer != null) {
                heartTimer.cancel();
                heartTimer.purge();
                heartTimer = null;
            }
            if (heartTask != null) {
                heartTask.cancel();
                heartTask = null;
            }
        }
    }

    /**
     * Runs on handlerThread; each queued message produces at most one datagram, built from the
     * session lists as they are at send time.
     */
    private class MessageHandler extends Handler {
        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            ConnLog.info(TAG, "handleMessage, hasDiscoveryRequest:" + hasDiscoverySessions() + ", hasAdvertiseRequest:" + hasAdvertiseSessions());
            JSONObject jsonobject = (JSONObject) message.obj;
            try {
                // Losing Wi-Fi stops both sides; if advertise sessions keep the handler thread
                // alive, each remaining queued message repeats this check.
                if (!WifiUtils.isWifiNetworkEnable()) {
                    ConnLog.info(TAG, "isWifiNetworkEnable : pauseWorkThread()");
                    stopBroadcast();
                    return;
                }
                String result = "";
                boolean searchMsg = TextUtils.equals("M-SEARCH * HTTP/1.1", jsonobject.optString("wlanType"));
                if (searchMsg) {
                    if (hasDiscoverySessions()) {
                        SsdpSearchMsg msg = new SsdpSearchMsg();
                        String sdString = "";
                        for (DiscoverySession session : discoverySessions) {
                            ConnLog.info(TAG, "MSG_RESPONSE sd is = " + session.getServiceId());
                            // Ids "a" and "b" give "a--b--", trimmed to "a--b"; a single empty id
                            // gives "--", which is not trimmed because its length is 2.
                            sdString = sdString + session.getServiceId() + "--";
                        }
                        if (!TextUtils.isEmpty(sdString) && sdString.length() > 2) {
                            sdString = sdString.substring(0, sdString.length() - 2);
                        }
                        msg.setServiceId(sdString);
                        msg.setDeviceId(App.getInstance().getDeviceId_2());
                        String openId = OpenIdUtils.getOpenId();
                        if (null != openId) {
                            msg.setOpenId(openId);
                        } else {
                            msg.setOpenId("");
                        }
                        result = msg.buildMessage();
                        if (TextUtils.isEmpty(result)) {
                            // Thrown so the catch below skips sending this message.
                            throw new NullPointerException("ssdp msg cannot be null.");
                        }
                        String logInfo = "要发送的消息为：dd:" + msg.getDeviceId() + ", sd:" + msg.getServiceId();
                        ConnLog.info(TAG, logInfo);
                    }
                } else {
                    SsdpResponseMsg msg = new SsdpResponseMsg();
                    // "0" is the default; the last session with non-empty pcCustomizedData sets
                    // the value sent.
                    msg.setPcCustomizedData("0");
                    JSONObject myCustomizedData = new JSONObject();
                    String sdString = "";
                    if (hasAdvertiseSessions()) {
                        for (AdvertiseSession session : advertiseSessions) {
                            ConnLog.info(TAG, "MSG_RESPONSE sd is = " + session.getSessionId2());
                            if (!TextUtils.isEmpty(session.getPcCustomizedData())) {
                                msg.setPcCustomizedData(session.getPcCustomizedData());
                            }
                            if (session.getCustomizedData() != null) {
                                try {
                                    // Stored under the session id as UTF-8 text; sessions sharing
                                    // an id overwrite each other.
                                    myCustomizedData.put(session.getSessionId2(), new String(session.getCustomizedData(), Charset.forName("utf-8")));
                                } catch (JSONException e) {
                                    ConnLog.error(TAG, "myCustomizedData put error");
                                }
                            }
                            sdString = sdString + session.getSessionId2() + "--";
                        }
                    } else {
                        // With nothing advertised, only exposed requests are answered, using the
                        // placeholder id so scan-only peers still reply with their own probe
                        // RESPONSE.
                        if (exposedMsgType.equals(jsonobject.optString("extra"))) {
                            sdString = onlyScanExposedMsg + "--";
                            ConnLog.info(TAG, "only exposed ResponseMsg");
                        } else {
                            ConnLog.info(TAG, "hasAdvertiseRequest is zero can not send PROBE ResponseMsg");
                            return;
                        }
                    }
                    msg.setCustomizedData(myCustomizedData.toString());
                    if (!TextUtils.isEmpty(sdString) && sdString.length() > 2) {
                        sdString = sdString.substring(0, sdString.length() - 2);
                    }
                    msg.setServiceRecord(sdString);
                    String openId = OpenIdUtils.getOpenId();
                    if (null != openId) {
                        msg.setOpenId(openId);
                    } else {
                        msg.setOpenId("");
                    }
                    msg.setDeviceId(App.getInstance().getDeviceId_2());
                    String accountName = OpenIdUtils.getAccountName(true);
                    if (null != accountName) {
                        msg.setAccount(accountName);
                    } else {
                        msg.setAccount("");
                    }
                    msg.setPort(10179);

                    boolean isVivoPad = PhoneUtils.isVivoPad();
                    if (isVivoPad) {
                        msg.setDeviceType("pad");
                    } else {
                        msg.setDeviceType("mobile");
                    }
                    // Echoes the request's extra field; the receiver uses it to decide whether to
                    // reply with a probe RESPONSE or a unicast M-SEARCH.
                    msg.setExposed(jsonobject.optString("extra"));
                    ConnLog.info(TAG, "setExposed:obj = " + jsonobject + "   setExposed = " + msg.getExposed());
                    // The device name is sent with a fixed substring and all spaces removed.
                    msg.setDeviceName(PhoneUtils.getMyDeviceName().replace("vivo", "").replace(" ", ""));
                    msg.setVersion(3);
                    // The property read defaults to -1, so a device without it advertises mdc as
                    // false.
                    boolean is_mdc = (1 == SystemHelper.getSystemPropertyInt("ro.vivo.support.mdc", -1)) ? true : false;
                    msg.setMdc(is_mdc);
                    msg.setGsonStr(null);
                    result = msg.buildMessage();
                    if (TextUtils.isEmpty(result)) {
                        throw new NullPointerException("ssdp msg cannot be null.");
                    }
                    String logInfo = "要发送的消息为：dd:" + msg.getDeviceId() + ", sd:" + msg.getServiceRecord() + ", dename:" + msg.getDeviceName() + ", acc:" + msg.getAccount();
                    ConnLog.info(TAG, logInfo);
                }
                synchronized (LOCK) {
                    if (socket == null) {
                        socket = new SsdpSocket();
                    }
                }
                // The message was already fully built; it is discarded here when broadcasting has
                // been cleared.
                if (broadcasting.get()) {
                    socket.send(result, jsonobject.optString("ip"));
                } else {
                    ConnLog.info(TAG, "sockSend isBroadcasting = " + broadcasting.get());
                }
            } catch (IOException | NullPointerException e) {
                ConnLog.error(TAG, "sockSend Exception = " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    // 设置定时判断查询可用IP，查询所获IP是否正确；
    class HeartbeatTask extends TimerTask {
        public static final String TAG = "RxWlanTimerTask";

        private void checkHeartbeat() {
            ConnLog.info(TAG, "sendHeartPacket, checkHeartPacketReceiveTime is call.");
            String targetLocalIp = WifiUtils.getIpAddress(App.getInstance());
            // A new non-empty address means the network changed: localIp is updated so our own
            // datagrams are still filtered, and 10 exposed RESPONSE messages announce us again.
            if (!TextUtils.isEmpty(targetLocalIp) && (!targetLocalIp.equals(localIp))) {
                localIp = targetLocalIp;
                sendProbeMsg(exposedMsgType, 10);
            }
            // Example: updateResponseTime at time t with no datagram afterwards makes every tick
            // after t + 20 s call onComplete, until a datagram arrives or a match resets the
            // timeout to -1.
            if (responseTimeoutSec != -1 && SystemClock.elapsedRealtime() - lastReceiveTime > responseTimeoutSec * 1000) {
                if (scanCallback != null) {
                    scanCallback.onComplete();
                } else {
                    ConnLog.info(TAG, "sendHeartPacket, stopTcpServer mScanCallback is null.");
                }
            }
            // After receiveTimeoutSec seconds (300 000 ms) of silence the receive loop is rebuilt:
            // clearing searching and dropping the socket end the old loop, and join waits for it
            // to finish so its final searching.set(false) cannot undo the restart.
            if (SystemClock.elapsedRealtime() - lastReceiveTime > receiveTimeoutSec * 1000) {
                if (socket != null && searching.get()) {
                    Thread oldThread = receiveThread;
                    searching.set(false);
                    restartSocket();
                    if (oldThread != null) {
                        try {
                            // java.util.Timer uses a single thread, so further heartbeats wait
                            // until this join returns.
                            oldThread.join();
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            return;
                        }
                    }
                    // An empty localIp means no Wi-Fi address was available after the last change,
                    // so receiving is not restarted.
                    if (TextUtils.isEmpty(localIp)) {
                        ConnLog.info(TAG, "wifi is disEnable !");
                        return;
                    }
                    startReceiveMsg();
                }
            }
        }

        @Override
        public void run() {
            // The task keeps no state of its own; every tick reads and updates the outer
            // instance's fields.
            checkHeartbeat();
        }
    }

}
