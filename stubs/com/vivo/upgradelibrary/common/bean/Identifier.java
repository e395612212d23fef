package com.vivo.upgradelibrary.common.bean;

/**
 * Stand-in for the vendor upgrade SDK's identifier hook: the app hands in how to read the device's VAID.
 */
public interface Identifier {
    String getVaid();
}
