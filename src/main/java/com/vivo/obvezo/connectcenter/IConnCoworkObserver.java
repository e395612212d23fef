/*
 * This file is auto-generated.  DO NOT MODIFY.
 */
package com.vivo.obvezo.connectcenter;
/**
 * Binder observer interface with nine void callbacks, through which changes to authorization,
 * bound devices, device order, properties, state, switches, service resource ids, service switch
 * states and supported services are pushed to a receiver that extends Stub. The sender calls
 * through the Proxy from Stub.asInterface, and each call blocks until the receiver returns.
 */
public interface IConnCoworkObserver extends android.os.IInterface
{
  /** Default implementation for IConnCoworkObserver. */
  public static class Default implements com.vivo.obvezo.connectcenter.IConnCoworkObserver
  {
    /**
     * Each method of this fallback is a no-op and asBinder returns null, so it only absorbs calls
     * the remote side did not handle after setDefaultImpl installs it.
     */
    @Override public void onAuthorizationChange(java.lang.String packageName, int state) throws android.os.RemoteException
    {
    }
    @Override public void onBoundDeviceChanged(com.vivo.obvezo.connectcenter.bean.BoundDeviceInfo boundDeviceInfo) throws android.os.RemoteException
    {
    }
    @Override public void onDeviceOrderChange(java.util.List<java.lang.String> deviceIds) throws android.os.RemoteException
    {
    }
    @Override public void onDevicePropertyChange(java.lang.String deviceId, java.lang.String json) throws android.os.RemoteException
    {
    }
    @Override public void onDeviceStateChanged(com.vivo.obvezo.connectcenter.bean.DeviceInfo deviceInfo) throws android.os.RemoteException
    {
    }
    @Override public void onDeviceSwitchChange(java.lang.String deviceId, com.vivo.obvezo.connectcenter.bean.DeviceSwitch deviceSwitch) throws android.os.RemoteException
    {
    }
    @Override public void onServiceResIdChange(java.lang.String serviceId, int resId) throws android.os.RemoteException
    {
    }
    @Override public void onServiceSwitchStateChanged(java.util.List<com.vivo.obvezo.connectcenter.bean.SwitchInfo> switchInfos) throws android.os.RemoteException
    {
    }
    @Override public void onSupportServiceChanged(java.lang.String deviceId, java.lang.String serviceId, int state) throws android.os.RemoteException
    {
    }
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.vivo.obvezo.connectcenter.IConnCoworkObserver
  {
    /**
     * Both Stub and Proxy use this string as the interface token, and the receiving side compares
     * it in enforceInterface.
     */
    private static final java.lang.String DESCRIPTOR = "com.vivo.obvezo.connectcenter.IConnCoworkObserver";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      // Attaching under DESCRIPTOR lets a same-process asInterface return this observer itself, so
      // callbacks then run as direct method calls.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.vivo.obvezo.connectcenter.IConnCoworkObserver interface,
     * generating a proxy if needed.
     */
    public static com.vivo.obvezo.connectcenter.IConnCoworkObserver asInterface(android.os.IBinder obj)
    {
      // A null binder yields a null observer, so callers must check before calling.
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      // Any other local interface, or none, leads to a Proxy that parcels every call.
      if (((iin!=null)&&(iin instanceof com.vivo.obvezo.connectcenter.IConnCoworkObserver))) {
        return ((com.vivo.obvezo.connectcenter.IConnCoworkObserver)iin);
      }
      return new com.vivo.obvezo.connectcenter.IConnCoworkObserver.Stub.Proxy(obj);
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
          // Answers the descriptor query that Binder-level callers send with
          // INTERFACE_TRANSACTION.
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_onAuthorizationChange:
        {
          // Every case starts by checking the token written by writeInterfaceToken in the matching
          // Proxy method; a mismatch throws SecurityException before the callback runs.
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          // packageName and state are read in the order the Proxy writes them: String, then int.
          _arg0 = data.readString();
          int _arg1;
          _arg1 = data.readInt();
          this.onAuthorizationChange(_arg0, _arg1);
          // The reply carries only the no-exception header, which the Proxy's readException
          // consumes.
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onBoundDeviceChanged:
        {
          data.enforceInterface(descriptor);
          com.vivo.obvezo.connectcenter.bean.BoundDeviceInfo _arg0;
          // A leading int marks whether a BoundDeviceInfo follows: the Proxy writes 1 and the
          // object's fields, or 0 for null; here any non-zero value rebuilds it through its
          // CREATOR, and 0 passes null to the callback.
          if ((0!=data.readInt())) {
            _arg0 = com.vivo.obvezo.connectcenter.bean.BoundDeviceInfo.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.onBoundDeviceChanged(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onDeviceOrderChange:
        {
          data.enforceInterface(descriptor);
          java.util.List<java.lang.String> _arg0;
          // createStringArrayList gives null when the sender wrote a null list, since
          // writeStringList encodes null as length -1; an empty list stays empty.
          _arg0 = data.createStringArrayList();
          this.onDeviceOrderChange(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onDevicePropertyChange:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          // deviceId and json are both plain strings read in write order; either may be null.
          _arg0 = data.readString();
          java.lang.String _arg1;
          _arg1 = data.readString();
          this.onDevicePropertyChange(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onDeviceStateChanged:
        {
          data.enforceInterface(descriptor);
          com.vivo.obvezo.connectcenter.bean.DeviceInfo _arg0;
          // Same null-marker scheme as onBoundDeviceChanged, for a DeviceInfo.
          if ((0!=data.readInt())) {
            _arg0 = com.vivo.obvezo.connectcenter.bean.DeviceInfo.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.onDeviceStateChanged(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onDeviceSwitchChange:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          // The string comes before the marker, matching the Proxy, which writes deviceId before
          // the optional DeviceSwitch.
          _arg0 = data.readString();
          com.vivo.obvezo.connectcenter.bean.DeviceSwitch _arg1;
          if ((0!=data.readInt())) {
            _arg1 = com.vivo.obvezo.connectcenter.bean.DeviceSwitch.CREATOR.createFromParcel(data);
          }
          else {
            _arg1 = null;
          }
          this.onDeviceSwitchChange(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onServiceResIdChange:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          int _arg1;
          // serviceId then resId, String before int, as written by the Proxy.
          _arg1 = data.readInt();
          this.onServiceResIdChange(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onServiceSwitchStateChanged:
        {
          data.enforceInterface(descriptor);
          java.util.List<com.vivo.obvezo.connectcenter.bean.SwitchInfo> _arg0;
          // Each element is rebuilt through SwitchInfo.CREATOR; writeTypedList puts a per-element
          // null marker, so null entries survive as null, and a null list arrives as null.
          _arg0 = data.createTypedArrayList(com.vivo.obvezo.connectcenter.bean.SwitchInfo.CREATOR);
          this.onServiceSwitchStateChanged(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onSupportServiceChanged:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          java.lang.String _arg1;
          _arg1 = data.readString();
          int _arg2;
          // Two strings then the int state, in the same order as the Proxy writes them.
          _arg2 = data.readInt();
          this.onSupportServiceChanged(_arg0, _arg1, _arg2);
          reply.writeNoException();
          return true;
        }
        default:
        {
          // Unknown codes fall to Binder's default handling, which returns false for codes it does
          // not recognize and can make the sender's transact return false.
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    /**
     * Holds the remote binder and turns each callback into a parcel sent to it; it keeps no other
     * state.
     */
    private static class Proxy implements com.vivo.obvezo.connectcenter.IConnCoworkObserver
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
      @Override public void onAuthorizationChange(java.lang.String packageName, int state) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        // Both parcels come from the pool and are recycled in finally, even when transact or
        // readException throws.
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(packageName);
          _data.writeInt(state);
          // Flags 0 makes the call synchronous; a false status, meaning the receiver did not
          // handle the code, routes the call to sDefaultImpl when one is set and skips
          // readException.
          boolean _status = mRemote.transact(Stub.TRANSACTION_onAuthorizationChange, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onAuthorizationChange(packageName, state);
            return;
          }
          // Rethrows an exception the receiver wrote into the reply; otherwise consumes the
          // no-exception header.
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onBoundDeviceChanged(com.vivo.obvezo.connectcenter.bean.BoundDeviceInfo boundDeviceInfo) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Writes 1 and the object, or 0 for null, the marker that onTransact checks before using
          // BoundDeviceInfo.CREATOR.
          if ((boundDeviceInfo!=null)) {
            _data.writeInt(1);
            // Flag 0 is the plain parcelable write, not a return value.
            boundDeviceInfo.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_onBoundDeviceChanged, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onBoundDeviceChanged(boundDeviceInfo);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onDeviceOrderChange(java.util.List<java.lang.String> deviceIds) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // A null list is written as length -1 and comes back as null on the receiving side.
          _data.writeStringList(deviceIds);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onDeviceOrderChange, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            // The fallback receives the same list object the caller passed, not a parceled copy.
            getDefaultImpl().onDeviceOrderChange(deviceIds);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onDevicePropertyChange(java.lang.String deviceId, java.lang.String json) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Two strings in the order onTransact reads them: deviceId, then json.
          _data.writeString(deviceId);
          _data.writeString(json);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onDevicePropertyChange, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onDevicePropertyChange(deviceId, json);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onDeviceStateChanged(com.vivo.obvezo.connectcenter.bean.DeviceInfo deviceInfo) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Same 1/0 marker as onBoundDeviceChanged, here for DeviceInfo.
          if ((deviceInfo!=null)) {
            _data.writeInt(1);
            deviceInfo.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_onDeviceStateChanged, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onDeviceStateChanged(deviceInfo);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onDeviceSwitchChange(java.lang.String deviceId, com.vivo.obvezo.connectcenter.bean.DeviceSwitch deviceSwitch) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(deviceId);
          // The marker for the optional DeviceSwitch follows deviceId, so the receiver reads the
          // string first.
          if ((deviceSwitch!=null)) {
            _data.writeInt(1);
            deviceSwitch.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_onDeviceSwitchChange, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onDeviceSwitchChange(deviceId, deviceSwitch);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onServiceResIdChange(java.lang.String serviceId, int resId) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // serviceId then resId, matching the read order in onTransact.
          _data.writeString(serviceId);
          _data.writeInt(resId);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onServiceResIdChange, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onServiceResIdChange(serviceId, resId);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onServiceSwitchStateChanged(java.util.List<com.vivo.obvezo.connectcenter.bean.SwitchInfo> switchInfos) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Writes the list length, then for each element a 1/0 marker and its fields.
          _data.writeTypedList(switchInfos);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onServiceSwitchStateChanged, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onServiceSwitchStateChanged(switchInfos);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onSupportServiceChanged(java.lang.String deviceId, java.lang.String serviceId, int state) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // deviceId, serviceId and state, in the order onTransact reads them.
          _data.writeString(deviceId);
          _data.writeString(serviceId);
          _data.writeInt(state);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onSupportServiceChanged, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onSupportServiceChanged(deviceId, serviceId, state);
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
       * Static fallback shared by every Proxy of this observer interface in the process.
       */
      public static com.vivo.obvezo.connectcenter.IConnCoworkObserver sDefaultImpl;
    }
    /**
     * Codes run from FIRST_CALL_TRANSACTION in declaration order, 0 to 8; sender and receiver must
     * use the same numbering, or a callback reaches the wrong method.
     */
    static final int TRANSACTION_onAuthorizationChange = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_onBoundDeviceChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_onDeviceOrderChange = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_onDevicePropertyChange = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_onDeviceStateChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_onDeviceSwitchChange = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
    static final int TRANSACTION_onServiceResIdChange = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
    static final int TRANSACTION_onServiceSwitchStateChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
    static final int TRANSACTION_onSupportServiceChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
    /**
     * Installs the fallback only if none is set and impl is non-null; otherwise returns false and
     * keeps the existing one.
     */
    public static boolean setDefaultImpl(com.vivo.obvezo.connectcenter.IConnCoworkObserver impl) {
      if (Stub.Proxy.sDefaultImpl == null && impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static com.vivo.obvezo.connectcenter.IConnCoworkObserver getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  /**
   * packageName is a plain string and may be null if the sender passed null.
   */
  public void onAuthorizationChange(java.lang.String packageName, int state) throws android.os.RemoteException;
  /**
   * boundDeviceInfo may arrive as null when the sender passed null, because of the 0 marker.
   */
  public void onBoundDeviceChanged(com.vivo.obvezo.connectcenter.bean.BoundDeviceInfo boundDeviceInfo) throws android.os.RemoteException;
  /**
   * deviceIds arrives as null when the sender passed a null list.
   */
  public void onDeviceOrderChange(java.util.List<java.lang.String> deviceIds) throws android.os.RemoteException;
  public void onDevicePropertyChange(java.lang.String deviceId, java.lang.String json) throws android.os.RemoteException;
  public void onDeviceStateChanged(com.vivo.obvezo.connectcenter.bean.DeviceInfo deviceInfo) throws android.os.RemoteException;
  /**
   * deviceSwitch may be null through the same marker, while deviceId is a plain string.
   */
  public void onDeviceSwitchChange(java.lang.String deviceId, com.vivo.obvezo.connectcenter.bean.DeviceSwitch deviceSwitch) throws android.os.RemoteException;
  public void onServiceResIdChange(java.lang.String serviceId, int resId) throws android.os.RemoteException;
  /**
   * The list and any of its elements may be null, as carried by the per-element markers.
   */
  public void onServiceSwitchStateChanged(java.util.List<com.vivo.obvezo.connectcenter.bean.SwitchInfo> switchInfos) throws android.os.RemoteException;
  public void onSupportServiceChanged(java.lang.String deviceId, java.lang.String serviceId, int state) throws android.os.RemoteException;
}
