/* Stand-in for the vendor account SDK behind BBKAccountManager (the SDK is not served; sign-in is not rebuilt). */
package com.evmerel.account.base.abspresenter;

import android.app.Activity;

import com.evmerel.account.base.*;

/** Open tokens come only from a signed-in account app: the stand-in has none to give. */
public class AbsSysAppOpenTokenPresenter {
    public void getOpenToken(boolean isForce, Activity activity, String packageName, OnOpentokenResultListener listener) {
    }
}
