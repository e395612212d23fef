/*
 * Process-wide, string-keyed store of CacheEntry objects behind a lazily created singleton.
 * Entries are put under a key and handed back once by take, which also removes them.
 */
package com.vivo.utils;

import java.util.HashMap;
import java.util.Map;

public class CacheManager {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile CacheManager instance = null;
    private Map<String, CacheEntry> cache = new HashMap();

    public static class CacheEntry {
    }

    private CacheManager() {
    }

    public static CacheManager getInstance() {
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager();
                }
            }
        }
        return instance;
    }

    public void clear() {
        this.cache.clear();
    }

    public void remove(String key) {
        this.cache.remove(key);
    }

    public void put(String key, CacheEntry cacheEntry) {
        this.cache.put(key, cacheEntry);
    }

    /**
     * Returns null when the key is absent, so a second take of the same key also returns null.
     */
    public CacheEntry take(String key) {
        return this.cache.remove(key);
    }
}
