/*
 * Gathers a dialog's parts through chained setters, each of which stores one value and returns the
 * builder, and leaves the building step to subclasses through create(). show() calls create() and
 * shows the result. createVDialog() is the shared build path: it copies every stored value onto a
 * new VDialog, so values set after create() do not reach a dialog already made.
 */
package com.torviria.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;

/** Collects a dialog's icon, title, message, content view and buttons; create() builds the dialog. */
public abstract class BaseDialogBuilder {
    protected final Context mContext;
    protected final int mThemeResId;
    /**
     * Holds either an Integer resource id or a Drawable, whichever setIcon ran last; createVDialog
     * picks the matching VDialog setter by its runtime type, and null applies no icon.
     */
    protected Object mIcon;
    protected CharSequence mTitle;
    protected CharSequence mMessage;
    protected View mView;
    protected CharSequence mPositiveText;
    protected CharSequence mNegativeText;
    protected DialogInterface.OnClickListener mPositiveListener;
    protected DialogInterface.OnClickListener mNegativeListener;
    protected DialogInterface.OnShowListener mShowListener;

    protected BaseDialogBuilder(Context context, int themeResId) {
        mContext = context;
        mThemeResId = themeResId;
    }

    public BaseDialogBuilder setIcon(int resId) {
        mIcon = resId;
        return this;
    }

    public BaseDialogBuilder setIcon(Drawable drawable) {
        mIcon = drawable;
        return this;
    }

    public BaseDialogBuilder setTitle(CharSequence title) {
        mTitle = title;
        return this;
    }

    public BaseDialogBuilder setMessage(CharSequence message) {
        mMessage = message;
        return this;
    }

    public BaseDialogBuilder setView(View view) {
        mView = view;
        return this;
    }

    public BaseDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mPositiveText = text;
        mPositiveListener = listener;
        return this;
    }

    public BaseDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mNegativeText = text;
        mNegativeListener = listener;
        return this;
    }

    public BaseDialogBuilder setOnDialogShowListener(DialogInterface.OnShowListener listener) {
        mShowListener = listener;
        return this;
    }

    public abstract Dialog create();

    /**
     * Each call builds a new dialog through create(), so calling show() twice yields two separate
     * dialogs.
     */
    public Dialog show() {
        Dialog dialog = create();
        dialog.show();
        return dialog;
    }

    /** A VDialog holding what was set. */
    protected VDialog createVDialog() {
        // The theme value is passed through unchanged; VDialog decides whether to use it.
        VDialog dialog = new VDialog(mContext, mThemeResId);
        if (mIcon instanceof Integer) {
            dialog.setIcon((Integer) mIcon);
        } else if (mIcon instanceof Drawable) {
            dialog.setIcon((Drawable) mIcon);
        }
        dialog.setTitle(mTitle);
        dialog.setMessage(mMessage);
        if (mView != null) {
            dialog.setView(mView);
        }
        // Both buttons are always passed on; VDialog hides a button whose text is null or empty,
        // so an unset button stays hidden.
        dialog.setButton(Dialog.BUTTON_POSITIVE, mPositiveText, mPositiveListener);
        dialog.setButton(Dialog.BUTTON_NEGATIVE, mNegativeText, mNegativeListener);
        dialog.setOnShowListener(mShowListener);
        return dialog;
    }
}
