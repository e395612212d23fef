/*
 * Exercises RequestPermissionActivity under Robolectric. Each test sets the support property and
 * the global agreed flag, starts the activity, feeds it a result and then reads the result code
 * the activity returns. The first test also takes the phone app set 90001 from enabled=false to
 * the stored answer, and checks which app and action the activity asks. Every step that posts work
 * is followed by settle(), so the assertions after it see work that reached the main looper.
 */
package com.vivo.handoff.setting.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.vivo.handoff.setting.core.entity.HandOffSetManagerImpl;
import com.vivo.handoff.setting.core.entity.bean.HandOffAppSet;
import com.vivo.handoff.setting.core.entity.db.HandOffSetDBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The permission activity asks the phone-handoff app, writes its answer to the phone app set
 * (90001) and returns the outcome.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestPermissionActivityTest {

    /**
     * Sleeps 20 ms and then drains the main looper, twenty times (about 400 ms in all). Work that
     * lands on the looper during that time runs before the next assertion; a single idle() would
     * miss anything posted after it.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void asksThePhoneHandoffAppAndWritesItsAnswer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both tests start from the same gates: support property 1 and the global agreed flag 1.
        ShadowSystemProperties.override("ro.vivo.support.mdc", "1");
        Settings.Global.putInt(app.getContentResolver(), "obvezo_permission_agreed", 1);
        // The settings manager is one per process and keeps the permission it last saw.
        HandOffSetManagerImpl.initManager(app);
        HandOffSetManagerImpl.getInstance().getConnectBasePermissionHelper().setConnectBasePermissionStatus(true);
        HandOffSetManagerImpl.initManager(app);
        HandOffSetDBHelper db = HandOffSetManagerImpl.getInstance().getDBHelper();
        HandOffAppSet phone = db.queryHandOffAppSet("90001");
        // The phone set is stored disabled first, so the last assertion can pass only if the
        // activity's answer writes enable=true.
        phone.setEnable(false);
        db.updateHandOffAppSetEnable(phone);

        // setup() runs create, start and resume, so the request for a result is already recorded
        // when settle() returns.
        ActivityController<RequestPermissionActivity> controller = Robolectric.buildActivity(RequestPermissionActivity.class).setup();
        settle();
        ShadowActivity shadow = shadowOf(controller.get());
        // Returns the first recorded start-for-result. It is null if the activity never asked, and
        // the asserts below would then fail.
        ShadowActivity.IntentForResult asked = shadow.getNextStartedActivityForResult();
        assertEquals("com.vivo.phonehandoff", asked.intent.getPackage());
        assertEquals("com.vivo.phonehandoff.PhoneHandoffSettingActivity", asked.intent.getAction());

        // Delivers RESULT_OK with is_pass=true, as if the phone-handoff settings screen had
        // answered.
        shadow.receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("is_pass", true));
        settle();
        assertTrue(controller.get().isFinishing());
        // A passed request returns 0. The -1 default tells a missing extra apart from any real
        // code.
        assertEquals(0, shadow.getResultIntent().getIntExtra("extra_request_result_code", -1));
        assertTrue(db.queryHandOffAppSet("90001").isEnable());
    }

    @Test
    public void aResultWithoutDataEndsAsInvalid() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSystemProperties.override("ro.vivo.support.mdc", "1");
        Settings.Global.putInt(app.getContentResolver(), "obvezo_permission_agreed", 1);
        ActivityController<RequestPermissionActivity> controller = Robolectric.buildActivity(RequestPermissionActivity.class).setup();
        settle();
        ShadowActivity shadow = shadowOf(controller.get());
        // A canceled result with null data must still produce a result intent, with code 2.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, shadow.getResultIntent().getIntExtra("extra_request_result_code", -1));
    }
}
