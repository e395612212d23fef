/*
 * Uses Room on DaoSession directly, opening the same database file each time with main-thread
 * queries allowed. It inserts three devices and one service switch entry, raises one device's sort
 * value, deletes another device together with its switch rows, then closes and reopens the
 * database to check which rows survived, their order and their stored fields. getAll returns
 * devices by sort value, so moving "a" to 5 puts it after "c" at 2. A final delete by package name
 * removes both devices that share that package.
 */
package com.vivo.obvezo.connectcenter.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import androidx.room.Room;

import com.vivo.obvezo.connectcenter.db.bean.BoundDevice;
import com.vivo.obvezo.connectcenter.db.bean.ServiceSwitchInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The bound-device store: DaoSession_Impl's tables through the DAOs, kept across a reopen. */
@RunWith(RobolectricTestRunner.class)
public class DaoSessionTest {
    /**
     * The MAC is built from the initial sort value, so "a" keeps "...:00" even after its sort
     * changes; the name's "%20" is expected to read back as a space.
     */
    private static BoundDevice device(String id, int sort, String pkg) {
        BoundDevice device = new BoundDevice();
        device.setDeviceId(id);
        device.setDeviceName("name%20" + id);
        device.setSort(sort);
        device.setPkgName(pkg);
        device.setBizAuthorized(false);
        device.setBindInConnectCenter(true);
        device.setBlue("00:00:00:00:00:0" + sort);
        device.setBindExtra("extra-" + id);
        device.setBindResult(2);
        return device;
    }

    private static List<String> ids(List<BoundDevice> devices) {
        List<String> ids = new ArrayList<>();
        for (BoundDevice device : devices) {
            ids.add(device.getDeviceId());
        }
        return ids;
    }

    private static DaoSession open(Context context) {
        // A fixed file name lets the second open find the rows the first one wrote.
        return Room.databaseBuilder(context, DaoSession.class, "vivo_connect_center.db").allowMainThreadQueries().build();
    }

    @Test
    public void boundDevicesAreStoredSortedDroppedAndReadBackAfterAReopen() {
        Context context = RuntimeEnvironment.getApplication();
        DaoSession session = open(context);
        session.boundDeviceDao().insertOrReplace(device("a", 0, "com.vivo.health"));
        session.boundDeviceDao().insertOrReplace(device("b", 1, "com.vivo.car.networking"));
        session.boundDeviceDao().insertOrReplace(device("c", 2, "com.vivo.health"));
        session.serviceSwitchInfoDao().insertOrReplace(new ServiceSwitchInfo("b", "cast", true));
        // The initial order follows the sort values 0, 1 and 2.
        assertEquals(List.of("a", "b", "c"), ids(session.boundDeviceDao().getAll()));

        session.boundDeviceDao().updateSort(5, "a");
        session.boundDeviceDao().deleteByDeviceId("b");
        // Switch rows are removed by their own DAO; deleting the device does not touch them here.
        session.serviceSwitchInfoDao().deleteByDeviceId("b");
        session.close();

        DaoSession reopened = open(context);
        assertEquals(List.of("c", "a"), ids(reopened.boundDeviceDao().getAll()));
        BoundDevice a = reopened.boundDeviceDao().findByDeviceId("a");
        assertEquals("name " + "a", a.getDeviceName());
        assertEquals(false, a.isBizAuthorized());
        assertEquals("00:00:00:00:00:00", a.getBlue());
        assertEquals("extra-a", a.getBindExtra());
        assertEquals(2, a.getBindResult());
        // No switch rows for "b" remain after the reopen.
        assertEquals(0, reopened.serviceSwitchInfoDao().findByDeviceId("b").size());

        // deleteByPkgName returns the number of rows removed: "a" and "c" share this package, so
        // 2.
        assertEquals(2, reopened.boundDeviceDao().deleteByPkgName("com.vivo.health"));
        assertNull(reopened.boundDeviceDao().findByDeviceId("c"));
        reopened.close();
    }
}
