/*
 * Builds the whole dialog window in code when constructed: a vertical column of icon, title,
 * message, a frame for a custom view, and a button row aligned to the end. Every part starts
 * hidden except the frame, and each setter fills its view and shows it only when given content. A
 * button click runs the caller's listener with this dialog and the button constant, then dismisses
 * the dialog.
 */
package com.torviria.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torviria.widget.button.VButton;

/**
 * The kit's dialog: an optional icon (android.R.id.icon) and title, a message or a custom view,
 * and a row of up to two buttons (negative, positive) that dismiss it after calling their
 * listeners.
 */
public class VDialog extends Dialog {
    private final ImageView mIconView;
    private final TextView mTitleView;
    private final TextView mMessageView;
    private final FrameLayout mCustomPanel;
    private final VButton mPositiveButton;
    private final VButton mNegativeButton;
    private boolean mCancelOnSlideDown = true;

    public VDialog(Context context, int themeResId) {
        // Only a value with a non-zero top byte is used as a theme; anything else becomes 0, which
        // lets Dialog take the context's default dialog theme. For example, 5 >>> 24 is 0, so 5
        // becomes 0.
        super(context, (themeResId >>> 24) != 0 ? themeResId : 0);
        // Must run before setContentView, since window features can only be requested before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context c = getContext();
        // 24 dp in pixels; at density 2 this is 48 px on three sides and 24 px at the bottom above
        // the buttons.
        int pad = Math.round(24 * c.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad / 2);
        mIconView = new ImageView(c);
        mIconView.setId(android.R.id.icon);
        mIconView.setVisibility(View.GONE);
        root.addView(mIconView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 0));
        ((LinearLayout.LayoutParams) mIconView.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
        mTitleView = new TextView(c);
        mTitleView.setTextSize(17);
        mTitleView.setGravity(Gravity.CENTER);
        mTitleView.setVisibility(View.GONE);
        root.addView(mTitleView);
        mMessageView = new TextView(c);
        mMessageView.setVisibility(View.GONE);
        root.addView(mMessageView);
        mCustomPanel = new FrameLayout(c);
        root.addView(mCustomPanel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout buttons = new LinearLayout(c);
        buttons.setGravity(Gravity.END);
        mNegativeButton = new VButton(c);
        // The negative button is added first, so with end gravity it sits before the positive one.
        mNegativeButton.setDrawType(1);
        mNegativeButton.setVisibility(View.GONE);
        buttons.addView(mNegativeButton);
        mPositiveButton = new VButton(c);
        mPositiveButton.setVisibility(View.GONE);
        buttons.addView(mPositiveButton);
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    public void setIcon(int resId) {
        mIconView.setImageResource(resId);
        // Resource id 0 hides the icon.
        mIconView.setVisibility(resId == 0 ? View.GONE : View.VISIBLE);
    }

    public void setIcon(Drawable drawable) {
        mIconView.setImageDrawable(drawable);
        mIconView.setVisibility(drawable == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
        mTitleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setMessage(CharSequence message) {
        mMessageView.setText(message);
        mMessageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    public void setView(View view) {
        mCustomPanel.removeAllViews();
        // A view still attached elsewhere is detached first, because addView throws for a child
        // that already has a parent; the view must not be null.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        mCustomPanel.addView(view);
    }

    /** Sets a button (BUTTON_POSITIVE or BUTTON_NEGATIVE); no text hides it. */
    public void setButton(int which, CharSequence text, DialogInterface.OnClickListener listener) {
        VButton button = getButton(which);
        if (button == null) {
            return;
        }
        button.setText(text);
        // The text is set even when the button is hidden; TextUtils.isEmpty treats null and empty
        // text alike.
        button.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(this, which);
            }
            // Dismisses after the listener returns, whether or not a listener was given.
            dismiss();
        });
    }

    public VButton getButton(int which) {
        // Any value other than the two button constants yields null, which setButton treats as a
        // no-op.
        return which == BUTTON_POSITIVE ? mPositiveButton : which == BUTTON_NEGATIVE ? mNegativeButton : null;
    }

    /** Whether a slide down on the dialog cancels it (where cancelling is allowed). */
    public void setCancelOnSlideDown(boolean cancel) {
        mCancelOnSlideDown = cancel;
    }
}
