package app.connect;

import androidx.annotation.NonNull;

import com.vivo.connect.transfer.Masked;

/**
 * Events of one connection session, each keyed by session id: initiation with ConnectionInfo,
 * result with EndpointInfo, disconnection with a data amount, and a transfer-layer switch.
 */
public interface ConnectionLifecycleCallback {

    void onConnectionInitiated(@NonNull String sessionId, @NonNull ConnectionInfo connectionInfo);

    void onConnectionResult(@NonNull String sessionId, @NonNull EndpointInfo endpointInfo);

    void onDisconnected(@NonNull String sessionId, @Masked int dataAmount);

    void onTransferLayerSwitched(@NonNull String sessionId, @NonNull TransferInfo transferInfo);

}
