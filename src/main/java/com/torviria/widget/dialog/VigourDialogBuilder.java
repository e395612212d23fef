package com.torviria.widget.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * Builder of the kit's dialogs (a VDialog). The style is a theme resource, or one of the kit's
 * style codes (-1, -2...), which keep the context's dialog theme.
 */
public class VigourDialogBuilder extends BaseDialogBuilder {
    public VigourDialogBuilder(Context context, int style) {
        super(context, style);
    }

    @Override
    public Dialog create() {
        return createVDialog();
    }
}
