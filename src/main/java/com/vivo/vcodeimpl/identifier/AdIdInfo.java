/*
 * Immutable pair of an advertising id and its limit-tracking flag, created only inside this
 * package and read through getters.
 */
package com.vivo.vcodeimpl.identifier;

public final class AdIdInfo {
    private final String id;
    private final boolean limitAdTracking ;

    AdIdInfo(String id, boolean limitAdTracking) {
        this.id = id;
        this.limitAdTracking = limitAdTracking;
    }

    public String getId() {
        return this.id;
    }

    public boolean isLimitAdTracking() {
        return this.limitAdTracking;
    }

}
