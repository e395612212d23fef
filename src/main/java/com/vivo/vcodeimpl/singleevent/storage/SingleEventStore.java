/*
 * Stores single events as rows in per-module tables, loads batches of them for upload, and trims
 * tables that reach their configured capacity. A lazily created singleton supplies the row mapping
 * to the EntityDao base. After insertRow writes a CacheEntry, onInserted either trims the table
 * when offline or, when online, asks SingleEventReporter to upload once enough undelayed rows are
 * waiting. loadEntities reads only the rows the current network allows. countRows removes expired
 * rows and then the oldest by _id, reports the discarded event ids to QualityManager, and
 * refreshes the base class's count caches.
 */
package com.vivo.vcodeimpl.singleevent.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.vivo.vcodecommon.log.LogUtil;
import com.vivo.vcodecommon.file.IoUtils;
import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.cache.CacheEntry;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfigInfo;
import com.vivo.vcodeimpl.dbbase.DbDao;
import com.vivo.vcodeimpl.dbbase.DbEntity;
import com.vivo.vcodeimpl.database.EntityDao;
import com.vivo.vcodeimpl.event.quality.QualityManager;
import com.vivo.vcodeimpl.upload2.SingleEventReporter;

import java.util.ArrayList;
import java.util.List;

/**
 * 单事件数据库存储类。扩展{@link EntityDao}抽象类
 */
public final class SingleEventStore extends EntityDao implements DbDao {

    private SingleEventStore() {
    }

    /**
     * 获取实例
     *
     * @return SingleEventStore
     */
    public static SingleEventStore getInstance() {
        // Holder is initialized only on the first call here, so the single instance and its helper
        // are created lazily.
        return Holder.INSTANCE;
    }

    /**
     * 保持单例模式的同时实现懒加载效果
     */
    private static class Holder {
        private static final SingleEventStore INSTANCE = new SingleEventStore();
    }

    @Override
    protected SingleEventDbHelper createHelper() {
        return new SingleEventDbHelper();
    }

    @Override
    protected int insertRow(@NonNull SQLiteDatabase db, @NonNull String tableName, @NonNull DbEntity entity) throws Exception {
        // The cast assumes the entity is a CacheEntry; any other DbEntity throws
        // ClassCastException.
        return insert(db, tableName, (CacheEntry) entity);
    }

    protected int insert(@NonNull SQLiteDatabase db, @NonNull String tableName, @NonNull CacheEntry entity) throws Exception {
        ContentValues values = new ContentValues();
        values.put("event_id", entity.getEventId());
        values.put("event_time", entity.getEventTime());
        values.put("size", entity.getSize());
        values.put("no", entity.getNumber());
        values.put("ms", entity.getTimeMs());
        values.put("event_json", entity.getEvent());
        values.put("net_limit", entity.getNetLimit());
        values.put("rid", entity.getRequestId());
        // New rows always start as not deleted, which matches the deleted = 0 filter in
        // loadEntities.
        values.put("deleted", 0);
        values.put("versionInfo", entity.getVersionInfo());
        values.put("delay_time", entity.getDelayTime());
        // SQLiteDatabase.insert returns the new row id, or -1 on failure; handleInsertResult
        // treats any id that is not positive as a failure.
        long result = db.insert(tableName, null, values);
        return (int) result;
    }

    @Override
    public void clearModule(@NonNull String moduleId) {
        super.clearModule(moduleId);
    }

