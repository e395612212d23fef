/*
 * Opens the connect base's activities with Robolectric and checks what each screen does. The
 * permission screen asks for fine location, posts a PayloadEvent on the default EventBus and
 * finishes. The debug page shows the device id and clears the authorization setting. The privacy
 * directory lists two entries when its referrer is an installed system app and closes for other
 * callers. The test class itself subscribes to the bus, so onPayload collects posted events.
 */
package com.vivo.connbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.connbase.event.PayloadEvent;
import com.vivo.handoff.core.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The connect base's own screens, each opened from the manifest. */
@RunWith(RobolectricTestRunner.class)
public class ConnbaseScreensTest {
    /**
     * Filled by onPayload only while this instance is registered on the default bus.
     */
    private final List<PayloadEvent> events = new ArrayList<>();

    @Subscribe
    public void onPayload(PayloadEvent event) {
        events.add(event);
    }

    @Test
    public void permissionScreenAsksFineLocationPostsTheAnswerAndCloses() throws Exception {
        // Registered before the activity starts, so an event posted at any point in the flow is
        // caught. It is unregistered at the end so that later events don't reach this instance.
        EventBus.getDefault().register(this);
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = null;
        // Polls up to 200 times, sleeping 10 ms and draining the main looper each time, about 2 s
        // in all, because the request need not exist right after setup.
        for (int i = 0; i < 200 && request == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            request = shadowOf(activity).getLastRequestedPermission();
        }
        assertNotNull(request);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);

        // Answers the request as granted. The screen must then post one event, of type 3, and
        // finish.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, events.size());
        assertEquals(3, events.get(0).getType());
        assertTrue(activity.isFinishing());
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void debugPageShowsTheDeviceAndWithdrawsAuthorization() {
        App app = (App) RuntimeEnvironment.getApplication();
        // Status 1 is set first, so the button's effect shows as a change to 0. The default of -1
        // tells a missing key apart from 0.
        Settings.Global.putInt(app.getContentResolver(), "app_auth_status", 1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String tips = ((TextView) activity.findViewById(R.id.tv_tips)).getText().toString();
        assertTrue(tips, tips.contains("deviceId=" + app.getDeviceId_2()));
        assertTrue(((TextView) activity.findViewById(R.id.tv_freq)).getText().length() > 0);

        activity.findViewById(R.id.btn_cancel_authorization).performClick();
        assertEquals(0, Settings.Global.getInt(app.getContentResolver(), "app_auth_status", -1));
    }

    @Test
    public void privacyDirectoryListsItsEntriesForTheSystemSettings() {
        installSystemPackage("com.android.settings");
        ActivityController<SettingsPrivacyDirectoryActivity> controller =
                Robolectric.buildActivity(SettingsPrivacyDirectoryActivity.class);
        // mReferrer is set by reflection before setup, so the activity sees the settings package
        // as its caller from its first lifecycle step.
        ReflectionHelpers.setField(android.app.Activity.class, controller.get(), "mReferrer", "com.android.settings");
        SettingsPrivacyDirectoryActivity activity = controller.setup().get();
        assertFalse(activity.isFinishing());

        RecyclerView list = activity.findViewById(R.id.rl_more);
        // A manual measure and layout makes the list create view holders, so positions 0 and 1 can
        // be found.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals(2, list.getAdapter().getItemCount());
        TextView policy = (TextView) list.findViewHolderForAdapterPosition(0).itemView;
        // The policy title depends on a system version check, so the expected string is picked the
        // same way.
        int policyTitle = DeviceUtils.isOs5() ? R.string.handoff_cc_privacy_policy : R.string.handoff_privacy_policy;
        assertEquals(activity.getString(policyTitle), policy.getText().toString());

        policy.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ServiceActivity.class.getName(), started.getComponent().getClassName());

        // The second entry is expected to open a dialog rather than an activity.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void privacyDirectoryClosesForACallerThatIsNoSystemApp() {
        ActivityController<SettingsPrivacyDirectoryActivity> controller =
                Robolectric.buildActivity(SettingsPrivacyDirectoryActivity.class);
        // This referrer is never installed as a package here, so it cannot pass as a system app.
        ReflectionHelpers.setField(android.app.Activity.class, controller.get(), "mReferrer", "com.example.other");
        SettingsPrivacyDirectoryActivity activity = controller.setup().get();
        assertTrue(activity.isFinishing());
    }

    /**
     * Installs a package flagged FLAG_SYSTEM, so a check of the caller's application flags sees it
     * as a system app.
     */
    private static void installSystemPackage(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
