package com.vivo.vcodeimpl.event.quality;

/**
 * A quality record whose counters grow: onIncrease adds value to the counter of the given type
 * and answers whether the type was known.
 */
public interface IIncrementation extends QualityBean {
    boolean onIncrease(int type, long value);
}
