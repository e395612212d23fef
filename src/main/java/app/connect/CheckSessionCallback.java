package app.connect;

/**
 * Callback that receives the result of a session check for a given session id.
 */
public interface CheckSessionCallback {

    void onSessionChecked(String sessionId, CheckSessionResult session);

}
