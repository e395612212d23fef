/*
 * Sends byte payloads to the one device that was connected when the instance was built, and passes
 * received byte payloads and transfer status updates to registered listeners. writeBytes packages
 * the bytes, stores the caller's WriteCallBack under the payload id, and sends through the device
 * control's connect client. Later transfer updates for that id are looked up in the same map and
 * routed to progress, complete, failed or cancel callbacks. Incoming payloads and updates from any
 * other device id are ignored. close empties both listener collections and drops the device
 * control, after which writeBytes returns null.
 */
package com.vivo.handoff.connectbase.connect.device.io;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.scene.task.OnFailureListener;
import app.scene.task.OnSuccessListener;
import com.vivo.connect.transfer.Payload;
import com.vivo.connect.transfer.PayloadCallback;
import com.vivo.connect.transfer.PayloadTransferUpdate;
import app.obvezo.LogDelegate;

import com.vivo.handoff.connectbase.connect.device.ConnectBaseDeviceControl;
import com.vivo.handoff.connectbase.connect.device.wrapper.PayloadWrapper;
import com.vivo.handoff.connectbase.tools.ConnectBaseTools;
import com.vivo.handoff.connectbase.tools.HandOffPackageTools;

import java.io.Closeable;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One instance is both the sender and the PayloadCallback for its own writes: completion, progress
 * and cancel for a write are reported only when transfer updates reach this object's
 * onPayloadTransferUpdate.
 */
public class ConnectBleBaseIoControl implements IBleIoControl, PayloadCallback, Closeable {

    private static final String TAG = "BLE_IoControl";

    private final String mServiceId;

    /**
     * Read once from the device control in the constructor. Every write is addressed to it and
     * every incoming event is filtered against it, so a later change of connected device is not
     * seen here.
     */
    private final String mTargetDeviceId;

    /**
     * Not final because close sets it to null; writeBytes tests it and returns null from then on.
     */
    private ConnectBaseDeviceControl mDeviceControl;

    /**
     * Pending writes keyed by payload id. An entry exists only when the caller supplied a
     * callback, and the complete, failure and cancel paths remove it, so a later lookup for the
     * same id finds null and notifies nobody.
     */
    private final Map<Long, WriteCallBack> mPayloads = new ConcurrentHashMap<>();

    /**
     * Copy-on-write, so onReadBytes can loop over the listeners while other threads add or remove
     * them, without a ConcurrentModificationException.
     */
    private final List<ReadCallBack> mReadCallBacks = new CopyOnWriteArrayList<>();

    /**
     * Compares with equals on the stored id, so a null incoming id fails the check rather than
     * throwing.
     */
    private boolean checkReceiverDevice(String deviceId){
        return mTargetDeviceId.equals(deviceId);
    }

    public ConnectBleBaseIoControl(final ConnectBaseDeviceControl deviceControl, final String serviceId) {
        mDeviceControl = deviceControl;
        mServiceId = serviceId;
        this.mTargetDeviceId = deviceControl.getConnectedDeviceId();
    }

