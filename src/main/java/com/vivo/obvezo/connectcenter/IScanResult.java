/*
 * This file is auto-generated.  DO NOT MODIFY.
 */
package com.vivo.obvezo.connectcenter;
/**
 * A binder interface that declares no calls of its own, so Stub and Proxy only carry the
 * descriptor and the binder.
 */
public interface IScanResult extends android.os.IInterface
{
  /** Default implementation for IScanResult. */
  public static class Default implements com.vivo.obvezo.connectcenter.IScanResult
  {
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.vivo.obvezo.connectcenter.IScanResult
  {
    /**
     * The interface token: asInterface looks it up to find an implementation in the same process,
     * and INTERFACE_TRANSACTION answers with it.
     */
    private static final java.lang.String DESCRIPTOR = "com.vivo.obvezo.connectcenter.IScanResult";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.vivo.obvezo.connectcenter.IScanResult interface,
     * generating a proxy if needed.
     */
    public static com.vivo.obvezo.connectcenter.IScanResult asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      // When the binder lives in this process, this returns the Stub attached in the constructor,
      // so callers use it directly without parceling; otherwise a Proxy wraps the remote binder.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.vivo.obvezo.connectcenter.IScanResult))) {
        return ((com.vivo.obvezo.connectcenter.IScanResult)iin);
      }
      return new com.vivo.obvezo.connectcenter.IScanResult.Stub.Proxy(obj);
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
        // Android's descriptor query: the reply carries the descriptor string so the caller can
        // check which interface it reached.
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        default:
        {
          // This interface defines no transaction codes, so every other code goes to Binder's own
          // handling.
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements com.vivo.obvezo.connectcenter.IScanResult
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
      public static com.vivo.obvezo.connectcenter.IScanResult sDefaultImpl;
    }
    public static boolean setDefaultImpl(com.vivo.obvezo.connectcenter.IScanResult impl) {
      // Set-once: the first non-null impl wins, and later calls or a null impl leave it unchanged
      // and return false.
      if (Stub.Proxy.sDefaultImpl == null && impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static com.vivo.obvezo.connectcenter.IScanResult getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
}
