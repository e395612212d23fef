/*
 * Holds thin null-guarded wrappers over View setters, colour helpers and a press animation.
 * setClickAnimByTouchListener installs a touch listener that starts a new ValueAnimator from the
 * current scale on each down, up or cancel. A quick release therefore reverses from wherever the
 * shrink had reached. The listener returns false, so the view's own click and pressed-state
 * handling still receives every event.
 */
package com.torviria.core.utils;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/** View helpers of the widget kit; each tolerates a null view. */
public class VViewUtils {
    /**
     * Scale a pressed view shrinks to, 90% of its size.
     */
    private static final float PRESS_SCALE = 0.9f;

    public static void setBackground(View view, Drawable drawable) {
        if (view != null) {
            view.setBackground(drawable);
        }
    }

    public static void setBackgroundTintList(View view, ColorStateList tint) {
        if (view != null) {
            view.setBackgroundTintList(tint);
        }
    }

    public static void setOnClickListener(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    public static void setTag(View view, int key, Object tag) {
        if (view != null) {
            view.setTag(key, tag);
        }
    }

    public static Object getTag(View view, int key) {
        return view == null ? null : view.getTag(key);
    }

    /** Line height in px: the extra spacing is what lifts the font's own height to it. */
    public static void setTextViewLineHeight(TextView view, int lineHeight) {
        // A height of zero or less is ignored, and the current line spacing stays.
        if (view != null && lineHeight > 0) {
            view.setLineHeight(lineHeight);
        }
    }

    public static Drawable tintDrawableColor(Drawable drawable, ColorStateList tint, PorterDuff.Mode mode) {
        if (drawable == null) {
            return null;
        }
        // mutate comes first so the tint stays on this drawable and does not spread to others that
        // share its constant state, such as other users of the same resource.
        Drawable d = drawable.mutate();
        d.setTintList(tint);
        d.setTintMode(mode);
        return d;
    }

    /** The colour with its alpha replaced by alpha (0..1). */
    public static int colorReplaceAlpha(int color, float alpha) {
        // alpha is expected in 0..1: 0.5 rounds to 128, so 0xff336699 becomes 0x80336699.
        return Color.argb(Math.round(alpha * 255), Color.red(color), Color.green(color), Color.blue(color));
    }

    /** Shrinks the view a little while it is pressed and lets it spring back on release. */
    @SuppressLint("ClickableViewAccessibility")
    public static void setClickAnimByTouchListener(final View view) {
        if (view == null) {
            return;
        }
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // The animation starts from the view's current scale, so a press during a
                        // spring-back shrinks from that point.
                        animateScale(v, PRESS_SCALE);
                        break;
                    case MotionEvent.ACTION_UP:
                    // Cancel also restores the scale, so a gesture taken over by a scrolling
                    // parent does not leave the view shrunk.
                    case MotionEvent.ACTION_CANCEL:
                        animateScale(v, 1f);
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so clicks and the pressed state
                // still work.
                return false;
            }
        });
    }

    private static void animateScale(final View v, float to) {
        // Each call starts a new 200 ms animator. Scale X and Y move together, so the view shrinks
        // evenly about its pivot.
        ValueAnimator a = ValueAnimator.ofFloat(v.getScaleX(), to).setDuration(200);
        a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float s = (float) animation.getAnimatedValue();
                v.setScaleX(s);
                v.setScaleY(s);
            }
        });
        a.start();
    }

    static int dp(View v, float dp) {
        // Truncates instead of rounding, so 1.5 px becomes 1, unlike VPixelUtils, which rounds.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, v.getResources().getDisplayMetrics());
    }
}
