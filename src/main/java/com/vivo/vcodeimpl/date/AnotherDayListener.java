package com.vivo.vcodeimpl.date;

/**
 * Told by AnotherDayManager when the local date changes; the date is yyyyMMdd.
 */
public interface AnotherDayListener {
    void onAnotherDay(String date);
}
