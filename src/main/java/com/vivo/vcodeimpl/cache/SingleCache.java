/*
 * Exposes one process-wide store for CacheEntry records and forwards each DbDao call unchanged to
 * a backing store chosen in init. When SQLCipher is available the encrypted single-event store is
 * used, otherwise the plain SQLite one. init must run before any other method, because delegate
 * stays null until then and every forwarding call dereferences it. The lazy holder class builds
 * the single instance on the first getInstance call.
 */
package com.vivo.vcodeimpl.cache;

import androidx.annotation.NonNull;

import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.log.LogUtil;
import com.vivo.vcodeimpl.dbbase.DbDao;
import com.vivo.vcodeimpl.dbbase.SqlCipherSupport;

import java.util.List;

public class SingleCache extends SqlCipherSupport implements DbDao<CacheEntry> {

    private static final String TAG = TagUtil.getTag(SingleCache.class);

    /**
     * Assigned only by init; every other method in this class relies on it being non-null.
     */
    private DbDao<CacheEntry> delegate;

    private SingleCache() {}

    /**
     * The JVM initializes this nested class only when getInstance first touches it, and class
     * initialization runs once, so exactly one instance is created without explicit locking.
     */
    private static class Holder {

        private static final SingleCache INSTANCE = new SingleCache();
    }

    public static SingleCache getInstance() {
        return SingleCache.Holder.INSTANCE;
    }

    @Override
    public int delete(@NonNull CacheEntry item) {
        return delegate.delete(item);
    }

    @Override
    public int deleteBatch(@NonNull String moduleId, @NonNull List<CacheEntry> items) {
        return delegate.deleteBatch(moduleId, items);
    }

    @Override
    public void init(String moduleId) {
        LogUtil.logDebug(TAG, "start init single db");
        // The store is chosen again on each init call, so a later init replaces the delegate the
        // earlier calls were using.
        if (isSqlCipherAvailable()) {
            LogUtil.logDebug(TAG, "start init single sqlcipher db!");
            delegate = com.vivo.vcodeimpl.db.sqlcipher.single.SingleEventStore.getInstance();
        } else {
            LogUtil.logDebug(TAG, "start init single db sqlite db!");
            delegate = com.vivo.vcodeimpl.singleevent.storage.SingleEventStore.getInstance();
        }
        // Initialized only after the choice, so the module id reaches whichever store was
        // selected.
        delegate.init(moduleId);
    }

    @Override
    public void insert(@NonNull CacheEntry entry) {
        delegate.insert(entry);
    }

    @Override
    public void deleteByModule(String moduleId) {
        delegate.deleteByModule(moduleId);
    }

    @Override
    public List<CacheEntry> query(@NonNull String moduleId) {
        return delegate.query(moduleId);
    }

    @Override
    public void update(@NonNull CacheEntry entry) {
        delegate.update(entry);
    }

    @Override
    public void clearModule(@NonNull String moduleId) {
        delegate.clearModule(moduleId);
    }

    @Override
    public int count(String moduleId) {
        return delegate.count(moduleId);
    }
}
