package app.connect;

/**
 * Callback that reports a single boolean result.
 */
public interface ConnectResultCallback {
    void onResult(boolean ret);
}
