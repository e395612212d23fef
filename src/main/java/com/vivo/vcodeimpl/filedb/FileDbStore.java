/*
 * Single entry point for file event storage. It implements DbDao by forwarding calls to a backend
 * chosen in init: FileDao when SQLCipher's class and native library are present, otherwise
 * FileEventDao. init must run before the other methods, because dao stays null until then and each
 * forwarding method would throw NullPointerException.
 */
package com.vivo.vcodeimpl.filedb;

import androidx.annotation.NonNull;

import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.log.LogUtil;
import com.vivo.vcodeimpl.dbbase.DbDao;
import com.vivo.vcodeimpl.dbbase.SqlCipherSupport;
import com.vivo.vcodeimpl.file.db.FileDao;
import com.vivo.vcodeimpl.filedb2.FileEventDao;

import java.util.List;

public class FileDbStore extends SqlCipherSupport implements DbDao<FileDbEntity> {

    private static final String TAG = TagUtil.getTag(FileDbStore.class);
    /**
     * Backend chosen by init. It is null before init and replaced if init runs again.
     */
    private DbDao<FileDbEntity> dao;

    private FileDbStore() {}

    /**
     * Holder-class idiom. The JVM creates INSTANCE once, when InstanceHolder is first loaded by
     * the first getInstance call.
     */
    public static FileDbStore getInstance() {
        return FileDbStore.InstanceHolder.INSTANCE;
    }

    @Override
    public int delete(@NonNull FileDbEntity dbEntity) {
        return dao.delete(dbEntity);
    }

    @Override
    public int deleteBatch(@NonNull String moduleId, @NonNull List<FileDbEntity> dbEntityList) {
        return dao.deleteBatch(moduleId, dbEntityList);
    }

    @Override
    public void init(String path) {
        LogUtil.logDebug(TAG, "start init file db");
        // SqlCipherSupport caches this answer, so repeated init calls in one process pick the same
        // backend.
        if(isSqlCipherAvailable()) {
            LogUtil.logDebug(TAG, "start init file sqlcipher db!");
            dao = FileDao.getInstance();
        } else {
            LogUtil.logDebug(TAG, "start init file sqlite db!");
            dao = FileEventDao.getInstance();
        }

        // Only the chosen backend receives the path; this store keeps nothing but the backend
        // reference.
        dao.init(path);

    }

    @Override
    public void insert(@NonNull FileDbEntity dbEntity) {
        dao.insert(dbEntity);
    }

    @Override
    public void deleteByModule(String moduleId) {
      dao.deleteByModule(moduleId);
    }

    @Override
    public List<FileDbEntity> query(@NonNull String moduleId) {
        return dao.query(moduleId);
    }

    @Override
    public void update(@NonNull FileDbEntity dbEntity) {
        dao.update(dbEntity);
    }

    @Override
    public void clearModule(@NonNull String moduleId) {
    }

    @Override
    public int count(String moduleId) {
        return dao.count(moduleId);
    }

    private static class InstanceHolder {
        private static final FileDbStore INSTANCE = new FileDbStore();
    }
}
