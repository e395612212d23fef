package app.connect;

/**
 * Callback that reports the service connection was lost.
 */
public interface ServiceDisconnectListener {

    void onServiceDisconnect();

}
