/*
 * Client-side bridge that turns scan triggers, quit requests and BLE/Wi-Fi config registrations
 * into messages on a private handler thread, which forwards them to a bound IScanTrigger service.
 * Public calls reach that thread only through postMessage, which first checks the scan service
 * version, lazily starts the thread and re-arms an idle timer whose expiry unbinds the service and
 * ends the thread. When no service is bound, trigger and config messages are copied into a queue
 * and a bind is started. onServiceConnected later hands the binder to the handler thread, which
 * sets the interface and replays the queue in order. Config callbacks wait in a map keyed by a
 * per-request code carried in each message's arg1 until the service replies or the call fails.
 */
package com.vivo.aiengine.find.device.sdk.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.vivo.aiengine.find.device.sdk.IScanTrigger;
import com.vivo.aiengine.find.device.sdk.MessageCallback;
import com.vivo.aiengine.find.device.sdk.ScanTrigger;
import com.vivo.aiengine.find.device.sdk.SdkInfo;
import com.vivo.aiengine.find.device.sdk.config.BleScanConfig;
import com.vivo.aiengine.find.device.sdk.config.ScanResultCallback;
import com.vivo.aiengine.find.device.sdk.config.WifiScanConfig;
import com.vivo.aiengine.find.device.sdk.impl.helpers.HexUtils;
import com.vivo.aiengine.find.device.sdk.impl.helpers.SdkLog;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对外SDK主要使用该类与扫描模块进行交互
 */
public class ScanTriggerImpl extends ScanTrigger implements ServiceConnection {
    private static final String TAG = "TriggerImpl";
    private Context context;
    /**
     * Created lazily by postMessage under lock and set to null by unbindScanService after its
     * looper is quit; the next post then starts a new thread.
     */
    private Handler handler;
    //扫描服务
    private IScanTrigger service;
    /**
     * Guards creation of handler on calling threads and its teardown on the handler thread itself.
     */
    private final Object lock = new Object();
    /**
     * Callbacks for config requests keyed by request code; entries are added on the calling thread
     * and read or removed on the handler thread, so a concurrent map is used.
     */
    private ConcurrentHashMap<Integer, ScanResultCallback> pendingConfigs = new ConcurrentHashMap<>();
    /**
     * Source of request codes; the first request gets 1, and past Integer.MAX_VALUE the codes wrap
     * to negative ints, which still work as map keys.
     */
    private final AtomicInteger requestSeed = new AtomicInteger();
    /**
     * Reset to zero when a trigger reaches the service, on quit and on disconnect.
     */
    private int triggerCount = 0;
    private long triggerTime = 0;

    // 维护一个缓存消息队列，在服务绑定完成时发出
    private LinkedList<Message> pendingMessages = new LinkedList<>();

    /**
     * The Looper recycles the message being handled once handleMessage returns, so a message to be
     * kept for later must be copied; the copy is obtained from, and targets, the handler that
     * exists at this moment.
     */
    private Message copyMessage(Message message) {
        Message newMessage = handler.obtainMessage();
        newMessage.what = message.what;
        newMessage.arg1 = message.arg1;
        newMessage.arg2 = message.arg2;
        newMessage.obj = message.obj;
        return newMessage;
    }

    public ScanTriggerImpl(Context context) {
        this.context = context;
    }

    /**
     * Type code 1 is BLE; the Wi-Fi and combined triggers send 2 and 3. The code travels in arg1
     * with the duration boxed in obj.
     */
    @Override
    public void triggerBleScan(long duration) {
        sendTrigger(1, duration);
    }

    @Override
    public void triggerWifiScan(long duration) {
        sendTrigger(2, duration);
    }

    @Override
    public void triggerBleAndWifiScan(long duration) {
        sendTrigger(3, duration);
    }

    @Override
    public void quitScan() {
        // A quit also shortens the idle timer to QUIT_DELAY_MS, so the service is unbound about
        // two seconds later unless more calls arrive.
        sendCommand(MSG_QUIT_SCAN);
    }


    /**
     * 查找扫描服务，绑定
     */
    private void bindScanService() {
        // Called on the handler thread whenever a message must wait for the service; an exception
        // from bindService is swallowed and the message stays queued until a connection arrives.
        String servicePackage;
        // The obvezo package hosts the scan service when it is installed; otherwise the aiengine
        // package is used.
        if (SdkInfo.existObvezo(context)) {
            servicePackage = "com.vivo.obvezo";
        } else {
            servicePackage = "com.vivo.aiengine";
        }
        SdkLog.debug(TAG, "try bind " + servicePackage);
        Intent intent = new Intent("com.vivo.aiengine.finddevice.sdk.TRIGGER_SCAN_SERVICE");
        intent.setPackage(servicePackage);
        try {
            context.bindService(intent, this, Context.BIND_AUTO_CREATE);
        } catch (Exception ex) {
            //ignore exception
        }
    }

