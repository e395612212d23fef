/*
 * Declares the public API of a device connection client, which ConnectionManager hands out as a
 * ConnectClientImpl. It covers registering advertise configs, scanning and advertising, and
 * connecting and transferring payloads to a remote device. It also covers checking and switching
 * session state, disconnecting and rejecting, authorization, and account login queries. Most
 * operations return a Task for asynchronous completion. Results and events arrive through callback
 * interfaces such as ConnectionLifecycleCallback, PayloadCallback, CheckSessionCallback and
 * ScanListener. release ends a client's use; ConnectionManager calls it before replacing the
 * cached instance.
 */
package app.connect;

import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;

import androidx.annotation.NonNull;

import app.device.advertise.AdvertiseRequest;
import app.device.model.AdvertiseOptions;
import app.device.model.ScanListener;
import app.device.model.ScanOptions;
import app.scene.options.CommonOptions;
import com.vivo.connect.transfer.Masked;
import com.vivo.connect.transfer.Payload;
import com.vivo.connect.transfer.PayloadCallback;
import app.scene.task.Task;
import app.scene.task.TaskImpl;

public abstract class ConnectionClient {

    /**
     * 5 * 1024 is 5120, a size limit in bytes exposed to callers.
     */
    public static final int MAX_ADVERTISE_SIZE = 5 * 1024;

    /**
     * Also 5120; ConnectionManager separately exposes a larger MAX_PAYLOAD_SIZE of 20480.
     */
    public static final int MAX_DATA_SIZE = 5 * 1024;

    public abstract int getBaseVersion();

    public abstract void addAdvertiseConfig(@NonNull AdvertiseRequest request);

    public abstract void setCommonOptions(@NonNull CommonOptions options);

    public abstract void createAuthorizationMessenger(ServiceDisconnectListener listener);

    public abstract Task<String> getDeviceId();

    public abstract Task<String> getAdvertiseConfig(@NonNull String remoteDeviceId);

    public abstract void disableAdvertiseConfig(@NonNull String remoteDeviceId);

    public abstract void enableAdvertiseConfig(@NonNull String remoteDeviceId);

    public abstract void removeAdvertiseConfig(@NonNull String remoteDeviceId);

    /**
     * Registers the lifecycle callback together with the connection options, without naming a
     * remote device.
     */
    public abstract void setConnectionCallback(@NonNull ConnectOptions options, @NonNull ConnectionLifecycleCallback callback);

    /**
     * Both the service id sd and the remote device id identify the target; lifecycle events for
     * this attempt go to the supplied callback.
     */
    public abstract Task<Void> connect(@NonNull String sd, @NonNull String remoteDeviceId, @NonNull ConnectOptions options, @NonNull ConnectionLifecycleCallback callback);

    /**
     * Identifies the payload to stop by its numeric id within the sd and device pair.
     */
    public abstract Task<Void> cancelTransmit(@NonNull String sd, @NonNull String remoteDeviceId, @NonNull long payloadId);

    /**
     * Takes the same masked data-amount value that ConnectOptions and sendPayload use.
     */
    public abstract Task<Void> switchTransferLayer(@NonNull String sd, @NonNull String remoteDeviceId, @Masked int dataAmount);

    public abstract TaskImpl<Void> notifyUseBleConnect(@NonNull boolean isConnecting);

    /**
     * Deprecated variant that binds a callback to a service id instead of to a ConnectOptions
     * object.
     */
    @Deprecated
    public abstract void setConnectionCallbackForService(@NonNull String sd, @NonNull ConnectionLifecycleCallback callback);

    public abstract Task<Void> sendPayload(@NonNull String sd, @NonNull String remoteDeviceId, @NonNull Payload payload, @Masked int dataAmount);

    /**
     * Takes a CommonOptions bundle; the deprecated acceptPayloadConnection below takes sd and the
     * remote device id as separate strings.
     */
    public abstract Task<Void> acceptConnectionWithOptions(@NonNull CommonOptions options, @NonNull PayloadCallback callback);

    @Deprecated
    public abstract Task<Void> acceptPayloadConnection(@NonNull String sd, @NonNull String remoteDeviceId, @NonNull PayloadCallback callback);

    public abstract Task<Void> checkConnectState(@NonNull String sd, @NonNull String remoteDeviceId, @NonNull CheckSessionCallback checkSessionCallback);

    @Deprecated
    public abstract Task<Void> disconnectP2p(@NonNull String sd, @NonNull String remoteDeviceId);

    /**
     * The options-based counterpart of the deprecated disconnectP2p, which takes separate sd and
     * device id strings.
     */
    public abstract Task<Void> disconnectP2pWithOptions(@NonNull CommonOptions options);

    @Deprecated
    public abstract void disconnectDevice(@NonNull String remoteDeviceId, @NonNull String sessionId);

    public abstract Task<Boolean> checkAppAuthorization();

    public abstract Task<Boolean> openAuthorization(@NonNull ConnectResultCallback callback);

    public abstract Task<Void> rejectConnection(@NonNull String sd, @NonNull String remoteDeviceId);

    /**
     * Same split as above: rejectConnection takes separate strings, while this form takes a
     * CommonOptions bundle.
     */
    public abstract Task<Void> rejectConnectionWithOptions(@NonNull CommonOptions options);

    /**
     * Scans are keyed by sd, and stopScan takes the same sd.
     */
    public abstract Task<Void> startScan(@NonNull String sd, @NonNull ScanOptions scanOptions, @NonNull ScanListener scanListener);

    public abstract void stopScan(@NonNull String sd);

    /**
     * Advertising is keyed by serviceId, which stopAdvertising takes again.
     */
    public abstract Task<Void> startAdvertising(@NonNull String serviceId, @NonNull String advertiseId, @NonNull AdvertiseOptions options, @NonNull ConnectionLifecycleCallback callback);

    public abstract void stopAdvertising(@NonNull String serviceId);

    /**
     * Passes the platform's Bluetooth LE advertise settings, data, scan response and callback as
     * given; stopOriginalAdvertising takes the same serviceId.
     */
    public abstract Task<Void> startOriginalAdvertising(@NonNull String serviceId, AdvertiseSettings advertiseSettings,
                                                        AdvertiseData advertiseData, AdvertiseData scanRespData, AdvertiseCallback callback);

    public abstract Task<Void> stopOriginalAdvertising(@NonNull String serviceId);

    /**
     * Account operations: a login prompt tied to a session, a login-state query, and a listener
     * for account list updates.
     */
    public abstract Task<Void> showAccountLoginPrompt(@NonNull String sessionId, @NonNull AccountLoginListener accountLoginListener);

    public abstract Task<Boolean> isAccountLogin();

    public abstract void setAccountsUpdateCallback(@NonNull AccountsUpdatedListener updatedListener);

    public abstract TaskImpl<Void> checkConnectInfo(@NonNull ConnectBoolCallback connectBoolCallback);

    /**
     * ConnectionManager calls this on the cached client before it creates a replacement for a
     * different Context.
     */
    public abstract void release();

}
