/*
 * Tablet dialog chosen when a custom layout name is set. createContentView resolves that name as a
 * layout resource, inflates it and wraps it in a ContentViewHelper. Here only hiding is forwarded
 * to the helper, after the parent hides its own views.
 */
package com.vivo.upgradelibrary.moduleui.dialog.xml;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import com.vivo.upgradelibrary.UpgradeModleBuilder;
import com.vivo.upgradelibrary.moduleui.dialog.normal.NormalPadDialog;
import com.vivo.upgradelibrary.moduleui.helper.ContentViewHelper;
import com.vivo.upgradelibrary.moduleui.helper.util.ResourceUtils;

public final class XmlCheckDialog extends NormalPadDialog {

    private CheckBox checkBox2;
    ContentViewHelper viewHelper2;

    @Override
    public View createContentView(Activity activity) {
        dialogView = View.inflate(activity, ResourceUtils.getResourceId(activity, "layout",
                UpgradeModleBuilder.getsDialoglayoutXml()), null);
        viewHelper2 = new ContentViewHelper(dialogView, checkBox2);
        return dialogView;
    }

    @Override
    protected void hideAllViews() {
        super.hideAllViews();

        viewHelper2.hideAllViews();
    }

}
