package com.vivo.handoff.core.config;

import android.content.ContentProvider;

/**
 * Names the package that called a provider.
 */
public final class CallerResolver {
    private CallerResolver() {
    }

    public static String resolveCallPkg(ContentProvider provider) {
        return provider.getCallingPackage();
    }
}
