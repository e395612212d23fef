/*
 * Marks fields, methods or parameters holding a package auth state: notInit (0), hasAuthed (1) or
 * notAuth (2).
 */
package com.vivo.obvezo.connectcenter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
public @interface PkgAuthState {
    public static final int hasAuthed = 1;
    public static final int notAuth = 2;
    public static final int notInit = 0;
}
