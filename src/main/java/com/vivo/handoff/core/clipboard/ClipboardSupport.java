package com.vivo.handoff.core.clipboard;

import android.content.Context;

import com.vivo.handoff.core.config.PackageFeatureReader;

/**
 * The across-device clipboard: the cross-device service (com.vivo.vdfs) serves it from its
 * service version 5 on, the same rule the switch provider applies to it.
 */
public final class ClipboardSupport {
    private static final int MIN_VDFS_VERSION = 5;

    private ClipboardSupport() {
    }

    public static boolean isSupported(Context context) {
        Object version = PackageFeatureReader.readFeature(context, "com.vivo.vdfs", "vivo.vdfs.service.version");
        return version instanceof Integer && (Integer) version >= MIN_VDFS_VERSION;
    }
}
