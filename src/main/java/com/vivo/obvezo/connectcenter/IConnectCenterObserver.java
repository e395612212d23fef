/*
 * This file is auto-generated.  DO NOT MODIFY.
 */
package com.vivo.obvezo.connectcenter;
/**
 * Carries a thirteen-call Binder interface between processes through its nested types. A caller
 * gets an object from Stub.asInterface, which returns the local implementation when it lives in
 * the same process and otherwise wraps the binder in a Proxy. Each Proxy method writes the
 * interface token and its arguments into a Parcel, sends them under a fixed transaction code, then
 * reads an exception header and any result. On the receiving side Stub.onTransact reads the same
 * values in the same order and calls the abstract method a subclass supplies. When a transaction
 * returns false and a fallback has been installed once through setDefaultImpl, the Proxy hands the
 * call to that fallback instead, and Default offers do-nothing methods usable in that role.
 */
public interface IConnectCenterObserver extends android.os.IInterface
{
  /** Default implementation for IConnectCenterObserver. */
  public static class Default implements com.vivo.obvezo.connectcenter.IConnectCenterObserver
  {
    /**
     * Every Default method does nothing: void calls return at once and value calls return null, or
     * 0 for the one int result, so code that installs Default as the fallback must accept null
     * strings and lists from any call that reaches it.
     */
    @Override public void onServiceDispatch(java.lang.String json, com.vivo.obvezo.connectcenter.IServiceCallback callback) throws android.os.RemoteException
    {
    }
    @Override public java.lang.String onGetCommonBleConfigs() throws android.os.RemoteException
    {
      return null;
    }
    @Override public void onRequestStartScan(com.vivo.obvezo.connectcenter.IScanResult callback) throws android.os.RemoteException
    {
    }
    @Override public void onResquestStopScan(com.vivo.obvezo.connectcenter.ICallbackResult callback) throws android.os.RemoteException
    {
    }
    @Override public java.lang.String onGetPropertyInfo(java.lang.String deviceId) throws android.os.RemoteException
    {
      return null;
    }
    @Override public java.util.List<java.lang.String> onSupportOptionRequestByDevice(java.lang.String deviceId, java.lang.String serviceId) throws android.os.RemoteException
    {
      return null;
    }
    @Override public java.util.List<java.lang.String> onSupportServiceRequestByDevice(java.lang.String deviceId) throws android.os.RemoteException
    {
      return null;
    }
    @Override public java.lang.String onGetServiceSwitchState(java.util.List<java.lang.String> serviceIds) throws android.os.RemoteException
    {
      return null;
    }
    @Override public java.lang.String onGetDeviceConnection(java.lang.String deviceId) throws android.os.RemoteException
    {
      return null;
    }
    /**
     * An int cannot carry null, so 0 is the empty answer here, and a caller cannot tell it apart
     * from a real remote reply of 0.
     */
    @Override public int onCheckServiceIfInUsing(java.lang.String deviceId, java.lang.String serviceId) throws android.os.RemoteException
    {
      return 0;
    }
    @Override public java.lang.String onDynamicNameRequest(java.util.List<java.lang.String> serviceIds) throws android.os.RemoteException
    {
      return null;
    }
    @Override public java.util.List<java.lang.String> onCheckSupportServiceList() throws android.os.RemoteException
    {
      return null;
    }
    @Override public java.lang.String onCheckBoundDeviceExist(java.util.List<java.lang.String> deviceIds) throws android.os.RemoteException
    {
      return null;
    }
    @Override
    public android.os.IBinder asBinder() {
      // Default is not attached to any Binder, so it returns null here; if a Default is passed as
      // a callback through a Proxy, a null binder is written and the receiver sees a null
      // callback.
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.vivo.obvezo.connectcenter.IConnectCenterObserver
  {
    /**
     * The interface token shared by both ends. Each Proxy call writes it first, each onTransact
     * case checks it with enforceInterface, and the constructor registers the Stub under it so
     * queryLocalInterface can find it. Changing the string on one side alone makes every call fail
     * that check.
     */
    private static final java.lang.String DESCRIPTOR = "com.vivo.obvezo.connectcenter.IConnectCenterObserver";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      // Registering this object under DESCRIPTOR lets queryLocalInterface on this Binder return
      // the object itself, so in-process callers reach the subclass directly instead of through a
      // Proxy.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.vivo.obvezo.connectcenter.IConnectCenterObserver interface,
     * generating a proxy if needed.
     */
    public static com.vivo.obvezo.connectcenter.IConnectCenterObserver asInterface(android.os.IBinder obj)
    {
      // A null binder, such as one read from a Parcel where the sender passed no object, becomes a
      // null interface rather than a Proxy around nothing.
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      // A non-null local interface means the Binder lives in this process, and the instanceof test
      // guards against another interface registered under the same token. The object is returned
      // as it is, so calls on it skip parceling and list arguments are passed by reference.
      if (((iin!=null)&&(iin instanceof com.vivo.obvezo.connectcenter.IConnectCenterObserver))) {
        return ((com.vivo.obvezo.connectcenter.IConnectCenterObserver)iin);
      }
      // Any other binder belongs to another process. A new Proxy is made on each call and nothing
      // caches it, so two calls over the same binder give two Proxy objects.
      return new com.vivo.obvezo.connectcenter.IConnectCenterObserver.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      // Returning this means a Stub passed as a callback is written into a Parcel as the Binder
      // itself, which the receiver wraps in its own Proxy.
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      // Each code selects one case that reads the arguments in exactly the order the matching
      // Proxy method wrote them; reading them in another order would hand wrong values to the
      // method.
      switch (code)
      {
        // Answers the standard descriptor query without checking a token, because the caller is
        // asking which interface this is.
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_onServiceDispatch:
        {
          // Reads the token the Proxy wrote and throws SecurityException if it is not DESCRIPTOR,
          // so a parcel meant for another interface never reaches the methods below.
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          com.vivo.obvezo.connectcenter.IServiceCallback _arg1;
          // The callback arrives as a binder and is turned into an interface through its own
          // type's asInterface. A null binder yields a null callback, and a binder from another
          // process yields a proxy over it.
          _arg1 = com.vivo.obvezo.connectcenter.IServiceCallback.Stub.asInterface(data.readStrongBinder());
          this.onServiceDispatch(_arg0, _arg1);
          // The no-exception header must be written before any result, because the Proxy reads it
          // with readException before reading a value; this call has no result, so nothing follows
          // it.
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onGetCommonBleConfigs:
        {
          data.enforceInterface(descriptor);
          // The string the subclass returns, null included, is written after the header and read
          // back by the Proxy with readString.
          java.lang.String _result = this.onGetCommonBleConfigs();
          reply.writeNoException();
          reply.writeString(_result);
          return true;
        }
        case TRANSACTION_onRequestStartScan:
        {
          data.enforceInterface(descriptor);
          com.vivo.obvezo.connectcenter.IScanResult _arg0;
          // As with onServiceDispatch, the scan callback is null when the caller sent no object,
          // and the implementation must allow for that.
          _arg0 = com.vivo.obvezo.connectcenter.IScanResult.Stub.asInterface(data.readStrongBinder());
          this.onRequestStartScan(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onResquestStopScan:
        {
          data.enforceInterface(descriptor);
          com.vivo.obvezo.connectcenter.ICallbackResult _arg0;
          _arg0 = com.vivo.obvezo.connectcenter.ICallbackResult.Stub.asInterface(data.readStrongBinder());
          this.onResquestStopScan(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onGetPropertyInfo:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          java.lang.String _result = this.onGetPropertyInfo(_arg0);
          reply.writeNoException();
          reply.writeString(_result);
          return true;
        }
        case TRANSACTION_onSupportOptionRequestByDevice:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          java.lang.String _arg1;
          _arg1 = data.readString();
          // deviceId and serviceId are read in that order, matching the Proxy's writes. The
          // returned list goes out through writeStringList, which also carries null, so the caller
          // gets null back rather than an empty list.
          java.util.List<java.lang.String> _result = this.onSupportOptionRequestByDevice(_arg0, _arg1);
          reply.writeNoException();
          reply.writeStringList(_result);
          return true;
        }
        case TRANSACTION_onSupportServiceRequestByDevice:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          java.util.List<java.lang.String> _result = this.onSupportServiceRequestByDevice(_arg0);
          reply.writeNoException();
          reply.writeStringList(_result);
          return true;
        }
        case TRANSACTION_onGetServiceSwitchState:
        {
          data.enforceInterface(descriptor);
          java.util.List<java.lang.String> _arg0;
          // createStringArrayList builds a fresh list from the parcel, or returns null if the
          // caller sent a null list. The implementation therefore works on a copy, and changes to
          // it never reach a remote caller.
          _arg0 = data.createStringArrayList();
          java.lang.String _result = this.onGetServiceSwitchState(_arg0);
          reply.writeNoException();
          reply.writeString(_result);
          return true;
        }
        case TRANSACTION_onGetDeviceConnection:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          java.lang.String _result = this.onGetDeviceConnection(_arg0);
          reply.writeNoException();
          reply.writeString(_result);
          return true;
        }
        case TRANSACTION_onCheckServiceIfInUsing:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          java.lang.String _arg1;
          _arg1 = data.readString();
          int _result = this.onCheckServiceIfInUsing(_arg0, _arg1);
          reply.writeNoException();
          // The int result is sent with writeInt and read by the Proxy with readInt; unlike the
          // string and list calls it has no null case.
          reply.writeInt(_result);
          return true;
        }
        case TRANSACTION_onDynamicNameRequest:
        {
          data.enforceInterface(descriptor);
          java.util.List<java.lang.String> _arg0;
          _arg0 = data.createStringArrayList();
          java.lang.String _result = this.onDynamicNameRequest(_arg0);
          reply.writeNoException();
          reply.writeString(_result);
          return true;
        }
        case TRANSACTION_onCheckSupportServiceList:
        {
          data.enforceInterface(descriptor);
          java.util.List<java.lang.String> _result = this.onCheckSupportServiceList();
          reply.writeNoException();
          reply.writeStringList(_result);
          return true;
        }
        case TRANSACTION_onCheckBoundDeviceExist:
        {
          data.enforceInterface(descriptor);
          java.util.List<java.lang.String> _arg0;
          _arg0 = data.createStringArrayList();
          java.lang.String _result = this.onCheckBoundDeviceExist(_arg0);
          reply.writeNoException();
          reply.writeString(_result);
          return true;
        }
        default:
        {
          // Codes not listed, system codes included, go to Binder's own handling, which returns
          // false for codes it does not recognise; that false reaches the caller as the false
          // transact result the Proxy methods check.
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    /**
     * Client-side implementation for a binder in another process: each method packs its arguments,
     * performs one synchronous transaction on mRemote and unpacks the reply.
     */
    private static class Proxy implements com.vivo.obvezo.connectcenter.IConnectCenterObserver
    {
      /**
       * The remote binder that every call is sent to. It is set once in the constructor and
       * returned by asBinder, so passing a Proxy as a callback forwards the original remote
       * object.
       */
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
        // The same token each Proxy method writes at the start of its parcel.
        return DESCRIPTOR;
      }
      @Override public void onServiceDispatch(java.lang.String json, com.vivo.obvezo.connectcenter.IServiceCallback callback) throws android.os.RemoteException
      {
        // Both parcels come from a shared pool and must be returned through recycle; the finally
        // block recycles them even when transact or readException throws.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          // The token must be the first value written, since enforceInterface on the receiving
          // side reads it before any argument.
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(json);
          // A null callback is sent as a null binder, and the receiving Stub turns it back into a
          // null callback.
          _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          // Flags of 0 make the call synchronous: transact blocks until the remote onTransact has
          // filled _reply, and it returns false when the remote end did not handle the code.
          boolean _status = mRemote.transact(Stub.TRANSACTION_onServiceDispatch, _data, _reply, 0);
          // The call goes to the fallback only when transact reports an unhandled code and a
          // fallback is installed. The return inside try still runs the finally block, so the
          // parcels are recycled.
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onServiceDispatch(json, callback);
            return;
          }
          // readException consumes the header written by writeNoException, or rethrows an
          // exception the remote side wrote in its place, so a remote failure surfaces here in the
          // caller.
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public java.lang.String onGetCommonBleConfigs() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onGetCommonBleConfigs, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            // For calls with a result, the fallback's value is returned directly, for example null
            // from Default, and _reply is never read.
            return getDefaultImpl().onGetCommonBleConfigs();
          }
          _reply.readException();
          // The result follows the header, so it can only be read after readException has consumed
          // that header.
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public void onRequestStartScan(com.vivo.obvezo.connectcenter.IScanResult callback) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_onRequestStartScan, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onRequestStartScan(callback);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onResquestStopScan(com.vivo.obvezo.connectcenter.ICallbackResult callback) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_onResquestStopScan, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onResquestStopScan(callback);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public java.lang.String onGetPropertyInfo(java.lang.String deviceId) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(deviceId);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onGetPropertyInfo, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().onGetPropertyInfo(deviceId);
          }
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.util.List<java.lang.String> onSupportOptionRequestByDevice(java.lang.String deviceId, java.lang.String serviceId) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.util.List<java.lang.String> _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // deviceId is written before serviceId, and onTransact reads _arg0 then _arg1 in the
          // same order; swapping these lines would swap the two IDs at the receiver.
          _data.writeString(deviceId);
          _data.writeString(serviceId);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onSupportOptionRequestByDevice, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().onSupportOptionRequestByDevice(deviceId, serviceId);
          }
          _reply.readException();
          // createStringArrayList returns null when the remote method returned null, so callers
          // must handle both null and an empty list.
          _result = _reply.createStringArrayList();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.util.List<java.lang.String> onSupportServiceRequestByDevice(java.lang.String deviceId) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.util.List<java.lang.String> _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(deviceId);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onSupportServiceRequestByDevice, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().onSupportServiceRequestByDevice(deviceId);
          }
          _reply.readException();
          _result = _reply.createStringArrayList();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.lang.String onGetServiceSwitchState(java.util.List<java.lang.String> serviceIds) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // The whole list is copied into the parcel. A null list is sent as a null marker and
          // arrives as null at the receiving Stub.
          _data.writeStringList(serviceIds);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onGetServiceSwitchState, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().onGetServiceSwitchState(serviceIds);
          }
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.lang.String onGetDeviceConnection(java.lang.String deviceId) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(deviceId);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onGetDeviceConnection, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().onGetDeviceConnection(deviceId);
          }
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public int onCheckServiceIfInUsing(java.lang.String deviceId, java.lang.String serviceId) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(deviceId);
          _data.writeString(serviceId);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onCheckServiceIfInUsing, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().onCheckServiceIfInUsing(deviceId, serviceId);
          }
          _reply.readException();
          // readInt yields the value the Stub wrote with writeInt after the header.
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.lang.String onDynamicNameRequest(java.util.List<java.lang.String> serviceIds) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStringList(serviceIds);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onDynamicNameRequest, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().onDynamicNameRequest(serviceIds);
          }
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.util.List<java.lang.String> onCheckSupportServiceList() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.util.List<java.lang.String> _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // This call sends only the token, and the list comes back through createStringArrayList.
          boolean _status = mRemote.transact(Stub.TRANSACTION_onCheckSupportServiceList, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().onCheckSupportServiceList();
          }
          _reply.readException();
          _result = _reply.createStringArrayList();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.lang.String onCheckBoundDeviceExist(java.util.List<java.lang.String> deviceIds) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStringList(deviceIds);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onCheckBoundDeviceExist, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().onCheckBoundDeviceExist(deviceIds);
          }
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      /**
       * The fallback is static, so every Proxy of this interface in the process shares it. Each
       * Proxy method reads it through getDefaultImpl after transact returns false.
       */
      public static com.vivo.obvezo.connectcenter.IConnectCenterObserver sDefaultImpl;
    }
    /**
     * Codes start at FIRST_CALL_TRANSACTION, which is 1, and rise by one per method, so
     * onServiceDispatch is 1 and onCheckBoundDeviceExist is 13. Proxy and onTransact both use
     * these constants, so both ends must share this numbering or a call lands in the wrong case.
     */
    static final int TRANSACTION_onServiceDispatch = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_onGetCommonBleConfigs = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_onRequestStartScan = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_onResquestStopScan = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_onGetPropertyInfo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_onSupportOptionRequestByDevice = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
    static final int TRANSACTION_onSupportServiceRequestByDevice = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
    static final int TRANSACTION_onGetServiceSwitchState = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
    static final int TRANSACTION_onGetDeviceConnection = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
    static final int TRANSACTION_onCheckServiceIfInUsing = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
    static final int TRANSACTION_onDynamicNameRequest = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
    static final int TRANSACTION_onCheckSupportServiceList = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
    static final int TRANSACTION_onCheckBoundDeviceExist = (android.os.IBinder.FIRST_CALL_TRANSACTION + 12);
    /**
     * Installs the fallback only once. The first non-null impl is stored and true is returned; a
     * later call, or a null impl, leaves the stored value unchanged and returns false. For
     * example, setDefaultImpl(new Default()) returns true, and a second call with any object
     * returns false.
     */
    public static boolean setDefaultImpl(com.vivo.obvezo.connectcenter.IConnectCenterObserver impl) {
      if (Stub.Proxy.sDefaultImpl == null && impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    /**
     * Returns the installed fallback, or null when none has been set; each Proxy method checks for
     * null before using it.
     */
    public static com.vivo.obvezo.connectcenter.IConnectCenterObserver getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  /**
   * Each method below is reached either directly, when asInterface found a local object, or
   * through onTransact on a Binder thread for remote callers. Implementations must be ready for
   * null string, list and callback arguments.
   */
  public void onServiceDispatch(java.lang.String json, com.vivo.obvezo.connectcenter.IServiceCallback callback) throws android.os.RemoteException;
  public java.lang.String onGetCommonBleConfigs() throws android.os.RemoteException;
  public void onRequestStartScan(com.vivo.obvezo.connectcenter.IScanResult callback) throws android.os.RemoteException;
  public void onResquestStopScan(com.vivo.obvezo.connectcenter.ICallbackResult callback) throws android.os.RemoteException;
  public java.lang.String onGetPropertyInfo(java.lang.String deviceId) throws android.os.RemoteException;
  public java.util.List<java.lang.String> onSupportOptionRequestByDevice(java.lang.String deviceId, java.lang.String serviceId) throws android.os.RemoteException;
  public java.util.List<java.lang.String> onSupportServiceRequestByDevice(java.lang.String deviceId) throws android.os.RemoteException;
  public java.lang.String onGetServiceSwitchState(java.util.List<java.lang.String> serviceIds) throws android.os.RemoteException;
  public java.lang.String onGetDeviceConnection(java.lang.String deviceId) throws android.os.RemoteException;
  public int onCheckServiceIfInUsing(java.lang.String deviceId, java.lang.String serviceId) throws android.os.RemoteException;
  public java.lang.String onDynamicNameRequest(java.util.List<java.lang.String> serviceIds) throws android.os.RemoteException;
  public java.util.List<java.lang.String> onCheckSupportServiceList() throws android.os.RemoteException;
  public java.lang.String onCheckBoundDeviceExist(java.util.List<java.lang.String> deviceIds) throws android.os.RemoteException;
}
