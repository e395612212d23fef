/* Stand-in for the vendor account SDK behind BBKAccountManager (the SDK is not served; sign-in is not rebuilt). */
package com.evmerel.account.base.utils;

public class Utils {
    /** No account app is present beside the stand-in: -1. */
    public static int getAccountVersion() {
        return -1;
    }
}
