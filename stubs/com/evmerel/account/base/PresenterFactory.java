/* Stand-in for the vendor account SDK behind BBKAccountManager (the SDK is not served; sign-in is not rebuilt). */
package com.evmerel.account.base;

import com.evmerel.account.base.abspresenter.AbsAccountInfoResultPresenter;
import com.evmerel.account.base.abspresenter.AbsGetAccountPhotoPresenter;
import com.evmerel.account.base.abspresenter.AbsRetrievedInfoPresenter;
import com.evmerel.account.base.abspresenter.AbsSysAppOpenTokenPresenter;
import com.evmerel.account.base.abspresenter.AbsVerifyPasswordPresenter;

class PresenterFactory {
    static AbsSysAppOpenTokenPresenter getSysAppOpenTokenPresenter() {
        return new AbsSysAppOpenTokenPresenter();
    }

    static AbsAccountInfoResultPresenter getAccountInfoPresenter() {
        return new AbsAccountInfoResultPresenter();
    }

    static AbsGetAccountPhotoPresenter getAccountPhotoPresenter() {
        return new AbsGetAccountPhotoPresenter();
    }

    static AbsRetrievedInfoPresenter getRetrievedInfoPresenter() {
        return new AbsRetrievedInfoPresenter();
    }

    static AbsVerifyPasswordPresenter getVerifyPasswordPresenter() {
        return new AbsVerifyPasswordPresenter();
    }
}
