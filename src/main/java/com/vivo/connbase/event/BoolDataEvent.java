/*
 * BaseEvent carrying one boolean. Its code stays 0, because the constructor uses the no-arg super.
 */
package com.vivo.connbase.event;

/**
 * bool 数据事件
 */
public class BoolDataEvent extends BaseEvent {

    boolean enabled;

    public BoolDataEvent(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Returns this so calls can be chained.
     */
    public BoolDataEvent setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
