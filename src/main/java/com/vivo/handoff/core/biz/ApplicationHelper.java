package com.vivo.handoff.core.biz;

import android.app.ActivityThread;
import android.app.Application;

/**
 * Holds the Application for the connect center's helpers. Until ConnectCenterManager sets it, the
 * process's current application stands in.
 */
public class ApplicationHelper {
    private static volatile Application sApplication;

    private ApplicationHelper() {
    }

    public static void setApplication(Application application) {
        sApplication = application;
    }

    public static Application getApplication() {
        Application application = sApplication;
        return application != null ? application : ActivityThread.currentApplication();
    }
}
