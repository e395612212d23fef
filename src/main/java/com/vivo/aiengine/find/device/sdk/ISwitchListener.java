package com.vivo.aiengine.find.device.sdk;

/**
 * Hears whether the finder's scan service may be used (SwitchHelper's check).
 */
public interface ISwitchListener {

    void onSwitchChange(boolean enable);
}
