/*
 * Runs a local HTTP server for SDK tests. Every request is recorded as its path and body, with
 * gzip bodies unzipped first. The reply is the given config for rule requests and a fixed code-200
 * JSON for everything else. pointSdkHere writes the server's port into the setting the SDK reads
 * for its hosts. awaitRequest and await poll that record or any condition, draining the main
 * looper between tries. storedSingleEvents reads the SDK's SQLite file directly.
 */
package com.vivo.vcode;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;
import com.vivo.vcodeimpl.TrackerConfigImpl;

import org.robolectric.Shadows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

/**
 * The SDK's report and rule server for tests, on 127.0.0.1: answers the rule request with the
 * given config, every other post with code 200, and keeps each request's path and (unzipped) body.
 */
final class ReportServer {
    /**
     * The server's handler thread appends while test threads iterate; a copy-on-write list lets
     * both happen without ConcurrentModificationException.
     */
    final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    ReportServer(String config) throws Exception {
        // Port 0 lets the system pick a free port, read back later through getAddress in
        // pointSdkHere.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(body);
            byte[] raw = body.toByteArray();
            // 0x1f 0x8b is the gzip header. The length check keeps bodies of 0 or 1 byte as they
            // are.
            if (raw.length > 1 && raw[0] == (byte) 0x1f && raw[1] == (byte) 0x8b) {
                body.reset();
                new GZIPInputStream(new ByteArrayInputStream(raw)).transferTo(body);
            }
            String path = exchange.getRequestURI().getPath();
            // Stored as "path body", which awaitRequest matches by path prefix.
            requests.add(path + " " + body.toString(StandardCharsets.UTF_8));
            // endsWith lets the rule path match under whatever prefix the SDK uses.
            byte[] reply = (path.endsWith("/rule/get.do") ? config : "{\"code\":200}")
                    .getBytes(StandardCharsets.UTF_8);
            // The declared length must equal the reply's byte count, or the client may read a
            // truncated or hanging body.
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
    }

    /** Points the SDK's hosts at this server (the setting ConfigManager reads). */
    void pointSdkHere(Context context) {
        Settings.Global.putString(context.getContentResolver(), "com.vivo.vcode_host_key",
                "127.0.0.1:" + server.getAddress().getPort());
    }

    void stop() {
        server.stop(0);
    }

    /**
     * Returns the first recorded request whose entry starts with the path. The one-element array
     * gives the lambda a slot to write into.
     */
    String awaitRequest(String path) throws Exception {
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

    static void await(Callable<Boolean> condition) throws Exception {
        // Gives a 30-second budget; past it the assertion below fails the test with "timed out".
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            // Preference listeners and the SDK's main-thread posts run on the main looper.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The event ids in module A648's table of the SDK's single-event database, or null before it exists. */
    static String storedSingleEvents() {
        String path = TrackerConfigImpl.getInstance().getContext().getDatabasePath("VCodeSingleEvent.db").getPath();
        StringBuilder ids = new StringBuilder();
        // Opens read-only so the check cannot create the file or table itself.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("select event_id from single_event_A648", null)) {
            while (c.moveToNext()) {
                ids.append(c.getString(0));
            }
        } catch (RuntimeException notWrittenYet) {
            return null;
        }
        // Ids are joined with no separator, so "" means an existing but empty table and "10022"
        // means exactly that one row.
        return ids.toString();
    }
}