    /**
     * 解绑搜索服务
     */
    private void unbindScanService() {
        // unbindService is only called once a service interface has been set.
        if (service != null) {
            try {
                context.unbindService(this);
            } catch (Exception ex) {

            }
        }
        clearService();
        synchronized (lock) {
            if (handler != null) {
                // This runs on the handler thread itself; quitSafely still delivers messages
                // already due but drops delayed ones, and a null handler makes the next
                // postMessage start a fresh thread.
                handler.getLooper().quitSafely();
                handler = null;
            }
        }
    }

    /**
     * 服务连接成功
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // ServiceConnection callbacks run on the main thread, so the binder is passed through the
        // handler; setting the interface and replaying queued messages then happen on the handler
        // thread, after messages already queued there, and the idle timer is re-armed.
        postMessage(MSG_SERVICE_CONNECTED, 0, 0, service);
    }


    /**
     * 服务连接断开
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The posted message never starts a thread, so service is also cleared directly here and
        // any call handled before that message already sees no service.
        sendCommand(MSG_SERVICE_DISCONNECTED);
        this.service = null;
        triggerCount = 0;
        triggerTime = 0;
    }

    private void sendCommand(int message) {
        postMessage(message, 0, 0, null);
    }

    /**
     * 发送搜索指令
     */
    private void sendTrigger(int type, long duration) {
        // The duration is autoboxed to a Long, which handleTrigger requires in obj.
        postMessage(MSG_TRIGGER_SCAN, type, 0, duration);
    }

    /**
     * 服务绑定完成
     */
    private void onServiceBound(IBinder service) {
        try {
            // A failure in asInterface leaves service null.
            this.service = IScanTrigger.Stub.asInterface(service);
        } catch (Exception ex) {
            //ignore exception
        }
        SdkLog.debug(TAG, "pending msg size = " + pendingMessages.size());
        // Each queued copy goes to the back of the handler's queue and is removed from the list,
        // so replayed requests run in their original order after this message and find service
        // set.
        Iterator<Message> iterator = pendingMessages.iterator();
        while (iterator.hasNext()) {
            Message message = iterator.next();
            handler.sendMessage(message);
            iterator.remove();
        }
    }

    private void sendRequest(final Message msg, String action) {
        // Only config messages with a Bundle in obj are forwarded; anything else is ignored.
        if (msg != null && msg.obj instanceof Bundle) {
            Bundle bundle = (Bundle) msg.obj;

            // The callback is found by arg1, which holds the request code. It is taken out
            // of the map only when the request goes to the service; while unbound it stays until
            // the queued copy is replayed.
            ScanResultCallback cb = pendingConfigs.get(msg.arg1);
            // Example: when bound, request code 3 is removed from the map and its callback later
            // receives K_RESULT_BOOL from the reply, or false if that key is absent.
            if (service != null) {
                pendingConfigs.remove(msg.arg1);
                try {
                    // onComplete arrives through the binder and may run on a thread other than the
                    // handler thread.
                    service.request(context.getPackageName(), action, bundle, new MessageCallback.Stub() {
                        @Override
                        public void onComplete(Bundle bundle) throws RemoteException {
                            if (cb != null) {
                                cb.onResult(bundle.getBoolean("K_RESULT_BOOL", false));
                            }
                        }
                    });
                } catch (Exception ex) {
                    // A failed remote call reports false right away; its map entry is already
                    // gone, so no later reply is expected for it.
                    SdkLog.error(TAG, "config change err", ex);
                    if (cb != null) {
                        cb.onResult(false);
                    }
                }
            } else {
                // onServiceBound replays this copy once the bind completes.
                Message newMessage = copyMessage(msg);
                pendingMessages.add(newMessage);
                bindScanService();
            }
        }
    }

