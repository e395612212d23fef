/*
 * Phone dialog that uses NormalDialog's layout, adds a ContentViewHelper over the same view and
 * restyles text on Os20. Each listener-binding, text and view-binding call runs the parent version
 * first and then the helper's. createContentView must therefore run before any of them, because it
 * creates the helper. On Os20 the dialog also splits text into bold and small parts and sets
 * heavier font weights.
 */
package com.vivo.upgradelibrary.moduleui.dialog.normal;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.vivo.upgradelibrary.common.utils.RomVersionUtils;
import com.vivo.upgradelibrary.moduleui.dialog.manager.SdkDialog;
import com.vivo.upgradelibrary.moduleui.helper.ContentViewHelper;

public final class MessageStyleDialog extends NormalDialog {
    /**
     * Created in createContentView, and null until then.
     */
    ContentViewHelper viewHelper;
    protected CheckBox checkBox;

    @Override
    public View createContentView(Activity activity) {
        View view = super.createContentView(activity);
        viewHelper = new ContentViewHelper(view, checkBox);

        return view;
    }

    @Override
    protected void setViewText(TextView view, String text) {
        // Falls back to plain text when the text is empty, the view is missing or the system is
        // not Os20. For example, on Os20 "25MB" shows "B" at 11dp and "25M" in bold. A
        // one-character text gets only the 11dp span, because the bold range is empty.
        if (TextUtils.isEmpty(text) || view == null || !RomVersionUtils.isOs20()) {
            super.setViewText(view, text);
        } else {
            // Last character drawn small, the rest bold
            SpannableString ss = new SpannableString(text);
            ss.setSpan(new AbsoluteSizeSpan(11, true), text.length() - 1, text.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            ss.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            view.setText(ss);
        }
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
        // The weights apply only on Os20: 750 for the title and 650 for the other text views. They
        // are set after super.bindViews, because that call looks up the views.
        if (RomVersionUtils.isOs20()) {
            SdkDialog.setFontWeight(titleView, 750);
            SdkDialog.setFontWeight(versionView, 650);
            SdkDialog.setFontWeight(appSizeView, 650);
            SdkDialog.setFontWeight(appSizeNameView, 650);
            SdkDialog.setFontWeight(patchSizeView, 650);
            SdkDialog.setFontWeight(errorMessageView, 650);
            SdkDialog.setFontWeight(progressTextView, 650);
        }
    }
}
