/*
 * Binds a device, points the push URL setting at a local server socket, and checks that a
 * missed-call broadcast and an SMS broadcast each end as one HTTP request whose body carries the
 * notification text. The bind runs on its own thread and is joined for at most 10 s. After each
 * broadcast the main looper is idled so the receiver runs. receive then blocks for the next
 * request, answers 200 and hands back the body for the assertion. The two requests are read in the
 * order the broadcasts were sent.
 */
package com.vivo.obvezo.dualconnect.apns;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.vivo.connbase.App;
import com.vivo.obvezo.connectcenter.CCTestSupport;
import com.vivo.obvezo.connectcenter.ConnectCenterManager;
import com.vivo.obvezo.connectcenter.bean.ScanDevice;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The manifest receiver forwards a missed call and an SMS to the bound iPhone's push gateway. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class APNSNotificationReceiverTest {
    @Before
    public void setUp() throws Exception {
        CCTestSupport.resetSingletons();
    }

    /** Reads one HTTP request's body from the gateway socket and answers 200. */
    private static String receive(ServerSocket server) throws Exception {
        // Reads header lines up to the blank line that ends them, keeping the last Content-Length
        // value. The prefix is 15 characters, so "Content-Length: 57" leaves " 57", which trims to
        // 57. Without that header, length stays 0 and the body is empty.
        try (Socket socket = server.accept()) {
            socket.setSoTimeout(10000);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            int length = 0;
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                if (line.toLowerCase().startsWith("content-length:")) {
                    length = Integer.parseInt(line.substring(15).trim());
                }
            }
            char[] body = new char[length];
            // read may return fewer chars than asked, so the loop keeps filling the rest of the
            // array until length chars have arrived.
            for (int read = 0; read < length; ) {
                read += in.read(body, read, length - read);
            }
            OutputStream out = socket.getOutputStream();
            // An empty 200 reply with Content-Length 0 lets the sender's request complete.
            out.write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.UTF_8));
            out.flush();
            return new String(body);
        }
    }

    @Test
    public void forwardsAMissedCallAndAnSms() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ScanDevice iphone = new ScanDevice();
        iphone.setDeviceId("iphone-1");
        iphone.setDeviceType("IPHONE");
        Thread bind = new Thread(() -> {
            try {
                ConnectCenterManager.getInstance().getBoundDeviceManager().bindDevice(iphone, null);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        bind.start();
        bind.join(10000);
        // Port 0 lets the system pick a free port, with a backlog of 5, on loopback only; the push
        // URL below is built from that port.
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            Settings.Global.putString(app.getContentResolver(), "apns_push_url",
                    "http://127.0.0.1:" + server.getLocalPort() + "/3/device");

            app.sendBroadcast(new Intent("com.android.dialer.SHOW_MISSED_CALLS_NOTIFICATION_WITHOUT_PERMISSION")
                    .putExtra("title", "Missed call").putExtra("body", "Alice")
                    .putExtra("content", "{\"title\":\"Missed call\",\"type\":1}"));
            // Idling runs the receiver, which sends the request that receive then accepts.
            shadowOf(Looper.getMainLooper()).idle();
            String call = receive(server);
            // The assertion message is the body itself, so a failure shows what actually arrived.
            assertTrue(call, call.contains("Missed call") && call.contains("Alice"));

            app.sendBroadcast(new Intent("com.vivo.mms.DUAL_CONNECT_MESSAGE")
                    .putExtra("title", "New message").putExtra("body", "Bob: hi")
                    .putExtra("content", "{\"title\":\"New message\",\"phoneNumber\":\"10086\"}"));
            shadowOf(Looper.getMainLooper()).idle();
            String sms = receive(server);
            assertTrue(sms, sms.contains("Bob: hi") && sms.contains("10086"));
        }
    }
}
