/*
 * TextView whose ClickableSpans are tinted with a theme- or system-derived color and fade while
 * pressed. init installs LinkMovementMethod and paints every link with mCurrentColor through
 * setSpanColor. setSystemColor recomputes that color through callbacks, and configuration or
 * visibility changes reapply it. onTouchEvent records the links under an ACTION_DOWN in mLinks,
 * then animateDown and animateUp drive two reused ValueAnimators whose frames lay an alpha-scaled
 * ForegroundColorSpan over that link. dispatchTouchEvent can instead cut off touches that land
 * outside the text lines, sending a single synthetic ACTION_CANCEL.
 */
package com.torviria.widget.privacycompliance;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.TextView;

import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.vivo.privacycompliance.R;

/**
 * 带可点击Span的TextView，按下/抬起时Span颜色以动画渐变
 */
public class ClickableSpanTextView extends TextView {
    private static final String TAG = "ClickableSpanTextView";
    protected boolean mAutoNightMode = true;
    protected int mCurrentColor;
    protected int mDefaultColor;
    protected Context mContext;
    private ValueAnimator mDownAnimator;
    final Interpolator mDownInterpolator = new PathInterpolator(0.25f, 0.45f, 0.3f, 1f);
    /**
     * Read once when the view is created; enableFollowSystemColor changes it later.
     */
    protected boolean mEnableFollowColor = VThemeIconUtils.getFollowSystemColor();
    /**
     * Clickable spans found under the last ACTION_DOWN. Later UP and CANCEL events act on the same
     * spans, and the next DOWN replaces them.
     */
    private ClickableSpan[] mLinks;
    private ValueAnimator mUpAnimator;
    final Interpolator mUpInterpolator = new PathInterpolator(0.25f, 0.45f, 0.3f, 1f);
    /**
     * While true, dispatchTouchEvent passes every event through regardless of where it lands.
     */
    private boolean mCanTouchBlankArea = true;
    protected int mTextColor;
    private ForegroundColorSpan foregroundColorSpan;
    /**
     * Set after one synthetic cancel has been sent, so a run of outside events produces only that
     * one cancel. Cleared when a touch lands in the text again.
     */
    private boolean doCancelEvent;
    private boolean hasSpan;

    /**
     * Keeps the RGB bits through the 0xFFFFFF mask and replaces the alpha byte with the original
     * alpha times the factor. For example, alpha 255 with factor 0.3 gives 76.5, truncated to 76.
     */
    private int getDisableColor(int color, float alpha) {
        return (((int) (Color.alpha(color) * alpha)) << 24) | (16777215 & color);
    }

    public ClickableSpanTextView(Context context) {
        this(context, null);
    }

    public ClickableSpanTextView(Context context, AttributeSet set) {
        this(context, set, 0);
    }

    public ClickableSpanTextView(Context context, AttributeSet set, int style) {
        super(context, set, style);
        this.mContext = context;
        init();
    }

    /**
     * The movement method lets ClickableSpans receive clicks. The transparent highlight hides the
     * default press highlight, so only the animated tint shows. mDefaultColor must be set before
     * setSpanColor paints the links.
     */
    private void init() {
        setMovementMethod(LinkMovementMethod.getInstance());
        setHighlightColor(Color.TRANSPARENT);
        this.mDefaultColor = VThemeIconUtils.getThemeMainColor(getContext());
        this.mCurrentColor = this.mDefaultColor;
        setDefaultTextColor();
        setSpanColor(mCurrentColor);
        VReflectionUtils.setNightMode(this, 0);
        // setForceDarkAllowed exists from API 29. Disabling it keeps the system's forced dark mode
        // from recoloring the view.
        if (Build.VERSION.SDK_INT >= 29) {
            setForceDarkAllowed(false);
        }
    }

    /**
     * Returns true only when the point is strictly inside the view and within the left, right, top
     * and bottom extent of the text line at that height, measured after removing padding. A tap to
     * the right of a short last line therefore returns false.
     */
    private boolean isTouchInArea(MotionEvent motionEvent) {
        int width = getWidth();
        int height = getHeight();
        boolean inView = true;
        if (motionEvent.getX() <= 0.0f || motionEvent.getX() >= width || motionEvent.getY() <= 0.0f || motionEvent.getY() >= height) {
            inView = false;
        }
        if (!inView || getLayout() == null) {
            return false;
        }
        int lineForVertical = getLayout().getLineForVertical((int) (motionEvent.getY() - getPaddingTop()));
        float lineLeft = getLayout().getLineLeft(lineForVertical);
        float lineRight = getLayout().getLineRight(lineForVertical);
        float lineTop = getLayout().getLineTop(lineForVertical);
        float lineBottom = getLayout().getLineBottom(lineForVertical);
        float x = motionEvent.getX() - getPaddingLeft();
        float y = motionEvent.getY() - getPaddingTop();
        if (x < lineLeft || x > lineRight || y > lineBottom || y < lineTop) {
            return false;
        }
        return true;
    }

