package app.connect;

/**
 * Callback that reports a single success flag.
 */
public interface ConnectBoolCallback {
    void onResult(boolean success);
}
