/*
 * Client side for reporting events to a binder service registered as "vcode". Each report method
 * except reportActivityState first validates its ids and payload, throwing
 * IllegalArgumentException on bad input. It then looks the service up afresh through getTransfer
 * and makes one call on the IEventTransfer it returns. When the service is missing the call is
 * silently skipped, and a RemoteException is logged rather than thrown. isEnabled is different: it
 * validates the ids and answers from EventControl without touching the service.
 */
package com.vivo.vcodetransfer;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.vivo.vcodetransfer.control.EventControl;

import java.util.Map;

import vivo.util.VLog;

public class EventTransferClient {
   /**
    * Length bounds are inclusive: module ids may be 2 to 10 characters and event ids 2 to 64.
    */
   private static final int MAX_MODULE_ID_LENGTH = 10;
   private static final int MAX_EVENT_ID_LENGTH = 64;
   private static final int MIN_ID_LENGTH = 2;
   private static final String TAG = "VCode/EventTransfer";
   /**
    * reportData accepts up to 524288 bytes (512 KiB). Payloads over 131072 bytes (128 KiB) go
    * through dataEventAShMem instead of dataEvent.
    */
   private static final int MAX_DATA_SIZE = 524288;
   private static final int SHARED_MEM_THRESHOLD = 131072;
   private static final String SEPARATOR = "-";

   private EventTransferClient() {
   }

   /**
    * SingletonHolder is initialised on the first call, so the instance is created lazily, and JVM
    * class initialisation makes that thread-safe.
    */
   public static EventTransferClient getInstance() {
      return EventTransferClient.SingletonHolder.INSTANCE;
   }

   /**
    * Null ids are rejected first, then the module id length is checked before the event id length.
    * For example, a 1-character module id with a valid event id throws "moduleId length illegal".
    */
   private void checkIds(String moduleId, String eventId) throws IllegalArgumentException {
      if (moduleId == null) {
         throw new IllegalArgumentException("moduleId is null");
      } else if (eventId == null) {
         throw new IllegalArgumentException("eventId is null");
      } else {
         int length = moduleId.length();
         if (length <= MAX_MODULE_ID_LENGTH && length >= MIN_ID_LENGTH) {
            length = eventId.length();
            if (length > MAX_EVENT_ID_LENGTH || length < MIN_ID_LENGTH) {
               throw new IllegalArgumentException("eventId length illegal");
            }
         } else {
            throw new IllegalArgumentException("moduleId length illegal");
         }
      }
   }

   /**
    * Only null or empty maps are rejected; keys and values are not inspected.
    */
   private void checkMap(Map map) throws IllegalArgumentException {
      if (map == null) {
         throw new IllegalArgumentException("map is null");
      } else if (map.size() < 1) {
         throw new IllegalArgumentException("map length illegal");
      }
   }

   /**
    * Looked up on every report rather than cached, so a restarted service is picked up.
    * checkService returns null instead of waiting when the service is not registered.
    */
   private IEventTransfer getTransfer() {
      IBinder binder = ServiceManager.checkService("vcode");
      if (binder != null) {
         return EventTransferNative.asInterface(binder);
      } else {
         VLog.e(TAG, "vcodenot found, maybe crash or upgrading");
         return null;
      }
   }

   /**
    * Unlike the other reports, the bundle is passed through with no validation.
    */
   public void reportActivityState(@NonNull Bundle bundle) {
      IEventTransfer transfer = this.getTransfer();
      if (transfer != null) {
         try {
            transfer.traceActivityState(bundle);
         } catch (RemoteException e) {
            VLog.e(TAG, "", e);
         }
      }

   }

   public void reportSingleEvent(String moduleId, String eventId, long duration, long size, Map map) throws IllegalArgumentException {
      this.checkIds(moduleId, eventId);
      this.checkMap(map);
      IEventTransfer transfer = this.getTransfer();
      if (transfer != null) {
         try {
            transfer.singleEvent(moduleId, eventId, duration, size, map);
         } catch (RemoteException e) {
            VLog.e(TAG, "", e);
         }
      }

   }

   public void reportSimpleEvent(String moduleId, String eventId, String value) throws IllegalArgumentException {
      this.checkIds(moduleId, eventId);
      if (TextUtils.isEmpty(value)) {
         throw new IllegalArgumentException("params is a empty string");
      } else {
         IEventTransfer transfer = this.getTransfer();
         if (transfer != null) {
            try {
               transfer.simpleEvent(moduleId, eventId, value);
            } catch (RemoteException e) {
               VLog.e(TAG, "", e);
            }
         }

      }
   }

   public void reportData(String moduleId, String eventId, String sdkVersion, byte[] data, int size) throws IllegalArgumentException {
      this.checkIds(moduleId, eventId);
      // Every condition must hold. A 100-byte array with size 100 passes, while the same array
      // with size 99 throws. A valid 200000-byte payload goes to dataEventAShMem, and a
      // 100000-byte one goes to dataEvent.
      if (sdkVersion != null && size > 0 && size <= MAX_DATA_SIZE && data != null && data.length == size) {
         IEventTransfer transfer = this.getTransfer();
         if (transfer != null) {
            try {
               if (size <= SHARED_MEM_THRESHOLD) {
                  transfer.dataEvent(moduleId, eventId, sdkVersion, data, size);
               } else {
                  transfer.dataEventAShMem(moduleId, eventId, sdkVersion, data, size);
               }
            } catch (RemoteException e) {
               VLog.e(TAG, "", e);
            }
         }

      } else {
         throw new IllegalArgumentException("illegal parameters");
      }
   }

   public void reportDispatchEvent(String moduleId, String eventId, Map map) throws IllegalArgumentException {
      this.checkIds(moduleId, eventId);
      this.checkMap(map);
      IEventTransfer transfer = this.getTransfer();
      if (transfer != null) {
         try {
            transfer.dispatchEvent(moduleId, eventId, map);
         } catch (RemoteException e) {
            VLog.e(TAG, "", e);
         }
      }

   }

   /**
    * Only basicParams must be a non-empty map; beanParams is forwarded unchecked and may be null
    * or empty.
    */
   public void reportTraceEvent(String moduleId, String eventId, Map beanParams, Map basicParams) throws IllegalArgumentException {
      this.checkIds(moduleId, eventId);
      this.checkMap(basicParams);
      IEventTransfer transfer = this.getTransfer();
      if (transfer != null) {
         try {
            transfer.traceEvent(moduleId, eventId, beanParams, basicParams);
         } catch (RemoteException e) {
            VLog.e(TAG, "", e);
         }
      }

   }

   /**
    * Validates the ids, then answers from EventControl without contacting the service, passing
    * enabled on as its third argument.
    */
   public boolean isEnabled(String moduleId, String eventId, boolean enabled) throws IllegalArgumentException {
      this.checkIds(moduleId, eventId);
      return EventControl.getInstance().isEventEnabled(moduleId, eventId, enabled);
   }

   private static class SingletonHolder {
      private static final EventTransferClient INSTANCE = new EventTransferClient();
   }
}
