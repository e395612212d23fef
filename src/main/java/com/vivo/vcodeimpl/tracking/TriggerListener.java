package com.vivo.vcodeimpl.tracking;

/**
 * Trigger listener for trigger action
 */
public interface TriggerListener {
    /**
     * Called with the raw tag; the implementer validates and filters it.
     */
    void onTrigger(String tag);
}
