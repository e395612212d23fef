/*
 * Offers a device-state callback API whose register and unregister calls only write an info log
 * line; callbacks are never stored or invoked, so onStateChanged never fires.
 */
package android.hardware.devicestate;

import com.vivo.easy.logger.EasyLog;

import java.util.concurrent.Executor;

public class DeviceStateManager {

    public interface DeviceStateCallback {
        void onStateChanged(int deviceState);
    }

    public void registerCallback(Executor executor, DeviceStateCallback callback) {
        EasyLog.i("DeviceStateManager", "registerCallback, FW not found, just do nothing in this!");
    }

    public void unregisterCallback(DeviceStateCallback callback) {
        EasyLog.i("DeviceStateManager", "unregisterCallback, FW not found, just do nothing in this!");
    }
}
