/*
 * Runs a Bluetooth GATT server that exchanges messages larger than one packet with clients, using
 * a two-byte header (total count, 1-based index) on every packet in both directions. reset() opens
 * the server and a fresh GattServerCallback, and must run before addService, observeNotifications,
 * setResultCallback and sendData, which otherwise fail or do nothing. Outgoing data enters through
 * writeCharacteristic, which queues it on a single-thread executor. tryNotifyChanged sends one
 * queued item at a time under the sending flag, and notifyLargeData waits on a latch for each
 * packet. onNotificationSent releases that latch, counts down the remaining packets, and after the
 * last one completes the item and schedules the next. Incoming writes are reassembled per device
 * and handed to the write consumer.
 */
package com.vivo.obvezo.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Bundle;

import app.obvezo.ConnLog;

import com.vivo.connbase.event.MarkerEvent;
import com.vivo.connbase.util.BytesUtils;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableEmitter;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableEmitter;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.BiConsumer;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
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

/**
 * Bluetooth GATT server implementation.
 * 负责蓝牙数据的接收和发送
 */
public class GattServerConnector implements RxGattService {

  private final static String TAG = "RxGattServerImpl";

  private final BluetoothManager bluetoothManager;
  private final Context context;

  /**
   * Payload bytes per outgoing packet; with the two-byte header, each notification carries at most
   * 502 bytes.
   */
  private final static int MAX_IND_SIZE = 500;
  /**
   * Milliseconds notifyLargeData waits for onNotificationSent on each packet before giving up with
   * an exception.
   */
  private final static int LATCH_WAIT_TIME = 10000;
  /**
   * 分包尚未接收完成时返回的响应状态码
   */
  private final static int GATT_RECEIVED_SLIDE = 100;
  /**
   * Claimed by compareAndSet in tryNotifyChanged while one queued item is being sent. It is
   * released on the failure paths, or by the completion callback after the last packet.
   */
  private AtomicBoolean sending = new AtomicBoolean(false);
  private Queue<BleNotifyData> pending = new ConcurrentLinkedDeque<>();
  /**
   * One thread runs both the enqueue in writeCharacteristic and the restart after completion. Its
   * tasks never overlap, and the restart queued by the final onNotificationSent only runs after
   * notifyLargeData has returned on this thread.
   */
  private ExecutorService executor = Executors.newSingleThreadExecutor();
  /**
   * Starts with count zero. notifyLargeData swaps in a count-1 latch before each packet, and
   * onNotificationSent counts it down.
   */
  private CountDownLatch latch = new CountDownLatch(0);
  /**
   * Packets still awaiting onNotificationSent, keyed by device. Set to the total before the first
   * send, decremented per callback and removed at zero.
   */
  private ConcurrentHashMap<BluetoothDevice, Integer> packetCounts = new ConcurrentHashMap<>();

  private BluetoothGattServer server;
  private GattServerCallback callback;
  private BleGattCompat characteristicCallback;

  public GattServerConnector(Context context) {
    if (context == null) {
      throw new NullPointerException("Bluetooth initializer: Context can't be null.");
    }
    this.context = context.getApplicationContext();
    bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
  }

  @Override
  public void reset() {
    try {
      // A new GattServerCallback is built on every reset, so any read emitter or write consumer
      // set earlier is not carried over; setResultCallback must be called again after a reset.
      server = bluetoothManager.openGattServer(context, callback = new GattServerCallback());
      ConnLog.info(TAG, "start gatt server, bt name:" + bluetoothManager.getAdapter().getName());
      if (server == null || callback == null) {
        ConnLog.error(TAG, "openGattServer inner error.");
        throw new RuntimeException("Fail to get GATT Server connection");
      }
      // The callback needs its own server reference to answer write requests and cancel
      // connections.
      callback.setServer(server);
    } catch (Exception e) {
      ConnLog.error(TAG, "openGattServer error:", e);
      // Rethrown so the caller sees the failure; server may then hold null.
      throw e;
    }
  }

  @Override
  public void release() {
    try {
      ConnLog.info(TAG, "stopServer..");
      if (server != null) {
        // The server field is kept, but callback becomes null. Every method that checks both
        // fields then treats the server as not started; connect checks only server.
        server.close();
      } else {
        ConnLog.warn(TAG, "stopServer: Stop a non exist server.");
      }
      callback = null;
    } catch (Exception e) {
      ConnLog.error(TAG, "stopServer: " + e.toString());
    }
  }

