/* Stand-in for the vendor account SDK behind BBKAccountManager (the SDK is not served; sign-in is not rebuilt). */
package com.evmerel.account.base.utils;

import android.content.Context;

/** The account server's domains are not used by the stand-in. */
public class DomainHelper {
    private static final DomainHelper INSTANCE = new DomainHelper();

    public static DomainHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
    }
}
