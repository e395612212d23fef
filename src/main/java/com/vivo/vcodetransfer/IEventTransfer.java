/*
 * Declares the calls a client makes on the event service. These are several event kinds keyed by
 * module and event id, a large-payload variant, a query for the shared-memory holder and an
 * activity-state report. Each method can throw RemoteException when the binder call fails.
 */
package com.vivo.vcodetransfer;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.vivo.vcodetransfer.ashmemholder.ASharedMemoryHolderCompat;

import java.util.Map;

/**
 * Binder interface of the system's event service "vcode"; EventTransferNative is its stub and
 * EventTransferProxy its client side.
 */
public interface IEventTransfer extends IInterface {
    void singleEvent(String moduleId, String eventId, long startTime, long duration, Map params)
            throws RemoteException;

    void traceEvent(String moduleId, String eventId, Map params, Map pierceParams) throws RemoteException;

    void dataEvent(String moduleId, String eventId, String sdkVersion, byte[] data, int size)
            throws RemoteException;

    void simpleEvent(String moduleId, String eventId, String params) throws RemoteException;

    void dispatchEvent(String moduleId, String eventId, Map params) throws RemoteException;

    /**
     * Takes the same arguments as dataEvent, but the payload bytes travel through shared memory
     * instead of the parcel.
     */
    void dataEventAShMem(String moduleId, String eventId, String sdkVersion, byte[] data, int size)
            throws RemoteException;

    ASharedMemoryHolderCompat getASharedMemoryHolderCompat() throws RemoteException;

    void traceActivityState(Bundle state) throws RemoteException;
}
