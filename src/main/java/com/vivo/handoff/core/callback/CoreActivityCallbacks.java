package com.vivo.handoff.core.callback;

/**
 * What a settings screen may do when the user taps the status bar to go back to the top.
 */
public interface CoreActivityCallbacks {
    default void onBackToTop() {
    }
}
