/* Stand-in for the vendor account SDK behind BBKAccountManager (the SDK is not served; sign-in is not rebuilt). */
package com.evmerel.account.base.utils;

public class SecurityWrap {
    private static volatile boolean enable;

    public static void setEnable(boolean value) {
        enable = value;
    }
}
