/*
 * Base SQLite helper that opens a database file, named at construction, with the context held by
 * TrackerConfigImpl and gives subclasses table utilities built from raw SQL strings. Subclasses
 * supply the per-module table name and an ordered column map. createTable drops any table of the
 * same name, then creates it with an autoincrement _id key followed by those columns in map order.
 * The remaining helpers read sqlite_master to list, test or drop tables, count all rows or rows
 * with a positive delay_time, and add columns. Most of them catch exceptions, log them and return
 * false, 0 or null instead of throwing.
 */
package com.vivo.vcodeimpl.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.file.IoUtils;
import com.vivo.vcodecommon.log.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG_LOG = TagUtil.getTag(DatabaseHelper.class);
    /**
     * Path the platform resolves for this database name; it is set once in the constructor and
     * kept for subclasses.
     */
    protected File databaseFile;
    protected Context context;

    public DatabaseHelper(String name, int version) {
        this(name, null, version);
    }

    public DatabaseHelper(String name, SQLiteDatabase.CursorFactory factory, int version) {
        // The context comes from TrackerConfigImpl, so that configuration must already hold a
        // context before any helper is built.
        super(TrackerConfigImpl.getInstance().getContext(), name, factory, version);
        context = TrackerConfigImpl.getInstance().getContext();
        databaseFile = context.getDatabasePath(name);
    }

    /**
     * Left empty because tables are per module and are created on demand through createTable, so a
     * new database file starts without tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Left empty; a subclass whose schema changes between versions overrides this, for example
     * with addColumn.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }

    /**
     * Drops every table listed in sqlite_master except sqlite_sequence, which SQLite keeps for
     * AUTOINCREMENT counters. Each name goes through dropTable, so a failing drop is logged and
     * the loop carries on.
     */
    protected void dropAllTables(SQLiteDatabase db) {
        Cursor c = null;
        try {
            LogUtil.logInfoChunked(TAG_LOG, "dropDb " + this.getClass().getName());
            c = db.rawQuery("SELECT name FROM sqlite_master WHERE type ='table' AND name != 'sqlite_sequence'", null);
            if (c != null) {
                int i = 0;
                while (c.moveToNext()) {
                    // The query selects a single column, so the name is read from column 0 on
                    // every row.
                    dropTable(db, c.getString(i));
                }
            }
        } finally {
            IoUtils.closeQuietly(c);
        }
    }

    /**
     * Rebuilds a table from scratch: any existing table of that name is dropped first and its rows
     * are lost. If getColumns returns an empty map, the method returns right after the drop and
     * leaves no table.
     */
    protected void createTable(SQLiteDatabase db, String tableName) {
        LogUtil.logDebug(TAG_LOG, "createTable: " + tableName);
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
        LinkedHashMap<String, String> columns = getColumns();
        if (columns.isEmpty()) {
            return;
        }

        // Each entry appends ",name type" after the _id column. With columns {name: TEXT, size:
        // INTEGER} the statement ends with "_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,size
        // INTEGER);".
        Iterator iterator = columns.entrySet().iterator();
        StringBuilder createTableBuilder = beginCreateTable(tableName);
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            createTableBuilder.append(",");
            createTableBuilder.append((String) (entry.getKey()));
            createTableBuilder.append(" ");
            createTableBuilder.append((String) (entry.getValue()));
        }
        createTableBuilder.append(");");
        db.execSQL(createTableBuilder.toString());
    }

    protected abstract String getTableName(String moduleId);

    protected abstract LinkedHashMap<String, String> getColumns();

    /**
     * Starts the statement with the _id key so every generated table has one; the DAO selects rows
     * by _id for updates, deletes and deleted flags.
     */
    private StringBuilder beginCreateTable(String tableName) {
        StringBuilder builder = new StringBuilder("CREATE TABLE IF NOT EXISTS " + tableName + "(");
        builder.append("_id").append(" ");
        builder.append("INTEGER PRIMARY KEY AUTOINCREMENT");
        return builder;
    }

    /**
     * Failures are logged and swallowed, so a caller cannot tell whether the table is gone.
     */
    protected void dropTable(SQLiteDatabase db, String tableName) {
        try {
            db.execSQL("DROP TABLE IF EXISTS " + tableName);
            LogUtil.logDebug(TAG_LOG, "DROP TABLE " + tableName);
        } catch (Exception ex) {
            LogUtil.logError(TAG_LOG, "dropTable error " + ex.getMessage());
        }
    }

    /**
     * Returns the names of tables that start with prefix, matched case-sensitively. Returns null
     * when db is null, when sqlite_master yields no rows, or on any error. An empty list comes
     * back only when tables exist but none of them match.
     */
    protected List<String> listTablesWithPrefix(SQLiteDatabase sqLiteDatabase, String prefix) {
        Cursor cursor = null;
        if (sqLiteDatabase == null) {
            return null;
        }

        try {
            cursor = sqLiteDatabase.rawQuery("select name from sqlite_master where type ='table'", null);
            if (cursor != null && cursor.getCount() > 0) {
                List<String> tableNames = new ArrayList<>();
                while (cursor.moveToNext()) {
                    String tableName = cursor.getString(0);
                    if (tableName.startsWith(prefix)) {
                        tableNames.add(tableName);
                    }
                }
                return tableNames;
            }
        } catch (Exception e) {
            LogUtil.logError(TAG_LOG, "getAllTablesName error " + e.getMessage());
            return null;
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return null;
    }

    /**
     * Adds one column through ALTER TABLE. Any error is logged, not thrown, so a call that fails
     * leaves the table as it was.
     */
    protected void addColumn(SQLiteDatabase db, String tableName, String column, String columnType) {
        try {
            String sql = "ALTER TABLE " + tableName + " ADD COLUMN " + column + " " + columnType;
            db.execSQL(sql);
        } catch (Exception e) {
            LogUtil.logErrorWithThrowable(TAG_LOG, "appendColumn error!! ", e);
        }
    }

    /**
     * defaultValue is spliced in as raw SQL text, so a string default needs its own quotes, as in
     * "'none'", while a number such as "0" goes in as is.
     */
    protected void addColumnWithDefault(SQLiteDatabase db, String tableName, String column, String columnType, String defaultValue) {
        try {
            String sql = "ALTER TABLE " + tableName + " ADD COLUMN " + column + " " + columnType + " DEFAULT " + defaultValue;
            db.execSQL(sql);
        } catch (Exception e) {
            LogUtil.logErrorWithThrowable(TAG_LOG, "appendColumn error!! ", e);
        }
    }

    /**
     * Looks in sqlite_master for a table whose name exactly matches the trimmed argument, which is
     * bound as a parameter. Returns false for a null name, a null db or any error.
     */
    protected boolean isTableExist(SQLiteDatabase db, String tableName) {
        boolean result = false;
        Cursor cursor = null;
        if (tableName == null) {
            return false;
        }

        if (db == null) {
            return false;
        }

        try {
            String sql = "select count(*) as c from sqlite_master where type ='table' and name = ?";
            cursor = db.rawQuery(sql, new String[]{tableName.trim()});
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }
        } catch (Exception e) {
            LogUtil.logError(TAG_LOG, "isTableExist error " + e.getMessage());
        } finally {
            IoUtils.closeQuietly(cursor);
        }

        return result;
    }

    /**
     * Counts all rows of tableName. It returns 0 when db is null or the query fails, for example
     * when the table is absent, so a 0 does not show that the table exists.
     */
    protected int countRows(SQLiteDatabase db, String tableName) {
        if (db == null) {
            return 0;
        }

        int count = 0;
        Cursor cursor = null;
        try {
            String sql = "SELECT COUNT(*) FROM " + tableName;
            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception ex) {
            LogUtil.logError(TAG_LOG, "get count error from " + tableName +", " + ex.getMessage());
        } finally {
            IoUtils.closeQuietly(cursor);
        }

        return count;
    }

    /**
     * Counts rows whose delay_time is above 0, so the table needs a delay_time column; without
     * one, the error is logged and 0 is returned.
     */
    protected int countDelayedRows(SQLiteDatabase db, String tableName) {
        if (db == null) {
            return 0;
        }

        int count = 0;
        Cursor cursor = null;
        try {
            String sql = "SELECT COUNT(*) FROM " + tableName + " WHERE delay_time > 0";
            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception ex) {
            LogUtil.logError(TAG_LOG, "get reguCount error from " + tableName +", " + ex.getMessage());
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return count;
    }
}
