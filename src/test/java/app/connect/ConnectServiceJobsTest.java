/*
 * Runs the client SDK's calls against a connect service that setUp creates and binds for each
 * test, after marking the permission page as agreed. Each test waits for its Task through done,
 * which runs the main looper until the task completes. The scene sync test binds a second service
 * the same way and checks both its callback and its log line.
 */
package app.connect;

import static app.connect.ConnectServiceHost.bindConnectService;
import static app.connect.ConnectServiceHost.connectIntent;
import static app.connect.ConnectServiceHost.done;
import static app.connect.ConnectServiceHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.provider.Settings;

import com.vivo.connbase.App;
import com.vivo.connbase.nfc.SceneSyncService;
import com.vivo.connbase.nfc.SceneUtils;
import com.vivo.obvezo.nfc.Scene;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import app.device.model.ScanInfo;
import app.device.model.ScanListener;
import app.device.model.ScanOptions;
import app.scene.task.Task;

/**
 * The client SDK's jobs against the connect service that Robolectric creates from the manifest,
 * its binder handed to the client for the intent the client binds, as the host does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ConnectServiceJobsTest {
    /**
     * Replaced by setUp before each test.
     */
    private App app;
    private ConnectionClient client;

    @Before
    public void setUp() {
        // The cast holds because the class runs with App as its application.
        app = (App) RuntimeEnvironment.getApplication();
        // The user agreed to the permission page: the service serves authorized calls.
        Settings.Global.putInt(app.getContentResolver(), "obvezo_permission_agreed", 1);
        // Fails here if the manifest declares no service for the intent, before binding can hide
        // that.
        assertNotNull(app.getPackageManager().resolveService(connectIntent(), 0));
        // Registers the service's binder for the intent before the client is obtained, so the
        // client's bind is answered with this service.
        bindConnectService(app);
        client = ConnectionManager.getConnectionClient(app);
    }

    @Test
    public void getDeviceIdAnswersThisDevicesId() throws Exception {
        Task<String> task = done(client.getDeviceId());

        assertTrue(task.isSuccessful());
        // The client's answer must match the id the application itself reports.
        assertEquals(app.getDeviceId_2(), task.getResult());
    }

    @Test
    public void checkAppAuthorizationAndIsAccountLoginAnswer() throws Exception {
        // True because setUp marked the permission page as agreed.
        Task<Boolean> authorization = done(client.checkAppAuthorization());
        Task<Boolean> login = done(client.isAccountLogin());

        assertTrue(authorization.getResult());
        // The call itself succeeds; only its answer says the account is signed out.
        assertTrue(login.isSuccessful());
        // The account stand-in is signed out.
        assertFalse(login.getResult());
    }

    @Test
    public void anEmptyServiceIdIsRefusedWith404() throws Exception {
        // A listener that does nothing; only the task's failure is checked.
        ScanListener listener = new ScanListener() {
            @Override
            public void onFound(String serviceId, ScanInfo info) {
            }

            @Override
            public void onLost(String serviceId) {
            }
        };

        // The empty service id is the only bad input; the options are defaults.
        Task<Void> task = done(client.startScan("", new ScanOptions.Builder().build(), listener));

        assertFalse(task.isSuccessful());
        // The service refuses the scan with error code 404, not a thrown exception.
        assertEquals(404, task.getErrorCode());
    }

    @Test
    public void theSceneSyncClientSyncsAndHearsItsTagTouched() throws Exception {
        Intent intent = new Intent("com.vivo.obvezo.action.VIVO_SCENE_SYNC_SERVICE")
                .setComponent(new ComponentName("com.vivo.connbase", "com.vivo.connbase.nfc.SceneSyncService"));
        // Built straight from its class and bound by hand, as bindConnectService does for the
        // connect service.
        IBinder binder = Robolectric.buildService(SceneSyncService.class, intent).create().get().onBind(intent);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
        // The gallery is in front when the tag is touched.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        // The front activity's package matches the scene's package below.
        top.topActivity = new ComponentName("com.vivo.gallery", "com.vivo.gallery.Gallery");
        Shadows.shadowOf((ActivityManager) app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(top));
        // Set from the scene callback and polled by waitFor, so it must be shared across threads.
        AtomicBoolean touched = new AtomicBoolean();
        // This local client hides the ConnectionClient field within this test.
        SceneSyncClient client = new SceneSyncClient(app);

        // Registered first, so it is in place before the broadcast below can fire it.
        client.onSceneResult("com.vivo.gallery", () -> touched.set(true));
        client.sync(new Scene("com.vivo.gallery", true, ""));
        // The broadcast is sent only after the package counts as registered.
        waitFor(() -> SceneUtils.isRegistered("com.vivo.gallery"));
        // This broadcast stands for the tag being touched, with a Bluetooth MAC as its extra.
        app.sendBroadcast(new Intent("com.vivo.connbase.nfc.BTMACRECEIVER").putExtra("extra_bluetooth_mac", "00:11:22:AA:BB:CC"));

        waitFor(touched::get);
        // The manager logs each scene it is handed.
        waitFor(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.tag.endsWith("SceneSyncManager")
                && l.msg.startsWith("sync:Scene{packageName='com.vivo.gallery'")));
    }
}
