/*
 * Supplies the message resource and type code of dialog type 100 to MessengerDialogDelegate, which
 * gets the activity, messenger and request id from either constructor.
 */
package com.vivo.obvezo.dialog;

import android.app.Activity;
import android.os.Messenger;

import com.vivo.connbase.R;

/**
 * Dialog type 100: asks to allow a connection request.
 */
class Type100DialogDelegate extends MessengerDialogDelegate {
    /**
     * Builds the delegate without an activity, handing null to the superclass as it stands.
     */
    Type100DialogDelegate(Messenger messenger, int reqId) {
        this(null, messenger, reqId);
    }

    Type100DialogDelegate(Activity activity, Messenger messenger, int reqId) {
        super(activity, messenger, reqId);
    }
    @Override
    protected int getMessageRes() {
        return R.string.connectcenter_dialog_100;
    }

    @Override
    public int getDialogType() {
        return DialogType.TYPE_100;
    }
}
