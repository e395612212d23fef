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
 * DAO for table "connect_center_device".
*/
public class ConnectCenterDeviceInfoDao extends AbstractDao<ConnectCenterDeviceInfo, Long> {

    public static final String TABLENAME = "connect_center_device";

    /**
     * Properties of entity ConnectCenterDeviceInfo.<br/>
     * Can be used for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position. It must match the order in createTable, the
         * bind indexes (position plus one), and the cursor offsets in readEntity, readEntity(cursor, entity, offset) and readKey.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property Vaid = new Property(1, String.class, "vaid", false, "vaid");
        /**
         * The column name differs from the field name, so SQL text must use device_id.
         */
        public final static Property DeviceId = new Property(2, String.class, "deviceId", false, "device_id");
        public final static Property WlanState = new Property(3, int.class, "wlanState", false, "wlan_state");
        public final static Property BleState = new Property(4, int.class, "bleState", false, "ble_state");
        public final static Property NfcState = new Property(5, int.class, "nfcState", false, "nfc_state");
        public final static Property MirrorState = new Property(6, int.class, "mirrorState", false, "mirror_state");
        public final static Property NfcReadState = new Property(7, int.class, "nfcReadState", false, "nfc_read_state");
        public final static Property ScreenOnState = new Property(8, int.class, "screenOnState", false, "screen_on_state");
        public final static Property NfcTagState = new Property(9, int.class, "nfcTagState", false, "nfc_tag_state");
    }


    public ConnectCenterDeviceInfoDao(DaoConfig config) {
        super(config);
    }

    public ConnectCenterDeviceInfoDao(DaoConfig config, AbstractDaoSession scope) { super(config, scope); }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // vaid and device_id may be NULL. The state columns are NOT NULL because the entity fields
        // are primitive ints and always have a value.
        db.execSQL("CREATE TABLE " + constraint + "\"connect_center_device\" (" + //
                "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"vaid\" TEXT," + // 1: vaid
                "\"device_id\" TEXT," + // 2: deviceId
                "\"wlan_state\" INTEGER NOT NULL ," + // 3: wlanState
                "\"ble_state\" INTEGER NOT NULL ," + // 4: bleState
                "\"nfc_state\" INTEGER NOT NULL ," + // 5: nfcState
                "\"mirror_state\" INTEGER NOT NULL ," + // 6: mirrorState
                "\"nfc_read_state\" INTEGER NOT NULL ," + // 7: nfcReadState
                "\"screen_on_state\" INTEGER NOT NULL ," + // 8: screenOnState
                "\"nfc_tag_state\" INTEGER NOT NULL );"); // 9: nfcTagState
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"connect_center_device\"";
        db.execSQL(sql);
    }

    /** Binds the entity's values to an SQLite statement. */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ConnectCenterDeviceInfo entity) {
        // Clears values left from an earlier entity. Without it, a null field skipped below would
        // keep the previous row's value instead of becoming NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // An unbound id stays NULL, and SQLite then assigns the next key for the INTEGER PRIMARY
        // KEY AUTOINCREMENT column.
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
        // Primitive fields are always bound, so a state of 0 is stored as 0, never as NULL.
        stmt.bindLong(4, entity.getWlanState());
        stmt.bindLong(5, entity.getBleState());
        stmt.bindLong(6, entity.getNfcState());
        stmt.bindLong(7, entity.getMirrorState());
        stmt.bindLong(8, entity.getNfcReadState());
        stmt.bindLong(9, entity.getScreenOnState());
        stmt.bindLong(10, entity.getNfcTagState());
    }

    /** Binds the entity's values to a database statement. */
    @Override
    protected final void bindValues(DatabaseStatement stmt, ConnectCenterDeviceInfo entity) {
        // This uses the same index layout and null rules as d. Change both together when a column
        // is added or moved.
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
        stmt.bindLong(4, entity.getWlanState());
        stmt.bindLong(5, entity.getBleState());
        stmt.bindLong(6, entity.getNfcState());
        stmt.bindLong(7, entity.getMirrorState());
        stmt.bindLong(8, entity.getNfcReadState());
        stmt.bindLong(9, entity.getScreenOnState());
        stmt.bindLong(10, entity.getNfcTagState());
    }

    /** Returns the entity's key, or null for a null entity. */
    @Override
    public Long getKey(ConnectCenterDeviceInfo entity) {
        return entity != null ? entity.getId() : null;
    }

    /** Reads a new entity from the cursor row. */
    @Override
    public ConnectCenterDeviceInfo readEntity(Cursor cursor, int offset) {
        // offset is the column where this entity starts in the row. The nullable columns are
        // checked with isNull because getLong or getString alone does not tell NULL apart from a
        // value.
        ConnectCenterDeviceInfo entity = new ConnectCenterDeviceInfo( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // vaid
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // deviceId
                cursor.getInt(offset + 3), // wlanState
                cursor.getInt(offset + 4), // bleState
                cursor.getInt(offset + 5), // nfcState
                cursor.getInt(offset + 6), // mirrorState
                cursor.getInt(offset + 7), // nfcReadState
                cursor.getInt(offset + 8), // screenOnState
                cursor.getInt(offset + 9) // nfcTagState
        );
        return entity;
    }

    /** Reads the cursor row into an existing entity. */
    @Override
    public void readEntity(Cursor cursor, ConnectCenterDeviceInfo entity, int offset) {
        // Mirrors readEntity but writes into the given entity instead of creating one. The offsets must
        // match readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVaid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDeviceId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setWlanState(cursor.getInt(offset + 3));
        entity.setBleState(cursor.getInt(offset + 4));
        entity.setNfcState(cursor.getInt(offset + 5));
        entity.setMirrorState(cursor.getInt(offset + 6));
        entity.setNfcReadState(cursor.getInt(offset + 7));
        entity.setScreenOnState(cursor.getInt(offset + 8));
        entity.setNfcTagState(cursor.getInt(offset + 9));
    }

    /** Stores the inserted row id as the entity's key. */
    @Override
    protected final Long updateKeyAfterInsert(ConnectCenterDeviceInfo entity, long rowId) {
        // For an INTEGER PRIMARY KEY column the row id is the key. After this the inserted entity
        // carries its own id, so a later update targets the same row.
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
    public boolean hasKey(ConnectCenterDeviceInfo entity) {
        // A null id means the entity was never inserted or read back from the table.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
