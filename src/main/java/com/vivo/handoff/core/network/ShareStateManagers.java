/*
 * Returns the single StateShareStore typed as ShareStateManager, so callers see only its two
 * queries.
 */
package com.vivo.handoff.core.network;

import android.content.Context;

/**
 * Hands out the state-share store.
 */
public final class ShareStateManagers {
    private ShareStateManagers() {
    }

    public static ShareStateManager getInstance(Context context) {
        return StateShareStore.getInstance(context);
    }
}
