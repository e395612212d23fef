/*
 * This file is auto-generated.  DO NOT MODIFY.
 */
package com.vivo.obvezo.connectcenter;
/**
 * Binder interface with one call, onCallbackResult(int, String), which a receiver implements by
 * extending Stub and a sender reaches through the Proxy returned by Stub.asInterface.
 */
public interface ICallbackResult extends android.os.IInterface
{
  /** Default implementation for ICallbackResult. */
  public static class Default implements com.vivo.obvezo.connectcenter.ICallbackResult
  {
    /**
     * No-op used as a fallback: once passed to setDefaultImpl, it receives calls that the remote
     * side did not handle.
     */
    @Override public void onCallbackResult(int result, java.lang.String msg) throws android.os.RemoteException
    {
    }
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.vivo.obvezo.connectcenter.ICallbackResult
  {
    private static final java.lang.String DESCRIPTOR = "com.vivo.obvezo.connectcenter.ICallbackResult";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.vivo.obvezo.connectcenter.ICallbackResult interface,
     * generating a proxy if needed.
     */
    public static com.vivo.obvezo.connectcenter.ICallbackResult asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      // A binder living in this process yields its own Stub directly, so the call runs as a plain
      // method call without parceling.
      if (((iin!=null)&&(iin instanceof com.vivo.obvezo.connectcenter.ICallbackResult))) {
        return ((com.vivo.obvezo.connectcenter.ICallbackResult)iin);
      }
      return new com.vivo.obvezo.connectcenter.ICallbackResult.Stub.Proxy(obj);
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
        case TRANSACTION_onCallbackResult:
        {
          // Rejects the parcel unless it starts with the same DESCRIPTOR the Proxy writes.
          data.enforceInterface(descriptor);
          int _arg0;
          // Arguments are read in the order the Proxy writes them, int then String; changing one
          // side alone misaligns both values.
          _arg0 = data.readInt();
          java.lang.String _arg1;
          _arg1 = data.readString();
          this.onCallbackResult(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements com.vivo.obvezo.connectcenter.ICallbackResult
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
      @Override public void onCallbackResult(int result, java.lang.String msg) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(result);
          _data.writeString(msg);
          // transact returns false when the receiving side reported the code as unknown; only
          // then, and only if a default is set, the call is handed to sDefaultImpl instead of
          // reading a reply.
          boolean _status = mRemote.transact(Stub.TRANSACTION_onCallbackResult, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onCallbackResult(result, msg);
            return;
          }
          // Rethrows an exception the receiver wrote into the reply; on success it consumes the
          // no-exception header.
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      /**
       * Static, so one fallback serves every Proxy of this interface in the process.
       */
      public static com.vivo.obvezo.connectcenter.ICallbackResult sDefaultImpl;
    }
    static final int TRANSACTION_onCallbackResult = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    public static boolean setDefaultImpl(com.vivo.obvezo.connectcenter.ICallbackResult impl) {
      // The fallback can be set once; a second call, or a null argument, leaves it unchanged and
      // returns false.
      if (Stub.Proxy.sDefaultImpl == null && impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static com.vivo.obvezo.connectcenter.ICallbackResult getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  public void onCallbackResult(int result, java.lang.String msg) throws android.os.RemoteException;
}
