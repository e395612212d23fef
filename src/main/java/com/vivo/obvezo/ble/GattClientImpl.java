/*
 * Manages BLE GATT client links keyed by device address and wraps connect, write, notification and
 * disconnect steps in RxJava types. connect opens an LE gatt and, once the per-link
 * RxBtGattCallback delivers the gatt and callback pair, stores both in the two address maps.
 * writeCharacteristic, observeNotifications and disconnect look links up in those maps, and
 * onDisconnected drops them again. Writes are queued and drained one at a time on a single-thread
 * executor, guarded by the writing flag, and each request is sent as numbered packets of up to 500
 * content bytes. Each packet's acknowledgement is awaited before the next is sent.
 */
package com.vivo.obvezo.ble;

import com.vivo.connbase.ble.BluetoothGattApi;
import com.vivo.connbase.ble.RxBtGattCallback;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Bundle;

import app.obvezo.ConnLog;

import com.vivo.connbase.App;
import com.vivo.obvezo.util.AddressMasker;
import com.vivo.connbase.util.BytesUtils;
import com.vivo.connbase.ble.discovery.LeDiscoveryUseCaseImpl;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableEmitter;
import io.reactivex.rxjava3.core.FlowableEmitter;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.SingleOnSubscribe;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class GattClientImpl implements BluetoothGattApi, RxBtGattCallback.ConnectionListener {

    private static final String TAG = "RxGattClientImpl";

    /**
     * Callbacks of links whose connect succeeded, keyed by device address; the write path and
     * observeNotifications need an entry here to proceed.
     */
    private final Map<String, RxBtGattCallback> callbacksByAddress = Collections.synchronizedMap(new androidx.collection.ArrayMap<>());
    private final BluetoothAdapter bluetoothAdapter;
    /**
     * Open gatt objects by address; connect consults it to tear down a previous gatt for the same
     * device before opening a new one.
     */
    private final Map<String, BluetoothGatt> gattByAddress = Collections.synchronizedMap(new androidx.collection.ArrayMap<>());
    /**
     * One thread runs every enqueue and every write-completion step, so these drain steps never
     * overlap each other.
     */
    private ExecutorService executor;
    /**
     * Registration count per notification emitter, read and adjusted by observeNotifications and
     * its teardown action.
     */
    private HashMap<FlowableEmitter, Integer> subscriberCounts;
    /**
     * The emitter currently attached to each callback, so teardown only detaches an emitter that
     * is still the attached one.
     */
    private final Map<RxBtGattCallback, FlowableEmitter> changedEmitters = Collections.synchronizedMap(new HashMap<>());
    private BleCallback listener;
    /**
     * True while a request is being sent; tryWriteCharacteristic claims it with compareAndSet so
     * only one request is in flight.
     */
    private AtomicBoolean writing;
    /**
     * Pending write requests in arrival order, polled by tryWriteCharacteristic.
     */
    private Queue<WriteRequest> writeQueue;

    public GattClientImpl() {
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        executor = Executors.newSingleThreadExecutor();
        subscriberCounts = new LinkedHashMap<>();
        writing = new AtomicBoolean(false);
        writeQueue = new ConcurrentLinkedDeque<>();
    }

    /**
     * One queued write: the target gatt and characteristic UUID, the payload and the emitter to
     * finish when the write ends.
     */
    private static final class WriteRequest {
        BluetoothGatt gatt;
        UUID uuid;
        byte[] content;
        CompletableEmitter emitter;

        WriteRequest(BluetoothGatt gatt, UUID uuid, byte[] content, CompletableEmitter emitter) {
            this.gatt = gatt;
            this.uuid = uuid;
            this.content = content;
            this.emitter = emitter;
        }
    }

    @Override
    public void setCallback(BleCallback callback) {
        this.listener = callback;
    }

    @Override
    public Single<Map.Entry<BluetoothGatt, RxBtGattCallback>> connect(Context context, String deviceAddress) {
        return Single.create((SingleOnSubscribe<Map.Entry<BluetoothGatt, RxBtGattCallback>>) emitter -> {
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(deviceAddress);
            if (device == null) {
                ConnLog.error(TAG, "connect: Can't find device: " + AddressMasker.maskMacAddress(deviceAddress));
                if (!emitter.isDisposed()) {
                    emitter.onError(new IllegalArgumentException("cannot find device:" + deviceAddress));
                }
                return;
            }
            // A fresh callback per attempt carries this Single's emitter, so the connect result is
            // delivered through it; it also reports connection changes and disconnects back to
            // this class.
            final RxBtGattCallback callback = new RxBtGattCallback();
            callback.setConnectEmitter(emitter);
            callback.setDeviceAddress(deviceAddress);
            callback.setConnectionListener(GattClientImpl.this);
            BluetoothGatt oldGatt = gattByAddress.get(deviceAddress);
            if (oldGatt != null) {
                BluetoothManager bluetoothManager = (BluetoothManager)
                        App.getInstance().getSystemService(Context.BLUETOOTH_SERVICE);
                // A previous gatt is torn down only if the system still lists the device as
                // connected or connecting over GATT; otherwise it stays in the map until
                // doOnSuccess replaces it.
                List<BluetoothDevice> deviceList = bluetoothManager.getDevicesMatchingConnectionStates(BluetoothProfile.GATT, new int[] {
                        BluetoothProfile.STATE_CONNECTED,
                        BluetoothProfile.STATE_CONNECTING
                });
                if (deviceList != null && deviceList.contains(device)) {
                    // If gatt is connected or connecting, disconnect
                    ConnLog.info(TAG, "connect: disconnect gatt.");
                    oldGatt.disconnect();
                    ConnLog.info(TAG, "connect: close gatt.");
                    oldGatt.close();
                    gattByAddress.remove(deviceAddress);
                }
            }
            // autoConnect is false, so this is a direct connect attempt over the LE transport.
            BluetoothGatt newGatt = device.connectGatt(context, false, callback, BluetoothDevice.TRANSPORT_LE);
            // A gatt that was not handed back as a connection entry is released when the
            // subscription ends, for example on timeout.
            emitter.setCancellable(() -> {
                // Comparing with the map entry skips teardown when doOnSuccess has already stored
                // this gatt as the live link.
                if (newGatt != null && gattByAddress.get(deviceAddress) != newGatt) {
                    newGatt.disconnect();
                    newGatt.close();
                }
            });
        }).timeout(15, TimeUnit.SECONDS)
                .doOnSuccess(gatt -> {
                    // The entry'Flowable gatt and callback are stored under the address so that later
                    // writes and listeners can find them.
                    gattByAddress.put(deviceAddress, gatt.getKey());
                    callbacksByAddress.put(deviceAddress, gatt.getValue());
                });
    }

    @Override
    public Completable disconnect(BluetoothGatt gatt) {
        // Only forgets the link and requests disconnection; the gatt is not closed here, and the
        // Completable completes at once, even for a null gatt, without waiting for the link to
        // drop.
        return Completable.create(emitter -> {
            if (gatt != null) {
                String address = gatt.getDevice().getAddress();
                callbacksByAddress.remove(address);
                gattByAddress.remove(address);
                gatt.disconnect();
            } else {
                ConnLog.warn(TAG, "disconnect: Gatt is null.");
            }
            emitter.onComplete();
        });
    }

    @Override
    public Single<byte[]> readCharacteristic(BluetoothGatt gatt, UUID characteristicUuid) {
        return null;
    }

    @Override
    public Completable writeCharacteristic(BluetoothGatt gatt, UUID characteristicUuid, byte[] content) {
        // Validation and enqueueing run on the executor, so the Completable finishes only when the
        // queued request is written or fails.
        return Completable.create(emitter -> {
            executor.execute(() -> {
                if (gatt == null || gatt.getDevice() == null) {
                    ConnLog.info(TAG, "writeCharacteristic gatt or getDevice is null.");
                    if (!emitter.isDisposed()) {
                        emitter.onError(new IllegalArgumentException("writeCharacteristic gatt or getDevice is null."));
                    }
                    return;
                }
                ConnLog.info(TAG, "writeCharacteristic, gatt=" + AddressMasker.maskMacAddress(gatt.getDevice().getAddress()) +
                        ", characteristicud=" + characteristicUuid + ", content size=" + content.length);
                WriteRequest writeData = new WriteRequest(gatt, characteristicUuid, content, emitter);
                // offer on the unbounded deque succeeds, then the drain is started; if another
                // request is in flight the drain returns and this one waits its turn.
                if (writeQueue.offer(writeData)) {
                    ConnLog.info(TAG, "add writeData success.");
                    tryWriteCharacteristic();
                } else {
                    ConnLog.info(TAG, "add writeData failed.");
                }
            });
        });
    }

    /**
     * Splits content into packets of at most 500 bytes, each prefixed by a two-byte header, and
     * writes them one at a time, blocking until the callback releases that packet's latch.
     * Example: 1200 bytes gives totalPkgNum = 2 + 1 = 3, sent as 500, 500 and 200 content bytes
     * with headers [3,1], [3,2], [3,3]. A packet not acknowledged within 10 seconds throws, ending
     * the request with an error.
     */
    private void writeLargeData(BluetoothGatt gatt, BluetoothGattCharacteristic targetCharacteristic, RxBtGattCallback callback, byte[] content) throws InterruptedException {
        ConnLog.info(TAG,"writeLargeData characteristic=" + targetCharacteristic.getUuid() + ", content len=" + content.length);
        int pkgSize = 500;
        // Ceiling division; empty content gives 0 packets and the loop does not run.
        int totalPkgNum = content.length / pkgSize + (content.length % pkgSize == 0 ? 0 : 1);
        ConnLog.info(TAG,"totalPkgNum=" + totalPkgNum);

        int begin = 0;
        int end = 0;
        int curPkgIdx = 0;

        while (begin < content.length) {
            // A new latch per packet is handed to the callback before writing, so this packet's
            // acknowledgement cannot be missed.
            CountDownLatch latch = new CountDownLatch(1);
            callback.setWriteLatch(latch);
            end = (begin + pkgSize);
            end = Math.min(end, content.length);
            byte[] curData = Arrays.copyOfRange(content, begin, end);
            // Header: total packet count, then 1-based packet index
            byte[] curPkgHeader = new byte[2];
            // Masking keeps the low 8 bits, so counts above 255 wrap in the header.
            curPkgHeader[0] = (byte) (totalPkgNum & 0xFF);
            curPkgHeader[1] = (byte) ((curPkgIdx + 1) & 0xFF);
            curData = BytesUtils.concat(curPkgHeader, curData);
            targetCharacteristic.setValue(curData);
            gatt.writeCharacteristic(targetCharacteristic);
            curPkgIdx++;

            ConnLog.info(TAG, "writeLargeData from " + begin + " to " + end);
            ConnLog.info(TAG, "curPkgIdx=" + curPkgIdx);

            // begin advances by the full packet size; on the last packet it reaches or passes
            // content.length, ending the loop.
            begin += pkgSize;
            ConnLog.info(TAG,"writeLargeData await....");
            boolean awaitRet = latch.await(10000, TimeUnit.MILLISECONDS);
            if (!awaitRet) {
                ConnLog.warn(TAG, "writeLargeData await timeout!");
                throw new RuntimeException("writeLargeData await timeout!");
            }
            ConnLog.info(TAG, "writeLargeData await end");
        }
    }

    /**
     * Drains the queue one request at a time. It returns at once when the queue is empty or
     * another request holds the writing flag; otherwise it takes the head request, finds its
     * characteristic and sends it. Every failure path finishes the emitter, clears the flag and
     * calls itself again so later requests still run.
     */
    private void tryWriteCharacteristic() {
        ConnLog.info(TAG, "tryWriteCharacteristic, queue size=" + writeQueue.size());
        if (writeQueue.isEmpty()) {
            ConnLog.info(TAG, "mWriteDataQueue is empty, skip writing");
            return;
        }
        if (!writing.compareAndSet(false, true)) {
            ConnLog.info(TAG, "ble channel is busy.");
            return;
        }
        ConnLog.info(TAG, "ready to write ble data, queue size=" + writeQueue.size());
        if(!writeQueue.isEmpty()) {
            WriteRequest request = writeQueue.poll();
            UUID uuid = request.uuid;
            byte[] content = request.content;
            BluetoothGatt gatt = request.gatt;
            CompletableEmitter emitter = request.emitter;
            ConnLog.info(TAG, "writeCharacteristic: " + uuid + ", content len=" + content.length);
            BluetoothGattCharacteristic targetCharacteristic = null;
            // Services are searched in gatt order; if several share the UUID, the first match
            // wins.
            for (BluetoothGattService service : gatt.getServices()) {
                ConnLog.info(TAG, "tryWriteCharacteristic, service:" + service.getUuid());
                targetCharacteristic = service.getCharacteristic(uuid);
                if (targetCharacteristic != null) {
                    ConnLog.info(TAG, "found targetCharacteristic uuid:" +
                            targetCharacteristic.getUuid() + " InstanceId：" + targetCharacteristic.getInstanceId());
                    break;
                }
            }

            if (targetCharacteristic == null) {
                ConnLog.error(TAG, "writeCharacteristic: Unable to find characteristic: " + uuid);
                if (!emitter.isDisposed()) {
                    emitter.onError(new RuntimeException("do not find service:" + uuid));
                }
                writing.set(false);
                tryWriteCharacteristic();
                return;
            }
            ConnLog.info(TAG, "targetCharacteristic is not null.");

            // The callback comes from the map filled by connect, so a link that was dropped or
            // never connected through this class fails here.
            final RxBtGattCallback callback = callbacksByAddress.get(gatt.getDevice().getAddress());
            if (callback == null) {
                ConnLog.error(TAG, "writeCharacteristic: Gatt callback not exist.");
                if (!emitter.isDisposed()) {
                    emitter.onError(new RuntimeException("writeCharacteristic: Gatt callback not exist."));
                }
                writing.set(false);
                tryWriteCharacteristic();
                return;
            }

            // The emitter and a completion hook go to the link's callback; the hook runs on the
            // executor, clears the writing flag and drains the next request.
            callback.setWriteEmitter(emitter);
            callback.setWriteCallback((g, c, status) ->  executor.execute(() -> {
                ConnLog.info(TAG, "onWriteCompleted, status=" + status);
                ConnLog.info(TAG, "oldVal=" + writing.getAndSet(false) + ", newVal=" + writing.get());
                tryWriteCharacteristic();
            }));

            // A reference comparison whose result is only logged.
            boolean characteristicUuid = LeDiscoveryUseCaseImpl.CLIENT_PAYLOAD_UUID == uuid;
            ConnLog.info(TAG, "characteristicUuid==LeDiscoveryUseCaseImpl.mC2SDataTransferUuid:" + characteristicUuid);
            try {
                writeLargeData(gatt, targetCharacteristic, callback, content);
                // After a non-empty write the flag stays set here, and the write callback clears
                // it. Empty content sends nothing, so it completes here and the flag is cleared below.
                if (content.length > 0) {
                    return;
                }
                if (!emitter.isDisposed()) {
                    emitter.onComplete();
                }
            } catch (Exception e) {
                ConnLog.error(TAG, "writeLargeData error:" + e.toString());
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
            }
        } else {
            ConnLog.info(TAG, "after compareAndSet, queue is empty.");
        }

        // Reached after an empty write, an error, or an empty queue after the flag was claimed;
        // the flag is released and the drain retried.
        writing.set(false);
        tryWriteCharacteristic();
    }

    @Override
    public Completable enableNotification(BluetoothGatt gatt, UUID characteristicUuid) {
        return Completable.create(emitter -> {
            BluetoothGattCharacteristic characteristic = null;
            // Only local notification delivery is switched on for the first matching
            // characteristic; no descriptor is written, and completion does not wait for the
            // device.
            for (BluetoothGattService service : gatt.getServices()) {
                ConnLog.info(TAG, "subscribeCharacteristic, service UD:" + service.getUuid());
                characteristic = service.getCharacteristic(characteristicUuid);
                if (characteristic != null) {
                    ConnLog.info(TAG, "found targetCharacteristic:" + characteristic.getUuid());
                    break;
                }
            }

            if (characteristic != null) {
                gatt.setCharacteristicNotification(characteristic, true);
                emitter.onComplete();
            } else {
                ConnLog.error(TAG, "subscribeCharacteristic: Unable to find characteristic: " + characteristicUuid);
                if (!emitter.isDisposed()) {
                    emitter.onError(new RuntimeException("do not find service:" + characteristicUuid));
                }
            }
        });
    }

    @Override
    public void onConnectionUpdated() {
        // Forwards connection changes reported by a link's callback to the registered listener, if
        // any.
        if (listener != null) {
            listener.onNotify();
        }
    }

    @Override
    public Flowable<Bundle> observeNotifications(BluetoothGatt gatt) {
        // Attaches the emitter to the link's callback so the callback can push Bundles into it; a
        // later subscription for the same link replaces the attached emitter. Items are buffered
        // without bound for a slow subscriber.
        return Flowable.create(emitter -> {
            // A new emitter starts at 0; the count only grows if the same emitter is seen again.
            subscriberCounts.put(emitter, subscriberCounts.get(emitter) == null ? 0 :
                    subscriberCounts.get(emitter) + 1);

            final RxBtGattCallback callback = callbacksByAddress.get(gatt.getDevice().getAddress());
            if (callback == null) {
                ConnLog.error(TAG, "listenCharacteristicChanged: Can't find callback.");
                subscriberCounts.remove(emitter);
                // No stored callback means connect has not succeeded for this address or the link
                // was dropped.
                emitter.onError(new IllegalArgumentException("listenCharacteristicChanged: Can't find callback."));
            } else {
                emitter.setDisposable(Disposable.fromAction(() -> {
                    // Example: an emitter registered once holds 0, so teardown computes -1. That
                    // detaches it from the callback, if it is still the current one, and removes its count.
                    int subscriberNum = subscriberCounts.get(emitter) - 1;
                    if (subscriberNum <= 0) {
                        if (changedEmitters.get(callback) == emitter) {
                            changedEmitters.remove(callback);
                            callback.setChangedEmitter(null);
                        }
                        subscriberNum = 0;
                    }
                    if (subscriberNum == 0) {
                        subscriberCounts.remove(emitter);
                    } else {
                        subscriberCounts.put(emitter, subscriberNum);
                    }
                }));
                // Replaces any emitter previously attached to this callback.
                changedEmitters.put(callback, emitter);
                callback.setChangedEmitter(emitter);
            }
        }, BackpressureStrategy.BUFFER);
    }

    @Override
    public void onDisconnected(String deviceAddr) {
        // Called by a link's callback on disconnect: both address maps are cleared so later writes
        // and subscriptions fail fast, then the listener is told. The gatt is not closed here.
        ConnLog.error(TAG, "onDisconnected:" + AddressMasker.maskMacAddress(deviceAddr));
        gattByAddress.remove(deviceAddr);
        callbacksByAddress.remove(deviceAddr);
        if (listener != null) {
            listener.onDeviceDisconnected(deviceAddr);
        }
    }
}
