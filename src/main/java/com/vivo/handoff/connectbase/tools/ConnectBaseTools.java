/*
 * Static helpers that read the app id from received transfer data and ask the connection service
 * for this device's id. Both readers wrap the received object in a new ConnectBaseDataPackage and
 * return the app id of its extra package; nothing is cached between calls. The device-id lookup is
 * asynchronous and reports only through the listeners it is given.
 */
package com.vivo.handoff.connectbase.tools;

import android.content.Context;

import androidx.annotation.NonNull;

import app.connect.ConnectionManager;
import com.vivo.connect.transfer.Payload;
import com.vivo.connect.transfer.PayloadTransferUpdate;
import app.scene.task.OnFailureListener;
import app.scene.task.OnSuccessListener;

import com.vivo.handoff.connectbase.connect.device.ble.entity.ConnectBaseDataPackage;

/**
 * 连接服务传输相关功能
 */
public final class ConnectBaseTools {

    /**
     * 获取接收Payload的AppId
     *
     * @param payload 获取到的数据
     * @return AppId
     */
    public static String getAppIdFromPayLoad(@NonNull Payload payload) {
        return new ConnectBaseDataPackage(payload).getExtraPackage().getAppId();
    }

    /**
     * 获取接收PayloadUpdate的AppId
     *
     * @param update 获取到的数据
     * @return AppId
     */
    public static String getAppIdFromPayloadUpdate(@NonNull PayloadTransferUpdate update) {
        // Same lookup as getAppIdFromPayLoad, applied to a transfer progress update instead of a
        // payload.
        return new ConnectBaseDataPackage(update).getExtraPackage().getAppId();
    }

    /***
     * 获取自身多设备id
     * @param context 上下文
     * @param success 回调
     * @param failure 回调
     */
    public static void getLocalDeviceId(Context context, OnSuccessListener<String> success,
                                        OnFailureListener failure) {
        // A null context skips the request, so neither listener is ever called. The client is
        // fetched per call from the context exactly as given.
        if (null != context) {
            ConnectionManager.getConnectionClient(context).getDeviceId().addOnSuccessListener(success).addOnFailureListener(failure);
        }
    }


}
