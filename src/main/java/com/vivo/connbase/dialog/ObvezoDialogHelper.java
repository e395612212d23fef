package com.vivo.connbase.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.vivo.connbase.R;

/**
 * Dialogs of the connect base that any context may show: a non-activity context shows them as
 * an overlay window (this system app's right).
 */
public final class ObvezoDialogHelper {
    private ObvezoDialogHelper() {
    }

    /**
     * Shows the permissions this app uses and what for; the single button calls the listener.
     */
    public static Dialog showPermissionDetailDialog(Context context, DialogInterface.OnClickListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.permission_detail_title)
                .setMessage(R.string.permission_detail_content)
                .setPositiveButton(R.string.permission_detail_got_it, listener)
                .create();
        Window window = dialog.getWindow();
        if (window != null && !(context instanceof android.app.Activity)) {
            window.setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        dialog.show();
        return dialog;
    }
}
