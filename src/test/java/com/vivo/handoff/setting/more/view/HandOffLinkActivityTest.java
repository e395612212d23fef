/*
 * Drives the Link screen end to end against the settings provider. The test first primes process
 * state: a system property override, a Global setting flag, the manager singleton with its
 * permission flag set, the account session, and the multi_device_link row written as enabled. It
 * then opens the activity, waits with settle for its asynchronous loads, and checks the title and
 * the switch. It flips the switch and reads the stored value back through the provider URI, not
 * through the DB helper.
 */
package com.vivo.handoff.setting.more.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.torviria.widget.components.switches.VLoadingMoveBoolButton;
import com.torviria.widget.listitem.VListContent;
import com.vivo.handoff.core.manager.AccountSession;
import com.vivo.handoff.setting.R;
import com.vivo.handoff.setting.core.entity.HandOffSetManagerImpl;
import com.vivo.handoff.setting.core.entity.bean.HandOffSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The Link screen shows the multi-device link switch from the settings DB; toggled, it is written
 * and read back through the settings provider.
 */
@RunWith(RobolectricTestRunner.class)
public class HandOffLinkActivityTest {

    /**
     * Sleeps 20 ms and drains the main looper, 30 times over, about 600 ms in all. This gives work
     * on other threads time to finish and runs what it posts to the main thread. A single idle
     * could run before those results arrive.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Returns column 0 of the first row for the multi_device_link URI as an int, and fails the
     * test if the cursor has no row. After the switch is turned off the test expects 0.
     */
    private static int readEnable(Application app) {
        try (Cursor cursor = app.getContentResolver().query(
                Uri.parse("content://com.vivo.handoff.settings/handoff_setting/multi_device_link"), null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            return cursor.getInt(0);
        }
    }

    @Test
    public void showsTheLinkSwitchAndPersistsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSystemProperties.override("ro.vivo.support.mdc", "1");
        Settings.Global.putInt(app.getContentResolver(), "obvezo_permission_agreed", 1);
        HandOffSetManagerImpl.initManager(app);
        HandOffSetManagerImpl.getInstance().getConnectBasePermissionHelper().setConnectBasePermissionStatus(true);
        AccountSession.init(app);
        HandOffSetting link = HandOffSetManagerImpl.getInstance().getDBHelper().queryHandOffSet("multi_device_link");
        link.setEnable(true);
        HandOffSetManagerImpl.getInstance().getDBHelper().updateHandoffSetEnable(link);

        ActivityController<HandOffLinkActivity> controller = Robolectric.buildActivity(HandOffLinkActivity.class).setup();
        settle();
        VListContent item = controller.get().findViewById(R.id.list_item);
        assertEquals("Multi-device link", item.getTitleView().getText().toString());
        VLoadingMoveBoolButton toggle = (VLoadingMoveBoolButton) item.getSwitchView();
        assertTrue(toggle.isChecked());

        toggle.toggle();
        settle();
        assertFalse(toggle.isChecked());
        assertEquals(0, readEnable(app));
        controller.pause().stop().destroy();
    }
}
