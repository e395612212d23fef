/*
 * No-argument callback that SceneSyncClient calls when the remote service reports a touch.
 */
package app.connect;

public interface TouchCallback {
    public void onTouched();
}
