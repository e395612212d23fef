package com.torviria.core.utils;

import android.view.View;

/** Marks a widget with the kit version it was built from, read back when debugging a layout. */
public class TorviRiaDebugUtils {
    public static void setTorviRiaDebugUtils(View view, String version) {
        if (view != null) {
            view.setTag(com.torviria.core.R.id.torviria_debug_version, version);
        }
    }
}
