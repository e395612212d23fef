/*
 * Marshals each IEventTransfer call into a Parcel headed by the interface token and sends it over
 * the remote binder under a fixed transaction code: 1 to 7, and 101. The begin helper obtains and
 * heads the parcel, and the send helper fires it one-way and recycles it afterwards. The order of
 * the writes in each method is the wire format, so any change must be matched on the receiving
 * side.
 */
package com.vivo.vcodetransfer;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.vivo.vcodetransfer.ashmem.ASharedMemoryCompat;
import com.vivo.vcodetransfer.ashmemholder.ASharedMemoryHolderCompat;

import java.util.Map;

/**
 * Client side of IEventTransfer: writes each call the way EventTransferNative.onTransact reads it.
 * Every call but getASharedMemoryHolderCompat is one-way.
 */
class EventTransferProxy implements IEventTransfer {
    private static final String DESCRIPTOR = "com.vivo.vcodetransfer.IEventTransfer";
    private final IBinder mRemote;

    EventTransferProxy(IBinder remote) {
        mRemote = remote;
    }

    @Override
    public IBinder asBinder() {
        return mRemote;
    }

    /**
     * One-way transact returns without waiting and with no reply parcel, so errors inside the
     * remote handler are not reported back. The finally recycles data even when transact throws.
     */
    private void send(int code, Parcel data) throws RemoteException {
        try {
            mRemote.transact(code, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }

    private static Parcel begin() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        return data;
    }

    @Override
    public void singleEvent(String moduleId, String eventId, long startTime, long duration, Map params)
            throws RemoteException {
        Parcel data = begin();
        data.writeString(moduleId);
        data.writeString(eventId);
        data.writeLong(startTime);
        data.writeLong(duration);
        data.writeMap(params);
        send(1, data);
    }

    @Override
    public void traceEvent(String moduleId, String eventId, Map params, Map pierceParams)
            throws RemoteException {
        Parcel data = begin();
        data.writeString(moduleId);
        data.writeString(eventId);
        data.writeMap(params);
        data.writeMap(pierceParams);
        send(2, data);
    }

    @Override
    public void dataEvent(String moduleId, String eventId, String sdkVersion, byte[] bytes, int size)
            throws RemoteException {
        Parcel data = begin();
        data.writeString(moduleId);
        data.writeString(eventId);
        data.writeString(sdkVersion);
        // The size is written before the array, the reverse of the parameter order, and the reader
        // must take them in this order.
        data.writeInt(size);
        data.writeByteArray(bytes);
        send(3, data);
    }

    @Override
    public void simpleEvent(String moduleId, String eventId, String params) throws RemoteException {
        Parcel data = begin();
        data.writeString(moduleId);
        data.writeString(eventId);
        data.writeString(params);
        send(4, data);
    }

    @Override
    public void dispatchEvent(String moduleId, String eventId, Map params) throws RemoteException {
        Parcel data = begin();
        data.writeString(moduleId);
        data.writeString(eventId);
        data.writeMap(params);
        send(5, data);
    }

    @Override
    public void dataEventAShMem(String moduleId, String eventId, String sdkVersion, byte[] bytes, int size)
            throws RemoteException {
        Parcel data = begin();
        data.writeString(moduleId);
        data.writeString(eventId);
        data.writeString(sdkVersion);
        // The bytes travel inside the shared-memory wrapper, which writes itself into the parcel;
        // the size argument is not sent at all.
        ASharedMemoryCompat shMem = new ASharedMemoryCompat();
        shMem.setData(bytes);
        shMem.writeToParcel(data, 0);
        // The wrapper is released after the send whether or not it throws; send has already
        // recycled data.
        try {
            send(6, data);
        } finally {
            shMem.release();
        }
    }

    @Override
    public ASharedMemoryHolderCompat getASharedMemoryHolderCompat() throws RemoteException {
        Parcel data = begin();
        Parcel reply = Parcel.obtain();
        try {
            // This is the only two-way call: flag 0 makes the caller block until the remote side
            // fills reply.
            mRemote.transact(7, data, reply, 0);
            // Rethrows any exception the remote side wrote into the reply before a result is read.
            reply.readException();
            // A leading int marks presence: 0 means null, and any other value means a holder
            // follows.
            return reply.readInt() != 0 ? ASharedMemoryHolderCompat.CREATOR.createFromParcel(reply) : null;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void traceActivityState(Bundle state) throws RemoteException {
        Parcel data = begin();
        // Presence flag as in the holder reply: 1 followed by the bundle, or 0 alone for null.
        if (state != null) {
            data.writeInt(1);
            state.writeToParcel(data, 0);
        } else {
            data.writeInt(0);
        }
        send(101, data);
    }
}
