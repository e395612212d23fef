package com.vivo.vcode;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.bean.TraceEvent;
import com.vivo.vcodeimpl.identifier.IIdentifier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

/**
 * The SDK as the app starts it: TrackerConfig.init, then events through Tracker, with the upload
 * hosts pointed (by the SDK's setting) at a server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
// The SDK starts once a process; an instrumentation setting of its own gives this class a sandbox
// (and so SDK statics) of its own, apart from other tests that start the app.
@Config(instrumentedPackages = "com.vivo.vcode.sandbox.tracker")
public class TrackerTest {
    /**
     * The rule server's config for module A648: 10019 (phone numbers masked) and 10020 report on any network, 10022 only
     * on Wi-Fi (so it waits in the database on the test's mobile network), 10021 is switched off.
     */
    private static final String CONFIG = "{\"code\":200,\"data\":[{\"mid\":\"A648\",\"mvs\":\"0\","
            + "\"pstatus\":\"1\",\"cstatus\":\"1\",\"ptime\":1,\"ctime\":1,\"module\":{},\"events\":["
            + "{\"eventId\":\"10019\",\"postSwitch\":\"1\",\"postType\":\"1\",\"netType\":\"0\","
            + "\"desensitize\":\"{\\\"phoneNum\\\":\\\"mask\\\"}\"},"
            + "{\"eventId\":\"10020\",\"postSwitch\":\"1\",\"postType\":\"1\",\"netType\":\"0\"},"
            + "{\"eventId\":\"10022\",\"postSwitch\":\"1\",\"postType\":\"1\"},"
            + "{\"eventId\":\"10021\",\"postSwitch\":\"0\"}]}]}";

    private ReportServer server;

    @Before
    public void setUp() throws Exception {
        server = new ReportServer(CONFIG);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void eventsAreCheckedStoredAndUploaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server.pointSdkHere(app);
        assertTrue("default before any config", Tracker.isEventEnabled("A648", "10019", true));

        // The app hands in its own device identifiers; they travel with the uploads.
        TrackerConfig.init(app, false, new IIdentifier() {
            @Override public String getAaid() { return null; }
            @Override public String getAsid() { return null; }
            @Override public String getDid() { return null; }
            @Override public String getEmmcid() { return null; }
            @Override public String getGaid() { return null; }
            @Override public String getGuid() { return null; }
            @Override public String getOaid() { return null; }
            @Override public String getSN() { return null; }
            @Override public String getVaid() { return "app-vaid"; }
        });
        // The module config comes from the rule server; isEventEnabled answers from it.
        ReportServer.await(() -> Tracker.isEventEnabled("A648", "10019", false));
        assertFalse(Tracker.isEventEnabled("A648", "10021", true));
        assertTrue(server.requests.get(0).startsWith("/api/v1/rule/get.do"));

        // Too short a module id or event id is refused.
        Tracker.onSingleEvent(new SingleEvent("A", "10019", 1L, 0L, Collections.singletonMap("k", "tooShortId")));
        Tracker.onSingleEvent(new SingleEvent("A648", "1", 1L, 0L, Collections.singletonMap("k", "tooShortId")));
        Tracker.onSingleEvent(new SingleEvent("A648", "10019", System.currentTimeMillis(), 0L,
                Collections.singletonMap("_s_k", "single 13812345678")));
        Tracker.onTraceEvent(new TraceEvent("A648", "10020", Collections.singletonMap("k", "trace")));
        Tracker.onSingleEvent(new SingleEvent("A648", "10022", System.currentTimeMillis(), 0L,
                Collections.singletonMap("k", "stored")));

        String single = server.awaitRequest("/api/v1/data/reportor");
        assertTrue(single, single.contains("10019") && single.contains("single ***********")
                && single.contains("\"vaid\":\"app-vaid\""));
        String trace = server.awaitRequest("/api/v1/data/reportpr");
        assertTrue(trace, trace.contains("10020") && trace.contains("trace"));

        // 10022 waits in the module's table of the SDK's SQLite file.
        ReportServer.await(() -> "10022".equals(ReportServer.storedSingleEvents()));
        for (String r : server.requests) {
            assertFalse(r, r.contains("tooShortId"));
        }
    }
}
