/*
 * Runs a BLE GATT server on top of the platform BluetoothGattServer and handles the traffic that
 * peers write to it and the notifications it sends them. Outgoing notifications are queued through
 * notifyChanged and taken one at a time on a single-thread executor. Each one is split into
 * packets that start with a two-byte header (total count, 1-based index), and each packet waits
 * for onNotificationSent before the next is sent. Incoming characteristic writes use the same
 * header and are reassembled per device address before a Bundle reaches the registered write
 * consumer. Connection, MTU and descriptor callbacks keep the per-device MTU map, the MtuCallback
 * and WatchCallback registries and the descriptor-write timeout tasks up to date; startServer must
 * run before services are added or consumers are registered.
 */
package com.vivo.obvezo.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.vivo.connbase.App;
import com.vivo.obvezo.common.GlobalHandler;
import com.vivo.obvezo.connectcenter.db.bean.BoundDevice;
import com.vivo.easy.logger.EasyLog;
import com.vivo.handoff.core.ble.BleParamUtils;
import com.vivo.handoff.core.ble.GattConfig;
import com.vivo.handoff.core.config.BleGattConfig;
import com.vivo.handoff.core.device.DeviceInfo;
import com.vivo.handoff.core.event.StopGattServerEvent;
import com.vivo.handoff.core.gatt.BleDeviceUtils;
import com.vivo.handoff.core.gatt.BluetoothStateUtils;
import com.vivo.handoff.core.gatt.DeviceRegistry;
import com.vivo.handoff.core.gatt.GattServer;
import com.vivo.handoff.core.gatt.MtuCallback;
import com.vivo.handoff.core.gatt.ServerListener;
import com.vivo.handoff.core.gatt.WatchCallback;
import com.vivo.handoff.core.jg.a;
import com.vivo.handoff.core.jg.c;
import com.vivo.handoff.core.ng.b;
import com.vivo.handoff.core.provider.ConfigProvider;
import com.vivo.handoff.core.util.AddressUtils;
import com.vivo.handoff.core.util.ByteUtils;
import com.vivo.handoff.core.watch.WatchManager;
import com.vivo.pcsuite.pcconnect.dataanalytics.DataAnalyticsWrapper;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * The send pipeline is made of notifyQueue, the notifying flag, notifyLatch and remainingPackages.
 * They are written from callbackExecutor and read from the platform callback thread, and they only
 * stay consistent because one notification is in flight at a time. The per-device maps are keyed
 * either by BluetoothDevice or by address string, so a lookup must use the same kind of key the
 * map was filled with.
 */
@SuppressLint("MissingPermission")
public class RxGattServerImpl implements GattServer {
    private static final String TAG = "RxGattServerImpl";
    /**
     * Keyed by LocalDate.toString() (ISO form such as yyyy-MM-dd). TimeOutRunnable.run clears the
     * map whenever the current date is missing, so at most today's key is kept; the value is how
     * many more parameter applications today's timeouts may still make.
     */
    private static final Map<String, Integer> descriptorWriteTimeOutCounts = new HashMap<>();
    /**
     * Delays before a descriptor-write timeout fires: 10 000 ms normally, 30 000 ms when the
     * configured call monitor reports a non-zero call state (see onBluetoothDeviceStateChange).
     */
    private static final int DEFAULT_TIMEOUT_MS = 10 * 1000;
    private static final int LONG_TIMEOUT_MS = 30 * 1000;
    /**
     * Static, so it is shared by every instance. addService puts the main SERVICE_UUID service
     * here once gattServer.addService returns true, and onServiceAdded removes it. In between,
     * isServiceAdded answers true even though gattServer.getService cannot find it yet.
     */
    private static final ConcurrentHashMap<UUID, BluetoothGattService> addedServices =
        new ConcurrentHashMap<>();
    private final Context appContext;
    private final BluetoothManager systemBluetoothManager;
    /**
     * Volatile because startServer and stop write it on the caller's thread, while the executor
     * and the callback threads read it; null means the server is not started.
     */
    private volatile BluetoothGattServer gattServer;
    /**
     * A new instance is created on every startServer, so any read or write consumer set earlier
     * belongs to the discarded instance and must be registered again after a restart.
     */
    private volatile RxGattServerCallback gattServerCallback;
    private ServerListener serverListener;
    /**
     * 当前极速连接间隔，单位1.25ms.
     */
    private int connectionInterval;
    /**
     * 是否正在发送通知.
     */
    private AtomicBoolean notifying = new AtomicBoolean(false);
    /**
     * Pending notifications in FIFO order. Entries are polled under the lock on this, and
     * onBluetoothOff clears the queue under the same lock, so a poll and a clear never interleave.
     */
    private Queue<BleNotifyData> notifyQueue = new ConcurrentLinkedDeque<>();
    /**
     * One thread, so enqueueing, dequeuing and packet sending never run concurrently.
     * notifyLargeData blocks this thread while it waits for each packet, and the sent callback
     * re-enters through execute, so the next queued notification starts only after the current
     * task returns.
     */
    private ExecutorService callbackExecutor = Executors.newSingleThreadExecutor();
    /**
     * 等待每个通知分包发送完成.
     */
    private CountDownLatch notifyLatch = new CountDownLatch(0);
    /**
     * Filled lazily by checkConnected from the App instance the first time it is needed; it is
     * separate from systemBluetoothManager, which is taken from the constructor's context.
     */
    private BluetoothManager bluetoothManager = null;
    /**
     * 每个已经连接上的设备及其MTU.
     */
    private final Map<BluetoothDevice, Integer> deviceMtus = new ConcurrentHashMap<>();
    /**
     * 剩余未发送的数据包数量.
     */
    private ConcurrentHashMap<BluetoothDevice, Integer> remainingPackages =
        new ConcurrentHashMap<>();
    /**
     * Holds at most one pending TimeOutRunnable per address; every access is inside
     * synchronized(timeOutTasks) because the handler thread and the callback threads both reach
     * it.
     */
    private final HashMap<String, TimeOutRunnable> timeOutTasks = new HashMap<>();
    /**
     * MtuCallback per address. It is read and written only through the synchronized
     * find/add/remove methods, which lock on this.
     */
    private final Map<String, MtuCallback> mtuCallbacks = new HashMap<>();
    private final Map<String, WatchCallback> watchCallbacks = new HashMap<>();

    /**
     * Fails fast on a null context. Only the application context is kept, so the server does not
     * hold on to a shorter-lived caller context.
     */
    public RxGattServerImpl(Context context) {
        if (context == null) {
            throw new NullPointerException("Bluetooth initializer: Context can't be null.");
        }
        appContext = context.getApplicationContext();
        systemBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
    }

