/*
 * A TextView whose ClickableSpan links fade while pressed. Clicks themselves go through
 * LinkMovementMethod, while onTouchEvent finds the span under ACTION_DOWN, animates that span's
 * range to a dimmed copy of mCurrentColor, and animates it back on up or cancel. mCurrentColor is
 * the one base color every step scales; it starts as the theme main color and getSystemColor
 * recomputes it from the system color settings whenever visibility changes. dispatchTouchEvent
 * turns a finger leaving the view into a single synthetic cancel, so the link goes back to full
 * color.
 */
package com.torviria.widget.vclickdrawable;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.TextView;

import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VThemeIconUtils;

public abstract class ClickableSpanTextView extends TextView {
    private static final String TAG = "vclickdrawable_6.0.0.4";
    /**
     * Both animators use the same easing curve; only their durations differ (200 ms down, 250 ms
     * up).
     */
    final Interpolator mDownInterpolator = new PathInterpolator(0.25f, 0.45f, 0.3f, 1.0f);
    final Interpolator mUpInterpolator = new PathInterpolator(0.25f, 0.45f, 0.3f, 1.0f);
    private boolean mEnableFollowColor;
    private ForegroundColorSpan foregroundColorSpan;
    private boolean hasSpan;
    /**
     * Base color for every link repaint; animation frames only scale its alpha and never store the
     * result back here.
     */
    private int mCurrentColor;
    /**
     * Fallback color that getSystemColor restores when system color following does not apply.
     */
    private int mDefaultColor;
    private ValueAnimator mDownAnimator;
    protected Context mContext;
    /**
     * Spans under the most recent ACTION_DOWN, kept so the later UP or CANCEL animates the same
     * link; null when the press missed every link.
     */
    private ClickableSpan[] mLinks;
    /**
     * True once a synthetic cancel has been sent for the current trip outside the bounds, so only
     * one is sent until the finger comes back inside.
     */
    private boolean doCancelEvent;
    private ValueAnimator mUpAnimator;

    public ClickableSpanTextView(Context context) {
        this(context, null);
    }

