package com.vivo.handoff.core.filter;

/**
 * Decides whether an app entry stays in a list.
 */
public interface HandOffAppSetFilter<T> {
    boolean accept(T item);
}
