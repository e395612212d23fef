/*
 * Checks that LifecycleManager passes attachBaseContext and onCreate only to callbacks registered
 * for the process the test pretends to be, and to none in the main process or an unrelated one.
 * Two callback classes write into one shared static list, and runIn rewrites the shadow
 * ActivityManager's process list so the current pid carries a chosen name. The single test sets
 * the main process name, registers the callbacks once, then switches names and checks both the
 * dispatch return values and the recorded calls.
 */
package com.vivo.obvezo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** LifecycleManager hands the Application's lifecycle to the callback of the process it runs in. */
@RunWith(RobolectricTestRunner.class)
public class LifecycleManagerTest {
    /**
     * The callbacks are registered by class, so the test never holds their instances; this static
     * list is the only place their calls can be seen.
     */
    static final List<String> CALLS = Collections.synchronizedList(new ArrayList<>());

    /**
     * Public and static so an instance can be made from the Class alone, without an enclosing test
     * object; it records both hooks under different tags.
     */
    public static class HandoffPart extends EmptyLifecycleCallback {
        @Override
        public void onCreate(Application app) {
            CALLS.add("onCreate");
        }

        @Override
        public void attachBaseContext(Context base) {
            CALLS.add("attach");
        }
    }

    /**
     * Overrides only onCreate, so it adds nothing during attach; that is why only "attach" is
     * expected after the attach dispatch.
     */
    public static class SettingsPart extends EmptyLifecycleCallback {
        @Override
        public void onCreate(Application app) {
            CALLS.add("settings onCreate");
        }
    }

    /**
     * Replaces the shadow's process list with a single entry for this pid, so the process appears
     * to be named processName until the next call.
     */
    private static void runIn(Application app, String processName) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.pid = Process.myPid();
        info.processName = processName;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(info));
    }

    @Test
    public void callbackRunsOnlyInItsOwnProcess() {
        Application app = RuntimeEnvironment.getApplication();
        LifecycleManager manager = LifecycleManager.getInstance();
        // With this as the main process name, isMainProcess is true while runIn reports the same
        // name.
        manager.setProcessName("com.vivo.connbase");
        manager.registerCallback("com.vivo.handoff", HandoffPart.class);
        // A second part of the same process is kept beside the first; a class registered again
        // is not added twice.
        manager.registerCallback("com.vivo.handoff", SettingsPart.class);
        manager.registerCallback("com.vivo.handoff", HandoffPart.class);
        // Cleared after registering so that only calls made by the dispatches below are counted.
        CALLS.clear();

        // In the main process both dispatches return false and no registered callback runs.
        runIn(app, "com.vivo.connbase");
        assertTrue(manager.isMainProcess(app));
        assertFalse(manager.dispatchAttachBaseContext(app));
        assertFalse(manager.dispatchOnCreate(app));
        assertTrue(CALLS.isEmpty());

        // A process with no registered callbacks behaves the same way: false and nothing recorded.
        runIn(app, "com.vivo.other");
        assertFalse(manager.dispatchOnCreate(app));
        assertTrue(CALLS.isEmpty());

        runIn(app, "com.vivo.handoff");
        assertFalse(manager.isMainProcess(app));
        // As "com.vivo.handoff" attach returns true, and only HandoffPart records anything, since
        // SettingsPart adds nothing on attach.
        assertTrue(manager.dispatchAttachBaseContext(app));
        assertEquals(List.of("attach"), CALLS);
        CALLS.clear();
        assertTrue(manager.dispatchOnCreate(app));
        // Two calls means each class ran exactly once, so registering HandoffPart again did not
        // add a second copy; containsAll leaves their order open.
        assertEquals(2, CALLS.size());
        assertTrue(CALLS.containsAll(List.of("onCreate", "settings onCreate")));
    }
}
