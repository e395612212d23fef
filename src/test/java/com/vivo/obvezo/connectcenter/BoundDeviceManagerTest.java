/*
 * Binds three devices through BoundDeviceManager, then checks listing, lookups, reordering and
 * unbinding, and finally reads the Room store both directly and through a newly built manager to
 * see that the changes were kept. Store work goes through offMain because Room rejects it on the
 * main thread, and every test begins by dropping the connect center's singletons. ids keeps only
 * "m-" ids, so any other entries in the list do not affect the comparisons.
 */
package com.vivo.obvezo.connectcenter;

import static com.vivo.obvezo.connectcenter.CCTestSupport.idleCC;
import static com.vivo.obvezo.connectcenter.CCTestSupport.offMain;
import static com.vivo.obvezo.connectcenter.CCTestSupport.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.vivo.connbase.App;
import androidx.room.Room;

import com.vivo.handoff.core.account.AccountManager;
import com.vivo.handoff.core.convert.DeviceConverter;
import com.vivo.handoff.core.manager.BoundDeviceManager;
import com.vivo.obvezo.connectcenter.bean.BoundDeviceInfo;
import com.vivo.obvezo.connectcenter.db.DaoSession;
import com.vivo.obvezo.connectcenter.db.bean.BoundDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Bound devices go through BoundDeviceManager into the DaoSession store and back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class BoundDeviceManagerTest {
    @Before
    public void setUp() throws Exception {
        // Each test gets a new Application, so singletons built on the previous one are dropped
        // first.
        CCTestSupport.resetSingletons();
    }

    private static List<String> ids(List<BoundDeviceInfo> infos) {
        List<String> ids = new ArrayList<>();
        for (BoundDeviceInfo info : infos) {
            if (info.getDeviceId().startsWith("m-")) {
                ids.add(info.getDeviceId());
            }
        }
        return ids;
    }

    @Test
    public void bindListSortUnbindAndReadBackAfterARestart() throws Exception {
        BoundDeviceManager manager = ConnectCenterManager.getInstance().getBoundDeviceManager();
        CCTestSupport.Result result = new CCTestSupport.Result();
        offMain(() -> {
            // All three binds report to one Result; result.next() below checks only the first
            // reply that arrives.
            manager.bindDevice(scan("m-a", "TV", "00:00:00:00:00:0A"), result);
            manager.bindDevice(scan("m-b", "PAD", "00:00:00:00:00:0B"), result);
            manager.bindDevice(scan("m-c", "IPHONE", "00:00:00:00:00:0C"), result);
        });
        assertEquals(0, result.next());
        // The listing follows bind order, and lookups by id return the stored type and MAC.
        assertEquals(Arrays.asList("m-a", "m-b", "m-c"), ids(manager.getAllBoundDevices()));
        assertEquals("PAD", manager.getBoundDeviceInfo("m-b").getDeviceType());
        assertEquals("00:00:00:00:00:0C", manager.getMacByDeviceId("m-c"));

        // The new order names only m-c and m-a; once m-b is unbound the list is exactly that
        // order.
        offMain(() -> manager.sortDevices(Arrays.asList("m-c", "m-a"), result));
        offMain(() -> manager.unbindDevice("m-b", result));
        assertEquals(Arrays.asList("m-c", "m-a"), ids(manager.getAllBoundDevices()));
        assertNull(manager.getMacByDeviceId("m-b"));

        List<BoundDevice> reopened = new ArrayList<>();
        offMain(() -> {
            // The path comes from DaoSession's own helper, so a second Room instance opens the
            // same file the manager wrote.
            String path = DaoSession.getInstance().getOpenHelper().getWritableDatabase().getPath();
            // No main-thread queries are allowed on this instance, which is why it is opened
            // inside offMain.
            DaoSession second = Room.databaseBuilder(RuntimeEnvironment.getApplication(), DaoSession.class, path).build();
            reopened.addAll(second.boundDeviceDao().getAll());
            second.close();
        });
        // The rows read straight from the file already show the new order.
        assertEquals(Arrays.asList("m-c", "m-a"), ids(DeviceConverter.toBoundDeviceInfos(reopened)));
        BoundDeviceManager restarted = new BoundDeviceManager(new AccountManager(), ConnectCenterManager.getInstance().mCChandler);
        // The manager's init work is drained from the CC handler before its list is read.
        restarted.init();
        idleCC();
        assertEquals(Arrays.asList("m-c", "m-a"), ids(restarted.getAllBoundDevices()));
        // checkDeviceBound answers with a JSON object mapping each requested id to whether it is
        // bound; m-b was unbound above.
        assertEquals("{\"m-a\":true,\"m-b\":false}", restarted.checkDeviceBound(Arrays.asList("m-a", "m-b")));
    }

    @Test
    public void unbindingAnUnboundDeviceFails() throws Exception {
        CCTestSupport.Result result = new CCTestSupport.Result();
        offMain(() -> ConnectCenterManager.getInstance().getBoundDeviceManager().unbindDevice("none", result));
        // Unbinding an id that was never bound replies -1.
        assertEquals(-1, result.next());
    }
}
