/*
 * Gives a fast-scroll nested scroll view the same animated vertical scrolling, plus scrollbar
 * control. animateScrollTo returns an unstarted animator between two offsets, and scrollToTop
 * starts one from the current offset to 0. Each frame of either animator goes through
 * onAnimationUpdate, which calls smoothScrollTo. setShowScrollBar enables the scrollbar at once
 * and shows it later through post. Both animators are cancelled and released when the view
 * detaches.
 */
package com.vivo.handoff.setting.set.tools;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.PathInterpolator;

import com.torviria.widget.scrollbar.VFastNestedScrollView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class BackTopNestedScrollView extends VFastNestedScrollView implements ValueAnimator.AnimatorUpdateListener {
    // 滚动动画
    private ValueAnimator scrollAnimator;
    /**
     * 滑动到顶部的动画
     */
    private ValueAnimator scrollTopAnimator;

    /**
     * Fast-start, long ease-out Bezier curve shared by both animators.
     */
    private final PathInterpolator interpolator = new PathInterpolator(0.2f, 0.9f, 0.1f, 1.0f);

    public BackTopNestedScrollView(@NonNull Context context) {
        super(context);
    }

    public BackTopNestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BackTopNestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only called from the runnable that setShowScrollBar posts.
     */
    private void applyScrollBarShow(boolean isShow){
        setScrollBarShow(isShow);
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
            // Stripping listeners disconnects the previous animator from this view before it is
            // replaced.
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
        if (scrollTopAnimator != null && scrollTopAnimator.isRunning()) {
            return;
        }
        // Nothing runs when already at offset 0. Example: from scrollY 300 the value falls to 0
        // over 1000 ms, and repeated calls meanwhile are ignored by the check above.
        if (getScrollY() > 0) {
            // 创建属性动画，控制Y轴位置
            scrollTopAnimator = ObjectAnimator.ofInt(getScrollY(), 0);
            scrollTopAnimator.setInterpolator(interpolator);
            scrollTopAnimator.setDuration(1000);
            scrollTopAnimator.addUpdateListener(this);
            scrollTopAnimator.start();
            scrollTopAnimator.addListener(new AnimatorListenerAdapter() {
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
        int scrollX = getScrollX();
        // Each frame asks for a smooth scroll toward the animated offset rather than jumping there
        // as scrollTo would, keeping the current horizontal offset.
        smoothScrollTo(scrollX, value);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling on detach keeps frame callbacks from scrolling a detached view; the fields
        // are nulled so later calls build new animators.
        if (scrollTopAnimator != null) {
            // 取消动画
            scrollTopAnimator.cancel();

            // 移除所有监听器
            scrollTopAnimator.removeAllUpdateListeners();
            // 置空引用
            scrollTopAnimator = null;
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

    public void setShowScrollBar(boolean isShow) {
        // Enabling takes effect immediately, while the show call is deferred onto the view's
        // message queue so it runs after the work already queued on the UI thread.
        setScrollBarEnabled(isShow);
        // 滚动条可见生效
        post(() -> applyScrollBarShow(isShow));
    }
}
