/*
 * Manages the SQLite database that stores trace events, with one table per module named by
 * prefixing the module id, all sharing the column set from getColumns. onCreate makes no tables;
 * getTableName and getColumns give the base helper each module's table name and schema. onUpgrade
 * applies, in ascending order, each schema step newer than the stored version. onDowngrade drops
 * every prefixed table. The two database getters turn an SQLException into a null return, so
 * callers must check for null.
 */
package com.vivo.vcodeimpl.trace.db.event;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.vivo.vcodecommon.StringUtils;
import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.log.LogUtil;
import com.vivo.vcodeimpl.database.DatabaseHelper;

import java.util.LinkedHashMap;
import java.util.List;

final class TraceDbHelper extends DatabaseHelper {
    private final static String TAG = TagUtil.getTag(TraceDbHelper.class);

    TraceDbHelper() {
        super(Table.DATABASE_NAME, Table.DATABASE_VERSION);
    }

    /**
     * Adds the rid TEXT column to every table found with the trace_event_ prefix, and returns
     * early when there are none.
     */
    private void addRidColumn(SQLiteDatabase db) {
        LogUtil.logDebug(TAG, "upgradeToVersion3");
        List<String> tables = listTablesWithPrefix(db, Table.TABLE_NAME_PREFIX);
        if (tables == null || tables.size() == 0) {
            return;
        }
        for (String tableName : tables) {
            addColumn(db, tableName, Table.COLUMN_RID, "TEXT");
        }
    }

    /**
     * Adds the deleted column with default "0" to each trace table, so older rows read as not
     * deleted and still pass the deleted = 0 filter in TraceEventDao.loadEntities.
     */
    private void addDeletedColumn(SQLiteDatabase db) {
        LogUtil.logDebug(TAG, "upgradeToVersion4");
        List<String> tables = listTablesWithPrefix(db, Table.TABLE_NAME_PREFIX);
        if (tables == null || tables.size() == 0) {
            return;
        }
        for (String tableName : tables) {
            addColumnWithDefault(db, tableName, Table.COLUMN_DELETED, "INTEGER", "0");
        }
    }

    /**
     * The delay_time default of 0 makes older rows eligible at once in the loadEntities delay
     * check, because abs(now - event_time) >= 0 always holds.
     */
    private void addVersionInfoColumns(SQLiteDatabase db) {
        LogUtil.logDebug(TAG, "upgradeToVersion5");
        List<String> tables = listTablesWithPrefix(db, Table.TABLE_NAME_PREFIX);
        if (tables == null || tables.size() == 0) {
            return;
        }
        for (String tableName : tables) {
            addColumn(db, tableName, Table.COLUMN_VERSION_INFO, "TEXT");
            addColumnWithDefault(db, tableName, Table.COLUMN_DELAY_TIME, "INTEGER", "0");
        }
    }

    /**
     * Example: module id "1234" maps to table trace_event_1234; onDowngrade and the upgrade steps
     * find tables by this same prefix.
     */
    @Override
    protected String getTableName(String moduleId) {
        return Table.TABLE_NAME_PREFIX + moduleId;
    }

    /**
     * LinkedHashMap keeps insertion order, so columns come out in this order. A column added here
     * also needs a bumped DATABASE_VERSION and an onUpgrade step, or existing tables will lack it.
     */
    @Override
    protected LinkedHashMap<String, String> getColumns() {
        final LinkedHashMap<String, String> columns = new LinkedHashMap<>(15);
        columns.put(Table.COLUMN_EVENT_ID, "TEXT NOT NULL");
        columns.put(Table.COLUMN_TRACE_ID, "TEXT");
        columns.put(Table.COLUMN_SESSION_ID, "TEXT");
        columns.put(Table.COLUMN_PARAMS, "TEXT");
        columns.put(Table.COLUMN_PIERCE_PARAMS, "TEXT");
        columns.put(Table.COLUMN_PRE_PARAMS, "TEXT");
        // sqlite has no boolean type
        columns.put(Table.COLUMN_NET_LIMIT, "INTEGER");
        columns.put(Table.COLUMN_SETUP, "INTEGER");
        columns.put(Table.COLUMN_SIZE, "LONG");
        columns.put(Table.COLUMN_NO, "TEXT");
        columns.put(Table.COLUMN_TIME_MS, "TEXT");
        columns.put(Table.COLUMN_EVENT_TIME, "LONG NOT NULL");
        columns.put(Table.COLUMN_RID, "TEXT");
        // No default is declared here; insertEvent always writes 0 explicitly.
        columns.put(Table.COLUMN_DELETED, "INTEGER");
        columns.put(Table.COLUMN_VERSION_INFO, "TEXT");
        columns.put(Table.COLUMN_DELAY_TIME, "INTEGER DEFAULT 0");
        return columns;
    }

    /**
     * Returns null instead of throwing when opening fails; getWritableDatabase below does the
     * same.
     */
    @Override
    public SQLiteDatabase getReadableDatabase() {
        try {
            return super.getReadableDatabase();
        } catch (SQLException e) {
            LogUtil.logError(TAG, "SQLException: " + e);
            return null;
        }
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        try {
            return super.getWritableDatabase();
        } catch (SQLException e) {
            LogUtil.logError(TAG, "SQLException: " + e);
            return null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtil.logDebug(TAG, "Creating new TraceDB");
    }

    /**
     * Drops every prefixed trace table, discarding all stored events, then calls onCreate. With no
     * such tables it returns before onCreate, which only logs.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        List<String> tables = listTablesWithPrefix(db, Table.TABLE_NAME_PREFIX);
        if (tables == null || tables.size() == 0) {
            return;
        }
        for (String table : tables) {
            dropTable(db, table);
        }
        onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.logInfoChunked(TAG, StringUtils.concatNonNull("onUpgrade oldVersion :", oldVersion, ", newVersion: "
                + newVersion));
        // The steps are separate ifs, not else-ifs, so they run cumulatively: a version 3 database
        // gets deleted, then versionInfo and delay_time, while a version 1 database has all tables
        // dropped first and then runs every later step.
        if (oldVersion < 2) {
            dropAllTables(db);
        }

        if (oldVersion < 3) {
            // add a new column
            addRidColumn(db);
        }

        if (oldVersion < 4) {
            // add a new column
            addDeletedColumn(db);
        }

        if (oldVersion < 5) {
            // add a new column
            addVersionInfoColumns(db);
        }
    }

    interface Table {
        String DATABASE_NAME   = "VCodeTraceEvent.db";
        /**
         * Raising this value requires a matching oldVersion check in onUpgrade.
         */
        int    DATABASE_VERSION = 5;
        String TABLE_NAME_PREFIX = "trace_event_";
        String COLUMN_EVENT_ID = "event_id";
        String COLUMN_TRACE_ID = "tid";
        String COLUMN_SESSION_ID = "sid";
        String COLUMN_NET_LIMIT = "net_limit";
        String COLUMN_PARAMS = "params";
        String COLUMN_PIERCE_PARAMS = "pierce_params";
        String COLUMN_PRE_PARAMS = "pre_params";
        String COLUMN_SETUP = "setup";
        String COLUMN_EVENT_TIME = "event_time";
        String COLUMN_SIZE = "size";
        String COLUMN_NO = "no";
        String COLUMN_TIME_MS = "ms";
        String COLUMN_RID = "rid";
        String COLUMN_DELETED = "deleted";
        String COLUMN_DELAY_TIME = "delay_time";
        String COLUMN_VERSION_INFO = "versionInfo";
    }
}
