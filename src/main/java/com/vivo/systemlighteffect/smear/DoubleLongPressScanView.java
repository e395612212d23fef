/*
 * Draws a light effect around two touch points. For each finger it draws a blurred white glow
 * oval, a larger oval filled with a rotating sweep gradient, and a SweepEffect, all scaled about
 * the finger by a fade progress. setTouchPoints converts screen coordinates to view coordinates,
 * rebuilds shaders, ovals and sweep effects, then starts an endless rotation and a 333 ms fade-in.
 * fadeOut runs the reverse fade, and when it ends the rotation stops and the listener is notified.
 * Redraws come from the rotation animator's per-frame invalidate, while the fades only change
 * alpha and progress.
 */
package com.vivo.systemlighteffect.smear;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;

import androidx.annotation.NonNull;
import com.vivo.handoff.core.effect.SweepEffect;
import com.vivo.handoff.core.scan.FingerData;
import com.vivo.handoff.core.scan.ScanConfig;
import com.vivo.handoff.core.shader.LightShader;
import com.vivo.handoff.core.utils.EffectUtils;
import com.vivo.handoff.core.utils.LogUtil;

public class DoubleLongPressScanView extends View {
    private static final String TAG = "DoubleLongPressScanView";
    private OnAnimationStateListener animationStateListener;

    // 动画相关
    private ValueAnimator fadeInAnimator;
    private ValueAnimator fadeOutAnimator;
    /**
     * Scale factor used by onDraw, from 0 to 1, written by both fades; at 0 every per-finger
     * drawing collapses onto its center point.
     */
    private float progress;

    // 中心发光点Paint
    private Paint glowPaint;
    private Paint ring1Paint;
    private Paint ring2Paint;
    //内圆：圆心在手指中心处，尺寸为手指区域；  外圈：圆心在手指中心处，尺寸再加上 ringPadding。
    private Path innerPath1;
    private Path outerPath1;
    private Path innerPath2;
    private Path outerPath2;
    /**
     * SweepGradient shaders for the ring paints; they stay null until setTouchPoints, which is why
     * the rotation listener checks them before rotating.
     */
    private Shader shader1;
    private Shader shader2;
    private Paint shaderPaint1;
    private Paint shaderPaint2;
    /**
     * One matrix serves both shaders: each rotation frame sets it for finger1 and applies it, then
     * sets it again for finger2.
     */
    private Matrix matrix;
    private SweepEffect sweepEffect1;
    private SweepEffect sweepEffect2;
    private FingerData finger1;
    private FingerData finger2;
    /**
     * Extra diameter of the outer oval over the finger size, in pixels.
     */
    private float ringPadding;

    private ValueAnimator rotateAnimator;


    public DoubleLongPressScanView(Context context) {
        super(context);
        init(context);
    }

    public DoubleLongPressScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DoubleLongPressScanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public DoubleLongPressScanView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * The last color repeats the first so the gradient meets itself without a seam at 360°; null
     * positions space the colors evenly.
     */
    private Shader createSweepShader(float centerX, float centerY) {
        int[] colors = new int[]{ScanConfig.SWEEP_COLOR_1, ScanConfig.SWEEP_COLOR_2, ScanConfig.SWEEP_COLOR_3,
                ScanConfig.SWEEP_COLOR_4, ScanConfig.SWEEP_COLOR_1};
        return new SweepGradient(centerX, centerY, colors, null);
    }


