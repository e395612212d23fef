/*
 * Gives greenDAO the table definition and the conversions between DualSwitch objects and rows of
 * handoff_dual_switch. Writes go through bindValues and reads go through readEntity or readKey.
 * After an insert, greenDAO calls updateKeyAfterInsert so the entity carries its new row id. Each
 * nullable object field is bound only when it is non-null and is read back through an isNull
 * check, while the four int fields map to NOT NULL columns.
 */
package com.vivo.handoff.setting.core.entity.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.vivo.handoff.core.db.DaoSession;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps DualSwitch to the handoff_dual_switch table. Column positions 0 to 7 are shared by
 * Properties, createTable, the cursor offsets in readEntity and readEntity(cursor, entity, offset), and the bind indexes in both bindValues.
 */
public class DualSwitchDao extends AbstractDao<DualSwitch, Long> {

    public static final String TABLENAME = "handoff_dual_switch";

    public DualSwitchDao(DaoConfig config) {
        super(config);
    }

    public DualSwitchDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static class Properties {
        /**
         * A property's ordinal doubles as its column index: the bind position is ordinal plus one
         * and the cursor position is offset plus ordinal. Reordering here means reordering
         * createTable and every bind and read below.
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "id");
        public static final Property DualSwitchName = new Property(1, String.class, "dualSwitchName", false, "dual_switch_name");
        public static final Property DualSwitch = new Property(2, int.class, "dualSwitch", false, "dual_switch");
        public static final Property SwitchStatus = new Property(3, int.class, "switchStatus", false, "switch_status");
        public static final Property SwitchType = new Property(4, int.class, "switchType", false, "switch_type");
        /**
         * The field name deviceVaid maps to the device_id column, which DualSwitch fills through
         * getDeviceId and setDeviceId.
         */
        public static final Property DeviceVaid = new Property(5, String.class, "deviceVaid", false, "device_id");
        public static final Property DeviceType = new Property(6, int.class, "deviceType", false, "device_type");
        public static final Property UpdateTime = new Property(7, Long.class, "updateTime", false, "update_time");
    }


    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public Long getKey(DualSwitch entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DualSwitch entity) {
        // Expects a non-null entity. greenDAO's save uses a null id to choose insert over update.
        return entity.getId() != null;
    }

    /**
     * Creates table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS lets repeated calls run against an existing database without an error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The int columns are NOT NULL to match DualSwitch's primitive fields, while id, the two
        // TEXT columns and update_time may be NULL. AUTOINCREMENT lets SQLite generate the id when
        // none is bound.
        db.execSQL("CREATE TABLE " + constraint + "\"handoff_dual_switch\" (" +
                "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"dual_switch_name\" TEXT," +
                "\"dual_switch\" INTEGER NOT NULL ," +
                "\"switch_status\" INTEGER NOT NULL ," +
                "\"switch_type\" INTEGER NOT NULL ," +
                "\"device_id\" TEXT," +
                "\"device_type\" INTEGER NOT NULL ," +
                "\"update_time\" INTEGER);");
    }

    /**
     * Drops table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"handoff_dual_switch\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DualSwitch entity) {
        // The statement is reused across rows, so old bindings are cleared first. Without this, a
        // null field would keep the previous row's value instead of becoming NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // When no id is bound, SQLite assigns the next key, which updateKeyAfterInsert later
        // copies back into the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getDualSwitchName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        stmt.bindLong(3, entity.getDualSwitch());
        stmt.bindLong(4, entity.getSwitchStatus());
        stmt.bindLong(5, entity.getSwitchType());

        String proxy = entity.getDeviceId();
        if (proxy != null) {
            stmt.bindString(6, proxy);
        }
        stmt.bindLong(7, entity.getDeviceType());

        Long date = entity.getUpdateTime();
        if (date != null) {
            stmt.bindLong(8, date);
        }
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DualSwitch entity) {
        // Does the same binding as the SQLiteStatement overload, for greenDAO's Database wrapper.
        // The two overloads must stay identical.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getDualSwitchName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        stmt.bindLong(3, entity.getDualSwitch());
        stmt.bindLong(4, entity.getSwitchStatus());
        stmt.bindLong(5, entity.getSwitchType());

        String proxy = entity.getDeviceId();
        if (proxy != null) {
            stmt.bindString(6, proxy);
        }
        stmt.bindLong(7, entity.getDeviceType());

        Long date = entity.getUpdateTime();
        if (date != null) {
            stmt.bindLong(8, date);
        }
    }

    @Override
    public DualSwitch readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns begin, which is nonzero when the cursor carries
        // other columns first. For offset 3, the name comes from column 4 and updateTime from
        // column 10. Nullable columns use isNull so that a NULL id or time becomes null rather
        // than 0.
        DualSwitch entity = new DualSwitch(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.getInt(offset + 2),
                cursor.getInt(offset + 3),
                cursor.getInt(offset + 4),
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
                cursor.getInt(offset + 6),
                cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DualSwitch entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDualSwitchName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDualSwitch(cursor.getInt(offset + 2));
        entity.setSwitchStatus(cursor.getInt(offset + 3));
        entity.setSwitchType(cursor.getInt(offset + 4));
        entity.setDeviceId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDeviceType(cursor.getInt(offset + 6));
        entity.setUpdateTime(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
    }

    @Override
    protected final Long updateKeyAfterInsert(DualSwitch entity, long rowId) {
        // Stores the SQLite row id in the entity. Because id is an INTEGER PRIMARY KEY, the row id
        // is the key itself.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset and returns null when it is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
}
