/*
 * Singleton store for trace events, built on AbstractDbStore with a TraceDbHelper database. Each
 * inserted entity becomes one row. After the insert, the table is trimmed through countRows if the
 * device is offline; if it is online, uploadIfNeeded asks TraceReporter to upload once enough rows
 * are pending. loadEntities reads rows that the current network allows, that are not marked
 * deleted and whose delay has passed, newest first, up to the module's pcq or 100. Trimming
 * removes rows at least 15 days old and then the lowest _id rows, and reports the removed event
 * ids to QualityManager as discards.
 */
package com.vivo.vcodeimpl.trace.db2;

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
import com.vivo.vcodeimpl.db.store.AbstractDbStore;
import com.vivo.vcodeimpl.db.store.DbHelper;
import com.vivo.vcodeimpl.trace.db.TraceDbEntity;
import com.vivo.vcodeimpl.event.quality.QualityManager;
import com.vivo.vcodeimpl.params.MapUtils;
import com.vivo.vcodeimpl.trace.TraceReporter;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class TraceEventStore extends AbstractDbStore<TraceDbEntity, DbHelper> implements DbDao<TraceDbEntity> {

    private TraceEventStore() {
        super();
    }

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and JVM class initialisation
     * makes that lazy creation thread-safe.
     */
    private static class SingletonHolder {
        private static final TraceEventStore INSTANCE = new TraceEventStore();
    }

    public static TraceEventStore getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    protected DbHelper getHelper() {
        // Returns a new helper on every call; createDbHelper is the protected hook a subclass can
        // override.
        return createDbHelper();
    }

    protected TraceDbHelper createDbHelper() {
        return new TraceDbHelper();
    }

    @Override
    protected List<TraceDbEntity> loadEntities(@NonNull SQLiteDatabase db, @NonNull String table, @NonNull String moduleId) throws Exception {
        Cursor cursor = null;
        try {
            int networkType = getNetworkType();
            // getNetworkType gives -1 when there is no usable network, and the query is skipped
            // entirely.
            if (networkType == -1) {
                LogUtil.logError(tag, "cur network unavailable!, query return null!");
                return null;
            }

            ModuleConfigInfo config = ConfigManager.getInstance().getModuleConfig(moduleId);

            // net_limit <= type means network type 0 matches only rows with limit 0, while type 1
            // matches limits 0 and 1. For the delay test, with now=10000, event_time=4000 and
            // delay_time=5000, abs(6000) >= 5000, so the row is returned. The last argument is the
            // row limit.
            cursor = db.query(table, null,
                    "net_limit <= ? and deleted =? and abs ( ? - event_time ) >= delay_time",
                    new String[]{String.valueOf(networkType), String.valueOf(0), String.valueOf(System.currentTimeMillis())},
                    null, null,
                    "event_time desc", config == null ? String.valueOf(100) : String.valueOf(config.getSettings().getPcq()));

            // An empty result falls through to return null, so callers get null rather than an
            // empty list when no rows match.
            if (cursor != null && cursor.moveToFirst()) {
                LogUtil.logDebug(tag, "query traceEntity, cursor.count = " + cursor.getCount());
                List<TraceDbEntity> traceDbList = new ArrayList<>(cursor.getCount());
                do {
                    TraceDbEntity trace = new TraceDbEntity();
                    trace.setModuleId(moduleId);
                    trace.setEventId(cursor.getString(cursor.getColumnIndex("event_id")));
                    trace.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    trace.setEventTime(cursor.getLong(cursor.getColumnIndex("event_time")));//时间
                    trace.setSessionId(cursor.getString(cursor.getColumnIndex("sid")));//会话Id
                    trace.setParams(MapUtils.jsonToMap(cursor.getString(cursor.getColumnIndex("params"))));//自定义属性
                    trace.setPierceParams(MapUtils.jsonToMap(cursor.getString(cursor.getColumnIndex("pierce_params"))));//穿透参数
                    trace.setSequenceNo(cursor.getString(cursor.getColumnIndex("no")));//序数
                    trace.setRid(cursor.getString(cursor.getColumnIndex("rid")));// revent流水号
                    trace.setTimeMs(cursor.getString(cursor.getColumnIndex("ms")));//毫秒数
                    trace.setVersionInfo(cursor.getString(cursor.getColumnIndex("versionInfo")));//版本号
                    trace.setDelayTime(cursor.getInt(cursor.getColumnIndex("delay_time")));//延迟上传时间
                    // insertRow stores setup as 1 or 0; only setup rows restore net_limit, tid,
                    // pre_params and size, and other rows keep the entity's defaults for those
                    // fields.
                    boolean isSetup = cursor.getInt(cursor.getColumnIndex("setup")) == 1;
                    trace.setSetup(isSetup);

                    if (isSetup) {
                        trace.setNetLimit(cursor.getInt(cursor.getColumnIndex("net_limit")));
                        trace.setTraceId(cursor.getString(cursor.getColumnIndex("tid")));//traceId
                        trace.setPreParams(MapUtils.jsonToMap(cursor.getString(cursor.getColumnIndex("pre_params"))));//打头属性
                        trace.setSize(cursor.getLong(cursor.getColumnIndex("size")));//size
                    }
                    traceDbList.add(trace);
                } while (cursor.moveToNext());
                return traceDbList;
            }
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return null;
    }

    @Override
    protected void onRowsDeleted(int delCount) throws Exception {

    }

    @Override
    protected void onEntitiesDeleted(@NonNull String moduleId, int delCount) throws Exception {

    }

    @Override
    protected void onUploadDecision(String moduleId, boolean needUpload) {
        TraceReporter.getInstance().uploadTraceFromDb(moduleId, needUpload);
    }

    @Override
    protected void onRowInserted(@NonNull SQLiteDatabase db, @NonNull TraceDbEntity t, int result) throws Exception {
        // insertRow returns the row id, or -1 when SQLite's insert fails, so only a positive value
        // counts as success.
        if (result > 0) {
            // Offline, rows cannot be sent, so the table is trimmed instead; online, the pending
            // count is checked against the upload threshold.
            if (!NetworkUtils.isNetworkAvailable(TrackerConfigImpl.getInstance().getContext())) {
                countRows(db, t.getModuleId());
            } else {
                uploadIfNeeded(t.getModuleId());
            }
        } else {
            LogUtil.logError(tag, "insert trace error!!!");
            //如果insert失败，只记录该条的上报
            QualityManager.getInstance().onDiscard(t.getModuleId(), 3, t.getEventId());
        }
    }

    @Override
    protected int insertRow(@NonNull SQLiteDatabase db, @NonNull String tableName, @NonNull TraceDbEntity traceEntity) throws Exception {
        ContentValues contentValues = new ContentValues();

        contentValues.put("event_id", traceEntity.getEventId());
        contentValues.put("event_time", traceEntity.getEventTime());//时间
        contentValues.put("net_limit", traceEntity.getNetLimit());
        contentValues.put("sid", traceEntity.getSessionId());//会话Id
        contentValues.put("setup", traceEntity.isSetup() ? 1 : 0);
        contentValues.put("tid", traceEntity.getTraceId());//traceId
        contentValues.put("params", MapUtils.mapToJsonString(traceEntity.getParams()));//自定义属性
        contentValues.put("pierce_params", MapUtils.mapToJsonString(traceEntity.getPierceParams()));//穿透属性
        contentValues.put("pre_params", MapUtils.mapToJsonString(traceEntity.getPreParams()));//打头属性
        contentValues.put("size", traceEntity.getSize());//size
        contentValues.put("ms", traceEntity.getTimeMs());//毫秒数
        contentValues.put("no", traceEntity.getSequenceNo());//序数
        contentValues.put("rid", traceEntity.getRid());//事件序列号
        // Every new row starts with deleted 0, so loadEntities can select it.
        contentValues.put("deleted", 0);
        contentValues.put("versionInfo", traceEntity.getVersionInfo());//版本号
        contentValues.put("delay_time", traceEntity.getDelayTime());//延迟上报时间

        // The long row id is narrowed to int; a failure stays -1.
        return (int) db.insert(tableName, null, contentValues);
    }

    /**
     * trace插入不需要实现该方法
     */
    @Override
    protected int updateRow(@NonNull SQLiteDatabase db, @NonNull String tableName, @NonNull TraceDbEntity t) throws Exception {
        // Not used for trace events; inserts go through insertRow().
        return 0;
    }

    @Override
    public void deleteByModule(String moduleId) {
        try {
            // The only work done here is countRows, which deletes rows only once the module's
            // count has reached lcq.
            SQLiteDatabase db = ((TraceDbHelper) dbHelper).getWritableDatabase();
            if (db == null) {
                LogUtil.logWarning(tag, "onUploadTraceFail get db null!");
                return;
            }
            countRows(db, moduleId);
        } catch (Exception e) {
            LogUtil.logError(tag, "onUploadTraceFail get db error! " + e.getMessage());
        }
    }

    @Override
    public void clearModule(@NonNull String moduleId) {
        // Delegates to the base class's checkUpload.
        super.checkUpload(moduleId);
    }

    /**
     * 表中数据达到上限时，先删除过期数据，仍超出上限再按_id删除最早的数据
     */
    private void countRows(SQLiteDatabase db, String moduleId) {
        ModuleConfigInfo config = ConfigManager.getInstance().getModuleConfig(moduleId);
        // Without a module config there is no lcq limit, so nothing is trimmed.
        if (config == null) {
            LogUtil.logError(tag, "may delete trace data error, config is null");
            return;
        }
        int curCount = count(moduleId);
        Cursor cursor = null;
        // Below the lcq limit nothing is deleted; the cursor has not been opened yet at this
        // point.
        if (curCount < config.getSettings().getLcq()) {
            return;
        }
        LogUtil.logDebug(tag, "delete expireData!!!");
        String tableName = ((TraceDbHelper) dbHelper).getTableName(moduleId);
        // 15 days is 1,296,000,000 ms, which fits in int range (max 2,147,483,647), so the int
        // product does not overflow before it is widened for the subtraction.
        long beginTime = System.currentTimeMillis() - 15 * 24 * 60 * 60 * 1000;
        LogUtil.logDebug(tag, "delete begin time = " + beginTime);
        try {
            // The ids are read with the same condition as the delete below, so the discard report
            // lists exactly the rows being removed.
            cursor = db.query(tableName, new String[]{"event_id"}, "event_time" + " <= ? ", new String[]{String.valueOf(beginTime)}, null, null, null);

            String[] eventIds = extractEventIds(cursor);

            int delCount = db.delete(tableName,
                    "event_time" + " <= ? ",
                    new String[]{String.valueOf(beginTime)});

            if (delCount > 0) {
                QualityManager.getInstance().onDiscard(moduleId, 0, eventIds);
                curCount -= delCount;
            }
            // The table can still be at or over lcq after the expiry delete, and then the oldest
            // rows by _id go too.
            if (curCount >= config.getSettings().getLcq()) {
                //再按_id优先级进行删除
                LogUtil.logInfoChunked(tag, "table " + moduleId + " is full! delete more!!!");
                // LIMIT = excess over lcq + min(10% of lcq, 100). With lcq=500 and curCount=520,
                // that is 20 + 50 = 70 rows removed, leaving 450; with lcq=2000 and curCount=2000,
                // it is 0 + 100.
                String mMoreDelete = "_id" + " in (select _id from " + tableName + " order by _id" +
                        " limit " +
                        (curCount - config.getSettings().getLcq() +
                                Math.min((int) (config.getSettings().getLcq() * 0.1f), 100)) + ")";
                // The first cursor is closed before the variable is reused; the finally block
                // closes only the second one.
                IoUtils.closeQuietly(cursor);

                cursor = db.query(tableName, new String[]{"event_id"}, mMoreDelete, null, null, null, null);

                eventIds = extractEventIds(cursor);
                delCount = db.delete(tableName, mMoreDelete, null);

                if (delCount > 0) {
                    QualityManager.getInstance().onDiscard(moduleId, 0, eventIds);
                    curCount -= delCount;
                    LogUtil.logDebug(tag, "delCount = " + delCount + ", curCount = " + curCount);
                }
            }

            // Writes the adjusted count into the base class's curCounts map; an exception skips
            // this update.
            curCounts.put(moduleId, curCount);
        } catch (Exception e) {
            LogUtil.logError(tag, "maybeDeleteExpireData error " + e.getMessage());
        } finally {
            IoUtils.closeQuietly(cursor);
        }
    }

    private String[] extractEventIds(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        int i = 0;
        // The array is sized to the row count, and empty ids are skipped, so unused slots stay
        // null at the end; for example, three rows with one empty id give [a, b, null].
        String[] eventids = new String[cursor.getCount()];

        // Both callers pass a freshly queried cursor, so the first moveToNext lands on the first
        // row.
        while (cursor.moveToNext()) {
            if (cursor.getColumnCount() > 0) {
                int column = cursor.getColumnIndex("event_id");
                String eventid = cursor.getString(column);
                if (!TextUtils.isEmpty(eventid)) {
                    eventids[i++] = eventid;
                }
            }
        }
        return eventids;
    }


    private int getNetworkType() {
        // Any value other than 1 or 0 maps to -1, which loadEntities treats as no network.
        switch (NetworkUtils.getNetworkType(TrackerConfigImpl.getInstance().getContext())) {
            case 1:
                return 1;
            case 0:
                return 0;
            case -1:
            default:
                return -1;
        }
    }

    /**
     * 判断是否需要上传
     */
    private void uploadIfNeeded(String moduleId) {
        ModuleConfigInfo config = ConfigManager.getInstance().getModuleConfig(moduleId);
        if (config == null) {
            LogUtil.logError(tag, "may upload trace data error, config is null");
            return;
        }
        // Pending rows = count minus getReguCount; the upload is triggered once that reaches pcq.
        // With pcq 50, count 80 and regu 40, 40 < 50, so nothing is uploaded.
        int count = count(moduleId);
        int reguCount = getReguCount(moduleId);
        if ((count - reguCount) < config.getSettings().getPcq()) {
            return;
        }
        LogUtil.logDebug(tag, "trigger upload data");
        // Hands the upload to TraceReporter with needUpload false.
        TraceReporter.getInstance().uploadTraceFromDb(moduleId, false);
    }

}
