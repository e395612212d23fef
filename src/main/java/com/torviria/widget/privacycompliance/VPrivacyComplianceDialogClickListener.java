/*
 * Callback interface in which every method has an empty default, and the boolean ones return
 * false. Implementers therefore override only what they need. The key and button callbacks come in
 * pairs: one without arguments and one receiving the dialog.
 */
package com.torviria.widget.privacycompliance;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 定义相关的点击事件
 */
public interface VPrivacyComplianceDialogClickListener {
    default void onCancel(DialogInterface dialog) {
    }

    default void onCheckBoxSelect(String checkBoxText, boolean isChecked) {
    }

    default void onDismiss() {
    }

    default boolean onKeyListener() {
        return false;
    }

    /**
     * Returning false by default leaves the key event unconsumed.
     */
    default boolean onKeyListener(DialogInterface dialog, int keyCode, KeyEvent event) {
        return false;
    }

    default void onNegativeButtonClick() {
    }

    default void onNegativeButtonClick(DialogInterface dialog, int which) {
    }

    default void onPositiveButtonClick() {
    }

    default void onPositiveButtonClick(DialogInterface dialog, int which) {
    }

    default void onShow() {
    }
}
