/* Stand-in for the vendor account SDK behind BBKAccountManager (the SDK is not served; sign-in is not rebuilt). */
package com.evmerel.account.base.manager;

import com.evmerel.account.base.OnAccountDataListener;

import java.util.concurrent.CopyOnWriteArrayList;

public class GetOpenidVivoTokenAidlManager {
    private static final GetOpenidVivoTokenAidlManager INSTANCE = new GetOpenidVivoTokenAidlManager();
    private final CopyOnWriteArrayList<OnAccountDataListener> listeners = new CopyOnWriteArrayList<>();

    public static GetOpenidVivoTokenAidlManager getInstance() {
        return INSTANCE;
    }

    public void getAccountData(OnAccountDataListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener() {
        listeners.clear();
    }
}
