package com.vivo.connect.discovery;

/**
 * Marks an int that carries a found device's type.
 */
public @interface DeviceType {
}
