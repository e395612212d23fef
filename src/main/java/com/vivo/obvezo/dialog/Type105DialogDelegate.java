package com.vivo.obvezo.dialog;

import android.app.Activity;
import android.os.Messenger;

import com.vivo.connbase.R;

/**
 * Dialog type 105: asks to end the current connection for a new one.
 */
class Type105DialogDelegate extends MessengerDialogDelegate {
    Type105DialogDelegate(Activity activity, Messenger messenger) {
        super(activity, messenger, -1);
    }
    @Override
    protected int getMessageRes() {
        return R.string.connectcenter_dialog_105;
    }

    @Override
    public int getDialogType() {
        return DialogType.TYPE_105;
    }
}
