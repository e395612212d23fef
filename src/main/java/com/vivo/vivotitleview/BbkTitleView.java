/*
 * Builds a title bar in code as a RelativeLayout with three children: two borderless buttons
 * pinned to the start and end edges, and a vertical LinearLayout centred in the parent that holds
 * a 17sp title above a 12sp sub-title. The constructor creates all the views and then calls
 * resetTitleBar, so both buttons start hidden and empty and the sub-title starts gone. setIcon and
 * setButtonText each make a button visible. The add methods put an icon, optional text and a
 * listener on one button, and the reset methods clear content, listener and enabled state
 * together.
 */
package com.vivo.vivotitleview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The classic title bar: a left button, a centred title with an optional sub-title, and a right
 * button. A button shows an icon (a drawable resource id, or ICON_BACK for the back arrow) or a
 * text; an added button takes both and its own click listener.
 */
public class BbkTitleView extends RelativeLayout {
    /** Icon code of the back arrow, as setLeftButtonIcon is called with. */
    public static final int ICON_BACK = 2;

    private final Button mLeftButton;
    private final Button mRightButton;
    private final TextView mCenterView;
    private final TextView mCenterSubView;

    public BbkTitleView(Context context) {
        this(context, null);
    }

    public BbkTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BbkTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The minimum height is 52dp converted by dp(); at density 2.75 that is round(143.0) = 143
        // px.
        setMinimumHeight(dp(52));
        mLeftButton = newButton();
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_START);
        lp.addRule(CENTER_VERTICAL);
        addView(mLeftButton, lp);
        mRightButton = newButton();
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_END);
        lp.addRule(CENTER_VERTICAL);
        addView(mRightButton, lp);
        LinearLayout center = new LinearLayout(context);
        center.setOrientation(LinearLayout.VERTICAL);
        center.setGravity(Gravity.CENTER);
        mCenterView = new TextView(context);
        mCenterView.setTextSize(17);
        mCenterView.setSingleLine();
        mCenterView.setEllipsize(TextUtils.TruncateAt.END);
        center.addView(mCenterView);
        mCenterSubView = new TextView(context);
        mCenterSubView.setTextSize(12);
        mCenterSubView.setSingleLine();
        mCenterSubView.setVisibility(GONE);
        center.addView(mCenterSubView);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        addView(center, lp);
        // Runs only after all four views exist, and hides both buttons and the sub-title, so a new
        // bar shows only an empty title area.
        resetTitleBar();
    }

    private Button newButton() {
        Button b = new Button(getContext());
        // A null background removes the platform button frame, so only the icon or text shows; the
        // 48dp minimum width keeps the button at least that wide even with a small icon.
        b.setBackground(null);
        b.setMinWidth(dp(48));
        b.setAllCaps(false);
        return b;
    }

    private int dp(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    private void setIcon(Button b, int icon) {
        Drawable d = null;
        // ICON_BACK is tested first because 2 has no bits above bit 23 and would otherwise fall
        // into the no-drawable case.
        if (icon == ICON_BACK) {
            d = getContext().getDrawable(R.drawable.vigour_title_btn_back);
            b.setContentDescription(getContext().getString(R.string.vigour_title_back));
        } else if ((icon >>> 24) != 0) {
            d = getContext().getDrawable(icon);
        }
        // The text is cleared before the drawable is set, so an icon replaces any earlier label;
        // addLeftButton and addRightButton set the text again after this call.
        b.setText(null);
        b.setCompoundDrawablesRelativeWithIntrinsicBounds(d, null, null, null);
        b.setVisibility(VISIBLE);
    }

    private void setButtonText(Button b, CharSequence text) {
        // This mirrors setIcon: here the text replaces any icon.
        b.setCompoundDrawablesRelative(null, null, null, null);
        b.setText(text);
        b.setVisibility(VISIBLE);
    }

    public void showLeftButton() {
        mLeftButton.setVisibility(VISIBLE);
    }

    /**
     * Restores every property that the setters and add methods change, then hides the button;
     * showLeftButton only makes it visible again and restores no content.
     */
    public void resetLeftButton() {
        mLeftButton.setText(null);
        mLeftButton.setCompoundDrawablesRelative(null, null, null, null);
        mLeftButton.setOnClickListener(null);
        mLeftButton.setEnabled(true);
        mLeftButton.setVisibility(GONE);
    }

    public void setLeftButtonIcon(int icon) {
        setIcon(mLeftButton, icon);
    }

    public void setRightButtonIcon(int icon) {
        setIcon(mRightButton, icon);
    }

    public void setLeftButtonText(CharSequence text) {
        setButtonText(mLeftButton, text);
    }

    public void setRightButtonText(CharSequence text) {
        setButtonText(mRightButton, text);
    }

    public void setLeftButtonClickListener(View.OnClickListener listener) {
        mLeftButton.setOnClickListener(listener);
    }

    public void setRightButtonClickListener(View.OnClickListener listener) {
        mRightButton.setOnClickListener(listener);
    }

    /**
     * The icon goes first because setIcon clears the text; text is applied only when it is
     * non-null, so passing null leaves an icon-only button.
     */
    public void addLeftButton(CharSequence text, int icon, View.OnClickListener listener) {
        setIcon(mLeftButton, icon);
        if (text != null) {
            mLeftButton.setText(text);
        }
        mLeftButton.setOnClickListener(listener);
    }

    public void addRightButton(CharSequence text, int icon, View.OnClickListener listener) {
        setIcon(mRightButton, icon);
        if (text != null) {
            mRightButton.setText(text);
        }
        mRightButton.setOnClickListener(listener);
    }

    public void clearRightButton() {
        mRightButton.setText(null);
        mRightButton.setCompoundDrawablesRelative(null, null, null, null);
        mRightButton.setOnClickListener(null);
        mRightButton.setEnabled(true);
        mRightButton.setVisibility(GONE);
    }

    public void setLeftButtonEnable(boolean enable) {
        mLeftButton.setEnabled(enable);
    }

    public void setRightButtonEnable(boolean enable) {
        mRightButton.setEnabled(enable);
    }

    public void setCenterText(CharSequence text) {
        mCenterView.setText(text);
    }

    public void setCenterSubText(CharSequence text) {
        mCenterSubView.setText(text);
    }

    public void setCenterSubViewVisible(boolean visible) {
        mCenterSubView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void resetCenterView() {
        mCenterView.setText(null);
        mCenterSubView.setText(null);
        mCenterSubView.setVisibility(GONE);
    }

    /**
     * Also the constructor's last step; it empties the title, hides the sub-title and clears both
     * buttons.
     */
    public void resetTitleBar() {
        resetLeftButton();
        clearRightButton();
        resetCenterView();
    }

    /**
     * Uses GONE, so a hidden bar takes no layout space.
     */
    public void setTitleVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    public Button getLeftButton() {
        return mLeftButton;
    }

    public Button getRightButton() {
        return mRightButton;
    }

    public TextView getCenterView() {
        return mCenterView;
    }
}
