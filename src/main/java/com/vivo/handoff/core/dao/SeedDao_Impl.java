/*
 * Implements the Seed DAO, which declares no queries, so it only keeps the database passed in.
 */
package com.vivo.handoff.core.dao;

import androidx.room.RoomDatabase;

import java.util.Collections;
import java.util.List;

/**
 * SeedDao over the Seed table that DaoSession_Impl creates.
 */
public final class SeedDao_Impl implements SeedDao {
    private final RoomDatabase __db;

    public SeedDao_Impl(RoomDatabase __db) {
        this.__db = __db;
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
