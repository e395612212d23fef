package com.vivo.handoff.core.user;

import android.content.Context;
import android.os.UserManager;

import com.vivo.handoff.core.biz.ApplicationHelper;

/**
 * Tells whether the process runs as the device's system (owner) user, who alone may use the
 * connect center.
 */
public class AdminChecker {
    private static final AdminChecker INSTANCE = new AdminChecker();

    public static AdminChecker getInstance() {
        return INSTANCE;
    }

    public boolean isAdmin() {
        Context context = ApplicationHelper.getApplication();
        UserManager um = context == null ? null : (UserManager) context.getSystemService(Context.USER_SERVICE);
        return um != null && um.isSystemUser();
    }
}