    /**
     * BLE
     */
    @Override
    public void addBleScanConfig(List<BleScanConfig> configs, ScanResultCallback callback) {
        // Builds {"ble_scan_config":[...]} with one object per config; an empty list still sends
        // an empty array.
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        for (BleScanConfig config : configs) {
            // One config lacking both uuid and manufacturerId fails the whole call: the callback
            // gets false and nothing is posted, even for configs already built.
            if (TextUtils.isEmpty(config.uuid) && TextUtils.isEmpty(config.manufacturerId)) {
                SdkLog.logError(TAG, "params Lost");
                callback.onResult(false);
                return;
            }

            JSONObject jo = new JSONObject();
            // uuid takes precedence; when it is set, manufacturerID and manufacturerData are left
            // out.
            if (!TextUtils.isEmpty(config.uuid)) {
                putJsonIfNotEmpty("uuid", config.uuid, jo);
            } else {
                putJsonIfNotEmpty("manufacturerID", config.manufacturerId, jo);
                putJsonIfNotEmpty("manufacturerData", config.manufacturerData, jo);
            }
            // Byte arrays are sent as hex text and skipped when that text is empty.
            putJsonIfNotEmpty("manufacturerDataArg", HexUtils.bytesToHex(config.manufacturerDataArg), jo);
            putJsonIfNotEmpty("manufacturerMaskArg", HexUtils.bytesToHex(config.manufacturerMaskArg), jo);
            putJsonIfNotEmpty("name_regex", config.nameRegex, jo);
            putJsonIfNotEmpty("mac", config.mac, jo);
            putJsonIfNotEmpty("custom_data", config.customData, jo);
            putJsonIfNotEmpty("package", context.getPackageName(), jo);
            // putOpt leaves a key out only when its value is null, so any non-null option is sent.
            putJsonOpt("screen_off_enable", config.screenOffEnable, jo);
            putJsonOpt("ignore_time", config.ignoreTime, jo);
            putJsonOpt("min_rssi", config.minRssi, jo);
            putJsonOpt("game_mode", config.gameMode, jo);
            putJsonOpt("include_connected", config.includeConnected, jo);
            putJsonOpt("keyguardScan", config.keyguardScan, jo);
            putJsonOpt("priority", config.priority, jo);
            jsonArray.put(jo);
        }

        try {
            jsonObject.put("ble_scan_config", jsonArray);
        } catch (JSONException e) {
            SdkLog.logError(TAG, "ble parse err");
        }
        sendBleConfigChange(jsonObject.toString(), callback);
    }

    /**
     * WIFI
     */
    @Override
    public void addWifiScanConfig(List<WifiScanConfig> configs, ScanResultCallback callback) {
        // Wi-Fi configs have no required field, so every entry is added; the result has the form
        // {"wifi_scan_config":[...]}.
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        for (WifiScanConfig config : configs) {
            JSONObject jo = new JSONObject();
            putJsonIfNotEmpty("SSID_regex", config.ssidRegex, jo);
            putJsonIfNotEmpty("custom_data", config.customData, jo);
            putJsonIfNotEmpty("package", context.getPackageName(), jo);
            putJsonOpt("5g", config.enable5g, jo);
            putJsonOpt("game_mode", config.gameMode, jo);
            putJsonOpt("priority", config.priority, jo);
            jsonArray.put(jo);
        }
        try {
            jsonObject.put("wifi_scan_config", jsonArray);
        } catch (JSONException e) {
            SdkLog.error(TAG, "wifi parse err", e);
        }
        sendWifiConfigChange(jsonObject.toString(), callback);
    }

    /**
     * 发送BLE注册消息
     *
     * @param jsonStr  json字符串
     * @param callback 回调接口
     */
    private void sendBleConfigChange(String jsonStr, final ScanResultCallback callback) {
        int msgType = MSG_REGISTER_BLE_CONFIG;
        Bundle dataBundle = new Bundle();
        // The JSON string travels in a Bundle, and the request code rides in arg1 so sendRequest
        // can find the callback.
        dataBundle.putString("k_ble_config_change", jsonStr);
        // Pending callbacks are keyed by a per-request code, so a second request with the same
        // callback gets its own map entry.
        int requestCode = requestSeed.incrementAndGet();
        // The callback is stored before posting so the handler thread can find it; if postMessage
        // refuses, the entry is removed and the caller hears false at once.
        pendingConfigs.put(requestCode, callback);
        if (!postMessage(msgType, requestCode, 0, dataBundle)) {
            SdkLog.debug(TAG, "server disable return");
            pendingConfigs.remove(requestCode);
            callback.onResult(false);
        }
    }

