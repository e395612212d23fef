package com.torviria.widget.vclickdrawable;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.torviria.core.utils.VResUtils;

/**
 * A list row's background that shows the pressed colour while the row is pressed, and can play a
 * short highlight (fade the pressed colour in and out).
 */
public class VListItemSelectorDrawable extends Drawable {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ColorStateList mColor;
    private boolean mPressed;
    private float mHighlight;

    public VListItemSelectorDrawable(Context context) {
        mColor = ColorStateList.valueOf(VResUtils.getColor(context, R.color.torviria_vclickdrawable_card_click_background));
    }

    public void setColor(ColorStateList color) {
        if (color != null) {
            mColor = color;
            invalidateSelf();
        }
    }

    /** Fades the pressed colour in and out once; true as the drawable plays it. */
    public boolean highlight() {
        ValueAnimator a = ValueAnimator.ofFloat(0f, 1f, 0f).setDuration(700);
        a.addUpdateListener(animation -> {
            mHighlight = (float) animation.getAnimatedValue();
            invalidateSelf();
        });
        a.start();
        return true;
    }

    /** Redraws; a component of the selector asks for it (force: even while nothing is shown). */
    public void invalidateSelf(boolean force) {
        if (force || mPressed || mHighlight > 0f) {
            invalidateSelf();
        }
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean pressed = false;
        for (int s : state) {
            pressed |= s == android.R.attr.state_pressed;
        }
        if (pressed != mPressed) {
            mPressed = pressed;
            invalidateSelf();
            return true;
        }
        return false;
    }

    @Override
    public void draw(Canvas canvas) {
        float alpha = mPressed ? 1f : mHighlight;
        if (alpha <= 0f) {
            return;
        }
        int color = mColor.getColorForState(getState(), mColor.getDefaultColor());
        mPaint.setColor(color);
        mPaint.setAlpha(Math.round(android.graphics.Color.alpha(color) * alpha));
        canvas.drawRect(getBounds(), mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