  /**
   * 设置连接失败或断开时的回调
   */
  @Override
  public void setCharacteristicCallback(BleGattCompat callback) {
    characteristicCallback = callback;
  }

  /**
   * 通知相关uuid的蓝牙数据发生改变，触发正在侦听变化的客户端。
   * 数据按MAX_IND_SIZE分包发送，每包前加总包数和包序号。
   */
  private void notifyLargeData(BluetoothDevice device, BluetoothGattCharacteristic characteristic, byte[] notifyContent) throws InterruptedException {
    if (notifyContent == null || notifyContent.length == 0) {
      throw new IllegalArgumentException("notifyContent is empty");
    }
    ConnLog.info(TAG, "notifyLargeData notifyContent.len=" + notifyContent.length);
    // Ceiling division. Example: 1200 bytes gives 2 + 1 = 3 packets of 500, 500 and 200 bytes;
    // 1000 bytes gives exactly 2.
    int totalPkgNum = notifyContent.length / MAX_IND_SIZE + ((notifyContent.length % MAX_IND_SIZE == 0) ? 0 : 1);
    ConnLog.info(TAG, "totalPkgNum=" + totalPkgNum);
    int pkgIdx = 0;
    int startIdx = 0;
    int endIdx = 0;
    // Stored before the first send so every onNotificationSent for this message can count down
    // from the total.
    packetCounts.put(device, totalPkgNum);
    while (startIdx < notifyContent.length) {
      // A fresh latch is only needed once the previous one has been counted down; otherwise the
      // still-open latch is reused.
      if (latch.getCount() == 0) {
        latch = new CountDownLatch(1);
      }
      endIdx = startIdx + MAX_IND_SIZE;
      endIdx = Math.min(endIdx, notifyContent.length);
      byte[] cutBytes = Arrays.copyOfRange(notifyContent, startIdx, endIdx);
      // Count and index are stored as single bytes, so only their low 8 bits are sent; the index
      // starts at 1.
      byte[] packageInfo = {(byte) totalPkgNum, (byte) (++pkgIdx)};
      byte[] sendingBytes = BytesUtils.concat(packageInfo, cutBytes);
      characteristic.setValue(sendingBytes);
      // Passing true asks for an indication, so onNotificationSent follows the client's
      // confirmation of the packet.
      server.notifyCharacteristicChanged(device, characteristic, true);
      ConnLog.info(TAG, "send pkgIdx=" + pkgIdx + ", send bytes len=" + sendingBytes.length);
      startIdx = endIdx;
      ConnLog.info(TAG, "notify latch await...");
      // Blocks the executor thread until this packet's onNotificationSent or the timeout. A
      // timeout throws, and tryNotifyChanged turns that into an error on the item's emitter.
      if (latch.await(LATCH_WAIT_TIME, TimeUnit.MILLISECONDS)) {
        ConnLog.info(TAG, "notify latch await end");
      } else {
        ConnLog.warn(TAG, "notify latch await timeout");
        throw new RuntimeException("notify latch await timeout");
      }
    }
  }