    /**
     * 发送WiFi config消息
     *
     * @param jsonStr  json字符串
     * @param callback 回调接口
     */
    private void sendWifiConfigChange(String jsonStr, final ScanResultCallback callback) {
        // Same flow as sendBleConfigChange, with the JSON under k_wifi_config_change.
        int msgType = MSG_REGISTER_WIFI_CONFIG;
        Bundle dataBundle = new Bundle();
        dataBundle.putString("k_wifi_config_change", jsonStr);
        int requestCode = requestSeed.incrementAndGet();
        pendingConfigs.put(requestCode, callback);
        if (!postMessage(msgType, requestCode, 0, dataBundle)) {
            SdkLog.debug(TAG, "server disable return");
            pendingConfigs.remove(requestCode);
            callback.onResult(false);
        }
    }

    /**
     * BLE
     *
     * @param callback 回调接口
     */
    @Override
    public void removeBleScanConfig(ScanResultCallback callback) {
        int msgType = MSG_UNREGISTER_BLE_CONFIG;
        // An empty Bundle is still needed because sendRequest drops messages whose obj is not a
        // Bundle; the service receives only the action and the package name.
        Bundle dataBundle = new Bundle();
        int requestCode = requestSeed.incrementAndGet();
        pendingConfigs.put(requestCode, callback);
        if (!postMessage(msgType, requestCode, 0, dataBundle)) {
            SdkLog.debug(TAG, "server disable return");
            pendingConfigs.remove(requestCode);
            callback.onResult(false);
        }
    }

    /**
     * WiFi
     *
     * @param callback 回调接口
     */
    @Override
    public void removeWifiScanConfig(ScanResultCallback callback) {
        // Same flow as removeBleScanConfig with the Wi-Fi unregister code.
        int msgType = MSG_UNREGISTER_WIFI_CONFIG;
        Bundle dataBundle = new Bundle();
        int requestCode = requestSeed.incrementAndGet();
        pendingConfigs.put(requestCode, callback);
        if (!postMessage(msgType, requestCode, 0, dataBundle)) {
            SdkLog.debug(TAG, "server disable return");
            pendingConfigs.remove(requestCode);
            callback.onResult(false);
        }
    }


    /**
     * 工具方法 放入JSON
     *
     * @param key   字符串键
     * @param value 值，需要为合法value类型
     * @param jo    JSONObject
     */
    private void putJsonOpt(String key, Object value, JSONObject jo) {
        try {
            // putOpt does nothing when key or value is null; a JSONException is only logged.
            jo.putOpt(key, value);
        } catch (JSONException e) {
            SdkLog.logError(TAG, "put err");
        }
    }

    /**
     * 工具方法 若非为空则放入JSON
     *
     * @param key   字符串键
     * @param value 值，需要不为空
     * @param jo    JSONObject
     */
    private void putJsonIfNotEmpty(String key, String value, JSONObject jo) {
        // Null and empty strings are both skipped, so optional text fields never appear as empty
        // keys.
        if (!TextUtils.isEmpty(value)) {
            try {
                jo.put(key, value);
            } catch (JSONException e) {
                SdkLog.logError(TAG, "check err");
            }
        }
    }

    /**
     * Message codes handled by TriggerHandler; arg1 holds the scan type for MSG_TRIGGER_SCAN and
     * the request code for the four config messages.
     */
    private static final int MSG_TRIGGER_SCAN = 1;
    private static final int MSG_QUIT_SCAN = 2;
    private static final int MSG_TRIGGER_TIMEOUT = 3;
    private static final int MSG_SERVICE_CONNECTED = 4;
    private static final int MSG_SERVICE_DISCONNECTED = 5;
    private static final int MSG_REGISTER_BLE_CONFIG = 8;
    private static final int MSG_UNREGISTER_BLE_CONFIG = 9;
    private static final int MSG_REGISTER_WIFI_CONFIG = 10;
    private static final int MSG_UNREGISTER_WIFI_CONFIG = 11;

    /**
     * Idle delay before unbinding after a quit, versus TIMEOUT_MS after any other posted message.
     */
    private static final long QUIT_DELAY_MS = 2000L;
    private static final long TIMEOUT_MS = 20000L;

