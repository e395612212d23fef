/*
 * Validates event arguments and forwards them over Binder to the service registered as "vcode".
 * Each event method first checks the ids and the map or payload, throwing IllegalArgumentException
 * on bad input. It then resolves the service again through getService. A missing service drops the
 * call silently, and a RemoteException is only logged. Data payloads up to 128K travel inside the
 * Binder call itself, and larger ones up to 512K go through the shared-memory variant. One
 * instance is created lazily through a holder class.
 */
package com.vivo.vcodetransfer;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import com.vivo.vcodetransfer.util.Logger;

import java.util.Map;

public class EventTransfer {
    private static final String TAG = "VCode/EventTransfer";
    /**
     * Both ids need at least 2 characters; moduleId may have at most 10 and eventId at most 64.
     */
    private static final int ID_LEN_MIN = 2;
    private static final int MODULE_ID_LEN_MAX = 10;
    private static final int EVENT_ID_LEN_MAX = 64;
    /**
     * 128 << 10 is 131072 bytes; payloads at or below this size are sent inline.
     */
    private static final int ASM_SIZE_MIN = 128 << 10; //128K
    /**
     * 512 << 10 is 524288 bytes, the largest payload dataEvent accepts.
     */
    private static final int ASM_SIZE_MAX = 512 << 10; //512K
    private static final String SERVICE_MANAGER = "android.os.ServiceManager";

    private EventTransfer() {
    }

    public static EventTransfer getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Makes no service call and ignores the ids; the caller's default is returned unchanged.
     */
    public boolean isEventEnabled(String moduleId, String eventId, boolean defaultValue)
            throws IllegalArgumentException {
        return defaultValue;
    }

    public void dataEvent(String moduleId, String eventId, String name, byte[] datas, int size)
            throws IllegalArgumentException {
        checkId(moduleId, eventId);
        // size must equal datas.length and lie in 1..524288. For example, a 200000-byte array with
        // size 200000 passes and goes through dataEventAShMem, while size 600000 throws.
        if (name == null || size <= 0 || size > ASM_SIZE_MAX || datas == null || datas.length != size) {
            throw new IllegalArgumentException("illegal parameters");
        }
        IEventTransfer service = getService();
        if (service != null) {
            try {
                //dataEvent有内存大小限制，需要进行判断
                if (size <= ASM_SIZE_MIN) {
                    service.dataEvent(moduleId, eventId, name, datas, size);
                } else {
                    service.dataEventAShMem(moduleId, eventId, name, datas, size);
                }
            } catch (RemoteException e) {
                Logger.error(TAG, "", e);
            }
        }
    }

    public void singleEvent(String moduleId, String eventId, long category, long event,
                            Map actions) throws IllegalArgumentException {
        checkId(moduleId, eventId);
        // checkMap rejects null or empty actions.
        checkMap(actions);
        IEventTransfer service = getService();
        if (service != null) {
            try {
                service.singleEvent(moduleId, eventId, category, event, actions);
            } catch (RemoteException e) {
                Logger.error(TAG, "", e);
            }
        }
    }

    public void traceEvent(String moduleId, String eventId, Map dimens, Map actions)
            throws IllegalArgumentException {
        checkId(moduleId, eventId);
        // dimens is passed through without any check, unlike actions.
        checkMap(actions);
        IEventTransfer service = getService();
        if (service != null) {
            try {
                service.traceEvent(moduleId, eventId, dimens, actions);
            } catch (RemoteException e) {
                Logger.error(TAG, "", e);
            }
        }
    }

    public void simpleEvent(String moduleId, String eventId, String name)
            throws IllegalArgumentException {
        checkId(moduleId, eventId);
        // TextUtils.isEmpty treats null and "" alike, so both throw.
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("params is a empty string");
        }
        IEventTransfer service = getService();
        if (service != null) {
            try {
                service.simpleEvent(moduleId, eventId, name);
            } catch (RemoteException e) {
                Logger.error(TAG, "", e);
            }
        }
    }

    public void dispatchEvent(String moduleId, String eventId, Map actions)
            throws IllegalArgumentException {
        checkId(moduleId, eventId);
        checkMap(actions);
        IEventTransfer service = getService();
        if (service != null) {
            try {
                service.dispatchEvent(moduleId, eventId, actions);
            } catch (RemoteException e) {
                Logger.error(TAG, "", e);
            }
        }
    }

    /**
     * No argument validation here; only the service lookup and RemoteException logging apply.
     */
    public void traceActivityState(@NonNull Bundle bundle) {
        IEventTransfer service = getService();
        if (service != null) {
            try {
                service.traceActivityState(bundle);
            } catch (RemoteException e) {
                Logger.error(TAG, "", e);
            }
        }
    }

    /**
     * Null checks run before the length checks so length() is never called on null. For example,
     * moduleId "a" (length 1) throws, while "ab" passes.
     */
    private void checkId(String moduleId, String eventId) throws IllegalArgumentException {
        if (moduleId == null) {
            throw new IllegalArgumentException("moduleId is null");
        }
        if (eventId == null) {
            throw new IllegalArgumentException("eventId is null");
        }
        int moduleLen = moduleId.length();
        if (moduleLen > MODULE_ID_LEN_MAX || moduleLen < ID_LEN_MIN) {
            throw new IllegalArgumentException("moduleId length illegal");
        }
        int eventLen = eventId.length();
        if (eventLen > EVENT_ID_LEN_MAX || eventLen < ID_LEN_MIN) {
            throw new IllegalArgumentException("eventId length illegal");
        }
    }

    private void checkMap(Map map) throws IllegalArgumentException {
        if (map == null) {
            throw new IllegalArgumentException("map is null");
        }
        if (map.size() < 1) {
            throw new IllegalArgumentException("map length illegal");
        }
    }

    /**
     * Resolves the service on each call instead of caching it, by reflectively invoking
     * ServiceManager.checkService("vcode"). Any reflection failure is logged and yields null, and
     * every caller treats null as dropping the event.
     */
    private IEventTransfer getService() {
        IEventTransfer service = null;
        try {
            IBinder binder = (IBinder) ServiceManager.class
                    .getDeclaredMethod("checkService", String.class).invoke(null, "vcode");
            if (binder != null) {
                service = EventTransferNative.asInterface(binder);
            }
        } catch (Exception e) {
            Logger.error(TAG, "vcodenot found, maybe crash or upgrading");
        }
        return service;
    }

    /**
     * Holder idiom: the JVM initializes INSTANCE on the first getInstance call, thread-safely and
     * without locking in getInstance.
     */
    private static class Holder {
        private static final EventTransfer INSTANCE = new EventTransfer();
    }
}
