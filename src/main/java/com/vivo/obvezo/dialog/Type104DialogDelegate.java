/*
 * Supplies the message resource and type code of dialog type 104 to MessengerDialogDelegate; since
 * the constructor takes no request id, it always passes -1 instead.
 */
package com.vivo.obvezo.dialog;

import android.app.Activity;
import android.os.Messenger;

import com.vivo.connbase.R;

/**
 * Dialog type 104: tells that the connection failed.
 */
class Type104DialogDelegate extends MessengerDialogDelegate {
    Type104DialogDelegate(Activity activity, Messenger messenger) {
        super(activity, messenger, -1);
    }
    @Override
    protected int getMessageRes() {
        return R.string.connectcenter_dialog_104;
    }

    @Override
    public int getDialogType() {
        return DialogType.TYPE_104;
    }
}
