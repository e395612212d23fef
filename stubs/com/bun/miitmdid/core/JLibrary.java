/*
 * Stand-in for the MSA device-identifier SDK (com.bun.miitmdid), a closed vendor library whose
 * native part talks to the phone maker's identifier service. Nothing of the kind exists on this
 * host, so the stand-in only reports that.
 */
package com.bun.miitmdid.core;

import android.content.Context;

public final class JLibrary {
    private JLibrary() {
    }

    /** The real SDK loads its native library here; the stand-in has none to load. */
    public static void InitEntry(Context context) {
    }
}
