/*
 * Start/stop contract for keeping the app's background presence alive.
 */
package com.vivo.handoff.keepalive;

public interface IKeepAlive {
    void startKeepAlive();
    void cancelKeepAlive();
}
