/*
 * Implements the OperateFailed DAO, which declares no queries, so it only holds the database it
 * was built with.
 */
package com.vivo.handoff.core.dao;

import androidx.room.RoomDatabase;

import java.util.Collections;
import java.util.List;

/**
 * OperateFailedDao over the OperateFailed table that DaoSession_Impl creates.
 */
public final class OperateFailedDao_Impl implements OperateFailedDao {
    private final RoomDatabase __db;

    public OperateFailedDao_Impl(RoomDatabase __db) {
        this.__db = __db;
    }

    /**
     * No converter class is needed, because nothing is bound or read.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