    /**
     * The result depends on the string from GattConfig.getFixedIosServerFlag. For "1" the service
     * gets all four characteristics, for "0" it gets only the message and MTU characteristics, and
     * for an empty or any other flag it returns null so no extra service is added. onServiceAdded
     * calls this after the main service is registered, and notifyIosMtu reads the same flag to
     * choose the service its MTU message is sent under.
     */
    private BluetoothGattService buildIosGattService() {
        String flag = GattConfig.getFixedIosServerFlag(TAG);
        EasyLog.i(TAG, "buildGattIosService service UUID,flag:" + flag);
        if (TextUtils.isEmpty(flag)) {
            return null;
        }
        // The message characteristic carries the MTU message that notifyIosMtu sends; it is
        // readable and notifiable, and it gets its own configuration descriptor below.
        BluetoothGattCharacteristic msgCharacteristic = new BluetoothGattCharacteristic(BleGattConfig.MSG_CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ);
        BluetoothGattCharacteristic mtuCharacteristic = new BluetoothGattCharacteristic(BleGattConfig.MTU_CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notifyCharacteristic = new BluetoothGattCharacteristic(BleGattConfig.NOTIFY_CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ);
        // Accepts writes without a response, unlike the MTU characteristic, which uses ordinary
        // acknowledged writes.
        BluetoothGattCharacteristic sendCharacteristic = new BluetoothGattCharacteristic(BleGattConfig.SEND_CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        // Each notifiable characteristic gets its own descriptor instance because addDescriptor
        // ties the descriptor to that characteristic. onDescriptorWriteRequest depends on
        // descriptor.getCharacteristic() to tell a subscription to the notify characteristic apart
        // from one to the message characteristic.
        BluetoothGattDescriptor msgDescriptor  = new BluetoothGattDescriptor(
                UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE | BluetoothGattDescriptor.PERMISSION_READ);
        msgDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        msgCharacteristic.addDescriptor(msgDescriptor);

        BluetoothGattDescriptor watchDescriptor  = new BluetoothGattDescriptor(
                UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE | BluetoothGattDescriptor.PERMISSION_READ);
        watchDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        notifyCharacteristic.addDescriptor(watchDescriptor);
        BluetoothGattService service = new BluetoothGattService(BleGattConfig.IOS_SERVICE_UUID,
            BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // Only the exact strings "1" and "0" produce a service. Example: flag "2" reaches the else
        // branch, is logged and returns null, just as an empty flag does earlier.
        if (TextUtils.equals("1",flag)) {
            service.addCharacteristic(msgCharacteristic);
            service.addCharacteristic(mtuCharacteristic);
            service.addCharacteristic(notifyCharacteristic);
            service.addCharacteristic(sendCharacteristic);
            return service;
        } else if (TextUtils.equals("0",flag)) {
            service.addCharacteristic(msgCharacteristic);
            service.addCharacteristic(mtuCharacteristic);
            return service;
        } else {
            EasyLog.i(TAG, "buildGattIosService finish.flag:" + flag);
            return null;
        }
    }

    /**
     * 取消连接
     *
     * @param initiative 是否主动取消连接
     * @param device 目标设备
     */
    private void cancelConnection(boolean initiative, BluetoothDevice device) {
        // Only an initiative of true asks the server to drop the link. The disconnect callback
        // calls this with false, because the link is already gone there, but the listener is told
        // in both cases when one is set.
        EasyLog.w(TAG, "cancelConnection initiative:" + initiative);
        String address = device.getAddress();
        // The device description is fetched only to be included in the log line below.
        String dd = App.getInstance().getConnectSessionMgr().getDeviceDescription(0, address);
        if (initiative) {
            EasyLog.w(TAG, "cancelConnection：" + AddressUtils.mask(device.getAddress()) + ", dd=" + dd);
            gattServer.cancelConnection(device);
        }
        if (Objects.nonNull(serverListener)) {
            serverListener.onConnectionCancelled(address);
        } else {
            EasyLog.e(TAG, "mServerListener is null.");
        }
    }

    @Override
    public int getMtu(BluetoothDevice device) {
        // Returns the raw MTU last recorded by onMtuChanged or putDeviceMtu, or 0 when none is
        // known; notifyIosMtu treats 0 as a signal to wait for an MTU.
        Integer val = deviceMtus.get(device);
        return val == null ? 0 : val;
    }

    /**
     * Converts the recorded MTU into the payload size of one notify packet. Values from 8 to 506
     * lose 7 bytes, of which 2 match the packet header that notifyLargeData prepends. Any other
     * value, or no entry at all, gives 500.
     */
    private int getDeviceMtu(BluetoothDevice device) {
        int mtu = 0;
        Integer integer = deviceMtus.get(device);
        if (Objects.nonNull(integer)) {
            // Example: an MTU of 247 gives 247 - 5 - 2 = 240 payload bytes, 23 gives 16, and 517
            // is outside the range and gives 500.
            if (integer > 7 && integer < 507) {
                mtu = integer - 5 - 2;
            } else {
                mtu = 500;
            }
        } else {
            mtu = 500;
        }

        return mtu;
    }

    /**
     * Checks the GATT profile state through BluetoothManager rather than the server. On failure it
     * clears the notifying flag and reports an IllegalStateException to the emitter when there is
     * one, so tryNotifyChanged can move on to the next queued item.
     */
    private boolean checkConnected(BluetoothDevice device, c emitter) {
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) App.getInstance().getSystemService(Context.BLUETOOTH_SERVICE);
        }
        if (Objects.isNull(device)) {
            EasyLog.e(TAG, "is ble connect? device is null.");
            return false;
        }
        if (BluetoothProfile.STATE_CONNECTED == bluetoothManager.getConnectionState(device, BluetoothProfile.GATT)) {
            EasyLog.d(TAG, AddressUtils.mask(device.getAddress()) + " is connected");
            return true;
        }
        // Without this reset, the recursive tryNotifyChanged call that follows would fail its
        // compareAndSet and the queue would stall.
        notifying.set(false);
        String errStr = AddressUtils.mask(device.getAddress()) + " is not connected";
        EasyLog.e(TAG, errStr);
        if (emitter != null) {
            emitter.onError(new IllegalStateException(errStr));
        }
        return false;
    }

    /**
     * Cancels the server-side link and then tells the registered MtuCallback and WatchCallback for
     * the address (the watch callback with GATT_FAILURE). Only after that does it complete the
     * emitter; if the server or the device is null it reports an error instead.
     */
    private void disconnect(BluetoothDevice device, c emitter) throws Throwable {
        EasyLog.w(TAG, "disconnect: " + device);

        if (Objects.isNull(gattServer) || Objects.isNull(device)) {
            EasyLog.w(TAG, "disconnect: null objects.");
            NullPointerException e = new NullPointerException("disconnect: null objects.");
            emitter.onError(e);
            return;
        }

        gattServer.cancelConnection(device);
        MtuCallback mtuCallback = findMtuCallback(device.getAddress());
        if (null != mtuCallback) {
            mtuCallback.disconnect(device.getAddress());
        }
        WatchCallback watchCallback = findWatchCallback(device.getAddress());
        if (null != watchCallback) {
            watchCallback.disconnect(device.getAddress(), BluetoothGatt.GATT_FAILURE);
        }
        emitter.onComplete();
    }

    /**
     * Runs on callbackExecutor. It appends the request and then tries to start sending; if a
     * notification is already in flight, the item waits until the sent callback calls
     * tryNotifyChanged again.
     */
    private void enqueueNotify(BluetoothDevice device, final UUID sud, final UUID notifyUuid,
                               final byte[] notifyContent, c emitter) {
        EasyLog.i(TAG, "notifyChanged, device=" + device + ", sud=" + sud +
                ", notifyUuid=" + notifyUuid + ", notifyContent len=" +
                notifyContent.length);
        boolean isAdded =
                notifyQueue.offer(new BleNotifyData(device, sud, notifyUuid, notifyContent,
                        emitter));
        if (isAdded) {
            EasyLog.i(TAG, "add BleNotifyData success" + " emitter = " + emitter);
            tryNotifyChanged();
        } else {
            EasyLog.e(TAG, "add BleNotifyData failed.");
        }
    }

    /**
     * Moves the enqueue onto the single executor thread, so the caller of notifyChanged never runs
     * the blocking packet loop itself.
     */
    private void enqueueNotifyAsync(final BluetoothDevice device, final UUID sud,
                                    final UUID notifyUuid, final byte[] notifyData,
                                    c emitter) throws Throwable {
        callbackExecutor.execute(() -> {
            enqueueNotify(device, sud, notifyUuid, notifyData, emitter);
        });
    }

    /**
     * Used when notifyIosMtu finds no MTU yet: the returned lambda reports this error instead of
     * sending anything.
     */
    private static void rejectZeroMtu(c emitter) throws Throwable {
        emitter.onError(new IllegalStateException("mtu is 0, request mtu"));
    }

    /**
     * Always answers with GATT_SUCCESS at offset 0. The emitter completes only if the platform
     * accepts the response; a false return and a missing server both end in a RuntimeException to
     * the emitter.
     */
    private void sendResponse(BluetoothDevice device, int requestId, byte[] values,
                              c emitter) {
        if (gattServer != null){
            boolean result = gattServer.sendResponse(device, requestId,
                BluetoothGatt.GATT_SUCCESS, 0, values);
            if (result) {
                emitter.onComplete();
            } else {
                EasyLog.e(TAG, "sendResponse: Gatt server has not started yet.flag:" + result);
                emitter.onError(new RuntimeException("sendResponse: Gatt server has not started yet."));
            }
        } else {
            EasyLog.e(TAG, "sendResponse: Gatt server has not started yet.");
            emitter.onError(new RuntimeException("sendResponse: Gatt server has not started yet."));
        }
    }

    /**
     * Runs sendResponse on callbackExecutor, so responses are ordered with the notifications
     * queued there.
     */
    private void sendResponseAsync(final BluetoothDevice device, final int requestId,
                                   final byte[] bytes, c emitter) throws Throwable {
        callbackExecutor.execute(() -> {
            sendResponse(device, requestId, bytes, emitter);
        });
    }

    /**
     * Splits the content into getDeviceMtu-sized payloads and prepends [totalPkgNum, pkgIdx] to
     * each. Each packet is sent with confirmation, and the loop then blocks up to 5000 ms for
     * onNotificationSent to count down notifyLatch. A timeout throws, and tryNotifyChanged turns
     * that into an emitter error. remainingPackages is seeded here so the callback knows when the
     * last packet has gone.
     */
    private void notifyLargeData(BluetoothDevice device, BluetoothGattCharacteristic characteristic,
                                 byte[] notifyContent) throws InterruptedException {
        if (notifyContent == null || notifyContent.length == 0) {
            throw new IllegalArgumentException("notifyContent is empty");
        }
        if (Objects.isNull(gattServer)) {
            throw new IllegalArgumentException("mServer is null");
        }

        EasyLog.i(TAG, "notifyLargeData notifyContent.len=" + notifyContent.length);
        int mtu = getDeviceMtu(device);
        // Ceiling division. Example: 1000 bytes with a 240-byte payload gives 4 + 1 = 5 packets,
        // four of 240 bytes and one of 40, each sent as 242 bytes after the header.
        int totalPkgNum = notifyContent.length / mtu + (notifyContent.length % mtu == 0 ? 0 : 1);
        EasyLog.i(TAG, "totalPkgNum=" + totalPkgNum + ", mtu=" + mtu);
        remainingPackages.put(device, totalPkgNum);

        int pkgIdx = 0;

        int offset = 0;
        while (offset < notifyContent.length) {
            // The latch is replaced only once it has reached zero. The initial latch has count 0,
            // so the first packet always gets a fresh latch of 1 that the next onNotificationSent
            // releases.
            if (notifyLatch.getCount() == 0) {
                notifyLatch = new CountDownLatch(1);
            }
            int end = Math.min(offset + mtu, notifyContent.length);
            byte[] part = Arrays.copyOfRange(notifyContent, offset, end);
            byte[] sendBuf = new byte[2];
            // Both header bytes are truncated by the byte cast. Example: 300 packets are written
            // as 44, and index 256 is written as 0.
            sendBuf[0] = (byte) totalPkgNum;
            sendBuf[1] = (byte) ++pkgIdx;
            sendBuf = ByteUtils.concat(sendBuf, part);
            characteristic.setValue(sendBuf);
            // The true argument asks for a confirmed indication; onNotificationSent fires once per
            // packet, which is what the latch and remainingPackages count on.
            gattServer.notifyCharacteristicChanged(device, characteristic, true);
            EasyLog.i(TAG, "send pkgIdx=" + pkgIdx + ", send bytes len=" + sendBuf.length+",notify uuid:"+
                characteristic.getUuid().toString());
            offset += mtu;

            EasyLog.i(TAG, "notify latch await...");
            // onNotificationSent arrives on the platform callback thread, not on callbackExecutor,
            // so it can count the latch down while this thread waits here.
            boolean sendCpl = notifyLatch.await(5000, TimeUnit.MILLISECONDS);
            if (!sendCpl) {
                EasyLog.w(TAG, "notify latch await timeout");
                throw new RuntimeException("notify latch await timeout");
            } else {
                EasyLog.i(TAG, "notify latch await end");
            }
        }
    }

    /**
     * Called from onNotificationSent once every packet of the current notification has gone out.
     * tryNotifyChanged installs a new implementation for each notification, and that
     * implementation releases the notifying flag.
     */
    public interface NotificationSentCallback {
        void onSentCompleted(BluetoothDevice device, int status);
    }

    /**
     * Translates platform server callbacks into packet reassembly, consumer calls and connection
     * bookkeeping. Its fields are set through the setters by the outer class; startServer must
     * call setGattServer before any callback that replies to a peer.
     */
    private class RxGattServerCallback extends BluetoothGattServerCallback {
        /**
         * Shadows the outer gattServer field: every reply sent from this class uses the copy set
         * by setGattServer, not the outer volatile field.
         */
        private BluetoothGattServer gattServer;
        /**
         * Replaced by tryNotifyChanged for each dequeued notification and completed in
         * onNotificationSent once the last packet of that notification is sent.
         */
        private c notificationEmitter;
        private NotificationSentCallback sentCallback;
        private c responseEmitter;
        private b<Bundle, Throwable> readConsumer;
        private b<Bundle, Throwable> writeConsumer;
        /**
         * 写请求消息缓存.
         */
        private Map<String, PacketBuffer> writeCache = new ConcurrentHashMap<>();

        public void setNotificationEmitter(c notificationEmitter) {
            EasyLog.i(TAG,"setNotificationSentEmitter" + " emitter = " + notificationEmitter);
            this.notificationEmitter = notificationEmitter;
        }

        public void setSentCallback(NotificationSentCallback sentCallback) {
            this.sentCallback = sentCallback;
        }

        public void setReadConsumer(b<Bundle, Throwable> readConsumer) {
            this.readConsumer = readConsumer;
        }

        public void setGattServer(BluetoothGattServer gattServer) {
            this.gattServer = gattServer;
        }

        public void setResponseEmitter(c emitter) {
            this.responseEmitter = emitter;
        }

        public void setWriteConsumer(b<Bundle, Throwable> writeConsumer) {
            this.writeConsumer = writeConsumer;
        }

        /**
         * The READ characteristic is answered directly from its stored value. Every other read is
         * forwarded to the read consumer as a Bundle with request_type 1 and the request id, so
         * that the consumer can reply later through sendResponseAsync.
         */
        @Override
        public void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset,
                                                BluetoothGattCharacteristic characteristic) {
            if (Objects.isNull(characteristic)) {
                EasyLog.e(TAG, "onCharacteristicReadRequest: characteristic is null");
                return;
            }

            final UUID characterUuid = characteristic.getUuid();
            EasyLog.d(TAG, "onCharacteristicReadRequest: " + device + ", requestId=" +
                    requestId + ", offset=" + offset + ", characteristic={" + characterUuid +
                    ", " + Arrays.toString(characteristic.getValue()) + "}");
            // The comparison is made on UUID strings. A match replies at once with the requested
            // offset and does not reach the consumer even when one is registered.
            if(characterUuid != null && TextUtils.equals(characterUuid.toString(), BleGattConfig.READ_CHARACTERISTIC_UUID.toString())){
                gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, characteristic.getValue());
                EasyLog.i(TAG,"sendResponse:" + Arrays.toString(characteristic.getValue()));
                return;
            }
            if (readConsumer == null) {
                // 上层没注册读请求监听则忽略
                return;
            }

            // Any exception thrown while the Bundle is built or consumed is only logged; no
            // response is sent to the peer from this path.
            try {
                Bundle request = new Bundle();
                request.putParcelable("device", device);
                //1表示读
                request.putInt("request_type", 1);
                request.putInt("read_request_id", requestId);
                request.putString("service_uuid", characteristic.getService().getUuid().toString());
                request.putString("characteristic_uuid", characterUuid.toString());

                request.putString("ble_address", device.getAddress());
                readConsumer.accept(request, null);
            } catch (Throwable throwable) {
                EasyLog.e(TAG, "onCharacteristicReadRequest " + throwable.getMessage());
            }
        }

