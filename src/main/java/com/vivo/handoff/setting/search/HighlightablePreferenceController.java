/*
 * Flashes a translucent highlight color over a view's background, then restores the theme's
 * selectable background. addHighlightBackground sets or fades in the color and always schedules
 * removeHighlightBackground through requestRemoveHighlightDelayed. That removal fades the color
 * back to transparent and, when the fade ends, puts back the drawable resolved in the constructor.
 * With animation, the 350 ms fade-in and the 350 ms removal delay end together, so the highlight
 * peaks and then fades out over 400 ms.
 */
package com.vivo.handoff.setting.search;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

import com.vivo.easy.logger.L;
import com.vivo.handoff.setting.R;

/**
 * 高亮动画控制器，用于处理Preference的高亮显示和淡出动画效果
 */
public class HighlightablePreferenceController {
    private static final String TAG = "HighlightablePreference";
    private int mHighlightColor;
    private int mNoHighlightColor;
    private int mNormalBackgroundRes;
    private static final long HIGHLIGHT_FADE_IN_DURATION = 350L;
    private static final long HIGHLIGHT_FADE_OUT_DURATION = 400L;
    /**
     * Equal to the fade-in duration, so removal starts just as the fade-in reaches full color.
     */
    private static final long DELAY_HIGHLIGHT_DURATION_MILLIS = 350L;

  /**
   * 延迟高亮的时间
   */
    public static final long PHONE_DELAY_HIGHLIGHT_MILLIS = 600L;
    public static final long PAD_DELAY_HIGHLIGHT_MILLIS = 200L;

    /**
     * 添加高亮动画的插值器
     */
    private Interpolator mAddAnimateInterpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);

    /**
     * 移除高亮动画的插值器
     */
    private Interpolator mRemoveAnimateInterpolator = new PathInterpolator(0.33f, 0.0f, 0.67f, 1f);

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public HighlightablePreferenceController(Context context) {
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground,
                outValue, true);
        // Kept as a resource id so that removal can restore the theme's selectable drawable, not
        // just a flat color.
        this.mNormalBackgroundRes = outValue.resourceId;
        this.mHighlightColor = context.getColor(R.color.vivo_preference_highligh_color);
        // 设置高亮颜色 透明度0.2
        this.mHighlightColor = getColorWithAlpha(0.2f, this.mHighlightColor);
        // 设置非高亮颜色 透明度0.0
        this.mNoHighlightColor = getColorWithAlpha(0.0f, this.mHighlightColor);
    }

    /**
     * 通过透明度 0..1 获取带透明度的颜色值
     *
     * @param alpha 透明度
     * @param inpColor 原始颜色
     * @return 带透明度的颜色
     */
    public static int getColorWithAlpha(float alpha, int inpColor){
        // Alpha is scaled to 0..255, clamped, and placed in bits 24-31 over the input's RGB; the
        // input's own alpha is discarded. Example: 0.2 gives 51 = 0x33, so 0xFF112233 becomes
        // 0x33112233, and 1.5 clamps to 255.
        int pos = 24;
        int oldInt = inpColor;
        int valueAlpha = Math.min(255,
                            Math.max(0, (int)(alpha * 255.0f)));

        // Addition acts like a bitwise OR here because the two parts share no bits.
        return (valueAlpha << pos) + (0xFFFFFF & oldInt);
    }

    /**
     * 添加高亮背景
     *
     * @param view 需要高亮的视图
     * @param isNeedAnim 是否需要动画
     */
    public void addHighlightBackground(View view, boolean isNeedAnim) {
        if (view == null) {
            return;
        }
        // Without animation the color is set at once, but removal is still scheduled, so the
        // highlight never stays.
        if (!isNeedAnim) {
            view.setBackgroundColor(this.mHighlightColor);
            L.d(TAG, "AddHighlight: Not animation requested - setting highlight background");
            requestRemoveHighlightDelayed(view);
            return;
        }

        ValueAnimator valueAnimator = ValueAnimator.ofArgb(this.mNoHighlightColor,
                this.mHighlightColor);
        valueAnimator.setDuration(HIGHLIGHT_FADE_IN_DURATION);
        valueAnimator.setInterpolator(mAddAnimateInterpolator);
        // Each frame writes the interpolated ARGB value directly as the background color.
        valueAnimator.addUpdateListener(animator -> {
            int interpolation = (int) animator.getAnimatedValue();
            L.i(TAG, "addHighlightBackground: interpolation = " + interpolation);
            view.setBackgroundColor(interpolation);
        });
        valueAnimator.setRepeatCount(0);
        valueAnimator.start();
        L.d(TAG, "AddHighlight: starting fade in animation");
        requestRemoveHighlightDelayed(view);
    }

    /**
     * 移除高亮背景
     *
     * @param view 需要移除高亮的视图
     * @param isNeedAnim 是否需要动画
     */
    public void removeHighlightBackground(View view, boolean isNeedAnim) {
        if (view == null) {
            return;
        }
        if (!isNeedAnim) {
            // Skips the fade and restores the selectable background immediately.
            view.setBackgroundResource(this.mNormalBackgroundRes);
            L.d(TAG, "RemoveHighlight: No animation requested - setting normal background");
            return;
        }

        ValueAnimator valueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(),
                this.mHighlightColor, this.mNoHighlightColor);
        valueAnimator.setDuration(HIGHLIGHT_FADE_OUT_DURATION);
        valueAnimator.setInterpolator(mRemoveAnimateInterpolator);
        valueAnimator.addUpdateListener(animator ->
                view.setBackgroundColor((Integer) animator.getAnimatedValue()));
        // After fading to transparent, the view would keep a plain color background; restoring the
        // resource brings back the pressed-state drawable.
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
            public void onAnimationEnd(Animator animator) {
                view.setBackgroundResource(mNormalBackgroundRes);
            }
        });
        valueAnimator.start();
        L.d(TAG, "Starting fade out animation");
    }

    /**
     * 请求延迟移除高亮
     *
     * @param view 需要移除高亮的视图
     */
    public void requestRemoveHighlightDelayed(View view) {
        // The view must be non-null here. Removal always animates and runs 350 ms after being
        // posted.
        view.postDelayed(() -> removeHighlightBackground(view, true), DELAY_HIGHLIGHT_DURATION_MILLIS);
    }
}
