package com.vivo.handoff.core.callback;

/**
 * Result of a connect-center manager call: a code (0 = success) and a message.
 */
public interface ResultCallback {
    void onResult(int code, String msg);
}
