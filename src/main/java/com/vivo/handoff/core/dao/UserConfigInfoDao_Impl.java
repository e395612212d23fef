/*
 * Implements the UserConfigInfo DAO, which declares no queries, so it only holds the database it
 * was built with.
 */
package com.vivo.handoff.core.dao;

import androidx.room.RoomDatabase;

import java.util.Collections;
import java.util.List;

/**
 * UserConfigInfoDao over the UserConfigInfo table that DaoSession_Impl creates.
 */
public final class UserConfigInfoDao_Impl implements UserConfigInfoDao {
    private final RoomDatabase __db;

    public UserConfigInfoDao_Impl(RoomDatabase __db) {
        this.__db = __db;
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
