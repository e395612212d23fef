/*
 * Draws a blurred, boosted stroke along an outline path and fades it in and out by scaling its
 * paint alpha from a 0–1 progress value. The layout callback rebuilds the clip and outline paths.
 * The layer's pre-draw hook clips out the clip path, and draw() wraps everything in a padded
 * offscreen layer so that clip stays local. startAnimation drives the fade-in (1001) and fade-out
 * (1002) animators, or jumps straight to full alpha (1003) while setting up the diffusion node.
 * updateParams maps numeric ids onto stroke, blur, boost, alpha, diffusion and material settings,
 * then always calls refresh().
 */
package com.vivo.systemlighteffect.edgelight.outergrow;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.view.animation.PathInterpolator;

import com.vivo.handoff.core.animation.FrameAnimation;
import com.vivo.handoff.core.diffusion.DiffusionController;
import com.vivo.handoff.core.layer.Layers;
import com.vivo.handoff.core.util.LogUtils;
import com.vivo.handoff.core.util.PaintUtils;
import com.vivo.handoff.core.util.ReflectUtils;
import com.vivo.handoff.core.view.ViewEffectUtils;
import com.vivo.systemlighteffect.base.DiffusionOuterGrowLightEffect;

public class FullFlowOuterGrowVibrancyEffect extends DiffusionOuterGrowLightEffect {

    /**
     * Equal to the effect radii that applyStyle passes for style 0 (39) and style 1 (28).
     */
    public static final float OUTER_INSET = 39.0f;
    public static final float INNER_INSET = 28.0f;

    private static final String TAG = "FullFlowOuterGrowVibrancyEffect";
    private static final float MAX_DISTANCE = 200.0f;
    private static final float UNIT_SCALE = 1.0f;
    private static final float CLIP_OFFSET = 10.0f;
    private static final float OUTER_BLUR_RADIUS = 29.0f;
    private static final float INNER_BLUR_RADIUS = 20.0f;
    private static final float VIBRANCY_SCALE = 1.35f;
    private static final float UNUSED_WIDTH = 8.0f;
    /**
     * 100 px of margin added on every side of the saveLayer bounds in draw().
     */
    private static final float CLIP_PADDING = MAX_DISTANCE / 2;

    private Layers.PathLayer vibrancyLayer = null;

    private final Path clipPath = new Path();
    private final Path outlinePath = new Path();

    /**
     * Fade level in 0..1; applyAlpha multiplies it by maxAlpha to get the paint alpha.
     */
    private float progress = 0.0f;
    /**
     * Set by mode 1003 and used to ignore repeated 1003 requests; cleared by mode 1001, by the end
     * listener and when the fade-out ends.
     */
    private boolean animating;
    private boolean fadingOut;
    /**
     * Upper bound for the paint alpha at full progress; changed through setMaxAlpha.
     */
    private float maxAlpha = 255.0f;

    public FullFlowOuterGrowVibrancyEffect(Context context) {
        super(context, 301, UNIT_SCALE, MAX_DISTANCE);

        // The layer starts with a stroke width of 20 (10 doubled) and a blur radius of 29, the
        // same values as applyStyle style 0.
        vibrancyLayer = createVibrancyLayer(CLIP_OFFSET, OUTER_BLUR_RADIUS);

        setOnLayoutReady(() -> applyPaths());
        addAnimator(1001, new FrameAnimation(0, 350, new PathInterpolator(0.33f, 0f, 0.67f, 1f), (fraction, dt) -> onFadeInStep(fraction, dt)));  // 淡入
        addAnimator(1002, new FrameAnimation(0, 1000, (fraction, dt) -> onFadeOutStep(fraction, dt), () -> onFadeOutEnd()));//  淡出
        setOnEndListener(() -> onAnimationEnd());
    }

    private void applyPaths() {
        buildClipPath(clipPath, UNIT_SCALE);
        buildOutlinePath(outlinePath, UNIT_SCALE);
        vibrancyLayer.setPath(outlinePath);
        updateLayout();
    }

