/*
 * Checks the client SDK's behaviour without the real service. Each test either registers a binder
 * for the connect intent with ShadowApplication or passes a ContextWrapper whose bindService
 * refuses or never connects. It then calls ConnectionClient, SceneSyncClient or the client from
 * getSceneSync and checks the Task error codes, the number of binds or the calls that reached the
 * service. serveRecordingBinder, onServiceCall and drain share the calls list and sentDescriptors
 * with the test that set them up, and a test must call serveRecordingBinder before it gets its
 * client.
 */
package app.connect;

import static app.connect.ConnectServiceHost.connectIntent;
import static app.connect.ConnectServiceHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Binder;
import android.os.DeadObjectException;
import android.os.Messenger;
import android.os.ParcelFileDescriptor;

import com.vivo.connect.transfer.Payload;
import com.vivo.obvezo.IClient;
import com.vivo.obvezo.ISceneSync;
import com.vivo.obvezo.ITagTouchedCallback;
import com.vivo.obvezo.nfc.Scene;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import app.scene.task.Task;

/**
 * The client SDK's own rules: which services it binds, what it refuses before calling it, how it
 * answers a failed bind, a client for another Context, and stopping a stream that is being sent.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectClientRulesTest {
    private static final String SD = "com.example.SERVICE";
    private static final String DD = "peer-device";

    private Application app;
    private ShadowApplication shadowApp;
    /**
     * Service calls arrive on binder and client threads while the test thread reads the list, so a
     * copy-on-write list keeps reads and appends from clashing.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * Written by onServiceCall on a service-call thread; volatile so the test thread sees the
     * array once sendPayload has run.
     */
    private volatile ParcelFileDescriptor[] sentDescriptors;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowApp = Shadows.shadowOf(app);
    }

    /** A service binder that records the calls made on it and keeps what sendPayload hands over. */
    private void serveRecordingBinder() {
        Binder binder = new Binder();
        // A dynamic proxy implements every IClient method through onServiceCall, so no stub class
        // is needed.
        IClient service = (IClient) Proxy.newProxyInstance(IClient.class.getClassLoader(),
                new Class<?>[]{IClient.class}, (proxy, method, args) -> onServiceCall(binder, method, args));
        // With the interface attached, the client's connection resolves the binder to this proxy
        // in-process, and its calls run as plain Java calls.
        binder.attachInterface(service, IClient.class.getName());
        shadowApp.setComponentNameAndServiceForBindServiceForIntent(connectIntent(),
                connectIntent().getComponent(), binder);
    }

    private Object onServiceCall(Binder binder, Method method, Object[] args) throws Exception {
        // asBinder is answered without being recorded, so calls lists only real service methods.
        if (method.getName().equals("asBinder")) {
            return binder;
        }
        calls.add(method.getName());
        if (method.getName().equals("sendPayload")) {
            // The sixth argument carries the pipe descriptors; index 0 is the read end that the
            // thread below drains.
            sentDescriptors = (ParcelFileDescriptor[]) args[5];
            // The receiving end drains the pipe, as the service's transmitter does.
            new Thread(() -> drain(sentDescriptors[0])).start();
        }
        ((Messenger) args[0]).send(android.os.Message.obtain());
        return null;
    }

    private static void drain(ParcelFileDescriptor fd) {
        try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(fd)) {
            byte[] buf = new byte[4096];
            // Ends only at -1, when every write end of the pipe is closed, or on an IOException,
            // so the sender never blocks on a full pipe.
            while (in.read(buf) != -1) {
                // keep reading until the sender closes its end
            }
        } catch (IOException ignored) {
            // the sender closed the pipe
        }
    }

    @Test
    public void bytesOverTheLimitAreRefusedWith307AndNeverReachTheService() throws Exception {
        serveRecordingBinder();
        ConnectionClient client = ConnectionManager.getConnectionClient(app);

        // MAX_DATA_SIZE + 1 is one byte over the limit, so the client refuses the payload before
        // it binds or calls the service.
        Task<Void> task = client.sendPayload(DD, SD, Payload.fromBytes(new byte[ConnectionClient.MAX_DATA_SIZE + 1]), 0);

        assertTrue(task.isComplete());
        assertEquals(307, task.getErrorCode());
        // Waiting on a later call makes sure that anything sent earlier would already be in calls;
        // only getDeviceId being there shows that sendPayload never reached the service.
        Task<String> id = client.getDeviceId();
        waitFor(id::isComplete);
        assertEquals(List.of("getDeviceId"), calls);
    }

    @Test
    public void aServiceThatCannotBeBoundFailsTheTaskWith403() {
        ContextWrapper unbindable = new ContextWrapper(app) {
            @Override
            public boolean bindService(Intent service, android.content.ServiceConnection conn, int flags) {
                // Returning false reports that the bind failed at once.
                return false;
            }
        };

        Task<Boolean> task = ConnectionManager.getConnectionClient(unbindable).isAccountLogin();

        // The task is already complete when it is returned, so a refused bind is answered
        // synchronously with 403.
        assertTrue(task.isComplete());
        assertFalse(task.isSuccessful());
        assertEquals(403, task.getErrorCode());
    }

    @Test
    public void aServiceCallThatThrowsFailsTheTaskWith403() throws Exception {
        Binder binder = new Binder();
        binder.attachInterface((IClient) Proxy.newProxyInstance(IClient.class.getClassLoader(), new Class<?>[]{IClient.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("asBinder")) {
                        return binder;
                    }
                    // Every method except asBinder throws, so the client meets a binder that has
                    // died.
                    throw new DeadObjectException();
                }), IClient.class.getName());
        shadowApp.setComponentNameAndServiceForBindServiceForIntent(connectIntent(), connectIntent().getComponent(), binder);

        Task<String> id = ConnectionManager.getConnectionClient(app).getDeviceId();

        waitFor(id::isComplete);
        // A throwing call ends with the same 403 code as a bind that fails.
        assertEquals(403, id.getErrorCode());
    }

    @Test
    public void anotherContextGetsANewClientAndTheOldOneUnbinds() {
        serveRecordingBinder();
        ConnectionClient first = ConnectionManager.getConnectionClient(app);
        // The same Context gets the cached client back.
        assertSame(first, ConnectionManager.getConnectionClient(app));
        // This call makes the first client bind, so there is a connection for the second client to
        // unbind.
        first.getDeviceId();
        int unbound = shadowApp.getUnboundServiceConnections().size();

        ConnectionClient second = ConnectionManager.getConnectionClient(new ContextWrapper(app));

        assertNotSame(first, second);
        // Exactly one more connection is unbound, so making a client for a new Context releases
        // the old client's binding.
        assertEquals(unbound + 1, shadowApp.getUnboundServiceConnections().size());
    }

    @Test
    public void cancelTransmitStopsTheStreamBeingSent() throws Exception {
        serveRecordingBinder();
        ConnectionClient client = ConnectionManager.getConnectionClient(app);
        EndlessStream source = new EndlessStream();
        // Long.MAX_VALUE as the size means a length limit never stops the flush; only cancelling
        // can end it.
        Payload payload = Payload.fromStream(source, "movie.mp4", Long.MAX_VALUE);

        client.sendPayload(DD, SD, payload, 1);
        // Cancelling is tried only after the flush has read from the source, so the test stops a
        // transfer that is already running.
        waitFor(() -> source.bytesRead > 0);
        client.cancelTransmit(SD, DD, payload.getId());

        // closed turns true only through close(), so this proves the cancel closed the source
        // stream.
        waitFor(() -> source.closed);
        assertTrue(calls.contains("cancelTransmit"));
    }

    /** This app's scene-sync service as a binder that records what reaches it. */
    private List<String> serveSceneSync() {
        List<String> received = new CopyOnWriteArrayList<>();
        ISceneSync.Stub service = new ISceneSync.Stub() {
            @Override
            public void localBtOn(boolean success) {
                received.add("bt " + success);
            }

            @Override
            public void setTagTouchedCallback(String packageName, ITagTouchedCallback callback) throws android.os.RemoteException {
                received.add("tag " + packageName);
                // The callback fires during the registration call, so "touched" lands right after
                // "tag" in received.
                callback.onTouched();
            }

            @Override
            public void sync(Scene scene) {
                received.add("sync " + scene.getPackageName());
            }
        };
        // The same action and component the scene-sync client binds to must be registered here, or
        // the shadow has no service to hand out for the bind.
        Intent intent = new Intent("com.vivo.obvezo.action.VIVO_SCENE_SYNC_SERVICE")
                .setComponent(new ComponentName("com.vivo.connbase", "com.vivo.connbase.nfc.SceneSyncService"));
        shadowApp.setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service);
        return received;
    }

    @Test
    public void theSceneSyncClientReachesThisAppsSceneSyncService() throws Exception {
        List<String> received = serveSceneSync();
        SceneSyncCallback client = ConnectionManager.getSceneSync(app);

        client.onSceneResult("com.example", () -> received.add("touched"));
        client.sync(new Scene("com.example", true, "extra"));
        client.onSync(true);

        waitFor(() -> received.size() == 4);
        // The order shows that the three calls reach the service in the order they were made, with
        // the tag callback running inside the first.
        assertEquals(List.of("tag com.example", "touched", "sync com.example", "bt true"), received);
    }

    @Test
    public void aClientReleasedWhileItsBindIsPendingBindsAgainOnItsNextCall() throws Exception {
        serveRecordingBinder();
        AtomicInteger binds = new AtomicInteger();
        ContextWrapper slow = new ContextWrapper(app) {
            @Override
            public boolean bindService(Intent service, android.content.ServiceConnection conn, int flags) {
                // The first bind is accepted but the service never connects.
                return binds.getAndIncrement() == 0 || super.bindService(service, conn, flags);
            }

            // Does nothing, because the first connection never reached the wrapped application and
            // so there is nothing there to unbind.
            @Override
            public void unbindService(android.content.ServiceConnection conn) {
            }
        };
        ConnectionClient client = ConnectionManager.getConnectionClient(slow);
        client.getDeviceId();
        client.release();

        Task<String> id = client.getDeviceId();

        waitFor(id::isComplete);
        // Two binds: the pending one from the first call, and a fresh one after release for the
        // second call.
        assertEquals(2, binds.get());
        // The call made before the release may reach the new binding too, if its thread wakes late.
        assertTrue(calls.contains("getDeviceId"));
    }

    @Test
    public void aSceneSyncBindThatIsRefusedIsTriedAgainOnTheNextCall() throws Exception {
        List<String> received = serveSceneSync();
        AtomicInteger binds = new AtomicInteger();
        ContextWrapper refusingOnce = new ContextWrapper(app) {
            @Override
            public boolean bindService(Intent service, android.content.ServiceConnection conn, int flags) {
                // The first bind gets false because getAndIncrement returned 0; later binds go
                // through to the registered service.
                return binds.getAndIncrement() > 0 && super.bindService(service, conn, flags);
            }
        };
        SceneSyncClient client = new SceneSyncClient(refusingOnce);

        client.onSync(true);
        client.sync(new Scene("com.example", true, "extra"));

        waitFor(() -> received.contains("sync com.example"));
        // onSync triggers the refused bind; sync then binds again, and that second bind delivers
        // the scene.
        assertEquals(2, binds.get());
    }

    /** A source that never ends on its own: only stopping the flush closes it. */
    private static class EndlessStream extends InputStream {
        /**
         * Both fields are written on the sending thread and polled by the test thread, so they are
         * volatile.
         */
        volatile long bytesRead;
        volatile boolean closed;

        @Override
        public int read() {
            // The single-byte read never returns -1, so it never signals the end of the stream.
            return 0;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            // Once closed, reads fail, which ends the flush that is using this stream.
            if (closed) {
                throw new IOException("closed");
            }
            try {
                // The 2 ms pause paces the source at about 512 bytes per call, so the transfer is
                // still running when the cancel arrives.
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            int n = Math.min(len, 512);
            bytesRead += n;
            return n;
        }

        @Override
        public void close() {
            closed = true;
        }
    }
}