    @Override
    protected List<CacheEntry> loadEntities(@NonNull SQLiteDatabase db, @NonNull String tableName, @NonNull String tag)
            throws Exception {
        List<CacheEntry> singleEventReport = null;
        Cursor cursor = null;
        try {
            // Maps the current connection to the highest net_limit it may serve; with no usable
            // connection, nothing is read and null is returned.
            int netLevel = getNetworkState();
            if (netLevel == -1) {
                LogUtil.logError(this.tag, "cur network unavailable!, query return null!");
                return null;
            }
            ModuleConfigInfo config = ConfigManager.getInstance().getModuleConfig(tag);
            // The batch size is the module's pcq setting, or 100 when the module has no config.
            int limit = config != null ? config.getSettings().getPcq() : 100;
            // Selects rows whose net_limit does not exceed the current level, so level 0 admits
            // only net_limit 0 and level 1 admits 0 and 1. Rows must also not be marked deleted,
            // and their delay must have elapsed: an event_time 5000 ms ago with delay_time 10000
            // is skipped. The newest events come first.
            cursor = db.query(tableName, null, "net_limit <= ? and deleted =? and abs ( ? - event_time ) >= delay_time",
                    new String[]{String.valueOf(netLevel), String.valueOf(0),
                    String.valueOf(System.currentTimeMillis())}, null, null, "event_time desc", String.valueOf(limit));
            // An empty result leaves the list null rather than empty, so callers get null both
            // when offline and when no row qualifies.
            if (cursor != null && cursor.moveToFirst()) {
                LogUtil.logDebug(this.tag, "query singleEntity, cursor.count = " + cursor.getCount());
                singleEventReport = new ArrayList<>(cursor.getCount());
                do {
                    CacheEntry entity = new CacheEntry();
                    // The tag parameter holds the module id; log lines use the tag field instead.
                    entity.setModuleId(tag);
                    entity.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    entity.setEventTime(cursor.getLong(cursor.getColumnIndex("event_time")));
                    entity.setSize(cursor.getLong(cursor.getColumnIndex("size")));
                    entity.setNumber(cursor.getString(cursor.getColumnIndex("no")));
                    entity.setTimeMs(cursor.getString(cursor.getColumnIndex("ms")));
                    entity.setEvent(cursor.getString(cursor.getColumnIndex("event_json")));
                    entity.setEventId(cursor.getString(cursor.getColumnIndex("event_id")));
                    entity.setNetLimit(cursor.getInt(cursor.getColumnIndex("net_limit")));
                    entity.setRequestId(cursor.getString(cursor.getColumnIndex("rid")));
                    entity.setVersionInfo(cursor.getString(cursor.getColumnIndex("versionInfo")));
                    entity.setDelayTime(cursor.getInt(cursor.getColumnIndex("delay_time")));
                    singleEventReport.add(entity);
                } while (cursor.moveToNext());
            }
        } finally {
            IoUtils.close(cursor);
        }
        return singleEventReport;
    }

    @Override
    protected int updateRow(@NonNull SQLiteDatabase db, @NonNull String tableName, @NonNull DbEntity entity) throws Exception {
        return updateRecord(db, tableName, (CacheEntry) entity);
    }

    protected int updateRecord(@NonNull SQLiteDatabase db, @NonNull String tableName, @NonNull CacheEntry entity)
            throws Exception {
        LogUtil.logWarning(tag, "update not impl!!");
        return 0;
    }

    @Override
    protected void onInserted(@NonNull SQLiteDatabase db, @NonNull DbEntity data, int id) throws Exception {
        handleInsertResult(db, (CacheEntry) data, id);
    }

    protected void handleInsertResult(@NonNull SQLiteDatabase db, @NonNull CacheEntry entity, int id)
            throws Exception {
        // A positive id means the row was written. When offline, uploading cannot help, so the
        // table is trimmed instead; when online, an upload may be triggered.
        if (id > 0) {
            if (!NetworkUtils.isNetworkAvailable(TrackerConfigImpl.getInstance().getContext())) {
                countRows(db, entity.getModuleId());
            } else {
                triggerUploadIfFull(entity.getModuleId());
            }
        } else {
            LogUtil.logError(tag, "insert single error!!!");
            // A failed insert is reported to QualityManager as a discard with code 3 and the event
            // id.
            QualityManager.getInstance().onDiscard(entity.getModuleId(), 3,
                    entity.getEventId());
        }
    }

    private void triggerUploadIfFull(String module) {
        ModuleConfigInfo config = ConfigManager.getInstance().getModuleConfig(module);
        if (config == null) {
            LogUtil.logError(tag, "may upload single data error, config is null");
            return;
        }
        // 未上传可上传数目
        int availableNum = count(module) - countDelayedEntities(module);
        if (!(availableNum >= config.getSettings().getPcq())) {
            return;
        }
        LogUtil.logDebug(tag, "trigger upload data");
        SingleEventReporter.getInstance().reportDbEvents(module, false);
    }

    @Override
    protected void onTableRowsDeleted(@NonNull String tag, int rows) {
    }

    @Override
    protected void onRowsDeleted(int rows) {
    }

    @Override
    protected void onUploadThreshold(String moduleId, boolean enough) {
        // Passes the base class's threshold signal straight to the reporter.
        SingleEventReporter.getInstance().reportDbEvents(moduleId, enough);
    }

    // 网络不可用时返回-1
    private int getNetworkState() {
        int networkType = NetworkUtils.getNetworkType(TrackerConfigImpl.getInstance().getContext());
        switch (networkType) {
            case 0:
                return 0;
            case 1:
                return 1;
            default:
                return -1;
        }
    }

