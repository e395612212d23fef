package com.vivo.vcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcodeimpl.date.AnotherDayManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The receivers the SDK registers when TrackerConfig.init starts it: connectivity (a Wi-Fi
 * connection sends the events kept for Wi-Fi) and the date change.
 */
@RunWith(RobolectricTestRunner.class)
// The SDK starts once a process; an instrumentation setting of its own gives this class a sandbox
// (and so SDK statics) of its own, apart from other tests that start the app.
@Config(instrumentedPackages = "com.vivo.vcode.sandbox.receivers")
public class SdkReceiversTest {
    /** 10022 reports only on Wi-Fi; the module's own report timer is an hour. */
    private static final String CONFIG = "{\"code\":200,\"data\":[{\"mid\":\"A648\",\"mvs\":\"0\","
            + "\"pstatus\":\"1\",\"cstatus\":\"1\",\"ptime\":1,\"ctime\":1,\"module\":{\"postDelay\":60},"
            + "\"events\":[{\"eventId\":\"10022\",\"postSwitch\":\"1\",\"postType\":\"1\"}]}]}";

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
    public void receiversReactToBroadcasts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server.pointSdkHere(app);
        TrackerConfig.init(app, false);
        ReportServer.await(() -> Tracker.isEventEnabled("A648", "10022", false));

        Tracker.onSingleEvent(new SingleEvent("A648", "10022", System.currentTimeMillis(), 0L,
                Collections.singletonMap("k", "wifi only")));
        ReportServer.await(() -> "10022".equals(ReportServer.storedSingleEvents()));
        // The report after start-up (20 s) finds no network the event may use.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        Thread.sleep(500);
        assertFalse(server.requests.toString().contains("10022"));

        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The receiver's listeners run on the SDK's pool; the report follows three minutes later.
        Thread.sleep(2000);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(4));
        String upload = server.awaitRequest("/api/v1/data/reportod");
        assertTrue(upload, upload.contains("10022") && upload.contains("wifi only"));
        ReportServer.await(() -> "".equals(ReportServer.storedSingleEvents()));

        AtomicReference<String> day = new AtomicReference<>();
        AnotherDayManager.getInstance().registerListener(day::set);
        Thread.sleep(200);
        app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        ReportServer.await(() -> day.get() != null);
        assertEquals(AnotherDayManager.getInstance().getCurrentDate(), day.get());
    }
}
