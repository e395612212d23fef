/*
 * Scrolls this nested scroll layout vertically with value animators instead of touch.
 * animateScrollTo builds an animator between two given offsets and hands it back unstarted.
 * scrollToTop builds and starts one from the current offset down to 0. Both animators use this
 * class as their update listener, so onAnimationUpdate turns every animated value into a scrollTo
 * call, and both are cancelled and dropped in onDetachedFromWindow.
 */
package com.vivo.handoff.setting.set.tools;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.PathInterpolator;

import androidx.annotation.Nullable;
import com.vivo.springkit.nestedScroll.NestedScrollLayout;

public class BackTopNestedScrollLayout extends NestedScrollLayout implements ValueAnimator.AnimatorUpdateListener {

    // 滚动动画
    private ValueAnimator scrollAnimator;
    /**
     * 滑动到顶部的动画
     */
    private ValueAnimator mScrollTopAnimator;

    /**
     * Cubic Bezier easing with control points (0.2, 0.9) and (0.1, 1.0): the value covers most of
     * the distance early, then eases slowly into the target.
     */
    private final PathInterpolator interpolator = new PathInterpolator(0.2f, 0.9f, 0.1f, 1.0f);

    public BackTopNestedScrollLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BackTopNestedScrollLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 平滑滚动动画
     * @param fromY 起始y位置
     * @param toY 目标y位置
     * @return 已配置但尚未启动的动画
     */
    public ValueAnimator animateScrollTo(int fromY, int toY) {
        // 停止之前的滚动动画
        if (scrollAnimator != null) {
            if (scrollAnimator.isRunning()) {
                scrollAnimator.cancel();
            }
            // 移除所有监听
            scrollAnimator.removeAllUpdateListeners();
            // Clearing listeners after the cancel detaches the old animator from this layout, so a
            // caller still holding and restarting it no longer moves this view.
            scrollAnimator.removeAllListeners();
        }
        // 创建属性动画，控制Y轴位置
        scrollAnimator = ObjectAnimator.ofInt(fromY, toY);
        scrollAnimator.setInterpolator(interpolator);
        scrollAnimator.setDuration(1000);
        scrollAnimator.addUpdateListener(this);
        return scrollAnimator;
    }

    /**
     * 自己滚动到顶部
     */
    public void scrollToTop() {
        // 之前的动画仍在运行时直接返回
        if (mScrollTopAnimator != null && mScrollTopAnimator.isRunning()) {
            return;
        }
        // At offset 0 or less nothing happens. Example: at scrollY 480 the animator runs 480 to 0
        // over 1000 ms, and a call made during that second returns early above.
        if (getScrollY() > 0) {
            // 创建属性动画，控制Y轴位置
            mScrollTopAnimator = ObjectAnimator.ofInt(getScrollY(), 0);
            mScrollTopAnimator.setInterpolator(interpolator);
            mScrollTopAnimator.setDuration(1000);
            mScrollTopAnimator.addUpdateListener(this);
            mScrollTopAnimator.start();
            mScrollTopAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int value = (int) animation.getAnimatedValue();
        // The horizontal offset is kept, and the animated Integer from either animator becomes the
        // vertical offset directly, with no smoothing of its own.
        scrollTo(getScrollX(), value);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling on detach stops frame callbacks from scrolling a view that has left the
        // window; nulling the field makes the next call build a fresh animator.
        if (mScrollTopAnimator != null) {
            // 取消动画
            mScrollTopAnimator.cancel();

            // 移除所有监听器
            mScrollTopAnimator.removeAllUpdateListeners();
            // 置空引用
            mScrollTopAnimator = null;
        }
        if (scrollAnimator != null) {
            // 取消动画
            scrollAnimator.cancel();

            // 移除所有监听器
            scrollAnimator.removeAllUpdateListeners();
            scrollAnimator.removeAllListeners();
            // 置空引用
            scrollAnimator = null;
        }
    }
}
