/* Stand-in for the vendor account SDK behind BBKAccountManager (the SDK is not served; sign-in is not rebuilt). */
package com.evmerel.account.base.abspresenter;

import android.app.Activity;

import com.evmerel.account.base.*;

/** No photo server stands behind the stand-in: answers an error, "not signed in" while signed out. */
public class AbsGetAccountPhotoPresenter {
    public static final int STAT_NOT_LOGIN = -1;
    public static final int STAT_NO_PHOTO = 404;

    public void getAccountPhoto(OnAccountPhotoDataListener listener) {
        if (listener == null) {
            return;
        }
        if (!AccountBase.getInstance().isLogin()) {
            listener.onPhotoError(STAT_NOT_LOGIN, "not signed in");
        } else {
            listener.onPhotoError(STAT_NO_PHOTO, "no photo");
        }
    }
}
