/*
 * Keeps one table per module in an encrypted SQLite database and caches, per module, the total row
 * count and the count of rows whose delay_time is above zero. init creates or measures a module's
 * table; insert, delete and deleteBatch change rows under the shared lock and adjust both caches;
 * count and getReguCount refill a cache from the database whenever it holds null or zero. A row
 * that cannot be deleted gets a flag in its deleted column, and clearDeletedRecords removes
 * flagged rows later. Subclasses supply the helper, the row mapping and the callbacks fired after
 * inserts, deletes and upload checks.
 */
package com.vivo.vcodeimpl.db.store;

import android.content.ContentValues;
import android.content.Context;

import androidx.annotation.NonNull;

import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.log.LogUtil;
import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfigInfo;
import com.vivo.vcodeimpl.dbbase.DbEntity;
import com.vivo.vcodeimpl.sqlcipher.SqlCipherUtils;
import com.vivo.vcodeimpl.event.quality.QualityManager;
import com.vivo.vcodeimpl.log.SensitiveLogger;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 描述：所有子类的公共操作类
 */

public abstract class AbstractDbStore<T extends DbEntity, P extends DbHelper> {
    protected final String tag = TagUtil.getTag(getClass());

    /**
     * getHelper is called while this base class is still being constructed, before any subclass
     * field initializers have run, so an implementation must not rely on subclass fields.
     */
    protected final P dbHelper = getHelper();
    // 多模块缓存，线程安全
    protected final Map<String, Integer> curCounts =
            Collections.synchronizedMap(new ConcurrentHashMap<>());
    /**
     * Per-module cache of rows with delay_time above zero, matching DbHelper.getTableReguCount.
     * Both maps are backed by ConcurrentHashMap, so a null module id or a null count throws.
     */
    protected final Map<String, Integer> reguCounts =
            Collections.synchronizedMap(new ConcurrentHashMap<>());

    /**
     * Guards table creation and the read-modify-write of both count caches in init, insert, delete
     * and deleteBatch; query, update and checkUpload do not take it.
     */
    protected final Object lock = new Object();

    protected AbstractDbStore() {
    }

    protected abstract P getHelper();

    /**
     * Reads the module's rows into entities; query calls it only after count reports a non-zero
     * total.
     */
    protected abstract List<T> loadEntities(
            @NonNull SQLiteDatabase db, @NonNull String tableName,
            @NonNull String moduleId) throws Exception;

    /**
     * Called by delete with the number of rows removed, which is 0 when the row was only flagged.
     */
    protected abstract void onRowsDeleted(int count) throws Exception;

    /**
     * Called by deleteBatch with the rows actually removed, including 0.
     */
    protected abstract void onEntitiesDeleted(@NonNull String moduleId, int count) throws Exception;

    /**
     * Must return the new row id; insert treats only a value above zero as success.
     */
    protected abstract int insertRow(
            @NonNull SQLiteDatabase db,
            @NonNull String tableName,
            @NonNull T entity) throws Exception;

    /**
     * Returns the number of rows changed; update only logs this.
     */
    protected abstract int updateRow(
            @NonNull SQLiteDatabase db,
            @NonNull String tableName,
            @NonNull T entity) throws Exception;

    /**
     * Receives checkUpload's result: true when the cached row count has reached the module's pcq
     * setting.
     */
    protected abstract void onUploadDecision(String moduleId, boolean enoughForUpload);

    /**
     * Called inside the lock after every insert attempt, including failed ones whose id is zero or
     * negative.
     */
    protected abstract void onRowInserted(@NonNull SQLiteDatabase db, @NonNull T entity, int id) throws
            Exception;

