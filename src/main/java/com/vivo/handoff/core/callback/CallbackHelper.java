package com.vivo.handoff.core.callback;

/**
 * Hands a single result to a callback that may be null.
 */
public final class CallbackHelper {
    public interface ResultCallback<T> {
        void onResult(T result);
    }

    private CallbackHelper() {
    }

    public static <T> void deliverResult(T result, ResultCallback<T> callback) {
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
