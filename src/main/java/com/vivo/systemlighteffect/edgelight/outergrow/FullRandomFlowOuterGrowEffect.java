/*
 * Draws a flowing gradient band around a color-plate outline, with a beam-shaded sweep layer drawn
 * underneath it. The layout callback picks the color plate and gives its path, bounds and corners
 * to both layers. Animator 1001 runs without a practical end, raising progress over 500 ms and
 * advancing a phase that the gradient shader reads. Animator 1002 lowers progress over 500 ms
 * while the phase keeps moving. startAnimation selects between the two. updateParams routes ids
 * 3001–3025 to the gradient and beam shaders and ids 4012–4013 to the color panel shader, then
 * refreshes.
 */
package com.vivo.systemlighteffect.edgelight.outergrow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.vivo.handoff.core.animation.FrameAnimation;
import com.vivo.handoff.core.layer.ColorPlateResult;
import com.vivo.handoff.core.layer.Layers;
import com.vivo.handoff.core.shader.BeamShader;
import com.vivo.handoff.core.shader.FlowGradientShader;
import com.vivo.handoff.core.util.TraceUtils;
import com.vivo.systemlighteffect.base.ColorPlateBasedOuterGrowLightEffect;

public class FullRandomFlowOuterGrowEffect extends ColorPlateBasedOuterGrowLightEffect {

    private static final float SWEEP_WIDTH = 5.0f;
    private static final float SWEEP_RADIUS = 200.0f;
    private static final float SWEEP_PADDING = 20.0f;
    private static final float FULL_SCALE = 1.0f;
    private static final float MIN_SCALE = 0.1f;
    private static final float MID_SCALE = 0.3f;
    private static final float ASPECT_RATIO = 1.54f;
    private static final float BLUR_INSET = 40.0f;
    private static final float GRADIENT_SIZE = 36.0f;
    private static final float STROKE_FACTOR = 2.0f;

    /**
     * Phase gained per second of animation: 0.4 means 1000 ms of steps add 0.4.
     */
    private float speedFactor = 0.4f;
    /**
     * Passed to the color-plate pick and used as the saveLayer margin in drawContent.
     */
    private float radius = 200.0f;

    private FlowGradientShader gradientShader = null;
    private Layers.ShaderLayer gradientLayer = null;
    private BeamShader sweepShader = null;
    private Layers.ShaderLayer sweepLayer = null;

    private final float[] gradientColors = new float[]{1.0f, MIN_SCALE, 1.0f, 0.2f};
    private final float[] sweepColors = new float[]{1.0f, 0.0f, 1.0f, 0.24f};

    private float progress = 0.0f;
    private float phase = 0.0f;
    /**
     * While true, the forward step stops raising progress, so the reverse step can lower it.
     */
    private boolean fadingOut = false;

    public FullRandomFlowOuterGrowEffect(Context context) {
        super(context, 101, FULL_SCALE, SWEEP_RADIUS);
        // The sweep layer is never passed to addLayer; drawContent draws it explicitly.
        initSweep();
        initGradient();
        initEffect();
        setBlurRotation(2.0f);
        setBlurAlpha(40.0f);
        setOnLayoutReady(() -> onPlateUpdated());
        // A duration of Integer.MAX_VALUE keeps this step running for as long as the animation is
        // active.
        addAnimator(1001, new FrameAnimation(0, Integer.MAX_VALUE, (fraction, dt) -> advanceGradient(fraction, dt)));
        addAnimator(1002, new FrameAnimation(0, 500, (fraction, dt) -> reverseGradient(fraction, dt)));
    }

    private void initGradient() {
        gradientShader = new FlowGradientShader(context);
        gradientShader.setPhase(phase);
        gradientShader.setProgress(progress);
        gradientShader.setRadius(radius);
        gradientShader.setBandWidth(20.0f);
        gradientShader.setGradientColors(gradientColors);
        gradientShader.setSweepStep(FULL_SCALE);

        gradientShader.setSweepAngle(36.0f);
        gradientShader.setSweepColors(sweepColors);

        Paint paint = new Paint();
        paint.setShader(gradientShader);
        gradientLayer = new Layers.ShaderLayer(paint);
        addLayer(gradientLayer);
    }


    private void initSweep() {
        sweepShader = new BeamShader(context);
        sweepShader.setBeamWidth(MIN_SCALE);
        sweepShader.setBeamLength(MID_SCALE);

        Paint sweepPaint = new Paint();
        sweepPaint.setShader(sweepShader);
        sweepLayer = new Layers.ShaderLayer(sweepPaint);
    }

    private void onPlateUpdated() {
        // When the result has no path, both layers keep their previous geometry, but
        // applyColorPlate still runs.
        ColorPlateResult colorPlateResult = pickColorPlate(SWEEP_WIDTH, radius, true);
        if (colorPlateResult.getPath() != null) {
            gradientLayer.setPath(colorPlateResult.getPath());
            gradientLayer.setBounds(colorPlateResult.getBounds());
            gradientLayer.setCorners(colorPlateResult.getCorners());

            sweepLayer.setPath(colorPlateResult.getPath());
            sweepLayer.setBounds(colorPlateResult.getBounds());
            sweepLayer.setCorners(colorPlateResult.getCorners());
        }
        applyColorPlate();
    }