  private void tryNotifyChanged() {
    ConnLog.info(TAG, "tryNotifyChanged, queue size=" + pending.size());
    // An empty queue posts a MarkerEvent on the default EventBus. Every finished or failed item
    // calls back in here, so the event fires once the queue drains.
    if (pending.isEmpty()) {
      ConnLog.info(TAG, "queue is empty and post StopGattServerEvent.");
      EventBus.getDefault().post(new MarkerEvent());
      return;
    }
    // Only the caller that flips false to true sends. A losing caller leaves its item queued, and
    // the active sender picks it up when it re-enters after finishing.
    if (sending.compareAndSet(false, true)) {
      ConnLog.info(TAG, "ready to notify ble data, queue size=" + pending.size());
      // The queue can be drained between the first check and claiming the flag. Releasing the flag
      // and recursing then reaches the empty-queue branch and posts the event.
      if (pending.isEmpty()) {
        ConnLog.info(TAG, "after compareAndSet, queue is empty.");
        sending.set(false);
        tryNotifyChanged();
        return;
      }
      BleNotifyData bleNotifyData = pending.poll();
      BluetoothDevice device = bleNotifyData.device;
      UUID notifyServiceUUID = bleNotifyData.serviceUuid;
      UUID notifyUUID = bleNotifyData.characteristicUuid;
      byte[] notifyContent = bleNotifyData.value;
      CompletableEmitter emitter = bleNotifyData.emitter;
      ConnLog.info(TAG, "tryNotifyChanged emitter =" + emitter);
      ConnLog.info(TAG, "mServer=" + server + ", mCallback=" + callback);
      // This branch falls through to the shared tail, which releases the flag and recurses, so
      // every queued item receives the same error until the queue is empty.
      if (server == null || callback == null) {
        ConnLog.error(TAG, "notifyChanged: Gatt server has not started yet.");
        if (!emitter.isDisposed()) {
          emitter.onError(new RuntimeException("gatt server not open yet"));
        }
      } else {
        BluetoothGattService service = server.getService(notifyServiceUUID);
        if (service == null) {
          ConnLog.error(TAG, "notifyChanged: Unable to find service: " + notifyServiceUUID);
          if (!emitter.isDisposed()) {
            emitter.onError(new RuntimeException("do not find service:" + notifyServiceUUID));
          }
          sending.set(false);
          tryNotifyChanged();
          return;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(notifyUUID);
        if (characteristic != null) {
          // The emitter and completion callback are installed before sending, so the final
          // packet's onNotificationSent completes this item's Completable.
          callback.setNotificationSentEmitter(emitter);
          callback.setNotificationCallback(new NotificationSentCallback() {
            @Override
            public void onNotificationSentCompleted(BluetoothDevice notificationDevice, int status) {
              // The completion arrives on the Bluetooth callback thread; handing it to the
              // executor makes the flag reset and the next poll wait until notifyLargeData has
              // returned.
              executor.execute(() -> {
                ConnLog.info(TAG, "onNotificationSentCompleted, device=" + notificationDevice + ", status=" + status);
                ConnLog.info(TAG, "oldVal=" + sending.getAndSet(false) + ", newVal=" + sending.get());
                tryNotifyChanged();
              });
            }
          });
          try {
            // A successful send returns with sending still claimed; only the completion callback
            // releases it.
            notifyLargeData(device, characteristic, notifyContent);
            // 发送完成后由onNotificationSentCompleted继续处理队列
            return;
          } catch (Exception e) {
            // Covers the latch timeout and an empty notifyContent. The item fails and the shared
            // tail moves on to the next one.
            ConnLog.error(TAG, "notifyCharacteristicChanged error:" + e.toString());
            if (!emitter.isDisposed()) {
              emitter.onError(new RuntimeException("notify change error"));
            }
          }
        } else {
          ConnLog.error(TAG, "notifyChanged: Unable to find characteristic: " + notifyUUID);
          if (!emitter.isDisposed()) {
            emitter.onError(new RuntimeException("do not find characteristic:" + notifyUUID));
          }
        }
      }
      // Shared tail for every failure path: release the flag and try the next queued item.
      sending.set(false);
      tryNotifyChanged();
    } else {
      ConnLog.info(TAG, "server ble channel is busy.");
    }
  }

  @Override
  public Completable connect(BluetoothDevice device) {
    return Completable.create(emitter -> {
      // Cancels the server-side connection to the device. It completes even when server or device
      // is null, in which case only a warning is logged.
      if (server != null && device != null) {
        server.cancelConnection(device);
      } else {
        ConnLog.warn(TAG, "disconnect: null objects.");
      }
      emitter.onComplete();
    });
  }

  @Override
  public Completable sendData(final BluetoothDevice device, int requestId, byte[] value) {
    return Completable.create(emitter -> {
      if (server != null && callback != null) {
        // Answers requestId with GATT_SUCCESS at offset 0. The request id comes from the bundles
        // that observeNotifications emits for read requests.
        server.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, value);
        emitter.onComplete();
      } else {
        ConnLog.error(TAG, "sendResponse: Gatt server has not started yet.");
        emitter.onError(new RuntimeException("sendResponse: Gatt server has not started yet."));
      }
    });
  }

