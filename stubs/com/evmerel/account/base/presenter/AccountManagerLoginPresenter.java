/* Stand-in for the vendor account SDK behind BBKAccountManager (the SDK is not served; sign-in is not rebuilt). */
package com.evmerel.account.base.presenter;

import android.accounts.Account;
import android.os.Handler;
import android.os.Looper;

import com.evmerel.account.base.OnBBKAccountsUpdateListener;

import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps the account-update listeners and calls them on the main thread. */
public class AccountManagerLoginPresenter {
    private static final AccountManagerLoginPresenter INSTANCE = new AccountManagerLoginPresenter();
    private final CopyOnWriteArrayList<OnBBKAccountsUpdateListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static AccountManagerLoginPresenter getInstance() {
        return INSTANCE;
    }

    public void registBBKAccountsUpdateListener(OnBBKAccountsUpdateListener listener, boolean checkAutoDeviceId) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    public void unRegistBBKAccountsUpdateListener(OnBBKAccountsUpdateListener listener) {
        listeners.remove(listener);
    }

    public void notifyAccountsUpdated(final Account[] accounts) {
        for (final OnBBKAccountsUpdateListener l : listeners) {
            handler.post(() -> l.onAccountsUpdated(accounts));
        }
    }
}
