/*
 * Checks what App does on start, depending on the current process. In the main process, the App
 * that Robolectric creates is the singleton and exposes its managers. It starts two services in
 * order, and it binds or unbinds the share-link connection as Bluetooth turns on or off once the
 * PC suite package is present. In a process named for handoff, a second onCreate hands the
 * application to the handoff parts instead.
 */
package com.vivo.connbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import com.vivo.connbase.nfc.SceneSyncService;
import com.vivo.handoff.HandoffApplication;
import com.vivo.handoff.setting.HandOffSetUIApplication;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** App's start: the whole setup in the main process, the lifecycle handed on in another. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void mainProcessStartsTheServicesAndBindsThePcLinkWithBluetooth() {
        App app = (App) RuntimeEnvironment.getApplication();
        assertSame(app, App.getInstance());
        assertNotNull(app.getDiscovery());
        assertNotNull(app.getSessionManager());
        assertNotNull(app.getConnectionManager());
        assertNotNull(app.getDeviceId_2());
        ShadowApplication shadow = shadowOf(app);
        // getNextStartedService consumes each entry, so these two lines check both services and
        // the order in which they were started.
        assertEquals(VivoConnectService.class.getName(), shadow.getNextStartedService().getComponent().getClassName());
        assertEquals(SceneSyncService.class.getName(), shadow.getNextStartedService().getComponent().getClassName());
        // The handoff process's parts did not run here.
        assertNull(HandoffApplication.getInstance());

        // The PC suite package is installed before the broadcast, so the Bluetooth-on broadcast
        // finds it present.
        PackageInfo pcSuite = new PackageInfo();
        pcSuite.packageName = "com.vivo.pcsuite";
        shadowOf(app.getPackageManager()).installPackage(pcSuite);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        // One second of clock lets delayed work from the broadcast run before the bind is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shadow.getBoundServiceConnections().contains(app.shareLinkConnection));
        // peekNextStartedService does not consume the entry, and the null guard turns "nothing
        // started" into a plain mismatch instead of an exception.
        assertEquals("com.vivo.pcsuite.pcconnect.ShareLinkService",
                shadow.peekNextStartedService() == null ? null : shadow.peekNextStartedService().getComponent().getClassName());

        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadow.getUnboundServiceConnections().contains(app.shareLinkConnection));
    }

    @Test
    public void anotherProcessHandsItsLifecycleToTheHandoffParts() {
        App app = (App) RuntimeEnvironment.getApplication();
        // The analytics SDK the settings part starts talks to this machine only.
        Settings.Global.putString(app.getContentResolver(), "com.vivo.vcode_host_key", "127.0.0.1:9");
        // The current pid is given the handoff process name, so a process-name lookup by pid
        // returns that name.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.pid = Process.myPid();
        process.processName = "com.vivo.handoff";
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));

        // What the host does when it creates App in the handoff process.
        app.onCreate();

        // Both handoff parts must receive this same App instance.
        assertSame(app, HandoffApplication.getInstance());
        assertSame(app, HandOffSetUIApplication.getApplication());
    }
}
