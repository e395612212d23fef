/*
 * Draws an indeterminate horizontal progress bar: a rounded background filling the bounds and a
 * rounded segment whose two horizontal edges are driven by two value animators played together in
 * one AnimatorSet. The leading animator moves one edge across the bounds in 1000 ms with an
 * ease-out curve. The other starts 200 ms later with an ease-in curve and moves the second edge,
 * so the segment stretches and then closes on the far side. When the set ends it resets both edges
 * and starts again, looping until stopAnimation sets the pause flag and detaches the listeners;
 * startOrResume or startAnimator then reattach them. Layout direction is read once and mirrors
 * both the travel direction and which edge forms each side of the segment.
 */
package com.torviria.widget.components.progress;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.animation.PathInterpolator;

import com.torviria.core.utils.VDisplayUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VPixelUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.widget.components.R;
import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * @展示属性:
 * 1. 进度的颜色: progressColor
 * 2. 进度条背景的颜色: progressbarBgColor
 * 3. 进度条圆角: progressbarRadius
 */

public class VLineIndeterminateDrawable extends Drawable {
    private static final String TAG = VLineIndeterminateDrawable.class.getSimpleName();
    /**
     * Sentinel edge position: with both edges at -1 the segment has zero width, so no segment
     * shows before a cycle starts or after one ends.
     */
    private final float DEFAULT_POSITION_VALUE = -1f;
    //绘制精灵，进度
    private int progressColor;
    private float leftDotPosition = DEFAULT_POSITION_VALUE;
    private float rightDotPosition = DEFAULT_POSITION_VALUE;
    /**
     * Corner radius shared by the background and the segment; replaced by setProgressbarRadius.
     */
    private float dotRadius = VPixelUtils.dp2Px(2);
    private final Paint paint = new Paint();
    //绘制精灵，背景
    private final Paint bgPaint = new Paint();
    private int progressbarBgColor;

    private int paintStrokeWidth = VPixelUtils.dp2Px(1);
    //进度绘制位置
    private final RectF rect = new RectF();
    //背景绘制位置
    private final RectF bgRect = new RectF();

    /**
     * Animator from and to values in pixels, set by getAnimationValue from the bounds: for LTR
     * bounds 0..300 they are 0 and 300, and for RTL they are 300 and 0.
     */
    private int startPos;
    private int endPos;
    //属性动画
    private final AnimatorSet animatorSet = new AnimatorSet();
    private ValueAnimator startAnimator;
    private ValueAnimator endAnimation;

    /**
     * Read once at construction, so a later change of layout direction does not mirror an existing
     * drawable.
     */
    private final boolean isRtl = VDisplayUtils.isRtl();
    private boolean isPauseAnimator = false;
    /**
     * True after stopAnimation removed the listeners, so startOrResume or startAnimator re-adds
     * them exactly once.
     */
    private boolean isNeedAddAnimatorListener = false;

