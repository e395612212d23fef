/*
 * Supplies the message resource and type code of dialog type 103 to MessengerDialogDelegate; since
 * the constructor takes no request id, it always passes -1 instead.
 */
package com.vivo.obvezo.dialog;

import android.app.Activity;
import android.os.Messenger;

import com.vivo.connbase.R;

/**
 * Dialog type 103: asks to turn Wi-Fi on for the connection.
 */
class Type103DialogDelegate extends MessengerDialogDelegate {
    Type103DialogDelegate(Activity activity, Messenger messenger) {
        super(activity, messenger, -1);
    }
    @Override
    protected int getMessageRes() {
        return R.string.connectcenter_dialog_103;
    }

    @Override
    public int getDialogType() {
        return DialogType.TYPE_103;
    }
}
