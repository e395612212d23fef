/* Stand-in for the vendor account SDK behind BBKAccountManager (the SDK is not served; sign-in is not rebuilt). */
package com.evmerel.account.base.command;

import android.app.Activity;

import com.evmerel.account.base.OnAccountInfoRemouteResultListener;

public class CommandExecutor {
    public static AbsCommand getOpenToken(boolean isForce, Activity activity, OnAccountInfoRemouteResultListener listener) {
        return new AbsCommand();
    }

    public static AbsCommand getOpenTokenOversea(boolean isForce, String packageName, Activity activity,
                                                 OnAccountInfoRemouteResultListener listener) {
        return new AbsCommand();
    }
}
