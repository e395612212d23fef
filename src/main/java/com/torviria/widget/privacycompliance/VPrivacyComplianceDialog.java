/*
 * Concrete dialog that adds no behavior of its own to VBasePrivacyComplianceDialog. Each
 * constructor passes every argument unchanged to the matching super constructor. The listener type
 * is the interface in this package, whose methods all default to no-ops, so callers implement only
 * the callbacks they need.
 */
package com.torviria.widget.privacycompliance;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public class VPrivacyComplianceDialog extends VBasePrivacyComplianceDialog {
    /**
     * Context-only form; everything else is left to the base class.
     */
    public VPrivacyComplianceDialog(Context context) {
        super(context);
    }

    public VPrivacyComplianceDialog(@NonNull Context context, int style, Object icon, CharSequence title, CharSequence content, View customView, ArrayList<String> checkBoxTexts, CharSequence positiveText, CharSequence negativeText, int buttonType, VPrivacyComplianceDialogClickListener listener, int mode) {
        super(context, style, icon, title, content, customView, checkBoxTexts, positiveText, negativeText, buttonType, listener, mode);
    }

    /**
     * Same as the previous form plus one flag passed straight through.
     */
    public VPrivacyComplianceDialog(@NonNull Context context, int style, Object icon, CharSequence title, CharSequence content, View customView, ArrayList<String> checkBoxTexts, CharSequence positiveText, CharSequence negativeText, int buttonType, VPrivacyComplianceDialogClickListener listener, int mode, boolean flag) {
        super(context, style, icon, title, content, customView, checkBoxTexts, positiveText, negativeText, buttonType, listener, mode, flag);
    }

    /**
     * Adds a second flag, also passed through unchanged.
     */
    public VPrivacyComplianceDialog(@NonNull Context context, int style, Object icon, CharSequence title, CharSequence content, View customView, ArrayList<String> checkBoxTexts, CharSequence positiveText, CharSequence negativeText, int buttonType, VPrivacyComplianceDialogClickListener listener, int mode, boolean flag, boolean extraFlag) {
        super(context, style, icon, title, content, customView, checkBoxTexts, positiveText, negativeText, buttonType, listener, mode, flag, extraFlag);
    }

    /**
     * Protected, so only subclasses and code in this package can use the form that takes a
     * subTitle.
     */
    protected VPrivacyComplianceDialog(@NonNull Context context, int style, Object icon, CharSequence title, CharSequence subTitle, CharSequence content, View customView, ArrayList<String> checkBoxTexts, CharSequence positiveText, CharSequence negativeText, int buttonType, VPrivacyComplianceDialogClickListener listener, int mode, boolean flag, boolean extraFlag) {
        super(context, style, icon, title, subTitle, content, customView, checkBoxTexts, positiveText, negativeText, buttonType, listener, mode, flag, extraFlag);
    }
}
