/*
 * Keeps single events in one encrypted table per module, as a singleton subclass of
 * AbstractDbStore. Each insert maps a CacheEntry to a row. After a successful insert, if the
 * network is down, the store trims the module's table: first rows older than 15 days, then the
 * rows with the smallest _id while the count is still at or over the lcq setting. Every discarded
 * event_id is reported to QualityManager. If the network is up, it asks SingleEventReporter to
 * upload once the non-regu row count reaches pcq. The trim writes its results into the base
 * class's curCounts and reguCounts maps.
 */
package com.vivo.vcodeimpl.db.sqlcipher.single;

import android.content.ContentValues;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.vivo.vcodecommon.file.IoUtils;
import com.vivo.vcodecommon.log.LogUtil;
import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfigInfo;
import com.vivo.vcodeimpl.event.quality.QualityManager;
import com.vivo.vcodeimpl.dbbase.DbDao;
import com.vivo.vcodeimpl.dbbase.DbEntity;
import com.vivo.vcodeimpl.cache.CacheEntry;
import com.vivo.vcodeimpl.db.store.AbstractDbStore;
import com.vivo.vcodeimpl.db.store.DbHelper;
import com.vivo.vcodeimpl.upload2.SingleEventReporter;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * 存储单事件
 */
public final class SingleEventStore extends AbstractDbStore implements DbDao {

    /**
     * The holder class is loaded only on the first getInstance call, so the JVM's class
     * initialization creates the singleton lazily and exactly once.
     */
    private static class InstanceHolder {
        private static final SingleEventStore INSTANCE = new SingleEventStore();
    }

    public static SingleEventStore getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private SingleEventStore() {
    }

    /**
     * Reads event_id from each remaining row of the cursor but does not close it, so the caller
     * must. The array is sized to the row count and empty ids are skipped, so trailing slots can
     * stay null: three rows with ids "a", "" and "b" give [a, b, null]. A null cursor gives null.
     */
    private String[] readEventIds(Cursor cursor) {
        if (cursor == null) {
            return null;
        }

        String[] eventIds = new String[cursor.getCount()];
        int idx = 0;
        while (cursor.moveToNext()) {
            if (cursor.getColumnCount() > 0) {
                String eventID = cursor.getString(cursor.getColumnIndex("event_id"));
                if (!TextUtils.isEmpty(eventID)) {
                    eventIds[idx++] = eventID;
                }
            }
        }

        return eventIds;
    }

    /**
     * Trims the module's table only when its count (from the base class) has reached the lcq
     * limit. A missing module config makes it log and do nothing.
     */
    private void countRows(SQLiteDatabase db, String moduleId) {
        ModuleConfigInfo config = ConfigManager.getInstance().getModuleConfig(moduleId);
        if (config == null) {
            LogUtil.logError(tag, "may delete single data error, config is null");
            return;
        }

        int curCount = count(moduleId);
        if (curCount < config.getSettings().getLcq()) {
            return;
        }

        LogUtil.logDebug(tag, "delete expireData!!!");
        Cursor cursor = null;
        //进行滤除,同时调整curCount
        String tableName = ((SqlcipherSingleDbHelper) dbHelper).getTableName(moduleId);
        // 先滤除超过15天的事件
        final long maxTime = System.currentTimeMillis() - 15 * 24 * 60 * 60 * 1000L;
        // 查询要删除的事件id
        try {
            // The ids are read with the same where clause before the delete, because the delete
            // only returns a count and the discarded ids must still be passed to QualityManager.
            cursor = db.query(tableName, new String[]{"event_id"}, "event_time <= ? ", new String[] {String.valueOf(maxTime)}, null, null, null);
            String[] eventIds = readEventIds(cursor);
            int delCount = db.delete(tableName, "event_time <= ? ", new String[]{String.valueOf(maxTime)});
            if (delCount > 0) {
                QualityManager.getInstance().onDiscard(moduleId, 0, eventIds);
                // The local count is reduced by what was actually deleted, so the second pass
                // works from the real remaining size.
                curCount -= delCount;
            }

            if (curCount >= config.getSettings().getLcq()) {
                // 额外滤除10%,并且不超过100条
                LogUtil.logWarning(tag, "table " + moduleId + " is full! delete more!!!");
                // The count is brought down below lcq by an extra 10 percent of lcq, capped at 100
                // rows. With lcq 1000 and curCount 1050: 50 + min(100, 100) = 150 rows. With lcq
                // 500 and curCount 520: 20 + min(50, 100) = 70 rows.
                int del = curCount - config.getSettings().getLcq() + Math.min((int) (config.getSettings().getLcq() * 0.1f), 100);
                // The subquery picks the rows with the smallest _id values, in ascending order, up
                // to del rows.
                String where = "_id in (select _id from " + tableName + " order by _id limit " + del + ")";
                // The first cursor is closed here because the variable is about to be reassigned,
                // and the finally block closes only the last cursor.
                IoUtils.close(cursor);
                // 查询要删除的事件id
                cursor = db.query(tableName, new String[]{"event_id"}, where, null, null,
                        null, null);
                eventIds = readEventIds(cursor);
                delCount = db.delete(tableName, where, null);
                if (delCount > 0) {
                    QualityManager.getInstance().onDiscard(moduleId, 0, eventIds);
                    curCount -= delCount;
                    LogUtil.logDebug(tag, "delCount = " + delCount + ", curCount = " + curCount);
                }
            }

            // The cached counts are updated only on this success path. If an exception is thrown,
            // they keep their old values.
            curCounts.put(moduleId, curCount);
            reguCounts.put(moduleId, countReguEntities(db,moduleId));
        } catch (Exception e) {
            LogUtil.logError(tag, "maybeDeleteExpireData error " + e.getMessage());
        } finally {
            IoUtils.close(cursor);
        }
    }

