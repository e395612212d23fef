/*
 * Tests the OS 5 settings home activity with the process-wide state that startSettingsProcess
 * primes first. That helper sets a system property and a Global flag, starts the provider,
 * initialises the manager with its permission flag, BLE and the account session, and writes
 * multi_device_link as on. The first test forces an internet-capable network, checks the link
 * switch and the content-sync rows, flips the switch and expects the provider to read 0. It then
 * checks that the destroyed fragment is gone from the shared listener list. The second test walks
 * the reminder from Bluetooth to sign-in to closed, and checks that the closed state outlasts the
 * activity.
 */
package com.vivo.handoff.setting.set.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torviria.widget.components.switches.VLoadingMoveBoolButton;
import com.vivo.handoff.connectbase.connect.BleManager;
import com.vivo.handoff.core.manager.AccountSession;
import com.vivo.handoff.core.util.AuthManagerHolder;
import com.vivo.handoff.setting.R;
import com.vivo.handoff.setting.core.entity.HandOffSetManagerImpl;
import com.vivo.handoff.setting.core.entity.bean.HandOffSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.android.controller.ActivityController;

/**
 * The OS 5 settings home (with the OS 3 home fragment) shows the settings from the settings DB,
 * and its multi-device link switch is written and read back through the settings provider.
 */
@RunWith(RobolectricTestRunner.class)
public class HandOffOs5SettingActivityTest {

