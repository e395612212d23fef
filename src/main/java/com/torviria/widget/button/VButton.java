/*
 * The text colour drives the frame: every change to text colour, draw type or stroke colour calls
 * updateBackground, which restyles the one GradientDrawable set as the background. A stroked
 * button (type 1) is transparent with a roughly 1 dp outline in the stroke colour, or in the text
 * colour when no stroke colour is set. Any other type is filled with the kit's fill colour and has
 * no outline.
 */
package com.torviria.widget.button;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VTextWeightUtils;

/**
 * The kit's button: a rounded frame around a centred text. Draw type 1 outlines the frame in the
 * text colour, any other type fills it.
 */
public class VButton extends FrameLayout {
    private final TextView mTextView;
    private final GradientDrawable mBackground = new GradientDrawable();
    /**
     * Starts as a filled button; only the value 1 is treated as stroked.
     */
    private int mDrawType = 2;
    /**
     * 0 means unset, so a transparent-black stroke colour also falls back to the text colour.
     */
    private int mStrokeColor;

    public VButton(Context context) {
        this(context, null);
    }

    public VButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextView = new TextView(context);
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setSingleLine();
        addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Sets 12 dp of horizontal padding and half that vertically. At density 3 that is 36 px
        // and 18 px, and the corner radius becomes 72 px.
        int pad = Math.round(12 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad / 2, pad, pad / 2);
        mBackground.setCornerRadius(pad * 2);
        setClickable(true);
        // setTextColor already calls updateBackground, which reads mBackground and mDrawType, so
        // both must be set by this point; the background is attached right after.
        setTextColor(VResUtils.getColor(context, R.color.torviria_button_stroke_color_rom13_0));
        setBackground(mBackground);
    }

    public TextView getButtonTextView() {
        return mTextView;
    }

    public void setText(CharSequence text) {
        mTextView.setText(text);
    }

    public void setTextColor(int color) {
        setTextColor(ColorStateList.valueOf(color));
    }

    public void setTextColor(ColorStateList color) {
        mTextView.setTextColor(color);
        updateBackground();
    }

    public void setDrawType(int drawType) {
        mDrawType = drawType;
        updateBackground();
    }

    /** Weight as the kit counts it: 65 is 650 on the 1-1000 scale. */
    public void setFontWeight(int weight) {
        // For example, 65 becomes 650; the utility clamps the result to 1..1000.
        VTextWeightUtils.setTextWeightCustom(mTextView, weight * 10);
    }

    public void setMinWidth(int minWidth) {
        setMinimumWidth(minWidth);
    }

    /** Outline colour of a stroked (draw type 1) button. */
    public void setStrokeColor(int color) {
        mStrokeColor = color;
        updateBackground();
    }

    /** Re-applies the button's colours and corner radius. */
    public void updateColorAndFillet() {
        // Uses a fixed 24 dp, the same radius the constructor gives; it does not read the user's
        // corner level.
        mBackground.setCornerRadius(Math.round(24 * getResources().getDisplayMetrics().density));
        updateBackground();
    }

    private void updateBackground() {
        // getCurrentTextColor is the colour for the current drawable state, so whatever state the
        // text is in at this call, such as pressed or disabled, colours the outline.
        int color = mStrokeColor != 0 ? mStrokeColor : mTextView.getCurrentTextColor();
        int stroke = Math.round(getResources().getDisplayMetrics().density);
        if (mDrawType == 1) {
            // 0 is transparent, so only the outline shows.
            mBackground.setColor(0);
            mBackground.setStroke(stroke, color);
        } else {
            // Clearing the stroke matters when switching away from type 1; otherwise the outline
            // would stay over the fill.
            mBackground.setStroke(0, 0);
            mBackground.setColor(VResUtils.getColor(getContext(), R.color.torviria_button_fill_color));
        }
    }
}
