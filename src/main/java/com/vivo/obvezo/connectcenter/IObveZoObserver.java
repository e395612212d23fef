/*
 * This file is auto-generated.  DO NOT MODIFY.
 */
package com.vivo.obvezo.connectcenter;
/**
 * Contract for delivering bound-device and device-state updates across processes. A caller holds
 * either the Stub subclass itself, when it lives in the same process, or a Proxy that writes each
 * call into a Parcel and blocks until the receiver returns.
 */
public interface IObveZoObserver extends android.os.IInterface
{
  /** Default implementation for IObveZoObserver. */
  public static class Default implements com.vivo.obvezo.connectcenter.IObveZoObserver
  {
    /**
     * The no-op bodies let Default be registered through Stub.setDefaultImpl as the fallback that
     * a Proxy calls when the remote side does not handle a transaction code.
     */
    @Override public void onBoundDeviceChanged(com.vivo.obvezo.connectcenter.bean.BoundDeviceInfo boundDeviceInfo) throws android.os.RemoteException
    {
    }
    @Override public void onBoundDeviceSortChanged(java.util.List<com.vivo.obvezo.connectcenter.bean.BoundDeviceInfo> boundDeviceInfos) throws android.os.RemoteException
    {
    }
    @Override public void onDeviceStateChanged(java.lang.String connDeviceId, com.vivo.obvezo.connectcenter.bean.DeviceInfo deviceInfo) throws android.os.RemoteException
    {
    }
    /**
     * Default has no Binder behind it, so asBinder gives null and a Default cannot be passed to
     * another process.
     */
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.vivo.obvezo.connectcenter.IObveZoObserver
  {
    /**
     * Interface token written first into every request; enforceInterface on the receiving side
     * rejects a Parcel whose token differs, so both processes must use the same string.
     */
    private static final java.lang.String DESCRIPTOR = "com.vivo.obvezo.connectcenter.IObveZoObserver";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      // Registering this object under DESCRIPTOR is what lets queryLocalInterface in asInterface
      // find it when caller and receiver share a process.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.vivo.obvezo.connectcenter.IObveZoObserver interface,
     * generating a proxy if needed.
     */
    public static com.vivo.obvezo.connectcenter.IObveZoObserver asInterface(android.os.IBinder obj)
    {
      // A null binder maps to a null interface, so callers must check the result before use.
      if ((obj==null)) {
        return null;
      }
      // When the binder is a local Stub, its own object is returned and calls stay plain Java
      // calls with no parceling.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.vivo.obvezo.connectcenter.IObveZoObserver))) {
        return ((com.vivo.obvezo.connectcenter.IObveZoObserver)iin);
      }
      return new com.vivo.obvezo.connectcenter.IObveZoObserver.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      // The code is one of the TRANSACTION_ constants below, and each case reads arguments in
      // exactly the order the matching Proxy method wrote them.
      switch (code)
      {
        // Descriptor queries are answered without a token check, because the request carries no
        // token.
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_onBoundDeviceChanged:
        {
          // The token must be consumed before any argument, since Proxy writes it first; a
          // mismatch throws instead of running the method.
          data.enforceInterface(descriptor);
          com.vivo.obvezo.connectcenter.bean.BoundDeviceInfo _arg0;
          // An int flag precedes the object: 1 means a BoundDeviceInfo follows, and 0 means the
          // caller passed null, so null is rebuilt as null.
          if ((0!=data.readInt())) {
            _arg0 = com.vivo.obvezo.connectcenter.bean.BoundDeviceInfo.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.onBoundDeviceChanged(_arg0);
          // Writes the no-error marker that Proxy's readException consumes.
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onBoundDeviceSortChanged:
        {
          data.enforceInterface(descriptor);
          java.util.List<com.vivo.obvezo.connectcenter.bean.BoundDeviceInfo> _arg0;
          // A null list sent by writeTypedList arrives here as null, not as an empty list.
          _arg0 = data.createTypedArrayList(com.vivo.obvezo.connectcenter.bean.BoundDeviceInfo.CREATOR);
          this.onBoundDeviceSortChanged(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onDeviceStateChanged:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          // Order is string, presence flag, then DeviceInfo, matching onDeviceStateChanged in
          // Proxy.
          _arg0 = data.readString();
          com.vivo.obvezo.connectcenter.bean.DeviceInfo _arg1;
          if ((0!=data.readInt())) {
            _arg1 = com.vivo.obvezo.connectcenter.bean.DeviceInfo.CREATOR.createFromParcel(data);
          }
          else {
            _arg1 = null;
          }
          this.onDeviceStateChanged(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        default:
        {
          // Codes this interface does not define go to Binder's own handling.
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements com.vivo.obvezo.connectcenter.IObveZoObserver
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
      @Override public void onBoundDeviceChanged(com.vivo.obvezo.connectcenter.bean.BoundDeviceInfo boundDeviceInfo) throws android.os.RemoteException
      {
        // Both parcels come from the platform pool and are returned in the finally block, even
        // when transact or readException throws.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((boundDeviceInfo!=null)) {
            _data.writeInt(1);
            boundDeviceInfo.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          // Flags 0 make the call synchronous, so the caller waits until the remote onTransact
          // finishes.
          boolean _status = mRemote.transact(Stub.TRANSACTION_onBoundDeviceChanged, _data, _reply, 0);
          // transact returns false when the remote did not handle the code; only then, and only if
          // a default is registered, the call is redirected to it locally.
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onBoundDeviceChanged(boundDeviceInfo);
            return;
          }
          // Rethrows an exception the remote reported in the reply, otherwise just consumes the
          // no-error marker.
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onBoundDeviceSortChanged(java.util.List<com.vivo.obvezo.connectcenter.bean.BoundDeviceInfo> boundDeviceInfos) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeTypedList(boundDeviceInfos);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onBoundDeviceSortChanged, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onBoundDeviceSortChanged(boundDeviceInfos);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onDeviceStateChanged(java.lang.String connDeviceId, com.vivo.obvezo.connectcenter.bean.DeviceInfo deviceInfo) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(connDeviceId);
          if ((deviceInfo!=null)) {
            _data.writeInt(1);
            deviceInfo.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_onDeviceStateChanged, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onDeviceStateChanged(connDeviceId, deviceInfo);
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
       * Static, so one fallback is shared by every Proxy of this interface in the process.
       */
      public static com.vivo.obvezo.connectcenter.IObveZoObserver sDefaultImpl;
    }
    /**
     * Codes are offsets from FIRST_CALL_TRANSACTION, which is 1, giving 1, 2 and 3; inserting a
     * method shifts the later codes, so both processes must be built from the same method order.
     */
    static final int TRANSACTION_onBoundDeviceChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_onBoundDeviceSortChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_onDeviceStateChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    /**
     * The first non-null impl wins; a later call, or a call with null, returns false and leaves
     * the registered fallback unchanged.
     */
    public static boolean setDefaultImpl(com.vivo.obvezo.connectcenter.IObveZoObserver impl) {
      if (Stub.Proxy.sDefaultImpl == null && impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static com.vivo.obvezo.connectcenter.IObveZoObserver getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  public void onBoundDeviceChanged(com.vivo.obvezo.connectcenter.bean.BoundDeviceInfo boundDeviceInfo) throws android.os.RemoteException;
  public void onBoundDeviceSortChanged(java.util.List<com.vivo.obvezo.connectcenter.bean.BoundDeviceInfo> boundDeviceInfos) throws android.os.RemoteException;
  public void onDeviceStateChanged(java.lang.String connDeviceId, com.vivo.obvezo.connectcenter.bean.DeviceInfo deviceInfo) throws android.os.RemoteException;
}
