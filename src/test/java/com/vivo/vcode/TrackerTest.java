package com.vivo.vcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.bean.TraceEvent;
import com.vivo.vcodeimpl.TrackerConfigImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

/**
 * The SDK as the app starts it: TrackerConfig.init, then events through Tracker, with the upload
 * hosts pointed (by the SDK's setting) at a server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackerTest {
    /**
     * The rule server's config for module A648: 10019 and 10020 report on any network, 10022 only
     * on Wi-Fi (so it waits in the database on the test's mobile network), 10021 is switched off.
     */
    private static final String CONFIG = "{\"code\":200,\"data\":[{\"mid\":\"A648\",\"mvs\":\"0\","
            + "\"pstatus\":\"1\",\"cstatus\":\"1\",\"ptime\":1,\"ctime\":1,\"module\":{},\"events\":["
            + "{\"eventId\":\"10019\",\"postSwitch\":\"1\",\"postType\":\"1\",\"netType\":\"0\"},"
            + "{\"eventId\":\"10020\",\"postSwitch\":\"1\",\"postType\":\"1\",\"netType\":\"0\"},"
            + "{\"eventId\":\"10022\",\"postSwitch\":\"1\",\"postType\":\"1\"},"
            + "{\"eventId\":\"10021\",\"postSwitch\":\"0\"}]}]}";

    private HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(body);
            byte[] raw = body.toByteArray();
            if (raw.length > 1 && raw[0] == (byte) 0x1f && raw[1] == (byte) 0x8b) {
                body.reset();
                new GZIPInputStream(new ByteArrayInputStream(raw)).transferTo(body);
            }
            String path = exchange.getRequestURI().getPath();
            requests.add(path + " " + body.toString(StandardCharsets.UTF_8));
            byte[] reply = (path.endsWith("/rule/get.do") ? CONFIG : "{\"code\":200}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void eventsAreCheckedStoredAndUploaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Global.putString(app.getContentResolver(), "com.vivo.vcode_host_key",
                "127.0.0.1:" + server.getAddress().getPort());
        assertTrue("default before any config", Tracker.isEventEnabled("A648", "10019", true));

        TrackerConfig.init(app, false);
        // The module config comes from the rule server; isEventEnabled answers from it.
        await(() -> Tracker.isEventEnabled("A648", "10019", false));
        assertFalse(Tracker.isEventEnabled("A648", "10021", true));
        assertTrue(requests.get(0).startsWith("/api/v1/rule/get.do"));

        // Too short a module id or event id is refused.
        Tracker.onSingleEvent(new SingleEvent("A", "10019", 1L, 0L, Collections.singletonMap("k", "bad")));
        Tracker.onSingleEvent(new SingleEvent("A648", "1", 1L, 0L, Collections.singletonMap("k", "bad")));
        Tracker.onSingleEvent(new SingleEvent("A648", "10019", System.currentTimeMillis(), 0L,
                Collections.singletonMap("k", "single")));
        Tracker.onTraceEvent(new TraceEvent("A648", "10020", Collections.singletonMap("k", "trace")));
        Tracker.onSingleEvent(new SingleEvent("A648", "10022", System.currentTimeMillis(), 0L,
                Collections.singletonMap("k", "stored")));

        String single = awaitRequest("/api/v1/data/reportor");
        assertTrue(single, single.contains("10019") && single.contains("single"));
        String trace = awaitRequest("/api/v1/data/reportpr");
        assertTrue(trace, trace.contains("10020") && trace.contains("trace"));

        SQLiteDatabase db = SQLiteDatabase.openDatabase(TrackerConfigImpl.getInstance().getContext()
                .getDatabasePath("VCodeSingleEvent.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("select event_id from single_event_A648", null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("10022", c.getString(0));
        } finally {
            db.close();
        }
        for (String r : requests) {
            assertFalse(r, r.contains("bad"));
        }
    }

    private String awaitRequest(String path) throws Exception {
        String[] found = new String[1];
        await(() -> {
            for (String r : requests) {
                if (r.startsWith(path)) {
                    found[0] = r;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            // Preference listeners and the SDK's main-thread posts run on the main looper.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