    private void onFadeInStep(float fraction, int dt){
        // Progress grows with elapsed time, not with the interpolated fraction: with 16 ms frames
        // each step adds about 0.046, so it reaches 1 after roughly 350 ms.
        progress = Math.min(1.0f, progress + (float) dt / 350.0f);
        applyAlpha(progress);
    }

    private void onFadeOutStep(float fraction, int dt){
        // Takes 1000 ms of accumulated dt to fall from 1 to 0, matching the animator's duration.
        progress = Math.max(0.0f, progress - (float) dt / 1000.0f);
        applyAlpha(progress);
    }

    private void onFadeOutEnd() {
        // fadingOut is cleared first so that a mode 1003 request arriving later seeds the
        // diffusion at 0 rather than at a stale progress.
        fadingOut = false;
        reset();
        animating = false;
    }

    private void onAnimationEnd(){
        animating = false;
    }

    private void applyAlpha(float alpha) {
        Paint p = vibrancyLayer.getPaint();
        // The result is truncated to an int: progress 0.5 with maxAlpha 255 gives alpha 127.
        p.setAlpha((int) (alpha * maxAlpha));
    }

    private Layers.PathLayer createVibrancyLayer(float strokeWidth, float blurRadius) {
        Paint p = new Paint();
        // Doubling makes the argument a half-width, because a stroke extends half its width on
        // each side of the path.
        p.setStrokeWidth(strokeWidth * 2.0f);
        p.setStyle(Paint.Style.STROKE);
        p.setColor(Color.argb(1.0f, 0, 0, 0));
        // Setting alpha after the opaque color keeps the layer invisible until a fade step raises
        // it.
        p.setAlpha(0);
        p.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
        PaintUtils.applyBoost(p, true, VIBRANCY_SCALE);
        // Called by name through reflection with a boolean parameter, so this runs only if the
        // paint class offers that method.
        ReflectUtils.invoke(p, "setVibrancyEffect", new Class[]{Boolean.TYPE}, new Object[]{true});
        Layers.PathLayer layer = new Layers.PathLayer(p);
        // Before each draw of this layer, the area covered by clipPath is removed from the canvas
        // clip.
        layer.setOnPreDraw(canvas -> clipOutRing(canvas));
        addLayer(layer);
        return layer;
    }

    private void applyMaterial(View view, float diameter, int strength, float refraction, int noRatio) {
        try {
            // Any exception from either reflective call is caught and dropped; if the first call
            // throws, the second is skipped.
            ReflectUtils.invokeWithArgs(view, "setMaterialCustomized", 0.5f, diameter, Color.rgb(255, 255, 255), 0.0f, 10, Color.rgb(strength, strength, strength), refraction, noRatio, Color.rgb(0, 0, 0), 0.0f, 0, 1.0f, 0, 4);
            ReflectUtils.invoke(vibrancyLayer.getPaint(), "setVibrancyEffect", new Class[]{boolean.class}, new Object[]{true});
        } catch (Exception e) {
        }
    }

    private void clipOutRing(Canvas canvas) {
        canvas.clipOutPath(clipPath);
    }

    public void setMaxAlpha(int alpha) {
        maxAlpha = alpha;
        // Reapplied immediately from the current progress, so a new cap takes effect mid-fade:
        // progress 0.5 with alpha 200 gives 100.
        vibrancyLayer.getPaint().setAlpha((int) (progress * maxAlpha));
    }

    public void applyStyle(View decorView, int style) {
        // Style 0 restores the constructor's stroke and blur values, style 1 narrows both; any
        // other style changes nothing.
        if (style == 0) {
            vibrancyLayer.getPaint().setStrokeWidth(20.0f);
            BlurMaskFilter blurMaskFilter = new BlurMaskFilter(29.0f, BlurMaskFilter.Blur.NORMAL);
            vibrancyLayer.getPaint().setMaskFilter(blurMaskFilter);
            if (decorView != null) {
                ViewEffectUtils.setEffectRadius(decorView, 39, 4);
            }
        } else if (style == 1) {
            vibrancyLayer.getPaint().setStrokeWidth(16.0f);
            BlurMaskFilter blurMaskFilter = new BlurMaskFilter(20.0f, BlurMaskFilter.Blur.NORMAL);
            vibrancyLayer.getPaint().setMaskFilter(blurMaskFilter);
            if (decorView != null) {
                ViewEffectUtils.setEffectRadius(decorView, 28, 4);
            }
        }
    }


