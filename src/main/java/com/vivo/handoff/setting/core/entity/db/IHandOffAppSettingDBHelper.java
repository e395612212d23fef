/*
 * Contract for keeping per-app handoff entries in an SQLite table: creating and dropping the
 * table, inserting, querying, updating the enable flag, deleting, and loading defaults.
 */
package com.vivo.handoff.setting.core.entity.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Nullable;

import com.vivo.handoff.setting.core.entity.bean.HandOffAppSet;

import java.util.List;

/**
 * 接力-应用设置表数据库操作接口。
 */
public interface IHandOffAppSettingDBHelper {

    void createTable(SQLiteDatabase db);

    void dropTable(SQLiteDatabase db);

    int getDBVersion();

    long insertHandOffAppSet(HandOffAppSet handOffAppSet);

    /**
     * Overloads that take an SQLiteDatabase let the caller pass the database handle to use, as
     * createTable and insertDefaultAppSetting also require.
     */
    long insertHandOffAppSet(HandOffAppSet handOffAppSet, SQLiteDatabase db);

    boolean insertHandOffAppSets(List<HandOffAppSet> allHandOffApps);

    boolean insertHandOffAppSets(List<HandOffAppSet> allHandOffApps, SQLiteDatabase db);

    List<HandOffAppSet> queryAllHandOffAppSet();

    @Nullable
    HandOffAppSet queryHandOffAppSet(String appId);

    @Nullable
    List<HandOffAppSet> queryHandOffAppSetByGroupId(long groupId);

    /**
     * Returns a Cursor rather than a bean, so the caller reads its rows and closes it.
     */
    Cursor queryHandOffAppSetEnable(String appId);

    boolean synchronousHandOffAppSets(List<HandOffAppSet> allHandOffApps);

    boolean updateHandOffAppSetEnable(HandOffAppSet handOffAppSet);

    boolean updateHandOffAppSets(List<HandOffAppSet> allHandOffApps);

    boolean tryUpdateDefaultAppSetting();

    boolean deleteHandOffAppSetByPackageName(HandOffAppSet handOffAppSet);

    boolean insertDefaultAppSetting(SQLiteDatabase db);
}
