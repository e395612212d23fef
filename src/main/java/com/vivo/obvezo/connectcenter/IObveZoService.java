/*
 * This file is auto-generated.  DO NOT MODIFY.
 */
package com.vivo.obvezo.connectcenter;
/**
 * Service contract for binding, unbinding, listing and reordering devices and for registering an
 * observer. Calls either go straight to a same-process Stub or through a Proxy that parcels
 * arguments, waits for the reply and reads any result back in the order the Stub wrote it.
 */
public interface IObveZoService extends android.os.IInterface
{
  /** Default implementation for IObveZoService. */
  public static class Default implements com.vivo.obvezo.connectcenter.IObveZoService
  {
    /**
     * Default ignores every request and never invokes the result callback.
     */
    @Override public void checkAndBindDevice(java.lang.String deviceId, com.vivo.obvezo.connectcenter.ICallbackResult result) throws android.os.RemoteException
    {
    }
    /**
     * As a fallback, the list and MAC queries return null, so callers that may reach Default must
     * handle null.
     */
    @Override public java.util.List<com.vivo.obvezo.connectcenter.bean.BoundDeviceInfo> getAllBoundDevice() throws android.os.RemoteException
    {
      return null;
    }
    @Override public java.lang.String getMacByDeviceId(java.lang.String deviceId) throws android.os.RemoteException
    {
      return null;
    }
    @Override public void onDeviceOrderChange(java.util.List<java.lang.String> deviceIds, com.vivo.obvezo.connectcenter.ICallbackResult result) throws android.os.RemoteException
    {
    }
    @Override public void setCallbackObserver(com.vivo.obvezo.connectcenter.IObveZoObserver observer) throws android.os.RemoteException
    {
    }
    @Override public void unbindDevice(java.lang.String deviceId, com.vivo.obvezo.connectcenter.ICallbackResult result) throws android.os.RemoteException
    {
    }
    @Override
    public android.os.IBinder asBinder() {
      // With no Binder behind Default, asBinder returns null and Default cannot be sent to another
      // process.
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.vivo.obvezo.connectcenter.IObveZoService
  {
    /**
     * Token checked by enforceInterface on every request except descriptor queries; it must match
     * in both processes.
     */
    private static final java.lang.String DESCRIPTOR = "com.vivo.obvezo.connectcenter.IObveZoService";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      // Attaching under DESCRIPTOR lets asInterface return this object directly inside its own
      // process.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.vivo.obvezo.connectcenter.IObveZoService interface,
     * generating a proxy if needed.
     */
    public static com.vivo.obvezo.connectcenter.IObveZoService asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      // A same-process Stub is returned as is, so arguments such as lists are passed by reference
      // instead of being copied through a Parcel.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.vivo.obvezo.connectcenter.IObveZoService))) {
        return ((com.vivo.obvezo.connectcenter.IObveZoService)iin);
      }
      // Any other binder is wrapped in a new Proxy on each call.
      return new com.vivo.obvezo.connectcenter.IObveZoService.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      switch (code)
      {
        // Answers descriptor queries without reading a token.
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_checkAndBindDevice:
        {
          // Consumes the token the Proxy wrote first and throws on mismatch, before any argument
          // is read.
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          com.vivo.obvezo.connectcenter.ICallbackResult _arg1;
          // The callback arrives as a binder; asInterface turns it into a Proxy back to the
          // caller's process, or null if the caller passed null, so the implementation must allow
          // a null result.
          _arg1 = com.vivo.obvezo.connectcenter.ICallbackResult.Stub.asInterface(data.readStrongBinder());
          this.checkAndBindDevice(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_getAllBoundDevice:
        {
          data.enforceInterface(descriptor);
          // The method runs before anything is written, and the no-error marker must precede the
          // list, because Proxy calls readException before createTypedArrayList.
          java.util.List<com.vivo.obvezo.connectcenter.bean.BoundDeviceInfo> _result = this.getAllBoundDevice();
          reply.writeNoException();
          reply.writeTypedList(_result);
          return true;
        }
        case TRANSACTION_getMacByDeviceId:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          java.lang.String _result = this.getMacByDeviceId(_arg0);
          reply.writeNoException();
          // A null MAC is written as a null string and read back as null by the Proxy.
          reply.writeString(_result);
          return true;
        }
        case TRANSACTION_onDeviceOrderChange:
        {
          data.enforceInterface(descriptor);
          java.util.List<java.lang.String> _arg0;
          // Reads the list written by writeStringList; a null list comes back as null.
          _arg0 = data.createStringArrayList();
          com.vivo.obvezo.connectcenter.ICallbackResult _arg1;
          _arg1 = com.vivo.obvezo.connectcenter.ICallbackResult.Stub.asInterface(data.readStrongBinder());
          this.onDeviceOrderChange(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_setCallbackObserver:
        {
          data.enforceInterface(descriptor);
          com.vivo.obvezo.connectcenter.IObveZoObserver _arg0;
          // The observer binder becomes an IObveZoObserver proxy, so later observer calls from the
          // service travel back into the registering process.
          _arg0 = com.vivo.obvezo.connectcenter.IObveZoObserver.Stub.asInterface(data.readStrongBinder());
          this.setCallbackObserver(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_unbindDevice:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          com.vivo.obvezo.connectcenter.ICallbackResult _arg1;
          _arg1 = com.vivo.obvezo.connectcenter.ICallbackResult.Stub.asInterface(data.readStrongBinder());
          this.unbindDevice(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        default:
        {
          // Undefined codes are left to Binder's own onTransact.
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    /**
     * Each Proxy method obtains two parcels, writes the token and arguments, transacts
     * synchronously, reads the reply and recycles both parcels in finally.
     */
    private static class Proxy implements com.vivo.obvezo.connectcenter.IObveZoService
    {
      private android.os.IBinder mRemote;
      Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override public android.os.IBinder asBinder()
      {
        return mRemote;
      }
      public java.lang.String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      @Override public void checkAndBindDevice(java.lang.String deviceId, com.vivo.obvezo.connectcenter.ICallbackResult result) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(deviceId);
          // Only the callback's binder is sent, and a null callback becomes a null binder.
          _data.writeStrongBinder((((result!=null))?(result.asBinder()):(null)));
          // Flags 0 block until the remote method returns; the callback may still be invoked
          // later, independent of this return.
          boolean _status = mRemote.transact(Stub.TRANSACTION_checkAndBindDevice, _data, _reply, 0);
          // If the remote did not handle the code and a default is registered, the request is
          // served locally by that default instead.
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().checkAndBindDevice(deviceId, result);
            return;
          }
          // Rethrows any exception the remote reported in the reply.
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public java.util.List<com.vivo.obvezo.connectcenter.bean.BoundDeviceInfo> getAllBoundDevice() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.util.List<com.vivo.obvezo.connectcenter.bean.BoundDeviceInfo> _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getAllBoundDevice, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            // Returning from inside try still runs finally, so the parcels are recycled on this
            // path too.
            return getDefaultImpl().getAllBoundDevice();
          }
          _reply.readException();
          // Read after readException, matching the Stub, which writes the no-error marker before
          // the list.
          _result = _reply.createTypedArrayList(com.vivo.obvezo.connectcenter.bean.BoundDeviceInfo.CREATOR);
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        // _result is set only inside try, so this line is reached only after a successful read;
        // any throw skips it.
        return _result;
      }
      @Override public java.lang.String getMacByDeviceId(java.lang.String deviceId) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(deviceId);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getMacByDeviceId, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getMacByDeviceId(deviceId);
          }
          _reply.readException();
          // May be null when the remote returned null.
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public void onDeviceOrderChange(java.util.List<java.lang.String> deviceIds, com.vivo.obvezo.connectcenter.ICallbackResult result) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // The ids go by value; reordering the caller's list afterwards does not affect what the
          // service received.
          _data.writeStringList(deviceIds);
          _data.writeStrongBinder((((result!=null))?(result.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_onDeviceOrderChange, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onDeviceOrderChange(deviceIds, result);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void setCallbackObserver(com.vivo.obvezo.connectcenter.IObveZoObserver observer) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // A null observer is sent as a null binder, and the Stub passes it on as null.
          _data.writeStrongBinder((((observer!=null))?(observer.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_setCallbackObserver, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().setCallbackObserver(observer);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void unbindDevice(java.lang.String deviceId, com.vivo.obvezo.connectcenter.ICallbackResult result) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(deviceId);
          _data.writeStrongBinder((((result!=null))?(result.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_unbindDevice, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().unbindDevice(deviceId, result);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      /**
       * One fallback for all IObveZoService proxies in the process.
       */
      public static com.vivo.obvezo.connectcenter.IObveZoService sDefaultImpl;
    }
    /**
     * Codes run from 1 to 6 in declaration order, for example TRANSACTION_unbindDevice = 1 + 5 =
     * 6; adding or moving a method changes these codes, so both processes must agree on the method
     * order.
     */
    static final int TRANSACTION_checkAndBindDevice = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_getAllBoundDevice = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_getMacByDeviceId = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_onDeviceOrderChange = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_setCallbackObserver = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_unbindDevice = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
    /**
     * The first non-null impl is kept; later calls, or calls with null, return false.
     */
    public static boolean setDefaultImpl(com.vivo.obvezo.connectcenter.IObveZoService impl) {
      if (Stub.Proxy.sDefaultImpl == null && impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static com.vivo.obvezo.connectcenter.IObveZoService getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  public void checkAndBindDevice(java.lang.String deviceId, com.vivo.obvezo.connectcenter.ICallbackResult result) throws android.os.RemoteException;
  public java.util.List<com.vivo.obvezo.connectcenter.bean.BoundDeviceInfo> getAllBoundDevice() throws android.os.RemoteException;
  public java.lang.String getMacByDeviceId(java.lang.String deviceId) throws android.os.RemoteException;
  public void onDeviceOrderChange(java.util.List<java.lang.String> deviceIds, com.vivo.obvezo.connectcenter.ICallbackResult result) throws android.os.RemoteException;
  public void setCallbackObserver(com.vivo.obvezo.connectcenter.IObveZoObserver observer) throws android.os.RemoteException;
  public void unbindDevice(java.lang.String deviceId, com.vivo.obvezo.connectcenter.ICallbackResult result) throws android.os.RemoteException;
}
