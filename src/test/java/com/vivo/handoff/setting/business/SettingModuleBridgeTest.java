/*
 * Tests SettingModuleBridge through local broadcasts once register() has run. Items are first
 * stored enabled, so a false broadcast shows up as a change in the database. The same
 * ACTION_UPDATE_HANDOFF_ENABLE action carrying service id 90001 must start
 * RequestPermissionActivity instead of writing a value. The database is read through the
 * process-wide settings manager, after settle() has let the receivers run.
 */
package com.vivo.handoff.setting.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.vivo.handoff.core.manager.AccountSession;
import com.vivo.handoff.setting.core.entity.HandOffSetManagerImpl;
import com.vivo.handoff.setting.core.entity.db.HandOffSetDBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The module bridge, once registered, switches the items other modules name by service id, and
 * sends the phone item to the permission activity on a device that places no calls.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingModuleBridgeTest {

    /**
     * Twenty rounds of a 20 ms sleep followed by a main looper drain, so broadcast handling
     * finishes before the database is read.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void broadcastsSwitchItemsByServiceId() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSystemProperties.override("ro.vivo.support.mdc", "1");
        Settings.Global.putInt(app.getContentResolver(), "obvezo_permission_agreed", 1);
        // The settings manager is one per process and keeps the permission it last saw.
        HandOffSetManagerImpl.initManager(app);
        HandOffSetManagerImpl.getInstance().getConnectBasePermissionHelper().setConnectBasePermissionStatus(true);
        AccountSession.init(app);
        // register() must come before any send; broadcasts sent earlier would reach no receiver.
        SettingModuleBridge.getInstance(app).register();
        HandOffSetDBHelper db = HandOffSetManagerImpl.getInstance().getDBHelper();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(app);
        // Both targets start enabled, so the false values sent below are visible as changes.
        for (String key : new String[]{"hoffsetting_sms_share", "multi_device_link"}) {
            com.vivo.handoff.setting.core.entity.bean.HandOffSetting setting = db.queryHandOffSet(key);
            setting.setEnable(true);
            db.updateHandoffSetEnable(setting);
        }

        // The general action names the item by service id and carries the new value.
        broadcasts.sendBroadcast(new Intent("ACTION_UPDATE_HANDOFF_ENABLE")
                .putExtra("EXTRA_UPDATE_HANDOFF_SERVICE_ID", "hoffsetting_sms_share")
                .putExtra("EXTRA_UPDATE_HANDOFF_ENABLE_VALUE", false));
        // The multi-device switch has its own action and extra, with no service id.
        broadcasts.sendBroadcast(new Intent("ACTION_UPDATE_MULTI_DEVICE_ENABLE")
                .putExtra("EXTRA_KEY_MULTI_DEVICE_ENABLE", false));
        settle();
        assertFalse(db.queryHandOffSet("hoffsetting_sms_share").isEnable());
        assertFalse(db.queryHandOffSet("multi_device_link").isEnable());

        // The phone item sent with true is expected to open the permission activity, checked
        // below.
        broadcasts.sendBroadcast(new Intent("ACTION_UPDATE_HANDOFF_ENABLE")
                .putExtra("EXTRA_UPDATE_HANDOFF_SERVICE_ID", "90001")
                .putExtra("EXTRA_UPDATE_HANDOFF_ENABLE_VALUE", true));
        settle();
        // The start is recorded on the application's shadow because no activity exists in this
        // test.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(RequestPermissionActivity.class.getName(), started.getComponent().getClassName());
        // The target must be this app's own package, not another app's.
        assertEquals(app.getPackageName(), started.getComponent().getPackageName());
    }
}
