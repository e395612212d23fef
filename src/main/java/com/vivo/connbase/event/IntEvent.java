/*
 * BaseEvent whose only payload is the code set by its constructor.
 */
package com.vivo.connbase.event;

public class IntEvent extends BaseEvent {
    public IntEvent(int code) {
        super(code);
    }
}
