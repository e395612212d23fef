/*
 * TextView that colours its ClickableSpan ranges with a theme or system colour and fades a touched
 * link's colour while it is pressed. A touch down on a link starts animateDown, taking alpha to
 * 0.3 over 200 ms. Up or cancel starts animateUp, taking it back to 1 over 250 ms. Each animator
 * starts from the other's current alpha when interrupting it. mCurrentColor is shared:
 * setSpanColor and getSystemColor write it, and every animation frame reads it. mLinks is captured
 * on ACTION_DOWN and reused for the following up or cancel. dispatchTouchEvent sends a single
 * synthetic cancel when the finger leaves the view, which ends the press animation.
 */
package com.torviria.widget.listitem;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.torviria.core.utils.VThemeIconUtils;

public class ClickableSpanTextView extends TextView {

    private static final String TAG = "vlistitem_6.0.1.1";

    /**
     * Spans found under the last ACTION_DOWN that reached the offset lookup; kept for the
     * following up or cancel events.
     */
    private ClickableSpan[] mLinks;
    private ForegroundColorSpan foregroundColorSpan;
    private ValueAnimator mDownAnimator;
    private ValueAnimator mUpAnimator;
    /**
     * Base link colour; animators scale only its alpha channel, and setSpanColor or getSystemColor
     * replace it.
     */
    private int mCurrentColor;
    private int mDefaultColor;
    /**
     * Set once a synthetic cancel has been sent for a touch outside the bounds, so only one is
     * sent; cleared when a touch lands inside again.
     */
    private boolean doCancelEvent;

    final Interpolator mDownInterpolator = new PathInterpolator(0.25f, 0.45f, 0.3f, 1);
    final Interpolator mUpInterpolator = new PathInterpolator(0.25f, 0.45f, 0.3f, 1);
    /**
     * Combined with the global follow flag in getSystemColor; both must be true for system colours
     * to apply.
     */
    private boolean mEnableFollowColor = true;

    public ClickableSpanTextView(Context context) {
        this(context, null);
    }

    public ClickableSpanTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClickableSpanTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private int getDisableColor(int color, @FloatRange(from = 0.0f, to = 1.0f) float factor) {
        int alpha = Color.alpha(color);
        // The compound assignment truncates to int: alpha 255 with factor 0.3 gives 76 (0x4C), so
        // 0xFF3366CC becomes 0x4C3366CC with the RGB bits unchanged.
        alpha *= factor;
        int rgb = color & 0xFFFFFF;
        return (alpha << 24) | rgb;
    }

    /**
     * Returns mCurrentColor as it stands once setSystemColorOS4 returns, so whichever callback
     * runs during that call decides the result; with no callback the previous colour is kept.
     */
    private int getSystemColor() {
        VThemeIconUtils.ISystemColorRom14 iSystemColorRom14 = new VThemeIconUtils.ISystemColorRom14() {
            @Override
            public void setSystemColorByDayModeRom14(int[] paramColorSystem) {
                mCurrentColor = paramColorSystem[2];
            }

            @Override
            public void setSystemColorNightModeRom14(int[] paramColorSystem) {
                int index;
                // In night mode a black system palette uses entry 3, any other uses entry 2, the
                // same entry day mode uses.
                if (VThemeIconUtils.isBlackSystemColor(paramColorSystem)) {
                    index = 3;
                } else {
                    index = 2;
                }
                mCurrentColor = paramColorSystem[index];
            }

            @Override
            public void setSystemColorRom13AndLess(float romVersion) {
                mCurrentColor = VThemeIconUtils.getSystemPrimaryColor();
            }

            @Override
            public void setViewDefaultColor() {
                mCurrentColor = mDefaultColor;
            }
        };
        VThemeIconUtils.setSystemColorOS4(getContext(), (VThemeIconUtils.getFollowSystemColor() && mEnableFollowColor), iSystemColorRom14);
        return mCurrentColor;
    }

