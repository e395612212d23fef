/*
 * Defines the file-event database: its name, its version, one table per module named by prefix
 * plus module id, and the columns those tables get. Connections are opened through SqlCipherUtils,
 * and an SQLException during opening yields null instead of propagating. Upgrades run a step for
 * each version the old database lacks, adding columns to every existing file-event table, while a
 * downgrade drops all of those tables.
 */
package com.vivo.vcodeimpl.file.db;

import com.vivo.vcodecommon.StringUtils;
import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.log.LogUtil;
import com.vivo.vcodeimpl.sqlcipher.SqlCipherUtils;
import com.vivo.vcodeimpl.db.store.DbHelper;

import java.util.LinkedHashMap;
import java.util.List;

import android.database.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

final class FileDbHelper extends DbHelper {
    private static final String DB_NAME = "VCodeFileEvent.db";
    private static final int DB_VERSION = 5;
    private static final String TAG = TagUtil.getTag(FileDbHelper.class);
    private static final String EVENT_TABLE_PRE_NAME = "file_event_";

    FileDbHelper() {
        super(DB_NAME, DB_VERSION);
        LogUtil.logDebug(TAG, "FileDBHelper " + DB_VERSION);
    }

    /**
     * For example, module "abc" maps to table "file_event_abc".
     */
    @Override
    protected String getTableName(String module) {
        return EVENT_TABLE_PRE_NAME + module;
    }

    /**
     * LinkedHashMap keeps the columns in insertion order; the capacity of 8 matches the eight
     * columns put here.
     */
    @Override
    protected LinkedHashMap<String, String> columnArgs() {
        LinkedHashMap<String, String> arg = new LinkedHashMap<>(8);
        arg.put("event_id", "TEXT");
        arg.put("url", "TEXT");
        arg.put("start_time", "LONG");
        arg.put("file_retry", "INTEGER DEFAULT 0");
        arg.put("file_id", "TEXT UNIQUE");
        arg.put("delay_time", "INTEGER DEFAULT 0");
        arg.put("params", "TEXT");
        arg.put("deleted", "INTEGER DEFAULT 0");
        return arg;
    }

    /**
     * Callers receive null when SQLCipher throws an SQLException and must check for it.
     */
    @Override
    protected SQLiteDatabase getWritableDatabase() {
        try {
            return SqlCipherUtils.getWritableDb(mContext, this);
        } catch (SQLException e) {
            LogUtil.logError(TAG, "SQLException: " + e);
            return null;
        }
    }

    @Override
    protected SQLiteDatabase getReadableDatabase() {
        try {
            return SqlCipherUtils.getReadableDb(mContext, this);
        } catch (SQLException e) {
            LogUtil.logError(TAG, "SQLException: " + e);
            return null;
        }
    }

    /**
     * Only logs; no table is created here, so module tables are built elsewhere from getTableName
     * and columnArgs.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtil.logDebug(TAG, "create new File DB");
    }

    /**
     * The checks are independent rather than else-if, so a database at version 1 passes through
     * all three steps and one at version 3 through the last two.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.logDebug(TAG, StringUtils.concatNonNull("onUpgrade oldVersion :", oldVersion, ", newVersion: " + newVersion));
        if (oldVersion < 2) {
            dropDb(db);
        }
        if (oldVersion < 4) {
            // 增加deleted字段，用于标记该条数据是否被删除
            addDeletedColumn(db);
        }
        if (oldVersion < 5) {
            addDelayAndParamsColumns(db);
        }
    }

    /**
     * Existing rows get 0 as the default, so they count as not deleted. When no prefixed table
     * exists, this step does nothing.
     */
    private void addDeletedColumn(SQLiteDatabase db) {
        LogUtil.logDebug(TAG, "upgradeToVersion4");
        List<String> tables = getAllTablesName(db, EVENT_TABLE_PRE_NAME);
        if (tables == null || tables.size() == 0) {
            return;
        }
        for (String table : tables) {
            appendColumn(db, table, "deleted", "INTEGER", String.valueOf(0));
        }
    }

    /**
     * delay_time defaults to 0, so old rows become loadable at once; params is added without a
     * default.
     */
    private void addDelayAndParamsColumns(SQLiteDatabase db) {
        LogUtil.logDebug(TAG, "upgradeToVersion5");
        List<String> tables = getAllTablesName(db, EVENT_TABLE_PRE_NAME);
        if (tables == null || tables.size() == 0) {
            return;
        }
        for (String table : tables) {
            appendColumn(db, table, "delay_time", "INTEGER", String.valueOf(0));
            appendColumn(db, table, "params", "TEXT");
        }
    }

    /**
     * Every table with the file-event prefix is dropped. Because onCreate only logs, stored events
     * are lost on downgrade.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        List<String> tables = getAllTablesName(db, EVENT_TABLE_PRE_NAME);
        if (tables == null || tables.size() == 0) {
            return;
        }
        for (String table : tables) {
            dropTable(db, table);
        }
        onCreate(db);
    }
}
