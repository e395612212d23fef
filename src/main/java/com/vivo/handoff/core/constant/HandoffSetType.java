package com.vivo.handoff.core.constant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * What a permission request on the details screen was made for: -1 a switch, 1 the phone
 * setting, 2 the help page, 6 the comm-share device list.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface HandoffSetType {
}
