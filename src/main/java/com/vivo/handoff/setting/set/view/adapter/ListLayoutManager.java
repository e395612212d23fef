/*
 * Drives a container's height from the RecyclerView measure pass. setMeasuredDimension compares
 * each measured height with currentHeight. It resizes the container at once, or hands off to
 * animateHeight while animatingFlag is set through setAnimating. animateHeight interpolates the
 * container's layout height over 350 ms. When shrinking, pendingMeasure keeps the old height
 * reported until the animation ends. Detaching cancels a running animation and snaps the container
 * to the target height.
 */
package com.vivo.handoff.setting.set.view.adapter;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.easy.logger.L;

import java.util.concurrent.atomic.AtomicBoolean;

public class ListLayoutManager extends LinearLayoutManager {

    private final String TAG = "ListLayoutManager";
    /**
     * Target height of the last resize. It is set at the start of an animation, not at the end, so
     * repeated measures at that height take the unchanged branch.
     */
    private int currentHeight;
    boolean animating = false;
    boolean pendingMeasure = false;
    /**
     * Height reported while a shrink animation runs.
     */
    private int pendingHeight;
    AtomicBoolean animatingFlag = new AtomicBoolean(false);
    ValueAnimator heightAnimator;
    private ViewGroup container;

    public ListLayoutManager(Context context, ViewGroup rv) {
        super(context);
        this.container = rv;
    }

    private void logD(String msg, Object... params) {
        L.d(TAG, msg, params);
    }

    /**
     * Keeps the mode of heightSpec but substitutes the given size; widthSpec passes through
     * unchanged.
     */
    private void callSuperSetMeasured(int height, int heightSpec, int widthSpec) {
        super.setMeasuredDimension(
                widthSpec,
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.getMode(heightSpec)));
    }

    /**
     * Zeroing both the container and currentHeight makes the next non-zero measure count as a
     * change, so the container resizes or animates up from 0.
     */
    public void resetHeight() {
        ViewGroup.LayoutParams params = container.getLayoutParams();
        params.height = 0;
        container.setLayoutParams(params);
        currentHeight = 0;
    }

    /**
     * Progress runs from 0 to 1 over 350 ms on a cubic curve; animateHeight maps that progress
     * onto pixel heights.
     */
    public ValueAnimator createHeightAnimator() {
        ValueAnimator animator = new ValueAnimator();
        animator.setFloatValues(0.0f, 1.0f);
        animator.setInterpolator(new PathInterpolator(.25f, .10f, .25f, 1f));
        animator.setDuration(350);
        return animator;
    }

    public boolean isAnimating() {
        return animatingFlag.get();
    }

    public void setAnimating(boolean animating) {
        animatingFlag.set(animating);
    }

    /**
     * A running animation is cancelled first. ValueAnimator.cancel also fires onAnimationEnd, so
     * the old listener finishes its pending measure and nulls heightAnimator before the new
     * animator is assigned.
     */
    public void animateHeight(int heightSpec, int widthSpec, int height, int oldHeight) {
        ViewGroup.LayoutParams params = container.getLayoutParams();

        if (heightAnimator != null && heightAnimator.isRunning()) {
            heightAnimator.cancel();
        }

        heightAnimator = createHeightAnimator();
        heightAnimator.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // For example, oldHeight 200, height 500 and fraction 0.5 give 200 + 300 ×
                        // 0.5 = 350.
                        params.height = (int) (oldHeight + (height - oldHeight) *
                                ((float) animation.getAnimatedValue()));
                        container.setLayoutParams(params);
                    }
                });
        heightAnimator.addListener(
                new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        logD("Animator START");
                        // Growing measures at the target height at once; shrinking keeps the old height until the end
                        if (height > oldHeight) {
                            animating = true;
                            callSuperSetMeasured(height, heightSpec, widthSpec);
                        } else {
                            pendingMeasure = true;
                            pendingHeight = oldHeight;
                            callSuperSetMeasured(oldHeight, heightSpec, widthSpec);
                        }
                        currentHeight = height;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        logD("Animator end");
                        if (pendingMeasure) callSuperSetMeasured(height, heightSpec, widthSpec);
                        pendingMeasure = false;
                        animating = false;
                        heightAnimator = null;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
        heightAnimator.start();
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        logD("ListLayoutManager onDetachedFromWindow");
        if (heightAnimator != null) {
            heightAnimator.removeAllUpdateListeners();
            if (heightAnimator.isRunning()){
                heightAnimator.cancel();
                ViewGroup.LayoutParams params = container.getLayoutParams();
                params.height = currentHeight;
                container.setLayoutParams(params);
            }
            heightAnimator = null;
        }
        super.onDetachedFromWindow(view, recycler);
    }

    @Override
    public void setMeasuredDimension(int widthSpec, int heightSpec) {
        int width = View.MeasureSpec.getSize(widthSpec);
        int height = View.MeasureSpec.getSize(heightSpec);

        if (height != currentHeight) {
            if (!animatingFlag.get()) {
                ViewGroup.LayoutParams params = container.getLayoutParams();
                // currentHeight + (height - currentHeight) equals height, e.g. 120 + (300 - 120) =
                // 300.
                params.height = currentHeight + (height - currentHeight);
                container.setLayoutParams(params);
                callSuperSetMeasured(height, heightSpec, widthSpec);
                currentHeight = params.height;
            } else {
                 animateHeight(heightSpec, widthSpec, height, currentHeight);
            }
        } else {
            // While a shrink is pending, the old height is still reported even though the
            // requested size already matches the target.
            if (pendingMeasure)
                callSuperSetMeasured(pendingHeight, heightSpec, widthSpec);
            else
                super.setMeasuredDimension(widthSpec, heightSpec);
        }
    }
}
