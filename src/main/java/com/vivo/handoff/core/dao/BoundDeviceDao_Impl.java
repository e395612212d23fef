/*
 * Implements BoundDeviceDao on Room's SQLite layer. Reads go through one query helper that maps
 * each cursor row onto a new BoundDevice by column name. Writes run inside a transaction: the
 * upsert goes through an insertion adapter, and the update and the deletes each use one shared
 * prepared statement that is released after use. Object columns pass through Converter's JSON
 * converters in both directions. The static bindString and bindArg helpers turn a null argument
 * into SQL NULL, and the other DAO implementations in the package reuse them.
 */
package com.vivo.handoff.core.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.vivo.handoff.core.converter.Converter;
import com.vivo.obvezo.connectcenter.db.bean.BoundDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * BoundDeviceDao over the BoundDevice table that DaoSession_Impl creates. Several columns carry
 * other names than BoundDevice's fields: type = deviceType, isBizAuth = bizAuthorized,
 * isBind = bindInConnectCenter, bluetooth = blue, company = bindExtra, bindDeviceSelf = bindResult.
 * Every value goes in as a bound parameter.
 */
public final class BoundDeviceDao_Impl implements BoundDeviceDao {
    private final RoomDatabase __db;
    /**
     * Builds the 25-column upsert and binds a BoundDevice into it; it is created once per DAO.
     */
    private final EntityInsertionAdapter<BoundDevice> __insertionAdapterOfBoundDevice;
    /**
     * Each SharedSQLiteStatement hands out a compiled statement through acquire, and every acquire
     * must be paired with a release, which executeUpdate does.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateSort;
    private final SharedSQLiteStatement __preparedStmtOfDeleteByDeviceId;
    private final SharedSQLiteStatement __preparedStmtOfDeleteByPkgName;

    public BoundDeviceDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfBoundDevice = new EntityInsertionAdapter<BoundDevice>(__db) {
            @Override
            public String createQuery() {
                // The column order here fixes the bind indexes below, from 1 for deviceId to 25
                // for bindDeviceSelf. A new column needs an entry in this list, a placeholder and
                // a bind, all at the same position.
                return "INSERT OR REPLACE INTO `BoundDevice` (`deviceId`,`deviceName`,`mac`,`userId`,`type`,"
                        + "`secondaryType`,`tertiaryType`,`pkgName`,`manufacturer`,`reportTime`,`model`,"
                        + "`businessKey`,`businessId`,`sort`,`earphoneType`,`isBizAuth`,`ext`,`inetInfo`,"
                        + "`connSwitch`,`isBind`,`bindDeviceId`,`bindDeviceName`,`bluetooth`,`company`,"
                        + "`bindDeviceSelf`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BoundDevice value) {
                bindString(stmt, 1, value.getDeviceId());
                bindString(stmt, 2, value.getDeviceName());
                bindString(stmt, 3, value.getMac());
                bindString(stmt, 4, value.getUserId());
                // Int fields are bound as longs, and the booleans below go in as 1 or 0.
                stmt.bindLong(5, value.getDeviceType());
                stmt.bindLong(6, value.getSecondaryType());
                stmt.bindLong(7, value.getTertiaryType());
                bindString(stmt, 8, value.getPkgName());
                bindString(stmt, 9, value.getManufacturer());
                bindString(stmt, 10, value.getReportTime());
                bindString(stmt, 11, value.getModel());
                bindString(stmt, 12, value.getBusinessKey());
                bindString(stmt, 13, value.getBusinessId());
                stmt.bindLong(14, value.getSort());
                stmt.bindLong(15, value.getEarphoneType());
                stmt.bindLong(16, value.isBizAuthorized() ? 1 : 0);
                bindString(stmt, 17, value.getExt());
                // inetInfo and connSwitch are stored as JSON text, or as NULL when the object is
                // null.
                bindString(stmt, 18, Converter.fromInetInfo(value.getInetInfo()));
                bindString(stmt, 19, Converter.fromConnSwitch(value.getConnSwitch()));
                stmt.bindLong(20, value.isBindInConnectCenter() ? 1 : 0);
                bindString(stmt, 21, value.getBindDeviceId());
                bindString(stmt, 22, value.getBindDeviceName());
                bindString(stmt, 23, value.getBlue());
                bindString(stmt, 24, value.getBindExtra());
                stmt.bindLong(25, value.getBindResult());
            }
        };
        this.__preparedStmtOfUpdateSort = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE BoundDevice SET sort = ? WHERE deviceId = ?";
            }
        };
        this.__preparedStmtOfDeleteByDeviceId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM BoundDevice WHERE deviceId = ?";
            }
        };
        this.__preparedStmtOfDeleteByPkgName = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM BoundDevice WHERE pkgName = ?";
            }
        };
    }

    /**
     * Android's statement bindString rejects null with an IllegalArgumentException, so a null
     * value is bound as NULL instead. The helper is package-private so the other DAOs in this
     * package can reuse it.
     */
    static void bindString(SupportSQLiteStatement stmt, int index, String value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    @Override
    public List<BoundDevice> getAll() {
        return query(RoomSQLiteQuery.acquire("SELECT * FROM BoundDevice ORDER BY sort ASC", 0));
    }

    @Override
    public BoundDevice findByDeviceId(String deviceId) {
        // The second argument is the number of bind slots. The query object comes from Room's
        // pool, and query() releases it.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM BoundDevice WHERE deviceId = ?", 1);
        bindArg(statement, 1, deviceId);
        List<BoundDevice> list = query(statement);
        // Only the first row is kept; when no device has that id the list is empty and null is
        // returned.
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public List<BoundDevice> findByPkgName(String pkgName) {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(
                "SELECT * FROM BoundDevice WHERE pkgName = ? ORDER BY sort ASC", 1);
        bindArg(statement, 1, pkgName);
        return query(statement);
    }

    @Override
    public void insertOrReplace(BoundDevice device) {
        __db.assertNotSuspendingTransaction();
        // endTransaction commits only if setTransactionSuccessful ran, so an exception from insert
        // rolls the upsert back.
        __db.beginTransaction();
        try {
            __insertionAdapterOfBoundDevice.insert(device);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int updateSort(int sort, String deviceId) {
        SupportSQLiteStatement stmt = __preparedStmtOfUpdateSort.acquire();
        // Index 1 is sort and index 2 is deviceId, following the order of the placeholders in the
        // shared UPDATE.
        stmt.bindLong(1, sort);
        bindString(stmt, 2, deviceId);
        return executeUpdate(__preparedStmtOfUpdateSort, stmt);
    }

    @Override
    public int deleteByDeviceId(String deviceId) {
        SupportSQLiteStatement stmt = __preparedStmtOfDeleteByDeviceId.acquire();
        bindString(stmt, 1, deviceId);
        return executeUpdate(__preparedStmtOfDeleteByDeviceId, stmt);
    }

    @Override
    public int deleteByPkgName(String pkgName) {
        SupportSQLiteStatement stmt = __preparedStmtOfDeleteByPkgName.acquire();
        bindString(stmt, 1, pkgName);
        return executeUpdate(__preparedStmtOfDeleteByPkgName, stmt);
    }

    /**
     * Runs one acquired statement inside its own transaction and returns the changed-row count
     * from executeUpdateDelete.
     */
    private int executeUpdate(SharedSQLiteStatement shared, SupportSQLiteStatement stmt) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            int rows = stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return rows;
        } finally {
            __db.endTransaction();
            // The release sits in finally, after the transaction ends, so the shared statement is
            // handed back even when the update throws.
            shared.release(stmt);
        }
    }

    /**
     * Same null handling as bindString, applied to pooled RoomSQLiteQuery arguments.
     */
    static void bindArg(RoomSQLiteQuery statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    private List<BoundDevice> query(RoomSQLiteQuery statement) {
        __db.assertNotSuspendingTransaction();
        // false tells Room not to copy the cursor into memory first, and null passes no
        // cancellation signal.
        final Cursor c = DBUtil.query(__db, statement, false, null);
        try {
            // Sized from the row count so the list does not have to grow while it fills.
            final List<BoundDevice> result = new ArrayList<>(c.getCount());
            while (c.moveToNext()) {
                BoundDevice item = new BoundDevice();
                // Columns are looked up by name, so their order in the table does not matter, but
                // a missing column throws IllegalArgumentException.
                item.setDeviceId(c.getString(c.getColumnIndexOrThrow("deviceId")));
                item.setDeviceName(c.getString(c.getColumnIndexOrThrow("deviceName")));
                item.setMac(c.getString(c.getColumnIndexOrThrow("mac")));
                item.setUserId(c.getString(c.getColumnIndexOrThrow("userId")));
                item.setDeviceType(c.getInt(c.getColumnIndexOrThrow("type")));
                item.setSecondaryType(c.getInt(c.getColumnIndexOrThrow("secondaryType")));
                item.setTertiaryType(c.getInt(c.getColumnIndexOrThrow("tertiaryType")));
                item.setPkgName(c.getString(c.getColumnIndexOrThrow("pkgName")));
                item.setManufacturer(c.getString(c.getColumnIndexOrThrow("manufacturer")));
                item.setReportTime(c.getString(c.getColumnIndexOrThrow("reportTime")));
                item.setModel(c.getString(c.getColumnIndexOrThrow("model")));
                item.setBusinessKey(c.getString(c.getColumnIndexOrThrow("businessKey")));
                item.setBusinessId(c.getString(c.getColumnIndexOrThrow("businessId")));
                item.setSort(c.getInt(c.getColumnIndexOrThrow("sort")));
                item.setEarphoneType(c.getInt(c.getColumnIndexOrThrow("earphoneType")));
                // An integer flag reads back as true for any nonzero value, which matches the 1 or
                // 0 written by bind.
                item.setBizAuthorized(c.getInt(c.getColumnIndexOrThrow("isBizAuth")) != 0);
                item.setExt(c.getString(c.getColumnIndexOrThrow("ext")));
                // Gson parses the JSON text back into an object, and a NULL column gives a null
                // object.
                item.setInetInfo(Converter.toInetInfo(c.getString(c.getColumnIndexOrThrow("inetInfo"))));
                item.setConnSwitch(Converter.toConnSwitch(c.getString(c.getColumnIndexOrThrow("connSwitch"))));
                item.setBindInConnectCenter(c.getInt(c.getColumnIndexOrThrow("isBind")) != 0);
                item.setBindDeviceId(c.getString(c.getColumnIndexOrThrow("bindDeviceId")));
                item.setBindDeviceName(c.getString(c.getColumnIndexOrThrow("bindDeviceName")));
                item.setBlue(c.getString(c.getColumnIndexOrThrow("bluetooth")));
                item.setBindExtra(c.getString(c.getColumnIndexOrThrow("company")));
                item.setBindResult(c.getInt(c.getColumnIndexOrThrow("bindDeviceSelf")));
                result.add(item);
            }
            return result;
        } finally {
            c.close();
            // Closing the cursor and releasing the statement in finally returns the pooled query
            // even when a read throws; the statement must not be used after this.
            statement.release();
        }
    }

    /**
     * Converter is called directly in bind and query, so no converter class is listed.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
