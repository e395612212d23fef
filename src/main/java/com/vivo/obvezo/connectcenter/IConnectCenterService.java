/*
 * This file is auto-generated.  DO NOT MODIFY.
 */
package com.vivo.obvezo.connectcenter;
/**
 * Carries an eleven-call Binder interface between processes. Its calls take device IDs, string
 * lists, maps and ICallbackResult binders, and setCallbackObserver hands an IConnectCenterObserver
 * to the implementation. Stub.asInterface gives callers the local object when it lives in their
 * process and a Proxy otherwise. Each Proxy method writes the token and its arguments, performs
 * one synchronous transaction, then reads the exception header and any string or int result, while
 * Stub.onTransact reads the same values in the same order and calls the subclass. A Proxy whose
 * transaction returns false forwards the call to a static fallback that setDefaultImpl installs
 * once.
 */
public interface IConnectCenterService extends android.os.IInterface
{
  /** Default implementation for IConnectCenterService. */
  public static class Default implements com.vivo.obvezo.connectcenter.IConnectCenterService
  {
    /**
     * All Default methods do nothing: value calls return null, and getIfSupportConnectCenter
     * returns 0. A caller that falls back to Default therefore gets empty answers, and Default
     * never invokes any callback it is given.
     */
    @Override public void checkAndBindDevice(java.lang.String deviceId, com.vivo.obvezo.connectcenter.ICallbackResult callback) throws android.os.RemoteException
    {
    }
    @Override public java.lang.String checkDeviceBound(java.util.List<java.lang.String> deviceIds) throws android.os.RemoteException
    {
      return null;
    }
    @Override public java.lang.String getBoundDeviceByType(java.lang.String type) throws android.os.RemoteException
    {
      return null;
    }
    @Override public java.lang.String getBoundDevices(java.lang.String pkgName) throws android.os.RemoteException
    {
      return null;
    }
    @Override public int getIfSupportConnectCenter() throws android.os.RemoteException
    {
      // 0 is the only empty answer an int can give, so a caller cannot tell it apart from a real
      // remote 0.
      return 0;
    }
    @Override public void notifyDeviceEvent(java.lang.String localDeviceId, com.vivo.obvezo.connectcenter.ICallbackResult callback) throws android.os.RemoteException
    {
    }
    @Override public void reportBusinessInfo(java.lang.String deviceId, java.lang.String businessJson, com.vivo.obvezo.connectcenter.ICallbackResult callback) throws android.os.RemoteException
    {
    }
    @Override public void setCallbackObserver(com.vivo.obvezo.connectcenter.IConnectCenterObserver observer) throws android.os.RemoteException
    {
    }
    @Override public void unbindDevice(java.lang.String deviceId, com.vivo.obvezo.connectcenter.ICallbackResult callback) throws android.os.RemoteException
    {
    }
    @Override public void updateDeviceExt(java.lang.String deviceId, java.util.Map extMap, com.vivo.obvezo.connectcenter.ICallbackResult callback) throws android.os.RemoteException
    {
    }
    @Override public void updateDeviceInfo(java.lang.String deviceId, java.util.Map deviceInfo, java.util.Map extInfo, com.vivo.obvezo.connectcenter.ICallbackResult callback) throws android.os.RemoteException
    {
    }
    @Override
    public android.os.IBinder asBinder() {
      // Default has no Binder behind it and returns null here. If a Default is passed through a
      // Proxy where a binder is expected, a null binder is sent.
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.vivo.obvezo.connectcenter.IConnectCenterService
  {
    /**
     * This token differs from the observer interface's token. Both interfaces number their codes
     * from 1, so a parcel sent to the wrong interface is rejected by enforceInterface rather than
     * run against a same-numbered method.
     */
    private static final java.lang.String DESCRIPTOR = "com.vivo.obvezo.connectcenter.IConnectCenterService";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      // Registration lets queryLocalInterface return this object, which is how asInterface finds
      // the local service and skips the Proxy.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.vivo.obvezo.connectcenter.IConnectCenterService interface,
     * generating a proxy if needed.
     */
    public static com.vivo.obvezo.connectcenter.IConnectCenterService asInterface(android.os.IBinder obj)
    {
      // A null binder gives a null service, never a Proxy over nothing.
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      // Same-process case: the registered object is returned and called directly, so maps and
      // lists are passed by reference rather than copied.
      if (((iin!=null)&&(iin instanceof com.vivo.obvezo.connectcenter.IConnectCenterService))) {
        return ((com.vivo.obvezo.connectcenter.IConnectCenterService)iin);
      }
      // Any other binder is remote; a new Proxy is built on every call.
      return new com.vivo.obvezo.connectcenter.IConnectCenterService.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      // Returning this lets the service itself be written into a Parcel as its own Binder.
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      // Each case must read arguments in the order the matching Proxy method wrote them.
      switch (code)
      {
        case INTERFACE_TRANSACTION:
        {
          // The descriptor query is answered without a token check.
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_checkAndBindDevice:
        {
          // Rejects a parcel whose leading token is not DESCRIPTOR with SecurityException before
          // any argument is read.
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          com.vivo.obvezo.connectcenter.ICallbackResult _arg1;
          // The callback binder becomes an ICallbackResult through that type's asInterface, and a
          // null binder gives a null callback.
          _arg1 = com.vivo.obvezo.connectcenter.ICallbackResult.Stub.asInterface(data.readStrongBinder());
          this.checkAndBindDevice(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_checkDeviceBound:
        {
          data.enforceInterface(descriptor);
          java.util.List<java.lang.String> _arg0;
          // The list is rebuilt as a new ArrayList, or null when the caller sent a null list.
          _arg0 = data.createStringArrayList();
          java.lang.String _result = this.checkDeviceBound(_arg0);
          reply.writeNoException();
          // writeNoException precedes the string so the Proxy can run readException first; a null
          // result goes back as null.
          reply.writeString(_result);
          return true;
        }
        case TRANSACTION_getBoundDeviceByType:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          java.lang.String _result = this.getBoundDeviceByType(_arg0);
          reply.writeNoException();
          reply.writeString(_result);
          return true;
        }
        case TRANSACTION_getBoundDevices:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          java.lang.String _result = this.getBoundDevices(_arg0);
          reply.writeNoException();
          reply.writeString(_result);
          return true;
        }
        case TRANSACTION_getIfSupportConnectCenter:
        {
          data.enforceInterface(descriptor);
          int _result = this.getIfSupportConnectCenter();
          reply.writeNoException();
          // The int follows the header. Through the Default fallback this call yields 0.
          reply.writeInt(_result);
          return true;
        }
        case TRANSACTION_notifyDeviceEvent:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          com.vivo.obvezo.connectcenter.ICallbackResult _arg1;
          _arg1 = com.vivo.obvezo.connectcenter.ICallbackResult.Stub.asInterface(data.readStrongBinder());
          this.notifyDeviceEvent(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_reportBusinessInfo:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          java.lang.String _arg1;
          // The second string is read after deviceId, matching the Proxy's write order.
          _arg1 = data.readString();
          com.vivo.obvezo.connectcenter.ICallbackResult _arg2;
          _arg2 = com.vivo.obvezo.connectcenter.ICallbackResult.Stub.asInterface(data.readStrongBinder());
          this.reportBusinessInfo(_arg0, _arg1, _arg2);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_setCallbackObserver:
        {
          data.enforceInterface(descriptor);
          com.vivo.obvezo.connectcenter.IConnectCenterObserver _arg0;
          // The observer binder becomes an IConnectCenterObserver through that interface's
          // asInterface. That gives a Proxy when the caller is in another process, the caller's
          // own Stub when it is local, and null when no object was sent. Calls the implementation
          // makes on it travel back to the caller.
          _arg0 = com.vivo.obvezo.connectcenter.IConnectCenterObserver.Stub.asInterface(data.readStrongBinder());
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
        case TRANSACTION_updateDeviceExt:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          java.util.Map _arg1;
          // The class loader of this Stub's class is used to rebuild map values, so it must be
          // able to load the class of any Parcelable value the caller put in the map.
          java.lang.ClassLoader cl = (java.lang.ClassLoader)this.getClass().getClassLoader();
          // readHashMap builds a new HashMap from the parcel, or returns null when the sender
          // wrote a null map. The implementation therefore gets a copy, whatever Map type the
          // caller used.
          _arg1 = data.readHashMap(cl);
          com.vivo.obvezo.connectcenter.ICallbackResult _arg2;
          _arg2 = com.vivo.obvezo.connectcenter.ICallbackResult.Stub.asInterface(data.readStrongBinder());
          this.updateDeviceExt(_arg0, _arg1, _arg2);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_updateDeviceInfo:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          java.util.Map _arg1;
          java.lang.ClassLoader cl = (java.lang.ClassLoader)this.getClass().getClassLoader();
          _arg1 = data.readHashMap(cl);
          java.util.Map _arg2;
          // The two maps are read in the order the Proxy writes them, deviceInfo first and extInfo
          // second, with the same loader; swapping the reads would swap the maps.
          _arg2 = data.readHashMap(cl);
          com.vivo.obvezo.connectcenter.ICallbackResult _arg3;
          _arg3 = com.vivo.obvezo.connectcenter.ICallbackResult.Stub.asInterface(data.readStrongBinder());
          this.updateDeviceInfo(_arg0, _arg1, _arg2, _arg3);
          reply.writeNoException();
          return true;
        }
        default:
        {
          // Unknown codes go to Binder's handling, which returns false for codes it does not
          // recognise.
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    /**
     * Remote-side implementation: each method packs its arguments, makes one blocking transaction
     * on mRemote and unpacks the reply.
     */
    private static class Proxy implements com.vivo.obvezo.connectcenter.IConnectCenterService
    {
      /**
       * The remote service binder, fixed at construction and returned by asBinder.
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
        return DESCRIPTOR;
      }
      @Override public void checkAndBindDevice(java.lang.String deviceId, com.vivo.obvezo.connectcenter.ICallbackResult callback) throws android.os.RemoteException
      {
        // Pooled parcels; the finally block returns them even if packing, transact or
        // readException throws.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          // The token goes first because enforceInterface reads it before any argument.
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(deviceId);
          // A null callback is written as a null binder and reaches the service as null.
          _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          // Flags of 0 make this a blocking call that waits for the service's reply.
          boolean _status = mRemote.transact(Stub.TRANSACTION_checkAndBindDevice, _data, _reply, 0);
          // When transact returns false and a fallback exists, the call is repeated on the
          // fallback with the original arguments, and _reply is not read.
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().checkAndBindDevice(deviceId, callback);
            return;
          }
          // Rethrows any exception the service wrote in place of the no-exception header.
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public java.lang.String checkDeviceBound(java.util.List<java.lang.String> deviceIds) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // A null list is written as a null marker, and the Stub's createStringArrayList turns it
          // back into null.
          _data.writeStringList(deviceIds);
          boolean _status = mRemote.transact(Stub.TRANSACTION_checkDeviceBound, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().checkDeviceBound(deviceIds);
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
      @Override public java.lang.String getBoundDeviceByType(java.lang.String type) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(type);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getBoundDeviceByType, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getBoundDeviceByType(type);
          }
          _reply.readException();
          // The result string is read after the header and may be null.
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.lang.String getBoundDevices(java.lang.String pkgName) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(pkgName);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getBoundDevices, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getBoundDevices(pkgName);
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
      @Override public int getIfSupportConnectCenter() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // No arguments follow the token for this call.
          boolean _status = mRemote.transact(Stub.TRANSACTION_getIfSupportConnectCenter, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getIfSupportConnectCenter();
          }
          _reply.readException();
          // readInt returns the value the Stub wrote after writeNoException.
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public void notifyDeviceEvent(java.lang.String localDeviceId, com.vivo.obvezo.connectcenter.ICallbackResult callback) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // localDeviceId is the only string sent before the callback binder.
          _data.writeString(localDeviceId);
          _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_notifyDeviceEvent, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().notifyDeviceEvent(localDeviceId, callback);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void reportBusinessInfo(java.lang.String deviceId, java.lang.String businessJson, com.vivo.obvezo.connectcenter.ICallbackResult callback) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(deviceId);
          // deviceId and businessJson are written as two plain strings, and the Stub reads them in
          // that order; the text is passed through unparsed here.
          _data.writeString(businessJson);
          _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_reportBusinessInfo, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().reportBusinessInfo(deviceId, businessJson, callback);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void setCallbackObserver(com.vivo.obvezo.connectcenter.IConnectCenterObserver observer) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // The observer is sent as a binder: a local Stub goes as itself, a Proxy forwards its
          // remote binder, and null goes as a null binder.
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
      @Override public void unbindDevice(java.lang.String deviceId, com.vivo.obvezo.connectcenter.ICallbackResult callback) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(deviceId);
          _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_unbindDevice, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().unbindDevice(deviceId, callback);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void updateDeviceExt(java.lang.String deviceId, java.util.Map extMap, com.vivo.obvezo.connectcenter.ICallbackResult callback) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(deviceId);
          // writeMap writes each key and value with writeValue, so every entry must be a type
          // Parcel can write, or packing throws before transact is reached.
          _data.writeMap(extMap);
          _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_updateDeviceExt, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().updateDeviceExt(deviceId, extMap, callback);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void updateDeviceInfo(java.lang.String deviceId, java.util.Map deviceInfo, java.util.Map extInfo, com.vivo.obvezo.connectcenter.ICallbackResult callback) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(deviceId);
          // deviceInfo is written before extInfo, matching the two readHashMap calls in
          // onTransact.
          _data.writeMap(deviceInfo);
          _data.writeMap(extInfo);
          _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_updateDeviceInfo, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            // The fallback receives the caller's original maps, not copies, since nothing was read
            // back from a parcel.
            getDefaultImpl().updateDeviceInfo(deviceId, deviceInfo, extInfo, callback);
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
       * The fallback is static, so one value serves every Proxy of this interface in the process.
       */
      public static com.vivo.obvezo.connectcenter.IConnectCenterService sDefaultImpl;
    }
    /**
     * Codes run from FIRST_CALL_TRANSACTION, which is 1, upward in method order, so
     * checkAndBindDevice is 1, setCallbackObserver is 8 and updateDeviceInfo is 11. Proxy and
     * onTransact both use these constants, so both ends must share this numbering.
     */
    static final int TRANSACTION_checkAndBindDevice = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_checkDeviceBound = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_getBoundDeviceByType = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_getBoundDevices = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_getIfSupportConnectCenter = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_notifyDeviceEvent = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
    static final int TRANSACTION_reportBusinessInfo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
    static final int TRANSACTION_setCallbackObserver = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
    static final int TRANSACTION_unbindDevice = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
    static final int TRANSACTION_updateDeviceExt = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
    static final int TRANSACTION_updateDeviceInfo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
    /**
     * Stores the first non-null impl and returns true; any later call, or a null impl, changes
     * nothing and returns false.
     */
    public static boolean setDefaultImpl(com.vivo.obvezo.connectcenter.IConnectCenterService impl) {
      if (Stub.Proxy.sDefaultImpl == null && impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    /**
     * Returns the fallback, or null when none has been installed; Proxy methods check for null
     * before delegating.
     */
    public static com.vivo.obvezo.connectcenter.IConnectCenterService getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  /**
   * Implementations are reached directly in-process or through onTransact for remote callers, and
   * must accept null strings, lists, maps and callbacks.
   */
  public void checkAndBindDevice(java.lang.String deviceId, com.vivo.obvezo.connectcenter.ICallbackResult callback) throws android.os.RemoteException;
  public java.lang.String checkDeviceBound(java.util.List<java.lang.String> deviceIds) throws android.os.RemoteException;
  public java.lang.String getBoundDeviceByType(java.lang.String type) throws android.os.RemoteException;
  public java.lang.String getBoundDevices(java.lang.String pkgName) throws android.os.RemoteException;
  public int getIfSupportConnectCenter() throws android.os.RemoteException;
  public void notifyDeviceEvent(java.lang.String localDeviceId, com.vivo.obvezo.connectcenter.ICallbackResult callback) throws android.os.RemoteException;
  public void reportBusinessInfo(java.lang.String deviceId, java.lang.String businessJson, com.vivo.obvezo.connectcenter.ICallbackResult callback) throws android.os.RemoteException;
  /**
   * The Proxy sends the observer as a binder, so a remote implementation receives an
   * IConnectCenterObserver proxy through which it can call the caller's observer methods.
   */
  public void setCallbackObserver(com.vivo.obvezo.connectcenter.IConnectCenterObserver observer) throws android.os.RemoteException;
  public void unbindDevice(java.lang.String deviceId, com.vivo.obvezo.connectcenter.ICallbackResult callback) throws android.os.RemoteException;
  public void updateDeviceExt(java.lang.String deviceId, java.util.Map extMap, com.vivo.obvezo.connectcenter.ICallbackResult callback) throws android.os.RemoteException;
  public void updateDeviceInfo(java.lang.String deviceId, java.util.Map deviceInfo, java.util.Map extInfo, com.vivo.obvezo.connectcenter.ICallbackResult callback) throws android.os.RemoteException;
}