    /**
     * startAnimator 的 AnimatorUpdateListener addUpdateListener
     */
    private final ValueAnimator.AnimatorUpdateListener startAnimatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(@NonNull ValueAnimator animation) {
            // Only stores the leading edge, which moves without delay; the value is painted on the
            // next draw call.
            leftDotPosition = (float) animation.getAnimatedValue();
        }
    };


    /**
     * endAnimation 的 AnimatorUpdateListener addUpdateListener
     */
    private final ValueAnimator.AnimatorUpdateListener endAnimatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(@NonNull ValueAnimator animation) {
            rightDotPosition = (float) animation.getAnimatedValue();
        }
    };
    /**
     * animatorSet 的 animationListener addAnimatorListener
     */
    private final Animator.AnimatorListener animationSetListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // The cancel in stopAnimation also ends the set; the pause flag set before it keeps
            // this callback from resetting the edges and restarting the loop.
            if (isPauseAnimator){
                return;
            }
            leftDotPosition = DEFAULT_POSITION_VALUE;
            rightDotPosition = DEFAULT_POSITION_VALUE;
            // The finished set is neither running nor paused, so startOrResume starts a fresh
            // cycle.
            startOrResume();
        }

        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            // Each cycle begins with both edges on the start side of the bounds, a zero-width
            // segment until the animators move them.
            if (isRtl) {
                leftDotPosition = getBounds().right;
                rightDotPosition = getBounds().right;
            } else {
                leftDotPosition = getBounds().left;
                rightDotPosition = getBounds().left;
            }
        }
    };


    public VLineIndeterminateDrawable(Context context) {
        // Assigned before init, which resolves the default colors through this context.
        this.context = context;
        init();

    }

    /**
     * 设置动画 起始值
     */
    private void getAnimationValue() {
        Rect dotRect = getBounds();
        startPos = isRtl ? dotRect.right : dotRect.left;
        endPos = isRtl ? dotRect.left : dotRect.right;

    }

    private void init() {
        VLogUtils.d(TAG, " init");
        progressColor = VResUtils.getColor(context, R.color.torviria_progressbar_horizontal_progress_rom15_0);
        paint.setColor(progressColor);
        paint.setStrokeWidth(paintStrokeWidth);
        paint.setStyle(Paint.Style.FILL);

        progressbarBgColor = VResUtils.getColor(context, R.color.torviria_progressbar_horizontal_background_rom15_0);
        bgPaint.setColor(progressbarBgColor);
        bgPaint.setStrokeWidth(paintStrokeWidth);
        bgPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * 初始化动画
     */
    private void initAnimation() {
        VLogUtils.d(TAG, "initAnimation");
        // Start and end values are recomputed on every call, but they are used only when the
        // animators are first created, so they follow the bounds at the first start.
        getAnimationValue();
        if (startAnimator == null) {
            startAnimator = ObjectAnimator.ofFloat(startPos, endPos);
            startAnimator.setDuration(1000);
            startAnimator.setInterpolator(new PathInterpolator(0.32f, 0.94f, 0.60f, 1f));
            startAnimator.addUpdateListener(startAnimatorUpdateListener);
        }

        if (endAnimation == null) {
            endAnimation = ObjectAnimator.ofFloat(startPos, endPos);
            endAnimation.setDuration(1000);
            // With this delay the set lasts 1200 ms: for LTR bounds 0..300 the leading edge
            // reaches 300 at 1000 ms, and the trailing edge arrives at 1200 ms, when the segment
            // closes.
            endAnimation.setStartDelay(200);
            endAnimation.setInterpolator(new PathInterpolator(0.4f, 0.0f, 0.68f, 0.06f));
            endAnimation.addUpdateListener(endAnimatorUpdateListener);
        }

    }

    /**
     * 初始化并启动属性动画
     */
    private void startOrInitAnimation() {
        isPauseAnimator = false;
        // Reattaches the update listeners that stopAnimation removed; the set listener is added
        // below in either case.
        if (startAnimator != null && endAnimation != null && isNeedAddAnimatorListener){
            startAnimator.addUpdateListener(startAnimatorUpdateListener);
            endAnimation.addUpdateListener(endAnimatorUpdateListener);
        }
        isNeedAddAnimatorListener = false;
        initAnimation();
        // playTogether starts both animators at once; the trailing animator's own start delay
        // creates the lag.
        animatorSet.playTogether(startAnimator, endAnimation);
        animatorSet.addListener(animationSetListener);
        animatorSet.start();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // While stopped, nothing is drawn, not even the background.
        if (isPauseAnimator){
            return;
        }
        bgRect.set(getBounds());
        //背景部分绘制
        canvas.save();
        canvas.drawRoundRect(bgRect, dotRadius, dotRadius, bgPaint);
        //精灵部分绘制
        rect.set(isRtl ? rightDotPosition : leftDotPosition, 0, isRtl ? leftDotPosition : rightDotPosition, getBounds().height());
        canvas.drawRoundRect(rect, dotRadius, dotRadius, paint);
        canvas.restore();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        // Both paints take the alpha, so the background and the segment fade together.
        paint.setAlpha(alpha);
        bgPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }


    public void setPaintStrokeWidth(int paintStrokeWidth) {
        this.paintStrokeWidth = paintStrokeWidth;
        invalidateSelf();
    }

    public void setProgressColor(@ColorInt int progressColor) {
        this.progressColor = progressColor;
        paint.setColor(progressColor);
        invalidateSelf();
    }

    public void setProgressColorId(@ColorRes int color) {
        // Resolves the resource id through the constructor's context.
        this.progressColor = VResUtils.getColor(context, color);
        paint.setColor(progressColor);
        invalidateSelf();
    }

    public void setProgressbarBgColor(@ColorInt int progressbarColor) {
        this.progressbarBgColor = progressbarColor;
        bgPaint.setColor(progressbarColor);
        invalidateSelf();
    }

    public void setProgressbarBgColorId(@ColorRes int color) {
        this.progressbarBgColor = VResUtils.getColor(context, color);
        bgPaint.setColor(progressbarBgColor);
        invalidateSelf();
    }

    public void setProgressbarRadius(float progressbarRadius) {
        this.dotRadius = progressbarRadius;
        invalidateSelf();
    }

    public void startAnimator(){
        VLogUtils.d(TAG," startAnimator");
        startOrInitAnimation();
    }
    /**
     * 恢复或启动属性动画，并重新添加被 stopAnimation 移除的更新监听
     */
    public void startOrResume(){
        isPauseAnimator = false;
        if (startAnimator != null && endAnimation != null && isNeedAddAnimatorListener){
            startAnimator.addUpdateListener(startAnimatorUpdateListener);
            endAnimation.addUpdateListener(endAnimatorUpdateListener);
            animatorSet.addListener(animationSetListener);
            isNeedAddAnimatorListener = false;
        }
        // Returning here avoids restarting mid-cycle, which would snap both edges back to the
        // start side.
        if (animatorSet.isRunning()){
            return;
        }

        // A paused set continues from where it is; otherwise a new cycle begins at the start edge.
        if (animatorSet.isPaused()){
            animatorSet.resume();
        }else {
            animatorSet.start();
        }
    }

    /**
     * 停止属性动画
     */
    public void stopAnimation(){
        VLogUtils.d(TAG," stopAnimation");
        // Set first so that draw stops painting and the set listener's end callback, fired by the
        // cancel below, returns without restarting.
        isPauseAnimator = true;
        if (startAnimator != null){
            if (startAnimator.isRunning()){
                startAnimator.pause();
                startAnimator.cancel();
            }
            // Without update listeners the edge positions stay frozen until startOrResume or
            // startAnimator adds them back.
            startAnimator.removeAllUpdateListeners();
        }
        if (endAnimation != null){
            if (endAnimation.isRunning()){
                endAnimation.pause();
                endAnimation.cancel();
            }
            endAnimation.removeAllUpdateListeners();
        }
        if (animatorSet.isRunning()){
            animatorSet.pause();
            animatorSet.cancel();
        }
        // Removes animationSetListener, which startOrResume re-adds only when the flag below is
        // true.
        animatorSet.removeAllListeners();
        // Tells startOrResume and startAnimator to re-attach the listeners.
        isNeedAddAnimatorListener = true;
    }

    private final Context context;


}
