/*
 * Smooth scroller that brings a target item into view shifted by a configurable pixel offset, and
 * animates the approach with the supplied interpolator. The offset is applied inside
 * calculateDtToFit, which LinearSmoothScroller's calculateDxToMakeVisible and
 * calculateDyToMakeVisible call, so onTargetFound picks it up through them. The snap side for each
 * axis comes from the target vector when that vector has a component on the other axis. Otherwise
 * it comes from RTL direction or the reverse-layout flag.
 */
package com.torviria.widget.recyclerview;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.torviria.core.utils.VDisplayUtils;

/**
 * 给定偏移量的线性滑动处理
 */
public class LinearSmoothScrollerOffset extends LinearSmoothScroller {
    /**
     * Scroll cost per inch: at 440 dpi this gives 100 / 440 ≈ 0.23 ms per pixel.
     */
    private static final float MILLISECONDS_PER_INCH = 100f;

    private int offset;
    private Interpolator bezierinterpolator;
    private boolean isReverseLayout;

    public LinearSmoothScrollerOffset(Context context, Interpolator bezierinterpolator) {
        super(context);
        this.bezierinterpolator = bezierinterpolator;
    }

    @Override
    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
        // A positive offset shortens the move by that many pixels, e.g. a fit delta of 120 with
        // offset 40 returns 80.
        return super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd, snapPreference) - offset;
    }

    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        //根据屏幕密度计算每像素滚动耗时
        return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
    }

    @Override
    protected int getHorizontalSnapPreference() {
        if(!(mTargetVector != null && mTargetVector.y != 0)) { // 没有目标方向向量或者Y方向不需要处理，就是RTL的影响
            return VDisplayUtils.isRtl() ? SNAP_TO_END : SNAP_TO_START;
        }
        return mTargetVector.y > 0 ? SNAP_TO_END : SNAP_TO_START; // 有目标方向向量且Y方向需要处理，就是根据Y影响
    }

    public int getOffset() {
        return offset;
    }

    @Override
    public int getVerticalSnapPreference() {
        if(!(mTargetVector != null && mTargetVector.x != 0)) { // 没有目标方向向量或者X方向不需要处理，就是反向布局的影响
            return isReverseLayout ? SNAP_TO_END : SNAP_TO_START;
        }
        return mTargetVector.x > 0 ? SNAP_TO_END : SNAP_TO_START; // 有目标方向向量且X方向需要处理，就是根据X影响
    }

    public boolean isReverseLayout() {
        return isReverseLayout;
    }

    @Override
    protected void onTargetFound(View targetView, RecyclerView.State state, Action action) {
        //计算目标项偏移距离及滚动时间，使用贝塞尔插值器滚动
        final int dx = calculateDxToMakeVisible(targetView, getHorizontalSnapPreference());
        final int dy = calculateDyToMakeVisible(targetView, getVerticalSnapPreference());
        // Straight-line length drives the duration, e.g. dx 30 and dy 40 give 50.
        int distance = (int) Math.sqrt(dx * dx + dy * dy);
        int time = calculateTimeForDeceleration(distance);
        // When the time is 0 or no interpolator was given, the action is left as it was.
        if (time > 0 && bezierinterpolator != null) {
            // Negated because the calculate methods return how far the view must move, while the
            // scroll runs the opposite way.
            action.update(-dx, -dy, time, bezierinterpolator);
        }
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setReverseLayout(boolean reverseLayout) {
        isReverseLayout = reverseLayout;
    }
}
