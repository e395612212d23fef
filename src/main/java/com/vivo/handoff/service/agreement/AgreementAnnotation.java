/*
 * Runtime class annotation listing the agreement type numbers an adapter serves; the default 0 is
 * skipped at registration.
 */
package com.vivo.handoff.service.agreement;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface AgreementAnnotation {
    int[] agreementType() default {0};
}
