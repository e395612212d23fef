/*
 * BaseEvent with only a code, which defaults to 0, plus the constants TYPE_DISABLED (0) and
 * TYPE_ENABLED (1).
 */
package com.vivo.connbase.event;

public class TypedEvent extends BaseEvent {

    public static final int TYPE_DISABLED = 0;
    public static final int TYPE_ENABLED = 1;

    public TypedEvent() {
    }

    public TypedEvent(int code) {
        super(code);
    }

}
