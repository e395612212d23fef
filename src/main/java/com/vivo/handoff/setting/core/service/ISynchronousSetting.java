/*
 * Declares how hand-off app settings are loaded and uploaded for a given token and udid, and a
 * nested callback that reports each operation's resulting list or an error code and message.
 */
package com.vivo.handoff.setting.core.service;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vivo.handoff.setting.core.entity.bean.HandOffAppSet;

import java.util.List;

public interface ISynchronousSetting {

    void loadHandOffSetting(@NonNull String token, @NonNull String udid);

    void uploadHandOffSetting(@Nullable List<HandOffAppSet> list, @NonNull String token,
            @NonNull String udid);

    interface SynchronousSettingCallback {

        /**
         * The loaded list may be null.
         */
        void onLoadSettingComplete(@Nullable List<HandOffAppSet> list);

        void onUploadSettingComplete(List<HandOffAppSet> list);

        void onLoadSettingFaild(int errorCode, String errorMessage);

        void onUploadSettingFailed(int errorCode, String errorMessage);

    }

}