    /**
     * Primes both caches for a module: a newly created table starts both counts at 0, while an
     * existing one is counted from the database. Errors are logged, not thrown, so after a failed
     * init count() falls back to querying later.
     */
    public void init(final String moduleId) {
        LogUtil.logDebug(tag, "init db " + moduleId);
        // Called before this method's first getWritableDatabase call.
        SqlCipherUtils.init(TrackerConfigImpl.getInstance().getContext());
        String tableName = dbHelper.getTableName(moduleId);
        try {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            if (database == null) {
                LogUtil.logError(tag, "open db error!!! return.");
                return;
            }
            synchronized (lock) {
                if (!dbHelper.isTableExist(database, tableName)) {
                    dbHelper.createTable(database, tableName);
                    curCounts.put(moduleId, 0);
                    reguCounts.put(moduleId,0);
                } else {
                    int curCount = countRows(database, moduleId);
                    curCounts.put(moduleId, curCount);
                    int reguCount = countReguEntities(database,moduleId);
                    reguCounts.put(moduleId, reguCount);
                }
            }
            // afterInit runs outside the lock, once the counts are primed.
            afterInit();
        } catch (Exception exception) {
            LogUtil.logErrorWithThrowable(tag, "init table error " + moduleId, exception);
        }
    }

    /**
     * Returns 0 for a null database; DbHelper.getTableCount also returns 0 on a query error, so 0
     * can mean empty, missing or failed.
     */
    private int countRows(SQLiteDatabase database, String moduleId) {
        if (database == null) {
            return 0;
        }
        String tableName = dbHelper.getTableName(moduleId);
        return dbHelper.getTableCount(database, tableName);
    }

    public int countReguEntities(SQLiteDatabase database, String moduleId){
        if (database == null) {
            return 0;
        }
        String tableName = dbHelper.getTableName(moduleId);
        return dbHelper.getTableReguCount(database, tableName);
    }

    protected void afterInit() throws Exception {
    }

    /**
     * Removes rows flagged with deleted = 1 and lowers the cached total by that number. The cached
     * value is read before the delete, e.g. a cache of 10 with 2 flagged rows becomes 8.
     */
    protected void clearDeletedRecords(
            @NonNull SQLiteDatabase db,
            @NonNull String tableName,
            String moduleId) {
        int curCount = count(moduleId);
        int deleted = db.delete(tableName, "deleted =?", new
                String[]{String.valueOf(1)});
        LogUtil.logDebug(tag, "clearDeletedRecords " + deleted);
        if (deleted > 0) {
            curCounts.put(moduleId, curCount - deleted);
        }
    }

    /**
     * Returns null when the database is unavailable, the module has no rows, or loading throws;
     * otherwise it returns the subclass's list.
     */
    public List<T> query(@NonNull String moduleId) {
        LogUtil.logDebug(tag, "query entities " + moduleId);

        List<T> entities = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.logInfoChunked(tag, "Get db error");
                return null;
            }

            // count() rechecks the database when the cache holds zero, so a stale zero does not
            // hide rows.
            if (count(moduleId) == 0) {
                LogUtil.logInfoChunked(tag, "table not exist or empty");
                return null;
            }

