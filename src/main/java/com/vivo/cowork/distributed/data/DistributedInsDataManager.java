/*
 * Wraps a remote instant-data service, reached through a binder, in a process-wide singleton that
 * forwards sends, traffic queries and wake-ups, and returns -1 or false when no service is bound
 * or a remote call throws. Each caller listener is paired with a new local stub that is handed to
 * the service. When the service calls back, the stub looks itself up in a concurrent map to find
 * the caller's listener. Bodies over 5120 bytes go through a shared pipe: one writer thread fills
 * the write end while the read end is passed to the service. On the receiving side, one reader
 * thread swaps the input stream and runs PipeReadTask in arrival order. release closes the pipe
 * and stream and clears the singleton, so the next getInstance with a binder builds a fresh
 * instance.
 */
package com.vivo.cowork.distributed.data;

import android.os.Bundle;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.vivo.cowork.util.ErrorLogger;
import com.vivo.cowork.util.MapKeyLookup;
import com.vivo.cowork.callback.IAccountTrafficListener;
import com.vivo.cowork.callback.ICloudServerStateListener;
import com.vivo.cowork.callback.IInstantDataListener;
import com.vivo.cowork.callback.ISendDataListener;
import com.vivo.cowork.callback.ISendListener;
import com.vivo.cowork.callback.IVAccountTrafficListener;
import com.vivo.cowork.callback.IVCloudServerStateListener;
import com.vivo.cowork.callback.IVInstantDataListener;
import com.vivo.cowork.data.IVInstantDataManager;
import com.vivo.cowork.device.BaseManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DistributedInsDataManager extends BaseManager {
    private static final String TAG = "DistributedInstantData";
    /**
     * Chunk size, 262144 bytes, used by the writer thread when copying a large body into the pipe.
     */
    private static final int BUFFER_SIZE = 1024 * 256;
    /**
     * Static single thread, so large bodies are written into the shared pipe one after another in
     * submission order and consecutive bodies never interleave on the write end.
     */
    private static ExecutorService dataChannelCutor = Executors.newSingleThreadExecutor();
    private static volatile DistributedInsDataManager sInstance = null;
    /**
     * Each of these maps is keyed by the local stub given to the service, with the caller's
     * listener as the value. Callbacks look up the caller's listener by stub, register refuses a
     * listener already present as a value, and unregister finds the stub by its value.
     */
    private final Map<InstantDataListenerImpl, IInstantDataListener> mInstantDataListeners =
            new ConcurrentHashMap<>();
    private final Map<AccountTrafficListenerImpl, IAccountTrafficListener> mIAccountTrafficListeners =
            new ConcurrentHashMap<>();
    private final Map<CloudServerStateListenerImpl, ICloudServerStateListener> mIVCloudServerStateListeners =
            new ConcurrentHashMap<>();
    private final Map<SendListenerImpl, ISendDataListener> mSendDataListeners =
            new ConcurrentHashMap<>();
    /**
     * Read end of the current incoming pipe. It is replaced on the shared reader thread in
     * InstantDataListenerImpl.onRecData, and read and possibly closed and nulled by PipeReadTask.
     */
    ParcelFileDescriptor.AutoCloseInputStream mInputStream;
    private IVInstantDataManager mInstantDataManager;
    /**
     * Pipe pair created lazily by sendDataByByte: index 0 is the read end passed to the service,
     * and index 1 backs mOutputStream. It is reused across large sends until a write fails or
     * release runs.
     */
    private ParcelFileDescriptor[] mPfd;
    private ParcelFileDescriptor.AutoCloseOutputStream mOutputStream = null;

    private DistributedInsDataManager(IVInstantDataManager nearbySpeedDataManager) {
        mInstantDataManager = nearbySpeedDataManager;
    }

    /**
     * Double-checked locking on the volatile sInstance. A null binder never creates an instance,
     * so a call with null before the first successful call returns null. Once an instance exists,
     * later binders are ignored until release clears it.
     */
    public static DistributedInsDataManager getInstance(IBinder ibinder) {
        if (null == sInstance && null != ibinder) {
            synchronized (DistributedInsDataManager.class) {
                if (null == sInstance) {
                    sInstance = new DistributedInsDataManager(
                            IVInstantDataManager.Stub.asInterface(ibinder));
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns false both when no service is bound and when the remote call throws, so false alone
     * does not tell those cases apart from a reported disconnection.
     */
    public boolean isCloudServerConnected() {
        if (mInstantDataManager == null) {
            return false;
        } else {
            try {
                return mInstantDataManager.isCloudServerConnected();
            } catch (RemoteException | RuntimeException e) {
                ErrorLogger.logError(TAG, "queryTraffic error !", e);
            }
            return false;
        }
    }

    public void queryTraffic(int id) {
        if (mInstantDataManager == null) {
            return;
        } else {
            try {
                mInstantDataManager.queryTraffic(id);
            } catch (RemoteException | RuntimeException e) {
                ErrorLogger.logError(TAG, "queryTraffic error !", e);
            }
        }
    }

    /**
     * Throws IllegalArgumentException on a null listener. Returns -1 if no service is bound, the
     * same listener is already registered, or the remote call throws; otherwise it returns the
     * service's result.
     */
    public int registerCloudServerStateListener(int id, ICloudServerStateListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException();
        }

        if (mInstantDataManager == null || mIVCloudServerStateListeners.containsValue(listener)) {
            return -1;
        }

        CloudServerStateListenerImpl listenerImpl = new CloudServerStateListenerImpl();

        // The entry is stored before the remote call so that a callback arriving during
        // registration already finds its listener. It is removed again if the call throws, so the
        // map only holds stubs the service accepted.
        mIVCloudServerStateListeners.put(listenerImpl, listener);
        try {
            return mInstantDataManager.registerCloudServerStateListener(id, listenerImpl);
        } catch (RemoteException | RuntimeException e) {
            mIVCloudServerStateListeners.remove(listenerImpl);
            ErrorLogger.logError(TAG, "registerTrafficListener error !", e);
        }
        return -1;
    }

    /**
     * Follows the same pattern as registerCloudServerStateListener. Each registration builds a new
     * InstantDataListenerImpl, which creates its own callback thread.
     */
    public int registerInstantDataListener(int id, IInstantDataListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException();
        }

        if (mInstantDataManager == null || mInstantDataListeners.containsValue(listener)) {
            return -1;
        }

        InstantDataListenerImpl instantDataListenerImpl = new InstantDataListenerImpl();
        mInstantDataListeners.put(instantDataListenerImpl, listener);
        try {
            return mInstantDataManager.registerInstantDataListener(id, instantDataListenerImpl);
        } catch (RemoteException | RuntimeException e) {
            mInstantDataListeners.remove(instantDataListenerImpl);
            ErrorLogger.logError(TAG, "registerInstantDataListener error !", e);
        }
        return -1;
    }

    /**
     * Follows the same duplicate check, pre-insert and rollback-on-failure steps as the other
     * register methods.
     */
    public int registerSendListener(int id, ISendDataListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException();
        }

        if (mInstantDataManager == null || mSendDataListeners.containsValue(listener)) {
            return -1;
        }

        SendListenerImpl sendlistener = new SendListenerImpl();
        mSendDataListeners.put(sendlistener, listener);

        try {
            return mInstantDataManager.registerSendListener(id, sendlistener);
        } catch (RemoteException | RuntimeException e) {
            mSendDataListeners.remove(sendlistener);
            ErrorLogger.logError(TAG, "registerBleSendListener error !", e);
        }
        return -1;
    }

    public int registerTrafficListener(int id, IAccountTrafficListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException();
        }

        if (mInstantDataManager == null || mIAccountTrafficListeners.containsValue(listener)) {
            return -1;
        }

        AccountTrafficListenerImpl trafficListenerImpl = new AccountTrafficListenerImpl();

        mIAccountTrafficListeners.put(trafficListenerImpl, listener);
        try {
            return mInstantDataManager.registerTrafficListener(id, trafficListenerImpl);
        } catch (RemoteException | RuntimeException e) {
            mIAccountTrafficListeners.remove(trafficListenerImpl);
            ErrorLogger.logError(TAG, "registerTrafficListener error !", e);
        }
        return -1;
    }

    /**
     * Clears the singleton and the service reference first, so later calls on this object return
     * -1 or false. It then closes the outgoing write end and read end, then the incoming stream.
     * An IOException from any close skips the closes after it.
     */
    public void release() {
        sInstance = null;
        mInstantDataManager = null;

        try {
            if (mPfd != null) {
                if (mOutputStream != null) {
                    mOutputStream.close();
                }
                mPfd[0].close();
                mPfd = null;
            }

            if (mInputStream != null) {
                mInputStream.close();
            }
        } catch (IOException e) {
            ErrorLogger.logErrorMessage(TAG, "release close error: " + e);
        }
    }

    /**
     * A null data or userId returns -1 before the service is touched. Otherwise the method returns
     * the service's value, or -1 if the remote call throws.
     */
    public int send(int id, String userId, int type, Bundle data) {
        if (data == null) {
            return -1;
        }
        if (userId == null) {
            return -1;
        }

        if (mInstantDataManager == null) {
            return -1;
        }

        try {
            return mInstantDataManager.send(id, userId, type, data);
        } catch (RemoteException | RuntimeException e) {
            ErrorLogger.logError(TAG, "sendData error !", e);
            return -1;
        }
    }

    /**
     * Same checks and failure value as send, without the type argument.
     */
    public int sendData(int id, String userId, Bundle data) {
        if (data == null) {
            return -1;
        }
        if (userId == null) {
            return -1;
        }

        if (mInstantDataManager == null) {
            return -1;
        }

        try {
            return mInstantDataManager.sendData(id, userId, data);
        } catch (RemoteException | RuntimeException e) {
            ErrorLogger.logError(TAG, "sendData error !", e);
            return -1;
        }
    }

    /**
     * Unlike send, userId may be null here, and the data bundle is modified in place. With a null
     * body, the bundle is sent alone. A 5120-byte body gets BODY_LENGTH=5120 and travels under
     * "body". A 5121-byte body sets BODY_LENGTH, is streamed through the pipe, and the read end
     * goes with the bundle.
     */
    public int sendDataByByte(int id, String userId, Bundle data, byte[] body) {
        if (data == null) {
            return -1;
        }

        if (mInstantDataManager == null) {
            return -1;
        }

        try {
            // Small bodies travel inside the bundle, larger ones through a pipe
            if (body == null) {
                return mInstantDataManager.sendDataByByte(id, userId, data, null);
            } else if (body.length <= 1024 * 5) {
                data.putInt("BODY_LENGTH", body.length);
                data.putByteArray("body", body);
                return mInstantDataManager.sendDataByByte(id, userId, data, null);
            } else {
                data.putInt("BODY_LENGTH", body.length);
                // The first large send, or the first after a failed write, creates a new pipe and
                // sets PIPE_CHANGE so the receiver switches to the new stream. Later large sends
                // reuse the same pipe without the flag.
                if (mPfd == null) {
                    mPfd = ParcelFileDescriptor.createPipe();
                    mOutputStream = new ParcelFileDescriptor.AutoCloseOutputStream(mPfd[1]);
                    data.putBoolean("PIPE_CHANGE", true);
                }
                // Captured locally so the write task and the remote call below use this pipe even
                // if the shared fields are replaced meanwhile.
                final ParcelFileDescriptor.AutoCloseOutputStream out = mOutputStream;
                final ParcelFileDescriptor[] pipe = mPfd;
                // The write runs off the calling thread because a pipe buffer is bounded and a
                // large write blocks until the other side reads. The remote send below proceeds
                // concurrently with it.
                dataChannelCutor.submit(new Runnable() {

                    @Override
                    public void run() {
                        ByteArrayInputStream in = new ByteArrayInputStream(body);
                        try {
                            byte[] buf = new byte[BUFFER_SIZE];
                            int size = 0;
                            // Example: a 600000-byte body is read as 262144, 262144 and 75712
                            // bytes, then -1 ends the loop.
                            while ((size = in.read(buf)) !=
                                    -1) {
                                try {
                                    out.write(buf, 0, size);
                                } catch (IOException e) {
                                    ErrorLogger.logError(TAG, "sendDataByByte write error: ", e);
                                    // The shared fields are cleared only if they still refer to
                                    // this pipe, so a newer pipe is kept. After clearing, the next
                                    // large send creates a new pipe and sets PIPE_CHANGE.
                                    if (mPfd == pipe) {
                                        mOutputStream = null;
                                        mPfd = null;
                                    }
                                    out.close();
                                    pipe[0].close();
                                    break;
                                }
                            }
                        } catch (IOException e) {
                            ErrorLogger.logError(TAG, "sendDataByByte run error: ", e);
                        } finally {
                            try {
                                in.close();
                            } catch (IOException e) {
                                ErrorLogger.logError(TAG, "sendDataByByte close stream error !", e);
                            }
                        }
                    }
                });
                // Returns the service's result without waiting for the write task to finish.
                return mInstantDataManager.sendDataByByte(id, userId, data, pipe[0]);
            }
        } catch (RemoteException | RuntimeException | IOException e) {
            ErrorLogger.logError(TAG, "sendDataByByte stream error: ", e);
            return -1;
        }
    }

    /**
     * The local entry is removed before the remote call and is not restored if the call throws, so
     * this listener stops getting callbacks either way.
     */
    public int unregisterCloudServerStateListener(int id, ICloudServerStateListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException();
        }
        // containsValue and findKeyByValue each scan the map. A null result from the lookup
        // returns -1 in case the entry vanished between the two scans.
        if (mInstantDataManager == null || !mIVCloudServerStateListeners.containsValue(listener)) {
            return -1;
        }

        CloudServerStateListenerImpl listenerimpl = MapKeyLookup
                .findKeyByValue(mIVCloudServerStateListeners, listener);
        if (listenerimpl == null) {
            return -1;
        }

        mIVCloudServerStateListeners.remove(listenerimpl);
        try {
            return mInstantDataManager.unregisterCloudServerStateListener(id, listenerimpl);
        } catch (RemoteException | RuntimeException e) {
            ErrorLogger.logError(TAG, "unregisterCloudServerStateListener error !", e);
        }
        return -1;
    }

    /**
     * Same shape as unregisterCloudServerStateListener: the local removal happens before the
     * remote call and is not undone if that call throws.
     */
    public int unregisterInstantDataListener(int id, IInstantDataListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException();
        }
        if (mInstantDataManager == null || !mInstantDataListeners.containsValue(listener)) {
            return -1;
        }

        InstantDataListenerImpl listenerimpl = MapKeyLookup.findKeyByValue(mInstantDataListeners, listener);
        if (listenerimpl == null) {
            return -1;
        }

        mInstantDataListeners.remove(listenerimpl);
        try {
            return mInstantDataManager.unregisterInstantDataListener(id, listenerimpl);
        } catch (RemoteException | RuntimeException e) {
            ErrorLogger.logError(TAG, "unregisterInstantDataListener error !", e);
        }
        return -1;
    }

    public int unregisterSendListener(int id, ISendDataListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException();
        }
        if (mInstantDataManager == null || !mSendDataListeners.containsValue(listener)) {
            return -1;
        }

        SendListenerImpl impl = MapKeyLookup.findKeyByValue(mSendDataListeners, listener);

        mSendDataListeners.remove(impl);
        try {
            return mInstantDataManager.unregisterSendListener(id, impl);
        } catch (RemoteException | RuntimeException e) {
            ErrorLogger.logError(TAG, "unregisterBleSendListener error !", e);
        }
        return -1;
    }

    /**
     * Same shape as the other unregister methods: the caller's listener is found by value, removed
     * locally, then unregistered remotely.
     */
    public int unregisterTrafficListener(int id, IAccountTrafficListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException();
        }
        if (mInstantDataManager == null || !mIAccountTrafficListeners.containsValue(listener)) {
            return -1;
        }

        AccountTrafficListenerImpl impl = MapKeyLookup.findKeyByValue(mIAccountTrafficListeners, listener);
        if (impl == null) {
            return -1;
        }

        mIAccountTrafficListeners.remove(impl);
        try {
            return mInstantDataManager.unregisterTrafficListener(id, impl);
        } catch (RemoteException | RuntimeException e) {
            ErrorLogger.logError(TAG, "unregisterTrafficListener error !", e);
        }
        return -1;
    }

    /**
     * No argument checks are made here; userId and url go to the service as given. Returns -1 if
     * no service is bound or the remote call throws.
     */
    public int wakeUp(int id, String userId, String url) {
        try {
            if (mInstantDataManager != null) {
                return mInstantDataManager.wakeUp(id, userId, url);
            }
        } catch (RemoteException | RuntimeException e) {
            ErrorLogger.logError(TAG, "wakeUp error !", e);
        }
        return -1;
    }

    /**
     * Each stub class forwards a service callback to the caller listener mapped to this stub.
     * After unregister, the lookup returns null and the callback is dropped. Exceptions from the
     * caller's listener are logged and not passed back across the binder.
     */
    final class AccountTrafficListenerImpl extends IVAccountTrafficListener.Stub {

        @Override
        public final void onTrafficLimit(final int arg1,
                final Bundle arg2) {
            try {
                if (mIAccountTrafficListeners != null) {
                    IAccountTrafficListener botherListener = mIAccountTrafficListeners.get(this);
                    if (botherListener != null) {
                        botherListener.onTrafficLimit(arg1, arg2);
                    }
                }
            } catch (Exception e) {
                ErrorLogger.logError(TAG, "onTrafficLimit error !", e);
            }
        }

    }

    /**
     * Forwards server status to the mapped caller listener, following the same lookup-and-drop
     * rule as AccountTrafficListenerImpl.
     */
    final class CloudServerStateListenerImpl extends IVCloudServerStateListener.Stub {

        @Override
        public void onServerStatus(int userId, Bundle data) {
            try {
                if (mIVCloudServerStateListeners != null) {
                    ICloudServerStateListener listener = mIVCloudServerStateListeners.get(this);
                    if (listener != null) {
                        listener.onServerStatus(userId, data);
                    }
                }
            } catch (Exception e) {
                ErrorLogger.logError(TAG, "onServerStatus error !", e);
            }
        }
    }

    /**
     * Receives incoming data. Bundles without a pipe are delivered directly on the binder thread,
     * while pipe bodies are queued on the shared reader thread.
     */
    final class InstantDataListenerImpl extends IVInstantDataListener.Stub {
        /**
         * One reader thread for all stubs, as they share the manager's input stream, so stream
         * swaps and pipe reads for successive onRecData calls run in arrival order.
         */
        private static final ExecutorService pipeExecutor = Executors.newSingleThreadExecutor();
        /**
         * One thread per stub. PipeReadTask submits its finished reads here, so work after a read
         * runs off the shared reader thread, one task at a time for this stub.
         */
        final ExecutorService callbackExecutor = Executors.newSingleThreadExecutor();
        // Enclosing manager, used by the pipe read task
        final DistributedInsDataManager manager = DistributedInsDataManager.this;

        // 接收数据
        @Override
        public final void onRec(final String userId, final Bundle bundle) {
            try {
                // Passes the bundle straight through, with no body or pipe handling.
                if (mInstantDataListeners != null) {
                    IInstantDataListener listener = mInstantDataListeners.get(this);
                    if (listener != null) {
                        listener.onRec(userId, bundle);
                    }
                }
            } catch (Exception e) {
                ErrorLogger.logError(TAG, "onRec error !", e);
            }
        }

        @Override
        public final void onRecData(final String userId, final Bundle data,
                final ParcelFileDescriptor pfd) {
            try {
                if (mInstantDataListeners != null) {
                    IInstantDataListener listener = mInstantDataListeners.get(this);
                    if (listener != null) {
                        if (pfd != null) {
                            // Matches the flag that sendDataByByte sets when it creates a new
                            // pipe.
                            boolean change = data.getBoolean("PIPE_CHANGE", false);
                            // The existing stream is kept unless none exists or the sender created
                            // a new pipe. In that case the pfd passed here goes unused. The swap
                            // runs on the reader thread, after the reads queued for the old stream.
                            pipeExecutor.submit(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (mInputStream == null || change) {
                                            try {
                                                if (mInputStream != null) {
                                                    mInputStream.close();
                                                }
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                                ErrorLogger.logErrorMessage(TAG, "onRecData "
                                                        + "close error e= " + e);
                                            }
                                            mInputStream = new ParcelFileDescriptor.AutoCloseInputStream(pfd);
                                        } else {
                                            pfd.close();
                                        }
                                    } catch (IOException e) {
                                        ErrorLogger.logError(TAG, "onRecData error: ", e);
                                    }
                                }
                            });
                            // Submitted after the swap task on the same single thread, so this
                            // read uses the stream chosen for this call. Example: pipe bodies A
                            // then B without PIPE_CHANGE run as swap(A), read(A), swap(B) closing
                            // B's pfd, then read(B) continuing on A's stream.
                            pipeExecutor.submit(
                                    new PipeReadTask(this, data, listener,
                                            userId));

                        } else {
                            // Bodies of up to 5120 bytes arrive under "body". A bundle without
                            // that key is delivered with a null body.
                            byte[] buf = data.getByteArray("body");
                            if (buf != null) {
                                listener.onRecData(userId, data, buf);
                            } else {
                                listener.onRecData(userId, data, null);
                            }

                        }
                    }
                }
            } catch (Exception e) {
                ErrorLogger.logError(TAG, "onRecData error: ", e);
            }
        }
    }

    /**
     * Forwards send outcomes by serial number to the mapped ISendDataListener and drops them once
     * that listener is unregistered.
     */
    final class SendListenerImpl extends ISendListener.Stub {
        @Override
        public final void onFailure(final String userId, final int serialNum,
                final int errorCode, final String desc) {
            try {
                if (mSendDataListeners != null) {
                    ISendDataListener impl = mSendDataListeners.get(this);
                    if (impl != null) {
                        impl.onFailure(userId, serialNum, errorCode, desc);
                    }
                }
            } catch (Exception e) {
                ErrorLogger.logError(TAG, "SendListenerImpl onFailure error !", e);
            }
        }

        @Override
        public final void onSuccess(final String userId, final int serialNum, final String desc) {
            try {
                if (mSendDataListeners != null) {
                    ISendDataListener impl = mSendDataListeners.get(this);
                    if (impl != null) {
                        impl.onSuccess(userId, serialNum, desc);
                    }
                }
            } catch (Exception e) {
                ErrorLogger.logError(TAG, "SendListenerImpl onSuccess error !", e);
            }
        }
    }


}
