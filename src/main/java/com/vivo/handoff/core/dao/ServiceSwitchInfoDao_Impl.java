/*
 * Implements ServiceSwitchInfoDao on Room's SQLite layer and reuses BoundDeviceDao_Impl's
 * null-safe binders. The upsert binds a ServiceSwitchInfo into a seven-column INSERT OR REPLACE
 * inside a transaction. The delete runs a shared prepared statement in its own transaction and
 * then releases it. Both reads share one helper that builds each object from its cursor row by
 * column name.
 */
package com.vivo.handoff.core.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.vivo.obvezo.connectcenter.db.bean.ServiceSwitchInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * ServiceSwitchInfoDao over the ServiceSwitchInfo table that DaoSession_Impl creates; values go in
 * as bound parameters.
 */
public final class ServiceSwitchInfoDao_Impl implements ServiceSwitchInfoDao {
    private final RoomDatabase __db;
    /**
     * Created once per DAO. Its query and its bind must list the same seven columns in the same
     * order.
     */
    private final EntityInsertionAdapter<ServiceSwitchInfo> __insertionAdapterOfServiceSwitchInfo;
    private final SharedSQLiteStatement __preparedStmtOfDeleteByDeviceId;

    public ServiceSwitchInfoDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfServiceSwitchInfo = new EntityInsertionAdapter<ServiceSwitchInfo>(__db) {
            @Override
            public String createQuery() {
                // Bind indexes follow this column order: 1 is deviceId, 2 serviceId, 3
                // switchState, and so on up to 7 for stateCode.
                return "INSERT OR REPLACE INTO `ServiceSwitchInfo` (`deviceId`,`serviceId`,`switchState`,"
                        + "`connDeviceId`,`packageName`,`resourceId`,`stateCode`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ServiceSwitchInfo value) {
                BoundDeviceDao_Impl.bindString(stmt, 1, value.getDeviceId());
                BoundDeviceDao_Impl.bindString(stmt, 2, value.getServiceId());
                // switchState, resourceId and stateCode are ints and are bound as longs.
                stmt.bindLong(3, value.getSwitchState());
                BoundDeviceDao_Impl.bindString(stmt, 4, value.getConnDeviceId());
                BoundDeviceDao_Impl.bindString(stmt, 5, value.getPackageName());
                stmt.bindLong(6, value.getResourceId());
                stmt.bindLong(7, value.getStateCode());
            }
        };
        this.__preparedStmtOfDeleteByDeviceId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM ServiceSwitchInfo WHERE deviceId = ?";
            }
        };
    }

    @Override
    public List<ServiceSwitchInfo> getAll() {
        // There is no ORDER BY, so rows come back in whatever order SQLite returns them.
        return query(RoomSQLiteQuery.acquire("SELECT * FROM ServiceSwitchInfo", 0));
    }

    @Override
    public List<ServiceSwitchInfo> findByDeviceId(String deviceId) {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM ServiceSwitchInfo WHERE deviceId = ?", 1);
        BoundDeviceDao_Impl.bindArg(statement, 1, deviceId);
        // Returns an empty list, not null, when the device has no rows.
        return query(statement);
    }

    @Override
    public void insertOrReplace(ServiceSwitchInfo info) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // An exception from insert skips setTransactionSuccessful, so endTransaction rolls the
            // row back.
            __insertionAdapterOfServiceSwitchInfo.insert(info);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int deleteByDeviceId(String deviceId) {
        // The check runs before acquire, so a failing check leaves no statement to release.
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement stmt = __preparedStmtOfDeleteByDeviceId.acquire();
        BoundDeviceDao_Impl.bindString(stmt, 1, deviceId);
        __db.beginTransaction();
        try {
            int rows = stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return rows;
        } finally {
            __db.endTransaction();
            // The statement is freed in finally, after the transaction ends, even when the delete
            // throws.
            __preparedStmtOfDeleteByDeviceId.release(stmt);
        }
    }

    private List<ServiceSwitchInfo> query(RoomSQLiteQuery statement) {
        __db.assertNotSuspendingTransaction();
        // The cursor is read directly rather than copied first, and no cancellation signal is
        // passed.
        final Cursor c = DBUtil.query(__db, statement, false, null);
        try {
            final List<ServiceSwitchInfo> result = new ArrayList<>(c.getCount());
            while (c.moveToNext()) {
                // deviceId, serviceId and switchState go through the constructor, and the other
                // four columns are set afterwards.
                ServiceSwitchInfo item = new ServiceSwitchInfo(c.getString(c.getColumnIndexOrThrow("deviceId")),
                        c.getString(c.getColumnIndexOrThrow("serviceId")),
                        c.getInt(c.getColumnIndexOrThrow("switchState")));
                item.setConnDeviceId(c.getString(c.getColumnIndexOrThrow("connDeviceId")));
                item.setPackageName(c.getString(c.getColumnIndexOrThrow("packageName")));
                item.setResourceId(c.getInt(c.getColumnIndexOrThrow("resourceId")));
                item.setStateCode(c.getInt(c.getColumnIndexOrThrow("stateCode")));
                result.add(item);
            }
            return result;
        } finally {
            c.close();
            // Closing and releasing in finally returns the pooled query even when a read throws,
            // for example when getColumnIndexOrThrow finds a column missing.
            statement.release();
        }
    }

    /**
     * Empty, because no column needs a type converter.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
