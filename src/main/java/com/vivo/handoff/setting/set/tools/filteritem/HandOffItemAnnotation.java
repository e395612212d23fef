/*
 * Runtime-retained marker for types only, carrying app ID strings (empty by default) that can be
 * read back by reflection.
 */
package com.vivo.handoff.setting.set.tools.filteritem;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface HandOffItemAnnotation {
    String[] appIds() default {};
}