    /**
     * Same half-up rounding: at density 2.5, 10dp gives 25.5, stored as 25.
     */
    private int dpToPx(float dp) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Builds a fresh paint, LightShader and SweepEffect per finger with the same settings, except
     * the shader effect value (ScanConfig.SWEEP_EFFECT_VALUE for the first, 5 for the second).
     * Both paints start at alpha 0, so nothing shows before a fade-in. Called from init and again
     * from setTouchPoints, so each touch replaces the earlier effects and resets their alpha.
     */
    private void initSweepEffects() {
        // 1. 创建基础渐变效果
        LightShader baseEffect1 = new LightShader(mContext);
        baseEffect1.setIntensity(0.8f);
        EffectUtils.applyShaderEffect(baseEffect1, true, ScanConfig.SWEEP_EFFECT_VALUE);
        // 创建Paint并设置渐变
        shaderPaint1 = new Paint();
        shaderPaint1.setAlpha(0);
        EffectUtils.applyPaintEffect(shaderPaint1, true, 5);
        shaderPaint1.setShader(baseEffect1);
        // 2. 创建扫光效果实例
        sweepEffect1 = new SweepEffect(shaderPaint1);

        // 3. 配置扫光效果参数
        // 基础旋转参数
        sweepEffect1.setRotateSpeed(5.0f);
        sweepEffect1.setBounceEnabled(true); // 使用弹跳效果
        sweepEffect1.setBounceRatio(ScanConfig.BOUNCE_RATIO);   // 弹跳比例
        sweepEffect1.setBounceDelay(1000);         // 弹跳延迟
        sweepEffect1.setBounceInterpolator(SweepEffect.BOUNCE_INTERPOLATOR); // 弹跳插值器
        sweepEffect1.setAngleRange(0f, 360f);

        sweepEffect1.setFadeInDuration(ScanConfig.FADE_IN_DURATION);

        sweepEffect1.setFadeInInterpolator(SweepEffect.FADE_IN_INTERPOLATOR); // 淡入插值器
        // 闪烁效果
        sweepEffect1.setFlickerEnabled(ScanConfig.FLICKER_ENABLED); // 开启闪烁
        sweepEffect1.setFlickerAlphaRange(ScanConfig.FLICKER_ALPHA_MIN, ScanConfig.FLICKER_ALPHA_MAX); // 透明度范围
        // 扫光效果
        sweepEffect1.setSweepRange(0.5f, 1.0f);
        sweepEffect1.setAlphaRange(0.0F, 0.0F); // Alpha范围
        // 颜色效果
        sweepEffect1.setGradientMatrix(1f, 1f, 1f, 0.5f, 0f, 0f, 0f, 1f); // gradientMatrix
        sweepEffect1.setColorMatrix(1f, 1f, 1f, 0f, 0f, 0f, 0f, 0f); // colorMatrix

        LightShader baseEffect2 = new LightShader(mContext);
        baseEffect2.setIntensity(0.8f);
        EffectUtils.applyShaderEffect(baseEffect2, true,5);
        // 创建Paint并设置渐变
        shaderPaint2 = new Paint();
        shaderPaint2.setAlpha(0);
        EffectUtils.applyPaintEffect(shaderPaint2, true, 5);
        shaderPaint2.setShader(baseEffect2);
        // 2. 创建扫光效果实例
        sweepEffect2 = new SweepEffect(shaderPaint2);

        // 3. 配置扫光效果参数
        // 基础旋转参数
        sweepEffect2.setRotateSpeed(5.0f);
        sweepEffect2.setBounceEnabled(true); // 使用弹跳效果
        sweepEffect2.setBounceRatio(ScanConfig.BOUNCE_RATIO);   // 弹跳比例
        sweepEffect2.setBounceDelay(1000);         // 弹跳延迟
        sweepEffect2.setBounceInterpolator(SweepEffect.BOUNCE_INTERPOLATOR); // 弹跳插值器
        sweepEffect2.setAngleRange(0f, 360f);

        sweepEffect2.setFadeInDuration(ScanConfig.FADE_IN_DURATION);

        sweepEffect2.setFadeInInterpolator(SweepEffect.FADE_IN_INTERPOLATOR); // 淡入插值器
        // 闪烁效果
        sweepEffect2.setFlickerEnabled(ScanConfig.FLICKER_ENABLED); // 开启闪烁
        sweepEffect2.setFlickerAlphaRange(ScanConfig.FLICKER_ALPHA_MIN, ScanConfig.FLICKER_ALPHA_MAX); // 透明度范围
        // 扫光效果
        sweepEffect2.setSweepRange(0.5f, 1.0f);
        sweepEffect2.setAlphaRange(0.0F, 0.0F); // Alpha范围
        // 颜色效果
        sweepEffect2.setGradientMatrix(1f, 1f, 1f, 0.5f, 0f, 0f, 0f, 1f); // gradientMatrix
        sweepEffect2.setColorMatrix(1f, 1f, 1f, 0f, 0f, 0f, 0f, 0f); // colorMatrix

    }

