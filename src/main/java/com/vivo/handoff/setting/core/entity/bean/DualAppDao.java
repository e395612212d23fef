package com.vivo.handoff.setting.core.entity.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.AbstractDaoSession;

/*
 * DAO for table "handoff_dual_app".
*/
public class DualAppDao extends AbstractDao<DualApp, Long> {

    public static final String TABLENAME = "handoff_dual_app";

    /**
     * Properties of entity DualApp.<br/>
     * Can be used for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property PkgName = new Property(1, String.class, "pkgName", false, "pkg_name");
        public final static Property AppName = new Property(2, String.class, "appName", false, "app_name");
        public final static Property EnableTransfer = new Property(3, int.class, "enableTransfer", false, "enable_transfer");
        public final static Property DeviceType = new Property(4, int.class, "deviceType", false, "device_type");
        public final static Property UpdateTime = new Property(5, long.class, "updateTime", false, "update_time");
        public final static Property Operation = new Property(6, int.class, "operation", false, "operation");
        public final static Property IsWhite = new Property(7, int.class, "isWhite", false, "is_white");
        /**
         * The field deviceVaid is stored in a column named device_id, so SQL text must use that
         * name. In connect_center_device, the same column name holds deviceId instead.
         */
        public final static Property DeviceVaid = new Property(8, String.class, "deviceVaid", false, "device_id");
    }


    public DualAppDao(DaoConfig config) {
        super(config);
    }

    public DualAppDao(DaoConfig config, AbstractDaoSession scope) { super(config, scope); }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // device_id is the last column and is nullable TEXT. update_time is an INTEGER column,
        // which SQLite stores in up to 64 bits, enough for the long field.
        db.execSQL("CREATE TABLE " + constraint + "\"handoff_dual_app\" (" + //
                "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"pkg_name\" TEXT," + // 1: pkgName
                "\"app_name\" TEXT," + // 2: appName
                "\"enable_transfer\" INTEGER NOT NULL ," + // 3: enableTransfer
                "\"device_type\" INTEGER NOT NULL ," + // 4: deviceType
                "\"update_time\" INTEGER NOT NULL ," + // 5: updateTime
                "\"operation\" INTEGER NOT NULL ," + // 6: operation
                "\"is_white\" INTEGER NOT NULL ," + // 7: isWhite
                "\"device_id\" TEXT);"); // 8: deviceVaid
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"handoff_dual_app\"";
        db.execSQL(sql);
    }

    /** Binds the entity's values to an SQLite statement. */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DualApp entity) {
        // A reused statement would otherwise keep the previous entity's value wherever a null
        // field below leaves an index unbound.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String pkgName = entity.getPkgName();
        if (pkgName != null) {
            stmt.bindString(2, pkgName);
        }

        String appName = entity.getAppName();
        if (appName != null) {
            stmt.bindString(3, appName);
        }
        // Primitive fields are always bound, at indexes 4 to 8. deviceVaid follows at 9 because it
        // is the last column.
        stmt.bindLong(4, entity.getEnableTransfer());
        stmt.bindLong(5, entity.getDeviceType());
        stmt.bindLong(6, entity.getUpdateTime());
        stmt.bindLong(7, entity.getOperation());
        stmt.bindLong(8, entity.getIsWhite());

        String deviceVaid = entity.getDeviceVaid();
        if (deviceVaid != null) {
            stmt.bindString(9, deviceVaid);
        }
    }

    /** Binds the entity's values to a database statement. */
    @Override
    protected final void bindValues(DatabaseStatement stmt, DualApp entity) {
        // The index layout and null rules mirror the other bindValues. Both need the same change when a column moves.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String pkgName = entity.getPkgName();
        if (pkgName != null) {
            stmt.bindString(2, pkgName);
        }

        String appName = entity.getAppName();
        if (appName != null) {
            stmt.bindString(3, appName);
        }
        stmt.bindLong(4, entity.getEnableTransfer());
        stmt.bindLong(5, entity.getDeviceType());
        stmt.bindLong(6, entity.getUpdateTime());
        stmt.bindLong(7, entity.getOperation());
        stmt.bindLong(8, entity.getIsWhite());

        String deviceVaid = entity.getDeviceVaid();
        if (deviceVaid != null) {
            stmt.bindString(9, deviceVaid);
        }
    }

    /** Returns the entity's key, or null for a null entity. */
    @Override
    public Long getKey(DualApp entity) {
        return entity != null ? entity.getId() : null;
    }

    /** Reads a new entity from the cursor row. */
    @Override
    public DualApp readEntity(Cursor cursor, int offset) {
        // updateTime is read with getLong. Reading it with getInt would drop the upper 32 bits of
        // the stored value.
        DualApp entity = new DualApp( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // pkgName
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // appName
                cursor.getInt(offset + 3), // enableTransfer
                cursor.getInt(offset + 4), // deviceType
                cursor.getLong(offset + 5), // updateTime
                cursor.getInt(offset + 6), // operation
                cursor.getInt(offset + 7), // isWhite
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // deviceVaid
        );
        return entity;
    }

    /** Reads the cursor row into an existing entity. */
    @Override
    public void readEntity(Cursor cursor, DualApp entity, int offset) {
        // Mirrors readEntity on an existing entity. The offsets and getter types must match readEntity, including
        // getLong for updateTime.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPkgName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAppName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setEnableTransfer(cursor.getInt(offset + 3));
        entity.setDeviceType(cursor.getInt(offset + 4));
        entity.setUpdateTime(cursor.getLong(offset + 5));
        entity.setOperation(cursor.getInt(offset + 6));
        entity.setIsWhite(cursor.getInt(offset + 7));
        entity.setDeviceVaid(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    }

    /** Stores the inserted row id as the entity's key. */
    @Override
    protected final Long updateKeyAfterInsert(DualApp entity, long rowId) {
        // The insert's row id becomes the entity's id, so later updates reach this row. equals
        // still does not look at it.
        entity.setId(rowId);
        return rowId;
    }

    /** Reads the key from the cursor row. */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** Whether the entity has a key. */
    @Override
    public boolean hasKey(DualApp entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
