package com.vivo.upgradelibrary.common.interfaces;

/**
 * Stand-in for the vendor upgrade SDK's listener: told when a forced upgrade wants the app to exit.
 */
public interface OnExitApplicationCallback {
    void onExitApplication();
}
