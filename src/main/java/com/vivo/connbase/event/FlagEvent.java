/*
 * Immutable single-boolean event that, unlike BaseEvent subclasses, has no code.
 */
package com.vivo.connbase.event;

public class FlagEvent {

    private boolean flag;

    public FlagEvent(boolean flag) {
        this.flag = flag;
    }

    public boolean isFlag() {
        return flag;
    }
}
