package com.vivo.handoff.core.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The annotated element has the given size or lies in the given size range. */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.PARAMETER, ElementType.FIELD, ElementType.LOCAL_VARIABLE, ElementType.TYPE_USE, ElementType.ANNOTATION_TYPE, ElementType.PACKAGE})
public @interface Size {
    long value() default -1;

    long min() default Long.MIN_VALUE;

    long max() default Long.MAX_VALUE;
}
