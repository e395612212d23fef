/*
 * Holds the one SQLite database for dual apps, dual switches and state shares, opened through
 * greenDAO on first use. Reads build parameterised SELECT statements and hand back raw Cursors.
 * Finds and deletes go through the DAOs on the caller's thread. Batch inserts run on a single
 * worker thread, and their outcome is posted to the main thread. The validators let callers check
 * ids, types, package names and switch names before those reads run. StateShareStore reuses the
 * same Database through getDatabase.
 */
package com.vivo.handoff.core.network;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vivo.handoff.core.db.DaoSession;
import com.vivo.handoff.setting.core.entity.bean.DualApp;
import com.vivo.handoff.setting.core.entity.bean.DualAppDao;
import com.vivo.handoff.setting.core.entity.bean.DualSwitch;
import com.vivo.handoff.setting.core.entity.bean.DualSwitchDao;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The dual-connect database (dual apps, dual switches, state shares) behind HandOffDualProvider.
 * Writes run on one worker thread and report on the main thread.
 */
public final class DualDbManager implements DualAppHelper, DualSwitchHelper {
    private static final String DB_NAME = "handoff_dual.db";
    private static final int DB_VERSION = 1;
    /**
     * Built once by getInstance; the Context passed on later calls is ignored.
     */
    private static volatile DualDbManager sInstance;

    private final Database mDatabase;
    private final DaoSession mDaoSession;
    /**
     * A single thread, so batch writes run one at a time in the order they were queued.
     */
    private final ExecutorService mWriter = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private DualDbManager(Context context) {
        // Uses the application context so that the singleton does not hold on to an activity.
        SQLiteOpenHelper helper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Runs only when the database file is first created, and makes greenDAO create
                // every table of the session.
                DaoSession.createAllTables(new StandardDatabase(db));
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // Opens or creates the file here, on whichever thread first calls getInstance.
        mDatabase = new StandardDatabase(helper.getWritableDatabase());
        mDaoSession = new DaoSession(mDatabase);
    }

