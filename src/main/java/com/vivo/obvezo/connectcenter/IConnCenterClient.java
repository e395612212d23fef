/*
 * This file is auto-generated.  DO NOT MODIFY.
 */
package com.vivo.obvezo.connectcenter;
/**
 * Binder interface through which one connection hands out three further service interfaces: each
 * getter returns a binder that the caller turns into its own interface, so the single
 * IConnCenterClient held by ConnectCenterConnection reaches all three services.
 */
public interface IConnCenterClient extends android.os.IInterface
{
  /** Default implementation for IConnCenterClient. */
  public static class Default implements com.vivo.obvezo.connectcenter.IConnCenterClient
  {
    /**
     * Every getter of this fallback returns null, so a call it absorbs yields no service.
     */
    @Override public com.vivo.obvezo.connectcenter.IConnectCenterService getConnectCenterService() throws android.os.RemoteException
    {
      return null;
    }
    @Override public com.vivo.obvezo.connectcenter.IConnCoworkService getConnCoworkService() throws android.os.RemoteException
    {
      return null;
    }
    @Override public com.vivo.obvezo.connectcenter.IObveZoService getObveZoService() throws android.os.RemoteException
    {
      return null;
    }
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.vivo.obvezo.connectcenter.IConnCenterClient
  {
    private static final java.lang.String DESCRIPTOR = "com.vivo.obvezo.connectcenter.IConnCenterClient";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      // Registering under DESCRIPTOR lets asInterface in the same process return this object
      // rather than a Proxy.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.vivo.obvezo.connectcenter.IConnCenterClient interface,
     * generating a proxy if needed.
     */
    public static com.vivo.obvezo.connectcenter.IConnCenterClient asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      // The instanceof check keeps the cast from failing when the local object registered under
      // this descriptor does not implement IConnCenterClient.
      if (((iin!=null)&&(iin instanceof com.vivo.obvezo.connectcenter.IConnCenterClient))) {
        return ((com.vivo.obvezo.connectcenter.IConnCenterClient)iin);
      }
      return new com.vivo.obvezo.connectcenter.IConnCenterClient.Stub.Proxy(obj);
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
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_getConnectCenterService:
        {
          // Each case first checks the interface token the Proxy wrote, then calls the subclass's
          // getter.
          data.enforceInterface(descriptor);
          com.vivo.obvezo.connectcenter.IConnectCenterService _result = this.getConnectCenterService();
          reply.writeNoException();
          // The service is sent as a strong binder so the caller can invoke it; a null result is
          // written as a null binder, which the Proxy turns back into null.
          reply.writeStrongBinder((((_result!=null))?(_result.asBinder()):(null)));
          return true;
        }
        case TRANSACTION_getConnCoworkService:
        {
          data.enforceInterface(descriptor);
          com.vivo.obvezo.connectcenter.IConnCoworkService _result = this.getConnCoworkService();
          reply.writeNoException();
          reply.writeStrongBinder((((_result!=null))?(_result.asBinder()):(null)));
          return true;
        }
        case TRANSACTION_getObveZoService:
        {
          data.enforceInterface(descriptor);
          com.vivo.obvezo.connectcenter.IObveZoService _result = this.getObveZoService();
          reply.writeNoException();
          reply.writeStrongBinder((((_result!=null))?(_result.asBinder()):(null)));
          return true;
        }
        default:
        {
          // Codes outside the three getters and INTERFACE_TRANSACTION go to Binder's own handling,
          // which returns false for codes it does not know.
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements com.vivo.obvezo.connectcenter.IConnCenterClient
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
      @Override public com.vivo.obvezo.connectcenter.IConnectCenterService getConnectCenterService() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        com.vivo.obvezo.connectcenter.IConnectCenterService _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Flags 0: the caller blocks until the server's getter returns.
          boolean _status = mRemote.transact(Stub.TRANSACTION_getConnectCenterService, _data, _reply, 0);
          // A false status means the remote did not handle this code; a set sDefaultImpl then
          // answers instead.
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getConnectCenterService();
          }
          // readException must come first, since the server writes its exception header before the
          // binder.
          _reply.readException();
          // asInterface returns the local object when the service lives in this process and a
          // Proxy otherwise; a null binder gives null.
          _result = com.vivo.obvezo.connectcenter.IConnectCenterService.Stub.asInterface(_reply.readStrongBinder());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        // The returned interface holds only the binder, so recycling the parcels above does not
        // affect it.
        return _result;
      }
      @Override public com.vivo.obvezo.connectcenter.IConnCoworkService getConnCoworkService() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        com.vivo.obvezo.connectcenter.IConnCoworkService _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getConnCoworkService, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getConnCoworkService();
          }
          _reply.readException();
          // Same pattern as getConnectCenterService, with the binder wrapped as
          // IConnCoworkService.
          _result = com.vivo.obvezo.connectcenter.IConnCoworkService.Stub.asInterface(_reply.readStrongBinder());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public com.vivo.obvezo.connectcenter.IObveZoService getObveZoService() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        com.vivo.obvezo.connectcenter.IObveZoService _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getObveZoService, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getObveZoService();
          }
          _reply.readException();
          // Same pattern, wrapped as IObveZoService.
          _result = com.vivo.obvezo.connectcenter.IObveZoService.Stub.asInterface(_reply.readStrongBinder());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      /**
       * One fallback per process, shared by every Proxy of this interface.
       */
      public static com.vivo.obvezo.connectcenter.IConnCenterClient sDefaultImpl;
    }
    /**
     * Codes follow declaration order from FIRST_CALL_TRANSACTION; sender and receiver must number
     * the three getters the same way, or a call lands on a different getter.
     */
    static final int TRANSACTION_getConnectCenterService = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_getConnCoworkService = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_getObveZoService = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    public static boolean setDefaultImpl(com.vivo.obvezo.connectcenter.IConnCenterClient impl) {
      // Only the first non-null implementation is kept; later calls return false.
      if (Stub.Proxy.sDefaultImpl == null && impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static com.vivo.obvezo.connectcenter.IConnCenterClient getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  /**
   * Returns null when the implementation returns null or when a no-op Default answered the call.
   */
  public com.vivo.obvezo.connectcenter.IConnectCenterService getConnectCenterService() throws android.os.RemoteException;
  public com.vivo.obvezo.connectcenter.IConnCoworkService getConnCoworkService() throws android.os.RemoteException;
  public com.vivo.obvezo.connectcenter.IObveZoService getObveZoService() throws android.os.RemoteException;
}
