/*
 * Routes the app's bindService for the connect center action to the real service binder, binds one
 * device directly through the manager, then drives the ObveZoImpl made by ObveZoApi.create through
 * six calls. Replies come back through a Result queue, and the observer's notification for the
 * unbind is read after the CC handler is drained.
 */
package com.vivo.obvezo.connectcenter;

import static com.vivo.obvezo.connectcenter.CCTestSupport.idleCC;
import static com.vivo.obvezo.connectcenter.CCTestSupport.offMain;
import static com.vivo.obvezo.connectcenter.CCTestSupport.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.vivo.connbase.App;
import com.vivo.obvezo.connectcenter.bean.BoundDeviceInfo;
import com.vivo.obvezo.connectcenter.bean.DeviceInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The handoff settings' ObveZoImpl reaches ConnectCenterService's IObveZoService over its binding. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ObveZoImplTest {
    @Before
    public void setUp() throws Exception {
        // Each test gets a new Application, so the connect center's singletons from the previous
        // one are dropped first.
        CCTestSupport.resetSingletons();
    }

    @Test
    public void sixCallsReachTheServiceAndReturn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Authorization must be on, or onBind below would give no binder to hand over.
        Settings.System.putInt(app.getContentResolver(), "obvezo_auth_status", 1);
        Intent intent = new Intent(ConnectCenterConnection.ACTION_CONNECT_CENTER_SERVICE).setPackage(app.getPackageName());
        // From here on, bindService with this intent connects to the binder of a real
        // ConnectCenterService built on this app.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, ConnectCenterService.class),
                Robolectric.buildService(ConnectCenterService.class, intent).create().get().onBind(intent));
        // Bound with no callback and off the main thread, because the store is Room.
        offMain(() -> ConnectCenterManager.getInstance().getBoundDeviceManager()
                .bindDevice(scan("tv", "TV", "00:00:00:00:00:01"), null));

        ObveZoImpl api = ObveZoApi.create(app);
        // The main looper is idled so the binding's connection callback runs before the api is
        // used.
        shadowOf(Looper.getMainLooper()).idle();
        List<BoundDeviceInfo> changed = new ArrayList<>();
        api.setCallbackObserver(new IObveZoObserver.Stub() {
            @Override
            public void onBoundDeviceChanged(BoundDeviceInfo info) {
                changed.add(info);
            }

            @Override
            public void onBoundDeviceSortChanged(List<BoundDeviceInfo> infos) {
            }

            @Override
            public void onDeviceStateChanged(String connDeviceId, DeviceInfo deviceInfo) {
            }
        });

        assertEquals("tv", api.getAllBoundDevice().get(0).getDeviceId());
        assertEquals("00:00:00:00:00:01", api.getMacByDeviceId("tv"));
        CCTestSupport.Result result = new CCTestSupport.Result();
        // Checking an already bound device replies 200; an unknown id replies -1.
        api.checkAndBindDevice("tv", result);
        assertEquals(200, result.next());
        api.checkAndBindDevice("unknown", result);
        assertEquals(-1, result.next());
        // Reordering and unbinding both reply 0.
        api.onDeviceOrderChange(Collections.singletonList("tv"), result);
        assertEquals(0, result.next());
        api.unbindDevice("tv", result);
        assertEquals(0, result.next());

        // The change notification goes through the CC handler, so it is drained before the
        // observer's list is read.
        idleCC();
        assertEquals("tv", changed.get(0).getDeviceId());
        // The notification for the unbind carries isBound false, and the bound list is then empty.
        assertFalse(changed.get(0).isBound());
        assertEquals(0, api.getAllBoundDevice().size());
    }
}
