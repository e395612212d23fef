/*
 * Builds a tool-tip popup in code: a vertical LinearLayout holding a small square arrow view and a
 * rounded text bubble, both in the theme main colour. applyArrowGravity moves the arrow before or
 * after the bubble and aligns it. setToolTips changes the text and can resize a popup that is
 * showing. showPointToAdaptive measures the content to place the bubble below or above its anchor.
 */
package com.torviria.widget.tipspopupwindow;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torviria.core.utils.VThemeIconUtils;

/**
 * A tool-tip bubble: a rounded box with the tip text and a small arrow on the side the arrow
 * gravity names (TOP: the bubble hangs below its anchor; BOTTOM: it stands above it). Touching
 * outside dismisses it.
 */
public class VTipsPopupWindow extends PopupWindow {
    private final LinearLayout mContent;
    private final TextView mTipsView;
    private final View mArrow;
    private int mArrowGravity = Gravity.TOP;
    private boolean mRefreshPopupWidth;

    public VTipsPopupWindow(Context context) {
        super(context);
        // Sizes below are dp turned into pixels: the arrow is 8 dp square, the side padding is 12
        // dp with half that above and below, and the corner radius equals the side padding.
        float density = context.getResources().getDisplayMetrics().density;
        int color = VThemeIconUtils.getThemeMainColor(context);
        mContent = new LinearLayout(context);
        mContent.setOrientation(LinearLayout.VERTICAL);
        mArrow = new View(context);
        mArrow.setBackgroundColor(color);
        int arrow = Math.round(8 * density);
        mTipsView = new TextView(context);
        mTipsView.setTextColor(0xFFFFFFFF);
        int pad = Math.round(12 * density);
        mTipsView.setPadding(pad, pad / 2, pad, pad / 2);
        GradientDrawable box = new GradientDrawable();
        box.setColor(color);
        box.setCornerRadius(pad);
        mTipsView.setBackground(box);
        // Adding the arrow here gives it LinearLayout params. It keeps them through the remove and
        // re-add in applyArrowGravity, which casts them.
        mContent.addView(mArrow, new LinearLayout.LayoutParams(arrow, arrow));
        mContent.addView(mTipsView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(mContent);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
        // The window gets no background of its own; the bubble and arrow carry the colour.
        setBackgroundDrawable(null);
        applyArrowGravity();
    }

    public void setToolTips(CharSequence tips) {
        mTipsView.setText(tips);
        // Only a popup that is showing can be updated; with refresh on, it is resized to wrap the
        // new text.
        if (mRefreshPopupWidth && isShowing()) {
            update(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setArrowGravity(int gravity) {
        mArrowGravity = gravity;
        applyArrowGravity();
    }

    /** Measure the bubble's width again whenever it is shown. */
    public void setRefreshPopupWidth(boolean refresh) {
        mRefreshPopupWidth = refresh;
    }

    private void applyArrowGravity() {
        mContent.removeView(mArrow);
        boolean bottom = (mArrowGravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM;
        // Index 1 puts the arrow after the bubble for BOTTOM, and index 0 puts it first for any
        // other vertical gravity. The arrow sits at the start edge only for START and is centred
        // otherwise.
        mContent.addView(mArrow, bottom ? 1 : 0);
        ((LinearLayout.LayoutParams) mArrow.getLayoutParams()).gravity =
                (mArrowGravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == Gravity.START ? Gravity.START : Gravity.CENTER_HORIZONTAL;
    }

    /** Shows the bubble pointing at the anchor: below it with a TOP arrow, above it with a BOTTOM arrow. */
    public void showPointToAdaptive(View anchor, int offsetX, int offsetY) {
        // Measured without limits so the content height is known before the popup is laid out.
        mContent.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        if ((mArrowGravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            // showAsDropDown places the popup under the anchor, so both heights are subtracted to
            // lift the bubble above it. For example, an anchor of 48 px, content of 60 px and
            // offsetY 0 give -108.
            showAsDropDown(anchor, offsetX, offsetY - anchor.getHeight() - mContent.getMeasuredHeight());
        } else {
            showAsDropDown(anchor, offsetX, offsetY);
        }
    }
}