    /**
     * 发送消息，并重置空闲解绑计时
     */
    private boolean postMessage(int what, int arg1, int arg2, Object obj) {
        // A negative version from SdkInfo.getScanServiceVersion stops the post and returns false;
        // the config methods then report false, while trigger and quit ignore the result.
        if (null != context && SdkInfo.getScanServiceVersion(context) < 0) {
            return false;
        }
        synchronized (lock) {
            // A disconnect never starts a thread, since onServiceDisconnected already clears
            // service directly.
            if (handler == null && !(what == MSG_SERVICE_DISCONNECTED)) {
                HandlerThread handlerThread = new HandlerThread(TAG + System.currentTimeMillis());
                handlerThread.start();
                // getLooper blocks until the new thread has created its looper and returns null
                // only if the thread has already died.
                Looper looper = handlerThread.getLooper();
                if (looper != null) {
                    handler = new TriggerHandler(looper);
                }
            }
            if (handler != null) {
                Message msg = handler.obtainMessage(what, arg1, arg2, obj);
                msg.sendToTarget();
                long timeout = TIMEOUT_MS;
                if (what == MSG_QUIT_SCAN) {
                    timeout = QUIT_DELAY_MS;
                }
                // Each post that reaches a handler replaces the pending timeout. Example: a
                // trigger at 0 s and a config change at 5 s unbind at 25 s; a quit at 30 s moves
                // it to 32 s. The timeout is sent directly, so handling it does not re-arm the
                // timer.
                handler.removeMessages(MSG_TRIGGER_TIMEOUT);
                handler.sendEmptyMessageDelayed(MSG_TRIGGER_TIMEOUT, timeout);
            }
        }
        return true;
    }

    /**
     * 消息处理Handler
     */
    private class TriggerHandler extends Handler {
        public TriggerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            SdkLog.debug(TAG, "handle what = " + msg.what);
            // Every branch runs on this one thread, which is the only place pendingMessages is
            // read or changed.
            switch (msg.what) {
                case MSG_TRIGGER_SCAN:
                    handleTrigger(msg);
                    break;
                case MSG_QUIT_SCAN:
                    doQuitScan();
                    break;
                case MSG_TRIGGER_TIMEOUT:
                    // Idle timeout: unbinds and ends this thread; later calls start a new thread
                    // and bind again.
                    unbindScanService();
                    break;
                case MSG_SERVICE_CONNECTED:
                    if (msg.obj instanceof IBinder) {
                        onServiceBound((IBinder) (msg.obj));
                    }
                    break;
                case MSG_SERVICE_DISCONNECTED:
                    clearService();
                    break;
                case MSG_REGISTER_BLE_CONFIG:
                    sendRequest(msg, "ACTION_REGISTER_BLE_TRIGGER");
                    break;
                case MSG_UNREGISTER_BLE_CONFIG:
                    sendRequest(msg, "ACTION_UNREGISTER_BLE_TRIGGER");
                    break;
                case MSG_REGISTER_WIFI_CONFIG:
                    sendRequest(msg, "ACTION_REGISTER_WIFI_TRIGGER");
                    break;
                case MSG_UNREGISTER_WIFI_CONFIG:
                    sendRequest(msg, "ACTION_UNREGISTER_WIFI_TRIGGER");
                    break;
            }
        }
    }

    /**
     * 结束搜索
     */
    private void doQuitScan() {
        // A quit reaches only a bound service; unlike a trigger it is not queued and does not
        // start a bind.
        triggerCount = 0;
        triggerTime = 0;
        if (service != null) {
            try {
                service.quitScan(context.getPackageName(), null);
            } catch (Exception ex) {
                SdkLog.error(TAG, "quit scan err", ex);
            }
        }
    }

    /**
     * 清空服务
     */
    private void clearService() {
        // Called on idle unbind and on disconnect; queued messages and pending callbacks are left
        // in place.
        service = null;
    }

    /**
     * 触发搜索，传递搜索类型与时间
     */
    private void handleTrigger(Message msg) {
        if (msg == null) {
            return;
        }
        // The duration must arrive boxed as a Long from sendTrigger; any other obj is dropped.
        if (!(msg.obj instanceof Long)) {
            return;
        }
        int type = msg.arg1;
        long duration = (Long) (msg.obj);
        // Example: triggerWifiScan(5000) arrives with arg1 2 and obj 5000L and, if bound, becomes
        // triggerScan(package, 2, 5000, null).
        if (service != null) {
            triggerCount = 0;
            triggerTime = 0;
            try {
                SdkLog.debug(TAG, "trigger, type = " + type + ", timeout = " + duration);
                service.triggerScan(context.getPackageName(), type, duration, null);
            } catch (Exception ex) {
                SdkLog.error(TAG, "TriggerScan err", ex);
            }
        } else {
            // While unbound, the trigger is queued and a bind started; onServiceBound replays it.
            Message newMessage = copyMessage(msg);
            pendingMessages.add(newMessage);
            bindScanService();
        }
    }
}
