/* Stand-in for the vendor account SDK behind BBKAccountManager (the SDK is not served; sign-in is not rebuilt). */
package com.evmerel.account.base.abspresenter;

import android.app.Activity;

import com.evmerel.account.base.*;

public class AbsRetrievedInfoPresenter {
    public void retrievedAccount(OnRetrievedInfoListener listener) {
    }
}
