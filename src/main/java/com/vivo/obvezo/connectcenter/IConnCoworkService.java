/*
 * This file is auto-generated.  DO NOT MODIFY.
 */
package com.vivo.obvezo.connectcenter;
/**
 * Binder contract for a service that callers reach either in-process or through another process.
 * Callers do not pick an implementation themselves: Stub.asInterface chooses between the local
 * object and a Proxy. Every method declares RemoteException, because any call may cross a process
 * boundary and fail there.
 */
public interface IConnCoworkService extends android.os.IInterface
{
  /** Default implementation for IConnCoworkService. */
  public static class Default implements com.vivo.obvezo.connectcenter.IConnCoworkService
  {
    /**
     * Every method in Default is a no-op. Void methods do nothing, object-returning methods return
     * null, and hasCallbackObserver returns false. Any code that falls back to an instance of this
     * class must therefore handle null results rather than expect empty lists or objects.
     */
    @Override public void bundleTransmit(java.lang.String action, android.os.Bundle args, com.vivo.obvezo.connectcenter.IBundleMessageCallback callback) throws android.os.RemoteException
    {
    }
    @Override public void checkAndBindDevice(java.lang.String deviceId, com.vivo.obvezo.connectcenter.ICallbackResult callback) throws android.os.RemoteException
    {
    }
    @Override public void connectionBind(java.lang.String deviceId, java.lang.String packageName, com.vivo.obvezo.connectcenter.ICallbackResult result) throws android.os.RemoteException
    {
    }
    @Override public void connectionUnbind(java.lang.String deviceId, java.lang.String packageName, com.vivo.obvezo.connectcenter.ICallbackResult result) throws android.os.RemoteException
    {
    }
    @Override public java.util.List<com.vivo.obvezo.connectcenter.bean.BoundDeviceInfo> getAllBoundDevice() throws android.os.RemoteException
    {
      // Returns null, not an empty list. A caller that iterates the result without a null check
      // will fail whenever this fallback answers.
      return null;
    }
    @Override public java.lang.String getAllBoundDeviceInfoV2() throws android.os.RemoteException
    {
      return null;
    }
    @Override public java.util.List<com.vivo.obvezo.connectcenter.bean.DeviceInfo> getAllDeviceState() throws android.os.RemoteException
    {
      return null;
    }
    @Override public java.util.List<com.vivo.obvezo.connectcenter.bean.SwitchInfo> getAllServiceSwitchState() throws android.os.RemoteException
    {
      return null;
    }
    @Override public com.vivo.obvezo.connectcenter.bean.BoundDeviceInfo getBoundDevice(java.lang.String deviceId) throws android.os.RemoteException
    {
      return null;
    }
    @Override public com.vivo.obvezo.connectcenter.bean.ConnectCenterVersion getCCenterVersions(java.lang.String deviceId, java.lang.String pkgName) throws android.os.RemoteException
    {
      return null;
    }
    @Override public java.lang.String getCloudDeviceByType(java.lang.String type, android.os.Bundle param) throws android.os.RemoteException
    {
      return null;
    }
    @Override public java.lang.String getConCenterDeviceId(java.lang.String localDeviceId) throws android.os.RemoteException
    {
      return null;
    }
    @Override public java.lang.String getConnDeviceId(java.lang.String localDeviceId) throws android.os.RemoteException
    {
      return null;
    }
    @Override public com.vivo.obvezo.connectcenter.bean.DeviceInfo getDeviceStateByDeviceId(java.lang.String deviceId) throws android.os.RemoteException
    {
      return null;
    }
    @Override public com.vivo.obvezo.connectcenter.bean.DeviceSwitch getDeviceSwitchByDeviceId(java.lang.String deviceId) throws android.os.RemoteException
    {
      return null;
    }
    @Override public java.util.List<com.vivo.obvezo.connectcenter.bean.DynamicName> getDynamicName(java.util.List<java.lang.String> deviceIds) throws android.os.RemoteException
    {
      return null;
    }
    @Override public java.util.List<com.vivo.obvezo.connectcenter.bean.SwitchInfo> getServiceSwitchStateByDevice(java.lang.String deviceId) throws android.os.RemoteException
    {
      return null;
    }
    @Override public com.vivo.obvezo.connectcenter.bean.SwitchInfo getSingleServiceSwitchState(java.lang.String deviceId, java.lang.String serviceId) throws android.os.RemoteException
    {
      return null;
    }
    @Override public java.util.List<java.lang.String> getSupportServiceByDevice(java.lang.String deviceId) throws android.os.RemoteException
    {
      return null;
    }
    @Override public java.util.List<java.lang.String> getSupportServiceOptionByDevice(java.lang.String deviceId, java.lang.String serviceId) throws android.os.RemoteException
    {
      return null;
    }
    @Override public boolean hasCallbackObserver(java.lang.String pkgName) throws android.os.RemoteException
    {
      // False is the only value this fallback reports, whatever package name is passed.
      return false;
    }
    @Override public java.lang.String onGetPropertyInfo(java.lang.String deviceId) throws android.os.RemoteException
    {
      return null;
    }
    @Override public void parseServiceFinish(java.lang.String deviceId, java.util.List<java.lang.String> serviceIds) throws android.os.RemoteException
    {
    }
    @Override public void serviceDispatch(java.lang.String dispatchJson, com.vivo.obvezo.connectcenter.IServiceCallback callback) throws android.os.RemoteException
    {
    }
    @Override public void setCallbackObserver(com.vivo.obvezo.connectcenter.IConnCoworkObserver observer) throws android.os.RemoteException
    {
    }
    @Override public void setSwitch(java.lang.String deviceId, java.lang.String serviceId, boolean isChecked, com.vivo.obvezo.connectcenter.ICallbackResult callback) throws android.os.RemoteException
    {
    }
    @Override public void startScan(com.vivo.obvezo.connectcenter.IVResultCallback callback) throws android.os.RemoteException
    {
    }
    @Override public void startScanByType(java.lang.String deviceType, android.os.Bundle args, com.vivo.obvezo.connectcenter.IVResultCallback callback) throws android.os.RemoteException
    {
    }
    @Override public void stopScan(com.vivo.obvezo.connectcenter.ICallbackResult callback) throws android.os.RemoteException
    {
    }
    @Override public void stopScanByType(java.lang.String deviceType, android.os.Bundle args, com.vivo.obvezo.connectcenter.ICallbackResult callback) throws android.os.RemoteException
    {
    }
    @Override public void unbindDevice(java.lang.String deviceId, com.vivo.obvezo.connectcenter.ICallbackResult callback) throws android.os.RemoteException
    {
    }
    @Override
    public android.os.IBinder asBinder() {
      // No Binder backs this object, so asBinder yields null. An instance is only useful as a
      // local fallback reached through Stub.getDefaultImpl, not as something written into a
      // Parcel.
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.vivo.obvezo.connectcenter.IConnCoworkService
  {
    /**
     * Interface token that Proxy writes at the start of every request and that onTransact checks
     * with enforceInterface. It is also the key that attachInterface and queryLocalInterface match
     * on. Both processes must use exactly this string, or every call is rejected.
     */
    private static final java.lang.String DESCRIPTOR = "com.vivo.obvezo.connectcenter.IConnCoworkService";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      // Registering this object under DESCRIPTOR lets queryLocalInterface on the same Binder
      // return it directly. That is what allows asInterface to skip the Proxy and its Parcel round
      // trip when caller and service share a process.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.vivo.obvezo.connectcenter.IConnCoworkService interface,
     * generating a proxy if needed.
     */
    public static com.vivo.obvezo.connectcenter.IConnCoworkService asInterface(android.os.IBinder obj)
    {
      // A null binder, for example before a service connection delivers one, yields null. Callers
      // must check the result before use.
      if ((obj==null)) {
        return null;
      }
      // A non-null result here means the Binder lives in this process and was registered by the
      // Stub constructor. A null result means the object is remote.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      // The instanceof check guards against another interface registered under the same
      // descriptor. Without it, the cast on the next line could throw ClassCastException.
      if (((iin!=null)&&(iin instanceof com.vivo.obvezo.connectcenter.IConnCoworkService))) {
        return ((com.vivo.obvezo.connectcenter.IConnCoworkService)iin);
      }
      // Each call wraps a remote Binder in a fresh Proxy and does not cache it. Two calls with the
      // same binder give two distinct Proxy objects that share the same remote endpoint.
      return new com.vivo.obvezo.connectcenter.IConnCoworkService.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      // The Stub is its own Binder, so the object handed to another process is the service
      // implementation itself.
      return this;
    }
    /**
     * Runs on the receiving side for each incoming call; incoming Binder calls are dispatched on
     * the process's binder threads. Each case reads the arguments in exactly the order the
     * matching Proxy method wrote them. It then calls the implementation and writes a no-exception
     * header followed by any result. Returning true tells Binder that the code was handled.
     */
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      switch (code)
      {
        // Binder's built-in descriptor query is answered without enforceInterface, because the
        // caller sends no token for it. The reply is just the descriptor string.
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_bundleTransmit:
        {
          // enforceInterface reads the token that Proxy wrote first and rejects the call with a
          // SecurityException if it differs from DESCRIPTOR. Reading it also moves the parcel
          // position to the first real argument.
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          android.os.Bundle _arg1;
          // The Proxy writes 1 before a present Bundle and 0 for null. Here a nonzero int means a
          // Bundle follows; a 0 means no Bundle bytes follow and the argument becomes null.
          if ((0!=data.readInt())) {
            _arg1 = android.os.Bundle.CREATOR.createFromParcel(data);
          }
          else {
            _arg1 = null;
          }
          com.vivo.obvezo.connectcenter.IBundleMessageCallback _arg2;
          // The callback arrives as a raw Binder and is converted back to its interface type. If
          // the sender passed null, writeStrongBinder sent a null binder, and that null binder is
          // what is handed to asInterface here.
          _arg2 = com.vivo.obvezo.connectcenter.IBundleMessageCallback.Stub.asInterface(data.readStrongBinder());
          this.bundleTransmit(_arg0, _arg1, _arg2);
          // writeNoException is reached only if the implementation returned normally.
          // Proxy.readException consumes this header before anything else in the reply.
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_checkAndBindDevice:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          com.vivo.obvezo.connectcenter.ICallbackResult _arg1;
          _arg1 = com.vivo.obvezo.connectcenter.ICallbackResult.Stub.asInterface(data.readStrongBinder());
          this.checkAndBindDevice(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_connectionBind:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          java.lang.String _arg1;
          _arg1 = data.readString();
          com.vivo.obvezo.connectcenter.ICallbackResult _arg2;
          _arg2 = com.vivo.obvezo.connectcenter.ICallbackResult.Stub.asInterface(data.readStrongBinder());
          this.connectionBind(_arg0, _arg1, _arg2);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_connectionUnbind:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          java.lang.String _arg1;
          _arg1 = data.readString();
          com.vivo.obvezo.connectcenter.ICallbackResult _arg2;
          _arg2 = com.vivo.obvezo.connectcenter.ICallbackResult.Stub.asInterface(data.readStrongBinder());
          this.connectionUnbind(_arg0, _arg1, _arg2);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_getAllBoundDevice:
        {
          data.enforceInterface(descriptor);
          // No arguments follow the token for this code. Result lists are written with
          // writeTypedList, which marks null with a length of -1. The Proxy's createTypedArrayList
          // turns that marker back into null. A list of two elements is written as a length of 2,
          // then each element.
          java.util.List<com.vivo.obvezo.connectcenter.bean.BoundDeviceInfo> _result = this.getAllBoundDevice();
          reply.writeNoException();
          reply.writeTypedList(_result);
          return true;
        }
        case TRANSACTION_getAllBoundDeviceInfoV2:
        {
          data.enforceInterface(descriptor);
          java.lang.String _result = this.getAllBoundDeviceInfoV2();
          reply.writeNoException();
          // writeString accepts null, so a null result survives the trip and Proxy.readString
          // returns null.
          reply.writeString(_result);
          return true;
        }
        case TRANSACTION_getAllDeviceState:
        {
          data.enforceInterface(descriptor);
          java.util.List<com.vivo.obvezo.connectcenter.bean.DeviceInfo> _result = this.getAllDeviceState();
          reply.writeNoException();
          reply.writeTypedList(_result);
          return true;
        }
        case TRANSACTION_getAllServiceSwitchState:
        {
          data.enforceInterface(descriptor);
          java.util.List<com.vivo.obvezo.connectcenter.bean.SwitchInfo> _result = this.getAllServiceSwitchState();
          reply.writeNoException();
          reply.writeTypedList(_result);
          return true;
        }
        case TRANSACTION_getBoundDevice:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          com.vivo.obvezo.connectcenter.bean.BoundDeviceInfo _result = this.getBoundDevice(_arg0);
          reply.writeNoException();
          // Nullable parcelable results use the same 1/0 presence marker as nullable arguments.
          // Proxy.getBoundDevice reads the int first and only calls CREATOR.createFromParcel when
          // it is nonzero.
          if ((_result!=null)) {
            reply.writeInt(1);
            // PARCELABLE_WRITE_RETURN_VALUE tells writeToParcel that the object is a return value;
            // Parcelables that honour the flag may release resources once written.
            _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          }
          else {
            reply.writeInt(0);
          }
          return true;
        }
        case TRANSACTION_getCCenterVersions:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          java.lang.String _arg1;
          _arg1 = data.readString();
          // Two strings are read in the order deviceId, then pkgName, matching
          // Proxy.getCCenterVersions. Swapping the reads would silently swap the arguments.
          com.vivo.obvezo.connectcenter.bean.ConnectCenterVersion _result = this.getCCenterVersions(_arg0, _arg1);
          reply.writeNoException();
          if ((_result!=null)) {
            reply.writeInt(1);
            _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          }
          else {
            reply.writeInt(0);
          }
          return true;
        }
        case TRANSACTION_getCloudDeviceByType:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          android.os.Bundle _arg1;
          // Same 1/0 marker for the optional Bundle as in bundleTransmit, so a null param from the
          // caller reaches getCloudDeviceByType as null.
          if ((0!=data.readInt())) {
            _arg1 = android.os.Bundle.CREATOR.createFromParcel(data);
          }
          else {
            _arg1 = null;
          }
          java.lang.String _result = this.getCloudDeviceByType(_arg0, _arg1);
          reply.writeNoException();
          reply.writeString(_result);
          return true;
        }
        case TRANSACTION_getConCenterDeviceId:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          // Only a single string is read for this code, matching Proxy.getConCenterDeviceId, and
          // the string result is written straight after the no-exception header.
          java.lang.String _result = this.getConCenterDeviceId(_arg0);
          reply.writeNoException();
          reply.writeString(_result);
          return true;
        }
        case TRANSACTION_getConnDeviceId:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          // Same layout as getConCenterDeviceId: one string in, one string out. The two methods
          // differ only in the transaction code.
          java.lang.String _result = this.getConnDeviceId(_arg0);
          reply.writeNoException();
          reply.writeString(_result);
          return true;
        }
        case TRANSACTION_getDeviceStateByDeviceId:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          com.vivo.obvezo.connectcenter.bean.DeviceInfo _result = this.getDeviceStateByDeviceId(_arg0);
          reply.writeNoException();
          // A null DeviceInfo is sent as a single 0 int, and Proxy.getDeviceStateByDeviceId then
          // returns null without reading further.
          if ((_result!=null)) {
            reply.writeInt(1);
            _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          }
          else {
            reply.writeInt(0);
          }
          return true;
        }
        case TRANSACTION_getDeviceSwitchByDeviceId:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          com.vivo.obvezo.connectcenter.bean.DeviceSwitch _result = this.getDeviceSwitchByDeviceId(_arg0);
          reply.writeNoException();
          // Same presence-marker pattern, applied to the DeviceSwitch result.
          if ((_result!=null)) {
            reply.writeInt(1);
            _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          }
          else {
            reply.writeInt(0);
          }
          return true;
        }
        case TRANSACTION_getDynamicName:
        {
          data.enforceInterface(descriptor);
          java.util.List<java.lang.String> _arg0;
          // createStringArrayList reads the length written by Proxy.writeStringList; a length of
          // -1 yields null instead of an empty list.
          _arg0 = data.createStringArrayList();
          java.util.List<com.vivo.obvezo.connectcenter.bean.DynamicName> _result = this.getDynamicName(_arg0);
          reply.writeNoException();
          // An empty result list is written with length 0 and comes back to the caller as an empty
          // list, not null.
          reply.writeTypedList(_result);
          return true;
        }
        case TRANSACTION_getServiceSwitchStateByDevice:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          java.util.List<com.vivo.obvezo.connectcenter.bean.SwitchInfo> _result = this.getServiceSwitchStateByDevice(_arg0);
          reply.writeNoException();
          reply.writeTypedList(_result);
          return true;
        }
        case TRANSACTION_getSingleServiceSwitchState:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          java.lang.String _arg1;
          _arg1 = data.readString();
          // Both strings are read in the order deviceId, then serviceId, before the implementation
          // is called.
          com.vivo.obvezo.connectcenter.bean.SwitchInfo _result = this.getSingleServiceSwitchState(_arg0, _arg1);
          reply.writeNoException();
          if ((_result!=null)) {
            reply.writeInt(1);
            _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          }
          else {
            reply.writeInt(0);
          }
          return true;
        }
        case TRANSACTION_getSupportServiceByDevice:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          java.util.List<java.lang.String> _result = this.getSupportServiceByDevice(_arg0);
          reply.writeNoException();
          // writeStringList marks a null list with -1, and Proxy.createStringArrayList maps that
          // back to null.
          reply.writeStringList(_result);
          return true;
        }
        case TRANSACTION_getSupportServiceOptionByDevice:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          java.lang.String _arg1;
          _arg1 = data.readString();
          // Reads the same two-string argument layout as getSingleServiceSwitchState, but returns
          // a string list rather than a parcelable.
          java.util.List<java.lang.String> _result = this.getSupportServiceOptionByDevice(_arg0, _arg1);
          reply.writeNoException();
          reply.writeStringList(_result);
          return true;
        }
        case TRANSACTION_hasCallbackObserver:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          boolean _result = this.hasCallbackObserver(_arg0);
          reply.writeNoException();
          // Booleans travel as ints, 1 for true and 0 for false. Proxy.hasCallbackObserver treats
          // any nonzero value as true.
          reply.writeInt(((_result)?(1):(0)));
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
        case TRANSACTION_parseServiceFinish:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          java.util.List<java.lang.String> _arg1;
          // The service-id list is read after the device id, matching the order in
          // Proxy.parseServiceFinish.
          _arg1 = data.createStringArrayList();
          this.parseServiceFinish(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_serviceDispatch:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          com.vivo.obvezo.connectcenter.IServiceCallback _arg1;
          // The JSON text travels as an ordinary string; no parsing happens at this layer.
          _arg1 = com.vivo.obvezo.connectcenter.IServiceCallback.Stub.asInterface(data.readStrongBinder());
          this.serviceDispatch(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_setCallbackObserver:
        {
          data.enforceInterface(descriptor);
          com.vivo.obvezo.connectcenter.IConnCoworkObserver _arg0;
          // The observer arrives as a Binder reference to an object owned by the caller's process.
          // Calls made on it later go back across Binder to that process.
          _arg0 = com.vivo.obvezo.connectcenter.IConnCoworkObserver.Stub.asInterface(data.readStrongBinder());
          this.setCallbackObserver(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_setSwitch:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          java.lang.String _arg1;
          _arg1 = data.readString();
          boolean _arg2;
          // Any nonzero int decodes as true. The Proxy writes exactly 1 or 0, so for example a 1
          // becomes isChecked == true.
          _arg2 = (0!=data.readInt());
          com.vivo.obvezo.connectcenter.ICallbackResult _arg3;
          _arg3 = com.vivo.obvezo.connectcenter.ICallbackResult.Stub.asInterface(data.readStrongBinder());
          this.setSwitch(_arg0, _arg1, _arg2, _arg3);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_startScan:
        {
          data.enforceInterface(descriptor);
          com.vivo.obvezo.connectcenter.IVResultCallback _arg0;
          // startScan carries only a callback, so the parcel holds the token followed by one
          // binder.
          _arg0 = com.vivo.obvezo.connectcenter.IVResultCallback.Stub.asInterface(data.readStrongBinder());
          this.startScan(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_startScanByType:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          android.os.Bundle _arg1;
          // Optional Bundle argument with the same 1/0 marker as in bundleTransmit.
          if ((0!=data.readInt())) {
            _arg1 = android.os.Bundle.CREATOR.createFromParcel(data);
          }
          else {
            _arg1 = null;
          }
          com.vivo.obvezo.connectcenter.IVResultCallback _arg2;
          // The callback type here is IVResultCallback. stopScan and stopScanByType take
          // ICallbackResult instead, so these reads are not interchangeable.
          _arg2 = com.vivo.obvezo.connectcenter.IVResultCallback.Stub.asInterface(data.readStrongBinder());
          this.startScanByType(_arg0, _arg1, _arg2);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_stopScan:
        {
          data.enforceInterface(descriptor);
          com.vivo.obvezo.connectcenter.ICallbackResult _arg0;
          // A single binder follows the token, converted to ICallbackResult.
          _arg0 = com.vivo.obvezo.connectcenter.ICallbackResult.Stub.asInterface(data.readStrongBinder());
          this.stopScan(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_stopScanByType:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          android.os.Bundle _arg1;
          if ((0!=data.readInt())) {
            _arg1 = android.os.Bundle.CREATOR.createFromParcel(data);
          }
          else {
            _arg1 = null;
          }
          com.vivo.obvezo.connectcenter.ICallbackResult _arg2;
          _arg2 = com.vivo.obvezo.connectcenter.ICallbackResult.Stub.asInterface(data.readStrongBinder());
          // Same argument layout as startScanByType, except that the last binder is read as an
          // ICallbackResult.
          this.stopScanByType(_arg0, _arg1, _arg2);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_unbindDevice:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          com.vivo.obvezo.connectcenter.ICallbackResult _arg1;
          // Reads a device id, then a callback binder, matching Proxy.unbindDevice.
          _arg1 = com.vivo.obvezo.connectcenter.ICallbackResult.Stub.asInterface(data.readStrongBinder());
          this.unbindDevice(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        default:
        {
          // Unknown codes go to Binder.onTransact, which handles the framework's own codes and
          // returns false for anything else. A false result makes the caller's transact return
          // false, which is the condition each Proxy method checks before using the default
          // implementation.
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    /**
     * Caller-side implementation used when the Binder lives in another process. Each method packs
     * its arguments into a Parcel in the exact order the matching onTransact case reads them. It
     * then performs a blocking transact, checks the reply for a remote exception and unpacks the
     * result.
     */
    private static class Proxy implements com.vivo.obvezo.connectcenter.IConnCoworkService
    {
      /**
       * Remote endpoint for every call. It is set once in the constructor and never replaced, so a
       * dead remote makes every later call fail with a RemoteException such as
       * DeadObjectException.
       */
      private android.os.IBinder mRemote;
      Proxy(android.os.IBinder remote)
      {
        // The Binder is stored as given. asInterface never passes null here, because it returns
        // early on null.
        mRemote = remote;
      }
      @Override public android.os.IBinder asBinder()
      {
        // Returning the remote Binder means that passing this Proxy into another Binder call sends
        // the original remote object, not a second wrapper.
        return mRemote;
      }
      public java.lang.String getInterfaceDescriptor()
      {
        // Returns the same token that is written into each request.
        return DESCRIPTOR;
      }
      @Override public void bundleTransmit(java.lang.String action, android.os.Bundle args, com.vivo.obvezo.connectcenter.IBundleMessageCallback callback) throws android.os.RemoteException
      {
        // Parcels come from Android's pool, and both are returned with recycle in the finally
        // block. Using either parcel after that block would read recycled memory.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          // The token must be the first item written, because onTransact calls enforceInterface
          // before reading any argument.
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(action);
          // For a null Bundle only the 0 marker is written. For a present one, 1 is written and
          // then the Bundle's contents; onTransact mirrors this choice.
          if ((args!=null)) {
            _data.writeInt(1);
            args.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          // A callback is sent as its Binder. If it is a local Stub, asBinder returns the stub
          // itself, and the service calls back into this process through it.
          _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          // Flag 0 makes this a two-way call: the thread blocks until the remote onTransact
          // finishes, even though the method returns void. transact returns false when the remote
          // did not handle the code.
          boolean _status = mRemote.transact(Stub.TRANSACTION_bundleTransmit, _data, _reply, 0);
          // The local default implementation is used only when transact reports false and
          // setDefaultImpl installed one. The early return still passes through finally, so both
          // parcels are recycled.
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().bundleTransmit(action, args, callback);
            return;
          }
          // readException reads the status header from the reply. If the remote method threw an
          // exception that Binder carries back, it is rethrown here in the caller's thread.
          _reply.readException();
        }
        finally {
          // Recycling happens on every exit path: normal return, default fallback, and exceptions
          // from transact or readException.
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void checkAndBindDevice(java.lang.String deviceId, com.vivo.obvezo.connectcenter.ICallbackResult callback) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(deviceId);
          _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          // Request layout is the token, the device id and the callback binder. That is the same
          // order onTransact reads for TRANSACTION_checkAndBindDevice.
          boolean _status = mRemote.transact(Stub.TRANSACTION_checkAndBindDevice, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().checkAndBindDevice(deviceId, callback);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void connectionBind(java.lang.String deviceId, java.lang.String packageName, com.vivo.obvezo.connectcenter.ICallbackResult result) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(deviceId);
          // Device id, then package name, then callback. The connectionBind and connectionUnbind
          // layouts are identical, so only the transaction code separates them.
          _data.writeString(packageName);
          _data.writeStrongBinder((((result!=null))?(result.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_connectionBind, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().connectionBind(deviceId, packageName, result);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void connectionUnbind(java.lang.String deviceId, java.lang.String packageName, com.vivo.obvezo.connectcenter.ICallbackResult result) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(deviceId);
          _data.writeString(packageName);
          _data.writeStrongBinder((((result!=null))?(result.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_connectionUnbind, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().connectionUnbind(deviceId, packageName, result);
            return;
          }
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
          // With no arguments, the request holds just the interface token.
          boolean _status = mRemote.transact(Stub.TRANSACTION_getAllBoundDevice, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            // Returning the default's value from inside try still runs finally, so the unused
            // reply is recycled.
            return getDefaultImpl().getAllBoundDevice();
          }
          _reply.readException();
          // Rebuilds the list with the element type's CREATOR. A length marker of -1 from
          // writeTypedList yields null, and a length of 0 yields an empty list.
          _result = _reply.createTypedArrayList(com.vivo.obvezo.connectcenter.bean.BoundDeviceInfo.CREATOR);
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.lang.String getAllBoundDeviceInfoV2() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getAllBoundDeviceInfoV2, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getAllBoundDeviceInfoV2();
          }
          _reply.readException();
          // readString returns null when the remote wrote a null string.
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.util.List<com.vivo.obvezo.connectcenter.bean.DeviceInfo> getAllDeviceState() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.util.List<com.vivo.obvezo.connectcenter.bean.DeviceInfo> _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getAllDeviceState, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getAllDeviceState();
          }
          _reply.readException();
          // Same list decoding as getAllBoundDevice, using DeviceInfo.CREATOR.
          _result = _reply.createTypedArrayList(com.vivo.obvezo.connectcenter.bean.DeviceInfo.CREATOR);
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.util.List<com.vivo.obvezo.connectcenter.bean.SwitchInfo> getAllServiceSwitchState() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.util.List<com.vivo.obvezo.connectcenter.bean.SwitchInfo> _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getAllServiceSwitchState, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getAllServiceSwitchState();
          }
          _reply.readException();
          // Same list decoding, using SwitchInfo.CREATOR.
          _result = _reply.createTypedArrayList(com.vivo.obvezo.connectcenter.bean.SwitchInfo.CREATOR);
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public com.vivo.obvezo.connectcenter.bean.BoundDeviceInfo getBoundDevice(java.lang.String deviceId) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        com.vivo.obvezo.connectcenter.bean.BoundDeviceInfo _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(deviceId);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getBoundDevice, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getBoundDevice(deviceId);
          }
          _reply.readException();
          // Reads the 1/0 presence marker written by onTransact. A 0 means no object bytes follow
          // and the method returns null.
          if ((0!=_reply.readInt())) {
            _result = com.vivo.obvezo.connectcenter.bean.BoundDeviceInfo.CREATOR.createFromParcel(_reply);
          }
          else {
            _result = null;
          }
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public com.vivo.obvezo.connectcenter.bean.ConnectCenterVersion getCCenterVersions(java.lang.String deviceId, java.lang.String pkgName) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        com.vivo.obvezo.connectcenter.bean.ConnectCenterVersion _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(deviceId);
          _data.writeString(pkgName);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getCCenterVersions, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getCCenterVersions(deviceId, pkgName);
          }
          _reply.readException();
          if ((0!=_reply.readInt())) {
            // The object is built from the reply only after a nonzero marker, so a null result
            // from the service stays null here.
            _result = com.vivo.obvezo.connectcenter.bean.ConnectCenterVersion.CREATOR.createFromParcel(_reply);
          }
          else {
            _result = null;
          }
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.lang.String getCloudDeviceByType(java.lang.String type, android.os.Bundle param) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(type);
          if ((param!=null)) {
            _data.writeInt(1);
            // Arguments are written with flag 0, whereas onTransact writes return values with
            // PARCELABLE_WRITE_RETURN_VALUE.
            param.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_getCloudDeviceByType, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getCloudDeviceByType(type, param);
          }
          _reply.readException();
          // The reply carries just the exception header and one string.
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.lang.String getConCenterDeviceId(java.lang.String localDeviceId) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(localDeviceId);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getConCenterDeviceId, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getConCenterDeviceId(localDeviceId);
          }
          _reply.readException();
          // Same one-string-in, one-string-out layout as getConnDeviceId below.
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.lang.String getConnDeviceId(java.lang.String localDeviceId) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(localDeviceId);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getConnDeviceId, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getConnDeviceId(localDeviceId);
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
      @Override public com.vivo.obvezo.connectcenter.bean.DeviceInfo getDeviceStateByDeviceId(java.lang.String deviceId) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        com.vivo.obvezo.connectcenter.bean.DeviceInfo _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(deviceId);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getDeviceStateByDeviceId, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getDeviceStateByDeviceId(deviceId);
          }
          _reply.readException();
          if ((0!=_reply.readInt())) {
            // Same presence-marker decoding as getBoundDevice, producing a DeviceInfo or null.
            _result = com.vivo.obvezo.connectcenter.bean.DeviceInfo.CREATOR.createFromParcel(_reply);
          }
          else {
            _result = null;
          }
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public com.vivo.obvezo.connectcenter.bean.DeviceSwitch getDeviceSwitchByDeviceId(java.lang.String deviceId) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        com.vivo.obvezo.connectcenter.bean.DeviceSwitch _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(deviceId);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getDeviceSwitchByDeviceId, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getDeviceSwitchByDeviceId(deviceId);
          }
          _reply.readException();
          if ((0!=_reply.readInt())) {
            // Same decoding, producing a DeviceSwitch or null.
            _result = com.vivo.obvezo.connectcenter.bean.DeviceSwitch.CREATOR.createFromParcel(_reply);
          }
          else {
            _result = null;
          }
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.util.List<com.vivo.obvezo.connectcenter.bean.DynamicName> getDynamicName(java.util.List<java.lang.String> deviceIds) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.util.List<com.vivo.obvezo.connectcenter.bean.DynamicName> _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // writeStringList accepts null and marks it with a length of -1, so a null deviceIds
          // list arrives at the service as null.
          _data.writeStringList(deviceIds);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getDynamicName, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getDynamicName(deviceIds);
          }
          _reply.readException();
          // Rebuilds the DynamicName list. Its size comes from the service's result, not from the
          // size of deviceIds.
          _result = _reply.createTypedArrayList(com.vivo.obvezo.connectcenter.bean.DynamicName.CREATOR);
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.util.List<com.vivo.obvezo.connectcenter.bean.SwitchInfo> getServiceSwitchStateByDevice(java.lang.String deviceId) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.util.List<com.vivo.obvezo.connectcenter.bean.SwitchInfo> _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(deviceId);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getServiceSwitchStateByDevice, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getServiceSwitchStateByDevice(deviceId);
          }
          _reply.readException();
          // Same typed-list decoding as getAllServiceSwitchState, but for a single device's
          // switches.
          _result = _reply.createTypedArrayList(com.vivo.obvezo.connectcenter.bean.SwitchInfo.CREATOR);
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public com.vivo.obvezo.connectcenter.bean.SwitchInfo getSingleServiceSwitchState(java.lang.String deviceId, java.lang.String serviceId) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        com.vivo.obvezo.connectcenter.bean.SwitchInfo _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(deviceId);
          _data.writeString(serviceId);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getSingleServiceSwitchState, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getSingleServiceSwitchState(deviceId, serviceId);
          }
          _reply.readException();
          if ((0!=_reply.readInt())) {
            // Returns null whenever the service wrote the 0 marker for a null SwitchInfo.
            _result = com.vivo.obvezo.connectcenter.bean.SwitchInfo.CREATOR.createFromParcel(_reply);
          }
          else {
            _result = null;
          }
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.util.List<java.lang.String> getSupportServiceByDevice(java.lang.String deviceId) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.util.List<java.lang.String> _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(deviceId);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getSupportServiceByDevice, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getSupportServiceByDevice(deviceId);
          }
          _reply.readException();
          // createStringArrayList returns null for the -1 marker and an empty list for length 0.
          _result = _reply.createStringArrayList();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.util.List<java.lang.String> getSupportServiceOptionByDevice(java.lang.String deviceId, java.lang.String serviceId) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.util.List<java.lang.String> _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(deviceId);
          _data.writeString(serviceId);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getSupportServiceOptionByDevice, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getSupportServiceOptionByDevice(deviceId, serviceId);
          }
          _reply.readException();
          // Same decoding as getSupportServiceByDevice; the request also carries serviceId after
          // deviceId.
          _result = _reply.createStringArrayList();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public boolean hasCallbackObserver(java.lang.String pkgName) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(pkgName);
          boolean _status = mRemote.transact(Stub.TRANSACTION_hasCallbackObserver, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().hasCallbackObserver(pkgName);
          }
          _reply.readException();
          // Nonzero means true. The service writes 1 for true and 0 for false, so for example a
          // reply int of 1 returns true.
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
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
          // A null string from the service comes back as null.
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public void parseServiceFinish(java.lang.String deviceId, java.util.List<java.lang.String> serviceIds) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(deviceId);
          // The service-id list goes after the device id, matching the read order in onTransact.
          _data.writeStringList(serviceIds);
          boolean _status = mRemote.transact(Stub.TRANSACTION_parseServiceFinish, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().parseServiceFinish(deviceId, serviceIds);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void serviceDispatch(java.lang.String dispatchJson, com.vivo.obvezo.connectcenter.IServiceCallback callback) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(dispatchJson);
          // The callback binder follows the JSON string; onTransact reads the string first.
          _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_serviceDispatch, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().serviceDispatch(dispatchJson, callback);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void setCallbackObserver(com.vivo.obvezo.connectcenter.IConnCoworkObserver observer) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // The observer's Binder is handed to the service. Passing null sends a null binder
          // rather than throwing here.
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
      @Override public void setSwitch(java.lang.String deviceId, java.lang.String serviceId, boolean isChecked, com.vivo.obvezo.connectcenter.ICallbackResult callback) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(deviceId);
          _data.writeString(serviceId);
          // The boolean is encoded as 1 or 0 so that onTransact's nonzero test decodes it. For
          // example, isChecked == false writes 0.
          _data.writeInt(((isChecked)?(1):(0)));
          // The callback is the last item, after the two strings and the boolean int.
          _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_setSwitch, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().setSwitch(deviceId, serviceId, isChecked, callback);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void startScan(com.vivo.obvezo.connectcenter.IVResultCallback callback) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          // A blocking two-way transact, like every other method here. The call only returns after
          // the remote startScan returns, not when any scan result arrives.
          boolean _status = mRemote.transact(Stub.TRANSACTION_startScan, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().startScan(callback);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void startScanByType(java.lang.String deviceType, android.os.Bundle args, com.vivo.obvezo.connectcenter.IVResultCallback callback) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(deviceType);
          if ((args!=null)) {
            _data.writeInt(1);
            // Optional Bundle marker, mirrored by the TRANSACTION_startScanByType case.
            args.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          // The request layout is device type, Bundle marker with optional Bundle, and
          // IVResultCallback binder.
          boolean _status = mRemote.transact(Stub.TRANSACTION_startScanByType, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().startScanByType(deviceType, args, callback);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void stopScan(com.vivo.obvezo.connectcenter.ICallbackResult callback) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Only a callback binder follows the token.
          _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_stopScan, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().stopScan(callback);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void stopScanByType(java.lang.String deviceType, android.os.Bundle args, com.vivo.obvezo.connectcenter.ICallbackResult callback) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(deviceType);
          if ((args!=null)) {
            _data.writeInt(1);
            // Same optional-Bundle encoding as startScanByType.
            args.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          // Same layout as startScanByType. The callback written afterwards is read by the service
          // as an ICallbackResult.
          boolean _status = mRemote.transact(Stub.TRANSACTION_stopScanByType, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().stopScanByType(deviceType, args, callback);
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
          // Device id, then callback binder, matching the read order in the unbindDevice case.
          _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_unbindDevice, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().unbindDevice(deviceId, callback);
            return;
          }
          // Any remote exception is rethrown before the finally block recycles both parcels.
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      /**
       * One fallback shared by every Proxy in the process, because the field is static. It starts
       * as null, which disables the fallback branch in each method until setDefaultImpl succeeds.
       */
      public static com.vivo.obvezo.connectcenter.IConnCoworkService sDefaultImpl;
    }
    /**
     * Each code is FIRST_CALL_TRANSACTION plus the method's index. FIRST_CALL_TRANSACTION is 1, so
     * bundleTransmit uses 1 and getAllBoundDevice uses 5. Caller and service must use identical
     * numbering; inserting a method in the middle shifts every later code.
     */
    static final int TRANSACTION_bundleTransmit = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_checkAndBindDevice = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_connectionBind = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_connectionUnbind = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_getAllBoundDevice = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_getAllBoundDeviceInfoV2 = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
    static final int TRANSACTION_getAllDeviceState = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
    static final int TRANSACTION_getAllServiceSwitchState = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
    static final int TRANSACTION_getBoundDevice = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
    static final int TRANSACTION_getCCenterVersions = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
    static final int TRANSACTION_getCloudDeviceByType = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
    static final int TRANSACTION_getConCenterDeviceId = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
    static final int TRANSACTION_getConnDeviceId = (android.os.IBinder.FIRST_CALL_TRANSACTION + 12);
    static final int TRANSACTION_getDeviceStateByDeviceId = (android.os.IBinder.FIRST_CALL_TRANSACTION + 13);
    static final int TRANSACTION_getDeviceSwitchByDeviceId = (android.os.IBinder.FIRST_CALL_TRANSACTION + 14);
    static final int TRANSACTION_getDynamicName = (android.os.IBinder.FIRST_CALL_TRANSACTION + 15);
    /**
     * Index 16 gives code 17. A mismatch with the peer's table would send a call to whichever
     * method owns 17 there, with that method's argument layout.
     */
    static final int TRANSACTION_getServiceSwitchStateByDevice = (android.os.IBinder.FIRST_CALL_TRANSACTION + 16);
    static final int TRANSACTION_getSingleServiceSwitchState = (android.os.IBinder.FIRST_CALL_TRANSACTION + 17);
    static final int TRANSACTION_getSupportServiceByDevice = (android.os.IBinder.FIRST_CALL_TRANSACTION + 18);
    static final int TRANSACTION_getSupportServiceOptionByDevice = (android.os.IBinder.FIRST_CALL_TRANSACTION + 19);
    static final int TRANSACTION_hasCallbackObserver = (android.os.IBinder.FIRST_CALL_TRANSACTION + 20);
    static final int TRANSACTION_onGetPropertyInfo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 21);
    static final int TRANSACTION_parseServiceFinish = (android.os.IBinder.FIRST_CALL_TRANSACTION + 22);
    static final int TRANSACTION_serviceDispatch = (android.os.IBinder.FIRST_CALL_TRANSACTION + 23);
    static final int TRANSACTION_setCallbackObserver = (android.os.IBinder.FIRST_CALL_TRANSACTION + 24);
    static final int TRANSACTION_setSwitch = (android.os.IBinder.FIRST_CALL_TRANSACTION + 25);
    static final int TRANSACTION_startScan = (android.os.IBinder.FIRST_CALL_TRANSACTION + 26);
    static final int TRANSACTION_startScanByType = (android.os.IBinder.FIRST_CALL_TRANSACTION + 27);
    static final int TRANSACTION_stopScan = (android.os.IBinder.FIRST_CALL_TRANSACTION + 28);
    static final int TRANSACTION_stopScanByType = (android.os.IBinder.FIRST_CALL_TRANSACTION + 29);
    /**
     * The last index is 30, so the highest code is 31. Any code above it falls through to
     * super.onTransact.
     */
    static final int TRANSACTION_unbindDevice = (android.os.IBinder.FIRST_CALL_TRANSACTION + 30);
    /**
     * Only the first non-null impl is accepted. For example, setDefaultImpl(a) returns true, then
     * setDefaultImpl(b) returns false and a stays installed; setDefaultImpl(null) always returns
     * false. There is no way to clear or replace the fallback through this method.
     */
    public static boolean setDefaultImpl(com.vivo.obvezo.connectcenter.IConnCoworkService impl) {
      if (Stub.Proxy.sDefaultImpl == null && impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    /**
     * Returns the shared fallback, or null if none has been installed.
     */
    public static com.vivo.obvezo.connectcenter.IConnCoworkService getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  /**
   * Methods that return void and report through a callback still block the caller, because Proxy
   * uses a two-way transact. Any answer delivered through the callback arrives as a separate
   * Binder call into the caller's process.
   */
  public void bundleTransmit(java.lang.String action, android.os.Bundle args, com.vivo.obvezo.connectcenter.IBundleMessageCallback callback) throws android.os.RemoteException;
  public void checkAndBindDevice(java.lang.String deviceId, com.vivo.obvezo.connectcenter.ICallbackResult callback) throws android.os.RemoteException;
  public void connectionBind(java.lang.String deviceId, java.lang.String packageName, com.vivo.obvezo.connectcenter.ICallbackResult result) throws android.os.RemoteException;
  public void connectionUnbind(java.lang.String deviceId, java.lang.String packageName, com.vivo.obvezo.connectcenter.ICallbackResult result) throws android.os.RemoteException;
  /**
   * May return null: Default returns null, and the Proxy maps the -1 list marker to null.
   */
  public java.util.List<com.vivo.obvezo.connectcenter.bean.BoundDeviceInfo> getAllBoundDevice() throws android.os.RemoteException;
  public java.lang.String getAllBoundDeviceInfoV2() throws android.os.RemoteException;
  public java.util.List<com.vivo.obvezo.connectcenter.bean.DeviceInfo> getAllDeviceState() throws android.os.RemoteException;
  public java.util.List<com.vivo.obvezo.connectcenter.bean.SwitchInfo> getAllServiceSwitchState() throws android.os.RemoteException;
  /**
   * May return null, which travels as a 0 presence marker.
   */
  public com.vivo.obvezo.connectcenter.bean.BoundDeviceInfo getBoundDevice(java.lang.String deviceId) throws android.os.RemoteException;
  public com.vivo.obvezo.connectcenter.bean.ConnectCenterVersion getCCenterVersions(java.lang.String deviceId, java.lang.String pkgName) throws android.os.RemoteException;
  public java.lang.String getCloudDeviceByType(java.lang.String type, android.os.Bundle param) throws android.os.RemoteException;
  public java.lang.String getConCenterDeviceId(java.lang.String localDeviceId) throws android.os.RemoteException;
  public java.lang.String getConnDeviceId(java.lang.String localDeviceId) throws android.os.RemoteException;
  public com.vivo.obvezo.connectcenter.bean.DeviceInfo getDeviceStateByDeviceId(java.lang.String deviceId) throws android.os.RemoteException;
  public com.vivo.obvezo.connectcenter.bean.DeviceSwitch getDeviceSwitchByDeviceId(java.lang.String deviceId) throws android.os.RemoteException;
  /**
   * The returned list is not tied in size to deviceIds at this layer.
   */
  public java.util.List<com.vivo.obvezo.connectcenter.bean.DynamicName> getDynamicName(java.util.List<java.lang.String> deviceIds) throws android.os.RemoteException;
  public java.util.List<com.vivo.obvezo.connectcenter.bean.SwitchInfo> getServiceSwitchStateByDevice(java.lang.String deviceId) throws android.os.RemoteException;
  public com.vivo.obvezo.connectcenter.bean.SwitchInfo getSingleServiceSwitchState(java.lang.String deviceId, java.lang.String serviceId) throws android.os.RemoteException;
  public java.util.List<java.lang.String> getSupportServiceByDevice(java.lang.String deviceId) throws android.os.RemoteException;
  public java.util.List<java.lang.String> getSupportServiceOptionByDevice(java.lang.String deviceId, java.lang.String serviceId) throws android.os.RemoteException;
  /**
   * Default answers false; the Proxy returns whatever boolean the service writes.
   */
  public boolean hasCallbackObserver(java.lang.String pkgName) throws android.os.RemoteException;
  public java.lang.String onGetPropertyInfo(java.lang.String deviceId) throws android.os.RemoteException;
  public void parseServiceFinish(java.lang.String deviceId, java.util.List<java.lang.String> serviceIds) throws android.os.RemoteException;
  public void serviceDispatch(java.lang.String dispatchJson, com.vivo.obvezo.connectcenter.IServiceCallback callback) throws android.os.RemoteException;
  /**
   * The observer reaches the service as a Binder reference; a null observer is sent as a null
   * binder.
   */
  public void setCallbackObserver(com.vivo.obvezo.connectcenter.IConnCoworkObserver observer) throws android.os.RemoteException;
  /**
   * isChecked crosses the process boundary as an int, 1 or 0.
   */
  public void setSwitch(java.lang.String deviceId, java.lang.String serviceId, boolean isChecked, com.vivo.obvezo.connectcenter.ICallbackResult callback) throws android.os.RemoteException;
  public void startScan(com.vivo.obvezo.connectcenter.IVResultCallback callback) throws android.os.RemoteException;
  public void startScanByType(java.lang.String deviceType, android.os.Bundle args, com.vivo.obvezo.connectcenter.IVResultCallback callback) throws android.os.RemoteException;
  public void stopScan(com.vivo.obvezo.connectcenter.ICallbackResult callback) throws android.os.RemoteException;
  public void stopScanByType(java.lang.String deviceType, android.os.Bundle args, com.vivo.obvezo.connectcenter.ICallbackResult callback) throws android.os.RemoteException;
  /**
   * Last method in the transaction table, using code 31.
   */
  public void unbindDevice(java.lang.String deviceId, com.vivo.obvezo.connectcenter.ICallbackResult callback) throws android.os.RemoteException;
}