        /**
         * Every write must carry the two-byte header. Responses are sent per packet, and only the
         * final packet triggers delivery of the merged payload to the write consumer.
         */
        @Override
        public void onCharacteristicWriteRequest(final BluetoothDevice device, int requestId,
                                                 BluetoothGattCharacteristic characteristic,
                                                 boolean preparedWrite, boolean responseNeeded,
                                                 int offset, byte[] value) {
            EasyLog.i(TAG, "onCharacteristicWriteRequest: " + AddressUtils.mask(device == null ? null : device.getAddress()) +
                    ", requestId=" + requestId + ", offset=" + offset + ", preparedWrite=" + preparedWrite
                    + ", responseNeeded=" + responseNeeded + ", characteristic={" + characteristic.getUuid()
                    + ", value length=" + (value == null ? "null" : value.length) + "}, callback:" + this);
            /**
             * 数据不足3个字节（2字节包头加数据）时视为无效包
             */
            if (Objects.isNull(value) || value.length <= 2) {
                // The peer gets GATT_INVALID_ATTRIBUTE_LENGTH, and the consumer is called with a
                // null Bundle and a Throwable. If no consumer is set, the resulting exception
                // lands in the catch below and is only logged.
                EasyLog.e(TAG, "received invalid tranferData whose size is less than 3, sendResponse GATT_INVALID_ATTRIBUTE_LENGTH");
                gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH, offset, value);
                try {
                    writeConsumer.accept(null, new Throwable("received invalid value whose size is less than 3"));
                } catch (Throwable throwable) {
                    EasyLog.e(TAG, "received error:" + throwable);
                }
                return;
            }

