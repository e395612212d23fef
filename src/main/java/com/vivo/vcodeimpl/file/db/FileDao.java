/*
 * Stores file-upload events in per-module tables of a SQLCipher database, overriding the row hooks
 * of AbstractDbStore (insertRow, updateRow, loadEntities, onRowInserted, onUploadDecision). After
 * each successful insert, the network type picks the follow-up. Off Wi-Fi, the module's table is
 * trimmed of old and surplus rows. On Wi-Fi, an upload starts once enough unreported rows have
 * built up. Removed rows and failed inserts are reported to QualityManager by event id, and
 * loading returns the newest rows whose delay has passed, capped at the module's batch size.
 */
package com.vivo.vcodeimpl.file.db;

import android.content.ContentValues;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.vivo.vcodecommon.file.IoUtils;
import com.vivo.vcodecommon.log.LogUtil;
import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfigInfo;
import com.vivo.vcodeimpl.dbbase.DbDao;
import com.vivo.vcodeimpl.dbbase.DbEntity;
import com.vivo.vcodeimpl.filedb.FileDbEntity;
import com.vivo.vcodeimpl.db.store.AbstractDbStore;
import com.vivo.vcodeimpl.db.store.DbHelper;
import com.vivo.vcodeimpl.event.quality.QualityManager;
import com.vivo.vcodeimpl.params.MapUtils;
import com.vivo.vcodeimpl.upload.FileEventReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public final class FileDao extends AbstractDbStore implements DbDao {
    private FileDao() {
    }

    @Override
    public void deleteByModule(String moduleTag) {
    }

    @Override
    public void clearModule(@NonNull String moduleId) {
    }

    /**
     * Does nothing until the module's row count reaches the Lcq setting. It first deletes rows at
     * least 15 days old. If the count is still at or above Lcq, it deletes the oldest rows by _id
     * so that the count ends 10% below Lcq. For example, with Lcq 1000 and 1050 rows left, the
     * limit is 1050 - 1000 + 100 = 150, leaving 900. Any exception is logged and swallowed.
     */
    private void deleteExpiredData(SQLiteDatabase db, FileDbEntity entity) {
        ModuleConfigInfo configInfo = ConfigManager.getInstance().getModuleConfig(entity.getModuleId());
        if (configInfo == null) {
            LogUtil.logError(tag, "may delete file data error, config is null");
            return;
        }
        int curCount = count(entity.getModuleId());
        if (curCount < configInfo.getSettings().getLcq()) {
            return;
        }
        String moduleTag = entity.getModuleId();
        String tableName = ((FileDbHelper) dbHelper).getTableName(moduleTag);
        // rows older than 15 days are expired
        long expireTime = System.currentTimeMillis() - 1296000000L;
        String whereClause = "start_time <= ? ";
        Cursor cursor = null;
        try {
            cursor = db.query(tableName, new String[]{"event_id"}, whereClause,
                    new String[]{String.valueOf(expireTime)}, null, null, null);
            // The ids are read before the delete with the same clause, because afterwards the rows
            // are gone and could not be reported as discarded with code 0.
            String[] eventIds = extractEventIds(cursor);
            int delCount = db.delete(tableName, whereClause, new String[]{String.valueOf(expireTime)});
            if (delCount > 0) {
                QualityManager.getInstance().onDiscard(moduleTag, 0, eventIds);
                curCount -= delCount;
                LogUtil.logDebug(tag, "del expire count = " + delCount + ", curCount = " + curCount);
            }
            if (curCount >= configInfo.getSettings().getLcq()) {
                // drop the oldest rows until the count is 10% below the maximum
                int limit = curCount - configInfo.getSettings().getLcq()
                        + (int) (configInfo.getSettings().getLcq() * 0.1);
                String clearWhereClause = "_id in (select _id from " + tableName + " order by _id limit " + limit + ")";
                // The first cursor is closed before the variable is reused; the finally block only
                // closes whichever cursor the variable holds last.
                IoUtils.close(cursor);
                cursor = db.query(tableName, new String[]{"event_id"}, clearWhereClause,
                        null, null, null, null);
                String[] ids = extractEventIds(cursor);
                delCount = db.delete(tableName, clearWhereClause, null);
                if (delCount > 0) {
                    QualityManager.getInstance().onDiscard(moduleTag, 0, ids);
                    curCount -= delCount;
                    LogUtil.logDebug(tag, "delCount = " + delCount + ", curCount = " + curCount);
                }
            }
            // Caches the adjusted count per module so later checks can skip a fresh count query.
            curCounts.put(moduleTag, curCount);
        } catch (Exception e) {
            LogUtil.logError(tag, "maybeDeleteExpireData error " + e.getMessage());
        } finally {
            IoUtils.close(cursor);
        }
    }

    /**
     * Returns null for a null cursor. Otherwise the array is sized to the full row count, and rows
     * with an empty event_id are skipped, so their slots stay null at the end of the array.
     */
    private String[] extractEventIds(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        String[] eventIds = new String[cursor.getCount()];
        int index = 0;
        while (cursor.moveToNext()) {
            if (cursor.getColumnCount() > 0) {
                String eventId = cursor.getString(cursor.getColumnIndex("event_id"));
                if (!TextUtils.isEmpty(eventId)) {
                    eventIds[index] = eventId;
                    index += 1;
                }
            }
        }
        return eventIds;
    }

    /**
     * The holder idiom creates the instance on first call, relying on class initialisation for
     * thread safety.
     */
    public static FileDao getInstance() {
        return Holder.instance;
    }

    private static class Holder {
        private static final FileDao instance = new FileDao();
    }

    /**
     * Each call builds a new helper through the overridable createDbHelper factory.
     */
    @Override
    protected DbHelper getHelper() {
        return createDbHelper();
    }

    protected FileDbHelper createDbHelper() {
        return new FileDbHelper();
    }

    /**
     * Row limit for loadEntities when the module has no config.
     */
    private static final int DEFAULT_COUNT = 100;

    /**
     * Pending rows are the total count minus getReguCount. For example, with Pcq 50, count 80 and
     * 20 counted by getReguCount, the 60 pending rows start a non-first upload.
     */
    private void triggerUploadIfNeeded(String moduleTag) {
        ModuleConfigInfo configInfo = ConfigManager.getInstance().getModuleConfig(moduleTag);
        if (configInfo == null) {
            LogUtil.logError(tag, "may upload file data error, config is null");
            return;
        }
        int needUploadCount = count(moduleTag) - getReguCount(moduleTag);
        if (needUploadCount < configInfo.getSettings().getPcq()) {
            return;
        }
        LogUtil.logDebug(tag, "trigger upload data");
        FileEventReporter.getInstance().reportFileDataFromDB(moduleTag, false);
    }

    /**
     * A null or empty params map is stored as an empty string rather than JSON, and deleted starts
     * at 0 so loadEntities can select the row. The returned row id is cast to int; SQLite reports
     * a failed insert as -1, which handleInsertResult treats as failure.
     */
    protected int insert(@NonNull SQLiteDatabase db, @NonNull String tableName, @NonNull FileDbEntity entity) throws Exception {
        ContentValues values = new ContentValues();
        values.put("event_id", entity.getEventId());
        values.put("start_time", entity.getEventTime());
        values.put("file_id", entity.getFileId());
        values.put("file_retry", entity.getRetryTimes());
        values.put("url", entity.getUrl());
        values.put("delay_time", entity.getDelayTime());
        String params = "";
        Map<String, String> paramsMap = entity.getParams();
        if (paramsMap != null && !paramsMap.isEmpty()) {
            params = MapUtils.mapToJsonObject(entity.getParams()).toString();
        }
        values.put("params", params);
        values.put("deleted", 0);
        return (int) db.insert(tableName, null, values);
    }

    /**
     * Any entity that is not a FileDbEntity fails the cast with a ClassCastException.
     */
    @Override
    protected int updateRow(@NonNull SQLiteDatabase db, @NonNull String tableName, @NonNull DbEntity entity) throws Exception {
        return update(db, tableName, (FileDbEntity) entity);
    }

    /**
     * A positive result means the row was stored. A failed insert is reported to QualityManager as
     * discarded with code 3.
     */
    protected void handleInsertResult(@NonNull SQLiteDatabase db, @NonNull FileDbEntity entity, int result) throws Exception {
        if (result > 0) {
            boolean isWifi = NetworkUtils.isWifi(TrackerConfigImpl.getInstance().getContext());
            if (!isWifi) {
                deleteExpiredData(db, entity);
            } else {
                triggerUploadIfNeeded(entity.getModuleId());
            }
        } else {
            LogUtil.logError(tag, "insert file error!!!");
            QualityManager.getInstance().onDiscard(entity.getModuleId(), 3,
                    entity.getEventId());
        }
    }

    @Override
    protected void onRowsDeleted(int deletedRowCount) throws Exception {

    }

    @Override
    protected void onEntitiesDeleted(@NonNull String moduleId, int affectedRows) throws Exception {

    }

    /**
     * Passes the firstUpload flag through to the reporter unchanged.
     */
    @Override
    protected void onUploadDecision(String moduleId, boolean firstUpload) {
        FileEventReporter.getInstance().reportFileDataFromDB(moduleId, firstUpload);
    }

    @Override
    protected void onRowInserted(@NonNull SQLiteDatabase db, @NonNull DbEntity entity, int result) throws Exception {
        handleInsertResult(db, (FileDbEntity) entity, result);
    }

    /**
     * Selects undeleted rows whose age, the absolute value of now minus start_time, is at least
     * delay_time, newest first, capped at Pcq or DEFAULT_COUNT. For example, start_time 10000,
     * delay 5000 and now 14000 gives 4000, so that row is skipped. Returns null instead of an
     * empty list when no row matches, and params JSON is turned back into a map.
     */
    @Override
    protected List<FileDbEntity> loadEntities(@NonNull SQLiteDatabase db, @NonNull String tableName, @NonNull String moduleId) throws Exception {
        Cursor cursor = null;
        List<FileDbEntity> data = null;
        try {
            ModuleConfigInfo configInfo = ConfigManager.getInstance().getModuleConfig(moduleId);
            cursor = db.query(tableName,
                    null,
                    "deleted =? and abs ( ? - start_time ) >= delay_time",
                    new String[]{String.valueOf(0), String.valueOf(System.currentTimeMillis())},
                    null,
                    null,
                    "start_time desc",
                    String.valueOf(configInfo == null ? DEFAULT_COUNT : configInfo.getSettings().getPcq()));
            if (cursor != null && cursor.moveToFirst()) {
                LogUtil.logDebug(tag, "query FileDbEntity, cursor.count = " + cursor.getCount());
                data = new ArrayList<>();
                do {
                    FileDbEntity
                            entity = new FileDbEntity();
                    entity.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    entity.setModuleId(moduleId);
                    entity.setEventId(cursor.getString(cursor.getColumnIndex("event_id")));
                    entity.setEventTime(cursor.getLong(cursor.getColumnIndex("start_time")));
                    entity.setRetryTimes(cursor.getInt(cursor.getColumnIndex("file_retry")));
                    entity.setFileId(cursor.getString(cursor.getColumnIndex("file_id")));
                    entity.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                    entity.setDelayTime(cursor.getInt(cursor.getColumnIndex("delay_time")));
                    entity.setParams(MapUtils.jsonToMap(cursor.getString(cursor.getColumnIndex("params"))));
                    data.add(entity);
                } while (cursor.moveToNext());
            }
        } finally {
            IoUtils.close(cursor);
        }
        return data;
    }

    /**
     * Only the retry count is written, and rows are matched on file_id, which columnArgs declares
     * UNIQUE.
     */
    protected int update(@NonNull SQLiteDatabase db, @NonNull String tableName, @NonNull FileDbEntity entity) throws Exception {
        ContentValues values = new ContentValues();
        values.put("file_retry", entity.getRetryTimes());
        return db.update(tableName, values, "file_id = ? ",
                new String[]{entity.getFileId()});
    }

    /**
     * Any entity that is not a FileDbEntity fails the cast with a ClassCastException.
     */
    @Override
    protected int insertRow(@NonNull SQLiteDatabase db, @NonNull String tableName, @NonNull DbEntity entity) throws Exception {
        return insert(db, tableName, (FileDbEntity) entity);
    }
}
