/* Stand-in for the vendor account SDK behind BBKAccountManager (the SDK is not served; sign-in is not rebuilt). */
package com.evmerel.account.base;

import android.accounts.Account;

public interface OnBBKAccountsUpdateListener {
    /** Called with the signed-in accounts (empty when signed out) on each sign-in or sign-out. */
    void onAccountsUpdated(Account[] accounts);
}
