/* Stand-in for the vendor account SDK behind BBKAccountManager (the SDK is not served; sign-in is not rebuilt). */
package com.evmerel.account.base.presenter;

/** The account app's pages are not rebuilt: this opens nothing. */
public class AccountBindPhonePresenter {
    public static void accountBindPhone(int hasVivoAccount, CharSequence nextPath, android.app.Activity activity) {
        android.util.Log.w("AccountBindPhonePresenter", "account pages are not available");
    }
}
