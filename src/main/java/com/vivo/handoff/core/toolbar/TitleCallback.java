package com.vivo.handoff.core.toolbar;

/**
 * Told when a title bar's height changes: its full height and the height it shows now.
 */
public interface TitleCallback {
    void callbackVToolbarHeightChange(int height, int currentHeight);
}
