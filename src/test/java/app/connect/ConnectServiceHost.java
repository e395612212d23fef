package app.connect;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.provider.Settings;

import com.vivo.connbase.VivoConnectService;
import com.vivo.connbase.ssdp.message.SsdpConstants;
import com.vivo.connbase.ssdp.message.SsdpResponseMsg;
import com.vivo.connbase.ssdp.message.SsdpSocket;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.scene.task.Task;

/**
 * What the connect tests share: the connect service Robolectric creates from the manifest, its
 * binder handed to the client for the intent the client binds, as the host does; a Wi-Fi network
 * with SSDP on loopback; and waiting while the main looper runs.
 */
public final class ConnectServiceHost {
    private ConnectServiceHost() {
    }

    /** The intent the client binds: this app's connect service, under the action it names. */
    public static Intent connectIntent() {
        return new Intent("com.vivo.obvezo.action.VIVO_CONNECT_SERVICE")
                .setComponent(new ComponentName("com.vivo.connbase", "com.vivo.connbase.VivoConnectService"));
    }

    public static VivoConnectService bindConnectService(Application app) {
        Intent intent = connectIntent();
        VivoConnectService service = Robolectric.buildService(VivoConnectService.class, intent).create().get();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                service.onBind(intent));
        return service;
    }

    /** On a Wi-Fi network, with SSDP sent to this machine instead of the multicast group. */
    public static void onWifiWithSsdpOnLoopback(Application app) {
        Settings.Global.putString(app.getContentResolver(), SsdpSocket.GROUP_HOST_SETTING, "127.0.0.1");
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        Shadows.shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
    }

    /** A peer answers on loopback with its service, until the scan has found something. */
    public static void peerAnnouncesItselfUntilFound(String peerId, String sd, String name, String type,
            List<String> found) throws Exception {
        SsdpResponseMsg msg = new SsdpResponseMsg();
        msg.setDeviceId(peerId);
        msg.setServiceRecord(sd);
        msg.setDeviceName(name);
        msg.setDeviceType(type);
        msg.setVersion(3);
        byte[] bytes = msg.buildMessage().getBytes(StandardCharsets.UTF_8);
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        try (DatagramSocket peer = new DatagramSocket(0, loopback)) {
            long end = System.currentTimeMillis() + 30000;
            while (found.isEmpty() && System.currentTimeMillis() < end) {
                peer.send(new DatagramPacket(bytes, bytes.length, loopback, SsdpConstants.MULTICAST_PORT));
                Thread.sleep(100);
                Shadows.shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    public static <T> Task<T> done(Task<T> task) throws InterruptedException {
        waitFor(task::isComplete);
        return task;
    }
}