            // Bytes 0 and 1 are the package header (total count, 1-based index), read as unsigned
            // bytes. Example: writes [3,1,..], [3,2,..], [3,3,..] get responses 100, 100 and
            // GATT_SUCCESS, and the three payloads are delivered merged.
            int totalPkgNum = value[0] & 0xFF;
            int pkgIdx = value[1] & 0xFF;
            // Index 1 always starts a fresh buffer for the address and drops any unfinished
            // earlier sequence from the same device.
            if (1 == value[1]) {
                writeCache.put(device.getAddress(), new PacketBuffer(totalPkgNum));
            }
            PacketBuffer packet = writeCache.get(device.getAddress());
            // A later index with no buffer (for example a sequence that began before a failure
            // cleared it) is dropped without any response to the peer.
            if (packet == null) {
                EasyLog.e(TAG, "writeCache is null! value[1]:" + value[1]);
                return;
            }
            // The total must match the one recorded at index 1, and the index must be exactly the
            // next one. Example: after packets 1 and 2 of 3, an incoming index 2 or 4 clears the
            // buffer and gets GATT_FAILURE.
            if (totalPkgNum != packet.getTotalPackages() || pkgIdx != packet.size() + 1) {
                EasyLog.e(TAG, "unexpected slide, totalPkgNum=" + totalPkgNum + ", curPkgIdx=" + pkgIdx
                        + ", expected total=" + packet.getTotalPackages() + ", expected idx=" + (packet.size() + 1));
                writeCache.remove(device.getAddress());
                gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_FAILURE, offset, value);
                return;
            }
            EasyLog.i(TAG, "value :" + new String(value, StandardCharsets.UTF_8));

            // Only the payload after the two header bytes is stored.
            packet.add(Arrays.copyOfRange(value, 2, value.length));
            EasyLog.i(TAG, "totalPkgNum=" + totalPkgNum + ", curPkgIdx=" + pkgIdx);
            // Intermediate packets get the custom status 100 with the value echoed back; the
            // sequence stays open in writeCache.
            if (pkgIdx < totalPkgNum) {
                EasyLog.e(TAG,"before sendResponse GATT_RECEIVED_SLIDE, mServer:" + gattServer
                        + ", devuce:" + device + ", requestId:" + requestId + ", value:" + value + ", callback:" + this);
                // 100: 分包已收到，等待后续分包
                gattServer.sendResponse(device, requestId, 100, offset, value);
                EasyLog.e(TAG,"after sendResponse GATT_RECEIVED_SLIDE");
                return;
            }

            // The success response goes out before merging and before the consumer call, so the
            // peer's write completes even if no consumer is registered.
            gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
            EasyLog.i(TAG,"received all slide and sendResponse GATT_SUCCESS. slide num:" + packet.size());
            byte[] mergeData = packet.merge();
            writeCache.remove(device.getAddress());

            EasyLog.i(TAG,"mConsumer is null:" + (writeConsumer == null));
            if (writeConsumer == null) {
                return;
            }

            // request_type 0 marks a write. request_id is the id of the last packet, which has
            // already been answered above.
            Bundle result = new Bundle();
            result.putParcelable("device", device);
            //0表示写
            result.putInt("request_type", 0);
            result.putString("characteristic_uuid", characteristic.getUuid().toString());
            result.putByteArray("characteristic_value", mergeData);

            result.putString("ble_address", device.getAddress());
            result.putInt("request_id", requestId);

            EasyLog.i(TAG,"call mConsumer.onNext");
            try {
                writeConsumer.accept(result, null);
            } catch (Throwable throwable) {
                EasyLog.e(TAG, "onCharacteristicWriteRequest.error:" + throwable);
            }
        }

        /**
         * A successful connect re-connects bound devices through the server and, when configured
         * to, arms the descriptor-write timeout. A disconnect, whatever its status, clears the
         * per-device state and informs the listener and the callback registries.
         */
        @SuppressLint("MissingPermission")
        @Override
        public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
            String mc = AddressUtils.mask(device.getAddress());
            EasyLog.i(TAG, "onConnectionStateChange: dd:" + App.getInstance().getConnectSessionMgr().getDeviceDescription(0, device.getAddress()) + ",mc:" + mc +
                    ", status=" + status + ", newState=" + newState);
                // Note that a failed status with STATE_CONNECTED falls into neither branch and is
                // only logged.
                if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED){
                    BoundDevice boundDevice = DeviceRegistry.getInstance().findBoundDevice(device);
                    // Only devices found in DeviceRegistry's bound list are connected back with
                    // autoConnect false.
                    if (Objects.nonNull(gattServer) && boundDevice != null) {
                        gattServer.connect(device, false);
                    }
                    // Arms the timeout that onDescriptorWriteRequest cancels when the peer enables
                    // notifications on the notify characteristic; if the peer never subscribes,
                    // TimeOutRunnable runs after 10 s, or 30 s during a call.
                    if (GattConfig.shouldWatchDescriptorWrite(device)) {
                        onBluetoothDeviceStateChange(device, false);
                    }
                }else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // The interval is a single field rather than per device, so any device's
                    // disconnect resets what getConnectionInterval reports.
                    connectionInterval = 0;
                    DeviceInfo deviceInfo = App.getInstance().getDeviceCache().find(device.getAddress());
                    if (deviceInfo != null) {
                        DataAnalyticsWrapper.obvezoDisconnect(status, deviceInfo.getDeviceType());
                    }
                    // Removing the MTU makes a later notifyIosMtu see 0 for this device and wait
                    // for a new MTU.
                    deviceMtus.remove(device);
                    // Passing false skips gattServer.cancelConnection, since the link is already
                    // down, and only informs the server listener.
                    cancelConnection(false, device);
                    MtuCallback mtuCallback = findMtuCallback(device.getAddress());
                    if (null != mtuCallback) {
                        mtuCallback.disconnect(device.getAddress());
                        if (!BluetoothStateUtils.isBluetoothEnabled()) {
                            GattConfig.reportEvent("BLUE_DISABLE", device, "dualPhoneInterconnDiscBle");
                        }
                    }
                    WatchCallback watchCallback = findWatchCallback(device.getAddress());
                    if (null != watchCallback) {
                        // When the watch manager's scan state is anything other than -1, the
                        // device's scan configuration is re-added before its watch callback is
                        // dropped.
                        if(WatchManager.getInstance().getScanState() != -1) {
                            WatchManager.getInstance().addBleScanConfig(device, flag ->
                                    EasyLog.i(TAG, "addBleScanConfig onFinished:" + flag));
                        }
                        removeWatchCallback(device.getAddress());
                    }
                }

        }

        /**
         * Keeps only the latest interval, in 1.25 ms units; latency and timeout are logged but not
         * stored. Example: an interval of 24 means 30 ms.
         */
        @Keep
        @Override
        public void onConnectionUpdated(BluetoothDevice device, int interval, int latency,
                                        int timeout, int status) {
            EasyLog.i(TAG, "onConnectionUpdated device=" + device + ", interval=" + interval
                    + ", timeout=" + timeout + ", status=" + status);
            connectionInterval = interval;
        }

        /**
         * Every descriptor read is answered with success and a null value, whichever descriptor is
         * asked for.
         */
        @SuppressLint("MissingPermission")
        @Override
        public void onDescriptorReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattDescriptor descriptor) {
            super.onDescriptorReadRequest(device, requestId, offset, descriptor);
            EasyLog.i(TAG,"onDescriptorReadRequest:"  + requestId + ", device:" + device);
            gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, null);
        }

        /**
         * The peer gets a success response at once, before any check. The rest tells the notify
         * (watch) characteristic apart from bound (iOS) devices. Disabling notifications drops
         * either kind of link. Enabling them sends the MTU message to bound devices, cancels the
         * watch timeout and opens a client connection back to the watch.
         */
        @SuppressLint("MissingPermission")
        @Override
        public void onDescriptorWriteRequest(final BluetoothDevice device, int requestId,
                                             final BluetoothGattDescriptor descriptor, boolean preparedWrite,
                                             boolean responseNeeded, int offset, byte[] value) {
            super.onDescriptorWriteRequest(device, requestId, descriptor, preparedWrite, responseNeeded, offset, value);
            gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);

            if (descriptor == null || descriptor.getUuid() == null) {
                EasyLog.e(TAG, "onDescriptorWriteRequest：descriptor or uuid is null.return.");
                return;
            }

            BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
            if (characteristic == null
                || characteristic.getUuid() == null) {
                EasyLog.e(TAG, "onDescriptorWriteRequest：characteristic or uuid is null.return.");
                return;
            }
            // A watch is recognized only by the characteristic being subscribed to, the NOTIFY
            // characteristic, not by anything about the device.
            boolean isWatchDevice = TextUtils.equals(
                BleGattConfig.NOTIFY_CHARACTERISTIC_UUID.toString(),
                characteristic.getUuid().toString());
            // A device counts as iOS when DeviceRegistry has it as a bound device; a device can be
            // both at once, and then both branches below run.
            boolean isIosDevice = DeviceRegistry.getInstance().findBoundDevice(device) != null ? true : false;
            if (descriptor.getUuid() != null) {
                EasyLog.i(TAG,"onDescriptorWriteRequest:descriptorUuid:" + descriptor.getUuid().toString());
            }
            EasyLog.i(TAG,"onDescriptorWriteRequest:device:" + device
                    + ", requestId:" + requestId + ", value:" + Arrays.toString(value) + ", isIosDevice:" + isIosDevice + ",isWatchDevic:" + isWatchDevice);
            // Only writes to the configuration descriptor, the UUID given to both descriptors in
            // buildIosGattService, are acted on.
            if (Objects.nonNull(device) && Objects.nonNull(descriptor.getUuid()) && TextUtils.equals(descriptor.getUuid().toString(),
                    "00002902-0000-1000-8000-00805f9b34fb")) {
                WatchCallback watchCallback = findWatchCallback(device.getAddress());
                // Creates and registers a WatchCallback the first time this address subscribes, so
                // the enable branch below always has one to connect with.
                if (isWatchDevice) {
                    if (watchCallback == null) {
                        watchCallback = new WatchCallback(device.getAddress());
                        addWatchCallback(device.getAddress(), watchCallback);
                    }
                    watchCallback.onNotifySubscribed(device.getAddress());
                }
                // The written value is compared byte for byte with the platform's disable and
                // enable constants; any other value is ignored.
                if (Arrays.equals(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE, value)) {
                    if (isIosDevice || isWatchDevice) {
                        cancelConnection(true, device);
                    }
                } else if (Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, value)) {
                    // Sends the current MTU to the iOS peer on the message characteristic; the
                    // result is only logged.
                    if (isIosDevice) {
                        notifyIosMtu(BleGattConfig.MSG_CHARACTERISTIC_UUID, device)
                            .Z0(com.vivo.handoff.core.jh.b.e())
                            .v0(com.vivo.handoff.core.jh.b.e())
                            .X0(() -> EasyLog.i(TAG, "onDescriptorWriteRequest：mtu send succeed"),
                                    throwable -> EasyLog.e(TAG, "onDescriptorWriteRequest：" + throwable));
                    }
                    // Cancels the timeout armed at connect time, then opens a client GATT
                    // connection back to the watch over LE unless its callback already reports a
                    // connection.
                    if (isWatchDevice) {
                        onBluetoothDeviceStateChange(device, true);
                        if (watchCallback != null && !watchCallback.isConnected()) {
                            BluetoothGatt bluetoothGatt = device.connectGatt(appContext, false,
                                watchCallback, BluetoothDevice.TRANSPORT_LE);
                            watchCallback.bindGatt(7, device.getAddress(), bluetoothGatt)
                                    .start(7, device.getAddress());
                        }
                    }
                }
            }
        }

        /**
         * Prepared writes are not buffered here; this callback only logs, and reassembly relies on
         * the header in each write instead.
         */
        @Override
        public void onExecuteWrite(BluetoothDevice device, int requestId, boolean execute) {
            EasyLog.i(TAG,"onExecuteWrite: device:" + device + ", requestId:" + requestId + ", execute:" + execute);
        }

        /**
         * Records the negotiated MTU that getMtu and getDeviceMtu read. For bound devices it then
         * pushes the new value to the peer with notifyIosMtu.
         */
        @Override
        public void onMtuChanged(BluetoothDevice device, int mtu) {
            super.onMtuChanged(device, mtu);
            deviceMtus.put(device, mtu);
            EasyLog.i(TAG,"onMtuChanged: device:" + device + ", mtu:" + mtu);
            BoundDevice boundDevice = DeviceRegistry.getInstance().findBoundDevice(device);
            if (boundDevice != null) {
                notifyIosMtu(BleGattConfig.MSG_CHARACTERISTIC_UUID, device)
                    .Z0(com.vivo.handoff.core.jh.b.e())
                    .v0(com.vivo.handoff.core.jh.b.e())
                    .X0(() -> EasyLog.i(TAG, "onMtuChanged：mtu send succeed"),
                            throwable -> EasyLog.e(TAG, "onMtuChanged：" + throwable));
            }
        }

        /**
         * 通知分包发送完成的回调，全部分包发送完后结束当前通知
         * @param device 接收通知的设备
         * @param status 发送状态
         */
        @Override
        public void onNotificationSent(BluetoothDevice device, int status) {
            EasyLog.i(TAG, "onNotificationSent: device=" + device + ", status=" + status);
            // Releases notifyLatch so notifyLargeData can send its next packet; a latch already at
            // zero is left alone.
            if (Objects.nonNull(notifyLatch) && notifyLatch.getCount() != 0) {
                EasyLog.i(TAG,"mNotifyChangedLatch countDown:" + notifyLatch.getCount());
                notifyLatch.countDown();
            }

            // Counts down the packets of the current notification. Example: with 3 packets the
            // counter goes 2, 1, 0, and only the zero step completes the emitter. A device with no
            // entry starts from 0 and so also counts as finished.
            int remainedNum = remainingPackages.getOrDefault(device, 0) - 1;
            EasyLog.i(TAG, "remained package num=" + remainedNum);
            if (remainedNum <= 0) {
                remainingPackages.remove(device);
            } else {
                remainingPackages.put(device, remainedNum);
            }
            EasyLog.i(TAG, "mNotificationSentEmitter=" + notificationEmitter);
            // Completion requires a notification emitter; the sent callback then runs on
            // callbackExecutor, clears notifying and starts the next queued item.
            if (notificationEmitter != null && remainedNum <= 0) {
                notificationEmitter.onComplete();
                if (sentCallback != null) {
                    EasyLog.i(TAG, "mOnNotificationSentCallback is not null and call onNotificationSentCompleted");
                    sentCallback.onSentCompleted(device, status);
                }
            }
        }

        /**
         * Once the main SERVICE_UUID service is registered, it is cleared from addedServices and
         * the optional iOS service is added. The two are added one after the other because the
         * platform handles one addService at a time. responseEmitter, when set, completes after
         * every added service.
         */
        @SuppressLint("MissingPermission")
        @Override
        public void onServiceAdded(int status, BluetoothGattService service) {
            EasyLog.i(TAG,"onServiceAdded: "  + status + ", " + service);
            EasyLog.i(TAG,"service added, sud:" + service.getUuid());
            List<BluetoothGattCharacteristic> characteristicList = service.getCharacteristics();
            for (BluetoothGattCharacteristic characteristic : characteristicList) {
                EasyLog.i(TAG,"characteristic ud:" + characteristic.getUuid());
            }
            // Only the main service triggers the iOS service, so the iOS service's own
            // onServiceAdded does not add anything further.
            if (BleGattConfig.SERVICE_UUID.equals(service.getUuid())) {
                addedServices.remove(service.getUuid());
                BluetoothGattService iosService = buildIosGattService();
                if (iosService != null) {
                    gattServer.addService(iosService);
                }
            }
            if (Objects.nonNull(responseEmitter)) {
                responseEmitter.onComplete();
            }
        }
    }

    /**
     * One queued notification: target device, service and characteristic UUIDs, payload, and the
     * emitter that receives its completion or error.
     */
    private static final class BleNotifyData {
        BluetoothDevice device;
        UUID serviceUuid;
        UUID characteristicUuid;
        byte[] value;
        c emitter;

        BleNotifyData(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid,
                      byte[] value, c emitter) {
            this.device = device;
            this.serviceUuid = serviceUuid;
            this.characteristicUuid = characteristicUuid;
            this.value = value;
            this.emitter = emitter;
        }
    }

    /**
     * Returns null for a null address; the synchronized lock on this is shared with the add and
     * remove methods.
     */
    public synchronized MtuCallback findMtuCallback(String address) {
        if (null == address) {
            return null;
        }
        EasyLog.i(TAG, "findMtuCallback=" + mtuCallbacks);
        return mtuCallbacks.get(address);
    }

    /**
     * Unlike findMtuCallback, this also treats an empty address as having no callback.
     */
    public synchronized WatchCallback findWatchCallback(String address) {
        if (TextUtils.isEmpty(address)){
            return null;
        }
        EasyLog.i(TAG, "findWatchCallback=" + watchCallbacks);
        return watchCallbacks.get(address);
    }

    /**
     * 为 true 时取消该设备的描述符写入超时任务，为 false 时发布超时任务
     * @param device 目标设备
     * @param connect true 取消超时任务，false 发布超时任务
     */
    public void onBluetoothDeviceStateChange(BluetoothDevice device,boolean connect){
        // True cancels the pending timeout for the device. False arms one, and the delay depends
        // on whether the configured call monitor reports a non-zero call state; with no config the
        // default delay is used.
        EasyLog.i(TAG,"onBluetoothDeviceStateChange device=" + device.getAddress());
        if (connect) {
            removeTimeOutTask(device);
        } else {
            BleGattConfig gattConfig = (BleGattConfig) ConfigProvider.getInstance().getConfig();
            if (Objects.nonNull(gattConfig)) {
                int controllerState = gattConfig.getCallMonitor().getCallState();
            EasyLog.i(TAG,"onBluetoothDeviceStateChange callState=" + controllerState);
                // Example: a call state of 0 gives 10 000 ms, and any other value gives 30 000 ms.
                postTimeOutTask(device, controllerState != 0 ? LONG_TIMEOUT_MS : DEFAULT_TIMEOUT_MS);
            } else {
                postTimeOutTask(device, DEFAULT_TIMEOUT_MS);
            }
        }
    }

    /**
     * Replacing an existing task cancels the old runnable first, so repeated connects leave one
     * pending timeout per address, counted from the latest call.
     */
    private void postTimeOutTask(BluetoothDevice device,long time) {
        TimeOutRunnable timeOutRunnable = new TimeOutRunnable(device);
        synchronized (timeOutTasks) {
            if (timeOutTasks.containsKey(device.getAddress())) {
                TimeOutRunnable oldTimeOutRunnable = timeOutTasks.remove(device.getAddress());
                if (Objects.nonNull(oldTimeOutRunnable)) {
                    GlobalHandler.INSTANCE.cancel(oldTimeOutRunnable);
                }
            }
            timeOutTasks.put(device.getAddress(), timeOutRunnable);
        }
        EasyLog.i(TAG,"post timeOutRunnable:" + timeOutRunnable + ",timeout:" + time);
        // Posted outside the lock; the map already holds this runnable, so a removeTimeOutTask
        // that runs right after it still finds and cancels it.
        GlobalHandler.INSTANCE.postDelayed(timeOutRunnable,time);
    }


    /**
     * Removing and cancelling happen under the same lock as posting, so a concurrent post and
     * remove for one address cannot leave two runnables behind.
     */
    private void removeTimeOutTask(BluetoothDevice device) {
        EasyLog.i(TAG,"removeTimeOutTask");
        synchronized (timeOutTasks) {
            TimeOutRunnable timeOutRunnable = timeOutTasks.remove(device.getAddress());
            if (Objects.nonNull(timeOutRunnable)) {
                EasyLog.i(TAG, "remove timeOutRunnable:" + timeOutRunnable);
                GlobalHandler.INSTANCE.cancel(timeOutRunnable);
            }
        }
    }

    /**
     * 尝试发送通知，如果已经发送了，则内部不会重复发送
     */
    private void tryNotifyChanged() {
        // Starts at most one notification at a time, chosen by the compareAndSet on notifying.
        // Every failure path clears the flag and calls itself again to try the next item. Success
        // leaves the flag set until the sent callback clears it.
        EasyLog.i(TAG, "tryNotifyChanged, queue size=" + notifyQueue.size());
        // An empty queue posts a StopGattServerEvent. This also happens each time the last queued
        // notification finishes, because the sent callback calls back in here.
        if (notifyQueue.isEmpty()) {
            EasyLog.i(TAG,"queue is empty and post StopGattServerEvent.");
            EventBus.getDefault().post(new StopGattServerEvent());
            return;
        }
        // A caller that loses the race only logs; the winner's sent callback will pick up the
        // newly queued item.
        if (notifying.compareAndSet(false, true)) {
            EasyLog.i(TAG, "ready to notify ble data, queue size=" + notifyQueue.size());
            // The queue can be emptied between the first check and the flag swap (for example by
            // onBluetoothOff). Releasing the flag and recursing then ends in the empty-queue
            // branch.
            if (notifyQueue.isEmpty()) {
                EasyLog.i(TAG, "after compareAndSet, queue is empty.");
                notifying.set(false);
                tryNotifyChanged();
                return;
            }
            BleNotifyData notifyData;
            // Polling under the lock on this keeps it from interleaving with onBluetoothOff's
            // clear.
            synchronized (this) {
                notifyData = notifyQueue.poll();
                if (Objects.isNull(notifyData)) {
                    notifying.set(false);
                    return;
                }
            }
            BluetoothDevice device = notifyData.device;
            final UUID sud = notifyData.serviceUuid;
            final UUID notifyUuid = notifyData.characteristicUuid;
            final byte[] notifyContent = notifyData.value;
            c emitter = notifyData.emitter;

            // A disconnected target has already had its emitter failed and the flag cleared inside
            // checkConnected, so recursion moves straight on to the next item.
            if (!checkConnected(device, emitter)) {
                tryNotifyChanged();
                return;
            }
            EasyLog.i(TAG, "tryNotifyChanged emitter =" + emitter);
            EasyLog.i(TAG, "mServer=" + gattServer + ", mCallback=" + gattServerCallback);
            if (Objects.nonNull(gattServer)) {
                // The service must already be registered on the running server; a missing service
                // or characteristic fails only this item.
                BluetoothGattService service = gattServer.getService(sud);
                if (service == null) {
                    EasyLog.e(TAG, "notifyChanged: Unable to find service: " + sud);
                    if (!emitter.isDisposed())
                    emitter.onError(new RuntimeException("do not find service:" + sud));
                    notifying.set(false);
                    tryNotifyChanged();
                    return;
                }

                final BluetoothGattCharacteristic characteristic =
                        service.getCharacteristic(notifyUuid);
                if (Objects.nonNull(gattServerCallback) && Objects.nonNull(characteristic)) {
                    // Both callback fields are replaced for each notification, so they always
                    // refer to the item currently being sent.
                    gattServerCallback.setNotificationEmitter(emitter);
                    gattServerCallback.setSentCallback(new NotificationSentCallback() {

                        @Override
                        public void onSentCompleted(BluetoothDevice device, int status) {
                            // Hops back onto callbackExecutor. The next notification therefore
                            // starts only after the current notifyLargeData task has returned, and
                            // never on the platform callback thread.
                            callbackExecutor.execute(() -> {
                                onNotificationSentCompleted(device, status, characteristic);
                            });
                        }

                        private void onNotificationSentCompleted(BluetoothDevice device, int status,
                                                                 BluetoothGattCharacteristic characteristic) {
                            EasyLog.i(TAG, "onNotificationSentCompleted, device=" + device + ", status=" +
                                    status +",uuid:" + characteristic.getUuid().toString());
                            EasyLog.i(TAG, "oldVal=" + notifying.getAndSet(false) +
                                    ", newVal=" + notifying.get());
                            tryNotifyChanged();
                        }
                    });

                    // An empty payload, a missing server or a 5000 ms packet timeout all end here:
                    // the emitter gets an error unless it is disposed, and the queue moves on.
                    try {
                        notifyLargeData(device, characteristic, notifyContent);
                    } catch (Exception e) {
                        EasyLog.e(TAG,"notifyCharacteristicChanged error:" + e.toString());
                        if (!emitter.isDisposed())
                        emitter.onError(new RuntimeException("notify change error"));
                        notifying.set(false);
                        tryNotifyChanged();
                    }
                } else {
                    EasyLog.e(TAG, "notifyChanged: Unable to find characteristic: " + notifyUuid);
                    if (!emitter.isDisposed())
                    emitter.onError(new RuntimeException("do not find characteristic:" + notifyUuid));
                    notifying.set(false);
                    tryNotifyChanged();
                }
            } else {
                EasyLog.e(TAG, "notifyChanged: Gatt server has not started yet.");
                if (!emitter.isDisposed())
                emitter.onError(new RuntimeException("gatt server not open yet"));
                notifying.set(false);
                tryNotifyChanged();
            }
        } else {
            EasyLog.i(TAG, "server ble channel is busy.");
        }
    }

    /**
     * Posted to GlobalHandler when a device connects and cancelled when the watch subscribes. When
     * it runs, it tries to apply a fixed BLE parameter to the device, rationed by a daily counter.
     */
    private class TimeOutRunnable implements Runnable{

        private BluetoothDevice device;

        public TimeOutRunnable(BluetoothDevice device) {
            this.device = device;
        }

        public BluetoothDevice getDevice() {
            return device;
        }

        /**
         * 描述符写入超时：按天记录剩余次数，次数未用完时下发参数
         */
        @Override
        public void run() {
            // The date string is the key, so the first timeout on a new day finds no entry and
            // resets the allowance.
            String date = LocalDate.now().toString();
            // First timeout of the day: the map is cleared and the parameter applied once. The
            // allowance left is 4 after a success and 5 after a failure, so at most five
            // successful applications happen per day.
            if (!descriptorWriteTimeOutCounts.containsKey(date)) {
                descriptorWriteTimeOutCounts.clear();
                boolean result = BleParamUtils.applyParam(device, BleParamUtils.PARAM_KEY + "=" + 20);
                EasyLog.i(TAG, "ble descriptorWrite time out: disResult=" + result + ", device=" + device.getAddress());
                if(result){
                    descriptorWriteTimeOutCounts.put(date, 4);
                } else {
                    descriptorWriteTimeOutCounts.put(date, 5);
                }
            } else {
                // Later timeouts apply the parameter only while the count is above 0, and only a
                // success lowers it. Example: 4, 3, 2, 1, 0 over four successes, after which it
                // only logs.
                int current_value = descriptorWriteTimeOutCounts.get(date);
                if (current_value > 0) {
                    boolean result = BleParamUtils.applyParam(device, BleParamUtils.PARAM_KEY + "=" + 20);
                    if (result) {
                        current_value--;
                        descriptorWriteTimeOutCounts.put(date, current_value);
                    }
                    EasyLog.i(TAG, "ble descriptorWrite time out: disResult=" + result + ", localDateValue=" + current_value);
                } else {
                    EasyLog.i(TAG, "today ble descriptorWrite time out: too max num do  nothing");
                }
            }
        }
    }

    /**
     * Later additions for the same address replace the earlier callback; notifyIosMtu registers
     * one here after opening its client connection.
     */
    public synchronized void addMtuCallback(String address, MtuCallback mtuCallback) {
        mtuCallbacks.put(address, mtuCallback);
    }

    public synchronized void addWatchCallback(String address, WatchCallback watchCallback) {
        watchCallbacks.put(address, watchCallback);
    }

    public synchronized void removeMtuCallback(String address) {
        EasyLog.i(TAG, "removeMtuCallback=" + mtuCallbacks);
        if (null == address) {
            return;
        }
        mtuCallbacks.remove(address);
    }

    public synchronized void removeWatchCallback(String address) {
        EasyLog.i(TAG, "removeWatchCallback=" + watchCallbacks);
        if (TextUtils.isEmpty(address)) {
            return;
        }
        watchCallbacks.remove(address);
    }

    /**
     * Looks up the three-argument openGattServer overload, which takes a transport, by reflection
     * and calls it on systemBluetoothManager. If the lookup or the call throws, it falls back to
     * the public two-argument form, which takes no transport and uses appContext.
     */
    public BluetoothGattServer openGattServer(BluetoothManager manager, Context context, BluetoothGattServerCallback callback, int transport) {
        try {
            Method method = manager.getClass().getMethod("openGattServer", Context.class, BluetoothGattServerCallback.class, int.class);
            method.setAccessible(true);
            return (BluetoothGattServer) method.invoke(systemBluetoothManager, context, callback, transport);
        } catch (Exception e) {
            EasyLog.e(TAG, "openGattServer error and retry:" + e);
            return manager.openGattServer(appContext, callback);
        }
    }

    /**
     * 判断服务是否存在
     *
     * @param serviceUuid 服务UUID
     */
    @Override
    public boolean isServiceAdded(UUID serviceUuid) {
        // An unstarted server always answers false. Otherwise the service counts as added when the
        // server already lists it, or when addService accepted it and onServiceAdded has not yet
        // removed it from addedServices.
        if (Objects.isNull(gattServer) || Objects.isNull(gattServerCallback)) {
            return false;
        } else if (Objects.isNull(gattServer.getService(serviceUuid))) {
            if (addedServices.containsKey(serviceUuid)) {
                EasyLog.i(TAG, "this server was not add over ");
                return true;
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * 判断 GattServer 是否正常启动.
     */
    @Override
    public boolean isStarted() {
        // Both fields are set together by startServer and cleared together by stop, so this is
        // true only between those two calls.
        return Objects.nonNull(gattServer) && Objects.nonNull(gattServerCallback);
    }

    @Override
    public boolean isIdle() {
        // Idle means nothing is queued and no notification is in flight; the flag stays set from
        // dequeue until the sent callback or a failure path clears it.
        return (Objects.isNull(notifyQueue) || notifyQueue.isEmpty()) && !notifying.get();
    }

    @Override
    public void onBluetoothOff() {
        // Drops every queued notification and releases the busy flag under the same lock that
        // tryNotifyChanged polls with. This method makes no call to the emitters of the dropped
        // items.
        synchronized (this) {
            notifyQueue.clear();
            notifying.set(false);
            EasyLog.i(TAG, "onBluetoothOff: notify queue cleared");
        }
    }

    /**
     * The callback must exist before the server is opened, since openGattServer registers it, and
     * it must receive the server afterwards because its replies use its own gattServer field. A
     * null server throws, but the fields already written keep their values.
     */
    @Override
    public void startServer() {
        try {
            // A fresh callback on each start discards any read or write consumer set before, so
            // listenReadRequest and listenWriteRequest must follow startServer.
            gattServerCallback = new RxGattServerCallback();
            gattServer = openGattServer(systemBluetoothManager, appContext, gattServerCallback, BluetoothDevice.TRANSPORT_LE);
            EasyLog.i(TAG, "start gatt server, bt name:" + systemBluetoothManager.getAdapter().getName() + " mCallback:" + gattServerCallback);
            if (Objects.nonNull(gattServer) && Objects.nonNull(gattServerCallback)) {
                // 将服务器对象传递给callback使用
                gattServerCallback.setGattServer(gattServer);
            } else {
                EasyLog.e(TAG, "openGattServer inner error.");
                throw new RuntimeException("Fail to get GATT Server connection");
            }
        } catch (Exception e) {
            EasyLog.e(TAG, "openGattServer error:", e);
            throw e;
        }
    }

    /**
     * Closes the platform server and clears both fields. Afterwards isStarted is false, the listen
     * methods ignore new consumers and addService throws. Exceptions from close are only logged.
     */
    @Override
    public void stop() {
        try {
            EasyLog.i(TAG, "stopServer..");
            if (Objects.nonNull(gattServer)) {
                gattServer.close();
            } else {
                EasyLog.w(TAG, "stopServer: Stop a non exist server.");
            }
            gattServerCallback = null;
            gattServer = null;
        } catch (Exception e) {
            EasyLog.e(TAG, "stopServer: " + e.toString());
        }
    }

    /**
     * Ignored with only a log line when the server is not started, so calling it before
     * startServer has no lasting effect.
     */
    @Override
    public void listenWriteRequest(
            b<Bundle, Throwable> consumer) {
        if (Objects.isNull(gattServer) || Objects.isNull(gattServerCallback)) {
            EasyLog.e(TAG, "listenWriteRequest: Gatt server has not started yet.");
            return;
        }
        gattServerCallback.setWriteConsumer(consumer);
    }

    /**
     * Same rule as listenWriteRequest; the consumer receives READ requests only for
     * characteristics other than READ_CHARACTERISTIC_UUID.
     */
    @Override
    public void listenReadRequest(
            b<Bundle, Throwable> consumer) {
        if (Objects.isNull(gattServer) || Objects.isNull(gattServerCallback)) {
            EasyLog.e(TAG, "listenReadRequest: Gatt server has not started yet.");
            return;
        }
        gattServerCallback.setReadConsumer(consumer);
    }

    /**
     * Sends the device's current MTU as a JSON message on the message characteristic. When no
     * MtuCallback exists for the address, it first opens a client GATT connection with a new one.
     * An MTU of 0 sends nothing: the returned lambda reports the rejectZeroMtu error, and an
     * existing callback is marked as having a notify pending.
     */
    @Override
    public a notifyIosMtu(UUID notifyUUID, BluetoothDevice device) {
        int mtu = getMtu(device);
        String address = device.getAddress();
        EasyLog.i(TAG,"notifyIosMtu:" + mtu + ", device:" + AddressUtils.mask(address));
        MtuCallback mtuCallback = findMtuCallback(address);
        // Whether a client GATT connection still has to be opened is decided once here, from
        // whether a callback is registered for this address.
        boolean isNeedConnectGatt = mtuCallback == null;
        if(mtu == 0) {
            if(isNeedConnectGatt) {
                MtuCallback callback = new MtuCallback(address, true, this);
                boolean isDualTransport = BleDeviceUtils.isDualMode(device);
                // Dual-mode devices are connected over LE, all others over BR/EDR.
                int transport = isDualTransport
                        ? BluetoothDevice.TRANSPORT_LE : BluetoothDevice.TRANSPORT_BREDR;
                BluetoothGatt bluetoothGatt = device.connectGatt(App.getInstance(), false, callback, transport);
                callback.bindGatt(3, device.getAddress(), bluetoothGatt)
                        .start(3, device.getAddress());
                addMtuCallback(address, callback);
            } else {
                // This compares references, so only the MSG_CHARACTERISTIC_UUID constant itself
                // marks the pending notify; the callers in this file pass that constant.
                if (notifyUUID == BleGattConfig.MSG_CHARACTERISTIC_UUID) {
                    mtuCallback.setPendingNotify(true);
                }
                EasyLog.e(TAG,"wait for mtu response");
            }
            // The MTU-0 path returns here, so neither the JSON message nor notifyChanged is
            // reached until a later call sees a non-zero MTU.
            return a.E(emitter -> {
                rejectZeroMtu(emitter);
            });
        } else if (isNeedConnectGatt) {
            // With a known MTU but no callback, the client connection is opened as above and
            // sending still goes ahead in the same call.
            MtuCallback callback = new MtuCallback(address, true, this);
            boolean isDualTransport = BleDeviceUtils.isDualMode(device);
            int transport =
                    isDualTransport ? BluetoothDevice.TRANSPORT_LE : BluetoothDevice.TRANSPORT_BREDR;
            BluetoothGatt bluetoothGatt = device.connectGatt(
                    App.getInstance(), false, callback, transport);
            callback.bindGatt(3, device.getAddress(), bluetoothGatt)
                    .start(3, device.getAddress());
            addMtuCallback(address, callback);
        }

        String mtuMsg = "";
        try {
            // Example: an MTU of 247 produces {"mtu":247}; if building the JSON throws, the empty
            // string is sent instead.
            mtuMsg = new JSONObject().put("mtu",  mtu).toString();
        } catch (Exception e) {
            EasyLog.e(TAG,"notifyMtuMsg failed.");
        }
        EasyLog.i(TAG,"notifyMtuMsg: " + mtuMsg);
        UUID serverUUID= BleGattConfig.SERVICE_UUID;
        String flag = GattConfig.getFixedIosServerFlag(TAG);
        EasyLog.i(TAG, "isSupportFixedIosServer ios service,flag:" + flag);
        // The iOS service UUID is chosen whenever the flag is "1" or "0", the same flags for which
        // buildIosGattService builds that service; otherwise the main service UUID is used.
        if (TextUtils.equals("1",flag)||TextUtils.equals("0",flag)) {
            serverUUID = BleGattConfig.IOS_SERVICE_UUID;
        }
        return notifyChanged(device, serverUUID, BleGattConfig.MSG_CHARACTERISTIC_UUID, mtuMsg.getBytes());
    }

    /**
     * Only wraps the enqueue in a lambda for the emitter. The lambda hands the work to
     * callbackExecutor, so the emitter is signalled later from the send pipeline.
     */
    @Override
    public a notifyChanged(BluetoothDevice device, UUID sud, UUID notifyUuid, byte[] notifyContent) {
        EasyLog.i(TAG, "notifyChanged enter, device:" + device + ", conetnet len:" +
                (notifyContent == null ? 0 : notifyContent.length));
        return a.E(emitter -> {
            enqueueNotifyAsync(device, sud, notifyUuid, notifyContent, emitter);
        });
    }

    /**
     * Same wrapping for a reply to a read or write request, using the request id the consumer
     * received in its Bundle.
     */
    @Override
    public a sendResponseAsync(final BluetoothDevice device, final int requestId, final byte[] bytes) {
        return a.E(emitter -> {
            sendResponseAsync(device, requestId, bytes, emitter);
        });
    }

    /**
     * Wraps the private disconnect so the emitter completes after the server link is cancelled and
     * the MTU and watch callbacks are told.
     */
    @Override
    public a disconnect(BluetoothDevice device) {
        return a.E(emitter -> {
            disconnect(device, emitter);
        });
    }

    /**
     * 添加连接设备的mtu，供给外部调用
     * @param device 设备
     * @param mtu mtu的值
     */
    public void putDeviceMtu(BluetoothDevice device, int mtu) {
        // Lets other code record an MTU learned elsewhere; notify packet sizing and notifyIosMtu
        // use it just like a value from onMtuChanged.
        deviceMtus.put(device, mtu);
    }

    /**
     * Throws when the server is not started. Only the main SERVICE_UUID service is tracked in
     * addedServices, and only when the platform accepts it, because onServiceAdded for that
     * service adds the iOS service next.
     */
    @Override
    public void addService(final BluetoothGattService service) {
        if (Objects.isNull(gattServer) || Objects.isNull(gattServerCallback)) {
            EasyLog.e(TAG, "addService: Gatt server has not started yet.");
            throw new RuntimeException("addService: Gatt server has not started yet.");
        }
        // The platform call runs for every service; the map update happens only if it returns true
        // and the UUID matches.
        if (gattServer.addService(service) && BleGattConfig.SERVICE_UUID.equals(service.getUuid())) {
            addedServices.put(service.getUuid(), service);
        }
        EasyLog.i(TAG,"addService finish.");
    }

    @Override
    public void setServerListener(ServerListener listener) {
        // Replaced, not added to: only the last listener receives onConnectionCancelled.
        serverListener = listener;
    }

    @Override
    public int getConnectionInterval() {
        // Returns the last value from onConnectionUpdated, or 0 after any disconnect.
        return connectionInterval;
    }

    /**
     * Collects the payloads of one incoming multi-packet write, in arrival order, and remembers
     * the total the first packet announced. The write callback compares size() + 1 with each
     * incoming index to enforce strict order.
     */
    private static class PacketBuffer {
        private final int totalPackages;
        private final Queue<byte[]> packets;

        private PacketBuffer(int totalPackages) {
            this.totalPackages = totalPackages;
            packets = new LinkedList<>();
        }

        public void add(byte[] packet) {
            packets.offer(packet);
        }

        /**
         * Concatenates the stored payloads in order and empties the queue, so a second merge has
         * nothing left to join.
         */
        public byte[] merge() {
            byte[] mergeData = null;
            while (!packets.isEmpty()) {
                mergeData = ByteUtils.concat(mergeData, packets.poll());
            }

            return mergeData;
        }

        public int size() {
            return packets.size();
        }

        /**
         * Returns the live queue, not a copy, so changes through it affect size() and merge().
         */
        public Queue<byte[]> getQueue() {
            return packets;
        }

        public int getTotalPackages() {
            return totalPackages;
        }
    }
}