  @Override
  public Completable writeCharacteristic(BluetoothDevice device,
      UUID serviceUUID, UUID notifyUUID, byte[] notifyContent) {
    ConnLog.info(TAG, "notifyChanged enter, device:" + device + ", conetnet len:" + (notifyContent == null ? 0 : notifyContent.length));
    // Nothing is queued until the Completable is subscribed, and each subscription queues a new
    // copy. The Completable completes after the last packet's onNotificationSent, or fails via
    // tryNotifyChanged.
    return Completable.create(emitter ->
        executor.execute(() -> {
          ConnLog.info(TAG, "notifyChanged, device=" + device + ", sud=" + serviceUUID + ", notifyUuid=" + notifyUUID + ", notifyContent len=" + (notifyContent == null ? 0 : notifyContent.length));
          // offer on an unbounded ConcurrentLinkedDeque always returns true.
          if (pending.offer(new BleNotifyData(device,
              serviceUUID, notifyUUID, notifyContent, emitter))) {
            ConnLog.info(TAG, "add BleNotifyData success emitter = " + emitter);
            tryNotifyChanged();
          } else {
            ConnLog.error(TAG, "add BleNotifyData failed.");
          }
        }));
  }

  @Override
  public Flowable<Bundle> observeNotifications() {
    return Flowable.create(emitter -> {
      if (server == null || callback == null) {
        ConnLog.error(TAG, "listenReadRequest: Gatt server has not started yet.");
        emitter.onError(new RuntimeException("listenReadRequest: Gatt server has not started yet."));
      } else {
        // The callback is captured so that disposing clears the emitter only on that instance, and
        // only if no newer subscriber has replaced it; one subscriber receives read requests at a
        // time.
        GattServerCallback current = callback;
        emitter.setDisposable(Disposable.fromAction(() -> {
          if (current.readEmitter == emitter) {
            current.setReadEmitter(null);
          }
        }));
        current.setReadEmitter(emitter);
      }
    }, BackpressureStrategy.BUFFER);
  }

  @Override
  public void addService(BluetoothGattService service) {
    if (server == null || callback == null) {
      ConnLog.error(TAG, "addService: Gatt server has not started yet.");
      throw new RuntimeException("addService: Gatt server has not started yet.");
    } else {
      // The outcome arrives asynchronously in onServiceAdded.
      server.addService(service);
    }
  }

  @Override
  public void setResultCallback(BiConsumer<Bundle, Throwable> resultCallback) {
    // Before reset or after release the consumer is only logged and dropped, not stored.
    if (server == null || callback == null) {
      ConnLog.error(TAG, "listenWriteRequest: Gatt server has not started yet.");
    } else {
      callback.setWriteConsumer(resultCallback);
    }
  }

  @Override
  public boolean isConnected() {
    // True when nothing is queued and no item is being sent; pending is never reassigned, so the
    // null check never matches.
    return (pending == null || pending.isEmpty()) && !sending.get();
  }

  @Override
  public boolean isSubscribed(UUID targetSUID) {
    // True when the open server has a service registered under this UUID; client subscriptions are
    // not consulted.
    return server != null && callback != null && server.getService(targetSUID) != null;
  }

  @Override
  public boolean isBusy() {
    // True from a successful reset until release.
    return server != null && callback != null;
  }

  /**
   * One queued outgoing message, with the emitter that reports its success or failure.
   */
  private static final class BleNotifyData {

    BluetoothDevice device;
    UUID serviceUuid;
    UUID characteristicUuid;
    byte[] value;
    CompletableEmitter emitter;

    BleNotifyData(BluetoothDevice device, UUID serviceUuid, UUID notifyUUID,
        byte[] notifyContent, CompletableEmitter emitter) {
      this.device = device;
      this.serviceUuid = serviceUuid;
      this.characteristicUuid = notifyUUID;
      this.value = notifyContent;
      this.emitter = emitter;
    }
  }

  /**
   * 蓝牙消息发送结果回调
   */
  public interface NotificationSentCallback {
    /**
     * @param device 设备信息
     */
    void onNotificationSentCompleted(BluetoothDevice device, int status);
  }

  /**
   * GATT服务器回调，用于监听底层蓝牙传输内容
   */
  private class GattServerCallback extends BluetoothGattServerCallback {

