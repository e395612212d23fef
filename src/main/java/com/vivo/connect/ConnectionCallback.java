package com.vivo.connect;

import com.vivo.connect.transfer.Masked;
import com.vivo.handoff.core.annotation.NonNull2;

/**
 * Connection lifecycle events. Every method names the remote side by its identifier.
 */
public interface ConnectionCallback {

    void onConnectionInitiated(@NonNull2 String remoteIdentifier, @NonNull2 ConnectionInfo info);

    void onConnectionResult(@NonNull2 String remoteIdentifier, @NonNull2 ConnectionResult result);

    /**
     * Also passes a DataAmount value with the disconnect.
     */
    void onDisconnected(@NonNull2 String remoteIdentifier, @Masked int dataAmount);

    void onTransferLayerSwitched(@NonNull2 String remoteIdentifier, @NonNull2 SwitchLayerResult result);
}
