/*
 * Binder stub that forwards each of its three payload callbacks, with the same arguments, to the
 * wrapped client callback.
 */
package com.vivo.connbase.transfer;

import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.vivo.obvezo.IPayloadCallback;

/**
 * The service's own IPayloadCallback for an accepted connection: hands each payload event on to
 * the client's callback.
 */
public class PayloadCallbackWrapper extends IPayloadCallback.Stub {
    private final IPayloadCallback callback;

    public PayloadCallbackWrapper(IPayloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onPayloadReceived(String deviceId, String payload) throws RemoteException {
        // A RemoteException from the client callback, e.g. when its process has died, propagates
        // to whoever called this stub instead of being caught here.
        callback.onPayloadReceived(deviceId, payload);
    }

    @Override
    public void onPayloadTransferUpdate(String deviceId, String update) throws RemoteException {
        callback.onPayloadTransferUpdate(deviceId, update);
    }

    @Override
    public void onFileReceived(String deviceId, String payload, ParcelFileDescriptor descriptor)
            throws RemoteException {
        // The descriptor is passed on as received; this wrapper neither closes nor copies it.
        callback.onFileReceived(deviceId, payload, descriptor);
    }
}
