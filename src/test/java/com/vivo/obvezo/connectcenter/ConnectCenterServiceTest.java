/*
 * Binds ConnectCenterService through its manifest action and changes the faked binder calling uid
 * to see which callers are given the inner service binders. The "obvezo_auth_status" system
 * setting decides whether onBind returns a binder at all: 1 gives one, 0 gives null. The first
 * test also reports business info through the connect center service and checks that the resulting
 * device state reaches an observer set through the ObveZo service.
 */
package com.vivo.obvezo.connectcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.Process;
import android.provider.Settings;

import com.vivo.connbase.App;
import com.vivo.obvezo.connectcenter.bean.BoundDeviceInfo;
import com.vivo.obvezo.connectcenter.bean.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBinder;

/** ConnectCenterService, bound by its manifest action, serves trusted callers only. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ConnectCenterServiceTest {
    @Before
    public void setUp() throws Exception {
        // Each test gets a new Application, so the connect center's singletons from the previous
        // one are dropped first.
        CCTestSupport.resetSingletons();
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final Intent intent = new Intent(ConnectCenterConnection.ACTION_CONNECT_CENTER_SERVICE)
            .setPackage(RuntimeEnvironment.getApplication().getPackageName());

    /**
     * Builds and creates the service and calls onBind directly, so no ServiceConnection is
     * involved.
     */
    private IBinder bind() {
        return Robolectric.buildService(ConnectCenterService.class, intent).create().get().onBind(intent);
    }

    @Test
    public void answersATrustedCallerAndRefusesAnother() throws Exception {
        // Confirms that the action and package in the intent resolve to this service class in the
        // manifest.
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        assertEquals(ConnectCenterService.class.getName(), info.serviceInfo.name);
        // Set before binding; with 0, onBind returns no binder, as the second test shows.
        Settings.System.putInt(app.getContentResolver(), "obvezo_auth_status", 1);
        IConnCenterClient client = IConnCenterClient.Stub.asInterface(bind());

        // A call from this app's own uid is served.
        ShadowBinder.setCallingUid(Process.myUid());
        assertNotNull(client.getConnectCenterService());
        List<DeviceInfo> states = new ArrayList<>();
        client.getObveZoService().setCallbackObserver(new IObveZoObserver.Stub() {
            @Override
            public void onBoundDeviceChanged(BoundDeviceInfo info) {
            }

            @Override
            public void onBoundDeviceSortChanged(List<BoundDeviceInfo> infos) {
            }

            @Override
            public void onDeviceStateChanged(String connDeviceId, DeviceInfo info) {
                states.add(info);
            }
        });
        CCTestSupport.Result result = new CCTestSupport.Result();
        // The report carries one connection entry, a BT state for "car-1".
        client.getConnectCenterService().reportBusinessInfo("car-1",
                "{\"connectionList\":[{\"connectType\":\"BT\",\"address\":\"car-bt\",\"state\":1}]}", result);
        // This report is expected to reply 412, yet the state change below is still delivered.
        assertEquals(412, result.next());
        CCTestSupport.idleCC();
        CCTestSupport.idleCC();
        // The observer receives a DeviceInfo with the reported id and the connectType taken from
        // connectionList.
        assertEquals("car-1", states.get(0).getDeviceId());
        assertEquals("BT", states.get(0).getConnectStates().get(0).connectType);

        // A uid mapped to "com.vivo.health" is served; the calling uid stays set until it is
        // changed again.
        shadowOf(app.getPackageManager()).setPackagesForUid(10124, "com.vivo.health");
        ShadowBinder.setCallingUid(10124);
        assertNotNull(client.getConnectCenterService());

        // A uid whose only package is not accepted gets null from both getters.
        shadowOf(app.getPackageManager()).setPackagesForUid(10123, "com.example.other");
        ShadowBinder.setCallingUid(10123);
        assertNull(client.getConnectCenterService());
        assertNull(client.getObveZoService());

        // A uid with no packages mapped at all is refused as well.
        ShadowBinder.setCallingUid(10999);
        assertNull(client.getConnectCenterService());
    }

    @Test
    public void givesNoBinderWhileObvezoIsNotAuthorized() {
        Settings.System.putInt(app.getContentResolver(), "obvezo_auth_status", 0);
        assertNull(bind());
    }
}
