/*
 * Marks fields, methods or parameters holding a request device type: normal (0), strongIntent (1)
 * or requestByBiz (2).
 */
package com.vivo.obvezo.connectcenter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
public @interface RequestDeviceType {
    public static final int normal = 0;
    public static final int requestByBiz = 2;
    public static final int strongIntent = 1;
}