    private void init() {
        setFocusable(false);
        // A transparent highlight keeps LinkMovementMethod's selection background invisible, so
        // the alpha animation is the only pressed feedback.
        setHighlightColor(Color.TRANSPARENT);
        mDefaultColor = VThemeIconUtils.getThemeMainColor(getContext());
        mCurrentColor = mDefaultColor;
        // Applies the theme colour to existing clickable spans right away when the text is already
        // a SpannedString or SpannableString.
        setSpanColor(mDefaultColor);
    }

    private boolean isTouchInArea(MotionEvent ev) {
        int width = getWidth();
        int height = getHeight();
        // The bounds are strict: a touch exactly on x = 0 or y = 0 counts as outside.
        if (ev.getX() > 0 && ev.getX() < width && ev.getY() > 0 && ev.getY() < height) {
            return true;
        } else {
            return false;
        }
    }

    public void animateDown(final Spannable spannable, final int start, final int end) {
        if (mDownAnimator == null) {
            mDownAnimator = new ValueAnimator();
            mDownAnimator.setDuration(200);
            mDownAnimator.setInterpolator(mDownInterpolator);
            // The listener is replaced on every call because it captures this call's spannable,
            // start and end.
            mDownAnimator.removeAllUpdateListeners();
            mDownAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    foregroundColorSpan = new ForegroundColorSpan(getDisableColor(mCurrentColor, (Float) animation.getAnimatedValue("alpha")));
                    // Each frame attaches a new ForegroundColorSpan over the link range, built
                    // from mCurrentColor with the animated alpha.
                    spannable.setSpan(foregroundColorSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            });
        } else {
            mDownAnimator.removeAllUpdateListeners();
            mDownAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    foregroundColorSpan = new ForegroundColorSpan(getDisableColor(mCurrentColor, (Float) animation.getAnimatedValue("alpha")));
                    spannable.setSpan(foregroundColorSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            });
        }

        float alpha = 1;

        // Reads the up animation's value before cancelling it, so a press during release continues
        // from the visible alpha; for example 0.6 to 0.3 instead of jumping to 1.
        if (mUpAnimator != null && mUpAnimator.isRunning()) {
            alpha = (float) mUpAnimator.getAnimatedValue("alpha");
            mUpAnimator.cancel();
        }

        PropertyValuesHolder alphaAm = PropertyValuesHolder.ofFloat("alpha", alpha, 0.3f);
        mDownAnimator.setValues(alphaAm);
        mDownAnimator.start();
    }

    public void animateUp(final Spannable spannable, final int start, final int end) {
        if (mUpAnimator == null) {
            mUpAnimator = new ValueAnimator();
            mUpAnimator.setDuration(250);
            mUpAnimator.setInterpolator(mUpInterpolator);

            mUpAnimator.removeAllUpdateListeners();
            mUpAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    foregroundColorSpan = new ForegroundColorSpan(getDisableColor(mCurrentColor, (Float) animation.getAnimatedValue("alpha")));
                    spannable.setSpan(foregroundColorSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            });
        } else {
            mUpAnimator.removeAllUpdateListeners();
            mUpAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    foregroundColorSpan = new ForegroundColorSpan(getDisableColor(mCurrentColor, (Float) animation.getAnimatedValue("alpha")));
                    spannable.setSpan(foregroundColorSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            });
        }

        float alpha = 0.3f;

        // Mirrors animateDown: a release during the fade-out restarts from the current alpha, for
        // example 0.5 to 1 instead of 0.3 to 1.
        if (mDownAnimator != null && mDownAnimator.isRunning()) {
            alpha = (float) mDownAnimator.getAnimatedValue("alpha");
            mDownAnimator.cancel();
        }

        PropertyValuesHolder alphaAm = PropertyValuesHolder.ofFloat("alpha", alpha, 1);
        mUpAnimator.setValues(alphaAm);
        mUpAnimator.start();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isTouchInArea(ev)) {
            doCancelEvent = false;
            return super.dispatchTouchEvent(ev);
        } else {
            if (!doCancelEvent) {
                // The cancel is a copy of the current event, passed to the superclass so
                // onTouchEvent runs animateUp; the copy is recycled right after.
                MotionEvent cancelEvent = MotionEvent.obtain(ev);
                cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancelEvent);
                cancelEvent.recycle();
                doCancelEvent = true;
            }
            // Out-of-bounds events after the first cancel are consumed neither here nor by the
            // superclass.
            return false;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass still handles the event, so LinkMovementMethod performs the click; its
        // return value is discarded.
        super.onTouchEvent(event);
        int action = event.getAction();
        if (!(getText() instanceof Spannable)) {
            return false;
        }

        Spannable buffer = (Spannable) getText();

        if (action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts view coordinates to layout coordinates by removing padding and adding
            // scroll, as the Layout offset lookups expect.
            x -= getTotalPaddingLeft();
            y -= getTotalPaddingTop();

            x += getScrollX();
            y += getScrollY();

            Layout layout = getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            // An x past the end of a line maps to the end offset; if moving one text-size width
            // left yields the same offset, the touch is beyond the last character. Example: length
            // 10, far right tap gives off 10 and backOff 10, so no link.
            if (off >= getText().length()) {
                int backOff = layout.getOffsetForHorizontal(line, x - getTextSize());
                if (off == backOff) {
                    return false;
                }
            }
            // A zero-length range returns the spans that cover that character offset.
            mLinks = buffer.getSpans(off, off, ClickableSpan.class);
        }

        // Move and other actions stop here, so only down, up and cancel change the link colour.
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_CANCEL) {
            return false;
        }

        if (mLinks != null && mLinks.length > 0) {
            ClickableSpan link = mLinks[0];
            int spanStart = buffer.getSpanStart(link);
            int spanEnd = buffer.getSpanEnd(link);
            // A span removed from the text since the down event reports -1 positions, so nothing
            // is animated.
            if (spanStart < 0 || spanEnd < 0 || spanEnd < spanStart) {
                return false;
            }
            if (action == MotionEvent.ACTION_DOWN) {
                //展示处于点击状态下的color 颜色
                foregroundColorSpan = new ForegroundColorSpan(getDisableColor(mCurrentColor, 0.3f));
                animateDown(buffer, spanStart, spanEnd);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                //恢复原始颜色
                foregroundColorSpan = new ForegroundColorSpan(mCurrentColor);
                animateUp(buffer, spanStart, spanEnd);
            }
        }

        // True whenever links were captured on the last down, including the later up or cancel, so
        // the view keeps receiving that gesture.
        if (mLinks == null || mLinks.length == 0) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Recomputes the colour on every visibility change, so theme or system colour changes
        // apply when the view is shown again.
        int currentColor = getSystemColor();
        setSpanColor(currentColor);
    }

    /**
     * Only stored; it takes effect when getSystemColor falls back to it on the next visibility
     * change.
     */
    public void setDefaultColor(int color) {
        mDefaultColor = color;
    }

    /**
     * Takes effect on the next visibility change, when getSystemColor runs again.
     */
    public void setFollowSystemColor(boolean enable) {
        mEnableFollowColor = enable;
    }

    public void setSpanColor(@ColorInt int currentColor) {

        // Other Spanned types, for example SpannableStringBuilder, are skipped and keep their
        // current colours.
        if (!(getText() instanceof SpannedString) && !(getText() instanceof SpannableString)) {
            return;
        }
        // Setting a movement method can make a TextView focusable, so focus is switched off again
        // afterwards.
        setMovementMethod(LinkMovementMethod.getInstance());
        if (isFocusable()) {
            setFocusable(false);
        }

        mCurrentColor = currentColor;
        foregroundColorSpan = new ForegroundColorSpan(mCurrentColor);
        // A SpannedString is immutable, so it only gets the movement method and the new
        // mCurrentColor; only a SpannableString receives colour spans.
        if (getText() instanceof SpannableString) {
            SpannableString spannableString = (SpannableString) getText();
            ClickableSpan[] spans = spannableString.getSpans(0, spannableString.length(), ClickableSpan.class);
            for (ClickableSpan clickableSpan : spans) {
                spannableString.setSpan(new ForegroundColorSpan(mCurrentColor), spannableString.getSpanStart(clickableSpan), spannableString.getSpanEnd(clickableSpan), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }
    }
}
