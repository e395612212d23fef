/*
 * Tracks the device's screen on/off state and forwards local screen broadcasts and remote-device
 * screen callbacks to one shared listener list. A lazily created single instance reads the current
 * interactive state from PowerManager, then registers for screen-on and screen-off broadcasts and
 * with RemoteDeviceManager for remote screen changes. Local events update screenOn before
 * delivery, and all events reach listeners on the shared executor. Removing the last listener
 * unregisters both sources; adding one registers them again.
 */
package com.vivo.handoff.setting.core.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;

import com.vivo.easy.logger.L;
import androidx.annotation.NonNull;
import com.vivo.handoff.core.executor.AppContext;
import com.vivo.handoff.core.remote.RemoteDeviceManager;
import com.vivo.handoff.core.remote.RemoteScreenMonitor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ScreenChangeHelper extends BroadcastReceiver implements RemoteScreenMonitor.OnRemoteScreenChangeListener {
    private static final String TAG = "ScreenChangeHelper";
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile ScreenChangeHelper instance;
    private Context context;
    private final AtomicBoolean screenReceiverRegistered = new AtomicBoolean();
    /**
     * Seeded from isInteractive and updated only while the receiver is registered, so it can be
     * stale after the last listener is removed.
     */
    private AtomicBoolean screenOn;
    private final List<ScreenChangeListener> listeners = new CopyOnWriteArrayList<>();

    public interface ScreenChangeListener {
        void onScreenChanged(Context context, boolean isOn);
        /**
         * Empty default lets listeners that only track the local screen ignore remote events.
         */
        default void onRemoteDeviceChanged(Context context, String remoteDeviceId, boolean isOn) {

        }
    }

    private ScreenChangeHelper(@NonNull Context context) {
        this.context = context.getApplicationContext();

        PowerManager powerManager = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
        screenOn = new AtomicBoolean(powerManager.isInteractive());

        // Registers at construction, before any listener exists, so screenOn follows broadcasts
        // from the start.
        registerScreenReceiver();
    }

    private void log(String text, Object... args) {
        L.d(TAG, text, args);
    }

    private void dispatchScreenChange(Context context, boolean isScreenOn) {
        log("dispatchOnScreenChange isScreenOn:%s mOnScreenChangeListeners.size:%s", isScreenOn, listeners.size());
        // Listeners run on the executor rather than the receiver's thread.
        AppContext.getInstance().getExecutor().execute(() -> notifyScreenChange(context, isScreenOn));
    }

    private void dispatchRemoteScreenChange(Context context, String remoteDeviceId, boolean isScreenOn) {
        log("dispatchRemoteDeviceScreenChanged remoteDeviceId:%s isScreenOn:%s mOnScreenChangeListeners.size:%s", remoteDeviceId, isScreenOn, listeners.size());
        AppContext.getInstance().getExecutor().execute(() -> notifyRemoteScreenChange(context, remoteDeviceId, isScreenOn));
    }

    /**
     * Only the context from the first call is used; later calls ignore theirs.
     */
    public static ScreenChangeHelper getInstance(@NonNull Context context) {
        if (instance == null) {
            synchronized (ScreenChangeHelper.class) {
                if (instance == null) {
                    instance = new ScreenChangeHelper(context);
                }
            }
        }
        return instance;
    }

    private void notifyScreenChange(Context context, boolean isScreenOn) {
        // Each exception is caught so remaining listeners still get the event.
        for (ScreenChangeListener listener : listeners) {
            if (listener != null) {
                try {
                    listener.onScreenChanged(context, isScreenOn);
                }catch (Exception e) {
                    log("dispatchOnScreenChange failed; e:%s", e.getMessage());
                }
            }
        }
    }


    private void notifyRemoteScreenChange(Context context, String remoteDeviceId, boolean isScreenOn) {
        for (ScreenChangeListener listener : listeners) {
            if (listener != null) {
                try {
                    listener.onRemoteDeviceChanged(context, remoteDeviceId, isScreenOn);
                }catch (Exception e) {
                    log("dispatchOnScreenChange failed; e:%s", e.getMessage());
                }
            }
        }
    }

    private void dispatchScreenOff(Context context) {
        dispatchScreenChange(context, false);
    }

    private void dispatchScreenOn(Context context) {
        dispatchScreenChange(context, true);
    }

    private void registerRemoteListener() {
        if (context != null) {
            RemoteDeviceManager.getInstance(context).registerRemoteScreenListener(this);
        }
    }

    private void registerScreenReceiver() {
        // compareAndSet keeps the constructor and addScreenListener from registering the receiver
        // and remote listener twice.
        if (context != null && screenReceiverRegistered.compareAndSet(false, true)) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);

            // From TIRAMISU on, registration passes an explicit RECEIVER_EXPORTED flag; older
            // releases use the plain overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(this, intentFilter, Context.RECEIVER_EXPORTED);
            }else {
                context.registerReceiver(this, intentFilter);
            }
            registerRemoteListener();
        }
    }

    private void unregisterScreenReceiver() {
        // Only unregisters when registered, so repeated removals on an empty list don't unregister
        // twice.
        if (context != null && screenReceiverRegistered.compareAndSet(true, false)) {
            context.unregisterReceiver(this);
            unregisterRemoteListener();
        }
    }

    private void unregisterRemoteListener() {
        if (context != null) {
            RemoteDeviceManager.getInstance(context).unregisterRemoteScreenListener(this);
        }
    }

    @Override
    public void onRemoteScreenChanged(String remoteDeviceId, boolean isScreenOn) {
        log("onRemoteDeviceScreenChanged remoteDeviceId:%s isScreenOn:%s", remoteDeviceId, isScreenOn);
        dispatchRemoteScreenChange(context, remoteDeviceId, isScreenOn);
    }

    /**
     * synchronized so the contains-then-add here and the isEmpty-then-unregister in
     * removeScreenListener cannot interleave.
     */
    public synchronized void addScreenListener(ScreenChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
            registerScreenReceiver();
        }
    }

    public boolean isScreenOn() {
        return screenOn.get();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        log("onReceive action:%s", action);
        switch (action) {
            case Intent.ACTION_SCREEN_ON:
                // Set before dispatch so a listener calling isScreenOn sees this change.
                screenOn.set(true);
                dispatchScreenOn(context);
                break;
            case Intent.ACTION_SCREEN_OFF:
                screenOn.set(false);
                dispatchScreenOff(context);
                break;
            default:
                break;
        }
    }

    public synchronized void removeScreenListener(ScreenChangeHelper.ScreenChangeListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            unregisterScreenReceiver();
        }
    }
}
