/*
 * Stores file-upload events in the per-module tables of FileDbHelper, filling in the EntityDao
 * hooks for inserting, updating, loading and post-insert work. After a successful insert it prunes
 * the table when the device is not on Wi-Fi, and on Wi-Fi it starts an upload once enough
 * undelayed rows wait. Pruning removes rows older than 15 days and then, if the count is still at
 * or over the module limit lcq, the oldest rows by _id; the ids of removed events go to
 * QualityManager and the shared counts map gets the new total. loadEntities returns at most pcq
 * rows (100 without config) that are not marked deleted and whose delay has passed, newest first.
 */
package com.vivo.vcodeimpl.filedb2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
import com.vivo.vcodeimpl.dbbase.DbDao;
import com.vivo.vcodeimpl.dbbase.DbEntity;
import com.vivo.vcodeimpl.filedb.FileDbEntity;
import com.vivo.vcodeimpl.database.DatabaseHelper;
import com.vivo.vcodeimpl.database.EntityDao;
import com.vivo.vcodeimpl.upload.FileEventReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class FileEventDao extends EntityDao implements DbDao {

    private FileEventDao() {
    }

    private static class Holder {
        private static final FileEventDao INSTANCE = new FileEventDao();
    }

    public static FileEventDao getInstance() {
        return FileEventDao.Holder.INSTANCE;
    }

    /**
     * Does nothing when the module has no config or its row count is still below lcq, so pruning
     * only starts once the table is full.
     */
    private void deleteExpiredData(SQLiteDatabase db, FileDbEntity entity) {
        ModuleConfigInfo config = ConfigManager.getInstance().getModuleConfig(entity.getModuleId());
        if (config == null) {
            LogUtil.logError(tag, "may delete file data error, config is null");
            return;
        }

        int curCount = count(entity.getModuleId());
        if (curCount < config.getSettings().getLcq()) {
            return;
        }
        String moduleId = entity.getModuleId();
        // Example: module "m1" maps to table "file_event_m1".
        String tableName = ((FileDbHelper) helper).getTableName(moduleId);

        // 删除15天前的数据
        long deleteTime = System.currentTimeMillis() - 15 * 24 * 3600 * 1000L;
        Cursor cursor = null;
        try {
            cursor = db.query(tableName, new String[]{"event_id"}, "start_time <= ? ", new String[]{String.valueOf(deleteTime)},
                    null, null, null);

            // Ids must be read before the delete with the same condition, since the rows cannot be
            // queried afterwards.
            String[] deleteEventIds = collectEventIds(cursor);
            int delCount = db.delete(tableName, "start_time <= ? ", new String[]{String.valueOf(deleteTime)});
            if (delCount > 0) {
                QualityManager.getInstance().onDiscard(moduleId, 0, deleteEventIds);
                curCount -= delCount;
                LogUtil.logDebug(tag, "del expire count = " + delCount + ", curCount = " + curCount);
            }
            if (curCount < config.getSettings().getLcq()) {
                // The shared count is refreshed before returning early, so later checks see the
                // count after pruning.
                counts.put(moduleId, curCount);
                return;
            }
            // 仍超出上限时，按_id从最早的开始删除，并额外多删上限的10%
            String delRowSql = "_id in " + "(select _id from " + tableName
                    + " order by _id" + " limit " + (curCount - config.getSettings().getLcq() + (int) (config.getSettings().getLcq() * 0.1))
                    + ")";
            // The first cursor is closed here because the variable is reused; the finally block
            // closes only the last one.
            IoUtils.close(cursor);

            // Example: lcq 1000 and 1050 rows left after the expiry pass give a limit of 1050 -
            // 1000 + 100 = 150, leaving 900 rows.
            cursor = db.query(tableName, new String[]{"event_id"}, delRowSql, null, null, null, null);
            String[] eventIds = collectEventIds(cursor);
            delCount = db.delete(tableName, delRowSql, null);
            if (delCount > 0) {
                QualityManager.getInstance().onDiscard(moduleId, 0, eventIds);
                curCount -= delCount;
                LogUtil.logDebug(tag, "delCount = " + delCount + ", curCount = " + curCount);
            }
            counts.put(moduleId, curCount);
        } catch (Exception e) {
            LogUtil.logError(tag, "maybeDeleteExpireData error " + e.getMessage());
        } finally {
            IoUtils.close(cursor);
        }
    }

    /**
     * The array is sized by the cursor's row count, but rows with an empty event_id are skipped,
     * so its tail can hold nulls; a null cursor gives null.
     */
    private String[] collectEventIds(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        int index = 0;
        String[] idArray = new String[cursor.getCount()];
        while (cursor.moveToNext()) {
            if (cursor.getColumnCount() > 0) {
                String eventId = cursor.getString(cursor.getColumnIndex("event_id"));
                if (!TextUtils.isEmpty(eventId)) {
                    idArray[index] = eventId;
                    index++;
                }
            }
        }
        return idArray;
    }

    /**
     * Runs only on Wi-Fi, after an insert has succeeded.
     */
    private void maybeUpload(String moduleId) {
        ModuleConfigInfo config = ConfigManager.getInstance().getModuleConfig(moduleId);
        if (config == null) {
            LogUtil.logError(tag, "may upload file data error, config is null");
            return;
        }
        // 未延时的数据达到上传数量时才触发上传
        if (count(moduleId) - countDelayedEntities(moduleId) < config.getSettings().getPcq()) {
            return;
        }
        LogUtil.logDebug(tag, "trigger upload data");
        // Always passes false for realTime, unlike onUploadThreshold, which forwards the caller's
        // flag.
        FileEventReporter.getInstance().reportFileDataFromDB(moduleId, false);
    }

    protected int insertEntry(@NonNull SQLiteDatabase db, @NonNull String tableName,
                              @NonNull FileDbEntity item) throws Exception {
        ContentValues cv = new ContentValues();
        cv.put("event_id", item.getEventId());
        cv.put("start_time", item.getEventTime());
        cv.put("file_id", item.getFileId());
        cv.put("file_retry", item.getRetryTimes());
        cv.put("url", item.getUrl());
        cv.put("delay_time", item.getDelayTime());
        Map<String, String> params = item.getParams();
        // Empty or null params are stored as "", and non-empty ones as a JSON object string that
        // loadEntities turns back into a map.
        cv.put("params", params != null && !params.isEmpty() ? MapUtils.mapToJsonObject(item.getParams()).toString() : "");
        cv.put("deleted", 0);
        // SQLiteDatabase.insert returns -1 on failure, including a duplicate file_id, and
        // onInserted treats any value of 0 or less as a failed insert.
        return (int) db.insert(tableName, null, cv);
    }

    @Override
    protected int updateRow(@NonNull SQLiteDatabase db, @NonNull String tableName,
                              @NonNull DbEntity entity) throws Exception {
        // Only the retry count is written, and the row is matched by file_id rather than _id.
        return updateRetry(db, tableName, (FileDbEntity) entity);
    }

    @Override
    protected DatabaseHelper createHelper() {
        return newHelper();
    }

    @Override
    protected List<FileDbEntity> loadEntities(@NonNull SQLiteDatabase db, @NonNull String tableName,
                                              @NonNull String moduleId) throws Exception {
        Cursor cursor = null;
        List<FileDbEntity> entityList = null;
        try {
            // 延时的不允许上传
            ModuleConfigInfo config = ConfigManager.getInstance().getModuleConfig(moduleId);
            // Example: start_time 5,000 ms ago with delay_time 10,000 gives 5,000 < 10,000, so the
            // row is held back; with delay_time 0 every row that is not marked deleted qualifies.
            cursor = db.query(tableName, null, "deleted =? and abs ( ? - start_time ) >= delay_time",
                    new String[]{String.valueOf(0), String.valueOf(System.currentTimeMillis())},
                    null, null, "start_time desc", String.valueOf(config == null ? 100 : config.getSettings().getPcq()));
            // When no row matches, the method returns null, not an empty list.
            if (cursor != null && cursor.moveToFirst()) {
                LogUtil.logDebug(tag, "query FileDbEntity, cursor.count = " + cursor.getCount());
                entityList = new ArrayList<>();
                do {
                    FileDbEntity fileDbEntity = new FileDbEntity();
                    fileDbEntity.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    fileDbEntity.setModuleId(moduleId);
                    fileDbEntity.setEventId(cursor.getString(cursor.getColumnIndex("event_id")));
                    fileDbEntity.setEventTime(cursor.getLong(cursor.getColumnIndex("start_time")));
                    fileDbEntity.setRetryTimes(cursor.getInt(cursor.getColumnIndex("file_retry")));
                    fileDbEntity.setFileId(cursor.getString(cursor.getColumnIndex("file_id")));
                    fileDbEntity.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                    fileDbEntity.setDelayTime(cursor.getInt(cursor.getColumnIndex("delay_time")));

                    // Turns the stored JSON string back into a map; rows written with "" go
                    // through the same call.
                    Map<String, String> params = MapUtils.jsonToMap(cursor.getString(cursor.getColumnIndex("params")));
                    fileDbEntity.setParams(params);

                    entityList.add(fileDbEntity);
                } while (cursor.moveToNext());
            }
        } finally {
            IoUtils.close(cursor);
        }
        return entityList;
    }

    @Override
    protected void onRowsDeleted(int rowsDeleted) throws Exception {
    }

    /**
     * Off Wi-Fi the table is pruned instead of uploaded; on Wi-Fi an upload may start; when the
     * insert fails the event id is reported discarded with code 3.
     */
    protected void onInserted(@NonNull SQLiteDatabase db, @NonNull FileDbEntity item,
                              int inserted) throws Exception {
        if (inserted > 0) {
            if (!NetworkUtils.isWifi((TrackerConfigImpl.getInstance().getContext()))) {
                deleteExpiredData(db, item);
                return;
            }
            maybeUpload(item.getModuleId());
            return;
        }
        LogUtil.logError(tag, "insert file error!!!");
        QualityManager.getInstance().onDiscard(item.getModuleId(), 3, item.getEventId());
    }

    /**
     * This overload comes from EntityDao with the general entity type, and the cast assumes every
     * item handed to this DAO is a FileDbEntity.
     */
    @Override
    protected void onInserted(@NonNull SQLiteDatabase db, @NonNull DbEntity item,
                              int inserted) throws Exception {
        onInserted(db, (FileDbEntity) item, inserted);
    }

    @Override
    protected void onTableRowsDeleted(String tableName, int rowsDelete) throws Exception {

    }

    /**
     * Forwards the caller's realTime flag unchanged to the reporter.
     */
    @Override
    protected void onUploadThreshold(String moduleId, boolean realTime) {
        FileEventReporter.getInstance().reportFileDataFromDB(moduleId, realTime);
    }

    protected int updateRetry(@NonNull SQLiteDatabase db, @NonNull String tableName,
                               @NonNull FileDbEntity entity) throws Exception {
        ContentValues cv = new ContentValues();
        cv.put("file_retry", entity.getRetryTimes());
        // Returns the number of rows updated, and because file_id is UNIQUE that is at most 1.
        return db.update(tableName, cv, "file_id = ? ", new String[]{entity.getFileId()});
    }

    @Override
    protected int insertRow(@NonNull SQLiteDatabase db, @NonNull String tableName,
                              @NonNull DbEntity item) throws Exception {
        return insertEntry(db, tableName, (FileDbEntity) item);
    }

    @Override
    public void deleteByModule(String moduleId) {}

    /**
     * Each call builds a new FileDbHelper; createHelper obtains its helper through this method.
     */
    protected FileDbHelper newHelper() {
        return new FileDbHelper();
    }

    @Override
    public void clearModule(@NonNull String moduleId) {}
}
