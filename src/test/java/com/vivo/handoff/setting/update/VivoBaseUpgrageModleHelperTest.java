/*
 * Runs the upgrade check against a MockWebServer on loopback. Each test points the helper at the
 * server through a system property, queues a canned JSON answer, starts a check and reads back the
 * code the helper hands to its callback. setUp and tearDown wrap every test, so the property is
 * only set while its server is running.
 */
package com.vivo.handoff.setting.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.vivo.upgradelibrary.UpgrageModleHelper;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The upgrade check asks the upgrade server (here on loopback) and reports what it answers.
 */
@RunWith(RobolectricTestRunner.class)
public class VivoBaseUpgrageModleHelperTest {
    private MockWebServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = new MockWebServer();
        // Port 0 lets the system choose a free port; url() then reports the port that was actually
        // bound.
        mServer.start(java.net.InetAddress.getLoopbackAddress(), 0);
        // Only the base URL is set here; the query string that the test checks is added by the
        // helper when it builds its request.
        System.setProperty(UpgrageModleHelper.SERVER_PROPERTY, mServer.url("/upgrade/query").toString());
    }

    @After
    public void tearDown() throws Exception {
        // The property is cleared before shutdown so that no later code finds the URL of a server
        // that is gone.
        System.clearProperty(UpgrageModleHelper.SERVER_PROPERTY);
        mServer.shutdown();
    }

    private static List<Integer> check(Application app, int flag) throws InterruptedException {
        List<Integer> results = new ArrayList<>();
        VivoBaseUpgrageModleHelper.checkVersionAndUpgrade(app, flag, results::add);
        // The check reports asynchronously, so the main looper is idled every 20 ms until a result
        // appears, for at most 100 rounds (about two seconds). If nothing arrives, the list is
        // returned empty and the caller's get(0) fails the test.
        for (int i = 0; i < 100 && results.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return results;
    }

    @Test
    public void reportsTheServersAnswer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        VivoBaseUpgrageModleHelper.initSDK(app);

        // MockWebServer answers requests with queued responses in order, so this body serves only
        // the next check.
        mServer.enqueue(new MockResponse().setBody("{\"stat\":210,\"vername\":\"2.0\",\"vercode\":2}"));
        List<Integer> manual = check(app, VivoBaseUpgrageModleHelper.FLAG_CHECK_BY_USER);
        assertEquals(VivoBaseUpgrageModleHelper.RESPONSE_UPDATE_REQUIRED, (int) manual.get(0));
        // takeRequest hands back requests in the order they arrived, so this is the user-triggered
        // check.
        assertTrue(mServer.takeRequest().getPath().startsWith("/upgrade/query?pkg=com.vivo.connbase"));

        mServer.enqueue(new MockResponse().setBody("{\"stat\":200}"));
        List<Integer> background = check(app, VivoBaseUpgrageModleHelper.DEFAULT);
        assertEquals(VivoBaseUpgrageModleHelper.RESPONSE_NO_UPDATE_REQUIRED, (int) background.get(0));
    }
}
