/*
 * Maps HandOffServiceInfo objects to rows of the handoff_service SQLite table through the hooks
 * that greenDAO's AbstractDao calls on insert, update, load and delete. createTable and dropTable
 * build and remove the schema, which has fifteen columns and four single-column indexes. The
 * bindValues overloads write an entity into statement parameters 1 to 15. readKey and the two
 * readEntity overloads read the same columns back, shifted by a cursor offset. After an insert,
 * updateKeyAfterInsert copies the new rowid onto the entity so that getKey and hasKey see it. The
 * column order in createTable, the bind indices, the cursor offsets and the Properties ordinals
 * must all stay in step.
 */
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
 * The Long key type matches the id column, which is an INTEGER PRIMARY KEY and so is the table's
 * rowid.
 */
public class HandOffServiceInfoDao extends AbstractDao<HandOffServiceInfo, Long> {

    /**
     * greenDAO's DaoConfig reads this constant by reflection to build its SQL, so it must equal
     * the quoted name written out in createTable and dropTable.
     */
    public static final String TABLENAME = "handoff_service";

    public HandOffServiceInfoDao(DaoConfig config) {
        super(config);
    }

    /**
     * Both constructors pass the table metadata in config to AbstractDao; this one also ties the
     * DAO to a session.
     */
    public HandOffServiceInfoDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true, the table and every index get the "IF NOT EXISTS " prefix, so
        // running this on a database that already has the schema does nothing. When it is false, a
        // second call fails because the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT keeps SQLite from reusing the ids of deleted rows. Only device_id,
        // switch_enable and service_enable_code are NOT NULL, which matches the fields that
        // bindValues binds without a null check.
        db.execSQL("CREATE TABLE " + constraint + "\"handoff_service\" (" + 
                "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + 
                "\"device_id\" TEXT NOT NULL ," + 
                "\"switch_enable\" INTEGER NOT NULL ," + 
                "\"service_enable_code\" INTEGER NOT NULL ," + 
                "\"vaid\" TEXT," + 
                "\"res_name\" TEXT," + 
                "\"res_icon_name\" TEXT," + 
                "\"app_id\" TEXT," + 
                "\"app_key\" TEXT," + 
                "\"app_package\" TEXT," + 
                "\"service_id\" TEXT," + 
                "\"handoff_service_version_code\" TEXT," + 
                "\"connect_center_version_code\" TEXT," + 
                "\"vdfs_service_version\" TEXT," + 
                "\"extra_params\" TEXT);");
        // These indexes speed up lookups on app_id, app_key, app_package and service_id, but they
        // are not UNIQUE, so several rows may share any of these values.
        db.execSQL("CREATE INDEX " + constraint + "IDX_handoff_service_app_id ON \"handoff_service\"" +
                " (\"app_id\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_handoff_service_app_key ON \"handoff_service\"" +
                " (\"app_key\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_handoff_service_app_package ON \"handoff_service\" " +
                "(\"app_package\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_handoff_service_service_id ON \"handoff_service\" " +
                "(\"service_id\" ASC);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        // SQLite drops the four indexes along with the table. If ifExists is false and the table
        // is missing, execSQL throws.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"handoff_service\"";
        db.execSQL(sql);
    }

