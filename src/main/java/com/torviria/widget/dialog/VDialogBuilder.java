/*
 * A concrete builder whose create() returns the shared VDialog built by createVDialog from the
 * stored values.
 */
package com.torviria.widget.dialog;

import android.app.Dialog;
import android.content.Context;

/** Builds a VDialog. */
public class VDialogBuilder extends BaseDialogBuilder {
    public VDialogBuilder(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public Dialog create() {
        return createVDialog();
    }
}
