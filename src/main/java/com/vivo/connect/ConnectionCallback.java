/*
 * Receives connection events for a remote identifier: initiation, the connection result,
 * disconnection with its data amount, and transfer-layer switch results.
 */
package com.vivo.connect;

import com.vivo.connect.transfer.Masked;
import androidx.annotation.NonNull;

public interface ConnectionCallback {

    void onConnectionInitiated(@NonNull String remoteIdentifier, @NonNull ConnectionInfo info);

    void onConnectionResult(@NonNull String remoteIdentifier, @NonNull ConnectionResult result);

    void onDisconnected(@NonNull String remoteIdentifier, @Masked int dataAmount);

    void onTransferLayerSwitched(@NonNull String remoteIdentifier, @NonNull SwitchLayerResult result);
}
