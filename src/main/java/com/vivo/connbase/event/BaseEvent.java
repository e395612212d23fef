/*
 * Base for coded events. It holds an int code, and post2 logs the event's class and toString
 * before posting it to the default EventBus.
 */
package com.vivo.connbase.event;

import app.obvezo.ConnLog;

import org.greenrobot.eventbus.EventBus;

public class BaseEvent {

    private static final String TAG = "BaseEv";

    int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public BaseEvent(int code) {
        this.code = code;
    }

    /**
     * The no-arg form leaves code at 0.
     */
    public BaseEvent() {

    }

    public void post2() {
        ConnLog.info(TAG, "post event:" + getClass() + ",event = " + toString());
        EventBus.getDefault().post(this);
    }

}
