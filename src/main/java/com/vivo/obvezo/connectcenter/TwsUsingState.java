/*
 * Marks fields, methods or parameters holding one of four TWS using states, NO_USING (0) through
 * ALL_USING (3); numerically 3 equals 1 OR 2.
 */
package com.vivo.obvezo.connectcenter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
public @interface TwsUsingState {
    public static final int ALL_USING = 3;
    public static final int NO_USING = 0;
    public static final int ONLY_CALL_USING = 2;
    public static final int ONLY_MEDIA_USING = 1;
}