    // Binds the entity's columns to a wrapped database statement.
    @Override
    protected final void bindValues(DatabaseStatement stmt, HandOffServiceInfo entity) {
        // The statement is reused from one entity to the next, so this is needed. Without it, a
        // parameter skipped for a null field would keep the previous entity's value instead of
        // becoming NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id stays unbound and so goes in as NULL, letting AUTOINCREMENT assign a new
        // rowid; updateKeyAfterInsert then stores that rowid on the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // The value from getDeviceDesc fills the NOT NULL device_id column, so it is bound with no
        // null check; a null here fails the insert.
        stmt.bindString(2, entity.getDeviceDesc());
        // The boolean is stored as 1 or 0, and readEntity turns any nonzero value back into true.
        stmt.bindLong(3, entity.isSwitchEnable() ? 1L : 0L);
        stmt.bindLong(4, entity.getServiceEnableCode());

        // Columns 5 to 15 are optional. Each is bound only when non-null, so a skipped column
        // stores NULL and readEntity returns it as null. The vaid column is filled from getVdInfo.
        String vaid = entity.getVdInfo();
        if (vaid != null) {
            stmt.bindString(5, vaid);
        }

        String resName = entity.getResName();
        if (resName != null) {
            stmt.bindString(6, resName);
        }

        String resIconName = entity.getResIconName();
        if (resIconName != null) {
            stmt.bindString(7, resIconName);
        }

        String appId = entity.getAppId();
        if (appId != null) {
            stmt.bindString(8, appId);
        }

        String appKey = entity.getAppKey();
        if (appKey != null) {
            stmt.bindString(9, appKey);
        }

        String appPackage = entity.getAppPackage();
        if (appPackage != null) {
            stmt.bindString(10, appPackage);
        }

        String serviceId = entity.getServiceId();
        if (serviceId != null) {
            stmt.bindString(11, serviceId);
        }

        String handoffServiceVersionCode = entity.getHandoffServiceVersion();
        if (handoffServiceVersionCode != null) {
            stmt.bindString(12, handoffServiceVersionCode);
        }

        String connectServiceVersionCode = entity.getConnectCenterServiceVersion();
        if (connectServiceVersionCode != null) {
            stmt.bindString(13, connectServiceVersionCode);
        }

        String vdfsServiceVersionCode = entity.getVdfsServiceVersion();
        if (vdfsServiceVersionCode != null) {
            stmt.bindString(14, vdfsServiceVersionCode);
        }

        String extraParams = entity.getExtraParams();
        if (extraParams != null) {
            stmt.bindString(15, extraParams);
        }
    }

    // Binds the entity's columns to an SQLite statement.
    @Override
    protected final void bindValues(SQLiteStatement stmt, HandOffServiceInfo entity) {
        // greenDAO uses this overload when the underlying statement is a plain Android
        // SQLiteStatement. It must bind the same fields to the same indices as the
        // DatabaseStatement overload, so the two change together.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Android's SQLiteStatement.bindString throws IllegalArgumentException on null, so the
        // device desc must be non-null before insert or update.
        stmt.bindString(2, entity.getDeviceDesc());
        stmt.bindLong(3, entity.isSwitchEnable() ? 1L: 0L);
        stmt.bindLong(4, entity.getServiceEnableCode());

        String vaid = entity.getVdInfo();
        if (vaid != null) {
            stmt.bindString(5, vaid);
        }

        String resName = entity.getResName();
        if (resName != null) {
            stmt.bindString(6, resName);
        }

        String resIconName = entity.getResIconName();
        if (resIconName != null) {
            stmt.bindString(7, resIconName);
        }

        String appId = entity.getAppId();
        if (appId != null) {
            stmt.bindString(8, appId);
        }

        String appKey = entity.getAppKey();
        if (appKey != null) {
            stmt.bindString(9, appKey);
        }

        String appPackage = entity.getAppPackage();
        if (appPackage != null) {
            stmt.bindString(10, appPackage);
        }

        String serviceId = entity.getServiceId();
        if (serviceId != null) {
            stmt.bindString(11, serviceId);
        }

        String handoffServiceVersionCode = entity.getHandoffServiceVersion();
        if (handoffServiceVersionCode != null) {
            stmt.bindString(12, handoffServiceVersionCode);
        }

        String connectServiceVersionCode = entity.getConnectCenterServiceVersion();
        if (connectServiceVersionCode != null) {
            stmt.bindString(13, connectServiceVersionCode);
        }

        String vdfsServiceVersionCode = entity.getVdfsServiceVersion();
        if (vdfsServiceVersionCode != null) {
            stmt.bindString(14, vdfsServiceVersionCode);
        }

        String extraParams = entity.getExtraParams();
        if (extraParams != null) {
            stmt.bindString(15, extraParams);
        }
    }

