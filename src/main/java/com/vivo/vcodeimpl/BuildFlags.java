/*
 * Exposes one flag, ENABLED, parsed from the string "true" and therefore true.
 */
package com.vivo.vcodeimpl;

public final class BuildFlags {
    public static final boolean ENABLED = Boolean.parseBoolean("true");
}
