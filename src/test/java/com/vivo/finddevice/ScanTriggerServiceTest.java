/*
 * Checks who may use the scan-trigger binder service. The caller's uid is resolved through a faked
 * process list and the package manager. A caller without FLAG_SYSTEM gets no answer, and its scan
 * trigger has no effect. A system app gets an immediate success answer, and its trigger lets the
 * manager scan for the requested app.
 */
package com.vivo.finddevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Process;

import com.vivo.aiengine.find.device.sdk.IScanTrigger;
import com.vivo.aiengine.find.device.sdk.MessageCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScanTriggerServiceTest {
    /**
     * Installs a package with the given uid and flags and returns a running-process entry for it.
     * The pid is uid + 1 only to keep it distinct. ServiceScannerTest reuses this helper.
     */
    static ActivityManager.RunningAppProcessInfo app(Application context, String pkg, int uid, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.uid = uid;
        info.applicationInfo.flags = flags;
        shadowOf(context.getPackageManager()).installPackage(info);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(pkg, uid + 1, new String[] {pkg});
        process.uid = uid;
        return process;
    }

    @Test
    public void refusesAnAppOffTheWhitelistAndLetsASystemAppRegisterAndTrigger() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // The test process itself is listed too, next to the two fake callers.
        ActivityManager.RunningAppProcessInfo self = new ActivityManager.RunningAppProcessInfo(
                context.getPackageName(), Process.myPid(), new String[] {context.getPackageName()});
        self.uid = Process.myUid();
        shadowOf(context.getSystemService(ActivityManager.class)).setProcesses(Arrays.asList(self,
                app(context, "com.example.other", 10088, 0),
                app(context, "com.example.system", 10099, ApplicationInfo.FLAG_SYSTEM)));
        DeviceScanManagerTest.settle();
        IScanTrigger trigger = IScanTrigger.Stub.asInterface(
                Robolectric.buildService(ScanTriggerService.class).create().get().onBind(
                        new Intent("com.vivo.aiengine.finddevice.sdk.TRIGGER_SCAN_SERVICE")));
        List<Bundle> answers = new ArrayList<>();
        MessageCallback callback = new MessageCallback.Stub() {
            @Override
            public void onComplete(Bundle bundle) {
                answers.add(bundle);
            }
        };
        Bundle config = new Bundle();
        // An empty BLE config list is enough, because only admission is under test.
        config.putString("k_ble_config_change", "{\"ble_scan_config\":[]}");

        // Every call from here on appears to come from the non-system app's uid.
        ShadowBinder.setCallingUid(10088);
        trigger.request("com.example.other", "ACTION_REGISTER_BLE_TRIGGER", config, callback);
        trigger.triggerScan("com.example.other", 1, 60000L, null);
        DeviceScanManagerTest.settle();
        // The refused request never calls back.
        assertTrue(answers.isEmpty());
        // The refused trigger left app 1 without permission to scan.
        assertFalse(DeviceScanManager.getInstance().isAllowScanUnderApp(1));

        ShadowBinder.setCallingUid(10099);
        trigger.request("com.example.system", "ACTION_REGISTER_BLE_TRIGGER", config, callback);
        // The answer is checked before settle(), so an admitted request is answered synchronously
        // within the call.
        assertEquals(1, answers.size());
        assertTrue(answers.get(0).getBoolean("K_RESULT_BOOL"));
        trigger.triggerScan("com.example.system", 1, 60000L, null);
        DeviceScanManagerTest.settle();
        // The same trigger call now takes effect once the caller carries FLAG_SYSTEM.
        assertTrue(DeviceScanManager.getInstance().isAllowScanUnderApp(1));
    }
}
