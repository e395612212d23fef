/*
 * Sends byte payloads to the one device that the given ConnectBaseDeviceControl reported as
 * connected at construction, and routes that device's incoming payloads and transfer updates back
 * to registered listeners. writeBytes packages the bytes, stores the optional WriteCallBack under
 * the payload id, and hands the payload to the connect client. Later onPayloadTransferUpdate calls
 * look the callback up by that id and report progress or a final outcome. onPayloadReceived fans
 * each accepted payload out to every ReadCallBack, and close drops all listeners and the device
 * control, after which writeBytes returns null.
 */
package com.vivo.handoff.connectbase.connect.device.io;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.obvezo.LogDelegate;
import com.vivo.connect.transfer.Payload;
import com.vivo.connect.transfer.PayloadTransferUpdate;
import app.scene.task.OnFailureListener;
import app.scene.task.OnSuccessListener;

import com.vivo.handoff.connectbase.connect.device.ConnectBaseDeviceControl;
import com.vivo.handoff.connectbase.connect.device.wrapper.PayloadWrapper;
import com.vivo.handoff.connectbase.tools.ConnectBaseTools;
import com.vivo.handoff.connectbase.tools.HandOffPackageTools;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 与已连接设备进行通信的 ioControl
 */
public class ConnectWlanBaseIoControl implements IWlanIoControl {
    private static final String TAG = "WLAN_IoControl";

    /**
     * Set to null by close; writeBytes checks it to decide whether sending is still possible.
     */
    private ConnectBaseDeviceControl mConnectBaseDeviceControl;
    /**
     * Read once in the constructor and never refreshed, so both send and receive filtering stay
     * tied to that id.
     */
    private String mTargetDeviceId;
    private String mServiceId;
    /**
     * Maps a payload id to the listener for that send. Entries are added only for non-null
     * callbacks because ConcurrentHashMap rejects null values. They are removed on a complete,
     * failed or cancelled status, or when the send itself fails.
     */
    private final Map<Long, WriteCallBack> mPayloads = new ConcurrentHashMap<>();
    /**
     * Copy-on-write, so onReadBytes iterates a snapshot while listeners are added or close clears
     * the list.
     */
    private List<ReadCallBack> mReadCallBacks = new CopyOnWriteArrayList<>();

    public ConnectWlanBaseIoControl(ConnectBaseDeviceControl connectBaseDeviceControl, String serviceId) {
        this.mConnectBaseDeviceControl = connectBaseDeviceControl;
        this.mServiceId = serviceId;
        this.mTargetDeviceId = connectBaseDeviceControl.getConnectedDeviceId();
    }

    /**
     * 判段是否是一对一的数据接受
     */
    private boolean checkReceiverDevice(String deviceId) {
        // TextUtils.equals returns true for two nulls, so a null target id matches a null incoming
        // id.
        return TextUtils.equals(mTargetDeviceId, deviceId);
    }

    /**
     * debug 日志
     */
    private void debug(String format, Object...params) {
        LogDelegate.debug(TAG, String.format(format, params));
    }

