/*
 * Tablet dialog that UpgradeDialogManager builds when no custom layout is set; it keeps
 * NormalPadDialog's content view unchanged.
 */
package com.vivo.upgradelibrary.moduleui.dialog.normal;

import android.app.Activity;
import android.view.View;

public final class DefaultDialog extends NormalPadDialog {

    @Override
    public View createContentView(Activity activity) {
        return super.createContentView(activity);
    }
}