    // Reads the primary key column.
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // With offset 0 this reads column 0. If this table's columns start at position 15 in a
        // joined cursor, it reads column 15. It returns null only when the id column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    // Creates a new entity from the cursor's current row.
    @Override
    public HandOffServiceInfo readEntity(Cursor cursor, int offset) {
        // The arguments follow the constructor's order, which is also the createTable column
        // order. device_id, switch_enable and service_enable_code are read without isNull checks
        // because their columns are NOT NULL. getShort(offset + 2) != 0 turns a stored 1 into true
        // and a 0 into false.
        HandOffServiceInfo entity = new HandOffServiceInfo(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getString(offset + 1), // deviceId
                cursor.getShort(offset + 2) != 0, // switchEnable
                cursor.getInt(offset + 3), // serviceEnableCode
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // vdInfo
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // resName
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // resIconName
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // appId
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // appKey
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // appPackage
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // serviceId
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // handoffServiceVersion
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // connectCenterServiceVersion
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // vdfsServiceVersion
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14) // extraParams
        );
        return entity;
    }

    // Fills an existing entity from the cursor's current row.
    @Override
    public void readEntity(Cursor cursor, HandOffServiceInfo entity, int offset) {
        // Overwrites every field, id included, so the entity ends up matching the row. This must
        // set the same columns, in the same order, as readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // device_id is set unguarded here as well, for the same NOT NULL reason as in readEntity.
        entity.setDeviceDesc(cursor.getString(offset + 1));
        entity.setSwitchEnable(cursor.getShort(offset + 2) != 0);
        entity.setServiceEnableCode(cursor.getInt(offset + 3));
        entity.setVdInfo(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setResName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setResIconName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAppId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setAppKey(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setAppPackage(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setServiceId(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setHandoffServiceVersion(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setConnectCenterServiceVersion(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setVdfsServiceVersion(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setExtraParams(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
    }

    // Stores the generated row id on the entity after an insert.
    @Override
    protected final Long updateKeyAfterInsert(HandOffServiceInfo entity, long rowId) {
        // rowId is the value SQLite returns from the insert; because id is the rowid alias, it
        // equals the new row's id column. Returning it also gives AbstractDao the key for the
        // newly inserted entity.
        entity.setId(rowId);
        return rowId;
    }

    // Returns the entity's key, or null for a null entity.
    @Override
    public Long getKey(HandOffServiceInfo entity) {
        // A null entity yields a null key instead of a NullPointerException.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    // Whether the entity already has a key.
    @Override
    public boolean hasKey(HandOffServiceInfo entity) {
        // Unlike getKey(), this needs a non-null entity; a null one throws NullPointerException.
        return entity.getId() != null;
    }

    // Entities of this table can be updated.
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Each ordinal equals the column's position in createTable and its offset in readEntity and readEntity(cursor, entity, offset). The
     * column names must match the CREATE TABLE text exactly. Vaid maps to the vaid column, which
     * the entity exposes as getVdInfo/setVdInfo.
     */
    public static class Properties {
        /**
         * Id is the only property whose primary-key flag is true; all the others pass false.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property DeviceId = new Property(1, String.class, "deviceId", false, "device_id");
        public final static Property SwitchEnable = new Property(2, boolean.class, "switchEnable", false, "switch_enable");
        public final static Property ServiceEnableCode = new Property(3, int.class, "serviceEnableCode", false, "service_enable_code");
        public final static Property Vaid = new Property(4, String.class, "vaid", false, "vaid");
        public final static Property ResName = new Property(5, String.class, "resName", false, "res_name");
        public final static Property ResIconName = new Property(6, String.class, "resIconName", false, "res_icon_name");
        public final static Property AppId = new Property(7, String.class, "appId", false, "app_id");
        public final static Property AppKey = new Property(8, String.class, "appKey", false, "app_key");
        public final static Property AppPackage = new Property(9, String.class, "appPackage", false, "app_package");
        public final static Property ServiceId = new Property(10, String.class, "serviceId", false, "service_id");
        /**
         * The last Property argument is the SQL column name. For this property and the next one,
         * that name differs from the field name (handoffServiceVersion is stored in
         * handoff_service_version_code), so queries must go through these Property objects and not
         * through field names.
         */
        public final static Property HandoffServiceVersion = new Property(11, String.class, "handoffServiceVersion", false, "handoff_service_version_code");
        public final static Property ConnectCenterServiceVersion = new Property(12, String.class, "connectCenterServiceVersion", false, "connect_center_version_code");
        public final static Property VdfsServiceVersion = new Property(13, String.class, "vdfsServiceVersion", false, "vdfs_service_version");
        public final static Property ExtraParams = new Property(14, String.class, "extraParams", false, "extra_params");
    }

}
