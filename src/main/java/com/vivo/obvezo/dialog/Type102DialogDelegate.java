/*
 * Supplies the message resource and type code of dialog type 102 to MessengerDialogDelegate,
 * passing the activity, messenger and request id through to it unchanged.
 */
package com.vivo.obvezo.dialog;

import android.app.Activity;
import android.os.Messenger;

import com.vivo.connbase.R;

/**
 * Dialog type 102: asks to turn Bluetooth on for the connection.
 */
class Type102DialogDelegate extends MessengerDialogDelegate {
    Type102DialogDelegate(Activity activity, Messenger messenger, int reqId) {
        super(activity, messenger, reqId);
    }
    @Override
    protected int getMessageRes() {
        return R.string.connectcenter_dialog_102;
    }

    @Override
    public int getDialogType() {
        return DialogType.TYPE_102;
    }
}
