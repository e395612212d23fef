package com.vivo.handoff.core.tools;

import com.vivo.handoff.core.mask.StringMask;

/**
 * Masks device ids for logs.
 */
public class IdMasker {
    private IdMasker() {
    }

    public static String maskId(String id) {
        return StringMask.mask(id);
    }
}
