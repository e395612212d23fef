/*
 * Stores entities of one type in one SQLite table per module id, through a DatabaseHelper that the
 * subclass creates. Two in-memory caches keyed by module id hold the total row count and the count
 * of rows with a positive delay time. init, insert, delete and deleteBatch update these caches
 * under a shared lock as rows change. Subclasses write, update and load the rows and receive
 * callbacks after inserts and deletes. A cached 0 is treated as unknown, so count and
 * countDelayedEntities re-query the table whenever the entry is missing or 0, and failed writes
 * are reported to QualityManager with numeric discard codes.
 */
package com.vivo.vcodeimpl.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.log.LogUtil;
import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfigInfo;
import com.vivo.vcodeimpl.dbbase.DbEntity;
import com.vivo.vcodeimpl.event.quality.QualityManager;
import com.vivo.vcodeimpl.log.SensitiveLogger;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class EntityDao<T extends DbEntity, P extends DatabaseHelper> {
    protected final String tag = TagUtil.getTag(getClass());
    /**
     * Built during field initialization, before the subclass's own fields are assigned, so
     * createHelper must not rely on subclass fields set in its constructor.
     */
    protected final P helper = createHelper();
    /**
     * Cached row count per module id; a missing or 0 entry makes count() query the table again.
     */
    protected final Map<String, Integer> counts = Collections.synchronizedMap(new ConcurrentHashMap<String, Integer>());
    /**
     * Cached count of rows with a delay time above 0, per module id, handled the same way by
     * countDelayedEntities.
     */
    protected final Map<String, Integer> delayedCounts = Collections.synchronizedMap(new ConcurrentHashMap<String, Integer>());
    /**
     * Held around the table checks and cache updates in init, insert, delete and deleteBatch, so
     * the count read and the write that follows it happen under one holder.
     */
    protected final Object lock = new Object();

    protected EntityDao() {
    }

    /**
     * Prepares the module's table. If the table is missing, it is created and both caches are
     * seeded with 0; if present, both counts are loaded from it. onInitComplete runs only after
     * that succeeds, and any exception, including one from that hook, is logged and swallowed.
     */
    public void init(final String moduleId) {
        LogUtil.logDebug(tag, "init db " + moduleId);
        String tableName = helper.getTableName(moduleId);
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            if (db == null) {
                LogUtil.logError(tag, "open db error!!! return.");
                return;
            }
            synchronized (lock) {
                if (!helper.isTableExist(db, tableName)) {
                    helper.createTable(db, tableName);
                    counts.put(moduleId, 0);
                    delayedCounts.put(moduleId, 0);
                } else {
                    int count = queryRowCount(db, moduleId);
                    counts.put(moduleId, count);
                    int delayedCount = queryDelayedRowCount(db, moduleId);
                    delayedCounts.put(moduleId, delayedCount);
                }
            }
            onInitComplete();
        } catch (final Exception ex) {
            LogUtil.logErrorWithThrowable(tag, "init table error " + moduleId, ex);
        }
    }

    protected void onInitComplete() throws Exception {
    }

    /**
     * Validates the entity, makes sure its table exists, then writes it through insertRow. A
     * positive id counts as success: the id is set on the entity and the cached count rises by
     * one. A null database is reported as discard code 15 and any exception as code 3.
     */
    public void insert(@NonNull T entity) {
        SensitiveLogger.logInfo(tag, "insert " + entity.getType() + ", " + entity.getModuleId() +", " + entity.getEventId());
        entity.validate();
        try {
            String tableName = helper.getTableName(entity.getModuleId());
            SQLiteDatabase db = helper.getWritableDatabase();
            if (db == null) {
                LogUtil.logError(tag, "insert get db error!!" + entity.getEventId());
                QualityManager.getInstance().onDiscard(entity.getModuleId(), 15, entity.getEventId());
                return;
            }
            int curCount;
            synchronized (lock) {
                curCount = count(entity.getModuleId());
                // sqlite_master is checked only when the cached count is 0, so a table dropped
                // while the cache is positive is not recreated here.
                if (curCount == 0 && !helper.isTableExist(db, tableName)) {
                    helper.createTable(db, tableName);
                    counts.put(entity.getModuleId(), 0);
                    delayedCounts.put(entity.getModuleId(), 0);
                }
                // 写入到数据库中
                int id = insertRow(db, tableName, entity);
                if (id > 0) {
                    // curCount was read before the insert, so 4 cached rows become 5.
                    curCount++;
                    entity.setId(id);
                    counts.put(entity.getModuleId(), curCount);
                    if (entity.getDelayTime() > 0) {
                        Integer cached = delayedCounts.get(entity.getModuleId());
                        // A missing or 0 delayed cache is re-read from the table, which already
                        // holds the new row; otherwise it is incremented, so 2 becomes 3.
                        int count = (cached == null || cached == 0) ? countDelayedEntities(entity.getModuleId()) : cached + 1;
                        delayedCounts.put(entity.getModuleId(), count);
                    }
                }
                SensitiveLogger.logInfo(tag, "insert id= " + id + ", insert " + (id > 0) + ", " + entity.getModuleId() + " curCount= " + curCount);
                // Also called when insertRow returned a non-positive id, and it runs while the
                // lock is still held.
                onInserted(db, entity, id);
            }
        } catch (final Exception exp) {
            LogUtil.logError(tag, exp.getMessage());
            QualityManager.getInstance().onDiscard(entity.getModuleId(), 3, entity.getEventId());
        }
    }

    // 这里实现了插入数据到数据库中
    protected abstract int insertRow(@NonNull SQLiteDatabase db, @NonNull String tableName, @NonNull T entity) throws Exception;

    protected abstract void onInserted(@NonNull SQLiteDatabase db, @NonNull T entity, int rowId) throws Exception;

    /**
     * Rewrites the entity's row through updateRow and returns early when the cached count is 0. It
     * runs outside the lock and leaves both caches unchanged.
     */
    public void update(@NonNull T entity) {
        LogUtil.logDebug(tag, "update " + entity.getType() + ", moduleId = " + entity.getModuleId());
        entity.validate();
        String tableName = helper.getTableName(entity.getModuleId());
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            if (db == null) {
                LogUtil.logWarning(tag, "delete entity error, get db null");
                return;
            }
            int curCount = count(entity.getModuleId());
            if (curCount == 0) {
                LogUtil.logInfoChunked(tag, "table not exist or empty");
                return;
            }
            // 从数据库中更新实体对应记录
            int count = updateRow(db, tableName, entity);
            if (count > 0) {
                LogUtil.logDebug(tag, "update success ! count = " + count);
            } else {
                LogUtil.logInfoChunked(tag, "update fail !");
            }

            LogUtil.logDebug(tag, "update id = " + entity.getId() + ", update " + (count > 0) + ", " + entity.getModuleId() + " curCount= " + curCount);
        } catch (final Exception exp) {
            LogUtil.logErrorWithThrowable(tag, "Could not delete data in table " + tableName + " , id = " + entity.getId(), exp);
        }
    }

    protected abstract int updateRow(@NonNull SQLiteDatabase db, @NonNull String tableName, @NonNull T entity) throws Exception;

    /**
     * Deletes the entity's row by _id and returns how many rows went. It returns -1 when the
     * database is null, the cached count is 0, or an error occurs, and reports the error case as
     * discard code 16.
     */
    public int delete(@NonNull T entity) {
        LogUtil.logDebug(tag, "delete " + entity.getType() + ", " + entity.getModuleId());
        entity.validate();
        String tableName = helper.getTableName(entity.getModuleId());
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            if (db == null) {
                LogUtil.logWarning(tag, "delete entity error, get db null");
                return -1;
            }
            synchronized (lock) {
                int curCount = count(entity.getModuleId());
                if (curCount == 0) {
                    LogUtil.logInfoChunked(tag, "table not exist or empty");
                    return -1;
                }

                // 从数据库中删除实体对应记录
                int count = db.delete(tableName, "_id =? ", new String[]{String.valueOf(entity.getId())});
                if (count > 0) {
                    // Deleting one row from a module with 5 cached rows leaves 4.
                    curCount -= count;
                    counts.put(entity.getModuleId(), curCount);
                    if (entity.getDelayTime() > 0) {
                        Integer cached = delayedCounts.get(entity.getModuleId());
                        // Same rule as insert: a missing or 0 cache is re-read from the table,
                        // which no longer holds the row; otherwise it drops by one.
                        int delayedCount = (cached == null || cached == 0) ? countDelayedEntities(entity.getModuleId()) : cached - 1;
                        delayedCounts.put(entity.getModuleId(), delayedCount);
                    }
                } else {
                    // When no row matched, the row is flagged deleted=1 so clearDeletedRecords can
                    // remove it later, and discard code 16 is reported.
                    markDeleted(db, tableName, entity);
                    QualityManager.getInstance().onDiscard(entity.getModuleId(), 16);
                }

                LogUtil.logDebug(tag, "delete id= " + count + ", del " + (count > 0) + ", " + entity.getModuleId() + " curCount= " + curCount);
                // Called with 0 as well when nothing was deleted.
                onRowsDeleted(count);
                return count;
            }
        } catch (final Exception exp) {
            LogUtil.logErrorWithThrowable(tag, "Could not delete data in table " + tableName + " , id = " + entity.getId(), exp);
            QualityManager.getInstance().onDiscard(entity.getModuleId(), 16);
            return -1;
        }
    }

    /**
     * mark the entity as deleted in db.
     * @param db db
     * @param tableName table
     * @param entity entity
     */
    protected void markDeleted(@NonNull SQLiteDatabase db, @NonNull String tableName,
                               @NonNull T entity) {
        // Build ContentValues to update SQL DB.
        ContentValues values = new ContentValues(1);
        values.put("deleted", 1);
        // Select based on the row ID.
        int count = db.update(tableName, values, "_id =?", new String[]{String.valueOf(entity.getId())});
        // A non-positive count means no row has this _id, so nothing was flagged.
        if (count <= 0) {
            LogUtil.logWarning(tag, "markDeletedFlag fail " + entity.getEventId());
        }
    }

    /**
     * Removes every row flagged deleted=1 and lowers the cached count by the number removed; with
     * 10 cached rows and 3 flagged, the cache becomes 7.
     */
    protected void clearDeletedRecords(@NonNull SQLiteDatabase db, @NonNull String tableName, final String moduleId) {
        int curCount = count(moduleId);
        int count = db.delete(tableName, "deleted =?", new String[]{String.valueOf(1)});
        LogUtil.logDebug(tag, "clearDeletedRecords " + count);
        if (count > 0) {
            counts.put(moduleId, curCount - count);
        }
    }

    /**
     * Deletes the listed entities in one statement and returns the number removed, or -1 for a
     * null database, a cached count of 0, or an error. Entities that are null or have id 0 are
     * skipped and add no placeholder.
     */
    public int deleteBatch(final @NonNull String moduleId, @NonNull final List<T> entities) {
        String tableName = helper.getTableName(moduleId);
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            if (db == null) {
                LogUtil.logWarning(tag, "delete entity error, get db null");
                return -1;
            }
            int delayedCount;
            synchronized (lock) {
                int curCount = count(moduleId);
                // Read before the delete so that, once the batch is fully removed, the cache can
                // be lowered by the batch's delayed rows.
                int cachedDelayedCount = countDelayedEntities(moduleId);
                if (curCount == 0) {
                    LogUtil.logWarning(tag, "table not exist or empty");
                    return -1;
                }

                // 找出所有 id 列表
                int idCount = 0;
                delayedCount = 0;
                // Sized for the whole list, but only the first idCount slots are filled, and
                // Arrays.copyOf passes just those, so skipped entities add no null arguments.
                String[] ids = new String[entities.size()];
                for (final T entity : entities) {
                    if (entity == null || entity.getId() == 0) {
                        continue;
                    }
                    ids[idCount++] = String.valueOf(entity.getId());
                    if (entity.getDelayTime() > 0) {
                        delayedCount += 1;
                    }
                }
                // One placeholder per filled slot. For 3 slots, "(?,?," loses its trailing comma
                // and becomes "(?,?,?)".
                StringBuilder builder = new StringBuilder();
                builder.append("(");
                for (int j = 0; j < idCount; j++) {
                    builder.append("?,");
                }
                builder.delete(builder.length() - 1, builder.length());
                // 从数据库中删除实体对应记录,批量删除
                int count = db.delete(tableName, "_id in " + builder.append(")").toString(), Arrays.copyOf(ids, idCount));
                if (count > 0) {
                    // A partial delete does not show which rows remained. The delayed count is
                    // reloaded from the table if the batch had delayed rows, and the whole list is
                    // flagged deleted; flags for rows already gone match nothing.
                    if (idCount != count) {
                        LogUtil.logWarning(tag, "some records can not be deleted!");
                        if (delayedCount > 0) {
                            cachedDelayedCount = queryDelayedRowCount(db, moduleId);
                            delayedCounts.put(moduleId, cachedDelayedCount);
                        }
                        markDeletedEntities(db, tableName, moduleId, entities);
                        QualityManager.getInstance().onDiscard(moduleId, 16);
                    } else {
                        if (delayedCount > 0) {
                            // Every row went: with 3 cached delayed rows and 2 delayed rows in the
                            // batch, the cache becomes 1.
                            delayedCounts.put(moduleId, cachedDelayedCount - delayedCount);
                        }
                    }
                    // Only rows actually removed are subtracted, so 10 cached rows with 4
                    // requested and 3 deleted gives 7.
                    curCount -= count;
                    counts.put(moduleId, curCount);
                } else {
                    // Nothing was removed, so every listed entity is flagged and discard code 16
                    // is reported.
                    markDeletedEntities(db, tableName, moduleId, entities);
                    QualityManager.getInstance().onDiscard(moduleId, 16);
                }

                LogUtil.logDebug(tag, "deleteBatch count= " + count + ", delete " + (count > 0) + ", " + moduleId + " curCount= " + curCount);
                // Receives the removed count even when it is 0.
                onTableRowsDeleted(moduleId, count);
                return count;
            }
        } catch (final Exception exp) {
            LogUtil.logErrorWithThrowable(tag, "Could not delete entities in table " + tableName + " , list size = " + entities.size(), exp);
            QualityManager.getInstance().onDiscard(moduleId, 16);
            return -1;
        }
    }

    // 批量删除失败后进行标记
    private void markDeletedEntities(final @NonNull SQLiteDatabase db, final @NonNull String tableName, final String moduleId,
                                     @NonNull final List<T> entities) {
        // First purges rows flagged by earlier failures, which also lowers the cached count, and
        // then flags each entity of the current list.
        clearDeletedRecords(db, tableName, moduleId);
        for (T entity : entities) {
            markDeleted(db, tableName, entity);
        }
    }

    /**
     * Called after a batch delete with the module id and the number of deleted rows.
     */
    protected abstract void onTableRowsDeleted(@NonNull String moduleId, int count) throws Exception;

    // Reports whether the stored count of the module has reached its upload count.
    protected void clearModule(@NonNull final String moduleId) {
        // Returns early when offline, when the module has no config, or when the cached count is
        // 0. Otherwise onUploadThreshold gets true when the count is at least the configured pcq
        // value, so 20 rows against a pcq of 20 gives true.
        if (!NetworkUtils.isNetworkAvailable(TrackerConfigImpl.getInstance().getContext())) {
            return;
        }
        ModuleConfigInfo moduleConfigInfo = ConfigManager.getInstance().getModuleConfig(moduleId);
        if (moduleConfigInfo == null) {
            LogUtil.logError(tag, "onDeleteBatchComplete upload single data error, config is null");
            return;
        }

        final int curCount = count(moduleId);
        if (curCount == 0) {
            LogUtil.logInfoChunked(tag, "uploadCount is not enough or curCount is empty");
            return;
        }

        onUploadThreshold(moduleId, curCount >= moduleConfigInfo.getSettings().getPcq());
    }

    protected abstract void onRowsDeleted(int count) throws Exception;

    /**
     * Loads the module's entities through loadEntities. Returns null when the database is null,
     * the cached count is 0, or an error occurs; otherwise returns whatever loadEntities produced.
     */
    public List<T> query(@NonNull final String moduleId) {
        LogUtil.logDebug(tag, "query entities " + moduleId);
        List<T> entities = null;
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            if (db == null) {
                LogUtil.logInfoChunked(tag, "Get db error");
                return null;
            }
            int curCount = count(moduleId);
            if (curCount == 0) {
                LogUtil.logInfoChunked(tag, "table not exist or empty");
                return null;
            }

            String tableName = helper.getTableName(moduleId);
            // 从数据库中获取实体列表
            entities = loadEntities(db, tableName, moduleId);

            LogUtil.logDebug(tag, "query result.size = " + (entities == null ? 0 : entities.size())
                    + ", " + moduleId + " curCount= " + count(moduleId));
        } catch (final Exception ex) {
            LogUtil.logError(tag, "query error " + ex.getMessage());
        }

        return entities;
    }

    protected abstract List<T> loadEntities(@NonNull SQLiteDatabase db, @NonNull String tableName, @NonNull String moduleId) throws Exception;

    /**
     * Returns the cached row count and re-queries the table when the entry is missing or 0, so an
     * empty module costs one COUNT query on every call. A missing table or a null database yields
     * 0.
     */
    public int count(String moduleId) {
        Integer count = counts.get(moduleId);
        if (count == null || count == 0) {
            count = queryRowCount(helper.getWritableDatabase(), moduleId);
            counts.put(moduleId, count);
        }
        return counts.get(moduleId);
    }

    private int queryRowCount(SQLiteDatabase db, String moduleId) {
        if (db == null) {
            return 0;
        }
        String tableName = helper.getTableName(moduleId);
        return helper.countRows(db, tableName);
    }

    /**
     * Same caching rule as count, applied to rows whose delay time is above 0.
     */
    public int countDelayedEntities(String moduleId) {
        Integer count = delayedCounts.get(moduleId);
        if (count == null || count == 0) {
            count = queryDelayedRowCount(helper.getWritableDatabase(), moduleId);
            delayedCounts.put(moduleId, count);
        }
        return delayedCounts.get(moduleId);
    }

    /**
     * Returns 0 for a null database; otherwise it counts the module table's delayed rows directly,
     * without touching the cache.
     */
    public int queryDelayedRowCount(SQLiteDatabase db, String moduleId) {
        if (db == null) {
            return 0;
        }
        String tableName = helper.getTableName(moduleId);
        return helper.countDelayedRows(db, tableName);
    }

    protected abstract void onUploadThreshold(String moduleId, boolean reached);

    protected abstract P createHelper();
}
