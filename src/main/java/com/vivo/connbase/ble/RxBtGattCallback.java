/*
 * Translates GATT client callbacks into RxJava emissions: callers install emitters, a listener, a
 * latch and the target address through setters, and each callback uses whichever fields are set at
 * that moment. A connect goes from the connected state to a 512-byte MTU request, then to service
 * discovery in onMtuChanged. It ends in onServicesDiscovered, which hands the gatt and this
 * callback to the connect emitter. Drops before connecting with status 133 are retried on a fresh
 * gatt, while drops after connecting close the gatt and notify the listener. Notifications are
 * reassembled from numbered fragments, and write results complete the write emitter and release
 * the write latch.
 */
package com.vivo.connbase.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.os.Bundle;
import android.text.TextUtils;

import app.obvezo.ConnLog;

import com.vivo.connbase.App;
import com.vivo.connbase.ble.discovery.UserSwitchManager;
import com.vivo.connbase.util.BytesUtils;

import io.reactivex.rxjava3.core.CompletableEmitter;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.FlowableEmitter;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CountDownLatch;

public class RxBtGattCallback extends BluetoothGattCallback {
    private static final String TAG = "RxBtGattCallback";
    /**
     * Number of reconnects allowed after status 133 before the connect fails.
     */
    private static final int MAX_RETRY_COUNT = 3;
    private static final long DELAY_MS = 300L;
    private SingleEmitter<Map.Entry<BluetoothGatt, RxBtGattCallback>> connectEmitter;
    private SingleEmitter<byte[]> readEmitter;
    private CompletableEmitter writeEmitter;
    private FlowableEmitter<Bundle> changedEmitter;
    private GattWriteCallback writeCallback;
    private ConnectionListener connectionListener;
    /**
     * Fragments of the notification being reassembled, in arrival order. It is cleared when
     * fragment 1 arrives and drained once the last fragment is in.
     */
    private Queue<byte[]> packetQueue = new LinkedList<>();
    /**
     * Written by setWriteLatch and read on the Bluetooth callback thread; volatile makes a newly
     * set latch visible there.
     */
    private volatile CountDownLatch writeLatch;
    /**
     * True between a handled STATE_CONNECTED and the next disconnect. It decides whether a
     * disconnect counts as a dropped link or as a failed attempt.
     */
    private boolean connected;
    private String deviceAddress;
    /**
     * Remaining 133 retries. It is reset to MAX_RETRY_COUNT only when retries run out, so a later
     * connect through the same callback starts from whatever count is left.
     */
    private int retryCount = MAX_RETRY_COUNT;

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        ConnLog.info(TAG, "onConnectionStateChange: " + gatt.getDevice() + ", " + status
                + ", " + newState + ", isConnected:" + connected);
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            // Connections seen while another user is active are ignored entirely, so connected
            // stays false and no MTU request is made.
            if (!UserSwitchManager.getInstance().isMyUserId()) {
                ConnLog.warn(TAG,"it is not my user, do nothing.");
                return;
            }
            if (!connected) {
                connected = true;
                ConnLog.info(TAG, "onConnectionStateChange: enter:");
                String canonicalString = gatt.getDevice() == null ? null : gatt.getDevice().getAddress();
                // Only the expected device gets the MTU request. For any other address, or before
                // setDeviceAddress, nothing follows here and this path does not resolve the
                // connect emitter.
                if(TextUtils.equals(deviceAddress,canonicalString)){
                    // 成功连接，更新GATT的MTU量，最大为512
                    gatt.requestMtu(512);
                }
            }
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            if (connected) {
                // 连接了再断开，可能是远端断开或本端断开
                connected = false;
                // Closing releases this gatt, so any later connection needs a new gatt object.
                gatt.close();
                if (connectionListener != null) {
                    connectionListener.onDisconnected(gatt.getDevice().getAddress());
                }
                if (connectEmitter != null) {
                    // setDisposable disposes the resource the subscriber set earlier and installs
                    // a no-op in its place. tryOnError then reports the drop without throwing if
                    // the subscriber is already gone, and clearing the field keeps later callbacks
                    // off this emitter.
                    connectEmitter.setDisposable(Disposable.fromAction(() -> {
                    }));
                    connectEmitter.tryOnError(new RuntimeException("gatt disconnected before services discovered"));
                    connectEmitter = null;
                }
            } else {
                // 连接成功前的断开，有可能是连接失败
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    // 连接异常
                    if (connectEmitter != null && !connectEmitter.isDisposed()) {
                        // Status 133 is the only status retried, and only while the connect is
                        // still awaited.
                        if (status == 133) {
                            ConnLog.warn(TAG, "get 133 error");
                            if(retryCount>0) {
                                retryCount--;
                                ConnLog.warn(TAG, "retry connect: " + retryCount);
                                // Example: with retryCount at 3, the first three 133 drops each
                                // start a new connectGatt and take the count to 0. The fourth drop
                                // fails the connect and restores the count to 3.
                                BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceAddress);
                                if (device == null) {
                                    connectEmitter.onError(new IllegalArgumentException("cannot find device:" + deviceAddress));
                                } else {
                                    // 关闭当前Gatt，再用新创建的Gatt对象去连接
                                    gatt.disconnect();
                                    gatt.close();
                                    // The new gatt created below reports to this same callback, so
                                    // the emitter, address, retry count and connected flag carry
                                    // over.
                                    ConnLog.warn(TAG, "retry connect after close gatt.");
                                    try {
                                        // Waits a random 1000 to 1500 ms on the thread that
                                        // delivered this callback, e.g. 1000 + 0.4 * 500 = 1200
                                        // ms.
                                        Thread.sleep((long) (1000 + Math.random() * 500));
                                    } catch (InterruptedException e) {
                                        ConnLog.error(TAG, "sleep before retry err:" + e.getMessage());
                                    }
                                    // 设置BLE的方式为BluetoothDevice.TRANSPORT_LE
                                    device.connectGatt(App.getInstance(), false, this, 2);
                                }
                            }else{
                                ConnLog.warn(TAG, "finished retry connect");
                                retryCount=MAX_RETRY_COUNT;
                                connectEmitter.onError(new RuntimeException("gatt inner error:" + status));
                                gatt.close();
                            }
                        } else {
                            ConnLog.error(TAG, "gatt connect error:" + status);
                            // Other failure statuses fail the connect at once without retrying.
                            connectEmitter.onError(new RuntimeException("gatt unknown error:" + status));
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        ConnLog.info(TAG, "onServicesDiscovered: " + gatt.getDevice() + ", " + status);
        // The emitter is cleared after the first success, so a later service rediscovery on the
        // same gatt emits nothing. A failed discovery errors the connect and drops the link.
        if (connectEmitter != null) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                connectEmitter.tryOnError(new RuntimeException("discover services error:" + status));
                connectEmitter = null;
                gatt.disconnect();
                return;
            }
            // The caller receives this callback together with the gatt, so the setters below can
            // then be used for writes, reads and notifications on the same link.
            Map.Entry<BluetoothGatt, RxBtGattCallback> entry = new AbstractMap.SimpleEntry<>(gatt, this);
            connectEmitter.onSuccess(entry);
            connectEmitter = null;
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        ConnLog.info(TAG, "onCharacteristicChanged: " + characteristic);
        if (changedEmitter != null) {
            ConnLog.info(TAG, "mChangedEmitter is not null");
            // Each notification carries a two-byte header, the total fragment count and then the
            // 1-based index of this fragment, followed by payload. Fewer than three bytes leaves
            // no payload and errors the stream, after which later notifications no longer reach
            // the subscriber.
            if (characteristic.getValue() != null && characteristic.getValue().length > 2) {
                byte totalPkgNum = characteristic.getValue()[0];
                byte curPkgIdx = characteristic.getValue()[1];
                byte[] packet = Arrays.copyOfRange(characteristic.getValue(), 2, characteristic.getValue().length);
                ConnLog.info(TAG, "onCharacteristicChanged totalPkgNum=" + totalPkgNum + ", curPkgIdx=" + curPkgIdx + ", content len-" + packet.length);
                // Fragment 1 starts a new message, discarding leftovers of an incomplete earlier
                // one.
                if(1 == curPkgIdx){
                    packetQueue.clear();
                }
                packetQueue.offer(packet);
                // Example: headers 3,1 and 3,2 only queue their payloads, while header 3,3 reaches
                // the total, so the three payloads are joined in order and emitted. A
                // single-fragment message has header 1,1. Header bytes are signed, so counts above
                // 127 read as negative.
                if(curPkgIdx < totalPkgNum){
                    return;
                }
                byte[] returnByte = null;
                while(!packetQueue.isEmpty()){
                    returnByte = BytesUtils.concat(returnByte,packetQueue.poll());
                }
                ConnLog.debug(TAG,"received mergedBytes.len=" + returnByte.length);

                Bundle bundle = new Bundle();
                // Subscribers read the uuid and the joined payload under these two keys.
                bundle.putString("characteristic_uuid", characteristic.getUuid().toString());
                bundle.putByteArray("characteristic_value", returnByte);
                changedEmitter.onNext(bundle);
            } else {
                ConnLog.warn(TAG,"received slide size is less than 3 and invalid.");
                changedEmitter.onError(new Throwable("received slide size is less than 3 and invalid."));
            }
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        ConnLog.debug(TAG, "onCharacteristicWrite: characteristic=" + characteristic.getUuid() + ", status=" + status);
        ConnLog.info(TAG, "mWriteCharacteristicLatch is null:" + (writeLatch == null));
        // The latch is released on every write callback whatever the status, so a thread waiting
        // on it resumes even after a failed write.
        if (writeLatch != null && writeLatch.getCount() > 0) {
            writeLatch.countDown();
            ConnLog.info(TAG, "mWriteCharacteristicLatch countdown");
        }
        ConnLog.info(TAG, "mWriteEmitter is null:" + (writeEmitter == null));
        // writeEmitter is not cleared here, so it also receives each later write result; an extra
        // onComplete after termination has no effect.
        if (writeEmitter != null) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                ConnLog.info(TAG, "mWriteEmitter.onComplete call");
                writeEmitter.onComplete();
                if (writeCallback != null) {
                    ConnLog.info(TAG, "mOnCharacteristicWriteCallback is not null and call onWriteCompleted");
                    writeCallback.onWriteCompleted(gatt, characteristic, status);
                }
            } else if (status == 100) { // 100代表远端接收到渐进包
                // The emitter stays pending and the write callback is not called, which leaves a
                // later write callback to finish the write.
                ConnLog.info(TAG, "remote server received slide.");
            } else {
                ConnLog.error(TAG, "writeCharacteristic: Return error status: " + status);
                if (writeEmitter != null && !writeEmitter.isDisposed()) {
                    writeEmitter.onError(new RuntimeException("writeCharacteristic: Return error status: " + status));
                }
                if (writeCallback != null) {
                    ConnLog.info(TAG, "mOnCharacteristicWriteCallback is not null and call onWriteCompleted");
                    writeCallback.onWriteCompleted(gatt, characteristic, status);
                }
            }
        }
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        ConnLog.info(TAG, "onMtuChanged: " + gatt.getDevice() + ", " + mtu + ", " + status);
        // Discovery starts whatever the MTU status, so a refused MTU still leads to
        // onServicesDiscovered and the connect result.
        gatt.discoverServices();
    }

    /**
     * Forwards to the listener only; the interval, latency, timeout and status are not passed on.
     */
    public void onConnectionUpdated(BluetoothGatt gatt, int interval, int latency, int timeout, int status) {
        ConnLog.info(TAG, "onConnectionUpdated client, status:" + status);
        if (connectionListener != null) {
            connectionListener.onConnectionUpdated();
        }
    }

    public void setWriteCallback(GattWriteCallback callback) {
        this.writeCallback = callback;
    }

    public void setConnectionListener(ConnectionListener listener) {
        this.connectionListener = listener;
    }

    public void setWriteEmitter(CompletableEmitter emitter) {
        this.writeEmitter = emitter;
    }

    /**
     * Install this before connecting. It is cleared after it reports a result, so each connect
     * attempt needs a fresh emitter.
     */
    public void setConnectEmitter(SingleEmitter<Map.Entry<BluetoothGatt, RxBtGattCallback>> emitter) {
        this.connectEmitter = emitter;
    }

    public void setChangedEmitter(FlowableEmitter<Bundle> emitter) {
        this.changedEmitter = emitter;
    }

    /**
     * Set this before connecting, because the MTU request depends on it and 133 retries reconnect
     * to it.
     */
    public void setDeviceAddress(String address) {
        this.deviceAddress = address;
    }

    /**
     * Counted down once per write callback while its count is above zero.
     */
    public void setWriteLatch(CountDownLatch latch) {
        this.writeLatch = latch;
    }

    public void setReadEmitter(SingleEmitter<byte[]> emitter) {
        this.readEmitter = emitter;
    }

    /**
     * onDisconnected fires only when a link that reached the connected state drops, after its gatt
     * is closed.
     */
    public interface ConnectionListener {
        void onDisconnected(String address);

        void onConnectionUpdated();
    }

    /**
     * Called after a write callback only while a write emitter is set, on success or on an error
     * status other than 100.
     */
    public interface GattWriteCallback {
        void onWriteCompleted(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);
    }
}
