/* Stand-in for the vendor account SDK behind BBKAccountManager (the SDK is not served; sign-in is not rebuilt). */
package com.evmerel.account.base.abspresenter;

import android.app.Activity;

import com.evmerel.account.base.*;

/** Passwords are checked by the account server, which is not rebuilt: no check is ever answered. */
public class AbsVerifyPasswordPresenter {
    public void verifyPassword(String userName, String password, boolean forRemoveAccount, OnPasswordInfoVerifyListener listener) {
    }
}
