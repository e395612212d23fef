/*
 * BaseEvent pairing a code with a final message string fixed at construction.
 */
package com.vivo.connbase.event;

public class StringEvent extends BaseEvent {

    private final String message;

    public StringEvent(int code, String message) {
        super(code);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
