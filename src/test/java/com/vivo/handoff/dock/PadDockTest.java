/*
 * Runs the pad dock path end to end. A LinkService is made bindable before the handoff process
 * starts, and the demo app gets a launcher activity. A type 300 message from the phone's demo app
 * must put a package/class card on the dock. Tapping the card sends a service start flagged
 * source_link_icon, which HandoffServiceRemote turns into an activity launch carrying the
 * message's extras.
 */
package com.vivo.handoff.dock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.vivo.handoff.FakeConnectEngine;
import com.vivo.handoff.HandoffTestHost;
import com.vivo.handoff.linksocket.ConnectManagerUtil;
import com.vivo.handoff.service.HandoffServiceRemote;
import com.vivo.handoff.service.aidl.HandoffMsg;
import com.vivo.linkservice.service.LinkService;

import device.props.SystemProps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

/**
 * On a pad the dock binds the link service; a phone app's dock request (message 300) puts a card
 * on the dock, and tapping it starts the activity the card names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.vivo.handoff.dock.PadDockTest")
public class PadDockTest {
    @Test
    public void dockCardLaunchesTheActivityItNames() throws Exception {
        SystemProps.isPad = true;
        Application app = RuntimeEnvironment.getApplication();
        LinkService link = Robolectric.buildService(LinkService.class).create().get();
        Intent linkIntent = new Intent().setComponent(
                new ComponentName("com.vivo.linkservice", "com.vivo.linkservice.service.LinkService"));
        // Registered before HandoffTestHost.start, so a bind to this component during startup gets
        // this LinkService's binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                linkIntent, linkIntent.getComponent(), link.onBind(linkIntent));
        ComponentName target = new ComponentName(HandoffTestHost.DEMO_PACKAGE, HandoffTestHost.DEMO_PACKAGE + ".MainActivity");
        HandoffTestHost.start(new FakeConnectEngine());
        // The demo handoff app, installed by the host, has a launcher activity.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(target);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(target, launcher);
        // The pad's handoff service runs; on creation it caches the installed packages.
        Robolectric.buildService(HandoffServiceRemote.class).create();

        HandoffMsg dockParams = new HandoffMsg();
        dockParams.msgStr = "{\"support_dock\":\"true\",\"handoff_launch_type\":\"1\",\"agreement_type\":\"1\"}";
        // The message text supplies amk "page=7" and the params mark dock support; the sending
        // device id "phone-device" must later come back as the adik extra.
        ConnectManagerUtil.onMsgReceive(HandoffTestHost.DEMO_APP_ID, "phone-device", 300,
                "{\"link_icon_pending_process_class\":\"0\",\"amk\":\"page=7\"}", dockParams);
        // The card id is the target's package and class joined by a slash, and it must be the only
        // card on the dock.
        String card = target.getPackageName() + "/" + target.getClassName();
        assertEquals(Collections.singletonList(card), LinkService.getCards());

        assertTrue(LinkService.tap(app, card));
        Intent tapped = shadowOf(app).getNextStartedService();
        // Other started services may be queued ahead of the tap's intent; the loop drops them
        // until one has source_link_icon true, and assertNotNull fails if none does.
        while (tapped != null && !tapped.getBooleanExtra("source_link_icon", false)) {
            tapped = shadowOf(app).getNextStartedService();
        }
        assertNotNull(tapped);
        // The tapped intent goes to a fresh HandoffServiceRemote through startCommand, which must
        // start the target activity with amk from the message and adik set to the sender.
        Robolectric.buildService(HandoffServiceRemote.class, tapped).create().startCommand(0, 1);
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals(target, launched.getComponent());
        assertEquals("page=7", launched.getStringExtra("amk"));
        assertEquals("phone-device", launched.getStringExtra("adik"));
    }
}
