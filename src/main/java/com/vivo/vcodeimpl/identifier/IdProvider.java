/*
 * Contract for identifier sources: IdentifierManager picks one implementation, calls initialize,
 * then queries every id through it.
 */
package com.vivo.vcodeimpl.identifier;

import android.content.Context;

public interface IdProvider {
    void initialize(Context context);
    String getGuid();
    boolean isSupported();
    String getAaid();
    String getOaid();
    String getVaid();
}
