package com.vivo.handoff.core.event;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts the connect center's named events (such as "EASYSHARE_META_DATA_UPDATE") on EventBus.
 */
public class EventDispatcher {
    private static final EventDispatcher INSTANCE = new EventDispatcher();

    public static EventDispatcher getInstance() {
        return INSTANCE;
    }

    public void dispatchEvent(String event) {
        EventBus.getDefault().post(event);
    }
}
