/*
 * Defines the SQLite schema and version migrations for the single-event database, with one table
 * per module named "single_event_" plus the module id. The base DatabaseHelper gets the file name
 * and version 5, and asks this class for table names and the ordered column list. Failures to open
 * are logged and turned into a null database. Upgrades add columns step by step to every existing
 * per-module table, and a downgrade drops those tables.
 */
package com.vivo.vcodeimpl.singleevent.storage;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.vivo.vcodecommon.StringUtils;
import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.log.LogUtil;
import com.vivo.vcodeimpl.database.DatabaseHelper;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * 单事件数据库帮助类
 */
final class SingleEventDbHelper extends DatabaseHelper {

    private static final String TAG = TagUtil.getTag(SingleEventDbHelper.class);

    private final static int DB_VERSION = 5;

    /**
     * 数据库最多保存时间
     */
    final static long MAX_SAVE_TIME = 2592000L * 500;

    SingleEventDbHelper() {
        super("VCodeSingleEvent.db", null, DB_VERSION);
        LogUtil.logDebug(TAG, "db version = " + DB_VERSION);
    }

    @Override
    protected String getTableName(String module) {
        // Module "abc" maps to table "single_event_abc", the same prefix the migration steps
        // search for.
        return "single_event_" + module;
    }

    @Override
    protected LinkedHashMap<String, String> getColumns() {
        // Insertion order is kept, so the columns keep this order. The delay_time default of 0
        // lets a row with no delay pass the store's delay filter at once.
        LinkedHashMap<String, String> columns = new LinkedHashMap<>(11);
        columns.put("event_json", "TEXT");
        columns.put("no", "TEXT");
        columns.put("ms", "TEXT");
        columns.put("event_id", "TEXT");
        columns.put("net_limit", "INTEGER");
        columns.put("event_time", "LONG");
        columns.put("size", "LONG");
        columns.put("rid", "TEXT");
        columns.put("deleted", "INTEGER");
        columns.put("versionInfo", "TEXT");
        columns.put("delay_time", "INTEGER DEFAULT 0");
        return columns;
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        // A SQLException is logged and null is returned instead of being thrown, so every caller
        // must check for null.
        SQLiteDatabase database = null;
        try {
            database = super.getReadableDatabase();
        } catch (SQLException e) {
            LogUtil.logError(TAG, "SQLException: " + e);
        }
        return database;
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase database = null;
        try {
            database = super.getWritableDatabase();
        } catch (SQLException e) {
            LogUtil.logError(TAG, "SQLException: " + e);
        }
        return database;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creates no tables; it only logs.
        LogUtil.logDebug(TAG, "create new Single DB");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.logDebug(TAG, StringUtils.concatNonNull("onUpgrade oldVersion :", oldVersion, ", newVersion: " + newVersion));
        // These are independent ifs, not else-if, so a version 2 database runs the version 3, 4
        // and 5 steps in that order.
        if (oldVersion < 2) {
            dropAllTables(db);
        }
        if (oldVersion < 3) {
            addRidColumn(db);
        }
        if (oldVersion < 4) {
            addDeletedColumn(db);
        }
        if (oldVersion < 5) {
            addVersionAndDelayColumns(db);
        }
    }

    private void addVersionAndDelayColumns(SQLiteDatabase db) {
        LogUtil.logDebug(TAG, "upgradeToVersion5");
        // Only tables that already exist are altered; with none present, this step does nothing.
        List<String> tables = listTablesWithPrefix(db, "single_event_");
        if (tables == null || tables.size() == 0) {
            return;
        }
        for (String tableName : tables) {
            addColumn(db, tableName, "versionInfo", "TEXT");
            addColumnWithDefault(db, tableName, "delay_time", "INTEGER", "0");
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // When no per-module table exists, this returns before calling onCreate, which only logs
        // anyway.
        List<String> tables = listTablesWithPrefix(db, "single_event_");
        if (tables == null || tables.size() == 0) {
            return;
        }
        for (String tableName : tables) {
            dropTable(db, tableName);
        }
        onCreate(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        LogUtil.logDebug(TAG, "onOpen");
    }

    private void addRidColumn(SQLiteDatabase db) {
        LogUtil.logDebug(TAG, "upgradeToVersion3");
        List<String> tables = listTablesWithPrefix(db, "single_event_");
        if (tables == null || tables.size() == 0) {
            return;
        }
        for (String tableName : tables) {
            addColumn(db, tableName, "rid", "TEXT");
        }
    }

    private void addDeletedColumn(SQLiteDatabase db) {
        LogUtil.logDebug(TAG, "upgradeToVersion4");
        List<String> tables = listTablesWithPrefix(db, "single_event_");
        if (tables == null || tables.size() == 0) {
            return;
        }
        for (String tableName : tables) {
            // The column is given a default of 0 so that older rows still match the store's
            // deleted = 0 filter.
            addColumnWithDefault(db, tableName, "deleted", "INTEGER", "0");
        }
    }
}