    @Nullable
    @Override
    public PayloadWrapper writeBytes(@NonNull final byte[] bs, final String appId, @Nullable final WriteCallBack writeCallBack) {
        debug("writeBytes bs.length:%s serviceId%s dd:%s ConnectBleBaseIoControl:%s",
            bs == null ? "null": bs.length, mServiceId, this.mTargetDeviceId, this);
        if (mDeviceControl != null){
            final Payload payload = HandOffPackageTools.packageAppSendBytes(mTargetDeviceId,appId, bs, 0 ,"");
            if (writeCallBack != null){
                mPayloads.put(payload.getId(), writeCallBack);
            }
            try {
                mDeviceControl.getConnectClient()
                    .sendPayload(this.mTargetDeviceId, mServiceId, payload, 0)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(final Void unused) {
                            debug("writeBytes.length:%s dd：%s payloadId:%s success", bs == null ? 0 : bs.length, mTargetDeviceId, payload.getId());
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull final Exception e) {
                            debug("writeBytes.length:%s dd：%s payloadId:%s e:%s, failure", bs == null ? 0 : bs.length, mTargetDeviceId, payload.getId(), e.getMessage());
                            // The entry is removed here rather than read, so if a status 302
                            // update for the same payload also arrives, that lookup finds null and
                            // the caller is not told of the failure twice.
                            dispatchOnWriteFailed(mTargetDeviceId, payload.getId(), mPayloads.remove(payload.getId()));
                        }
                    });
            } catch (Exception e) {
                debug("writeBytes: Exception %s", e);
                dispatchOnWriteFailed(mTargetDeviceId, payload.getId(), mPayloads.remove(payload.getId()));
            }
            return new PayloadWrapper(payload, mDeviceControl.getConnectClient(), this.mTargetDeviceId, mServiceId);
        }
        return null;
    }

    public void removeReadCallBack(@NonNull final ReadCallBack readCallBack) {
        mReadCallBacks.remove(readCallBack);
    }

    @Override
    public void addReadCallBack(@NonNull final ReadCallBack readCallBack) {
        info("addReadCallBack readCallBack :%s  ConnectBleBaseIoControl:%s", readCallBack, this);
        // The equals check refuses a second registration of the same listener, so each listener is
        // called once per received payload.
        if (!mReadCallBacks.contains(readCallBack)){
            debug("addReadCallBack readCallBack :%s success ", readCallBack);
            mReadCallBacks.add(readCallBack);
        }else{
            debug("addReadCallBack readCallBack :%s  failed", readCallBack);
        }
    }

    @Override
    public void close() {
        debug("close  dd:%s  ConnectBleBaseIoControl:%s  mReadCallBacks：%s ", mTargetDeviceId, this, mReadCallBacks);
        // Clearing pending writes means transfers still in flight finish without notifying their
        // callers.
        mPayloads.clear();
        mReadCallBacks.clear();
        mDeviceControl = null;
    }

    @Override
    public void onPayloadReceived(final String dd, @NonNull final Payload payload) {
        debug("onPayloadReceived dd:%s payloadType:%s payloadId:%s ConnectBleBaseIoControl: %s",
            dd, payload.getType() , payload.getId(), this);
        // Events for other devices are dropped before any listener sees them.
        if (!checkReceiverDevice(dd)) {
            return;
        }
        // type 1 is a bytes payload
        if (payload.getType() == 1) {
            onReadBytes(dd, payload);
        }
    }

    private void onReadBytes(final String dd, @NonNull final Payload payload) {
        debug("onPayloadReceived onReadBytes dd:%s payloadId:%s mReadCallBacks：%s ", dd,payload.getId(), mReadCallBacks);
        for (ReadCallBack readCallBack : mReadCallBacks) {
            // The app id and byte array are fetched again for each listener and handed over as
            // they are. Because the dispatch helper catches exceptions, one failing listener does
            // not stop the rest of the loop.
            dispatchOnReadBytes(dd, ConnectBaseTools.getAppIdFromPayLoad(payload), payload.getId(), payload.asBytes(), readCallBack);
        }
    }

    @Override
    public void onPayloadTransferUpdate(final String dd, @Nullable final PayloadTransferUpdate payloadTransferUpdate) {
        debug("onPayloadTransferUpdate dd：%s payloadId:%s status:%s ConnectBleBaseIoControl: %s", dd,
            payloadTransferUpdate == null ? "null" : payloadTransferUpdate.getPayloadId(),
            payloadTransferUpdate == null ? "null" : payloadTransferUpdate.getStatus(), this);
        // A null update is only logged, never dispatched.
        if (payloadTransferUpdate == null) {
            return;
        }
        if (!checkReceiverDevice(dd) ){
            return;
        }
        // Status 302 goes to the failure path, 0 to completion, 301 to progress and 303 to cancel;
        // any other status is ignored.
        switch (payloadTransferUpdate.getStatus()) {
            case 302:
                onWriteFailed(dd, payloadTransferUpdate);
                break;
            case 0:
                onWriteComplete(dd, payloadTransferUpdate);
                break;
            case 301:
                onWriting(dd, payloadTransferUpdate);
                break;
            case 303:
                onWriteCancel(dd, payloadTransferUpdate);
                break;
            default:
                break;
        }
    }

    private void onWriting(final String dd, @NonNull final PayloadTransferUpdate payloadTransferUpdate) {
        final long payloadId = payloadTransferUpdate.getPayloadId();
        // Progress leaves the entry in place, so several 301 updates can reach the same callback
        // before a terminal status removes it.
        WriteCallBack writeCallBack = mPayloads.get(payloadId);
        dispatchOnWriting(dd, payloadId, payloadTransferUpdate.getTotalBytes(), payloadTransferUpdate.getBytesTransferred(), writeCallBack);
    }

    private void onWriteCancel(final String dd, @NonNull final PayloadTransferUpdate payloadTransferUpdate) {
        final long payloadId = payloadTransferUpdate.getPayloadId();
        WriteCallBack writeCallBack = mPayloads.get(payloadId);
        // Once removed, any later update for this id, such as a stray 302, finds no callback.
        mPayloads.remove(payloadId);
        dispatchOnWriteCancel(dd, payloadId, writeCallBack);
    }

    private void onWriteComplete(final String dd, @NonNull final PayloadTransferUpdate payloadTransferUpdate) {
        final long payloadId = payloadTransferUpdate.getPayloadId();
        WriteCallBack writeCallBack = mPayloads.get(payloadId);
        mPayloads.remove(payloadId);
        dispatchOnWriteComplete(dd, payloadId, writeCallBack);
    }

    private void onWriteFailed(final String dd, @NonNull final PayloadTransferUpdate payloadTransferUpdate) {
        final long payloadId = payloadTransferUpdate.getPayloadId();
        // remove returns the stored callback, so the lookup and the removal happen in one step.
        WriteCallBack writeCallBack = mPayloads.remove(payloadId);
        dispatchOnWriteFailed(dd, payloadId, writeCallBack);
    }

    @Override
    public void onFileReceived(final String dd, final Payload payload, final InputStream is) {

    }

    private void info(String format, Object... args) {
        LogDelegate.info(TAG, String.format(format,args));
    }

    private void debug(String format, Object... args) {
        LogDelegate.debug(TAG, String.format(format,args));
    }

    /**
     * Each dispatch helper skips a null callback, which is normal for writes made without a
     * callback or writes already finished. Each also catches exceptions, so a listener error never
     * reaches whoever invoked the PayloadCallback method.
     */
    private void dispatchOnWriteComplete(final String dd, final long payloadId, @Nullable final WriteCallBack writeCallBack) {
        if (null != writeCallBack) {
            try {
                writeCallBack.onWriteComplete(dd, payloadId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passes the total and transferred byte counts from the update unchanged; this class computes
     * no percentage.
     */
    private void dispatchOnWriting(final String dd, final long payloadId, final long totalBytes, final long bytesTransferred,
        @Nullable final WriteCallBack writeCallBack) {
        if (null != writeCallBack) {
            try {
                writeCallBack.onWriting(dd, payloadId, totalBytes, bytesTransferred);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void dispatchOnWriteFailed(final String dd, final long payloadId, @Nullable final WriteCallBack writeCallBack) {
        if (null != writeCallBack) {
            try {
                writeCallBack.onWriteFailed(dd, payloadId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The order of the listener call's arguments differs from this helper's: the bytes come first,
     * then the device id, app id and payload id.
     */
    private void dispatchOnReadBytes(final String dd, final String appId, final long payloadId, final byte[] bs, @Nullable final ReadCallBack readCallBack) {
        if (null != readCallBack) {
            try {
                readCallBack.onReadBytes(bs, dd, appId, payloadId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void dispatchOnWriteCancel(final String dd, final long payloadId, @Nullable final WriteCallBack writeCallBack) {
        if (null != writeCallBack) {
            try {
                writeCallBack.onWriteCancel(dd, payloadId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
