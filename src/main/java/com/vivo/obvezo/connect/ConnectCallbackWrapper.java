/*
 * Wraps a client connection callback and forwards each event to it unchanged, adding side effects
 * on two events. A successful result for a session on channel 4 calls DisconnectManager.cancel(),
 * and a disconnect with code 0 removes the service id from both the LE and NFC lists of
 * UseCaseSwitcher. The connection manager is fetched once from the App singleton at construction.
 */
package com.vivo.obvezo.connect;

import android.os.RemoteException;
import android.util.Log;

import com.vivo.connbase.App;
import com.vivo.obvezo.IConnectionCallback;
import com.vivo.obvezo.discovery.UseCaseSwitcher;
import com.vivo.connbase.nfc.DisconnectManager;
import com.vivo.connbase.util.JsonUtils;

public class ConnectCallbackWrapper extends IConnectionCallback.Stub {
  private static final String TAG = "ConnectCallbackWrapper";
  private IConnectionCallback callback;
  private ConnectManager connectionManager;

  public ConnectCallbackWrapper(IConnectionCallback connectionCallback) {
    this.callback = connectionCallback;
    this.connectionManager = App.getInstance().getConnectionManager();
  }

  @Override
  public void onConnectionRequest(String deviceId, String param) throws RemoteException {
    callback.onConnectionRequest(deviceId, param);
  }



  @Override
  public void onConnectionResult(String deviceId, String params) throws RemoteException {
    // The JSON params, not the deviceId argument, supply the ids used to find the session; the
    // deviceId argument is only passed on.
    ConnectionResult result = JsonUtils.toConnectionResult(params);

    ConnectionSession session = this.connectionManager.openSession(result.getDeviceId(),
            result.getServiceId());
    // Status 0 or 201 counts as success; for example, status 201 on a session whose channel is 4
    // triggers the cancel, while 201 on channel 2 does not.
    boolean success = result.getStatus() == 0
            || result.getStatus() == 201;

    if (session != null && session.getChannel() == 4 && success) {
      DisconnectManager.getInstance().cancel();
    }

    callback.onConnectionResult(deviceId, params);
  }

  @Override
  public void onDisconnect(String deviceId, String serviceId, int code)
      throws RemoteException {
    Log.i(TAG, "onDisconnect:deviceId = " + deviceId + ", serviceId = " + serviceId
        + ", dataAmount = " + code);
    // The client is told first; the cleanup below runs only for code 0, and is skipped if this
    // forward throws RemoteException.
    callback.onDisconnect(deviceId, serviceId, code);

    if (code == 0) {
      UseCaseSwitcher.getInstance().removeLeService(serviceId);
      UseCaseSwitcher.getInstance().removeNfcService(serviceId);
    }
  }

  @Override
  public void onTransferLayerSwitched(String frId, String params) throws RemoteException {
    callback.onTransferLayerSwitched(frId, params);
  }
}
