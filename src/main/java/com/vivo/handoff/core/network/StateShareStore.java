/*
 * Reads and writes the handoff_state_share rows of the dual-connect database, reusing
 * DualDbManager's connection and DAO session. The Cursor queries run raw parameterised SQL for the
 * switch provider. Find, insert and delete go through the greenDAO DAO. All of them run on the
 * caller's thread.
 */
package com.vivo.handoff.core.network;

import android.content.Context;
import android.database.Cursor;

import com.vivo.handoff.setting.core.entity.bean.HandOffStateShare;
import com.vivo.handoff.setting.core.entity.bean.HandOffStateShareDao;

import java.util.List;

/**
 * The state-share store: one value a device shares under a key, kept in the dual-connect
 * database's handoff_state_share table.
 */
public final class StateShareStore implements ShareStateManager {
    /**
     * Created once on the first getInstance call, and it shares DualDbManager's singleton.
     */
    private static volatile StateShareStore sInstance;
    private final DualDbManager mDbManager;

    private StateShareStore(Context context) {
        mDbManager = DualDbManager.getInstance(context);
    }

    public static StateShareStore getInstance(Context context) {
        if (sInstance == null) {
            synchronized (StateShareStore.class) {
                if (sInstance == null) {
                    sInstance = new StateShareStore(context);
                }
            }
        }
        return sInstance;
    }

    private HandOffStateShareDao dao() {
        return mDbManager.getDaoSession().getHandOffStateShareDao();
    }

    public Cursor queryStateShareByDeviceIdAndKey(String deviceId, String key) {
        // Both values are bound as parameters, and the caller must close the Cursor.
        return mDbManager.getDatabase().rawQuery("SELECT * FROM " + HandOffStateShareDao.TABLENAME + " WHERE "
                        + HandOffStateShareDao.Properties.DeviceId.columnName + " = ? AND "
                        + HandOffStateShareDao.Properties.StateShareKey.columnName + " = ?",
                new String[]{deviceId, key});
    }

    public Cursor queryStateSharesByKey(String key) {
        return mDbManager.getDatabase().rawQuery("SELECT * FROM " + HandOffStateShareDao.TABLENAME + " WHERE "
                + HandOffStateShareDao.Properties.StateShareKey.columnName + " = ?", new String[]{key});
    }

    @Override
    public Cursor queryStateShare(String stateShareKey) {
        return queryStateSharesByKey(stateShareKey);
    }

    @Override
    public Cursor queryDevices() {
        // DISTINCT collapses the many keys one device shares into a single row per vaid and device
        // id pair.
        return mDbManager.getDatabase().rawQuery("SELECT DISTINCT "
                + HandOffStateShareDao.Properties.Vaid.columnName + ", "
                + HandOffStateShareDao.Properties.DeviceId.columnName + " FROM " + HandOffStateShareDao.TABLENAME, null);
    }

    public HandOffStateShare findStateShare(String vaid, String key) {
        // Matches on vaid rather than device id; limit(1) keeps the first matching row, and the
        // method returns null when none matches.
        List<HandOffStateShare> rows = dao().queryBuilder()
                .where(HandOffStateShareDao.Properties.Vaid.eq(vaid), HandOffStateShareDao.Properties.StateShareKey.eq(key))
                .limit(1).list();
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * The row id written.
     */
    public long insertOrUpdateStateShare(HandOffStateShare stateShare) {
        // Replaces any row with the same primary key, otherwise inserts a new one, and runs
        // synchronously.
        return dao().insertOrReplace(stateShare);
    }

    public int deleteStateShare(String deviceId, String key) {
        // Matches on device id and key; the found rows are deleted in one transaction and their
        // count is returned, which is 0 when none matched.
        List<HandOffStateShare> rows = dao().queryBuilder()
                .where(HandOffStateShareDao.Properties.DeviceId.eq(deviceId), HandOffStateShareDao.Properties.StateShareKey.eq(key))
                .list();
        dao().deleteInTx(rows);
        return rows.size();
    }
}
