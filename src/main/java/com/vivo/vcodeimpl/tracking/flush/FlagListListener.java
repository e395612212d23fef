package com.vivo.vcodeimpl.tracking.flush;

import java.util.ArrayList;

/**
 * Flag list listener for flag action
 */
public interface FlagListListener {
    /**
     * Replaces the flags to act on; FlagTracker ignores null.
     */
    void setFlagList(ArrayList<String> flags);
}
