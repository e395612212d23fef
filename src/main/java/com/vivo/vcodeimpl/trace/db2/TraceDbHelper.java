/*
 * Defines the SQLCipher-encrypted trace database: its file name, schema version 5, the column set
 * for the per-module tables named "trace_event_" plus a module id, and the steps that migrate
 * those tables between versions. Opening a database goes through SqlCipherUtils; a SQLException is
 * logged and turns into a null result. Upgrades apply in order, one step for each version the
 * stored database is missing, adding columns to every existing trace table. A downgrade drops
 * every trace table and keeps no data.
 */
package com.vivo.vcodeimpl.trace.db2;

import com.vivo.vcodecommon.log.LogUtil;
import com.vivo.vcodecommon.StringUtils;
import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodeimpl.sqlcipher.SqlCipherUtils;
import com.vivo.vcodeimpl.db.store.DbHelper;

import java.util.LinkedHashMap;
import java.util.List;

import android.database.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * @Description: trace数据库升降级入口
 */
final class TraceDbHelper extends DbHelper {
    private static final String TAG = TagUtil.getTag(TraceDbHelper.class);

    TraceDbHelper() {
        // The version passed here must equal the last step in onUpgrade, so raising it needs a new
        // upgrade step and a matching entry in columnArgs.
        super("VCodeTraceEvent.db", 5);
        LogUtil.logDebug(TAG, "db version = 5");
    }

    @Override
    protected LinkedHashMap<String, String> columnArgs() {
        LinkedHashMap<String, String> args = new LinkedHashMap<>(15);
        args.put("event_id", "TEXT NOT NULL");
        args.put("tid", "TEXT");
        args.put("sid", "TEXT");
        args.put("params", "TEXT");
        args.put("pierce_params", "TEXT");
        args.put("pre_params", "TEXT");
        args.put("net_limit", "INTEGER");
        args.put("setup", "INTEGER");
        args.put("size", "LONG");
        args.put("no", "TEXT");
        args.put("ms", "TEXT");
        args.put("event_time", "LONG NOT NULL");
        // The columns from here to the end were added by upgradeToVersion3, 4 and 5, so their
        // names must match those steps for new and upgraded tables to share one schema.
        args.put("rid", "TEXT");
        args.put("deleted", "INTEGER");
        args.put("versionInfo", "TEXT");
        args.put("delay_time", "INTEGER DEFAULT 0");
        return args;
    }

    @Override
    protected SQLiteDatabase getReadableDatabase() {
        try {
            // Returns null instead of throwing when the database cannot be opened, so every caller
            // has to null-check the result.
            return SqlCipherUtils.getReadableDb(mContext, this);
        } catch (SQLException e) {
            LogUtil.logError(TAG, "SQLException: " + e);
            return null;
        }
    }

    @Override
    protected String getTableName(String moduleId) {
        // For module "abc" this gives "trace_event_abc"; the prefix must stay equal to the one
        // passed to getAllTablesName, or migrations will miss the tables.
        return "trace_event_" + moduleId;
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
        // Only logs; no table is created here.
        LogUtil.logDebug(TAG, "Creating new TraceDB");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //降级时，删除所有表, 不做数据迁移
        List<String> tables = getAllTablesName(db, "trace_event_");
        // A null or empty list means there is nothing to drop.
        if (tables == null || tables.size() == 0) {
            return;
        }
        for (String table : tables) {
            dropTable(db, table);
        }
        // Because onCreate only logs, the database holds no trace tables after a downgrade.
        onCreate(db);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.logInfoChunked(TAG, StringUtils.concatNonNull("onUpgrade oldVersion :", oldVersion, ", newVersion: " + newVersion));
        //由于需要添加列，所以使用逐渐升级，每新增一版数据库版本，用if方法分别处理
        if (oldVersion < 2) {
            // The later version checks still run after dropDb.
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
        List<String> tables = getAllTablesName(db, "trace_event_");
        if (tables == null || tables.size() == 0) {
            return;
        }
        for (String table : tables) {
            appendColumn(db, table, "rid", "TEXT");
        }
    }

    private void upgradeToVersion4(SQLiteDatabase db) {
        LogUtil.logDebug(TAG, "upgradeToVersion4");
        List<String> tables = getAllTablesName(db, "trace_event_");
        if (tables == null || tables.size() == 0) {
            return;
        }
        for (String table : tables) {
            // The "0" is passed along with the type; loadEntities binds deleted = 0, and a SQL
            // NULL would never equal 0.
            appendColumn(db, table, "deleted", "INTEGER", "0");
        }
    }

    private void upgradeToVersion5(SQLiteDatabase db) {
        LogUtil.logDebug(TAG, "upgradeToVersion5");
        List<String> tables = getAllTablesName(db, "trace_event_");
        if (tables == null || tables.size() == 0) {
            return;
        }
        for (String table : tables) {
            appendColumn(db, table, "versionInfo", "TEXT");
            // loadEntities compares against delay_time, and a NULL there makes the >= test NULL,
            // which would exclude the row.
            appendColumn(db, table, "delay_time", "INTEGER", "0");

        }
    }
}
