/*
 * Checks that GattClientImpl.connect emits one gatt-and-callback pair once a shadow device has
 * discovered its services, and that writes of an empty array complete. The test subscribes to
 * connect first, then adds a service with a writable characteristic under the payload UUID and
 * triggers discovery, so the client can find that characteristic. Two identical writes are made in
 * sequence: the second can only finish within its timeout if the first one released the client's
 * write queue.
 */
package com.vivo.obvezo.ble;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.vivo.connbase.App;
import com.vivo.connbase.ble.RxBtGattCallback;

import io.reactivex.rxjava3.observers.TestObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/** Writes that the engine's GATT client queues to a connected peer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class GattClientImplTest {
    @Test
    public void anEmptyWriteCompletesAndLeavesTheQueueFree() throws Exception {
        String address = "AA:BB:CC:DD:EE:03";
        // The client locates the characteristic to write by this UUID among the discovered
        // services.
        UUID payload = UUID.randomUUID();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        GattClientImpl client = new GattClientImpl();

        TestObserver<Map.Entry<BluetoothGatt, RxBtGattCallback>> connect =
                client.connect(RuntimeEnvironment.getApplication(), address).test();
        // connect made this gatt through the shadow device; it is the first and here the only one.
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(payload,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).addDiscoverableService(service);
        gatt.discoverServices();
        // The single emission is awaited only after discovery has run, and exactly one value is
        // required.
        connect.await(5, TimeUnit.SECONDS);
        connect.assertValueCount(1);

        // blockingAwait returns false on timeout, so a write that never completes fails the
        // assertion instead of hanging the test.
        assertTrue(client.writeCharacteristic(gatt, payload, new byte[0]).blockingAwait(5, TimeUnit.SECONDS));
        // If the first write had left the queue occupied, this one would wait behind it and time
        // out.
        assertTrue(client.writeCharacteristic(gatt, payload, new byte[0]).blockingAwait(5, TimeUnit.SECONDS));
    }
}
