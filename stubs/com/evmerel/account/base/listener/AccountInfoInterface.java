/* Stand-in for the vendor account SDK behind BBKAccountManager (the SDK is not served; sign-in is not rebuilt). */
package com.evmerel.account.base.listener;

public interface AccountInfoInterface {
    String getAccountNameType();

    String getAccountRegionCode();

    String getEmail();

    String getEmail(boolean isLocalData);

    String getOpenid();

    String getPhonenum();

    String getPhonenum(boolean isLocalData);

    String getSignKey();

    String getSk();

    String getUserName();

    String getUserName(boolean isCheckSession);

    String getUuid();

    String getvivoToken();

    boolean isLogin();
}
