/*
 * Declares the storage contract for DbEntity records grouped by module id: insert, update, delete
 * singly or in batches, query, count and clear by module, plus init with a path.
 */
package com.vivo.vcodeimpl.dbbase;

import androidx.annotation.NonNull;

import java.util.List;

public interface DbDao<T extends DbEntity> {
    int delete(@NonNull T dbEntity);

    int deleteBatch(@NonNull String moduleId, @NonNull List<T> dbEntityList);

    void init(String path);

    void insert(@NonNull T t);

    void deleteByModule(String moduleId);

    List<T> query(@NonNull String moduleId);

    void update(@NonNull T dbEntity);

    void clearModule(@NonNull String moduleId);

    int count(String moduleId);
}
