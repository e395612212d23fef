/*
 * Static entry point that hands out process-wide single instances of the connection client and the
 * scene sync client. Loading the class first configures the logger prefix and level and logs the
 * SDK build constants from ConnectConfig. Both getters are synchronized on the class and reject a
 * null Context. The connection client is replaced whenever a different Context arrives, but the
 * scene sync client is created once and kept.
 */
package app.connect;

import android.content.Context;

import androidx.annotation.NonNull;

import app.device.log.Logger;
import androidx.core.util.Preconditions;

public final class ConnectionManager {

    private static final String TAG = "ConnectBase";

    /**
     * 20480 bytes is 20 * 1024, four times ConnectionClient.MAX_DATA_SIZE of 5120.
     */
    public static final int MAX_PAYLOAD_SIZE = 20480;

    static {
        // Runs once, when the class is first used, so the prefix and INFO level are set before
        // either getter logs anything.
        Logger.setTagPrefix("ConnSDK_");
        Logger.setLevel(Logger.LEVEL_INFO);

        final String info = "SDK BUILD_TIME: " + ConnectConfig.BUILD_TIME
                + "\nversionCode:" + ConnectConfig.VERSION_CODE
                + "\nversionName:" + ConnectConfig.VERSION_NAME;
        Logger.info(TAG, info);
    }

    /**
     * Shared across all callers. Access happens only inside the synchronized static getters, which
     * lock on the class.
     */
    private static ConnectClientImpl connectionClient = null;

    private static SceneSyncCallback sceneSync = null;

    /**
     * For example, a call with context A creates a client for A, and a second call with A returns
     * that same object. A later call with context B releases it and returns a new client for B.
     */
    public synchronized static ConnectionClient getConnectionClient(@NonNull Context context) {
        Preconditions.checkNotNull(context, "Context must not be null");
        Logger.info(TAG, "getConnectionClient:" + context);

        if (null == connectionClient) {
            connectionClient = new ConnectClientImpl(context);
        }
        // A Context that is not equal to the stored one, or a stored one that was collected,
        // releases the old client and replaces it. References returned earlier then point at a
        // released client.
        if (connectionClient.getContext() == null || !connectionClient.getContext().equals(context)) {
            connectionClient.release();
            connectionClient = new ConnectClientImpl(context);
        }
        return connectionClient;
    }

    /**
     * Created with the first Context passed in; later calls return it even if they pass a
     * different Context.
     */
    public synchronized static SceneSyncCallback getSceneSync(@NonNull Context context) {
        Preconditions.checkNotNull(context, "Context must not be null");
        Logger.info(TAG, "getScenceSync:" + context);
        if (null == sceneSync) {
            sceneSync = new SceneSyncClient(context);
        }
        return sceneSync;
    }

}