    /**
     * Passes network type 0 and 1 through unchanged and maps every other value to -1. The result
     * is compared against each row's net_limit, and -1 makes loadEntities return null.
     */
    private int getNetworkType() {
        int networkFlag;
        int networkType = NetworkUtils.getNetworkType(TrackerConfigImpl.getInstance().getContext());
        switch (networkType) {
            case 0:
                networkFlag = 0;
                break;
            case 1:
                networkFlag = 1;
                break;
            default:
                networkFlag = -1;
        }
        return networkFlag;
    }

    private void uploadIfNeeded(String moduleId) {
        ModuleConfigInfo config = ConfigManager.getInstance().getModuleConfig(moduleId);
        if (config == null) {
            LogUtil.logError(tag, "may upload single data error, config is null");
            return;
        }
        // Rows counted as regu by the base class are left out, so only the remaining rows are
        // compared with the pcq threshold.
        final int curCount = count(moduleId) - getReguCount(moduleId);
        if (curCount < config.getSettings().getPcq()) {
            return;
        }
        LogUtil.logDebug(tag, "trigger upload data");
        SingleEventReporter.getInstance().reportDbEvents(moduleId, false);
    }

    @Override
    protected int insertRow(@NonNull SQLiteDatabase db, @NonNull String tableName, @NonNull DbEntity entity) throws Exception {
        return insertEntry(db, tableName, (CacheEntry) entity);
    }

    /**
     * Every new row is written with deleted = 0, so loadEntities can return it. The return value
     * is the insert's row id cast to int. Android-style insert gives -1 on failure, which
     * onInsertResult treats as a failed insert.
     */
    protected int insertEntry(@NonNull SQLiteDatabase db, @NonNull String tableName, @NonNull CacheEntry entry) throws Exception {
        ContentValues cv = new ContentValues();
        cv.put("event_id", entry.getEventId());
        cv.put("event_time", entry.getEventTime());
        cv.put("size", entry.getSize());
        cv.put("no", entry.getNumber());
        cv.put("ms", entry.getTimeMs());
        cv.put("event_json", entry.getEvent());
        cv.put("net_limit", entry.getNetLimit());
        cv.put("rid", entry.getRequestId());
        cv.put("deleted", 0);
        cv.put("versionInfo", entry.getVersionInfo());
        cv.put("delay_time", entry.getDelayTime());
        return (int) db.insert(tableName, null, cv);
    }

    @Override
    protected DbHelper getHelper() {
        // Each call builds a new SqlcipherSingleDbHelper through createHelper.
        return this.createHelper();
    }