    public static DualDbManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (DualDbManager.class) {
                if (sInstance == null) {
                    sInstance = new DualDbManager(context);
                }
            }
        }
        return sInstance;
    }

    public DaoSession getDaoSession() {
        return mDaoSession;
    }

    /**
     * Package-private so that StateShareStore can run its raw queries on the same connection.
     */
    Database getDatabase() {
        return mDatabase;
    }

    @Override
    public boolean isValidDeviceId(String deviceId) {
        // \w matches letters, digits and underscore, and device ids may also hold hyphens; for
        // example "ab_1-C" passes and "ab:1" fails.
        return !TextUtils.isEmpty(deviceId) && deviceId.matches("^[\\w-]+$");
    }

    @Override
    public boolean isValidDeviceType(String deviceType) {
        // Digits only, so "12" passes while "-1" and "1.0" fail.
        return !TextUtils.isEmpty(deviceType) && deviceType.matches("^[0-9]+$");
    }

    @Override
    public boolean isValidPkgName(String pkgName) {
        // Word characters and dots are allowed, so "a.b_c" passes and a hyphen fails.
        return !TextUtils.isEmpty(pkgName) && pkgName.matches("^[\\w.]+$");
    }

    @Override
    public boolean isValidSwitchName(String switchName) {
        // Word characters alone; a dot or a hyphen fails.
        return !TextUtils.isEmpty(switchName) && switchName.matches("^\\w+$");
    }

    /**
     * Rows of table whose columns equal the given values; an array value matches any of its
     * entries. The values are bound as parameters.
     */
    private Cursor query(String table, String[] columns, Object[] values) {
        // Only the values come from callers; the table and column names are the DAO constants
        // declared below.
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(table);
        List<String> args = new ArrayList<>();
        for (int i = 0; i < columns.length; i++) {
            // With no columns the statement stays a plain SELECT of every row, as in
            // queryAllDualApps.
            sql.append(i == 0 ? " WHERE " : " AND ").append(columns[i]);
            // A String[] value becomes an IN list with one placeholder per entry. For example,
            // {"d1", {"a","b"}} on device and package gives WHERE device = ? AND package IN (?,?),
            // with the args d1, a and b.
            if (values[i] instanceof String[]) {
                String[] list = (String[]) values[i];
                sql.append(" IN (");
                for (int j = 0; j < list.length; j++) {
                    sql.append(j == 0 ? "?" : ",?");
                }
                sql.append(")");
                args.addAll(Arrays.asList(list));
            } else {
                sql.append(" = ?");
                // Any other value is bound as text, so a null value binds the text null, which
                // never equals a SQL NULL cell.
                args.add(String.valueOf(values[i]));
            }
        }
        // The caller owns the returned Cursor and must close it.
        return mDatabase.rawQuery(sql.toString(), args.toArray(new String[0]));
    }

    /**
     * Column names come from the generated DAO properties, so the SQL follows the entity mapping.
     */
    private static final String SWITCH_DEVICE = DualSwitchDao.Properties.DeviceVaid.columnName;
    private static final String SWITCH_NAME = DualSwitchDao.Properties.DualSwitchName.columnName;
    private static final String APP_DEVICE = DualAppDao.Properties.DeviceVaid.columnName;
    private static final String APP_TYPE = DualAppDao.Properties.DeviceType.columnName;
    private static final String APP_PKG = DualAppDao.Properties.PkgName.columnName;

    @Override
    public Cursor queryAllDualSwitches() {
        return query(DualSwitchDao.TABLENAME, new String[0], new Object[0]);
    }

    @Override
    public Cursor queryDualSwitchesByDeviceId(String deviceId) {
        return query(DualSwitchDao.TABLENAME, new String[]{SWITCH_DEVICE}, new Object[]{deviceId});
    }

    @Override
    public Cursor queryDualSwitchesByNames(String[] names) {
        return query(DualSwitchDao.TABLENAME, new String[]{SWITCH_NAME}, new Object[]{names});
    }

    @Override
    public Cursor queryDualSwitchesByDeviceIdAndNames(String deviceId, String[] names) {
        return query(DualSwitchDao.TABLENAME, new String[]{SWITCH_DEVICE, SWITCH_NAME}, new Object[]{deviceId, names});
    }

    @Override
    public Cursor queryAllDualApps() {
        return query(DualAppDao.TABLENAME, new String[0], new Object[0]);
    }

    @Override
    public Cursor queryDualAppsByDeviceId(String deviceId) {
        return query(DualAppDao.TABLENAME, new String[]{APP_DEVICE}, new Object[]{deviceId});
    }

    @Override
    public Cursor queryDualAppsByDeviceIdAndType(String deviceId, String deviceType) {
        return query(DualAppDao.TABLENAME, new String[]{APP_DEVICE, APP_TYPE}, new Object[]{deviceId, deviceType});
    }

    @Override
    public Cursor queryDualAppsByDeviceIdAndPkgNames(String deviceId, String[] pkgNames) {
        return query(DualAppDao.TABLENAME, new String[]{APP_DEVICE, APP_PKG}, new Object[]{deviceId, pkgNames});
    }

    @Override
    public Cursor queryDualAppsByDeviceIdTypeAndPkgs(String deviceId, String deviceType, String[] pkgNames) {
        return query(DualAppDao.TABLENAME, new String[]{APP_DEVICE, APP_TYPE, APP_PKG},
                new Object[]{deviceId, deviceType, pkgNames});
    }

    @Override
    public int deleteDualSwitchesByDeviceId(String deviceId) {
        // Loads the matching rows on the caller's thread, then deletes them in one transaction;
        // the returned count is how many rows were found.
        List<DualSwitch> rows = mDaoSession.getDualSwitchDao().queryBuilder()
                .where(DualSwitchDao.Properties.DeviceVaid.eq(deviceId)).list();
        mDaoSession.getDualSwitchDao().deleteInTx(rows);
        return rows.size();
    }

    @Override
    public int deleteDualAppsByDeviceId(String deviceId) {
        List<DualApp> rows = mDaoSession.getDualAppDao().queryBuilder()
                .where(DualAppDao.Properties.DeviceVaid.eq(deviceId)).list();
        mDaoSession.getDualAppDao().deleteInTx(rows);
        return rows.size();
    }

    @Override
    public List<DualApp> findDualApps(String deviceVaid, String pkgName) {
        // Runs synchronously on the caller's thread, unlike the inserts.
        return mDaoSession.getDualAppDao().queryBuilder()
                .where(DualAppDao.Properties.DeviceVaid.eq(deviceVaid), DualAppDao.Properties.PkgName.eq(pkgName)).list();
    }

    @Override
    public List<DualSwitch> findDualSwitches(String deviceId, String switchName) {
        return mDaoSession.getDualSwitchDao().queryBuilder()
                .where(DualSwitchDao.Properties.DeviceVaid.eq(deviceId), DualSwitchDao.Properties.DualSwitchName.eq(switchName)).list();
    }

    @Override
    public void insertOrUpdateDualApps(List<DualApp> dualApps, ResultCallback callback) {
        // insertOrReplace replaces a row that has the same key, so one batch can both add and
        // update rows; the whole list is one transaction.
        write(() -> mDaoSession.getDualAppDao().insertOrReplaceInTx(dualApps), callback);
    }

    @Override
    public void insertOrUpdateDualSwitches(List<DualSwitch> dualSwitches, ResultCallback callback) {
        write(() -> mDaoSession.getDualSwitchDao().insertOrReplaceInTx(dualSwitches), callback);
    }

    private void write(Runnable write, ResultCallback callback) {
        mWriter.execute(() -> {
            boolean result;
            try {
                write.run();
                result = true;
            } catch (RuntimeException e) {
                result = false;
            }
            // Copied to a final local so that the posted lambda can read it.
            final Boolean done = result;
            // Without a callback the write still runs, and its result goes unreported.
            if (callback != null) {
                // Posted to the main looper so that listeners can touch the UI.
                mMainHandler.post(() -> callback.onResult(done));
            }
        });
    }
}
