/*
 * Stand-in for the vendor account SDK behind BBKAccountManager (the SDK is not served; sign-in is not
 * rebuilt). It holds the account of this process in memory: signed out until login() is called, which
 * accepts the name without a server check, gives the session fresh random ids and tells the
 * OnBBKAccountsUpdateListeners. Every getter answers null/false while signed out.
 */
package com.evmerel.account.base;

import android.accounts.Account;
import android.app.Activity;

import com.evmerel.account.base.presenter.AccountManagerLoginPresenter;

import java.util.UUID;

public class AccountBase {
    /** Account type the stand-in reports its account under. */
    public static final String ACCOUNT_TYPE = "com.evmerel.account";

    private static final AccountBase INSTANCE = new AccountBase();

    private String userName;
    private String openid;
    private String token;
    private String uuid;

    public static AccountBase getInstance() {
        return INSTANCE;
    }

    public void login(String userName, String userPwd, String loginTitle, Activity activity) {
        if (userName == null || userName.isEmpty() || userPwd == null || userPwd.isEmpty()) {
            return;
        }
        synchronized (this) {
            this.userName = userName;
            this.openid = UUID.randomUUID().toString().replace("-", "");
            this.token = UUID.randomUUID().toString().replace("-", "");
            this.uuid = UUID.randomUUID().toString();
        }
        AccountManagerLoginPresenter.getInstance().notifyAccountsUpdated(getAccounts());
    }

    /** Signs the account out and tells the listeners. */
    public void logout() {
        synchronized (this) {
            userName = openid = token = uuid = null;
        }
        AccountManagerLoginPresenter.getInstance().notifyAccountsUpdated(getAccounts());
    }

    public synchronized Account[] getAccounts() {
        return userName == null ? new Account[0] : new Account[]{new Account(userName, ACCOUNT_TYPE)};
    }

    public synchronized boolean isLogin() {
        return userName != null;
    }

    public synchronized String getUserName() {
        return userName;
    }

    public String getUserName(boolean isCheckSession) {
        return getUserName();
    }

    public synchronized String getOpenid() {
        return openid;
    }

    public synchronized String getvivoToken() {
        return token;
    }

    public synchronized String getToken() {
        return token;
    }

    public synchronized String getSk() {
        return token;
    }

    public synchronized String getUuid() {
        return uuid;
    }

    public String getSignKey() {
        return null;
    }

    public String getAccountNameType() {
        return null;
    }

    public String getAccountRegionCode() {
        return null;
    }

    public String getEmail() {
        return null;
    }

    public String getEmail(boolean isLocalData) {
        return null;
    }

    public String getPhonenum() {
        return null;
    }

    public String getPhonenum(boolean isLocalData) {
        return null;
    }
}
