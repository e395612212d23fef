/*
 * BaseEvent pairing a code with an immutable status. STATE_IDLE (0) and STATE_ACTIVE (1) name two
 * values, but any int is stored as given.
 */
package com.vivo.connbase.event;

public class StatusEvent extends BaseEvent {

    public static final int STATE_IDLE = 0;
    public static final int STATE_ACTIVE = 1;

    private int status;

    public StatusEvent(int code, int status) {
        super(code);
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
