package com.vivo.handoff.connectbase.tools;

import androidx.annotation.NonNull;

import com.vivo.connect.transfer.Masked;
import com.vivo.connect.transfer.Payload;

import com.vivo.handoff.connectbase.connect.device.ble.entity.ConnectBaseDataPackage;
import com.vivo.handoff.linksocket.GsonUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * 接力支持传输功能类
 */
public final class HandOffPackageTools {

    /**
     * 获取扩展数据
     *
     * @param receiveId 接收设备ID
     * @param appId     应用ID
     * @param cont      控制标志位
     * @return 待传输的扩展数据
     */
    private static String getExtraPackageJson(@NonNull String receiveId, @NonNull String appId,
                                              @Masked int cont, String customExtraJson) {
        ConnectBaseDataPackage.ExtraPackage extraPackage = new ConnectBaseDataPackage.ExtraPackage();
        extraPackage.setDeviceId(receiveId);
        extraPackage.setAppId(appId);
        extraPackage.setCustomExtraJson(customExtraJson);
        return GsonUtil.gson.toJson(extraPackage);
    }

    /**
     * 封装应用间bytes类型数据的传输
     *
     * @param receiveId 接收设备ID
     * @param appId     应用ID
     * @param bytes     待传输的数据
     * @param cont      控制标志位
     * @return 已包装的数据
     */
    public static Payload packageAppSendBytes(@NonNull String receiveId, @NonNull String appId,
                                              @NonNull byte[] bytes, @Masked int cont, String customExtraJson) {
        // The extra JSON is set after the payload is built so every payload type carries the same
        // routing data.
        Payload payload = Payload.fromBytes(bytes);
        payload.setExtraInfo(getExtraPackageJson(receiveId, appId, cont, customExtraJson));
        return payload;
    }

    /**
     * 封装应用间文件类型数据的传输
     *
     * @param receiveId 接收设备ID
     * @param appId     应用ID
     * @param file      待传输的数据
     * @param size      传输总长度
     * @param cont      控制标志位
     * @return 已包装的数据
     */
    public static Payload packageAppSendFile(@NonNull String receiveId, @NonNull String appId,
                                             @NonNull File file, long size, @Masked int cont, String customExtraJson)
            throws FileNotFoundException {
        // A negative size is clamped to 0, e.g. -1 becomes 0, before it reaches the payload.
        // Throws FileNotFoundException to the caller when the file cannot be opened.
        Payload payload = Payload.fromFile(file, Math.max(size, 0));
        payload.setExtraInfo(getExtraPackageJson(receiveId, appId, cont, customExtraJson));
        return payload;
    }

    /**
     * @param receiveId 接收设备ID
     * @param appId     应用ID
     * @param stream    待传输的数据
     * @param fileName  文件名
     * @param size      传输总长度
     * @param cont      控制标志位
     * @return 待传输的数据
     */
    public static Payload packageAppSendStream(@NonNull String receiveId, @NonNull String appId,
                                               @NonNull InputStream stream, String fileName, long size, @Masked int cont, String customExtraJson) {
        // Unlike the file variant, size is handed over unchanged here, so callers must pass a
        // non-negative length.
        Payload payload = Payload.fromStream(stream, fileName, size);
        payload.setExtraInfo(getExtraPackageJson(receiveId, appId, cont, customExtraJson));
        return payload;
    }

}
