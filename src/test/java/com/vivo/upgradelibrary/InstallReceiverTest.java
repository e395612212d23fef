/*
 * Checks that the library's install receiver, found by its class name in the app's manifest,
 * disables itself after the app's own package is replaced. The work is handed off the broadcast
 * thread, so the test polls the component's enabled state for a bounded time before the final
 * assertion.
 */
package com.vivo.upgradelibrary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The upgrade library's install receiver, as the manifest declares it. */
@RunWith(RobolectricTestRunner.class)
public class InstallReceiverTest {
    @Test
    public void packageReplacedSwitchesTheWaitingReceiverOff() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        ComponentName receiver = new ComponentName(app,
                "com.vivo.upgradelibrary.common.upgrademode.install.silenttiming.MyPackageInstallReceiver");
        // Starts from the manifest default, so a later DISABLED can only come from the receiver.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, pm.getComponentEnabledSetting(receiver));

        // setPackage targets the app itself, as the platform sends this action only to the
        // replaced package.
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();

        // the receiver hands the work to the library's worker threads
        for (int i = 0; i < 500 && pm.getComponentEnabledSetting(receiver)
                != PackageManager.COMPONENT_ENABLED_STATE_DISABLED; i++) {
            Thread.sleep(10);
        }
        // Repeated after the loop so that a timeout fails here instead of passing silently.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(receiver));
    }
}
