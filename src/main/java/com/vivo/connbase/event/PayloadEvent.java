/*
 * Plain holder of an int type and an Object payload, without BaseEvent's code or post2. The no-arg
 * constructor leaves type at 0 and payload null.
 */
package com.vivo.connbase.event;

public class PayloadEvent {

    private int type;
    private Object payload;

    public PayloadEvent(){}

    public PayloadEvent(int type, Object payload) {
        this.type = type;
        this.payload = payload;
    }

    public Object getPayload() {
        return payload;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public int getType() {
        return type;
    }

}
