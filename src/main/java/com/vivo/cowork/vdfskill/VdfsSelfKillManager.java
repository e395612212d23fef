/*
 * Keeps one process-wide client for the kill-listener service and bridges caller listeners to it.
 * Each registered caller listener is paired with a fresh binder wrapper, kept in a concurrent map
 * keyed by that wrapper, and only the wrapper is sent to the service. When the service calls back
 * on a wrapper, the wrapper looks itself up in the map and forwards the call to the caller's
 * listener.
 */
package com.vivo.cowork.vdfskill;

import android.os.IBinder;
import android.os.RemoteException;

import com.vivo.cowork.util.ErrorLogger;
import com.vivo.cowork.util.MapKeyLookup;
import com.vivo.cowork.callback.IVdfsSelfKillListener;
import com.vivo.cowork.callback.VdfsKillListener;
import com.vivo.cowork.device.BaseManager;
import com.vivo.cowork.sdk.CoWorkKit;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VdfsSelfKillManager extends BaseManager {

    private static final String TAG = "VdfsSelfKillManager";
    private VdfsKillManager mSelfKillManagerStub;

    /**
     * Keyed by wrapper so an incoming callback finds its caller listener with a direct get;
     * concurrent because callbacks arrive on binder threads while callers may be registering.
     */
    private final Map<VdfsKillListenerImpl, IVdfsSelfKillListener> mSelfKillListeners = new ConcurrentHashMap<>();

    private static volatile VdfsSelfKillManager singleton;

    private VdfsSelfKillManager(VdfsKillManager stub) {
        this.mSelfKillManagerStub = stub;
    }

    public static VdfsSelfKillManager getInstance(IBinder service) {
        // Double-checked locking on the volatile field; once an instance exists the service
        // argument is ignored, and a null service before that returns null.
        if (singleton == null && service != null) {
            synchronized (VdfsSelfKillManager.class) {
                if (singleton == null) {
                    singleton = new VdfsSelfKillManager(VdfsKillManager.Stub.asInterface(service));
                }
            }
        }
        return singleton;
    }


    /**
     * 注册VDFS终止监听器
     * @param listener IVdfsSelfKillListener 终止消息监听器
     * @return 远端返回值, 失败时返回-1
     */
    public int registerVdfsKillListener(IVdfsSelfKillListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException();
        }
        // Drops any earlier wrapper for the same listener, so registering twice leaves one wrapper
        // on the service rather than two.
        unregisterVdfsKillListener(listener);
        if (mSelfKillManagerStub != null && !mSelfKillListeners.containsValue(listener)) {
            VdfsKillListenerImpl stub = new VdfsKillListenerImpl();
            // Stored before the remote call so a callback arriving during registration already
            // finds its listener.
            mSelfKillListeners.put(stub, listener);
            try {
                return mSelfKillManagerStub.registerVdfsKillListener(stub);
            } catch (RemoteException | RuntimeException e) {
                ErrorLogger.e(TAG, "registerInstantDataListener error !", e);
            }
        }
        return -1;
    }

    public void release() {
        // Clears the shared instance so the next getInstance with a service builds a new one; this
        // object then answers -1 to both register and unregister.
        singleton = null;
        mSelfKillManagerStub = null;
    }
    /**
     * 反注册VDFS终止监听器
     * @param listener IVdfsSelfKillListener 终止消息监听器
     * @return 远端返回值, 失败时返回-1
     */
    public int unregisterVdfsKillListener(IVdfsSelfKillListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException();
        }
        if (mSelfKillManagerStub != null && mSelfKillListeners.containsValue(listener)) {
            VdfsKillListenerImpl stub = MapKeyLookup.getKey(mSelfKillListeners, listener);
            if (stub != null) {
                // Removed locally before the remote call, so this listener gets no further
                // forwarded callbacks even when the remote unregister fails.
                mSelfKillListeners.remove(stub);
                try {
                    return mSelfKillManagerStub.unregisterVdfsKillListener(stub);
                } catch (RemoteException | RuntimeException e) {
                    ErrorLogger.e(TAG, "unregisterInstantDataListener error !", e);
                }
            }
        }
        return -1;
    }

    class VdfsKillListenerImpl extends VdfsKillListener.Stub {

        private VdfsKillListenerImpl() {
        }

        @Override
        public int onVdfsKill(int reason) {
            // Ends up as the caller listener's value; stays 0 when no listener is mapped to this
            // wrapper or the listener throws.
            int result = 0;
            try {
                if (mSelfKillListeners != null) {
                    IVdfsSelfKillListener listener = mSelfKillListeners.get(this);
                    if (listener != null) {
                        int listenerResult = listener.onVdfsKill(reason);
                        if (listenerResult != 0) {
                            result = listenerResult;
                        }
                    }
                }
            } catch (Exception e) {
                ErrorLogger.e(TAG, "onVdfsKill error !", e);
            }

            return result;
        }

        @Override
        public void onVdfsKillImmediately() {
            try {
                if (mSelfKillListeners != null) {
                    IVdfsSelfKillListener listener = mSelfKillListeners.get(this);
                    if (listener != null) {
                        listener.onVdfsKillImmediately();
                        // Runs only after the listener has been told; nothing is disconnected when
                        // this wrapper has no listener.
                        CoWorkKit.getInstance().disConnectService();
                    }
                }
            } catch (Exception e) {
                ErrorLogger.e(TAG, "onVdfsKill error !", e);
            }
        }
    }


}
