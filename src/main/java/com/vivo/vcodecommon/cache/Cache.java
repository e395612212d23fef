package com.vivo.vcodecommon.cache;

/**
 * 描述：cache interface
 */
public interface Cache<T> {

    /**
     * Stores the value so that a later read can return it.
     */
    void write(T value);

    void clear();

    /**
     * read value
     *
     * @return value
     */
    T read();
}
