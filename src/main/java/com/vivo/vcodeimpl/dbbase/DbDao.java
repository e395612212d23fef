package com.vivo.vcodeimpl.dbbase;

import androidx.annotation.h0;

import java.util.List;

/**
 * Storage contract shared by the entity stores. In FileDbStore, init(path) must run before any
 * other method.
 */
public interface DbDao<T extends DbEntity> {
    int insert(@h0 T dbEntity);

    int insertBatch(@h0 String moduleId, @h0 List<T> dbEntityList);

    void init(String path);

    void update(@h0 T t);

    void deleteByModule(String moduleId);

    List<T> query(@h0 String moduleId);

    void delete(@h0 T dbEntity);

    void clearModule(@h0 String moduleId);

    int count(String moduleId);
}
