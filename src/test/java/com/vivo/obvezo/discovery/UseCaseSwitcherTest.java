/*
 * Checks that UseCaseSwitcher builds one discovery engine for each of BLE, WLAN and NFC. It also
 * checks that getDiscoveryUseCase returns the engine a service id was registered with through the
 * matching add method. The class has no Config override, so it first asserts that the running
 * application is App.
 */
package com.vivo.obvezo.discovery;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.vivo.connbase.App;
import com.vivo.connbase.ble.discovery.LeDiscoveryUseCaseImpl;
import com.vivo.connbase.ble.discovery.WlanDiscoveryUseCase;
import com.vivo.connbase.nfc.NfcDiscoveryUseCaseImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UseCaseSwitcherTest {
    @Test
    public void buildsTheBleWlanAndNfcEnginesAndRoutesServicesToThem() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        UseCaseSwitcher switcher = UseCaseSwitcher.getInstance();
        assertTrue(switcher.getBleUseCase() instanceof LeDiscoveryUseCaseImpl);
        assertTrue(switcher.getWlanUseCase() instanceof WlanDiscoveryUseCase);
        assertTrue(switcher.getNfcUseCase() instanceof NfcDiscoveryUseCaseImpl);

        // Each id is registered with one transport. The lookups below must return the very
        // instances the getters give, hence assertSame rather than type checks.
        switcher.addNfcService("svc.nfc");
        switcher.addWlanService("svc.wlan");
        switcher.addLeService("svc.ble");
        assertSame(switcher.getNfcUseCase(), switcher.getDiscoveryUseCase("svc.nfc"));
        assertSame(switcher.getWlanUseCase(), switcher.getDiscoveryUseCase("svc.wlan"));
        assertSame(switcher.getBleUseCase(), switcher.getDiscoveryUseCase("svc.ble"));
        // An unregistered service falls back to BLE.
        assertSame(switcher.getBleUseCase(), switcher.getDiscoveryUseCase("svc.unknown"));
    }
}
