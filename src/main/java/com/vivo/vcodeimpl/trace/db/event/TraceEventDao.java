/*
 * Stores, loads and trims trace events per module in the tables that TraceDbHelper defines,
 * through one shared instance. Inserts go from insertRow to insertEvent, and the onInserted
 * callback hands the row id to handleInsertResult. That method trims the table when offline, or
 * checks whether enough rows are waiting to start an upload. loadEntities selects the rows ready
 * to send under the current network and each row's delay. countRows keeps a module under its
 * configured row limit by deleting old rows and reporting their event ids as discarded.
 */
package com.vivo.vcodeimpl.trace.db.event;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.vivo.vcodecommon.file.IoUtils;
import com.vivo.vcodecommon.log.LogUtil;
import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfigInfo;
import com.vivo.vcodeimpl.event.quality.QualityManager;
import com.vivo.vcodeimpl.params.MapUtils;
import com.vivo.vcodeimpl.trace.TraceReporter;
import com.vivo.vcodeimpl.database.DatabaseHelper;
import com.vivo.vcodeimpl.database.EntityDao;
import com.vivo.vcodeimpl.dbbase.DbDao;
import com.vivo.vcodeimpl.dbbase.DbEntity;
import com.vivo.vcodeimpl.trace.db.TraceDbEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class TraceEventDao extends EntityDao implements DbDao {
    /**
     * Updates go to insertEventHook, which writes nothing in this class and returns 0; a subclass
     * can override the hook.
     */
    @Override
    protected int updateRow(@NonNull SQLiteDatabase database, @NonNull String tableName, @NonNull DbEntity entity) throws Exception {
        return insertEventHook(database, tableName, (TraceDbEntity) entity);
    }

    @Override
    protected int insertRow(@NonNull SQLiteDatabase database, @NonNull String tableName, @NonNull DbEntity entity) throws Exception {
        return insertEvent(database, tableName, (TraceDbEntity) entity);
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialization
     * makes that thread-safe.
     */
    private static class Holder {
        private static final TraceEventDao INSTANCE = new TraceEventDao();
    }

    private TraceEventDao() {

    }

    public static TraceEventDao getInstance() {
        return Holder.INSTANCE;
    }

    protected int insertEventHook(@NonNull SQLiteDatabase database, @NonNull String tableName, @NonNull TraceDbEntity entity) throws Exception {
        return 0;
    }

    /**
     * Converts the entity to a row: maps are stored as JSON strings, setup as 1 or 0, and deleted
     * is always 0 so that loadEntities can select the row. The row id from insert is returned as
     * an int and is -1 when the insert fails.
     */
    protected int insertEvent(@NonNull SQLiteDatabase database, @NonNull String tableName, @NonNull TraceDbEntity entity) throws Exception {
        ContentValues contentValues = new ContentValues();
        contentValues.put(TraceDbHelper.Table.COLUMN_EVENT_ID, entity.getEventId());
        contentValues.put(TraceDbHelper.Table.COLUMN_EVENT_TIME, entity.getEventTime());
        contentValues.put(TraceDbHelper.Table.COLUMN_NET_LIMIT, entity.getNetLimit());
        contentValues.put(TraceDbHelper.Table.COLUMN_SESSION_ID, entity.getSessionId());
        contentValues.put(TraceDbHelper.Table.COLUMN_SETUP, entity.isSetup() ? 1 : 0);
        contentValues.put(TraceDbHelper.Table.COLUMN_TRACE_ID, entity.getTraceId());
        contentValues.put(TraceDbHelper.Table.COLUMN_PARAMS, MapUtils.mapToJsonString(entity.getParams()));
        contentValues.put(TraceDbHelper.Table.COLUMN_PIERCE_PARAMS, MapUtils.mapToJsonString(entity.getPierceParams()));
        contentValues.put(TraceDbHelper.Table.COLUMN_PRE_PARAMS, MapUtils.mapToJsonString(entity.getPreParams()));
        contentValues.put(TraceDbHelper.Table.COLUMN_SIZE, entity.getSize());
        contentValues.put(TraceDbHelper.Table.COLUMN_TIME_MS, entity.getTimeMs());
        contentValues.put(TraceDbHelper.Table.COLUMN_NO, entity.getSequenceNo());
        contentValues.put(TraceDbHelper.Table.COLUMN_RID, entity.getRid());
        contentValues.put(TraceDbHelper.Table.COLUMN_DELETED, 0);
        contentValues.put(TraceDbHelper.Table.COLUMN_VERSION_INFO, entity.getVersionInfo());
        contentValues.put(TraceDbHelper.Table.COLUMN_DELAY_TIME, entity.getDelayTime());
        return (int) database.insert(tableName, null, contentValues);
    }

    /**
     * Delegates to newHelper, so a subclass can supply its own TraceDbHelper.
     */
    @Override
    protected DatabaseHelper createHelper() {
        return newHelper();
    }

    /**
     * load trace data
     * 1. network net_limit
     * 2. delay time
     * @param tableName  loaded table name
     */
    @Override
    protected List<TraceDbEntity> loadEntities(@NonNull SQLiteDatabase database, @NonNull String tableName, @NonNull String moduleId) throws Exception {

        Cursor cursor = null;
        try {
            // -1 means the network type is neither 0 nor 1; nothing is queried and the caller gets
            // null.
            int netWorkType = getNetworkType();
            if (netWorkType == -1) {
                LogUtil.logError(tag, "cur network unavailable!, query return null!");
                return null;
            }

            ModuleConfigInfo moduleConfigInfo = ConfigManager.getInstance().getModuleConfig(moduleId);
            // Selects undeleted rows whose net_limit is at most the current network type and whose
            // delay has passed. Example: with type 1, rows with net_limit 0 or 1 match; with type
            // 0, only net_limit 0 matches. A row with event_time 10000 and delay_time 5000 is
            // skipped at now 12000 (abs gives 2000) and selected at 15000. Newest rows come first,
            // at most pcq of them, or 100 when the module has no config.
            cursor = database.query(
                    tableName,
                    null,
                    TraceDbHelper.Table.COLUMN_NET_LIMIT + " <= ? and "
                            + TraceDbHelper.Table.COLUMN_DELETED + " =? and abs ( ? - "
                            + TraceDbHelper.Table.COLUMN_EVENT_TIME + " ) >= "
                            + TraceDbHelper.Table.COLUMN_DELAY_TIME,
                    new String[]{String.valueOf(netWorkType), String.valueOf(0), String.valueOf(System.currentTimeMillis())},
                    null,
                    null,
                    TraceDbHelper.Table.COLUMN_EVENT_TIME + " desc",
                    String.valueOf(moduleConfigInfo ==
                            null ? 100 : moduleConfigInfo.getSettings().getPcq())
            );

            // An empty result gives null, not an empty list.
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            } else {
                LogUtil.logDebug(tag, "query traceEntity, cursor.count = " + cursor.getCount());
                List<TraceDbEntity> list = new ArrayList<>(cursor.getCount());
                do {
                    TraceDbEntity traceDbEntity = new TraceDbEntity();
                    traceDbEntity.setModuleId(moduleId);
                    traceDbEntity.setEventId(cursor.getString(cursor.getColumnIndex(TraceDbHelper.Table.COLUMN_EVENT_ID)));
                    traceDbEntity.setId(cursor.getInt(cursor.getColumnIndex(BaseColumns._ID)));
                    traceDbEntity.setEventTime(cursor.getLong(cursor.getColumnIndex(TraceDbHelper.Table.COLUMN_EVENT_TIME)));
                    traceDbEntity.setSessionId(cursor.getString(cursor.getColumnIndex(TraceDbHelper.Table.COLUMN_SESSION_ID)));
                    traceDbEntity.setParams(MapUtils.jsonToMap(
                            cursor.getString(cursor.getColumnIndex(TraceDbHelper.Table.COLUMN_PARAMS)))
                    );
                    traceDbEntity.setPierceParams(MapUtils.jsonToMap(
                            cursor.getString(cursor.getColumnIndex(TraceDbHelper.Table.COLUMN_PIERCE_PARAMS)))
                    );
                    traceDbEntity.setSequenceNo(cursor.getString(cursor.getColumnIndex(TraceDbHelper.Table.COLUMN_NO)));
                    traceDbEntity.setRid(cursor.getString(cursor.getColumnIndex(TraceDbHelper.Table.COLUMN_RID)));
                    traceDbEntity.setTimeMs(cursor.getString(cursor.getColumnIndex(TraceDbHelper.Table.COLUMN_TIME_MS)));
                    traceDbEntity.setVersionInfo(cursor.getString(cursor.getColumnIndex(TraceDbHelper.Table.COLUMN_VERSION_INFO)));
                    traceDbEntity.setDelayTime(cursor.getInt(cursor.getColumnIndex(TraceDbHelper.Table.COLUMN_DELAY_TIME)));
                    boolean isSetup = (cursor.getInt(cursor.getColumnIndex(TraceDbHelper.Table.COLUMN_SETUP)) == 1);
                    traceDbEntity.setSetup(isSetup);
                    // net_limit, trace id, pre params and size are read back only for setup rows.
                    // Other rows keep the entity's defaults for these fields, even though
                    // insertEvent stored them.
                    if (isSetup) {
                        traceDbEntity.setNetLimit(cursor.getInt(cursor.getColumnIndex(TraceDbHelper.Table.COLUMN_NET_LIMIT)));
                        traceDbEntity.setTraceId(cursor.getString(cursor.getColumnIndex(TraceDbHelper.Table.COLUMN_TRACE_ID)));
                        traceDbEntity.setPreParams(MapUtils.jsonToMap(
                                cursor.getString(cursor.getColumnIndex(TraceDbHelper.Table.COLUMN_PRE_PARAMS)))
                        );
                        traceDbEntity.setSize(cursor.getLong(cursor.getColumnIndex(TraceDbHelper.Table.COLUMN_SIZE)));
                    }
                    list.add(traceDbEntity);
                } while (cursor.moveToNext());
                return list;
            }
        } finally {
            // Runs on every path, including the early returns inside the try.
            IoUtils.closeQuietly(cursor);
        }
    }

    @Override
    protected void onRowsDeleted(int rows) throws Exception {
    }

    @Override
    protected void onInserted(@NonNull SQLiteDatabase database, @NonNull DbEntity entity, int uid) throws Exception {
        handleInsertResult(database, (TraceDbEntity) entity, uid);
    }

    /**
     * An id above 0 counts as a stored row. Offline, the table is trimmed to its limit; online, an
     * upload may start. A failed insert reports the event as discarded with code 3.
     */
    protected void handleInsertResult(@NonNull SQLiteDatabase database, @NonNull TraceDbEntity traceEntity, int id) throws Exception {
        if (id > 0) {
            if (!NetworkUtils.isNetworkAvailable(TrackerConfigImpl.getInstance().getContext())) {
                countRows(database, traceEntity.getModuleId());
            } else {
                maybeUploadData(traceEntity.getModuleId());
            }
        } else {
            LogUtil.logError(tag, "insert trace error!!!");
            QualityManager.getInstance().onDiscard(
                    traceEntity.getModuleId(), 3, traceEntity.getEventId());
        }
    }


    @Override
    protected void onTableRowsDeleted(@NonNull String tableName, int rows) throws Exception {

    }

    /**
     * Forwards the threshold callback and its success flag to the reporter.
     */
    @Override
    protected void onUploadThreshold(String moduleId, boolean success) {
        TraceReporter.getInstance().uploadTraceFromDb(moduleId, success);
    }

    protected TraceDbHelper newHelper() {
        return new TraceDbHelper();
    }

    /**
     * Passes NetworkUtils values 0 and 1 through unchanged and maps every other value to -1.
     */
    private int getNetworkType() {
        int networkType = 0;
        switch (NetworkUtils.getNetworkType(TrackerConfigImpl.getInstance().getContext())) {
            case 0:
                networkType = 0;
                break;
            case 1:
                networkType = 1;
                break;
            default:
                networkType = -1;
                break;
        }
        return networkType;
    }

    @Override
    public void clearModule(@NonNull String moduleId) {
        super.clearModule(moduleId);
    }

    /**
     * delete data when reach max number
     */
    @Override
    public void deleteByModule(String moduleId) {

        // Deletes nothing directly: countRows removes rows only once the module has reached its
        // lcq limit. A null database or any exception is logged and ignored.
        try {
            SQLiteDatabase database = ((TraceDbHelper) helper).getWritableDatabase();
            if (database == null) {
                LogUtil.logWarning(tag, "onUploadTraceFail get db null!");
                return;
            }
            countRows(database, moduleId);
        } catch (Exception e) {
            LogUtil.logError(tag, "onUploadTraceFail get db error! " + e.getMessage());
        }
    }

    /**
     * Acts only once the module count reaches lcq. It first removes rows older than 15 days; if
     * the count is still at or above lcq, it then removes the lowest _ID rows. Before each delete
     * it reads event ids with the same where clause, so the discard report (code 0) names the
     * removed rows. Without module config nothing is deleted.
     */
    private void countRows(SQLiteDatabase database, String moduleId) {
        ModuleConfigInfo moduleConfigInfo = ConfigManager.getInstance().getModuleConfig(moduleId);
        if (moduleConfigInfo == null) {
            LogUtil.logError(tag, "may delete trace data error, config is null");
            return;
        }
        int curCount = count(moduleId);
        if (curCount < moduleConfigInfo.getSettings().getLcq()) {
            return;
        }

        LogUtil.logDebug(tag, "delete expireData!!!");
        String tableName = ((TraceDbHelper) helper).getTableName(moduleId);
        Cursor cursor = null;

        // Cutoff: rows whose event_time is at or before now minus 15 days are deleted.
        long time1 = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(15);
        LogUtil.logDebug(tag, "delete begin time = " + time1);
        try {
            cursor = database.query(
                    tableName,
                    new String[]{TraceDbHelper.Table.COLUMN_EVENT_ID},
                    TraceDbHelper.Table.COLUMN_EVENT_TIME + " <= ? ",
                    new String[]{String.valueOf(time1)},
                    null,
                    null,
                    null
            );
            String[] deleteIds = readEventIds(cursor);

            int delCount = database.delete(
                    tableName,
                    TraceDbHelper.Table.COLUMN_EVENT_TIME + " <= ? ",
                    new String[]{String.valueOf(time1)}
            );
            if (delCount > 0) {
                QualityManager.getInstance().onDiscard(moduleId, 0, deleteIds);
                curCount -= delCount;
            }

            // delete more data this time
            if (curCount >= moduleConfigInfo.getSettings().getLcq()) {
                LogUtil.logInfoChunked(tag, "table " + moduleId + " is full! delete more!!!");

                //delete more
                int lastIndex = curCount - moduleConfigInfo.getSettings().getLcq() + Math.min(
                        (int) (moduleConfigInfo.getSettings().getLcq() * 0.1f), 100);
                // The subquery orders by _ID ascending, so the earliest inserted rows are deleted
                // first.
                String where = BaseColumns._ID + " in (select " + BaseColumns._ID + " from "
                        + tableName + " order by " + BaseColumns._ID + " limit " + lastIndex + ")";

                // The first cursor must be closed here before the variable is reused, because the
                // finally block closes only the last one.
                IoUtils.closeQuietly(cursor);
                cursor = database.query(
                        tableName,
                        new String[]{TraceDbHelper.Table.COLUMN_EVENT_ID},
                        where,
                        null,
                        null,
                        null,
                        null
                );
                deleteIds = readEventIds(cursor);
                delCount = database.delete(tableName, where, null);

                if (delCount > 0) {
                    QualityManager.getInstance().onDiscard(moduleId, 0, deleteIds);
                    curCount -= delCount;
                    LogUtil.logDebug(tag, "delCount = " + delCount + ", curCount = " + curCount);
                }
            }
            // Reached only when no exception occurs; otherwise counts keeps its previous value for
            // the module.
            counts.put(moduleId, curCount);
        } catch (Exception e) {
            LogUtil.logError(tag, "maybeDeleteExpireData error " + e.getMessage());
        } finally {
            IoUtils.closeQuietly(cursor);
        }
    }

    /**
     * trigger an upload once enough rows are waiting
     */
    private void maybeUploadData(String moduleId) {
        ModuleConfigInfo moduleConfigInfo = ConfigManager.getInstance().getModuleConfig(moduleId);
        if (moduleConfigInfo == null) {
            LogUtil.logError(tag, "may upload trace data error, config is null");
            return;
        }

        // Rows still waiting out their delay are not counted. Example: pcq 50, 60 rows and 15
        // delayed gives 45, so no upload; with 10 delayed, 50 reaches pcq and an upload starts
        // with success false.
        int totalCount = count(moduleId);
        int loadingCount = countDelayedEntities(moduleId);

        if ((totalCount - loadingCount) < moduleConfigInfo.getSettings().getPcq()) {
            return;
        }
        LogUtil.logDebug(tag, "trigger upload data");
        TraceReporter.getInstance().uploadTraceFromDb(moduleId, false);
    }

    /**
     * Collects the non-empty event ids from all rows. The array is sized by row count, so skipped
     * rows leave null slots at the end. moveToNext from the initial position before the first row
     * visits every row, and a null cursor gives null.
     */
    private String[] readEventIds(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        String[] ids = new String[cursor.getCount()];
        int index = 0;
        String id;
        while (cursor.moveToNext()) {
            if (cursor.getColumnCount() > 0) {
                id = cursor.getString(cursor.getColumnIndex(TraceDbHelper.Table.COLUMN_EVENT_ID));
                if (!TextUtils.isEmpty(id)) {
                    ids[index++] = id;
                }
            }
        }
        return ids;
    }
}
