package com.torviria.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Builder of the kit's dialogs: an AlertDialog.Builder. A style that is a theme resource is used as
 * the dialog's theme; the kit's style codes (small negatives such as -2, a custom-view dialog) keep
 * the context's default dialog theme.
 */
public class VigourDialogBuilder extends AlertDialog.Builder {
    public VigourDialogBuilder(Context context, int style) {
        super(context, (style >>> 24) != 0 ? style : 0);
    }
}
