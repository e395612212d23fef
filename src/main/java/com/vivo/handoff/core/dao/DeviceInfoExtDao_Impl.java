/*
 * Implements the single DeviceInfoExt delete. It binds the device id into a shared prepared
 * statement, with null bound as SQL NULL, runs the statement in its own transaction and returns
 * the number of rows removed.
 */
package com.vivo.handoff.core.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

/**
 * DeviceInfoExtDao over the DeviceInfoExt table that DaoSession_Impl creates; values go in as bound parameters.
 */
public final class DeviceInfoExtDao_Impl implements DeviceInfoExtDao {
    private final RoomDatabase __db;
    /**
     * One compiled DELETE that is handed out by acquire and must be given back by release after
     * each use.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteByDeviceId;

    public DeviceInfoExtDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__preparedStmtOfDeleteByDeviceId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM DeviceInfoExt WHERE deviceId = ?";
            }
        };
    }

    @Override
    public int deleteByDeviceId(String deviceId) {
        // The check runs before the statement is acquired, so a failing check leaves nothing to
        // release.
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
            // The release runs in finally, after the transaction ends, so the shared statement is
            // freed even when the delete throws.
            __preparedStmtOfDeleteByDeviceId.release(stmt);
        }
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