    private void init(Context context) {
        // EffectUtils is initialised before any applyPaintEffect or applyShaderEffect call below.
        EffectUtils.init(context);
        // 光点效果初始化（Paint等初始化、Shader赋值、ValueAnimator 旋转角、SweepGradient 旋转角）
        // 中心发光点Paint
        glowPaint = new Paint();
        glowPaint.setColor(Color.WHITE);
        glowPaint.setStyle(Paint.Style.FILL);
        glowPaint.setAntiAlias(true);
        // Every paint starts transparent; only the fade listeners raise alpha.
        glowPaint.setAlpha(0);
        // 设置模糊遮罩
        glowPaint.setMaskFilter(new BlurMaskFilter(dpToPx(ScanConfig.GLOW_BLUR_RADIUS), BlurMaskFilter.Blur.NORMAL));
        EffectUtils.applyPaintEffect(glowPaint, true, ScanConfig.GLOW_EFFECT_VALUE);


        // 外圈线条间隔
        ringPadding = dpToPx(ScanConfig.RING_PADDING);

        // 外圈线条Paint
        ring1Paint = new Paint();
        // FILL_AND_STROKE fills the whole outer oval with the gradient; the glow oval drawn over
        // it later leaves a visible band about ringPadding/2 wide.
        ring1Paint.setStyle(Paint.Style.FILL_AND_STROKE);
        ring1Paint.setAntiAlias(true);
        ring1Paint.setAlpha(0);
        // 设置模糊遮罩
        ring1Paint.setMaskFilter(new BlurMaskFilter(dpToPx(ScanConfig.RING_BLUR_RADIUS), BlurMaskFilter.Blur.NORMAL));
        EffectUtils.applyPaintEffect(ring1Paint, true, ScanConfig.RING_EFFECT_VALUE);

        ring2Paint = new Paint();
        ring2Paint.setStyle(Paint.Style.FILL_AND_STROKE);
        ring2Paint.setAntiAlias(true);
        ring2Paint.setAlpha(0);
        // 设置模糊遮罩
        ring2Paint.setMaskFilter(new BlurMaskFilter(dpToPx(ScanConfig.RING_BLUR_RADIUS), BlurMaskFilter.Blur.NORMAL));
        EffectUtils.applyPaintEffect(ring2Paint, true, ScanConfig.RING_EFFECT_VALUE);
        matrix = new Matrix();

        // 初始化扫光效果
        initSweepEffects();

        // 初始化旋转动画
        rotateAnimator = ValueAnimator.ofFloat(0f, 1f);
        // A 200 000 ms period with REVERSE repeat: the value climbs 0→1, falls back to 0, and so
        // on with no end.
        rotateAnimator.setDuration(200000);
        rotateAnimator.setRepeatMode(ValueAnimator.REVERSE);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator valueAnimator) {
                float value = (float) valueAnimator.getAnimatedValue();
                // 更新扫光效果的时间进度
                sweepEffect1.updateTime((long) (value * 200000));
                sweepEffect2.updateTime((long) (value * 200000));
                if (shader1 != null && shader2 != null) {
                    // value*40*360 gives 40 turns over one 200 s pass, one turn per 5 s; e.g.
                    // value 0.01 gives 144°. The int cast drops fractional degrees.
                    int angle = (int) (value * 40 * 360);
                    //设置 SweepGradient 以 finger1 为中心旋转
                    matrix.setRotate(angle, finger1.x, finger1.y);
                    shader1.setLocalMatrix(matrix);
                    //设置 SweepGradient 以 finger2 为中心旋转
                    matrix.setRotate(angle, finger2.x, finger2.y);
                    shader2.setLocalMatrix(matrix);
                }
                // This is the view's per-frame redraw, so fade changes only appear while rotation
                // runs.
                invalidate();
            }
        });

        // 动画初始化
        // 渐入动画
        fadeInAnimator = ValueAnimator.ofFloat(0f, 1f);
        fadeInAnimator.setDuration(333);
        fadeInAnimator.setInterpolator(new PathInterpolator(0.25f, 0.45f, 0.3f, 1.0f));
        fadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator valueAnimator) {
                float value = (float) valueAnimator.getAnimatedValue();
                // Alpha follows the eased value, e.g. 0.5 gives 127; progress takes the same value
                // so the effect grows as it fades in.
                int Alpha = (int) (255 * value);
                glowPaint.setAlpha(Alpha);
                ring1Paint.setAlpha(Alpha);
                ring2Paint.setAlpha(Alpha);
                shaderPaint1.setAlpha(Alpha);
                shaderPaint2.setAlpha(Alpha);
                progress = value;
            }
        });
        //渐出动画
        fadeOutAnimator = ValueAnimator.ofFloat(1f, 0f);
        fadeOutAnimator.setDuration(333);
        fadeOutAnimator.setInterpolator(new PathInterpolator(0.25f, 0.45f, 0.3f, 1.0f));
        fadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator valueAnimator) {
                float value = (float) valueAnimator.getAnimatedValue();
                //255为不透明
                int Alpha = (int) (255 * value);
                glowPaint.setAlpha(Alpha);
                ring1Paint.setAlpha(Alpha);
                ring2Paint.setAlpha(Alpha);
                shaderPaint1.setAlpha(Alpha);
                shaderPaint2.setAlpha(Alpha);
                progress = value;
            }
        });
        fadeOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Stopping rotation also ends per-frame invalidation; cancelling this animator
                // reaches this callback too, since a cancelled animation also ends.
                rotateAnimator.cancel();
                if (animationStateListener != null) {
                    animationStateListener.onFadeOutEnd();
                }
            }
        });
    }

    private void startRotation() {
        rotateAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (rotateAnimator != null) {
            // Stops the endless rotation so it no longer drives updates once the view leaves the
            // window.
            rotateAnimator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // finger1 and finger2 are only set in setTouchPoints, which builds the four paths in the
        // same call.
        if (finger1 == null || finger2 == null) {
            return;
        }
        canvas.save();
        // Scaling by progress about the finger makes sweep, ring and glow grow out of the touch
        // point; save and restore keep each finger's scale separate.
        canvas.scale(progress, progress, finger1.x, finger1.y);
        sweepEffect1.draw(canvas);
        // 绘制外圈圆环，圆心在手指接触点
        canvas.drawPath(outerPath1, ring1Paint);
        // 绘制模糊的中心光点部分
        canvas.drawPath(innerPath1, glowPaint);
        canvas.restore();
        canvas.save();
        canvas.scale(progress, progress, finger2.x, finger2.y);
        sweepEffect2.draw(canvas);
        // 绘制外圈圆环，圆心在手指接触点
        canvas.drawPath(outerPath2, ring2Paint);
        // 绘制模糊的中心光点部分
        canvas.drawPath(innerPath2, glowPaint);
        canvas.restore();
    }

    public void setOnAnimationStateListener(OnAnimationStateListener listener) {
        this.animationStateListener = listener;
    }

    public void fadeOut() {
        // The fade-in has no end listener, so cancelling it only freezes alpha and progress before
        // the fade-out resets them.
        if (fadeInAnimator != null) {
            fadeInAnimator.cancel();
        }
        if (fadeOutAnimator != null) {
            fadeOutAnimator.start();
        }
    }

    public void setTouchPoints(FingerData fingerData1, FingerData fingerData2) {
        // Expects screen coordinates; the passed FingerData objects are shifted into view
        // coordinates in place, so passing the same objects again shifts them twice.
        LogUtil.d(TAG, "setTouchPointsOnScreen fingerData1:" + fingerData1 + "  fingerData2:" + fingerData2);
        int[] viewLocation = new int[2];
        this.getLocationOnScreen(viewLocation);
        float offsetX = viewLocation[0];
        float offsetY = viewLocation[1];
        fingerData1.x -= offsetX;
        fingerData1.y -= offsetY;
        fingerData2.x -= offsetX;
        fingerData2.y -= offsetY;

        this.finger1 = fingerData1;
        this.finger2 = fingerData2;

        // New shaders centered on the fingers replace earlier ones; the rotation listener begins
        // rotating them on its next frame.
        shader1 = createSweepShader(fingerData1.x, fingerData1.y);
        shader2 = createSweepShader(fingerData2.x, fingerData2.y);

        ring1Paint.setShader(shader1);
        ring2Paint.setShader(shader2);

        // 创建内心圆形区域：圆心在手指中心处，尺寸为手指区域
        RectF innerRect = new RectF(
                finger1.x - finger1.width / 2f,
                finger1.y - finger1.height / 2f,
                finger1.x + finger1.width / 2f,
                finger1.y + finger1.height / 2f
        );
        // 创建外圈圆形区域：圆心在手指中心处，尺寸再加上 ringPadding
        RectF outerRect = new RectF(
                finger1.x - (finger1.width + ringPadding) / 2,
                finger1.y - (finger1.height + ringPadding) / 2,
                finger1.x + (finger1.width + ringPadding) / 2,
                finger1.y + (finger1.height + ringPadding) / 2
        );

        // 更新路径
        innerPath1 = new Path();
        // Example: an 80×60 px finger with ringPadding 20 gives an 80×60 inner oval and a 100×80
        // outer oval, 10 px larger on each side.
        innerPath1.addOval(innerRect, Path.Direction.CW);
        outerPath1 = new Path();
        outerPath1.addOval(outerRect, Path.Direction.CW);

        // 创建内心圆形区域：圆心在手指中心处，尺寸为手指区域
        RectF innerRect2 = new RectF(
                finger2.x - finger2.width / 2f,
                finger2.y - finger2.height / 2f,
                finger2.x + finger2.width / 2f,
                finger2.y + finger2.height / 2f
        );
        // 创建外圈圆形区域：圆心在手指中心处，尺寸再加上 ringPadding
        RectF outerRect2 = new RectF(
                finger2.x - (finger2.width + ringPadding) / 2,
                finger2.y - (finger2.height + ringPadding) / 2,
                finger2.x + (finger2.width + ringPadding) / 2,
                finger2.y + (finger2.height + ringPadding) / 2
        );

        // 更新路径
        innerPath2 = new Path();
        innerPath2.addOval(innerRect2, Path.Direction.CW);
        outerPath2 = new Path();
        outerPath2.addOval(outerRect2, Path.Direction.CW);

        // Rebuilding resets the effect paints to alpha 0, and centers and radii are then set on
        // the new instances.
        initSweepEffects();
        sweepEffect1.setCenter(fingerData1.x, fingerData1.y);
        sweepEffect2.setCenter(fingerData2.x, fingerData2.y);
        // Radius is half the larger finger side times RADIUS_SCALE; an 80×60 finger gives 40 ×
        // RADIUS_SCALE.
        sweepEffect1.setRadius(Math.max(finger1.width / 2f, finger1.height / 2f) * ScanConfig.RADIUS_SCALE);
        sweepEffect2.setRadius(Math.max(finger2.width / 2f, finger2.height / 2f) * ScanConfig.RADIUS_SCALE);
        // Order matters: cancelling a running fade-out fires its end callback, which cancels
        // rotation and notifies the listener, so it must come before startRotation; the fade-in
        // then starts from alpha 0.
        fadeOutAnimator.cancel();
        startRotation();
        fadeInAnimator.start();

        invalidate();
    }

    public void onFinish(){};

    public interface OnAnimationStateListener {
        /**
         * Called when the fade-out ends, including an end caused by cancelling it in
         * setTouchPoints.
         */
        void onFadeOutEnd();
    }
}
