package com.vivo.handoff.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.vivo.handoff.setting.center.device.ConnectCenterDeviceState;
import com.vivo.handoff.setting.center.device.ConnectCenterDeviceStateImpl;
import com.vivo.handoff.setting.core.entity.HandOffSetManagerImpl;
import com.vivo.handoff.setting.core.entity.bean.HandOffSetting;
import com.vivo.handoff.setting.core.entity.db.HandOffSetDBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The settings process's application delegate starts the module bridge, which then switches the
 * items other modules name, and the device-state hub, which reports the local radios and screen;
 * on terminate both stop.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.vivo.handoff.setting.HandOffSetUIApplicationTest")
public class HandOffSetUIApplicationTest {

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void switchSms(Application app, boolean enable) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("ACTION_UPDATE_HANDOFF_ENABLE")
                .putExtra("EXTRA_UPDATE_HANDOFF_SERVICE_ID", "hoffsetting_sms_share")
                .putExtra("EXTRA_UPDATE_HANDOFF_ENABLE_VALUE", enable));
    }

    @Test
    public void startsTheBridgeAndTheDeviceStatesAndStopsThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSystemProperties.override("ro.vivo.support.mdc", "1");
        Settings.Global.putInt(app.getContentResolver(), "obvezo_permission_agreed", 1);
        // The analytics SDK the delegate starts talks to this machine only.
        Settings.Global.putString(app.getContentResolver(), "com.vivo.vcode_host_key", "127.0.0.1:9");
        HandOffSetManagerImpl.initManager(app);
        HandOffSetManagerImpl.getInstance().getConnectBasePermissionHelper().setConnectBasePermissionStatus(true);
        HandOffSetDBHelper db = HandOffSetManagerImpl.getInstance().getDBHelper();
        HandOffSetting sms = db.queryHandOffSet("hoffsetting_sms_share");
        sms.setEnable(true);
        db.updateHandoffSetEnable(sms);

        // The hub is one per process: the delegate starts the one a screen listens to.
        ConnectCenterDeviceState states = ConnectCenterDeviceStateImpl.getInstance(app);
        Map<Integer, Integer> heard = new ConcurrentHashMap<>();
        states.addDeviceStateListener(heard::put);
        HandOffSetUIApplication delegate = new HandOffSetUIApplication();
        delegate.onCreate(app);
        settle();

        switchSms(app, false);
        settle();
        assertFalse(db.queryHandOffSet("hoffsetting_sms_share").isEnable());
        // The screen is on and mirroring is on by default; both are told to the listeners.
        assertEquals(4, states.getDeviceState(32));
        assertEquals(Integer.valueOf(4), heard.get(8));
        assertTrue(heard.containsKey(0));

        delegate.onTerminate();
        switchSms(app, true);
        settle();
        assertFalse(db.queryHandOffSet("hoffsetting_sms_share").isEnable());
        assertEquals(0, states.getDeviceState(32));
    }
}
