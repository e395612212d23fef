package app.connect;

import com.vivo.obvezo.nfc.Scene;

/**
 * Scene sync hooks: pushing a Scene, reporting sync success, and handling a scene result for a
 * session.
 */
public interface SceneSyncCallback {

    void sync(Scene infoToSync);

    void onSync(Boolean isSuccess);

    void onSceneResult(String sessionId, TouchCallback callback);

}
