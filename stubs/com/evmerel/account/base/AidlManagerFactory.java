/* Stand-in for the vendor account SDK behind BBKAccountManager (the SDK is not served; sign-in is not rebuilt). */
package com.evmerel.account.base;

import android.app.Activity;

import java.util.concurrent.CopyOnWriteArrayList;

/** The account app's AIDL services are not rebuilt: listeners are kept, requests get no answer. */
class AidlManagerFactory {
    private static final AccountInfoAidlManager ACCOUNT_INFO = new AccountInfoAidlManager();
    private static final AccountChangeAidlManager ACCOUNT_CHANGE = new AccountChangeAidlManager();
    private static final VerifyPwdAidlManager VERIFY_PWD = new VerifyPwdAidlManager();

    static AccountInfoAidlManager getAccountInfoAidlManager() {
        return ACCOUNT_INFO;
    }

    static AccountChangeAidlManager getAccountChangeAidlManager() {
        return ACCOUNT_CHANGE;
    }

    static VerifyPwdAidlManager getVerifyPwdAidlManager() {
        return VERIFY_PWD;
    }

    static class AccountInfoAidlManager {
        private final CopyOnWriteArrayList<OnAccountInfoRemouteResultListener> listeners = new CopyOnWriteArrayList<>();

        void getAccountInfoForExternalApp(boolean isForce, Activity activity) {
        }

        void getAccountInfoForExternalApp(boolean isForce, String packageName, Activity activity) {
        }

        void getAccountInfoRemote(boolean isForce, Activity activity) {
        }

        void registeonAccountInfoRemouteResultListeners(OnAccountInfoRemouteResultListener listener) {
            listeners.addIfAbsent(listener);
        }

        void unRegistonAccountInfoRemouteResultListeners(OnAccountInfoRemouteResultListener listener) {
            listeners.remove(listener);
        }
    }

    static class AccountChangeAidlManager {
        private final CopyOnWriteArrayList<OnAccountsChangeListener> listeners = new CopyOnWriteArrayList<>();

        void registerOnAccountsChangeListeners(OnAccountsChangeListener listener) {
            listeners.addIfAbsent(listener);
        }

        void unRegisterOnAccountsChangeListeners(OnAccountsChangeListener listener) {
            listeners.remove(listener);
        }

        void accountLoginForExternalApp(String openid, String sk, String packageName, Activity activity) {
        }
    }

    static class VerifyPwdAidlManager {
        private final CopyOnWriteArrayList<OnPasswordInfoVerifyListener> listeners = new CopyOnWriteArrayList<>();

        void registeOnPasswordInfoVerifyListener(OnPasswordInfoVerifyListener listener) {
            listeners.addIfAbsent(listener);
        }

        void unRegistOnPasswordInfoVerifyListener(OnPasswordInfoVerifyListener listener) {
            listeners.remove(listener);
        }

        void verifyPasswordInfo(int isSupportBiolog, String password, Activity activity, CharSequence nextPath) {
        }

        void verifyPasswordInfo(Activity activity, String password, int secretRetryTimes, Boolean isVerifyWIFIPassword,
                                String nextPath, String secretTitle, String secretUnderstandMessage) {
        }
    }
}
