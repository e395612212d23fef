/*
 * Service-side stub of the IEventTransfer binder interface. asInterface gives callers the object
 * itself when the binder lives in the same process, and an EventTransferProxy otherwise.
 * onTransact turns each incoming transaction code into a call on the IEventTransfer methods, which
 * a subclass implements. In each case, the order in which fields are read from the parcel must
 * match the order in which the sending side wrote them.
 */
package com.vivo.vcodetransfer;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.annotation.Keep;

import com.vivo.vcodetransfer.ashmem.ASharedMemoryCompat;
import com.vivo.vcodetransfer.ashmemholder.ASharedMemoryHolderCompat;

@Keep
public abstract class EventTransferNative extends Binder implements IEventTransfer {
   /**
    * queryLocalInterface yields the local object only when the binder was attached in this process
    * with this descriptor, which the constructor does.
    */
   public static IEventTransfer asInterface(IBinder obj) {
      if (obj == null) {
         return null;
      }

      IInterface iin = obj.queryLocalInterface("com.vivo.vcodetransfer.IEventTransfer");
      return iin instanceof IEventTransfer ? (IEventTransfer)iin : new EventTransferProxy(obj);
   }

   public EventTransferNative() {
      this.attachInterface(this, "com.vivo.vcodetransfer.IEventTransfer");
   }

   @Override
   public IBinder asBinder() {
      return this;
   }

   /**
    * Every case except the interface query first calls enforceInterface, which rejects a parcel
    * carrying a different descriptor. Only code 7 writes to reply; the other event codes leave it
    * empty.
    */
   @Override
   public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      ASharedMemoryCompat shMem;
      switch(code) {
      case 1:
         data.enforceInterface("com.vivo.vcodetransfer.IEventTransfer");
         this.singleEvent(data.readString(), data.readString(), data.readLong(), data.readLong(), data.readHashMap(EventTransferNative.class.getClassLoader()));
         return true;
      case 2:
         data.enforceInterface("com.vivo.vcodetransfer.IEventTransfer");
         ClassLoader loader = EventTransferNative.class.getClassLoader();
         this.traceEvent(data.readString(), data.readString(), data.readHashMap(loader), data.readHashMap(loader));
         return true;
      case 3:
         data.enforceInterface("com.vivo.vcodetransfer.IEventTransfer");
         String moduleId = data.readString();
         String eventId = data.readString();
         String sdkVersion = data.readString();
         // The size is read before the byte array and passed on as sent; it is not compared with
         // the array's real length here.
         int size = data.readInt();
         this.dataEvent(moduleId, eventId, sdkVersion, data.createByteArray(), size);
         return true;
      case 4:
         data.enforceInterface("com.vivo.vcodetransfer.IEventTransfer");
         this.simpleEvent(data.readString(), data.readString(), data.readString());
         return true;
      case 5:
         data.enforceInterface("com.vivo.vcodetransfer.IEventTransfer");
         this.dispatchEvent(data.readString(), data.readString(), data.readHashMap(EventTransferNative.class.getClassLoader()));
         return true;
      case 6:
         data.enforceInterface("com.vivo.vcodetransfer.IEventTransfer");
         String extraParams = data.readString();
         String partId = data.readString();
         String eventParams = data.readString();
         // Here the length comes from the bytes read out of shared memory, or 0 when getData
         // returns null, not from a separately sent size as in code 3.
         shMem = ASharedMemoryCompat.CREATOR.createFromParcel(data);
         byte[] bytes = shMem.getData();
         this.dataEventAShMem(extraParams, partId, eventParams, bytes, bytes != null ? bytes.length : 0);
         return true;
      case 7:
         data.enforceInterface("com.vivo.vcodetransfer.IEventTransfer");
         ASharedMemoryHolderCompat result = this.getASharedMemoryHolderCompat();
         reply.writeNoException();
         if (result != null) {
            // A leading 1 marks that a holder follows and 0 marks null. The flag 1 passed to
            // writeToParcel is PARCELABLE_WRITE_RETURN_VALUE.
            reply.writeInt(1);
            result.writeToParcel(reply, 1);
         } else {
            reply.writeInt(0);
         }

         return true;
      case 101:
         data.enforceInterface("com.vivo.vcodetransfer.IEventTransfer");
         // A leading int says whether a Bundle follows; 0 yields null.
         this.traceActivityState(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
         return true;
      // This code matches IBinder.INTERFACE_TRANSACTION and is answered with the descriptor,
      // without an enforceInterface check.
      case 1598968902:
         reply.writeString("com.vivo.vcodetransfer.IEventTransfer");
         return true;
      default:
         return super.onTransact(code, data, reply, flags);
      }
   }
}