    private void advanceGradient(float fraction, int step){
        if (!fadingOut) {
            // A 16 ms step adds 0.032, so progress reaches 1 after about 500 ms.
            progress = Math.min(1.0f, progress + (float) step / 500.0f);
        }
        float energy = (float) step / 1000.0f;
        // A 16 ms step adds 0.016 × 0.4 = 0.0064. The phase is never wrapped or clamped.
        phase += energy * speedFactor;

        gradientShader.setProgress(progress);
        gradientShader.setPhase(phase);
        // Only the forward step advances the shader's own time.
        gradientShader.advanceTime(step);
        refreshColorPanel();
    }

    private void reverseGradient(float fraction, int step){
        // Falls from 1 to 0 over 500 ms of steps, matching the animator's duration; the phase
        // keeps advancing.
        progress = Math.max(0.0f, progress - (float) step / 500.0f);
        float energy = (float) step / 1000.0f;
        phase += energy * speedFactor;

        gradientShader.setProgress(progress);
        gradientShader.setPhase(phase);
        refreshColorPanel();
    }

    public void setAlphaFactor(float factor) {
        if (paint != null) {
            // A factor of 0.5 gives alpha 127; the paint is left alone when it is null.
            paint.setAlpha((int) (factor * 255.0f));
        }
    }

    @Override
    protected void drawContent(Canvas canvas) {
        TraceUtils.begin(sweepLayer.getTag());
        // Drawn before and outside the offscreen layer, so the sweep sits beneath the composited
        // gradient content.
        sweepLayer.draw(canvas);
        TraceUtils.end();
        // The offscreen layer extends by radius (200 px) on every side so the glow is not clipped.
        canvas.saveLayer(left() - radius, top() - radius, right() + radius, bottom() + radius, null, Canvas.ALL_SAVE_FLAG);
        super.drawContent(canvas);
        canvas.restore();
    }

    @Override
    public void startAnimation(int compositeMode) {
        switch (compositeMode) {
            case 1001:
                // Progress is not reset here; it resumes from its current value while fadingOut no
                // longer blocks it.
                gradientShader.reset();
                fadingOut = false;
                beginAnimation(1001);
                break;
            case 1002:
                fadingOut = true;
                beginAnimation(1002);
                break;
            default:
                break;
        }
    }

    @Override
    public void updateParams(int paramId, Object... values) {
        switch (paramId) {
            case 3001:
                gradientShader.setColorMode((int) values[0]);
                break;
            case 3002:
                setBlurAlpha((float) values[0]);
                break;
            case 3003:
                // values[0] is a 0–1 factor, as in setAlphaFactor.
                paint.setAlpha((int) ((float) values[0] * 255.0f));
                break;
            case 3005:
                setBlurRotation((float) values[0]);
                break;
            case 3006:
                gradientShader.setGradientColors((float[]) values[0]);
                break;
            case 3007:
                gradientShader.setSweepColors((float[]) values[0]);
                break;
            case 3008:
                // values[0] must be a boxed Integer, or the cast throws.
                gradientShader.setSweepAngle((int) values[0]);
                break;
            case 3009:
                gradientShader.setSweepStep((int) values[0]);
                break;
            case 3010:
                sweepShader.setBeamWidth((float) values[0]);
                break;
            case 3011:
                sweepShader.setBeamLength((float) values[0]);
                break;
            case 3012:
                // Ids 3012–3025 write public shader fields directly instead of calling setters.
                gradientShader.colorTransitionOffset = (float) values[0];
                break;
            case 3013:
                gradientShader.colorTransitionExtend = (float) values[0];
                break;
            case 3014:
                gradientShader.colorTransitionBlur = (float) values[0];
                break;
            case 3015:
                gradientShader.colorTransitionDownplay = (float) values[0];
                break;
            case 3016:
                gradientShader.forwardMaskMin = (float) values[0];
                break;
            case 3017:
                gradientShader.forwardMaskMax = (float) values[0];
                break;
            case 3018:
                gradientShader.backwardMaskMin = (float) values[0];
                break;
            case 3019:
                gradientShader.backwardMaskMax = (float) values[0];
                break;
            case 3020:
                gradientShader.dashMaskMin = (float) values[0];
                break;
            case 3021:
                gradientShader.dashMaskMax = (float) values[0];
                break;
            case 3022:
                gradientShader.dashLenMin = (float) values[0];
                break;
            case 3023:
                gradientShader.dashLenMax = (float) values[0];
                break;
            case 3024:
                gradientShader.dashGapMin = (float) values[0];
                break;
            case 3025:
                gradientShader.dashGapMax = (float) values[0];
                break;
            default:
                break;
            // The default label sits before these cases, but case matching does not depend on
            // order, so 4012 and 4013 are still reached.
            case 4012:
                colorPanelShader.updateColorPlate(values);
                break;
            case 4013:
                colorPanelShader.updatePanelInfo(values);
                break;
        }
        // Runs for every id, including unknown ones.
        refresh();
    }
}