    /**
     * Fades the link from startAlpha to 0.3 over 200 ms. If the up animation is running, the fade
     * starts from that animation's current alpha. For example, an up animation at 0.7 gives a fade
     * from 0.7 to 0.3, so the color does not jump.
     */
    public void animateDown(final Spannable spannable, final int start, final int end) {
        float startAlpha = 1.0f;
        if (this.mDownAnimator == null) {
            this.mDownAnimator = new ValueAnimator();
            this.mDownAnimator.setDuration(200L);
            this.mDownAnimator.setInterpolator(this.mDownInterpolator);
            this.mDownAnimator.removeAllUpdateListeners();
            this.mDownAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() { 
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    ClickableSpanTextView.this.foregroundColorSpan = new ForegroundColorSpan(getDisableColor(ClickableSpanTextView.this.mCurrentColor, ((Float) valueAnimator.getAnimatedValue("alpha")).floatValue()));
                    spannable.setSpan(ClickableSpanTextView.this.foregroundColorSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
            });
        } else {
            // The listener is replaced on every call because it captures the spannable and range
            // of the current link.
            this.mDownAnimator.removeAllUpdateListeners();
            this.mDownAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() { 
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    ClickableSpanTextView.this.foregroundColorSpan = new ForegroundColorSpan(getDisableColor(ClickableSpanTextView.this.mCurrentColor, ((Float) valueAnimator.getAnimatedValue("alpha")).floatValue()));
                    spannable.setSpan(ClickableSpanTextView.this.foregroundColorSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
            });
        }
        if (this.mUpAnimator != null && this.mUpAnimator.isRunning()) {
            // The alpha is read before cancel, while the animator still holds its in-flight value.
            startAlpha = ((Float) this.mUpAnimator.getAnimatedValue("alpha")).floatValue();
            this.mUpAnimator.cancel();
        }
        this.mDownAnimator.setValues(PropertyValuesHolder.ofFloat("alpha", startAlpha, 0.3f));
        this.mDownAnimator.start();
    }

