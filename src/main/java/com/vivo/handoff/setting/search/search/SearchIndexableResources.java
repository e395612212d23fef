/*
 * Registry of provider classes that the search indexer iterates over.
 */
package com.vivo.handoff.setting.search.search;

import java.util.Collection;

/**
 * 可搜索的资源
 */
public interface SearchIndexableResources {
    void addIndex(Class clazz);
    Collection<Class<?>> getProviderValues();
}
