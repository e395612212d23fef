/*
 * Base SQLCipher open helper for per-module tables whose names subclasses derive: it counts their
 * rows, tests whether they exist, creates them, adds columns, and drops tables or the whole
 * database file. AbstractDbStore relies on getTableName, isTableExist, createTable, getTableCount
 * and getTableReguCount, whose counting and existence checks return 0 or false on a null database
 * or error instead of throwing. Tables are built from columnArgs after a fixed autoincrement _id
 * column, and onCreate and onUpgrade are empty, so a table exists only once createTable has run.
 */
package com.vivo.vcodeimpl.db.store;

import android.content.Context;
import android.database.Cursor;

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
import java.util.Set;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public abstract class DbHelper extends SQLiteOpenHelper {
    private static final String TAG = TagUtil.getTag(DbHelper.class);

    protected Context mContext;
    protected File mDatabaseFile;

    public DbHelper(String name, int version) {
        this(name, null/*CursorFactory*/, version);
    }

    /**
     * Takes the context from TrackerConfigImpl and resolves the database file path by name, which
     * deleteDatabase and belowMemThreshold use later.
     */
    public DbHelper(String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(TrackerConfigImpl.getInstance().getContext(), name, factory, version);
        mContext = TrackerConfigImpl.getInstance().getContext();
        mDatabaseFile = mContext.getDatabasePath(name);
    }

    protected abstract SQLiteDatabase getReadableDatabase();

    /**
     * Callers in AbstractDbStore treat a null return as an unavailable database.
     */
    protected abstract SQLiteDatabase getWritableDatabase();

    /**
     * Keys are column names and values are their SQL type clauses; insertion order becomes the
     * column order in CREATE TABLE.
     */
    protected abstract LinkedHashMap<String, String> columnArgs();

    protected abstract String getTableName(String moduleId);

    public abstract void onDowngrade(SQLiteDatabase db, int oldV, int newV);

    /**
     * Returns 0 for a null database, an empty result or a failed query such as on a missing table,
     * so callers cannot tell these cases apart.
     */
    protected int getTableCount(SQLiteDatabase db, String tableName) {
        if (db == null) {
            return 0;
        }
        Cursor cursor = null;
        try {
            // The table name is concatenated because SQL identifiers cannot be bound as
            // parameters.
            String sql = "SELECT COUNT(*) FROM " + tableName;
            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            LogUtil.logError(TAG, "get count error from "
                    + tableName + ", " + e.getMessage());
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return 0;
    }

    protected int getTableReguCount(SQLiteDatabase db, String tableName){
        if (db == null) {
            return 0;
        }
        Cursor cursor = null;
        try {
            // Counts only rows with delay_time above zero; a table without that column makes the
            // query fail, and 0 is returned.
            String sql = "SELECT COUNT(*) FROM " + tableName + " WHERE delay_time > 0";
            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            LogUtil.logError(TAG, "get reguCount error from "
                    + tableName + ", " + e.getMessage());
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return 0;

    }

    /**
     * Looks up the trimmed name in sqlite_master; a null name or null database yields false
     * without any query.
     */
    protected boolean isTableExist(SQLiteDatabase db, String tableName) {
        if (tableName == null) {
            return false;
        }
        if (db == null) {
            return false;
        }
        boolean result = false;
        Cursor cursor = null;
        try {
            String sql =
                    "select count(*) as c from sqlite_master where type ='table' and " +
                    "name = ?";
            cursor = db.rawQuery(sql, new String[]{tableName.trim()});
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }
        } catch (Exception e) {
            LogUtil.logError(TAG, "isTableExist error " + e.getMessage());
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return result;
    }

    public void onCreate(SQLiteDatabase db) {
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 创建表
     *
     * @param db
     * @param tableName
     */
    protected void createTable(SQLiteDatabase db, String tableName) {
        LogUtil.logDebug(TAG, "createTable: " + tableName);
        // Any existing table with this name is dropped first, so its rows are lost; an empty
        // column map then returns after the drop without creating anything.
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
        StringBuilder sql;
        LinkedHashMap<String, String> columnMap = columnArgs();
        if (columnMap.isEmpty()) {
            return;
        }
        Set<Map.Entry<String, String>> entries = columnMap.entrySet();
        Iterator<Map.Entry<String, String>> iterator = entries.iterator();

        // E.g. columns event_id TEXT and delay_time INTEGER for table t give CREATE TABLE IF NOT
        // EXISTS t(_id INTEGER PRIMARY KEY AUTOINCREMENT,event_id TEXT,delay_time INTEGER);
        sql = getDefaultSqlBuilder(tableName);

        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            sql.append(",");
            sql.append(entry.getKey());
            sql.append(" ");
            sql.append(entry.getValue());
        }
        sql.append(");");
        db.execSQL(sql.toString());
    }

    protected void dropTable(SQLiteDatabase database, String tableName) {
        try {
            String dropTable = "DROP TABLE IF EXISTS " + tableName;
            database.execSQL(dropTable);
            LogUtil.logDebug(TAG, "DROP TABLE " + tableName);
        } catch (Exception e) {
            LogUtil.logError(TAG, "dropTable error " + e.getMessage());
        }
    }

    /**
     * Drops every table except sqlite_sequence, which SQLite keeps for AUTOINCREMENT and does not
     * allow to be dropped; dropTable swallows per-table errors, but a failing listing query
     * propagates to the caller.
     */
    protected void dropDb(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            LogUtil.logInfoChunked(TAG, "dropDb " + getClass().getName());
            cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type ='table' AND " +
                    "name != 'sqlite_sequence'", null);
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    String tableName = cursor.getString(0);
                    dropTable(db, tableName);
                }
            }
        } finally {
            IoUtils.closeQuietly(cursor);
        }
    }

    /**
     * @param tablePrefix prefix of the table names to return
     * @return the matching table names, or null if there are none or on error
     */
    protected List<String> getAllTablesName(SQLiteDatabase db, String tablePrefix) {
        if (db == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select name from sqlite_master where type ='table'", null);
            // A database that has tables but none matching the prefix yields an empty list rather
            // than null.
            if (cursor != null && cursor.getCount() > 0) {
                List<String> allTables = new ArrayList<>();
                while (cursor.moveToNext()) {
                    String tableName = cursor.getString(0);
                    if (tableName.startsWith(tablePrefix)) {
                        allTables.add(tableName);
                    }
                }
                return allTables;
            }

        } catch (Exception exception) {
            LogUtil.logError(TAG, "getAllTablesName error " + exception.getMessage());
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return null;
    }

    /**
     * Errors such as adding a column that already exists are logged and swallowed.
     */
    protected void appendColumn(SQLiteDatabase db, String tableName, String columnName,
                                String type) {
        try {
            String sql = "ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + type;
            db.execSQL(sql);
        } catch (Exception e) {
            LogUtil.logErrorWithThrowable(TAG, "appendColumn error!! ", e);
        }
    }

    /**
     * defaultValue is inserted as raw SQL text, so a string default must carry its own quotes.
     */
    protected void appendColumn(SQLiteDatabase db, String tableName, String columnName,
                                String type, String defaultValue) {
        try {
            String sql = "ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + type +
                    " DEFAULT " + defaultValue;
            db.execSQL(sql);
        } catch (Exception e) {
            LogUtil.logErrorWithThrowable(TAG, "appendColumn error!! ", e);
        }
    }

    /**
     * Closes the helper first, then deletes the database file; failures in either step are
     * ignored.
     */
    public void deleteDatabase() {

        try {
            close();
        } catch (Exception e) {
            // only primary goal here is to attempt a close
        }
        try {
            mDatabaseFile.delete();
        } catch (Exception e) {
            // Same as above
        }
    }

    /**
     * 检验数据库所在分区剩余空间是否足够
     *
     */
    public boolean belowMemThreshold() {
        if (!mDatabaseFile.exists()) {
            return true;
        }
        // Returns true when the usable space on the file's partition is at least the file's
        // current size, e.g. a 20 MB file with 100 MB free gives true, and with 10 MB free gives
        // false; a missing file counts as enough.
        return mDatabaseFile.getUsableSpace() < mDatabaseFile.length() ? false : true;
    }

    /**
     * Every table starts with an autoincrementing integer _id, which delete, markDeleted and
     * deleteBatch match on.
     */
    private StringBuilder getDefaultSqlBuilder(String tableName) {
        return new StringBuilder(
                "CREATE TABLE IF NOT EXISTS " + tableName + "("
        ).append("_id")
                .append(" ")
                .append("INTEGER PRIMARY KEY AUTOINCREMENT");
    }
}
