/*
 * Defines the encrypted database VCodeSingleEvent.db at schema version 5, which holds one table
 * per module named by prefixing "single_event_" to the module id. Its columns come from
 * columnArgs. Readable and writable handles are opened through SqlCipherUtils, and a SQLException
 * becomes a null return. onCreate builds no tables. Upgrades apply every migration step above the
 * old version in turn. A downgrade drops every module table.
 */
package com.vivo.vcodeimpl.db.sqlcipher.single;

import androidx.annotation.Keep;

import com.vivo.vcodecommon.StringUtils;
import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.log.LogUtil;
import com.vivo.vcodeimpl.sqlcipher.SqlCipherUtils;
import com.vivo.vcodeimpl.db.store.DbHelper;

import java.util.LinkedHashMap;
import java.util.List;

import android.database.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Helper that manages single event sqlite database
 */
@Keep
final class SqlcipherSingleDbHelper extends DbHelper {

    private static final String TAG = TagUtil.getTag(SqlcipherSingleDbHelper.class);

    /**
     * The version passed here must match the highest step handled in onUpgrade. Raising it needs a
     * matching migration step there.
     */
    SqlcipherSingleDbHelper() {
        super("VCodeSingleEvent.db", 5);
        LogUtil.logDebug(TAG, "db version = 5");
    }

    @Override
    protected LinkedHashMap<String, String> columnArgs() {
        // A LinkedHashMap keeps the columns in insertion order, so every table built from this map
        // gets the same column order. delay_time carries DEFAULT 0, so rows inserted without it
        // pass the delay filter at once.
        LinkedHashMap<String, String> columnArgs = new LinkedHashMap<>(11);
        columnArgs.put("event_json", "TEXT");
        columnArgs.put("no", "TEXT");
        columnArgs.put("ms", "TEXT");
        columnArgs.put("event_id", "TEXT");
        columnArgs.put("net_limit", "INTEGER");
        columnArgs.put("event_time", "LONG");
        columnArgs.put("size", "LONG");
        columnArgs.put("rid", "TEXT");
        columnArgs.put("deleted", "INTEGER");
        columnArgs.put("versionInfo", "TEXT");
        columnArgs.put("delay_time", "INTEGER DEFAULT 0");
        return columnArgs;
    }

    @Override
    protected SQLiteDatabase getReadableDatabase() {
        try {
            // A SQLException is logged and turned into null, so every caller must null-check the
            // handle before using it.
            return SqlCipherUtils.getReadableDb(mContext, this);
        } catch (SQLException e) {
            LogUtil.logError(TAG, "SQLException: " + e);
            return null;
        }
    }

    @Override
    protected String getTableName(String moduleId) {
        // Module "abc" maps to table single_event_abc. The upgrade and downgrade code finds the
        // module tables by this same prefix.
        return "single_event_" + moduleId;
    }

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
    public void onCreate(SQLiteDatabase db) {
        // Creates no tables here, so a new database starts empty.
        LogUtil.logDebug(TAG, "create new Single DB");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every table with the module prefix is dropped. onCreate runs only when at least one such
        // table existed.
        List<String> tables = this.getAllTablesName(db, "single_event_");
        if (tables != null && tables.size() != 0) {
            for (String table : tables) {
                dropTable(db, table);
            }
            this.onCreate(db);
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        LogUtil.logDebug(TAG, "onOpen");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.logDebug(TAG, StringUtils.concatNonNull("onUpgrade oldVersion :", oldVersion, ", newVersion: " + newVersion));
        // The steps are separate ifs with no else, so they run in order. A version-1 database runs
        // dropDb and then all three migrations. A version-3 database runs only the steps for 4 and
        // 5.
        if (oldVersion < 2) {
            dropDb(db);
        }

        if (oldVersion < 3) {
            upgradeToVersion3(db);
        }

        if (oldVersion < 4) {
            upgradeToVersion4(db);
        }

        if (oldVersion < 5) {
            upgradeToVersion5(db);
        }
    }

    private void upgradeToVersion3(SQLiteDatabase db) {
        LogUtil.logDebug(TAG, "upgradeToVersion3");
        List<String> tables = this.getAllTablesName(db, "single_event_");
        if (tables != null && tables.size() != 0) {
            for (String table : tables) {
                // Adds the rid column that insertEntry fills from the request id.
                appendColumn(db, table, "rid", "TEXT");
            }
        }
    }

    private void upgradeToVersion4(SQLiteDatabase db) {
        LogUtil.logDebug(TAG, "upgradeToVersion4");
        List<String> tables = this.getAllTablesName(db, "single_event_");
        if (tables != null && tables.size() != 0) {
            for (String table : tables) {
                // The default of 0 marks existing rows as not deleted, so they still match
                // loadEntities' deleted = 0 filter.
                appendColumn(db, table, "deleted", "INTEGER", "0");
            }
        }
    }

    private void upgradeToVersion5(SQLiteDatabase db) {
        LogUtil.logDebug(TAG, "upgradeToVersion5");
        List<String> tables = this.getAllTablesName(db, "single_event_");
        if (tables != null && tables.size() != 0) {
            for (String table : tables) {
                appendColumn(db, table, "versionInfo", "TEXT");
                // Old rows get delay_time 0, so the loadEntities check, abs(now - event_time) >=
                // 0, always holds and they can be uploaded at once.
                appendColumn(db, table, "delay_time", "INTEGER", "0");
            }
        }
    }
}
