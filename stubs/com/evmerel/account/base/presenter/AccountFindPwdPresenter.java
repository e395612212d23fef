/* Stand-in for the vendor account SDK behind BBKAccountManager (the SDK is not served; sign-in is not rebuilt). */
package com.evmerel.account.base.presenter;

/** The account app's pages are not rebuilt: this opens nothing. */
public class AccountFindPwdPresenter {
    public static void accountFindPwd(int type, boolean isSupportBiolog, android.app.Activity activity) {
        android.util.Log.w("AccountFindPwdPresenter", "account pages are not available");
    }
}