    @Override
    public void draw(Canvas canvas) {
        // The offscreen layer is 100 px larger than the bounds so the blur is not cut off.
        // restore() also pops the clip-out made in the layer's pre-draw hook, so later drawing is
        // not clipped.
        canvas.saveLayer(left() - CLIP_PADDING, top() - CLIP_PADDING, right() + CLIP_PADDING, bottom() + CLIP_PADDING, null, Canvas.ALL_SAVE_FLAG);
        super.draw(canvas);
        canvas.restore();
    }

    @Override
    public void startAnimation(int compositeMode) {
        LogUtils.debug(TAG, "[startAnimation] animationId: " + compositeMode);
        switch (compositeMode) {
            case 1001:
                // Clearing both flags lets a later mode 1003 run again and start its diffusion
                // from 0.
                animating = false;
                fadingOut = false;
                beginAnimation(1001);
                scheduleAnimation(2000);
                break;
            case 1002:
                // Marks the fade-out so that a mode 1003 during it seeds the diffusion with the
                // current progress.
                fadingOut = true;
                scheduleAnimation(1002);
                break;
            case 1003:
                // While a 1003 run is active, further 1003 requests are ignored.
                if (animating) {
                    return;
                }
                DiffusionController diffusion = diffusionNode;
                if (diffusion != null) {
                    diffusion.setStart(0.0f);
                    diffusion.setEnd(0.0f);
                    if (fadingOut) {
                        diffusion.setProgress(progress);
                    } else {
                        diffusion.setProgress(0.0f);
                    }
                }
                // Jumps straight to full alpha instead of fading in.
                animating = true;
                progress = 1.0f;
                applyAlpha(1.0f);
                beginAnimation(1003);
                break;
            default:
                break;
        }
    }

    @Override
    public void updateParams(int paramId, Object... values) {
        switch (paramId) {
            case 1001:
                // values must be (View, Float, Float). The effect radius is stroke half-width plus
                // blur, truncated: 10 + 29 gives 39. The stroke width becomes 20.
                ViewEffectUtils.setEffectRadius((View) values[0], (int) ((float) values[1] + (float) values[2]), 4);
                vibrancyLayer.getPaint().setStrokeWidth((float) values[1] * 2);
                break;
            case 1002:
                ViewEffectUtils.setEffectRadius((View) values[0], (int) (((float) values[1]) + ((float) values[2])), 4);
                // values[2] is the blur radius; the same value also feeds the effect radius above.
                BlurMaskFilter blurMaskFilter = new BlurMaskFilter((float) values[2], BlurMaskFilter.Blur.NORMAL);
                vibrancyLayer.getPaint().setMaskFilter(blurMaskFilter);
                break;
            case 1003:
                PaintUtils.applyBoost(vibrancyLayer.getPaint(), true, (float) values[0]);
                break;
            case 1004:
                int MinAlpha = (int) values[0];
                // Writes a raw 0–255 alpha that bypasses maxAlpha and progress; the next fade step
                // overwrites it.
                vibrancyLayer.getPaint().setAlpha(MinAlpha);
                break;
            case 1006:
                DiffusionController diffusion = diffusionNode;
                // Ignored when there is no diffusion node.
                if (diffusion != null) {
                    diffusion.updateConfig(values);
                }
                break;
            case 1007:
                // values must be (View, Float, Integer, Float, Integer) in this order, or the
                // casts throw.
                applyMaterial((View) values[0], (float) values[1], (int) values[2], (float) values[3], (int) values[4]);
                break;
            default:
                break;
        }
        // Runs for every id, including unknown ones.
        refresh();
    }
}