    /**
     * 调用数据接受回调
     */
    private void dispatchOnReadBytes(String dd, String appId, long payloadId, byte[] data,
                                     ReadCallBack ReadCallBack) {
        if (ReadCallBack != null) {
            // Listener exceptions are caught and printed, so one failing reader neither stops the
            // later readers in the loop nor propagates back to whoever delivered the payload.
            try {
                ReadCallBack.onReadBytes(data, dd, appId, payloadId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 调用数据发送取消回调
     */
    private void dispatchOnWriteCancel(String dd, long payloadId, WriteCallBack writeCallBack) {
        // A null callback is expected here: it is what the map returns for an unknown id or for a
        // send made without a listener.
        if (writeCallBack != null) {
            try {
                writeCallBack.onWriteCancel(dd, payloadId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 调用数据发送完成回调
     */
    private void dispatchOnWriteComplete(String dd, long payloadId, WriteCallBack writeCallBack) {
        if (writeCallBack != null) {
            try {
                writeCallBack.onWriteComplete(dd, payloadId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 调用数据发送失败回调
     */
    private void dispatchOnWriteFailed(String dd, long payloadId, WriteCallBack writeCallBack) {
        if (writeCallBack != null) {
            try {
                writeCallBack.onWriteFailed(dd, payloadId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 调用数据发送中回调
     */
    private void dispatchOnWriting(String dd, long payloadId, long totalBytes, long bytesTransferred,
                                   WriteCallBack writeCallBack) {
        if (writeCallBack != null) {
            try {
                writeCallBack.onWriting(dd, payloadId, totalBytes, bytesTransferred);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void info(String format, Object... params) {
        LogDelegate.info(TAG, String.format(format, params));
    }

    /**
     * 收到数据的回调
     */
    private void onReadBytes(String dd, Payload payload) {
        for (ReadCallBack readCallBack : mReadCallBacks) {
            // The app id is derived inside the loop from the same payload, so every reader gets
            // the same value.
            String appId = ConnectBaseTools.getAppIdFromPayLoad(payload);
            dispatchOnReadBytes(dd, appId, payload.getId(), payload.asBytes(), readCallBack);
        }
    }

    /**
     * 数据发送取消回调
     */
    private void onWriteCancel(String dd, PayloadTransferUpdate payloadTransferUpdate) {
        long payloadId = payloadTransferUpdate.getPayloadId();
        WriteCallBack writeCallBack = mPayloads.get(payloadId);
        // Terminal status: the entry is removed before dispatch, so a later update for the same id
        // finds no listener and the dispatch does nothing.
        mPayloads.remove(payloadId);
        dispatchOnWriteCancel(dd, payloadId, writeCallBack);
    }

    /**
     * 数据发送成功
     */
    private void onWriteComplete(String dd, PayloadTransferUpdate payloadTransferUpdate) {
        long payloadId = payloadTransferUpdate.getPayloadId();
        WriteCallBack writeCallBack = mPayloads.get(payloadId);
        mPayloads.remove(payloadId);
        dispatchOnWriteComplete(dd, payloadId, writeCallBack);
    }

    /**
     * 数据发送失败
     */
    private void onWriteFailed(String dd, PayloadTransferUpdate payloadTransferUpdate) {
        long payloadId = payloadTransferUpdate.getPayloadId();
        WriteCallBack writeCallBack = mPayloads.get(payloadId);
        mPayloads.remove(payloadId);
        dispatchOnWriteFailed(dd, payloadId, writeCallBack);
    }

    /**
     * 发送中
     */
    private void onWriting(String dd, PayloadTransferUpdate payloadTransferUpdate) {
        long payloadId = payloadTransferUpdate.getPayloadId();
        // Progress keeps the entry in the map. For example, with payload 42 registered, repeated
        // 301 updates each reach the same listener, and only a 0, 302 or 303 update removes it.
        WriteCallBack writeCallBack = mPayloads.get(payloadId);
        dispatchOnWriting(dd, payloadId,
                payloadTransferUpdate.getTotalBytes(),
                payloadTransferUpdate.getBytesTransferred(), writeCallBack);
    }

    @Override
    public void addReadCallBack(@NonNull ReadCallBack readCallBack) {
        info("addReadCallBack readCallBack :%s  ConnectBleBaseIoControl:%s", readCallBack, this);
        // If the same instance is already registered, it is not added a second time by repeated
        // calls.
        if (!mReadCallBacks.contains(readCallBack)) {
            debug("addReadCallBack readCallBack :%s success ", readCallBack);
            this.mReadCallBacks.add(readCallBack);
        } else {
            debug("addReadCallBack readCallBack :%s  failed", readCallBack);
        }
    }

    @Override
    public void close() throws IOException {
        debug("close  dd:%s  ConnectBleBaseIoControl:%s  mReadCallBacks：%s ",
                mTargetDeviceId, this, mReadCallBacks);
        // Pending write listeners are dropped without receiving any cancel or failure callback.
        mPayloads.clear();
        mReadCallBacks.clear();
        this.mConnectBaseDeviceControl = null;
    }

    @Override
    public void onFileReceived(String s, Payload payload, InputStream inputStream) {

    }

    /**
     * 收到数据的回调
     */
    @Override
    public void onPayloadReceived(String dd, Payload payload) {
        // Payloads from other devices, and payloads whose type isn't 1, are ignored.
        if (checkReceiverDevice(dd) && payload.getType() == 1) {
            onReadBytes(dd, payload);
        }
    }

    /**
     * 发送进度更新
     */
    @Override
    public void onPayloadTransferUpdate(String dd, PayloadTransferUpdate payloadTransferUpdate) {
        debug("onPayloadTransferUpdate dd：%s payloadId:%s status:%s ConnectBleBaseIoControl: %s", dd,
                payloadTransferUpdate == null ? "null" : payloadTransferUpdate.getPayloadId(),
                payloadTransferUpdate != null ? payloadTransferUpdate.getStatus() : "null", this);
        // A null update is logged but otherwise ignored. Status values outside the four cases fall
        // through the switch with no effect.
        if (payloadTransferUpdate != null && checkReceiverDevice(dd)) {
            switch (payloadTransferUpdate.getStatus()) {
                case 0:
                    onWriteComplete(dd, payloadTransferUpdate);
                    break;
                case 301:
                    onWriting(dd, payloadTransferUpdate);
                    break;
                case 302:
                    onWriteFailed(dd, payloadTransferUpdate);
                    break;
                case 303:
                    onWriteCancel(dd, payloadTransferUpdate);
                    break;
            }
        }
    }

    @Override
    @Nullable
    public PayloadWrapper writeBytes(@NonNull byte[] bs, String appId, @Nullable WriteCallBack writeCallBack) {
        debug("writeBytes bs.length:%s serviceId%s dd:%s ConnectBleBaseIoControl:%s",
                bs == null ? "null" : bs.length, mServiceId, mTargetDeviceId, this);
        if (mConnectBaseDeviceControl != null) {
            final Payload payload = HandOffPackageTools.packageAppSendBytes(mTargetDeviceId, appId, bs,
                    -1, "");
            if (writeCallBack != null) {
                // The listener is registered before sendPayload, so a transfer update arriving
                // right after the send can already find it.
                mPayloads.put(payload.getId(), writeCallBack);
            }
            try {
                // sendPayload returns a task. Its success listener only logs, since the
                // WriteCallBack hears of completion through onPayloadTransferUpdate. Its failure
                // listener removes the entry and reports onWriteFailed.
                mConnectBaseDeviceControl.getConnectClient().sendPayload(mTargetDeviceId,
                        mServiceId, payload, -1)
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                debug("writeBytes.length:%s dd：%s payloadId:%s success", bs == null ? 0 : bs.length,
                                        mTargetDeviceId, payload.getId());
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                debug("writeBytes.length:%s dd：%s payloadId:%s e:%s, failure",
                                        bs == null ? 0 : bs.length, mTargetDeviceId, payload.getId(), e.getMessage());
                                mPayloads.remove(payload.getId());
                                dispatchOnWriteFailed(mTargetDeviceId, payload.getId(), writeCallBack);
                            }
                        });
            } catch (Exception e) {
                // A synchronous exception from the client is handled like a task failure: the
                // listener is removed and onWriteFailed is called with the target id.
                debug("writeBytes: Exception %s", e);
                mPayloads.remove(payload.getId());
                dispatchOnWriteFailed(mTargetDeviceId, payload.getId(), writeCallBack);
            }

            // A wrapper is returned whether the send started or threw, so failure is reported
            // through the WriteCallBack rather than by a null result.
            return new PayloadWrapper(payload, mConnectBaseDeviceControl.getConnectClient(), mTargetDeviceId, mServiceId);
        }
        // Null means close has already cleared the device control.
        return null;
    }
}
