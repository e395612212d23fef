/*
 * Checks the classic settings screen against the settings DB and provider. Before the screen
 * opens, the hoffsetting_content_syn group row is written as on and read back as 1 through the
 * provider URI. The test lays out the list, scans every child for the row titled Content sync,
 * clicks its switch and expects the provider to read 0. Last, the intent from the privacy row must
 * resolve to ServiceActivity.
 */
package com.vivo.handoff.setting.set.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.connbase.ServiceActivity;
import com.vivo.handoff.setting.R;
import com.vivo.vivowidget.BbkMoveBoolButton;

import com.vivo.handoff.setting.core.entity.HandOffSetManagerImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings screen lists the settings DB's groups and apps; a group switch turned off is
 * written and read back through the settings provider; the privacy row opens the app's privacy page.
 */
@RunWith(RobolectricTestRunner.class)
public class HandOffSettingActivityTest {

    /**
     * Sleeps 20 ms and drains the main looper, 30 times over, so writes and loads on other threads
     * have time to finish and post back.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Reads column 0 of one handoff_setting row by key and asserts that the row exists. The test
     * expects 1 before the click and 0 after it.
     */
    private static int readEnable(Application app, String key) {
        try (Cursor cursor = app.getContentResolver().query(
                Uri.parse("content://com.vivo.handoff.settings/handoff_setting/" + key), null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            return cursor.getInt(0);
        }
    }

    @Test
    public void listsTheSettingsAndWritesASwitch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSystemProperties.override("ro.vivo.support.mdc", "1");
        Settings.Global.putInt(app.getContentResolver(), "obvezo_permission_agreed", 1);
        // The settings manager is one per process and keeps the permission it last saw.
        HandOffSetManagerImpl.initManager(app);
        HandOffSetManagerImpl.getInstance().getConnectBasePermissionHelper().setConnectBasePermissionStatus(true);
        com.vivo.handoff.setting.core.entity.bean.HandOffSetting group =
                HandOffSetManagerImpl.getInstance().getDBHelper().queryHandOffSet("hoffsetting_content_syn");
        group.setEnable(true);
        HandOffSetManagerImpl.getInstance().getDBHelper().updateHandoffSetEnable(group);
        // Confirms that the DB-helper write is visible through the provider before the screen
        // loads, so the later 0 can only come from the switch click.
        assertEquals(1, readEnable(app, "hoffsetting_content_syn"));

        ActivityController<HandOffSettingActivity> controller = Robolectric.buildActivity(HandOffSettingActivity.class).setup();
        settle();
        RecyclerView list = controller.get().findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());

        List<String> titles = new ArrayList<>();
        View contentGroup = null;
        // Children are scanned instead of indexed because this test does not fix where the group
        // sits. Rows without title_tv are skipped, and the collected titles go into the failure
        // message if Content sync is missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.title_tv);
            if (title != null) {
                titles.add(title.getText().toString());
                if ("Content sync".contentEquals(title.getText())) {
                    contentGroup = list.getChildAt(i);
                }
            }
        }
        assertNotNull(titles.toString(), contentGroup);

        BbkMoveBoolButton groupSwitch = contentGroup.findViewById(R.id.checkbox);
        assertTrue(groupSwitch.isChecked());
        // performClick goes through the switch's click handling, so the assertion covers the
        // screen's own write path down to the provider.
        groupSwitch.performClick();
        settle();
        assertEquals(0, readEnable(app, "hoffsetting_content_syn"));

        controller.get().findViewById(R.id.privacy_policy_rl).performClick();
        Intent policy = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ServiceActivity.class.getName(),
                app.getPackageManager().resolveActivity(policy, 0).activityInfo.name);
    }
}
