/*
 * Checks the cleanup the process-killed broadcast triggers. The test first sets the speed-up
 * setting on and calls DeputyWifiController.disable, which puts the deputy-Wi-Fi settings in their
 * connected state. It then sends the broadcast and drains the main looper. Finally it expects a
 * logged successful group removal and the three settings at the values asserted below.
 */
package com.vivo.pcsuite.pcconnect.wifip2p.deputy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PhoenixReceiverTest {
    @Test
    public void killBroadcastRemovesTheGroupAndRestoresDeputyWifi() {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        // The state the PC link leaves behind while connected: deputy Wi-Fi parked off.
        Settings.Global.putInt(resolver, "dualwifi_speedup_on", 1);
        DeputyWifiController.disable(app);
        // Proves disable wrote the close flag, so the later expected 0 shows the receiver reset it
        // rather than the flag never being set.
        assertEquals(1, Settings.Global.getInt(resolver, "vivoshare_close_dualwifi", -1));

        app.sendBroadcast(new Intent("com.vivo.easyshare.intent.action.PROCESS_KILLED"));
        // Robolectric delivers the broadcast on the main looper, so the receiver runs only here,
        // before any assertion reads its effects.
        shadowOf(Looper.getMainLooper()).idle();

        // App's start sets ConnLog's tag prefix.
        assertTrue(ShadowLog.getLogsForTag("vConn_Phoenix").stream().anyMatch(l -> l.msg.equals("Remove group: success")));
        assertEquals(1, Settings.Global.getInt(resolver, "dualwifi_speedup_on", -1));
        assertEquals(0, Settings.Global.getInt(resolver, "vivoshare_close_dualwifi", -1));
        // The read defaults to 0, so getting -1 means the key was written with -1, not left unset.
        assertEquals(-1, Settings.Global.getInt(resolver, "preview_state_by_vivoshare", 0));
    }
}