    /**
     * Repeats a 20 ms sleep and a main-looper drain 30 times. Results posted from worker threads
     * during those roughly 600 ms are applied before the next assertion.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Returns column 0 of the first multi_device_link row and asserts that a row exists. The test
     * expects 0 once the switch is off.
     */
    private static int readLinkEnable(Application app) {
        try (Cursor cursor = app.getContentResolver().query(
                Uri.parse("content://com.vivo.handoff.settings/handoff_setting/multi_device_link"), null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            return cursor.getInt(0);
        }
    }

    /** The settings process with the ObveZo permission granted and the multi-device link on. */
    private static Application startSettingsProcess() {
        // Each step below runs before any activity is built, so the screen finds this state in
        // place on its first load.
        Application app = RuntimeEnvironment.getApplication();
        // A multi-device (MDC) build whose ObveZo permission was agreed to.
        ShadowSystemProperties.override("ro.vivo.support.mdc", "1");
        Settings.Global.putInt(app.getContentResolver(), "obvezo_permission_agreed", 1);
        // The settings provider starts with the process, as on a device.
        app.getContentResolver().query(android.net.Uri.parse("content://com.vivo.handoff.settings/handoff_app_setting/1"),
                null, null, null, null).close();
        // initManager must come first, because setting the permission flag and writing the link
        // row both go through getInstance().
        HandOffSetManagerImpl.initManager(app);
        HandOffSetManagerImpl.getInstance().getConnectBasePermissionHelper().setConnectBasePermissionStatus(true);
        // As the settings process's application delegate (HandOffSetUIApplication) does.
        BleManager.init(app);
        AccountSession.init(app);
        // The link row is read, set on and written back, so the header switch starts checked
        // whatever the DB held before.
        HandOffSetting link = HandOffSetManagerImpl.getInstance().getDBHelper().queryHandOffSet("multi_device_link");
        link.setEnable(true);
        HandOffSetManagerImpl.getInstance().getDBHelper().updateHandoffSetEnable(link);

        return app;
    }

    @Test
    public void showsTheSettingsAndPersistsTheLinkSwitch() throws Exception {
        Application app = startSettingsProcess();
        // Online: the rows show the stored state (offline every row reads off).
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // A capabilities object holding NET_CAPABILITY_INTERNET is attached to the active network,
        // so any check of the current network's capabilities sees internet access.
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);

        ActivityController<HandOffOs5SettingActivity> controller =
                Robolectric.buildActivity(HandOffOs5SettingActivity.class).setup();
        settle();
        HandOffOs5SettingActivity activity = controller.get();
        assertEquals("Multi-device link", ((TextView) activity.findViewById(R.id.check_title)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        // No app that hands off is installed here: the content sync items are listed, in order,
        // with their state.
        assertEquals(3, list.getAdapter().getItemCount());
        // Rows are read by child index. Child index matches adapter position only because the
        // layout above places all three rows from the top.
        assertEquals("Verification codes", ((TextView) list.getChildAt(0).findViewById(R.id.app_name_tv)).getText().toString());
        assertEquals("On", ((TextView) list.getChildAt(0).findViewById(R.id.item_status_tv)).getText().toString());
        assertEquals("Wi-Fi passwords", ((TextView) list.getChildAt(2).findViewById(R.id.app_name_tv)).getText().toString());

        // first_check is the header switch labelled by check_title. The settle after toggle() lets
        // the write reach the provider before readLinkEnable reads it.
        VLoadingMoveBoolButton toggle = activity.findViewById(R.id.first_check);
        assertTrue(toggle.isChecked());
        toggle.toggle();
        settle();
        assertFalse(toggle.isChecked());
        assertEquals(0, readLinkEnable(app));
        // The fragment is fetched while the activity is alive, so that reference can be checked
        // against the listener list after destroy.
        Object home = activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        controller.pause().stop().destroy();
        // The destroyed home no longer hears the shared WLAN request helper.
        java.lang.reflect.Field listeners = AuthManagerHolder.class.getDeclaredField("mListeners");
        // mListeners is private, so reflection reads it. This check depends on that field name and
        // on the field holding a List.
        listeners.setAccessible(true);
        assertFalse(((java.util.List<?>) listeners.get(AuthManagerHolder.getInstance())).contains(home));
    }

    @Test
    public void remindsOfTheMissingConditionUntilTheUserClosesIt() throws Exception {
        Application app = startSettingsProcess();
        // Bluetooth off, WLAN on, nobody signed in: Bluetooth is the reminder's first condition.
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        app.getSystemService(android.net.wifi.WifiManager.class).setWifiEnabled(true);

        ActivityController<HandOffOs5SettingActivity> controller =
                Robolectric.buildActivity(HandOffOs5SettingActivity.class).setup();
        settle();
        HandOffOs5SettingActivity activity = controller.get();
        // The reminder bar is the handoff_set_connect_ly layout, and its message sits in
        // handoff_set_connect_tips.
        View tip = activity.findViewById(R.id.handoff_set_connect_ly);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals("Turn on Bluetooth to hand off between your devices",
                ((TextView) activity.findViewById(R.id.handoff_set_connect_tips)).getText().toString());

        // Bluetooth comes on: the reminder moves on to signing in.
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The shadow adapter is switched on, and ACTION_STATE_CHANGED is broadcast with STATE_ON
        // as the system would send it, so a registered receiver hears the change.
        app.sendBroadcast(new android.content.Intent(android.bluetooth.BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(android.bluetooth.BluetoothAdapter.EXTRA_STATE, android.bluetooth.BluetoothAdapter.STATE_ON));
        settle();
        assertEquals("Sign in to your account to hand off between your devices",
                ((TextView) activity.findViewById(R.id.handoff_set_connect_tips)).getText().toString());
        // The reminder now points to sign-in, so its button must start AccountLoginLaunchActivity.
        activity.findViewById(R.id.handoff_set_connect_btn).performClick();
        assertEquals(com.vivo.connbase.AccountLoginLaunchActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.handoff_set_cancel_iv).performClick();
        settle();
        assertEquals(View.GONE, tip.getVisibility());
        controller.pause().stop().destroy();

        // Closed for this condition, it stays closed when the home opens again.
        ActivityController<HandOffOs5SettingActivity> again =
                Robolectric.buildActivity(HandOffOs5SettingActivity.class).setup();
        // The second controller is a new activity instance. Its bar is GONE on first load, so the
        // closed state is kept outside the destroyed activity.
        settle();
        assertEquals(View.GONE, again.get().findViewById(R.id.handoff_set_connect_ly).getVisibility());
        again.pause().stop().destroy();
    }
}
