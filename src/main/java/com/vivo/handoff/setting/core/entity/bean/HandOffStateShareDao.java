package com.vivo.handoff.setting.core.entity.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.AbstractDaoSession;

/**
 * DAO mapping HandOffStateShare to the "handoff_state_share" table, keyed by the Long id. Column
 * order, Properties ordinals, bind indices (ordinal + 1) and cursor reads (offset + ordinal) must
 * stay in step.
 */
public class HandOffStateShareDao extends AbstractDao<HandOffStateShare, Long> {

    public static final String TABLENAME = "handoff_state_share";

    public HandOffStateShareDao(DaoConfig config) {
        super(config);
    }

    public HandOffStateShareDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Unlike handoff_service, the column names here are the camelCase field names and every
        // non-key column is nullable. The binders therefore skip any null field and the readers
        // return null for it. This table has no indexes.
        db.execSQL("CREATE TABLE " + constraint + "\"handoff_state_share\" (" + 
                "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + 
                "\"vaid\" TEXT," + 
                "\"deviceId\" TEXT," + 
                "\"stateShareKey\" TEXT," + 
                "\"stateShareValue\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"handoff_state_share\"";
        db.execSQL(sql);
    }

    // Binds the entity's columns to a wrapped database statement.
    @Override
    protected final void bindValues(DatabaseStatement stmt, HandOffStateShare entity) {
        // Must bind the same indices as d() so both statement paths write identical rows.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id stays unbound, so AUTOINCREMENT assigns a new rowid, which updateKeyAfterInsert then stores on
        // the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String vaid = entity.getVaid();
        if (vaid != null) {
            stmt.bindString(2, vaid);
        }

        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(3, deviceId);
        }

        String stateShareKey = entity.getStateShareKey();
        if (stateShareKey != null) {
            stmt.bindString(4, stateShareKey);
        }

        String stateShareValue = entity.getStateShareValue();
        if (stateShareValue != null) {
            stmt.bindString(5, stateShareValue);
        }
    }

    // Binds the entity's columns to an SQLite statement.
    @Override
    protected final void bindValues(SQLiteStatement stmt, HandOffStateShare entity) {
        // Clearing first makes fields that are null on this entity bind as NULL instead of keeping
        // values from a previous entity.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String vaid = entity.getVaid();
        if (vaid != null) {
            stmt.bindString(2, vaid);
        }

        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(3, deviceId);
        }

        String stateShareKey = entity.getStateShareKey();
        if (stateShareKey != null) {
            stmt.bindString(4, stateShareKey);
        }

        String stateShareValue = entity.getStateShareValue();
        if (stateShareValue != null) {
            stmt.bindString(5, stateShareValue);
        }
    }

    // Reads the primary key column.
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    // Creates a new entity from the cursor's current row.
    @Override
    public HandOffStateShare readEntity(Cursor cursor, int offset) {
        // Every column, id included, is checked with isNull first, because the schema allows NULL
        // in all of them.
        HandOffStateShare entity = new HandOffStateShare(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // vaid
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // deviceId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // stateShareKey
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // stateShareValue
        );
        return entity;
    }

    // Fills an existing entity from the cursor's current row.
    @Override
    public void readEntity(Cursor cursor, HandOffStateShare entity, int offset) {
        // Overwrites every field, id included. This must read the same columns as readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVaid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDeviceId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStateShareKey(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setStateShareValue(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    // Stores the generated row id on the entity after an insert.
    @Override
    protected final Long updateKeyAfterInsert(HandOffStateShare entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    // Returns the entity's key, or null for a null entity.
    @Override
    public Long getKey(HandOffStateShare entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    // Whether the entity already has a key.
    @Override
    public boolean hasKey(HandOffStateShare entity) {
        // Requires a non-null entity, unlike getKey().
        return entity.getId() != null;
    }

    // Entities of this table can be updated.
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Each ordinal equals the column's position in createTable and its offset in readEntity and readEntity(cursor, entity, offset). The
     * column names are case-sensitive copies of the CREATE TABLE text.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property Vaid = new Property(1, String.class, "vaid", false, "vaid");
        public final static Property DeviceId = new Property(2, String.class, "deviceId", false, "deviceId");
        public final static Property StateShareKey = new Property(3, String.class, "stateShareKey", false, "stateShareKey");
        public final static Property StateShareValue = new Property(4, String.class, "stateShareValue", false, "stateShareValue");
    }

}
