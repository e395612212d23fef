package com.vivo.obvezo.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.WindowManager;

import com.vivo.easy.logger.EasyLog;
import com.vivo.handoff.core.biz.ApplicationHelper;

/**
 * A dialog of one DialogType that answers its asker through the Messenger: each button press is
 * sent as a Message (what = dialog type, arg1 = the button, arg2 = the request id). Without an
 * activity the dialog shows as an overlay window.
 */
abstract class MessengerDialogDelegate extends IDialogDelegate {
    private static final String TAG = "MessengerDialogDelegate";
    protected final int reqId;

    MessengerDialogDelegate(Activity activity, Messenger messenger, int reqId) {
        super(activity);
        this.messenger = messenger;
        this.reqId = reqId;
    }

    /** The message string of this dialog. */
    protected abstract int getMessageRes();

    /** The positive button's string, or 0 for a dialog with a negative button only. */
    protected int getPositiveRes() {
        return android.R.string.ok;
    }

    @Override
    public Dialog createDialog() {
        Context context = activity != null ? activity : ApplicationHelper.getApplication();
        DialogInterface.OnClickListener reply = (d, which) -> reply(which);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(getMessageRes())
                .setNegativeButton(android.R.string.cancel, reply)
                .setOnDismissListener(d -> onDismissed());
        if (getPositiveRes() != 0) {
            builder.setPositiveButton(getPositiveRes(), reply);
        }
        dialog = builder.create();
        if (activity == null && dialog.getWindow() != null) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }
        show();
        return dialog;
    }

    @Override
    public void show() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
            setShowing(getDialogType(), true);
        }
    }

    protected void reply(int which) {
        if (messenger == null) {
            return;
        }
        try {
            messenger.send(Message.obtain(null, getDialogType(), which, reqId));
        } catch (RemoteException e) {
            EasyLog.e(TAG, "reply " + getDialogType(), e);
        }
    }

    @Override
    public void onDismissed() {
        if (!isShowing(getDialogType()) && (dialog == null || !dialog.isShowing())) {
            return;
        }
        release();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (activity != null) {
            activity.finish();
        }
    }
}
