/*
 * Checks that the app owning a service config can switch that service off and back on, and that
 * the choice is persisted. A system property is overridden and the client is listed as a running
 * process before the manager is initialised. The calling uid is then set to the client's uid, so
 * the scanner attributes the insert, disable and enable calls to the package named in the config.
 * Fresh ServiceConfigStore instances confirm what was persisted.
 */
package com.vivo.finddevice;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;

import com.vivo.finddevice.config.ServiceConfigStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ServiceScannerTest {
    /**
     * Used as the config's signature. disableConfig and enableConfig identify the service by this
     * value.
     */
    private static final String SERVICE = "com.example.finder.SERVICE";

    @Test
    public void theOwningAppTurnsItsServiceOffAndOnForGood() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSystemProperties.override("ro.vivo.support.mdc", "1");
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(
                ScanTriggerServiceTest.app(app, DeviceScanManagerTest.CLIENT, 10077, 0)));
        DeviceScanManager.init(app);
        DeviceScanManagerTest.settle();
        ServiceScanner scanner = DeviceScanManager.getInstance().getServiceScanner();
        // The config's packageName is CLIENT, so this uid makes the caller the owning app.
        ShadowBinder.setCallingUid(10077);
        scanner.insertConfigJson("{\"name\":\"Finder\",\"signature\":\"" + SERVICE + "\",\"packageName\":\""
                + DeviceScanManagerTest.CLIENT + "\",\"options\":{\"strategy\":1,\"advertise_channel\":1}}");

        // The stored choice is what the next setup reads.
        scanner.disableConfig(SERVICE);
        // A new store instance has no state carried over from the scanner, so it can only see what
        // was written.
        assertFalse(new ServiceConfigStore().isUserEnabled(DeviceScanManagerTest.CLIENT, SERVICE, app));
        scanner.enableConfig(SERVICE);
        assertTrue(new ServiceConfigStore().isUserEnabled(DeviceScanManagerTest.CLIENT, SERVICE, app));
    }
}
