package com.vivo.handoff.core.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.torviria.widget.button.VButton;

/**
 * Text styles of the settings screens: 0 regular, 1 medium (bold).
 */
public final class ViewUtils {
    private ViewUtils() {
    }

    public static void setTextStyle(TextView view, int style) {
        view.setTypeface(Typeface.create(view.getTypeface(), style == 1 ? Typeface.BOLD : Typeface.NORMAL));
    }

    /**
     * The vendor framework's per-view night-mode switch (0 keeps a view's own colours at night).
     * This host's framework draws no night variant of its own, so there is nothing to switch.
     */
    public static void setNightMode(View view, int mode) {
    }

    /** Shows or hides view; a missing view is skipped. */
    public static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public static boolean isNightMode(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * The text style (0 regular, 1 medium) of a text view, or of a button's text.
     */
    public static void applyStyle(View view, int style) {
        if (view instanceof TextView) {
            setTextStyle((TextView) view, style);
        } else if (view instanceof VButton) {
            setTextStyle(((VButton) view).getButtonTextView(), style);
        }
    }

    /**
     * The view shrinks a little while pressed; its own click handling is kept.
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void setClickAnimByTouchListener(View view) {
        view.setOnTouchListener((v, event) -> {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                v.animate().scaleX(0.95f).scaleY(0.95f).setDuration(100).start();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                v.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
            }
            return false;
        });
    }
}
