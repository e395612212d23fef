/*
 * BaseEvent with an untyped Object payload that callers must cast after getData. The constructors
 * accept a code only, a code plus data, or data only with the code left at 0.
 */
package com.vivo.connbase.event;

/**
 * 对象数据Event
 */
public class ObjectDataEvent extends BaseEvent {

    private Object data;

    public ObjectDataEvent(int code) {
        super(code);
    }

    public ObjectDataEvent(int code, Object data) {
        super(code);
        this.data = data;
    }

    public ObjectDataEvent(Object data) {
        this.data = data;
    }

    public void setData(Object data) {
        this.data =data;
    }

    public Object getData() {
        return data;
    }


}
