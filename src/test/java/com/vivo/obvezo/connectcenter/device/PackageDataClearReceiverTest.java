/*
 * Checks that package broadcasts make ConnectCenterManager drop state tied to one app while
 * leaving another app's state in place. The first test binds two watches from threads that each
 * set a different calling pid, maps those pids to packages through the shadow ActivityManager's
 * process list, sends package-removed broadcasts and polls until the first watch is unbound. The
 * second test reports a connection on behalf of one package through the biz info processor, waits
 * for it to appear, then clears that package's data and polls the main looper until the record is
 * gone.
 */
package com.vivo.obvezo.connectcenter.device;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;

import com.vivo.connbase.App;
import com.vivo.handoff.core.manager.BoundDeviceManager;
import com.vivo.obvezo.connectcenter.ConnectCenterManager;
import com.vivo.obvezo.connectcenter.bean.ScanDevice;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBinder;

/** The package receiver ConnectCenterManager registers drops the devices a removed app bound. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class PackageDataClearReceiverTest {
    @Before
    public void setUp() throws Exception {
        // Runs before both tests, which share the manager singleton that getInstance returns.
        com.vivo.obvezo.connectcenter.CCTestSupport.resetSingletons();
    }

    /**
     * Binds a watch under the given calling pid: setCallingPid is called on the worker thread just
     * before bindDevice, so the bind runs with that pid as caller. join waits at most 10 s and
     * does not check that the thread finished. A failure inside bindDevice becomes an
     * AssertionError on the worker thread, not on the test thread.
     */
    private static void bindFor(BoundDeviceManager manager, String id, int pid) throws Exception {
        ScanDevice device = new ScanDevice();
        device.setDeviceId(id);
        device.setDeviceType("WATCH");
        Thread thread = new Thread(() -> {
            ShadowBinder.setCallingPid(pid);
            try {
                manager.bindDevice(device, null);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        thread.start();
        thread.join(10000);
    }

    /**
     * Polls every 50 ms, at most 100 times (about 5 s), and returns quietly on timeout; the
     * assertions that follow decide pass or fail.
     */
    private static void awaitUnbound(BoundDeviceManager manager, String id) throws InterruptedException {
        for (int i = 0; i < 100 && manager.isBound(id); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void removingAnAuthorizedAppDropsItsBoundDevices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Pid 4242 belongs to the package the test removes and 4343 to an unrelated one, the same
        // pids bindFor passes. The test expects the removal to reach the right device through this
        // pid-to-package list.
        ActivityManager.RunningAppProcessInfo health = new ActivityManager.RunningAppProcessInfo("health", 4242, null);
        health.pkgList = new String[] {"com.vivo.health"};
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo("other", 4343, null);
        other.pkgList = new String[] {"com.example.other"};
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(java.util.Arrays.asList(health, other));
        BoundDeviceManager manager = ConnectCenterManager.getInstance().getBoundDeviceManager();
        bindFor(manager, "watch-health", 4242);
        bindFor(manager, "watch-other", 4343);

        // This removal is marked as a replacement of the package and goes out before the plain
        // removal; the test checks the state only after both.
        Intent replaced = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.vivo.health"))
                .putExtra(Intent.EXTRA_REPLACING, true).putExtra(Intent.EXTRA_DATA_REMOVED, true);
        app.sendBroadcast(replaced);
        Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.vivo.health"))
                .putExtra(Intent.EXTRA_DATA_REMOVED, true);
        app.sendBroadcast(removed);
        awaitUnbound(manager, "watch-health");

        assertFalse(manager.isBound("watch-health"));
        // The unrelated package's watch must stay bound, so the removal is scoped to the one
        // package.
        assertTrue(manager.isBound("watch-other"));
    }

    @Test
    public void clearingAnAppsDataDropsTheConnectionsItReported() throws Exception {
        ConnectCenterManager center = ConnectCenterManager.getInstance();
        // Reports a BT connection for device car-1 on behalf of com.example.other. The record
        // appears asynchronously, hence the polling loop below with the same 100 × 50 ms bound.
        center.getBizInfoProcessor().process("car-1",
                "{\"connectionList\":[{\"connectType\":\"BT\",\"address\":\"car-bt\",\"state\":1}]}", "com.example.other", null);
        ConnDeviceManager connections = center.getConnDeviceManager();
        for (int i = 0; i < 100 && connections.getDeviceData("car-1") == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull(connections.getDeviceData("car-1"));

        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_PACKAGE_DATA_CLEARED, Uri.parse("package:com.example.other")));
        // Each pass idles the main looper so work the receiver posts there runs before the next
        // check.
        for (int i = 0; i < 100 && connections.getDeviceData("car-1") != null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNull(connections.getDeviceData("car-1"));
    }
}
