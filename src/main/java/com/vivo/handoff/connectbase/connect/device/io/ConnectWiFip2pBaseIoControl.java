/*
 * Routes Wi-Fi P2P payload traffic between one connected peer and local listeners. Outgoing bytes,
 * files and streams are packaged and sent through the device control's connect client. Incoming
 * payloads and transfer updates are turned into read and write callbacks. Each write stores its
 * WriteCallBack in a map keyed by payload id; later status updates look that entry up, report
 * progress, and remove it on complete, cancel or failure. Incoming data goes to every registered
 * ReadCallBack. A transfer update counts as a write or a read depending on whether the device id
 * packed into it matches the target id captured at construction.
 */
package com.vivo.handoff.connectbase.connect.device.io;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.scene.task.OnSuccessListener;
import app.scene.task.OnFailureListener;
import com.vivo.connect.transfer.Payload;
import com.vivo.connect.transfer.PayloadCallback;
import com.vivo.connect.transfer.PayloadTransferUpdate;
import app.obvezo.LogDelegate;

import com.vivo.handoff.connectbase.connect.device.ConnectBaseDeviceControl;
import com.vivo.handoff.connectbase.connect.device.ble.entity.ConnectBaseDataPackage;
import com.vivo.handoff.connectbase.connect.device.entity.PayloadTransferUpdateWrapper;
import com.vivo.handoff.connectbase.connect.device.wrapper.PayloadWrapper;
import com.vivo.handoff.connectbase.tools.ConnectBaseTools;
import com.vivo.handoff.connectbase.tools.HandOffPackageTools;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Serves two roles: the connect library calls it as the PayloadCallback, and callers use it as the
 * IWiFip2pIoControl for sending. One instance serves one service id and one peer.
 */
public class ConnectWiFip2pBaseIoControl implements PayloadCallback, IWiFip2pIoControl, Closeable {

    private static final String TAG = "WiFip2p_IoControl";

    /**
     * Pending writes, keyed by payload id. An entry is added before sending and removed on a
     * terminal status or a send failure; progress updates read the entry without removing it. Only
     * non-null callbacks are stored, so updates for a write made without a callback dispatch null,
     * which each write dispatcher skips.
     */
    private final Map<Long, WriteCallBack> mPayloads =
            new ConcurrentHashMap<>();

    /**
     * Read listeners. A CopyOnWriteArrayList makes each dispatch loop iterate over a snapshot, so
     * a listener can add or remove listeners during a callback without a
     * ConcurrentModificationException.
     */
    private final List<ReadCallBack> mReadCallBacks = new CopyOnWriteArrayList<>();

    /**
     * Passed to every sendPayload call and every returned PayloadWrapper.
     */
    private final String mServiceId;

    /**
     * Read once in the constructor, so a later change of connected device inside the device
     * control is not seen here. Used as the destination of every send and as the filter for
     * incoming traffic.
     */
    private final String mTargetDeviceId;

    /**
     * The only mutable reference. close sets it to null, and each write method checks it to choose
     * between sending and returning null.
     */
    private ConnectBaseDeviceControl mDeviceControl;

    public ConnectWiFip2pBaseIoControl(ConnectBaseDeviceControl deviceControl,
                                       String serviceId) {
        this.mDeviceControl = deviceControl;
        this.mServiceId = serviceId;
        // deviceControl is dereferenced here, so passing null throws NullPointerException at
        // construction.
        mTargetDeviceId = deviceControl.getConnectedDeviceId();
    }

    /**
     * Calls equals on the stored id, so a null or different receiveDeviceId simply gives false.
     */
    private boolean checkReceiverDevice(String receiveDeviceId) {

        if (mTargetDeviceId.equals(receiveDeviceId)) {
            return true;
        }
        return false;
    }

    /**
     * String.format runs before LogDelegate is called, so the formatting cost is paid on every
     * call, whatever the log level.
     */
    private void debug(String format, Object... args) {
        LogDelegate.debug(TAG, String.format(format, args));
    }

