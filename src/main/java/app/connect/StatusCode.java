package app.connect;

/**
 * Annotation holding status constants from SUCCESS 0 through CANCELED 600.
 */
public @interface StatusCode {
    int SUCCESS = 0;
    int PROCESSING = 100;
    int CONNECTED = 200;
    int DISCONNECTED = 300;
    int FAILED = 400;
    int TIMEOUT = 500;
    int CANCELED = 600;
}