    /**
     * Mirror of animateDown. It fades back to full alpha over 250 ms, starting at 0.3 (the end
     * value of the down fade) or at the running down animation's current alpha.
     */
    public void animateUp(final Spannable spannable, final int start, final int end) {
        float startAlpha = 0.3f;
        if (this.mUpAnimator == null) {
            this.mUpAnimator = new ValueAnimator();
            this.mUpAnimator.setDuration(250L);
            this.mUpAnimator.setInterpolator(this.mUpInterpolator);
            this.mUpAnimator.removeAllUpdateListeners();
            this.mUpAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() { 
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    ClickableSpanTextView.this.foregroundColorSpan = new ForegroundColorSpan(getDisableColor(ClickableSpanTextView.this.mCurrentColor, ((Float) valueAnimator.getAnimatedValue("alpha")).floatValue()));
                    spannable.setSpan(ClickableSpanTextView.this.foregroundColorSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
            });
        } else {
            this.mUpAnimator.removeAllUpdateListeners();
            this.mUpAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() { 
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    ClickableSpanTextView.this.foregroundColorSpan = new ForegroundColorSpan(getDisableColor(ClickableSpanTextView.this.mCurrentColor, ((Float) valueAnimator.getAnimatedValue("alpha")).floatValue()));
                    spannable.setSpan(ClickableSpanTextView.this.foregroundColorSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
            });
        }
        if (this.mDownAnimator != null && this.mDownAnimator.isRunning()) {
            startAlpha = ((Float) this.mDownAnimator.getAnimatedValue("alpha")).floatValue();
            this.mDownAnimator.cancel();
        }
        this.mUpAnimator.setValues(PropertyValuesHolder.ofFloat("alpha", startAlpha, 1.0f));
        this.mUpAnimator.start();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // When the point is outside the text and blank-area touches are disallowed, the event is
        // not passed on.
        if (isTouchInArea(event) || this.mCanTouchBlankArea) {
            this.doCancelEvent = false;
            return super.dispatchTouchEvent(event);
        }
        if (!this.doCancelEvent) {
            // A copy turned into ACTION_CANCEL ends any gesture or link press that is in progress.
            // It is sent only once per run of outside events, and the copy is recycled afterwards.
            MotionEvent cancelEvent = MotionEvent.obtain(event);
            cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancelEvent);
            cancelEvent.recycle();
            this.doCancelEvent = true;
        }
        // Returning false on an ACTION_DOWN also means the view receives no further events of that
        // gesture.
        return false;
    }

    public void enableFollowSystemColor(boolean enable) {
        this.mEnableFollowColor = enable;
        setSpanColor(getsystemcolor());
    }

    /**
     * Has a side effect: setSystemColor may rewrite mCurrentColor and the text color. The method
     * returns mCurrentColor as it stands afterwards.
     */
    protected int getsystemcolor() {
        setSystemColor();
        return this.mCurrentColor;
    }

    @Override
    protected void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Recomputes and repaints the link color, for example after a day or night switch.
        setSpanColor(getsystemcolor());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super runs first so that LinkMovementMethod still performs the click. The code below
        // only adds the tint.
        boolean handled = super.onTouchEvent(event);
        int action = event.getAction();
        if (!(getText() instanceof Spannable)) {
            return handled;
        }
        Spannable spannable = (Spannable) getText();
        if (action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Converts the view coordinates to layout coordinates by removing the total padding
            // and adding the scroll, then maps them to a line and a character offset.
            int contentX = x - getTotalPaddingLeft();
            int contentY = y - getTotalPaddingTop();
            int scrolledX = contentX + getScrollX();
            int scrolledY = contentY + getScrollY();
            Layout layout = getLayout();
            int line = layout.getLineForVertical(scrolledY);
            float horizontal = scrolledX;
            int offset = layout.getOffsetForHorizontal(line, horizontal);
            // 触摸点位于文本末尾之后的空白区域时不处理
            if (offset >= getText().length()
                    && offset == layout.getOffsetForHorizontal(line, horizontal - getTextSize())) {
                this.mLinks = null;
                return handled;
            }
            this.mLinks = spannable.getSpans(offset, offset, ClickableSpan.class);
            VLogUtils.d(TAG, "OffsetForHorizontal off=" + offset);
        }
        // MOVE and other actions return early without changing any color.
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_CANCEL) {
            return handled;
        }
        ClickableSpan[] links = this.mLinks;
        if (links != null && links.length > 0) {
            // Only the first span at the offset is tinted.
            ClickableSpan span = links[0];
            int spanStart = spannable.getSpanStart(span);
            int spanEnd = spannable.getSpanEnd(span);
            // A span removed from the text since the ACTION_DOWN reports -1 here, so it is
            // skipped.
            if (spanStart < 0 || spanEnd < 0 || spanEnd < spanStart) {
                return handled;
            }
            if (action == MotionEvent.ACTION_DOWN) {
                this.foregroundColorSpan = new ForegroundColorSpan(getDisableColor(this.mCurrentColor, 0.3f));
                animateDown(spannable, spanStart, spanEnd);
                this.hasSpan = true;
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                this.foregroundColorSpan = new ForegroundColorSpan(this.mCurrentColor);
                animateUp(spannable, spanStart, spanEnd);
                this.hasSpan = false;
            }
        }
        // For DOWN, UP and CANCEL the result depends only on mLinks: true when the last DOWN found
        // a link, which keeps the gesture coming to this view. Otherwise it is false even if super
        // handled the event.
        return this.mLinks != null && this.mLinks.length != 0;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Repaints the links whenever visibility changes.
        setSpanColor(getsystemcolor());
    }

    public void setAutoNightMode(boolean autoNightMode) {
        this.mAutoNightMode = autoNightMode;
    }

    public void setCanTouchBlankArea(boolean canTouchBlankArea) {
        this.mCanTouchBlankArea = canTouchBlankArea;
    }

    /**
     * Only stores the color. It takes effect the next time setSystemColor falls back to
     * setViewDefaultColor.
     */
    public void setDefaultColor(int defaultColor) {
        this.mDefaultColor = defaultColor;
    }

    protected void setDefaultTextColor() {
        // Only in the overseas case, the text color resource is chosen by whether the merged ROM
        // version is at least 6.0. Otherwise the text color is left unchanged.
        if (VReflectionUtils.isOverSeas()) {
            if (VRomVersionUtils.getMergedRomVersion(this.mContext) >= 6.0f) {
                this.mTextColor = VResUtils.getColor(this.mContext, R.color.origin_privacy_view_state_color_vos6_0);
            } else {
                this.mTextColor = VResUtils.getColor(this.mContext, R.color.origin_privacy_view_state_color_vos5_0);
            }
            setTextColor(this.mTextColor);
        }
    }

    /**
     * mCurrentColor is updated even when the text is empty. getText() must return null or a
     * SpannableString, because any other type fails the cast. Each ClickableSpan gets a
     * ForegroundColorSpan and a RelativeSizeSpan of 1.0, which leaves the size unchanged, over its
     * range.
     */
    public void setSpanColor(int color) {
        this.mCurrentColor = color;
        this.foregroundColorSpan = new ForegroundColorSpan(this.mCurrentColor);
        SpannableString spannableString = (SpannableString) getText();
        if (TextUtils.isEmpty(spannableString)) {
            return;
        }
        int length = spannableString.length();
        for (ClickableSpan clickableSpan : spannableString.getSpans(0, length, ClickableSpan.class)) {
            spannableString.setSpan(new ForegroundColorSpan(this.mCurrentColor), spannableString.getSpanStart(clickableSpan), spannableString.getSpanEnd(clickableSpan), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new RelativeSizeSpan(1.0f), spannableString.getSpanStart(clickableSpan), spannableString.getSpanEnd(clickableSpan), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
    }

    public void setSystemColor() {
        // setSystemColorOS4 picks which callback applies. Each callback only writes mCurrentColor,
        // and the overseas ones also write mTextColor, so callers must run setSpanColor afterwards
        // to repaint.
        VThemeIconUtils.setSystemColorOS4(getContext(), this.mEnableFollowColor, new VThemeIconUtils.ISystemColorRom14() { 
            @Override
            public void setMyDynamicColor() {
                if (VReflectionUtils.isOverSeas()) {
                    ClickableSpanTextView.this.mCurrentColor = VThemeIconUtils.getMyDynamicColorByType(ClickableSpanTextView.this.mContext, VThemeIconUtils.MY_PRIMARY, VThemeIconUtils.MY_INDEX_40);
                    ClickableSpanTextView.this.mTextColor = VThemeIconUtils.getMyDynamicColorByType(ClickableSpanTextView.this.mContext, VThemeIconUtils.MY_NEUTRAL, VThemeIconUtils.MY_INDEX_10);
                    ClickableSpanTextView.this.setTextColor(ClickableSpanTextView.this.mTextColor);
                }
            }

            @Override
            public void setMyDynamicColorNightMode() {
                if (VReflectionUtils.isOverSeas()) {
                    ClickableSpanTextView.this.mCurrentColor = VThemeIconUtils.getMyDynamicColorByType(ClickableSpanTextView.this.mContext, VThemeIconUtils.MY_PRIMARY, VThemeIconUtils.MY_INDEX_80);
                    ClickableSpanTextView.this.mTextColor = VThemeIconUtils.getMyDynamicColorByType(ClickableSpanTextView.this.mContext, VThemeIconUtils.MY_NEUTRAL, VThemeIconUtils.MY_INDEX_90);
                    ClickableSpanTextView.this.setTextColor(ClickableSpanTextView.this.mTextColor);
                }
            }

            @Override
            public void setSystemColorByDayModeRom14(int[] systemColorList) {
                // The list must hold at least four entries. Index 3 is used when
                // isBlackSystemColor is true, otherwise index 2.
                ClickableSpanTextView.this.mCurrentColor = VThemeIconUtils.isBlackSystemColor(systemColorList) ? systemColorList[3] : systemColorList[2];
            }

            @Override
            public void setSystemColorNightModeRom14(int[] systemColorList) {
                // In night mode, index 0 is used for the black case; otherwise index 2 is passed
                // through overlayColorWhite.
                ClickableSpanTextView.this.mCurrentColor = VThemeIconUtils.isBlackSystemColor(systemColorList) ? systemColorList[0] : VThemeIconUtils.overlayColorWhite(systemColorList[2]);
            }

            @Override
            public void setSystemColorRom13AndLess(float romVersion) {
                ClickableSpanTextView.this.mCurrentColor = VThemeIconUtils.getSystemPrimaryColor();
            }

            @Override
            public void setViewDefaultColor() {
                // The fallback takes mDefaultColor, passed through overlayColorWhite in night
                // mode, and restores the resource-based text color in the overseas case.
                if (VThemeIconUtils.isNightMode(ClickableSpanTextView.this.mContext)) {
                    ClickableSpanTextView.this.mCurrentColor = VThemeIconUtils.overlayColorWhite(ClickableSpanTextView.this.mDefaultColor);
                } else {
                    ClickableSpanTextView.this.mCurrentColor = ClickableSpanTextView.this.mDefaultColor;
                }
                if (VReflectionUtils.isOverSeas()) {
                    ClickableSpanTextView.this.setDefaultTextColor();
                }
            }
        });
    }
}