    /**
     * Emitter of the item currently being sent, replaced by tryNotifyChanged for each item.
     */
    private CompletableEmitter notificationEmitter;
    private NotificationSentCallback notificationCallback;
    private FlowableEmitter<Bundle> readEmitter;
    private BiConsumer<Bundle, Throwable> writeConsumer;
    private CompletableEmitter serviceAddedEmitter;
    /**
     * Per-device reassembly buffers for multi-packet incoming writes.
     */
    private final ConcurrentHashMap<BluetoothDevice, Queue<byte[]>> deviceChunks = new ConcurrentHashMap<>();
    private BluetoothGattServer server;

    public void setServer(BluetoothGattServer server) {
      this.server = server;
    }

    public void setNotificationCallback(NotificationSentCallback callback) {
      notificationCallback = callback;
    }

    public void setNotificationSentEmitter(CompletableEmitter emitter) {
      ConnLog.info(TAG, "setNotificationSentEmitter emitter = " + emitter);
      notificationEmitter = emitter;
    }

    public void setReadEmitter(FlowableEmitter<Bundle> emitter) {
      readEmitter = emitter;
    }

    public void setWriteConsumer(BiConsumer<Bundle, Throwable> consumer) {
      writeConsumer = consumer;
    }

    public void setServiceAddedEmitter(CompletableEmitter emitter) {
      serviceAddedEmitter = emitter;
    }

    @Override
    public void onConnectionStateChange(BluetoothDevice device, int status,
        int newState) {
      ConnLog.info(TAG, "onConnectionStateChange: " + device + ", status=" + status + ", newState=" + newState);
      // Any outcome other than a successful connection, including a normal disconnect, cancels the
      // connection and reports the device address to the characteristic callback.
      if (!(BluetoothGatt.GATT_SUCCESS == status && BluetoothGatt.STATE_CONNECTED == newState)) {
        server.cancelConnection(device);
        if (characteristicCallback == null || device == null) {
          ConnLog.error(TAG, "onConnectionStateChange some thing is null.");
        } else {
          characteristicCallback.onDeviceDisconnected(device.getAddress());
        }
      }
    }

    public void onConnectionUpdated(final BluetoothDevice device,
        final int interval, final int latency, final int timeout, int status) {
      ConnLog.info(TAG, "onConnectionUpdated server, status:" + status);
    }

    @Override
    public void onServiceAdded(int status, BluetoothGattService service) {
      ConnLog.info(TAG, "onServiceAdded: " + status + ", " + service);
      ConnLog.info(TAG, "service added, sud:" + service.getUuid());
      List<BluetoothGattCharacteristic> characteristics = service
          .getCharacteristics();
      for (BluetoothGattCharacteristic ch : characteristics) {
        ConnLog.info(TAG, "characteristic ud:" + ch.getUuid());
      }
      // Completes regardless of status.
      if (serviceAddedEmitter != null) {
        serviceAddedEmitter.onComplete();
      }
    }

    @Override
    public void onCharacteristicReadRequest(BluetoothDevice device,
        int requestId, int offset, BluetoothGattCharacteristic characteristic) {
      ConnLog.debug(TAG, "onCharacteristicReadRequest: " + device + ", requestId=" + requestId + ", offset=" + offset + ", characteristic={" + characteristic.getUuid() + ", " + Arrays.toString(characteristic.getValue()) + "}");
      // Read requests are forwarded as bundles and are not answered here.
      if (readEmitter != null) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("device", device);
        bundle.putInt("request_id", requestId);
        bundle.putString("service_uuid", characteristic.getService().getUuid().toString());
        bundle.putString("characteristic_uuid", characteristic.getUuid().toString());
        readEmitter.onNext(bundle);
      }
    }

