/*
 * Keeps one process-wide instance that reaches the dual-connect greenDAO store through
 * DualDbManager and signals content observers on per-device URIs. The save methods only send the
 * change notification for the first element's device and write nothing themselves. The replace
 * methods load that device's stored rows and delete, in one transaction, those whose id is not in
 * the given list. They then call the matching save method to send the notification.
 */
package com.vivo.handoff.core.dao;

import android.content.Context;
import android.net.Uri;

import com.vivo.handoff.core.network.DualDbManager;
import com.vivo.handoff.setting.core.entity.bean.DualApp;
import com.vivo.handoff.setting.core.entity.bean.DualAppDao;
import com.vivo.handoff.setting.core.entity.bean.DualSwitch;
import com.vivo.handoff.setting.core.entity.bean.DualSwitchDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Finishes a device's dual switches or apps once they are written: save announces them to the
 * dual provider's readers; replace first drops the device's other rows, so the device keeps just
 * the given list. Each list holds one device's rows.
 */
public final class DualSwitchDaoProvider {
    private static final String BASE = "content://com.vivo.handoff.dual.settings/";
    /**
     * volatile so the double-checked lock in getInstance never hands out a half-built instance.
     */
    private static volatile DualSwitchDaoProvider sInstance;
    private final Context mContext;

    private DualSwitchDaoProvider(Context context) {
        // The application context is kept, so the singleton keeps no Activity alive. Only the
        // context from the first call is ever used.
        mContext = context.getApplicationContext();
    }

    public static DualSwitchDaoProvider getInstance(Context context) {
        if (sInstance == null) {
            synchronized (DualSwitchDaoProvider.class) {
                if (sInstance == null) {
                    sInstance = new DualSwitchDaoProvider(context);
                }
            }
        }
        return sInstance;
    }

    private DualDbManager db() {
        return DualDbManager.getInstance(mContext);
    }

    private void notifyDevice(String servicePath, String deviceId) {
        // The URI is BASE followed by the service path, "/dd/" and the device id. A null observer
        // means no observer is left out of the notification.
        mContext.getContentResolver().notifyChange(Uri.parse(BASE + servicePath + "/dd/" + deviceId), null);
    }

    public void saveDualSwitches(List<DualSwitch> switches) {
        if (!switches.isEmpty()) {
            notifyDevice("handoff_dual_switch_service", switches.get(0).getDeviceId());
        }
    }

    public void replaceDualSwitches(List<DualSwitch> switches) {
        if (switches.isEmpty()) {
            return;
        }
        DualSwitchDao dao = db().getDaoSession().getDualSwitchDao();
        List<DualSwitch> stale = new ArrayList<>(dao.queryBuilder()
                .where(DualSwitchDao.Properties.DeviceVaid.eq(switches.get(0).getDeviceId())).list());
        // Rows whose id matches any given element are kept out of the delete. With stored ids 1,
        // 2, 3 and given ids 2, 4, only rows 1 and 3 are removed, and row 4 is not inserted here.
        stale.removeIf(row -> switches.stream().anyMatch(s -> row.getId().equals(s.getId())));
        dao.deleteInTx(stale);
        saveDualSwitches(switches);
    }

    public void saveDualApps(List<DualApp> apps) {
        if (!apps.isEmpty()) {
            notifyDevice("handoff_dual_app_service", apps.get(0).getDeviceVaid());
        }
    }

    public void replaceDualApps(List<DualApp> apps) {
        if (apps.isEmpty()) {
            return;
        }
        DualAppDao dao = db().getDaoSession().getDualAppDao();
        List<DualApp> stale = new ArrayList<>(dao.queryBuilder()
                .where(DualAppDao.Properties.DeviceVaid.eq(apps.get(0).getDeviceVaid())).list());
        // Same keep rule as for switches, matched on the ids of the given apps.
        stale.removeIf(row -> apps.stream().anyMatch(a -> row.getId().equals(a.getId())));
        dao.deleteInTx(stale);
        saveDualApps(apps);
    }
}
