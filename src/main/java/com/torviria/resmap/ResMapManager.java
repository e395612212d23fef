package com.torviria.resmap;

import android.content.Context;

/**
 * Maps a widget's context to the resources of the ROM version it styles for. The app ships one
 * resource set, so the context is used as it is.
 */
public class ResMapManager {
    public static Context byRomVer(Context context) {
        return context;
    }
}
