package com.vivo.handoff.setting.search.search;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Finds the search index provider a screen class publishes in its static SEARCH_INDEX_DATA_PROVIDER.
 */
public final class DatabaseIndexingUtils {
    private static final String FIELD_NAME_SEARCH_INDEX_DATA_PROVIDER = "SEARCH_INDEX_DATA_PROVIDER";

    private DatabaseIndexingUtils() {
    }

    /**
     * The provider, or null when the class has none.
     */
    public static Indexable.SearchIndexProvider getSearchIndexProvider(Class<?> clazz) {
        try {
            Field field = clazz.getField(FIELD_NAME_SEARCH_INDEX_DATA_PROVIDER);
            if (Modifier.isStatic(field.getModifiers())) {
                return (Indexable.SearchIndexProvider) field.get(null);
            }
        } catch (NoSuchFieldException | IllegalAccessException | ClassCastException e) {
            return null;
        }
        return null;
    }
}
