/*
 * Describes the SQLite database "VCodeFileEvent.db" at schema version 5, which keeps one table per
 * module named with the prefix "file_event_". getColumns gives the column set and types, and
 * onCreate only logs, so a new database starts with no tables of its own. Upgrades apply
 * cumulative steps keyed on the old version, adding the columns that later versions introduced to
 * every existing module table. A downgrade drops every module table. The readable and writable
 * getters return null instead of throwing when SQLite raises SQLException, so callers must check
 * for null.
 */
package com.vivo.vcodeimpl.filedb2;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.vivo.vcodecommon.StringUtils;
import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.log.LogUtil;
import com.vivo.vcodeimpl.database.DatabaseHelper;

import java.util.LinkedHashMap;
import java.util.List;

final class FileDbHelper extends DatabaseHelper {

    private static final String TAG = TagUtil.getTag(FileDbHelper.class);

    FileDbHelper() {
        // Opening an existing file with a lower stored version runs onUpgrade, and one with a
        // higher stored version runs onDowngrade.
        super("VCodeFileEvent.db", 5);
        LogUtil.logDebug(TAG, "FileDBHelper " + 5);
    }

    @Override
    protected String getTableName(String moduleId) {
        // For module "abc" this yields "file_event_abc"; the migrations find tables by the same
        // prefix, so the two must stay in step.
        return "file_event_" + moduleId;
    }

    @Override
    protected LinkedHashMap<String, String> getColumns() {
        // LinkedHashMap keeps insertion order, so the columns come out in the order put below; the
        // capacity of 8 matches the eight entries.
        LinkedHashMap<String, String> columns = new LinkedHashMap<>(8);
        columns.put("event_id", "TEXT");
        columns.put("url", "TEXT");
        columns.put("start_time", "LONG");
        columns.put("file_retry", "INTEGER DEFAULT 0");
        // UNIQUE makes SQLite reject a second row with the same file_id, and updateRetry in
        // FileEventDao matches rows by this column.
        columns.put("file_id", "TEXT UNIQUE");
        columns.put("delay_time", "INTEGER DEFAULT 0");
        columns.put("params", "TEXT");
        columns.put("deleted", "INTEGER DEFAULT 0");
        return columns;
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        // Returns null on SQLException, so a failed open surfaces as null to the caller, not as an
        // exception.
        try {
            return super.getReadableDatabase();
        } catch (SQLException e) {
            LogUtil.logError(TAG, "SQLException: " + e);
        }
        return null;
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        try {
            return super.getWritableDatabase();
        } catch (SQLException e) {
            LogUtil.logError(TAG, "SQLException: " + e);
        }
        return null;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtil.logDebug(TAG, "create new File DB");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every module table is dropped; when none exist the method returns early, which skips
        // only a logging onCreate.
        List<String> tables = listTablesWithPrefix(db, "file_event_");
        if(tables == null || tables.size() == 0){
            return;
        }
        for (String table : tables){
            dropTable(db, table);
        }
        onCreate(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        LogUtil.logDebug(TAG, "onOpen");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.logDebug(TAG, StringUtils.concatNonNull("onUpgrade oldVersion :", oldVersion, ", newVersion: " + newVersion));
        // The checks are independent ifs, not else-if, so steps accumulate: a database at version
        // 3 runs migrateV4 and then migrateV5, while one at version 4 runs only migrateV5.
        if (oldVersion < 2) {
            dropAllTables(db);
        }
        if (oldVersion < 4) {
            migrateV4(db);
        }
        if (oldVersion < 5) {
            migrateV5(db);
        }
    }

    private void migrateV5(SQLiteDatabase db) {
        LogUtil.logDebug(TAG, "upgradeToVersion5");

        final List<String> tables = listTablesWithPrefix(db, "file_event_");
        if (tables == null || tables.size() == 0) {
            return;
        }
        for (String table : tables) {
            // A default of 0 lets existing rows pass the loadEntities filter abs(now - start_time)
            // >= delay_time at once, so old rows count as not delayed.
            addColumnWithDefault(db, table, "delay_time", "INTEGER", "0");
            addColumn(db, table, "params", "TEXT");
        }
    }

    private void migrateV4(SQLiteDatabase db) {
        LogUtil.logDebug(TAG, "upgradeToVersion4");

        final List<String> tables = listTablesWithPrefix(db, "file_event_");
        if (tables == null || tables.size() == 0) {
            return;
        }
        for (String table : tables) {
            // A default of 0 keeps existing rows visible to the "deleted = 0" filter that
            // loadEntities applies.
            addColumnWithDefault(db, table, "deleted", "INTEGER", "0");
        }
    }
}
