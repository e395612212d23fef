/*
 * Extends a Lottie animation view in two ways. Reflection reaches non-public parts of the parent
 * view and its drawable: clearing the composition, cancelling the loader task, and fetching the
 * value animator. An optional mode also scales the drawable to fit the measured width.
 * setComposition records the composition bounds. With autoScale on, onMeasure computes width
 * divided by the drawable's intrinsic width and applies it through setScale, which only acts on a
 * real change. Animation is cancelled when the view leaves the window.
 */
package com.vivo.handoff.setting.help.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.utils.LottieValueAnimator;
import com.vivo.easy.logger.L;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.torviria.core.utils.VPixelUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class RecyclerLottieAnimationView extends LottieAnimationView {
    private static final String LOG_TAG = "RecyclerLottieAnimationView";
    private boolean autoScale = false;
    /**
     * Composition bounds captured in setComposition; onMeasure logs them only when auto-scaling.
     */
    private Rect bounds;
    /**
     * Cache filled lazily by getLottieValueAnimator, so the reflective lookup runs only until it
     * succeeds.
     */
    public LottieValueAnimator lottieValueAnimator;


    public RecyclerLottieAnimationView(Context context) {
        super(context);
    }

    public RecyclerLottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerLottieAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void debug(String format, Object... args) {
        L.d(LOG_TAG, format, args);
    }

    public void clearCompositionAndCancelTask() {
        try {
            // Looks up the non-public method on the direct superclass and invokes it on this view;
            // a failure is logged and the cancel step below still runs.
            Method clearCompositionMethod = getClass().getSuperclass().getDeclaredMethod("clearComposition");
            clearCompositionMethod.setAccessible(true);
            clearCompositionMethod.invoke(this);
        } catch (Exception e) {
            debug(" clearCompositionMethod  error   ");
            e.printStackTrace();
        }

        try {
            // Runs in its own try, so a failure in clearing the composition does not stop the
            // loader task from being cancelled.
            Method cancelLoaderTaskMethod = getClass().getSuperclass().getDeclaredMethod("cancelLoaderTask");
            cancelLoaderTaskMethod.setAccessible(true);
            cancelLoaderTaskMethod.invoke(this);
        } catch (Exception e) {
            debug(" cancelLoaderTaskMethod  error   ");
            e.printStackTrace();
        }
    }

    @Nullable
    public LottieValueAnimator getLottieValueAnimator() {
        try {
            // When the drawable field is null or a lookup throws, null is returned and the lookup
            // is tried again on the next call.
            if (lottieValueAnimator == null) {
                // Field names must match the library's private members; if they change, this
                // method just returns null.
                Field field = LottieAnimationView.class.getDeclaredField("lottieDrawable");
                field.setAccessible(true);
                LottieDrawable lottieDrawable = (LottieDrawable) field.get(this);
                if (lottieDrawable != null) {
                    Field animatorField = LottieDrawable.class.getDeclaredField("animator");
                    animatorField.setAccessible(true);
                    lottieValueAnimator = (LottieValueAnimator) animatorField.get(lottieDrawable);
                }
            }
        } catch (Exception e) {
            debug("getLottieValueAnimator failed; e:%s", e.getMessage());
        }
        return lottieValueAnimator;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling after the parent's detach keeps the animation from running while the view is
        // off screen.
        cancelAnimation();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        debug("onMeasure width:%s height:%s drawable.isNull:%s", VPixelUtils.px2dp(MeasureSpec.getSize(widthMeasureSpec)), VPixelUtils.px2dp(MeasureSpec.getSize(heightMeasureSpec)), getDrawable() == null);
        if (autoScale) {
            int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
            int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
            // A zero measure size is raised to 1, so the scale step still runs with a tiny width
            // instead of dividing into zero.
            measuredHeight = measuredHeight == 0 ? 1 : measuredHeight;
            measuredWidth = measuredWidth == 0 ? 1 : measuredWidth;
            if (getDrawable() != null && measuredWidth > 0 && measuredHeight > 0) {
                // Example: a measured width of 1080 px and an intrinsic width of 360 px give a
                // scale of 3.0.
                float scale = measuredWidth * 1.0f / getDrawable().getIntrinsicWidth();
                setScale(scale);
                debug("onMeasure drawable scale:%s width:%s height:%s getIntrinsicWidth:%s getIntrinsicHeight:%s", scale,
                        bounds.width(), bounds.height(),
                        getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
            }
        }
    }

    /**
     * Enabling requests a layout so onMeasure computes the scale; disabling leaves the current
     * scale as it is.
     */
    public void setAutoScaleDrawable(boolean autoScale) {
        this.autoScale = autoScale;
        if (autoScale) {
            requestLayout();
            invalidate();
        }
    }

    @Override
    public void setComposition(@NonNull LottieComposition composition) {
        super.setComposition(composition);
        bounds = composition.getBounds();
        debug("setComposition width:%s height:%s", bounds.width(), bounds.height());
    }

    @Override
    public void setScale(float scale) {
        // The equality check breaks the cycle of onMeasure, setScale, requestLayout and onMeasure
        // again, because the second pass computes the same scale and does nothing.
        if (getScale() != scale) {
            super.setScale(scale);
            if (autoScale) {
                invalidateDrawable(getDrawable());
                requestLayout();
                invalidate();
            }
        }
    }
}
