/*
 * Checks the package receiver declared in the manifest. A fake package with vivo.handoff.app.id
 * 60001 in its meta-data is installed, then added and removed broadcasts are delivered. After each
 * broadcast the test polls the database until the app set for "60001" appears, or until it is
 * gone. Delivery calls onReceive directly on the receiver the manifest resolves, and waitFor()
 * absorbs any delay before the write shows.
 */
package com.vivo.handoff.setting.core.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;

import com.vivo.handoff.setting.core.entity.HandOffSetManagerImpl;
import com.vivo.handoff.setting.core.entity.bean.HandOffAppSet;
import com.vivo.handoff.setting.core.entity.db.HandOffSetDBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.function.Supplier;

/**
 * The manifest's package receiver adds an app that declares vivo.handoff.app.id and removes it again.
 */
@RunWith(RobolectricTestRunner.class)
public class PackageBroadcastReceiverTest {
    private static final String PKG = "com.example.handoffapp";

    /**
     * Polls up to 100 times, 20 ms apart (about 2 s), and returns the last value read. On a
     * timeout the caller's assertion then reports the real value. Objects.equals lets null be the
     * expected value.
     */
    private static <T> T waitFor(Supplier<T> read, T expected) throws InterruptedException {
        T value = read.get();
        for (int i = 0; i < 100 && !java.util.Objects.equals(value, expected); i++) {
            Thread.sleep(20);
            value = read.get();
        }
        return value;
    }

    /**
     * Robolectric drops the data scheme of a manifest filter, so sendBroadcast would miss the
     * receiver: each receiver the manifest resolves for the intent gets it directly.
     */
    private static void deliver(Application app, Intent intent) throws Exception {
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        // Exactly one manifest receiver must match; otherwise the test fails here instead of
        // delivering to the wrong one.
        assertEquals(1, receivers.size());
        // The receiver is built with its no-argument constructor.
        BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name)
                .getDeclaredConstructor().newInstance();
        receiver.onReceive(app, intent);
    }

    @Test
    public void installAddsTheAppSetAndUninstallRemovesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PKG;
        info.applicationInfo.metaData = new Bundle();
        // The id is stored as an int but looked up below as the string "60001".
        info.applicationInfo.metaData.putInt("vivo.handoff.app.id", 60001);
        shadowOf(app.getPackageManager()).installPackage(info);
        // The settings provider starts with the process, as on a device.
        app.getContentResolver().query(Uri.parse("content://com.vivo.handoff.settings/handoff_app_setting/1"),
                null, null, null, null).close();
        // Reads the same settings manager the receiver writes through.
        HandOffSetDBHelper db = HandOffSetManagerImpl.getInstance().getDBHelper();

        deliver(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG)));
        assertEquals(PKG, waitFor(() -> {
            HandOffAppSet set = db.queryHandOffAppSet("60001");
            return set == null ? null : set.getAppPackage();
        }, PKG));

        deliver(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + PKG)));
        // Expecting null waits until the set is deleted.
        assertNull(waitFor(() -> db.queryHandOffAppSet("60001"), null));
    }
}
