/*
 * Defines string constants naming kinds of device and marks fields, methods and parameters
 * expected to hold one of them. With no declared retention, the annotation is not visible to
 * runtime reflection, and nothing here validates the values.
 */
package com.vivo.cowork.servicemanager;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
public @interface DeviceType {
    String PHONE = "PHONE";
    String PAD = "PAD";
    String PC = "PC";
    String TV = "TV";
    String WATCH = "WATCH";
    String CAR = "CAR";
    String HEADSET = "HEADSET";
    String FLIP = "FLIP";
    String FOLD = "FOLD";
    String VIRTUALPHONE = "VIRTUALPHONE";
    String VIRTUALPAD = "VIRTUALPAD";
}