    @Override
    protected List<CacheEntry> loadEntities(@NonNull SQLiteDatabase db, @NonNull String tableName, @NonNull String moduleId) throws Exception {
        Cursor cursor = null;
        try {
            int curNet = getNetworkType();
            if (curNet == -1) {
                LogUtil.logError(tag, "cur network unavailable!, query return null!");
                return null;
            }
            //进行查询
            final ModuleConfigInfo config = ConfigManager.getInstance().getModuleConfig(moduleId);
            // Selects rows whose net_limit is at most the current network flag, that are not
            // marked deleted, and whose age (now minus event_time) has reached delay_time.
            // Example: event_time 1000, delay_time 500 and now 1400 gives an age of 400, so the
            // row is skipped. Results are newest first, limited to pcq rows, or 100 when the
            // module has no config.
            cursor = db.query(tableName, null, "net_limit <= ? and deleted =? and abs ( ? - event_time ) >= delay_time",
                    new String[]{String.valueOf(curNet), String.valueOf(0), String.valueOf(System.currentTimeMillis())}, null, null, "event_time desc",
                    String.valueOf(config == null ? 100 : config.getSettings().getPcq()));
            // No matching rows gives null, not an empty list, so callers must handle null.
            if (cursor != null && cursor.moveToFirst()) {
                LogUtil.logDebug(tag, "query singleEntity, cursor.count = " + cursor.getCount());
                List<CacheEntry> entities = new ArrayList<>(cursor.getCount());
                do {
                    CacheEntry entity = new CacheEntry();
                    entity.setModuleId(moduleId);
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
                    entities.add(entity);
                } while (cursor.moveToNext());

                return entities;
            }
        } finally {
            IoUtils.close(cursor);
        }
        return null;
    }

    /**
     * Nothing needs to happen here after rows are deleted.
     */
    @Override
    protected void onRowsDeleted(int rowCount) {}

    @Override
    protected void onEntitiesDeleted(@NonNull String moduleId, int deleteCount) {}

    @Override
    protected void onUploadDecision(String moduleId, final boolean fullUpload) {
        // Passes the base class's fullUpload decision straight to the reporter.
        SingleEventReporter.getInstance().reportDbEvents(moduleId, fullUpload);
    }

    @Override
    protected void onRowInserted(@NonNull SQLiteDatabase db, @NonNull DbEntity entity, int result) throws Exception {
        onInsertResult(db, (CacheEntry) entity, result);
    }

    protected void onInsertResult(@NonNull SQLiteDatabase db, @NonNull CacheEntry entity, int result) throws Exception {
        // Only a positive row id counts as success. On success, the network state decides between
        // trimming the table (offline) and checking whether an upload is due (online).
        if (result > 0) {
            // 查询下当前网络状态，网络可用则触发上报
            if (!NetworkUtils.isNetworkAvailable(TrackerConfigImpl.getInstance().getContext())) {
                // 满足滤除要求则进行滤除
                countRows(db, entity.getModuleId());
            } else {
                // 写入数据后数量满足要求则发起上报
                uploadIfNeeded(entity.getModuleId());
            }
        } else { // 插入失败，进行本地统计上报
            LogUtil.logError(tag, "insert single error!!!");
            // A failed insert is reported as a discard with code 3 for this event's id.
            QualityManager.getInstance().onDiscard(entity.getModuleId(), 3, entity.getEventId());
        }
    }

    @Override
    protected int updateRow(@NonNull SQLiteDatabase db, @NonNull String tableName, @NonNull DbEntity entity) throws Exception {
        return update(db, tableName, (CacheEntry) entity);
    }

    protected int update(@NonNull SQLiteDatabase db, @NonNull String tableName, @NonNull CacheEntry entity) throws Exception {
        LogUtil.logWarning(tag, "update not impl!!");
        return 0;
    }

    @Override
    public void deleteByModule(String moduleId) {
        try {
            SQLiteDatabase db = ((SqlcipherSingleDbHelper)dbHelper).getWritableDatabase();
            if (db == null) {
                LogUtil.logWarning(tag, "onUploadSingleFail get db null!");
                return;
            }

            countRows(db, moduleId);
        } catch (Exception e) {
            LogUtil.logError(tag, "onUploadSingleFail get db error! " + e.getMessage());
        }
    }

    protected SqlcipherSingleDbHelper createHelper() {
        return new SqlcipherSingleDbHelper();
    }

    @Override
    public void clearModule(@NonNull String moduleId) {
        // Hands the module to the base class's checkUpload instead of deleting its rows here.
        super.checkUpload(moduleId);
    }
}