    @Override
    public void deleteByModule(String module) {
        // Deletes nothing directly. It gets a writable database, returns on null, and otherwise
        // lets countRows trim the module's table if it has reached capacity. Any exception is
        // logged and swallowed.
        try {
            SingleEventDbHelper helper = (SingleEventDbHelper) this.helper;
            SQLiteDatabase db = helper.getWritableDatabase();
            if (db == null) {
                LogUtil.logWarning(tag, "onUploadSingleFail get db null!");
                return;
            }
            countRows(db, module);
        } catch (Exception e) {
            LogUtil.logError(tag, "onUploadSingleFail get db error! " + e.getMessage());
        }
    }

    private void countRows(SQLiteDatabase db, String module) {
        ModuleConfigInfo config = ConfigManager.getInstance().getModuleConfig(module);
        if (config == null) {
            LogUtil.logError(tag, "may delete single data error, config is null");
            return;
        }
        // Trimming starts only when the row count is at or above lcq; below that, nothing is
        // deleted and the cached counts stay unchanged.
        int curCount = count(module);
        if (curCount >= config.getSettings().getLcq()) {
            LogUtil.logDebug(tag, "delete expireData!!!");
            // 表中数据大于最大值就删除
            SingleEventDbHelper sPlaceHolder = (SingleEventDbHelper) this.helper;
            String tableName = sPlaceHolder.getTableName(module);
            Cursor cursor = null;
            String whereClause = null;
            try {
                // 当前时间-过期时间，比这个值还小认为过期
                long expireTime = System.currentTimeMillis() - SingleEventDbHelper.MAX_SAVE_TIME;
                // Event ids are read before the delete so that the discard report can name the
                // removed events.
                cursor = db.query(tableName, new String[]{"event_id"},
                        "event_time <= ? ", new String[]{String.valueOf(expireTime)}, null,
                        null, null);
                String[] eventIds = readEventIds(cursor);
                int delCount = db.delete(tableName, "event_time <= ? ", new String[]{String.valueOf(expireTime)});
                if (delCount > 0) {
                    QualityManager.getInstance().onDiscard(module, 0, eventIds);
                    // curCount is kept in step with each deletion, so the second check and the
                    // cached count need no new count query.
                    curCount -= delCount;
                }
                if (curCount >= config.getSettings().getLcq()) {
                    LogUtil.logInfoChunked(tag, "table " + module + " is full! delete more!!!");
                    // 除超出部分外再删除最早的10%，前10%如果大于100，也只删除100条
                    int deleteCount = (int) (config.getSettings().getLcq() * 0.1F);
                    int oldestCount = Math.min(deleteCount, 100);
                    int needDeleteCount = curCount - config.getSettings().getLcq() + oldestCount;
                    // The lowest _id values are the earliest inserted rows. The same where clause
                    // drives both the id query and the delete, so both select the same rows.
                    whereClause = "_id in (select _id from " + tableName + " order by _id limit " + needDeleteCount + ")";

                    // The first cursor is closed before the variable is reused, because the
                    // finally block closes only the last cursor.
                    IoUtils.close(cursor);
                    cursor = db.query(tableName, new String[]{"event_id"}, whereClause,
                            null, null, null, null);

                    eventIds = readEventIds(cursor);

                    delCount = db.delete(tableName, whereClause, null);
                    if (delCount > 0) {
                        QualityManager.getInstance().onDiscard(module, 0, eventIds);
                        curCount -= delCount;
                        LogUtil.logDebug(tag, "delCount = " + delCount + ", curCount = " + curCount + " query =" +
                                cursor.getCount());
                    }
                }
                // The base class caches are refreshed only when the trim finishes without an
                // exception.
                counts.put(module, curCount);
                delayedCounts.put(module, queryDelayedRowCount(db, module));
            } catch (Exception e) {
                LogUtil.logError(tag, "maybeDeleteExpireData error " + e.getMessage());
            } finally {
                IoUtils.close(cursor);
            }
        }
    }

    private String[] readEventIds(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        // The array is sized to the cursor's row count, and rows with an empty event_id are
        // skipped, which leaves null entries at the end. Iteration starts with moveToNext, so the
        // cursor must be before its first row, as a fresh query cursor is.
        String[] eventIds = new String[cursor.getCount()];
        int index = 0;
        while (cursor.moveToNext()) {
            if (cursor.getColumnCount() > 0) {
                String eventId = cursor.getString(cursor.getColumnIndex("event_id"));
                if (!TextUtils.isEmpty(eventId)) {
                    eventIds[index++] = eventId;
                }
            }
        }
        return eventIds;
    }
}
