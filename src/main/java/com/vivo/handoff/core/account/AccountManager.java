package com.vivo.handoff.core.account;

/**
 * The connect center's view of the user's vendor account. Sign-in runs through the vendor's
 * account service, which this build has not: nobody is signed in.
 */
public class AccountManager {
    public boolean isLogin() {
        return false;
    }
}
