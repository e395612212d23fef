/*
 * A caller whose uid maps to "com.vivo.easyshare" gets IConnCoworkService through
 * ConnectCenterService. The test seeds scan devices with VdfsHelper, scans for TVs and gets both
 * back, then binds one. Binding a scanned TV succeeds and removes it from the scan manager, while
 * binding an unscanned id fails. After the singletons are dropped, a fresh binding still lists the
 * bound TV, which shows it was kept in the store.
 */
package com.vivo.obvezo.connectcenter;

import static com.vivo.obvezo.connectcenter.CCTestSupport.idleCC;
import static com.vivo.obvezo.connectcenter.CCTestSupport.offMain;
import static com.vivo.obvezo.connectcenter.CCTestSupport.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.IBinder;
import android.provider.Settings;

import com.vivo.connbase.App;
import com.vivo.handoff.core.vdfs.VdfsHelper;
import com.vivo.obvezo.connectcenter.bean.BoundDeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBinder;

/** A client app scans for TVs through the bound service (the scan runs in VDFS) and binds one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class TvScanBindTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Intent intent = new Intent(ConnectCenterConnection.ACTION_CONNECT_CENTER_SERVICE)
            .setPackage(RuntimeEnvironment.getApplication().getPackageName());

    @Before
    public void setUp() throws Exception {
        // Besides dropping singletons, setup turns authorization on and makes every binder call
        // appear to come from the easyshare uid.
        CCTestSupport.resetSingletons();
        Settings.System.putInt(app.getContentResolver(), "obvezo_auth_status", 1);
        shadowOf(app.getPackageManager()).setPackagesForUid(10130, "com.vivo.easyshare");
        ShadowBinder.setCallingUid(10130);
    }

    /**
     * Builds and binds a new service, then asks IConnCenterClient for the cowork binder, which the
     * caller's uid allows here.
     */
    private IConnCoworkService bind() throws Exception {
        IBinder binder = Robolectric.buildService(ConnectCenterService.class, intent).create().get().onBind(intent);
        return IConnCenterClient.Stub.asInterface(binder).getConnCoworkService();
    }

    /**
     * Keeps only "tv-" ids, so entries other than the seeded TVs do not affect the comparisons.
     */
    private static List<String> ids(List<BoundDeviceInfo> infos) {
        List<String> ids = new ArrayList<>();
        for (BoundDeviceInfo info : infos) {
            if (info.getDeviceId().startsWith("tv-")) {
                ids.add(info.getDeviceId());
            }
        }
        return ids;
    }

    @Test
    public void scannedTvIsBoundAndAnUnscannedOneIsNot() throws Exception {
        // These two entries are the only TVs the scan below can report.
        VdfsHelper.addScanDevice(app, scan("tv-1", "TV", "00:00:00:00:01:01"));
        VdfsHelper.addScanDevice(app, scan("tv-2", "TV", "00:00:00:00:01:02"));
        IConnCoworkService cowork = bind();
        BlockingQueue<List<BoundDeviceInfo>> found = new LinkedBlockingQueue<>();
        cowork.startScanByType("TV", null, new IVResultCallback.Stub() {
            @Override
            public void onScanCallback(List<BoundDeviceInfo> list) {
                found.add(list);
            }
        });
        // take blocks until the first scan callback arrives; the list is sorted because the order
        // of results is not fixed.
        List<String> scanned = ids(found.take());
        scanned.sort(null);
        assertEquals(List.of("tv-1", "tv-2"), scanned);

        CCTestSupport.Result result = new CCTestSupport.Result();
        // Run off the main thread because binding writes to the Room store.
        offMain(() -> cowork.checkAndBindDevice("tv-1", result));
        assertEquals(0, result.next());
        assertEquals(List.of("tv-1"), ids(cowork.getAllBoundDevice()));
        // Once bound, the device is removed from the scan manager.
        assertNull(ConnectCenterManager.getInstance().getScanDeviceManager().getScanDevice("tv-1"));
        // "tv-9" was never scanned, so binding it replies -1.
        offMain(() -> cowork.checkAndBindDevice("tv-9", result));
        assertEquals(-1, result.next());

        // Dropping the singletons forces the next bind to build everything again and load bound
        // devices from the store, which the drained CC handler completes.
        CCTestSupport.resetSingletons();
        IConnCoworkService restarted = bind();
        idleCC();
        assertEquals(List.of("tv-1"), ids(restarted.getAllBoundDevice()));
    }
}
