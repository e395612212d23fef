package com.vivo.handoff.core.util;

import android.app.Application;

/**
 * The settings process's Application, set by its application delegate on create.
 */
public final class ApplicationHolder {
    private static volatile Application sApplication;

    private ApplicationHolder() {
    }

    public static void init(Application application) {
        sApplication = application;
    }

    public static Application get() {
        return sApplication;
    }
}
