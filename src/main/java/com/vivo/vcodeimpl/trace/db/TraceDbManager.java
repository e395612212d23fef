/*
 * Gives trace storage one entry point that picks its backing DAO at init and forwards every other
 * call to it. init must run first: it chooses TraceEventStore when isSqlCipherAvailable() is true
 * and TraceEventDao otherwise, then initializes that delegate with the module name. Until init
 * runs, delegate is null and each forwarding method throws NullPointerException.
 */
package com.vivo.vcodeimpl.trace.db;

import androidx.annotation.NonNull;

import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.log.LogUtil;
import com.vivo.vcodeimpl.dbbase.DbDao;
import com.vivo.vcodeimpl.dbbase.SqlCipherSupport;
import com.vivo.vcodeimpl.trace.db2.TraceEventStore;
import com.vivo.vcodeimpl.trace.db.event.TraceEventDao;

import java.util.List;

public class TraceDbManager extends SqlCipherSupport implements DbDao<TraceDbEntity> {

    private static final String TAG = TagUtil.getTag(TraceDbManager.class);
    /**
     * Assigned only in init; calling init again can switch to the other backend.
     */
    private DbDao<TraceDbEntity> delegate;

    private TraceDbManager() {
    }

    public static TraceDbManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public int delete(@NonNull TraceDbEntity entity) {
        return delegate.delete(entity);
    }

    @Override
    public int deleteBatch(@NonNull String table, @NonNull List entities) {
        return delegate.deleteBatch(table, entities);
    }

    @Override
    public void init(String moduleName) {
        LogUtil.logDebug(TAG, "start init trace db");
        if (isSqlCipherAvailable()) {
            LogUtil.logDebug(TAG, "start init trace sqlcipher db!");
            delegate = TraceEventStore.getInstance();
        } else {
            LogUtil.logDebug(TAG, "start init trace sqlite db!");
            delegate = TraceEventDao.getInstance();
        }
        delegate.init(moduleName);
    }

    @Override
    public void insert(@NonNull TraceDbEntity entity) {
        delegate.insert(entity);
    }

    @Override
    public void deleteByModule(String moduleName) {
        delegate.deleteByModule(moduleName);
    }

    @Override
    public List<TraceDbEntity> query(@NonNull String type) {
        return delegate.query(type);
    }

    @Override
    public void update(@NonNull TraceDbEntity entity) {
        delegate.update(entity);
    }

    @Override
    public void clearModule(@NonNull String module) {
        delegate.clearModule(module);
    }

    @Override
    public int count(String module) {
        return delegate.count(module);
    }

    /**
     * The instance is created on the first getInstance call, and JVM class initialization makes
     * that creation happen once across threads.
     */
    private static class SingletonHolder {
        private static final TraceDbManager INSTANCE = new TraceDbManager();
    }
}
