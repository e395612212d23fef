/*
 * Supplies the message resource and type code of dialog type 107 to MessengerDialogDelegate,
 * passing the activity, messenger and request id through to it unchanged.
 */
package com.vivo.obvezo.dialog;

import android.app.Activity;
import android.os.Messenger;

import com.vivo.connbase.R;

/**
 * Dialog type 107: asks to allow the device to be bound.
 */
class Type107DialogDelegate extends MessengerDialogDelegate {
    Type107DialogDelegate(Activity activity, Messenger messenger, int reqId) {
        super(activity, messenger, reqId);
    }
    @Override
    protected int getMessageRes() {
        return R.string.connectcenter_dialog_107;
    }

    @Override
    public int getDialogType() {
        return DialogType.TYPE_107;
    }
}
