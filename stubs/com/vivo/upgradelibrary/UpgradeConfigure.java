package com.vivo.upgradelibrary;

/**
 * Stand-in for the vendor upgrade SDK's query configuration: a set of flags sent with the query.
 */
public class UpgradeConfigure {
    private final int mFlags;

    private UpgradeConfigure(int flags) {
        mFlags = flags;
    }

    public static UpgradeConfigure getConfigure(int flags) {
        return new UpgradeConfigure(flags);
    }

    public int getFlags() {
        return mFlags;
    }
}
