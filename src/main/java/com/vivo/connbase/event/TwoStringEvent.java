/*
 * BaseEvent carrying two strings, set together by the constructor or separately by setters. Its
 * code stays 0.
 */
package com.vivo.connbase.event;

/**
 * 传递两个String的事件
 */
public class TwoStringEvent extends BaseEvent {

    private String firstValue;

    private String secondValue;

    public TwoStringEvent(String firstValue, String secondValue) {
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }

    /**
     * These setters return void, so unlike the other events here they cannot be chained.
     */
    public void setFirstValue(String firstValue) {
        this.firstValue = firstValue;
    }

    public void setSecondValue(String secondValue) {
        this.secondValue = secondValue;
    }

    public String getFirstValue() {
        return firstValue;
    }

    public String getSecondValue() {
        return secondValue;
    }
}
