/*
 * Adapter that answers the provider's id getters by delegating each one to the app-supplied
 * IIdentifier.
 */
package com.vivo.vcodeimpl.identifier;

import android.content.Context;
import android.text.TextUtils;

/**
 * IdProvider over the identifiers the app handed to TrackerConfig.init.
 */
final class CustomIdProvider implements IdProvider {
    private final IIdentifier identifier;

    CustomIdProvider(IIdentifier identifier) {
        this.identifier = identifier;
    }

    /**
     * Nothing to set up, because each getter asks the identifier on every call.
     */
    @Override public void initialize(Context context) {
    }

    @Override public String getGuid() {
        return identifier.getGuid();
    }

    /**
     * True when any of VAID, OAID or GUID is non-empty; AAID does not count, so an identifier with
     * only an AAID gives false.
     */
    @Override public boolean isSupported() {
        return !TextUtils.isEmpty(getVaid()) || !TextUtils.isEmpty(getOaid()) || !TextUtils.isEmpty(getGuid());
    }

    @Override public String getAaid() {
        return identifier.getAaid();
    }

    @Override public String getOaid() {
        return identifier.getOaid();
    }

    @Override public String getVaid() {
        return identifier.getVaid();
    }
}
