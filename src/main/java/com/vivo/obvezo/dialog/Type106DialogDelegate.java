package com.vivo.obvezo.dialog;

import android.app.Activity;
import android.os.Messenger;

import com.vivo.connbase.R;

/**
 * Dialog type 106: shows that a connection is being made; cancel stops it.
 */
class Type106DialogDelegate extends MessengerDialogDelegate {
    Type106DialogDelegate(Activity activity, Messenger messenger) {
        super(activity, messenger, -1);
    }
    @Override
    protected int getMessageRes() {
        return R.string.connectcenter_dialog_106;
    }

    @Override
    protected int getPositiveRes() {
        return 0;
    }

    /** Home while connecting cancels the connection, as the cancel button does. */
    void handleHomePressed() {
        reply(android.content.DialogInterface.BUTTON_NEGATIVE);
    }

    @Override
    public int getDialogType() {
        return DialogType.TYPE_106;
    }
}
