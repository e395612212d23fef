/*
 * Phone dialog that inflates the layout named by UpgradeModleBuilder instead of the standard
 * message layout, resolving the name to a layout id at runtime. A ContentViewHelper created with
 * the inflated view also handles listener binding, text, view binding and hiding. Each of these
 * runs the NormalDialog version first and then the helper's.
 */
package com.vivo.upgradelibrary.moduleui.dialog.xml;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.vivo.upgradelibrary.UpgradeModleBuilder;
import com.vivo.upgradelibrary.moduleui.dialog.normal.NormalDialog;
import com.vivo.upgradelibrary.moduleui.helper.ContentViewHelper;
import com.vivo.upgradelibrary.moduleui.helper.util.ResourceUtils;

public final class XmlDialog extends NormalDialog {

    ContentViewHelper viewHelper;
    private CheckBox checkBox;

    @Override
    public View createContentView(Activity activity) {
        dialogView = View.inflate(activity, ResourceUtils.getResourceId(activity, "layout",
                UpgradeModleBuilder.getsDialoglayoutXml()), null);
        // The helper is created here, so createContentView must run before bindViews,
        // applyViewInfo, bindCheckedListener or hideAllViews.
        viewHelper = new ContentViewHelper(dialogView, checkBox);

        return dialogView;
    }

    @Override
    protected void bindCheckedListener(Integer buttonId, CompoundButton.OnCheckedChangeListener listener) {
        super.bindCheckedListener(buttonId, listener);
        viewHelper.bindCheckedListener(buttonId, listener);
    }

    @Override
    protected void applyViewInfo(Integer viewId, String text) {
        super.applyViewInfo(viewId, text);
        viewHelper.applyViewInfo(viewId, text);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        viewHelper.bindViews();
    }

    @Override
    protected void hideAllViews() {
        super.hideAllViews();

        viewHelper.hideAllViews();
    }
}