            String tableName = dbHelper.getTableName(moduleId);
            entities = loadEntities(db, tableName, moduleId);
            LogUtil.logDebug(tag, "query result.size = " + (entities == null ?
                    0 : entities.size()) + ", "
                    + moduleId + " curCount= " + count(moduleId));
        } catch (Exception exception) {
            LogUtil.logError(tag, "query error " + exception.getMessage());
        }
        return entities;
    }

    public void insert(@NonNull T entity) {
        SensitiveLogger.logInfo(tag, "insert " + entity.getType() +
                ", " + entity.getModuleId() + ", " + entity.getEventId());
        entity.validate();

        String tableName = null;

        try {
            tableName = dbHelper.getTableName(entity.getModuleId());
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.logError(tag, "insert get db error!!" + entity.getEventId());
                // The lost event is reported to QualityManager before returning.
                QualityManager.getInstance().onDiscard(entity.getModuleId(), 15,
                        entity.getEventId());

                return;
            }
            synchronized (lock) {
                int curCount = count(entity.getModuleId());

                // Only a zero count triggers the sqlite_master check, so a populated module skips
                // that query on each insert; a missing table is created and both counts are reset.
                if (curCount == 0 && !dbHelper.isTableExist(db, tableName)) {
                    dbHelper.createTable(db, tableName);
                    curCounts.put(entity.getModuleId(), 0);
                    reguCounts.put(entity.getModuleId(), 0);
                }
                int id = insertRow(db, tableName, entity);

                // The cached total rises by one only when the returned row id is positive.
                if (id > 0) {
                    entity.setId(id);
                    curCount++;
                    curCounts.put(entity.getModuleId(), curCount);
                    if (entity.getDelayTime() > 0) {
                        Integer cachedRegu = reguCounts.get(entity.getModuleId());
                        // A null or zero cache is treated as unknown and recounted from the
                        // database, which already includes the new row; otherwise it is
                        // incremented, e.g. 3 becomes 4.
                        int reguCount = (cachedRegu == null || cachedRegu == 0)
                                ? countReguEntities(db, entity.getModuleId()) : cachedRegu + 1;
                        reguCounts.put(entity.getModuleId(), reguCount);
                    }

                }
                SensitiveLogger.logInfo(tag, "insert id= " + id + ", insert " + (id > 0) + ", " +
                        entity.getModuleId() + " curCount= " + curCount);
                onRowInserted(db, entity, id);
            }

        } catch (Exception exception) {
            LogUtil.logError(tag, exception.getMessage());
            // Any exception, including one from insertRow or onRowInserted, reports the event as
            // discarded.
            QualityManager.getInstance().onDiscard(entity.getModuleId(), 3,
                    entity.getEventId());

        }
    }

    /**
     * Changes a row through updateRow without the lock and without touching either cache; it
     * returns early when the database is null or the module has no rows.
     */
    public void update(@NonNull T entity) {
        LogUtil.logDebug(tag, "update " + entity.getType() + ", moduleId = " + entity.getModuleId());
        entity.validate();

        String tableName = dbHelper.getTableName(entity.getModuleId());

        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.logWarning(tag, "delete entity error, get db null");
                return;
            }

            int curCount = count(entity.getModuleId());

            if (curCount == 0) {
                LogUtil.logInfoChunked(tag, "table not exist or empty");
                return;
            }
            int updated = updateRow(db, tableName, entity);

            if (updated > 0) {
                LogUtil.logDebug(tag, "update success ! count = " + updated);
            } else {
                LogUtil.logInfoChunked(tag, "update fail !");
            }
            LogUtil.logDebug(tag, "update id = " + entity.getId() + ", update " + (updated > 0)
                    + ", " + entity.getModuleId() + " curCount= " + curCount);

        } catch (Exception exception) {
            LogUtil.logErrorWithThrowable(tag, "Could not delete data in table "
                    + tableName + " , id = " + entity.getId(), exception);
        }
    }

    /**
     * 删除失败时将记录标记为待删除
     *
     * @param db
     * @param tableName
     * @param entity
     */
    protected void markDeleted(@NonNull SQLiteDatabase db, @NonNull String tableName, @NonNull T entity) {
        // Writes 1 into the deleted column of the row whose _id equals the entity id, so that a
        // later clearDeletedRecords call removes it.
        ContentValues values = new ContentValues(1);
        values.put("deleted", 1);
        db.update(tableName, values, "_id =?", new String[]{String.valueOf(entity.getId())});
    }

    /**
     * Returns silently when there is no network, no module config, or no rows.
     */
    protected void checkUpload(@NonNull String moduleId) {
        // step1: 先判断网络是否可用
        Context context = TrackerConfigImpl.getInstance().getContext();
        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(context);
        if (!isNetworkAvailable) {
            return;
        }

        // step2: 检验上报数是否达到上限
        ModuleConfigInfo moduleConfigInfo = ConfigManager.getInstance().getModuleConfig(moduleId);
        if (moduleConfigInfo == null) {
            LogUtil.logError(tag, "onDeleteBatchComplete upload single data error, " +
                    "config is null");
            return;
        }
        int curCount = count(moduleId);
        if (curCount == 0) {
            LogUtil.logInfoChunked(tag, "uploadCount is not enough or curCount is empty");
            return;
        }
        // The comparison uses the cached count, e.g. pcq 50 with 60 rows passes true, and with 30
        // rows passes false.
        onUploadDecision(moduleId, curCount >= moduleConfigInfo.getSettings().getPcq());
    }

    /**
     * Returns the cached row count and refills it from the database when it is absent or zero, so
     * a module that is really empty is queried on every call. A null database yields 0 through
     * countRows.
     */
    public int count(String moduleId) {
        Integer count = curCounts.get(moduleId);
        if (count == null || count == 0) {
            Integer curCount = countRows(dbHelper.getWritableDatabase(),
                    moduleId);
            curCounts.put(moduleId, curCount);
        }
        return curCounts.get(moduleId);
    }

    /**
     * Same refill rule as count, applied to rows with delay_time above zero.
     */
    public int getReguCount(String moduleId){
        Integer count = reguCounts.get(moduleId);
        if (count == null || count == 0) {
            Integer reguCount = countReguEntities(dbHelper.getWritableDatabase(),moduleId);
            reguCounts.put(moduleId, reguCount);
        }
        return reguCounts.get(moduleId);
    }

    /**
     * Removes one row by _id under the lock and returns the number removed, or -1 when the
     * database is unavailable, the module is empty, or an exception occurs.
     */
    public int delete(@NonNull T entity) {
        LogUtil.logDebug(tag, "delete " + entity.getType() + ", " + entity.getModuleId());
        entity.validate();

        String tableName = dbHelper.getTableName(entity.getModuleId());
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.logWarning(tag, "delete entity error, get db null");
                return -1;
            }
            int count;
            synchronized (lock) {
                int curCount = count(entity.getModuleId());
                if (curCount == 0) {
                    LogUtil.logInfoChunked(tag, "table not exist or empty");
                    return -1;
                }
                count = db.delete(tableName, "_id =? ",
                        new String[]{String.valueOf(entity.getId())});

                // On success both caches drop; the delayed cache is recounted if it held null or
                // zero, and decremented otherwise.
                if (count > 0) {
                    curCount -= count;
                    curCounts.put(entity.getModuleId(), curCount);
                    if (entity.getDelayTime() > 0) {
                        Integer cachedRegu = reguCounts.get(entity.getModuleId());
                        int reguCount = (cachedRegu == null || cachedRegu == 0)
                                ? countReguEntities(db, entity.getModuleId()) : cachedRegu - 1;
                        reguCounts.put(entity.getModuleId(), reguCount);
                    }
                } else {
                    // When no row matched, the row is flagged so a later clearDeletedRecords sweep
                    // removes it, and the discard is reported.
                    markDeleted(db, tableName, entity);
                    QualityManager.getInstance().onDiscard(entity.getModuleId(),
                            16);
                }

                LogUtil.logDebug(tag, "delete id= " + count + ", del " + (count > 0) + ", "
                        + entity.getModuleId() + " curCount= " + curCount);
                onRowsDeleted(count);
                return count;
            }
        } catch (Exception exception) {
            LogUtil.logErrorWithThrowable(tag, "Could not delete data in table "
                    + tableName + " , id = " + entity.getId(), exception);
            QualityManager.getInstance().onDiscard(entity.getModuleId(),
                    16);
            return -1;
        }
    }

    /**
     * Deletes several rows with one DELETE ... IN statement and returns the rows removed, or -1 on
     * a null database, an empty module or an exception.
     */
    public int deleteBatch(@NonNull String moduleId, @NonNull List<T> dbEntities) {
        String tableName = dbHelper.getTableName(moduleId);
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.logWarning(tag, "delete entity error, get db null");
                return -1;
            }

            synchronized (lock) {
                int curCount = count(moduleId);
                // Read before the delete, so a full success can subtract the delayed entries
                // without another query.
                int reguCount = getReguCount(moduleId);
                if (curCount == 0) {
                    LogUtil.logWarning(tag, "table not exist or empty");
                    return -1;
                }

                String[] args = new String[dbEntities.size()];

                int idCount = 0;
                int delayedCount = 0;
                for (DbEntity dbEntity : dbEntities) {
                    // Null entries and entries with id 0 are skipped, so idCount can be lower than
                    // the list size, e.g. five entities with one null and one id 0 give idCount 3.
                    if (dbEntity == null || dbEntity.getId() == 0) {
                        continue;
                    }
                    args[idCount++] = String.valueOf(dbEntity.getId());
                    // delayedCount counts the delayed entries, so reguCounts can be reduced without
                    // a query on full success.
                    if (dbEntity.getDelayTime() > 0){
                        delayedCount++;
                    }
                }

                // Trims the unused tail so the placeholder count matches the bound arguments.
                args = Arrays.copyOf(args, idCount);

                StringBuilder whereClause = new StringBuilder("(");

                for (String arg : args) {
                    whereClause.append("?,");
                }

                // Drops the trailing comma, turning (?,?,?, into (?,?,? before the closing
                // parenthesis.
                whereClause.delete(whereClause.length() - 1, whereClause.length());
                whereClause.append(")");

                int count = db.delete(tableName, "_id in " + whereClause.toString(), args);

                if (count > 0) {
                    // Compared against the ids sent, so skipped entries don't count as failed.
                    if (idCount != count) {
                        LogUtil.logWarning(tag, "some records can not be deleted!");
                        if (delayedCount > 0){
                            // It is not known which delayed rows survived, so the delayed cache is
                            // recounted from the database.
                            int reguCountDB = countReguEntities(db, moduleId);
                            reguCounts.put(moduleId, reguCountDB);
                        }
                        recoverFailedDelete(db, tableName, moduleId, dbEntities);
                        // recoverFailedDelete has already rewritten curCounts through
                        // clearDeletedRecords, so the local count is reloaded before this delete
                        // is subtracted, e.g. a cache of 10, 3 of 4 ids removed and 2 earlier
                        // flagged rows swept gives 8, then 5.
                        curCount = curCounts.get(moduleId);

                        QualityManager.getInstance().onDiscard(moduleId,
                                16);
                    }else {
                        if (delayedCount > 0) {
                            // Every id was removed, so the delayed cache drops by exactly the
                            // delayed entries sent.
                            reguCounts.put(moduleId, reguCount - delayedCount);
                        }
                    }
                    curCount -= count;
                    curCounts.put(moduleId, curCount);
                } else {
                    // Nothing was removed: earlier flagged rows are swept and every entity is
                    // flagged for a later sweep; only that sweep changes the total cache.
                    recoverFailedDelete(db, tableName, moduleId, dbEntities);
                    QualityManager.getInstance().onDiscard(moduleId,
                            16);
                }

                LogUtil.logDebug(tag, "deleteBatch count= " + count + ", delete " + (count > 0) +
                        ", " + moduleId + " curCount= " + curCount);
                // Invoked with the removed count, 0 included.
                onEntitiesDeleted(moduleId, count);
                return count;
            }
        } catch (Exception exception) {
            LogUtil.logErrorWithThrowable(tag, "Could not delete entities in table "
                    + tableName + " , list size = " + dbEntities.size(), exception);
            QualityManager.getInstance().onDiscard(moduleId,
                    16);
            return -1;
        }
    }

    /**
     * 批量删除未全部成功时，先清除已标记删除的记录，
     * 再将所有数据重新标记为待删除状态
     *
     * @param db
     * @param tableName
     * @param moduleId
     * @param dbEntities
     */
    private void recoverFailedDelete(@NonNull SQLiteDatabase db, @NonNull String
            tableName, String moduleId, @NonNull List<T> dbEntities) {
        // Sweeping first makes the cached total reflect rows flagged earlier; marking then covers
        // every entity, and an UPDATE on an id that is already gone changes no row.
        clearDeletedRecords(db, tableName, moduleId);
        for (T dbEntity : dbEntities) {
            markDeleted(db, tableName, dbEntity);
        }
    }
}
