package com.vivo.handoff.setting.core.entity.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.vivo.handoff.core.ei.a;
import com.vivo.handoff.core.ei.h;
import com.vivo.handoff.core.z8.b;

/**
 * DAO mapping HandOffStateShare to the "handoff_state_share" table, keyed by the Long id. Column
 * order, Properties ordinals, bind indices (ordinal + 1) and cursor reads (offset + ordinal) must
 * stay in step.
 */
public class HandOffStateShareDao extends a<HandOffStateShare, Long> {

    public static final String TABLENAME = "handoff_state_share";

    public HandOffStateShareDao(com.vivo.handoff.core.li.a config) {
        super(config);
    }

    public HandOffStateShareDao(com.vivo.handoff.core.li.a config, b daoSession) {
        super(config, daoSession);
    }

    public static void createTable(com.vivo.handoff.core.ji.a db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Unlike handoff_service, the column names here are the camelCase field names and every
        // non-key column is nullable. The binders therefore skip any null field and the readers
        // return null for it. This table has no indexes.
        db.d("CREATE TABLE " + constraint + "\"handoff_state_share\" (" + 
                "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + 
                "\"vaid\" TEXT," + 
                "\"deviceId\" TEXT," + 
                "\"stateShareKey\" TEXT," + 
                "\"stateShareValue\" TEXT);");
    }

    public static void dropTable(com.vivo.handoff.core.ji.a db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"handoff_state_share\"";
        db.d(sql);
    }

    // Binds the entity's columns to a wrapped database statement.
    @Override
    protected final void e(com.vivo.handoff.core.ji.b stmt, HandOffStateShare entity) {
        // Must bind the same indices as d() so both statement paths write identical rows.
        stmt.r();

        Long id = entity.getId();
        // A null id stays unbound, so AUTOINCREMENT assigns a new rowid, which t0 then stores on
        // the entity.
        if (id != null) {
            stmt.n(1, id);
        }

        String vaid = entity.getVaid();
        if (vaid != null) {
            stmt.l(2, vaid);
        }

        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.l(3, deviceId);
        }

        String stateShareKey = entity.getStateShareKey();
        if (stateShareKey != null) {
            stmt.l(4, stateShareKey);
        }

        String stateShareValue = entity.getStateShareValue();
        if (stateShareValue != null) {
            stmt.l(5, stateShareValue);
        }
    }

    // Binds the entity's columns to an SQLite statement.
    @Override
    protected final void d(SQLiteStatement stmt, HandOffStateShare entity) {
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
    public Long h0(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    // Creates a new entity from the cursor's current row.
    @Override
    public HandOffStateShare f0(Cursor cursor, int offset) {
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
    public void g0(Cursor cursor, HandOffStateShare entity, int offset) {
        // Overwrites every field, id included. This must read the same columns as f0.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVaid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDeviceId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStateShareKey(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setStateShareValue(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    // Stores the generated row id on the entity after an insert.
    @Override
    protected final Long t0(HandOffStateShare entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    // Returns the entity's key, or null for a null entity.
    @Override
    public Long v(HandOffStateShare entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    // Whether the entity already has a key.
    @Override
    public boolean E(HandOffStateShare entity) {
        // Requires a non-null entity, unlike v().
        return entity.getId() != null;
    }

    // Entities of this table can be updated.
    @Override
    protected final boolean P() {
        return true;
    }

    /**
     * Each ordinal equals the column's position in createTable and its offset in f0 and g0. The
     * column names are case-sensitive copies of the CREATE TABLE text.
     */
    public static class Properties {
        public final static h Id = new h(0, Long.class, "id", true, "id");
        public final static h Vaid = new h(1, String.class, "vaid", false, "vaid");
        public final static h DeviceId = new h(2, String.class, "deviceId", false, "deviceId");
        public final static h StateShareKey = new h(3, String.class, "stateShareKey", false, "stateShareKey");
        public final static h StateShareValue = new h(4, String.class, "stateShareValue", false, "stateShareValue");
    }

}
