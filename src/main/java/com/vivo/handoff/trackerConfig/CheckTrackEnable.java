/*
 * Method annotation carrying a checkEnable flag, true by default; SOURCE retention means the
 * compiler drops it.
 */
package com.vivo.handoff.trackerConfig;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.METHOD})
public @interface CheckTrackEnable {
  boolean checkEnable() default true;
}