    public ClickableSpanTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClickableSpanTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mEnableFollowColor = true;
        mContext = context;
        init();
    }

    /**
     * 获取disable颜色，改变alpha值
     */
    private int getDisableColor(int currentColor, float alpha) {
        // Scales only the alpha channel and rebuilds the ARGB int by shifting each channel into
        // place; for example, an opaque color (alpha 255) with factor 0.3 gives (int) 76.5 = 76 in
        // the top byte, and RGB stay unchanged. The callers pass factors between 0.3 and 1.
        int alpha1 = Color.alpha(currentColor);
        int red = Color.red(currentColor);
        int green = Color.green(currentColor);
        int blue = Color.blue(currentColor);
        alpha1 = (int) (alpha1 * alpha);
        red = red << 16;
        green = green << 8;
        alpha1 = alpha1 << 24;
        return alpha1 | red | green | blue;
    }

    private void init() {
        // LinkMovementMethod is what delivers clicks to the ClickableSpans; the transparent
        // highlight leaves the alpha animation as the only press feedback.
        setMovementMethod(LinkMovementMethod.getInstance());
        setHighlightColor(Color.TRANSPARENT);
        mDefaultColor = VThemeIconUtils.getThemeMainColor(getContext());
        mCurrentColor = mDefaultColor;
        // setSpanColor casts the current text to SpannableString, so it requires the text to be
        // one at this point, or the cast throws.
        setSpanColor(mCurrentColor);
    }

    private boolean isTouchInArea(MotionEvent event) {
        int right = getWidth();
        int bottom = getHeight();
        // Comparisons are strict, so a touch exactly on the left or top edge (x or y equal to 0)
        // counts as outside.
        return event.getX() > 0 && event.getX() < right && event.getY() > 0 && event.getY() < bottom;
    }

    public void animateDown(final Spannable spannable, int spanStart, int spanEnd) {
        // The animator is created once and reused, but its listener is replaced on every call so
        // frames paint the spannable and range of the newest press.
        if (mDownAnimator == null) {
            mDownAnimator = new ValueAnimator();
            mDownAnimator.setDuration(200);
            mDownAnimator.setInterpolator(mDownInterpolator);
            mDownAnimator.removeAllUpdateListeners();
            final int start = spanStart;
            final int end = spanEnd;
            mDownAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame adds a new ForegroundColorSpan over the range, so the latest
                    // frame's span decides the drawn color.
                    foregroundColorSpan = new ForegroundColorSpan(getDisableColor(mCurrentColor, (float) animation.getAnimatedValue("alpha")));
                    spannable.setSpan(foregroundColorSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
            });
        } else {
            mDownAnimator.removeAllUpdateListeners();
            final int start = spanStart;
            final int end = spanEnd;
            mDownAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    foregroundColorSpan = new ForegroundColorSpan(getDisableColor(mCurrentColor, (float) animation.getAnimatedValue("alpha")));
                    spannable.setSpan(foregroundColorSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
            });
        }
        // If the release animation is still running, the fade starts from its current alpha so the
        // color does not jump; for example, an up animation at 0.6 makes this run 0.6 to 0.3
        // instead of 1.0 to 0.3.
        float startValue = 1.0F;
        if (mUpAnimator != null && mUpAnimator.isRunning()) {
            startValue = (float) mUpAnimator.getAnimatedValue("alpha");
            mUpAnimator.cancel();
        }
        PropertyValuesHolder holder = PropertyValuesHolder.ofFloat("alpha", startValue, 0.3f);
        mDownAnimator.setValues(holder);
        mDownAnimator.start();
    }

    public void animateUp(final Spannable spannable, int spanStart, int spanEnd) {
        if (mUpAnimator == null) {
            mUpAnimator = new ValueAnimator();
            mUpAnimator.setDuration(250);
            mUpAnimator.setInterpolator(mUpInterpolator);
            mUpAnimator.removeAllUpdateListeners();
            final int start = spanStart;
            final int end = spanEnd;
            mUpAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    foregroundColorSpan = new ForegroundColorSpan(getDisableColor(mCurrentColor, (float) animation.getAnimatedValue("alpha")));
                    spannable.setSpan(foregroundColorSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
            });
        } else {
            mUpAnimator.removeAllUpdateListeners();
            final int start = spanStart;
            final int end = spanEnd;
            mUpAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    foregroundColorSpan = new ForegroundColorSpan(getDisableColor(mCurrentColor, (float) animation.getAnimatedValue("alpha")));
                    spannable.setSpan(foregroundColorSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
            });
        }
        // Mirror of animateDown: a fade that is interrupted mid-way resumes from its current
        // alpha, and otherwise the animation starts from the fully dimmed 0.3.
        float startValue = 0.3F;
        if (mDownAnimator != null && mDownAnimator.isRunning()) {
            startValue = (float) mDownAnimator.getAnimatedValue("alpha");
            mDownAnimator.cancel();
        }
        PropertyValuesHolder holder = PropertyValuesHolder.ofFloat("alpha", startValue, 1.0F);
        mUpAnimator.setValues(holder);
        mUpAnimator.start();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Inside the bounds the event is dispatched normally and the cancel latch is reset for the
        // next exit.
        if (isTouchInArea(event)) {
            doCancelEvent = false;
            return super.dispatchTouchEvent(event);
        } else {
            if (doCancelEvent == false) {
                // A copy is sent as ACTION_CANCEL so onTouchEvent runs the release animation and
                // the movement method drops the press; the copy is recycled here, and the caller's
                // event is not changed.
                event = MotionEvent.obtain(event);
                event.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(event);
                event.recycle();
                doCancelEvent = true;
            }
        }
        // Events outside the bounds after that first cancel are swallowed and reported as
        // unhandled.
        return false;
    }

    /**
     * @param enable 是否开启跟随系统色的开关
     */
    @Deprecated
    public void enableFollowSystemColor(boolean enable) {
        setFollowSystemColor(enable);
    }

    protected int getSystemColor() {
        // Color following needs both the global setting and this view's flag; one callback sets
        // mCurrentColor depending on the system color mode, and the method returns whatever
        // mCurrentColor holds once setSystemColorOS4 returns.
        VThemeIconUtils.setSystemColorOS4(getContext(), VThemeIconUtils.getFollowSystemColor() && mEnableFollowColor, new VThemeIconUtils.ISystemColorRom14() {
            @Override
            public void setSystemColorRom13AndLess(float romVersion) {
                mCurrentColor = VThemeIconUtils.getSystemPrimaryColor();
            }

            @Override
            public void setViewDefaultColor() {
                mCurrentColor = mDefaultColor;
            }

            @Override
            public void setSystemColorByDayModeRom14(int[] systemColorRom14) {
                // Day mode takes element 2 of the system color array; night mode takes element 3
                // instead when isBlackSystemColor reports true.
                mCurrentColor = systemColorRom14[2];
            }

            @Override
            public void setMyDynamicColor() {
                mCurrentColor = VThemeIconUtils.getMyDynamicColorByType(mContext, VThemeIconUtils.MY_PRIMARY, VThemeIconUtils.MY_INDEX_40);
            }

            @Override
            public void setSystemColorNightModeRom14(int[] systemColorRom14) {
                // 系统黑色时使用黑色主题色
                if (VThemeIconUtils.isBlackSystemColor(systemColorRom14)) {
                    mCurrentColor = systemColorRom14[3];
                } else {
                    mCurrentColor = systemColorRom14[2];
                }
            }
        });
        return mCurrentColor;
    }

    protected abstract int getsystemcolor();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass runs first so the movement method still gets every event and can fire the
        // click; the rest only handles the visual feedback.
        boolean result = super.onTouchEvent(event);
        int action = event.getAction();
        if (!(getText() instanceof Spannable)) {
            return result;
        }
        Spannable s = (Spannable) getText();

        if (action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts view coordinates to layout coordinates: padding is subtracted and scroll is
            // added before the line and character offset are looked up.
            x -= getTotalPaddingLeft();
            y -= getTotalPaddingTop();

            x += getScrollX();
            y += getScrollY();

            Layout layout = getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // A touch beyond the text end is treated as a miss when moving one text size to the
            // left still maps to the same end offset, i.e. the finger is right of the last
            // character; this clears mLinks so UP does nothing.
            if (off >= getText().length() && off == layout.getOffsetForHorizontal(line, x - getTextSize())) {
                mLinks = null;
                return result;
            }
            mLinks = s.getSpans(off, off, ClickableSpan.class);
            VLogUtils.d(TAG, "OffsetForHorizontal off=" + off);
        }

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_CANCEL) {
            if (mLinks != null) {
                if (mLinks.length > 0) {
                    // Only the first span is animated when several overlap the touched offset, and
                    // an invalid range (negative or reversed) skips the animation.
                    int spanStart = s.getSpanStart(mLinks[0]);
                    int spanEnd = s.getSpanEnd(mLinks[0]);
                    if (!(spanStart >= 0 && spanEnd >= 0 && spanEnd >= spanStart)) {
                        return result;
                    }
                    if (action == MotionEvent.ACTION_DOWN) {
                        foregroundColorSpan = new ForegroundColorSpan(getDisableColor(mCurrentColor, 0.3f));
                        animateDown(s, spanStart, spanEnd);
                        hasSpan = true;
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        foregroundColorSpan = new ForegroundColorSpan(mCurrentColor);
                        animateUp(s, spanStart, spanEnd);
                        hasSpan = false;
                    }
                }
            }
        } else {
            // Moves and other actions change no colors and keep the superclass result.
            return result;
        }

        // Returning true only when the DOWN hit a link keeps the rest of the gesture arriving
        // here; a press that missed every link reports false.
        if (mLinks != null && mLinks.length > 0) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Recomputing on every visibility change is what picks up changed system colors, and it
        // repaints every link with the new base color.
        setSpanColor(getSystemColor());
    }

    public void setDefaultColor(int defaultColor) {
        // Stored only; it is used the next time getSystemColor falls back to the default color.
        mDefaultColor = defaultColor;
    }

    public void setFollowSystemColor(boolean followSystemColor) {
        // Read only by getSystemColor, so it takes effect at the next visibility change.
        mEnableFollowColor = followSystemColor;
    }

    public void setSpanColor(int color) {
        mCurrentColor = color;
        foregroundColorSpan = new ForegroundColorSpan(mCurrentColor);
        SpannableString spannableString = (SpannableString) getText();
        int end = spannableString.length();
        ClickableSpan[] clickableSpans = spannableString.getSpans(0, end, ClickableSpan.class);
        for (ClickableSpan span : clickableSpans) {
            // Adds a ForegroundColorSpan over each clickable span's range with inclusive bounds,
            // so characters inserted at either edge take the color too.
            spannableString.setSpan(new ForegroundColorSpan(mCurrentColor), spannableString.getSpanStart(span), spannableString.getSpanEnd(span), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
    }
}