    @Override
    public void onCharacteristicWriteRequest(BluetoothDevice device,
        int requestId, BluetoothGattCharacteristic characteristic,
        boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
      ConnLog.debug(TAG, "onCharacteristicWriteRequest: " + device + ", requestId=" + requestId + ", offset=" + offset + ", preparedWrite=" + preparedWrite + ", responseNeeded=" + responseNeeded
          + ", characteristic={" + characteristic.getUuid() + ", value length=" + (value == null ? "null" : value.length) + "}");
      // A packet needs the two-byte header plus at least one payload byte. Shorter values are
      // refused with GATT_INVALID_ATTRIBUTE_LENGTH, and the consumer receives an error.
      if (value == null || value.length <= 2) {
        ConnLog.error(TAG, "received invalid tranferData whose size is less than 3, sendResponse GATT_INVALID_ATTRIBUTE_LENGTH");
        server.sendResponse(device, requestId, BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH, offset, value);
        try {
          writeConsumer.accept(null, new Throwable("received invalid value whose size is less than 3"));
        } catch (Throwable throwable) {
          throwable.printStackTrace();
        }
        return;
      }
      Queue<byte[]> chunks = deviceChunks.computeIfAbsent(device, d -> new LinkedList<>());
      byte totalPkgIdx = value[0];
      byte curPkgIdx = value[1];
      // Index 1 starts a new message and discards any partial message left for this device.
      if (1 == curPkgIdx) {
        chunks.clear();
      }
      byte[] cutValue = Arrays.copyOfRange(value, 2, value.length);
      chunks.offer(cutValue);
      ConnLog.info(TAG, "totalPkgNum=" + totalPkgIdx + ", curPkgIdx=" + curPkgIdx);
      // & 0xFF reads the header bytes unsigned, so 0xC8 means 200, not -56. Example with a total
      // of 3: packets 1 and 2 get status GATT_RECEIVED_SLIDE, and packet 3 gets GATT_SUCCESS and
      // triggers assembly. Chunks are kept in arrival order; indexes are not checked for gaps.
      if ((curPkgIdx & 0xFF) < (totalPkgIdx & 0xFF)) {
        ConnLog.error(TAG, "before sendResponse GATT_RECEIVED_SLIDE, mServer:" + server + ", devuce:" + device + ", requestId:" + requestId + ", value:" + value);
        server.sendResponse(device, requestId, GATT_RECEIVED_SLIDE, offset, value);
        ConnLog.error(TAG, "after sendResponse GATT_RECEIVED_SLIDE");
        return;
      }
      server.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
      ConnLog.info(TAG, "received all slide and sendResponse GATT_SUCCESS");
      byte[] totalValue = null;
      // Joins the chunks in arrival order and leaves the queue empty for the next message.
      while (!chunks.isEmpty()) {
        totalValue = BytesUtils.concat(totalValue, chunks.poll());
      }
      ConnLog.info(TAG, "mConsumer is null:" + (writeConsumer == null));
      if (writeConsumer != null) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("device", device);
        bundle.putInt("request_id", requestId);
        bundle.putString("characteristic_uuid", characteristic.getUuid().toString());
        bundle.putByteArray("characteristic_value", totalValue);
        ConnLog.info(TAG, "call mConsumer.onNext");
        try {
          writeConsumer.accept(bundle, null);
        } catch (Throwable throwable) {
          throwable.printStackTrace();
        }
      }
    }

    @Override
    public void onExecuteWrite(BluetoothDevice device, int requestId,
        final boolean execute) {
    }

    @Override
    public void onNotificationSent(BluetoothDevice device, int status) {
      ConnLog.info(TAG, "onNotificationSent: device=" + device + ", status=" + status);
      // Releases notifyLargeData's wait on the packet just confirmed.
      if (latch != null && latch.getCount() != 0) {
        ConnLog.info(TAG, "mNotifyChangedLatch countDown:" + latch.getCount());
        latch.countDown();
      }
      // Example with 3 packets: the count goes 2, 1, 0, and at 0 the entry is removed. A device
      // with no entry defaults to 0, becomes -1 and is treated as finished.
      int remainPkgNum = packetCounts.getOrDefault(device, 0);
      remainPkgNum = remainPkgNum - 1;
      ConnLog.info(TAG, "remained package num=" + remainPkgNum);
      if (remainPkgNum <= 0) {
        packetCounts.remove(device);
      } else {
        packetCounts.put(device, remainPkgNum);
      }
      ConnLog.info(TAG, "mNotificationSentEmitter=" + notificationEmitter);
      // Only on the last packet does the item's Completable complete and the callback schedule the
      // next queued item.
      if (notificationEmitter != null && remainPkgNum <= 0) {
        notificationEmitter.onComplete();
        if (notificationCallback != null) {
          ConnLog.info(TAG, "mOnNotificationSentCallback is not null and call onNotificationSentCompleted");
          notificationCallback.onNotificationSentCompleted(device, status);
        }
      }
    }
  }
}
