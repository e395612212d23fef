/*
 * Each accessor treats a null collection, list or array as empty and an out-of-range index as a
 * miss, returning 0, null or the caller's default instead of throwing.
 */
package com.torviria.core.utils;

import java.util.Collection;
import java.util.List;

/** Null- and range-safe collection access. */
public class VCollectionUtils {
    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static int size(Collection<?> c) {
        return c == null ? 0 : c.size();
    }

    public static <T> T getItem(List<T> list, int index) {
        return getItem(list, index, null);
    }

    /**
     * Example: on a three-item list, index 3 or -1 returns def.
     */
    public static <T> T getItem(List<T> list, int index, T def) {
        return list == null || index < 0 || index >= list.size() ? def : list.get(index);
    }

    public static int getItem(int[] array, int index, int def) {
        return array == null || index < 0 || index >= array.length ? def : array[index];
    }
}
