package com.vivo.handoff.core.authorization;

import android.content.Context;

import com.vivo.handoff.core.auth.AuthStateHelper;

/**
 * Whether the user has authorized obvezo (the state AuthStateHelper reads is 1).
 */
public class AuthUtils {
    private AuthUtils() {
    }

    public static boolean isAuthorized(Context context) {
        return context != null && AuthStateHelper.getObvezoState() == 1;
    }
}
