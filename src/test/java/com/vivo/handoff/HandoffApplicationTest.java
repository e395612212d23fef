/*
 * Checks that HandoffApplication starts only when the device reports the handoff process. A first
 * dispatch, made while the process list names the connect-base process, returns false and leaves
 * no instance. HandoffTestHost.start then reports the handoff process and dispatches again.
 */
package com.vivo.handoff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.vivo.handoff.connectbase.launch.HandOffSettingServiceLaunch;
import com.vivo.handoff.dock.HandOffBizConfigHelper;
import com.vivo.obvezo.app.LifecycleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** App's LifecycleManager hands the com.vivo.handoff process, and no other, to HandoffApplication. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.vivo.handoff.HandoffApplicationTest")
public class HandoffApplicationTest {
    @Test
    public void onCreateRunsInTheHandoffProcessOnly() {
        Application app = RuntimeEnvironment.getApplication();
        LifecycleManager lifecycle = LifecycleManager.getInstance();
        // LifecycleManager is given the connect-base name here, and start sets the same name
        // again, so the only difference between the refused and the accepted dispatch is the
        // process name the ActivityManager shadow reports.
        lifecycle.setProcessName("com.vivo.connbase");
        lifecycle.registerCallback("com.vivo.handoff", HandoffApplication.class);
        HandoffTestHost.runIn(app, "com.vivo.connbase");
        assertFalse(lifecycle.dispatchOnCreate(app));
        assertNull(HandoffApplication.getInstance());

        FakeConnectEngine engine = new FakeConnectEngine();
        HandoffTestHost.start(engine);
        // assertSame proves the instance is the very Robolectric application the dispatch was
        // given, not a new object.
        assertSame(app, HandoffApplication.getInstance());
        // Every step ran: the adapters are up and the dock's business table is read (phone groups
        // 0 to 2 of the asset).
        assertTrue(HandOffSettingServiceLaunch.isServiceOn);
        assertEquals(4, HandOffBizConfigHelper.getInstance().getAllChild().size());
    }
}
