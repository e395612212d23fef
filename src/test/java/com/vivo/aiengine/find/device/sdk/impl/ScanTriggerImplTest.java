/*
 * Tests the scan-trigger SDK against this app's own ScanTriggerService, reached through a faked
 * host package flagged as a system app. installHost must run before ScanTrigger.create. It
 * installs the host with version metadata, sets the binder's calling uid to the host's uid, and
 * routes the host's bind intent to a freshly created service's binder. awaitResults then drives
 * every live looper until the expected number of results is in.
 */
package com.vivo.aiengine.find.device.sdk.impl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.vivo.aiengine.find.device.sdk.ScanTrigger;
import com.vivo.aiengine.find.device.sdk.config.BleScanConfig;
import com.vivo.finddevice.ScanTriggerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScanTriggerImplTest {
    static final String HOST = "com.vivo.obvezo";
    /**
     * Used as both the installed package's uid and the faked binder calling uid, so the service
     * sees calls as coming from the host.
     */
    static final int CALLER_UID = 10099;

    /**
     * The scan host package as a system app, bound to this app's own ScanTriggerService; the SDK's
     * calls come from a system app's uid, which the service lets in.
     */
    static void installHost(Application app) {
        PackageInfo info = new PackageInfo();
        info.packageName = HOST;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = HOST;
        info.applicationInfo.uid = CALLER_UID;
        info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putInt("com.vivo.aiengine.scan.service.version", 16);
        shadowOf(app.getPackageManager()).installPackage(info);
        ActivityManager.RunningAppProcessInfo caller = new ActivityManager.RunningAppProcessInfo(HOST, CALLER_UID + 1, new String[] {HOST});
        caller.uid = CALLER_UID;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(caller));
        ShadowBinder.setCallingUid(CALLER_UID);
        Intent action = new Intent("com.vivo.aiengine.finddevice.sdk.TRIGGER_SCAN_SERVICE").setPackage(HOST);
        // The service is created and its binder taken once, here. A bind with this same intent
        // then receives that binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(action,
                new ComponentName(app, ScanTriggerService.class),
                Robolectric.buildService(ScanTriggerService.class).create().get().onBind(action));
    }

    /** Runs the loopers until the results are in (10 s at most), then a few rounds more. */
    static void awaitResults(List<Boolean> results, int count) {
        // The deadline stops the loop when results never come, so a lost callback cannot hang the
        // test.
        long end = System.nanoTime() + 10_000_000_000L;
        int extraRounds = 6;
        // The decrement runs only once the first condition is false, so six more rounds follow
        // after the count is reached or time runs out. A surplus result posted late still lands in
        // the list and fails the exact-list assertion.
        while ((results.size() < count && System.nanoTime() < end) || extraRounds-- > 0) {
            // Copies the looper set before iterating, so loopers created while idling do not
            // disturb the loop. Loopers of finished threads are skipped.
            for (Looper looper : new ArrayList<>(ShadowLooper.getAllLoopers())) {
                if (looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
        }
    }

    static BleScanConfig config(String uuid) {
        BleScanConfig config = new BleScanConfig();
        config.uuid = uuid;
        return config;
    }

    @Test
    public void twoRequestsWithOneCallbackEachGetTheirResult() {
        Application app = RuntimeEnvironment.getApplication();
        installHost(app);
        List<Boolean> results = Collections.synchronizedList(new ArrayList<>());
        com.vivo.aiengine.find.device.sdk.config.ScanResultCallback callback = results::add;

        ScanTrigger trigger = ScanTrigger.create(app);
        // Adding and then removing with the same callback makes two requests, and each is expected
        // to report true through it.
        trigger.addBleScanConfig(Collections.singletonList(config("0000fd00-0000-1000-8000-00805f9b34fb")), callback);
        trigger.removeBleScanConfig(callback);
        awaitResults(results, 2);

        assertEquals(java.util.Arrays.asList(true, true), results);
    }

    @Test
    public void aConfigWithoutUuidOrManufacturerIsRefusedAndNotSent() {
        Application app = RuntimeEnvironment.getApplication();
        installHost(app);
        List<Boolean> results = Collections.synchronizedList(new ArrayList<>());

        // A config with neither a uuid nor manufacturer data must be refused with a single false.
        ScanTrigger.create(app).addBleScanConfig(Collections.singletonList(config(null)), results::add);
        awaitResults(results, 1);

        assertEquals(Collections.singletonList(false), results);
    }
}
