/*
 * Checks that handling an intent carrying "device_id" and "mac" extras makes
 * ShortConnectIntentService open a GATT connection to that address on the shadow adapter.
 * onHandleIntent runs on its own thread, as an IntentService would run it off the main thread, and
 * the test then looks for a gatt on the shadow device.
 */
package com.vivo.obvezo.connect;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.vivo.connbase.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** ShortConnectIntentService opens a short BLE connection to the device its extras name. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ShortConnectIntentServiceTest {
    @Test
    public void connectsTheNamedDevice() throws Exception {
        String mac = "00:11:22:33:44:55";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShortConnectIntentService.class)
                .putExtra("device_id", "dev-1").putExtra("mac", mac);
        ShortConnectIntentService service = Robolectric.buildIntentService(ShortConnectIntentService.class, intent).create().get();
        Thread worker = new Thread(() -> service.onHandleIntent(intent));
        worker.start();
        // join gives up after five seconds without failing; the assertion below is what fails if
        // no connection was made.
        worker.join(5000);
        // The adapter returns the device for the same address the service was told to connect to,
        // so its shadow lists the gatts opened for it.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        assertFalse(shadowOf(device).getBluetoothGatts().isEmpty());
    }
}
