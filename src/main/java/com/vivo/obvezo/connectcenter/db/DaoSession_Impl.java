/*
 * Implements the database declared by DaoSession: it creates, drops, validates and clears the six
 * tables and hands out one lazily created DAO per table. createOpenHelper wraps a RoomOpenHelper
 * whose delegate runs createAllTables on a new file and dropAllTables on a destructive migration.
 * It runs onValidateSchema to check the layout on disk, and onOpen to attach the invalidation
 * tracker and notify callbacks. The six table names appear in createAllTables, dropAllTables,
 * clearAllTables, createInvalidationTracker and onValidateSchema as well as the @Database
 * entities. Adding or renaming a table means changing every one of them together with the version
 * number and hash strings.
 */
package com.vivo.obvezo.connectcenter.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import androidx.annotation.NonNull;
import com.vivo.handoff.core.dao.BoundDeviceDao;
import com.vivo.handoff.core.dao.BoundDeviceDao_Impl;
import com.vivo.handoff.core.dao.DeviceInfoExtDao;
import com.vivo.handoff.core.dao.DeviceInfoExtDao_Impl;
import com.vivo.handoff.core.dao.OperateFailedDao;
import com.vivo.handoff.core.dao.OperateFailedDao_Impl;
import com.vivo.handoff.core.dao.SeedDao;
import com.vivo.handoff.core.dao.SeedDao_Impl;
import com.vivo.handoff.core.dao.ServiceSwitchInfoDao;
import com.vivo.handoff.core.dao.ServiceSwitchInfoDao_Impl;
import com.vivo.handoff.core.dao.UserConfigInfoDao;
import com.vivo.handoff.core.dao.UserConfigInfoDao_Impl;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class DaoSession_Impl extends DaoSession {
    /**
     * Each DAO field starts null and is filled on first use by its accessor. Volatile lets the
     * unlocked null check see a DAO fully constructed by another thread.
     */
    private volatile BoundDeviceDao boundDeviceDao;

    private volatile ServiceSwitchInfoDao serviceSwitchInfoDao;

    private volatile OperateFailedDao operateFailedDao;

    private volatile DeviceInfoExtDao deviceInfoExtDao;

    private volatile UserConfigInfoDao userConfigInfoDao;

    private volatile SeedDao seedDao;

    /**
     * Double-checked lazy creation: the fast path returns without locking, and the second check
     * under the lock stops two threads from each building a BoundDeviceDao_Impl. The other five
     * accessors repeat this pattern and all lock on this same database object, so creating one DAO
     * briefly blocks creating any other.
     */
    @Override
    public BoundDeviceDao boundDeviceDao() {
        if (boundDeviceDao != null) {
            return boundDeviceDao;
        } else {
            synchronized (this) {
                if (boundDeviceDao == null) {
                    boundDeviceDao = new BoundDeviceDao_Impl(this);
                }
                return boundDeviceDao;
            }
        }
    }

    @Override
    public OperateFailedDao operateFailedDao() {
        if (operateFailedDao != null) {
            return operateFailedDao;
        } else {
            synchronized (this) {
                if (operateFailedDao == null) {
                    operateFailedDao = new OperateFailedDao_Impl(this);
                }
                return operateFailedDao;
            }
        }
    }

    @Override
    public DeviceInfoExtDao deviceInfoExtDao() {
        if (deviceInfoExtDao != null) {
            return deviceInfoExtDao;
        } else {
            synchronized (this) {
                if (deviceInfoExtDao == null) {
                    deviceInfoExtDao = new DeviceInfoExtDao_Impl(this);
                }
                return deviceInfoExtDao;
            }
        }
    }

    @Override
    public SeedDao seedDao() {
        if (seedDao != null) {
            return seedDao;
        } else {
            synchronized (this) {
                if (seedDao == null) {
                    seedDao = new SeedDao_Impl(this);
                }
                return seedDao;
            }
        }
    }

    @Override
    public UserConfigInfoDao userConfigInfoDao() {
        if (userConfigInfoDao != null) {
            return userConfigInfoDao;
        } else {
            synchronized (this) {
                if (userConfigInfoDao == null) {
                    userConfigInfoDao = new UserConfigInfoDao_Impl(this);
                }
                return userConfigInfoDao;
            }
        }
    }

    @Override
    public ServiceSwitchInfoDao serviceSwitchInfoDao() {
        if (serviceSwitchInfoDao != null) {
            return serviceSwitchInfoDao;
        } else {
            synchronized (this) {
                if (serviceSwitchInfoDao == null) {
                    serviceSwitchInfoDao = new ServiceSwitchInfoDao_Impl(this);
                }
                return serviceSwitchInfoDao;
            }
        }
    }

    /**
     * Empties all six tables. The deletes run between beginTransaction() and setTransactionSuccessful(). The
     * finally block runs even when a delete throws, so endTransaction() and the checkpoint are
     * always reached.
     */
    @Override
    public void clearAllTables() {
        // Room's assertNotMainThread throws when called on the main thread unless main-thread
        // queries were allowed on the builder, which DaoSession does not do.
        super.assertNotMainThread();
        // Getting the writable database opens the file if it is not open yet, which can run
        // createAllTables or a destructive migration before the deletes.
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Room's own beginTransaction/endTransaction are used rather than calling _db
            // directly, so the invalidation tracker learns of the change and observers of these
            // tables are notified.
            super.beginTransaction();
            // No table declares a foreign key (every expected foreign-key set in onValidateSchema
            // is empty), so the order of these deletes does not matter.
            _db.execSQL("DELETE FROM `BoundDevice`");
            _db.execSQL("DELETE FROM `ServiceSwitchInfo`");
            _db.execSQL("DELETE FROM `OperateFailed`");
            _db.execSQL("DELETE FROM `DeviceInfoExt`");
            _db.execSQL("DELETE FROM `UserConfigInfo`");
            _db.execSQL("DELETE FROM `Seed`");
            // If a delete throws, this line is skipped and endTransaction rolls back, so the six
            // tables end up either all empty or all unchanged, never partly cleared.
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Checkpoint the WAL and reclaim space once the deletes are done.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction. If clearAllTables was called inside an
            // outer transaction, the nested endTransaction leaves that transaction open and VACUUM
            // is skipped.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    /**
     * Both maps are empty because no table here is an FTS table or a view. The six names that
     * follow are the tables the tracker watches, so a table left out of that list would not wake
     * observers when it changes.
     */
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "BoundDevice", "ServiceSwitchInfo", "OperateFailed", "DeviceInfoExt", "UserConfigInfo", "Seed");
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The 9 given to the delegate must equal the version in DaoSession's @Database annotation.
        // The open helper compares it with the file's version to decide between creating,
        // migrating or just opening.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(9) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // IF NOT EXISTS keeps this harmless when a table is already there. Each column's
                // type, NOT NULL and key position must match its TableInfo.Column in
                // onValidateSchema, or the next open fails validation. For example, dropping NOT
                // NULL from `sort` here without setting its Column to notNull false would be
                // rejected.
                db.execSQL("CREATE TABLE IF NOT EXISTS `BoundDevice` (`deviceId` TEXT NOT NULL, `deviceName` TEXT, `mac` TEXT, `userId` TEXT, `type` INTEGER NOT NULL, `secondaryType` INTEGER NOT NULL, `tertiaryType` INTEGER NOT NULL, `pkgName` TEXT, `manufacturer` TEXT, `reportTime` TEXT, `model` TEXT, `businessKey` TEXT, `businessId` TEXT, `sort` INTEGER NOT NULL, `earphoneType` INTEGER NOT NULL, `isBizAuth` INTEGER NOT NULL, `ext` TEXT, `inetInfo` TEXT, `connSwitch` TEXT, `isBind` INTEGER NOT NULL, `bindDeviceId` TEXT, `bindDeviceName` TEXT, `bluetooth` TEXT, `company` TEXT, `bindDeviceSelf` INTEGER NOT NULL, PRIMARY KEY(`deviceId`))");
                // Composite key: a row is identified by the pair (deviceId, serviceId), so one
                // device holds at most one row per service, and inserting the same pair again
                // collides on the key.
                db.execSQL("CREATE TABLE IF NOT EXISTS `ServiceSwitchInfo` (`deviceId` TEXT NOT NULL, `serviceId` TEXT NOT NULL, `switchState` INTEGER NOT NULL, `connDeviceId` TEXT, `packageName` TEXT, `resourceId` INTEGER NOT NULL, `stateCode` INTEGER NOT NULL, PRIMARY KEY(`deviceId`, `serviceId`))");
                // deviceId alone is the key, so OperateFailed keeps at most one row per device.
                db.execSQL("CREATE TABLE IF NOT EXISTS `OperateFailed` (`deviceId` TEXT NOT NULL, `operateType` TEXT, `bindJson` TEXT, PRIMARY KEY(`deviceId`))");
                // `bluetooth` is a nullable INTEGER here but TEXT in BoundDevice; the two tables
                // only share the column name.
                db.execSQL("CREATE TABLE IF NOT EXISTS `DeviceInfoExt` (`deviceId` TEXT NOT NULL, `serviceList` TEXT, `propertyJson` TEXT, `wifi` INTEGER, `bluetooth` INTEGER, `nfc` INTEGER, `nfcReader` INTEGER, `nfcTag` INTEGER, PRIMARY KEY(`deviceId`))");
                // One row per userId, since it is the only key column.
                db.execSQL("CREATE TABLE IF NOT EXISTS `UserConfigInfo` (`userId` TEXT NOT NULL, `isPush` INTEGER NOT NULL, `extInfoJson` TEXT, PRIMARY KEY(`userId`))");
                // Each ip has at most one row, and so at most one seed value.
                db.execSQL("CREATE TABLE IF NOT EXISTS `Seed` (`ip` TEXT NOT NULL, `seed` TEXT, PRIMARY KEY(`ip`))");
                // room_master_table stores the schema identity hash. The value inserted on the
                // next line must stay identical to the first hash string passed to RoomOpenHelper
                // below, which checks it when the file is opened.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '28e5ff97d606ede6d2d8a74844f12ed7')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Drops all six tables, then notifies every entry of mCallbacks through onDestructiveMigration(db). IF EXISTS
                // lets this run on a file where some tables were never created.
                db.execSQL("DROP TABLE IF EXISTS `BoundDevice`");
                db.execSQL("DROP TABLE IF EXISTS `ServiceSwitchInfo`");
                db.execSQL("DROP TABLE IF EXISTS `OperateFailed`");
                db.execSQL("DROP TABLE IF EXISTS `DeviceInfoExt`");
                db.execSQL("DROP TABLE IF EXISTS `UserConfigInfo`");
                db.execSQL("DROP TABLE IF EXISTS `Seed`");
                if (mCallbacks != null) {
                    for (int i = 0, size = mCallbacks.size(); i < size; i++) {
                        mCallbacks.get(i).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
                // Only entries of mCallbacks are notified, and the loop is skipped entirely when mCallbacks is
                // null. The size is read once before the loop.
                if (mCallbacks != null) {
                    for (int i = 0, size = mCallbacks.size(); i < size; i++) {
                        mCallbacks.get(i).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // mDatabase is assigned before the invalidation tracker is initialized and before any
                // entry of mCallbacks receives onOpen(db), so all of them see the same opened database.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (int i = 0, size = mCallbacks.size(); i < size; i++) {
                        mCallbacks.get(i).onOpen(db);
                    }
                }
            }

            // Nothing needs to run before migrations.
            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {}

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
                // Runs after migration and removes Room's FTS content-sync triggers; none of the
                // tables created above is an FTS table.
                DBUtil.dropFtsSyncTriggers(db);
            }

            // Builds the expected TableInfo for each table and compares it with what
            // TableInfo.read finds in the file, in the same order as createAllTables. It returns
            // at the first mismatch with both descriptions in the message, so a report names only
            // one table even when several differ. A false result makes the open fail instead of
            // letting queries run against a wrong layout.
            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Capacity 25 equals BoundDevice's column count. In each Column the third argument
                // is NOT NULL and the fourth is the 1-based primary-key position, with 0 meaning
                // not in the key; deviceId gets 1 as the sole key column.
                final HashMap<String, TableInfo.Column> _columnsBoundDevice = new HashMap<String, TableInfo.Column>(25);
                _columnsBoundDevice.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 1, null, 1));
                _columnsBoundDevice.put("deviceName", new TableInfo.Column("deviceName", "TEXT", false, 0, null, 1));
                _columnsBoundDevice.put("mac", new TableInfo.Column("mac", "TEXT", false, 0, null, 1));
                _columnsBoundDevice.put("userId", new TableInfo.Column("userId", "TEXT", false, 0, null, 1));
                _columnsBoundDevice.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
                _columnsBoundDevice.put("secondaryType", new TableInfo.Column("secondaryType", "INTEGER", true, 0, null, 1));
                _columnsBoundDevice.put("tertiaryType", new TableInfo.Column("tertiaryType", "INTEGER", true, 0, null, 1));
                _columnsBoundDevice.put("pkgName", new TableInfo.Column("pkgName", "TEXT", false, 0, null, 1));
                _columnsBoundDevice.put("manufacturer", new TableInfo.Column("manufacturer", "TEXT", false, 0, null, 1));
                _columnsBoundDevice.put("reportTime", new TableInfo.Column("reportTime", "TEXT", false, 0, null, 1));
                _columnsBoundDevice.put("model", new TableInfo.Column("model", "TEXT", false, 0, null, 1));
                _columnsBoundDevice.put("businessKey", new TableInfo.Column("businessKey", "TEXT", false, 0, null, 1));
                _columnsBoundDevice.put("businessId", new TableInfo.Column("businessId", "TEXT", false, 0, null, 1));
                _columnsBoundDevice.put("sort", new TableInfo.Column("sort", "INTEGER", true, 0, null, 1));
                _columnsBoundDevice.put("earphoneType", new TableInfo.Column("earphoneType", "INTEGER", true, 0, null, 1));
                _columnsBoundDevice.put("isBizAuth", new TableInfo.Column("isBizAuth", "INTEGER", true, 0, null, 1));
                _columnsBoundDevice.put("ext", new TableInfo.Column("ext", "TEXT", false, 0, null, 1));
                _columnsBoundDevice.put("inetInfo", new TableInfo.Column("inetInfo", "TEXT", false, 0, null, 1));
                _columnsBoundDevice.put("connSwitch", new TableInfo.Column("connSwitch", "TEXT", false, 0, null, 1));
                _columnsBoundDevice.put("isBind", new TableInfo.Column("isBind", "INTEGER", true, 0, null, 1));
                _columnsBoundDevice.put("bindDeviceId", new TableInfo.Column("bindDeviceId", "TEXT", false, 0, null, 1));
                _columnsBoundDevice.put("bindDeviceName", new TableInfo.Column("bindDeviceName", "TEXT", false, 0, null, 1));
                _columnsBoundDevice.put("bluetooth", new TableInfo.Column("bluetooth", "TEXT", false, 0, null, 1));
                _columnsBoundDevice.put("company", new TableInfo.Column("company", "TEXT", false, 0, null, 1));
                _columnsBoundDevice.put("bindDeviceSelf", new TableInfo.Column("bindDeviceSelf", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysBoundDevice = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesBoundDevice = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoBoundDevice = new TableInfo("BoundDevice", _columnsBoundDevice, _foreignKeysBoundDevice, _indicesBoundDevice);
                // Reads the live layout of the table. A missing table yields no columns, so the
                // comparison below fails and the message shows an empty Found.
                final TableInfo _existingBoundDevice = TableInfo.read(db, "BoundDevice");
                // The expected foreign-key set is empty, so a foreign key added to this table on
                // disk would also fail the comparison.
                if (!_infoBoundDevice.equals(_existingBoundDevice)) {
                    return new RoomOpenHelper.ValidationResult(false, "BoundDevice(com.vivo.obvezo.connectcenter.db.bean.BoundDevice).\n"
                            + " Expected:\n" + _infoBoundDevice + "\n"
                            + " Found:\n" + _existingBoundDevice);
                }
                final HashMap<String, TableInfo.Column> _columnsServiceSwitchInfo = new HashMap<String, TableInfo.Column>(7);
                _columnsServiceSwitchInfo.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 1, null, 1));
                // serviceId has key position 2, matching its second place in PRIMARY
                // KEY(`deviceId`, `serviceId`). Swapping the two positions would fail against a
                // file made by createAllTables.
                _columnsServiceSwitchInfo.put("serviceId", new TableInfo.Column("serviceId", "TEXT", true, 2, null, 1));
                _columnsServiceSwitchInfo.put("switchState", new TableInfo.Column("switchState", "INTEGER", true, 0, null, 1));
                _columnsServiceSwitchInfo.put("connDeviceId", new TableInfo.Column("connDeviceId", "TEXT", false, 0, null, 1));
                _columnsServiceSwitchInfo.put("packageName", new TableInfo.Column("packageName", "TEXT", false, 0, null, 1));
                _columnsServiceSwitchInfo.put("resourceId", new TableInfo.Column("resourceId", "INTEGER", true, 0, null, 1));
                _columnsServiceSwitchInfo.put("stateCode", new TableInfo.Column("stateCode", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysServiceSwitchInfo = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesServiceSwitchInfo = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoServiceSwitchInfo = new TableInfo("ServiceSwitchInfo", _columnsServiceSwitchInfo, _foreignKeysServiceSwitchInfo, _indicesServiceSwitchInfo);
                final TableInfo _existingServiceSwitchInfo = TableInfo.read(db, "ServiceSwitchInfo");
                if (!_infoServiceSwitchInfo.equals(_existingServiceSwitchInfo)) {
                    return new RoomOpenHelper.ValidationResult(false, "ServiceSwitchInfo(com.vivo.obvezo.connectcenter.db.bean.ServiceSwitchInfo).\n"
                            + " Expected:\n" + _infoServiceSwitchInfo + "\n"
                            + " Found:\n" + _existingServiceSwitchInfo);
                }
                final HashMap<String, TableInfo.Column> _columnsOperateFailed = new HashMap<String, TableInfo.Column>(3);
                _columnsOperateFailed.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 1, null, 1));
                _columnsOperateFailed.put("operateType", new TableInfo.Column("operateType", "TEXT", false, 0, null, 1));
                _columnsOperateFailed.put("bindJson", new TableInfo.Column("bindJson", "TEXT", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysOperateFailed = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesOperateFailed = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoOperateFailed = new TableInfo("OperateFailed", _columnsOperateFailed, _foreignKeysOperateFailed, _indicesOperateFailed);
                final TableInfo _existingOperateFailed = TableInfo.read(db, "OperateFailed");
                if (!_infoOperateFailed.equals(_existingOperateFailed)) {
                    return new RoomOpenHelper.ValidationResult(false, "OperateFailed(com.vivo.obvezo.connectcenter.db.bean.OperateFailed).\n"
                            + " Expected:\n" + _infoOperateFailed + "\n"
                            + " Found:\n" + _existingOperateFailed);
                }
                final HashMap<String, TableInfo.Column> _columnsDeviceInfoExt = new HashMap<String, TableInfo.Column>(8);
                _columnsDeviceInfoExt.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 1, null, 1));
                _columnsDeviceInfoExt.put("serviceList", new TableInfo.Column("serviceList", "TEXT", false, 0, null, 1));
                _columnsDeviceInfoExt.put("propertyJson", new TableInfo.Column("propertyJson", "TEXT", false, 0, null, 1));
                // notNull false for wifi through nfcTag mirrors their nullable INTEGER columns in
                // createAllTables.
                _columnsDeviceInfoExt.put("wifi", new TableInfo.Column("wifi", "INTEGER", false, 0, null, 1));
                _columnsDeviceInfoExt.put("bluetooth", new TableInfo.Column("bluetooth", "INTEGER", false, 0, null, 1));
                _columnsDeviceInfoExt.put("nfc", new TableInfo.Column("nfc", "INTEGER", false, 0, null, 1));
                _columnsDeviceInfoExt.put("nfcReader", new TableInfo.Column("nfcReader", "INTEGER", false, 0, null, 1));
                _columnsDeviceInfoExt.put("nfcTag", new TableInfo.Column("nfcTag", "INTEGER", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysDeviceInfoExt = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesDeviceInfoExt = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoDeviceInfoExt = new TableInfo("DeviceInfoExt", _columnsDeviceInfoExt, _foreignKeysDeviceInfoExt, _indicesDeviceInfoExt);
                final TableInfo _existingDeviceInfoExt = TableInfo.read(db, "DeviceInfoExt");
                if (!_infoDeviceInfoExt.equals(_existingDeviceInfoExt)) {
                    return new RoomOpenHelper.ValidationResult(false, "DeviceInfoExt(com.vivo.obvezo.connectcenter.db.bean.DeviceInfoExt).\n"
                            + " Expected:\n" + _infoDeviceInfoExt + "\n"
                            + " Found:\n" + _existingDeviceInfoExt);
                }
                final HashMap<String, TableInfo.Column> _columnsUserConfigInfo = new HashMap<String, TableInfo.Column>(3);
                _columnsUserConfigInfo.put("userId", new TableInfo.Column("userId", "TEXT", true, 1, null, 1));
                _columnsUserConfigInfo.put("isPush", new TableInfo.Column("isPush", "INTEGER", true, 0, null, 1));
                _columnsUserConfigInfo.put("extInfoJson", new TableInfo.Column("extInfoJson", "TEXT", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysUserConfigInfo = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesUserConfigInfo = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoUserConfigInfo = new TableInfo("UserConfigInfo", _columnsUserConfigInfo, _foreignKeysUserConfigInfo, _indicesUserConfigInfo);
                final TableInfo _existingUserConfigInfo = TableInfo.read(db, "UserConfigInfo");
                if (!_infoUserConfigInfo.equals(_existingUserConfigInfo)) {
                    return new RoomOpenHelper.ValidationResult(false, "UserConfigInfo(com.vivo.obvezo.connectcenter.db.bean.UserConfigInfo).\n"
                            + " Expected:\n" + _infoUserConfigInfo + "\n"
                            + " Found:\n" + _existingUserConfigInfo);
                }
                final HashMap<String, TableInfo.Column> _columnsSeed = new HashMap<String, TableInfo.Column>(2);
                _columnsSeed.put("ip", new TableInfo.Column("ip", "TEXT", true, 1, null, 1));
                _columnsSeed.put("seed", new TableInfo.Column("seed", "TEXT", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysSeed = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesSeed = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoSeed = new TableInfo("Seed", _columnsSeed, _foreignKeysSeed, _indicesSeed);
                final TableInfo _existingSeed = TableInfo.read(db, "Seed");
                if (!_infoSeed.equals(_existingSeed)) {
                    return new RoomOpenHelper.ValidationResult(false, "Seed(com.vivo.obvezo.connectcenter.db.bean.Seed).\n"
                            + " Expected:\n" + _infoSeed + "\n"
                            + " Found:\n" + _existingSeed);
                }
                // Reached only when all six tables matched.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "28e5ff97d606ede6d2d8a74844f12ed7", "d3d39a292236f4ed171bfcc435200dc9");
        // The name comes from config, so it is the DB_NAME given to the builder in DaoSession. The
        // callback routes create, upgrade and open events of the file to the RoomOpenHelper above.
        final SupportSQLiteOpenHelper.Configuration _builder = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(_openCallback)
                .build();
        // The builder in DaoSession sets no factory, so this is Room's default framework
        // open-helper factory.
        return config.sqliteOpenHelperFactory.create(_builder);
    }

    /**
     * No auto-migrations are defined, so this list and the spec set returned by getRequiredAutoMigrationSpecs() are both
     * empty.
     */
    @Override
    public List<Migration> getAutoMigrations(@NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        return Arrays.asList();
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        final Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    /**
     * Maps each DAO interface to the converter classes its implementation reports needing, one
     * entry per DAO.
     */
    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(BoundDeviceDao.class, BoundDeviceDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(UserConfigInfoDao.class, UserConfigInfoDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(DeviceInfoExtDao.class, DeviceInfoExtDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(OperateFailedDao.class, OperateFailedDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(ServiceSwitchInfoDao.class, ServiceSwitchInfoDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(SeedDao.class, SeedDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }
}