    /**
     * Delivers one received byte payload to a single listener; the caller loops over the
     * listeners. A listener that throws has its exception printed, so the remaining listeners in
     * the caller's loop still get the data.
     */
    private void dispatchOnReadBytes(String deviceId, String appId, long payloadId, byte[] bytes,
                                     @Nullable
                                             String extraInfo,
                                     ReadCallBack readCallBack) {
        debug("dispatchOnReadBytes dd:%s appId:%s payloadId:%s readCallBack:%s", deviceId, appId,
                payloadId, readCallBack);
        try {
            if (readCallBack != null) {
                readCallBack.onReadBytes(bytes, extraInfo, deviceId, appId, payloadId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Unlike the bytes and file helpers, this one loops over all read listeners itself. Each call
     * has its own try, so one throwing listener does not skip the rest.
     */
    private void dispatchOnReadCancel(String deviceId, String appId, long payloadId) {
        debug("dispatchOnReadCancel dd:%s appId:%s payloadId:%s mReadCallBacks.size:%s", deviceId,
                appId, payloadId, mReadCallBacks.size());
        for (ReadCallBack readCallBack : mReadCallBacks) {
            try {
                if (readCallBack != null) {
                    readCallBack.onReadCancel(deviceId, appId, payloadId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reached for transfer updates with a failure status. It is also reached for file or stream
     * payloads whose Payload.File or Payload.Stream is null.
     */
    private void dispatchOnReadFailed(String deviceId, String appId, long payloadId) {
        debug("dispatchOnReadFailed dd:%s appId:%s payloadId:%s mReadCallBacks.size:%s", deviceId,
                appId, payloadId, mReadCallBacks.size());
        for (ReadCallBack readCallBack : mReadCallBacks) {
            try {
                if (readCallBack != null) {
                    readCallBack.onReadFailure(deviceId, appId, payloadId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hands the same InputStream object to one listener. onReadFile and onReadFileStream call this
     * once per listener with a single stream, so bytes read by an earlier listener are no longer
     * available to later ones.
     */
    private void dispatchOnReadFileInputStream(String deviceId, String appId, long payloadId,
                                               String fileName, long fileSize, long offset,
                                               InputStream fileInputStream,
                                               @Nullable String extraInfo,
                                               ReadCallBack readCallBack
    ) {
        debug("dispatchOnReadFileInputStream dd:%s appId:%s payloadId:%s readCallBack:%s", deviceId,
                appId, payloadId, readCallBack);
        try {
            if (readCallBack != null) {
                readCallBack
                        .onReadFileInputStream(fileInputStream, fileName, fileSize, offset,
                                extraInfo, deviceId, appId, payloadId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The write dispatchers receive a callback that was either looked up in mPayloads or captured
     * by a write method. A null callback is skipped without any report.
     */
    private void dispatchOnWriteCancel(String deviceId, String appId, long payLoadId,
                                       WriteCallBack writeCallBack) {
        debug("dispatchOnWriteCancel dd:%s appId:%s payloadId:%s writeCallBack:%s", deviceId, appId,
                payLoadId, writeCallBack);
        try {
            if (writeCallBack != null) {
                writeCallBack.onWriteCancel(deviceId, appId, payLoadId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called only after the entry was removed from mPayloads, so the callback gets exactly one
     * completion per map entry.
     */
    private void dispatchOnWriteComplete(String deviceId, String appId, long payloadId,
                                         WriteCallBack writeCallBack) {
        debug("dispatchOnWriteComplete dd:%s appId:%s payloadId:%s writeCallBack:%s", deviceId,
                appId, payloadId, writeCallBack);
        try {
            if (writeCallBack != null) {
                writeCallBack.onWriteComplete(deviceId, appId, payloadId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dispatchOnWriteFailed(String deviceId, String appId, long payloadId,
                                       WriteCallBack writeCallBack) {
        debug("dispatchOnWriteFailed dd:%s appId:%s payloadId:%s writeCallBack:%s", deviceId, appId,
                payloadId, writeCallBack);
        try {
            if (writeCallBack != null) {
                writeCallBack.onWriteFailed(deviceId, appId, payloadId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sent on every progress update. totalBytes and transSize come straight from getTotalBytes and
     * getBytesTransferred; for example, 1048576 and 262144 mean a quarter of the payload has been
     * sent.
     */
    private void dispatchOnWriting(String deviceId, String appId, long payloadId,
                                   long totalBytes, long transSize,
                                   WriteCallBack writeCallBack) {
        debug("dispatchOnWriting dd:%s appId:%s payloadId:%s writeCallBack:%s", deviceId, appId,
                payloadId, writeCallBack);
        try {
            if (writeCallBack != null) {
                writeCallBack.onWriting(deviceId, appId, payloadId, totalBytes, transSize);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Transfer type: 161 = sent from the target device id (write), 162 = other device (read), 163 = unknown
    private PayloadTransferUpdateWrapper getPayloadTransferUpdateWrapper(
            PayloadTransferUpdate payloadTransferUpdate, String deviceId) {
        // The caller passes mTargetDeviceId as deviceId and compares it with the id packed in the
        // update. For example, target "A" with packed "A" gives 161, packed "B" gives 162, and an
        // empty id on either side gives 163.
        String dd = new ConnectBaseDataPackage(payloadTransferUpdate).getExtraPackage().getDeviceId();
        PayloadTransferUpdateWrapper payloadTransferUpdateWrapper;
        // Checked before equals, so an empty or null id on either side always falls into 163
        // rather than being compared.
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(dd)) {
            payloadTransferUpdateWrapper = new PayloadTransferUpdateWrapper(
                    payloadTransferUpdate,
                    163);
        } else {
            if (deviceId.equals(dd)) {
                payloadTransferUpdateWrapper = new PayloadTransferUpdateWrapper(
                        payloadTransferUpdate,
                        161);
            } else {
                payloadTransferUpdateWrapper = new PayloadTransferUpdateWrapper(
                        payloadTransferUpdate,
                        162);
            }
        }
        // The returned wrapper keeps the original update alongside the chosen type; callers route
        // only on getTransferType.
        debug(
                "getPayloadTransferUpdateWrapper targetDd：%s msgdd:%s payloadId:%s transferType:%s ConnectWiFip2pBaseIoControl:%s",
                deviceId, dd, payloadTransferUpdate.getPayloadId(),
                payloadTransferUpdateWrapper.getTransferType(), this);
        return payloadTransferUpdateWrapper;
    }

    private void info(String format, Object... args) {
        LogDelegate.info(TAG, String.format(format, args));
    }

    /**
     * Builds the data package once per payload. Every listener gets the same byte array from
     * asBytes, the custom extra JSON and the app id read from the payload.
     */
    private void onReadBytes(String deviceId, Payload payload) {
        debug("onPayloadReceived onReadBytes dd:%s payloadId:%s mReadCallBacks.size:%s", deviceId,
                payload.getId(), mReadCallBacks.size());
        ConnectBaseDataPackage connectBaseDataPackage =
                new ConnectBaseDataPackage(payload);
        for (IWiFip2pIoControl.ReadCallBack readCallBack : mReadCallBacks) {
            dispatchOnReadBytes(deviceId, ConnectBaseTools.getAppIdFromPayLoad(payload),
                    payload.getId(), payload.asBytes(),
                    connectBaseDataPackage.getExtraPackage().getCustomExtraJson(),
                    readCallBack);
        }
    }

    private void onReadCancel(String deviceId, PayloadTransferUpdate payloadTransferUpdate) {
        dispatchOnReadCancel(deviceId,
                ConnectBaseTools.getAppIdFromPayloadUpdate(payloadTransferUpdate),
                payloadTransferUpdate.getPayloadId());
    }

    private void onReadFailed(String deviceId, PayloadTransferUpdate payloadTransferUpdate) {
        dispatchOnReadFailed(deviceId,
                ConnectBaseTools.getAppIdFromPayloadUpdate(payloadTransferUpdate),
                payloadTransferUpdate.getPayloadId());
    }

    /**
     * Sends the received file to every listener with the offset, size and name from Payload.File.
     * If asFile returns null, the listeners get a read failure instead. If asFile is non-null but
     * asJavaFile is null, nothing is dispatched at all.
     */
    private void onReadFile(String deviceId, Payload payload, InputStream inputStream) {
        debug("onPayloadReceived onReadFile dd:%s payloadId:%s", deviceId, payload.getId());
        Payload.File fileInfo = payload.asFile();
        ConnectBaseDataPackage connectBaseDataPackage =
                new ConnectBaseDataPackage(payload);
        String appId = ConnectBaseTools.getAppIdFromPayLoad(payload);
        if (fileInfo != null) {

            File file = fileInfo.asJavaFile();
            if (file != null) {
                // Offset and size are forwarded unchanged from Payload.File to each listener.
                long offset = fileInfo.getOffset();
                long size = fileInfo.getSize();
                String fileName = file.getName();
                debug(
                        "onPayloadReceived onReadFile; dispatchOnReadFileInputStream callback.size:%s dd:%s appId:%s payloadId:%s",
                        mReadCallBacks.size(), deviceId, appId, payload.getId());
                for (IWiFip2pIoControl.ReadCallBack readCallBack : mReadCallBacks) {
                    dispatchOnReadFileInputStream(deviceId, appId, payload.getId(), fileName, size,
                            offset, inputStream,
                            connectBaseDataPackage.getExtraPackage().getCustomExtraJson(),
                            readCallBack);
                }
            }
        } else {
            debug(
                    "onPayloadReceived onReadFile  file is null; dispatchOnReadFailed dd:%s appId:%s payloadId:%s",
                    deviceId, appId, payload.getId());
            dispatchOnReadFailed(deviceId, appId, payload.getId());
        }
    }

    /**
     * Handles stream payloads like onReadFile, except that the name and size come from
     * Payload.Stream and the offset reported to listeners is always 0.
     */
    private void onReadFileStream(String deviceId, Payload payload, InputStream inputStream) {
        info("onPayloadReceived onReadFileStream dd:%s payloadId:%s", deviceId, payload.getId());
        Payload.Stream streamInfo = payload.asStream();
        ConnectBaseDataPackage connectBaseDataPackage =
                new ConnectBaseDataPackage(payload);
        String appId = ConnectBaseTools.getAppIdFromPayLoad(payload);
        if (streamInfo != null) {
            String fileName = streamInfo.getFileName();
            long streamSize = streamInfo.getSize();

            debug(
                    "onPayloadReceived onReadFileStream WiFiIoControl:%s; dispatchOnReadFileInputStream callback.size:%s"
                            + " dd:%s appId:%s payloadId:%s",
                    this, mReadCallBacks.size(), deviceId, appId, payload.getId());
            // The app id is read from the payload again for each listener rather than taken from
            // the local appId; both values come from the same payload.
            for (IWiFip2pIoControl.ReadCallBack readCallBack : mReadCallBacks) {
                dispatchOnReadFileInputStream(deviceId,
                        ConnectBaseTools.getAppIdFromPayLoad(payload), payload.getId(), fileName,
                        streamSize, 0, inputStream,
                        connectBaseDataPackage.getExtraPackage().getCustomExtraJson(),
                        readCallBack);
            }
        } else {
            debug(
                    "onPayloadReceived onReadFileStream WiFiIoControl:%s stream is null; dispatchOnReadFailed dd:%s appId:%s payloadId:%s",
                    this, deviceId, appId, payload.getId());
            dispatchOnReadFailed(deviceId, ConnectBaseTools.getAppIdFromPayLoad(payload),
                    payload.getId());
        }
    }

    /**
     * Reports only cancel (303) and failure (302) to read listeners; any other status on the read
     * side is logged and dropped. Updates whose deviceId is not the target are ignored entirely.
     */
    private void onReadPayloadTransferUpdate(String deviceId,
                                             PayloadTransferUpdate payloadTransferUpdate) {

        debug("onReadPayloadTransferUpdate dd:%s payloadId:%s status:%s", deviceId,
                payloadTransferUpdate.getPayloadId(), payloadTransferUpdate.getStatus());

        if (mTargetDeviceId.equals(deviceId)) {
            switch (payloadTransferUpdate.getStatus()) {
                case 303:
                    onReadCancel(deviceId, payloadTransferUpdate);
                    break;
                case 302:
                    onReadFailed(deviceId, payloadTransferUpdate);
                    break;
            }
        }
    }

    /**
     * Cancel is terminal for the payload, so its entry is removed before dispatching. Any later
     * update for the same id finds no callback.
     */
    private void onWriteCancel(String deviceId, PayloadTransferUpdate payloadTransferUpdate) {
        long payloadId = payloadTransferUpdate.getPayloadId();
        WriteCallBack writeCallBack = mPayloads.get(payloadId);
        mPayloads.remove(payloadId);
        dispatchOnWriteCancel(deviceId,
                ConnectBaseTools.getAppIdFromPayloadUpdate(payloadTransferUpdate), payloadId,
                writeCallBack);
    }

    private void onWriteComplete(String deviceId, PayloadTransferUpdate payloadTransferUpdate) {
        long payloadId = payloadTransferUpdate.getPayloadId();
        WriteCallBack writeCallBack = mPayloads.get(payloadId);
        mPayloads.remove(payloadId);
        dispatchOnWriteComplete(deviceId,
                ConnectBaseTools.getAppIdFromPayloadUpdate(payloadTransferUpdate), payloadId,
                writeCallBack);
    }

    /**
     * Removed before dispatching, like cancel and complete, so the failed id stops receiving
     * progress dispatches.
     */
    private void onWriteFailed(String deviceId, PayloadTransferUpdate payloadTransferUpdate) {
        long payloadId = payloadTransferUpdate.getPayloadId();
        WriteCallBack writeCallBack = mPayloads.get(payloadId);
        mPayloads.remove(payloadId);
        dispatchOnWriteFailed(deviceId,
                ConnectBaseTools.getAppIdFromPayloadUpdate(payloadTransferUpdate), payloadId,
                writeCallBack);
    }

    /**
     * Maps write-side status: 0 means complete, 303 cancel, 302 failure and 301 progress. Only the
     * first three remove the mPayloads entry. Other statuses, and updates not from the target
     * device, are ignored.
     */
    private void onWritePayloadTransferUpdate(String deviceId,
                                              PayloadTransferUpdate payloadTransferUpdate) {

        debug("onWritePayloadTransferUpdate dd:%s payloadId:%s status:%s", deviceId,
                payloadTransferUpdate.getPayloadId(), payloadTransferUpdate.getStatus());
        if (mTargetDeviceId.equals(deviceId)) {
            switch (payloadTransferUpdate.getStatus()) {
                case 0:
                    onWriteComplete(deviceId, payloadTransferUpdate);
                    break;
                case 303:
                    onWriteCancel(deviceId, payloadTransferUpdate);
                    break;
                case 302:
                    onWriteFailed(deviceId, payloadTransferUpdate);
                    break;
                case 301: {
                    onWriting(deviceId, payloadTransferUpdate);
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * Progress is not terminal, so the entry stays in mPayloads for the later complete, cancel or
     * failure update.
     */
    private void onWriting(String deviceId, PayloadTransferUpdate payloadTransferUpdate) {
        long payloadId = payloadTransferUpdate.getPayloadId();
        WriteCallBack writeCallBack = mPayloads.get(payloadId);
        dispatchOnWriting(deviceId,
                ConnectBaseTools.getAppIdFromPayloadUpdate(payloadTransferUpdate), payloadId,
                payloadTransferUpdate.getTotalBytes(),
                payloadTransferUpdate.getBytesTransferred(),
                writeCallBack);
    }

    /**
     * A listener already present by equals is not added again, so registering it twice still gives
     * one call per event.
     */
    @Override
    public void addReadCallBack(@NonNull ReadCallBack readCallBack) {
        if (!mReadCallBacks.contains(readCallBack)) {
            debug("addReadCallBack success; readCallBack:%s WiFiIoControl:%s", readCallBack, this);
            mReadCallBacks.add(readCallBack);
        } else {
            debug("addReadCallBack failed; readCallBack:%s WiFiIoControl:%s", readCallBack, this);
        }

    }

    /**
     * Empties both registries and drops the device control; afterwards the write methods return
     * null. Status updates for pending writes then reach no callback. A failure listener already
     * attached to a send still reports through the callback it captured.
     */
    @Override
    public void close() {
        mPayloads.clear();
        mReadCallBacks.clear();
        this.mDeviceControl = null;
    }

    /**
     * Routes by payload type: type 2 goes to the file path, type 3 to the stream path, and other
     * types are ignored. Unlike onPayloadReceived, no check against the target device id is made
     * here.
     */
    @Override
    public void onFileReceived(String deviceId, Payload payload, InputStream fileInputStream) {
        debug("onFileReceived dd：%s payloadId:%s type:%s ConnectWiFip2pBaseIoControl:%s",
                deviceId, payload.getId(),
                payload.getType(),
                this);
        switch (payload.getType()) {
            case 2: {
                onReadFile(deviceId, payload, fileInputStream);
            }
            break;
            case 3: {
                onReadFileStream(deviceId, payload, fileInputStream);
            }
            break;
        }
    }

    /**
     * Only type 1 payloads from the target device are delivered as bytes; everything else is
     * dropped.
     */
    @Override
    public void onPayloadReceived(String deviceId, Payload payload) {
        debug("onPayloadReceived dd:%s payloadType:%s WiFiIoControl:%s", deviceId,
                payload.getType(), this);
        if (checkReceiverDevice(deviceId) && (payload.getType() == 1)) {
            onReadBytes(deviceId, payload);
        }
    }

    /**
     * Classifies each update against mTargetDeviceId, not the deviceId argument. Both routed
     * handlers then check deviceId against the target again. For example, with target "A", an
     * update from "A" packed with "A" takes the write path, and one packed with "B" takes the read
     * path.
     */
    @Override
    public void onPayloadTransferUpdate(String deviceId,
                                        PayloadTransferUpdate payloadTransferUpdate) {

        PayloadTransferUpdateWrapper payloadTransferUpdateWrapper =
                getPayloadTransferUpdateWrapper(
                        payloadTransferUpdate,
                        mTargetDeviceId);
        debug(
                "onPayloadTransferUpdate mTargetdd:%s dd：%s payloadId:%s status:%s transferType:%s "
                        + "extraInfo:%s ConnectWiFip2pBaseIoControl:%s",
                mTargetDeviceId, deviceId, payloadTransferUpdate.getPayloadId(),
                payloadTransferUpdate.getStatus(),
                payloadTransferUpdateWrapper.getTransferType(),
                payloadTransferUpdate.getExtraInfo(), this);
        switch (payloadTransferUpdateWrapper.getTransferType()) {
            case 162:
                onReadPayloadTransferUpdate(deviceId, payloadTransferUpdate);
                break;
            case 161:
                onWritePayloadTransferUpdate(deviceId, payloadTransferUpdate);
                break;
            // Covers 163, where either id was empty; such updates reach no listener.
            default:
                debug("onPayloadTransferUpdate UnKnow transferType");
                break;
        }
    }

    /**
     * Removes by equals; removing a listener that was never added changes nothing.
     */
    public void removeReadCallBack(@NonNull ReadCallBack readCallBack) {
        debug("removeReadCallBack readCallBack:%s WiFiIoControl:%s", readCallBack, this);
        mReadCallBacks.remove(readCallBack);

    }

    /**
     * Returns null without sending once close has run. Otherwise it packages the payload,
     * registers the callback under the payload id, starts sendPayload, and returns a
     * PayloadWrapper. The wrapper is returned even when sending threw, so a non-null result does
     * not mean the send was accepted.
     */
    @Override
    public @Nullable PayloadWrapper writeBytes(@NonNull byte[] bs,
                                         @Nullable String extra, String sendAppId,
                                         @Nullable
                                                 WriteCallBack writeCallBack) {

        debug("writeBytes bs.length:%s serviceId:%s dd:%s ConnectWiFip2pBaseIoControl:%s",
                bs == null ? 0 : bs.length, mServiceId, mTargetDeviceId, this);
        if (mDeviceControl != null) {
            // Packaging happens outside the try, so an exception from packageAppSendBytes reaches
            // the caller before any callback is registered.
            final Payload payload =
                    HandOffPackageTools
                            .packageAppSendBytes(mTargetDeviceId, sendAppId, bs, 1,
                                    extra);

            // Registered before sendPayload, so a status update that arrives right after the send
            // can find the callback.
            if (writeCallBack != null) {
                mPayloads.put(payload.getId(), writeCallBack);
            }

            // Send failures are reported two ways: later through the failure listener, or
            // immediately through this catch. Both paths remove the entry and call onWriteFailed
            // with the sending app id.
            try {

                mDeviceControl.getConnectClient()
                        .sendPayload(mTargetDeviceId,
                                mServiceId,
                                payload, 1)
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                debug("writeBytes dd：%s payloadId:%s success", mTargetDeviceId,
                                        payload.getId());
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                debug("writeBytes dd：%s payloadId:%s e:%s failure",
                                        mTargetDeviceId,
                                        payload.getId(), e.getMessage());
                                // This removes the mPayloads entry for this id and then reports
                                // failure.
                                mPayloads.remove(payload.getId());
                                dispatchOnWriteFailed(mTargetDeviceId, sendAppId, payload.getId(),
                                        writeCallBack);
                            }
                        });
            } catch (Exception e) {
                debug("writeBytes: Exception %s", e);
                mPayloads.remove(payload.getId());
                dispatchOnWriteFailed(mTargetDeviceId, sendAppId, payload.getId(), writeCallBack);
            }

            // Wraps the packaged payload together with the result of getConnectClient, the target
            // id and the service id.
            PayloadWrapper payloadWrapper =
                    new PayloadWrapper(payload, mDeviceControl.getConnectClient(),
                            mTargetDeviceId,
                            mServiceId);
            return payloadWrapper;
        }
        return null;
    }

    /**
     * Follows the same flow as writeBytes for a file payload starting at offset.
     * packageAppSendFile runs outside the try, so any exception it throws reaches the caller
     * before a callback is registered.
     */
    @Override
    public @Nullable PayloadWrapper writeFile(@NonNull final File file, final long offset,
                                        @Nullable String extra, @NonNull String sendAppId,
                                        @Nullable
                                                WriteCallBack writeCallBack)
            throws FileNotFoundException {
        debug("writeFile File serviceId:%s dd:%s ConnectWiFip2pBaseIoControl:%s", mServiceId,
                mTargetDeviceId, this);
        if (mDeviceControl != null) {
            final Payload payload =
                    HandOffPackageTools
                            .packageAppSendFile(mTargetDeviceId,
                                    sendAppId,
                                    file,
                                    offset, 1, extra);

            // Registered before the send, as in writeBytes, so early status updates for this
            // payload id find the callback.
            if (writeCallBack != null) {
                mPayloads.put(payload.getId(), writeCallBack);
            }

            try {

                mDeviceControl.getConnectClient()
                        .sendPayload(mTargetDeviceId,
                                mServiceId,
                                payload, 1)
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                debug("writeFile dd：%s payloadId:%s success", mTargetDeviceId,
                                        payload.getId());
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                debug("writeFile dd：%s payloadId:%s e:%s failure", mTargetDeviceId,
                                        payload.getId(), e.getMessage());
                                // Removed before dispatching, so after a send failure this payload
                                // id no longer receives status-update dispatches.
                                mPayloads.remove(payload.getId());
                                dispatchOnWriteFailed(mTargetDeviceId, sendAppId, payload.getId(),
                                        writeCallBack);
                            }
                        });
            } catch (Exception e) {
                debug("writeBytes: Exception %s", e);
                mPayloads.remove(payload.getId());
                dispatchOnWriteFailed(mTargetDeviceId, sendAppId, payload.getId(), writeCallBack);
            }

            PayloadWrapper payloadWrapper =
                    new PayloadWrapper(payload, mDeviceControl.getConnectClient(),
                            mTargetDeviceId,
                            mServiceId);
            return payloadWrapper;
        }
        return null;
    }

    /**
     * Follows the same flow as writeBytes for a stream named streamName of streamSize bytes. The
     * stream is handed to the packaged payload and is not closed by this method.
     */
    @Override
    public @Nullable PayloadWrapper writeInputStream(@NonNull final InputStream inputStream,
                                               @NonNull String streamName,
                                               final long streamSize,
                                               @Nullable
                                                       String extra,
                                               @NonNull String sendAppId,

                                               @Nullable final WriteCallBack
                                                       writeCallBack) {
        debug("writeInputStream inputStream serviceId:%s dd:%s ConnectWiFip2pBaseIoControl:%s",
                mServiceId, mTargetDeviceId, this);
        if (mDeviceControl != null) {
            final Payload payload =
                    HandOffPackageTools.packageAppSendStream(mTargetDeviceId, sendAppId,
                            inputStream, streamName,
                            streamSize,
                            1,
                            extra);
            // Writes made without a callback leave no entry, so their status updates dispatch null
            // and are skipped.
            if (writeCallBack != null) {

                mPayloads.put(payload.getId(), writeCallBack);
            }

            try {
                mDeviceControl.getConnectClient()
                        .sendPayload(mTargetDeviceId,
                                mServiceId,
                                payload, 1)
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                debug("writeInputStream dd：%s payloadId:%s success",
                                        mTargetDeviceId,
                                        payload.getId());
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                debug("writeInputStream dd：%s payloadId:%s e:%s failure",
                                        mTargetDeviceId,
                                        payload.getId(), e.getMessage());
                                // Removed before dispatching, as in the other write methods.
                                mPayloads.remove(payload.getId());
                                dispatchOnWriteFailed(mTargetDeviceId, sendAppId, payload.getId(),
                                        writeCallBack);
                            }
                        });

            } catch (Exception e) {
                debug("writeBytes: Exception %s", e);
                mPayloads.remove(payload.getId());
                dispatchOnWriteFailed(mTargetDeviceId, sendAppId, payload.getId(), writeCallBack);
            }
            // Built even after a caught send exception, matching writeBytes and writeFile.
            PayloadWrapper payloadWrapper =
                    new PayloadWrapper(payload, mDeviceControl.getConnectClient(),
                            mTargetDeviceId,
                            mServiceId);
            return payloadWrapper;
        }
        // Reached only after close has cleared mDeviceControl; nothing is packaged or registered.
        return null;
    }


}
